/*
 * Holds a parsed application configuration as public fields: nested groups for version, service
 * endpoints and upgrade data, plus five lists of named URL items. toString renders every non-null
 * group and non-empty list as a multi-line dump. saveConfigToWeiLianProperty writes the groups and
 * four of the lists into WeiLian properties under fixed keys, joining each list into one string
 * with the two separator constants. overrideConfigForTest rewrites only the weilian domain key, so
 * it must run after saveConfigToWeiLianProperty; a later save with a non-null weilian group puts
 * the configured domain back.
 */
package com.solveren.weilian.basic.models.appconfig;

import android.util.Log;

import com.solveren.weilian.WeiLian;

import java.util.List;

public class AppConfigInfo {
    public static final String SPLITE_ITEM = "@##@";
    public static final String SPLITE_KEY_VALUE = "&##&";
    /**
     * Any group may be null; toString and saveConfigToWeiLianProperty both skip a null group
     * instead of failing.
     */
    public Version version;
    public Weilian weilian;
    public Spindle spindle;
    public Video video;
    public Openfire openfire;
    public CCP ccp;
    /**
     * Item lists may be null or empty; both cases are skipped the same way, and an empty list
     * writes no property.
     */
    public List<Item> vpointItems;
    public List<Item> stageItems;
    public List<Item> uiItems;
    public List<Item> ssItems;
    public List<Item> meItems;
    public UpgradeInfo upgradeInfo;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (null != version) {
            sb.append("Version");
            sb.append("\n").append("~~~~~versionCode=" + version.versionCode);
            sb.append("\n").append("~~~~~versionName=" + version.versionName);
            sb.append("\n").append("~~~~~date=" + version.date);
            sb.append("\n").append("~~~~~desc=" + version.desc);
        }
        if (null != weilian) {
            sb.append("\n").append("Weilian");
            sb.append("\n").append("~~~~~app_key=" + weilian.appKey);
            sb.append("\n").append("~~~~~app_secret=" + weilian.appSecret);
            sb.append("\n").append("~~~~~domain=" + weilian.domain);
            sb.append("\n").append("~~~~~action=" + weilian.action);
            sb.append("\n").append("~~~~~upload_action=" + weilian.uploadAction);
        }
        if (null != spindle) {
            sb.append("\n").append("Spindle");
            sb.append("\n").append("~~~~~domain=" + spindle.domain);
            sb.append("\n").append("~~~~~yi_domain=" + spindle.yiDomain);
            sb.append("\n").append("~~~~~fileServer=" + spindle.fileServer);
            sb.append("\n").append("~~~~~serverIp=" + spindle.serverIp);
            sb.append("\n").append("~~~~~appCode=" + spindle.appCode);
            sb.append("\n").append("~~~~~encryptCode=" + spindle.encryptCode);
        }
        if (null != video) {
            sb.append("\n").append("Video");
            sb.append("\n").append("~~~~~domain=" + video.domain);
            sb.append("\n").append("~~~~~live_domain=" + video.liveDomain);
        }
        if (null != openfire) {
            sb.append("\n").append("Openfire");
            sb.append("\n").append("~~~~~domain=" + openfire.domain);
            sb.append("\n").append("~~~~~service=" + openfire.service);
            sb.append("\n").append("~~~~~port=" + openfire.port);
            sb.append("\n").append("~~~~~plugin_address=" + openfire.pluginAddress);
        }
        if (null != ccp) {
            sb.append("\n").append("CCP");
            sb.append("\n").append("~~~~~service=" + ccp.service);
            sb.append("\n").append("~~~~~port=" + ccp.port);
        }

        // A null element inside a list would throw NullPointerException on item.name; the same
        // loop shape repeats for all five lists.
        if (null != vpointItems && vpointItems.size() > 0) {
            sb.append("\n").append("视点tab项");
            for (Item item : vpointItems) {
                sb.append("\n").append("~~~~~item name=" + item.name + ",  url=" + item.url);
            }
        }
        if (null != stageItems && stageItems.size() > 0) {
            sb.append("\n").append("场景tab项");
            for (Item item : stageItems) {
                sb.append("\n").append("~~~~~item name=" + item.name + ",  url=" + item.url);
            }
        }
        if (null != uiItems && uiItems.size() > 0) {
            sb.append("\n").append("互动tab项");
            for (Item item : uiItems) {
                sb.append("\n").append("~~~~~item name=" + item.name + ",  url=" + item.url);
            }
        }
        if (null != ssItems && ssItems.size() > 0) {
            sb.append("\n").append("翌轴tab项");
            for (Item item : ssItems) {
                sb.append("\n").append("~~~~~item name=" + item.name + ",  url=" + item.url);
            }
        }
        if (null != meItems && meItems.size() > 0) {
            sb.append("\n").append("我的tab项");
            for (Item item : meItems) {
                sb.append("\n").append("~~~~~item name=" + item.name + ",  url=" + item.url);
            }
        }
        if (null != upgradeInfo) {
            sb.append("\n").append("版本升级信息");
            sb.append("\n").append("~~~~~minSupportedVersion=" + upgradeInfo.minSupportedVersion);
            sb.append("\n").append("~~~~~versionCode=" + upgradeInfo.versionCode);
            sb.append("\n").append("~~~~~versionName=" + upgradeInfo.versionName);
            sb.append("\n").append("~~~~~desc=" + upgradeInfo.desc);
            sb.append("\n").append("~~~~~apkDownloadUrl=" + upgradeInfo.apkDownloadUrl);
        }
        return sb.toString();
    }

    /**
     * Only non-null groups are written, so this call leaves the keys of a null group untouched.
     * Int fields go through String.valueOf, while String fields, nulls included, are passed
     * straight to WeiLian.setProperty.
     */
    public void saveConfigToWeiLianProperty() {
        if (null != version) {
            WeiLian.setProperty("config_version_versionCode", String.valueOf(version.versionCode));
            WeiLian.setProperty("config_version_versionName", version.versionName);
            WeiLian.setProperty("config_version_date", version.date);
            WeiLian.setProperty("config_version_desc", version.desc);
        }

        if (null != weilian) {
            WeiLian.setProperty("config_weilian_appkey", weilian.appKey);
            // Keys must match their readers exactly, spelling included, because nothing here maps
            // or checks them.
            WeiLian.setProperty("config_weilian_appserect", weilian.appSecret);
            WeiLian.setProperty("config_weilian_domain", weilian.domain);
            WeiLian.setProperty("config_weilian_action", weilian.action);
            WeiLian.setProperty("config_weilian_action_upload", weilian.uploadAction);
        }
        if (null != spindle) {
            WeiLian.setProperty("config_spindle_domain", spindle.domain);
            WeiLian.setProperty("config_spindle_domain_yi", spindle.yiDomain);
            WeiLian.setProperty("config_spindle_file_server", spindle.fileServer);
            WeiLian.setProperty("config_spindle_server_ip", spindle.serverIp);
            WeiLian.setProperty("config_spindle_app_code", spindle.appCode);
            WeiLian.setProperty("config_spindle_encrypt_code", spindle.encryptCode);
        }
        if (null != video) {
            WeiLian.setProperty("config_video_domain", video.domain);
            WeiLian.setProperty("config_video_domain_live", video.liveDomain);
        }
        if (null != openfire) {
            WeiLian.setProperty("config_openfire_domain", openfire.domain);
            WeiLian.setProperty("config_openfire_service", openfire.service);
            // port is an int, so a port that was never assigned is stored as the text 0 rather
            // than omitted.
            WeiLian.setProperty("config_openfire_port", String.valueOf(openfire.port));
            WeiLian.setProperty("config_openfire_plugin_address", openfire.pluginAddress);
        }
        if (null != ccp) {
            WeiLian.setProperty("config_ccp_service", ccp.service);
            WeiLian.setProperty("config_ccp_port", String.valueOf(ccp.port));
        }
        if (null != upgradeInfo) {
            WeiLian.setProperty("config_upgrade_min_supported_version", String.valueOf(upgradeInfo.minSupportedVersion));
            WeiLian.setProperty("config_upgrade_versioncode", String.valueOf(upgradeInfo.versionCode));
            WeiLian.setProperty("config_upgrade_versionname", upgradeInfo.versionName);
            WeiLian.setProperty("config_upgrade_desc", upgradeInfo.desc);
            WeiLian.setProperty("config_upgrade_apk_download_url", upgradeInfo.apkDownloadUrl);
        }

        // sb and itemFullUrl are reused, but each list gets a fresh builder, so no text carries
        // over between keys.
        StringBuilder sb;
        String itemFullUrl;
        // Only the vpoint, stage, ui and ss lists are persisted; meItems appears in toString but
        // is not written here.
        if (null != vpointItems && vpointItems.size() > 0) {
            sb = new StringBuilder();
            for (Item item : vpointItems) {
                // StringBuilder.append writes a null name or url as the text null.
                sb.append(item.name).append(SPLITE_KEY_VALUE).append(item.url).append(SPLITE_ITEM);
            }
            if (sb.length() > 0) {
                // Drops the trailing separator: one item (a, u) builds a&##&u@##@, lastIndexOf
                // finds position 6, and the substring is a&##&u. The final SPLITE_ITEM is always
                // the last thing appended, so lastIndexOf finds it even if a url contains the
                // marker.
                itemFullUrl = sb.substring(0, sb.lastIndexOf(SPLITE_ITEM));
                WeiLian.setProperty("config_tab_vpint", itemFullUrl);
            }
        }
        if (null != stageItems && stageItems.size() > 0) {
            sb = new StringBuilder();
            for (Item item : stageItems) {
                sb.append(item.name).append(SPLITE_KEY_VALUE).append(item.url).append(SPLITE_ITEM);
            }
            if (sb.length() > 0) {
                itemFullUrl = sb.substring(0, sb.lastIndexOf(SPLITE_ITEM));
                WeiLian.setProperty("config_tab_stage", itemFullUrl);
            }
        }
        if (null != uiItems && uiItems.size() > 0) {
            sb = new StringBuilder();
            for (Item item : uiItems) {
                sb.append(item.name).append(SPLITE_KEY_VALUE).append(item.url).append(SPLITE_ITEM);
            }
            if (sb.length() > 0) {
                itemFullUrl = sb.substring(0, sb.lastIndexOf(SPLITE_ITEM));
                WeiLian.setProperty("config_tab_ui", itemFullUrl);
            }
        }
        if (null != ssItems && ssItems.size() > 0) {
            sb = new StringBuilder();
            for (Item item : ssItems) {
                sb.append(item.name).append(SPLITE_KEY_VALUE).append(item.url).append(SPLITE_ITEM);
            }
            if (sb.length() > 0) {
                itemFullUrl = sb.substring(0, sb.lastIndexOf(SPLITE_ITEM));
                WeiLian.setProperty("config_tab_ss", itemFullUrl);
            }
        }
    }

    /**
     * Writes a fixed domain over config_weilian_domain and logs it, touching no other key and no
     * field of this object.
     */
    public void overrideConfigForTest() {
        String weilianDomain = "http://172.19.5.135:8080";
        WeiLian.setProperty("config_weilian_domain", weilianDomain);
        Log.i("AppConfig", "~~~~~ override WeiLianDomain domain=" + weilianDomain);
    }
}
