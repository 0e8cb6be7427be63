/*
 * Personal centre screen: it shows the current user's display name, account code and avatar, and
 * links to the profile, password, address, update, about and QR-code actions. Profile values are
 * kept in WeiLian properties. Each onResume reloads them through initData. If the account code or
 * nickname is missing, initData fetches them with REQ_GET_USERINFO_CODE, and the success handler
 * writes them back to the properties and redraws. initView must run before updateView because
 * updateView writes into the views it looks up; onCreate guarantees this by building the views
 * before any resume.
 */
package com.solveren.weilian.basic.ui.activity.person;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;
import com.solveren.huanbao.R;
import com.solveren.im.Log4j;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.common.UserInfoCacheManager;
import com.solveren.weilian.basic.models.UserInfoRowData;
import com.solveren.weilian.basic.models.response.UserInfoResponse;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.basic.ui.activity.WebActivity;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.basic.utils.UpdateManager;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.widgets.CircleImageView;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PersonCenterActivity extends NetworkBaseActivity implements View.OnClickListener{
	private static final String TAG = "PersonCenterActivity";
	private CircleImageView headView;
	private TextView nameTv;
	private TextView wlCodeTv;
	/** 二维码图标 **/
	private RelativeLayout basicItemWchatLayout;
	private LinearLayout upgradeItemLayout; 
	/** 当前用户ID **/
	private String curUserId;
	/**
	 * Profile values drawn by updateView. They are loaded from the properties in initData and
	 * overwritten by a successful user-info response.
	 */
	private String wlCode;
	private String nickName;
	private String realName;
	private String headimgUrl;
	
	/**
	 * Loaded in initData on the main thread and used by doInBackground for the user-info call.
	 */
	private String sessionId;
	
	private final int REQ_GET_USERINFO_CODE = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity_personcenter);
		// The user id is read only once, at creation, unlike the other profile values, which are
		// reloaded on every resume.
		curUserId = WeiLian.getProperty("userId");
		initView();
	}

	private void initData() {
		sessionId = WeiLian.getProperty("sessionId");
		
		wlCode = WeiLian.getProperty("presh_key_wlcode");
		realName = WeiLian.getProperty("presh_key_realname");
		nickName = WeiLian.getProperty("presh_key_nickname");
		headimgUrl = WeiLian.getProperty("presh_key_headimg");
		sessionId = WeiLian.getProperty("sessionId");
		
		Log4j.info("curUserId : "+curUserId);
		Log4j.info("wlCode : "+wlCode);
		Log4j.info("nickName : "+nickName);
		// Only a missing account code or nickname triggers a fetch; a missing avatar URL or real
		// name alone does not. The view is still drawn at once from the cached values and redrawn
		// when the response arrives.
		if(TextUtils.isEmpty(wlCode) || TextUtils.isEmpty(nickName)){
			request(REQ_GET_USERINFO_CODE);
		}
		updateView();
	}
    
	private void updateView() {
		// The display name falls back from nickname to real name to user id. For example, an empty
		// nickname with realName "abc" shows "abc". The fallback is written into nickName itself
		// and lasts until initData reads the property again.
		if(TextUtils.isEmpty(nickName)){
			nickName = realName;
		}
		if(TextUtils.isEmpty(nickName)){
			nickName = curUserId;
		}
		nameTv.setText(nickName);
		wlCodeTv.setText("微链号："+wlCode);
		ImageLoader.getInstance().displayImage(headimgUrl, headView, DisplayImageOptionsUtil.getUserAvatarLargeDisplayIO());
	}

	@Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made elsewhere. For example, a nickname that
        // UpdateNickNameActivity saves into presh_key_nickname appears on return without a fetch.
        initData();
    }
	/**
	 * 获取用户详情成功回来回调
	 */
	public void onEventMainThread(IMAPPEvents.loadContactorDetailEvent event) {
		if (event != null) {
			final int status = event.getStatus();
			if (status == IMAPPEvents.loadContactorDetailEvent.STATUS_SUCCESS) {
				event.getData();
			} else {
				NToast.longToast(this, "获取数据失败");
			}
		}
	}
	/**
	 * 初始化控件
	 */
	@SuppressLint("InflateParams")
	private void initView(){
		
		TitleHeaderBar titleBarView = (TitleHeaderBar)findViewById(R.id.titleBar);
		titleBarView.setTitleText(getString(R.string.base_personcenter));
		titleBarView.setBackgroundColor(getResources().getColor(R.color.basic_topbar_bg_color));
		
		headView = (CircleImageView)findViewById(R.id.headView);
	    nameTv = (TextView)findViewById(R.id.nameTv);
	    wlCodeTv = (TextView)findViewById(R.id.wlCodeTv);
		
		RelativeLayout headViewRl = (RelativeLayout)findViewById(R.id.headViewRl);
		RelativeLayout pwdModifyRl = (RelativeLayout)findViewById(R.id.pwdModifyRl);
		RelativeLayout addressManagerRl = (RelativeLayout)findViewById(R.id.addressManagerRl);
		RelativeLayout versionUpdateRl = (RelativeLayout)findViewById(R.id.versionUpdateRl);
		RelativeLayout aboutRl = (RelativeLayout)findViewById(R.id.aboutRl);
		basicItemWchatLayout = (RelativeLayout)getViewById(R.id.basic_item_wchat_layout);
		
		// The new-version hint shows only when the property is exactly "true"; any other value,
		// including null, shows the up-to-date text. It is read only while the views are built, so
		// it does not change on resume.
		String hasNewUpgrade = WeiLian.getProperty("has_new_upgrade");
		upgradeItemLayout = (LinearLayout)getViewById(R.id.upgrade_item_layout);
		ImageView newTipsIv = (ImageView)getViewById(R.id.upgrade_new_tips_indicator_view);
		TextView newTipsTv = (TextView)getViewById(R.id.upgrade_new_tips_textview);
		if("true".equals(hasNewUpgrade)){
			newTipsIv.setVisibility(View.VISIBLE);
			newTipsTv.setText("有新版本可用");
		}else{
			newTipsIv.setVisibility(View.INVISIBLE);
			newTipsTv.setText("已是最新版本");
		}
		
		headViewRl.setOnClickListener(this);
		pwdModifyRl.setOnClickListener(this);
		addressManagerRl.setOnClickListener(this);
		versionUpdateRl.setOnClickListener(this);
		aboutRl.setOnClickListener(this);
		
		basicItemWchatLayout.setOnClickListener(this);
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		Object result;
		switch (requsetCode) {
		case REQ_GET_USERINFO_CODE:
			UserAction action = new UserAction(this);
			// Uses sessionId and curUserId, which onCreate and initData have already loaded on the
			// main thread.
			result = action.getUserInfo(sessionId, curUserId);
			break;
		default:
			result = super.doInBackground(requsetCode);
			break;
		}
		return result;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		switch (requestCode) {
			case REQ_GET_USERINFO_CODE:
				UserInfoResponse response = (UserInfoResponse)result;
				// Only status "0" with non-null data is accepted. Any other response leaves the
				// fields and properties untouched, and nothing is redrawn.
				if(response != null && "0".equals(response.getStatus()) && response.getData() != null ){
					UserInfoRowData data = response.getData();
					wlCode = data.getCAccount();
					nickName = data.getCNickName();
					// The server's image path is appended to Constants.USER_HEADIMG_ROOT_URL, and
					// the combined string is what gets cached and displayed.
					headimgUrl = Constants.USER_HEADIMG_ROOT_URL + data.getCImgUrl();
					realName = response.getData().getCCnm();
					
					// A UserInfoCacheManager entry is written only when both the user id and the
					// response key are non-empty.
					if( !TextUtils.isEmpty(curUserId) ) {
						if(!TextUtils.isEmpty(response.key)) {
							UserInfoCacheManager.putUserInfo(curUserId, response.key, data);
						}
					}
					// Stored so that the next initData finds a code and a nickname and skips the
					// fetch.
					WeiLian.setProperty("presh_key_wlcode", wlCode);
					WeiLian.setProperty("presh_key_realname", realName);
					WeiLian.setProperty("presh_key_nickname", nickName);
					WeiLian.setProperty("presh_key_headimg", headimgUrl);
					updateView();
				}
				break;
			default:
				break;
		}
		// Here the base handler runs after this class's own handling, not before it.
		super.onSuccess(requestCode, result);
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
			 case R.id.headViewRl://点击头像
				Intent headviweIntent = new Intent(PersonCenterActivity.this,UserInfoActivity.class);
				startActivity(headviweIntent);
				break;
			 case R.id.pwdModifyRl:
				Intent pwdModifyIntent = new Intent(PersonCenterActivity.this,UpdatePassActivity.class);
				startActivity(pwdModifyIntent);
				break;
			 case R.id.addressManagerRl:
				Intent addressIntent = new Intent(PersonCenterActivity.this,WebActivity.class);
				// Address management is a web page: this fragment path is appended to
				// AppConfig.getSpindleDomainYi() and passed to WebActivity with its title.
				String address = AppConfig.getSpindleDomainYi()+"#!/user/address/manage";
				addressIntent.putExtra("webtitle", "地址管理");
				addressIntent.putExtra("preUrl", address);
				startActivity(addressIntent);
				break;
			 case R.id.versionUpdateRl:
				// A new UpdateManager is created on every tap.
				new UpdateManager(PersonCenterActivity.this, true).autoUpdate();
				break;
			 case R.id.aboutRl:
				Intent aboutIntent = new Intent(PersonCenterActivity.this,AboutActivity.class);
				startActivity(aboutIntent);
				break;
			 case R.id.basic_item_wchat_layout:
				 // The QR-code dialog is built fresh on each tap from base_dialog_erweima. Tapping
				 // its download image saves the bundled basic_qrcode_for_download drawable, and
				 // touching outside closes the dialog.
				 final Dialog erweimaDialog = new Dialog(PersonCenterActivity.this, R.style.erweimaDialog);
				 View contentView = View.inflate(this, R.layout.base_dialog_erweima, null);
        		 ImageView downloadIv = (ImageView) contentView.findViewById(R.id.downloadIv);
        		 downloadIv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								try {
									Bitmap bmp = 
						            		BitmapFactory.decodeResource(getResources(), R.drawable.basic_qrcode_for_download);
									saveImageToGallery(bmp);
								} catch (Exception e) {
									e.printStackTrace();
        							NToast.longToast(PersonCenterActivity.this, "保存失败,请重试");
        						}
						}
					});
				 erweimaDialog.setContentView(contentView);
				 erweimaDialog.setCanceledOnTouchOutside(true);
				 erweimaDialog.show(); 
				 break;
			 default:
				break;
		}
	}

	/**
	 * Writes bmp as a quality-100 JPEG to a fixed file in a Huanbao folder on external storage. It
	 * then inserts the file into MediaStore and broadcasts a media scan so gallery apps list it.
	 * Because the file name is constant, each save overwrites the previous one.
	 */
	public void saveImageToGallery(final Bitmap bmp) {
		File file = null;
		File appDir = new File(Environment.getExternalStorageDirectory(),"Huanbao");
        if (!appDir.exists()) {
            // mkdir creates only this one level and its result is not checked. If it fails,
            // opening the stream below throws FileNotFoundException, which shows the failure
            // toast.
            appDir.mkdir();
        }
        String fileName = "gxhb.jpg";
        file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush(); 
            fos.close(); 
            String imgPath = appDir.getAbsolutePath() + File.separator + fileName;
			// 其次把文件插入到系统图库
			try {
				// A FileNotFoundException from the MediaStore insert is only printed. The file
				// stays written, the scan broadcast still goes out and the success toast still
				// shows.
				MediaStore.Images.Media.insertImage(this.getContentResolver(),
						file.getAbsolutePath(), fileName, fileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// 最后通知图库更新
			if (!TextUtils.isEmpty(imgPath)) {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + imgPath)));
			}
            NToast.longToast(this, "保存成功");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
			NToast.longToast(this, "保存失败,请重试");
        } catch (IOException e) { 
            e.printStackTrace(); 
			NToast.longToast(this, "保存失败,请重试");
        } finally {
            // Runs on every path, including after compress or flush throws, so the stream is not
            // left open.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}
}
