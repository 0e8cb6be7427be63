/*
 * Reads a programme's sub-videos from the video API: the count or page information, and the videos
 * page by page. Both methods build a method name and a JSON data field from the program id and
 * post only when the network is available. A non-empty parsed reply is cached under the hash of
 * the data JSON, and otherwise the cached object is returned. A request repeated offline therefore
 * returns the last stored reply for the same parameters.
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
import com.solveren.weilian.plugins.video.models.VideoResponse;
import com.solveren.weilian.plugins.video.request.ResouceRequest;
import com.solveren.weilian.plugins.video.response.PageInfoResponse;

public class VideoDetailAction extends BaseAction {
	private final static String TAG = VideoDetailAction.class.getSimpleName();
	private final static String METHOD = "method";
	private final static String METHOD_PROGRAM_VIDEO_COUNT = "gxtv.programsubvideo.count";
	private final static String METHOD_PROGRAM_VIDEO_LIST = "gxtv.programsubvideo.list";

	public VideoDetailAction(Context context) {
		super(context);
		if (httpManager != null)
			httpManager.addHeader("Content-Type", "text/html");
	}

	/**
	 * Returns the parsed PageInfoResponse, the cached one when no reply text is available, or an
	 * empty response if an exception follows its creation.
	 */
	public PageInfoResponse getProgramVideoCount(String program_id) {
		PageInfoResponse response = null;
		String result = null;

		ResouceRequest requestResult = new ResouceRequest();
		requestResult.setResource_name(program_id);
		requestResult.setResource_url(METHOD_PROGRAM_VIDEO_COUNT);
		requestResult.setResource_page(0);
		try {
			// 第一步：配置请求的url、params
			String url = getURLAboutVideo(AppConfig.getVideoDomain());
			RequestParams params = new RequestParams();
			params.put(METHOD, METHOD_PROGRAM_VIDEO_COUNT);
			ParamBean paramBean = new ParamBean();
			paramBean.program_id = program_id;
			String paramStr = beanTojson(paramBean);
			NLog.e(TAG, "paramStr==========" + paramStr);
			params.put("data", paramStr);
			// Only program_id enters the data JSON, so one count entry is cached per programme.
			String cacheKey = String.valueOf(paramStr.hashCode());
			response = new PageInfoResponse();
			// 第二步：由网络获取结果
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				result = httpManager.post(mContext, url,
						getRequestParamsNew(params, true), true);
				NLog.e(TAG, "result ==" + result);
			}

			// 第三步：缓存结果
			if (!TextUtils.isEmpty(result)) {
				requestResult.setResource_content(result);
				response = jsonToBean(result, PageInfoResponse.class);
				CacheManager.clearCache(cacheKey);
				CacheManager.writeObject(response, cacheKey);
			} else {
				response = (PageInfoResponse) CacheManager.readObject(cacheKey);
			}
		} catch (Exception e) {
		}
		return response;
	}

	/**
	 * Returns one page of a programme's sub-videos, resolved the same way as the count: parsed
	 * reply, cached copy, or an empty VideoResponse after a late exception.
	 */
	public VideoResponse getProgramVideoList(String program_id, int page_no,
			int page_size) {
		VideoResponse response = null;
		String result = null;

		ResouceRequest requestResult = new ResouceRequest();
		requestResult.setResource_name(program_id);
		requestResult.setResource_url(METHOD_PROGRAM_VIDEO_LIST);
		requestResult.setResource_page(page_no);
		try {
			// 第一步：配置请求的url、params
			String url = getURLAboutVideo(AppConfig.getVideoDomain());
			RequestParams params = new RequestParams();
			params.put(METHOD, METHOD_PROGRAM_VIDEO_LIST);
			ParamBean paramBean = new ParamBean();
			paramBean.program_id = program_id;
			paramBean.page_no = page_no;
			paramBean.page_size = page_size;
			String paramStr = beanTojson(paramBean);
			NLog.e(TAG, "paramStr==========" + paramStr);
			params.put("data", paramStr);
			// Each combination of program_id, page_no and page_size gives its own key; for
			// example, page 1 and page 2 of the same programme at size 20 are two entries.
			String cacheKey = String.valueOf(paramStr.hashCode());
			response = new VideoResponse();
			// 第二步：由网络获取结果
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				result = httpManager.post(mContext, url,
						getRequestParamsNew(params, true), true);
			}
			// This log runs outside the network check, so offline it prints a null result before
			// the cache branch.
			NLog.e(TAG, "result ==" + result);
			// 第三步：缓存结果
			if (!TextUtils.isEmpty(result)) {
				requestResult.setResource_content(result);
				response = jsonToBean(result, VideoResponse.class);
				CacheManager.clearCache(cacheKey);
				CacheManager.writeObject(response, cacheKey);
			} else {
				// Reached offline or on an empty body; the cached page replaces the empty response
				// created above.
				response = (VideoResponse) CacheManager.readObject(cacheKey);
			}
		} catch (Exception e) {
		}
		return response;
	}
}
