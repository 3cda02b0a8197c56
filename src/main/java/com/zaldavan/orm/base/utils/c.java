package com.zaldavan.orm.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaldavan.orm.base.CIPlugin;

/**
 * Every plugin's handler: hands each message to the plugin carried in msg.obj.
 */
public class c extends Handler {

    public c(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof CIPlugin) {
            ((CIPlugin) msg.obj).onHandleMessage(msg);
        }
    }
}
