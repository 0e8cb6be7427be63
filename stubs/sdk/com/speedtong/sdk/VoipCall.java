package com.speedtong.sdk;

/**
 * Stand-in for the vendor VoIP SDK's call event (see ECDevice): which call, its new state and,
 * for a failed call, the reason code (an ECDevice.Reason status).
 */
public class VoipCall {
	private final String callId;
	private final ECDevice.ECCallState state;
	private final int reason;

	public VoipCall(String callId, ECDevice.ECCallState state, int reason) {
		this.callId = callId;
		this.state = state;
		this.reason = reason;
	}

	public String getCallId() {
		return callId;
	}

	public ECDevice.ECCallState getEcCallState() {
		return state;
	}

	public int getReason() {
		return reason;
	}
}
