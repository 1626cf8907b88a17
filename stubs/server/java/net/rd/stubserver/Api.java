// Stand-in for the app's remote servers (see README, stubs/server): Api.
package net.rd.stubserver;

import static net.rd.stubserver.State.find;
import static net.rd.stubserver.State.has;
import static net.rd.stubserver.State.list;
import static net.rd.stubserver.State.matches;
import static net.rd.stubserver.State.need;
import static net.rd.stubserver.State.now;
import static net.rd.stubserver.State.o;
import static net.rd.stubserver.State.remove;
import static net.rd.stubserver.State.toggle;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.rd.stubserver.State.Session;
import net.rd.stubserver.State.Tenant;
import net.rd.stubserver.StubServer.HttpError;
import net.rd.stubserver.StubServer.Req;
import net.rd.stubserver.StubServer.Resp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * https://api.service.example/api/v2.0/: sign-in, profile, contacts and directory, friends,
 * inbox, communities and invitations, code of conduct. Content features are in Content.
 * Unknown keys give 404, a refused write 403 (or [false] where the app reads an acknowledgement),
 * a wrong method 405.
 */
final class Api {

    private final State st;
    private final Content content;

    Api(State st) {
        this.st = st;
        content = new Content(st, this);
    }

    Resp handle(Req r) throws Exception {
        String ep = r.path.substring("/api/v2.0/".length());
        if (ep.equals("Authentication/Login")) {
            return login(r);
        }
        Session s = st.session(r);
        Tenant t = s.tenant;
        String me = s.contactKey;
        switch (ep) {
            //region Authentication
            case "Authentication/OneTimeToken": {
                r.need("POST");
                String target = r.json().optString("TargetResource");
                if (target.isEmpty()) {
                    throw new HttpError(400, "TargetResource is required");
                }
                Session sso = st.issue(st.ssoTokens, t, me, 300 * 1000L, s.oauth);
                sso.target = target;
                return Resp.ok(o("Token", sso.token, "ExpiresIn", 300));
            }
            //endregion
            //region Profile, contacts, directory
            case "Contacts/GetWhoAmI": {
                r.need("GET");
                JSONObject v = t.contactView(t.contact(me));
                int unread = 0;
                for (JSONObject m : list(t.a("messages"))) {
                    unread += inbox(m, me) && !m.optBoolean("IsRead") ? 1 : 0;
                }
                return Resp.ok(v.put("UnreadMessageCount", unread));
            }
            case "Contacts/GetContact": {
                r.need("GET");
                JSONObject c = r.q("legacyContactKey") != null
                        ? find(t.a("contacts"), "LegacyContactKey", r.q("legacyContactKey"))
                        : t.contact(r.q("contactKey"));
                if (c == null) {
                    throw new HttpError(404, "Contact not found");
                }
                return Resp.ok(t.contactView(c));
            }
            case "Contacts/GetMyContacts": {
                r.need("GET");
                JSONArray a = new JSONArray();
                for (JSONObject c : list(t.a("contacts"))) {
                    if (t.friends(me, c.optString("ContactKey"))) {
                        a.put(t.contactView(c));
                    }
                }
                return Resp.ok(a);
            }
            case "Contacts/SearchContacts": {
                r.need("GET");
                JSONArray a = new JSONArray();
                for (JSONObject c : list(t.a("contacts"))) {
                    if (matches(r.q("searchTerms"), c.optString("FirstName"), c.optString("LastName"), c.optString("DisplayName"),
                            c.optString("EmailAddress"), c.optString("CompanyName"))
                            && (!"true".equals(r.q("searchOnlyCompanies")) || c.optBoolean("IsCompany"))
                            && (!"true".equals(r.q("limitToAcceptedTerms")) || !c.optString("AgreedToTermsDateTime").isEmpty())
                            && (r.q("memberStatus") == null || r.q("memberStatus").equalsIgnoreCase(c.optString("MemberStatus")))) {
                        a.put(t.contactView(c));
                    }
                }
                return Resp.ok(a);
            }
            case "Contacts/SearchContactsForMentions": {
                r.need("POST");
                JSONArray a = new JSONArray();
                for (JSONObject c : list(t.a("contacts"))) {
                    if (matches(r.q("searchText"), c.optString("DisplayName"), c.optString("FirstName"), c.optString("LastName"))) {
                        a.put(o("ContactKey", c.optString("ContactKey"), "DisplayName", c.optString("DisplayName"),
                                "EmailAddress", c.optString("EmailAddress"), "PictureUrl", c.optString("PictureUrl"),
                                "IsMentionable", !c.optBoolean("IsCompany"),
                                "ContactMentionMarkup", "@[" + c.optString("DisplayName") + "](" + c.optString("ContactKey") + ")"));
                    }
                }
                return Resp.ok(a);
            }
            //endregion
            //region Code of conduct
            case "System/GetCodeOfConduct": {
                r.need("GET");
                JSONObject coc = t.data.optJSONObject("codeOfConduct");
                return Resp.ok(coc == null ? new JSONArray() : new JSONArray().put(coc));
            }
            case "Contacts/AcceptCodeOfConduct":
                r.need("POST");
                t.contact(me).put("AgreedToTermsDateTime", now());
                return Resp.ack(true);
            //endregion
            //region Friends
            case "Friends/GetPendingReceivedFriendRequests":
            case "Friends/GetPendingSentFriendRequests": {
                r.need("GET");
                boolean sent = ep.endsWith("SentFriendRequests");
                JSONArray a = new JSONArray();
                for (JSONObject f : list(t.a("friendRequests"))) {
                    if (f.optString(sent ? "RequestorContactKey" : "RequesteeContactKey").equals(me)) {
                        JSONObject other = t.person(f.optString(sent ? "RequesteeContactKey" : "RequestorContactKey"));
                        a.put(o("FriendRequestRecordKey", f.optString("FriendRequestRecordKey"),
                                "RequestorContactKey", f.optString("RequestorContactKey"),
                                "RequesteeContactKey", f.optString("RequesteeContactKey"),
                                "RequestedByContactKey", f.optString("RequestorContactKey"),
                                "InvitedOn", f.optString("RequestedDate"), "RequestedDate", f.optString("RequestedDate"),
                                "IsActive", true, "FirstName", other.optString("FirstName"), "LastName", other.optString("LastName"),
                                "DisplayName", other.optString("DisplayName"), "LinkToProfile", profileLink(t, other.optString("ContactKey")),
                                "LinkToSmallImage", other.optString("PictureUrl"), "LinkToLargeImage", other.optString("LargePictureUrl"),
                                "IsCompany", other.optBoolean("IsCompany")));
                    }
                }
                return Resp.ok(a);
            }
            case "Friends/AcceptFriendRequest":
            case "Friends/RejectFriendRequest": {
                r.need("POST");
                JSONObject f = need(t.a("friendRequests"), "FriendRequestRecordKey", r.q("friendRequestRecordKey"), "Friend request");
                if (!f.optString("RequesteeContactKey").equals(me)) {
                    return Resp.ack(false);
                }
                remove(t.a("friendRequests"), f);
                if (ep.endsWith("AcceptFriendRequest")) {
                    t.a("friends").put(new JSONArray().put(f.optString("RequestorContactKey")).put(me));
                }
                return Resp.ack(true);
            }
            case "Friends/PostFriendRequest": {
                r.need("POST");
                String other = r.q("contactKey");
                if (t.contact(other) == null) {
                    throw new HttpError(404, "Contact not found");
                }
                for (JSONObject f : list(t.a("friendRequests"))) {
                    if (f.optString("RequestorContactKey").equals(me) && f.optString("RequesteeContactKey").equals(other)) {
                        return Resp.ack(false);
                    }
                }
                if (other.equals(me) || t.friends(me, other)) {
                    return Resp.ack(false);
                }
                t.a("friendRequests").put(o("FriendRequestRecordKey", st.newKey("fr"), "RequestorContactKey", me,
                        "RequesteeContactKey", other, "RequestedDate", now()));
                return Resp.ack(true);
            }
            case "Friends/UnFriend": {
                r.need("POST");
                JSONArray pairs = t.a("friends");
                for (int i = 0; i < pairs.length(); i++) {
                    JSONArray p = pairs.getJSONArray(i);
                    if (has(p, me) && has(p, r.q("contactKey")) && !me.equals(r.q("contactKey"))) {
                        pairs.remove(i);
                        return Resp.ack(true);
                    }
                }
                return Resp.ack(false);
            }
            //endregion
            //region Inbox
            case "Messaging/GetInboxMessages":
            case "Messaging/GetSentMessages": {
                r.need("GET");
                boolean sent = ep.endsWith("GetSentMessages");
                List<JSONObject> ms = new ArrayList<>();
                for (JSONObject m : list(t.a("messages"))) {
                    if (sent ? m.optString("FromContactKey").equals(me) && !has(m.optJSONArray("DeletedBy"), me) : inbox(m, me)) {
                        ms.add(m);
                    }
                }
                ms.sort(Comparator.comparing((JSONObject m) -> m.optString("SentOn")).reversed());
                int first = Math.max(1, r.qInt("firstRecord", 1));
                JSONArray a = new JSONArray();
                for (int i = first - 1; i < ms.size() && a.length() < r.qInt("maxRecords", Integer.MAX_VALUE); i++) {
                    a.put(messageView(t, ms.get(i)));
                }
                return Resp.ok(a);
            }
            case "Messaging/MarkMessageAsRead": {
                r.need("POST");
                JSONObject m = need(t.a("messages"), "MessageKey", r.q("messageKey"), "Message");
                if (!inbox(m, me)) {
                    throw new HttpError(403, "Not your message");
                }
                m.put("IsRead", true);
                return Resp.ack(true);
            }
            case "Messaging/SendMessageToContact":
            case "Messaging/ReplyToMessage": {
                r.need("POST");
                JSONObject b = r.json();
                String to = b.optString("ContactKey");
                if (ep.endsWith("ReplyToMessage")) {
                    JSONObject m = need(t.a("messages"), "MessageKey", b.optString("MailboxMessageKey"), "Message");
                    if (!me.equals(m.optString("ToContactKey")) && !me.equals(m.optString("FromContactKey"))) {
                        throw new HttpError(403, "Not your message");
                    }
                    to = me.equals(m.optString("ToContactKey")) ? m.optString("FromContactKey") : m.optString("ToContactKey");
                }
                if (t.contact(to) == null) {
                    throw new HttpError(404, "Recipient not found");
                }
                if (b.optString("Body").isEmpty()) {
                    return Resp.ack(false);
                }
                addMessage(t, me, to, b.optString("Subject"), b.optString("Body"));
                return Resp.ack(true);
            }
            case "Messaging/DeleteMessages": {
                r.need("POST");
                JSONArray keys = r.jsonArray();
                for (int i = 0; i < keys.length(); i++) {
                    JSONObject m = need(t.a("messages"), "MessageKey", keys.getString(i), "Message");
                    if (!me.equals(m.optString("ToContactKey")) && !me.equals(m.optString("FromContactKey"))) {
                        throw new HttpError(403, "Not your message");
                    }
                }
                for (int i = 0; i < keys.length(); i++) {
                    JSONObject m = find(t.a("messages"), "MessageKey", keys.getString(i));
                    if (m.optJSONArray("DeletedBy") == null) {
                        m.put("DeletedBy", new JSONArray());
                    }
                    toggle(m.getJSONArray("DeletedBy"), me, true);
                }
                return Resp.ack(true);
            }
            //endregion
            //region Communities and invitations
            case "Communities/GetMyCommunities":
            case "Communities/GetViewableCommunities":
            case "Communities/GetCommunitiesICanJoin": {
                r.need("GET");
                JSONArray a = new JSONArray();
                for (JSONObject c : list(t.a("communities"))) {
                    boolean member = t.isMember(c, me);
                    if (ep.endsWith("GetMyCommunities") ? member : ep.endsWith("ICanJoin") ? !member && c.optBoolean("Joinable") : t.canView(c, me)) {
                        a.put(communityView(c, "true".equalsIgnoreCase(r.q("includeStatistics"))));
                    }
                }
                return Resp.ok(a);
            }
            case "Communities/GetCommunityMembers": {
                r.need("POST");
                JSONObject b = r.json();
                JSONObject c = need(t.a("communities"), "CommunityKey", b.optString("CommunityKey"), "Community");
                if (!t.canView(c, me)) {
                    throw new HttpError(403, "Community is private");
                }
                JSONArray members = c.getJSONArray("Members");
                JSONArray a = new JSONArray();
                int end = b.optInt("EndRecord", members.length());
                for (int i = Math.max(1, b.optInt("StartRecord", 1)); i <= Math.min(end, members.length()); i++) {
                    a.put(t.person(members.getString(i - 1)));
                }
                return Resp.ok(a);
            }
            case "Communities/GetMyCommunityInvitations": {
                r.need("GET");
                JSONArray a = new JSONArray();
                for (JSONObject i : list(t.a("invitations"))) {
                    if (i.optString("ContactKey").equals(me)) {
                        JSONObject by = t.person(i.optString("InvitedByContactKey"));
                        JSONObject invitee = t.person(me);
                        a.put(o("CommunityInvitationKey", i.optString("CommunityInvitationKey"), "ContactKey", me,
                                "CommunityKey", i.optString("CommunityKey"),
                                "CommunityName", t.community(i.optString("CommunityKey")).optString("CommunityName"),
                                "InvitedByContactKey", by.optString("ContactKey"), "InvitedByDisplayName", by.optString("DisplayName"),
                                "InvitationText", i.optString("InvitationText"),
                                "ContactFirstLast", invitee.optString("FirstName") + " " + invitee.optString("LastName"),
                                "ContactName", invitee.optString("DisplayName"), "Comment", i.optString("Comment"),
                                "LinkToInvitedBySmallImage", by.optString("PictureUrl"), "LinkToInvitedByLargeImage", by.optString("LargePictureUrl"),
                                "InvitedOn", i.optString("InvitedOn"), "EndDate", i.optString("EndDate"), "isActive", true,
                                "InvitedByContact", o("IsCompany", by.optBoolean("IsCompany"))));
                    }
                }
                return Resp.ok(a);
            }
            case "Communities/AcceptInvitation":
            case "Communities/RejectInvitation": {
                boolean accept = ep.endsWith("AcceptInvitation");
                r.need(accept ? "POST" : "DELETE");
                String key = accept ? r.json().optString("CommunityInvitationKey") : r.q("communityInvitationKey");
                JSONObject i = need(t.a("invitations"), "CommunityInvitationKey", key, "Invitation");
                if (!i.optString("ContactKey").equals(me)) {
                    return Resp.ack(false);
                }
                remove(t.a("invitations"), i);
                if (accept) {
                    toggle(t.community(i.optString("CommunityKey")).getJSONArray("Members"), me, true);
                }
                return Resp.ack(true);
            }
            case "Communities/JoinCommunity": {
                r.need("POST");
                JSONObject c = need(t.a("communities"), "CommunityKey", r.q("communityKey"), "Community");
                if (!c.optBoolean("Joinable") && !t.isMember(c, me)) {
                    throw new HttpError(403, "This community is by invitation only");
                }
                toggle(c.getJSONArray("Members"), me, true);
                return Resp.ok(communityView(c, true));
            }
            case "Communities/LeaveCommunity": {
                r.need("DELETE");
                JSONObject c = need(t.a("communities"), "CommunityKey", r.q("communityKey"), "Community");
                return Resp.ack(toggle(c.getJSONArray("Members"), me, false));
            }
            //endregion
            default:
                Resp resp = content.handle(ep, r, t, me);
                if (resp == null) {
                    throw new HttpError(404, "No such endpoint: " + ep);
                }
                return resp;
        }
    }

    /** Password sign-in: the tenant comes from HLIAMKey, the member from Username (or e-mail) and Password. */
    private Resp login(Req r) throws Exception {
        r.need("POST");
        Tenant t = st.tenantByIamKey(r.header("HLIAMKey"));
        JSONObject b = r.json();
        if (t != null) {
            for (JSONObject c : list(t.a("contacts"))) {
                boolean user = b.optString("Username").equalsIgnoreCase(c.optString("Username"))
                        || b.optString("Username").equalsIgnoreCase(c.optString("EmailAddress"));
                if (user && !c.optString("Password").isEmpty() && c.optString("Password").equals(b.optString("Password"))) {
                    return Resp.ok(o("Token", st.issue(st.tokens, t, c.getString("ContactKey"), State.PASSWORD_TOKEN_LIFETIME, false).token));
                }
            }
        }
        throw new HttpError(401, "Invalid user name or password");
    }

    //region Views and helpers

    private static boolean inbox(JSONObject m, String me) {
        return m.optString("ToContactKey").equals(me) && !has(m.optJSONArray("DeletedBy"), me);
    }

    /** Files a new inbox message (also used by Content for replies to a post's author). */
    void addMessage(Tenant t, String from, String to, String subject, String body) throws Exception {
        t.a("messages").put(o("MessageKey", st.newKey("msg"), "FromContactKey", from, "ToContactKey", to,
                "SentOn", now(), "Subject", subject, "Message", body, "IsRead", false));
    }

    static String profileLink(Tenant t, String contactKey) {
        return "https://" + t.org.optString("CommunityUrl").replaceFirst("^https?://", "") + "/people/" + contactKey;
    }

    private JSONObject messageView(Tenant t, JSONObject m) throws Exception {
        JSONObject from = t.person(m.optString("FromContactKey"));
        JSONObject to = t.person(m.optString("ToContactKey"));
        return o("MessageKey", m.optString("MessageKey"), "FromContactKey", from.optString("ContactKey"),
                "SentOn", m.optString("SentOn"), "Subject", m.optString("Subject"), "Message", m.optString("Message"),
                "IsRead", m.optBoolean("IsRead"), "FromFirstName", from.optString("FirstName"),
                "FromLastName", from.optString("LastName"), "FromDisplayName", from.optString("DisplayName"),
                "LinkToSenderProfile", profileLink(t, from.optString("ContactKey")), "ToContactKey", to.optString("ContactKey"),
                "ToFirstName", to.optString("FirstName"), "ToLastName", to.optString("LastName"),
                "ToDisplayName", to.optString("DisplayName"), "LinkToRecipientProfile", profileLink(t, to.optString("ContactKey")),
                "LinkToRecipientSmallImage", to.optString("PictureUrl"), "LinkToRecipientLargeImage", to.optString("LargePictureUrl"),
                "LinkToSenderSmallImage", from.optString("PictureUrl"), "LinkToSenderLargeImage", from.optString("LargePictureUrl"),
                "IsSenderCompany", from.optBoolean("IsCompany"));
    }

    private static JSONObject communityView(JSONObject c, boolean statistics) throws Exception {
        return o("CommunityKey", c.optString("CommunityKey"), "CommunityName", c.optString("CommunityName"),
                "Description", c.optString("Description"), "DiscussionKey", c.optString("DiscussionKey"),
                "LibraryKey", c.optString("LibraryKey"), "MemberCount", statistics ? c.getJSONArray("Members").length() : null);
    }

    //endregion
}
