/*
 * Hot-search rows that each show a VideoInfo's videoName, set straight on the inflated root view.
 */
package com.solveren.weilian.plugins.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.weilian.basic.models.base.BaseAdapter;
import com.solveren.weilian.plugins.video.models.VideoInfo;

/**
 * 热门搜索：每行一个视频名
 */
public class VideoHotAdapter extends BaseAdapter {

	public VideoHotAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The item layout's root must itself be a TextView because the row is cast directly,
			// and items must be VideoInfo.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_hot_item_layout, null);
		}
		((TextView) convertView).setText(((VideoInfo) getItem(position)).videoName);
		return convertView;
	}
}
