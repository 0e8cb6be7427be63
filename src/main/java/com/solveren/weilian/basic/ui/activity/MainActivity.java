/*
 * Drives the home screen: one click handler routes each entry to its screen, sending the avatar
 * and IM entries to LoginActivity while logged out. Three panels open TabWebActivity with tab data
 * built from a title array resource, the logo loads a WebDialog, and onResume refreshes the avatar
 * from the stored head image url. An update check runs on each creation, and back must be pressed
 * twice within two seconds to exit.
 */
package com.solveren.weilian.basic.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.core.common.ActivityPageManager;
import com.solveren.huanbao.R;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.ui.WLActivity;
import com.solveren.weilian.basic.ui.activity.login.LoginActivity;
import com.solveren.weilian.basic.ui.activity.person.PersonCenterActivity;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.basic.utils.UpdateManager;
import com.solveren.weilian.basic.widgets.WebDialog;
import com.solveren.weilian.plugins.im.ui.activity.IMMainActivity;
import com.solveren.weilian.plugins.video.activity.VideoActivity;

/**
 * 首页: the function panels, the IM entry and the login avatar.
 */
public class MainActivity extends WLActivity implements View.OnClickListener {
	/**
	 * Time of the last back press that showed the exit toast; starting at zero makes the first
	 * press always show it.
	 */
	private long exitTime = 0;
	private ImageView avatarView;
	private WebDialog webDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_activity_main);
		avatarView = (ImageView) findViewById(R.id.basic_main_login_avatar_view);
		avatarView.setOnClickListener(this);
		findViewById(R.id.basic_function_logo).setOnClickListener(this);
		findViewById(R.id.basic_function_me_layout).setOnClickListener(this);
		findViewById(R.id.basic_function_process_layout).setOnClickListener(this);
		findViewById(R.id.basic_function_stage_layout).setOnClickListener(this);
		findViewById(R.id.basic_main_function_im_layout).setOnClickListener(this);
		findViewById(R.id.basic_main_function_video_layout).setOnClickListener(this);
		// false marks an automatic check: a dialog appears only for a newer version and no toast
		// when already current.
		new UpdateManager(this, false).autoUpdate();
		webDialog = new WebDialog(this);
		// back on the splash page stops its delayed launch of the tabs
		webDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				webDialog.setFlag(false);
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest one when this
		// activity is reused rather than recreated.
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 头像按登录状态刷新；会话过期(flag=session_timeout)回到首页时NetworkBaseActivity已注销，显示为未登录
		String headImg = WeiLian.getProperty("presh_key_headimg");
		// Checked on every resume, not once in onCreate, so the avatar follows logins and logouts
		// made on other screens; an empty stored url shows the default avatar.
		if (WeiLian.isLogin() && !TextUtils.isEmpty(headImg)) {
			ImageLoader.getInstance().displayImage(headImg, avatarView,
					DisplayImageOptionsUtil.getUserAvatarSmallDisplayIO());
		} else {
			avatarView.setImageResource(R.drawable.basic_skin_icon_default_avatar_small);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.basic_main_login_avatar_view:
			startActivity(new Intent(this, WeiLian.isLogin() ? PersonCenterActivity.class : LoginActivity.class));
			break;
		case R.id.basic_function_logo:
			// 翌轴: 启动页，页面加载完4秒后打开其标签页
			webDialog.loadUrl(webDialog);
			break;
		case R.id.basic_function_me_layout:
			openPanel(R.array.metitles);
			break;
		case R.id.basic_function_process_layout:
			openPanel(R.array.processtitles);
			break;
		case R.id.basic_function_stage_layout:
			openPanel(R.array.stagetitles);
			break;
		case R.id.basic_main_function_im_layout:
			// 消息需要登录后的IM账号
			startActivity(new Intent(this, WeiLian.isLogin() ? IMMainActivity.class : LoginActivity.class));
			break;
		case R.id.basic_main_function_video_layout:
			startActivity(new Intent(this, VideoActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * titles is a string-array resource id; WeiLian.getTabData turns it into the headDatas extra.
	 */
	private void openPanel(int titles) {
		Intent intent = new Intent(this, TabWebActivity.class);
		intent.putExtra("headDatas", WeiLian.getTabData(titles));
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 再按一次退出
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: presses at 10000 and 11500 ms differ by 1500, so the second exits; a press
			// at 12500 instead would only show the toast again and restart the window.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(this, R.string.common_exit_app, Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// Hands the exit to ActivityPageManager before finishing this activity.
				ActivityPageManager.getInstance().exit(this);
				finish();
			}
			// Both branches consume the key, so default back handling never closes this screen.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
