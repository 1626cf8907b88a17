/*
 * Shows one list that switches between the member's contacts, filtered locally by the search text,
 * and the results of a server directory search run on submit. The fragment's fields hold the
 * shared state: showDirectory picks the mode, query holds the trimmed search text, and contacts
 * and directoryResults hold the data. setUpView rebuilds the adapter's rows from these after every
 * change. Contacts are fetched on each resume and directory searches run on submit or
 * pull-to-refresh, each in its own AsyncTask that ends through handleResponse. Both tasks are
 * cancelled on pause.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import java.util.ArrayList;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.activity.QRCodeActivity;
import net.rd.android.membercentric.activity.UserProfileActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.databinding.PeopleActivityBinding;
import net.rd.android.membercentric.databinding.PeopleListItemBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.Person;
import net.rd.android.membercentric.util.PicassoHttp;

/**
 * The member's contacts (filtered by the search field) and the member directory (searched on
 * submit). A row opens the member's profile; the menu's QR Code opens QRCodeActivity, which a
 * one-time help popup points out.
 */
public class PeopleFragment extends BaseFragment {

    private static final String TAG = "PeopleFragment";
    /**
     * Menu.FIRST gives the QR item an id that cannot clash with R.id.search.
     */
    private static final int MENU_QR_CODE = Menu.FIRST;

    /** False until the contacts have been fetched once, so "no items" is not shown while loading. */
    private boolean hasLoaded = false;
    /**
     * Kept in the fragment rather than the view, so a rebuilt view restores the selected button
     * from it.
     */
    private boolean showDirectory = false;
    /**
     * Shared by both modes; in directory mode only a submit changes it, while in contacts mode
     * every keystroke does.
     */
    private String query = "";
    /**
     * Replaced as a whole on a successful fetch; a failure keeps the previous list.
     */
    private ArrayList<Person> contacts = new ArrayList<>();
    /** Null until a directory search has returned. */
    private ArrayList<Person> directoryResults = null;
    /**
     * At most one of each task type runs: the starters return early while a task is RUNNING.
     */
    private GetContactsTask getContactsTask;
    private SearchDirectoryTask searchDirectoryTask;
    private PeopleAdapter adapter;
    private PeopleActivityBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search and QR items do not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();

        // An empty View leaves binding null, which setUpView, getContacts and dismissHelpPopup all
        // check.
        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }

        binding = PeopleActivityBinding.inflate(li, container, false);
        adapter = new PeopleAdapter(getActivity());
        binding.peopleListView.setAdapter(adapter);
        binding.peopleListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(getActivity(), UserProfileActivity.class);
            // The adapter is read rather than contacts because the adapter holds the filtered or
            // directory rows actually shown.
            intent.putExtra("ContactKey", adapter.getItem(position).getContactKey());
            startActivity(intent);
        });

        // The button is checked before the listener is attached, so restoring it does not fire a
        // redraw.
        binding.peopleButtonGroup.check(showDirectory ? R.id.peopleButtonDirectory : R.id.peopleButtonContacts);
        binding.peopleButtonGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Switching modes only redraws from the data already held; it never fetches.
            showDirectory = checkedId == R.id.peopleButtonDirectory;
            setUpView();
        });

        binding.ptrLayout.setOnRefreshListener(() -> {
            if (!showDirectory) {
                // A forced reload skips the cache and runs without the dialog, because the pull
                // spinner already shows progress.
                getContacts(true, false);
            } else if (query.length() > 0) {
                // Repeats the directory search for the current query, which may be text typed in
                // contacts mode before switching.
                searchDirectory(query);
            } else {
                // With nothing to search, the spinner is stopped at once, since no task will end
                // and stop it.
                binding.ptrLayout.setRefreshing(false);
            }
        });
        binding.ptrLayout.setColorSchemeColors(org.getMainColor());

        // The "seen" flag is stored per tenant code, so each organization shows the popup once.
        if (!PreferencesManager.getHasSeenQrCodeHelpText(getActivity(), org.getTenantCode())) {
            binding.helpPopup.helpPopupText.setText(R.string.QRCodeHelpText);
            binding.helpPopup.getRoot().setVisibility(View.VISIBLE);
            // Tapping the popup hides it and records that it has been seen.
            binding.helpPopup.getRoot().setOnClickListener(v -> dismissHelpPopup());
        }

        setUpView();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        // The loading dialog is used only until the first fetch has ended; later returns reload
        // quietly from the cache.
        super.onResume();
        // reloaded on each return, since a profile may have added or removed a contact
        getContacts(false, !hasLoaded);
    }

    @Override
    public void onPause() {
        // Cancelled tasks never reach onPostExecute, so nothing touches the paused screen; a
        // cancelled directory search takes its dialog down in onCancelled.
        cancelTasks();
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem searchItem = menu.add(Menu.NONE, R.id.search, Menu.NONE, R.string.MenuItemSearch);
        searchItem.setIcon(R.drawable.abc_ic_search_api_material);
        // COLLAPSE_ACTION_VIEW lets the search field shrink back to the icon when it is closed.
        searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = new SearchView(getActivity());
        searchView.setQueryHint(getString(R.string.MenuItemSearch));
        searchItem.setActionView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Trimmed, so "  smith " is searched as "smith".
                query = text.trim();
                searchView.clearFocus();
                // In directory mode an empty submit only redraws, showing the hint or the last
                // results; in contacts mode the redraw applies the filter.
                if (showDirectory && query.length() > 0) {
                    searchDirectory(query);
                } else {
                    setUpView();
                }
                // Returning true marks the submit as handled, so SearchView does not also run its
                // default search action.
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

        // The QR item is shown in the action bar if there is room.
        menu.add(Menu.NONE, MENU_QR_CODE, Menu.NONE, R.string.QRCodeActivityLabel).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_QR_CODE) {
            // Opening the QR screen also counts as having seen the help popup.
            dismissHelpPopup();
            startActivity(new Intent(getActivity(), QRCodeActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setUpView() {
        if (getActivity() == null || binding == null) {
            return;
        }
        // Rows are built fresh on each call and then copied into the adapter.
        ArrayList<Person> rows = new ArrayList<>();
        int emptyText;
        if (showDirectory) {
            if (directoryResults != null) {
                rows.addAll(directoryResults);
            }
            // Before any search has returned the hint is shown; a search that returned an empty
            // list shows "no results".
            emptyText = directoryResults == null ? R.string.PeopleDirectoryHint : R.string.PeopleNoResults;
        } else {
            for (Person person : contacts) {
                // A case-insensitive substring match: the query "Ann" keeps "Joanne", because
                // "joanne" contains "ann".
                if (person.getName().toLowerCase().contains(query.toLowerCase())) {
                    rows.add(person);
                }
            }
            // An empty filtered list means "no results" when a query is set, and "no contacts"
            // when it is not.
            emptyText = query.length() > 0 ? R.string.PeopleNoResults : R.string.PeopleNoContacts;
        }
        adapter.clear();
        adapter.addAll(rows);
        binding.peopleNoItems.setText(emptyText);
        binding.peopleListView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        // In contacts mode the empty text waits for hasLoaded; in directory mode the hint shows at
        // once.
        binding.peopleNoItems.setVisibility(rows.isEmpty() && (showDirectory || hasLoaded) ? View.VISIBLE : View.GONE);
    }

    private void dismissHelpPopup() {
        Organization org = getApplicationManager().getSelectedOrg();
        if (binding == null || org == null) {
            return;
        }
        binding.helpPopup.getRoot().setVisibility(View.GONE);
        // Stored per tenant code, matching the check in onCreateView.
        PreferencesManager.setHasSeenQrCodeHelpText(getActivity(), org.getTenantCode(), true);
    }

    private void getContacts(boolean forceRefresh, boolean modal) {
        // A resume or refresh while a fetch is running is dropped rather than queued.
        if (getActivity() == null || binding == null || (getContactsTask != null && getContactsTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();
        // The selected organization is taken to be present, because binding exists only if it was
        // present when the view was built.
        getContactsTask = new GetContactsTask(getActivity(), org.getTenantCode(), org.getHlClientId(), forceRefresh, modal);
        getContactsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void searchDirectory(String terms) {
        // A submit while a search is running is dropped, not queued.
        if (getActivity() == null || (searchDirectoryTask != null && searchDirectoryTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();
        searchDirectoryTask = new SearchDirectoryTask(getActivity(), org.getTenantCode(), org.getHlClientId(), terms);
        searchDirectoryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void cancelTasks() {
        // Set to null so the next call starts a new task instead of seeing a cancelled one.
        if (getContactsTask != null) {
            getContactsTask.cancel(true);
            getContactsTask = null;
        }
        if (searchDirectoryTask != null) {
            searchDirectoryTask.cancel(true);
            searchDirectoryTask = null;
        }
    }

    /**
     * Shared ending of both tasks: drops the loading dialog, stops the spinner and reports a
     * failure. Returns the list on success, otherwise null.
     */
    @SuppressWarnings("unchecked")
    private ArrayList<Person> handleResponse(NetworkResponse response, String taskName) {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
        // Stops the pull spinner whichever path started the task.
        binding.ptrLayout.setRefreshing(false);
        if (response.success) {
            // Assumes that a successful response carries a list of Person in data.
            return (ArrayList<Person>) response.data;
        } else if (getString(R.string.LoginMessageInvalidCredentials).equals(response.message) || getString(R.string.ErrorSessionExpired).equals(response.message)) {
            ((BaseActivity) getActivity()).promptForLogin(getActivity());
        } else {
            Log.e(TAG, taskName + " failed: " + response.message);
            // Falls back to the generic "unable to load" text when the response has no message.
            Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
        }
        // Null tells the caller to keep its previous data.
        return null;
    }

    /** Shows none while one is up (left by a load cancelled at pause); the next load's end takes it down. */
    private void showLoadingDialog() {
        // The "LoadingDialog" tag lets at most one dialog be up, however many loads start.
        if (getActivity() != null && getActivity().getSupportFragmentManager().findFragmentByTag("LoadingDialog") == null) {
            LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
        }
    }

    /**
     * Loads the member's contacts, from NetworkManager's cache unless forced.
     */
    private class GetContactsTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context context;
        private String tenantCode;
        private String clientId;
        private boolean forceRefresh;
        /**
         * True only for the first load, so the dialog is shown then and not on later reloads.
         */
        private boolean asModal;

        public GetContactsTask(Context context, String tenantCode, String clientId, boolean forceRefresh, boolean asModal) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
            this.forceRefresh = forceRefresh;
            this.asModal = asModal;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Modal only when asked; the pull spinner covers forced reloads.
            if (asModal) {
                showLoadingDialog();
            }
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            return NetworkManager.getInstance().getContacts(context, tenantCode, clientId, false, forceRefresh);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            // A task that ends after the fragment has detached does nothing.
            if (getActivity() == null) {
                return;
            }
            ArrayList<Person> result = handleResponse(response, "GetContactsTask");
            if (result != null) {
                // A failed fetch leaves the earlier contacts on screen.
                contacts = result;
            }
            // Set even on failure, so the empty text can appear after a failed first load instead
            // of a blank screen.
            hasLoaded = true;
            setUpView();
        }
    }

    /**
     * Searches the member directory for the submitted terms.
     */
    private class SearchDirectoryTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context context;
        private String tenantCode;
        private String clientId;
        private String terms;

        public SearchDirectoryTask(Context context, String tenantCode, String clientId, String terms) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
            this.terms = terms;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A directory search always shows the dialog, unlike contact reloads.
            showLoadingDialog();
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            return NetworkManager.getInstance().searchDirectory(context, tenantCode, clientId, terms, false, null, false, false, null, false, false);
        }

        @Override
        protected void onCancelled() {
            // cancelled at pause: its dialog goes, and the terms stay to be searched again
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).dismissLoadingDialog();
            }
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            if (getActivity() == null) {
                return;
            }
            ArrayList<Person> result = handleResponse(response, "SearchDirectoryTask");
            if (result != null) {
                // On failure the earlier results stay; if the first search fails, directoryResults
                // stays null and the hint is still shown.
                directoryResults = result;
            }
            setUpView();
        }
    }

    private class PeopleAdapter extends ArrayAdapter<Person> {

        public PeopleAdapter(Context context) {
            // The adapter owns its own list, which setUpView clears and refills on every redraw.
            super(context, R.layout.people_list_item, new ArrayList<Person>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PeopleListItemBinding row = convertView == null
                    ? PeopleListItemBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                    : PeopleListItemBinding.bind(convertView);
            Person person = getItem(position);

            // The row layout has a "load more" part that this list never uses, so it is always
            // hidden.
            row.loadMore.setVisibility(View.GONE);
            row.name.setText(person.getName());
            // Companies get a square logo fitted inside the frame; people get an oval photo
            // cropped to fill it.
            row.photo.setOval(!person.isCompany());
            row.photo.setScaleType(person.isCompany() ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
            if (!TextUtils.isEmpty(person.getPictureUrl())) {
                PicassoHttp.getInstance(getContext()).load(person.getPictureUrl()).placeholder(R.drawable.nophoto).into(row.photo);
            } else {
                row.photo.setImageResource(R.drawable.nophoto);
            }

            return row.getRoot();
        }
    }

}
