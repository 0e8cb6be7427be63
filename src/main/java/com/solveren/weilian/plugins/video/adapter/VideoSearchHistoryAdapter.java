/*
 * Shows past search terms as rows with a text and a delete button. Tapping the text posts a
 * VideoSearchInfo with that name on the default EventBus; tapping the button deletes the name
 * through DBTools and, only if that succeeds, drops the row and posts a DelSearchHistoryEvent.
 */
package com.solveren.weilian.plugins.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.weilian.basic.models.base.BaseAdapter;
import com.solveren.weilian.plugins.video.greenDaoDb.DBTools;
import com.solveren.weilian.plugins.video.greenDaoDb.VideoSearchHistory;
import com.solveren.weilian.plugins.video.models.DelSearchHistoryEvent;
import com.solveren.weilian.plugins.video.models.VideoSearchHistoryInfo;
import com.solveren.weilian.plugins.video.models.VideoSearchInfo;

import de.greenrobot.event.EventBus;

public class VideoSearchHistoryAdapter extends BaseAdapter {
    private DBTools mDBTools;

    class ViewHolder {
        View contentView;
        TextView txtTV;
        ImageButton icon;
    }

    public VideoSearchHistoryAdapter(Context context) {
        super(context);
        // A DBTools is created per adapter from the given context and is used only by the delete
        // buttons.
        this.mDBTools = new DBTools(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The position is captured when the row is bound and the delete handler removes that index
        // from the data set, so it must still match the row's item when tapped. Because
        // notifyDataSetChanged rebinds visible rows, the remaining rows get fresh indexes after
        // each removal.
        final int index = position;
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_search_history_item_layout, null);
            holder = new ViewHolder();

            holder.txtTV = (TextView) convertView.findViewById(R.id.title);
            holder.icon = (ImageButton) convertView.findViewById(R.id.icon);
            holder.contentView = convertView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final VideoSearchHistoryInfo videoSearchHistoryInfo = (VideoSearchHistoryInfo) getItem(position);
        final VideoSearchHistory videoInfo = videoSearchHistoryInfo.getVideoSearchHisoty();

        holder.txtTV.setText(videoInfo.getVideoName());
        holder.txtTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new VideoSearchInfo(videoInfo.getVideoName()));
            }
        });

        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is changed only when deleteVideoSearchHistory reports success, keeping
                // the rows in step with the stored history.
                if (mDBTools.deleteVideoSearchHistory(videoInfo.getVideoName())) {
                    getDataSet().remove(index);
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new DelSearchHistoryEvent());
                }
            }
        });

        return convertView;
    }

}
