/*
 * Runs an Android service that can be both bound and started, and that puts itself in the
 * foreground with one status notification. Each onStartCommand call builds the notification
 * through buildNotification and hands it to startForeground. onDestroy takes the service out of
 * the foreground and removes the notification. On Android O and later the notification needs a
 * channel, which this instance creates once under the package name; older versions set sound,
 * vibration and lights on the builder instead. Tapping the notification opens the home intent from
 * FitFactory, when one is returned.
 */
package com.zaldavan.orm.lib.cibase.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.zaldavan.orm.base.fit.FitFactory;
import com.zaldavan.orm.base.utils.DeviceUtils;
import com.zaldavan.orm.base.utils.ResUtils;

/**
 *描述: 前台服务
 *
 */
public class AppForegoundService extends Service {

    /**
     * Returned from onBind. LocalBinder declares no members, so a bound client gets a handle but
     * no methods through it.
     */
    private final IBinder binder = new LocalBinder();
    private NotificationManager notificationManager = null;

    /**
     * Set once the channel is registered, so later builds in the same service instance skip
     * creating it. A new service instance starts again from false.
     */
    boolean channelCreated = false;

    public class LocalBinder extends Binder {

    }

    @SuppressLint("NewApi")
    private Notification buildNotification() {
        Notification.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//Android O
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The package name is the channel id, and the O branch below passes this same id to
            // the builder so the notification attaches to this channel.
            String channelId = getPackageName();
            if (!channelCreated) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, "BackgroundLocation", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationChannel.enableVibration(false);
                // On O and later the channel's settings, not the builder's, decide sound and
                // vibration. A null sound keeps the channel silent.
                notificationChannel.setSound(null, null);
                notificationManager.createNotificationChannel(notificationChannel);
                channelCreated = true;
            }
            builder = new Notification.Builder(this.getApplicationContext(), channelId);
        } else {
            // Before O there are no channels, so lights, silence and vibration are set on the
            // builder itself.
            builder = new Notification.Builder(this.getApplicationContext());
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            builder.setSound(null);
            builder.setVibrate(new long[]{0, 0, 0, 0});
        }

        builder.setSmallIcon(ResUtils.getRes(this).getResDrawableID("orm_app_icon"))
                .setContentTitle(DeviceUtils.getAppName(this))
                .setContentText(ResUtils.getRes(this).getString("cw_service_app_running"))
                .setWhen(System.currentTimeMillis());

        Intent navigationIntent = FitFactory.getInstance(this).getJumpHomeIntent(this);
        if (null != navigationIntent) {
            // Request code 0 with FLAG_UPDATE_CURRENT means repeated builds reuse one
            // PendingIntent and replace its extras with those of the latest intent.
            builder.setContentIntent(PendingIntent.getActivity(this, 0, navigationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        Notification notification = null;

        //JELLY_BEAN
        if (Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        // Assignment, not OR, so FLAG_AUTO_CANCEL replaces whatever flags build() had set.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    public void showForegroundNotification() {
        Notification notification = buildNotification();
        // Uses the fixed id 1, so every call replaces the same notification instead of posting
        // another one.
        startForeground(1, notification);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passing true also removes the notification that startForeground posted.
        stopForeground(true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public int onStartCommand(Intent intent, int i, int i1) {
        // Every start request rebuilds and re-posts the notification. The restart behaviour is
        // whatever the Service superclass returns by default.
        showForegroundNotification();
        return super.onStartCommand(intent, i, i1);
    }
}
