/*
 * One callback that receives the chosen share target as an int code.
 */
package com.solveren.weilian.plugins.video.listeners;

/**
 * 分享面板选中的平台（VideoShareDialog.TYPE_ITEM_*）
 */
public interface ShareListener {
	void sharePlantForm(int type);
}
