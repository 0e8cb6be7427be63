/*
 * Second registration step: the user sets a password for the phone number checked earlier, and the
 * account is created. initViews reads the SMS code, sessionId and username passed by
 * RegistDynamicCodeActivity and fills in the username. The submit button checks the fields and
 * starts REGIST_CODE, whose background call sends all four values to UserAction.register. A
 * successful response opens LoginActivity and closes this screen, while a rejected one shows the
 * server message.
 */
package com.solveren.weilian.basic.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.models.response.RegisterResponse;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;

/**
 * 注册 设置用户名密码
 * 
 */
public class RegistActivity extends NetworkBaseActivity implements
		View.OnClickListener {

	// variable
	private final int REGIST_CODE = 123;

	// UI
	private EditText edit_username, edit_pass, edit_confirmpass;
	private ImageButton btn_left;
	private Button btn_right;

	/**
	 * Filled only from intent extras; sessionId stays null when the previous step never got a
	 * successful SMS response, and onClick then rejects it.
	 */
	private String code;
	private String sessionId;
	private String username;
	private String pass;
	private String confirmpass;

	private void initViews() {
		Intent intent = getIntent();
		code = intent.getStringExtra("code");
		sessionId = intent.getStringExtra("sessionId");
		username = intent.getStringExtra("username");

		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_pass = (EditText) findViewById(R.id.edit_pass);
		edit_confirmpass = (EditText) findViewById(R.id.edit_confirmpass);
		btn_left = (ImageButton) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);

		if (!TextUtils.isEmpty(username)) {
			edit_username.setText(username);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_activity_regist);
		initViews();
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		Object object = null;
		switch (requsetCode) {
		case REGIST_CODE: {
			UserAction action = new UserAction(this);
			object = action.register(username, pass, code, sessionId);
		}
			break;
		default:
			object = super.doInBackground(requsetCode);
			break;
		}
		return object;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		super.onSuccess(requestCode, result);
		switch (requestCode) {
		case REGIST_CODE:
			// The dialog is hidden before the null check, so it also closes on a null result,
			// which otherwise shows nothing.
			hideLoadDialog();
			if (result != null) {
				RegisterResponse res = (RegisterResponse) result;
				if (res.isGZSuccess()) {
					NToast.longToast(this, "恭喜您，注册成功！");

					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);

					finish();
				} else {
					NToast.longToast(this, res.getMessage());
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		// Beyond the base handling, only REGIST_CODE hides the dialog here.
		super.onFailure(requestCode, state, result);
		switch (requestCode) {
		case REGIST_CODE:
			hideLoadDialog();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			// Checks run in order and the first failure shows a toast and returns. They cover the
			// username, the password, a minimum of six characters (so "12345" fails), and a
			// confirmation that is present and equal. Last come the code and sessionId from the
			// intent.
			username = edit_username.getText().toString();
			pass = edit_pass.getText().toString();
			confirmpass = edit_confirmpass.getEditableText().toString();

			if (TextUtils.isEmpty(username)) {
				NToast.longToast(this, "请输入手机号");
				return;
			}
			if (TextUtils.isEmpty(pass)) {
				NToast.longToast(this, "请输入密码");
				return;
			}
			if (pass.length() < 6) {
				NToast.longToast(this, "密码至少6位");
				return;
			}
			if (TextUtils.isEmpty(confirmpass)) {
				NToast.longToast(this, "请输入确认密码");
				return;
			}
			if (!pass.equals(confirmpass)) {
				NToast.longToast(this, "密码与确认密码不一致");
				return;
			}
			if (TextUtils.isEmpty(code)) {
				NToast.longToast(this, "短信验证码不能为空");
				return;
			}
			if (TextUtils.isEmpty(sessionId)) {
				NToast.longToast(this, "绑定手机错误，请重新绑定");
				return;
			}
			showLoadDialog("注册中...");
			request(REGIST_CODE);
			break;

		default:
			break;
		}

	}
}
