/*
 * Lets the member pick a person and returns that person's key and name to the calling screen. The
 * contacts are fetched once when the screen is created and then filtered in memory as the query
 * changes. The directory holds only the results of the last submitted search. load() starts a
 * GetPeopleTask, and its onPostExecute stores the result in contacts or directoryResults,
 * depending on whether search terms were given. setUpView() then rebuilds the adapter from the
 * shared fields showDirectory, query, contacts, directoryResults and hasLoaded, so any change of
 * mode, query or data ends in a call to it.
 */
package net.rd.android.membercentric.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.databinding.PeopleListItemBinding;
import net.rd.android.membercentric.databinding.PeoplePickerActivityBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.Person;
import net.rd.android.membercentric.util.PicassoHttp;

/**
 * Picks a member from the contacts (filtered by the search field) or the directory (searched on
 * submit). Extra "PickerMode": Constants.TASK_TYPE_SEND_DIRECT_MESSAGE (the default) or
 * TASK_TYPE_COMMUNITY_INVITE; it only sets the title, as NetworkManager has no invite call. The
 * chosen member goes back to the caller as RESULT_OK with "ContactKey" and "ContactName".
 */
public class PeoplePickerActivity extends BaseActivity {

    private static final String TAG = "PeoplePickerActivity";

    private PeoplePickerActivityBinding binding;
    /** False until the contacts have been fetched once, so "no items" is not shown while loading. */
    private boolean hasLoaded = false;
    /**
     * Selects the list that setUpView shows, following the toggle group, where the contacts button
     * starts checked.
     */
    private boolean showDirectory = false;
    /**
     * Trimmed search text shared by both modes, so switching modes keeps it. In contact mode it
     * changes on each keystroke; in directory mode it changes only on submit.
     */
    private String query = "";
    /**
     * Replaced wholesale by a successful contacts load and left as it was when a load fails.
     */
    private ArrayList<Person> contacts = new ArrayList<>();
    /** Null until a directory search has returned. */
    private ArrayList<Person> directoryResults = null;
    /**
     * The last task started; load() checks it so that only one request runs at a time.
     */
    private GetPeopleTask getPeopleTask;
    private PeopleAdapter adapter;

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PeoplePickerActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar.getRoot());

        Organization org = getAppMgr().getSelectedOrg();
        // Nothing can be fetched without a selected org, so the picker closes without setting a
        // result, and the caller gets the default cancelled result.
        if (org == null) {
            finish();
            return;
        }
        // Any other value, including a missing extra, gives the direct-message title.
        boolean invite = Constants.TASK_TYPE_COMMUNITY_INVITE.equals(getIntent().getStringExtra(Constants.INTENT_EXTRA_PICKER_MODE));
        setUpActionBar(getSupportActionBar(), getString(invite ? R.string.PeoplePickerInviteTitle : R.string.PeoplePickerTitle), org.getMainColor());

        adapter = new PeopleAdapter(this);
        binding.peopleListView.setAdapter(adapter);
        // The adapter holds only the rows on screen, so the position maps straight to the filtered
        // or searched person.
        binding.peopleListView.setOnItemClickListener((parent, view, position, id) -> {
            Person person = adapter.getItem(position);
            Intent result = new Intent();
            result.putExtra(Constants.INTENT_EXTRA_CONTACT_KEY, person.getContactKey());
            result.putExtra(Constants.INTENT_EXTRA_CONTACT_NAME, person.getName());
            setResult(RESULT_OK, result);
            finish();
        });

        // Checked before the listener is attached, so this first check does not trigger setUpView.
        binding.peopleButtonGroup.check(R.id.peopleButtonContacts);
        binding.peopleButtonGroup.setOnCheckedChangeListener((group, checkedId) -> {
            showDirectory = checkedId == R.id.peopleButtonDirectory;
            setUpView();
        });

        binding.ptrLayout.setColorSchemeColors(org.getMainColor());
        // Contacts refresh with forceRefresh set. The directory repeats the last submitted query.
        // With no query there is nothing to fetch, so the spinner stops at once.
        binding.ptrLayout.setOnRefreshListener(() -> {
            if (!showDirectory) {
                load(null, true);
            } else if (query.length() > 0) {
                load(query, false);
            } else {
                binding.ptrLayout.setRefreshing(false);
            }
        });

        // At this point contacts are empty and hasLoaded is false, so both the list and the
        // no-items view stay hidden while the first load runs.
        setUpView();
        load(null, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.add(Menu.NONE, R.id.search, Menu.NONE, R.string.MenuItemSearch);
        searchItem.setIcon(R.drawable.abc_ic_search_api_material);
        // Because of COLLAPSE_ACTION_VIEW, the SearchView shows only after the search icon is
        // tapped.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = new SearchView(this);
        searchView.setQueryHint(getString(R.string.MenuItemSearch));
        searchItem.setActionView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // For example, submitting "  ann " stores "ann" and, in directory mode, starts a
                // search. In contact mode, or with blank text, the screen only redraws with the
                // current filter.
                query = text.trim();
                searchView.clearFocus();
                if (showDirectory && query.length() > 0) {
                    load(query, false);
                } else {
                    setUpView();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // contacts filter as the member types; the directory waits for submit
                if (!showDirectory) {
                    query = text.trim();
                    setUpView();
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region View

    private void setUpView() {
        // Rows are rebuilt from the fields on every call, so the adapter never keeps rows from the
        // previous mode or query.
        ArrayList<Person> rows = new ArrayList<>();
        int emptyText;
        if (showDirectory) {
            if (directoryResults != null) {
                rows.addAll(directoryResults);
            }
            // Null means no search has returned yet, so the search hint shows; an empty returned
            // list shows the no-results text instead.
            emptyText = directoryResults == null ? R.string.PeopleDirectoryHint : R.string.PeopleNoResults;
        } else {
            for (Person person : contacts) {
                // Case-insensitive substring match, and an empty query keeps every contact. For
                // example, the query "an" keeps both "Dana" and "Anne".
                if (person.getName().toLowerCase().contains(query.toLowerCase())) {
                    rows.add(person);
                }
            }
            emptyText = query.length() > 0 ? R.string.PeopleNoResults : R.string.PeopleNoContacts;
        }
        adapter.clear();
        adapter.addAll(rows);
        binding.peopleNoItemsText.setText(emptyText);
        binding.peopleListView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        // In directory mode the no-items view appears whenever there are no rows, since it carries
        // the hint. In contact mode it appears only once the first contacts load has finished.
        binding.peopleNoItems.setVisibility(rows.isEmpty() && (showDirectory || hasLoaded) ? View.VISIBLE : View.GONE);
    }

    //endregion

    //region Tasks

    /**
     * Searches the directory for terms, or with null terms loads the contacts.
     */
    private void load(String terms, boolean forceRefresh) {
        // A request made while a task runs is dropped, not queued, so a search submitted during
        // the first contacts load is lost. The running task still redraws the view when it
        // finishes.
        if (getPeopleTask != null && getPeopleTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            binding.ptrLayout.setRefreshing(false);
            return;
        }
        Organization org = getAppMgr().getSelectedOrg();
        // Terms decide the call: null fetches the contacts, and any other value searches the
        // directory.
        getPeopleTask = new GetPeopleTask(this, org.getTenantCode(), org.getHlClientId(), terms, forceRefresh);
        // Runs on the shared pool instead of AsyncTask's default serial executor.
        getPeopleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class GetPeopleTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context context;
        private String tenantCode;
        private String clientId;
        /**
         * Captured when the task is made, so a later query change cannot alter which request runs
         * or which list receives its result.
         */
        private String terms;
        private boolean forceRefresh;

        GetPeopleTask(Context context, String tenantCode, String clientId, String terms, boolean forceRefresh) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
            this.terms = terms;
            this.forceRefresh = forceRefresh;
        }

        @Override
        protected void onPreExecute() {
            // A pull-to-refresh already shows its own spinner, so the dialog appears only for the
            // first load and for submitted searches.
            if (!binding.ptrLayout.isRefreshing()) {
                LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getSupportFragmentManager(), "LoadingDialog");
            }
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            if (terms == null) {
                return NetworkManager.getInstance().getContacts(context, tenantCode, clientId, false, forceRefresh);
            }
            return NetworkManager.getInstance().searchDirectory(context, tenantCode, clientId, terms, false, null, false, false, null, false, false);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            // The dialog and the spinner are cleared whatever the outcome.
            dismissLoadingDialog();
            binding.ptrLayout.setRefreshing(false);
            if (response.success) {
                if (terms == null) {
                    // On success the data is taken to be an ArrayList of Person.
                    contacts = (ArrayList<Person>) response.data;
                } else {
                    directoryResults = (ArrayList<Person>) response.data;
                }
            } else if (getString(R.string.LoginMessageInvalidCredentials).equals(response.message) || getString(R.string.ErrorSessionExpired).equals(response.message)) {
                promptForLogin(PeoplePickerActivity.this);
            } else {
                Log.e(TAG, "GetPeopleTask failed: " + response.message);
                // Falls back to a generic text when the response carries no message.
                Toast.makeText(context, response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
            }
            if (terms == null) {
                // Set even when the load fails, so an empty contacts list then shows its
                // no-contacts text instead of a blank screen.
                hasLoaded = true;
            }
            setUpView();
        }
    }

    //endregion

    //region Adapter

    private class PeopleAdapter extends ArrayAdapter<Person> {

        PeopleAdapter(Context context) {
            // Starts with its own empty list, which setUpView fills with clear and addAll.
            super(context, R.layout.people_list_item, new ArrayList<Person>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are bound again rather than inflated again.
            PeopleListItemBinding row = convertView == null
                    ? PeopleListItemBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                    : PeopleListItemBinding.bind(convertView);
            Person person = getItem(position);

            // The load-more part of the shared row layout is hidden on every row.
            row.loadMore.setVisibility(View.GONE);
            row.name.setText(person.getName());
            // Companies get a square image scaled to fit whole; people get a cropped oval.
            row.photo.setOval(!person.isCompany());
            row.photo.setScaleType(person.isCompany() ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
            if (!TextUtils.isEmpty(person.getPictureUrl())) {
                PicassoHttp.getInstance(getContext()).load(person.getPictureUrl()).placeholder(R.drawable.nophoto).into(row.photo);
            } else {
                // Setting the placeholder directly keeps a recycled row from showing the previous
                // person's image.
                row.photo.setImageResource(R.drawable.nophoto);
            }
            return row.getRoot();
        }
    }

    //endregion
}
