package com.zaldavan.orm.base.db;

import android.content.Context;
import android.net.Uri;

/**
 * Base of the resolvers that keep a table in the app's database, reached through DBProvider.
 */
public abstract class IResolver {

    public Uri getContetnUri(Context context, String table) {
        return Uri.parse("content://" + DBFactory.getInstance(context).getDbAuthority() + "/" + table);
    }
}
