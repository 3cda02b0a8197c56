/*
 * Hosts video playback on a LocalVideoView. getPlayerView finds the view in the v_video_sys layout
 * and routes its completion, error and prepared callbacks into the base activity's _2 hooks, while
 * jamesPlay starts a remote URL on it. Downloads from DlFactory are paused from onCreate until
 * onDestroy resumes them. A playback error shows a toast and leaves the screen, and seek-bar drags
 * by the user are passed on to the player.
 */
package com.zaldavan.orm.lib.cibase.player;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.dl.DlFactory;
import com.zaldavan.orm.base.ui.view.player.AbsPlayer;
import com.zaldavan.orm.base.utils.RLToast;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.cibase.player.cache.IVideoUrl;
import com.zaldavan.orm.lib.cibase.player.play.AbsPlayerActivity;
import com.zaldavan.orm.lib.cibase.player.play.LocalVideoView;

public class SysPlayerActivity extends AbsPlayerActivity {

    /**
     * Each listener only forwards to the matching _2 method, so completion, error and prepare
     * handling stays in those hooks; the error callback's path argument is dropped.
     */
    private void bindPlayerListeners(LocalVideoView vv) {
        vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onCompletion_2();
            }
        });
        vv.setOnErrorListener(new LocalVideoView.OnCssErrorListener() {
            @Override
            public boolean onError2(MediaPlayer mediaPlayer, String path, int what, int extra) {
                return onError_2(what, extra);
            }
        });
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                logger.e("onPrepared");
                onPrepared_2();
            }
        });
    }

    @NotProguard
    @Override
    public int getLayout() {
        return R.layout.v_video_sys;
    }

    @NotProguard
    @Override
    protected AbsPlayer getPlayerView() {
        LocalVideoView vv = (LocalVideoView) findViewById(R.id.vv);
        bindPlayerListeners(vv);
        return vv;
    }

    @NotProguard
    @Override
    protected void jamesPlay(IVideoUrl.Source playUrl) {
        player.setVisibility(View.VISIBLE);
        // A null source or an empty url shows the error-url toast instead; the player has already
        // been made visible in either case.
        if (playUrl != null && !StringUtils.isNull(playUrl.url)) {
            setIsLocalPlayStatus(false);
            player.playVideo(playUrl.url);
        } else {
            RLToast.showRLToast(getBaseContext(), ResUtils.getRes(getBaseContext()).getString("cw_player_error_url"));
        }
    }

    @NotProguard
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Pausing runs before super.onCreate, so downloads are already paused when any base-class
        // setup runs.
        DlFactory.getInstance(this).pauseAll();
        super.onCreate(savedInstanceState);
        setStatusBarHoldTxtColorType("1");
    }

    @NotProguard
    @Override
    protected void onDestroy() {
        DlFactory.getInstance(this).startAll();
        super.onDestroy();
    }

    @NotProguard
    @Override
    public boolean onError_2(int what, int extra) {
        super.onError_2(what, extra);
        logger.e("onCompletion -- " + what + "---" + extra);
        RLToast.showRLToast(getBaseContext(), ResUtils.getRes(getBaseContext()).getString("cw_player_noknow_error"));
        // Leaves the screen after any error; returning true reports the error as handled to the
        // caller of onError2.
        doBack(false);
        return true;

    }

    @NotProguard
    @Override
    public void onProgressChanged_2(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is ignored, so only the user's
        // drags cause a seek.
        if (fromUser) {
            player.seekTo2(progress);
        }
    }


}
