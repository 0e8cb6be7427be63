/*
 * An event carrying one flag; SEVideoBottomBar posts it with true on EventBus.
 */
package com.solveren.weilian.plugins.video.models;

/**
 * 直播的当前节目播完了：节目单需要刷新
 */
public class NotifyLiveNewEvent {
	private boolean flag;

	public NotifyLiveNewEvent(boolean flag) {
		this.flag = flag;
	}

	public boolean isFlag() {
		return flag;
	}
}
