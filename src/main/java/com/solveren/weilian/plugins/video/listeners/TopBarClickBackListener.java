/*
 * One no-argument callback, which SEVideoTopbar calls when back is tapped.
 */
package com.solveren.weilian.plugins.video.listeners;

/**
 * 播放器顶栏的返回按钮
 */
public interface TopBarClickBackListener {
	void clickBack();
}
