/*
 * Runs the Room DAOs of the user data database that AppMgr opened. A MyOrg insert with an existing
 * tenant code replaces that row. A widget item insert with an existing tenant and item id replaces
 * that item. A PreferencesManager unread count sets the inbox tile's badge.
 */
package net.rd.android.membercentric.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.api.PreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own database, as AppMgr opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDataDbTest {

    /**
     * JUnit creates a new instance for each test, so these DAO handles are fetched again for every
     * test.
     */
    private final AppMgr app = AppMgr.getInstance();
    private final MyOrgDao orgs = app.getUserDataDb().myOrgDao();
    private final DashboardWidgetItemDao tiles = app.getUserDataDb().dashboardWidgetItemDao();

    @Test
    public void myOrgInsertReplacesByTenantCodeAndDeletes() {
        orgs.insert(new MyOrg("alpha", "Alpha", "Alpha Society", "", "", 1, 2, false));
        orgs.insert(new MyOrg("beta", "Beta", "", "", "", 0, 0, false));
        MyOrg shown = orgs.get("alpha");
        shown.setHasShownWidgetOnboarding(true);
        // Inserting the changed row again replaces the stored alpha row instead of adding one: the
        // count stays 2 and the other columns are kept.
        orgs.insert(shown);

        assertEquals(2, orgs.getAll().size());
        assertTrue(orgs.get("alpha").isHasShownWidgetOnboarding());
        assertEquals("Alpha Society", orgs.get("alpha").getLongName());

        orgs.delete(orgs.get("alpha"));
        assertNull(orgs.get("alpha"));
        assertEquals("beta", orgs.getAll().get(0).getTenantCode());
    }

    @Test
    public void widgetItemsComeInItemOrderPerTenantAndReplace() {
        tiles.insert(Arrays.asList(new DashboardWidgetItem("alpha", 3, 0), new DashboardWidgetItem("alpha", 1, 0),
                new DashboardWidgetItem("beta", 2, 0)));
        // This has the same tenant and item id as the first alpha item, so it replaces that item
        // with a badge count of 7.
        tiles.insert(new DashboardWidgetItem("alpha", 3, 7));

        // Only alpha's items come back, sorted by item id (1, then 3) rather than in insert order.
        List<DashboardWidgetItem> alpha = tiles.getItems("alpha");
        assertEquals(2, alpha.size());
        assertEquals(1, alpha.get(0).getItemId());
        assertEquals(3, alpha.get(1).getItemId());
        assertEquals(7, alpha.get(1).getBadgeCount());
        assertNull(tiles.getItem("beta", 1));
    }

    @Test
    public void unreadCountSetsTheInboxTileBadgeThatDefaultsAndClearingKeep() {
        // Creates alpha's default tiles. Item 1 is the tile whose badge follows the unread count;
        // item 2 stays at 0.
        app.ensureDefaultDashboardItems("alpha");

        PreferencesManager.setUnreadMessageCount(app, "alpha", 5);
        // beta has no tiles, and setting its count creates none.
        PreferencesManager.setUnreadMessageCount(app, "beta", 4);

        assertEquals(5, PreferencesManager.getUnreadMessageCount(app, "alpha"));
        assertEquals(5, tiles.getItem("alpha", 1).getBadgeCount());
        assertEquals(0, tiles.getItem("alpha", 2).getBadgeCount());
        assertTrue(tiles.getItems("beta").isEmpty());

        app.ensureDefaultDashboardItems("alpha");
        // A second ensureDefaultDashboardItems keeps the existing badge of 5, and clearing the
        // count resets only the preference, not the tile.
        PreferencesManager.INSTANCE.clearUnreadMessageCount(app, "alpha");
        assertEquals(0, PreferencesManager.getUnreadMessageCount(app, "alpha"));
        assertEquals(5, tiles.getItem("alpha", 1).getBadgeCount());
    }
}
