package com.speedtong.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the vendor VoIP SDK's device entry point (com.speedtong.sdk, not served by any registry).
 * It keeps the SDK's state (initialised / logged in) in memory and answers on the main thread:
 * initial() always succeeds, login() connects when a server address and a VoIP account with its token
 * are given, putting this device's line on the stand-in's switchboard (see ECVoipCallManager), and
 * reports a disconnect otherwise. No media or network traffic: calls only go through their states, and
 * audio settings go to the device's AudioManager.
 */
public class ECDevice {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static boolean initialized;
	static Context appContext;
	private static final ECVoipCallManager callManager = new ECVoipCallManager();
	private static final ECVoipSetManager setManager = new ECVoipSetManager();

	public enum CallType {
		VOICE, VIDEO
	}

	/** 呼叫状态 */
	public enum ECCallState {
		ECallProceeding, ECallAlerting, ECallAnswered, ECallPaused, ECallPausedByRemote, ECallReleased, ECallFailed
	}

	/** 呼叫失败原因 */
	public enum Reason {
		UNKNOWN(175000), NOTRESPONSE(175408), TIME_OUT(175404), CALLMISSED(175487), DECLINED(175603),
		BUSY(175486), VERSIONNOTSUPPORT(175700), OTHERVERSIONNOTSUPPORT(175710), AUTHADDRESSFAILED(175401),
		MAINACCOUNTPAYMENT(175402), MAINACCOUNTINVALID(175403), CALLERSAMECALLED(175409),
		SUBACCOUNTPAYMENT(175410);

		private final int status;

		Reason(int status) {
			this.status = status;
		}

		public int getStatus() {
			return status;
		}
	}

	public interface InitListener {
		void onInitialized();

		void onError(Exception exception);
	}

	public interface OnECDeviceConnectListener {
		void onConnect();

		void onDisconnect(ECError error);
	}

	public interface OnLogoutListener {
		void onLogout();
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void initial(Context context, final InitListener listener) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		handler.post(new Runnable() {
			@Override
			public void run() {
				initialized = true;
				listener.onInitialized();
			}
		});
	}

	public static void unInitial() {
		initialized = false;
		callManager.logout();
	}

	static Handler handler() {
		return handler;
	}

	public static ECVoipCallManager getECVoipCallManager() {
		return callManager;
	}

	public static ECVoipSetManager getECVoipSetManager() {
		return setManager;
	}

	public static void login(final ECInitialize params) {
		if (!initialized) {
			throw new IllegalStateException("ECDevice not initialized");
		}
		final OnECDeviceConnectListener listener = params.getOnECDeviceConnectListener();
		final boolean ok = !TextUtils.isEmpty(params.getServerIP()) && params.getServerPort() > 0
				&& !TextUtils.isEmpty(params.getSid()) && !TextUtils.isEmpty(params.getSidToken());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (ok && initialized) {
					callManager.goOnline(params);
				}
				if (listener == null) {
					return;
				}
				if (ok) {
					listener.onConnect();
				} else {
					listener.onDisconnect(new ECError("520000", "missing server address or VoIP account"));
				}
			}
		});
	}

	public static void logout(final OnLogoutListener listener) {
		callManager.logout();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onLogout();
				}
			}
		});
	}

}
