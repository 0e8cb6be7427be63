/*
 * Plays one live TV channel in a WLVideoLayout and shows that channel's program guide in a
 * pull-to-refresh list, with a button to add or remove the channel as a favourite. onCreate reads
 * the channel from the fragment arguments and registers with EventBus. onCreateView builds the
 * views and issues the guide, favourite-check and image requests through request(); each request
 * code runs its network call in doInBackground and is handled in onSuccess or onFailure.
 * collectFlag is set by the check, add and delete results, and onClick reads it to choose between
 * add and delete. Orientation changes resize the video from the stored screen size, while
 * lifecycle and visibility callbacks pause, start or release the player.
 */
package com.solveren.weilian.plugins.video.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.pullrefresh.widget.PullRefreshLayout;
import com.sd.core.network.http.HttpException;
import com.solveren.huanbao.R;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.ui.NetworkBaseFragment;
import com.solveren.weilian.basic.ui.activity.login.LoginActivity;
import com.solveren.weilian.plugins.video.adapter.VideoLiveProgramAdapter;
import com.solveren.weilian.plugins.video.api.LiveChannelImageAction;
import com.solveren.weilian.plugins.video.api.VideoAction;
import com.solveren.weilian.plugins.video.api.VideoCollectAction;
import com.solveren.weilian.plugins.video.event.VideoPlayEvent;
import com.solveren.weilian.plugins.video.listeners.ChangeOrientationListener;
import com.solveren.weilian.plugins.video.models.NotifyLiveNewEvent;
import com.solveren.weilian.plugins.video.response.CollectResponse;
import com.solveren.weilian.plugins.video.response.GetChannelImageResponse;
import com.solveren.weilian.plugins.video.response.GetCurrentChannelResponse;
import com.solveren.weilian.plugins.video.widgets.WLVideoLayout;

import de.greenrobot.event.EventBus;

import io.vov.vitamio.utils.ScreenResolution;

import java.util.List;

/**
 * The refresh listener drives onRefresh, the orientation listener is handed to the video layout so
 * its full-screen button calls changeScreenOrientation, and the click listener serves the
 * favourite button.
 */
public class VideoLiveChannelFragment extends NetworkBaseFragment implements PullRefreshLayout.OnRefreshListener, ChangeOrientationListener, View.OnClickListener {
    private static final String TAG = VideoLiveChannelFragment.class.getSimpleName();
    private String channelId;
    private String channelName;
    private Button mCollectBtn;
    private Context mContext;
    private RelativeLayout mBottomLayout;
    private PullRefreshLayout mPullRefreshLayout;
    private ListView mVideoLiveLv;
    private TextView mVideoCurrentProgramTv;
    private TextView mVideoEmptyImg;
    private WLVideoLayout seVideoLayout;
    private List<GetCurrentChannelResponse> list;
    private List<GetCurrentChannelResponse> refreshlist;
    private VideoLiveProgramAdapter mVideoLiveProgramAdapter;
    private VideoAction mVideoAction;
    private VideoCollectAction mVideoCollectAction;
    private LiveChannelImageAction mLiveChannelImageAction;
    private VideoPlayEvent videoPlayEvent;
    private String showName;
    private String urlVideo;
    private String tvChannel;
    private int winWidth;
    private int winHeight;
    /**
     * These are request codes passed to request() and switched on in doInBackground and onSuccess;
     * MSG_REFRESH_LIST is also the message code the handler reacts to.
     */
    private final int MSG_GET_TVLIVE_LIST = 144;
    private final int MSG_GET_CHANNEL_LIST = 155;
    private final int MSG_REFRESH_LIST = 1;
    private final int MSG_CHECK_FAVOURATE = 2;
    private final int MSG_ADD_FAVOURATE = 3;
    private final int MSG_DEL_FAVOURATE = 4;
    private final int MSG_GET_CHANNEL_IMAGE = 5;

    /**
     * Starts empty, so an add-favourite sent before the image request has returned sends an empty
     * image URL.
     */
    private String channelImgUrl = "";

    /**
     * True while the channel is believed to be a favourite; onClick sends a delete when true and
     * an add when false.
     */
    private boolean collectFlag = false;

    /**
     * Set from every onHiddenChanged call and starts as true.
     */
    boolean hiddenFlag = true;//模拟隐藏值

    /**
     * On MSG_REFRESH_LIST it re-requests the program guide; any other message is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    request(MSG_GET_CHANNEL_LIST, false);
                    break;
                default:
                    break;
            }
        }
    };

    public VideoLiveChannelFragment(){
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The three actions below are built with this activity context, so onCreate must run
        // before any request is made.
        mContext = getActivity();
        mVideoAction = new VideoAction(mContext);
        mVideoCollectAction = new VideoCollectAction(mContext);
        mLiveChannelImageAction=new LiveChannelImageAction(mContext);
        // The fragment must be created with an arguments bundle, because getArguments() returning
        // null would throw here; any missing key just yields a null string.
        channelId = getArguments().getString("channelId");
        channelName = getArguments().getString("channelName");
        urlVideo = getArguments().getString("urlVideo");
        tvChannel = getArguments().getString("tvChannel");
        // The same channel data is handed to the video layout in onCreateView. The EventBus
        // registration below lets onEventMainThread receive refresh notices until onDestroy
        // unregisters it.
        videoPlayEvent = new VideoPlayEvent(urlVideo, channelId, channelName);
        //注册
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_live_channel_fragment_layout, null);
        // Must run before changeViewPortrait below, which sizes the video from winWidth.
        getWindowWidth();
        mCollectBtn = (Button) view.findViewById(R.id.video_collect_btn);
        mCollectBtn.setOnClickListener(this);
        seVideoLayout = (WLVideoLayout) view.findViewById(R.id.video_layout);
        seVideoLayout.setChangeOrientationListener(this);
        // Marks the bar, top bar and video view as live so they behave as a live stream.
        seVideoLayout.getSeVideoBottomBar().setLiveFlag(true);
        seVideoLayout.getSeVideoTopbar().setliveFlag(true);
        seVideoLayout.getSeVideoView().setLiveFlag(true);
        seVideoLayout.getmPlayCb().setVisibility(View.VISIBLE);
        seVideoLayout.setVideoPlayEvent(videoPlayEvent);
        // Starts in the 16:9 portrait layout whatever the current orientation;
        // onConfigurationChanged switches it afterwards.
        changeViewPortrait();
        mBottomLayout = (RelativeLayout) view.findViewById(R.id.video_live_bottom_bar_layout);
        mVideoLiveLv = (ListView) view.findViewById(R.id.video_live_program_guide_lv);
        mVideoLiveProgramAdapter = new VideoLiveProgramAdapter(getActivity());
        mVideoLiveLv.setAdapter(mVideoLiveProgramAdapter);
        mVideoLiveProgramAdapter.setSeVideoLayout(seVideoLayout);
        mVideoEmptyImg = (TextView) view.findViewById(R.id.video_live_empty_img);
        mVideoCurrentProgramTv = (TextView) view.findViewById(R.id.video_live_current_program_tv);
        // The empty view is shown whenever the adapter has no rows, including before the first
        // guide arrives.
        mVideoLiveLv.setEmptyView(mVideoEmptyImg);
        mPullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.video_pull_refresh_live_layout);
        mPullRefreshLayout.setOnRefreshListener(this);
        mVideoCurrentProgramTv.setText(channelName);
        // With no URL the player gets none, but the favourite requests still build their key from
        // it as "liveVideo:null".
        if (urlVideo != null) {
            seVideoLayout.setPlayUrl(urlVideo);
        }
        // One dialog covers all three requests; whichever finishes first hides it, since onSuccess
        // and onFailure both call hideLoadDialog.
        showLoadDialog("");
        request(MSG_GET_CHANNEL_LIST, false);
        request(MSG_CHECK_FAVOURATE, false);
        request(MSG_GET_CHANNEL_IMAGE, false);
        return view;
    }

    /**
     * true hides the video view with INVISIBLE, which keeps its space in the layout, and false
     * shows it; before onCreateView nothing happens.
     */
    public void setHiddenTvLive(boolean flag) {
        if (!flag) {
            if (seVideoLayout != null) {
                seVideoLayout.getSeVideoView().setVisibility(View.VISIBLE);

            }
        } else {
            if (seVideoLayout != null) {
                seVideoLayout.getSeVideoView().setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        hiddenFlag = hidden;
    }

    /**
     * Can be called before onCreateView, hence the null checks. When hidden while playing, the
     * player is released and the play button shown; when shown again, only the play button and
     * hidden flag change and playback is not restarted here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(TAG, "setUserVisibleHint>>>>" + isVisibleToUser + "<<<<>>>>" + tvChannel);

        if (!isVisibleToUser) {
            if (seVideoLayout != null && seVideoLayout.getSeVideoView().isPlaying()) {
                seVideoLayout.setHiddenFlag(true);
                Log.i(TAG, "onHidden<<<<<" + isVisibleToUser + ">>>>" + tvChannel);
                if (seVideoLayout != null && seVideoLayout.getmPlayCb() != null) {
                    seVideoLayout.getmPlayCb().setVisibility(View.VISIBLE);
                    seVideoLayout.getSeVideoView().releaseMediaPlayer();
                }
            }
        } else {
            if (seVideoLayout != null && seVideoLayout.getmPlayCb() != null) {
                seVideoLayout.getmPlayCb().setVisibility(View.VISIBLE);
                seVideoLayout.setHiddenFlag(false);
            }

        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause>>>>" + tvChannel);
        // Pauses only if playing, so an already stopped player is left alone.
        if (seVideoLayout != null && seVideoLayout.getSeVideoView().isPlaying()) {
            Log.i("myFragmet", "onPause" + tvChannel);
            seVideoLayout.getSeVideoView().pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume>>>>" + tvChannel);
        // Starts the player on every resume when it is not playing.
        if (seVideoLayout != null && !seVideoLayout.getSeVideoView().isPlaying()) {
            seVideoLayout.getSeVideoView().start();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released after the base class is destroyed; unregistering pairs with the
        // register in onCreate.
        if (seVideoLayout != null) {
            seVideoLayout.getSeVideoView().releaseMediaPlayer();
        }
        //注销
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        // Only the add-favourite call uses this type.
        String urlType = "APP";
        Object o = null;
        // Read on every call, so a login that happens later is picked up by the next request.
        String sessionId = WeiLian.getProperty("sessionId");
        switch (requestCode) {
            case MSG_GET_CHANNEL_LIST:
                o = mVideoAction.GetCurrentChannel(channelId, null);
                break;
            case MSG_CHECK_FAVOURATE:
                // The same "liveVideo:" + urlVideo key is used for check, add and delete so all
                // three refer to one favourite entry.
                o = mVideoCollectAction.checkAddedFavourate(sessionId, "", "liveVideo:" + urlVideo);
                break;
            case MSG_ADD_FAVOURATE:
                o = mVideoCollectAction.addFavourate(sessionId, "", urlType, "liveVideo:" + urlVideo, "video", channelName, channelImgUrl, "", true);
                break;
            case MSG_DEL_FAVOURATE:
                o = mVideoCollectAction.delFavourate(sessionId, "liveVideo:" + urlVideo, AppConfig.getSpindleAppCode());
                break;
            case MSG_GET_CHANNEL_IMAGE:
                // With an empty channel name nothing is fetched and o stays null; if onSuccess
                // receives that null, its else branch resets channelImgUrl to empty.
                if(!TextUtils.isEmpty(channelName)){
                    o = mLiveChannelImageAction.getLiveChannelImage(channelName);
                }
                break;
            default:
                // Any code not handled here is passed to the base class.
                o = super.doInBackground(requestCode);
                break;
        }
        return o;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            // The button state comes from the server result, not from the click: status 1 shows
            // collected, anything else, including a null result, shows not collected.
            case MSG_ADD_FAVOURATE:
                CollectResponse collectResponse = (CollectResponse) result;
                if (collectResponse != null && collectResponse.getStatus() == 1) {
                    mCollectBtn.setBackgroundResource(R.drawable.video_skin_icon_collected);
                    collectFlag = true;
                    Toast.makeText(mContext, "您收藏成功了！！", Toast.LENGTH_SHORT).show();

                } else {
                    mCollectBtn.setBackgroundResource(R.drawable.video_selector_collect);
                    collectFlag = false;
                    Toast.makeText(mContext, "亲，收藏失败！", Toast.LENGTH_SHORT).show();
                }
                break;
            // A failed delete restores the collected state, so the button and collectFlag still
            // match a favourite that was not removed.
            case MSG_DEL_FAVOURATE:
                CollectResponse collectResponseDel = (CollectResponse) result;
                if (collectResponseDel != null && collectResponseDel.getStatus() == 1) {
                    mCollectBtn.setBackgroundResource(R.drawable.video_selector_collect);
                    collectFlag = false;
                    Toast.makeText(mContext, "删除收藏成功！", Toast.LENGTH_SHORT).show();

                } else {
                    mCollectBtn.setBackgroundResource(R.drawable.video_skin_icon_collected);
                    collectFlag = true;
                    Toast.makeText(mContext, "删除收藏失败！", Toast.LENGTH_SHORT).show();
                }
                break;

            case MSG_GET_CHANNEL_LIST:
                // A null or empty result leaves the old guide rows in place; the refresh spinner
                // is stopped in every case.
                if (result != null) {
                    list = (List<GetCurrentChannelResponse>) result;
                    if (list != null && list.size() > 0) {
                        mVideoLiveProgramAdapter.removeAll();
                        mVideoLiveProgramAdapter.addData(list);
                        mVideoLiveProgramAdapter.notifyDataSetChanged();
                    }
                }
                stopRefreshing();
                break;
            case MSG_GET_CHANNEL_IMAGE:
                // A successful response with non-empty data replaces the URL; a successful one
                // with empty data keeps the previous URL; a null or unsuccessful one clears it.
                GetChannelImageResponse  imgResponse=(GetChannelImageResponse) result;
                if(imgResponse!=null && imgResponse.is_success){
                    if(!TextUtils.isEmpty(imgResponse.getData())){
                        channelImgUrl = imgResponse.getData();
                    }
                }else{
                    channelImgUrl="";
                }
               break;
            case MSG_CHECK_FAVOURATE:
                // Status 1 means the check ran and isData() tells whether it is a favourite; any
                // other status is treated as not a favourite.
                stopRefreshing();
                CollectResponse collectResponseCheck = (CollectResponse) result;
                if (collectResponseCheck != null && collectResponseCheck.getStatus() == 1) {
                    if (!collectResponseCheck.isData()) {
                        mCollectBtn.setBackgroundResource(R.drawable.video_selector_collect);
                        collectFlag = false;
                    } else {
                        mCollectBtn.setBackgroundResource(R.drawable.video_skin_icon_collected);
                        collectFlag = true;
                    }
                } else {
                    mCollectBtn.setBackgroundResource(R.drawable.video_selector_collect);
                    collectFlag = false;
                }
                break;
            default:
                break;
        }
        // Runs after every success, whatever the request code.
        hideLoadDialog();
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A failure leaves collectFlag and the button as they were.
        super.onFailure(requestCode, state, result);
        hideLoadDialog();
        stopRefreshing();
    }

    private void getWindowWidth() {
        // first holds the width and second the height; they are read again on each configuration
        // change because rotation swaps them.
        Pair<Integer, Integer> res = ScreenResolution.getResolution(mContext);
        int windowWidth = res.first.intValue();
        int windowHeight = res.second.intValue();
        winWidth = windowWidth;
        winHeight = windowHeight;
    }

    /**
     * Landscape gives the video the whole screen, for example 1920 × 1080.
     */
    private void changeViewLandscape() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) seVideoLayout.getLayoutParams();
        lp.width = winWidth;
        lp.height = winHeight;
        seVideoLayout.setLayoutParams(lp);
        seVideoLayout.getSeVideoView().changeVideoLayout(winWidth, winHeight);
    }

    private void changeViewPortrait() {
        // 16:9 from the width with integer division, for example 1080 × 9 / 16 = 607 (607.5
        // truncated).
        int height = winWidth * 9 / 16;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) seVideoLayout.getLayoutParams();
        lp.width = winWidth;
        lp.height = height;
        seVideoLayout.setLayoutParams(lp);
        seVideoLayout.getSeVideoView().changeVideoLayout(winWidth, height);
    }

    @Override
    public void changeScreenOrientation() {
        // Only requests the new orientation; the resize itself happens in onConfigurationChanged,
        // which the fragment receives when the activity handles the configuration change itself.
        if (isLandscape()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The screen size is measured again first, because the layout methods below use the
        // swapped width and height.
        getWindowWidth();
        if (isLandscape()) {
            changeViewLandscape();
            seVideoLayout.getSeVideoBottomBar().getChangeBtn().setBackgroundResource(R.drawable.video_selector_small);
            // Landscape switches to full screen and hides the guide and favourite bar; portrait
            // restores both and the "full" button icon.
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            mBottomLayout.setVisibility(View.GONE);
        } else {
            changeViewPortrait();
            seVideoLayout.getSeVideoBottomBar().getChangeBtn().setBackgroundResource(R.drawable.video_selector_full);
            getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            mBottomLayout.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
    }

    private boolean isLandscape() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    //接收数据的方法
    public void onEventMainThread(NotifyLiveNewEvent event) {
        // Reloads the guide only when the event's flag is set and this fragment is visible, so
        // channels in the background do not reload.
        if (event == null) return;
        if (event.isFlag()) {
            if (isVisible()) {//可见是才刷新
                request(MSG_GET_CHANNEL_LIST, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_collect_btn:
                // A user who is not logged in is sent to the login screen and no request is made,
                // so the button must be tapped again after logging in.
                if (!WeiLian.isLogin()) {
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(loginIntent);
                } else {
                    if (collectFlag) {
                        //删除收藏
                        request(MSG_DEL_FAVOURATE, false);
                    } else {
                        request(MSG_ADD_FAVOURATE, false);
                    }
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onRefresh() {
        // A pull reloads only the guide; the favourite state and image are not requested again.
        showLoadDialog("刷新中");
        request(MSG_GET_CHANNEL_LIST, false);
    }


    private void stopRefreshing() {
        // The spinner is stopped 2000 ms after the call, so it stays up for two seconds after each
        // guide or check result and after each failure.
        mPullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshLayout.setRefreshing(false);
            }
        }, 2000);

    }

}
