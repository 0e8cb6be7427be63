/*
 * Shows the live TV channels of the first channel group as swipeable pages, one child fragment per
 * channel, with a tab strip above them. onCreateView finds the views and then starts the
 * MESSAGE_GET_CHANNELS request. doInBackground fetches the channel groups for that request, and
 * onSuccess either builds the pager or shows the empty layout. Hide and visibility changes are
 * passed on to the current child page. Orientation changes toggle the host VideoActivity's top
 * bar, the tab strip and fullscreen, so setmVideoActivity must have been called before the first
 * rotation.
 */
package com.solveren.weilian.plugins.video.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sd.core.network.http.HttpException;
import com.solveren.emoji.PagerSlidingTabStrip;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.ui.NetworkBaseFragment;
import com.solveren.weilian.plugins.video.activity.VideoActivity;
import com.solveren.weilian.plugins.video.adapter.VideoChannelFragmentViewPageAdapter;
import com.solveren.weilian.plugins.video.api.VideoAction;
import com.solveren.weilian.plugins.video.models.Channel;
import com.solveren.weilian.plugins.video.response.GetAllChannelGroupResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 电视直播的Fragment
 *
 */
public class VideoLiveFragment extends NetworkBaseFragment {
	private Context mContext;

	/**
	 * Request code passed to request(); doInBackground and onSuccess both switch on it.
	 */
	final private int MESSAGE_GET_CHANNELS = 1;

	private PagerSlidingTabStrip mChannelSlidingStrip; // 滑动tab
	private ViewPager mChannelViewPager; // viewpager
	private List<Fragment> mListChannelFragments = new ArrayList<Fragment>();
	private VideoChannelFragmentViewPageAdapter mChannelPagerAdapter;// viewpager
																		// adapter
	private VideoAction mVideoAction;
	/**
	 * Position of the channel whose name equals liveChannelName; it stays -1 when no name matches.
	 */
	private int index = -1;
	private String liveChannelName;
	private RelativeLayout mEmptyLayout;
	private VideoActivity mVideoActivity;

	/**
	 * Set in onSuccess when there is exactly one channel, so that returning to portrait leaves the
	 * tab strip hidden.
	 */
	private boolean oneChannelFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mVideoAction = new VideoAction(mContext);
		if (getArguments() != null) {
			// An optional "channelName" argument picks which channel page is shown first.
			liveChannelName = getArguments().getString("channelName");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.video_fragment_live_layout, null);
		initView(mView);
		// Issued after initView because onSuccess writes to the pager, strip and empty layout
		// found there.
		request(MESSAGE_GET_CHANNELS, false);
		return mView;
	}

	/**
	 *  初始化视图
	 * @param mView
	 */
	private void initView(View mView) {
		mChannelSlidingStrip = (PagerSlidingTabStrip) mView
				.findViewById(R.id.video_live_channel_sliding_tab_strip);
		mChannelViewPager = (ViewPager) mView
				.findViewById(R.id.video_live_channel_view_pager);
		mEmptyLayout = (RelativeLayout)mView.findViewById(R.id.video_live_empty_layout);

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.i("VideoLiveFragment", hidden + "");
		if (mChannelPagerAdapter != null && mChannelViewPager != null) {
			// This local index shadows the field of the same name; it is the page currently on
			// screen.
			int index = mChannelViewPager.getCurrentItem();

			VideoChannelFragmentViewPageAdapter viewPageAdapter = (VideoChannelFragmentViewPageAdapter) mChannelViewPager
					.getAdapter();
			if (viewPageAdapter != null
					&& viewPageAdapter.getAllChannelFragments() != null
					&& viewPageAdapter.getAllChannelFragments().size() > 0) {
				// The cast holds because onSuccess only puts VideoLiveChannelFragment instances
				// into the adapter.
				VideoLiveChannelFragment liveChannelFragmet = (VideoLiveChannelFragment) viewPageAdapter
						.getItem(index);
				if (hidden) {
					liveChannelFragmet.setUserVisibleHint(false);
				} else {
					liveChannelFragmet.setUserVisibleHint(true);
				}
			}

		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (mChannelPagerAdapter != null && mChannelViewPager != null) {
			int index = mChannelViewPager.getCurrentItem();

			VideoChannelFragmentViewPageAdapter viewPageAdapter = (VideoChannelFragmentViewPageAdapter) mChannelViewPager
					.getAdapter();
			if (viewPageAdapter != null
					&& viewPageAdapter.getAllChannelFragments() != null
					&& viewPageAdapter.getAllChannelFragments().size() > 0) {
				VideoLiveChannelFragment liveChannelFragmet = (VideoLiveChannelFragment) viewPageAdapter
						.getItem(index);
				// Only the invisible case is passed on; becoming visible again reaches the child
				// through onHiddenChanged.
				if (!isVisibleToUser) {
					liveChannelFragmet.setUserVisibleHint(false);
				}
			}

		}
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {

		Object result;
		switch (requsetCode) {
		case MESSAGE_GET_CHANNELS:
			// onSuccess casts this result to a List of GetAllChannelGroupResponse.
			result = mVideoAction.GetAllChannelGroup();
			break;

		default:
			result = super.doInBackground(requsetCode);
			break;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(int requestCode, Object result) {

		super.onSuccess(requestCode, result);
		switch (requestCode) {
		case MESSAGE_GET_CHANNELS:
			// A null result, an empty group list, or a first group without channels each end in
			// the same state: pager and strip gone, empty layout shown.
			if (result == null) {
				mChannelViewPager.setVisibility(View.GONE);
				mChannelSlidingStrip.setVisibility(View.GONE);
				mEmptyLayout.setVisibility(View.VISIBLE);
			} else {
				List<GetAllChannelGroupResponse> channelGroupList = (List<GetAllChannelGroupResponse>) result;
				List<VideoLiveChannelFragment> liveChannelFragments = new ArrayList<VideoLiveChannelFragment>();
				if (channelGroupList != null && channelGroupList.size() > 0) {
					// Only the first group's channels become pages; any later groups are ignored.
					List<Channel> channels = channelGroupList.get(0)
							.getChannels();
					if (channels != null && channels.size() > 0) {
						if (channels.size() == 1) {
							oneChannelFlag = true;
							mChannelSlidingStrip.setVisibility(View.GONE);
						}
						for (int i = 0; i < channels.size(); i++) {
							VideoLiveChannelFragment liveChannelFragmet = new VideoLiveChannelFragment();
							Channel channel = channels.get(i);
							String channelId = channel.getId();
							String channelName = channel.getName();
							// If several channels share the requested name, the last one wins,
							// because index is overwritten on each match.
							if (!TextUtils.isEmpty(liveChannelName)
									&& channelName.equals(liveChannelName)) {
								index = i;
							}
							String urlVideo = channel.getAddressHLSURL();
							Bundle bundle = new Bundle();
							bundle.putString("channelId",
									channelId);
							bundle.putString("channelName",
									channelName);
							bundle.putString("urlVideo",
									urlVideo);
							// "tvChannel" carries the same value as "channelName".
							bundle.putString("tvChannel",
									channelName);
							liveChannelFragmet.setArguments(bundle);
							liveChannelFragments.add(liveChannelFragmet);
						}
						mChannelPagerAdapter = new VideoChannelFragmentViewPageAdapter(
								this.getChildFragmentManager(),
								liveChannelFragments, channels);
						mChannelViewPager.setAdapter(mChannelPagerAdapter);
						// Keeps one page on each side of the current page alive.
						mChannelViewPager.setOffscreenPageLimit(1);
						mChannelSlidingStrip.setViewPager(mChannelViewPager);
						// Example: with no match (-1) or a match at position 0, no jump is made
						// and the pager stays on page 0, its default; a match at 3 jumps to page 3
						// with animation.
						if (index > 0) {
							mChannelViewPager.setCurrentItem(index, true);
						}
					} else {
						mChannelViewPager.setVisibility(View.GONE);
						mChannelSlidingStrip.setVisibility(View.GONE);
						mEmptyLayout.setVisibility(View.VISIBLE);
					}

				} else {
					mChannelViewPager.setVisibility(View.GONE);
					mChannelSlidingStrip.setVisibility(View.GONE);
					mEmptyLayout.setVisibility(View.VISIBLE);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		super.onFailure(requestCode, state, result);
	}

	public void setmVideoActivity(VideoActivity mVideoActivity) {
		this.mVideoActivity = mVideoActivity;
	}

	public VideoActivity getmVideoActivity() {
		return mVideoActivity;
	}

	@Override
	@SuppressLint("NewApi")
	public void onConfigurationChanged(Configuration newConfig) {
		// Reads the orientation from the current resources rather than from newConfig.
		if (isLandscape()) {
			mVideoActivity.hideTopBar();

			mChannelSlidingStrip.setVisibility(View.GONE);

			getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

		} else {
			mVideoActivity.showTopbar();
			// With a single channel the strip stays hidden in portrait, matching onSuccess.
			if (!oneChannelFlag) {
				mChannelSlidingStrip.setVisibility(View.VISIBLE);
			}
			getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

		}
		super.onConfigurationChanged(newConfig);
	}

	private boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
