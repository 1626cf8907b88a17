/*
 * Lets the user find an organization by typing part of its name, then opens the login screen for
 * the one they tap. Typing or tapping the search box switches to search mode, which hides the
 * welcome views and moves the box to the top; back or an emptied box undoes this. On a search
 * action, searchResults is refilled from the app manager's organization list, sorted, and shown
 * through ResultsAdapter, which reads that same list. While the screen is resumed, a stored
 * install referrer carrying an organization tenant code opens that organization directly, both on
 * resume and whenever InstallReferrerReceiver is notified.
 */
package net.rd.android.membercentric.activity;

import android.animation.LayoutTransition;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.PicassoHttp;
import net.rd.android.membercentric.util.SimpleLayoutTransition;

public class OrgSearchActivity extends BaseActivity {

    private static final String TAG = "OrgSearchActivity";

    private RelativeLayout container;
    private TextView welcomeTitle;
    private TextView welcomeText;
    private EditText search;
    private RecyclerView resultsList;
    private FrameLayout mcLogo;

    /**
     * Shared with ResultsAdapter, which reads it on every bind and count, so each change here must
     * be followed by notifyDataSetChanged.
     */
    private List<Organization> searchResults = new ArrayList<>();
    private ResultsAdapter resultsAdapter = new ResultsAdapter();

    private InstallReferrerReceiver installReferrerReceiver = new InstallReferrerReceiver();

    /**
     * Keeps enterSearchMode from re-running on every click or keystroke, and tells onBackPressed
     * whether back should leave search mode or leave the screen.
     */
    private boolean inSearchMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orgsearch);

        setUpStatusBar(0);

        // Find views
        container = findViewById(R.id.container);
        welcomeTitle = findViewById(R.id.welcomeTitle);
        welcomeText = findViewById(R.id.welcomeText);
        search = findViewById(R.id.search);
        resultsList = findViewById(R.id.results);
        mcLogo = findViewById(R.id.mcLogo);

        // Set up search EditText
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event is accepted as well, since an editor action can arrive without a
                // key event; a hardware Enter press arrives with one.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // Only react to the key-down part of a key event
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    // An empty box still consumes the action by returning true but starts no
                    // search, so searchOrgs never sees an empty string from here.
                    if (!TextUtils.isEmpty(search.getText())) {
                        InputMethodManager in = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (in != null) {
                            in.hideSoftInputFromWindow(search.getWindowToken(), 0);
                        }
                        searchOrgs(search.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // Nothing
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // If we got cleared out, clear results list
                if (TextUtils.isEmpty(s)) {
                    // Hiding and emptying together means a cleared box shows no stale matches,
                    // including when exitSearchMode clears the text.
                    resultsList.setVisibility(View.GONE);
                    searchResults.clear();
                    resultsAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Nothing
            }
        });

        // Set up RecyclerView
        resultsList.setLayoutManager(new LinearLayoutManager(this));
        resultsList.setAdapter(resultsAdapter);
        resultsList.setItemAnimator(new DefaultItemAnimator());

        // When search is clicked, enter search mode
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!inSearchMode) {
                    enterSearchMode();
                }
            }
        });

        // Detect if we are starting a search and modify layout to suit
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // Nothing
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // Nothing
            }

            @Override
            public void afterTextChanged(final Editable editable) {
                // Clearing the text also calls this, which is why exitSearchMode clears the box
                // while inSearchMode is still true; otherwise clearing would switch straight back
                // into search mode.
                if (!inSearchMode) {
                    enterSearchMode();
                }
            }
        });

        // Configure layout changes to use a delay
        LayoutTransition transition = new SimpleLayoutTransition(this);
        // Views that reappear, such as the welcome views after leaving search mode, fade in 500 ms
        // later so the search box can move down first.
        transition.setStartDelay(LayoutTransition.APPEARING, 500);
        container.setLayoutTransition(transition);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Register broadcast receiver for install referrer notifications
        registerReceiver(installReferrerReceiver, new IntentFilter(InstallReferrerReceiver.UPDATED_ACTION));
        // A referrer stored before this screen started sends no broadcast here
        checkInstallReferrer();
    }

    @Override
    protected void onPause()
    {
        // Unregister broadcast receiver for install referrer notifications
        unregisterReceiver(installReferrerReceiver);

        super.onPause();
    }

    /**
     * Matching is a case-insensitive substring test on whatever Organization.toString returns,
     * e.g. "ass" matches an organization whose text contains "Association".
     */
    private void searchOrgs(final String searchString) {
        if (searchString == null) {
            return;
        }
        List<Organization> fullOrgList = getAppMgr().getOrgList();
        // Results are rebuilt from scratch on every search, so earlier matches never carry over.
        searchResults.clear();

        // Search through orgs and build up list of matching ones
        for (Organization org : fullOrgList) {
            if (org.toString().toLowerCase().contains(searchString.toLowerCase())) {
                searchResults.add(org);
            }
        }

        // Sort results by short name
        Collections.sort(searchResults, new Comparator<Organization>() {
            @Override
            public int compare(Organization organization, Organization organization2) {
                // Ordering ignores case, so short names "abc" and "BCD" sort as abc, then BCD.
                return organization.getShortName().compareToIgnoreCase(organization2.getShortName());
            }
        });

        // Notify adapter that underlying list has changed
        resultsAdapter.notifyDataSetChanged();

        // Make sure list is visible
        resultsList.setVisibility(View.VISIBLE);

        // If there is at least one result, scroll to top
        if (searchResults.size() > 0) {
            // Only scrolled when non-empty, because there is no position 0 to scroll to otherwise.
            resultsList.scrollToPosition(0);
        }
    }

    private void enterSearchMode() {
        inSearchMode = true;

        // Hide title
        welcomeTitle.setVisibility(View.GONE);

        // Hide subtitle
        welcomeText.setVisibility(View.GONE);

        // Hide M/C logo
        mcLogo.setVisibility(View.GONE);

        // Move search to top
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)search.getLayoutParams();
        // In RelativeLayout, a subject of 0 removes the BELOW rule, so the box is pinned only by
        // ALIGN_PARENT_TOP and no longer sits under the welcome text.
        params.addRule(RelativeLayout.BELOW, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        search.setLayoutParams(params);
    }

    private void exitSearchMode() {
        // First, clear search text
        search.getText().clear();

        inSearchMode = false;

        // Show title
        welcomeTitle.setVisibility(View.VISIBLE);

        // Show subtitle
        welcomeText.setVisibility(View.VISIBLE);

        // Show M/C logo
        mcLogo.setVisibility(View.VISIBLE);

        // Hide results list
        resultsList.setVisibility(View.GONE);

        // Move search back below the welcome text
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)search.getLayoutParams();
        // Mirror of enterSearchMode: drop the top alignment, then place the box under welcomeText
        // again.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        params.addRule(RelativeLayout.BELOW, R.id.welcomeText);
        search.setLayoutParams(params);
    }

    private void openOrg(final String selectedTenantCode) {
        // Looks the tenant code up in the app manager; an unknown code is only logged and the user
        // stays on this screen.
        Organization selectedOrg = getAppMgr().getOrg(selectedTenantCode);
        if (selectedOrg != null) {
            openOrg(selectedOrg);
        }
        else {
            Log.e(TAG, "Organization " + selectedTenantCode + " was not found");
        }
    }

    private void openOrg(final Organization selectedOrg) {
        Intent login = new Intent(getBaseContext(), LoginActivity.class);
        // LoginActivity receives only the tenant code under the "TenantCode" extra, not the
        // Organization object.
        login.putExtra("TenantCode", selectedOrg.getTenantCode());
        startActivity(login);
        // Finishing removes this screen from the back stack, so back from the login screen does
        // not return to the search.
        finish();
    }

    @Override
    public void onBackPressed() {
        // In search mode, back restores the welcome layout and clears the query instead of leaving
        // the screen.
        if (inSearchMode) {
            exitSearchMode();
        }
        else {
            super.onBackPressed();
        }
    }

    private void checkInstallReferrer() {
        // Check for install referrer to see if we want to choose app for them
        if (!getAppMgr().isBrandedVersion()) {
            Log.i(TAG, "Checking install referrer");

            String installReferrer = PreferencesManager.getInstallReferrer(OrgSearchActivity.this);
            if (!TextUtils.isEmpty(installReferrer)) {
                Log.i(TAG, "Install referrer: " + installReferrer);

                // A referrer whose separators are still encoded as %26 is decoded first, e.g.
                // "utm_source=x%26utm_content=org_ABC" becomes "utm_source=x&utm_content=org_ABC"
                // and then splits into two pieces.
                if (installReferrer.contains("%26utm")) {
                    try {
                        installReferrer = URLDecoder.decode(installReferrer, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Log.e(TAG, "Unsupported encoding: " + e.getMessage());
                    }
                }

                // Parse install referrer, which is in the format of a url parameter string, so split on ampersand
                String[] referrerPieces = installReferrer.split("&");
                for (int i=0; i<referrerPieces.length; i++) {
                    if (referrerPieces[i].startsWith("utm_content=org_")) {
                        try {
                            // Removing the prefix leaves the tenant code, e.g.
                            // "utm_content=org_ABC" gives "ABC"; a bare "utm_content=org_" gives
                            // an empty code and is ignored.
                            String selectedTenantCode = referrerPieces[i].replace("utm_content=org_", "");
                            if (!TextUtils.isEmpty(selectedTenantCode)) {
                                Log.i(TAG, "Selecting tenant due to install referrer being updated: " + selectedTenantCode);
                                // Cleared before opening, so the same referrer is not acted on
                                // again at the next resume, even if the tenant code turns out not
                                // to exist.
                                PreferencesManager.clearInstallReferrer(OrgSearchActivity.this);

                                openOrg(selectedTenantCode);
                            }
                        }
                        catch(Exception ex) {
                            Log.e(TAG, "Failed to parse organization ID from install referrer: " + ex.getMessage());
                        }
                    }
                }
            }
            else {
                Log.i(TAG, "Install referrer appears to be empty");
            }
        }
    }

    /**
     * Builds one row per entry of searchResults, in the sorted order searchOrgs left them.
     */
    private class ResultsAdapter extends RecyclerView.Adapter<ResultHolder> {
        @Override
        public ResultHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View orgView = inflater.inflate(R.layout.listitem_orgsearch, viewGroup, false);
            return new ResultHolder(orgView);
        }

        @Override
        public void onBindViewHolder(final ResultHolder holder, final int position) {
            // Binding uses the list as it is now; this is valid only because every change to
            // searchResults is followed by notifyDataSetChanged.
            holder.bindResult(searchResults.get(position));
        }

        @Override
        public long getItemId(final int position) {
            // Derived from the tenant code, so the id follows the organization rather than its
            // current position.
            return searchResults.get(position).getTenantCode().hashCode();
        }

        @Override
        public int getItemCount() {
            return searchResults.size();
        }
    }

    private class ResultHolder extends RecyclerView.ViewHolder {
        private ImageView logo;
        private TextView abbreviation;
        private TextView name;
        /**
         * Rewritten on each bind, so a recycled holder's click opens the organization it currently
         * shows, not one it showed earlier.
         */
        private Organization result;

        public ResultHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.logo);
            abbreviation = itemView.findViewById(R.id.abbreviation);
            name = itemView.findViewById(R.id.name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Leaves the screen through openOrg, which starts the login screen and
                    // finishes this one.
                    openOrg(result);
                }
            });
        }

        public void bindResult(Organization result) {
            this.result = result;
            // Picasso loads the logo asynchronously into the recycled ImageView; an empty URL (no
            // logo) is passed as null, which Picasso takes as "no image" instead of throwing.
            PicassoHttp.getInstance(getApplicationContext()).load(TextUtils.isEmpty(this.result.getLogoUrl()) ? null : this.result.getLogoUrl()).into(logo);
            abbreviation.setText(this.result.getShortName());
            name.setText(this.result.getLongName());
        }
    }

    /**
     * Non-static so it can call the activity's checkInstallReferrer; it only receives broadcasts
     * while registered between onResume and onPause.
     */
    public class InstallReferrerReceiver extends BroadcastReceiver {
        /**
         * Must match the action in the IntentFilter registered in onResume, or the broadcast never
         * reaches this receiver.
         */
        public static final String UPDATED_ACTION = "RD_MemberCentric_InstallReferrerUpdated";

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Re-reads the stored referrer rather than reading anything from the intent, so any
            // referrer saved since the last check is handled the same way as on resume.
            checkInstallReferrer();
        }
    }
}
