/*
 * Plays one music track through a MediaPlayer and short effects through a SoundPool, steps the
 * music volume, and can switch the system audio mode to call mode during playback. Callers first
 * create the players with initMediaPlayer and initSoundPool. playMusic, pauseMusic and stopMusic
 * move playerState between its three values, and that value decides whether the next play resumes
 * or prepares the URL again. The completion listener replays a track a set number of times and
 * reports each pass to the subclass through onLoopIteration. callModeEnabled gates the mode
 * changes made around play, pause, stop and completion, while the proximity listener changes the
 * mode only when that flag is off.
 */
package com.zaldavan.orm.lib.ci.plugin.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;

import java.io.File;

import lombok.SneakyThrows;

/**
 * 音乐类
 */
public abstract class PFMusicPlayer {
    /**
     * Null until initMediaPlayer runs; the error listener replaces it with a fresh instance, so
     * the music methods check for null first.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Null until initSoundPool runs; loadSound then throws inside its try, and the caught
     * exception leaves the returned id at 0.
     */
    private SoundPool soundPool = null;
    /**
     * Holds the most recent prompt; each showDialog call overwrites it.
     */
    private AlertDialog dialog;

    private Context context = null;

    /**
     * 播放状态：0 播放中，1 暂停，2 停止
     */
    private int playerState = 0;
    /**
     * Resolves the prompt, button and toast strings by resource name.
     */
    private ResUtils resUtils = null;

    /**
     * 循环播放次数,用于记录播放一首歌曲时，循环播放多少次
     */
    private int loopCount = 0;

    /**
     * 当前第几次循环
     */
    private int loopIndex = 0;

    public String currentSource = "";

    /**
     * When true, play and completion switch the system audio to call mode, and pause, stop and
     * completion switch it back.
     */
    private boolean callModeEnabled = false;

    /**
     * playerState starts at 0 here and only becomes 2 in initMediaPlayer, so that call must come
     * before the first playMusic.
     */
    public PFMusicPlayer(Context context) {
        this.context = context;
        resUtils = ResUtils.getRes(context);
    }

    /**
     * Static, so every instance shares it; each loadSound call resets it to 0 before loading.
     */
    public static int loadedSoundId;

    private void showDialog(String msg, final boolean stop) {
        // The dialog cannot be dismissed with back or an outside tap; only the positive button
        // closes it, and it stops the music only when stop is true.
        dialog = new AlertDialog.Builder(context).setTitle(resUtils.getString("aa_orm_prompt")).setMessage(msg).setCancelable(false)
                .setPositiveButton(resUtils.getString("aa_orm_confirm"), new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (stop == true) {
                            dialog.dismiss();
                            stopMusic();
                        }
                    }
                }).create();
        dialog.show();
    }

    private void enableCallMode() {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Only leaves a non-normal mode alone, so an existing call or communication mode is not
        // overridden.
        if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            // If the mode still reads normal after asking for MODE_IN_CALL, it falls back to
            // MODE_IN_COMMUNICATION.
            if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        }
    }

    private void restoreNormalMode() {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Only the two modes that enableCallMode can set are reverted; any other mode is left as
        // is.
        if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION ||
                audioManager.getMode() == AudioManager.MODE_IN_CALL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    public int loadSound(String path) {
        // Resetting first means any failure path, including a caught exception, returns 0 rather
        // than an earlier id.
        loadedSoundId = 0;
        try {
            int id = 0;
            // Order matters: these prefixes and "/data/data/" are tested before the general "/"
            // branch, although every path branch loads the same way.
            if (path.startsWith("/sdcard/") || path.startsWith("http://") || path.startsWith("/mnt/sdcard/")) {
                id = soundPool.load(path, 1);
                loadedSoundId = id;
            } else if (path.startsWith("asset://")) {
                // assets 中的文件，去掉前缀后打开
                AssetFileDescriptor afd = context.getAssets().openFd(path.substring("asset://".length()));
                if (afd != null) {
                    id = soundPool.load(afd, 1);
                    // SoundPool has already read the descriptor during load, so it is closed right
                    // away.
                    afd.close();
                    loadedSoundId = id;
                } else {
                    String msg = resUtils.getString("cipaudio_info_nofile");
                    showDialog(msg, true);
                }

            } else if (path.startsWith("/data/data/")) {
                id = soundPool.load(path, 1);
                loadedSoundId = id;
            } else if (path.startsWith("/")) {
                File file = new File(path);
                id = soundPool.load(file.getAbsolutePath(), 1);
                loadedSoundId = id;
            } else {
                // 不支持的路径
                String msg = resUtils.getString("cipaudio_info_nofile") + path;
                showDialog(msg, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return loadedSoundId;
    }

    public void initMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(new mediaPlayerCompletionListener());
            mediaPlayer.setOnErrorListener(new mediaPlayerErrorListener());
            // State 2 makes the first playMusic take the reset-and-prepare branch.
            playerState = 2;
        }

    }

    public void initSoundPool(int maxStreams, int streamType, int srcQuality) {
        if (soundPool == null) {
            soundPool = new SoundPool(maxStreams, streamType, srcQuality);
        }
    }

    public void playMusic(String url, int loopCount) {
        if (mediaPlayer == null) {
            return;
        }
        try {
            applyCallMode();

            // State 1 resumes the paused track and ignores url and loopCount; state 0 falls
            // through and changes nothing.
            switch (playerState) {
                case 1:
                    mediaPlayer.start();
                    playerState = 0;
                    break;
                case 2:
                    mediaPlayer.reset();
                    if (!prepareSource(url)) {
                        return;
                    }
                    // prepare is synchronous, so a slow or unreachable source blocks the calling
                    // thread until it fails or is ready.
                    mediaPlayer.prepare();
                    switch (loopCount) {
                        // -1 loops without end through MediaPlayer, so the completion listener
                        // never counts passes.
                        case -1:
                            mediaPlayer.setLooping(true);
                            this.loopCount = 0;
                            this.loopIndex = 0;
                            break;
                        case 0:
                            mediaPlayer.setLooping(false);
                            this.loopCount = 0;
                            this.loopIndex = 0;
                            break;
                        default:
                            // A positive count stores the extra replays: loopCount 3 stores 2, the
                            // listener restarts after passes 0 and 1, and stops after the third
                            // play. Other negatives leave the loop fields and the looping flag as
                            // they were.
                            if (loopCount > 0) {
                                mediaPlayer.setLooping(false);
                                this.loopCount = loopCount - 1;
                                this.loopIndex = 0;
                            }
                            break;
                    }

                    mediaPlayer.start();
                    playerState = 0;
                    break;
            }
        } catch (Exception e) {

            // On failure playerState keeps its old value and call mode is undone.
            RLToast.showRLToast(context, resUtils.getString("cipaudio_info_nofile"));
            resetAudioMode();
        }
    }

    public int playSoundEffect(int id) {
        if (soundPool != null) {
            // Both volumes are 3, priority is 0, loop -1 repeats until stopped, and rate 1 is
            // normal speed; SoundPool returns 0 when it cannot start a stream.
            int streamId = soundPool.play(id, 3, 3, 0, -1, 1);
            if (streamId == 0) {
                stopSoundEffect(id);
            }
            return streamId;

        }
        return 0;
    }

    public abstract void onLoopIteration(int loopIndex);

    public void pauseMusic() {
        try {
            if (mediaPlayer != null) {

                // playerState becomes 1 only if something was actually playing, so a later
                // playMusic resumes only in that case.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playerState = 1;
                }
            }
        } catch (Exception e) {
            //不管有没在播放，暂停都能顺利完成
        }
        resetAudioMode();
    }

    /**
     * 设置类型为通话模式
     *
     * @param value
     */
    public void setCallModeEnabled(boolean value) {
        callModeEnabled = value;
    }

    /**
     * SneakyThrows lets IOException from openFd or setDataSource escape undeclared; playMusic's
     * catch handles it.
     */
    @SneakyThrows
    public boolean prepareSource(String url) {
        if (url.indexOf("asset://") >= 0) {
            // assets 中的文件，去掉前缀后打开
            AssetFileDescriptor afd = context.getAssets().openFd(url.substring(url.indexOf("asset://") + "asset://".length()));
            if (afd == null) {
                String msg = resUtils.getString("cipaudio_info_nofile");
                showDialog(msg, true);
                return true;
            }
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            return true;
        }
        // Anything without the asset prefix goes to MediaPlayer as a URI with this context.
        Uri uri = Uri.parse(url);
        if (uri != null) {
            mediaPlayer.setDataSource(context, uri);
        }
        return true;
    }

    /**
     * 停止播放
     */
    public void stopMusic() {
        try {
            if (mediaPlayer != null) {

                mediaPlayer.stop();
                // State 2 makes the next playMusic reload and prepare from its url.
                playerState = 2;
            }
        } catch (Exception e) {
            //不管有没播放，停止都能顺利完成
        }
        resetAudioMode();
    }

    public void stopSoundEffect(int id) {
        if (soundPool != null) {
            soundPool.stop(id);
            resetAudioMode();
        }
    }

    public void increaseVolume() {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // One step up, clamped at the maximum: with a maximum of 15, 14 becomes 15 and 15 stays
        // 15; FLAG_SHOW_UI shows the system volume panel.
        curVolume += (curVolume < maxVolume) ? 1 : 0;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, AudioManager.FLAG_SHOW_UI);
    }

    public void decreaseVolume() {
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // One step down, never below 0.
        curVolume -= (curVolume > 0) ? 1 : 0;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, AudioManager.FLAG_SHOW_UI);
    }

    public void applyCallMode() {
        if (callModeEnabled) {
            enableCallMode();
        }
    }

    public void resetAudioMode() {
        if (callModeEnabled) {
            restoreNormalMode();
        }
    }

    class mediaPlayerErrorListener implements MediaPlayer.OnErrorListener {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // The failed player is released and replaced, and the new one gets fresh listeners and
            // state 2.
            mediaPlayer.release();
            mediaPlayer = null;
            initMediaPlayer();
            loopCount = 0;
            playerState = 2;
            // Returning false makes MediaPlayer also call the completion listener. With loopCount
            // 0 and state 2, that call skips stop, reports loopIndex and restores the audio mode.
            return false;
        }
    }

    class mediaPlayerCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Replays while passes remain; loopIndex counts the replays already started.
            if (loopCount > 0 && loopIndex < loopCount) {
                applyCallMode();
                mediaPlayer.start();
                playerState = 0;
                // The subclass receives the index of the pass that is starting, then the index
                // advances.
                onLoopIteration(loopIndex);
                loopIndex++;
            } else {

                // Skips stop when the player is already stopped.
                if (playerState != 2) {
                    mediaPlayer.stop();
                }
                playerState = 2;
                // The final callback passes loopIndex after the last replay, so a subclass can
                // tell the end from a repeat.
                onLoopIteration(loopIndex);
                resetAudioMode();
            }
        }
    }

    /**
     * Only builds the listener; the caller must register it with SensorManager for the proximity
     * sensor.
     */
    public SensorEventListener createProximityListener() {
        SensorEventListener proximitySensorListener = new SensorEventListener() {
            public void onSensorChanged(SensorEvent event) {
                SensorManager sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
                Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

                // A reading equal to the maximum range means nothing is near the sensor; the
                // sensor is looked up again on each event.
                if (event.values[0] == sensor.getMaximumRange()) {
                    //有效范围内，即传感器没有受到阻挡

                    if (mediaPlayer == null) {
                        return;
                    }
                    // While callModeEnabled is set, the flag alone controls the audio mode and the
                    // sensor changes nothing.
                    if (callModeEnabled) {
                        return;
                    }
                    if (!mediaPlayer.isPlaying()) {
                        return;
                    }
                    // Playback is paused around the mode switch and then resumed at the same
                    // position.
                    mediaPlayer.pause();
                    restoreNormalMode();
                    mediaPlayer.start();
                } else {
                    //在范围内，即传感器受到了阻挡
                    if (mediaPlayer == null) {
                        return;
                    }
                    if (callModeEnabled) {
                        return;
                    }
                    if (!mediaPlayer.isPlaying()) {
                        return;
                    }
                    mediaPlayer.pause();
                    // Something near the sensor moves playback to call mode, the inverse of the
                    // branch above.
                    enableCallMode();
                    mediaPlayer.start();
                }
            }

            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        return proximitySensorListener;
    }
}
