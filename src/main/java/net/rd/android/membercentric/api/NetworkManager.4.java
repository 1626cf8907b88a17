package net.rd.android.membercentric.api;
import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.CommunityInvitation;
import net.rd.android.membercentric.model.Event;
import net.rd.android.membercentric.model.FriendRequest;
import net.rd.android.membercentric.model.InboxMessage;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the raw API calls and turns each result into a NetworkResponse. A failed call keeps the
 * lower layer's message when it has one, and otherwise uses a localized generic string. Successful
 * list calls carry an ArrayList of model objects in data.
 */
public class NetworkManager {

    /**
     * Retrieve events from the API and parse them into Event objects
     */
    public NetworkResponse getEvents(Context context, String tenantCode, String clientId, Integer maxRecords) {

        // Failure handling keeps the lower layer's message when it is non-null, and otherwise
        // falls back to ErrorUnableToLoad.
        NetworkResponse networkResponse = getEventsFromAPI(context, tenantCode, clientId, maxRecords);

        if (networkResponse.success) {
            // Parse the JSON into POJOs
            ArrayList<Event> events = new ArrayList<>();
            String responseJSON;
            try {
                // A non-String payload throws ClassCastException here. The empty string then fails
                // to parse below, so the caller gets ErrorUnableToLoad instead of a crash.
                responseJSON = (String) networkResponse.data;
            } catch (Exception e) {
                responseJSON = "";
            }

            JSONArray jsonArray = null;
            try {
                // Only a top-level JSON array is accepted. An object, a blank body or malformed
                // text leaves jsonArray null, and that is reported as a failure, not as an empty
                // list.
                jsonArray = new JSONArray(responseJSON);
            } catch (JSONException e) {
                Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                // A stack trace is printed only when the exception has no message, because the
                // warning above would otherwise log just "null".
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
            }

            // An empty array "[]" counts as success with an empty list. Only unparseable content
            // counts as an error.
            if (jsonArray != null) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // getJSONObject throws if an element is not an object. The catch at
                            // the end of the loop body logs it and skips only that element, so one
                            // bad entry does not drop the rest.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String eventKey = jsonObject.optString("EventKey");
                            String title = jsonObject.optString("EventTitle");
                            String description = jsonObject.optString("EventDescription");

                            // Get location as a one line string
                            String location;
                            JSONObject nestedJsonObject = jsonObject.optJSONObject("Address");
                            if (nestedJsonObject != null) {
                                location = nestedJsonObject.optString("FormattedAddressOneLine");
                            } else {
                                location = "";
                            }

                            String startDateTime = jsonObject.optString("StartDateTimeUTC");
                            String endDateTime = jsonObject.optString("EndDateTimeUTC");

                            // Prefer the large picture URL, fall back to the regular one
                            String thumbnailURL;
                            // The large picture is used only when its key is present and its
                            // string form is non-empty. Otherwise PictureUrl is used, which is ""
                            // when that key is missing too.
                            if (jsonObject.has("LargePictureUrl") && jsonObject.opt("LargePictureUrl") != null && jsonObject.optString("LargePictureUrl").length() > 0) {
                                thumbnailURL = jsonObject.optString("LargePictureUrl");
                            } else {
                                thumbnailURL = jsonObject.optString("PictureUrl");
                            }

                            String registerUrl = jsonObject.optString("LinkToEventDetails");
                            String paymentUrl = jsonObject.optString("RegRedirectURL");

                            // Parse the date/times as UTC, then convert them to the device's time zone
                            DateTimeFormatter fmt = ISODateTimeFormat.dateTime().withZoneUTC();
                            // An absent or unparseable start time defaults to the current moment,
                            // so the Event is always built with non-null dates.
                            DateTime startDate = DateTime.now().withZone(DateTimeZone.getDefault());
                            if (startDateTime != null && startDateTime.length() > 0) {
                                try {
                                    // The formatter needs both fractional seconds and a zone. A
                                    // value shorter than 21 characters is cut to its first 19
                                    // ("yyyy-MM-ddTHH:mm:ss") and gets ".00Z" appended. For
                                    // example, "2015-03-04T10:00:00" and "2015-03-04T10:00:00Z"
                                    // both become "2015-03-04T10:00:00.00Z". A value shorter than
                                    // 19 characters makes substring throw, and the catch below
                                    // falls back to now.
                                    if (startDateTime.length() < 21) {
                                        startDateTime = startDateTime.substring(0, 19) + ".00Z";
                                    }
                                    // Values of 21 characters or more reach the parser unchanged,
                                    // so they must already match the formatter or the fallback
                                    // applies. The parsed instant is read as UTC and then shown in
                                    // the device's default zone.
                                    startDate = fmt.parseDateTime(startDateTime).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    startDate = DateTime.now().withZone(DateTimeZone.getDefault());
                                }
                            }

                            // Same rule as the start time. A missing end becomes "now", so an
                            // event with no times has its start equal to or just before its end.
                            DateTime endDate = DateTime.now().withZone(DateTimeZone.getDefault());
                            if (endDateTime != null && endDateTime.length() > 0) {
                                try {
                                    if (endDateTime.length() < 21) {
                                        endDateTime = endDateTime.substring(0, 19) + ".00Z";
                                    }
                                    endDate = fmt.parseDateTime(endDateTime).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    endDate = DateTime.now().withZone(DateTimeZone.getDefault());
                                }
                            }

                            // Event's seventh argument is always an empty string here.
                            events.add(new Event(eventKey, title, description, location, startDate, endDate, "", thumbnailURL, registerUrl, paymentUrl));
                        } catch (JSONException e) {
                            Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
                        }
                    }

                    // Return the events
                    return new NetworkResponse(true, null, events);
                } else {
                    // Received an empty response, return the empty array
                    return new NetworkResponse(true, null, events);
                }
            } else {
                // Error parsing response
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        } else {
            // Request failed
            if (networkResponse.message != null) {
                // Return error returned by getEventsFromAPI
                return new NetworkResponse(false, networkResponse.message);
            } else {
                // Return general unable to load error
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * Retrieve inbox messages from the API and parse them into InboxMessage objects
     */
    public NetworkResponse getInboxMessages(Context context, String tenantCode, String clientId, Integer firstRecord,
                                            Integer maxRecords, boolean showSentMessages) {

        // Paging and the sent/received choice are passed straight through. Nothing here checks
        // firstRecord or maxRecords.
        NetworkResponse networkResponse = getInboxMessagesFromAPI(context, tenantCode, clientId, firstRecord, maxRecords, showSentMessages);

        if (networkResponse.success) {
            // Parse the JSON into POJOs
            ArrayList<InboxMessage> inboxMessages = new ArrayList<>();
            String responseJSON;
            try {
                responseJSON = (String) networkResponse.data;
            } catch (Exception e) {
                responseJSON = "";
            }

            JSONArray jsonArray = null;
            try {
                // As with events, only a top-level array parses. Non-array content is a failure,
                // and "[]" is a successful empty list.
                jsonArray = new JSONArray(responseJSON);
            } catch (JSONException e) {
                Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
            }

            if (jsonArray != null) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // A non-object element is logged and skipped. The remaining messages
                            // are still returned.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Get field values
                            String messageKey = jsonObject.optString("MessageKey");

                            String fromContactKey = jsonObject.optString("FromContactKey");
                            String sentOn = jsonObject.optString("SentOn");
                            String subject = jsonObject.optString("Subject");
                            String message = jsonObject.optString("Message");
                            // A missing IsRead counts as read, so a message only shows as unread
                            // when the server says so.
                            boolean isRead = jsonObject.optBoolean("IsRead", true);
                            String fromFirstName = jsonObject.optString("FromFirstName");
                            String fromLastName = jsonObject.optString("FromLastName");
                            String fromDisplayName = jsonObject.optString("FromDisplayName");
                            String linkToSenderProfile = jsonObject.optString("LinkToSenderProfile");
                            String toContactKey = jsonObject.optString("ToContactKey");
                            String toFirstName = jsonObject.optString("ToFirstName");
                            String toLastName = jsonObject.optString("ToLastName");
                            String toDisplayName = jsonObject.optString("ToDisplayName");
                            String linkToRecipientProfile = jsonObject.optString("LinkToRecipientProfile");
                            String linkToRecipientSmallImage = jsonObject.optString("LinkToRecipientSmallImage");
                            String linkToRecipientLargeImage = jsonObject.optString("LinkToRecipientLargeImage");
                            String linkToSenderSmallImage = jsonObject.optString("LinkToSenderSmallImage");
                            String linkToSenderLargeImage = jsonObject.optString("LinkToSenderLargeImage");
                            // A missing IsSenderCompany is false.
                            boolean isSenderCompany = jsonObject.optBoolean("IsSenderCompany");


                            // Parse the date/time as UTC, then convert it to the device's time zone
                            DateTimeFormatter fmt = ISODateTimeFormat.dateTime().withZoneUTC();
                            // A missing or malformed SentOn becomes the current time. This keeps
                            // sorting working, but such a message sorts as the newest.
                            DateTime sentOnDataTime = DateTime.now().withZone(DateTimeZone.getDefault());
                            if (sentOn != null && sentOn.length() > 0) {
                                try {
                                    // The same padding rule applies: under 21 characters, keep 19
                                    // and append ".00Z". For example, "2016-01-02T08:30:00"
                                    // becomes "2016-01-02T08:30:00.00Z".
                                    if (sentOn.length() < 21) {
                                        sentOn = sentOn.substring(0, 19) + ".00Z";
                                    }
                                    sentOnDataTime = fmt.parseDateTime(sentOn).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    sentOnDataTime = DateTime.now().withZone(DateTimeZone.getDefault());
                                }
                            }

                            InboxMessage inboxMessageObj = new InboxMessage(messageKey, fromContactKey, sentOnDataTime, subject, message, isRead, fromFirstName, fromLastName,
                                    fromDisplayName, linkToSenderProfile, toContactKey, toFirstName, toLastName, toDisplayName,
                                    linkToRecipientProfile, linkToRecipientSmallImage, linkToRecipientLargeImage, linkToSenderSmallImage, linkToSenderLargeImage, isSenderCompany);
                            // Messages sort by their sent time, which is the same value passed to
                            // the constructor.
                            inboxMessageObj.setSortDate(sentOnDataTime);
                            inboxMessages.add(inboxMessageObj);
                        } catch (JSONException e) {
                            Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
                        }
                    }

                    // Return the InboxMessages
                    return new NetworkResponse(true, null, inboxMessages);
                } else {
                    // Received an empty response, return the empty array
                    return new NetworkResponse(true, null, inboxMessages);
                }
            } else {
                // Error parsing response
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        } else {
            // Request failed
            if (networkResponse.message != null) {
                // Return error returned by getInboxMessagesFromAPI
                return new NetworkResponse(false, networkResponse.message);
            } else {
                // Return general unable to load error
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * Success is taken from the lower layer as is. The response body is not inspected here, unlike
     * the send and friend-request actions.
     */
    public NetworkResponse markInboxMessageAsRead(Context context, String tenantCode, String clientId, String messageKey) {
        Log.v("NetworkManager", "Marking inbox message " + messageKey + " as read in API...");
        NetworkResponse networkResponse = markInboxMessageAsReadInAPI(context, tenantCode, clientId, messageKey);
        if (networkResponse.success) {
            // Return success
            Log.v("NetworkManager", "Message marked as read successfully.");
            // The original response is returned unchanged, so callers see whatever data the lower
            // layer supplied.
            return networkResponse;
        } else {
            // Request failed
            if (networkResponse.message != null) {
                // Return error returned by markInboxMessageAsReadInAPI
                return new NetworkResponse(false, networkResponse.message);
            } else {
                // Return general service unavailable error
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }

    /**
     * Transport success is not enough. The body must be a JSON array whose first element is
     * boolean true.
     */
    public NetworkResponse sendInboxMessage(Context context, String tenantCode, String clientId, String subject,
                                            String body, String contactKey, String messageKey) {
        NetworkResponse networkResponse = sendInboxMessageInAPI(context, tenantCode, clientId, subject, body, contactKey, messageKey);
        if (networkResponse.success) {
            // Check the response for actual success
            String jsonString = (String) networkResponse.data;
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                // An empty array, a non-boolean first element or a null body throws. The catch
                // below turns that into ErrorServiceUnavailable.
                if (jsonArray.getBoolean(0)) {
                    // Return success
                    return networkResponse;
                } else {
                    Log.e("NetworkManager", "Send inbox message request returned an unexpected response");
                    return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
                }
            } catch (Exception e) {
                // Unable to process response as valid
                Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        } else {
            // Request failed
            if (networkResponse.message != null) {
                // Return error returned by sendInboxMessageInAPI
                return new NetworkResponse(false, networkResponse.message);
            } else {
                // Return general service unavailable error
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }

    /**
     * Any failure, including one with a message from the lower layer, is reported as the generic
     * ErrorServiceUnavailable. On success the body is not checked.
     */
    public NetworkResponse deleteInboxMessages(Context context, String tenantCode, String clientId, ArrayList<String> messageKeys) {
        NetworkResponse networkResponse = deleteInboxMessagesInAPI(context, tenantCode, clientId, messageKeys);
        if (networkResponse.success) {
            // Return success
            return networkResponse;
        } else {
            // Request failed
            // Return general service unavailable error
            return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
        }
    }

    /**
     * Retrieve friend requests from the API and parse them into FriendRequest objects
     */
    public NetworkResponse getFriendRequests(Context context, String tenantCode, String clientId, boolean showSentRequests) {

        // On failure the lower layer's message is kept when present, and otherwise
        // ErrorUnableToLoad is used.
        NetworkResponse networkResponse = getFriendRequestsFromAPI(context, tenantCode, clientId, showSentRequests);

        if (networkResponse.success) {
            // Parse the JSON into POJOs
            ArrayList<FriendRequest> friendRequests = new ArrayList<>();
            String responseJSON;
            try {
                responseJSON = (String) networkResponse.data;
            } catch (Exception e) {
                responseJSON = "";
            }

            JSONArray jsonArray = null;
            try {
                // Only a top-level array is accepted. Anything else is a failure, and "[]" is a
                // successful empty list.
                jsonArray = new JSONArray(responseJSON);
            } catch (JSONException e) {
                Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
            }

            if (jsonArray != null) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // A bad element is logged and skipped. The other requests are still
                            // returned.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Get fields to use later
                            String friendRequestRecordKey = jsonObject.optString("FriendRequestRecordKey");
                            String requestorKey = jsonObject.optString("RequestorContactKey");
                            String requesteeKey = jsonObject.optString("RequesteeContactKey");
                            String requestedKey = jsonObject.optString("RequestedByContactKey");
                            String invitedOn = jsonObject.optString("InvitedOn");
                            String acceptedOn = jsonObject.optString("AcceptedOn");
                            // Missing booleans read as false.
                            boolean isActive = jsonObject.optBoolean("IsActive");
                            String requestedDate = jsonObject.optString("RequestedDate");
                            String requestorFirstName = jsonObject.optString("FirstName");
                            String requestorLastName = jsonObject.optString("LastName");
                            String requestorDisplayName = jsonObject.optString("DisplayName");
                            String requestorProfileURL = jsonObject.optString("LinkToProfile");
                            String requestorSmallImageUrl = jsonObject.optString("LinkToSmallImage");
                            String requestorLargeImageUrl = jsonObject.optString("LinkToLargeImage");
                            boolean isCompany = jsonObject.optBoolean("IsCompany");


                            // Parse the date/times as UTC, then convert them to the device's time zone
                            DateTimeFormatter fmt = ISODateTimeFormat.dateTime().withZoneUTC();

                            // An absent InvitedOn becomes now. A present but malformed one becomes
                            // null rather than now, and that null also becomes the sort date.
                            DateTime invitedOnDate = DateTime.now();
                            if (invitedOn != null && invitedOn.length() > 0) {
                                try {
                                    // Values shorter than 21 characters are cut to 19 and given
                                    // ".00Z". Those shorter than 19 throw in substring and take
                                    // the catch branch.
                                    if (invitedOn.length() < 21) {
                                        invitedOn = invitedOn.substring(0, 19) + ".00Z";
                                    }
                                    invitedOnDate = fmt.parseDateTime(invitedOn).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    invitedOnDate = null;
                                }
                            }

                            // AcceptedOn follows the same rule: absent gives now, malformed gives
                            // null. Constructor input can therefore be null for these two dates.
                            DateTime acceptedOnDate = DateTime.now();
                            if (acceptedOn != null && acceptedOn.length() > 0) {
                                try {
                                    if (acceptedOn.length() < 21) {
                                        acceptedOn = acceptedOn.substring(0, 19) + ".00Z";
                                    }
                                    acceptedOnDate = fmt.parseDateTime(acceptedOn).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    acceptedOnDate = null;
                                }
                            }

                            // Unlike the two dates above, a malformed RequestedDate falls back to
                            // now, so requestedOnDate is never null.
                            DateTime requestedOnDate = DateTime.now();
                            if (requestedDate != null && requestedDate.length() > 0) {
                                try {
                                    if (requestedDate.length() < 21) {
                                        requestedDate = requestedDate.substring(0, 19) + ".00Z";
                                    }
                                    requestedOnDate = fmt.parseDateTime(requestedDate).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    requestedOnDate = DateTime.now().withZone(DateTimeZone.getDefault());
                                }
                            }

                            FriendRequest friendRequestObj = new FriendRequest(friendRequestRecordKey, requestorKey, requesteeKey, requestedKey, invitedOnDate, acceptedOnDate, isActive, requestedOnDate, requestorFirstName,
                                    requestorLastName, requestorDisplayName, requestorProfileURL, requestorSmallImageUrl, requestorLargeImageUrl, isCompany);
                            // Requests sort by InvitedOn, not by RequestedDate, so the null case
                            // above reaches the sort date.
                            friendRequestObj.setSortDate(invitedOnDate);
                            friendRequests.add(friendRequestObj);
                        } catch (JSONException e) {
                            Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
                        }
                    }

                    // Return the FriendRequests
                    return new NetworkResponse(true, null, friendRequests);
                } else {
                    // Received an empty response, return the empty array
                    return new NetworkResponse(true, null, friendRequests);
                }
            } else {
                // Error parsing response
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        } else {
            // Request failed
            if (networkResponse.message != null) {
                // Return error returned by getFriendRequestsFromAPI
                return new NetworkResponse(false, networkResponse.message);
            } else {
                // Return general unable to load error
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * The request counts as accepted only if the body is a JSON array whose first element is true.
     * Any other shape is reported as ErrorServiceUnavailable.
     */
    public NetworkResponse acceptFriendRequest(Context context, String tenantCode, String clientId, String friendRequestRecordKey) {
        NetworkResponse networkResponse = acceptFriendRequestInAPI(context, tenantCode, clientId, friendRequestRecordKey);
        if (networkResponse.success) {

            // Check the response for actual success
            String jsonString = (String) networkResponse.data;
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                // An empty array or a non-boolean first element throws, and that is handled as a
                // failed accept.
                if (jsonArray.getBoolean(0)) {
                    // Return success
                    return networkResponse;
                } else {
                    Log.e("NetworkManager", "Accept contact request request returned an unexpected response");
                    return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
                }
            } catch (Exception e) {
                // Unable to process response as valid
                Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        } else {
            // Request failed
            if (networkResponse.message != null) {
                // Return error returned by acceptFriendRequestInAPI
                return new NetworkResponse(false, networkResponse.message);
            } else {
                // Return general service unavailable error
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }

    /**
     * The same success rule as accept: the first array element must be true.
     */
    public NetworkResponse rejectFriendRequest(Context context, String tenantCode, String clientId, String friendRequestRecordKey) {
        NetworkResponse networkResponse = rejectFriendRequestInAPI(context, tenantCode, clientId, friendRequestRecordKey);
        if (networkResponse.success) {

            // Check the response for actual success
            String jsonString = (String) networkResponse.data;
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                // Parse or type errors here fall to the catch and become ErrorServiceUnavailable,
                // not the lower layer's message.
                if (jsonArray.getBoolean(0)) {
                    // Return success
                    return networkResponse;
                } else {
                    Log.e("NetworkManager", "Reject contact request returned an unexpected response");
                    return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
                }
            } catch (Exception e) {
                // Unable to process response as valid
                Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        } else {
            // Request failed
            if (networkResponse.message != null) {
                // Return error returned by rejectFriendRequestInAPI
                return new NetworkResponse(false, networkResponse.message);
            } else {
                // Return general service unavailable error
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }

    /**
     * A sent request is confirmed only by a leading true in a JSON array body.
     */
    public NetworkResponse sendFriendRequest(Context context, String tenantCode, String clientId, String contactKey) {
        NetworkResponse networkResponse = sendFriendRequestInAPI(context, tenantCode, clientId, contactKey);
        if (networkResponse.success) {

            // Check the response for actual success
            String jsonString = (String) networkResponse.data;
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                // A null or non-array body throws, and the catch reports it as
                // ErrorServiceUnavailable.
                if (jsonArray.getBoolean(0)) {
                    // Return success
                    return networkResponse;
                } else {
                    Log.e("NetworkManager", "Send contact request request returned an unexpected response");
                    return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
                }
            } catch (Exception e) {
                // Unable to process response as valid
                Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        } else {
            // Request failed
            if (networkResponse.message != null) {
                // Return error returned by sendFriendRequestInAPI
                return new NetworkResponse(false, networkResponse.message);
            } else {
                // Return general service unavailable error
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }

    /**
     * A removal is confirmed only by a leading true in a JSON array body. On transport failure the
     * lower layer's message is preferred.
     */
    public NetworkResponse unfriend(Context context, String tenantCode, String clientId, String contactKey) {
        NetworkResponse networkResponse = unfriendInAPI(context, tenantCode, clientId, contactKey);
        if (networkResponse.success) {

            // Check the response for actual success
            String jsonString = (String) networkResponse.data;
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                // An empty array or a non-boolean value is treated as a failed removal.
                if (jsonArray.getBoolean(0)) {
                    // Return success
                    return networkResponse;
                } else {
                    Log.e("NetworkManager", "Remove contact request returned an unexpected response");
                    return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
                }
            } catch (Exception e) {
                // Unable to process response as valid
                Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        } else {
            // Request failed
            if (networkResponse.message != null) {
                // Return error returned by unfriendInAPI
                return new NetworkResponse(false, networkResponse.message);
            } else {
                // Return general service unavailable error
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }

    /**
     * Retrieve community invitations from the API and parse them into CommunityInvitation objects
     */
    public NetworkResponse getCommunityInvitations(Context context, String tenantCode, String clientId) {

        // On failure the lower layer's message is kept when present, and otherwise
        // ErrorUnableToLoad is used.
        NetworkResponse networkResponse = getCommunityInvitationsFromAPI(context, tenantCode, clientId);

        if (networkResponse.success) {
            // Parse the JSON into POJOs
            ArrayList<CommunityInvitation> communityInvitations = new ArrayList<>();
            String responseJSON;
            try {
                responseJSON = (String) networkResponse.data;
            } catch (Exception e) {
                responseJSON = "";
            }

            JSONArray jsonArray = null;
            try {
                // Only a top-level array parses. Blank or non-array content is a failure, and "[]"
                // is a successful empty list.
                jsonArray = new JSONArray(responseJSON);
            } catch (JSONException e) {
                Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
            }

            if (jsonArray != null) {
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // A malformed element is logged and skipped. The other invitations are
                            // still returned.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Get fields to use later
                            String communityInvitationRecordKey = jsonObject.optString("CommunityInvitationKey");
                            String contactKey = jsonObject.optString("ContactKey");
                            String communityKey = jsonObject.optString("CommunityKey");
                            String communityName = jsonObject.optString("CommunityName");
                            String invitedByKey = jsonObject.optString("InvitedByContactKey");
                            String invitedByDisplayName = jsonObject.optString("InvitedByDisplayName");
                            String invitationText = jsonObject.optString("InvitationText");
                            String contactFirstLast = jsonObject.optString("ContactFirstLast");
                            String contactName = jsonObject.optString("ContactName");
                            String comment = jsonObject.optString("Comment");
                            String invitedByLinkToSmallImage = jsonObject.optString("LinkToInvitedBySmallImage");
                            String invitedByLinkToLargeImage = jsonObject.optString("LinkToInvitedByLargeImage");
                            String invitedOn = jsonObject.optString("InvitedOn");
                            String endDate = jsonObject.optString("EndDate");
                            // This key is read exactly as spelled. When it is absent, isActive is
                            // false.
                            boolean isActive = jsonObject.optBoolean("isActive");
                            // getJSONObject throws when InvitedByContact is missing or not an
                            // object. The loop's catch then skips the whole invitation.
                            boolean isCompany = jsonObject.getJSONObject("InvitedByContact").optBoolean("IsCompany");


                            // Parse the date/times as UTC, then convert them to the device's time zone
                            DateTimeFormatter fmt = ISODateTimeFormat.dateTime().withZoneUTC();

                            // An absent InvitedOn becomes now. A malformed one becomes null, and
                            // that null is passed on and used as the sort date.
                            DateTime invitedOnDate = DateTime.now();
                            if (invitedOn != null && invitedOn.length() > 0) {
                                try {
                                    // Values under 21 characters keep their first 19 and get
                                    // ".00Z". For example, "2017-05-06T12:00:00Z" becomes
                                    // "2017-05-06T12:00:00.00Z".
                                    if (invitedOn.length() < 21) {
                                        invitedOn = invitedOn.substring(0, 19) + ".00Z";
                                    }
                                    invitedOnDate = fmt.parseDateTime(invitedOn).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    invitedOnDate = null;
                                }
                            }

                            // An absent or malformed EndDate becomes now, so endDateDate is never
                            // null.
                            DateTime endDateDate = DateTime.now();
                            if (endDate != null && endDate.length() > 0) {
                                try {
                                    if (endDate.length() < 21) {
                                        endDate = endDate.substring(0, 19) + ".00Z";
                                    }
                                    endDateDate = fmt.parseDateTime(endDate).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    endDateDate = DateTime.now().withZone(DateTimeZone.getDefault());
                                }
                            }

                            CommunityInvitation communityInvitationObj = new CommunityInvitation(communityInvitationRecordKey, contactKey, communityKey, communityName, invitedByKey, invitedByDisplayName,
                                    invitationText, contactFirstLast, contactName, comment, invitedByLinkToSmallImage, invitedByLinkToLargeImage, invitedOnDate, endDateDate, isActive, isCompany);
                            // Invitations sort by when they were sent, which may be null as noted
                            // above.
                            communityInvitationObj.setSortDate(invitedOnDate);
                            communityInvitations.add(communityInvitationObj);
                        } catch (JSONException e) {
                            Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
                        }
                    }

                    // Return the CommunityInvitations
                    return new NetworkResponse(true, null, communityInvitations);
                } else {
                    // Received an empty response, return the empty array
                    return new NetworkResponse(true, null, communityInvitations);
                }
            } else {
                // Error parsing response
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        } else {
            // Request failed
            if (networkResponse.message != null) {
                // Return error returned by getCommunityInvitationsFromAPI
                return new NetworkResponse(false, networkResponse.message);
            } else {
                // Return general unable to load error
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

}
