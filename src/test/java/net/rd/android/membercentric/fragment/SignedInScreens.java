package net.rd.android.membercentric.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.FragmentHostActivity;
import net.rd.android.membercentric.activity.MainActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.api.RemoteTestBase;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.MainMenuItem;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.UserCredentials;
import net.rd.android.membercentric.room.MyOrg;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * MainActivity for a GARDEN member in the state LoginActivity leaves: token and credentials
 * stored, profile basics saved, MyOrg row and selected org set. Finn (a member with a
 * GUID-shaped key and his own inbox and contacts) is the seed's member for these screens.
 */
public abstract class SignedInScreens extends RemoteTestBase {

    protected static final String FINN = "0b7e4f2a-3c19-4d85-a6e2-9f1c7d3b5e80";
    protected static final String GRETA = "4c2d8e1f-6a5b-4f37-b9c0-e3d7a1f5c264";

    protected ActivityController<MainActivity> mainController;
    protected MainActivity main;

    /** Signs the member in as LoginActivity does and starts MainActivity on its default screen. */
    protected void startSignedIn(String user, String password, String contactKey, String displayName) {
        NetworkManager.getInstance().clearAllCachedData("GARDEN"); // as a sign-out leaves it
        signIn(user, password);
        Organization org = AppMgr.getInstance().getOrg("GARDEN");
        PreferencesManager.setCredentials(ctx, "GARDEN", new UserCredentials(user, password));
        PreferencesManager.setLoggedInAsDisplayName(ctx, "GARDEN", displayName);
        PreferencesManager.setSelfContactKey(ctx, "GARDEN", contactKey);
        AppMgr.getInstance().getUserDataDb().myOrgDao().insert(new MyOrg("GARDEN", org.getShortName(), org.getLongName(),
                org.getBrandedName(), org.getLogoUrl(), org.getMainColor(), org.getHighlightColor(), true));
        AppMgr.getInstance().setSelectedOrg(org);
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        idle();
    }

    /** Opens the discussions of one of the member's communities from its page in the drawer. */
    protected Fragment openCommunityDiscussions(String communityKey) {
        waitFor("the communities in the drawer", () -> !AppMgr.getInstance().getMyCommunities().isEmpty());
        openDrawerRow(Constants.MAIN_MENU_ITEM_COMMUNITY + communityKey).getView().findViewById(R.id.discussionsRow).performClick();
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Opens the screen's toolbar search and types the query, submitted or not. */
    protected static void searchFor(Activity screen, String query, boolean submit) {
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        waitFor("the search item", () -> toolbar.getMenu().findItem(R.id.search) != null);
        toolbar.getMenu().findItem(R.id.search).expandActionView();
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery(query, submit);
        idle();
    }

    /** Taps the drawer row whose id starts with the given text and returns the fragment shown. */
    protected Fragment openDrawerRow(String id) {
        ListView drawer = main.findViewById(R.id.nav_menu);
        Adapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MainMenuItem) adapter.getItem(i)).getId().startsWith(id)) {
                drawer.performItemClick(adapter.getView(i, null, drawer), i, i);
                idle();
                return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
        }
        throw new AssertionError("no drawer row " + id);
    }

    /**
     * Opens a screen while the network is slow: the background work the step starts is held back
     * until the member has left the screen (pause); then it runs, and the member comes back.
     */
    protected static void leftWhileLoading(ActivityController<?> screen, Runnable open) {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        open.run();
        screen.pause();
        ShadowPausedAsyncTask.overrideExecutor(null);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        screen.resume();
    }

    /** Waits until no loading dialog is shown. */
    protected static void noLoadingDialog(FragmentActivity a) {
        waitFor("the loading dialog to go", () -> a.getSupportFragmentManager().findFragmentByTag("LoadingDialog") == null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background tasks finish on their own threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The page a pager in the host shows: the pager resumes only that one. */
    protected static View shownPage(FragmentHostActivity host) {
        idle();
        Fragment pager = host.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (f.isResumed()) {
                return f.getView();
            }
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Waits until the list shows the given number of rows (its headers, such as a sponsor banner,
     * left out), then lays it out so rows are its children.
     */
    protected static ListView rows(View root, int listId, int count) {
        ListView list = root.findViewById(listId);
        waitFor(count + " rows", () -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    /** The visible texts of a row, joined by "|". */
    protected static String text(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The list's row at the position, counted below its headers. */
    protected static View row(ListView list, int position) {
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** Taps the list's row at the position, counted below its headers. */
    protected static void tapRow(ListView list, int position) {
        int at = position + list.getHeaderViewsCount();
        list.performItemClick(row(list, position), at, list.getItemIdAtPosition(at));
        idle();
    }

    /**
     * What a pull to refresh ends in: the spinner shows and the layout calls its listener. (On a
     * device the spinner's animation calls it when it ends, which Robolectric's animations never do.)
     */
    protected static void pullToRefresh(SwipeRefreshLayout ptr) {
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ptr.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(ptr)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    /** The activity the given one started last, checked for its class. */
    protected static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + expected.getSimpleName() + " started", intent != null && intent.getComponent().getClassName().equals(expected.getName()));
        return intent;
    }
}
