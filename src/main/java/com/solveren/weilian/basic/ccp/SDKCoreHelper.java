/*
 * Relays registration results from AVManager to a single RegistCallBack as one of three codes.
 * init subscribes this singleton to the default EventBus once, then asks AVManager to register
 * with this object as its AVRegisterCallback. The setup result arrives through response, and later
 * connection changes arrive through onEventMainThread. Both paths end in notifyResult, so
 * setRegistCallback must be called before init for the first result to be seen. unInitial
 * unregisters only when AVManager reports that it is initialized.
 */
package com.solveren.weilian.basic.ccp;

import com.solveren.weilian.WeiLian;
import com.solveren.weilian.plugins.av.AVManager;
import com.solveren.weilian.plugins.av.event.AVConnectStatus;
import com.solveren.weilian.plugins.av.event.AVRegisterResult;

import de.greenrobot.event.EventBus;

/**
 * 容联云通讯(CCP)注册：经AVManager由AVService初始化SDK并登录(来电启动CCPCallInActivity，
 * 通话回调以EventBus事件转发给通话页面)，结果通过RegistCallBack回调
 */
public class SDKCoreHelper implements AVManager.AVRegisterCallback {

	public static String TAG = SDKCoreHelper.class.getSimpleName();

	/** 注册成功 */
	public static final int WHAT_ON_CONNECT = 8192;
	/** 注册失败（连接断开） */
	public static final int WHAT_ON_DISCONNECT = 8193;
	/** 注册失败（初始化或登录出错） */
	public static final int WHAT_INIT_ERROR = 8202;

	private static SDKCoreHelper instance;
	/**
	 * Only one listener is held: a later setRegistCallback replaces it, and null drops results
	 * silently.
	 */
	private RegistCallBack mRegistCallback;

	public interface RegistCallBack {
		void onRegistResult(int reason, String errorMsg);
	}

	public static synchronized SDKCoreHelper getInstance() {
		if (instance == null) {
			instance = new SDKCoreHelper();
		}
		return instance;
	}

	public void setRegistCallback(RegistCallBack callback) {
		mRegistCallback = callback;
	}

	/**
	 * 初始化SDK并登录，结果回调onRegistResult
	 */
	public void init() {
		// Without this check a repeated init would register twice, which EventBus rejects with an
		// exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		AVManager.register(WeiLian.getInstance(), this);
	}

	/**
	 * 停止AVService(登出并反初始化)，未初始化时无操作
	 */
	public void unInitial() {
		if (AVManager.isAVInit()) {
			AVManager.unRegister();
		}
	}

	/** 已初始化(SUCCESS)或初始化、登录出错(FAIL) */
	@Override
	public void response(AVRegisterResult event) {
		// SUCCESS maps to WHAT_ON_CONNECT; every other status maps to WHAT_INIT_ERROR and passes
		// on the event message.
		notifyResult(event.status == AVRegisterResult.Status.SUCCESS ? WHAT_ON_CONNECT : WHAT_INIT_ERROR, event.message);
	}

	/** 登录结果 */
	public void onEventMainThread(AVConnectStatus event) {
		if (event.status == AVConnectStatus.Status.CONNECTION) {
			notifyResult(WHAT_ON_CONNECT, null);
		} else if (event.status != AVConnectStatus.Status.CONNECTING) {
			notifyResult(WHAT_ON_DISCONNECT, event.message);
		}
	}

	/**
	 * Runs on the caller's thread: the main thread for events, and whatever thread invokes
	 * response.
	 */
	private void notifyResult(int reason, String msg) {
		if (mRegistCallback != null) {
			mRegistCallback.onRegistResult(reason, msg);
		}
	}
}
