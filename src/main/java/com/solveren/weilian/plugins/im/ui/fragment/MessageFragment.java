/*
 * Shows the chat session list: it queries SEIMSdk for session messages, copies each into a
 * SessionMessageVO in sessionMessages, and hands that same list to SessionListAdapter. Missing
 * contact names and avatars come from IMApplication.contactorsDetailCacheMap or are requested
 * through ContactorManager, whose answer arrives later as a loadContactorDetailEvent. The list is
 * rebuilt on resume, on pull-to-refresh, after a delete and on some incoming message events, and
 * updateListView then redraws it. Empty, network and VoIP notices are switched between inline
 * layouts and list headers depending on whether any sessions exist. The EventBus subscription
 * spans onCreate to onDestroy, so the onEventMainThread handlers only run while the fragment
 * exists.
 */
package com.solveren.weilian.plugins.im.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;
import com.google.pullrefresh.widget.PullRefreshLayout;
import com.sd.core.common.LruCacheManager;
import com.speedtong.sdk.ECDevice;
import com.solveren.common.utils.NetworkUtils;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.basic.models.event.NetworkChangeEvent;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.control.ContactorManager;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.SessionMessageVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.models.event.IMMessageEvent;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.ui.activity.ccp.CCPCallOutActivity;
import com.solveren.weilian.plugins.im.ui.activity.gchat.AddGroupActivity;
import com.solveren.weilian.plugins.im.ui.activity.gchat.ChooseMemberActivity;
import com.solveren.weilian.plugins.im.ui.adapter.SessionListAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class MessageFragment extends Fragment {
    private PullRefreshLayout pullRefreshLayout;
    private ListView sessionListView;
    private SessionListAdapter sessionMsgListAdapter;
    /**
     * Backing list of the adapter: it is cleared and refilled in place and never replaced, so
     * notifyDataSetChanged is enough for the adapter to see new rows.
     */
    private List<SessionMessageVO> sessionMessages = new ArrayList<>();
    /**
     * User names whose profile must be fetched; emptied at the start of each load and filled while
     * the query result is converted.
     */
    private List<String> needDetailUserIdList = new ArrayList<>();
    private LinearLayout imConversationNetworkUnavaliableLayout;
    private LinearLayout imConversationCcpUnavaliableLayout;
    private View imMessageListviewBody;
    private View emptyView;
    /**
     * Status headers: headerView carries the network notice and ccpCheckHeadView the VoIP notice,
     * and at most one is added at a time because each is added only when the header count is zero.
     */
    private View headerView, ccpCheckHeadView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is matched by unregister in onDestroy; the onEventMainThread methods
        // below are the subscribed handlers.
        EventBus.getDefault().register(this);
        // Initialised before any load, since loads may call ContactorManager.getContactorsDetail.
        ContactorManager.getInstance().init(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.im_fragment_message, null);
        headerView = inflater.inflate(R.layout.im_view_session_listview_header_item, null);
        ccpCheckHeadView = inflater.inflate(R.layout.im_view_session_listview_header_item_ccp_check, null);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ccpCheckHeadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // 开启下拉刷新控件
        pullRefreshLayout = (PullRefreshLayout) view
                .findViewById(R.id.im_message_swiperefresh_Layout);
        sessionListView = (ListView) view.findViewById(R.id.im_message_listview);
        // Added before setAdapter, so the list starts with one header and item positions are
        // offset by one until the header is removed.
        sessionListView.addHeaderView(headerView);
        emptyView = view.findViewById(R.id.im_message_listview_empty);
        // Lets the pull gesture start only when the list is scrolled to its top.
        pullRefreshLayout.setTargetAbsListView(sessionListView);
        imConversationNetworkUnavaliableLayout = (LinearLayout) view.findViewById(R.id.im_conversation_network_unavaliable_layout);
        imConversationCcpUnavaliableLayout = (LinearLayout) view.findViewById(R.id.im_conversation_ccp_unavaliable_layout);
        imMessageListviewBody = (LinearLayout) view.findViewById(R.id.im_message_listview_body);
        sessionMsgListAdapter = new SessionListAdapter(getActivity(), sessionMessages);
        // Single mode keeps at most one row swiped open, which is what closeSwipeView relies on
        // when it closes only the first open entry.
        sessionMsgListAdapter.setMode(Attributes.Mode.Single);
        sessionMsgListAdapter.setOnSessionItemDeleteListener(new SessionListAdapter.OnSessionItemDeleteListener() {
            @Override
            public void delete(int position) {
                // The adapter's position is used directly as an index into sessionMessages,
                // without the header offset that onItemClick subtracts.
                SessionMessageVO sessionMessageVO = sessionMessages.get(position);
                sessionDelete(sessionMessageVO);
            }

            @Override
            public void call(int position) {
                // Any open row is closed before the call screen is started.
                closeSwipeView();
                SessionMessageVO sessionMessageVO = sessionMessages.get(position);
                final String targetJid = sessionMessageVO.cmJid;
                // A call is only placed for contacts already in the detail cache, because the VoIP
                // account comes from it; otherwise the tap does nothing.
                final ContactorVO cvo = IMApplication.contactorsDetailCacheMap.get(targetJid);
                if (cvo != null) {
                    if (pullRefreshLayout != null) {
                        // The call screen starts 500 ms later through the refresh layout's
                        // handler; if the layout is null the intent starts at once with the same
                        // extras.
                        pullRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 跳转到网络电话
                                Intent voiceIntent = new Intent(getActivity(),
                                        CCPCallOutActivity.class);
                                // Extras read by CCPCallOutActivity: the VoIP account to dial, the
                                // talk mode, and the peer's jid.
                                voiceIntent.putExtra("VoIPInput", cvo.voipAccount);
                                voiceIntent.putExtra("mode", "voip_talk");
                                voiceIntent.putExtra("userjid", targetJid);
                                startActivity(voiceIntent);
                            }
                        }, 500);
                    } else {
                        // 跳转到网络电话
                        Intent voiceIntent = new Intent(getActivity(), CCPCallOutActivity.class);
                        voiceIntent.putExtra("VoIPInput", cvo.voipAccount);
                        voiceIntent.putExtra("mode", "voip_talk");
                        voiceIntent.putExtra("userjid", targetJid);
                        startActivity(voiceIntent);
                    }
                }
            }
        });
        sessionListView.setAdapter(sessionMsgListAdapter);
        // 下拉刷新回调
        pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 更新数据
                loadSessionMsgData();
                // 延时结束刷新
                pullRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshLayout.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        sessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap while a row is swiped open only closes that row; the chat opens on the
                // next tap.
                if(!closeSwipeView()) {
                    if (sessionListView.getHeaderViewsCount() > 0) {
                        // Header rows count in ListView positions, so with one header position 1
                        // becomes index 0 in sessionMessages.
                        position = position - sessionListView.getHeaderViewsCount();
                    }
                    SessionMessageVO sessionMessageVO = sessionMessages.get(position);
                    // Category 32 sessions open the chat with the room name and persistence flag;
                    // all other sessions use category 8 and a person's name, and either way the
                    // session is first marked read with that same category.
                    if (sessionMessageVO.cmCategory == 32) {
                        SEIMSdk.getInstance().setMessageStatusRead(sessionMessageVO.cmJid, 32);
                        Intent intent1 = new Intent(getActivity(), IMChatActivity.class);
                        intent1.putExtra("userJid", sessionMessageVO.cmJid);
                        intent1.putExtra("userNamae", sessionMessageVO.roomName);
                        intent1.putExtra("isPersistent", sessionMessageVO.isPersistent);
                        startActivity(intent1);
                    } else {
                        SEIMSdk.getInstance().setMessageStatusRead(sessionMessageVO.cmJid, 8);
                        Intent intent = new Intent(getActivity(), IMChatActivity.class);
                        intent.putExtra("userJid", sessionMessageVO.cmJid);
                        // Falls back to the user name derived from the jid when the session has no
                        // nickname.
                        intent.putExtra("userNamae", !TextUtils.isEmpty(sessionMessageVO.friendNickName) ? sessionMessageVO.friendNickName : SEIMSdkHelper.getUserNameByJid(sessionMessageVO.cmJid));
                        startActivity(intent);
                    }
                }
            }
        });
        sessionListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true when a row was closed consumes the touch, so that gesture neither
                // scrolls nor clicks the list.
                return closeSwipeView();
            }
        });
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * 关闭当前滑动视图
     *
     * @return
     */
    private boolean closeSwipeView() {
        // Closes only the first open row in the adapter's shared map and returns true if one was
        // closed; the map entry is not removed here, updateListView clears the map.
        if (SessionListAdapter.currentSwipeView.size() > 0) {
            Iterator<String> it = SessionListAdapter.currentSwipeView.keySet().iterator();
            if (it.hasNext()) {
                String key = it.next();
                SwipeLayout swipeLayout = SessionListAdapter.currentSwipeView.get(key);
                swipeLayout.close();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment comes back to the front, for example after leaving a chat, the
        // list is rebuilt so read states and last messages are current.
        loadSessionMsgData();
    }

    /**
     * 删除会话以及消息
     *
     * @param sessionMessageVO
     */
    private void sessionDelete(SessionMessageVO sessionMessageVO) {
        // 从会话消息列表中删除
        SEIMSdk.getInstance().deleteMessageByUserJidAndCategoryFromSessionList(sessionMessageVO.cmJid, sessionMessageVO.cmCategory);
        // Read state and notifications are cleared with category 32 for room jids and 8 otherwise,
        // before the list is reloaded to drop the removed row.
        String targetJid = sessionMessageVO.cmJid;
        if (SEIMSdkHelper.isRoomJid(sessionMessageVO.cmJid)) {
            SEIMSdk.getInstance().setMessageStatusRead(targetJid, 32);
            SEIMSdk.getInstance().cleanNotificationByUserJid(targetJid, 32);
        } else {
            SEIMSdk.getInstance().setMessageStatusRead(targetJid, 8);
            SEIMSdk.getInstance().cleanNotificationByUserJid(targetJid, 8);
        }
        loadSessionMsgData();
    }

    /**
     * 读取会话列表
     */
    private void loadSessionMsgData() {
        // 取单聊和群聊消息
        needDetailUserIdList.clear();
        // The callback's object is cast to a list of SEIMMessage; a null result still clears the
        // list and refreshes the view, showing the empty state.
        SEIMSdk.getInstance().querySessionMessageList(40, new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int type, Object object) {
                // Clearing inside the callback makes each answer replace the previous list instead
                // of appending to it.
                sessionMessages.clear();
                if (object != null) {
                    List<SEIMMessage> messages = (List<SEIMMessage>) object;
                    if (messages != null && messages.size() > 0) {
                        for (SEIMMessage msg : messages) {
                            SessionMessageVO bean = new SessionMessageVO();
                            bean.cmBody = msg.cmBody;
                            bean.cmCategory = msg.cmCategory;
                            bean.cmDeliveryStatus = msg.cmDeliveryStatus;
                            bean.cmDirection = msg.cmDirection;
                            bean.cmJid = msg.cmJid;
                            bean.cmUserJid = msg.cmUserJid;
                            bean.cmOwner = msg.cmOwner;
                            bean.cmPacketid = msg.cmPacketid;
                            bean.cmSentStatus = msg.cmSentStatus;
                            bean.cmStatus = msg.cmStatus;
                            bean.cmType = msg.cmType;
                            bean.friendNickName = msg.friendNickName;
                            bean.extra = msg.extra;
                            bean.roomName = msg.roomName;
                            bean.avatarUrl = msg.avatarUrl;
                            bean.isPersistent = msg.isPersistent;
                            bean.inviteType = msg.inviteType;
                            bean.inviteExtra = msg.inviteExtra;
                            bean.inviteStatus = msg.inviteStatus;
                            bean.messageId = msg.messageId;
                            bean.sendtime = msg.sendtime;
                            bean.unRead = msg.unRead;
                            // Category 8 sessions take avatar and name from the contact cache when
                            // the jid is cached, keeping the message's nickname if the cached name
                            // is empty.
                            if (msg.cmCategory == 8) {
                                String tempJid = msg.cmJid;
                                String prefJid = SEIMSdkHelper.getUserNameByJid(tempJid);
                                if (IMApplication.contactorsDetailCacheMap.containsKey(tempJid)) {
                                    ContactorVO cvo = IMApplication.contactorsDetailCacheMap.get(tempJid);
                                    bean.avatarUrl = cvo.iconUrl;
                                    if (!TextUtils.isEmpty(cvo.name)) {
                                        bean.friendNickName = cvo.name;
                                    }
                                } else {
                                    //朋友头像和昵称为空，需要重新加载
                                    if (TextUtils.isEmpty(msg.friendNickName) || msg.friendNickName.equals(prefJid) || TextUtils.isEmpty(msg.avatarUrl)) {
                                        needDetailUserIdList.add(prefJid);
                                    }
                                }
                            }
                            sessionMessages.add(bean);
                            //处理群组
                            if (msg.cmCategory == 32 && msg.cmType != 8 && msg.cmType != 6 && msg.cmType != 7) {
                                int cmType = msg.cmType;
                            }
                            // Type 9 messages whose body contains the rename text are turned into
                            // a changeGroupNameEvent carrying the room jid and its new name.
                            if (msg.cmType == 9 && !TextUtils.isEmpty(msg.cmBody) && msg.cmBody.contains("群组名称变更为")) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                map.put("roomJid", msg.cmJid);
                                if (!TextUtils.isEmpty(msg.roomName)) {
                                    map.put("roomName", msg.roomName);
                                } else {
                                    // Drops the first seven characters, the length of the rename
                                    // text, leaving the new name when the body begins with that
                                    // text.
                                    String tproomName = msg.cmBody.substring(7, msg.cmBody.length());
                                    map.put("roomName", tproomName);
                                }
                                String loginJid = SEIMSdk.getInstance().getProperty("loginUserName");
                                //不是自己发送的
                                if (!msg.cmUserJid.equals(loginJid)) {
                                    EventBus.getDefault().post(new IMAPPEvents.changeGroupNameEvent(IMAPPEvents.changeGroupNameEvent.STATUS_SUCCESS, map));
                                    // 删除消息
                                    SEIMSdk.getInstance().deleteDiscussionMessageByMessageId(msg.messageId);
                                }
                            }
                        }
                    }
                }
                // The list is redrawn before contact details are requested, so rows first show
                // cached or stored names and are updated when the detail event arrives.
                updateListView();
                if (needDetailUserIdList.size() > 0) {
                    syncContactorDetail();
                }
            }
        });
    }

    /**
     * 刷新会话列表
     */
    private void updateListView() {
        // Visibility is decided first, then the open row is closed and the swipe map cleared,
        // since rows are rebound by notifyDataSetChanged.
        checkEmtpyDataStatus();
        closeSwipeView();
        SessionListAdapter.currentSwipeView.clear();
        sessionMsgListAdapter.notifyDataSetChanged();
    }

    private void syncContactorDetail() {
        // Passes the shared user-name list; the result comes back through
        // onEventMainThread(loadContactorDetailEvent).
        ContactorManager.getInstance().getContactorsDetail(getActivity().getApplicationContext(), needDetailUserIdList, ContactorManager.getInstance().getRequestCode(), true);
    }

    /**
     * 加载联系人
     *
     * @param event
     */
    public void onEventMainThread(IMAPPEvents.loadContactorDetailEvent event) {
        if (event != null) {
            int status = event.getStatus();
            // For each returned contact, the first session whose cmJid equals the contact's
            // userJid takes its avatar and name; the list is redrawn even when the status is not
            // success.
            if (status == IMAPPEvents.loadContactorDetailEvent.STATUS_SUCCESS) {
                List<ContactorVO> list = event.getData();
                if (list != null) {
                    for (ContactorVO cvo : list) {
                        for (SessionMessageVO item : sessionMessages) {
                            if (item.cmJid.equals(cvo.userJid)) {
                                item.avatarUrl = cvo.iconUrl;
                                item.friendNickName = cvo.name;
                                break;
                            }
                        }
                    }
                }
            }
            updateListView();
        }
    }

    /**
     * 显示空视图
     */
    private void checkEmtpyDataStatus() {
        // Swaps the list body and the empty view, then refreshes the status notices to match.
        if (sessionMessages.size() == 0) {
            imMessageListviewBody.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            imMessageListviewBody.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        showNetworkUnavaliableView();
    }

    /**
     * 显示网络无法连接视图
     */
    private void showNetworkUnavaliableView() {
        // Resets the notices first: with sessions both headers are removed, without them both
        // inline layouts are hidden, and the checks below show at most one again.
        if (sessionMessages.size() > 0) {
            sessionListView.removeHeaderView(headerView);
            sessionListView.removeHeaderView(ccpCheckHeadView);
        } else {
            imConversationNetworkUnavaliableLayout.setVisibility(View.GONE);
            imConversationCcpUnavaliableLayout.setVisibility(View.GONE);
        }
        // With the network up, only the VoIP notice can appear, and only while ECDevice is not
        // initialised; with the network down, only the network notice.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // VoIP未初始化，提示网络电话不可用
            boolean isInitialized = ECDevice.isInitialized();
            if (!isInitialized) {
                if (sessionMessages.size() == 0) {
                    imConversationCcpUnavaliableLayout.setVisibility(View.VISIBLE);
                } else {
                    int headViewCount = sessionListView.getHeaderViewsCount();
                    // Because the headers were just removed, the count is normally zero here; for
                    // example, network down with three sessions adds headerView, and a tap on
                    // position 1 then maps to index 0.
                    if (headViewCount == 0) {
                        sessionListView.addHeaderView(ccpCheckHeadView);
                    }
                }
            }
        } else {
            if (sessionMessages.size() == 0) {
                imConversationNetworkUnavaliableLayout.setVisibility(View.VISIBLE);
            } else {
                int headViewCount = sessionListView.getHeaderViewsCount();
                if (headViewCount == 0) {
                    sessionListView.addHeaderView(headerView);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaves no row swiped open while the fragment is not in the foreground.
        closeSwipeView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated with the activity's inflater rather than the one passed in.
        getActivity().getMenuInflater().inflate(R.menu.im_menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Group creation uses type 5 and discussion creation type 6.
        if (item.getItemId() == R.id.im_action_group) {
            go2AddGroupActivity(5);
        } else if (item.getItemId() == R.id.im_action_discussion) {
            go2AddGroupActivity(6);
        }
        return super.onOptionsItemSelected(item);
    }

    private void go2AddGroupActivity(int gchatType) {
        // Clears the cached contact selection so the next screen starts with nothing chosen.
        LruCacheManager.getInstance().remove(IMApplication.CHOOSE_CONTACOTOR_CACHE_KEY);
        Intent intent = new Intent();
        // Type 5 opens AddGroupActivity; any other value opens ChooseMemberActivity with gchatType
        // fixed at 6.
        if (gchatType == 5) {
            intent.setClass(getActivity(), AddGroupActivity.class);
        } else {
            LruCacheManager.getInstance().remove(IMApplication.CHOOSE_CONTACOTOR_CACHE_KEY);
            intent.setClass(getActivity(), ChooseMemberActivity.class);
            intent.putExtra("gchatType", 6);
        }
        startActivity(intent);
    }

    /**
     * 网络状态变化事件
     *
     * @param event
     */
    public void onEventMainThread(NetworkChangeEvent event) {
        // Only the notices are recomputed on a network change; the session list is not reloaded.
        showNetworkUnavaliableView();
    }

    public void onEventMainThread(IMMessageEvent event) {
        if (event != null) {
            // Chat messages, member-leave and discussion-destroy events each trigger a full
            // reload; other message types are ignored.
            if (event.messageType == IMMessageEvent.MessageType.EVENT_MESSAGE_CHAAT) {
                loadSessionMsgData();
            } else if (event.messageType == IMMessageEvent.MessageType.EVENT_DISCUSSION_MEMBER_LEAVE) {
                loadSessionMsgData();
            } else if (event.messageType == IMMessageEvent.MessageType.EVENT_DISCUSSION_DESTROY) {
                loadSessionMsgData();
            }
        }
    }

    public void onEventMainThread(IMAPPEvents.changeGroupNameEvent event) {
        if (event != null) {
            int status = event.getStatus();
            // Renames only the first session whose cmJid matches the room jid and redraws only
            // when one matched; nothing is reloaded from storage.
            if (status == IMAPPEvents.changeGroupNameEvent.STATUS_SUCCESS) {
                HashMap<String, String> map = event.getData();
                if (map != null) {
                    String tproomJid = map.get("roomJid");
                    String tproomName = map.get("roomName");
                    boolean changable = false;
                    for (SessionMessageVO gvo : sessionMessages) {
                        if (gvo.cmJid.equals(tproomJid)) {
                            gvo.roomName = tproomName;
                            changable = true;
                            break;
                        }
                    }
                    if (changable) {
                        sessionMsgListAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
