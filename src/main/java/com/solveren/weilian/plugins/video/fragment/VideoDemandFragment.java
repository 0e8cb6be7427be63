/*
 * Shows a video home screen with an auto-rotating ad banner above a list of recommended programs,
 * both filled from network replies. Creation and pull-to-refresh call requestCount, which asks for
 * the ad images and the recommended-program count. The list is requested only once a usable count
 * reply has set the page count. Banner rotation is a Handler message that pointUpdate re-posts
 * every 3 seconds, and the isTouch and isPause flags decide whether a tick moves the pager.
 * loadAdPageSelected keeps the dots, title and click target in step with the current page.
 */
package com.solveren.weilian.plugins.video.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.pullrefresh.widget.PullRefreshLayout;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NLog;
import com.solveren.common.widgets.noscroll.NoScrollerListView;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.ui.NetworkBaseFragment;
import com.solveren.weilian.plugins.video.activity.SearchActivity;
import com.solveren.weilian.plugins.video.activity.VideoDemandActivity;
import com.solveren.weilian.plugins.video.activity.VideoPlayHistoryActivity;
import com.solveren.weilian.plugins.video.adapter.AdPagerAdapter;
import com.solveren.weilian.plugins.video.adapter.ProgramContentLVAdapter;
import com.solveren.weilian.plugins.video.api.VideoAdAction;
import com.solveren.weilian.plugins.video.api.VideoProgramAction;
import com.solveren.weilian.plugins.video.models.AdImageInfo;
import com.solveren.weilian.plugins.video.response.AdImageResponse;
import com.solveren.weilian.plugins.video.response.PageInfoResponse;
import com.solveren.weilian.plugins.video.response.ProgramTypeInfoResponse;
import com.solveren.weilian.plugins.video.utils.Utility;
import com.solveren.weilian.plugins.video.widgets.WLAdvViewPager;
import com.solveren.weilian.plugins.video.widgets.WLVideoImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment serves as its own page-change and touch listener for the banner, refresh listener
 * for the pull layout, and click listener for the search and history controls.
 */
public class VideoDemandFragment extends NetworkBaseFragment implements ViewPager.OnPageChangeListener, PullRefreshLayout.OnRefreshListener, View.OnTouchListener, View.OnClickListener {
    /**
     * 获取首页广告图
     */
    public final static int MSG_GET_HOME_AD_IMAGE = 10012;
    /**
     * 获取推荐专题
     */
    public final static int MSG_GET_RECOMMEND_PROGRAM_LIST = 10003;
    /**
     * 获取推荐专题总数
     */
    public final static int MSG_GET_RECOMMEND_PROGRAM_COUNT = 10017;
    /**
     * 更新小点
     */
    private final static int MSG_POINT_UPDATE = 100;
    /**
     * 日志输出标志
     */
    private static final String TAG = VideoDemandFragment.class.getSimpleName();
    /**
     * 搜索按钮
     */
    private LinearLayout mSearchLayout;
    /**
     * 浏览历史按钮
     */
    private Button mHistoryBtn;
    /**
     * Context
     */
    private Activity mActivity;
    /**
     * pull to refresh scrollView
     */
    private PullRefreshLayout mPullRefreshLayout;
    /**
     * 广告栏容器
     */
    private RelativeLayout mScrollAdLayout;
    /***
     * 广告内容Layout
     */
    private RelativeLayout mAdLayout;
    /***
     *广告内容Viewpager
     */
    private WLAdvViewPager mAdViewPager;
    /**
     * 广告标题
     */
    private TextView mAdTitle;
    /**
     * 广告Viewpager Adapter
     */
    private AdPagerAdapter mAdViewPagerAdapter;
    /**
     * 小点
     */
    private LinearLayout mPointLinear;
    /**
     * 广告图片的布局参数
     */
    private LinearLayout.LayoutParams mLayoutParams;
    /**
     * 层次填充
     */
    private LayoutInflater mInflater;
    /**
     * 广告列表
     */
    private List<AdImageInfo> mTopAds;
    /**
     * 标题集合
     */
    private List<String> mTitles;
    /**
     * 内容列表容器
     */
    private LinearLayout mScrollListLayout;
    /**
     * 内容List
     */
    private NoScrollerListView mProgramContentLV;
    /**
     * 内容List Adapter
     */
    private ProgramContentLVAdapter mProgramContentLVAdapter;
    /**
     * 无数据时的提示
     */
    private TextView mNoDataTv;
    /**
     * 初始化话其接口工具类
     */
    private VideoAdAction mAdvertiseMentApi;
    /**
     * 初始化话其接口工具类
     */
    private VideoProgramAction mProgramApi;
    /**
     * 总分类id
     */
    public String mCategoryId;
    /**
     * 总分类type
     */
    public String mCategoryType;
    /**
     * 获取列表时的条数
     */
    public int mDataPageSize = 8;
    /**
     * 总条数
     */
    public int mDataTotal;
    /**
     * 获取列表时的页数
     */
    public int mDataPage = 1;
    /**
     * 总页数
     */
    public int mDataPageNum;
    /**
     * 当前position
     */
    private int mCurrentItem = 0;
    /**
     * 老point
     */
    private int mOldPosition = 0;
    /**
     * 广告图片
     */
    private List<WLVideoImageView> mImageViews = new ArrayList<WLVideoImageView>();
    /**
     * 运行标识
     */
    private boolean isRunning = true;
    /**
     * 是否被停止
     */
    private boolean isPause = false;
    /**
     * 触摸时重置的计数
     */
    private int i = 0;

    /**
     * 当前position
     */
    public int pointPosition = 0;
    /**
     * 用于更新小点
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Each tick of the rotation loop lands here, whether it was posted by pointUpdate or
        // re-posted by this handler itself.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Logs at error level on every message, so while the banner is shown this writes a
            // line about every 3 seconds.
            NLog.e(TAG, "msg.arg1==" + msg.arg1);
            switch (msg.what) {
                case MSG_POINT_UPDATE:
                    // While the banner is touched, or the fragment is paused or hidden, the tick
                    // leaves the page where it is.
                    if (!isTouch && !isPause) {
                        // pointPosition only grows here; loadAdPageSelected maps it to an ad index
                        // with a modulo, so with 3 ads pointPosition 4 shows ad 1.
                        pointPosition++;
                        mAdViewPager.setCurrentItem(pointPosition, true);
                    }
                    // The next tick is scheduled even when no advance happened, so the loop keeps
                    // running. Only onHiddenChanged(true) and onDestroyView stop it, by removing
                    // the pending message.
                    pointUpdate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The activity, inflater and both API helpers are created here because init, which runs later
     * from onCreateView, and doInBackground both use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mInflater = LayoutInflater.from(mActivity);
        mAdvertiseMentApi = new VideoAdAction(mActivity);
        mProgramApi = new VideoProgramAction(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so layout parameters from a container are not applied to
        // the root.
        View view = inflater.inflate(R.layout.video_fragment_demand_layout, null);
        init(view);
        // The dialog is closed by hideLoadDialog after each success or failure. With two requests
        // in flight, whichever reply comes first closes it.
        showLoadDialog("");
        // Starts the first load once the views exist, because the reply handlers write into these
        // views.
        requestCount();
        return view;
    }

    /**
     * 请求图片与总数请求
     */
    public void requestCount() {
        // The two requests are independent, so their replies can arrive in either order. The list
        // request is sent only from caculateDataPageNum, after a usable count reply.
        request(MSG_GET_HOME_AD_IMAGE, false);
        //获取条数
        request(MSG_GET_RECOMMEND_PROGRAM_COUNT, false);
    }

    /**
     * 请求VideoDemandList
     */
    public void requestList() {
        // doInBackground reads mDataPage and mDataPageSize, which is 8, when this request runs.
        request(MSG_GET_RECOMMEND_PROGRAM_LIST, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding sets both flags and drops the pending tick, so the banner stops moving while the
        // fragment is out of view.
        if (hidden) {
            isTouch = true;
            isPause = true;
            handler.removeMessages(MSG_POINT_UPDATE);
        } else {
            isTouch = false;
            isPause = false;
            // When the fragment is shown again the flags are cleared and the loop restarts with a
            // fresh 3-second delay.
            pointUpdate();
        }
    }

    /**
     * 初始化UI
     *
     * @param view
     */
    private void init(View view) {
        mSearchLayout = (LinearLayout) view.findViewById(R.id.video_search_layout);
        mSearchLayout.setOnClickListener(this);
        mHistoryBtn = (Button) view.findViewById(R.id.video_history_btn);
        mHistoryBtn.setOnClickListener(this);
        mNoDataTv = (TextView) view.findViewById(R.id.video_no_data_image);
        mPullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.video_demand_pull_refresh_scroll_view);
        // Pull-to-refresh calls onRefresh on this fragment.
        initPullScrollView(mPullRefreshLayout);
        mScrollAdLayout = (RelativeLayout) view.findViewById(R.id.video_ad_viewpage);
        mScrollListLayout = (LinearLayout) view.findViewById(R.id.video_program_content);
        initAdLayout();
        initScrollListlayot();
        // mTitles and mLayoutParams are first used in loadAdImages. Creating them here, before
        // onCreateView sends any request, means they exist before any reply arrives.
        mTitles = new ArrayList<String>();
        mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mLayoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
        mLayoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
    }

    /**
     * 初始化pullScrollView
     *
     * @param pullScrollView
     */
    private void initPullScrollView(PullRefreshLayout pullScrollView) {
        pullScrollView.setOnRefreshListener(this);
    }

    /**
     * 初始化内容Listlayout
     */
    private void initScrollListlayot() {
        // The content list is inflated separately and added to mScrollListLayout, full width and
        // wrapping its height.
        RelativeLayout scrollLayout = (RelativeLayout) mInflater.inflate(R.layout.video_program_content_layout, null);
        mProgramContentLV = (NoScrollerListView) scrollLayout.findViewById(R.id.video_program_content_listview);
        mProgramContentLVAdapter = new ProgramContentLVAdapter(mActivity);
        mProgramContentLV.setAdapter(mProgramContentLVAdapter);
        ViewPager.LayoutParams adLayoutParams = new ViewPager.LayoutParams();
        adLayoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
        adLayoutParams.height = ViewPager.LayoutParams.WRAP_CONTENT;
        mScrollListLayout.addView(scrollLayout, adLayoutParams);
    }

    /**
     * 小点更新
     */
    private void pointUpdate() {
        // Removing before sending keeps at most one tick pending. Without it, calls from
        // onHiddenChanged, loadAdImages and the handler would stack up and speed up the rotation.
        handler.removeMessages(MSG_POINT_UPDATE);
        handler.sendEmptyMessageDelayed(MSG_POINT_UPDATE, 3000);
    }

    /**
     * 延时停止刷新
     */
    private void stopRefreshing() {
        // The spinner is cleared 2 seconds later rather than at once. This runs after a list reply
        // and after any failure.
        mPullRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * 初始化广告栏
     */
    private void initAdLayout() {
        // The banner layout is inflated on its own and then attached to mScrollAdLayout to fill
        // it.
        mAdLayout = (RelativeLayout) mInflater.inflate(R.layout.video_ad_viewpager_layout, null);
        mAdViewPager = (WLAdvViewPager) mAdLayout.findViewById(R.id.video_ad_viewpager);
        mAdViewPager.setOnPageChangeListener(this);
        mAdViewPager.setScrollable(true);
        // onTouch returns false, so the pager still handles the swipe. The listener only records
        // the touch state.
        mAdViewPager.setOnTouchListener(this);
        mAdTitle = (TextView) mAdLayout.findViewById(R.id.video_title_tv);
        mPointLinear = (LinearLayout) mAdLayout.findViewById(R.id.video_point_layout);
        ViewPager.LayoutParams adLayoutParams = new ViewPager.LayoutParams();
        adLayoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
        adLayoutParams.height = ViewPager.LayoutParams.MATCH_PARENT;
        mScrollAdLayout.addView(mAdLayout, adLayoutParams);
    }

    @Override
    public Object doInBackground(int requestCode) throws HttpException {
        Object result = null;
        // Each request code passed to request() is handled by the matching case here and in
        // onSuccess. Codes not listed here go to the base class.
        switch (requestCode) {
            //获取主页广告图标
            case MSG_GET_HOME_AD_IMAGE:
                // The ad request is keyed by the current time, formatted by
                // Utility.dateStrForTime.
                long time1 = Utility.getCurrentTimeInMilis();
                String strTime1 = Utility.dateStrForTime(time1);
                result = mAdvertiseMentApi.getHomeAdImage(strTime1);
                break;
            //获取推荐专题
            case MSG_GET_RECOMMEND_PROGRAM_LIST:
                // Fetches one page of mDataPageSize items at page mDataPage.
                result = mProgramApi.getRecommendProgramTypeList(mDataPage, mDataPageSize);
                break;
            //获取推荐专题总数
            case MSG_GET_RECOMMEND_PROGRAM_COUNT:
                result = mProgramApi.getRecommendProgramCount();
                break;
            default:
                result = super.doInBackground(requestCode);
                break;
        }
        return result;
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // Each reply is sent to its own loader. The loading dialog is then hidden, whatever the
        // code.
        switch (requestCode) {
            case MSG_GET_RECOMMEND_PROGRAM_LIST:
                Log.d(TAG, "MSG_GET_RECOMMEND_PROGRAM_LIST");
                loadRecommendPrograms(result);
                break;
            case MSG_GET_HOME_AD_IMAGE:
                Log.d(TAG, "MSG_GET_HOME_AD_IMAGE");
                loadAdImages(result);
                break;
            case MSG_GET_RECOMMEND_PROGRAM_COUNT:
                caculateDataPageNum(result);
                break;
            default:
                break;
        }
        hideLoadDialog();
        super.onSuccess(requestCode, result);
    }

    /**
     * 处理推荐专题列表请求
     *
     * @param result
     */
    private void loadRecommendPrograms(Object result) {
        // The refresh spinner is stopped first, so it clears whether the reply holds data, holds
        // none, or failed.
        stopRefreshing();
        ProgramTypeInfoResponse typeBean = (ProgramTypeInfoResponse) result;
        if ((typeBean != null) && typeBean.getIs_success()) {
            if ((typeBean.data != null) && (typeBean.data.size() > 0)) {
                NLog.e(TAG, "typeBean.data.size()==" + typeBean.data.size());
                // Page 1, which is set at start and on refresh, replaces the adapter's contents.
                // Later pages are appended.
                if (mDataPage == 1) {
                    mProgramContentLVAdapter.deleteAllItems();
                    mProgramContentLVAdapter.setDataSource(typeBean.data);
                } else {
                    mProgramContentLVAdapter.addItems(typeBean.data);
                }
                mPullRefreshLayout.setVisibility(View.VISIBLE);
                mNoDataTv.setVisibility(View.GONE);
            } else {
                // An empty list hides the whole pull layout and shows the no-data text.
                mPullRefreshLayout.setVisibility(View.GONE);
                mNoDataTv.setVisibility(View.VISIBLE);
            }
        } else {
            // A null or unsuccessful reply is treated the same as an empty one.
            mPullRefreshLayout.setVisibility(View.GONE);
            mNoDataTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取总记录数
     *
     * @param result
     */
    private void caculateDataPageNum(Object result) {
        //获取总记录数
        PageInfoResponse pageSumBean = (PageInfoResponse) result;
        // A null or empty count means no page count is computed and no list request is made.
        if ((pageSumBean != null) && (pageSumBean.getData() != null) && !("".equals(pageSumBean.getData()))) {
            // Data that is not numeric makes Integer.parseInt throw NumberFormatException before
            // requestList is reached.
            mDataTotal = Integer.parseInt(pageSumBean.getData());
            // This is ceiling division. A total of 20 with page size 8 gives 20/8+1 = 3 pages,
            // while 16 gives exactly 2. A total of 0 gives 0 pages, yet the list is still
            // requested.
            if (mDataTotal % mDataPageSize != 0) {
                mDataPageNum = mDataTotal / mDataPageSize + 1;
            } else {
                mDataPageNum = mDataTotal / mDataPageSize;
            }
            Log.d(TAG, "mDataTotal==" + mDataTotal);
            Log.d(TAG, "mDataPageNum==" + mDataPageNum);
            requestList();
        }
    }

    /**
     * 处理图片广告页面
     *
     * @param result
     */
    private void loadAdImages(Object result) {
        AdImageResponse homeAdResult = (AdImageResponse) result;
        // The old dots are cleared before anything else, so a refresh or a failed reply never
        // leaves stale or duplicated dots.
        mPointLinear.removeAllViews();
        if ((homeAdResult != null) && homeAdResult.getIs_success() && homeAdResult.getError_code().equals("0")) {
            List<AdImageInfo> data = homeAdResult.getData();
            if ((data != null) && (data.size() > 0)) {
                mTopAds = data;
                // 生成小点与图片数据
                mImageViews.clear();
                mTitles.clear();
                // Each ad adds one image, one title and one dot at the same index.
                // loadAdPageSelected depends on these three lists lining up.
                for (int i = 0; i < data.size(); i++) {
                    AdImageInfo adImageInfo = data.get(i);
                    WLVideoImageView imageView = new WLVideoImageView(getActivity());
                    imageView.setImageHttpUrl(adImageInfo.getAdSource());
                    imageView.setLayoutParams(mLayoutParams);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    mImageViews.add(imageView);
                    mTitles.add(adImageInfo.getAdName());
                    ImageView pointView = new ImageView(getActivity());
                    // Only the first dot starts highlighted, and the title shows the first ad's
                    // name.
                    if (i == 0) {
                        mAdTitle.setText(adImageInfo.getAdName());
                        pointView.setBackgroundResource(R.drawable.video_skin_icon_current_point1);
                    } else {
                        pointView.setBackgroundResource(R.drawable.video_skin_icon_default1);
                    }
                    // This local shadows the field of the same name. The ad images above use the
                    // field's full-size params, while each dot gets new wrap-content params with
                    // 4-pixel side margins.
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    mLayoutParams.setMargins(4, 0, 4, 0);
                    pointView.setLayoutParams(mLayoutParams);
                    mPointLinear.addView(pointView, mLayoutParams);
                }
                // A new adapter is built on every successful load, replacing the previous one.
                mAdViewPagerAdapter = new AdPagerAdapter(mAdViewPager, mImageViews);
                mAdViewPager.setAdapter(mAdViewPagerAdapter);
                // The counters are reset because mOldPosition indexes the new dots. A leftover
                // index larger than the new dot count would break loadAdPageSelected.
                pointPosition = 0;
                mCurrentItem = 0;
                mOldPosition = 0;
                // ViewPager selects no page on setAdapter: the first ad gets its listener here
                loadAdPageSelected(0);
                pointUpdate(); // 开始自动轮播
                mPullRefreshLayout.setVisibility(View.VISIBLE);
            } else {
                // With no ads, the pull layout stays visible only if the program list already
                // holds items, and the banner shows a fallback background.
                mPullRefreshLayout.setVisibility(mProgramContentLVAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
                mAdLayout.setBackgroundResource(R.drawable.video_skin_icon_bg);
            }
        } else {
            mPullRefreshLayout.setVisibility(mProgramContentLVAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            mAdLayout.setBackgroundResource(R.drawable.video_skin_icon_bg);
        }
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        // A failure also closes the dialog and the spinner, so neither stays up after an error.
        hideLoadDialog();
        stopRefreshing();
        super.onFailure(requestCode, state, result);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The pending tick is removed before the views go away, because the handler reads
        // mAdViewPager and the dots.
        handler.removeMessages(MSG_POINT_UPDATE);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPause only stops the advance. Ticks still arrive every 3 seconds until the fragment is
        // hidden or its view is destroyed.
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Runs both for user swipes and for the handler's setCurrentItem calls.
        loadAdPageSelected(position);
    }

    /**
     * 处理广告页切换
     *
     * @param position
     */
    @SuppressWarnings("deprecation")
    private void loadAdPageSelected(int position) {
        // With no dots, either before ads load or after an empty reply, there is nothing to update
        // and no click target is set.
        if ((mPointLinear != null) && (mPointLinear.getChildCount() > 0)) {
            this.pointPosition = position;
            // Maps the pager position to an ad index. With 3 ads, position 5 gives ad 2.
            mCurrentItem = position % mPointLinear.getChildCount();
            mAdTitle.setText(mTitles.get(mCurrentItem));
            // The previous dot is reset before the new one is lit, so exactly one dot is
            // highlighted.
            mPointLinear.getChildAt(mOldPosition).setBackgroundResource(R.drawable.video_skin_icon_default1);
            mPointLinear.getChildAt(mCurrentItem).setBackgroundResource(R.drawable.video_skin_icon_current_point1);
            mOldPosition = mCurrentItem;
            // A click listener is set on the page view each time that page is selected.
            WLVideoImageView custormImageView = mAdViewPagerAdapter.getViewByPosition(position);
            custormImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads mCurrentItem when clicked, not when it was set, so it
                    // opens the ad that is current at that moment.
                    if ((mTopAds != null) && (mTopAds.size() > 0)) {
                        Intent intent = new Intent(getActivity(), VideoDemandActivity.class);
                        // NEW_TASK is set on the intent even though it is started from the
                        // fragment.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("program_id", mTopAds.get(mCurrentItem).getAdLinkId());
                        intent.putExtra("video_pic", mTopAds.get(mCurrentItem).getAdSource());
                        intent.putExtra("anthology_type", mTopAds.get(mCurrentItem).getAnthologyType());
                        startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Written by onTouch and onHiddenChanged and read by the handler. Whichever runs last decides
     * whether the next tick advances.
     */
    private boolean isTouch;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN and MOVE mark the banner as touched, and UP clears the mark. Other actions
                // leave the flag as it was.
                i = 0;
                isTouch = true;
                break;
            case MotionEvent.ACTION_UP:
                isTouch = false;
                break;
            case MotionEvent.ACTION_MOVE:
                i = 0;
                isTouch = true;
                break;
        }

        // Returning false lets the pager process the event as usual.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Both screens are started from the cached activity and chosen by the clicked view's id.
        switch (v.getId()) {
            //搜索栏
            case R.id.video_search_layout:
                Intent intent = new Intent(mActivity, SearchActivity.class);
                mActivity.startActivity(intent);
                break;
            //浏览历史
            case R.id.video_history_btn:
                Intent intentHistory = new Intent(mActivity, VideoPlayHistoryActivity.class);
                mActivity.startActivity(intentHistory);
                break;
        }
    }

    @Override
    public void onRefresh() {
        showLoadDialog("刷新中");
        // Going back to page 1 makes the next list reply replace the list rather than append to
        // it.
        mDataPage = 1;
        // Refresh re-fetches the ads and the count. The list follows once the count reply arrives.
        requestCount();
    }
}
