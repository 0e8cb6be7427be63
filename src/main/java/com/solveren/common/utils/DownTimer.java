/*
 * Wraps CountDownTimer with a one-second interval and forwards each tick and the final finish to
 * the current listener. Starting again cancels the previous countdown, so only one runs per
 * DownTimer. The listener can be replaced at any time, and setting null silences the callbacks.
 */
package com.solveren.common.utils;

import android.os.CountDownTimer;

/**
 * 倒计时，每秒回调一次（UI线程）
 */
public class DownTimer {
	private DownTimerListener listener;
	private CountDownTimer timer;

	public void setListener(DownTimerListener listener) {
		this.listener = listener;
	}

	/**
	 * @param millisInFuture 总时长（毫秒）
	 */
	public void startDown(long millisInFuture) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new CountDownTimer(millisInFuture, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (listener != null) listener.onTick(millisUntilFinished);
			}

			@Override
			public void onFinish() {
				if (listener != null) listener.onFinish();
			}
		};
		timer.start();
	}
}
