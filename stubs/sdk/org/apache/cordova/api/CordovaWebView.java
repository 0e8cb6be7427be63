package org.apache.cordova.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Cordova's web view: a WebView whose pages call native plugins through
 * window._cordovaNative.exec(service, action, callbackId, argsJson). Services are looked up by
 * name in res/xml/config.xml (&lt;plugin name="…" value="class"/&gt;) and created on first use. The hosting context must be a {@link CordovaInterface}.
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class CordovaWebView extends WebView {
	private static final String TAG = "CordovaWebView";
	private final Map<String, String> pluginClasses = new HashMap<String, String>();
	private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();

	public CordovaWebView(Context context) {
		this(context, null);
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient());
		readConfig(context);
		addJavascriptInterface(new Object() {
			@JavascriptInterface
			public boolean exec(String service, String action, String callbackId, String args) {
				return CordovaWebView.this.exec(service, action, callbackId, args);
			}
		}, "_cordovaNative");
	}

	private void readConfig(Context context) {
		int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
		if (id == 0) {
			return;
		}
		try {
			XmlResourceParser xml = context.getResources().getXml(id);
			for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				if ("plugin".equals(xml.getName())) {
					pluginClasses.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
				}
			}
			xml.close();
		} catch (Exception e) {
			Log.e(TAG, "config.xml: " + e);
		}
	}

	/** The plugin registered under this service name, created on first use; null if none loads. */
	public CordovaPlugin getPlugin(String service) {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin == null && pluginClasses.containsKey(service)) {
			try {
				plugin = (CordovaPlugin) Class.forName(pluginClasses.get(service)).newInstance();
				plugin.initialize((CordovaInterface) getContext(), this);
				plugins.put(service, plugin);
			} catch (Exception e) {
				Log.e(TAG, "plugin " + service + " can't be loaded: " + e);
			}
		}
		return plugin;
	}

	/** Runs a page's call on the UI thread; false if the service or the action is unknown. */
	public boolean exec(final String service, final String action, final String callbackId, final String args) {
		final CordovaPlugin plugin = getPlugin(service);
		if (plugin == null) {
			return false;
		}
		post(new Runnable() {
			@Override
			public void run() {
				CallbackContext callback = new CallbackContext(callbackId, CordovaWebView.this);
				try {
					if (!plugin.execute(action, new JSONArray(args == null ? "[]" : args), callback)) {
						callback.error("invalid action: " + action);
					}
				} catch (Exception e) {
					callback.error(String.valueOf(e.getMessage()));
				}
			}
		});
		return true;
	}

	public void sendJavascript(final String script) {
		post(new Runnable() {
			@Override
			public void run() {
				loadUrl("javascript:" + script);
			}
		});
	}
}
