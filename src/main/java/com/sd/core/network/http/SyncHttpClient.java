/*
 * Performs blocking HTTP requests with HttpURLConnection and returns the response body decoded as
 * UTF-8. The public overloads only choose the URL, content type and body. execute applies shared
 * headers and 20-second timeouts, writes raw bytes or a multipart body, and maps I/O failures and
 * non-2xx statuses to HttpException. Headers from addHeader stay for every later request on this
 * instance.
 */
package com.sd.core.network.http;

import android.content.Context;

import com.sd.core.utils.NLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步HTTP请求（在后台线程调用），返回响应文本；网络错误或非2xx状态抛出HttpException
 */
public class SyncHttpClient {
	private static final String TAG = SyncHttpClient.class.getSimpleName();
	private static final String CHARSET = "UTF-8";
	private static final int TIMEOUT = 20 * 1000;
	/**
	 * Insertion-ordered; adding the same name again replaces its value.
	 */
	private final Map<String, String> headers = new java.util.LinkedHashMap<String, String>();

	/**
	 * 此后每个请求都带上该请求头
	 */
	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * GET；params中的参数加在url上
	 */
	public String get(Context context, String url) throws HttpException {
		return get(context, url, null);
	}

	public String get(Context context, String url, RequestParams params) throws HttpException {
		return execute("GET", withQuery(url, params), null, null, null);
	}

	/**
	 * 表单POST（application/x-www-form-urlencoded）
	 */
	public String post(Context context, String url, RequestParams params, boolean urlEncoded) throws HttpException {
		return post(context, url, params);
	}

	/**
	 * 以JSON为请求体POST；params中的参数加在url上
	 */
	public String post(Context context, String url, RequestParams params, String json) throws HttpException {
		// A null json sends an empty POST body with the JSON content type. Params go into the
		// query string, not the body.
		return execute("POST", withQuery(url, params), "application/json; charset=utf-8",
				json == null ? new byte[0] : json.getBytes(java.nio.charset.Charset.forName(CHARSET)), null);
	}

	/**
	 * 表单POST；有文件参数时为multipart/form-data
	 */
	public String post(Context context, String url, RequestParams params) throws HttpException {
		if (params == null) {
			params = new RequestParams();
		}
		// Without files, the text params become a form body, so a=1 and b=x y give a=1&b=x+y. With
		// any file, the whole params object goes to the multipart writer.
		if (params.getFileParams().isEmpty()) {
			return execute("POST", url, "application/x-www-form-urlencoded; charset=utf-8",
					encode(params.getUrlParams()).getBytes(java.nio.charset.Charset.forName(CHARSET)), null);
		}
		return execute("POST", url, null, null, params);
	}

	private String withQuery(String url, RequestParams params) {
		if (params == null || params.getUrlParams().isEmpty()) {
			return url;
		}
		// Joins with & when the URL already has a query, so /list?page=1 plus size=10 gives
		// /list?page=1&size=10.
		return url + (url.contains("?") ? "&" : "?") + encode(params.getUrlParams());
	}

	private String encode(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : map.entrySet()) {
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(e.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(e.getValue(), CHARSET));
			}
		} catch (IOException e) {
			// UTF-8 always exists
		}
		return sb.toString();
	}

	private String execute(String method, String url, String contentType, byte[] body, RequestParams multipart) throws HttpException {
		NLog.d(TAG, method + " " + url);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			// A new boundary is built for every request, but it is used only when multipart is
			// set.
			String boundary = "----sdcore" + System.currentTimeMillis();
			if (multipart != null) {
				contentType = "multipart/form-data; boundary=" + boundary;
			}
			if (body != null || multipart != null) {
				conn.setDoOutput(true);
				// A Content-Type added through addHeader takes precedence over the per-request
				// type, including the multipart one.
				if (!headers.containsKey("Content-Type")) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				OutputStream out = conn.getOutputStream();
				if (multipart != null) {
					writeMultipart(out, boundary, multipart);
				} else {
					out.write(body);
				}
				// Closing the stream finishes the body before getResponseCode waits for the
				// response.
				out.close();
			}
			int code = conn.getResponseCode();
			// An error status throws before the body is read, so a 404 becomes "http status 404: "
			// followed by the URL, without the server's text.
			if (code < 200 || code >= 300) {
				throw new HttpException("http status " + code + ": " + url);
			}
			InputStream in = conn.getInputStream();
			String result = new String(readAll(in), CHARSET);
			in.close();
			return result;
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (conn != null) {
				// Runs on success and failure alike, so the connection is always released.
				conn.disconnect();
			}
		}
	}

	/**
	 * Writes text params first as text/plain parts, then each file as an octet-stream part. Each
	 * part opens with --boundary, and --boundary-- closes the body. Every file is buffered whole
	 * in memory before it is written.
	 */
	private void writeMultipart(OutputStream out, String boundary, RequestParams params) throws IOException {
		for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n" + e.getValue() + "\r\n");
		}
		for (Map.Entry<String, RequestParams.FileWrapper> e : params.getFileParams().entrySet()) {
			RequestParams.FileWrapper file = e.getValue();
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + file.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			out.write(readAll(file.inputStream));
			file.inputStream.close();
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(CHARSET));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// Reads until end of stream. It does not close the stream, so the caller must.
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
