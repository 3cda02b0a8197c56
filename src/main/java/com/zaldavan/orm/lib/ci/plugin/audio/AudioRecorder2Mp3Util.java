/*
 * Recording creates an AudioRecord, opens the raw file and starts a writer thread that copies each
 * read buffer into the file until the volatile flag drops. stopRecording clears the flag, waits
 * for the writer to close the file, stops the recorder and only then converts raw to mp3; close
 * releases the recorder afterwards. The calls go startRecording, stopRecording, close, and both
 * paths are fixed at construction.
 */
package com.zaldavan.orm.lib.ci.plugin.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zaldavan.orm.base.utils.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import orm.css.com.lame.utils.FLameUtils;

/**
 * Records the microphone as 16 kHz mono 16-bit PCM into the raw file and, when stopped, turns it
 * into the mp3 file (FLameUtils).
 */
public class AudioRecorder2Mp3Util {
    private static final int SAMPLE_RATE = 16000;

    private final String rawPath;
    private final String mp3Path;
    private AudioRecord record;
    private Thread writer;
    private volatile boolean recording;

    public AudioRecorder2Mp3Util(Object owner, String rawPath, String mp3Path) {
        this.rawPath = rawPath;
        this.mp3Path = mp3Path;
    }

    /** 1 the raw file, 2 the mp3 file. */
    public String getFilePath(int which) {
        // Any value other than 1 gives the mp3 path.
        return which == 1 ? rawPath : mp3Path;
    }

    /** Deletes 1 the raw file, 2 the mp3 file, 3 both. */
    public void cleanFile(int which) {
        // Each bit is tested on its own, which is how 3 reaches both deletes.
        if ((which & 1) != 0) {
            new File(rawPath).delete();
        }
        if ((which & 2) != 0) {
            new File(mp3Path).delete();
        }
    }

    public boolean startRecording() {
        // Takes the platform minimum but at least SAMPLE_RATE / 5 = 3200 bytes; at 2 bytes per
        // mono sample that is 1600 samples, a tenth of a second.
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        final byte[] buffer = new byte[size];
        final FileOutputStream out;
        try {
            out = new FileOutputStream(rawPath);
        } catch (IOException e) {
            logger.e(e);
            return false;
        }
        record.startRecording();
        recording = true;
        writer = new Thread() {
            @Override
            public void run() {
                try {
                    while (recording) {
                        int n = record.read(buffer, 0, buffer.length);
                        // A failed read returns a negative error code, so only positive counts are
                        // written.
                        if (n > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (IOException e) {
                    logger.e(e);
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        logger.e(e);
                    }
                }
            }
        };
        writer.start();
        return true;
    }

    /** Stops and writes the mp3; false when it could not be made. */
    public boolean stopRecording() {
        if (record == null) {
            return false;
        }
        // The flag is volatile so the writer thread sees the change and leaves its loop.
        recording = false;
        try {
            // Joining first makes sure the raw file is fully written and closed before the encoder
            // reads it.
            writer.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        record.stop();
        return new FLameUtils(1, SAMPLE_RATE, 96).convertFile(rawPath, mp3Path);
    }

    public void close() {
        if (record != null) {
            record.release();
            record = null;
        }
    }
}
