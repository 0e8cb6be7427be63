/*
 * Lets a signed-in user change their password. onClick checks the three text fields, stores the
 * old and new values in fields, then shows a loading dialog and calls request with CHANGE_CODE.
 * doInBackground reads those fields with the stored session id and calls
 * UserAction.changePassword. onSuccess and onFailure act only on CHANGE_CODE and hide the dialog.
 * A successful change opens LoginActivity and closes this screen, so the user signs in again.
 */
package com.solveren.weilian.basic.ui.activity.person;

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
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.models.base.BaseResponse;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.basic.ui.activity.login.LoginActivity;

public class UpdatePassActivity extends NetworkBaseActivity implements
		View.OnClickListener {

	private ImageButton btn_left;

	private Button btn_right;

	private EditText edit_oldpass;

	private EditText edit_pass;

	private EditText edit_confirmpass;

	/**
	 * Set by onClick just before request and read by doInBackground, so the field, not the text
	 * box, holds the value that is sent.
	 */
	private String oldPassword;

	private String newPassword;

	/**
	 * Used only for the equality check against newPassword and never sent.
	 */
	private String confirmpass;

	/**
	 * Links the request made in onClick to the matching cases in doInBackground, onSuccess and
	 * onFailure; any other code is handed to the base class in doInBackground.
	 */
	private final int CHANGE_CODE = 2824;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_activity_update_pass);
		initViews();
	}

	private void initViews() {
		edit_oldpass = (EditText) findViewById(R.id.edit_oldpass);
		edit_pass = (EditText) findViewById(R.id.edit_pass);
		edit_confirmpass = (EditText) findViewById(R.id.edit_confirmpass);
		btn_left = (ImageButton) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		Object object = null;
		UserAction action = new UserAction(this);
		switch (requsetCode) {
		case CHANGE_CODE:
			String sessionId = WeiLian.getProperty("sessionId");
			// The arguments go in this order: session id, then new password, then old password.
			object = action.changePassword(sessionId, newPassword, oldPassword);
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
		case CHANGE_CODE:
			hideLoadDialog();
			// A null result shows no toast, although the dialog has already been hidden above.
			if (result != null) {
				BaseResponse res = (BaseResponse) result;
				// When the server refuses, its own message is shown and the user stays on this
				// screen to try again.
				if (res.isGZSuccess()) {
					NToast.longToast(UpdatePassActivity.this,
							"恭喜您，修改密码成功！");
					Intent intent = new Intent(UpdatePassActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					NToast.longToast(UpdatePassActivity.this, res.getMessage());
				}
			}
			break;
		}
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		super.onFailure(requestCode, state, result);
		switch (requestCode) {
		case CHANGE_CODE:
			hideLoadDialog();
			NToast.longToast(UpdatePassActivity.this, "修改密码失败，请重试！");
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
			oldPassword = edit_oldpass.getText().toString();
			newPassword = edit_pass.getText().toString();
			confirmpass = edit_confirmpass.getEditableText().toString();
			// The checks run in this order and stop at the first failure. For example, old "abc"
			// with new "12345" stops at the length rule (5 < 6) before the confirm field is looked
			// at. The old password has no length rule, and no value is trimmed, so spaces count as
			// characters.
			if (TextUtils.isEmpty(oldPassword)) {
				NToast.longToast(UpdatePassActivity.this, "请输入旧密码");
				return;
			} else if (TextUtils.isEmpty(newPassword)) {
				NToast.longToast(UpdatePassActivity.this, "请输入新密码");
				return;
			} else if (newPassword.length() < 6) {
				NToast.longToast(UpdatePassActivity.this, "新密码至少6位");
				return;
			} else if (TextUtils.isEmpty(confirmpass)) {
				NToast.longToast(UpdatePassActivity.this, "请输入确认新密码");
				return;
			} else if (!newPassword.equals(confirmpass)) {
				NToast.longToast(UpdatePassActivity.this, "新密码与确认新密码不一致");
				return;
			}
			showLoadDialog("请求中...");
			request(CHANGE_CODE);
			break;
		default:
			break;
		}
	}

}
