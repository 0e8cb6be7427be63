/*
 * Event AVService posts when a call's video width and height change.
 */
package com.solveren.weilian.plugins.av.event;

public class AVVideoRatioChanged {
	public int width;
	public int height;
	public String callid;

	public AVVideoRatioChanged(int width, int height, String callid) {
		this.width = width;
		this.height = height;
		this.callid = callid;
	}
}
