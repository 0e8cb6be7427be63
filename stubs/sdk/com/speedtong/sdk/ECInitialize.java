package com.speedtong.sdk;

import android.app.PendingIntent;

import com.speedtong.sdk.core.model.VoipCallUserInfo;
import com.speedtong.sdk.core.voip.listener.OnVoipListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor VoIP SDK's login parameters (see ECDevice).
 */
public class ECInitialize {
	private final Map<String, Object> params = new HashMap<String, Object>();
	private ECDevice.OnECDeviceConnectListener connectListener;
	private OnVoipListener voipListener;
	private PendingIntent pendingIntent;

	public void setServerIP(String ip) {
		params.put("serverIP", ip);
	}

	public void setServerPort(int port) {
		params.put("serverPort", port);
	}

	public void setSid(String sid) {
		params.put("sid", sid);
	}

	public void setSidToken(String token) {
		params.put("sidToken", token);
	}

	public void setSubId(String subId) {
		params.put("subId", subId);
	}

	public void setSubToken(String subToken) {
		params.put("subToken", subToken);
	}

	public void setOnECDeviceConnectListener(ECDevice.OnECDeviceConnectListener listener) {
		connectListener = listener;
	}

	public void setVoipCallUserInfo(VoipCallUserInfo info) {
		params.put("voipCallUserInfo", info);
	}

	/** 来电时以来电信息(caller/callid/calltype)填充并发送 */
	public void setPendingIntent(PendingIntent intent) {
		pendingIntent = intent;
	}

	public void setOnECVoipListener(OnVoipListener listener) {
		voipListener = listener;
	}

	public Map<String, Object> getInitializeParams() {
		return params;
	}

	OnVoipListener getOnECVoipListener() {
		return voipListener;
	}

	PendingIntent getPendingIntent() {
		return pendingIntent;
	}

	ECDevice.OnECDeviceConnectListener getOnECDeviceConnectListener() {
		return connectListener;
	}

	String getServerIP() {
		return (String) params.get("serverIP");
	}

	int getServerPort() {
		Object port = params.get("serverPort");
		return port == null ? 0 : (Integer) port;
	}

	String getSid() {
		return (String) params.get("sid");
	}

	String getSidToken() {
		return (String) params.get("sidToken");
	}
}
