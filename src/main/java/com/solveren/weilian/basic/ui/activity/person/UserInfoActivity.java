/*
 * Shows the signed-in user's profile and lets them change gender or avatar, open the nickname,
 * phone and activity-feed screens, or log out. Each server call is named by one of the request
 * codes: doInBackground maps a code to a UserAction call made with the stored sessionId, and
 * onSuccess and onFailure branch on the same code. An avatar change runs as a chain: a camera or
 * album crop ends in onPhotoCropped, which saves the image and requests the upload; a successful
 * upload then requests the profile update. The fields name, nick, sex and photo hold the last
 * loaded profile, and every update request sends all four together.
 */
package com.solveren.weilian.basic.ui.activity.person;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.core.common.ActivityPageManager;
import com.sd.core.common.LruCacheManager;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;
import com.solveren.common.widgets.ActionSheet;
import com.solveren.common.widgets.noscroll.NoScrollGridView;
import com.solveren.huanbao.R;
import com.solveren.im.Log4j;
import com.solveren.im.SEIMSdk;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.ccp.SDKCoreHelper;
import com.solveren.weilian.basic.models.RegisterData;
import com.solveren.weilian.basic.models.base.BaseResponse;
import com.solveren.weilian.basic.models.response.RegisterResponse;
import com.solveren.weilian.basic.models.response.UploadFileResponse;
import com.solveren.weilian.basic.photo.CropHandler;
import com.solveren.weilian.basic.photo.CropHelper;
import com.solveren.weilian.basic.photo.CropParams;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.basic.ui.activity.login.LoginActivity;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.basic.utils.FileUtils;
import com.solveren.weilian.basic.widgets.MessageDialog;
import com.solveren.weilian.plugins.im.ui.activity.MySocialActivity;
import com.solveren.weilian.plugins.im.widgets.CircleImageView;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import java.io.File;

/**
 * 个人详情
 * 
 */
public class UserInfoActivity extends NetworkBaseActivity implements
		View.OnClickListener, CropHandler {
	private RelativeLayout layout_user_head;

	private LinearLayout layout_sex, layout_phone;
	private RelativeLayout layout_dynamic;
	private NoScrollGridView dynamic_gridview;
	private CircleImageView headView;
	private TextView tv_name, tv_code, tv_sex, tv_email, tv_phone;
	private Button btn_exit;
	/**
	 * sex holds "true" or "false" as text, the form the server's boolean takes after string
	 * concatenation. uploadImagePath is written in onPhotoCropped and read by the upload request
	 * and by the avatar display after it.
	 */
	private String name, nick, sex, photo, userid, uploadImagePath;
	/**
	 * The five codes only need to differ from each other, since each switch below matches them
	 * exactly and passes any other code to the base class.
	 */
	private final int GETUSERINFO_CODE = 0x12d8, UPDATEUSERINFO_CODE = 0x12db,
			UPDATE_USER_AVATAR_CODE = 0x12dc, LOGONOUT_CODE = 0x12d9,
			UPLOADIMG_CODE = 0x12da;
	private ActionSheet mMenuView;
	private static final int REQUEST_IMAGE = 1;
	/**
	 * onClick passes the literals 1 and 2 to showActionSheet, which must stay equal to these two
	 * constants.
	 */
	private static final int TYPE_CHOOSE_IMAGE = 1;
	private static final int TYPE_GENDER = 2;
	/**
	 * Its uri is the camera's output target and the image that onPhotoCropped decodes.
	 */
	private CropParams mCropParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_activity_userinfo);
		// Read from stored properties first, then replaced by the server's id once the profile
		// loads.
		userid = WeiLian.getProperty("userId");
		initViews();
		mCropParams = new CropParams();
	}

	private void initViews() {
		TitleHeaderBar titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
		titleBar.setTitleText(getString(R.string.base_personinfo));
		titleBar.setBackgroundColor(getResources().getColor(
				R.color.basic_topbar_bg_color));
		layout_user_head = (RelativeLayout) getViewById(R.id.layout_user_head);
		layout_user_head.setOnClickListener(this);
		layout_sex = (LinearLayout) getViewById(R.id.layout_sex);
		layout_sex.setOnClickListener(this);
		layout_phone = (LinearLayout) getViewById(R.id.layout_phone);
		layout_phone.setOnClickListener(this);
		layout_dynamic = (RelativeLayout) getViewById(R.id.layout_dynamic);
		layout_dynamic.setOnClickListener(this);
		headView = (CircleImageView) getViewById(R.id.headView);
		headView.setOnClickListener(this);
		tv_name = (TextView) getViewById(R.id.tv_name);
		tv_code = (TextView) getViewById(R.id.tv_code);
		tv_sex = (TextView) getViewById(R.id.tv_sex);
		tv_email = (TextView) getViewById(R.id.tv_email);
		tv_phone = (TextView) getViewById(R.id.tv_phone);
		dynamic_gridview = (NoScrollGridView) getViewById(R.id.dynamic_gridview);
		btn_exit = (Button) getViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		// The profile load starts once every view exists, because its success branch writes into
		// these TextViews.
		request(GETUSERINFO_CODE);
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		UserAction action = new UserAction(this);
		Object object = null;
		String sessionId = WeiLian.getProperty("sessionId");
		switch (requsetCode) {
		case GETUSERINFO_CODE:
			object = action.getUserInfo(sessionId);
			break;
		case LOGONOUT_CODE:
			object = action.logout(sessionId);
			break;
		case UPLOADIMG_CODE:
			// uploadImagePath must already be set by onPhotoCropped before this code is requested.
			File file = new File(uploadImagePath);
			object = action.uploadFile(sessionId, file, file.getName());
			break;
		case UPDATEUSERINFO_CODE:
		case UPDATE_USER_AVATAR_CODE:
			object = action.updateUserInfo(sessionId, name, nick, sex, photo);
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
		case GETUSERINFO_CODE:
			hideLoadDialog();
			if (result == null) {
				return;
			}
			// The cast relies on getUserInfo returning a RegisterResponse.
			RegisterResponse res = (RegisterResponse) result;
			if (res.isGZSuccess()) {
				RegisterData data = res.getData();
				name = data.getName();
				nick = data.getNick();
				// For example, true becomes "true", the same text modifyGender writes and
				// updateUserInfo compares against.
				sex = data.isSex() + "";
				photo = data.getPhoto();
				userid = data.getUserId();
				// The real name, nickname and full avatar URL are stored under these keys on each
				// successful load.
				WeiLian.setProperty("presh_key_realname", name);
				WeiLian.setProperty("presh_key_nickname", nick);
				WeiLian.setProperty("presh_key_headimg",
						Constants.USER_HEADIMG_ROOT_URL + photo);
				if (data.isSex()) {
					tv_sex.setText("男");
				} else {
					tv_sex.setText("女");
				}
				// The shown name falls back from nick to name to userid. For example, an empty
				// nick with name "Li" shows "Li".
				String displayName = nick;
				if (TextUtils.isEmpty(displayName)) {
					displayName = name;
				}

				if (TextUtils.isEmpty(displayName)) {
					displayName = userid;
				}
				tv_name.setText(displayName);
				tv_email.setText(data.getEmail());
				tv_code.setText("微链号：" + data.getAccount());
				tv_phone.setText(data.getMobile());
				// Without a photo name no image is requested, and headView keeps whatever the
				// layout gives it.
				if (!TextUtils.isEmpty(photo)) {
					String avatarUrl = Constants.USER_HEADIMG_ROOT_URL + photo;
					ImageLoader.getInstance().displayImage(avatarUrl, headView,
							DisplayImageOptionsUtil.getUserAvatarLargeDisplayIO());
				}
			} else {
				NToast.longToast(this, res.getMessage());
			}
			break;
		case LOGONOUT_CODE:
			logout();
			break;
		case UPLOADIMG_CODE:
			// A null upload result ends the avatar chain here, so the load dialog must be closed.
			if (result == null) {
				hideLoadDialog();
				return;
			}
			UploadFileResponse fileRes = (UploadFileResponse) result;
			// Status "1" marks a successful upload. The returned file name replaces photo and the
			// stored avatar URL before the profile update is sent, so that update carries the new
			// file.
			if ("1".equals(fileRes.getStatus())) {
				photo = fileRes.getData().getFileName();
                WeiLian.setProperty("presh_key_headimg", Constants.USER_HEADIMG_ROOT_URL + photo);
				// The load dialog stays open across this chained request and is closed in the
				// UPDATE_USER_AVATAR_CODE branch.
				request(UPDATE_USER_AVATAR_CODE);
			} else {
				NToast.longToast(this, fileRes.getMessage());
				hideLoadDialog();
			}
			break;
		case UPDATEUSERINFO_CODE:
			hideLoadDialog();
			if (result == null) {
				return;
			}
			BaseResponse res1 = (BaseResponse) result;
			if (res1.isGZSuccess()) {
				// Only modifyGender requests this code, so the screen is redrawn from the fields
				// only after the server accepts the change.
				updateUserInfo();
				NToast.longToast(this, "修改个人信息成功！");
			} else {
				NToast.longToast(this, res1.getMessage());
			}
			break;
		case UPDATE_USER_AVATAR_CODE:
			if (result == null) {
				hideLoadDialog();
				return;
			}
			BaseResponse res_ = (BaseResponse) result;
			if (res_.isGZSuccess()) {
				// The avatar is drawn from the local cropped file rather than downloaded from the
				// server copy.
				ImageLoader.getInstance().displayImage("file:///" + uploadImagePath,
						headView, DisplayImageOptionsUtil.getUserAvatarLargeDisplayIO());
				hideLoadDialog();
				NToast.longToast(this, "修改头像成功");
			} else {
				NToast.longToast(this, res_.getMessage());
				hideLoadDialog();
			}
			break;
		default:
			break;
		}
	}

    /**
     * Redraws sex and nickname from the fields. The name label is left unchanged when nick is
     * empty.
     */
    private void updateUserInfo() {
        if ("true".equals(sex)) {
            tv_sex.setText("男");
        } else {
            tv_sex.setText("女");
        }
        if (!TextUtils.isEmpty(nick)) {
            tv_name.setText(nick);
        }
    }

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		// Logout goes ahead even when the server call fails, so the user still reaches the login
		// screen.
		super.onFailure(requestCode, state, result);
		switch (requestCode) {
		case GETUSERINFO_CODE:
			hideLoadDialog();
			break;
		case LOGONOUT_CODE:
			logout();
			break;
		case UPLOADIMG_CODE:
		case UPDATEUSERINFO_CODE:
			hideLoadDialog();
			break;
		case UPDATE_USER_AVATAR_CODE:
			NToast.longToast(this, "上传头像失败，请稍后再试.");
			hideLoadDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * The camera is started only when external storage is mounted. Otherwise the user gets a toast
	 * and no capture starts.
	 */
	private void takePicture() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
			UserInfoActivity.this.startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
		} else {
			Toast.makeText(UserInfoActivity.this, "请检查手机是否有SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headView:
			showActionSheet(1);
			break;
		case R.id.layout_user_head:
			// The nickname screen receives the current sex and photo and returns its result under
			// REQUEST_CODE_NAME.
			Intent i = new Intent(UserInfoActivity.this,
					UpdateNickNameActivity.class);
			i.putExtra("sex", sex);
			i.putExtra("photo", photo);
			startActivityForResult(i, REQUEST_CODE_NAME);
			break;
		case R.id.layout_sex:
			showActionSheet(2);
			break;
		case R.id.layout_phone:
			Intent intent = new Intent(this, UpdatePhoneStepOneActivity.class);
			startActivityForResult(intent, REQUEST_CODE_PHONE);
			break;
		case R.id.layout_dynamic:
			// This local variable hides the field, so the feed opens with the stored userId, not
			// the value loaded from the server.
			String userid = WeiLian.getProperty("userId");
			Intent intent2 = new Intent(getContext(), MySocialActivity.class);
			intent2.putExtra("data", userid);
			intent2.putExtra("key_intent_mysocial_usernikename", "动态");
			startActivity(intent2);
			break;
		case R.id.btn_exit:
			MessageDialog messageDialog = new MessageDialog(
					UserInfoActivity.this, "确定要退出吗？");
			// The logout request is sent only when the dialog is confirmed.
			messageDialog.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					UserInfoActivity.this.request(LOGONOUT_CODE);
				}
			});
			messageDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 选择头像或性别
	 */

	public void showActionSheet(int type) {
		String[] titles = null;
		if (type == TYPE_CHOOSE_IMAGE) {
			titles = this.getResources().getStringArray(
					R.array.basic_array_choose_image);
		} else if (type == TYPE_GENDER) {
			titles = this.getResources()
					.getStringArray(R.array.basic_array_gender);
		}
		setTheme(com.solveren.common.R.style.actionsheet_ios7_style);
		mMenuView = new ActionSheet(this);
		mMenuView.setCancelableOnTouchMenuOutside(true);
		mMenuView.setCancelButtonTitle("取消");
		mMenuView.addItems(titles);
		mMenuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition) {
				if (itemPosition == 0) {
					if (type == TYPE_CHOOSE_IMAGE) {
						takePicture();
					} else if (type == TYPE_GENDER) {
						modifyGender("true");
					}
				} else if (itemPosition == 1) {
					if (type == TYPE_CHOOSE_IMAGE) {
						chooseImageFromAlbum();
					} else if (type == TYPE_GENDER) {
						modifyGender("false");
					}
				}

			}
		});
		mMenuView.showMenu();
	}

	private void chooseImageFromAlbum() {
		startActivityForResult(CropHelper.buildCropFromGalleryIntent(mCropParams),
				CropHelper.REQUEST_CROP);
	}

	/**
	 * sex is set before the request because doInBackground reads the field. tv_sex changes only
	 * after the server accepts the update.
	 */
	private void modifyGender(String s) {
		sex = s;
		showLoadDialog("请求中...");
		request(UPDATEUSERINFO_CODE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Camera and crop results go to CropHelper along with this activity as the CropHandler.
		// The crop callbacks below answer them.
		if ((requestCode == CropHelper.REQUEST_CROP)
				|| (requestCode == CropHelper.REQUEST_CAMERA)) {
			CropHelper.handleResult(this, requestCode, resultCode, data);
		} else if (requestCode == REQUEST_CODE_NAME) {
			// A returned nickname changes only nick and the label. This screen sends no server
			// request for it.
			if (resultCode == RESULT_OK) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String name = data.getStringExtra("name");
						nick = name;
						tv_name.setText(name);
					}
				});
			}
		} else if (requestCode == REQUEST_CODE_PHONE) {
			if (resultCode == RESULT_OK) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String phone = data.getStringExtra("phone");
						tv_phone.setText(phone);
					}
				});
			}
		}
		// The base class also receives every result, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCropCancel() {
	}

	@Override
	public void onCropFailed(String message) {
		NToast.shortToast(this, "操作失败");
	}

	@Override
	public void onPhotoCropped(Uri uri) {
		// The millisecond timestamp gives each crop its own file, so an earlier upload file is
		// never overwritten.
		String scratchFileName = "weilian_crop_cache_file" + String.valueOf(System.currentTimeMillis()) + ".jpg";
		// The bitmap is decoded from mCropParams.uri, the same target that the capture intent was
		// given.
		FileUtils.getInstance(Constants.DEFAULT_SAVE_IMAGE_PATH).saveFile(
				CropHelper.decodeUriAsBitmap(this, mCropParams.uri), scratchFileName);
		uploadImagePath = FileUtils.getInstance().getFilePath(scratchFileName);
		Log4j.info("onPhotoCropped  uploadImagePath = " + uploadImagePath);
		// The dialog and the request are started through runOnUiThread, since both touch the UI.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showLoadDialog("正在上传...");
				request(UPLOADIMG_CODE);
			}
		});
	}

	@Override
	public CropParams getCropParams() {
		return mCropParams;
	}

	@Override
	public Activity getContext() {
		return this;
	}

	/**
	 * These codes route the nickname and phone screens' results in onActivityResult.
	 */
	private final int REQUEST_CODE_NAME = 10, REQUEST_CODE_PHONE = 11;

    /**
     * Clears the LRU cache. The IM and SDK teardown runs only when the SEIMSdk "logout" property
     * is exactly "false". In every case it opens the login screen, then finishes
     * PersonCenterActivity and this activity.
     */
    private void logout() {
        hideLoadDialog();
        LruCacheManager.getInstance().evictAll();
        String logout = SEIMSdk.getInstance().getProperty("logout");
        if("false".equals(logout)){
            SDKCoreHelper.getInstance().unInitial();
            SEIMSdk.getInstance().logout();
            WeiLian.logout();
        }
        Intent loginIntent = new Intent(this, LoginActivity.class);
        startActivity(loginIntent);
        ActivityPageManager.getInstance().finishActivity(PersonCenterActivity.class);
        finish();
    }
}
