/*
 * Handles Firebase Cloud Messaging callbacks. onNewToken saves the token and, when an organization
 * is selected, registers it for that organization through AppMgr. onMessageReceived reads the
 * tenant code and type from the data map and works out the title and body. It then updates the
 * badge for that type's tile: the inbox count goes through PreferencesManager, and other types go
 * through the Room dashboard item. After refreshing the widget, it posts a notification whose tap
 * restarts LoaderActivity for that tenant. The static helpers map one bounded type value to a
 * channel, a menu item, a dashboard item and a request code, so all of them agree on what a type
 * means.
 */
package net.rd.android.membercentric.api;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.LoaderActivity;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.room.DashboardWidgetItem;
import net.rd.android.membercentric.room.DashboardWidgetItemDao;

import java.util.Map;

/**
 * Receives Firebase messages. A new token is stored and the device registered again; a message
 * posts a notification that opens the app at its organization and section, and updates the
 * badge counts and the dashboard widget.
 * Data keys: "tenantCode", "type" (Constants.NOTIFICATION_TYPE_*), "badge" (optional count),
 * "title" and "body" (optional; the notification payload's text is used when absent).
 */
public class PushNotificationService extends FirebaseMessagingService {

    private static final String TAG = "PushNotificationService";

    /**
     * Keys of the message's data map. Every value arrives as a string, so type and badge are
     * parsed before use.
     */
    public static final String DATA_TENANT_CODE = "tenantCode";
    public static final String DATA_TYPE = "type";
    public static final String DATA_BADGE = "badge";
    public static final String DATA_TITLE = "title";
    public static final String DATA_BODY = "body";

    //region Firebase

    @Override
    public void onNewToken(@NonNull String token) {
        // Saved whether or not an organization is selected. With none selected, the token is only
        // stored here and no registration call is made.
        PreferencesManager.setFirebaseMessagingToken(this, token);

        Organization org = AppMgr.getInstance().getSelectedOrg();
        if (org != null) {
            AppMgr.getInstance().registerForPush(org.getTenantCode(), token, null);
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        Map<String, String> data = message.getData();
        String tenantCode = data.get(DATA_TENANT_CODE);
        // A message with no tenant code is dropped before any badge, widget or notification
        // changes, because every later step is keyed by tenant.
        if (TextUtils.isEmpty(tenantCode)) {
            Log.w(TAG, "Message without a tenant code ignored");
            return;
        }
        // A missing, non-numeric or out-of-range value becomes NOTIFICATION_TYPE_UNKNOWN. That
        // type uses the announcements channel, opens no particular menu item and has dashboard
        // item 0.
        int type = typeOf(data.get(DATA_TYPE));

        String title = data.get(DATA_TITLE);
        String body = data.get(DATA_BODY);
        // Data keys take priority over the notification payload, which only fills a null. A data
        // title "Hi" with payload title "Hello" shows "Hi".
        if (message.getNotification() != null) {
            title = title != null ? title : message.getNotification().getTitle();
            body = body != null ? body : message.getNotification().getBody();
        }
        // The last fallback for the title is the organization's short name, or the app name when
        // the organization is not found. The body may still be null here.
        if (title == null) {
            Organization org = AppMgr.getInstance().getOrg(tenantCode);
            title = org != null ? org.getShortName() : getString(R.string.app_name);
        }

        // Badge and widget are updated before the NotificationManager is fetched, so they change
        // even when no notification can be posted.
        updateBadge(this, tenantCode, type, parseCount(data.get(DATA_BADGE)));
        AppMgr.getInstance().updateDashboardWidget();

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelFor(type))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setContentIntent(launchIntent(this, tenantCode, type));
            // The id is NOTIFICATION_ID plus the type. A newer message of the same type replaces
            // the earlier notification instead of adding a second one, and each type keeps its own
            // slot.
            nm.notify(Constants.NOTIFICATION_ID + type, builder.build());
        }
    }

    //endregion

    //region Mapping

    static int typeOf(String value) {
        // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
        // so a missing key is logged and becomes UNKNOWN. A number outside the DISCUSSION to
        // ANNOUNCEMENT range, both ends included, becomes UNKNOWN without a log.
        try {
            int type = Integer.parseInt(value);
            if (type >= Constants.NOTIFICATION_TYPE_DISCUSSION && type <= Constants.NOTIFICATION_TYPE_ANNOUNCEMENT) {
                return type;
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "Unrecognized notification type: " + value);
        }
        return Constants.NOTIFICATION_TYPE_UNKNOWN;
    }

    static Integer parseCount(String value) {
        try {
            // Null for a missing or non-numeric count, which updateBadge treats as "add one". The
            // string "5" gives 5.
            return value == null ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The channel AppMgr created for the type; unknown types go to announcements.
     */
    static String channelFor(int type) {
        switch (type) {
            case Constants.NOTIFICATION_TYPE_INBOX: return "inbox";
            case Constants.NOTIFICATION_TYPE_DISCUSSION: return "discussions";
            default: return "announcements";
        }
    }

    /**
     * The main menu item the notification opens, or null to open the org's default section.
     */
    static String menuItemFor(int type) {
        switch (type) {
            case Constants.NOTIFICATION_TYPE_INBOX: return Constants.MAIN_MENU_ITEM_INBOX;
            case Constants.NOTIFICATION_TYPE_DISCUSSION: return Constants.MAIN_MENU_ITEM_DISCUSSIONS;
            case Constants.NOTIFICATION_TYPE_ANNOUNCEMENT: return Constants.MAIN_MENU_ITEM_ANNOUNCEMENTS;
            default: return null;
        }
    }

    /**
     * Types without a dashboard tile give 0. When the lookup in updateBadge returns null for it,
     * no badge changes.
     */
    static int dashboardItemFor(int type) {
        switch (type) {
            case Constants.NOTIFICATION_TYPE_INBOX: return Constants.DASHBOARD_WIDGET_ITEM_INBOX;
            case Constants.NOTIFICATION_TYPE_DISCUSSION: return Constants.DASHBOARD_WIDGET_ITEM_DISCUSSIONS;
            case Constants.NOTIFICATION_TYPE_ANNOUNCEMENT: return Constants.DASHBOARD_WIDGET_ITEM_ANNOUNCEMENTS;
            default: return 0;
        }
    }

    //endregion

    //region Badges and intent

    /**
     * Sets the tile's badge to the message's count, or adds one when the message has none. The
     * inbox count goes through PreferencesManager, which also updates the inbox tile.
     */
    static void updateBadge(Context ctx, String tenantCode, int type, Integer count) {
        // With no count and 3 unread stored, the inbox count becomes 4. An explicit count of "0"
        // sets it to 0.
        if (type == Constants.NOTIFICATION_TYPE_INBOX) {
            PreferencesManager.setUnreadMessageCount(ctx, tenantCode,
                    count != null ? count : PreferencesManager.getUnreadMessageCount(ctx, tenantCode) + 1);
            return;
        }
        DashboardWidgetItemDao dao = AppMgr.getInstance().getUserDataDb().dashboardWidgetItemDao();
        // Only an existing item is changed; a tenant with no tile row for this type gets no new
        // row.
        DashboardWidgetItem item = dao.getItem(tenantCode, dashboardItemFor(type));
        if (item != null) {
            item.setBadgeCount(count != null ? count : item.getBadgeCount() + 1);
            // Stores the item back with its new count, since changing the object alone does not
            // persist it.
            dao.insert(item);
        }
    }

    static PendingIntent launchIntent(Context ctx, String tenantCode, int type) {
        Intent intent = new Intent(ctx, LoaderActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TASK makes
        // LoaderActivity start a fresh task instead of resuming the existing stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(Constants.INTENT_EXTRA_GCM_TENANT_CODE, tenantCode);
        String menuItem = menuItemFor(type);
        // Unknown types add no menu-item extra, so LoaderActivity falls back to the organization's
        // default section.
        if (menuItem != null) {
            intent.putExtra(Constants.INTENT_EXTRA_SELECTED_ITEM, menuItem);
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists only from API 23. Newer platforms reject a PendingIntent whose
        // mutability is not stated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code equals the notification id. Different types therefore stay separate
        // PendingIntents, while FLAG_UPDATE_CURRENT refreshes the extras when the same type
        // repeats.
        return PendingIntent.getActivity(ctx, Constants.NOTIFICATION_ID + type, intent, flags);
    }

    //endregion
}
