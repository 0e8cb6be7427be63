/*
 * Bottom sheet with take-photo, pick-photo and cancel buttons; each setter attaches the caller's
 * listener directly, so no button closes the dialog unless its listener dismisses it.
 */
package com.solveren.weilian.basic.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.solveren.huanbao.R;

/**
 * 底部菜单：拍照 / 从相册选择 / 取消
 */
public class BottomMenuDialog extends Dialog {

	public BottomMenuDialog(Context context) {
		super(context, R.style.ActionSheet);
		setContentView(R.layout.basic_layout_dialog_bottom);
		// Pinned to the bottom at full width; height follows the layout's content.
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/** 拍照 */
	public void setConfirmListener(View.OnClickListener listener) {
		findViewById(R.id.btn_take_photo).setOnClickListener(listener);
	}

	/** 从相册选择 */
	public void setMiddleListener(View.OnClickListener listener) {
		findViewById(R.id.btn_pick_photo).setOnClickListener(listener);
	}

	public void setCancelListener(View.OnClickListener listener) {
		findViewById(R.id.btn_cancel).setOnClickListener(listener);
	}
}
