/*
 * Runs two search queries on the video API: hot videos by page, and videos by keyword. Each is
 * posted as a method name plus a JSON data field. Both methods take the same path: build the
 * params, post only when the network is available, then either parse and store a non-empty reply
 * under a key derived from the data JSON or return what the cache holds for that key. Every
 * exception thrown inside the try is caught. A failure therefore comes back as a null or empty
 * response rather than an exception, so callers must test the result.
 */
package com.solveren.weilian.plugins.video.api;

import android.content.Context;
import android.text.TextUtils;

import com.sd.core.common.CacheManager;
import com.sd.core.network.http.HttpException;
import com.sd.core.network.http.RequestParams;
import com.sd.core.utils.NLog;
import com.solveren.common.utils.NetworkUtils;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.basic.api.BaseAction;
import com.solveren.weilian.plugins.video.models.ParamBean;
import com.solveren.weilian.plugins.video.models.VideoResponse;
import com.solveren.weilian.plugins.video.request.ResouceRequest;
import com.solveren.weilian.plugins.video.response.ProgramsResponse;

public class SearchAction extends BaseAction{
	private final static String TAG = SearchAction.class.getSimpleName();
	private final static String METHOD = "method";
	private final static String METHOD_SEARCH_HOTVIDEO = "gxtv.search.hotvideo";
	private final static String METHOD_KEYWORD_VIDEO_LIST = "gxtv.keyword.query";
	private Context mContext;

	public SearchAction(Context context) {
		super(context);
		mContext = context;
		if (httpManager != null)
			httpManager.addHeader("Content-Type", "text/html");
	}

	/**
	 * Returns the parsed hot-video page, the cached one when no reply text arrives, or an empty
	 * VideoResponse if an exception follows its creation.
	 */
	public VideoResponse getHotVideos(int pno, int psize)throws HttpException{
		VideoResponse videoResponse = null;
		String result = null;
		ResouceRequest requestResult = new ResouceRequest();
		requestResult.setResource_name("HotVideosList");
		requestResult.setResource_url(METHOD_SEARCH_HOTVIDEO);
		requestResult.setResource_page(pno);
		try {
			String url = getURLAboutVideo(AppConfig.getVideoDomain());
			
			//第一步：配置请求的url、params
			RequestParams params = new RequestParams();
			params.put(METHOD, METHOD_SEARCH_HOTVIDEO);
			ParamBean paramBean = new ParamBean();
			paramBean.page_no = pno;
			paramBean.page_size = psize;
			String paramStr = beanTojson(paramBean);
			params.put("data", paramStr);
			// The key hashes only the data JSON, not the method name, so it varies with page
			// number and size; for example, page_no 1 and page_no 2 with the same size give two
			// separate entries.
			String cacheKey = String.valueOf(paramStr.hashCode());
			// Kept only when an exception is thrown before one of the reassignments below;
			// otherwise the parsed or cached object replaces it.
			videoResponse=new VideoResponse();
			//第二步：由网络获取结果
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				result = httpManager.post(mContext, url,
						getRequestParamsNew(params, true), true);
				NLog.e(TAG, "result =="+result);
			}
			
			//第三步：缓存结果
			if(!TextUtils.isEmpty(result)){
				requestResult.setResource_content(result);
				videoResponse = jsonToBean(result, VideoResponse.class);
				CacheManager.clearCache(cacheKey);
				// The parse result is written even when jsonToBean returned null.
				CacheManager.writeObject(videoResponse, cacheKey);
			}else{
				// Reached both offline and when the server sent an empty body; the cached object
				// replaces the empty response created above.
				videoResponse = (VideoResponse) CacheManager.readObject(cacheKey);
			}
		} catch (Exception e) {
		}
		return videoResponse;
	}
	
	/***
	 * 根据关键字获取视频列表
	 * @param keyword
	 * @param pno
	 * @param psize
	 * @return
	 * @throws HttpException
	 */
	public ProgramsResponse getKeywordVideoList(String keyword, int pno, int psize)
			throws HttpException{
		ProgramsResponse programsResponse = null;
		String result = null;

		ResouceRequest requestResult = new ResouceRequest();
		requestResult.setResource_name(keyword);
		requestResult.setResource_url(METHOD_KEYWORD_VIDEO_LIST);
		requestResult.setResource_page(pno);
		try {
			String url = getURLAboutVideo(AppConfig.getVideoDomain());
			// 第一步：配置请求的url、params
			RequestParams params = new RequestParams();
			params.put(METHOD, METHOD_KEYWORD_VIDEO_LIST);
			ParamBean paramBean = new ParamBean();
			paramBean.keyword = keyword;
			paramBean.page_no = pno;
			paramBean.page_size = psize;
			String paramStr = beanTojson(paramBean);
			NLog.e(TAG, "paramStr==========" + paramStr);
			params.put("data", paramStr);
			// Keyword, page number and page size all enter the data JSON, so each search term and
			// page has its own cache entry.
			String cacheKey = String.valueOf(paramStr.hashCode());
			programsResponse = new ProgramsResponse();
			// 第二步：由网络获取结果
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				result = httpManager.post(mContext, url,
						getRequestParamsNew(params, true), true);
				NLog.e(TAG, "result =="+result);
			}

			// 第三步：缓存
			if (!TextUtils.isEmpty(result)) {
				String str=result;
				requestResult.setResource_content(str);
				programsResponse = jsonToBean(str, ProgramsResponse.class);
				CacheManager.clearCache(cacheKey);
				CacheManager.writeObject(programsResponse, cacheKey);
			} else {
				// Reached offline or on an empty reply; the cached ProgramsResponse replaces the
				// empty one created before the post.
				programsResponse = (ProgramsResponse) CacheManager
						.readObject(cacheKey);
			}
		} catch (Exception e) {
		}
		return programsResponse;
	}
}
