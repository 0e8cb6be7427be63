/*
 * Renders search results as rows with picture, name, creation date and title, each opening
 * VideoDemandActivity for its program when tapped. Items come from the project's BaseAdapter and
 * must be ProgramSecondInfo objects.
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
import com.solveren.weilian.plugins.video.models.ProgramSecondInfo;
import com.solveren.weilian.plugins.video.widgets.WLVideoImageView;

import java.util.List;

public class VideoSearchResultAdapter extends BaseAdapter {

    public VideoSearchResultAdapter(Context context, List data) {
        super(context, data);
    }

    public VideoSearchResultAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_search_result_item_layout, null);
            holder = new ViewHolder();

            holder.imageView = (WLVideoImageView) convertView.findViewById(R.id.video_img);
            holder.time = (TextView) convertView.findViewById(R.id.item_time);
            holder.txtTV = (TextView) convertView.findViewById(R.id.item_txt);
            holder.txtPtitle = (TextView) convertView.findViewById(R.id.item_txt2);
            // The whole row is kept as contentView so the click handler covers the entire item
            // rather than a single child view.
            holder.contentView = convertView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listener created below captures this item; the listener is
        // replaced on each bind, so a recycled row opens the program it currently shows.
        final ProgramSecondInfo program = (ProgramSecondInfo) getItem(position);
        holder.txtTV.setText(program.programName);
        holder.time.setText(program.creationDateStr);
        holder.imageView.setImageHttpUrl(program.programPicturePath);
        holder.txtPtitle.setText(program.programTitle);

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the grid cells in ProgramContentLVAdapter, no anthology_type extra is
                // passed, only the program id and picture path. FLAG_ACTIVITY_NEW_TASK allows
                // starting from a context that is not an Activity.
                Intent intent = new Intent(mContext, VideoDemandActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("program_id", program.programId);
                intent.putExtra("video_pic", program.programPicturePath);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    public static class ViewHolder {
        WLVideoImageView imageView;
        TextView time;
        TextView txtTV;
        TextView txtPtitle;
        View contentView;
    }
}
