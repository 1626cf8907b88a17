/*
 * Tests the drawer's discussion list and the screens it leads to, against the server reached
 * through nm. Most tests seed posts or threads through nm and then start the app signed in. They
 * move from list to thread to pager to compose by reading the intent each screen started and
 * building the next activity from it. Controllers are paused and resumed to leave a screen and
 * come back to it. Expected row counts are worked out from the server with threadCount, so they
 * match whatever data the server already holds.
 */
package net.rd.android.membercentric.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.List;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.DiscussionMessageComposeActivity;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.activity.ThreadDetailActivity;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.DiscussionMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Discussions from the drawer: the recent threads, a thread's posts, replying, a new thread to a
 * chosen community, and search with its "load more" row in one community's list.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionsScreensTest extends SignedInScreens {

    /**
     * A base-36 nanoTime suffix marks this instance's subjects and bodies, so searches find the
     * posts made here.
     */
    private final String unique = Long.toString(System.nanoTime(), 36);

    private List<DiscussionMessage> search(String terms) {
        // Only the roses discussion is searched, for up to 50 hits. Callers search for text that
        // contains unique, so get(0) is the post just written.
        return (List<DiscussionMessage>) nm.searchDiscussionMessages(ctx, "GARDEN", null, "dis-roses", terms, 50).data;
    }

    private static String tag(ListView list, int position) {
        return String.valueOf(row(list, position).getTag());
    }

    /** Taps a post of the thread, which opens it in the post pager, and replies to all from there. */
    private static Intent reply(ActivityController<ThreadDetailActivity> thread, ListView posts, int position) {
        tapRow(posts, position);
        // The pager intent is taken from the thread screen and used to build the pager by hand.
        // The reply-all intent is returned unbuilt, so the caller can check its extras first.
        FragmentHostActivity pager = Robolectric.buildActivity(FragmentHostActivity.class, started(thread.get(), FragmentHostActivity.class)).setup().get();
        idle();
        pager.findViewById(R.id.fabReplyAll).performClick();
        return started(pager, DiscussionMessageComposeActivity.class);
    }

    /** Types into the compose screen and sends; returns the toast it shows. */
    private static String send(ActivityController<DiscussionMessageComposeActivity> compose, String subject, String body) {
        ((EditText) compose.get().findViewById(R.id.composeSubject)).setText(subject);
        ((EditText) compose.get().findViewById(R.id.composeText)).setText(body);
        // Earlier toasts are cleared, so the wait ends on this send's own toast, whether it
        // reports success or a refusal.
        ShadowToast.reset();
        shadowOf(compose.get()).clickMenuItem(R.id.composeSend);
        waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void threadFromTheListShowsPostsBestAnswerAndTakesAReply() {
        String subject = "Mildew " + unique;
        // Eight copies of a 40-character sentence plus unique give a body of over 320 characters,
        // which the list cuts to a preview with a show-more button.
        String longBody = "Powdery mildew is back on the climbers. ".repeat(8) + unique;
        signIn("anna", "tulip-2024");
        assertOk(nm.postDiscussionMessage(ctx, "GARDEN", null, subject, "<p>" + longBody + "</p>", "dis-roses", null, null, false));
        String first = search(subject).get(0).getDiscussionPostKey();
        signIn("ben", "fern-2024");
        assertOk(nm.postDiscussionMessage(ctx, "GARDEN", null, "", "Spray with diluted milk " + unique, "dis-roses", first, null, false));
        DiscussionMessage reply = search("milk " + unique).get(0);
        signIn("anna", "tulip-2024");
        // The thread's author marks the reply as best answer before the screens open.
        assertOk(nm.discussionMessageToggleBestAnswer(ctx, "GARDEN", null, reply.getDiscussionPostKey()));

        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        Fragment discussions = openDrawerRow("torino://current-tenant/all-discussions");
        ListView threads = rows(discussions.getView(), R.id.listMessagesListView, threadCount(null));
        // The row's labels are joined by bars: the subject, the community and the last poster,
        // then text up to the reply count.
        assertTrue(text(row(threads, 0)), text(row(threads, 0)).matches(subject + "\\|Rose Growers\\|Ben Okafor\\|.*1 reply\\|.*"));
        tapRow(threads, 0);
        // The intent the list launched must carry the thread's discussion key.
        Intent open = started(main, ThreadDetailActivity.class);
        assertEquals("dis-roses", open.getStringExtra("DiscussionKey"));

        mainController.pause();
        ActivityController<ThreadDetailActivity> thread = Robolectric.buildActivity(ThreadDetailActivity.class, open).setup();
        ListView posts = rows(thread.get().getWindow().getDecorView(), R.id.threadListView, 2);
        View opening = posts.getChildAt(0);
        TextView preview = opening.findViewById(R.id.originalMessagePreview);
        assertTrue(preview.getText().toString().endsWith("..."));
        assertEquals(View.GONE, opening.findViewById(R.id.iconBestAnswer).getVisibility());
        // Show more re-renders the list, so the rows are fetched again before the full body and
        // the hidden button are checked.
        opening.findViewById(R.id.showMoreButton).performClick();
        posts = rows(thread.get().getWindow().getDecorView(), R.id.threadListView, 2);
        opening = posts.getChildAt(0);
        assertEquals(longBody, ((TextView) opening.findViewById(R.id.originalMessagePreview)).getText().toString());
        assertEquals(View.GONE, opening.findViewById(R.id.showMoreButton).getVisibility());
        // The reply carries the best-answer icon, and its short body gets no show-more button.
        assertEquals(View.VISIBLE, posts.getChildAt(1).findViewById(R.id.iconBestAnswer).getVisibility());
        assertEquals(View.GONE, posts.getChildAt(1).findViewById(R.id.showMoreButton).getVisibility());

        Intent answer = reply(thread, posts, 1);
        // The compose intent names the tapped reply as the post being answered.
        assertEquals(reply.getDiscussionPostKey(), answer.getStringExtra("DiscussionPostKey"));
        // The thread screen is paused while compose is in front. It is resumed after sending, and
        // then shows the new post as its third row.
        thread.pause();
        ActivityController<DiscussionMessageComposeActivity> compose = Robolectric.buildActivity(DiscussionMessageComposeActivity.class, answer).setup();
        assertEquals(reply.getSubject(), ((EditText) compose.get().findViewById(R.id.composeSubject)).getText().toString());
        // A body of one space counts as empty and is refused; the second send with real text posts
        // and finishes the screen.
        assertEquals(ctx.getString(R.string.DiscussionComposeEmptyField), send(compose, reply.getSubject(), " "));
        assertEquals(ctx.getString(R.string.DiscussionComposePosted), send(compose, reply.getSubject(), "Thanks, that worked " + unique));
        assertTrue(compose.get().isFinishing());

        thread.resume();
        posts = rows(thread.get().getWindow().getDecorView(), R.id.threadListView, 3);
        assertTrue(text(posts.getChildAt(2)).contains("Thanks, that worked " + unique));
    }

    /** Rows of a first page of threads: a full page gets the "load more" row. */
    private int threadCount(String discussionKey) {
        // The server is asked for the first 30 recent threads, optionally in one discussion. For
        // example, 30 threads give 31 rows and 12 threads give 12.
        int n = ((List<?>) nm.getRecentThreads(ctx, "GARDEN", null, discussionKey, 30).data).size();
        return n == 30 ? 31 : n;
    }

    /** A counter of GARDEN's sponsorship, read through the other counter's request, which leaves it as it is. */
    private int sponsorCount(String counter) {
        NetworkResponse r = counter.equals("Impressions") ? nm.logAdClickthrough(ctx, 3001) : nm.logAdImpression(ctx, 3001);
        try {
            // The response body is a JSON string that holds the counters by name; a malformed body
            // fails the test with the raw text as its message.
            return new JSONObject((String) r.data).getInt(counter);
        } catch (JSONException e) {
            throw new AssertionError(String.valueOf(r.data), e);
        }
    }

    @Test
    public void sponsorBannerHeadsTheListCountsItsImpressionAndOpensItsLinkWithAClickThrough() {
        // This baseline is taken before the app starts, so the banner's impression shows as
        // exactly one more.
        int impressions = sponsorCount("Impressions");
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        // No drawer row is opened, so this is whatever content_frame holds right after sign-in.
        Fragment discussions = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView threads = rows(discussions.getView(), R.id.listMessagesListView, threadCount(null));
        View banner = threads.getChildAt(0).findViewById(R.id.listSponsorshipBanner);
        assertNotNull(banner);
        waitFor("the impression", () -> sponsorCount("Impressions") == impressions + 1);

        // Clickthroughs is read only after the impression wait, so whatever that polling did to it
        // is already in the baseline.
        int clickthroughs = sponsorCount("Clickthroughs");
        banner.performClick();
        waitFor("the click-through", () -> sponsorCount("Clickthroughs") == clickthroughs + 1);
        // The click replaces the content with a WebviewFragment whose url field holds the banner's
        // link.
        assertEquals("https://sponsor.example/greenhouse", ((WebviewFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame)).url);
    }

    @Test
    public void newThreadGoesToTheChosenCommunityAndEmptyFieldsAreRefused() {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        Fragment discussions = openDrawerRow("torino://current-tenant/all-discussions");
        rows(discussions.getView(), R.id.listMessagesListView, threadCount(null));
        View fab = discussions.getView().findViewById(R.id.fabCompose);
        // The wait covers both the visible button and the member's loaded communities, which the
        // target spinner below offers.
        waitFor("the compose button", () -> fab.getVisibility() == View.VISIBLE && !AppMgr.getInstance().getMyCommunities().isEmpty());
        fab.performClick();
        Intent intent = started(main, DiscussionMessageComposeActivity.class);
        // The intent has no discussion key, and the form then shows the community chooser checked
        // below.
        assertNull(intent.getStringExtra("DiscussionKey"));

        mainController.pause();
        ActivityController<DiscussionMessageComposeActivity> compose = Robolectric.buildActivity(DiscussionMessageComposeActivity.class, intent).setup();
        Spinner target = compose.get().findViewById(R.id.composeTargetSpinner);
        assertEquals(View.VISIBLE, target.getVisibility());
        int roses = -1;
        // The spinner's items are Community objects; the loop finds the position keyed com-roses.
        for (int i = 0; i < target.getCount(); i++) {
            if (((Community) target.getItemAtPosition(i)).getCommunityKey().equals("com-roses")) {
                roses = i;
            }
        }
        target.setSelection(roses);
        String subject = "Rose hips " + unique;
        // An empty subject is refused first, and the same form then posts once the subject is
        // filled.
        assertEquals(ctx.getString(R.string.DiscussionComposeEmptyField), send(compose, "", "Who makes rose hip jelly?"));
        assertEquals(ctx.getString(R.string.DiscussionComposePosted), send(compose, subject, "Who makes rose hip jelly?"));

        // After the main screen resumes, the new thread heads the list with the chosen community's
        // name second.
        mainController.resume();
        ListView threads = rows(discussions.getView(), R.id.listMessagesListView, threadCount(null));
        assertTrue(text(row(threads, 0)).startsWith(subject + "|Rose Growers|"));
    }

    @Test
    public void searchInOneCommunityPagesWithALoadMoreRowOrSaysItFoundNone() {
        signIn("anna", "tulip-2024");
        assertOk(nm.postDiscussionMessage(ctx, "GARDEN", null, "Aphids " + unique, "Green aphids on every bud", "dis-roses", null, null, false));
        String first = search("Aphids " + unique).get(0).getDiscussionPostKey();
        // Thirty replies under one opening post give the thread 31 posts for the search to page
        // through.
        for (int i = 0; i < 30; i++) {
            assertOk(nm.postDiscussionMessage(ctx, "GARDEN", null, "", "Ladybirds help " + i, "dis-roses", first, null, false));
        }

        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        Fragment discussions = openCommunityDiscussions("com-roses");
        ListView list = rows(discussions.getView(), R.id.listMessagesListView, threadCount("dis-roses"));
        // Header views are left out, so only data rows are checked, each in the roses discussion
        // with the community name hidden.
        for (int i = 0; i < list.getCount() - list.getHeaderViewsCount(); i++) {
            assertTrue(tag(list, i).endsWith("|dis-roses"));
            assertEquals(View.GONE, row(list, i).findViewById(R.id.listThreadItemCommunityName).getVisibility());
        }

        searchFor(main, unique, true);
        // The 31 rows are 30 hits plus the load-more row at index 30, while the last hit at index
        // 29 is a normal row.
        list = rows(discussions.getView(), R.id.listMessagesListView, 31);
        assertEquals("_LOADMORE", tag(list, 30));
        assertFalse(tag(list, 29).startsWith("_LOADMORE"));

        tapRow(list, 30);
        // Tapping the load-more row fetches the next page; the wait ends when index 30 holds a hit
        // instead of the load-more tag.
        waitFor("the next page", () -> !tag(rows(discussions.getView(), R.id.listMessagesListView, 31), 30).startsWith("_LOADMORE"));

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).collapseActionView();
        // Collapsing the search view brings back the unfiltered list, headed by the aphids thread.
        list = rows(discussions.getView(), R.id.listMessagesListView, threadCount("dis-roses"));
        assertTrue(text(row(list, 0)).startsWith("Aphids " + unique + "|"));

        searchFor(main, "zebrafinch", true);
        TextView none = discussions.getView().findViewById(R.id.listMessagesNoItems);
        // A term with no hits shows the no-items text instead of rows.
        waitFor("no hits", () -> none.getVisibility() == View.VISIBLE);
        assertEquals("No discussions found.", none.getText().toString());
    }

    @Test
    public void aFetchOrSearchCutShortByLeavingTheScreenEndsOnReturn() {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        // The fragment is held in a one-element array, because a lambda cannot assign to a local
        // variable it captures.
        Fragment[] discussions = new Fragment[1];
        // After the interrupted open, the list must still reach its full row count and no loading
        // dialog may be left showing.
        leftWhileLoading(mainController, () -> discussions[0] = openDrawerRow("torino://current-tenant/all-discussions"));
        rows(discussions[0].getView(), R.id.listMessagesListView, threadCount(null));
        noLoadingDialog(main);

        // A search interrupted in the same way must also leave no dialog and end with the full
        // list.
        leftWhileLoading(mainController, () -> searchFor(main, "spot", true));
        noLoadingDialog(main);
        rows(discussions[0].getView(), R.id.listMessagesListView, threadCount(null));
    }

    @Test
    public void threadLoadMoreWithAnUnsentQueryAndARefreshKeepTheLoadedPages() {
        signIn("ben", "fern-2024");
        // Thirty new threads make the first page of 30 full, so the list shows 31 rows including
        // load-more.
        for (int i = 0; i < 30; i++) {
            assertOk(nm.postDiscussionMessage(ctx, "GARDEN", null, "Board item " + i + " " + unique, "For the agenda", "dis-board", null, null, false));
        }
        // Every thread the server holds, up to 500, is counted as the row total once all pages are
        // loaded.
        int threads = ((List<?>) nm.getRecentThreads(ctx, "GARDEN", null, null, 500).data).size();
        startSignedIn("ben", "fern-2024", "c-ben", "Ben Okafor");
        Fragment discussions = openDrawerRow("torino://current-tenant/all-discussions");
        rows(discussions.getView(), R.id.listMessagesListView, 31);
        // searchFor is called with false and the query stays unsent; load more must still page
        // through all the threads.
        searchFor(main, "board", false);
        tapRow(rows(discussions.getView(), R.id.listMessagesListView, 31), 30);
        rows(discussions.getView(), R.id.listMessagesListView, threads);

        // While the screen is paused, one more thread is posted and the refresh flag is set. On
        // resume, the list must hold the loaded pages plus the new thread, threads + 1 rows.
        mainController.pause();
        assertOk(nm.postDiscussionMessage(ctx, "GARDEN", null, "Board item 30 " + unique, "For the agenda", "dis-board", null, null, false));
        AppMgr.getInstance().setRefreshDiscussionList(true); // as the compose screen leaves it
        mainController.resume();
        rows(discussions.getView(), R.id.listMessagesListView, threads + 1);
    }

    @Test
    public void aRefusedReplyAndAMissingThreadAreReported() {
        startSignedIn("finn", "birch-2024", FINN, "Finn Holm");
        // The row count for thread-3 comes from the server, not from a fixed number.
        int count = ((List<?>) nm.getPostsForThread(ctx, "GARDEN", null, "thread-3").data).size();
        ActivityController<ThreadDetailActivity> thread = Robolectric.buildActivity(ThreadDetailActivity.class,
                new Intent(ctx, ThreadDetailActivity.class).putExtra("ThreadKey", "thread-3").putExtra("DiscussionKey", "dis-veg")).setup();
        ActivityController<DiscussionMessageComposeActivity> compose = Robolectric.buildActivity(DiscussionMessageComposeActivity.class,
                reply(thread, rows(thread.get().getWindow().getDecorView(), R.id.threadListView, count), 0)).setup();
        // Finn may read the joinable community's threads but is no member, so the server refuses
        assertEquals(ctx.getString(R.string.ErrorServiceUnavailable), send(compose, "RE: Tomato seedlings", "I'd take two " + unique));
        // After the refusal, compose stays open and the discussion list's refresh flag stays
        // unset.
        assertFalse(compose.get().isFinishing());
        assertFalse(AppMgr.getInstance().isRefreshDiscussionList());

        ShadowToast.reset();
        // This screen has a thread key the server cannot find and no discussion key. It must toast
        // the service error and show the empty-list text.
        ThreadDetailActivity missing = Robolectric.buildActivity(ThreadDetailActivity.class,
                new Intent(ctx, ThreadDetailActivity.class).putExtra("ThreadKey", "thread-gone")).setup().get();
        waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(ctx.getString(R.string.ErrorServiceUnavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, missing.findViewById(R.id.threadListNoItems).getVisibility());
    }
}
