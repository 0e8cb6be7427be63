/*
 * Edits the user's nickname. The title bar's right-hand save action trims the input, refuses empty
 * text, and submits under CHANGE_CODE. The update call also carries the cached real name plus the
 * sex and photo values received as intent extras. On success, the new name is stored in the
 * presh_key_nickname property and returned to the caller as the "name" extra with RESULT_OK.
 */
package com.solveren.weilian.basic.ui.activity.person;

import android.app.Activity;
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

/** 
 * 类描述：修改昵称
*/
public class UpdateNickNameActivity extends NetworkBaseActivity implements View.OnClickListener{

	private EditText nameModifyEt;
    /**
     * Set on the main thread when save is tapped, then read by doInBackground. It must be assigned
     * before request(CHANGE_CODE) is called.
     */
    private String modifyNameStr;
    private String sex;
    private String photo;
    
	/**
	 * Request code that links the save call in doInBackground to its onSuccess and onFailure
	 * branches.
	 */
	private final int CHANGE_CODE = 6754;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the layout is set. If an extra is absent, the value stays null and is passed
		// to updateUserInfo as null.
		sex = getIntent().getStringExtra("sex");
    	photo = getIntent().getStringExtra("photo");
		setContentView(R.layout.base_activity_nickmodify);
		initViews();
	}
	/**
	 * 初始化控件
	 */
	private void initViews() {
		initTitle();
		nameModifyEt = (EditText)findViewById(R.id.nickModifyEt);
	}
	/**
	 * 初始化title
	 */
	private void initTitle() {
		TitleHeaderBar titleBarView = (TitleHeaderBar)findViewById(R.id.titleBar);
		titleBarView.setBackgroundColor(getResources().getColor(R.color.basic_topbar_bg_color));
		titleBarView.setTitleText("修改昵称");
		titleBarView.getRightTextView().setText("保存");
		titleBarView.setRightOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Because of trim, input made only of spaces counts as empty and is refused
				// without a request.
				modifyNameStr = nameModifyEt.getText().toString().trim();
		        if (TextUtils.isEmpty(modifyNameStr)) {
		            NToast.longToast(UpdateNickNameActivity.this,"请输入新的昵称");
		        } else {
		        	showLoadDialog("请求中...");
		        	request(CHANGE_CODE);
		        }
			}
		});
	}
	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		UserAction action = new UserAction(this);
		Object obj = null;
		switch (requsetCode) {
		case CHANGE_CODE:
			String sessionId = WeiLian.getProperty("sessionId");
			// The real name comes from the property PersonCenterActivity caches after a user-info
			// fetch.
			String realName = WeiLian.getProperty("presh_key_realname");
			obj = action.updateUserInfo(sessionId, realName, modifyNameStr, sex, photo);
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
		case CHANGE_CODE:
			// Closes the loading dialog opened by the save action. A null result closes it
			// silently, and the screen stays open.
			hideLoadDialog();
			if (result != null) {
				BaseResponse res = (BaseResponse)result;
				if (res.isGZSuccess()) {
					NToast.longToast(this, "保存成功");
					// Updating the property lets PersonCenterActivity show the new name on its
					// next resume.
					WeiLian.setProperty("presh_key_nickname", modifyNameStr);
					// Reuses the launching intent as the result, so its original extras go back
					// along with the added name.
					Intent intent = getIntent();
					intent.putExtra("name", modifyNameStr);
					setResult(Activity.RESULT_OK, intent);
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
		case CHANGE_CODE:
			hideLoadDialog();
			// The dialog is closed and the screen stays open, so the user can tap save again.
			NToast.longToast(this, "修改个人信息失败，请重试！");
			break;
		}
	}
	@Override
	public void onClick(View v) {
		
	}
}
