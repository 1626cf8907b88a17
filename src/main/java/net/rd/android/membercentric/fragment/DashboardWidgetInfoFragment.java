/*
 * Builds, in code, a scrolling page with a text about the home screen widget and a row of preview
 * tiles. onCreateView creates the views and keeps the inflater and the tile row. setUpView, run at
 * each resume, empties the row and inflates a logo tile, then one tile per stored dashboard item
 * for the selected organization, so repeated calls never stack tiles.
 */
package net.rd.android.membercentric.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.databinding.WidgetDashboardItemBinding;
import net.rd.android.membercentric.model.Constants;
import net.rd.android.membercentric.model.Organization;
import net.rd.android.membercentric.room.DashboardWidgetItem;
import net.rd.android.membercentric.util.PicassoHttp;

/**
 * Explains the home screen dashboard widget, with a preview of the organization's tiles as the
 * widget shows them: the logo first, then one tile per dashboard item with its badge count.
 */
public class DashboardWidgetInfoFragment extends BaseFragment {

    /**
     * Kept from onCreateView for inflating tiles in setUpView.
     */
    private LayoutInflater inflater;
    /**
     * Null until onCreateView builds the real view, and it stays null when a placeholder is
     * returned; setUpView does nothing while it is null.
     */
    private LinearLayout tiles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Organization org = getApplicationManager().getSelectedOrg();

        if (getActivity() == null || org == null || container == null) {
            return new View(getActivity());
        }

        this.inflater = inflater;
        // 16 dp converted to pixels, for example 32 at a density of 2.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView description = new TextView(getActivity());
        description.setId(R.id.description);
        description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // [AppName] in the text is replaced by the app's name.
        description.setText(getString(R.string.DashboardWidgetInfoText).replace("[AppName]", getString(R.string.app_name)));
        layout.addView(description);

        // LinearLayout's default horizontal orientation lays the tiles side by side, centered.
        tiles = new LinearLayout(getActivity());
        tiles.setId(R.id.container);
        tiles.setGravity(Gravity.CENTER_HORIZONTAL);
        tiles.setPadding(0, padding, 0, 0);
        layout.addView(tiles);

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);

        return scrollView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // badge counts change while the app runs
        setUpView();
    }

    @Override
    public void setUpView() {
        Organization org = getApplicationManager().getSelectedOrg();
        if (getActivity() == null || tiles == null || org == null) {
            return;
        }

        // Emptied first, so each resume rebuilds the tiles instead of adding to them.
        tiles.removeAllViews();

        // Inflated directly into the row; this tile shows only the logo, which stays blank when
        // the organization has no logo URL.
        WidgetDashboardItemBinding logoTile = WidgetDashboardItemBinding.inflate(inflater, tiles, true);
        logoTile.icon.setVisibility(View.GONE);
        logoTile.badge.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(org.getLogoUrl())) {
            PicassoHttp.getInstance(getActivity()).load(org.getLogoUrl()).into(logoTile.logo);
        }

        // Called for the same tenant code before that tenant's items are read.
        getApplicationManager().ensureDefaultDashboardItems(org.getTenantCode());
        List<DashboardWidgetItem> items = getApplicationManager().getUserDataDb().dashboardWidgetItemDao().getItems(org.getTenantCode());

        for (DashboardWidgetItem item : items) {
            WidgetDashboardItemBinding tile = WidgetDashboardItemBinding.inflate(inflater, tiles, true);
            tile.logo.setVisibility(View.GONE);
            tile.icon.setImageResource(iconFor(item.getItemId()));
            // The count is always written, but the badge only shows when it is above zero.
            tile.badge.setText(String.valueOf(item.getBadgeCount()));
            tile.badge.setVisibility(item.getBadgeCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The same icons as the widget's tiles.
     */
    private static int iconFor(int itemId) {
        // Any id without a case here gets the empty icon.
        switch (itemId) {
            case Constants.DASHBOARD_WIDGET_ITEM_INBOX: return R.drawable.nav_inbox;
            case Constants.DASHBOARD_WIDGET_ITEM_DISCUSSIONS: return R.drawable.nav_chat;
            case Constants.DASHBOARD_WIDGET_ITEM_ANNOUNCEMENTS: return R.drawable.nav_megaphone;
            case Constants.DASHBOARD_WIDGET_ITEM_PEOPLE: return R.drawable.nav_users2;
            default: return R.drawable.nav_empty;
        }
    }
}
