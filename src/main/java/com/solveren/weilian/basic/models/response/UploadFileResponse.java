/*
 * Models the upload reply: data is a FileData whose fileName names the stored file, read as
 * response.getData().getFileName(); both levels stay null until set.
 */
package com.solveren.weilian.basic.models.response;

import com.solveren.weilian.basic.models.base.BaseResponse;

/**
 * 文件上传响应
 */
public class UploadFileResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private FileData data;

	public FileData getData() {
		return data;
	}

	public void setData(FileData data) {
		this.data = data;
	}

	public static class FileData implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private String fileName;

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
	}
}
