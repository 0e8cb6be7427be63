/*
 * ListView measured to the height of all its rows, using an AT_MOST spec with a huge bound so that
 * it never needs to scroll on its own.
 */
package com.solveren.common.widgets.noscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按全部内容高度测量的ListView（嵌在其他列表项中）
 */
public class NoScrollerListView extends ListView {

	public NoScrollerListView(Context context) {
		super(context);
	}

	public NoScrollerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
