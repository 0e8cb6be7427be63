/*
 * Fetches the home-page advertising images from the video API, sending a method name with an empty
 * JSON data object. It posts when the network is available and otherwise falls back to the reply
 * cached for the same request.
 */
package com.solveren.weilian.plugins.video.api;

import android.content.Context;
import android.text.TextUtils;

import com.sd.core.common.CacheManager;
import com.sd.core.network.http.RequestParams;
import com.solveren.common.utils.NetworkUtils;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.basic.api.BaseAction;
import com.solveren.weilian.plugins.video.request.ResouceRequest;
import com.solveren.weilian.plugins.video.response.AdImageResponse;

public class VideoAdAction extends BaseAction {
	private final static String TAG = VideoAdAction.class.getSimpleName();
	private final static String METHOD = "method";
	private final static String METHOD_HOME_IMAGE = "gxtv.homepagead.query";
	private Context mContext;

	public VideoAdAction(Context context) {
		super(context);
		mContext = context;
		if (httpManager != null)
			httpManager.addHeader("Content-Type", "text/html");
	}

	/**
	 * Returns the parsed ad response, the cached one when no reply text arrives, or an empty
	 * AdImageResponse if an exception is thrown after it is created.
	 */
	public AdImageResponse getHomeAdImage(String updateTime) {
		AdImageResponse response = null;
		String result = null;

		ResouceRequest requestResult = new ResouceRequest();
		requestResult.setResource_name("HomeAdImage");
		requestResult.setResource_url(METHOD_HOME_IMAGE);
		requestResult.setResource_page(0);
		try {
			// 第一步：配置请求的url、params
			String url = getURLAboutVideo(AppConfig.getVideoDomain());
			RequestParams params = new RequestParams();
			params.put(METHOD, METHOD_HOME_IMAGE);
			// The data field is a fixed empty object, so every call builds identical params and
			// shares one cache key.
			params.put("data", "{}");
			String paramStr = beanTojson(params);
			String cacheKey = String.valueOf(paramStr.hashCode());
			response = new AdImageResponse();

			// 第二步：由网络获取结果
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				result = httpManager.post(mContext, url,
						getRequestParamsNew(params, true), true);
			}

			// 第三步：缓存结果
			if (!TextUtils.isEmpty(result)) {
				requestResult.setResource_content(result);
				response = jsonToBean(result, AdImageResponse.class);
				CacheManager.clearCache(cacheKey);
				CacheManager.writeObject(response, cacheKey);
			} else {
				// Reached offline or on an empty body; the cached ad response replaces the empty
				// one created above.
				response = (AdImageResponse) CacheManager
						.readObject(cacheKey);
			}
		} catch (Exception e) {
		}

		return response;
	}
}
