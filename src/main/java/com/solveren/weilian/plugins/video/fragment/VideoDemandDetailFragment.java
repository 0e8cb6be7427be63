/*
 * Hosts the demand-video detail screen: three child fragments for description, related videos and
 * comments in a tab pager, plus a share button. onCreate wires them so the description fragment
 * feeds the other two. The video to share comes from a ShareInfoEvent on EventBus, and the
 * fragment stays registered from onCreate to onDestroy.
 */
package com.solveren.weilian.plugins.video.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solveren.emoji.PagerSlidingTabStrip;
import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.video.listeners.ShareListener;
import com.solveren.weilian.plugins.video.models.ShareInfoEvent;
import com.solveren.weilian.plugins.video.models.VideoInfo;
import com.solveren.weilian.plugins.video.widgets.VideoShareDialog;
import com.solveren.weilian.plugins.video.widgets.WLVideoLayout;

import cn.sharesdk.onekeyshare.ShareUtils;
import de.greenrobot.event.EventBus;

/**
 * 点播详情：简介、相关、评论三个标签页（节目id来自打开页面的program_id），以及分享当前视频
 */
public class VideoDemandDetailFragment extends Fragment implements View.OnClickListener, ShareListener {
	/** 分享平台，依次对应VideoShareDialog.TYPE_ITEM_WX、QQ、WB */
	private static final String[] SITES = {"微信", "QQ", "微博"};
	private WLVideoLayout mWlVideoLayout;
	private Fragment[] mPages;
	private VideoInfo mVideoInfo;
	private VideoShareDialog mShareDialog;

	/**
	 * Must be called before onCreate. The value is handed to the description page there, and later
	 * calls do not reach it.
	 */
	public void setmWlVideoLayout(WLVideoLayout mWlVideoLayout) {
		this.mWlVideoLayout = mWlVideoLayout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle descArgs = new Bundle();
		// The description page takes program_id from the Intent that started the host Activity.
		descArgs.putString("program_id", getActivity().getIntent().getStringExtra("program_id"));
		VideoDescFragment desc = new VideoDescFragment();
		desc.setArguments(descArgs);
		VideoRelateFragment relate = new VideoRelateFragment();
		// 详情加载出第一个视频后才知道视频id（getVideoRelate）
		relate.setArguments(new Bundle());
		VideoCommentFragment comment = new VideoCommentFragment();
		desc.setmWlVideoLayout(mWlVideoLayout);
		// The description fragment drives the related and comment pages through these listeners,
		// and the related page calls back into it.
		desc.setmGetVideoRelateListener(relate);
		desc.setmGetVideoCommentListener(comment);
		relate.setmGetVideoInfoListener(desc);
		mPages = new Fragment[] {desc, relate, comment};
		// Registered here and unregistered in onDestroy, so events still arrive while the view is
		// torn down and recreated.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the pager and tab strip inside it are set up below.
		View view = inflater.inflate(R.layout.video_fragment_detail_layout, null);
		final String[] titles = getResources().getStringArray(R.array.video_tab_strings);
		ViewPager pager = (ViewPager) view.findViewById(R.id.video_demand_view_pager);
		// 三页同时创建：简介的数据到达时相关和评论页已能发请求
		pager.setOffscreenPageLimit(mPages.length - 1);
		// Uses the child fragment manager so the pages are nested in this fragment. getItem
		// returns the instances built in onCreate, and video_tab_strings needs at least 3 entries.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mPages[position];
			}

			@Override
			public int getCount() {
				return mPages.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		((PagerSlidingTabStrip) view.findViewById(R.id.video_page_sliding_tab_strip)).setViewPager(pager);
		view.findViewById(R.id.video_share_btn).setOnClickListener(this);
		return view;
	}

	/**
	 * EventBus calls this on the main thread, and the newest event replaces the previous video.
	 */
	public void onEventMainThread(ShareInfoEvent event) {
		mVideoInfo = event.getVideoInfo();
	}

	@Override
	public void onClick(View v) {
		// The share button does nothing until a ShareInfoEvent has arrived.
		if (mVideoInfo == null) {
			return;
		}
		// Each click makes a new dialog; mShareDialog holds the latest so sharePlantForm can close
		// it.
		mShareDialog = new VideoShareDialog(getActivity());
		mShareDialog.setmShareListener(this);
		mShareDialog.show();
	}

	@Override
	public void sharePlantForm(int type) {
		// The type's offset from TYPE_ITEM_WX selects the platform, so TYPE_ITEM_WX + 2 picks
		// "微博". mVideoInfo is set here because the dialog only opens after the null check.
		ShareUtils.showShare(getActivity(), SITES[type - VideoShareDialog.TYPE_ITEM_WX], mVideoInfo.videoName,
				mVideoInfo.videoDescribe, mVideoInfo.videoSourcePath, null);
		mShareDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
