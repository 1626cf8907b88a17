/*
 * Draws the home-screen dashboard widget from the local database. buildViews picks the org for a
 * widget id and sets its logo and its tap into the app. It then fills four tiles from the tenant's
 * stored items, each with an icon, a badge shown only above zero and a tap that opens the matching
 * menu section. onUpdate redraws each given widget, and onReceive turns the UPDATE action into a
 * redraw of every placed instance.
 */
package net.rd.android.membercentric.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import net.rd.android.membercentric.AppMgr;
import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.LoaderActivity;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.room.DashboardWidgetItem;
import net.rd.android.membercentric.room.MyOrg;
import net.rd.android.membercentric.room.UserDataDb;
import net.rd.android.membercentric.util.PicassoHttp;

import java.util.List;

/**
 * Home-screen dashboard: the organization's logo, then one tile per dashboard item with its badge
 * count. AppMgr sends the "UPDATE" action whenever the counts change.
 */
public class DashboardWidgetProvider extends AppWidgetProvider {

    /**
     * The three arrays run in parallel: index i is one tile, filled from the i-th stored item.
     * Their length caps the tiles at four, so any items past the fourth are not shown.
     */
    private static final int[] ICON_IDS = {R.id.icon2, R.id.icon3, R.id.icon4, R.id.icon5};
    private static final int[] BADGE_IDS = {R.id.badge2, R.id.badge3, R.id.badge4, R.id.badge5};
    private static final int[] CELL_IDS = {R.id.cell2, R.id.cell3, R.id.cell4, R.id.cell5};

    @Override
    public void onReceive(Context context, Intent intent) {
        // This broadcast carries no widget ids, so every placed instance of this provider is
        // looked up and redrawn. Other actions go to the base class, which dispatches the standard
        // widget callbacks.
        if ("UPDATE".equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, DashboardWidgetProvider.class)));
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildViews(context, appWidgetId));
        }
    }

    /**
     * The widget shows the organization chosen for it, or the first signed-in one.
     */
    RemoteViews buildViews(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_dashboard);
        UserDataDb db = AppMgr.getInstance().getUserDataDb();

        String tenantCode = PreferencesManager.getTenantCodeForWidget(context, appWidgetId);
        // A stored code whose org no longer exists falls back to the first saved org, as does a
        // widget with no stored code.
        MyOrg myOrg = TextUtils.isEmpty(tenantCode) ? null : db.myOrgDao().get(tenantCode);
        if (myOrg == null) {
            List<MyOrg> myOrgs = db.myOrgDao().getAll();
            myOrg = myOrgs.isEmpty() ? null : myOrgs.get(0);
        }
        // With no saved org at all, the bare layout is returned with no logo, taps or tiles.
        if (myOrg == null) {
            return views;
        }

        if (!TextUtils.isEmpty(myOrg.getLogoUrl())) {
            // Picasso loads the image asynchronously and then updates this widget id itself, so
            // the logo may arrive after these views are pushed.
            PicassoHttp.getInstance(context).load(myOrg.getLogoUrl()).into(views, R.id.orgLogo, new int[]{appWidgetId});
        }
        views.setOnClickPendingIntent(R.id.cell1, launchIntent(context, appWidgetId, 0, myOrg.getTenantCode(), null));
        views.setContentDescription(R.id.cell1, myOrg.getLongName());

        List<DashboardWidgetItem> items = db.dashboardWidgetItemDao().getItems(myOrg.getTenantCode());
        for (int i = 0; i < ICON_IDS.length; i++) {
            // Cells beyond the stored items are blanked. For example, with two items, cell4 and
            // cell5 get the empty icon, no badge and no tap.
            DashboardWidgetItem item = i < items.size() ? items.get(i) : null;
            views.setImageViewResource(ICON_IDS[i], item == null ? R.drawable.nav_empty : iconFor(item.getItemId()));
            int count = item == null ? 0 : item.getBadgeCount();
            // The count text is always set, but the badge shows only for a positive count, so 0
            // hides it.
            views.setViewVisibility(BADGE_IDS[i], count > 0 ? View.VISIBLE : View.GONE);
            views.setTextViewText(BADGE_IDS[i], String.valueOf(count));
            String menuItem = item == null ? null : menuItemFor(item.getItemId());
            // an empty cell drops the touch an earlier org's tile left on it
            views.setOnClickPendingIntent(CELL_IDS[i], menuItem == null ? null : launchIntent(context, appWidgetId, i + 1, myOrg.getTenantCode(), menuItem));
        }
        return views;
    }

    /**
     * Opens the app through LoaderActivity at the org, and at the menu item when given.
     */
    private static PendingIntent launchIntent(Context context, int appWidgetId, int cell, String tenantCode, String selectedItem) {
        Intent intent = new Intent(context, LoaderActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(Constants.INTENT_EXTRA_TENANT_CODE, tenantCode);
        if (selectedItem != null) {
            intent.putExtra(Constants.INTENT_EXTRA_SELECTED_ITEM, selectedItem);
        }
        // The request code below is appWidgetId * 10 + cell, with cell 0 to 4. Widget 7 therefore
        // uses 70 to 74 and widget 8 uses 80 to 84. FLAG_UPDATE_CURRENT puts the new extras on a
        // matching pending intent. FLAG_IMMUTABLE exists only from API 23.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // one request code per widget and cell, so each tap keeps its own extras
        return PendingIntent.getActivity(context, appWidgetId * 10 + cell, intent, flags);
    }

    /** The main-menu item a tile opens. */
    public static String menuItemFor(int itemId) {
        // Unknown ids give null. That leaves the tile without a tap in buildViews, and Tools
        // leaves such an item out of the defaults once the org is known.
        switch (itemId) {
            case Constants.DASHBOARD_WIDGET_ITEM_INBOX: return Constants.MAIN_MENU_ITEM_INBOX;
            case Constants.DASHBOARD_WIDGET_ITEM_DISCUSSIONS: return Constants.MAIN_MENU_ITEM_DISCUSSIONS;
            case Constants.DASHBOARD_WIDGET_ITEM_ANNOUNCEMENTS: return Constants.MAIN_MENU_ITEM_ANNOUNCEMENTS;
            case Constants.DASHBOARD_WIDGET_ITEM_PEOPLE: return Constants.MAIN_MENU_ITEM_PEOPLE;
            default: return null;
        }
    }

    /**
     * Unknown ids get the empty icon, the same one a blank cell shows.
     */
    private static int iconFor(int itemId) {
        switch (itemId) {
            case Constants.DASHBOARD_WIDGET_ITEM_INBOX: return R.drawable.nav_inbox;
            case Constants.DASHBOARD_WIDGET_ITEM_DISCUSSIONS: return R.drawable.nav_chat;
            case Constants.DASHBOARD_WIDGET_ITEM_ANNOUNCEMENTS: return R.drawable.nav_megaphone;
            case Constants.DASHBOARD_WIDGET_ITEM_PEOPLE: return R.drawable.nav_users2;
            default: return R.drawable.nav_empty;
        }
    }
}
