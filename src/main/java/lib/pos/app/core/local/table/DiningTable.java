/*
 * A read-only table record. ChangeTableDialog tells tables apart by area and table name together,
 * and TableRepository filters them by account id.
 */
package lib.pos.app.core.local.table;

/**
 * A table of the account's dining areas.
 */
public class DiningTable {
    private String accountId;
    private String areaName;
    private String tableName;

    public String getAccountId() {
        return accountId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getTableName() {
        return tableName;
    }
}
