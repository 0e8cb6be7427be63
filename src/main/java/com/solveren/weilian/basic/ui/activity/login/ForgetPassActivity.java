/*
 * Runs the first find-password step: request(SEND_CODE) leads to doInBackground, which calls
 * findPasswordStepOne, and then to onSuccess or onFailure with the same code. On success the
 * returned session id is stored and SetPassActivity opens with the phone number; otherwise a toast
 * explains and the user stays here to retry.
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
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.models.response.FindPasswordResponse;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;

/**
 * 忘记密码 输入手机号 发送短信验证码
 */
public class ForgetPassActivity extends NetworkBaseActivity implements
		View.OnClickListener {

	/**
	 * Request code tying the request to its callbacks; any other code goes to the superclass.
	 */
	private final int SEND_CODE = 2124;

	private EditText edit_username;
	private ImageButton btn_left;
	private Button btn_right;
	/**
	 * Set in onClick before request starts, so doInBackground sends the trimmed number the user
	 * submitted.
	 */
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_activity_forgetpass);
		initViews();
	}

	private void initViews() {
		edit_username = (EditText) findViewById(R.id.edit_username);
		btn_left = (ImageButton) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		switch (requsetCode) {
		case SEND_CODE:
			return new UserAction(this).findPasswordStepOne(username);
		default:
			return super.doInBackground(requsetCode);
		}
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		super.onSuccess(requestCode, result);
		switch (requestCode) {
		case SEND_CODE:
			hideLoadDialog();
			// A null result just hides the dialog, with no message.
			if (result != null) {
				FindPasswordResponse res = (FindPasswordResponse) result;
				// A reply that reports failure shows the server's message and keeps this screen
				// open.
				if (res.isGZSuccess()) {
					// SetPassActivity读取该sessionId
					WeiLian.setProperty("sessionId", res.getData());
					NToast.longToast(this, "发送短信验证码成功！请注意查收");
					Intent intent = new Intent(this, SetPassActivity.class);
					intent.putExtra("username", username);
					startActivity(intent);
					// Finished so back from SetPassActivity skips this step.
					finish();
				} else {
					NToast.longToast(this, res.getMessage());
				}
			}
			break;
		}
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		super.onFailure(requestCode, state, result);
		switch (requestCode) {
		case SEND_CODE:
			// The dialog is hidden in both callbacks, since it was shown just before request.
			hideLoadDialog();
			NToast.longToast(this, "发送短信验证码失败，请重试");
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
			// Trimmed so input of only spaces counts as empty and sends nothing.
			username = edit_username.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				NToast.longToast(this, "请输入手机号");
				return;
			}
			showLoadDialog("请求中...");
			request(SEND_CODE);
			break;
		}
	}
}
