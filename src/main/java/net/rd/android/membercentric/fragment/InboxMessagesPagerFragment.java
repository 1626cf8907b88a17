/*
 * Shows AppMgr's inbox items in a ViewPager, one detail page per index, and keeps the action-bar
 * title and the floating action menu in step with the page shown. onCreate reads the opening index
 * and type, and setUpView checks them against AppMgr and jumps there once. After that, each page
 * selection goes through updateControls. Menu buttons act on the item at the pager's current
 * index. Reply and forward open other screens, and delete runs DeleteTask, whose success path
 * calls removeItemAt to drop the item and rebuild the pages. The adapter's count, the titles and
 * the actions all read AppMgr's inbox list by index.
 */
package net.rd.android.membercentric.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.activity.InboxMessageComposeActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.databinding.PagerInboxBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.CommunityInvitation;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.InboxItem;
import net.rd.android.membercentric.model.InboxMessage;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.util.Tools;

/**
 * Swipes through AppMgr's inbox items, one InboxMessageDetailFragment a page. Arguments: "idx",
 * the position of the opened item in getInboxItems(), and "MessageType", its type. The FAB menu
 * deletes, replies to or forwards (by e-mail or as a direct message) the message shown; friend
 * requests and invitations have no menu, their page answers them.
 */
public class InboxMessagesPagerFragment extends BaseFragment {

    private static final String TAG = "InboxMessagesPagerFrag";

    private PagerInboxBinding binding;
    private PagerAdapter adapter;
    /**
     * Index to open, taken from the arguments; setUpView sets it to -1 once applied, so later
     * calls keep the page the user swiped to.
     */
    private int selectedIdx = 0;
    private String messageType;
    /**
     * The last delete started. It is cancelled and cleared in onPause, and no new delete starts
     * while it is running.
     */
    private DeleteTask deleteTask;

    //region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Defaults to 0 when the argument is absent. The type may be null, and then setUpView
        // skips the type check.
        selectedIdx = args.getInt(Constants.INTENT_EXTRA_INDEX, 0);
        messageType = args.getString(Constants.INTENT_EXTRA_INBOX_ITEM_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();
        // Without an activity, a selected org (its colors style the buttons) or a container, an
        // empty placeholder is returned and binding stays null, so setUpView does nothing.
        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }
        binding = PagerInboxBinding.inflate(inflater, container, false);

        setUpButton(binding.fabReply, android.R.drawable.ic_menu_revert, R.string.InboxReply, org);
        setUpButton(binding.fabFowardAsDirectMessage, android.R.drawable.ic_menu_send, R.string.InboxForwardAsDirectMessage, org);
        setUpButton(binding.fabForwardAsEmail, android.R.drawable.ic_dialog_email, R.string.InboxForwardAsEmail, org);
        setUpButton(binding.fabDelete, android.R.drawable.ic_menu_delete, R.string.InboxMenuItemDelete, org);
        // The menu starts hidden; updateControls shows it only when the current page holds an
        // InboxMessage.
        binding.fab.setVisibility(View.GONE);

        adapter = new PagerAdapter(getChildFragmentManager());
        binding.pager.setAdapter(adapter);
        // Each swipe retitles the screen and shows or hides the menu for the new page.
        binding.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateControls(position);
            }
        });
        setUpView();
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
        super.onPause();
    }

    //endregion

    //region View

    @Override
    public void setUpView() {
        if (getActivity() == null || binding == null) {
            return;
        }
        // the opening index is applied once; an item no longer there (or of another type) ends the screen
        if (selectedIdx >= 0) {
            InboxItem item = getApplicationManager().getInboxItem(selectedIdx);
            if (item == null || (messageType != null && !messageType.equals(item.getType()))) {
                Log.e(TAG, "No inbox item of type " + messageType + " at " + selectedIdx);
                getActivity().finish();
                return;
            }
            // Passing false skips the scroll animation, so the screen opens directly on the tapped
            // item rather than sliding past the earlier pages.
            binding.pager.setCurrentItem(selectedIdx, false);
            selectedIdx = -1;
        }
        // Runs on every call, including after the one-time jump, so the title and menu match
        // whatever page is current.
        updateControls(binding.pager.getCurrentItem());
    }

    /**
     * Styles one menu button with the org's highlight color, using a darker shade when pressed. At
     * click time the item is looked up again from the pager's current index, and the click is
     * ignored unless that item is an InboxMessage. The button's view id tells onAction which
     * action was chosen.
     */
    private void setUpButton(FloatingActionButton button, int icon, int title, Organization org) {
        button.setIcon(icon);
        button.setTitle(getString(title));
        button.setColorNormal(org.getHighlightColor());
        button.setColorPressed(Tools.getDarkenedColor(org.getHighlightColor()));
        button.setOnClickListener(v -> {
            binding.fab.collapse();
            InboxItem item = getApplicationManager().getInboxItem(binding.pager.getCurrentItem());
            if (item instanceof InboxMessage) {
                onAction(v.getId(), binding.pager.getCurrentItem(), (InboxMessage) item);
            }
        });
    }

    /**
     * Title of the page shown; the FAB menu only for messages.
     */
    private void updateControls(int position) {
        InboxItem item = getApplicationManager().getInboxItem(position);
        // Collapsing first keeps an expanded menu from carrying over to a page of another kind.
        binding.fab.collapse();
        binding.fab.setVisibility(item instanceof InboxMessage ? View.VISIBLE : View.GONE);
        // Assumes the host is a BaseActivity. The title is left unchanged when there is no action
        // bar or no item at that index.
        ActionBar actionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (actionBar != null && item != null) {
            actionBar.setTitle(getPageTitle(item));
        }
    }

    /**
     * Messages use their subject and invitations their community name; any other item type gets
     * the fixed friend-request title.
     */
    private String getPageTitle(InboxItem item) {
        if (item instanceof InboxMessage) {
            return ((InboxMessage) item).getSubject();
        } else if (item instanceof CommunityInvitation) {
            return ((CommunityInvitation) item).getCommunityName();
        }
        return getString(R.string.InboxFriendRequestTitle);
    }

    /**
     * A null or empty display name falls back to the first and last names joined by a space:
     * display name "" with first "A" and last "B" gives "A B".
     */
    static String getSenderName(InboxMessage message) {
        return TextUtils.isEmpty(message.getFromDisplayName()) ? message.getFromFirstName() + " " + message.getFromLastName() : message.getFromDisplayName();
    }

    /**
     * Drops the item at position from AppMgr's inbox items and the pager; the screen closes when
     * nothing is left.
     */
    public void removeItemAt(int position) {
        // Ignores an out-of-range position, for example a removal for an index the list no longer
        // has.
        if (getActivity() == null || position < 0 || position >= getApplicationManager().getInboxItems().size()) {
            return;
        }
        // The removal is made on the list that getInboxItems() returns, which the adapter's count
        // and the index lookups read.
        getApplicationManager().getInboxItems().remove(position);
        if (getApplicationManager().getInboxItems().isEmpty()) {
            getActivity().finish();
            return;
        }
        // Because getItemPosition answers POSITION_NONE, every page is recreated, so each index
        // shows the item now at that index. The controls are then refreshed for whatever sits at
        // the current index.
        adapter.notifyDataSetChanged();
        updateControls(binding.pager.getCurrentItem());
    }

    //endregion

    //region Actions

    private void onAction(int id, int position, InboxMessage message) {
        // A null subject becomes empty, so the "[Subject]" templates below still yield a string.
        String subject = message.getSubject() == null ? "" : message.getSubject();
        if (id == R.id.fabDelete) {
            // A tap while a delete is running is ignored; a finished or never-started task is
            // replaced.
            if (deleteTask == null || !deleteTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                Organization org = getApplicationManager().getSelectedOrg();
                // The position is captured now and removed on success, so the page removed is the
                // one shown when the button was tapped.
                deleteTask = new DeleteTask(getActivity(), org.getTenantCode(), org.getHlClientId(), position, message.getMessageKey());
                deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (id == R.id.fabReply) {
            Intent intent = new Intent(getActivity(), InboxMessageComposeActivity.class);
            intent.putExtra(Constants.INTENT_EXTRA_MESSAGE_KEY, message.getMessageKey());
            intent.putExtra(Constants.INTENT_EXTRA_RECIPIENT_NAME, getSenderName(message));
            // The reply carries the original's message key, and the original subject replaces
            // "[Subject]" in the reply-subject template.
            intent.putExtra(Constants.INTENT_EXTRA_SUBJECT, getString(R.string.InboxReplySubject).replace("[Subject]", subject));
            startActivity(intent);
        } else {
            String forwardSubject = getString(R.string.InboxForwardSubject).replace("[Subject]", subject);
            // Body: two line breaks before the header, whose "[Name]" is replaced by the sender,
            // then the original message converted from HTML by Tools.convertHtml.
            String forwardBody = "\n\n" + getString(R.string.InboxForwardHeader).replace("[Name]", getSenderName(message))
                    + "\n" + Tools.convertHtml(message.getMessage());
            if (id == R.id.fabForwardAsEmail) {
                // ACTION_SENDTO with a bare mailto: URI offers only e-mail apps in the chooser,
                // with no recipient filled in.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, forwardSubject);
                intent.putExtra(Intent.EXTRA_TEXT, forwardBody);
                startActivity(Intent.createChooser(intent, getString(R.string.InboxForwardAsEmail)));
            } else {
                // Forwarding as a direct message opens the compose screen without a message key or
                // recipient name, unlike a reply.
                Intent intent = new Intent(getActivity(), InboxMessageComposeActivity.class);
                intent.putExtra(Constants.INTENT_EXTRA_SUBJECT, forwardSubject);
                intent.putExtra(Constants.INTENT_EXTRA_BODY, forwardBody);
                startActivity(intent);
            }
        }
    }

    /**
     * Deletes the message shown, then removes its page and refreshes the unread count.
     */
    private class DeleteTask extends AsyncTask<Void, Void, NetworkResponse> {

        /**
         * These values are captured on the UI thread when the task is built, so doInBackground
         * reads no fragment state.
         */
        private Context context;
        private String tenantCode;
        private String clientId;
        private int position;
        private String messageKey;

        public DeleteTask(Context context, String tenantCode, String clientId, int position, String messageKey) {
            this.context = context;
            this.tenantCode = tenantCode;
            this.clientId = clientId;
            this.position = position;
            this.messageKey = messageKey;
        }

        @Override
        protected void onPreExecute() {
            // Assumes the fragment is attached when the task starts. The dialog shown here is
            // closed in onPostExecute through the activity's dismissLoadingDialog.
            LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getActivity().getSupportFragmentManager(), "LoadingDialog");
        }

        @Override
        protected NetworkResponse doInBackground(Void... params) {
            ArrayList<String> keys = new ArrayList<>();
            keys.add(messageKey);
            // Sends a one-key list to the bulk delete call.
            return NetworkManager.getInstance().deleteInboxMessages(context, tenantCode, clientId, keys);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            // Skips all UI work when the fragment was detached while the request ran.
            if (getActivity() == null) {
                return;
            }
            ((BaseActivity) getActivity()).dismissLoadingDialog();
            if (response.success) {
                Toast.makeText(context, R.string.InboxMessageDeleted, Toast.LENGTH_SHORT).show();
                // The profile is refetched before the page is removed, because removeItemAt
                // finishes the activity when this was the last item.
                getApplicationManager().fetchUserProfile(tenantCode, clientId, true);
                removeItemAt(position);
            } else if (getString(R.string.LoginMessageInvalidCredentials).equals(response.message) || getString(R.string.ErrorSessionExpired).equals(response.message)) {
                ((BaseActivity) getActivity()).promptForLogin(getActivity());
            } else {
                // Any other failure is logged, and the server's message is shown as it came.
                Log.e(TAG, "DeleteTask failed: " + response.message);
                Toast.makeText(context, response.message, Toast.LENGTH_LONG).show();
            }
        }
    }

    //endregion

    //region Adapter

    /**
     * One InboxMessageDetailFragment per inbox item; every page is rebuilt after a removal, since
     * pages are made from their index alone.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Built with the child fragment manager from onCreateView, so the pages belong to this
         * fragment.
         */
        PagerAdapter(FragmentManager fm) {
            // only the page shown is resumed, so only that message is marked as read
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // The count is read from AppMgr each time, so the pager follows removals once
            // notifyDataSetChanged runs.
            return getApplicationManager().getInboxItems().size();
        }

        @Override
        public Fragment getItem(int position) {
            return InboxMessageDetailFragment.newInstance(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // After removing index 2 of 5, the page at index 2 must show the item that was at
            // index 3. Answering POSITION_NONE for every page forces that rebuild, where kept
            // pages would show stale items.
            return POSITION_NONE;
        }
    }

    //endregion
}
