/*
 * Reads and upserts the dashboard tiles stored for each tenant. The key is the pair of tenant code
 * and item id, so inserting a tile again overwrites it, for example with a new badge count.
 */
package net.rd.android.membercentric.room;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Access to DashboardWidgetItem rows. Inserts replace the row with the same tenant and item id.
 */
@Dao
public interface DashboardWidgetItemDao {

    /**
     * Ordered by item id, so the widget fills its cells in item-id order and not in insert order.
     */
    @Query("SELECT * FROM DashboardWidgetItem WHERE tenantCode = :tenantCode ORDER BY itemId")
    List<DashboardWidgetItem> getItems(String tenantCode);

    @Query("SELECT * FROM DashboardWidgetItem WHERE tenantCode = :tenantCode AND itemId = :itemId")
    DashboardWidgetItem getItem(String tenantCode, int itemId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DashboardWidgetItem item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<DashboardWidgetItem> items);
}
