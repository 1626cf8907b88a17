/*
 * Talks to the member community web API for the app and turns its JSON replies into model objects.
 * Public methods call a private request builder, which forms a tenant URL with getHlApiUrl and an
 * optional JSON, array or multipart body, then sends it through doAPIRequest; feeds, analytics and
 * the tenant list go through doHttpGet or doHttpPost instead. Each layer returns a NetworkResponse
 * whose data stays the raw reply string until a public method parses it or checks a [true] reply,
 * filling in localized messages on failure. Credentials come from tokens stored per tenant, not
 * from the key arguments callers pass. The tenant catalog, profiles and contact list are cached in
 * memory fields backed by PreferencesManager, and every call blocks on network I/O.
 */
package net.rd.android.membercentric.api;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.Log;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pkmmte.pkrss.Article;
import com.pkmmte.pkrss.Callback;
import com.pkmmte.pkrss.PkRSS;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.Announcement;
import net.rd.android.membercentric.model.BlogComment;
import net.rd.android.membercentric.model.BlogEntry;
import net.rd.android.membercentric.model.BlogRelatedLink;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.CommunityInvitation;
import net.rd.android.membercentric.model.DiscussionMessage;
import net.rd.android.membercentric.model.DiscussionThread;
import net.rd.android.membercentric.model.Event;
import net.rd.android.membercentric.model.FileAttachmentDto;
import net.rd.android.membercentric.model.FriendRequest;
import net.rd.android.membercentric.model.HLSSOToken;
import net.rd.android.membercentric.model.InboxMessage;
import net.rd.android.membercentric.model.Library;
import net.rd.android.membercentric.model.LibraryComment;
import net.rd.android.membercentric.model.LibraryDocument;
import net.rd.android.membercentric.model.LibraryFile;
import net.rd.android.membercentric.model.LibraryRelatedLink;
import net.rd.android.membercentric.model.MentionContact;
import net.rd.android.membercentric.model.OAuthToken;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.PasswordAuthToken;
import net.rd.android.membercentric.model.Person;
import net.rd.android.membercentric.model.Tweet;
import net.rd.android.membercentric.model.VolunteerOpportunity;
import net.rd.android.membercentric.parser.CommunitiesParser;
import net.rd.android.membercentric.parser.TenantCatalogParser;
import net.rd.android.membercentric.util.Tools;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class NetworkManager {
    /**
     * Contact key that stands for the signed-in user. getUserProfileJson swaps it in for a null or
     * empty key, sends it to the who-am-I endpoint instead of a contact lookup, and caches the
     * result under it; hasCachedSelfProfileData reads that entry back.
     */
    private static final String PROFILE_SELF = "SELF";
    /**
     * Created once when the class loads. The private constructor leaves getInstance as the only
     * access, so every caller shares the cache fields below.
     */
    private static final NetworkManager instance = new NetworkManager();
    private static final String TAG = "NetworkManager";

    /**
     * Cut-off for timestamps without a fraction. A value shorter than 21 characters is taken to
     * end in seconds and Z: its first 19 characters (yyyy-MM-ddTHH:mm:ss) are kept and ".00Z" is
     * added, because the dateTime formatter used on it needs a fractional second. A 20-character
     * value thus becomes a 23-character one ending in ".00Z"; a value of 21 characters or more is
     * parsed unchanged.
     */
    private static final int TIMESTAMP_LENGTH = 21;

    /**
     * Memory copy of the last tenant catalog JSON, holding either the express list or one branded
     * tenant, whichever mode saved last. An empty string means nothing is held, and reads fall
     * through to preferences.
     */
    private String c_tenantCatalog = "";
    /**
     * Profile JSON per tenant and contact, keyed tenant + "_v2_" + key or tenant + "_v2_LEGACY_" +
     * key. It holds both full profiles and the wrapped list entries that getContacts writes.
     * Hashtable locks each single call, not sequences of calls.
     */
    private Hashtable<String, String> c_userProfiles = new Hashtable<>();
    /**
     * Contact list JSON, one entry per tenant under the key tenant + "_v2_".
     */
    private Hashtable<String, String> c_contactList = new Hashtable<>();

    /**
     * Shared matcher for a fraction of seconds right before a final Z, such as ".123Z".
     * parseISO8601DateTime resets it with each input instead of compiling the pattern per call, so
     * its state changes with every date parsed.
     */
    private Matcher dateTimeEndsWithMillisecondsMatcher;

    private NetworkManager() {
        // Built against an empty string; it is only used after reset(input).
        dateTimeEndsWithMillisecondsMatcher = Pattern.compile("(\\.)(\\d)+Z$").matcher("");
    }

    public static NetworkManager getInstance() {
        return instance;
    }

    /**
     * Opens an HTTPS connection and tries to install TLSSocketFactory on it. If building or
     * setting the factory throws, the error is only logged and the connection keeps its default
     * socket factory, so the request still goes out. The cast needs an https URL; any other scheme
     * throws ClassCastException to the caller.
     */
    private HttpsURLConnection getSecureConnection(URL url) throws IOException {
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        SSLSocketFactory sslFactory;
        try {
            sslFactory = new TLSSocketFactory();
            conn.setSSLSocketFactory(sslFactory);
        } catch (Exception e) {
            Log.e(TAG, "Failed to set custom SSL socket factory on request: " + e.getMessage());
        }
        return conn;
    }

    /**
     * Loads the organization list in one of two modes: with no branded code, the express catalog
     * parsed as a list; with a code, a single branded tenant. Each mode tries the cache when
     * preferCached, then the API, then the cache as a fallback, but only if preferCached was false
     * and the API failed. Cached data counts only if its first or only organization has a
     * non-empty IAM key. Success stores the list in AppMgr and returns it as data; if every source
     * fails, the result is ErrorUnableToLoad with no data.
     */
    public NetworkResponse getTenantCatalog(Context context, boolean preferCached, String brandedVersionTenantCode) {
        List<Organization> orgList = new ArrayList<Organization>();

        if (TextUtils.isEmpty(brandedVersionTenantCode)) {
            List<Organization> expressTenantCatalog = null;
            String json = null;
            // Cached text comes from memory when non-empty, else from preferences. The same cache
            // slot also holds branded tenant details, so what is read here depends on which mode
            // saved last.
            if (preferCached) {
                Log.v(TAG, "Trying to load tenant catalog from cache");
                json = getCachedTenantCatalog(context);
                if (!TextUtils.isEmpty(json)) {
                    expressTenantCatalog = parseExpressTenantCatalog(json);
                    if (expressTenantCatalog != null && !expressTenantCatalog.isEmpty()) {
                        // Integrity check to ensure first catalog item has an IAM key
                        Organization org = expressTenantCatalog.get(0);
                        if (TextUtils.isEmpty(org.getHlIAMKey())) {
                            // Looks like a bad catalog
                            expressTenantCatalog = null;
                        }
                    }
                }
            }

            // Reached when preferCached is false or when the cache gave nothing valid.
            if (expressTenantCatalog == null) {
                // The branded code is empty in this branch, so getTenantCatalogFromAPI calls the
                // plain tenants endpoint without any credentials.
                NetworkResponse response = getTenantCatalogFromAPI(context, brandedVersionTenantCode);
                if (response.success) {
                    try {
                        json = (String) response.data;
                        expressTenantCatalog = parseExpressTenantCatalog(json);
                        // An API result skips the IAM key check that the cache path applies: any
                        // list the parser returns, even an empty one, is cached in memory and
                        // preferences and then used.
                        if (expressTenantCatalog != null) {
                            setCachedTenantCatalog(context, json);
                            Log.v(TAG, "Tenant catalog loaded from API successfully");
                        } else {
                            Log.e(TAG, "Failed to parse tenant catalog!");
                        }
                    } catch (Exception e) {
                        // Exceptions from the cast or from caching are logged here; whatever
                        // expressTenantCatalog holds by then is used below.
                        Log.e(TAG, "Error trying to serialize tenant catalog JSON: " + e.getMessage());
                    }
                } else {
                    // With preferCached true the cache was already read above, so a second read
                    // would give the same answer and is skipped.
                    if (!preferCached) {
                        Log.v(TAG, "Trying to load tenant catalog from cache as a fallback");
                        json = getCachedTenantCatalog(context);
                        // No empty check comes before parsing: parseExpressTenantCatalog catches
                        // the failure from empty or null text and returns null.
                        expressTenantCatalog = parseExpressTenantCatalog(json);
                        if (expressTenantCatalog != null && !expressTenantCatalog.isEmpty()) {
                            // Integrity check to ensure first catalog item has an IAM key
                            Organization org = expressTenantCatalog.get(0);
                            if (TextUtils.isEmpty(org.getHlIAMKey())) {
                                // Looks like a bad catalog
                                expressTenantCatalog = null;
                            }
                        }
                    }
                }
            }

            // Reached when every source failed or gave a catalog whose first entry lacks an IAM
            // key.
            if (expressTenantCatalog == null) {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }

            orgList.addAll(expressTenantCatalog);
        } else {
            // Branded mode mirrors the express branch but parses a single Organization with
            // parseBrandedTenantDetails and checks that tenant's IAM key. It shares the catalog
            // cache slot with the express mode, so the cache holds whichever shape, list or single
            // tenant, was saved last.
            Organization brandedTenantDetails = null;
            String json = null;
            if (preferCached) {
                Log.v(TAG, "Trying to load tenant details from cache");
                json = getCachedTenantCatalog(context);
                if (!TextUtils.isEmpty(json)) {
                    brandedTenantDetails = parseBrandedTenantDetails(json);
                    if (brandedTenantDetails != null) {
                        // Integrity check to ensure the tenant has an IAM key
                        if (TextUtils.isEmpty(brandedTenantDetails.getHlIAMKey())) {
                            // Looks like a bad catalog
                            brandedTenantDetails = null;
                        }
                    }
                }
            }

            if (brandedTenantDetails == null) {
                // A non-empty code makes getTenantCatalogFromAPI request the branded endpoint with
                // the code upper-cased.
                NetworkResponse response = getTenantCatalogFromAPI(context, brandedVersionTenantCode);
                if (response.success) {
                    try {
                        json = (String) response.data;
                        // As in the express branch, the API result is cached without the IAM key
                        // check.
                        brandedTenantDetails = parseBrandedTenantDetails(json);
                        if (brandedTenantDetails != null) {
                            setCachedTenantCatalog(context, json);
                            Log.v(TAG, "Tenant details loaded from API successfully");
                        } else {
                            Log.e(TAG, "Failed to parse tenant details!");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error trying to serialize tenant details JSON: " + e.getMessage());
                    }
                } else {
                    // Cache fallback happens only when preferCached was false, for the same reason
                    // as in the express branch.
                    if (!preferCached) {
                        Log.v(TAG, "Trying to load tenant details from cache as a fallback");
                        json = getCachedTenantCatalog(context);
                        if (!TextUtils.isEmpty(json)) {
                            brandedTenantDetails = parseBrandedTenantDetails(json);
                            if (brandedTenantDetails != null) {
                                // Integrity check to ensure the tenant has an IAM key
                                if (TextUtils.isEmpty(brandedTenantDetails.getHlIAMKey())) {
                                    // Looks like a bad catalog
                                    brandedTenantDetails = null;
                                }
                            }
                        }
                    }
                }
            }

            if (brandedTenantDetails == null) {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }

            // The branded list always has exactly one entry.
            orgList.add(brandedTenantDetails);
        }

        // An empty express catalog reaches here with an empty list: AppMgr keeps its old list, and
        // the method still returns success with an empty list.
        if (!orgList.isEmpty()) {
            AppMgr.getInstance().setOrgList(orgList);

            // The selected organization is swapped for the fresh object with the same tenant code,
            // compared case-insensitively, so AppMgr stops holding the old instance and its old
            // field values. If no entry matches, the old selection stays. Each listed organization
            // needs a non-null tenant code, since equalsIgnoreCase is called on it.
            Organization selectedOrg = AppMgr.getInstance().getSelectedOrg();
            if (selectedOrg != null && !TextUtils.isEmpty(selectedOrg.getTenantCode())) {
                for (Organization org : orgList) {
                    if (org.getTenantCode().equalsIgnoreCase(selectedOrg.getTenantCode())) {
                        AppMgr.getInstance().setSelectedOrg(org);
                        break;
                    }
                }
            }
        }
        // The message is null on success; data is the List<Organization>.
        return new NetworkResponse(true, null, orgList);
    }

    /**
     * Posts the session JSON to the analytics gateway through doHttpPost with an AnalyticsToken
     * header; no tenant token or IAM key is sent. If the fixed URL cannot be built, the method
     * returns null rather than a NetworkResponse, so callers must check for null. analyticsData
     * must be non-null because its toString is sent as the body.
     */
    public NetworkResponse startAnalyticsSession(Context context, JSONObject analyticsData) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        headers.put("AnalyticsToken", "YOUR_ANALYTICS_TOKEN");
        URL url;
        try {
            url = new URL("https://analytics-gateway.example/Analytics/StartSession");
        } catch (Exception e) {
            Log.e(TAG, "Malformed URL");
            return null;
        }
        // "POST" matches doHttpPost's case-insensitive check, so the JSON body is written with a
        // JSON content type.
        return doHttpPost(context, url, "POST", analyticsData.toString(), headers);
    }

    /**
     * Same flow as startAnalyticsSession against the end-session endpoint, including the null
     * return when the URL cannot be built.
     */
    public NetworkResponse endAnalyticsSession(Context context, JSONObject analyticsData) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        headers.put("AnalyticsToken", "YOUR_ANALYTICS_TOKEN");
        URL url;
        try {
            url = new URL("https://analytics-gateway.example/Analytics/EndSession");
        } catch (Exception e) {
            Log.e(TAG, "Malformed URL");
            return null;
        }
        return doHttpPost(context, url, "POST", analyticsData.toString(), headers);
    }

    /**
     * Logs an ad view. The id goes in the query string and the body is null, so doHttpPost writes
     * no body and sets no request method explicitly. Returns null if the URL cannot be built.
     */
    public NetworkResponse logAdImpression(Context context, int adId) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        headers.put("AnalyticsToken", "YOUR_ANALYTICS_TOKEN");
        URL url;
        try {
            url = new URL("https://analytics-gateway.example/Analytics/AdImpression?adId=" + Integer.toString(adId));
        } catch (Exception e) {
            Log.e(TAG, "Malformed URL");
            return null;
        }
        return doHttpPost(context, url, "POST", null, headers);
    }

    /**
     * Click counterpart of logAdImpression, with the same bodiless request and the same null
     * return when the URL cannot be built.
     */
    public NetworkResponse logAdClickthrough(Context context, int adId) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        headers.put("AnalyticsToken", "YOUR_ANALYTICS_TOKEN");
        URL url;
        try {
            url = new URL("https://analytics-gateway.example/Analytics/AdClickthrough?adId=" + Integer.toString(adId));
        } catch (Exception e) {
            Log.e(TAG, "Malformed URL");
            return null;
        }
        return doHttpPost(context, url, "POST", null, headers);
    }

    /**
     * Returns the profile as raw JSON text in data, not a parsed model. A null or empty contact
     * key means the signed-in user. Unless forceRefresh, a non-empty cached entry is returned at
     * once; an entry starting with {"contacts": is the wrapped list item getContacts stores, and
     * it is treated as a miss so the profile gets fetched. A fetched profile replaces the cache
     * entry under the same legacy or non-legacy key.
     */
    public NetworkResponse getUserProfileJson(Context context, String tenantCode, String clientId, String contactKey, boolean isLegacyContactKey, boolean forceRefresh) {
        if (contactKey == null || contactKey.length() == 0) {
            contactKey = PROFILE_SELF;
        }
        NetworkResponse response;
        // forceRefresh skips only the cache read; the fresh result is still written back below.
        if (!forceRefresh) {
            String jsonData = getCachedUserProfile(context, tenantCode, contactKey, isLegacyContactKey);
            // An empty string is a miss too, so a profile stored as empty, which is what a null
            // becomes in setCachedUserProfile, is fetched again.
            if (jsonData != null && jsonData.length() > 0 && !jsonData.startsWith("{\"contacts\":")) {
                // Cached ok
                return new NetworkResponse(true, null, jsonData);
            }
        }
        // SELF goes to the who-am-I endpoint. Any other key goes to the contact endpoint, where
        // the legacy flag picks the query parameter name.
        if (contactKey.equals(PROFILE_SELF)) {
            response = getSelfProfileFromAPI(context, tenantCode, clientId);
        } else {
            response = getUserProfileFromAPI(context, tenantCode, clientId, contactKey, isLegacyContactKey);
        }
        if (response.success) {
            try {
                // The cast fails only for non-string data; that is logged and the data is returned
                // anyway, just not cached.
                String jsonString = (String) response.data;
                setCachedUserProfile(context, tenantCode, contactKey, isLegacyContactKey, jsonString);
            } catch (Exception e) {
                Log.w(TAG, "Error trying to serialize user profile JSON: " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
            }
            return new NetworkResponse(true, null, response.data);
        } else {
            // getSelfProfileFromAPI and getUserProfileFromAPI always set a message on failure, so
            // theirs is kept.
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            } else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * The filter string picks the endpoint in getCommunitiesFromAPI: "mine" uses GetMyCommunities,
     * "canJoin" uses GetCommunitiesICanJoin, and null or any other value uses
     * GetViewableCommunities. Data is already a parsed List<Community>, not text.
     */
    public NetworkResponse getMyCommunities(Context context, String tenantCode) {
        return getCommunitiesFromAPI(context, tenantCode, "mine");
    }

    /**
     * Null keeps the default, the viewable communities endpoint.
     */
    public NetworkResponse getViewableCommunities(Context context, String tenantCode) {
        return getCommunitiesFromAPI(context, tenantCode, null);
    }

    /**
     * Communities the user may join. joinCommunity and leaveCommunity later move entries between
     * the joinable and my-communities lists that AppMgr holds.
     */
    public NetworkResponse getJoinableCommunities(Context context, String tenantCode) {
        return getCommunitiesFromAPI(context, tenantCode, "canJoin");
    }

    /**
     * Fetches one page of members, sending startRecord and endRecord in a POST body, and maps each
     * JSON object to a Person. A non-object entry throws in getJSONObject and is skipped with a
     * log line. An unparseable body is ErrorUnableToLoad, while an empty array is a success with
     * an empty list.
     */
    public NetworkResponse getCommunityMembers(Context context, String tenantCode, String clientId, String communityKey, int startRecord, int endRecord) {
        NetworkResponse response = getCommunityMembersFromAPI(context, tenantCode, clientId, communityKey, startRecord, endRecord);
        if (response.success) {
            List<Person> memberList = new ArrayList<Person>();
            String resultString = "";

            // Non-string data throws here and leaves resultString empty, which then fails to parse
            // below.
            try {
                resultString = (String) response.data;
            } catch (Exception e) {

            }

            JSONArray jArray;
            try {
                jArray = new JSONArray(resultString);
            } catch (JSONException e) {
                Log.w(TAG, "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                jArray = null;
            }
            // Null means the body did not parse as a JSON array.
            if (jArray == null) {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }

            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        JSONObject jPerson = jArray.getJSONObject(i);

                        String contactKey = jPerson.optString("ContactKey");
                        String firstName = jPerson.optString("FirstName");
                        String lastName = jPerson.optString("LastName");
                        String displayName = jPerson.optString("DisplayName");
                        // A non-empty LargePictureUrl wins; otherwise PictureUrl is used, which
                        // may itself be empty.
                        String pictureUrl = ((jPerson.has("LargePictureUrl") && jPerson.opt("LargePictureUrl") != null && jPerson.optString("LargePictureUrl").length() > 0) ? jPerson.optString("LargePictureUrl") : jPerson.optString("PictureUrl"));
                        // IsCompany counts only when present and not an empty string; otherwise
                        // the flag is false.
                        boolean isCompany = ((jPerson.has("IsCompany") && jPerson.opt("IsCompany") != null && jPerson.optString("IsCompany").length() > 0) ? jPerson.optBoolean("IsCompany") : false);

                        // The display name passes through as is and the organization is null,
                        // unlike getContacts, which splits names and reads work history.
                        Person member = new Person(contactKey, firstName, lastName, displayName, pictureUrl, null, isCompany);
                        memberList.add(member);
                    } catch (JSONException e) {
                        Log.w(TAG, "Error parsing JSON: " + e.getMessage());
                    }
                }
            }
            // An empty array also lands here, as a success with an empty list.
            return new NetworkResponse(true, null, memberList);
        } else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            } else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * Fetches one document and parses the body as a single JSON object through
     * parseLibraryDocumentJSON. getLibraryDocumentFromAPI builds its success with a null message,
     * so an unparseable body ends in ErrorUnableToLoad. A document whose parse throws comes back
     * as a failure with no message at all.
     */
    public NetworkResponse getLibraryDocument(Context context, String tenantCode, String clientId, String documentKey) {
        NetworkResponse response = getLibraryDocumentFromAPI(context, tenantCode, clientId, documentKey);
        if (response.success) {
            String resultString = "";

            try {
                resultString = (String) response.data;
            } catch (Exception e) {

            }

            JSONObject jObj;
            try {
                jObj = new JSONObject(resultString);
            } catch (JSONException e) {
                Log.w(TAG, "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                jObj = null;
            }
            if (jObj == null) {
                if (response.message != null) {
                    return new NetworkResponse(false, response.message);
                }
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }

            LibraryDocument libDocument = parseLibraryDocumentJSON(jObj);
            // parseLibraryDocumentJSON returns null only when something inside it throws.
            if (libDocument != null) {
                return new NetworkResponse(true, null, libDocument);
            } else {
                return new NetworkResponse(false);
            }
        } else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            } else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * Lists the documents of one library. A null libraryKey is left out of the request body, and
     * daysBack or maxRecords of zero or less are sent as 9999. Documents whose parse fails are
     * dropped, so the list can be shorter than the reply array.
     */
    public NetworkResponse getLibraryDocuments(Context context, String tenantCode, String clientId, String libraryKey, int daysBack, int maxRecords) {
        NetworkResponse response = getLibraryDocumentsFromAPI(context, tenantCode, clientId, libraryKey, daysBack, maxRecords);
        if (response.success) {
            List<LibraryDocument> libDocuments = new ArrayList<LibraryDocument>();
            String resultString = "";

            try {
                resultString = (String) response.data;
            } catch (Exception e) {

            }

            JSONArray jArray;
            try {
                jArray = new JSONArray(resultString);
            } catch (JSONException e) {
                Log.w(TAG, "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                jArray = null;
            }
            if (jArray == null) {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }

            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        // getJSONObject throws on a non-object entry, which is logged and skipped.
                        JSONObject jObj = jArray.getJSONObject(i);
                        LibraryDocument libDocument = parseLibraryDocumentJSON(jObj);
                        if (libDocument != null) {
                            libDocuments.add(libDocument);
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, "Error parsing JSON: " + e.getMessage());
                    }
                }
            }
            return new NetworkResponse(true, null, libDocuments);
        } else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            } else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * Documents of the signed-in user. maxRecords goes into the query string unchanged, so zero or
     * a negative number is sent as given, unlike getLibraryDocuments, which substitutes 9999.
     */
    public NetworkResponse getMyLibraryDocuments(Context context, String tenantCode, String clientId, int maxRecords) {
        NetworkResponse response = getMyLibraryDocumentsFromAPI(context, tenantCode, clientId, maxRecords);
        if (response.success) {
            List<LibraryDocument> libDocuments = new ArrayList<LibraryDocument>();
            String resultString = "";

            try {
                resultString = (String) response.data;
            } catch (Exception e) {

            }

            JSONArray jArray;
            try {
                jArray = new JSONArray(resultString);
            } catch (JSONException e) {
                Log.w(TAG, "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                jArray = null;
            }
            if (jArray == null) {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }

            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        JSONObject jObj = jArray.getJSONObject(i);
                        LibraryDocument libDocument = parseLibraryDocumentJSON(jObj);
                        if (libDocument != null) {
                            libDocuments.add(libDocument);
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, "Error parsing JSON: " + e.getMessage());
                    }
                }
            }
            return new NetworkResponse(true, null, libDocuments);
        } else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            } else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * Favorite documents, parsed like getLibraryDocuments; the request is a POST whose body is an
     * empty JSON object.
     */
    public NetworkResponse getMyFavoriteLibraryDocuments(Context context, String tenantCode, String clientId) {
        NetworkResponse response = getMyFavoriteLibraryDocumentsFromAPI(context, tenantCode, clientId);
        if (response.success) {
            List<LibraryDocument> libDocuments = new ArrayList<LibraryDocument>();
            String resultString = "";

            try {
                resultString = (String) response.data;
            } catch (Exception e) {

            }

            JSONArray jArray;
            try {
                jArray = new JSONArray(resultString);
            } catch (JSONException e) {
                Log.w(TAG, "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                jArray = null;
            }
            if (jArray == null) {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }

            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        JSONObject jObj = jArray.getJSONObject(i);
                        LibraryDocument libDocument = parseLibraryDocumentJSON(jObj);
                        if (libDocument != null) {
                            libDocuments.add(libDocument);
                        }
                    } catch (JSONException e) {
                        Log.w(TAG, "Error parsing JSON: " + e.getMessage());
                    }
                }
            }
            return new NetworkResponse(true, null, libDocuments);
        } else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            } else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    /**
     * Builds Library objects from the reply, keeping only entries whose CanView is true or absent;
     * CanPost defaults to false and EntryCount to 0. Non-object entries give null from
     * optJSONObject and are skipped without an exception.
     */
    public NetworkResponse getLibraryList(Context context, String tenantCode, String clientId) {
        NetworkResponse response = getLibraryListFromAPI(context, tenantCode, clientId);
        if (response.success) {
            List<Library> libs = new ArrayList<Library>();
            String resultString = "";

            try {
                resultString = (String) response.data;
            } catch (Exception e) {

            }

            JSONArray jArray;
            try {
                jArray = new JSONArray(resultString);
            } catch (JSONException e) {
                Log.w(TAG, "Could not parse JSON data (maybe empty response?): " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                jArray = null;
            }
            if (jArray == null) {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }

            if (jArray.length() > 0) {
                JSONObject jObj;
                for (int i = 0; i < jArray.length(); i++) {
                    jObj = jArray.optJSONObject(i);
                    if (jObj != null) {
                        String libKey = jObj.optString("LibraryKey");
                        String libName = jObj.optString("LibraryName");
                        String libDesc = jObj.optString("LibraryDescription");
                        String libUrl = jObj.optString("LibraryUrl");
                        int entryCount = jObj.optInt("EntryCount");
                        boolean canPost = jObj.optBoolean("CanPost", false);
                        boolean canView = jObj.optBoolean("CanView", true);
                        String communityKey = jObj.optString("CommunityKey");
                        String communityName = jObj.optString("CommunityName");

                        // An entry with CanView false is left out of the list entirely.
                        if (canView) {
                            // The final argument is always true, since only viewable libraries get
                            // this far.
                            Library lib = new Library(libKey, libName, libDesc, libUrl, communityKey, communityName, entryCount, canPost, true);
                            libs.add(lib);
                        }
                    }
                }
            }
            return new NetworkResponse(true, null, libs);
        } else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            } else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    //region Library writes and blogs

    /*
     * Helper class for communication with the Member Centric API.
     *
     */

	/* Library endpoint */
	public NetworkResponse createLibraryDocument(Context context, String tenantCode, String sessionID, String libraryKey, String documentName, String description, ArrayList<FileAttachmentDto> attachments, ContentResolver contentResolver) {
		// Uploads a new document with its attachments as one multipart POST, then parses the reply
		// as a LibraryDocument. Only a thrown exception counts as failure here: a reply whose
		// document parse fails still returns success with null data. A failed upload keeps the
		// message from createLibraryDocumentInAPI, which for a body-building error is the
		// exception's own message.
		NetworkResponse apiResponse = createLibraryDocumentInAPI(context, tenantCode, sessionID, libraryKey, documentName, description, attachments, contentResolver);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		// A reply that is not a JSON object makes the parse below throw, which the catch turns
		// into ErrorServiceUnavailable.
		String data = (String) apiResponse.data; 
		
		try {
			JSONObject json = new JSONObject(data);
			LibraryDocument libraryDocument = parseLibraryDocumentJSON(json);
			
			return new NetworkResponse(true, null, libraryDocument);
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}
	
	/**
	 * Marks a document as a favorite. On success the API response is returned untouched: its body
	 * is not checked, unlike the comment and link calls, which parse a reply.
	 */
	public NetworkResponse addLibraryDocumentToFavorites(Context context, String tenantCode, String sessionID, String libraryDocumentKey) {
		NetworkResponse apiResponse = addLibraryDocumentToFavoritesInAPI(context, tenantCode, sessionID, libraryDocumentKey);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		return apiResponse;
	}

	/**
	 * Removes the favorite with a DELETE request; the reply passes through unchecked, as in
	 * addLibraryDocumentToFavorites.
	 */
	public NetworkResponse removeLibraryDocumentFromFavorites(Context context, String tenantCode, String sessionID, String libraryDocumentKey) {
		NetworkResponse apiResponse = removeLibraryDocumentFromFavoritesInAPI(context, tenantCode, sessionID, libraryDocumentKey);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		return apiResponse;
	}

	/**
	 * Recommends a document with a bodiless POST carrying the key in the query string; the reply
	 * is not inspected.
	 */
	public NetworkResponse addLibraryDocumentRecommendation(Context context, String tenantCode, String sessionID, String libraryDocumentKey) {
		NetworkResponse apiResponse = addLibraryDocumentRecommendationInAPI(context, tenantCode, sessionID, libraryDocumentKey);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		return apiResponse;
	}

	/**
	 * Withdraws the recommendation with a DELETE to the delete-recommendation endpoint; the reply
	 * passes through.
	 */
	public NetworkResponse removeLibraryDocumentRecommendation(Context context, String tenantCode, String sessionID, String libraryDocumentKey) {
		NetworkResponse apiResponse = removeLibraryDocumentRecommendationInAPI(context, tenantCode, sessionID, libraryDocumentKey);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		return apiResponse;
	}

	/**
	 * Posts {"CommentBody": text} and expects the created comment back. parseLibraryCommentJSON
	 * returns null only for a null object, so any JSON object reply becomes a LibraryComment, with
	 * empty fields where data is missing; a reply that is not an object throws and becomes
	 * ErrorServiceUnavailable.
	 */
	public NetworkResponse createLibraryComment(Context context, String tenantCode, String sessionID, String libraryDocumentKey, String commentBody) {
		NetworkResponse apiResponse = createLibraryCommentInAPI(context, tenantCode, sessionID, libraryDocumentKey, commentBody);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		String data = (String) apiResponse.data; 
		
		try {
			JSONObject json = new JSONObject(data);
			LibraryComment libraryComment = parseLibraryCommentJSON(json);
			if (libraryComment != null) {
				return new NetworkResponse(true, null, libraryComment);
			} else {
				Log.e("NetworkManager", "Add comment request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	/**
	 * Edits a comment addressed by its own key, not the document key, with the same reply handling
	 * as createLibraryComment.
	 */
	public NetworkResponse editLibraryComment(Context context, String tenantCode, String sessionID, String libraryDocumentCommentKey, String commentBody) {
		NetworkResponse apiResponse = editLibraryCommentInAPI(context, tenantCode, sessionID, libraryDocumentCommentKey, commentBody);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		String data = (String) apiResponse.data; 
		
		try {
			JSONObject json = new JSONObject(data);
			LibraryComment libraryComment = parseLibraryCommentJSON(json);
			if (libraryComment != null) {
				return new NetworkResponse(true, null, libraryComment);
			} else {
				Log.e("NetworkManager", "Edit comment request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	/**
	 * Deletes a comment with a DELETE request and expects a reply like [true]. [false] gives
	 * false, and an empty array or a non-array reply throws; both paths end in
	 * ErrorServiceUnavailable. On success the original response is returned.
	 */
	public NetworkResponse deleteLibraryComment(Context context, String tenantCode, String sessionID, String libraryDocumentCommentKey) {
		NetworkResponse apiResponse = deleteLibraryCommentInAPI(context, tenantCode, sessionID, libraryDocumentCommentKey);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		String data = (String) apiResponse.data;
		
		try {
			JSONArray json = new JSONArray(data);
			boolean success = json.getBoolean(0);
			if (success) {
				return apiResponse;
			} else {
				Log.e("NetworkManager", "Delete comment request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	/**
	 * Adds a related link and builds the model straight from RelatedLinkKey, ItemKey and Url in
	 * the reply, with a null contributor. Missing fields become empty strings, so only a reply
	 * that is not a JSON object fails.
	 */
	public NetworkResponse createLibraryRelatedLink(Context context, String tenantCode, String sessionID, String libraryDocumentKey, String linkUrl) {
		NetworkResponse apiResponse = createLibraryRelatedLinkInAPI(context, tenantCode, sessionID, libraryDocumentKey, linkUrl);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		String data = (String) apiResponse.data; 
		
		try {
			JSONObject json = new JSONObject(data);
			String libraryDocumentRelatedLinkKey = json.optString("RelatedLinkKey");
			String documentKey = json.optString("ItemKey");
			String url = json.optString("Url");
			
			LibraryRelatedLink libraryRelatedLink = new LibraryRelatedLink(libraryDocumentRelatedLinkKey, documentKey, url, null);
			
			return new NetworkResponse(true, null, libraryRelatedLink);
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	/**
	 * Deletes a related link by its own key; success needs a [true] reply, as in
	 * deleteLibraryComment.
	 */
	public NetworkResponse deleteLibraryRelatedLink(Context context, String tenantCode, String sessionID, String libraryDocumentRelatedLinkKey) {
		NetworkResponse apiResponse = deleteLibraryRelatedLinkInAPI(context, tenantCode, sessionID, libraryDocumentRelatedLinkKey);
		
		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		String data = (String) apiResponse.data;
		
		try {
			JSONArray json = new JSONArray(data);
			boolean success = json.getBoolean(0);
			if (success) {
				return apiResponse;
			} else {
				Log.e("NetworkManager", "Delete related link request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}
	
	/* Blog endpoint */
	public NetworkResponse getBlogEntries(Context context, String tenantCode, String sessionID, String groupingType, int maxRecords) {
		// Lists blog entries for a grouping type; a maxRecords of zero or less is sent as 30 by
		// getBlogEntriesFromAPI. A non-object element is logged and skipped, and an entry whose
		// parse throws comes back null from parseBlogEntryJSON and is dropped. An unparseable body
		// is ErrorUnableToLoad, while an empty array is a success with an empty list.
		NetworkResponse apiResponse = getBlogEntriesFromAPI(context, tenantCode, sessionID, groupingType, maxRecords);

		if (apiResponse.success) {
			ArrayList<BlogEntry> blogEntries = new ArrayList<BlogEntry>();
			String data = "";
			try {
				data = (String) apiResponse.data;
			} catch (Exception ex) {
				// Leave data blank
			}

			JSONArray blogsJSON = null;
			try {
				blogsJSON = new JSONArray(data);
			} catch (JSONException e) {
				Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + e.getMessage());
				if (e.getMessage() == null)
					e.printStackTrace();
			}

			// Null here means the body did not parse as a JSON array.
			if (blogsJSON != null) {
				/* Read blogs from mobile API results */
				if (blogsJSON.length() > 0) {

					for (int i = 0; i < blogsJSON.length(); i++) {
						try {
							BlogEntry blogEntry = parseBlogEntryJSON(blogsJSON.getJSONObject(i));
							if (blogEntry != null) {
								blogEntries.add(blogEntry);
							}
						} catch (JSONException e) {
							// Skip it
							Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
						}
					}

					return new NetworkResponse(true, null, blogEntries);
				} else {
					/* No blog entries */
					return new NetworkResponse(true, null, blogEntries);
				}
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
			}
		} else {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
			}
		}
	}

	/**
	 * Parses like getBlogEntries, but the request is a POST body filtered by community, with
	 * MaxDaysOld 9999 and MaxRecords left out when maxRecords is zero or less.
	 */
	public NetworkResponse getBlogEntriesForCommunity(Context context, String tenantCode, String sessionID, String communityKey, int maxRecords) {
		NetworkResponse apiResponse = getBlogEntriesForCommunityFromAPI(context, tenantCode, sessionID, communityKey, maxRecords);

		if (apiResponse.success) {
			ArrayList<BlogEntry> blogEntries = new ArrayList<BlogEntry>();
			String data = "";
			try {
				data = (String) apiResponse.data;
			} catch (Exception ex) {
				// Leave data blank
			}

			JSONArray blogsJSON = null;
			try {
				blogsJSON = new JSONArray(data);
			} catch (JSONException e) {
				Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + e.getMessage());
				if (e.getMessage() == null)
					e.printStackTrace();
			}

			if (blogsJSON != null) {
				/* Read blogs from mobile API results */
				if (blogsJSON.length() > 0) {

					for (int i = 0; i < blogsJSON.length(); i++) {
						try {
							BlogEntry blogEntry = parseBlogEntryJSON(blogsJSON.getJSONObject(i));
							if (blogEntry != null) {
								blogEntries.add(blogEntry);
							}
						} catch (JSONException e) {
							// Skip it
							Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
						}
					}

					return new NetworkResponse(true, null, blogEntries);
				} else {
					/* No blog entries */
					return new NetworkResponse(true, null, blogEntries);
				}
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
			}
		} else {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
			}
		}
	}

	/**
	 * Recommends a blog entry with a bodiless POST; the reply passes through unchecked, as with
	 * the library recommendation calls.
	 */
	public NetworkResponse addBlogEntryRecommendation(Context context, String tenantCode, String sessionID, String blogEntryKey) {
		NetworkResponse apiResponse = addBlogEntryRecommendationInAPI(context, tenantCode, sessionID, blogEntryKey);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		return apiResponse;
	}

	/**
	 * DELETE counterpart of addBlogEntryRecommendation; the reply is not checked.
	 */
	public NetworkResponse removeBlogEntryRecommendation(Context context, String tenantCode, String sessionID, String blogEntryKey) {
		NetworkResponse apiResponse = removeBlogEntryRecommendationInAPI(context, tenantCode, sessionID, blogEntryKey);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		return apiResponse;
	}

	/**
	 * Adds a comment to an entry and parses the reply into a BlogComment. As with library
	 * comments, any JSON object reply yields a comment, since parseBlogCommentJSON returns null
	 * only for null input; a non-object reply gives ErrorServiceUnavailable.
	 */
	public NetworkResponse createBlogComment(Context context, String tenantCode, String sessionID, String blogEntryKey, String commentBody) {
		NetworkResponse apiResponse = createBlogCommentInAPI(context, tenantCode, sessionID, blogEntryKey, commentBody);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			JSONObject json = new JSONObject(data);
			BlogComment comment = parseBlogCommentJSON(json);
			if (comment != null) {
				return new NetworkResponse(true, null, comment);
			} else {
				Log.e("NetworkManager", "Add comment request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	/**
	 * Edits a comment addressed by blogCommentKey, with the same reply handling as
	 * createBlogComment.
	 */
	public NetworkResponse editBlogComment(Context context, String tenantCode, String sessionID, String blogCommentKey, String commentBody) {
		NetworkResponse apiResponse = editBlogCommentInAPI(context, tenantCode, sessionID, blogCommentKey, commentBody);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			JSONObject json = new JSONObject(data);
			BlogComment comment = parseBlogCommentJSON(json);
			if (comment != null) {
				return new NetworkResponse(true, null, comment);
			} else {
				Log.e("NetworkManager", "Edit comment request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	/**
	 * Deletes a blog comment with a DELETE request; success needs a reply like [true].
	 */
	public NetworkResponse deleteBlogComment(Context context, String tenantCode, String sessionID, String blogCommentKey) {
		NetworkResponse apiResponse = deleteBlogCommentInAPI(context, tenantCode, sessionID, blogCommentKey);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			JSONArray json = new JSONArray(data);
			boolean success = json.getBoolean(0);
			if (success) {
				return apiResponse;
			} else {
				Log.e("NetworkManager", "Delete comment request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	/**
	 * Adds a related link to an entry. The reply's ItemKey becomes the link's entry key, held in
	 * newBlogEntryKey apart from the blogEntryKey argument, and the contributor is null.
	 */
	public NetworkResponse createBlogRelatedLink(Context context, String tenantCode, String sessionID, String blogEntryKey, String linkUrl) {
		NetworkResponse apiResponse = createBlogRelatedLinkInAPI(context, tenantCode, sessionID, blogEntryKey, linkUrl);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			JSONObject json = new JSONObject(data);
			String blogEntryRelatedLinkKey = json.optString("RelatedLinkKey");
			String newBlogEntryKey = json.optString("ItemKey");
			String url = json.optString("Url");

			BlogRelatedLink blogRelatedLink = new BlogRelatedLink(blogEntryRelatedLinkKey, newBlogEntryKey, url, null);

			return new NetworkResponse(true, null, blogRelatedLink);
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	/**
	 * Deletes a blog link and needs [true] back. The request uses the query name
	 * relatedResourceKey, unlike the library version's relatedLinkKey.
	 */
	public NetworkResponse deleteBlogRelatedLink(Context context, String tenantCode, String sessionID, String blogEntryRelatedLinkKey) {
		NetworkResponse apiResponse = deleteBlogRelatedLinkInAPI(context, tenantCode, sessionID, blogEntryRelatedLinkKey);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			JSONArray json = new JSONArray(data);
			boolean success = json.getBoolean(0);
			if (success) {
				return apiResponse;
			} else {
				Log.e("NetworkManager", "Delete related link request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	/**
	 * Creates an entry. Success is judged by a BlogKey field on a JSON object reply, not by a
	 * boolean array, and the response comes back unchanged with its raw JSON, so the caller reads
	 * the new key from data.
	 */
	public NetworkResponse postBlogEntry(Context context, String tenantCode, String sessionID, String blogTitle, String blogBody, String communityKey, String viewPermission, String commentPermission, boolean publishImmediately) {
		NetworkResponse apiResponse = postBlogEntryInAPI(context, tenantCode, sessionID, blogTitle, blogBody, communityKey, viewPermission, commentPermission, publishImmediately);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			JSONObject json = new JSONObject(data);
			if (json.has("BlogKey")) {
				return apiResponse;
			} else {
				Log.e("NetworkManager", "Blog post request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	/**
	 * Updates an entry by key; unlike postBlogEntry, the reply must be [true].
	 */
	public NetworkResponse editBlogEntry(Context context, String tenantCode, String sessionID, String blogEntryKey, String blogTitle, String blogBody, String communityKey, String viewPermission, String commentPermission) {
		NetworkResponse apiResponse = editBlogEntryInAPI(context, tenantCode, sessionID, blogEntryKey, blogTitle, blogBody, communityKey, viewPermission, commentPermission);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			JSONArray json = new JSONArray(data);
			boolean success = json.getBoolean(0);
			if (success) {
				return apiResponse;
			} else {
				Log.e("NetworkManager", "Blog edit request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	/**
	 * Publishes an entry with a bodiless POST keyed by blogKey and needs [true] back.
	 */
	public NetworkResponse publishBlogEntry(Context context, String tenantCode, String sessionID, String blogEntryKey) {
		NetworkResponse apiResponse = publishBlogEntryInAPI(context, tenantCode, sessionID, blogEntryKey);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		String data = (String) apiResponse.data;

		try {
			JSONArray json = new JSONArray(data);
			boolean success = json.getBoolean(0);
			if (success) {
				return apiResponse;
			} else {
				Log.e("NetworkManager", "Blog edit request returned an unexpected response");
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		} catch (Exception e) {
			Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	/**
	 * Deletes an entry with a DELETE request. Unlike the other blog deletions, the reply is not
	 * checked for [true] and passes straight through.
	 */
	public NetworkResponse deleteBlogEntry(Context context, String tenantCode, String sessionID, String blogEntryKey) {
		NetworkResponse apiResponse = deleteBlogEntryInAPI(context, tenantCode, sessionID, blogEntryKey);

		if (!apiResponse.success) {
			if (apiResponse.message != null) {
				return new NetworkResponse(false, apiResponse.message);
			} else {
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}

		return apiResponse;
	}

    //endregion

    //region Discussions, mentions, contacts, directory and announcements

    /*
     * Provides convenience methods to wrap responses from the network methods. This allows the callers to receive
     * a NetworkResponse instance with parsed model objects instead of raw response data.
     */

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
        // Each thread carries the last poster's name, picture and company flag from
        // LastPostAuthor; when that object is missing they are empty strings and false.
        // LastPostDate goes through parseISO8601DateTime, so an empty or bad date becomes the
        // current time, and MessageCount defaults to 0.
        NetworkResponse response = getRecentThreadsFromAPI(baseContext, tenantServiceIdentifier, tenantClientId, discussionKey, maxToRetrieve);
        
        if (response.success) {
            ArrayList<DiscussionThread> model = new ArrayList<DiscussionThread>();
            
            //Parse the data into an array of DiscussionThread objects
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
                //Parse the JSON objects into DiscussionThread objects
                for (int i = 0; i < array.length(); i++) {
                    try {
                        // getJSONObject throws on a non-object element, which is logged and
                        // skipped.
                        JSONObject jThread = array.getJSONObject(i);
                        JSONObject author = jThread.optJSONObject("LastPostAuthor");
                        String authorDisplayName;
                        String authorProfilePictureUrl;
                        Boolean authorIsCompany;
    
                        Integer unreadCount = 0;
                        
                        if (author != null) {
                            authorDisplayName = author.optString("DisplayName");
                            if (author.has("LargePictureUrl") && author.opt("LargePictureUrl") != null && author.optString("LargePictureUrl").length() > 0) {
                                authorProfilePictureUrl = author.optString("LargePictureUrl");
                            } else {
                                authorProfilePictureUrl = author.optString("PictureUrl");
                            }
                            // A protocol-relative URL, one starting with //, is prefixed with
                            // http:.
                            if (authorProfilePictureUrl.startsWith("//")) { authorProfilePictureUrl = "http:" + authorProfilePictureUrl; }
                            authorIsCompany = false;
                            if (author.has("IsCompany") && author.opt("IsCompany") != null && author.optString("IsCompany").length() > 0) { authorIsCompany = author.optBoolean("IsCompany"); }
                        } else {
                            authorDisplayName = "";
                            authorProfilePictureUrl = "";
                            authorIsCompany = false;
                        }
                        String discussionThreadKey = jThread.optString("DiscussionThreadKey");
                        String threadDiscussionKey = jThread.optString("DiscussionKey");
                        String communityName = jThread.optString("CommunityName");
                        String subject = jThread.optString("Subject");
                        
                        String lastPostDateRaw = jThread.optString("LastPostDate");
                        Integer messageCount = jThread.optInt("MessageCount", 0);
                        
                        DateTime lastPostDate = parseISO8601DateTime(lastPostDateRaw);
                        
                        model.add(new DiscussionThread(discussionThreadKey, threadDiscussionKey, communityName, subject, messageCount, lastPostDate, authorDisplayName, authorProfilePictureUrl, authorIsCompany));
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
        
        // Parses with parseDiscussionMessagesFromResponseData, which returns null only when the
        // body is not a JSON array, then sorts with DateComparator(true). searchDiscussionMessages
        // passes false instead; what the flag does is defined in DiscussionMessage.
        NetworkResponse response = getPostsForThreadFromAPI(baseContext, tenantServiceIdentifier, tenantClientId, discussionThreadKey);
        
        if (response.success) {
            //Parse the data into an array of objects            
            ArrayList<DiscussionMessage> model = parseDiscussionMessagesFromResponseData(response.data);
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
        
        // Same parse as getPostsForThread but without sorting, so the posts keep the order of the
        // reply.
        NetworkResponse response = getDiscussionMessagesFromAPI(baseContext, tenantServiceIdentifier, tenantClientId, discussionKey, maxToRetrieve);
        
        if (response.success) {
            //Parse the data into an array of DiscussionMessage objects            
            ArrayList<DiscussionMessage> model = parseDiscussionMessagesFromResponseData(response.data);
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
        
        // postDiscussionMessageInAPI picks one of three endpoints from inReplyToDiscussionPostKey
        // and replyToSenderOnly. A transport success still needs a [true] reply before it is
        // passed back.
        NetworkResponse response = postDiscussionMessageInAPI(baseContext, tenantServiceIdentifier, tenantClientId, subject, body, discussionKey, inReplyToDiscussionPostKey, documentKey, replyToSenderOnly);
        
        if (response.success) {
            String rawResponse = (String)response.data;
            Log.d("NetworkManager", "Post discussion message response: " + rawResponse);
            
            // Convert the response from a raw string (usually [true] or [false]) into a boolean,
            // then return our NetworkResponse as is if it signals success.
            try {
                Boolean requestWasSuccessful = false;
                JSONArray responseArray = new JSONArray(rawResponse);
                requestWasSuccessful = responseArray.getBoolean(0);
                if (requestWasSuccessful) {
                    return response;
                }
                else {
                    Log.e("NetworkManager", "Post discussion message request returned an unexpected response");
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
        
        // The request already asks for date order, descending; the list is then sorted again with
        // DateComparator(false), the opposite flag from getPostsForThread.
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
        // Only entries whose IsMentionable is true are kept. Unlike the other list calls, a body
        // that is not a JSON array is not an error: the result is a success with an empty list.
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
            if (array == null) {
                // Unparseable data is treated as an empty result
            }
            else if (array.length() > 0) {
                //Parse the JSON objects into MentionContact objects
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject currentResult = array.getJSONObject(i);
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
        // On success the raw response is passed through; recommendations get no [true] check.
        NetworkResponse response = addDiscussionPostRecommendationInAPI(baseContext, tenantServiceIdentifier, tenantClientId, DiscussionPostKey);
        
        if (response.success) {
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
        // DELETE counterpart of addDiscussionPostRecommendation; the reply is passed through.
        NetworkResponse response = removeDiscussionPostRecommendationInAPI(baseContext, tenantServiceIdentifier, tenantClientId, DiscussionPostKey);
        
        if (response.success) {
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
        // Bodiless POST with the post key in the query string; the reply is passed through without
        // a [true] check.
        NetworkResponse response = discussionMessageToggleBestAnswerInAPI(baseContext, tenantServiceIdentifier, tenantClientId, postKeyOrNum);
        
        if (response.success) {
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
        if (forceRefresh == false) {
            Log.v("NetworkManager", "Trying to load contact list from cache");
            // Reads the memory entry first, then preferences, via getCachedContactList.
            responseString = getCachedContactList(baseContext, tenantServiceIdentifier);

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
        boolean updateCacheImmediately = false;
        if (responseString == null) {
            response = getContactsFromAPI(baseContext, tenantServiceIdentifier, tenantClientId);
            
            //The data comes from the API, so the cache needs to be updated with it.
            updateCacheImmediately = true;
        }
        
        // Either cached text exists or the API was called, so response is non-null whenever
        // responseString is null, and the else branch can safely read its message.
        if (responseString != null || response.success) {
            ArrayList<Person> model = new ArrayList<Person>();
            
            if (responseString == null) {
                //Take the data from the API response, but first check to see if we need to update the cache.
                if (updateCacheImmediately) {
                    try {
                        // Only API data is written back, to memory and preferences. If the cast
                        // throws, responseString becomes empty and an empty success is returned
                        // without caching.
                        responseString = (String)response.data;
                        setCachedContactList(baseContext, tenantServiceIdentifier, responseString);
                    }
                    catch (Exception e) { responseString = ""; }
                }
            }
            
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
                        // getJSONObject throws on a non-object element, which is logged and
                        // skipped.
                        JSONObject currentResult = array.getJSONObject(i);
                        String currentContactKey = currentResult.optString("ContactKey");
                        
                        //When the data came from the API, also cache each contact's details individually.
                        if (updateCacheImmediately && currentContactKey.length() > 0) {
                            //Store the cache wrapped in a 'contacts' first-level property.
                            String cachedData = "{\"contacts\":[" + currentResult.toString() + "]}";
                            // This overwrites any full profile already cached for the same
                            // contact. getUserProfileJson treats the wrapped form as a miss and
                            // fetches the profile again.
                            setCachedUserProfile(baseContext, tenantServiceIdentifier, currentContactKey, isLegacyContactKey, cachedData);
                        }

                        // Sometimes they're labelled FirstName and LastName, but if not this next part will parse the standard Display Name
                        String currentFirstName;
                        String currentLastName;
                        // Both names must be non-empty to be used; if only one is present,
                        // DisplayName is split instead.
                        if (currentResult.optString("FirstName").length() > 0 && currentResult.optString("LastName").length() > 0) {
                            currentFirstName = currentResult.optString("FirstName");
                            currentLastName = currentResult.optString("LastName");
                        }
                        else {
                            String currentFirstNameAndMiddleName = "";
                            
                            // The last word of the display name is the last name, the rest is the first and middle name
                            String currentDisplayName = currentResult.optString("DisplayName");
                            // Splits on single spaces. "A B C" gives last name "C" and first name
                            // "A B". A one-word name gives empty first and last names, because
                            // currentFirstNameAndMiddleName stays empty. Double spaces leave empty
                            // pieces, which are joined back with spaces.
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

                        String currentPictureUrl;
                        if (currentResult.has("LargePictureUrl") && currentResult.opt("LargePictureUrl") != null && currentResult.optString("LargePictureUrl").length() > 0) {
                            currentPictureUrl = currentResult.optString("LargePictureUrl");
                        } else {
                            currentPictureUrl = currentResult.optString("PictureUrl");
                        }
                        // A protocol-relative picture URL gets an http: prefix, as in
                        // getRecentThreads.
                        if (currentPictureUrl.startsWith("//")) { currentPictureUrl = "http:" + currentPictureUrl; }
                        
                        boolean currentIsCompany = false;
                        if (currentResult.has("IsCompany") && currentResult.opt("IsCompany") != null && currentResult.optString("IsCompany").length() > 0) { currentIsCompany = currentResult.optBoolean("IsCompany"); }

                        String currentOrganizationName = "";
                        try {
                            // getJSONArray throws when WorkHistory is missing or not an array,
                            // leaving the organization empty; only the first entry is read.
                            JSONArray workHistory = currentResult.getJSONArray("WorkHistory");
                            JSONObject firstResult = workHistory.optJSONObject(0);
                            if (firstResult != null) {
                                currentOrganizationName = firstResult.optString("OrganizationName");
                            }
                        }
                        catch (JSONException e) {
                            // No work history, the organization name stays empty
                        }
                        
                        // The display name is passed as null; the split names are used instead.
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
        
        // Names are split as in getContacts, but the picture URL, company flag and organization
        // are always empty here, whatever the reply holds. Results are not cached.
        NetworkResponse response = getDirectoryResultsFromAPI(baseContext, tenantServiceIdentifier, tenantClientId, searchTerms, searchAllAddresses, memberStatus, searchOnlyCompanies, overrideOptOut, contactStatusCode, includeMiddleName, limitToAcceptedTerms);
        
        if (response.success) {
            ArrayList<Person> model = new ArrayList<Person>();
            
            //Parse the data into an array of Person objects
            JSONArray array = null;
            String responseString = "";
            // A non-string data value leaves the empty string, which fails to parse and gives
            // ErrorUnableToLoad.
            try { responseString = (String)response.data; }
            catch (Exception e) { }

            //Convert the response string into a JSONArray object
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
        
        // includeAnnouncementsWithNoType must be non-null, because getAnnouncementsFromAPI unboxes
        // it in a conditional. Dates come from CreatedOn through Joda's general ISO parser, not
        // through parseISO8601DateTime.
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
                        // Each object gives a title, text, link URL, link text, key and date;
                        // missing strings become empty.
                        JSONObject currentResult = array.getJSONObject(i);
                        String currentTitle = currentResult.optString("AnnouncementTitle");
                        String currentText = currentResult.optString("AnnouncementText");
                        String currentLinkUrl = currentResult.optString("LinkUrl");
                        String currentLinkText = currentResult.optString("LinkText");
                        String currentAnnouncementKey = currentResult.optString("AnnouncementKey");
                        
                        DateTime currentAnnouncementDate =  ISODateTimeFormat.dateTimeParser().parseDateTime(currentResult.optString("CreatedOn"));
                        
                        model.add(new Announcement(currentTitle, currentText, currentLinkUrl, currentLinkText, currentAnnouncementKey, currentAnnouncementDate));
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

    //endregion

    //region Events, inbox, friend requests and community invitations


    /**
     * Retrieve events from the API and parse them into Event objects
     */
    public NetworkResponse getEvents(Context context, String tenantCode, String clientId, Integer maxRecords) {

        // Maps each event. The location is Address.FormattedAddressOneLine or empty, and the
        // picture prefers LargePictureUrl. Start and end fall back to the current time in the
        // device zone when empty or unparseable. The seventh Event argument is always an empty
        // string.
        NetworkResponse networkResponse = getEventsFromAPI(context, tenantCode, clientId, maxRecords);

        if (networkResponse.success) {
            // Parse the JSON into POJOs
            ArrayList<Event> events = new ArrayList<>();
            String responseJSON;
            try {
                responseJSON = (String) networkResponse.data;
            } catch (Exception e) {
                responseJSON = "";
            }

            JSONArray jsonArray = null;
            try {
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
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String eventKey = jsonObject.optString("EventKey");
                            String title = jsonObject.optString("EventTitle");
                            String description = jsonObject.optString("EventDescription");

                            // Get location as a one line string
                            String location;
                            // optJSONObject returns null for a missing or non-object Address,
                            // which gives an empty location.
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
                            if (jsonObject.has("LargePictureUrl") && jsonObject.opt("LargePictureUrl") != null && jsonObject.optString("LargePictureUrl").length() > 0) {
                                thumbnailURL = jsonObject.optString("LargePictureUrl");
                            } else {
                                thumbnailURL = jsonObject.optString("PictureUrl");
                            }

                            String registerUrl = jsonObject.optString("LinkToEventDetails");
                            String paymentUrl = jsonObject.optString("RegRedirectURL");

                            // Parse the date/times as UTC, then convert them to the device's time zone
                            DateTimeFormatter fmt = ISODateTimeFormat.dateTime().withZoneUTC();
                            DateTime startDate = DateTime.now().withZone(DateTimeZone.getDefault());
                            if (startDateTime != null && startDateTime.length() > 0) {
                                try {
                                    // Worked case: a 20-character value ending in seconds and Z is
                                    // under TIMESTAMP_LENGTH, so it keeps its first 19 characters
                                    // and gets ".00Z". A value shorter than 19 characters makes
                                    // substring throw, and the catch substitutes the current time.
                                    if (startDateTime.length() < TIMESTAMP_LENGTH) {
                                        startDateTime = startDateTime.substring(0, 19) + ".00Z";
                                    }
                                    // The formatter parses in UTC; withZone changes only the zone
                                    // of the result, not the instant.
                                    startDate = fmt.parseDateTime(startDateTime).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    startDate = DateTime.now().withZone(DateTimeZone.getDefault());
                                }
                            }

                            DateTime endDate = DateTime.now().withZone(DateTimeZone.getDefault());
                            if (endDateTime != null && endDateTime.length() > 0) {
                                try {
                                    if (endDateTime.length() < TIMESTAMP_LENGTH) {
                                        endDateTime = endDateTime.substring(0, 19) + ".00Z";
                                    }
                                    endDate = fmt.parseDateTime(endDateTime).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    endDate = DateTime.now().withZone(DateTimeZone.getDefault());
                                }
                            }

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

        // showSentMessages picks the sent or received endpoint, and firstRecord and maxRecords are
        // sent only when positive. IsRead defaults to true when absent, so a message without the
        // field shows as read. The sort date is the parsed SentOn.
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
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Get field values
                            String messageKey = jsonObject.optString("MessageKey");

                            String fromContactKey = jsonObject.optString("FromContactKey");
                            String sentOn = jsonObject.optString("SentOn");
                            String subject = jsonObject.optString("Subject");
                            String message = jsonObject.optString("Message");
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
                            boolean isSenderCompany = jsonObject.optBoolean("IsSenderCompany");


                            // Parse the date/time as UTC, then convert it to the device's time zone
                            DateTimeFormatter fmt = ISODateTimeFormat.dateTime().withZoneUTC();
                            DateTime sentOnDateTime = DateTime.now().withZone(DateTimeZone.getDefault());
                            if (sentOn != null && sentOn.length() > 0) {
                                try {
                                    if (sentOn.length() < TIMESTAMP_LENGTH) {
                                        // Same truncation as in getEvents; an empty or unparseable
                                        // SentOn becomes the current time.
                                        sentOn = sentOn.substring(0, 19) + ".00Z";
                                    }
                                    sentOnDateTime = fmt.parseDateTime(sentOn).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    sentOnDateTime = DateTime.now().withZone(DateTimeZone.getDefault());
                                }
                            }

                            InboxMessage inboxMessageObj = new InboxMessage(messageKey, fromContactKey, sentOnDateTime, subject, message, isRead, fromFirstName, fromLastName,
                                    fromDisplayName, linkToSenderProfile, toContactKey, toFirstName, toLastName, toDisplayName,
                                    linkToRecipientProfile, linkToRecipientSmallImage, linkToRecipientLargeImage, linkToSenderSmallImage, linkToSenderLargeImage, isSenderCompany);
                            // The sort date matches the sent date passed to the constructor.
                            inboxMessageObj.setSortDate(sentOnDateTime);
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
     * Marks a message read with a bodiless POST. Any success from doAPIRequest counts; there is no
     * [true] check.
     */
    public NetworkResponse markInboxMessageAsRead(Context context, String tenantCode, String clientId, String messageKey) {
        Log.v("NetworkManager", "Marking inbox message " + messageKey + " as read in API...");
        NetworkResponse networkResponse = markInboxMessageAsReadInAPI(context, tenantCode, clientId, messageKey);
        if (networkResponse.success) {
            // Return success
            Log.v("NetworkManager", "Message marked as read successfully.");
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
     * A non-empty contactKey starts a new message and wins over messageKey, which replies to an
     * existing one; with neither, sendInboxMessageInAPI fails before any request is made. A
     * transport success still needs a [true] reply.
     */
    public NetworkResponse sendInboxMessage(Context context, String tenantCode, String clientId, String subject,
                                            String body, String contactKey, String messageKey) {
        NetworkResponse networkResponse = sendInboxMessageInAPI(context, tenantCode, clientId, subject, body, contactKey, messageKey);
        if (networkResponse.success) {
            // Check the response for actual success
            String jsonString = (String) networkResponse.data;
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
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
     * Any failure, including the empty-list check in deleteInboxMessagesInAPI, is reported as
     * ErrorServiceUnavailable, and the underlying message is dropped.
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

        // Picks sent or received pending requests. An empty date field leaves DateTime.now(); an
        // unparseable InvitedOn or AcceptedOn becomes null, while an unparseable RequestedDate
        // falls back to now. The sort date is InvitedOn, so it can be null.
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
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            // Get fields to use later
                            String friendRequestRecordKey = jsonObject.optString("FriendRequestRecordKey");
                            String requestorKey = jsonObject.optString("RequestorContactKey");
                            String requesteeKey = jsonObject.optString("RequesteeContactKey");
                            String requestedKey = jsonObject.optString("RequestedByContactKey");
                            String invitedOn = jsonObject.optString("InvitedOn");
                            String acceptedOn = jsonObject.optString("AcceptedOn");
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

                            DateTime invitedOnDate = DateTime.now();
                            if (invitedOn != null && invitedOn.length() > 0) {
                                try {
                                    // Same 21-character truncation as in getEvents.
                                    if (invitedOn.length() < TIMESTAMP_LENGTH) {
                                        invitedOn = invitedOn.substring(0, 19) + ".00Z";
                                    }
                                    invitedOnDate = fmt.parseDateTime(invitedOn).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    invitedOnDate = null;
                                }
                            }

                            DateTime acceptedOnDate = DateTime.now();
                            if (acceptedOn != null && acceptedOn.length() > 0) {
                                try {
                                    if (acceptedOn.length() < TIMESTAMP_LENGTH) {
                                        acceptedOn = acceptedOn.substring(0, 19) + ".00Z";
                                    }
                                    acceptedOnDate = fmt.parseDateTime(acceptedOn).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    acceptedOnDate = null;
                                }
                            }

                            DateTime requestedOnDate = DateTime.now();
                            if (requestedDate != null && requestedDate.length() > 0) {
                                try {
                                    if (requestedDate.length() < TIMESTAMP_LENGTH) {
                                        requestedDate = requestedDate.substring(0, 19) + ".00Z";
                                    }
                                    requestedOnDate = fmt.parseDateTime(requestedDate).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    requestedOnDate = DateTime.now().withZone(DateTimeZone.getDefault());
                                }
                            }

                            FriendRequest friendRequestObj = new FriendRequest(friendRequestRecordKey, requestorKey, requesteeKey, requestedKey, invitedOnDate, acceptedOnDate, isActive, requestedOnDate, requestorFirstName,
                                    requestorLastName, requestorDisplayName, requestorProfileURL, requestorSmallImageUrl, requestorLargeImageUrl, isCompany);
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
     * Accepts a request by its record key with a bodiless POST; the reply must be [true].
     */
    public NetworkResponse acceptFriendRequest(Context context, String tenantCode, String clientId, String friendRequestRecordKey) {
        NetworkResponse networkResponse = acceptFriendRequestInAPI(context, tenantCode, clientId, friendRequestRecordKey);
        if (networkResponse.success) {

            // Check the response for actual success
            String jsonString = (String) networkResponse.data;
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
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
     * Rejects a request the same way acceptFriendRequest accepts one, against the reject endpoint.
     */
    public NetworkResponse rejectFriendRequest(Context context, String tenantCode, String clientId, String friendRequestRecordKey) {
        NetworkResponse networkResponse = rejectFriendRequestInAPI(context, tenantCode, clientId, friendRequestRecordKey);
        if (networkResponse.success) {

            // Check the response for actual success
            String jsonString = (String) networkResponse.data;
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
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
     * Sends a request to another contact by key; the reply must be [true].
     */
    public NetworkResponse sendFriendRequest(Context context, String tenantCode, String clientId, String contactKey) {
        NetworkResponse networkResponse = sendFriendRequestInAPI(context, tenantCode, clientId, contactKey);
        if (networkResponse.success) {

            // Check the response for actual success
            String jsonString = (String) networkResponse.data;
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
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
     * Removes a contact connection by key; the reply must be [true].
     */
    public NetworkResponse unfriend(Context context, String tenantCode, String clientId, String contactKey) {
        NetworkResponse networkResponse = unfriendInAPI(context, tenantCode, clientId, contactKey);
        if (networkResponse.success) {

            // Check the response for actual success
            String jsonString = (String) networkResponse.data;
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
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

        // getJSONObject("InvitedByContact") throws when that object is missing, so such
        // invitations are skipped. The active flag is read from the lower-case key isActive. An
        // unparseable InvitedOn becomes null, an unparseable EndDate falls back to now, and empty
        // values leave now. The sort date is InvitedOn.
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
                            boolean isActive = jsonObject.optBoolean("isActive");
                            boolean isCompany = jsonObject.getJSONObject("InvitedByContact").optBoolean("IsCompany");


                            // Parse the date/times as UTC, then convert them to the device's time zone
                            DateTimeFormatter fmt = ISODateTimeFormat.dateTime().withZoneUTC();

                            DateTime invitedOnDate = DateTime.now();
                            if (invitedOn != null && invitedOn.length() > 0) {
                                try {
                                    if (invitedOn.length() < TIMESTAMP_LENGTH) {
                                        invitedOn = invitedOn.substring(0, 19) + ".00Z";
                                    }
                                    invitedOnDate = fmt.parseDateTime(invitedOn).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    invitedOnDate = null;
                                }
                            }

                            DateTime endDateDate = DateTime.now();
                            if (endDate != null && endDate.length() > 0) {
                                try {
                                    if (endDate.length() < TIMESTAMP_LENGTH) {
                                        endDate = endDate.substring(0, 19) + ".00Z";
                                    }
                                    endDateDate = fmt.parseDateTime(endDate).withZone(DateTimeZone.getDefault());
                                } catch (Exception e) {
                                    endDateDate = DateTime.now().withZone(DateTimeZone.getDefault());
                                }
                            }

                            CommunityInvitation communityInvitationObj = new CommunityInvitation(communityInvitationRecordKey, contactKey, communityKey, communityName, invitedByKey, invitedByDisplayName,
                                    invitationText, contactFirstLast, contactName, comment, invitedByLinkToSmallImage, invitedByLinkToLargeImage, invitedOnDate, endDateDate, isActive, isCompany);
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

    //endregion

    //region Invitations, membership, feeds, volunteering and notifications


	/**
	 * Accepts a community invitation
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param communityInvitationKey
	 * @return
	 */
	public NetworkResponse acceptCommunityInvitation(Context context, String tenantCode, String clientId, String communityInvitationKey) {

		// Accepts an invitation by posting its key in a JSON body; the reply must be [true].
		NetworkResponse nr = acceptCommunityInvitationInAPI(context, tenantCode, clientId, communityInvitationKey);
		
		if (nr.success == true) {
			
			String data = (String)nr.data;
			
			try {
				JSONArray jRes = new JSONArray(data);
				
				boolean success = jRes.getBoolean(0);
				
				if (success == true) {
					// all's good
					return nr;
				}
				else {
					Log.e("NetworkManager", "Accept community invitation request returned an unexpected response");
					return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
				}
			}
			catch (Exception e) {
				Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		if (nr.message != null) {
			return new NetworkResponse(false, nr.message);
		}
		
		// else
		return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
	}
	
	/**
	 * Declines a community invitation
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param communityInvitationKey
	 * @return
	 */
	public NetworkResponse rejectCommunityInvitation(Context context, String tenantCode, String clientId, String communityInvitationKey) {

		// Declines an invitation with a DELETE carrying the key in the query string; the reply
		// must be [true].
		NetworkResponse nr = rejectCommunityInvitationInAPI(context, tenantCode, clientId, communityInvitationKey);
		
		if (nr.success == true) {
			
			String data = (String)nr.data;
			
			try {
				JSONArray jRes = new JSONArray(data);
				
				boolean success = jRes.getBoolean(0);
				
				if (success == true) {
					// all's good
					return nr;
				}
				else {
					Log.e("NetworkManager", "Reject community invitation request returned an unexpected response");
					return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
				}
			}
			catch (Exception e) {
				Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		if (nr.message != null) {
			return new NetworkResponse(false, nr.message);
		}
		
		// else
		return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
	}
	
	/**
	 * Joins the community
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param communityKey
	 * @return
	 */
	public NetworkResponse joinCommunity(Context context, String tenantCode, String clientId, String communityKey) {

		// After the API returns an object with a CommunityKey, moves the community within AppMgr's
		// lists in place: it leaves the joinable list and joins my communities, and each changed
		// list is re-sorted with Community.Comparator. Keys are compared case-insensitively with
		// the communityKey argument. If the community was not in the joinable list, nothing is
		// added to mine, as there is no object to add.
		NetworkResponse nr = joinCommunityInAPI(context, tenantCode, clientId, communityKey);
		
		if (nr.success == true) {
			
			String data = (String)nr.data;
			
			try {
				JSONObject jRes = new JSONObject(data);
				
				if (jRes.has("CommunityKey") == false) {
					// API returned a 200/OK result but data not in the expected format
					Log.e("NetworkManager", "Join community request returned an unexpected response");
					return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
				}
				
				// success: move the community from the joinable communities list to my communities list
				jRes.getString("CommunityKey");
				
				List<Community> joinableCommunities = AppMgr.getInstance().getJoinableCommunities();
				
				Community community = null;
				
				// remove it from the joinable communities list, if it was listed there
				
				for (Community jc : joinableCommunities) {
					if ((jc.getCommunityKey() != null) && (jc.getCommunityKey().equalsIgnoreCase(communityKey))) {
						community = jc;
						break;
					}
				}
				
				// Re-sorting keeps the remaining joinable communities in comparator order.
				if (community != null) {
					joinableCommunities.remove(community);
					Collections.sort(joinableCommunities, new Community.Comparator());
				}
				
				// add the community to the joined/assigned communities list, if it wasn't already there
				
				List<Community> myCommunities = AppMgr.getInstance().getMyCommunities();
				
				boolean isInMyCommunities = false;
				
				for (Community myCommunity : myCommunities) {
					if ((myCommunity.getCommunityKey() != null) && (myCommunity.getCommunityKey().equalsIgnoreCase(communityKey))) {
						isInMyCommunities = true;
						break;
					}
				}
				
				// Only an object found in the joinable list can be added, and a community already
				// in mine is not added twice.
				if ((isInMyCommunities == false) && (community != null)) {
					myCommunities.add(community);
					Collections.sort(myCommunities, new Community.Comparator());
				}
				
				return nr;
			}
			catch (Exception e) {
				Log.e("NetworkManager", "Unable to verify join community request success: " + e.getMessage());
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		if (nr.message != null) {
			return new NetworkResponse(false, nr.message);
		}
		
		// else
		return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
	}
	
	/**
	 * Leaves a community
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param communityKey
	 * @return
	 */
	public NetworkResponse leaveCommunity(Context context, String tenantCode, String clientId, String communityKey) {

		// Reverse of joinCommunity. The reply must hold true at index 0 (optBoolean, so a missing
		// value is false); then the community moves from my communities to the joinable list. A
		// null list in AppMgr ends the update early but still returns success, and neither list is
		// re-sorted here.
		NetworkResponse nr = leaveCommunityInAPI(context, tenantCode, clientId, communityKey);
		
		if (nr.success == true) {
			
			String data = (String)nr.data;
			
			try {
				JSONArray jRes = new JSONArray(data);
				
				boolean success = jRes.optBoolean(0, false);

				if (success != true) {
					Log.e("NetworkManager", "Higher Logic API returned a failure code in response to request to leave the community");

					return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
				}
				else {
					// Let's try to remove the community from my communities list and add it to available communities list
										
					Community community = null;
					
					// remove it from my communities list, if it was listed there
					
					List<Community> myCommunities = AppMgr.getInstance().getMyCommunities();
					
					if (myCommunities == null) return nr;
					
					for (Community mc : myCommunities) {
						if ((mc.getCommunityKey() != null) && (mc.getCommunityKey().equalsIgnoreCase(communityKey))) {
							community = mc;
							break;
						}
					}
					
					if (community != null) {
						myCommunities.remove(community);
					}
					
					// add the community to the joinable communities list (if the community is not already
					// in the list)
					
					List<Community> joinableCommunities = AppMgr.getInstance().getJoinableCommunities();
					
					if (joinableCommunities == null) return nr;
					
					boolean isInJoinableCommunities = false;
					
					for (Community joinableCommunity : joinableCommunities) {
						if ((joinableCommunity.getCommunityKey() != null) && (joinableCommunity.getCommunityKey().equalsIgnoreCase(communityKey))) {
							isInJoinableCommunities = true;
							break;
						}
					}
					
					// The community is appended to the joinable list only if it was found in mine
					// and is not already listed.
					if ((isInJoinableCommunities == false) && (community != null)) {
						joinableCommunities.add(community);
					}

					return nr;
				}
				
			}
			catch (Exception e) {
				Log.e("NetworkManager", "Unable to verify leave community request success: " + e.getMessage());
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		if (nr.message != null) {
			return new NetworkResponse(false, nr.message);
		}
		
		// else
		return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
	}
	
	/**
	 * Subscribes to a discussion
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param discussionKey
	 * @return
	 */
	public NetworkResponse subscribeToDiscussion(Context context, String tenantCode, String clientId, String discussionKey) {
		// Subscribes using the fixed subscription values set in subscribeToDiscussionInAPI; the
		// reply must be [true].
		Log.v("NetworkManager", "Subscribing to discussion " + discussionKey + " in Higher Logic API...");
		NetworkResponse nr = subscribeToDiscussionInAPI(context, tenantCode, clientId, discussionKey);

		if (nr.success == true) {
			
			String data = (String)nr.data;
			Log.v("NetworkManager", "Subscribing to discussion API response: " + data);
			try {
				JSONArray jRes = new JSONArray(data);
				
				boolean success = jRes.getBoolean(0);
				
				if (success == true) {
					// all's good
					return nr;
				}
				else {
					Log.e("NetworkManager", "Subscribe to discussion request returned an unexpected response");
					return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
				}
			}
			catch (Exception e) {
				Log.e("NetworkManager", "Unable to verify request success: " + e.getMessage());
				return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
			}
		}
		
		if (nr.message != null) {
			return new NetworkResponse(false, nr.message);
		}

		// else
		return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
	}

	/**
	 * Gets community member's tweets
	 * @param context
	 * @param url
	 * @return
	 */
	public NetworkResponse getTweets(Context context, URL url) {

		// Fetches an RSS feed with doHttpGet, so no tenant credentials are sent, and parses it as
		// DOM with external entities resolved to empty input. Each item's title becomes the
		// message minus a leading "word: ", and pubDate is read by fixed character positions.
		// Items with blank messages are dropped; any other failure gives ErrorUnableToLoad.
		NetworkResponse nr = doHttpGet(context, url);
		
		if (nr.success == false) {
			
			if (nr.message != null) {
				return new NetworkResponse(false, nr.message);
			}
			
			// else
			return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
		}
		
		ArrayList<Tweet> tweets = new ArrayList<>();
		
		Document doc = null;
		
		try {
			// The XML declaration is removed only in this exact utf-8 spelling, along with every
			// CR and LF character, before parsing.
			String rssData = (String)nr.data;
			
			// first clean the data
			
			String cleanRssData = rssData
					.replace("<?xml version=\"1.0\" encoding=\"utf-8\"?>", "")
					.replace("\n", "")
					.replace("\r", "")
					.trim();
			
			final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

			DocumentBuilder db = dbf.newDocumentBuilder();
			
			// resolve external entities to empty content so the feed cannot pull in external resources
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			
			InputSource is = new InputSource();
			
			is.setCharacterStream(new StringReader(cleanRssData));
			
			doc = db.parse(is);
		}
		catch (Exception e) {
			Log.e("NetworkManager", "Error trying to parse Twitter data: " + e.getMessage());
			if (e.getMessage() == null) { e.printStackTrace(); }
		}
		
		if (doc == null) {
			return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
		}
		
		try {
			NodeList items = doc.getElementsByTagName("item");
			
			int numItems = items.getLength();
			
			for (int i = 0; i < numItems; i++) {
				
				Tweet t = new Tweet();

				Node item = items.item(i);
				
				NodeList nodes =  item.getChildNodes();
				
				int numNodes = nodes.getLength();
				
				for (int j = 0; j < numNodes; j++) {
					Node n = nodes.item(j);
					
					String nodeName = n.getNodeName();
					
					// Only element children are handled; text and other node types fall through
					// the switch.
					switch (n.getNodeType()) {
						case Node.ELEMENT_NODE:
							
							if (nodeName.equals("title")) {
								// tweet content
								try {
									String tweetContent = n.getTextContent();
									// replaceFirst removes one leading run of word characters, a
									// colon and one whitespace character, so "name: text" becomes
									// "text". Titles without that prefix are kept whole.
									String cleanContents = tweetContent.replaceFirst("^[\\w]+:\\s", "");
									
									t.setMessage(cleanContents);
								}
								catch (Exception e) {
									Log.w("NetworkManager", "Error trying to parse tweet content: " + e.getMessage());
									if (e.getMessage() == null) { e.printStackTrace(); }

									t.setMessage("");
								}
							}
							else if (nodeName.equals("pubDate")) {
								try {
									String strDate = n.getTextContent();			
									
									// expected format: EEE, dd MMM yyyy HH:mm:ss Z
									
									DateTimeFormatter formatter = DateTimeFormat.forPattern("MMM").withLocale(Locale.ENGLISH);
									// Positions follow the pattern above: 5-7 day, 8-11 month
									// abbreviation parsed in English, 12-16 year, 17-19 hour,
									// 20-22 minute and 23-25 seconds. The trailing zone is ignored
									// and the time is built as UTC. Any other layout, such as a
									// one-digit day, throws, and the catch stores the current UTC
									// time.
									DateTime dt = formatter.parseDateTime(strDate.substring(8, 11));
									int month = dt.getMonthOfYear();
									
									int year = Integer.parseInt(strDate.substring(12, 16));
									int day = Integer.parseInt(strDate.substring(5, 7));
									int hour = Integer.parseInt(strDate.substring(17, 19));
									int min = Integer.parseInt(strDate.substring(20, 22));
									int secs = Integer.parseInt(strDate.substring(23, 25));

									DateTime dateTime = new DateTime(year, month, day, hour, min, secs, DateTimeZone.UTC);
									
									t.setPostedAt(dateTime);
								}
								catch (Exception e) {
									Log.w("NetworkManager", "Error trying to parse date/time: " + e.getMessage());
									if (e.getMessage() == null) { e.printStackTrace(); }
									t.setPostedAt(new DateTime(DateTimeZone.UTC));
								}
							}

							break;
					}
				}
				
				// only add if the tweet has non-empty content
				if (t.getMessage().trim().length() > 0) {
					tweets.add(t);
				}
			}
			
			return new NetworkResponse(true, null, tweets);
		}
		catch (Exception e) {
			Log.e("NetworkManager", "Error trying to parse Twitter data: " + e.getMessage());
			if (e.getMessage() == null) { e.printStackTrace(); }
		}
		
		return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
	}
	
	/**
	 * Downloads and parses the articles of an RSS news feed
	 * @param context
	 * @param feedUrl
	 * @return
	 */
	public NetworkResponse getRSS(Context context, String feedUrl) {
		// Blocks on PkRSS get() with a callback that does nothing, then returns at most the first
		// 30 articles in feed order as an untyped List. Any exception, including one from a null
		// article list, gives ErrorUnableToLoad.
		try {
			PkRSS rss = PkRSS.with(context);
			
			List<Article> articles = rss.load(feedUrl).
				callback(new Callback() {
					
					@Override public void onPreload() {}
					@Override public void onLoadFailed() {}
					@Override public void onLoaded(List<Article> newArticles) {}
					
				}).get();
			
			// limit the number of returned articles to 30
			List articlesToReturn = new ArrayList();
			
			// Worked case: 45 articles return the first 30; 12 return all 12.
			if (articles.size() > 30) {
				for (int i = 0; i < 30; i++) {
					articlesToReturn.add(articles.get(i));
				}
			}
			else {
				articlesToReturn.addAll(articles);
			}
			
			return new NetworkResponse(true, null, articlesToReturn);
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("NetworkManager", "Error trying to retrieve and parse RSS data: " + e.getMessage());
			if (e.getMessage() == null) { e.printStackTrace(); }
			
			return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
		}
	}
	
	/**
	 * Gets available volunteer opportunities
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @return
	 */
	public NetworkResponse getVolunteerOpportunities(Context context, String tenantCode, String clientId) {
		
		// Non-object entries are skipped through optJSONObject, and each object goes through
		// parseVolunteerOpportunityJSON, which never returns null. An unparseable body, or a
		// failed request without a message, ends in ErrorUnableToLoad at the bottom.
		NetworkResponse nrTemp = getVolunteerOpportunitiesFromAPI(context, tenantCode, clientId);
		
		if (nrTemp.success) {
			ArrayList<VolunteerOpportunity> opportunities = new ArrayList<>();
			
			JSONArray jRes = null;
			
			String data = "";
			
			try { data = (String)nrTemp.data; } catch (Exception e) {}

			try {
				jRes = new JSONArray(data);
			}
			catch (JSONException jse) {
				Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + jse.getMessage());
				if (jse.getMessage() == null) { jse.printStackTrace(); }
			}
			
			if (jRes != null) {
				if (jRes.length() > 0) {
					for (int i = 0; i < jRes.length(); i++) {
						JSONObject jOp = jRes.optJSONObject(i);
						if (jOp != null) {
							VolunteerOpportunity o = parseVolunteerOpportunityJSON(jOp);

							opportunities.add(o);
						}
					}
			
					return new NetworkResponse(true, null, opportunities);
				}
				else {
					// empty array
					return new NetworkResponse(true, null, opportunities);
				}
			}
		}
		else {
			if (nrTemp.message != null) {
				return new NetworkResponse(false, nrTemp.message);
			}
		}
		
		return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
	}
	
	/**
	 * Sign up for volunteer opportunity
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param opportunityKey
	 * @param comments
	 * @return
	 */
	public NetworkResponse volunteerForOpportunity(Context context, String tenantCode, String clientId, String opportunityKey, String comments) {
		
		// Signs up with the comments sent in the query string. A reply that is not a JSON object
		// still counts as success with null data; an object becomes the updated opportunity.
		NetworkResponse nrTemp = volunteerForOpportunityInAPI(context, tenantCode, clientId, opportunityKey, comments);
		
		if (nrTemp.success) {
			JSONObject jRes = null;

			String data = "";
			
			// A non-string data value leaves the empty string, which fails to parse, so the call
			// reports success with null data.
			try { data = (String)nrTemp.data; } catch (Exception e) {}

			try {
				jRes = new JSONObject(data);
			}
			catch (JSONException jse) {
				Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + jse.getMessage());
				if (jse.getMessage() == null) { jse.printStackTrace(); }
			}
			
			if (jRes != null) {
				VolunteerOpportunity o = parseVolunteerOpportunityJSON(jRes);

				return new NetworkResponse(true, null, o);
			}
			else {
				// no opportunity data in the response
				return new NetworkResponse(true, null, null);
			}
		}
		else {
			if (nrTemp.message != null) {
				return new NetworkResponse(false, nrTemp.message);
			}

			return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
		}
	}
	
	/**
	 * Withdraw from volunteer opportunity
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param opportunityKey
	 * @param comments
	 * @return
	 */
	public NetworkResponse withdrawFromOpportunity(Context context, String tenantCode, String clientId, String opportunityKey, String comments) {
		
		// DELETE counterpart of volunteerForOpportunity, with the same reply handling.
		NetworkResponse nrTemp = withdrawFromOpportunityInAPI(context, tenantCode, clientId, opportunityKey, comments);
		
		if (nrTemp.success) {
			JSONObject jRes = null;

			String data = "";
			
			try { data = (String)nrTemp.data; } catch (Exception e) {}

			try {
				jRes = new JSONObject(data);
			}
			catch (JSONException jse) {
				Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + jse.getMessage());
				if (jse.getMessage() == null) { jse.printStackTrace(); }
			}
			
			if (jRes != null) {
				VolunteerOpportunity o = parseVolunteerOpportunityJSON(jRes);

				return new NetworkResponse(true, null, o);
			}
			else {
				// no opportunity data in the response
				return new NetworkResponse(true, null, null);
			}
		}
		else {
			if (nrTemp.message != null) {
				return new NetworkResponse(false, nrTemp.message);
			}

			return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
		}
	}
	
	/**
	 * Registers for push notifications
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param contactKey
	 * @param unreadMessageCount unread inbox messages
	 * @param isBranded
	 * @param firebaseToken the Firebase token, or null to use the stored one
	 * @param deviceIdentifier
	 * @param announcementsPushOptOut
	 * @param inboxPushOptOut
	 * @return
	 */
	public NetworkResponse registerForNotifications(Context context, String tenantCode, String clientId, String contactKey,
													int unreadMessageCount, boolean isBranded, String firebaseToken,
													String deviceIdentifier, Boolean announcementsPushOptOut,
													Boolean inboxPushOptOut) {
		
		// Without a token argument, the stored messaging token is used; with neither, the call
		// fails with no message. Both opt-out Booleans must be non-null, as they are unboxed when
		// passed to the boolean parameters of registerForNotificationsInAPI.
		if (firebaseToken == null) {
			firebaseToken = PreferencesManager.getFirebaseMessagingToken(context);
			if (firebaseToken == null) {
				Log.e("NetworkManager", "Failed to register for push notifications: the Firebase token was not found");
				return new NetworkResponse(false);
			}
		}

		NetworkResponse nrTemp = registerForNotificationsInAPI(context, tenantCode, clientId, contactKey, unreadMessageCount,
																isBranded, firebaseToken, deviceIdentifier,
																announcementsPushOptOut, inboxPushOptOut);
		
		if (nrTemp.success) {
			// Logged at debug level, opt-out choices included.
			Log.d("NetworkManager", "Registered for notifications successfully! Announcements opt-out: " + announcementsPushOptOut + ", inbox messages opt-out: " + inboxPushOptOut);
			
			return nrTemp;
		}
		else {
			Log.d("NetworkManager", "Failed to register for notifications");
			
			if (nrTemp.message != null) {
				return new NetworkResponse(false, nrTemp.message);
			}
			
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}

	/**
	 * Unregisters from push notifications
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param contactKey
	 */
	public void unregisterForNotifications(Context context, String tenantCode, String clientId, String contactKey) {
		
		Log.v("NetworkManager", "Attempting to unregister contact key " + contactKey + " from notifications...");
		
		// get the token of this device
		
		Task<String> getInstanceIdTask = FirebaseMessaging.getInstance().getToken();
		
		// The token arrives later, on the Play services task callback. This method returns before
		// any unregister request is sent, and it reports no result to the caller.
		// The listener runs where the task completes, not on the main thread, as it makes a request.
		getInstanceIdTask.addOnCompleteListener(Runnable::run, new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				
				// A failed task has no result; getResult would throw.
				String deviceToken = task.isSuccessful() ? task.getResult() : null;
				
				// With a null token no request goes out; the failure listener below logs why.
				if (deviceToken != null) {
					NetworkResponse nrTemp = unregisterForNotificationsInAPI(context, tenantCode, clientId, contactKey, deviceToken);
					
					if (nrTemp.success) {
						Log.d("NetworkManager", "Unregistered from notifications successfully!");
					}
					else {
						Log.d("NetworkManager", "Failed to unregister from notifications: " + nrTemp.message);
					}
				}
			}
			
		})
		.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				Log.e("NetworkManager", "Failed to unregister from notifications: " + e.getMessage());
			}
		});
	}
	
	/**
	 * Registers for community-based push notifications
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param contactKey
	 * @param discussionKey
	 * @param subscriptionOption
	 * @return
	 */
	public NetworkResponse registerForCommunityNotifications(Context context, String tenantCode, String clientId, 
																String contactKey, String discussionKey, String subscriptionOption) {
		
		// Registers a discussion subscription with the gateway. Success is decided in the helper
		// by the reply text containing "Success"; here the result is only logged and passed
		// through.
		Log.d("NetworkManager", "Registering for community push notifications...");
		
		NetworkResponse nrTemp = registerForCommunityNotificationsInAPI(context, tenantCode, clientId, contactKey, discussionKey, subscriptionOption);
		
		if (nrTemp.success) {
			Log.d("NetworkManager", "Registered for community notifications successfully!");
			
			return nrTemp;
		}
		else {
			Log.d("NetworkManager", "Failed to register for community notifications");
			
			if (nrTemp.message != null) {
				return new NetworkResponse(false, nrTemp.message);
			}
			
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}
	
	/**
	 *  Gets the community-based push notification status
	 * @param context
	 * @param tenantCode
	 * @param clientId
	 * @param contactKey
	 * @param discussionKey
	 * @return
	 */
	public NetworkResponse getCommunityNotificationStatus(Context context, String tenantCode, String clientId, 
															String contactKey, String discussionKey) {
		
		// The helper requires the reply to contain "SubscriptionOption"; the raw JSON string is
		// returned as data for the caller to read.
		NetworkResponse nrTemp = getCommunityNotificationStatusInAPI(context, tenantCode, clientId, contactKey, discussionKey);
		
		if (nrTemp.success) {
			Log.d("NetworkManager", "Got community notification status successfully!");
			
			return nrTemp;
		}
		else {
			Log.d("NetworkManager", "Failed to get community notification status");
			
			if (nrTemp.message != null) {
				return new NetworkResponse(false, nrTemp.message);
			}
			
			return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
		}
	}
	
	/**
	 * Reads AcceptanceRequired from the first element of the code-of-conduct array and returns it
	 * as a Boolean in data; an absent field means false. An empty or unparseable array gives
	 * ErrorUnableToLoad, and a non-object first element returns the JSON error text as the
	 * message.
	 */
	public NetworkResponse checkIfCodeOfConductIsRequired(Context context, String tenantCode, String clientId) {
		
		NetworkResponse nrTemp = getCodeOfConductFromAPI(context, tenantCode, clientId);
		
		if ((nrTemp != null) && (nrTemp.success)) {
			// get the result from the API
			
			JSONArray jRes = null;
			
			String strRes = "";
			
			try { strRes = (String)nrTemp.data; } catch (Exception e) {}

			try {
				jRes = new JSONArray(strRes);
			}
			catch (JSONException jse) {
				Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + jse.getMessage());
				if (jse.getMessage() == null) { jse.printStackTrace(); }
			}
			
			if ((jRes == null) || (jRes.length() == 0)) {
				return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
			}
			
			// else probably have a valid code of conduct
			
			try {
				JSONObject jCodeOfConduct = jRes.getJSONObject(0);
				
				boolean codeOfConductIsRequired = jCodeOfConduct.optBoolean("AcceptanceRequired");
										
				return new NetworkResponse(true, null, codeOfConductIsRequired);
			}
			catch (JSONException e) {
				Log.w("NetworkManager", "Error parsing JSON: " + e.getMessage());
				return new NetworkResponse(false, "Error parsing JSON: " + e.getMessage());
			}
			
		}
		
		// Reached only after a failed request, whose message getCodeOfConductFromAPI always fills.
		if (nrTemp.message != null) {
			return new NetworkResponse(false, nrTemp.message);
		}

		return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
	}

    //endregion

    //region Code of conduct, cache clearing; tenant, profile, community and library requests


    ///////////////
    /// METHODS ///
    ///////////////
    public NetworkResponse getCodeOfConduct(Context context, String orgTenantCode, String contactID )
    {
        // Retrieve code of conduct for the specified organization
        NetworkResponse response = getCodeOfConductFromAPI(context, orgTenantCode, contactID);
        // On success the Body text is returned as a String; an empty array gives an empty string
        // and an unparseable one gives ErrorUnableToLoad.
        if ( response.success )
        {
            JSONArray array = null;
            String codeOfConduct = (String)response.data;
            try {
                array = new JSONArray(codeOfConduct);
            }
            catch (JSONException ex)
            {
                Log.w("NetworkManager","Could not parse JSON data (maybe empty response?): "+ex.getMessage());
                if ( ex.getMessage() == null )
                    ex.printStackTrace();
            }

            if ( array != null )
            {
                String text = "";
                if ( array.length() > 0 )
                {
                    // Each pass overwrites text, so the result is the Body of the last element; a
                    // non-object element is logged and keeps the previous value.
                    for ( int i = 0; i < array.length(); i++ )
                    {
                        try {
                            text = array.getJSONObject(i).optString("Body");
                        }
                        catch( JSONException ex )
                        {
                            Log.w("NetworkManager","Error parsing JSON: "+ex.getMessage());
                        }
                    }
                    return new NetworkResponse( true, null, text);
                }
                else
                    return new NetworkResponse( true, null, "" );
            }
            else
                return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
        }
        else
        {
            if( response.message != null )
                return new NetworkResponse( false, response.message );
            else
                return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
        }
    }

    /**
     * Records acceptance with a bodiless POST and needs [true] back. Unlike the other
     * confirmations, failures here use ErrorUnableToLoad.
     */
    public NetworkResponse acceptCodeOfConduct(Context context, String orgTenantCode, String contactID )
    {
        // Accept code of conduct for the specified organization
        NetworkResponse response = acceptCodeOfConductInAPI(context, orgTenantCode, contactID);
        if ( response.success )
        {
            String resultString = (String)response.data;
            try
            {
                JSONArray array = new JSONArray(resultString);
                if( array.getBoolean(0) )
                    return response;
                else
                {
                    Log.e("NetworkManager", "Attempt to update Code of Conduct accepted date returned an unexpected response");
                    return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
                }
            }
            catch (Exception ex)
            {
                Log.e("NetworkManager","Unable to verify request success: "+ex.getMessage());
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
        else
        {
            if( response.message != null )
                return new NetworkResponse( false, response.message );
            else
                return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
        }
    }

    /**
     * Clears memory only; preferences keep their copies, so the next read falls through to them.
     * The prefix tenant + "_v2_" also matches legacy keys, tenant + "_v2_LEGACY_". The tenant
     * catalog is left untouched.
     */
    public void clearAllCachedData(String orgTenantCode)
    {
        // Clears all cached data for the specified organization
        c_contactList.remove(orgTenantCode + "_v2_");
        for (Iterator<String> keys = c_userProfiles.keySet().iterator(); keys.hasNext(); )
            if (keys.next().startsWith(orgTenantCode + "_v2_")) keys.remove();
    }

    /**
     * Memory reset of all three caches; stored copies in preferences remain.
     */
    public void clearAllCachedData()
    {
        // Clears all cached data for all organizations
        c_contactList.clear();
        c_userProfiles.clear();
        c_tenantCatalog = "";
    }

    /**
     * Sent without tenant credentials, through doHttpPost with no headers and no body. A branded
     * code is upper-cased into the path, so "abc" requests the branded endpoint for "ABC"; without
     * a code the full tenant list is requested.
     */
    private NetworkResponse getTenantCatalogFromAPI(Context context, String brandingCode)
    {
        URL apiUrl = null;
        try
        {
            if ( brandingCode != null && brandingCode.length() > 0 )
                apiUrl = new URL("https://gateway.example/Tenants/Branded/"+brandingCode.toUpperCase());
            else
                apiUrl = new URL("https://gateway.example/Tenants");
        }
        catch (MalformedURLException ex)
        {
            Log.e("NetworkManager","Malformed URL: "+ex.getMessage());
            return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable) );
        }
        // Lower-case "post" still matches doHttpPost's case-insensitive checks, but with a null
        // body nothing is written.
        return doHttpPost(context,apiUrl,"post",null);
    }

    /**
     * Raw profile JSON of the signed-in user, fetched from the who-am-I endpoint with a GET.
     */
    private NetworkResponse getSelfProfileFromAPI(Context context, String orgTenantCode, String userToken )
    {
        // Retrieves profile for authenticated user
        URL apiUrl = getHlApiUrl(orgTenantCode, "Contacts/GetWhoAmI", null);
        NetworkResponse response = doAPIRequest(context,apiUrl,null,orgTenantCode,userToken,null);
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorServiceUnavailable) );
    }

    private NetworkResponse getUserProfileFromAPI(Context context, String orgTenantCode, String userToken, String contactID, boolean isLegacyID )
    {
        // Worked URL: legacy true and id "42" give "&legacyContactKey=42"; getHlApiUrl removes the
        // leading &, so the URL ends in ?legacyContactKey=42.
        URL apiUrl = getHlApiUrl(orgTenantCode, "Contacts/GetContact", (isLegacyID == true ? "&legacyContactKey=" : "&contactKey=") + contactID);
        NetworkResponse response = doAPIRequest(context,apiUrl,null,orgTenantCode,userToken,null);
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorServiceUnavailable) );
    }

    /**
     * Sets up its own connection instead of using doAPIRequest so it can stream the body straight
     * into CommunitiesParser. The token choice matches doAPIRequest: a refreshed OAuth token as
     * Bearer, else the refreshed password token with the IAM key. The result's data is the parsed
     * List<Community>, and statistics are always requested.
     */
    private NetworkResponse getCommunitiesFromAPI(Context context, String orgTenantCode, String filterMode)
    {
        // Select endpoint for the filter mode
        String endPoint = "GetViewableCommunities";
        if ( filterMode != null )
        {
            if( filterMode.equals("mine") )
                endPoint = "GetMyCommunities";
            else if( filterMode.equals("canJoin") )
                endPoint = "GetCommunitiesICanJoin";
        }

        // Create URL string
        URL apiUrl = getHlApiUrl(orgTenantCode, "Communities/" + endPoint, "includeStatistics=true");
        JsonReader reader = null;

        // Retrieve OAuth or password authentication token
        OAuthToken oauthToken = PreferencesManager.getOAuthToken(context, orgTenantCode);
        PasswordAuthToken passwordAuthToken = null;
        if( oauthToken != null )
            oauthToken = OAuthMgr.Companion.getInstance().ensureTokenFreshness(context, orgTenantCode, oauthToken);
        else
        {
            passwordAuthToken = PreferencesManager.getPasswordAuthToken(context,orgTenantCode);
            if( passwordAuthToken != null )
                passwordAuthToken = PasswordAuthMgr.getInstance().ensureTokenFreshness(context,passwordAuthToken);
        }
        // No usable token means the session has ended; this is reported as ErrorSessionExpired
        // before any connection is made.
        if(oauthToken == null && passwordAuthToken == null )
            return new NetworkResponse( false, context.getString(R.string.ErrorSessionExpired) );

        // Look up the organization
        Organization org = AppMgr.getInstance().getOrg(orgTenantCode);
        if ( org == null )
        {
            Log.e("NetworkManager","Unable to locate organization");
            return new NetworkResponse( false, context.getString(R.string.ErrorSessionExpired) );
        }

        // Attempt to establish connection with server
        int responseCode = -1;
        // responseCode keeps -1 unless the finally block reads a status. The outcome below favors
        // a parsed list whatever the status, and only without one chooses between 401 invalid
        // credentials and service unavailable.
        HttpsURLConnection connection = null;
        List<Community> communities = null;
        try
        {
            // Establish secure connection
            connection = getSecureConnection(apiUrl);
            if(oauthToken != null)
                connection.setRequestProperty("Authorization", "Bearer " + oauthToken.getAccessToken());
            else if( passwordAuthToken != null )
                connection.setRequestProperty("HLAuthToken",passwordAuthToken.getToken());
            // The IAM key header goes with the password token only.
            if( oauthToken == null )
                connection.setRequestProperty("HLIAMKey", org.getHlIAMKey());
            connection.setRequestProperty("Accept","application/json");
            connection.setRequestProperty("User-Agent",context.getString(R.string.UserAgentString));
            connection.setDoInput(true);
            connection.setUseCaches(false);

            // Get input stream and parse data
            reader = new JsonReader(new InputStreamReader(connection.getInputStream()));
            CommunitiesParser parser = new CommunitiesParser();
            communities = parser.readJsonStream(reader);
        }
        catch (Exception ex)
        {
            String errMessage = "Exception caught while attempting to capture user profile input stream: " + ex.getMessage();
            Log.e("NetworkManager",errMessage);
            ex.printStackTrace();
        }
        finally
        {
            // Clean up
            try
            {
                // Errors while closing or reading the status are only logged; responseCode then
                // stays -1.
                if ( reader != null )
                    reader.close();
                if ( connection != null )
                {
                    connection.disconnect();
                    responseCode = connection.getResponseCode();
                }
            }
            catch (Exception ex)
            {
                String errMessage = "Exception caught while closing user profile connection: " + ex.getMessage();
                Log.e("NetworkManager", errMessage);
                if (ex.getMessage() == null)
                    ex.printStackTrace();
            }
        }

        // Return result of operation
        if( communities != null )
            return new NetworkResponse(true, null, communities);
        else if ( responseCode == 401 )
        {
            Log.e("NetworkManager", "INVALID CREDENTIALS for request: " + apiUrl.toString());
            return new NetworkResponse( false, context.getString(R.string.LoginMessageInvalidCredentials) );
        }
        else
        {
            Log.e("NetworkManager", "Request failed with status code " + responseCode);
            return new NetworkResponse( false, context.getString(R.string.ErrorServiceUnavailable) );
        }
    }

    /**
     * POST body {"CommunityKey":..., "StartRecord":..., "EndRecord":...}; the bounds are sent as
     * given, without defaults.
     */
    private NetworkResponse getCommunityMembersFromAPI(Context context, String orgTenantCode, String userToken, String communityKey, int startIndex, int endIndex)
    {
        URL apiUrl = getHlApiUrl(orgTenantCode, "Communities/GetCommunityMembers", null);

        // Build arguments
        JSONObject body = new JSONObject();
        try
        {
            body.put("CommunityKey",communityKey);
            body.put("StartRecord",startIndex);
            body.put("EndRecord",endIndex);
        }
        catch (Exception ex)
        {
            // A body-building failure returns a failure with no message.
            Log.e("NetworkManager","Unable to generate body of member list request: "+ex.getMessage());
            return new NetworkResponse(false);
        }

        NetworkResponse response = doAPIRequest(context,apiUrl,"post",orgTenantCode,userToken,body.toString());
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
    }

    private NetworkResponse getLibraryDocumentFromAPI(Context context, String orgTenantCode, String userToken, String documentKey )
    {
        URL apiUrl = getHlApiUrl(orgTenantCode, "ResourceLibrary/GetLibraryDocument", "documentKey=" + documentKey);
        NetworkResponse response = doAPIRequest(context,apiUrl,null,orgTenantCode,userToken,null);
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
    }

    /**
     * Worked body: libraryKey null, cutoffDays 0 and maxRecords 10 give
     * {"DaysBack":9999,"MaxRecords":10}; putOpt leaves the null key out.
     */
    private NetworkResponse getLibraryDocumentsFromAPI(Context context, String orgTenantCode, String userToken, String libraryKey, int cutoffDays, int maxRecords)
    {
        URL apiUrl = getHlApiUrl(orgTenantCode, "ResourceLibrary/GetLibraryDocuments", null);

        // Build arguments
        JSONObject body = new JSONObject();
        try
        {
            body.putOpt("LibraryKey",libraryKey);
            if( cutoffDays > 0 )
                body.put("DaysBack", cutoffDays);
            else
                body.put("DaysBack", 9999);
            if( maxRecords > 0 )
                body.put("MaxRecords",maxRecords);
            else
                body.put("MaxRecords",9999);
        }
        catch (Exception ex)
        {
            Log.e("NetworkManager","Unable to generate body of member list request: "+ex.getMessage());
            return new NetworkResponse(false);
        }

        NetworkResponse response = doAPIRequest(context,apiUrl,"post",orgTenantCode,userToken,body.toString());
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
    }

    /**
     * maxRecords is sent unchanged in the query string.
     */
    private NetworkResponse getMyLibraryDocumentsFromAPI(Context context, String orgTenantCode, String userToken, int maxRecords )
    {
        URL apiUrl = getHlApiUrl(orgTenantCode, "ResourceLibrary/GetMyLibraryDocuments", "maxRecords=" + maxRecords);
        NetworkResponse response = doAPIRequest(context,apiUrl,null,orgTenantCode,userToken,null);
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
    }

    /**
     * POST with the body "{}", which is non-empty, so doAPIRequest writes it with a JSON content
     * type.
     */
    private NetworkResponse getMyFavoriteLibraryDocumentsFromAPI(Context context, String orgTenantCode, String userToken )
    {
        URL apiUrl = getHlApiUrl(orgTenantCode, "ResourceLibrary/GetFavorites", null);
        NetworkResponse response = doAPIRequest(context,apiUrl,"post",orgTenantCode,userToken, "{}");
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
    }

    /**
     * GET of the libraries; filtering on CanView happens in getLibraryList.
     */
    private NetworkResponse getLibraryListFromAPI( Context context, String orgTenantCode, String userToken )
    {
        URL apiUrl = getHlApiUrl(orgTenantCode, "ResourceLibrary/GetLibraries", null);
        NetworkResponse response = doAPIRequest(context,apiUrl,null,orgTenantCode,userToken,null);
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
    }

    /**
     * Builds the multipart/form-data body in memory and posts it through doAPIPostRequest, which
     * sets the matching content type. Parts, in order: DocumentName, Description when non-empty,
     * then one part per attachment, read whole through the ContentResolver. Any exception while
     * building returns a failure carrying the exception's message. Attachments are held in memory
     * in full, so memory use grows with file size.
     */
    private NetworkResponse createLibraryDocumentInAPI( Context context, String orgTenantCode, String userToken, String libraryKey, String documentName, String description, ArrayList<FileAttachmentDto> attachments, ContentResolver contentResolver )
    {
        // Define URL
        URL apiUrl = getHlApiUrl(orgTenantCode, // Tenant code
                "ResourceLibrary/PostDocument", // HL API command
                "&libraryKey=" + libraryKey); // Parameters

        // Fixed boundary shared by every part delimiter, the closing line and the content type
        // below; all three must match.
        final String boundary = "Boundary-*-*-*-*-*-*-*-*-*-";

        ByteArrayOutputStream postBodyStream = new ByteArrayOutputStream();
        // Each text part is written as "--", the boundary, CRLF, the Content-Disposition header, a
        // blank line (two CRLFs in all), the value and a closing CRLF.
        try
        {
            // Generate document name field
            postBodyStream.write("--".getBytes("UTF-8")); // Opening --
            postBodyStream.write(boundary.getBytes("UTF-8")); // Boundary text
            postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
            postBodyStream.write("Content-Disposition: form-data; name=\"DocumentName\"".getBytes("UTF-8")); // Post type
            postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
            postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
            // documentName must be non-null; getBytes on null throws and ends the build with a
            // failure.
            postBodyStream.write(documentName.getBytes("UTF-8")); // Field content
            postBodyStream.write("\r\n".getBytes("UTF-8"));  // New line

            // Generate description name field if one is provided
            if( description != null && !description.isEmpty() )
            {
                postBodyStream.write("--".getBytes("UTF-8")); // Opening --
                postBodyStream.write(boundary.getBytes("UTF-8")); // Boundary text
                postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
                postBodyStream.write("Content-Disposition: form-data; name=\"Description\"".getBytes("UTF-8")); // Post type
                postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
                postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
                postBodyStream.write(description.getBytes("UTF-8")); // Field content
                postBodyStream.write("\r\n".getBytes("UTF-8"));  // New line
            }

            // Generate file fields
            if( attachments != null && !attachments.isEmpty() )
            {
                InputStream contentStream;
                byte[] buffer;
                // Generate valid input string
                Pattern invalidChars = Pattern.compile("[^a-zA-Z0-9\\.]");
                for(FileAttachmentDto attachment : attachments)
                {
                    // Keeps letters, digits and dots only: "my report (1).pdf" becomes
                    // "myreport1.pdf", used both as the part name and as the file name.
                    final String fileDescription = invalidChars.matcher(attachment.getFileName()).replaceAll("");
                    postBodyStream.write("--".getBytes("UTF-8")); // Opening --
                    postBodyStream.write(boundary.getBytes("UTF-8")); // Boundary text
                    postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
                    postBodyStream.write(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"", fileDescription, fileDescription).getBytes("UTF-8")); // Post type
                    postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
                    postBodyStream.write("Content-Type: ".getBytes("UTF-8")); // Content type header
                    postBodyStream.write(attachment.getMimeType().getBytes("UTF-8")); // Field content
                    postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
                    postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
                    // Opening or reading an attachment that throws ends the build with a failure;
                    // the stream is closed only after a full read.
                    contentStream = contentResolver.openInputStream(attachment.getUri());
                    buffer = readByteStream(contentStream);
                    postBodyStream.write(buffer); // Field content
                    contentStream.close();
                    postBodyStream.write("\r\n".getBytes("UTF-8"));  // New line
                }
            }

            // End of request
            postBodyStream.write("--".getBytes("UTF-8")); // Final --
            // Together with the line above and the next two, writes the closing delimiter: "--",
            // the boundary, "--" and CRLF.
            postBodyStream.write(boundary.getBytes("UTF-8")); // Boundary text
            postBodyStream.write("--".getBytes("UTF-8")); // Trailing --
            postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
        }
        catch (Exception ex)
        {
            return new NetworkResponse(false, ex.getMessage());
        }

        // Generate content type string for API and then execute request
        final String contentType = "multipart/form-data; boundary=" + boundary;
        // Only the tenant code reaches the request; credentials come from stored tokens.
        NetworkResponse response = doAPIPostRequest(context,apiUrl,orgTenantCode,contentType, postBodyStream.toByteArray());
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
    }

    private NetworkResponse addLibraryDocumentToFavoritesInAPI( Context context, String orgTenantCode, String userToken, String documentKey )
    {
        // A null or empty key drops the parameter, so the request goes out without documentKey;
        // the same guard appears in the other library and blog helpers.
        URL apiUrl = getHlApiUrl(orgTenantCode,
                "ResourceLibrary/AddToFavorites",
                documentKey != null && documentKey.length() > 0 ? "&documentKey="+documentKey : "");
        NetworkResponse response = doAPIRequest(context,apiUrl,"post",orgTenantCode,userToken,null);
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
    }

    private NetworkResponse removeLibraryDocumentFromFavoritesInAPI( Context context, String orgTenantCode, String userToken, String documentKey )
    {
        URL apiUrl = getHlApiUrl(orgTenantCode,
                "ResourceLibrary/RemoveFromFavorites",
                documentKey != null && documentKey.length() > 0 ? "&documentKey="+documentKey : "");
        // DELETE to the remove-favorites endpoint.
        NetworkResponse response = doAPIRequest(context,apiUrl,"delete",orgTenantCode,userToken,null);
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
    }

    private NetworkResponse addLibraryDocumentRecommendationInAPI( Context context, String orgTenantCode, String userToken, String documentKey )
    {
        URL apiUrl = getHlApiUrl(orgTenantCode,
                "ResourceLibrary/RecommendDocument",
                documentKey != null && documentKey.length() > 0 ? "&documentKey="+documentKey : "");
        // Bodiless POST; doAPIRequest sets no content type when there is no body.
        NetworkResponse response = doAPIRequest(context,apiUrl,"post",orgTenantCode,userToken,null);
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
    }

    private NetworkResponse removeLibraryDocumentRecommendationInAPI( Context context, String orgTenantCode, String userToken, String documentKey )
    {
        URL apiUrl = getHlApiUrl(orgTenantCode,
                "ResourceLibrary/DeleteDocumentRecommendation",
                documentKey != null && documentKey.length() > 0 ? "&documentKey="+documentKey : "");
        // DELETE with the document key in the query string.
        NetworkResponse response = doAPIRequest(context,apiUrl,"delete",orgTenantCode,userToken,null);
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
    }

    //endregion

    //region Library comment and link, blog and discussion requests


    private NetworkResponse createLibraryCommentInAPI(Context ctx, String tenantCode, String hlApiKey, String documentKey, String body) {
        // The comment text goes in a JSON body and the document key in the query string.
        URL url = getHlApiUrl(tenantCode, "ResourceLibrary/AddComment", (documentKey != null && documentKey.length() > 0) ? "&documentKey=" + documentKey : "");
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
    private NetworkResponse editLibraryCommentInAPI(Context ctx, String tenantCode, String hlApiKey, String documentCommentKey, String body) {
        // Addresses the comment by documentCommentKey; the body replaces its text.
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
        // DELETE keyed by documentCommentKey, with no body.
        URL url = getHlApiUrl(tenantCode, "ResourceLibrary/DeleteComment", (documentCommentKey != null && documentCommentKey.length() > 0) ? "&documentCommentKey=" + documentCommentKey : "");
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
        // The link URL goes in the JSON body as "Url".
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
        // DELETE keyed by relatedLinkKey.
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

    /**
     * Worked query: grouping "X" and maxRecords 0 give "&groupingType=X&maxRecords=30", and
     * getHlApiUrl drops the leading &. Without a grouping the query holds only the record limit.
     */
    private NetworkResponse getBlogEntriesFromAPI(Context ctx, String tenantCode, String hlApiKey, String groupingKey, int maxRecords) {
        String query = "";
        if (groupingKey != null && groupingKey.length() > 0) {
            query = "&groupingType=" + groupingKey;
        }
        if (maxRecords > 0) {
            query += "&maxRecords=" + maxRecords;
        } else {
            query += "&maxRecords=30";
        }

        URL url = getHlApiUrl(tenantCode, "Blogs/GetBlogEntriesByGrouping", query);
        NetworkResponse response = doAPIRequest(ctx,url,null, tenantCode, hlApiKey, null);
        if (response.success) {
            return new NetworkResponse(true,null,response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false,response.message);
        } else {
            return new NetworkResponse(false,ctx.getString(R.string.ErrorUnableToLoad));
        }
    }
    /**
     * MaxDaysOld 9999 and IgnoreStaffBlogs false are fixed; MaxRecords is left out when maxRecords
     * is zero or less.
     */
    private NetworkResponse getBlogEntriesForCommunityFromAPI(Context ctx, String tenantCode, String hlApiKey, String communityKey, int maxRecords) {
        URL url = getHlApiUrl(tenantCode, "Blogs/GetLatestEntries", null);

        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("CommunityKeyFilter", communityKey);
            dataObj.put("IgnoreStaffBlogs", false);
            dataObj.put("MaxDaysOld", 9999);
            if (maxRecords > 0) {
                dataObj.put("MaxRecords", maxRecords);
            }

        } catch (Exception ex) {
            Log.e("NetworkManager", "Unable to generate body of request: "+ex.getMessage());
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
    private NetworkResponse addBlogEntryRecommendationInAPI(Context ctx, String tenantCode, String hlApiKey, String blogKey) {
        // Bodiless POST keyed by blogKey.
        URL url = getHlApiUrl(tenantCode, "Blogs/RecommendBlog",(blogKey != null && blogKey.length() > 0) ? "&blogKey="+blogKey : "");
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
        // DELETE keyed by blogKey.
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
        // Comment text goes in the body and the entry key in the query.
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
        // Updates a comment addressed by blogCommentKey.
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
        // DELETE keyed by blogCommentKey.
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
        // The entry key travels as blogKey, and the URL goes in the body.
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
        // The query name here is relatedResourceKey.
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
    /**
     * putOpt leaves ViewPermissions and CommentPermissions out when null; PublishImmediately is
     * always sent.
     */
    private NetworkResponse postBlogEntryInAPI(Context ctx, String tenantCode, String hlApiKey, String title, String body, String communityKey, String viewPermissions, String commentPermissions, boolean publishImmediately) {
        URL url = getHlApiUrl(tenantCode, "Blogs/CreateBlog", null);
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("Title", title);
            dataObj.put("Body", body);
            dataObj.put("CommunityKey", communityKey);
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

    private NetworkResponse editBlogEntryInAPI(Context ctx, String tenantCode, String hlApiKey, String blogEntryKey, String title, String body, String communityKey, String viewPermissions, String commentPermissions) {
        // The key is passed without a leading &, so getHlApiUrl strips nothing. The body mirrors
        // postBlogEntryInAPI but has no PublishImmediately.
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
        // Bodiless POST keyed by blogKey.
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
        // DELETE keyed by blogKey.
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

    /**
     * Worked query: key "K" and max 20 give "discussionKey=K&maxToRetrieve=20"; no key gives
     * "maxToRetrieve=20"; neither gives an empty query, which getHlApiUrl omits.
     */
    private NetworkResponse getRecentThreadsFromAPI(Context ctx, String tenantCode, String hlApiKey, String discussionKey, Integer maxToRetrieve) {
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
        // GET of all posts in one thread.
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

    /**
     * Builds the query the same way getRecentThreadsFromAPI does, for the latest-posts endpoint.
     */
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

    /**
     * Search criteria go in a POST body with date-descending order fixed; DiscussionKey and
     * MaxToRetrieve are added only when set.
     */
    private NetworkResponse searchDiscussionMessagesFromAPI(Context ctx, String tenantCode, String hlApiKey, String discussionKey, String searchTerm, Integer maxToRetrieve) {
        URL url = getHlApiUrl(tenantCode, "Discussions/SearchDiscussionPosts", null);
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("SearchString", searchTerm);
            dataObj.put("SortField", "date");
            dataObj.put("SortOrder", "desc");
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

    //endregion

    //region Post parsing; post, contact, announcement, event, volunteer and inbox requests


    // Parse Discussion Messages; returns null if the response is not a JSON array
    private ArrayList<DiscussionMessage> parseDiscussionMessagesFromResponseData(Object result) {
        // A non-string result leaves the empty string, which fails to parse and returns null, as a
        // malformed body does; an empty array returns an empty list.
        String jsonResult = "";
        try {
            jsonResult = (String) result;
        } catch (Exception ex) {
            // Not a string: parse the empty string instead
        }
        JSONArray jsonResultArray = null;
        try {
            jsonResultArray = new JSONArray(jsonResult);
        } catch (JSONException je) {
            Log.w("NetworkManager", "Could not parse JSON data (maybe empty response?): " + je.getMessage());
            if (je.getMessage() == null) {
                je.printStackTrace();
            }
        }

        if (jsonResultArray == null) {
            return null;
        }

        ArrayList<DiscussionMessage> returnedMessages = new ArrayList<DiscussionMessage>();
        if (jsonResultArray.length() > 0) {

            for (int i = 0; i < jsonResultArray.length(); i++) {

                try {
                    // A non-object element throws here and is skipped through the outer catch.
                    JSONObject thisMessageObject = jsonResultArray.getJSONObject(i);

                    // Parse: Author
                    String messageAuthorContactKey = "";
                    String messageAuthorName = "";
                    String messageAuthorPicUrl = "";
                    boolean messageAuthorIsCompany = false;

                    // A missing Author leaves empty author fields and a false company flag.
                    JSONObject authorObject = thisMessageObject.optJSONObject("Author");

                    // Contact keys of those who recommended this post
                    ArrayList<String> contactKeysWhoRecommended = new ArrayList<String>();
                    JSONArray contactsWhoRecommendArray = thisMessageObject.optJSONArray("ContactsWhoRecommend");

                    if (authorObject != null) {
                        messageAuthorContactKey = authorObject.optString("ContactKey");
                        messageAuthorName = authorObject.optString("DisplayName");
                        messageAuthorPicUrl = authorObject.has("LargePictureUrl") && authorObject.opt("LargePictureUrl") != null && authorObject.optString("LargePictureUrl").length() > 0 ? authorObject.optString("LargePictureUrl") : authorObject.optString("PictureUrl");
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
                    // messageKey holds the thread key and messagePostKey the post key; the
                    // DiscussionMessage constructor receives the post key first.
                    String messagePostKey = thisMessageObject.optString("DiscussionPostKey");
                    String messageDatePostedString = thisMessageObject.optString("DatePosted");
                    String messageSubject = thisMessageObject.optString("Subject");
                    String statusString = thisMessageObject.optString("MessageStatus");
                    boolean isPinned = thisMessageObject.optBoolean("Pinned", false);
                    boolean isAnswer = thisMessageObject.optBoolean("IsAnswer", false);
                    int recommendationCount = thisMessageObject.optInt("RecommendationCount", 0);

                    if (contactsWhoRecommendArray != null) {
                        for (int c = 0; c < contactsWhoRecommendArray.length(); c++) {
                            // getJSONObject throws on a non-object entry, which drops the whole
                            // message through the outer catch; blank contact keys are skipped.
                            JSONObject thisContactWhoRecommendedObject = contactsWhoRecommendArray.getJSONObject(c);
                            String thisContactKeyWhoRecommended = thisContactWhoRecommendedObject.optString("ContactKey");
                            if (thisContactKeyWhoRecommended != null && thisContactKeyWhoRecommended.length() > 0) {
                                contactKeysWhoRecommended.add(thisContactKeyWhoRecommended);
                            }
                        }
                    }

                    String attachmentsString = "";

                    // Build attachments in a pseudo-HTML format
                    try {
                        // A missing or non-array Attachments throws here and leaves
                        // attachmentsString empty. Each valid attachment adds an icon link and a
                        // name link ending in <br>, with values escaped by TextUtils.htmlEncode; a
                        // bad single entry is logged and skipped.
                        JSONArray jsonAttachmentsArray = thisMessageObject.getJSONArray("Attachments");
                        for (int k = 0; k < jsonAttachmentsArray.length(); k++) {
                            try {
                                JSONObject attachmentObject = jsonAttachmentsArray.getJSONObject(k);
                                String iconUrl = TextUtils.htmlEncode(attachmentObject.optString("IconUrl"));
                                String fileUrl = TextUtils.htmlEncode(attachmentObject.optString("DownloadUrl"));
                                String fileName = TextUtils.htmlEncode(attachmentObject.optString("FileName"));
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

                    // An empty or unparseable DatePosted becomes the current time.
                    DateTime messageDatePosted = parseISO8601DateTime(messageDatePostedString);
                    returnedMessages.add(new DiscussionMessage(messagePostKey, messageKey, messageSubject, messageDatePosted, messageBodyWithMarkup, messageBodyWithoutMarkup, attachmentsString, messageAuthorName, messageAuthorPicUrl, messageAuthorContactKey, messageParentName, messageParentKey, statusString, isPinned, messageAuthorIsCompany, isAnswer, recommendationCount, contactKeysWhoRecommended));

                } catch (JSONException jsex) {
                    Log.w("NetworkManager", "Error parsing JSON: " + jsex.getMessage());
                }


            }
        }

        return returnedMessages;
    }

    // Create and submit a Discussion Post to the API
    private NetworkResponse postDiscussionMessageInAPI(Context context, String tenantCode, String clientId, String messageSubject, String messageBody, String discussionKey, String inReplyToDiscussionPostKey, String documentKey, Boolean replyToAuthorOnly) {

        // A non-empty reply key selects one of two reply endpoints, addressed by
        // DiscussionPostKey; otherwise a new post goes to the discussion by DiscussionKey.
        // DocumentKey is included whenever non-null, even if empty. A null replyToAuthorOnly
        // counts as false.
        final String METHOD_NAME = "Discussions/SubmitDiscussionPost";

        URL methodUrl;
        JSONObject messageObject = new JSONObject();

        // A reply goes either to the current Author only or to all users in the Discussion
        if (inReplyToDiscussionPostKey != null && inReplyToDiscussionPostKey.length() > 0) {
            if (replyToAuthorOnly != null && replyToAuthorOnly) {
                methodUrl = getHlApiUrl(tenantCode, "Discussions/SendMessageToDiscussionPostAuthor", null);
            } else {
                methodUrl = getHlApiUrl(tenantCode, "Discussions/ReplyToDiscussion", null);
            }
            try {
                messageObject.put("DiscussionPostKey", inReplyToDiscussionPostKey);
                messageObject.put("Subject", messageSubject);
                messageObject.put("Body", messageBody);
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

        // The search text is percent-encoded with Uri.encode; the request is a POST with no body.
        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, "searchText=" + Uri.encode(query));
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
        // Bodiless POST; a null or empty key leaves discussionPostKey out.
        final String METHOD_NAME = "Discussions/RecommendDiscussionPost";
        String param = "";
        if (messageKey != null && messageKey.length() > 0) {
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
        // DELETE keyed by discussionPostKey.
        final String METHOD_NAME = "Discussions/DeleteDiscussionPostRecommendation";
        String param = "";
        if (messageKey != null && messageKey.length() > 0) {
            param = "&discussionPostKey=" + messageKey;
        }
        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, param);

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
        // Bodiless POST keyed by discussionPostKey.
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

    /**
     * GET of the user's contacts; getContacts handles caching.
     */
    private NetworkResponse getContactsFromAPI(Context context, String tenantCode, String clientId) {
        final String METHOD_NAME = "Contacts/GetMyContacts";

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

    /**
     * Only searchTerms is encoded; memberType and the status codes are sent raw. Worked query: no
     * terms and every flag false give
     * "&searchAllAddresses=false&searchOnlyCompanies=false&overrideOptOut=false&includeMiddleName=false&limitToAcceptedTerms=false",
     * and getHlApiUrl removes the leading &.
     */
    private NetworkResponse getDirectoryResultsFromAPI(Context context, String tenantCode, String clientId, String searchTerms, boolean searchAllAddresses, String memberType, boolean searchOnlyCompanies, boolean overrideOptOut, String onlyVisibleStatusCodes, boolean includeMiddleName, boolean limitToAcceptedTerms) {
        final String METHOD_NAME = "Contacts/SearchContacts";

        String params = "";
        if (searchTerms != null && searchTerms.length() > 0) {
            params += "searchTerms=" + Uri.encode(searchTerms);
        }
        params += "&searchAllAddresses=" + searchAllAddresses;
        if (memberType != null && memberType.length() > 0) {
            params += "&memberStatus=" + memberType;
        }
        params += "&searchOnlyCompanies=" + searchOnlyCompanies;
        params += "&overrideOptOut=" + overrideOptOut;

        if (onlyVisibleStatusCodes != null && onlyVisibleStatusCodes.length() > 0) {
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

    private NetworkResponse getAnnouncementsFromAPI(Context context, String tenantCode, String clientId, String announcementTypeFilter, Boolean includeAnnouncementsWithNoType, String communityKey, String micrositeGroupTypeRouteDesignKey, String sortOrder, Integer maxResults) {

        // includeAnnouncementsWithNoType is unboxed below and must not be null.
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

        // A null maxResults omits the limit; zero is sent as 0.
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
        // A maxRecords of zero or less omits the limit.
        final String METHOD_NAME = "Events/GetUpcoming";
        String params = "";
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
        // GET of the opportunity list, with no filters.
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

    /**
     * URLEncoder form-encodes the comments, so a space becomes "+"; if encoding throws, the raw
     * text is sent. The opportunity key is not encoded.
     */
    private NetworkResponse volunteerForOpportunityInAPI(Context context, String tenantCode, String clientId, String opportunityKey, String message) {
        final String METHOD_NAME = "Volunteer/VolunteerForOpportunity";
        try {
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
        // Same query as volunteerForOpportunityInAPI, sent as DELETE.
        final String METHOD_NAME = "Volunteer/WithdrawFromOpportunity";
        try {
            message = URLEncoder.encode(message, "UTF-8");
        } catch (Exception ex) {
        }
        String params = "volunteerOpportunityKey=" + opportunityKey + "&comments=" + message;
        URL methodUrl = getHlApiUrl(tenantCode, METHOD_NAME, params);
        NetworkResponse response = doAPIRequest(context, methodUrl, "delete", tenantCode, clientId, null);
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
        }
    }

    /**
     * Positive firstRecord and maxRecords are added to the query; includeSentMessages picks the
     * sent endpoint.
     */
    private NetworkResponse getInboxMessagesFromAPI(Context context, String tenantCode, String clientId, Integer firstRecord, Integer maxRecords, boolean includeSentMessages) {
        final String METHOD_NAME_INBOX = "Messaging/GetInboxMessages";
        final String METHOD_NAME_SENT = "Messaging/GetSentMessages";
        String params = "";
        if (firstRecord != null && firstRecord > 0) {
            params += "&firstRecord=" + firstRecord;
        }
        if (maxRecords != null && maxRecords > 0) {
            params += "&maxRecords=" + maxRecords;
        }

        URL methodUrl = null;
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
        // Bodiless POST keyed by messageKey.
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
            return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
        }
    }

    /**
     * contactKey wins when both keys are given; the subject and body go in the JSON body either
     * way.
     */
    private NetworkResponse sendInboxMessageInAPI(Context context, String tenantCode, String clientId, String subject, String body, String contactKey, String messageKey) {
        final String METHOD_NAME_TO_CONTACT = "Messaging/SendMessageToContact";
        final String METHOD_NAME_REPLY = "Messaging/ReplyToMessage";

        URL methodUrl;
        JSONObject bodyObj = new JSONObject();
        try {
            if (contactKey != null && contactKey.length() > 0) {
                methodUrl = getHlApiUrl(tenantCode, METHOD_NAME_TO_CONTACT, null);
                bodyObj.put("ContactKey", contactKey);
            } else if (messageKey != null && messageKey.length() > 0) {
                methodUrl = getHlApiUrl(tenantCode, METHOD_NAME_REPLY, null);
                bodyObj.put("MailboxMessageKey", messageKey);
            } else {
                return new NetworkResponse(false, "MessageKey or ContactKey are required");
            }
            bodyObj.put("Subject", subject);
            bodyObj.put("Body", body);
        } catch (JSONException je) {
            return new NetworkResponse(false, "Unable to package message into JSON");
        }
        NetworkResponse response = doAPIRequest(context, methodUrl, "post", tenantCode, clientId, bodyObj.toString());
        if (response.success) {
            return new NetworkResponse(true, null, response.data);
        } else if (response.message != null) {
            return new NetworkResponse(false, response.message);
        } else {
            return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
        }
    }

    //endregion

    //region Inbox, friend, community, code of conduct and notification requests


    private NetworkResponse deleteInboxMessagesInAPI(Context context, String organizationCode, String contactKey, ArrayList<String> messageKeys)
    {
        // Sends the keys as a JSON array body, such as ["k1","k2"]; a null or empty list fails
        // before any request.
        JSONArray transmittedMessageList = new JSONArray();

        if(messageKeys != null && messageKeys.size() > 0)
        {
            URL url = getHlApiUrl(organizationCode, "Messaging/DeleteMessages", null);

            for (String guid:messageKeys) {
                transmittedMessageList.put(guid);
            }

            NetworkResponse response = doAPIRequest(context, url, "post", organizationCode, contactKey, transmittedMessageList.toString());
            if(response.success) {
                return new NetworkResponse(true, null, response.data);
            }
            else {
                if(response.message != null) {
                    return new NetworkResponse(false, response.message);
                }
                else {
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
            // Sent pending requests; the else branch fetches received ones.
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
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }


    // Accepts the friend request.
    private NetworkResponse acceptFriendRequestInAPI(Context context, String communityCode, String contactKey, String friendRequestKey) {
        URL url;

        // Build the friend request url to accept request.
        String queryStr = "";
        if (friendRequestKey != null  && friendRequestKey.length() > 0){
            // The record key goes in the query string.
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
        if (friendRequestKey != null && friendRequestKey.length() > 0){
            // Same query as acceptFriendRequestInAPI, against the reject endpoint.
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
        if (otherContactKey != null &&  otherContactKey.length() > 0){
            // The other contact's key is sent as contactKey.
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
        if (otherContactKey != null &&  otherContactKey.length() > 0){
            // Same shape as sendFriendRequestInAPI, against the unfriend endpoint.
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
            // The key goes in the JSON body here, whereas rejectCommunityInvitationInAPI puts it
            // in the query string.
            transmittedContent.put("CommunityInvitationKey", invitationKey);
        }
        catch(Exception e) {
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
        if (invitationKey != null && invitationKey.length() > 0){
            // DELETE with the key in the query string.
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
        // The query is built without a leading &, so getHlApiUrl strips nothing.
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
        // DELETE to the leave endpoint.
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
            // SubscriptionType is a fixed value and Email is empty; only the discussion key
            // varies.
            transmittedContent.put("SubscriptionType", "Ne");
            transmittedContent.put("Email", "");
        }
        catch(Exception e) {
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
            // Absolute gateway URL, not built by getHlApiUrl; doAPIRequest still looks up the
            // organization by tenant code and sends that tenant's stored credentials.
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
            // badgeNumber and isBranded are sent as strings and the opt-outs as booleans; platform
            // and skipRegistration are fixed.
            transmittedContent.put("badgeNumber", String.valueOf(badgeNumber));
            transmittedContent.put("isBranded", String.valueOf(isBranded));
            transmittedContent.put("platform","android-gcm");
            transmittedContent.put("skipRegistration", false);
            transmittedContent.put("deviceIdentifier", deviceIdentifier);
            transmittedContent.put("announcementsOptOut", optOutAnnouncements);
            transmittedContent.put("inboxOptOut", optOutInbox);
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
                // Success needs a true Success field. An HTTP success without it logs the status
                // code and error fields and fails with no message.
                if (jo.optBoolean("Success")) {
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
            // The unregistration body has no tenant code; the tenant code still picks the
            // organization and credentials in doAPIRequest.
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
                // Success needs a success value of 1 under a lower-case key, unlike registration's
                // Success boolean.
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
            // Absolute gateway URL; the JSON body carries tenant, contact, discussion and option.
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
                // A substring test on the raw reply, not a parsed field: any text containing
                // "Success" passes.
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
        // Worked URL: contact C and discussion D give base + "?ContactKey=C&DiscussionKey=D"; only
        // D gives base + "?DiscussionKey=D". Keys are not encoded. If the URL cannot be built,
        // sendURL is null and doAPIRequest throws IllegalArgumentException.
        URL sendURL;
        String baseUrl = "https://gateway.example/Subscription/";
        String url = "";
        if (contactKey != null && contactKey.length() > 0){
            url += "?ContactKey="+ contactKey;
            baseUrl += url;
        }

        if (discussionKey != null && discussionKey.length() > 0){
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
            sendURL = null;
        }

        // Get the community subscription status.
        NetworkResponse response = doAPIRequest(context, sendURL, "get", tenantCode, clientId, null);
        if (response.success) {
            try {
                String jsonResponse = (String) response.data;
                // Accepted when the raw text contains "SubscriptionOption"; the caller parses the
                // rest.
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

    //endregion

    //region HTTP helpers

    public HLSSOToken
    getOneTimeSSOToken(Context context, String orgKey, String targetURL) {
        // Requests a one-time token for a target resource and returns it with its expiry, or null
        // on any failure. Credentials are chosen as in doAPIRequest. On a 200 reply the expiry is
        // now plus ExpiresIn seconds, so 300 gives a time five minutes ahead.
        URL url = getHlApiUrl(orgKey, "Authentication/OneTimeToken", null);
        String body = null;
        int statusCode = -1;

        OAuthToken token = PreferencesManager.getOAuthToken(context, orgKey);
        PasswordAuthToken origPwToken = null;
        if (token != null) {
            token = OAuthMgr.Companion.getInstance().ensureTokenFreshness(context, orgKey, token);
        } else {
            origPwToken = PreferencesManager.getPasswordAuthToken(context, orgKey);
            if (origPwToken != null) {
                origPwToken = PasswordAuthMgr.getInstance().ensureTokenFreshness(context, origPwToken);
            }
        }

        if (token == null && origPwToken == null) {
            Log.e("NetworkManager", "Unable to generate one-time SSO token request: no user session found");
            return null;
        }

        Organization org = AppMgr.getInstance().getOrg(orgKey);
        if (org == null) {
            Log.e("NetworkManager", "Unable to locate organization");
            return null;
        }

        if (targetURL == null) {
            Log.e("NetworkManager", "Unable to generate one-time SSO token request: target resource URL was missing");
            return null;
        }

        if (!targetURL.startsWith("http")) {
            targetURL = "https://" + targetURL;
        }

        JSONObject jObject = new  JSONObject();
        try {
            jObject.put("TargetResource", targetURL);
        } catch (Exception e) {
            Log.e("NetworkManager", "Unable to generate body of one-time SSO token request: " + e.getMessage());
            return null;
        }

        HttpsURLConnection conn = null;
        try {
            conn = getSecureConnection(url);
            // The method is set to POST explicitly because a JSON body follows.
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            if (token != null) {
                conn.setRequestProperty("Authorization", "Bearer " + token.getAccessToken());
            } else {
                conn.setRequestProperty("HLIAMKey", org.getHlIAMKey());
                conn.setRequestProperty("HLAuthToken", origPwToken.getToken());
            }
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("User-Agent", context.getString(R.string.UserAgentString));

            // The JSON body is written before the reply is read; closing the stream finishes it.
            OutputStream stream = new BufferedOutputStream(conn.getOutputStream());
            stream.write(jObject.toString().getBytes("UTF-8"));
            stream.close();

            // getInputStream throws for an error status, so body stays null and the empty-body
            // check returns null before the status is looked at.
            InputStream in = new BufferedInputStream(conn.getInputStream());
            body = readStream(in, "UTF-8");

            statusCode = conn.getResponseCode();
        } catch (Exception e) {
            Log.e("NetworkManager", "Exception caught while attempting to open connection for one-time SSO token request: " + e.getMessage());
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
            statusCode = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (TextUtils.isEmpty(body)) {
            Log.e("NetworkManager", "One-time SSO token request returned an empty response body");
            return null;
        }

        if (statusCode == 200) {
            try {
                JSONObject obj = new JSONObject(body);
                // getInt and getString throw when ExpiresIn or Token is missing, and the catch
                // turns that into null.
                int secondsTilExpiration = obj.getInt("ExpiresIn");
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.SECOND, secondsTilExpiration);
                return new HLSSOToken(obj.getString("Token"), calendar.getTime());
            } catch (Exception e) {
                Log.w("NetworkManager", "Request returned OK, but couldn't parse the response: " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                return null;
            }
        } else {
            Log.e("NetworkManager", "Received unknown status code (" + statusCode + "); request failed.");
            return null;
        }
    }

    /**
     * Unauthenticated GET with no headers, used for feeds. A null URL throws
     * IllegalArgumentException. A failed connection, or an error status for which getInputStream
     * throws, leaves body null and gives ErrorServiceUnavailable. 200, 201, 202 and 204 succeed,
     * carrying data only when the body is non-empty.
     */
    private NetworkResponse
    doHttpGet(Context context, URL url) {
        if (url == null) {
            throw new IllegalArgumentException("Cannot perform network request: URL is required.");
        }

        String body = null;
        int statusCode = -1;

        HttpsURLConnection conn = null;
        try {
            conn = getSecureConnection(url);
            conn.setDoInput(true);
            InputStream in = new BufferedInputStream(conn.getInputStream());
            body = readStream(in, "UTF-8");
            statusCode = conn.getResponseCode();
        } catch (Exception e) {
            Log.e("NetworkManager", "Exception caught while attempting to open connection for HTTP GET: " + e.getMessage());
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
            statusCode = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (body == null) {
            return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
        }

        // An empty body, as with 204, gives a success without data.
        if (statusCode == 200 || statusCode == 202 || statusCode == 204 || statusCode == 201) {
            try {
                if (body.length() > 0) {
                    return new NetworkResponse(true, null, body);
                } else {
                    return new NetworkResponse(true);
                }
            } catch (Exception e) {
                Log.w("NetworkManager", "Request returned OK, but couldn't parse the response: " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        } else {
            Log.e("NetworkManager", "Received unknown status code (" + statusCode + "); request failed.");
            return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
        }
    }

    /**
     * Overload without extra headers.
     */
    private NetworkResponse
    doHttpPost(Context context, URL url, String method, String body) {
        return doHttpPost(context, url, method, body, null);
    }

    /**
     * Package-private request helper for endpoints outside the tenant API: optional headers, no
     * tenant token or IAM key. The body is written only for post or put with text, and only then
     * are the method, a JSON content type and Accept set. Success and failure follow doHttpGet:
     * 200, 201, 202 and 204 succeed, and a null reply body, including after any exception, fails.
     * method must be non-null.
     */
    NetworkResponse
    doHttpPost(Context context, URL url, String method, String body, Hashtable<String, String> headers) {
        if (url == null) {
            throw new IllegalArgumentException("Cannot perform network request: URL is required.");
        }

        String responseBody = null;
        int statusCode = -1;

        HttpsURLConnection conn = null;
        try {
            conn = getSecureConnection(url);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            if (headers != null) {
                Iterator<String> headerIterator = headers.keySet().iterator();
                while (headerIterator.hasNext()) {
                    String key = headerIterator.next();
                    conn.setRequestProperty(key, headers.get(key));
                }
            }

            // DELETE and PUT are set here; post is set only together with a body below. A body
            // passed with delete is not written.
            if (method.equalsIgnoreCase("delete")) {
                conn.setRequestMethod("DELETE");
            } else if (method.equalsIgnoreCase("put")) {
                conn.setRequestMethod("PUT");
            }

            // The body is written only for "post" or "put" with a non-empty body. For DELETE or
            // an empty POST or PUT nothing is sent.
            if (body != null && body.length() > 0 && (method.equalsIgnoreCase("post") || method.equalsIgnoreCase("put"))) {
                conn.setRequestMethod(method.toUpperCase(Locale.US));
                conn.setRequestProperty("Content-Type", "application/json");
                conn.setRequestProperty("Accept", "application/json");

                OutputStream stream = new BufferedOutputStream(conn.getOutputStream());
                stream.write(body.getBytes("UTF-8"));
                stream.close();
            }

            InputStream in = new BufferedInputStream(conn.getInputStream());
            responseBody = readStream(in, "UTF-8");
            statusCode = conn.getResponseCode();
        } catch (Exception e) {
            Log.e("NetworkManager", "Exception caught while attempting to open connection for HTTP POST: " + e.getMessage());
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
            statusCode = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (responseBody == null) {
            return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
        }

        if (statusCode == 200 || statusCode == 202 || statusCode == 204 || statusCode == 201) {
            try {
                if (responseBody.length() > 0) {
                    return new NetworkResponse(true, null, responseBody);
                } else {
                    return new NetworkResponse(true);
                }
            } catch (Exception e) {
                Log.w("NetworkManager", "Request returned OK, but couldn't parse the response: " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        } else {
            Log.e("NetworkManager", "Received unknown status code (" + statusCode + "); request failed.");
            return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
        }
    }


    /**
     * JSON form: passes a null content type and no byte body to the full doAPIRequest. The fifth
     * argument is not passed on, because credentials come from the stored tokens.
     */
    private NetworkResponse
    doAPIRequest(Context context, URL url, String method, String orgCode, String unusedKey, String body) {
        return doAPIRequest(context, url, method, orgCode, null, body, null);
    }

    /**
     * Byte-body form for multipart uploads; the content type is forwarded, and the method is
     * always POST.
     */
    private NetworkResponse
    doAPIPostRequest(Context context, URL url, String orgCode, String contentType, byte[] body) {
        return doAPIRequest(context, url, "POST", orgCode, contentType, null, body);
    }

    /**
     * Central tenant API request. It needs a URL and a known organization (else
     * ErrorSessionExpired), then takes a stored OAuth token refreshed by OAuthMgr, else a stored
     * password token refreshed by PasswordAuthMgr; with neither it returns
     * LoginMessageInvalidCredentials without connecting. It sets headers and method (null or empty
     * means GET), writes at most one fixed-length body and maps the status: 200, 201, 202 and 204
     * succeed; 401 is invalid credentials; 405 is ErrorBadMethod; anything else, including -1
     * after an exception, is ErrorServiceUnavailable.
     */
    private NetworkResponse
    doAPIRequest(Context context, URL url, String method, String orgCode, String contentType, String bodyString, byte[] bodyBytes) {
        if (url == null) {
            throw new IllegalArgumentException("Cannot perform network request: URL is required.");
        }

        Organization org = AppMgr.getInstance().getOrg(orgCode);
        if (org == null) {
            Log.e("NetworkManager", "Unable to locate organization");
            return new NetworkResponse(false, context.getString(R.string.ErrorSessionExpired));
        }

        OAuthToken token = PreferencesManager.getOAuthToken(context, orgCode);
        PasswordAuthToken origPwToken = null;
        if (token != null) {
            token = OAuthMgr.Companion.getInstance().ensureTokenFreshness(context, orgCode, token);
        } else {
            origPwToken = PreferencesManager.getPasswordAuthToken(context, orgCode);
            if (origPwToken != null) {
                origPwToken = PasswordAuthMgr.getInstance().ensureTokenFreshness(context, origPwToken);
            }
        }
        if (token == null && origPwToken == null) {
            return new NetworkResponse(false, context.getString(R.string.LoginMessageInvalidCredentials));
        }

        int statusCode = -1;
        String responseBody = null;
        String errorBody = null;

        HttpsURLConnection conn = null;
        try {
            conn = getSecureConnection(url);
            if (token != null) {
                conn.setRequestProperty("Authorization", "Bearer " + token.getAccessToken());
            } else if(origPwToken != null){
                conn.setRequestProperty("HLAuthToken", origPwToken.getToken());
            }


            // The IAM key header goes with the password token only; OAuth requests rely on the
            // bearer token alone.
            if (token == null) {
                conn.setRequestProperty("HLIAMKey", org.getHlIAMKey());
            }
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("User-Agent", context.getString(R.string.UserAgentString));

            conn.setDoInput(true);
            conn.setUseCaches(false);

            if (method != null && method.length() > 0) {
                conn.setRequestMethod(method.toUpperCase(Locale.US));
            } else {
                conn.setRequestMethod("GET");
            }

            // A body of either kind turns on output. The content type defaults to JSON unless a
            // multipart caller passes its own.
            if ((bodyString != null && bodyString.length() > 0) || (bodyBytes != null && bodyBytes.length > 0)) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                } else {
                    conn.setRequestProperty("Content-Type", "application/json");
                }
            }

            if (bodyString != null && bodyString.length() > 0) {
                // Fixed-length streaming takes the UTF-8 byte count, not the character count: "é"
                // is one character but two bytes, so length() would cut the body short.
                conn.setFixedLengthStreamingMode(bodyString.getBytes("UTF-8").length);
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                out.write(bodyString);
                out.flush();
                out.close();
            } else if (bodyBytes != null && bodyBytes.length > 0) {
                // A string body wins if both kinds are given; byte bodies come only from
                // doAPIPostRequest, which passes no string.
                conn.setFixedLengthStreamingMode(bodyBytes.length);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.write(bodyBytes);
                out.flush();
                out.close();
            }

            // Reading the status first lets the code pick the right stream, since getInputStream
            // throws for an error status.
            statusCode = conn.getResponseCode();

            // Response bodies are only read for status codes below 400
            if (statusCode < 400) {
                if (conn.getInputStream() != null) {
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    responseBody = readStream(in, "UTF-8");
                    in.close();
                }
            }

            // The error stream is there for 4xx and 5xx responses; its body is logged further
            // down.
            if (conn.getErrorStream() != null) {
                InputStream error = new BufferedInputStream(conn.getErrorStream());
                errorBody = readStream(error, "UTF-8");
                error.close();
            }
        } catch (Exception e) {
            Log.e("NetworkManager", "Exception caught while attempting to open connection for API request: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("NetworkManager", "Exception caught while attempting to terminate API request connection: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        // Logged only; the returned message comes from the status mapping below, not from the
        // server's error text.
        if (errorBody != null && errorBody.length() > 0) {
            Log.e("NetworkManager", "Error response: " + errorBody);
        }

        if (statusCode == 200 || statusCode == 202 || statusCode == 204 || statusCode == 201) {
            try {
                if (responseBody != null && responseBody.length() > 0) {
                    return new NetworkResponse(true, null, responseBody);
                } else {
                    return new NetworkResponse(true);
                }
            } catch (Exception e) {
                Log.w("NetworkManager", "Request returned OK, but couldn't parse the response: " + e.getMessage());
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
                return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
            }
        } else if (statusCode == 401) {
            Log.e("NetworkManager", "INVALID CREDENTIALS for request: " + url.toString());
            return new NetworkResponse(false, context.getString(R.string.LoginMessageInvalidCredentials));
        } else if (statusCode == 405) {
            // conn is non-null here, because a 405 can only be read from a connection that was
            // opened.
            Log.e("NetworkManager", "Bad request method (" + conn.getRequestMethod() + ") for endpoint " + url.toString());
            return new NetworkResponse(false, context.getString(R.string.ErrorBadMethod));
        }else {
            Log.e("NetworkManager", "Received unknown status code (" + statusCode + "); request failed.");
            return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
        }
    }

    /**
     * Builds a tenant API URL from an endpoint path and an optional query. Returns null for an
     * empty org key, an unknown organization, an empty endpoint or a malformed result. The
     * organization is only checked; the base address is the same for every tenant. One leading &
     * is dropped, so "&documentKey=K" gives "...?documentKey=K". A null result makes the request
     * helpers throw IllegalArgumentException.
     */
    URL getHlApiUrl(String orgKey, String endpoint, String parameters) {
        String urlString = null;

        if (TextUtils.isEmpty(orgKey)) {
            return null;
        }

        Organization org = AppMgr.getInstance().getOrg(orgKey);
        if (org == null) {
            return null;
        }

        if (endpoint == null || endpoint.length() == 0) {
            return null;
        }

        urlString = "https://api.service.example/api/v2.0/" + endpoint;
        if (parameters != null && parameters.length() > 0) {
            // Only a single leading & is removed; an inner && would stay.
            if (parameters.startsWith("&")) {
                parameters = parameters.substring(1);
            }
            urlString = urlString + "?" + parameters;
        }

        URL url = null;
        try {
            url = new URL(urlString);
        } catch (Exception e) {
            Log.e("NetworkManager", "Malformed URL");
            return null;
        }

        return url;
    }

    //endregion

    //region JSON parsers, caches and stream helpers


	private LibraryDocument parseLibraryDocumentJSON(JSONObject jDoc) {
		// Any exception while reading, including one from a nested parser, returns null, so
		// callers drop the document. A missing CreatedByContact leaves the creator fields empty.
		// The recommendation count is the length of ContactsWhoRecommend, not a count field.
		try {
			// Initialize
			List<LibraryComment> comments = new ArrayList<LibraryComment>();
			List<LibraryFile> files = new ArrayList<LibraryFile>();
			List<LibraryRelatedLink> links = new ArrayList<LibraryRelatedLink>();

			// Parse out values
			String key				= jDoc.optString("DocumentKey");
			String title 			= jDoc.optString("DocumentTitle");
			String desc				= jDoc.optString("Description");
			String libraryKey		= jDoc.optString("LibraryKey");
			String createdDateTime	= jDoc.optString("CreatedOn");
			boolean favorite		= jDoc.optBoolean("AuthenticatedUserFavorite", false);
			boolean recommends		= jDoc.optBoolean("AuthenticatedUserRecommends", false);

			JSONArray	recommendedBy = jDoc.optJSONArray("ContactsWhoRecommend");
			int 		recommendations = recommendedBy != null?recommendedBy.length():0;
			// An empty or bad CreatedOn gives the current time through parseISO8601DateTime.
			DateTime 	addedDate	= parseISO8601DateTime(createdDateTime);

			String createdBy = "", createdByFirstName = "", createdByLastName = "", createdByDisplayName = "", createdByPictureUrl = "";
			String createdByCompanyName = "", createdByCompanyTitle = "";
			boolean isCompany = false;

			JSONObject	objCreatedBy = jDoc.optJSONObject("CreatedByContact");
			if(objCreatedBy != null) {
				createdBy = objCreatedBy.optString("ContactKey");
				createdByFirstName = objCreatedBy.optString("FirstName");
				createdByLastName = objCreatedBy.optString("LastName");
				createdByDisplayName = objCreatedBy.optString("DisplayName");
				createdByPictureUrl = objCreatedBy.has("LargePictureUrl") && objCreatedBy.opt("LargePictureUrl") != null && objCreatedBy.optString("LargePictureUrl").length() > 0?objCreatedBy.optString("LargePictureUrl"):objCreatedBy.optString("PictureUrl");
				isCompany = objCreatedBy.has("IsCompany") && objCreatedBy.opt("IsCompany") != null && objCreatedBy.optString("IsCompany").length() > 0?objCreatedBy.optBoolean("IsCompany"):false;
				createdByCompanyName = objCreatedBy.optString("CompanyName");
				createdByCompanyTitle = objCreatedBy.optString("CompanyTitle");
			}

			// Parse out comments
			JSONArray jComments = jDoc.optJSONArray("Comments");
			if(jComments != null) {
				int count = jComments.length();
				for(int i = 0; i < count; i++) {
					// optJSONObject gives null for non-object entries; the comment parser returns
					// null for those and the loop skips them. Attachments and links below work the
					// same way.
					LibraryComment comment = parseLibraryCommentJSON(jComments.optJSONObject(i));
					if(comment != null) {
						comments.add(comment);
					}
				}
			}

			// Parse out attachments
			JSONArray jAttachments = jDoc.optJSONArray("Attachments");
			if(jAttachments != null) {
				int count = jAttachments.length();
				for(int i = 0; i < count; i++) {
					LibraryFile file = parseLibraryAttachmentJSON(jAttachments.optJSONObject(i));
					if(file != null) {
						files.add(file);
					}
				}
			}

			// Parse out links
			JSONArray jLinks = jDoc.optJSONArray("RelatedLinks");
			if(jLinks != null) {
				int count = jLinks.length();
				for(int i = 0; i < count; i++) {
					LibraryRelatedLink link = parseLibraryRelatedLinkJSON(jLinks.optJSONObject(i));
					if(link != null) {
						links.add(link);
					}
				}
			}

			return new LibraryDocument(key, title, desc, libraryKey, createdBy, createdByFirstName, createdByLastName, createdByDisplayName, createdByPictureUrl, createdByCompanyName, createdByCompanyTitle, addedDate, recommendations, favorite, recommends, comments, files, links, isCompany);
		}
		catch(Exception ex) {
			Log.e("NetworkManager", "Unable to parse library document JSON object: " + ex.getMessage());
			if(ex.getMessage() == null) ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns null only for null input. Any object becomes a comment, with empty strings for
	 * missing author fields and the current time for a missing date.
	 */
	private LibraryComment parseLibraryCommentJSON(JSONObject jComment) {
		if(jComment != null) {
			// Parse values
			DateTime commentDate	= parseISO8601DateTime(jComment.optString("CreatedOn"));

			String userKey = "", userFirstName = "", userLastName = "", userDisplayName = "", userPictureUrl = "";
			String commentUserCompanyName = "", commentUserCompanyTitle = "";
			boolean userIsCompany = false;
			JSONObject	objCommentAuthor = jComment.optJSONObject("CommentAuthor");
			if(objCommentAuthor != null) {
				userKey = objCommentAuthor.optString("ContactKey");
				userFirstName = objCommentAuthor.optString("FirstName");
				userLastName = objCommentAuthor.optString("LastName");
				userDisplayName = objCommentAuthor.optString("DisplayName");
				userPictureUrl = objCommentAuthor.has("LargePictureUrl") && objCommentAuthor.opt("LargePictureUrl") != null && objCommentAuthor.optString("LargePictureUrl").length() > 0?objCommentAuthor.optString("LargePictureUrl"):objCommentAuthor.optString("PictureUrl");
				userIsCompany = objCommentAuthor.has("IsCompany") && objCommentAuthor.opt("IsCompany") != null && objCommentAuthor.optString("IsCompany").length() > 0?objCommentAuthor.optBoolean("IsCompany"):false;
				commentUserCompanyName = objCommentAuthor.optString("CompanyName");
				commentUserCompanyTitle = objCommentAuthor.optString("CompanyTitle");
			}

			return new LibraryComment(jComment.optString("CommentKey"), jComment.optString("CommentBody"), commentDate, userKey, userFirstName, userLastName, userDisplayName, userPictureUrl, commentUserCompanyName, commentUserCompanyTitle, userIsCompany);
		}

		return null;
	}

	/**
	 * The contributor key is empty when Contributor is absent; null input gives null.
	 */
	private LibraryRelatedLink parseLibraryRelatedLinkJSON(JSONObject jLink) {
		if(jLink != null) {
			JSONObject	objContributor = jLink.optJSONObject("Contributor");
			String contributorKey = objContributor != null?objContributor.optString("ContactKey"):"";

			return new LibraryRelatedLink(jLink.optString("RelatedLinkKey"), jLink.optString("ItemKey"), jLink.optString("Url"), contributorKey);
		}

		return null;
	}

	/**
	 * FileSizeInBytes defaults to 0 through optLong, and the contributor key comes from
	 * UploadedByContact.
	 */
	private LibraryFile parseLibraryAttachmentJSON(JSONObject jAttachment) {
		if(jAttachment != null) {
			JSONObject	objContributor = jAttachment.optJSONObject("UploadedByContact");
			String contributorKey = objContributor != null?objContributor.optString("ContactKey"):"";

			return new LibraryFile(jAttachment.optString("DocumentAttachmentKey"),
								   jAttachment.optString("DocumentKey"),
								   contributorKey,
								   jAttachment.optString("FileName"),
								   jAttachment.optString("FileExtension"),
								   jAttachment.optLong("FileSizeInBytes"),
								   jAttachment.optString("DownloadUrl"),
								   jAttachment.optString("IconUrl"));
		}

		return null;
	}

	/**
	 * Never returns null and expects a non-null object. Start, end and close dates that are
	 * missing or unparseable stay null, unlike events, which fall back to now; values under 21
	 * characters get the same ".00Z" treatment and are converted to the device zone. Community key
	 * and name are null when Community is absent, whereas other missing strings become empty.
	 */
	private VolunteerOpportunity parseVolunteerOpportunityJSON(JSONObject jOp) {
		DateTimeFormatter formatter = ISODateTimeFormat.dateTime().withZoneUTC();
		DateTime now = DateTime.now().withZone(DateTimeZone.getDefault());

		String opKey = jOp.optString("VolunteerOpportunityKey");
		String title = jOp.optString("Title");
		String pictureUrl = jOp.optString("PictureUrl");
		String description = jOp.optString("Description");
		String status = jOp.optString("StatusText");
		String strStartDate = jOp.optString("StartDateTime");
		String strEndDate = jOp.optString("EndDateTime");
		String location = jOp.optString("Location");
		JSONObject objCommunity = jOp.optJSONObject("Community");
		String communityKey = null;
		String communityName = null;
		if(objCommunity != null) {
			communityKey = objCommunity.optString("CommunityKey");
			communityName = objCommunity.optString("CommunityName");
		}
		String sourceLink = jOp.optString("LinkToOpportunity");
		int vNeeded = jOp.optInt("VolunteersNeeded");
		int vAvailableSpots = jOp.optInt("VolunteerSpotsAvailable");
		int estimatedHours = jOp.optInt("EstimatedHours");
		int points = jOp.optInt("Points");
		String strCloseDate = jOp.optString("CloseDate");
		String additionalRequirements = jOp.optString("AdditionalRequirements");
		boolean canSignUpViaApi = jOp.optBoolean("CanSignUpViaApi");
		String applicationStatusText = jOp.optString("ApplicationStatusText");

		DateTime startDate = null;
		if(strStartDate != null && strStartDate.length() > 0) {
			try {
				// Values without milliseconds get a placeholder fraction
				if(strStartDate.length() < TIMESTAMP_LENGTH) strStartDate = strStartDate.substring(0, 19) + ".00Z";
				startDate = formatter.parseDateTime(strStartDate).withZone(DateTimeZone.getDefault());
			}
			catch(Exception ex) {
			}
		}

		DateTime endDate = null;
		if(strEndDate != null && strEndDate.length() > 0) {
			try {
				// Values without milliseconds get a placeholder fraction
				if(strEndDate.length() < TIMESTAMP_LENGTH) strEndDate = strEndDate.substring(0, 19) + ".00Z";
				endDate = formatter.parseDateTime(strEndDate).withZone(DateTimeZone.getDefault());
			}
			catch(Exception ex) {
			}
		}

		DateTime closeDate = null;
		if(strCloseDate != null && strCloseDate.length() > 0) {
			try {
				// Values without milliseconds get a placeholder fraction
				if(strCloseDate.length() < TIMESTAMP_LENGTH) strCloseDate = strCloseDate.substring(0, 19) + ".00Z";
				closeDate = formatter.parseDateTime(strCloseDate).withZone(DateTimeZone.getDefault());
			}
			catch(Exception ex) {
			}
		}

		return new VolunteerOpportunity(
				opKey,
				title,
				pictureUrl,
				description,
				status,
				startDate,
				endDate,
				location,
				communityKey,
				communityName,
				sourceLink,
				vNeeded,
				vAvailableSpots,
				estimatedHours,
				points,
				closeDate,
				additionalRequirements,
				canSignUpViaApi,
				applicationStatusText);
	}

	/**
	 * Returns null when anything throws. The title passes through Tools.convertHtml while BlogText
	 * stays as received; the recommendation count is the length of ContactsWhoRecommend, and the
	 * fourth constructor argument is null. Community and author fields are empty when their
	 * objects are absent.
	 */
	private BlogEntry parseBlogEntryJSON(JSONObject jDoc) {
		try {
			List<BlogComment> comments = new ArrayList<BlogComment>();
			List<BlogRelatedLink> links = new ArrayList<BlogRelatedLink>();

			String blogKey = jDoc.optString("BlogKey");
			String blogTitle = Tools.convertHtml(jDoc.optString("BlogTitle"));
			String blogText = jDoc.optString("BlogText");
			String createdDateTime = jDoc.optString("CreatedOn");

			boolean isPublished = jDoc.optBoolean("IsPublished");
			String viewPermission = jDoc.optString("ViewPermission");
			String commentPermission = jDoc.optString("CommentPermission");
			String linkToReadBlog = jDoc.optString("LinkToReadBlog");
			boolean isRecommendedByUser = jDoc.optBoolean("AuthenticatedUserRecommends", false);
			int ratingCount = jDoc.optInt("RatingCount");
			int viewCount = jDoc.optInt("ViewCount");
			int commentCount = jDoc.optInt("CommentCount");

			// Extract recommendation count
			JSONArray recommendedBy = jDoc.optJSONArray("ContactsWhoRecommend");
			int recommendations = recommendedBy != null?recommendedBy.length():0;

			DateTime createdDate = parseISO8601DateTime(createdDateTime);

			String authorKey = "", authorFirstName = "", authorLastName = "", authorDisplayName = "", authorPictureUrl = "";
			String authorCompanyName = "", authorCompanyTitle = "";
			boolean authorIsCompany = false;

			JSONObject objAuthor = jDoc.optJSONObject("Author");
			if(objAuthor != null) {
				authorKey = objAuthor.optString("ContactKey");
				authorFirstName = objAuthor.optString("FirstName");
				authorLastName = objAuthor.optString("LastName");
				authorDisplayName = objAuthor.optString("DisplayName");
				authorPictureUrl = objAuthor.has("LargePictureUrl") && objAuthor.opt("LargePictureUrl") != null && objAuthor.optString("LargePictureUrl").length() > 0?objAuthor.optString("LargePictureUrl"):objAuthor.optString("PictureUrl");
				authorCompanyName = objAuthor.optString("CompanyName");
				authorCompanyTitle = objAuthor.optString("CompanyTitle");
				authorIsCompany = objAuthor.has("IsCompany") && objAuthor.opt("IsCompany") != null && objAuthor.optString("IsCompany").length() > 0?objAuthor.optBoolean("IsCompany"):false;
			}

			String communityKey = "", communityName = "";

			JSONObject objCommunity = jDoc.optJSONObject("Community");
			if(objCommunity != null) {
				communityKey = objCommunity.optString("CommunityKey");
				communityName = objCommunity.optString("CommunityName");
			}

			// Parse out comments
			JSONArray jComments = jDoc.optJSONArray("Comments");
			if(jComments != null) {
				int count = jComments.length();
				for(int i = 0; i < count; i++) {
					BlogComment comment = parseBlogCommentJSON(jComments.optJSONObject(i));
					if(comment != null) {
						comments.add(comment);
					}
				}
			}

			// Parse out links
			JSONArray jLinks = jDoc.optJSONArray("RelatedLinks");
			if(jLinks != null) {
				int count = jLinks.length();
				for(int i = 0; i < count; i++) {
					BlogRelatedLink link = parseBlogRelatedLinkJSON(jLinks.optJSONObject(i));
					if(link != null) {
						links.add(link);
					}
				}
			}

			return new BlogEntry(blogKey, blogTitle, blogText, null, createdDate, Boolean.valueOf(isPublished), viewPermission, commentPermission, linkToReadBlog, communityKey, communityName, authorKey, authorFirstName, authorLastName, authorDisplayName, authorPictureUrl, authorCompanyName, authorCompanyTitle, isRecommendedByUser, recommendations, ratingCount, viewCount, commentCount, comments, links, Boolean.valueOf(authorIsCompany));
		}
		catch(Exception ex) {
			Log.e("NetworkManager", "Unable to parse blog entry JSON object: " + ex.getMessage());
			if(ex.getMessage() == null) ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Same shape as parseLibraryCommentJSON, producing a BlogComment; returns null only for null
	 * input.
	 */
	private BlogComment parseBlogCommentJSON(JSONObject jComment) {
		if(jComment != null) {
			// Parse values
			DateTime commentDate	= parseISO8601DateTime(jComment.optString("CreatedOn"));

			String userKey = "", userFirstName = "", userLastName = "", userDisplayName = "", userPictureUrl = "";
			String commentUserCompanyName = "", commentUserCompanyTitle = "";
			boolean userIsCompany = false;
			JSONObject	objCommentAuthor = jComment.optJSONObject("CommentAuthor");
			if(objCommentAuthor != null) {
				userKey = objCommentAuthor.optString("ContactKey");
				userFirstName = objCommentAuthor.optString("FirstName");
				userLastName = objCommentAuthor.optString("LastName");
				userDisplayName = objCommentAuthor.optString("DisplayName");
				userPictureUrl = objCommentAuthor.has("LargePictureUrl") && objCommentAuthor.opt("LargePictureUrl") != null && objCommentAuthor.optString("LargePictureUrl").length() > 0?objCommentAuthor.optString("LargePictureUrl"):objCommentAuthor.optString("PictureUrl");
				commentUserCompanyName = objCommentAuthor.optString("CompanyName");
				commentUserCompanyTitle = objCommentAuthor.optString("CompanyTitle");
				userIsCompany = objCommentAuthor.has("IsCompany") && objCommentAuthor.opt("IsCompany") != null && objCommentAuthor.optString("IsCompany").length() > 0?objCommentAuthor.optBoolean("IsCompany"):false;
			}

			return new BlogComment(jComment.optString("CommentKey"), jComment.optString("CommentBody"), commentDate, userKey, userFirstName, userLastName, userDisplayName, userPictureUrl, commentUserCompanyName, commentUserCompanyTitle, userIsCompany);
		}

		return null;
	}

	/**
	 * Builds a related link with an empty contributor key when Contributor is absent; returns null
	 * for null input.
	 */
	private BlogRelatedLink parseBlogRelatedLinkJSON(JSONObject jLink) {
		if(jLink != null) {
			JSONObject	objContributor = jLink.optJSONObject("Contributor");
			String contributorKey = objContributor != null?objContributor.optString("ContactKey"):"";

			return new BlogRelatedLink(jLink.optString("RelatedLinkKey"), jLink.optString("ItemKey"), jLink.optString("Url"), contributorKey);
		}

		return null;
	}

	/**
	 * Returns the current time for null, empty or unparseable input, so callers cannot tell a
	 * missing date from now. A fraction right before a final Z, as in ".123Z", selects the
	 * formatter with milliseconds; otherwise the one without is used. Both are set to UTC, so the
	 * result is in UTC rather than the device zone used for event dates.
	 */
	private DateTime parseISO8601DateTime(String dateTime) {
		DateTime parsedDate = DateTime.now();

		try {
			if(dateTime != null && dateTime.length() > 0) {
				// reset(input).find() reuses the shared matcher; because the pattern ends in $,
				// only the end of the text matters.
				boolean hasMilliseconds = dateTimeEndsWithMillisecondsMatcher.reset(dateTime).find();
				DateTimeFormatter formatter = hasMilliseconds?ISODateTimeFormat.dateTime().withZoneUTC():ISODateTimeFormat.dateTimeNoMillis().withZoneUTC();
				parsedDate = formatter.parseDateTime(dateTime);
			}
		}
		catch(Exception ex) {
			Log.w("NetworkManager", "Unable to parse date [" + dateTime + "]: " + ex.getMessage());
		}

		return parsedDate;
	}

	/**
	 * The memory copy wins only when non-empty; otherwise preferences are read, and the value is
	 * not copied back into memory.
	 */
	private String getCachedTenantCatalog(Context context) {
		if(c_tenantCatalog.length() > 0) return c_tenantCatalog;
		return PreferencesManager.getTenantCatalog(context);
	}

	/**
	 * Null is stored as an empty string, both in memory and in preferences.
	 */
	private void setCachedTenantCatalog(Context context, String tenantCatalog) {
		if(tenantCatalog == null) tenantCatalog = "";
		c_tenantCatalog = tenantCatalog;
		PreferencesManager.setTenantCatalog(context, tenantCatalog);
	}

	/**
	 * Worked key: tenant "T", contact "C" and legacy false give "T_v2_C"; legacy true gives
	 * "T_v2_LEGACY_C". A memory entry wins even when empty; otherwise preferences are read without
	 * filling memory.
	 */
	private String getCachedUserProfile(Context context, String tenantCode, String userKey, boolean isLegacyKey) {
		String key = tenantCode + (isLegacyKey ? "_v2_LEGACY_" : "_v2_") + userKey;
		if(c_userProfiles.containsKey(key)) return c_userProfiles.get(key);
		return PreferencesManager.getUserProfile(context, tenantCode, userKey, isLegacyKey);
	}

	/**
	 * Writes memory under the same key scheme, then preferences. Null becomes empty, which
	 * getUserProfileJson treats as a miss.
	 */
	private void setCachedUserProfile(Context context, String tenantCode, String userKey, boolean isLegacyKey, String userProfile) {
		if(userProfile == null) userProfile = "";
		if(isLegacyKey) {
			c_userProfiles.put(tenantCode + "_v2_LEGACY_" + userKey, userProfile);
		}
		else {
			c_userProfiles.put(tenantCode + "_v2_" + userKey, userProfile);
		}
		PreferencesManager.setUserProfile(context, tenantCode, userKey, isLegacyKey, userProfile);
	}

	/**
	 * The memory entry wins, even if empty; otherwise preferences are read.
	 */
	private String getCachedContactList(Context context, String tenantCode) {
		if(c_contactList.containsKey(tenantCode + "_v2_")) return c_contactList.get(tenantCode + "_v2_");
		return PreferencesManager.getContactList(context, tenantCode);
	}

	/**
	 * Null becomes empty, which getContacts treats as no cache and so fetches the list again.
	 */
	private void setCachedContactList(Context context, String tenantCode, String contactList) {
		if(contactList == null) contactList = "";
		c_contactList.put(tenantCode + "_v2_", contactList);
		PreferencesManager.setContactList(context, tenantCode, contactList);
	}

	public void clearCachedContactList(Context context, String tenantCode) {
		// The memory entry is removed under tenantCode + "_v2_" and the stored entry under
		// tenantCode, the same keys setCachedContactList writes.
		c_contactList.remove(tenantCode + "_v2_");
		PreferencesManager.clearContactList(context, tenantCode);
	}

	/**
	 * True when a non-empty self profile under the non-legacy key is found in memory or in
	 * preferences.
	 */
	private boolean hasCachedSelfProfileData(Context context, String tenantCode) {
		String profile = getCachedUserProfile(context, tenantCode, PROFILE_SELF, false);
		return (profile == null || profile.length() <= 0) ? false : true;
	}

	/**
	 * Clears only the memory copy; preferences still hold the catalog, which
	 * getCachedTenantCatalog reads next.
	 */
	public void clearCachedTenantCatalog() {
		c_tenantCatalog = "";
	}

	/**
	 * Returns null on any parse failure, including for null or empty text; callers treat null as
	 * "no catalog".
	 */
	private List<Organization> parseExpressTenantCatalog(String tenantCatalog) {
		try {
			JsonReader reader = new JsonReader(new StringReader(tenantCatalog));
			TenantCatalogParser parser = new TenantCatalogParser();
			return parser.readExpressTenantCatalog(reader);
		}
		catch(Exception ex) {
			Log.e("NetworkManager", "Failed to parse tenant catalog: " + ex.getMessage());
		}

		return null;
	}

	/**
	 * Single-organization form used for branded builds; returns null on failure.
	 */
	private Organization parseBrandedTenantDetails(String tenantDetails) {
		try {
			JsonReader reader = new JsonReader(new StringReader(tenantDetails));
			TenantCatalogParser parser = new TenantCatalogParser();
			return parser.readOrganization(reader);
		}
		catch(Exception ex) {
			Log.e("NetworkManager", "Failed to parse branded tenant details: " + ex.getMessage());
		}

		return null;
	}

	/**
	 * Decodes the whole stream with the given encoding; the stream is not closed here.
	 */
	private String readStream(InputStream is, String encoding) throws IOException {
        return new String(readByteStream(is), encoding);
	}

	/**
	 * Reads to the end of the stream in 1024-byte chunks; the caller owns the stream and closes
	 * it.
	 */
	private byte[] readByteStream(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int numRead;
		while ((numRead = is.read(buffer)) != -1) {
			// read may fill less than the 1024-byte buffer, so only the numRead bytes actually read are
			// copied.
			bos.write(buffer, 0, numRead);
		}

		return bos.toByteArray();
	}

    //endregion
}
