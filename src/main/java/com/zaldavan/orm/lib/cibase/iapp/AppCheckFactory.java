/*
 * Runs a list of check listeners one after another and reports a single result to an
 * OnAllCheckOverListener. init creates the factory and starts at item 0. Each item's class is
 * created by name on a new thread and given pluginCheckListener, and the next item starts only
 * when that callback fires. The shared index field tracks progress, so one factory can run only
 * one sequence at a time.
 */
package com.zaldavan.orm.lib.cibase.iapp;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.iapp.AppCheckItem;
import com.zaldavan.orm.base.iapp.OnAllCheckOverListener;
import com.zaldavan.orm.base.iapp.OnAppCheckListener;
import com.zaldavan.orm.base.iapp.OnPluginCheckOverListener;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.logger;

import java.util.List;

public final class AppCheckFactory {
    private List<AppCheckItem> items;
    private BaseFragmentActivity activity;
    private OnAllCheckOverListener listener;

    private AppCheckFactory(BaseFragmentActivity activity, List<AppCheckItem> items, OnAllCheckOverListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    /**
     * A null or empty list reports success at once, on the caller's thread, with the
     * check-complete string.
     */
    private void startChecks() {
        if (null != items && items.size() > 0) {//items中可能包含了多个需要进行插件校验的类
            index = 0;
            checkItemAt(0, activity);
        } else {
            listener.onAllCheckOver(true, ResUtils.getRes(activity).getString("cw_app_check_complete"));
        }
    }

    private int index = 0;
    /**
     * Decides after each item whether to continue or finish. While items remain, it continues when
     * isAllOver is false or viewIsShow is true, and it stops early with (false, message) when
     * isAllOver is true and viewIsShow is false. After the last item, isAllOver false reports
     * success, and isAllOver true passes viewIsShow and the message through.
     */
    private OnPluginCheckOverListener pluginCheckListener = new OnPluginCheckOverListener() {
        @Override
        public void onPluginCheckOver(boolean isAllOver, boolean viewIsShow, String showMessage) {
            logger.e("-------------onPluginCheckOver-------------");
            index++;
            if (index < items.size()) {
                // 继续校验下一项
                if (!isAllOver || viewIsShow) {
                    checkItemAt(index, activity);
                    return;
                }
            } else if (!isAllOver) {//所有的插件校验项已经进行完毕
                listener.onAllCheckOver(true, ResUtils.getRes(activity).getString("cw_app_check_complete"));
                return;
            }
            listener.onAllCheckOver(viewIsShow, showMessage);
        }
    };

    /**
     * onAppCheck is called on a new thread, not the caller's. If the class cannot be loaded, cast
     * or created, the item reports (false, false, error text); by the rules above this moves on to
     * the next item, or reports completion if it was the last one.
     */
    private boolean checkItemAt(int index, BaseFragmentActivity fragmentActivity) {
        new Thread() {
            @Override
            public void run() {
                boolean error = true;
                try {
                    AppCheckItem item = items.get(index);
                    logger.e(item);
                    OnAppCheckListener lis = (OnAppCheckListener) Class.forName(item.clazz).newInstance();
                    if (null != lis) {
                        lis.onAppCheck(fragmentActivity, pluginCheckListener);
                        error = false;
                    }
                } catch (Exception ea) {
                    ea.printStackTrace();
                }
                if (error) {
                    pluginCheckListener.onPluginCheckOver(false, false, ResUtils.getRes(fragmentActivity).getString("cw_app_check_error"));
                }
            }
        }.start();
        return false;
    }

    @NotProguard
    public static void init(BaseFragmentActivity activity, List<AppCheckItem> items, OnAllCheckOverListener listener) {
        AppCheckFactory ae = new AppCheckFactory(activity, items, listener);
        ae.startChecks();
    }


}
