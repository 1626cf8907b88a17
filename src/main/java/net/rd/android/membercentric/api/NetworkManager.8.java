package net.rd.android.membercentric.api;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.DiscussionMessage;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Private wrappers around doAPIRequest. Each one builds a method URL for the tenant and returns a
 * NetworkResponse. On success it carries only the data. On failure it carries the server message,
 * or a fallback string resource when there is none.
 */
public class NetworkManager {

    // Parse Discussion Messages; returns null if the response is not a JSON array
    private ArrayList<DiscussionMessage> parseDiscussionMessagesFromResponseData(Object result) {
        String jsonResult = "";
        try {
            // A non-String result makes this cast throw; the exception is swallowed and the
            // default stays in place.
            jsonResult = (String) result;
        } catch (Exception ex) {
            // Not a string: parse the empty string instead
        }
        JSONArray jsonResultArray = null;
        try {
            jsonResultArray = new JSONArray(jsonResult);
        } catch (JSONException je) {
            Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + je.getMessage());
            // A JSONException without a message would leave the warning above with nothing useful,
            // so only then is the stack trace printed.
            if (je.getMessage() == null) {
                je.printStackTrace();
            }
        }

        // Null tells the caller the response could not be parsed as a JSON array at all; a valid
        // but empty array yields an empty list instead.
        if (jsonResultArray == null) {
            return null;
        }

        ArrayList<DiscussionMessage> returnedMessages = new ArrayList<DiscussionMessage>();
        if (jsonResultArray.length() > 0) {

            for (int i = 0; i < jsonResultArray.length(); i++) {

                // Each message is parsed inside its own try, so one malformed element is skipped
                // with a warning while the rest of the array is still returned.
                try {
                    JSONObject thisMessageObject = jsonResultArray.getJSONObject(i);

                    // Parse: Author
                    String messageAuthorContactKey = "";
                    String messageAuthorName = "";
                    String messageAuthorPicUrl = "";
                    boolean messageAuthorIsCompany = false;

                    JSONObject authorObject = thisMessageObject.optJSONObject("Author");

                    // Contact keys of those who recommended this post
                    ArrayList<String> contactKeysWhoRecommended = new ArrayList<String>();
                    // optJSONArray yields null when the key is missing or not an array, which is
                    // checked before the loop below.
                    JSONArray contactsWhoRecommendArray = thisMessageObject.optJSONArray("ContactsWhoRecommend");

                    if (authorObject != null) {
                        messageAuthorContactKey = authorObject.optString("ContactKey");
                        messageAuthorName = authorObject.optString("DisplayName");
                        // A non-empty LargePictureUrl wins; otherwise PictureUrl is used, which
                        // may itself be empty.
                        messageAuthorPicUrl = authorObject.has("LargePictureUrl") && authorObject.opt("LargePictureUrl") != null && authorObject.optString("LargePictureUrl").length() > 0 ? authorObject.optString("LargePictureUrl") : authorObject.optString("PictureUrl");
                        // IsCompany stays false unless the key is present with a non-empty value.
                        messageAuthorIsCompany = authorObject.has("IsCompany") && authorObject.opt("IsCompany") != null && authorObject.optString("IsCompany").length() > 0 ? authorObject.optBoolean("IsCompany") : false;
                    }

                    if (messageAuthorPicUrl.startsWith("//")) {
                        messageAuthorPicUrl = "http:" + messageAuthorPicUrl;
                    }

                    // Parse: Message Contents
                    String messageKey = thisMessageObject.optString("DiscussionThreadKey");
                    String messageBodyWithMarkup = thisMessageObject.optString("Body");
                    String messageBodyWithoutMarkup = thisMessageObject.optString("BodyWithoutMarkup");
                    String messageParentKey = thisMessageObject.optString("DiscussionKey");
                    String messageParentName = thisMessageObject.optString("DiscussionName");
                    String messagePostKey = thisMessageObject.optString("DiscussionPostKey");
                    String messageDatePostedString = thisMessageObject.optString("DatePosted");
                    String messageSubject = thisMessageObject.optString("Subject");
                    String statusString = thisMessageObject.optString("MessageStatus");
                    boolean isPinned = thisMessageObject.optBoolean("Pinned", false);
                    boolean isAnswer = thisMessageObject.optBoolean("IsAnswer", false);
                    int recommendationCount = thisMessageObject.optInt("RecommendationCount", 0);

                    if (contactsWhoRecommendArray != null) {
                        for (int c = 0; c < contactsWhoRecommendArray.length(); c++) {
                            // A recommender entry that is not a JSON object throws here, and the
                            // outer catch then drops the whole message, not just this entry.
                            JSONObject thisContactWhoRecommendedObject = contactsWhoRecommendArray.getJSONObject(c);
                            String thisContactKeyWhoRecommended = thisContactWhoRecommendedObject.optString("ContactKey");
                            // Entries without a ContactKey are left out, so this list can be
                            // shorter than the JSON array.
                            if (thisContactKeyWhoRecommended != null && thisContactKeyWhoRecommended.length() > 0) {
                                contactKeysWhoRecommended.add(thisContactKeyWhoRecommended);
                            }
                        }
                    }

                    String attachmentsString = "";

                    // Build attachments in a pseudo-HTML format
                    try {
                        // getJSONArray throws when Attachments is missing or not an array; the
                        // catch below then leaves attachmentsString empty.
                        JSONArray jsonAttachmentsArray = thisMessageObject.getJSONArray("Attachments");
                        for (int k = 0; k < jsonAttachmentsArray.length(); k++) {
                            // An attachment that fails to parse is logged and skipped; the others
                            // are still rendered.
                            try {
                                JSONObject attachmentObject = jsonAttachmentsArray.getJSONObject(k);
                                // htmlEncode escapes quotes and angle brackets, so a URL or file
                                // name cannot end the href or src attribute early.
                                String iconUrl = TextUtils.htmlEncode(attachmentObject.optString("IconUrl"));
                                String fileUrl = TextUtils.htmlEncode(attachmentObject.optString("DownloadUrl"));
                                String fileName = TextUtils.htmlEncode(attachmentObject.optString("FileName"));
                                // Each attachment becomes an icon link and a name link, both to
                                // the same DownloadUrl, followed by a line break.
                                attachmentsString += "<a href=\"" + fileUrl + "\"><img src=\"" + iconUrl + "\" align=\"middle\"></a>  ";
                                attachmentsString += "<a href=\"" + fileUrl + "\">";
                                attachmentsString += fileName;
                                attachmentsString += "</a><br>";
                            } catch (JSONException attachEx) {
                                Log.v("NetworkManager", "Unable to parse attachment: " + attachEx.getMessage());
                            }
                        }
                    } catch (JSONException jEx) {
                        // no attachments
                    }

                    DateTime messageDatePosted = parseISO8601DateTime(messageDatePostedString);
                    returnedMessages.add(new DiscussionMessage(messagePostKey, messageKey, messageSubject, messageDatePosted, messageBodyWithMarkup, messageBodyWithoutMarkup, attachmentsString, messageAuthorName, messageAuthorPicUrl, messageAuthorContactKey, messageParentName, messageParentKey, statusString, isPinned, messageAuthorIsCompany, isAnswer, recommendationCount, contactKeysWhoRecommended));

                } catch (JSONException jsex) {
                    Log.w("NetworkManager", "Error parsing JSON: " + jsex.getMessage());
                }


            }
        }

        // The list may be empty, and it holds fewer entries than the array when elements were
        // skipped.
        return returnedMessages;
    }

    // Create and submit a Discussion Post to the API
    private NetworkResponse postDiscussionMessageInAPI(Context context, String tenantCode, String clientId, String messageSubject, String messageBody, String discussionKey, String inReplyToDiscussionPostKey, String documentKey, Boolean replyToAuthorOnly) {

        // Used only by the new-post branch; replies name their endpoints directly.
        final String METHOD_NAME = "Discussions/SubmitDiscussionPost";

        URL methodUrl;
        JSONObject messageObject = new JSONObject();

        // A reply goes either to the current Author only or to all users in the Discussion
        if (inReplyToDiscussionPostKey != null && inReplyToDiscussionPostKey.length() > 0) {
            // A null replyToAuthorOnly counts as false, so the reply goes to the whole discussion.
            if (replyToAuthorOnly != null && replyToAuthorOnly) {
                methodUrl = getHlApiUrl(tenantCode, "Discussions/SendMessageToDiscussionPostAuthor", null);
            } else {
                methodUrl = getHlApiUrl(tenantCode, "Discussions/ReplyToDiscussion", null);
            }
            try {
                messageObject.put("DiscussionPostKey", inReplyToDiscussionPostKey);
                messageObject.put("Subject", messageSubject);
                messageObject.put("Body", messageBody);
                // DocumentKey is sent only when one is given.
                if (documentKey != null) {
                    messageObject.put("DocumentKey", documentKey);
                }
            } catch (Exception ex) {
                Log.e("NetworkManager", "Unable to generate body of discussion post request: " + ex.getMessage());
                return new NetworkResponse(false);
            }
        } else {
            methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, null);
            try {
                // In org.json, put with a null value removes the key, so a null discussionKey,
                // subject or body is left out of the request body rather than sent as null.
                messageObject.put("DiscussionKey", discussionKey);
                messageObject.put("Subject", messageSubject);
                messageObject.put("Body", messageBody);
                if (documentKey != null) {
                    messageObject.put("DocumentKey", documentKey);
                }
            } catch (Exception ex) {
                Log.e("NetworkManager", "Unable to generate body of discussion post request: " + ex.getMessage());
                return new NetworkResponse(false);
            }
        }
        String messageString = messageObject.toString();

        NetworkResponse response = doAPIRequest(context, methodUrl, "post", tenantCode, clientId, messageString);

        // Success keeps only the response data. Failure keeps the server message when there is
        // one, and falls back to the generic load error otherwise.
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        }

        if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse getMentionsFromAPI(Context context, String tenantCode, String clientId, String query) {
        final String METHOD_NAME = "Contacts/SearchContactsForMentions";

        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, "searchText=" + query);
        NetworkResponse response = doAPIRequest(context, methodUrl, "POST", tenantCode, clientId, null);

        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse addDiscussionPostRecommendationInAPI(Context context, String tenantCode, String clientId, String messageKey) {
        final String METHOD_NAME = "Discussions/RecommendDiscussionPost";
        String param = "";
        if (messageKey != null && messageKey.length() > 0) {
            // When messageKey is null or empty the request is still sent, just without a
            // discussionPostKey.
            param = "&discussionPostKey=" + messageKey;
        }
        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, param);

        NetworkResponse response = doAPIRequest(context, methodUrl, "post", tenantCode, clientId, null);
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse removeDiscussionPostRecommendationInAPI(Context context, String tenantCode, String clientId, String messageKey) {
        final String METHOD_NAME = "Discussions/DeleteDiscussionPostRecommendation";
        String param = "";
        if (messageKey != null && messageKey.length() > 0) {
            param = "&discussionPostKey=" + messageKey;
        }
        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, param);

        // Removing a recommendation uses the delete verb; the parameters mirror the add call.
        NetworkResponse response = doAPIRequest(context, methodUrl, "delete", tenantCode, clientId, null);
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse discussionMessageToggleBestAnswerInAPI(Context context, String tenantCode, String clientId, String discussionPostKey) {
        final String METHOD_NAME = "Discussions/ToggleBestAnswer";
        String param = "";
        if (discussionPostKey != null && discussionPostKey.length() > 0) {
            param = "&discussionPostKey=" + discussionPostKey;
        }
        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, param);

        NetworkResponse response = doAPIRequest(context, methodUrl, "post", tenantCode, clientId, null);
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse getContactsFromAPI(Context context, String tenantCode, String clientId) {
        final String METHOD_NAME = "Contacts/GetMyContacts";

        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, null);
        // A null verb leaves the request method to doAPIRequest.
        NetworkResponse response = doAPIRequest(context, methodUrl, null, tenantCode, clientId, null);

        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse getDirectoryResultsFromAPI(Context context, String tenantCode, String clientId, String searchTerms, boolean searchAllAddresses, String memberType, boolean searchOnlyCompanies, boolean overrideOptOut, String onlyVisibleStatusCodes, boolean includeMiddleName, boolean limitToAcceptedTerms) {
        final String METHOD_NAME = "Contacts/SearchContacts";

        // Boolean flags are always sent, and the string filters only when non-empty. With no
        // search terms and every flag false, params reads
        // "&searchAllAddresses=false&searchOnlyCompanies=false&overrideOptOut=false&includeMiddleName=false&limitToAcceptedTerms=false".
        String params = "";
        if (searchTerms != null && searchTerms.length() > 0) {
            params += "searchTerms=" + searchTerms;
        }
        params += "&searchAllAddresses=" + searchAllAddresses;
        if (memberType != null && memberType.length() > 0) {
            // The member type is sent under the name memberStatus.
            params += "&memberStatus=" + memberType;
        }
        params += "&searchOnlyCompanies=" + searchOnlyCompanies;
        params += "&overrideOptOut=" + overrideOptOut;

        if (onlyVisibleStatusCodes != null && onlyVisibleStatusCodes.length() > 0) {
            // The status codes go out unchanged as one contactStatusCode value.
            params += "&contactStatusCode=" + onlyVisibleStatusCodes;
        }

        params += "&includeMiddleName=" + includeMiddleName;

        params += "&limitToAcceptedTerms=" + limitToAcceptedTerms;

        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, params);

        NetworkResponse response = doAPIRequest(context, methodUrl, null, tenantCode, clientId, null);

        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
        }
    }

    /**
     * includeAnnouncementsWithNoType must not be null: it is unboxed when the query is built, and
     * a null throws NullPointerException.
     */
    private NetworkResponse getAnnouncementsFromAPI(Context context, String tenantCode, String clientId, String announcementTypeFilter, Boolean includeAnnouncementsWithNoType, String communityKey, String micrositeGroupTypeRouteDesignKey, String sortOrder, Integer maxResults) {

        final String METHOD_NAME = "Announcements/GetAnnouncements";

        String params = "";
        if (announcementTypeFilter != null && announcementTypeFilter.length() > 0) {
            params += "announcementTypeFilter=" + announcementTypeFilter;
        }

        // always add this param, even if false
        params += "&includeAnnouncementsWithNoType=" + (includeAnnouncementsWithNoType ? "true" : "false");

        if (communityKey != null && communityKey.length() > 0) {
            params += "&communityKey=" + communityKey;
        }

        if (micrositeGroupTypeRouteDesignKey != null && micrositeGroupTypeRouteDesignKey.length() > 0) {
            params += "&micrositeGroupTypeRouteDesignKey=" + micrositeGroupTypeRouteDesignKey;
        }

        if (sortOrder != null && sortOrder.length() > 0) {
            params += "&sortOrder=" + sortOrder;
        }

        // Any non-null maxResults is sent, including zero or negative values, unlike the
        // positive-only checks elsewhere.
        if (maxResults != null) {
            params += "&maxResults=" + maxResults;
        }

        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, params);
        NetworkResponse response = doAPIRequest(context, methodUrl, null, tenantCode, clientId, null);
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse getEventsFromAPI(Context context, String tenantCode, String clientId, Integer maxRecords) {
        final String METHOD_NAME = "Events/GetUpcoming";
        String params = "";
        // Only a positive maxRecords is sent; null, zero or a negative value omit the parameter.
        if (maxRecords != null && maxRecords > 0) {
            params = "&maxRecords=" + maxRecords;
        }
        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, params);

        NetworkResponse response = doAPIRequest(context, methodUrl, null, tenantCode, clientId, null);

        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse getVolunteerOpportunitiesFromAPI(Context context, String tenantCode, String clientId) {
        final String METHOD_NAME = "Volunteer/GetVolunteerOpportunityList";

        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, null);
        NetworkResponse response = doAPIRequest(context, methodUrl, null, tenantCode, clientId, null);

        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse volunteerForOpportunityInAPI(Context context, String tenantCode, String clientId, String opportunityKey, String message) {
        final String METHOD_NAME = "Volunteer/VolunteerForOpportunity";
        try {
            // URLEncoder turns spaces into "+" and escapes reserved characters, so "Can help Sat &
            // Sun" becomes "Can+help+Sat+%26+Sun". If encoding throws, the exception is ignored
            // and the message is used as it was.
            message = URLEncoder.encode(message, "UTF-8");
        } catch (Exception ex) {
        }
        String params = "volunteerOpportunityKey=" + opportunityKey + "&comments=" + message;
        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, params);
        NetworkResponse response = doAPIRequest(context, methodUrl, "post", tenantCode, clientId, null);
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse withdrawFromOpportunityInAPI(Context context, String tenantCode, String clientId, String opportunityKey, String message) {
        final String METHOD_NAME = "Volunteer/WithdrawFromOpportunity";
        try {
            message = URLEncoder.encode(message, "UTF-8");
        } catch (Exception ex) {
        }
        String params = "volunteerOpportunityKey=" + opportunityKey + "&comments=" + message;
        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, params);
        // Withdrawing uses the delete verb; the query has the same shape as volunteering.
        NetworkResponse response = doAPIRequest(context, methodUrl, "delete", tenantCode, clientId, null);
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse getInboxMessagesFromAPI(Context context, String tenantCode, String clientId, Integer firstRecord, Integer maxRecords, boolean includeSentMessages) {
        final String METHOD_NAME_INBOX = "Messaging/GetInboxMessages";
        final String METHOD_NAME_SENT = "Messaging/GetSentMessages";
        String params = "";
        // Zero counts as unset, so a firstRecord of 0 and of null send the same request.
        if (firstRecord != null && firstRecord > 0) {
            params += "&firstRecord=" + firstRecord;
        }
        if (maxRecords != null && maxRecords > 0) {
            params += "&maxRecords=" + maxRecords;
        }

        URL methodUrl = null;
        // True fetches the sent list in place of the inbox; the two lists are never combined here.
        if (includeSentMessages) {
            methodUrl = getHlApiUrl(tenantCode, METHOD_NAME_SENT, params);
        } else {
            methodUrl = getHlApiUrl(tenantCode, METHOD_NAME_INBOX, params);
        }
        NetworkResponse response = doAPIRequest(context, methodUrl, null, tenantCode, clientId, null);

        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
        }
    }

    private NetworkResponse markInboxMessageAsReadInAPI(Context context, String tenantCode, String clientId, String messageKey) {
        final String METHOD_NAME = "Messaging/MarkMessageAsRead";
        String params = "";
        if (messageKey != null && messageKey.length() > 0) {
            params = "&messageKey=" + messageKey;
        }

        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, params);
        NetworkResponse response = doAPIRequest(context, methodUrl, "post", tenantCode, clientId, null);

        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            // The fallback here is the service-unavailable string, not the load error used by the
            // fetch methods.
            return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
        }
    }

    private NetworkResponse sendInboxMessageInAPI(Context context, String tenantCode, String clientId, String subject, String body, String contactKey, String messageKey) {
        final String METHOD_NAME_TO_CONTACT = "Messaging/SendMessageToContact";
        final String METHOD_NAME_REPLY = "Messaging/ReplyToMessage";

        URL methodUrl;
        JSONObject bodyObj = new JSONObject();
        try {
            // contactKey takes precedence. When both keys are given, a new message goes to the
            // contact and messageKey is ignored.
            if (contactKey != null && contactKey.length() > 0) {
                methodUrl = getHlApiUrl(tenantCode, METHOD_NAME_TO_CONTACT, null);
                bodyObj.put("ContactKey", contactKey);
            } else if (messageKey != null && messageKey.length() > 0) {
                methodUrl = getHlApiUrl(tenantCode, METHOD_NAME_REPLY, null);
                bodyObj.put("MailboxMessageKey", messageKey);
            } else {
                // Without either key no request is made, and this literal text becomes the failure
                // message.
                return new NetworkResponse(false, "MessageKey or ContactKey are required");
            }
            bodyObj.put("Subject", subject);
            bodyObj.put("Body", body);
        } catch (JSONException je) {
            return new NetworkResponse(false, "Unable to package message into JSON");
        }
        // methodUrl is always assigned by this point, because every other branch has returned.
        NetworkResponse response = doAPIRequest(context, methodUrl, "post", tenantCode, clientId, bodyObj.toString());
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
        }
    }

}
