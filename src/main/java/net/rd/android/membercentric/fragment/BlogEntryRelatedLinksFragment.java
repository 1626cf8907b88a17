/*
 * Shows the related links of one blog entry, found in the application manager's cached entries by
 * the key argument, and lets the member add a link or delete one they contributed. onCreateView
 * resolves the entry and the member's own contact key and wires the add button and row taps, then
 * setUpView copies the entry's links into the list the adapter reads. Adding and deleting both go
 * through run, which starts a LinkTask; on success the task stores a new list on the cached entry
 * and calls setUpView again, so the cached entry is the source for the rows. While a task is
 * running, new requests are ignored, and onPause cancels the task.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.net.Uri;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.databinding.BlogEntryRelatedlinkBinding;
import net.rd.android.membercentric.databinding.BlogEntryRelatedlinksListBinding;
import net.rd.android.membercentric.model.BlogEntry;
import net.rd.android.membercentric.model.BlogRelatedLink;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.Tools;

/**
 * The related links of the cached blog entry named by the argument "BlogKey": a tap opens the
 * link, the member adds links and deletes the ones they contributed. Changes are written back to
 * the cached entry.
 */
public class BlogEntryRelatedLinksFragment extends BaseFragment {

    private static final String TAG = "BlogEntryRelatedLinks";

    private BlogEntryRelatedlinksListBinding binding;
    private BlogEntry entry;
    /**
     * The adapter is built over this same list instance, so it is cleared and refilled in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private final List<BlogRelatedLink> links = new ArrayList<BlogRelatedLink>();
    private LinksAdapter adapter;
    private LinkTask linkTask;
    /**
     * The member's contact key for the selected org's tenant. Rows whose contributor matches it,
     * ignoring case, get a delete button, and links added here record it as their contributor.
     */
    private String selfContactKey;

    //region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();
        // With no arguments bundle findEntry gets null and matches nothing, because entries with a
        // null key are skipped and equals(null) is false.
        entry = findEntry(getArguments() == null ? null : getArguments().getString(Constants.INTENT_EXTRA_BLOG_KEY));
        if (getActivity() == null || org == null || container == null || entry == null) {
            // Returns a blank placeholder; binding stays null, so setUpView does nothing for this
            // instance.
            return new View(getActivity());
        }
        selfContactKey = PreferencesManager.getSelfContactKey(getActivity(), org.getTenantCode());

        binding = BlogEntryRelatedlinksListBinding.inflate(inflater, container, false);
        binding.noItems.setText(R.string.BlogRelatedLinksNoItems);
        binding.fabCompose.setIcon(android.R.drawable.ic_menu_add);
        binding.fabCompose.setColorNormal(org.getHighlightColor());
        binding.fabCompose.setColorPressed(Tools.getDarkenedColor(org.getHighlightColor()));
        binding.fabCompose.setOnClickListener(v -> promptForLink());
        adapter = new LinksAdapter(getActivity());
        binding.listView.setAdapter(adapter);
        // The position indexes links directly, because the adapter's rows are exactly that list
        // with no extra rows.
        binding.listView.setOnItemClickListener((parent, view, position, id) ->
                ((BaseActivity) getActivity()).openWebResource(getApplicationManager().getSelectedOrg(), links.get(position).getUrl(), null));
        setUpView();
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        if (linkTask != null) {
            // A task cancelled here never reaches onPostExecute, so its result is not written to
            // the cached entry. Nulling the field lets run start a new task later.
            linkTask.cancel(true);
            linkTask = null;
        }
        super.onPause();
    }

    //endregion

    //region View

    private BlogEntry findEntry(String blogKey) {
        // A linear search of the cached entries in which the first entry with an equal key wins.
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
        links.clear();
        // A null link list on the entry leaves the rows empty and shows the "no items" text.
        if (entry.getRelatedLinks() != null) {
            links.addAll(entry.getRelatedLinks());
        }
        binding.noItems.setVisibility(links.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks for the URL. Without a scheme "https://" is put in front, as for SSO targets; a URL
     * with another scheme than http(s) (as ToolsKt reads it), no host or a space is refused.
     */
    private void promptForLink() {
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.AddRelatedLinkTitle)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String url = input.getText().toString().trim();
                    if (url.length() > 0 && Uri.parse(url).getScheme() == null) {
                        url = "https://" + url;
                    }
                    Uri uri = Uri.parse(url);
                    if (uri.getScheme() == null || !uri.getScheme().matches("(?i)https?") || TextUtils.isEmpty(uri.getHost()) || url.matches(".*\\s.*")) {
                        Toast.makeText(getActivity(), R.string.RelatedLinkInvalidUrl, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A null key with a URL makes the task add a link.
                    run(null, url);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private class LinksAdapter extends ArrayAdapter<BlogRelatedLink> {

        LinksAdapter(Context context) {
            super(context, 0, links);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binds to a recycled row when there is one instead of inflating a new view.
            BlogEntryRelatedlinkBinding row = convertView == null ? BlogEntryRelatedlinkBinding.inflate(getLayoutInflater(), parent, false) : BlogEntryRelatedlinkBinding.bind(convertView);
            final BlogRelatedLink link = getItem(position);
            row.label.setText(link.getUrl());
            // only the member who added a link can delete it
            boolean own = !TextUtils.isEmpty(selfContactKey) && selfContactKey.equalsIgnoreCase(link.getContributorContactKey());
            row.delete.setVisibility(own ? View.VISIBLE : View.GONE);
            // A focusable child in a ListView row stops the list from delivering item clicks for
            // that row, so the button is kept unfocusable to leave taps that open the link
            // working.
            row.delete.setFocusable(false);
            row.delete.setOnClickListener(v -> new AlertDialog.Builder(getContext())
                    .setMessage(R.string.DeleteConfirmMessage)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> run(link.getRelatedLinkKey(), null))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show());
            return row.getRoot();
        }
    }

    //endregion

    //region Tasks

    private void run(String relatedLinkKey, String url) {
        // A request made while a task is running is dropped rather than queued.
        if (getActivity() == null || (linkTask != null && linkTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();
        // The tenant and client id are captured when the task starts, not when it finishes.
        linkTask = new LinkTask(getActivity(), org.getTenantCode(), org.getHlClientId(), relatedLinkKey, url);
        linkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Adds a link (url) or deletes one (relatedLinkKey), then updates the cached entry.
     */
    private class LinkTask extends AsyncTask<Void, Void, NetworkResponse> {
        private final Context context;
        private final String tenantCode;
        private final String clientId;
        private final String relatedLinkKey;
        /**
         * Exactly one of relatedLinkKey and url is meant to be set; doInBackground checks the key
         * first, so a key means delete.
         */
        private final String url;

        LinkTask(Context context, String tenantCode, String clientId, String relatedLinkKey, String url) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
            this.relatedLinkKey = relatedLinkKey;
            this.url = url;
        }

        @Override
        protected NetworkResponse doInBackground(Void... voids) {
            if (relatedLinkKey != null) {
                return NetworkManager.getInstance().deleteBlogRelatedLink(context, tenantCode, clientId, relatedLinkKey);
            }
            return NetworkManager.getInstance().createBlogRelatedLink(context, tenantCode, clientId, entry.getBlogKey(), url);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            if (getActivity() == null) {
                return;
            }
            if (response.success) {
                // Works on a copy of the shown rows and then stores that copy on the entry, so the
                // cached entry gets a new list rather than the one the adapter holds.
                List<BlogRelatedLink> updated = new ArrayList<BlogRelatedLink>(links);
                if (relatedLinkKey != null) {
                    // Walks backwards so removing an element does not shift the indexes still to
                    // be visited; every link with the key is removed.
                    for (int i = updated.size() - 1; i >= 0; i--) {
                        if (relatedLinkKey.equals(updated.get(i).getRelatedLinkKey())) {
                            updated.remove(i);
                        }
                    }
                } else {
                    // the response names no contributor; the member just added it
                    BlogRelatedLink link = (BlogRelatedLink) response.data;
                    // The link is rebuilt with selfContactKey as contributor, so the new row shows
                    // its delete button straight away.
                    updated.add(new BlogRelatedLink(link.getRelatedLinkKey(), link.getItemKey(), link.getUrl(), selfContactKey));
                }
                entry.setRelatedLinks(updated);
                setUpView();
            } else if (response.message != null && (response.message.equals(getString(R.string.LoginMessageInvalidCredentials))
                    || response.message.equals(getString(R.string.ErrorSessionExpired)))) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "LinkTask failed: " + response.message);
                // Falls back to the generic "service unavailable" text when the response carries
                // no message.
                Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorServiceUnavailable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //endregion
}
