/*
 * Binds comment records to list rows, showing each comment's author, date and text. Items come
 * from the project's BaseAdapter data list and are cast to CommentItem, so any other element type
 * fails with a ClassCastException when its row is drawn.
 */
package com.solveren.weilian.plugins.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.weilian.basic.models.base.BaseAdapter;
import com.solveren.weilian.plugins.video.models.CommentItem;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    public CommentAdapter(Context context, List data) {
        super(context, data);
    }

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, so the three findViewById
        // lookups run only once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.video_comment_list_item_layout, null);
            holder = new ViewHolder();

            holder.nameTv = (TextView) convertView.findViewById(R.id.comment_item_user_name_tv);
            holder.dateTv = (TextView) convertView.findViewById(R.id.comment_item_date_tv);
            holder.commentTv = (TextView) convertView.findViewById(R.id.comment_item_content_tv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every field is rebound on each call because a recycled row still shows the previous
        // item's text.
        CommentItem item = (CommentItem) getItem(position);
        holder.nameTv.setText(item.createdBy);
        holder.dateTv.setText(item.creationDate);
        holder.commentTv.setText(item.getComments());
        return convertView;
    }

    class ViewHolder {
        TextView nameTv;
        TextView dateTv;
        TextView commentTv;
    }

}
