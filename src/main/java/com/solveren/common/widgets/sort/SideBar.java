/*
 * Vertical strip of 27 index letters, each drawn in an equal share of the view height. Touch
 * handling maps the finger's y position to a letter, reports it only when it changes, draws it
 * bold, and shows it in an optional tip TextView. Lifting or cancelling the touch clears the
 * choice and hides the tip.
 */
package com.solveren.common.widgets.sort;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 字母索引条（A-Z、#）：按下/滑动时回调所在字母，并在页面中央提示该字母
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView textView;
	/**
	 * Index into LETTERS of the letter under the finger, or -1 when nothing is touched; it selects
	 * the bold letter and suppresses repeat callbacks for the same letter.
	 */
	private int choose = -1;

	public SideBar(Context context) {
		this(context, null);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** 滑动时显示当前字母的提示控件 */
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each letter gets height/27 pixels, and its baseline sits three quarters of the way down
		// its cell, e.g. a 540 px bar gives 20 px cells with the first baseline at 15.
		float cell = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setFakeBoldText(i == choose);
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.75f, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Maps y to a cell, e.g. y = 100 in a 540 px bar gives (int)(100 / 540 * 27) = 5, the
		// letter F; indices outside 0..26, as from a finger dragged well past either end, fail the
		// range check below and are ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		int action = event.getActionMasked();
		// Up and cancel always reset the choice, so the next touch on the same letter reports it
		// again.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textView != null) {
				textView.setVisibility(View.INVISIBLE);
			}
		} else if (index != choose && index >= 0 && index < LETTERS.length) {
			choose = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[index]);
			}
			showTip(LETTERS[index]);
		}
		invalidate();
		// Always consumes the event, so the bar keeps receiving the move and up events of the
		// gesture.
		return true;
	}

	private void showTip(String letter) {
		if (textView == null) {
			return;
		}
		// 提示控件未放入界面时放到页面内容区中央
		if (textView.getParent() == null) {
			View content = getRootView().findViewById(android.R.id.content);
			// The tip is attached only when the content view is a FrameLayout; otherwise it stays
			// detached, and the text and visibility changes below show nothing.
			if (content instanceof FrameLayout) {
				((FrameLayout) content).addView(textView, new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
		}
		textView.setText(letter);
		textView.setVisibility(View.VISIBLE);
	}
}
