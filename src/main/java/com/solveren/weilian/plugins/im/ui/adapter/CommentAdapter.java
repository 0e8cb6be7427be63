/*
 * Shows review entries as plain TextViews that read "name：content". getView picks the display name
 * by trying the nickname, then getCcnm, then the user id. It passes that name to the overridable
 * text(), so a subclass keeps the name lookup and changes only the wording. setDatasource replaces
 * the list as a whole, and a null list becomes an empty one, so getCount never sees null.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solveren.weilian.plugins.im.models.ReviewInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表：“评论人：内容”
 */
public class CommentAdapter extends BaseAdapter {

	private final Context mContext;
	private List<ReviewInfo> datasource = new ArrayList<ReviewInfo>();

	public CommentAdapter(Context context) {
		this.mContext = context;
	}

	public void setDatasource(List<ReviewInfo> datasource) {
		this.datasource = datasource != null ? datasource : new ArrayList<ReviewInfo>();
	}

	@Override
	public int getCount() {
		return datasource.size();
	}

	@Override
	public Object getItem(int position) {
		return datasource.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable across setDatasource calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView only when it is a TextView; any other recycled view is dropped and a
		// new TextView is built.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		ReviewInfo info = datasource.get(position);
		String name = info.getCnickname();
		if (TextUtils.isEmpty(name)) {
			// Empty means null or zero length. If both the nickname and getCcnm are empty, the
			// user id is shown even when it is null.
			name = TextUtils.isEmpty(info.getCcnm()) ? info.getCuserid() : info.getCcnm();
		}
		tv.setText(text(name, info, position));
		return tv;
	}

	protected String text(String name, ReviewInfo info, int position) {
		// Null content gives just "name：".
		return name + "：" + (info.getCcnt() == null ? "" : info.getCcnt());
	}
}
