/*
 * Event AVService posts when a call's media fails to initialise, with the SDK's reason code.
 */
package com.solveren.weilian.plugins.av.event;

public class AVMediaInitFailed {
	public String callId;
	public int reason;
	
	public AVMediaInitFailed(String callId, int reason) {
		this.callId = callId;
		this.reason = reason;
	}
}
