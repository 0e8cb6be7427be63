/*
 * Builds a new group chat. The user names it, picks members on ChooseMemberActivity, and
 * GroupManager is asked to create it; on success the chat for the new room opens. Picked members
 * live in datasource and are shown in a horizontal list whose width is recomputed from the member
 * count after every change. Both the member selection and the create result come back as EventBus
 * events handled on the main thread, so the activity registers in onCreate and unregisters in
 * onDestroy. Members reach the picker through a shared LRU cache entry, which is cleared on the
 * first resume and refilled before each picker launch.
 */
package com.solveren.weilian.plugins.im.ui.activity.gchat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sd.core.common.LruCacheManager;
import com.solveren.common.utils.DensityUtil;
import com.solveren.common.utils.NetworkUtils;
import com.solveren.common.utils.ToastUtils;
import com.solveren.common.widgets.horizelistview.HListView;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.control.GroupManager;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.ui.IMActivity;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.ui.adapter.AddGroupAdapter;
import com.solveren.weilian.plugins.im.utils.LetterHelper;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddGroupActivity extends IMActivity
{
	private LinearLayout horLayout;
	private HListView listview;
	private EditText nameET;
	private TextView addBtn;
	private Button createBtn;

	private TitleHeaderBar titleBar;
	private AddGroupAdapter adapter;
	/**
	 * The selected members. A chooseContactorEvent replaces the whole list, itemClickListener
	 * shrinks it in place, and it is handed to the picker and to createGroup.
	 */
	private List<ContactorVO> datasource = new ArrayList<ContactorVO>();

	/**
	 * Makes initial() run only on the first onResume.
	 */
	private boolean inited = false;
	/**
	 * Time of the last accepted create click, used to drop further clicks that come within one
	 * second.
	 */
	private long clicktime = 0l;

	/**
	 * 方法描述：创建群聊Activity的初始化方法
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_add_group);
		initView();
	}

	/**
	 * 方法描述：销毁时注销事件监听
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 方法描述：创建群聊Activity生命周期中的Resume方法
	 */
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

	/**
	 * 方法描述：初始化创建群聊Activity的控件与事件
	 */
	private void initView()
	{
		initLayout();
		initEvents();
	}

	/**
	 * 方法描述：初始化创建群聊Activity的控件
	 */
	private void initLayout()
	{
		titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
		createBtn = (Button) findViewById(R.id.im_add_group_create);
		nameET = (EditText) findViewById(R.id.im_add_group_name);
		addBtn = (TextView) findViewById(R.id.im_add_group_add);
		horLayout = (LinearLayout) findViewById(R.id.im_add_group_linear);
		listview = (HListView) findViewById(R.id.im_add_group_listview);
		// A transparent selector means tapped items show no highlight.
		listview.setSelector(android.R.color.transparent);
	}

	/**
	 * 方法描述：初始化创建群聊Activity控件事件
	 */
	private void initEvents()
	{
		// Registered from onCreate until onDestroy, so selection events posted while the picker
		// screen is on top still reach this activity.
		EventBus.getDefault().register(this);
		addBtn.setOnClickListener(clickListener);
		createBtn.setOnClickListener(clickListener);
	}

	/**
	 * 方法描述：初始化创建群聊Activity数据绑定
	 */
	private void initial()
	{
		titleBar.setTitleText("新建群组");
		// The adapter receives the current list object, but the event handler later swaps
		// datasource for a new list, so updateLayout must pass the list to the adapter each time.
		adapter = new AddGroupAdapter(this, datasource);
		adapter.setItemClickListener(itemClickListener);
		listview.setAdapter(adapter);
		// Sizes the list while it is still empty; the cache removal below drops any selection left
		// in the shared entry.
		measureLayout();

		// 清除选人缓存
		LruCacheManager.getInstance().remove(
				IMApplication.CHOOSE_CONTACOTOR_CACHE_KEY);
	}

	/**
	 * 方法描述：增加、删除群聊成员时，更新已选群成员列表
	 * 
	 * @param data
	 */
	private void updateLayout(List<ContactorVO> data)
	{
		// The data must be set before measureLayout, because the width comes from
		// adapter.getCount().
		adapter.setDataSource(data);
		measureLayout();
	}

	/**
	 * 方法描述：根据已选成员数调整列表宽度
	 */
	private void measureLayout()
	{
		// 调整布局
		DisplayMetrics dMetrics = new DisplayMetrics();
		// Worked case: if dip2px gives 100px per member, 3 members need 300px. On a 1080px screen
		// with a 400px horLayout the cap is 1080-400-50 = 630px, so the list is 300px wide; 7
		// members (700px) would be capped at 630px.
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
		int screenWidth = dMetrics.widthPixels;
		int linearWidth = horLayout.getMeasuredWidth();
		int listMaxWidth = screenWidth - linearWidth - 50;
		int listWidth = DensityUtil.dip2px(getApplicationContext(), 50.0F)
				* adapter.getCount();
		if (listMaxWidth < listWidth)
		{
			ViewGroup.LayoutParams layoutp = listview.getLayoutParams();
			layoutp.width = listMaxWidth;
			listview.setLayoutParams(layoutp);
		}
		else
		{
			ViewGroup.LayoutParams layoutp = listview.getLayoutParams();
			layoutp.width = listWidth;
			listview.setLayoutParams(layoutp);
		}
	}

	/**
	 * 方法描述：创建群组前基础数据校验，创建群组
	 */
	private void createGroup()
	{
		// Checks run in order and stop at the first failure: empty name, more than 30 characters,
		// characters rejected by LetterHelper, then no members. The name is not trimmed.
		String name = nameET.getText().toString();
		// 空数据校验
		if (TextUtils.isEmpty(name))
		{
			ToastUtils.displayToast(this, "请输入群组名称");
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
		// 群组成员数出错
		else if (datasource.size() == 0)
		{
			ToastUtils.displayToast(this, "请至少选择一个成员");
		}
		else
		{
			showLoadDialog("正在努力创建中...");
			// The same name fills both name arguments. The outcome arrives later as a
			// newGroupEvent, whose handler hides the dialog shown here.
			GroupManager.getInstance().createGroup(name, name, datasource, true);
		}
	}

	/**
	 * 方法描述：跳转至群聊聊天界面
	 * 
	 * @param userJid
	 * @param userName
	 */
	private void go2GChatActivity(String userJid, String userName)
	{
		Intent intent = new Intent();
		intent.setClass(this, IMChatActivity.class);
		intent.putExtra("userJid", userJid);
		intent.putExtra("userNamae", userName);
		intent.putExtra("isPersistent", true);
		startActivity(intent);
	}

	/**
	 * 方法描述：处理选择结果的变更事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(IMAPPEvents.chooseContactorEvent event)
	{
		// Only the add-choose-result status is acted on; a null list leaves the current selection
		// as it is.
		if (event != null)
		{
			int status = event.getStatus();
			if (status == IMAPPEvents.chooseContactorEvent.STATUS_ADD_CHOOSE_RESULT)
			{
				List<ContactorVO> list = event.getData();
				if (list != null)
				{
					// The event's list replaces datasource instead of being merged, so the
					// picker's result is taken as the full selection.
					datasource = list;
					updateLayout(datasource);
				}
			}
		}
	}

	/**
	 * 方法描述：处理群组创建结果事件
	 * 
	 * @param event
	 */
	public void onEventMainThread(IMAPPEvents.newGroupEvent event)
	{
		// Hidden before the null check, so every create result closes the dialog, even a null
		// event.
		hideLoadDialog();
		if (event != null)
		{
			int status = event.getStatus();
			if (status == IMAPPEvents.newGroupEvent.STATUS_SUCCESS)
			{
				HashMap<String, String> map = event.getData();
				ToastUtils.displayToast(getApplicationContext(), "创建成功！");
				// Without room data, the success toast still shows but the screen stays open.
				if (map != null)
				{
					String userJid = map.get("roomJid");
					String userName = map.get("roomName");
					go2GChatActivity(userJid, userName);
					finish();
				}
			}
			else if (status == IMAPPEvents.newGroupEvent.STATUS_EXIST)
			{
				ToastUtils.displayToast(getApplicationContext(), "群组已存在");
			}
			else
			{
				ToastUtils.displayToast(getApplicationContext(),
						"创建失败，请稍后再试");
			}
		}
	}

	/**
	 * 方法描述：点击已选成员时将其移除
	 * 
	 */
	private AddGroupAdapter.AdapterItemClickListener itemClickListener = new AddGroupAdapter.AdapterItemClickListener()
	{
		@Override
		public void onItemClick(ContactorVO data)
		{
			if (datasource != null)
			{
				// Members are matched by userJid and only the first match is removed. The loop
				// breaks right after remove, so the iterator is never advanced over the changed
				// list.
				String delUserJid = data.userJid;
				for (ContactorVO item : datasource)
				{
					if (delUserJid.equals(item.userJid))
					{
						datasource.remove(item);
						break;
					}
				}
				updateLayout(datasource);
			}
		}
	};

	/**
	 * 方法描述：跳转至群组成员选择界面
	 * 
	 */
	private void go2ChooseMemberActivity()
	{
		// 选人缓存，把已有数据缓存下来，供选择界面使用
		LruCacheManager.getInstance().put(
				IMApplication.CHOOSE_CONTACOTOR_CACHE_KEY, datasource);

		// The cache put just above gives the picker the current selection; gchatType marks this
		// launch as group creation.
		Intent intent = new Intent();
		intent.setClass(this, ChooseMemberActivity.class);
		intent.putExtra("gchatType", IMApplication.ACTIVITY_GCHAT_CREATE_GROUP);
		startActivity(intent);
	}

	/**
	 * 方法描述：增加成员与创建群组按钮的点击处理
	 * 
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// One listener serves both buttons, so the views are told apart by identity.
			if (v == addBtn)
			{
				go2ChooseMemberActivity();
			}
			else if (v == createBtn)
			{
				// 防止重复点击
				if (System.currentTimeMillis() - clicktime > 1000)
				{
					// Example: with clicks at 0ms and 700ms the second is dropped, and one at
					// 1200ms passes. The time is recorded before the network check, so an attempt
					// that check blocks also starts the one-second window.
					clicktime = System.currentTimeMillis();
					if (checkNetAndAuthority())
					{
						createGroup();
					}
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
