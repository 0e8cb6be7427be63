/*
 * A header bar inflated into this RelativeLayout. A back area finishes the host Activity, a title
 * sits in the middle, and a text or icon button sits on the right. Callers style the bar through
 * the TextViews it exposes, and the right click listener goes on the surrounding layout, not the
 * text.
 */
package com.solveren.weilian.plugins.im.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveren.huanbao.R;

/**
 * 标题栏：左侧返回（关闭所在Activity），中间标题，右侧文字按钮
 */
public class TitleHeaderBar extends RelativeLayout {

	private TextView titleTv;
	private TextView rightTv;
	private TextView leftTv;
	private View rightLayout;

	public TitleHeaderBar(Context context) {
		this(context, null);
	}

	public TitleHeaderBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the root attaches the layout's views as children, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.base_header_bar_title, this);
		titleTv = (TextView) findViewById(R.id.tv_title_bar_title);
		rightTv = (TextView) findViewById(R.id.tv_title_bar_right);
		rightLayout = findViewById(R.id.ly_title_bar_right);
		leftTv = (TextView) findViewById(R.id.tv_title_bar_left);
		findViewById(R.id.ly_title_bar_left).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a non-Activity context, such as a wrapped one, tapping back does nothing.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	public void setTitleText(String title) {
		titleTv.setText(title);
	}

	public TextView getTitleTextView() {
		return titleTv;
	}

	public TextView getLeftTextView() {
		return leftTv;
	}

	/** 右侧按钮显示为图标 */
	public void setRightViewImageRes(int resId) {
		// Puts the icon to the left of the right text at its intrinsic size; passing 0 removes it.
		rightTv.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	public TextView getRightTextView() {
		return rightTv;
	}

	public void setRightOnClickListener(OnClickListener listener) {
		// The listener goes on the outer right layout, so taps anywhere in that area count, not
		// just on the text.
		rightLayout.setOnClickListener(listener);
	}
}
