/*
 * Shows the logged-in user's paged social feed, with pull-to-refresh, load-more on scroll, likes
 * ("dig"), comments, and an action sheet for posting photos or links. onCreate reads the login
 * properties, fills the list from the page-1 JSON cached under the user id, then starts a
 * pull-down refresh. Each request code passed to request is handled in doInBackground, and its
 * result arrives in onSuccess or onFailure. The scroll listener, the refresh listener and these
 * callbacks share pageNo, loadingMore and digEnable: page 1 replaces the adapter data and rewrites
 * the cache, while later pages are appended. Like and comment taps come from the adapter through
 * the listener interface; their parameters are stored in fields that the background call and the
 * success handler read later.
 */
package com.solveren.weilian.plugins.im.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.pullrefresh.widget.PullRefreshLayout;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.sd.core.common.CacheManager;
import com.sd.core.common.parse.JsonMananger;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NLog;
import com.sd.core.utils.NToast;
import com.solveren.common.utils.ToastUtils;
import com.solveren.huanbao.R;
import com.solveren.im.Log4j;
import com.solveren.mis.MISActivity;
import com.solveren.weilian.Constants;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ImageChooserListener for the camera path and the adapter's listener interface for
 * like and comment taps.
 */
public class SocialActivity extends NetworkBaseActivity implements ImageChooserListener, SocialListAdapter.IHandleDigAndCommentRequestListener{
    protected static final String TAG = "SocialActivity";
    private PullRefreshLayout mPullToRefreshListView;
    private LinearLayout nodataLy;
    private ListView socialLv;
    private View footView;
    private SocialListAdapter mAdapter;

    /**
     * Menu item id checked in onOptionsItemSelected to open the posting sheet.
     */
    private static final int ITEM_EDIT = 1;

    private SocialAction action;

    private String loginAccount;// 当前登录账号
    private String userJid;//当前登录用户jid
    private String sessionId;//当前登录用户sessionId
    private String curUserId;//curuserid
    private String curUserNikeName;//当前登录用户昵称

    private MessageBar messageBar;
    private DigRequestParm mDigRequestParm;
    private CommentRequestParm mCommentRequestParm;

    /**
     * Page size sent with every list request; pageNo is 1-based and picks both the page requested
     * and whether results replace or extend the list.
     */
    private int pageSize = 10;
    private int pageNo = 1;
    /**
     * Total row count from the last list response, or 0 when the response carries none; used to
     * decide whether the load-more footer is shown.
     */
    private int dataCount = 0;
    private final int REQ_CONTENT_CODE = 1001;// 请求社交列表
    private final int ADD_DIG_CODE = 1002;// 点赞请求
    private final int ADD_COMMENT_CODE = 1003;// 评论请求
    private final int REQ_GET_USERINFO_CODE = 1004;// 获取个人信息
    /**
     * Stays 0 until a response carries row_count, and while it is 0 the "no more data" branch of
     * the scroll listener never fires.
     */
    private int rowCount;//数据总条数
    private ImageChooserManager imageChooserManager;
    /**
     * Index of the last visible list row including the footer; onScroll sets it, e.g. first
     * visible 5 with 6 visible gives 10.
     */
    private int visibleLastIndex = 0;
    private int visibleItemCount = 0;
    private boolean loadingMore = false; // 正在加载更多
    private boolean digEnable = true;// 点赞请求进行中时为false,防止重复点赞

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_fragment_social);
        initView();
        loginAccount = WeiLian.getProperty("current_login_account");
        userJid = WeiLian.getProperty("current_login_userjid");
        sessionId = WeiLian.getProperty("sessionId");
        curUserId = WeiLian.getProperty("userId");
        curUserNikeName = WeiLian.getProperty("presh_key_nickname");
        Log4j.info("loginAccount : " + loginAccount);
        Log4j.info("userJid : " + userJid);
        // The session id is logged only as "empty" or masked, never in full.
        Log4j.info("sessionId : " + (TextUtils.isEmpty(sessionId) ? "empty" : "***"));
        Log4j.info("curUserId : " + curUserId);
        Log4j.info("curUserNikeName : " + curUserNikeName);
        action = new SocialAction(this);
        // Shows the cached first page, written by cacheJsonData under the same user id, before the
        // network answers; any parse or read failure is only printed, so the screen still opens
        // empty.
        if (!TextUtils.isEmpty(curUserId)) {
            try {
                String cacheJsonStr = (String) CacheManager.readObject(curUserId);
                if (!TextUtils.isEmpty(cacheJsonStr)) {
                    SocialListResponse socialList = JsonMananger.jsonToBean(
                            cacheJsonStr, SocialListResponse.class);
                    setAdapterData(socialList.getData(), false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //获取用户昵称
        if (TextUtils.isEmpty(curUserNikeName)) {
            // The nickname is looked up from the properties first, then from UserInfoCacheManager,
            // and only then from the network, and only when a session id exists.
            UserInfoRowData cacheUserInfo = UserInfoCacheManager.getUserInfo(curUserId);
            if (cacheUserInfo == null) {
                if (!TextUtils.isEmpty(sessionId)) {
                    request(REQ_GET_USERINFO_CODE);
                }
            } else {
                curUserNikeName = cacheUserInfo.getCNickName();
            }
        }
        // Registering here lets event_social_refresh posts reload the feed; onDestroy undoes it.
        EventBus.getDefault().register(this);
        // Starts a pull-down refresh, whose listener reloads page 1.
        mPullToRefreshListView.doPullDownRefresh(200);
    }

    /**
     * EventBus handler for String events on the main thread; only the exact string
     * event_social_refresh triggers a reload, and all other strings are ignored.
     */
    public void onEventMainThread(String socialRefreshEvent) {
        if ("event_social_refresh".equals(socialRefreshEvent)) {
            mPullToRefreshListView.doPullDownRefresh(200);
        }
    }

    private void initView() {
        initTitle();
        nodataLy = (LinearLayout) findViewById(R.id.noDataLy);
        messageBar = ((MessageBar) findViewById(R.id.messageBar));
        // 下拉刷新
        mPullToRefreshListView = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
        mPullToRefreshListView.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes onSuccess replace the data and rewrite the cache; the
                // footer is removed now and re-added by onSuccess only if more rows remain.
                pageNo = 1;
                request(REQ_CONTENT_CODE, true);
                socialLv.removeFooterView(footView);
            }
        });
        socialLv = (ListView) findViewById(R.id.socialLv);
        socialLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the list first closes an open message bar and consumes the touch;
                // otherwise it hides the keyboard and lets the list handle the touch.
                boolean isConsumed = false;
                if (messageBar != null && messageBar.isShown()) {
                    messageBar.setVisibility(View.GONE);
                    isConsumed = true;
                } else {
                    hideEditTextInputSoftKey();
                    isConsumed = false;
                }
                return isConsumed;
            }
        });
        socialLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int itemsLastIndex = mAdapter.getCount() - 1; // 数据集最后一项的索引
                // While the footer is attached it sits at index count, e.g. 10 items give
                // lastIndex 10; without the footer visibleLastIndex tops out at 9, so load-more
                // fires only while the footer is shown.
                int lastIndex = itemsLastIndex + 1; // 加上底部的footView
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && visibleLastIndex == lastIndex) {

                    // Everything is loaded when the adapter count equals rowCount, e.g. 25 of 25;
                    // the footer is dropped and no request is made.
                    if (rowCount > 0 && mAdapter.getCount() == rowCount) {
                        socialLv.removeFooterView(footView);
                        showToast("没有更多数据...");
                    } else if (!loadingMore) {
                        loadingMore = true;
                        pageNo++;
                        request(REQ_CONTENT_CODE, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                SocialActivity.this.visibleItemCount = visibleItemCount;
                visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

            }
        });

        // 添加更多页面
        footView = View.inflate(this, R.layout.layout_pull_up_foot, null);
        // On older Android versions, footers must be added before setAdapter for the list to wrap
        // its adapter; adding and then removing it keeps later addFooterView calls working.
        socialLv.addFooterView(footView);
        mAdapter = new SocialListAdapter(this, 0);
        mAdapter.setListener(this);
        socialLv.setAdapter(mAdapter);
        socialLv.removeFooterView(footView);
        mPullToRefreshListView.setTargetAbsListView(socialLv);
    }

    private void initTitle() {
        TitleHeaderBar titleBar = (TitleHeaderBar) this.findViewById(R.id.titleBar);
        titleBar.setBackgroundColor(getResources().getColor(
                R.color.basic_topbar_bg_color));
        titleBar.setTitleText(getString(R.string.function_social_text));
        titleBar.setRightViewImageRes(R.drawable.im_skin_icon_top_edit);
        titleBar.setRightOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title bar's right button opens the same sheet as the ITEM_EDIT menu item.
                showSheet(SocialActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public Object doInBackground(int requsetCode) throws HttpException {
        Object result = null;
        switch (requsetCode) {
            case REQ_CONTENT_CODE:
                // Uses the current pageNo, so callers must set it before calling request.
                result = action.getSocialList(sessionId, pageNo, pageSize, "");
                break;
            case ADD_DIG_CODE:
                // A second like while one is in flight does not reach createFavor and falls
                // through to the base class; digEnable is set back to true in the like branch of
                // onSuccess and in onFailure.
                if (digEnable) {
                    digEnable = false;
                    String socialId = mDigRequestParm.socialId;
                    String ctype = mDigRequestParm.cType;
                    result = action.createFavor(sessionId, socialId, ctype);
                } else {
                    result = super.doInBackground(requsetCode);
                }
                break;
            case ADD_COMMENT_CODE:
                // Reads the parameters stored by handleCommentRequest, which must run before this
                // request.
                String commentSocialId = mCommentRequestParm.socialId;
                String commentContent = mCommentRequestParm.commentContent;
                result = action.createReview(sessionId, commentSocialId, commentContent);//添加评论
                break;
            case REQ_GET_USERINFO_CODE:
                UserAction userAction = new UserAction(this);
                // Reads the userId property again at call time instead of using curUserId.
                String userid = WeiLian.getProperty("userId");
                result = userAction.getUserInfo(sessionId, userid);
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
            case REQ_CONTENT_CODE:
                // Every list load clears the unread social events and posts an IMPushMessageEvent.
                PushEventUtil.clearUnReadEvent(getApplicationContext());
                EventBus.getDefault().post(new IMPushMessageEvent());
                // Cleared before parsing, so load-more still works if the parse below throws.
                loadingMore = false;
                pullRefreshComplete();
                if (result != null) {
                    SocialListResponse response = (SocialListResponse) result;
                    if ("0".equals(response.getStatus())) {

                        try {
                            if (!TextUtils.isEmpty(response.getRow_count())) {
                                // rowCount keeps its old value when row_count is empty, while
                                // dataCount falls back to 0.
                                rowCount = Integer.parseInt(response.getRow_count());
                            }
                            String jsonData = JsonMananger.beanToJson(response);
                            // cacheJsonData writes only for page 1, so the cache always holds the
                            // first page.
                            cacheJsonData(jsonData);
                            List<SocialInfo> rowdata = response.getData();
                            dataCount = TextUtils.isEmpty(response.getRow_count())
                                    ? 0 : Integer.valueOf(response.getRow_count());
                            if (rowdata != null && rowdata.size() > 0) {
                                if (pageNo == 1) {
                                    setAdapterData(rowdata, false);
                                } else {
                                    setAdapterData(rowdata, true);
                                }

                                // The footer is shown only while rows remain, e.g. 25 total with
                                // 20 loaded; removing it first keeps it from being added twice.
                                if (dataCount > 0
                                        && dataCount > mAdapter.getDataSource().size()) {
                                    socialLv.removeFooterView(footView);
                                    socialLv.addFooterView(footView);
                                }
                            } else {
                                // An empty page hides the list only when nothing is displayed, so
                                // an empty later page keeps the rows already shown.
                                if (mAdapter == null || mAdapter.getDataSource().isEmpty()) {
                                    socialLv.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        NLog.e(TAG, response.getMessage());
                        NToast.longToast(this, "获取数据失败...");
                    }

                }
                break;
            case ADD_DIG_CODE:
                if (result != null) {
                    SocialResponse response = (SocialResponse) result;
                    if (response.getStatus().equals("0")) {
                        if (mDigRequestParm != null) {
                            ReviewInfo newDigInfo = new ReviewInfo();
                            newDigInfo.setCcnm(loginAccount);
                            newDigInfo.setCnickname(curUserNikeName);
                            newDigInfo.setCuserid(curUserId);
                            newDigInfo.setCcnt("");
                            // The new like is built locally from the login fields, with empty
                            // content, and handed to the adapter's listener at the stored
                            // position, so the list updates without a reload.
                            mDigRequestParm.digRequestResultListener.digSuccess(mDigRequestParm.position, newDigInfo);
                        }

                    } else {
                        NLog.e(TAG, response.getMessage());
                        NToast.longToast(this, "点赞失败...");
                    }
                }
                // Runs after any result that reached onSuccess, whatever its status, so likes are
                // enabled again.
                digEnable = true;
                break;
            case ADD_COMMENT_CODE:
                if (result != null) {
                    SocialResponse response = (SocialResponse) result;
                    if (response.getStatus().equals("0")) {
                        // As with likes, status "0" means success; the comment entry carries the
                        // sent text and goes to the stored listener and position.
                        hideEditTextInputSoftKey();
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
                        NToast.longToast(this, "评论发布失败...");
                    }
                }
                break;
            case REQ_GET_USERINFO_CODE:
                UserInfoResponse userInfoResponse = (UserInfoResponse) result;
                if ("0".equals(userInfoResponse.getStatus()) && userInfoResponse.getData() != null) {
                    curUserNikeName = userInfoResponse.getData().getCNickName();
                    // Saving the nickname lets the next onCreate skip the lookup; the cache entry
                    // is written only when both the user id and the response key are present.
                    WeiLian.setProperty("presh_key_nickname", curUserNikeName);
                    if (!TextUtils.isEmpty(curUserId) && !TextUtils.isEmpty(userInfoResponse.key)) {
                        UserInfoCacheManager.putUserInfo(curUserId, userInfoResponse.key, userInfoResponse.getData());
                    }
                } else {
                    NLog.e(TAG, userInfoResponse.getMessage());
                    NToast.longToast(this, "获取数据失败...");
                }
                break;
            default:
                break;
        }
    }

    private void pullRefreshComplete() {
        // Only page-1 loads end the refresh indicator, and they end it after a one-second delay.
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
    public void onFailure(int requestCode, int state, Object result) {
        // Any failed request, whatever its code, enables likes again and runs the refresh
        // completion.
        digEnable = true;
        pullRefreshComplete();
        // A failed later page is requested again on the next scroll.
        if (requestCode == REQ_CONTENT_CODE) {
            loadingMore = false;
            if (pageNo > 1) {
                // Undoes the increment made by the scroll listener, e.g. a failed page 3 sets
                // pageNo back to 2, so the next load-more asks for 3.
                pageNo--;
            }
        }
        NLog.i(TAG, result.toString());
        NToast.longToast(this, "获取数据失败...");
        super.onFailure(requestCode, state, result);
    }


    /**
     * Makes the list visible again in case an empty result hid it, then either replaces the
     * adapter data or appends to it.
     */
    private void setAdapterData(List<SocialInfo> datas, boolean isAdd) {
        socialLv.setVisibility(View.VISIBLE);
        if (isAdd) {
            mAdapter.getDataSource().addAll(datas);
        } else {
            mAdapter.setDataSource(datas);
        }
        mAdapter.notifyDataSetChanged();
        // On page 1 the list scrolls back to the top 200 ms later, after the data change has been
        // applied.
        if (pageNo == 1 && socialLv.getSelectedItemPosition() != 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    socialLv.setSelection(0);
                }
            }, 200);

        }
    }

    private void cacheJsonData(String jsonData) {
        Log4j.info("SocialFragemnt cacheJsonData :" + jsonData);
        // Only page 1 is cached; the old entry is cleared first, under the same curUserId key that
        // onCreate reads.
        if (!TextUtils.isEmpty(jsonData) && pageNo == 1) {
            CacheManager.clearCache(curUserId);
            CacheManager.writeObject(jsonData,
                    curUserId);
        }
    }

    /**
     * Holds the sheet most recently shown; each button listener dismisses it through this field.
     */
    static Dialog dlg;

    public Dialog showSheet(Context context) {

        dlg = new Dialog(context, R.style.ActionSheet);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.im_alert_dialog, null);
        // Asks for a width wider than any screen, so the sheet is laid out at the full width the
        // window allows.
        layout.setMinimumWidth(10000);
        TextView btn_pick_photo = (TextView) layout
                .findViewById(R.id.btn_pick_photo);
        TextView btn_take_photo = (TextView) layout
                .findViewById(R.id.btn_take_photo);
        TextView btn_use_link = (TextView) layout
                .findViewById(R.id.btn_user_link);
        TextView mCancel = (TextView) layout.findViewById(R.id.btn_cancle);
        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
                dlg.dismiss();
            }
        });
        btn_pick_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking photos needs mounted external storage; the picker gets a cache folder
                // under it, a maximum of 6 images, and the class name of PublicPhotoSocialActivity
                // as target_activity.
                String status = Environment.getExternalStorageState();
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(SocialActivity.this, MISActivity.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("select_count_mode", 1);
                    File cacheFolder = Environment.getExternalStorageDirectory();
                    String path = cacheFolder.getAbsolutePath() + "/" + Constants.DEFAULT_SAVE_IMAGE_PATH + "Cache/Image/";
                    intent.putExtra("max_select_count", 6);
                    intent.putExtra("image_cache_dir", path);
                    String className = PublicPhotoSocialActivity.class.getName();
                    intent.putExtra("target_activity", className);
                    startActivity(intent);
                } else {
                    NToast.longToast(SocialActivity.this, "请检查手机是否有SD卡");
                }

                // The sheet is dismissed whether or not storage was available.
                dlg.dismiss();
            }
        });
        btn_use_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickintent = new Intent(SocialActivity.this,
                        PublicUrlSocialActivity.class);
                startActivity(pickintent);
                dlg.dismiss();
            }
        });

        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // Anchors the sheet to the bottom of the window; tapping outside the sheet cancels it.
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();
        return dlg;
    }


    private void takePicture() {
        // 294: 拍照请求
        imageChooserManager = new ImageChooserManager(this,
                294, Constants.DEFAULT_SAVE_IMAGE_PATH + "Image", true);
        // Request code 294 here matches the camera check in onActivityResult; any failure in
        // choose is only printed, and the sheet is already dismissed.
        imageChooserManager.setImageChooserListener(this);
        try {
            imageChooserManager.choose();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {

    }

    @Override
    public void onImageChosen(final ChosenImage image) {
        // Starting the activity is posted to the UI thread; a null image opens nothing.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (image != null) {
                    Intent intent = new Intent(SocialActivity.this,
                            PublicPhotoSocialActivity.class);
                    ArrayList<String> mResultList = new ArrayList<String>();
                    // Passes a one-element list holding the original file path under
                    // select_result.
                    mResultList.add(image.getFilePathOriginal());
                    intent.putExtra("select_result",
                            mResultList);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void handleDigRequest(DigRequestParm parm) {
        // Stores the parameters for doInBackground and onSuccess; a tap while a like is pending is
        // turned away by the digEnable check.
        mDigRequestParm = parm;
        request(ADD_DIG_CODE, true);
    }

    @Override
    public void handleCommentRequest(CommentRequestParm parm) {
        mCommentRequestParm = parm;
        //弹出输入提示框
        messageBar.showMessageBar(View.VISIBLE);
        // Text-only mode for the comment input.
        messageBar.setOnlyText(true);
        messageBar.setOnMessageListener(new MessageBar.OnMessageListener() {
            @Override
            public void onMessage(String message) {
                // The text is stored before it is checked; an empty message or one over 120
                // characters (e.g. 121) shows a toast and keeps the bar open, while a valid one
                // closes the bar and sends the comment.
                mCommentRequestParm.commentContent = message;
                if (TextUtils.isEmpty(message)) {
                    ToastUtils.displayToast(SocialActivity.this, "评论不能为空");
                } else if (message.length() > 120) {
                    ToastUtils.displayToast(SocialActivity.this, "评论长度最多为120个字符");
                } else {
                    messageBar.setVisibility(View.GONE);
                    request(ADD_COMMENT_CODE, true);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the same posting sheet as the title bar's right button; the item is still passed
        // on to the base class.
        if (ITEM_EDIT == id) {
            showSheet(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 291: 选取图片, 294: 拍照
        if (resultCode == RESULT_OK && (requestCode == 291 || requestCode == 294)) {
            // Camera and picker results go to imageChooserManager, which then calls onImageChosen;
            // all other results go to the base class.
            imageChooserManager.submit(requestCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 监听back键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Only the first key-up of a back press is checked; an open message bar is closed and the
        // key is consumed, otherwise the base class handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (messageBar != null && messageBar.isShown()) {
                messageBar.setVisibility(View.GONE);
                consumed = true;
            }
        }
        if (!consumed) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    private void hideEditTextInputSoftKey() {
        if (messageBar != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the message bar's window token; this is called when the list is touched and
            // after a comment is sent.
            imm.hideSoftInputFromWindow(messageBar.getWindowToken(), 0);
        }
    }
}
