/*
 * Base activity owning one lazily created LoadingDialog shared by showLoadDialog and
 * hideLoadDialog.
 */
package com.solveren.weilian.basic.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.solveren.weilian.basic.widgets.LoadingDialog;

/**
 * Base of the app's screens.
 */
public class WLActivity extends FragmentActivity {

	private LoadingDialog loadingDialog;

	public View getViewById(int id) {
		return findViewById(id);
	}

	public void showLoadDialog(String message) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.setMessage(message);
		// A finishing activity skips showing, but the message is still set for a later show.
		if (!isFinishing()) {
			loadingDialog.show();
		}
	}

	public void hideLoadDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed before teardown so the dialog does not outlive its window.
		hideLoadDialog();
		super.onDestroy();
	}
}
