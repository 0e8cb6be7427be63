package com.solveren.weilian.basic.api;

import android.content.Context;

import com.sd.core.common.parse.JsonMananger;
import com.sd.core.network.http.HttpException;
import com.sd.core.network.http.SyncHttpClient;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.basic.models.base.BaseParams;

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
		return domain + method;
	}

	/**
	 * 填入app_key、app_secret后转为JSON
	 */
	public String getInputJson(Object params) throws HttpException {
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

	public <T> T jsonToBean(String json, Class<T> cls) throws HttpException {
		return JsonMananger.jsonToBean(json, cls);
	}
}
