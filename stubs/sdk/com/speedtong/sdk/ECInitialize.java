package com.speedtong.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vendor VoIP SDK's login parameters (see ECDevice).
 */
public class ECInitialize {
	private final Map<String, Object> params = new HashMap<String, Object>();
	private ECDevice.OnECDeviceConnectListener connectListener;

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
