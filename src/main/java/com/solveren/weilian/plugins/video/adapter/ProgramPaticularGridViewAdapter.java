/*
 * Feeds a grid with one group of ProgramSecondInfo, showing each program's picture, name and title
 * per cell. ProgramContentLVAdapter creates one per list row and reads getDataSource back in its
 * click handler to find the tapped program.
 */
package com.solveren.weilian.plugins.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.video.models.ProgramSecondInfo;
import com.solveren.weilian.plugins.video.widgets.WLVideoImageView;

import java.util.ArrayList;
import java.util.List;

public class ProgramPaticularGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProgramSecondInfo> dataSource;

	public ProgramPaticularGridViewAdapter(Context mContext) {
		this.mContext = mContext;
		dataSource = new ArrayList<ProgramSecondInfo>();
	}

	/**
	 * Keeps a reference to the caller's list, so addItems and deleteAllItems modify that same
	 * list.
	 */
	public void setDataSource(List<ProgramSecondInfo> dataSource) {
		this.dataSource = dataSource;
		notifyDataSetChanged();
	}

	public void addItems(List<ProgramSecondInfo> items) {
		dataSource.addAll(items);
		notifyDataSetChanged();
	}

	public void deleteAllItems() {
		dataSource.clear();
	}

	public List<ProgramSecondInfo> getDataSource() {
		return dataSource;
	}

	@Override
	public int getCount() {
		return dataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled cells reuse the holder kept in their tag; new cells inflate the item layout and
		// cache its three views.
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_program_item_layout, null);
			holder = new ViewHolder();

			holder.image = (WLVideoImageView) convertView.findViewById(R.id.video_program_item_image);
			holder.name = (TextView) convertView.findViewById(R.id.video_program_item_name_tv);
			holder.title = (TextView) convertView.findViewById(R.id.video_program_item_title_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every bind sets all three views from the item at this position, replacing what a
		// recycled cell last showed; the picture is handed to WLVideoImageView as a URL.
		holder.image.setImageHttpUrl(dataSource.get(position).programPicturePath);
		holder.name.setText(dataSource.get(position).programName);
		holder.title.setText(dataSource.get(position).programTitle);
		return convertView;
	}

	class ViewHolder {
		WLVideoImageView image;
		TextView name;
		TextView title;
	}
}
