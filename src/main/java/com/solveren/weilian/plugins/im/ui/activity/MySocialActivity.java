/*
 * Shows one user's social feed in a pull-to-refresh list, pages through it, and lets the current
 * user like or comment on its entries. The user id comes from the "data" intent extra. Each
 * request code names one server call: doInBackground picks the call by code, and onSuccess or
 * onFailure handles its result by the same code. A cached first page is shown at once and then
 * replaced by a fresh page 1, while scrolling onto the footer row appends the next page; pageNo,
 * rowCount and loadingMore together decide whether another page is fetched. Like and comment
 * requests come from the adapter through the listener interface, wait in fields until
 * doInBackground reads them, and their results go back through the adapter's callbacks.
 */
package com.solveren.weilian.plugins.im.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.pullrefresh.widget.PullRefreshLayout;
import com.sd.core.common.CacheManager;
import com.sd.core.common.parse.JsonMananger;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NLog;
import com.sd.core.utils.NToast;
import com.solveren.common.utils.ToastUtils;
import com.solveren.huanbao.R;
import com.solveren.im.Log4j;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.common.UserInfoCacheManager;
import com.solveren.weilian.basic.models.UserInfoRowData;
import com.solveren.weilian.basic.models.response.UserInfoResponse;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.plugins.im.models.CommentRequestParm;
import com.solveren.weilian.plugins.im.models.DigRequestParm;
import com.solveren.weilian.plugins.im.models.ReviewInfo;
import com.solveren.weilian.plugins.im.models.SocialInfo;
import com.solveren.weilian.plugins.im.models.event.IMPushMessageEvent;
import com.solveren.weilian.plugins.im.models.response.SocialListResponse;
import com.solveren.weilian.plugins.im.models.response.SocialResponse;
import com.solveren.weilian.plugins.im.ui.adapter.SocialListAdapter;
import com.solveren.weilian.plugins.im.ui.api.SocialAction;
import com.solveren.weilian.plugins.im.utils.PushEventUtil;
import com.solveren.weilian.plugins.im.widgets.MessageBar;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MySocialActivity extends NetworkBaseActivity implements SocialListAdapter.IHandleDigAndCommentRequestListener {

    protected static final String TAG = "MySocialActivity";
    static Dialog dlg;
    private PullRefreshLayout mPullToRefreshListView;
    private ListView socialLv;

    private SocialListAdapter mAdapter;

    private View footView; // 加载更多

    private String targetUserid; // 当前查看用户id

    private int pageSize = 10; // 数据每页大小
    /**
     * Page 1 replaces the list and is the only page cached, while later pages are appended.
     * Pull-down refresh resets this to 1, and a failed list request steps it back by one.
     */
    private int pageNo = 1; // 当前页

    private final int REQ_CONTENT_CODE = 1001; // 获取动态列表
    private final int ADD_DIG_CODE = 1002; // 点赞...
    private final int ADD_COMMENT_CODE = 1003; // 评论...
    private final int REQ_GET_USERINFO_CODE = 1004; //请求用户信息

    /**
     * Total row count reported by the server, kept from the last response that had a non-empty
     * row_count. A value of 0 means the total is unknown, which turns off the "no more data" check
     * in onScrollStateChanged.
     */
    private int rowCount; // 总行数...
    private String loginAccount; // 当前登录用户、
    private String sessionId; // 当前用户的sesionid
    private String curUserJid; // 当前用户的jid
    private String curUserId; // 当前用户的userId
    private String curUserNikeName;
    private String targetUserNikeName;

    private String mfilePath = "";

    private DigRequestParm mDigRequestParm; // 点赞
    private CommentRequestParm mCommentRequestParm; // 评论

    /**
     * Position of the last visible list row, counted over all rows including the footer.
     * onScrollStateChanged compares it with the adapter count to detect that the footer is on
     * screen.
     */
    private int visibleLastIndex = 0; // 当前最后一项的下标index...

    private int visibleItemCount = 0; // 当前可见项数量
    /**
     * Blocks a second page request while one is still pending; onSuccess and onFailure for the
     * list request clear it.
     */
    private boolean loadingMore = false; // 正在加载更多
    private int dataCount = 0;

    private MessageBar messageBar;
    private SocialAction action;

    /**
     * 点赞...
     **/
    private boolean digEnable = true;

    /**
     * initView must run first because it creates socialLv and mAdapter, which the cache restore
     * below writes into. The current user's nickname is needed later, when like and comment
     * entries are built for the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_fragment_social);
        if (getIntent() != null) {
            targetUserid = getIntent().getStringExtra("data");
            targetUserNikeName = getIntent().getStringExtra("key_intent_mysocial_usernikename");
        }
        initView();

        // 读取当前登录用户信息..
        loginAccount = WeiLian.getProperty("current_login_account");
        sessionId = WeiLian.getProperty("sessionId");
        curUserJid = WeiLian.getProperty("current_login_userjid");
        curUserId = WeiLian.getProperty("userId");
        curUserNikeName = WeiLian.getProperty("presh_key_nickname");
        Log4j.info("loginAccount : " + loginAccount);
        Log4j.info("userJid : " + curUserJid);
        Log4j.info("sessionId : " + (TextUtils.isEmpty(sessionId) ? "empty" : "***"));
        Log4j.info("curUserId : " + curUserId);

        // Must exist before any request runs, including the user-info request issued below.
        action = new SocialAction(this);

        // 读取缓存..
        if (!TextUtils.isEmpty(targetUserid)) {
            String cacheJsonStr;
            try {
                // The cache key is the viewed user's id, and cacheJsonData writes only page 1
                // under it. A missing or unreadable cache only prints a stack trace and leaves the
                // list empty until the refresh.
                cacheJsonStr = (String) CacheManager.readObject(targetUserid);
                if (!TextUtils.isEmpty(cacheJsonStr)) {
                    SocialListResponse socialList = JsonMananger.jsonToBean(cacheJsonStr, SocialListResponse.class);
                    setAdapterData(socialList.getData(), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 获取用户昵称 没有缓存的情况下
        if (TextUtils.isEmpty(curUserNikeName)) {
            UserInfoRowData userInfo = UserInfoCacheManager.getUserInfo(curUserId);
            if (userInfo != null) {
                curUserNikeName = userInfo.getCNickName();
            } else {
                if (!TextUtils.isEmpty(sessionId)) {
                    request(REQ_GET_USERINFO_CODE);
                }
            }
        }
        // Starts the refresh, whose listener set in initView loads page 1 and replaces whatever
        // came from the cache.
        mPullToRefreshListView.doPullDownRefresh(200);
    }

    /**
     * 初始化view
     */
    private void initView() {
        initTitle();
        messageBar = (MessageBar) findViewById(R.id.messageBar);
        mPullToRefreshListView = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        mPullToRefreshListView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onSuccess replace the list and rewrite the cache. The
                // footer stays hidden until a response shows that more rows remain.
                pageNo = 1;
                request(REQ_CONTENT_CODE, true);
                socialLv.removeFooterView(footView);
            }
        });

        socialLv = (ListView) findViewById(R.id.socialLv);
        socialLv.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While the comment bar is open, a tap on the list only closes the bar and
                // consumes the touch, so no list item receives it.
                if (messageBar != null && messageBar.isShown()) {
                    messageBar.setVisibility(View.GONE);
                    return true;
                }
                hideEditTextInputSoftKey();
                return false;
            }
        });
        socialLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                MySocialActivity.this.visibleItemCount = visibleItemCount;
                // Example: firstVisibleItem 5 and 6 visible rows give a last index of 10.
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // lastIndex equals the adapter count, which is the position of the footer row just
                // past the data rows. With 20 items the footer sits at 20, so loading starts only
                // when the scroll stops with that row visible, and so only while the footer is
                // attached.
                int itemsLastIndex = mAdapter.getCount() - 1;
                int lastIndex = itemsLastIndex + 1;
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
                    /**
                     * 加载更多功能的代码
                     */
                    if (rowCount > 0 && mAdapter.getCount() == rowCount) {
                        socialLv.removeFooterView(footView);
                        showToast("没有更多数据...");
                    } else if (!loadingMore) {
                        // pageNo is raised before the request because doInBackground reads it. If
                        // the request fails, onFailure lowers it again.
                        loadingMore = true;
                        pageNo++;
                        request(REQ_CONTENT_CODE, true);
                    }
                }
            }
        });
        // 初始化上拉加载更多...
        footView = View.inflate(this, R.layout.layout_pull_up_foot, null);

        // The footer is added before setAdapter and removed right after it. On older Android
        // versions a footer can only be added before an adapter is set, so this lets onSuccess
        // attach and remove it later.
        socialLv.addFooterView(footView);
        mAdapter = new SocialListAdapter(this, 1);
        mAdapter.setListener(this);
        socialLv.setAdapter(mAdapter);
        socialLv.removeFooterView(footView);
        mPullToRefreshListView.setTargetAbsListView(socialLv);
    }

    private void initTitle() {
        TitleHeaderBar titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
        titleBar.setBackgroundColor(getResources().getColor(R.color.basic_topbar_bg_color));
        titleBar.setTitleText(getString(R.string.base_diandi));
    }

    /**
     * Runs the server call chosen by id. It reads pageNo and the stored like or comment
     * parameters, which must be set before the request is made.
     */
    @Override
    public Object doInBackground(int id) throws HttpException {

        Object object = null;
        switch (id) {
            case REQ_CONTENT_CODE: // 获取动态列表...
                object = action.getSocialList(sessionId, pageNo, pageSize, targetUserid);
                break;
            case ADD_DIG_CODE: // 点赞
                // Handles taps that come in quick succession: only the first like request calls
                // createFavor, and any other while it is pending falls back to the base class.
                // onSuccess for likes and onFailure set the flag back to true.
                if (digEnable) {
                    digEnable = false;
                    // 正在点赞，防抖动
                    String socialId = mDigRequestParm.socialId;
                    String ctype = mDigRequestParm.cType;
                    object = action.createFavor(sessionId, socialId, ctype);
                } else {
                    object = super.doInBackground(id);
                }

                break;
            case ADD_COMMENT_CODE: // 评论
                // commentContent was filled in by the message bar listener before this request was
                // made.
                String socialId = mCommentRequestParm.socialId;
                String conts = mCommentRequestParm.commentContent;
                object = action.createReview(sessionId, socialId, conts);
                break;
            case REQ_GET_USERINFO_CODE:
                UserAction userAction = new UserAction(this);
                object = userAction.getUserInfo(sessionId, curUserId);
                break;
            default:
                object = super.doInBackground(id);
                break;
        }
        return object;
    }

    @Override
    public void onSuccess(int id, Object obj) {
        switch (id) {
            case REQ_CONTENT_CODE: {
                // Each successful list load clears unread social events and posts an
                // IMPushMessageEvent on the default EventBus.
                PushEventUtil.clearUnReadEvent(this.getApplicationContext());
                EventBus.getDefault().post(new IMPushMessageEvent()); // 发送推送事件
                // These are cleared before the status is checked, so an error status neither
                // blocks later page loads nor leaves the refresh indicator spinning.
                loadingMore = false;
                pullRefreshComplete();
                if (obj != null) {
                    SocialListResponse response = (SocialListResponse) obj;
                    if ("0".equals(response.getStatus())) {
                        try {
                            if (!TextUtils.isEmpty(response.getRow_count())) {
                                rowCount = Integer.parseInt(response.getRow_count());
                            }
                            String jsonData = JsonMananger.beanToJson(response);
                            // cacheJsonData stores only page 1, so the cache always holds the
                            // newest first page.
                            cacheJsonData(jsonData);
                            List<SocialInfo> rowdata = response.getData();
                            dataCount = TextUtils.isEmpty(response.getRow_count()) ? 0 : rowCount;
                            if (rowdata != null && rowdata.size() > 0) {
                                // Page 1 replaces the adapter data, and later pages are appended
                                // to it.
                                if (pageNo == 1) {
                                    setAdapterData(rowdata, false);
                                } else {
                                    setAdapterData(rowdata, true);
                                }
                                // The footer is attached only while the known total exceeds the
                                // loaded rows. For example, a row_count of 25 with 20 rows loaded
                                // adds it. Removing the footer first keeps it from being added
                                // twice.
                                if (dataCount > 0 && dataCount > mAdapter.getDataSource().size()) {
                                    socialLv.removeFooterView(footView);
                                    socialLv.addFooterView(footView);
                                }
                            } else if (mAdapter != null && !mAdapter.getDataSource().isEmpty()) {
                                // 当前页是最后一页，又没有数据
                            } else {
                                // An empty response with nothing already loaded hides the list;
                                // setAdapterData makes it visible again.
                                socialLv.setVisibility(View.GONE);
                            }
                        } catch (HttpException e) {
                            e.printStackTrace();
                        }
                    } else {
                        NLog.e(TAG, response.getMessage());
                        NToast.longToast(MySocialActivity.this, "获取数据失败...");
                    }
                }
                break;
            }
            case ADD_DIG_CODE: { // 点赞
                if (null != obj) {
                    SocialResponse response = (SocialResponse) obj;
                    // On success, a like entry for the current user with empty content is passed
                    // to the adapter at the stored position.
                    if (response.getStatus().equals("0")) {
                        // 更新点赞列表...，并更新内容
                        if (mDigRequestParm != null) {
                            ReviewInfo newDigInfo = new ReviewInfo();
                            newDigInfo.setCcnm(loginAccount);
                            newDigInfo.setCnickname(curUserNikeName);
                            newDigInfo.setCuserid(curUserId);
                            newDigInfo.setCcnt("");
                            mDigRequestParm.digRequestResultListener.digSuccess(mDigRequestParm.position, newDigInfo);
                        }
                    } else {
                        NLog.e(TAG, response.getMessage());
                        NToast.longToast(MySocialActivity.this, "点赞失败...");
                    }
                }
                // Likes are enabled again whatever the status, so the next tap can send a request.
                digEnable = true;
                break;
            }
            case ADD_COMMENT_CODE: { // 评论
                if (null != obj) {
                    SocialResponse response = (SocialResponse) obj;
                    if (response.getStatus().equals("0")) {
                        // A successful comment hides the keyboard, and the new entry carries the
                        // text that was sent.
                        hideEditTextInputSoftKey();
                        // 更新评论列表
                        if (mCommentRequestParm != null) {
                            ReviewInfo bbsInfo = new ReviewInfo();
                            bbsInfo.setCcnm(loginAccount);
                            bbsInfo.setCuserid(curUserId);
                            bbsInfo.setCnickname(curUserNikeName);
                            bbsInfo.setCcnt(mCommentRequestParm.commentContent);
                            mCommentRequestParm.commentRequesReuslttList.commentSuccess(mCommentRequestParm.position, bbsInfo);
                        }
                    } else {
                        NLog.e(TAG, response.getMessage());
                        NToast.longToast(MySocialActivity.this, "评论发布失败...");
                    }
                }
                break;
            }
            // When the status is not "0" nothing happens. The log and toast below run only when
            // the status is "0" but the user id or the response key is empty. In every "0" case
            // the nickname has already been saved as a property.
            case REQ_GET_USERINFO_CODE:
                UserInfoResponse userInfoResponse = (UserInfoResponse) obj;
                if ("0".equals(userInfoResponse.getStatus()) && userInfoResponse.getData() != null) {
                    curUserNikeName = userInfoResponse.getData().getCNickName();
                    WeiLian.setProperty("presh_key_nickname", curUserNikeName);
                    if (!TextUtils.isEmpty(curUserId) && !TextUtils.isEmpty(userInfoResponse.key)) {
                        UserInfoCacheManager.putUserInfo(curUserId, userInfoResponse.key, userInfoResponse.getData());
                        break;
                    }
                    NLog.e(TAG, userInfoResponse.getMessage());
                    NToast.longToast(MySocialActivity.this, "获取数据失败...");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only page-1 loads come from the pull-down refresh, so only they close the refresh indicator,
     * after a 1000 ms delay.
     */
    private void pullRefreshComplete() {
        if (pageNo == 1) {
            mPullToRefreshListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView.setRefreshing(false);
                }
            }, 1000);
        }
    }

    @Override
    public void onFailure(int id, int state, Object obj) {
        // Any failed request re-enables likes. For a failed list request, pageNo steps back so the
        // next scroll asks for the same page again; for example, page 3 fails, pageNo drops to 2,
        // and the next scroll raises it to 3 again.
        digEnable = true;
        if (id == REQ_CONTENT_CODE) {
            loadingMore = false;
            if (pageNo > 1) {
                pageNo--;
            }
        }
        pullRefreshComplete();
        NLog.i(TAG, obj.toString());
        NToast.longToast(MySocialActivity.this, "获取数据失败...");
        super.onFailure(id, state, obj);
    }

    // 设置列表数据...
    private void setAdapterData(List<SocialInfo> datas, boolean isAdd) {
        // Undoes the hiding done in onSuccess when a first page comes back empty.
        socialLv.setVisibility(View.VISIBLE);
        if (isAdd) {
            // Appending changes the adapter's own list in place, while replacing installs the
            // given list.
            mAdapter.getDataSource().addAll(datas);
        } else {
            mAdapter.setDataSource(datas);
        }
        mAdapter.notifyDataSetChanged();
        // Only on page 1 is the list scrolled back to the top, 200 ms after the data change.
        if (pageNo == 1 && socialLv.getSelectedItemPosition() != 0) {
            // 首页，回到头部
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    socialLv.setSelection(0);
                }
            }, 200);
        }
    }

    // 缓存第一页json数据

    private void cacheJsonData(String jsonData) {
        Log4j.info("SocialFragemnt cacheJsonData :" + jsonData);
        // Only the first page is kept, and the old entry is cleared first, so the cache read in
        // onCreate always holds a whole first page.
        if (!TextUtils.isEmpty(jsonData)) {
            if (pageNo == 1) {
                // 第一页清空所有缓存
                CacheManager.clearCache(targetUserid);
                CacheManager.writeObject(jsonData, targetUserid);
            }
        }
    }

    @Override
    public void handleDigRequest(DigRequestParm parm) {
        // Kept in a field because doInBackground and onSuccess read it after the request is
        // queued.
        mDigRequestParm = parm;
        request(ADD_DIG_CODE, true);
    }

    @Override
    public void handleCommentRequest(CommentRequestParm parm) {
        mCommentRequestParm = parm;
        // Opens the message bar in text-only mode. Its listener checks each message before sending
        // it.
        messageBar.showMessageBar(0);
        messageBar.setOnlyText(true);
        messageBar.setOnMessageListener(new MessageBar.OnMessageListener() {

            @Override
            public void onMessage(String message) {
                // The text is stored before it is checked. Empty text is rejected, as is text
                // longer than 120 characters; for example, 121 characters are rejected and 120 are
                // sent.
                mCommentRequestParm.commentContent = message;
                if (TextUtils.isEmpty(message)) {
                    ToastUtils.displayToast(MySocialActivity.this, "评论不能为空");
                } else if (message.length() > 120) {
                    ToastUtils.displayToast(MySocialActivity.this, "评论长度最多为120个字符");
                } else {
                    messageBar.setVisibility(View.GONE);
                    request(ADD_COMMENT_CODE, true);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The first back-key release only closes an open comment bar instead of leaving the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (messageBar != null && messageBar.isShown()) {
                messageBar.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 隐藏评论框软键盘
     */
    public void hideEditTextInputSoftKey() {
        // Uses the message bar's window token to close the keyboard it opened.
        if (messageBar != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(messageBar.getWindowToken(), 0);
        }
    }
}
