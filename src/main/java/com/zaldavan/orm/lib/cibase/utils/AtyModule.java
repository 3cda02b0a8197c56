/*
 * Shows a toast saying the app now runs in the background when an activity is still away two
 * seconds after scheduleToast. Each call queues a task in timerTasks on one shared Timer;
 * cancelLastToast disarms the newest pending one. A task that fires posts to the activity's UI
 * thread and shows the toast only if still armed.
 */
package com.zaldavan.orm.lib.cibase.utils;

import android.app.Activity;

import com.zaldavan.orm.base.utils.DeviceUtils;
import com.zaldavan.orm.base.utils.RLToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AtyModule {

    private static AtyModule instance;

    private Timer timer = null;

    private List<MyTimerTask> timerTasks = null;

    private AtyModule() {
        timerTasks = new ArrayList<>();
        timer = new Timer();
    }

    public static AtyModule getInstance() {
        if (instance == null) {
            instance = new AtyModule();
        }
        return instance;
    }

    /**
     * <p>
     * Activity进入后台两秒钟内没有再次回到前台给出后台运行的提示
     * </p>
     */
    public void scheduleToast(final Activity activity) {
        MyTimerTask task = new MyTimerTask(activity);
        timerTasks.add(task);
        timer.schedule(task, 2 * 1000);
    }

    public void cancelLastToast() {
        if (timerTasks.size() > 0) {
            // Only disarms the task; the Timer still fires it after two seconds, but it shows
            // nothing.
            timerTasks.get(timerTasks.size() - 1).setShowToast(false);
            timerTasks.remove(timerTasks.size() - 1);
        }
    }

    class MyTimerTask extends TimerTask {

        private Activity activity;
        private boolean showToast = true;

        public MyTimerTask(Activity activity) {
            this.activity = activity;
        }

        public void setShowToast(boolean showToast) {
            this.showToast = showToast;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showToast) {
                        RLToast.showRLToast(activity, DeviceUtils.getAppName(activity) + "已切换至后台运行");
                        // A shown task removes itself; a disarmed one was already removed by
                        // cancelLastToast.
                        timerTasks.remove(MyTimerTask.this);
                    }
                }
            });
        }
    }
}
