/*
 * Adds, removes and checks favourites for a media URL against the favourites service on the
 * spindle domain. Each method fills a parameter object with the session, the app code from
 * AppConfig and the URL. It serialises that object to JSON and posts the JSON string together with
 * an empty RequestParams. No result is cached and there is no network check. A reply is lowercased
 * and parsed into a CollectResponse, while an empty reply or any exception thrown in the try
 * yields null.
 */
package com.solveren.weilian.plugins.video.api;

import android.content.Context;
import android.text.TextUtils;

import com.sd.core.network.http.HttpException;
import com.sd.core.network.http.RequestParams;
import com.sd.core.utils.NLog;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.basic.api.BaseAction;
import com.solveren.weilian.plugins.video.models.AddCollectParams;
import com.solveren.weilian.plugins.video.models.CheckCollectParams;
import com.solveren.weilian.plugins.video.models.DelCollectParams;
import com.solveren.weilian.plugins.video.response.CollectResponse;

public class VideoCollectAction extends BaseAction {

	/**
	 * Method names that getURL combines with the spindle domain to form each endpoint.
	 */
	private final static String METHOD_ADD_FAVOURATE = "favorite-api.saveFavorite";
	private final static String METHOD_DEL_FAVOURATE = "favorite-api.deleteFavoriteByUrl";
	private final static String METHOD_CHECK_ADDED_FACOURATE = "favorite-api.checkFavorite";
	private final static String TAG = VideoCollectAction.class
			.getSimpleName();

	/**
	 * Unlike the other video actions, this constructor adds no Content-Type header.
	 */
	public VideoCollectAction(Context context) {
		super(context);
	}

	/**
	 * 删除收藏
	 */
	public CollectResponse delFavourate(String sessionId, String liveUrl,
			String appCode) throws HttpException {
		CollectResponse delRespones = null;

		String remoteAddress = getURL(METHOD_DEL_FAVOURATE,
				AppConfig.getSpindleDomain());

		// Only session, app code and URL identify the favourite to delete.
		DelCollectParams delCollectParams = new DelCollectParams();
		delCollectParams.setSessionId(sessionId);
		delCollectParams.setAppCode(AppConfig.getSpindleAppCode());
		delCollectParams.setUrl(liveUrl);
		String delCollentJson = beanTojson(delCollectParams);

		RequestParams params = new RequestParams();
		String result;
		try {
			// The parameters travel in the JSON string; params is left empty.
			result = httpManager.post(mContext, remoteAddress,
					params, delCollentJson);
			NLog.e(TAG, "result ==" + result);
			if (!TextUtils.isEmpty(result)) {
				// The whole reply is lowercased, keys and values alike, so CollectResponse is
				// filled from lowercase text.
				result = result.toLowerCase();
				delRespones = jsonToBean(result,
						CollectResponse.class);
			}
		} catch (Exception e) {
		}
		return delRespones;
	}

	/***
	 * 判断该媒体是否被收藏
	 * 
	 * @param liveUrl
	 * @return
	 * @throws HttpException
	 */
	public CollectResponse checkAddedFavourate(String sessionId,
			String appCode, String liveUrl) throws HttpException {
		CollectResponse collectedResponse = null;

		String url = getURL(METHOD_CHECK_ADDED_FACOURATE,
				AppConfig.getSpindleDomain());

		// The check uses the same three identifying fields as delete: URL, app code and session.
		CheckCollectParams checkCollectParams = new CheckCollectParams();
		checkCollectParams.setUrl(liveUrl);
		checkCollectParams.setAppCode(AppConfig.getSpindleAppCode());
		checkCollectParams.setSessionId(sessionId);
		String checkCollentJson = beanTojson(checkCollectParams);

		RequestParams params = new RequestParams();
		String result = null;
		try {
			// A failed or empty post leaves collectedResponse null, so callers cannot tell "not
			// collected" from "request failed" by null alone.
			result = httpManager.post(mContext, url, params,
					checkCollentJson);
			NLog.e(TAG, "result ==" + result);
			if (!TextUtils.isEmpty(result)) {
				result = result.toLowerCase();
				collectedResponse = jsonToBean(
						result, CollectResponse.class);
			}
		} catch (Exception e) {
		}
		return collectedResponse;
	}

	/***
	 * 添加收藏
	 * 
	 * @param liveUrl
	 *            媒体地址
	 * @param urlType
	 *            媒体类型
	 * @param typeCode
	 *            媒体自定义类型
	 * @param name
	 *            名称
	 * @param remark
	 * @param isLive
	 */
	public CollectResponse addFavourate(String sessionId,
			String appCode, String urlType, String liveUrl, String typeCode,
			String name, String icon, String remark, boolean isLive)
			throws HttpException {
		CollectResponse collectedResponse = null;

		String url = getURL(METHOD_ADD_FAVOURATE,
				AppConfig.getSpindleDomain());

		// Besides the URL and session used by delete and check, the add request carries type, type
		// code, name, remark and icon.
		AddCollectParams addCollectParams = new AddCollectParams();
		addCollectParams.setUrl(liveUrl);
		addCollectParams.setUrlType(urlType);
		addCollectParams.setTypeCode(typeCode);
		addCollectParams.setAppCode(AppConfig.getSpindleAppCode());
		addCollectParams.setName(name);
		addCollectParams.setRemark(remark);
		addCollectParams.setSessionId(sessionId);
		addCollectParams.setIcon(icon);
		String addCollentJson = beanTojson(addCollectParams);

		RequestParams params = new RequestParams();
		String result = null;
		try {
			result = httpManager.post(mContext, url, params, addCollentJson);
			NLog.e(TAG, "result ==" + result);
			if (!TextUtils.isEmpty(result)) {
				// Lowercased as in the other two calls before parsing.
				result = result.toLowerCase();
				collectedResponse = jsonToBean(
						result, CollectResponse.class);
			}

		} catch (Exception e) {
		}
		return collectedResponse;
	}
}
