package com.zaldavan.orm.lib.cibase.player.play;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zaldavan.orm.lib.cibase.player.cache.IVideoUrl;
import com.zaldavan.orm.lib.cibase.player.cache.PlayExtendsResolver;

import java.util.Locale;

/**
 * Opens the app's own player (SysPlayerActivity) and formats play times.
 */
public class PlayerUtils {
    private static final String PLAYER = "com.zaldavan.orm.lib.cibase.player.SysPlayerActivity";

    /**
     * "mm:ss", or "h:mm:ss" from an hour on.
     */
    public static void setPlayTime(int ms, TextView view) {
        int seconds = Math.max(0, ms / 1000);
        int h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        view.setText(h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s));
    }

    private static void open(Activity activity, String id, String url, String title, int acceleratedPlay,
                             int recordPlayPosition) {
        IVideoUrl video = new IVideoUrl();
        video.id = id;
        video.title = title;
        video.sources.add(new IVideoUrl.Source(title, url));
        Intent intent = new Intent();
        intent.setClassName(activity, PLAYER);
        intent.putExtra("IVideoUrl", video);
        intent.putExtra("islive", false);
        intent.putExtra("supportAcceleratedPlay", acceleratedPlay);
        intent.putExtra("supportRecordPlayPosition", recordPlayPosition);
        activity.startActivity(intent);
    }

    /**
     * Plays a web video; its url is also the key of its play history, where a start position
     * given goes so that the player starts there.
     */
    public static void doPlay(Activity activity, String url, String title, String cover, int startPos,
                              int definiLevel, int autoPlay, int recordPlayPosition) {
        if (startPos > 0) {
            new PlayExtendsResolver(activity).update(true, url, String.valueOf(startPos));
        }
        open(activity, url, url, title, 0, recordPlayPosition);
    }

    /**
     * Plays a downloaded video from its local file.
     */
    public static void doOfflinePlay(Activity activity, String id, String title, String localPath, String cover,
                                     int startPos, int definiLevel, int autoPlay, int acceleratedPlay,
                                     int recordPlayPosition) {
        open(activity, id, localPath, title, acceleratedPlay, recordPlayPosition);
    }
}
