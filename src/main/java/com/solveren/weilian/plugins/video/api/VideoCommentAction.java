/*
 * Posts a new comment on a video and reads a video's comment list page by page, both through the
 * video API as a method name plus a JSON data field. Adding a comment goes straight to the
 * network, with no availability check and no cache. The list takes the cached path: post when
 * online and store a non-empty reply under a key derived from the data JSON, or return the cached
 * copy otherwise. Exceptions inside either try are caught and end the method with whatever
 * response it held.
 */
package com.solveren.weilian.plugins.video.api;

import android.content.Context;
import android.text.TextUtils;

import com.sd.core.common.CacheManager;
import com.sd.core.network.http.RequestParams;
import com.sd.core.utils.NLog;
import com.solveren.common.utils.NetworkUtils;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.basic.api.BaseAction;
import com.solveren.weilian.plugins.video.models.ParamBean;
import com.solveren.weilian.plugins.video.request.ResouceRequest;
import com.solveren.weilian.plugins.video.response.BaseResponse;
import com.solveren.weilian.plugins.video.response.CommentResponse;

public class VideoCommentAction extends BaseAction {
	private final static String TAG = VideoCommentAction.class.getSimpleName();
	private final static String METHOD = "method";
	private final static String METHOD_COMMENT_ADD = "gxtv.videoComment.add";
	private final static String METHOD_VIDEO_COMMENT_LIST = "gxtv.videoComment.list";

	public VideoCommentAction(Context context) {
		super(context);
		if (httpManager != null)
			httpManager.addHeader("Content-Type", "text/html");
	}

	/**
	 * 添加精彩视频评论
	 * 
	 * @param video_id
	 * @param user_id
	 * @param sessionId
	 * @param comments
	 * @return
	 */
	public BaseResponse addVideoComment(String video_id, String user_id,
			String sessionId, String comments) {
		// Stays null only if an exception is thrown before the empty response is created.
		BaseResponse response = null;
		try {
			// 第一步：配置请求的url、params
			String url = getURLAboutVideo(AppConfig.getVideoDomain());
			RequestParams params = new RequestParams();
			params.put(METHOD, METHOD_COMMENT_ADD);
			ParamBean paramBean = new ParamBean();
			paramBean.video_id = video_id;
			paramBean.user_id = user_id;
			paramBean.sessionId = sessionId;
			paramBean.comments = comments;
			String paramStr = beanTojson(paramBean);
			params.put("data", paramStr);

			// Because this empty response exists before the post, an empty reply returns it rather
			// than null.
			response = new BaseResponse();
			// 第二步：由网络获取结果
			String result= httpManager.post(mContext, url,
					getRequestParamsNew(params, true), true);
			NLog.e(TAG, "result ==" + result);

			// 第三步：解析结果
			if (!TextUtils.isEmpty(result)) {
				response = jsonToBean(result, BaseResponse.class);
			}
		} catch (Exception e) {
		}
		return response;
	}

	/**
	 * 取得精彩视频的评论列表
	 * 
	 * @param video_id
	 * @param page_no
	 * @param page_count
	 * @return
	 */
	public CommentResponse getVideoProductCommentList(String video_id,
			int page_no, int page_count) {
		// Returns the parsed comment page, the cached page when no reply text arrives, or an empty
		// CommentResponse if an exception follows its creation.
		CommentResponse response = null;
		String result = null;

		ResouceRequest requestResult = new ResouceRequest();
		requestResult.setResource_name(video_id);
		requestResult.setResource_url(METHOD_VIDEO_COMMENT_LIST);
		requestResult.setResource_page(page_no);
		try {
			// 第一步：配置请求的url、params
			String url = getURLAboutVideo(AppConfig.getVideoDomain());
			RequestParams params = new RequestParams();
			params.put(METHOD, METHOD_VIDEO_COMMENT_LIST);
			ParamBean paramBean = new ParamBean();
			paramBean.video_id = video_id;
			paramBean.page_no = page_no;
			// The page_count argument is sent under the name page_size.
			paramBean.page_size = page_count;
			String paramStr = beanTojson(paramBean);
			NLog.e(TAG, "paramStr==========" + paramStr);
			params.put("data", paramStr);
			// video_id, page number and page size all enter the key, so each page of each video's
			// comments has its own entry.
			String cacheKey = String.valueOf(paramStr.hashCode());
			response = new CommentResponse();
			// 第二步：由网络获取结果
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				result = httpManager.post(mContext, url,
						getRequestParamsNew(params, true), true);
				NLog.e(TAG, "result==" + result);
			}

			// 第三步：缓存结果
			if (!TextUtils.isEmpty(result)) {
				String str=result;
				requestResult.setResource_content(str);
				response = jsonToBean(str, CommentResponse.class);
				CacheManager.clearCache(cacheKey);
				CacheManager.writeObject(response, cacheKey);
			} else {
				// Reached offline or on an empty body; the cached page replaces the empty response
				// created above.
				response = (CommentResponse) CacheManager.readObject(cacheKey);
			}
		} catch (Exception e) {
		}

		return response;
	}
}
