/*
 * List-backed adapter base: getCount, getItem and getItemId read the held list, and subclasses
 * supply getView.
 */
package com.solveren.weilian.basic.models.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 以List为数据源的适配器基类，子类实现getView
 */
public abstract class BaseAdapter extends android.widget.BaseAdapter {

	protected Context mContext;
	private List mDataSet;

	public BaseAdapter(Context context) {
		this(context, new ArrayList());
	}

	public BaseAdapter(Context context, List data) {
		this.mContext = context;
		// A given list is kept by reference rather than copied, while null becomes an empty list,
		// so the held list is never null.
		this.mDataSet = data != null ? data : new ArrayList();
	}

	public void addData(List data) {
		if (data != null) {
			// Appends without notifying; notifyDataSetChanged must be called afterwards for the
			// view to refresh.
			mDataSet.addAll(data);
		}
	}

	public void removeAll() {
		mDataSet.clear();
	}

	public List getDataSet() {
		return mDataSet;
	}

	@Override
	public int getCount() {
		return mDataSet.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSet.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the position, so ids shift when items before it are added or removed.
		return position;
	}
}
