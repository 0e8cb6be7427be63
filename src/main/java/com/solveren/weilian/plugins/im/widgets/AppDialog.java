/*
 * Wraps an AlertDialog whose OK and cancel buttons report 1 or 2 to a single listener. The
 * listener field is read at click time, so it can be set or replaced after show. Each show builds
 * a new dialog and overwrites the reference, so dismiss reaches only the latest one.
 */
package com.solveren.weilian.plugins.im.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 确认对话框：确定回调type 1，取消回调type 2；监听可在show之后设置
 */
public class AppDialog {

	public interface OnItemClickListener {
		void itemClick(int type);
	}

	private final Context context;
	private AlertDialog dialog;
	private OnItemClickListener listener;

	public AppDialog(Context context) {
		this.context = context;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public void show(String message) {
		// Passes an empty title, so the four-argument show sets no title.
		show("", message, "确定", "取消");
	}

	public void show(String title, String message, String okText, String cancelText) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(okText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						click(1);
					}
				}).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						click(2);
					}
				});
		// A null or empty title skips setTitle, and only the message is shown.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		dialog = builder.show();
	}

	private void click(int type) {
		// Closes the dialog before calling the listener. dismiss checks isShowing, so calling it
		// on a dialog that is already closed does nothing.
		dismiss();
		if (listener != null) {
			listener.itemClick(type);
		}
	}

	public void dismiss() {
		// dialog is null until the first show.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
