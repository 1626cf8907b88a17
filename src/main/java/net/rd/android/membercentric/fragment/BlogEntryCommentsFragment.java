/*
 * Lists the comments of one cached blog entry, found by matching the "BlogKey" argument against
 * the application manager's blog entries. The member can add a comment with the compose button and
 * edit or delete the comments whose author contact key matches their own. Each change passes
 * through promptForComment, or a delete confirmation, to run, which starts one CommentTask at a
 * time. The task's onPostExecute builds the new comment list from a copy of the shown one, stores
 * it in the cached entry with setComments, and calls setUpView to refill the adapter from the
 * entry. onPause cancels a task still in flight.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.databinding.BlogEntryCommentBinding;
import net.rd.android.membercentric.databinding.BlogEntryCommentsListBinding;
import net.rd.android.membercentric.model.BlogComment;
import net.rd.android.membercentric.model.BlogEntry;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.DateTimeUtils;
import net.rd.android.membercentric.util.Tools;

/**
 * The comments of the cached blog entry named by the argument "BlogKey": the member adds a comment
 * and edits or deletes their own. Changes are written back to the cached entry.
 */
public class BlogEntryCommentsFragment extends BaseFragment {

    private static final String TAG = Constants.FRAGMENT_BLOG_ENTRY_COMMENTS;

    private BlogEntryCommentsListBinding binding;
    private BlogEntry entry;
    /**
     * The adapter's backing list: CommentsAdapter wraps this same instance, so setUpView refills
     * it in place and then notifies the adapter instead of creating a new list.
     */
    private final List<BlogComment> comments = new ArrayList<BlogComment>();
    private CommentsAdapter adapter;
    /**
     * The add, edit or delete currently in flight. run refuses to start another while this one is
     * RUNNING, and onPause cancels and clears it.
     */
    private CommentTask commentTask;
    /**
     * The member's contact key for the selected org's tenant. It is compared case-insensitively
     * with each comment's author to decide whether edit and delete are shown.
     */
    private String selfContactKey;

    //region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();
        entry = findEntry(getArguments() == null ? null : getArguments().getString(Constants.INTENT_EXTRA_BLOG_KEY));
        // With no activity, org, container or cached entry (for example a key not in the cache),
        // an empty View is returned and binding stays null, so later setUpView calls do nothing.
        if (getActivity() == null || org == null || container == null || entry == null) {
            return new View(getActivity());
        }
        selfContactKey = PreferencesManager.getSelfContactKey(getActivity(), org.getTenantCode());

        binding = BlogEntryCommentsListBinding.inflate(inflater, container, false);
        binding.noItems.setText(R.string.BlogCommentsNoItems);
        binding.fabCompose.setIcon(android.R.drawable.ic_menu_edit);
        binding.fabCompose.setColorNormal(org.getHighlightColor());
        binding.fabCompose.setColorPressed(Tools.getDarkenedColor(org.getHighlightColor()));
        // A null comment key makes the prompt add a new comment rather than edit one.
        binding.fabCompose.setOnClickListener(v -> promptForComment(R.string.AddCommentTitle, null, null));
        adapter = new CommentsAdapter(getActivity());
        binding.listView.setAdapter(adapter);
        setUpView();
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        // cancel(true) keeps onPostExecute from running for this task, so a result is not applied
        // after the member leaves. The next run starts a fresh task.
        if (commentTask != null) {
            commentTask.cancel(true);
            commentTask = null;
        }
        super.onPause();
    }

    //endregion

    //region View

    private BlogEntry findEntry(String blogKey) {
        // Linear search in cache order; the first match wins. Entries with a null key are skipped,
        // so a null blogKey matches nothing and the method returns null.
        for (BlogEntry e : getApplicationManager().getBlogEntries()) {
            if (e.getBlogKey() != null && e.getBlogKey().equals(blogKey)) {
                return e;
            }
        }
        return null;
    }

    @Override
    public void setUpView() {
        if (getActivity() == null || binding == null) {
            return;
        }
        // The entry is the source of truth: the shown list is cleared and refilled from it, and a
        // null comment list leaves it empty so the no-items text shows.
        comments.clear();
        if (entry.getComments() != null) {
            comments.addAll(entry.getComments());
        }
        binding.noItems.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for the comment text; commentKey null adds a new comment, otherwise edits that one.
     * An empty comment is refused.
     */
    private void promptForComment(int title, String initial, final String commentKey) {
        final EditText input = new EditText(getActivity());
        // Multi-line input with sentence capitalisation.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setText(initial);
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Trimmed before the length check, so text of only spaces or newlines counts
                    // as empty. The dialog then closes with a toast and nothing is sent.
                    String text = input.getText().toString().trim();
                    if (text.length() == 0) {
                        Toast.makeText(getActivity(), R.string.CommentEmpty, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // An edit passes the existing key with the new text; an add passes a null key.
                    run(commentKey, text, false);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private class CommentsAdapter extends ArrayAdapter<BlogComment> {

        CommentsAdapter(Context context) {
            // The layout id is 0 because getView inflates its own row binding and never uses the
            // ArrayAdapter default layout.
            super(context, 0, comments);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row through bind when the list offers one, and inflates a new
            // row only otherwise.
            BlogEntryCommentBinding row = convertView == null ? BlogEntryCommentBinding.inflate(getLayoutInflater(), parent, false) : BlogEntryCommentBinding.bind(convertView);
            final BlogComment comment = getItem(position);

            String picUrl = comment.getAuthorPictureUrl();
            // An empty URL or the literal text "null" shows the placeholder. Company authors are
            // shown whole and uncropped; people are cropped into an oval.
            if (picUrl.length() > 0 && !picUrl.equals("null")) {
                row.icon.setScaleType(comment.isAuthorCompany() ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
                row.icon.setOval(!comment.isAuthorCompany());
                Picasso.with(getContext()).load(picUrl).placeholder(R.drawable.nophoto).into(row.icon);
            } else {
                row.icon.setImageResource(R.drawable.nophoto);
            }
            row.authorName.setText(comment.getAuthorDisplayName());
            // Shown as a time difference from the creation moment in milliseconds, not as a
            // calendar date.
            row.date.setText(DateTimeUtils.getInstance(getContext()).getTimeDiffString(comment.getCreatedOn().getMillis(), false));
            row.body.setText(Tools.convertHtml(comment.getCommentBody()));

            // only the member's own comments can be edited or deleted
            int own = !TextUtils.isEmpty(selfContactKey) && selfContactKey.equalsIgnoreCase(comment.getAuthorContactKey()) ? View.VISIBLE : View.GONE;
            row.edit.setVisibility(own);
            row.delete.setVisibility(own);
            // Edit reopens the same prompt, prefilled with the current body and keyed by this
            // comment, so run edits rather than adds.
            row.edit.setOnClickListener(v -> promptForComment(R.string.EditCommentTitle, comment.getCommentBody(), comment.getCommentKey()));
            // Delete asks for confirmation first, then runs with this comment's key, no text and
            // delete set.
            row.delete.setOnClickListener(v -> new AlertDialog.Builder(getContext())
                    .setMessage(R.string.DeleteConfirmMessage)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> run(comment.getCommentKey(), null, true))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show());
            return row.getRoot();
        }
    }

    //endregion

    //region Tasks

    private void run(String commentKey, String text, boolean delete) {
        // Only one task at a time: a tap while a task is RUNNING is dropped, not queued.
        if (getActivity() == null || (commentTask != null && commentTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();
        // The org is read when run is called, so the task uses the tenant code and client id of
        // the org selected at that moment.
        commentTask = new CommentTask(getActivity(), org.getTenantCode(), org.getHlClientId(), commentKey, text, delete);
        commentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds (no key), edits (key and text) or deletes (key) a comment, then updates the cached entry.
     */
    private class CommentTask extends AsyncTask<Void, Void, NetworkResponse> {
        private final Context context;
        private final String tenantCode;
        private final String clientId;
        private final String commentKey;
        private final String text;
        private final boolean delete;

        CommentTask(Context context, String tenantCode, String clientId, String commentKey, String text, boolean delete) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
            this.commentKey = commentKey;
            this.text = text;
            this.delete = delete;
        }

        @Override
        protected NetworkResponse doInBackground(Void... voids) {
            // Delete is checked before the key. A key without delete edits that comment; no key
            // creates a new comment on the entry this fragment shows.
            if (delete) {
                return NetworkManager.getInstance().deleteBlogComment(context, tenantCode, clientId, commentKey);
            } else if (commentKey != null) {
                return NetworkManager.getInstance().editBlogComment(context, tenantCode, clientId, commentKey, text);
            }
            return NetworkManager.getInstance().createBlogComment(context, tenantCode, clientId, entry.getBlogKey(), text);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            if (getActivity() == null) {
                return;
            }
            if (response.success) {
                // Works on a copy and then swaps the whole copy into the entry, so setUpView can
                // rebuild comments from the entry without the copy and the shown list getting
                // mixed up.
                List<BlogComment> updated = new ArrayList<BlogComment>(comments);
                // Walks backwards so a removal at i doesn't shift indexes still to be visited. The
                // loop doesn't run at all for a new comment, whose key is null. For example,
                // deleting key "b" from [a, b, c] visits c, then b, removes it, and leaves [a, c].
                for (int i = updated.size() - 1; commentKey != null && i >= 0; i--) {
                    if (commentKey.equals(updated.get(i).getCommentKey())) {
                        if (delete) {
                            updated.remove(i);
                        } else {
                            // For an edit, the response data is cast to the updated comment and
                            // replaces the old one at the same position.
                            updated.set(i, (BlogComment) response.data);
                        }
                    }
                }
                if (commentKey == null) {
                    // A new comment comes back as the response data and is appended at the end.
                    updated.add((BlogComment) response.data);
                }
                entry.setComments(updated);
                setUpView();
            } else if (response.message != null && (response.message.equals(getString(R.string.LoginMessageInvalidCredentials))
                    || response.message.equals(getString(R.string.ErrorSessionExpired)))) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                // Messages that match the invalid-credentials or session-expired text have already
                // sent the member to log in. Any other failure is logged here and shown in a
                // toast, with the service-unavailable text when there is no message.
                Log.e(TAG, "CommentTask failed: " + response.message);
                Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorServiceUnavailable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //endregion
}
