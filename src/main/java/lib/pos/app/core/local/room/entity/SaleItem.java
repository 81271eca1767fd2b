/*
 * A Room row keyed by a generated id, linked to a sale only through its salesNo text.
 */
package lib.pos.app.core.local.room.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A sale item cached on this device, attached to a sale when it is loaded.
 */
@Entity(tableName = "sale_item")
public class SaleItem {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public String salesNo;
}
