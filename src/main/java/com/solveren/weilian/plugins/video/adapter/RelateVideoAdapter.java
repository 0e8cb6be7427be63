/*
 * Fills each related-videos row with the videoName of the VideoInfo at that position. The data and
 * mContext come from the shared BaseAdapter base.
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
 * 相关视频：每行一个视频名
 */
public class RelateVideoAdapter extends BaseAdapter {

	public RelateVideoAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the row root's layout params from XML are not applied.
			// Recycled rows skip inflation and only get new text. Items must be VideoInfo or the
			// cast fails.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_relate_item_layout, null);
		}
		((TextView) convertView.findViewById(R.id.video_relate_name_title)).setText(((VideoInfo) getItem(position)).videoName);
		return convertView;
	}
}
