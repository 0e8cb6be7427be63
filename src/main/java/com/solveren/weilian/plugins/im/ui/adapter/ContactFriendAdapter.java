/*
 * Shows friends grouped under the upper-cased first spelling letter of their name, with a letter
 * header only where the letter changes from the previous row and divider lines chosen by comparing
 * each row with its neighbours. The constructor and setDataSource fill in firstLetter for every
 * FriendVO and then sort the given list in place with ComparatorHelper. getView binds the rows and
 * sends taps on the message and phone icons to the registered AdapterItemClickListener, tagged
 * with CLICK_TYPE_MSG or CLICK_TYPE_TEL. getPositionForSection finds the first row in list order
 * whose letter matches a character code.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class ContactFriendAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Passed as clickType to AdapterItemClickListener.onItemClick so the listener can tell which
     * icon was tapped.
     */
    public static int CLICK_TYPE_MSG = 0;//点击消息
    public static int CLICK_TYPE_TEL = 1;//点击电话

    private Context mContext;
    private List<FriendVO> mNicks;

    private AdapterItemClickListener listener;

    /**
     * nicks must be non-null, because caculateLetter iterates it right away; the caller's list is
     * then sorted in place, so the caller sees the new order too.
     */
    public ContactFriendAdapter(Context context, List<FriendVO> nicks) {
        mContext = context;
        mNicks = nicks;
        caculateLetter(); //计算首字母
        Collections.sort(mNicks, new ComparatorHelper());
    }

    public void setAdapterItemClickListener(AdapterItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * A null list is ignored: the old data stays and nothing is refreshed. An empty list is stored
     * and refreshed without computing letters or sorting. Any other list gets the same letter
     * computation and in-place sort as the constructor.
     */
    public void setDataSource(List<FriendVO> nicks) {
        if (null != nicks) {
            if (nicks.size() < 1) {
                mNicks = nicks;
                notifyDataSetChanged();
            } else {
                mNicks = nicks;
                caculateLetter(); //计算首字母
                Collections.sort(mNicks, new ComparatorHelper());
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Items with an empty name get "#" as their firstLetter.
     * Only the first character is converted.
     */
    private void caculateLetter() {
        for (FriendVO item : mNicks) {
            String remarkName = item.name;
            if (TextUtils.isEmpty(remarkName)) {
                item.firstLetter = "#";
                continue;
            }
            // Only the first character goes to the helper. For example, the name "abc" passes "a"
            // to LetterHelper.converterToFirstSpell, and whatever it returns is upper-cased with
            // Locale.CHINA.
            String letter = remarkName.substring(0, 1);
            letter = LetterHelper.converterToFirstSpell(letter);
            letter = letter.toUpperCase(Locale.CHINA);
            item.firstLetter = letter;
        }
    }

    @Override
    public int getCount() {
        return mNicks.size();
    }

    @Override
    public Object getItem(int position) {
        return mNicks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface AdapterItemClickListener {
        void onItemClick(FriendVO friend, int clickType);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final FriendVO info = mNicks.get(position);

        // Inflates and caches the child views only when no recycled row is offered; recycled rows
        // reuse the ViewHolder stored in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.im_view_contact_friend_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tvlayout = (LinearLayout) convertView.findViewById(R.id.im_contact_friend_layout);
            viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.im_contact_friend_catalog);
            viewHolder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.im_contact_friend_icon);
            viewHolder.tvNick = (TextView) convertView.findViewById(R.id.im_contact_friend_nick);
            viewHolder.msgIV = (ImageView) convertView.findViewById(R.id.im_contact_friend_msg);
            viewHolder.telIV = (ImageView) convertView.findViewById(R.id.im_contact_friend_tel);
            viewHolder.listSpliteLineMiddle = (LinearLayout) convertView.findViewById(R.id.list_splite_line_middle);
            viewHolder.listSpliteLineFooter = (ImageView) convertView.findViewById(R.id.list_splite_line_footer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Row 0 always shows its letter header. Any later row shows the header only when its
        // letter differs from the previous row; otherwise it hides the header and shows the middle
        // divider instead.
        String catalog = info.firstLetter;
        if (position == 0) {
            viewHolder.tvlayout.setVisibility(View.VISIBLE);
            viewHolder.tvCatalog.setText(catalog);
        } else {
            FriendVO linfo = mNicks.get(position - 1);
            String lastCatalog = linfo.firstLetter;
            if (catalog.equals(lastCatalog)) {
                viewHolder.tvlayout.setVisibility(View.GONE);
                viewHolder.listSpliteLineMiddle.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvlayout.setVisibility(View.VISIBLE);
                viewHolder.tvCatalog.setText(catalog);
                viewHolder.listSpliteLineMiddle.setVisibility(View.GONE);
            }
        }

        // The footer divider is hidden while the next row has the same letter and shown where the
        // letter changes, so each group is closed by a footer line.
        if (null != mNicks && mNicks.size() > position + 1) {
            FriendVO linfo = mNicks.get(position + 1);
            String nextCatalog = linfo.firstLetter;
            if (catalog.equals(nextCatalog))
                viewHolder.listSpliteLineFooter.setVisibility(View.GONE);
            else
                viewHolder.listSpliteLineFooter.setVisibility(View.VISIBLE);
        }

        // The last row always gets a footer, because it has no next row to compare with.
        if (null != mNicks && mNicks.size() > 0 && position == mNicks.size() - 1) {
            viewHolder.listSpliteLineFooter.setVisibility(View.VISIBLE);
        }

        // The listeners are re-created on every bind so that each one captures this row's FriendVO
        // rather than the one a recycled view was first bound to.
        viewHolder.msgIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(info, CLICK_TYPE_MSG);
            }
        });

        viewHolder.telIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(info, CLICK_TYPE_TEL);
            }
        });

        // Offline friends are drawn at half opacity; online friends are drawn fully opaque.
        if (info.isOnline)
            viewHolder.ivAvatar.setAlpha(1.0f);
        else
            viewHolder.ivAvatar.setAlpha(0.5f);

        if (position + 1 < getCount()) {
            FriendVO ninfo = mNicks.get(position + 1);
            String firstLetter = ninfo.firstLetter;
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
     * Holds the child views looked up once per inflated row, so rebinding avoids repeated
     * findViewById calls.
     */
    static class ViewHolder {
        LinearLayout tvlayout;
        TextView tvCatalog;
        CircleImageView ivAvatar;
        TextView tvNick;
        ImageView msgIV;
        ImageView telIV;

        public LinearLayout listSpliteLineMiddle;
        public ImageView listSpliteLineFooter;
    }

    @Override
    public int getPositionForSection(int section) {
        for (int i = 0; i < mNicks.size(); i++) {
            FriendVO info = mNicks.get(i);
            String l = info.firstLetter;
            char firstChar = l.toUpperCase(Locale.CHINA).charAt(0);
            int nsection = firstChar;
            if (nsection == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

}
