/*
 * Tests community screens reached from the drawer and from a library, on the shared server. The
 * drawer's community rows are found by a menu id prefix, and drawerCommunities strips that prefix
 * to get community keys. filter changes which communities the drawer lists, through a dialog
 * opened from the section header. openCommunity waits for the key to appear in the drawer and then
 * for the description on the page, so later checks see a loaded page. Tests pop the back stack to
 * return to the community page between its rows, and shown() then gives that page's fragment
 * again.
 */
package net.rd.android.membercentric.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.CommunityActivity;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.activity.UserProfileActivity;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.MainMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 7 (Communities): a community from the drawer with its description and the rows that open
 * its discussions, library, blogs and members; the stand-alone CommunityActivity; joining and
 * leaving, which the drawer's community section follows.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityScreenTest extends ContentScreens {

    /**
     * A drawer item id is this prefix followed by the community key.
     */
    private static final String COMMUNITY = "torino://current-tenant/community-";

    private List<String> drawerCommunities() {
        // Runs pending work first so the drawer reflects any load that has finished.
        idle();
        Adapter adapter = ((ListView) main.findViewById(R.id.nav_menu)).getAdapter();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            String id = ((MainMenuItem) adapter.getItem(i)).getId();
            if (id.startsWith(COMMUNITY)) {
                // For example, an id made of the prefix and com-veg yields com-veg.
                keys.add(id.substring(COMMUNITY.length()));
            }
        }
        return keys;
    }

    /** Picks the drawer's community filter through the header's filter button. */
    private void filter(String label) {
        ListView drawer = main.findViewById(R.id.nav_menu);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // The header row is found by its fixed id. A fresh view of it is built, its filter
            // button is clicked, and the label is then tapped in the newest dialog.
            if ("_COMMUNITIES_HEADER".equals(((MainMenuItem) drawer.getAdapter().getItem(i)).getId())) {
                drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.filterButton).performClick();
                idle();
                tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
                return;
            }
        }
        // Reached only when the drawer has no communities header row.
        throw new AssertionError("no communities header");
    }

    private View openCommunity(String key, String description) {
        // The community must be listed in the drawer before its row can be opened.
        waitFor(key + " in the drawer", () -> drawerCommunities().contains(key));
        Fragment community = openDrawerRow(COMMUNITY + key);
        assertTrue(community instanceof CommunityFragment);
        waitFor(description, () -> texts(community.getView()).contains(description));
        return community.getView();
    }

    private Fragment shown() {
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void pageAndMembersLeftWhileLoadingLoadOnReturn() {
        startSignedIn("ben", "fern-2024", "c-ben", "Ben Okafor");
        waitFor("com-veg in the drawer", () -> drawerCommunities().contains("com-veg"));
        View[] page = new View[1];
        // The community page is opened while the main screen is taken away mid-load. Its
        // description and library count must still appear.
        leftWhileLoading(mainController, () -> page[0] = openCommunity("com-veg", "Growing food at home"));
        waitFor("library count", () -> texts(page[0]).contains("1 entry"));
        // The same applies to the members list, which must end up with its two rows.
        leftWhileLoading(mainController, () -> tap(page[0], "Members"));
        rows(shown().getView(), R.id.membersListView, 2);
    }

    @Test
    public void drawerCommunityRowsOpenItsLists() {
        startSignedIn("ben", "fern-2024", "c-ben", "Ben Okafor");
        View page = openCommunity("com-veg", "Growing food at home");
        waitFor("library count", () -> texts(page).contains("1 entry"));
        assertEquals("Communities", main.getSupportActionBar().getTitle());
        assertEquals("Vegetable Patch", main.getSupportActionBar().getSubtitle());
        // The "2" matches the two members listed further down.
        assertTrue(texts(page).toString(), texts(page).containsAll(List.of("Discussions", "Library", "Blogs", "Members", "2")));

        tap(page, "Discussions");
        assertTrue(shown() instanceof DiscussionsFragment);
        waitFor("the community's threads", () -> texts(shown().getView()).toString().contains("Tomato seedlings"));
        // A thread from another community must not be listed here.
        assertFalse(texts(shown().getView()).toString().contains("Black spot on leaves"));
        // Popping the back stack returns to the community page, so the next tap reaches its rows.
        main.getSupportFragmentManager().popBackStackImmediate();

        tap(shown().getView(), "Blogs");
        View blogs = shown().getView();
        assertTrue(shown() instanceof BlogsFragment);
        ListView list = blogs.findViewById(R.id.listView);
        waitFor("the community's entries", () -> list.getCount() > 0);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            entries.add(text(list.getAdapter().getView(i, null, list)).split("\\|")[0]);
        }
        // Only entries of this community are listed: the vegetable entry appears and the rose
        // entry does not.
        assertTrue(entries.toString(), entries.contains("Raised beds on a budget") && !entries.contains("My first rose season"));
        main.getSupportFragmentManager().popBackStackImmediate();

        tap(shown().getView(), "Members");
        assertTrue(shown() instanceof CommunityMembersFragment);
        ListView members = rows(shown().getView(), R.id.membersListView, 2);
        assertEquals("Ben Okafor|", text(members.getChildAt(0)));
        assertEquals("Eva Lind|", text(members.getChildAt(1)));
        tapRow(members, 1);
        // Tapping the second member opens that member's profile with its contact key.
        assertEquals("c-eva", started(main, UserProfileActivity.class).getStringExtra("ContactKey"));
        main.getSupportFragmentManager().popBackStackImmediate();

        tap(shown().getView(), "Library");
        FragmentHostActivity library = follow(main, FragmentHostActivity.class);
        View documents = library.findViewById(R.id.content_frame);
        waitFor("the community's library", () -> texts(documents).contains("Planting calendar"));
        assertEquals("Vegetable Patch Library", library.getSupportActionBar().getTitle());
        // A library opened from its community offers no link back to that community.
        assertFalse(texts(documents).contains("View Community"));
    }

    @Test
    public void libraryOpensCommunityActivity() {
        startSignedIn("eva", "sage-2024", "c-eva", "Eva Lind");
        waitFor("my communities", () -> drawerCommunities().contains("com-veg"));
        View libraries = openDrawerRow("torino://current-tenant/library").getView();
        waitFor("libraries", () -> texts(libraries).contains("Vegetable Patch Library"));
        tap(libraries, "Favorites");
        // The Favorites tab shows no documents for this member.
        waitFor("no favorites", () -> texts(libraries).contains("No documents"));
        tap(libraries, "Vegetable Patch Library");
        FragmentHostActivity library = follow(main, FragmentHostActivity.class);
        waitFor("community link", () -> texts(library.findViewById(R.id.content_frame)).contains("View Community"));
        tap(library.findViewById(R.id.content_frame), "View Community");

        CommunityActivity community = follow(library, CommunityActivity.class);
        View page = community.findViewById(R.id.content_frame);
        assertTrue(texts(page).toString(), texts(page).contains("Growing food at home"));
        assertEquals("Vegetable Patch", community.getSupportActionBar().getSubtitle());
        assertEquals(List.of("Leave Community", "Notification Settings"), menu(community));
        tap(page, "Discussions");
        waitFor("the community's threads", () -> texts(page).toString().contains("Tomato seedlings"));
        // Home inside the community activity returns from discussions to the community page
        // instead of closing the activity.
        community.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
        assertFalse(community.isFinishing());
        assertTrue(texts(page).contains("Growing food at home"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void joinAndLeaveUpdateTheDrawerAndTheMemberCount() {
        startSignedIn("eva", "sage-2024", "c-eva", "Eva Lind");
        waitFor("my communities", () -> drawerCommunities().contains("com-veg"));
        assertFalse(drawerCommunities().contains("com-roses"));
        // The community is not one of hers yet, so it is listed under the joinable filter.
        filter("Communities I Can Join");
        openCommunity("com-roses", "Everything about roses");
        assertEquals(List.of("Join Community"), menu(main));

        pick(main, "Join Community");
        waitFor("joined", () -> menu(main).equals(List.of("Leave Community", "Notification Settings")));
        assertEquals("You joined the community.", ShadowToast.getTextOfLatestToast());
        // Once joined, the community leaves the joinable list, and under My Communities it appears
        // next to com-veg.
        waitFor("drawer without the joined community", () -> !drawerCommunities().contains("com-roses"));
        filter("My Communities");
        assertTrue(drawerCommunities().containsAll(List.of("com-roses", "com-veg")));

        // on a later start, a member since, she leaves: the member count follows too
        startSignedIn("eva", "sage-2024", "c-eva", "Eva Lind");
        View page = openCommunity("com-roses", "Everything about roses");
        // The server's member count with her counted as a member, used as the starting point.
        int joined = roses((List<Community>) nm.getViewableCommunities(ctx, "GARDEN").data);
        // Waits until AppMgr's list of all communities shows the same count before she leaves.
        waitFor("all communities, eva among the members", () -> roses(AppMgr.getInstance().getAllCommunities()) == joined);
        pick(main, "Leave Community");
        waitFor("left", () -> menu(main).equals(List.of("Join Community")));
        assertEquals("You left the community.", ShadowToast.getTextOfLatestToast());
        waitFor("drawer without the community left", () -> !drawerCommunities().contains("com-roses"));
        // After leaving, the page still shows the community's description.
        assertTrue(texts(page).contains("Everything about roses"));
        // The server's count after leaving, as text, which the page's members count must come to
        // show.
        String left = String.valueOf(roses((List<Community>) nm.getViewableCommunities(ctx, "GARDEN").data));
        waitFor("the member count without eva", () -> left.equals(((TextView) page.findViewById(R.id.membersCount)).getText().toString()));
    }

    /** Rose Growers' member count in the list, -1 without it. */
    private static int roses(List<Community> communities) {
        // Stays -1 when the list is null or lacks the community. The loop visits every entry, so a
        // later entry with the same key would win.
        int members = -1;
        for (Community c : communities == null ? new ArrayList<Community>() : communities) {
            members = c.getCommunityKey().equals("com-roses") ? c.getMemberCount() : members;
        }
        return members;
    }
}
