package com.solveren.util.http;

import android.os.Handler;
import android.os.Looper;

import com.solveren.util.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous HTTP: each request runs on its own thread, and its callback runs on the UI thread.
 */
public class HttpUtils {
	private static final int TIMEOUT = 15000;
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
				File part = new File(target + ".part");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					int code = conn.getResponseCode();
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
					if (!part.renameTo(file)) {
						throw new IOException("cannot write " + target);
					}
					succeed(callBack, new ResponseInfo<File>(file, code));
				} catch (IOException e) {
					part.delete();
					fail(callBack, new HttpException(e));
				}
			}
		}).start();
	}

	private <T> void succeed(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private void fail(final RequestCallBack<?> callBack, final HttpException error) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}
}
