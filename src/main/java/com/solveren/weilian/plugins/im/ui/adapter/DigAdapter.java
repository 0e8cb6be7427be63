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
 * 点赞人列表：昵称（无则姓名、用户id），除最后一个外以"，"隔开
 */
public class DigAdapter extends BaseAdapter {

	private final Context mContext;
	private List<ReviewInfo> datas = new ArrayList<ReviewInfo>();

	public DigAdapter(Context context) {
		this.mContext = context;
	}

	public void setDatas(List<ReviewInfo> datas) {
		this.datas = datas != null ? datas : new ArrayList<ReviewInfo>();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		ReviewInfo info = datas.get(position);
		String name = info.getCnickname();
		if (TextUtils.isEmpty(name)) {
			name = TextUtils.isEmpty(info.getCcnm()) ? info.getCuserid() : info.getCcnm();
		}
		tv.setText(position < datas.size() - 1 ? name + "，" : name);
		return tv;
	}
}
