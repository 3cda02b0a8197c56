/*
 * Forwards application start and end events to each class named in a list of AppStartItem entries.
 * Both public entry points build a throwaway factory and walk the list in order. A new instance of
 * each named class is created by reflection for every event, so the object that gets onAppOver is
 * not the one that got onAppStart.
 */
package com.zaldavan.orm.lib.cibase.iapp;

import android.app.Application;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.iapp.AppStartItem;
import com.zaldavan.orm.base.iapp.OnAppStartListener;
import com.zaldavan.orm.base.utils.logger;

import java.util.Iterator;
import java.util.List;

public class AppStartFactory {
    private Application application;
    private List<AppStartItem> items;

    private AppStartFactory(Application application, List<AppStartItem> items) {
        this.application = application;
        this.items = items;
    }

    /**
     * Each item is handled inside its own try. A class that cannot be found, cast or created, or
     * that throws from onAppStart, is logged and skipped, and the remaining items still run.
     * Nothing happens when the application or the list is null, or the list is empty.
     */
    private void dispatchAppStart() {
        try {
            if (null != application && null != items && items.size() > 0) {
                Iterator<AppStartItem> it = items.iterator();
                while (it.hasNext()) {
                    try {
                        AppStartItem item = it.next();
                        logger.e(item);
                        OnAppStartListener lis = (OnAppStartListener) Class.forName(item.clazz).newInstance();
                        lis.onAppStart(application);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    /**
     * Works like dispatchAppStart but calls onAppOver, again on newly created instances.
     */
    private void dispatchAppOver() {
        try {
            if (null != application && null != items && items.size() > 0) {
                Iterator<AppStartItem> it = items.iterator();
                while (it.hasNext()) {
                    try {
                        AppStartItem item = it.next();
                        logger.e(item);
                        OnAppStartListener lis = (OnAppStartListener) Class.forName(item.clazz).newInstance();
                        lis.onAppOver(application);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            logger.e(e);
        }
    }

    @NotProguard
    public static void onAppStart(Application application, List<AppStartItem> items) {
        AppStartFactory sf = new AppStartFactory(application, items);
        sf.dispatchAppStart();
    }

    @NotProguard
    public static void onAppOver(Application application, List<AppStartItem> items){
        AppStartFactory sf = new AppStartFactory(application, items);
        sf.dispatchAppOver();
    }
}
