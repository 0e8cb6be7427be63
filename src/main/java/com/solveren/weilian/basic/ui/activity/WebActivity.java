/*
 * Hosts a Cordova web view and lets page scripts drive back navigation, the title bar and photo
 * results. Standalone, it reads its title and start url from the intent and handles the back key
 * itself; embedded in a TabWebActivity, header changes and finishing go to the parent.
 */
package com.solveren.weilian.basic.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solveren.common.utils.PhotoUtils;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.ui.WLActivity;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaWebView;

/**
 * H5页面容器（Cordova），页面通过 cordova.exec(…, "CPlugin", action, args) 调用原生方法（res/xml/config.xml 注册）。
 * 单独打开时读取 preUrl / webtitle；作为 TabWebActivity 的子页面时由父页面调用 loadPage。
 */
public class WebActivity extends WLActivity implements CordovaInterface, View.OnClickListener {

	private CordovaWebView appView;
	private View layoutHead;
	private TextView titleView;
	/** 返回模式：页面通过 setBackFlag 设置，"close" 表示直接关闭页面 */
	private String backModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_activity_webview);
		appView = (CordovaWebView) findViewById(R.id.cordova_webview);
		layoutHead = findViewById(R.id.layout_web_head);
		titleView = (TextView) findViewById(R.id.title_web_view);
		findViewById(R.id.btn_web_back).setOnClickListener(this);

		// No title hides the header until showhead turns it on.
		String title = getIntent().getStringExtra("webtitle");
		if (TextUtils.isEmpty(title)) {
			layoutHead.setVisibility(View.GONE);
		} else {
			titleView.setText(title);
		}
		// No preUrl leaves the view empty until loadPage is called.
		String url = getIntent().getStringExtra("preUrl");
		if (!TextUtils.isEmpty(url)) {
			loadPage(url);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	public View getAppView() {
		return appView;
	}

	public void loadPage(String url) {
		appView.loadUrl(url);
	}

	public void setBackModel(String model) {
		backModel = model;
	}

	public void back() {
		back(backModel);
	}

	/**
	 * 页面有历史时后退一页，否则（或 mode 为 "close"）关闭页面；子页面关闭的是所在的 TabWebActivity
	 */
	public void back(String mode) {
		// The constant goes first in equals, so a null backModel falls through to normal history
		// navigation.
		if (!"close".equals(mode) && appView.canGoBack()) {
			appView.goBack();
		} else {
			// getParent is non-null when this runs embedded, so the whole container closes instead
			// of leaving it showing an empty child.
			Activity page = getParent() != null ? getParent() : this;
			page.finish();
		}
	}

	/**
	 * 显示/隐藏标题栏；作为 TabWebActivity 的子页面时由父页面处理
	 */
	public void showhead(final String title, final boolean showFlag, final String model) {
		if (getParent() instanceof TabWebActivity) {
			((TabWebActivity) getParent()).showhead(title, showFlag, model);
			return;
		}
		// Posted to the UI thread because views may only change there and the caller's thread is
		// not assumed; the bar shows only when asked and the title is non-empty.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				titleView.setText(title);
				layoutHead.setVisibility(showFlag && !TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_web_back) {
			back();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handled only when standalone; embedded, the key goes to super and the parent decides.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() == null) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** CPlugin showPhoto 的拍照/选图结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to PhotoUtils with this activity; super is not called.
		PhotoUtils.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Destroys the web view before super.onDestroy, while the activity still exists.
		appView.destroy();
		super.onDestroy();
	}
}
