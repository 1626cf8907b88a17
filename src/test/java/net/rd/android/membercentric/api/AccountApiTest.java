/*
 * Calls the network layer against a local server, one area per test, checking both successful
 * results and the error each failure reports. The base class supplies the network manager nm, the
 * context and the catalog loaded into AppMgr, plus signIn, open, assertOk and assertFails. Sign-in
 * state lives in PreferencesManager, so tests change or expire stored tokens there to steer the
 * next request. Two private helpers, profile and contactKeys, read the signed-in member's profile
 * and contact list for before-and-after checks.
 */
package net.rd.android.membercentric.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import com.pkmmte.pkrss.Article;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.HLSSOToken;
import net.rd.android.membercentric.model.MentionContact;
import net.rd.android.membercentric.model.OAuthToken;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.PasswordAuthToken;
import net.rd.android.membercentric.model.Person;
import net.rd.android.membercentric.model.Tweet;
import net.rd.android.membercentric.model.UserCredentials;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Catalog, sign-in (password, OAuth, one-time SSO), profile and contacts, code of conduct,
 * notifications, analytics and the feeds, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest extends RemoteTestBase {

    @Test
    public void catalogListsBothOrganisations() {
        // Looking up "river" in lower case returns the RIVER org, since the purchase level and
        // client id below are read from it.
        Organization garden = AppMgr.getInstance().getOrg("GARDEN");
        Organization river = AppMgr.getInstance().getOrg("river");
        assertEquals(4000, garden.getPurchaseLevel());
        assertEquals("", garden.getHlClientId());
        assertEquals(0, river.getPurchaseLevel());
        assertEquals("river-mobile", river.getHlClientId());
        // Feed index 1 of GARDEN is the Twitter feed URL, used again by twitterFeedOfTheCatalog;
        // index 0 is the RSS feed.
        assertEquals("https://feeds.example/GARDEN/twitter", garden.getFeeds().get(1).getUrl());

        // Asking for the catalog with a tenant code returns a list whose first org is that tenant.
        NetworkResponse branded = nm.getTenantCatalog(ctx, false, "river");
        assertOk(branded);
        assertEquals("River Paddlers Association", ((List<Organization>) branded.data).get(0).getLongName());
    }

    @Test
    public void passwordSignInChecksPasswordAndToken() throws Exception {
        Organization org = AppMgr.getInstance().getOrg("GARDEN");
        // A wrong password yields no token, and so does the right password sent with RIVER's IAM
        // key for GARDEN.
        assertNull(PasswordAuthMgr.getInstance().getToken(ctx, org.getHlIAMKey(), new UserCredentials("anna", "wrong"), "GARDEN"));
        assertNull(PasswordAuthMgr.getInstance().getToken(ctx, "iam-river-41c9", new UserCredentials("anna", "tulip-2024"), "GARDEN"));

        // Signing in as "ANNA" and then reading the c-anna profile shows the username is matched
        // without regard to case.
        signIn("ANNA", "tulip-2024");
        NetworkResponse me = nm.getUserProfileJson(ctx, "GARDEN", null, null, false, true);
        assertOk(me);
        assertEquals("c-anna", new JSONObject((String) me.data).getString("ContactKey"));

        // A token the server does not know (an ended session) is reported as invalid credentials.
        PreferencesManager.setPasswordAuthToken(ctx, "GARDEN", new PasswordAuthToken("stale-token", org.getHlIAMKey(), "GARDEN", DateTime.now()));
        // A session token the server rejects maps to the invalid-credentials message on every
        // authorized call, profile and communities alike.
        assertFails(nm.getUserProfileJson(ctx, "GARDEN", null, null, false, true), R.string.LoginMessageInvalidCredentials);
        assertFails(nm.getMyCommunities(ctx, "GARDEN"), R.string.LoginMessageInvalidCredentials);
    }

    @Test
    public void oauthCodeExchangeRefreshAndSso() throws Exception {
        Organization river = AppMgr.getInstance().getOrg("RIVER");
        OAuthMgr oauth = OAuthMgr.Companion.getInstance();
        String verifier = oauth.generateCodeVerifier();
        // The code challenge is the SHA-256 of the verifier's ASCII bytes, encoded as URL-safe
        // Base64 with no padding or line breaks, which the token request then checks against the
        // verifier.
        String challenge = Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.getBytes("US-ASCII")),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        Uri login = oauth.generateLoginUri("community2.example", river.getHlClientId(), "membercentric://login", "RIVER", challenge, oauth.generateNonce());
        HttpURLConnection c = open(login.toString());
        assertEquals(302, c.getResponseCode());
        Uri redirect = Uri.parse(c.getHeaderField("Location"));
        assertEquals("membercentric", redirect.getScheme());
        // The redirect keeps the tenant code in its state parameter, which is how the app knows
        // which org a returned code belongs to.
        assertEquals("RIVER", redirect.getQueryParameter("state"));
        String code = redirect.getQueryParameter("code");

        Uri tokenUri = oauth.generateTokenRequestUri("community2.example");
        // A wrong verifier gets no token; a new code is then requested so the real exchange starts
        // from an unused code.
        assertNull(oauth.getToken(ctx, tokenUri, river, "not-the-verifier", code));
        c = open(oauth.generateLoginUri("community2.example", river.getHlClientId(), "membercentric://login", "RIVER", challenge, "n").toString());
        code = Uri.parse(c.getHeaderField("Location")).getQueryParameter("code");
        OAuthToken token = oauth.getToken(ctx, tokenUri, river, verifier, code);
        assertNotNull(token);
        // A second exchange of the same code fails, so codes work only once.
        assertNull("codes are single-use", oauth.getToken(ctx, tokenUri, river, verifier, code));
        NetworkResponse me = nm.getUserProfileJson(ctx, "RIVER", null, null, false, true);
        assertOk(me);
        assertEquals("r-max", new JSONObject((String) me.data).getString("ContactKey"));

        // A stale token is refreshed before the request; the refresh token is then used up.
        PreferencesManager.setOAuthToken(ctx, "RIVER", new OAuthToken(token.getAccessToken(), token.getRefreshToken(), "river-mobile", "community2.example", new Date(0)));
        assertOk(nm.getUserProfileJson(ctx, "RIVER", null, null, false, true));
        assertNotEquals(token.getRefreshToken(), PreferencesManager.getOAuthToken(ctx, "RIVER").getRefreshToken());
        // Putting back the old refresh token with an expired date fails with invalid credentials,
        // since that refresh token was already used.
        PreferencesManager.setOAuthToken(ctx, "RIVER", new OAuthToken(token.getAccessToken(), token.getRefreshToken(), "river-mobile", "community2.example", new Date(0)));
        assertFails(nm.getUserProfileJson(ctx, "RIVER", null, null, false, true), R.string.LoginMessageInvalidCredentials);

        // One-time SSO token: the site page takes it once and redirects to the target.
        PreferencesManager.setOAuthToken(ctx, "RIVER", null);
        c = open(oauth.generateLoginUri("community2.example", river.getHlClientId(), "membercentric://login", "RIVER", challenge, "n").toString());
        assertNotNull(oauth.getToken(ctx, tokenUri, river, verifier, Uri.parse(c.getHeaderField("Location")).getQueryParameter("code")));
        HLSSOToken sso = nm.getOneTimeSSOToken(ctx, "RIVER", "community2.example/events");
        assertNotNull(sso);
        String page = "https://community2.example/HigherLogic/Security/Sso/Token?token=" + sso.getToken();
        c = open(page);
        assertEquals(302, c.getResponseCode());
        // The token page redirects to the target given to getOneTimeSSOToken, with https added in
        // front.
        assertEquals("https://community2.example/events", c.getHeaderField("Location"));
        // Opening the same token page again returns 401, so each SSO token works once.
        assertEquals(401, open(page).getResponseCode());
        assertEquals(200, open("https://community2.example/higherlogic/external/oauth/connect/endsession").getResponseCode());
    }

    @Test
    public void profileContactsAndDirectory() throws Exception {
        signIn("anna", "tulip-2024");
        NetworkResponse ben = nm.getUserProfileJson(ctx, "GARDEN", null, "1002", true, true);
        assertOk(ben);
        assertEquals("Okafor", new JSONObject((String) ben.data).getString("LastName"));
        // An unknown contact key is reported as service unavailable, not as a sign-in problem.
        assertFails(nm.getUserProfileJson(ctx, "GARDEN", null, "c-nobody", false, true), R.string.ErrorServiceUnavailable);

        assertTrue(contactKeys().contains("c-eva"));
        assertOk(nm.unfriend(ctx, "GARDEN", null, "c-eva"));
        assertFalse(contactKeys().contains("c-eva"));
        // Unfriending a contact already removed fails.
        assertFails(nm.unfriend(ctx, "GARDEN", null, "c-eva"));

        // A full name: both words must match.
        NetworkResponse found = nm.searchDirectory(ctx, "GARDEN", null, "ben okafor", false, null, false, false, null, false, false);
        assertOk(found);
        assertEquals(1, ((List<?>) found.data).size());
        assertEquals("c-ben", ((Person) ((List<?>) found.data).get(0)).getContactKey());
        found = nm.searchDirectory(ctx, "GARDEN", null, "greenhouse", false, null, true, false, null, false, false);
        assertEquals(1, ((List<?>) found.data).size());
        // An empty query combined with the "Lapsed" argument still returns results, with c-eva
        // first.
        found = nm.searchDirectory(ctx, "GARDEN", null, "", false, "Lapsed", false, false, null, false, false);
        assertEquals("c-eva", ((Person) ((List<?>) found.data).get(0)).getContactKey());

        NetworkResponse mentions = nm.lookupMention(ctx, "GARDEN", null, "chl");
        assertOk(mentions);
        assertEquals("c-chloe", ((List<MentionContact>) mentions.data).get(0).getContactKey());
        // Mention lookup finds the same contact from a short prefix and from a first name plus
        // initial.
        mentions = nm.lookupMention(ctx, "GARDEN", null, "Chloe M");
        assertOk(mentions);
        assertEquals("c-chloe", ((List<MentionContact>) mentions.data).get(0).getContactKey());
    }

    @Test
    public void codeOfConductAcceptance() throws Exception {
        signIn("chloe", "moss-2024");
        // An empty AgreedToTermsDateTime marks a member who has not accepted, so the server
        // reports acceptance as required.
        assertEquals("", profile().getString("AgreedToTermsDateTime"));
        NetworkResponse required = nm.checkIfCodeOfConductIsRequired(ctx, "GARDEN", null);
        assertOk(required);
        assertEquals(true, required.data);
        NetworkResponse body = nm.getCodeOfConduct(ctx, "GARDEN", null);
        assertOk(body);
        assertTrue(String.valueOf(body.data).contains("Be kind"));
        assertOk(nm.acceptCodeOfConduct(ctx, "GARDEN", null));
        // After acceptance the field holds a timestamp, checked only by the first two digits of
        // its year.
        assertTrue(profile().getString("AgreedToTermsDateTime").startsWith("20"));
    }

    @Test
    public void pushRegistrationAndSubscriptions() throws Exception {
        signIn("ben", "fern-2024");
        assertOk(nm.registerForNotifications(ctx, "GARDEN", null, "c-ben", 1, false, "fcm-token-ben", "device-1", false, true));
        assertOk(nm.registerForCommunityNotifications(ctx, "GARDEN", null, "c-ben", "dis-veg", "Daily"));
        NetworkResponse status = nm.getCommunityNotificationStatus(ctx, "GARDEN", null, "c-ben", "dis-veg");
        assertOk(status);
        // Status data is a JSON array string, and its first object's SubscriptionOption shows the
        // option last sent.
        assertEquals("Daily", new JSONArray((String) status.data).getJSONObject(0).getString("SubscriptionOption"));
        assertOk(nm.registerForCommunityNotifications(ctx, "GARDEN", null, "c-ben", "dis-veg", "Off"));
        status = nm.getCommunityNotificationStatus(ctx, "GARDEN", null, "c-ben", "dis-veg");
        assertEquals("Off", new JSONArray((String) status.data).getJSONObject(0).getString("SubscriptionOption"));
        // A PUT carries its body as a POST does.
        PasswordAuthToken session = PreferencesManager.getPasswordAuthToken(ctx, "GARDEN");
        // The raw call needs the same two headers the manager sends, taken from the password
        // session signIn stored.
        Hashtable<String, String> headers = new Hashtable<>(Map.of("HLAuthToken", session.getToken(), "HLIAMKey", session.getIamKey()));
        String weekly = new JSONObject().put("DiscussionKey", "dis-veg").put("SubscriptionOption", "Weekly").toString();
        // Passing "put" as the method string sends the body as a PUT; the next status read shows
        // Weekly, so the body arrived.
        assertOk(nm.doHttpPost(ctx, new URL("https://gateway.example/Subscription"), "put", weekly, headers));
        status = nm.getCommunityNotificationStatus(ctx, "GARDEN", null, "c-ben", "dis-veg");
        assertEquals("Weekly", new JSONArray((String) status.data).getJSONObject(0).getString("SubscriptionOption"));
        // Subscribing to a discussion the server does not know fails.
        assertFalse(nm.registerForCommunityNotifications(ctx, "GARDEN", null, "c-ben", "dis-nowhere", "Daily").success);
        assertOk(nm.subscribeToDiscussion(ctx, "GARDEN", null, "dis-veg"));
    }

    @Test
    public void analyticsSessionsAndAds() throws Exception {
        JSONObject session = new JSONObject().put("SessionId", "test-session-1").put("TenantCode", "GARDEN");
        assertOk(nm.startAnalyticsSession(ctx, session));
        // Starting the same session id twice fails, and so does ending it twice.
        assertFails(nm.startAnalyticsSession(ctx, session));
        assertOk(nm.endAnalyticsSession(ctx, session));
        assertFails(nm.endAnalyticsSession(ctx, session));

        NetworkResponse first = nm.logAdImpression(ctx, 71);
        assertOk(first);
        // The impression count is read from the first response, so the checks hold whatever
        // earlier runs left on the ad.
        int before = new JSONObject((String) first.data).getInt("Impressions");
        assertEquals(before + 1, new JSONObject((String) nm.logAdImpression(ctx, 71).data).getInt("Impressions"));
        NetworkResponse click = nm.logAdClickthrough(ctx, 71);
        assertOk(click);
        // A click-through returns the impression count unchanged at before plus one, so it counts
        // only a click-through.
        assertEquals(before + 1, new JSONObject((String) click.data).getInt("Impressions"));
        assertTrue(new JSONObject((String) click.data).getInt("Clickthroughs") > 0);
    }

    @Test
    public void rssFeedOfTheCatalog() {
        String url = AppMgr.getInstance().getOrg("GARDEN").getFeeds().get(0).getUrl();
        NetworkResponse r = nm.getRSS(ctx, url);
        assertOk(r);
        List<Article> articles = (List<Article>) r.data;
        assertEquals(3, articles.size());
        assertEquals("Spring show results", articles.get(0).getTitle());
        // An unknown feed path fails instead of returning an empty list.
        assertFalse(nm.getRSS(ctx, "https://feeds.example/NOPE/rss").success);
    }

    @Test
    public void twitterFeedOfTheCatalog() throws Exception {
        NetworkResponse r = nm.getTweets(ctx, new URL(AppMgr.getInstance().getOrg("GARDEN").getFeeds().get(1).getUrl()));
        assertOk(r);
        List<Tweet> tweets = (List<Tweet>) r.data;
        assertEquals(3, tweets.size());
        assertEquals("Frost tonight: cover your seedlings.", tweets.get(1).getMessage());
        // Post times are compared in milliseconds against a UTC time, so the check does not depend
        // on the machine's time zone.
        assertEquals(new DateTime(2024, 5, 7, 17, 5, 0, org.joda.time.DateTimeZone.UTC).getMillis(), tweets.get(1).getPostedAt().getMillis());
        assertFalse(nm.getTweets(ctx, new URL("https://feeds.example/GARDEN/none")).success);
    }

    private JSONObject profile() throws Exception {
        // Reads the GARDEN profile of whoever is signed in and fails the test at once if the call
        // fails.
        NetworkResponse r = nm.getUserProfileJson(ctx, "GARDEN", null, null, false, true);
        assertOk(r);
        return new JSONObject((String) r.data);
    }

    private List<String> contactKeys() {
        NetworkResponse r = nm.getContacts(ctx, "GARDEN", null, false, true);
        assertOk(r);
        List<String> keys = new ArrayList<>();
        // Each entry of the contact list is cast to Person, and only its contact key is kept for
        // membership checks.
        for (Object p : (List<?>) r.data) {
            keys.add(((Person) p).getContactKey());
        }
        return keys;
    }
}
