package com.speedtong.sdk;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.speedtong.sdk.core.voip.listener.OnVoipListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor VoIP SDK's call manager (see ECDevice). It keeps the calls of this device and
 * reports their state changes to the OnVoipListener given at login, on the main thread. No media:
 * an outgoing call goes Proceeding → Alerting and rings until it is released; an incoming call
 * (receiveCall, what the server would deliver) fires the login PendingIntent and waits for
 * acceptCall / rejectCall.
 */
public class ECVoipCallManager {

	private static int nextId;
	private final Map<String, ECDevice.CallType> calls = new HashMap<String, ECDevice.CallType>();

	/** @return the call id, or null when not logged in or no callee is given */
	public String makeCall(ECDevice.CallType type, String called) {
		if (!ECDevice.isConnected() || TextUtils.isEmpty(called)) {
			return null;
		}
		String callId = "call-" + (++nextId);
		calls.put(callId, type);
		fire(callId, ECDevice.ECCallState.ECallProceeding, 0);
		fire(callId, ECDevice.ECCallState.ECallAlerting, 0);
		return callId;
	}

	public void releaseCall(String callId) {
		if (calls.remove(callId) != null) {
			fire(callId, ECDevice.ECCallState.ECallReleased, 0);
		}
	}

	/** The caller is told the reason; this side just drops the call. */
	public void rejectCall(String callId, int reason) {
		calls.remove(callId);
	}

	public void acceptCall(String callId) {
		if (calls.containsKey(callId)) {
			fire(callId, ECDevice.ECCallState.ECallAnswered, 0);
		}
	}

	public void requestSwitchCallMediaType(final String callId, final ECDevice.CallType type) {
		if (!calls.containsKey(callId)) {
			return;
		}
		calls.put(callId, type);
		final OnVoipListener listener = listener();
		ECDevice.handler().post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onSwitchCallMediaTypeResponse(callId, type);
				}
			}
		});
	}

	/**
	 * An incoming call from caller: fills the login PendingIntent with com.ccp.phone.caller/callid/calltype
	 * and sends it. @return the call id, or null when not logged in
	 */
	public String receiveCall(String caller, ECDevice.CallType type) {
		ECInitialize params = ECDevice.loginParams;
		if (!ECDevice.isConnected() || params == null || params.getPendingIntent() == null) {
			return null;
		}
		String callId = "call-" + (++nextId);
		calls.put(callId, type);
		Intent fill = new Intent();
		fill.putExtra("com.ccp.phone.caller", caller);
		fill.putExtra("com.ccp.phone.callid", callId);
		fill.putExtra("com.ccp.phone.calltype", type);
		fill.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			params.getPendingIntent().send(ECDevice.appContext, 0, fill);
		} catch (PendingIntent.CanceledException e) {
			calls.remove(callId);
			return null;
		}
		return callId;
	}

	ECDevice.CallType getCallType(String callId) {
		return calls.get(callId);
	}

	void clear() {
		calls.clear();
	}

	private OnVoipListener listener() {
		ECInitialize params = ECDevice.loginParams;
		return params == null ? null : params.getOnECVoipListener();
	}

	private void fire(String callId, ECDevice.ECCallState state, int reason) {
		final OnVoipListener listener = listener();
		final VoipCall call = new VoipCall(callId, state, reason);
		ECDevice.handler().post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onCallEvents(call);
				}
			}
		});
	}
}
