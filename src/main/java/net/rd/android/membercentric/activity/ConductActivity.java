/*
 * Loads the text in onResume through GetCodeOfConductTask. One task field holds whichever task is
 * running, the load or the accept, so Accept does nothing while the text is still loading. onPause
 * cancels that task. The loaded flag stops further loads once the HTML is shown. After acceptance
 * the org becomes AppMgr's selected org, and finishAffinity closes this screen together with the
 * ones below it in the task.
 */
package net.rd.android.membercentric.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.ViewCompat;

import java.util.ArrayList;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.api.RDAnalytics;
import net.rd.android.membercentric.databinding.LoginCodeOfConductBinding;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.room.MyOrg;

/**
 * Shows the org's code of conduct after a sign-in that has not accepted it yet. Accepting finishes
 * the sign-in as LoginActivity does; declining signs the user out and returns to the login screen.
 */
public class ConductActivity extends BaseActivity {

    private static final String TAG = "ConductActivity";

    private LoginCodeOfConductBinding binding;
    private Organization org;
    private boolean loaded = false;
    private AsyncTask<Void, Void, NetworkResponse> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LoginCodeOfConductBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        String tenantCode = getIntent().getStringExtra("TenantCode");
        // The TenantCode extra picks the org being signed into; without it the selected org is
        // used.
        org = tenantCode != null ? getAppMgr().getOrg(tenantCode) : getAppMgr().getSelectedOrg();
        if (org == null) {
            Toast.makeText(this, R.string.ErrorUnableToLoadOrg, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // There is no action bar here, so only the status bar and the accept button take the org's
        // colours.
        setUpStatusBar(org.getMainColor());
        ViewCompat.setBackgroundTintList(binding.loginConductButtonAccept, ColorStateList.valueOf(org.getHighlightColor()));

        binding.loginConductButtonAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while either task runs, so the acceptance request is sent at most once
                // at a time.
                if (task == null) {
                    task = new AcceptTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        });
        binding.loginConductButtonDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decline();
            }
        });
    }

    @Override
    protected void cancelTasks() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        super.cancelTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // also restarts a load that onPause cut short
        if (task == null && !loaded) {
            task = new GetCodeOfConductTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Back declines: without agreeing to the code the member is not signed in.
     */
    @Override
    public void onBackPressed() {
        decline();
    }

    /**
     * Signs out of the org, as MainActivity's sign out does, and returns to its login screen.
     */
    private void decline() {
        // Ends the analytics session, removes the stored MyOrg row if there is one, then clears
        // the tenant's cached preferences and network data before opening the login screen.
        String tenantCode = org.getTenantCode();
        RDAnalytics.getInstance().endSession(this);
        MyOrg myOrg = getAppMgr().getUserDataDb().myOrgDao().get(tenantCode);
        if (myOrg != null) {
            getAppMgr().getUserDataDb().myOrgDao().delete(myOrg);
        }
        PreferencesManager.clearCachedData(this, tenantCode);
        NetworkManager.getInstance().clearAllCachedData(tenantCode);

        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("TenantCode", tenantCode);
        // NEW_TASK with CLEAR_TASK drops every activity in the task, so back cannot return to the
        // org's screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private class GetCodeOfConductTask extends AsyncTask<Void, Void, NetworkResponse> {
        @Override
        protected NetworkResponse doInBackground(Void... voids) {
            return NetworkManager.getInstance().getCodeOfConduct(ConductActivity.this, org.getTenantCode(), org.getHlClientId());
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            // Cleared first so onResume or Accept can start a task again, even after a failure.
            task = null;
            if (response.success) {
                loaded = true;
                // Loaded as inline HTML, with no base URL.
                binding.loginConductText.loadDataWithBaseURL(null, (String) response.data, "text/html", "utf-8", null);
            } else {
                // After a failure loaded stays false, so the next onResume retries the load.
                Toast.makeText(ConductActivity.this, response.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Accepts the code, then loads the user's communities and opens the org, as LoginActivity's
     * GetCommunitiesTask does.
     */
    private class AcceptTask extends AsyncTask<Void, Void, NetworkResponse> {
        /**
         * Set only when acceptance succeeds, and onPostExecute reads it only on that path.
         */
        private NetworkResponse communities;

        @Override
        protected NetworkResponse doInBackground(Void... voids) {
            NetworkResponse response = NetworkManager.getInstance().acceptCodeOfConduct(ConductActivity.this, org.getTenantCode(), org.getHlClientId());
            if (response.success) {
                // Fetched in the same background run, so the org opens with communities already
                // loaded.
                communities = NetworkManager.getInstance().getMyCommunities(ConductActivity.this, org.getTenantCode());
            }
            return response;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(NetworkResponse response) {
            task = null;
            if (!response.success) {
                Toast.makeText(ConductActivity.this, response.message, Toast.LENGTH_SHORT).show();
                return;
            }
            // A failed community load is only logged; the org opens anyway.
            if (communities.success) {
                getAppMgr().setMyCommunities((ArrayList<Community>) communities.data);
            } else {
                Log.e(TAG, "Failed to load communities: " + communities.message);
            }
            getAppMgr().setSelectedOrg(org);

            MyOrg myOrg = getAppMgr().getUserDataDb().myOrgDao().get(org.getTenantCode());
            Intent intent;
            // On the first sign-in to an org with a stored row, widget onboarding is shown once.
            // The flag is saved with insert before leaving.
            if (myOrg != null && !myOrg.isHasShownWidgetOnboarding()) {
                myOrg.setHasShownWidgetOnboarding(true);
                getAppMgr().getUserDataDb().myOrgDao().insert(myOrg);
                intent = new Intent(ConductActivity.this, WidgetOnboardingActivity.class);
            } else {
                intent = new Intent(ConductActivity.this, MainActivity.class);
            }
            startActivity(intent);
            // finishAffinity also closes the login screens below this one, so back does not return
            // to them.
            finishAffinity();
        }
    }
}
