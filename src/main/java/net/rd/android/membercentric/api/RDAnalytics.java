/*
 * Tracks app usage sessions through one shared instance. startSession creates a random id and
 * captures it together with the installation id, tenant and contact as JSON on the calling thread,
 * then queues the start request. endSession captures the running id, clears it and queues the end
 * request. The JSON is built before queuing and the executor has one thread that runs tasks in
 * submission order. Each request therefore carries the id that was current when it was made, and
 * starts and ends reach the server in call order.
 */
package net.rd.android.membercentric.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.model.Organization;
import org.json.JSONObject;

/**
 * Usage-session tracking. Start and end are posted to the analytics endpoints of NetworkManager
 * on one background thread, so they leave the caller at once and reach the server in order.
 */
public class RDAnalytics {

    private static final String TAG = "RDAnalytics";

    private static final RDAnalytics instance = new RDAnalytics();

    /**
     * With one worker thread, a start queued before an end is always sent before it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Id of the running session; null when none is running.
     */
    private String sessionId;

    private RDAnalytics() {
    }

    public static RDAnalytics getInstance() {
        return instance;
    }

    /**
     * Starts a session for the selected organization and its signed-in contact, if any.
     */
    public void startSession(Context context) {
        Organization org = AppMgr.getInstance().getSelectedOrg();
        String tenantCode = (org != null) ? org.getTenantCode() : null;
        String contactKey = null;
        if (!TextUtils.isEmpty(tenantCode)) {
            contactKey = PreferencesManager.getSelfContactKey(context, tenantCode);
        }
        startSession(context, tenantCode, contactKey);
    }

    public synchronized void startSession(Context context, String tenantCode, String contactKey) {
        // Replaces any running id. The earlier id receives no separate end request from here.
        sessionId = UUID.randomUUID().toString();
        // The queued task keeps the application context, so it holds no reference to the calling
        // activity.
        final Context appContext = context.getApplicationContext();
        // sessionData reads sessionId, so it must run after the new id is assigned above.
        final JSONObject data = sessionData(appContext);
        try {
            data.put("TenantCode", tenantCode);
            data.put("ContactKey", contactKey);
        } catch (Exception e) {
            Log.w(TAG, "Unable to build analytics session data: " + e.getMessage());
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logFailure("start", NetworkManager.getInstance().startAnalyticsSession(appContext, data));
            }
        });
    }

    /**
     * Ends the running session; does nothing when none is running.
     */
    public synchronized void endSession(Context context) {
        if (sessionId == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final JSONObject data = sessionData(appContext);
        // Cleared only after sessionData has captured the id. The queued request still names the
        // ending session, and a second endSession returns early.
        sessionId = null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logFailure("end", NetworkManager.getInstance().endAnalyticsSession(appContext, data));
            }
        });
    }

    private JSONObject sessionData(Context context) {
        JSONObject data = new JSONObject();
        try {
            data.put("SessionId", sessionId);
            data.put("InstallationId", PreferencesManager.getInstallationId(context));
        } catch (Exception e) {
            Log.w(TAG, "Unable to build analytics session data: " + e.getMessage());
        }
        return data;
    }

    private static void logFailure(String action, NetworkResponse response) {
        // A null response is logged as "bad URL"; a failed response is logged with its message.
        if (response == null || !response.success) {
            Log.w(TAG, "Analytics session " + action + " failed: " + (response != null ? response.message : "bad URL"));
        }
    }
}
