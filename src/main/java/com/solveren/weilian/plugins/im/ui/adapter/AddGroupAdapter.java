/*
 * Binds a list of contacts to rows showing an avatar, a name and a delete control. Tapping the
 * delete control hands that row's ContactorVO to the listener set with setItemClickListener, and
 * nothing happens while no listener is set. setDataSource swaps the whole list and redraws.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.widgets.CircleImageView;

import java.util.List;

public class AddGroupAdapter extends BaseAdapter {
	/**
	 * Callback for a row's delete control; it receives the contact bound to that row.
	 */
	public interface AdapterItemClickListener
	{
		void onItemClick(ContactorVO item);
	}	
	private List<ContactorVO> datasource;	 
	private AdapterItemClickListener listener;
	private Context mcontext;
	public AddGroupAdapter(Context context,List<ContactorVO> data){
		this.datasource = data;
		this.mcontext = context;
	}
	
	public void setDataSource(List<ContactorVO> data){
		this.datasource = data;
		notifyDataSetChanged();
	}
	
	public void setItemClickListener(AdapterItemClickListener listener){
		this.listener = listener;
	}
	
	public int getCount() { 
		return datasource.size();
	}
 
	public Object getItem(int position) {
		return datasource.get(position);
	}
 
	public long getItemId(int position) {
		// The row position doubles as its id, so ids shift whenever setDataSource changes the
		// list.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 final ViewHolder viewHolder;
		 // Rows are inflated once and their child views cached in a ViewHolder tag that recycled
		 // rows reuse.
		 if (convertView == null) {
             convertView = LayoutInflater.from(mcontext).inflate(R.layout.im_view_add_group_member, null );
             viewHolder = new ViewHolder() ;
             viewHolder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.im_add_group_member_icon) ;
             viewHolder.tvNick = (TextView) convertView.findViewById(R.id.im_add_group_member_name) ;
             viewHolder.delBtn  = (TextView) convertView.findViewById(R.id.im_add_group_member_del) ;
             convertView.setTag(viewHolder);
         } else {
             viewHolder = (ViewHolder) convertView.getTag();
         }
		final ContactorVO info = datasource.get(position);
		String nickName = info.name;
		String avatar = info.iconUrl;
		
		if(TextUtils.isEmpty(avatar)){
			avatar = "drawable://" + R.drawable.basic_skin_icon_default_avatar_normal;
		}
		ImageLoader.getInstance().displayImage(avatar, viewHolder.ivAvatar, DisplayImageOptionsUtil.getUserAvatarNormalDisplayIO());
		viewHolder.tvNick.setText(nickName);
		// The listener is reattached on every bind so a recycled row reports the contact it now
		// shows, not the one it was first built for.
		viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(info);
				}
			}
		});
		return convertView ;
	}
	
	public class ViewHolder{
		CircleImageView ivAvatar ;
		TextView tvNick ;
		TextView delBtn;
	}



}
