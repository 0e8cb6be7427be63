/*
 * Fetches the image for one live channel from the video API by posting a method name plus a JSON
 * data field, and reads back a locally cached copy when no reply text arrives. The constructor
 * adds a text/html Content-Type header to httpManager. getLiveChannelImage then runs three steps:
 * build the parameters, post only when the network is available, and either cache the parsed reply
 * or read the cached one.
 */
package com.solveren.weilian.plugins.video.api;

import android.content.Context;
import android.text.TextUtils;

import com.sd.core.common.CacheManager;
import com.sd.core.network.http.RequestParams;
import com.solveren.common.utils.NetworkUtils;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.basic.api.BaseAction;
import com.solveren.weilian.plugins.video.models.ParamBean;
import com.solveren.weilian.plugins.video.response.GetChannelImageResponse;

public class LiveChannelImageAction extends BaseAction{
	private final static String TAG = LiveChannelImageAction.class.getSimpleName();
	private final static String METHOD = "method";
	private final static String METHOD_GET_CHANNEL_IMAGE = "gxtv.getLiveChanel.image";
	private Context mContext;

	public LiveChannelImageAction(Context context) {
		super(context);
		mContext = context;
		if (httpManager != null)
			httpManager.addHeader("Content-Type", "text/html");
	}
	
	/**
	 * 取得直播频道图片
	 * @param channel_name
	 * @return
	 */
	public GetChannelImageResponse getLiveChannelImage(String channel_name){
		GetChannelImageResponse channelImageResponse = null;
		String url = "";
		String result = null;
		try {
			// 第一步：配置请求的url、params
			url = getURLAboutVideo(AppConfig.getVideoDomain());

			RequestParams params = new RequestParams();
			params.put(METHOD, METHOD_GET_CHANNEL_IMAGE);
			ParamBean paramBean = new ParamBean();
			paramBean.channel_name = channel_name;
			String paramStr = beanTojson(paramBean);
			params.put("data", paramStr);
			String paramstrs = beanTojson(params);
			// The key hashes the whole params JSON, method name included, so each channel name
			// gets its own cache entry.
			String cacheKey = String.valueOf(paramstrs.hashCode());
			// This empty object is returned only if an exception is thrown after this line and
			// before either reassignment below, for example by the post itself.
			channelImageResponse = new GetChannelImageResponse();
			// 第二步：由网络获取结果
			if (NetworkUtils.isNetworkAvailable(mContext)) {
				result = httpManager.post(mContext, url,
						getRequestParamsNew(params, true), true);
			}

			// 第三步：缓存
			if (!TextUtils.isEmpty(result)) {
				channelImageResponse = jsonToBean(result, GetChannelImageResponse.class);

				CacheManager.clearCache(cacheKey);
				// A null parse result is not written, so after clearCache the key holds nothing
				// until a later reply parses.
				if (channelImageResponse != null) {
					CacheManager.writeObject(channelImageResponse, cacheKey);
				}
			} else {
				channelImageResponse = (GetChannelImageResponse) CacheManager
						.readObject(cacheKey);
			}
		} catch (Exception e) {
		}
		
		return channelImageResponse;
	}
}
