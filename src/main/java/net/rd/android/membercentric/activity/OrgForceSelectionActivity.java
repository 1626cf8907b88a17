/*
 * Lists organizations sorted by short name and filters them on each change of the search text.
 * setOrgs stores the full sorted list in orgs, and showOrgs refills the adapter with the entries
 * whose text contains the search text. Subclasses override loadOrgs and onOrgSelected to change
 * which orgs are listed and what a tap does. The default loads the user's saved orgs and opens the
 * chosen one, going to login when no session or credentials are stored.
 */
package net.rd.android.membercentric.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.databinding.OrgListActivityBinding;
import net.rd.android.membercentric.databinding.OrgListItemBinding;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.room.MyOrg;
import net.rd.android.membercentric.util.PicassoHttp;

/**
 * After a sign out, the user picks one of the remaining "My Organizations" to continue with. The
 * list can be filtered with the search field. OrgAddActivity reuses the screen for the catalog.
 */
public class OrgForceSelectionActivity extends BaseActivity {

    /**
     * Protected so a subclass can change the texts after super.onCreate.
     */
    protected OrgListActivityBinding binding;
    /**
     * Full sorted list; the adapter holds only the filtered subset.
     */
    private final List<Organization> orgs = new ArrayList<>();
    private OrgAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = OrgListActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.welcome.setText(R.string.OrgForceSelectionTitle);
        binding.welcomeText.setText(R.string.OrgForceSelectionText);
        binding.search.setHint(R.string.OrgListSearchHint);

        adapter = new OrgAdapter();
        ListView listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the filtered adapter, not to orgs.
                onOrgSelected(adapter.getItem(position));
            }
        });
        binding.search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showOrgs();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Initial load; a subclass may call setOrgs again when more data arrives.
        setOrgs(loadOrgs());
    }

    /**
     * The user's saved orgs that the catalog still has.
     */
    protected List<Organization> loadOrgs() {
        List<Organization> list = new ArrayList<>();
        for (MyOrg myOrg : getAppMgr().getUserDataDb().myOrgDao().getAll()) {
            Organization org = getAppMgr().getOrg(myOrg.getTenantCode());
            // Saved orgs whose tenant code getOrg cannot resolve are left out.
            if (org != null) {
                list.add(org);
            }
        }
        return list;
    }

    /**
     * Opens the org with the stored session, or its login screen when there is none.
     */
    protected void onOrgSelected(Organization org) {
        String tenantCode = org.getTenantCode();
        // Sign-on is possible when an OAuth token or valid stored credentials exist for the
        // tenant.
        boolean canSignOn = PreferencesManager.getOAuthToken(this, tenantCode) != null
                || PreferencesManager.getCredentials(this, tenantCode).isValid();
        Intent intent;
        if (canSignOn) {
            getAppMgr().setSelectedOrg(org);
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
            intent.putExtra("TenantCode", tenantCode);
        }
        startActivity(intent);
        // The screen finishes in both cases, so back does not return to the list.
        finish();
    }

    protected void setOrgs(List<Organization> list) {
        orgs.clear();
        orgs.addAll(list);
        // Case-insensitive order by short name, e.g. "abc" before "XYZ".
        Collections.sort(orgs, new Comparator<Organization>() {
            @Override
            public int compare(Organization o1, Organization o2) {
                return o1.getShortName().compareToIgnoreCase(o2.getShortName());
            }
        });
        showOrgs();
    }

    private void showOrgs() {
        // Both sides are lowercased, so matching ignores case; an empty filter shows every org.
        String filter = binding.search.getText().toString().toLowerCase();
        adapter.clear();
        for (Organization org : orgs) {
            if (TextUtils.isEmpty(filter) || org.toString().toLowerCase().contains(filter)) {
                adapter.add(org);
            }
        }
    }

    private class OrgAdapter extends ArrayAdapter<Organization> {
        OrgAdapter() {
            // Resource 0 because getView inflates its own row binding.
            super(OrgForceSelectionActivity.this, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is bound again rather than inflated anew.
            OrgListItemBinding row = convertView == null
                    ? OrgListItemBinding.inflate(getLayoutInflater(), parent, false)
                    : OrgListItemBinding.bind(convertView);
            Organization org = getItem(position);
            row.orgListItemAbbr.setText(org.getShortName());
            row.orgListItemTitle.setText(org.getLongName());
            if (!TextUtils.isEmpty(org.getLogoUrl())) {
                PicassoHttp.getInstance(getApplicationContext()).load(org.getLogoUrl()).into(row.orgListItemIcon);
            } else {
                // The icon is cleared so a recycled row does not keep another org's logo.
                row.orgListItemIcon.setImageDrawable(null);
            }
            return row.getRoot();
        }
    }
}
