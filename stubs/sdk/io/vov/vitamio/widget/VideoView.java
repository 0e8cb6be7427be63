package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for Vitamio's video surface: plays a path through the stand-in MediaPlayer and passes
 * its callbacks on. Before a path is set, or after stopPlayback, the controls do nothing.
 */
public class VideoView extends SurfaceView {
	private MediaPlayer player;
	private MediaPlayer.OnPreparedListener onPrepared;
	private MediaPlayer.OnCompletionListener onCompletion;
	private MediaPlayer.OnErrorListener onError;
	private MediaPlayer.OnBufferingUpdateListener onBuffering;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVideoPath(String path) {
		stopPlayback();
		player = new MediaPlayer();
		player.setOnPreparedListener(onPrepared);
		player.setOnCompletionListener(onCompletion);
		player.setOnErrorListener(onError);
		player.setOnBufferingUpdateListener(onBuffering);
		player.setDataSource(path);
		player.prepareAsync();
	}

	public void start() {
		if (player != null) player.start();
	}

	public void pause() {
		if (player != null) player.pause();
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public long getCurrentPosition() {
		return player == null ? 0 : player.getCurrentPosition();
	}

	public long getDuration() {
		return player == null ? 0 : player.getDuration();
	}

	public void seekTo(long msec) {
		if (player != null) player.seekTo(msec);
	}

	public void stopPlayback() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		onError = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		onBuffering = l;
	}
}
