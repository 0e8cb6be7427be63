/*
 * Binds a phone number using a verification code that the starting Intent passes in under "code".
 * When onClick sees btn_save with a non-empty typed number, it shows a loading dialog and requests
 * SAVE_CODE. doInBackground sends the session id, the typed number and that code through
 * UserAction.updatePhoneStepTwo. On success it shows a toast and opens UserInfoActivity without
 * finishing this screen. On refusal or failure it shows a message and stays.
 */
package com.solveren.weilian.basic.ui.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;
import com.solveren.huanbao.R;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.models.base.BaseResponse;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

public class UpdatePhoneStepTwoActivity extends NetworkBaseActivity implements
		View.OnClickListener {

	private EditText usernameEt;

	private String username;

	/**
	 * Links request in onClick to the SAVE_CODE branches of doInBackground, onSuccess and
	 * onFailure.
	 */
	private final int SAVE_CODE = 5996;

	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout is set. If the starting Intent has no "code" extra,
		// getStringExtra gives null, and that null is passed on with the request.
		code = getIntent().getStringExtra("code");
		setContentView(R.layout.base_activity_updatephonesteptwo);
		initView();
	}

	private void initView() {
		initTitle();
		usernameEt = (EditText) findViewById(R.id.edit_username);
	}

	private void initTitle() {
		TitleHeaderBar title = (TitleHeaderBar) findViewById(R.id.titleBar);
		title.setTitleText("绑定手机号");
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		Object doInBackground = null;
		switch (requsetCode) {
		case SAVE_CODE:
			UserAction action = new UserAction(this);
			// The session id is looked up only for SAVE_CODE; other codes go straight to the base
			// class.
			String sessionid = WeiLian.getProperty("sessionId");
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
		case SAVE_CODE:
			if (result != null) {
				BaseResponse res = (BaseResponse) result;
				if (res.isGZSuccess()) {
					NToast.longToast(UpdatePhoneStepTwoActivity.this, "绑定成功");
					Intent intent = new Intent(UpdatePhoneStepTwoActivity.this,
							UserInfoActivity.class);
					// No finish call follows, so this screen stays on the back stack beneath
					// UserInfoActivity.
					startActivity(intent);
				} else {
					NToast.longToast(UpdatePhoneStepTwoActivity.this,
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
		case SAVE_CODE:
			hideLoadDialog();
			NToast.longToast(UpdatePhoneStepTwoActivity.this, "绑定失败，请重试");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_save:
			// Trimmed before the empty check, so spaces alone count as empty; the trimmed number
			// is what doInBackground sends.
			username = usernameEt.getText().toString().trim();
			if (TextUtils.isEmpty(username)) {
				NToast.longToast(UpdatePhoneStepTwoActivity.this, "请输入新手机号码");
			} else {
				showLoadDialog("请求中...");
				request(SAVE_CODE);
			}

			break;
		default:
			break;
		}

	}
}
