package net.rd.android.membercentric.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.PasswordAuthMgr;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.databinding.LoginDialogBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.HLSSOToken;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.UserCredentials;
import net.rd.android.membercentric.util.Tools;
import net.rd.android.membercentric.util.ToolsKt;

/**
 * Base of every screen: org colours on the action and status bars, the re-login prompt, and
 * opening web resources with single sign-on for the org's own community site.
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    //region Lifecycle

    @Override
    protected void onPause() {
        cancelTasks();
        super.onPause();
    }

    /**
     * Hook for subclasses to cancel their running tasks; called from onPause.
     */
    protected void cancelTasks() {
    }

    /**
     * Removes the LoadingDialog a task showed, once the task has returned.
     */
    public void dismissLoadingDialog() {
        LoadingDialog ld = (LoadingDialog) getSupportFragmentManager().findFragmentByTag("LoadingDialog");
        if (ld != null && ld.getActivity() != null) {
            getSupportFragmentManager().beginTransaction().remove(ld).commitAllowingStateLoss();
        }
    }

    //endregion

    //region Getters

    public AppMgr getAppMgr() {
        return AppMgr.getInstance();
    }

    //endregion

    //region Bars

    /**
     * Colours the bar, sets the title when given, shows the up button and darkens the status bar.
     */
    public void setUpActionBar(ActionBar bar, String title, int color) {
        if (bar == null) {
            return;
        }
        bar.setBackgroundDrawable(new ColorDrawable(color));
        if (title != null) {
            bar.setTitle(title);
        }
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);
        setUpStatusBar(Tools.getDarkenedColor(color));
    }

    /**
     * Sets the status bar colour; 0 makes it transparent.
     */
    public void setUpStatusBar(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    //endregion

    //region Login prompt

    /**
     * Asks the user to sign in again to the selected org. OAuth orgs go to the login screen; password
     * orgs get a username/password prompt.
     */
    public void promptForLogin(Context ctx) {
        Organization org = getAppMgr().getSelectedOrg();
        if (org == null) {
            return;
        }
        if (!TextUtils.isEmpty(org.getHlClientId())) {
            Intent intent = new Intent(ctx, LoginActivity.class);
            intent.putExtra("TenantCode", org.getTenantCode());
            startActivity(intent);
            return;
        }
        // several failing tasks may ask at once; one prompt is enough
        if (getSupportFragmentManager().findFragmentByTag(Constants.TAG_LOGIN_DIALOG) != null) {
            return;
        }
        try {
            new LoginPromptDialog().showNow(getSupportFragmentManager(), Constants.TAG_LOGIN_DIALOG);
        } catch (IllegalStateException e) {
            Log.w(TAG, "Could not show login prompt: " + e.getMessage());
        }
    }

    /**
     * Username/password prompt for the selected org; a successful sign-in saves the credentials.
     */
    public static class LoginPromptDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final LoginDialogBinding binding = LoginDialogBinding.inflate(getLayoutInflater());
            binding.loginDialogMessage.setText(R.string.ErrorSessionExpired);
            final Organization org = AppMgr.getInstance().getSelectedOrg();
            if (org != null) {
                binding.loginDialogUsername.setText(PreferencesManager.getCredentials(requireContext(), org.getTenantCode()).getUsername());
            }
            return new AlertDialog.Builder(requireContext())
                    .setView(binding.getRoot())
                    .setPositiveButton(R.string.LoginOKButtonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserCredentials creds = new UserCredentials(binding.loginDialogUsername.getText().toString(),
                                    binding.loginDialogPassword.getText().toString());
                            if (org == null) {
                                return;
                            }
                            if (!creds.isValid()) {
                                Toast.makeText(AppMgr.getInstance(), R.string.LoginMessageEmptyField, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            new ReLoginTask(org, creds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }
    }

    /**
     * Gets a new password token off the main thread and saves the credentials when it succeeds.
     */
    private static class ReLoginTask extends AsyncTask<Void, Void, Boolean> {
        private final Organization org;
        private final UserCredentials creds;

        ReLoginTask(Organization org, UserCredentials creds) {
            this.org = org;
            this.creds = creds;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return PasswordAuthMgr.getInstance().getToken(AppMgr.getInstance(), org.getHlIAMKey(), creds, org.getTenantCode()) != null;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success) {
                PreferencesManager.setCredentials(AppMgr.getInstance(), org.getTenantCode(), creds);
            } else {
                Toast.makeText(AppMgr.getInstance(), R.string.LoginMessageInvalidCredentials, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //endregion

    //region Web resources

    /**
     * Opens a URL; pages of the org's community site get a one-time SSO token so the user arrives
     * signed in.
     */
    public void openWebResource(Organization org, String url, String title) {
        // communityUrl is a bare host; with a scheme added Uri finds the hosts to compare
        String site = org == null ? null : "https://" + ToolsKt.INSTANCE.buildCommunityUrl(org.getCommunityUrl(), null, false);
        url = url != null && Uri.parse(url).getScheme() == null ? "https://" + url : url;
        if (org != null && url != null && ToolsKt.INSTANCE.isInternalCommunityUrl(url, site)) {
            new SSOTokenTask(org, url, title).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            openWebViewContent(url, title);
        }
    }

    /**
     * Shows web content; by default in the browser.
     */
    protected void openWebViewContent(String url, String defaultTitle) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(this, R.string.ErrorUnableToLoadURL, Toast.LENGTH_LONG).show();
        }
    }

    private class SSOTokenTask extends AsyncTask<Void, Void, HLSSOToken> {
        private final Organization org;
        private final String url;
        private final String title;

        SSOTokenTask(Organization org, String url, String title) {
            this.org = org;
            this.url = url;
            this.title = title;
        }

        @Override
        protected HLSSOToken doInBackground(Void... voids) {
            return NetworkManager.getInstance().getOneTimeSSOToken(BaseActivity.this, org.getTenantCode(), url);
        }

        @Override
        protected void onPostExecute(HLSSOToken token) {
            if (isFinishing()) {
                return;
            }
            // without a token the page still opens, only not signed in
            if (token != null) {
                openWebViewContent(ToolsKt.INSTANCE.buildSSOTokenUri(org.getCommunityUrl(), token.getToken()).toString(), title);
            } else {
                openWebViewContent(url, title);
            }
        }
    }

    //endregion
}
