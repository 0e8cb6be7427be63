/*
 * Holds text parameters and file streams in insertion order. SyncHttpClient turns the text
 * parameters into a query string or form body, and switches to multipart when any file is present.
 * Putting an existing key replaces its earlier value, and a null key, value or stream is dropped
 * silently.
 */
package com.sd.core.network.http;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：文本参数与文件参数（multipart）
 */
public class RequestParams {

	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	/**
	 * The multipart writer reads each stream to its end and closes it, so a params object with
	 * files can be sent only once.
	 */
	private final LinkedHashMap<String, FileWrapper> fileParams = new LinkedHashMap<String, FileWrapper>();

	/**
	 * 空值不加入参数
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, InputStream stream, String fileName) {
		if (key != null && stream != null) {
			fileParams.put(key, new FileWrapper(stream, fileName));
		}
	}

	public Map<String, String> getUrlParams() {
		return urlParams;
	}

	public Map<String, FileWrapper> getFileParams() {
		return fileParams;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		for (Map.Entry<String, FileWrapper> e : fileParams.entrySet()) {
			if (sb.length() > 0) sb.append('&');
			sb.append(e.getKey()).append("=FILE(").append(e.getValue().fileName).append(')');
		}
		return sb.toString();
	}

	public static class FileWrapper {
		public final InputStream inputStream;
		public final String fileName;

		public FileWrapper(InputStream inputStream, String fileName) {
			this.inputStream = inputStream;
			this.fileName = fileName;
		}
	}
}
