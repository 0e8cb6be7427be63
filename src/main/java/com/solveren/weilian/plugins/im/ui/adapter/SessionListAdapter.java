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
import com.solveren.im.utils.DateUtil;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.utils.DisplayImageOptionsUtil;
import com.solveren.weilian.plugins.im.models.SessionMessageVO;
import com.solveren.weilian.plugins.im.widgets.CircleImageView;

import java.util.HashMap;
import java.util.List;

/**
 * Swipeable session list. Row views are created in generateView and bound per position in
 * fillValues.
 */
public class SessionListAdapter extends BaseSwipeAdapter {
	private Context context;
	private List<SessionMessageVO> sessionMsgList;
	private LayoutInflater mInflater;
	private OnSessionItemDeleteListener onSessionItemDeleteListener;
	/**
	 * Static, so it is shared by all instances and outlives any one adapter. A row is added when
	 * it starts opening and removed when it closes. Keys are String.valueOf(tag), so untagged
	 * layouts all share the key "null".
	 */
	public static HashMap<String, SwipeLayout> currentSwipeView = new HashMap<>();

	public SessionListAdapter(Context context,
			List<SessionMessageVO> sessionList) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.sessionMsgList = sessionList;
	}

	/**
	 * Only replaces the list. The caller must notify the adapter to redraw.
	 */
	public void setNoticeList(List<SessionMessageVO> inviteUsers) {
		this.sessionMsgList = inviteUsers;
	}

	@Override
	public int getCount() {
		return sessionMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return sessionMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.session_list_swipe;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.im_view_session_listview_item, null);
		final SwipeLayout swipeLayout = (SwipeLayout) v
				.findViewById(getSwipeLayoutResourceId(position));
		swipeLayout.addDrag(SwipeLayout.DragEdge.Right,
				swipeLayout.findViewById(R.id.im_bottom_right));
		swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
			@Override
			public void onUpdate(SwipeLayout layout, int leftOffset,
					int topOffset) {

			}

			@Override
			public void onStartOpen(SwipeLayout layout) {
				currentSwipeView.put(
						String.valueOf(layout.getTag()), layout);
			}

			@Override
			public void onStartClose(SwipeLayout layout) {

			}

			@Override
			public void onOpen(SwipeLayout layout) {
			}

			@Override
			public void onHandRelease(SwipeLayout layout, float xvel,
					float yvel) {

			}

			@Override
			public void onClose(SwipeLayout layout) {
				if (SessionListAdapter.currentSwipeView
						.containsKey(String.valueOf(layout.getTag()))) {
					SessionListAdapter.currentSwipeView
							.remove(String.valueOf(layout.getTag()));
				}
			}
		});

		ImageView view = (ImageView) swipeLayout
				.findViewById(R.id.im_bottom_call);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onSessionItemDeleteListener != null)
					onSessionItemDeleteListener.call((Integer) v.getTag());
			}
		});
		ImageView trashView = (ImageView) swipeLayout
				.findViewById(R.id.im_bottom_trash);
		trashView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onSessionItemDeleteListener != null)
					onSessionItemDeleteListener.delete((Integer) v.getTag());
			}
		});
		return v;
	}

	@Override
	public void fillValues(int position, View convertView) {
		final SessionMessageVO message = sessionMsgList.get(position);
		ImageView listSpliteLineHeader = (ImageView) convertView
				.findViewById(R.id.list_splite_line_header);
		ImageView listSpliteLineMiddle = (ImageView) convertView
				.findViewById(R.id.list_splite_line_middle);
		ImageView listSpliteLineFooter = (ImageView) convertView
				.findViewById(R.id.list_splite_line_footer);

		TextView newTitle = (TextView) convertView.findViewById(R.id.new_title);
		CircleImageView itemIcon = (CircleImageView) convertView
				.findViewById(R.id.new_icon);
		TextView newContent = (TextView) convertView
				.findViewById(R.id.new_content);
		TextView newDate = (TextView) convertView.findViewById(R.id.new_date);
		ImageView sendMsgStatusFlag = (ImageView) convertView
				.findViewById(R.id.send_msg_status_flag);
		TextView editFlag = (TextView) convertView.findViewById(R.id.edit_flag);
		TextView unreadMsgCountBtn = (TextView) convertView
				.findViewById(R.id.unread_msg_count_btn);
		ImageView callView = (ImageView) convertView
				.findViewById(R.id.im_bottom_call);
		// the buttons act on the position this (possibly reused) row shows now
		callView.setTag(position);
		convertView.findViewById(R.id.im_bottom_trash).setTag(position);

		// Dividers are reset on every bind. The first row shows the header instead of the middle
		// line, the last row adds the footer, and a single row shows both header and footer.
		listSpliteLineHeader.setVisibility(View.GONE);
		listSpliteLineMiddle.setVisibility(View.VISIBLE);
		listSpliteLineFooter.setVisibility(View.GONE);
		if (position == 0) {
			listSpliteLineHeader.setVisibility(View.VISIBLE);
			listSpliteLineMiddle.setVisibility(View.GONE);
		}
		if (sessionMsgList != null && sessionMsgList.size() > 0
				&& (position == sessionMsgList.size() - 1)) {
			listSpliteLineFooter.setVisibility(View.VISIBLE);
		}

		String jid = message.cmJid;
		if (!TextUtils.isEmpty(message.friendNickName)) {
			newTitle.setText(message.friendNickName);
		} else {
			// Without a nickname, the title falls back to a name derived from the JID.
			newTitle.setText(SEIMSdkHelper.getUserNameByJid(jid));
		}

		// Hidden by default. Only category 8 shows the call button.
		callView.setVisibility(View.GONE);
		switch (message.cmCategory) {
		case 8:// 单聊消息
			callView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(message.avatarUrl)) {
				String filepath = message.avatarUrl;
				ImageLoader.getInstance().displayImage(
						filepath,
						itemIcon,
						DisplayImageOptionsUtil
								.getUserAvatarLargeDisplayIO());
			} else {
				itemIcon.setImageResource(R.drawable.basic_skin_icon_default_avatar_large);
			}
			break;
		case 32:// 讨论组
			if (message.isPersistent) {
				itemIcon.setImageResource(R.drawable.basic_skin_icon_group_default_icon);
			} else {
				itemIcon.setImageResource(R.drawable.basic_skin_icon_discussion_default_icon);
			}
			// For category 32 the room name, when present, replaces the title set above.
			if (!TextUtils.isEmpty(message.roomName)) {
				newTitle.setText(message.roomName);
			} else {
				newTitle.setText(SEIMSdkHelper.getUserNameByJid(jid));
			}

			break;
		default:
			break;
		}

		if (message.unRead > 0) {
			unreadMsgCountBtn.setVisibility(View.VISIBLE);
			unreadMsgCountBtn.setText(String.valueOf(message.unRead));
		} else {
			// INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
			// shift.
			unreadMsgCountBtn.setVisibility(View.INVISIBLE);
		}

		// 发送状态显示为发送失败
		if (message.cmSentStatus == 2) {
			sendMsgStatusFlag.setVisibility(View.VISIBLE);
		} else {
			sendMsgStatusFlag.setVisibility(View.GONE);
		}

		boolean editFlagShow = false;

		// A non-empty property stored under jid + "@#" shows editFlag instead of the message
		// preview. Category 4 never shows it.
		String editText = WeiLian.getProperty(jid + "@#");
		if (!TextUtils.isEmpty(editText)) {
			editFlagShow = true;
		}

		if (message.cmCategory == 4) {
			editFlagShow = false;
		}

		// Cleared first, so types not listed below leave the preview empty instead of showing a
		// recycled row's text.
		newContent.setText("");
		if (editFlagShow) {
			editFlag.setVisibility(View.VISIBLE);
		} else {
			editFlag.setVisibility(View.GONE);

			if (message.cmType == 1
					|| message.cmType == 4) {// 普通消息或Html消息
				if (!TextUtils.isEmpty(message.cmBody)) {
					newContent.setText(message.cmBody);
				}
			} else if (message.cmType == 2) {// 图片
				newContent.setText("[图片]");
			} else if (message.cmType == 5) {// 文件
				newContent.setText("[文件]");
			} else if (message.cmType == 3) {// 语音
				newContent.setText("[语音]");
			} else if (message.cmType == 9 || message.cmType == 11
					|| message.cmType == 8 || message.cmType == 7) {
				newContent.setText("[系统消息]");
			}
		}

		newDate.setText(DateUtil
				.dateFormat(message.sendtime));
	}

	public void setOnSessionItemDeleteListener(
			OnSessionItemDeleteListener onSessionItemDeleteListener) {
		this.onSessionItemDeleteListener = onSessionItemDeleteListener;
	}

	public interface OnSessionItemDeleteListener {
		/**
		 * 删除
		 * 
		 * @param index
		 */
		public void delete(int index);

		/**
		 * 给会话中的联系人打电话
		 * 
		 * @param index
		 */
		public void call(int index);
	}

}
