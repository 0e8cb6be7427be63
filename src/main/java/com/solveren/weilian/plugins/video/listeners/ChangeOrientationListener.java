/*
 * A single no-argument callback, implemented by whoever controls screen orientation.
 */
package com.solveren.weilian.plugins.video.listeners;

/**
 * 播放器全屏按钮：切换横竖屏
 */
public interface ChangeOrientationListener {
	void changeScreenOrientation();
}
