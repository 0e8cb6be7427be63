/*
 * Update descriptor: the latest versionCode and versionName, the lowest supported code, a
 * description and a download URL.
 */
package com.solveren.weilian.basic.models.appconfig;

public class UpgradeInfo {
    public int minSupportedVersion;
    public int versionCode;
    public String versionName;
    public String desc;
    public String apkDownloadUrl;
}
