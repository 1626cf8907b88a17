/*
 * Checks the paths where NetworkManager answers from data stored through PreferencesManager rather
 * than the network: the tenant catalog, contact lists and user profiles. Before each test, every
 * cache is cleared and a two-tenant catalog is stored and loaded. Raw JSON is then written through
 * PreferencesManager and read back through NetworkManager calls. A read that misses the store
 * fails, and several tests use that failure to show an entry was dropped.
 */
package net.rd.android.membercentric.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.OfflineAppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.Person;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * NetworkManager's cached paths. A cache miss goes to the API, which refuses the tenants here:
 * none has a stored session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OfflineAppMgr.class)
public class NetworkManagerCacheTest {

    /**
     * Alpha and beta, in that order; the selection test expects beta at index 1.
     */
    private static final String CATALOG = "[{\"TenantCode\":\"alpha\",\"HlIAMKey\":\"iam\"},{\"TenantCode\":\"beta\",\"HlIAMKey\":\"iam2\"}]";
    /**
     * Two contacts cover both parsing paths. The first has a DisplayName but no name fields, a
     * protocol-relative picture, IsCompany as an empty string and a work history. The second has
     * explicit names, both picture sizes and IsCompany true.
     */
    private static final String CONTACTS = "[{\"ContactKey\":\"c1\",\"DisplayName\":\"Mary Ann Smith\",\"PictureUrl\":\"//img.example/p.png\","
            + "\"IsCompany\":\"\",\"WorkHistory\":[{\"OrganizationName\":\"Acme\"}]},"
            + "{\"ContactKey\":\"c2\",\"FirstName\":\"Bo\",\"LastName\":\"Lee\",\"DisplayName\":\"Bo Lee Co\","
            + "\"LargePictureUrl\":\"https://img.example/l.png\",\"PictureUrl\":\"https://img.example/s.png\",\"IsCompany\":true}]";

    private final AppMgr app = AppMgr.getInstance();
    private final NetworkManager nm = NetworkManager.getInstance();

    /** Loads the catalog from the cache, as the app does before any tenant request. */
    @Before
    public void loadCatalog() {
        // Clearing first stops in-memory data from an earlier test from answering these reads.
        nm.clearAllCachedData();
        PreferencesManager.setTenantCatalog(app, CATALOG);
        // With an empty tenant code, the whole stored catalog is loaded; the branded test passes a
        // single code instead.
        assertTrue(nm.getTenantCatalog(app, true, "").success);
    }

    private NetworkResponse contacts() {
        return nm.getContacts(app, "alpha", "client", false, false);
    }

    private NetworkResponse profile(String contactKey, boolean legacy) {
        return nm.getUserProfileJson(app, "alpha", "client", contactKey, legacy, false);
    }

    /**
     * The selected org's code is "BETA" in upper case. After the reload it is replaced by the
     * catalog's beta object, and getOrg("Alpha") resolves to the alpha object, so codes match
     * without regard to case.
     */
    @Test
    public void cachedCatalogIsPublishedAndReplacesTheSelectedOrg() {
        Organization selected = new Organization();
        selected.setTenantCode("BETA");
        app.setSelectedOrg(selected);

        NetworkResponse response = nm.getTenantCatalog(app, true, "");

        List<?> orgs = (List<?>) response.data;
        assertEquals(2, orgs.size());
        assertSame(orgs.get(1), app.getSelectedOrg());
        assertSame(orgs.get(0), app.getOrg("Alpha"));
    }

    @Test
    public void brandedBuildReadsOneTenantFromTheCache() {
        // The catalog is stored as one bare object rather than an array; with the code "solo" it
        // is read as a one-tenant list.
        PreferencesManager.setTenantCatalog(app, "{\"TenantCode\":\"solo\",\"HlIAMKey\":\"iam\"}");

        NetworkResponse response = nm.getTenantCatalog(app, true, "solo");

        assertTrue(response.success);
        assertEquals(1, ((List<?>) response.data).size());
        assertNotNull(app.getOrg("solo"));
    }

    @Test
    public void storedContactListIsParsedIntoPeople() {
        PreferencesManager.setContactList(app, "alpha", CONTACTS);

        NetworkResponse response = contacts();

        assertTrue(response.success);
        Person mary = (Person) ((List<?>) response.data).get(0);
        // With no name fields, DisplayName "Mary Ann Smith" is split at its last space into "Mary
        // Ann" and "Smith".
        assertEquals("Mary Ann", mary.getFirstName());
        assertEquals("Smith", mary.getLastName());
        // The protocol-relative "//img.example/p.png" gains an "http:" prefix.
        assertEquals("http://img.example/p.png", mary.getPictureUrl());
        // The organization name comes from the first WorkHistory entry, and the empty IsCompany
        // string reads as false.
        assertEquals("Acme", mary.getOrganizationName());
        assertFalse(mary.isCompany());
        Person bo = (Person) ((List<?>) response.data).get(1);
        assertEquals("Bo", bo.getFirstName());
        assertEquals("Lee", bo.getLastName());
        // LargePictureUrl is chosen over PictureUrl when both are present. With no work history,
        // the organization name is "".
        assertEquals("https://img.example/l.png", bo.getPictureUrl());
        assertEquals("", bo.getOrganizationName());
        assertTrue(bo.isCompany());
    }

    @Test
    public void unparseableStoredContactListFails() {
        PreferencesManager.setContactList(app, "alpha", "not a list");

        // Stored text that is not a JSON list fails with the unable-to-load message rather than
        // returning an empty list.
        assertEquals(app.getString(R.string.ErrorUnableToLoad), contacts().message);
    }

    @Test
    public void contactListIsDroppedByItsClearerAndByLogout() {
        PreferencesManager.setContactList(app, "alpha", CONTACTS);
        // Once the store entry is cleared, the call misses and fails.
        nm.clearCachedContactList(app, "alpha");
        assertFalse(contacts().success);

        PreferencesManager.setContactList(app, "alpha", CONTACTS);
        PreferencesManager.clearCachedData(app, "alpha");
        nm.clearAllCachedData("alpha");
        NetworkResponse response = contacts();
        assertFalse(response.success);
        // After both clears, the miss reaches the API and fails with the invalid-credentials
        // message.
        assertEquals(app.getString(R.string.LoginMessageInvalidCredentials), response.message);
    }

    @Test
    public void storedProfilesAreServedByKeyKind() {
        // Profiles are stored by contact key and the legacy flag, so c1 holds two separate
        // entries.
        PreferencesManager.setUserProfile(app, "alpha", "c1", false, "{\"n\":1}");
        PreferencesManager.setUserProfile(app, "alpha", "c1", true, "{\"n\":2}");
        PreferencesManager.setUserProfile(app, "alpha", "SELF", false, "{\"n\":3}");

        assertEquals("{\"n\":1}", profile("c1", false).data);
        assertEquals("{\"n\":2}", profile("c1", true).data);
        // An empty contact key reads the entry stored under "SELF".
        assertEquals("{\"n\":3}", profile("", false).data);
        // The last argument set to true skips the stored entry, and the call fails.
        assertFalse(nm.getUserProfileJson(app, "alpha", "client", "c1", false, true).success);
    }

    @Test
    public void contactWrappedProfileCountsAsAMiss() {
        // A profile wrapped in a contacts array is treated as a miss rather than served.
        PreferencesManager.setUserProfile(app, "alpha", "c2", false, "{\"contacts\":[{\"ContactKey\":\"c2\"}]}");

        assertFalse(profile("c2", false).success);
    }

    @Test
    public void logoutDropsStoredProfiles() {
        PreferencesManager.setUserProfile(app, "alpha", "c1", false, "{\"n\":1}");

        // Clearing the stored data and the in-memory cache for alpha leaves nothing to serve, so
        // the profile read fails.
        PreferencesManager.clearCachedData(app, "alpha");
        nm.clearAllCachedData("alpha");

        assertFalse(profile("c1", false).success);
    }
}
