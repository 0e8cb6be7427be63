/*
 * Static helpers around fastjson that convert JSON text to a bean or a list and back. Any parse or
 * serialize error is rethrown as HttpException, so network callers handle a bad payload the same
 * way as a failed request.
 */
package com.sd.core.common.parse;

import com.alibaba.fastjson.JSON;
import com.sd.core.network.http.HttpException;

import java.util.List;

/**
 * JSON与对象互转（fastjson：字段名匹配不区分大小写）
 */
public class JsonMananger {

	public static <T> T jsonToBean(String json, Class<T> cls) throws HttpException {
		try {
			return JSON.parseObject(json, cls);
		} catch (Exception e) {
			throw new HttpException("json parse error", e);
		}
	}

	public static <T> List<T> jsonToList(String json, Class<T> cls) throws HttpException {
		try {
			return JSON.parseArray(json, cls);
		} catch (Exception e) {
			throw new HttpException("json parse error", e);
		}
	}

	public static String beanToJson(Object obj) throws HttpException {
		try {
			return JSON.toJSONString(obj);
		} catch (Exception e) {
			throw new HttpException("json serialize error", e);
		}
	}
}
