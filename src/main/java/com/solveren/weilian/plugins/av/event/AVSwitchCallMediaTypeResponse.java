/*
 * Event AVService reposts when the SDK answers a media-type switch for a call.
 */
package com.solveren.weilian.plugins.av.event;

import com.speedtong.sdk.ECDevice;

public class AVSwitchCallMediaTypeResponse {
	public String callid;
	public ECDevice.CallType callType;
	
	public AVSwitchCallMediaTypeResponse(String callid, ECDevice.CallType callType) {
		this.callid = callid;
		this.callType = callType;
	}
}
