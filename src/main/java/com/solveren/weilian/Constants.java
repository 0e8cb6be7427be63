/*
 * Holds app-wide string constants: the remote config URL, folder names and paths under external
 * storage, and keys for stored user and CCP account data and intent extras. The path constants and
 * the head image URL are static finals computed once when the class is first initialized. They
 * therefore reflect the external storage directory and AppConfig.getSpindleFileServer() at that
 * moment and do not follow later changes.
 */
package com.solveren.weilian;

import android.os.Environment;

import java.io.File;

/**
 * 常量配置
 */
public class Constants {

    // 公司名称
    public static final String COMPANYNAME = "示例科技";

    // 公司网址
    public static final String COMPANYURL = "http://www.company.example";

    // App配置信息
    public static final String APP_CONFIG_URL = "http://appconfig.example/config/appconfig.xml";

    /**
     * Unlike most fields here, this field, USERNAME and CODE_SESSION_UNAVALIABLE are not final, so
     * any code can reassign them at runtime.
     */
    public static String USERJID = "userjid";

    public static String USERNAME = "username";

    public static final String AUTHCDE = "authCde";

    /**
     * Held as a string, so comparisons must use equals on the text rather than numeric equality.
     */
    public static String CODE_SESSION_UNAVALIABLE = "1009";

    public static final String DIR_IMAGE = "Image";

    /**
     * Folder name under external storage; the image, video, audio, cache and upgrade paths below
     * all take the form storage/Huanbao/sub/ with a trailing separator.
     */
    public static final String ROOT = "Huanbao";

    // 微联、spindle参数配置

    /*** 主服务器用户头像获取的固定部分 */
    public static final String USER_HEADIMG_ROOT_URL = AppConfig.getSpindleFileServer() + "image/user/photo/";

    /*** 二维码保存图片的地址 */
    public static final String ERWEIMA_SAVE_PATH =
            Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera"
                    + File.separator;
    /***二维码加载的时候二维码图片所在的目录**/
    public static final String ERWEIMA_IMG_PATH = "DCIM" + File.separator + "Camera" + File.separator;

    /*** 日期格式 */
    public static final String MS_FORMART = "yyyy-MM-dd HH:mm:ss";

    /*** OPENFIRE身份标识 */
    public static final String OPENFIRE_IDENTIFY = "mobilephone";

    // 显示图片文件夹名称
    public static final String DEFAULT_SAVE_IMAGE_PATH =
            Environment.getExternalStorageDirectory() + File.separator + ROOT + File.separator + "Images"
                    + File.separator;

    // 视频文件夹名称
    public static final String DEFAULT_SAVE_VIDEO_PATH =
            Environment.getExternalStorageDirectory() + File.separator + ROOT + File.separator + "Video"
                    + File.separator;

    // 录音文件夹名称
    public static final String DEFAULT_SAVE_AUDIO_PATH =
            Environment.getExternalStorageDirectory() + File.separator + ROOT + File.separator + "Audio"
                    + File.separator;

    // 缓存文件地址
    public static final String DEFAULT_SAVE_CACHE_PATH =
            Environment.getExternalStorageDirectory() + File.separator + ROOT + File.separator + "Cache"
                    + File.separator;

    // 更新文件地址
    public static final String DEFAULT_SAVE_UPGRADE_PATH =
            Environment.getExternalStorageDirectory() + File.separator + ROOT + File.separator + "Upgrade"
                    + File.separator;

    // CCP相关信息
    public static class CCP {

        // 注册成功后保存用户信息
        public static final String USER_INFO = "user_info";
        // IM账号
        public static final String CCP_SUB_ACCOUNT = "sub_account";
        // IM密码
        public static final String CCP_SUB_TOKEN = "sub_token";
        // VoIp账号
        public static final String CCP_VOIP_ACCOUNT = "voip_account";
        // VoIp密码
        public static final String CCP_VOIP_PASSWORD = "voip_password";
    }

    /**
     * Intent extra keys for a social user's nickname and id, plus an event name for refreshing
     * social content.
     */
    public static class Social {
        public static final String KEY_INTENT_MYSOCIAL_USERNIKENAME = "key_intent_mysocial_usernikename";
        /**
         * The id key is the plain string data, unlike the prefixed name of its sibling key.
         */
        public static final String KEY_INTENT_MYSOCIAL_USERID = "data";
        public static final String EVENT_SOCIAL_REFRESH = "event_social_refresh";

    }

    /**
     * @describe 配置
     */
    public static class VideoConstans {

        /**
         * 数据库名称
         */
        public static final String DB_NAME = "weilian.db";

    }
}
