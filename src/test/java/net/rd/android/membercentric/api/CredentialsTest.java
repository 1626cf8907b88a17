/*
 * Checks how PreferencesManager stores per-tenant user credentials and password session tokens,
 * and how PasswordAuthMgr and NetworkManager treat what they read back. Credentials are held in a
 * preferences file named per tenant and must not contain the password as plain text. Order of
 * calls matters: credentials written before the first read for a tenant are erased by that read. A
 * missing or hour-old session token yields null from ensureTokenFreshness.
 */
package net.rd.android.membercentric.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collections;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.OfflineAppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.PasswordAuthToken;
import net.rd.android.membercentric.model.UserCredentials;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Stored credentials and password sessions, read back the way NetworkManager reads them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OfflineAppMgr.class)
public class CredentialsTest {

    private final AppMgr app = AppMgr.getInstance();

    @Test
    public void credentialsRoundTripEncrypted() {
        // This read before the first write keeps the stored pair from being erased, as the next
        // test shows.
        PreferencesManager.getCredentials(app, "alpha");
        PreferencesManager.setCredentials(app, "alpha", new UserCredentials("ann", "s3cret!"));
        // A later write with an empty password leaves ann's pair in place.
        PreferencesManager.setCredentials(app, "alpha", new UserCredentials("bob", ""));

        UserCredentials read = PreferencesManager.getCredentials(app, "alpha");
        assertTrue(read.isValid());
        assertEquals("ann", read.getUsername());
        assertEquals("s3cret!", read.getPassword());
        // The whole CREDENTIALS_alpha file is dumped as text, and the password must not appear in
        // it.
        String stored = app.getSharedPreferences("CREDENTIALS_alpha", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored, stored.contains("s3cret!"));
    }

    @Test
    public void firstReadErasesCredentialsOfTheOldScheme() {
        PreferencesManager.setCredentials(app, "alpha", new UserCredentials("ann", "s3cret!"));

        assertFalse(PreferencesManager.getCredentials(app, "alpha").isValid());
        // A second read is still invalid, so the erase persists.
        assertFalse(PreferencesManager.getCredentials(app, "alpha").isValid());
    }

    @Test
    public void noStoredSessionMeansExpired() {
        Organization alpha = new Organization();
        alpha.setTenantCode("alpha");
        // Alpha must be in the org list for the request to reach the session check, which fails
        // with the session-expired message.
        app.setOrgList(Collections.singletonList(alpha));
        PasswordAuthToken none = PreferencesManager.getPasswordAuthToken(app, "alpha");

        assertNull(PasswordAuthMgr.getInstance().ensureTokenFreshness(app, none));
        NetworkResponse response = NetworkManager.getInstance().getMyCommunities(app, "alpha");
        assertFalse(response.success);
        assertEquals(app.getString(R.string.ErrorSessionExpired), response.message);
    }

    @Test
    public void freshSessionIsKeptAndStaleOneNeedsASignIn() {
        PreferencesManager.setPasswordAuthToken(app, "alpha", new PasswordAuthToken("tok", "iam", "alpha", DateTime.now()));
        // Beta's token is an hour old and comes back null. Gamma's token has an empty tenant field
        // but is still read back under the gamma key.
        PreferencesManager.setPasswordAuthToken(app, "beta", new PasswordAuthToken("old", "iam", "beta", DateTime.now().minusHours(1)));
        PreferencesManager.setPasswordAuthToken(app, "gamma", new PasswordAuthToken("new", "iam", "", DateTime.now()));

        PasswordAuthToken fresh = PasswordAuthMgr.getInstance().ensureTokenFreshness(app, PreferencesManager.getPasswordAuthToken(app, "alpha"));
        assertEquals("tok", fresh.getToken());
        assertEquals("new", PreferencesManager.getPasswordAuthToken(app, "gamma").getToken());
        assertNull(PasswordAuthMgr.getInstance().ensureTokenFreshness(app, PreferencesManager.getPasswordAuthToken(app, "beta")));
    }
}
