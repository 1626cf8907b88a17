package net.rd.android.membercentric.room;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * One tile of the dashboard widget for a tenant. itemId is one of
 * Constants.DASHBOARD_WIDGET_ITEM_*; badgeCount is the number shown on the tile.
 */
@Entity(primaryKeys = {"tenantCode", "itemId"})
public class DashboardWidgetItem {

    //region Constructor

    /**
     * Constructor
     */
    public DashboardWidgetItem(@NonNull String tenantCode, int itemId, int badgeCount) {
        this.tenantCode = tenantCode;
        this.itemId = itemId;
        this.badgeCount = badgeCount;
    }

    //endregion

    //region Getters/Setters

    @NonNull
    public String getTenantCode() {
        return tenantCode;
    }

    public int getItemId() {
        return itemId;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    //endregion

    //region Fields

    @NonNull
    private String tenantCode;
    private int itemId;
    private int badgeCount;

    //endregion
}
