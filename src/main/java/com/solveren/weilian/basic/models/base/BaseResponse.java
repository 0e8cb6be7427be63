/*
 * Common response envelope: a status string, three message fields, and a public key for caching.
 */
package com.solveren.weilian.basic.models.base;

import java.io.Serializable;

/**
 * 响应基类：供轴(spindle)服务成功状态为"1"，微链服务成功状态为"0"
 */
public class BaseResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 缓存key（请求JSON的hashCode） */
	public String key;

	private String status;
	private String message;
	private String successMsg;
	private String errormsg;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSuccessMsg() {
		return successMsg;
	}

	public void setSuccessMsg(String successMsg) {
		this.successMsg = successMsg;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}

	/**
	 * 供轴服务请求是否成功
	 */
	public boolean isGZSuccess() {
		// Exact string match on "1": null, "0" and "01" all give false.
		return "1".equals(status);
	}
}
