/*
 * Runs downloads and form requests over HttpURLConnection, each on a new thread, and reports back
 * through a RequestCallBack. Worker threads never call the callback directly. Success, failure and
 * upload progress are posted through one main-looper Handler, so callbacks arrive on the UI thread
 * in the order they were posted. send builds a query string or body from RequestParams through
 * encode and writeBody, while download streams to a temporary file. A non-2xx status becomes an
 * HttpException with the code and reason, and an IOException becomes one that wraps it.
 */
package com.solveren.util.http;

import android.os.Handler;
import android.os.Looper;

import com.solveren.util.http.callback.RequestCallBack;

import com.solveren.util.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asynchronous HTTP: each request runs on its own thread, and its callback runs on the UI thread.
 */
public class HttpUtils {
	/**
	 * Used for both the connect and read timeouts; HttpURLConnection takes milliseconds, so each
	 * is 15 seconds.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Bound to the main looper, so Runnables posted from worker threads run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Downloads url into target. The file is written beside target first and moved over it only
	 * once complete, so a failed download leaves the earlier copy in place.
	 */
	public void download(final String url, final String target, final RequestCallBack<File> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(target);
				// A sibling of the target, so "a.apk" gets "a.apk.part"; FileOutputStream
				// truncates any stale copy left from an earlier attempt.
				File part = new File(target + ".part");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					int code = conn.getResponseCode();
					// Only 2xx counts as success; a 404 with reason "Not Found" reports "404 Not
					// Found", and no file is created.
					if (code < 200 || code >= 300) {
						conn.disconnect();
						fail(callBack, new HttpException(code, conn.getResponseMessage()));
						return;
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1; ) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					conn.disconnect();
					// renameTo returns false rather than throwing, so the failure is turned into
					// an IOException to reach the same cleanup and failure path.
					if (!part.renameTo(file)) {
						throw new IOException("cannot write " + target);
					}
					succeed(callBack, new ResponseInfo<File>(file, code));
				} catch (IOException e) {
					// Removes the partial file, so the target is only ever replaced by a complete
					// download.
					part.delete();
					fail(callBack, new HttpException(e));
				}
			}
		}).start();
	}

	/**
	 * Sends params as a form (multipart/form-data when it holds a file, else url-encoded; GET puts
	 * them in the query) and hands the response body to callBack.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Null params are treated as empty, so GET sends the bare URL and POST sends
					// an empty url-encoded body.
					RequestParams p = params != null ? params : new RequestParams();
					String target = url;
					// Only GET puts fields in the query, and file parts are ignored for GET; a url
					// already holding "?x=1" plus field a="b c" becomes "...?x=1&a=b+c".
					if (method == HttpRequest.HttpMethod.GET && !p.fields.isEmpty()) {
						target += (url.contains("?") ? "&" : "?") + encode(p);
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method.name());
					// setDoOutput must come before getOutputStream, and the body must be fully
					// written before getResponseCode sends the request.
					if (method == HttpRequest.HttpMethod.POST) {
						conn.setDoOutput(true);
						writeBody(conn, p, callBack);
					}
					int code = conn.getResponseCode();
					if (code < 200 || code >= 300) {
						conn.disconnect();
						fail(callBack, new HttpException(code, conn.getResponseMessage()));
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) != -1; ) {
						body.write(buf, 0, n);
					}
					in.close();
					conn.disconnect();
					// The whole body is buffered in memory and decoded as UTF-8 whatever charset
					// the response declares.
					succeed(callBack, new ResponseInfo<String>(body.toString("UTF-8"), code));
				} catch (IOException e) {
					fail(callBack, new HttpException(e));
				}
			}
		}).start();
	}

	/**
	 * Joins fields in insertion order as name=value pairs separated by '&', encoding both sides as
	 * UTF-8 and keeping duplicates; [a,1],[b,"x y"] gives "a=1&b=x+y", and no fields give "".
	 */
	private static String encode(RequestParams p) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (String[] f : p.fields) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(f[0], "UTF-8")).append('=').append(URLEncoder.encode(f[1], "UTF-8"));
		}
		return sb.toString();
	}

	private void writeBody(HttpURLConnection conn, RequestParams p, final RequestCallBack<String> callBack)
			throws IOException {
		// Without file parts the body is the same url-encoded string that GET would put in the
		// query.
		if (p.files.isEmpty()) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(encode(p).getBytes("UTF-8"));
			out.close();
			return;
		}
		// Every part starts with "--" plus this time-based boundary, and the body ends with "--"
		// plus the boundary plus "--".
		String boundary = "----HttpUtils" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// The total is the sum of the declared lengths, not a count of bytes read: parts declaring
		// 1000 and 500 give 1500.
		long total = 0;
		for (RequestParams.FilePart f : p.files) {
			total += f.length;
		}
		OutputStream out = conn.getOutputStream();
		for (String[] f : p.fields) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1]
					+ "\r\n").getBytes("UTF-8"));
		}
		long current = 0;
		byte[] buf = new byte[8192];
		for (RequestParams.FilePart f : p.files) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.name + "\"; filename=\""
					+ f.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// Progress is posted after each read of up to 8192 bytes, so a 20000-byte file reading
			// full buffers reports 8192, 16384, then 20000.
			for (int n; (n = f.stream.read(buf)) != -1; ) {
				out.write(buf, 0, n);
				current += n;
				progress(callBack, total, current);
			}
			// The caller's stream is closed here once its data has been copied.
			f.stream.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	/**
	 * Only writeBody calls this, so isUploading is always true; onLoading runs on the UI thread.
	 */
	private void progress(final RequestCallBack<?> callBack, final long total, final long current) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onLoading(total, current, true);
			}
		});
	}

	private <T> void succeed(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	/**
	 * Passes the exception and its message, which is "code reason" for a status failure or the
	 * cause's toString for an I/O failure.
	 */
	private void fail(final RequestCallBack<?> callBack, final HttpException error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
