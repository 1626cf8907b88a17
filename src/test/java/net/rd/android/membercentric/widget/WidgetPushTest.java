/*
 * Drives the home screen widget and push messaging end to end for a member signed in through
 * SignedInScreens. Widgets are placed through Robolectric's AppWidgetManager shadow and configured
 * by tapping an org row; their views are then read and clicked. Messages go straight to
 * PushNotificationService, and the test checks the posted notification, the stored unread count
 * and the widget's badges together. Device registration is confirmed by removing the device from
 * the gateway again.
 */
package net.rd.android.membercentric.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Method;
import java.util.Map;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.LoaderActivity;
import net.rd.android.membercentric.activity.MainActivity;
import net.rd.android.membercentric.api.NetworkManager;
import net.rd.android.membercentric.api.NetworkResponse;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.api.PushNotificationService;
import net.rd.android.membercentric.fragment.InboxFragment;
import net.rd.android.membercentric.fragment.SignedInScreens;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.model.UserCredentials;
import net.rd.android.membercentric.room.MyOrg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Issue 10: the dashboard widget shows the organisation picked when it was placed; Firebase's new
 * token registers the device; a message posts a notification on its channel that opens the app at
 * its organisation and section, and updates the badge counts the widget shows.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetPushTest extends SignedInScreens {

    /**
     * The shadow acts as the launcher: it creates widgets and holds the view each one currently
     * shows.
     */
    private ShadowAppWidgetManager home() {
        return shadowOf(AppWidgetManager.getInstance(ctx));
    }

    /** As the launcher: places a widget, opens its configure screen and picks the org's row. */
    private int placeWidget(String orgName) {
        // The new widget id is passed to the configure screen in the standard extra, so the org
        // picked there is stored for this widget.
        int id = home().createWidget(DashboardWidgetProvider.class, R.layout.widget_dashboard);
        DashboardWidgetConfigureActivity configure = Robolectric.buildActivity(DashboardWidgetConfigureActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        RecyclerView orgs = configure.findViewById(R.id.myOrgs);
        // Measures the list and lays it out at a fixed 1080 by 2000, so its rows become child
        // views that can be counted and clicked.
        orgs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        orgs.layout(0, 0, 1080, 2000);
        // The two rows are GARDEN, stored by startSignedIn, and the org the caller added; the only
        // caller adds RIVER.
        assertEquals(2, orgs.getChildCount());
        for (int i = 0; i < orgs.getChildCount(); i++) {
            // text() ends each TextView's text with "|", so the added "|" makes the name match a
            // whole text, not the start of a longer one.
            if (text(orgs.getChildAt(i)).contains(orgName + "|")) {
                orgs.getChildAt(i).performClick();
            }
        }
        // Picking a row finishes the screen with RESULT_OK and the widget id, which a launcher
        // needs before it keeps the widget.
        assertTrue(configure.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        return id;
    }

    private View widget(int id, int view) {
        // Reads the view the widget shows now, so each call sees any updates made since the last
        // one.
        return home().getViewFor(id).findViewById(view);
    }

    @Test
    public void widgetShowsTheOrganisationPickedForIt() {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        // A second MyOrg row for RIVER makes the configure screen offer two orgs.
        Organization river = AppMgr.getInstance().getOrg("RIVER"); // signed in there too
        AppMgr.getInstance().getUserDataDb().myOrgDao().insert(new MyOrg("RIVER", river.getShortName(), river.getLongName(),
                river.getBrandedName(), river.getLogoUrl(), river.getMainColor(), river.getHighlightColor(), true));

        int garden = placeWidget("Riverside Garden Club");
        int paddle = placeWidget(river.getLongName());
        assertEquals("GARDEN", PreferencesManager.getTenantCodeForWidget(ctx, garden));
        assertEquals("RIVER", PreferencesManager.getTenantCodeForWidget(ctx, paddle));
        // The logo cell's content description is the long name of the widget's org.
        assertEquals("Riverside Garden Club", widget(garden, R.id.cell1).getContentDescription());
        assertEquals(river.getLongName(), widget(paddle, R.id.cell1).getContentDescription());

        // the logo opens the app at the widget's org, a tile at its section
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) { }
        // The empty loop above drains the starts recorded so far, so the next started activity
        // read after each click is the one that click made.
        widget(paddle, R.id.cell1).performClick();
        Intent open = shadowOf(main.getApplication()).getNextStartedActivity();
        // The logo goes through LoaderActivity carrying only the tenant code; a tile also adds its
        // section as the selected item.
        assertEquals(LoaderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("RIVER", open.getStringExtra(Constants.INTENT_EXTRA_TENANT_CODE));
        widget(garden, R.id.cell2).performClick();
        open = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals("GARDEN", open.getStringExtra(Constants.INTENT_EXTRA_TENANT_CODE));
        assertEquals(Constants.MAIN_MENU_ITEM_INBOX, open.getStringExtra(Constants.INTENT_EXTRA_SELECTED_ITEM));

        // RIVER's tiles are only the sections its menu offers, in the tiles' order
        widget(paddle, R.id.cell2).performClick();
        // RIVER's second and third tiles open discussions and people; its fourth tile starts
        // nothing.
        assertEquals(Constants.MAIN_MENU_ITEM_DISCUSSIONS, shadowOf(main.getApplication()).getNextStartedActivity().getStringExtra(Constants.INTENT_EXTRA_SELECTED_ITEM));
        widget(paddle, R.id.cell3).performClick();
        assertEquals(Constants.MAIN_MENU_ITEM_PEOPLE, shadowOf(main.getApplication()).getNextStartedActivity().getStringExtra(Constants.INTENT_EXTRA_SELECTED_ITEM));
        widget(paddle, R.id.cell4).performClick();
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
    }

    /** The app's Device/Remove request: true when the gateway had the device registered with the token. */
    private boolean removeDevice(String token) {
        // Calls the private method by reflection with GARDEN, that org's client id, the contact
        // key startSignedIn stored and the token, and returns only the success flag.
        try {
            Method remove = NetworkManager.class.getDeclaredMethod("unregisterForNotificationsInAPI", Context.class, String.class, String.class, String.class, String.class);
            remove.setAccessible(true);
            return ((NetworkResponse) remove.invoke(nm, ctx, "GARDEN", AppMgr.getInstance().getOrg("GARDEN").getHlClientId(), "c-anna", token)).success;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void newTokenIsStoredAndTheDeviceRegistered() {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        String token = "token-" + System.nanoTime();
        Robolectric.buildService(PushNotificationService.class).create().get().onNewToken(token);
        assertEquals(token, PreferencesManager.getFirebaseMessagingToken(ctx));
        // Registration runs in the background, so the removal is retried until it succeeds; a
        // success shows the device was registered with this token. The nanoTime token is new on
        // each run, so an earlier registration cannot make this pass.
        waitFor("the registration", () -> removeDevice(token)); // removed once it is there
        // The device was just removed, so a second removal fails.
        assertFalse(removeDevice(token));
    }

    /** Firebase hands the service a message with the data; the notification posted for the type. */
    private Notification deliver(Map<String, String> data, int type) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("membercentric@fcm.googleapis.com");
        data.forEach(message::addData);
        // A fresh service instance handles each message; idling the main looper lets any work it
        // posted there run before the notification is read.
        Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(message.build());
        idle();
        // The notification id is NOTIFICATION_ID plus the type constant passed in, so the caller
        // names the type it expects; null means nothing was posted under that id.
        return shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(Constants.NOTIFICATION_ID + type);
    }

    private String badge(int widget, int view) {
        TextView badge = (TextView) widget(widget, view);
        // A hidden badge reads as "", the same as no count.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    @Test
    public void messageNotifiesOnItsChannelAndOpensTheAppThere() {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        // Created without the configure screen; the badges checked below still show GARDEN's
        // counts.
        int widget = home().createWidget(DashboardWidgetProvider.class, R.layout.widget_dashboard);
        Notification n = deliver(Map.of("tenantCode", "GARDEN", "type", "1", "badge", "4", "title", "New message", "body", "Hello from Ben"),
                Constants.NOTIFICATION_TYPE_INBOX);
        assertEquals("inbox", n.getChannelId());
        assertEquals("New message", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hello from Ben", n.extras.getString(Notification.EXTRA_TEXT));
        // The message's badge value of 4 is stored as GARDEN's unread count and shown on the inbox
        // tile, badge2.
        assertEquals(4, PreferencesManager.getUnreadMessageCount(ctx, "GARDEN"));
        assertEquals("4", badge(widget, R.id.badge2));

        // touched, it opens the org's inbox through the loader (with the password the app has read before, as the
        // first read of a tenant's credentials erases older ones)
        PreferencesManager.getCredentials(ctx, "GARDEN");
        PreferencesManager.setCredentials(ctx, "GARDEN", new UserCredentials("anna", "tulip-2024"));
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) { }
        // Starts the loader with the intent saved in the notification's content PendingIntent, as
        // a tap would.
        ActivityController<LoaderActivity> loader = Robolectric.buildActivity(LoaderActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda, which can capture only effectively final locals,
        // hand back the intent it found.
        waitFor("the main screen", () -> (next[0] = shadowOf(main.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The loader has also made GARDEN the selected org before it started the main screen.
        assertEquals("GARDEN", AppMgr.getInstance().getSelectedOrg().getTenantCode());
        // The loader is paused and stopped before the main screen is built from the intent the
        // loader sent.
        loader.pause().stop();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        idle();
        assertTrue(opened.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof InboxFragment);
    }

    @Test
    public void eachTypeHasItsChannelSectionAndBadge() {
        startSignedIn("anna", "tulip-2024", "c-anna", "Anna Berg");
        int widget = home().createWidget(DashboardWidgetProvider.class, R.layout.widget_dashboard);

        // no count given: one more; no title: the org's name
        Notification n = deliver(Map.of("tenantCode", "GARDEN", "type", "0", "body", "A reply"), Constants.NOTIFICATION_TYPE_DISCUSSION);
        // Type 0 selects the discussions channel and the discussions section.
        assertEquals("discussions", n.getChannelId());
        assertEquals("Garden Club", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Constants.MAIN_MENU_ITEM_DISCUSSIONS, shadowOf(n.contentIntent).getSavedIntent().getStringExtra(Constants.INTENT_EXTRA_SELECTED_ITEM));
        // The discussions tile is badge3; each reply without a count raises it, to 1 here and to 2
        // after the next reply.
        assertEquals("1", badge(widget, R.id.badge3));
        deliver(Map.of("tenantCode", "GARDEN", "type", "0", "body", "Another reply"), Constants.NOTIFICATION_TYPE_DISCUSSION);
        assertEquals("2", badge(widget, R.id.badge3));

        // Type 2 is an announcement, with its own channel and section, and its count of 3 is shown
        // on badge4.
        n = deliver(Map.of("tenantCode", "GARDEN", "type", "2", "badge", "3", "title", "Frost warning"), Constants.NOTIFICATION_TYPE_ANNOUNCEMENT);
        assertEquals("announcements", n.getChannelId());
        assertEquals(Constants.MAIN_MENU_ITEM_ANNOUNCEMENTS, shadowOf(n.contentIntent).getSavedIntent().getStringExtra(Constants.INTENT_EXTRA_SELECTED_ITEM));
        assertEquals("3", badge(widget, R.id.badge4));

        // an unknown type opens the org where it opens by default
        n = deliver(Map.of("tenantCode", "GARDEN", "type", "9", "title", "Hello"), Constants.NOTIFICATION_TYPE_UNKNOWN);
        assertEquals("announcements", n.getChannelId());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The tenant travels in the GCM tenant code extra, and no selected item is set.
        assertEquals("GARDEN", open.getStringExtra(Constants.INTENT_EXTRA_GCM_TENANT_CODE));
        assertNull(open.getStringExtra(Constants.INTENT_EXTRA_SELECTED_ITEM));

        // without an org nothing is posted
        ctx.getSystemService(NotificationManager.class).cancelAll();
        // cancelAll above clears earlier notifications, so a null from deliver means this message
        // posted none. The inbox badge is compared to confirm the count was not changed either.
        String inbox = badge(widget, R.id.badge2);
        assertNull(deliver(Map.of("type", "1", "title", "Lost"), Constants.NOTIFICATION_TYPE_INBOX));
        assertEquals(inbox, badge(widget, R.id.badge2));
    }
}
