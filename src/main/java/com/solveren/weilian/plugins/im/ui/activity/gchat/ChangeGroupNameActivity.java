/*
 * Lets the user rename an existing group chat; the room id, current name and persistence flag
 * arrive as intent extras. Tapping save in the title bar checks network and login, validates the
 * trimmed name, and asks GroupManager to rename the room. The answer comes back as a
 * changeGroupNameEvent over EventBus, which closes the screen on success.
 */
package com.solveren.weilian.plugins.im.ui.activity.gchat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solveren.common.utils.NetworkUtils;
import com.solveren.common.utils.ToastUtils;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.weilian.plugins.im.control.GroupManager;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.ui.IMActivity;
import com.solveren.weilian.plugins.im.utils.LetterHelper;
import com.solveren.weilian.plugins.im.widgets.ClearEditText;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改群组名称Activity
 * 
 */
public class ChangeGroupNameActivity extends IMActivity
{
	private TitleHeaderBar titleBar;
	private TextView rightBtn;

	private ClearEditText groupNameET;

	private String roomJid;

	private boolean inited = false;
	/**
	 * Passed straight on to changeGroupName; stays true unless the starting intent carries false.
	 */
	private boolean isPersitent = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_change_groupname);
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (!inited)
		{
			initial();
			inited = true;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 方法描述：初始化Activity控件与事件
	 */
	private void initView()
	{
		initLayout();
		initEvents();
	}

	private void initLayout()
	{
		groupNameET = (ClearEditText) findViewById(R.id.im_groupname_et);
		titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
		// The save button is the title bar's right text view, so the click listener compares
		// against this reference.
		rightBtn = titleBar.getRightTextView();
	}

	private void initEvents()
	{
		// Registered for the activity's whole life and unregistered in onDestroy.
		EventBus.getDefault().register(this);
		rightBtn.setOnClickListener(clickListener);
	}

	private void initial()
	{
		roomJid = getIntent().getStringExtra("roomJid");
		isPersitent = getIntent().getBooleanExtra("isPersitent", true);

		String roomName = getIntent().getStringExtra("roomName");
		groupNameET.setText(roomName);
		titleBar.setTitleText("群聊名称");
		rightBtn.setText("保存");
	}

	private void changeGroupName()
	{
		// The name is trimmed before the checks, so "  ab  " is saved as "ab" and a name of spaces
		// alone counts as empty.
		String name = groupNameET.getText().toString().trim();
		// 空数据校验
		if (TextUtils.isEmpty(name))
		{
			ToastUtils.displayToast(this, "请输入群聊名称");
		}
		// 限制最大长度
		else if (name.length() > 30)
		{
			ToastUtils.displayToast(this, "请输入30个字符以内的名称");
		}
		else if (!LetterHelper.isNoSpecifyLetter(name))
		{
			ToastUtils.displayToast(this, "请不要输入特殊字符");
		}
		else
		{
			showLoadDialog("正在努力修改中...");
			// The two role names are handed to changeGroupName as a list, with the room id; the
			// new name fills two arguments.
			List<String> broadcaseList = new ArrayList<String>();
			broadcaseList.add("participant");
			broadcaseList.add("moderator");
			GroupManager.getInstance().changeGroupName(roomJid, name,
					broadcaseList, name, isPersitent);
		}
	}

	public void onEventMainThread(IMAPPEvents.changeGroupNameEvent event)
	{
		// The dialog is closed before the null check so any result ends the wait; on failure the
		// screen stays open for another try.
		hideLoadDialog();
		if (event != null)
		{
			int status = event.getStatus();
			if (status == IMAPPEvents.changeGroupNameEvent.STATUS_SUCCESS)
			{
				ToastUtils.displayToast(this, "修改成功");
				finish();
			}
			else
			{
				ToastUtils.displayToast(this, "修改失败，请稍后再试");
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == rightBtn)
			{
				if (checkNetAndAuthority())
				{
					changeGroupName();
				}
			}
		}
	};

	/**
	 * Returns true only when the network is available and the IM session is authenticated;
	 * otherwise it shows a toast for the first check that fails.
	 */
	private boolean checkNetAndAuthority()
	{
		boolean result = false;
		if (!NetworkUtils.isNetworkAvailable(this))
		{
			ToastUtils.displayToast(this, "当前网络异常，请检测网络连接");
		}
		else if (!SEIMSdk.isAuthenticated())
		{
			ToastUtils.displayToast(this, "当前处于离线状态，请重新登录");
		}
		else
		{
			result = true;
		}
		return result;
	}
}
