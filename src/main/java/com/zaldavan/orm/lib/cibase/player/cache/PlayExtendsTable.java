/*
 * Describes the playextends table to the ITable-based database layer by returning the name and
 * CREATE TABLE statement defined in PlayExtendsResolver.
 */
package com.zaldavan.orm.lib.cibase.player.cache;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.db.ITable;

@NotProguard
public class PlayExtendsTable extends ITable {

    @Override
    public String getTableName() {
        return PlayExtendsResolver.TB_NAME;
    }

    @Override
    public String getTableSqlName() {
        return PlayExtendsResolver.SQL_NAME.toString();
    }
}
