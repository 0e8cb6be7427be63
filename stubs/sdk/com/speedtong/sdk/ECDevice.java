package com.speedtong.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the vendor VoIP SDK's device entry point (com.speedtong.sdk, not served by any registry).
 * It keeps the SDK's state (initialised / logged in) in memory and answers on the main thread:
 * initial() always succeeds, login() connects when a server address and a VoIP account with its token
 * are given, and reports a disconnect otherwise. No media or network traffic.
 */
public class ECDevice {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static boolean initialized;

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
