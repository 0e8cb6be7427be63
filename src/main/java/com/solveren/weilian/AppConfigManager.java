/*
 * Builds an AppConfigInfo from an XML app configuration stream in one forward pass, and separately
 * logs a summary of the configuration values that WeiLian exposes as properties. parse keeps one
 * local builder per section. A section's start tag creates its builder, and the leaf tags inside
 * write their text into whichever builders are currently non-null. The section's end tag hands the
 * builder to the AppConfigInfo and resets it to null. printAppConfigInfo does not depend on parse;
 * it reads every value through WeiLian.getProperty.
 */
package com.solveren.weilian;

import android.text.TextUtils;
import android.util.Log;

import com.solveren.weilian.basic.models.appconfig.AppConfigInfo;
import com.solveren.weilian.basic.models.appconfig.CCP;
import com.solveren.weilian.basic.models.appconfig.Item;
import com.solveren.weilian.basic.models.appconfig.Openfire;
import com.solveren.weilian.basic.models.appconfig.Spindle;
import com.solveren.weilian.basic.models.appconfig.UpgradeInfo;
import com.solveren.weilian.basic.models.appconfig.Version;
import com.solveren.weilian.basic.models.appconfig.Video;
import com.solveren.weilian.basic.models.appconfig.Weilian;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * App配置信息解析类
 */
public class AppConfigManager {

    /**
     * Log tag shared by the parse failure message and the printed summary.
     */
    private static final String TAG = AppConfigManager.class.getSimpleName();
    public static final String PUGIN_ON = "true";
    // 配置信息根节点
    private static final String TAG_CONFIG = "config";
    // 版本
    private static final String TAG_VERSION = "version";
    /**
     * These two leaf names and desc are matched both inside version and inside upgrade_android;
     * parse tests only these constants for both sections.
     */
    private static final String TAG_VERSION_CODE = "versionCode";
    private static final String TAG_VERSION_NAME = "versionName";
    private static final String TAG_DATE = "date";
    private static final String TAG_DESC = "desc";
    // 微联配置信息
    private static final String TAG_WEILIAN = "weilian";
    /**
     * Leaf tags of the weilian section; parse stores them only while a weilian builder is open.
     */
    private static final String TAG_WEILIAN_APP_KEY = "app_key";
    private static final String TAG_WEILIAN_APP_SECRET = "app_secret";
    /**
     * The name domain is matched once for four sections: weilian, spindle, video and openfire all
     * take it. The printed summary also uses this constant as the label of every domain line.
     */
    private static final String TAG_WEILIAN_DOMAIN = "domain";
    private static final String TAG_WEILIAN_ACTION = "action";
    private static final String TAG_WEILIAN_UPLOAD_ACTION = "upload_action";
    // spindle 主轴
    private static final String TAG_SPINDLE = "spindle";
    private static final String TAG_SPINDLE_YI_DOMAIN = "yi_domain";
    private static final String TAG_SPINDLE_FILE_SERVER = "file_server";
    /**
     * Tag matching ignores case, so serverip or SERVERIP would match this name as well.
     */
    private static final String TAG_SPINDLE_SERVER_IP = "serverIp";
    private static final String TAG_SPINDLE_APP_CODE = "appCode";
    private static final String TAG_SPINDLE_ENCRYPT_CODE = "encryptCode";
    // video
    private static final String TAG_VIDEO = "video";
    private static final String TAG_VIDEO_LIVE_DOMAIN = "live_domain";
    // openfire
    private static final String TAG_OPENFIRE = "openfire";
    /**
     * These carry the same strings as TAG_CCP_SERVICE and TAG_CCP_PORT; parse tests only these
     * openfire constants and sends the value to openfire, ccp or both, depending on which builder
     * is open, while the CCP constants serve only as summary labels.
     */
    private static final String TAG_OPENFIRE_SERVICE = "service";
    private static final String TAG_OPENFIRE_PORT = "port";
    private static final String TAG_OPENFIRE_PLUGIN_ADDRESS = "plugin_address";
    // ccp
    private static final String TAG_CCP = "ccp";
    private static final String TAG_CCP_SERVICE = "service";
    private static final String TAG_CCP_PORT = "port";
    // 视频点播
    private static final String TAG_VOD = "vpoint";
    /**
     * item is the entry tag of every list section (vpoint, stage, ui, ss, me), and its data comes
     * from the name and url attributes rather than from element text.
     */
    private static final String TAG_VOD_ITEM = "item";
    private static final String TAG_VOD_ITEM_NAME = "name";
    private static final String TAG_VOD_ITEM_URL = "url";
    // 视频直播
    private static final String TAG_LIVE = "stage";
    // 政务外网
    private static final String TAG_GOVERNMENT_NET = "ui";
    // 环保定制视频
    private static final String TAG_EPB_VIDEO = "ss";
    // “我”的页面
    private static final String TAG_ME = "me";
    // 版本升级配置信息
    private static final String TAG_UPGRADE = "upgrade_android";
    /**
     * The desc, versionCode and versionName upgrade constants are used only as labels in the
     * printed summary; parsing of those upgrade fields goes through the version constants.
     */
    private static final String TAG_UPGRADE_DESC = "desc";
    private static final String TAG_UPGRADE_MIN_SUPPORTED_VERSION = "min_supported_version";
    private static final String TAG_UPGRADE_VERSION_CODE = "versionCode";
    private static final String TAG_UPGRADE_VERSION_NAME = "versionName";
    private static final String TAG_UPGRADE_DOWNLOAD_URL = "apk_download_url";
    /**
     * Lazily created single instance; parse and printAppConfigInfo are static and never use it.
     */
    private static AppConfigManager appConfigManager;

    private AppConfigManager() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static AppConfigManager getInstance() {
        if (appConfigManager == null) {
            appConfigManager = new AppConfigManager();
        }
        return appConfigManager;
    }

    // 解析App配置信息，解析异常时返回已解析的部分
    public static AppConfigInfo parse(InputStream inputStream) throws IOException {
        // Stays null until a root config start tag is seen, so a null result means parsing stopped
        // or ended before any config element.
        AppConfigInfo info = null;
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            // With namespace awareness on, getName returns the local part of a prefixed tag, so a
            // prefix does not stop a match.
            factory.setNamespaceAware(true);
            XmlPullParser xmlPullParser = factory.newPullParser();
            // The given encoding is used to decode the stream instead of one detected from the XML
            // declaration.
            xmlPullParser.setInput(inputStream, "UTF-8");
            // The first event is START_DOCUMENT, which falls to the default branch.
            int eventType = xmlPullParser.getEventType();
            // Open section builders: each is null outside its section and is set back to null once
            // its end tag has attached it to info.
            Version version = null;
            Weilian weilian = null;
            Spindle spindle = null;
            Video video = null;
            Openfire openfire = null;
            CCP ccp = null;
            // One list serves all five list sections; each section start creates a fresh one, and
            // its end tag moves it into the matching field of info.
            List<Item> itemList = null;
            UpgradeInfo upgradeInfo = null;
            // Every event passes through this loop, including text and whitespace between tags;
            // only start and end tags do any work.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName returns null for text events; name is dereferenced only in the two tag
                // cases, where it is set.
                String name = xmlPullParser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // 配置信息根节点
                        if (name.equalsIgnoreCase(TAG_CONFIG)) {
                            // A second config start tag would replace this object and drop every
                            // section already attached to the first one.
                            info = new AppConfigInfo();
                        }
                        // 版本信息
                        else if (name.equalsIgnoreCase(TAG_VERSION)) {
                            version = new Version();
                        } else if (name.equalsIgnoreCase(TAG_VERSION_CODE)) {
                            // The open builder decides whether versionCode goes to version or to
                            // upgrade_android. nextText reads the element text and leaves the
                            // parser on the element's end tag, so the next() at the bottom of the
                            // loop steps past it.
                            if (version != null) {
                                String versionCode = xmlPullParser.nextText();
                                // Empty text leaves the int field at the model's default.
                                // Non-numeric text makes Integer.parseInt throw
                                // NumberFormatException, which is not caught here and leaves parse
                                // after the finally block has closed the stream.
                                if (!TextUtils.isEmpty(versionCode)) {
                                    version.versionCode = Integer.parseInt(versionCode);
                                }
                            }
                            // Reached for versionCode inside upgrade_android, where version is
                            // null unless a version section is still open.
                            if (upgradeInfo != null) {
                                String versionCode = xmlPullParser.nextText();
                                if (!TextUtils.isEmpty(versionCode)) {
                                    upgradeInfo.versionCode = Integer.parseInt(versionCode);
                                }
                            }
                        } else if (name.equalsIgnoreCase(TAG_VERSION_NAME)) {
                            // versionName is routed the same way as versionCode, by whichever of
                            // the two builders is open.
                            if (version != null) {
                                version.versionName = xmlPullParser.nextText();
                            }
                            if (upgradeInfo != null) {
                                upgradeInfo.versionName = xmlPullParser.nextText();
                            }
                        } else if (name.equalsIgnoreCase(TAG_DATE)) {
                            if (version != null) {
                                version.date = xmlPullParser.nextText();
                            }
                        } else if (name.equalsIgnoreCase(TAG_DESC)) {
                            // desc is shared between version and upgrade_android in the same way;
                            // date has no upgrade counterpart.
                            if (version != null) {
                                version.desc = xmlPullParser.nextText();
                            }
                            if (upgradeInfo != null) {
                                upgradeInfo.desc = xmlPullParser.nextText();
                            }
                        }
                        // 微联配置信息
                        else if (name.equalsIgnoreCase(TAG_WEILIAN)) {
                            // Creating the builder is what enables the leaf branches below; a leaf
                            // seen before this start tag is skipped because its builder is still
                            // null.
                            weilian = new Weilian();
                        } else if (name.equalsIgnoreCase(TAG_WEILIAN_APP_KEY)) {
                            if (weilian != null) {
                                weilian.appKey = xmlPullParser.nextText();
                            }
                        } else if (name.equalsIgnoreCase(TAG_WEILIAN_APP_SECRET)) {
                            if (weilian != null) {
                                weilian.appSecret = xmlPullParser.nextText();
                            }
                        } else if (name.equalsIgnoreCase(TAG_WEILIAN_DOMAIN)) {
                            // One domain element can feed weilian, spindle, video or openfire, and
                            // the builder that is currently non-null alone decides which.
                            if (weilian != null) {
                                weilian.domain = xmlPullParser.nextText();
                            }
                            if (spindle != null) {
                                spindle.domain = xmlPullParser.nextText();
                            }
                            if (video != null) {
                                video.domain = xmlPullParser.nextText();
                            }
                            if (openfire != null) {
                                openfire.domain = xmlPullParser.nextText();
                            }
                        } else if (name.equalsIgnoreCase(TAG_WEILIAN_ACTION)) {
                            if (weilian != null) {
                                weilian.action = xmlPullParser.nextText();
                            }
                        } else if (name.equalsIgnoreCase(TAG_WEILIAN_UPLOAD_ACTION)) {
                            if (weilian != null) {
                                weilian.uploadAction = xmlPullParser.nextText();
                            }
                        }
                        // 主轴信息
                        else if (name.equalsIgnoreCase(TAG_SPINDLE)) {
                            spindle = new Spindle();
                        } else if (name.equalsIgnoreCase(TAG_SPINDLE_YI_DOMAIN)) {
                            if (spindle != null) {
                                spindle.yiDomain = xmlPullParser.nextText();
                            }
                        } else if (name.equalsIgnoreCase(TAG_SPINDLE_FILE_SERVER)) {
                            if (spindle != null) {
                                spindle.fileServer = xmlPullParser.nextText();
                            }
                        } else if (name.equalsIgnoreCase(TAG_SPINDLE_SERVER_IP)) {
                            if (spindle != null) {
                                spindle.serverIp = xmlPullParser.nextText();
                            }
                        } else if (name.equalsIgnoreCase(TAG_SPINDLE_APP_CODE)) {
                            if (spindle != null) {
                                spindle.appCode = xmlPullParser.nextText();
                            }
                        } else if (name.equalsIgnoreCase(TAG_SPINDLE_ENCRYPT_CODE)) {
                            if (spindle != null) {
                                spindle.encryptCode = xmlPullParser.nextText();
                            }
                        }
                        // 视频信息
                        else if (name.equalsIgnoreCase(TAG_VIDEO)) {
                            // video has only one leaf of its own; its domain arrives through the
                            // shared domain branch above.
                            video = new Video();
                        } else if (name.equalsIgnoreCase(TAG_VIDEO_LIVE_DOMAIN)) {
                            if (video != null) {
                                video.liveDomain = xmlPullParser.nextText();
                            }
                        }
                        // OPENFIRE信息
                        else if (name.equalsIgnoreCase(TAG_OPENFIRE)) {
                            openfire = new Openfire();
                        } else if (name.equalsIgnoreCase(TAG_OPENFIRE_SERVICE)) {
                            // service goes to openfire or ccp depending on the open builder,
                            // although only the openfire constant is tested.
                            if (openfire != null) {
                                openfire.service = xmlPullParser.nextText();
                            }
                            if (ccp != null) {
                                ccp.service = xmlPullParser.nextText();
                            }
                        } else if (name.equalsIgnoreCase(TAG_OPENFIRE_PORT)) {
                            if (openfire != null) {
                                // Same numeric handling as versionCode: empty text keeps the
                                // default port, and non-numeric text throws out of parse.
                                String port = xmlPullParser.nextText();
                                if (!TextUtils.isEmpty(port))
                                    openfire.port = Integer.parseInt(port);
                            }
                            if (ccp != null) {
                                String port = xmlPullParser.nextText();
                                if (!TextUtils.isEmpty(port))
                                    ccp.port = Integer.parseInt(port);
                            }
                        } else if (name.equalsIgnoreCase(TAG_OPENFIRE_PLUGIN_ADDRESS)) {
                            if (openfire != null) {
                                openfire.pluginAddress = xmlPullParser.nextText();
                            }
                        }
                        // CCP信息
                        else if (name.equalsIgnoreCase(TAG_CCP)) {
                            // ccp has no leaf branches of its own; its service and port are read
                            // through the openfire branches above.
                            ccp = new CCP();
                        }
                        // 视频点播点播信息
                        else if (name.equalsIgnoreCase(TAG_VOD)) {
                            // Every list section start creates a new list, so items gathered by an
                            // earlier list section that never closed are discarded.
                            itemList = new ArrayList<Item>();
                        }
                        // 视频直播信息
                        else if (name.equalsIgnoreCase(TAG_LIVE)) {
                            itemList = new ArrayList<Item>();
                        }
                        // 政务外网信息
                        else if (name.equalsIgnoreCase(TAG_GOVERNMENT_NET)) {
                            itemList = new ArrayList<Item>();
                        }
                        // 环保定制视频信息
                        else if (name.equalsIgnoreCase(TAG_EPB_VIDEO)) {
                            itemList = new ArrayList<Item>();
                        }
                        // “我”的页面信息
                        else if (name.equalsIgnoreCase(TAG_ME)) {
                            itemList = new ArrayList<Item>();
                        }
                        // 当前列表中的每个项目信息
                        else if (name.equalsIgnoreCase(TAG_VOD_ITEM)) {
                            // Each item start tag builds one Item from its name and url
                            // attributes; a missing or empty attribute leaves that field unset.
                            Item item = new Item();
                            String itemName = xmlPullParser.getAttributeValue(null, TAG_VOD_ITEM_NAME);
                            if (!TextUtils.isEmpty(itemName)) {
                                item.name = itemName;
                            }
                            String itemUrl = xmlPullParser.getAttributeValue(null, TAG_VOD_ITEM_URL);
                            if (!TextUtils.isEmpty(itemUrl)) {
                                item.url = itemUrl;
                            }
                            // An item outside any list section is built and then dropped.
                            if (itemList != null) {
                                itemList.add(item);
                            }
                        }
                        // app版本升级信息
                        else if (name.equalsIgnoreCase(TAG_UPGRADE)) {
                            // The upgrade builder also receives versionCode, versionName and desc
                            // through the shared branches above, besides its own
                            // min_supported_version and apk_download_url.
                            upgradeInfo = new UpgradeInfo();
                        } else if (name.equalsIgnoreCase(TAG_UPGRADE_MIN_SUPPORTED_VERSION)) {
                            if (upgradeInfo != null) {
                                String minSupportedVersion = xmlPullParser.nextText();
                                if (!TextUtils.isEmpty(minSupportedVersion)) {
                                    // Parsed like the other integers: empty text keeps the
                                    // default, and non-numeric text throws out of parse.
                                    upgradeInfo.minSupportedVersion = Integer.parseInt(minSupportedVersion);
                                }
                            }
                        } else if (name.equalsIgnoreCase(TAG_UPGRADE_DOWNLOAD_URL)) {
                            if (upgradeInfo != null) {
                                upgradeInfo.apkDownloadUrl = xmlPullParser.nextText();
                            }
                        }
                        break;
                    // End tags matter only for section elements; a leaf end tag was either already
                    // consumed by nextText or matches no branch.
                    case XmlPullParser.END_TAG:
                        // 版本信息
                        if (name.equalsIgnoreCase(TAG_VERSION)) {
                            // Without an earlier config start tag, info is null, so the finished
                            // section is neither attached nor reset and its builder stays open.
                            if (info != null) {
                                info.version = version;
                                // Resetting the builder lets later shared leaf names such as desc
                                // or domain go to the next section instead of this one.
                                version = null;
                            }
                        }
                        // 微联配置信息
                        else if (name.equalsIgnoreCase(TAG_WEILIAN)) {
                            if (info != null) {
                                info.weilian = weilian;
                                weilian = null;
                            }
                        }
                        // 主轴信息
                        else if (name.equalsIgnoreCase(TAG_SPINDLE)) {
                            if (info != null) {
                                info.spindle = spindle;
                                spindle = null;
                            }

                        }
                        // 视频信息
                        else if (name.equalsIgnoreCase(TAG_VIDEO)) {
                            if (info != null) {
                                info.video = video;
                                video = null;
                            }
                        }
                        // OPENFIRE信息
                        else if (name.equalsIgnoreCase(TAG_OPENFIRE)) {
                            if (info != null) {
                                info.openfire = openfire;
                                openfire = null;
                            }
                        }
                        // CCP信息
                        else if (name.equalsIgnoreCase(TAG_CCP)) {
                            if (info != null) {
                                info.ccp = ccp;
                                ccp = null;
                            }
                        }
                        // 视频点播相关信息
                        else if (name.equalsIgnoreCase(TAG_VOD)) {
                            if (info != null) {
                                // Stores whatever list is currently open, so an end tag without a
                                // matching start stores null.
                                info.vpointItems = itemList;
                                itemList = null;
                            }
                        }
                        // 视频直播相关信息
                        else if (name.equalsIgnoreCase(TAG_LIVE)) {
                            if (info != null) {
                                info.stageItems = itemList;
                                itemList = null;
                            }
                        }
                        // 政务外网相关信息
                        else if (name.equalsIgnoreCase(TAG_GOVERNMENT_NET)) {
                            if (info != null) {
                                info.uiItems = itemList;
                                itemList = null;
                            }
                        }
                        // 环保定制视频相关信息
                        else if (name.equalsIgnoreCase(TAG_EPB_VIDEO)) {
                            if (info != null) {
                                info.ssItems = itemList;
                                itemList = null;
                            }
                        }
                        // “我”的页面相关信息
                        else if (name.equalsIgnoreCase(TAG_ME)) {
                            if (info != null) {
                                info.meItems = itemList;
                                itemList = null;
                            }
                        } else if (name.equalsIgnoreCase(TAG_UPGRADE)) {
                            if (info != null) {
                                info.upgradeInfo = upgradeInfo;
                                upgradeInfo = null;
                            }
                        }
                        break;
                    default:
                        break;
                }
                // After a nextText call, this advance skips the leaf's end tag.
                eventType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            // A malformed document stops parsing here. info is still returned, holding only the
            // sections whose end tags were already reached; sections still open are lost.
            Log.e(TAG, "~~~~~~ 解析配置信息异常 info=" + e.getLocalizedMessage());
        } finally {
            // The stream is closed on every path, including parse failures and
            // NumberFormatException, so callers cannot reuse it; an IOException from close
            // propagates to the caller.
            inputStream.close();
        }
        return info;
    }

    // 打印AppConfig解析结果
    public static void printAppConfigInfo() {
        // Collects every value into one multi-line message, so the whole summary appears as a
        // single log entry.
        StringBuilder stringBuilder = new StringBuilder();
        // version信息
        String config_version = "Version";
        // If a property comes back null, string concatenation prints it as null.
        String versionCode = WeiLian.getProperty("config_version_versionCode");
        String versionName = WeiLian.getProperty("config_version_versionName");
        String dateVer = WeiLian.getProperty("config_version_date");
        String desc = WeiLian.getProperty("config_version_desc");
        stringBuilder.append(config_version);
        // Each line has the form ~~~~~name=value, for example ~~~~~versionCode=12 when the
        // property holds 12.
        stringBuilder.append("\n").append("~~~~~" + TAG_VERSION_CODE + "=" + versionCode);
        stringBuilder.append("\n").append("~~~~~" + TAG_VERSION_NAME + "=" + versionName);
        stringBuilder.append("\n").append("~~~~~" + TAG_DATE + "=" + dateVer);
        stringBuilder.append("\n").append("~~~~~" + TAG_DESC + "=" + desc);
        // 微联信息
        String weilian = "Weilian";
        String appkey = WeiLian.getProperty("config_weilian_appkey");
        String appSecret = WeiLian.getProperty("config_weilian_appserect");
        String weilianDomain = WeiLian.getProperty("config_weilian_domain");
        String weilianAction = WeiLian.getProperty("config_weilian_action");
        String weilianUploadAction = WeiLian.getProperty("config_weilian_action_upload");
        stringBuilder.append("\n").append(weilian);
        // The key is printed unchanged. The secret that follows is masked only when it has
        // content: null or empty is printed as it is, so the log shows it is unset, and any other
        // value becomes six asterisks.
        stringBuilder.append("\n").append("~~~~~" + TAG_WEILIAN_APP_KEY + "=" + appkey);
        // 密钥不输出明文
        stringBuilder.append("\n").append("~~~~~" + TAG_WEILIAN_APP_SECRET + "="
                + (TextUtils.isEmpty(appSecret) ? appSecret : "******"));
        stringBuilder.append("\n").append("~~~~~" + TAG_WEILIAN_DOMAIN + "=" + weilianDomain);
        stringBuilder.append("\n").append("~~~~~" + TAG_WEILIAN_ACTION + "=" + weilianAction);
        stringBuilder.append("\n").append("~~~~~" + TAG_WEILIAN_UPLOAD_ACTION + "=" + weilianUploadAction);
        // spindle信息
        String spindle = "Spindle";
        String spindleDomain = WeiLian.getProperty("config_spindle_domain");
        String spindleYiDomain = WeiLian.getProperty("config_spindle_domain_yi");
        String spindleFileServer = WeiLian.getProperty("config_spindle_file_server");
        String spindleServerIp = WeiLian.getProperty("config_spindle_server_ip");
        String spindleAppCode = WeiLian.getProperty("config_spindle_app_code");
        String spindleEncryptCode = WeiLian.getProperty("config_spindle_encrypt_code");
        stringBuilder.append("\n").append(spindle);
        // The domain lines of spindle, video and openfire reuse the weilian domain constant as
        // their label, since all four XML elements are named domain.
        stringBuilder.append("\n").append("~~~~~" + TAG_WEILIAN_DOMAIN + "=" + spindleDomain);
        stringBuilder.append("\n").append("~~~~~" + TAG_SPINDLE_YI_DOMAIN + "=" + spindleYiDomain);
        // The label here is the literal fileServer, not the file_server tag name.
        stringBuilder.append("\n").append("~~~~~fileServer=" + spindleFileServer);
        stringBuilder.append("\n").append("~~~~~" + TAG_SPINDLE_SERVER_IP + "=" + spindleServerIp);
        // appCode is printed unchanged; the encryptCode that follows is masked with the same
        // empty-or-asterisks rule as the weilian secret.
        stringBuilder.append("\n").append("~~~~~" + TAG_SPINDLE_APP_CODE + "=" + spindleAppCode);
        // 密钥不输出明文
        stringBuilder.append("\n").append("~~~~~" + TAG_SPINDLE_ENCRYPT_CODE + "="
                + (TextUtils.isEmpty(spindleEncryptCode) ? spindleEncryptCode : "******"));
        // video信息
        String video = "Video";
        String videoDomain = WeiLian.getProperty("config_video_domain");
        String videoLiveDomain = WeiLian.getProperty("config_video_domain_live");
        stringBuilder.append("\n").append(video);
        stringBuilder.append("\n").append("~~~~~" + TAG_WEILIAN_DOMAIN + "=" + videoDomain);
        stringBuilder.append("\n").append("~~~~~" + TAG_VIDEO_LIVE_DOMAIN + "=" + videoLiveDomain);
        // OPENFIRE信息
        String openfire = "Openfire";
        String openfireDomain = WeiLian.getProperty("config_openfire_domain");
        String openfireService = WeiLian.getProperty("config_openfire_service");
        String openfirePort = WeiLian.getProperty("config_openfire_port");
        String openfirePluginAddress = WeiLian.getProperty("config_openfire_plugin_address");
        stringBuilder.append("\n").append(openfire);
        stringBuilder.append("\n").append("~~~~~" + TAG_WEILIAN_DOMAIN + "=" + openfireDomain);
        stringBuilder.append("\n").append("~~~~~" + TAG_OPENFIRE_SERVICE + "=" + openfireService);
        // Ports come back as strings and print exactly as stored.
        stringBuilder.append("\n").append("~~~~~" + TAG_OPENFIRE_PORT + "=" + openfirePort);
        stringBuilder.append("\n").append("~~~~~" + TAG_OPENFIRE_PLUGIN_ADDRESS + "=" + openfirePluginAddress);
        // CCP信息
        String ccp = "CCP";
        String ccpService = WeiLian.getProperty("config_ccp_service");
        String ccpPort = WeiLian.getProperty("config_ccp_port");
        stringBuilder.append("\n").append(ccp);
        stringBuilder.append("\n").append("~~~~~" + TAG_CCP_SERVICE + "=" + ccpService);
        stringBuilder.append("\n").append("~~~~~" + TAG_CCP_PORT + "=" + ccpPort);
        // 版本升级信息
        String vpoint = "版本升级信息";
        String upgradeMinSupportedVersion = WeiLian.getProperty("config_upgrade_min_supported_version");
        String upgradeVersionCode = WeiLian.getProperty("config_upgrade_versioncode");
        String upgradeVersionName = WeiLian.getProperty("config_upgrade_versionname");
        String upgradeDesc = WeiLian.getProperty("config_upgrade_desc");
        String upgradeDownload = WeiLian.getProperty("config_upgrade_apk_download_url");
        stringBuilder.append("\n").append(vpoint);
        // minSupportedVersion and apkDownloadUrl are literal labels that differ from their XML tag
        // names.
        stringBuilder.append("\n").append("~~~~~minSupportedVersion=" + upgradeMinSupportedVersion);
        stringBuilder.append("\n").append("~~~~~" + TAG_UPGRADE_VERSION_CODE + "=" + upgradeVersionCode);
        stringBuilder.append("\n").append("~~~~~" + TAG_UPGRADE_VERSION_NAME + "=" + upgradeVersionName);
        stringBuilder.append("\n").append("~~~~~" + TAG_UPGRADE_DESC + "=" + upgradeDesc);
        stringBuilder.append("\n").append("~~~~~apkDownloadUrl=" + upgradeDownload);

        // Logged at info level under TAG as one entry.
        Log.i(TAG, stringBuilder.toString());
    }

}
