package org.apache.cordova.api;

import org.json.JSONObject;

/**
 * Stand-in for Cordova's CallbackContext: hands a plugin's result back to the page script that
 * made the call, through window.cordova.callbackFromNative(callbackId, ok, message).
 */
public class CallbackContext {
	private final String callbackId;
	private final CordovaWebView webView;
	private boolean finished;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public void success() {
		send(true, null);
	}

	public void success(String message) {
		send(true, message);
	}

	public void error(String message) {
		send(false, message);
	}

	private void send(boolean ok, String message) {
		if (finished) {
			return;
		}
		finished = true;
		webView.sendJavascript("window.cordova && cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
				+ ok + "," + (message == null ? "null" : JSONObject.quote(message)) + ");");
	}
}
