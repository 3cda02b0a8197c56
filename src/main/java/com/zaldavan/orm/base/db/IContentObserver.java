/*
 * Forwards each change notification, whatever selfChange says, as an empty message 1 to the
 * handler it also runs on.
 */
package com.zaldavan.orm.base.db;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

/**
 * Tells the handler (message 1) that the observed data changed.
 */
public class IContentObserver extends ContentObserver {
    private final Handler handler;

    public IContentObserver(Context context, Handler handler) {
        super(handler);
        this.handler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        handler.sendEmptyMessage(1);
    }
}
