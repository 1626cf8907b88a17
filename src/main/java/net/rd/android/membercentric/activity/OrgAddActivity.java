/*
 * Reuses the org selection screen to add an organization, with its own title and text. It lists
 * every org in the app manager's catalog list and fetches the catalog in the background when that
 * list is empty. Picking an org opens the login screen for its tenant code with the welcome part
 * hidden, and this screen stays open.
 */
package net.rd.android.membercentric.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.model.Organization;

/**
 * Lets the user add another organization: pick one from the tenant catalog and log in to it.
 */
public class OrgAddActivity extends OrgForceSelectionActivity {

    /**
     * Non-null while the catalog fetch runs, which stops onResume from starting a second one.
     */
    private CatalogTask catalogTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding.welcome.setText(R.string.OrgAddTitle);
        binding.welcomeText.setText(R.string.OrgAddText);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the catalog is loaded when LoaderActivity has not left it in memory
        if (getAppMgr().getOrgList().isEmpty() && catalogTask == null) {
            catalogTask = new CatalogTask();
            catalogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void cancelTasks() {
        if (catalogTask != null) {
            catalogTask.cancel(true);
            // Cleared so a later onResume can start the fetch again.
            catalogTask = null;
        }
        super.cancelTasks();
    }

    @Override
    protected List<Organization> loadOrgs() {
        return getAppMgr().getOrgList();
    }

    @Override
    protected void onOrgSelected(Organization org) {
        // Unlike the parent screen, this does not finish, so the list stays behind the login
        // screen.
        Intent login = new Intent(this, LoginActivity.class);
        login.putExtra("TenantCode", org.getTenantCode());
        login.putExtra("HideWelcome", true);
        startActivity(login);
    }

    private class CatalogTask extends AsyncTask<Void, Void, NetworkResponse> {
        @Override
        protected NetworkResponse doInBackground(Void... voids) {
            return NetworkManager.getInstance().getTenantCatalog(OrgAddActivity.this, true, null);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            // Cleared first so a later onResume can retry after a failure.
            catalogTask = null;
            if (response.success) {
                // On success the list is read again from the app manager and shown; on failure
                // only the response message is toasted.
                setOrgs(loadOrgs());
            } else {
                Toast.makeText(OrgAddActivity.this, response.message, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
