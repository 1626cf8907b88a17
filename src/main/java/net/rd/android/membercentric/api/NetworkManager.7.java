package net.rd.android.membercentric.api;

import android.content.Context;
import android.util.Log;
import java.net.URL;
import net.rd.android.membercentric.R;
import org.json.JSONObject;

/**
 * Every method here follows one pattern: build the URL with getHlApiUrl, optionally build a JSON
 * body, send it through doAPIRequest, then rebuild the result. On success only the data is kept
 * and the message becomes null. On failure the server message is passed through, or the localized
 * ErrorUnableToLoad text is used when there is none. If building the body fails, the response
 * carries neither a message nor data.
 */
public class NetworkManager {
    private NetworkResponse createLibraryCommentInAPI(Context ctx, String tenantCode, String hlApiKey, String documentKey, String body) {
        // A null or empty documentKey leaves the parameter out entirely rather than sending an
        // empty value. Every optional key fragment below follows the same rule.
        URL url = getHlApiUrl(tenantCode, "ResourceLibrary/AddComment", (documentKey != null && documentKey.length() > 0) ? "&documentKey=" + documentKey : "");
        JSONObject dataObj = new JSONObject();
        try {
            // A null body removes the key, so the request then goes out as "{}".
            dataObj.put("CommentBody", body);
        } catch (Exception ex) {
            Log.e("NetworkManager", "Unable to generate body of comment creation request: " + ex.getMessage());
            return new NetworkResponse(false);
        }
        NetworkResponse response = doAPIRequest(ctx,url,"post", tenantCode, hlApiKey, dataObj.toString());
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }
    private NetworkResponse editLibraryCommentInAPI(Context ctx, String tenantCode, String hlApiKey, String documentCommentKey, String body) {
        URL url = getHlApiUrl(tenantCode, "ResourceLibrary/UpdateComment", (documentCommentKey != null && documentCommentKey.length() > 0) ? "&documentCommentKey=" + documentCommentKey : "");
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("CommentBody", body);
        } catch (Exception ex) {
            Log.e("NetworkManager", "Unable to generate body of comment edit request: " + ex.getMessage());
            return new NetworkResponse(false);
        }
        NetworkResponse response = doAPIRequest(ctx,url,"post", tenantCode, hlApiKey, dataObj.toString());
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }
    private NetworkResponse deleteLibraryCommentInAPI(Context ctx, String tenantCode, String hlApiKey, String documentCommentKey) {
        URL url = getHlApiUrl(tenantCode, "ResourceLibrary/DeleteComment", (documentCommentKey != null && documentCommentKey.length() > 0) ? "&documentCommentKey=" + documentCommentKey : "");
        // Deletes send no body, and the key travels only in the query string.
        NetworkResponse response = doAPIRequest(ctx,url,"delete", tenantCode, hlApiKey, null);
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse createLibraryRelatedLinkInAPI(Context ctx, String tenantCode, String hlApiKey, String documentKey, String link) {
        // The link is sent in the body as Url. Only the owning document key is in the query
        // string.
        URL url = getHlApiUrl(tenantCode, "ResourceLibrary/AddRelatedLink", (documentKey != null && documentKey.length() > 0) ? "&documentKey=" + documentKey : "");
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("Url", link);
        } catch (Exception ex) {
            Log.e("NetworkManager", "Unable to generate body of related link creation request: " + ex.getMessage());
            return new NetworkResponse(false);
        }
        NetworkResponse response = doAPIRequest(ctx,url,"post", tenantCode, hlApiKey, dataObj.toString());
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse deleteLibraryRelatedLinkInAPI(Context ctx, String tenantCode, String hlApiKey, String relatedLinkKey) {
        URL url = getHlApiUrl(tenantCode, "ResourceLibrary/DeleteRelatedLink", (relatedLinkKey != null && relatedLinkKey.length() > 0) ? "&relatedLinkKey=" + relatedLinkKey : "");
        NetworkResponse response = doAPIRequest(ctx,url,"delete", tenantCode, hlApiKey, null);
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse getBlogEntriesFromAPI(Context ctx, String tenantCode, String hlApiKey, String groupingKey, int maxRecords) {
        String query = "";
        // The groupingKey argument goes out under the parameter name groupingType.
        if (groupingKey != null && groupingKey.length() > 0) {
            query = "&groupingType=" + groupingKey;
        }
        // Unlike the community variant, maxRecords is always sent, with zero or negative values
        // falling back to 30. For example, grouping "x" and 0 give
        // "&groupingType=x&maxRecords=30", and no grouping with 10 gives "&maxRecords=10".
        if (maxRecords > 0) {
            query += "&maxRecords=" + maxRecords;
        } else {
            query += "&maxRecords=30";
        }

        URL url = getHlApiUrl(tenantCode, "Blogs/GetBlogEntriesByGrouping", query);
        // Reads pass no method string and no body, so every parameter travels in the URL.
        NetworkResponse response = doAPIRequest(ctx,url,null, tenantCode, hlApiKey, null);
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }
    private NetworkResponse getBlogEntriesForCommunityFromAPI(Context ctx, String tenantCode, String hlApiKey, String communityKey, int maxRecords) {
        URL url = getHlApiUrl(tenantCode, "Blogs/GetLatestEntries", null);

        JSONObject dataObj = new JSONObject();
        try {
            // With org.json, put with a null value removes the key instead of storing JSON null. A
            // null communityKey therefore sends no CommunityKeyFilter.
            dataObj.put("CommunityKeyFilter", communityKey);
            dataObj.put("IgnoreStaffBlogs", false);
            dataObj.put("MaxDaysOld", 9999);
            // MaxRecords is left out of the body when zero or negative. So this request carries no
            // limit at all, rather than the fallback of 30 used by getBlogEntriesFromAPI.
            if (maxRecords > 0) {
                dataObj.put("MaxRecords", maxRecords);
            }

        } catch (Exception ex) {
            Log.e("NetworkManager", "Unable to generate body of request: "+ex.getMessage());
            return new NetworkResponse(false);
        }

        // The community filter, staff-blog flag and age limit travel in a POSTed JSON body, while
        // getBlogEntriesFromAPI sends its parameters in the query string.
        NetworkResponse response = doAPIRequest(ctx,url,"post", tenantCode, hlApiKey, dataObj.toString());
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }
    private NetworkResponse addBlogEntryRecommendationInAPI(Context ctx, String tenantCode, String hlApiKey, String blogKey) {
        URL url = getHlApiUrl(tenantCode, "Blogs/RecommendBlog",(blogKey != null && blogKey.length() > 0) ? "&blogKey="+blogKey : "");
        // A recommendation is added by a POST with no body and removed by a DELETE on a different
        // endpoint. Both are keyed only by blogKey.
        NetworkResponse response = doAPIRequest(ctx,url,"post", tenantCode, hlApiKey, null);
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }
    private NetworkResponse removeBlogEntryRecommendationInAPI(Context ctx, String tenantCode, String hlApiKey, String blogKey) {
        URL url = getHlApiUrl(tenantCode, "Blogs/DeleteBlogRecommendation",(blogKey != null && blogKey.length() > 0) ? "&blogKey="+blogKey : "");
        NetworkResponse response = doAPIRequest(ctx,url,"delete", tenantCode, hlApiKey, null);
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }
    private NetworkResponse createBlogCommentInAPI(Context ctx, String tenantCode, String hlApiKey, String blogKey, String body) {
        URL url = getHlApiUrl(tenantCode, "Blogs/AddComment", (blogKey != null && blogKey.length() > 0) ? "&blogKey=" + blogKey : "");
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("CommentBody", body);
        } catch (Exception ex) {
            Log.e("NetworkManager", "Unable to generate body of comment creation request: " + ex.getMessage());
            return new NetworkResponse(false);
        }
        NetworkResponse response = doAPIRequest(ctx,url,"post", tenantCode, hlApiKey, dataObj.toString());
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }
    private NetworkResponse editBlogCommentInAPI(Context ctx, String tenantCode, String hlApiKey, String blogCommentKey, String body) {
        URL url = getHlApiUrl(tenantCode, "Blogs/UpdateComment", (blogCommentKey != null && blogCommentKey.length() > 0) ? "&blogCommentKey=" + blogCommentKey : "");
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("CommentBody", body);
        } catch (Exception ex) {
            Log.e("NetworkManager", "Unable to generate body of comment edit request: " + ex.getMessage());
            return new NetworkResponse(false);
        }
        NetworkResponse response = doAPIRequest(ctx,url,"post", tenantCode, hlApiKey, dataObj.toString());
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }
    private NetworkResponse deleteBlogCommentInAPI(Context ctx, String tenantCode, String hlApiKey, String blogCommentKey) {
        URL url = getHlApiUrl(tenantCode, "Blogs/DeleteComment", (blogCommentKey != null && blogCommentKey.length() > 0) ? "&blogCommentKey=" + blogCommentKey : "");
        NetworkResponse response = doAPIRequest(ctx,url,"delete", tenantCode, hlApiKey, null);
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse createBlogRelatedLinkInAPI(Context ctx, String tenantCode, String hlApiKey, String blogEntryKey, String link) {
        // blogEntryKey is sent under the parameter name blogKey.
        URL url = getHlApiUrl(tenantCode, "Blogs/AddRelatedLink", (blogEntryKey != null && blogEntryKey.length() > 0) ? "&blogKey=" + blogEntryKey : "");
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("Url", link);
        } catch (Exception ex) {
            Log.e("NetworkManager", "Unable to generate body of related link creation request: " + ex.getMessage());
            return new NetworkResponse(false);
        }
        NetworkResponse response = doAPIRequest(ctx,url,"post", tenantCode, hlApiKey, dataObj.toString());
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse deleteBlogRelatedLinkInAPI(Context ctx, String tenantCode, String hlApiKey, String relatedLinkKey) {
        // The key goes out as relatedResourceKey, while the ResourceLibrary delete uses
        // relatedLinkKey. Keep each name with its endpoint.
        URL url = getHlApiUrl(tenantCode, "Blogs/DeleteRelatedLink", (relatedLinkKey != null && relatedLinkKey.length() > 0) ? "&relatedResourceKey=" + relatedLinkKey : "");
        NetworkResponse response = doAPIRequest(ctx,url,"delete", tenantCode, hlApiKey, null);
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }
    private NetworkResponse postBlogEntryInAPI(Context ctx, String tenantCode, String hlApiKey, String title, String body, String communityKey, String viewPermissions, String commentPermissions, boolean publishImmediately) {
        // No query fragment is passed. Everything for a new entry, including the community, is in
        // the JSON body.
        URL url = getHlApiUrl(tenantCode, "Blogs/CreateBlog", null);
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("Title", title);
            dataObj.put("Body", body);
            dataObj.put("CommunityKey", communityKey);
            // putOpt skips a null value, so unset permissions are left out of the body.
            // PublishImmediately is a primitive boolean and is always sent.
            dataObj.putOpt("ViewPermissions", viewPermissions);
            dataObj.putOpt("CommentPermissions", commentPermissions);
            dataObj.put("PublishImmediately", publishImmediately);

        } catch (Exception ex) {
            Log.e("NetworkManager", "Unable to generate body of blog post request: "+ex.getMessage());
            return new NetworkResponse(false);
        }
        NetworkResponse response = doAPIRequest(ctx,url,"post", tenantCode, hlApiKey, dataObj.toString());
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }

    /**
     * This body has no PublishImmediately field. Blogs/PublishBlog is called separately, by
     * publishBlogEntryInAPI.
     */
    private NetworkResponse editBlogEntryInAPI(Context ctx, String tenantCode, String hlApiKey, String blogEntryKey, String title, String body, String communityKey, String viewPermissions, String commentPermissions) {
        // blogEntryKey is concatenated without a null or empty check and without a leading "&", so
        // a null key becomes the text "blogKey=null". The publish and delete methods below build
        // the parameter the same way.
        URL url = getHlApiUrl(tenantCode, "Blogs/UpdateBlog", "blogKey="+blogEntryKey);
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("Title", title);
            dataObj.put("Body", body);
            dataObj.put("CommunityKey", communityKey);
            dataObj.putOpt("ViewPermissions", viewPermissions);
            dataObj.putOpt("CommentPermissions", commentPermissions);

        } catch (Exception ex) {
            Log.e("NetworkManager", "Unable to generate body of blog edit request: "+ex.getMessage());
            return new NetworkResponse(false);
        }
        NetworkResponse response = doAPIRequest(ctx,url,"post", tenantCode, hlApiKey, dataObj.toString());
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse publishBlogEntryInAPI(Context ctx, String tenantCode, String hlApiKey, String blogEntryKey) {
        URL url = getHlApiUrl(tenantCode, "Blogs/PublishBlog", "blogKey="+blogEntryKey);
        NetworkResponse response = doAPIRequest(ctx,url,"post", tenantCode, hlApiKey, null);
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse deleteBlogEntryInAPI(Context ctx, String tenantCode, String hlApiKey, String blogEntryKey) {
        // The entry is removed with a DELETE and no body, keyed by blogKey in the query string.
        URL url = getHlApiUrl(tenantCode, "Blogs/DeleteBlog", "blogKey="+blogEntryKey);
        NetworkResponse response = doAPIRequest(ctx,url,"delete", tenantCode, hlApiKey, null);
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse getRecentThreadsFromAPI(Context ctx, String tenantCode, String hlApiKey, String discussionKey, Integer maxToRetrieve) {
        String query = "";
        if (discussionKey != null && discussionKey.length() > 0) {
            query += "discussionKey="+discussionKey;
        }

        // The null check must stay first. The && short-circuits before maxToRetrieve is unboxed,
        // so a null Integer never throws. Null, zero and negative values all leave the parameter
        // out.
        if (maxToRetrieve != null && maxToRetrieve > 0) {
            // "&" is added only between two parameters, so this fragment never starts with one.
            // For example, key "abc" and 20 give "discussionKey=abc&maxToRetrieve=20", while no
            // key and 20 give "maxToRetrieve=20".
            if (query.length() == 0) {
                query += "maxToRetrieve=" + maxToRetrieve;
            } else {
                query += "&maxToRetrieve=" + maxToRetrieve;
            }
        }
        URL url = getHlApiUrl(tenantCode, "Discussions/GetRecentThreads", query );
        NetworkResponse response = doAPIRequest(ctx,url,null, tenantCode, hlApiKey, null);
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse getPostsForThreadFromAPI(Context ctx, String tenantCode, String hlApiKey, String threadKey) {
        // Discussions fragments are built without the leading "&" that the ResourceLibrary and
        // Blogs fragments carry.
        URL url = getHlApiUrl(tenantCode, "Discussions/GetDiscussionPosts", (threadKey != null && threadKey.length() > 0) ? "discussionThreadKey="+threadKey : "");
        NetworkResponse response = doAPIRequest(ctx,url,null, tenantCode, hlApiKey, null);
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse getDiscussionMessagesFromAPI(Context ctx, String tenantCode, String hlApiKey, String discussionKey, Integer maxToRetrieve) {
        String query = "";
        if (discussionKey != null && discussionKey.length() > 0) {
            query += "discussionKey="+discussionKey;
        }

        if (maxToRetrieve != null && maxToRetrieve > 0) {
            if (query.length() == 0) {
                query += "maxToRetrieve=" + maxToRetrieve;
            } else {
                query += "&maxToRetrieve=" + maxToRetrieve;
            }
        }
        URL url = getHlApiUrl(tenantCode, "Discussions/GetLatestDiscussionPosts", query);
        NetworkResponse response = doAPIRequest(ctx,url,null, tenantCode, hlApiKey, null);
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse searchDiscussionMessagesFromAPI(Context ctx, String tenantCode, String hlApiKey, String discussionKey, String searchTerm, Integer maxToRetrieve) {
        URL url = getHlApiUrl(tenantCode, "Discussions/SearchDiscussionPosts", null);
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("SearchString", searchTerm);
            // Results are always requested sorted by date, newest first. Only the discussion key
            // and the limit are optional. A null searchTerm is dropped by put, so SearchString is
            // then absent from the body.
            dataObj.put("SortField", "date");
            dataObj.put("SortOrder", "desc");
            // An empty discussionKey is treated like null and leaves DiscussionKey out, so the
            // search is not limited to one discussion.
            if (discussionKey != null && discussionKey.length() > 0) {
                dataObj.put("DiscussionKey", discussionKey);
            }

            if (maxToRetrieve != null && maxToRetrieve > 0) {
                dataObj.put("MaxToRetrieve", maxToRetrieve);
            }
        } catch (Exception ex) {
            Log.e("NetworkManager", "Unable to generate body of discussion post request: " + ex.getMessage());
            return new NetworkResponse(false);
        }
        NetworkResponse response = doAPIRequest(ctx,url,"post", tenantCode, hlApiKey, dataObj.toString());
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }

}
