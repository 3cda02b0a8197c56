/*
 * Stand-in for the push SDK's JPushInterface (cn.jpush.android.api), with the (partly one-letter)
 * names the app calls. The SDK needs its maker's push servers; this one does the device side: it
 * keeps the stopped state, the registration id, alias, tags, push time, silence time and the
 * notification limit (SharedPreferences "jpush_standin"), answers alias and tag operations to the
 * app's JPushMessageReceiver and TagAliasCallback, and shows local notifications at their time
 * through the NotificationManager, telling the app as the SDK does (cn.jpush.android.intent.*
 * broadcasts to its package). Messages from a server are those broadcasts sent by whoever plays
 * the server (a test or a run).
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.service.JPushMessageReceiver;

public class JPushInterface {
    private static final String PREFS = "jpush_standin";
    private static final String CHANNEL = "jpush";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Long, Runnable> SCHEDULED = new HashMap<>();
    private static final List<Integer> SHOWN = new ArrayList<>();
    private static boolean initialized;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void send(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }

    private static void connection(Context context, boolean connected) {
        Bundle extras = new Bundle();
        extras.putBoolean("cn.jpush.android.CONNECTION_CHANGE", connected);
        send(context, "cn.jpush.android.intent.CONNECTION", extras);
    }

    /** Registers the device (once; the id is kept) and connects unless push is stopped. */
    public static void init(Context context) {
        initialized = true;
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("registrationId", null) == null) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            prefs.edit().putString("registrationId", id).apply();
            Bundle extras = new Bundle();
            extras.putString("cn.jpush.android.REGISTRATION_ID", id);
            send(context, "cn.jpush.android.intent.REGISTRATION", extras);
        }
        if (!d(context)) {
            connection(context, true);
        }
    }

    /** Connected: started and not stopped. */
    public static boolean g(Context context) {
        return initialized && !d(context);
    }

    /** Stops push. */
    public static void c(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
        connection(context, false);
    }

    /** Resumes push. */
    public static void b(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
        connection(context, initialized);
    }

    /** Whether push is stopped. */
    public static boolean d(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    /** The registration id, "" before the first start. */
    public static String e(Context context) {
        return prefs(context).getString("registrationId", "");
    }

    private static void result(Context context, String operation, JPushMessage message) {
        Intent intent = new Intent(JPushMessageReceiver.ACTION);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("operation", operation);
        intent.putExtra("message", message);
        context.sendBroadcast(intent);
    }

    /** Sets the alias; the result goes to the app's JPushMessageReceiver. */
    public static void a(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
        result(context, "alias", new JPushMessage(sequence, 0, alias, null));
    }

    /** Deletes the alias. */
    public static void d(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
        result(context, "alias", new JPushMessage(sequence, 0, null, null));
    }

    /** Replaces the tags. */
    public static void a(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", new HashSet<>(tags)).apply();
        result(context, "tags", new JPushMessage(sequence, 0, null, tags));
    }

    /** Cleans all tags. */
    public static void c(Context context, int sequence) {
        prefs(context).edit().remove("tags").apply();
        result(context, "tags", new JPushMessage(sequence, 0, null, new HashSet<String>()));
    }

    /** Sets alias and tags at once; null leaves one as it is. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias != null) {
            editor.putString("alias", alias);
        }
        if (tags != null) {
            editor.putStringSet("tags", new HashSet<>(tags));
        }
        editor.apply();
        if (callback != null) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    /** The tags the service accepts: 1-40 letters, digits or _!@#$&*+=.| each. */
    public static Set<String> filterValidTags(Set<String> tags) {
        Set<String> valid = new LinkedHashSet<>();
        if (tags != null) {
            for (String tag : tags) {
                if (tag != null && tag.matches("[\\p{L}\\p{N}_!@#$&*+=.|]{1,40}")) {
                    valid.add(tag);
                }
            }
        }
        return valid;
    }

    /** Reports that the user opened the notification of this message. */
    public static void a(Context context, String msgId) {
        SharedPreferences prefs = prefs(context);
        Set<String> opened = new HashSet<>(prefs.getStringSet("opened", new HashSet<String>()));
        opened.add(String.valueOf(msgId));
        prefs.edit().putStringSet("opened", opened).apply();
    }

    /** Activity statistics hook of the SDK; nothing to record here. */
    public static void a(Context context) {
    }

    /** Activity statistics hook of the SDK; nothing to record here. */
    public static void onPause(Context context) {
    }

    /** At most this many of the app's notifications stay shown; older ones go. */
    public static void a(Context context, int maxNum) {
        prefs(context).edit().putInt("latestNumber", maxNum).apply();
        trim(context);
    }

    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
        prefs(context).edit().putString("pushTime", TextUtils.join(",", weekDays) + ";" + startHour + "-" + endHour).apply();
    }

    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
        prefs(context).edit().putString("silenceTime", startHour + ":" + startMinute + "-" + endHour + ":" + endMinute).apply();
    }

    private static NotificationManager manager(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return manager;
    }

    /** Shows the notification at its broadcast time. */
    public static void addLocalNotification(Context context, final JPushLocalNotification notification) {
        final Context app = context.getApplicationContext();
        final long id = notification.getNotificationId();
        removeLocalNotification(app, id);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                synchronized (SCHEDULED) {
                    SCHEDULED.remove(id);
                }
                show(app, notification);
            }
        };
        synchronized (SCHEDULED) {
            SCHEDULED.put(id, show);
        }
        MAIN.postDelayed(show, Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis()));
    }

    private static void show(Context context, JPushLocalNotification notification) {
        int id = (int) notification.getNotificationId();
        Bundle extras = new Bundle();
        extras.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", notification.getTitle());
        extras.putString("cn.jpush.android.ALERT", notification.getContent());
        extras.putString("cn.jpush.android.EXTRA", notification.getExtras());
        extras.putInt("cn.jpush.android.NOTIFICATION_ID", id);
        extras.putString("cn.jpush.android.MSG_ID", String.valueOf(id));
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED");
        opened.addCategory(context.getPackageName());
        opened.setPackage(context.getPackageName());
        opened.putExtras(extras);
        PendingIntent tap = PendingIntent.getBroadcast(context, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getContent())
                .setContentIntent(tap)
                .setAutoCancel(true);
        manager(context).notify(id, builder.build());
        synchronized (SHOWN) {
            SHOWN.remove(Integer.valueOf(id));
            SHOWN.add(id);
        }
        trim(context);
        send(context, "cn.jpush.android.intent.NOTIFICATION_RECEIVED", extras);
    }

    private static void trim(Context context) {
        int max = prefs(context).getInt("latestNumber", 0);
        synchronized (SHOWN) {
            while (max > 0 && SHOWN.size() > max) {
                manager(context).cancel(SHOWN.remove(0));
            }
        }
    }

    /** Takes back a local notification, shown or still to come. */
    public static void removeLocalNotification(Context context, long notificationId) {
        Runnable pending;
        synchronized (SCHEDULED) {
            pending = SCHEDULED.remove(notificationId);
        }
        if (pending != null) {
            MAIN.removeCallbacks(pending);
        }
        b(context, (int) notificationId);
    }

    /** Takes back every local notification. */
    public static void j(Context context) {
        List<Long> ids;
        synchronized (SCHEDULED) {
            ids = new ArrayList<>(SCHEDULED.keySet());
        }
        for (Long id : ids) {
            removeLocalNotification(context, id);
        }
        List<Integer> shown;
        synchronized (SHOWN) {
            shown = new ArrayList<>(SHOWN);
        }
        for (Integer id : shown) {
            b(context, id);
        }
    }

    /** Clears the app's notifications. */
    public static void f(Context context) {
        manager(context).cancelAll();
        synchronized (SHOWN) {
            SHOWN.clear();
        }
    }

    /** Clears one notification. */
    public static void b(Context context, int notificationId) {
        manager(context).cancel(notificationId);
        synchronized (SHOWN) {
            SHOWN.remove(Integer.valueOf(notificationId));
        }
    }
}
