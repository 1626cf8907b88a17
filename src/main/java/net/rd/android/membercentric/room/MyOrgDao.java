package net.rd.android.membercentric.room;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * Access to MyOrg rows. Inserts replace an existing row with the same tenant code.
 */
@Dao
public interface MyOrgDao {

    @Query("SELECT * FROM MyOrg")
    List<MyOrg> getAll();

    @Query("SELECT * FROM MyOrg WHERE tenantCode = :tenantCode")
    MyOrg get(String tenantCode);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MyOrg myOrg);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<MyOrg> myOrgs);

    @Delete
    void delete(MyOrg myOrg);
}
