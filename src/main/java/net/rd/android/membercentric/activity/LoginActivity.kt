/*
 * Shows a sign-in screen branded for one organization, found by the tenant code in the intent, and
 * signs the user in with either a username and password or an OAuth authorization-code exchange
 * protected by a PKCE challenge. onCreate loads the org and styles the views with its colors. It
 * may start a login at once: OAuth when the intent carries a returned URI, challenge and code, or
 * a stored-credential password login when the org has no OAuth client id. Each login path runs an
 * AsyncTask that gets a token, then fetches the user profile, and passes the parsed profile to
 * performPostLoginTasks. That step records the org locally, saves profile details, and runs either
 * the code-of-conduct check or the communities fetch, and those tasks decide which screen opens
 * next.
 */
package net.rd.android.membercentric.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.view.ViewCompat

import com.squareup.picasso.Picasso

import net.rd.android.membercentric.BuildConfig
import net.rd.android.membercentric.R
import net.rd.android.membercentric.api.NetworkManager
import net.rd.android.membercentric.api.NetworkResponse
import net.rd.android.membercentric.api.OAuthMgr
import net.rd.android.membercentric.api.PasswordAuthMgr
import net.rd.android.membercentric.api.PreferencesManager
import net.rd.android.membercentric.api.RDAnalytics
import net.rd.android.membercentric.databinding.LoginActivityBinding
import net.rd.android.membercentric.dialog.LoadingDialog
import net.rd.android.membercentric.model.Community
import net.rd.android.membercentric.model.Organization
import net.rd.android.membercentric.model.UserCredentials
import net.rd.android.membercentric.room.MyOrg
import net.rd.android.membercentric.util.Extensions.hide
import net.rd.android.membercentric.util.Extensions.showText
import net.rd.android.membercentric.util.ToolsKt

import org.json.JSONObject

class LoginActivity : BaseActivity() {

    /**
     * Set once in onCreate; if the lookup fails the activity finishes before any other member
     * reads it, which is why later code dereferences it with !!.
     */
    private var org: Organization? = null
    /**
     * True only for a non-blank client id. It decides which login button is shown and turns off
     * the automatic saved-password login.
     */
    private var hasOAuth: Boolean = false

    /**
     * A non-null passwordAuthTask or oAuthTask means a login request is in flight, and the attempt
     * methods start no second one. passwordAuthTask is reset to null in its own onPostExecute and
     * in cancelTasks.
     */
    private var passwordAuthTask: PasswordAuthenticateTask? = null
    private var oAuthTask: OAuthAuthenticateTask? = null
    private var getCommunitiesTask: GetCommunitiesTask? = null

    private lateinit var binding: LoginActivityBinding

    companion object {
        private const val TAG = "LoginActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = LoginActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Get trigger values from the intent
        val tenantCode = intent.getStringExtra("TenantCode")
        // The safe cast turns a missing or non-Uri extra into null, and a null URI turns off the
        // immediate OAuth login below.
        val loginUri = intent.getParcelableExtra<Parcelable>("LoginUri") as? Uri
        val codeChallenge = intent.getStringExtra("CodeChallenge")
        val authCode = intent.getStringExtra("AuthCode")

        // Load the org
        org = appMgr.getOrg(tenantCode)
        if (org == null) {
            Log.e(TAG, "Unable to find organization.")
            Toast.makeText(this@LoginActivity, R.string.ErrorUnableToLoadOrg, Toast.LENGTH_SHORT)
                .show()
            finish()
            return
        }

        setUpStatusBar(org!!.mainColor)
        // The comparison with true maps a null client id to false, so a null or blank id means
        // password login.
        hasOAuth = (org!!.hlClientId?.isNotBlank() == true)

        // Keep the keyboard hidden when the screen opens
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Try to authenticate with whatever info we were passed or have stored
        when {
            // Immediately attempt OAuth login if has valid oAuth params
            loginUri != null
                    && !codeChallenge.isNullOrBlank()
                    && !authCode.isNullOrBlank() ->
                attemptOAuthLogin(loginUri, codeChallenge, authCode)

            // Try to do a saved password login, if there's no oAuth
            !hasOAuth -> {
                // Reached only when the intent lacks complete OAuth return values and the org has
                // no OAuth. If the org does have OAuth and the values are incomplete, no login
                // starts and the user must tap the OAuth button.
                val creds = PreferencesManager.getCredentials(this, org!!.tenantCode)
                if (creds.isValid()) {
                    // The fields are filled before the call because attemptPasswordLogin reads the
                    // credentials from the text fields, not from creds.
                    binding.username.setText(creds.username)
                    binding.password.setText(creds.password)
                    attemptPasswordLogin()
                }
            }
        }

        // The extra defaults to false, so the welcome title and text show unless the caller asks
        // to hide them.
        if (intent.getBooleanExtra("HideWelcome", false)) {
            binding.welcomeTitle.hide()
            binding.welcomeText.hide()
        } else {
            // Every "[orgName]" token in the subtitle resource is replaced with the org's short
            // name.
            binding.welcomeText.text = getString(R.string.LoginSubtitle)
                .replace("[orgName]", org!!.shortName)
        }

        // Get branding text
        if (org!!.brandedName.isNullOrBlank() || org!!.brandedName == "null") {
            // The literal text "null" is handled the same as a missing or blank branded name.
            binding.brandedName.hide()
        } else {
            binding.brandedName.setTextColor(org!!.highlightColor)
            binding.brandedName.showText(org!!.brandedName)
        }

        // Set up logo
        if (org!!.logoUrl.isNotEmpty()) {
            // Picasso loads the image asynchronously into the logo view. With an empty URL no
            // request is made and the view keeps its layout default.
            Picasso.with(this)
                .load(org!!.logoUrl)
                .into(binding.logo)
        }

        // Check for BackgroundColor, if not found, use 95% transparent MainColor.
        if (org!!.backgroundColor != 0) {
            binding.backgroundColor.setBackgroundColor(org!!.backgroundColor)
            // A background color of 0 counts as unset. A real color is shown at full opacity, and
            // the fallback main color is drawn at 0.05 alpha.
            binding.backgroundColor.alpha = 1f
        } else {
            binding.backgroundColor.setBackgroundColor(org!!.mainColor)
            binding.backgroundColor.alpha = 0.05f
        }

        // Set colors
        binding.welcomeTitle.setTextColor(org!!.mainColor)
        binding.welcomeText.setTextColor(org!!.mainColor)
        // Tinting through ViewCompat keeps each button's own background shape and recolors it with
        // the highlight color.
        ViewCompat.setBackgroundTintList(binding.login, ColorStateList.valueOf(org!!.highlightColor))
        ViewCompat.setBackgroundTintList(binding.oAuthLogin, ColorStateList.valueOf(org!!.highlightColor))
        binding.forgotPassword.setTextColor(org!!.highlightColor)
        binding.changeOrganization.setTextColor(org!!.mainColor)

        // Set up controls
        if (hasOAuth) {
            // oAuth Login
            binding.oAuthLogin.setOnClickListener {
                // The org's community URL, built by ToolsKt, is the base that the authorization
                // URI is made from.
                val url = ToolsKt.buildCommunityUrl(org!!.communityUrl, null, false)
                val scheme = if (BuildConfig.FLAVOR.startsWith("express")) {
                    "membercentric://login"
                } else {
                    "membercentric-" + org!!.tenantCode + "://login"
                }

                // A new verifier is made on each tap and saved per tenant, along with the tenant
                // code, before the browser opens. The token request runs only after the browser
                // returns, and it needs these values then.
                val verifier = OAuthMgr.getInstance().generateCodeVerifier()
                PreferencesManager.setOAuthCodeChallenge(
                    this@LoginActivity,
                    org!!.tenantCode,
                    verifier
                )
                PreferencesManager.setOAuthTenantCode(this@LoginActivity, org!!.tenantCode)

                // The challenge is the SHA-256 hash of the verifier, encoded as URL-safe Base64
                // with no padding and no line breaks. A 32-byte digest therefore becomes 43
                // characters, not 44. Only this challenge leaves the device, while the verifier
                // stays stored.
                val challenge = Base64.encodeToString(
                    ToolsKt.hashString(
                        "SHA-256",
                        verifier
                    ), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
                )

                // A fresh nonce is generated for every request, together with the challenge, the
                // tenant code and the redirect scheme.
                val authUri = OAuthMgr.getInstance().generateLoginUri(
                    url,
                    org!!.hlClientId,
                    scheme,
                    org!!.tenantCode,
                    challenge,
                    OAuthMgr.getInstance().generateNonce()
                )
                // Any app that handles ACTION_VIEW for this URI opens it, and this activity stays
                // on the back stack while the user signs in there.
                startActivity(Intent(Intent.ACTION_VIEW, authUri))
            }
            // OAuth orgs never see the password form, so the password paths are reachable only
            // through the auto-login branch, which is off for them.
            binding.login.hide()
            binding.username.hide()
            binding.password.hide()
        } else {
            // Password Login
            binding.login.setOnClickListener { v ->
                // Dismiss keyboard
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is closed before the login starts, so it does not sit over the
                // loading dialog.
                imm.hideSoftInputFromWindow(v.windowToken, 0)

                attemptPasswordLogin()
            }

            binding.oAuthLogin.hide()
        }

        // Change org
        binding.changeOrganization.setOnClickListener { v ->
            // Dismiss keyboard
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(v.windowToken, 0)

            // Change org
            changeOrg()
        }

        // Forgot password
        binding.forgotPassword.setOnClickListener { forgotPasswordButtonTapped() }

        // Allow login through IME button
        binding.password.setImeActionLabel(
            getString(R.string.LoginOKButtonText),
            KeyEvent.KEYCODE_ENTER
        )
        // A null event covers IME actions that carry no key event. ENTER can arrive as both key
        // down and key up, but the second call is dropped because passwordAuthTask is already set
        // by the first.
        binding.password.setOnEditorActionListener { v, actionId, event ->
            if ((actionId == EditorInfo.IME_ACTION_DONE ||
                        event == null ||
                        event.keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                // Dismiss keyboard
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)

                attemptPasswordLogin()
                // Returning true consumes the action, so the IME does not also run its default
                // handling.
                return@setOnEditorActionListener true
            }
            false
        }

        // Branded builds remove the change-organization link entirely, whatever else onCreate set
        // up for it.
        if (appMgr.isBrandedVersion) {
            binding.changeOrganization.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * The credentials are read fresh from the two fields on every call, so the auto-login in
     * onCreate and manual taps go through the same checks.
     */
    private fun attemptPasswordLogin() {
        // Try Login
        val creds = UserCredentials(
            binding.username.text.toString(),
            binding.password.text.toString()
        )
        if (creds.isValid) {
            // A tap while a request is pending is ignored without any message.
            if (passwordAuthTask == null) {
                passwordAuthTask = PasswordAuthenticateTask(this@LoginActivity)
                passwordAuthTask!!.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    passwordAuthTask!!.Args(org!!, creds, org!!.hlIAMKey)
                )
            }
        } else {
            // Credentials that fail isValid produce only this toast. No task is created and no
            // network call is made.
            Toast.makeText(
                this@LoginActivity,
                R.string.LoginMessageEmptyField,
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * Called only from onCreate, with the values the OAuth redirect delivered in the intent.
     */
    private fun attemptOAuthLogin(
        oAuthLoginUri: Uri,
        codeChallenge: String,
        authCode: String
    ) {
        if (oAuthTask == null) {
            oAuthTask = OAuthAuthenticateTask(this@LoginActivity)
            oAuthTask!!.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                oAuthTask!!.Args(org!!, oAuthLoginUri, codeChallenge, authCode)
            )
        }
    }

    /**
     * Finishing after the org search opens means Back from there does not return to this org's
     * login screen.
     */
    private fun changeOrg() {
        startActivity(Intent(this@LoginActivity, OrgSearchActivity::class.java))
        finish()
    }

    private fun forgotPasswordButtonTapped() {
        try {
            var url = org!!.passwordRecoveryUrl
            var webpage: Uri? = null
            try {
                if (!url.startsWith("http")) {
                    url = "http://$url"
                }
                webpage = Uri.parse(url)
            } catch (ignored: Exception) {
                // Catching any parse exceptions for bad URLs
            }

            // A null webpage is left only when parsing threw, and then the user sees the same
            // error toast as in the outer handler.
            if (webpage != null) {
                val intent = Intent(Intent.ACTION_VIEW, webpage)
                startActivity(intent)
            } else {
                Toast.makeText(this, getString(R.string.ErrorUnableToLoadURL), Toast.LENGTH_LONG)
                    .show()
            }
        } catch (e: Exception) {
            // The outer handler also covers a failure while starting the view intent, such as no
            // installed app being able to open the URI.
            Toast.makeText(this, getString(R.string.ErrorUnableToLoadURL), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Runs on the main thread from both login tasks. It always ends the current analytics session
     * and makes sure the org has a local row. With a null profile it stops there, so no follow-up
     * task starts and no new screen opens.
     */
    private fun performPostLoginTasks(context: Context, userProfileJson: JSONObject?) {
        // Restart the RDAnalytics session for the logged-in user
        RDAnalytics.getInstance().endSession(context)

        // Check to see if already exists
        if (appMgr.userDataDb.myOrgDao().get(org!!.tenantCode) == null) {
            // An org that already has a row keeps it unchanged, along with any flags stored in it.
            // A new row is created only on the first login to that tenant.
            appMgr.userDataDb.myOrgDao()
                .insert(
                    MyOrg(
                        org!!.tenantCode,
                        org!!.shortName,
                        org!!.longName,
                        org!!.brandedName,
                        org!!.logoUrl,
                        org!!.mainColor,
                        org!!.highlightColor,
                        false
                    )
                )
        }

        // Save user profile stuff
        if (userProfileJson != null) {
            PreferencesManager.setLoggedInAsDisplayName(
                context,
                org!!.tenantCode,
                userProfileJson.optString("DisplayName")
            )

            // LargePictureUrl is used when the key exists and its value is non-empty, and
            // PictureUrl otherwise. A profile with only PictureUrl "p.png" stores "p.png".
            var photo = userProfileJson.optString("PictureUrl")
            if (userProfileJson.has("LargePictureUrl") && userProfileJson.opt("LargePictureUrl") != null) {
                if (userProfileJson.optString("LargePictureUrl").isNotEmpty()) {
                    photo = userProfileJson.optString("LargePictureUrl")
                }
            }
            PreferencesManager.setLoggedInAsPhoto(context, org!!.tenantCode, photo)

            // The contact key is stored per tenant and is also used below to start the analytics
            // session.
            val contactKey = userProfileJson.optString("ContactKey")
            PreferencesManager.setSelfContactKey(context, org!!.tenantCode, contactKey)

            // If there is no AgreedToTermsDateTime, check whether the code of conduct is required
            val agreedToTermsDateTime = userProfileJson.optString("AgreedToTermsDateTime")
            // Terms count as accepted only when the value is non-empty, is not "null" in any
            // letter case, and is not the placeholder "0001-01-01T00:00:00Z". Accepted users skip
            // straight to the communities fetch, and any other value leads to the code-of-conduct
            // check.
            if (!TextUtils.isEmpty(agreedToTermsDateTime) &&
                !agreedToTermsDateTime.equals("null", ignoreCase = true) &&
                agreedToTermsDateTime != "0001-01-01T00:00:00Z") {
                // Both branches leave the loading dialog open, and whichever task finishes last
                // dismisses it.
                GetCommunitiesTask(this@LoginActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            } else {
                CheckCodeOfConductTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }

            // Log user login to RDAnalytics so they can get tracked
            RDAnalytics.getInstance().startSession(context, org!!.tenantCode, contactKey)
        }
    }

    /**
     * Each running task is cancelled and its field cleared, so a later attempt can start a new
     * one. A cancelled AsyncTask calls onCancelled instead of onPostExecute, so none of the
     * post-login steps run.
     */
    override fun cancelTasks() {
        if (passwordAuthTask != null) {
            passwordAuthTask?.cancel(true)
            passwordAuthTask = null
        }
        if (oAuthTask != null) {
            oAuthTask?.cancel(true)
            oAuthTask = null
        }
        if (getCommunitiesTask != null) {
            getCommunitiesTask?.cancel(true)
            getCommunitiesTask = null
        }
        super.cancelTasks()
    }

    /**
     * Runs the username-and-password login. onPreExecute checks connectivity and shows the dialog,
     * doInBackground gets the token and then the profile, and onPostExecute either continues the
     * login or reports the failure.
     */
    inner class PasswordAuthenticateTask(private val context: Context) :
        AsyncTask<PasswordAuthenticateTask.Args, Void, NetworkResponse>() {

        /**
         * Captured in the background step so that onPostExecute can store the credentials, but
         * only after a successful response.
         */
        private var creds: UserCredentials? = null
        /**
         * Set on the main thread when offline. The background step then returns null, and
         * onPostExecute only clears the task field, leaving the offline toast as the only
         * feedback.
         */
        private var abort = false

        override fun onPreExecute() {
            super.onPreExecute()
            if (!appMgr.isOnline) {
                Toast.makeText(context, R.string.ErrorNoConnection, Toast.LENGTH_SHORT).show()
                abort = true
            } else {
                // The tag "LoadingDialog" is how every later step finds this dialog and dismisses
                // it.
                LoadingDialog.newInstance(getString(R.string.DialogMessageLoggingIn))
                    .show(supportFragmentManager, "LoadingDialog")
            }
        }

        override fun doInBackground(vararg params: Args?): NetworkResponse? {
            if (abort) {
                return null
            }
            val args = params[0]
            if (args != null) {
                creds = args.creds
                val org = args.org
                // The profile is requested only if getToken returns non-null. A null token, or
                // missing args, gives the invalid-credentials message.
                return if (PasswordAuthMgr.getInstance()
                        .getToken(context, args.iamKey, creds, org.tenantCode) != null
                ) {
                    NetworkManager.getInstance()
                        .getUserProfileJson(context, org.tenantCode, org.hlClientId, null, false, true)
                } else {
                    NetworkResponse(false, getString(R.string.LoginMessageInvalidCredentials))
                }
            }
            return NetworkResponse(false, getString(R.string.LoginMessageInvalidCredentials))
        }

        override fun onPostExecute(response: NetworkResponse?) {
            super.onPostExecute(response)
            if (abort) {
                passwordAuthTask = null
                return
            }
            var userProfileJson: JSONObject? = null
            // Only credentials that led to a successful response are saved, and onCreate reuses
            // these saved ones for the next automatic login.
            if (response?.success == true) {
                if (creds != null) {
                    PreferencesManager.setCredentials(
                        this@LoginActivity,
                        org!!.tenantCode,
                        creds!!
                    )
                }

                try {
                    // The safe cast yields null for non-string data. Any parse failure is only
                    // logged and leaves userProfileJson null, which cuts performPostLoginTasks
                    // short.
                    userProfileJson = JSONObject(response.data as? String)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to parse user profile JSON: " + e.message)
                }

                performPostLoginTasks(this.context, userProfileJson)
            } else {
                // dismissAllowingStateLoss still closes the dialog if the activity state has
                // already been saved, where a plain dismiss would throw.
                val dialog =
                    (supportFragmentManager.findFragmentByTag("LoadingDialog") as LoadingDialog?)
                dialog?.dismissAllowingStateLoss()
                Toast.makeText(context, response?.message, Toast.LENGTH_SHORT).show()
            }

            // Clearing the field lets the user try again after a failure.
            passwordAuthTask = null
        }

        /**
         * Carries the inputs from the main thread to doInBackground. Only the first element of the
         * varargs is read.
         */
        inner class Args(
            var org: Organization,
            var creds: UserCredentials?,
            var iamKey: String?
        )
    }

    /**
     * Runs the OAuth code-for-token exchange. It follows the same steps as the password task, but
     * with the OAuth token call and a service-unavailable message on failure.
     */
    inner class OAuthAuthenticateTask(private val context: Context) :
        AsyncTask<OAuthAuthenticateTask.Args, Void, NetworkResponse>() {

        private var abort = false

        override fun onPreExecute() {
            super.onPreExecute()
            if (!appMgr.isOnline) {
                Toast.makeText(context, R.string.ErrorNoConnection, Toast.LENGTH_SHORT).show()
                abort = true
            } else {
                LoadingDialog.newInstance(getString(R.string.DialogMessageLoggingIn))
                    .show(supportFragmentManager, "LoadingDialog")
            }
        }

        /**
         * Offline runs return null here, and onPostExecute returns early because of the abort
         * flag.
         */
        override fun doInBackground(vararg params: Args?): NetworkResponse? {
            if (abort) {
                return null
            }
            val args = params[0]
            if (args != null) {
                val org = args.org
                // The stored values from the redirect go to OAuthMgr, and a non-null token is the
                // signal to fetch the profile.
                return if (OAuthMgr.getInstance().getToken(
                        context,
                        args.loginUri,
                        org,
                        args.codeChallenge,
                        args.authCode
                    ) != null) {
                    NetworkManager.getInstance()
                        .getUserProfileJson(context, org.tenantCode, org.hlClientId, null, false, true)
                } else {
                    NetworkResponse(false, getString(R.string.ErrorServiceUnavailable))
                }
            }
            return NetworkResponse(false, getString(R.string.ErrorServiceUnavailable))
        }

        /**
         * Unlike the password task, this one saves no credentials, so the next launch will not
         * auto-login through the password branch.
         */
        override fun onPostExecute(taskResponse: NetworkResponse?) {
            super.onPostExecute(taskResponse)
            if (abort) {
                return
            }
            var userProfileJson: JSONObject? = null
            if (taskResponse?.success == true) {
                try {
                    userProfileJson = JSONObject(taskResponse.data as? String)
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to parse user profile JSON: " + e.message)
                }

                performPostLoginTasks(this.context, userProfileJson)
            } else {
                val dialog =
                    (supportFragmentManager.findFragmentByTag("LoadingDialog") as LoadingDialog?)
                dialog?.dismissAllowingStateLoss()
                Toast.makeText(
                    context,
                    taskResponse?.message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        /**
         * Holds the redirect URI, challenge and authorization code that came with the intent.
         */
        inner class Args(
            var org: Organization,
            var loginUri: Uri,
            var codeChallenge: String,
            var authCode: String
        )
    }

    /**
     * The last step of a login. Whether or not the communities fetch succeeds, it selects the org,
     * opens the next screen and finishes.
     */
    inner class GetCommunitiesTask(private val context: Context) :
        AsyncTask<Void, Void, NetworkResponse>() {

        override fun doInBackground(vararg params: Void?): NetworkResponse {
            return NetworkManager.getInstance()
                .getMyCommunities(context, org!!.tenantCode)
        }

        override fun onPostExecute(response: NetworkResponse) {
            super.onPostExecute(response)

            // The dialog is dismissed before any branch, so it always closes once this task
            // completes.
            val dialog = (supportFragmentManager.findFragmentByTag("LoadingDialog") as LoadingDialog?)
            dialog?.dismissAllowingStateLoss()
            if (response.success) {
                try {
                    @Suppress("UNCHECKED_CAST")
                    val myCommunities = response.data as ArrayList<Community>

                    appMgr.setMyCommunities(myCommunities)
                } catch (e: Exception) {
                    Log.e(
                        TAG,
                        "Received a success response, but was unable to add communities to the menu: " + e.message
                    )
                    // The stack trace is printed only when there is no message, because the log
                    // line above would otherwise show just "null".
                    if (e.message == null) {
                        e.printStackTrace()
                    }
                }
            } else {
                Log.e(TAG, "GetCommunitiesTask failed: " + response.message)
            }

            // The org is selected even when the communities fetch failed.
            appMgr.setSelectedOrg(org)

            // Check if we should show widget onboarding
            val myOrg = appMgr.userDataDb.myOrgDao().get(org!!.tenantCode)
            // Widget onboarding is shown at most once per org. The flag is written back through
            // the DAO before that screen opens, and later logins go to MainActivity.
            if (myOrg != null && !myOrg.isHasShownWidgetOnboarding) {
                myOrg.isHasShownWidgetOnboarding = true
                appMgr.userDataDb.myOrgDao().insert(myOrg)
                val intent =
                    Intent(this@LoginActivity, WidgetOnboardingActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this@LoginActivity, MainActivity::class.java)
                startActivity(intent)
            }
            // Finishes this activity and the ones below it that share its affinity, so Back from
            // the next screen does not return to login.
            finishAffinity()
        }
    }

    /**
     * Asks the server whether this user must accept a code of conduct, and then either opens
     * ConductActivity or goes on to the communities fetch.
     */
    inner class CheckCodeOfConductTask(private val context: Context) :
        AsyncTask<Void, Void, NetworkResponse>() {

        override fun doInBackground(vararg params: Void?): NetworkResponse? {
            return NetworkManager.getInstance()
                .checkIfCodeOfConductIsRequired(
                    context,
                    org!!.tenantCode,
                    org!!.hlClientId
                )
        }

        override fun onPostExecute(response: NetworkResponse) {
            super.onPostExecute(response)

            val dialog = (supportFragmentManager.findFragmentByTag("LoadingDialog") as LoadingDialog?)
            dialog?.dismissAllowingStateLoss()

            if (response.success) {
                try {
                    // A null or non-Boolean value throws here and is handled below with an error
                    // toast, which leaves the user on the login screen.
                    val isCodeOfConductRequired = response.data as Boolean
                    if (isCodeOfConductRequired) {
                        // Only this activity is finished, not the whole affinity, and
                        // ConductActivity gets the tenant code it needs to continue.
                        val intent = Intent(baseContext, ConductActivity::class.java)
                        intent.putExtra("TenantCode", org!!.tenantCode)
                        startActivity(intent)
                        finish()
                    } else {
                        // When no agreement is needed, the flow continues exactly as for a user
                        // who has already agreed.
                        GetCommunitiesTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }
                } catch (e: Exception) {
                    Log.e(
                        TAG,
                        "Received a success response, but could not convert response to boolean: " + e.message
                    )
                    if (e.message == null) {
                        e.printStackTrace()
                    }
                    Toast.makeText(context, R.string.ErrorServiceUnavailable, Toast.LENGTH_SHORT).show()
                }
            } else {
                Log.e(TAG, "CheckCodeOfConductTask failed: " + response.message)
                // On failure the dialog is already gone and the user stays on this screen with the
                // server message, and no retry starts on its own.
                Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
