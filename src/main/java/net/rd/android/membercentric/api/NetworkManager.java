package net.rd.android.membercentric.api;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.Library;
import net.rd.android.membercentric.model.LibraryDocument;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.Person;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that issues the app's API calls and turns JSON replies into model objects inside a
 * NetworkResponse. Failures carry the server's message when there is one, otherwise
 * ErrorUnableToLoad.
 */
public class NetworkManager {
    private static final String PROFILE_SELF = "SELF";
    /**
     * Created eagerly when the class loads; the private constructor below makes this the only
     * instance.
     */
    private static final NetworkManager instance = new NetworkManager();
    private static final String TAG = "NetworkManager";

    private static final int TIMESTAMP_LENGTH = 21;

    private String c_tenantCatalog = "";
    private Hashtable<String, String> c_userProfiles = new Hashtable<>();
    private Hashtable<String, String> c_contactList = new Hashtable<>();

    private Matcher dateTimeEndsWithMillisecondsMatcher;

    private NetworkManager() {
        // The matcher is built once on empty input and must be reset with the real text before
        // each use. The pattern matches a trailing fraction of seconds plus Z: ".123Z" matches,
        // "05Z" does not.
        dateTimeEndsWithMillisecondsMatcher = Pattern.compile("(\\.)(\\d)+Z$").matcher("");
    }

    public static NetworkManager getInstance() {
        return instance;
    }

    /**
     * If the custom TLS factory cannot be built or set, the failure is only logged. The connection
     * is still returned with the platform's default factory. The cast requires an https URL.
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

    public NetworkResponse getTenantCatalog(Context context, boolean preferCached, String brandedVersionTenantCode) {
        // Never set to true; it only supplies the false flag on the error returns.
        Boolean success = false;
        List<Organization> orgList = new ArrayList<Organization>();

        // An empty branded code loads the multi-tenant catalog as a list. Otherwise a single
        // tenant's details are loaded. Both paths read and write the same tenant-catalog cache
        // methods.
        if (TextUtils.isEmpty(brandedVersionTenantCode)) {
            List<Organization> expressTenantCatalog = null;
            String json = null;
            // With preferCached the cache is read first and the API only on a miss or a bad entry;
            // a failed API call then gets no second cache read. Without it the API goes first, and
            // the cache is read only if the request itself fails.
            if (preferCached) {
                Log.v(TAG, "Trying to load tenant catalog from cache");
                json = getCachedTenantCatalog(context);
                if (!TextUtils.isEmpty(json)) {
                    expressTenantCatalog = parseExpressTenantCatalog(json);
                    if (expressTenantCatalog != null && !expressTenantCatalog.isEmpty()) {
                        // Integrity check to ensure first catalog item has an IAM key
                        Organization org = expressTenantCatalog.get(0);
                        // Only the first catalog entry is checked for an IAM key. An empty key
                        // there throws the whole cached catalog away and forces an API load.
                        if (TextUtils.isEmpty(org.getHlIAMKey())) {
                            // Looks like a bad catalog
                            expressTenantCatalog = null;
                        }
                    }
                }
            }

            if (expressTenantCatalog == null) {
                NetworkResponse response = getTenantCatalogFromAPI(context, brandedVersionTenantCode);
                if (response.success) {
                    // A non-String response.data throws ClassCastException here. It is caught, the
                    // catalog stays null, and the method returns the load error below.
                    try {
                        json = (String) response.data;
                        expressTenantCatalog = parseExpressTenantCatalog(json);
                        // The body is cached only after it parses, so an unparseable response
                        // never overwrites the last good cached catalog.
                        if (expressTenantCatalog != null) {
                            setCachedTenantCatalog(context, json);
                            Log.v(TAG, "Tenant catalog loaded from API successfully");
                        } else {
                            Log.e(TAG, "Failed to parse tenant catalog!");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error trying to serialize tenant catalog JSON: " + e.getMessage());
                    }
                } else {
                    if (!preferCached) {
                        Log.v(TAG, "Trying to load tenant catalog from cache as a fallback");
                        json = getCachedTenantCatalog(context);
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

            if (expressTenantCatalog == null) {
                // No catalog from cache, API or fallback leaves nothing to show, so this returns a
                // failure with the load message.
                return new NetworkResponse(success, context.getString(R.string.ErrorUnableToLoad));
            }

            orgList.addAll(expressTenantCatalog);
        } else {
            Organization brandedTenantDetails = null;
            String json = null;
            if (preferCached) {
                Log.v(TAG, "Trying to load tenant details from cache");
                json = getCachedTenantCatalog(context);
                if (!TextUtils.isEmpty(json)) {
                    brandedTenantDetails = parseBrandedTenantDetails(json);
                    // The branded path applies the same rule to its single tenant: details without
                    // an IAM key count as a bad cache entry.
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
                NetworkResponse response = getTenantCatalogFromAPI(context, brandedVersionTenantCode);
                if (response.success) {
                    try {
                        json = (String) response.data;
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
                return new NetworkResponse(success, context.getString(R.string.ErrorUnableToLoad));
            }

            orgList.add(brandedTenantDetails);
        }

        // If the API returns an empty but parseable catalog, AppMgr keeps its previous org list.
        // The call still reports success with an empty list.
        if (!orgList.isEmpty()) {
            // The org list is published to AppMgr before the selected org is matched, so the
            // matching loop works on the list that was just stored.
            AppMgr.getInstance().setOrgList(orgList);

            Organization selectedOrg = AppMgr.getInstance().getSelectedOrg();
            if (selectedOrg != null && !TextUtils.isEmpty(selectedOrg.getTenantCode())) {
                for (Organization org : orgList) {
                    // Tenant codes are compared ignoring case. On a match the selection is swapped
                    // for the instance from the fresh list, so later reads see the new data. With
                    // no match the old selected object is kept.
                    if (org.getTenantCode().equalsIgnoreCase(selectedOrg.getTenantCode())) {
                        AppMgr.getInstance().setSelectedOrg(org);
                        break;
                    }
                }
            }
        }
        return new NetworkResponse(true, null, orgList);
    }

    public NetworkResponse startAnalyticsSession(Context context, JSONObject analyticsData) {
        Hashtable<String, String> headers = new Hashtable<String, String>();
        headers.put("AnalyticsToken", "YOUR_ANALYTICS_TOKEN");
        URL url;
        try {
            url = new URL("https://analytics-gateway.example/Analytics/StartSession");
        } catch (Exception e) {
            Log.e(TAG, "Malformed URL");
            // On a bad URL these analytics calls return null instead of a NetworkResponse, so
            // callers must check for null.
            return null;
        }
        return doHttpPost(context, url, "POST", analyticsData.toString(), headers);
    }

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
        // The ad id travels in the query string, so the POST has no body.
        return doHttpPost(context, url, "POST", null, headers);
    }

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

    public NetworkResponse getUserProfileJson(Context context, String tenantCode, String clientId, String contactKey, boolean isLegacyContactKey, boolean forceRefresh) {
        if (contactKey == null || contactKey.length() == 0) {
            // A null or empty key becomes "SELF". That value picks the self-profile request below
            // and is also the key used to read and write the cache.
            contactKey = PROFILE_SELF;
        }
        NetworkResponse response;
        if (!forceRefresh) {
            String jsonData = getCachedUserProfile(context, tenantCode, contactKey, isLegacyContactKey);
            // A cached body that starts with a "contacts" object is treated as a cache miss and
            // refetched, just like a null or empty entry. Any other non-empty cached string is
            // returned without parsing.
            if (jsonData != null && jsonData.length() > 0 && !jsonData.startsWith("{\"contacts\":")) {
                // Cached ok
                return new NetworkResponse(true, null, jsonData);
            }
        }
        if (contactKey.equals(PROFILE_SELF)) {
            response = getSelfProfileFromAPI(context, tenantCode, clientId);
        } else {
            response = getUserProfileFromAPI(context, tenantCode, clientId, contactKey, isLegacyContactKey);
        }
        // The profile is returned even if writing it to the cache fails; that failure is only
        // logged.
        if (response.success) {
            try {
                String jsonString = (String) response.data;
                setCachedUserProfile(context, tenantCode, contactKey, isLegacyContactKey, jsonString);
            } catch (Exception e) {
                Log.w(TAG, "Error trying to serialize user profile JSON: " + e.getMessage());
                // The stack trace is printed only when there is no message, so the log always
                // shows something about the failure.
                if (e.getMessage() == null) {
                    e.printStackTrace();
                }
            }
            // The unparsed JSON string is returned, so callers do their own parsing of the
            // profile.
            return new NetworkResponse(true, null, response.data);
        } else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            } else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

    public NetworkResponse getMyCommunities(Context context, String tenantCode) {
        // The community queries differ only in the filter string passed on: "mine" here, null for
        // viewable, "canJoin" for joinable.
        return getCommunitiesFromAPI(context, tenantCode, "mine");
    }

    public NetworkResponse getViewableCommunities(Context context, String tenantCode) {
        return getCommunitiesFromAPI(context, tenantCode, null);
    }

    public NetworkResponse getJoinableCommunities(Context context, String tenantCode) {
        return getCommunitiesFromAPI(context, tenantCode, "canJoin");
    }

    /**
     * The record range is passed through to the request unchanged.
     */
    public NetworkResponse getCommunityMembers(Context context, String tenantCode, String clientId, String communityKey, int startRecord, int endRecord) {
        NetworkResponse response = getCommunityMembersFromAPI(context, tenantCode, clientId, communityKey, startRecord, endRecord);
        if (response.success) {
            List<Person> memberList = new ArrayList<Person>();
            String resultString = "";

            // If the cast fails, resultString stays "", the JSON parse below fails, and the method
            // returns a load error rather than an empty list.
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

            // A bad element is logged and skipped; the remaining members are still returned.
            if (jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    try {
                        JSONObject jPerson = jArray.getJSONObject(i);

                        String contactKey = jPerson.optString("ContactKey");
                        String firstName = jPerson.optString("FirstName");
                        String lastName = jPerson.optString("LastName");
                        String displayName = jPerson.optString("DisplayName");
                        // LargePictureUrl is used when present and non-empty; otherwise
                        // PictureUrl, which may itself be empty.
                        String pictureUrl = ((jPerson.has("LargePictureUrl") && jPerson.opt("LargePictureUrl") != null && jPerson.optString("LargePictureUrl").length() > 0) ? jPerson.optString("LargePictureUrl") : jPerson.optString("PictureUrl"));
                        // IsCompany defaults to false when it is missing or empty.
                        boolean isCompany = ((jPerson.has("IsCompany") && jPerson.opt("IsCompany") != null && jPerson.optString("IsCompany").length() > 0) ? jPerson.optBoolean("IsCompany") : false);

                        Person member = new Person(contactKey, firstName, lastName, displayName, pictureUrl, null, isCompany);
                        memberList.add(member);
                    } catch (JSONException e) {
                        Log.w(TAG, "Error parsing JSON: " + e.getMessage());
                    }
                }
            }
            return new NetworkResponse(true, null, memberList);
        } else {
            if (response.message != null) {
                return new NetworkResponse(false, response.message);
            } else {
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }
        }
    }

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
            // Unlike the list methods, an unparseable single document returns the server's message
            // when there is one.
            if (jObj == null) {
                if (response.message != null) {
                    return new NetworkResponse(false, response.message);
                }
                return new NetworkResponse(false, context.getString(R.string.ErrorUnableToLoad));
            }

            LibraryDocument libDocument = parseLibraryDocumentJSON(jObj);
            if (libDocument != null) {
                return new NetworkResponse(true, null, libDocument);
            } else {
                // If the object parses but is not a usable document, the failure carries no
                // message.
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

            // Documents that fail to parse are dropped silently; elements that are not objects are
            // logged and skipped.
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
                    // optJSONObject returns null for entries that are not objects; those are
                    // skipped without logging.
                    jObj = jArray.optJSONObject(i);
                    if (jObj != null) {
                        String libKey = jObj.optString("LibraryKey");
                        String libName = jObj.optString("LibraryName");
                        String libDesc = jObj.optString("LibraryDescription");
                        String libUrl = jObj.optString("LibraryUrl");
                        // EntryCount defaults to 0 when missing or not numeric.
                        int entryCount = jObj.optInt("EntryCount");
                        // CanPost defaults to false when the field is missing.
                        boolean canPost = jObj.optBoolean("CanPost", false);
                        // CanView defaults to true, so only libraries that explicitly say false
                        // are dropped. Every kept library is built with true as its last argument.
                        boolean canView = jObj.optBoolean("CanView", true);
                        String communityKey = jObj.optString("CommunityKey");
                        String communityName = jObj.optString("LibraryName");

                        if (canView) {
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

}
