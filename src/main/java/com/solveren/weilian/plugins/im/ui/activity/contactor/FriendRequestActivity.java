/*
 * Shows the logged-in user's friend requests in a pull-to-refresh list and drives every change
 * through EventBus events, not return values. The first onResume builds the adapter, loads the
 * requests and marks them read. Each loadFriendRequestEvent rebuilds the rows, filling missing
 * names and icons from IMApplication.contactorsDetailCacheMap or queuing them for a detail fetch,
 * and the resulting loadContactorDetailEvent patches the rows in place. Accepting calls addFriend
 * and then FriendRequestManager.accept, and the list reloads on acceptFriendRequestEvent;
 * rejecting removes the row on rejectFriendRequestEvent. Open swipe rows are tracked in
 * FriendRequestAdapter.currentSwipeView, and a touch or click that finds one open closes it
 * instead of acting.
 */
package com.solveren.weilian.plugins.im.ui.activity.contactor;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.pullrefresh.widget.PullRefreshLayout;
import com.solveren.common.utils.ToastUtils;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.control.ContactorManager;
import com.solveren.weilian.plugins.im.control.FriendRequestManager;
import com.solveren.weilian.plugins.im.control.impl.IAddFriendAction;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.FriendRequestVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.ui.IMActivity;
import com.solveren.weilian.plugins.im.ui.adapter.FriendRequestAdapter;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 好友请求列表
 * 
 */
public class FriendRequestActivity extends IMActivity {

	private View emptyLayout;

	/**
	 * The same list instance is handed to the adapter, so it is cleared and refilled in place
	 * rather than replaced; it holds only requests whose getShowable() is true.
	 */
	private List<FriendRequestVO> requestDatas = new ArrayList<FriendRequestVO>();// 新的朋友请求初始数据
	private FriendRequestAdapter adapter;// 新的朋友请求列表适配器
	private ListView listview;
	private PullRefreshLayout pullRefreshLayout;// 请求列表下拉刷新view
	/**
	 * User names derived from the jids of requests that lack a usable name or icon and are not
	 * cached; it is rebuilt on every load event and passed as is to the detail fetch.
	 */
	private List<String> needDetailUserIdList = new ArrayList<String>();
	private View listLayout;
	private TitleHeaderBar titleBar;
	private TextView rightBtn;
	private View listHeader;
	/**
	 * Makes initial() run only on the first onResume, so returning from another screen does not
	 * re-add the list header or reload.
	 */
	private boolean inited = false;
	private TextView searchET;
	/**
	 * Login user name read in initial(); it stays empty until the first onResume.
	 */
	private String owner = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.im_activity_friend_request);
		// Only views and EventBus registration happen here; loading data waits for onResume.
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
	public void onPause() {
		super.onPause();
		// Closes an open swipe row so that it is not still open when the user comes back.
		closeSwipeView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initEvents; without it the destroyed activity would keep
		// receiving events.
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
		searchET = (TextView) findViewById(R.id.im_search_edit);
		listview = (ListView) findViewById(R.id.im_friend_request_listview);
		pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.im_friend_request_swiperefresh_Layout);
		emptyLayout = findViewById(R.id.im_friend_request_listview_empty);
		listLayout = findViewById(R.id.im_friend_request_listview_body);
		// Inflated without a parent and added as the list's header in initial(), which shifts
		// every list position up by one.
		listHeader = getLayoutInflater().inflate(R.layout.im_view_listview_searchbar, null); // listview
																								// header
		titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
		titleBar.setRightViewImageRes(R.drawable.im_skin_icon_top_plus);
		rightBtn = titleBar.getRightTextView();
	}

	private void initEvents() {
		EventBus.getDefault().register(this);
		listHeader.setOnClickListener(clickListener);
		searchET.setOnClickListener(clickListener);
		rightBtn.setOnClickListener(clickListener);
		pullRefreshLayout.setOnRefreshListener(refreshListener);
		listview.setOnItemClickListener(itemClickListener);
		listview.setOnTouchListener(touchListener);
	}

	/**
	 * 初始化一些参数
	 */
	private void initial() {
		ContactorManager.getInstance().init(getApplicationContext());
		this.owner = SEIMSdk.getInstance().getProperty("loginUserName");
		pullRefreshLayout.setTargetAbsListView(listview);
		adapter = new FriendRequestAdapter(this, requestDatas);
		// On older Android versions addHeaderView must be called before setAdapter, so this order
		// matters.
		listview.addHeaderView(listHeader);
		adapter.setItemClickListener(adapterItemListener);
		listview.setAdapter(adapter);
		titleBar.setTitleText("新的朋友");
		// Loading comes first; readRequest then marks the stored requests as read.
		loadRequest();
		readRequest();
	}

	private void go2SearchActivity() {
		Intent t = new Intent();
		t.setClass(FriendRequestActivity.this, SearchFriendActvity.class);
		startActivity(t);
	}

	/**
	 * 设置消息已读
	 */
	private void readRequest() {
		int res = FriendRequestManager.getInstance().setFriendRequestReaded(this, this.owner);
		// A positive count means at least one request changed to read. The posted success event is
		// also handled here and triggers one more loadRequest.
		if (res > 0) {
			EventBus.getDefault().post(
					new IMAPPEvents.newFriendRequestEvent(IMAPPEvents.newFriendRequestEvent.STATUS_SUCCESS,
							"change to readed"));
		}
	}

	private void toggleListViewVisible() {
		// An empty list hides the list body and shows the empty view instead.
		if (requestDatas.size() == 0) {
			listLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载当前登录用户的所有请求列表
	 */
	private void loadRequest() {
		// Nothing is returned here; the rows change only when a loadFriendRequestEvent arrives.
		FriendRequestManager.getInstance().loadRequests(getApplicationContext(), owner);
	}

	/**
	 * 处理加载到的请求列表
	 * 
	 * @param event
	 */
	public void onEventMainThread(IMAPPEvents.loadFriendRequestEvent event) {
		// Stops the refresh spinner for every event, successful or not.
		refreshEnd();
		needDetailUserIdList.clear();
		if (event != null) {
			int status = event.getStatus();
			if (status == IMAPPEvents.loadFriendRequestEvent.STATUS_SUCCESS) {
				List<FriendRequestVO> list = event.getData();
				if (list != null && list.size() > 0) {
					for (FriendRequestVO fvo : list) {
						String tempJid = fvo.getUserJid();
						String prefJid = SEIMSdkHelper.getUserNameByJid(tempJid);
						// A request needs details when its name is empty, its name equals the user
						// name derived from its jid, or its icon URL is empty.
						if (TextUtils.isEmpty(fvo.getName()) || fvo.getName().equals(prefJid)
								|| TextUtils.isEmpty(fvo.getIconUrl())) {
							// On a cache hit the icon is always copied, but the name is copied
							// only when the cached name is non-empty.
							if (IMApplication.contactorsDetailCacheMap.containsKey(tempJid)) {
								ContactorVO cvo = IMApplication.contactorsDetailCacheMap.get(tempJid);
								fvo.setIconUrl(cvo.iconUrl);
								if (!TextUtils.isEmpty(cvo.name)) {
									fvo.setName(cvo.name);
								}
							} else {
								// Queues the derived user name, not the full jid.
								needDetailUserIdList.add(prefJid);
							}
						}
					}
					// Runs only for a non-empty successful result; an empty result leaves the rows
					// already shown.
					updateLayout(list);
				}
			}
			if (needDetailUserIdList.size() > 0) {
				syncContactorDetail();// 同步缺失的用户详情信息
			}
		}
	}

	/**
	 * 根据缺失的userJid获取详细资料
	 */
	private void syncContactorDetail() {
		ContactorManager.getInstance().getContactorsDetail(getApplicationContext(), needDetailUserIdList,
				ContactorManager.getInstance().getRequestCode(), true);
	}

	/**
	 * 处理获取到的联系人详情资料
	 * 
	 * @param event
	 */
	public void onEventMainThread(IMAPPEvents.loadContactorDetailEvent event) {
		if (event != null) {
			int status = event.getStatus();
			if (status == IMAPPEvents.loadContactorDetailEvent.STATUS_SUCCESS) {
				List<ContactorVO> list = event.getData();
				if (list != null) {
					for (ContactorVO cvo : list) {
						// Matches on the full jid and stops at the first match. Unlike the cache
						// path, the name is overwritten even when it is empty.
						for (FriendRequestVO fvo : requestDatas) {
							if (fvo.getUserJid().equals(cvo.userJid)) {
								fvo.setIconUrl(cvo.iconUrl);
								fvo.setName(cvo.name);
								break;
							}
						}
					}
				}
			}
			// Rebinds the adapter whatever the status.
			adapter.setDataSource(requestDatas);
		}
	}

	/**
	 * 有新的请求消息，更新请求列表
	 * 
	 * @param event
	 */
	public void onEventMainThread(IMAPPEvents.newFriendRequestEvent event) {
		if (event != null) {
			int status = event.getStatus();
			if (status == IMAPPEvents.newFriendRequestEvent.STATUS_SUCCESS) {
				loadRequest();
			}
		}
	}

	/**
	 * 根据数据源更新界面
	 * 
	 * @param data
	 */
	private void updateLayout(List<FriendRequestVO> data) {
		List<FriendRequestVO> list = new ArrayList<FriendRequestVO>();
		// 只保留可显示的数据，其他过滤掉
		for (FriendRequestVO fvo : data) {
			if (fvo.getShowable()) {
				list.add(fvo);
			}
		}
		requestDatas.clear();// 清空数据
		requestDatas.addAll(list);
		adapter.setDataSource(requestDatas);
		toggleListViewVisible();
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true consumes the touch when a swipe row was closed, so that gesture does
			// not also scroll or select.
			return closeSwipeView();
		}
	};

	/**
	 * 下拉刷新监听
	 */
	private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			loadRequest();
		}
	};

	/**
	 * 刷新结束，关闭刷新控件
	 */
	private void refreshEnd() {
		// Waits 200 ms before hiding the spinner.
		pullRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullRefreshLayout.setRefreshing(false);
			}
		}, 200);
	}

	/**
	 * listview item 子项点击监听
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			if (!closeSwipeView()) {
				// Subtracts one for the search header at position 0.
				position = position - 1;
				FriendRequestVO fvo = requestDatas.get(position);
				String userJid = fvo.getUserJid();
				if (!TextUtils.isEmpty(userJid)) {
					go2ContactorDetail(fvo);
				}
			}
		}
	};

	private void go2ContactorDetail(FriendRequestVO fvo) {
		Intent t = new Intent();
		t.setClass(FriendRequestActivity.this, FriendRequestDetailActivity.class);
		t.putExtra("userJid", fvo.getUserJid());
		t.putExtra("id", fvo.getId());
		t.putExtra("status", fvo.getAcceptStatus());
		t.putExtra("userName", fvo.getName());
		t.putExtra("description", fvo.getDescription());
		t.putExtra("iconUrl", fvo.getIconUrl());
		startActivity(t);
	}

	private void accept(FriendRequestVO data) {
		String userJid = data.getUserJid();
		long id = data.getId();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("userJid", userJid);
		map.put("id", id + "");
		// The map carries userJid and id to addFriendAction, which receives only the map back.
		FriendRequestManager.getInstance().addFriend(userJid, "", map, addFriendAction);
	}

	private IAddFriendAction addFriendAction = new IAddFriendAction() {
		@Override
		public void onResponse(int res, HashMap<String, String> map) {
			// A res of 0 means addFriend succeeded. The request is then marked accepted through
			// FriendRequestManager.accept, whose outcome arrives as an acceptFriendRequestEvent.
			if (res == 0) {
				String userJid = map.get("userJid");
				// Parses back the id that accept() stored as a string.
				long id = Long.valueOf(map.get("id"));
				FriendRequestManager.getInstance().accept(getApplicationContext(), id, owner, userJid, true);
			} else {
				ToastUtils.displayToast(getApplicationContext(), "接受失败,请稍后再试");
			}
		}
	};

	public void onEventMainThread(IMAPPEvents.acceptFriendRequestEvent event) {
		if (event != null) {
			int status = event.getStatus();
			if (status == IMAPPEvents.acceptFriendRequestEvent.STATUS_SUCCESS) {
				String userJid = event.getData();
				// Success also requires a non-empty jid in the event data; the list is then
				// reloaded from the store.
				if (!TextUtils.isEmpty(userJid)) {
					ToastUtils.displayToast(getApplicationContext(), "接受成功");
					loadRequest();
				} else {
					ToastUtils.displayToast(getApplicationContext(), "接受失败,请稍后再试");
				}
			}
		}
	}

	/**
	 * 拒绝指定位置的请求
	 * 
	 * @param position
	 */
	private void deleteRequest(int position) {
		// The position indexes requestDatas directly, as given by the adapter's delete callback.
		String userJid = requestDatas.get(position).getUserJid();
		FriendRequestManager.getInstance().reject(getApplicationContext(), userJid);
	}

	public void onEventMainThread(IMAPPEvents.rejectFriendRequestEvent event) {
		if (event != null) {
			int status = event.getStatus();
			String userJid = event.getData();
			if (status == IMAPPEvents.rejectFriendRequestEvent.STATUS_SUCCESS) {
				removeSignFriendRequest(userJid, true);
			} else {
				// Passing false makes removeSignFriendRequest do nothing, so a failed reject
				// leaves the row in place.
				removeSignFriendRequest(userJid, false);
			}
		}
	}

	private void removeSignFriendRequest(String userJid, boolean res) {
		if (res && !TextUtils.isEmpty(userJid)) {
			int position = -1;
			int j = requestDatas.size();
			// Linear search for the first row with the rejected jid.
			for (int i = 0; i < j; i++) {
				FriendRequestVO fvo = requestDatas.get(i);
				if (fvo.getUserJid().equals(userJid)) {
					position = i;
					break;
				}
			}
			if (position != -1) {
				long id = requestDatas.get(position).getId();
				String owner = SEIMSdk.getInstance().getProperty("loginUserName");
				// Deletes the stored request by id. The row is dropped only when rs >= 0, but the
				// list view is refreshed either way.
				int rs = FriendRequestManager.getInstance().deleteRequest(this, id, owner);
				if (rs >= 0) {
					requestDatas.remove(position);
				}
				updateListView();
			}
		}
	}

	/**
	 * 删除子项后更新listview数据
	 */
	private void updateListView() {
		toggleListViewVisible();
		closeSwipeView();
		// Clears the static map of open rows so that no reference to a removed or closed row
		// lingers.
		FriendRequestAdapter.currentSwipeView.clear();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 关闭滑动联系人item view
	 */
	private boolean closeSwipeView() {
		// Closes only the first tracked row. Returning true tells the caller that a row was open
		// and its normal action should be skipped.
		if (FriendRequestAdapter.currentSwipeView.size() > 0) {
			Iterator<String> iterator = FriendRequestAdapter.currentSwipeView.keySet().iterator();
			if (iterator.hasNext()) {
				String key = iterator.next();
				SwipeLayout swipeLayout = FriendRequestAdapter.currentSwipeView.get(key);
				swipeLayout.close();
				return true;
			}
		}
		return false;
	}

	private FriendRequestAdapter.AdapterItemClickListener adapterItemListener = new FriendRequestAdapter.AdapterItemClickListener() {

		@Override
		public void onItemClick(FriendRequestVO data) {
			// Accepts only when no swipe row was open; otherwise the tap just closes that row.
			if (!closeSwipeView()) {
				accept(data);
			}
		}

		@Override
		public void delete(int position) {
			deleteRequest(position);
		}
	};

	private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The search field, the title bar's right button and the list header all lead to the
			// same search screen.
			if (v == searchET) {
				go2SearchActivity();
			} else if (v == rightBtn) {
				go2SearchActivity();
			} else if (v == listHeader) {
				go2SearchActivity();
			}
		}
	};
}
