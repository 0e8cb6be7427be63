/*
 * Renders a fixed list of FixedVO entries, each with a title, an icon looked up by drawable name,
 * a new-item badge and separator lines. Each entry's seperate and headLine flags, plus whether it
 * is the last row, decide which of the header, middle and footer lines and the gap view are
 * visible. setDataSource swaps the list and redraws, and getList hands back the list currently
 * held.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.weilian.plugins.im.models.FixedVO;

import java.util.List;

public class ContactFixedAdapter extends BaseAdapter
{
	private Context context;
	private boolean isCheckShow;
	private LayoutInflater mInflater;
	private List<FixedVO> datasource;
 
	/**
	 * Overwritten with the context's package name in the constructor, so icon names are resolved
	 * against the running app's resources.
	 */
	private String packageName = "com.solveren.weilian";
	
	public ContactFixedAdapter(Context context, List<FixedVO> datas)
	{
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.datasource = datas;
		packageName = context.getPackageName();
	}
	
	public boolean isCheckShow() {
		return isCheckShow;
	}

	public void setCheckShow(boolean isCheckShow) {
		this.isCheckShow = isCheckShow;
	}

	public void setDataSource(List<FixedVO> inviteUsers)
    {
	    datasource = inviteUsers;
        notifyDataSetChanged();
    }
    
    public List<FixedVO> getList()
    {
    	// Returns the held reference, not a copy.
    	return datasource;
    }

	@Override
	public int getCount()
	{
		return datasource.size();
	}

	@Override
	public Object getItem(int position)
	{
		return datasource.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolderx holder;
    	FixedVO notice = datasource.get(position);
		
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.im_view_contact_fixed_item, null);
			holder = new ViewHolderx();
			holder.listSpliteLineHeader = (ImageView) convertView.findViewById(R.id.list_splite_line_header);
			holder.listSpliteLineMiddle = (ImageView) convertView.findViewById(R.id.list_splite_line_middle);
			holder.listSpliteLineFooter = (ImageView) convertView.findViewById(R.id.list_splite_line_footer);
			holder.newContent = (TextView)convertView.findViewById(R.id.cont_item_title);
			holder.itemIcon = (ImageView)convertView.findViewById(R.id.cont_item_icon);
			holder.line = convertView.findViewById(R.id.cont_item_line);
			holder.badgeView = (TextView) convertView.findViewById(R.id.im_paopao);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderx) convertView.getTag();
		}
		
		holder.newContent.setText(notice.name);
		
		if (notice.seperate)
		{
			holder.listSpliteLineFooter.setVisibility(View.VISIBLE);
			holder.listSpliteLineHeader.setVisibility(View.VISIBLE);
			holder.listSpliteLineMiddle.setVisibility(View.GONE);
			
			holder.line.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 25);
            holder.line.setLayoutParams(params);
		}
		else
		{
			holder.line.setVisibility(View.GONE);
			holder.listSpliteLineHeader.setVisibility(View.GONE);
		} 
		
    		// This check runs after the seperate branch and sets the header and middle lines on
    		// its own, so headLine overrides what seperate chose for them.
    		if(notice.headLine){
    			holder.listSpliteLineHeader.setVisibility(View.VISIBLE);
    			holder.listSpliteLineMiddle.setVisibility(View.GONE);
    		}else{
    			holder.listSpliteLineHeader.setVisibility(View.GONE);
    			holder.listSpliteLineMiddle.setVisibility(View.VISIBLE);
    		}
    
    		// The last row forces its footer line on; e.g. with four entries that is position 3.
    		if (datasource != null && datasource.size() > 0 && position == datasource.size() - 1)
    		{
    			holder.listSpliteLineFooter.setVisibility(View.VISIBLE);
    		} 
        	
        	if(notice.hasNew){
        		holder.badgeView.setVisibility(View.VISIBLE);
        	}else{
        		// INVISIBLE rather than GONE keeps the badge's space, so the row's layout stays
        		// the same whether or not a badge shows.
        		holder.badgeView.setVisibility(View.INVISIBLE);
        	}
              
    	// getIdentifier looks the icon up by its name in the drawable type and returns 0 when no
    	// drawable has that name.
    	holder.itemIcon.setImageResource(context.getResources().getIdentifier(notice.icon, "drawable", packageName));
		
		return convertView;
	}
	
	public class ViewHolderx{
		public ImageView listSpliteLineHeader;
		public ImageView listSpliteLineMiddle;
		public ImageView listSpliteLineFooter;
		public TextView newContent;
		public ImageView itemIcon;
		public View line;
		public TextView badgeView;
	}
}
