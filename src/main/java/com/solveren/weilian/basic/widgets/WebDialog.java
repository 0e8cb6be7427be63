/*
 * Shows a full-screen, half-dimmed dialog with a WebView on the bundled splash page. When flag is
 * true as a page finishes loading, a 4-second delayed task checks flag again and, if it is still
 * set, starts TabWebActivity with the tab titles and dismisses the dialog. loadUrl sets flag,
 * closes another WebDialog, then reloads and shows this one, so the reload's finish starts that
 * timer. Clearing flag through setFlag within those 4 seconds stops the launch.
 */
package com.solveren.weilian.basic.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solveren.huanbao.R;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.ui.activity.TabWebActivity;

public class WebDialog extends Dialog {

	/**
	 * Read in onPageFinished and again inside the delayed task; only the second check decides
	 * whether the activity starts.
	 */
	private boolean flag = false;

	private WebView pre_webview;
	private Context mContext;
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public WebDialog(Context context) {
		super(context, R.style.ActionSheet);
		mContext = context;
		setContentView(R.layout.basic_activity_webview_pre);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// This is a plain assignment, so FLAG_DIM_BEHIND replaces every other window flag;
		// dimAmount 0.5 darkens what lies behind by half.
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;

		window.setAttributes(params);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

		pre_webview = (WebView) findViewById(R.id.pre_webview);
		
         pre_webview.loadUrl("file:///android_asset/www/splash/index.html");
		// 允许使用JS
		pre_webview.getSettings().setJavaScriptEnabled(true);

		// 设置Web视图
		pre_webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// WebViewClient's default returns false, so links load inside this WebView instead
				// of being handed to another app.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
	               if(flag){
	            	   // Each finished load while flag is true queues its own delayed task.
	            	   pre_webview.postDelayed(new Runnable() {
	     					
	     					@Override
	     					public void run() {
	     						if(flag){
	     							Intent vpointIntent0 = new Intent(mContext,
	     									TabWebActivity.class);
	     							// headDatas carries the tab data that WeiLian builds from the
	     							// yititles array resource.
	     							vpointIntent0.putExtra("headDatas", WeiLian.getTabData(R.array.yititles));
	     							mContext.startActivity(vpointIntent0);
	     							dismiss();
	     						}
	     					}
	     				}, 4000);
	               }
			}



			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});
	}
	
	/**
	 * With a null comparedDialog, only flag is set and nothing is shown. Otherwise comparedDialog
	 * is dismissed and this dialog's own WebView is reloaded, so its client reads this flag.
	 */
	public void loadUrl(WebDialog comparedDialog) {
		flag = true;
		if(comparedDialog != null){
			if (comparedDialog!=null&&comparedDialog.isShowing())
				comparedDialog.dismiss();
			pre_webview = (WebView) findViewById(R.id.pre_webview);
			if(pre_webview != null){
				pre_webview.reload();
			}
			show();
		}
	}


	/**
	 * These constructors set no layout and no WebView, so pre_webview stays null.
	 */
	public WebDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

	}

	public WebDialog(Context context, int theme) {
		super(context, theme);

	}

}
