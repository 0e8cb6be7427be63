/*
 * Signs a user in through a chain of asynchronous steps that share state in the activity's fields.
 * A click on the login button checks the inputs and starts a background login request, and its
 * session data triggers a second request for the user's profile. The profile is cached and saved
 * as properties, then used to log in to the IM SDK. A successful IM login re-initialises
 * SDKCoreHelper, whose result callback finally saves the login state and leaves the screen. Each
 * step hides the loading dialog and resets the button text when it fails.
 */
package com.solveren.weilian.basic.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sd.core.common.parse.JsonMananger;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.ccp.SDKCoreHelper;
import com.solveren.weilian.basic.common.UserInfoCacheManager;
import com.solveren.weilian.basic.models.LoginRowData;
import com.solveren.weilian.basic.models.UserInfoRowData;
import com.solveren.weilian.basic.models.response.LoginResponse;
import com.solveren.weilian.basic.models.response.UserInfoResponse;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.basic.ui.activity.MainActivity;

/**
 * 登录界面
 */
public class LoginActivity extends NetworkBaseActivity implements
		SDKCoreHelper.RegistCallBack, View.OnClickListener {

	private EditText userNameV, pwdV;
	/**
	 * Captured in onClick and read later by doInBackground, the IM login and registerSuccess, so
	 * they must be set before request(REQ_LOGIN_CODE) runs.
	 */
	private String loginAccount, loginPwd;

	/**
	 * Request codes let doInBackground and onSuccess tell the login call from the profile call;
	 * ACTION_LOGIN is only used as the handler message's what value.
	 */
	private final int REQ_LOGIN_CODE = 1;
	private final int ACTION_LOGIN = 2;
	private final int GETUSERINFO_CODE = 3;

	/**
	 * Filled from the login response, then reused by the profile request, the IM login and
	 * registerSuccess.
	 */
	private String sessionId;
	private String account;
	private String userId;
	private UserInfoRowData rowData;
	private TextView registBtn;
	private TextView forgetpassBtn;
	private Button loginBtn;
	private ImageButton btnLeft;
	private String from;// 调意图来自哪里

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_activity_login);
		initView();
	}

	protected void initView() {
		// May be null when no extra is passed; registerSuccess compares it with "CPlugin".equals,
		// so null leads to the main screen.
		from = getIntent().getStringExtra("from");
		userNameV = (EditText) getViewById(R.id.login_username);
		pwdV = (EditText) getViewById(R.id.login_pwd);

		// Pre-fills the account that registerSuccess stored on the last successful login and moves
		// focus to the password field.
		String lastLoginUserName = WeiLian
				.getProperty("current_login_account");
		if (!TextUtils.isEmpty(lastLoginUserName)) {
			userNameV.setText(lastLoginUserName);
			userNameV.setSelection(lastLoginUserName.length());
			pwdV.requestFocus();
		}
		btnLeft = (ImageButton) getViewById(R.id.btn_left);
		btnLeft.setOnClickListener(this);
		loginBtn = (Button) getViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		registBtn = (TextView) getViewById(R.id.regist_btn);
		registBtn.setOnClickListener(this);
		forgetpassBtn = (TextView) getViewById(R.id.forgetpass_btn);
		forgetpassBtn.setOnClickListener(this);

	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		UserAction action = new UserAction(this);
		Object o = null;
		if (requsetCode == REQ_LOGIN_CODE) {

			// doInBackground is the background step of NetworkBaseActivity, so the button text is
			// changed through setLoginText, which posts to the UI thread.
			setLoginText("正在登录...");
			o = action.login(loginAccount, loginPwd);

		} else if (requsetCode == GETUSERINFO_CODE) {
			System.out.println("~~~~~~~~ 开始拿用户信息  sessionId=" + sessionId
					+ ",   userId=" + userId);
			o = action.getUserInfo(sessionId, userId);

		} else {
			// Codes this class does not handle fall through to the superclass implementation.
			o = super.doInBackground(requsetCode);
		}
		return o;
	}

	private void setLoginText(final String txtStr) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				loginBtn.setText(txtStr);
			}
		});
	}

	@Override
	public void onSuccess(int requestCode, Object result) {

		switch (requestCode) {
		case REQ_LOGIN_CODE:
			if (result != null) {
				LoginResponse res = (LoginResponse) result;
				if (res.isGZSuccess()) {
					LoginRowData data = res.getData();

					sessionId = data.getSessionId();
					account = data.getAccount();
					userId = data.getUserId();
					System.out.println("~~~~~~~  登录供轴成功");
					System.out.println("~~~~~~~  sessionId=" + sessionId);
					System.out.println("~~~~~~~  account=" + account);
					System.out.println("~~~~~~~  userId=" + userId);
					// Starts the second request; the loading dialog stays visible until the whole
					// chain ends.
					request(GETUSERINFO_CODE);
					break;

				} else {
					hideLoadDialog();
					NToast.shortToast(this, res.getMessage());
					setLoginText("立即登录");
				}
			} else {
				hideLoadDialog();
			}
			break;
		case GETUSERINFO_CODE:
			if (result != null) {
				UserInfoResponse res = (UserInfoResponse) result;
				// The profile step treats status "0" with non-null data as success; anything else
				// shows the server message and ends the chain.
				if ("0".equals(res.getStatus()) && res.getData() != null) {
					rowData = res.getData();
					if (rowData != null) {
						// 将用户信息存入缓存
						UserInfoCacheManager.putUserInfo(userId, res.key,
								rowData);
					}

					WeiLian.setProperty("sub_account",
							rowData.getCOuterUserId());
					WeiLian.setProperty("sub_token",
							rowData.getCOuterUserToken());
					WeiLian.setProperty("voip_account",
							rowData.getCOuterUserVopId());
					WeiLian.setProperty("voip_password",
							rowData.getOutpwd());

					// 是否是外部用户
					WeiLian.setProperty("outeruser",
							rowData.getIsOutUser());

					// 存缓存
					WeiLian.setProperty(
							"presh_key_wlcode",
							rowData.getCAccount());
					// 名字
					WeiLian.setProperty(
							"presh_key_nickname",
							rowData.getCNickName());

					WeiLian.setProperty(
							"presh_key_realname",
							rowData.getCCnm());
					String iconUrl = rowData.getCImgUrl();
					// The root URL is prefixed only to a non-empty path, so "a.png" is stored as
					// USER_HEADIMG_ROOT_URL + "a.png", while an empty or null value is stored
					// unchanged.
					if (!TextUtils.isEmpty(iconUrl)) {
						iconUrl = Constants.USER_HEADIMG_ROOT_URL + iconUrl;

					}
					
					
					WeiLian.setProperty(
							"presh_key_headimg", iconUrl);

					System.out.println("~~~~~~~  getCouteruserid="
							+ rowData.getCOuterUserId());
					System.out.println("~~~~~~~  getCouteruservopid="
							+ rowData.getCOuterUserVopId());
					System.out.println("~~~~~~~  getrealname="
							+ rowData.getCCnm());
					System.out.println("~~~~~~~  getnickname="
							+ rowData.getCNickName());
					System.out.println("~~~~~~~  getHeadImg="
							+ rowData.getCImgUrl());
					// 注册SDK回调接口
					SDKCoreHelper.getInstance().setRegistCallback(this);
					System.out.println("~~~~~~~ 登录openfire  userId=" + userId);
					// The IM login uses the userId from the login response but the password typed
					// on this screen.
					SEIMSdk.getInstance().login(userId, loginPwd,
							new SEIMSdk.SEIMLoginStatusListener() {
								@Override
								public void response(
										SEIMSdk.SEIMLoginStatusListener.ErrorCode errorCode) {
									Message msg = new Message();
									msg.obj = errorCode;
									msg.what = ACTION_LOGIN;
									// handleMessage is called directly rather than posted, so it
									// runs on whichever thread delivers the SDK callback.
									mHandler.handleMessage(msg);
								}
							});
				} else {

					hideLoadDialog();
					NToast.shortToast(this, res.getMessage());
				}
			}

			break;

		}
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		super.onFailure(requestCode, state, result);
		// Any failed request in the chain resets the button to the retry text and hides the
		// dialog.
		loginBtn.setText("重新登录");
		hideLoadDialog();

	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ACTION_LOGIN:
				WeiLian.logout();
				SEIMSdk.SEIMLoginStatusListener.ErrorCode errorCode = (SEIMSdk.SEIMLoginStatusListener.ErrorCode) msg.obj;
				String resultMsg = errorCode.getMessage();
				// On success, no toast is shown and the dialog stays up; the callback registered
				// just before the IM login lets SDKCoreHelper's init report to onRegistResult,
				// which completes the login.
				if (errorCode == SEIMSdk.SEIMLoginStatusListener.ErrorCode.SUCCESS) {
					System.out.println("~~~~~~~ 登录openfire 成功");

					SDKCoreHelper.getInstance().unInitial();
					SDKCoreHelper.getInstance().init();
					break;

				} else if (errorCode == SEIMSdk.SEIMLoginStatusListener.ErrorCode.UNKNOWN) {
					// 登录异常

					hideLoadDialog();
					loginBtn.setText("重新登录");
					// The SDK message is replaced with a fixed text for UNKNOWN; other failures
					// show the SDK's own message.
					resultMsg = "登录失败,无法连接到IM服务器";

				} else {
					// 登录超时 、 失败 、账号用异常

					hideLoadDialog();
					loginBtn.setText("登录");
				}
				Toast.makeText(LoginActivity.this, resultMsg,
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.login_btn:
			// Only the account is trimmed; spaces in the password are kept as typed.
			loginAccount = userNameV.getText().toString().trim();
			if (TextUtils.isEmpty(loginAccount)) {
				Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
				return;
			}
			loginPwd = pwdV.getText().toString();
			if (TextUtils.isEmpty(loginPwd)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Validation returns before this line, so an empty field never shows the dialog or
			// sends a request.
			showLoadDialog("登录中...");
			request(REQ_LOGIN_CODE, true);
			break;
		case R.id.regist_btn:
			// 跳转到注册页面
			Intent intent = new Intent(this, RegistDynamicCodeActivity.class);
			startActivity(intent);
			break;
		case R.id.forgetpass_btn:
			// 调到忘记密码页面
			Intent intent1 = new Intent(this, ForgetPassActivity.class);
			startActivity(intent1);
			break;
		}

	}

	@Override
	public void onRegistResult(final int reason, final String errorMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (reason == SDKCoreHelper.WHAT_ON_CONNECT) {

						System.out.println("~~~~  容联云通讯注册成功");
					} else if (reason == SDKCoreHelper.WHAT_ON_DISCONNECT || reason == SDKCoreHelper.WHAT_INIT_ERROR) {

						System.out.println("~~~~  容联云通讯注册失败... errorMsg="
								+ errorMsg);
					} else {
						Log.i(SDKCoreHelper.TAG, "Sorry , can't handle a message "
								+ errorMsg);
					}
				} catch (Exception e) {

				}

				// Clearing the callback stops later SDK connection events from reaching this
				// activity. registerSuccess runs for every reason, including disconnect and init
				// error, after only logging it.
				SDKCoreHelper.getInstance().setRegistCallback(null);
				registerSuccess();
			}
		});
	}

	/**
	 * 注册成功
	 */
	private void registerSuccess() {

		try {
			hideLoadDialog();
			loginBtn.setText("登录成功");
			// 设置登录通用的cache
			WeiLian.setProperty("login", "true");
			WeiLian.setProperty("logout", "false");
			WeiLian.setProperty("current_login_account",
					loginAccount);
			// The stored password is set to an empty string, here and in the user_info JSON, so it
			// is not kept in the properties.
			WeiLian.setProperty("current_login_pwd", "");
			WeiLian.setProperty("current_login_userjid", userId);

			WeiLian.setProperty("sessionId", sessionId);
			WeiLian.setProperty("userId", userId);

			// 存用户的对象信息

			rowData.setSessionId(sessionId);
			rowData.setCurrent_login_account(loginAccount);
			rowData.setCurrent_login_pwd("");
			rowData.setCurrent_login_userjid(userId);
			WeiLian.setProperty("user_info",
					JsonMananger.beanToJson(rowData));

			// A caller that passes "CPlugin" returns to its own screen; every other caller is sent
			// to MainActivity, and this activity finishes in both cases.
			if ("CPlugin".equals(from)) {
				finish();
			} else {
				// 成功后去主界面
				Intent i = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}

	}
}
