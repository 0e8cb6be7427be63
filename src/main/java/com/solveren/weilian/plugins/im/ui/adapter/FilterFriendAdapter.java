/*
 * Lists ContactorVO entries with avatar, name, a divider that is hidden on the last row and an
 * optional checkbox that reflects each entry's checkable flag. checkShow switches the checkbox on
 * or off for all rows. setCheckShow does not refresh the list, so a refresh must follow for the
 * change to appear.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.widgets.CircleImageView;

import java.util.List;

public class FilterFriendAdapter extends BaseAdapter {

    private List<ContactorVO> datasource;
    private Context mcontext;
    private boolean checkShow = false;

    public FilterFriendAdapter(Context context, List<ContactorVO> data) {
        mcontext = context;
        datasource = data;
    }

    public boolean isCheckShow() {
        return checkShow;
    }

    /**
     * Does not call notifyDataSetChanged, so rows that are already bound keep their old checkbox
     * visibility until the next refresh.
     */
    public void setCheckShow(boolean checkShow) {
        this.checkShow = checkShow;
    }

    /**
     * The list is stored as given; a null list would make getCount throw on the next layout.
     */
    public void setDataSource(List<ContactorVO> data) {
        datasource = data;
        notifyDataSetChanged();
    }

    public int getCount() {
        return datasource.size();
    }

    public Object getItem(int position) {
        return datasource.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mcontext).inflate(
                    R.layout.im_view_filter_friend_item, null);
            holder = new ViewHolder();
            holder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.im_search_user_icon);
            holder.tvNick = (TextView) convertView.findViewById(R.id.im_search_user_name);
            holder.line = convertView.findViewById(R.id.im_search_user_line);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.im_search_user_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactorVO items = datasource.get(position);
        holder.tvNick.setText(items.name);
        String avatar = items.iconUrl;
        if (TextUtils.isEmpty(avatar)) {
            avatar = "drawable://" + R.drawable.basic_skin_icon_default_avatar_small;
        }

        ImageLoader.getInstance().displayImage(avatar, holder.ivAvatar, DisplayImageOptionsUtil.getUserAvatarSmallDisplayIO());
        // Visibility is set in both branches so that recycled rows do not carry over the state of
        // their previous position.
        if (position == getCount() - 1) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        // The checkbox only mirrors items.checkable. This adapter attaches no listener to it, so
        // tapping it does not write back to the model.
        if (checkShow) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(items.checkable);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        CircleImageView ivAvatar;
        TextView tvNick;
        CheckBox checkBox;
        View line;
    }
}
