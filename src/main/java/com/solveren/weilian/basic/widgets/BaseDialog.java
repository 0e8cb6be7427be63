/*
 * Gives subclasses a shared title, content frame and confirm/cancel buttons. The root view is
 * inflated in the constructor, so the setters work before show, while the subclass content is
 * added only in onCreate.
 */
package com.solveren.weilian.basic.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solveren.huanbao.R;

/**
 * 对话框基类：标题、内容（子类提供）、确定/取消按钮
 */
public abstract class BaseDialog extends Dialog {

	private final View rootView;
	private final TextView titleTv;
	private final Button confirmBtn;
	private final Button cancelBtn;
	private View.OnClickListener confirmListener;

	public BaseDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = View.inflate(context, R.layout.basic_dialog_layout, null);
		titleTv = (TextView) rootView.findViewById(R.id.dialog_title);
		confirmBtn = (Button) rootView.findViewById(R.id.btn_confirm);
		cancelBtn = (Button) rootView.findViewById(R.id.btn_cancel);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismiss runs before the listener, so a listener that opens another dialog or
				// finishes the activity runs after this one is gone.
				dismiss();
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel, unlike dismiss, also fires any OnCancelListener, so this button acts
				// like back.
				cancel();
			}
		});
	}

	/**
	 * 对话框内容（在onCreate时取用）
	 */
	public abstract View createContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A returned view must have no parent, or addView throws; null leaves the frame empty.
		View content = createContentView();
		if (content != null) {
			((FrameLayout) rootView.findViewById(R.id.fl_content)).addView(content);
		}
		setContentView(rootView);
	}

	public void setTitle(String title) {
		titleTv.setText(title);
	}

	public void setConfirmBtnText(String text) {
		confirmBtn.setText(text);
	}

	public void setConfirmBtnVisible(boolean visible) {
		confirmBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setCancelBtnText(String text) {
		cancelBtn.setText(text);
	}

	public void setCancelBtnVisible(boolean visible) {
		cancelBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setConfirmListener(View.OnClickListener listener) {
		confirmListener = listener;
	}
}
