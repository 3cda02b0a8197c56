package com.zaldavan.orm.lib.ci.plugin.jpush;

import android.app.Activity;
import android.content.Context;

import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.DeviceUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * The push SDK as the app drives it (the "push" entry that CIPJPush names): started with the app,
 * told of the pages' pause and resume; the device's alias is its UUID.
 */
public class Jpush implements com.zaldavan.orm.base.three.IPush {
    private static final int ALIAS_SEQUENCE = 1;

    @Override
    public String getAppKey(Context context) {
        return CIMUtil.getRLMetaDataValue(context, "JPUSH_APPKEY");
    }

    @Override
    public void onPause(Activity activity) {
        JPushInterface.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        JPushInterface.a(activity);
    }

    @Override
    public void setAlias(Context context) {
        JPushInterface.a(context, ALIAS_SEQUENCE, DeviceUtils.getUUID(context));
    }

    @Override
    public void start(Context context) {
        JPushInterface.init(context);
    }
}
