/*
 * Receives DownTimer's remaining milliseconds once per second and a single finish call.
 */
package com.solveren.common.utils;

/**
 * 倒计时回调
 */
public interface DownTimerListener {

	void onTick(long millisUntilFinished);

	void onFinish();
}
