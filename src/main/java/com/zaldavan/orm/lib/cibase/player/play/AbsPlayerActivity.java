/*
 * Runs a full-screen video player screen. It reads playback options and a serializable IVideoUrl
 * from the launching intent, builds the control overlay (top bar, bottom bar and a right-hand
 * option panel) and hands the chosen source to the subclass's jamesPlay. One Handler drives two
 * timed messages: what 0 polls the player to move the seek bar and elapsed-time label, and what 1
 * hides the bars six seconds after they were last shown. The right panel's three text views serve
 * either source switching or speed selection, and sourceMode decides which kind of object their
 * tags hold. On exit the last polled position, or "over" after completion, is stored through
 * PlayExtendsResolver so a later launch can resume.
 */
package com.zaldavan.orm.lib.cibase.player.play;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaldavan.orm.base.annotation.NotProguard;
import com.zaldavan.orm.base.ui.page.BaseFragmentActivity;
import com.zaldavan.orm.base.ui.view.player.AbsPlayer;
import com.zaldavan.orm.base.utils.ResUtils;
import com.zaldavan.orm.base.utils.StringUtils;
import com.zaldavan.orm.base.utils.logger;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.cibase.player.cache.IVideoUrl;
import com.zaldavan.orm.lib.cibase.player.cache.PlayExtends;
import com.zaldavan.orm.lib.cibase.player.cache.PlayExtendsResolver;

/**
 * Subclasses supply the layout, the AbsPlayer view, jamesPlay and onProgressChanged_2.
 * onPrepared_2 is the public entry point that sets prepared and starts playback at playPosition,
 * and onCompletion_2 is the one that ends the screen.
 */
public abstract class AbsPlayerActivity extends BaseFragmentActivity {
    /**
     * Static, so every instance shares the last measured size; getScreenSize fills these in
     * onCreate before any scaling method reads them.
     */
    private static int screenWidth, screenHeight;
    private IVideoUrl videoUrl;
    private IVideoUrl.Source currentSource;
    private SeekBar seekBar = null;
    private TextView playedView = null;
    private GestureDetector gestureDetector = null;
    private ImageView playButton = null;
    private View topBar = null;
    private View bottomBar = null;
    private View loadingView = null;
    private View rightPanel = null;// souceChange and playSpeedChange
    private TextView durationView = null;
    /**
     * True means the panel's view tags hold IVideoUrl.Source objects; false means they hold
     * Pair<String, Float> speed entries.
     */
    private boolean sourceMode = true;
    private TextView maLvView;
    private TextView speedBtn;
    private TextView hTextView, lTextView, dTextView;
    /**
     * Flipped only by togglePlay; true means the next toggle resumes playback.
     */
    private boolean paused = false;
    private boolean fullScreen = false;

    /**
     * Grows by timeStep on each poll that runs before preparation.
     */
    private int elapsedTime = 0;
    private int timeStep = 100;
    /**
     * Read from the intent; 0 hides the speed button and stops togglePlay from reapplying
     * currentSpeed.
     */
    protected int acceleratedPlay = 0;
    /**
     * 1 enables reading the saved position in onCreate and writing it in doBack; any other value
     * starts at position 0.
     */
    protected int recordPlayPosition = 1;
    protected int localPref = 1;
    /**
     * Called from onCreate only after videoUrl has been checked to have at least one source, since
     * the listeners read videoUrl.sources.
     */
    private void initBars() {
        speedBtn = (TextView) findViewById(R.id.beisuBtn);
        maLvView = (TextView) findViewById(R.id.malv2);
        hTextView = (TextView) findViewById(R.id.h_tv);
        lTextView = (TextView) findViewById(R.id.l_tv);
        dTextView = (TextView) findViewById(R.id.d_tv);
        if (acceleratedPlay == 0) {
            speedBtn.setVisibility(View.GONE);
        }
        maLvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sourceMode = true;
                showSourceOptions();
                // With one or two sources the third option stays hidden.
                if (videoUrl.sources.size() < 3)
                    dTextView.setVisibility(View.GONE);
                rightPanel.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.GONE);
                // For live streams the bottom bar is never shown, so it is left alone here.
                if (!live)
                    bottomBar.setVisibility(View.GONE);
            }
        });
        speedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sourceMode = false;
                // Despite its name, this fills the three views with the speed choices before the
                // panel opens.
                adjustStatusBarHeight();
                rightPanel.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.GONE);
                if (!live)
                    bottomBar.setVisibility(View.GONE);
            }
        });

        hTextView.setOnClickListener(sourceClickListener);
        // The index tag under this key is set once and stays put. The plain tag is later
        // overwritten with a Source or a Pair, so highlightOption relies on this keyed tag.
        hTextView.setTag(R.string.aa_orm_tag_tag_bean, 0);

        lTextView.setOnClickListener(sourceClickListener);
        lTextView.setTag(R.string.aa_orm_tag_tag_bean, 1);

        dTextView.setOnClickListener(sourceClickListener);
        dTextView.setTag(R.string.aa_orm_tag_tag_bean, 2);
    }

    /**
     * Index 0, 1 or 2 selects the highlighted view; any other value leaves all three white.
     */
    private void highlightOption(int index) {
        hTextView.setTextColor(getResources().getColor(index == 0 ? R.color.player_right_pannel_blue : R.color.ba_white));
        lTextView.setTextColor(getResources().getColor(index == 1 ? R.color.player_right_pannel_blue : R.color.ba_white));
        dTextView.setTextColor(getResources().getColor(index == 2 ? R.color.player_right_pannel_blue : R.color.ba_white));
    }

    /**
     * Each view's plain tag becomes a Pair whose second value is the playback rate. X1.0 on
     * dTextView is highlighted every time, whatever currentSpeed holds.
     */
    private void adjustStatusBarHeight() {
        Pair<String, Float> p = new Pair<>("X2.0", 2f);
        hTextView.setText(p.first);
        hTextView.setTag(p);
        hTextView.setTextColor(getResources().getColor(R.color.ba_white));
        hTextView.setVisibility(View.VISIBLE);
        Pair<String, Float> p2 = new Pair<>("X1.5", 1.5f);
        lTextView.setText(p2.first);
        lTextView.setTag(p2);
        lTextView.setTextColor(getResources().getColor(R.color.ba_white));
        lTextView.setVisibility(View.VISIBLE);
        Pair<String, Float> p3 = new Pair<>("X1.0", 1f);
        dTextView.setText(p3.first);
        dTextView.setTag(p3);
        dTextView.setTextColor(getResources().getColor(R.color.player_right_pannel_blue));
        dTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Only the first three sources get a view. For example, two sources show hTextView and
     * lTextView and leave dTextView gone; the first source is always drawn highlighted.
     */
    private void showSourceOptions() {
        hTextView.setVisibility(View.GONE);
        lTextView.setVisibility(View.GONE);
        dTextView.setVisibility(View.GONE);
        for (int i = 0; i < videoUrl.sources.size(); i++) {
            IVideoUrl.Source vs = videoUrl.sources.get(i);
            if (i == 0) {
                hTextView.setVisibility(View.VISIBLE);
                hTextView.setText(vs.name);
                hTextView.setTag(vs);
                hTextView.setTextColor(getResources().getColor(R.color.player_right_pannel_blue));
            }
            if (i == 1) {
                lTextView.setVisibility(View.VISIBLE);
                lTextView.setText(vs.name);
                lTextView.setTag(vs);
                lTextView.setTextColor(getResources().getColor(R.color.ba_white));
            }
            if (i == 2) {
                dTextView.setVisibility(View.VISIBLE);
                dTextView.setText(vs.name);
                dTextView.setTag(vs);
                dTextView.setTextColor(getResources().getColor(R.color.ba_white));
            }
        }
    }

    /**
     * When resuming, polling restarts before start2. The stored speed is applied again afterwards
     * when acceleration is supported.
     */
    private void togglePlay() {
        if (paused) {//当前暂停， 所以点击播放
            startProgressUpdate();
            player.start2();
            if (acceleratedPlay != 0)
                player.setPlaybackSpeed2(currentSpeed.second);
            setPlayButtonDrable(false);
        } else {
            cancelProgressUpdate();
            player.pause2();
            setPlayButtonDrable(true);
        }
        paused = !paused;
    }

    /**
     * Set by onPause only when the player was playing, so onResume knows whether to restart.
     */
    private boolean resumeOnResume = false;
    protected AbsPlayer player = null;
    /**
     * Position in the player's time units; -1 means no saved position. Kept current by the poll
     * and passed to start2.
     */
    protected int playPosition = -1;
    /**
     * Set by onPrepared_2; until then the poll ticks every 100 ms and reads nothing from the
     * player.
     */
    private boolean prepared = false;

    private PlayExtendsResolver playExtendsResolver = null;

    @NotProguard
    public abstract int getLayout();

    @NotProguard
    private void dissPopUpWindow() {
        rightPanel.setVisibility(View.GONE);
    }

    private boolean live = false;

    @Override
    @NotProguard
    public void onCreate(Bundle bundle) {
        // The keep-screen-on flag is set before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(bundle);
        //强制重绘发射封面置空
        getWindow().setBackgroundDrawable(null);
        setContentView(getLayout());
        // Defaults when the extras are absent: no speed control, position recording on,
        // supportLocalPref 1.
        acceleratedPlay = getIntent().getIntExtra("supportAcceleratedPlay", 0);
        recordPlayPosition = getIntent().getIntExtra("supportRecordPlayPosition", 1);
        localPref = getIntent().getIntExtra("supportLocalPref", 1);
        videoUrl = (IVideoUrl) getIntent().getSerializableExtra("IVideoUrl");
        playExtendsResolver = new PlayExtendsResolver(this);
        // With no URL or an empty source list the screen closes before any view is looked up.
        if (videoUrl == null || videoUrl.sources == null || videoUrl.sources.isEmpty()) {
            logger.e("----currentVUrl-----is--null--");
            finish();
            return;
        }
        // The first source is the one played initially and is the one highlighted by
        // showSourceOptions.
        currentSource = videoUrl.sources.get(0);
        topBar = findViewById(R.id.ll_top);
        loadingView = findViewById(R.id.playload);
        bottomBar = findViewById(R.id.ll_bottom);
        rightPanel = findViewById(R.id.ll_right);
        rightPanel.setVisibility(View.GONE);
        live = getIntent().getBooleanExtra("islive", false);
        if (live)
            bottomBar.setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack(false);
            }
        });
        playButton = (ImageView) findViewById(R.id.button_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        durationView = (TextView) findViewById(R.id.duration);
        playedView = (TextView) findViewById(R.id.has_played);
        ((TextView) findViewById(R.id.text3)).setText(StringUtils.nullToString(videoUrl.title));
        player = getPlayerView();
        // Must exist before the first touch reaches onTouchEvent.
        gestureDetector = new GestureDetector(simpleOnGestureListener);

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setEnabled(true);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        // Screen size must be known before onPrepared_2 calls setVideoScaleDefault.
        getScreenSize();
        hideController();
        // Polling starts right away; it reschedules itself at 100 ms until the player is prepared.
        startProgressUpdate();
        if(recordPlayPosition==1){
            PlayExtends playExtends = playExtendsResolver.queryByVideoId(videoUrl.id);
            if (playExtends != null) {
                String playedPositionStr = playExtends.getPlayHistory();
                // "over" marks a finished video, so playPosition stays -1. A value that does not
                // parse is logged and also leaves -1.
                if (!StringUtils.isNull(playedPositionStr) && !"over".equals(playedPositionStr)) {
                    try {
                        playPosition = Integer.parseInt(playedPositionStr);
                    } catch (Exception e) {
                        logger.e(e);
                    }
                }
            }
        }else{
            playPosition=0;
        }

        // Runs after the bars are found and before setMaLvName, which needs maLvView assigned
        // here.
        initBars();
        setMaLvName(currentSource.name);
        jamesPlay(currentSource);
        logger.e("oncreate out");
    }

    @NotProguard
    protected void doBack(boolean over) {
        // Captured before stopping the player, so it reflects the last value the poll stored; for
        // example playPosition 42000 gives "42000".
        String who = over ? "over" : playPosition + "";
        // A failure while stopping is only logged, so cleanup, the history write and finish still
        // happen.
        try {
            if (player != null)
                player.stopPlayback2();
        } catch (Exception e) {
            logger.e(e);
        }
        cleanPlayerFile();
        // History is written only when the video has a non-empty id and recording is enabled.
        if (videoUrl != null && StringUtils.notNull(videoUrl.id) && recordPlayPosition == 1) {
            playExtendsResolver.update(true, videoUrl.id, who);
        }
        finish();
    }


    @NotProguard
    protected void cleanPlayerFile() {
        // do nothing
    }

    @NotProguard
    public void onCompletion_2() {
        // Reset so nothing resumes mid-video; doBack(true) then stores "over" for the next launch
        // to see.
        playPosition = -1;
        doBack(true);
    }

    @NotProguard
    protected void getScreenSize() {
        Display disp = getWindowManager().getDefaultDisplay();
        screenHeight = disp.getHeight();
        screenWidth = disp.getWidth();
    }

    @NotProguard
    protected void hideController() {
        dissPopUpWindow();
        topBar.setVisibility(View.GONE);
        if (!live)
            bottomBar.setVisibility(View.GONE);
    }

    @NotProguard
    protected abstract void jamesPlay(IVideoUrl.Source source);

    //播放准备就绪回调
    @NotProguard
    public void onPrepared_2() {
        logger.e("onPrepared");
        prepared = true;
        loadingView.setBackgroundDrawable(null);
        loadingView.setVisibility(View.GONE);
        setVideoScaleDefault();
        showController();
        int total = (int) player.getDuration2();
        logger.i(total);
        seekBar.setMax(total);
        PlayerUtils.setPlayTime(total, durationView);
        setPlayButtonDrable(false);
        logger.e("-----------currentPlayPosition---------------" + playPosition);
        // Starts at the saved position found in onCreate, or at -1 or 0 when there is none.
        player.start2(playPosition);
    }

    @NotProguard
    abstract public void onProgressChanged_2(SeekBar seekBar, int progress, boolean fromUser);

    @Override
    @NotProguard
    protected void onPause() {
        cancelProgressUpdate();
        // Remembers whether playback was running so onResume can restart it; the play icon is
        // shown either way.
        if (player.isPlaying2()) {
            resumeOnResume = true;
            player.pause2();
        }
        setPlayButtonDrable(true);
        dissPopUpWindow();
        super.onPause();
    }

    @Override
    @NotProguard
    protected void onResume() {
        startProgressUpdate();
        // The flag is consumed once, and playback restarts at the last polled position. Otherwise
        // pause2 is called, which also happens on the first resume after onCreate.
        if (resumeOnResume) {
            resumeOnResume = false;
            player.start2(playPosition);
            if (player.isPlaying2()) {
                setPlayButtonDrable(false);
            }
        } else {
            player.pause2();
        }
        super.onResume();
    }

    @Override
    @NotProguard
    protected void onDestroy() {
        // Removing both message kinds stops the handler from touching views after destruction.
        cancelProgressUpdate();
        cancelHideController();
        super.onDestroy();
    }

    @NotProguard
    public boolean onError_2(int what, int extra) {
        return false;
    }

    @Override
    @NotProguard
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 keeps a held back key from running doBack more than once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dissPopUpWindow();
            doBack(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @NotProguard
    public boolean onTouchEvent(MotionEvent event) {
        // Touches the detector does not consume fall through to the default handling.
        boolean f = gestureDetector.onTouchEvent(event);
        if (!f)
            return super.onTouchEvent(event);
        return f;
    }

    @NotProguard
    protected void setIsLocalPlayStatus(boolean isLocal) {
        // Source switching is disabled while playing a local copy.
        maLvView.setEnabled(!isLocal);
        TextView localView = (TextView) findViewById(R.id.isLocal);
        localView.setText(ResUtils.getRes(this).getString(isLocal ? "cw_player_offline" : "cw_player_online"));
    }

    @NotProguard
    protected void setMaLvName(String name) {
        maLvView.setText(name);
    }

    private void showController() {
        // Any pending hide is removed first, so only one what-1 message is queued and the 6000 ms
        // delay restarts from now.
        cancelHideController();
        topBar.setVisibility(View.VISIBLE);
        if (!live)
            bottomBar.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(1, 6000);
        rightPanel.setVisibility(View.GONE);
    }

    private void cancelHideController() {
        handler.removeMessages(1);
    }

    @NotProguard
    public void setPlayButtonDrable(boolean isShowPlay) {
        playButton.setImageResource(isShowPlay ? R.drawable.v_play_2_bg : R.drawable.v_pause_2_bg);
    }

    @NotProguard
    protected void setVideoScale(int width, int height) {
        ViewGroup.LayoutParams lp = player.getLayoutParams();
        lp.height = height;
        lp.width = width;
        player.setLayoutParams(lp);
    }

    /**
     * Fits the video inside the screen while keeping its aspect ratio. For example, a 1920x1080
     * screen and a 640x480 video give 1920*480 > 1080*640, so w = 1080*640/480 = 1440 and the view
     * is 1440x1080. When the video size is unknown (zero), the full screen size is used.
     */
    @NotProguard
    protected void setVideoScaleDefault() {
        fullScreen = false;
        int w = screenWidth, h = screenHeight, videoWidth = player.getVideoWidth(), videoHeight = player.getVideoHeight();
        if (videoWidth > 0 && videoHeight > 0) {
            if (w * videoHeight > h * videoWidth) {
                w = h * videoWidth / videoHeight;
            } else if (w * videoHeight < h * videoWidth) {
                h = w * videoHeight / videoWidth;
            }
        }
        setVideoScale(w, h);
    }

    @NotProguard
    protected void setVideoScaleFull() {
        fullScreen = true;
        logger.e("screenWidth: " + screenWidth + " screenHeight: " + screenHeight);
        setVideoScale(screenWidth, screenHeight);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @NotProguard
    protected abstract AbsPlayer getPlayerView();

    private void cancelProgressUpdate() {
        handler.removeMessages(0);
    }

    /**
     * Cancelling first keeps at most one self-rescheduling what-0 chain alive.
     */
    private void startProgressUpdate() {
        cancelProgressUpdate();
        handler.sendEmptyMessage(0);
    }

    /**
     * No-op here; a subclass can update a secondary progress on each poll tick.
     */
    @NotProguard
    protected void showSecondSeekBar(SeekBar seekBar) {
        // make sure should called at sub-class
    }

    /**
     * Compares by reference against currentSource or currentSpeed, so tapping the option that is
     * already selected only closes the panel.
     */
    View.OnClickListener sourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (sourceMode) {
                IVideoUrl.Source source = (IVideoUrl.Source) v.getTag();
                if (currentSource != source) {
                    // The current playback is stopped before the subclass starts the new source.
                    player.stopPlayback2();
                    currentSource = source;
                    setMaLvName(currentSource.name);
                    jamesPlay(currentSource);
                }
            } else {
                Pair<String, Float> p = (Pair<String, Float>) v.getTag();
                if (currentSpeed != p) {
                    currentSpeed = p;
                    speedBtn.setText(p.first);
                    // When not playing, the new speed is applied later by togglePlay if
                    // acceleratedPlay is non-zero.
                    if (player.isPlaying2())
                        player.setPlaybackSpeed2(p.second);
                }
            }
            dissPopUpWindow();
            // Uses the keyed index tag, because the plain tag now holds a Source or a Pair.
            highlightOption((Integer) v.getTag(R.string.aa_orm_tag_tag_bean));
        }
    };

    protected boolean ready = false;
    @NotProguard
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 2000);
            onProgressChanged_2(seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The bars stay visible while the user drags. Releasing re-shows them and restarts the
            // 6000 ms hide delay.
            cancelHideController();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            showController();
        }

    };

    @NotProguard
    GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Ignored while the loading view covers the screen.
            if (loadingView.getVisibility() == View.VISIBLE)
                return false;
            if (fullScreen) {
                setVideoScaleDefault();
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                setVideoScaleFull();
            }
            // Hiding then showing restarts the auto-hide delay and closes the right panel.
            hideController();
            showController();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (loadingView.getVisibility() == View.VISIBLE)
                return;
            togglePlay();
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // When the bars are visible, a tap outside both bars hides them. A tap inside either
            // bar, or any tap while they are hidden, shows them.
            if (topBar.getVisibility() != View.GONE) {
                Rect rect0 = new Rect();
                bottomBar.getGlobalVisibleRect(rect0);
                Rect rect1 = new Rect();
                topBar.getGlobalVisibleRect(rect1);
                if (!rect0.contains((int) e.getX(), (int) e.getY())// disable
                        // hide
                        // when
                        // touch
                        // bottom
                        // area
                        && !rect1.contains((int) e.getX(), (int) e.getY())// disable
                        // hide
                        // when
                        // touch
                        // top
                        // area
                        ) {
                    hideController();
                    return true;
                }
            }

            showController();
            return true;
        }

    };

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 100 ms is used before preparation and 1000 ms after it.
            long delay = 100;
            if (msg.what == 0) {
                if (prepared) {
                    delay = 1000;
                    // playPosition is updated only while playing, so a paused position survives
                    // for doBack and onResume.
                    if (player.isPlaying2()) {
                        int currentPosition = (int) player.getCurrentPosition2();
                        playPosition = currentPosition;
                        seekBar.setProgress(currentPosition);
                        showSecondSeekBar(seekBar);
                        PlayerUtils.setPlayTime(currentPosition, playedView);
                    }
                } else {
                    elapsedTime += timeStep;
                }
                sendEmptyMessageDelayed(0, delay);
            } else if (msg.what == 1) {
                hideController();
            }
        }
    };

    protected int retryCount = 3;
    /**
     * Starts at 1.0 and is replaced by the Pair tag from the tapped view, which is compared by
     * reference in sourceClickListener.
     */
    private Pair<String, Float> currentSpeed = new Pair<>("X1.0", 1f);

}
