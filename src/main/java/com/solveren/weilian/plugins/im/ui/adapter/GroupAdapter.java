/*
 * Lists groups as "name(count)" rows, each with an icon chosen by the grouptype passed to the
 * constructor. Each row shows one of three divider lines: the header line on the first row, the
 * middle line on the others, and a footer line added on the last row. Icons are looked up by
 * resource name at runtime in the application's own package.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.im.models.GroupVO;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<GroupVO> datasource;
    private Context context;
    /**
     * The initial value is replaced in the constructor by context.getPackageName(), which is the
     * package that getIdentifier searches.
     */
    private String packageName = "com.solveren.weilian";
    private int grouptype;

    public GroupAdapter(Context context, List<GroupVO> datas, int grouptype) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.datasource = datas;
        this.grouptype = grouptype;
        this.packageName = context.getPackageName();
    }

    public void setDataSource(List<GroupVO> inviteUsers) {
        datasource = inviteUsers;
        notifyDataSetChanged();
    }

    /**
     * Returns the list the adapter holds, not a copy, so changes made through it need a refresh to
     * appear.
     */
    public List<GroupVO> getList() {
        return datasource;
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
        ViewHolderx holder = null;
        final GroupVO notice = datasource.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_view_group_item, null);
            holder = new ViewHolderx();

            holder.newContent = (TextView) convertView.findViewById(R.id.im_group_item_title);
            holder.itemIcon = (ImageView) convertView.findViewById(R.id.im_group_item_icon);

            holder.listSpliteLineHeader = (ImageView) convertView.findViewById(R.id.list_splite_line_header);
            holder.listSpliteLineMiddle = (ImageView) convertView.findViewById(R.id.list_splite_line_middle);
            holder.listSpliteLineFooter = (ImageView) convertView.findViewById(R.id.list_splite_line_footer);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolderx) convertView.getTag();
        }

        int count = notice.count;
        // For example, the name "Team" with count 5 gives "Team(5)".
        String str = notice.name +
                "(" + count + ")";

        holder.newContent.setText(str);
        // All three dividers are reset on every bind before the first-row and last-row overrides,
        // so recycled views start clean. A single-row list ends up with both the header and the
        // footer visible and the middle divider hidden.
        holder.listSpliteLineHeader.setVisibility(View.GONE);
        holder.listSpliteLineMiddle.setVisibility(View.VISIBLE);
        holder.listSpliteLineFooter.setVisibility(View.GONE);

        if (position == 0) {
            holder.listSpliteLineHeader.setVisibility(View.VISIBLE);
            holder.listSpliteLineMiddle.setVisibility(View.GONE);
        }

        if (null != datasource && datasource.size() > 0 && position == datasource.size() - 1) {
            holder.listSpliteLineFooter.setVisibility(View.VISIBLE);
        }

        //设置头像
        if (grouptype == 6) {
            // grouptype 6 gets the "im_skin_icon_contact_fixed_04" drawable; every other value
            // gets "im_skin_icon_contact_fixed_03".
            holder.itemIcon.setImageResource(context.getResources().getIdentifier(
                    "im_skin_icon_contact_fixed_04", "drawable", packageName));
        } else {
            holder.itemIcon.setImageResource(context.getResources().getIdentifier(
                    "im_skin_icon_contact_fixed_03", "drawable", packageName));
        }
        return convertView;
    }

    /**
     * Caches one row's views in the inflated view's tag; it is a non-static inner class, so each
     * holder keeps a reference to its adapter.
     */
    public class ViewHolderx {
        public TextView newContent;
        public ImageView itemIcon;
        public ImageView listSpliteLineHeader;
        public ImageView listSpliteLineMiddle;
        public ImageView listSpliteLineFooter;
    }
}
