/*
 * Exercises three audio pieces directly, without a page: converting a hand-built WAV with
 * FLameUtils, recording with AudioRecorder, and playing with PFMusicPlayer under Robolectric's
 * media player shadow. Output files are judged only by isMp3, which checks the frame sync bits at
 * the start of the file. The player test advances the main looper by fixed times and counts the
 * loop iterations reported through an overridden callback.
 */
package com.zaldavan.orm.lib.ci.plugin.audio;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import orm.css.com.lame.utils.FLameUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The audio library parts (nothing in the app calls them yet): recording to mp3
 * through the LAME encoder, converting a WAV, and the music player.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** An MPEG audio frame starts with eleven set bits. */
    private static boolean isMp3(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The file must be longer than 100 bytes. All eight bits of the first byte and the top
        // three bits of the second must be set, so 0xFF followed by any byte from 0xE0 up passes.
        return bytes.length > 100 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xE0) == 0xE0;
    }

    @Test
    public void aWavBecomesAnMp3() throws Exception {
        // One second of 16-bit samples at 16000 per second, which is 32000 bytes: a 440 Hz sine
        // with a peak of 8000.
        ByteBuffer pcm = ByteBuffer.allocate(16000 * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 16000; i++) pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 16000.0)));
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write("RIFF".getBytes());
        // "RIFF" plus 40 zero bytes makes a 44-byte header whose remaining fields are all zero.
        // The converter gets only this header and the samples.
        wav.write(new byte[40]);
        wav.write(pcm.array());
        File in = tmp.newFile("tone.wav");
        Files.write(in.toPath(), wav.toByteArray());
        File out = new File(tmp.getRoot(), "tone.mp3");
        assertTrue(new FLameUtils(1, 16000, 96).convertFile(in.getPath(), out.getPath()));
        assertTrue(isMp3(out));
        // A missing input file makes the conversion return false.
        assertFalse(new FLameUtils().convertFile(new File(tmp.getRoot(), "none.wav").getPath(), out.getPath()));
    }

    @Test
    public void theRecorderLeavesAnMp3OfTheRecording() throws Exception {
        AudioRecorder recorder = new AudioRecorder();
        assertTrue(recorder.start(tmp.getRoot(), 2, "memo"));
        // A second start while a recording is running is refused.
        assertFalse(recorder.start(tmp.getRoot(), 2, "again"));
        Thread.sleep(300);
        recorder.stop();
        File mp3 = new File(recorder.getOutputPath());
        // The output is named after the third start argument, and the intermediate raw file is
        // removed.
        assertEquals("memo.mp3", mp3.getName());
        assertTrue(isMp3(mp3));
        assertFalse(new File(tmp.getRoot(), "memo.raw").exists());
    }

    @Test
    public void thePlayerLoopsPausesAndUsesCallMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File song = tmp.newFile("song.mp3");
        Uri uri = Uri.fromFile(song);
        // Registers the file as a 1000 ms track with no preparation delay, so that the shadow
        // player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<Integer> loops = new ArrayList<>();
        PFMusicPlayer player = new PFMusicPlayer(app) {
            @Override
            public void onLoopIteration(int loopIndex) {
                loops.add(loopIndex);
            }
        };
        player.initMediaPlayer();
        player.setCallModeEnabled(true);
        player.playMusic(uri.toString(), 2);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Call mode switches the audio manager into in-call mode while the music plays.
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Two loops of 1000 ms fit within 2500 ms and are reported as iterations 0 and 1.
        // Afterwards the mode is back to normal.
        assertEquals("[0, 1]", loops.toString());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        player.playMusic(uri.toString(), 0);
        // Pausing right after the start means no further iteration is reported during the next
        // 2500 ms.
        player.pauseMusic();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(2500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("[0, 1]", loops.toString());
        // Clears the registered media info so that it does not reach other tests.
        ShadowMediaPlayer.resetStaticState();
    }
}
