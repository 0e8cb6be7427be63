package io.vov.vitamio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

/**
 * Stand-in for Vitamio's native player: it decodes nothing. Given a path it reports buffering and
 * then prepared; while started its position runs on the uptime clock, and it completes at the end
 * of a nominal length (a stream's real length can't be known without decoding). With no path it
 * reports an error. Callbacks come on the main thread.
 */
public class MediaPlayer {
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	/** every stream is taken to last this long */
	public static final long NOMINAL_DURATION = 10 * 60 * 1000L;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String path;
	private boolean prepared, playing, released;
	private long position, startedAt;
	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private OnBufferingUpdateListener onBuffering;

	private final Runnable complete = new Runnable() {
		public void run() {
			position = NOMINAL_DURATION;
			playing = false;
			if (onCompletion != null) onCompletion.onCompletion(MediaPlayer.this);
		}
	};

	public void setOnPreparedListener(OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletion = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		onError = l;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
		onBuffering = l;
	}

	public void setDataSource(String path) {
		this.path = path;
	}

	public void prepareAsync() {
		if (TextUtils.isEmpty(path)) {
			handler.post(new Runnable() {
				public void run() {
					if (!released && onError != null) onError.onError(MediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
				}
			});
			return;
		}
		for (final int percent : new int[] {0, 100}) {
			handler.post(new Runnable() {
				public void run() {
					if (released) return;
					if (onBuffering != null) onBuffering.onBufferingUpdate(MediaPlayer.this, percent);
					if (percent == 100) {
						prepared = true;
						if (onPrepared != null) onPrepared.onPrepared(MediaPlayer.this);
					}
				}
			});
		}
	}

	public void start() {
		if (prepared && !playing && !released) {
			if (position >= NOMINAL_DURATION) position = 0;
			playing = true;
			startedAt = SystemClock.uptimeMillis();
			handler.postDelayed(complete, NOMINAL_DURATION - position);
		}
	}

	public void pause() {
		if (playing) {
			position = getCurrentPosition();
			playing = false;
			handler.removeCallbacks(complete);
		}
	}

	public void seekTo(long msec) {
		boolean wasPlaying = playing;
		pause();
		position = Math.max(0, Math.min(msec, NOMINAL_DURATION));
		if (wasPlaying) start();
	}

	public boolean isPlaying() {
		return playing;
	}

	public long getCurrentPosition() {
		return playing ? Math.min(NOMINAL_DURATION, position + SystemClock.uptimeMillis() - startedAt) : position;
	}

	public long getDuration() {
		return prepared ? NOMINAL_DURATION : 0;
	}

	public void release() {
		pause();
		released = true;
		handler.removeCallbacksAndMessages(null);
	}
}
