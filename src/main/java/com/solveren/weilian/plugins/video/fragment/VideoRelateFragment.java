/*
 * Lists the videos related to one video id and reports clicks on them. onCreate reads the
 * "video_id" argument, and onCreateView sets up the list and requests the related videos for that
 * id. onSuccess replaces the adapter rows only when the response carries data; otherwise it
 * returns early, so earlier rows stay. A tapped row's programId is handed to the
 * GetVideoInfoListener. getVideoRelate loads the list again whenever the id changes.
 */
package com.solveren.weilian.plugins.video.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.core.network.http.HttpException;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.ui.NetworkBaseFragment;
import com.solveren.weilian.plugins.video.adapter.RelateVideoAdapter;
import com.solveren.weilian.plugins.video.api.VideoRelateAction;
import com.solveren.weilian.plugins.video.greenDaoDb.DBTools;
import com.solveren.weilian.plugins.video.listeners.GetVideoInfoListener;
import com.solveren.weilian.plugins.video.listeners.GetVideoRelateListener;
import com.solveren.weilian.plugins.video.models.VideoInfo;
import com.solveren.weilian.plugins.video.models.VideoResponse;

import java.util.List;

/**
 * 相关视频Fragment
 *
 */
public class VideoRelateFragment extends NetworkBaseFragment implements
		AdapterView.OnItemClickListener,GetVideoRelateListener {

	private GetVideoInfoListener mGetVideoInfoListener;

	private ListView mRelateList;
	private TextView mEmptyImg;
	private RelateVideoAdapter mRelateVideoAdapter;

	private Context mContext;
	private Activity mActivity;
	@SuppressWarnings("unused")
	private DBTools mDBTools;

	private VideoRelateAction mVideoRelateAction;
	/**
	 * Request code switched on in doInBackground and onSuccess.
	 */
	public final int MSG_VIDEO_RELATE_LIST = 1;
	private String mVideoId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.video_fragment_relate_layout,
				null);
		initView(mView);
		request(MSG_VIDEO_RELATE_LIST, false);
		return mView;

	}


	/**
	 *  初始化相关视频列表
	 * @param mView 页面view
	 */
	private void initView(View mView) {
		mRelateList = (ListView) mView.findViewById(R.id.video_relate_list);
		mEmptyImg = (TextView) mView.findViewById(R.id.video_no_data_img);
		// The TextView is shown by the ListView whenever the adapter holds no rows.
		mRelateList.setEmptyView(mEmptyImg);

		// mContext is set in onCreate, which runs before onCreateView.
		mRelateVideoAdapter = new RelateVideoAdapter(mContext);
		mRelateList.setAdapter(mRelateVideoAdapter);
		mRelateList.setOnItemClickListener(this);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mActivity = getActivity();
		mVideoRelateAction = new VideoRelateAction(mContext);
		// The fragment needs arguments: a null Bundle here throws.
		mVideoId = getArguments().getString("video_id");
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		Object result;
		switch (requsetCode) {
		case MSG_VIDEO_RELATE_LIST:
			result = mVideoRelateAction.getVideoRelateList(
					mVideoId, 1, 100);
			break;

		default:
			result = super.doInBackground(requsetCode);
			break;
		}
		return result;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {

		switch (requestCode) {
		case MSG_VIDEO_RELATE_LIST:
			VideoResponse response = (VideoResponse) result;
			if (response != null && response.data != null
					&& response.data.size() > 0) {
				List<VideoInfo> listData = response.data;
				// Clearing before adding replaces the list instead of appending to it.
				mRelateVideoAdapter.removeAll();
				mRelateVideoAdapter.addData(listData);
				mRelateVideoAdapter.notifyDataSetChanged();
			} else {
				// An empty or null response returns before super.onSuccess, leaving the previous
				// rows on screen.
				return;
			}
			break;

		default:
			break;
		}

		super.onSuccess(requestCode, result);
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		super.onFailure(requestCode, state, result);
	}

	public GetVideoInfoListener getmGetVideoInfoListener() {
		return mGetVideoInfoListener;
	}

	public void setmGetVideoInfoListener(
			GetVideoInfoListener mGetVideoInfoListener) {
		this.mGetVideoInfoListener = mGetVideoInfoListener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Clicks do nothing until a listener has been set.
		if (mGetVideoInfoListener != null) {
			VideoInfo videoInfo = (VideoInfo) mRelateVideoAdapter
					.getItem(position);
			mGetVideoInfoListener.getVideoInfoWithId(videoInfo.programId);
		}
	}

	@Override
	public void getVideoRelate(String mVideoId) {

		// Example: with the current id "a", a call with "a" does nothing, while a call with "b"
		// stores "b" and reloads. When no id is stored yet, any call stores the given id and
		// reloads.
		if (this.mVideoId != null && !this.mVideoId.equals(mVideoId)){
			this.mVideoId = mVideoId;
			request(MSG_VIDEO_RELATE_LIST, false);
		}else if(this.mVideoId == null){
			this.mVideoId = mVideoId;
			request(MSG_VIDEO_RELATE_LIST, false);
		}
	}
}
