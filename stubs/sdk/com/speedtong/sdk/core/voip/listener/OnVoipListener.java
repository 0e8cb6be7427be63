package com.speedtong.sdk.core.voip.listener;

import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.VoipCall;

/**
 * Stand-in for the vendor VoIP SDK's call listener (see ECDevice); the stand-in calls it on the main
 * thread.
 */
public interface OnVoipListener {
	void onCallEvents(VoipCall call);

	void onCallMediaInitFailed(String callId, int reason);

	void onCallVideoRatioChanged(String callId, int width, int height);

	void onDtmfReceived(String callId, char dtmf);

	void onFirewallPolicyEnabled();

	void onSwitchCallMediaTypeRequest(String callId, ECDevice.CallType callType);

	void onSwitchCallMediaTypeResponse(String callId, ECDevice.CallType callType);
}
