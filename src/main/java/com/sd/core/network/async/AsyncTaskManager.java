/*
 * Runs each listener's doInBackground on a cached thread pool and posts the outcome to the main
 * thread. There, the intercept hooks can suppress onSuccess or onFailure. A thrown exception
 * becomes the result together with a negative state, and state 0 means success. Futures are kept
 * so cancelRequest can stop unfinished work. The singleton is bound to the application context.
 */
package com.sd.core.network.async;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NLog;
import com.solveren.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 异步任务管理：请求在后台线程执行，结果回到UI线程
 */
public class AsyncTaskManager {
	private static final String TAG = AsyncTaskManager.class.getSimpleName();

	/** 请求出错（其它异常） */
	public static final int REQUEST_ERROR_CODE = -999;
	/** 网络不可用 */
	public static final int HTTP_NULL_CODE = -400;
	/** 网络请求出错（HttpException） */
	public static final int HTTP_ERROR_CODE = -200;

	private static AsyncTaskManager instance;
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final List<Future<?>> mTasks = new ArrayList<Future<?>>();

	private AsyncTaskManager(Context context) {
		// Keeping only the application context stops the singleton from holding the first caller's
		// activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized AsyncTaskManager getInstance(Context context) {
		if (instance == null) {
			instance = new AsyncTaskManager(context);
		}
		return instance;
	}

	/**
	 * 发送请求，先检查网络
	 */
	public void request(int requestCode, OnDataListener listener) {
		request(requestCode, true, listener);
	}

	/**
	 * 发送请求
	 * @param isCheckNetwork 是否先检查网络连接
	 */
	public void request(final int requestCode, boolean isCheckNetwork, final OnDataListener listener) {
		// An offline request never reaches the executor. Its failure is still posted, so the
		// callback never runs inside request itself.
		if (isCheckNetwork && !NetworkUtils.isNetworkAvailable(mContext)) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					failure(requestCode, HTTP_NULL_CODE, new HttpException("网络不可用"), listener);
				}
			});
			return;
		}
		synchronized (mTasks) {
			// 去掉已完成的任务
			for (java.util.Iterator<Future<?>> it = mTasks.iterator(); it.hasNext();) {
				// Pruning on every submit stops the list from growing with finished futures.
				if (it.next().isDone()) it.remove();
			}
			mTasks.add(mExecutor.submit(new Runnable() {
				@Override
				public void run() {
					Object result;
					int state = 0;
					try {
						result = listener.doInBackground(requestCode);
					} catch (HttpException e) {
						NLog.e(TAG, "request " + requestCode + ": " + e);
						// The exception itself becomes the result passed to onFailure, so
						// listeners can cast it.
						result = e;
						state = HTTP_ERROR_CODE;
					} catch (Exception e) {
						NLog.e(TAG, "request " + requestCode + ": " + e);
						result = e;
						state = REQUEST_ERROR_CODE;
					}
					deliver(requestCode, state, result, listener);
				}
			}));
		}
	}

	private void deliver(final int requestCode, final int state, final Object result, final OnDataListener listener) {
		// If cancelRequest interrupted this worker while doInBackground ran, nothing is delivered.
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (state != 0) {
					failure(requestCode, state, result, listener);
				} else if (!listener.interceptBeforeSuccess(requestCode, result)) {
					listener.onSuccess(requestCode, result);
				}
			}
		});
	}

	private void failure(int requestCode, int state, Object result, OnDataListener listener) {
		if (!listener.interceptBeforeFailure(requestCode, state, result)) {
			listener.onFailure(requestCode, state, result);
		}
	}

	/**
	 * 取消所有未完成的请求
	 */
	public void cancelRequest() {
		synchronized (mTasks) {
			for (Future<?> task : mTasks) {
				// cancel(true) interrupts running tasks and stops queued ones from starting. A
				// callback already posted to the handler still runs.
				task.cancel(true);
			}
			mTasks.clear();
		}
	}
}
