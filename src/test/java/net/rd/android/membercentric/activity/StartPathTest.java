/*
 * Follows the path from launch to the main screen with the Robolectric runner, one scenario per
 * test. Most tests enter through LoaderActivity, either by launchApp or by launching it with a
 * link, org extra or notification extra, then step through screens with follow and act on each
 * with type, click and answer from the base class. openLogin reaches a login screen by a link,
 * enterPassword fills and submits it, and conductShown waits until the code of conduct text has
 * loaded. Preferences, the user database and the AppMgr singleton carry state from one step to the
 * next within a test.
 */
package net.rd.android.membercentric.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.util.Date;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.OfflineAppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.model.OAuthToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * From the launcher to the main screen: first launch and the catalog, password and OAuth sign-in,
 * the code of conduct and the widget onboarding, and later launches by the last org, a link or a
 * notification. The app's own catalog refresh at start is left out, so the catalog is the one
 * LoaderActivity loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = OfflineAppMgr.class)
public class StartPathTest extends ScreenTestBase {

    /**
     * The test reads org lookups, the selected org and the user database through the same AppMgr
     * instance the screens use.
     */
    private final AppMgr app = AppMgr.getInstance();

    @Test
    public void firstLaunchLoadsTheCatalogAndSearchOpensTheLogin() {
        // Clearing cached data and the in-memory org list makes this launch a first one with no
        // catalog, so the catalog is fetched and then stored in preferences.
        nm.clearAllCachedData();
        app.setOrgList(null);
        launchApp();
        OrgSearchActivity search = follow(OrgSearchActivity.class);
        assertTrue(PreferencesManager.getTenantCatalog(ctx).contains("River Paddlers Association"));

        EditText field = search.findViewById(R.id.search);
        // The upper-case partial "PADDL" still finds River Paddlers Association, so the search
        // ignores case and matches part of a name.
        field.setText("PADDL");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.results);
        // A RecyclerView creates no child views until it is measured and laid out, so without
        // these two calls getChildCount would be zero.
        results.measure(0, 0);
        results.layout(0, 0, 1000, 1000);
        assertEquals(1, results.getChildCount());
        assertEquals("River Paddlers Association", ((TextView) results.getChildAt(0).findViewById(R.id.name)).getText().toString());
        results.getChildAt(0).performClick();
        assertEquals("RIVER", follow(LoginActivity.class).getIntent().getStringExtra("TenantCode"));

        // a referrer stored at install opens its org when the search screen starts
        PreferencesManager.setInstallReferrer(ctx, "utm_source=invite&utm_content=org_GARDEN");
        launchApp();
        follow(OrgSearchActivity.class);
        assertEquals("GARDEN", follow(LoginActivity.class).getIntent().getStringExtra("TenantCode"));
    }

    @Test
    public void launchUsesTheCachedCatalogUnlessItIsBroken() {
        // A cached catalog with GARDEN alone, under a different long name, tells a cached load
        // apart from one fetched from the API.
        String cached = "[{\"TenantCode\":\"GARDEN\",\"LongName\":\"Cached Garden\",\"ShortName\":\"CG\",\"HlIAMKey\":\"iam-garden-7f3a\"}]";
        nm.clearAllCachedData();
        PreferencesManager.setTenantCatalog(ctx, cached);
        launchApp();
        follow(OrgSearchActivity.class);
        assertEquals("Cached Garden", app.getOrg("GARDEN").getLongName());
        // RIVER is missing because the cached catalog was used as it was and not merged with the
        // API catalog.
        assertNull(app.getOrg("RIVER"));

        // a cached catalog whose first org has no IAM key is taken from the API instead
        nm.clearAllCachedData();
        // Blanking the IAM key of the first org makes the cache count as broken, so the API
        // catalog replaces it, RIVER included, and is stored again.
        PreferencesManager.setTenantCatalog(ctx, cached.replace("iam-garden-7f3a", ""));
        launchApp();
        follow(OrgSearchActivity.class);
        assertEquals("Riverside Garden Club", app.getOrg("GARDEN").getLongName());
        assertTrue(PreferencesManager.getTenantCatalog(ctx).contains("River Paddlers Association"));
    }

    @Test
    public void passwordSignInRefusesEmptyFieldsAndWrongPasswords() {
        LoginActivity login = openLogin("GARDEN");
        type(login, R.id.username, "anna");
        // With the password field still empty the tap only shows the empty-field toast and never
        // calls the server.
        click(login, R.id.login);
        assertEquals(ctx.getString(R.string.LoginMessageEmptyField), ShadowToast.getTextOfLatestToast());

        type(login, R.id.password, "tulip");
        click(login, R.id.login);
        // A wrong password shows its toast after the request finishes, so the test waits for it,
        // and no credentials are stored.
        awaitToast(ctx.getString(R.string.LoginMessageInvalidCredentials));
        assertFalse(PreferencesManager.getCredentials(ctx, "GARDEN").isValid());

        // offline the tap only says so, and the next one once online signs in
        ConnectivityManager network = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored once the offline case has been
        // checked.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        type(login, R.id.password, "tulip-2024");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the offline task ends within the tap
        click(login, R.id.login);
        // The executor is reset right after the offline tap so the later online sign-in runs its
        // task the usual way.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertEquals(ctx.getString(R.string.ErrorNoConnection), ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(online);
        // The same fields are submitted again once online and lead through the widget onboarding
        // to the main screen with the Discussions title.
        click(login, R.id.login);
        click(follow(WidgetOnboardingActivity.class), R.id.next);
        MainActivity main = follow(MainActivity.class);
        assertEquals("Riverside Garden Club", app.getUserDataDb().myOrgDao().get("GARDEN").getLongName());
        assertEquals("Anna Berg", PreferencesManager.getLoggedInAsDisplayName(ctx, "GARDEN"));
        assertEquals(ctx.getString(R.string.DiscussionsActivityLabel), main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void oauthRedirectSignsInAndAnExpiredTokenIsRefreshedOnTheNextLaunch() throws Exception {
        // a redirect for an org that is not in the catalog goes on to the org search
        PreferencesManager.setOAuthTenantCode(ctx, "GONE");
        // An OAuth redirect whose stored tenant code is not in the catalog cannot finish a
        // sign-in, so the loader falls back to the org search.
        launch(LoaderActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("membercentric://login?code=c1")));
        follow(OrgSearchActivity.class);

        LoginActivity login = openLogin("RIVER");
        click(login, R.id.oAuthLogin);
        // the browser: the authorize page signs in and redirects back to the app
        HttpURLConnection page = open(nextStarted().getData().toString());
        assertEquals(302, page.getResponseCode());
        launch(LoaderActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location"))));
        follow(LoginActivity.class);
        click(follow(WidgetOnboardingActivity.class), R.id.next);
        follow(MainActivity.class);
        assertEquals("Max Weber", PreferencesManager.getLoggedInAsDisplayName(ctx, "RIVER"));

        OAuthToken token = PreferencesManager.getOAuthToken(ctx, "RIVER");
        // The stored token is rebuilt with an expiry of Date(0), so it counts as expired on the
        // next launch.
        PreferencesManager.setOAuthToken(ctx, "RIVER", new OAuthToken(token.getAccessToken(), token.getRefreshToken(),
                token.getClientId(), token.getClientBaseUrl(), new Date(0)));
        // Clearing the member's communities makes the next launch fetch them, an authorized
        // request that must first refresh the token.
        app.destroyMyCommunities();
        launchApp();
        MainActivity main = follow(MainActivity.class);
        await(() -> drawer(main).contains("Weekend Paddlers"));
        // A different access token after the drawer shows RIVER's community proves the refresh
        // happened and was saved.
        assertNotEquals(token.getAccessToken(), PreferencesManager.getOAuthToken(ctx, "RIVER").getAccessToken());
    }

    @Test
    public void codeOfConductDeclineOrBackSignsOutAndAcceptContinuesToTheWidgetOnboarding() {
        LoginActivity login = openLogin("GARDEN");
        enterPassword(login, "dora", "clover-2024");
        ConductActivity conduct = conductShown();
        WebView text = conduct.findViewById(R.id.loginConductText);
        // The conduct text is loaded into the web view as data with a base URL, and must hold the
        // server's text.
        assertTrue(shadowOf(text).getLastLoadDataWithBaseURL().data.contains("Be kind"));
        click(conduct, R.id.loginConductButtonDecline);
        login = follow(LoginActivity.class);
        // Declining clears the stored credentials, adds no MyOrg row and leaves the username field
        // empty.
        assertFalse(PreferencesManager.getCredentials(ctx, "GARDEN").isValid());
        assertNull(app.getUserDataDb().myOrgDao().get("GARDEN"));
        assertEquals("", ((TextView) login.findViewById(R.id.username)).getText().toString());

        // the back key declines too: a relaunch is not signed in
        enterPassword(login, "dora", "clover-2024");
        // Pressing back on the conduct screen must act like Decline: back to login and no stored
        // credentials.
        follow(ConductActivity.class).onBackPressed();
        follow(LoginActivity.class);
        assertFalse(PreferencesManager.getCredentials(ctx, "GARDEN").isValid());
        // After the back key a relaunch goes to the org search, not the main screen, so the
        // sign-in was not kept.
        launchApp();
        follow(OrgSearchActivity.class);
        login = openLogin("GARDEN");

        enterPassword(login, "dora", "clover-2024");
        click(conductShown(), R.id.loginConductButtonAccept);
        click(follow(WidgetOnboardingActivity.class), R.id.next);
        follow(MainActivity.class);
        // Stepping past the onboarding with Next sets the org's flag so the onboarding is not
        // offered again.
        assertTrue(app.getUserDataDb().myOrgDao().get("GARDEN").isHasShownWidgetOnboarding());
    }

    /** The code of conduct the sign-in opens, once its text is shown: Accept does nothing while it loads. */
    private ConductActivity conductShown() {
        ConductActivity conduct = follow(ConductActivity.class);
        WebView text = conduct.findViewById(R.id.loginConductText);
        // The text loads asynchronously, and Accept does nothing until it is shown, so callers may
        // only tap after this wait.
        await(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null);
        return conduct;
    }

    @Test
    public void laterLaunchesOpenTheLastOrgAndAskBeforeSwitchingToALinkedOne() {
        signedIn("ben", "fern-2024");
        launchApp();
        follow(MainActivity.class);
        assertEquals("GARDEN", PreferencesManager.getLastViewedOrg(ctx));

        // A lower-case TenantCode extra for another org asks first; answering No keeps GARDEN
        // selected and returns to the main screen.
        LoaderActivity loader = launch(LoaderActivity.class, new Intent().putExtra("TenantCode", "river"));
        answer(loader, "YesNoDialog", false);
        follow(MainActivity.class);
        assertEquals("GARDEN", app.getSelectedOrg().getTenantCode());

        // A link to RIVER, confirmed with Yes, goes to RIVER's login since the member is signed in
        // only to GARDEN.
        loader = launch(LoaderActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("membercentric://org/RIVER")));
        answer(loader, "YesNoDialog", true);
        assertEquals("RIVER", follow(LoginActivity.class).getIntent().getStringExtra("TenantCode"));

        // a notification opens its org at once
        launch(LoaderActivity.class, new Intent().putExtra("GCMTenantCode", "RIVER"));
        assertEquals("RIVER", follow(LoginActivity.class).getIntent().getStringExtra("TenantCode"));
    }

    /** A link to the org, as a new user would open it. */
    private LoginActivity openLogin(String tenantCode) {
        launch(LoaderActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("membercentric://org/" + tenantCode)));
        return follow(LoginActivity.class);
    }

    private void enterPassword(LoginActivity login, String user, String password) {
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        click(login, R.id.login);
    }
}
