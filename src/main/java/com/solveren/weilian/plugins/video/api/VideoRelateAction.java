/*
 * Fetches the list of videos related to one video, one page at a time, from the video service,
 * with a cache fallback. It puts the video id, page number and page size into a JSON "data"
 * parameter and posts it only when the network is available. A non-empty reply is parsed into a
 * VideoResponse and replaces the cache entry keyed by the hash of that JSON. An empty reply reads
 * the cached entry instead. Exceptions are swallowed, so the caller may receive null or an empty
 * response.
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

/**
 * 相关推荐的列表
 */
public class VideoRelateAction extends BaseAction {
	private static final String TAG = VideoRelateAction.class.getSimpleName();
	private static final String METHOD = "method";
	// 相关推荐的列表
	private static final String METHOD_RELATE_LIST = "gxtv.videorelatevideo.list";

	public VideoRelateAction(Context context) {
		super(context);
		if (httpManager != null) {
			httpManager.addHeader("Content-Type", "text/html");
		}
	}

	/** 相关推荐的列表 */
	public VideoResponse getVideoRelateList(String video_id, int page_no,
			int page_size) {
		VideoResponse response = null; // 返回集合
		// 缓存始
		ResouceRequest resource = new ResouceRequest();
		resource.setResource_name(video_id);
		resource.setResource_url(METHOD_RELATE_LIST);
		resource.setResource_page(page_no);
		// 缓存末

		String result = null;
		try {
			String tempUrl = AppConfig.getVideoDomain();
			String url = getURLAboutVideo(tempUrl);
			RequestParams params = new RequestParams();
			params.put(METHOD, METHOD_RELATE_LIST);
			ParamBean paramBean = new ParamBean();
			paramBean.video_id = video_id;
			paramBean.page_no = page_no;
			paramBean.page_size = page_size;
			// 把参数实体转化为json
			String paramStr = beanTojson(paramBean);
			NLog.e(TAG, "paramStr==========" + paramStr);
			// 接下去读取的KEY
			String key = String.valueOf(paramStr.hashCode());

			// The cache key is taken from paramStr before it is added, so each video id and page
			// pair maps to its own entry.
			params.put("data", paramStr);
			response = new VideoResponse();
			// When offline, result stays null and the cached page is returned, or null if none
			// exists.
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				result = httpManager.post(mContext, url,
						getRequestParamsNew(params, true), true);
			}
			NLog.e(TAG, "result ==" + result);
			if (!TextUtils.isEmpty(result)) {
				resource.setResource_content(result);

				response = jsonToBean(result, VideoResponse.class);
				// 缓存始=======================
				CacheManager.clearCache(key);
				CacheManager.writeObject(response, key);
			} else {
				response = (VideoResponse) CacheManager.readObject(key);
			}
		} catch (Exception ex) {
		}
		return response;
	}
}
