/*
 * Fragment counterpart of the network base activity. Subclasses issue coded requests through
 * AsyncTaskManager with this fragment as the listener, and override doInBackground and onSuccess.
 * Here the session-expired check runs in interceptBeforeFailure, on the failure path, while
 * interceptBeforeSuccess always returns false. The fragment also keeps a loading dialog and a
 * video-buffer dialog, each created on first use and reused across later show and hide calls.
 */
package com.solveren.weilian.basic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.sd.core.network.async.AsyncTaskManager;
import com.sd.core.network.async.OnDataListener;
import com.sd.core.network.http.HttpException;
import com.sd.core.utils.NToast;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.ccp.SDKCoreHelper;
import com.solveren.weilian.basic.models.base.BaseResponse;
import com.solveren.weilian.basic.ui.activity.MainActivity;
import com.solveren.weilian.basic.widgets.LoadingDialog;
import com.solveren.weilian.plugins.video.widgets.WLVideoDialog;

/**
 * 网络请求基类（带session过期功能）
 *
 */
public class NetworkBaseFragment extends Fragment implements
		OnDataListener {

	/**
	 * Null until the first showLoadDialog call, then reused.
	 */
	protected LoadingDialog loadingDialog;

	protected WLVideoDialog videoDialog;
	// 异步任务管理器
	private AsyncTaskManager mAsyncTaskManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The task manager is obtained after this call, so request and cancelRequest must not run
		// before onCreate, while the field is still null.
		super.onCreate(savedInstanceState);
	
		// 异步任务管理器
		mAsyncTaskManager = AsyncTaskManager.getInstance(getActivity());
	}

	/**
	 * 网络请求，默认检查网络连接是否可用
	 * 
	 * @param requsetCode
	 *            请求码
	 */
	public void request(int requsetCode) {
		// This fragment is passed as the listener, so results return through the callbacks below
		// with the same request code.
		mAsyncTaskManager.request(requsetCode, this);
	}

	/**
	 * 网络请求
	 * 
	 * @param requsetCode
	 *            请求码
	 * @param isCheckNetwork
	 *            是否检查网络连接
	 */
	public void request(int requsetCode, boolean isCheckNetwork) {
		mAsyncTaskManager.request(requsetCode, isCheckNetwork, this);
	}

	/**
	 * 取消网络请求
	 */
	public void cancelRequest() {
		mAsyncTaskManager.cancelRequest();
	}

	@Override
	public Object doInBackground(int requestCode) throws HttpException {
		return null;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {

	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		// Uses the same three-state toast mapping as the activity base class; other states show
		// nothing.
		switch (state) {
		case -999:
			NToast.shortToast(getActivity(), R.string.common_request_error);
			break;

		case -400:
			NToast.shortToast(getActivity(), R.string.common_network_unavailable);
			break;

		case -200:
			NToast.shortToast(getActivity(), R.string.common_network_error);
			break;

		default:
			break;
		}
	}

	protected void showToast(int id) {
		Toast toast = Toast.makeText(getActivity(), id, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 50);
		toast.show();
	}

	protected void showToast(String text) {
		Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 50);
		toast.show();
	}


    @Override
    public boolean interceptBeforeSuccess(int requestCode, Object result) {
        // Success results are never checked for session expiry in this class.
        return false;
    }
    
	@Override
	public boolean interceptBeforeFailure(int requestCode, int state,
			Object result) {
		// Only BaseResponse results are checked; a null result fails instanceof and returns false.
		if (result instanceof BaseResponse) {
			BaseResponse baseResponse = (BaseResponse) result;
			if (null != baseResponse) {
				String code = baseResponse.getStatus();
				if (Constants.CODE_SESSION_UNAVALIABLE.equals(code)) {
					// 获取当前用户状态（true为已注销）
					String logoutState = SEIMSdk.getInstance().getProperty(
							"logout");
					// Logs out the chat SDK and the account only when the user is not already
					// marked as logged out, meaning the property is "false" or empty. The toast
					// and redirect run either way.
					if ("false".equals(logoutState)
							|| TextUtils.isEmpty(logoutState)) {
						SDKCoreHelper.getInstance().unInitial();
						SEIMSdk.getInstance().logout();
						WeiLian.logout();
					}
					// 会话过期
					NToast.longToast(getActivity(),
							R.string.common_session_time);
					Intent mainIntent = new Intent(getActivity(),
							MainActivity.class);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mainIntent.putExtra("flag", "session_timeout");
					// This is the fragment's own startActivity, which needs the fragment to be
					// attached to its activity when the failure arrives.
					startActivity(mainIntent);
			
					// True means this failure was handled as a session timeout; every other
					// failure returns false.
					return true;
				}
			}
		}
		return false;
	}

	protected void showLoadDialog(String message) {
		// Built once; later calls only update the message and show the same instance.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getActivity());
		}

		loadingDialog.setMessage(message);
		loadingDialog.show();
	}

	protected void hideLoadDialog() {

		// Does nothing when the dialog was never created.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	
	/**
	 * 缓冲dialog
	 */
	protected void showVideoDialog() {
		// Same create-once, reuse pattern as the loading dialog, but without a message.
		if (videoDialog == null) {
			videoDialog = new WLVideoDialog(getActivity());
		}
		videoDialog.show();
	}
	
	protected void hideVideoDialog() {

		if (videoDialog != null) {
			// Does nothing if showVideoDialog was never called.
			videoDialog.dismiss();
		}
	}
	
}
