/*
 * Forwards main-page enter, leave and resume events from a BaseFragmentActivity to each class
 * named in a list of MainPageItem entries. Each public entry point builds a throwaway factory and
 * walks the list in order. A fresh instance of each named class is created by reflection for every
 * event, so no listener object lives on between onMainPageIn, onMainPageResume and onMainPageOut.
 */
package com.zaldavan.orm.lib.cibase.iapp;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.iapp.MainPageItem;
import com.zaldavan.orm.base.iapp.OnMainPageListener;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.utils.logger;

import java.util.Iterator;
import java.util.List;

public class MainPageFactory {
    private List<MainPageItem> items;
    private BaseFragmentActivity activity;

    private MainPageFactory(BaseFragmentActivity activity, List<MainPageItem> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Classes are loaded with Class.forName and need an accessible no-argument constructor for
     * newInstance. Any failure for one item, including an exception from onMainPageIn, is logged
     * and the loop moves on to the next item. A null activity, a null list or an empty list does
     * nothing.
     */
    private void dispatchMainPageIn() {
        try {
            if (null != activity && null != items && items.size() > 0) {
                Iterator<MainPageItem> it = items.iterator();
                while (it.hasNext()) {
                    try {
                        MainPageItem item = it.next();
                        logger.e(item);
                        OnMainPageListener lis = (OnMainPageListener) Class.forName(item.clazz).newInstance();
                        lis.onMainPageIn(activity);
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
     * Handles each item on its own in the same way as dispatchMainPageIn, but calls onMainPageOut.
     */
    private void dispatchMainPageOut() {
        try {
            if (null != activity && null != items && items.size() > 0) {
                Iterator<MainPageItem> it = items.iterator();
                while (it.hasNext()) {
                    try {
                        MainPageItem item = it.next();
                        logger.e(item);
                        OnMainPageListener lis = (OnMainPageListener) Class.forName(item.clazz).newInstance();
                        lis.onMainPageOut(activity);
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
     * Handles each item on its own in the same way, but calls onMainPageResume. Because the
     * instances are new each time, any state a listener needs across in, resume and out has to
     * live outside the instance.
     */
    private void dispatchMainPageResume() {
        try {
            if (null != activity && null != items && items.size() > 0) {
                Iterator<MainPageItem> it = items.iterator();
                while (it.hasNext()) {
                    try {
                        MainPageItem item = it.next();
                        logger.e(item);
                        OnMainPageListener lis = (OnMainPageListener) Class.forName(item.clazz).newInstance();
                        lis.onMainPageResume(activity);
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
     * The factory is dropped after one dispatch, so nothing is kept between calls.
     */
    @NotProguard
    public static void onMainPageIn(BaseFragmentActivity activity, List<MainPageItem> items) {
        MainPageFactory mf = new MainPageFactory(activity, items);
        mf.dispatchMainPageIn();
    }

    @NotProguard
    public static void onMainPageOut(BaseFragmentActivity activity, List<MainPageItem> items) {
        MainPageFactory mf = new MainPageFactory(activity, items);
        mf.dispatchMainPageOut();
    }

    @NotProguard
    public static void onMainPageResume(BaseFragmentActivity activity, List<MainPageItem> items) {
        MainPageFactory mf = new MainPageFactory(activity, items);
        mf.dispatchMainPageResume();
    }
}
