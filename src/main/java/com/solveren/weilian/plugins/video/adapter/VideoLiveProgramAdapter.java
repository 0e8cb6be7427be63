/*
 * Lists a channel's program guide, showing each program's name and start time and highlighting the
 * one on air. While binding an on-air row it also hands that program's start and end times to the
 * bottom bar of the WLVideoLayout set through setSeVideoLayout, so the bar follows whichever live
 * row was bound most recently.
 */
package com.solveren.weilian.plugins.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.weilian.basic.models.base.BaseAdapter;
import com.solveren.weilian.plugins.video.response.GetCurrentChannelResponse;
import com.solveren.weilian.plugins.video.utils.StringUtils;
import com.solveren.weilian.plugins.video.widgets.WLVideoLayout;

import java.util.List;

public class VideoLiveProgramAdapter extends BaseAdapter {
    /**
     * Must be set before the first on-air row is bound; getView dereferences it without a null
     * check.
     */
    public WLVideoLayout seVideoLayout;

    public WLVideoLayout getSeVideoLayout() {
        return seVideoLayout;
    }

    public void setSeVideoLayout(WLVideoLayout seVideoLayout) {
        this.seVideoLayout = seVideoLayout;
    }

    public VideoLiveProgramAdapter(Context context) {
        super(context);
    }

    public VideoLiveProgramAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_live_program_item_layout, null);
            viewHolder = new ViewHolder();

            viewHolder.image = (ImageView) convertView.findViewById(R.id.video_live_program_img);
            viewHolder.title = (TextView) convertView.findViewById(R.id.video_live_program_title_tv);
            viewHolder.program = (TextView) convertView.findViewById(R.id.video_live_program_name_tv);
            viewHolder.liveLayout = (RelativeLayout) convertView.findViewById(R.id.video_on_live_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GetCurrentChannelResponse response = (GetCurrentChannelResponse) getItem(position);
        viewHolder.program.setText(response.getName());
        viewHolder.title.setText(StringUtils.getStarttime(response.getStarttime()));
        // A row counts as live when start <= now < end: for a 10:00 to 11:00 slot, 10:30
        // highlights it while exactly 11:00 does not. The time is read once so both bounds are
        // compared against the same instant.
        long intervalTime = System.currentTimeMillis();
        //判断是否为正在直播状态
        if (intervalTime - StringUtils.getFullTime(response.getStarttime()) >= 0 && intervalTime - StringUtils.getFullTime(response.getEndtime()) < 0) {
            // Live rows switch both texts to the on-air colour and push the slot's bounds to the
            // player's bottom bar; since this runs on every bind, scrolling a live row back into
            // view pushes them again.
            viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.video_program_guide_item_on_live_color));
            viewHolder.program.setTextColor(mContext.getResources().getColor(R.color.video_program_guide_item_on_live_color));
            seVideoLayout.getSeVideoBottomBar().setStartTime(StringUtils.getFullTime(response.getStarttime()));
            seVideoLayout.getSeVideoBottomBar().setEndTime(StringUtils.getFullTime(response.getEndtime()));
            viewHolder.liveLayout.setVisibility(View.VISIBLE);
        } else {
            // This branch resets visibility and colours, which a recycled row would otherwise keep
            // from a live program.
            viewHolder.liveLayout.setVisibility(View.GONE);
            viewHolder.title.setTextColor(mContext.getResources().getColor(R.color.video_program_guide_item_not_on_live_color));
            viewHolder.program.setTextColor(mContext.getResources().getColor(R.color.video_program_guide_item_not_on_live_color));
        }

        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView title;
        TextView program;
        RelativeLayout liveLayout;
    }

}
