/*
 * Shows the members of one group chat in a grid and lets the user invite, remove, rename, clear
 * history, leave or dissolve the group. Requests go out through GroupManager, ContactorManager and
 * SEIMSdk, and their results come back as EventBus events handled by the onEventMainThread
 * methods, which is why the activity registers in onCreate and unregisters in onDestroy. The
 * room's jid, name and persistence flag are read from the launching intent on the first onResume.
 * After that, the member list is loaded and rebuilt in handlerGroupMember on each successful load
 * event. The grid list holds the real members followed by synthetic add and delete tiles, and a
 * delete mode on the adapter decides whether tapping a member removes them or opens their details.
 */
package com.solveren.weilian.plugins.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.pullrefresh.widget.PullRefreshLayout;
import com.sd.core.common.LruCacheManager;
import com.solveren.common.utils.NetworkUtils;
import com.solveren.common.utils.ToastUtils;
import com.solveren.common.widgets.noscroll.NoScrollGridView;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.basic.ui.NetworkBaseActivity;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.control.ContactorManager;
import com.solveren.weilian.plugins.im.control.GroupManager;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.models.event.IMMessageEvent;
import com.solveren.weilian.plugins.im.ui.activity.contactor.ContactorDetailActivity;
import com.solveren.weilian.plugins.im.ui.activity.gchat.ChangeGroupNameActivity;
import com.solveren.weilian.plugins.im.ui.activity.gchat.ChooseMemberActivity;
import com.solveren.weilian.plugins.im.ui.adapter.RoomemberAdapter;
import com.solveren.weilian.plugins.im.widgets.AppDialog;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 显示群成员
 *
 */
public class IMRoomemberActivity extends NetworkBaseActivity {

  /**
   * Marker values stored in the owner field of the synthetic tiles built by generateDeleteItem and
   * generateAddItem. The item click handler compares against them to tell these tiles apart from
   * real members.
   */
  public static final String ITEM_DELETE_MEMBER = "0";
  public static final String ITEM_ADD_MEMBER = "1";
  private TitleHeaderBar titleBar;
  private NoScrollGridView contactGrid;
  private TextView textroomname, textTitle;
  private RoomemberAdapter frvadapter;
  private PullRefreshLayout freshLayout;//下拉刷新

  /**
   * Grid data: the loaded members with the login user first, then the add tile and, for the owner
   * only, the delete tile. It is replaced by a new list on every load, so the adapter has to be
   * handed it again in udpateGridView.
   */
  private List<ContactorVO> memberDataSource = new ArrayList<ContactorVO>();
  /**
   * Real members only, without the synthetic tiles. It is put into LruCacheManager before the
   * member chooser opens.
   */
  private List<ContactorVO> selectedDataSource = new ArrayList<ContactorVO>();
  /**
   * Name parts of jids, from SEIMSdkHelper.getUserNameByJid, whose name or icon is missing and not
   * found in the detail cache. They are sent to ContactorManager after each load.
   */
  private List<String> needDetailUserIdList = new ArrayList<String>();

  private String roomName = "", loginJid;

  private String roomJid = "";
  /**
   * Recomputed on every load, and true only when the login user's entry has affiliation "owner".
   * It gates renaming, the delete tile, and whether exiting destroys the group.
   */
  private boolean isOwner = false;

  /**
   * Read from the intent extra, defaulting to true. It picks the group or interest-group labels
   * and the invite type passed to the chooser.
   */
  private Boolean isPersistent = true;

  /**
   * Makes initial() run only on the first onResume. Returning from the chooser or rename screen
   * therefore does not re-read the intent or recreate the adapter.
   */
  private boolean inited = false;

  /**
   * Touching empty grid space leaves delete mode.
   */
  private NoScrollGridView.OnTouchBlankPositionListener blankPositionListener = new NoScrollGridView.OnTouchBlankPositionListener() {

    @Override
    public void onTouchBlank(MotionEvent event) {
      toggleMemberDelStatus(false);
    }
  };

  private PullRefreshLayout.OnRefreshListener refreshListener = new PullRefreshLayout.OnRefreshListener() {
    @Override
    public void onRefresh() {
      syngroupData();
    }
  };

  /**
   * Taps on the surrounding layouts also leave delete mode. The remaining buttons map to history
   * deletion, exit and rename.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (v.getId() == R.id.community_roomember_layout) {
        toggleMemberDelStatus(false);
      } else if (v.getId() == R.id.member_gridview_layout) {
        toggleMemberDelStatus(false);
      } else if (v.getId() == R.id.community_room_member_layout) {
        toggleMemberDelStatus(false);
      } else if (v.getId() == R.id.ui_roomember_delhis) {
        deleteHistory();
      }else if (v.getId() == R.id.logoutBtn) {
        exitGroup();
      }else if (R.id.ui_roomember_changename == v.getId()) {
        go2GroupNameChangeActivity();
      }

    }
  };



  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
      // The position indexes memberDataSource directly, including the synthetic tiles at the end.
      ContactorVO fin = memberDataSource.get(arg2);
      if (fin.owner.equals(ITEM_ADD_MEMBER)) {
        go2ChooseMemberActivity();
      } else if (fin.owner.equals(ITEM_DELETE_MEMBER)) {
        toggleMemberDelStatus(true);
      }  else {
        String ujid = fin.userJid;
        String uname = fin.name;
        // While the adapter shows delete icons, tapping a member asks to remove them instead of
        // opening their profile.
        if (frvadapter.isImgIsVisible()) {
          checkDeleteMember(ujid, uname);
        }  else {
          go2ContactorDetailActivity(ujid);
        }
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.im_room_member_layout);

    // Compared with member jids to find the user's own entry and whether they own the group.
    this.loginJid = SEIMSdk.getInstance().getProperty("loginUserName");

    initView();

  }

  @Override
  protected void onResume() {
    super.onResume();
    // The intent extras are read here rather than in onCreate, guarded so that it happens once.
    if (!inited) {
      initial();
      inited = true;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the registration in initEvents.
    EventBus.getDefault().unregister(this);
  }

  /****************************************
   * 功能 : 初始化view
   *****************************************/
  private void initView() {
    initLayout();
    initEvents();
  }

  private void initLayout() {
    this.titleBar = (TitleHeaderBar) findViewById(R.id.titleBar);
    this.contactGrid = (NoScrollGridView) findViewById(R.id.ui_roomember_listview);
    this.textroomname = (TextView) findViewById(R.id.ui_roomember_roomname);
    this.freshLayout = (PullRefreshLayout) findViewById(R.id.community_room_member_layout);
    this.textTitle = (TextView) findViewById(R.id.group_title);
  }

  private void initEvents() {
    // Registered before any request is sent, so load results posted later reach the
    // onEventMainThread handlers.
    EventBus.getDefault().register(this);
    this.contactGrid.setOnItemClickListener(itemClickListener);
    this.contactGrid.setOnTouchBlankPositionListener(blankPositionListener);
    this.freshLayout.setOnClickListener(clickListener);
    this.freshLayout.setOnRefreshListener(refreshListener);
    findViewById(R.id.ui_roomember_changename).setOnClickListener(clickListener);
    findViewById(R.id.member_gridview_layout).setOnClickListener(clickListener);
    findViewById(R.id.community_roomember_layout).setOnClickListener(clickListener);
    findViewById(R.id.ui_roomember_delhis).setOnClickListener(clickListener);
    findViewById(R.id.logoutBtn).setOnClickListener(clickListener);
  }

  private void initial() {

    ContactorManager.getInstance().init(getApplicationContext());
    // The current field value, true, serves as the default when the extra is absent.
    this.isPersistent = getIntent().getBooleanExtra("isPersistent", isPersistent);
    this.roomName = getIntent().getStringExtra("roomname");
    this.roomJid = getIntent().getStringExtra("roomid");
    if (this.isPersistent) {
      this.titleBar.setTitleText("群组信息");
      this.textTitle.setText("群名称");
    } else {
      this.titleBar.setTitleText("兴趣小组信息");
      this.textTitle.setText("兴趣小组名称");
    }
    this.textroomname.setText(this.roomName);

    // The adapter starts on the still-empty member list; getRoomMemberList fills it through the
    // load event.
    this.frvadapter = new RoomemberAdapter(this, this.memberDataSource, this.roomName);
    this.contactGrid.setAdapter(this.frvadapter);
    // 加载群成员列表
    getRoomMemberList();
  }

  /**
   * Stops the pull-to-refresh spinner 2000 ms after the call rather than at once.
   */
  private void refreshEnd() {
    freshLayout.postDelayed(new Runnable() {
      @Override
      public void run() {
        freshLayout.setRefreshing(false);
      }
    }, 2000);
  }

  /**
   * With false, it redraws only when delete icons are showing, so the many "leave delete mode"
   * taps do nothing otherwise. With true, it always shows the icons and redraws.
   */
  private void toggleMemberDelStatus(boolean showable) {
    if (!showable) {
      if (this.frvadapter.isImgIsVisible()) {
        this.frvadapter.setImgIsVisible(false);
        this.frvadapter.notifyDataSetChanged();
      }
    } else {
      this.frvadapter.setImgIsVisible(true);
      this.frvadapter.notifyDataSetChanged();
    }
  }

  private void deleteHistory(){
    AppDialog appDialog = new AppDialog(this);
    appDialog.setOnItemClickListener(new AppDialog.OnItemClickListener() {
      @Override
      public void itemClick(int type) {
        // Only dialog type 1 acts. It removes the locally stored messages keyed by the room jid,
        // then posts ACTION_DEL_GCHAT_HISTORY with an empty payload.
        if (type == 1){
          // 删除一个用户的消息缓存
          SEIMSdk.getInstance().deleteMessageByUserJid(roomJid);
          EventBus.getDefault().post(new IMAPPEvents.operateActivityEvent(IMAPPEvents.operateActivityEvent.ACTION_DEL_GCHAT_HISTORY, ""));
        }
      }
    });
    appDialog.show("删除用户的聊天记录?");
  }

  private void exitGroup(){
    // The network and login checks come first. If either fails, a toast is shown and no dialog
    // opens.
    if (checkNetAndAuthority()) {
      AppDialog appDialog = new AppDialog(this);
      appDialog.setOnItemClickListener(new AppDialog.OnItemClickListener() {
        @Override
        public void itemClick(int type) {
          if (type == 1){
            // The owner dissolves the group. Anyone else leaves, passing their own jid as both jid
            // and name with isKickOff false, so the leave handler treats it as a self exit.
            if (isOwner){
              destoryRoom();
            } else {
              leaveRoom(loginJid, loginJid, false);
            }
          }
        }
      });
      appDialog.show("退出当前聊天?");
    }
  }

  private void go2GroupNameChangeActivity() {
    // Non-owners get no response from the rename button.
    if (isOwner) {
      Intent t = new Intent();
      t.setClass(this, ChangeGroupNameActivity.class);
      t.putExtra("roomJid", roomJid);
      t.putExtra("roomName", roomName);
      t.putExtra("isPersitent",isPersistent);
      startActivity(t);
    }
  }

  public void onEventMainThread(IMAPPEvents.changeGroupNameEvent event) {
    if (event != null) {
      int status = event.getStatus();
      if (status == IMAPPEvents.changeGroupNameEvent.STATUS_SUCCESS) {
        HashMap<String, String> map = event.getData();
        if (map!= null) {
          String tempJid = map.get("roomJid");
          // The event may concern another room, so only a matching jid updates the shown name. The
          // new name is also kept for later intents and messages.
          if (tempJid.equals(roomJid)) {
            this.roomName = map.get("roomName");
            this.textroomname.setText(this.roomName);
          }
        }
      }
    }
  }

  private void go2ChooseMemberActivity(){
    if (checkNetAndAuthority()) {
      LruCacheManager.getInstance().remove(IMApplication.CHOOSE_CONTACOTOR_CACHE_KEY);
      // Removing and then putting replaces any earlier list under the shared key with the current
      // real members.
      LruCacheManager.getInstance().put(IMApplication.CHOOSE_CONTACOTOR_CACHE_KEY, selectedDataSource);

      Intent t = new Intent(getApplicationContext(), ChooseMemberActivity.class);
      t.putExtra("roomName", roomName);
      t.putExtra("roomJid", roomJid);
      if (isPersistent) {
        t.putExtra("gchatType", IMApplication.ACTIVITY_GCHAT_INVITE_GROUP_MEMBER);
      } else {
        t.putExtra("gchatType", IMApplication.ACTIVITY_GCHAT_INVITE_DISCUSS_MEMBER);
      }
      this.startActivity(t);
    }
  }

  private void checkDeleteMember(final String userJid, final String userName){
    if (checkNetAndAuthority()) {
      // Choosing oneself in delete mode offers to dissolve the group instead of leaving it. Delete
      // mode is reachable only through the delete tile, which only owners get. Cancelling just
      // dismisses the dialog.
      if (userJid.equals(loginJid)) {
        final AppDialog dio = new AppDialog(this);
        dio.show("","删除自己会解散群组，是否继续？","确定","取消");
        dio.setOnItemClickListener(new AppDialog.OnItemClickListener() {
          @Override
          public void itemClick(int type) {
            if (type == 1) {
              destoryRoom();
            } else {
              dio.dismiss();
            }
          }
        });
      } else {
        // Other members go through leaveGroup with isKickOff true, which drives the kick-off
        // branch of the leave handler.
        leaveRoom(userJid,userName, true);
      }
    }

  }

  private void go2ContactorDetailActivity(String userJid){
    Intent t = new Intent();
    t.setClass(this, ContactorDetailActivity.class);
    t.putExtra("userJid", userJid);
    t.putExtra("isFriend", false);
    t.putExtra("showPosition", false);
    this.startActivity(t);
  }

  private void kickOutOfflineMember(String ujid, String uname){
    GroupManager.getInstance().kickOffGroupMember(ujid, uname);
  }

  public void onEventMainThread(IMAPPEvents.kickOffGroupMemberEvent event) {
    if (event != null) {
      int status = event.getStatus();
      if (status == IMAPPEvents.kickOffGroupMemberEvent.STATUS_SUCCESS) {
        HashMap<String, String> map = event.getData();
        if (map != null) {
          String avalible = map.get("isOnline");
          // Continues only when the data marks the member "unavailable"; an empty or different
          // value sends nothing.
          if (TextUtils.isEmpty(avalible) || !avalible.equals("unavailable")) {
            return;
          }
          String tpname = map.get("userName");
          String ujid = map.get("userJid");
          if (TextUtils.isEmpty(tpname)) {
            tpname = SEIMSdkHelper.getUserNameByJid(ujid);
          }
          // If no name came back, the jid's name part is used instead. The notice names the member
          // and the room and is sent to the room as message type 11.
          String str = tpname + "已被管理员踢出 "+"【" + roomName+ "】";
          sendLeaveMessage(str, 11);
        }
      }
    }
  }

  private void destoryRoom(){
    GroupManager.getInstance().destoryGroup(roomJid);
  }

  public void onEventMainThread(IMAPPEvents.destoryGroupEvent event) {
    if (event != null) {
      int status = event.getStatus();
      if (status == IMAPPEvents.destoryGroupEvent.STATUS_SUCCESS) {
        // A successful dissolve removes the room's local discussion, messages and members, then
        // closes the screen.
        clearCacheData();
      }
    }
  }

  private void leaveRoom(String userJid, String userName, boolean isKickOff){
    GroupManager.getInstance().leaveGroup(roomJid, userJid,userName, isKickOff);
  }

  public void onEventMainThread(IMAPPEvents.leaveGroupEvent event) {
    if (event != null) {
      int status = event.getStatus();
      if (status == IMAPPEvents.leaveGroupEvent.STATUS_SUCCESS) {
        HashMap<String, String> map = event.getData();
        if (map != null) {
          String tempJid = map.get("userJid");
          // When the login user is the one who left, this posts ACTIVITY_REBACK_GCHAT and clears
          // local data. For another member, only isKickOff "true" triggers the kick notice and a
          // local removal followed by a reload.
          if (tempJid.equals(loginJid)) {
            EventBus.getDefault().post(new IMAPPEvents.operateActivityEvent(IMAPPEvents.operateActivityEvent.ACTIVITY_REBACK_GCHAT, ""));
            clearCacheData();
          } else {
            String uname = map.get("userName");
            if (map.get("isKickOff").equals("true")) {
              kickOutOfflineMember(tempJid, uname);
              deleteRoomMember(tempJid);
            }
          }
        }
      } else {
        // On failure the toast uses 删除 (delete) by default, or 退出 (exit) when the failed request
        // was the login user's own.
        String prestr = "删除";
        HashMap<String, String> map = event.getData();
        if (map != null) {
          String tempJid = map.get("userJid");
          if (tempJid.equals(loginJid)) {
            prestr = "退出";
          }
        }
        ToastUtils.displayToast(getApplicationContext(), prestr+"失败,请稍后再试");
      }
    }
  }

  /**
   * The local records for the room are deleted before finish, so the screen closes only after
   * cleanup.
   */
  private void clearCacheData(){
    SEIMSdk.getInstance().deleteDiscussionByRoomId(roomJid);
    SEIMSdk.getInstance().deleteMessageByUserJid(roomJid);
    SEIMSdk.getInstance().clearDiscussionMembers(roomJid);
    finish();
  }

  /**
   * The result arrives as loadGroupMembersEvent.
   */
  private void getRoomMemberList(){
    GroupManager.getInstance().loadGroupMembers(roomJid);
  }

  public void onEventMainThread(IMAPPEvents.loadGroupMembersEvent event) {
    // Every load result, success or not, schedules the spinner to stop.
    refreshEnd();
    if (event != null) {
      int status = event.getStatus();
      if (status == IMAPPEvents.loadGroupMembersEvent.STATUS_SUCCESS) {
        List<ContactorVO> list = event.getData();
        handlerGroupMember(list);
      }
    }
  }

  /**
   * Rebuilds all list state from scratch, and a null list still yields the add tile. Example:
   * three members with the login user as owner give five tiles (self, two others, add, delete); as
   * a non-owner, four.
   */
  private void handlerGroupMember(List<ContactorVO> list){
    this.memberDataSource.clear();
    this.selectedDataSource.clear();
    this.needDetailUserIdList.clear();
    // Reset so that ownership reflects only the newest list.
    this.isOwner = false;
    if (list != null) {
      memberDataSource.addAll(list);
      selectedDataSource.addAll(list);
      for (ContactorVO item : list) {
        String tempJid = item.userJid;
        if (tempJid.equals(loginJid) && item.affiliation.equals("owner")) {
          isOwner = true;
        }
        String prefJid = SEIMSdkHelper.getUserNameByJid(tempJid);
        // A member needs details when the name is empty, equals the bare jid name, or the icon is
        // empty. Cached details fill in the icon, the voip account and, if the cached name is
        // non-empty, the name. Otherwise the name part is queued.
        if (TextUtils.isEmpty(item.name) || item.name.equals(prefJid) || TextUtils.isEmpty(item.iconUrl)){
          if (IMApplication.contactorsDetailCacheMap.containsKey(tempJid)) {
            ContactorVO cvo = IMApplication.contactorsDetailCacheMap.get(tempJid);
            item.iconUrl = cvo.iconUrl;
            if (!TextUtils.isEmpty(cvo.name)) {
              item.name = cvo.name;
            }
            item.voipAccount = cvo.voipAccount;
          } else {
            needDetailUserIdList.add(prefJid);
          }
        }
      }
      // Reordering returns a new list, which is why the field is reassigned.
      this.memberDataSource = reSortingMember(memberDataSource);
    }
    // The synthetic tiles are appended after sorting so that they stay at the end.
    memberDataSource.add(generateAddItem());
    if (isOwner){
      memberDataSource.add(generateDeleteItem());
    }
    udpateGridView();
    // The detail request is skipped when every member is already complete.
    if (needDetailUserIdList.size() > 0) {
      syncContactorDetail();
    }
  }

  /**
   * Each entry matching the login jid is inserted at index 0, and the rest keep their order. For
   * example, [A, me, B] becomes [me, A, B].
   */
  private List<ContactorVO> reSortingMember(List<ContactorVO> src) {
    List<ContactorVO> dest = new ArrayList<ContactorVO>();
    for (ContactorVO map : src) {
      if (map.userJid.equals(loginJid)) {
        dest.add(0, map);
      } else {
        dest.add(map);
      }
    }
    return dest;
  }

  /**
   * Sends the queued names; the answer comes back as loadContactorDetailEvent.
   */
  private void syncContactorDetail(){
    ContactorManager.getInstance().getContactorsDetail(getApplicationContext(), needDetailUserIdList,
        ContactorManager.getInstance().getRequestCode(), true);
  }

  public void onEventMainThread(IMAPPEvents.loadContactorDetailEvent event) {
    if (event != null) {
      int status = event.getStatus();
      if (status == IMAPPEvents.loadContactorDetailEvent.STATUS_SUCCESS) {
        List<ContactorVO> list = event.getData();
        if (list != null){
          for (ContactorVO cvo : list) {
            for (ContactorVO friendInfo : memberDataSource) {
              // The queue holds name parts rather than full jids, so a member matches when its jid
              // contains the returned userJid. The first match is updated and the search stops.
              if (friendInfo.userJid.contains(cvo.userJid)) {
                friendInfo.iconUrl = cvo.iconUrl;
                friendInfo.name = cvo.name;
                break;
              }
            }
          }
        }
      }
      // Redraws even when the detail request did not succeed.
      udpateGridView();
    }
  }

  /**
   * The jid "delete" and the marker owner value keep this tile distinct from real members.
   */
  private ContactorVO generateDeleteItem(){
    ContactorVO item = new ContactorVO();
    item.userJid = "delete";
    item.owner = ITEM_DELETE_MEMBER;
    item.isOnline = false;
    return item;
  }

  private ContactorVO generateAddItem(){
    ContactorVO item = new ContactorVO();
    item.userJid = "add";
    item.owner = ITEM_ADD_MEMBER;
    item.isOnline = false;
    return item;
  }

  private void udpateGridView(){
    // Hands over the current list because handlerGroupMember replaces the field with a new one.
    this.frvadapter.setDataSource(this.memberDataSource);
    this.frvadapter.notifyDataSetChanged();
  }

  /**
   * Sends the message to the room itself, carrying the room name and persistence flag.
   */
  private void sendLeaveMessage(String str, int type) {
    SEIMMessage msg = new SEIMMessage();
    msg.to = roomJid;
    msg.cmBody = str;
    msg.cmType = type;
    msg.friendNickName = roomName;
    msg.roomName = roomName;
    msg.isPersistent = isPersistent;
    SEIMSdk.getInstance().sendMessage(msg);
  }

  /**
   * Removes the member from local storage, then reloads; the load result rebuilds the grid.
   */
  private void deleteRoomMember(String uid) {
    SEIMSdk.getInstance().deleteDiscussionMember(roomJid, uid);
    getRoomMemberList();
  }

  private void syngroupData() {
    if (checkNetAndAuthority()) {
      GroupManager.getInstance().syncGroupMember(roomJid);
    } else {
      // Without a network or login, the spinner is stopped now, since no sync event will follow.
      refreshEnd();
    }
  }

  public void onEventMainThread(IMAPPEvents.syncGroupMemberEvent event) {
    if (event != null) {
      int status = event.getStatus();
      if (status == IMAPPEvents.syncGroupMemberEvent.STATUS_SUCCESS) {
        // A successful server sync is followed by a local reload, and the load handler then ends
        // the refresh.
        getRoomMemberList();
      }
    }
  }

  public void onEventMainThread(IMAPPEvents.chooseContactorEvent event) {
    if (event != null) {
      int status = event.getStatus();
      // After an invite is chosen in the chooser, the members are synced again.
      if (status == IMAPPEvents.chooseContactorEvent.STATUS_INVITE_CHOOSE_RESULT) {
        syngroupData();
      }
    }
  }

  public void onEventMainThread(IMMessageEvent event) {
    if (event != null) {
      // Member joins and leaves reported by the SDK trigger a sync, and a destroyed discussion
      // closes the screen.
      if (event.messageType == IMMessageEvent.MessageType.EVENT_DISCUSSION_MEMBER_JOIN || event.messageType == IMMessageEvent.MessageType.EVENT_DISCUSSION_MEMBER_LEAVE) {
        syngroupData();
      } else if(event.messageType == IMMessageEvent.MessageType.EVENT_DISCUSSION_DESTROY) {
        finish();
      }
    }
  }

  /**
   * Returns true only when the network is up and SEIMSdk reports an authenticated session.
   * Otherwise it shows a toast for the first check that failed and returns false.
   */
  private boolean checkNetAndAuthority() {
    boolean status = false;
    if (!NetworkUtils.isNetworkAvailable(this)) {
      ToastUtils.displayToast(this, "当前网络异常，请检测网络连接");
    } else {
      if (!SEIMSdk.isAuthenticated()) {
        ToastUtils.displayToast(this, "当前处于离线状态，请重新登录");
      } else {
        status = true;
      }
    }
    return status;
  }

}
