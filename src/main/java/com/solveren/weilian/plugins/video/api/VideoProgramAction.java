/*
 * Loads the list of recommended program columns page by page, and their total count, from the
 * video service, with a cache fallback when no reply arrives. Each method puts a method name and a
 * JSON "data" parameter into the request and posts it only when the network is available. A
 * non-empty reply is parsed and replaces the cache entry for that request, and an empty reply
 * reads the cached object instead. Each method also builds a ResouceRequest describing the call
 * and fills in its content from the reply. Exceptions are swallowed, so callers may get null or an
 * empty response object.
 */
package com.solveren.weilian.plugins.video.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sd.core.common.CacheManager;
import com.sd.core.network.http.RequestParams;
import com.sd.core.utils.NLog;
import com.solveren.common.utils.NetworkUtils;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.basic.api.BaseAction;
import com.solveren.weilian.plugins.video.models.ParamBean;
import com.solveren.weilian.plugins.video.request.ResouceRequest;
import com.solveren.weilian.plugins.video.response.PageInfoResponse;
import com.solveren.weilian.plugins.video.response.ProgramTypeInfoResponse;

public class VideoProgramAction extends BaseAction {
	private static final String TAG = VideoProgramAction.class.getSimpleName();
	private static final String METHOD = "method";

	// 推荐栏目列表信息
	private static final String METHOD_RECOMMEND_PROGRAM_TYPE_LIST = "gxtv.recommendprogram.type.list";
	// 推荐栏目总数
	private static final String METHOD_RECOMMEND_PROGRAM_COUNT = "gxtv.recommendprogram.count";

	public VideoProgramAction(Context context) {
		super(context);
		if (httpManager != null) {
			// Only added when the base class supplied an HTTP manager; the request methods use
			// httpManager without this check.
			httpManager.addHeader("Content-Type", "text/html");
		}
	}

	/** 推荐栏目列表信息 */
	public ProgramTypeInfoResponse getRecommendProgramTypeList(int page_no,
			int page_size) {
		ProgramTypeInfoResponse response = null; // 返回集合

		// 缓存始
		ResouceRequest resource = new ResouceRequest();
		resource.setResource_name("RecommendProgramTypeList");// 接口名字
		resource.setResource_url(METHOD_RECOMMEND_PROGRAM_TYPE_LIST);
		resource.setResource_page(page_no);
		// 缓存末

		String result = null;
		try {
			String tempUrl = AppConfig.getVideoDomain();
			String url = getURLAboutVideo(tempUrl);
			RequestParams params = new RequestParams();
			params.put(METHOD, METHOD_RECOMMEND_PROGRAM_TYPE_LIST);
			ParamBean paramBean = new ParamBean();
			paramBean.page_no = page_no;
			paramBean.page_size = page_size;
			// 把参数实体转化为json
			String paramStr = beanTojson(paramBean);
			Log.d(TAG, "paramStr==========" + paramStr);
			params.put("data", paramStr);

			// 接下去读取的KEY
			String key = String.valueOf(paramStr.hashCode());

			// Returned as is only if an exception occurs after this point; both branches below
			// replace it.
			response = new ProgramTypeInfoResponse();
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				// Skipped when offline, leaving result null so the cached copy is used.
				result = httpManager.post(mContext, url,
						getRequestParamsNew(params, true), true);
				NLog.e(TAG, "result ==" + result);
			}
			if (!TextUtils.isEmpty(result)) {
				resource.setResource_content(result);

				response = jsonToBean(result, ProgramTypeInfoResponse.class);
				// 缓存始=======================
				CacheManager.clearCache(key);
				CacheManager.writeObject(response, key);
			} else {
				// Yields null if this page was never cached.
				response = (ProgramTypeInfoResponse) CacheManager
						.readObject(key);
			}
		} catch (Exception ex) {
		}
		return response;
	}

	/** 获取推荐栏目总数 */
	public PageInfoResponse getRecommendProgramCount() {
		PageInfoResponse response = null; // 返回集合
		// 缓存始
		ResouceRequest resource = new ResouceRequest();
		resource.setResource_name("RecommendProgramCount");// 接口名字
		resource.setResource_url(METHOD_RECOMMEND_PROGRAM_COUNT);
		resource.setResource_page(0);
		// 缓存末
		String result = null;
		try {
			String tempUrl = AppConfig.getVideoDomain();
			String url = getURLAboutVideo(tempUrl);
			RequestParams params = new RequestParams();
			params.put(METHOD, METHOD_RECOMMEND_PROGRAM_COUNT);
			// The count call takes no filter, so it sends an empty JSON object as its data.
			params.put("data", "{}");
			// 把参数实体转化为json
			String paramStr = beanTojson(params);
			// 接下去读取的KEY
			String key = String.valueOf(paramStr.hashCode());

			// The key comes from serializing the whole params object rather than a ParamBean, and
			// this method takes no arguments, so every call shares one cache entry.
			response = new PageInfoResponse();
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				result = httpManager.post(mContext, url,
						getRequestParamsNew(params, true), true);
			}
			NLog.e(TAG, "result ==" + result);
			if (!TextUtils.isEmpty(result)) {
				resource.setResource_content(result);
				response = jsonToBean(result, PageInfoResponse.class);
				// 缓存始=======================
				CacheManager.clearCache(key);
				CacheManager.writeObject(response, key);
			} else {
				// Falls back to the last stored count, or null if none was stored.
				response = (PageInfoResponse) CacheManager.readObject(key);
			}
		} catch (Exception ex) {
		}
		return response;
	}

}
