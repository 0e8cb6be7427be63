/*
 * Base activity for screens that load data through AsyncTaskManager and sign the user out when the
 * server reports an expired session. Subclasses call request with a code, then override
 * doInBackground to fetch data for that code and onSuccess to use the result; this activity is the
 * listener for every request. Before a successful result is delivered, interceptBeforeSuccess
 * checks for the session-expired status. If found, it tears down the chat and account sessions
 * when they are still active and sends the user to MainActivity. The activity is registered with
 * ActivityPageManager for its whole lifetime.
 */
package com.solveren.weilian.basic.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.sd.core.common.ActivityPageManager;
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

/**
 * 网络请求基类Activity（带session过期功能）
 */
public class NetworkBaseActivity extends WLActivity implements
		OnDataListener {
	// 异步任务管理器
	private AsyncTaskManager mAsyncTaskManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the page manager holds this activity only
		// while it exists.
		ActivityPageManager.getInstance().addActivity(this);
		// 异步任务管理器
		mAsyncTaskManager = AsyncTaskManager.getInstance(this);
	}

	/**
	 * 网络请求，默认检查网络连接是否可用
	 * 
	 * @param requsetCode
	 *            请求码
	 */
	public void request(int requsetCode) {
		// This activity is passed as the listener, so results come back through the overridden
		// callbacks below, tagged with the same request code.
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
		// The default fetch returns null; subclasses override it and branch on the request code.
		return null;
	}

	@Override
	public void onSuccess(int requestCode, Object result) {

	}

	@Override
	public void onFailure(int requestCode, int state, Object result) {
		// Only these three failure states produce a toast. Any other state shows nothing, and
		// subclasses can override this method to handle it.
		switch (state) {
		case -999:
			NToast.shortToast(this, R.string.common_request_error);
			break;

		case -400:
			NToast.shortToast(this, R.string.common_network_unavailable);
			break;

		case -200:
			NToast.shortToast(this, R.string.common_network_error);
			break;

		default:
			break;
		}
	}

	protected void showToast(int id) {
		Toast toast = Toast.makeText(NetworkBaseActivity.this, id,
				Toast.LENGTH_SHORT);
		// The toast is centered and shifted 50 pixels on the y axis.
		toast.setGravity(Gravity.CENTER, 0, 50);
		toast.show();
	}

	protected void showToast(String text) {
		Toast toast = Toast
				.makeText(NetworkBaseActivity.this, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 50);
		toast.show();
	}


    @Override
    public boolean interceptBeforeSuccess(int requestCode, Object result) {
        // 检查会话是否过期
        if (null != result && result instanceof BaseResponse) {
            BaseResponse baseResponse = (BaseResponse) result;
            String code = baseResponse.getStatus();
            if (Constants.CODE_SESSION_UNAVALIABLE.equals(code)) {
                // 获取当前用户状态（true为已注销）
                String logoutState = SEIMSdk.getInstance().getProperty("logout");

                // Teardown runs only when the logout property is "false" or unset, so a user
                // already marked as logged out is not logged out again. The toast and redirect
                // happen in either case.
                if ("false".equals(logoutState) || TextUtils.isEmpty(logoutState)) {
                    SDKCoreHelper.getInstance().unInitial();
                    SEIMSdk.getInstance().logout();
                    WeiLian.logout();
                }

                // 会话过期
                NToast.longToast(NetworkBaseActivity.this, R.string.common_session_time);
                Intent mainIntent = new Intent(NetworkBaseActivity.this, MainActivity.class);
                // CLEAR_TOP finishes any activities above an existing MainActivity; the flag extra
                // passes session_timeout to MainActivity.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("flag", "session_timeout");
                startActivity(mainIntent);

                // Returns true only for the session-expired status; every other result returns
                // false.
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean interceptBeforeFailure(int requestCode, int state, Object result) {
        return false;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityPageManager.getInstance().removeActivity(this);
	}
}
