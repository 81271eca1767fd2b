/*
 * A Room query that reads every cached sale item, in order of generated id, as one Single.
 */
package lib.pos.app.core.local.room.dao;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

import io.reactivex.Single;
import lib.pos.app.core.local.room.entity.SaleItem;

@Dao
public interface SaleItemDao {

    @Query("SELECT * FROM sale_item ORDER BY id")
    Single<List<SaleItem>> getAll();
}
