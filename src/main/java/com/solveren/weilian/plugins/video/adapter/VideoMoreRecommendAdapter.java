/*
 * A grid of recommended programs where each cell shows a picture, a name and a title. A tap opens
 * VideoDemandActivity with the program id, picture path and anthology type as extras. Cells are
 * recycled, so every field and the click listener are set again on each call.
 */
package com.solveren.weilian.plugins.video.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.weilian.basic.models.base.BaseAdapter;
import com.solveren.weilian.plugins.video.activity.VideoDemandActivity;
import com.solveren.weilian.plugins.video.models.ProgramRecommendInfo;
import com.solveren.weilian.plugins.video.widgets.WLVideoImageView;

/**
 * 更多推荐的宫格：图片、名称、标题；点击打开该节目
 */
public class VideoMoreRecommendAdapter extends BaseAdapter {

	public VideoMoreRecommendAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.video_program_item_layout, null);
		}
		// Final so the click listener captures this position's program. Rebinding replaces the
		// listener, so a recycled cell never opens a program from an earlier position.
		final ProgramRecommendInfo program = (ProgramRecommendInfo) getItem(position);
		((WLVideoImageView) convertView.findViewById(R.id.video_program_item_image)).setImageHttpUrl(program.programPicturePath);
		((TextView) convertView.findViewById(R.id.video_program_item_name_tv)).setText(program.programName);
		((TextView) convertView.findViewById(R.id.video_program_item_title_tv)).setText(program.programTitle);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VideoDemandActivity.class);
				// NEW_TASK lets startActivity work when mContext is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The opened screen reads these keys; VideoDemandDetailFragment reads "program_id"
				// from its Activity's Intent.
				intent.putExtra("program_id", program.programId);
				intent.putExtra("video_pic", program.programPicturePath);
				intent.putExtra("anthology_type", program.anthologyType);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
