/*
 * Tests the single-post pager reached from a thread's list and from one community's discussion
 * search, along with the compose screens it and the library open. Each test seeds a thread through
 * nm, signing in first as its author and then as the replier. It then starts the app signed in and
 * drives the screens with the ContentScreens helpers. Results are checked twice: on screen, and by
 * reading the same data back from the server. The unique suffix ties every subject and body to one
 * test instance, so searches and list heads find this test's posts.
 */
package net.rd.android.membercentric.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.DiscussionMessageComposeActivity;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.activity.LibraryEntryComposeActivity;
import net.rd.android.membercentric.activity.ThreadDetailActivity;
import net.rd.android.membercentric.model.DiscussionMessage;
import net.rd.android.membercentric.model.InboxMessage;
import net.rd.android.membercentric.model.LibraryDocument;
import net.rd.android.membercentric.model.LibraryFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 6: a discussion post in the pager (from a thread and from the discussions search) with
 * recommend, best answer, replies and forward; the mention lookup of the compose screen; files
 * attached to a discussion reply and to a new library document.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionPostDetailTest extends ContentScreens {

    /**
     * JUnit gives each test a new empty folder and deletes it afterwards; pickFile writes the
     * files it hands to the picker there.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * This is System.nanoTime in base 36, so a value of 1295 becomes zz; it keeps these posts
     * apart from posts made earlier on the same server.
     */
    private final String unique = Long.toString(System.nanoTime(), 36);

    //region Helpers

    /** A new thread of Anna's in Rose Growers with a reply of Ben's; returns the thread's posts. */
    private List<DiscussionMessage> thread(String subject) {
        signIn("anna", "tulip-2024");
        // A null parent key makes this an opening post, written by the member who will own the
        // thread.
        assertOk(nm.postDiscussionMessage(ctx, "GARDEN", null, subject, "<p>Which roses climb best? " + unique + "</p>", "dis-roses", null, null, false));
        // The post is found again by its subject, which includes unique, so the first of at most
        // five hits is this post. Its keys give the thread and the parent for the reply.
        DiscussionMessage first = ((List<DiscussionMessage>) nm.searchDiscussionMessages(ctx, "GARDEN", null, "dis-roses", subject, 5).data).get(0);
        signIn("ben", "fern-2024");
        // The opening post's key is passed as the parent, which puts the reply in the same thread.
        // The thread then holds two posts, with the opening post at index 0 and the reply at index
        // 1, as the tests assume.
        assertOk(nm.postDiscussionMessage(ctx, "GARDEN", null, "", "New Dawn climbs fast " + unique, "dis-roses", first.getDiscussionPostKey(), null, false));
        return posts(first.getThreadKey());
    }

    private List<DiscussionMessage> posts(String threadKey) {
        // The response carries its payload as an untyped data field, hence the cast.
        return (List<DiscussionMessage>) nm.getPostsForThread(ctx, "GARDEN", null, threadKey).data;
    }

    /** The thread screen as the discussions list opens it, with the post at position tapped: the pager. */
    private FragmentHostActivity openPost(String threadKey, int position, int count) {
        ThreadDetailActivity thread = Robolectric.buildActivity(ThreadDetailActivity.class,
                new Intent(ctx, ThreadDetailActivity.class).putExtra("ThreadKey", threadKey).putExtra("DiscussionKey", "dis-roses")).setup().get();
        // count is the number of rows the thread list must show, and position is the row of the
        // post to open.
        tapRow(rows(thread.getWindow().getDecorView(), R.id.threadListView, count), position);
        return follow(thread, FragmentHostActivity.class);
    }


    private static String body(View page) {
        // The body is rendered in a WebView, which texts cannot read, so the HTML is taken from
        // the shadow's last loadDataWithBaseURL call.
        return shadowOf((WebView) page.findViewById(R.id.listMessageDetailBody)).getLastLoadDataWithBaseURL().data;
    }

    /** Opens the FAB menu and taps one of its buttons. */
    private static void fab(Activity host, int button) {
        host.findViewById(R.id.fab_expand_menu_button).performClick();
        host.findViewById(button).performClick();
        idle();
    }

    private static String send(DiscussionMessageComposeActivity compose, String body) {
        ((EditText) compose.findViewById(R.id.composeText)).getText().append(body);
        // Clearing earlier toasts makes the wait below end only on the toast this send produces.
        ShadowToast.reset();
        shadowOf(compose).clickMenuItem(R.id.composeSend);
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers the file picker the activity opened with a new file. */
    private void pickFile(Activity from, String name, String content) throws Exception {
        // This consumes the pending for-result launch and checks that it is a GET_CONTENT picker
        // before answering it with RESULT_OK and the file's Uri.
        ShadowActivity.IntentForResult picker = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File file = new File(temp.getRoot(), name);
        Files.writeString(file.toPath(), content);
        shadowOf(from).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static String download(String url) throws Exception {
        // The whole download is read and decoded as UTF-8, the charset Files.writeString used in
        // pickFile.
        return new String(open(url).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    //endregion

    @Test
    public void postFromAThreadSwipesAndIsRecommendedAndTakenBack() {
        String subject = "Climbers " + unique;
        List<DiscussionMessage> posts = thread(subject);
        String reply = posts.get(1).getDiscussionPostKey();
        signIn("chloe", "moss-2024");
        // A third member recommends the reply first, so the screen starts at 1 recommendation and
        // the signed-in member's own recommendation takes it to 2.
        assertOk(nm.addDiscussionPostRecommendation(ctx, "GARDEN", null, reply));

        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        Fragment discussions = openDrawerRow("torino://current-tenant/all-discussions");
        // A first page holds at most 30 threads, and a full page adds a load-more row. So 30
        // threads give 31 rows, while 12 threads give 12 rows.
        int count = ((List<?>) nm.getRecentThreads(ctx, "GARDEN", null, null, 30).data).size();
        ListView threads = rows(discussions.getView(), R.id.listMessagesListView, count == 30 ? 31 : count);
        assertTrue(text(row(threads, 0)), text(row(threads, 0)).startsWith(subject + "|"));
        tapRow(threads, 0);
        ThreadDetailActivity thread = follow(main, ThreadDetailActivity.class);
        // Row 1 of the thread's 2 posts is the reply, so the pager opens on it.
        tapRow(rows(thread.getWindow().getDecorView(), R.id.threadListView, 2), 1);
        FragmentHostActivity host = follow(thread, FragmentHostActivity.class);

        View page = shownPage(host);
        assertTrue(texts(page).toString(), texts(page).containsAll(List.of("Ben Okafor", "RE: " + subject, "1 recommendation")));
        assertTrue(body(page), body(page).contains("New Dawn climbs fast " + unique));
        assertEquals("Rose Growers", host.getSupportActionBar().getSubtitle());
        ((ViewPager) host.findViewById(R.id.pager)).setCurrentItem(0);
        assertTrue(texts(shownPage(host)).containsAll(List.of("Anna Berg", subject)));
        ((ViewPager) host.findViewById(R.id.pager)).setCurrentItem(1);

        pick(host, "Recommend");
        waitFor("recommended", () -> texts(shownPage(host)).contains("2 recommendations"));
        // The post is read back from the server, which shows that the recommendation was stored
        // and not just drawn.
        DiscussionMessage read = posts(posts.get(0).getThreadKey()).get(1);
        assertEquals(2, read.getRecommendationCount());
        assertTrue(read.getContactKeysWhoRecommended().contains("c-anna"));
        // Once the post is recommended, the menu offers the opposite action, and picking it takes
        // the count back to 1.
        pick(host, "Remove Recommendation");
        waitFor("taken back", () -> texts(shownPage(host)).contains("1 recommendation"));
        read = posts(posts.get(0).getThreadKey()).get(1);
        assertEquals(1, read.getRecommendationCount());
        assertFalse(read.getContactKeysWhoRecommended().contains("c-anna"));
        assertTrue(menu(host).contains("Recommend"));
    }

    @Test
    public void onlyTheThreadsAuthorMarksAndUnmarksTheBestAnswer() {
        List<DiscussionMessage> posts = thread("Best climber " + unique);
        String threadKey = posts.get(0).getThreadKey();

        startSignedIn("ben", "fern-2024", "c-ben", "Ben Okafor");
        // The reply's author did not start the thread, so this member's menu must not offer the
        // best-answer action.
        FragmentHostActivity asBen = openPost(threadKey, 1, 2);
        shownPage(asBen);
        assertFalse(menu(asBen).toString(), menu(asBen).contains("Mark as Best Answer"));

        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        FragmentHostActivity host = openPost(threadKey, 1, 2);
        // For the thread's author, the badge is hidden until the post is marked.
        assertEquals(View.GONE, shownPage(host).findViewById(R.id.bestAnswer).getVisibility());
        pick(host, "Mark as Best Answer");
        waitFor("marked", () -> shownPage(host).findViewById(R.id.bestAnswer).getVisibility() == View.VISIBLE);
        assertTrue(texts(shownPage(host)).contains("Best Answer"));
        assertTrue(posts(threadKey).get(1).isAnswer());
        pick(host, "Unmark Best Answer");
        waitFor("unmarked", () -> shownPage(host).findViewById(R.id.bestAnswer).getVisibility() == View.GONE);
        assertFalse(posts(threadKey).get(1).isAnswer());
    }

    @Test
    public void replyToAllPostsInTheThreadAndReplyToSenderGoesToTheInbox() {
        List<DiscussionMessage> posts = thread("Trellis " + unique);
        String threadKey = posts.get(0).getThreadKey();
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        FragmentHostActivity host = openPost(threadKey, 1, 2);

        // Reply-all posts into the thread, so the form names the community and fills the subject
        // with RE: and the thread subject.
        fab(host, R.id.fabReplyAll);
        DiscussionMessageComposeActivity compose = follow(host, DiscussionMessageComposeActivity.class);
        View form = compose.getWindow().getDecorView();
        assertTrue(texts(form).toString(), texts(form).containsAll(List.of("Reply in", "Rose Growers")));
        assertEquals("RE: Trellis " + unique, ((TextView) compose.findViewById(R.id.composeSubject)).getText().toString());
        assertEquals("Message posted", send(compose, "A fan trellis works " + unique));
        // The thread now holds three posts, with the new one last and written by the signed-in
        // member.
        assertEquals(3, posts(threadKey).size());
        assertEquals("c-anna", posts(threadKey).get(2).getAuthorContactKey());

        // Reply-to-sender writes to the reply's author privately, and the thread still has three
        // posts afterwards.
        fab(host, R.id.fabReplySender);
        compose = follow(host, DiscussionMessageComposeActivity.class);
        assertTrue(texts(compose.getWindow().getDecorView()).containsAll(List.of("Reply to", "Ben Okafor")));
        assertEquals("Message posted", send(compose, "Just between us " + unique));
        assertEquals(3, posts(threadKey).size());
        signIn("ben", "fern-2024");
        boolean inBensInbox = false;
        // The recipient's first 50 inbox messages are searched for the private body from the
        // signed-in member. The loop ORs each check, so any one match is enough.
        for (InboxMessage m : (List<InboxMessage>) nm.getInboxMessages(ctx, "GARDEN", null, 1, 50, false).data) {
            inBensInbox |= m.getMessage() != null && m.getMessage().contains("Just between us " + unique) && "c-anna".equals(m.getFromContactKey());
        }
        assertTrue(inBensInbox);
    }

    @Test
    public void postFromTheDiscussionsSearchIsForwardedByEmail() {
        thread("Forward me " + unique);
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        Fragment discussions = openCommunityDiscussions("com-roses");
        // The search runs inside one community's discussions, and its single expected hit is the
        // reply, found by its unique body.
        searchFor(main, "New Dawn climbs fast " + unique, true);
        tapRow(rows(discussions.getView(), R.id.listMessagesListView, 1), 0);
        FragmentHostActivity host = follow(main, FragmentHostActivity.class);
        assertTrue(texts(shownPage(host)).contains("RE: Forward me " + unique));

        fab(host, R.id.fabForwardAsEmail);
        Intent mail = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("RE: Forward me " + unique, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The mail text must start with the author's name and a comma, and end with a blank line
        // and the plain post body; the part in between is not checked.
        assertTrue(text, text.startsWith("Ben Okafor, ") && text.endsWith("\n\nNew Dawn climbs fast " + unique));
    }

    @Test
    public void mentionLookupInsertsTheChosenMemberIntoThePost() {
        List<DiscussionMessage> posts = thread("Mention " + unique);
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        FragmentHostActivity host = openPost(posts.get(0).getThreadKey(), 1, 2);
        fab(host, R.id.fabReplyAll);
        DiscussionMessageComposeActivity compose = follow(host, DiscussionMessageComposeActivity.class);

        compose.findViewById(R.id.mentionLookupButton).performClick();
        // The lookup is started for a result, and the same intent later builds the finder and
        // routes its result back.
        Intent lookup = shadowOf(compose).getNextStartedActivityForResult().intent;
        FragmentHostActivity finder = Robolectric.buildActivity(FragmentHostActivity.class, lookup).setup().get();
        EditText search = finder.findViewById(R.id.searchText);
        // A term that matches no member sets an error on the search field instead of showing rows.
        search.setText("zzq");
        waitFor("no members", () -> search.getError() != null);
        assertEquals("No members found.", search.getError().toString());
        search.setText("Okaf");
        ListView found = rows(finder.getWindow().getDecorView(), R.id.mentionSearchResultsListView, 1);
        assertNull(search.getError());
        // A partial surname finds one member and clears the error. The row text holds the name,
        // the email and an empty last part.
        assertEquals("Ben Okafor|ben@garden.example|", text(found.getChildAt(0)));
        tapRow(found, 0);
        assertTrue(finder.isFinishing());
        // The finder's result code and intent are passed to compose by hand, as the system would
        // deliver them on return.
        shadowOf(compose).receiveResult(lookup, shadowOf(finder).getResultCode(), shadowOf(finder).getResultIntent());
        // The mention is inserted as @[display name](contact key) followed by a space. send then
        // appends to it, so the stored body is the token followed by the typed words.
        assertEquals("@[Ben Okafor](c-ben) ", ((EditText) compose.findViewById(R.id.composeText)).getText().toString());

        assertEquals("Message posted", send(compose, "knows " + unique));
        assertEquals("@[Ben Okafor](c-ben) knows " + unique, posts(posts.get(0).getThreadKey()).get(2).getBody());
    }

    @Test
    public void fileAttachedToAReplyIsPostedWithIt() throws Exception {
        List<DiscussionMessage> posts = thread("Attach " + unique);
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        FragmentHostActivity host = openPost(posts.get(0).getThreadKey(), 1, 2);
        fab(host, R.id.fabReplyAll);
        DiscussionMessageComposeActivity compose = follow(host, DiscussionMessageComposeActivity.class);

        compose.findViewById(R.id.attachFileButton).performClick();
        pickFile(compose, "trellis.txt", "Fan trellis plan " + unique);
        // Before sending, the attachment list shows its heading and the picked file's name.
        assertTrue(texts(compose.findViewById(R.id.attachmentManager)).containsAll(List.of("Attachments", "trellis.txt")));
        assertEquals("Message posted", send(compose, "Plan attached " + unique));
        // The third post is the new reply, and its attachments field must name the file.
        String attachments = posts(posts.get(0).getThreadKey()).get(2).getAttachments();
        assertTrue(attachments, attachments.contains("trellis.txt"));
    }

    @Test
    public void newLibraryDocumentTakesThePickedFilesButNotADeletedOne() throws Exception {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        // The library list depends on the member's communities, so the test waits until they are
        // loaded.
        waitFor("my communities", () -> !AppMgr.getInstance().getMyCommunities().isEmpty());
        View libraries = openDrawerRow("torino://current-tenant/library").getView();
        waitFor("libraries", () -> texts(libraries).contains("Rose Growers Library"));
        tap(libraries, "Rose Growers Library");
        FragmentHostActivity library = follow(main, FragmentHostActivity.class);
        // The button is looked up again on each poll, because it may not exist until the entries
        // have loaded.
        waitFor("entries", () -> library.findViewById(R.id.fabCompose) != null && library.findViewById(R.id.fabCompose).getVisibility() == View.VISIBLE);
        library.findViewById(R.id.fabCompose).performClick();
        LibraryEntryComposeActivity compose = follow(library, LibraryEntryComposeActivity.class);

        // Each click starts a new picker request, which the following pickFile consumes.
        compose.findViewById(R.id.attachFileButton).performClick();
        pickFile(compose, "draft.txt", "Old draft");
        compose.findViewById(R.id.attachFileButton).performClick();
        pickFile(compose, "final.txt", "Final plan " + unique);
        View files = compose.findViewById(R.id.attachmentManager);
        assertTrue(texts(files).containsAll(List.of("draft.txt", "final.txt")));
        ((View) find(files, "draft.txt").getParent()).findViewById(R.id.button_delete).performClick();
        assertFalse(texts(files).contains("draft.txt"));

        ((TextView) compose.findViewById(R.id.composeSubject)).setText("Plans " + unique);
        pick(compose, "Post");
        waitFor("posted", compose::isFinishing);
        assertEquals("Document posted.", ShadowToast.getTextOfLatestToast());
        LibraryDocument posted = null;
        // The document is found by its unique title among the member's first 100; the loop keeps
        // the last match.
        for (LibraryDocument d : (List<LibraryDocument>) nm.getMyLibraryDocuments(ctx, "GARDEN", null, 100).data) {
            posted = ("Plans " + unique).equals(d.getDocumentTitle()) ? d : posted;
        }
        assertNotNull(posted);
        List<LibraryFile> attached = ((LibraryDocument) nm.getLibraryDocument(ctx, "GARDEN", null, posted.getDocumentKey()).data).getFiles();
        // Only the file left in the list is attached, and its download returns exactly the text
        // pickFile wrote.
        assertEquals(1, attached.size());
        assertEquals("final.txt", attached.get(0).getFileName());
        assertEquals("Final plan " + unique, download(attached.get(0).getDownloadUrl()));
    }
}
