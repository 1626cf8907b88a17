/*
 * Shows one inbox item as a detail page and lets the member act on it. Every method reads the item
 * through getItem, which looks up the stored inbox list at the index in the arguments, so the page
 * shows whatever sits at that index when it is read. setUpView fills author, date, subject, body
 * and picture according to the item's kind. onResume starts MarkAsReadTask for an unread message.
 * The buttons go through respond to RespondTask, which on success removes the item from the stored
 * list, through the parent pager when there is one.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.databinding.InboxMessageDetailContentBinding;
import net.rd.android.membercentric.model.CommunityInvitation;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.FriendRequest;
import net.rd.android.membercentric.model.InboxItem;
import net.rd.android.membercentric.model.InboxMessage;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.PicassoHttp;
import net.rd.android.membercentric.util.Tools;

import org.joda.time.DateTimeZone;

/**
 * One page of the inbox pager: the item at "idx" of AppMgr.getInboxItems(). A message is marked as
 * read when its page is shown; a friend request or community invitation is accepted or rejected
 * with the page's buttons, and then leaves the inbox.
 */
public class InboxMessageDetailFragment extends BaseFragment {

    private static final String TAG = "InboxMessageDetailFrag";

    private InboxMessageDetailContentBinding binding;
    /**
     * Never set back to null, so a page instance marks its message at most once.
     */
    private MarkAsReadTask markAsReadTask;
    /**
     * Kept so taps are ignored while an answer is still being sent.
     */
    private RespondTask respondTask;

    //region Constructor

    public static InboxMessageDetailFragment newInstance(int pos) {
        InboxMessageDetailFragment fragment = new InboxMessageDetailFragment();
        Bundle args = new Bundle();
        // The index refers to the stored inbox list and is looked up again on every getItem call.
        args.putInt(Constants.INTENT_EXTRA_INDEX, pos);
        fragment.setArguments(args);
        return fragment;
    }

    //endregion

    //region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no org, no container or no item at the index, a placeholder view is returned;
        // binding stays null, so setUpView and onResume skip their work.
        if (getApplicationManager().getSelectedOrg() == null || container == null || getItem() == null) {
            return new View(getActivity());
        }
        binding = InboxMessageDetailContentBinding.inflate(inflater, container, false);
        binding.inboxMessageDetailButtonConfirm.setOnClickListener(v -> respond(true));
        binding.inboxMessageDetailButtonReject.setOnClickListener(v -> respond(false));
        setUpView();
        return binding.getRoot();
    }

    /**
     * Only the page shown is resumed, so this marks the message the member is reading. The task is
     * not cancelled on pause: its result only updates the cache and the unread count.
     */
    @Override
    public void onResume() {
        super.onResume();
        InboxItem item = getItem();
        // Starts only when the view was built, the item is an unread message and this instance has
        // not started a task yet.
        if (binding != null && item instanceof InboxMessage && !((InboxMessage) item).isRead() && markAsReadTask == null) {
            Organization org = getApplicationManager().getSelectedOrg();
            // The application context is passed because MarkAsReadTask is static, touches no view
            // and keeps running after pause.
            markAsReadTask = new MarkAsReadTask(getActivity().getApplicationContext(), org.getTenantCode(), org.getHlClientId(), (InboxMessage) item);
            markAsReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //endregion

    //region View

    private InboxItem getItem() {
        // May return null; every caller checks for null before using the result.
        return getApplicationManager().getInboxItem(getArguments().getInt(Constants.INTENT_EXTRA_INDEX));
    }

    @Override
    public void setUpView() {
        InboxItem item = getItem();
        if (getActivity() == null || binding == null || item == null) {
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();
        String author;
        String subject;
        String body;
        String picUrl;
        boolean isCompany;
        if (item instanceof InboxMessage) {
            InboxMessage message = (InboxMessage) item;
            author = InboxMessagesPagerFragment.getSenderName(message);
            subject = message.getSubject();
            body = Tools.convertHtml(message.getMessage());
            picUrl = message.getLinkToSenderSmallImage();
            isCompany = message.isSenderCompany();
        } else if (item instanceof FriendRequest) {
            FriendRequest request = (FriendRequest) item;
            // Display name first, otherwise first and last name, the same fallback the inbox list
            // uses.
            author = TextUtils.isEmpty(request.getDisplayName()) ? request.getFirstName() + " " + request.getLastName() : request.getDisplayName();
            subject = getString(R.string.InboxFriendRequestTitle);
            // The "[Name]" placeholder in the request text is filled with the author just built.
            body = getString(R.string.InboxFriendRequestText).replace("[Name]", author);
            picUrl = request.getLinkToSmallImage();
            isCompany = request.isCompany();
        } else {
            CommunityInvitation invitation = (CommunityInvitation) item;
            author = invitation.getInvitedByDisplayName();
            subject = invitation.getCommunityName();
            body = invitation.getInvitationText();
            picUrl = invitation.getLinkToInvitedBySmallImage();
            isCompany = invitation.isSenderCompany();
        }

        binding.inboxMessageDetailAuthorName.setText(author);
        // Converts the date to the device's default time zone and formats it as month, day and
        // year, then hour, minute and AM/PM; shows nothing when there is no date.
        binding.inboxMessageDetailDate.setText(item.getSortDate() == null ? ""
                : item.getSortDate().withZone(DateTimeZone.getDefault()).toString("MMM d, yyyy',' h:mm a"));
        binding.inboxMessageDetailSubject.setText(subject);
        binding.inboxMessageDetailSubject.setTextColor(org.getMainColor());
        // The application manager's auto-link mask decides which patterns in the body become
        // links.
        binding.inboxMessageDetailBody.setAutoLinkMask(getApplicationManager().getAutoLinkMask());
        // A null body is shown as empty text.
        binding.inboxMessageDetailBody.setText(body == null ? "" : body);

        binding.inboxMessageDetailIcon.setOval(!isCompany);
        binding.inboxMessageDetailIcon.setScaleType(isCompany ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.CENTER_CROP);
        // The literal text "null" counts as a missing URL, as it does in the inbox list.
        if (!TextUtils.isEmpty(picUrl) && !picUrl.equals("null")) {
            PicassoHttp.getInstance(getActivity()).load(picUrl).placeholder(R.drawable.nophoto).into(binding.inboxMessageDetailIcon);
        } else {
            binding.inboxMessageDetailIcon.setImageResource(R.drawable.nophoto);
        }

        // Messages are never answered here, so only friend requests and invitations show the
        // buttons.
        boolean answerable = !(item instanceof InboxMessage);
        binding.inboxMessageDetailButtonsFrame.setVisibility(answerable ? View.VISIBLE : View.GONE);
        // Every setup shows the buttons and hides the spinner.
        showProgress(false);
    }

    private void showProgress(boolean busy) {
        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift while
        // the spinner shows.
        binding.inboxMessageDetailButtonsContainer.setVisibility(busy ? View.INVISIBLE : View.VISIBLE);
        binding.inboxMessageDetailSpinner.setVisibility(busy ? View.VISIBLE : View.GONE);
    }

    //endregion

    //region Tasks

    private void respond(boolean accept) {
        InboxItem item = getItem();
        // Ignores messages, missing items and taps that come while an answer is running.
        if (getActivity() == null || item instanceof InboxMessage || item == null
                || (respondTask != null && respondTask.getStatus().equals(AsyncTask.Status.RUNNING))) {
            return;
        }
        Organization org = getApplicationManager().getSelectedOrg();
        respondTask = new RespondTask(getActivity(), org.getTenantCode(), org.getHlClientId(), item, accept);
        respondTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Marks the message as read on the server, then in the cache, and lowers the stored unread
     * count at once; the profile fetch brings the server's count.
     */
    private static class MarkAsReadTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context context;
        private String tenantCode;
        private String clientId;
        private InboxMessage message;

        MarkAsReadTask(Context context, String tenantCode, String clientId, InboxMessage message) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
            this.message = message;
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            return NetworkManager.getInstance().markInboxMessageAsRead(context, tenantCode, clientId, message.getMessageKey());
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            if (!response.success) {
                Log.e(TAG, "MarkAsReadTask failed: " + response.message);
                return;
            }
            // Marks the message object the task was given as read; only after a successful
            // response.
            message.setRead(true);
            int count = PreferencesManager.getUnreadMessageCount(context, tenantCode);
            // The stored count drops by one but never below zero: a stored 3 becomes 2, and a
            // stored 0 stays 0.
            if (count > 0) {
                PreferencesManager.setUnreadMessageCount(context, tenantCode, count - 1);
            }
            AppMgr.getInstance().fetchUserProfile(tenantCode, clientId, true);
        }
    }

    /**
     * Accepts or rejects the friend request or community invitation shown; on success the item
     * leaves the inbox, and an accepted invitation reloads the member's communities for the drawer
     * (an accepted request, the contacts).
     */
    private class RespondTask extends AsyncTask<Void, Void, NetworkResponse> {

        private Context context;
        private String tenantCode;
        private String clientId;
        private InboxItem item;
        private boolean accept;

        RespondTask(Context context, String tenantCode, String clientId, InboxItem item, boolean accept) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
            this.item = item;
            this.accept = accept;
        }

        @Override
        protected void onPreExecute() {
            // The spinner replaces the buttons until onPostExecute runs.
            showProgress(true);
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            NetworkManager nm = NetworkManager.getInstance();
            // The item's kind and the accept flag pick one of four calls; any item that is not a
            // friend request is sent as a community invitation.
            if (item instanceof FriendRequest) {
                return accept ? nm.acceptFriendRequest(context, tenantCode, clientId, item.getKey())
                        : nm.rejectFriendRequest(context, tenantCode, clientId, item.getKey());
            }
            return accept ? nm.acceptCommunityInvitation(context, tenantCode, clientId, item.getKey())
                    : nm.rejectCommunityInvitation(context, tenantCode, clientId, item.getKey());
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            if (response.success) {
                if (item instanceof FriendRequest) {
                    // Success toasts use the context the task was given, not the fragment's
                    // activity.
                    Toast.makeText(context, accept ? R.string.InboxFriendRequestAccepted : R.string.InboxFriendRequestRejected, Toast.LENGTH_SHORT).show();
                    if (accept) {
                        getApplicationManager().fetchContacts(tenantCode, clientId);
                    }
                } else {
                    Toast.makeText(context, accept ? R.string.InboxInvitationAccepted : R.string.InboxInvitationRejected, Toast.LENGTH_SHORT).show();
                    if (accept) {
                        getApplicationManager().fetchCommunities(tenantCode, clientId, Constants.CommunityFilter.MINE);
                        getApplicationManager().fetchCommunities(tenantCode, clientId, Constants.CommunityFilter.CAN_JOIN);
                    }
                }
                // Under the pager, the pager removes the item at its current index in the stored
                // list; otherwise the item is removed from the stored list directly.
                if (getActivity() != null && getParentFragment() instanceof InboxMessagesPagerFragment) {
                    ((InboxMessagesPagerFragment) getParentFragment()).removeItemAt(getApplicationManager().getInboxItems().indexOf(item));
                } else {
                    getApplicationManager().getInboxItems().remove(item);
                }
                return;
            }
            // A failure is shown only while the page is attached and has its view.
            if (getActivity() == null || binding == null) {
                return;
            }
            showProgress(false);
            // The same two messages as in the inbox list count as a lost session and lead to the
            // login prompt; any other failure is logged and shown.
            if (getString(R.string.LoginMessageInvalidCredentials).equals(response.message) || getString(R.string.ErrorSessionExpired).equals(response.message)) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                Log.e(TAG, "RespondTask failed: " + response.message);
                Toast.makeText(context, response.message, Toast.LENGTH_LONG).show();
            }
        }
    }

    //endregion
}
