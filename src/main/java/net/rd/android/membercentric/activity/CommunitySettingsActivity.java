/*
 * Wires three toggles of which only one can be checked, plus a default-discussion switch. It then
 * starts GetStatusTask with the tenant code, client id and self contact key as its three string
 * arguments. A tap on any option row or toggle calls save, which checks that option at once and
 * sends it through AppMgr without waiting for the gateway. The default switch writes to
 * PreferencesManager on each change. onPause cancels the status task through cancelTasks, and
 * nothing here starts it again on resume.
 */
package net.rd.android.membercentric.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.databinding.CommunitySettingsActivityBinding;
import net.rd.android.membercentric.dialog.LoadingDialog;
import net.rd.android.membercentric.model.Organization;

/**
 * A community's notification settings: push for all posts, for the member's own threads, or none
 * (read from and saved to the push gateway, per discussion), and whether the community's discussion
 * is the member's default one (kept in PreferencesManager). Extras: "DiscussionKey" and
 * "CommunityName".
 */
public class CommunitySettingsActivity extends BaseActivity {

    private static final String TAG = "CommunitySettingsActivity";
    /** The gateway's subscription options; the one saved is shown checked. */
    private static final String OPTION_ALL = "All";
    private static final String OPTION_MINE = "Mine";
    private static final String OPTION_NONE = "None";

    private CommunitySettingsActivityBinding binding;
    private String discussionKey;
    /**
     * Held only so cancelTasks can stop it; it is set to null there.
     */
    private GetStatusTask getStatusTask;

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CommunitySettingsActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar.getRoot());

        final Organization org = getAppMgr().getSelectedOrg();
        discussionKey = getIntent().getStringExtra("DiscussionKey");
        // Every request here needs both the org and the discussion key, so the screen closes
        // without either one.
        if (org == null || discussionKey == null) {
            finish();
            return;
        }
        setUpActionBar(getSupportActionBar(), getString(R.string.CommunitySettingsLabel), org.getMainColor());
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("CommunityName"));

        binding.notificationHeading.setText(R.string.CommunitySettingsNotificationsHeading);
        binding.allLabel.setText(R.string.CommunitySettingsAll);
        binding.mineLabel.setText(R.string.CommunitySettingsMine);
        binding.noneLabel.setText(R.string.CommunitySettingsNone);
        binding.defaultHeading.setText(R.string.CommunitySettingsDefaultHeading);
        binding.defaultLabel.setText(R.string.CommunitySettingsDefaultLabel);

        // The row and its toggle both save. A tap on an already checked toggle first unchecks it,
        // then show inside save checks it again.
        binding.allRow.setOnClickListener(v -> save(OPTION_ALL));
        binding.allToggle.setOnClickListener(v -> save(OPTION_ALL));
        binding.mineRow.setOnClickListener(v -> save(OPTION_MINE));
        binding.mineToggle.setOnClickListener(v -> save(OPTION_MINE));
        binding.noneRow.setOnClickListener(v -> save(OPTION_NONE));
        binding.noneToggle.setOnClickListener(v -> save(OPTION_NONE));

        // Checked when the stored default discussion equals this one. It is set before the
        // listener is attached, so this initial state writes nothing back.
        binding.defaultToggle.setChecked(discussionKey.equals(PreferencesManager.getDefaultDiscussion(this, org.getTenantCode())));
        // performClick flips the toggle, which fires the listener below just as a tap would.
        binding.defaultRow.setOnClickListener(v -> binding.defaultToggle.performClick());
        binding.defaultToggle.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                PreferencesManager.setDefaultDiscussion(this, org.getTenantCode(), discussionKey);
            } else {
                PreferencesManager.clearDefaultDiscussion(this, org.getTenantCode());
            }
        });

        // Clears all three toggles until the gateway answers, so no option looks saved before it
        // is read.
        show(null);
        getStatusTask = new GetStatusTask(this);
        // These three strings reach doInBackground as args[0], args[1] and args[2], in this order.
        getStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, org.getTenantCode(), org.getHlClientId(), PreferencesManager.getSelfContactKey(this, org.getTenantCode()));
    }

    @Override
    protected void cancelTasks() {
        if (getStatusTask != null) {
            getStatusTask.cancel(true);
            getStatusTask = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Subscription

    /**
     * Checks the toggle of the option; none for an unknown or missing option.
     */
    private void show(String option) {
        // equalsIgnoreCase returns false for null, so show(null) clears all three. Matching
        // ignores case, so "all" from the gateway checks the All toggle.
        binding.allToggle.setChecked(OPTION_ALL.equalsIgnoreCase(option));
        binding.mineToggle.setChecked(OPTION_MINE.equalsIgnoreCase(option));
        binding.noneToggle.setChecked(OPTION_NONE.equalsIgnoreCase(option));
    }

    private void save(String option) {
        // The toggles change before the request is sent, and save neither waits for nor reports
        // the gateway's answer.
        show(option);
        Organization org = getAppMgr().getSelectedOrg();
        // the gateway's subscription is per discussion
        getAppMgr().updateCommunityPushSubscription(org.getTenantCode(), org.getHlClientId(),
                PreferencesManager.getSelfContactKey(this, org.getTenantCode()), discussionKey, option);
    }

    /**
     * Reads the member's subscription to the discussion from the gateway and checks its option.
     */
    private class GetStatusTask extends AsyncTask<String, Void, NetworkResponse> {

        private final Context context;

        GetStatusTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            LoadingDialog.newInstance(getString(R.string.DialogMessageLoading)).show(getSupportFragmentManager(), "LoadingDialog");
        }

        @Override
        protected NetworkResponse doInBackground(String... args) {
            return NetworkManager.getInstance().getCommunityNotificationStatus(context, args[0], args[1], args[2], discussionKey);
        }

        @Override
        protected void onPostExecute(NetworkResponse response) {
            // A result that arrives after finish is dropped, so no dialog or toast touches a
            // closing screen.
            if (isFinishing()) {
                return;
            }
            dismissLoadingDialog();
            if (!response.success) {
                // A session error goes to the login prompt; any other error is shown, with a
                // generic text when the message is null.
                if (getString(R.string.LoginMessageInvalidCredentials).equals(response.message) || getString(R.string.ErrorSessionExpired).equals(response.message)) {
                    promptForLogin(CommunitySettingsActivity.this);
                } else {
                    Toast.makeText(context, response.message != null ? response.message : getString(R.string.ErrorUnableToLoad), Toast.LENGTH_SHORT).show();
                }
                return;
            }
            try {
                // an array of subscriptions; the one of this discussion holds the option
                JSONArray subscriptions = new JSONArray((String) response.data);
                for (int i = 0; i < subscriptions.length(); i++) {
                    JSONObject subscription = subscriptions.getJSONObject(i);
                    if (discussionKey.equalsIgnoreCase(subscription.optString("DiscussionKey"))) {
                        show(subscription.optString("SubscriptionOption"));
                    }
                }
            } catch (JSONException e) {
                // A body that fails to parse leaves the toggles clear and shows a load error.
                Log.e(TAG, "Unable to parse the subscription status: " + e.getMessage());
                Toast.makeText(context, R.string.ErrorUnableToLoad, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //endregion
}
