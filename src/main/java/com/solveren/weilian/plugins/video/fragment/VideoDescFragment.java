/*
 * Shows the details of one video from a program. When the view is created it fetches the program's
 * video count, works out a page count from it and then fetches a page of videos. It fills the
 * name, actor, score, length and description views from one entry of that page. Both requests go
 * through the base class's request, doInBackground and onSuccess cycle, keyed by the two message
 * codes. The chosen video is also handed to the shared WLVideoLayout, posted on EventBus as a
 * ShareInfoEvent, and passed to the optional related-video and comment listeners.
 * getVideoInfoWithId starts the same cycle again for a new id.
 */
package com.solveren.weilian.plugins.video.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sd.core.network.http.HttpException;
import com.solveren.huanbao.R;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.ui.NetworkBaseFragment;
import com.solveren.weilian.plugins.video.api.VideoDetailAction;
import com.solveren.weilian.plugins.video.listeners.GetVideoCommentListener;
import com.solveren.weilian.plugins.video.listeners.GetVideoInfoListener;
import com.solveren.weilian.plugins.video.listeners.GetVideoRelateListener;
import com.solveren.weilian.plugins.video.models.ShareInfoEvent;
import com.solveren.weilian.plugins.video.models.VideoInfo;
import com.solveren.weilian.plugins.video.models.VideoResponse;
import com.solveren.weilian.plugins.video.response.PageInfoResponse;
import com.solveren.weilian.plugins.video.utils.StringUtils;
import com.solveren.weilian.plugins.video.widgets.WLVideoLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VideoDescFragment extends NetworkBaseFragment implements GetVideoInfoListener {
    private String TAG = VideoDescFragment.class.getName();
    private VideoDetailAction mVideoDetailAction;
    private Context mContext;
    private Activity mActivity;
    /**
     * Request codes passed to request(); doInBackground and onSuccess both switch on them to pick
     * the call and the result handling.
     */
    public final int MSG_GET_PROGRAM_VIDEO_COUNT = 1;   //根据栏目id获取视频总数
    public final int MSG_GET_PROGRAM_VIDEO_LIST = 2;    //根据栏目ID获取视频列表
    private WLVideoLayout mWlVideoLayout;
    private String mProgramId;
    private String mVideoId;
    private RelativeLayout mDescLayout;
    private TextView mNameTv, mActorTv, mScoreTv, mTotalTimeTv, mDescTv, mNoDataImg;
    /**
     * mDataTotal is parsed from the count response, and mDataPageNum is derived from it and
     * mDataPageSize in onSuccess.
     */
    public int mDataTotal;
    public int mDataPageSize = 8;
    public int mDataPage = 1;
    public int mDataPageNum;

    private GetVideoRelateListener mGetVideoRelateListener;
    private GetVideoCommentListener mGetVideoCommentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mActivity = getActivity();
        mVideoDetailAction = new VideoDetailAction(mContext);
        // The fragment must be created with an arguments bundle, because getArguments() is
        // dereferenced here without a null check.
        mProgramId = getArguments().getString("program_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_fragment_desc_layout, null);
        initView(view);
        showLoadDialog("");
        // The load dialog is shown before the count request and is hidden again in onSuccess or
        // onFailure.
        request(MSG_GET_PROGRAM_VIDEO_COUNT, false);
        return view;
    }

    private void initView(View view) {
        mDescLayout = (RelativeLayout) view.findViewById(R.id.layout_video_detail);
        mNameTv = (TextView) view.findViewById(R.id.video_name_tv);      //视频的完整名称
        mActorTv = (TextView) view.findViewById(R.id.video_actor_tv); //主要演员列表
        mTotalTimeTv = (TextView) view.findViewById(R.id.video_total_time_tv); //视频的总时长，如：90分钟
        mScoreTv = (TextView) view.findViewById(R.id.video_score_tv);
        mDescTv = (TextView) view.findViewById(R.id.video_desc_tv); //片子的整体内容
        mNoDataImg = (TextView) view.findViewById(R.id.video_no_image);
    }

    @Override
    public Object doInBackground(int requsetCode) throws HttpException {
        Object object;
        switch (requsetCode) {
            case MSG_GET_PROGRAM_VIDEO_COUNT:
                object = mVideoDetailAction.getProgramVideoCount(mProgramId);
                break;
            case MSG_GET_PROGRAM_VIDEO_LIST:
                object = mVideoDetailAction.getProgramVideoList(mProgramId, mDataPage, mDataPageSize);
                break;
            default:
                object = super.doInBackground(requsetCode);
                break;
        }
        return object;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case MSG_GET_PROGRAM_VIDEO_COUNT:
                PageInfoResponse pageSumBean = (PageInfoResponse) result;
                // A missing or empty count hides the details and shows the no-data view instead of
                // requesting the list.
                if (pageSumBean != null && pageSumBean.getData() != null && !"".equals(pageSumBean.getData())) {
                    showVideoDesc(true);
                    // A count that is not a number makes parseInt throw NumberFormatException
                    // here, and nothing in this method catches it.
                    mDataTotal = Integer.parseInt(pageSumBean.getData());
                    // Rounds the page count up. For example, a total of 17 with a page size of 8
                    // leaves 1, so the page count is 17/8 + 1 = 3; a total of 16 gives exactly 2.
                    if (mDataTotal % mDataPageSize != 0) {
                        mDataPageNum = (mDataTotal / mDataPageSize) + 1;
                    } else {
                        mDataPageNum = (mDataTotal / mDataPageSize);
                    }
                    // The list request is chained off the count result. Execution then falls
                    // through to hideLoadDialog below, so the dialog closes while the list is
                    // still loading.
                    request(MSG_GET_PROGRAM_VIDEO_LIST, false);
                } else {
                    showVideoDesc(false);
                    // An empty or missing count hides the load dialog and returns before super.onSuccess.
                    hideLoadDialog();
                    return;
                }
                break;
            case MSG_GET_PROGRAM_VIDEO_LIST:
                VideoResponse videoResponse = (VideoResponse) result;
                // A null or empty list is handled like a missing count: the details are hidden and
                // the no-data view is shown.
                if (videoResponse != null && videoResponse.data != null && videoResponse.data.size() > 0) {
                    showVideoDesc(true);
                    List<VideoInfo> videoList = videoResponse.data;
                    Log.d(TAG, "videoList==" + videoList.size());
                    loadVideoInfo(videoList);
                } else {
                    showVideoDesc(false);
                    // An empty list also hides the load dialog and returns before super.onSuccess.
                    hideLoadDialog();
                    return;
                }
                break;
            default:
                break;
        }

        hideLoadDialog();
        super.onSuccess(requestCode, result);
    }

    private void loadVideoInfo(List<VideoInfo> videoList) {
        // If mVideoId is null, the first entry is shown on the first pass. Otherwise the entry
        // whose videoId matches is shown, and if none matches the views are left unchanged.
        for (int i = 0; i < videoList.size(); i++) {
            if (mVideoId != null && mVideoId.equals(videoList.get(i).videoId)) {
                showVideoDetailInfo(videoList.get(i));
                break;
            } else if (mVideoId == null) {
                showVideoDetailInfo(videoList.get(0));
                break;
            }
        }
    }

    private void showVideoDetailInfo(VideoInfo videoInfo) {
        // The method reads resources through getActivity(), so it stops early once the fragment is
        // detached.
        if (!isAdded()) return;
        mNameTv.setText(videoInfo.videoName);
        mActorTv.setText(getActivity().getResources().getString(R.string.video_star, StringUtils.doEmpty(videoInfo.leadingRole)));

        // A missing average score is shown as "0.0" instead of the doEmpty default used for the
        // other fields.
        String score = getActivity().getResources().getString(R.string.video_score, StringUtils.doEmpty(videoInfo.videoAvgScore, "0.0"));
        SpannableStringBuilder ssb = new SpannableStringBuilder(score);
        ForegroundColorSpan fcs = new ForegroundColorSpan(getActivity().getResources().getColor(R.color.video_index_press_color)); //某个位置用某个颜色显示
        // Colours the text after the full-width colon. If the formatted string has no such colon,
        // indexOf returns -1 and the span starts at 0, so the whole string is coloured.
        ssb.setSpan(fcs, score.indexOf("：") + 1, score.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mScoreTv.setText(ssb);
        mTotalTimeTv.setText(getActivity().getResources().getString(R.string.video_length, StringUtils.doEmpty(videoInfo.videoTimeLength)));
        mDescTv.setText(getActivity().getResources().getString(R.string.video_content, StringUtils.doEmpty(videoInfo.videoDescribe)));

        //设置播放路径
        mWlVideoLayout.setPlayUrl(videoInfo.videoSourcePath);
        // mWlVideoLayout must already be set through setmWlVideoLayout, because it is used here
        // without a null check.
        mWlVideoLayout.getSeVideoTopbar().setVideoName(videoInfo.videoName);
        mWlVideoLayout.setVideoInfo(videoInfo);
        // Lets any EventBus subscriber pick up share data for the video now being shown.
        EventBus.getDefault().post(new ShareInfoEvent(videoInfo));
        if (mGetVideoRelateListener != null) {
            mGetVideoRelateListener.getVideoRelate(videoInfo.videoId);
        }
        // When the login account property is empty, a fixed guest name is passed to the comment
        // listener instead.
        String useName = WeiLian.getProperty("current_login_account");

        if (TextUtils.isEmpty(useName)) {
            useName = "游客";
        }
        if (mGetVideoCommentListener != null) {
            mGetVideoCommentListener.GetVideoCommentWithId(videoInfo.videoId, useName);
        }
    }

    /**
     * Shows the detail layout when true and the no-data view when false; the two are never visible
     * together.
     */
    private void showVideoDesc(boolean data) {
        if (data) {
            mDescLayout.setVisibility(View.VISIBLE);
            mNoDataImg.setVisibility(View.GONE);
        } else {
            mDescLayout.setVisibility(View.GONE);
            mNoDataImg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // Closes the dialog opened for the request before the base class handles the failure.
        hideLoadDialog();
        super.onFailure(requestCode, state, result);
    }

    public WLVideoLayout getmWlVideoLayout() {
        return mWlVideoLayout;
    }

    public void setmWlVideoLayout(WLVideoLayout mWlVideoLayout) {
        this.mWlVideoLayout = mWlVideoLayout;
        // Makes the layout's play control visible as soon as a layout with that control is
        // attached.
        if (this.mWlVideoLayout != null && this.mWlVideoLayout.getmPlayCb() != null) {
            this.mWlVideoLayout.getmPlayCb().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getVideoInfoWithId(String videoId) {
        mProgramId = videoId;//赋值,不然上个一个节目的id，会一直起作用
        // Releases the current player, hides the video view and shows the play control again
        // before fetching the new video's data. Unlike onCreateView, no load dialog is shown here.
        mWlVideoLayout.relaseMediaPlayer();
        mWlVideoLayout.getSeVideoView().setVisibility(View.GONE);
        mWlVideoLayout.getmPlayCb().setVisibility(View.VISIBLE);
        // Runs the same count-then-list sequence as the first load, now with the updated
        // mProgramId.
        request(MSG_GET_PROGRAM_VIDEO_COUNT, false);
    }

    public GetVideoRelateListener getmGetVideoRelateListener() {
        return mGetVideoRelateListener;
    }

    public void setmGetVideoRelateListener(GetVideoRelateListener mGetVideoRelateListener) {
        this.mGetVideoRelateListener = mGetVideoRelateListener;
    }

    public GetVideoCommentListener getmGetVideoCommentListener() {
        return mGetVideoCommentListener;
    }

    public void setmGetVideoCommentListener(GetVideoCommentListener mGetVideoCommentListener) {
        this.mGetVideoCommentListener = mGetVideoCommentListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
