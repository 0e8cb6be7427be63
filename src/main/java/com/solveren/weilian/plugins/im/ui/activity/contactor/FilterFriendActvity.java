/*
 * Lets the user search their own friends list, and optionally tick several contacts, then hands
 * the selection back through EventBus. Friends come from FriendsManager.loadFriends(), which
 * answers with a loadFriendEvent. Friends missing a name or icon are filled from
 * IMApplication.contactorsDetailCacheMap, or their details are requested, and those details arrive
 * as a loadContactorDetailEvent. Typed keywords filter the cached friends into contactors, which
 * backs the adapter. A server search result (REQUEST_SEARCH_DATA) is mapped into the same list.
 * Selection state is shared by three lists: initSelectedContactors holds the entry snapshot,
 * datasource is the working copy rebuilt on each search, and contactors holds the visible rows
 * whose checkable flag marks ticks.
 */
package com.solveren.weilian.plugins.im.ui.activity.contactor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.pullrefresh.widget.PullRefreshLayout;
import com.sd.core.common.LruCacheManager;
import com.sd.core.network.http.HttpException;
import com.solveren.common.utils.ToastUtils;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.Constants;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.models.SearchContactorData;
import com.solveren.weilian.basic.models.response.SearchContactorResponse;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.control.ContactorManager;
import com.solveren.weilian.plugins.im.control.FriendsManager;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.FriendVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.ui.adapter.FilterFriendAdapter;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤好友功能,包括查寻好友
 */
public class FilterFriendActvity extends NetworkBaseActivity {
	private EditText searchET;
	private Button searchBtn;
	private ListView listview;
	private PullRefreshLayout pullRefreshLayout;
	private FilterFriendAdapter adapter;
	private TitleHeaderBar titleBar;
	private TextView rightBtn;
	private String searchStr;
	/**
	 * searchStatus holds one of these two values and is switched by textWatcher; it decides
	 * whether searchBtn searches or closes the page.
	 */
	private final int STATUS_CANCEL = 0;
	private final int STATUS_SEARCH = 1;
	private int searchStatus = STATUS_CANCEL;
	/**
	 * Request code served by doInBackground and onSuccess.
	 */
	private final int REQUEST_SEARCH_DATA = 2;
	/**
	 * Rows shown in the list; item clicks use the list position as an index into it, and every
	 * setDataSource call shown passes this same list.
	 */
	private List<ContactorVO> contactors = new ArrayList<ContactorVO>();
	private List<FriendVO> friends = new ArrayList<FriendVO>();
	/**
	 * Working copy of the entry selection, refilled from initSelectedContactors before each
	 * search; getSelectContactors removes entries whose userJid is also ticked in contactors.
	 */
	private List<ContactorVO> datasource = new ArrayList<ContactorVO>();
	/**
	 * Selection read from the LRU cache on entry; rows whose userJid is in it cannot be toggled by
	 * a click.
	 */
	private List<ContactorVO> initSelectedContactors = new ArrayList<ContactorVO>();
	/**
	 * prefJids of friends that still need details; cleared at the start of every loadFriendEvent.
	 */
	private List<String> needDetailUserIdList = new ArrayList<String>();
	private String loginJid;
	private View emptyLayout;
	private View listLayout;
	/**
	 * 是否初始化过
	 */
	private boolean inited = false;
	/**
	 * 是否支持多选
	 */
	private boolean checkMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_filter_contact);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The inited flag keeps initial() to one run, so returning to this screen does not rebuild
		// the adapter or reset the selection.
		if (!inited) {
			initial();
			inited = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call made from onCreate through initEvent.
		EventBus.getDefault().unregister(this);
	}

	private void initView() {
		initLayout();
		initEvent();
	}

	private void initLayout() {
		searchET = (EditText) findViewById(R.id.im_searchbar_et);
		searchBtn = (Button) findViewById(R.id.im_searchbar_btn);
		listview = (ListView) findViewById(R.id.im_search_listview);
		titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
		rightBtn = titleBar.getRightTextView();
		emptyLayout = findViewById(R.id.im_search_listview_empty);
		listLayout = findViewById(R.id.im_search_listview_body);
		pullRefreshLayout = (PullRefreshLayout) findViewById(R.id.im_search_swiperefresh_Layout);
	}

	private void initEvent() {
		EventBus.getDefault().register(this);
		searchET.addTextChangedListener(textWatcher);
		searchET.setOnEditorActionListener(editorActionListener);
		searchBtn.setOnClickListener(clickListener);
		rightBtn.setOnClickListener(clickListener);
		pullRefreshLayout.setOnRefreshListener(refreshListener);
		listview.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Reads the "checkable" extra and the login JID in full form, so it can be compared with row
	 * userJids on click. It then seeds the selection from the cache and starts the friend load.
	 * With checkMode set and 3 cached contacts, the right button shows "确定(3)".
	 */
	private void initial() {
		ContactorManager.getInstance().init(getApplicationContext());
		this.checkMode = getIntent().getBooleanExtra("checkable", false);
		loginJid = SEIMSdk.getInstance().getProperty("loginUserName");
		loginJid = SEIMSdkHelper.getFullJid(loginJid);
		searchET.setHint("搜索用户名/昵称");
		pullRefreshLayout.setTargetAbsListView(listview);
		adapter = new FilterFriendAdapter(this,contactors);
		adapter.setCheckShow(checkMode);
		listview.setAdapter(adapter);
		titleBar.setTitleText("查找好友");
		@SuppressWarnings("unchecked")
		List<ContactorVO> list = (List<ContactorVO>) LruCacheManager.getInstance()
				.get(IMApplication.CHOOSE_CONTACOTOR_CACHE_KEY);
		if (list != null) {
			initSelectedContactors.clear();
			initSelectedContactors.addAll(list);
			datasource.clear();
			datasource.addAll(initSelectedContactors);
		}
		if (checkMode) {
			int count = datasource.size();
			if (count > 0) {
				rightBtn.setVisibility(View.VISIBLE);
				String text = "确定(" + count + ")";
				rightBtn.setText(text);
			}else{
				rightBtn.setVisibility(View.GONE);
			}
		} else {
			rightBtn.setVisibility(View.GONE);
		}
		loadLocalFriend();
	}
	/**
	 * 加载本地好友缓存
	 */
	private void loadLocalFriend() {
		FriendsManager.getInstance().loadFriends();
	}

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
				searchStr = searchET.getText().toString();
				search(searchStr);
				handled = true;
			}
			return handled;
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Confirm posts the merged selection, meaning ticked rows plus the rest of datasource,
			// then closes the page.
			if (v == rightBtn) {
				List<ContactorVO> list = getSelectContactors();
				// 通知刷新界面
				EventBus.getDefault().post(list);
				finish();
			} else if (v == searchBtn) {
				if (searchStatus == STATUS_SEARCH) {
					searchStr = searchET.getText().toString();
					search(searchStr);
				} else if (searchStatus == STATUS_CANCEL) {
					// 取消搜索，关闭页面
					finish();
				}
			}
		}
	};
	/**
	 * Filters the locally loaded friends by substring on prefJid or name. An empty keyword matches
	 * every friend. If nothing matches, the list is emptied and a toast is shown.
	 */
	private void search(String keyword){
		contactors.clear();
		datasource.clear();
		datasource.addAll(initSelectedContactors);
		// Ticks are preset only in checkMode and only when a selection was carried in; otherwise
		// new rows start unticked.
		boolean needCheckSelected = false;
		if (checkMode) {
			if (datasource.size() > 0) {
				needCheckSelected = true;
			}
		}
		// Before the first loadFriendEvent arrives, friends is empty, so every search finds
		// nothing.
		for(FriendVO item:friends){
			if(item.prefJid.contains(keyword) || (item.name != null && item.name.contains(keyword))){
				ContactorVO cvo = new ContactorVO();
				cvo.userJid = item.userJid;
				cvo.name = item.name;
				cvo.iconUrl = item.iconUrl;
				cvo.owner = item.owner;
				cvo.isFriend = true;
				if (needCheckSelected) {
					// A friend whose userJid is already in datasource appears ticked; for example,
					// a cached selection containing B shows B checked.
					cvo.checkable = checkContactorSelectStatus(item.userJid);
				}
				contactors.add(cvo);
			}
		}
		if(contactors.size()>0){
			updateLayout(contactors);
		}else{
			updateLayout(contactors);
			ToastUtils.displayToast(FilterFriendActvity.this, "该用户不是你的好友");
		}
	}
	
	/**
	 * Called on the main thread by EventBus. A friend needs details when its name is empty, its
	 * name equals its prefJid, or its icon is empty. Cached details are copied onto the FriendVO
	 * in place; otherwise the prefJid is queued. A non-success event leaves friends unchanged and
	 * the queue empty.
	 */
	public void onEventMainThread(IMAPPEvents.loadFriendEvent event) {
		needDetailUserIdList.clear();
		if (event != null) {
			int status = event.getStatus();
			if (status == IMAPPEvents.loadFriendEvent.STATUS_SUCCESS) {
				// 加载成功
				List<FriendVO> list = event.getData();
				if (list != null) {
					String tempJid;
					for (FriendVO fvo : list) {
						tempJid = fvo.userJid;
						if(TextUtils.isEmpty(fvo.name) || fvo.name.equals(fvo.prefJid) || TextUtils.isEmpty(fvo.iconUrl)){
							if(IMApplication.contactorsDetailCacheMap.containsKey(tempJid)){
								ContactorVO cvo = IMApplication.contactorsDetailCacheMap.get(tempJid);
								fvo.iconUrl = cvo.iconUrl;
								// The cached name replaces the friend's name only if it is
								// non-empty, while the icon and voipAccount are always copied.
								if(!TextUtils.isEmpty(cvo.name)){
									fvo.name = cvo.name;
								}
								fvo.voipAccount = cvo.voipAccount;
							}else{
								// 去同步好友详情信息
								needDetailUserIdList.add(fvo.prefJid);
							}
						}
					}
					friends = list;
				}
			}
			if (needDetailUserIdList.size() > 0) {
				syncContactorDetail();
			}
		}
	}
	
	private void syncContactorDetail(){
		// The result comes back as a loadContactorDetailEvent.
		ContactorManager.getInstance().getContactorsDetail(getApplicationContext(), needDetailUserIdList, ContactorManager.getInstance().getRequestCode(), true);
	}
	
	/**
	 * Copies the icon and name onto visible rows with a matching userJid, leaving the friends list
	 * as it is. It rebinds the adapter even when the status is not success.
	 */
	public void onEventMainThread(IMAPPEvents.loadContactorDetailEvent event) {
		if (event != null) {
			int status = event.getStatus();
			if (status == IMAPPEvents.loadContactorDetailEvent.STATUS_SUCCESS) {
				// 加载成功
				List<ContactorVO> list = event.getData();
				if (list != null) {
					for (ContactorVO cvo : list) {
						for(ContactorVO fvo:contactors){
							if(fvo.userJid.equals(cvo.userJid)){
								fvo.iconUrl = cvo.iconUrl;
								fvo.name = cvo.name;
								break;
							}
						}
					}
				}
			}
			adapter.setDataSource(contactors);
		}
	}
	

	private void searchResultHander(SearchContactorResponse response) {
		SearchContactorResponse.ContactorData cdata = response.getData();
		if (cdata != null) {
			List<SearchContactorData> rowdata = cdata.getItems();
			contactors.clear();
			datasource.clear();
			datasource.addAll(initSelectedContactors);
			String owner = SEIMSdk.getInstance().getProperty("loginUserName");
			boolean needCheckSelected = false;
			if (checkMode) {
				if (datasource.size() > 0) {
					needCheckSelected = true;
				}
			}
			for (SearchContactorData item : rowdata) {
				ContactorVO cvo = new ContactorVO();
				String name = item.getNick();
				if (TextUtils.isEmpty(name)) {
					name = item.getName();
				}
				if(TextUtils.isEmpty(name)){
					name = SEIMSdkHelper.getUserNameByJid(item.getUserId());
				}
				String jid = SEIMSdkHelper.getFullJid(item.getUserId());
				cvo.name = name;
				cvo.userJid = jid;
				cvo.isFriend = false;
				String userUrl = item.getPhoto();
				if(!TextUtils.isEmpty(userUrl) && !userUrl.contains("http://") && !userUrl.contains("https://")){
					userUrl = Constants.USER_HEADIMG_ROOT_URL + item.getPhoto();
				}
				cvo.iconUrl = userUrl;
				cvo.owner = owner;
				if (needCheckSelected) {
					cvo.checkable = checkContactorSelectStatus(jid);
				}
				contactors.add(cvo);
			}
			updateLayout(contactors);
		} else {
			ToastUtils.displayToast(this, "未搜索到匹配数据");
		}
	}

	private void go2ContactorDetailActivity(ContactorVO item) {
		Intent intent = new Intent();
		intent.setClass(this, ContactorDetailActivity.class);
		intent.putExtra("userJid", item.userJid);
		intent.putExtra("isFriend", item.isFriend);
		intent.putExtra("showPosition", false);
		startActivity(intent);
	}

	/**
	 * Rebinds the rows, switches between the list and empty views, and recounts the confirm
	 * button. The recount goes through getSelectContactors, which also trims datasource.
	 */
	private void updateLayout(List<ContactorVO> data) {
		adapter.setDataSource(data);
		toggleListViewVisible();
		List<ContactorVO> list = getSelectContactors();
		updateBtnCount(list);
	}
	private void  toggleListViewVisible(){
		// Visibility follows contactors rather than the argument; every caller shown passes
		// contactors.
		if (contactors.size() == 0) {
			listLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		} else {
			listLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				final int position, long id) {
			ContactorVO cvo = contactors.get(position);
			if (cvo != null) {
				if (checkMode) {
					// The user's own JID cannot be picked. Members of the entry selection keep
					// their preset tick, while any other row flips checkable and the count
					// refreshes.
					if(!cvo.userJid.equals(loginJid)){
						boolean ismembered = false;
						for(ContactorVO item:initSelectedContactors){
							if(cvo.userJid.equals(item.userJid)){
								ismembered = true;
								break;
							}
						}
						if(!ismembered && contactors != null){
							if(cvo.checkable){
								cvo.checkable = false;
							}else{
								cvo.checkable = true;
							}
							updateLayout(contactors);
						}
					}else{
						ToastUtils.displayToast(getApplicationContext(), "不能选择自己");
					}
				} else {
					go2ContactorDetailActivity(cvo);
				}
			}
		}

	};
	private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Nothing is reloaded; the spinner is just stopped.
			refreshEnd();
		}

	};
	/**
	 * For example, 2 selected shows "确定(2)", and zero hides the button.
	 */
	private void updateBtnCount(List<ContactorVO> data){
		int count = data.size();
		if (count > 0) {
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setText("确定("+count+")");
		} else {
			rightBtn.setVisibility(View.GONE);
		}
	}
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Trimming makes whitespace-only input count as empty, so the button reads 取消 and
			// closes the page.
			if (s.toString().trim().length() > 0) {
				searchBtn.setText("搜索");
				searchStatus = STATUS_SEARCH;
			} else {
				searchBtn.setText("取消");
				searchStatus = STATUS_CANCEL;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};
	/**
	 * 判断联系人是否已在选中列表中
	 * @param userJid
	 * @return
	 */
	private boolean checkContactorSelectStatus(String userJid){
		// Linear scan of datasource by userJid.
		boolean res = false;
		for (ContactorVO cvo : datasource) {
			if (userJid.equals(cvo.userJid)) {
				res = true;
				break;
			}
		}
		return res;
	}

	private List<ContactorVO> getSelectContactors() {
		// Ticked visible rows come first, then every datasource entry not already among them. For
		// example, datasource [A,B] with ticked rows [B,C] gives [B,C,A] and leaves datasource as
		// [A] until the next search refills it.
		List<ContactorVO> list = new ArrayList<ContactorVO>();
		for (ContactorVO item : contactors) {
			if (item.checkable) {
				list.add(item);
			}
		}
		for (ContactorVO initem : list) {
			for (ContactorVO outitem : datasource) {
				if (initem.userJid.equals(outitem.userJid)) {
					datasource.remove(outitem);
					// The break leaves the for-each right after remove, so its iterator is never
					// advanced over the changed list.
					break;
				}
			}
		}
		for (ContactorVO outitem : datasource) {
			list.add(outitem);
		}
		return list;
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		Object data;
		// REQUEST_SEARCH_DATA calls UserAction.searchContactor with searchStr as it stands when
		// the request runs; other codes go to the superclass.
		switch (requsetCode) {
		case REQUEST_SEARCH_DATA:
			UserAction action = new UserAction(this);
			data = action.searchContactor(searchStr);
			break;
		default:
			data = super.doInBackground(requsetCode);
			break;
		}
		return data;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {
		switch (requestCode) {
		case REQUEST_SEARCH_DATA:
			hideLoadDialog();
			if (result != null) {
				SearchContactorResponse response = (SearchContactorResponse) result;
				// Only status "1" counts as a good result; any other status shows the failure
				// toast.
				if (response.getStatus().equals("1")) {
					searchResultHander(response);
				}else{
					ToastUtils.displayToast(this, "搜索失败，请稍后再测");
				}
			} else {
				ToastUtils.displayToast(this, "未搜索到匹配数据");
				// A null result returns early, so super.onSuccess is skipped for this case.
				return;
			}
			break;
		}
		super.onSuccess(requestCode, result);
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		super.onFailure(requestCode, state, result);
		// The toast is shown for every request code, after the superclass handling.
		ToastUtils.displayToast(this, "搜索失败，请稍后再试");
	}
	
	private void refreshEnd() {
		// The spinner is turned off 200 ms later from a posted Runnable.
		pullRefreshLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				pullRefreshLayout.setRefreshing(false);
			}

		}, 200);
	}

}
