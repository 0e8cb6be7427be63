/*
 * Shows program recommendations grouped by type: each list row holds one inner list of
 * ProgramSecondInfo, drawn as a titled grid through a nested ProgramPaticularGridViewAdapter.
 * Tapping a grid cell opens VideoDemandActivity for that program, and tapping the row's "more"
 * area opens VideoMoreRecommendActivity for the group's type. The only state is the outer list of
 * groups.
 */
package com.solveren.weilian.plugins.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sd.core.utils.NLog;
import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.video.activity.VideoDemandActivity;
import com.solveren.weilian.plugins.video.activity.VideoMoreRecommendActivity;
import com.solveren.weilian.plugins.video.models.ProgramSecondInfo;

import java.util.ArrayList;
import java.util.List;

public class ProgramContentLVAdapter extends BaseAdapter {
	private Context mContext;
	private List<List<ProgramSecondInfo>> dataSource;

	public ProgramContentLVAdapter(Context mContext) {
		this.mContext = mContext;
		dataSource = new ArrayList<List<ProgramSecondInfo>>();
	}

	/**
	 * Stores the given list itself rather than a copy, so later addItems and deleteAllItems calls
	 * change the caller's list.
	 */
	public void setDataSource(List<List<ProgramSecondInfo>> dataSource) {
		this.dataSource = dataSource;
		notifyDataSetChanged();
	}

	public void addItems(List<List<ProgramSecondInfo>> items) {
		dataSource.addAll(items);
		notifyDataSetChanged();
	}

	public void deleteAllItems() {
		dataSource.clear();
		notifyDataSetChanged();
	}

	public List<List<ProgramSecondInfo>> getDataSource() {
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
		// The row position doubles as the id, so ids shift when groups are added or removed before
		// a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_program_recommed_layout, null);
			holder = new ViewHolder();

			holder.type = (TextView) convertView.findViewById(R.id.video_prgram_title_tv);
			holder.gridview = (GridView) convertView.findViewById(R.id.video_program_gridview);
			holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.video_recommend_more_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The group's first item supplies both the row title and the extras for "more", so an
		// empty inner list would throw IndexOutOfBoundsException here.
		final ProgramSecondInfo programSecondInfo = dataSource.get(position).get(0);
		holder.type.setText(programSecondInfo.programType);
		// A new grid adapter is built on every bind, recycled row or not, and it wraps the group
		// list itself, so the grid always shows the group now at this position.
		final ProgramPaticularGridViewAdapter adapter = new ProgramPaticularGridViewAdapter(mContext);
		adapter.setDataSource(dataSource.get(position));
		holder.gridview.setAdapter(adapter);
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position here is the tapped cell inside the grid and shadows the outer row
				// position. FLAG_ACTIVITY_NEW_TASK lets mContext start the activity even when it
				// is not an Activity.
				NLog.d("", "onItemClick");
				Intent intent = new Intent(mContext, VideoDemandActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("program_id", adapter.getDataSource().get(position).programId);
				intent.putExtra("video_pic", adapter.getDataSource().get(position).programPicturePath);
				intent.putExtra("anthology_type", adapter.getDataSource().get(position).anthologyType);
				mContext.startActivity(intent);
			}
		});

		holder.moreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NLog.d("", "onItemClick");
				Intent intent = new Intent(mContext, VideoMoreRecommendActivity.class);
				intent.putExtra("programType", programSecondInfo.programType);
				intent.putExtra("remaks", programSecondInfo.remaks);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		TextView type;
		GridView gridview;
		RelativeLayout moreLayout;
	}
}
