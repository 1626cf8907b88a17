/*
 * Tests the writing side of blogs against the shared server: comments and related links reached
 * from an entry's page, plus creating, editing, publishing and deleting entries. Seeding is done
 * through NetworkManager as one member, and the screens are then opened as another, so authorship
 * decides which controls appear. Screen checks are paired with reads of the server's entries
 * through onServer. comeBack pauses and resumes a controller to check that a page or the list
 * refreshes after a child screen returns. pageController is set by openEntry and must be set
 * before comeBack is used on it.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BlogEntryComposeActivity;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.model.BlogComment;
import net.rd.android.membercentric.model.BlogEntry;
import net.rd.android.membercentric.model.Community;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 8 from the drawer's Blogs: an entry's comments and related links, opened from its page,
 * and writing entries (new from the list; edit, publish and delete from the entry's page).
 */
@RunWith(RobolectricTestRunner.class)
public class BlogWritingTest extends ContentScreens {

    /**
     * Holds the controller of the entry page opened last by openEntry. It is null until then.
     */
    private ActivityController<FragmentHostActivity> pageController;

    /** Signs in as LoginActivity leaves it (with the member's communities) and shows the blog list. */
    private ListView openBlogs(String user, String password, String contactKey, String name) {
        startSignedIn(user, password, contactKey, name);
        // Puts the member's communities, as the server lists them, into AppMgr. The cast expects
        // the response data to be a List of Community.
        AppMgr.getInstance().setMyCommunities(new ArrayList<>((List<Community>) nm.getMyCommunities(ctx, "GARDEN").data));
        Fragment blogs = openDrawerRow("torino://current-tenant/blog");
        assertTrue(blogs instanceof BlogsFragment);
        return blogs.getView().findViewById(R.id.listView);
    }

    /** Posts an entry as the member signed in last and returns its key. */
    private String post(String title, String communityKey, boolean publish) throws Exception {
        // The post call answers with JSON text, and its BlogKey field names the new entry for
        // later server reads. Passing false for publish keeps the entry unpublished.
        return new JSONObject((String) nm.postBlogEntry(ctx, "GARDEN", null, title, "<p>" + title + " text</p>", communityKey, null, null, publish).data)
                .getString("BlogKey");
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Keeps only the text before the first '|', which is the title in the row's joined
            // texts.
            out.add(text(list.getAdapter().getView(i, null, list)).split("\\|")[0]);
        }
        return out;
    }

    /** The list's row of the entry, once shown. */
    private static View row(ListView list, String title) {
        waitFor(title, () -> list.getAdapter() != null && titles(list).contains(title));
        // Builds a fresh row view for the entry once its title is listed. Tests read its text and
        // its unpublished mark from that view.
        return list.getAdapter().getView(titles(list).indexOf(title), null, list);
    }

    /** Taps the entry in the list and returns the page it opens. */
    private FragmentHostActivity openEntry(ListView list, String title) {
        row(list, title);
        // Lays the list out tall enough for tapRow to reach the entry by its adapter index.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        tapRow(list, titles(list).indexOf(title));
        // The controller of the opened page is kept so that comeBack can pause and resume it
        // later.
        pageController = following(main, FragmentHostActivity.class);
        FragmentHostActivity host = pageController.get();
        waitFor("page", () -> ((ViewPager) host.findViewById(R.id.pager)).getAdapter() != null);
        assertEquals(title, host.getSupportActionBar().getTitle());
        return host;
    }

    private static View page(FragmentHostActivity host) {
        ViewPager pager = host.findViewById(R.id.pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** As when the member comes back to the page (or list) from the screen it opened. */
    private static void comeBack(ActivityController<?> controller) {
        // A pause then resume is what a screen goes through when a child screen closes. idle then
        // runs the work that resume started.
        controller.pause().resume();
        idle();
    }

    private BlogEntry onServer(String key) {
        @SuppressWarnings("unchecked")
        List<BlogEntry> all = (List<BlogEntry>) nm.getBlogEntries(ctx, "GARDEN", null, "Recent", 500).data;
        return all.stream().filter(e -> key.equals(e.getBlogKey())).findFirst().orElse(null);
    }

    private static void tapFab(Activity a) {
        // The same compose button id is tapped on the list, the comments screen and the
        // related-links screen.
        a.findViewById(R.id.fabCompose).performClick();
        idle();
    }

    @Test
    public void commentsListAddEditDeleteOwnAndEmptyRefused() throws Exception {
        signIn("ben", "fern-2024");
        // A different member posts the entry and its first comment, so the member who opens the
        // list later sees both as someone else's.
        String key = post("Mulch or not", "com-roses", true);
        assertOk(nm.createBlogComment(ctx, "GARDEN", null, key, "Mulch, always."));
        FragmentHostActivity host = openEntry(openBlogs("anna", "tulip-2024", "c-anna", "Anna Berg"), "Mulch or not");
        // The viewer did not write the entry, so Recommend is the only action in the menu.
        assertEquals("only the author edits, publishes or deletes", List.of("Recommend"), menu(host));

        tap(page(host), "Comments (1)");
        FragmentHostActivity comments = follow(host, FragmentHostActivity.class);
        ListView list = rows(comments.findViewById(android.R.id.content), R.id.listView, 1);
        // The row starts with the commenter's name and ends with the comment body. Whatever lies
        // between is not checked.
        assertTrue(text(list.getChildAt(0)), text(list.getChildAt(0)).startsWith("Ben Okafor|") && text(list.getChildAt(0)).endsWith("|Mulch, always.|"));
        assertEquals("another member's comment", View.GONE, list.getChildAt(0).findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.delete).getVisibility());

        ShadowToast.reset();
        tapFab(comments);
        // A blank answer is refused with a toast, and nothing is sent: the server still holds
        // exactly one comment.
        answer("  ");
        assertEquals("Please enter a comment.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, onServer(key).getComments().size());

        tapFab(comments);
        answer("Thanks, Ben");
        // The new comment becomes the second row, after the seeded one.
        list = rows(comments.findViewById(android.R.id.content), R.id.listView, 2);
        View mine = list.getChildAt(1);
        assertTrue(text(mine).contains("Anna Berg|") && text(mine).endsWith("Thanks, Ben|"));
        mine.findViewById(R.id.edit).performClick();
        idle();
        answer("Thanks, Ben!");
        // list is reassigned later in this test, so the lambda below captures this final copy
        // instead.
        ListView edited = list;
        waitFor("edited comment", () -> text(edited.getChildAt(1)).endsWith("Thanks, Ben!|"));
        assertEquals(List.of("Mulch, always.", "Thanks, Ben!"),
                onServer(key).getComments().stream().map(BlogComment::getCommentBody).collect(Collectors.toList()));
        // Resuming the entry page must raise its comment count from 1 to 2.
        comeBack(pageController);
        assertTrue("the page counts the new comment", texts(page(host)).contains("Comments (2)"));

        edited.getChildAt(1).findViewById(R.id.delete).performClick();
        idle();
        // Answering the prompt with no text goes through with the delete. The list then drops back
        // to one row, and the server keeps only the first comment.
        answer(null);
        rows(comments.findViewById(android.R.id.content), R.id.listView, 1);
        assertEquals(List.of("Mulch, always."), onServer(key).getComments().stream().map(BlogComment::getCommentBody).collect(Collectors.toList()));
    }

    @Test
    public void relatedLinksListOpenAddBadUrlRefusedDelete() throws Exception {
        signIn("ben", "fern-2024");
        String key = post("Trellis ideas", "com-roses", true);
        // The seeded link belongs to the entry's author, so the viewer may open it but not delete
        // it.
        assertOk(nm.createBlogRelatedLink(ctx, "GARDEN", null, key, "https://trellis.example/ideas"));
        FragmentHostActivity host = openEntry(openBlogs("anna", "tulip-2024", "c-anna", "Anna Berg"), "Trellis ideas");

        tap(page(host), "Related Links (1)");
        FragmentHostActivity links = follow(host, FragmentHostActivity.class);
        ListView list = rows(links.findViewById(android.R.id.content), R.id.listView, 1);
        assertEquals("https://trellis.example/ideas|", text(list.getChildAt(0)));
        assertEquals("only the contributor deletes a link", View.GONE, list.getChildAt(0).findViewById(R.id.delete).getVisibility());
        tapRow(list, 0);
        // Tapping a link starts a VIEW intent that carries the link's address.
        Intent browser = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://trellis.example/ideas", browser.getDataString());

        // Each input here is refused with the same toast: a non-web scheme, text with spaces, and
        // an empty string. The input is the assertion message, so a failure names it.
        for (String bad : new String[] {"mailto:anna@garden.example", "not a link", ""}) {
            ShadowToast.reset();
            tapFab(links);
            answer(bad);
            assertEquals(bad, "Please enter a valid web address.", ShadowToast.getTextOfLatestToast());
        }
        tapFab(links);
        answer("roses.example/arches");
        list = rows(links.findViewById(android.R.id.content), R.id.listView, 2);
        assertEquals("https://roses.example/arches|", text(list.getChildAt(1)));
        assertEquals(2, onServer(key).getRelatedLinks().size());
        comeBack(pageController);
        assertTrue(texts(page(host)).contains("Related Links (2)"));

        // Deletes the link the viewer just added. The original link stays on screen and on the
        // server.
        list.getChildAt(1).findViewById(R.id.delete).performClick();
        idle();
        answer(null);
        list = rows(links.findViewById(android.R.id.content), R.id.listView, 1);
        assertEquals("https://trellis.example/ideas|", text(list.getChildAt(0)));
        assertEquals("https://trellis.example/ideas", onServer(key).getRelatedLinks().get(0).getUrl());
        assertEquals(1, onServer(key).getRelatedLinks().size());
    }

    /** The compose screen the list's button opens. */
    private BlogEntryComposeActivity compose() {
        // Opens the compose screen through the main list's button and checks it is in new-entry
        // mode by its title.
        tapFab(main);
        BlogEntryComposeActivity compose = follow(main, BlogEntryComposeActivity.class);
        assertEquals("New Blog Entry", compose.getSupportActionBar().getTitle());
        return compose;
    }

    @Test
    public void newEntryPublishedOrKeptUnpublished() throws Exception {
        ListView list = openBlogs("ben", "fern-2024", "c-ben", "Ben Okafor");
        BlogEntryComposeActivity compose = compose();
        assertEquals(List.of("Publish", "Save Unpublished"), menu(compose));
        // Saving with an empty title is refused with a toast, and the screen stays open.
        pick(compose, "Save Unpublished");
        assertEquals("Please enter a title.", ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());

        ((Spinner) compose.findViewById(R.id.community)).setSelection(2);
        ((Spinner) compose.findViewById(R.id.viewPermission)).setSelection(1);
        ((EditText) compose.findViewById(R.id.title)).setText("Seed potatoes");
        ((EditText) compose.findViewById(R.id.body)).setText("Chit them first.");
        // Community position 2 and view permission position 1 were chosen above. The saved entry
        // is then expected as unpublished, with com-veg and with Members for both permissions; the
        // comment permission was left as it was.
        pick(compose, "Save Unpublished");
        waitFor("posted", compose::isFinishing);
        assertEquals("Blog entry posted.", ShadowToast.getTextOfLatestToast());
        // Resuming the main screen must reload the list so the new entry shows up.
        comeBack(mainController);
        View draft = row(list, "Seed potatoes");
        // The trailing time text ending in "ago|" is stripped because it depends on when the test
        // runs.
        assertEquals("Seed potatoes|Ben Okafor · Vegetable Patch|Chit them first.|", text(draft).replaceAll("[^|]*ago\\|$", ""));
        assertEquals("the unpublished mark", View.VISIBLE, draft.findViewById(R.id.unpublished).getVisibility());
        // The entry's key comes from the adapter item at the row's index and is then checked
        // against the server.
        BlogEntry saved = onServer(((BlogEntry) list.getAdapter().getItem(titles(list).indexOf("Seed potatoes"))).getBlogKey());
        assertEquals(List.of(false, "com-veg", "Members", "Members"),
                List.of(saved.isPublished(), saved.getCommunityKey(), saved.getViewPermission(), saved.getCommentPermission()));

        // Only the title is set here, so the saved community and view permission come from the
        // form's defaults, expected as com-board and Public.
        compose = compose();
        ((EditText) compose.findViewById(R.id.title)).setText("Onion sets");
        pick(compose, "Publish");
        waitFor("published", compose::isFinishing);
        comeBack(mainController);
        View published = row(list, "Onion sets");
        assertEquals(View.GONE, published.findViewById(R.id.unpublished).getVisibility());
        saved = onServer(((BlogEntry) list.getAdapter().getItem(titles(list).indexOf("Onion sets"))).getBlogKey());
        assertEquals(List.of(true, "com-board", "Public"), List.of(saved.isPublished(), saved.getCommunityKey(), saved.getViewPermission()));
    }

    @Test
    public void editPublishAndDeleteFromTheEntryPage() throws Exception {
        signIn("eva", "sage-2024");
        String key = post("Squash notes", "com-veg", false);
        post("Bean poles", "com-veg", true); // so the entry is a middle page
        ListView list = openBlogs("eva", "sage-2024", "c-eva", "Eva Lind");
        row(list, "Squash notes");
        // Records the title of the entry listed right after this one, which the page should show
        // once this entry is deleted.
        String next = ((BlogEntry) list.getAdapter().getItem(titles(list).indexOf("Squash notes") + 1)).getBlogTitle();
        FragmentHostActivity host = openEntry(list, "Squash notes");
        // The author of an unpublished entry sees all four actions.
        assertEquals(List.of("Recommend", "Edit", "Publish", "Delete"), menu(host));

        pick(host, "Edit");
        BlogEntryComposeActivity edit = follow(host, BlogEntryComposeActivity.class);
        assertEquals("Edit Blog Entry", edit.getSupportActionBar().getTitle());
        assertEquals(List.of("Save"), menu(edit));
        assertEquals("Squash notes", ((EditText) edit.findViewById(R.id.title)).getText().toString());
        // The edit form comes back filled in, with the entry's community shown by name.
        assertEquals("Vegetable Patch", ((Spinner) edit.findViewById(R.id.community)).getSelectedItem());
        ((EditText) edit.findViewById(R.id.title)).setText("Squash notes, July");
        ((Spinner) edit.findViewById(R.id.commentPermission)).setSelection(1);
        // Saving an edit does not publish the entry. The server keeps it unpublished, with the new
        // title and with comment permission position 1 stored as Public.
        pick(edit, "Save");
        waitFor("saved", edit::isFinishing);
        assertEquals("Blog entry saved.", ShadowToast.getTextOfLatestToast());
        // Resuming the page must show the new title in the action bar and on the page.
        comeBack(pageController);
        assertEquals("Squash notes, July", host.getSupportActionBar().getTitle());
        assertTrue(texts(page(host)).contains("Squash notes, July"));
        assertEquals(List.of(false, "Squash notes, July", "Public"), List.of(onServer(key).isPublished(), onServer(key).getBlogTitle(), onServer(key).getCommentPermission()));

        pick(host, "Publish");
        // The Publish action leaves the menu once the entry is published.
        waitFor("published", () -> !menu(host).contains("Publish"));
        assertEquals("Blog entry published.", ShadowToast.getTextOfLatestToast());
        assertTrue(onServer(key).isPublished());

        ViewPager pager = host.findViewById(R.id.pager);
        // The page count before the delete. Deleting must remove exactly one page.
        int pages = pager.getAdapter().getCount();
        pick(host, "Delete");
        answer(null);
        waitFor("page removed", () -> pager.getAdapter().getCount() == pages - 1);
        idle();
        // After the delete, the pager shows the entry that followed this one in the list.
        assertEquals(next, host.getSupportActionBar().getTitle());
        assertNull(onServer(key));

        comeBack(mainController);
        // On resume, the list reload drops the entry under both its old and new titles, while the
        // other entry stays.
        waitFor("list reloaded", () -> !titles(list).contains("Squash notes, July") && !titles(list).contains("Squash notes"));
        assertNotNull(row(list, "Bean poles"));
    }
}
