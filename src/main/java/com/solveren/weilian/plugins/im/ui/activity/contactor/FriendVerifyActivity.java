/*
 * Shows a screen where the user types a verification message and sends a friend request to the
 * user whose id arrives in the "userJid" intent extra. onCreate binds the title bar and text field
 * and wires the click listener. The first onResume reads the extra and labels the title buttons.
 * Pressing the right button checks network and login, then passes the message to
 * FriendRequestManager. On a zero response code the request is saved locally and the search screen
 * opens before this one finishes. Pausing the screen hides the keyboard.
 */
package com.solveren.weilian.plugins.im.ui.activity.contactor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solveren.common.utils.NetworkUtils;
import com.solveren.common.utils.SoftKeyboardUtils;
import com.solveren.common.utils.ToastUtils;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.control.FriendRequestManager;
import com.solveren.weilian.plugins.im.control.impl.IAddFriendAction;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.FriendRequestVO;
import com.solveren.weilian.plugins.im.ui.IMActivity;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import java.util.HashMap;

public class FriendVerifyActivity extends IMActivity {
	/**
	 * The first onResume overwrites this with the intent extra, which may be null or empty;
	 * addFriend then sends nothing.
	 */
	private String userJid = "test_user@im.example";
	private TitleHeaderBar titleBar;
	private EditText verifyET;
	/**
	 * Set after the first initial() call, so returning to this screen doesn't reread the intent or
	 * reset the button texts.
	 */
	private boolean inited = false;
	private InputMethodManager mInputMethodManager;
	private TextView rightBtn;
	private TextView leftBtn;
	private TextView centerBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_friend_verify);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!inited) {
			initial();
			inited = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// mInputMethodManager is assigned in onCreate through initLayout, so it is already set
		// whenever onPause runs.
		hideSoftInputWindow(true);
	}

	private void initView() {
		initLayout();
		initEvents();
	}

	private void initLayout() {
		titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
		rightBtn = titleBar.getRightTextView();
		leftBtn = titleBar.getLeftTextView();
		centerBtn = titleBar.getTitleTextView();
		verifyET = (EditText) findViewById(R.id.im_friend_verify_et);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initEvents() {
		leftBtn.setOnClickListener(clickListener);
		rightBtn.setOnClickListener(clickListener);
	}

	private void initial() {
		userJid = getIntent().getStringExtra("userJid");
		centerBtn.setText("详细资料");
		// Clears the left button's drawables so only the "cancel" text shows.
		leftBtn.setCompoundDrawables(null, null, null, null);
		leftBtn.setText("取消");
		leftBtn.setTextColor(getResources().getColor(android.R.color.white));
		rightBtn.setText("发送");
		rightBtn.setTextColor(getResources().getColor(
				R.color.im_friend_verify_btn_color));
	}

	/**
	 * Buttons are matched by identity against the title bar views fetched in initLayout; clicks
	 * from any other view do nothing.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == leftBtn) {
				FriendVerifyActivity.this.finish();
			} else if (v == rightBtn) {
				if (checkNetAndAuthority()) {
					addFriend();
				}
			}
		}
	};

	private void addFriend() {
		String verifyStr = verifyET.getText().toString().trim();
		// The message is cut to 19 characters: a 25-character trimmed message keeps its first 19,
		// while an empty one is sent as an empty string.
		if (!TextUtils.isEmpty(verifyStr) && verifyStr.length() > 19) {
			verifyStr = verifyStr.substring(0, 19);
		}
		// If no user id was supplied, a click sends nothing and shows no message.
		if (!TextUtils.isEmpty(userJid)) {
			FriendRequestManager.getInstance().addFriend(userJid, verifyStr,
					null, addFriendAction);
		}
	}

	private IAddFriendAction addFriendAction = new IAddFriendAction() {

		@Override
		public void onResponse(int code, HashMap<String, String> data) {
			// Only code 0 counts as success; any other code shows the failure toast and leaves the
			// screen open for another try.
			if (code == 0) {
				ToastUtils.displayToast(getApplicationContext(), "发送成功");
				// 保存好友请求(状态需要是已忽略)
				FriendRequestManager.getInstance().insertOrUpdateRequest(
						getApplicationContext(), getAddFriendRequestVO());
				// 返回搜索页面
				return2SearchActivity();
			} else {
				ToastUtils.displayToast(getApplicationContext(), "发送失败,请稍后再试");
			}
		}
	};

	private FriendRequestVO getAddFriendRequestVO() {
		FriendRequestVO item = new FriendRequestVO();
		String name;
		// The contact cache name, or the helper's name from the jid when no cached entry exists,
		// feeds only the description; setName always uses the helper's name.
		ContactorVO cvo = IMApplication.contactorsDetailCacheMap.get(userJid);
		if (cvo != null) {
			name = cvo.name;
		} else {
			name = SEIMSdkHelper.getUserNameByJid(userJid);
		}
		item.setUserJid(userJid);
		item.setDescription("邀请" + name + "为好友");
		item.setName(SEIMSdkHelper.getUserNameByJid(userJid));
		// The saved entry is marked read and not showable, its receive time is the current epoch
		// milliseconds as a string, and its owner is the logged-in user's name property.
		item.setReaded(true);
		item.setShowable(false);
		item.setReceivetime(System.currentTimeMillis() + "");
		item.setOwner(SEIMSdk.getInstance().getProperty("loginUserName"));
		item.setAcceptStatus(FriendRequestVO.ReqStatus.IGNORE.getValue());
		return item;
	}

	private void return2SearchActivity() {
		SoftKeyboardUtils.hideKeyboard(this);
		Intent intent = new Intent();
		intent.setClass(FriendVerifyActivity.this, SearchFriendActvity.class);
		startActivity(intent);
		FriendVerifyActivity.this.finish();
	}

	/**
	 * true hides the keyboard using the decor view's window token; false focuses the text field
	 * and forces the keyboard open. Only true is passed here.
	 */
	private void hideSoftInputWindow(boolean isHiden) {
		if (isHiden) {
			mInputMethodManager.hideSoftInputFromWindow(getWindow()
					.getDecorView().getWindowToken(), 0);
		} else {
			verifyET.requestFocus();
			mInputMethodManager.showSoftInput(verifyET,
					InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * The network is checked before login, so an offline device shows the network toast even when
	 * the session is also unauthenticated.
	 */
	private boolean checkNetAndAuthority() {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			ToastUtils.displayToast(this, "当前网络异常，请检测网络连接");
			return false;
		}
		if (!SEIMSdk.isAuthenticated()) {
			ToastUtils.displayToast(this, "当前处于离线状态，请重新登录");
			return false;
		}
		return true;
	}

}
