/*
 * Checks what AppMgr's start seeds into the local database from the stored tenant catalog and
 * credentials. Each test writes its catalog and credentials first, then calls onCreate again so
 * the start runs against them. OfflineAppMgr keeps the catalog request from replacing that catalog
 * during the test.
 */
package net.rd.android.membercentric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.model.UserCredentials;
import net.rd.android.membercentric.room.DashboardWidgetItem;
import net.rd.android.membercentric.room.MyOrg;
import net.rd.android.membercentric.room.UserDataDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * AppMgr's start: with no saved orgs, the cached catalog and the stored credentials seed MyOrg
 * records and their dashboard tiles. onCreate is run again after the test has stored its data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OfflineAppMgr.class)
public class AppMgrStartTest {

    /**
     * Three entries: alpha with names, colours and HlIAMKey; beta with only a short name and
     * HlIAMKey; and one with no tenant code.
     */
    private static final String CATALOG = "[{\"TenantCode\":\"alpha\",\"ShortName\":\"Alpha\",\"LongName\":\"Alpha Society\","
            + "\"MainColor\":\"#112233\",\"HighlightColor\":\"#445566\",\"HlIAMKey\":\"iam\"},"
            + "{\"TenantCode\":\"beta\",\"ShortName\":\"Beta\",\"HlIAMKey\":\"iam\"},{\"ShortName\":\"No code\"}]";

    private final AppMgr app = AppMgr.getInstance();

    private void storeCredentials(Context context, String tenantCode) {
        PreferencesManager.getCredentials(context, tenantCode); // the first read per tenant erases old ones
        // Only alpha gets credentials, so the tests can check that beta, which has none, is not
        // seeded.
        PreferencesManager.setCredentials(context, tenantCode, new UserCredentials("ann", "secret"));
    }

    @Test
    public void seedsOnlyOrgsWithValidCredentialsAndTheirTiles() {
        PreferencesManager.setTenantCatalog(app, CATALOG);
        storeCredentials(app, "alpha");

        app.onCreate();

        UserDataDb db = app.getUserDataDb();
        List<MyOrg> orgs = db.myOrgDao().getAll();
        // One org from three catalog entries: beta has no stored credentials, and the third entry
        // has neither a tenant code nor credentials.
        assertEquals(1, orgs.size());
        MyOrg alpha = orgs.get(0);
        assertEquals("alpha", alpha.getTenantCode());
        assertEquals("Alpha Society", alpha.getLongName());
        // The catalog's "#112233" comes back as an opaque ARGB int, 0xFF112233.
        assertEquals(0xFF112233, alpha.getMainColor());
        assertEquals(0xFF445566, alpha.getHighlightColor());
        assertTrue(alpha.isHasShownWidgetOnboarding());

        List<DashboardWidgetItem> tiles = db.dashboardWidgetItemDao().getItems("alpha");
        assertEquals(4, tiles.size());
        for (int i = 0; i < 4; i++) {
            // Tiles come back ordered by item id. The seeded ids are 1 through 4, and none has a
            // badge.
            assertEquals(i + 1, tiles.get(i).getItemId());
            assertEquals(0, tiles.get(i).getBadgeCount());
        }
        assertTrue(db.dashboardWidgetItemDao().getItems("beta").isEmpty());
    }

    @Test
    public void savedOrgsWinOverTheCatalogAndGetTiles() {
        // An already saved org means the catalog is not used to seed. Alpha is therefore not added
        // despite its credentials, yet gamma still gets four tiles.
        app.getUserDataDb().myOrgDao().insert(new MyOrg("gamma", "Gamma", "", "", "", 0, 0, false));
        PreferencesManager.setTenantCatalog(app, CATALOG);
        storeCredentials(app, "alpha");

        app.onCreate();

        List<MyOrg> orgs = app.getUserDataDb().myOrgDao().getAll();
        assertEquals(1, orgs.size());
        assertEquals("gamma", orgs.get(0).getTenantCode());
        assertEquals(4, app.getUserDataDb().dashboardWidgetItemDao().getItems("gamma").size());
    }

    @Test
    public void unreadableCatalogSeedsNothing() {
        // An unparsable catalog leaves the database empty rather than failing the start.
        PreferencesManager.setTenantCatalog(app, "{not json");
        storeCredentials(app, "alpha");

        app.onCreate();

        assertTrue(app.getUserDataDb().myOrgDao().getAll().isEmpty());
    }
}
