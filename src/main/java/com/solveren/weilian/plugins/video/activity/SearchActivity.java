/*
 * Drives the video search screen: on creation it requests the hot list, and typing in the field
 * swaps between a hot pane, a history pane and a result pane by toggling four layouts. Each
 * request code passed to request is matched again in doInBackground, onSuccess and onFailure, and
 * the keyword is read back from the edit text when the search runs. Searched keywords go into the
 * DBTools store, and the history adapter is refilled from that store after each change. EventBus
 * events, registered in initView and released in onDestroy, replay a keyword search or refresh the
 * history list.
 */
package com.solveren.weilian.plugins.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.plugins.video.adapter.VideoHotAdapter;
import com.solveren.weilian.plugins.video.adapter.VideoSearchHistoryAdapter;
import com.solveren.weilian.plugins.video.adapter.VideoSearchResultAdapter;
import com.solveren.weilian.plugins.video.api.SearchAction;
import com.solveren.weilian.plugins.video.greenDaoDb.DBTools;
import com.solveren.weilian.plugins.video.models.DelSearchHistoryEvent;
import com.solveren.weilian.plugins.video.models.VideoInfo;
import com.solveren.weilian.plugins.video.models.VideoResponse;
import com.solveren.weilian.plugins.video.models.VideoSearchHistoryInfo;
import com.solveren.weilian.plugins.video.models.VideoSearchInfo;
import com.solveren.weilian.plugins.video.response.ProgramsResponse;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SearchActivity extends NetworkBaseActivity implements View.OnClickListener, TextWatcher {
    /**
     * Request code for the keyword search; the same value selects the branch in doInBackground,
     * onSuccess and onFailure, so it must stay distinct from MSG_GET_RECOMMEND_PROGRAM_LIST.
     */
    public final int MSG_GET_KEYWORD_VIDEO_LIST = 1;
    private ListView mHotListView;
    private TextView mEmptyHotTv;
    private TextView mEmptyHistoryTv;
    private InputMethodManager inputMethodManager;
    private Context mContext;
    private SearchAction mSearchAction;
    private RelativeLayout mHotHistoryLayout;
    private LinearLayout mHotLayout;
    private LinearLayout mHistoryLayout;
    private ImageButton mBackImg;
    private EditText mInputEditText;
    private ImageButton mDelImg;
    /**
     * Its label text doubles as state: onClick reads it to decide between running a search and
     * closing the screen, while afterTextChanged and onSuccess rewrite it.
     */
    private Button mSeachOrCancelBtn;
    private ListView mHistoryListView;
    private VideoHotAdapter mVideoHotAdapter;
    private VideoSearchHistoryAdapter mVideoHistoryAdapter;
    private View mFootView;
    private Button delSearchHitoryBtn;
    private RelativeLayout mSearchResultLayout;
    private ListView mSearchResultListView;
    private VideoSearchResultAdapter mSearchResultAdapter;
    private TextView mEmptySearchTv;
    private DBTools mDBTools;
    public final int MSG_GET_RECOMMEND_PROGRAM_LIST = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_activity_search_layout);
        initView();

        // Loads the hot list right away; onSuccess switches to the hot pane once the reply
        // arrives.
        request(MSG_GET_RECOMMEND_PROGRAM_LIST, false);

    }

    private void initView() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // This registration is paired with the unregister in onDestroy; the two onEventMainThread
        // methods are the receivers.
        EventBus.getDefault().register(this);
        mContext = this;
        mDBTools = new DBTools(mContext);
        mSearchAction = new SearchAction(mContext);

        mSearchResultLayout = (RelativeLayout) findViewById(R.id.video_search_result_layout);

        mHotHistoryLayout = (RelativeLayout) findViewById(R.id.video_hot_and_history_layout);
        mHotLayout = (LinearLayout) findViewById(R.id.video_hot_layout);
        mHistoryLayout = (LinearLayout) findViewById(R.id.video_history_layout);

        mBackImg = (ImageButton) findViewById(R.id.video_search_back_btn);
        mBackImg.setOnClickListener(this);

        mInputEditText = (EditText) findViewById(R.id.video_input_edit_text);
        mInputEditText.addTextChangedListener(this);
        mDelImg = (ImageButton) findViewById(R.id.video_searh_delete_img);
        mDelImg.setOnClickListener(this);

        mSeachOrCancelBtn = (Button) findViewById(R.id.video_cancel_search_btn);
        mSeachOrCancelBtn.setOnClickListener(this);

        mEmptyHistoryTv = (TextView) findViewById(R.id.video_empty_hitory);
        mEmptyHotTv = (TextView) findViewById(R.id.video_empty_hot);

        mHotListView = (ListView) findViewById(R.id.video_hot_list_view);
        mVideoHotAdapter = new VideoHotAdapter(mContext);
        mHotListView.setAdapter(mVideoHotAdapter);
        mHotListView.setEmptyView(mEmptyHotTv);
        mHotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hot adapter items are VideoInfo; the program id and picture path travel as
                // extras to VideoDemandActivity.
                VideoInfo videoInfo = (VideoInfo) mVideoHotAdapter.getItem(position);

                Intent intent = new Intent(mContext, VideoDemandActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("program_id", videoInfo.programId);
                intent.putExtra("video_pic", videoInfo.videoImgPath);
                mContext.startActivity(intent);
            }
        });

        mHistoryListView = (ListView) findViewById(R.id.video_search_hitory_list_view);
        mVideoHistoryAdapter = new VideoSearchHistoryAdapter(mContext);
        mHistoryListView.setAdapter(mVideoHistoryAdapter);

        mFootView = View.inflate(this, R.layout.video_del_search_history_layout, null);
        mFootView.setVisibility(View.VISIBLE);
        // The clear-all button sits in a footer of the history list, so it scrolls with the
        // history entries.
        mHistoryListView.addFooterView(mFootView);
        delSearchHitoryBtn = (Button) mFootView.findViewById(R.id.video_search_history_del_all_btn);
        delSearchHitoryBtn.setOnClickListener(this);

        mEmptySearchTv = (TextView) findViewById(R.id.video_empty_search);
        mSearchResultListView = (ListView) findViewById(R.id.video_search_result_list_view);
        mSearchResultAdapter = new VideoSearchResultAdapter(mContext);
        mSearchResultListView.setAdapter(mSearchResultAdapter);
        // mEmptySearchTv takes the result list's place whenever the result adapter holds no items.
        mSearchResultListView.setEmptyView(mEmptySearchTv);
    }

    @Override
    protected void onResume() {
        // Rebuilds the history list from the database each time the screen comes to the front,
        // hiding the list when no keywords are stored, so the list matches the stored keywords.
        List<VideoSearchHistoryInfo> allHistoryList = mDBTools.convertToVideoSearchHistoryInfos();
        if (allHistoryList == null || allHistoryList.size() <= 0) {
            mHistoryListView.setVisibility(View.GONE);

        } else {
            mVideoHistoryAdapter.removeAll();
            mVideoHistoryAdapter.addData(mDBTools.convertToVideoSearchHistoryInfos());
            mVideoHistoryAdapter.notifyDataSetChanged();
            mHistoryListView.setVisibility(View.VISIBLE);

        }
        super.onResume();
    }

    @Override
    public Object doInBackground(int requsetCode) throws HttpException {
        switch (requsetCode) {
            case MSG_GET_KEYWORD_VIDEO_LIST:
                // The keyword is taken from the field when the request runs, not when it was
                // issued; trimming keeps leading and trailing spaces out of the query.
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                String input = mInputEditText.getText().toString().trim();
                // Only page 1 with a size of 10 is requested, and nothing here asks for further
                // pages.
                return mSearchAction.getKeywordVideoList(input, 1, 10);
            case MSG_GET_RECOMMEND_PROGRAM_LIST:
                // The hot list is likewise limited to page 1 with a size of 10.
                return mSearchAction.getHotVideos(1, 10);

        }
        // Codes not handled here fall through to the base class.
        return super.doInBackground(requsetCode);
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        switch (requestCode) {
            case MSG_GET_KEYWORD_VIDEO_LIST:
                hideLoadDialog();
                ProgramsResponse programResponse = (ProgramsResponse) result;
                if (programResponse != null && programResponse.data != null && programResponse.data.size() > 0) {
                    showSearchResultLayout();
                    mSearchResultAdapter.removeAll();
                    // A search with results flips the button to the cancel label, so the next tap
                    // closes the screen instead of searching again.
                    mSeachOrCancelBtn.setText("取消");
                    mSearchResultAdapter.addData(programResponse.data);
                    mSearchResultAdapter.notifyDataSetChanged();
                } else {
                    // Even with no results, the keyword is recorded in history and the result pane
                    // is shown, emptied, where mEmptySearchTv serves as the empty view. The return
                    // skips super.onSuccess.
                    NToast.shortToast(mContext, "无此视频，请重新搜索");
                    mSearchResultAdapter.removeAll();
                    mSearchResultAdapter.notifyDataSetChanged();
                    showSearchResultLayout();
                    return;
                }
                break;
            case MSG_GET_RECOMMEND_PROGRAM_LIST:
                // The hot pane is shown before the data check, so on an empty reply it still
                // appears, with mEmptyHotTv as the empty view.
                showHotSearchLayout();
                VideoResponse videoBeans = (VideoResponse) result;
                if (videoBeans != null && videoBeans.data != null && videoBeans.data.size() > 0) {
                    mVideoHotAdapter.removeAll();
                    mVideoHotAdapter.addData(videoBeans.data);
                    mVideoHotAdapter.notifyDataSetChanged();
                } else {
                    NToast.shortToast(mContext, "加载热门搜索失败");
                    // As in the empty search case, the return skips super.onSuccess.
                    return;
                }
                break;

        }
        super.onSuccess(requestCode, result);
    }

    /**
     * Records the current keyword in history, reloads the history adapter from the database and
     * switches to the result pane. For a blank trimmed keyword all of this is skipped, so the
     * history entry and the pane switch only happen together.
     */
    private void showSearchResultLayout() {
        String input = mInputEditText.getText().toString().trim();
        if(!TextUtils.isEmpty(input)){
            mDBTools.addVideoSearchHistory(input);
            mVideoHistoryAdapter.removeAll();
            mVideoHistoryAdapter.addData(mDBTools.convertToVideoSearchHistoryInfos());
            mVideoHistoryAdapter.notifyDataSetChanged();

            mHistoryListView.setVisibility(View.VISIBLE);
            mSearchResultLayout.setVisibility(View.VISIBLE);
            // Hiding the shared container removes both the hot and the history panes from view.
            mHotHistoryLayout.setVisibility(View.GONE);
            mHotLayout.setVisibility(View.GONE);
            mHistoryLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Result pane off, container on with only the hot list; used when the field is empty and when
     * the hot list arrives.
     */
    private void showHotSearchLayout() {
        mSearchResultLayout.setVisibility(View.GONE);
        mHotHistoryLayout.setVisibility(View.VISIBLE);
        mHotLayout.setVisibility(View.VISIBLE);
        mHistoryLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(int requestCode, int state, Object result) {
        super.onFailure(requestCode, state, result);
        switch (requestCode) {
            case MSG_GET_KEYWORD_VIDEO_LIST:
                hideLoadDialog();
                // A failed search still stores the keyword, rebuilds the history list and makes
                // the clear-all footer visible.
                mDBTools.addVideoSearchHistory(mInputEditText.getText().toString().trim());
                mVideoHistoryAdapter.removeAll();
                mVideoHistoryAdapter.addData(mDBTools.convertToVideoSearchHistoryInfos());
                mVideoHistoryAdapter.notifyDataSetChanged();
                mFootView.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Dropping the EventBus registration stops events from reaching this finished activity.
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        super.onDestroy();
    }

    public void onEventMainThread(VideoSearchInfo event) {
        if (event != null && !TextUtils.isEmpty(event.getKeyword())) {
            // Clearing first runs afterTextChanged through the empty case before the keyword sets
            // the search label and history pane; the text must be set before request because
            // doInBackground reads the keyword from the field.
            mInputEditText.setText("");
            mInputEditText.setText(event.getKeyword());
            request(MSG_GET_KEYWORD_VIDEO_LIST, false);
        }

    }

    public void onEventMainThread(DelSearchHistoryEvent event) {
        if (event != null) {
            // Rereads the stored keywords after a deletion; with none left the adapter is emptied
            // and the list hidden, otherwise it is refilled and shown.
            List<VideoSearchHistoryInfo> allHistoryList = mDBTools.convertToVideoSearchHistoryInfos();
            if (allHistoryList == null || allHistoryList.size() <= 0) {
                mVideoHistoryAdapter.removeAll();
                mVideoHistoryAdapter.notifyDataSetChanged();
                mHistoryListView.setVisibility(View.GONE);

            } else {
                mVideoHistoryAdapter.removeAll();
                mVideoHistoryAdapter.addData(mDBTools.convertToVideoSearchHistoryInfos());
                mVideoHistoryAdapter.notifyDataSetChanged();
                mHistoryListView.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_search_back_btn:
                finish();
                break;
            case R.id.video_searh_delete_img:
                mInputEditText.setText("");
                break;
            case R.id.video_cancel_search_btn:
                // Example: typing two spaces gives the search label, since afterTextChanged tests
                // the untrimmed text, but the trimmed input below is empty, so the toast shows and
                // no request is sent.
                String text = mSeachOrCancelBtn.getText().toString().trim();
                if ("搜索".equals(text)) {
                    String input = mInputEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(input)) {
                        NToast.showToast(mContext, "搜索不能为空", 0);
                        return;
                    }
                    // The loading dialog shown here is dismissed by hideLoadDialog in onSuccess or
                    // onFailure.
                    showLoadDialog("搜索中");
                    request(MSG_GET_KEYWORD_VIDEO_LIST, false);
                } else if ("取消".equals(text)) {
                    finish();
                }
                break;
            case R.id.video_search_history_del_all_btn:
                // The adapter is cleared only when the database delete reports success; otherwise
                // the list is left as it was, and visible.
                if (mDBTools.deleteAllSearchVideoHistorys()) {
                    mVideoHistoryAdapter.removeAll();
                    mVideoHistoryAdapter.notifyDataSetChanged();
                    mHistoryListView.setVisibility(View.GONE);
                } else {
                    mHistoryListView.setVisibility(View.VISIBLE);
                }

                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty or null text gives the cancel label, hides the delete icon and shows the hot pane;
        // any non-empty text, even spaces, gives the search label and the history pane.
        if (s != null) {
            if (TextUtils.isEmpty(s.toString())) {
                mSeachOrCancelBtn.setText("取消");
                mDelImg.setVisibility(View.GONE);
                showHotSearchLayout();
            } else {
                mSeachOrCancelBtn.setText("搜索");
                mDelImg.setVisibility(View.VISIBLE);
                showSearchHitoryLayout();

            }
        } else {
            mSeachOrCancelBtn.setText("取消");
            mDelImg.setVisibility(View.GONE);
            showHotSearchLayout();
        }
    }

    /**
     * Container on with only the history pane and the result pane off; shown while the user is
     * typing.
     */
    private void showSearchHitoryLayout() {
        mSearchResultLayout.setVisibility(View.GONE);
        mHotHistoryLayout.setVisibility(View.VISIBLE);
        mHotLayout.setVisibility(View.GONE);
        mHistoryLayout.setVisibility(View.VISIBLE);
    }


}
