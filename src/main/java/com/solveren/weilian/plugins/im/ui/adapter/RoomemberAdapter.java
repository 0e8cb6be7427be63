/*
 * Binds chat room members to grid cells, where each ContactorVO's owner field chooses the cell
 * kind. An owner of "0" or "1" marks a special tile drawn with the delete or add icon and no name;
 * any other owner is a member showing its nickname and avatar. The imgIsVisible flag switches
 * between two modes: when true, the special tiles are hidden and each member shows its
 * msg_item_paopao view; when false, the reverse. Callers set the flag or swap the list and then
 * refresh the adapter themselves.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.plugins.im.models.ContactorVO;

import java.util.List;

public class RoomemberAdapter extends BaseAdapter {
	private Context mContext;
	private List<ContactorVO> mList;
	/**
	 * Mode flag read during every getView; changing it has no visible effect until the list is
	 * redrawn.
	 */
	private boolean imgIsVisible = false;
	public int remove_position = -1;

	public RoomemberAdapter(Context context, List<ContactorVO> list, int page) {
		this.mContext = context;
		this.mList = list;
	}

	public RoomemberAdapter(Context context, List<ContactorVO> list, String roomname) {
		this.mContext = context;
		this.mList = list;
	}

	public boolean isImgIsVisible() {
		return imgIsVisible;
	}

	public void setImgIsVisible(boolean imgIsVisible) {
		this.imgIsVisible = imgIsVisible;
	}

	public void setDataSource(List<ContactorVO> list) {
		// Only replaces the reference; the list is not redrawn until the caller notifies the
		// adapter.
		this.mList = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		final ContactorVO appInfo = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.im_room_member_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvImageView = (ImageView) convertView.findViewById(R.id.chat_room_item_icon);
			viewHolder.tvNick = (TextView) convertView.findViewById(R.id.chat_room_item_name);
			viewHolder.msg_item_paopao = (TextView) convertView.findViewById(R.id.msg_item_paopao);
			viewHolder.contview = convertView.findViewById(R.id.rl_subscribe);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String avatar = null;
		// owner must be non-null, because equals is called on it with no null check.
		if (appInfo.owner.equals("0")) {
			viewHolder.tvNick.setVisibility(View.GONE);
			viewHolder.msg_item_paopao.setVisibility(View.GONE);
			avatar = "drawable://" + R.drawable.im_skin_icon_roomber_delete;
			// While the flag is true, the delete tile's cell is hidden entirely; the add tile
			// below follows the same rule.
			if (imgIsVisible) {
				viewHolder.contview.setVisibility(View.GONE);
			} else {
				viewHolder.contview.setVisibility(View.VISIBLE);
			}
		} else if (appInfo.owner.equals("1")) {
			viewHolder.tvNick.setVisibility(View.GONE);
			viewHolder.msg_item_paopao.setVisibility(View.GONE);
			avatar = "drawable://" + R.drawable.im_skin_icon_default_add;
			if (imgIsVisible) {
				viewHolder.contview.setVisibility(View.GONE);
			} else {
				viewHolder.contview.setVisibility(View.VISIBLE);
			}
		} else {
			// Set explicitly because a recycled cell may have been hidden while it showed a
			// special tile.
			viewHolder.contview.setVisibility(View.VISIBLE);
			viewHolder.tvNick.setVisibility(View.VISIBLE);
			viewHolder.tvNick.setText(appInfo.name);
			avatar = appInfo.iconUrl;
			// A null or empty icon URL falls back to the default avatar drawable, so the loader
			// always receives a URI.
			if (TextUtils.isEmpty(avatar)) {
				avatar = "drawable://" + R.drawable.basic_skin_icon_default_avatar_normal;
			}
			if (imgIsVisible) {
				viewHolder.msg_item_paopao.setVisibility(View.VISIBLE);
			} else {
				viewHolder.msg_item_paopao.setVisibility(View.GONE);
			}
		}

		// Every branch assigns avatar before this call, so each cell, special tiles included, goes
		// through the same avatar display options.
		ImageLoader.getInstance().displayImage(avatar, viewHolder.tvImageView, DisplayImageOptionsUtil.getUserAvatarNormalDisplayIO());

		return convertView;
	}

	class ViewHolder {
		ImageView tvImageView;
		TextView tvNick;
		TextView msg_item_paopao;
		View contview;
	}

}
