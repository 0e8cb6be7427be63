package com.solveren.weilian.basic.ccp;

import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.ECError;
import com.speedtong.sdk.ECInitialize;
import com.speedtong.sdk.VoipCall;
import com.speedtong.sdk.core.model.VoipCallUserInfo;
import com.speedtong.sdk.core.voip.listener.OnVoipListener;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.plugins.av.event.AVConnectStatus;
import com.solveren.weilian.plugins.av.event.AVMediaInitFailed;
import com.solveren.weilian.plugins.av.event.AVSwitchCallMediaTypeRequest;
import com.solveren.weilian.plugins.av.event.AVSwitchCallMediaTypeResponse;
import com.solveren.weilian.plugins.av.event.AVVideoRatioChanged;
import com.solveren.weilian.plugins.im.ui.activity.ccp.CCPCallInActivity;

import de.greenrobot.event.EventBus;

/**
 * 容联云通讯(CCP) SDK初始化与登录，结果通过RegistCallBack回调；
 * 来电启动CCPCallInActivity，通话回调以AVService相同的EventBus事件转发给通话页面
 */
public class SDKCoreHelper implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener, OnVoipListener {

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
			params.setVoipCallUserInfo(new VoipCallUserInfo());
			// 来电时SDK填入caller/callid/calltype，故为MUTABLE
			Intent intent = new Intent(WeiLian.getInstance(), CCPCallInActivity.class);
			params.setPendingIntent(PendingIntent.getActivity(WeiLian.getInstance(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
			params.setOnECVoipListener(this);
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
		EventBus.getDefault().post(new AVConnectStatus(AVConnectStatus.Status.CONNECTION));
		notifyResult(WHAT_ON_CONNECT, null);
	}

	@Override
	public void onDisconnect(ECError error) {
		String msg = error != null ? error.errorMsg : null;
		// 175004: 账号在别处登录
		boolean kicked = error != null && "175004".equals(error.errorCode);
		EventBus.getDefault().post(new AVConnectStatus(
				kicked ? AVConnectStatus.Status.KICKEDOFF : AVConnectStatus.Status.DISCONNECT, msg));
		notifyResult(WHAT_ON_DISCONNECT, msg);
	}

	@Override
	public void onCallEvents(VoipCall call) {
		EventBus.getDefault().post(call);
	}

	@Override
	public void onCallMediaInitFailed(String callId, int reason) {
		EventBus.getDefault().post(new AVMediaInitFailed(callId, reason));
	}

	@Override
	public void onCallVideoRatioChanged(String callId, int width, int height) {
		EventBus.getDefault().post(new AVVideoRatioChanged(width, height, callId));
	}

	@Override
	public void onDtmfReceived(String callId, char dtmf) {
	}

	@Override
	public void onFirewallPolicyEnabled() {
	}

	@Override
	public void onSwitchCallMediaTypeRequest(String callId, ECDevice.CallType callType) {
		EventBus.getDefault().post(new AVSwitchCallMediaTypeRequest(callId, callType));
	}

	@Override
	public void onSwitchCallMediaTypeResponse(String callId, ECDevice.CallType callType) {
		EventBus.getDefault().post(new AVSwitchCallMediaTypeResponse(callId, callType));
	}

	private void notifyResult(int reason, String msg) {
		if (mRegistCallback != null) {
			mRegistCallback.onRegistResult(reason, msg);
		}
	}
}
