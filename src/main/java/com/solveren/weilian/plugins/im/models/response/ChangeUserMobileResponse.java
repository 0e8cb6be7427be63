/*
 * Response that holds the list of file addresses returned by an upload. The files list stays null
 * until set.
 */
package com.solveren.weilian.plugins.im.models.response;

import com.solveren.weilian.basic.models.base.BaseResponse;

import java.util.List;

/**
 * 微链文件上传响应：上传后的文件地址
 */
public class ChangeUserMobileResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private List<String> files;

	public List<String> getFiles() {
		return files;
	}

	public void setFiles(List<String> files) {
		this.files = files;
	}
}
