/*
 * Background service that drives the ECDevice SDK and turns its callbacks into EventBus events. A
 * sticky AVRegister triggers SDK initialisation. onInitialized builds login parameters from
 * AppConfig and WeiLian properties and logs in, while onError reports failure. Call, media-switch,
 * video-ratio and connection callbacks are reposted as events for the UI. A disconnect with the
 * kicked-off code, or destroying the service, logs out and uninitialises the SDK.
 */
package com.solveren.weilian.plugins.av.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.speedtong.sdk.ECDevice;
import com.speedtong.sdk.ECError;
import com.speedtong.sdk.ECInitialize;
import com.speedtong.sdk.VoipCall;
import com.speedtong.sdk.core.model.VoipCallUserInfo;
import com.speedtong.sdk.core.voip.listener.OnVoipListener;
import com.speedtong.sdk.debug.ECLog4Util;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.plugins.av.event.AVConnectStatus;
import com.solveren.weilian.plugins.av.event.AVMediaInitFailed;
import com.solveren.weilian.plugins.av.event.AVRegister;
import com.solveren.weilian.plugins.av.event.AVRegisterResult;
import com.solveren.weilian.plugins.av.event.AVSwitchCallMediaTypeRequest;
import com.solveren.weilian.plugins.av.event.AVSwitchCallMediaTypeResponse;
import com.solveren.weilian.plugins.av.event.AVVideoRatioChanged;
import com.solveren.weilian.plugins.im.ui.activity.ccp.CCPCallInActivity;

import de.greenrobot.event.EventBus;

public class AVService extends Service implements ECDevice.InitListener, ECDevice.OnECDeviceConnectListener,
		ECDevice.OnLogoutListener, OnVoipListener {
	private static String TAG = AVService.class.getSimpleName();
	private AVService avService;
	/**
	 * Login parameters kept across initialisations; onLogout clears them so the next onInitialized
	 * rebuilds them from current properties.
	 */
	private ECInitialize params;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "~~~~~ AVService onCreate ~~~~~");
		avService = this;
		// registerSticky delivers the last sticky AVRegister at once, so a register call made
		// before this service existed still reaches it.
		EventBus.getDefault().registerSticky(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logout();
		EventBus.getDefault().unregister(this);
		Log.i(TAG, "~~~~~ AVService onDestroy ~~~~~");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. onCreate then
		// picks up the sticky AVRegister, if EventBus still holds it, and initialises again.
		return START_STICKY;
	}

	public void onEventMainThread(AVRegister event) {
		if (!ECDevice.isInitialized()) {
			Log.i(TAG, "~~~~~ AVService AVInit ~~~~~");
			// Both listeners are this service, so onInitialized or onError follows and reports the
			// result. When the SDK is already initialised, SUCCESS is posted at once instead.
			ECDevice.initial(avService, avService);
		} else {
			EventBus.getDefault().post(new AVRegisterResult(AVRegisterResult.Status.SUCCESS));
		}
	}

	@Override
	public void onCallEvents(VoipCall call) {
		// The VoipCall itself is the event, so subscribers receive it by its VoipCall type.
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

	@Override
	public void onLogout() {
		if (params != null && params.getInitializeParams() != null) {
			params.getInitializeParams().clear();
		}
		params = null;
	}

	@Override
	public void onConnect() {
		EventBus.getDefault().post(new AVConnectStatus(AVConnectStatus.Status.CONNECTION));
	}

	@Override
	public void onDisconnect(ECError error) {
		// 175004: account logged in elsewhere (kicked off)
		if (error != null && error.errorCode.equals(String.valueOf(175004))) {
			logout();
			EventBus.getDefault().post(new AVConnectStatus(AVConnectStatus.Status.KICKEDOFF, error.errorMsg));
		} else {
			// Any other error, or a null one, becomes DISCONNECT, carrying the error text when
			// there is one.
			EventBus.getDefault().post(new AVConnectStatus(AVConnectStatus.Status.DISCONNECT,
					error != null ? error.errorMsg : null));
		}
	}

	private void logout() {
		// Exceptions are printed and swallowed, so onDestroy and the kicked-off path always run to
		// the end.
		try {
			ECDevice.logout(avService);
			ECDevice.unInitial();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onInitialized() {
		Log.i(TAG, "~~~~~ AVService onInitialized success~~~~~");
		// Parameters are built only when missing or emptied by onLogout; otherwise the earlier set
		// is reused as it is.
		if (params == null || params.getInitializeParams() == null || params.getInitializeParams().isEmpty()) {
			params = new ECInitialize();
			params.setServerIP(AppConfig.getCCPService());
			String ccpPort = AppConfig.getCCPPort();
			if (!TextUtils.isEmpty(ccpPort)) {
				int port = Integer.parseInt(ccpPort);
				params.setServerPort(port);
			}
			String voipAccount = WeiLian.getProperty("voip_account");
			String voipPassword = WeiLian.getProperty("voip_password");
			String subAccount = WeiLian.getProperty("sub_account");
			String subToken = WeiLian.getProperty("sub_token");
			// Each credential is set only when its property is non-empty, so a missing property
			// leaves that field unset on params.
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
			ECLog4Util.i(TAG, "onInitialized");
			VoipCallUserInfo voipCallUserInfo = new VoipCallUserInfo();
			params.setVoipCallUserInfo(voipCallUserInfo);
		}

		// Set on every initialisation, including reused parameters: params receives a
		// PendingIntent for CCPCallInActivity, and FLAG_UPDATE_CURRENT reuses a matching existing
		// one with the new extras.
		Intent intent = new Intent(avService, CCPCallInActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(avService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		params.setPendingIntent(pendingIntent);
		params.setOnECVoipListener(this);
		try {
			Log.i(TAG, "~~~~~ AVService ECDevice go login~~~~~");
			// Only a thrown exception is reported, as FAIL; a login that returns normally posts no
			// AVRegisterResult here.
			ECDevice.login(params);
		} catch (Exception e) {
			Log.i(TAG, "~~~~~ AVService ECDevice login fail~~~~~");
			EventBus.getDefault().post(new AVRegisterResult(AVRegisterResult.Status.FAIL, e.getLocalizedMessage()));
			return;
		}
		Log.i(TAG, "~~~~~ AVService ECDevice login sucess~~~~~");
	}

	@Override
	public void onError(Exception exception) {
		Log.i(TAG, "~~~~~ AVService Init onError ~~~~~");
		// Uninitialising before reporting FAIL is meant to let a later AVRegister take the
		// ECDevice.initial path again.
		ECDevice.unInitial();
		EventBus.getDefault().post(new AVRegisterResult(AVRegisterResult.Status.FAIL, exception.getLocalizedMessage()));
	}
}
