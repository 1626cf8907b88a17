// Stand-in for the app's remote servers (see README, stubs/server): Edge.
package net.rd.stubserver;

import static net.rd.stubserver.State.find;
import static net.rd.stubserver.State.list;
import static net.rd.stubserver.State.millis;
import static net.rd.stubserver.State.now;
import static net.rd.stubserver.State.o;
import static net.rd.stubserver.State.remove;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.rd.stubserver.State.Session;
import net.rd.stubserver.State.Tenant;
import net.rd.stubserver.StubServer.HttpError;
import net.rd.stubserver.StubServer.Req;
import net.rd.stubserver.StubServer.Resp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The hosts other than the member API: gateway.example (tenant catalog, devices, push
 * subscriptions), analytics-gateway.example, each organisation's community host (OAuth, SSO
 * page, site), feeds.example (RSS and Twitter-style feeds), sponsor.example (the sponsors'
 * banners and pages) and the file downloads.
 */
final class Edge {

    private static final String OAUTH = "/higherlogic/external/oauth/connect/";

    private final State st;
    /** The folder of seed.json, which also holds the sponsors' banner images. */
    private final File dir;

    Edge(State st, File dir) {
        this.st = st;
        this.dir = dir;
    }

    //region gateway.example

    Resp gateway(Req r) throws Exception {
        String path = r.path.replaceFirst("/$", "");
        if (path.equals("/Tenants")) {
            r.need("GET", "POST");
            return Resp.ok(st.catalog);
        }
        if (path.startsWith("/Tenants/Branded/")) {
            r.need("GET", "POST");
            Tenant t = st.tenant(path.substring("/Tenants/Branded/".length()));
            if (t == null) {
                throw new HttpError(404, "Unknown tenant");
            }
            return Resp.ok(t.org);
        }
        Session s = st.session(r);
        JSONObject b = r.method.matches("POST|PUT") ? r.json() : new JSONObject();
        switch (path) {
            case "/Device/Register": {
                r.need("POST");
                if (b.optString("deviceToken").isEmpty()) {
                    return Resp.ok(o("Success", false, "status code", 400, "error", "deviceToken is required"));
                }
                dropDevice(b.optString("deviceToken"), null);
                st.devices.put(b.put("tenantCode", s.tenant.code()).put("registeredOn", now()));
                return Resp.ok(o("Success", true));
            }
            case "/Device/Remove":
                r.need("POST");
                return Resp.ok(dropDevice(b.optString("deviceToken"), b.optString("contactKey"))
                        ? o("success", 1) : o("success", 0, "status code", 404, "error", "Device is not registered"));
            case "/Subscription": {
                if (r.method.matches("POST|PUT")) {
                    if (b.optString("DiscussionKey").isEmpty() || b.optString("SubscriptionOption").isEmpty()
                            || s.tenant.communityOfDiscussion(b.optString("DiscussionKey")) == null) {
                        throw new HttpError(400, "DiscussionKey and SubscriptionOption of a known discussion are required");
                    }
                    JSONObject old = subscription(s, b.optString("ContactKey", s.contactKey), b.optString("DiscussionKey"));
                    if (old != null) {
                        remove(st.subscriptions, old);
                    }
                    st.subscriptions.put(o("TenantCode", s.tenant.code(), "ContactKey", b.optString("ContactKey", s.contactKey),
                            "DiscussionKey", b.getString("DiscussionKey"), "SubscriptionOption", b.getString("SubscriptionOption")));
                    return Resp.ok(o("Success", true));
                }
                r.need("GET");
                String contact = r.q("ContactKey") != null ? r.q("ContactKey") : s.contactKey;
                JSONArray a = new JSONArray();
                for (JSONObject sub : list(st.subscriptions)) {
                    if (sub.optString("TenantCode").equals(s.tenant.code()) && sub.optString("ContactKey").equals(contact)
                            && (r.q("DiscussionKey") == null || sub.optString("DiscussionKey").equals(r.q("DiscussionKey")))) {
                        a.put(sub);
                    }
                }
                if (a.length() == 0 && r.q("DiscussionKey") != null) {
                    a.put(o("TenantCode", s.tenant.code(), "ContactKey", contact, "DiscussionKey", r.q("DiscussionKey"), "SubscriptionOption", ""));
                }
                return Resp.ok(a);
            }
            default:
                throw new HttpError(404, "Not found");
        }
    }

    private JSONObject subscription(Session s, String contact, String discussion) throws Exception {
        for (JSONObject sub : list(st.subscriptions)) {
            if (sub.optString("TenantCode").equals(s.tenant.code()) && sub.optString("ContactKey").equals(contact)
                    && sub.optString("DiscussionKey").equals(discussion)) {
                return sub;
            }
        }
        return null;
    }

    /** Drops the registration of this device token (and contact, when given). */
    private boolean dropDevice(String token, String contactKey) throws Exception {
        for (JSONObject d : list(st.devices)) {
            if (d.optString("deviceToken").equals(token) && (contactKey == null || d.optString("contactKey").equals(contactKey))) {
                remove(st.devices, d);
                return true;
            }
        }
        return false;
    }

    //endregion

    //region analytics-gateway.example

    Resp analytics(Req r) throws Exception {
        if (!st.seed.optString("analyticsToken").equals(r.header("AnalyticsToken"))) {
            throw new HttpError(401, "Bad analytics token");
        }
        switch (r.path) {
            case "/Analytics/StartSession":
            case "/Analytics/EndSession": {
                r.need("POST");
                JSONObject b = r.json();
                String id = b.optString("SessionId");
                JSONObject session = st.analyticsSessions.get(id);
                if (r.path.endsWith("StartSession")) {
                    if (id.isEmpty() || session != null) {
                        throw new HttpError(400, "A new SessionId is required");
                    }
                    st.analyticsSessions.put(id, b.put("StartedOn", now()));
                    return Resp.json(201, o("SessionId", id, "StartedOn", b.getString("StartedOn")));
                }
                if (session == null || session.has("EndedOn")) {
                    throw new HttpError(404, "No running session " + id);
                }
                session.put("EndedOn", now());
                return Resp.ok(o("SessionId", id, "DurationSeconds", (millis(session.getString("EndedOn")) - millis(session.getString("StartedOn"))) / 1000));
            }
            case "/Analytics/AdImpression":
            case "/Analytics/AdClickthrough": {
                r.need("GET", "POST");
                int adId = r.qInt("adId", -1);
                if (adId < 0) {
                    throw new HttpError(400, "adId is required");
                }
                int[] counts = st.adCounters.computeIfAbsent(adId, k -> new int[2]);
                counts[r.path.endsWith("AdImpression") ? 0 : 1]++;
                return Resp.ok(o("AdId", adId, "Impressions", counts[0], "Clickthroughs", counts[1]));
            }
            default:
                throw new HttpError(404, "Not found");
        }
    }

    //endregion

    //region Community hosts

    Resp community(Req r) throws Exception {
        Tenant t = st.tenantByHost(r.host);
        if (t == null) {
            return Resp.html(404, "Unknown site", r.host);
        }
        String path = r.path.toLowerCase(Locale.ROOT);
        String clientId = t.org.optString("HlClientId");
        if (path.equals(OAUTH + "authorize")) {
            r.need("GET");
            String redirect = r.q("redirect_uri");
            if (clientId.isEmpty() || !clientId.equals(r.q("client_id")) || !"code".equals(r.q("response_type"))
                    || redirect == null || !redirect.matches("membercentric(-" + t.code().toLowerCase() + ")?://login")
                    || r.q("code_challenge") == null || !"S256".equals(r.q("code_challenge_method"))) {
                return Resp.html(400, "Sign-in refused", "Unknown client, redirect or PKCE parameters.");
            }
            // The member is chosen from login_hint, or else the tenant's seeded oauthMember, and
            // the code is issued at once with no sign-in page or password check, whereas a real
            // OAuth authorization server first authenticates the user before redirecting back with
            // a code; when several contacts match the hint, the last one in the list wins.
            JSONObject member = null;
            for (JSONObject c : list(t.a("contacts"))) {
                String hint = r.q("login_hint") != null ? r.q("login_hint") : t.data.optString("oauthMember");
                if (hint.equalsIgnoreCase(c.optString("ContactKey")) || hint.equalsIgnoreCase(c.optString("Username"))
                        || hint.equalsIgnoreCase(c.optString("EmailAddress"))) {
                    member = c;
                }
            }
            if (member == null) {
                return Resp.html(401, "Sign-in failed", "No such member.");
            }
            Session code = st.issue(st.codes, t, member.getString("ContactKey"), 5 * 60 * 1000L, true);
            code.clientId = clientId;
            code.redirectUri = redirect;
            code.challenge = r.q("code_challenge");
            return Resp.redirect(redirect + "?code=" + code.token
                    + (r.q("state") == null ? "" : "&state=" + URLEncoder.encode(r.q("state"), "UTF-8")));
        }
        if (path.equals(OAUTH + "token")) {
            r.need("POST");
            Map<String, String> f = r.formBody();
            Session granted;
            if ("authorization_code".equals(f.get("grant_type"))) {
                granted = st.codes.remove(String.valueOf(f.get("code")));
                if (granted == null || granted.tenant != t || granted.expires < System.currentTimeMillis()
                        || !granted.clientId.equals(f.get("client_id")) || !granted.redirectUri.equals(f.get("redirect_uri"))
                        || !granted.challenge.equals(s256(String.valueOf(f.get("code_verifier"))))) {
                    return Resp.json(400, o("error", "invalid_grant"));
                }
            } else if ("refresh_token".equals(f.get("grant_type"))) {
                granted = st.refreshTokens.remove(String.valueOf(f.get("refresh_token")));
                if (granted == null || granted.tenant != t || !clientId.equals(f.get("client_id"))) {
                    return Resp.json(400, o("error", "invalid_grant"));
                }
            } else {
                return Resp.json(400, o("error", "unsupported_grant_type"));
            }
            Session access = st.issue(st.tokens, t, granted.contactKey, State.OAUTH_TOKEN_SECONDS * 1000L, true);
            Session refresh = st.issue(st.refreshTokens, t, granted.contactKey, 30 * 24 * 3600 * 1000L, true);
            JSONObject reply = o("access_token", access.token, "refresh_token", refresh.token, "expires_in", State.OAUTH_TOKEN_SECONDS,
                    "token_type", "Bearer", "scope", "openid profile email webapi offline_access");
            if (f.get("grant_type").equals("authorization_code")) {
                Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
                reply.put("id_token", b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                        + b64.encodeToString(o("iss", "https://" + r.host, "sub", granted.contactKey, "aud", clientId,
                        "iat", System.currentTimeMillis() / 1000, "exp", access.expires / 1000).toString().getBytes(StandardCharsets.UTF_8)) + ".");
            }
            return Resp.ok(reply);
        }
        if (path.equals(OAUTH + "endsession")) {
            return Resp.html(200, "Signed out", "You have signed out of " + t.org.optString("LongName") + ".");
        }
        if (path.equals("/higherlogic/security/sso/token")) {
            Session sso = r.q("token") == null ? null : st.ssoTokens.remove(r.q("token"));
            if (sso == null || sso.tenant != t || sso.expires < System.currentTimeMillis()) {
                return Resp.html(401, "Sign-in link expired", "This one-time link is not valid.");
            }
            return Resp.redirect(sso.target);
        }
        if (path.equals("/")) {
            StringBuilder names = new StringBuilder();
            for (JSONObject c : list(t.a("communities"))) {
                names.append(c.optBoolean("Joinable") ? "<br>" + escape(c.optString("CommunityName")) : "");
            }
            return Resp.html(200, escape(t.org.optString("LongName")), "Open communities:" + names);
        }
        return Resp.html(404, "Not found", escape(r.path));
    }

    private static String s256(String verifier) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    }

    //endregion

    //region Feeds, sponsors and files

    /** https://feeds.example/{TENANT}/rss and /{TENANT}/twitter, from the tenant's seed items. */
    Resp feed(Req r) throws Exception {
        r.need("GET");
        String[] parts = r.path.split("/");
        Tenant t = parts.length == 3 && parts[2].matches("rss|twitter") ? st.tenant(parts[1]) : null;
        JSONObject feed = t == null ? null : t.data.optJSONObject(parts[2]);
        if (feed == null) {
            throw new HttpError(404, "No such feed");
        }
        boolean twitter = parts[2].equals("twitter");
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel>\n<title>")
                .append(escape(feed.optString("Title"))).append("</title><link>").append(escape(feed.optString("Link")))
                .append("</link><description>").append(escape(feed.optString("Description"))).append("</description>\n");
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        rfc822.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (JSONObject i : list(feed.getJSONArray("Items"))) {
            String title = twitter ? feed.optString("ScreenName") + ": " + i.optString("Text") : i.optString("Title");
            x.append("<item><title>").append(escape(title)).append("</title><link>").append(escape(i.optString("Link")))
                    .append("</link><description>").append(escape(twitter ? i.optString("Text") : i.optString("Description")))
                    .append("</description><pubDate>").append(rfc822.format(millis(i.optString("PubDate"))))
                    .append("</pubDate><guid>").append(escape(i.optString("Link"))).append("</guid></item>\n");
        }
        return Resp.of(200, "application/rss+xml; charset=utf-8", x.append("</channel></rss>\n").toString());
    }

    /** https://api.service.example/files/{attachment key}/{name}: a library file. */
    Resp file(Req r) throws Exception {
        r.need("GET");
        String[] parts = r.path.split("/");
        for (Tenant t : st.tenants.values()) {
            for (JSONObject d : list(t.a("documents"))) {
                JSONObject a = parts.length > 2 && parts[1].equals("files") ? find(d.getJSONArray("Attachments"), "DocumentAttachmentKey", parts[2]) : null;
                if (a != null) {
                    Resp resp = Resp.of(200, a.optString("ContentType", "application/octet-stream"), "");
                    resp.body = Base64.getDecoder().decode(a.optString("Data"));
                    return resp;
                }
            }
        }
        throw new HttpError(404, "No such file");
    }

    /**
     * https://sponsor.example/...: the Sponsorship of a catalog entry, its ImageUrl (the image file
     * of that name beside seed.json) and the page of its LinkUrl.
     */
    Resp sponsor(Req r) throws Exception {
        r.need("GET");
        String url = "https://" + r.host + r.path;
        for (Tenant t : st.tenants.values()) {
            JSONObject ad = t.org.optJSONObject("Sponsorship");
            if (ad != null && url.equals(ad.optString("ImageUrl"))) {
                Resp resp = Resp.of(200, "image/png", "");
                resp.body = Files.readAllBytes(new File(dir, new File(r.path).getName()).toPath());
                return resp;
            }
            if (ad != null && url.equals(ad.optString("LinkUrl"))) {
                return Resp.html(200, "Our sponsor", "Proud sponsor of " + escape(t.org.optString("LongName")) + ".");
            }
        }
        throw new HttpError(404, "No such sponsorship");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    //endregion
}
