package com.solveren.weilian.basic.ccp;

import android.text.TextUtils;
import android.util.Log;

import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.ECError;
import com.speedtong.sdk.ECInitialize;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.WeiLian;

/**
 * 容联云通讯(CCP) SDK初始化与登录，结果通过RegistCallBack回调
 */
public class SDKCoreHelper implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener {

	public static String TAG = SDKCoreHelper.class.getSimpleName();

	/** 注册成功 */
	public static final int WHAT_ON_CONNECT = 8192;
	/** 注册失败（连接断开） */
	public static final int WHAT_ON_DISCONNECT = 8193;
	/** 注册失败（初始化或登录出错） */
	public static final int WHAT_INIT_ERROR = 8202;

	private static SDKCoreHelper instance;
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
		if (ECDevice.isInitialized()) {
			onInitialized();
		} else {
			ECDevice.initial(WeiLian.getInstance(), this);
		}
	}

	/**
	 * 登出并反初始化（未初始化时无操作）
	 */
	public void unInitial() {
		if (ECDevice.isInitialized()) {
			ECDevice.logout(null);
			ECDevice.unInitial();
		}
	}

	@Override
	public void onInitialized() {
		ECInitialize params = new ECInitialize();
		params.setServerIP(AppConfig.getCCPService());
		try {
			String ccpPort = AppConfig.getCCPPort();
			if (!TextUtils.isEmpty(ccpPort)) {
				params.setServerPort(Integer.parseInt(ccpPort.trim()));
			}
			String voipAccount = WeiLian.getProperty("voip_account");
			String voipPassword = WeiLian.getProperty("voip_password");
			String subAccount = WeiLian.getProperty("sub_account");
			String subToken = WeiLian.getProperty("sub_token");
			if (!TextUtils.isEmpty(voipAccount)) {
				params.setSid(voipAccount);
			}
			if (!TextUtils.isEmpty(voipPassword)) {
				params.setSidToken(voipPassword);
			}
			if (!TextUtils.isEmpty(subAccount)) {
				params.setSubId(subAccount);
			}
			if (!TextUtils.isEmpty(subToken)) {
				params.setSubToken(subToken);
			}
			params.setOnECDeviceConnectListener(this);
			ECDevice.login(params);
		} catch (Exception e) {
			Log.e(TAG, "login fail: " + e);
			ECDevice.unInitial();
			notifyResult(WHAT_INIT_ERROR, e.getMessage());
		}
	}

	@Override
	public void onError(Exception exception) {
		ECDevice.unInitial();
		notifyResult(WHAT_INIT_ERROR, exception.getMessage());
	}

	@Override
	public void onConnect() {
		notifyResult(WHAT_ON_CONNECT, null);
	}

	@Override
	public void onDisconnect(ECError error) {
		notifyResult(WHAT_ON_DISCONNECT, error != null ? error.errorMsg : null);
	}

	private void notifyResult(int reason, String msg) {
		if (mRegistCallback != null) {
			mRegistCallback.onRegistResult(reason, msg);
		}
	}
}
