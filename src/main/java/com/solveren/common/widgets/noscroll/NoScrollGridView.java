/*
 * GridView that reports the full height of its content, so all rows show inside a scrolling
 * parent, and tells a listener when a touch ends on no item.
 */
package com.solveren.common.widgets.noscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * 按全部内容高度测量的GridView（嵌在可滚动布局中），可监听点在空白处
 */
public class NoScrollGridView extends GridView {

	public interface OnTouchBlankPositionListener {
		void onTouchBlank(MotionEvent event);
	}

	private OnTouchBlankPositionListener blankListener;

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		this.blankListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a very large bound makes GridView measure every row and take their
		// total height instead of scrolling; the shift keeps the size clear of the two mode bits
		// at the top of a measure spec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only an up event at a point that maps to no item counts as a blank touch; the event
		// still goes to GridView afterwards, so normal item clicks keep working.
		if (blankListener != null && ev.getActionMasked() == MotionEvent.ACTION_UP
				&& pointToPosition((int) ev.getX(), (int) ev.getY()) == AdapterView.INVALID_POSITION) {
			blankListener.onTouchBlank(ev);
		}
		return super.onTouchEvent(ev);
	}
}
