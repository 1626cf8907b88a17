package net.rd.android.membercentric.api;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.model.HLSSOToken;
import net.rd.android.membercentric.model.OAuthToken;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.PasswordAuthToken;
import org.json.JSONObject;

public class NetworkManager {

    /**
     * Created once when the class loads.
     */
    private static final NetworkManager instance = new NetworkManager();

    public HLSSOToken
    getOneTimeSSOToken(Context context, String orgKey, String targetURL) {
        URL url = getHlApiUrl(orgKey, "Authentication/OneTimeToken", null);
        String body = null;
        int statusCode = -1;

        OAuthToken token = PreferencesManager.getOAuthToken(context, orgKey);
        PasswordAuthToken origPwToken = null;
        if (token != null) {
            // When an OAuth token is stored, the password token is never consulted. If the refresh
            // returns null, the request is abandoned below instead of falling back.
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
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            if (token != null) {
                conn.setRequestProperty("Authorization", "Bearer " + token.getAccessToken());
            } else {
                // The password-session path authenticates with both the organization's IAM key and
                // the session token instead of a bearer header.
                conn.setRequestProperty("HLIAMKey", org.getHlIAMKey());
                conn.setRequestProperty("HLAuthToken", origPwToken.getToken());
            }
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("User-Agent", context.getString(R.string.UserAgentString));

            OutputStream stream = new BufferedOutputStream(conn.getOutputStream());
            stream.write(jObject.toString().getBytes("UTF-8"));
            stream.close();

            // getInputStream throws for HTTP error statuses. Any 4xx or 5xx therefore lands in the
            // catch with body null, and the method returns null at the empty-body check rather
            // than logging the status code.
            InputStream in = new BufferedInputStream(conn.getInputStream());
            body = readStream(in, "UTF-8");

            statusCode = conn.getResponseCode();
        } catch (Exception e) {
            Log.e("NetworkManager", "Exception caught while attempting to open connection for one-time SSO token request: " + e.getMessage());
            // Stack traces are printed only when there is no message, so the log line above always
            // carries something useful.
            if (e.getMessage() == null) {
                e.printStackTrace();
            }
            statusCode = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // This runs before the status check, so even a 200 with an empty body yields null.
        if (TextUtils.isEmpty(body)) {
            Log.e("NetworkManager", "One-time SSO token request returned an empty response body");
            return null;
        }

        if (statusCode == 200) {
            try {
                JSONObject obj = new JSONObject(body);
                // ExpiresIn is taken as seconds from the device's current time. For example, 3600
                // gives an expiry one hour from now.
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
     * Plain GET with no auth headers. A null body, which includes any exception, maps to the
     * service-unavailable message.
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

        // The accepted success codes match doAPIRequest. A zero-length body gives a success
        // response without content.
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

    private NetworkResponse
    doHttpPost(Context context, URL url, String method, String body) {
        return doHttpPost(context, url, method, body, null);
    }

    /**
     * Caller headers are applied first, then the method, then the body. A null or empty body skips
     * the output stream entirely.
     */
    private NetworkResponse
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

            // Only DELETE and PUT are set explicitly. Any other method keeps the connection's
            // default unless the POST branch below applies.
            if (method.equalsIgnoreCase("delete")) {
                conn.setRequestMethod("DELETE");
            } else if (method.equalsIgnoreCase("put")) {
                conn.setRequestMethod("PUT");
            }

            // The body is written only for "post" with a non-empty body. For PUT, DELETE or an
            // empty POST nothing is sent.
            if (body != null && body.length() > 0 && method.equalsIgnoreCase("post")) {
                conn.setRequestMethod("POST");
                // These are set after the caller's headers, so they replace any Content-Type or
                // Accept passed in.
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

        // A null body covers both exceptions and error statuses whose input stream threw.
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


    private NetworkResponse
    doAPIRequest(Context context, URL url, String method, String orgCode, String contentType, String body) {
        return doAPIRequest(context, url, method, orgCode, null, body, null);
    }

    private NetworkResponse
    doAPIPostRequest(Context context, URL url, String orgCode, String contentType, byte[] body) {
        return doAPIRequest(context, url, "POST", orgCode, contentType, null, body);
    }

    private NetworkResponse
    doAPIRequest(Context context, URL url, String method, String orgCode, String contentType, String bodyString, byte[] bodyBytes) {
        if (url == null) {
            throw new IllegalArgumentException("Cannot perform network request: URL is required.");
        }

        Organization org = AppMgr.getInstance().getOrg(orgCode);
        if (org == null) {
            Log.e("NetworkManager", "Unable to locate organization");
            // A missing organization is reported to the user as an expired session.
            return new NetworkResponse(false, context.getString(R.string.ErrorSessionExpired));
        }

        OAuthToken token = PreferencesManager.getOAuthToken(context, orgCode);
        PasswordAuthToken origPwToken = null;
        if (token != null) {
            // Same precedence as the SSO request: a stored OAuth token wins, and a failed refresh
            // does not fall back to the password token.
            token = OAuthMgr.Companion.getInstance().ensureTokenFreshness(context, orgCode, token);
        } else {
            origPwToken = PreferencesManager.getPasswordAuthToken(context, orgCode);
            if (origPwToken != null) {
                origPwToken = PasswordAuthMgr.getInstance().ensureTokenFreshness(context, origPwToken);
            }
        }
        if (token == null && origPwToken == null) {
            // No usable session of either kind is reported as invalid credentials.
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


            // Reaching here without an OAuth token means origPwToken is non-null. Password
            // sessions send the IAM key alongside HLAuthToken, while OAuth sessions send only the
            // bearer header.
            if (token == null) {
                conn.setRequestProperty("HLIAMKey", org.getHlIAMKey());
            }
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("User-Agent", context.getString(R.string.UserAgentString));

            conn.setDoInput(true);
            conn.setUseCaches(false);

            if (method != null && method.length() > 0) {
                // Locale.US keeps the upper-casing independent of the device locale. For example,
                // "patch" always becomes "PATCH".
                conn.setRequestMethod(method.toUpperCase(Locale.US));
            } else {
                conn.setRequestMethod("GET");
            }

            // Content-Type is set only when there is a body. It defaults to JSON when no type is
            // given.
            if ((bodyString != null && bodyString.length() > 0) || (bodyBytes != null && bodyBytes.length > 0)) {
                conn.setDoOutput(true);
                if (contentType != null) {
                    conn.setRequestProperty("Content-Type", contentType);
                } else {
                    conn.setRequestProperty("Content-Type", "application/json");
                }
            }

            if (bodyString != null && bodyString.length() > 0) {
                // Fixed-length streaming takes the UTF-8 byte count, not the character count. For
                // example, "é" is 1 character but 2 bytes. It has to be set before getOutputStream
                // is called.
                conn.setFixedLengthStreamingMode(bodyString.getBytes("UTF-8").length);
                OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
                out.write(bodyString);
                out.flush();
                out.close();
            } else if (bodyBytes != null && bodyBytes.length > 0) {
                conn.setFixedLengthStreamingMode(bodyBytes.length);
                DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                out.write(bodyBytes);
                out.flush();
                out.close();
            }

            // If an exception occurs before this line, statusCode stays -1 and falls through to
            // the unknown-status branch.
            statusCode = conn.getResponseCode();

            // Response bodies are only read for status codes below 400
            if (statusCode < 400) {
                if (conn.getInputStream() != null) {
                    InputStream in = new BufferedInputStream(conn.getInputStream());
                    responseBody = readStream(in, "UTF-8");
                    in.close();
                }

                // The error stream is read only inside the below-400 branch. For 4xx and 5xx
                // responses errorBody therefore stays null, and the error log further down never
                // runs for them.
                if (conn.getErrorStream() != null) {
                    InputStream error = new BufferedInputStream(conn.getErrorStream());
                    errorBody = readStream(error, "UTF-8");
                    error.close();
                }
            }
        } catch (Exception e) {
            Log.e("NetworkManager", "Exception caught while attempting to open connection for API request: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (conn != null) {
                // Guarded so that a failure while closing cannot escape the finally block and
                // replace the result.
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    Log.e("NetworkManager", "Exception caught while attempting to terminate API request connection: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }

        if (errorBody != null && errorBody.length() > 0) {
            Log.e("NetworkManager", "Error response: " + errorBody);
        }

        // 200, 201, 202 and 204 all count as success. An empty or unread body gives a success
        // response with no content.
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
            // conn is non-null here, because a 405 can only have been recorded after the
            // connection was opened. getRequestMethod still reports the method that was set, even
            // after disconnect.
            Log.e("NetworkManager", "Bad request method (" + conn.getRequestMethod() + ") for endpoint " + url.toString());
            return new NetworkResponse(false, context.getString(R.string.ErrorBadMethod));
        }else {
            Log.e("NetworkManager", "Received unknown status code (" + statusCode + "); request failed.");
            return new NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable));
        }
    }

    /**
     * Returns null for an empty orgKey, an unknown organization, an empty endpoint, or a URL that
     * fails to parse. The base address does not vary by organization.
     */
    private URL getHlApiUrl(String orgKey, String endpoint, String parameters) {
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
            // A single leading "&" is dropped. For example, "&a=1&b=2" becomes "?a=1&b=2".
            // Parameters are appended as given, without encoding.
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
}
