// Stand-in for the app's remote servers (see README, stubs/server): State.
package net.rd.stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.rd.stubserver.StubServer.HttpError;
import net.rd.stubserver.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The servers' memory: the seed's catalog and per-tenant data (changed in place by writes), and
 * the sessions, codes and tokens handed out since start.
 */
final class State {

    static final long PASSWORD_TOKEN_LIFETIME = 60 * 60 * 1000L;
    static final int OAUTH_TOKEN_SECONDS = 3600;

    final JSONObject seed;
    final JSONArray catalog;
    final Map<String, Tenant> tenants = new HashMap<>();
    /** Access tokens of both kinds, password sessions and OAuth bearer tokens. */
    final Map<String, Session> tokens = new HashMap<>();
    final Map<String, Session> refreshTokens = new HashMap<>();
    /** OAuth authorization codes and one-time SSO tokens, each good for one use. */
    final Map<String, Session> codes = new HashMap<>();
    final Map<String, Session> ssoTokens = new HashMap<>();
    /** Gateway data: device registrations and discussion push subscriptions. */
    final JSONArray devices = new JSONArray();
    final JSONArray subscriptions = new JSONArray();
    /** Analytics: sessions by id, and ad counters by ad id. */
    final Map<String, JSONObject> analyticsSessions = new HashMap<>();
    final Map<Integer, int[]> adCounters = new HashMap<>();

    private final SecureRandom random = new SecureRandom();
    private int nextKey = 1;

    State(JSONObject seed) throws JSONException {
        this.seed = seed;
        catalog = seed.getJSONArray("catalog");
        JSONObject data = seed.getJSONObject("tenants");
        for (int i = 0; i < catalog.length(); i++) {
            JSONObject org = catalog.getJSONObject(i);
            String code = org.getString("TenantCode");
            tenants.put(code.toLowerCase(), new Tenant(org, data.optJSONObject(code) != null ? data.getJSONObject(code) : new JSONObject()));
        }
    }

    //region Sessions

    /** Who is asking, or a 401: a Bearer token, or HLAuthToken with its tenant's HLIAMKey. */
    Session session(Req r) {
        String auth = r.header("Authorization");
        Session s;
        if (auth != null && auth.startsWith("Bearer ")) {
            s = tokens.get(auth.substring(7).trim());
            s = s != null && s.oauth ? s : null;
        } else {
            s = r.header("HLAuthToken") == null ? null : tokens.get(r.header("HLAuthToken"));
            if (s != null && (s.oauth || !s.tenant.org.optString("HlIAMKey").equals(r.header("HLIAMKey")))) {
                s = null;
            }
        }
        if (s == null || s.expires < System.currentTimeMillis()) {
            throw new HttpError(401, "Invalid or expired session");
        }
        return s;
    }

    Session issue(Map<String, Session> map, Tenant t, String contactKey, long lifetime, boolean oauth) {
        Session s = new Session(t, contactKey, System.currentTimeMillis() + lifetime, oauth);
        map.put(s.token = token(), s);
        return s;
    }

    String token() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    String newKey(String prefix) {
        return prefix + "-" + Integer.toHexString(0x10000 + nextKey++) + "-" + token().substring(0, 6).replace('_', 'x').replace('-', 'y');
    }

    //endregion

    //region Look-ups

    Tenant tenant(String code) {
        return code == null ? null : tenants.get(code.toLowerCase());
    }

    Tenant tenantByIamKey(String key) {
        for (Tenant t : tenants.values()) {
            if (!t.org.optString("HlIAMKey").isEmpty() && t.org.optString("HlIAMKey").equals(key)) {
                return t;
            }
        }
        return null;
    }

    /** The tenant whose CommunityUrl names this host. */
    Tenant tenantByHost(String host) {
        for (Tenant t : tenants.values()) {
            String url = t.org.optString("CommunityUrl").replaceFirst("^https?://", "").replaceFirst("[:/].*$", "");
            if (url.equalsIgnoreCase(host)) {
                return t;
            }
        }
        return null;
    }

    //endregion

    //region JSON and date helpers

    /** An object from name/value pairs; null values are left out. */
    static JSONObject o(Object... kv) throws JSONException {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                j.put((String) kv[i], kv[i + 1]);
            }
        }
        return j;
    }

    static JSONObject find(JSONArray a, String name, String value) throws JSONException {
        for (int i = 0; value != null && i < a.length(); i++) {
            if (value.equalsIgnoreCase(a.getJSONObject(i).optString(name))) {
                return a.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject need(JSONArray a, String name, String value, String what) throws JSONException {
        JSONObject j = find(a, name, value);
        if (j == null) {
            throw new HttpError(404, what + " not found");
        }
        return j;
    }

    static void remove(JSONArray a, JSONObject item) {
        for (int i = 0; i < a.length(); i++) {
            if (a.opt(i) == item) {
                a.remove(i);
                return;
            }
        }
    }

    static List<JSONObject> list(JSONArray a) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    /** The string set held in array a (e.g. contact keys of recommenders). */
    static boolean has(JSONArray a, String value) {
        for (int i = 0; a != null && i < a.length(); i++) {
            if (a.optString(i).equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /** Adds or drops value in the string set a; false when nothing changed. */
    static boolean toggle(JSONArray a, String value, boolean add) {
        if (has(a, value) == add) {
            return false;
        }
        if (add) {
            a.put(value);
        } else {
            for (int i = a.length() - 1; i >= 0; i--) {
                if (a.optString(i).equalsIgnoreCase(value)) {
                    a.remove(i);
                }
            }
        }
        return true;
    }

    /** Keeps the first n (n &lt;= 0: all). */
    static JSONArray array(List<JSONObject> items, int n) {
        JSONArray a = new JSONArray();
        for (JSONObject j : items) {
            if (n > 0 && a.length() >= n) {
                break;
            }
            a.put(j);
        }
        return a;
    }

    /** Each word of the query appears, ignoring case, in one of the texts. */
    static boolean matches(String query, String... texts) {
        String all = String.join(" ", texts).toLowerCase(Locale.ROOT);
        for (String word : (query == null ? "" : query).toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!all.contains(word)) {
                return false;
            }
        }
        return true;
    }

    static String now() {
        return iso(System.currentTimeMillis());
    }

    static String iso(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(millis);
    }

    /** Millis of a stored ISO date (with or without fraction); 0 when blank or bad. */
    static long millis(String iso) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(iso.substring(0, 19)).getTime() + (iso.length() > 20 && iso.charAt(19) == '.' ? Integer.parseInt(iso.substring(20, 23)) : 0);
        } catch (Exception e) {
            return 0;
        }
    }

    static String stripTags(String html) {
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&amp;", "&").trim();
    }

    //endregion

    /** Who a token stands for. */
    static final class Session {
        final Tenant tenant;
        final String contactKey;
        final long expires;
        final boolean oauth;
        String token;
        /** Code exchange: the client, redirect and PKCE challenge it was issued for. SSO: target. */
        String clientId;
        String redirectUri;
        String challenge;
        String target;

        Session(Tenant tenant, String contactKey, long expires, boolean oauth) {
            this.tenant = tenant;
            this.contactKey = contactKey;
            this.expires = expires;
            this.oauth = oauth;
        }
    }

    /** One organisation: its catalog entry and its data (arrays named as in seed.json). */
    static final class Tenant {
        final JSONObject org;
        final JSONObject data;

        Tenant(JSONObject org, JSONObject data) {
            this.org = org;
            this.data = data;
        }

        String code() {
            return org.optString("TenantCode");
        }

        /** The named array of the tenant's data, created empty when the seed has none. */
        JSONArray a(String name) throws JSONException {
            if (data.optJSONArray(name) == null) {
                data.put(name, new JSONArray());
            }
            return data.getJSONArray(name);
        }

        JSONObject contact(String key) throws JSONException {
            return find(a("contacts"), "ContactKey", key);
        }

        /** The contact as sent to the app: everything but the sign-in fields. */
        JSONObject contactView(JSONObject c) throws JSONException {
            JSONObject v = new JSONObject(c.toString());
            v.remove("Username");
            v.remove("Password");
            return v;
        }

        /** The short person object used for authors, members, requesters. */
        JSONObject person(String key) throws JSONException {
            JSONObject c = contact(key);
            if (c == null) {
                return o("ContactKey", key, "DisplayName", "", "FirstName", "", "LastName", "");
            }
            return o("ContactKey", c.optString("ContactKey"), "FirstName", c.optString("FirstName"),
                    "LastName", c.optString("LastName"), "DisplayName", c.optString("DisplayName"),
                    "PictureUrl", c.optString("PictureUrl"), "LargePictureUrl", c.optString("LargePictureUrl"),
                    "IsCompany", c.optBoolean("IsCompany"), "CompanyName", c.optString("CompanyName"),
                    "CompanyTitle", c.optString("CompanyTitle"));
        }

        JSONObject community(String key) throws JSONException {
            return find(a("communities"), "CommunityKey", key);
        }

        boolean isMember(JSONObject community, String contactKey) {
            return community != null && has(community.optJSONArray("Members"), contactKey);
        }

        /** Members see a community; others only when it is open to join. */
        boolean canView(JSONObject community, String contactKey) {
            return community != null && (community.optBoolean("Joinable") || isMember(community, contactKey));
        }

        JSONObject communityOfDiscussion(String discussionKey) throws JSONException {
            return find(a("communities"), "DiscussionKey", discussionKey);
        }

        boolean friends(String a, String b) throws JSONException {
            JSONArray pairs = a("friends");
            for (int i = 0; i < pairs.length(); i++) {
                JSONArray p = pairs.getJSONArray(i);
                if ((p.getString(0).equals(a) && p.getString(1).equals(b)) || (p.getString(0).equals(b) && p.getString(1).equals(a))) {
                    return true;
                }
            }
            return false;
        }
    }
}
