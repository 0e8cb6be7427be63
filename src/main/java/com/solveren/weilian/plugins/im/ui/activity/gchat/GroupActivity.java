/*
 * Shows the groups of one kind, chosen by the "gchat" intent extra, and opens a chat when a row is
 * tapped. Views are bound and EventBus is registered in onCreate, while the adapter and first load
 * are set up on the first onResume. Loads and syncs are requested from GroupManager, and results
 * come back only through the onEventMainThread handlers, which replace the list, toggle the empty
 * view and stop the pull-to-refresh spinner. The first loadGroupEvent received also starts one
 * network sync, and a successful sync triggers another local load.
 */
package com.solveren.weilian.plugins.im.ui.activity.gchat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.pullrefresh.widget.PullRefreshLayout;
import com.solveren.common.utils.NetworkUtils;
import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.im.control.GroupManager;
import com.solveren.weilian.plugins.im.models.GroupVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.models.event.IMMessageEvent;
import com.solveren.weilian.plugins.im.ui.IMActivity;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.ui.adapter.GroupAdapter;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupActivity extends IMActivity
{
	private TitleHeaderBar titleBar;
	
	private ListView listview;
	
	private View listLayout,emptyLayout;
	private GroupAdapter adapter;
	/**
	 * Replaced wholesale by groupHander; click positions and the empty check index this field, so
	 * it is kept as the same list handed to the adapter.
	 */
	private List<GroupVO> datasource = new ArrayList<GroupVO>();
	
	/**
	 * Guards initial so the intent is read, the adapter built and the first load requested only on
	 * the first onResume, not on every return to the screen.
	 */
	private boolean inited = false;
	/**
	 * Set once the first loadGroupEvent has started a network sync, so later load results don't
	 * sync again, which would otherwise cycle load, sync, load.
	 */
	private boolean initSync = false;
	/**
	 * Reread from the "gchat" extra in initial; it selects the title, the adapter mode, which
	 * groups GroupManager loads or syncs, and the isPersistent flag passed to the chat screen.
	 */
	private int gchatType = 5; // 5: groups, 6: interest groups
	
	private PullRefreshLayout  pullRefreshLayout;

	private PullRefreshLayout.OnRefreshListener  refreshListener = new  PullRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			refreshGroup();
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The position indexes datasource directly, which matches the rows because the adapter
			// was given this same list.
			GroupVO item = datasource.get(position);
			go2ChatActivity(item);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_group);
		initView();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		if(!inited){
			initial();
			inited = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initEvents; without it the bus would keep delivering
		// events to a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	private void initView(){
		initLayout();
		initEvents();
	}
	
	private void initLayout(){
		titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
		listview = (ListView) findViewById(R.id.im_group_listview);
		emptyLayout = findViewById(R.id.im_group_listview_empty);
		listLayout = findViewById(R.id.im_group_listview_body);
		pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.im_group_swiperefresh_Layout);
	}
	
	private void initEvents(){
		EventBus.getDefault().register(this);
		pullRefreshLayout.setOnRefreshListener(refreshListener);
		listview.setOnItemClickListener(itemClickListener);
	}
	
	private void initial(){
		// Any value other than 6, including a missing extra, gets the plain group title and
		// isPersistent true.
		gchatType = getIntent().getIntExtra("gchat", 5);
		
		if(gchatType == 6){
			titleBar.setTitleText("\u5174\u8da3\u5c0f\u7ec4");
		}else{
			titleBar.setTitleText("\u7fa4\u7ec4");
		}
		pullRefreshLayout.setTargetAbsListView(listview);
		
		adapter = new GroupAdapter(this,datasource,gchatType);
		listview.setAdapter(adapter);

		loadGroups();
	}

	private void loadGroups(){
		GroupManager.getInstance().loadGroups(gchatType);
	}
	
	private void refreshGroup(){
		// Offline, no sync is requested and only the spinner is stopped, so a pull never leaves it
		// spinning.
		if(NetworkUtils.isNetworkAvailable(this))
			GroupManager.getInstance().syncGroups(gchatType);
		else
			refreshEnd();
	}

	private void groupHander(List<GroupVO> data){
		// Swaps the reference rather than copying into the old list; the adapter gets the same new
		// list so clicks and rendering agree.
		datasource = data;
		adapter.setDataSource(datasource);
		toggleListViewVisible();
	}
	
	private void toggleListViewVisible(){
		// An empty result hides the list body and shows the empty placeholder instead.
		if(datasource.size() == 0){
			listLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}else{
			listLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}
		
	public void onEventMainThread(IMAPPEvents.loadGroupEvent event){
		// The spinner is stopped for every load result, success or failure, before the list is
		// touched; a failed status or a null list leaves the current rows as they are.
		refreshEnd();
		if(event != null){
			int status = event.getStatus();
			if(status == IMAPPEvents.loadGroupEvent.STATUS_SUCCESS){
				List<GroupVO> list = event.getData();
				if(list != null)
					groupHander(list);
			}
		}
		if(!initSync){
			refreshGroup();
			initSync = true;
		}

	}
	
	public void onEventMainThread(IMAPPEvents.syncGroupMemberEvent event){
		if(event != null){
			int status = event.getStatus();
			if(status == IMAPPEvents.syncGroupMemberEvent.STATUS_SUCCESS){
				// After a successful sync the fresh groups are read back through loadGroups; on
				// failure only the spinner is stopped.
				loadGroups();
			}else{
				refreshEnd();
			}
		}
	}
	
	public void onEventMainThread(IMMessageEvent event){
		if(event != null){
			if(event.messageType == IMMessageEvent.MessageType.EVENT_DISCUSSION_MEMBER_JOIN|| event.messageType == IMMessageEvent.MessageType.EVENT_DISCUSSION_MEMBER_LEAVE){
				loadGroups();
			}else if(event.messageType == IMMessageEvent.MessageType.EVENT_DISCUSSION_DESTROY){
				loadGroups();
			}else if(event.messageType == IMMessageEvent.MessageType.EVENT_DISCUSSION_INVITE){
				// For an invite the payload is a Boolean: true reloads the local list, false asks
				// for a network sync, which offline just stops the spinner.
				Boolean res = (Boolean) event.object;
				if(res){
					loadGroups();
				}else{
					refreshGroup();
				}
			}
		}

	}
	
	private void refreshEnd(){
		// The spinner is turned off 2000 ms later on the view's thread, not at once.
		pullRefreshLayout.postDelayed(new Runnable(){
			@Override
			public void run()
			{
				pullRefreshLayout.setRefreshing(false);
			}
			
		}, 2000);
	}
	
	private void go2ChatActivity(GroupVO data) {
		Intent intent = new Intent();
		intent.setClass(this,IMChatActivity.class);
		intent.putExtra("userJid", data.roomJid);
		intent.putExtra("userNamae", data.name);
		// Type 6 opens the chat with isPersistent false; every other type passes true.
		if(gchatType == 6){
			intent.putExtra("isPersistent",false);
		}else{
			intent.putExtra("isPersistent",true);
		}
		startActivity(intent);
	}
	
	public void onEventMainThread(IMAPPEvents.changeGroupNameEvent event) {
		if(event != null){
			int status = event.getStatus();
			if(status == IMAPPEvents.changeGroupNameEvent.STATUS_SUCCESS){
				HashMap<String,String> map = event.getData();
				if(map != null){
					String tproomJid = map.get("roomJid");
					String tproomName = map.get("roomName");
					boolean changable = false;
					// Only the first group whose roomJid matches is renamed in place, and the
					// adapter is refreshed only if a match was found.
					for(GroupVO gvo : datasource){
						if(gvo.roomJid.equals(tproomJid)){
							gvo.name = tproomName;
							changable = true;
							break;
						}
					}
					if(changable){
						adapter.setDataSource(datasource);
					}
				}
			}
		}
	}

	public void onEventMainThread(IMAPPEvents.operateActivityEvent event) {
		if(event != null){
			int status = event.getStatus();
			// A signal that the group chat screen was returned to reloads the list; other statuses
			// are ignored.
			if(status == IMAPPEvents.operateActivityEvent.ACTIVITY_REBACK_GCHAT){
				  loadGroups();
			}
		}
	}
}
