/*
 * Wraps asynchronous group (discussion) operations of the SEIMSdk singleton and turns each
 * callback result into an IMAPPEvents event posted on the default EventBus, so callers get results
 * by subscribing rather than from return values. Each operation method starts an SDK call, and its
 * callback maps the SDK data to GroupVO or ContactorVO view models through private format helpers.
 * syncGroups and syncGroupMember clear the locally stored rooms or members and save the server
 * results, so later local loads read what the last sync fetched. changeGroupName follows a
 * successful rename with a configuration-change notification. sendMemberLeaveMessage fetches room
 * info before it stores a local leave message. Apart from the lazily created singleton, the class
 * keeps no state between calls.
 */
package com.solveren.weilian.plugins.im.control;

import android.text.TextUtils;

import com.solveren.im.SEIMSdk;
import com.solveren.im.entry.SEIMCommandInfo;
import com.solveren.im.entry.SEIMDiscussionMemberInfo;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.entry.SEIMResponse;
import com.solveren.im.entry.SEIMRoomInfo;
import com.solveren.im.module.config.DiscussionConfiguration;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.plugins.im.IMApplication;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.GroupVO;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stateless facade, so one shared instance is enough and all callers post to the same default
 * EventBus.
 */
public class GroupManager {
    /**
     * Created on first use inside getInstance and never reset.
     */
    private static GroupManager instance;

    /**
     * The lock on the class object lets only one thread run the null check and construction at a
     * time, so concurrent first calls cannot create two instances.
     */
    public static GroupManager getInstance() {
        synchronized (GroupManager.class) {
            if (instance == null) {
                instance = new GroupManager();
            }
        }
        return instance;
    }

    //加载群组列表
    public void loadGroups(final int gchatType) {
        // Reads rooms from the local store only. A null list posts FAIL. An empty list posts
        // SUCCESS with an empty group list.
        SEIMSdk.getInstance().queryDiscussionListFromDB(new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int code, Object data) {
                List<SEIMRoomInfo> list = (List<SEIMRoomInfo>) data;
                if (list != null) {
                    boolean res = true;
                    // A gchatType of 6 selects rooms whose isPersistent is false, and any other
                    // value selects persistent rooms. For example, with rooms A (persistent,
                    // members-only) and B (not persistent, members-only), type 6 posts only B and
                    // type 1 posts only A.
                    if(gchatType==6){
                        res = false;
                    }
                    List<GroupVO> groups = format2GroupVO(list,res);
                    EventBus.getDefault().post(new IMAPPEvents.loadGroupEvent(IMAPPEvents.loadGroupEvent.STATUS_SUCCESS, groups));
                } else {
                    EventBus.getDefault().post(new IMAPPEvents.loadGroupEvent(IMAPPEvents.loadGroupEvent.STATUS_FAIL, null));
                }
            }
        });
    }

    /**
     * Every room is converted, but only members-only rooms whose isPersistent equals isGroup are
     * added. A room that is not members-only never appears in either mode. The data list must not
     * be null, because the loop iterates it directly.
     */
    private List<GroupVO> format2GroupVO(List<SEIMRoomInfo> data,boolean isGroup){
        List<GroupVO> list = new ArrayList<>();
        for(SEIMRoomInfo item :data){
            GroupVO gvo = new GroupVO();
            gvo.roomJid =item.roomId;
            gvo.name = item.roomName;
            gvo.owner =item.roomOwner;
            gvo.type = item.roomType;
            gvo.count= item.membersCount;
            if(item.isPersistent==isGroup && item.isMembersOnly){
                list.add(gvo);
            }
        }
        return list;
    }

    //同步群组列表
    public void syncGroups(final int gchatType) {
        // Fetches joined rooms from the server. On a non-null result it clears the stored
        // discussion data, and it saves only when the list is non-empty, so an empty result leaves
        // the store cleared. It then posts the same filtered event as loadGroups.
        SEIMSdk.getInstance().getJoinedRoomsList(new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int code, Object data) {
                List<SEIMRoomInfo> list = (List<SEIMRoomInfo>) data;
                if (list != null) {
                    SEIMSdk.getInstance().clearDiscussionsData();
                    if (list.size() > 0) {
                        SEIMSdk.getInstance().saveDiscussionsToDB(list);
                    }
                    boolean res = true;
                    if(gchatType==6){
                        res = false;
                    }
                    List<GroupVO> groups = format2GroupVO(list,res);
                    EventBus.getDefault().post(new IMAPPEvents.loadGroupEvent(IMAPPEvents.loadGroupEvent.STATUS_SUCCESS, groups));
                } else {
                    EventBus.getDefault().post(new IMAPPEvents.loadGroupEvent(IMAPPEvents.loadGroupEvent.STATUS_FAIL, null));
                }
            }
        });
    }

    /**
     * data must be non-null because format2JidList iterates it. Nickname and subject changes are
     * always enabled for the new room, and only persistence comes from the caller.
     */
    public void createGroup(String roomname,String description,List<ContactorVO> data,boolean persisten) {
        final DiscussionConfiguration config = new DiscussionConfiguration();
        List<String> list = format2JidList(data);
        config.setInviteUserJidList(list);
        config.setRoomName(roomname);
        config.setRoomDesc(description);
        config.setCanChangeNickname(true);
        config.setChangesubject(true);
        config.setPersistentroom(persisten);
        SEIMSdk.getInstance().createDiscussion(config, new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int code, Object object) {
                if (object != null) {
                    final SEIMResponse response = (SEIMResponse) object;
                    // resultCode 0 posts SUCCESS with a map holding response.object, converted
                    // with String.valueOf, as roomJid and the name read back from config.
                    // resultCode 2 posts STATUS_EXIST. Any other code, or a null callback object,
                    // posts FAIL.
                    if (response.resultCode == 0) {//成功
                        HashMap<String, String> map = new HashMap();
                        map.put("roomJid", String.valueOf(response.object));
                        map.put("roomName", config.getRoomName());
                        EventBus.getDefault().post(new IMAPPEvents.newGroupEvent(IMAPPEvents.newGroupEvent.STATUS_SUCCESS, map));
                    } else if (response.resultCode == 2) {//群组已存在
                        EventBus.getDefault().post(new IMAPPEvents.newGroupEvent(IMAPPEvents.newGroupEvent.STATUS_EXIST, null));
                    } else {
                        EventBus.getDefault().post(new IMAPPEvents.newGroupEvent(IMAPPEvents.newGroupEvent.STATUS_FAIL, null));
                    }
                } else {
                    EventBus.getDefault().post(new IMAPPEvents.newGroupEvent(IMAPPEvents.newGroupEvent.STATUS_FAIL, null));
                }
            }
        });
    }

    public void changeGroupName(String roomJid,final String roomName,List<String> presencebroadcast,String description,boolean persisten) {
        final DiscussionConfiguration config = new DiscussionConfiguration();
        // The SDK config gets only the identity part that SEIMSdkHelper derives from the jid,
        // while the full roomJid is kept for the event map and the notification.
        String roomIdentity = SEIMSdkHelper.getUserNameByJid(roomJid);
        config.setRoomIdentity(roomIdentity);
        config.setRoomName(roomName);
        config.setRoomDesc(description);
        config.setPersistentroom(persisten);
        config.setPresencebroadcast(presencebroadcast);
        final String finalRoomJid = roomJid;
        SEIMSdk.getInstance().modifyDiscussionConfigration(config, new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int type, Object object) {
                if (object != null) {
                    // The callback object is expected to be a Boolean, and any other non-null type
                    // would fail this cast.
                    Boolean response = (Boolean) object;
                    if (response) {//成功
                        HashMap<String, String> map = new HashMap();
                        map.put("roomJid", finalRoomJid);
                        map.put("roomName", roomName);
                        EventBus.getDefault().post(new IMAPPEvents.changeGroupNameEvent(IMAPPEvents.changeGroupNameEvent.STATUS_SUCCESS, map));
                        // The notification is sent only after SUCCESS has been posted, so a failed
                        // rename sends no configuration-change notification.
                        sendGroupInfoChangeMessage(finalRoomJid);
                    }else{
                        EventBus.getDefault().post(new IMAPPEvents.changeGroupNameEvent(IMAPPEvents.changeGroupNameEvent.STATUS_FAIL, null));
                    }
                } else {
                    EventBus.getDefault().post(new IMAPPEvents.changeGroupNameEvent(IMAPPEvents.changeGroupNameEvent.STATUS_FAIL, null));
                }
            }
        });
    }

    private void sendGroupInfoChangeMessage(String roomJid) {
        // The callback body is empty, so a failed notification is neither retried nor reported to
        // subscribers.
        SEIMSdk.getInstance().sendNotificationOfConfigrationChange(roomJid, "104", new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int code, Object data) {

            }
        });
    }

    /**
     * Keeps one jid per contact in input order, and duplicates are not removed.
     */
    private List<String> format2JidList(List<ContactorVO> data) {
        List<String> list = new ArrayList();
        for (ContactorVO item : data) {
            list.add(item.userJid);
        }
        return list;
    }

    //邀请加入
    public void inviteGroupMember(String roomJid,final String roomName, List<ContactorVO> data) {
        List<String> list = format2JidList(data);
        // The reason argument is an empty string. The event reports SUCCESS whenever the callback
        // map is non-null, whatever Boolean values it holds per user, and roomName is only echoed
        // back in the event.
        SEIMSdk.getInstance().inviteUserJoinDiscussion(roomJid, list, "", new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int code, Object obj) {
                HashMap<String, Boolean> result = (HashMap<String, Boolean>) obj;
                if (result!=null) {
                    EventBus.getDefault().post(new IMAPPEvents.inviteGroupMemberEvent(IMAPPEvents.inviteGroupMemberEvent.STATUS_SUCCESS, roomName));
                } else {
                    EventBus.getDefault().post(new IMAPPEvents.inviteGroupMemberEvent(IMAPPEvents.inviteGroupMemberEvent.STATUS_FAIL, roomName));
                }
            }
        });
    }

    //离开群组
    public void leaveGroup(String roomJid, final String userJid, final String userName,final boolean isKickOff) {
        SEIMSdk.getInstance().leaveDiscussion(roomJid, userJid, new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int code, Object object) {
                // Success requires all three conditions: callback code 19, a non-null object, and
                // the status "success". The isKickOff flag travels as the string "true" or
                // "false", so subscribers can tell the two removal cases apart.
                if (code== 19 && object != null && "success".equals(((SEIMCommandInfo)object).status)) {
                    HashMap<String, String> map = new HashMap();
                    map.put("userJid", userJid);
                    map.put("userName", userName);
                    if (isKickOff) {//踢出群组
                        map.put("isKickOff", "true");
                    } else {//删除群成员
                        map.put("isKickOff", "false");
                    }
                    EventBus.getDefault().post(new IMAPPEvents.leaveGroupEvent(IMAPPEvents.leaveGroupEvent.STATUS_SUCCESS, map));
                } else {
                    EventBus.getDefault().post(new IMAPPEvents.leaveGroupEvent(IMAPPEvents.leaveGroupEvent.STATUS_FAIL, null));
                }
            }
        });
    }

    //销毁群组
    public void destoryGroup(String roomJid ) {
        // Only callback code 36 counts as success, and the data argument is ignored. Both outcomes
        // carry an empty string payload.
        SEIMSdk.getInstance().destroyDiscussion(roomJid, new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int code, Object data) {
                if (code== 36) {
                    EventBus.getDefault().post(new IMAPPEvents.destoryGroupEvent(IMAPPEvents.destoryGroupEvent.STATUS_SUCCESS, ""));
                } else {
                    EventBus.getDefault().post(new IMAPPEvents.destoryGroupEvent(IMAPPEvents.destoryGroupEvent.STATUS_FAIL, ""));
                }
            }
        });
    }

    //加载讨论组成员
    public void loadGroupMembers(String roomJid ) {
        SEIMSdk.getInstance().queryDiscussionMembersByRoomId(roomJid, new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int code, Object data) {
                // Data that is not a List posts FAIL. An empty list still posts SUCCESS with an
                // empty member list.
                if (data != null && data instanceof List) {
                    List<SEIMDiscussionMemberInfo> members = (List<SEIMDiscussionMemberInfo>) data;
                    List<ContactorVO> list = new ArrayList<>();
                    if (members != null) {
                        for (SEIMDiscussionMemberInfo item : members) {
                             ContactorVO cvo = format2ContactorVO(item);
                            list.add(cvo);
                        }
                    }
                    EventBus.getDefault().post(new IMAPPEvents.loadGroupMembersEvent(IMAPPEvents.loadGroupMembersEvent.STATUS_SUCCESS, list));
                } else {
                    EventBus.getDefault().post(new IMAPPEvents.loadGroupMembersEvent(IMAPPEvents.loadGroupMembersEvent.STATUS_FAIL, null));
                }
            }
        });
    }

    private ContactorVO format2ContactorVO(SEIMDiscussionMemberInfo data){
        ContactorVO cvo = new ContactorVO();
        cvo.userJid =data.userJid;
        String name = data.userName;
        // A blank member name falls back to the name SEIMSdkHelper derives from the member's jid,
        // so cvo.name is non-empty whenever that derivation yields text.
        if (TextUtils.isEmpty(name)) {
            name = SEIMSdkHelper.getUserNameByJid(data.userJid);
        }
        cvo.name =name;
        cvo.iconUrl =data.userAvatarUrl;
        cvo.roomJid =data.roomId;
        cvo.affiliation =data.affiliation;
        cvo.owner=data.owner;
        return cvo;
    }

    //踢出群组
    public void kickOffGroupMember(final String userJid,final String userName) {
        // This method performs no room operation itself. It queries the user's status and posts
        // the user's presence so that subscribers can decide what to do next.
        SEIMSdk.getInstance().checkUserStatus(userJid, new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int code, Object data) {
                SEIMCommandInfo commandInfo = (SEIMCommandInfo) data;
                if (commandInfo!=null && "success".equals(commandInfo.status)) {
                        HashMap<String, String> map = new HashMap();
                    map.put("userJid", userJid);
                    map.put("userName", userName);
                    // Looks up the presence map by the same userJid, and a jid missing from the
                    // map puts null under isOnline.
                    String presence= commandInfo.presence.get(userJid);
                    map.put("isOnline", presence);//是否在线
                        EventBus.getDefault().post(new IMAPPEvents.kickOffGroupMemberEvent(IMAPPEvents.kickOffGroupMemberEvent.STATUS_SUCCESS, map));
                    } else {
                        EventBus.getDefault().post(new IMAPPEvents.kickOffGroupMemberEvent(IMAPPEvents.kickOffGroupMemberEvent.STATUS_FAIL, null));
                    }
                }
        });
    }

    //同步群成员
    public void syncGroupMember(final String roomJid) {
        // Only a non-empty server result replaces the stored members, by clearing them and then
        // saving. A null or empty result posts FAIL and leaves local members untouched.
        SEIMSdk.getInstance().syncDiscussionMembers(roomJid, new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int code, Object obj) {
                List<SEIMDiscussionMemberInfo> memberInfos = (List<SEIMDiscussionMemberInfo>) obj;
                if (memberInfos != null && memberInfos.size() > 0) {
                    SEIMSdk.getInstance().clearDiscussionMembers(roomJid);
                    SEIMSdk.getInstance().saveDiscussionMembers(memberInfos, new SEIMSdk.SEIMOperationCallback() {
                        @Override
                        public void response(int code, Object data) {
                            // Both branches post STATUS_SUCCESS, and only the Boolean tells
                            // whether the save returned code 35, so subscribers must check that
                            // flag.
                            if(code== 35) {
                                EventBus.getDefault().post(new IMAPPEvents.syncGroupMemberEvent(IMAPPEvents.syncGroupMemberEvent.STATUS_SUCCESS, true));
                            }else{
                                EventBus.getDefault().post(new IMAPPEvents.syncGroupMemberEvent(IMAPPEvents.syncGroupMemberEvent.STATUS_SUCCESS, false));
                            }
                        }
                    });
                }else{
                    EventBus.getDefault().post(new IMAPPEvents.syncGroupMemberEvent(IMAPPEvents.syncGroupMemberEvent.STATUS_FAIL, false));
                }
            }
        });
    }

    /**
     * Reuses changeGroupNameEvent, so the subscribers that handle renames also receive the
     * refreshed room name and jid.
     */
    public void getRefreshGroupInfo(final String roomJid) {
        SEIMSdk.getInstance().syncDiscussionInfoByRoomId(roomJid, new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int type, Object object) {
                if (object != null) {
                    SEIMRoomInfo info = (SEIMRoomInfo) object;
                    if (info != null) {//成功
                        HashMap<String, String> map = new HashMap();
                        map.put("roomJid", info.roomId);
                        map.put("roomName", info.roomName);
                        EventBus.getDefault().post(new IMAPPEvents.changeGroupNameEvent(IMAPPEvents.changeGroupNameEvent.STATUS_SUCCESS, map));
                    } else {
                        EventBus.getDefault().post(new IMAPPEvents.changeGroupNameEvent(IMAPPEvents.changeGroupNameEvent.STATUS_FAIL, null));
                    }
                } else {
                    EventBus.getDefault().post(new IMAPPEvents.changeGroupNameEvent(IMAPPEvents.changeGroupNameEvent.STATUS_FAIL, null));
                }
            }
        });
    }

    //发送成员变更消息
    public void sendMemberLeaveMessage(final String roomJid, final String userJid,final int type) {

        SEIMSdk.getInstance().syncDiscussionInfoByRoomId(roomJid, new SEIMSdk.SEIMOperationCallback() {
            @Override
            public void response(int eventype, Object object) {
                if (object != null) {
                    SEIMRoomInfo info = (SEIMRoomInfo) object;
                    // With room info available, the stored message uses the server's room name and
                    // persistence flag.
                    if (info != null) {
                        String roomname = info.roomName;
                        saveMemberChangeMessage(userJid,roomJid,roomname,type,info.isPersistent);
                        // This return keeps the fallback below from also running, so each callback
                        // saves at most one message.
                        return;
                    }
                }
                // Fallback when no room info arrives: the room name is derived from roomJid by
                // SEIMSdkHelper, and the room is treated as persistent.
                saveMemberChangeMessage(userJid,roomJid,SEIMSdkHelper.getUserNameByJid(roomJid),type,true);
            }
        });
    }

    private void saveMemberChangeMessage(String userJid, String roomJid,String roomName,int type,boolean  isPersistent) {
        String name = "";
        // The contact detail cache is consulted first, and a cache miss or an empty cached name
        // falls back to the name derived from the jid.
        ContactorVO cvo = IMApplication.contactorsDetailCacheMap.get(userJid);
        if (cvo != null) {
            name = cvo.name;
        }
        if (TextUtils.isEmpty(name)) {//是否有名称
            name = SEIMSdkHelper.getUserNameByJid(userJid);
        }
        // 只保存成员离开消息
        if(type==7){
            // For example, a user named u1 leaving room Team yields the body "u1离开了 【Team】".
            name+="离开了 【"+roomName+"】";
            SEIMMessage msg = new SEIMMessage();
            // The message is addressed to and keyed by the room jid with category 32, so it lands
            // in the room's conversation. It is only stored through saveMessageToDB, and no send
            // call is made here.
            msg.to = roomJid;
            msg.cmBody = name;
            msg.cmType=type;
            msg.cmJid = roomJid;
            msg.cmCategory= 32;
            msg.friendNickName=roomName;
            msg.isPersistent=isPersistent;
            msg.roomName =roomName;
            SEIMSdk.getInstance().saveMessageToDB(msg);
        }
    }


}
