/*
 * Robolectric checks of the list screens reached from the drawer's news rows. Each test signs in,
 * opens a row's fragment and compares the joined texts of its rows with the seeded data, one line
 * per row. One test leaves each screen while it is still loading and checks that it fills in on
 * return, and one checks the order of the volunteering sections.
 */
package net.rd.android.membercentric.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import net.rd.android.membercentric.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The drawer's news rows: announcements of the row's types, upcoming events, volunteering
 * (mine first, then available), and the RSS and Twitter feeds the catalog names.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsScreensTest extends SignedInScreens {

    /**
     * Opens the drawer row, expects count rows in the given list and joins each row's text with a
     * newline; the expected strings show each field ending in '|'.
     */
    private String rowsOf(String drawerRow, int listId, int count) {
        View screen = openDrawerRow(drawerRow).getView();
        ListView list = rows(screen, listId, count);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < count; i++) {
            out.append(text(list.getChildAt(i))).append('\n');
        }
        return out.toString();
    }

    @Test
    public void eachNewsRowListsItsItemsNewestFirst() {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        // the row's types are "news,alert": the untyped workshop is left out
        assertEquals("Frost warning|May 7, 2024|Cover tender plants tonight.|\n"
                + "Spring show|May 1, 2024|Entries for the spring show close on 1 June.|\n",
                rowsOf("torino://current-tenant/announcements", R.id.announcementsListView, 2));
        // the past lecture is not listed
        assertEquals("Summer garden tour|June 14, 2031|12 Mill Lane, Riverside|\n"
                + "Autumn bulb planting|October 4, 2031|Riverside Park|\n",
                rowsOf("torino://current-tenant/events", R.id.eventsListView, 2));
        // Three RSS items, newest first by date.
        assertEquals("Spring show results|May 8, 2024|All the winners of this year's show.|\n"
                + "New allotments|April 22, 2024|Twelve new plots by the river.|\n"
                + "Seed swap|March 2, 2024|Bring seeds, take seeds.|\n",
                rowsOf("torino://current-tenant/rss", R.id.rssFeedListView, 3));
        // Twitter rows carry only the text and the date.
        assertEquals("First roses of the year are out in the club garden!|May 9, 2024|\n"
                + "Frost tonight: cover your seedlings.|May 7, 2024|\n"
                + "Spring show entries close 1 June.|May 1, 2024|\n",
                rowsOf("torino://current-tenant/twitter", R.id.twitterFeedListView, 3));
    }

    @Test
    public void eachNewsRowLeftWhileLoadingLoadsOnReturn() {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        leftAndBack("torino://current-tenant/announcements", R.id.announcementsListView, 2);
        leftAndBack("torino://current-tenant/events", R.id.eventsListView, 2);
        leftAndBack("torino://current-tenant/rss", R.id.rssFeedListView, 3);
        leftAndBack("torino://current-tenant/twitter", R.id.twitterFeedListView, 3);
    }

    /**
     * Must run after sign-in on the main controller; each call checks one drawer row on its own.
     */
    private void leftAndBack(String drawerRow, int listId, int count) {
        View[] screen = new View[1];
        // The screen comes back through a one-element array, since the lambda run by
        // leftWhileLoading cannot assign a local; after the return the list must reach count rows
        // and no loading dialog may remain.
        leftWhileLoading(mainController, () -> screen[0] = openDrawerRow(drawerRow).getView());
        rows(screen[0], listId, count);
        noLoadingDialog(main);
    }

    @Test
    public void volunteeringListsMyOpportunitiesBeforeTheAvailableOnes() {
        startSignedIn("ben", "fern-2024", "c-ben", "Ben Okafor");
        // Four rows: the Signed Up header and its opportunity come before the Available header and
        // the open one.
        assertEquals("Signed Up|\nShow day stewards|Signed up|Help visitors on show day.|\n"
                + "Available|\nNewsletter editor|Open|Edit the quarterly newsletter.|\n",
                rowsOf("torino://current-tenant/volunteer", R.id.eventsListView, 4));
    }
}
