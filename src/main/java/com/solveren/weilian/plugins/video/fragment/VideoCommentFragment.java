/*
 * Shows the comment list for one video and lets the user post a new comment. The host passes the
 * video and user ids through GetVideoCommentWithId, which starts the list request. The base
 * fragment's request calls run doInBackground with a request code, then deliver the result to
 * onSuccess with the same code. Typing toggles the submit button. A click stores the trimmed text
 * in a field and requests the add call. A successful add clears the input and reloads the list.
 */
package com.solveren.weilian.plugins.video.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;
import com.solveren.huanbao.R;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.ui.NetworkBaseFragment;
import com.solveren.weilian.plugins.video.adapter.CommentAdapter;
import com.solveren.weilian.plugins.video.api.VideoCommentAction;
import com.solveren.weilian.plugins.video.listeners.GetVideoCommentListener;
import com.solveren.weilian.plugins.video.response.BaseResponse;
import com.solveren.weilian.plugins.video.response.CommentResponse;
import com.solveren.weilian.plugins.video.utils.StringUtils;

/**
 * 视频评论列表
 */
public class VideoCommentFragment extends NetworkBaseFragment implements View.OnClickListener, GetVideoCommentListener, TextWatcher {

	private Activity mActivity;
	private Context mContext;
	private Button mSubmitBtn;
	private TextView mEmptyTv;
	private TextView mCommentNumberTv;
	private ListView mCommentListView;
	private CommentAdapter mCommentAdapter;
	private EditText mInputEditText;
	private VideoCommentAction mVideoCommentAction;

	// 接口方法标识
	public final int MSG_VIDEO_COMMENT_LIST = 1; // 视频评论列表
	/**
	 * Request codes passed to request(); the same value selects the service call in doInBackground
	 * and the result handling in onSuccess.
	 */
	public final int MSG_VIDEO_COMMENT_ADD = 2; // 视频评论添加
	private String mVideoId; // 视频ID
	private String mUserId; // 用户id
	/**
	 * Holds the text between the submit click and the add result; onSuccess resets it to null once
	 * the add call returns.
	 */
	private String comment; // 回复内容

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		mContext = getActivity();
		mVideoCommentAction = new VideoCommentAction(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_fragment_comment_layout, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mSubmitBtn = (Button) view.findViewById(R.id.comment_submit_btn);
		mSubmitBtn.setOnClickListener(this);

		mInputEditText = (EditText) view.findViewById(R.id.comment_input_edit_text);
		mInputEditText.addTextChangedListener(this);


		mEmptyTv = (TextView) view.findViewById(R.id.comment_empty_tv);
		mCommentNumberTv = (TextView) view.findViewById(R.id.comment_number_tv);
		mCommentListView = (ListView) view.findViewById(R.id.comment_list_view);
		mCommentListView.setEmptyView(mEmptyTv);
		mCommentAdapter = new CommentAdapter(mContext);
		mCommentListView.setAdapter(mCommentAdapter);
	}

	@Override
	public Object doInBackground(int requsetCode) throws HttpException {
		Object object;
		switch (requsetCode) {
			case MSG_VIDEO_COMMENT_LIST: // 视频评论列表
				// Always asks for page 1 with up to 100 items, so the count label shows the size
				// of this page rather than a server-side total.
				object = this.mVideoCommentAction.getVideoProductCommentList(mVideoId, 1, 100);
				break;
			case MSG_VIDEO_COMMENT_ADD: // 回复
				// Guards against an add request arriving after comment was cleared; the base
				// implementation then supplies the result.
				if(!TextUtils.isEmpty(this.comment)){
					String comment = StringUtils.replaceWithToString(this.comment);
					String sessionId = WeiLian.getProperty("sessionId");
                    object = this.mVideoCommentAction.addVideoComment(mVideoId, mUserId, sessionId, comment);
				}else{
					object = super.doInBackground(requsetCode);
				}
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
			case MSG_VIDEO_COMMENT_LIST: // 视频评论列表
				CommentResponse commentResponse = (CommentResponse) result;
				if (commentResponse != null && commentResponse.data != null && commentResponse.data.size() > 0) {
					if (isAdded()) {
						// isAdded guards getResources(), which needs the fragment to be attached
						// to its activity.
						mCommentNumberTv.setText(getResources().getString(R.string.video_comment_count, commentResponse.data.size()));
					}
					mCommentAdapter.removeAll();// 先把数据清空
					mCommentAdapter.addData(commentResponse.data); // 刷新列表数据
					mCommentAdapter.notifyDataSetChanged();
				} else {
					if (isAdded()) {
						mCommentNumberTv.setText(getResources().getString(R.string.video_comment_count, 0));
					}
					// Returns before super.onSuccess and leaves the adapter's current rows in
					// place, so an empty reply only resets the count label.
					return;
				}
				break;
			case MSG_VIDEO_COMMENT_ADD:
				// Cleared before the result is checked, so a failed add needs a new click, which
				// copies the input text again.
				comment = null;
				BaseResponse base = (BaseResponse) result;
				if (base == null){
					NToast.shortToast(mContext, "评论失败！");
				} else {
					boolean ret = base.getIs_success();
					if (ret) {
						mInputEditText.setText("");
						NToast.shortToast(mContext, "评论成功！");
						// 评论成功的时候刷新评论列表
						request(MSG_VIDEO_COMMENT_LIST, false);
						// Set explicitly because setText("") may not hide the button through
						// onTextChanged if the field was already empty.
						mSubmitBtn.setVisibility(View.GONE);
					} else {
						NToast.shortToast(mContext, "评论失败！");
					}
				}
				break;
		}
		super.onSuccess(requestCode, result);
	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		super.onFailure(requestCode, state, result);
	}

	/**
	 * 点击事件的监听
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.comment_submit_btn: // 提交按钮
				// Trimming means whitespace-only input does nothing, even though onTextChanged
				// still shows the button for it.
				String inputString = mInputEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(inputString)) {
					comment = inputString;
					request(MSG_VIDEO_COMMENT_ADD, false);
				}
				break;
		}
	}

	/**
	 * 接收视频ID和用户ID
	 * @param videoId
	 * @param userId
	 */
	@Override
	public void GetVideoCommentWithId(String videoId, String userId) {
		// An empty videoId neither replaces the stored id nor triggers a list request.
		if (!TextUtils.isEmpty(videoId)) {
			mVideoId = videoId;
			// 获取视频的评论列表
			request(MSG_VIDEO_COMMENT_LIST, false);
		}
		// userId is stored after the list request is issued; only the add call uses it.
		if (!TextUtils.isEmpty(userId)) {
			mUserId = userId;
		}
	}

	/** 文字改变监听 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Any non-empty text, including spaces, shows the button; emptying the field hides it
		// again.
		if (null != s && s.toString().length() > 0) {
			mSubmitBtn.setVisibility(View.VISIBLE);
		} else if (null != s && TextUtils.isEmpty(s.toString())) {
			mSubmitBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
