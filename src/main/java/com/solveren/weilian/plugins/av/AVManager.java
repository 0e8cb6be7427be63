/*
 * Starts AVService when it is not running and posts a sticky AVRegister for it. The service
 * answers with AVRegisterResult, which the singleton, subscribed to EventBus when constructed,
 * hands to the callback on the main thread. register must come first: until then getInstance
 * returns null and only logs. unRegister stops the service, whose teardown logs out of the SDK.
 */
package com.solveren.weilian.plugins.av;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.speedtong.sdk.ECDevice;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.plugins.av.event.AVRegister;
import com.solveren.weilian.plugins.av.event.AVRegisterResult;
import com.solveren.weilian.plugins.av.service.AVService;

import de.greenrobot.event.EventBus;

public class AVManager {
	private static String TAG = AVManager.class.getSimpleName();
	private static AVManager avManager;
	private static Context mContext = null;
	/**
	 * Static and overwritten on each register call, so only the latest caller hears results.
	 */
	private static AVRegisterCallback avInitCallback;
	
	private AVManager() {
		EventBus.getDefault().register(this);
	}
	
	public AVManager getInstance() {
		if (avManager == null) {
			Log.i(TAG, "~~~~~~~~~~ pls call inital method first");
		}
		return avManager;
	}
	
	private static void init(Context context) {
		if (avManager == null)
			avManager = new AVManager();
		
		// The application context is kept, so the static field holds no Activity.
		mContext = context.getApplicationContext();
		
		boolean isRurn = SEIMSdkHelper.isServiceRunning(mContext, AVService.class.getName());
		if (!isRurn) {
			startAVService();
		}
	}

	public static void register(Context context, AVRegisterCallback registerCallback) {
		avInitCallback = registerCallback;
		init(context);
		// startService is asynchronous: the event is sticky, so a newly started AVService gets it
		// once it subscribes.
		EventBus.getDefault().postSticky(new AVRegister());
	}
	
	/**
	 * EventBus calls methods named onEventMainThread on the main thread for each posted
	 * AVRegisterResult, including answers to earlier registrations.
	 */
	public void onEventMainThread(AVRegisterResult event) {
		if (avInitCallback != null)
			avInitCallback.response(event);
	}
	
	private static void startAVService() {
		Intent i = new Intent(mContext, AVService.class);
		mContext.startService(i);
	}
	
	private static void stopAVService() {
		boolean isRurn = SEIMSdkHelper.isServiceRunning(mContext, AVService.class.getName());
		if (isRurn) {
			Intent i = new Intent(mContext, AVService.class);
			mContext.stopService(i);
		} else {
			Log.i(TAG, "~~~~~~~~~~ AVService not running");
		}
	}
	
	public static boolean isAVInit() {
		return ECDevice.isInitialized();
	}
	
	public static void unInitial() {
		ECDevice.unInitial();
	}
	
	public static void unRegister() {
		stopAVService();
	}
	
	public interface AVRegisterCallback {
		public void response(AVRegisterResult event);
	}
}
