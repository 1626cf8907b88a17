/*
 * Shows one library's documents for the selected organization as a searchable list that loads more
 * on demand, inside a pull-to-refresh layout. onCreate reads the library and community from the
 * arguments, and onCreateView binds the views and starts the first fetch through getDocuments,
 * which lets only one GetDocumentsTask run at a time. The task's result lands in apiDocuments;
 * setUpView copies it into listContent, rebuilds one row per element and then clears apiDocuments.
 * Every fetch asks for the full running total numEntries, so tapping load-more replaces the list
 * with a longer one rather than appending a page. Tapping an entry hands the displayed list to the
 * app manager and opens the detail screen by index, while search hides rows in place.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.activity.CommunityActivity;
import net.rd.android.membercentric.activity.LibraryEntryComposeActivity;
import net.rd.android.membercentric.activity.LibraryEntryDetailActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.LibraryDocument;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.Tools;
import net.rd.android.membercentric.util.ToolsKt;

import org.joda.time.DateTimeZone;

/**
 * State falls into three groups: arguments read once in onCreate, view references bound in
 * onCreateView, and fetch state (task, counts, flags) that outlives view rebuilds within the same
 * instance.
 */
public class LibraryEntriesFragment extends BaseFragment {
    
    private static final String TAG = "LibraryEntriesFragment";
    
    /**
     * Raw list from the latest successful response. setUpView consumes it, may append the
     * load-more placeholder to it, and sets it back to null, so it is non-null only between a
     * response and the next rebuild.
     */
    private List<LibraryDocument>       apiDocuments;
    /**
     * The list as displayed, in row order. filterItems relies on element i matching child row i of
     * entriesItemsContainer, and openEntry turns a key into an index within it.
     */
    private List<LibraryDocument>       listContent;
    /**
     * Only one task is tracked. getDocuments refuses to start another while this one reports
     * RUNNING, and cancelTasks clears it.
     */
    private GetDocumentsTask            getDocumentsTask;
    /**
     * Kept so setUpView can reapply an active search after rebuilding the rows; null until the
     * options menu is created.
     */
    private MenuItem                    searchActionView = null;
    /**
     * Total number of entries to request, not a page offset. It starts at PAGE_SIZE and grows by
     * PAGE_SIZE per load-more tap, so after two taps a refresh asks for 90.
     */
    private int                         numEntries = PAGE_SIZE;
    private String                      libraryKey;
    private String                      libraryName;
    private String                      libraryDescription;
    private String                      communityKey;
    private String                      communityName;
    /**
     * Comes from the arguments, so the count label shows what the caller passed, not the size of
     * the loaded list.
     */
    private int                         entryCount = 0;
    /**
     * Defaults to true when the argument is missing; false always hides the community link.
     */
    private boolean                     showCommunity = true;
    private boolean                     canPost = false;
    /**
     * Set on the first successful response and never reset. setUpView renders nothing before it,
     * and onResume uses it to restart a first load that was cancelled.
     */
    private boolean                     hasLoaded = false;
    private FloatingActionButton        fabCompose;
    
    private SwipeRefreshLayout          ptrLayout;
    private LinearLayout                communityContainer;
    private FrameLayout                 communityBackground;
    private LinearLayout                entriesContainer;
    private LinearLayout                entriesItemsContainer;
    private TextView                    title;
    private TextView                    entries;
    private TextView                    description;
    private TextView                    community;
    private TextView                    entriesNoItems;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        
        // getArguments() must be non-null here. A missing string key leaves its field null, and a
        // missing Entries key gives 0.
        libraryKey = getArguments().getString("LibraryKey");
        libraryName = getArguments().getString("LibraryName");
        libraryDescription = getArguments().getString("LibraryDescription");
        communityName = getArguments().getString("CommunityName");
        communityKey = getArguments().getString("CommunityKey");
        entryCount = getArguments().getInt("Entries");
        showCommunity = getArguments().getBoolean("ShowCommunity", true);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Organization organization = getApplicationManager().getSelectedOrg();
        
        // With no activity, selected organization or container, a bare empty view is returned and
        // no view field is assigned, which onResume detects through fabCompose.
        if (getActivity() == null || organization == null || container == null)
            return new View(getActivity());
            
        View view = inflater.inflate(R.layout.library_entries_activity, container, false);
        
        ptrLayout = view.findViewById(R.id.ptr_layout);
        communityContainer = view.findViewById(R.id.communityContainer);
        communityBackground = view.findViewById(R.id.communityBackground);
        entriesContainer = view.findViewById(R.id.entriesContainer);
        entriesItemsContainer = view.findViewById(R.id.entriesItemsContainer);
        title = view.findViewById(R.id.title);
        entries = view.findViewById(R.id.entries);
        description = view.findViewById(R.id.description);
        community = view.findViewById(R.id.community);
        entriesNoItems = view.findViewById(R.id.entriesNoItems);
        fabCompose = view.findViewById(R.id.fabCompose);
        
        // Pull-to-refresh asks again for the current numEntries without a dialog, so entries
        // already loaded through load-more stay in the list.
        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                getDocuments(numEntries, false);
            }
            
        });
        ptrLayout.setColorSchemeColors(organization.getMainColor());
        
        // The compose screen receives this library's key and name.
        fabCompose.setOnClickListener((v) -> {
            Intent intent = new Intent(getActivity(), LibraryEntryComposeActivity.class);
            intent.putExtra("LibraryKey", libraryKey);
            intent.putExtra("Name", libraryName);
            startActivity(intent);
        });
        fabCompose.setColorNormal(organization.getHighlightColor());
        // The pressed colour is a darkened form of the same highlight colour.
        fabCompose.setColorPressed(Tools.getDarkenedColor(organization.getHighlightColor()));
        
        // The first load is modal: with asModal true, onPreExecute shows the loading dialog.
        getDocuments(numEntries, true);
        
        return view;
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The bare fallback view has no list or compose button to fill.
        if (fabCompose == null)
            return;
        
        // The flag is set elsewhere through the manager. It is cleared here once the reload has
        // been started, so the reload happens only once. A first load cancelled at pause (whose
        // dialog onCancelled took down) starts again quietly.
        if (getApplicationManager().isRefreshLibraryEntriesList()) {
            getDocuments(numEntries, true);
            getApplicationManager().setRefreshLibraryEntriesList(false);
        } else if (!hasLoaded)
            getDocuments(numEntries, false);
        
        // Visibility of the compose button is worked out again on every resume, from the shared
        // helper's answer for the user's communities and this library key.
        if (ToolsKt.INSTANCE.canPostToLibrary(AppMgr.getInstance().getMyCommunities(), libraryKey))
            fabCompose.setVisibility(View.VISIBLE);
        else
            fabCompose.setVisibility(View.GONE);
    }
    
    
    @Override
    public void onPause() {
        // Cancelling on pause means a result that arrives later is not delivered to onPostExecute,
        // which would otherwise touch views that may be gone. onCancelled takes the dialog and
        // spinner down instead, and onResume loads again if nothing has loaded yet.
        cancelTasks();
        super.onPause();
    }
    
    
    /**
     * Populate the view with the loaded library entries.
     */
    @Override
    public void setUpView() {
        if (getActivity() == null)
            return;
        
        // This guard keeps a pending or failed first load from drawing the empty state.
        if (hasLoaded == false) {
            Log.v(TAG, "Aborting setUpView() because the data hasn't finished loading");
            return;
        }
        
        if (apiDocuments == null)
            apiDocuments = new ArrayList<LibraryDocument>();
        
        // A full page means there may be more entries, so add a "load more" placeholder
        if (apiDocuments.size() == numEntries)
            apiDocuments.add(new LibraryDocument(LOAD_MORE, null, null, null, null, null, null, null, null, null, null, null, 0, false, false, null, null, null, false));
        
        // Copying after the placeholder is added makes the placeholder part of the displayed list,
        // so it takes a row and an index like any entry.
        if (listContent == null)
            listContent = new ArrayList<LibraryDocument>(apiDocuments);
        else {
            listContent.clear();
            listContent.addAll(apiDocuments);
        }
        
        title.setText(libraryName);
        title.setTextColor(getApplicationManager().getSelectedOrg().getMainColor());
        
        // For example, entryCount 12 gives the plural label with "[n]" replaced by "12"; exactly 1
        // uses the singular string, and 0 uses the plural one.
        if (entryCount == 1)
            entries.setText(getString(R.string.CommunityLibraryCountLabelOne));
        else
            entries.setText(getString(R.string.CommunityLibraryCountLabel).replace("[n]", String.valueOf(entryCount)));
        
        // The description is treated as HTML and converted for display; a null or empty
        // description hides the view.
        if (!TextUtils.isEmpty(libraryDescription)) {
            description.setText(Tools.convertHtml(libraryDescription));
            description.setVisibility(View.VISIBLE);
        } else
            description.setVisibility(View.GONE);
        
        // The link appears only when showCommunity is set, communityKey is non-empty and it equals
        // the key of one of the user's communities. Every other case hides the container.
        if (showCommunity) {
            boolean validCommunity = false;
            
            if (communityKey != null && communityKey.length() > 0) {
                List<Community> userCommunities = getApplicationManager().getMyCommunities();
                if (userCommunities != null)
                    for (Community thisCommunity : userCommunities)
                        if (thisCommunity.getCommunityKey() != null && thisCommunity.getCommunityKey().equals(communityKey)) {
                            validCommunity = true;
                            break;
                        }
            }
            
            if (validCommunity) {
                communityContainer.setVisibility(View.VISIBLE);
                community.setText(getString(R.string.LibraryCommunityNameLabel));
                community.setTextColor(getApplicationManager().getSelectedOrg().getMainColor());
                
                // Key and name travel as view tags and are read back in the click listener to
                // build the CommunityActivity intent.
                communityBackground.setTag(R.id.communityKey, communityKey);
                communityBackground.setTag(R.id.communityName, communityName);
                
                communityBackground.setOnClickListener(new View.OnClickListener() {
                
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), CommunityActivity.class);
                        intent.putExtra("CommunityKey", view.getTag(R.id.communityKey).toString());
                        intent.putExtra("CommunityName", view.getTag(R.id.communityName).toString());
                        startActivity(intent);
                    }
                
                });
            } else
                communityContainer.setVisibility(View.GONE);
        } else
            communityContainer.setVisibility(View.GONE);
        
        // An empty list hides the header as well and shows only the no-items text. Once hasLoaded
        // is true, a failed fetch reaches here with apiDocuments null and so shows this state.
        if (listContent == null || listContent.isEmpty()) {
            title.setVisibility(View.GONE);
            entries.setVisibility(View.GONE);
            description.setVisibility(View.GONE);
            communityContainer.setVisibility(View.GONE);
            entriesContainer.setVisibility(View.GONE);
            entriesNoItems.setVisibility(View.VISIBLE);
        } else {
            entriesNoItems.setVisibility(View.GONE);
            entriesContainer.setVisibility(View.VISIBLE);
            
            // Rows are rebuilt from scratch on every call, which throws away earlier filter
            // visibility and any load-more spinner.
            entriesItemsContainer.removeAllViews();
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            for (final LibraryDocument document : listContent) {
                FrameLayout rowView;
                
                // The placeholder is recognised by its document key alone.
                if (document.getDocumentKey().equals(LOAD_MORE)) {
                    rowView = (FrameLayout)inflater.inflate(R.layout.libraries_list_item_loadmore, entriesItemsContainer, false);
                    rowView.setFocusable(true);
                    rowView.setTag(LOAD_MORE);
                    rowView.setOnClickListener(new View.OnClickListener() {
                    
                        @Override
                        public void onClick(View view) {
                            // The spinner is optional. If the lookup fails, it is logged and the
                            // fetch still goes ahead.
                            ProgressBar progress = null;
                            try {
                                progress = view.findViewById(R.id.progress);
                            } catch (Exception e) {
                                Log.e(TAG, "Cannot find progress bar view: " + e.getMessage());
                            }
                            
                            if (progress != null)
                                progress.setVisibility(View.VISIBLE);
                            
                            // Check to see if we are already running a query, if not, get the next page
                            if (getDocumentsTask != null && getDocumentsTask.getStatus().equals(AsyncTask.Status.RUNNING))
                                Log.v(TAG, "Fetch request is already running.");
                            else {
                                // For example, with 30 entries shown a tap sets numEntries to 60
                                // and fetches all 60 from the start. If a fetch is already
                                // running, the tap only shows the spinner.
                                numEntries += PAGE_SIZE;
                                getDocuments(numEntries, false);
                            }
                        }
                    
                    });
                } else {
                    rowView = (FrameLayout)inflater.inflate(R.layout.libraries_list_item_entry_withseparator, entriesItemsContainer, false);
                    TextView title = rowView.findViewById(R.id.title);
                    TextView date = rowView.findViewById(R.id.date);
                    View separator = rowView.findViewById(R.id.separator);
                    
                    title.setText(document.getDocumentTitle());
                    // The posted time is shifted to the device's default zone and shown as
                    // abbreviated month, day and year, then 12-hour time with AM/PM.
                    date.setText(document.getPostedOn().withZone(DateTimeZone.getDefault()).toString("MMM d, yyyy',' h:mm a"));
                    
                    rowView.setFocusable(true);
                    // The tag holds the document key, which openEntry looks up in listContent to
                    // find the index.
                    rowView.setTag(document.getDocumentKey());
                    rowView.setOnClickListener(new View.OnClickListener() {
                    
                        @Override
                        public void onClick(View view) {
                            openEntry(view.getTag().toString());
                        }
                    
                    });
                    
                    // The separator is hidden on the row whose document equals the last element of
                    // listContent.
                    if (document.equals(listContent.get(listContent.size() - 1)))
                        separator.setVisibility(View.GONE);
                }
                
                entriesItemsContainer.addView(rowView);
            }
            
            // See if we've applied a search filter while loading
            if (searchActionView != null && searchActionView.isActionViewExpanded()) {
                CharSequence filter = ((SearchView)searchActionView.getActionView()).getQuery();
                if (filter != null && filter.length() > 0)
                    filterItems(filter);
            }
        }
        
        // Clearing here means a later call with no new response in between builds an empty list
        // and shows the no-items state.
        apiDocuments = null;
    }
    
    
    /**
     * Query the list of current items for search term.
     *
     * @param filter The search term to apply.
     */
    private void filterItems(CharSequence filter) {
        if (getActivity() == null || listContent == null)
            return;
            
        Log.v(TAG, "Applying filter: " + filter);
        
        // Start by showing all items
        int childItemCount = entriesItemsContainer.getChildCount();
        // Every row is shown first, so a narrower or cleared search brings back rows hidden
        // earlier. A null or empty filter stops after this step with all rows visible.
        for (int i = 0; i < childItemCount; i++)
            entriesItemsContainer.getChildAt(i).setVisibility(View.VISIBLE);
            
        // Now set the visibility to GONE based on the filter results
        if (filter != null && filter.length() > 0) {
            int i = 0;
            for (LibraryDocument entry : listContent) {
                // The match is a case-sensitive substring test against the document's toString.
                // For example, "Budget" hides a row whose text holds only "budget".
                if (!entry.toString().contains(filter)) {
                    View row = entriesItemsContainer.getChildAt(i);
                    if (row != null)
                        row.setVisibility(View.GONE);
                }
                // i advances for every element, matches or not, so it stays aligned with the child
                // rows, placeholder included.
                i++;
            }
        }
    }
    
    
    /**
     * Save our list of entries to the manager and open the details view.
     *
     * @param key The document key to open.
     */
    private void openEntry(String key) {
        try {
            // Hand a copy of the displayed list to the manager
            ArrayList<LibraryDocument> displayedList = new ArrayList<LibraryDocument>(listContent);
            // The manager gets its own copy, separate from displayedList, which is used for the
            // lookup below.
            getApplicationManager().setLibraryDocuments(new ArrayList<LibraryDocument>(displayedList));
            
            // Close the keyboard if it's open
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(entriesItemsContainer.getWindowToken(), 0);
            
            // Find the item in the current list of what's being displayed
            int idx = -1;
            // The index counts every element of the displayed list, including rows hidden by a
            // filter. For example, the key of the third element gives idx 2, passed as the "idx"
            // extra.
            for (int i = 0; i < displayedList.size(); i++)
                if (displayedList.get(i).getDocumentKey().equals(key)) {
                    idx = i;
                    break;
                }
                
            // A key that is not found opens nothing.
            if (idx >= 0) {
                Intent intent = new Intent(getActivity(), LibraryEntryDetailActivity.class);
                intent.putExtra("idx", idx);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure, such as a detached activity, ends in a log entry and a short error
            // toast.
            Log.e(TAG, "Unable to open entry : " + e.getMessage());
            Toast.makeText(getActivity(), getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
        }
    }
    
    
    /**
     * Load the entries feed for this library.
     *
     * @param count The number of entries to request.
     * @param asModal True if we should show a loading dialog (during the initial load), false to do nothing.
     */
    private void getDocuments(int count, boolean asModal) {
        if (getActivity() == null)
            return;
            
        // Only start a new fetch if one isn't already running
        if (getDocumentsTask == null || !getDocumentsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            Organization organization = getApplicationManager().getSelectedOrg();
            
            // An AsyncTask can run only once, so each fetch builds a new one; asModal decides
            // whether onPreExecute shows the dialog.
            getDocumentsTask = new GetDocumentsTask(getActivity(), asModal);
            // Args is an inner class of the task, so it has to be created through a task instance.
            GetDocumentsTask.Args args = getDocumentsTask.new Args(organization.getTenantCode(), organization.getHlClientId(), libraryKey, count);
            // The thread pool executor lets this fetch run alongside other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            getDocumentsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
        }
    }
    
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.library_entries, menu);
        
        try {
            // Kept in a field so setUpView can check for an active query after each rebuild.
            searchActionView = menu.findItem(R.id.search);
            SearchView searchView = (SearchView)searchActionView.getActionView();
            if (searchView != null) {
                searchView.setQueryHint(getString(R.string.MenuItemSearch));
                // Filtering happens only on submit. onQueryTextChange returns false and leaves the
                // rows as they are.
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        filterItems(query);
                        
                        // Close the keyboard if it's open
                        InputMethodManager imm = (InputMethodManager)getApplicationManager().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is hidden using ptrLayout's window token, which belongs to
                        // the same window as the list.
                        imm.hideSoftInputFromWindow(ptrLayout.getWindowToken(), 0);
                        return true;
                    }
                    
                    @Override
                    public boolean onQueryTextChange(String query) {
                        return false;
                    }
                
                });
            }
            // Collapsing the search passes null to filterItems, which shows every row again. Both
            // handlers return true so the action view is allowed to expand and collapse.
            searchActionView.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    filterItems(null);
                    return true;
                }
                
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            
            });
        } catch (Exception e) {
            // If the search item or its action view can't be set up, the error is logged and the
            // rest of the menu still works. A stack trace is printed only when the exception has
            // no message.
            Log.e(TAG, "Unable to set up search view: " + e.getMessage());
            if (e.getMessage() == null)
                e.printStackTrace();
        }
        
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Adds no handling of its own; every item goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
    
    
    /**
     * cancel(true) may interrupt the background request, and a cancelled task reports to
     * onCancelled instead of onPostExecute. Clearing the field lets the next getDocuments build a
     * fresh task straight away.
     */
    protected void cancelTasks() {
        if (getDocumentsTask != null) {
            getDocumentsTask.cancel(true);
            getDocumentsTask = null;
        }
    }
    
    
    /**
     * This class will load the list of files from a library using the API.
     */
    private class GetDocumentsTask extends AsyncTask<GetDocumentsTask.Args, Void, NetworkResponse> {
        /**
         * The activity captured when the task was built, used only for the network call.
         */
        private Context context;
        private boolean asModal;
        
        
        public GetDocumentsTask(Context context, boolean asModal) {
            this.context = context;
            this.asModal = asModal;
        }
        
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            if (getActivity() != null) {
                // The dialog is shown under the tag "LoadingDialog", which onPostExecute uses to
                // find and remove it.
                if (asModal)
                    LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
            }
        }
        
        
        @Override
        protected NetworkResponse doInBackground(Args... params) {
            GetDocumentsTask.Args args = params[0];
            // Runs off the main thread and reads only the first Args. The response goes back
            // unchanged to onPostExecute.
            return NetworkManager.getInstance().getLibraryDocuments(context, args.tenantCode, args.clientId, args.libraryKey, 9999, args.count);
        }
        
        
        @Override
        protected void onCancelled() {
            super.onCancelled();
            
            // After a cancel, the dialog and the refresh spinner are taken down so neither stays
            // on screen. This is skipped once the fragment has no activity.
            if (getActivity() == null)
                return;
            
            ((BaseActivity)getActivity()).dismissLoadingDialog();
            ptrLayout.setRefreshing(false);
        }
        
        
        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);
            
            if (getActivity() == null)
                return;
                
            // Always clean up the modal dialog
            LoadingDialog fragmentLoading = (LoadingDialog)getActivity().getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            // The dialog is removed by tag with commitAllowingStateLoss, so the removal still goes
            // through after the activity has saved its state.
            if (fragmentLoading != null && fragmentLoading.getActivity() != null)
                getActivity().getSupportFragmentManager().beginTransaction().remove(fragmentLoading).commitAllowingStateLoss();
                
            if (response.success) {
                try {
                    // hasLoaded is set before setUpView so the guard there lets rendering go
                    // ahead.
                    hasLoaded = true;
                    apiDocuments = (ArrayList<LibraryDocument>)response.data;
                    setUpView();
                } catch (Exception e) {
                    Log.e(TAG, "Response was successful, but caught an exception casting it or preparing the view: " + e.getMessage());
                    if (e.getMessage() == null)
                        e.printStackTrace();
                    // When the cast or the rendering throws, the view is rebuilt with no data,
                    // which shows the empty state.
                    apiDocuments = null;
                    setUpView();
                }
            } else {
                // If our error was an invalid authentication response, prompt for a password
                if (!response.success && response.message != null && response.message.equals(getString(R.string.LoginMessageInvalidCredentials))) {
                    // An invalid-credentials response prompts for login and leaves the list and
                    // hasLoaded untouched.
                    if (getActivity() != null)
                        ((BaseActivity)getActivity()).promptForLogin(getActivity());
                } else {
                    // Any other failure clears the data. setUpView then shows the empty state if
                    // something loaded before, or does nothing on a first load.
                    Log.e(TAG, "GetDocumentsTask failed: " + response.message);
                    apiDocuments = null;
                    setUpView();
                }
            }
            
            // Once an activity is present, every result path ends with the refresh spinner
            // stopped.
            ptrLayout.setRefreshing(false);
        }
        
        
        /**
         * Holds the request inputs, captured on the main thread, for use in doInBackground.
         */
        public class Args {
            public String tenantCode;
            public String clientId;
            public String libraryKey;
            public int count;
            
            
            public Args(String tenantCode, String clientId, String libraryKey, int count) {
                this.tenantCode = tenantCode;
                this.clientId = clientId;
                this.libraryKey = libraryKey;
                this.count = count;
            }
        }
    }
    
    
    /**
     * Document key that marks the load-more placeholder; setUpView compares keys against it to
     * choose the row layout.
     */
    private static final String LOAD_MORE = "_LOADMORE";
    /**
     * Size of the first request and of each load-more step.
     */
    private static final int PAGE_SIZE = 30;
    
}
