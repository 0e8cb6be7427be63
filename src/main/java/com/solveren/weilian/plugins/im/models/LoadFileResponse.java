/*
 * Upload response type that adds no fields beyond BaseResponse, only a serial version.
 */
package com.solveren.weilian.plugins.im.models;

import com.solveren.weilian.basic.models.base.BaseResponse;

/**
 * 文件上传响应
 */
public class LoadFileResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
}
