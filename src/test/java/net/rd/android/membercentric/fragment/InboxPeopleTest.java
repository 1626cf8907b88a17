/*
 * Drives the inbox, people, profile and QR code screens under Robolectric while signed in as FINN,
 * checking both what the screens show and what the server calls in nm return afterwards. Expected
 * row counts come from those same calls (inboxCount, getContacts), so each assertion follows the
 * live data rather than fixed numbers. Helpers switch the signed-in account (messageToFinn),
 * locate list rows and action items by text, open a profile activity and feed a scanner result
 * back to QRCodeActivity. Several tests send or delete data, and they stay repeatable by tagging
 * their subjects with unique.
 */
package net.rd.android.membercentric.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.Intents;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.QRCodeActivity;
import net.rd.android.membercentric.activity.UserProfileActivity;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.model.FriendRequest;
import net.rd.android.membercentric.model.InboxMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Inbox, People, profiles and the QR code, signed in as Finn: his messages, contact request and
 * invitation; his contacts Ben and Chloe; the directory; Greta's code to scan.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxPeopleTest extends SignedInScreens {

    /**
     * Base-36 form of System.nanoTime(), for example 1295 becomes "zz", so subjects sent in one
     * run differ from those left by earlier runs and prefix or contains checks match only this
     * run's data.
     */
    private final String unique = Long.toString(System.nanoTime(), 36);

    /** Inbox rows Finn has now: messages, contact requests and invitations. */
    private int inboxCount() {
        // Adds the sizes of the three lists the inbox merges, so a caller can require that the
        // list shows exactly this many rows; the result is read fresh from the server on every
        // call.
        return ((List<?>) nm.getInboxMessages(ctx, "GARDEN", null, null, null, false).data).size()
                + ((List<?>) nm.getFriendRequests(ctx, "GARDEN", null, false).data).size()
                + ((List<?>) nm.getCommunityInvitations(ctx, "GARDEN", null).data).size();
    }

    /**
     * Signs in as the sender for the send call, then signs back in as the recipient, so later nm
     * calls in the test run under the recipient's account again.
     */
    private void messageToFinn(String subject) {
        signIn("ben", "fern-2024");
        assertOk(nm.sendInboxMessage(ctx, "GARDEN", null, subject, "From Ben", FINN, null));
        signIn("finn", "birch-2024");
    }

    /**
     * Scans only the list's current child views, not the adapter, and returns the first index
     * whose text starts with the prefix; fields in the prefixes end in '|', as the rows' text is
     * compared that way throughout. It throws instead of returning -1 so a missing row fails the
     * test at once.
     */
    private static int find(ListView list, String start) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).startsWith(start)) {
                return i;
            }
        }
        throw new AssertionError(start + " not listed");
    }

    /** The action bar's (or action mode's) item with the given title. */
    private static View actionItem(View v, String title) {
        // Depth-first search of the view tree that returns the first match in child order, or
        // null. contentEquals compares the item's CharSequence title with the string, so a title
        // that is not a String still matches.
        if (v instanceof ActionMenuItemView && title.contentEquals(((ActionMenuItemView) v).getItemData().getTitle())) {
            return v;
        }
        // The instanceof test sits in the loop condition, so a leaf view ends the loop before any
        // cast.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = actionItem(((ViewGroup) v).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void inboxListsAllKindsNewestFirstWithUnreadMarksTabsSearchAndRefresh() {
        startSignedIn("finn", "birch-2024", FINN, "Finn Holm");
        // Taken before the screen opens, so the list must show every message, request and
        // invitation that exists at that moment.
        int count = inboxCount();
        View inbox = openDrawerRow("torino://current-tenant/inbox").getView();
        ListView list = rows(inbox, R.id.inboxMessagesListView, count);
        int compost = find(list, "Compost bins|Ben Okafor|Shall we order compost bins together?|");
        int request = find(list, "Contact Request|Eva Lind|");
        int invitation = find(list, "Rose Growers|Anna Berg|Grow roses with us|");
        int seeds = find(list, "Thanks for the seeds|Chloe Martin|");
        // Fixture rows of all three kinds must appear in one list ordered newest first, not
        // grouped by kind.
        assertTrue(compost < request && request < invitation && invitation < seeds);
        assertEquals(View.VISIBLE, list.getChildAt(compost).findViewById(R.id.inboxMessageItemUnread).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(seeds).findViewById(R.id.inboxMessageItemUnread).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(invitation).findViewById(R.id.inboxMessageItemInviteIcon).getVisibility());

        // The first click filters to contact requests; the second click on the same button returns
        // to the full list, as the count check that follows shows.
        inbox.findViewById(R.id.inboxButtonFriendRequests).performClick();
        assertTrue(text(rows(inbox, R.id.inboxMessagesListView, count - 3).getChildAt(0)).startsWith("Contact Request|"));
        inbox.findViewById(R.id.inboxButtonFriendRequests).performClick();
        rows(inbox, R.id.inboxMessagesListView, count);
        inbox.findViewById(R.id.inboxButtonMessages).performClick();
        rows(inbox, R.id.inboxMessagesListView, 2);
        ((EditText) inbox.findViewById(R.id.inboxMessagesSearchBox)).setText("MARIGOLDS");
        assertTrue(text(rows(inbox, R.id.inboxMessagesListView, 1).getChildAt(0)).startsWith("Thanks for the seeds|"));
        inbox.findViewById(R.id.inboxMessagesSearchBoxCancelButton).performClick();
        rows(inbox, R.id.inboxMessagesListView, 2);

        // Sent after the inbox has loaded, so the message can only appear through the
        // pull-to-refresh below; it must then be the top row and the spinner must have stopped.
        messageToFinn("Seed potatoes " + unique);
        SwipeRefreshLayout ptr = inbox.findViewById(R.id.ptr_layout);
        pullToRefresh(ptr);
        list = rows(inbox, R.id.inboxMessagesListView, 3);
        assertTrue(text(list.getChildAt(0)).startsWith("Seed potatoes " + unique + "|Ben Okafor|"));
        assertFalse(ptr.isRefreshing());
    }

    @Test
    public void inboxPeopleAndProfileLeftWhileLoadingLoadOnReturn() {
        startSignedIn("finn", "birch-2024", FINN, "Finn Holm");
        int count = inboxCount();
        int contacts = ((List<?>) nm.getContacts(ctx, "GARDEN", null, false, true).data).size();
        // One-element array so the lambda can hand the view back; a local assigned inside a lambda
        // must be effectively final.
        View[] screen = new View[1];
        leftWhileLoading(mainController, () -> screen[0] = openDrawerRow("torino://current-tenant/inbox").getView());
        rows(screen[0], R.id.inboxMessagesListView, count);
        noLoadingDialog(main);
        leftWhileLoading(mainController, () -> screen[0] = openDrawerRow("torino://current-tenant/people").getView());
        rows(screen[0], R.id.peopleListView, contacts);
        noLoadingDialog(main);
        leftWhileLoading(mainController, () -> screen[0] = openDrawerRow("torino://current-tenant/user-profile").getView());
        waitFor("my profile", () -> ((TextView) screen[0].findViewById(R.id.userProfileName)).getText().toString().equals("Finn Holm"));
        noLoadingDialog(main);
    }

    @Test
    public void onlyMessagesAreSelectableAndDeletingOneLowersTheUnreadBadge() {
        // Sent before the activity starts, so the message is already there on the first load and
        // adds one unread message.
        messageToFinn("Old news " + unique);
        startSignedIn("finn", "birch-2024", FINN, "Finn Holm");
        int count = inboxCount();
        // Counts unread messages on the server, the baseline that the badge must drop by one from
        // after the deletion.
        int unread = (int) ((List<InboxMessage>) nm.getInboxMessages(ctx, "GARDEN", null, null, null, false).data).stream().filter(m -> !m.isRead()).count();
        View inbox = openDrawerRow("torino://current-tenant/inbox").getView();
        ListView list = rows(inbox, R.id.inboxMessagesListView, count);
        // Checking a contact request row must leave nothing checked: only messages can be
        // selected.
        list.setItemChecked(find(list, "Contact Request|"), true);
        idle();
        assertEquals(0, list.getCheckedItemCount());

        int old = find(list, "Old news " + unique);
        list.setItemChecked(old, true);
        idle();
        // Fetches the list again after idling, since selection mode may have rebuilt its rows.
        list = rows(inbox, R.id.inboxMessagesListView, count);
        assertEquals(1, list.getCheckedItemCount());
        assertEquals(View.VISIBLE, list.getChildAt(old).findViewById(R.id.checkbox).getVisibility());
        // Searched from the window's decor view because the delete item belongs to the action mode
        // bar, which is not inside the fragment's view.
        View delete = actionItem(main.getWindow().getDecorView(), ctx.getString(R.string.InboxMenuItemDelete));
        assertNotNull(delete);
        delete.performClick();
        list = rows(inbox, R.id.inboxMessagesListView, count - 1);
        assertFalse(text(list).contains("Old news " + unique));
        for (InboxMessage m : (List<InboxMessage>) nm.getInboxMessages(ctx, "GARDEN", null, null, null, false).data) {
            assertFalse(m.getSubject().equals("Old news " + unique));
        }

        // Waits for the stored unread count before pause and resume, so the drawer badge is
        // rebuilt from the updated value.
        waitFor("the unread count", () -> PreferencesManager.getUnreadMessageCount(ctx, "GARDEN") == unread - 1);
        mainController.pause().resume();
        ListView drawer = main.findViewById(R.id.nav_menu);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Builds each drawer row from the adapter with no recycled view, so rows that are not
            // laid out are checked too; only the row tagged with the inbox link is asserted.
            View row = drawer.getAdapter().getView(i, null, drawer);
            if ("torino://current-tenant/inbox".equals(row.getTag())) {
                assertEquals(String.valueOf(unread - 1), ((TextView) row.findViewById(R.id.badgeLabel)).getText().toString());
            }
        }
    }

    @Test
    public void peopleListsContactsAndDirectoryAndProfilesAddOrRemoveContacts() {
        startSignedIn("finn", "birch-2024", FINN, "Finn Holm");
        View me = openDrawerRow("torino://current-tenant/user-profile").getView();
        waitFor("my profile", () -> ((TextView) me.findViewById(R.id.userProfileName)).getText().toString().equals("Finn Holm"));
        assertEquals("finn@garden.example", ((TextView) me.findViewById(R.id.userProfileEmail)).getText().toString());
        // On the member's own profile the add or remove contact button is hidden.
        assertEquals(View.GONE, me.findViewById(R.id.userProfileContactButton).getVisibility());

        View people = openDrawerRow("torino://current-tenant/people").getView();
        ListView list = rows(people, R.id.peopleListView, 2);
        assertEquals("Ben Okafor|Chloe Martin|", text(list));
        searchFor(main, "chl", false);
        list = rows(people, R.id.peopleListView, 1);
        tapRow(list, 0);
        // A profile opened from the contacts list offers removal; after the click the same button
        // must switch to the add label.
        Activity chloe = profile(started(main, UserProfileActivity.class), "Chloe Martin", R.string.UserProfileRemoveContact);
        chloe.findViewById(R.id.userProfileContactButton).performClick();
        waitFor("the removal", () -> ctx.getString(R.string.UserProfileContactRemoved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ctx.getString(R.string.UserProfileAddContact), ((TextView) chloe.findViewById(R.id.userProfileContactButton)).getText().toString());

        // Pause and resume reload the people list, and clearing the search then shows only the
        // remaining contact.
        mainController.pause().resume();
        searchFor(main, "", false);
        assertEquals("Ben Okafor|", text(rows(people, R.id.peopleListView, 1)));

        people.findViewById(R.id.peopleButtonDirectory).performClick();
        idle();
        // The directory tab lists no one until a search is made, and shows the hint instead.
        assertEquals(ctx.getString(R.string.PeopleDirectoryHint), ((TextView) people.findViewById(R.id.peopleNoItems)).getText().toString());
        searchFor(main, "greenhouse", true);
        tapRow(rows(people, R.id.peopleListView, 1), 0);
        Activity company = profile(started(main, UserProfileActivity.class), "Greenhouse Supply Co.", R.string.UserProfileAddContact);
        company.findViewById(R.id.userProfileContactButton).performClick();
        // Adding a directory member sends a contact request rather than making a contact at once,
        // hence the request-sent toast.
        waitFor("the request", () -> ctx.getString(R.string.QRCodeToastRequestSent).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the profile screen and waits for the member's name and contact button. */
    private Activity profile(Intent intent, String name, int button) {
        // setup() runs the activity through create, start and resume with the given intent; the
        // contact button becoming visible is the sign that the profile has loaded, and only then
        // are the name and button label compared.
        Activity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        TextView action = profile.findViewById(R.id.userProfileContactButton);
        waitFor(name, () -> action.getVisibility() == View.VISIBLE);
        assertEquals(name, ((TextView) profile.findViewById(R.id.userProfileName)).getText().toString());
        assertEquals(ctx.getString(button), action.getText().toString());
        return profile;
    }

    /** Scans a code: the scanner's result comes back the way zxing's IntentIntegrator delivers it. */
    private void scan(ActivityController<QRCodeActivity> qr, String contents) {
        // Clears earlier toasts so getTextOfLatestToast afterwards can only come from this scan.
        ShadowToast.reset();
        qr.get().findViewById(R.id.btnScan).performClick();
        // Takes the intent the scan button started for a result, so the reply below is delivered
        // against that same request.
        ShadowActivity.IntentForResult scanner = shadowOf(qr.get()).getNextStartedActivityForResult();
        // Pausing before the result and resuming after it matches the activity being covered by
        // the scanner and then returning to the front.
        qr.pause();
        shadowOf(qr.get()).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, contents).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
        qr.resume();
        idle();
    }

    @Test
    public void qrCodeShowsMyCodeAndAScannedMemberGetsAContactRequest() throws Exception {
        startSignedIn("finn", "birch-2024", FINN, "Finn Holm");
        View people = openDrawerRow("torino://current-tenant/people").getView();
        // The help popup starts visible and must stay hidden once the QR code menu item has been
        // used, even when the people screen is opened again.
        assertEquals(View.VISIBLE, people.findViewById(R.id.helpPopup).getVisibility());
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar item is found by its title and run through performIdentifierAction, the same
        // path a tap on the item takes.
        for (int i = 0; i < toolbar.getMenu().size(); i++) {
            if (ctx.getString(R.string.QRCodeActivityLabel).equals(toolbar.getMenu().getItem(i).getTitle().toString())) {
                toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(i).getItemId(), 0);
            }
        }
        assertEquals(View.GONE, people.findViewById(R.id.helpPopup).getVisibility());
        Intent intent = started(main, QRCodeActivity.class);
        assertEquals(View.GONE, openDrawerRow("torino://current-tenant/people").getView().findViewById(R.id.helpPopup).getVisibility());

        // Declares a camera on the shadow package manager before the QR activity is built.
        shadowOf(ctx.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ActivityController<QRCodeActivity> qr = Robolectric.buildActivity(QRCodeActivity.class, intent).setup();
        // Reads the displayed bitmap's pixels and decodes them with zxing's QRCodeReader, so the
        // check covers the image itself, which must encode FINN's contact key.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.get().findViewById(R.id.myQrCode)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        assertEquals(FINN, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());

        // Each scan leads to a different outcome: a value that is not accepted gives the
        // invalid-code toast, the member's own key gives the self toast, and another member's key
        // sends a contact request, which is then confirmed on the server.
        scan(qr, "c-ben");
        assertEquals(ctx.getString(R.string.QRCodeInvalid), ShadowToast.getTextOfLatestToast());
        scan(qr, FINN);
        assertEquals(ctx.getString(R.string.QRCodeIsSelfMessage), ShadowToast.getTextOfLatestToast());
        scan(qr, GRETA);
        TextView help = qr.get().findViewById(R.id.scanButtonHelpText);
        waitFor("the request", () -> help.getText().toString().equals("A contact request was sent to Greta Vik."));
        assertTrue(((List<FriendRequest>) nm.getFriendRequests(ctx, "GARDEN", null, true).data).stream()
                .anyMatch(r -> r.getRequesteeContactKey().equals(GRETA)));

        // Ben scans a link to Finn, already his contact: the dialog leads to Finn's profile
        startSignedIn("ben", "fern-2024", "c-ben", "Ben Okafor");
        qr = Robolectric.buildActivity(QRCodeActivity.class, intent).setup();
        // A profile link naming an existing contact opens a dialog; its positive button must start
        // the profile activity with the key in the ContactKey extra, and that profile offers
        // removal.
        scan(qr, "https://garden.example/profile/" + FINN);
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent finn = started(qr.get(), UserProfileActivity.class);
        assertEquals(FINN, finn.getStringExtra("ContactKey"));
        profile(finn, "Finn Holm", R.string.UserProfileRemoveContact);
    }
}
