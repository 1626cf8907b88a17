/*
 * Lists blog entries fetched from the server, either for the grouping picked with the radio
 * buttons or, given a community key argument, for that community. getEntries starts a
 * GetEntriesTask after cancelling any previous one, and the task stores its result in apiEntries.
 * setUpView then filters apiEntries into listContent, which backs the adapter, optionally keeping
 * only the member's own entries and appending a load-more marker row. Tapping the marker raises
 * the requested count and reloads the whole list. Tapping an entry hands the shown entries to the
 * application manager and opens the detail pager at that index.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.activity.BlogEntryComposeActivity;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.databinding.BlogListActivityBinding;
import net.rd.android.membercentric.databinding.BlogsListItemBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.BlogEntry;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.DateTimeUtils;
import net.rd.android.membercentric.util.Tools;

/**
 * Blog entries: recent, popular or top rated, from everyone or only the member's own. With the
 * argument "CommunityKey" it lists that community's latest entries instead of a grouping.
 */
public class BlogsFragment extends BaseFragment {

    private static final String TAG = "BlogsFragment";
    /**
     * The blog key of a synthetic entry used as the load-more row; both the adapter and openRow
     * recognise that row only by this key.
     */
    private static final String LOAD_MORE = "_LOADMORE";
    /**
     * numEntries grows by this on each load-more (30, 60, 90…), and every request asks for the
     * full count from the start, not just the next page.
     */
    private static final int PAGE_SIZE = 30;

    private BlogListActivityBinding binding;
    /**
     * The last successful server result, unfiltered. A failed load leaves it unchanged, so the
     * previous entries stay on screen.
     */
    private List<BlogEntry> apiEntries;
    /** The rows shown: the entries, then the load-more marker when a full page came back. */
    private final List<BlogEntry> listContent = new ArrayList<BlogEntry>();
    private BlogsAdapter adapter;
    private GetEntriesTask getEntriesTask;
    private String communityKey;
    private String groupingType = Constants.BLOG_ENTRIES_RECENT;
    private boolean mineOnly = false;
    /**
     * Set when the first task finishes, whether it succeeds or fails. Until then setUpView does
     * nothing, and onResume uses it to retry a first load that was cancelled.
     */
    private boolean hasLoaded = false;
    /**
     * The count requested from the server, also used as the threshold for showing the load-more
     * row.
     */
    private int numEntries = PAGE_SIZE;

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A null community key means grouping mode; a non-null one makes every request ask for
            // that community's entries.
            communityKey = getArguments().getString("CommunityKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();
        if (getActivity() == null || org == null || container == null) {
            // Returns a blank placeholder; binding stays null, so setUpView and onResume's retry
            // do nothing.
            return new View(getActivity());
        }

        binding = BlogListActivityBinding.inflate(inflater, container, false);
        binding.ptrLayout.setColorSchemeColors(org.getMainColor());
        // Pull-to-refresh reloads without the modal dialog and keeps numEntries, so the same
        // number of entries is asked for again.
        binding.ptrLayout.setOnRefreshListener(() -> getEntries(false));
        binding.noItems.setText(R.string.BlogsNoItems);
        binding.fabCompose.setIcon(android.R.drawable.ic_menu_edit);
        binding.fabCompose.setColorNormal(org.getHighlightColor());
        binding.fabCompose.setColorPressed(Tools.getDarkenedColor(org.getHighlightColor()));
        // The compose screen gets the community key, or null outside community mode.
        binding.fabCompose.setOnClickListener(v -> startActivity(new Intent(getActivity(), BlogEntryComposeActivity.class).putExtra(Constants.INTENT_EXTRA_COMMUNITY_KEY, communityKey)));

        // The defaults are checked before the listeners are attached, so they start no load of
        // their own; the single first load is the one at the end of this method.
        binding.recent.setChecked(true);
        binding.all.setChecked(true);
        if (communityKey != null) {
            // Hiding the grouping choices only affects the view; in community mode doInBackground
            // ignores the grouping anyway.
            binding.listTypeGroup.setVisibility(View.GONE);
        }
        binding.listTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.popular) {
                groupingType = Constants.BLOG_ENTRIES_POPULAR;
            } else if (checkedId == R.id.topRated) {
                groupingType = Constants.BLOG_ENTRIES_TOPRATED;
            } else {
                groupingType = Constants.BLOG_ENTRIES_RECENT;
            }
            // A new grouping starts over at one page and shows the modal loading dialog.
            numEntries = PAGE_SIZE;
            getEntries(true);
        });
        binding.allOrMineGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // The all/mine switch makes no request and only re-filters the entries already loaded.
            mineOnly = checkedId == R.id.mine;
            setUpView();
        });

        adapter = new BlogsAdapter(getActivity(), org);
        binding.listView.setAdapter(adapter);
        binding.listView.setOnItemClickListener((parent, view, position, id) -> openRow(position, view));

        getEntries(true);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // set when an entry was written, published or deleted
        if (getApplicationManager().isRefreshBlogList()) {
            // The flag is cleared after the reload starts, so each flag triggers a single reload.
            getEntries(false);
            getApplicationManager().setRefreshBlogList(false);
        } else if (binding != null && !hasLoaded && getEntriesTask == null) {
            // the first load was cancelled at pause (onCancelled took its dialog down)
            getEntries(false);
        }
    }

    @Override
    public void onPause() {
        // cancelTasks also nulls the task, which onResume relies on to tell that no load is in
        // progress.
        cancelTasks();
        super.onPause();
    }

    //endregion

    //region View

    @Override
    public void setUpView() {
        if (getActivity() == null || binding == null || !hasLoaded) {
            return;
        }
        listContent.clear();
        // In "mine" mode, entries with no author key are left out, and the comparison with the
        // member's key ignores case.
        String self = mineOnly ? PreferencesManager.getSelfContactKey(getActivity(), getApplicationManager().getSelectedOrg().getTenantCode()) : null;
        if (apiEntries != null) {
            for (BlogEntry entry : apiEntries) {
                if (!mineOnly || (entry.getAuthorContactKey() != null && entry.getAuthorContactKey().equalsIgnoreCase(self))) {
                    listContent.add(entry);
                }
            }
        }
        // The empty text is decided before the marker is added, so a filtered-empty list can still
        // show the load-more row under it.
        binding.noItems.setVisibility(listContent.isEmpty() ? View.VISIBLE : View.GONE);
        // a full page means the server may have more
        if (apiEntries != null && apiEntries.size() >= numEntries) {
            BlogEntry loadMore = new BlogEntry();
            loadMore.setBlogKey(LOAD_MORE);
            listContent.add(loadMore);
        }
        adapter.notifyDataSetChanged();
    }

    private void openRow(int position, View view) {
        if (position < 0 || position >= listContent.size()) {
            return;
        }
        if (LOAD_MORE.equals(listContent.get(position).getBlogKey())) {
            // A tap on the marker while a load is running is ignored, so the count is not raised
            // twice.
            if (getEntriesTask == null || getEntriesTask.getStatus() != AsyncTask.Status.RUNNING) {
                // Shows the spinner on the tapped row at once; getView keeps it visible while the
                // task is running.
                view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                numEntries += PAGE_SIZE;
                getEntries(false);
            }
            return;
        }
        // the pager reads the entries from the manager; the marker is always last
        ArrayList<BlogEntry> entries = new ArrayList<BlogEntry>(listContent);
        if (LOAD_MORE.equals(entries.get(entries.size() - 1).getBlogKey())) {
            entries.remove(entries.size() - 1);
        }
        getApplicationManager().setBlogEntries(entries);
        Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
        intent.putExtra("Fragment", Constants.FRAGMENT_BLOG_ENTRY_DETAIL_PAGER);
        intent.putExtra("idx", position);
        startActivity(intent);
    }

    private class BlogsAdapter extends ArrayAdapter<BlogEntry> {
        private final Organization org;

        BlogsAdapter(Context context, Organization org) {
            super(context, 0, listContent);
            this.org = org;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BlogsListItemBinding row = convertView == null ? BlogsListItemBinding.inflate(getLayoutInflater(), parent, false) : BlogsListItemBinding.bind(convertView);
            BlogEntry entry = getItem(position);
            boolean isLoadMore = LOAD_MORE.equals(entry.getBlogKey());

            row.content.setVisibility(isLoadMore ? View.GONE : View.VISIBLE);
            row.loadMore.setVisibility(isLoadMore ? View.VISIBLE : View.GONE);
            row.progress.setVisibility(isLoadMore && getEntriesTask != null && getEntriesTask.getStatus() == AsyncTask.Status.RUNNING ? View.VISIBLE : View.GONE);
            // A null published flag counts as published; only an explicit false shows the label.
            row.unpublished.setVisibility(!isLoadMore && Boolean.FALSE.equals(entry.isPublished()) ? View.VISIBLE : View.GONE);
            if (isLoadMore) {
                return row.getRoot();
            }

            row.title.setText(entry.getBlogTitle());
            row.title.setTextColor(org.getMainColor());
            // Example: author "A" in community "C" gives "A · C"; without a community only the
            // author is shown.
            row.byline.setText(TextUtils.isEmpty(entry.getCommunityName()) ? entry.getAuthorDisplayName() : entry.getAuthorDisplayName() + " · " + entry.getCommunityName());
            row.body.setText(TextUtils.isEmpty(entry.getBlogText()) ? "" : Tools.convertHtml(entry.getBlogText()));
            row.timestamp.setText(entry.getCreatedOn() == null ? "" : DateTimeUtils.getInstance(getContext()).getTimeDiffString(entry.getCreatedOn().getMillis(), false));

            String picUrl = entry.getAuthorPictureUrl();
            // The literal string "null" is treated the same as a missing URL and gives the
            // placeholder picture.
            if (picUrl != null && picUrl.length() > 0 && !picUrl.equals("null")) {
                // Company pictures are fitted whole into a square view, and people's pictures are
                // cropped to an oval.
                boolean isCompany = Boolean.TRUE.equals(entry.isAuthorCompany());
                row.icon.setScaleType(isCompany ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
                row.icon.setOval(!isCompany);
                Picasso.with(getContext()).load(picUrl).placeholder(R.drawable.nophoto).into(row.icon);
            } else {
                row.icon.setImageResource(R.drawable.nophoto);
            }
            return row.getRoot();
        }
    }

    //endregion

    //region Tasks

    /**
     * Loads the current grouping (or the community's entries); a new request replaces a running one.
     */
    private void getEntries(boolean asModal) {
        if (getActivity() == null) {
            return;
        }
        if (getEntriesTask != null) {
            // The replaced task's onCancelled takes down the loading dialog and the refresh
            // spinner. Its field is overwritten on the next line.
            getEntriesTask.cancel(true);
        }
        Organization org = getApplicationManager().getSelectedOrg();
        // The grouping and count are captured now, so later changes affect only the next request.
        getEntriesTask = new GetEntriesTask(getActivity(), org.getTenantCode(), org.getHlClientId(), groupingType, numEntries, asModal);
        getEntriesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void cancelTasks() {
        if (getEntriesTask != null) {
            getEntriesTask.cancel(true);
            getEntriesTask = null;
        }
    }

    private void dismissLoading() {
        if (getActivity() == null) {
            return;
        }
        LoadingDialog loading = (LoadingDialog) getActivity().getSupportFragmentManager().findFragmentByTag("LoadingDialog");
        if (loading != null && loading.getActivity() != null) {
            // commitAllowingStateLoss lets the dialog be removed even after the activity has saved
            // its state.
            getActivity().getSupportFragmentManager().beginTransaction().remove(loading).commitAllowingStateLoss();
        }
        binding.ptrLayout.setRefreshing(false);
    }

    private class GetEntriesTask extends AsyncTask<Void, Void, NetworkResponse> {
        private final Context context;
        private final String tenantCode;
        private final String clientId;
        private final String grouping;
        private final int count;
        private final boolean asModal;

        GetEntriesTask(Context context, String tenantCode, String clientId, String grouping, int count, boolean asModal) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
            this.grouping = grouping;
            this.count = count;
            this.asModal = asModal;
        }

        @Override
        protected void onPreExecute() {
            if (asModal && getActivity() != null) {
                // Uses the same tag that dismissLoading looks up.
                LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
            }
        }

        @Override
        protected NetworkResponse doInBackground(Void... voids) {
            // In community mode the grouping is ignored and only the count applies.
            if (communityKey != null) {
                return NetworkManager.getInstance().getBlogEntriesForCommunity(context, tenantCode, clientId, communityKey, count);
            }
            return NetworkManager.getInstance().getBlogEntries(context, tenantCode, clientId, grouping, count);
        }

        @Override
        protected void onCancelled() {
            dismissLoading();
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            if (getActivity() == null) {
                return;
            }
            dismissLoading();
            // Set on failure too, so the list and its empty text still appear and onResume stops
            // retrying the first load.
            hasLoaded = true;
            if (response.success) {
                apiEntries = (List<BlogEntry>) response.data;
            } else if (response.message != null && (response.message.equals(getString(R.string.LoginMessageInvalidCredentials))
                    || response.message.equals(getString(R.string.ErrorSessionExpired)))) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "GetEntriesTask failed: " + response.message);
                Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
            }
            // Runs on every outcome, so after a failure the previous entries are shown again.
            setUpView();
        }
    }

    //endregion
}
