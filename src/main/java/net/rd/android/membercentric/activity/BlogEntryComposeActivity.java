/*
 * Fills three spinners and keeps three lists whose indexes match the spinner positions:
 * communities, viewValues and commentValues. That lets send turn each selected position back into
 * an API value. Choosing a menu item calls send, which builds a PostTask from the current fields.
 * The task shows a LoadingDialog and calls NetworkManager on a pool thread. On success it patches
 * the cached BlogEntry, flags the blog list for refresh and finishes. A session error is handed to
 * BaseActivity's promptForLogin instead of being shown as a toast.
 */
package net.rd.android.membercentric.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.databinding.BlogEntryComposeActivityBinding;
import net.rd.android.membercentric.databinding.SpinnerDropdownItemBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.BlogEntry;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;

/**
 * Writes a blog entry: title, body, one of the member's communities, view and comment
 * permissions; a new entry is published at once or kept unpublished. With the extra "BlogKey" it
 * edits that entry, prefilled from the extras "Title", "Body", "CommunityKey", "ViewPermission"
 * and "CommentPermission", and updates the cached entry.
 */
public class BlogEntryComposeActivity extends BaseActivity {

    private static final String TAG = "BlogEntryCompose";
    /**
     * Local menu item ids. MENU_DRAFT is added only when composing a new entry, and both ids lead
     * to send, with publish true only for MENU_PUBLISH.
     */
    private static final int MENU_PUBLISH = 1;
    private static final int MENU_DRAFT = 2;

    private BlogEntryComposeActivityBinding binding;
    private Organization org;
    /**
     * Null when composing a new entry. A key switches the action bar title, the menu, the prefill
     * and PostTask to edit mode.
     */
    private String blogKey;
    /**
     * Kept index-aligned with the spinner adapters, so position i of a spinner maps to element i
     * of its list. They are filled once, in onCreate.
     */
    private final List<Community> communities = new ArrayList<Community>();
    private final List<String> viewValues = new ArrayList<String>();
    private final List<String> commentValues = new ArrayList<String>();
    /**
     * The last write started, kept so send can see whether one is still running.
     */
    private PostTask postTask;

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = BlogEntryComposeActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar.getRoot());

        // Without a selected org there is no tenant to post to, so the screen closes before any
        // view is filled.
        org = getAppMgr().getSelectedOrg();
        if (org == null) {
            finish();
            return;
        }
        blogKey = getIntent().getStringExtra(Constants.INTENT_EXTRA_BLOG_KEY);
        setUpActionBar(getSupportActionBar(), getString(blogKey == null ? R.string.BlogComposeNewTitle : R.string.BlogComposeEditTitle), org.getMainColor());

        // The community references are copied into this activity's own list, so the spinner's
        // items do not follow later changes to AppMgr's list.
        communities.addAll(getAppMgr().getMyCommunities());
        if (communities.isEmpty()) {
            Toast.makeText(this, R.string.BlogComposeNoCommunity, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        List<String> names = new ArrayList<String>();
        int selected = 0;
        for (Community community : communities) {
            // String.valueOf turns a missing extra into the text "null", so no key matches and
            // selected stays 0, the first community. On a match, names.size() is read before the
            // add, which gives that community's index. Example: a match on the third community
            // gives 2. If keys repeat, the last match wins.
            if (community.getCommunityKey().equalsIgnoreCase(String.valueOf(getIntent().getStringExtra(Constants.INTENT_EXTRA_COMMUNITY_KEY)))) {
                selected = names.size();
            }
            names.add(community.getCommunityName());
        }
        binding.community.setAdapter(new LabelAdapter(names));
        binding.community.setSelection(selected);

        // The view permission defaults to "Public" with "Members" second, while the comment
        // permission defaults to "Members". An edited entry's stored values preselect its options.
        setUpPermission(binding.viewPermission, viewValues, getIntent().getStringExtra(Constants.INTENT_EXTRA_VIEW_PERMISSION),
                "Public", R.string.BlogComposeViewPublic, "Members", R.string.BlogComposeViewMembers);
        setUpPermission(binding.commentPermission, commentValues, getIntent().getStringExtra(Constants.INTENT_EXTRA_COMMENT_PERMISSION),
                "Members", R.string.BlogComposeCommentMembers, "Public", R.string.BlogComposeCommentPublic);

        binding.titleLayout.setHint(getString(R.string.LibraryEntryComposeSubjectHint));
        binding.bodyLayout.setHint(getString(R.string.BlogComposeBodyHint));
        // Prefills only on first creation, so text restored from the saved state after a recreate
        // is not overwritten by the extras.
        if (blogKey != null && savedInstanceState == null) {
            binding.title.setText(getIntent().getStringExtra(Constants.INTENT_EXTRA_TITLE));
            binding.body.setText(getIntent().getStringExtra(Constants.INTENT_EXTRA_BODY));
        }
    }

    //endregion

    //region Menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Edit mode offers a single save action. Only new entries get a draft choice, since
        // editBlogEntry takes no publish flag.
        if (blogKey == null) {
            menu.add(0, MENU_PUBLISH, 0, R.string.BlogComposePublish).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(0, MENU_DRAFT, 0, R.string.BlogComposeSaveDraft).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else {
            menu.add(0, MENU_PUBLISH, 0, R.string.BlogComposeSave).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == MENU_PUBLISH || item.getItemId() == MENU_DRAFT) {
            send(item.getItemId() == MENU_PUBLISH);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Compose

    /**
     * Fills a permission spinner with two API values and their labels, the first the default, and
     * selects current; an unknown current value is kept as a third choice.
     */
    private void setUpPermission(Spinner spinner, List<String> values, String current, String first, int firstLabel, String second, int secondLabel) {
        List<String> labels = new ArrayList<String>();
        values.add(first);
        labels.add(getString(firstLabel));
        values.add(second);
        labels.add(getString(secondLabel));
        // A stored permission that is neither known value is kept, with its raw text as its label.
        // Saving without touching the spinner then sends it back unchanged. An empty or null value
        // is not added.
        if (current != null && current.length() > 0 && !values.contains(current)) {
            values.add(current);
            labels.add(current);
        }
        spinner.setAdapter(new LabelAdapter(labels));
        // indexOf returns -1 for a null or empty current value, as on a new entry, and max raises
        // that to 0, the default. Example: current "Members" on the view spinner gives index 1.
        spinner.setSelection(Math.max(0, values.indexOf(current)));
    }

    private void send(boolean publish) {
        // The title is trimmed, so a title of only spaces counts as empty and blocks sending.
        String title = binding.title.getText() == null ? "" : binding.title.getText().toString().trim();
        if (title.length() == 0) {
            Toast.makeText(this, R.string.LibraryEntryComposeNoTitle, Toast.LENGTH_SHORT).show();
            return;
        }
        // executeOnExecutor marks the task RUNNING before it returns, so a second quick tap is
        // already caught here. A finished task is simply replaced.
        if (postTask != null && postTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        String body = binding.body.getText() == null ? "" : binding.body.getText().toString().trim();
        // Each spinner position indexes the list filled alongside that spinner's adapter.
        Community community = communities.get(binding.community.getSelectedItemPosition());
        // Uses the application context for the network call and for the result toast, which is
        // shown right before finish.
        postTask = new PostTask(getApplicationContext(), title, body, community, viewValues.get(binding.viewPermission.getSelectedItemPosition()),
                commentValues.get(binding.commentPermission.getSelectedItemPosition()), publish);
        postTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Passes resource id 0 because both view methods inflate the dropdown item themselves. The
     * closed spinner shows the same layout as the open list.
     */
    private class LabelAdapter extends ArrayAdapter<String> {

        LabelAdapter(List<String> items) {
            super(BlogEntryComposeActivity.this, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getDropDownView(position, convertView, parent);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused as it is, and only its text changes.
            TextView view = convertView != null ? (TextView) convertView : SpinnerDropdownItemBinding.inflate(getLayoutInflater(), parent, false).getRoot();
            view.setText(getItem(position));
            return view;
        }
    }

    //endregion

    //region Tasks

    /**
     * Posts a new entry or saves the edited one; it is not cancelled on pause so a started write
     * completes.
     */
    private class PostTask extends AsyncTask<Void, Void, NetworkResponse> {
        private final Context context;
        private final String title;
        private final String body;
        private final Community community;
        private final String viewPermission;
        private final String commentPermission;
        private final boolean publish;

        PostTask(Context context, String title, String body, Community community, String viewPermission, String commentPermission, boolean publish) {
            this.context = context;
            this.title = title;
            this.body = body;
            this.community = community;
            this.viewPermission = viewPermission;
            this.commentPermission = commentPermission;
            this.publish = publish;
        }

        @Override
        protected void onPreExecute() {
            // Uses the tag "LoadingDialog", which onPostExecute and
            // BaseActivity.dismissLoadingDialog look up.
            LoadingDialog.newInstance(getString(R.string.DialogMessagePosting)).show(getSupportFragmentManager(), "LoadingDialog");
        }

        @Override
        protected NetworkResponse doInBackground(Void... voids) {
            // In edit mode publish is ignored; only a new entry sends it.
            if (blogKey != null) {
                return NetworkManager.getInstance().editBlogEntry(context, org.getTenantCode(), org.getHlClientId(), blogKey, title, body,
                        community.getCommunityKey(), viewPermission, commentPermission);
            }
            return NetworkManager.getInstance().postBlogEntry(context, org.getTenantCode(), org.getHlClientId(), title, body,
                    community.getCommunityKey(), viewPermission, commentPermission, publish);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            // Removes the dialog with commitAllowingStateLoss, so a result that arrives after the
            // activity saved its state does not throw.
            LoadingDialog loading = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("LoadingDialog");
            if (loading != null) {
                getSupportFragmentManager().beginTransaction().remove(loading).commitAllowingStateLoss();
            }
            if (response.success) {
                // the open detail page shows the cached entry
                for (BlogEntry entry : getAppMgr().getBlogEntries()) {
                    // Every cached entry with the edited key is updated. For a new entry blogKey
                    // is null, so nothing matches and only the refresh flag below applies.
                    if (blogKey != null && blogKey.equals(entry.getBlogKey())) {
                        entry.setBlogTitle(title);
                        entry.setBlogText(body);
                        entry.setCommunityKey(community.getCommunityKey());
                        entry.setCommunityName(community.getCommunityName());
                        entry.setViewPermission(viewPermission);
                        entry.setCommentPermission(commentPermission);
                    }
                }
                getAppMgr().setRefreshBlogList(true);
                Toast.makeText(context, blogKey != null ? R.string.BlogComposeSaved : R.string.BlogComposePosted, Toast.LENGTH_SHORT).show();
                finish();
            } else if (response.message != null && (response.message.equals(getString(R.string.LoginMessageInvalidCredentials))
                    || response.message.equals(getString(R.string.ErrorSessionExpired)))) {
                // A session error is recognised by comparing the message with the same localized
                // strings. The activity stays open, so the user can send again after signing in.
                promptForLogin(BlogEntryComposeActivity.this);
            } else {
                Log.e(TAG, "Writing the blog entry failed: " + response.message);
                // Falls back to a generic message when the server gave none.
                Toast.makeText(context, response.message != null ? response.message : getString(R.string.ErrorServiceUnavailable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //endregion
}
