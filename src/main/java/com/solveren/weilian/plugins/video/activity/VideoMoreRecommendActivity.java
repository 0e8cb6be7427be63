/*
 * Shows recommended programs for one category in a paged grid. Every load is a chain of two
 * requests: MSG_GET_RECOMMEND_COUNT fetches the total count for the category in mRemarks, and its
 * success starts MSG_GET_RECOMMEND_WITH_PAGE for page mDataPage of mDataPageSize items, whose rows
 * are appended to the adapter. Scrolling to the last item increments mDataPage and restarts the
 * chain, while pull-to-refresh resets to page 1. The loadingMore flag stops a second scroll load
 * from starting while one is still in progress. The title shows the "programType" extra, the exit
 * button closes the screen and the search area opens SearchActivity.
 */
package com.solveren.weilian.plugins.video.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.pullrefresh.widget.PullRefreshLayout;
import com.sd.core.network.http.HttpException;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.plugins.video.adapter.VideoMoreRecommendAdapter;
import com.solveren.weilian.plugins.video.api.VideoGetRecommendAction;
import com.solveren.weilian.plugins.video.response.PageInfoResponse;
import com.solveren.weilian.plugins.video.response.ProgramRecommendResponse;

public class VideoMoreRecommendActivity extends NetworkBaseActivity implements
		View.OnClickListener, PullRefreshLayout.OnRefreshListener {
	private Context mContext;
	private ImageButton mExitBtn;
	private LinearLayout mSearchLayout;
	private TextView mRecommendTypeTv;
	private PullRefreshLayout mPullRefreshLayout;
	private GridView mRecommendGridView;
	private VideoMoreRecommendAdapter mRecommendAdapter;
	private VideoGetRecommendAction mVideoGetRecommendAction;

	private final int MSG_GET_RECOMMEND_COUNT = 1;
	private final int MSG_GET_RECOMMEND_WITH_PAGE = 2;

	/**
	 * Both values are read from the launching intent in getInfo; mRemarks is sent with every
	 * request.
	 */
	private String mProgramType;
	private String mRemarks;
	public int mDataTotal;
	/**
	 * Paging state: 8 items per page, mDataPage is the 1-based page to fetch next, mDataTotal
	 * comes from the count request, and mDataPageNum is the page count derived from it.
	 */
	public int mDataPageSize = 8;
	public int mDataPageNum;
	public int mDataPage = 1;

	private TextView mEmptyTv;

	/**
	 * Once onRefresh sets this, an empty count response no longer swaps the grid for the empty
	 * text.
	 */
	private boolean refreshFlag = false;
	private int visibleLastIndex = 0;
	private int visibleItemCount = 0;
	private boolean loadingMore = false; // 正在加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity_more_recommend_layout);
		getInfo();
		initView();
		showLoadDialog("");
		request(MSG_GET_RECOMMEND_COUNT, false);
	}

	private void getInfo() {
		mProgramType = getIntent().getStringExtra("programType");
		mRemarks = getIntent().getStringExtra("remaks");
	}

	private void initView() {
		mContext = this;
		mExitBtn = (ImageButton) findViewById(R.id.video_exit_btn);
		mExitBtn.setOnClickListener(this);
		mSearchLayout = (LinearLayout) findViewById(R.id.video_search_layout);
		mSearchLayout.setOnClickListener(this);
		mRecommendTypeTv = (TextView) findViewById(R.id.video_program_name_tv);
		mRecommendTypeTv.setText(mProgramType);
		mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.video_more_recommend_pull_refresh_layout);
		mPullRefreshLayout.setOnRefreshListener(this);
		mRecommendGridView = (GridView) findViewById(R.id.video_recommend_grid_view);
		mPullRefreshLayout.setTargetAbsListView(mRecommendGridView);
		mRecommendAdapter = new VideoMoreRecommendAdapter(mContext);
		mRecommendGridView.setAdapter(mRecommendAdapter);
		mRecommendGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible cell; for example, a first visible item of 4 with 8
				// visible gives 11.
				visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int itemsLastIndex = mRecommendAdapter.getCount() - 1; // 数据集最后一项的索引
				int lastIndex = itemsLastIndex;
				// A load is considered only when scrolling has stopped and the last adapter item
				// is on screen.
				if (scrollState == SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {
					// The list is complete once the adapter holds mDataTotal rows; a total of 0
					// skips this check and allows another load.
					if (mDataTotal > 0
							&& mRecommendAdapter.getCount() == mDataTotal) {
						showToast("没有更多数据...");
					} else if (!loadingMore) {
						loadingMore = true;
						// The page is advanced before the request is sent, and onFailure steps it
						// back.
						mDataPage++;
						// The chain restarts at the count request, so the total is refreshed
						// before the next page is fetched.
						request(MSG_GET_RECOMMEND_COUNT, false);
					}
				}
			}
		});
		mEmptyTv = (TextView) findViewById(R.id.video_recommend_empty_tv);
		mVideoGetRecommendAction = new VideoGetRecommendAction(mContext);
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		Object result = null;
		switch (requsetCode) {
		case MSG_GET_RECOMMEND_COUNT:
			result = mVideoGetRecommendAction.getRecommendProgramCount(mRemarks);
			break;

		case MSG_GET_RECOMMEND_WITH_PAGE:
			result = mVideoGetRecommendAction.getRecommendProgramVideo(mRemarks,
					mDataPage, mDataPageSize);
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
		case MSG_GET_RECOMMEND_COUNT:
			stopRefreshing();
			PageInfoResponse pageSumBean = (PageInfoResponse) result;
			// A missing or empty count is treated as no data; loadingMore is cleared so that a
			// later scroll can try again.
			if (pageSumBean == null || pageSumBean.getData() == null
					|| "".equals(pageSumBean.getData())) {
				if (!refreshFlag) {
					mRecommendGridView.setVisibility(View.GONE);
					mEmptyTv.setVisibility(View.VISIBLE);
				}
				loadingMore = false;
				hideLoadDialog();
				return;
			}
			// A non-numeric count makes parseInt throw. Page count example: a total of 20 with a
			// page size of 8 gives 20%8=4, so 2+1 = 3 pages, and a total of 16 gives exactly 2.
			mDataTotal = Integer.parseInt(pageSumBean.getData());
			if (mDataTotal % mDataPageSize != 0) {
				mDataPageNum = mDataTotal / mDataPageSize + 1;
			} else {
				mDataPageNum = mDataTotal / mDataPageSize;
			}
			request(MSG_GET_RECOMMEND_WITH_PAGE, false);
			break;

		case MSG_GET_RECOMMEND_WITH_PAGE:
			stopRefreshing();
			loadingMore = false;
			ProgramRecommendResponse recommendResponse = (ProgramRecommendResponse) result;
			if(recommendResponse == null) {
				if (mDataPage == 1) {
					mRecommendGridView.setVisibility(View.GONE);
					mEmptyTv.setVisibility(View.VISIBLE);
				}
				break;
			}
			if (recommendResponse.getData() != null
					&& recommendResponse.getData().size() > 0) {
				// On page 1 (the first load or a refresh) the old rows are cleared first, so a
				// refresh replaces the list instead of appending to it.
				if (mDataPage == 1 && mRecommendAdapter.getDataSet() != null
						&& mRecommendAdapter.getDataSet().size() > 0) {
					mRecommendAdapter.removeAll();
				}
				mRecommendAdapter.addData(recommendResponse.getData());
				mRecommendAdapter.notifyDataSetChanged();

				mRecommendGridView.setVisibility(View.VISIBLE);
				mEmptyTv.setVisibility(View.GONE);
			} else {
				// An empty page after page 1 leaves the rows already shown in place.
				if (mDataPage == 1) {
					mRecommendGridView.setVisibility(View.GONE);
					mEmptyTv.setVisibility(View.VISIBLE);
				}
			}
			break;
		}
		// This is also reached after a successful count, so the dialog closes before the page
		// request returns.
		hideLoadDialog();
		super.onSuccess(requestCode, result);
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		loadingMore = false;
		// Undoes the page increment made by the scroll listener; page 1 is never decremented.
		if (mDataPage > 1) {
			mDataPage--;
		}
		stopRefreshing();
		hideLoadDialog();
		super.onFailure(requestCode, state, result);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.video_exit_btn:
			finish();
			break;

		case R.id.video_search_layout:
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		showLoadDialog("刷新中");
		// A refresh always starts again from the first page.
		mDataPage = 1;
		refreshFlag = true;
		request(MSG_GET_RECOMMEND_COUNT, false);
	}

	private void stopRefreshing() {
		// The refresh spinner is cleared 2000 ms later rather than immediately.
		mPullRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullRefreshLayout.setRefreshing(false);
			}
		}, 2000);
	}
}
