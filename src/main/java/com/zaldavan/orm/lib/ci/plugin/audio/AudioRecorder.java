/*
 * Records microphone audio into a file in the given directory. With format 2, recording goes
 * through AudioRecorder2Mp3Util to a raw file and an mp3 path; any other format uses MediaRecorder
 * with AMR-NB. state is 0 when idle and 1 while recording, so start works only when idle and stop
 * only when recording. getOutputPath returns the path stored by the last start that got as far as
 * recording.
 */
package com.zaldavan.orm.lib.ci.plugin.audio;

import android.media.MediaRecorder;

import com.zaldavan.orm.base.utils.logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecorder {

	private MediaRecorder mediaRecorder;
	private String outputPath;
	private int state = 0;
	AudioRecorder2Mp3Util mp3Util = null;

	int format = 0;

	/**
	 * For example, at 14:05:09 this yields "14-05-09.amr", or "14-05-09.raw" when format is 2.
	 */
	private String createTimeFileName(long timeMillis) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH-mm-ss");
		return simpleDateFormat.format(new Date(timeMillis))
				+ (format == 2 ? ".raw" : ".amr");
	}

	private String appendExtension(String name) {
		return name + (format == 2 ? ".raw" : ".amr");
	}

	/**
	 * MediaRecorder requires this order: source, output format, encoder, output file, then prepare
	 * before start.
	 */
	private void startAmrRecording(File file) throws IOException {
		mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setOutputFile(file.getAbsolutePath());
		mediaRecorder.prepare();
		mediaRecorder.start();

		outputPath = file.getAbsolutePath();
	}

	private void startMp3Recording(File file) {
		if (mp3Util == null) {
			// The mp3 target replaces only a trailing ".raw". For example, "/d/a.raw" becomes
			// "/d/a.mp3".
			mp3Util = new AudioRecorder2Mp3Util(null, file.getAbsolutePath(),
					file.getAbsolutePath().replaceAll("\\.raw$", ".mp3"));
		}
		mp3Util.cleanFile(3);
		mp3Util.startRecording();

		outputPath = mp3Util.getFilePath(2);
	}

	private void stopAmrRecording() {
		try {
			// stop can throw, and the finally block still releases the recorder and clears the
			// field.
			mediaRecorder.stop();
		} finally {
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	private void stopMp3Recording() {
		mp3Util.stopRecording();
		mp3Util.cleanFile(1);
		mp3Util.close();
		mp3Util = null;
	}

	public void stop() {
		if (state == 1) {
			// Reset before stopping, so the recorder counts as idle even if the stop below throws.
			state = 0;
			try {
				if (format != 2) {
					stopAmrRecording();
				} else {
					stopMp3Recording();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 
	 * @param dir
	 *            文件夹路径
	 * @param filename
	 *            文件名
	 */
	public boolean start(File dir, int format, String filename) {
		if (state == 0) {
			File file = null;
			try {
				this.format = format;
				// Set before any file work so the catch can return the recorder to idle.
				state = 1;
				if (filename == null || "".equals(filename)) {
					file = new File(dir,
							createTimeFileName(System.currentTimeMillis()));
				} else {
					// An existing file with the same name is deleted first, so the new recording
					// replaces it.
					file = new File(dir, appendExtension(filename));
					if (file.exists()) {
						file.delete();
					}
				}

				if (format != 2) {
					startAmrRecording(file);
				} else {
					startMp3Recording(file);
				}

				return true;
			} catch (Exception e) {
				logger.e(e);
				state = 0;
				// Releases a MediaRecorder that was created but failed during setup, then removes
				// the partial file.
				if (mediaRecorder != null) {
					mediaRecorder.release();
					mediaRecorder = null;
				}
				if (file.exists()) {
					file.delete();
				}
				return false;
			}
		} else {
			return false;
		}
	}

	public String getOutputPath() {
		return outputPath;
	}

}
