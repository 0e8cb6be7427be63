/*
 * Base for API classes: it holds a Context and a SyncHttpClient for subclasses, builds request
 * URLs, and converts beans to and from JSON through JsonMananger. getInputJson stamps app_key and
 * app_secret onto any BaseParams before serializing it, so request params need to go through it
 * rather than beanTojson to carry those fields.
 */
package com.solveren.weilian.basic.api;

import android.content.Context;

import com.sd.core.common.parse.JsonMananger;
import com.sd.core.network.http.HttpException;
import com.sd.core.network.http.RequestParams;
import com.sd.core.network.http.SyncHttpClient;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.basic.models.base.BaseParams;

import java.util.List;

/**
 * 接口基类：请求地址、参数与JSON转换
 */
public class BaseAction {

	protected Context mContext;

	protected SyncHttpClient httpManager;

	public BaseAction(Context context) {
		this.mContext = context;
		this.httpManager = new SyncHttpClient();
	}

	/**
	 * @return 服务地址 + 方法名
	 */
	public String getURL(String method, String domain) {
		// Plain concatenation with no separator: domain "/api/" with method "login" gives
		// "/api/login", so the domain must end with the slash.
		return domain + method;
	}

	/**
	 * @return 视频服务地址（方法名放在表单参数method里）
	 */
	public String getURLAboutVideo(String videoDomain) {
		return videoDomain;
	}

	/**
	 * 视频服务的表单参数（method、data）
	 */
	public RequestParams getRequestParamsNew(RequestParams params, boolean urlEncoded) {
		// Returns params unchanged and ignores urlEncoded.
		return params;
	}

	/**
	 * 填入app_key、app_secret后转为JSON
	 */
	public String getInputJson(Object params) throws HttpException {
		// Other objects, null included, are serialized as given; for BaseParams any app_key or
		// app_secret the caller set is overwritten.
		if (params instanceof BaseParams) {
			BaseParams p = (BaseParams) params;
			p.setApp_key(AppConfig.getWeiLianAppKey());
			p.setApp_secret(AppConfig.getWeiLianAppSecret());
		}
		return beanTojson(params);
	}

	public String beanTojson(Object bean) throws HttpException {
		return JsonMananger.beanToJson(bean);
	}

	public <T> List<T> jsonToList(String json, Class<T> cls) throws HttpException {
		return JsonMananger.jsonToList(json, cls);
	}

	public <T> T jsonToBean(String json, Class<T> cls) throws HttpException {
		return JsonMananger.jsonToBean(json, cls);
	}
}
