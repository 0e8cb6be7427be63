/*
 * First registration step: requests an SMS code for a phone number, then hands the number, the
 * typed code and the server sessionId to RegistActivity. The send button starts SEND_CODE, whose
 * background call is UserAction.registerStepOne. On success the returned data becomes sessionId,
 * is also stored as the "sessionId" property, and a DownTimer countdown starts. The timer's onTick
 * and onFinish keep the send button disabled while counting and enable it afterwards. The next
 * button checks only the number and code, so sessionId may still be null when it is passed on.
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
import com.solveren.common.utils.DownTimer;
import com.solveren.common.utils.DownTimerListener;
import com.solveren.huanbao.R;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.models.response.RegisterStepOneResponse;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;

/**
 * 
 * 注册 输入手机号 发送短信验证码
 * 
 */
public class RegistDynamicCodeActivity extends NetworkBaseActivity implements
		View.OnClickListener, DownTimerListener {

	// variables
	private String username;// 用户名
	private String code;// 短信验证码

	private final int SEND_CODE = 5995;

	private boolean flag = false;

	/**
	 * Created in initViews with this activity as listener, so onTick and onFinish are its
	 * callbacks.
	 */
	private DownTimer downTimer;

	// UI
	private EditText edit_username, edit_code;
	private ImageButton btn_left;
	private Button btn_right, btn_send;
	private String sessionId;

	private void initViews() {
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_code = (EditText) findViewById(R.id.edit_code);
		btn_left = (ImageButton) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);

		downTimer = new DownTimer();
		downTimer.setListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_activity_regist_dynamiccode);
		initViews();
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		Object object = null;
		switch (requsetCode) {
		case SEND_CODE: {
			UserAction action = new UserAction(this);
			object = action.registerStepOne(username);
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
		case SEND_CODE:
			if (result != null) {
				RegisterStepOneResponse res = (RegisterStepOneResponse) result;
				if (res.isGZSuccess()) {
					// The 120 * 1000L = 120000 ms countdown keeps the send button disabled for two
					// minutes; a rejected response only shows the server message and leaves the
					// button usable.
					sessionId = res.getData();
					WeiLian.setProperty("sessionId", sessionId);

					// 倒记时
					downTimer.startDown(120 * 1000L);
					NToast.longToast(this, "发送短信验证码成功！请注意查收");
				} else {
					NToast.longToast(this, res.getMessage());
				}
			}
			// Runs after the branch so the dialog closes even for a null result.
			hideLoadDialog();
			break;

		default:
			break;
		}

	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		super.onFailure(requestCode, state, result);
		switch (requestCode) {
		case SEND_CODE:
			hideLoadDialog();
			NToast.longToast(this, "发送短信验证码失败，请重试");
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			username = edit_username.getText().toString();
			if (TextUtils.isEmpty(username)) {
				NToast.longToast(this, "请输入手机号");
				return;
			}
			// 发送验证码
			showLoadDialog("请求中...");
			request(SEND_CODE);
			break;
		case R.id.btn_left:
			finish();
			break;
		case R.id.btn_right:
			username = edit_username.getText().toString();
			code = edit_code.getText().toString();
			if (TextUtils.isEmpty(username)) {
				NToast.longToast(this, "请输入手机号");
				return;
			}
			if (TextUtils.isEmpty(code)) {
				NToast.longToast(this, "请输入短信验证码");
				return;
			}
			// 跳转到下一步，填写密码
			Intent intent = new Intent(this, RegistActivity.class);
			// The code is not checked with the server here; RegistActivity submits it with
			// sessionId, and this screen finishes so going back does not return to it.
			intent.putExtra("code", code);
			intent.putExtra("username", username);
			intent.putExtra("sessionId", sessionId);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Shows whole seconds left by integer division, so 119500 ms displays "119", and keeps the
		// button disabled on every tick.
		btn_send.setText(String.valueOf(millisUntilFinished / 1000));
		btn_send.setEnabled(false);
	}

	@Override
	public void onFinish() {
		btn_send.setText("发送验证码");
		btn_send.setEnabled(true);
	}

}
