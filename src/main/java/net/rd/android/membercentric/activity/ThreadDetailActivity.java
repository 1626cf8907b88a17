/*
 * Shows the posts of one thread. GetPostsTask loads them, and each successful load clears and
 * refills the posts list, which the adapter wraps directly; setUpView then notifies the adapter
 * and toggles the empty view. Loads start from onResume, either on first showing or when the app
 * manager's refresh flag is set, and from pull-to-refresh. Only one load runs at a time, and
 * cancelTasks stops it. Each row can expand in place to show the full post body, and tapping a row
 * opens the post pager.
 */
package net.rd.android.membercentric.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.databinding.ThreadActivityBinding;
import net.rd.android.membercentric.databinding.ThreadListItemBinding;
import net.rd.android.membercentric.fragment.DiscussionMessagesPagerFragment;
import net.rd.android.membercentric.model.DiscussionMessage;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.DateTimeUtils;

/**
 * The posts of one discussion thread, oldest first. Extras: "ThreadKey" and "DiscussionKey" (may be
 * empty or "null"). Tapping a post opens the post pager at it.
 */
public class ThreadDetailActivity extends BaseActivity {

    private static final String TAG = "ThreadDetailActivity";

    private ThreadActivityBinding binding;
    private String threadKey;
    private String discussionKey;
    /**
     * This is the adapter's backing list, so it is changed in place and never reassigned, and the
     * adapter sees each change after notifyDataSetChanged.
     */
    private final ArrayList<DiscussionMessage> posts = new ArrayList<>();
    private PostsAdapter adapter;
    private GetPostsTask getPostsTask;
    /** Set once a load has finished; until then onResume (re)starts it, e.g. after a cancel in onPause. */
    private boolean hasLoaded = false;

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ThreadActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // the layout has no toolbar of its own, so the shared one goes on top
        Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.toolbar, binding.threadViewLinearLayout, false);
        // Index 0 puts the toolbar above the thread list.
        binding.threadViewLinearLayout.addView(toolbar, 0);
        setSupportActionBar(toolbar);

        // Missing extras leave these null, and they are passed on unchanged.
        threadKey = getIntent().getStringExtra("ThreadKey");
        discussionKey = getIntent().getStringExtra("DiscussionKey");

        Organization org = getAppMgr().getSelectedOrg();
        // Without a selected org, neither the adapter nor the refresh listener is set up.
        if (org == null) return;
        setUpActionBar(getSupportActionBar(), getString(R.string.DiscussionsActivityLabel), org.getMainColor());

        binding.threadListNoItems.setText(R.string.ThreadNoPosts);
        binding.ptrLayout.setColorSchemeColors(org.getMainColor());
        binding.ptrLayout.setOnRefreshListener(() -> getPosts());

        adapter = new PostsAdapter(this, posts, org);
        binding.threadListView.setAdapter(adapter);
        // Opens the post pager at the tapped post.
        binding.threadListView.setOnItemClickListener((parent, view, position, id) -> openPost(position));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a reply posted from here asks for the thread to be reloaded
        if (getAppMgr().isRefreshThreadList() || !hasLoaded) {
            // The flag is cleared before loading, so each time it is set causes one reload. The
            // spinner is shown by hand because this task has no loading dialog.
            getAppMgr().setRefreshThreadList(false);
            binding.ptrLayout.setRefreshing(true);
            getPosts();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void cancelTasks() {
        if (getPostsTask != null) {
            // A cancelled task skips onPostExecute, so hasLoaded keeps its value and the spinner
            // has to be stopped here.
            getPostsTask.cancel(true);
            getPostsTask = null;
        }
        binding.ptrLayout.setRefreshing(false);
    }

    //endregion

    //region Actions

    private void getPosts() {
        Organization org = getAppMgr().getSelectedOrg();
        // A refresh during a running load does nothing new; that load's onPostExecute stops the
        // spinner.
        if (org == null || (getPostsTask != null && getPostsTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            return;
        }
        getPostsTask = new GetPostsTask(this);
        // The order of these arguments must match args[0] to args[2] in doInBackground.
        getPostsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, org.getTenantCode(), org.getHlClientId(), threadKey);
    }

    /**
     * Opens the post pager at the given post; the thread's posts are cached under its discussion
     * key, and its first post's author may mark the best answer.
     */
    private void openPost(int position) {
        // An empty key or the literal text "null" falls back to the tapped post's own discussion
        // key. Position comes from a shown row, so posts is not empty.
        String key = TextUtils.isEmpty(discussionKey) || discussionKey.equals("null") ? posts.get(position).getDiscussionKey() : discussionKey;
        DiscussionMessagesPagerFragment.show(this, key, posts, position, posts.get(0).getAuthorContactKey());
    }

    private void setUpView() {
        // Needed because posts is changed directly rather than through the adapter.
        adapter.notifyDataSetChanged();
        binding.threadListNoItems.setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
        binding.threadListView.setVisibility(posts.isEmpty() ? View.GONE : View.VISIBLE);
        if (!posts.isEmpty() && getSupportActionBar() != null) {
            // The subtitle comes from the first post and is left as it was when the list is empty.
            getSupportActionBar().setSubtitle(posts.get(0).getDiscussionName());
        }
    }

    //endregion

    //region Tasks

    /**
     * Loads the thread's posts; args are tenant code, client id and thread key.
     */
    private class GetPostsTask extends AsyncTask<String, Void, NetworkResponse> {

        private final Context context;

        GetPostsTask(Context context) {
            this.context = context;
        }

        @Override
        protected NetworkResponse doInBackground(String... args) {
            return NetworkManager.getInstance().getPostsForThread(context, args[0], args[1], args[2]);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            // The spinner stops before the finishing check, and a finishing activity skips all
            // other updates.
            binding.ptrLayout.setRefreshing(false);
            if (isFinishing()) {
                return;
            }
            // Set on any outcome, so onResume does not retry a failed load, but pull-to-refresh
            // still can.
            hasLoaded = true;
            if (response.success) {
                posts.clear();
                // On success the data is taken to be a list of DiscussionMessage.
                posts.addAll((List<DiscussionMessage>) response.data);
                setUpView();
            } else if (response.message != null && response.message.equals(getString(R.string.LoginMessageInvalidCredentials))) {
                // Only the invalid-credentials message leads to the login prompt, and the posts
                // and view stay as they were.
                promptForLogin(ThreadDetailActivity.this);
            } else {
                Log.e(TAG, "GetPostsTask failed: " + response.message);
                Toast.makeText(context, response.message, Toast.LENGTH_LONG).show();
                // On failure the previous posts are kept and the view is redrawn.
                setUpView();
            }
        }
    }

    //endregion

    //region Adapter

    /**
     * One row per post: author, date, subject, the preview text with "show more" for the full body,
     * and the best answer mark.
     */
    private class PostsAdapter extends ArrayAdapter<DiscussionMessage> {

        /**
         * Gives the color of each row's subject.
         */
        private final Organization org;
        /** Keys of the posts whose full body is shown. */
        private final HashSet<String> expanded = new HashSet<>();

        PostsAdapter(Context context, List<DiscussionMessage> items, Organization org) {
            super(context, 0, items);
            this.org = org;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ThreadListItemBinding row;
            if (convertView == null) {
                row = ThreadListItemBinding.inflate(LayoutInflater.from(getContext()), parent, false);
                // The binding is stored in the tag, so a recycled view reuses it directly.
                row.getRoot().setTag(row);
                row.threadListItemReply.setVisibility(View.GONE);
                // a focusable button would take the row's clicks away from the list
                row.showMoreButton.setFocusable(false);
                // the preview is already cut to length; the full body must not be cut by lines
                row.originalMessagePreview.setMaxLines(Integer.MAX_VALUE);
            } else {
                row = (ThreadListItemBinding) convertView.getTag();
            }
            final DiscussionMessage item = getItem(position);

            row.originalMessageSubject.setText(item.getSubject());
            row.originalMessageSubject.setTextColor(org.getMainColor());
            row.originalMessageAuthorName.setText(item.getAuthorName());
            String date = "";
            try {
                date = DateTimeUtils.getInstance(getContext()).getTimeDiffString(item.getDatePosted().getMillis(), false);
            } catch (Exception e) {}
            row.originalMessageTimestamp.setText(date);

            String picUrl = item.getAuthorPictureUrl();
            // Null, empty and the literal text "null" all count as having no picture.
            if (picUrl != null && picUrl.length() > 0 && !picUrl.equals("null")) {
                row.originalMessageAuthorPhoto.setScaleType(item.isAuthorCompany() ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
                row.originalMessageAuthorPhoto.setOval(!item.isAuthorCompany());
                Picasso.with(getContext()).load(picUrl).placeholder(R.drawable.nophoto).into(row.originalMessageAuthorPhoto);
            } else {
                row.originalMessageAuthorPhoto.setImageResource(R.drawable.nophoto);
            }

            row.iconBestAnswer.setVisibility(item.isAnswer() ? View.VISIBLE : View.GONE);

            final String fullText = item.getBodyWithoutMarkup() != null ? item.getBodyWithoutMarkup().trim() : "";
            // A post counts as long when its trimmed body differs from the preview. For example, a
            // body "Hi all" with the preview "Hi all" is not long, so no show-more button appears.
            final boolean isLong = !fullText.equals(item.getBodyPreview());
            boolean isExpanded = expanded.contains(item.getDiscussionPostKey());
            row.originalMessagePreview.setText(isLong && !isExpanded ? item.getBodyPreview() : fullText);
            row.showMoreButton.setVisibility(isLong && !isExpanded ? View.VISIBLE : View.GONE);
            // The listener is set on every bind, so a recycled row acts for its current post.
            // Nothing ever removes a key from the set.
            row.showMoreButton.setOnClickListener(v -> {
                expanded.add(item.getDiscussionPostKey());
                notifyDataSetChanged();
            });
            return row.getRoot();
        }
    }

    //endregion
}
