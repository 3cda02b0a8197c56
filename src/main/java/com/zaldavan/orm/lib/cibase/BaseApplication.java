package com.zaldavan.orm.lib.cibase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.http.NetworkUtil;
import com.zaldavan.orm.base.three.ICountFactory;
import com.zaldavan.orm.lib.cibase.download.DownloadManager;
import com.zaldavan.orm.base.utils.CIMUtil;
import com.zaldavan.orm.base.utils.DirUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.cic.CIPluginXmlManager;
import com.zaldavan.orm.lib.cibase.iapp.AppStartFactory;
import com.zaldavan.orm.lib.cibase.utils.AtyModule;
import com.zaldavan.orm.lib.cibase.utils.BuglyUtils;
import com.zaldavan.orm.lib.cibase.utils.OrmClassLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's base Application: sets up the log switch, directories, network state, plugin jars and
 * the plugin registry, starts the analytics and the plugins' start listeners, and tracks the live
 * activities so that exitApp can close them all.
 */
@NotProguard
public class BaseApplication extends Application {
    private static BaseApplication instance;
    private final List<Activity> activities = new ArrayList<Activity>();
    private int startedCount = 0;
    private final Map<String, Map<String, String>> innerValues = new HashMap<String, Map<String, String>>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        logger.debugFlag = "true".equals(CIMUtil.getRLMetaDataValue(this, "CIP_LOG_FLAG"));
        DirUtils.getInstance().init(this);
        NetworkUtil.getNetworkInfo(this);
        OrmClassLoader.init(this);
        // The plugin registry fills ConfFactory (fit, http, download, count, push) before any
        // factory reads it.
        CIPluginXmlManager.getInstance(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (startedCount++ == 0) AtyModule.getInstance().cancelLastToast();
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Gone to the background: a notice follows unless the app comes back soon.
                if (--startedCount == 0) AtyModule.getInstance().scheduleToast(activity);
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
        ICountFactory.getInstance(this).init(this);
        // Downloads left running when the app last stopped are marked paused.
        DownloadManager.init(this);
        BuglyUtils.initBugly(this);
        AppStartFactory.onAppStart(this, CIPluginXmlManager.getInstance(this).getAppStartItems());
    }

    /**
     * The activities alive now, oldest first.
     */
    public List<Activity> getActivities() {
        return new ArrayList<Activity>(activities);
    }

    /**
     * True while an activity of the app is on screen.
     */
    public boolean isShowing() {
        return startedCount > 0;
    }

    public void setInnerKeyValue(String group, String key, String value) {
        Map<String, String> values = innerValues.get(group);
        if (values == null) {
            values = new HashMap<String, String>();
            innerValues.put(group, values);
        }
        values.put(key, value);
    }

    /**
     * Closes every activity of the app and tells the plugins' start listeners and the analytics
     * SDK that the app ends.
     */
    public void exitApp() {
        for (Activity activity : getActivities()) {
            activity.finish();
        }
        AppStartFactory.onAppOver(this, CIPluginXmlManager.getInstance(this).getAppStartItems());
        ICountFactory.getInstance(this).onKillProcess(this);
    }
}
