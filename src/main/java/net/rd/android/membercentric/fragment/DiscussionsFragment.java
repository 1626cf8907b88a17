/*
 * Shows the selected organization's recent discussion threads, for one discussion or for all
 * communities, and switches to a list of matching posts while search results are held. Each
 * network call runs as an AsyncTask, and its onPostExecute stores the response in fields
 * (apiThreads, apiMessages) and then calls setUpView. setUpView chooses a thread or post adapter
 * and rebuilds the rows from those fields. Paging works by appending a LOAD_MORE placeholder when
 * a full page came back; tapping it asks again for a larger count. Row taps read the
 * "threadKey|discussionKey" tag that the adapters set. onPause cancels the thread and search
 * fetches, and onResume restarts a thread fetch when nothing has loaded yet or a refresh was
 * flagged.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.StringTokenizer;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.activity.DiscussionMessageComposeActivity;
import net.rd.android.membercentric.activity.ThreadDetailActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.DiscussionMessage;
import net.rd.android.membercentric.model.DiscussionThread;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.DateTimeUtils;
import net.rd.android.membercentric.util.Tools;

/**
 * Fragment whose list shows either discussion threads or searched posts, driven by four background
 * tasks that share its fields and report back through setUpView.
 */
public class DiscussionsFragment extends BaseFragment {

    /**
     * A discussionKey containing this string gets the empty view in setUpView and is never sent to
     * the subscribe call.
     */
    private static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";
    private static final String TAG = "DiscussionsFragment";

    /**
     * Sentinel used as the thread key or post key of the placeholder row; such rows draw the
     * load-more cell, and their view tag is this string alone.
     */
    private static final String LOAD_MORE = "_LOADMORE";

    /**
     * Number of extra entries each load-more tap adds to a request.
     */
    private static final int PAGE_SIZE = 30;
    /**
     * Count asked for in the current request. setUpView compares the response size with it to
     * decide whether a further page may exist. It is reset to PAGE_SIZE when a new search starts
     * and when search closes.
     */
    private int numMessages = PAGE_SIZE;

    private MenuItem searchActionView = null;
    private ListAdapter adapter;
    /**
     * Last thread response, replaced whole on each fetch; null after a failed fetch.
     */
    private ArrayList<DiscussionThread> apiThreads;
    /**
     * Last search response; while it is non-null, setUpView shows posts instead of threads.
     * Closing search or a failed search sets it back to null.
     */
    private ArrayList<DiscussionMessage> apiMessages;
    /**
     * Backing list handed to DiscussionsAdapter; it is cleared and refilled in place, so the
     * adapter sees the new rows without being rebuilt.
     */
    private ArrayList<DiscussionMessage> listContent;
    /**
     * Backing list handed to ThreadsAdapter, refilled in place the same way as listContent.
     */
    private ArrayList<DiscussionThread> listThreads;
    private Filter.FilterListener searchViewFilterListener = null;
    private String discussionKey;
    private String discussionName;
    private String libraryKey;
    private String rawKey;
    /**
     * Starts true, so onCreateView goes straight to the thread fetch; SubscribeTask sets it to
     * true on success.
     */
    private boolean isSubbed = true;
    /**
     * When true, setUpView builds a new adapter even if the current one has the right type.
     */
    private boolean reinitAdapter = false;
    /**
     * Becomes true on the first successful thread or search response. Until then setUpView draws
     * nothing and onResume fetches again.
     */
    private boolean hasLoaded = false;
    /**
     * When a single discussion is shown, the compose button appears only if this is true.
     */
    private boolean isCommunityMember = false;
    /**
     * Saved at view creation so the post list can get its divider back after the thread list has
     * removed it.
     */
    private Drawable defaultListDivider = null;
    private int defaultListDividerHeight = 0;
    private FloatingActionButton fabCompose;

    private SearchView searchView = null;
    private GetCommunitiesTask getCommunitiesTask;
    private GetThreadsTask getThreadsTask;
    private SearchMessagesTask searchMessagesTask;
    private SubscribeTask subscribeTask;
    private TextView noItems;

    private ListView listView;
    private SwipeRefreshLayout ptrLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key is kept as passed; the discussionKey used for requests is derived from it
            // below.
            rawKey = bundle.getString("DiscussionKey");
            discussionName = bundle.getString("DiscussionName");
            isCommunityMember = bundle.getBoolean("IsCommunityMember");
            libraryKey = bundle.getString("LibraryKey");
        }
        // "all" means no specific discussion is selected
        if (rawKey != null) {
            if (rawKey.equals("all")) {
                discussionKey = null;
            } else {
                discussionKey = rawKey;
            }
        } else {
            discussionKey = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();

        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }

        View v = li.inflate(R.layout.discussions_activity, container, false);
        ptrLayout = v.findViewById(R.id.ptr_layout);
        noItems = v.findViewById(R.id.listMessagesNoItems);
        listView = v.findViewById(R.id.listMessagesListView);
        fabCompose = v.findViewById(R.id.fabCompose);
        // The no-items text stands in for the list whenever the adapter has no rows.
        listView.setEmptyView(noItems);

        // Captured before any adapter is set, because the thread branch of setUpView sets the
        // divider to null.
        defaultListDivider = listView.getDivider();
        defaultListDividerHeight = listView.getDividerHeight();

        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads as many threads as are shown now, with no dialog. If a fetch is already
                // running, getThreads ignores the call, and the running fetch stops the spinner
                // when it finishes.
                getThreads(numMessages, false);
            }
        });
        ptrLayout.setColorSchemeColors(org.getMainColor());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() == null) {
                    return;
                }
                // Row tags have the form "threadKey|discussionKey". For example "t1|d9" gives
                // threadKey t1 and dKey d9, while the placeholder tag holds no '|' and leaves dKey
                // empty.
                StringTokenizer st = new StringTokenizer(view.getTag().toString(), "|");
                String threadKey = st.nextToken();
                String dKey = "";

                if (st.hasMoreTokens()) {
                    dKey = st.nextToken();
                }
                if (threadKey.equals(LOAD_MORE)) {
                    ProgressBar pb = null;
                    // The bar is shown at once; the adapter's getView sets it again from the task
                    // state on the next redraw.
                    try {
                        pb = view.findViewById(R.id.progress);
                    } catch (Exception e) {
                        Log.e(TAG, "Cannot find progress bar view: " + e.getMessage());
                    }
                    if (pb != null) {
                        pb.setVisibility(View.VISIBLE);
                    }
                    // While search results are shown and their query is present, "load more" pages
                    // the search results; otherwise (no search sent yet, or it failed) it pages the
                    // thread list. The request size counts the LOAD_MORE placeholder, which is
                    // already in the list. For example, a first page of 30 becomes 31 entries with
                    // the placeholder, so the next request asks for 61.
                    if (apiMessages != null && searchView != null && searchView.getQuery().length() > 0) {
                        if (searchMessagesTask != null && searchMessagesTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                            Log.v(TAG, "Fetch request is already running.");
                        } else {
                            // numMessages is updated before the request so that setUpView can
                            // compare the response size with what was asked for.
                            numMessages = apiMessages.size() + PAGE_SIZE;
                            performSearch(searchView.getQuery().toString(), apiMessages.size() + PAGE_SIZE);
                        }
                    } else {
                        if (getThreadsTask != null && getThreadsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                            Log.v(TAG, "Fetch request is already running.");
                        } else {
                            // Thread paging asks again for the whole list, now one page longer,
                            // and does not fetch only the new page.
                            numMessages = apiThreads.size() + PAGE_SIZE;
                            getThreads(numMessages, false);
                        }
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before leaving this screen, whichever row type was
                    // tapped.
                    imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);
                    // a post row (search results) opens the post pager at that post
                    if (adapter instanceof DiscussionsAdapter) {
                        // The placeholder is left out so that indexes match the pager's list. For
                        // example, rows [p1, p2, LOAD_MORE] give shown [p1, p2], and tapping p2
                        // opens the pager at index 1. parent.getItemAtPosition allows for the
                        // sponsorship header row when one is present.
                        ArrayList<DiscussionMessage> shown = new ArrayList<DiscussionMessage>();
                        for (int i = 0; i < adapter.getCount(); i++) {
                            if (!LOAD_MORE.equals(((DiscussionMessage) adapter.getItem(i)).getDiscussionPostKey())) {
                                shown.add((DiscussionMessage) adapter.getItem(i));
                            }
                        }
                        DiscussionMessagesPagerFragment.show(getActivity(), discussionKey, shown, shown.indexOf(parent.getItemAtPosition(position)), null);
                        return;
                    }
                    // Thread rows open the thread screen with both keys taken from the tag; dKey
                    // may be empty.
                    Intent intent = new Intent(getActivity(), ThreadDetailActivity.class);
                    intent.putExtra("ThreadKey", threadKey);
                    intent.putExtra("DiscussionKey", dKey);
                    startActivity(intent);
                }
            }
        });
        // Shows the no-items text when a filter pass leaves zero rows, and the list otherwise.
        searchViewFilterListener = new Filter.FilterListener() {

            @Override
            public void onFilterComplete(int count) {
                if (count == 0) {
                    noItems.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    noItems.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
            }

        };

        fabCompose.setColorNormal(org.getHighlightColor());
        // The pressed state is a darker shade of the organization's highlight color.
        fabCompose.setColorPressed(Tools.getDarkenedColor(org.getHighlightColor()));

        fabCompose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), DiscussionMessageComposeActivity.class);
                // discussionKey is null when all communities are shown, and it is passed on as
                // null.
                intent.putExtra("DiscussionKey", discussionKey);
                intent.putExtra("DiscussionName", discussionName);
                intent.putExtra("LibraryKey", libraryKey);
                startActivity(intent);
            }
        });

        // The sponsorship header is added here, before setUpView sets any adapter.
        FrameLayout layout = super.configureSponsorship(li, org);
        if (layout != null) {
            listView.addHeaderView(layout);
        }

        // With isSubbed true, the first thread fetch is modal; the subscribe path fetches threads
        // once its own result arrives.
        if (!isSubbed) {
            subscribeToDiscussion();
        } else {
            getThreads(numMessages, true);
        }
        // The communities answer decides whether the compose button is shown.
        getCommunities();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The bare fallback view has nothing to fill.
        if (listView == null) {
            return;
        }
        // A refresh reloads the pages already shown. A first fetch cancelled at pause starts
        // again here; its dialog, still up, goes when this fetch ends.
        if (getApplicationManager().isRefreshDiscussionList() || !hasLoaded) {
            getThreads(numMessages, false);
            getApplicationManager().setRefreshDiscussionList(false);
        }
        // The running check in getCommunities absorbs repeat calls from here and from setUpView
        // and the menu.
        getCommunities();
        // Clears the discussion notifications, since the user is now looking at this list.
        cancelNotification(getContext(), Constants.NOTIFICATION_TYPE_DISCUSSION);
    }

    @Override
    public void onPause() {
        // Only the thread and search fetches are cancelled; subscribe and communities tasks keep
        // running to completion.
        cancelTasks();
        // A refresh request made before the pause is dropped; one set while paused is still seen
        // by onResume.
        getApplicationManager().setRefreshDiscussionList(false);
        super.onPause();
    }

    @Override
    public void setUpView() {
        if (getActivity() == null) {
            return;
        }
        // Refreshes the compose button state on each redraw.
        getCommunities();
        ActionBar supportActionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        supportActionBar.setTitle(getString(R.string.DiscussionsActivityLabel));
        supportActionBar.setSubtitle(discussionKey == null ? getString(R.string.DiscussionsHeaderAllCommunities) : discussionName);
        if (getApplicationManager().getUseFakeData()) {
            // Fake posts go into apiMessages, so they show through the post branch once hasLoaded
            // is true.
            apiMessages = Tools.createFakeDiscussions();
        }
        if (hasLoaded) {
            if (apiMessages != null && (discussionKey == null || !discussionKey.contains(EMPTY_GUID))) {
                if (!apiMessages.isEmpty()) {
                    // A short response means the server has no more entries, so no placeholder is
                    // added. The placeholder is added to apiMessages itself, so a later redraw
                    // with an unchanged numMessages sees a size one larger and does not add a
                    // second.
                    if (apiMessages.size() == numMessages) {
                        apiMessages.add(new DiscussionMessage(LOAD_MORE, null, null, null, null, null, null, null, null, null, null, null, null, false, false, false, 0, null));
                    }

                    if (listContent == null) {
                        // The copy is made once; afterwards the same list object is refilled,
                        // because the adapter built from it uses it as its backing list.
                        listContent = new ArrayList<DiscussionMessage>(apiMessages);
                    } else {
                        listContent.clear();
                        listContent.addAll(apiMessages);
                    }

                    // A thread adapter is swapped for a post adapter. A reused post adapter only
                    // has its filter source (items) replaced, since its backing list was refilled
                    // just above.
                    if (adapter == null || adapter instanceof ThreadsAdapter || reinitAdapter) {
                        adapter = new DiscussionsAdapter(getActivity(), R.layout.discussions_list_item, listContent, getApplicationManager().getSelectedOrg(), discussionKey == null);
                        listView.setAdapter(adapter);
                    } else {
                        ((DiscussionsAdapter)adapter).items = (ArrayList<DiscussionMessage>) listContent.clone();
                        ((DiscussionsAdapter)adapter).notifyDataSetChanged();
                    }
                    // Post rows use the divider saved in onCreateView.
                    listView.setDivider(defaultListDivider);
                    listView.setDividerHeight(defaultListDividerHeight);
                    listView.setVisibility(View.VISIBLE);
                    noItems.setVisibility(View.GONE);
                } else {
                    noItems.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    if (searchView != null) {
                        // Dropping focus from the search box lets the keyboard close over an empty
                        // result.
                        searchView.clearFocus();
                    }
                }
            } else if (apiThreads != null && !apiThreads.isEmpty() && (discussionKey == null || !discussionKey.contains(EMPTY_GUID))) {
                if (apiThreads.size() == numMessages) {
                    // Same rule as for posts; for example, a request for 61 that returns 61
                    // threads gives 62 rows.
                    apiThreads.add(new DiscussionThread(LOAD_MORE, null, null, null, 0, null, null, null, false));
                }
                if (listThreads == null) {
                    // listThreads is kept as one object for the same reason as listContent.
                    listThreads = new ArrayList<DiscussionThread>(apiThreads);
                } else {
                    listThreads.clear();
                    listThreads.addAll(apiThreads);
                }

                // A post adapter, including one left over from a closed search, is replaced with a
                // new thread adapter.
                if (adapter == null || adapter instanceof DiscussionsAdapter || reinitAdapter) {
                    adapter = new ThreadsAdapter(getActivity(), R.layout.discussions_thread_item, listThreads, getApplicationManager().getSelectedOrg(), discussionKey == null);
                    listView.setAdapter(adapter);
                } else {
                    ((ThreadsAdapter)adapter).items = (ArrayList<DiscussionThread>) listThreads.clone();
                    ((ThreadsAdapter)adapter).notifyDataSetChanged();
                }
                // Thread rows are drawn without dividers.
                listView.setDivider(null);
                listView.setDividerHeight(0);
                listView.setVisibility(View.VISIBLE);
                noItems.setVisibility(View.GONE);
            } else {
                // Reached when nothing has been fetched, when the thread fetch failed, or when the
                // key contains EMPTY_GUID.
                noItems.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } else {
            // A result that arrives later sets hasLoaded and calls this method again.
            Log.v(TAG, "Aborting setUpView() because the data hasn't finished loading");
        }
    }

    /**
     * Ignored while a threads fetch is still running, so repeated pulls or taps cannot start a
     * second one. `count` is the number of threads to request.
     */
    private void getThreads(int count, boolean modal) {
        if (getActivity() == null) {
            return;
        }
        if (getThreadsTask != null && getThreadsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            return;
        }

        Organization org = getApplicationManager().getSelectedOrg();
        // When modal is true, the task shows the loading dialog before the request starts.
        getThreadsTask = new GetThreadsTask(getActivity(), modal);

        // Args is an inner class of the task, so it is created through the task instance.
        GetThreadsTask.Args getThreadsTaskArgs = getThreadsTask.new Args(org.getTenantCode(), org.getHlClientId(), discussionKey, count);
        // The thread pool lets this fetch run alongside the communities and other tasks instead of
        // queueing behind them on AsyncTask's default serial executor.
        getThreadsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getThreadsTaskArgs);
    }

    /**
     * Starts a modal search for up to count posts within discussionKey, or across all communities
     * when the key is null. It does not check for a running search itself; both callers do that
     * first.
     */
    private void performSearch(String query, int count) {
        Organization org = getApplicationManager().getSelectedOrg();
        searchMessagesTask = new SearchMessagesTask(getActivity(), true);

        SearchMessagesTask.Args searchMessagesArgs = searchMessagesTask.new Args(org.getTenantCode(), org.getHlClientId(), discussionKey, query, count);
        searchMessagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchMessagesArgs);
    }

    private void subscribeToDiscussion() {
        // Blank keys, the literal text "null" and EMPTY_GUID are not sent to the server.
        if (getActivity() == null || TextUtils.isEmpty(discussionKey) || discussionKey.equals("null") || discussionKey.equals(EMPTY_GUID)) {
            return;
        }
        // Only one subscribe request runs at a time.
        if (subscribeTask != null && subscribeTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            return;
        }

        Organization org = getApplicationManager().getSelectedOrg();
        subscribeTask = new SubscribeTask(getActivity());
        SubscribeTask.Args subscribeArgs = subscribeTask.new Args(org.getTenantCode(), org.getHlClientId(), discussionKey);
        subscribeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subscribeArgs);
    }

    /**
     * Fetches the user's communities so that setUpMenu can show or hide the compose button; a call
     * made while one is running is ignored.
     */
    private void getCommunities() {
        if (getActivity() == null) {
            return;
        }
        if (getCommunitiesTask != null && getCommunitiesTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            return;
        }

        Organization org = getApplicationManager().getSelectedOrg();
        getCommunitiesTask = new GetCommunitiesTask(getActivity());
        GetCommunitiesTask.Args getCommunitiesTaskArgs = getCommunitiesTask.new Args(org.getTenantCode(), org.getHlClientId());
        getCommunitiesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getCommunitiesTaskArgs);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.discussions_list, menu);
        getCommunities();

        try {
            searchActionView = menu.findItem(R.id.search);

            // getActionView can return null, so listener setup on the SearchView is skipped in
            // that case.
            searchView = (SearchView) searchActionView.getActionView();
            if(searchView != null) {
                searchView.setQueryHint(getString(R.string.MenuItemSearch));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    public boolean onQueryTextSubmit(String query) {
                        // A submit made while a search is running is ignored, but the keyboard is
                        // still hidden below.
                        if (searchMessagesTask == null || !searchMessagesTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                            if (searchView != null) {
                                searchView.clearFocus();
                            }
                            // A new query always starts from the first page.
                            numMessages = PAGE_SIZE;
                            performSearch(query, numMessages);
                        }

                        // The keyboard service is taken from the application manager, not the
                        // activity.
                        InputMethodManager imm = (InputMethodManager) getApplicationManager().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(listView.getWindowToken(), 0);

                        return true;
                    }

                    // Typing does nothing; only a submitted query searches.
                    public boolean onQueryTextChange(String newText) {
                        return true;
                    }
                });
            }

            searchActionView.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    // Dropping the search results makes setUpView fall back to the stored threads
                    // without a new fetch.
                    apiMessages = null;
                    numMessages = PAGE_SIZE;
                    setUpView();
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "Unable to set up search view: " + e.getMessage());
            // A null message gives a useless log line, so the stack trace is printed as well.
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the compose button when the communities text is longer than two characters and either
     * all communities are listed or the user is a member of this one; any text of two characters
     * or fewer hides it.
     */
    private void setUpMenu(String communities) {
        if (communities.length() > 2 && (discussionKey == null || isCommunityMember)) {
            fabCompose.setVisibility(View.VISIBLE);
        } else {
            fabCompose.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels the thread and search fetches. Clearing the references lets the running checks pass,
     * so the next call can start a fresh task. A cancelled task runs onCancelled rather than
     * onPostExecute, so hasLoaded and the stored responses stay as they were.
     */
    protected void cancelTasks() {
        if (getThreadsTask != null) {
            getThreadsTask.cancel(true);
            getThreadsTask = null;
        }
        if (searchMessagesTask != null) {
            searchMessagesTask.cancel(true);
            searchMessagesTask = null;
        }
    }

    /**
     * Runs the post search, shows the loading dialog when modal, stores the result in apiMessages
     * and redraws.
     */
    private class SearchMessagesTask extends AsyncTask<SearchMessagesTask.Args, Void, NetworkResponse> {

        private Context context;
        private boolean asModal;

        public SearchMessagesTask(Context context, boolean asModal) {
            this.context = context;
            this.asModal = asModal;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() == null) {
                return;
            }
            if (asModal) {
                String loadingText = getString(R.string.DialogMessageLoading);
                LoadingDialog ld = LoadingDialog.newInstance(loadingText);
                // The dialog is tagged so that onPostExecute can find it and remove it.
                ld.show(getActivity().getSupportFragmentManager(), "LoadingDialog");
            }
        }

        @Override
        protected NetworkResponse doInBackground(Args... args) {
            // Only the first Args object is used.
            return NetworkManager.getInstance().searchDiscussionMessages(context, args[0].tenantCode, args[0].clientId, args[0].discussionKey, args[0].searchTerms, args[0].maxToRetrieve);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A search cancelled at pause takes its dialog down; its query stays in the box.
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

            LoadingDialog ld = (LoadingDialog)getActivity().getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            // A dialog no longer attached to an activity is left alone.
            if (ld != null && ld.getActivity() != null) {
                // commitAllowingStateLoss lets the removal go through even after the activity's
                // state has been saved.
                getActivity().getSupportFragmentManager().beginTransaction().remove(ld).commitAllowingStateLoss();
            }
            if (response.success) {
                try {
                    // hasLoaded is set before the redraw so that setUpView does not return early.
                    hasLoaded = true;
                    apiMessages = (ArrayList<DiscussionMessage>) response.data;
                    setUpView();
                } catch (Exception e) {
                    // A wrong data type or a failure while drawing clears the results, so the next
                    // redraw falls back to the thread list.
                    Log.e(TAG, "Response was successful, but caught an exception casting it or preparing the view: " + e.getMessage());
                    apiMessages = null;
                    setUpView();
                }
            } else if (!response.success && response.message != null && response.message.equals(getString(R.string.LoginMessageInvalidCredentials)) && getActivity() != null) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "SearchMessagesTask failed: " + response.message);
                // A failed search returns the screen to the thread list.
                apiMessages = null;
                setUpView();
            }
            // Ends any pull-to-refresh spinner.
            ptrLayout.setRefreshing(false);
        }

        /**
         * Request values captured at the moment the search is started.
         */
        public class Args {
            public String tenantCode;
            public String clientId;
            public String discussionKey;
            public String searchTerms;
            public int maxToRetrieve;

            public Args(String tenantCode, String clientId, String discussionKey, String searchTerms, int maxToRetrieve) {
                this.tenantCode = tenantCode;
                this.clientId = clientId;
                this.discussionKey = discussionKey;
                this.searchTerms = searchTerms;
                this.maxToRetrieve = maxToRetrieve;
            }
        }

    }

    /**
     * Fetches recent threads for discussionKey, or for all communities when it is null, stores
     * them in apiThreads and redraws; a modal fetch shows the loading dialog.
     */
    private class GetThreadsTask extends AsyncTask<GetThreadsTask.Args, Void, NetworkResponse> {

        private Context context;
        private boolean asModal;

        public GetThreadsTask(Context context, boolean asModal) {
            this.context = context;
            this.asModal = asModal;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() == null) {
                return;
            }
            if (asModal) {
                String loadingText = getString(R.string.DialogMessageLoading);
                LoadingDialog ld = LoadingDialog.newInstance(loadingText);
                // Same "LoadingDialog" tag as the other tasks use, so any finished task that
                // removes by tag can take it down.
                ld.show(getFragmentManager(), "LoadingDialog");
            }
        }

        @Override
        protected NetworkResponse doInBackground(Args... args) {
            // The server returns up to maxToRetrieve threads counted from the newest, so each page
            // request replaces the whole list.
            return NetworkManager.getInstance().getRecentThreads(context, args[0].tenantCode, args[0].clientId, args[0].discussionKey, args[0].maxToRetrieve);
        }

        @Override
        protected void onCancelled(NetworkResponse networkResponse) {
            // Only the base handling runs on cancel; no dialog or view is touched here.
            super.onCancelled(networkResponse);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            if (getActivity() == null) {
                return;
            }

            LoadingDialog ld = (LoadingDialog)getFragmentManager().findFragmentByTag("LoadingDialog");
            if (ld != null && ld.getActivity() != null) {
                getFragmentManager().beginTransaction().remove(ld).commitAllowingStateLoss();
            }
            if (response.success) {
                try {
                    // hasLoaded is set first so that setUpView draws the new threads.
                    hasLoaded = true;
                    apiThreads = (ArrayList<DiscussionThread>) response.data;
                    setUpView();
                } catch (Exception e) {
                    Log.e(TAG, "Response was successful, but caught an exception casting it or preparing the view: " + e.getMessage());
                    // A bad payload or drawing error clears the threads, and the redraw then shows
                    // search results if any, otherwise the empty view.
                    apiThreads = null;
                    setUpView();
                }
            } else if (!response.success && response.message != null && response.message.equals(getString(R.string.LoginMessageInvalidCredentials)) && getActivity() != null) {
                    ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "GetRecentThreads failed: " + response.message);
                // A failed fetch drops the old threads as well, so the empty view appears unless
                // search results are held.
                apiThreads = null;
                setUpView();
            }
            // Stops the spinner started by pull-to-refresh.
            ptrLayout.setRefreshing(false);
        }

        /**
         * Request values captured at the moment the fetch is started.
         */
        public class Args {
            public String tenantCode;
            public String clientId;
            public String discussionKey;
            public int maxToRetrieve;

            public Args(String tenantCode, String clientId, String discussionKey, int maxToRetrieve) {
                this.tenantCode = tenantCode;
                this.clientId = clientId;
                this.discussionKey = discussionKey;
                this.maxToRetrieve = maxToRetrieve;
            }
        }

    }

    /**
     * Draws thread rows from the backing list passed in, and filters them by subject against a
     * snapshot of the same rows.
     */
    private class ThreadsAdapter extends ArrayAdapter<DiscussionThread> {

        private static final String TAG = "ThreadsAdapter";
        private Context context;
        private int resource;
        private Organization org;
        public ArrayList<DiscussionThread> filtered;
        public ArrayList<DiscussionThread> items;
        private Filter filter;
        private boolean showDiscussionName;

        public ThreadsAdapter(Context context, int resource, ArrayList<DiscussionThread> items, Organization org, boolean showDiscussionName) {
            super(context, resource, items);
            this.context = context;
            this.resource = resource;
            this.org = org;
            // filtered starts as the backing list itself, while items is a shallow clone. The
            // clone keeps the full set for filtering after publishResults clears the backing list.
            this.filtered = items;
            this.items = (ArrayList<DiscussionThread>) items.clone();
            this.filter = new DiscussionFilter();
            this.showDiscussionName = showDiscussionName;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The item comes from the backing list, which may end with the placeholder.
            DiscussionThread item = getItem(position);

            FrameLayout frameLayout;
            // Rows are FrameLayouts holding the inflated item layout, so a recycled view can be
            // cast back and searched by id.
            if (convertView == null) {
                frameLayout = new FrameLayout(getContext());
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                li.inflate(resource, frameLayout, true);
            } else {
                frameLayout = (FrameLayout) convertView;
            }

            LinearLayout linearLayout = frameLayout.findViewById(R.id.listThreadItemLinearLayout);
            TextView subjectTextView = frameLayout.findViewById(R.id.listThreadItemTitle);
            TextView sectionTextView = frameLayout.findViewById(R.id.listThreadItemCommunityName);
            TextView messageCountTextView = frameLayout.findViewById(R.id.listThreadItemByline);
            TextView timestampTextView = frameLayout.findViewById(R.id.listThreadItemTimestamp);
            TextView posterNameTextView = frameLayout.findViewById(R.id.listThreadItemAuthorName);
            RoundedImageView iconImageView = frameLayout.findViewById(R.id.listThreadItemIcon);
            FrameLayout loadMore = frameLayout.findViewById(R.id.loadMore);
            ProgressBar pb = frameLayout.findViewById(R.id.progress);

            // The placeholder row hides the thread content and shows only the load-more cell.
            if (!item.getThreadKey().equals(LOAD_MORE)) {
                linearLayout.setVisibility(View.VISIBLE);
                loadMore.setVisibility(View.GONE);

                // Populate list items
                subjectTextView.setText(item.getSubject());
                subjectTextView.setTextColor(org.getMainColor());

                if (showDiscussionName) {
                    sectionTextView.setText(item.getCommunityName());
                    sectionTextView.setVisibility(View.VISIBLE);
                } else {
                    sectionTextView.setVisibility(View.GONE);
                }

                // The first message is the opening post. For example, a count of 5 shows "4
                // replies", a count of 2 shows "1 reply", and a count of 1 shows "0 replies".
                Integer messageCount = item.getMessageCount() - 1; // Subtract the first message
                messageCountTextView.setText(messageCount == 1 ? "1 reply" : messageCount.toString() + " replies");

                posterNameTextView.setText(item.getLastPostAuthorName());

                // Load icon image
                String picUrl = item.getLastPostAuthorPictureUrl();
                // The literal text "null" is treated as a missing picture, just like an empty or
                // absent URL.
                if (picUrl != null && picUrl.length() > 0 && !picUrl.equals("null")) {
                    // Company pictures are fitted whole in a square; people's pictures are cropped
                    // into a circle.
                    if (item.getIsAuthorCompany()) {
                        iconImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        iconImageView.setOval(false);
                    } else {
                        iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        iconImageView.setOval(true);
                    }
                    // The placeholder shows while the picture downloads.
                    Picasso.with(getActivity()).load(picUrl).placeholder(R.drawable.nophoto).into(iconImageView);
                } else {
                    iconImageView.setImageResource(R.drawable.nophoto);
                }

                DateTimeUtils utils = DateTimeUtils.getInstance(context);
                String date = "";
                // If the last-post date is missing or cannot be formatted, the date stays empty
                // and the timestamp is cleared, so a recycled row keeps no other thread's date.
                try {
                    date = utils.getTimeDiffString(item.getLastPostDate().getMillis(), false);
                } catch (Exception e) {}
                if (date.length() > 0) {
                    timestampTextView.setText(date);
                } else {
                    timestampTextView.setText("");
                }

                // The click handler reads this tag to open the thread.
                frameLayout.setTag(item.getThreadKey() + "|" + item.getDiscussionKey());
            } else {
                linearLayout.setVisibility(View.GONE);
                loadMore.setVisibility(View.VISIBLE);
                // The spinner reflects whether a thread fetch is running when the row is drawn.
                if (getThreadsTask != null && getThreadsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    pb.setVisibility(View.VISIBLE);
                } else {
                    pb.setVisibility(View.GONE);
                }
                frameLayout.setTag(LOAD_MORE);
            }

            return frameLayout;
        }

        @Override
        public Filter getFilter() {
            // Recreated on demand when the field is null.
            if (this.filter == null) {
                this.filter = new DiscussionFilter();
            }
            return this.filter;
        }

        private class DiscussionFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query is lowercased before the subject comparison.
                charSequence = charSequence.toString().toLowerCase();

                FilterResults results = new FilterResults();

                if (charSequence != null && charSequence.toString().length() > 0) {
                    ArrayList<DiscussionThread> filtered = new ArrayList<DiscussionThread>();
                    ArrayList<DiscussionThread> current = new ArrayList<DiscussionThread>();

                    // The source is copied under a lock, so the scan works on a stable copy.
                    synchronized(this) {
                        current.addAll(items);
                    }

                    int count = current.size();
                    for (int i = 0; i < count; i++) {
                        DiscussionThread item = current.get(i);
                        // The placeholder always survives filtering, so paging stays reachable.
                        if (item.getSubject().contains(charSequence) || item.getThreadKey().equals(LOAD_MORE)) {
                            filtered.add(item);
                        }
                    }

                    results.count = filtered.size();
                    results.values = filtered;
                } else {
                    // An empty query returns the full snapshot.
                    synchronized(this) {
                        results.values = items;
                        results.count = items.size();
                    }
                }
                
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Rewrites the adapter's contents: clear() empties the backing list, and adding
                // each result refills it.
                filtered = (ArrayList<DiscussionThread>) filterResults.values;
                notifyDataSetChanged();

                clear();
                int count = filtered.size();
                for (int i = 0; i < count; i++) {
                    add(filtered.get(i));
                }

                notifyDataSetInvalidated();
            }
            
        }

    }

    /**
     * Draws searched post rows from the backing list passed in, and filters them against a
     * snapshot using each message's text form.
     */
    private class DiscussionsAdapter extends ArrayAdapter<DiscussionMessage> {

        private static final String TAG = "DiscussionsAdapter";

        private Context context;
        private int resource;
        private Organization org;
        private boolean showDiscussionName;
        public ArrayList<DiscussionMessage> filtered;
        public ArrayList<DiscussionMessage> items;
        private Filter filter;

        public DiscussionsAdapter(Context context, int resource, ArrayList<DiscussionMessage> items, Organization org, boolean showDiscussionName) {
            super(context, resource, items);
            this.context = context;
            this.resource = resource;
            this.org = org;
            this.showDiscussionName = showDiscussionName;
            this.filtered = items;
            // As in ThreadsAdapter, the clone keeps the full set for the filter after clear()
            // empties the backing list.
            this.items = (ArrayList<DiscussionMessage>) items.clone();
            this.filter = new DiscussionFilter();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DiscussionMessage item = getItem(position);

            FrameLayout frameLayout;
            if (convertView == null) {
                frameLayout = new FrameLayout(getContext());
                LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                li.inflate(resource, frameLayout, true);
            } else {
                frameLayout = (FrameLayout) convertView;
            }

            LinearLayout linearLayout = frameLayout.findViewById(R.id.listMessageItemLinearLayout);
            TextView subjectTextView = frameLayout.findViewById(R.id.listMessageItemTitle);
            TextView posterNameTextView = frameLayout.findViewById(R.id.listMessageItemByline);
            TextView bodyTextView = frameLayout.findViewById(R.id.listMessageItemBody);
            TextView timestampTextView = frameLayout.findViewById(R.id.listMessageItemTimestamp);
            TextView discussionNameTextView = frameLayout.findViewById(R.id.listMessageItemListName);
            RoundedImageView iconImageView = frameLayout.findViewById(R.id.listMessageItemIcon);
            FrameLayout loadMore = frameLayout.findViewById(R.id.loadMore);
            ProgressBar pb = frameLayout.findViewById(R.id.progress);

            if (!item.getDiscussionPostKey().equals(LOAD_MORE)) {
                linearLayout.setVisibility(View.VISIBLE);
                loadMore.setVisibility(View.GONE);

                // Populate list items
                subjectTextView.setText(item.getSubject());
                subjectTextView.setTextColor(org.getMainColor());
                posterNameTextView.setText(item.getAuthorName());
                // The body preview is HTML, converted for display.
                bodyTextView.setText(Tools.convertHtml(item.getBodyPreview()));

                // The discussion name is shown only when posts from all communities are listed.
                if (showDiscussionName) {
                    discussionNameTextView.setText(item.getDiscussionName());
                    discussionNameTextView.setVisibility(View.VISIBLE);
                } else {
                    discussionNameTextView.setVisibility(View.GONE);
                }

                // Load icon image
                String picUrl = item.getAuthorPictureUrl();
                if (picUrl != null && picUrl.length() > 0 && !picUrl.equals("null")) {
                    if (item.isAuthorCompany()) {
                        iconImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        iconImageView.setOval(false);
                    } else {
                        iconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        iconImageView.setOval(true);
                    }
                    Picasso.with(getActivity()).load(picUrl).placeholder(R.drawable.nophoto).into(iconImageView);
                } else {
                    iconImageView.setImageResource(R.drawable.nophoto);
                }

                DateTimeUtils utils = DateTimeUtils.getInstance(context);
                String date = "";
                try {
                    date = utils.getTimeDiffString(item.getDatePosted().getMillis(), false);
                } catch (Exception e) {}
                if (date.length() > 0) {
                    timestampTextView.setText(date);
                } else {
                    timestampTextView.setText("");
                }

                // Post rows carry the same tag format, but a tap on a post opens the pager and
                // does not use this tag.
                frameLayout.setTag(item.getThreadKey() + "|" + item.getDiscussionKey());
            } else {
                linearLayout.setVisibility(View.GONE);
                loadMore.setVisibility(View.VISIBLE);
                // The spinner reflects whether a search is running when the row is drawn.
                if (searchMessagesTask != null && searchMessagesTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                    pb.setVisibility(View.VISIBLE);
                } else {
                    pb.setVisibility(View.GONE);
                }
                frameLayout.setTag(LOAD_MORE);
            }

            return frameLayout;
        }

        @Override
        public Filter getFilter() {
            if (this.filter == null) {
                this.filter = new DiscussionFilter();
            }
            return this.filter;
        }

        private class DiscussionFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query is lowercased before matching.
                charSequence = charSequence.toString().toLowerCase();

                FilterResults results = new FilterResults();

                if (charSequence != null && charSequence.toString().length() > 0) {
                    ArrayList<DiscussionMessage> filtered = new ArrayList<DiscussionMessage>();
                    ArrayList<DiscussionMessage> current = new ArrayList<DiscussionMessage>();

                    synchronized(this) {
                        current.addAll(items);
                    }

                    int count = current.size();
                    for (int i = 0; i < count; i++) {
                        DiscussionMessage item = current.get(i);
                        // Matches on the message's toString text, and always keeps the
                        // placeholder.
                        if (item.toString().contains(charSequence) || item.getDiscussionPostKey().equals(LOAD_MORE)) {
                            filtered.add(item);
                        }
                    }

                    results.count = filtered.size();
                    results.values = filtered;
                } else {
                    synchronized(this) {
                        results.values = items;
                        results.count = items.size();
                    }
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the adapter's rows in the same way as the thread filter.
                filtered = (ArrayList<DiscussionMessage>) filterResults.values;
                notifyDataSetChanged();

                clear();
                int count = filtered.size();
                for (int i = 0; i < count; i++) {
                    add(filtered.get(i));
                }

                notifyDataSetInvalidated();
            }

        }

    }

    /**
     * Subscribes the user to the current discussion behind a loading dialog, then fetches threads
     * whatever the outcome.
     */
    public class SubscribeTask extends AsyncTask<SubscribeTask.Args, Void, NetworkResponse> {

        private Context context;

        public SubscribeTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() == null) {
                return;
            }
            String loadingText = getString(R.string.DialogMessageLoading);
            LoadingDialog ld = LoadingDialog.newInstance(loadingText);
            // No dialog is removed in this task; the thread fetch started afterwards removes the
            // dialog found under the "LoadingDialog" tag when it finishes.
            ld.show(getActivity().getSupportFragmentManager(), "LoadingDialog");
        }

        @Override
        protected NetworkResponse doInBackground(SubscribeTask.Args... args) {
            return NetworkManager.getInstance().subscribeToDiscussion(context, args[0].tenantCode, args[0].clientId, args[0].discussionKey);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            if (getActivity() == null) {
                return;
            }

            if (response.success) {
                // On success later checks treat the discussion as subscribed; failure leaves
                // isSubbed as it was.
                isSubbed = true;
                Log.d(TAG, "Subscribed to discussion successfully.");
            } else if (!response.success && response.message != null && response.message.equals(getString(R.string.LoginMessageInvalidCredentials))) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "SubscribeTask failed: " + response.message);
            }
            // Runs after success, a login prompt or a failure alike, though not when the activity
            // is gone.
            getThreads(numMessages, false);
        }

        /**
         * Request values captured at the moment the subscribe call is started.
         */
        protected class Args {
            public String tenantCode;
            public String clientId;
            public String discussionKey;

            public Args(String tenantCode, String clientId, String discussionKey) {
                this.tenantCode = tenantCode;
                this.clientId = clientId;
                this.discussionKey = discussionKey;
            }
        }

    }

    /**
     * Fetches the user's communities without a dialog and passes the text result to setUpMenu.
     */
    public class GetCommunitiesTask extends AsyncTask<GetCommunitiesTask.Args, Void, NetworkResponse> {

        private Context context;
        private String communities;

        public GetCommunitiesTask(Context context) {
            this.context = context;
        }

        @Override
        protected NetworkResponse doInBackground(GetCommunitiesTask.Args... args) {
            // Only the tenant code is sent with this request.
            return NetworkManager.getInstance().getMyCommunities(context, args[0].tenantCode);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            if (getActivity() == null) {
                return;
            }

            if (response.success) {
                // The response data is used as text; setUpMenu checks only its length.
                communities = response.data.toString();
                setUpMenu(communities);
            } else if (!response.success && response.message != null && response.message.equals(getString(R.string.LoginMessageInvalidCredentials))) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "GetCommunitiesTask failed: " + response.message);
                // A failed request leaves the compose button as it was and redraws the list.
                setUpView();
            }

            // This task also stops the pull-to-refresh spinner, even if the thread fetch is still
            // running.
            ptrLayout.setRefreshing(false);
        }

        /**
         * Request values captured at the moment the communities fetch is started.
         */
        protected class Args {
            public String tenantCode;
            public String clientId;

            public Args(String tenantCode, String clientId) {
                this.tenantCode = tenantCode;
                this.clientId = clientId;
            }
        }

    }

}
