/*
 * Records microphone audio as AMR-NB to a file path fixed at construction. start creates the
 * parent directory if needed, then sets up MediaRecorder in the order the framework needs: source,
 * format, encoder, output, prepare, start. stop ends and releases the recorder, and getAmplitude
 * has a real value only between the two.
 */
package com.solveren.weilian.plugins.im.utils;

import android.media.MediaRecorder;

import com.solveren.weilian.Constants;

import java.io.File;
import java.io.IOException;

/**
 * 语音消息录音：AMR写入Constants.DEFAULT_SAVE_AUDIO_PATH//name.amr（与IMChatActivity.getAmrPath一致）
 */
public class AudioRecorder {

	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String name) {
		this.path = Constants.DEFAULT_SAVE_AUDIO_PATH + "//" + name + ".amr";
	}

	public void start() throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		// Fails before any recorder is allocated if the directory is missing and cannot be
		// created.
		if (dir != null && !dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getAbsolutePath());
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		// stop without a prior start, or a second stop, does nothing.
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// MediaRecorder.stop throws a RuntimeException when nothing usable was recorded. It is
			// rethrown as IOException, and finally still releases the recorder and clears the
			// field.
			throw new IOException(e);
		} finally {
			recorder.release();
			recorder = null;
		}
	}

	public double getAmplitude() {
		// Returns 0 when not recording; otherwise it is the peak amplitude since the previous
		// call.
		return recorder == null ? 0 : recorder.getMaxAmplitude();
	}
}
