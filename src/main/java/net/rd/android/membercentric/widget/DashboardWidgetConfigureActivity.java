/*
 * Lets the member tie a newly placed dashboard widget to one of their saved organizations.
 * onCreate reads the widget id from the launch intent, loads every MyOrg row and lists them
 * through OrgAdapter. A tap calls onOrgSelected, which stores the tenant code under that widget
 * id, asks AppMgr for the tenant's default tiles, draws the widget through
 * DashboardWidgetProvider.buildViews and returns RESULT_OK with the id. Any exit before a tap
 * leaves the canceled result.
 */
package net.rd.android.membercentric.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.rd.android.membercentric.R;
import net.rd.android.membercentric.activity.BaseActivity;
import net.rd.android.membercentric.api.PreferencesManager;
import net.rd.android.membercentric.databinding.OrgListItemBinding;
import net.rd.android.membercentric.databinding.WidgetDashboardConfigureBinding;
import net.rd.android.membercentric.room.MyOrg;
import net.rd.android.membercentric.util.PicassoHttp;

import java.util.List;

/**
 * Shown when the dashboard widget is placed: the member picks which of their organizations the
 * widget shows. The choice is stored per widget id and the widget is drawn at once.
 */
public class DashboardWidgetConfigureActivity extends BaseActivity {

    /**
     * This stays INVALID_APPWIDGET_ID when the intent carries no id, and onCreate then closes the
     * screen.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Loaded once in onCreate and read by position in the adapter. It is set before the adapter is
     * attached.
     */
    private List<MyOrg> myOrgs;

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Backing out leaves the widget unplaced.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a widget id there is nothing to store the choice under, so the screen closes
        // with the canceled result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
            return;
        }

        myOrgs = getAppMgr().getUserDataDb().myOrgDao().getAll();
        // With no saved organization there is nothing to pick. The toast tells the member why the
        // widget was not placed.
        if (myOrgs.isEmpty()) {
            Toast.makeText(this, R.string.WidgetConfigureNoOrgs, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        WidgetDashboardConfigureBinding binding = WidgetDashboardConfigureBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setTitle(R.string.OrgForceSelectionTitle);

        binding.myOrgs.setLayoutManager(new LinearLayoutManager(this));
        binding.myOrgs.setAdapter(new OrgAdapter());
    }

    //endregion

    //region Selection

    /**
     * Stores the org for this widget, draws the widget with it and hands the id back to the host.
     */
    void onOrgSelected(MyOrg myOrg) {
        PreferencesManager.setTenantCodeForWidget(this, appWidgetId, myOrg.getTenantCode());
        // This runs before the widget is drawn, so that buildViews reads whatever tiles this call
        // stores for the tenant.
        getAppMgr().ensureDefaultDashboardItems(myOrg.getTenantCode());

        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        manager.updateAppWidget(appWidgetId, new DashboardWidgetProvider().buildViews(this, appWidgetId));

        // The host expects the widget id back in the result. RESULT_OK replaces the canceled
        // result set in onCreate.
        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, result);
        finish();
    }

    //endregion

    //region Adapter

    private class OrgAdapter extends RecyclerView.Adapter<OrgHolder> {

        @NonNull
        @Override
        public OrgHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OrgHolder(OrgListItemBinding.inflate(getLayoutInflater(), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull OrgHolder holder, int position) {
            // Final so the click listener below keeps the org of this position as it was at bind
            // time.
            final MyOrg myOrg = myOrgs.get(position);
            holder.row.orgListItemAbbr.setText(myOrg.getShortName());
            holder.row.orgListItemTitle.setText(myOrg.getLongName());
            // A row without a logo clears its icon, because a recycled holder may still show the
            // previous row's image.
            if (!TextUtils.isEmpty(myOrg.getLogoUrl())) {
                PicassoHttp.getInstance(getApplicationContext()).load(myOrg.getLogoUrl()).into(holder.row.orgListItemIcon);
            } else {
                holder.row.orgListItemIcon.setImageDrawable(null);
            }
            holder.row.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOrgSelected(myOrg);
                }
            });
        }

        @Override
        public int getItemCount() {
            return myOrgs.size();
        }
    }

    private static class OrgHolder extends RecyclerView.ViewHolder {
        final OrgListItemBinding row;

        OrgHolder(OrgListItemBinding row) {
            super(row.getRoot());
            this.row = row;
        }
    }

    //endregion
}
