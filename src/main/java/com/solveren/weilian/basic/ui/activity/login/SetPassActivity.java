/*
 * Second step of password recovery: the user enters the SMS verification code and a new password
 * twice, the input is checked locally, and then it is submitted under COMMIT_CODE. The username
 * arrives as an intent extra. onClick copies the other inputs into fields before calling request,
 * and doInBackground reads them from those fields. A successful response sends the user to
 * LoginActivity and closes this screen. Any other response leaves the form open with a toast.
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
import com.solveren.common.utils.MD5Utils;
import com.solveren.huanbao.R;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.models.response.FindPasswordResponse;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;

public class SetPassActivity extends NetworkBaseActivity implements
        android.view.View.OnClickListener{
	private ImageButton btn_left;
	private Button btn_right;
	private EditText edit_username;
	private EditText edit_pass;
	private EditText edit_confirmpass;
	private String username;
	private String pass ;
	private String confirmpass;
	private String code ;
	/**
	 * Request code that ties the submit call in doInBackground to its onSuccess and onFailure
	 * branches. Other codes go to the base class.
	 */
	private final int COMMIT_CODE = 2125;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_activity_setpass);
		initViews();
	}
	/**
	 * 初始化view
	 */
	private void initViews() {
		// Read once at setup. If the extra is missing, username stays null and is passed to
		// findPasswordStepTwo as it is.
		username = getIntent().getStringExtra("username");
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_pass = (EditText) findViewById(R.id.edit_pass);
		edit_confirmpass = (EditText) findViewById(R.id.edit_confirmpass);
		btn_left = (ImageButton) findViewById(R.id.btn_left);
		btn_left.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.btn_right);
		btn_right.setOnClickListener(this);
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		UserAction action = new UserAction(this);
		Object obj = null;
		switch (requsetCode) {
		case COMMIT_CODE:
			// The session id is read from the shared WeiLian properties when the call runs. Only
			// the MD5Utils.encrypt digest of pass is passed, never the typed text.
			String sessionId = WeiLian.getProperty("sessionId");
			obj = action.findPasswordStepTwo(sessionId, username,code,
					MD5Utils.encrypt(pass));
			break;
		default:
			obj = super.doInBackground(requsetCode);
		}
		return obj;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		super.onSuccess(requestCode, result);
		switch (requestCode) {
		case COMMIT_CODE:
			// Closes the dialog opened in onClick before checking the result. A null result closes
			// it with no toast at all.
			hideLoadDialog();
			if (result != null) {
				FindPasswordResponse res = (FindPasswordResponse)result;
				// isGZSuccess decides between going to login and showing the server's own message.
				if (res.isGZSuccess()) {
					NToast.longToast(this, "恭喜您，修改密码成功！");
			        // Finishing after starting LoginActivity means Back does not return to this
			        // form.
			        Intent intent = new Intent(this, LoginActivity.class);
			        startActivity(intent);
					finish();
				}else{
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
		case COMMIT_CODE:
			hideLoadDialog();
			NToast.longToast(this, "修改密码失败，请重试！");

			break;
		}
	}
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                this.finish();
                break;
            case R.id.btn_right:
            	// The verification code is taken from the field looked up as R.id.edit_username.
            	code = edit_username.getText().toString();
				pass = edit_pass.getText().toString();
				confirmpass = edit_confirmpass.getEditableText().toString();
            	// Checks run in order, and the first failure shows its toast and breaks out of the
            	// switch, so no request is sent. For example, pass "12345" stops at the
            	// six-character check even if confirmpass matches.
            	if (TextUtils.isEmpty(code)) {
            		NToast.longToast(this, "请输入短信验证码");
					break;
				} else  if (TextUtils.isEmpty(pass)) {
					NToast.longToast(this, "请输入密码");
					break;
				}else if (pass.length() < 6) {
					NToast.longToast(this, "密码至少6位");
					break;
				}else if (TextUtils.isEmpty(confirmpass)) {
					NToast.longToast(this, "请输入确认密码");
					break;
				} else  if (!pass.equals(confirmpass)) {
					NToast.longToast(this, "密码与确认密码不一致");
					break;
				}
            	// The loading dialog is closed again by the COMMIT_CODE branches of onSuccess and
            	// onFailure.
            	showLoadDialog("请求中...");
            	request(COMMIT_CODE);
                break;
        }
    }
}
