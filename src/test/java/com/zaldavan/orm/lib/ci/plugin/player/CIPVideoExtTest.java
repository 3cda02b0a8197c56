/*
 * Calls the cipVideoExt bridge from a page and checks its two ways of playing a video: handing the
 * URL to an outside player through a VIEW intent, and starting SysPlayerActivity.
 * ShadowMediaPlayer is given media info for URL, so that address plays as a 60-second video
 * without any network access; tearDown clears this static state and the singletons.
 */
package com.zaldavan.orm.lib.ci.plugin.player;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zaldavan.orm.PagePlayer;
import com.zaldavan.orm.RecordingWebView;
import com.zaldavan.orm.TestSupport;
import com.zaldavan.orm.lib.ci.R;
import com.zaldavan.orm.lib.ci.cic.CIWebView;
import com.zaldavan.orm.lib.cibase.player.SysPlayerActivity;
import com.zaldavan.orm.lib.cibase.player.cache.PlayExtendsResolver;
import com.zaldavan.orm.lib.cibase.player.play.LocalVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * cipVideoExt called from a page; Robolectric's MediaPlayer stands for the decoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class CIPVideoExtTest {
    /**
     * The same string registers the media info and is passed to the bridge, so the player's data
     * source matches the registered one.
     */
    private static final String URL = "http://127.0.0.1:1/film.mp4";
    private CIWebView view;
    private Activity activity;

    @Before
    public void setUp() {
        RecordingWebView.SCRIPTS.clear();
        view = PagePlayer.openPage(null);
        activity = (Activity) view.getContext();
        // MediaInfo takes a duration of 60000 ms and a preparation delay of 0, which is why the
        // duration label reads "01:00".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() throws Exception {
        ShadowMediaPlayer.resetStaticState();
        TestSupport.resetSingletons();
    }

    @Test
    public void theSystemPlayerGetsTheVideo() throws Exception {
        PagePlayer.call(view, "cipVideoExt", "openSystemPlayer", URL);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(URL, open.getDataString());
        assertEquals("video/*", open.getType());
    }

    /**
     * Robolectric records started activities but does not launch them, so the player is built from
     * the captured intent and then settled.
     */
    private SysPlayerActivity play(String... args) throws Exception {
        PagePlayer.call(view, "cipVideoExt", "openOrmPlayer", args);
        Intent open = shadowOf(activity).getNextStartedActivity();
        SysPlayerActivity player = Robolectric.buildActivity(SysPlayerActivity.class, open).setup().get();
        PagePlayer.settle();
        return player;
    }

    @Test
    public void theAppsPlayerStartsWhereAskedAndRemembersWhereItStopped() throws Exception {
        // The last argument, 5000, is the start position in ms, checked below through
        // getCurrentPosition2.
        SysPlayerActivity player = play(URL, "http://127.0.0.1:1/cover.jpg", "The film", "1", "1", "5000");
        LocalVideoView video = (LocalVideoView) player.findViewById(R.id.vv);
        assertEquals("The film", ((TextView) player.findViewById(R.id.text3)).getText().toString());
        assertEquals("01:00", ((TextView) player.findViewById(R.id.duration)).getText().toString());
        assertTrue(video.isPlaying2());
        assertTrue(video.getCurrentPosition2() >= 5000);
        // Two seconds of playback before the pause puts the stopped position near 7000 ms.
        PagePlayer.runFor(2000);
        player.findViewById(R.id.button_play).performClick();
        assertFalse(video.isPlaying2());
        long stoppedAt = video.getCurrentPosition2();
        player.findViewById(R.id.backBtn).performClick();
        assertTrue(player.isFinishing());
        String saved = new PlayExtendsResolver(activity).queryByVideoId(URL).getPlayHistory();
        // The saved play history is a string of milliseconds found by the video URL; a 200 ms gap
        // is allowed between it and the paused position.
        assertTrue(saved, Math.abs(Integer.parseInt(saved) - stoppedAt) <= 200);

        // This time no start position is passed, so playback must resume from the saved history.
        player = play(URL, "", "The film");
        video = (LocalVideoView) player.findViewById(R.id.vv);
        assertTrue(Math.abs(video.getCurrentPosition2() - stoppedAt) <= 200);
    }
}
