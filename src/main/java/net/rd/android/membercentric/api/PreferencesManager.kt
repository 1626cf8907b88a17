/*
 * Keeps the app's small pieces of state in Android SharedPreferences through one singleton object.
 * Most values are scoped per tenant by naming the preference file <key>_<tenantCode>, and the rest
 * sit in fixed app-wide files. Each value group has matching set, get and usually clear functions
 * that open the same file name and entry key, so a reader finds what a writer stored only when
 * both pass the same tenant code. Getters catch exceptions, log them and fall back to an empty
 * string, false, 0 or null, and setters swallow failures the same way. Credentials pass through
 * KeyStoreManager encryption, and a per-tenant flag forces a one-time wipe of stored credentials
 * on the first read. clearCachedData chains the per-tenant clear functions, and
 * setUnreadMessageCount also pushes the count into the inbox dashboard widget row in the app
 * database.
 */
package net.rd.android.membercentric.api

import android.content.Context
import android.text.TextUtils
import android.util.Log

import java.util.Date
import java.util.UUID

import net.rd.android.membercentric.AppMgr
import net.rd.android.membercentric.model.Constants
import net.rd.android.membercentric.model.OAuthToken
import net.rd.android.membercentric.model.PasswordAuthToken
import net.rd.android.membercentric.model.UserCredentials

import org.joda.time.DateTime

/**
 * Handles the storage and retrieval of simple key-value pairs.
 */
object PreferencesManager {

    private const val TAG = "PreferencesManager"

    // region    PREFERENCES KEYS
    // These shared preferences file names and keys are generating using
    // the following naming scheme: <key>_<tenant-code>

    // shared preference keys for storing UserCredentials; key value pairs are encrypted
    private const val credentialsKey = "CREDENTIALS"
    /**
     * Username and password entries inside the CREDENTIALS_<tenant> file; setCredentials writes
     * only KeyStoreManager ciphertext under them.
     */
    private const val unKey = "UN"
    private const val pwKey = "PW"

    // shared preference keys for storing PasswordAuthToken data
    private const val passwordAuthTokenKey = "AUTHTOKEN"
    /**
     * The TOKEN and TENANTCODE entry keys are reused in other files: TOKEN also holds the OAuth
     * access token, and TENANTCODE also holds the pending OAuth tenant in the OAUTHTENANTCODE
     * file. The names never meet because each group lives in its own file.
     */
    private const val tokenKey = "TOKEN"
    private const val iamKey = "IAMKEY"
    private const val tenantCodeKey = "TENANTCODE"
    /**
     * Holds the token's creation time as epoch milliseconds.
     */
    private const val timestampKey = "TS"

    // shared preference keys for storing OAuthToken data
    private const val oAuthTokenKey = "OAUTHTOKEN"
    /**
     * Expiry is kept as epoch milliseconds, with 0 written when the token has no expiry.
     */
    private const val expiryKey = "EXPIRY"
    private const val refreshTokenKey = "REFRESH"
    private const val clientIdKey = "CLIENTID"
    private const val baseUrlKey = "BASEURL"

    // shared preference keys for storing tenant data
    private const val tenantCatalogKey = "TENANTS"

    // shared preferences keys for storing user profile data
    private const val legacySuffix = "_LEGACY"
    /**
     * Stored inside the PROFILE_V2_<tenant> file next to the profile JSON entries, so wiping that
     * file also drops the self contact key.
     */
    private const val selfContactKey = "SELFCONTACTKEY"
    private const val profileDataKeyV2 = "PROFILE_V2"

    // shared preferences key for storing contacts data
    private const val contactsKey = "CONTACTS"

    // shared preference keys for storing communities data
    private const val communitiesKey = "COMMUNITIES"
    /**
     * Kept in a COMMUNITIES_<selfContactKey> file rather than a tenant-suffixed one; see
     * getDefaultDiscussion.
     */
    private const val defaultDiscussionKey = "DEFAULTDISCUSSION"

    // shared preference keys for storing notifications data
    private const val notificationSettingsKey = "NOTIFICATIONS"
    /**
     * Both notification keys live in one app-wide NOTIFICATIONS file, so these toggles are shared
     * by every tenant.
     */
    private const val inboxMessagesKey = "INBOXMESSAGES"
    private const val announcementsKey = "ANNOUNCEMENTS"

    // shared preference keys for storing unread message data
    private const val unreadMessageCountKey = "UNREAD"

    // shared preference keys for storing user membership data
    private const val userIsMemberKey = "ISMEMBER"
    private const val userIsCompanyKey = "ISCOMPANY"

    // shared preference keys for QR code screen
    private const val hasSeenQrCodeHelpTextKey = "HASSEENQRCODEHELPTEXT"

    // shared preference keys for storing logged in as menu header info
    private const val menuHeaderKey = "MENU"
    private const val loggedInAsPhotoKey = "PHOTO"
    private const val loggedInAsDisplayNameKey = "NAME"
    private const val loggedInAsUsernameKey = "EMAIL"

    // shared preference keys for appwide preferences
    private const val sessionStateKey = "SESSIONSTATE"
    /**
     * lastViewedOrgKey, campaignTrackingReferrerKey, firebaseMessagingTokenKey and
     * installationIdKey are entries in the app-wide SESSIONSTATE file, not tenant-suffixed.
     */
    private const val lastViewedOrgKey = "LASTEVIEWEDORG"
    /**
     * Used as a file name, not an entry key; entries inside this file are keyed by app widget id.
     */
    private const val tenantCodeForWidget = "TENANTCODEFORWIDGET"
    private const val campaignTrackingReferrerKey = "CAMPAIGNTRACKINGREFERRER"
    private const val firebaseMessagingTokenKey = "FCMTOKEN"
    private const val installationIdKey = "INSTALLATIONID"

    // shared preference keys for storing onboarding-related info
    private const val oAuthMetadataKey = "OAUTHMETADATA"
    /**
     * Code challenge entries go in the per-tenant OAUTHMETADATA_<tenant> file, while
     * oAuthTenantCodeKey names one app-wide file whose single entry uses the TENANTCODE key.
     */
    private const val codeChallengeKey = "CODECHALLENGE"
    private const val oAuthTenantCodeKey = "OAUTHTENANTCODE"

    // shared preference key for userprofile screen settings
    private const val userSettingsKey = "USERSETTINGS"

    // shared preference key for security preferences
    private const val hasErasedSimpleCryptoCredentialsKey = "HASERASEDOLDCREDS"

    // endregion PREF KEYS

    @JvmStatic
    fun clearCachedData(context: Context, tenantCode: String) {
        // Runs the per-tenant clear helpers in turn. clearAllUserProfiles wipes the whole
        // PROFILE_V2 file, the self contact key included, so later default discussion lookups
        // resolve a different file. Tenant catalog, notification toggles, membership flags, the QR
        // help flag, the default discussion entry and the erase flag are left in place.
        clearCredentials(context, tenantCode)
        clearAllUserProfiles(context, tenantCode)
        clearSubscribedCommunities(context, tenantCode)
        clearContactList(context, tenantCode)
        clearUnreadMessageCount(context, tenantCode)
        clearMenuHeaderData(context, tenantCode)
        clearPasswordAuthToken(context, tenantCode)
        clearOAuthToken(context, tenantCode)
        // The last viewed org is app-wide, so it is removed whichever tenant is being cleared.
        clearLastViewedOrg(context)
    }

    /**
     * Returns a random UUID that is created on the first call and reused afterwards. Nothing in
     * this object removes it, so it stays the same until the app's data is cleared.
     */
    @JvmStatic fun getInstallationId(context: Context): String {
        val sessionStatePrefs = context.getSharedPreferences(sessionStateKey, Context.MODE_PRIVATE)
        return if (!sessionStatePrefs.contains(installationIdKey)) {
            // if we don't yet have an install ID, generate a new random one and store it
            val installId = UUID.randomUUID().toString()
            // apply() writes to disk asynchronously, but the in-memory preferences update at once,
            // so a second call right after sees the stored id and returns the same value.
            sessionStatePrefs.edit().putString(installationIdKey, installId).apply()
            installId
        } else {
            // The !! holds because contains() was true and putString with null would have removed
            // the entry, so a non-null String is present.
            sessionStatePrefs.getString(installationIdKey, "")!!
        }
    }

    // region ***  USER CREDENTIALS

    @JvmStatic
    fun setCredentials(context: Context, tenantCode: String, credentials: UserCredentials) {
            // Invalid credentials are ignored, leaving whatever was stored before in place.
            if (credentials.isValid()) {
                var encryptedUsername: String? = null
                var encryptedPassword: String? = null
                // Note that this is operating under the existing assumption that if the username
                // is valid, the password will also be valid (a particular edge case is not being
                // accounted for here)
                try {
                    encryptedUsername = KeyStoreManager.getInstance().encryptString(context, credentials.username)
                    encryptedPassword = KeyStoreManager.getInstance().encryptString(context, credentials.password)
                } catch (e: Exception) {
                    Log.w(TAG, "Exception caught while encrypting data in PreferencesManager.setCredentials():" + e.message)
                }

                // If either encryption threw, nothing is written, so this call never stores only
                // one of the two values.
                if (encryptedUsername != null && encryptedPassword != null) {
                    try {
                        val editor = context.getSharedPreferences("${credentialsKey}_$tenantCode", Context.MODE_PRIVATE).edit()
                        editor.putString(unKey, encryptedUsername)
                        editor.putString(pwKey, encryptedPassword)
                        // Both entries go through one editor and one apply(), so they are saved
                        // together.
                        editor.apply()
                    } catch (e: Exception) {
                        Log.w(TAG, "Exception caught in PreferencesManager.setCredentials(): " + e.message)
                    }
                }
            }
    }

    @JvmStatic
    fun getCredentials(context: Context, tenantCode: String): UserCredentials {
        // Credentials saved with the older encryption approach can't be decrypted, so they are
        // cleared out once per tenant before any stored credentials are read.
        if (!getHasErasedSimpleCryptoCredentials(context, tenantCode)) {
            // The flag lives in its own HASERASEDOLDCREDS_<tenant> file, which clearCachedData
            // does not touch, so the wipe runs once per tenant. Example: the first call for tenant
            // T removes UN and PW, sets the flag and returns empty credentials even if valid ones
            // were stored; the next call for T reads normally.
            Log.d(TAG, "We haven't yet cleared the old credentials for $tenantCode, so doing that now.")
            clearCredentials(context, tenantCode)
            setHasErasedSimpleCryptoCredentials(context, tenantCode, true)
            // Returns empty credentials without reading, since whatever was stored has just been
            // removed.
            return UserCredentials("", "")
        } // end erasing old credentials
        else {
            // We've gotten rid of the old, undecryptable credentials, so either that never
            // happened, or it did and a proper credential set has been saved in its place.

            val prefs = context.getSharedPreferences("${credentialsKey}_$tenantCode", Context.MODE_PRIVATE)
            val encryptedUN = prefs.getString(unKey, "") ?: ""
            val encryptedPW = prefs.getString(pwKey, "") ?: ""

            var decryptedUN = ""
            var decryptedPW = ""

            // Decryption is tried only when both ciphertexts are present; with either one missing,
            // both results stay empty.
            if (!TextUtils.isEmpty(encryptedUN) && !TextUtils.isEmpty(encryptedPW)) {
                try {
                    // both values are only kept if both decrypt successfully
                    val username = KeyStoreManager.getInstance().decryptString(context, encryptedUN)
                    decryptedPW = KeyStoreManager.getInstance().decryptString(context, encryptedPW)
                    // The username is copied out only after the password call returns, so a throw
                    // from either decryption leaves decryptedUN empty.
                    decryptedUN = username
                } catch (e: Exception) {
                    Log.w(TAG, "Exception caught while decrypting data in PreferencesManager.getCredentials(): " + e.message)
                    decryptedPW = ""
                }
            }
            return UserCredentials(decryptedUN, decryptedPW)
        } // end not erasing old credentials
    }

    @JvmStatic
    fun clearCredentials(context: Context, tenantCode: String) {
            // Removes only the two entries; the erase flag in its separate file stays set, so
            // getCredentials will not wipe again.
            try {
                val editor = context.getSharedPreferences("${credentialsKey}_$tenantCode", Context.MODE_PRIVATE).edit()
                editor.remove(unKey)
                editor.remove(pwKey)
                editor.apply()
            } catch (e: Exception) {
                Log.w(TAG, "Exception caught in PreferencesManager.clearCredentials(): " + e.message)
            }
    }

    // endregion USER CREDENTIALS

    // region ***  PASSWORD AUTH TOKEN DATA

    @JvmStatic
    fun setPasswordAuthToken(context: Context, tenantCode: String?, token: PasswordAuthToken?) {
        // A null token writes nothing and leaves the stored token as it was.
        if (token != null) {
            try {
                // The file name and the tenant code saved inside it prefer the non-empty argument
                // and fall back to the token's own code.
                var codeToUse = token.tenantCode
                // Example: tenantCode acme writes AUTHTOKEN_acme; a null or empty tenantCode with
                // token.tenantCode beta writes AUTHTOKEN_beta. getPasswordAuthToken reads by its
                // own argument, so it must be given the code chosen here.
                if (tenantCode != null && !tenantCode.isEmpty()) {
                    codeToUse = tenantCode
                }
                val editor = context.getSharedPreferences("${passwordAuthTokenKey}_$codeToUse", Context.MODE_PRIVATE).edit()
                editor.putString(tokenKey, token.token)
                editor.putString(iamKey, token.iamKey)
                editor.putString(tenantCodeKey, codeToUse)
                // createdOn is a Joda DateTime; it is stored as epoch milliseconds and rebuilt
                // with DateTime(millis) on read.
                editor.putLong(timestampKey, token.createdOn.toDate().time)
                // commit() writes synchronously on the calling thread, unlike the apply() used by
                // most setters, so the token is on disk when this returns.
                editor.commit()
            } catch (e: Exception) {
                Log.w(TAG, "Exception caught in PreferencesManager.setPasswordAuthToken(): " + e.message)
            }
        }
    }

    @JvmStatic
    fun getPasswordAuthToken(context: Context, tenantCode: String): PasswordAuthToken? {
        var token: PasswordAuthToken? = null
        try {
            val prefs = context.getSharedPreferences("${passwordAuthTokenKey}_$tenantCode", Context.MODE_PRIVATE)
            val tokenString = prefs.getString(tokenKey, "")
            val iam = prefs.getString(iamKey, "")
            val tenant = prefs.getString(tenantCodeKey, "")
            val timestamp = prefs.getLong(timestampKey, 0L)

            // A token object is built even when the file is empty, from empty strings and
            // timestamp 0, the epoch; the result is null only if reading or construction throws.
            token = PasswordAuthToken(tokenString, iam, tenant, DateTime(timestamp))

        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getPasswordAuthToken(): " + e.message)
        }

        return token
    }

    /**
     * Removes all four entries with a synchronous commit, matching the writer; the file name comes
     * from the argument alone.
     */
    fun clearPasswordAuthToken(context: Context, tenantCode: String) {
        try {
            val editor = context.getSharedPreferences("${passwordAuthTokenKey}_$tenantCode", Context.MODE_PRIVATE).edit()
            editor.remove(tokenKey)
            editor.remove(iamKey)
            editor.remove(tenantCodeKey)
            editor.remove(timestampKey)
            editor.commit()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.clearPasswordAuthToken(): " + e.message)
        }
    }

    // endregion PASSWORD AUTH TOKEN DATA

    // region ***  OAUTH TOKEN DATA

    @JvmStatic
    fun setOAuthToken(context: Context, tenantCode: String, token: OAuthToken?) {
        if (token != null) {
            try {
                val editor = context.getSharedPreferences("${oAuthTokenKey}_$tenantCode", Context.MODE_PRIVATE).edit()
                editor.putString(tokenKey, token.accessToken)
                editor.putString(refreshTokenKey, token.refreshToken)
                editor.putString(clientIdKey, token.clientId)
                editor.putString(baseUrlKey, token.clientBaseUrl)
                // A null expiry is stored as 0, which getOAuthToken turns back into Date(0), not
                // null.
                editor.putLong(expiryKey, token.expiry?.time ?: 0)
                editor.commit()
            } catch (e: Exception) {
                Log.w(TAG, "Exception caught in PreferencesManager.setOAuthToken(): " + e.message)
            }
        }
    }

    @JvmStatic
    fun getOAuthToken(context: Context, tenantCode: String): OAuthToken? {
        var token: OAuthToken? = null
        try {
            val prefs = context.getSharedPreferences("${oAuthTokenKey}_$tenantCode", Context.MODE_PRIVATE)
            val accessToken = prefs.getString(tokenKey, "")
            val refreshToken = prefs.getString(refreshTokenKey, "")
            val clientId = prefs.getString(clientIdKey, "")
            val baseUrl = prefs.getString(baseUrlKey, "")
            // With no stored expiry this is Date(0), the epoch.
            val expiry = Date(prefs.getLong(expiryKey, 0L))

            // A token is returned only when all four strings are non-blank; one missing or blank
            // value yields null. Expiry is not checked here, so an expired token is still
            // returned.
            if (!(accessToken.isNullOrBlank() || refreshToken.isNullOrBlank() || clientId.isNullOrBlank() || baseUrl.isNullOrBlank())) {
                // The !! casts cannot fail because isNullOrBlank ruled out null for each value
                // just above.
                token = OAuthToken(accessToken!!, refreshToken!!, clientId!!, baseUrl!!, expiry)
            }
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getOAuthToken(): " + e.message)
        }

        return token
    }

    /**
     * Removes every OAuth entry, expiry included, with a synchronous commit.
     */
    fun clearOAuthToken(context: Context, tenantCode: String) {
        try {
            val editor = context.getSharedPreferences("${oAuthTokenKey}_$tenantCode", Context.MODE_PRIVATE).edit()
            editor.remove(tokenKey)
            editor.remove(refreshTokenKey)
            editor.remove(clientIdKey)
            editor.remove(baseUrlKey)
            editor.remove(expiryKey)
            editor.commit()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.clearOAuthToken(): " + e.message)
        }
    }

    // endregion OAUTH TOKEN DATA

    // region ***  TENANT CATALOG DATA

    @JvmStatic fun setTenantCatalog(context: Context, data: String?) {
        // Stores the raw catalog string in the app-wide TENANTS file, not per tenant. A null data
        // removes the catalog entry, because putString with null acts as remove, yet a fresh
        // timestamp is still written.
        try {
            val editor = context.getSharedPreferences(tenantCatalogKey, Context.MODE_PRIVATE).edit()
            editor.putString(tenantCatalogKey, data)
            // The timestamp key is the catalog key plus TS, so the entry is TENANTSTS, holding the
            // write time in epoch milliseconds.
            editor.putLong("${tenantCatalogKey}TS", DateTime.now().millis)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setTenantCatalog(): " + e.message)
        }
    }

    @JvmStatic fun getTenantCatalog(context: Context): String {
        var catalog = ""
        try {
            // Returns an empty string when no catalog is stored or reading fails.
            catalog = context.getSharedPreferences(tenantCatalogKey, Context.MODE_PRIVATE).getString(tenantCatalogKey, "") ?: ""
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getTenantCatalog(): " + e.message)
        }
        return catalog
    }

    fun clearTenantCatalog(context: Context) {
        try {
            val editor = context.getSharedPreferences(tenantCatalogKey, Context.MODE_PRIVATE).edit()
            // Only the catalog entry is removed; the TENANTSTS timestamp stays.
            editor.remove(tenantCatalogKey)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.clearTenantCatalog(): " + e.message)
        }
    }

    // endregion TENANT CATALOG DATA

    // region ***  USER PROFILE DATA (CONTACT KEYED)


    // The contact key of the currently logged in user is cached per tenant so that user profile
    // data can be looked up wherever it is needed.

    @JvmStatic fun setSelfContactKey(context: Context, tenantCode: String, contactKey: String?) {
        // Writes into the same PROFILE_V2_<tenant> file as the profiles, so clearAllUserProfiles
        // also erases this key. A null contactKey removes the entry.
        try {
            val prefs = context.getSharedPreferences("${profileDataKeyV2}_$tenantCode", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(selfContactKey, contactKey)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setSelfContactKey(): " + e.message)
        }
    }

    /**
     * Returns an empty string when no key is stored; getDefaultDiscussion and its siblings build a
     * file name from this result.
     */
    @JvmStatic fun getSelfContactKey(context: Context, tenantCode: String): String {
        var key = ""
        try {
            val prefs = context.getSharedPreferences("${profileDataKeyV2}_$tenantCode", Context.MODE_PRIVATE)
            key = prefs.getString(selfContactKey, "") ?: ""
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getSelfContactKey: " + e.message)
        }

        return key
    }

    /**
     * Legacy keys get _LEGACY appended, so a legacy and a current profile with the same key never
     * overwrite each other. Example: contact key 123 with isLegacyContactKey true writes entry
     * 123_LEGACY, with false writes entry 123. A null data is ignored, so this cannot delete a
     * profile.
     */
    @JvmStatic fun setUserProfile(context: Context, tenantCode: String, contactKey: String, isLegacyContactKey: Boolean, data: String?) {
        if (data != null) {
            try {
                val prefs = context.getSharedPreferences("${profileDataKeyV2}_$tenantCode", Context.MODE_PRIVATE)
                val editor = prefs.edit()

                if (isLegacyContactKey) {
                    editor.putString(contactKey + legacySuffix, data)
                } else {
                    editor.putString(contactKey, data)
                }
                editor.apply()
            } catch (e: Exception) {
                Log.w(TAG, "Exception caught in PreferencesManager.setUserProfile(): " + e.message)
            }
        }
    }

    /**
     * Must be called with the same legacy flag used when writing, or it reads the other entry and
     * returns an empty string.
     */
    @JvmStatic fun getUserProfile(context: Context, tenantCode: String, contactKey: String, isLegacyContactKey: Boolean): String {
        var profileJson = ""
        try {
            val prefs = context.getSharedPreferences("${profileDataKeyV2}_$tenantCode", Context.MODE_PRIVATE)

            profileJson = if (isLegacyContactKey) {
                prefs.getString(contactKey + legacySuffix, "") ?: ""
            } else {
                prefs.getString(contactKey, "") ?: ""
            }

        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getUserProfile(): " + e.message)
        }

        return profileJson
    }

    /**
     * clear() drops every entry in the file, covering all contact keys, legacy entries and the
     * self contact key, without needing their names.
     */
    private fun clearAllUserProfiles(context: Context, tenantCode: String) {
        try {
            val prefs = context.getSharedPreferences("${profileDataKeyV2}_$tenantCode", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.clear()
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.clearAllUserProfiles(): " + e.message)
        }
    }

    // endregion USER PROFILE DATA (CONTACT KEYED)

    // region ***  APP SETTINGS (NOTIFICATION SETTINGS)


    @JvmStatic fun setNotificationPreference(context: Context, notificationType: Int, enabled: Boolean) {
        try {
            val prefs = context.getSharedPreferences(notificationSettingsKey, Context.MODE_PRIVATE)
            val editor = prefs.edit()
            // Only the inbox and announcement types map to keys; any other value logs an error and
            // returns before anything is written.
            val settingKey: String = when (notificationType) {
                Constants.NOTIFICATION_TYPE_INBOX -> inboxMessagesKey
                Constants.NOTIFICATION_TYPE_ANNOUNCEMENT -> announcementsKey
                else -> {
                    Log.e(TAG, "Unrecognized notification type: $notificationType")
                    // This return exits the whole function, so the editor is never applied.
                    return
                }
            }
            editor.putBoolean(settingKey, enabled)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setNotificationPreference(): " + e.message)
        }
    }

    /**
     * Returns true for a known type that was never set, because true is the default given to
     * getBoolean, but false for an unknown type or when reading throws.
     */
    @JvmStatic fun getNotificationPreference(context: Context, notificationType: Int): Boolean {
        var notificationSetting = false
        try {
            val prefs = context.getSharedPreferences(notificationSettingsKey, Context.MODE_PRIVATE)
            val settingKey: String = when (notificationType) {
                Constants.NOTIFICATION_TYPE_INBOX -> inboxMessagesKey
                Constants.NOTIFICATION_TYPE_ANNOUNCEMENT -> announcementsKey
                else -> {
                    Log.e(TAG, "Unrecognized notification type: $notificationType")
                    return false
                }
            }
            notificationSetting = prefs.getBoolean(settingKey, true)
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getNotificationPreference(): " + e.message)
        }

        return notificationSetting
    }

    // endregion APP SETTINGS (NOTIFICATION SETTINGS)

    // region    ***  SUBSCRIBED COMMUNITIES
    fun setSubscribedCommunities(context: Context, tenantCode: String, data: String?) {
        // Stores the community list string under COMMUNITIES in COMMUNITIES_<tenant>; a null list
        // is ignored and the previous one stays.
        if (data != null) {
            try {
                val editor = context.getSharedPreferences("${communitiesKey}_$tenantCode", Context.MODE_PRIVATE).edit()
                editor.putString(communitiesKey, data)
                editor.apply()
            } catch (e: Exception) {
                Log.w(TAG, "Exception caught in PreferencesManager.setSubscribedCommunities(): " + e.message)
            }
        }
    }

    /**
     * Returns an empty string when no list is stored or reading fails.
     */
    fun getSubscribedCommunities(context: Context, tenantCode: String): String {
        var jsonCommunityList = ""
        try {
            jsonCommunityList = context.getSharedPreferences("${communitiesKey}_$tenantCode", Context.MODE_PRIVATE).getString(communitiesKey, "") ?: ""
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getSubscribedCommunities(): " + e.message)
        }

        return jsonCommunityList
    }

    /**
     * Removes only the COMMUNITIES entry from the tenant's file.
     */
    fun clearSubscribedCommunities(context: Context, tenantCode: String) {
        try {
            val editor = context.getSharedPreferences("${communitiesKey}_$tenantCode", Context.MODE_PRIVATE).edit()
            editor.remove(communitiesKey)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.clearSubscribedCommunities(): " + e.message)
        }
    }
    // endregion  ***  SUBSCRIBED COMMUNITIES


    // region    CONTACT LIST STORAGE
    @JvmStatic fun setContactList(context: Context, tenantCode: String, data: String?) {
        // A null list is ignored; clearContactList is the way to remove the stored list.
        if (data != null) {
            try {
                val editor = context.getSharedPreferences("${contactsKey}_$tenantCode", Context.MODE_PRIVATE).edit()
                editor.putString(contactsKey, data)
                editor.apply()
            } catch (e: Exception) {
                Log.w(TAG, "Exception caught in PreferencesManager.setContactList(): " + e.message)
            }
        }
    }

    /**
     * Returns an empty string when nothing is stored or reading fails.
     */
    @JvmStatic fun getContactList(context: Context, tenantCode: String): String {
        var contactList = ""
        try {
            contactList = context.getSharedPreferences("${contactsKey}_$tenantCode", Context.MODE_PRIVATE).getString(contactsKey, "") ?: ""
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getContactList(): " + e.message)
        }

        return contactList
    }

    @JvmStatic fun clearContactList(context: Context, tenantCode: String) {
        try {
            val editor = context.getSharedPreferences("${contactsKey}_$tenantCode", Context.MODE_PRIVATE).edit()
            editor.remove(contactsKey)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.clearContactList(): " + e.message)
        }
    }

    // endregion   CONTACT LIST STORAGE

    // region    UNREAD MESSAGE COUNT DATA

    @JvmStatic
    fun setUnreadMessageCount(context: Context, tenantCode: String, count: Int) {
        // Saves the count with a synchronous commit, then mirrors it into the inbox widget row.
        // The widget update sits outside the try, so a database exception reaches the caller after
        // the preference write is already done.
        try {
            Log.v(TAG, "SetUnreadMessageCount: $count")
            val editor = context.getSharedPreferences("${unreadMessageCountKey}_$tenantCode", Context.MODE_PRIVATE).edit()
            editor.putInt(unreadMessageCountKey, count)
            editor.commit()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setUnreadMessageCount(): " + e.message)
        }

        // widget
        val widgetItemDao = AppMgr.getInstance().userDataDb.dashboardWidgetItemDao()
        // The inbox's dashboard widget item is re-inserted with the new badge count. Nothing
        // happens if that item does not exist.
        val widgetData = widgetItemDao.getItem(tenantCode, Constants.DASHBOARD_WIDGET_ITEM_INBOX)
        if (widgetData != null) {
            widgetData.badgeCount = count
            widgetItemDao.insert(widgetData)
        }
    }

    /**
     * Returns 0 when nothing is stored or reading fails.
     */
    @JvmStatic
    fun getUnreadMessageCount(context: Context, tenantCode: String): Int {
        var count = 0
        try {
            count = context.getSharedPreferences("${unreadMessageCountKey}_$tenantCode", Context.MODE_PRIVATE).getInt(unreadMessageCountKey, 0)
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getUnreadMessageCount(): " + e.message)
        }

        return count
    }

    /**
     * Only the preference is removed; the badge count in the widget database row keeps its last
     * value.
     */
    fun clearUnreadMessageCount(context: Context, tenantCode: String) {
        try {
            val editor = context.getSharedPreferences("${unreadMessageCountKey}_$tenantCode", Context.MODE_PRIVATE).edit()
            editor.remove(unreadMessageCountKey)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.clearUnreadMessageCount(): " + e.message)
        }
    }

    // endregion UNREAD MESSAGE COUNT DATA

    // region    USER MEMBERSHIP DATA
    @JvmStatic
    fun setUserIsMember(context: Context, tenantCode: String, isMember: Boolean) {
        // Each membership flag has its own file, ISMEMBER_<tenant> or ISCOMPANY_<tenant>, with one
        // entry inside.
        try {
            val editor = context.getSharedPreferences("${userIsMemberKey}_$tenantCode", Context.MODE_PRIVATE).edit()
            editor.putBoolean(userIsMemberKey, isMember)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setUserIsMember(): " + e.message)
        }
    }

    /**
     * Returns false when the flag was never set or reading fails.
     */
    @JvmStatic
    fun getUserIsMember(context: Context, tenantCode: String): Boolean {
        var isMember = false
        try {
            isMember = context.getSharedPreferences("${userIsMemberKey}_$tenantCode", Context.MODE_PRIVATE).getBoolean(userIsMemberKey, false)
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getUserIsMember(): " + e.message)
        }

        return isMember
    }


    @JvmStatic
    fun setUserIsCompany(context: Context, tenantCode: String, isCompany: Boolean) {
        try {
            val editor = context.getSharedPreferences("${userIsCompanyKey}_$tenantCode", Context.MODE_PRIVATE).edit()
            editor.putBoolean(userIsCompanyKey, isCompany)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setUserIsCompany(): " + e.message)
        }
    }

    /**
     * Returns false when the flag was never set or reading fails, like getUserIsMember.
     */
    @JvmStatic
    fun getUserIsCompany(context: Context, tenantCode: String): Boolean {
        var isCompany = false
        try {
            isCompany = context.getSharedPreferences("${userIsCompanyKey}_$tenantCode", Context.MODE_PRIVATE).getBoolean(userIsCompanyKey, false)
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getUserIsCompany(): " + e.message)
        }

        return isCompany
    }

    // endregion USER MEMBERSHIP DATA

    // region ***  QR CODE SCREEN PREFERENCES

    @JvmStatic
    fun setHasSeenQrCodeHelpText(context: Context, tenantCode: String, hasSeen: Boolean) {
        // The flag is stored per tenant, so the help text is tracked separately for each tenant.
        try {
            val editor = context.getSharedPreferences("${hasSeenQrCodeHelpTextKey}_$tenantCode", Context.MODE_PRIVATE).edit()
            editor.putBoolean(hasSeenQrCodeHelpTextKey, hasSeen)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setHasSeenQrCodeHelpText(): " + e.message)
        }
    }

    /**
     * Returns false until setHasSeenQrCodeHelpText stores true for this tenant.
     */
    @JvmStatic fun getHasSeenQrCodeHelpText(context: Context, tenantCode: String): Boolean {
        var hasSeen = false
        try {
            hasSeen = context.getSharedPreferences("${hasSeenQrCodeHelpTextKey}_$tenantCode", Context.MODE_PRIVATE).getBoolean(hasSeenQrCodeHelpTextKey, false)
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getHasSeenQrCodeHelpText(): " + e.message)
        }

        return hasSeen
    }

    // endregion QR CODE SCREEN PREFERENCES

    // region ***  SECURITY PREFERENCES
    fun setHasErasedSimpleCryptoCredentials(context: Context, tenantCode: String, hasErased: Boolean) {
        // The flag lives in its own HASERASEDOLDCREDS_<tenant> file, so clearing credentials or
        // cached data leaves it set.
        try {

            val prefs = context.getSharedPreferences("${hasErasedSimpleCryptoCredentialsKey}_$tenantCode", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putBoolean(hasErasedSimpleCryptoCredentialsKey, hasErased)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setHasErasedSimpleCryptoCredentials(): " + e.message)
        }
    }

    /**
     * Returns false until getCredentials has done its one-time wipe for this tenant; while false,
     * the next getCredentials call performs that wipe.
     */
    fun getHasErasedSimpleCryptoCredentials(context: Context, tenantCode: String): Boolean {
        var hasErased = false
        try {
            hasErased = context.getSharedPreferences("${hasErasedSimpleCryptoCredentialsKey}_$tenantCode", Context.MODE_PRIVATE).getBoolean(hasErasedSimpleCryptoCredentialsKey, false)
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getHasErasedSimpleCryptoCredentials(): " + e.message)
        }

        return hasErased
    }
    // endregion SECURITY PREFERENCES

    // region    IAM MENU HEADER DATA
    @JvmStatic
    fun setLoggedInAsPhoto(context: Context, tenantCode: String, photoUrl: String?) {
        // A null photoUrl removes the entry.
        try {
            val prefs = context.getSharedPreferences("${menuHeaderKey}_$tenantCode", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(loggedInAsPhotoKey, photoUrl)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setLoggedInAsPhoto(): " + e.message)
        }
    }

    /**
     * Writes into the same MENU_<tenant> file as the photo entry.
     */
    @JvmStatic
    fun setLoggedInAsDisplayName(context: Context, tenantCode: String, name: String?) {
        try {
            context.getSharedPreferences("${menuHeaderKey}_$tenantCode", Context.MODE_PRIVATE).edit().putString(loggedInAsDisplayNameKey, name).apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setLoggedInAsDisplayName(): " + e.message)
        }
    }

    /**
     * Returns an empty string when no photo is stored or reading fails.
     */
    @JvmStatic
    fun getLoggedInAsPhoto(context: Context, tenantCode: String): String {
        var photoUrl = ""
        try {
            photoUrl = context.getSharedPreferences("${menuHeaderKey}_$tenantCode", Context.MODE_PRIVATE).getString(loggedInAsPhotoKey, "") ?: ""
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getLoggedInAsPhoto(): " + e.message)
        }
        return photoUrl
    }

    @JvmStatic
    fun getLoggedInAsDisplayName(context: Context, tenantCode: String): String {
        var displayName = ""
        try {
            displayName = context.getSharedPreferences("${menuHeaderKey}_$tenantCode", Context.MODE_PRIVATE).getString(loggedInAsDisplayNameKey, "") ?: ""
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getLoggedInAsDisplayName(): " + e.message)
        }
        return displayName
    }

    fun clearMenuHeaderData(context: Context, tenantCode: String) {
        // Removes the photo, display name and EMAIL entries in one apply(); this helper has no
        // try/catch, so an exception here propagates to its caller, clearCachedData included.
        val editor = context.getSharedPreferences("${menuHeaderKey}_$tenantCode", Context.MODE_PRIVATE).edit()
        editor.remove(loggedInAsPhotoKey)
        editor.remove(loggedInAsDisplayNameKey)
        editor.remove(loggedInAsUsernameKey)
        editor.apply()
    }

    // endregion IAM MENU HEADER DATA

    // region    DEFAULT/ONBOARDING COMMUNITY
    @JvmStatic
    fun getDefaultDiscussion(context: Context, tenantCode: String): String {
        var discussionKey = ""
        try {
            // The file name is built from the self contact key, not the tenant code. Example:
            // tenant T whose self contact key is 123 uses file COMMUNITIES_123. If that contact
            // key changes or is cleared, this reads a different file and finds nothing.
            discussionKey = context.getSharedPreferences("${communitiesKey}_${getSelfContactKey(context, tenantCode)}", Context.MODE_PRIVATE).getString(defaultDiscussionKey, "") ?: ""
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getDefaultDiscussion(): " + e.message)
        }
        return discussionKey
    }

    @JvmStatic
    fun setDefaultDiscussion(context: Context, tenantCode: String, discussionKey: String?) {
        // A null key is ignored; clearDefaultDiscussion is the way to remove the entry.
        if (discussionKey != null) {
            try {
                val editor = context.getSharedPreferences("${communitiesKey}_${getSelfContactKey(context, tenantCode)}", Context.MODE_PRIVATE).edit()
                editor.putString(defaultDiscussionKey, discussionKey)
                editor.apply()
            } catch (e: Exception) {
                Log.w(TAG, "Exception caught in PreferencesManager.setDefaultDiscussion(): " + e.message)
            }
        }
    }

    @JvmStatic
    fun clearDefaultDiscussion(context: Context, tenantCode: String) {
        try {
            // Must run before the self contact key changes or is cleared, or it removes the entry
            // from a different file; clearCachedData does not call this.
            val editor = context.getSharedPreferences("${communitiesKey}_${getSelfContactKey(context, tenantCode)}", Context.MODE_PRIVATE).edit()
            editor.remove(defaultDiscussionKey)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.clearDefaultDiscussion(): " + e.message)
        }
    }
    // endregion DEFAULT/ONBOARDING COMMUNITY

    // region    MISCELLANEOUS APP PREFERENCES

    // region        Home screen organization preference

    @JvmStatic
    fun getLastViewedOrg(context: Context): String? {
        // Returns null, not an empty string, when no org is stored.
        var tenantCode: String? = null
        try {
            tenantCode = context.getSharedPreferences(sessionStateKey, Context.MODE_PRIVATE).getString(lastViewedOrgKey, null)
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getLastViewedOrg(): " + e.message)
        }
        return tenantCode
    }

    @JvmStatic
    fun setLastViewedOrg(context: Context, tenantCode: String?) {
        try {
            val editor = context.getSharedPreferences(sessionStateKey, Context.MODE_PRIVATE).edit()
            // Passing null removes the entry.
            editor.putString(lastViewedOrgKey, tenantCode)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setLastViewedOrg(): " + e.message)
        }
    }

    @JvmStatic
    fun clearLastViewedOrg(context: Context) {
        try {
            val editor = context.getSharedPreferences(sessionStateKey, Context.MODE_PRIVATE).edit()
            editor.remove(lastViewedOrgKey)
            editor.apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.clearLastViewedOrg(): " + e.message)
        }
    }

    @JvmStatic
    fun getTenantCodeForWidget(context: Context, appWidgetId: Int): String? {
        var tenantCode: String? = null
        try {
            // The entry key is the widget id as text. Example: widget 42 maps to entry 42 in the
            // TENANTCODEFORWIDGET file.
            tenantCode = context.getSharedPreferences(tenantCodeForWidget, Context.MODE_PRIVATE).getString(appWidgetId.toString(), null)
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getTenantCodeForWidget(): " + e.message)
        }
        return tenantCode
    }

    @JvmStatic
    fun setTenantCodeForWidget(context: Context, appWidgetId: Int, tenantCode: String?) {
        try {
            val editor = context.getSharedPreferences(tenantCodeForWidget, Context.MODE_PRIVATE).edit()
            editor.putString(appWidgetId.toString(), tenantCode)
            // commit() writes synchronously, so the mapping is on disk before the caller
            // continues; a null tenantCode removes the mapping.
            editor.commit()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setTenantCodeForWidget(): " + e.message)
        }
    }

    // endregion     Home screen organization preferences

    // region        Campaign Referrer Preferences

    @JvmStatic
    fun setInstallReferrer(context: Context, referrer: String?) {
        try {
            // Stored app-wide in SESSIONSTATE, not per tenant; a null referrer removes the entry.
            context.getSharedPreferences(sessionStateKey, Context.MODE_PRIVATE).edit().putString(campaignTrackingReferrerKey, referrer).apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setInstallReferrer(): " + e.message)
        }
    }

    @JvmStatic
    fun getInstallReferrer(context: Context): String? {
        var referrer: String? = null
        try {
            // Returns null when no referrer is stored.
            referrer = context.getSharedPreferences(sessionStateKey, Context.MODE_PRIVATE)
                    .getString(campaignTrackingReferrerKey, null)
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getInstallReferrer(): " + e.message)
        }
        return referrer
    }

    @JvmStatic
    fun clearInstallReferrer(context: Context) {
        try {
            val sharedPreferences = context.getSharedPreferences(sessionStateKey, Context.MODE_PRIVATE)
            sharedPreferences.edit().remove(campaignTrackingReferrerKey).apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.clearInstallReferrer(): " + e.message)
        }
    }
    // endregion     Campaign Referrer Preferences

    // region     Firebase Messaging Service App Preferences

    @JvmStatic
    fun setFirebaseMessagingToken(context: Context, token: String?) {
        try {
            // The messaging token is app-wide and kept in SESSIONSTATE alongside the installation
            // id.
            context.getSharedPreferences(sessionStateKey, Context.MODE_PRIVATE).edit().putString(firebaseMessagingTokenKey, token).apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setFirebaseMessagingToken() : " + e.message)
        }
    }

    @JvmStatic
    fun getFirebaseMessagingToken(context: Context): String? {
        var token: String? = null
        try {
            // Returns null when no token is stored.
            token = context.getSharedPreferences(sessionStateKey, Context.MODE_PRIVATE)
                    .getString(firebaseMessagingTokenKey, null)
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getFirebaseMessagingToken(): " + e.message)
        }
        return token
    }

    // endregion  Firebase Messaging Services

    // endregion MISCELLANEOUS APP PREFERENCES


    // region    ONBOARDING FLOW PREFERENCES

    @JvmStatic
    fun setOAuthCodeChallenge(context: Context, tenantCode: String, codeChallenge: String) {
        try {
            // The challenge is kept per tenant in OAUTHMETADATA_<tenant> and written with
            // commit(), so it is on disk before the caller continues.
            val prefs = context.getSharedPreferences("${oAuthMetadataKey}_$tenantCode", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(codeChallengeKey, codeChallenge)
            editor.commit()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setOAuthCodeChallenge() : " + e.message)
        }
    }

    @JvmStatic
    fun getOAuthCodeChallenge(context: Context, tenantCode: String): String? {
        // Returns null when no challenge is stored, so callers can tell absence from a value.
        var codeChallenge: String? = null
        try {
            codeChallenge = context.getSharedPreferences("${oAuthMetadataKey}_$tenantCode", Context.MODE_PRIVATE)
                    .getString(codeChallengeKey, null)
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getOAuthCodeChallenge(): " + e.message)
        }
        return codeChallenge
    }

    @JvmStatic
    fun clearOAuthCodeChallenge(context: Context, tenantCode: String) {
        try {
            // The clear uses apply(), so the removal is visible in memory at once but reaches disk
            // asynchronously.
            val prefs = context.getSharedPreferences("${oAuthMetadataKey}_$tenantCode", Context.MODE_PRIVATE)
            prefs.edit().remove(codeChallengeKey).apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.clearOAuthCodeChallenge(): " + e.message)
        }
    }

    @JvmStatic
    fun setOAuthTenantCode(context: Context, tenantCode: String) {
        try {
            // One app-wide file holds a single pending tenant code, so a later call overwrites the
            // earlier one.
            val prefs = context.getSharedPreferences(oAuthTenantCodeKey, Context.MODE_PRIVATE)
            val editor = prefs.edit()
            editor.putString(tenantCodeKey, tenantCode)
            editor.commit()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.setOAuthTenantCode() : " + e.message)
        }
    }

    @JvmStatic
    fun getOAuthTenantCode(context: Context): String? {
        // Returns null when no code is pending.
        var tenantCode: String? = null
        try {
            tenantCode = context.getSharedPreferences(oAuthTenantCodeKey, Context.MODE_PRIVATE)
                    .getString(tenantCodeKey, null)
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.getOAuthTenantCode(): " + e.message)
        }
        return tenantCode
    }

    @JvmStatic
    fun clearOAuthTenantCode(context: Context) {
        try {
            // Removes only the TENANTCODE entry of the app-wide file.
            val prefs = context.getSharedPreferences(oAuthTenantCodeKey, Context.MODE_PRIVATE)
            prefs.edit().remove(tenantCodeKey).apply()
        } catch (e: Exception) {
            Log.w(TAG, "Exception caught in PreferencesManager.clearOAuthTenantCode(): " + e.message)
        }
    }
    // endregion ONBOARDING FLOW PREFERENCES
}
