/*
 * Shows one blog entry as a page of BlogEntriesPagerFragment. The entry is looked up by its "idx"
 * argument through getBlogEntry each time it is needed, so the view, the menu and the tasks all
 * read whatever entry sits at that index then. The page shows the author, date, body and
 * recommendation count, plus buttons that open the entry's comments and related links in a
 * FragmentHostActivity. onResume redraws the page and sets the action bar title and subtitle. The
 * options menu offers recommending to every member and editing, publishing and deleting to the
 * author; RecommendTask and EntryTask do the network work and then update the cached entry or the
 * parent pager.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.activity.BlogEntryComposeActivity;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.databinding.BlogEntryDetailActivityBinding;
import net.rd.android.membercentric.model.BlogEntry;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;

import org.joda.time.DateTimeZone;

/**
 * One page of the blog entry pager: the entry at "idx" of AppMgr.getBlogEntries() with its author,
 * date, body, recommendations and the numbers of comments and related links.
 */
public class BlogEntryDetailFragment extends BaseFragment {

    private static final String TAG = "BlogEntryDetailFragment";
    /**
     * Item ids used both when the items are added and when onOptionsItemSelected tells them apart.
     */
    private static final int MENU_RECOMMEND = 1;
    private static final int MENU_EDIT = 2;
    private static final int MENU_PUBLISH = 3;
    private static final int MENU_DELETE = 4;

    private BlogEntryDetailActivityBinding binding;
    /**
     * The recommendation change in flight; onPause cancels it and onOptionsItemSelected won't
     * start another while it is RUNNING.
     */
    private RecommendTask recommendTask;
    /**
     * The publish or delete in flight; runEntryTask ignores new requests while it is RUNNING.
     */
    private EntryTask entryTask;

    //region Constructor

    public static BlogEntryDetailFragment newInstance(int pos) {
        // Only the position is stored, so the page shows whichever entry sits at that index in the
        // cache when it reads it.
        BlogEntryDetailFragment fragment = new BlogEntryDetailFragment();
        Bundle args = new Bundle();
        args.putInt("idx", pos);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With nothing to show, an empty view is returned and binding stays null, so later
        // setUpView calls return early.
        if (getApplicationManager().getSelectedOrg() == null || container == null || getEntry() == null) {
            return new View(getActivity());
        }
        binding = BlogEntryDetailActivityBinding.inflate(inflater, container, false);
        setUpView();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // comments, links or the entry itself may have been changed by the screens this one opens
        setUpView();
        // Set on every resume, so the action bar shows this entry's title and community whenever
        // the page comes back into view.
        BlogEntry entry = getEntry();
        if (entry != null && getActivity() != null && ((BaseActivity) getActivity()).getSupportActionBar() != null) {
            ((BaseActivity) getActivity()).getSupportActionBar().setTitle(entry.getBlogTitle());
            updateTitle(((BaseActivity) getActivity()).getSupportActionBar());
        }
    }

    @Override
    public void onPause() {
        // Cancelling stops onPostExecute, so a recommendation result is not applied to a paused
        // page; the member can tap again later.
        if (recommendTask != null) {
            recommendTask.cancel(true);
            recommendTask = null;
        }
        super.onPause();
    }

    //endregion

    //region View

    private BlogEntry getEntry() {
        // Requires the arguments set by newInstance; the index is passed to the application
        // manager unchecked, and a null result is handled by each caller.
        return getApplicationManager().getBlogEntry(getArguments().getInt("idx"));
    }

    /**
     * Shows the entry's community as the subtitle; the pager calls it on the page it shows.
     */
    public void updateTitle(ActionBar actionBar) {
        BlogEntry entry = getEntry();
        if (actionBar != null && entry != null) {
            actionBar.setSubtitle(entry.getCommunityName());
        }
    }

    @Override
    public void setUpView() {
        BlogEntry entry = getEntry();
        if (getActivity() == null || binding == null || entry == null) {
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();

        String picUrl = entry.getAuthorPictureUrl();
        // A null or empty URL, or the literal text "null", shows the placeholder.
        if (picUrl != null && picUrl.length() > 0 && !picUrl.equals("null")) {
            // isAuthorCompany is a Boolean here, and null counts as a person, so the photo is
            // cropped into an oval.
            boolean isCompany = Boolean.TRUE.equals(entry.isAuthorCompany());
            binding.photo.setScaleType(isCompany ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
            binding.photo.setOval(!isCompany);
            Picasso.with(getActivity()).load(picUrl).placeholder(R.drawable.nophoto).into(binding.photo);
        } else {
            binding.photo.setImageResource(R.drawable.nophoto);
        }
        binding.authorName.setText(entry.getAuthorDisplayName());
        // Converted to the device's time zone before formatting with the short month name, day and
        // year, then 12-hour time with AM or PM. A null date shows nothing.
        binding.date.setText(entry.getCreatedOn() == null ? "" : entry.getCreatedOn().withZone(DateTimeZone.getDefault()).toString("MMM d, yyyy',' h:mm a"));
        binding.descriptionTitle.setText(entry.getBlogTitle());
        binding.descriptionTitle.setTextColor(org.getMainColor());
        // A count of exactly 1 uses the singular label. Every other count, 0 included, replaces
        // "[n]" in the plural label, so 3 puts "3" in its place.
        binding.descriptionRecommendations.setText(entry.getRecommendationCount() == 1 ? getString(R.string.RecommendationCountLabelOne)
                : getString(R.string.RecommendationCountLabel).replace("[n]", String.valueOf(entry.getRecommendationCount())));
        // A null body loads an empty document instead of failing.
        binding.content.loadDataWithBaseURL(null, entry.getBlogText() == null ? "" : entry.getBlogText(), "text/html", "UTF-8", null);

        // A null list counts as 0; for example, 2 comments and no link list set "[n]" to 2 on the
        // comments button and 0 on the links button.
        int comments = entry.getComments() == null ? 0 : entry.getComments().size();
        int links = entry.getRelatedLinks() == null ? 0 : entry.getRelatedLinks().size();
        binding.commentsButton.setText(getString(R.string.CommentsCountLabel).replace("[n]", String.valueOf(comments)));
        binding.relatedLinksButton.setText(getString(R.string.RelatedLinksCountLabel).replace("[n]", String.valueOf(links)));
        // Set on every redraw; each new listener replaces the previous one.
        binding.commentsButton.setOnClickListener(v -> openList(Constants.FRAGMENT_BLOG_ENTRY_COMMENTS));
        binding.relatedLinksButton.setOnClickListener(v -> openList(Constants.FRAGMENT_BLOG_ENTRY_RELATEDLINKS));
    }

    /**
     * Opens the comments or related links of this entry; they find it in the cache by its key.
     */
    private void openList(String tag) {
        BlogEntry entry = getEntry();
        if (entry == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
        intent.putExtra("Fragment", tag);
        intent.putExtra(Constants.INTENT_EXTRA_TITLE, entry.getBlogTitle());
        // The key, not the index, is what BlogEntryCommentsFragment matches against the cached
        // entries to find this entry.
        intent.putExtra(Constants.INTENT_EXTRA_BLOG_KEY, entry.getBlogKey());
        startActivity(intent);
    }

    private boolean isAuthor(BlogEntry entry) {
        // The member's own contact key for the selected org. An empty key makes nobody the author,
        // and the comparison ignores case.
        String self = PreferencesManager.getSelfContactKey(getActivity(), getApplicationManager().getSelectedOrg().getTenantCode());
        return self.length() > 0 && self.equalsIgnoreCase(entry.getAuthorContactKey());
    }

    //endregion

    //region Menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        BlogEntry entry = getEntry();
        if (entry != null) {
            // The label follows the cached state: an entry already recommended offers removal
            // instead.
            menu.add(0, MENU_RECOMMEND, 0, entry.isRecommended() ? R.string.RemoveRecommendation : R.string.Recommend);
            // only the author edits, publishes or deletes the entry
            if (getActivity() != null && isAuthor(entry)) {
                menu.add(0, MENU_EDIT, 0, R.string.BlogEntryEdit);
                // Publish is offered only while the entry is unpublished; a null published flag
                // counts as unpublished.
                if (!Boolean.TRUE.equals(entry.isPublished())) {
                    menu.add(0, MENU_PUBLISH, 0, R.string.BlogComposePublish);
                }
                menu.add(0, MENU_DELETE, 0, R.string.InboxMenuItemDelete);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BlogEntry entry = getEntry();
        if (item.getItemId() == MENU_RECOMMEND && entry != null) {
            // A tap while a change is RUNNING is dropped but still reported as handled, so the
            // menu does nothing further with it.
            if (recommendTask == null || recommendTask.getStatus() != AsyncTask.Status.RUNNING) {
                Organization org = getApplicationManager().getSelectedOrg();
                recommendTask = new RecommendTask(getActivity(), org.getTenantCode(), org.getHlClientId(), entry);
                recommendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return true;
        } else if (item.getItemId() == MENU_EDIT && entry != null) {
            // Hands the compose screen the entry's key, title, body, community and both
            // permissions.
            Intent intent = new Intent(getActivity(), BlogEntryComposeActivity.class);
            intent.putExtra(Constants.INTENT_EXTRA_BLOG_KEY, entry.getBlogKey());
            intent.putExtra(Constants.INTENT_EXTRA_TITLE, entry.getBlogTitle());
            intent.putExtra(Constants.INTENT_EXTRA_BODY, entry.getBlogText());
            intent.putExtra(Constants.INTENT_EXTRA_COMMUNITY_KEY, entry.getCommunityKey());
            intent.putExtra(Constants.INTENT_EXTRA_VIEW_PERMISSION, entry.getViewPermission());
            intent.putExtra(Constants.INTENT_EXTRA_COMMENT_PERMISSION, entry.getCommentPermission());
            startActivity(intent);
            return true;
        } else if (item.getItemId() == MENU_PUBLISH && entry != null) {
            // Publishing starts at once, while deleting asks for confirmation first.
            runEntryTask(entry, false);
            return true;
        } else if (item.getItemId() == MENU_DELETE && entry != null) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.DeleteConfirmMessage)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> runEntryTask(entry, true))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Tasks

    private void runEntryTask(BlogEntry entry, boolean delete) {
        // Only one publish or delete at a time; a request while one is RUNNING is ignored.
        if (getActivity() == null || (entryTask != null && entryTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();
        entryTask = new EntryTask(getActivity(), org.getTenantCode(), org.getHlClientId(), entry, delete);
        entryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Publishes the member's unpublished entry, or deletes it and drops its page from the pager.
     */
    private class EntryTask extends AsyncTask<Void, Void, NetworkResponse> {
        private final Context context;
        private final String tenantCode;
        private final String clientId;
        private final BlogEntry entry;
        private final boolean delete;

        EntryTask(Context context, String tenantCode, String clientId, BlogEntry entry, boolean delete) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
            this.entry = entry;
            this.delete = delete;
        }

        @Override
        protected NetworkResponse doInBackground(Void... voids) {
            if (delete) {
                // The delete flag chooses between the two calls; both identify the entry only by
                // its blog key.
                return NetworkManager.getInstance().deleteBlogEntry(context, tenantCode, clientId, entry.getBlogKey());
            }
            return NetworkManager.getInstance().publishBlogEntry(context, tenantCode, clientId, entry.getBlogKey());
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            if (getActivity() == null) {
                return;
            }
            // On a successful delete, the parent pager drops the page at this fragment's index.
            // The parent must be a BlogEntriesPagerFragment, or the cast throws.
            if (response.success && delete) {
                ((BlogEntriesPagerFragment) getParentFragment()).deleteItemAt(getArguments().getInt("idx"));
            } else if (response.success) {
                // On a successful publish, the cached entry is marked published and the blog list
                // is flagged for refresh.
                entry.setPublished(true);
                getApplicationManager().setRefreshBlogList(true);
                Toast.makeText(getActivity(), R.string.BlogEntryPublished, Toast.LENGTH_SHORT).show();
                // Rebuilding the menu removes Publish now that the entry is published.
                getActivity().invalidateOptionsMenu();
            } else if (response.message != null && (response.message.equals(getString(R.string.LoginMessageInvalidCredentials))
                    || response.message.equals(getString(R.string.ErrorSessionExpired)))) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                // Login failures have already been routed to the login prompt. Any other failure
                // is logged and shown, with the service-unavailable text when there is no message.
                Log.e(TAG, "EntryTask failed: " + response.message);
                Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorServiceUnavailable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Adds the member's recommendation, or removes it when the entry is already recommended.
     */
    private class RecommendTask extends AsyncTask<Void, Void, NetworkResponse> {
        private final Context context;
        private final String tenantCode;
        private final String clientId;
        private final BlogEntry entry;
        private final boolean remove;

        RecommendTask(Context context, String tenantCode, String clientId, BlogEntry entry) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
            this.entry = entry;
            // Fixed when the task is created, so the result is applied as the opposite of the
            // state at the moment of the tap.
            this.remove = entry.isRecommended();
        }

        @Override
        protected NetworkResponse doInBackground(Void... voids) {
            if (remove) {
                return NetworkManager.getInstance().removeBlogEntryRecommendation(context, tenantCode, clientId, entry.getBlogKey());
            }
            return NetworkManager.getInstance().addBlogEntryRecommendation(context, tenantCode, clientId, entry.getBlogKey());
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            if (getActivity() == null) {
                return;
            }
            if (response.success) {
                entry.setRecommended(!remove);
                // The count is changed locally instead of being fetched again, and never goes
                // below 0; removing at 0 stays 0, and adding at 4 gives 5.
                entry.setRecommendationCount(Math.max(0, entry.getRecommendationCount() + (remove ? -1 : 1)));
                // Redrawing updates the count text, and rebuilding the menu flips the item between
                // Recommend and RemoveRecommendation.
                setUpView();
                getActivity().invalidateOptionsMenu();
            } else if (response.message != null && (response.message.equals(getString(R.string.LoginMessageInvalidCredentials))
                    || response.message.equals(getString(R.string.ErrorSessionExpired)))) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                // Login failures have already gone to the login prompt. Other failures are logged
                // and shown, with the service-unavailable text when there is no message.
                Log.e(TAG, "Changing the recommendation failed: " + response.message);
                Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorServiceUnavailable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //endregion
}
