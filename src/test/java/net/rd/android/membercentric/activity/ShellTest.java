/*
 * Drives the signed-in main screen through the Robolectric runner for a member of two orgs. Each
 * test first gets two MyOrg rows from the @Before method, then calls start(), which signs in,
 * launches the app and waits until the drawer shows the member's own communities. The private
 * helpers work on the shared main field: pick taps a drawer row and returns the fragment in the
 * content area, filter changes the community filter, and section builds the drawer text expected
 * for a given server list. The widget test skips start() and checks the home-screen widget through
 * a shadow AppWidgetManager.
 */
package net.rd.android.membercentric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.List;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.OfflineAppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.fragment.AboutFragment;
import net.rd.android.membercentric.fragment.DashboardWidgetInfoFragment;
import net.rd.android.membercentric.fragment.EventsentialFragment;
import net.rd.android.membercentric.fragment.OrgShortcutInfoFragment;
import net.rd.android.membercentric.fragment.SettingsFragment;
import net.rd.android.membercentric.fragment.WebviewFragment;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.MainMenuItem;
import net.rd.android.membercentric.room.DashboardWidgetItem;
import net.rd.android.membercentric.room.MyOrg;
import net.rd.android.membercentric.widget.DashboardWidgetProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The main screen's drawer, the screens and actions it opens, and the home-screen widget, for a
 * GARDEN member who also has RIVER among their organizations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OfflineAppMgr.class)
public class ShellTest extends ScreenTestBase {

    /**
     * AppMgr is a singleton, so this field and the code under test share the same org list,
     * selected org and user database.
     */
    private final AppMgr app = AppMgr.getInstance();
    /**
     * Holds the MainActivity being checked; tests reassign it after every follow so that pick,
     * content and drawer read the screen shown now.
     */
    private MainActivity main;

    @Before
    public void myOrgs() {
        // Both orgs are stored with the same field values apart from codes and names, so the
        // drawer's My Organizations section lists both and RIVER can be switched to without adding
        // it.
        app.getUserDataDb().myOrgDao().insert(new MyOrg("GARDEN", "Garden Club", "Riverside Garden Club", "", "", 0, 0, true));
        app.getUserDataDb().myOrgDao().insert(new MyOrg("RIVER", "Paddlers", "River Paddlers Association", "", "", 0, 0, true));
    }

    private void start() {
        signedIn("anna", "tulip-2024");
        launchApp();
        main = follow(MainActivity.class);
        // The drawer fills its community section asynchronously, so start() waits for the whole
        // expected section, not just any drawer text, before a test reads or taps rows.
        String mine = section(R.string.CommunityFilterDialogMine, nm.getMyCommunities(ctx, "GARDEN"));
        await(() -> drawer(main).contains(mine));
    }

    @Test
    public void drawerListsTheOrgAndItsCommunitiesByFilterAndSwitchesOrg() {
        start();
        // One list header means a banner is shown above the list; the RIVER check after the switch
        // expects zero.
        assertEquals("GARDEN's sponsor banner", 1, ((ListView) main.findViewById(R.id.listMessagesListView)).getHeaderViewsCount());
        // The expected drawer joins each row's label with a trailing '|', in display order, so a
        // missing, extra or moved row fails the comparison.
        assertEquals("Discussions|Inbox|News|People|Events|Blogs|Volunteer|Library|My Profile|Show guide|Plant finder|"
                + section(R.string.CommunityFilterDialogMine, nm.getMyCommunities(ctx, "GARDEN"))
                + "Club news|@gardenclub|Tools|View Full Site|Help|Settings|Refresh Data|Log Out|My Organizations|"
                + "Riverside Garden Club|River Paddlers Association|Add Organization|Dashboard Widget|Home Screen Shortcut|", drawer(main));

        // After each filter choice the test waits for the section built from the matching server
        // list, so the drawer must rebuild its community rows from a different source per filter.
        filter(R.id.communityFilterAll);
        String all = section(R.string.CommunityFilterDialogAll, nm.getViewableCommunities(ctx, "GARDEN"));
        await(() -> drawer(main).contains(all));
        filter(R.id.communityFilterCanJoin);
        String canJoin = section(R.string.CommunityFilterDialogCanJoin, nm.getJoinableCommunities(ctx, "GARDEN"));
        await(() -> drawer(main).contains(canJoin));

        pick("River Paddlers Association");
        // Picking another org leads to a new MainActivity, so main is re-read before checking the
        // selected org and the new drawer.
        main = follow(MainActivity.class);
        assertEquals("RIVER", app.getSelectedOrg().getTenantCode());
        // RIVER's drawer begins with its own rows, which shows the menu is built for the selected
        // org and not kept from GARDEN.
        assertTrue(drawer(main).startsWith("Discussions|Members|Trips|"));
        assertEquals("RIVER has no sponsor", 0, ((ListView) main.findViewById(R.id.listMessagesListView)).getHeaderViewsCount());
    }

    @Test
    public void drawerOpensThePagesAndTools() {
        start();
        assertTrue(pick(Constants.MAIN_MENU_ITEM_ABOUT) instanceof AboutFragment);
        SettingsFragment settings = (SettingsFragment) pick(Constants.MAIN_MENU_ITEM_SETTINGS);
        CompoundButton inbox = settings.getView().findViewById(R.id.notificationsInboxMessages);
        // The switch is read before the click so the check below holds whatever the stored
        // preference was at the start.
        boolean was = inbox.isChecked();
        inbox.performClick();
        // Clicking the switch must write the flipped value straight to the stored notification
        // preference.
        assertEquals(!was, PreferencesManager.getNotificationPreference(ctx, Constants.NOTIFICATION_TYPE_INBOX));
        assertTrue(pick(Constants.MAIN_MENU_ITEM_EVENTSENTIAL) instanceof EventsentialFragment);
        assertTrue(pick(Constants.MAIN_MENU_ITEM_ORG_SHORTCUT) instanceof OrgShortcutInfoFragment);
        assertTrue(pick(Constants.MAIN_MENU_ITEM_DASHBOARD_WIDGET) instanceof DashboardWidgetInfoFragment);

        // pages of the community site open signed in, through a one-time token
        pick(Constants.MAIN_MENU_ITEM_VIEWSITE);
        // The web page opens only after a token request, so the test waits for the content area to
        // become a WebviewFragment.
        await(() -> content() instanceof WebviewFragment);
        assertTrue(((WebviewFragment) content()).url.startsWith("https://community1.example/HigherLogic/Security/Sso/Token?token="));
        // its links to the site stay in the web view, those to other sites go to the browser
        WebView web = content().getView().findViewById(R.id.webview);
        // Returning false leaves the load to the web view, and no activity is started, which the
        // next assertion confirms.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://community1.example/communities"));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Returning true means the app handled the URL itself, by starting an activity whose data
        // is that URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://sponsor.example/greenhouse"));
        assertEquals("https://sponsor.example/greenhouse", shadowOf(main).getNextStartedActivity().getDataString());
        pick("Plant finder");
        await(() -> "Plant finder".equals(String.valueOf(main.getSupportActionBar().getTitle())));
        assertTrue(((WebviewFragment) content()).url.contains("/Sso/Token?token="));
    }

    @Test
    public void drawerActionsRefreshAddAnOrgAndSignOut() {
        start();
        // The full and joinable community lists must be loaded before the member's own list is
        // cleared, so that only that list is empty when the refresh is checked.
        await(() -> app.getAllCommunities() != null && app.getJoinableCommunities() != null);
        app.destroyMyCommunities();
        pick(Constants.MAIN_MENU_ITEM_REFRESH);
        // Answering No to the confirmation must leave the cleared list empty; answering Yes
        // afterwards triggers the reload that fills it.
        answer(main, "YesNoDialog", false);
        assertTrue(app.getMyCommunities().isEmpty());
        pick(Constants.MAIN_MENU_ITEM_REFRESH);
        answer(main, "YesNoDialog", true);
        await(() -> !app.getMyCommunities().isEmpty());

        pick(Constants.MAIN_MENU_ITEM_MYORG_ADD);
        OrgAddActivity add = follow(OrgAddActivity.class);
        ListView orgs = add.findViewById(android.R.id.list);
        // The add-org screen lists both orgs; typing "paddlers" cuts it to RIVER alone, whose row
        // is then tapped.
        assertEquals(2, orgs.getCount());
        type(add, R.id.search, "paddlers");
        assertEquals(1, orgs.getCount());
        orgs.performItemClick(orgs.getAdapter().getView(0, null, orgs), 0, 0);
        LoginActivity login = follow(LoginActivity.class);
        assertEquals("RIVER", login.getIntent().getStringExtra("TenantCode"));
        // The welcome title stays hidden when the login screen is reached by adding an org.
        assertEquals(View.GONE, login.findViewById(R.id.welcomeTitle).getVisibility());

        // A fresh launch puts a MainActivity back in front, since the add-org path ended on the
        // login screen.
        launchApp();
        main = follow(MainActivity.class);
        pick(Constants.MAIN_MENU_ITEM_LOGOUT);
        OrgForceSelectionActivity choose = follow(OrgForceSelectionActivity.class);
        // Logging out deletes GARDEN's MyOrg row and its credentials, so the forced selection
        // screen lists only RIVER.
        assertNull(app.getUserDataDb().myOrgDao().get("GARDEN"));
        assertFalse(PreferencesManager.getCredentials(ctx, "GARDEN").isValid());
        orgs = choose.findViewById(android.R.id.list);
        assertEquals(1, orgs.getCount());
        orgs.performItemClick(orgs.getAdapter().getView(0, null, orgs), 0, 0);
        assertEquals("RIVER", follow(LoginActivity.class).getIntent().getStringExtra("TenantCode"));
    }

    @Test
    public void widgetShowsBadgeCountsOnUpdateAndItsTileOpensTheItem() {
        signedIn("anna", "tulip-2024");
        app.ensureDefaultDashboardItems("GARDEN");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
        int id = widgets.createWidget(DashboardWidgetProvider.class, R.layout.widget_dashboard);
        // A new widget shows no inbox badge while no badge count has been stored.
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.badge2).getVisibility());

        DashboardWidgetItem inbox = app.getUserDataDb().dashboardWidgetItemDao().getItem("GARDEN", Constants.DASHBOARD_WIDGET_ITEM_INBOX);
        // The inbox item is read, changed and written back, then updateDashboardWidget is called;
        // the badge appears only after that call, which the await allows time for.
        inbox.setBadgeCount(3);
        app.getUserDataDb().dashboardWidgetItemDao().insert(inbox);
        app.updateDashboardWidget();
        await(() -> widgets.getViewFor(id).findViewById(R.id.badge2).getVisibility() == View.VISIBLE);
        assertEquals("3", ((TextView) widgets.getViewFor(id).findViewById(R.id.badge2)).getText().toString());

        // Tapping the inbox cell on the widget starts an intent; feeding it to LoaderActivity must
        // end on MainActivity titled with the Inbox label.
        widgets.getViewFor(id).findViewById(R.id.cell2).performClick();
        Intent tap = nextStarted();
        launch(LoaderActivity.class, tap);
        main = follow(MainActivity.class);
        assertEquals(ctx.getString(R.string.InboxActivityLabel), main.getSupportActionBar().getTitle().toString());
    }

    /** Taps the drawer row with that id or label and returns what the content area then shows. */
    private Fragment pick(String key) {
        // Rows match on either id or label, so a test can name fixed menu items by constant and
        // org or community rows by display text.
        ListView list = main.findViewById(R.id.nav_menu);
        for (int i = 0; i < list.getCount(); i++) {
            MainMenuItem item = (MainMenuItem) list.getItemAtPosition(i);
            if (key.equals(item.getId()) || key.equals(item.getLabel())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                await(() -> true);
                return content();
            }
        }
        // When no row matches, the error lists the whole drawer so the failure shows what was
        // offered.
        throw new AssertionError(key + " not in the drawer: " + drawer(main));
    }

    private Fragment content() {
        // Whatever fragment sits in content_frame is what a drawer pick shows; it is null before
        // anything is placed there.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The drawer's community section as the server lists it for the member: header, names, then News. */
    @SuppressWarnings("unchecked")
    private String section(int header, NetworkResponse communities) {
        // The response data is cast to a list of communities and sorted in place, which changes
        // the caller's response object.
        List<Community> list = (List<Community>) communities.data;
        // Sorting with Community.Comparator makes the expected text follow the order the drawer
        // shows rows in.
        list.sort(new Community.Comparator());
        StringBuilder rows = new StringBuilder(ctx.getString(header)).append('|');
        for (Community c : list) {
            rows.append(c.getCommunityName()).append('|');
        }
        // For communities named A and B the result is header label|A|B|News label|, which is
        // matched as a substring of the drawer text.
        return rows.append(ctx.getString(R.string.MainMenuNewsLabel)).append('|').toString();
    }

    /** Picks a filter in the dialog the communities header's button opens. */
    private void filter(int option) {
        ListView list = main.findViewById(R.id.nav_menu);
        for (int i = 0; i < list.getCount(); i++) {
            // The filter button belongs to the communities header row, so only that row's freshly
            // made view is clicked.
            if (Constants.MAIN_MENU_ITEM_COMMUNITIES_HEADER.equals(((MainMenuItem) list.getItemAtPosition(i)).getId())) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.filterButton).performClick();
            }
        }
        // The dialog is shown as a fragment with the tag "CommunityFilterDialog", so the test
        // waits for it before clicking the chosen option inside it.
        await(() -> main.getSupportFragmentManager().findFragmentByTag("CommunityFilterDialog") != null);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CommunityFilterDialog"))
                .getDialog().findViewById(option).performClick();
    }
}
