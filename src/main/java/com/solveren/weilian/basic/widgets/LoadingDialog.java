/*
 * Builds its spinner-and-text layout in code; setMessage only changes the text view, so it works
 * before or during show.
 */
package com.solveren.weilian.basic.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solveren.huanbao.R;

/**
 * 加载中对话框
 */
public class LoadingDialog extends Dialog {

	private final TextView messageTv;

	public LoadingDialog(Context context) {
		super(context);
		// Outside touches do not close it, though back still can.
		setCanceledOnTouchOutside(false);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// 16 dp in pixels, e.g. density 2.0 gives 32 px of padding on each side.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		messageTv = new TextView(context);
		messageTv.setId(R.id.dialog_loading_text);
		messageTv.setPadding(padding, 0, 0, 0);
		layout.addView(messageTv);
		setContentView(layout);
	}

	public void setMessage(String message) {
		messageTv.setText(message);
	}
}
