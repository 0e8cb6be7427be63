/*
 * Passes error logs unchanged to the core NLog.
 */
package com.solveren.weilian.plugins.im.utils;

/**
 * IM插件日志，同com.sd.core.utils.NLog
 */
public class NLog {

	public static void e(String tag, String msg) {
		com.sd.core.utils.NLog.e(tag, msg);
	}
}
