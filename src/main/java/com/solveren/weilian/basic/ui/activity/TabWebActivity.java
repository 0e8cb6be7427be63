/*
 * Hosts embedded WebActivity instances, one per header entry, as pages of a swipeable
 * TabViewPager, with a radio bar of three buttons as the tab header. The intent extra "headDatas"
 * holds entries of the form label@value; the label goes on the radio button at that index, and the
 * value is kept as the button's tag and later passed to loadPage. Children are started through the
 * LocalActivityManager under the id "WebActivity" plus the entry index, and click, key and page
 * callbacks use that id to find the current child. Pages load on their first selection, tracked in
 * hashset, and two tabs require login before they open.
 */
package com.solveren.weilian.basic.ui.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.im.enumm.ConnectionStatus;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.ui.activity.login.LoginActivity;
import com.solveren.weilian.basic.ui.adapter.ViewPagerAdapter;
import com.solveren.weilian.basic.widgets.TabViewPager;
import com.solveren.weilian.plugins.im.models.event.IMConnectionStatusEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** 
 * 页面效果加载 Activity
 */
public class TabWebActivity extends ActivityGroup  implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener{
	private LinearLayout layout_tab_head;
	private RelativeLayout layout_head;
	private TextView titleView;
	private ImageButton btn_back;
	private ImageButton btn_tab_back;
	private RadioGroup radioGroupTab;
	private RadioButton radioBtn_left;
	private RadioButton radioBtn_center;
	private RadioButton radioBtn_right;
	private List<View> pageViews;
	private TabViewPager  viewpager;
	private ViewPagerAdapter adapter;
	/**
	 * Indices of pages whose tag has already been passed to loadPage, so returning to a page does
	 * not reload it.
	 */
	private HashSet<Integer> hashset;
	private String[] headDatas;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_activity_webview_tab);
		// Registered here and unregistered in onDestroy, so onEventMainThread receives IM
		// connection events only while this activity exists.
		EventBus.getDefault().register(this);
		
		titleView = (TextView)findViewById(R.id.title_view);
		layout_head = (RelativeLayout)findViewById(R.id.layout_head);
		// The plain title header starts hidden; showhead switches between it and the tab header.
		layout_head.setVisibility(View.GONE);
		
		btn_back = (ImageButton)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		layout_tab_head = (LinearLayout)findViewById(R.id.layout_tab_head);
		btn_tab_back = (ImageButton)findViewById(R.id.btn_tab_back);
		btn_tab_back.setOnClickListener(this);
		radioGroupTab = (RadioGroup)findViewById(R.id.radioGroupTab);
		radioGroupTab.setOnCheckedChangeListener(this);
		// the bars' backgrounds share @color/basic_topbar_bg_color's state: their own copy takes the alpha
		btn_tab_back.getBackground().mutate();
		radioGroupTab.getBackground().mutate();
		radioBtn_left = (RadioButton)findViewById(R.id.radioBtn_left);
		radioBtn_center = (RadioButton)findViewById(R.id.radioBtn_center);
		radioBtn_right = (RadioButton)findViewById(R.id.radioBtn_right);
		viewpager = (TabViewPager)findViewById(R.id.viewpager);
		viewpager.setOnPageChangeListener(this);
		hashset=new HashSet<Integer>();
		headDatas = getIntent().getStringArrayExtra("headDatas");
		initHeadDatas(headDatas);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initHeadDatas(String[] headDatas){
		pageViews = new ArrayList<View>();
		// A null or empty extra leaves pageViews empty, so the pager has no pages and the
		// first-page load below fails inside its try.
		if(headDatas != null && headDatas.length > 0) {
			for(int i=0;i<headDatas.length;i++){
				if(!TextUtils.isEmpty(headDatas[i])){
					// Example: "A@b" gives data[0] "A" as the button label and data[1] "b" as the
					// tag later passed to loadPage.
					String[] data = headDatas[i].split("@");
					// Each child is started with this activity's own intent, retargeted to
					// WebActivity, so children see the same extras.
					Intent intent = getIntent();
					intent.setClass(this, WebActivity.class);
					// A "消费" entry creates no page and disables the right button, but its label
					// and tag are still applied below if it sits at index 2.
					if("消费".equals(data[0])){//去掉消费界面
						radioBtn_right.setEnabled(false);
					}else{
						pageViews.add(getView(WebActivity.class.getSimpleName()+i, intent));
					}
					// Only indices 0 to 2 have a button; later entries still add pages but get no
					// label.
					if(i==0){
						radioBtn_left.setText(data[0]);
						radioBtn_left.setTag(data[1]);
					}
					if(i==1){
						radioBtn_center.setText(data[0]);
						radioBtn_center.setTag(data[1]);
					}
					if(i==2){
						radioBtn_right.setText(data[0]);
						radioBtn_right.setTag(data[1]);
					}
				}
			}
		}
		adapter = new ViewPagerAdapter(pageViews);
		viewpager.setAdapter(adapter);
		try {
			// Page 0 is marked as loaded up front because it is loaded right here, before any
			// onPageSelected call.
			hashset.add(0);
			WebActivity webActivity = (WebActivity)getLocalActivityManager().getActivity(WebActivity.class.getSimpleName()+viewpager.getCurrentItem());
			webActivity.loadPage(String.valueOf(radioBtn_left.getTag()));
			String channel = radioBtn_left.getText().toString();
			if("指数".equals(channel)) {
				// 0x66 is 102 of 255, about 40% opacity, giving the translucent look used for the
				// "指数" channel; the same three calls appear in onPageSelected and showhead.
				btn_tab_back.getBackground().setAlpha(0x66);
				radioGroupTab.getBackground().setAlpha(0x66);
				layout_tab_head.setBackgroundColor(getResources().getColor(R.color.basic_exponent_topbar_bg_color));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		// Both back buttons go to the current child's back(); any exception, such as no child
		// under that id, is printed and ignored.
		case R.id.btn_tab_back:
			try {
				WebActivity webActivity = (WebActivity)getLocalActivityManager().getActivity(WebActivity.class.getSimpleName()+viewpager.getCurrentItem());
				webActivity.back();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radioBtn_left:
			viewpager.setCurrentItem(0);
			break;
		case R.id.radioBtn_center:
			// For the "关注" centre tab and the "空间" right tab, a user who is not logged in is sent
			// to LoginActivity, and the break leaves the pager on its current page.
			if("关注".equals(radioBtn_center.getText())){
				boolean loginflag = WeiLian.isLogin();
				if(!loginflag){
					startActivity(new Intent(this, LoginActivity.class));
					break;
				}
			}
			viewpager.setCurrentItem(1);
			break;
		case R.id.radioBtn_right:
			if("空间".equals(radioBtn_right.getText())){
				boolean loginflag = WeiLian.isLogin();
				if(!loginflag){
					startActivity(new Intent(this, LoginActivity.class));
					break;
				}
			}
			if(radioBtn_center.isEnabled()) {
				viewpager.setCurrentItem(2);
			} else {
				viewpager.setCurrentItem(1);
			}
			break;
		}
	}
	
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	
    @Override
	public void onPageSelected(int position) {
		// getCurrentItem already equals position when this runs, so this is the child for the
		// newly selected page.
		WebActivity webActivity = (WebActivity)getLocalActivityManager().getActivity(WebActivity.class.getSimpleName()+viewpager.getCurrentItem());
		switch (position) {
		case 0:
			radioBtn_left.setChecked(true);
			if(!hashset.contains(position)){
				webActivity.loadPage(String.valueOf(radioBtn_left.getTag()));
			}
			if("指数".equals(radioBtn_left.getText())) {
				btn_tab_back.getBackground().setAlpha(0x66);
				radioGroupTab.getBackground().setAlpha(0x66);
				layout_tab_head.setBackgroundColor(getResources().getColor(R.color.basic_exponent_topbar_bg_color));
			}
			break;
		case 1:
			// A swipe has already moved the pager when this runs, so here the login break leaves
			// the page showing without checking its button, loading it or recolouring the header.
			if("关注".equals(radioBtn_center.getText())){
				boolean loginflag = WeiLian.isLogin();
				if(!loginflag){
					startActivity(new Intent(this, LoginActivity.class));
					break;
				}
			}
			radioBtn_center.setChecked(true);
			if(!hashset.contains(position)){
				webActivity.loadPage(String.valueOf(radioBtn_center.getTag()));
				hashset.add(1);
			}
			// Pages 1 and 2 restore full opacity and the default colour that page 0's "指数" styling
			// may have changed.
			btn_tab_back.getBackground().setAlpha(255);
			radioGroupTab.getBackground().setAlpha(255);
			layout_tab_head.setBackgroundColor(getResources().getColor(R.color.basic_topbar_bg_color));
			
			break;
		case 2:
			if("空间".equals(radioBtn_right.getText())){
				boolean loginflag = WeiLian.isLogin();
				if(!loginflag){
					startActivity(new Intent(this, LoginActivity.class));
					break;
				}
			}
			radioBtn_right.setChecked(true);	
			if(!hashset.contains(position)){
				webActivity.loadPage(String.valueOf(radioBtn_right.getTag()));
				hashset.add(2);
			}
			btn_tab_back.getBackground().setAlpha(255);
			radioGroupTab.getBackground().setAlpha(255);
			layout_tab_head.setBackgroundColor(getResources().getColor(R.color.basic_topbar_bg_color));
			break;
		}
	}
	
	/**
	 * Starts the child activity under the given id and returns its window's decor view, which
	 * becomes a pager page.
	 */
	private View getView(String id,Intent intent){
		return getLocalActivityManager().startActivity(id,intent).getDecorView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is forwarded to the current WebActivity's own back handling; super only runs when
		// that fails.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
			try {
				WebActivity webActivity = (WebActivity)getLocalActivityManager().getActivity(WebActivity.class.getSimpleName()+viewpager.getCurrentItem());
				webActivity.back();
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * IM连接状态监听
	 */
	public void onEventMainThread(IMConnectionStatusEvent event) {
		// Only KICKED_OFFLINE_BY_OTHER_CLIENT gets a response; other statuses are ignored.
		if (event != null) {
			if (event.connectionStatus != null) {
				if (event.connectionStatus == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
					Intent mainIntent = new Intent(this, MainActivity.class);
					//清空 stack 中除了 mainIntent 以上所有的
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainIntent);
					this.finish();
				}
			}
		}
	}

	
	/**
	 * @param isSlideFlag 是否开启viewpager左右滑动
	 */
	public void slidePager(boolean isSlideFlag){
		viewpager.setSlideFlag(isSlideFlag);
	}

	/**
	 * 
	 * @param title 显示标题
	 * @param showFlag 是否显示标题栏
	 * @param model 模型
	 */
	public void showhead(final String title, final boolean showFlag, final String model) {
		// Posted to the UI thread, so callers on other threads can change the header.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Empty title: the tab header is shown and model picks its colours. "air" gives
				// translucent exponent colours, "rank" sets only the rank background and leaves
				// button alphas as they were, any other non-empty model restores opaque defaults,
				// and an empty model keeps the current colours.
				if(TextUtils.isEmpty(title)) {
					layout_head.setVisibility(View.GONE);
					layout_tab_head.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(model)) {
						if ("air".equals(model)) {
							btn_tab_back.getBackground().setAlpha(0x66);
							radioGroupTab.getBackground().setAlpha(0x66);
							layout_tab_head.setBackgroundColor(getResources().getColor(R.color.basic_exponent_topbar_bg_color));
						} else if("rank".equals(model)){
							layout_tab_head.setBackgroundColor(getResources().getColor(R.color.basic_rank_topbar_bg_color));
						}else {
							btn_tab_back.getBackground().setAlpha(255);
							radioGroupTab.getBackground().setAlpha(255);
							layout_tab_head.setBackgroundColor(getResources().getColor(R.color.basic_topbar_bg_color));
						}
					}
				} else {
					// A non-empty title always hides the tab header; showFlag only decides whether
					// the plain header appears.
					titleView.setText(title);
					if(showFlag) {
						layout_tab_head.setVisibility(View.GONE);
						layout_head.setVisibility(View.VISIBLE);
					} else {
						layout_tab_head.setVisibility(View.GONE);
						layout_head.setVisibility(View.GONE);
					}
				}
			}
		});
	}

}
