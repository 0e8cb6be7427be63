/*
 * Constants for the SDK version string, the local database schema version, the minimum and target
 * Android API levels, and the bundled asmack library version.
 */
package com.solveren.im.version;

public class Version {
	/**
	 * SDK版本号
	 */
	public static final String SEIM_SDK_VERSION = "V0.1.1";

	/**
	 * 数据库的版本号
	 */
	public static final int SEIM_DB = 1;

	/**
	 * 最小版本号
	 */
	public static final int SEIM_MIN_SDK_VERSION = 8;

	/**
	 * 目标版本号
	 */
	public static final int SEIM_TARGET_SDK_VERSION = 19;

	/**
	 * ASMACK库版本号
	 */
	public static final String ASMACK_VERSION = "v4.0.5";

}
