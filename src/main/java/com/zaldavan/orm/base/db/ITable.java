package com.zaldavan.orm.base.db;

/**
 * A table of the app's database: its name and the SQL that creates it.
 */
public abstract class ITable {
    public abstract String getTableName();

    public abstract String getTableSqlName();
}
