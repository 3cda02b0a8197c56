package com.zaldavan.orm.base.ui.view.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The video view the player screens drive: what AbsPlayerActivity calls on it, whatever decoder
 * stands behind it. Times are in ms.
 */
public abstract class AbsPlayer extends SurfaceView {

    public AbsPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Opens the video and prepares it; the view's prepared listener hears when it can start. */
    public abstract void playVideo(String url);

    public abstract void start2();

    /** Starts at the position; a negative one starts where the video stands. */
    public abstract void start2(int position);

    public abstract void pause2();

    public abstract void stopPlayback2();

    public abstract void seekTo2(int position);

    public abstract boolean isPlaying2();

    public abstract long getDuration2();

    public abstract long getCurrentPosition2();

    public abstract void setPlaybackSpeed2(float speed);

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();
}
