/*
 * Event AVService reposts when the remote side asks to switch a call's media type.
 */
package com.solveren.weilian.plugins.av.event;

import com.speedtong.sdk.ECDevice;

public class AVSwitchCallMediaTypeRequest {
	public String callid;
	public ECDevice.CallType callType;
	
	public AVSwitchCallMediaTypeRequest(String callid, ECDevice.CallType callType) {
		this.callid = callid;
		this.callType = callType;
	}
}
