/*
 * Reads live-video channel data from the live-video domain with GET requests: the full list of
 * channel groups, and the programmes playing on one channel for a given date. Each call lowercases
 * the JSON reply and collapses doubled brackets before parsing it into a list. It writes that list
 * to the cache and returns the cached list instead when no reply text is available. Exceptions are
 * caught, and the method then returns null.
 */
package com.solveren.weilian.plugins.video.api;

import android.content.Context;
import android.text.TextUtils;

import com.sd.core.common.CacheManager;
import com.sd.core.network.http.HttpException;
import com.sd.core.network.http.RequestParams;
import com.solveren.common.utils.NetworkUtils;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.basic.api.BaseAction;
import com.solveren.weilian.plugins.video.response.GetAllChannelGroupResponse;
import com.solveren.weilian.plugins.video.response.GetCurrentChannelResponse;

import java.util.List;

/**
 * 视频直播api
 */
public class VideoAction extends BaseAction {
	/**
	 * Path suffixes passed to getURL together with the live-video domain.
	 */
	private final String METHD_GET_CHANNEL_GROUP = "/GetAllChannelGroup";
	private final String METHD_GET_CURRENT_CHANNEL = "/GetCurrentChannel";
	private Context mContext;

	public VideoAction(Context context) {
		super(context);
		mContext = context;
		if (httpManager != null)
			httpManager.addHeader("Content-Type", "text/html");
	}

	/**
	 * 取得所有频道分组
	 * 
	 * @return
	 * @throws HttpException
	 */
	public List<GetAllChannelGroupResponse> GetAllChannelGroup() throws HttpException {
		List<GetAllChannelGroupResponse> response = null;
		String result = null;

		try {
			// 第一步：配置请求的url、params
			String url = getURL(METHD_GET_CHANNEL_GROUP, AppConfig.getLiveVideoDomain());
			// The group list takes no parameters, so one fixed key is used and each successful
			// fetch replaces that single entry.
			String cacheKey = String.valueOf(METHD_GET_CHANNEL_GROUP.hashCode());

			// 第二步：由网络获取结果
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				result = httpManager.get(mContext, url);
			}

			// 第三步：缓存结果
			if (!TextUtils.isEmpty(result)) {
				// Everything, values included, is lowercased first. The two replaces then turn a
				// nested reply such as [[{...},{...}]] into the flat array [{...},{...}] that
				// jsonToList parses.
				result = result.toLowerCase().replace("[[", "[").replace("]]", "]");
				response = jsonToList(result, GetAllChannelGroupResponse.class);
				CacheManager.clearCache(cacheKey);
				CacheManager.writeObject(response, cacheKey);
			} else {
				response = (List<GetAllChannelGroupResponse>) CacheManager.readObject(cacheKey);
			}
		} catch (Exception e) {
		}
		return response;
	}

	/**
	 * 取得当前正在播放的节目列表
	 * 
	 * @param channelId
	 * @param curdate
	 * @return
	 * @throws HttpException
	 */
	public List<GetCurrentChannelResponse> GetCurrentChannel(String channelId, String curdate)
			throws HttpException {
		List<GetCurrentChannelResponse> response = null;
		String result = null;

		try {
			// 第一步：配置请求的url、params
			String url = getURL(METHD_GET_CURRENT_CHANNEL, AppConfig.getLiveVideoDomain());
			RequestParams params = new RequestParams();
			params.put("channelId", channelId);
			params.put("curdate", curdate);
			String paramStr = beanTojson(params);
			// Channel id and date both feed the key, so each channel and day is cached separately.
			String cacheKey = String.valueOf(paramStr.hashCode());

			// 第二步：由网络获取结果
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				// The params go to a GET call here, not through getRequestParamsNew as in the
				// video-domain actions.
				result = httpManager.get(mContext, url, params);
			}

			// 第三步：缓存结果
			if (!TextUtils.isEmpty(result)) {
				result = result.toLowerCase().replace("[[", "[").replace("]]", "]");
				response = jsonToList(result, GetCurrentChannelResponse.class);
				CacheManager.clearCache(cacheKey);
				CacheManager.writeObject(response, cacheKey);
			} else {
				// Reached offline or on an empty reply; the cast is unchecked, so the stored
				// object must be the list written by the branch above.
				response = (List<GetCurrentChannelResponse>) CacheManager.readObject(cacheKey);
			}
		} catch (Exception e) {
		}
		return response;
	}
}
