/*
 * Lays adapter items out left to right and starts a new row when the next item would overflow the
 * width. rebuild creates one child per item, without recycling views, whenever the adapter, its
 * data or the click listener changes. onMeasure and onLayout then apply the same wrap rule to size
 * and place the children, with dividerWidth between items and dividerHeight between rows.
 */
package com.solveren.weilian.plugins.im.widgets.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 流式排列适配器各项（一行排满自动换行），如点赞人列表
 */
public class CustomListView extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private BaseAdapter adapter;
	private int dividerHeight;
	private int dividerWidth;
	private OnItemClickListener onItemClickListener;

	/**
	 * Registered on the adapter, so notifyDataSetChanged or notifyDataSetInvalidated rebuilds
	 * every child.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDividerHeight(int dividerHeight) {
		this.dividerHeight = dividerHeight;
		requestLayout();
	}

	public void setDividerWidth(int dividerWidth) {
		this.dividerWidth = dividerWidth;
		requestLayout();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
		// A rebuild is needed because click listeners are attached to children only while they are
		// being built.
		rebuild();
	}

	public void setAdapter(BaseAdapter adapter) {
		// Detaches from the old adapter so its changes no longer rebuild this view.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuild();
	}

	private void rebuild() {
		removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			// convertView is always null, so every item view is created fresh by the adapter.
			View child = adapter.getView(i, null, this);
			final int position = i;
			if (onItemClickListener != null) {
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onItemClickListener.onItemClick(v, position);
					}
				});
			}
			// Every child is added with wrap-content width and height.
			addView(child, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With an UNSPECIFIED width nothing wraps, and all items go in one row.
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// The x > 0 check puts an item wider than the row on a line of its own instead of
			// wrapping to an empty row. For example, with width 100, dividerWidth 10 and three
			// items 40 wide, x reaches 50 and then 100, and the third item wraps because 100 + 40
			// > 100.
			if (bounded && x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + dividerHeight;
				lineHeight = 0;
			}
			x += w + dividerWidth;
			// x already includes a trailing divider, which is subtracted to get the row's real
			// width.
			usedWidth = Math.max(usedWidth, x - dividerWidth);
			lineHeight = Math.max(lineHeight, h);
		}
		int width = bounded ? MeasureSpec.getSize(widthMeasureSpec) : usedWidth + getPaddingLeft() + getPaddingRight();
		// The height is all rows plus the dividers between them plus vertical padding, clamped to
		// the parent spec by resolveSize.
		setMeasuredDimension(width, resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Repeats onMeasure's wrap rule on the final width, so rows break at the same items.
		// Children keep the sizes measured there.
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + dividerHeight;
				lineHeight = 0;
			}
			// Child positions are shifted by the left and top padding.
			child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
			x += w + dividerWidth;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
