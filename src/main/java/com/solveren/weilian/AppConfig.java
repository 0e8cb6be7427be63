/*
 * Reads named settings through WeiLian.getProperty and hands them out as typed values. Most
 * getters return the raw string, two join a domain with an action path, two parse version numbers
 * to int, and four turn a delimited tab list into key@value strings. The class keeps no state of
 * its own, so every call re-reads its property, and the getters can be called in any order.
 */
package com.solveren.weilian;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置管理类
 */
public class AppConfig {
	/**
	 * 获取微脸域名
	 */
	public static String getWeiLianDomain() {
		String domain = WeiLian.getProperty("config_weilian_domain");
		String action = WeiLian.getProperty("config_weilian_action");
		// Domain and action path are joined with no separator added, so any slash between them
		// must already be part of one of the two property values.
		return domain + action;
	}

	/**
	 * 获取微脸上传域名
	 */
	public static String getWeiLianUploadDomain() {
		// Shares the domain property with getWeiLianDomain and swaps only the action part, so
		// changing config_weilian_domain moves both URLs.
		String domain = WeiLian.getProperty("config_weilian_domain");
		String action = WeiLian.getProperty("config_weilian_action_upload");
		return domain + action;
	}

	/**
	 * 获取微脸AppKey
	 */
	public static String getWeiLianAppKey() {
		return WeiLian.getProperty("config_weilian_appkey");
	}

	/**
	 * 获取微脸AppSecret
	 */
	public static String getWeiLianAppSecret() {
		return WeiLian.getProperty("config_weilian_appserect");
	}

	/**
	 * 获取主轴域名
	 */
	public static String getSpindleDomain() {
		return WeiLian.getProperty("config_spindle_domain");
	}

	/**
	 * 获取主轴yi域名
	 */
	public static String getSpindleDomainYi() {
		return WeiLian.getProperty("config_spindle_domain_yi");
	}

	/**
	 * 获取主轴文件域名
	 */
	public static String getSpindleFileServer() {
		return WeiLian.getProperty("config_spindle_file_server");
	}

	/**
	 * 获取主轴Ip
	 */
	public static String getSpindleServerIp() {
		return WeiLian.getProperty("config_spindle_server_ip");
	}

	/**
	 * 获取主轴AppCode
	 */
	public static String getSpindleAppCode() {
		return WeiLian.getProperty("config_spindle_app_code");
	}

	/**
	 * 获取主轴EncryptCode
	 */
	public static String getSpindleEncryptCode() {
		return WeiLian.getProperty("config_spindle_encrypt_code");
	}

	/**
	 * 获取视频会议域名
	 */
	public static String getVideoDomain() {
		return WeiLian.getProperty("config_video_domain");
	}

	/**
	 * 获取直播域名
	 */
	public static String getLiveVideoDomain() {
		return WeiLian.getProperty("config_video_domain_live");
	}

	/**
	 * 获取openfire域名
	 */
	public static String getOpenfireDomain() {
		return WeiLian.getProperty("config_openfire_domain");
	}

	/**
	 * 获取openfireService
	 */
	public static String getOpenfireService() {
		return WeiLian.getProperty("config_openfire_service");
	}

	/**
	 * 获取openfirePort
	 */
	public static String getOpenfirePort() {
		return WeiLian.getProperty("config_openfire_port");
	}

	/**
	 * 获取openfire插件地址
	 */
	public static String getOpenfirePluginAddress() {
		return WeiLian.getProperty("config_openfire_plugin_address");
	}

	/**
	 * 获取CCPService
	 */
	public static String getCCPService() {
		return WeiLian.getProperty("config_ccp_service");
	}

	/**
	 * 获取CCPPort
	 */
	public static String getCCPPort() {
		return WeiLian.getProperty("config_ccp_port");
	}

	/**
	 * 获取最小支持版本号
	 */
	public static int getUpgradeMinSupportedVersion() {
		int vesion = 0;
		String minVesionSupportedVersion = WeiLian.getProperty("config_upgrade_min_supported_version");
		// An empty or missing value leaves the default of 0. A non-numeric one such as "12a"
		// throws NumberFormatException, which is swallowed, so the result is also 0, while "120"
		// gives 120.
		if (!TextUtils.isEmpty(minVesionSupportedVersion)) {
			try {
				vesion = Integer.parseInt(minVesionSupportedVersion);
			} catch (NumberFormatException e) {
			}
		}
		return vesion;
	}

	/**
	 * 获取最新版本号
	 */
	public static int getUpgradeVersionCode() {
		int vesion = 0;
		String currentVersionCode = WeiLian.getProperty("config_upgrade_versioncode");
		// Same parsing as the minimum version: empty or unparsable text yields 0, so callers
		// comparing version codes see 0 rather than an error.
		if (!TextUtils.isEmpty(currentVersionCode)) {
			try {
				vesion = Integer.parseInt(currentVersionCode);
			} catch (NumberFormatException e) {
			}
		}
		return vesion;
	}

	/**
	 * 获取最新版本名称
	 */
	public static String getUpgradeVersionName() {
		return WeiLian.getProperty("config_upgrade_versionname");
	}

	/**
	 * 获取版本更新描述
	 */
	public static String getUpgradeDesc() {
		return WeiLian.getProperty("config_upgrade_desc");
	}

	/**
	 * 获取APK下载URL
	 */
	public static String getUpgradeApkDownloadUrl() {
		return WeiLian.getProperty("config_upgrade_apk_download_url");
	}

	/**
	 * 获取vpint标签项, 每项格式为key@value
	 */
	public static String[] getTabItemVPoint() {
		// Example: "a&##&A@##@b&##&B&##&x@##@c" becomes {"a@A", "b@B"}. Items are split on @##@
		// and fields on &##&, only the first two fields are kept, and an item without a second
		// field, like "c", is dropped.
		List<String> list = new ArrayList<>();
		String vpointTabItemProperty = WeiLian.getProperty("config_tab_vpint");
		if (!TextUtils.isEmpty(vpointTabItemProperty)) {
			// String.split takes a regular expression, but these delimiters hold no special
			// characters, so they match literally; trailing empty items are removed by split.
			String[] vpointItemArray = vpointTabItemProperty.split("@##@");
			if (vpointItemArray != null && vpointItemArray.length > 0) {
				for (String s : vpointItemArray) {
					String[] vpointKeyValueArray = s.split("&##&");
					if (vpointKeyValueArray != null && vpointKeyValueArray.length > 1) {
						list.add(vpointKeyValueArray[0] + "@" + vpointKeyValueArray[1]);
					}
				}
			}
		}
		// An empty or missing property gives an empty array, never null.
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 获取阶段标签项, 每项格式为key@value
	 */
	public static String[] getTabItemStage() {
		// Parses config_tab_stage exactly like getTabItemVPoint parses its property; any change to
		// the delimiter rules must be kept in step across all four tab getters.
		List<String> list = new ArrayList<>();
		String stageTabItemProperty = WeiLian.getProperty("config_tab_stage");
		if (!TextUtils.isEmpty(stageTabItemProperty)) {
			String[] stageItemArray = stageTabItemProperty.split("@##@");
			if (stageItemArray != null && stageItemArray.length > 0) {
				for (String s : stageItemArray) {
					String[] stageKeyValueArray = s.split("&##&");
					if (stageKeyValueArray != null && stageKeyValueArray.length > 1) {
						list.add(stageKeyValueArray[0] + "@" + stageKeyValueArray[1]);
					}
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 获取ui标签项, 每项格式为key@value
	 */
	public static String[] getTabItemUI() {
		// Same parsing applied to config_tab_ui.
		List<String> list = new ArrayList<>();
		String uiTabItemProperty = WeiLian.getProperty("config_tab_ui");
		if (!TextUtils.isEmpty(uiTabItemProperty)) {
			String[] uiItemArray = uiTabItemProperty.split("@##@");
			if (uiItemArray != null && uiItemArray.length > 0) {
				for (String s : uiItemArray) {
					String[] uiKeyValueArray = s.split("&##&");
					if (uiKeyValueArray != null && uiKeyValueArray.length > 1) {
						list.add(uiKeyValueArray[0] + "@" + uiKeyValueArray[1]);
					}
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * 获取ss标签项, 每项格式为key@value
	 */
	public static String[] getTabItemSS() {
		// Same parsing applied to config_tab_ss; an item whose key field is empty, as in "&##&X",
		// still passes the length check and yields "@X".
		List<String> list = new ArrayList<>();
		String ssTabItemProperty = WeiLian.getProperty("config_tab_ss");
		if (!TextUtils.isEmpty(ssTabItemProperty)) {
			String[] ssItemArray = ssTabItemProperty.split("@##@");
			if (ssItemArray != null && ssItemArray.length > 0) {
				for (String s : ssItemArray) {
					String[] ssKeyValueArray = s.split("&##&");
					if (ssKeyValueArray != null && ssKeyValueArray.length > 1) {
						list.add(ssKeyValueArray[0] + "@" + ssKeyValueArray[1]);
					}
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

}
