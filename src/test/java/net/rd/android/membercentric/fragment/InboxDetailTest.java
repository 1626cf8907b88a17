/*
 * Robolectric tests of the inbox list, its FragmentHostActivity detail pager, the compose activity
 * and the people picker, each checked on screen and against the server through nm. A test seeds a
 * message by signing in as the sender and sending it to the inbox owner, with a per-instance
 * unique suffix on the subject so rows already on the server cannot match. openRow pauses the main
 * controller and builds the detail from the started intent; backToInbox finishes it, resumes main
 * and reads the list again. The expected row count sums messages, contact requests and invitations
 * as the server reports them.
 */
package net.rd.android.membercentric.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.activity.InboxMessageComposeActivity;
import net.rd.android.membercentric.activity.PeoplePickerActivity;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.InboxMessage;
import net.rd.android.membercentric.model.MainMenuItem;
import net.rd.android.membercentric.model.Person;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The inbox's detail pager, compose and people picker, signed in as Ivy (her seed: a message from
 * Ben, contact requests from Dora and Eva, invitations to the Board Room and Rose Growers, and
 * the contacts Greta and Greenhouse Supply Co.).
 */
@RunWith(RobolectricTestRunner.class)
public class InboxDetailTest extends SignedInScreens {

    private static final String INBOX = "torino://current-tenant/inbox";
    /**
     * Base-36 form of nanoTime, appended to subjects so this test's message is told apart from any
     * left on the server.
     */
    private final String unique = Long.toString(System.nanoTime(), 36);
    /**
     * Set by openInbox and read by backToInbox and the compose test, so openInbox must run before
     * them.
     */
    private View inbox;

    private void messageToIvy(String subject) {
        signIn("ben", "fern-2024");
        // The body carries HTML bold markup; the detail and the forwarded text show it as plain
        // "Ask Finn for the key".
        assertOk(nm.sendInboxMessage(ctx, "GARDEN", null, subject, "Ask <b>Finn</b> for the key", "c-ivy", null));
    }

    private void startAsIvy() {
        startSignedIn("ivy", "willow-2024", "c-ivy", "Ivy Reed");
    }

    @SuppressWarnings("unchecked")
    private List<InboxMessage> messages(boolean sent) {
        // The sent flag picks the sent list when true and the received list when false.
        return (List<InboxMessage>) nm.getInboxMessages(ctx, "GARDEN", null, null, null, sent).data;
    }

    private InboxMessage message(String subject) {
        // First received message with exactly this subject, or null once it has been deleted.
        return messages(false).stream().filter(m -> subject.equals(m.getSubject())).findFirst().orElse(null);
    }

    /** Ivy's inbox from the drawer, with all the rows the server has for her. */
    private ListView openInbox() {
        // Expected rows: received messages plus contact requests plus community invitations, each
        // counted from the server.
        int count = messages(false).size() + ((List<?>) nm.getFriendRequests(ctx, "GARDEN", null, false).data).size()
                + ((List<?>) nm.getCommunityInvitations(ctx, "GARDEN", null).data).size();
        inbox = openDrawerRow(INBOX).getView();
        return rows(inbox, R.id.inboxMessagesListView, count);
    }

    /**
     * Searches only the children the list has drawn, not every adapter item, and fails with the
     * list's whole text when nothing starts with the prefix.
     */
    private static int find(ListView list, String start) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).startsWith(start)) {
                return i;
            }
        }
        throw new AssertionError(start + " not in " + text(list));
    }

    /** Taps the row; the detail pager opens over the main screen. */
    private FragmentHostActivity openRow(ListView list, String start) {
        tapRow(list, find(list, start));
        // The started intent is replayed into a newly built activity, since Robolectric does not
        // launch it; pausing main matches it going behind the detail.
        Intent intent = started(main, FragmentHostActivity.class);
        mainController.pause();
        return Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
    }

    /** Back from the detail to the main screen. */
    private ListView backToInbox(FragmentHostActivity host, int count) {
        // Finish, resume and idle in that order so the inbox fragment sees the return before its
        // rows are counted.
        host.finish();
        mainController.resume();
        idle();
        return rows(inbox, R.id.inboxMessagesListView, count);
    }


    private static String textOf(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String textOf(Activity activity, int id) {
        return textOf(activity.getWindow().getDecorView(), id);
    }

    private static void waitForToast(int text) {
        // The string resource is resolved to its text and compared with the latest toast until
        // they match.
        String expected = RuntimeEnvironment.getApplication().getString(text);
        waitFor(expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Menu actions sit on the activity's Toolbar, so the item is fired through its menu and idle
     * lets the handler run.
     */
    private static void tapMenu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    @Test
    public void openingAMessageShowsItMarksItReadAndLowersTheUnreadCount() {
        String subject = "Hose reel " + unique;
        messageToIvy(subject);
        startAsIvy();
        // Unread count taken before opening, so the stored count can be checked to fall by exactly
        // one.
        int unread = (int) messages(false).stream().filter(m -> !m.isRead()).count();
        ListView list = openInbox();
        // The unread marker is VISIBLE before opening and must be INVISIBLE after returning.
        assertEquals(View.VISIBLE, list.getChildAt(find(list, subject)).findViewById(R.id.inboxMessageItemUnread).getVisibility());

        // The prefix includes subject and sender, so only this message's row matches.
        FragmentHostActivity host = openRow(list, subject + "|Ben Okafor|");
        View page = shownPage(host);
        assertEquals(subject, host.getSupportActionBar().getTitle());
        assertEquals("Ben Okafor", textOf(page, R.id.inboxMessageDetailAuthorName));
        assertEquals("Ask Finn for the key", textOf(page, R.id.inboxMessageDetailBody));
        // An ordinary message hides the accept and decline buttons and shows the action fab; the
        // request test checks the reverse.
        assertEquals(View.GONE, page.findViewById(R.id.inboxMessageDetailButtonsFrame).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.fab).getVisibility());
        waitFor("the message read on the server", () -> message(subject).isRead());
        waitFor("the unread count", () -> PreferencesManager.getUnreadMessageCount(ctx, "GARDEN") == unread - 1);

        list = backToInbox(host, list.getCount());
        assertEquals(View.INVISIBLE, list.getChildAt(find(list, subject)).findViewById(R.id.inboxMessageItemUnread).getVisibility());
    }

    @Test
    public void deletingTheMessageShownRemovesItFromThePagerTheInboxAndTheServer() {
        String subject = "Old seeds " + unique;
        messageToIvy(subject);
        startAsIvy();
        ListView list = openInbox();
        // Taken before deletion, so the list is expected to shrink by one on return.
        int count = list.getCount();
        FragmentHostActivity host = openRow(list, subject);
        host.findViewById(R.id.fabDelete).performClick();
        waitForToast(R.string.InboxMessageDeleted);
        assertNull(message(subject));
        // After the delete, the pager shows a different message, so the subject on screen no
        // longer matches.
        assertFalse(textOf(shownPage(host), R.id.inboxMessageDetailSubject).equals(subject));

        list = backToInbox(host, count - 1);
        assertFalse(text(list).contains(subject));
    }

    @Test
    public void replyGoesToTheSenderAndForwardsCarryTheMessage() {
        String subject = "Tool shed " + unique;
        messageToIvy(subject);
        startAsIvy();
        FragmentHostActivity host = openRow(openInbox(), subject);

        host.findViewById(R.id.fabReply).performClick();
        InboxMessageComposeActivity reply = Robolectric.buildActivity(InboxMessageComposeActivity.class,
                started(host, InboxMessageComposeActivity.class)).setup().get();
        assertEquals("Re: " + subject, textOf(reply, R.id.composeSubject));
        assertEquals("Ben Okafor", textOf(reply, R.id.composeActionTarget));
        // A reply's recipient is fixed to the sender, so the choose-recipient button is hidden.
        assertEquals(View.GONE, reply.findViewById(R.id.composeChooseRecipient).getVisibility());
        ((TextView) reply.findViewById(R.id.composeText)).setText("I have it");
        tapMenu(reply, R.id.composeSend);
        waitForToast(R.string.InboxComposeSent);
        assertTrue(reply.isFinishing());

        host.findViewById(R.id.fabForwardAsEmail).performClick();
        // Forwarding by email goes through a chooser that wraps an ACTION_SENDTO with a bare
        // "mailto:" address.
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertEquals("Fwd: " + subject, email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Two blank lines, a header naming the sender, then the body with its HTML markup removed.
        String forwarded = "\n\n----- Message from Ben Okafor -----\nAsk Finn for the key";
        assertEquals(forwarded, email.getStringExtra(Intent.EXTRA_TEXT));

        // Forwarding as a direct message prefills subject and body but leaves the recipient to be
        // chosen.
        host.findViewById(R.id.fabFowardAsDirectMessage).performClick();
        InboxMessageComposeActivity forward = Robolectric.buildActivity(InboxMessageComposeActivity.class,
                started(host, InboxMessageComposeActivity.class)).setup().get();
        assertEquals("Fwd: " + subject, textOf(forward, R.id.composeSubject));
        assertEquals(forwarded, textOf(forward, R.id.composeText));
        assertEquals(View.VISIBLE, forward.findViewById(R.id.composeChooseRecipient).getVisibility());

        // Signs in as the original sender to read the reply from that side; its from key must be
        // the inbox owner's.
        signIn("ben", "fern-2024");
        InboxMessage answer = message("Re: " + subject);
        assertEquals("c-ivy", answer.getFromContactKey());
        assertEquals("I have it", answer.getMessage());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void contactRequestsAndInvitationsAreAcceptedOrDeclinedFromTheirPages() {
        startAsIvy();
        ListView list = openInbox();
        int count = list.getCount();
        FragmentHostActivity host = openRow(list, "Contact Request|Dora Hale|");
        View page = shownPage(host);
        assertEquals("Dora Hale would like to add you as a contact.", textOf(page, R.id.inboxMessageDetailBody));
        assertEquals(View.VISIBLE, page.findViewById(R.id.inboxMessageDetailButtonsFrame).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.fab).getVisibility());
        // Accepting a contact request shows a toast and moves the pager on to the next page.
        page.findViewById(R.id.inboxMessageDetailButtonConfirm).performClick();
        waitForToast(R.string.InboxFriendRequestAccepted);

        // the next page takes its place: the invitations, newest first
        page = shownPage(host);
        assertEquals("Rose Growers", host.getSupportActionBar().getTitle());
        assertEquals("Roses need you", textOf(page, R.id.inboxMessageDetailBody));
        page.findViewById(R.id.inboxMessageDetailButtonReject).performClick();
        waitForToast(R.string.InboxInvitationRejected);
        page = shownPage(host);
        assertEquals("Board Room", textOf(page, R.id.inboxMessageDetailSubject));
        page.findViewById(R.id.inboxMessageDetailButtonConfirm).performClick();
        waitForToast(R.string.InboxInvitationAccepted);

        // One request and two invitations handled, so three rows fewer.
        list = backToInbox(host, count - 3);
        host = openRow(list, "Contact Request|Eva Lind|");
        shownPage(host).findViewById(R.id.inboxMessageDetailButtonReject).performClick();
        waitForToast(R.string.InboxFriendRequestRejected);
        // The second contact request is rejected, four rows fewer in all, and no request or
        // invitation row may remain.
        list = backToInbox(host, count - 4);
        assertFalse(text(list).contains("Contact Request") || text(list).contains("Board Room") || text(list).contains("Rose Growers"));

        List<String> contacts = new ArrayList<>();
        ((List<Person>) nm.getContacts(ctx, "GARDEN", null, false, true).data).forEach(p -> contacts.add(p.getContactKey()));
        // The accepted requester is now a contact and the rejected one is not.
        assertTrue(contacts.contains("c-dora") && !contacts.contains("c-eva"));
        List<String> mine = new ArrayList<>();
        ((List<Community>) nm.getMyCommunities(ctx, "GARDEN").data).forEach(c -> mine.add(c.getCommunityKey()));
        // Only the accepted invitation's community is left among the member's communities.
        assertEquals(List.of("com-board"), mine);
        // The drawer is polled until the accepted community's row is in it and the declined one's
        // is not.
        waitFor("the Board Room in the drawer", () -> drawer().contains("community-com-board") && !drawer().contains("community-com-roses"));
    }

    /**
     * Space-joined ids of every drawer item, so callers test membership with contains.
     */
    private String drawer() {
        ListAdapter adapter = ((ListView) main.findViewById(R.id.nav_menu)).getAdapter();
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.append(((MainMenuItem) adapter.getItem(i)).getId()).append(' ');
        }
        return ids.toString();
    }

    @Test
    public void composeRefusesEmptyFieldsAndSendsToAMemberPickedFromContactsOrDirectory() {
        startAsIvy();
        openInbox();
        inbox.findViewById(R.id.fabCompose).performClick();
        InboxMessageComposeActivity compose = Robolectric.buildActivity(InboxMessageComposeActivity.class,
                started(main, InboxMessageComposeActivity.class)).setup().get();
        TextView subject = compose.findViewById(R.id.composeSubject);
        TextView body = compose.findViewById(R.id.composeText);
        subject.setText("Greenhouse key " + unique);
        body.setText("Under the pot");
        tapMenu(compose, R.id.composeSend);
        // With no recipient chosen, sending is refused with a toast before anything else.
        waitForToast(R.string.InboxComposeNoRecipient);

        compose.findViewById(R.id.composeChooseRecipient).performClick();
        // The picker is started for a result, in the mode for sending a direct message.
        ShadowActivity.IntentForResult request = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(Constants.TASK_TYPE_SEND_DIRECT_MESSAGE, request.intent.getStringExtra(Constants.INTENT_EXTRA_PICKER_MODE));
        PeoplePickerActivity picker = Robolectric.buildActivity(PeoplePickerActivity.class, request.intent).setup().get();
        assertEquals(ctx.getString(R.string.PeoplePickerTitle), picker.getSupportActionBar().getTitle());
        View root = picker.findViewById(R.id.peopleContainer);
        // The picker opens on the two contacts before any search.
        assertEquals("Greenhouse Supply Co.|Greta Vik|", text(rows(root, R.id.peopleListView, 2)));
        searchFor(picker, "vik", false);
        assertEquals("Greta Vik|", text(rows(root, R.id.peopleListView, 1)));
        // Switching to the directory shows a hint instead of rows until a search is made.
        root.findViewById(R.id.peopleButtonDirectory).performClick();
        idle();
        assertEquals(ctx.getString(R.string.PeopleDirectoryHint), textOf(root, R.id.peopleNoItemsText));
        searchFor(picker, "hale", true);
        tapRow(rows(root, R.id.peopleListView, 1), 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result intent is handed back to compose by hand, since Robolectric does not
        // deliver it.
        shadowOf(compose).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Dora Hale", textOf(compose, R.id.composeActionTarget));

        // A subject of one space counts as empty.
        subject.setText(" ");
        tapMenu(compose, R.id.composeSend);
        waitForToast(R.string.DiscussionComposeEmptyField);
        // Resets the toasts so the next wait cannot match the earlier toast with the same text.
        ShadowToast.reset();
        subject.setText("Greenhouse key " + unique);
        body.setText("");
        tapMenu(compose, R.id.composeSend);
        waitForToast(R.string.DiscussionComposeEmptyField);
        body.setText("Under the pot");
        tapMenu(compose, R.id.composeSend);
        waitForToast(R.string.InboxComposeSent);
        assertTrue(compose.isFinishing());
        // The sent list must hold the message with this subject addressed to the picked member's
        // contact key.
        assertTrue(messages(true).stream().anyMatch(m -> m.getSubject().equals("Greenhouse key " + unique) && "c-dora".equals(m.getToContactKey())));

        // the invite mode picks the same way under its own title
        PeoplePickerActivity invite = Robolectric.buildActivity(PeoplePickerActivity.class, new Intent(ctx, PeoplePickerActivity.class)
                .putExtra(Constants.INTENT_EXTRA_PICKER_MODE, Constants.TASK_TYPE_COMMUNITY_INVITE)).setup().get();
        // Invite mode shows its own title instead of the direct-message one.
        assertEquals(ctx.getString(R.string.PeoplePickerInviteTitle), invite.getSupportActionBar().getTitle());
        tapRow(rows(invite.findViewById(R.id.peopleContainer), R.id.peopleListView, 2), 1);
        // Tapping row 1 returns that contact's key in the result's contact-key extra.
        assertEquals("4c2d8e1f-6a5b-4f37-b9c0-e3d7a1f5c264", shadowOf(invite).getResultIntent().getStringExtra(Constants.INTENT_EXTRA_CONTACT_KEY));
    }
}
