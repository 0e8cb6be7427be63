package com.solveren.weilian.basic.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.solveren.huanbao.R;
import com.solveren.weilian.basic.ui.WLActivity;

/**
 * 首页: the function panels, the IM and video entries, and the login avatar.
 */
public class MainActivity extends WLActivity {
	private static final String TAG = MainActivity.class.getSimpleName();
	/** Extra "flag" value sent when the server reports the session expired. */
	public static final String FLAG_SESSION_TIMEOUT = "session_timeout";
	private long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_activity_main);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 再按一次退出
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(this, R.string.common_exit_app, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
