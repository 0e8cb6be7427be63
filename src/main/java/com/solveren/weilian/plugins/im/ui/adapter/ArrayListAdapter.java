/*
 * Base adapter that serves items from a replaceable list; subclasses supply getView, and mContext
 * is the owning activity.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 以List为数据源的适配器基类，子类实现getView
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected List<T> mList = new ArrayList<T>();
	protected Activity mContext;

	public ArrayListAdapter(Activity context) {
		this.mContext = context;
	}

	public void setList(List<T> list) {
		// A null argument becomes an empty list, so getCount always works. The given list is kept
		// by reference, and setList does not call notifyDataSetChanged.
		this.mList = list != null ? list : new ArrayList<T>();
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position, so ids change whenever the list changes.
		return position;
	}
}
