/*
 * Holds an int status and an untyped data value.
 */
package com.solveren.weilian.plugins.video.response;

import java.io.Serializable;

/**
 * 收藏接口的返回：status为1成功；查询时data为是否已收藏
 */
public class CollectResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private int status;
	private Object data;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isData() {
		// Compares the text form: a Boolean true or the string "true" gives true, and null or
		// anything else gives false.
		return "true".equals(String.valueOf(data));
	}
}
