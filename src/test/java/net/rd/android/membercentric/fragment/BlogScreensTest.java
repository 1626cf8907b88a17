/*
 * Drives the blog list and entry pages from the signed-in main screen, against the server that
 * RemoteTestBase starts. Each row is read as its texts joined by '|', and rows are found by title
 * prefix through row(). blogRows waits for a wanted title to appear, then lays the list out at a
 * fixed size so that later getChildAt calls line up with adapter positions. The tests cover order
 * per grouping, the unpublished mark, paging through a load-more row, and a recommendation
 * changing the page's count by one.
 */
package net.rd.android.membercentric.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.FragmentHostActivity;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6 (Blogs) from the drawer: the entry list with its groupings, the member's own entries and
 * their unpublished marks, load more, and an entry's page with its recommend action.
 */
@RunWith(RobolectricTestRunner.class)
public class BlogScreensTest extends ContentScreens {

    /**
     * Signs in, opens the Blogs drawer row and returns the fragment's root view. It fails at once
     * if that row opens any other fragment.
     */
    private View openBlogs(String user, String password, String contactKey, String name) {
        startSignedIn(user, password, contactKey, name);
        Fragment blogs = openDrawerRow("torino://current-tenant/blog");
        assertTrue(blogs instanceof BlogsFragment);
        return blogs.getView();
    }

    /** The list's rows laid out once it shows the given title; each row's texts joined by "|". */
    private static List<String> blogRows(View root, String title) {
        ListView list = root.findViewById(R.id.listView);
        // A row counts only when it begins with the title followed by '|', so a title that is a
        // prefix of another title does not match early.
        waitFor(title, () -> list.getAdapter() != null && rowTexts(list).stream().anyMatch(r -> r.startsWith(title + "|")));
        // The list gets a 1080 by 40000 layout so that rows are laid out as children from position
        // 0. getChildAt with an index from row() relies on this.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return rowTexts(list);
    }

    /**
     * Each row is built through the adapter's getView with no recycled view, so every row is read
     * whether or not it is laid out.
     */
    private static List<String> rowTexts(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /**
     * Returns the index of the first row that starts with the title and '|', or -1 when there is
     * none. Tests compare these indexes to check order.
     */
    private static int row(List<String> rows, String title) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(title + "|")) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void drawerBlogsOpenEntryWithAuthorBodyCountsAndRecommend() {
        View blogs = openBlogs("anna", "tulip-2024", "c-anna", "Anna Berg");
        List<String> rows = blogRows(blogs, "My first rose season");
        assertTrue(rows.toString(), row(rows, "Raised beds on a budget") >= 0);
        assertEquals("another member's draft is not listed", -1, row(rows, "Board notes (draft)"));

        tapRow(blogs.findViewById(R.id.listView), row(rows, "My first rose season"));
        FragmentHostActivity host = follow(main, FragmentHostActivity.class);
        ViewPager pager = host.findViewById(R.id.pager);
        waitFor("page", () -> pager.getAdapter() != null);
        assertEquals("My first rose season", host.getSupportActionBar().getTitle());
        assertEquals("Rose Growers", host.getSupportActionBar().getSubtitle());
        View page = pageView(pager);
        // The page shows the time in the device's zone, so the expected text is built from the
        // same instant converted to the default zone.
        String date = new DateTime("2024-04-30T19:00:00.000Z").withZone(DateTimeZone.getDefault()).toString("MMM d, yyyy',' h:mm a");
        List<String> shown = texts(page);
        assertTrue(shown.toString(), shown.containsAll(List.of("Anna Berg", date, "My first rose season", "Comments (1)", "Related Links (1)")));
        assertTrue(shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data.contains("Lessons from a year of roses."));

        // The count reads like "1 recommendation" or "3 recommendations". The first word is the
        // number, with the singular form caught first.
        String count = texts(page).stream().filter(s -> s.contains("recommendation")).findFirst().get();
        int before = count.startsWith("1 ") ? 1 : Integer.parseInt(count.split(" ")[0]);
        // The server keeps its state across tests, so the current menu decides which action to
        // pick instead of assuming the entry is not yet recommended.
        boolean recommended = menu(host).contains("Remove Recommendation");
        pick(host, recommended ? "Remove Recommendation" : "Recommend");
        waitFor("recommendation changed", () -> menu(host).contains(recommended ? "Recommend" : "Remove Recommendation"));
        // For example, a count of 3 that was not yet recommended expects "4 recommendations", and
        // a count of 2 already recommended expects "1 recommendation".
        int after = before + (recommended ? -1 : 1);
        assertTrue(texts(pageView(pager)).contains(after == 1 ? "1 recommendation" : after + " recommendations"));
    }

    /**
     * Returns the root view of the fragment the pager's adapter gives for the current position.
     */
    private static View pageView(ViewPager pager) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    @Test
    public void groupingsMineAndUnpublishedMark() {
        View blogs = openBlogs("ben", "fern-2024", "c-ben", "Ben Okafor");
        List<String> recent = blogRows(blogs, "Board notes (draft)");
        // In the default grouping, the draft comes before the budget entry, which comes before the
        // rose entry.
        assertTrue(recent.toString(), row(recent, "Board notes (draft)") < row(recent, "Raised beds on a budget")
                && row(recent, "Raised beds on a budget") < row(recent, "My first rose season"));
        ListView list = blogs.findViewById(R.id.listView);
        // Indexing children by row number works because blogRows laid the list out from its top.
        assertEquals(View.VISIBLE, list.getChildAt(row(recent, "Board notes (draft)")).findViewById(R.id.unpublished).getVisibility());
        assertEquals(View.GONE, list.getChildAt(row(recent, "Raised beds on a budget")).findViewById(R.id.unpublished).getVisibility());

        blogs.findViewById(R.id.popular).performClick();
        // The test waits until the popular grouping puts the rose entry first, then compares the
        // other two.
        waitFor("popular", () -> row(rowTexts(list), "My first rose season") == 0);
        assertTrue(row(rowTexts(list), "Raised beds on a budget") < row(rowTexts(list), "Board notes (draft)"));

        blogs.findViewById(R.id.mine).performClick();
        // The member's own list includes the member's unpublished draft but leaves out another
        // member's entry.
        List<String> mine = blogRows(blogs, "Raised beds on a budget");
        assertEquals(-1, row(mine, "My first rose season"));
        assertTrue(row(mine, "Board notes (draft)") >= 0);
    }

    @Test
    public void theListLeftWhileLoadingLoadsOnReturn() {
        startSignedIn("ben", "fern-2024", "c-ben", "Ben Okafor");
        View[] blogs = new View[1];
        // The drawer row is opened inside leftWhileLoading with the main controller. The list must
        // still fill, and no loading dialog may stay open afterwards.
        leftWhileLoading(mainController, () -> blogs[0] = openDrawerRow("torino://current-tenant/blog").getView());
        blogRows(blogs[0], "Raised beds on a budget");
        noLoadingDialog(main);
    }

    @Test
    public void loadMoreRowFetchesTheNextPage() {
        signIn("eva", "sage-2024");
        // Thirty new entries fill the first page. The load-more row therefore sits at index 30,
        // and the older seeded entry is not yet listed.
        for (int i = 0; i < 30; i++) {
            assertOk(nm.postBlogEntry(ctx, "GARDEN", null, "Eva's draft " + i, "<p>Draft</p>", "com-veg", null, null, false));
        }
        View blogs = openBlogs("eva", "sage-2024", "c-eva", "Eva Lind");
        List<String> first = blogRows(blogs, "Eva's draft 29");
        // 31 rows means 30 entries plus the load-more row.
        assertEquals(31, first.size());
        assertEquals("Load more|", first.get(30));
        assertEquals(-1, row(first, "My first rose season"));

        // Tapping the load-more row fetches the next page. That brings in the older entry and
        // leaves no load-more row.
        tapRow(blogs.findViewById(R.id.listView), 30);
        List<String> all = blogRows(blogs, "My first rose season");
        assertTrue(all.size() > 31);
        assertFalse(all.contains("Load more|"));
    }
}
