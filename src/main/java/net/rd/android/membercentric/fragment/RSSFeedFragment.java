/*
 * Fetches the feed at feedUrl in a GetRSSTask, stores the articles in the application manager's
 * RSS cache, and has setUpView redraw the list from that cache. A tap opens RSSPagerFragment at
 * the tapped position, which lines up because the list shows the cache in the same order. The load
 * with an empty cache is modal; refreshes, reloads over cached articles and restarts after pause
 * run quietly. Only one task runs at a time, and pause cancels it.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pkmmte.pkrss.Article;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.databinding.RssFeedActivityBinding;
import net.rd.android.membercentric.databinding.RssFeedListItemBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.DateTimeUtils;
import net.rd.android.membercentric.util.Tools;

/**
 * Lists the articles of the RSS feed at the argument "URL". The articles are kept in AppMgr's RSS
 * cache, which is emptied when the fragment is created because it may hold another feed.
 */
public class RSSFeedFragment extends BaseFragment {

    private static final String TAG = "RSSFeedFragment";

    /**
     * Null when the fragment has no arguments.
     */
    private String feedUrl;
    /** False until the first fetch has returned, so "no items" is not shown while loading. */
    private boolean hasLoaded = false;
    /**
     * The fetch in flight, or null after cancelTasks.
     */
    private GetRSSTask getRSSTask;
    private RSSAdapter adapter;

    /**
     * Views are kept in fields because the binding is local to onCreateView; a null listView means
     * only the placeholder view exists.
     */
    private ListView listView;
    private TextView noItems;
    private SwipeRefreshLayout ptrLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            feedUrl = getArguments().getString("URL");
        }
        // The cache is cleared in onCreate rather than onCreateView, so a view rebuilt for the
        // same fragment still finds its articles.
        getApplicationManager().destroyRSSItems();
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();

        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }

        RssFeedActivityBinding binding = RssFeedActivityBinding.inflate(li, container, false);
        listView = binding.rssFeedListView;
        // The position is also the article's index in the cache that the pager reads.
        listView.setOnItemClickListener((parent, view, position, id) -> RSSPagerFragment.show(getActivity(), position));
        noItems = binding.rssFeedNoItems;
        ptrLayout = binding.ptrLayout;
        noItems.setText(R.string.RSSFeedNoItems);
        // A new ListView has no adapter, so this forces setUpView to create one and attach it.
        adapter = null;

        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Quiet reload, because the pull spinner already shows progress.
                getRSS(false);
            }
        });
        ptrLayout.setColorSchemeColors(org.getMainColor());

        // Coming back to this screen shows this feed's cached articles and refreshes them quietly.
        if (!getApplicationManager().getRSSItems().isEmpty()) {
            // Cached articles are drawn at once, before the quiet reload finishes.
            setUpView();
            getRSS(false);
        } else {
            // An empty cache means nothing to show yet, so this first load uses the loading
            // dialog.
            getRSS(true);
        }

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load cancelled at pause before any had ended starts again; a dialog it left up goes
        // when this one ends.
        if (listView != null && !hasLoaded) {
            getRSS(false);
        }
    }

    @Override
    public void onPause() {
        // A cancelled task never reaches onPostExecute, so the paused view is not touched.
        cancelTasks();
        super.onPause();
    }

    @Override
    public void setUpView() {
        if (getActivity() == null || listView == null) {
            return;
        }
        List<Article> items = getApplicationManager().getRSSItems();
        if (adapter == null) {
            // The adapter gets a copy, because the later clear() would otherwise empty the cache
            // list itself before addAll read it.
            adapter = new RSSAdapter(getActivity(), new ArrayList<Article>(items));
            listView.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(items);
        }
        listView.setVisibility(items.isEmpty() ? View.GONE : View.VISIBLE);
        // The empty text waits for hasLoaded, so a first load in progress shows a blank list
        // rather than "no items".
        noItems.setVisibility(items.isEmpty() && hasLoaded ? View.VISIBLE : View.GONE);
    }

    private void getRSS(boolean modal) {
        if (getActivity() == null) {
            return;
        }
        // A refresh or resume while a fetch is running is dropped rather than queued.
        if (getRSSTask != null && getRSSTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            return;
        }
        getRSSTask = new GetRSSTask(getActivity(), modal, feedUrl);
        getRSSTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void cancelTasks() {
        if (getRSSTask != null) {
            // Set to null so the next call starts a new task.
            getRSSTask.cancel(true);
            getRSSTask = null;
        }
    }

    /**
     * Downloads the feed into AppMgr's RSS cache and redraws the list.
     */
    private class GetRSSTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context context;
        private boolean asModal;
        private String feedUrl;

        public GetRSSTask(Context context, boolean asModal, String feedUrl) {
            this.context = context;
            this.asModal = asModal;
            this.feedUrl = feedUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only a modal load shows the dialog; onPostExecute takes it down.
            if (getActivity() != null && asModal) {
                LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
            }
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            return NetworkManager.getInstance().getRSS(context, feedUrl);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            // A task that ends after the fragment has detached does nothing.
            if (getActivity() == null) {
                return;
            }

            ((BaseActivity) getActivity()).dismissLoadingDialog();

            // Set even on failure, so the empty text can show after a failed first load.
            hasLoaded = true;
            if (response.success) {
                // The cache is replaced only on success; a failure keeps the articles already
                // shown.
                getApplicationManager().setRSSItems((ArrayList<Article>) response.data);
            } else {
                Log.e(TAG, "GetRSSTask failed: " + response.message);
                Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
            }
            setUpView();
            // Stops the pull spinner whichever path started the load.
            ptrLayout.setRefreshing(false);
        }
    }

    private class RSSAdapter extends ArrayAdapter<Article> {

        public RSSAdapter(Context context, List<Article> items) {
            super(context, R.layout.rss_feed_list_item, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RssFeedListItemBinding row = convertView == null
                    ? RssFeedListItemBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                    : RssFeedListItemBinding.bind(convertView);
            Article item = getItem(position);

            row.rssTitle.setText(Tools.convertHtml(item.getTitle()));
            // Assumes an organization is still selected whenever rows are drawn.
            row.rssTitle.setTextColor(getApplicationManager().getSelectedOrg().getMainColor());
            // A date of 0 means the feed gave none.
            row.rssDate.setText(item.getDate() > 0 ? DateTimeUtils.getInstance(getContext()).getTimeDiffString(item.getDate(), false) : "");
            // The list shows the short description; the detail page prefers the full content.
            row.rssBody.setText(Tools.convertHtml(item.getDescription()));

            return row.getRoot();
        }
    }

}
