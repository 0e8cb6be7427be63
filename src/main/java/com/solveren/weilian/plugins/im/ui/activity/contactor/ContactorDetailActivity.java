/*
 * Shows a contact's profile card and offers chat, voice call, phone call and friend deletion for
 * that contact. The first onResume reads the contact's jid and friend flag from the intent and
 * normalizes the jid. It hides the toolbar and delete button on the logged-in user's own card,
 * then paints any cached ContactorVO and asks ContactorManager for fresh details. Server replies
 * and deletion results arrive as EventBus events handled on the main thread, so the activity
 * registers on the bus in onCreate and unregisters in onDestroy. The voice call needs the VoIP
 * account, which is set only once a ContactorVO has been shown.
 */
package com.solveren.weilian.plugins.im.ui.activity.contactor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.ToastUtils;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.control.ContactorManager;
import com.solveren.weilian.plugins.im.control.FriendRequestManager;
import com.solveren.weilian.plugins.im.control.FriendsManager;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.ui.activity.ccp.CCPCallOutActivity;
import com.solveren.weilian.plugins.im.widgets.AppDialog;
import com.solveren.weilian.plugins.im.widgets.CircleImageView;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ContactorDetailActivity extends NetworkBaseActivity {

	/**
	 * Makes initial() run only on the first onResume, so returning to this screen does not request
	 * the details again.
	 */
	private boolean inited = false;// 是否已经初始
	private String userJid = "";// 当前联系人的JID
	/**
	 * Holds the user name derived from userJid; it labels the card until details arrive and is the
	 * chat title when no nickname is shown.
	 */
	private String prefJid = "";// 当前联系人的用户名
	/**
	 * Empty until showVCardInfo receives a ContactorVO; go2AVActivity refuses to call while it is
	 * empty.
	 */
	private String targetUserVoipAccount = "";// 语音号码
	private boolean isFriend = false;// 是否是好友
	private boolean showPosition = false;

	// UI
	private TextView userTV, sexTV, telTV, emailTV, nicknameTV, wlaccountTV;
	private CircleImageView userimageView;
	private LinearLayout telTVLayout;
	private ImageView chat, call;
	private TitleHeaderBar titleBar;
	private Button delBth;
	private LinearLayout bomToolbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_contactor_detail);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!inited) {
			initial();
			inited = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		initLayout();
		initEvents();
	}

	private void initLayout() {
		titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
		userTV = (TextView) findViewById(R.id.ui_user_name);
		wlaccountTV = (TextView) findViewById(R.id.ui_user_userid);
		userimageView = (CircleImageView) findViewById(R.id.ui_user_icon);
		nicknameTV = (TextView) findViewById(R.id.ui_user_nickname);
		sexTV = (TextView) findViewById(R.id.ui_user_sex);
		telTV = (TextView) findViewById(R.id.ui_user_worktel);
		telTVLayout = (LinearLayout) findViewById(R.id.ui_user_worktel_layout);
		emailTV = (TextView) findViewById(R.id.ui_user_email);
		chat = (ImageView) findViewById(R.id.ui_user_message);
		call = (ImageView) findViewById(R.id.ui_user_call);
		delBth = (Button) findViewById(R.id.im_contact_detail_delBtn);
		bomToolbar = (LinearLayout) findViewById(R.id.bottom_toolbar);
	}

	private void initEvents() {
		// Must come before initial() so the detail and deletion events posted later reach this
		// activity.
		EventBus.getDefault().register(this);
		telTVLayout.setOnClickListener(clickListener);
		chat.setOnClickListener(clickListener);
		call.setOnClickListener(clickListener);
		delBth.setOnClickListener(clickListener);
	}

	/**
	 * 初始界面
	 */
	private void initial() {
		ContactorManager.getInstance().init(getApplicationContext());

		userJid = getIntent().getStringExtra("userJid");
		showPosition = getIntent().getBooleanExtra("showPosition", false);

		// 获取jid和用户名
		userJid = SEIMSdkHelper.getFullJid(userJid);
		// From here on userJid is in full form, and that form is used for the cache lookup, the
		// comparison with the login user and every jid passed to other screens.
		prefJid = SEIMSdkHelper.getUserNameByJid(userJid);

		isFriend = getIntent().getBooleanExtra("isFriend", false);
		titleBar.setTitleText("详细资料");
		userTV.setText(prefJid);
		wlaccountTV.setText("微链号：");

		// The login name is also passed through getFullJid so both jids are compared in the same
		// form; a match means the card shows the user's own profile.
		String loginJid = SEIMSdk.getInstance().getProperty("loginUserName");
		// 获取到登陆用户的全jid
		loginJid = SEIMSdkHelper.getFullJid(loginJid);
		if (userJid.equals(loginJid)) {
			bomToolbar.setVisibility(View.GONE);
			delBth.setVisibility(View.GONE);
		} else {
			// Friends get the chat and call toolbar and the delete button; non-friends get only
			// the chat and call toolbar.
			if (isFriend) {
				bomToolbar.setVisibility(View.VISIBLE);
				delBth.setVisibility(View.VISIBLE);
			} else {
				bomToolbar.setVisibility(View.VISIBLE);
				delBth.setVisibility(View.GONE);
			}
		}

		loadContactorData();
	}

	/**
	 * 加载联系人数据，先显示缓存
	 */
	private void loadContactorData() {
		// Cached data is painted first for a quick display; the server reply handled in
		// onEventMainThread later overwrites it through the same showVCardInfo.
		ContactorVO cvo = IMApplication.contactorsDetailCacheMap.get(userJid);
		if (cvo != null) {
			// 显示到界面
			showVCardInfo(cvo);
		}
		// 从服务器请求数据
		syncContactorDetail();
	}

	private void deleteFriend() {
		final AppDialog appDialog = new AppDialog(ContactorDetailActivity.this);
		appDialog.setOnItemClickListener(new AppDialog.OnItemClickListener() {
			public void itemClick(int type) {
				// Only item type 1 starts the deletion; other choices do nothing here, and the
				// outcome arrives later as a deleteFriendEvent.
				if (type == 1) {
					FriendsManager.getInstance().deleteFriend(userJid);
				}
			}
		});
		appDialog.show("删除好友?");

	}

	public void onEventMainThread(IMAPPEvents.deleteFriendEvent event) {
		if (event != null) {
			int status = event.getStatus();
			if (status == IMAPPEvents.deleteFriendEvent.STATUS_SUCCESS) {
				ToastUtils.displayToast(this, "删除成功");

				String owner = SEIMSdk.getInstance().getProperty("loginUserName");
				// deleteRequest returns a count; when it is 0 or less, updateRequestShowState is
				// called for the same userJid and owner instead.
				int res = FriendRequestManager.getInstance().deleteRequest(ContactorDetailActivity.this, userJid, owner);
				if (res <= 0) {
					FriendRequestManager.getInstance().updateRequestShowState(this, userJid, owner);
				}

				// The stored messages with this user are removed too before the screen closes.
				SEIMSdk.getInstance().deleteMessageByUserJid(userJid);

				finish();
			} else {
				ToastUtils.displayToast(this, "删除失败，请稍后再试");
			}
		}
	}

	private void go2AVActivity() {
		if (!TextUtils.isEmpty(targetUserVoipAccount)) {
			Intent voiceIntent = new Intent(this, CCPCallOutActivity.class);
			voiceIntent.putExtra("VoIPInput", targetUserVoipAccount);
			voiceIntent.putExtra("mode", "voip_talk");
			voiceIntent.putExtra("userjid", userJid);
			startActivity(voiceIntent);
		} else {
			ToastUtils.displayToast(this, "无效用户，拨打语音失败!");
		}
	}

	private void go2ChatActivity() {
		Intent intent = new Intent(getApplicationContext(),
				IMChatActivity.class);
		intent.putExtra("userJid", userJid);
		// The nickname shown on the card is preferred as the chat title; if it is blank after
		// trimming, prefJid is used.
		intent.putExtra("userNamae",
				!TextUtils.isEmpty(nicknameTV.getText().toString().trim()) ? nicknameTV
						.getText().toString().trim() : prefJid);
		intent.putExtra("isPersistent", false);
		startActivity(intent);
	}

	// 点击拨打电话号码
	private void makeCall() {
		// The number is taken from the displayed text, so before a ContactorVO with a mobile has
		// been shown it is empty and tapping the row does nothing.
		final String phonenum = telTV.getText().toString().trim();
		if (StringUtils.notEmpty(phonenum)) {
			final AppDialog dio = new AppDialog(ContactorDetailActivity.this);
			dio.setOnItemClickListener(new AppDialog.OnItemClickListener() {
				public void itemClick(int type) {
					// Type 1 places the call directly with ACTION_CALL; every other type just
					// closes the dialog.
					if (type == 1) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + phonenum));
						startActivity(intent);
					} else if (type == 2) {
						dio.dismiss();
					} else {
						dio.dismiss();
					}
				}
			});

			dio.show("拨打号码：" + phonenum);
		}
	}

	/**
	 * 异步请求获取个人信息
	 */
	private void syncContactorDetail() {
		String userId = SEIMSdkHelper.getUserNameByJid(userJid);
		// The request code comes from ContactorManager, and the result is delivered as a
		// loadContactorDetailEvent rather than returned.
		ContactorManager.getInstance().getContactorDetail(
				getApplicationContext(), userId,
				ContactorManager.getInstance().getRequestCode(), false, true);
	}

	/**
	 * Only the first entry of a successful list is shown; a null or empty list leaves the cached
	 * display as it was. On failure the event's error message is shown, or a generic one when that
	 * message is empty.
	 */
	public void onEventMainThread(IMAPPEvents.loadContactorDetailEvent event) {
		if (event != null) {
			int status = event.getStatus();
			if (status == IMAPPEvents.loadContactorDetailEvent.STATUS_SUCCESS) {
				List<ContactorVO> list = event.getData();
				if (list != null && !list.isEmpty()) {
					ContactorVO cvo = list.get(0);
					showVCardInfo(cvo);
				}
			} else {
				String msg = event.getErrorMsg();
				if (TextUtils.isEmpty(msg)) {
					msg = "请求数据失败";
				}
				ToastUtils.displayToast(this, msg);
			}
		}
	}

	/**
	 * 显示名片数据
	 */
	private void showVCardInfo(ContactorVO info) {
		if (info != null) {
			userTV.setText(info.name);
			nicknameTV.setText(info.extraName);
			// sex is a flag: true shows 男 and false shows 女.
			if (info.sex) {
				sexTV.setText("男");
			} else {
				sexTV.setText("女");
			}
			if (!TextUtils.isEmpty(info.mobile)) {
				telTV.setText(info.mobile);
			} else {
				// An empty mobile clears the field explicitly, so a number shown from the cache
				// does not survive a fresh reply that lacks one.
				telTV.setText("");
			}
			wlaccountTV.setText("微链号：" + info.account);

			// Assigned even when null or empty, in which case go2AVActivity refuses the call for
			// this contact.
			targetUserVoipAccount = info.voipAccount;

			emailTV.setText(info.email);
			String avatar = info.iconUrl;
			if (StringUtils.notEmpty(avatar)) {
				ImageLoader
						.getInstance()
						.displayImage(avatar, userimageView,
								DisplayImageOptionsUtil
										.getUserAvatarNormalDisplayIO());
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches by view id; telTVLayout, chat, call and delBth are the views registered
			// with this listener in initEvents.
			switch (v.getId()) {
			case R.id.ui_user_worktel_layout:
				makeCall();
				break;
			case R.id.im_contact_detail_delBtn:
				deleteFriend();
				break;
			case R.id.ui_user_message:
				go2ChatActivity();
				break;
			case R.id.ui_user_call:
				go2AVActivity();
				break;
			default:
				break;
			}
		}
	};
}
