/*
 * Shows friend requests as swipeable rows through the swipe library's BaseSwipeAdapter.
 * generateView builds and wires a row when the library needs a new view, and fillValues binds a
 * request to it for each position. Swiping from the right edge reveals a trash icon whose tap
 * reports, through delete, the row position that fillValues stored in the icon's tag. The accept
 * button calls onItemClick unless the request is already accepted. Swipe layouts that start
 * opening are recorded in the static currentSwipeView map and removed when they close.
 */
package com.solveren.weilian.plugins.im.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.huanbao.R;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.plugins.im.models.FriendRequestVO;

import java.util.HashMap;
import java.util.List;

public class FriendRequestAdapter extends BaseSwipeAdapter {

    /**
     * Static, so it is shared by every instance of this adapter. Layouts are keyed by
     * String.valueOf of their tag, which means a layout without a tag is stored under the key
     * "null".
     */
    public static HashMap<String, SwipeLayout> currentSwipeView = new HashMap<>();

    private Context mcontext;
    private List<FriendRequestVO> datasource;
    private AdapterItemClickListener listener;

    public FriendRequestAdapter(Context context, List<FriendRequestVO> datas) {
        mcontext = context;
        this.datasource = datas;
    }

    public void setDataSource(List<FriendRequestVO> datas) {
        this.datasource = datas;
        notifyDataSetChanged();
    }

    public void setItemClickListener(AdapterItemClickListener listener) {
        this.listener = listener;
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

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.im_friend_request_item_swipe;
    }

    @Override
    public View generateView(final int position, ViewGroup parent) {
        // Only row 0 shows the top divider line.
        View convertView = LayoutInflater.from(mcontext).inflate(R.layout.im_view_friend_request_item, null);

        ImageView listSpliteLineHeader = (ImageView) convertView.findViewById(R.id.list_splite_line_header);
        if (position == 0) {
            listSpliteLineHeader.setVisibility(View.VISIBLE);
        } else {
            listSpliteLineHeader.setVisibility(View.GONE);
        }

        final SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
        // Attaches the right-hand action view as the panel revealed when the row is dragged from
        // the right edge.
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.im_friend_request_item_right));
        swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            }

            @Override
            public void onStartOpen(SwipeLayout layout) {
                // Records the layout as soon as it starts opening; onClose below removes the same
                // key once it has fully closed.
                currentSwipeView.put(String.valueOf(layout.getTag()), layout);
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onOpen(SwipeLayout layout) {
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
                if (currentSwipeView.containsKey(String.valueOf(layout.getTag()))) {
                    currentSwipeView.remove(String.valueOf(layout.getTag()));
                }
            }
        });

        final ImageView trashView = (ImageView) swipeLayout.findViewById(R.id.im_bottom_trash);
        trashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position from the view's tag at click time instead of capturing it
                // here, because fillValues re-tags the icon each time the row is bound to a
                // different request.
                if (listener != null)
                    listener.delete((Integer) v.getTag());
            }
        });

        return convertView;
    }

    @Override
    public void fillValues(int position, View convertView) {
        ImageView itemIcon = (ImageView) convertView.findViewById(R.id.im_friend_request_icon);
        TextView newContent = (TextView) convertView.findViewById(R.id.im_friend_request_name);
        TextView description = (TextView) convertView.findViewById(R.id.im_friend_request_desc);
        View line = convertView.findViewById(R.id.im_friend_request_line);
        TextView operBtn = (TextView) convertView.findViewById(R.id.im_friend_request_btn);
        // Stored on every bind; the trash click listener set in generateView depends on this tag
        // to report the right row.
        convertView.findViewById(R.id.im_bottom_trash).setTag(position);

        final FriendRequestVO item = datasource.get(position);
        String avatar = item.getIconUrl();
        if (TextUtils.isEmpty(avatar)) {
            avatar = "drawable://" + R.drawable.basic_skin_icon_default_avatar_small;

        }
        ImageLoader.getInstance().displayImage(avatar, itemIcon, DisplayImageOptionsUtil.getUserAvatarSmallDisplayIO());

        //TODO ? get方法重构
        if (item.getAcceptStatus() == FriendRequestVO.ReqStatus.ACCEPT.getValue()) {
            operBtn.setText("已添加");
            operBtn.setTextColor(mcontext.getResources().getColor(R.color.im_theme_font_sub_color));
            operBtn.setBackgroundDrawable(null);
            operBtn.setOnClickListener(null);
        } else {
            operBtn.setText("接受");
            operBtn.setTextColor(mcontext.getResources().getColor(android.R.color.white));
            operBtn.setBackgroundResource(R.drawable.im_shape_btn_green);
            operBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(item);
                }
            });
        }

        newContent.setText(item.getName());
        // Only a non-empty description is written; otherwise the TextView is left as it is.
        if (!TextUtils.isEmpty(item.getDescription())) {
            description.setText(item.getDescription());
        }
    }

    public interface AdapterItemClickListener {
        /**
         * Receives the row position bound in fillValues.
         */
        void delete(int position);

        /**
         * Called with the bound request when its accept button is tapped.
         */
        void onItemClick(FriendRequestVO item);
    }
}
