/*
 * Lets the user look up another account by the text in the search box and, on a match, opens
 * AddFriendActivity with that account's id, display name and avatar URL. Typing switches the
 * single button between a search mode and a cancel mode, kept in searchStatus. A search starts
 * from that button or from the keyboard's search or Enter key. search() stores the query in
 * searchStr and calls request(); doInBackground then runs the lookup, and onSuccess or onFailure
 * report back, so searchStr must be set before the request goes out. The login id read on the
 * first resume is compared with the result, so the user cannot add their own account.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sd.core.network.http.HttpException;
import com.solveren.common.utils.ToastUtils;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.models.SearchContactorData;
import com.solveren.weilian.basic.models.response.SearchContactorResponse;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import java.util.List;

public class SearchFriendActvity extends NetworkBaseActivity
{
	private EditText searchET;
	private Button searchBtn;
	private TitleHeaderBar titleBar;
	
	// 搜索框左边的提示（我的微联号）
	private TextView tipTV;

	/**
	 * Values for searchStatus: the click handler closes the screen in STATUS_CANCEL and searches
	 * in STATUS_SEARCH. REQUEST_SEARCH_DATA is the request code passed to request() and matched
	 * again in doInBackground and onSuccess.
	 */
	private final int STATUS_CANCEL = 0;
	private final int STATUS_SEARCH = 1;
	private final int REQUEST_SEARCH_DATA = 2;

	/**
	 * Starts in cancel mode to match the empty search box. textWatcher updates it on every edit.
	 */
	private int searchStatus = STATUS_CANCEL;

	/**
	 * Written by search() on the UI thread before request() is called, then read by doInBackground
	 * as the query.
	 */
	private String searchStr;
	/**
	 * Full-form id of the logged-in user, set in initial() and compared with the result's id in
	 * searchResultHander.
	 */
	private String loginJid;

	/**
	 * Makes initial() run only on the first onResume, not each time the screen comes back to the
	 * foreground.
	 */
	private boolean inited = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_activity_search_contact);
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
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		initLayout();
		initEvent();
	}

	private void initLayout()
	{
		searchET = (EditText) findViewById(R.id.im_searchbar_et);
		searchBtn = (Button) findViewById(R.id.im_searchbar_btn);
		titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
		
		tipTV = (TextView)findViewById(R.id.im_search_contactor_tips);
		
	}

	/**
	 * 初始化事件
	 */
	private void initEvent()
	{
		// Listeners are attached in onCreate, before initial() fills in the title and tip on the
		// first resume.
		searchET.addTextChangedListener(textWatcher);
		searchET.setOnEditorActionListener(editorActionListener);
		searchBtn.setOnClickListener(clickListener);
	}

	/**
	 * 初始化
	 */
	private void initial()
	{
		// The stored user name goes through getFullJid so it compares equal to result ids, which
		// are normalized the same way.
		loginJid = SEIMSdk.getInstance().getProperty("loginUserName");
		loginJid = SEIMSdkHelper.getFullJid(loginJid);
		titleBar.setTitleText("添加朋友");
		
		String wlcode = WeiLian.getProperty("presh_key_wlcode");
		tipTV.setText("我的微联号："+wlcode);
	}

	private void search()
	{
		// The text is not trimmed; only a zero-length string is skipped here.
		searchStr = searchET.getText().toString();
		// 空字符串不检索
		if (!TextUtils.isEmpty(searchStr))
		{
			showLoadDialog("正在努力的查找...");
			// Hands off to the base class; the outcome arrives in onSuccess or onFailure under
			// this code.
			request(REQUEST_SEARCH_DATA);
		}
	}

	private TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			// The trimmed length picks the mode, so "  a " switches to search while "   " stays in
			// cancel.
			if (s.toString().trim().length() > 0)
			{
				searchBtn.setText("搜索");
				searchStatus = STATUS_SEARCH;
			}
			else
			{
				searchBtn.setText("取消");
				searchStatus = STATUS_CANCEL;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener()
	{

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			// Either the IME search action or an Enter key event starts a search; returning true
			// consumes it so the default handling does not also run.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
			{
				search();
				return true;
			}
			return false;
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// One button both searches and closes the screen, depending on the mode textWatcher
			// set last.
			if (searchStatus == STATUS_SEARCH)
			{
				search();
			}
			else if (searchStatus == STATUS_CANCEL)
			{
				finish();
			}
		}
	};

	/**
	 * 搜索结果处理
	 * 
	 */
	private void searchResultHander(SearchContactorResponse response)
	{
		// A missing data block and an empty item list show different toasts; only the first item
		// of a non-empty list is used.
		SearchContactorResponse.ContactorData cdata = response.getData();
		if (cdata == null)
		{
			ToastUtils.displayToast(this, "未搜索到匹配数据");
		}
		else
		{
			List<SearchContactorData> list = cdata.getItems();
			if (list != null && list.size() > 0)
			{
				SearchContactorData rowdata = list.get(0);
				// 添加自己判断
				String userJid = rowdata.getUserId();
				// Normalized the same way as loginJid so the self check compares ids in the same
				// form.
				userJid = SEIMSdkHelper.getFullJid(userJid);
				if (loginJid.equals(userJid))
				{
					ToastUtils.displayToast(this, "不能添加自己");
				}
				else
				{
					// 取得昵称用于展示
					String userName = rowdata.getNick();
					// The display name falls back from nick, to name, to a name derived from the
					// raw user id.
					if (TextUtils.isEmpty(userName))
					{
						userName = rowdata.getName();
					}
					if (TextUtils.isEmpty(userName))
					{
						userName = SEIMSdkHelper.getUserNameByJid(rowdata
								.getUserId());
					}
					// 取得头像路径用于展示
					String userUrl = rowdata.getPhoto();
					if (!TextUtils.isEmpty(userUrl)
							&& !userUrl.contains("http://") && !userUrl.contains("https://"))
					{
						userUrl = Constants.USER_HEADIMG_ROOT_URL
								+ rowdata.getPhoto();
					}
					go2AddFriendActivity(userJid, userName, userUrl);
				}
			}
			else
			{
				ToastUtils.displayToast(this, "没有搜索到您找的用户");
			}
		}
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException
	{
		// Runs off the UI thread; request codes not handled here go to the base class.
		Object result = null;
		switch (requsetCode)
		{
			case REQUEST_SEARCH_DATA:
			{
				UserAction action = new UserAction(this);
				result = action.searchContactor(searchStr);
			}
				break;
			default:
				result = super.doInBackground(requsetCode);
				break;
		}
		return result;
	}

	@Override
	public void onSuccess(int requestCode, Object result)
	{
		switch (requestCode)
		{
			case REQUEST_SEARCH_DATA:
			{
				hideLoadDialog();
				// A null result and a status other than "1" both end with a toast; only status "1"
				// reaches searchResultHander.
				if (result == null)
				{
					ToastUtils.displayToast(this, "未搜索到匹配数据");
				}
				else
				{
					SearchContactorResponse response = (SearchContactorResponse) result;
					if (response.getStatus().equals("1"))
					{
						searchResultHander(response);
					}
					else
					{
						ToastUtils.displayToast(this, "搜索失败，请稍后再试");
					}
				}
			}
				break;
		}
	}

	@Override
	public void onFailure(int requestCode, int state, Object result)
	{
		super.onFailure(requestCode, state, result);
		// The loading dialog opened by search() is closed here as well as in onSuccess, so it does
		// not stay up after a failed request.
		hideLoadDialog();
		ToastUtils.displayToast(this, "搜索失败，请稍后再试");
	}

	private void go2AddFriendActivity(String userJid, String userName,
			String userUrl)
	{
		// An empty id stops here with a not-found toast instead of opening the add screen.
		if (TextUtils.isEmpty(userJid))
		{
			ToastUtils.displayToast(this, "没有搜索到您找的用户");
		}
		else
		{
			Intent intent = new Intent();
			intent.setClass(this, AddFriendActivity.class);
			intent.putExtra("userJid", userJid);
			intent.putExtra("userName", userName);
			intent.putExtra("userUrl", userUrl);
			startActivity(intent);
		}
	}
}
