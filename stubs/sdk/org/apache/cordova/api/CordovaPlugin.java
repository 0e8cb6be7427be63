package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for Cordova's CordovaPlugin: a native service that page scripts call by name with an
 * action and JSON arguments. CordovaWebView sets {@link #cordova} and {@link #webView} before the
 * first call.
 */
public abstract class CordovaPlugin {
	public CordovaInterface cordova;
	public CordovaWebView webView;

	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	/** @return false when the action is unknown */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return false;
	}
}
