package net.rd.android.membercentric.room;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/**
 * The app's local database ("user-data"): saved organizations and dashboard widget tiles.
 */
@Database(entities = {MyOrg.class, DashboardWidgetItem.class}, version = 1, exportSchema = false)
public abstract class UserDataDb extends RoomDatabase {

    public abstract MyOrgDao myOrgDao();

    public abstract DashboardWidgetItemDao dashboardWidgetItemDao();
}
