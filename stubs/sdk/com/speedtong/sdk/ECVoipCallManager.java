package com.speedtong.sdk;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;

import com.speedtong.sdk.core.voip.listener.OnVoipListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor VoIP SDK's call manager (see ECDevice): one phone's line. The phones logged in
 * during a run meet on a switchboard kept by VoIP account, as the vendor's server connects them; no media
 * flows. Each side of a call has its own call id, and each side hears its call's state changes through the
 * OnVoipListener of its login, on the main thread. A call to a phone that is logged in rings there: its
 * login PendingIntent is sent filled with com.ccp.phone.caller/callid/calltype; a call to an account that is
 * not logged in fails as a time-out (offline).
 */
public class ECVoipCallManager {

	/** the switchboard: phones logged in, by VoIP account */
	private static final Map<String, ECVoipCallManager> online = new HashMap<String, ECVoipCallManager>();
	private static int nextId;

	private ECInitialize params;
	private final Map<String, Leg> calls = new HashMap<String, Leg>();

	/** One side of a call. */
	private static class Leg {
		final String id = "call-" + (++nextId);
		final ECVoipCallManager phone;
		final boolean incoming;
		ECDevice.CallType type;
		Leg peer;
		boolean answered;

		Leg(ECVoipCallManager phone, ECDevice.CallType type, Leg peer) {
			this.phone = phone;
			this.type = type;
			this.peer = peer;
			this.incoming = peer != null;
			phone.calls.put(id, this);
		}
	}

	/** This device's line (ECDevice), online once ECDevice.login connects. */
	ECVoipCallManager() {
	}

	/** Another phone of the same run, logged in with params (its VoIP account, listener and PendingIntent). */
	public ECVoipCallManager(ECInitialize params) {
		goOnline(params);
	}

	/** Takes the phone off the switchboard; its calls end. */
	public void logout() {
		for (Leg leg : new ArrayList<Leg>(calls.values())) {
			releaseCall(leg.id);
		}
		if (params != null && online.get(params.getSid()) == this) {
			online.remove(params.getSid());
		}
		params = null;
	}

	void goOnline(ECInitialize login) {
		logout();
		params = login;
		online.put(login.getSid(), this);
	}

	boolean isOnline() {
		return params != null && online.get(params.getSid()) == this;
	}

	/** @return this side's call id, or null when not logged in or no callee is given */
	public String makeCall(ECDevice.CallType type, String called) {
		if (!isOnline() || TextUtils.isEmpty(called)) {
			return null;
		}
		Leg mine = new Leg(this, type, null);
		fire(mine, ECDevice.ECCallState.ECallProceeding, 0);
		ECVoipCallManager callee = online.get(called);
		if (callee == null || callee.params.getPendingIntent() == null) {
			calls.remove(mine.id);
			fire(mine, ECDevice.ECCallState.ECallFailed, ECDevice.Reason.TIME_OUT.getStatus());
			return mine.id;
		}
		mine.peer = new Leg(callee, type, mine);
		fire(mine, ECDevice.ECCallState.ECallAlerting, 0);
		Intent fill = new Intent();
		fill.putExtra("com.ccp.phone.caller", params.getSid());
		fill.putExtra("com.ccp.phone.callid", mine.peer.id);
		fill.putExtra("com.ccp.phone.calltype", type);
		fill.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			callee.params.getPendingIntent().send(ECDevice.appContext, 0, fill);
		} catch (PendingIntent.CanceledException e) {
			rejectCall(mine.peer.id, ECDevice.Reason.NOTRESPONSE.getStatus());
		}
		return mine.id;
	}

	/** Ends the call on both sides. */
	public void releaseCall(String callId) {
		Leg leg = calls.remove(callId);
		if (leg == null) {
			return;
		}
		fire(leg, ECDevice.ECCallState.ECallReleased, 0);
		if (leg.peer != null && leg.peer.phone.calls.remove(leg.peer.id) != null) {
			fire(leg.peer, ECDevice.ECCallState.ECallReleased, 0);
		}
	}

	/** Refuses an incoming call: the caller's call fails with the reason (175603: declined). */
	public void rejectCall(String callId, int reason) {
		Leg leg = calls.get(callId);
		if (leg == null || !leg.incoming || leg.answered) {
			return;
		}
		calls.remove(callId);
		if (leg.peer.phone.calls.remove(leg.peer.id) != null) {
			fire(leg.peer, ECDevice.ECCallState.ECallFailed, reason);
		}
	}

	public void acceptCall(String callId) {
		Leg leg = calls.get(callId);
		if (leg == null || !leg.incoming || leg.answered || !leg.peer.phone.calls.containsKey(leg.peer.id)) {
			return;
		}
		leg.answered = leg.peer.answered = true;
		fire(leg, ECDevice.ECCallState.ECallAnswered, 0);
		fire(leg.peer, ECDevice.ECCallState.ECallAnswered, 0);
	}

	/** Switches a connected call between voice and video: the other side is told by a request, this one by a response. */
	public void requestSwitchCallMediaType(final String callId, final ECDevice.CallType type) {
		final Leg leg = calls.get(callId);
		if (leg == null || !leg.answered) {
			return;
		}
		leg.type = leg.peer.type = type;
		final OnVoipListener mine = leg.phone.listener();
		final OnVoipListener theirs = leg.peer.phone.listener();
		ECDevice.handler().post(new Runnable() {
			@Override
			public void run() {
				if (mine != null) {
					mine.onSwitchCallMediaTypeResponse(callId, type);
				}
				if (theirs != null) {
					theirs.onSwitchCallMediaTypeRequest(leg.peer.id, type);
				}
			}
		});
	}

	ECDevice.CallType getCallType(String callId) {
		Leg leg = calls.get(callId);
		return leg == null ? null : leg.type;
	}

	/** The camera of this phone now sends width×height: the other side of each connected video call hears it. */
	void videoSizeChanged(final int width, final int height) {
		for (final Leg leg : calls.values()) {
			final OnVoipListener theirs = leg.peer == null ? null : leg.peer.phone.listener();
			if (leg.answered && leg.type == ECDevice.CallType.VIDEO && theirs != null) {
				ECDevice.handler().post(new Runnable() {
					@Override
					public void run() {
						theirs.onCallVideoRatioChanged(leg.peer.id, width, height);
					}
				});
			}
		}
	}

	private OnVoipListener listener() {
		return params == null ? null : params.getOnECVoipListener();
	}

	private void fire(Leg leg, ECDevice.ECCallState state, int reason) {
		final OnVoipListener listener = leg.phone.listener();
		final VoipCall call = new VoipCall(leg.id, state, reason);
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
