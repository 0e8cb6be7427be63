/*
 * The contract AsyncTaskManager drives. doInBackground runs on a worker thread, and the other
 * methods run on the main thread. Each request reaches one of onSuccess or onFailure, unless an
 * intercept returns true or the request is cancelled.
 */
package com.sd.core.network.async;

import com.sd.core.network.http.HttpException;

/**
 * 异步请求回调：doInBackground在后台线程执行，其余在UI线程回调
 */
public interface OnDataListener {

	/**
	 * 后台执行请求
	 * @param requestCode 请求码
	 * @return 请求结果，交给onSuccess
	 */
	Object doInBackground(int requestCode) throws HttpException;

	/**
	 * 成功回调前调用，返回true时不再回调onSuccess
	 */
	boolean interceptBeforeSuccess(int requestCode, Object result);

	void onSuccess(int requestCode, Object result);

	/**
	 * 失败回调前调用，返回true时不再回调onFailure
	 */
	boolean interceptBeforeFailure(int requestCode, int state, Object result);

	/**
	 * @param state AsyncTaskManager.REQUEST_ERROR_CODE(-999)、HTTP_NULL_CODE(-400)、HTTP_ERROR_CODE(-200)
	 */
	void onFailure(int requestCode, int state, Object result);
}
