package net.rd.android.membercentric.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.security.ProviderInstaller
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import net.rd.android.membercentric.AppMgr
import net.rd.android.membercentric.R
import net.rd.android.membercentric.api.NetworkManager
import net.rd.android.membercentric.api.NetworkResponse
import net.rd.android.membercentric.api.OAuthMgr
import net.rd.android.membercentric.api.PreferencesManager
import net.rd.android.membercentric.dialog.YesNoDialog
import net.rd.android.membercentric.dialog.YesNoDialogListener
import net.rd.android.membercentric.util.ToolsKt

class LoaderActivity : BaseActivity() {
    private var launchOAuthCode: String? = null
    private var launchTenantCode: String? = null
    private var intentTenantCode: String? = null
    private var intentNotificationTenantCode: String? = null
    private var intentSelectedFragment: String? = null

    private var installReferrerTenantCode: String? = null

    private var launchTask: LaunchTask? = null

    private var dontAutoLaunch: Boolean = false
    private var isTryingLogin: Boolean = false

    private val tenantCatalogReceiver = TenantCatalogReceiver()
    private val installReferrerReceiver = InstallReferrerReceiver()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.loader_activity)
        // The splash is drawn under a transparent status bar; these window APIs need Lollipop or
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val logo = findViewById<ImageView>(R.id.loaderSplashScreenLogo)
        // Lets the user retry the launch by tapping the logo, unless the switch prompt is pending.
        logo.setOnClickListener {
            if (!dontAutoLaunch) {
                launchAppState()
            }
        }

        // See if the user is trying to launch us with a specific organization
        val launchIntent = intent
        launchIntent?.let {
            // Check for OAuth deep-link
            val dataString = launchIntent.dataString
            if (dataString != null && dataString.startsWith("membercentric")) {
                try {
                    val magicLink = Uri.parse(dataString)
                    launchOAuthCode = magicLink.getQueryParameter("code")
                    val oAuthError = magicLink.getQueryParameter("error")
                    Log.d(TAG, "Parsed OAuth launch URL: code $launchOAuthCode, error $oAuthError")
                } catch (ex: Exception) {
                    Log.e(TAG, "Failed to parse magic link from launcher intent")
                }
            }

            // Parse additional intent info, removing each extra once read
            intentTenantCode = intent.getStringExtra("TenantCode")
            // Later reads of this activity's intent will not see these extras again.
            intent.removeExtra("TenantCode")

            intentNotificationTenantCode = intent.getStringExtra("GCMTenantCode")
            intent.removeExtra("GCMTenantCode")

            intentSelectedFragment = intent.getStringExtra("SelectedItem")
            intent.removeExtra("SelectedItem")

            // Try to extract the tenant code from the last path segment of the intent data
            val linkData = intent.data
            val linkPath = linkData?.path
            // For a path like "/org/abc" the split gives ["", "org", "abc"], so "abc" is taken. A
            // trailing slash yields "", which the isNullOrBlank check below treats as no tenant.
            val pathComponents = linkPath?.split("/")?.toTypedArray()
            if (intentTenantCode == null && pathComponents != null) {
                intentTenantCode = pathComponents[pathComponents.size-1]
            }
        } ?: run {
            Log.v(TAG, "No explicit launch intent")
        }

        // Respect the tenant code of a notification launch over the last-viewed
        val forcedNotificationTenantCode = intentNotificationTenantCode
        // A notification's tenant wins over everything else and launches at once, skipping the
        // install-referrer check and the switch-organization prompt.
        if (forcedNotificationTenantCode != null) {
            launchTenantCode = forcedNotificationTenantCode
            if (!dontAutoLaunch) {
                launchAppState()
                return // that's all we have to do...
            }
        }

        launchTenantCode = intentTenantCode

        // If we weren't given an explicit tenant to load, check for a tenant code
        // via the install referrer
        val fallbackTenantCode = PreferencesManager.getLastViewedOrg(this)
        // Branded apps always use their own tenant, and an explicit tenant wins, so the referrer
        // is only read when neither applies.
        if (appMgr.isBrandedVersion || !TextUtils.isEmpty(launchTenantCode)) {
            Log.v(TAG, "Skipping install referrer check (intentTenantCode = $intentTenantCode, isBrandedVersion = ${appMgr.isBrandedVersion})")
        } else {
            checkInstallReferrer()
        }
        if (!launchTenantCode.isNullOrBlank()) {
            // Switch to an organization that was not our main one?
            if (!fallbackTenantCode.isNullOrBlank() && launchTenantCode != fallbackTenantCode) {
                promptToSwitchToOrganization(launchTenantCode!!, fallbackTenantCode)
                return
            }
        } else {
            launchTenantCode = fallbackTenantCode
        }

        // We DIDN'T get an explicit tenant to launch, so load the user's selected organizations
        if (TextUtils.isEmpty(launchTenantCode)) {
            try {
                // With no explicit or last-viewed tenant, the first saved organization is used; a
                // failing query just leaves the tenant empty.
                val myOrgList = appMgr.userDataDb.myOrgDao().all
                if (myOrgList != null && myOrgList.isNotEmpty()) {
                    launchTenantCode = myOrgList[0].tenantCode
                }
            } catch (ex: Exception) {
                Log.e(TAG, "Failed to load user's selected organizations: " + ex.message)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Register broadcast receivers
        registerReceiver(tenantCatalogReceiver, IntentFilter("RD_MemberCentric_TenantsUpdated"))
        registerReceiver(installReferrerReceiver, IntentFilter("RD_MemberCentric_InstallReferrerUpdated"))

        // Make sure our security provider is up-to-date
        if (!AppMgr.getInstance().deviceSupportsRequiredTLSVersions(true)) {
            Log.d(TAG, "Attempting to update device's security provider via Google Play Services...")

            // Request a security provider update
            ProviderInstaller.installIfNeededAsync(this, object : ProviderInstaller.ProviderInstallListener {
                override fun onProviderInstalled() {
                    Log.d(TAG, "Security provider is up-to-date.")
                    // The TLS check is repeated after the update, and the error screen is shown if
                    // it still fails. A pending switch prompt launches once the user answers it.
                    if (AppMgr.getInstance().deviceSupportsRequiredTLSVersions(true)) {
                        if (!dontAutoLaunch) {
                            launchAppState()
                        }
                    } else {
                        Log.e(TAG, "Device still doesn't appear to support the required TLS versions after updating the security provider!")
                        displayFatalTLSError()
                    }
                }

                override fun onProviderInstallFailed(errorCode: Int, recoveryIntent: Intent?) {
                    val availability = GoogleApiAvailability.getInstance()
                    Log.e(TAG, "Failed to update the security provider: error code $errorCode")
                    if (availability.isUserResolvableError(errorCode)) {
                        // Pop up a dialog to help the user recover; cancelling it is fatal.
                        availability.showErrorDialogFragment(
                                this@LoaderActivity,
                                errorCode,
                                ERROR_DIALOG_REQUEST_CODE) {
                            displayFatalTLSError()
                        }
                    } else {
                        // The error can't be resolved by the user.
                        displayFatalTLSError()
                    }
                }
            })
        } else {
            // They don't need to update to use TLS - we're good to proceed
            if (!dontAutoLaunch) {
                launchAppState()
            }
        }
    }

    private fun displayFatalTLSError() {
        // finish() keeps Back from returning to the loader.
        startActivity(Intent(this@LoaderActivity, FatalErrorActivity::class.java).putExtra("Error", "FatalErrorTLSUnsupported"))
        finish()
    }

    /**
     * At most one LaunchTask is ever created per activity instance: launchTask is never reset, so
     * later triggers from onResume, a logo tap or a catalog broadcast are only logged.
     */
    private fun launchAppState() {
        launchTask?.let {
            Log.d(TAG, "Launch task is already running")
            return
        }

        launchTask = LaunchTask(this).apply {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    override fun onPause() {
        // Unregister broadcast receivers
        unregisterReceiver(tenantCatalogReceiver)
        unregisterReceiver(installReferrerReceiver)

        super.onPause()
    }

    private fun checkInstallReferrer() {
        Log.i(TAG, "Checking install referrer")

        var installReferrerString = PreferencesManager.getInstallReferrer(this)

        // Attempt to parse out the tenant code from the "utm_content=tc_" campaign parameter
        if (TextUtils.isEmpty(installReferrerString)) {
            Log.i(TAG, "Install referrer appears to be empty")
        } else {
            Log.i(TAG, "Install referrer: " + installReferrerString)
            // "%26utm" means the separators are still encoded. Example:
            // "utm_source=x%26utm_content%3Dtc_abc" decodes to "utm_source=x&utm_content=tc_abc",
            // giving tenant "abc".
            if (installReferrerString!!.contains("%26utm")) {
                // The referrer is still URL-encoded, so decode it first
                try {
                    installReferrerString = URLDecoder.decode(installReferrerString, "UTF-8")
                } catch (ex: UnsupportedEncodingException) {
                    Log.e(TAG, "Unsupported encoding: " + ex.message)
                }
            }

            val referrerParts = installReferrerString.split("&").toTypedArray()
            if (referrerParts != null) {
                // If several parts match, the last one wins. The stored referrer is cleared on a
                // match so later checks don't select it again.
                for (i in referrerParts.indices) {
                    if (referrerParts[i].startsWith("utm_content=tc_")) {
                        val contentTrackingID = referrerParts[i].replace("utm_content=tc_", "")
                        try {
                            Log.i(TAG, "Selecting tenant from install referrer: " + contentTrackingID)
                            // In LaunchTask this value outranks launchTenantCode for non-branded
                            // apps.
                            installReferrerTenantCode = contentTrackingID
                            PreferencesManager.clearInstallReferrer(this)
                        } catch (ex: Exception) {
                            Log.e(TAG, "Failed to parse organization ID from install referrer: " + ex.message)
                        }
                    }
                }
            }
        }
    }

    private fun tryOAuthLogin(oAuthTenantCode: String, oAuthCode: String?) {
        // Guard against double-triggering
        if (isTryingLogin) {
            return
        }
        isTryingLogin = true

        // Build the login URL
        val foundOrg = appMgr.getOrg(oAuthTenantCode)
        if (foundOrg != null) {
            val codeChallenge = PreferencesManager.getOAuthCodeChallenge(this, oAuthTenantCode)
            if (codeChallenge != null) {
                val community = "express"
                val communityLink = ToolsKt.buildCommunityUrl(foundOrg.communityUrl, null, false)

                val tenantCode = if (community.startsWith("express"))
                    oAuthTenantCode
                else
                    foundOrg.tenantCode

                val loginUrl = OAuthMgr.getInstance().generateTokenRequestUri(communityLink)
                Log.d(TAG, "Generated OAuth login URL: $loginUrl")

                val loginIntent = Intent(this, LoginActivity::class.java)
                loginIntent.putExtra("TenantCode", tenantCode)
                loginIntent.putExtra("LoginUri", loginUrl)
                loginIntent.putExtra("CodeChallenge", codeChallenge)
                loginIntent.putExtra("AuthCode", oAuthCode)
                startActivity(loginIntent)
                finish()
            }
        }
        isTryingLogin = false
    }

    private fun promptToSwitchToOrganization(launchTenantCode: String, fallbackTenantCode: String?) {
        // Flag to prevent the default launch behavior from running since we're presenting
        // the user with a switch organization prompt
        dontAutoLaunch = true

        // Let the user switch to the launching organization or keep the current one
        val dialog = YesNoDialog.newInstance(this,
                0,
                getString(R.string.LaunchOrgSwitchDialogTitle).replace("[orgName]", launchTenantCode.uppercase(Locale.getDefault())),
                getString(R.string.LaunchOrgSwitchDialogMessage).replace("[tenantCode]", launchTenantCode.uppercase(Locale.getDefault())),
                getString(R.string.OnboardingOrgPreselectDialogYes),
                getString(android.R.string.cancel))
        dialog.setYesNoDialogListener(object : YesNoDialogListener {
            override fun onPositiveActionSelected() {
                try {
                    // The tag must match the one passed to show() below.
                    val dlgFrag = supportFragmentManager.findFragmentByTag("YesNoDialog") as YesNoDialog?
                    dlgFrag?.dismiss()
                } catch (ex: Exception) {
                    Log.w(TAG, "Could not close dialog fragment")
                }
                this@LoaderActivity.launchTenantCode = launchTenantCode
                launchAppState()
            }

            override fun onNegativeActionSelected() {
                try {
                    val dlgFrag = supportFragmentManager.findFragmentByTag("YesNoDialog") as YesNoDialog?
                    dlgFrag?.dismiss()
                } catch (ex: Exception) {
                    Log.w(TAG, "Could not close dialog fragment")
                }
                // Declining keeps the last-viewed organization.
                this@LoaderActivity.launchTenantCode = fallbackTenantCode
                launchAppState()
            }
        })
        dialog.show(supportFragmentManager, "YesNoDialog")
    }

    /**
     * Fetches the tenant catalog off the main thread, then picks the next screen and finishes the
     * loader. Priority: a pending OAuth magic link, then the branded tenant, then the
     * install-referrer tenant, then launchTenantCode.
     */
    private inner class LaunchTask(private val ctx: Context) : AsyncTask<Void, Void, NetworkResponse>() {
        /**
         * Captured on the main thread when the task is built, so both doInBackground and
         * onPostExecute use the same value.
         */
        private val isBrandedVersion: Boolean = appMgr.isBrandedVersion

        override fun doInBackground(vararg params: Void): NetworkResponse {
            return if (isBrandedVersion) {
                // If this is a branded app, refresh the tenant's metadata
                NetworkManager.getInstance().getTenantCatalog(ctx, true, appMgr.tenantCode)
            } else {
                NetworkManager.getInstance().getTenantCatalog(ctx, true, null)
            }
        }

        override fun onPostExecute(resp: NetworkResponse) {
            super.onPostExecute(resp)

            val appMgr = this@LoaderActivity.appMgr

            // Log a failed tenant catalog fetch and continue
            if (!resp.success) {
                Log.e(TAG, "Failed to fetch tenant catalog: " + resp.message)
            }

            // We're trying to handle a magic link
            val oAuthTenantCode = PreferencesManager.getOAuthTenantCode(ctx)
            val oAuthCode = launchOAuthCode
            // Both the stored OAuth tenant and a code from the launch deep link are needed; if
            // both are present and the login screen opens, no other routing happens.
            if (!oAuthTenantCode.isNullOrBlank() && !oAuthCode.isNullOrBlank()) {
                tryOAuthLogin(oAuthTenantCode, oAuthCode)
                if (isFinishing) {
                    return
                }
            }

            // Figure out which tenant we're supposed to launch
            var tenantCode: String? = null
            if (isBrandedVersion) {
                tenantCode = appMgr.tenantCode
                Log.i(TAG, "Found branded version tenant code: $tenantCode")
            } else if (!TextUtils.isEmpty(installReferrerTenantCode)) {
                tenantCode = installReferrerTenantCode
                Log.i(TAG, "Found install referrer tenant code: $tenantCode")
            } else {
                tenantCode = launchTenantCode
                Log.i(TAG, "Launch tenant code: $tenantCode")
            }

            val launchIntent: Intent?

            // Launch the requested organization
            if (!TextUtils.isEmpty(tenantCode)) {
                val foundOrg = appMgr.getOrg(tenantCode)
                if (foundOrg != null) {
                    // If signon is possible, open the main screen. Otherwise, go to login.
                    val authToken = PreferencesManager.getOAuthToken(this@LoaderActivity, foundOrg.tenantCode)
                    val authCreds = PreferencesManager.getCredentials(ctx, foundOrg.tenantCode)
                    // Either a stored OAuth token or valid saved credentials is enough to skip the
                    // login screen.
                    val canSignOn = authToken != null || authCreds.isValid

                    // Do we have a specific menu item to launch?
                    if (intentSelectedFragment != null && canSignOn) {
                        Log.v(TAG, "Resuming tenant ${foundOrg.tenantCode} and pre-selecting menu item $intentSelectedFragment")
                        appMgr.setSelectedOrg(foundOrg)
                        launchIntent = Intent(ctx, MainActivity::class.java)
                        launchIntent.putExtra("SelectedItem", intentSelectedFragment)
                    } else if (canSignOn) {
                        appMgr.setSelectedOrg(foundOrg)
                        launchIntent = Intent(ctx, MainActivity::class.java)
                        launchIntent.putExtra("SelectedItem", "torino://current-tenant/all-discussions")
                    } else {
                        // Not authenticated, prompting for login
                        launchIntent = Intent(ctx, LoginActivity::class.java)
                        launchIntent.putExtra("TenantCode", foundOrg.tenantCode)
                    }
                } else {
                    Log.w(TAG, "Could not find organization for requested tenant $launchTenantCode")

                    // If this is a branded app, something is wrong, otherwise just go to discovery
                    if (isBrandedVersion) {
                        Log.e(TAG, "No organization found! Tenant may not be published, or app configuration may be incorrect.")
                        Toast.makeText(ctx, R.string.ErrorTenantNotFound, Toast.LENGTH_LONG).show()
                        launchIntent = null
                    } else {
                        launchIntent = Intent(ctx, OrgSearchActivity::class.java)
                    }
                }
            } else {
                // Didn't load with a last tenant, so show the org list
                Log.i(TAG, "No launch tenant code found, opening in default state")
                launchIntent = Intent(ctx, OrgSearchActivity::class.java)
            }

            if (launchIntent != null) {
                startActivity(launchIntent)
                finish()
            }
        }
    }

    inner class TenantCatalogReceiver : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            // A refreshed catalog retriggers the launch, unless the switch prompt is pending.
            if (!dontAutoLaunch) {
                launchAppState()
            }
        }
    }

    inner class InstallReferrerReceiver : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            // Re-reads the stored referrer when it changes, unless an explicit or notification
            // tenant was given; the new tenant is used only if LaunchTask has not finished yet.
            if (intentTenantCode.isNullOrEmpty() && intentNotificationTenantCode == null) {
                checkInstallReferrer()
            }
        }
    }

    companion object {
        private const val TAG = "LoaderActivity"
        /**
         * Request code passed to the Play Services error dialog.
         */
        private const val ERROR_DIALOG_REQUEST_CODE = 1
    }
}
