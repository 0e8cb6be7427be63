/*
 * Receives the outcome of one HttpUtils request: subclasses must handle success and failure, while
 * progress is optional and does nothing by default.
 */
package com.solveren.util.http.callback;

import com.solveren.util.http.HttpException;
import com.solveren.util.http.ResponseInfo;

/**
 * Result of an asynchronous request, delivered on the UI thread.
 */
public abstract class RequestCallBack<T> {

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/** Upload/download progress in bytes, on the UI thread. */
	public void onLoading(long total, long current, boolean isUploading) {
	}
}
