package com.zaldavan.orm.base.db;

import android.content.Context;
import com.zaldavan.orm.base.utils.CIMUtil;

/**
 * Where the app's own database lives: its provider authority (manifest meta-data
 * CIP_DB_AUTHORITY, else "<package>.db") and its file name.
 */
public class DBFactory {
    private static final String DB_NAME = "orm.db";
    private static DBFactory instance;
    private String authority;

    private DBFactory(Context context) {
        authority = CIMUtil.getRLMetaDataValue(context, "CIP_DB_AUTHORITY");
        if (authority == null) {
            authority = context.getPackageName() + ".db";
        }
    }

    public static DBFactory getInstance(Context context) {
        if (instance == null) {
            instance = new DBFactory(context);
        }
        return instance;
    }

    public String getDbAuthority() {
        return authority;
    }

    public String getDbName() {
        return DB_NAME;
    }
}
