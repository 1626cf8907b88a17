package net.rd.android.membercentric.api;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import net.rd.android.membercentric.R;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each method follows one pattern: build the endpoint URL, call doAPIRequest, then rebuild a
 * NetworkResponse. A failure always carries either the server message or a localized fallback,
 * except where a method returns a bare failure.
 */
public class NetworkManager {

    private NetworkResponse deleteInboxMessagesInAPI(Context context, String organizationCode, String contactKey, ArrayList<String> messageKeys)
    {
        JSONArray transmittedMessageList = new JSONArray();

        // A null or empty list fails locally with a fixed message and no URL or request, so
        // callers can tell "nothing to delete" from a server error.
        if(messageKeys != null && messageKeys.size() > 0)
        {
            URL url = getHlApiUrl(organizationCode, "Messaging/DeleteMessages", null);

            // Keys go out in list order as a JSON array, e.g. ["k1","k2"]. Duplicates are sent as
            // given.
            for (String guid:messageKeys) {
                transmittedMessageList.put(guid);
            }

            NetworkResponse response = doAPIRequest(context, url, "post", organizationCode, contactKey, transmittedMessageList.toString());
            if(response.success) {
                // On success only data is passed on. Any message from the underlying response is
                // dropped.
                return new NetworkResponse(true, null, response.data);
            }
            else {
                if(response.message != null) {
                    return new NetworkResponse(false, response.message);
                }
                else {
                    // The server message wins when present. Otherwise a localized "service
                    // unavailable" text is used, so the message is never null on failure.
                    return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
                }
            }
        }
        else {
            return new NetworkResponse(false, "MessageKeys is required");
        }
    }


    // Returns friend requests.
    private NetworkResponse getFriendRequestsFromAPI(Context context, String communityCode, String contactKey, boolean sentRequests) {
        URL url;

        // Build the friend request url.
        // Endpoint to get the friend requests depenedent on the sent or received bool.
        if (sentRequests){
            url = getHlApiUrl(communityCode, "Friends/GetPendingSentFriendRequests", null);
        }
        else{
            url = getHlApiUrl(communityCode, "Friends/GetPendingReceivedFriendRequests", null);
        }

        // Perform the request.
        NetworkResponse response = doAPIRequest(context, url, null, communityCode, contactKey, null);

        // Return data if success.
        if (response.success){
            return new NetworkResponse(true, null, response.data);
        }
        else{
            //Return failed if fail with friend requests error.
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else{
                // List fetches fall back to the "unable to load" text when the server gives no
                // message.
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }


    // Accepts the friend request.
    private NetworkResponse acceptFriendRequestInAPI(Context context, String communityCode, String contactKey, String friendRequestKey) {
        URL url;

        // Build the friend request url to accept request.
        String queryStr = "";
        // A null or empty key sends the request with no friendRequestRecordKey at all rather than
        // failing locally.
        if (friendRequestKey != null  && friendRequestKey.length() > 0){
            queryStr = "&friendRequestRecordKey=" + friendRequestKey;
        }
        url = getHlApiUrl(communityCode, "Friends/AcceptFriendRequest", queryStr);

        // Perform the request.
        NetworkResponse response = doAPIRequest(context, url, "post", communityCode, contactKey, null);

        // Return data if success.
        if (response.success){
            return new NetworkResponse(true, null, response.data);
        }
        else{
            //Return failed if fail with friend requests error.
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else{
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }


    // Rejects the friend request.
    private NetworkResponse rejectFriendRequestInAPI(Context context, String communityCode, String contactKey, String friendRequestKey) {
        URL url;

        // Build the friend request url to reject request
        String queryStr = "";
        // Same rule as accepting: with no key, the query string stays empty and the post still
        // goes out.
        if (friendRequestKey != null && friendRequestKey.length() > 0){
            queryStr = "&friendRequestRecordKey=" + friendRequestKey;
        }
        url = getHlApiUrl(communityCode, "Friends/RejectFriendRequest", queryStr);

        // Perform the request.
        NetworkResponse response = doAPIRequest(context, url, "post", communityCode, contactKey, null);

        // Return data if success.
        if (response.success){
            return new NetworkResponse(true, null, response.data);
        }
        else{
            //Return failed if fail with friend requests error.
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else{
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }


    // Sends a friend request.
    private NetworkResponse sendFriendRequestInAPI(Context context, String communityCode, String contactKey, String otherContactKey) {
        URL url;

        // Build the friend request url to send friend request to another contact.
        String queryStr = "";
        // With no other contact key the post carries no contactKey parameter, and the request is
        // still sent.
        if (otherContactKey != null &&  otherContactKey.length() > 0){
            queryStr = "&contactKey=" + otherContactKey;
        }
        url = getHlApiUrl(communityCode, "Friends/PostFriendRequest", queryStr);

        // Perform the request.
        NetworkResponse response = doAPIRequest(context, url, "post", communityCode, contactKey, null);

        // Return data if success.
        if (response.success){
            return new NetworkResponse(true, null, response.data);
        }
        else{
            //Return failed if fail with friend requests error.
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else{
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }


    // Unfriends a friend.
    private NetworkResponse unfriendInAPI(Context context, String communityCode, String contactKey, String otherContactKey) {
        URL url;

        // Build the url to unfriend another contact.
        String queryStr = "";
        // Same as sending: an empty or null other key drops the parameter and the call still goes
        // out.
        if (otherContactKey != null &&  otherContactKey.length() > 0){
            queryStr = "&contactKey=" + otherContactKey;
        }
        url = getHlApiUrl(communityCode, "Friends/UnFriend", queryStr);

        // Perform the request.
        NetworkResponse response = doAPIRequest(context, url, "post", communityCode, contactKey, null);

        // Return data if success.
        if (response.success){
            return new NetworkResponse(true, null, response.data);
        }
        else{
            //Return failed if fail with friend requests error.
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else{
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }



    // Gets community invitations.
    private NetworkResponse getCommunityInvitationsFromAPI(Context context, String communityCode, String contactKey){
        URL url;

        // Build the community invitation url
        url = getHlApiUrl(communityCode, "Communities/GetMyCommunityInvitations", null);

        // Perform the request and return the result
        NetworkResponse response = doAPIRequest(context, url, null, communityCode, contactKey, null);
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }


    // Accepts a community invitation.
    private NetworkResponse acceptCommunityInvitationInAPI(Context context, String communityCode, String contactKey, String invitationKey) {
        URL url;

        // Build the community invitation url
        url = getHlApiUrl(communityCode, "Communities/AcceptInvitation", null);


        // Build post content object.
        JSONObject transmittedContent = new JSONObject();
        try {
            // A null invitationKey removes the key from the body instead of throwing, so the
            // request still goes out without CommunityInvitationKey.
            transmittedContent.put("CommunityInvitationKey", invitationKey);
        }
        catch(Exception e) {
            // Fails with no message, so callers get no error text for this case.
            Log.e("NetworkManager", "Invalid community invitation key: " + invitationKey);
            return new NetworkResponse(false);
        }

        // Perform the request and return the result
        NetworkResponse response = doAPIRequest(context, url, "post", communityCode, contactKey, transmittedContent.toString());
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            } else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }

    }


    // Rejects a community invitation.
    private NetworkResponse rejectCommunityInvitationInAPI(Context context, String communityCode, String contactKey, String invitationKey){
        URL url;

        // Build the community invitation url
        String queryStr = "";
        // Without a key the delete is sent with no communityInvitationKey parameter.
        if (invitationKey != null && invitationKey.length() > 0){
            queryStr = "&communityInvitationKey=" + invitationKey;
        }
        url = getHlApiUrl(communityCode, "Communities/RejectInvitation", queryStr);

        // Perform the request and return the result
        NetworkResponse response = doAPIRequest(context, url, "delete", communityCode, contactKey, null);
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }

    }


    // Joins a community.
    private NetworkResponse joinCommunityInAPI(Context context, String communityCode, String contactKey, String communityKey){
        URL url;

        // Build the community url
        String queryStr = "communityKey=" + communityKey;
        url = getHlApiUrl(communityCode, "Communities/JoinCommunity", queryStr);

        // Perform the request and return the result
        NetworkResponse response = doAPIRequest(context, url, "post", communityCode, contactKey, null);
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }

    }


    // Leaves a community.
    private NetworkResponse leaveCommunityInAPI(Context context, String communityCode, String contactKey, String communityKey){
        URL url;

        // Build the community url
        String queryStr = "communityKey=" + communityKey;
        url = getHlApiUrl(communityCode, "Communities/LeaveCommunity", queryStr);

        // Perform the request and return the result
        NetworkResponse response = doAPIRequest(context, url, "delete", communityCode, contactKey, null);
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }

    }

    // Updates the subscription for a discussion.
    private NetworkResponse subscribeToDiscussionInAPI(Context context, String communityCode, String contactKey, String discussionKey) {
        URL url;

        // Build the community subscription url
        url = getHlApiUrl(communityCode, "Discussions/UpdateSubscription", null);

        // Build the JSON content
        JSONObject transmittedContent = new JSONObject();
        try {
            transmittedContent.put("DiscussionKey", discussionKey);
            // SubscriptionType and Email are fixed for every call. Only the discussion key varies.
            transmittedContent.put("SubscriptionType", "Ne");
            transmittedContent.put("Email", "");
        }
        catch(Exception e) {
            // The exception text is passed on, unlike the push calls, which log and return no
            // message.
            return new NetworkResponse(false, "Unable to create JSON package: " + e.getMessage());
        }

        // Perform the request and return the result
        NetworkResponse response = doAPIRequest(context, url, "post", communityCode, contactKey, transmittedContent.toString());
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }


    }


    // Gets the code of conduct.
    private NetworkResponse getCodeOfConductFromAPI(Context context, String communityCode, String contactKey) {
        URL url;

        // Build the code of conduct url
        url = getHlApiUrl(communityCode, "System/GetCodeOfConduct", null);

        // Perform the request and return the result
        NetworkResponse response = doAPIRequest(context, url, null, communityCode, contactKey, null);
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }


    // Accepts the code of conduct.
    private NetworkResponse acceptCodeOfConductInAPI(Context context, String communityCode, String contactKey) {
        URL url;

        // Build the code of conduct url
        url = getHlApiUrl(communityCode, "Contacts/AcceptCodeOfConduct", null);

        // Perform the request and return the result
        NetworkResponse response = doAPIRequest(context, url, "post", communityCode, contactKey, null);
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }


    // Registers the device for push notifications.
    private NetworkResponse registerForNotificationsInAPI(Context context, String communityCode, String clientId, String contactKey, int badgeNumber, boolean isBranded, String firebaseToken, String deviceIdentifier, boolean optOutAnnouncements, boolean optOutInbox) {


        // Registration requires a Firebase token
        if (TextUtils.isEmpty(firebaseToken)) {
            Log.e("NetworkManager", "Unable to register for push notifications: Firebase token was not found");
            return new NetworkResponse(false);
        }

        URL sendURL;
        try {
            sendURL = new URL("https://gateway.example/Device/Register");
        }
        catch(MalformedURLException e) {
            Log.e("NetworkManager", "Malformed URL: " + e.getMessage());
            return new NetworkResponse(false);
        }


        // Build the post content
        Log.v("NetworkManager", "Registering device for push notifications for tenant " + communityCode);
        JSONObject transmittedContent = new JSONObject();
        try {
            transmittedContent.put("tenantCode", communityCode);
            transmittedContent.put("contactKey", contactKey);
            transmittedContent.put("deviceToken", firebaseToken);
            // badgeNumber and isBranded go out as strings ("3", "true"), while skipRegistration
            // and the two opt-outs stay JSON booleans. Keep these types if the gateway expects
            // them.
            transmittedContent.put("badgeNumber", String.valueOf(badgeNumber));
            transmittedContent.put("isBranded", String.valueOf(isBranded));
            transmittedContent.put("platform","android-gcm");
            transmittedContent.put("skipRegistration", false);
            // With org.json, putting a null value removes the key, so a null deviceIdentifier is
            // left out of the body rather than failing.
            transmittedContent.put("deviceIdentifier", deviceIdentifier);
            transmittedContent.put("announcementsOptOut", optOutAnnouncements);
            transmittedContent.put("inboxOptOut", optOutInbox);
        }
        catch (Exception e) {
            Log.e("NetworkManager", "Unable to build request body: " + e.getMessage());
            // Some exceptions carry no message, so the stack trace is printed to keep the cause
            // visible in logs.
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
            return new NetworkResponse(false);
        }

        // Perform the request and return the result
        NetworkResponse response = doAPIRequest(context, sendURL, "post", communityCode, clientId, transmittedContent.toString());
        if (response.success) {
            try {
                // Success here only means the transport call succeeded. Registration also needs a
                // JSON body whose "Success" field is true; a missing field reads as false. A
                // non-string data, null data or a non-JSON body lands in the catch and gives a
                // plain failure.
                String jsonResponse = (String) response.data;
                JSONObject jo = new JSONObject(jsonResponse);
                if (jo.optBoolean("Success")) {
                    // The original response is returned, so callers get the raw body string in
                    // data.
                    return response;
                }
                else {
                    Log.e("NetworkManager", "Device registration failed: [" + jo.optString("status code") + "] " + jo.optString("error"));
                    return new NetworkResponse(false);
                }
            }
            catch (Exception e) {
                Log.e("NetworkManager", "Unable to parse response");
                return new NetworkResponse(false);
            }
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }

    }


    // Unregisters the device from push notifications.
    private NetworkResponse unregisterForNotificationsInAPI(Context context, String communityCode, String clientId, String contactKey, String firebaseToken) {



        URL sendURL;
        try {
            sendURL = new URL("https://gateway.example/Device/Remove");
        }
        catch(MalformedURLException e) {
            Log.e("NetworkManager", "Malformed URL: " + e.getMessage());
            return new NetworkResponse(false);
        }


        // Build the post content
        JSONObject transmittedContent = new JSONObject();
        try {
            transmittedContent.put("contactKey", contactKey);
            transmittedContent.put("deviceToken", firebaseToken);
            // Sent as the string "false", not a JSON boolean.
            transmittedContent.put("skipUnregistration", "false");
        }
        catch (Exception e) {
            Log.e("NetworkManager", "Unable to build request body: " + e.getMessage());
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
            return new NetworkResponse(false);
        }

        // Perform the request and return the result
        NetworkResponse response = doAPIRequest(context, sendURL, "post", communityCode, clientId, transmittedContent.toString());
        if (response.success) {
            try {
                String jsonResponse = (String) response.data;
                JSONObject jo = new JSONObject(jsonResponse);
                // Unregistration reads a lowercase "success" as the integer 1, unlike
                // registration's boolean "Success". A missing or non-numeric field reads as 0 and
                // counts as failure.
                if (jo.optInt("success") == 1) {
                    return response;
                }
                else {
                    Log.e("NetworkManager", "Device unregistration failed: [" + jo.optString("status code") + "] " + jo.optString("error"));
                    return new NetworkResponse(false);
                }
            }
            catch (Exception e) {
                Log.e("NetworkManager", "Unable to parse response");
                return new NetworkResponse(false);
            }
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }

    }


    // Register for community notifications. Wants discussionkey as argument.
    private NetworkResponse registerForCommunityNotificationsInAPI(Context context, String tenantCode, String clientId, String contactKey, String discussionKey, String subscriptionOption) {
        URL sendURL;
        try {
            sendURL = new URL("https://gateway.example/Subscription");
        }
        catch(MalformedURLException e) {
            Log.e("NetworkManager", "Malformed URL: " + e.getMessage());
            return new NetworkResponse(false);
        }


        // Build the post content
        JSONObject transmittedContent = new JSONObject();
        try {
            transmittedContent.put("TenantCode", tenantCode);
            transmittedContent.put("ContactKey", contactKey);
            transmittedContent.put("DiscussionKey", discussionKey);
            transmittedContent.put("SubscriptionOption", subscriptionOption);
        }
        catch (Exception e) {
            Log.e("NetworkManager", "Unable to build request body: " + e.getMessage());
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
            return new NetworkResponse(false);
        }



        // Perform the request and return the result
        NetworkResponse response = doAPIRequest(context, sendURL, "post", tenantCode, clientId, transmittedContent.toString());
        if (response.success) {
            try {
                String jsonResponse = (String) response.data;
                // This is only a substring test on the raw text, so any body containing "Success"
                // anywhere passes. Null data throws here and is caught as a parse failure.
                if (jsonResponse.contains("Success")) {
                    return response;
                }
                else {
                    Log.e("NetworkManager", "Device registration failed");
                    return new NetworkResponse(false);
                }
            }
            catch (Exception e) {
                Log.e("NetworkManager", "Unable to parse response");
                return new NetworkResponse(false);
            }
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }

    }


    // Gets the current status of community notifications.
    private NetworkResponse getCommunityNotificationStatusInAPI(Context context, String tenantCode, String clientId, String contactKey, String discussionKey) {
        URL sendURL;
        String baseUrl = "https://gateway.example/Subscription/";
        String url = "";
        // Builds the query by hand. Key "A" alone gives ".../Subscription/?ContactKey=A", and both
        // keys give ".../Subscription/?ContactKey=A&DiscussionKey=B". With neither key the bare
        // base URL is used. Keys are appended without encoding.
        if (contactKey != null && contactKey.length() > 0){
            url += "?ContactKey="+ contactKey;
            baseUrl += url;
        }

        if (discussionKey != null && discussionKey.length() > 0){
            // url still holds the contact part at this point, so a "?" means a query has already
            // started and the discussion key must join with "&".
            if (url.contains("?")){
                url = "&DiscussionKey=" + discussionKey;
            }
            else{
                url = "?DiscussionKey=" + discussionKey;
            }
            baseUrl += url;
        }


        try {
            sendURL = new URL(baseUrl);
        }
        catch(MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL is not returned as a failure here; the request is still made with a
            // null URL.
            sendURL = null;
        }

        // Get the community subscription status.
        NetworkResponse response = doAPIRequest(context, sendURL, "get", tenantCode, clientId, null);
        if (response.success) {
            try {
                String jsonResponse = (String) response.data;
                // Likewise a substring test: any body mentioning "SubscriptionOption" is returned
                // as is, without parsing.
                if (jsonResponse.contains("SubscriptionOption")) {
                    return response;
                }
                else {
                    Log.e("NetworkManager", "Call for subscription status failed");
                    return new NetworkResponse(false);
                }
            }
            catch (Exception e) {
                Log.e("NetworkManager", "Unable to parse response");
                return new NetworkResponse(false);
            }
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

}
