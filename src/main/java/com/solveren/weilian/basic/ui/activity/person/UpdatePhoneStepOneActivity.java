/*
 * Changes the user's phone number on one screen with two server calls. The send button stores the
 * trimmed number and requests SEND_CODE, which asks UserAction.updatePhoneStepOne to send a
 * verification code. The save button stores the number and the code and requests SAVE_CODE, which
 * calls updatePhoneStepTwo. doInBackground reads the username and code fields set by onClick, so
 * these must be filled before request is called. A successful send starts a 120-second DownTimer
 * whose onTick and onFinish disable and restore the send button. A successful save returns the new
 * number to the caller as the "phone" extra with RESULT_OK.
 */
package com.solveren.weilian.basic.ui.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;
import com.solveren.common.utils.DownTimer;
import com.solveren.common.utils.DownTimerListener;
import com.solveren.huanbao.R;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.models.base.BaseResponse;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

public class UpdatePhoneStepOneActivity extends NetworkBaseActivity implements
		View.OnClickListener, DownTimerListener {

	private EditText usernameEt;

	private EditText codeEt;

	private Button saveBt;

	/**
	 * Holds the new phone number. It is read again from the text box on every click and is sent
	 * with both requests.
	 */
	private String username;

	private String code;

	private Button sendBt;

	/**
	 * SEND_CODE and SAVE_CODE pick the branch in doInBackground, onSuccess and onFailure; any
	 * other code goes to the base class.
	 */
	private final int SEND_CODE = 5995;

	private final int SAVE_CODE = 5996;

	private DownTimer downTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity_updatephonestepone);
		initView();
	}

	private void initView() {
		initTitle();
		usernameEt = (EditText) findViewById(R.id.edit_username);
		codeEt = (EditText) findViewById(R.id.edit_code);
		sendBt = (Button) findViewById(R.id.btn_send);
		sendBt.setOnClickListener(this);
		saveBt = (Button) findViewById(R.id.btn_save);
		saveBt.setOnClickListener(this);
		downTimer = new DownTimer();
		downTimer.setListener(this);
	}

	private void initTitle() {
		TitleHeaderBar title = (TitleHeaderBar) findViewById(R.id.titleBar);
		title.setBackgroundColor(getResources().getColor(
				R.color.basic_topbar_bg_color));
		title.setTitleText("修改手机号");
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		Object doInBackground = null;
		UserAction action = new UserAction(this);
		// The session id is looked up for every request code, including codes passed on to the
		// base class.
		String sessionid = WeiLian.getProperty("sessionId");
		switch (requsetCode) {
		case SEND_CODE:
			doInBackground = action.updatePhoneStepOne(sessionid, username);
			break;
		case SAVE_CODE:
			doInBackground = action
					.updatePhoneStepTwo(sessionid, username, code);
			break;
		default:
			doInBackground = super.doInBackground(requsetCode);
			break;
		}
		return doInBackground;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		super.onSuccess(requestCode, result);
		switch (requestCode) {
		case SEND_CODE:
			if (result != null) {
				BaseResponse res = (BaseResponse) result;
				if (res.isGZSuccess()) {
					// 120000 ms gives a 120-second countdown; the send button stays disabled until
					// the timer calls onFinish.
					downTimer.startDown(120000L);
					NToast.longToast(UpdatePhoneStepOneActivity.this,
							"发送短信验证码成功！请注意查收");
				} else {
					NToast.longToast(UpdatePhoneStepOneActivity.this,
							res.getMessage());
				}
			}
			// The dialog is hidden after the result has been handled, whether the server accepted
			// or refused.
			hideLoadDialog();
			break;
		case SAVE_CODE:
			if (result != null) {
				BaseResponse res = (BaseResponse) result;
				if (res.isGZSuccess()) {
					NToast.longToast(UpdatePhoneStepOneActivity.this, "修改成功");
					// Reuses the Intent that started this screen as the result, adding the new
					// number under "phone" for the caller.
					Intent data = getIntent();
					data.putExtra("phone", username);
					setResult(RESULT_OK, data);
					finish();
				} else {
					NToast.longToast(UpdatePhoneStepOneActivity.this,
							res.getMessage());
				}
			}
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
			NToast.longToast(UpdatePhoneStepOneActivity.this,
					"发送短信验证码失败，请重试");
			break;
		case SAVE_CODE:
			hideLoadDialog();
			NToast.longToast(UpdatePhoneStepOneActivity.this, "修改失败，请重试");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_send:
			// The number is trimmed, so a field holding only spaces counts as empty; the number
			// has no format or length check.
			username = usernameEt.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				NToast.longToast(UpdatePhoneStepOneActivity.this, "请输入新手机号码");
			} else {
				showLoadDialog("请求中...");
				request(SEND_CODE);
			}
			break;
		case R.id.btn_save:
			username = usernameEt.getText().toString().trim();
			// Both fields are checked again here, so a save does not depend on a send made earlier
			// in the same session.
			code = codeEt.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				NToast.longToast(UpdatePhoneStepOneActivity.this, "请输入新手机号码");
			} else if (TextUtils.isEmpty(code)) {
				NToast.longToast(UpdatePhoneStepOneActivity.this, "请输入验证码");
			} else {
				showLoadDialog("请求中...");
				request(SAVE_CODE);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Shows the whole seconds left, rounded down by integer division; for example, 119500 ms
		// shows "119". The button is disabled again on each tick.
		sendBt.setText(String.valueOf((millisUntilFinished) / 1000));
		sendBt.setEnabled(false);
	}

	@Override
	public void onFinish() {
		sendBt.setText("发送验证码");
		sendBt.setEnabled(true);
	}
}
