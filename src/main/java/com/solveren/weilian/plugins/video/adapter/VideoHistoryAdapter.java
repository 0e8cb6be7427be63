/*
 * Lists play-history entries with thumbnail, name, title and played position, and supports an edit
 * mode that reveals a checkbox per row. Checked entries are kept in checkedPrograms across
 * rebinds, and every check change is posted on the default EventBus as a VideoHistoryEvent so a
 * listener can track the selection. Items must be VideoHistoryInfo objects wrapping a
 * VideoHistoryPlay.
 */
package com.solveren.weilian.plugins.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.weilian.basic.models.base.BaseAdapter;
import com.solveren.weilian.plugins.video.greenDaoDb.DBTools;
import com.solveren.weilian.plugins.video.greenDaoDb.VideoHistoryPlay;
import com.solveren.weilian.plugins.video.models.VideoHistoryEvent;
import com.solveren.weilian.plugins.video.models.VideoHistoryInfo;
import com.solveren.weilian.plugins.video.widgets.WLVideoImageView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VideoHistoryAdapter extends BaseAdapter {
    class ViewHolder {
        RelativeLayout checkBoxLayout;
        CheckBox checkBox;
        WLVideoImageView videoImg;
        TextView videoNameTv;
        TextView videoDescTv;
        TextView videoPlayedTimeTv;
    }

    private DBTools mDBTools;
    private boolean editFlag = false;
    /**
     * Selection survives scrolling and edit-mode toggles because it lives here rather than in the
     * row views; membership depends on VideoHistoryPlay's equals and hashCode.
     */
    private final Set<VideoHistoryPlay> checkedPrograms = new HashSet<VideoHistoryPlay>();

    public boolean isEditFlag() {
        return editFlag;
    }

    /**
     * 显示状态
     *
     * @param editFlag
     */
    public void setEditFlag(boolean editFlag) {
        // notifyDataSetChanged reruns getView for the visible rows, which is where the checkbox
        // area is shown or hidden.
        this.editFlag = editFlag;
        notifyDataSetChanged();
    }

    public VideoHistoryAdapter(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets mDBTools; the other two leave it null.
     */
    public VideoHistoryAdapter(Context context, DBTools dbtool) {
        super(context);
        this.mDBTools = dbtool;
    }

    public VideoHistoryAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row views are looked up in lmap by video name; a miss inflates the item layout and
        // caches its views in a new ViewHolder.
        HashMap<String, View> lmap = new HashMap<String, View>();
        ViewHolder holder;
        final VideoHistoryInfo videoHistoryInfo = (VideoHistoryInfo) getItem(position);
        final VideoHistoryPlay program = videoHistoryInfo.getVideoHistoryPlay();
        String lkey = program.getVideoName();
        if (lmap.get(lkey) == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_history_item_layout, null);
            holder = new ViewHolder();

            holder.checkBoxLayout = (RelativeLayout) convertView.findViewById(R.id.video_history_select_layout);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.video_history_item_cbox);
            holder.videoImg = (WLVideoImageView) convertView.findViewById(R.id.video_history_item_img);
            holder.videoNameTv = (TextView) convertView.findViewById(R.id.video_history_item_name_tv);
            holder.videoDescTv = (TextView) convertView.findViewById(R.id.video_history_item_desc_tv);
            holder.videoPlayedTimeTv = (TextView) convertView.findViewById(R.id.video_history_item_played_time_tv);

            lmap.put(lkey, convertView);
            convertView.setTag(holder);
        } else {
            convertView = lmap.get(lkey);
            holder = (ViewHolder) convertView.getTag();
        }

        // The checkbox area is laid out only in edit mode; GONE also removes its space from the
        // row.
        if (editFlag) {
            holder.checkBoxLayout.setVisibility(View.VISIBLE);
        } else {
            holder.checkBoxLayout.setVisibility(View.GONE);
        }

        // The old listener is detached first so that restoring the stored checked state does not
        // fire it and post a spurious VideoHistoryEvent for this program.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checkedPrograms.contains(program));
        // The program is captured as final, so each row's listener updates the entry it was bound
        // to.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkedPrograms.add(program);
                } else {
                    checkedPrograms.remove(program);
                }
                //发送选中状态变化的VideoHistoryPlay
                EventBus.getDefault().post(new VideoHistoryEvent(program, isChecked));
            }
        });

        holder.videoImg.setImageHttpUrl(program.getVideoImage());
        holder.videoNameTv.setText(program.getVideoName());
        // The play count is turned into a String by concatenation and inserted into the
        // video_played_to_info format string.
        String playedTime = mContext.getString(R.string.video_played_to_info, program.getVideoPlayTimes() + "");
        holder.videoPlayedTimeTv.setText(playedTime);
        holder.videoDescTv.setText(program.getVideoTitle());

        return convertView;
    }

}
