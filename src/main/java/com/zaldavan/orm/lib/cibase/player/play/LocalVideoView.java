/*
 * Plays one url at a time through a MediaPlayer drawing into this view's surface. playVideo
 * releases any earlier player, builds a new one and prepares it asynchronously. The prepared flag,
 * set from onPrepared and cleared by stopPlayback2, gates every control and query, so calls made
 * before preparation are ignored or read 0. The surface callbacks attach or detach the display,
 * whichever of player and surface comes first. Prepared, completion and error events go to the
 * listeners set here, and errors carry the url.
 */
package com.zaldavan.orm.lib.cibase.player.play;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.zaldavan.orm.base.ui.view.player.AbsPlayer;
import com.zaldavan.orm.base.utils.logger;

/**
 * The player's video view over the platform's MediaPlayer, drawing into this surface.
 */
public class LocalVideoView extends AbsPlayer implements SurfaceHolder.Callback {

    /**
     * Like MediaPlayer's error callback, with the url that failed added; its return value is
     * handed back to MediaPlayer.
     */
    public interface OnCssErrorListener {
        boolean onError2(MediaPlayer mediaPlayer, String path, int what, int extra);
    }

    private MediaPlayer mediaPlayer;
    private String path;
    private boolean prepared;
    private SurfaceHolder surface;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private OnCssErrorListener errorListener;

    public LocalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(OnCssErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void playVideo(String url) {
        // Release the previous player first, so only one exists and its prepared flag cannot carry
        // over to the new one.
        stopPlayback2();
        path = url;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // With no listener, or a false answer, MediaPlayer treats the error as unhandled
                // and then calls the completion listener.
                return errorListener != null && errorListener.onError2(mp, path, what, extra);
            }
        });
        try {
            // Before the surface exists, the display is attached later in surfaceCreated.
            if (surface != null) {
                mediaPlayer.setDisplay(surface);
            }
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A failure in setDataSource or prepareAsync is reported through the same listener as
            // MEDIA_ERROR_UNKNOWN with extra 0.
            logger.e(e);
            if (errorListener != null) {
                errorListener.onError2(mediaPlayer, path, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    @Override
    public void start2() {
        if (prepared) {
            mediaPlayer.start();
        }
    }

    @Override
    public void start2(int position) {
        if (prepared) {
            // A negative position resumes from where the player is.
            if (position >= 0) {
                mediaPlayer.seekTo(position);
            }
            mediaPlayer.start();
        }
    }

    @Override
    public void pause2() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void stopPlayback2() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void seekTo2(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public boolean isPlaying2() {
        return prepared && mediaPlayer.isPlaying();
    }

    @Override
    public long getDuration2() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public long getCurrentPosition2() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void setPlaybackSpeed2(float speed) {
        if (prepared) {
            boolean playing = mediaPlayer.isPlaying();
            // Setting a non-zero speed also starts playback, so a player that was paused is paused
            // again to keep its state; a speed of 0 pauses it.
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
            if (!playing && speed != 0f) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public int getVideoWidth() {
        return prepared ? mediaPlayer.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight() {
        return prepared ? mediaPlayer.getVideoHeight() : 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Kept so that a player created later can attach to it in playVideo.
        surface = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detach, so the player stops drawing into a surface that is gone; a later surfaceCreated
        // attaches the new one.
        surface = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
