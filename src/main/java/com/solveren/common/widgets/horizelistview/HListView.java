/*
 * Horizontal scroll view holding one LinearLayout row that is emptied and refilled with one cell
 * per adapter item whenever the adapter's data or the selector changes. Each item view is wrapped
 * in a FrameLayout whose foreground is the selector drawable, so the selector draws over the item.
 * Views are not recycled: getView always receives a null convertView and the cell as parent.
 */
package com.solveren.common.widgets.horizelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表：按适配器内容横向排列，可左右滚动；选中效果用setSelector指定的图片
 */
public class HListView extends HorizontalScrollView {

	private final LinearLayout container;
	private ListAdapter adapter;
	private int selectorRes;

	/**
	 * Registered on the current adapter, so any notifyDataSetChanged or notifyDataSetInvalidated
	 * triggers a full rebuild.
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

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		container = new LinearLayout(context);
		addView(container, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setSelector(int resId) {
		this.selectorRes = resId;
		rebuild();
	}

	/**
	 * Unregisters from the previous adapter before switching, so the old adapter no longer
	 * rebuilds this view; passing null just empties the row.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		rebuild();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Removes every cell first, so a null adapter or an adapter with zero items leaves an empty
	 * row.
	 */
	private void rebuild() {
		container.removeAllViews();
		if (adapter == null) {
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++) {
			FrameLayout cell = new FrameLayout(getContext());
			// A resource id of 0 means no selector was set, so the cells get no foreground.
			if (selectorRes != 0) {
				cell.setForeground(getResources().getDrawable(selectorRes));
			}
			View child = adapter.getView(i, null, cell);
			cell.addView(child);
			container.addView(cell, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
}
