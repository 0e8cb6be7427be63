/*
 * Loads plugin declarations from the plugins XML resource into one list held by a lazily created
 * singleton. getPlugins returns an empty list until parsePlugin has been called with a Context,
 * and each call to parsePlugin clears the list and fills it again. Parse errors are only logged,
 * so after a failure the list may hold just the entries read before it.
 */
package com.solveren.weilian;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.solveren.huanbao.R;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

/**
 * 扩展模块管理: reads the plugin list from res/xml/plugins.xml.
 */
public class PluginManager {
	private static final String TAG = PluginManager.class.getSimpleName();
	private static PluginManager instance;
	private final ArrayList<PluginEntry> plugins = new ArrayList<PluginEntry>();

	/**
	 * One plugin tag: name and value hold the attributes as given, or null when they are absent,
	 * and onload is true only when the attribute equals AppConfigManager.PUGIN_ON.
	 */
	public static class PluginEntry {
		public String mPluginName;
		public String mPluginClass;
		public boolean mOnload;
	}

	/**
	 * Synchronized so that concurrent first calls get the same instance.
	 */
	public static synchronized PluginManager getInstance() {
		if (instance == null) {
			instance = new PluginManager();
		}
		return instance;
	}

	/**
	 * Reads every &lt;plugin name="" value="" onload=""/&gt; entry; a second call reads the list anew
	 * instead of adding to it.
	 */
	public void parsePlugin(Context context) {
		plugins.clear();
		XmlResourceParser xml = context.getResources().getXml(R.xml.plugins);
		try {
			for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
				if (event == XmlPullParser.START_TAG && "plugin".equals(xml.getName())) {
					PluginEntry entry = new PluginEntry();
					entry.mPluginName = xml.getAttributeValue(null, "name");
					entry.mPluginClass = xml.getAttributeValue(null, "value");
					entry.mOnload = AppConfigManager.PUGIN_ON.equals(xml.getAttributeValue(null, "onload"));
					plugins.add(entry);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "plugins.xml cannot be read: " + e.getMessage());
		} finally {
			// The parser is closed in finally, so it is released after an error as well.
			xml.close();
		}
	}

	/**
	 * Returns the live list rather than a copy, so callers see later reparsing and any change they
	 * make alters the shared state.
	 */
	public ArrayList<PluginEntry> getPlugins() {
		return plugins;
	}
}
