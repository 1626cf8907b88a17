package net.rd.android.membercentric.api;

import android.content.ContentResolver;
import android.content.Context;
import android.util.JsonReader;
import android.util.Log;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.Community;
import net.rd.android.membercentric.model.FileAttachmentDto;
import net.rd.android.membercentric.model.OAuthToken;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.PasswordAuthToken;
import net.rd.android.membercentric.parser.CommunitiesParser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds requests to the gateway and tenant APIs and wraps each result in a NetworkResponse.
 * Failures without a server message get a localized fallback text.
 */
public class NetworkManager {

    /**
     * The two tables below are keyed by organization tenant code.
     */
    private String c_tenantCatalog = "";
    private Hashtable<String, String> c_userProfiles = new Hashtable<String, String>();
    private Hashtable<String, String> c_contactList = new Hashtable<String, String>();

    ///////////////
    /// METHODS ///
    ///////////////
    public NetworkResponse getCodeOfConduct(Context context, String orgTenantCode, String contactID )
    {
        // Retrieve code of conduct for the specified organization
        NetworkResponse response = getCodeOfConductFromAPI(context, orgTenantCode, contactID);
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
                // The stack trace is printed only when the exception carries no message, since the
                // message alone is logged above.
                if ( ex.getMessage() == null )
                    ex.printStackTrace();
            }

            // A body that fails to parse is a failure. An empty array is a success with empty
            // text.
            if ( array != null )
            {
                String text = "";
                if ( array.length() > 0 )
                {
                    // Each element overwrites text, so only the last element's Body is returned.
                    // optString gives "" when Body is missing, and a failed element leaves the
                    // previous value in place.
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
            // The lower layer's message is passed through when present. Otherwise a generic
            // localized error is used.
            if( response.message != null )
                return new NetworkResponse( false, response.message );
            else
                return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
        }
    }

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
                // The reply must be a JSON array whose first element is true. An empty array or a
                // non-boolean first element throws, and that throw is reported as a failure by the
                // catch below.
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
     * Only this tenant's contacts and profiles are dropped. The tenant catalog is kept because it
     * is not per organization.
     */
    public void clearAllCachedData(String orgTenantCode)
    {
        // Clears all cached data for the specified organization
        c_contactList.remove(orgTenantCode);
        c_userProfiles.remove(orgTenantCode);
    }

    public void clearAllCachedData()
    {
        // Clears all cached data for all organizations
        c_contactList.clear();
        c_userProfiles.clear();
        // The tenant catalog is reset only when clearing all organizations.
        c_tenantCatalog = "";
    }

    private NetworkResponse getTenantCatalogFromAPI(Context context, String brandingCode)
    {
        URL apiUrl = null;
        try
        {
            // The branding code is upper-cased before it goes into the path. A null or empty code
            // requests the unbranded tenant list.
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
        // Called with method "post" and no body.
        return doHttpPost(context,apiUrl,"post",null);
    }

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
        // isLegacyID selects which key parameter carries contactID. The value is appended
        // unencoded.
        URL apiUrl = getHlApiUrl(orgTenantCode, "Contacts/GetContact", (isLegacyID == true ? "&legacyContactKey=" : "&contactKey=") + contactID);
        NetworkResponse response = doAPIRequest(context,apiUrl,null,orgTenantCode,userToken,null);
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorServiceUnavailable) );
    }

    private NetworkResponse getCommunitiesFromAPI(Context context, String orgTenantCode, String filterMode)
    {
        // Select endpoint for the filter mode
        String endPoint = "GetViewableCommunities";
        // A null or unrecognized filter mode falls back to GetViewableCommunities.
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
        // A stored OAuth token takes priority. The password token is only looked up when no OAuth
        // token is stored for this tenant.
        if( oauthToken != null )
            oauthToken = OAuthMgr.Companion.getInstance().ensureTokenFreshness(context, orgTenantCode, oauthToken);
        else
        {
            passwordAuthToken = PreferencesManager.getPasswordAuthToken(context,orgTenantCode);
            if( passwordAuthToken != null )
                passwordAuthToken = PasswordAuthMgr.getInstance().ensureTokenFreshness(context,passwordAuthToken);
        }
        // If neither kind of token is available after the freshness check, the request is not
        // attempted and the session is reported as expired.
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
        HttpsURLConnection connection = null;
        List<Community> communities = null;
        try
        {
            // Establish secure connection
            connection = getSecureConnection(apiUrl);
            // An OAuth token is sent as a Bearer header. A password token is sent in HLAuthToken
            // and also needs the organization's HLIAMKey, which is only added when there is no
            // OAuth token.
            if(oauthToken != null)
                connection.setRequestProperty("Authorization", "Bearer " + oauthToken.getAccessToken());
            else if( passwordAuthToken != null )
                connection.setRequestProperty("HLAuthToken",passwordAuthToken.getToken());
            if( oauthToken == null )
                connection.setRequestProperty("HLIAMKey", org.getHlIAMKey());
            connection.setRequestProperty("Accept","application/json");
            connection.setRequestProperty("User-Agent",context.getString(R.string.UserAgentString));
            connection.setDoInput(true);
            // Caching is disabled so the list is always fetched from the server.
            connection.setUseCaches(false);

            // Get input stream and parse data
            reader = new JsonReader(new InputStreamReader(connection.getInputStream()));
            CommunitiesParser parser = new CommunitiesParser();
            communities = parser.readJsonStream(reader);
        }
        catch (Exception ex)
        {
            // The exception is only logged. communities stays null, so the outcome is decided from
            // the response code after cleanup.
            String errMessage = "Exception caught while attempting to capture user profile input stream: " + ex.getMessage();
            Log.e("NetworkManager",errMessage);
            ex.printStackTrace();
        }
        finally
        {
            // Clean up
            try
            {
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
            // A 401 is shown as invalid credentials rather than as a generic service error.
            Log.e("NetworkManager", "INVALID CREDENTIALS for request: " + apiUrl.toString());
            return new NetworkResponse( false, context.getString(R.string.LoginMessageInvalidCredentials) );
        }
        else
        {
            // responseCode stays -1 when no connection was created or the code could not be read.
            Log.e("NetworkManager", "Request failed with status code " + responseCode);
            return new NetworkResponse( false, context.getString(R.string.ErrorServiceUnavailable) );
        }
    }

    private NetworkResponse getCommunityMembersFromAPI(Context context, String orgTenantCode, String userToken, String communityKey, int startIndex, int endIndex)
    {
        URL apiUrl = getHlApiUrl(orgTenantCode, "Communities/GetCommunityMembers", null);

        // Build arguments
        JSONObject body = new JSONObject();
        try
        {
            body.put("CommunityKey",communityKey);
            // The record range is passed through without checking that start is not after end.
            body.put("StartRecord",startIndex);
            body.put("EndRecord",endIndex);
        }
        catch (Exception ex)
        {
            Log.e("NetworkManager","Unable to generate body of member list request: "+ex.getMessage());
            // This failure carries no message, so callers must supply their own text.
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

    private NetworkResponse getLibraryDocumentsFromAPI(Context context, String orgTenantCode, String userToken, String libraryKey, int cutoffDays, int maxRecords)
    {
        URL apiUrl = getHlApiUrl(orgTenantCode, "ResourceLibrary/GetLibraryDocuments", null);

        // Build arguments
        JSONObject body = new JSONObject();
        try
        {
            body.putOpt("LibraryKey",libraryKey);
            // A cutoff of zero or less is sent as 9999 days, so 0 requests documents from roughly
            // the last 27 years. MaxRecords below follows the same rule.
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

    private NetworkResponse getMyLibraryDocumentsFromAPI(Context context, String orgTenantCode, String userToken, int maxRecords )
    {
        // maxRecords is sent as given, including zero or negative values. Unlike the library
        // documents request, it gets no 9999 substitute.
        URL apiUrl = getHlApiUrl(orgTenantCode, "ResourceLibrary/GetMyLibraryDocuments", "maxRecords=" + maxRecords);
        NetworkResponse response = doAPIRequest(context,apiUrl,null,orgTenantCode,userToken,null);
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
    }

    private NetworkResponse getMyFavoriteLibraryDocumentsFromAPI(Context context, String orgTenantCode, String userToken )
    {
        URL apiUrl = getHlApiUrl(orgTenantCode, "ResourceLibrary/GetFavorites", null);
        // GetFavorites is posted with an empty JSON object as its body.
        NetworkResponse response = doAPIRequest(context,apiUrl,"post",orgTenantCode,userToken, "{}");
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
    }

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

    private NetworkResponse createLibraryDocumentInAPI( Context context, String orgTenantCode, String userToken, String libraryKey, String documentName, String description, ArrayList<FileAttachmentDto> attachments, ContentResolver contentResolver )
    {
        // Define URL
        URL apiUrl = getHlApiUrl(orgTenantCode, // Tenant code
                "ResourceLibrary/PostDocument", // HL API command
                "&libraryKey=" + libraryKey); // Parameters

        // Every part starts with "--" plus this boundary, and the Content-Type built below names
        // it. Part content must never contain this exact string, or the server will split the body
        // in the wrong place.
        final String boundary = "Boundary-*-*-*-*-*-*-*-*-*-";

        ByteArrayOutputStream postBodyStream = new ByteArrayOutputStream();
        try
        {
            // Generate document name field
            postBodyStream.write("--".getBytes("UTF-8")); // Opening --
            postBodyStream.write(boundary.getBytes("UTF-8")); // Boundary text
            postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
            postBodyStream.write("Content-Disposition: form-data; name=\"DocumentName\"".getBytes("UTF-8")); // Post type
            postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
            // The blank line after the headers separates the part headers from the field content.
            // Dropping it would make the content read as a header.
            postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
            // documentName must not be null. Its text is written as UTF-8 with no escaping.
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
                    // Only ASCII letters, digits and dots survive, and the result is used as both
                    // the part name and the file name. For example, "my report (1).pdf" becomes
                    // "myreport1.pdf". A name made only of other characters becomes empty.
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
                    // Each attachment is read fully into memory, and the whole body is held in
                    // memory before it is sent.
                    contentStream = contentResolver.openInputStream(attachment.getUri());
                    buffer = readByteStream(contentStream);
                    postBodyStream.write(buffer); // Field content
                    contentStream.close();
                    postBodyStream.write("\r\n".getBytes("UTF-8"));  // New line
                }
            }

            // End of request
            postBodyStream.write("--".getBytes("UTF-8")); // Final --
            postBodyStream.write(boundary.getBytes("UTF-8")); // Boundary text
            postBodyStream.write("--".getBytes("UTF-8")); // Trailing --
            postBodyStream.write("\r\n".getBytes("UTF-8")); // New line
        }
        catch (Exception ex)
        {
            // Any failure while building the body, including a null document name or MIME type,
            // ends here. The exception's message is returned, and it can be null.
            return new NetworkResponse(false, ex.getMessage());
        }

        // Generate content type string for API and then execute request
        final String contentType = "multipart/form-data; boundary=" + boundary;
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
        // Removal uses the HTTP DELETE method, while adding uses POST.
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
        NetworkResponse response = doAPIRequest(context,apiUrl,"delete",orgTenantCode,userToken,null);
        if( response.success )
            return new NetworkResponse(true, null, response.data);
        else if( response.message != null )
            return new NetworkResponse( false, response.message );
        else
            return new NetworkResponse( false, context.getString(R.string.ErrorUnableToLoad) );
    }
}
