/*
 * Walks the Library screens in Robolectric while signed in as a member of some communities: the
 * drawer's list of libraries and collections, a library's entries, a document's detail page, the
 * compose form and the visibility of the compose button. Screens are found and checked by visible
 * text, and each helper waits until an expected string appears before returning, so tests proceed
 * only once the data has loaded. Documents, comments and links created here include unique, so
 * repeated runs against the same server data do not collide.
 */
package net.rd.android.membercentric.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.activity.LibraryEntryComposeActivity;
import net.rd.android.membercentric.activity.LibraryEntryDetailActivity;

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
 * Job 5 (Library) from the drawer: the collections and libraries, a library's entries, a
 * document's detail with its actions, posting a document with a file, and which libraries offer
 * posting.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest extends ContentScreens {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards; it holds the file
     * that gets attached.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Base-36 nanoTime suffix that keeps titles, comments and links from this run distinct from
     * any left by earlier runs.
     */
    private final String unique = Long.toString(System.nanoTime(), 36);

    /** Anna signed in, on the drawer's library screen with the libraries loaded. */
    private View openLibraries() {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        // Waits until AppMgr holds the signed-in member's communities before opening the drawer
        // row; the screen counts as loaded once a known library name is shown.
        waitFor("my communities", () -> !AppMgr.getInstance().getMyCommunities().isEmpty());
        View root = openDrawerRow("torino://current-tenant/library").getView();
        waitFor("libraries", () -> texts(root).contains("Vegetable Patch Library"));
        return root;
    }

    private FragmentHostActivity openLibrary(View libraries, String name, String entry) {
        // Taps the library by its name, takes the FragmentHostActivity that tap started, and
        // returns once the given entry is listed in its content frame.
        tap(libraries, name);
        FragmentHostActivity host = follow(main, FragmentHostActivity.class);
        waitFor("entries", () -> texts(host.findViewById(R.id.content_frame)).contains(entry));
        return host;
    }

    private static View page(Activity detail, String shown) {
        // Uses the decor view so texts covers the whole window, including views outside the
        // content layout.
        View page = detail.getWindow().getDecorView();
        waitFor(shown, () -> texts(page).contains(shown));
        return page;
    }

    @Test
    public void drawerOpensLibraryEntriesAndDocument() {
        View libraries = openLibraries();
        List<String> shown = texts(libraries);
        // Passing the list of shown texts as the message puts everything that was on screen into a
        // failure report.
        assertTrue(shown.toString(), shown.containsAll(List.of("Rose Growers Library", "Favorites", "My Documents", "Latest Documents")));
        tap(libraries, "Latest Documents");
        waitFor("latest documents", () -> texts(libraries).containsAll(List.of("Rose care guide", "Planting calendar")));

        FragmentHostActivity host = openLibrary(libraries, "Rose Growers Library", "Rose care guide");
        assertEquals("Rose Growers Library", host.getSupportActionBar().getTitle());
        assertTrue(texts(host.findViewById(R.id.content_frame)).containsAll(List.of("Guides and photos", "View Community")));

        tap(host.findViewById(R.id.content_frame), "Rose care guide");
        LibraryEntryDetailActivity detail = follow(host, LibraryEntryDetailActivity.class);
        View page = page(detail, "Feeding, pruning and disease");
        assertTrue(texts(page).toString(), texts(page).containsAll(List.of("Ben Okafor", "rose-care.txt",
                "https://community1.example/roses/diseases", "Very useful, thanks!")));
        // Tapping the attachment name must start an ACTION_VIEW intent with an https address.
        tap(page, "rose-care.txt");
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString(), open.getDataString().startsWith("https://"));
    }

    @Test
    public void documentFavoriteRecommendCommentsAndLinks() {
        View libraries = openLibraries();
        tap(libraries, "Latest Documents");
        waitFor("latest documents", () -> texts(libraries).contains("Planting calendar"));
        tap(libraries, "Planting calendar");
        LibraryEntryDetailActivity detail = follow(main, LibraryEntryDetailActivity.class);
        View page = page(detail, "Month by month");

        // Reads the current state first so the toggle is checked in either direction; a run that
        // left the document a favorite or recommended does not break the next run.
        boolean favorite = menu(detail).contains("Remove from Favorites");
        pick(detail, favorite ? "Remove from Favorites" : "Add to Favorites");
        waitFor("favorite changed", () -> menu(detail).contains(favorite ? "Add to Favorites" : "Remove from Favorites"));
        boolean recommended = menu(detail).contains("Remove Recommendation");
        pick(detail, recommended ? "Remove Recommendation" : "Recommend");
        waitFor("recommendation changed", () -> menu(detail).contains(recommended ? "Recommend" : "Remove Recommendation"));

        detail.findViewById(R.id.fabAddComment).performClick();
        answer("Sowing dates " + unique);
        waitFor("comment", () -> texts(page).contains("Sowing dates " + unique));
        // Climbs two parents from the comment text to reach the row that holds its edit and delete
        // buttons; a change in the comment layout's nesting would break this lookup.
        View comment = (View) find(page, "Sowing dates " + unique).getParent().getParent();
        comment.findViewById(R.id.edit).performClick();
        answer("Sowing dates (edited) " + unique);
        waitFor("edited comment", () -> texts(page).contains("Sowing dates (edited) " + unique));
        ((View) find(page, "Sowing dates (edited) " + unique).getParent().getParent()).findViewById(R.id.delete).performClick();
        // answer(null) answers the delete prompt without entering text.
        answer(null);
        waitFor("comment deleted", () -> !texts(page).contains("Sowing dates (edited) " + unique));

        String url = "https://community1.example/veg/" + unique;
        detail.findViewById(R.id.fabAddRelated).performClick();
        answer(url);
        waitFor("link", () -> texts(page).contains(url));
        ((View) find(page, url).getParent()).findViewById(R.id.delete).performClick();
        answer(null);
        waitFor("link deleted", () -> !texts(page).contains(url));
        // Checked at the end so that none of the favorite, recommend, comment or link calls above
        // showed the service-unavailable toast.
        assertFalse(ShadowToast.showedToast(detail.getString(R.string.ErrorServiceUnavailable)));
    }

    @Test
    public void composePostsDocumentWithFileToTheLibrary() throws Exception {
        View libraries = openLibraries();
        tap(libraries, "Rose Growers Library");
        // Keeps the activity controller, not just the activity, so the entries screen can be
        // paused and resumed after the compose screen finishes.
        ActivityController<FragmentHostActivity> hosting = following(main, FragmentHostActivity.class);
        FragmentHostActivity host = hosting.get();
        waitFor("entries", () -> texts(host.findViewById(R.id.content_frame)).contains("Rose care guide"));
        host.findViewById(R.id.fabCompose).performClick();
        LibraryEntryComposeActivity compose = follow(host, LibraryEntryComposeActivity.class);
        View form = compose.getWindow().getDecorView();
        assertTrue(texts(form).toString(), texts(form).containsAll(List.of("Post to", "Rose Growers Library", "Attach file (0)")));

        // Posting with an empty title is refused with a toast, before any file or text is given.
        pick(compose, "Post");
        assertEquals("Please enter a title.", ShadowToast.getTextOfLatestToast());

        File file = temp.newFile("sowing.txt");
        Files.writeString(file.toPath(), "Sow in March");
        tap(form, "Attach file (0)");
        // Answers the file picker the form started with the temporary file's URI; the attach label
        // must then count one file and list its name.
        ShadowActivity.IntentForResult picker = shadowOf(compose).getNextStartedActivityForResult();
        shadowOf(compose).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertTrue(texts(form).containsAll(List.of("Attach file (1)", "sowing.txt")));

        ((TextView) compose.findViewById(R.id.composeSubject)).setText("Sowing " + unique);
        ((TextView) compose.findViewById(R.id.description)).setText("When to sow");
        pick(compose, "Post");
        // The compose activity finishing is the sign that the post succeeded; the toast confirms
        // it.
        waitFor("posted", compose::isFinishing);
        assertEquals("Document posted.", ShadowToast.getTextOfLatestToast());

        // back on the entries screen, which reloads
        hosting.pause().resume();
        View entries = host.findViewById(R.id.content_frame);
        waitFor("new entry", () -> texts(entries).contains("Sowing " + unique));
        tap(entries, "Sowing " + unique);
        View page = page(follow(host, LibraryEntryDetailActivity.class), "When to sow");
        assertTrue(texts(page).toString(), texts(page).containsAll(List.of("sowing.txt", "Anna Berg")));
    }

    @Test
    public void librariesAndEntriesLeftWhileLoadingLoadOnReturn() {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        waitFor("my communities", () -> !AppMgr.getInstance().getMyCommunities().isEmpty());
        View[] libraries = new View[1];
        leftWhileLoading(mainController, () -> libraries[0] = openDrawerRow("torino://current-tenant/library").getView());
        waitFor("libraries", () -> texts(libraries[0]).contains("Rose Growers Library"));
        noLoadingDialog(main);

        tap(libraries[0], "Rose Growers Library");
        // The host is built from the intent the tap started but not set up, so leftWhileLoading
        // can wrap the setup call itself.
        ActivityController<FragmentHostActivity> host = Robolectric.buildActivity(FragmentHostActivity.class, started(main, FragmentHostActivity.class));
        leftWhileLoading(host, host::setup);
        waitFor("entries", () -> texts(host.get().findViewById(R.id.content_frame)).contains("Rose care guide"));
        noLoadingDialog(host.get());
    }

    @Test
    public void postingIsOfferedOnlyInLibrariesOfMyCommunities() {
        View libraries = openLibraries();
        FragmentHostActivity veg = openLibrary(libraries, "Vegetable Patch Library", "Planting calendar");
        // The compose button is hidden in a library of a community the member does not belong to,
        // and shown in one of the member's own communities.
        assertEquals(View.GONE, veg.findViewById(R.id.fabCompose).getVisibility());
        FragmentHostActivity roses = openLibrary(libraries, "Rose Growers Library", "Rose care guide");
        assertEquals(View.VISIBLE, roses.findViewById(R.id.fabCompose).getVisibility());
    }
}
