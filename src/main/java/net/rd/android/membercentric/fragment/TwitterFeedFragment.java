/*
 * Fetches posts on a background AsyncTask and shows them in a swipe-to-refresh list. onCreateView
 * binds the views and calls getTweets, which starts a GetTweetsTask. That task shows a loading
 * dialog only while no fetch has returned yet. Its onPostExecute stores the posts in tweets, sets
 * hasLoaded and calls setUpView, which copies tweets into a TweetsAdapter and switches between the
 * list and the no-items text. onPause cancels the task, and onResume starts another one while no
 * fetch has returned. getTweets starts nothing while the current task is running.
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

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.databinding.TwitterFeedActivityBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.Tweet;
import net.rd.android.membercentric.util.DateTimeUtils;

/**
 * Lists the posts of the Twitter feed at the argument "URL". Links in a post open in the browser;
 * there is no detail screen.
 */
public class TwitterFeedFragment extends BaseFragment {

    private static final String TAG = "TwitterFeedFragment";

    /**
     * Read once from the arguments in onCreate. A null or malformed value does not throw; it turns
     * the fetch into a failed response with an error toast.
     */
    private String feedUrl;
    /**
     * Replaced by each successful fetch and kept across view recreation, so a rebuilt view can
     * show the last posts at once.
     */
    private List<Tweet> tweets = new ArrayList<Tweet>();
    /** False until the first fetch has returned, so "no items" is not shown while loading. */
    private boolean hasLoaded = false;
    private GetTweetsTask getTweetsTask;
    /**
     * onCreateView sets this to null, so setUpView attaches a fresh adapter to each new ListView
     * rather than keeping one tied to an old view.
     */
    private TweetsAdapter adapter;

    private ListView listView;
    private TextView noItems;
    private SwipeRefreshLayout ptrLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            feedUrl = getArguments().getString("URL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();

        // Without an activity, a selected organization or a container, an empty view is returned,
        // and listView stays as it was, so setUpView and onResume skip a view that was never
        // built.
        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }

        TwitterFeedActivityBinding binding = TwitterFeedActivityBinding.inflate(li, container, false);
        listView = binding.twitterFeedListView;
        noItems = binding.twitterFeedNoItems;
        ptrLayout = binding.ptrLayout;
        noItems.setText(R.string.TwitterFeedNoItems);
        adapter = null;

        ptrLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTweets(false);
            }
        });
        ptrLayout.setColorSchemeColors(org.getMainColor());

        // When the view is rebuilt after an earlier fetch, the kept posts show at once and the
        // fetch below runs without a dialog; before any fetch has returned, the fetch is modal.
        if (hasLoaded) {
            setUpView();
        }
        getTweets(!hasLoaded);

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A first load cancelled at pause starts again; its dialog, still up, goes when it ends.
        if (listView != null && !hasLoaded) {
            getTweets(false);
        }
    }

    @Override
    public void onPause() {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so a paused fragment
        // does not redraw its list or stop the spinner from that task.
        cancelTasks();
        super.onPause();
    }

    @Override
    public void setUpView() {
        if (getActivity() == null || listView == null) {
            return;
        }
        if (adapter == null) {
            // The adapter gets a copy, so its clear and addAll below never change tweets itself.
            adapter = new TweetsAdapter(getActivity(), new ArrayList<Tweet>(tweets));
            listView.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(tweets);
        }
        listView.setVisibility(tweets.isEmpty() ? View.GONE : View.VISIBLE);
        // Example: a first fetch that fails leaves tweets empty with hasLoaded true, so the list
        // is hidden and the no-items text shows.
        noItems.setVisibility(tweets.isEmpty() && hasLoaded ? View.VISIBLE : View.GONE);
    }

    private void getTweets(boolean modal) {
        if (getActivity() == null) {
            return;
        }
        // A swipe or resume that comes while a fetch is running is dropped, not queued.
        if (getTweetsTask != null && getTweetsTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            return;
        }
        getTweetsTask = new GetTweetsTask(getActivity(), modal, feedUrl);
        // The thread pool executor keeps this fetch from waiting behind other AsyncTasks on the
        // default serial executor.
        getTweetsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void cancelTasks() {
        if (getTweetsTask != null) {
            getTweetsTask.cancel(true);
            getTweetsTask = null;
        }
    }

    /**
     * Downloads the feed and redraws the list.
     */
    private class GetTweetsTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context context;
        private boolean asModal;
        private String feedUrl;

        public GetTweetsTask(Context context, boolean asModal, String feedUrl) {
            this.context = context;
            this.asModal = asModal;
            this.feedUrl = feedUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null && asModal) {
                LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
            }
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            try {
                // Any exception here, including the one new URL throws for a null or malformed
                // feedUrl, becomes a failed response with the generic unable-to-load message.
                return NetworkManager.getInstance().getTweets(context, new URL(feedUrl));
            } catch (Exception e) {
                Log.e(TAG, "Bad feed URL: " + feedUrl);
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            // The fragment may have been detached while the request ran; in that case nothing is
            // touched.
            if (getActivity() == null) {
                return;
            }

            ((BaseActivity) getActivity()).dismissLoadingDialog();

            // Set even on failure, so the no-items text can appear and onResume stops starting new
            // fetches.
            hasLoaded = true;
            if (response.success) {
                // On success the response data is cast to the list of posts; on failure tweets
                // keeps the posts it had before.
                tweets = (ArrayList<Tweet>) response.data;
            } else {
                Log.e(TAG, "GetTweetsTask failed: " + response.message);
                Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
            }
            setUpView();
            // Stops the swipe spinner whichever way the fetch ended.
            ptrLayout.setRefreshing(false);
        }
    }

    /**
     * No row layout exists for posts, so the platform's two-line item shows the text (with links)
     * and the time.
     */
    private class TweetsAdapter extends ArrayAdapter<Tweet> {

        public TweetsAdapter(Context context, List<Tweet> items) {
            super(context, android.R.layout.simple_list_item_2, android.R.id.text1, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row the ListView offers for reuse is filled again. Both text ids belong to the
            // platform's two-line item layout.
            View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            Tweet item = getItem(position);
            TextView message = row.findViewById(android.R.id.text1);
            TextView date = row.findViewById(android.R.id.text2);

            // The mask is set before setText because a TextView applies its auto-link mask when
            // text is set.
            message.setAutoLinkMask(getApplicationManager().getAutoLinkMask());
            message.setText(item.getMessage());
            // A post without a time gets an empty second line, so a reused row never keeps the
            // time of an earlier post.
            date.setText(item.getPostedAt() != null ? DateTimeUtils.getInstance(getContext()).getTimeDiffString(item.getPostedAt().getMillis(), false) : "");

            return row;
        }
    }

}
