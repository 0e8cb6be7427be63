/*
 * Shows one friend request passed in through Intent extras (userJid, id, status, userName,
 * description, iconUrl) and lets the user accept it. The extras are read on the first onResume,
 * and the accept button is hidden when the status is already ACCEPT. Accepting shows a loading
 * dialog and calls addFriend; on a zero result the callback records the acceptance through
 * FriendRequestManager.accept, and the acceptFriendRequestEvent that follows closes the screen.
 * Tapping the avatar opens the contact detail screen, with isFriend taken from the status.
 */
package com.solveren.weilian.plugins.im.ui.activity.contactor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.common.utils.ToastUtils;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.plugins.im.control.FriendRequestManager;
import com.solveren.weilian.plugins.im.control.impl.IAddFriendAction;
import com.solveren.weilian.plugins.im.models.FriendRequestVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.ui.IMActivity;
import com.solveren.weilian.plugins.im.widgets.CircleImageView;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class FriendRequestDetailActivity extends IMActivity {

	private Button addBtn;
	private TextView nameTV;
	private CircleImageView iconIV;
	/**
	 * Defaults to IGNORE when the extra is missing, so the accept button then stays visible.
	 */
	private int status;
	private String userJid;
	/**
	 * Set to -1 when no id extra was passed.
	 */
	private long id;
	private TextView descTV;
	private TitleHeaderBar titlebar;
	/**
	 * Reads the extras and fills the views once, on the first onResume only.
	 */
	private boolean inited = false;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.im_activity_friend_request_detail);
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
		// Pairs with the registration in initEvents.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		initLayout();
		initEvents();
	}

	private void initLayout() {
		iconIV = (CircleImageView) findViewById(R.id.im_friend_request_detail_icon);
		nameTV = (TextView) findViewById(R.id.im_friend_request_detail_name);
		addBtn = (Button) findViewById(R.id.im_friend_request_detail_btn);
		descTV = (TextView) findViewById(R.id.im_friend_request_detail_descrption);
		titlebar = (TitleHeaderBar) findViewById(R.id.titleBar);
	}

	private void initEvents() {
		EventBus.getDefault().register(this);
		addBtn.setOnClickListener(clickListener);
		iconIV.setOnClickListener(clickListener);
	}

	private void initial() {
		this.userJid = getIntent().getStringExtra("userJid");
		this.id = getIntent().getLongExtra("id", -1);
		String userName = getIntent().getStringExtra("userName");
		String description = getIntent().getStringExtra("description");
		this.status = getIntent().getIntExtra("status", FriendRequestVO.ReqStatus.IGNORE.getValue());
		titlebar.setTitleText("通过验证");

		nameTV.setText(userName);
		if (status == FriendRequestVO.ReqStatus.ACCEPT.getValue()) {
			addBtn.setVisibility(View.GONE);
		} else {
			addBtn.setVisibility(View.VISIBLE);
		}

		String iconUrl = getIntent().getStringExtra("iconUrl");
		if (!TextUtils.isEmpty(iconUrl)) {
			ImageLoader.getInstance().displayImage(iconUrl, iconIV, DisplayImageOptionsUtil.getUserAvatarSmallDisplayIO());
		}

		// An empty description falls back to a default request message.
		if (TextUtils.isEmpty(description)) {
			descTV.setText("对方请求添加你为朋友");
		} else {
			descTV.setText(description);
		}

	}

	/**
	 * 好友认证通过成功
	 * 
	 * @param event
	 */
	public void onEventMainThread(IMAPPEvents.acceptFriendRequestEvent event) {
		// Hides the loading dialog for every accept event, including failures.
		hideLoadDialog();
		if (event != null) {
			int status = event.getStatus();
			if (status == IMAPPEvents.acceptFriendRequestEvent.STATUS_SUCCESS) {
				String userJid = event.getData();
				if (!TextUtils.isEmpty(userJid)) {
					// Closes the screen only when the event carries a non-empty jid.
					finish();
				} else {
					ToastUtils.displayToast(getApplicationContext(), "接受失败,请稍后再试");
				}
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == iconIV) {
				go2ContactorDetailActivity();
			} else {
				acceptRequest();
			}
		}
	};

	private IAddFriendAction addFriendAction = new IAddFriendAction() {
		@Override
		public void onResponse(int res, HashMap<String, String> map) {
			if (res == 0) {
				String userJid = map.get("userJid");
				long id = Long.valueOf(map.get("id"));
				String owner = SEIMSdk.getInstance().getProperty("loginUserName");
				FriendRequestManager.getInstance().accept(getApplicationContext(), id, owner, userJid, true);
			} else {
				// On failure the dialog is hidden here; on success it stays until the accept event
				// arrives.
				hideLoadDialog();
				ToastUtils.displayToast(getApplicationContext(), "接受失败,请稍后再试");
			}
		}
	};

	private void go2ContactorDetailActivity() {
		Intent t = new Intent();
		t.setClass(FriendRequestDetailActivity.this, ContactorDetailActivity.class);
		t.putExtra("userJid", userJid);
		if (status == FriendRequestVO.ReqStatus.ACCEPT.getValue()) {
			t.putExtra("isFriend", true);
		} else {
			t.putExtra("isFriend", false);
		}
		t.putExtra("showPosition", false);
		startActivity(t);
	}

	private void acceptRequest() {
		// With an empty jid, nothing happens and no dialog is shown.
		if (!TextUtils.isEmpty(userJid)) {
			showLoadDialog("验证...");
			SEIMSdk.getInstance().getProperty("loginUserName");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userJid", userJid);
			// The id travels through the map as a string and is parsed back in addFriendAction.
			map.put("id", id + "");
			FriendRequestManager.getInstance().addFriend(userJid, "", map, addFriendAction);
		}
	}
}
