/*
 * Robolectric tests that open feed items from their list screens and check the detail pages, the
 * volunteer sign-up cycle, paged member lists and community notification settings. Each test signs
 * in, opens a drawer row on the main activity, taps a list row and follows the
 * FragmentHostActivity it starts, then reads the page the pager shows as an ordered list of texts.
 * The volunteer test pauses the main controller while a detail is in front and resumes it on the
 * way back, so the list is read again after each change. The settings test reopens
 * CommunitySettingsActivity only after the AsyncTask pool has drained, so it reads back what the
 * previous visit saved.
 */
package net.rd.android.membercentric.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.CommunitySettingsActivity;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.model.MainMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 9: the announcement, event, RSS and volunteer detail pagers opened from their lists, signing
 * up for and withdrawing from an opportunity, a community's members a page at a time, and its
 * notification settings. (The profile a member opens: CommunityScreenTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class FeedDetailsTest extends ContentScreens {

    /** Taps the row of the drawer screen's list and opens the pager it starts. */
    private FragmentHostActivity openDetail(String drawerRow, int listId, int count, int row) {
        // The drawer row's fragment view is handed to rows with the list id and the expected row
        // count, tapRow taps the given index, and follow returns the FragmentHostActivity the main
        // activity started.
        tapRow(rows(openDrawerRow(drawerRow).getView(), listId, count), row);
        return follow(main, FragmentHostActivity.class);
    }


    /** The site page a link opened: the browser gets a one-time sign-on address that leads there. */
    private static String openedPage(Activity from) throws Exception {
        // A one-element array lets the lambda polled by waitFor keep the intent it found, since a
        // lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        waitFor("the browser", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        // The one-time address is requested with open, and its redirect's Location header is
        // returned, so callers compare against the final page rather than the sign-on address.
        return open(next[0].getDataString()).getHeaderField("Location");
    }

    @Test
    public void announcementPagesShowTheirTextAndOpenTheirLink() throws Exception {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        // Row 1 of the two announcements opens the pager on the second item; the item beside it is
        // reached below by moving the pager to index 0.
        FragmentHostActivity detail = openDetail("torino://current-tenant/announcements", R.id.announcementsListView, 2, 1);
        assertEquals("News", detail.getSupportActionBar().getTitle());
        View page = shownPage(detail);
        assertEquals(List.of("Spring show", "May 1, 2024, 8:00 AM", "Entries for the spring show close on 1 June.", "Enter now"), texts(page));
        tap(page, "Enter now");
        assertEquals("https://community1.example/spring-show", openedPage(detail));

        // the page beside it: no link, no button
        ((ViewPager) detail.findViewById(R.id.pager)).setCurrentItem(0);
        // Lets the pager finish the page change before shownPage reads the new page.
        idle();
        // This item has no link, so its text list stops after the body, with no button entry.
        assertEquals(List.of("Frost warning", "May 7, 2024, 5:00 PM", "Cover tender plants tonight."), texts(shownPage(detail)));
    }

    @Test
    public void eventPageShowsItsTimesPlaceAndDescription() {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        // Row 0 of the two events; texts yields each label followed by its value, in layout order.
        View page = shownPage(openDetail("torino://current-tenant/events", R.id.eventsListView, 2, 0));
        assertEquals(List.of("Summer garden tour", "Start", "Sat, Jun 14, 2031, 9:00 AM", "End", "Sat, Jun 14, 2031, 4:00 PM",
                "Place", "12 Mill Lane, Riverside"), texts(page));
        // The description is HTML loaded into a WebView, so it is checked through the shadow's
        // last loadDataWithBaseURL data rather than through texts.
        assertEquals("<p>Visit five members' gardens.</p>", shadowOf((WebView) page.findViewById(R.id.eventDetailBody)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void articlePageShowsItsTextAndOpensTheArticle() throws Exception {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        FragmentHostActivity detail = openDetail("torino://current-tenant/rss", R.id.rssFeedListView, 3, 1);
        View page = shownPage(detail);
        assertEquals(List.of("New allotments", "Apr 22, 2024, 12:00 PM", "Twelve new plots by the river.", "Open link"), texts(page));
        tap(page, "Open link");
        assertEquals("https://community1.example/news/allotments", openedPage(detail));
    }

    /**
     * Joins the text of each of the first count rows with a newline; section headers are rows of
     * their own, so "Available|" appears as a separate line before the open opportunities.
     */
    private String volunteerRows(int count) {
        ListView list = rows(main.findViewById(R.id.content_frame), R.id.eventsListView, count);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(text(list.getChildAt(i))).append('\n');
        }
        return out.toString();
    }

    /** Opens the opportunity at the row of the list of count rows; the list's screen goes behind it. */
    private FragmentHostActivity openOpportunity(int count, int row) {
        tapRow(rows(main.findViewById(R.id.content_frame), R.id.eventsListView, count), row);
        // Pausing the main activity gives it the lifecycle step of going behind the detail, to be
        // matched by the resume in back.
        mainController.pause();
        return follow(main, FragmentHostActivity.class);
    }

    /**
     * Must follow openOpportunity, which paused the main controller; back presses on the detail
     * and resumes the main activity.
     */
    private void back(Activity detail) {
        detail.onBackPressed();
        mainController.resume();
    }

    @Test
    public void signingUpWithACommentAndWithdrawingMoveTheOpportunity() {
        startSignedIn("eva", "sage-2024", "c-eva", "Eva Lind");
        openDrawerRow("torino://current-tenant/volunteer");
        String newsletter = "Newsletter editor|Open|Edit the quarterly newsletter.|\n";
        String available = "Available|\nShow day stewards|Open|Help visitors on show day.|\n" + newsletter;
        // Before signing up, three rows: the Available header and two open opportunities.
        assertEquals(available, volunteerRows(3));

        FragmentHostActivity detail = openOpportunity(3, 1);
        View page = shownPage(detail);
        assertEquals(List.of("Show day stewards", "Community: Rose Growers", "When: Jun 1, 2031, 8:00 AM – Jun 1, 2031, 5:00 PM",
                "Sign up by: May 25, 2031, 12:00 AM", "Where: Town Hall", "Estimated hours: 8", "Points: 20", "Spaces available: 2",
                "Volunteers needed: 3", "Status: Open", "Help visitors on show day.", "Requirements: Comfortable shoes", "Open link", "Sign Up"), texts(page));
        tap(page, "Sign Up");
        // Signing up asks for a comment, and answer supplies it.
        answer("Mornings suit me");
        waitFor("the sign-up", () -> "You signed up.".equals(ShadowToast.getTextOfLatestToast()));
        // The failure message carries the page's texts; after the sign-up the spaces fall from 2
        // to 1 and the button becomes Withdraw.
        assertTrue(texts(page).toString(), texts(page).containsAll(List.of("Spaces available: 1", "Your status: Signed up", "Withdraw")));
        back(detail);
        // Now four rows: a Signed Up header with the opportunity, then the Available header with
        // the remaining one.
        assertEquals("Signed Up|\nShow day stewards|Signed up|Help visitors on show day.|\nAvailable|\n" + newsletter, volunteerRows(4));

        // The signed-up opportunity sits at row 1, right under the Signed Up header.
        detail = openOpportunity(4, 1);
        tap(shownPage(detail), "Withdraw");
        // The withdrawal prompt is answered with null instead of comment text.
        answer(null);
        waitFor("the withdrawal", () -> "You withdrew.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(shownPage(detail)).toString(), texts(shownPage(detail)).containsAll(List.of("Spaces available: 2", "Sign Up")));
        back(detail);
        // Withdrawing restores exactly the three-row list seen at the start.
        assertEquals(available, volunteerRows(3));
    }

    /**
     * Scans every drawer adapter item as a MainMenuItem and compares ids; callers poll it through
     * waitFor, since the community row may not be in the drawer at first.
     */
    private boolean inDrawer(String id) {
        ListView drawer = main.findViewById(R.id.nav_menu);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((MainMenuItem) drawer.getAdapter().getItem(i)).getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void membersComeAPageAtATimeWithALoadMoreRow() {
        startSignedIn("ben", "fern-2024", "c-ben", "Ben Okafor");
        String board = "torino://current-tenant/community-com-board";
        waitFor("Board Room in the drawer", () -> inDrawer(board));
        View page = openDrawerRow(board).getView();
        waitFor("the members row", () -> texts(page).contains("Members"));
        tap(page, "Members");
        View members = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // The first page holds 30 members plus a load-more row, 31 rows in all.
        ListView list = rows(members, R.id.membersListView, 31);
        // Index 0 is the signed-in member, so index 29 is the trustee numbered 29 and index 30 is
        // the load-more row.
        assertEquals("Trustee 29|", text(list.getChildAt(29)));
        assertEquals(View.VISIBLE, list.getChildAt(30).findViewById(R.id.loadMore).getVisibility());
        // Ben and 30 trustees, and Ivy once she has accepted her invitation (InboxDetailTest)
        int all = ((List<?>) nm.getCommunityMembers(ctx, "GARDEN", null, "com-board", 1, 100).data).size();
        // The expected total comes from the server with a page size of 100; tapping the load-more
        // row must fill the list to that total, with the trustee numbered 30 taking row 30.
        tapRow(list, 30);
        waitFor("the second page", () -> text(rows(members, R.id.membersListView, all).getChildAt(30)).equals("Trustee 30|"));
    }

    /** Opens the settings from the community's menu, once the saves sent before are done, and waits for them to load. */
    private CommunitySettingsActivity openSettings() {
        // Saves from the previous visit run as AsyncTasks on the shared pool; opening only once
        // none is active or queued keeps the reload from reading the state from before the save.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor("the saves", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        pick(main, "Notification Settings");
        CommunitySettingsActivity settings = follow(main, CommunitySettingsActivity.class);
        // The LoadingDialog fragment is removed once the subscription has loaded, so its absence
        // marks the settings as ready to read.
        waitFor("the subscription", () -> settings.getSupportFragmentManager().findFragmentByTag("LoadingDialog") == null);
        assertEquals("Board Room", settings.getSupportActionBar().getSubtitle());
        return settings;
    }

    /** All, mine, none, default. */
    private static List<Boolean> toggles(Activity a) {
        // The order is fixed as all, mine, none, default, matching the expected lists in the test.
        List<Boolean> checked = new ArrayList<>();
        for (int id : new int[] {R.id.allToggle, R.id.mineToggle, R.id.noneToggle, R.id.defaultToggle}) {
            checked.add(((CompoundButton) a.findViewById(id)).isChecked());
        }
        return checked;
    }

    @Test
    public void notificationSettingsShowWhatWasSavedWhenReopened() {
        startSignedIn("ben", "fern-2024", "c-ben", "Ben Okafor");
        String board = "torino://current-tenant/community-com-board";
        waitFor("Board Room in the drawer", () -> inDrawer(board));
        openDrawerRow(board);
        waitFor("the settings entry", () -> menu(main).contains("Notification Settings"));

        CommunitySettingsActivity settings = openSettings();
        tap(settings.findViewById(R.id.mineRow), "Only my threads");
        tap(settings.findViewById(R.id.defaultRow), "Make this my default community");
        // Finishing and reopening shows the saved state: only "mine" and "default" checked, with
        // the board's discussion stored as the default.
        settings.finish();
        settings = openSettings();
        assertEquals(List.of(false, true, false, true), toggles(settings));
        assertEquals("dis-board", PreferencesManager.getDefaultDiscussion(ctx, "GARDEN"));

        // Choosing none and tapping default a second time clears it: only "none" is checked and
        // the stored default discussion becomes the empty string.
        tap(settings.findViewById(R.id.noneRow), "None");
        tap(settings.findViewById(R.id.defaultRow), "Make this my default community");
        settings.finish();
        assertEquals(List.of(false, false, true, false), toggles(openSettings()));
        assertEquals("", PreferencesManager.getDefaultDiscussion(ctx, "GARDEN"));
    }
}
