/*
 * Builds the authorize, token and end-session URIs for a community host, redeems an authorization
 * code for tokens with PKCE, and refreshes stale tokens. One shared instance owns a single
 * ReentrantLock, and getToken, refreshToken and ensureTokenFreshness each hold it for their whole
 * run; reentrancy lets ensureTokenFreshness call refreshToken while it already holds the lock.
 * Both network methods post a form body, read the success or error body into a string, turn the
 * status into a NetworkResponse, and then parse the JSON into an OAuthToken with an absolute
 * expiry, which is saved through PreferencesManager under the tenant code. Callers generate a
 * verifier and a nonce first, pass the verifier's S256 challenge to generateLoginUri, and later
 * pass the same verifier to getToken.
 */
package net.rd.android.membercentric.api

import android.content.Context
import android.net.Uri
import android.util.Base64
import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom
import java.util.Calendar
import java.util.concurrent.locks.ReentrantLock
import net.rd.android.membercentric.BuildConfig
import net.rd.android.membercentric.R
import net.rd.android.membercentric.model.OAuthToken
import net.rd.android.membercentric.model.Organization
import net.rd.android.membercentric.util.ToolsKt.buildCommunityUrl
import org.json.JSONObject

/**
 * A utility to abide by the OAuth 2.0 authorization framework
 */
class OAuthMgr private constructor() {

    /**
     * Serializes every token exchange across threads, so only one code redemption or refresh is in
     * flight at a time; it is reentrant because ensureTokenFreshness locks and then calls
     * refreshToken, which locks again.
     */
    private val lock = ReentrantLock()

    companion object {
        private val TAG = OAuthMgr::class.java.simpleName

        // Created eagerly and shared by all callers, so they all contend on the same lock.
        private val instance = OAuthMgr()

        fun getInstance(): OAuthMgr = instance
    }

    /**
     * baseUrl is used as the URI authority, so it must be a bare host (optionally with a port)
     * with no scheme or path. The offline_access scope requests the refresh token that getToken
     * later reads, and nonce and state are copied into the query unchanged.
     */
    fun generateLoginUri(baseUrl: String, clientId: String, redirectUri: String, state: String, codeChallenge: String, nonce: String): Uri {
        return Uri.Builder()
            .scheme("https")
            .authority(baseUrl)
            .appendPath("higherlogic")
            .appendPath("external")
            .appendPath("oauth")
            .appendPath("connect")
            .appendPath("authorize")
            .appendQueryParameter("client_id", clientId)
            .appendQueryParameter("scope", "openid profile email webapi offline_access")
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("redirect_uri", redirectUri)
            .appendQueryParameter("state", state)
            .appendQueryParameter("code_challenge", codeChallenge)
            .appendQueryParameter("code_challenge_method", "S256")
            .appendQueryParameter("nonce", nonce)
            .build()
    }
    /**
     * Shares its path prefix with the authorize URI; ensureTokenFreshness builds it from a token's
     * stored clientBaseUrl, so that value must also be a bare host.
     */
    fun generateTokenRequestUri(baseUrl: String): Uri {
        return Uri.Builder()
            .scheme("https")
            .authority(baseUrl)
            .appendPath("higherlogic")
            .appendPath("external")
            .appendPath("oauth")
            .appendPath("connect")
            .appendPath("token")
            .build()
    }
    /**
     * Carries no query parameters, so any end-session parameters must be added by the caller.
     */
    fun generateLogoutUri(baseUrl: String): Uri {
        return Uri.Builder()
            .scheme("https")
            .authority(baseUrl)
            .appendPath("higherlogic")
            .appendPath("external")
            .appendPath("oauth")
            .appendPath("connect")
            .appendPath("endsession")
            .build()
    }

    //  The authorization_code MUST be POST'd back in order to redeem it for a token.
    fun getToken(context: Context, uri: Uri, organization: Organization, codeVerifier: String, authCode: String): OAuthToken? {
        // Stays null unless a response is fully parsed, so callers see null for every kind of
        // failure.
        var token: OAuthToken? = null
        try {
            this.lock.lock()
            val url = URL(uri.toString())
            var responseCode: Int
            var tokenResponse: String?
            var urlConnection: HttpURLConnection? = null
            try {
                val defaultLink =
                    if (BuildConfig.FLAVOR.startsWith("express")) {
                        "membercentric://login"
                    } else {
                        "membercentric-${organization.tenantCode}://login"
                    }
                // Values are concatenated without form encoding, so they must not contain
                // characters such as '&', '=' or '+'; the base64url verifier from
                // generateCodeVerifier satisfies this.
                val postData =
                    "grant_type=authorization_code" +
                    "&client_id=${organization.hlClientId}" +
                    "&code_verifier=$codeVerifier" +
                    "&code=$authCode" +
                    "&redirect_uri=$defaultLink"
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.requestMethod = "POST"
                urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded")
                urlConnection.setRequestProperty("Charset", "UTF-8")
                // This is a character count, which matches the UTF-8 byte count written below only
                // while the body is ASCII.
                urlConnection.setRequestProperty("Content-Length", postData.length.toString())
                urlConnection.useCaches = false

                //  Send the post request
                urlConnection.doInput = true
                // doOutput must be set before outputStream is requested, otherwise no request body
                // can be written.
                urlConnection.doOutput = true
                val outputStream = BufferedOutputStream(urlConnection.outputStream)
                outputStream.write(postData.toByteArray())
                // Closing flushes the buffered body; it must happen before responseCode is read,
                // which completes the request.
                outputStream.close()

                //  retry once if reading the response code fails
                responseCode = try {
                    urlConnection.responseCode
                } catch (ex: IOException) {
                    // A second IOException here escapes to the catch below, which records -1 and
                    // no body.
                    urlConnection.responseCode
                }
                // HttpURLConnection throws from inputStream for statuses of 400 and above, so the
                // error body is read first; if errorStream is null the inputStream branch throws
                // and the catch records -1.
                tokenResponse = if (responseCode >= 400 && urlConnection.errorStream != null) {
                    val bufferedInputStream = BufferedInputStream(urlConnection.errorStream)
                    val responseBody = readStream(bufferedInputStream)
                    bufferedInputStream.close()
                    responseBody
                } else if (urlConnection.inputStream != null) {
                    val bufferedInputStream = BufferedInputStream(urlConnection.inputStream)
                    val responseBody = readStream(bufferedInputStream)
                    bufferedInputStream.close()
                    responseBody
                } else {
                    null
                }
            } catch (ex: Exception) {
                Log.e(TAG, "Exception caught while attempting to open connection to obtain new auth token")
                ex.printStackTrace()
                // A null body sends the when below to its first branch, so the failure is reported
                // as service unavailable.
                responseCode = -1
                tokenResponse = null
            } finally {
                // Runs after the body has been read fully, whether or not reading succeeded.
                urlConnection?.disconnect()
            }

            // A 2xx response with an empty body counts as success but carries no data, so no token
            // is built from it.
            val response = when {
                tokenResponse == null ->
                    NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable))
                responseCode in 200..299 -> {
                    try {
                        if (tokenResponse.isNotEmpty()) {
                            NetworkResponse(true, null, tokenResponse)
                        } else {
                            NetworkResponse(true)
                        }
                    } catch (ex: Exception) {
                        Log.w(TAG, "Request returned OK, but couldn't parse the response: ${ex.message}")
                        if (ex.message == null) {
                            ex.printStackTrace()
                        }
                        NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable))
                    }
                }
                else -> {
                    Log.e(TAG, "Received status code $responseCode; request failed.")
                    NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable))
                }
            }

            if (response.success && response.data != null) {
                try {
                    val tokenJson = JSONObject(response.data as String)
                    // id_token must be present for the response to be accepted, but only the
                    // access token, refresh token and expiry are kept.
                    if (tokenJson.has("id_token")) {
                        // The resulting URL becomes the token's clientBaseUrl, which
                        // ensureTokenFreshness later passes to generateTokenRequestUri.
                        val baseUrl = buildCommunityUrl(organization.communityUrl, null, false)
                        // expires_in is in seconds and is added to the device clock at parse time:
                        // 3600 received at 10:00 gives an expiry of 11:00.
                        val expiresIn = tokenJson.getInt("expires_in")
                        val expires = Calendar.getInstance()
                        expires.add(Calendar.SECOND, expiresIn)
                        // getString and getInt throw when a field is missing, which leaves token
                        // null and skips saving it.
                        token = OAuthToken(tokenJson.getString("access_token"),
                                           tokenJson.getString("refresh_token"),
                                           organization.hlClientId,
                                           baseUrl,
                                           expires.time)
                        PreferencesManager.setOAuthToken(context, organization.tenantCode, token)
                    } else {
                        Log.e(TAG, "Token request succeeded, but response was invalid")
                    }
                } catch (ex: Exception) {
                    Log.e(TAG, "Token request succeeded, but failed to parse server response")
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            // Reached when the URL cannot be built or locking or saving fails; token is still null
            // at that point unless saving threw after it was assigned.
            Log.e(TAG, "Token acquisition failed:")
            ex.printStackTrace()
        } finally {
            this.lock.unlock()
        }

        return token
    }
    /**
     * A null uri becomes the text "null", which URL rejects, so the outer catch returns null.
     */
    private fun refreshToken(context: Context, uri: Uri?, tenantCode: String, previousToken: OAuthToken): OAuthToken? {
        var token: OAuthToken? = null
        try {
            this.lock.lock()
            val url = URL(uri.toString())
            var responseCode: Int
            var tokenResponse: String?
            var urlConnection: HttpURLConnection? = null
            try {
                // Reuses the client id and refresh token stored in previousToken, also without
                // form encoding.
                val postData =
                    "grant_type=refresh_token" +
                    "&client_id=${previousToken.clientId}" +
                    "&refresh_token=${previousToken.refreshToken}"
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.requestMethod = "POST"
                urlConnection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded")
                urlConnection.setRequestProperty("Charset", "UTF-8")
                urlConnection.setRequestProperty("Content-Length", postData.length.toString())
                urlConnection.useCaches = false

                //  Send the post request
                urlConnection.doInput = true
                urlConnection.doOutput = true
                val outputStream = BufferedOutputStream(urlConnection.outputStream)
                outputStream.write(postData.toByteArray())
                outputStream.close()

                //  retry once if reading the response code fails
                responseCode = try {
                    urlConnection.responseCode
                } catch (ex: IOException) {
                    urlConnection.responseCode
                }
                // Reads the response in the same way as getToken, so a status of 400 or above with
                // no error body also ends as -1 and a null body.
                tokenResponse = if (responseCode >= 400 && urlConnection.errorStream != null) {
                    val bufferedInputStream = BufferedInputStream(urlConnection.errorStream)
                    val responseBody = readStream(bufferedInputStream)
                    bufferedInputStream.close()
                    responseBody
                } else if (urlConnection.inputStream != null) {
                    val bufferedInputStream = BufferedInputStream(urlConnection.inputStream)
                    val responseBody = readStream(bufferedInputStream)
                    bufferedInputStream.close()
                    responseBody
                } else {
                    null
                }
            } catch (ex: Exception) {
                Log.e(TAG, "Exception caught while attempting to open connection to refresh auth token")
                ex.printStackTrace()
                responseCode = -1
                tokenResponse = null
            } finally {
                urlConnection?.disconnect()
            }

            val response = when {
                tokenResponse == null ->
                    NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable))
                responseCode in 200..299 -> {
                    try {
                        if (tokenResponse.isNotEmpty()) {
                            NetworkResponse(true, null, tokenResponse)
                        } else {
                            NetworkResponse(true)
                        }
                    } catch (ex: Exception) {
                        Log.w(TAG, "Token refresh request returned OK, but couldn't parse the response: ${ex.message}")
                        if (ex.message == null) {
                            ex.printStackTrace()
                        }
                        NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable))
                    }
                }
                // Checked after the 2xx branch and only reached when an error body was read; a 400
                // is treated as an expired refresh token and gets the invalid-credentials message.
                responseCode == 400 -> {
                    Log.w(TAG, "Token refresh request response indicated that the refresh token has expired.")
                    NetworkResponse(false, context.getString(R.string.LoginMessageInvalidCredentials))
                }
                else -> {
                    // The server's error body is included in the log.
                    Log.e(TAG, "Received status code $responseCode for token refresh request; request failed ($tokenResponse).")
                    NetworkResponse(false, context.getString(R.string.ErrorServiceUnavailable))
                }
            }

            if (response.success && response.data != null) {
                try {
                    val tokenJson = JSONObject(response.data as String)
                    // Checks access_token rather than id_token; clientId and clientBaseUrl carry
                    // over from previousToken unchanged.
                    if (tokenJson.has("access_token")) {
                        val expiresIn = tokenJson.getInt("expires_in")
                        val expires = Calendar.getInstance()
                        expires.add(Calendar.SECOND, expiresIn)
                        token = OAuthToken(tokenJson.getString("access_token"),
                                           tokenJson.getString("refresh_token"),
                                           previousToken.clientId,
                                           previousToken.clientBaseUrl,
                                           expires.time)
                        // Saving here means a thread that waited on the lock finds this token when
                        // ensureTokenFreshness reads the stored copy.
                        PreferencesManager.setOAuthToken(context, tenantCode, token)
                    } else {
                        Log.e(TAG, "Token refresh request succeeded, but response was invalid")
                    }
                } catch (ex: Exception) {
                    Log.e(TAG, "Token refresh request succeeded, but failed to parse server response")
                    ex.printStackTrace()
                }
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Token refresh failed:")
            ex.printStackTrace()
        } finally {
            this.lock.unlock()
        }

        return token
    }

    //  Obtain a new auth token if current token is about to expire
    fun ensureTokenFreshness(context: Context, tenantCode: String, token: OAuthToken): OAuthToken? {
        // Returned unchanged when the token is not stale.
        var currentToken: OAuthToken? = token
        try {
            this.lock.lock()
            // A blank field makes require throw IllegalArgumentException, which the catch below
            // turns into a null result instead of propagating.
            require(token.clientId.isNotBlank() &&
                    token.accessToken.isNotBlank() &&
                    token.clientBaseUrl.isNotBlank()) {
                "A valid token is required."
            }
            // A request that waited for the lock may find the token already refreshed by another;
            // its own copy holds a refresh token that is used up.
            val stored = PreferencesManager.getOAuthToken(context, tenantCode)
            // Given a stale token and a fresh stored one, the stored token is returned without any
            // network call; if the stored token is missing or also stale, the passed token is
            // refreshed.
            if (token.isStale && stored != null && !stored.isStale) {
                currentToken = stored
            } else if (token.isStale) {
                // Runs while this thread already holds the lock; refreshToken locks again, which
                // the reentrant lock allows.
                currentToken = refreshToken(context,
                                            generateTokenRequestUri(token.clientBaseUrl),
                                            tenantCode,
                                            token)

                if (currentToken != null) {
                    Log.d(TAG, "Successfully refreshed auth token")
                    PreferencesManager.setOAuthToken(context, tenantCode, currentToken)
                } else {
                    Log.e(TAG, "Failed to refresh auth token")
                    currentToken = null
                }
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Token acquisition failed:")
            ex.printStackTrace()
            // The finally block still releases the lock before this null is returned.
            return null
        } finally {
            this.lock.unlock()
        }
        return currentToken
    }

    private fun readStream(inputStream : InputStream) : String {
        // Decodes with the platform default charset, which is UTF-8 on Android.
        return String(readByteStream(inputStream))
    }

    /**
     * Reads in 1 KB chunks and blocks until the end of the stream; the caller closes the stream.
     */
    private fun readByteStream(inputStream : InputStream) : ByteArray {
        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        do {
            val numRead = inputStream.read(buffer)
            // read returns -1 only at end of stream, so a read of zero bytes keeps looping.
            if (numRead == -1)
                break
            outputStream.write(buffer, 0, numRead)
        } while(true)
        return outputStream.toByteArray()
    }

    fun generateCodeVerifier(): String {
        // 64 random bytes encode to 86 base64url characters without padding, which lies within the
        // 43 to 128 range PKCE allows, and those characters need no form encoding in getToken.
        val random = ByteArray(64).also { SecureRandom().nextBytes(it) }
        return Base64.encodeToString(random, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
    fun generateNonce(): String {
        // 32 random bytes encode to 43 base64url characters, the same URL-safe alphabet as the
        // verifier.
        val random = ByteArray(32).also { SecureRandom().nextBytes(it) }
        return Base64.encodeToString(random, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

}
