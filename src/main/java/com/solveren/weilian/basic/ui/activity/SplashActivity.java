/*
 * Shows a fading splash screen while it obtains the app configuration, then sends the user to
 * either the guide pages or the main screen. Loading and the 2-second fade run side by side, and
 * two flags record which has finished. onAnimationEnd sets animationEnd and redirects only if
 * appConfigLoad is already true. parseConfig sets appConfigLoad and redirects only if animationEnd
 * is true, so whichever finishes second does the redirect. Configuration is downloaded when a
 * network is available, otherwise read from the copy kept in the app's files directory, and a tap
 * on the status text retries the whole load.
 */
package com.solveren.weilian.basic.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.common.utils.NetworkUtils;
import com.solveren.huanbao.R;
import com.solveren.util.http.HttpException;
import com.solveren.util.http.HttpUtils;
import com.solveren.util.http.ResponseInfo;
import com.solveren.util.http.callback.RequestCallBack;
import com.solveren.weilian.AppConfigManager;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.models.appconfig.AppConfigInfo;
import com.solveren.weilian.basic.ui.WLActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SplashActivity extends WLActivity {

	private static final String TAG = "AppConfig";
	/**
	 * Boxed flags are given values in the constructor, so they are never null when the listeners
	 * unbox them.
	 */
	private Boolean isFirstUse;
	private Boolean appConfigLoad;
	private Boolean animationEnd;
	private ImageView basicConfigLoadIndicatorView;
	private TextView basicConfigLoadIndicatorText;
	
	public SplashActivity() {
		isFirstUse = true;
		appConfigLoad = false;
		animationEnd = false;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View view = View.inflate(this, R.layout.basic_activity_splash, null);
		setContentView(view);

		basicConfigLoadIndicatorView = (ImageView) getViewById(R.id.basic_config_load_indicator_view);
		basicConfigLoadIndicatorText = (TextView) getViewById(R.id.basic_config_load_indicator_text);
		// After any failure the status text stays visible, so tapping it is the way to start
		// another load attempt.
		basicConfigLoadIndicatorText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				downloadAppConfigFile();
			}
		});
		
		boolean upgradeConfig = true;
		if (upgradeConfig == true) {
			Log.i(TAG, "~~~~~ 配置信息有更新，进行远程下载配置信息");
			downloadAppConfigFile();
		} else {
			appConfigLoad = true;
			Log.i(TAG, "~~~~~ 使用本地缓存配置信息");
			AppConfigManager.printAppConfigInfo();
		}
		// Read once here; both redirect points use it to choose GuidePageActivity over
		// MainActivity.
		isFirstUse = WeiLian.isFirstUse();

		// Fades from 30% to full opacity over 2000 ms; its end is one of the two conditions for
		// leaving this screen.
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(2000);
		view.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			
			@Override
			public void onAnimationRepeat(Animation animation) { }
			
			@Override
			public void onAnimationEnd(Animation animation) {
				animationEnd = true;
				// If loading has not finished, parseConfig does the redirect later; if loading
				// failed, the screen stays until a retry succeeds.
				if(appConfigLoad) {
					if (isFirstUse) {
						redirectToGuide();
					} else {
						redirectToMain();
					}
				}
			}
		});
	}

	private void redirectToMain() {
		Intent mainActivityIntent = new Intent(SplashActivity.this, MainActivity.class);
		startActivity(mainActivityIntent);
		finish();
	}
	
	private void redirectToGuide() {
		Intent intent = new Intent(SplashActivity.this, GuidePageActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Downloads into the same path it falls back to when offline, so a successful download also
	 * becomes the cached copy for later offline starts. Online, the spinner runs until a callback
	 * stops it; offline, parsing happens synchronously inside this call.
	 */
	public void downloadAppConfigFile() {
		final String localAppConfigFilePath = getFilesDir().getAbsolutePath() + "/appconfig.xml";
		
		if (NetworkUtils.isNetworkAvailable(this)){
			showTips(R.string.load_config_text);
			start();
			final HttpUtils http = new HttpUtils();
			http.download("https://config.example/app/appconfig.xml", localAppConfigFilePath, new RequestCallBack<File>() {
	            @Override
	            public void onSuccess(ResponseInfo<File> responseInfo) {
	            	// A null response is handled like a failure: the spinner stops and the failure
	            	// text is shown.
	            	if (responseInfo != null) {
	            		File file = responseInfo.result;
	            		parseConfig(file);
	            	} else {
	        			stop();
	        			showTips(R.string.load_config_text_fail);
	            	}
	            }

	            @Override
	            public void onFailure(HttpException error, String msg) {
	            	stop();
	            	showTips(R.string.load_config_text_fail);
	            	Log.i(TAG, "~~~~~ 获取App配置信息异常 info=" + msg);
	            }
	        });
		} else {
			Log.i(TAG, "~~~~~ 无网络, 获取本地App配置信息");
			File file = new File(localAppConfigFilePath);
			if (file.exists()) {
        		parseConfig(file);
			} else {
				Log.i(TAG, "~~~~~ 本地无App配置信息文件");
				showTips(R.string.parse_config_text_fail);
			}
		}
	}

	/**
	 * Reaches the redirect only when AppConfigManager.parse returns non-null. A null result, a
	 * missing file or an IOException each stop the spinner and leave the parse-failure text
	 * showing as the retry target.
	 */
	private void parseConfig(File file) {
		showTips(R.string.parse_config_text);
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			Log.i(TAG, "~~~~~ 解析App配置信息 ~~~~~");
			try {
				AppConfigInfo appConfigInfo = AppConfigManager.parse(fileInputStream);
				if (appConfigInfo != null) {
					appConfigLoad = true;
					Log.i(TAG, "AppConfigInfo\n" + appConfigInfo.toString());
					appConfigInfo.saveConfigToWeiLianProperty();
					// initPlugin runs only while this property is not yet "load"; setting it
					// afterwards means later successful parses skip plugin setup.
					String configLoad = WeiLian.getProperty("config_is_load_flag");
					if (!"load".equals(configLoad)) {
						WeiLian.getInstance().initPlugin();
					}
					WeiLian.setProperty("config_is_load_flag","load");
					stop();
					hideTips();
					if (animationEnd) {
						if (isFirstUse) {
							redirectToGuide();
						} else {
							redirectToMain();
						}
					}
				} else {
					stop();
					showTips(R.string.parse_config_text_fail);
				}
			} catch (IOException e) {
				stop();
				showTips(R.string.parse_config_text_fail);
				Log.i(TAG, "~~~~~ 解析App配置信息异常 info=" + e.getMessage());
			}
		} catch (FileNotFoundException e) {
			stop();
			showTips(R.string.parse_config_text_fail);
		}
	}
	
	/**
	 * Hides the loading indicator and cancels its rotation; each outcome of an online attempt ends
	 * up here.
	 */
	private void stop(){
		basicConfigLoadIndicatorView.setVisibility(View.GONE);
		basicConfigLoadIndicatorView.clearAnimation();
	}
	/**
	 * 载入时显示的加载框
	 */
	private void start(){
		basicConfigLoadIndicatorView.setVisibility(View.VISIBLE);
		Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.im_loading);
		basicConfigLoadIndicatorView.startAnimation(rotateAnimation);
	}
	
	private void showTips(int id){
		basicConfigLoadIndicatorText.setVisibility(View.VISIBLE);
		basicConfigLoadIndicatorText.setText(id);
	}
	
	private void hideTips(){
		basicConfigLoadIndicatorText.setText("");
		basicConfigLoadIndicatorText.setVisibility(View.GONE);
	}
}
