/*
 * Keeps the member's combined inbox list on screen. GetInboxTask runs three network requests in
 * the background, sorts the merged result and stores it in the application manager. setUpView then
 * rebuilds the adapter's rows from that stored list, filtered by the checked tab and the search
 * text. The tab listener, the search watcher, onResume and both tasks' results all go through
 * setUpView, so the stored list is the only source of rows. SelectionListener and the adapter
 * share selection state through the selecting flag and the list view's checked positions.
 * DeleteMessagesTask drops the chosen keys from the stored list once the server confirms the
 * delete, and pausing cancels only the load task.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.activity.InboxMessageComposeActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.databinding.InboxActivityBinding;
import net.rd.android.membercentric.databinding.InboxListItemBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.CommunityInvitation;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.FriendRequest;
import net.rd.android.membercentric.model.InboxItem;
import net.rd.android.membercentric.model.InboxMessage;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.DateTimeUtils;
import net.rd.android.membercentric.util.PicassoHttp;
import net.rd.android.membercentric.util.Tools;

/**
 * The member's inbox: messages, friend requests and community invitations in one list, newest
 * first. A tab shows one kind only (touch it again for all), the search box filters the rows, and
 * a long press selects messages for deletion. The list is kept in AppMgr's inbox items.
 */
public class InboxFragment extends BaseFragment {

    private static final String TAG = "InboxFragment";
    /**
     * Id of the only contextual action; onActionItemClicked ignores any other id.
     */
    private static final int MENU_DELETE = Menu.FIRST;

    /** False until the first fetch has returned, so "no items" is not shown while loading. */
    private boolean hasLoaded = false;
    /** The checked tab's id, or -1 when every kind is shown. */
    private int checkedTab = -1;
    /**
     * True while the contextual action mode is open; the adapter reads it to show a checkbox on
     * every row.
     */
    private boolean selecting = false;
    /**
     * Kept so getInbox can refuse to start a second load while one runs, and so cancelTasks can
     * cancel it.
     */
    private GetInboxTask getInboxTask;
    /**
     * Not cancelled on pause; it is only checked so a second delete cannot start while one is
     * running.
     */
    private DeleteMessagesTask deleteMessagesTask;
    private InboxAdapter adapter;
    private InboxActivityBinding binding;

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();

        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }

        binding = InboxActivityBinding.inflate(li, container, false);
        binding.inboxMessagesNoItems.setText(R.string.InboxNoItems);
        binding.inboxMessagesSearchBox.setHint(R.string.MenuItemSearch);
        binding.fabCompose.setIcon(android.R.drawable.ic_menu_edit);
        binding.fabCompose.setColorNormal(org.getHighlightColor());
        binding.fabCompose.setColorPressed(Tools.getDarkenedColor(org.getHighlightColor()));
        binding.fabCompose.setOnClickListener(v -> startActivity(new Intent(getActivity(), InboxMessageComposeActivity.class)));
        adapter = new InboxAdapter(getActivity());
        binding.inboxMessagesListView.setAdapter(adapter);

        // A pull reloads without the modal dialog, and GetInboxTask's onPostExecute stops the
        // spinner.
        binding.ptrLayout.setOnRefreshListener(() -> getInbox(false));
        binding.ptrLayout.setColorSchemeColors(org.getMainColor());

        // The group starts with nothing checked, which matches checkedTab being -1.
        binding.inboxButtonGroup.clearCheck();
        // Touching the checked tab a second time clears the group and shows every kind again. For
        // example, tapping Messages twice sets checkedTab to that view's id and then back to -1.
        // Touching a different tab only records its id.
        View.OnClickListener tabListener = v -> {
            if (v.getId() == checkedTab) {
                binding.inboxButtonGroup.clearCheck();
                checkedTab = -1;
            } else {
                checkedTab = v.getId();
            }
            setUpView();
        };
        binding.inboxButtonMessages.setOnClickListener(tabListener);
        binding.inboxButtonFriendRequests.setOnClickListener(tabListener);
        binding.inboxButtonCommunityInvitations.setOnClickListener(tabListener);

        binding.inboxMessagesSearchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refilters the whole stored list at once.
                setUpView();
            }
        });
        // Setting empty text fires afterTextChanged, which restores the unfiltered rows.
        binding.inboxMessagesSearchBoxCancelButton.setOnClickListener(v -> binding.inboxMessagesSearchBox.setText(""));

        // a row opens the detail pager at that item of AppMgr's inbox items
        binding.inboxMessagesListView.setOnItemClickListener((parent, view, position, id) -> {
            InboxItem item = adapter.getItem(position);
            Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
            intent.putExtra("Fragment", Constants.FRAGMENT_INBOX_DETAIL_PAGER);
            intent.putExtra(Constants.INTENT_EXTRA_TITLE, getString(R.string.InboxActivityLabel));
            // The adapter position counts only filtered rows, so indexOf turns it into an index of
            // the full stored list. For example, with the friend-request tab checked, row 0 may be
            // item 5 of the stored list, and 5 is what the pager receives.
            intent.putExtra(Constants.INTENT_EXTRA_INDEX, getApplicationManager().getInboxItems().indexOf(item));
            intent.putExtra(Constants.INTENT_EXTRA_INBOX_ITEM_TYPE, item.getType());
            startActivity(intent);
        });
        // In this mode a long press opens the action mode that SelectionListener handles.
        binding.inboxMessagesListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        binding.inboxMessagesListView.setMultiChoiceModeListener(new SelectionListener());

        // Cached items are shown at once and refreshed quietly; otherwise the first load is modal.
        if (!getApplicationManager().getInboxItems().isEmpty()) {
            // Set before setUpView so that, if the filter leaves no rows, the no-items text shows
            // at once instead of waiting for the refresh.
            hasLoaded = true;
            setUpView();
            getInbox(false);
        } else {
            getInbox(true);
        }

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancels the inbox-type notification while the list is on screen.
        cancelNotification(getContext(), Constants.NOTIFICATION_TYPE_INBOX);
        // the detail pager may have read, deleted or answered items
        setUpView();
        // A first load cancelled at pause starts again; its dialog, still up, goes when it ends.
        if (binding != null && !hasLoaded) {
            getInbox(false);
        }
    }

    @Override
    public void onPause() {
        // Only the load is cancelled here; a running delete still finishes and updates the list.
        cancelTasks();
        super.onPause();
    }

    @Override
    public void setUpView() {
        if (getActivity() == null || binding == null) {
            return;
        }
        // Trimmed and lowercased, to match the lowercased row text below; an empty query keeps
        // every item.
        String query = binding.inboxMessagesSearchBox.getText().toString().trim().toLowerCase();
        ArrayList<InboxItem> rows = new ArrayList<>();
        for (InboxItem item : getApplicationManager().getInboxItems()) {
            // With a tab checked, items whose type differs from that tab's type are skipped.
            if (checkedTab != -1 && !item.getType().equals(tabType(checkedTab))) {
                continue;
            }
            // Title, byline and body are joined with spaces, so a query can also match across the
            // boundary between two fields.
            String text = (getTitle(item) + " " + getByline(item) + " " + getBody(item)).toLowerCase();
            if (query.length() == 0 || text.contains(query)) {
                rows.add(item);
            }
        }
        // The rows are rebuilt from scratch on every call rather than updated in place.
        adapter.clear();
        adapter.addAll(rows);
        binding.inboxMessagesListView.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
        // The no-items text needs a finished load, so during the first load an empty list shows
        // neither the list nor the message.
        binding.inboxMessagesNoItems.setVisibility(rows.isEmpty() && hasLoaded ? View.VISIBLE : View.GONE);
    }

    /**
     * Any id other than the two tabs named here, including the Messages tab, maps to the message
     * type.
     */
    private String tabType(int tabId) {
        if (tabId == R.id.inboxButtonFriendRequests) {
            return Constants.INBOX_ITEM_TYPE_FRIENDREQUEST;
        } else if (tabId == R.id.inboxButtonCommunityInvitations) {
            return Constants.INBOX_ITEM_TYPE_COMMUNITYINVITATION;
        }
        return Constants.INBOX_ITEM_TYPE_MESSAGE;
    }

    //region Row texts

    private String getTitle(InboxItem item) {
        // Anything that is neither a message nor a friend request is cast to CommunityInvitation;
        // the same three-way split is used in getByline and the adapter.
        if (item instanceof InboxMessage) {
            return ((InboxMessage) item).getSubject();
        } else if (item instanceof FriendRequest) {
            return getString(R.string.InboxFriendRequestTitle);
        }
        return ((CommunityInvitation) item).getCommunityName();
    }

    private String getByline(InboxItem item) {
        if (item instanceof InboxMessage) {
            InboxMessage message = (InboxMessage) item;
            // The display name wins; when it is empty, first and last name are joined with a
            // space.
            return TextUtils.isEmpty(message.getFromDisplayName()) ? message.getFromFirstName() + " " + message.getFromLastName() : message.getFromDisplayName();
        } else if (item instanceof FriendRequest) {
            FriendRequest request = (FriendRequest) item;
            return TextUtils.isEmpty(request.getDisplayName()) ? request.getFirstName() + " " + request.getLastName() : request.getDisplayName();
        }
        return ((CommunityInvitation) item).getInvitedByDisplayName();
    }

    private String getBody(InboxItem item) {
        if (item instanceof InboxMessage) {
            // The HTML message is converted to text, and that text serves both the row and the
            // search.
            return Tools.convertHtml(((InboxMessage) item).getMessage());
        } else if (item instanceof CommunityInvitation) {
            return ((CommunityInvitation) item).getInvitationText();
        }
        // Friend requests have no body; the empty string makes the adapter hide the body view.
        return "";
    }

    //endregion

    private void getInbox(boolean modal) {
        if (getActivity() == null) {
            return;
        }
        // A running load makes this call do nothing; a finished load, or one cleared by
        // cancelTasks, is replaced by a new task.
        if (getInboxTask != null && getInboxTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();
        // Tenant code and client id are taken from the org selected when the task is created.
        getInboxTask = new GetInboxTask(getActivity(), modal, org.getTenantCode(), org.getHlClientId());
        getInboxTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void cancelTasks() {
        if (getInboxTask != null) {
            getInboxTask.cancel(true);
            getInboxTask = null;
        }
    }

    /**
     * True, after prompting for login, when the response says the session is gone.
     */
    private boolean promptIfLoggedOut(NetworkResponse response) {
        // A lost session is recognised only by comparing the response message with two string
        // resources. Any other failure returns false, and the caller then shows its own error.
        if (getString(R.string.LoginMessageInvalidCredentials).equals(response.message) || getString(R.string.ErrorSessionExpired).equals(response.message)) {
            ((BaseActivity) getActivity()).promptForLogin(getActivity());
            return true;
        }
        return false;
    }

    private void dismissLoadingDialog() {
        ((BaseActivity) getActivity()).dismissLoadingDialog();
    }

    /**
     * Long press starts the selection; only messages can be selected, and Delete removes them.
     */
    private class SelectionListener implements AbsListView.MultiChoiceModeListener {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Delete is the only item added; it is shown in the bar when there is room.
            menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.InboxMenuItemDelete)
                    .setIcon(android.R.drawable.ic_menu_delete)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            // Setting the flag and then notifying makes every visible row redraw with its
            // checkbox.
            selecting = true;
            adapter.notifyDataSetChanged();
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False because the menu built in onCreateActionMode never changes.
            return false;
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            // Checking a row that is not a message is undone at once. If no other row is checked,
            // the mode ends, so long-pressing a friend request opens the mode and then closes it
            // straight away.
            if (checked && !(adapter.getItem(position) instanceof InboxMessage)) {
                binding.inboxMessagesListView.setItemChecked(position, false);
                if (binding.inboxMessagesListView.getCheckedItemCount() == 0) {
                    mode.finish();
                }
                return;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != MENU_DELETE) {
                return false;
            }
            ArrayList<String> keys = new ArrayList<>();
            // The sparse array can also hold positions whose value is false, so only true entries
            // count. Positions are adapter rows, so the keys come from the filtered list.
            SparseBooleanArray checked = binding.inboxMessagesListView.getCheckedItemPositions();
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    keys.add(adapter.getItem(checked.keyAt(i)).getKey());
                }
            }
            // The keys are gathered before this call because ending the action mode clears the
            // list view's checked positions.
            mode.finish();
            // If a delete is already running, the new selection is dropped.
            if (!keys.isEmpty() && (deleteMessagesTask == null || !deleteMessagesTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
                Organization org = getApplicationManager().getSelectedOrg();
                deleteMessagesTask = new DeleteMessagesTask(getActivity(), org.getTenantCode(), org.getHlClientId(), keys);
                deleteMessagesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the flag and redrawing hides the checkboxes again.
            selecting = false;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads messages, friend requests and community invitations, merges them newest first into
     * AppMgr's inbox items and redraws the list. The first failure is the task's result.
     */
    private class GetInboxTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context context;
        private boolean asModal;
        private String tenantCode;
        private String clientId;

        public GetInboxTask(Context context, boolean asModal, String tenantCode, String clientId) {
            this.context = context;
            this.asModal = asModal;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog appears only for a modal load; onPostExecute dismisses it through the
            // activity.
            if (getActivity() != null && asModal) {
                LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected NetworkResponse doInBackground(Void... params) {
            NetworkManager nm = NetworkManager.getInstance();
            ArrayList<InboxItem> items = new ArrayList<>();
            // The three requests run one after another on the background thread, and all of them
            // finish before any result is checked.
            NetworkResponse[] responses = {
                    nm.getInboxMessages(context, tenantCode, clientId, null, null, false),
                    nm.getFriendRequests(context, tenantCode, clientId, false),
                    nm.getCommunityInvitations(context, tenantCode, clientId)
            };
            for (NetworkResponse response : responses) {
                if (!response.success) {
                    // The first failed response is returned as it is, and whatever loaded before
                    // it is dropped. For example, if friend requests fail, the messages that did
                    // load are discarded too.
                    return response;
                }
                items.addAll((ArrayList<? extends InboxItem>) response.data);
            }
            // newest first; items without a date go last
            Collections.sort(items, (a, b) -> {
                // When either date is null: a null a sorts after b (1), a dated a sorts before a
                // null b (-1), and two nulls compare equal (0). For example, sort dates 10, null
                // and 30 come out as 30, 10, null.
                if (a.getSortDate() == null || b.getSortDate() == null) {
                    return a.getSortDate() == null ? (b.getSortDate() == null ? 0 : 1) : -1;
                }
                return b.getSortDate().compareTo(a.getSortDate());
            });
            // The merged list travels back as the data of a new successful response with no
            // message.
            return new NetworkResponse(true, null, items);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            // If the fragment is detached, the loaded items are not stored and the dialog is not
            // dismissed from here.
            if (getActivity() == null) {
                return;
            }
            dismissLoadingDialog();

            // Set on failure too, so the no-items text can appear after a failed first load.
            hasLoaded = true;
            if (response.success) {
                getApplicationManager().setInboxItems((ArrayList<InboxItem>) response.data);
            } else if (!promptIfLoggedOut(response)) {
                Log.e(TAG, "GetInboxTask failed: " + response.message);
                // Falls back to a generic error string when the response carries no message.
                Toast.makeText(getActivity(), response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
            }
            setUpView();
            // The pull spinner stops whether the load succeeded or failed.
            binding.ptrLayout.setRefreshing(false);
        }
    }

    /**
     * Deletes the selected messages, then drops them from the cache and refreshes the unread count.
     */
    private class DeleteMessagesTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context context;
        private String tenantCode;
        private String clientId;
        private ArrayList<String> messageKeys;

        public DeleteMessagesTask(Context context, String tenantCode, String clientId, ArrayList<String> messageKeys) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
            this.messageKeys = messageKeys;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (getActivity() != null) {
                LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
            }
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            return NetworkManager.getInstance().deleteInboxMessages(context, tenantCode, clientId, messageKeys);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            super.onPostExecute(response);

            if (getActivity() == null) {
                return;
            }
            dismissLoadingDialog();

            if (response.success) {
                // Works on a copy of the stored list and then stores the copy back.
                ArrayList<InboxItem> items = new ArrayList<>(getApplicationManager().getInboxItems());
                // Walks backwards so that removing index i does not shift the items not yet
                // visited. Only messages whose key is among the deleted keys are removed.
                for (int i = items.size() - 1; i >= 0; i--) {
                    if (items.get(i) instanceof InboxMessage && messageKeys.contains(items.get(i).getKey())) {
                        items.remove(i);
                    }
                }
                getApplicationManager().setInboxItems(items);
                getApplicationManager().fetchUserProfile(tenantCode, clientId, true);
                setUpView();
            } else if (!promptIfLoggedOut(response)) {
                Log.e(TAG, "DeleteMessagesTask failed: " + response.message);
                Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class InboxAdapter extends ArrayAdapter<InboxItem> {

        public InboxAdapter(Context context) {
            // Starts empty; setUpView fills it with clear and addAll.
            super(context, R.layout.inbox_list_item, new ArrayList<InboxItem>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is bound again instead of being inflated anew.
            InboxListItemBinding row = convertView == null
                    ? InboxListItemBinding.inflate(LayoutInflater.from(getContext()), parent, false)
                    : InboxListItemBinding.bind(convertView);
            InboxItem item = getItem(position);
            Organization org = getApplicationManager().getSelectedOrg();

            row.checkbox.setVisibility(selecting ? View.VISIBLE : View.GONE);
            // The checkbox cannot be tapped itself: its state mirrors the list view's checked
            // position, and it is enabled only for messages, the same rule SelectionListener
            // applies.
            row.checkbox.setClickable(false);
            row.checkbox.setEnabled(item instanceof InboxMessage);
            row.checkbox.setChecked(binding.inboxMessagesListView.isItemChecked(position));

            row.inboxMessageItemTitle.setText(getTitle(item));
            row.inboxMessageItemTitle.setTextColor(org.getMainColor());
            row.inboxMessageItemByline.setText(getByline(item));
            String body = getBody(item);
            row.inboxMessageItemBody.setText(body);
            row.inboxMessageItemBody.setVisibility(TextUtils.isEmpty(body) ? View.GONE : View.VISIBLE);
            // Shows a relative time string, or nothing when the item has no date.
            row.inboxMessageItemTimestamp.setText(item.getSortDate() == null ? ""
                    : DateTimeUtils.getInstance(getContext()).getTimeDiffString(item.getSortDate().getMillis(), false));

            // unread messages get a dot in the org's highlight colour
            if (item instanceof InboxMessage && !((InboxMessage) item).isRead()) {
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(org.getHighlightColor());
                row.inboxMessageItemUnread.setImageDrawable(dot);
                row.inboxMessageItemUnread.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line
                // up.
                row.inboxMessageItemUnread.setVisibility(View.INVISIBLE);
            }

            // invitations show the community icon, the others the sender's photo
            boolean isInvitation = item instanceof CommunityInvitation;
            row.inboxMessageItemInviteIcon.setVisibility(isInvitation ? View.VISIBLE : View.GONE);
            // The sender picture is made INVISIBLE rather than GONE, so invitation rows keep the
            // same layout as the other rows.
            row.inboxMessageItemIcon.setVisibility(isInvitation ? View.INVISIBLE : View.VISIBLE);
            if (isInvitation) {
                row.inboxMessageItemInviteIcon.setImageResource(R.drawable.nav_users3);
            } else {
                // In this branch any item that is not a message is cast to FriendRequest.
                String picUrl = item instanceof InboxMessage ? ((InboxMessage) item).getLinkToSenderSmallImage() : ((FriendRequest) item).getLinkToSmallImage();
                boolean isCompany = item instanceof InboxMessage ? ((InboxMessage) item).isSenderCompany() : ((FriendRequest) item).isCompany();
                // Company pictures are shown whole in a square frame, while person photos are
                // cropped into an oval.
                row.inboxMessageItemIcon.setOval(!isCompany);
                row.inboxMessageItemIcon.setScaleType(isCompany ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
                // The literal text "null" is treated like a missing URL and shows the no-photo
                // image.
                if (!TextUtils.isEmpty(picUrl) && !picUrl.equals("null")) {
                    PicassoHttp.getInstance(getContext()).load(picUrl).placeholder(R.drawable.nophoto).into(row.inboxMessageItemIcon);
                } else {
                    row.inboxMessageItemIcon.setImageResource(R.drawable.nophoto);
                }
            }

            return row.getRoot();
        }
    }

}
