package net.rd.android.membercentric.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.net.URL;
import java.util.Hashtable;

import net.rd.android.membercentric.model.PasswordAuthToken;
import net.rd.android.membercentric.model.UserCredentials;
import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * Signs in with username and password and keeps the resulting session token fresh. The token is
 * stored per tenant with PreferencesManager, where NetworkManager reads it for every API request.
 */
public class PasswordAuthMgr {

    private static final String TAG = "PasswordAuthMgr";

    /**
     * A token older than this is renewed by signing in again with the stored credentials.
     */
    private static final long TOKEN_LIFETIME_MILLIS = 30 * 60 * 1000L;

    private static final PasswordAuthMgr instance = new PasswordAuthMgr();

    private PasswordAuthMgr() {
    }

    public static PasswordAuthMgr getInstance() {
        return instance;
    }

    /**
     * POSTs the credentials to Authentication/Login and stores the returned token for the tenant.
     * Returns null when the credentials or IAM key are missing or the sign-in fails.
     */
    public PasswordAuthToken getToken(Context context, String iamKey, UserCredentials creds, String tenantCode) {
        if (creds == null || !creds.isValid() || TextUtils.isEmpty(iamKey)) {
            return null;
        }
        NetworkManager networkManager = NetworkManager.getInstance();
        URL url = networkManager.getHlApiUrl(tenantCode, "Authentication/Login", null);
        if (url == null) {
            return null;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("Username", creds.getUsername());
            body.put("Password", creds.getPassword());
            Hashtable<String, String> headers = new Hashtable<String, String>();
            headers.put("HLIAMKey", iamKey);

            NetworkResponse response = networkManager.doHttpPost(context, url, "post", body.toString(), headers);
            if (response.success && response.data != null) {
                String tokenString = new JSONObject((String) response.data).optString("Token");
                if (tokenString.length() > 0) {
                    PasswordAuthToken token = new PasswordAuthToken(tokenString, iamKey, tenantCode, DateTime.now());
                    PreferencesManager.setPasswordAuthToken(context, tenantCode, token);
                    return token;
                }
            }
            Log.w(TAG, "Sign-in failed for " + tenantCode);
        } catch (Exception e) {
            Log.e(TAG, "Sign-in request failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns null for a missing or blank token. A token older than TOKEN_LIFETIME_MILLIS is
     * replaced by signing in again with the tenant's stored credentials; null if that fails.
     */
    public synchronized PasswordAuthToken ensureTokenFreshness(Context context, PasswordAuthToken token) {
        if (token == null || TextUtils.isEmpty(token.getToken())) {
            return null;
        }
        if (System.currentTimeMillis() - token.getCreatedOn().getMillis() < TOKEN_LIFETIME_MILLIS) {
            return token;
        }
        String tenantCode = token.getTenantCode();
        return getToken(context, token.getIamKey(), PreferencesManager.getCredentials(context, tenantCode), tenantCode);
    }
}
