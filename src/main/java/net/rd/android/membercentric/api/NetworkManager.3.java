package net.rd.android.membercentric.api;
import android.content.Context;
import android.util.Log;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.Announcement;
import net.rd.android.membercentric.model.DiscussionMessage;
import net.rd.android.membercentric.model.DiscussionThread;
import net.rd.android.membercentric.model.MentionContact;
import net.rd.android.membercentric.model.Person;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides convenience methods to wrap responses from the network methods. This allows the callers to receive
 * a NetworkResponse instance with parsed model objects instead of raw response data.
 */
public class NetworkManager {

    /**
     * Returns a NetworkResponse object with a list of DiscussionThread objects in the data property, see the Model
     * classes for the properties they have. Also contains basic info about the author of the last thread post.
     * 
     * @param baseContext
     *            A valid context object to access the Android framework, likely "this.getApplicationContext()".
     * @param tenantServiceIdentifier
     *            The customer identifier we use for multitenancy.
     * @param tenantClientId
     *            The microsite Community ID.
     * @param discussionKey
     *            The ID for a Discussion object we get from MemberCentric.
     * @param maxToRetrieve
     *            Optional - A parameter specifying the maximum number of discussions to retrieve.
     * 
     * @return A NetworkResponse holding the threads on success, or an error message.
     */
    public NetworkResponse getRecentThreads(Context baseContext, String tenantServiceIdentifier, String tenantClientId, String discussionKey, Integer maxToRetrieve) {
        NetworkResponse response = getRecentThreadsFromAPI(baseContext, tenantServiceIdentifier, tenantClientId, discussionKey, maxToRetrieve);
        
        if (response.success) {
            ArrayList<DiscussionThread> model = new ArrayList<DiscussionThread>();
            
            //Parse the data into an array of DiscussionThread objects
            JSONArray array = null;
            String responseString = "";
            // If data is not a String, the cast fails and responseString stays "". Parsing "" then
            // throws, array stays null, and the method returns ErrorUnableToLoad.
            try { responseString = (String)response.data; }
            catch (Exception e) { }
            try { array = new JSONArray(responseString); }
            catch (JSONException e) { 
                Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                // Some JSONExceptions carry no message, so the stack trace is printed to keep the
                // log useful.
                if (e.getMessage() == null) { e.printStackTrace(); }
            }
        
            // A null array means the body was not a JSON array. An empty array is not an error; it
            // gives a successful empty list.
            if (array == null) {
                //If unable to parse the data as JSON return an error message        
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
            else if (array.length() > 0) {
                //Parse the JSON objects into DiscussionThread objects
                for (int i = 0; i < array.length(); i++) {
                    try {
                        // getJSONObject throws when the element is not an object. Only that
                        // element is skipped by the catch below and the loop continues.
                        JSONObject firstEvent = array.getJSONObject(i);
                        JSONObject author = firstEvent.optJSONObject("LastPostAuthor");
                        String authorDisplayName;
                        String authorProfilePictureUrl;
                        Boolean authorIsCompany;
    
                        Integer unreadCount = 0;
                        
                        // A thread with no LastPostAuthor object still gets an entry, with an
                        // empty name and picture and no company flag.
                        if (author != null) {
                            authorDisplayName = author.optString("DisplayName");
                            // LargePictureUrl wins only when it is present and non-empty;
                            // otherwise PictureUrl is used, which is "" when absent.
                            if (author.has("LargePictureUrl") && author.opt("LargePictureUrl") != null && author.optString("LargePictureUrl").length() > 0) {
                                authorProfilePictureUrl = author.optString("LargePictureUrl");
                            } else {
                                authorProfilePictureUrl = author.optString("PictureUrl");
                            }
                            if (authorProfilePictureUrl.startsWith("//")) { authorProfilePictureUrl = "http:" + authorProfilePictureUrl; }
                            authorIsCompany = false;
                            // optBoolean is consulted only when IsCompany holds a non-empty value;
                            // otherwise the author is not a company.
                            if (author.has("IsCompany") && author.opt("IsCompany") != null && author.optString("IsCompany").length() > 0) { authorIsCompany = author.optBoolean("IsCompany"); }
                        } else {
                            authorDisplayName = "";
                            authorProfilePictureUrl = "";
                            authorIsCompany = false;
                        }
                        String discussionThreadKey = firstEvent.optString("DiscussionThreadKey");
                        String threadDiscussionKey = (String)firstEvent.optString("DiscussionKey");
                        String communityName = firstEvent.optString("CommunityName");
                        String subject = firstEvent.optString("Subject");
                        
                        String lastPostDateRaw = firstEvent.optString("LastPostDate");
                        // A missing or non-numeric MessageCount becomes 0.
                        Integer messageCount = (Integer)firstEvent.optInt("MessageCount", 0);
                        
                        DateTime lastPostDate = parseISO8601DateTime(lastPostDateRaw);
                        
                        model.add(new DiscussionThread(discussionThreadKey, threadDiscussionKey, communityName, subject, messageCount, lastPostDate, authorDisplayName, authorProfilePictureUrl, authorIsCompany));
                    } 
                    catch (JSONException e) {
                        // A malformed element is logged and dropped. The remaining threads are
                        // still returned with success.
                        Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
                    }
                }
            }
            
            // The data holds every thread that parsed, in server order. It may be empty.
            return new NetworkResponse(true, null, model);
        }
        else {
            // A message from the API layer is passed through as is. Only when there is none is the
            // localized default used.
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * Returns a NetworkResponse object with a list of DiscussionMessage objects in the data property, see the Model
     * classes for the properties they have.
     * 
     * @param baseContext
     *            A valid context object to access the Android framework, likely "this.getApplicationContext()".
     * @param tenantServiceIdentifier
     *            The customer identifier we use for multitenancy.
     * @param tenantClientId
     *            The microsite Community ID.
     * @param discussionThreadKey
     *            The ID for a Discussion Thread object we get from MemberCentric.
     * 
     * @return A NetworkResponse holding the sorted posts on success, or an error message.
     */
    public NetworkResponse getPostsForThread(Context baseContext, String tenantServiceIdentifier, String tenantClientId, String discussionThreadKey) {
        
        NetworkResponse response = getPostsForThreadFromAPI(baseContext, tenantServiceIdentifier, tenantClientId, discussionThreadKey);
        
        if (response.success) {
            //Parse the data into an array of objects            
            ArrayList<DiscussionMessage> model = parseDiscussionMessagesFromResponseData(response.data);
            // A null model means the body could not be parsed. That is reported as an error, not
            // as an empty thread.
            if (model != null) {
                // Sort the resulting data by date using the DateComparator class.
                Collections.sort(model, new DiscussionMessage.DateComparator(true));
                
                return new NetworkResponse(true, null, model);
            }
            else {
                //If unable to parse the data as JSON return an error message
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * Returns a NetworkResponse object with a list of DiscussionMessage objects in the data property, see the Model
     * classes for the properties they have.
     * 
     * @param baseContext
     *            A valid context object to access the Android framework, likely "this.getApplicationContext()".
     * @param tenantServiceIdentifier
     *            The customer identifier we use for multitenancy.
     * @param tenantClientId
     *            The microsite Community ID.
     * @param discussionKey
     *            The ID for a Discussion object we get from MemberCentric.
     * @param maxToRetrieve
     *            Optional - A parameter specifying the maximum number of messages to retrieve.
     * 
     * @return A NetworkResponse holding the messages on success, or an error message.
     */
    public NetworkResponse getDiscussionMessages(Context baseContext, String tenantServiceIdentifier, String tenantClientId, String discussionKey, Integer maxToRetrieve) {
        
        NetworkResponse response = getDiscussionMessagesFromAPI(baseContext, tenantServiceIdentifier, tenantClientId, discussionKey, maxToRetrieve);
        
        if (response.success) {
            //Parse the data into an array of DiscussionMessage objects            
            ArrayList<DiscussionMessage> model = parseDiscussionMessagesFromResponseData(response.data);
            // Unlike getPostsForThread and searchDiscussionMessages, the messages are returned in
            // the order the parser produced, without sorting.
            if (model != null) {
                return new NetworkResponse(true, null, model);
            }
            else {
                //If unable to parse the data as JSON return an error message
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * Posts a message to the MemberCentric discussions API and returns a response object that includes whether the
     * action was successful and the data the API returned.
     * 
     * @param baseContext
     *            A valid context object to access the Android framework, likely "this.getApplicationContext()".
     * @param tenantServiceIdentifier
     *            The customer identifier we use for multitenancy.
     * @param tenantClientId
     *            The microsite Community ID.
     * @param subject
     *            The subject of the message.
     * @param body
     *            The message body
     * @param discussionKey
     *            The ID for this discussion that we get from MemberCentric
     * @param inReplyToDiscussionPostKey
     *            The ID for the post we're replying to.
     * @param documentKey
     *            The key of an attached document.
     * @param replyToSenderOnly
     *            Whether the reply goes to the sender only.
     * 
     * @return The API response on success, otherwise a NetworkResponse with an error message.
     */
    public NetworkResponse postDiscussionMessage(Context baseContext, String tenantServiceIdentifier, String tenantClientId, String subject, String body, String discussionKey, String inReplyToDiscussionPostKey, String documentKey, Boolean replyToSenderOnly) {
        
        NetworkResponse response = postDiscussionMessageInAPI(baseContext, tenantServiceIdentifier, tenantClientId, subject, body, discussionKey, inReplyToDiscussionPostKey, documentKey, replyToSenderOnly);
        
        // A successful HTTP call is not enough here. The body must also parse as an array whose
        // first element is true.
        if (response.success) {
            String rawResponse = (String)response.data;
            Log.d("NetworkManager", "Post discussion message response: " + rawResponse);
            
            // Convert the response from a raw string (usually [true] or [false]) into a boolean,
            // then return our NetworkResponse as is if it signals success.
            try {
                Boolean requestWasSuccessful = false;
                JSONArray responseArray = new JSONArray(rawResponse);
                // getBoolean(0) throws when the array is empty or its first element is not a
                // boolean. That case lands in the catch below and reports ErrorServiceUnavailable.
                requestWasSuccessful = responseArray.getBoolean(0);
                if (requestWasSuccessful) {
                    // On success the original response is returned unchanged, so its data is still
                    // the raw response string, not a parsed boolean.
                    return response;
                }
                else {
                    Log.e("NetworkManager", "Post discussion message request returned an unexpected response");
                    // A well-formed [false] is reported with the same generic message as an
                    // unreadable body.
                    return new NetworkResponse(false, baseContext.getString(R.string.ErrorServiceUnavailable));
                }
            }
            catch (Exception e)  {
                Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorServiceUnavailable));
            }
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }

    /**
     * Uses a search query to return a list of discussion messages that fit the query.
     * 
     * @param baseContext
     *            A valid context object to access the Android framework, likely "this.getApplicationContext()".
     * @param tenantServiceIdentifier
     *            The customer identifier we use for multitenancy.
     * @param tenantClientId
     *            The microsite Community ID.
     * @param discussionKey
     *            The ID for a Discussion object we get from MemberCentric.
     * @param searchTerms
     *            The text to search in the index.
     * @param maxToRetrieve
     *            How many to retrieve.
     * 
     * @return A NetworkResponse holding the sorted messages on success, or an error message.
     */
    public NetworkResponse searchDiscussionMessages(Context baseContext, String tenantServiceIdentifier, String tenantClientId, String discussionKey, String searchTerms, Integer maxToRetrieve) {
        
        NetworkResponse response = searchDiscussionMessagesFromAPI(baseContext, tenantServiceIdentifier, tenantClientId, discussionKey, searchTerms, maxToRetrieve);
        
        if (response.success) {
            //Parse the data into an array of DiscussionMessage objects            
            ArrayList<DiscussionMessage> model = parseDiscussionMessagesFromResponseData(response.data);
            if (model != null) {
                // Sort the resulting data by date using the DateComparator class.
                Collections.sort(model, new DiscussionMessage.DateComparator(false));
                return new NetworkResponse(true, null, model);
            }
            else {
                //If unable to parse the data as JSON return an error message
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * Using a search string, looks up mentionable contacts. Intended to be used for the @ mention feature.
     * 
     * @param baseContext
     *            A valid context object to access the Android framework, likely "this.getApplicationContext()".
     * @param tenantServiceIdentifier
     *            The customer identifier we use for multitenancy.
     * @param tenantClientId
     *            The microsite Community ID.
     * @param searchText
     *            The text to look up.
     * @return A NetworkResponse holding the mentionable contacts on success, or an error message.
     */
    public NetworkResponse lookupMention(Context baseContext, String tenantServiceIdentifier, String tenantClientId, String searchText) {
        NetworkResponse response = getMentionsFromAPI(baseContext, tenantServiceIdentifier, tenantClientId, searchText);
        
        if (response.success) {
            ArrayList<MentionContact> model = new ArrayList<MentionContact>();
            
            //Parse the data into an array of MentionContact objects
            JSONArray array = null;
            String responseString = "";
            try { responseString = (String)response.data; }
            catch (Exception e) { }
            try { array = new JSONArray(responseString); }
            catch (JSONException e) { 
                Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                if (e.getMessage() == null) { e.printStackTrace(); }
            }
            // Unlike the other list methods, an unparseable body is not an error here. The lookup
            // succeeds with an empty list, so the mention popup simply shows no matches.
            if (array == null) {
                // Unparseable data is treated as an empty result
            }
            else if (array.length() > 0) {
                //Parse the JSON objects into MentionContact objects
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject currentResult = array.getJSONObject(i);
                        // Only entries with IsMentionable explicitly true are kept. A missing flag
                        // defaults to false and drops the contact.
                        if (currentResult != null && currentResult.optBoolean("IsMentionable", false)) {
                            String currentContactKey = currentResult.optString("ContactKey");
                            String currentDisplayName = currentResult.optString("DisplayName");
                            String currentEmailAddress = currentResult.optString("EmailAddress");
                            String currentPictureUrl = currentResult.optString("PictureUrl");
                            String currentContactMentionMarkup = currentResult.optString("ContactMentionMarkup");
                            
                            model.add(new MentionContact(currentContactKey, currentDisplayName, currentEmailAddress, currentPictureUrl, currentContactMentionMarkup));
                        }
                    } 
                    catch (JSONException e) {
                        Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
                    }
                }
            }
            
            // Contacts come back in server order. Entries that are not mentionable or fail to
            // parse are left out.
            return new NetworkResponse(true, null, model);
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * Recommends a discussion post.
     * 
     * @param baseContext
     *            A valid context object to access the Android framework, likely "this.getApplicationContext()".
     * @param tenantServiceIdentifier
     *            The customer identifier we use for multitenancy.
     * @param tenantClientId
     *            The microsite Community ID.
     * @param DiscussionPostKey
     *            The discussion post we get from MemberCentric.
     * @return The API response on success, otherwise a NetworkResponse with an error message.
     */
    public NetworkResponse addDiscussionPostRecommendation(Context baseContext, String tenantServiceIdentifier, String tenantClientId, String DiscussionPostKey) {
        NetworkResponse response = addDiscussionPostRecommendationInAPI(baseContext, tenantServiceIdentifier, tenantClientId, DiscussionPostKey);
        
        if (response.success) {
            // On success the API response is returned unchanged. The body is not checked, unlike
            // postDiscussionMessage.
            return response;
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                // Action methods fall back to ErrorServiceUnavailable, while the loading methods
                // use ErrorUnableToLoad.
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }

    /**
     * Removes the recommendation of a discussion post.
     * 
     * @param baseContext
     *            A valid context object to access the Android framework, likely "this.getApplicationContext()".
     * @param tenantServiceIdentifier
     *            The customer identifier we use for multitenancy.
     * @param tenantClientId
     *            The microsite Community ID.
     * @param DiscussionPostKey
     *            The discussion post we get from MemberCentric.
     * @return The API response on success, otherwise a NetworkResponse with an error message.
     */
    public NetworkResponse removeDiscussionPostRecommendation(Context baseContext, String tenantServiceIdentifier, String tenantClientId, String DiscussionPostKey) {
        NetworkResponse response = removeDiscussionPostRecommendationInAPI(baseContext, tenantServiceIdentifier, tenantClientId, DiscussionPostKey);
        
        if (response.success) {
            // As with adding a recommendation, success is taken from the API layer alone and the
            // body is passed through.
            return response;
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }

    /**
     * Toggles whether a post is marked as the best answer.
     * 
     * @param baseContext
     *            A valid context object to access the Android framework, likely "this.getApplicationContext()".
     * @param tenantServiceIdentifier
     *            The customer identifier we use for multitenancy.
     * @param tenantClientId
     *            The microsite Community ID.
     * @param postKeyOrNum
     *            The ID for a single post.
     * @return The API response on success, otherwise a NetworkResponse with an error message.
     */
    public NetworkResponse discussionMessageToggleBestAnswer(Context baseContext, String tenantServiceIdentifier, String tenantClientId, String postKeyOrNum) {
        NetworkResponse response = discussionMessageToggleBestAnswerInAPI(baseContext, tenantServiceIdentifier, tenantClientId, postKeyOrNum);
        
        if (response.success) {
            // The API response is returned as is; whether the post is now marked or unmarked is
            // not read here.
            return response;
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorServiceUnavailable));
            }
        }
    }

    /**
     * This returns all contacts viewable for the microsite, from the cache when possible.
     * 
     * @param baseContext
     *            A valid context object to access the Android framework, likely "this.getApplicationContext()".
     * @param tenantServiceIdentifier
     *            The slug for this microsite.
     * @param tenantClientId
     *            The microsite Community ID.
     * @param isLegacyContactKey
     *            Whether contact keys are legacy keys; passed on when caching the individual profiles.
     * @param forceRefresh
     *            Skip the cached contact list and load it from the API.
     * @return A NetworkResponse holding the contacts on success, or an error message.
     */
    public NetworkResponse getContacts(Context baseContext, String tenantServiceIdentifier, String tenantClientId, boolean isLegacyContactKey, boolean forceRefresh) {
        
        //See if we can load the data from the cache. If not, then load from the API.
        //We don't want the control over this to be outside the network methods because the cache is maintained by this class,
        //it's not supposed to matter to callers where the data comes from.
        String responseString = null;
        // forceRefresh skips only the cache read. The API result is still written back to the
        // cache below.
        if (forceRefresh == false) {
            Log.v("NetworkManager", "Trying to load contact list from cache");
            responseString = getCachedContactList(baseContext, tenantServiceIdentifier);

            // An empty cached string is treated as a cache miss, so the list is fetched from the
            // API instead of returning an empty list.
            if (responseString == null || responseString.length() <= 0) {
                //Set to null so that we don't seem to have data and eventually go to the API too
                responseString = null;
            }
            else {
                Log.v("NetworkManager", "Found cached data!");
            }
        }

        //If we've been passed forceRefresh then we'll skip the cached data if there is any and reload from the API.
        //If the cache data is null that means we haven't found cached data at this point and need to load it from the API.
        NetworkResponse response = null;
        // This flag is true only when the data came from the API. It controls both the list cache
        // write and the per-contact cache writes in the loop.
        boolean updateCacheImmediately = false;
        if (responseString == null) {
            response = getContactsFromAPI(baseContext, tenantServiceIdentifier, tenantClientId);
            
            //The data comes from the API, so the cache needs to be updated with it.
            updateCacheImmediately = true;
        }
        
        // When the cached string is used, response is still null. The responseString check must
        // stay first so the short-circuit keeps response.success from being read.
        if (responseString != null || response.success) {
            ArrayList<Person> model = new ArrayList<Person>();
            
            // responseString is null here only when the data came from the API. Cached data skips
            // this block and goes straight to parsing.
            if (responseString == null) {
                //Take the data from the API response, but first check to see if we need to update the cache.
                if (updateCacheImmediately) {
                    try {
                        responseString = (String)response.data;
                        // The raw API string is cached before it is parsed. A body that later
                        // fails to parse is still stored and will be served from the cache on the
                        // next call without forceRefresh.
                        setCachedContactList(baseContext, tenantServiceIdentifier, responseString);
                    }
                    catch (Exception e) { responseString = ""; }
                }
            }
            
            // A blank body counts as success with an empty list. This differs from the other
            // methods, where an empty string fails JSON parsing and returns ErrorUnableToLoad. A
            // failed cast above also ends up here, because it leaves responseString as "".
            if (responseString == null || responseString.trim().length() == 0) {
                //No data, return an empty list   
                return new NetworkResponse(true, null, model);
            }
            
            //Convert the response string into a JSONArray object
            JSONArray array = null;
            try { array = new JSONArray(responseString); }
            catch (JSONException e) { 
                Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                if (e.getMessage() == null) { e.printStackTrace(); }
            }
        
            if (array == null) {
                //If unable to parse the data as JSON return an error message        
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
            else if (array.length() > 0) {
                //Parse the JSON objects into Person objects
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject currentResult = array.getJSONObject(i);
                        String currentContactKey = currentResult.optString("ContactKey");
                        
                        //When the data came from the API, also cache each contact's details individually.
                        if (updateCacheImmediately && currentContactKey.length() > 0) {
                            //Store the cache wrapped in a 'contacts' first-level property.
                            String cachedData = "{\"contacts\":[" + currentResult.toString() + "]}";
                            // Individual profiles are cached only when the list came from the API
                            // and the contact has a key. Each profile is stored as {"contacts":[
                            // {...} ]}, so it has the same shape as a single-profile response.
                            setCachedUserProfile(baseContext, tenantServiceIdentifier, currentContactKey, isLegacyContactKey, cachedData);
                        }

                        // Sometimes they're labelled FirstName and LastName, but if not this next part will parse the standard Display Name
                        String currentFirstName;
                        String currentLastName;
                        // FirstName and LastName are used only when both are non-empty. If either
                        // one is missing, both names are derived from DisplayName instead.
                        if (currentResult.optString("FirstName").length() > 0 && currentResult.optString("LastName").length() > 0) {
                            currentFirstName = currentResult.optString("FirstName");
                            currentLastName = currentResult.optString("LastName");
                        }
                        else {
                            String currentFirstNameAndMiddleName = "";
                            
                            // The last word of the display name is the last name, the rest is the first and middle name
                            String currentDisplayName = currentResult.optString("DisplayName");
                            // The display name is split on single spaces. The last word becomes
                            // the last name and the rest are rejoined with spaces as the first
                            // name. Example: "Mary Ann Smith" gives first "Mary Ann" and last
                            // "Smith".
                            ArrayList<String> splitDisplayNameArray = new ArrayList<String>(Arrays.asList(currentDisplayName.split(" ")));
                            if (splitDisplayNameArray.size() > 1) {
                                currentLastName = splitDisplayNameArray.get(splitDisplayNameArray.size() - 1);

                                // subList is a view of the original list, so it is copied into a
                                // new ArrayList before being iterated and rejoined.
                                splitDisplayNameArray = new ArrayList<String>(splitDisplayNameArray.subList(0, splitDisplayNameArray.size() - 1));
                                StringBuilder builder = new StringBuilder();
                                for(String current : splitDisplayNameArray) {
                                    if (builder.length() > 0) { builder.append(' '); }
                                    builder.append(current);
                                }
                                currentFirstNameAndMiddleName = builder.toString();
                            }
                            else {
                                currentLastName = "";
                            }
                            
                            currentFirstName = currentFirstNameAndMiddleName;
                        }

                        String currentPictureUrl;
                        // LargePictureUrl is preferred only when it is present and non-empty;
                        // otherwise PictureUrl is used. optString returns "" for a missing key, so
                        // the result is never null.
                        if (currentResult.has("LargePictureUrl") && currentResult.opt("LargePictureUrl") != null && currentResult.optString("LargePictureUrl").length() > 0) {
                            currentPictureUrl = currentResult.optString("LargePictureUrl");
                        } else {
                            currentPictureUrl = currentResult.optString("PictureUrl");
                        }
                        if (currentPictureUrl.startsWith("//")) { currentPictureUrl = "http:" + currentPictureUrl; }
                        
                        boolean currentIsCompany = false;
                        // IsCompany is read only when the key exists with a non-empty value. In
                        // every other case the contact is treated as a person, not a company.
                        if (currentResult.has("IsCompany") && currentResult.opt("IsCompany") != null && currentResult.optString("IsCompany").length() > 0) { currentIsCompany = currentResult.optBoolean("IsCompany"); }

                        String currentOrganizationName = "";
                        try {
                            // getJSONArray throws when WorkHistory is missing or not an array. The
                            // catch below leaves the organization name empty and keeps the
                            // contact. Only the first work history entry is used.
                            JSONArray workHistory = currentResult.getJSONArray("WorkHistory");
                            JSONObject firstResult = workHistory.optJSONObject(0);
                            if (firstResult != null) {
                                currentOrganizationName = firstResult.optString("OrganizationName");
                            }
                        }
                        catch (JSONException e) {
                            // No work history, the organization name stays empty
                        }
                        
                        model.add(new Person(currentContactKey, currentFirstName, currentLastName, null, currentPictureUrl, currentOrganizationName, currentIsCompany));
                    } 
                    catch (JSONException e) {
                        Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
                    }
                }
            }
            
            return new NetworkResponse(true, null, model);
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                // Reached only when the API call failed. A cached list never gets here because
                // responseString is then non-null.
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * Returns a NetworkResponse object with a list of Person objects in the data property, see the Model class for the
     * properties they have.
     * 
     * @param baseContext
     *            A valid context object to access the Android framework, likely "this.getApplicationContext()".
     * @param tenantServiceIdentifier
     *            The customer identifier we use for multitenancy.
     * @param tenantClientId
     *            The microsite Community ID.
     * @param searchTerms
     *            The text to search for.
     * @param searchAllAddresses
     *            Determines whether to search all addresses.
     * @param memberStatus
     *            A member status to filter search results by.
     * @param searchOnlyCompanies
     *            Determines whether to search for companies only.
     * @param overrideOptOut
     *            Determines whether to override the opt-out field.
     * @param contactStatusCode
     *            A contact status to filter search results by.
     * @param includeMiddleName
     *            Determines whether a middle name should be considered in the search.
     * @param limitToAcceptedTerms
     *            Determines whether to return only contacts who have accepted the terms.
     * @return A NetworkResponse holding the contacts found on success, or an error message.
     */
    public NetworkResponse searchDirectory(Context baseContext, String tenantServiceIdentifier, String tenantClientId, String searchTerms, boolean searchAllAddresses, String memberStatus, boolean searchOnlyCompanies, boolean overrideOptOut, String contactStatusCode, boolean includeMiddleName, boolean limitToAcceptedTerms) {
        
        NetworkResponse response = getDirectoryResultsFromAPI(baseContext, tenantServiceIdentifier, tenantClientId, searchTerms, searchAllAddresses, memberStatus, searchOnlyCompanies, overrideOptOut, contactStatusCode, includeMiddleName, limitToAcceptedTerms);
        
        if (response.success) {
            ArrayList<Person> model = new ArrayList<Person>();
            
            //Parse the data into an array of Person objects
            JSONArray array = null;
            String responseString = "";
            // A non-String data value leaves "" here, which fails parsing and returns
            // ErrorUnableToLoad.
            try { responseString = (String)response.data; }
            catch (Exception e) { }

            //Convert the response string into a JSONArray object
            try { array = new JSONArray(responseString); }
            catch (JSONException e) { 
                Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                if (e.getMessage() == null) { e.printStackTrace(); }
            }
        
            // Unlike getContacts, a blank body is not treated as an empty result here; it fails
            // parsing and returns an error.
            if (array == null) {
                //If unable to parse the data as JSON return an error message        
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
            else if (array.length() > 0) {
                //Parse the JSON objects into Person objects
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject currentResult = array.getJSONObject(i);
                        String currentContactKey = currentResult.optString("ContactKey");
                        
                        // Sometimes they're labelled FirstName and LastName, but if not this next part will parse the standard Display Name
                        String currentFirstName;
                        String currentLastName;
                        if (currentResult.optString("FirstName").length() > 0 && currentResult.optString("LastName").length() > 0) {
                            currentFirstName = currentResult.optString("FirstName");
                            currentLastName = currentResult.optString("LastName");
                        }
                        else {
                            String currentFirstNameAndMiddleName = "";
                            
                            // The last word of the display name is the last name, the rest is the first and middle name
                            String currentDisplayName = currentResult.optString("DisplayName");
                            ArrayList<String> splitDisplayNameArray = new ArrayList<String>(Arrays.asList(currentDisplayName.split(" ")));
                            if (splitDisplayNameArray.size() > 1) {
                                currentLastName = splitDisplayNameArray.get(splitDisplayNameArray.size() - 1);

                                splitDisplayNameArray = new ArrayList<String>(splitDisplayNameArray.subList(0, splitDisplayNameArray.size() - 1));
                                StringBuilder builder = new StringBuilder();
                                for(String current : splitDisplayNameArray) {
                                    if (builder.length() > 0) { builder.append(' '); }
                                    builder.append(current);
                                }
                                currentFirstNameAndMiddleName = builder.toString();
                            }
                            else {
                                currentLastName = "";
                            }
                            
                            currentFirstName = currentFirstNameAndMiddleName;
                        }

                        // Directory search results never get a picture, company flag or
                        // organization here, unlike getContacts, which reads all three from the
                        // same kind of JSON.
                        String currentPictureUrl = "";
                        
                        boolean currentIsCompany = false;

                        String currentOrganizationName = "";
                        
                        model.add(new Person(currentContactKey, currentFirstName, currentLastName, null, currentPictureUrl, currentOrganizationName, currentIsCompany));
                    } 
                    catch (JSONException e) {
                        Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
                    }
                }
            }
            
            return new NetworkResponse(true, null, model);
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * Returns a NetworkResponse object with a list of Announcement objects in the data property, see the Model classes
     * for the properties they have.
     * 
     * @param baseContext
     *            A valid context object to access the Android framework, likely "this.getApplicationContext()".
     * @param tenantServiceIdentifier
     *            The customer identifier we use for multitenancy.
     * @param tenantClientId
     *            The microsite Community ID.
     * @param announcementTypeFilter
     *            An announcement type to filter by.
     * @param includeAnnouncementsWithNoType
     *            Whether announcements without a type are included, used together with announcementTypeFilter.
     * @param communityKey
     *            Optional - the Key for the community to check.
     * @param micrositeGroupTypeRouteDesignKey
     *            Optional - a microsite type filter.
     * @param sortOrder
     *            The sort order of the results.
     * @param maxResults
     *            How many items to return.
     * @return A NetworkResponse holding the announcements on success, or an error message.
     */
    public NetworkResponse getAnnouncements(Context baseContext, String tenantServiceIdentifier, String tenantClientId, String announcementTypeFilter, Boolean includeAnnouncementsWithNoType, String communityKey, String micrositeGroupTypeRouteDesignKey, String sortOrder, Integer maxResults) {
        
        NetworkResponse response = getAnnouncementsFromAPI(baseContext, tenantServiceIdentifier, tenantClientId, announcementTypeFilter, includeAnnouncementsWithNoType, communityKey, micrositeGroupTypeRouteDesignKey, sortOrder, maxResults);
        
        if (response.success) {
            ArrayList<Announcement> model = new ArrayList<Announcement>();
            
            //Parse the data into an array of Announcement objects
            JSONArray array = null;
            String responseString = "";
            try { responseString = (String)response.data; }
            catch (Exception e) { }
            try { array = new JSONArray(responseString); }
            catch (JSONException e) { 
                Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                if (e.getMessage() == null) { e.printStackTrace(); }
            }
        
            if (array == null) {
                //If unable to parse the data as JSON return an error message        
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
            else if (array.length() > 0) {
                //Parse the JSON objects into Announcement objects
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject currentResult = array.getJSONObject(i);
                        String currentTitle = currentResult.optString("AnnouncementTitle");
                        String currentText = currentResult.optString("AnnouncementText");
                        String currentLinkUrl = currentResult.optString("LinkUrl");
                        String currentLinkText = currentResult.optString("LinkText");
                        String currentAnnouncementKey = currentResult.optString("AnnouncementKey");
                        
                        // CreatedOn is parsed directly with the Joda ISO parser, not with
                        // parseISO8601DateTime as the thread list does.
                        DateTime currentAnnouncementDate =  ISODateTimeFormat.dateTimeParser().parseDateTime(currentResult.optString("CreatedOn"));
                        
                        model.add(new Announcement(currentTitle, currentText, currentLinkUrl, currentLinkText, currentAnnouncementKey, currentAnnouncementDate));
                    } 
                    catch (JSONException e) {
                        // A malformed announcement is logged and skipped, and the rest are still
                        // returned.
                        Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
                    }
                }
            }
            
            // Announcements keep the order the API returned, so any ordering comes from the
            // sortOrder argument.
            return new NetworkResponse(true, null, model);
        }
        else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            }
            else {
                return new NetworkResponse(false, baseContext.getString(R.string.ErrorUnableToLoad));
            }
        }
    }
}
