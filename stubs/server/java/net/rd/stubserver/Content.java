// Stand-in for the app's remote servers (see README, stubs/server): Content.
package net.rd.stubserver;

import static net.rd.stubserver.State.array;
import static net.rd.stubserver.State.find;
import static net.rd.stubserver.State.has;
import static net.rd.stubserver.State.list;
import static net.rd.stubserver.State.matches;
import static net.rd.stubserver.State.millis;
import static net.rd.stubserver.State.need;
import static net.rd.stubserver.State.now;
import static net.rd.stubserver.State.o;
import static net.rd.stubserver.State.remove;
import static net.rd.stubserver.State.stripTags;
import static net.rd.stubserver.State.toggle;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.rd.stubserver.State.Tenant;
import net.rd.stubserver.StubServer.HttpError;
import net.rd.stubserver.StubServer.Part;
import net.rd.stubserver.StubServer.Req;
import net.rd.stubserver.StubServer.Resp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The API's content features: discussions, announcements, events, volunteering, resource
 * libraries and blogs. Posts, documents and blog entries keep their authors, recommenders,
 * comments and links as keys; the replies build the objects the app parses.
 */
final class Content {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final State st;
    private final Api api;

    Content(State st, Api api) {
        this.st = st;
        this.api = api;
    }

    /** The reply for endpoint ep, or null when ep is none of these features'. */
    Resp handle(String ep, Req r, Tenant t, String me) throws Exception {
        switch (ep) {
            //region Discussions
            case "Discussions/GetRecentThreads": {
                r.need("GET");
                Map<String, List<JSONObject>> threads = new LinkedHashMap<>();
                for (JSONObject p : visiblePosts(t, me, r.q("discussionKey"))) {
                    threads.computeIfAbsent(p.optString("DiscussionThreadKey"), k -> new ArrayList<>()).add(p);
                }
                List<JSONObject> out = new ArrayList<>();
                for (List<JSONObject> posts : threads.values()) {
                    posts.sort(Comparator.comparing((JSONObject p) -> p.optString("DatePosted")));
                    JSONObject first = posts.get(0);
                    JSONObject last = posts.get(posts.size() - 1);
                    JSONObject author = t.person(last.optString("AuthorKey"));
                    out.add(o("DiscussionThreadKey", first.optString("DiscussionThreadKey"), "DiscussionKey", first.optString("DiscussionKey"),
                            "CommunityName", t.communityOfDiscussion(first.optString("DiscussionKey")).optString("CommunityName"),
                            "Subject", first.optString("Subject"), "LastPostDate", last.optString("DatePosted"), "MessageCount", posts.size(),
                            "LastPostAuthor", o("DisplayName", author.optString("DisplayName"), "PictureUrl", author.optString("PictureUrl"),
                                    "LargePictureUrl", author.optString("LargePictureUrl"), "IsCompany", author.optBoolean("IsCompany"))));
                }
                out.sort(Comparator.comparing((JSONObject th) -> th.optString("LastPostDate")).reversed());
                return Resp.ok(array(out, r.qInt("maxToRetrieve", 0)));
            }
            case "Discussions/GetDiscussionPosts": {
                r.need("GET");
                List<JSONObject> posts = new ArrayList<>();
                for (JSONObject p : list(t.a("posts"))) {
                    if (p.optString("DiscussionThreadKey").equalsIgnoreCase(r.q("discussionThreadKey"))) {
                        if (!t.canView(t.communityOfDiscussion(p.optString("DiscussionKey")), me)) {
                            throw new HttpError(403, "Discussion is private");
                        }
                        posts.add(postView(t, me, p));
                    }
                }
                if (posts.isEmpty()) {
                    throw new HttpError(404, "Thread not found");
                }
                return Resp.ok(array(posts, 0));
            }
            case "Discussions/GetLatestDiscussionPosts":
            case "Discussions/SearchDiscussionPosts": {
                boolean search = ep.endsWith("SearchDiscussionPosts");
                r.need(search ? "POST" : "GET");
                JSONObject b = search ? r.json() : new JSONObject();
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject p : visiblePosts(t, me, search ? b.optString("DiscussionKey", null) : r.q("discussionKey"))) {
                    if (!search || matches(b.optString("SearchString"), p.optString("Subject"), stripTags(p.optString("Body")))) {
                        out.add(postView(t, me, p));
                    }
                }
                Comparator<JSONObject> byDate = Comparator.comparing((JSONObject p) -> p.optString("DatePosted"));
                out.sort("asc".equalsIgnoreCase(b.optString("SortOrder")) ? byDate : byDate.reversed());
                return Resp.ok(array(out, search ? b.optInt("MaxToRetrieve") : r.qInt("maxToRetrieve", 0)));
            }
            case "Discussions/SubmitDiscussionPost":
            case "Discussions/ReplyToDiscussion":
            case "Discussions/SendMessageToDiscussionPostAuthor": {
                r.need("POST");
                JSONObject b = r.json();
                JSONObject orig = ep.endsWith("SubmitDiscussionPost") ? null
                        : need(t.a("posts"), "DiscussionPostKey", b.optString("DiscussionPostKey"), "Post");
                String discussionKey = orig != null ? orig.optString("DiscussionKey") : b.optString("DiscussionKey");
                JSONObject community = t.communityOfDiscussion(discussionKey);
                if (community == null) {
                    throw new HttpError(404, "Discussion not found");
                }
                if (b.optString("Body").isEmpty() || (orig == null && b.optString("Subject").isEmpty()) || !t.isMember(community, me)) {
                    return Resp.ack(false);
                }
                String subject = b.optString("Subject").isEmpty() ? "RE: " + orig.optString("Subject") : b.optString("Subject");
                if (ep.endsWith("SendMessageToDiscussionPostAuthor")) {
                    api.addMessage(t, me, orig.optString("AuthorKey"), subject, b.optString("Body"));
                } else {
                    t.a("posts").put(o("DiscussionPostKey", st.newKey("post"),
                            "DiscussionThreadKey", orig != null ? orig.optString("DiscussionThreadKey") : st.newKey("thread"),
                            "DiscussionKey", discussionKey, "Subject", subject, "Body", b.optString("Body"), "DatePosted", now(),
                            "AuthorKey", me, "Recommenders", new JSONArray(), "DocumentKey", b.optString("DocumentKey", null)));
                }
                return Resp.ack(true);
            }
            case "Discussions/RecommendDiscussionPost":
            case "Discussions/DeleteDiscussionPostRecommendation": {
                boolean add = ep.startsWith("Discussions/Recommend");
                r.need(add ? "POST" : "DELETE");
                JSONObject p = need(t.a("posts"), "DiscussionPostKey", r.q("discussionPostKey"), "Post");
                return Resp.ack(toggle(p.getJSONArray("Recommenders"), me, add));
            }
            case "Discussions/ToggleBestAnswer": {
                r.need("POST");
                JSONObject p = need(t.a("posts"), "DiscussionPostKey", r.q("discussionPostKey"), "Post");
                JSONObject first = p;
                for (JSONObject q : list(t.a("posts"))) {
                    if (q.optString("DiscussionThreadKey").equals(p.optString("DiscussionThreadKey"))
                            && q.optString("DatePosted").compareTo(first.optString("DatePosted")) < 0) {
                        first = q;
                    }
                }
                if (!first.optString("AuthorKey").equals(me)) {
                    throw new HttpError(403, "Only the thread's author picks the best answer");
                }
                p.put("IsAnswer", !p.optBoolean("IsAnswer"));
                return Resp.ack(true);
            }
            case "Discussions/UpdateSubscription": {
                r.need("POST");
                JSONObject b = r.json();
                if (t.communityOfDiscussion(b.optString("DiscussionKey")) == null) {
                    throw new HttpError(404, "Discussion not found");
                }
                JSONArray subs = t.a("discussionSubscriptions");
                for (JSONObject s : list(subs)) {
                    if (s.optString("ContactKey").equals(me) && s.optString("DiscussionKey").equals(b.optString("DiscussionKey"))) {
                        remove(subs, s);
                    }
                }
                subs.put(b.put("ContactKey", me));
                return Resp.ack(true);
            }
            //endregion
            //region Announcements and events
            case "Announcements/GetAnnouncements": {
                r.need("GET");
                String types = r.q("announcementTypeFilter") == null ? null : "," + r.q("announcementTypeFilter").toLowerCase() + ",";
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject a : list(t.a("announcements"))) {
                    String type = a.optString("AnnouncementType");
                    boolean typeOk = type.isEmpty() ? !"false".equals(r.q("includeAnnouncementsWithNoType"))
                            : types == null || types.contains("," + type.toLowerCase() + ",");
                    if (typeOk && (r.q("communityKey") == null || r.q("communityKey").equalsIgnoreCase(a.optString("CommunityKey")))) {
                        out.add(a);
                    }
                }
                Comparator<JSONObject> byDate = Comparator.comparing((JSONObject a) -> a.optString("CreatedOn"));
                out.sort(r.q("sortOrder") != null && r.q("sortOrder").toLowerCase().startsWith("asc") ? byDate : byDate.reversed());
                return Resp.ok(array(out, r.qInt("maxResults", 0)));
            }
            case "Events/GetUpcoming": {
                r.need("GET");
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject e : list(t.a("events"))) {
                    if (millis(e.optString("EndDateTimeUTC")) > System.currentTimeMillis()) {
                        out.add(e);
                    }
                }
                out.sort(Comparator.comparing((JSONObject e) -> e.optString("StartDateTimeUTC")));
                return Resp.ok(array(out, r.qInt("maxRecords", 0)));
            }
            //endregion
            //region Volunteering
            case "Volunteer/GetVolunteerOpportunityList": {
                r.need("GET");
                JSONArray a = new JSONArray();
                for (JSONObject v : list(t.a("opportunities"))) {
                    a.put(opportunityView(t, me, v));
                }
                return Resp.ok(a);
            }
            case "Volunteer/VolunteerForOpportunity":
            case "Volunteer/WithdrawFromOpportunity": {
                boolean add = ep.endsWith("VolunteerForOpportunity");
                r.need(add ? "POST" : "DELETE");
                JSONObject v = need(t.a("opportunities"), "VolunteerOpportunityKey", r.q("volunteerOpportunityKey"), "Opportunity");
                JSONArray volunteers = v.getJSONArray("Volunteers");
                if (add && (!v.optBoolean("CanSignUpViaApi") || volunteers.length() >= v.optInt("VolunteersNeeded"))) {
                    throw new HttpError(409, "No sign-up possible for this opportunity");
                }
                for (JSONObject x : list(volunteers)) {
                    if (x.optString("ContactKey").equals(me)) {
                        if (add) {
                            throw new HttpError(409, "Already signed up");
                        }
                        remove(volunteers, x);
                        return Resp.ok(opportunityView(t, me, v));
                    }
                }
                if (!add) {
                    throw new HttpError(404, "Not signed up");
                }
                volunteers.put(o("ContactKey", me, "Comments", r.form("comments"), "SignedUpOn", now()));
                return Resp.ok(opportunityView(t, me, v));
            }
            //endregion
            //region Resource libraries
            case "ResourceLibrary/GetLibraries": {
                r.need("GET");
                JSONArray a = new JSONArray();
                for (JSONObject l : list(t.a("libraries"))) {
                    JSONObject c = t.community(l.optString("CommunityKey"));
                    int count = 0;
                    for (JSONObject d : list(t.a("documents"))) {
                        count += d.optString("LibraryKey").equals(l.optString("LibraryKey")) ? 1 : 0;
                    }
                    a.put(new JSONObject(l.toString()).put("EntryCount", count).put("CommunityName", c == null ? "" : c.optString("CommunityName")).put("CanView", c == null || t.canView(c, me))
                            .put("CanPost", c == null || t.isMember(c, me)));
                }
                return Resp.ok(a);
            }
            case "ResourceLibrary/GetLibraryDocument":
                r.need("GET");
                return Resp.ok(documentView(t, me, need(t.a("documents"), "DocumentKey", r.q("documentKey"), "Document")));
            case "ResourceLibrary/GetLibraryDocuments":
            case "ResourceLibrary/GetMyLibraryDocuments":
            case "ResourceLibrary/GetFavorites": {
                boolean mine = ep.endsWith("GetMyLibraryDocuments");
                r.need(mine ? "GET" : "POST");
                JSONObject b = mine ? new JSONObject() : r.json();
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject d : list(t.a("documents"))) {
                    boolean pick = mine ? d.optString("CreatedBy").equals(me)
                            : ep.endsWith("GetFavorites") ? has(d.optJSONArray("Favorites"), me)
                            : (b.optString("LibraryKey").isEmpty() || d.optString("LibraryKey").equalsIgnoreCase(b.optString("LibraryKey")))
                            && millis(d.optString("CreatedOn")) > System.currentTimeMillis() - b.optInt("DaysBack", 9999) * DAY;
                    if (pick) {
                        out.add(documentView(t, me, d));
                    }
                }
                out.sort(Comparator.comparing((JSONObject d) -> d.optString("CreatedOn")).reversed());
                return Resp.ok(array(out, mine ? r.qInt("maxRecords", 0) : b.optInt("MaxRecords")));
            }
            case "ResourceLibrary/PostDocument": {
                r.need("POST");
                JSONObject l = need(t.a("libraries"), "LibraryKey", r.q("libraryKey"), "Library");
                JSONObject c = t.community(l.optString("CommunityKey"));
                if (c != null && !t.isMember(c, me)) {
                    throw new HttpError(403, "Only members may post to this library");
                }
                String key = st.newKey("doc");
                JSONObject d = o("DocumentKey", key, "LibraryKey", l.optString("LibraryKey"), "CreatedOn", now(), "CreatedBy", me,
                        "Favorites", new JSONArray(), "Recommenders", new JSONArray(), "Comments", new JSONArray(),
                        "RelatedLinks", new JSONArray(), "Attachments", new JSONArray());
                for (Part p : r.parts()) {
                    if (p.fileName != null) {
                        d.getJSONArray("Attachments").put(o("DocumentAttachmentKey", st.newKey("att"), "UploadedBy", me,
                                "FileName", p.fileName, "ContentType", p.type, "Data", Base64.getEncoder().encodeToString(p.data)));
                    } else if ("DocumentName".equals(p.name) || "Description".equals(p.name)) {
                        d.put("DocumentName".equals(p.name) ? "DocumentTitle" : "Description", p.text());
                    }
                }
                if (d.optString("DocumentTitle").isEmpty()) {
                    throw new HttpError(400, "DocumentName is required");
                }
                t.a("documents").put(d);
                return Resp.ok(documentView(t, me, d));
            }
            case "ResourceLibrary/AddToFavorites":
            case "ResourceLibrary/RemoveFromFavorites":
            case "ResourceLibrary/RecommendDocument":
            case "ResourceLibrary/DeleteDocumentRecommendation": {
                boolean add = ep.endsWith("AddToFavorites") || ep.endsWith("RecommendDocument");
                r.need(add ? "POST" : "DELETE");
                JSONObject d = need(t.a("documents"), "DocumentKey", r.q("documentKey"), "Document");
                return Resp.ack(toggle(d.getJSONArray(ep.contains("Favorites") ? "Favorites" : "Recommenders"), me, add));
            }
            //endregion
            //region Blogs
            case "Blogs/GetBlogEntriesByGrouping":
            case "Blogs/GetLatestEntries": {
                boolean latest = ep.endsWith("GetLatestEntries");
                r.need(latest ? "POST" : "GET");
                JSONObject b = latest ? r.json() : new JSONObject();
                List<JSONObject> out = new ArrayList<>();
                for (JSONObject e : list(t.a("blogs"))) {
                    if ((e.optBoolean("IsPublished") || e.optString("AuthorKey").equals(me))
                            && (!latest || b.optString("CommunityKeyFilter").isEmpty() || b.optString("CommunityKeyFilter").equalsIgnoreCase(e.optString("CommunityKey")))
                            && (!latest || millis(e.optString("CreatedOn")) > System.currentTimeMillis() - b.optInt("MaxDaysOld", 9999) * DAY)) {
                        out.add(blogView(t, me, e));
                    }
                }
                String grouping = latest ? "Recent" : String.valueOf(r.q("groupingType"));
                out.sort(Comparator.comparing((JSONObject e) -> grouping.equalsIgnoreCase("Popular") ? String.format("%09d", e.optInt("ViewCount"))
                        : grouping.equalsIgnoreCase("TopRated") ? String.format("%09d", e.optInt("RatingCount")) : e.optString("CreatedOn")).reversed());
                return Resp.ok(array(out, latest ? b.optInt("MaxRecords") : r.qInt("maxRecords", 30)));
            }
            case "Blogs/RecommendBlog":
            case "Blogs/DeleteBlogRecommendation": {
                boolean add = ep.endsWith("RecommendBlog");
                r.need(add ? "POST" : "DELETE");
                return Resp.ack(toggle(blog(t, r.q("blogKey")).getJSONArray("Recommenders"), me, add));
            }
            case "Blogs/CreateBlog":
            case "Blogs/UpdateBlog": {
                r.need("POST");
                JSONObject b = r.json();
                boolean create = ep.endsWith("CreateBlog");
                JSONObject c = t.community(b.optString("CommunityKey"));
                if (b.optString("Title").isEmpty() || c == null || !t.isMember(c, me)) {
                    throw new HttpError(403, "A title and a community you belong to are required");
                }
                JSONObject e = create ? o("BlogKey", st.newKey("blog"), "CreatedOn", now(), "AuthorKey", me, "IsPublished", b.optBoolean("PublishImmediately"),
                        "ViewCount", 0, "Recommenders", new JSONArray(), "Comments", new JSONArray(), "RelatedLinks", new JSONArray())
                        : ownBlog(t, r.q("blogKey"), me);
                e.put("BlogTitle", b.optString("Title")).put("BlogText", b.optString("Body")).put("CommunityKey", c.optString("CommunityKey"))
                        .put("ViewPermission", b.optString("ViewPermissions", e.optString("ViewPermission", "Public")))
                        .put("CommentPermission", b.optString("CommentPermissions", e.optString("CommentPermission", "Members")));
                if (!create) {
                    return Resp.ack(true);
                }
                t.a("blogs").put(e);
                return Resp.ok(blogView(t, me, e));
            }
            case "Blogs/PublishBlog":
                r.need("POST");
                ownBlog(t, r.q("blogKey"), me).put("IsPublished", true);
                return Resp.ack(true);
            case "Blogs/DeleteBlog":
                r.need("DELETE");
                remove(t.a("blogs"), ownBlog(t, r.q("blogKey"), me));
                return Resp.ack(true);
            //endregion
            default:
                return commentsAndLinks(ep, r, t, me);
        }
    }

    /** Comments and related links of library documents and blog entries, which work alike. */
    private Resp commentsAndLinks(String ep, Req r, Tenant t, String me) throws Exception {
        boolean blog = ep.startsWith("Blogs/");
        if (!blog && !ep.startsWith("ResourceLibrary/")) {
            return null;
        }
        String op = ep.substring(ep.indexOf('/') + 1);
        String parentParam = blog ? "blogKey" : "documentKey";
        switch (op) {
            case "AddComment":
            case "AddRelatedLink": {
                r.need("POST");
                JSONObject parent = blog ? blog(t, r.q(parentParam)) : need(t.a("documents"), "DocumentKey", r.q(parentParam), "Document");
                JSONObject b = r.json();
                if (op.equals("AddComment")) {
                    if (b.optString("CommentBody").isEmpty()) {
                        throw new HttpError(400, "CommentBody is required");
                    }
                    JSONObject c = o("CommentKey", st.newKey("cmt"), "CommentBody", b.optString("CommentBody"), "CreatedOn", now(), "AuthorKey", me);
                    parent.getJSONArray("Comments").put(c);
                    return Resp.ok(commentView(t, c));
                }
                if (!b.optString("Url").matches("(?i)https?://\\S+")) {
                    throw new HttpError(400, "An http(s) URL is required");
                }
                JSONObject l = o("RelatedLinkKey", st.newKey("link"), "Url", b.optString("Url"), "ContributorKey", me);
                parent.getJSONArray("RelatedLinks").put(l);
                return Resp.ok(o("RelatedLinkKey", l.getString("RelatedLinkKey"), "ItemKey", parent.optString(blog ? "BlogKey" : "DocumentKey"), "Url", l.getString("Url")));
            }
            case "UpdateComment":
            case "DeleteComment":
            case "DeleteRelatedLink": {
                boolean link = op.equals("DeleteRelatedLink");
                r.need(op.equals("UpdateComment") ? "POST" : "DELETE");
                String key = r.q(link ? (blog ? "relatedResourceKey" : "relatedLinkKey") : (blog ? "blogCommentKey" : "documentCommentKey"));
                for (JSONObject parent : list(t.a(blog ? "blogs" : "documents"))) {
                    JSONArray items = parent.getJSONArray(link ? "RelatedLinks" : "Comments");
                    JSONObject item = find(items, link ? "RelatedLinkKey" : "CommentKey", key);
                    if (item != null) {
                        if (!item.optString(link ? "ContributorKey" : "AuthorKey").equals(me)) {
                            throw new HttpError(403, "Only the author may change this");
                        }
                        if (!op.equals("UpdateComment")) {
                            remove(items, item);
                            return Resp.ack(true);
                        }
                        return Resp.ok(commentView(t, item.put("CommentBody", r.json().optString("CommentBody"))));
                    }
                }
                throw new HttpError(404, "Not found");
            }
            default:
                return null;
        }
    }

    //region Views and helpers

    /** Posts of one discussion (which must be visible), or of all discussions of my communities. */
    private List<JSONObject> visiblePosts(Tenant t, String me, String discussionKey) throws Exception {
        if (discussionKey != null && !t.canView(t.communityOfDiscussion(discussionKey), me)) {
            throw new HttpError(discussionKey.isEmpty() || t.communityOfDiscussion(discussionKey) == null ? 404 : 403, "Discussion not available");
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : list(t.a("posts"))) {
            if (discussionKey != null ? p.optString("DiscussionKey").equalsIgnoreCase(discussionKey)
                    : t.isMember(t.communityOfDiscussion(p.optString("DiscussionKey")), me)) {
                out.add(p);
            }
        }
        return out;
    }

    private JSONObject postView(Tenant t, String me, JSONObject p) throws Exception {
        JSONArray who = new JSONArray();
        JSONArray recs = p.getJSONArray("Recommenders");
        for (int i = 0; i < recs.length(); i++) {
            who.put(o("ContactKey", recs.getString(i)));
        }
        JSONArray attachments = new JSONArray();
        JSONObject doc = find(t.a("documents"), "DocumentKey", p.optString("DocumentKey", null));
        for (JSONObject a : doc == null ? new ArrayList<JSONObject>() : list(doc.getJSONArray("Attachments"))) {
            attachments.put(o("IconUrl", "", "DownloadUrl", fileUrl(a), "FileName", a.optString("FileName")));
        }
        JSONObject author = t.person(p.optString("AuthorKey"));
        return o("DiscussionPostKey", p.optString("DiscussionPostKey"), "DiscussionThreadKey", p.optString("DiscussionThreadKey"),
                "DiscussionKey", p.optString("DiscussionKey"),
                "DiscussionName", t.communityOfDiscussion(p.optString("DiscussionKey")).optString("CommunityName"),
                "Subject", p.optString("Subject"), "Body", p.optString("Body"), "BodyWithoutMarkup", stripTags(p.optString("Body")),
                "DatePosted", p.optString("DatePosted"), "MessageStatus", "Approved", "Pinned", p.optBoolean("Pinned"),
                "IsAnswer", p.optBoolean("IsAnswer"), "RecommendationCount", recs.length(), "ContactsWhoRecommend", who,
                "Attachments", attachments, "Author", o("ContactKey", author.optString("ContactKey"), "DisplayName", author.optString("DisplayName"),
                        "PictureUrl", author.optString("PictureUrl"), "LargePictureUrl", author.optString("LargePictureUrl"),
                        "IsCompany", author.optBoolean("IsCompany")));
    }

    private JSONObject opportunityView(Tenant t, String me, JSONObject v) throws Exception {
        JSONObject view = new JSONObject(v.toString());
        view.remove("Volunteers");
        boolean signedUp = find(v.getJSONArray("Volunteers"), "ContactKey", me) != null;
        JSONObject c = t.community(v.optString("CommunityKey"));
        return view.put("VolunteerSpotsAvailable", Math.max(0, v.optInt("VolunteersNeeded") - v.getJSONArray("Volunteers").length()))
                .put("ApplicationStatusText", signedUp ? "Signed up" : "")
                .put("Community", o("CommunityKey", v.optString("CommunityKey"), "CommunityName", c == null ? "" : c.optString("CommunityName")));
    }

    private JSONObject documentView(Tenant t, String me, JSONObject d) throws Exception {
        JSONArray attachments = new JSONArray();
        for (JSONObject a : list(d.getJSONArray("Attachments"))) {
            String name = a.optString("FileName");
            attachments.put(o("DocumentAttachmentKey", a.optString("DocumentAttachmentKey"), "DocumentKey", d.optString("DocumentKey"),
                    "UploadedByContact", o("ContactKey", a.optString("UploadedBy")), "FileName", name,
                    "FileExtension", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "",
                    "FileSizeInBytes", (long) Base64.getDecoder().decode(a.optString("Data")).length, "DownloadUrl", fileUrl(a), "IconUrl", ""));
        }
        return o("DocumentKey", d.optString("DocumentKey"), "DocumentTitle", d.optString("DocumentTitle"),
                "Description", d.optString("Description"), "LibraryKey", d.optString("LibraryKey"), "CreatedOn", d.optString("CreatedOn"),
                "AuthenticatedUserFavorite", has(d.optJSONArray("Favorites"), me),
                "AuthenticatedUserRecommends", has(d.optJSONArray("Recommenders"), me),
                "ContactsWhoRecommend", keysOf(d.getJSONArray("Recommenders")), "CreatedByContact", t.person(d.optString("CreatedBy")),
                "Comments", comments(t, d), "Attachments", attachments, "RelatedLinks", links(d, "DocumentKey"));
    }

    private JSONObject blogView(Tenant t, String me, JSONObject e) throws Exception {
        JSONObject c = t.community(e.optString("CommunityKey"));
        JSONArray recs = e.getJSONArray("Recommenders");
        return o("BlogKey", e.optString("BlogKey"), "BlogTitle", e.optString("BlogTitle"), "BlogText", e.optString("BlogText"),
                "CreatedOn", e.optString("CreatedOn"), "IsPublished", e.optBoolean("IsPublished"),
                "ViewPermission", e.optString("ViewPermission"), "CommentPermission", e.optString("CommentPermission"),
                "LinkToReadBlog", "https://" + t.org.optString("CommunityUrl").replaceFirst("^https?://", "") + "/blogs/" + e.optString("BlogKey"),
                "AuthenticatedUserRecommends", has(recs, me), "RatingCount", recs.length(), "ViewCount", e.optInt("ViewCount"),
                "CommentCount", e.getJSONArray("Comments").length(), "ContactsWhoRecommend", keysOf(recs),
                "Author", t.person(e.optString("AuthorKey")),
                "Community", o("CommunityKey", e.optString("CommunityKey"), "CommunityName", c == null ? "" : c.optString("CommunityName")),
                "Comments", comments(t, e), "RelatedLinks", links(e, "BlogKey"));
    }

    private JSONArray comments(Tenant t, JSONObject parent) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject c : list(parent.getJSONArray("Comments"))) {
            a.put(commentView(t, c));
        }
        return a;
    }

    private JSONObject commentView(Tenant t, JSONObject c) throws Exception {
        return o("CommentKey", c.optString("CommentKey"), "CommentBody", c.optString("CommentBody"), "CreatedOn", c.optString("CreatedOn"),
                "CommentAuthor", t.person(c.optString("AuthorKey")));
    }

    private JSONArray links(JSONObject parent, String keyName) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject l : list(parent.getJSONArray("RelatedLinks"))) {
            a.put(o("RelatedLinkKey", l.optString("RelatedLinkKey"), "ItemKey", parent.optString(keyName), "Url", l.optString("Url"),
                    "Contributor", o("ContactKey", l.optString("ContributorKey"))));
        }
        return a;
    }

    private static JSONArray keysOf(JSONArray contactKeys) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = 0; i < contactKeys.length(); i++) {
            a.put(o("ContactKey", contactKeys.getString(i)));
        }
        return a;
    }

    private static String fileUrl(JSONObject attachment) {
        return "https://api.service.example/files/" + attachment.optString("DocumentAttachmentKey") + "/" + attachment.optString("FileName");
    }

    private JSONObject blog(Tenant t, String key) throws Exception {
        return need(t.a("blogs"), "BlogKey", key, "Blog entry");
    }

    private JSONObject ownBlog(Tenant t, String key, String me) throws Exception {
        JSONObject e = blog(t, key);
        if (!e.optString("AuthorKey").equals(me)) {
            throw new HttpError(403, "Only the author may change this entry");
        }
        return e;
    }

    //endregion
}
