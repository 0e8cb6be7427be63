/*
 * Connects the IM SDK to the host Android application and turns its callbacks into EventBus events
 * for the UI. init stores the Application and builds an SEIMSdkConfig from the AppConfig server
 * settings. It then starts the SDK and registers listeners for connection status, messages,
 * discussions, roster changes and subscriptions, and finally sets up the shared image loader. Some
 * listeners update local storage before posting: incoming file offers are accepted at once,
 * destroyed or left rooms and deleted contacts lose their stored data, and friend invitations are
 * saved through FriendRequestManager. Every callback reads the static application reference, so
 * init must run before the SDK delivers anything; destroy only clears that reference.
 */
package com.solveren.weilian.plugins.im;

import android.app.Application;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.solveren.huanbao.R;
import com.solveren.im.Log4j;
import com.solveren.im.SEIMSdk;
import com.solveren.im.SEIMSdk.SEIMConnectionStatusListener;
import com.solveren.im.SEIMSdk.SEIMDiscussionListener;
import com.solveren.im.SEIMSdk.SEIMMessageListener;
import com.solveren.im.SEIMSdk.SEIMMessageListener.MessageResponse;
import com.solveren.im.SEIMSdk.SEIMOperationCallback;
import com.solveren.im.SEIMSdk.SEIMRosterListener;
import com.solveren.im.SEIMSdk.SEIMRosterListener.ActionCode;
import com.solveren.im.SEIMSdk.SEIMSubscriptionListener;
import com.solveren.im.SEIMSdkConfig;
import com.solveren.im.entry.SEIMFileTransferInfo;
import com.solveren.im.entry.SEIMFileTransferInfo.Status;
import com.solveren.im.entry.SEIMMUCUser.SEIMDestroy;
import com.solveren.im.entry.SEIMMUCUser.SEIMInvite;
import com.solveren.im.entry.SEIMMUCUser.SEIMLeave;
import com.solveren.im.entry.SEIMMUCUser.SEIMStatus;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.entry.SEIMPushMessage;
import com.solveren.im.enumm.ConnectionStatus;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.plugins.im.control.FriendRequestManager;
import com.solveren.weilian.plugins.im.control.GroupManager;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.FriendRequestVO;
import com.solveren.weilian.plugins.im.models.FriendRequestVO.ReqStatus;
import com.solveren.weilian.plugins.im.models.event.IMAPPEvents;
import com.solveren.weilian.plugins.im.models.event.IMConnectionStatusEvent;
import com.solveren.weilian.plugins.im.models.event.IMMessageEvent;
import com.solveren.weilian.plugins.im.models.event.IMMessageEvent.MessageType;
import com.solveren.weilian.plugins.im.models.event.IMPushMessageEvent;
import com.solveren.weilian.plugins.im.models.event.IMRosterEvent;
import com.solveren.weilian.plugins.im.models.event.IMRosterEvent.RosterEventType;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.ui.activity.IMMainActivity;
import com.solveren.weilian.plugins.im.utils.PushEventUtil;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class IMApplication {

    /**
     * 离线消息-评论
     */
    public static final int SDK_UNHANDLE_MESSAGE_TYPE_COMMENTS = 4;

    /**
     * 离线消息-事件
     */
    public static final int SDK_UNHANDLE_MESSAGE_TYPE_EVENT = 3;

    public static final int ACTIVITY_GCHAT_CREATE_GROUP = 5; // 发启群聊
    public static final int ACTIVITY_GCHAT_CREATE_DISCUSS = 6; // 发起多人会话
    public static final int ACTIVITY_GCHAT_INVITE_GROUP_MEMBER = 7; // 群聊时，添加群成员
    public static final int ACTIVITY_GCHAT_INVITE_DISCUSS_MEMBER = 8; // 讨论组时，添加群成员

    public static String IM_DATABASENAME = "im_weilian_db";

    public static String CHOOSE_CONTACOTOR_CACHE_KEY = "choose_contactor_cache_key"; // 选择联系人缓存
    public static String ORGSTRUCTURE_DEPARTMENT_CACHE = "orgstructure_department_cache"; // 组织结构联系人缓存

    /**
     * Shared static map with no synchronization; nothing in this class reads or writes it, so any
     * thread-safety rule falls to its callers.
     */
    public static HashMap<String, ContactorVO> contactorsDetailCacheMap = new HashMap<String, ContactorVO>();

    /**
     * Set by init and cleared by destroy. Listener callbacks and FriendRequestManager calls read
     * it through getInstance, so it is null before init and after destroy.
     */
    private static Application application;

    private IMApplication() {

    }

    /**
     * Returns whatever init last stored, or null if init has not run or destroy has been called.
     */
    public static Application getInstance() {
        return application;
    }

    /**
     * The Application must be stored first, because initConfig and the image loader setup both
     * read the static field.
     */
    public void init(Application base) {
        application = base;
        initConfig();
    }

    /**
     * Only drops the Application reference; the SDK listeners and the ImageLoader configuration
     * stay registered.
     */
    public void destroy() {
        application = null;
    }

    /**
     * The SDK is initialized once, and every listener is attached to that single SEIMSdk instance.
     * A listener set again later would replace the one registered here.
     */
    private void initConfig() {
        SEIMSdkConfig config = new SEIMSdkConfig(application);
        config.setServerIp(AppConfig.getOpenfireService());
        String port = AppConfig.getOpenfirePort();
        // The SDK's own port is kept when AppConfig gives an empty or null port. A non-numeric
        // value makes Integer.parseInt throw NumberFormatException and stops the whole setup.
        if (!TextUtils.isEmpty(port)) {
            config.setServerPort(Integer.parseInt(port));
        }

        config.setServerHostName(AppConfig.getOpenfireDomain());
        config.setServerCommandHandlerAddress(AppConfig.getOpenfirePluginAddress());
        config.setEncryptByMD5ForPwd(true);
        config.setMessageNotifyOn(true);
        config.setSlientNotify(false);
        config.setNotifyRingResid(R.raw.notify_ring);
        config.setNotifyIconResid(R.drawable.app_icon_huanbao);
        config.setFilterNotifications(33);
        config.setAutoReceiverFile(true);
        config.setAutoJoinDiscussion(false);
        config.setAutoCacheSubscriptionInfo(false);
        // These two ids come back later in messageNotify: category 4 arrives as a messageType, and
        // both 3 and 4 appear as SEIMPushMessage.type values.
        config.setUnHandleMessageCategory(new int[]{SDK_UNHANDLE_MESSAGE_TYPE_EVENT, SDK_UNHANDLE_MESSAGE_TYPE_COMMENTS});
        config.setSyncJoinedRoomsListAfterLogin(true);
        config.setIdentity("mobilephone");

        // The SDK must be initialized before SEIMSdk.getInstance is used for the listener
        // registrations below.
        SEIMSdk.init(application, config);
        SEIMSdk.getInstance().setConnectionStatusListener(new SEIMConnectionStatusListener() {

            @Override
            public void onChanged(ConnectionStatus connectionStatus) {
                // Every status change is logged and then forwarded unchanged, so subscribers see
                // the full sequence of connection states.
                Log4j.info("~~~~ connectionStatus=" + connectionStatus.getMessage());
                EventBus.getDefault().post(new IMConnectionStatusEvent(connectionStatus));
            }
        });

        SEIMSdk.getInstance().setSEIMMessageListener(new SEIMMessageListener() {
            @Override
            public void messageNotify(MessageResponse response) {
                // The numeric messageType selects the event: 1 becomes a chat event, 2 an AV
                // event, 3 a file transfer and 4 a push message. Any other value is dropped
                // without an event.
                int messageType = response.messageType;
                Object object = response.object;
                if (messageType == 1) {
                    EventBus.getDefault().post(new IMMessageEvent(MessageType.EVENT_MESSAGE_CHAAT, object));
                } else if (messageType == 2) {
                    EventBus.getDefault().post(new IMMessageEvent(MessageType.EVENT_MESSAGE_AV, object));
                } else if (messageType == 3) {
                    if (object != null) {
                        SEIMFileTransferInfo transferInfo = (SEIMFileTransferInfo) object;
                        // An incoming offer is answered straight away: to is set to the sender and
                        // the status to accept, and the same object is sent back. No UI event is
                        // posted for an offer, and offline or reject statuses are ignored too.
                        if (Status.ask == transferInfo.status) {// 收到对方想要发送文件
                            transferInfo.to = transferInfo.from;
                            transferInfo.status = Status.accept;
                            SEIMSdk.getInstance().sendFileTransferMessage(transferInfo);
                        } else if (Status.accept == transferInfo.status) {// 收到对方同意接受文件
                            // 把收到的东西通知页面
                            EventBus.getDefault()
                                    .post(new IMMessageEvent(MessageType.EVENT_MESSAGE_FILE_TRANSFER, object));
                        } else if (Status.offline == transferInfo.status) {// 文件传送目标用户不在线
                        } else if (Status.reject == transferInfo.status) {// 对方拒绝接受文件
                        } else if (Status.download == transferInfo.status) {// 可以下载文件
                            // Both accept and download statuses reach the UI as the same
                            // FILE_TRANSFER event carrying the SDK object.
                            EventBus.getDefault()
                                    .post(new IMMessageEvent(MessageType.EVENT_MESSAGE_FILE_TRANSFER, object));
                        }
                    }
                } else if (SDK_UNHANDLE_MESSAGE_TYPE_COMMENTS == messageType) {
                    // Messages in the unhandled comments category carry a SEIMPushMessage. A null
                    // object is skipped with no event posted.
                    System.out.println("social message change");
                    SEIMPushMessage message = ((SEIMPushMessage) response.object);
                    if (message != null) {
                        // For example, a push with type 3 records an unread event with the user's
                        // avatar, while type 4 increments the unread comment counter and saves the
                        // avatar. Any other type still produces the event below.
                        if (message.type == SDK_UNHANDLE_MESSAGE_TYPE_EVENT) {
                            PushEventUtil.addUnReadEvent(application, message.userAvatar);
                        } else if (message.type == SDK_UNHANDLE_MESSAGE_TYPE_COMMENTS) {
                            PushEventUtil.increaseUnReadCommentsCount(application);
                            PushEventUtil.saveCommentsUserAvatar(application, message.userAvatar);
                        }
                        // The push is copied into an IMPushMessageEvent before posting, so
                        // subscribers get the app's own event type rather than the SDK object.
                        IMPushMessageEvent event = IMPushMessageEvent.cloneFromSEIMPushMessage(message);
                        EventBus.getDefault().post(event);
                    }
                }
            }
        });

        SEIMSdk.getInstance().setSEIMDiscussionListener(new SEIMDiscussionListener() {
            @Override
            public void response(int responseType, Object object) {
                // A discussion invite is joined automatically using the inviter's from value, and
                // the event is posted only after the join callback runs.
                if (responseType == 1) {
                    SEIMInvite invite = (SEIMInvite) object;
                    if (invite != null) {
                        SEIMSdk.getInstance().joinDiscussion(invite.from, new SEIMOperationCallback() {

                            @Override
                            public void response(int status, Object object) {
                                // The posted payload is the object passed to the join callback,
                                // not the original invite, and the status code is ignored.
                                EventBus.getDefault().post(
                                        new IMMessageEvent(MessageType.EVENT_DISCUSSION_INVITE, object));
                            }
                        });
                    }
                } else if (responseType == 2) {
                    EventBus.getDefault().post(new IMMessageEvent(MessageType.EVENT_DISCUSSION_DECLINE, object));
                } else if (responseType == 3) {
                    // 考虑到该群会话中的会话信息、会话成员都需要被删除
                    SEIMDestroy seimDestroy = (SEIMDestroy) object;
                    // Local data is cleared only when the destroy notice names a room in from; the
                    // destroy event is posted in every case, even for a null object.
                    if (seimDestroy != null) {
                        if (!TextUtils.isEmpty(seimDestroy.from)) {
                            clearRoomDataCache(seimDestroy.from);
                        }
                    }
                    EventBus.getDefault().post(new IMMessageEvent(MessageType.EVENT_DISCUSSION_DESTROY, object));
                } else if (responseType == 4) {
                    EventBus.getDefault().post(new IMMessageEvent(MessageType.EVENT_DISCUSSION_MEMBER_JOIN, object));
                } else if (responseType == 5) {
                    SEIMLeave seimLeave = (SEIMLeave) object;
                    if (seimLeave != null) {
                        // The logged-in user name is widened to a full JID so it can be compared
                        // with leaveUserJid. Only an exact match counts as this user leaving.
                        String uid = SEIMSdk.getInstance().getProperty("loginUserName");
                        uid = SEIMSdkHelper.getFullJid(uid);
                        // When the current user leaves, the whole room cache is removed. Another
                        // member leaving instead produces a notice of type 7 through GroupManager.
                        if (!TextUtils.isEmpty(seimLeave.leaveUserJid) && seimLeave.leaveUserJid.equals(uid)) {
                            clearRoomDataCache(seimLeave.roomId);
                        } else {
                            // 群成员变动发送提示信息
                            sendMemberChangeMessage(seimLeave.leaveUserJid, seimLeave.roomId, 7);
                        }
                    }
                    // The leave event is posted whether or not the notice was null.
                    EventBus.getDefault().post(new IMMessageEvent(MessageType.EVENT_DISCUSSION_MEMBER_LEAVE, object));
                } else if (responseType == 6) {
                    // A status change refreshes the group info from GroupManager and posts no
                    // event of its own.
                    SEIMStatus status = (SEIMStatus) object;
                    if (status != null) {
                        String roomJid = status.roomId;
                        getRefreshGroupInfo(roomJid);
                    }
                }
            }
        });

        SEIMSdk.getInstance().setRosterListener(new SEIMRosterListener() {

            @Override
            public void presenceChanged() {
                EventBus.getDefault().post(new IMRosterEvent(RosterEventType.TYPE_PRESENCE_CHANGE));
            }

            @Override
            public void onChanged(ActionCode action, Collection<String> entries) {
                // On DELETE, each removed contact loses both its chat messages and its stored
                // friend request for the current owner, before the event goes out.
                if (action == ActionCode.DELETE) {
                    String owner = SEIMSdk.getInstance().getProperty("loginUserName");
                    for (String jid : entries) {
                        SEIMSdk.getInstance().deleteMessageByUserJid(jid);
                        FriendRequestManager.getInstance().deleteRequest(IMApplication.getInstance(), jid, owner);
                    }
                }
                // Every roster change posts an event, carrying both the action and the affected
                // entries.
                EventBus.getDefault().post(new IMRosterEvent(RosterEventType.TYPE_ENTRIES_CURD, action, entries));
            }
        });

        SEIMSdk.getInstance().setSubscriptionListener(new SEIMSubscriptionListener() {

            @Override
            public void response(SEIMMessage msg) {
                String owner = SEIMSdk.getInstance().getProperty("loginUserName");
                // inviteType 0 saves a new pending request. Type 2 deletes the stored request for
                // cmJid. Type 1 marks an existing request as accepted. Other values are ignored.
                if (msg.inviteType == 0) {// 收到好友邀请
                    handlerSubscribeMessage(msg);
                } else if (msg.inviteType == 2) {
                    String jid = msg.cmJid;
                    FriendRequestManager.getInstance().deleteRequest(IMApplication.getInstance(), jid, owner);
                } else if (msg.inviteType == 1) {
                    String jid = msg.cmJid;
                    handlerSubscribedMessage(jid);
                }
            }
        });
        // These class names are registered with the SDK as the app's main and chat activities.
        SEIMSdk.getInstance().setMainActivity(IMMainActivity.class.getName());
        SEIMSdk.getInstance().setChatActivity(IMChatActivity.class.getName());
        initImageLoader();

    }

    /**
     * Delegates to GroupManager with the room JID taken from the status notice.
     */
    private void getRefreshGroupInfo(String roomJid) {
        GroupManager.getInstance().getRefreshGroupInfo(roomJid);
    }

    // 房间成员、息息等缓存需要移除
    private void clearRoomDataCache(String uid) {
        // Removes the room's discussion entry, its messages and its member list. The same id
        // serves as a room id and as a message JID.
        SEIMSdk.getInstance().deleteDiscussionByRoomId(uid); // 清除会话数据
        SEIMSdk.getInstance().deleteMessageByUserJid(uid); // 清除房间全部消息
        SEIMSdk.getInstance().clearDiscussionMembers(uid); // 清除房间全部成员
    }

    // 群成员变动发送提示信息
    private void sendMemberChangeMessage(String uid, String roomid, int type) {
        // The notice is skipped when either id is empty, so a leave notice without a JID or room
        // produces no message.
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(roomid)) {
            GroupManager.getInstance().sendMemberLeaveMessage(roomid, uid, type);
        }
    }

    // 处理验证信息
    private void handlerSubscribedMessage(String jid) {
        // Only the first stored request for this JID and owner is checked. If none exists the call
        // does nothing, and one already marked ACCEPT is left unchanged.
        String owner = SEIMSdk.getInstance().getProperty("loginUserName");
        List<FriendRequestVO> requests = FriendRequestManager.getInstance().findRecordByUserJid(getInstance(), jid,
                owner);
        if (requests != null && requests.size() > 0) {
            FriendRequestVO fvo = requests.get(0);
            long id = fvo.getId();
            if (fvo.getAcceptStatus() != ReqStatus.ACCEPT.getValue()) {
                FriendRequestManager.getInstance().accept(getInstance(), id, owner, jid, false);
                FriendRequestManager.getInstance().updateRequestFriendState(getInstance(), jid, owner);
            }
        }
    }

    private void initImageLoader() {
        // Empty URIs and loading both show the default placeholder, and failures show a separate
        // image. Results are cached in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.im_skin_icon_imageload_default)
                .showImageOnFail(R.drawable.im_skin_icon_imageload_failed)
                .showImageOnLoading(R.drawable.im_skin_icon_imageload_default).cacheInMemory(true).cacheOnDisk(true)
                .build();

        // Threads run at NORM_PRIORITY minus 2, which is priority 3. The disk cache is capped at
        // 50*1024*1024 = 52,428,800 bytes and 200 files, with MD5-hashed file names. Only one size
        // of each image is kept in memory.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(application)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(200).diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options).build();

        ImageLoader.getInstance().init(configuration);
    }

    private void handlerSubscribeMessage(SEIMMessage message) {
        // A new invitation is converted into a FriendRequestVO and then stored, with an event
        // posted for the UI.
        FriendRequestVO friendsRequestVO = formatFriendRequest(message);
        saveFriendRequest(friendsRequestVO);
    }

    private FriendRequestVO formatFriendRequest(SEIMMessage message) {
        FriendRequestVO friendsRequestVO = new FriendRequestVO();
        friendsRequestVO.setUserJid(message.cmJid);
        friendsRequestVO.setDescription(message.inviteExtra);
        String nickname = message.friendNickName;
        // When the invite has no nickname, the name is taken from cmJid through
        // SEIMSdkHelper.getUserNameByJid.
        if (TextUtils.isEmpty(nickname)) {
            friendsRequestVO.setName(SEIMSdkHelper.getUserNameByJid(message.cmJid));
        } else {
            friendsRequestVO.setName(nickname);
        }
        friendsRequestVO.setReaded(false);
        friendsRequestVO.setShowable(true);
        // Receive time is the device clock in epoch milliseconds, stored as a decimal string,
        // while send time comes from the invite itself.
        friendsRequestVO.setReceivetime(System.currentTimeMillis() + "");
        friendsRequestVO.setSendtime(message.inviteTimeStamp);

        friendsRequestVO.setOwner(SEIMSdk.getInstance().getProperty("loginUserName"));

        // New requests start as IGNORE, and only the accept path in handlerSubscribedMessage moves
        // them on.
        friendsRequestVO.setAcceptStatus(ReqStatus.IGNORE.getValue()); // 需要手动接受处理
        friendsRequestVO.setIconUrl(message.avatarUrl); // 头像
        return friendsRequestVO;
    }

    private void saveFriendRequest(FriendRequestVO friendsRequestVO) {
        // insertOrUpdate means a repeat invite from the same user updates the stored record
        // instead of adding a duplicate, and a success event is posted afterwards.
        FriendRequestManager.getInstance().insertOrUpdateRequest(application, friendsRequestVO);
        EventBus.getDefault().post(
                new IMAPPEvents.newFriendRequestEvent(IMAPPEvents.newFriendRequestEvent.STATUS_SUCCESS,
                        "receive a new friend request"));
    }
}
