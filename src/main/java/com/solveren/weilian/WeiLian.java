/*
 * Application subclass that saves itself in a static field in onCreate, so the static helpers here
 * can reach shared preferences and resources without a Context. Those helpers keep login state as
 * "true"/"false" strings under the keys declared below. At startup it registers a receiver that
 * turns connectivity broadcasts into EventBus events, and it loads plugins by reflection only when
 * the config-loaded flag is set. Every static method dereferences the saved instance, so none can
 * be called before onCreate has run.
 */
package com.solveren.weilian;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.ShareSDK;

import com.sd.core.utils.NLog;
import com.solveren.huanbao.R;
import com.solveren.im.utils.AppSharedPreferences;
import com.solveren.weilian.basic.models.event.NetworkChangeEvent;
import com.solveren.weilian.basic.utils.CrashHelper;

import de.greenrobot.event.EventBus;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class WeiLian extends Application {
	private static final String TAG = WeiLian.class.getSimpleName();

	/**
	 * Keys under which string values are stored through setProperty and read through getProperty.
	 */
	public static final String PRESH_KEY_WLCODE = "presh_key_wlcode";
	public static final String PRESH_KEY_NICKNAME = "presh_key_nickname";
	public static final String PRESH_KEY_REALNAME = "presh_key_realname";
	public static final String PRESH_KEY_HEADIMG = "presh_key_headimg";

	public static final String PRESH_KEY_LOGIN = "login";
	public static final String PRESH_KEY_LOGOUT = "logout";
	public static final String PRESH_KEY_OUTERUSER = "outeruser";
	public static final String PRESH_KEY_FRIEST_USE = "first_use";
	public static final String PRESH_KEY_NEW_UPGRADE = "has_new_upgrade";

	public static final String PRESH_KEY_USERID = "userId";
	public static final String PRESH_KEY_SESSIONID = "sessionId";
	public static final String PRESH_KEY_AUTHCDE = "authCde";

	public static final String PRESH_KEY_CURRENT_LOGIN_ACCOUNT = "current_login_account";
	public static final String PRESH_KEY_CURRENT_LOGIN_PWD = "current_login_pwd";
	public static final String PRESH_KEY_CURRENT_LOGIN_USERJID = "current_login_userjid";
	public static final String PRESH_KEY_UPGRADE_FORCED = "upgrade_forced";

	public static final String PRESH_CONFIG_TAB_SS = "config_tab_ss";
	public static final String PRESH_CONFIG_TAB_VPOINT = "config_tab_vpint";
	public static final String PRESH_CONFIG_TAB_STAGE = "config_tab_stage";
	public static final String PRESH_CONFIG_TAB_UI = "config_tab_ui";
	public static final String PRESH_CONFIG_VERSION_DESC = "config_version_desc";
	public static final String PRESH_CONFIG_VERSION_NAME = "config_version_versionName";
	public static final String PRESH_CONFIG_VERSION_CODE = "config_version_versionCode";
	public static final String PRESH_CONFIG_VERSION_DATE = "config_version_date";
	public static final String PRESH_CONFIG_SPINDLE_SERVER_IP = "config_spindle_server_ip";
	public static final String PRESH_CONFIG_SPINDLE_DOMAIN = "config_spindle_domain";
	public static final String PRESH_CONFIG_SPINDLE_APPCODE = "config_spindle_app_code";

	public static final String PRESH_CONFIG_SPINDLE_DOMAIN_YI = "config_spindle_domain_yi";
	public static final String PRESH_CONFIG_SPINDLE_FILE_SERVER = "config_spindle_file_server";
	public static final String PRESH_CONFIG_SPINDLE_ENCRYPT_CODE = "config_spindle_encrypt_code";
	public static final String PRESH_CONFIG_VIDEO_DOMAIN = "config_video_domain";
	public static final String PRESH_CONFIG_VIDEO_DOMAIN_LIVE = "config_video_domain_live";
	public static final String PRESH_CONFIG_WEILIAN_DOMAIN = "config_weilian_domain";
	public static final String PRESH_CONFIG_WEILIAN_ACTION = "config_weilian_action";
	public static final String PRESH_CONFIG_WEILIAN_ACTION_UPLOAD = "config_weilian_action_upload";
	public static final String PRESH_CONFIG_WEILIAN_APPKEY = "config_weilian_appkey";
	public static final String PRESH_CONFIG_WEILIAN_APPSECRET = "config_weilian_appserect";

	public static final String PRESH_CONFIG_OPENFIRE_SERVICE = "config_openfire_service";
	public static final String PRESH_CONFIG_OPENFIRE_DOMAIN = "config_openfire_domain";
	public static final String PRESH_CONFIG_OPENFIRE_PORT = "config_openfire_port";
	public static final String PRESH_CONFIG_OPENFIRE_PLUGIN_ADDRESS = "config_openfire_plugin_address";

    public static final String PRESH_CONFIG_CCP_PORT = "config_ccp_port";
    public static final String PRESH_CONFIG_CCP_SERVICE = "config_ccp_service";

	public static final String PRESH_CONFIG_UPGRADE_APK_DOWNLOAD_URL = "config_upgrade_apk_download_url";
	public static final String PRESH_CONFIG_UPGRADE_DESC = "config_upgrade_desc";
	public static final String PRESH_CONFIG_UPGRADE_MIN_SUPPORTED_VERSION = "config_upgrade_min_supported_version";
	public static final String PRESH_CONFIG_UPGRADE_VERSION_CODE = "config_upgrade_versioncode";
	public static final String PRESH_CONFIG_UPGRADE_VERSION_NAME = "config_upgrade_versionname";

    /**
     * Key of a flag that onCreate compares with CONFIG_LOADED ("load") to decide whether plugins
     * are loaded at startup.
     */
    public static final String PRESH_CONFIG_LOAD_FLAG = "config_is_load_flag";
    public static final String CONFIG_LOADED = "load";

    /**
     * Null until onCreate assigns it, so getInstance and the static helpers only work after the
     * application has been created.
     */
    private static WeiLian weiLian;
    public static WeiLian getInstance(){
        return weiLian;
    }

	private AppBroadCastReceiver receiver = null;
	@Override
	public void onCreate() {
		super.onCreate();
        Log.i("", "~~~~~~~ WeiLian  onCreate");
        // Must be assigned before getProperty is called a few lines below, because getProperty
        // reads preferences through this field.
        weiLian = this;
		NLog.setDebug(true);

		// 初始化分享
        ShareSDK.initSDK(this);
		// 初始化Receiver
		IntentFilter filter = new IntentFilter();
		// Only the connectivity action is registered, so AppBroadCastReceiver receives nothing
		// else.
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		receiver = new AppBroadCastReceiver();
		registerReceiver(receiver, filter);

        // 初始化扩展模块
        String configLoad = getProperty(PRESH_CONFIG_LOAD_FLAG);
        // A missing flag reads as "", which does not match, so plugins stay unloaded until
        // initPlugin is called on its own.
        if (CONFIG_LOADED.equals(configLoad)) {
            initPlugin();
        }
        CrashHelper.init(getApplicationContext());
	}

    /**
     * Loads each plugin entry from PluginManager whose mOnload is set: it finds the class by name,
     * calls its no-argument constructor, then calls its own init(Application) method with this
     * application. Each reflection failure is logged and only that plugin is skipped; the loop
     * carries on with the rest.
     */
    public void initPlugin(){
        PluginManager.getInstance().parsePlugin(weiLian);
        final ArrayList<PluginManager.PluginEntry> plugins = PluginManager.getInstance().getPlugins();
        // An empty plugin list does nothing and logs nothing.
        if (plugins.size() > 0) {
            Log.i("", "~~~~~~~" + plugins.size() + " plugins found");
            for (PluginManager.PluginEntry pe : plugins) {
                if (pe.mOnload) {
                    try {
                        Class<?> clazz = Class.forName(pe.mPluginClass);
                        Constructor<?>[] cons = clazz.getDeclaredConstructors();//得到所有的构造函数
                        // Every declared constructor is made accessible here, so the isAccessible
                        // test below passes for each of them and only the parameter count really
                        // filters.
                        AccessibleObject.setAccessible(cons, true);//如果有构造函数为私有
                        for (Constructor<?> con :cons) {
                            if(con.isAccessible() && con.getParameterTypes().length == 0){
                                // Only the no-argument constructor is called, and init runs on
                                // the instance it makes. Constructors that take arguments are
                                // passed over.
                                Object plugin = con.newInstance();
                                // getDeclaredMethod finds only an init declared on the plugin
                                // class itself with a parameter of exactly Application; an
                                // inherited init is not found and ends in NoSuchMethodException.
                                Method initMethod = clazz.getDeclaredMethod("init", Application.class);
                                initMethod.setAccessible(true);
                                initMethod.invoke(plugin, weiLian);
                                Log.i(TAG, "plugin '" + pe.mPluginName + "' is loaded.");
                            }
                        }
                    } catch (ClassNotFoundException e) {
                        Log.e(TAG, pe.mPluginName + " is missing!");
                    } catch (NoSuchMethodException e) {
                        Log.e(TAG, "plugin " + pe.mPluginName + " 'init' method is missing!");
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        Log.e(TAG, "plugin " + pe.mPluginName + " access to method denied");
                    } catch (IllegalArgumentException e) {
                        Log.e(TAG, "plugin " + pe.mPluginName + " arguments is incorrect");
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "plugin '" + pe.mPluginName + "' is ignore.");
                }
            }
        }
    }

	/**
	 * Returns true unless the stored value is exactly "false"; a missing key reads as "" and so
	 * counts as first use.
	 */
	public static boolean isFirstUse() {
		String isLogin = getProperty(PRESH_KEY_FRIEST_USE);
		if ("false".equals(isLogin)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断是否已经登录
	 */
	public static boolean isLogin() {
		// Only the exact string "true" counts as logged in; a missing key gives false.
		String isLogin = getProperty(PRESH_KEY_LOGIN);
		if ("true".equals(isLogin)) {
			return true;
		}
		return false;
	}


	/**
	 * 判断是否已经登出
	 */
	public static boolean isLogout() {
		String isLogin = getProperty(PRESH_KEY_LOGOUT);
		// A missing key counts as logged out, so on a fresh install isLogout is true while isLogin
		// is false.
		if (TextUtils.isEmpty(isLogin) || "true".equals(isLogin)) {
			return true;
		}
		return false;
	}

	/**
	 * 清除登录信息
	 */
	public static void logout() {
		// Values are cleared with "" because setProperty ignores null. The session, password, JID
		// and user id are cleared and both flags flipped, while the stored account name and
		// profile keys are kept.
		setProperty(PRESH_KEY_SESSIONID, "");
		setProperty(PRESH_KEY_LOGIN, "false");
		setProperty(PRESH_KEY_LOGOUT, "true");
		setProperty(PRESH_KEY_CURRENT_LOGIN_PWD, "");
		setProperty(PRESH_KEY_CURRENT_LOGIN_USERJID, "");
		setProperty(PRESH_KEY_USERID, "");
	}

	public static void setProperty(String name, String value) {
		// A null value is dropped, so the old stored value stays; write "" to clear a key.
		if(value!=null){
			AppSharedPreferences.getInstance(weiLian).set(name, value);
		}
	}

	public static String getProperty(String name) {
		String res = AppSharedPreferences.getInstance(weiLian).get(name);
		// Both null and empty results come back as "", so this method never returns null and
		// callers may call equals on the result directly.
		if(TextUtils.isEmpty(res))
			return "";
		return res;
	}

	/**
	 * Passes mode straight to AudioManager.setMode, for example
	 * AudioManager.MODE_IN_COMMUNICATION; nothing happens if the audio service is unavailable.
	 */
	public void setAudioMode(int mode) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			audioManager.setMode(mode);
		}
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		// Unregisters the receiver that onCreate registered; the null check covers the case where
		// registration never happened.
		if (receiver != null)
			unregisterReceiver(receiver);
        Log.i("", "~~~~~~~ WeiLian  onTerminate");
	}
	
	/**
	 * Posts a NetworkChangeEvent with no details about the new connection state on each
	 * connectivity broadcast.
	 */
	private class AppBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				EventBus.getDefault().post(new NetworkChangeEvent());
			}
		}
	}
	/**
	 * Same as getTabData(type, false): returns the tab titles from AppConfig rather than the
	 * bundled resources.
	 */
	public static String[] getTabData(int type){
		return getTabData(type,false);
	}
	/**
	 * The string-array resource id picks both the AppConfig tab array and the bundled array with
	 * the same id, for example getTabData(R.array.metitles, true) gives the bundled metitles array
	 * and false gives AppConfig.getTabItemVPoint(). Any other id leaves both null, so the result
	 * is null.
	 */
	public static String[] getTabData(int type,boolean isLocaol){
		String[] data = null;
		String[] local = null;
		switch(type){
			case R.array.yititles:
				data = AppConfig.getTabItemSS();
				local = weiLian.getResources().getStringArray(R.array.yititles);
				break;
			case R.array.metitles:
				data = AppConfig.getTabItemVPoint();
				local = weiLian.getResources().getStringArray(R.array.metitles);
				break;
			case R.array.processtitles:
				// processtitles maps to the UI tab items from AppConfig, not to a tab of its own
				// name.
				data = AppConfig.getTabItemUI();
				local = weiLian.getResources().getStringArray(R.array.processtitles);
				break;
			case R.array.stagetitles:
				data = AppConfig.getTabItemStage();
				local = weiLian.getResources().getStringArray(R.array.stagetitles);
				break;
		}
		if(isLocaol)return local;
		return data;
	}
}
