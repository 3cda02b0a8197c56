package com.zaldavan.orm.base.count;

import android.content.Context;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.prefer.PreferCIUtils;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.logger;

import java.util.Map;

/**
 * Facade of the app's own statistics. The implementation (lib.cibase.count.OrmCount) is loaded
 * by name; it runs only while global.xml's defaultSupportOrmLog is "1", and every call does
 * nothing before it is set up.
 */
@NotProguard
public class OrmCountIml {
    private static final String IMPL = "com.zaldavan.orm.lib.cibase.count.OrmCount";
    public static boolean supprotOrmCount = false;
    private static OrmCountIml instance;
    private final Context context;
    private IOrmCount count;
    private boolean inited = false;

    private OrmCountIml(Context context) {
        this.context = context.getApplicationContext();
        try {
            count = (IOrmCount) Class.forName(IMPL).newInstance();
        } catch (Exception e) {
            logger.e(e);
        }
        // The switch stored by an earlier parse applies from the app's first event on.
        updateOrmLogFlag();
    }

    public static OrmCountIml getInstance(Context context) {
        if (instance == null) {
            instance = new OrmCountIml(context);
        }
        return instance;
    }

    /**
     * Reads the switch from the stored global config; the first time it is on, the
     * implementation starts with the app's channel.
     */
    public void updateOrmLogFlag() {
        supprotOrmCount = "1".equals(PreferCIUtils.getInstance(context).getDefaultSupportOrmLog());
        if (supprotOrmCount && !inited && count != null) {
            inited = true;
            count.init(context, CIMUtil.getOrmChannel(context));
        }
    }

    private boolean ready() {
        return supprotOrmCount && inited;
    }

    public void setTime() {
        if (ready()) count.setTime();
    }

    public void cleanAllCache() {
        if (ready()) count.cleanAllCache();
    }

    public void setUserId(String userId) {
        if (ready()) count.setUserId(userId);
    }

    public void recorderEvent(String eventName, Map<String, String> extras, int logType, int dur, int level) {
        if (ready()) count.recorderEvent(eventName, extras, logType, dur, level);
    }
}
