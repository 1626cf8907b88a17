/*
 * Feeds JSON text to TenantCatalogParser. readExpressTenantCatalog reads an array into one
 * Organization per object, and readOrganization reads a single object. The tests pin down colour
 * parsing, long ids, nested feed and menu lists, the defaults for null or missing values, and that
 * unknown names are skipped.
 */
package net.rd.android.membercentric.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.JsonReader;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import net.rd.android.membercentric.model.Organization;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TenantCatalogParserTest {

    /**
     * Wraps the JSON in a JsonReader over a string; an IOException from the reader is passed on to
     * the test.
     */
    private static List<Organization> parse(String json) throws IOException {
        return new TenantCatalogParser().readExpressTenantCatalog(new JsonReader(new StringReader(json)));
    }

    @Test
    public void readsOrganizationsWithColoursFeedsAndMenus() throws IOException {
        List<Organization> orgs = parse("[{\"TenantCode\":\"alpha\",\"ShortName\":\"Alpha\",\"HlIAMKey\":\"iam\","
                + "\"MainColor\":\"#102030\",\"HighlightColor\":\"#80FF0000\",\"BackgroundColor\":\"\","
                + "\"PurchaseLevel\":3,\"EsOrgId\":9000000000,"
                + "\"Feeds\":[{\"Type\":\"rss\",\"Name\":\"News\",\"Url\":\"https://a.example/rss\"}],"
                + "\"MenuItems\":[{\"Id\":\"announcements\",\"Label\":\"News\",\"Data\":\"k1,k2\"},{\"Id\":\"inbox\",\"Label\":\"Inbox\"}],"
                + "\"CustomNavigationItems\":[{\"Label\":\"Shop\",\"Url\":\"https://a.example/shop\",\"Description\":\"null\"}],"
                + "\"DisabledMenuItems\":[\"blogs\"]},"
                + "{\"TenantCode\":\"beta\"}]");

        assertEquals(2, orgs.size());
        Organization alpha = orgs.get(0);
        assertEquals("alpha", alpha.getTenantCode());
        assertEquals("iam", alpha.getHlIAMKey());
        // "#102030" has no alpha, so it comes back opaque as 0xFF102030; "#80FF0000" keeps its
        // 0x80 alpha, and an empty BackgroundColor gives 0.
        assertEquals(0xFF102030, alpha.getMainColor());
        assertEquals(0x80FF0000, alpha.getHighlightColor());
        assertEquals(0, alpha.getBackgroundColor());
        assertEquals(3, alpha.getPurchaseLevel());
        // 9000000000 is beyond the int range, so EsOrgId has to be read as a long to keep its
        // value.
        assertEquals(9000000000L, alpha.getEsOrgId());
        assertEquals("rss", alpha.getFeeds().get(0).getType());
        assertEquals("https://a.example/rss", alpha.getFeeds().get(0).getUrl());
        assertEquals("announcements", alpha.getMenuItems().get(0).getId());
        assertEquals("k1,k2", alpha.getMenuItems().get(0).getData());
        // A menu item with no Data key has null data rather than an empty string.
        assertNull(alpha.getMenuItems().get(1).getData());
        assertEquals("https://a.example/shop", alpha.getCustomNavUrlByLabel("Shop"));
        // A Description holding the text "null" is read as "".
        assertEquals("", alpha.getCustomNavigationItems().get(0).getDescription());
        assertEquals("blogs", alpha.getDisabledMenuItems().get(0));
        assertEquals("beta", orgs.get(1).getTenantCode());
        // beta gives only a TenantCode; its feed list comes back empty, not null.
        assertTrue(orgs.get(1).getFeeds().isEmpty());
    }

    @Test
    public void nullsKeepDefaultsAndUnknownNamesAreSkipped() throws IOException {
        // Extra is an unknown name whose value nests an array and an object. The whole value is
        // skipped and reading goes on to MenuItems, where the unknown Icon is skipped as well.
        Organization org = parse("[{\"TenantCode\":\"alpha\",\"ShortName\":null,\"MainColor\":null,\"Feeds\":null,"
                + "\"Extra\":{\"Nested\":[1,{\"a\":2}]},\"MenuItems\":[{\"Id\":\"x\",\"Label\":null,\"Icon\":5}]}]").get(0);

        assertEquals("alpha", org.getTenantCode());
        assertEquals("", org.getShortName());
        // A null ShortName, MainColor or Feeds keeps its default: "", 0 and an empty list.
        assertEquals(0, org.getMainColor());
        assertTrue(org.getFeeds().isEmpty());
        assertEquals("x", org.getMenuItems().get(0).getId());
        assertEquals("", org.getMenuItems().get(0).getLabel());
    }

    @Test(expected = IllegalArgumentException.class)
    public void invalidColourFails() throws IOException {
        // "blue-ish" is not a colour; the IllegalArgumentException reaches the caller, so no list
        // is returned at all.
        parse("[{\"TenantCode\":\"alpha\",\"MainColor\":\"blue-ish\"}]");
    }

    @Test
    public void readsBrandedDetailsAsOneOrganization() throws IOException {
        Organization org = new TenantCatalogParser().readOrganization(
                new JsonReader(new StringReader("{\"TenantCode\":\"solo\",\"CommunityUrl\":\"https://solo.example\"}")));

        assertEquals("solo", org.getTenantCode());
        assertEquals("https://solo.example", org.getCommunityUrl());
    }
}
