/*
 * Shows friends as a checkable list grouped under first-letter headers. The constructor and
 * setDataSource fill each friend's firstLetter from the first character of its name and then sort
 * the list in place with ComparatorHelper; getView relies on that order, showing a header only
 * where a row's letter differs from the row above. getPositionForSection maps a letter's character
 * code to the first row with that letter, and setCheckShow decides whether rows show a checkbox
 * bound to each friend's checkable flag.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.plugins.im.models.FriendVO;
import com.solveren.weilian.plugins.im.utils.ComparatorHelper;
import com.solveren.weilian.plugins.im.utils.LetterHelper;
import com.solveren.weilian.plugins.im.widgets.CircleImageView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChooseFriendAdapter extends BaseAdapter implements SectionIndexer
{
	public interface AdapterItemClickListener{
		void onItemClick(FriendVO item,int i);
	}
	public static int CLICK_TYPE_MSG = 0;
	public static int CLICK_TYPE_TEL = 1;

	static class ViewHolder{

		public LinearLayout tvlayout;
		public TextView tvCatalog;
		public CircleImageView ivAvatar;
		public TextView tvNick;
		public CheckBox checkbox;
		public View line;

	}
	private List<FriendVO> mNicks;
	private Context mContext;
	
	/**
	 * Defaults to true, so rows show their checkbox unless setCheckShow(false) is called.
	 */
	private boolean isCheckShow = true;

	public ChooseFriendAdapter(Context context, List<FriendVO> nicks) {
		mContext = context;
		mNicks = nicks;
		caculateLetter();
		// Collections.sort reorders the caller's list itself, since the adapter keeps that same
		// reference.
		Collections.sort(mNicks, new ComparatorHelper());
	}
	
	public boolean isCheckShow() {
		return isCheckShow;
	}

	public void setCheckShow(boolean isCheckShow) {
		this.isCheckShow = isCheckShow;
	}

	public void setDataSource(List<FriendVO> nicks){
		// A null or empty list is ignored, so the previous rows stay on screen.
		if(nicks!=null && nicks.size()>=1){
			mNicks = nicks;
			caculateLetter();
			Collections.sort(mNicks, new ComparatorHelper());
			notifyDataSetChanged();
		}

	}
	/**
	 * 计算好友列表的拼音首字母
	 */
	private void caculateLetter()
	{
		// Only the first character of the name is converted, then upper-cased; a friend with an
		// empty name keeps whatever firstLetter it already had.
		for(FriendVO item : mNicks){
			String remarkName = item.name;
			if (!TextUtils.isEmpty(remarkName))
			{
				String letter = remarkName.substring(0, 1);
				letter = LetterHelper.converterToFirstSpell(letter);
				letter = letter.toUpperCase(Locale.CHINA);
				item.firstLetter = letter;
			}
		}

	}

	@Override
	public int getCount()
	{
		return mNicks.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mNicks.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final FriendVO info = mNicks.get(position);
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.im_view_choose_friend_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvlayout = (LinearLayout) convertView.findViewById(R.id.im_contact_friend_layout);
			viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.im_contact_friend_catalog);
			viewHolder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.im_contact_friend_icon);
			viewHolder.tvNick = (TextView) convertView.findViewById(R.id.im_contact_friend_nick);
			viewHolder.line = convertView.findViewById(R.id.cont_item_line);
			viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.im_contact_friend_checkBox);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
			
			String catalog = info.firstLetter;
			// The first row always shows its letter header since no row precedes it.
			if (position == 0)
			{
				viewHolder.tvlayout.setVisibility(View.VISIBLE);
				viewHolder.tvCatalog.setText(catalog);
				
				viewHolder.line.setVisibility(View.VISIBLE);
				// The divider is 1 pixel high with a 125 pixel left inset; layout params take raw
				// pixels, not dp.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(125, 0, 0, 0);
                viewHolder.line.setLayoutParams(params);
			}
			else
			{
				viewHolder.line.setVisibility(View.VISIBLE);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                params.setMargins(125, 0, 0, 0);
                viewHolder.line.setLayoutParams(params);
				
				FriendVO linfo = mNicks.get(position - 1);
				String lastCatalog = linfo.firstLetter;
				// The header is hidden when this row shares the previous row's letter; e.g.
				// letters A, A, B show headers on rows 0 and 2 only.
				if (catalog.equals(lastCatalog))
				{
					viewHolder.tvlayout.setVisibility(View.GONE);
				}
				else
				{
					viewHolder.tvlayout.setVisibility(View.VISIBLE);
					viewHolder.tvCatalog.setText(catalog);
				}
			}
			
			// Offline friends get a half-transparent avatar; alpha is set on every bind so a
			// recycled row never keeps the old value.
			if (info.isOnline) 
			{
				viewHolder.ivAvatar.setAlpha(1.0f);
			} else
			{
				viewHolder.ivAvatar.setAlpha(0.5f);
			}
			
			String firstLetter = "-1";
			if (position + 1 < getCount()) {
				FriendVO ninfo = mNicks.get(position + 1);
				firstLetter = ninfo.firstLetter;
			}
			
			if(isCheckShow){
				viewHolder.checkbox.setVisibility(View.VISIBLE);
				viewHolder.checkbox.setChecked(info.checkable);
			}else{
				viewHolder.checkbox.setVisibility(View.GONE);
			}

			String avatar = info.iconUrl;
			if (TextUtils.isEmpty(avatar)) {
				avatar = "drawable://" + R.drawable.basic_skin_icon_default_avatar_small;
			}
			ImageLoader.getInstance().displayImage(avatar, viewHolder.ivAvatar, DisplayImageOptionsUtil.getUserAvatarSmallDisplayIO());
			viewHolder.tvNick.setText(info.name);

		return convertView;
	}

	/**
	 * 返回首字母的Char ascii值等于section的第一个位置
	 * @param section 首字母的Char ascii值
	 * @return 对应位置，没有则返回-1
	 */
	@Override
	public int getPositionForSection(int section)
	{
		// Scans in sorted order and returns the first match; e.g. section 66, the code of 'B',
		// gives the index of the first friend whose letter is B, and -1 when none has it.
		for(int i=0;i<mNicks.size();i++){
			FriendVO info =  mNicks.get(i);
			String l = info.firstLetter;
			char firstChar = l.toUpperCase(Locale.CHINA).charAt(0);
			int nsection = firstChar;
			if (nsection == section)
			{
				return i ;
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position)
	{
		return 0;
	}

	@Override
	public Object[] getSections()
	{
		return null;
	}



}
