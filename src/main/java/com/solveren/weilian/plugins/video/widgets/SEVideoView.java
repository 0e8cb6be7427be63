/*
 * Wraps the Vitamio VideoView with a stored live flag, a release method that stops playback, and a
 * resize helper.
 */
package com.solveren.weilian.plugins.video.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import io.vov.vitamio.widget.VideoView;

/**
 * 播放器的画面：点播或直播，按给定大小显示
 */
public class SEVideoView extends VideoView {
	private boolean liveFlag;

	public SEVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLiveFlag(boolean liveFlag) {
		this.liveFlag = liveFlag;
	}

	public boolean isLiveFlag() {
		return liveFlag;
	}

	public void releaseMediaPlayer() {
		stopPlayback();
	}

	public void changeVideoLayout(int width, int height) {
		// getLayoutParams returns null until the view has a parent, so this must run after the
		// view has been added to a layout.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		setLayoutParams(lp);
	}
}
