/*
 * Fetches recommended program videos of a given type, and the total count for that type, from the
 * video service, falling back to a local cache when no reply arrives. Each method puts a method
 * name and a JSON "data" string built from a ParamBean into the request, posts it only when the
 * network is available, and parses a non-empty reply into the response type. The parsed response
 * then replaces the cache entry keyed by the hash of that JSON. An empty reply reads the cached
 * object instead. Exceptions are swallowed, so callers may get null or an empty response object.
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
import com.solveren.weilian.plugins.video.response.PageInfoResponse;
import com.solveren.weilian.plugins.video.response.ProgramRecommendResponse;

/**
 * Description: 获取推荐视频接口
 */
public class VideoGetRecommendAction extends BaseAction {

	private static final String TAG = VideoGetRecommendAction.class.getSimpleName();
	private static final String METHOD = "method";
	// 获取推荐视频
	private static final String METHOD_GET_RECOMMEND = "gxtv.getRecommend.Programs.ByType";
	// 获取推荐视频总数
	private static final String METHOD_GET_COOUNT = "gxtv.getRecommend.Programs.ByType.count";

	public VideoGetRecommendAction(Context context) {
		super(context);
		if (httpManager != null) {
			// Runs only when the base class supplied an HTTP manager; later calls use httpManager
			// without this check.
			httpManager.addHeader("Content-Type", "text/html");
		}
	}

	/** 获取根据类型获取推荐节目视频列表 */
	public ProgramRecommendResponse getRecommendProgramVideo(String type,
			int page_no, int page_size) {
		ProgramRecommendResponse response = null; // 返回集合
		String result = null;
		try {
			String tempUrl = AppConfig.getVideoDomain();
			String url = getURLAboutVideo(tempUrl);
			RequestParams params = new RequestParams();
			params.put(METHOD, METHOD_GET_RECOMMEND);
			ParamBean paramBean = new ParamBean();
			paramBean.type = type;
			paramBean.page_no = page_no;
			paramBean.page_size = page_size;
			// 把参数实体转化为json
			String paramStr = beanTojson(paramBean);
			NLog.e(TAG, "paramStr==========" + paramStr);
			params.put("data", paramStr);

			// 接下去读取的KEY
			String key = String.valueOf(paramStr.hashCode());

			// Placeholder that is returned only if an exception is thrown after this point; both
			// branches below replace it.
			response = new ProgramRecommendResponse();
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				// When offline, result stays null, so the code below reads from the cache instead
				// of the network.
				result = httpManager.post(mContext, url,
						getRequestParamsNew(params, true), true);
			}
			NLog.e(TAG, "result==" + result);
			if (!TextUtils.isEmpty(result)) {
				response = jsonToBean(result, ProgramRecommendResponse.class);
				// The key is the hash of the parameter JSON, so each type, page number and page
				// size combination has its own entry, which is cleared before being rewritten.
				CacheManager.clearCache(key);
				CacheManager.writeObject(response, key);
			} else {
				// Returns null when nothing was ever cached under this key.
				response = (ProgramRecommendResponse) CacheManager
						.readObject(key);
			}
		} catch (Exception ex) {
		}
		return response;
	}

	/** 获取推荐视频总数 */
	public PageInfoResponse getRecommendProgramCount(String type) {
		PageInfoResponse response = null; // 返回集合
		String result = null;
		try {
			String tempUrl = AppConfig.getVideoDomain();
			String url = getURLAboutVideo(tempUrl);
			RequestParams params = new RequestParams();
			params.put(METHOD, METHOD_GET_COOUNT);
			ParamBean paramBean = new ParamBean();
			paramBean.type = type;
			// 把参数实体转化为json
			String paramStr = beanTojson(paramBean);
			NLog.e(TAG, "paramStr==========" + paramStr);
			params.put("data", paramStr);

			// 接下去读取的KEY
			String key = String.valueOf(paramStr.hashCode());

			// The count request sends only the type, so its cache key differs from any page
			// request of the same type.
			response = new PageInfoResponse();
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				result = httpManager.post(mContext, url,
						getRequestParamsNew(params, true), true);
				NLog.e(TAG, "result==" + result);
			}
			if (!TextUtils.isEmpty(result)) {
				response = jsonToBean(result, PageInfoResponse.class);
				CacheManager.clearCache(key);
				CacheManager.writeObject(response, key);
			} else {
				response = (PageInfoResponse) CacheManager.readObject(key);
			}
		} catch (Exception ex) {
		}
		return response;
	}

}
