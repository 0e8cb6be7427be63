/*
 * Connects an XMPP connection to a local message content provider. One packet listener sorts
 * incoming messages by type and extension, stores chat and file-transfer messages as rows with
 * most text columns passed through AESUtil.encryptPassword, and raises sound and system
 * notifications. A presence listener turns friend requests into stored rows or listener callbacks.
 * Sends, presence replies and queries run on short-lived threads and report back through
 * messageManagerHandler, which hands each result to the callback stored for its what code. Every
 * insert splits the returned row id into newMesgCount and a message index, and a content observer
 * forwards newMesgCount to imMessageListener and then resets it.
 */
package com.solveren.im.module;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.solveren.im.Log4j;
import com.solveren.im.SEIMSdk;
import com.solveren.im.cache.memory.VCardMemoryCache;
import com.solveren.im.db.ProviderConfig;
import com.solveren.im.entry.SEAVMessage;
import com.solveren.im.entry.SEIMCommandInfo;
import com.solveren.im.entry.SEIMFileTransferInfo;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.entry.SEIMPushMessage;
import com.solveren.im.entry.SEIMVCard;
import com.solveren.im.module.extension.AVMessageExtension;
import com.solveren.im.module.extension.CustomMessage;
import com.solveren.im.module.extension.FileTransferExtension;
import com.solveren.im.module.extension.HeadlineTypeExtension;
import com.solveren.im.module.extension.MucMgrInfoExt;
import com.solveren.im.module.extension.PresenceExtension;
import com.solveren.im.module.extension.UserInfoExt;
import com.solveren.im.service.SEIMService;
import com.solveren.im.utils.AESUtil;
import com.solveren.im.utils.DateUtil;
import com.solveren.im.utils.MimeTypeUtil;
import com.solveren.im.utils.SEIMSdkHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.delay.packet.DelayInfo;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.packet.MUCUser;

/**
 * Process-wide singleton built through getInstance. The constructor only registers the content
 * observer; no packet reaches this class until registerSEIMMessageListener runs against a live
 * connection.
 */
public class SEIMChatManager {
    /**
     * Supplies the XMPP connection, the content resolver, and the Context used for ringtones and
     * top-activity checks; every network path dereferences it.
     */
    private SEIMService seIMService;
    /**
     * Single shared instance. release only clears this reference and does not unregister the
     * observer added in the constructor, so the next getInstance builds a new manager that
     * registers a second observer.
     */
    private static SEIMChatManager imMessageManager = null;

    /**
     * All reads and writes go through the SEIMFriendsMessageConfig URIs on this resolver, so every
     * stored row belongs to one provider table.
     */
    private final ContentResolver mContentResolver;

    //消息管理对象句柄
    private Handler messageManagerHandler = new Handler() {
        // Built with the no-argument Handler constructor, so it runs on the looper of the thread
        // that created the manager. Worker threads post a result with a what code and
        // handleMessage passes msg.obj to the callback field for that code. Each operation keeps a
        // single callback field, so only the callback from the most recent call of that operation
        // receives a reply. A code with no case, or a case whose callback is null, drops the
        // result.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 3: one page of chat history from queryChatMessageByLimit; obj is a List of
                // SEIMMessage, or null when the page is empty.
                case 3:
                    if (chatMsgListCallback != null) {
                        chatMsgListCallback.response(3, msg.obj);
                    }
                    break;
                // Code 8: rows filtered by cm_category from queryMessageByType; obj is null when
                // nothing matched.
                case 8:
                    if (queryMsgByTypeCallback != null) {
                        queryMsgByTypeCallback.response(8, msg.obj);
                    }
                    break;
                // Codes 6, 7 and 52 carry a Boolean: true when sendPacket returned without
                // throwing, false on any exception.
                case 6:
                    if (sendSubscribedCallback != null) {
                        sendSubscribedCallback.response(6, msg.obj);
                    }
                    break;
                case 7:
                    if (sendUnSubscribedCallback != null) {
                        sendUnSubscribedCallback.response(7, msg.obj);
                    }
                    break;
                case 52:
                    if (sendSubscribeCallback != null) {
                        sendSubscribeCallback.response(52, msg.obj);
                    }
                    break;
                // Code 22: a single SEIMMessage or null from queryMessageByMessageId.
                case 22:
                    if (queryMsgByMsgIdCallback != null) {
                        queryMsgByMsgIdCallback.response(22, msg.obj);
                    }
                    break;
                // Code 18: every row owned by the logged-in user, from queryMessage.
                case 18:
                    if (queryMsgCallback != null) {
                        queryMsgCallback.response(18, msg.obj);
                    }
                    break;
                // Code 19 has two sources: SEIMCommandInfo objects that the packet listener parses
                // from incoming mucmgr messages, and nothing else posts this code through the
                // handler. sendCommandMessage calls the same callback directly with null when it
                // cannot send.
                case 19:
                    if (sendCommandMessageCallback != null) {
                        sendCommandMessageCallback.response(19, msg.obj);
                    }
                    break;
            }
        }
    };

    /**
     * Registers the observer with notifyForDescendants set to false, so onChange fires only for
     * notifications on exactly CONTENT_URI and not for URIs beneath it.
     */
    private SEIMChatManager(SEIMService service) {
        seIMService = service;
        mContentResolver = service.getContentResolver();

        messageContentObserver = new MessageContentObserver(service);

        Uri observerChatMessageUri = ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI;
        mContentResolver.registerContentObserver(observerChatMessageUri, false, messageContentObserver);

    }

    /**
     * The service argument is used only on the first call. Later calls return the existing manager
     * even when they pass a different service.
     */
    public synchronized static SEIMChatManager getInstance(SEIMService service) {
        if (imMessageManager == null) {
            imMessageManager = new SEIMChatManager(service);
        }
        return imMessageManager;
    }

    public synchronized static void release() {
        imMessageManager = null;
    }

    //message listener
    public SEIMSdk.SEIMMessageListener imMessageListener;
    /**
     * Receives the in-memory SEIMMessage built for subscribe, subscribed and unsubscribed
     * presences when auto-caching of subscription info is off. In that case nothing is stored.
     */
    public SEIMSdk.SEIMSubscriptionListener imSubscriptionListener;
    /**
     * Receives every groupchat message and every presence that carries a MUC user extension. With
     * no listener set, both are dropped.
     */
    public SEIMMucUserListener mucUserListener;
    /**
     * Each of these three fields holds the listener currently attached, so a later registration
     * can remove it first.
     */
    private PacketListener mPacketListener;
    private PacketListener mCustomePacketListener;
    private PacketListener mSubscribeListener;

    public void setMessageListener(SEIMSdk.SEIMMessageListener messageListener) {
        imMessageListener = messageListener;
    }

    public void setSubscriptionListener(SEIMSdk.SEIMSubscriptionListener subscriptionListener) {
        imSubscriptionListener = subscriptionListener;
    }

    /**
     * Both guards return silently apart from a log line. Smack listeners belong to one connection
     * object, so this must run again whenever getXmppConnection starts returning a different
     * connection.
     */
    public synchronized void registerSEIMMessageListener() {
        if (seIMService == null) {
            Log4j.debug("~~~~ registerSEIMMessageListener  fail seIMService is null");
            return;
        }
        if (seIMService.getXmppConnection() == null) {
            Log4j.debug("~~~~ registerSEIMMessageListener  fail xmppConnection is null");
            return;
        }
        registerMessageListener();
        registerCustomePacketListener();
        registerSubscribeListener();
    }

    /**
     * Removes the previous listener from the current connection before adding a new one. Without
     * that step, repeated calls would deliver every Message packet once per registration. The
     * PacketTypeFilter lets only Message packets through.
     */
    public synchronized void registerMessageListener() {
        if (mPacketListener != null) {
            seIMService.getXmppConnection().removePacketListener(mPacketListener);
        }
        PacketTypeFilter filter = new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class);
        mPacketListener = new PacketListener() {
            // Extensions are looked up by element name and namespace. Those strings must match
            // exactly the ones the send methods below write, for example headline-type in
            // sendMessage and file-transfer in sendFileTransferMessage.
            @Override
            public void processPacket(Packet packet) {
                try {
                    if (packet instanceof org.jivesoftware.smack.packet.Message) {
                        org.jivesoftware.smack.packet.Message message = ((org.jivesoftware.smack.packet.Message) packet);
                        Log4j.debug("");
                        Log4j.debug("");
                        Log4j.debug("~~~~ SEIMChatManager message processPacket ~~~~");

                        //离线消息
                        DelayInfo timestamp = (DelayInfo) message.getExtension("delay", "urn:xmpp:delay");
                        // This delay marker is only logged. The timestamp that is stored comes
                        // from the jabber:x:delay extension read in chatMessageHandle.
                        if (timestamp != null) {
                            Log4j.debug("~~~~ isOfflineMessage=true");
                        } else {
                            Log4j.debug("~~~~ isOfflineMessage=false");
                        }


                        Log4j.debug("~~~~ Message.info.Type.name=" + message.getType().name());
                        Log4j.debug("~~~~ Message.info.To=" + message.getTo());
                        Log4j.debug("~~~~ Message.info.Language=" + message.getLanguage());
                        Log4j.debug("~~~~ Message.info.From=" + message.getFrom());
                        Log4j.debug("~~~~ Message.info.Body=" + message.getBody());
                        Log4j.debug("~~~~ Message.info.subject=" + message.getSubject());
                        Log4j.debug("~~~~ Message.info.PacketId=" + message.getPacketID());
                        Log4j.debug("~~~~ Message.info.Thread=" + message.getThread());
                        Log4j.debug("~~~~ Message.info.Xmlns=" + message.getXmlns());


                        String chatMessage = message.getBody();
                        org.jivesoftware.smack.packet.Message.Type type = message.getType();

                        Log4j.debug("~~~~ Message.info.type=" + type);

                        //解析文件传输消息
                        boolean isFileTransferMsg = false;
                        // The file-transfer extension is parsed before the type dispatch, so both
                        // the chat branch and the groupchat listener receive the same info object.
                        // When the extension is absent, info stays null and isFileTransferMsg
                        // stays false.
                        SEIMFileTransferInfo info = null;
                        try {
                            FileTransferExtension fileTransferExtension = (FileTransferExtension) message.getExtension("file", "http://wwww.solveren.com/file-transfer");
                            if (fileTransferExtension != null) {
                                isFileTransferMsg = true;
                                info = new SEIMFileTransferInfo();
                                info.messageId = fileTransferExtension.getMessageId();
                                info.messageIdForReceive = fileTransferExtension.getMessageIdForReceive();
                                info.roomName = fileTransferExtension.getRoomName();

                                // Boolean.parseBoolean treats "true" in any letter case as true
                                // and everything else as false. The field keeps its default when
                                // the string is empty.
                                String isPersistent = fileTransferExtension.getIsPersistent();
                                if (!TextUtils.isEmpty(isPersistent)) {
                                    info.isPersistent = Boolean.parseBoolean(isPersistent);
                                }

                                info.to = message.getTo();
                                info.from = message.getFrom();
                                info.name = fileTransferExtension.getName();
                                info.mimeType = fileTransferExtension.getType();
                                // A non-numeric size makes Long.parseLong throw. The catch at the
                                // end of this block only logs it, so isFileTransferMsg stays true
                                // while the fields after the size keep their defaults.
                                String size = fileTransferExtension.getSize();
                                if (!TextUtils.isEmpty(size)) {
                                    info.fileSize = Long.parseLong(size);
                                }
                                String size2 = fileTransferExtension.getSize2();
                                if (!TextUtils.isEmpty(size2)) {
                                    info.thumbnailSize = Long.parseLong(size2);
                                }
                                info.path = fileTransferExtension.getPath();
                                info.hash = fileTransferExtension.getHash();
                                info.date = fileTransferExtension.getDate();
                                info.desc = fileTransferExtension.getDesc();
                                // offline and createThumbnail start as FALSE and become TRUE only
                                // on the exact lowercase string "true". So "TRUE" gives true for
                                // isPersistent but false here.
                                info.offline = Boolean.FALSE;
                                String offline = fileTransferExtension.getOffline();
                                if (!TextUtils.isEmpty(offline) && Boolean.TRUE.toString().equals(offline)) {
                                    info.offline = Boolean.TRUE;
                                }
                                info.createThumbnail = Boolean.FALSE;
                                String createThumbnail = fileTransferExtension.getZipImage();
                                if (!TextUtils.isEmpty(createThumbnail) && Boolean.TRUE.toString().equals(createThumbnail)) {
                                    info.createThumbnail = Boolean.TRUE;
                                }
                                info.key = fileTransferExtension.getKey();
                                info.key2 = fileTransferExtension.getKey2();
                                info.uploadURL = fileTransferExtension.getUploadURL();
                                info.downloadURL = fileTransferExtension.getDownloadURL();
                                String statusFroServer = fileTransferExtension.getStatus();
                                // The server's status string is mapped to the Status enum by
                                // SEIMFileTransferInfo.Status.getStatus. Later branches compare
                                // info.status against enum constants.
                                info.status = SEIMFileTransferInfo.Status.getStatus(statusFroServer);
                                info.errorInfo = fileTransferExtension.getErrorInfo();

                                // The sender's userinfo extension supplies a name, stored as
                                // info.extra, and a nickname. Both fall back to empty strings, and
                                // fileTransferMessageHandle later writes them encrypted.
                                String userName = "";
                                String friendNickName = "";
                                try {
                                    UserInfoExt userInfoExtExtension = (UserInfoExt) message.getExtension("userinfo", "http://wwww.solveren.com/user-info");
                                    if (userInfoExtExtension != null) {
                                        userName = userInfoExtExtension.getName();
                                        friendNickName = userInfoExtExtension.getNickName();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                info.extra = userName;
                                info.friendNickName = friendNickName;
                            }
                        } catch (Exception e) {
                            Log4j.printStackTrace(e);
                        }


                        //普通聊天消息
                        if (type == org.jivesoftware.smack.packet.Message.Type.chat) {
                            // A chat packet without a body is ignored completely, even when it
                            // carries an AV or file extension. Among the rest, an AV extension
                            // wins over a file extension, and plain text comes last.
                            if (chatMessage != null) {
                                boolean isAVMessage = false;
                                try {
                                    AVMessageExtension packetExtension = (AVMessageExtension) message.getExtension("AVMessage", "http://www.solveren.com/avmessage");
                                    if (packetExtension != null) {
                                        isAVMessage = true;
                                        Log4j.debug("~~~~ AVMessage type=" + packetExtension.getType());
                                    }
                                } catch (Exception e) {
                                    Log4j.printStackTrace(e);
                                }

                                if (isAVMessage) {
                                    Log4j.debug("~~~~ is AV Message true ~~~~~~");
                                    avMessageHandle(message);
                                } else {
                                    if (isFileTransferMsg) {
                                        Log4j.debug("~~~~ is File Transfer Message true ~~~~~~status=" + info.status.toString());
                                        //如果是自动接收文件的情况
                                        if (info.status == SEIMFileTransferInfo.Status.ask && SEIMSdk.getConfigInstance().isAutoReceiverFile()) {
                                            // Auto-receive answers an incoming ask at once. The
                                            // status becomes accept, the reply goes to the address
                                            // SEIMSdkHelper.getFirstFromJid derives from the
                                            // sender, and updateToDB is false. No local row or
                                            // notification is created for this ask.
                                            info.status = SEIMFileTransferInfo.Status.accept;
                                            info.to = SEIMSdkHelper.getFirstFromJid(message.getFrom());
                                            sendFileTransferMessage(info, false);
                                        } else {
                                            fileTransferMessageHandle(message, info);
                                        }
                                    } else {
                                        Log4j.debug("~~~~ is caht Message false ~~~~~~");

                                        // The category defaults to 8 when the headlineType
                                        // extension is missing or its value is not an integer.
                                        // sendMessage on the other side writes its category into
                                        // this extension.
                                        int category = 8;
                                        try {
                                            HeadlineTypeExtension packetExtension = (HeadlineTypeExtension) message.getExtension("headlineType", "http://www.solveren.com/headline-type");
                                            if (packetExtension != null) {
                                                category = Integer.parseInt(packetExtension.getType());
                                            }
                                        } catch (Exception e) {
                                            Log4j.printStackTrace(e);
                                        }
                                        chatMessageHandle(message, category);
                                    }
                                }

                            }
                        } else if (type == org.jivesoftware.smack.packet.Message.Type.normal) {
                            // Normal-type packets are either server command replies (mucmgr
                            // extension) or categorised messages (headlineType extension). Packets
                            // with neither extension produce nothing.
                            boolean isCommandMessage = false;

                            Log4j.debug("~~~~  enter  normal  block");
                            try {
                                // A command reply becomes a SEIMCommandInfo and is posted with
                                // code 19, so sendCommandMessageCallback runs on the handler
                                // thread. Command packets are never stored.
                                MucMgrInfoExt mucMgrInfoExtension = (MucMgrInfoExt) message.getExtension("mucmgr", "http://wwww.solveren.com/muc-manager");
                                if (mucMgrInfoExtension != null) {
                                    isCommandMessage = true;
                                    SEIMCommandInfo commandInfo = new SEIMCommandInfo();
                                    commandInfo.command = mucMgrInfoExtension.getCommand();

                                    String userJID = mucMgrInfoExtension.getUserJID();
                                    commandInfo.userJID = SEIMCommandInfo.spliteByFH(userJID);
                                    commandInfo.roomJID = mucMgrInfoExtension.getRoomJID();
                                    commandInfo.status = mucMgrInfoExtension.getStatus();
                                    String presence = mucMgrInfoExtension.getPresence();
                                    commandInfo.presence = SEIMCommandInfo.getPresenceMap(presence);
                                    commandInfo.errorInfo = mucMgrInfoExtension.getErrorInfo();
                                    Message msg = messageManagerHandler.obtainMessage();
                                    msg.what = 19;
                                    msg.obj = commandInfo;
                                    messageManagerHandler.sendMessage(msg);
                                }
                            } catch (Exception e) {
                                Log4j.printStackTrace(e);
                            }

                            if (!isCommandMessage) {
                                try {
                                    HeadlineTypeExtension packetExtension = (HeadlineTypeExtension) message.getExtension("headlineType", "http://www.solveren.com/headline-type");
                                    if (packetExtension != null) {
                                        int categoryType = Integer.parseInt(packetExtension.getType());

                                        // A category listed in the unhandled list is never stored.
                                        // If a listener is set, it gets a SEIMPushMessage with
                                        // response code 4: the subject becomes userJid, and the
                                        // body becomes both userAvatar and data, with empty
                                        // strings when they are missing. For example, with the
                                        // list {5, 9}, category 9 is forwarded and category 8 goes
                                        // on to chatMessageHandle.
                                        int[] unHandleCategory = SEIMSdk.getConfigInstance().getUnHandleMessageCategory();
                                        if (unHandleCategory != null) {
                                            for (int fc : unHandleCategory) {
                                                if (categoryType == fc) {
                                                    if (imMessageListener != null) {
                                                        SEIMPushMessage pushMessage = new SEIMPushMessage();
                                                        pushMessage.type = categoryType;

                                                        String subjectMsg = message.getSubject();
                                                        pushMessage.userJid = "";
                                                        if (!TextUtils.isEmpty(subjectMsg)) {
                                                            pushMessage.userJid = subjectMsg;
                                                        }

                                                        String body = message.getBody();
                                                        pushMessage.userAvatar = "";
                                                        if (!TextUtils.isEmpty(body)) {
                                                            pushMessage.userAvatar = body;
                                                        }
                                                        pushMessage.data = body;

                                                        SEIMSdk.SEIMMessageListener.MessageResponse response = new SEIMSdk.SEIMMessageListener.MessageResponse(4, pushMessage);
                                                        imMessageListener.messageNotify(response);
                                                    }

                                                    // Returning here also ends processing when no
                                                    // message listener is set, so a listed category is
                                                    // dropped rather than stored.
                                                    return;
                                                }
                                            }
                                        }

                                        chatMessageHandle(message, categoryType);
                                    }
                                } catch (Exception e) {
                                    Log4j.printStackTrace(e);
                                }
                            }
                        } else if (type == org.jivesoftware.smack.packet.Message.Type.groupchat) {
                            // Groupchat messages are not stored here. The listener receives the
                            // message and the parsed file info, which may be null.
                            Log4j.debug("~~~~  enter  groupchat  block");

                            if (mucUserListener != null) {
                                mucUserListener.messageProcessPacket(message, info);
                            }
                        } else if (type == org.jivesoftware.smack.packet.Message.Type.headline) {
                            // Headline messages are always stored with category 16, whatever
                            // headlineType extension they carry.
                            Log4j.debug("~~~~  enter  headline  block");

                            chatMessageHandle(message, 16);
                        } else if (type == org.jivesoftware.smack.packet.Message.Type.error) {
                            // Error-type messages produce no stored row and no callback.
                            Log4j.debug("~~~~  enter  error  block");
                            String from = message.getFrom();

                            String commandHandlerAddress = SEIMSdk.getConfigInstance().getServerCommandHandlerAddress();
                            if (!TextUtils.isEmpty(from) && !TextUtils.isEmpty(commandHandlerAddress)) {
                                from.equals(commandHandlerAddress);
                            }
                        } else {
                            Log4j.debug("~~~~  enter  other  block");
                            //其它通知消息
                        }
                    }
                } catch (Exception localException1) {
                    // Any exception thrown while handling a packet ends the processing of that
                    // packet with a log line. The packet is not retried.
                    Log4j.debug("~~~~ SEIMChatManager packet process fail error.info=" + localException1.getLocalizedMessage());
                }
            }
        };
        // If the connection is null here, mPacketListener now holds a listener that is attached
        // nowhere.
        if (seIMService.getXmppConnection() != null) {
            seIMService.getXmppConnection().addPacketListener(mPacketListener, filter);
            Log4j.debug("~~~~ registerSEIMMessageListener  success");
        } else {
            Log4j.debug("~~~~ registerSEIMMessageListener  fail xmppConnection is null");
        }
    }

    /**
     * Uses the same remove-then-add pattern as registerMessageListener, filtered to CustomMessage
     * packets.
     */
    private void registerCustomePacketListener() {
        if (mCustomePacketListener != null) {
            seIMService.getXmppConnection().removePacketListener(mCustomePacketListener);
        }
        PacketTypeFilter filter = new PacketTypeFilter(CustomMessage.class);
        mCustomePacketListener = new PacketListener() {
            public void processPacket(Packet packet) throws SmackException.NotConnectedException {
                CustomMessage message = (CustomMessage) packet;
            }
        };
        if (seIMService.getXmppConnection() != null) {
            seIMService.getXmppConnection().addPacketListener(mCustomePacketListener, filter);

        }
    }

    /**
     * Handles every Presence packet. MUC presences go to mucUserListener, and subscription
     * presences are either handed to imSubscriptionListener or written as category-4 invite rows.
     */
    private void registerSubscribeListener() {
        if (mSubscribeListener != null) {
            seIMService.getXmppConnection().removePacketListener(mSubscribeListener);
        }
        PacketTypeFilter filter = new PacketTypeFilter(Presence.class);
        mSubscribeListener = new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                // The cast cannot fail because the filter below admits only Presence packets.
                Presence localPresence = (Presence) packet;

                //是否是用户邀请进入或者踢出群成员的消息
                MUCUser mucuser = (MUCUser) localPresence.getExtension("http://jabber.org/protocol/muc#user");
                // Any presence carrying the muc#user extension goes only to the MUC listener and
                // never reaches the subscription handling below.
                if (mucuser != null) {
                    if (mucUserListener != null) {
                        mucUserListener.presenceProcessPacket(localPresence);
                    }
                } else {
                    if (localPresence.getType() == Presence.Type.unsubscribed
                            || localPresence.getType() == Presence.Type.subscribe
                            || localPresence.getType() == Presence.Type.subscribed) {
                        // With auto-caching off, the three subscription types go to the listener
                        // as an unsaved object. The return below also skips the accept_all reply
                        // and the database writes.
                        boolean isAutoCacheSubscription = SEIMSdk.getConfigInstance().isAutoCacheSubscriptionInfo();
                        if (!isAutoCacheSubscription) {
                            //标示是通讯录订套信息
                            if (imSubscriptionListener != null) {
                                String time = DateUtil.date2Str(Calendar.getInstance());
                                // Splitting on "/" removes the resource part, so "u1@h/phone"
                                // becomes "u1@h". A from value without "/" is kept whole.
                                String from = packet.getFrom().split("/")[0];
                                SEIMMessage message = new SEIMMessage();
                                message.cmJid = from;
                                message.cmUserJid = from;
                                String loginUserName = SEIMSdk.getInstance().getProperty("loginUserName");
                                message.cmOwner = loginUserName;
                                // These values match what the manual branch below writes for
                                // stored invite rows, so a caller that passes the object to
                                // saveMessageToDB gets a row of the same shape.
                                message.cmCategory = 4;
                                message.cmType = 1;
                                message.cmStatus = 1;
                                message.cmBody = "";
                                String extra = "";
                                String inviteTimestamp = "";
                                // An unsubscribed presence carries a reason. The other two types
                                // carry verifyContent. Both carry a timestamp, and all three stay
                                // empty when the extension is missing.
                                try {
                                    PresenceExtension packetExtension = (PresenceExtension) localPresence.getExtension("extra", "http://www.solveren.com/presence-extra");
                                    if (packetExtension != null) {
                                        if (localPresence.getType() == Presence.Type.unsubscribed) {
                                            extra = packetExtension.getReason();
                                        } else {
                                            extra = packetExtension.getVerifyContent();
                                        }
                                        inviteTimestamp = packetExtension.getTimestamp();
                                    }
                                } catch (Exception e) {
                                    Log4j.printStackTrace(e);
                                }
                                message.inviteExtra = extra;
                                message.inviteTimeStamp = inviteTimestamp;
                                // inviteType is 2 for unsubscribed, 0 for subscribe and 1 for
                                // subscribed. inviteStatus is always 2 for a newly received
                                // invite.
                                if (localPresence.getType() == Presence.Type.unsubscribed) {
                                    message.inviteType = 2;
                                } else if (localPresence.getType() == Presence.Type.subscribe) {
                                    message.inviteType = 0;
                                } else if (localPresence.getType() == Presence.Type.subscribed) {
                                    message.inviteType = 1;
                                }
                                message.inviteStatus = 2;
                                message.sendtime = time;

                                imSubscriptionListener.response(message);
                            }
                            return;
                        }
                    }
                    // Reached by every non-MUC presence that did not return above: subscription
                    // presences while auto-caching is on, and presences of any other type.
                    Log4j.debug("~~~~ registerSubscribeListener  processPacket presence=" + packet.getFrom());
                    //自动同意的情况下
                    if (Roster.getDefaultSubscriptionMode().equals(Roster.SubscriptionMode.accept_all)) {
                        // In accept_all mode, the code answers by sending a subscribe presence to
                        // the sender's full address and stores nothing.
                        Log4j.debug("~~~~ auto accept_all ~~~~~~");

                        Presence subscription = new Presence(Presence.Type.subscribe);
                        subscription.setTo(packet.getFrom());
                        try {
                            seIMService.getXmppConnection().sendPacket(subscription);
                        } catch (SmackException.NotConnectedException e) {
                            Log4j.printStackTrace(e);
                        }
                    } else {
                        //手动确认
                        String time = DateUtil.date2Str(Calendar.getInstance());
                        // Only unsubscribed and subscribe presences are stored in this manual
                        // mode; subscribed and other types fall through without any write.
                        String from = packet.getFrom().split("/")[0];
                        Log4j.debug("~~~~ customer accept from=" + from + "~~~~~~");

                        // When the configured chat activity is on top, newMessageNotify skips the
                        // system notification and only the ringtone logic runs.
                        boolean cahtActivity = false;
                        String chatActivityClassName = SEIMSdk.getInstance().getProperty("key_chat_activity_classname");
                        if (SEIMSdkHelper.isTopActivity(seIMService, chatActivityClassName)) {
                            cahtActivity = true;
                        }

                        if (localPresence.getType() == Presence.Type.unsubscribed) {
                            Log4j.debug("~~~~ customer accept unsubscribed ~~~~~~");

                            // A rejection is stored only when no unread invite row exists for this
                            // jid. hasChatMessageByJid with status 1 counts category-4 rows still
                            // at cm_status 1, so a second rejection arriving before the first is
                            // read is dropped.
                            String body = "拒绝了你的好友申请";
                            if (hasChatMessageByJid(from, 1) == 0) {
                                String reason = "";
                                String inviteTimestamp = "";
                                try {
                                    PresenceExtension packetExtension = (PresenceExtension) localPresence.getExtension("extra", "http://www.solveren.com/presence-extra");
                                    if (packetExtension != null) {
                                        reason = packetExtension.getReason();
                                        inviteTimestamp = packetExtension.getTimestamp();
                                    }
                                } catch (Exception e) {
                                    Log4j.printStackTrace(e);
                                }

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("cm_jid", AESUtil.encryptPassword(from));
                                contentValues.put("cm_user_jid", AESUtil.encryptPassword(from));
                                contentValues.put("cm_owner", loginUserName());
                                contentValues.put("cm_category", 4);
                                contentValues.put("cm_type", 1);
                                contentValues.put("cm_status", 1);
                                contentValues.put("cm_body", AESUtil.encryptPassword(body));
                                contentValues.put("invite_extra", reason);
                                contentValues.put("invite_timestamp", inviteTimestamp);
                                contentValues.put("inviteType", 2);
                                contentValues.put("inviteStatus", 2);
                                contentValues.put("sendtime", time);
                                // The returned row id is split as text. The first five digits
                                // minus 10000 give newMesgCount, and the remaining digits minus
                                // 100000000 give the message index. For example, id 10003100000042
                                // gives 3 and 42. This insert is not wrapped in a try, so an id
                                // shorter than five digits throws out of processPacket.
                                String resString = String.valueOf(ContentUris.parseId(mContentResolver.insert(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, contentValues)));
                                newMesgCount = Long.parseLong(resString.substring(0, 5)) - 10000L;
                                Log4j.debug("~~~~~~  after insert newMesgCount=" + newMesgCount);
                                long lastMsgIndex = (Long.parseLong(resString.substring(5)));

                                newMessageNotify(from, body, 4, lastMsgIndex - 100000000L, cahtActivity);
                            }
                        } else if (localPresence.getType() == Presence.Type.subscribe) {
                            Log4j.debug("~~~~ customer accept subscribe ~~~~~~");

                            String body = "申请加您为好友";
                            String verifyContent = "";
                            String inviteTimestamp = "";
                            try {
                                PresenceExtension packetExtension = (PresenceExtension) localPresence.getExtension("extra", "http://www.solveren.com/presence-extra");
                                if (packetExtension != null) {
                                    verifyContent = packetExtension.getVerifyContent();
                                    inviteTimestamp = packetExtension.getTimestamp();
                                }
                            } catch (Exception e) {
                                Log4j.printStackTrace(e);
                            }

                            // With no unread invite row, older category-4 rows for this jid are
                            // deleted before the insert, so each jid keeps at most one request
                            // row. Otherwise the existing unread rows are rewritten with the new
                            // text and time.
                            if (hasChatMessageByJid(from, 1) == 0) {
                                doDeleteFriendsMessageByUserJidAndCategory(from, 4);
                                Log4j.debug("~~~~ customer accept subscribe insert~~~~~~");

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("cm_jid", AESUtil.encryptPassword(from));
                                contentValues.put("cm_user_jid", AESUtil.encryptPassword(from));
                                contentValues.put("cm_owner", loginUserName());
                                contentValues.put("cm_category", 4);
                                contentValues.put("cm_type", 1);
                                contentValues.put("cm_status", 1);
                                contentValues.put("cm_body", AESUtil.encryptPassword(body));
                                contentValues.put("invite_extra", verifyContent);
                                contentValues.put("invite_timestamp", inviteTimestamp);
                                contentValues.put("inviteType", 0);
                                contentValues.put("inviteStatus", 2);
                                contentValues.put("sendtime", time);
                                String resString = String.valueOf(ContentUris.parseId(mContentResolver.insert(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, contentValues)));
                                newMesgCount = Long.parseLong(resString.substring(0, 5)) - 10000;
                                long lastMsgIndex = (Long.parseLong(resString.substring(5)));
                                newMessageNotify(from, body, 4, lastMsgIndex - 100000000L, cahtActivity);
                            } else {
                                Log4j.debug("~~~~ customer accept subscribe update~~~~~~");

                                ContentValues contentValues = new ContentValues();
                                contentValues.put("cm_body", AESUtil.encryptPassword(body));
                                contentValues.put("invite_extra", verifyContent);
                                contentValues.put("invite_timestamp", inviteTimestamp);
                                contentValues.put("sendtime", time);
                                contentValues.put("cm_status", 1);
                                contentValues.put("inviteStatus", 2);
                                // The owner and jid are compared in encrypted form because the
                                // rows were stored with AESUtil.encryptPassword, so the values
                                // built by loginUserName and userJid must go through the same
                                // function.
                                mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, contentValues, "cm_owner = '" + loginUserName() + "' AND cm_jid = '" + userJid(from) + "' AND cm_category = '4' ", null);
                                // An update creates no new row, so the count is reset and the next
                                // observer callback reports 0.
                                newMesgCount = defaultValue;
                            }
                        }
                    }
                }

            }
        };
        if (seIMService.getXmppConnection() != null) {
            seIMService.getXmppConnection().addPacketListener(mSubscribeListener, filter);
        }
    }

    /**
     * Implemented outside this class. messageProcessPacket receives groupchat messages together
     * with the file-transfer info parsed from them, which is null when absent.
     * presenceProcessPacket receives presences carrying muc#user.
     */
    public interface SEIMMucUserListener {
        public void messageProcessPacket(org.jivesoftware.smack.packet.Message message, SEIMFileTransferInfo info);

        public void presenceProcessPacket(Presence localPresence);
    }

    public void registerMucUserListener(SEIMMucUserListener listener) {
        mucUserListener = listener;
    }

    /**
     * 普通聊天消息处理
     *
     * @param message
     * @param category
     */
    private void chatMessageHandle(org.jivesoftware.smack.packet.Message message, int category) {
        // Delegates with no file info, so only the common chat columns are written.
        chatMessageHandle(message, category, null);
    }

    /**
     * 普通聊天消息处理
     *
     * @param message
     * @param category
     */
    private void chatMessageHandle(org.jivesoftware.smack.packet.Message message, int category, SEIMFileTransferInfo info) {
        // Stores one incoming row (cm_direction 0, cm_type 1) with the jid, body, subject, name
        // and nickname encrypted. It then splits the new row id and calls newMessageNotify.
        // Ordering for storage relies on sendtime, which is the server stamp for delayed messages
        // and the local time otherwise.
        String remoteTime = "";
        // When a jabber:x:delay stamp is present, sendtime takes the server's time and
        // delayMessage routes the ringtone through the debounce in prePlayRing.
        DelayInformation delayInformation = (DelayInformation) message.getExtension("x", "jabber:x:delay");
        boolean delayMessage = false;
        if (delayInformation != null) {
            Date date = delayInformation.getStamp();
            remoteTime = DateUtil.date2Str(date);
            delayMessage = true;
        }

        if (TextUtils.isEmpty(remoteTime)) {
            remoteTime = DateUtil.date2Str(Calendar.getInstance());
        }

        String fromJID = SEIMSdkHelper.getFirstFromJid(message.getFrom());

        boolean cahtActivity = false;
        String chatActivityClassName = SEIMSdk.getInstance().getProperty("key_chat_activity_classname");
        if (SEIMSdkHelper.isTopActivity(seIMService, chatActivityClassName)) {
            cahtActivity = true;
        }

        ContentValues value = new ContentValues();
        value.put("cm_category", category);
        value.put("cm_type", 1);
        value.put("cm_direction", 0);
        value.put("cm_jid", AESUtil.encryptPassword(fromJID));
        value.put("cm_user_jid", AESUtil.encryptPassword(fromJID));
        value.put("cm_body", AESUtil.encryptPassword(message.getBody()));
        value.put("cm_subject", AESUtil.encryptPassword(message.getSubject()));
        value.put("cm_owner", loginUserName());
        value.put("cm_packetid", message.getPacketID());

        String userName = "";
        String friendNickName = "";
        try {
            UserInfoExt userInfoExtExtension = (UserInfoExt) message.getExtension("userinfo", "http://wwww.solveren.com/user-info");
            if (userInfoExtExtension != null) {
                userName = userInfoExtExtension.getName();
                friendNickName = userInfoExtExtension.getNickName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        value.put("extra", AESUtil.encryptPassword(userName));
        value.put("friendNickName", AESUtil.encryptPassword(friendNickName));

        // cm_status 0 means the message counts as read on arrival. For example, with the chat
        // screen on top and current chat jid "u1@h", a message from u1@h gets 0 and one from u2@h
        // gets 1. With the current jid empty, every message gets 0. With the screen not on top,
        // every message gets 1.
        int status = 1;
        if (cahtActivity) {
            status = 0;
            String currentChatUserJid = SEIMSdk.getInstance().getProperty("key_chat_current_userjid");
            if (!TextUtils.isEmpty(currentChatUserJid) && !fromJID.equals(currentChatUserJid)) {
                status = 1;
            }
        }
        value.put("cm_status", status);
        value.put("sendtime", remoteTime);
        value.put("remove", 0);

        //文件传输信息
        if (info != null) {
            // The file columns are written only when info is passed. info.status must be non-null
            // here, because toString is called on it.
            value.put("file_name", info.name);
            value.put("file_mimeType", info.mimeType);
            value.put("file_fileSize", info.fileSize);
            value.put("file_thumbnailSize", info.thumbnailSize);
            value.put("file_path", info.path);
            value.put("file_hash", info.hash);

            value.put("file_date", info.date);
            value.put("file_desc", info.desc);
            value.put("file_offline", info.offline);
            value.put("file_createThumbnail", info.createThumbnail);

            value.put("file_key", info.key);
            value.put("file_key2", info.key2);
            value.put("file_uploadURL", info.uploadURL);
            value.put("file_downloadURLL", info.downloadURL);
            value.put("file_status", info.status.toString());
            value.put("file_errorInfo", info.errorInfo);
        }
        try {
            Uri uri = mContentResolver.insert(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, value);
            long longValue = (ContentUris.parseId(uri));
            String resString = String.valueOf(longValue);
            // If the id is shorter than five digits or the uri is null, the exception is caught
            // and logged. The row may already exist, but no notification is raised for it.
            newMesgCount = Long.parseLong(resString.substring(0, 5)) - 10000L;
            Log4j.debug("~~~~~~  after insert newMesgCount=" + newMesgCount);
            long lastMsgIndex = (Long.parseLong(resString.substring(5)));
            Log4j.debug("~~~~~~  lastMsgIndex=" + (lastMsgIndex - 100000000L));

            // The notification title prefers the sender's nickname and falls back to the userinfo
            // name; both may be empty.
            if (TextUtils.isEmpty(friendNickName)) {
                friendNickName = userName;
            }
            newMessageNotify(fromJID, friendNickName, message.getBody(), category, lastMsgIndex - 100000000L, cahtActivity, delayMessage);
        } catch (Exception e) {
            Log4j.printStackTrace(e);
        }
    }

    /**
     * 音视频消息处理
     *
     * @param message
     */
    private void avMessageHandle(org.jivesoftware.smack.packet.Message message) {
        // AV messages are never stored. The listener gets the bare sender jid and the raw body
        // with response codes 1 and 2, and without a listener the message is lost.
        if (imMessageListener != null) {
            SEAVMessage avMessage = new SEAVMessage();
            avMessage.userJid = SEIMSdkHelper.getFirstFromJid(message.getFrom());
            avMessage.data = message.getBody();
            SEIMSdk.SEIMMessageListener.MessageResponse response = new SEIMSdk.SEIMMessageListener.MessageResponse(1, 2, avMessage);
            imMessageListener.messageNotify(response);
        }
    }

    /**
     * 文件传输消息处理
     *
     * @param message
     */
    private void fileTransferMessageHandle(org.jivesoftware.smack.packet.Message message, SEIMFileTransferInfo info) {
        // Either inserts a new incoming file row or updates the row an earlier transfer step
        // created. In every case where info is non-null, it then reports info to
        // imMessageListener.
        if (info != null) {
            try {
                String remoteTime = "";
                // With no remote stamp read here, sendtime is always the local receive time.
                String time = DateUtil.date2Str(Calendar.getInstance());
                if (TextUtils.isEmpty(remoteTime)) {
                    remoteTime = time;
                }
                boolean cahtActivity = false;
                String chatActivityClassName = SEIMSdk.getInstance().getProperty("key_chat_activity_classname");
                if (SEIMSdkHelper.isTopActivity(seIMService, chatActivityClassName)) {
                    cahtActivity = true;
                }
                String fromJID = SEIMSdkHelper.getFirstFromJid(message.getFrom());


                ContentValues value = new ContentValues();

                // For accept, offline and error, the packet's messageId names the local row. For
                // every other status, messageIdForReceive does. An empty result means no local row
                // exists yet.
                String localMessageId = info.messageIdForReceive;
                if (SEIMFileTransferInfo.Status.accept == info.status || SEIMFileTransferInfo.Status.offline == info.status || SEIMFileTransferInfo.Status.error == info.status) {
                    localMessageId = info.messageId;
                }

                if (TextUtils.isEmpty(localMessageId)) {
                    Log4j.debug("~~~~~~ fileTransferMessageHandle localMessageId is empty ~~~~~~~~");

                    // The new row gets category 8, and its cm_type comes from
                    // MimeTypeUtil.convertToCmType applied to the MIME type. Read status follows
                    // the same top-activity rule as chatMessageHandle.
                    int category = 8;
                    value.put("cm_category", category);
                    value.put("cm_type", MimeTypeUtil.convertToCmType(info.mimeType));
                    value.put("cm_direction", 0);
                    value.put("cm_jid", AESUtil.encryptPassword(fromJID));
                    value.put("cm_user_jid", AESUtil.encryptPassword(fromJID));
                    value.put("cm_body", AESUtil.encryptPassword(message.getBody()));
                    value.put("cm_subject", AESUtil.encryptPassword(message.getSubject()));
                    value.put("cm_owner", loginUserName());
                    value.put("cm_packetid", message.getPacketID());

                    int status = 1;
                    if (cahtActivity) {
                        status = 0;
                        String currentChatUserJid = SEIMSdk.getInstance().getProperty("key_chat_current_userjid");
                        if (!TextUtils.isEmpty(currentChatUserJid) && !fromJID.equals(currentChatUserJid)) {
                            status = 1;
                        }
                    }
                    value.put("cm_status", status);
                    value.put("sendtime", remoteTime);
                    value.put("extra", AESUtil.encryptPassword(info.extra));
                    value.put("friendNickName", AESUtil.encryptPassword(info.friendNickName));

                    value.put("file_name", info.name);
                    value.put("file_mimeType", info.mimeType);
                    value.put("file_fileSize", info.fileSize);
                    value.put("file_thumbnailSize", info.thumbnailSize);
                    value.put("file_path", info.path);
                    value.put("file_hash", info.hash);
                    value.put("file_date", info.date);
                    value.put("file_desc", info.desc);
                    value.put("file_offline", info.offline);
                    value.put("file_createThumbnail", info.createThumbnail);
                    value.put("file_key", info.key);
                    value.put("file_key2", info.key2);
                    value.put("file_uploadURL", info.uploadURL);
                    value.put("file_downloadURLL", info.downloadURL);
                    value.put("file_status", info.status.toString());
                    value.put("file_errorInfo", info.errorInfo);

                    try {
                        Uri uri = mContentResolver.insert(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, value);
                        long longValue = (ContentUris.parseId(uri));
                        String resString = String.valueOf(longValue);
                        newMesgCount = Long.parseLong(resString.substring(0, 5)) - 10000L;
                        Log4j.debug("~~~~~~  after insert newMesgCount=" + newMesgCount);
                        long lastMsgIndex = (Long.parseLong(resString.substring(5)));
                        Log4j.debug("~~~~~~  lastMsgIndex=" + (lastMsgIndex - 100000000L));

                        // The new local index is written back into info, so the listener call
                        // below carries the id that later status packets must reference.
                        info.messageIdForReceive = String.valueOf((lastMsgIndex - 100000000L));

                        String userName = info.friendNickName;
                        if (TextUtils.isEmpty(userName)) {
                            userName = info.extra;
                        }
                        // The notification title is the nickname, falling back to info.extra. The
                        // body is a fixed file placeholder instead of the packet body.
                        newMessageNotify(fromJID, userName, "[文件]", category, lastMsgIndex - 100000000L, cahtActivity);
                    } catch (Exception e) {
                        Log4j.printStackTrace(e);
                    }
                } else {
                    Log4j.debug("~~~~~~ fileTransferMessageHandle localMessageId=" + localMessageId);
                    // The existing row is matched by _id alone, without the owner filter used in
                    // queryMessageByMessageId. Accept and download also refresh keys and URLs,
                    // while reject, offline, complete and error change only file_status.
                    if (queryMessageByMessageId(localMessageId)) {
                        Log4j.debug("~~~~~~ fileTransferMessageHandle localMessageId areadly in message table ~~~~~~~");
                        if (SEIMFileTransferInfo.Status.accept == info.status) {
                            value.put("file_status", info.status.toString());
                            value.put("file_key", info.key);
                            value.put("file_key2", info.key2);
                            value.put("file_uploadURL", info.uploadURL);
                            value.put("file_downloadURLL", info.downloadURL);
                            value.put("file_errorInfo", info.errorInfo);
                        } else if (SEIMFileTransferInfo.Status.reject == info.status) {
                            value.put("file_status", info.status.toString());
                        } else if (SEIMFileTransferInfo.Status.download == info.status) {
                            value.put("file_key", info.key);
                            value.put("file_key2", info.key2);
                            value.put("file_uploadURL", info.uploadURL);
                            value.put("file_downloadURLL", info.downloadURL);
                            value.put("file_status", info.status.toString());
                            value.put("file_errorInfo", info.errorInfo);
                        } else if (SEIMFileTransferInfo.Status.offline == info.status) {
                            value.put("file_status", info.status.toString());
                        } else if (SEIMFileTransferInfo.Status.complete == info.status) {
                            value.put("file_status", info.status.toString());
                        } else if (SEIMFileTransferInfo.Status.error == info.status) {
                            value.put("file_status", info.status.toString());
                        }
                        mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, value, "_id=?", new String[]{localMessageId});
                        // An update creates no row, so the pending count is reset and the observer
                        // reports 0.
                        newMesgCount = defaultValue;
                    } else {
                        // An unknown id writes nothing, but the listener below is still notified
                        // with info.
                        Log4j.debug("~~~~~~ fileTransferMessageHandle localMessageId=" + localMessageId + ", not find in message table ~~~~~");
                    }
                }
            } catch (Exception e) {
                Log4j.printStackTrace(e);
                Log4j.debug("~~~~ fileTransferMessageHandle fail error.info=" + e.getLocalizedMessage());
            }
            // The listener receives info with response codes 1 and 3 even when the database step
            // failed or found no row.
            if (imMessageListener != null) {
                SEIMSdk.SEIMMessageListener.MessageResponse response = new SEIMSdk.SEIMMessageListener.MessageResponse(1,
                        3, info);
                imMessageListener.messageNotify(response);
            }
        }
    }

    /**
     * Convenience overload with an empty sender name. It is used for friend-request rows.
     */
    private void newMessageNotify(String userJid, String content, int messageCateogry, long messageId, boolean cahtActivity) {
        newMessageNotify(userJid, "", content, messageCateogry, messageId, cahtActivity);
    }


    /**
     * Treats the message as live, so the ringtone plays at once instead of through the debounce.
     */
    private void newMessageNotify(final String userJid, final String userName, final String content, final int messageCateogry, final long messageId, final boolean cahtActivity) {
        newMessageNotify(userJid, userName, content, messageCateogry, messageId, cahtActivity, false);
    }

    /**
     * Runs on the looper of the thread that created the manager. It is used only to schedule or
     * cancel callBackOperation, so at most one delayed ring is pending.
     */
    private Handler playRingHandler = new Handler();
    private Runnable callBackOperation = new Runnable() {
        public void run() {
            Log4j.debug("~~~ callBack headler callBackOperation ~~");
            playRing();
        }
    };
    /**
     * Acts only when message notifications are on and the category is not filtered. The work is
     * posted to messageManagerHandler, so sound and system notification run on that handler's
     * thread, not on the packet or worker thread.
     */
    private void newMessageNotify(final String userJid, final String userName, final String content, final int messageCateogry, final long messageId,
                                  final boolean cahtActivity, final boolean delayMessage) {
        //消息声音通知
        boolean messageNotifyNo = SEIMSdk.getConfigInstance().isMessageNotifyOn();
        Log4j.debug("~~~~ messageNotifyNo=" + messageNotifyNo);
        if (messageNotifyNo) {
            int filterMessageCategory = SEIMSdk.getConfigInstance().getFilterMessageCategory();
            // SEIMMessage.containCategory checks the category against the configured filter value.
            // A match suppresses both the sound and the system notification.
            if (!SEIMMessage.containCategory(filterMessageCategory, messageCateogry)) {
                messageManagerHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        boolean ringPlay = SEIMSdk.getConfigInstance().isSlientNotify();
                        Log4j.debug("~~~~ ringPlay=" + ringPlay);
                        if (!ringPlay) {

                            // Delayed messages often arrive in a burst, so they go through the
                            // debounce in prePlayRing. A live message cancels any pending delayed
                            // ring, clears the window and rings at once.
                            if (delayMessage) {
                                prePlayRing();
                            } else {
                                playRingHandler.removeCallbacks(callBackOperation);
                                lastPlayRingCallback = 0;
                                playRing();
                            }
                        }
                        // The system notification is shown only while the chat activity is not on
                        // top; the ringtone does not depend on this.
                        if (!cahtActivity) {
                            SEIMNotifyManager.getInstance(seIMService).notifyClient(userJid, userName, content, messageCateogry, messageId);
                        }
                    }
                });
            }
        }
    }

    /**
     * Plays only when the configured resource id is positive. Each call creates and starts a new
     * MediaPlayer. Clearing lastPlayRingCallback makes the next delayed message open a new
     * debounce window.
     */
    private void playRing() {
        int ringResid = SEIMSdk.getConfigInstance().getNotifyRingResid();
        if (ringResid > 0) {
            MediaPlayer.create(seIMService, ringResid).start();
            lastPlayRingCallback = 0;
        }
    }

    /**
     * Time in milliseconds of the last delayed message handed to prePlayRing. 0 means no window is
     * open.
     */
    long lastPlayRingCallback = 0;

    /**
     * Trace: the first delayed message at t=1000 with the value 0 schedules a ring at 1200 and
     * stores 1000. Another at t=1100 is within 500 ms, so the pending ring moves to 1300. A burst
     * therefore rings once. If the value is still non-zero and more than 500 ms has passed, the
     * ring plays immediately.
     */
    private void prePlayRing() {
        playRingHandler.removeCallbacks(callBackOperation);
        long ts = System.currentTimeMillis();
        if (ts > lastPlayRingCallback + 500) {
            if (lastPlayRingCallback == 0) {
                playRingHandler.postDelayed(callBackOperation, 200);
            } else {
                callBackOperation.run();
            }
        } else {
            playRingHandler.postDelayed(callBackOperation, 200);
        }
        // Stored after the decision, so even an immediate ring leaves the window open until
        // playRing clears it again.
        lastPlayRingCallback = ts;
    }

    //**************************** start 消息发送相关方法 **************************************//
    private SEIMSdk.SEIMOperationCallback sendCommandMessageCallback;

    /**
     * Sends the command for one user with no room.
     */
    public void sendCommandMessage(String userJid, String command, SEIMSdk.SEIMOperationCallback callBack) {
        sendCommandMessage("", new String[]{userJid}, command, callBack);
    }

    public void sendCommandMessage(final String[] userJid, final String command, SEIMSdk.SEIMOperationCallback callBack) {
        sendCommandMessage("", userJid, command, callBack);
    }

    /**
     * The callback is stored before anything else. Replies to the command come back later through
     * the packet listener under code 19, and if the connection is missing or not authenticated the
     * callback gets null immediately on the caller's thread.
     */
    public void sendCommandMessage(final String roomId, final String[] userJid, final String command, SEIMSdk.SEIMOperationCallback callBack) {
        sendCommandMessageCallback = callBack;
        if (seIMService.getXmppConnection() != null && seIMService.getXmppConnection().isAuthenticated()) {
            Thread sendCommandMessageThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
                        message.setTo(SEIMSdk.getConfigInstance().getServerCommandHandlerAddress());
                        final MucMgrInfoExt infoExt = new MucMgrInfoExt();
                        infoExt.setCommand(command);

                        // A null or empty array sends the command with no user list. Otherwise
                        // each entry is normalised while keeping its position.
                        if (userJid != null && userJid.length > 0) {
                            String[] afterCheck = new String[userJid.length];
                            for (int i = 0; i < userJid.length; i++) {
                                String currentUserJid = userJid[i];
                                // A null or empty entry becomes an empty string instead of being
                                // removed, so the array length always equals the input length.
                                afterCheck[i] = "";
                                if (!TextUtils.isEmpty(currentUserJid)) {
                                    afterCheck[i] = currentUserJid;
                                    // Adds "@" plus the configured host name when it is missing.
                                    // With host "h", "u1" becomes "u1@h" and "u1@h" stays
                                    // unchanged.
                                    String currentServiceHostName = "@" + SEIMSdk.getConfigInstance().getServerHostName();
                                    if (!currentUserJid.contains(currentServiceHostName)) {
                                        afterCheck[i] = currentUserJid + currentServiceHostName;
                                    }
                                }
                            }
                            infoExt.setUserJIDs(afterCheck);
                        }

                        if (!TextUtils.isEmpty(roomId)) {
                            infoExt.setRoomJID(roomId);
                        }

                        message.addExtension(infoExt);
                        seIMService.getXmppConnection().sendPacket(message);
                        Log4j.debug("~~~~~~~ sendCommandMessage success ~~~~~~~~");
                    } catch (SmackException.NotConnectedException e) {
                        // A lost connection is only logged. The callback is not called for this
                        // failure.
                        Log4j.printStackTrace(e);
                    }
                }
            });
            sendCommandMessageThread.start();
        } else if (sendCommandMessageCallback != null) {
            sendCommandMessageCallback.response(19, null);
        }
    }

    /**
     * 发送消息
     *
     * @param message
     */
    public boolean sendMessage(final SEIMMessage message) {
        // Optionally stores an outgoing row, then sends on a new thread. cm_sent_status is 1 while
        // the send is pending, 0 after sendPacket returns, and 2 when the connection is not
        // authenticated or sending throws.
        boolean success = false;
        if (message != null) {
            // A category or type that is 0 or negative falls back to 8 and 1, matching the
            // defaults the receiving listener uses.
            int category = message.cmCategory > 0 ? message.cmCategory : 8;
            long messageId = -1L;
            if (message.doSave) {
                if (message.doResend) {
                    // On a resend, message.messageId must be the numeric row id. A non-numeric
                    // value makes parseLong throw, and nothing here catches it.
                    messageId = Long.parseLong(message.messageId);
                    ContentValues resendContentValues = new ContentValues();
                    resendContentValues.put("cm_sent_status", 1);
                    mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, resendContentValues, "_id=" + messageId, null);
                    newMesgCount = defaultValue;
                } else {
                    // The new outgoing row uses cm_direction 1 and stores the logged-in user as
                    // cm_user_jid and the recipient as cm_jid. cm_status 0 means it is not counted
                    // as unread.
                    ContentValues value = new ContentValues();
                    value.put("cm_category", category);
                    value.put("cm_type", message.cmType > 0 ? message.cmType : 1);
                    value.put("cm_direction", 1);
                    value.put("cm_jid", AESUtil.encryptPassword(message.to));
                    value.put("cm_user_jid", AESUtil.encryptPassword(SEIMSdk.getInstance().getProperty("loginUserName")));
                    value.put("cm_body", AESUtil.encryptPassword(message.cmBody));

                    // Optional names are written only when non-empty, so empty strings never
                    // replace a null column.
                    if (!TextUtils.isEmpty(message.extra)) {
                        value.put("extra", AESUtil.encryptPassword(message.extra));
                    }
                    if (!TextUtils.isEmpty(message.friendNickName)) {
                        value.put("friendNickName", AESUtil.encryptPassword(message.friendNickName));
                    }

                    value.put("cm_owner", loginUserName());
                    value.put("cm_status", 0);
                    String time = DateUtil.date2Str(Calendar.getInstance());
                    value.put("sendtime", time);
                    value.put("cm_sent_status", 1);
                    value.put("cm_delivery_status", 0);
                    Log4j.debug("~~~~ message sending ~~~~");
                    try {
                        Uri uri = mContentResolver.insert(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, value);
                        long longValue = (ContentUris.parseId(uri));
                        String resString = String.valueOf(longValue);
                        // If the insert or the id split fails, messageId stays -1 and the status
                        // updates on the send thread target _id=-1.
                        newMesgCount = Long.parseLong(resString.substring(0, 5)) - 10000L;
                        Log4j.debug("~~~~~~  send message newMesgCount=" + newMesgCount);
                        messageId = (Long.parseLong(resString.substring(5)));
                        messageId = messageId - 100000000L;
                        Log4j.debug("~~~~~~  send message lastMsgIndex=" + messageId);
                    } catch (Exception e) {
                        Log4j.printStackTrace(e);
                    }
                }
            }

            // Copies into final locals so the anonymous Runnable can capture them.
            final long messageId2 = messageId;
            final int sendCategory = category;
            Thread sendMessageThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // Waits 300 ms before sending. An interrupt is only logged and the send
                        // still goes ahead.
                        Thread.sleep(300L);
                    } catch (InterruptedException e) {
                        Log4j.printStackTrace(e);
                    }

                    if (seIMService.isAuthenticated()) {
                        sendMessage(messageId2, message.to, message.cmBody, sendCategory, message.doSave);
                    } else {
                        Log4j.debug("~~~~userJid=" + message.to + " message send fail xmppConnection is unvalid~~~~");

                        // When the connection is not authenticated, a saved message is marked with
                        // status 2 and never sent. Unsaved messages simply vanish.
                        if (message.doSave) {
                            ContentValues offlineContentValues = new ContentValues();
                            offlineContentValues.put("cm_sent_status", 2);
                            mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, offlineContentValues, "_id=" + messageId2, null);
                            newMesgCount = defaultValue;
                        }
                    }
                }
            });
            sendMessageThread.start();
            // Returns true for any non-null message before the send result is known; false means
            // only that message was null.
            success = true;
        }
        return success;
    }


    /**
     * Sends a chat message whose headlineType extension carries the category, which the receiving
     * listener reads back into cm_category. When doSave is set, messageId must be the row _id: it
     * is set to 0 after sendPacket returns and to 2 on any exception.
     */
    public void sendMessage(long messageId, String userJid, String message, final int category, boolean doSave) {
        try {
            org.jivesoftware.smack.packet.Message newMessage = new org.jivesoftware.smack.packet.Message(userJid, org.jivesoftware.smack.packet.Message.Type.chat);
            newMessage.setBody(message);
            // The extension XML is written by hand. The category is an int, so it needs no
            // escaping.
            newMessage.addExtension(new PacketExtension() {
                public CharSequence toXML() {
                    return "<headlineType xmlns='" + getNamespace() + "'><type>" + category + "</type></headlineType>";
                }

                public String getNamespace() {
                    return "http://www.solveren.com/headline-type";
                }

                public String getElementName() {
                    return "headlineType";
                }
            });
            seIMService.getXmppConnection().sendPacket(newMessage);
            if (doSave) {
                ContentValues offlineContentValues = new ContentValues();
                offlineContentValues.put("cm_sent_status", 0);
                Log4j.debug("~~~~userJid=" + userJid + "  message send success ~~~~");
                mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, offlineContentValues, "_id=" + messageId, null);
                newMesgCount = defaultValue;
            }
        } catch (Exception e) {
            if (doSave) {
                Log4j.debug("~~~~userJid=" + userJid + "  message send fail ~~~~error.info=" + e.getLocalizedMessage());

                ContentValues errorContentValues = new ContentValues();
                errorContentValues.put("cm_sent_status", 2);
                mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, errorContentValues, "_id=" + messageId, null);
                newMesgCount = defaultValue;
            }
        }
    }

    /**
     * Sends on a new thread without storing anything or reporting back. The AVMessage extension
     * makes the receiving listener pass the packet to avMessageHandle. A lost connection is only
     * logged.
     */
    public void sendAVMessage(final String userJid, final String message) {
        Log4j.debug("~~~~~~~userJid=" + userJid + ",  message=" + message);
        Thread sendAVMessageThread = new Thread(new Runnable() {
            public void run() {
                try {
                    org.jivesoftware.smack.packet.Message newMessage = new org.jivesoftware.smack.packet.Message(userJid, org.jivesoftware.smack.packet.Message.Type.chat);
                    newMessage.setBody(message);
                    newMessage.addExtension(new PacketExtension() {
                        public CharSequence toXML() {
                            return "<AVMessage xmlns='" + getNamespace() + "'><type>" + AVMessageExtension.Type.request + "</type></AVMessage>";
                        }

                        public String getNamespace() {
                            return "http://www.solveren.com/avmessage";
                        }

                        public String getElementName() {
                            return "AVMessage";
                        }
                    });
                    seIMService.getXmppConnection().sendPacket(newMessage);
                    Log4j.debug("~~~~~~~ send success ~~~~~~~~");
                } catch (SmackException.NotConnectedException e) {
                    Log4j.printStackTrace(e);
                }
            }
        });
        sendAVMessageThread.start();
    }


    /**
     * Saves or updates the local row before sending.
     */
    public void sendFileTransferMessage(SEIMFileTransferInfo fileInfo) {
        sendFileTransferMessage(fileInfo, true);
    }

    /**
     * On a new thread: saves or updates the row, waits 300 ms, then sends a chat message with a
     * fixed non-empty body. The receiving chat branch ignores body-less packets, so the body must
     * stay non-empty. With updateToDB, the row's cm_sent_status becomes 0 on success and 2 on a
     * lost connection.
     */
    public void sendFileTransferMessage(final SEIMFileTransferInfo fileInfo, final boolean updateToDB) {
        Log4j.debug("~~~~~~~sendAskForFileTransfer to=" + fileInfo.to + ",  updateToDB=" + updateToDB);
        Thread sendFileTransferMessageThread = new Thread(new Runnable() {
            public void run() {
                long messageId = -1L;
                if (updateToDB) {
                    // Runs before toXML is called below, so a messageId assigned during the insert
                    // is already in fileInfo when the extension is built.
                    messageId = saveFileTransferInfoToDB(fileInfo);
                    Log4j.debug("~~~~~~~ after messageId=" + messageId + "~~~~~~~~");
                }

                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    Log4j.printStackTrace(e);
                }

                try {
                    org.jivesoftware.smack.packet.Message newMessage = new org.jivesoftware.smack.packet.Message(fileInfo.to, org.jivesoftware.smack.packet.Message.Type.chat);
                    newMessage.setBody("file transfer default content");
                    newMessage.addExtension(new PacketExtension() {
                        public CharSequence toXML() {
                            // The extension XML comes entirely from fileInfo.toXML(). The
                            // namespace and element name here must match what the receiving
                            // listener looks up.
                            return fileInfo.toXML();
                        }

                        public String getNamespace() {
                            return "http://wwww.solveren.com/file-transfer";
                        }

                        public String getElementName() {
                            return "file";
                        }
                    });
                    seIMService.getXmppConnection().sendPacket(newMessage);
                    Log4j.debug("~~~~~~~ send success ~~~~~~~~");


                    if (updateToDB) {
                        ContentValues errorContentValues = new ContentValues();
                        errorContentValues.put("cm_sent_status", 0);
                        mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, errorContentValues, "_id=" + messageId, null);
                        newMesgCount = defaultValue;
                    }
                } catch (SmackException.NotConnectedException e) {
                    Log4j.printStackTrace(e);
                    if (updateToDB) {
                        Log4j.debug("~~~~userJid=" + fileInfo.to + "  filetransfer message send fail ~~~~error.info=" + e.getLocalizedMessage());

                        ContentValues errorContentValues = new ContentValues();
                        errorContentValues.put("cm_sent_status", 2);
                        mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, errorContentValues, "_id=" + messageId, null);
                        newMesgCount = defaultValue;
                    }
                }
            }
        });
        sendFileTransferMessageThread.start();
    }

    /**
     * Returns the local row id for fileInfo, creating the row when fileInfo has no id yet. Returns
     * -1 when fileInfo is null, when an id is given but no matching row exists, or when the insert
     * fails.
     */
    private long saveFileTransferInfoToDB(SEIMFileTransferInfo fileInfo) {
        long messageId = -1L;
        if (fileInfo != null) {
            String msgId = fileInfo.messageId;
            // On an accept, the local row is the one this side created when the ask arrived, which
            // is why messageIdForReceive is used. Every other status uses messageId.
            if (SEIMFileTransferInfo.Status.accept == fileInfo.status) {
                msgId = fileInfo.messageIdForReceive;
            }
            if (!TextUtils.isEmpty(msgId)) {
                Log4j.debug("~~~~ messageId is not empty msgId=" + msgId);
                // For an existing row, a download refreshes sizes and status and marks the row
                // pending. An ask with doResend only marks it pending. Other statuses leave the
                // row unchanged but still return its id.
                if (queryMessageByMessageId(msgId)) {
                    Log4j.debug("~~~~ 原来已经存在该消息 messageId=" + msgId);
                    messageId = Long.parseLong(msgId);
                    if (SEIMFileTransferInfo.Status.download == fileInfo.status) {
                        ContentValues value = new ContentValues();
                        value.put("cm_sent_status", 1);
                        value.put("file_fileSize", fileInfo.fileSize);
                        value.put("file_thumbnailSize", fileInfo.thumbnailSize);
                        value.put("file_status", fileInfo.status.toString());

                        Log4j.debug("~~~~ test before index=" + msgId);

                        int index = mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, value, "_id=?", new String[]{msgId});

                        Log4j.debug("~~~~ test before index=" + index);

                        newMesgCount = defaultValue;
                    } else if (SEIMFileTransferInfo.Status.ask == fileInfo.status && fileInfo.doResend) {
                        ContentValues value = new ContentValues();
                        value.put("cm_sent_status", 1);
                        mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, value, "_id=?", new String[]{msgId});
                        newMesgCount = defaultValue;
                    }
                } else {
                    // A non-empty id that is not in the table writes nothing and returns -1.
                    Log4j.debug("~~~~ 本地数据库中不存在id为" + msgId + "的消息~~~~");
                }
            } else {
                // A new outgoing file row: category 8, cm_type from the MIME type, direction 1 and
                // pending status 1. cm_body is an empty string instead of encrypted text.
                Log4j.debug("~~~~ 原来不存在该消息 messageId=" + msgId);
                ContentValues value = new ContentValues();
                int category = 8;
                value.put("cm_category", category);
                value.put("cm_type", MimeTypeUtil.convertToCmType(fileInfo.mimeType));
                value.put("cm_direction", 1);
                value.put("cm_jid", AESUtil.encryptPassword(fileInfo.to));
                value.put("cm_user_jid", AESUtil.encryptPassword(SEIMSdk.getInstance().getProperty("loginUserName")));
                value.put("cm_body", "");

                if (!TextUtils.isEmpty(fileInfo.extra)) {
                    value.put("extra", AESUtil.encryptPassword(fileInfo.extra));
                }
                if (!TextUtils.isEmpty(fileInfo.friendNickName)) {
                    value.put("friendNickName", AESUtil.encryptPassword(fileInfo.friendNickName));
                }

                value.put("cm_owner", loginUserName());
                value.put("cm_status", 0);
                String time = DateUtil.date2Str(Calendar.getInstance());
                value.put("sendtime", time);
                value.put("cm_sent_status", 1);
                value.put("cm_delivery_status", 0);
                value.put("file_name", fileInfo.name);
                value.put("file_mimeType", fileInfo.mimeType);
                value.put("file_fileSize", fileInfo.fileSize);
                value.put("file_thumbnailSize", fileInfo.thumbnailSize);
                value.put("file_path", fileInfo.path);
                value.put("file_fileLocalPath", fileInfo.fileLocalPath);
                value.put("file_thumbnail_fileLocalPath", fileInfo.thumbnailFileLocalPath);
                value.put("file_desc", fileInfo.desc);

                // file_date is the local save time, not fileInfo.date.
                value.put("file_date", time);
                value.put("file_offline", fileInfo.offline);
                value.put("file_createThumbnail", fileInfo.createThumbnail);
                value.put("file_status", fileInfo.status.toString());
                try {
                    Uri uri = mContentResolver.insert(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, value);
                    long longValue = (ContentUris.parseId(uri));
                    String resString = String.valueOf(longValue);
                    newMesgCount = Long.parseLong(resString.substring(0, 5)) - 10000L;
                    Log4j.debug("~~~~~~  save fileTransfer message newMesgCount=" + newMesgCount);
                    messageId = (Long.parseLong(resString.substring(5)));
                    messageId = messageId - 100000000L;
                    // The new id is written back into fileInfo so the sending thread and the
                    // caller refer to this row from now on.
                    fileInfo.messageId = String.valueOf(messageId);
                    Log4j.debug("~~~~~~  save fileTransfer message lastMsgIndex=" + messageId);
                } catch (Exception e) {
                    Log4j.printStackTrace(e);
                }
            }
        }
        return messageId;
    }

    /**
     * Sends the caller's CustomMessage on a new thread. A lost connection is only logged and not
     * reported.
     */
    public void sendPacket(final CustomMessage message) {
        Thread sendPacketThread = new Thread(new Runnable() {
            public void run() {
                try {
                    seIMService.getXmppConnection().sendPacket(message);
                } catch (SmackException.NotConnectedException e) {
                    Log4j.printStackTrace(e);
                }
            }
        });
        sendPacketThread.start();
    }

    /**
     * Set by sendSubscribe and called through handler code 52.
     */
    private SEIMSdk.SEIMOperationCallback sendSubscribeCallback;

    //添加好友
    public void sendSubscribe(final String userJid, final String verifyContent, final String timestamp, SEIMSdk.SEIMOperationCallback callback) {
        // The reply is Boolean true when sendPacket returned and false on any exception. The extra
        // extension is attached only when verifyContent is non-empty, and the receiver reads
        // verifyContent and timestamp from it. verifyContent is XML-escaped, while timestamp is
        // inserted as given.
        sendSubscribeCallback = callback;
        Thread sendSubscribeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = messageManagerHandler.obtainMessage();
                msg.what = 52;
                try {
                    Presence subscribeP = new Presence(Presence.Type.subscribe);
                    subscribeP.setTo(userJid);
                    if (!TextUtils.isEmpty(verifyContent)) {
                        subscribeP.addExtension(new PacketExtension() {
                            public CharSequence toXML() {
                                return "<extra xmlns='" + getNamespace() + "'><verifyContent>" + StringUtils.escapeForXML(verifyContent) + "</verifyContent><timestamp>" + timestamp + "</timestamp></extra>";
                            }

                            public String getNamespace() {
                                return "http://www.solveren.com/presence-extra";
                            }

                            public String getElementName() {
                                return "extra";
                            }
                        });
                    }
                    seIMService.getXmppConnection().sendPacket(subscribeP);
                    msg.obj = true;
                } catch (Exception e) {
                    Log4j.printStackTrace(e);
                    msg.obj = false;
                }
                messageManagerHandler.sendMessage(msg);
            }
        });
        sendSubscribeThread.start();
    }

    /**
     * Set by sendSubscribed and called through handler code 6.
     */
    private SEIMSdk.SEIMOperationCallback sendSubscribedCallback;

    /**
     * Accepts a friend request by sending a subscribed presence. The Boolean result arrives
     * through handler code 6.
     */
    public void sendSubscribed(final String userJid, SEIMSdk.SEIMOperationCallback callback) {
        sendSubscribedCallback = callback;
        Thread sendSubscribedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = messageManagerHandler.obtainMessage();
                msg.what = 6;
                try {
                    Presence presence = new Presence(Presence.Type.subscribed);
                    presence.setTo(userJid);
                    seIMService.getXmppConnection().sendPacket(presence);
                    msg.obj = true;
                } catch (Exception e) {
                    Log4j.printStackTrace(e);
                    msg.obj = false;
                }
                messageManagerHandler.sendMessage(msg);
            }
        });
        sendSubscribedThread.start();
    }

    /**
     * Set by sendUnSubscribed and called through handler code 7.
     */
    private SEIMSdk.SEIMOperationCallback sendUnSubscribedCallback;

    /**
     * Rejects with an unsubscribed presence. The reason extension is added only when the reason is
     * non-empty, and the receiver stores it as invite_extra. The Boolean result arrives through
     * handler code 7.
     */
    public void sendUnSubscribed(final String userJid, final String reason, final String timestamp, SEIMSdk.SEIMOperationCallback callback) {
        sendUnSubscribedCallback = callback;
        Thread sendUnSubscribedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = messageManagerHandler.obtainMessage();
                msg.what = 7;
                try {
                    Presence presence = new Presence(Presence.Type.unsubscribed);
                    presence.setTo(userJid);
                    if (!TextUtils.isEmpty(reason)) {
                        presence.addExtension(new PacketExtension() {
                            public CharSequence toXML() {
                                return "<extra xmlns='" + getNamespace() + "'><reason>" + StringUtils.escapeForXML(reason) + "</reason><timestamp>" + timestamp + "</timestamp></extra>";
                            }

                            public String getNamespace() {
                                return "http://www.solveren.com/presence-extra";
                            }

                            public String getElementName() {
                                return "extra";
                            }
                        });
                    }
                    seIMService.getXmppConnection().sendPacket(presence);
                    msg.obj = true;
                } catch (Exception e) {
                    Log4j.printStackTrace(e);
                    msg.obj = false;
                }
                messageManagerHandler.sendMessage(msg);
            }
        });
        sendUnSubscribedThread.start();
    }

    /**
     * Inserts the message on a new thread and reports nothing back. The insert still updates
     * newMesgCount, so the content observer may report it.
     */
    public void saveMessageToDB(final SEIMMessage message) {
        Thread saveMessageToDBThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doSaveMessageToDB(message);
            }
        });
        saveMessageToDBThread.start();
    }

    //**************************** end 消息发送相关方法 **************************************//

    //**************************** start 消息查询相关方法 **************************************//

    private SEIMSdk.SEIMOperationCallback chatMsgListCallback;

    /**
     * Loads one page of one conversation on a new thread. index and loadSize are passed as
     * selection arguments to CONTENT_URI_OFFSET, and rows are sorted by sendtime. The result
     * arrives through handler code 3, as null when the page is empty.
     */
    public void queryChatMessageByLimit(final String userJid, final int index, final int loadSize, SEIMSdk.SEIMOperationCallback callback) {
        chatMsgListCallback = callback;
        Thread queryChatMessageByLimitThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = messageManagerHandler.obtainMessage();
                msg.what = 3;
                msg.obj = null;
                List<SEIMMessage> messages = doQueryChatMessageByLimit(userJid, index, loadSize);
                if (messages != null && messages.size() > 0) {

                    for (SEIMMessage message : messages) {
                        // Avatars are filled only from the in-memory VCard cache. Users not cached
                        // yet get no avatarUrl, and nothing is fetched here.
                        if (VCardMemoryCache.getInstance().containsKey(message.cmUserJid)) {
                            SEIMVCard vCard = VCardMemoryCache.getInstance().get(message.cmUserJid);
                            message.avatarUrl = vCard.avatarUrl;
                        }
                    }

                    msg.obj = messages;
                }
                messageManagerHandler.sendMessage(msg);
            }
        });
        queryChatMessageByLimitThread.start();
    }

    private List<SEIMMessage> doQueryChatMessageByLimit(String userJid, int index, int loadSize) {
        // The jid must be in the same form that was stored: the sender's value from
        // getFirstFromJid for incoming rows and message.to for outgoing ones. Otherwise the
        // encrypted comparison finds nothing.
        String selection = "cm_owner=" + '\'' + loginUserName() + '\'' + " AND " + "cm_jid=" + '\'' + userJid(userJid) + '\'';
        Cursor cursor = mContentResolver.query(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI_OFFSET, null, selection, new String[]{"" + index, "" + loadSize}, "sendtime");
        List<SEIMMessage> messages = SEIMMessageManager.parseCursor(cursor);
        return messages;
    }

    /**
     * Set by queryMessage and called through handler code 18.
     */
    private SEIMSdk.SEIMOperationCallback queryMsgCallback;

    /**
     * Loads every row of the logged-in user through CONTENT_URI_CONDITION on a new thread and
     * returns the list, or null, through code 18.
     */
    public void queryMessage(SEIMSdk.SEIMOperationCallback callback) {
        queryMsgCallback = callback;
        Thread queryMsgThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = messageManagerHandler.obtainMessage();
                msg.what = 18;
                msg.obj = null;
                List<SEIMMessage> messages = doQueryMsg();
                if (messages != null && messages.size() > 0) {
                    msg.obj = messages;
                }
                messageManagerHandler.sendMessage(msg);
            }
        });
        queryMsgThread.start();
    }
    //*******************************************************//

    private SEIMSdk.SEIMOperationCallback queryMsgByMsgIdCallback;

    /**
     * Returns the row with this _id through code 22, or null when none matches.
     */
    public void queryMessageByMessageId(final String messageId, SEIMSdk.SEIMOperationCallback callback) {
        queryMsgByMsgIdCallback = callback;
        Thread queryMsgByIdThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = messageManagerHandler.obtainMessage();
                msg.what = 22;
                msg.obj = doQueryMsgById(messageId);
                messageManagerHandler.sendMessage(msg);
            }
        });
        queryMsgByIdThread.start();
    }

    /**
     * Set by queryMessageByType and called through handler code 8.
     */
    private SEIMSdk.SEIMOperationCallback queryMsgByTypeCallback;

    /**
     * Filters on cm_category, not cm_type, and returns the list, or null, through code 8.
     */
    public void queryMessageByType(final int type, SEIMSdk.SEIMOperationCallback callback) {
        queryMsgByTypeCallback = callback;
        Thread queryMsgByTypeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = messageManagerHandler.obtainMessage();
                msg.what = 8;
                msg.obj = null;
                List<SEIMMessage> messages = doQueryMsgByType(type);
                if (messages != null && messages.size() > 0) {
                    msg.obj = messages;
                }
                messageManagerHandler.sendMessage(msg);
            }
        });
        queryMsgByTypeThread.start();
    }
    //*******************************************************//

    private List<SEIMMessage> doQueryMsg() {
        String selection = "cm_owner=" + '\'' + loginUserName() + '\'';
        Cursor cursor = mContentResolver.query(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI_CONDITION, null, selection, null, null);
        List<SEIMMessage> messages = SEIMMessageManager.parseCursor(cursor);
        return messages;
    }

    /**
     * Matches on _id only, without the owner filter, and returns the first parsed row or null.
     */
    private SEIMMessage doQueryMsgById(String messageId) {
        String selection = "_id=" + messageId;
        Cursor cursor = mContentResolver.query(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI_CONDITION, null, selection, null, null);
        List<SEIMMessage> messages = SEIMMessageManager.parseCursor(cursor);
        return messages.size() > 0 ? messages.get(0) : null;
    }

    private List<SEIMMessage> doQueryMsgByType(int type) {
        String selection = "cm_owner=" + '\'' + loginUserName() + '\'' + " AND " + "cm_category=" + type;
        Cursor cursor = mContentResolver.query(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI_CONDITION, null, selection, null, null);
        List<SEIMMessage> messages = SEIMMessageManager.parseCursor(cursor);
        return messages;
    }

    /**
     * Encrypted owner value used in every insert and in every owner filter. It is read from the
     * SDK property on each call, so rows follow whichever user is logged in at that moment.
     */
    private String loginUserName() {
        String loginUserName = SEIMSdk.getInstance().getProperty("loginUserName");
        Log4j.debug("~~~~ loginUserName=" + loginUserName);
        return AESUtil.encryptPassword(loginUserName);
    }

    /**
     * Encrypts a jid so it can be compared with the stored cm_jid, which was encrypted the same
     * way.
     */
    private String userJid(String userJid) {
        return AESUtil.encryptPassword(userJid);
    }

    /**
     * Marks as read every row of the categories that SEIMMessage.parseCategory expands into the IN
     * list. The update goes through CONTENT_URI_STATUS and leaves newMesgCount unchanged. Returns
     * true when at least one row changed.
     */
    public boolean setMessageStatusRead(int msgCategory) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cm_status", 0);
        String condition = SEIMMessage.parseCategory(msgCategory);
        int result = mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI_STATUS, contentValues, "cm_owner=" + '\'' + loginUserName() + "' AND " + "cm_category in (" + condition + ")", null);
        return result > 0;
    }

    /**
     * Same as the category version but limited to one jid and one exact category.
     */
    public boolean setMessageStatusRead(String userJid, int msgCategory) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cm_status", 0);
        int result = mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI_STATUS, contentValues, "cm_owner=" + '\'' + loginUserName() + "' AND " + "cm_jid='" + userJid(userJid) + "' AND cm_category=" + msgCategory, null);
        return result > 0;
    }

    /**
     * Writes any cm_status value to one row of the logged-in user. The id is compared as a quoted
     * string.
     */
    public boolean setMessageStatusByMsgId(String messageId, int status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cm_status", status);
        int result = mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI_STATUS, contentValues, "cm_owner=" + '\'' + loginUserName() + "' AND " + "_id='" + messageId + "'", null);
        return result > 0;
    }

    public boolean setMessageStatusReadByMsgId(String messageId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cm_status", 0);
        int result = mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI_STATUS, contentValues, "cm_owner=" + '\'' + loginUserName() + "' AND " + "_id='" + messageId + "'", null);
        return result > 0;
    }

    /**
     * Delegates to the friends-table update whatever chatType is.
     */
    public boolean setMessageSendStatusByMsgId(String messageId, int chatType, int sendStatus) {
        boolean result = setFriendsMessageSendStatusByMsgId(messageId, sendStatus);
        return result;
    }

    /**
     * Resets the pending count only when a row changed, so the observer then reports 0 instead of
     * an old insert count.
     */
    public boolean setFriendsMessageSendStatusByMsgId(String messageId, int status) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("cm_sent_status", status);
        int result = mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, contentValues, "cm_owner=" + '\'' + loginUserName() + "' AND " + "_id='" + messageId + "'", null);

        if (result > 0) {
            newMesgCount = defaultValue;
        }
        return result > 0;
    }

    //更新消息状态（同意或拒绝订阅）
    public boolean setMessageInviteStatusByMsgId(String messageId, int inviteStatus) {
        // Stores the user's answer to a friend request in inviteStatus, replacing the 2 written
        // when the request arrived.
        ContentValues contentValues = new ContentValues();
        contentValues.put("inviteStatus", inviteStatus);
        int result = mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI_STATUS, contentValues, "cm_owner=" + '\'' + loginUserName() + "' AND " + "_id='" + messageId + "'", null);
        return result > 0;
    }

    /**
     * Records where a file was saved locally and resets the pending count when a row changed.
     */
    public boolean setMessageFileLocalPath(String messageId, String fileLocalPath) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("file_fileLocalPath", fileLocalPath);
        int result = mContentResolver.update(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI_STATUS, contentValues, "cm_owner=" + '\'' + loginUserName() + "' AND " + "_id='" + messageId + "'", null);
        if (result > 0) {
            newMesgCount = defaultValue;
        }
        return result > 0;
    }

    //判断邀请消息是否存在
    private int hasChatMessageByJid(String jid, int status) {
        // Counts invite rows (category 4) for one jid with the given cm_status. Any exception
        // gives 0, which the presence listener reads as no invite row and goes on to insert one.
        int i = 0;
        try {
            Cursor cursor = mContentResolver.query(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, null, "cm_owner = '" + loginUserName() + "' AND cm_jid = '" + userJid(jid) + "' AND cm_category = '4' AND cm_status = " + status + " ", null, null);
            i = SEIMMessageManager.getCursorCount(cursor);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Deletes every invite-category row for the jid owned by the logged-in user. Returns true when
     * at least one row was removed.
     */
    private boolean doDeleteFriendsMessageByUserJidAndCategory(String userJid, int category) {
        int size = mContentResolver.delete(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, "cm_owner=" + '\'' + loginUserName() + "' AND cm_jid='" + userJid(userJid) + "' AND cm_category=" + category, null);
        return size > 0;
    }

    /**
     * Existence check for a row id owned by the logged-in user. The id is bound as a selection
     * argument, and any exception gives false.
     */
    private boolean queryMessageByMessageId(String messageId) {
        boolean found = false;
        try {
            Cursor cursor = mContentResolver.query(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, null, "cm_owner = '" + loginUserName() + "' AND _id = ? ", new String[]{messageId}, null);
            int size = SEIMMessageManager.getCursorCount(cursor);
            found = size > 0;
        } catch (Exception e) {
        }
        return found;
    }

    /**
     * Generic insert that writes optional fields only when they are non-empty or positive, so
     * omitted columns are simply left out of the insert. Integer flags and statuses are always
     * written. Identity and text fields are encrypted, while invite and file fields are stored as
     * given.
     */
    private void doSaveMessageToDB(SEIMMessage message) {
        if (message != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("cm_owner", loginUserName());
            // Both cm_jid values are logged, the plain one and the encrypted one.
            if (!TextUtils.isEmpty(message.cmJid)) {
                Log4j.debug("~~~~~~ cmJid=" + message.cmJid);
                Log4j.debug("~~~~~~AESUtil.encryptPassword cmJid=" + AESUtil.encryptPassword(message.cmJid));
                contentValues.put("cm_jid", AESUtil.encryptPassword(message.cmJid));
            }
            if (!TextUtils.isEmpty(message.cmUserJid)) {
                contentValues.put("cm_user_jid", AESUtil.encryptPassword(message.cmUserJid));
            }
            if (!TextUtils.isEmpty(message.sendtime)) {
                contentValues.put("sendtime", message.sendtime);
            } else {

                String time = DateUtil.date2Str(Calendar.getInstance());
                contentValues.put("sendtime", time);
            }
            // A category or type that is 0 or negative is left out instead of being replaced by a
            // default, unlike in sendMessage.
            if (message.cmCategory > 0) {
                contentValues.put("cm_category", message.cmCategory);
            }
            if (message.cmType > 0) {
                contentValues.put("cm_type", message.cmType);
            }

            if (!TextUtils.isEmpty(message.extra)) {
                contentValues.put("extra", AESUtil.encryptPassword(message.extra));
            }
            if (!TextUtils.isEmpty(message.cmBody)) {
                contentValues.put("cm_body", AESUtil.encryptPassword(message.cmBody));
            }
            if (!TextUtils.isEmpty(message.cmSubject)) {
                contentValues.put("cm_subject", AESUtil.encryptPassword(message.cmSubject));
            }
            // Written even when 0, so a plain chat message passed here still gets explicit invite
            // columns.
            contentValues.put("inviteType", message.inviteType);
            if (!TextUtils.isEmpty(message.inviteExtra)) {
                contentValues.put("invite_extra", message.inviteExtra);
            }
            if (!TextUtils.isEmpty(message.inviteTimeStamp)) {
                contentValues.put("invite_timestamp", message.inviteTimeStamp);
            }
            contentValues.put("inviteStatus", message.inviteStatus);
            contentValues.put("cm_status", message.cmStatus);
            contentValues.put("cm_direction", message.cmDirection);
            contentValues.put("cm_sent_status", message.cmSentStatus);
            contentValues.put("cm_delivery_status", message.cmDeliveryStatus);
            if (!TextUtils.isEmpty(message.friendNickName)) {
                contentValues.put("friendNickName", AESUtil.encryptPassword(message.friendNickName));
            }
            if (!TextUtils.isEmpty(message.cmPacketid)) {
                contentValues.put("cm_packetid", message.cmPacketid);
            }
            if (!TextUtils.isEmpty(message.receivetime)) {
                contentValues.put("receivetime", message.receivetime);
            }

            // The removed value goes to the "remove" column.
            contentValues.put("remove", message.removed);

            //文件传输信息
            if (!TextUtils.isEmpty(message.name)) {
                contentValues.put("file_name", message.name);
            }
            if (!TextUtils.isEmpty(message.mimeType)) {
                contentValues.put("file_mimeType", message.mimeType);
            }
            // Sizes are written only when positive, so a 0-byte file leaves both size columns out.
            if (message.fileSize > 0) {
                contentValues.put("file_fileSize", message.fileSize);
            }
            if (message.thumbnailSize > 0) {
                contentValues.put("file_thumbnailSize", message.thumbnailSize);
            }
            if (!TextUtils.isEmpty(message.path)) {
                contentValues.put("file_path", message.path);
            }
            if (!TextUtils.isEmpty(message.hash)) {
                contentValues.put("file_hash", message.hash);
            }
            if (!TextUtils.isEmpty(message.fileLocalPath)) {
                contentValues.put("file_fileLocalPath", message.fileLocalPath);
            }
            if (!TextUtils.isEmpty(message.thumbnailFileLocalPath)) {
                contentValues.put("file_thumbnail_fileLocalPath", message.thumbnailFileLocalPath);
            }
            if (!TextUtils.isEmpty(message.date)) {
                contentValues.put("file_date", message.date);
            }
            if (!TextUtils.isEmpty(message.desc)) {
                contentValues.put("file_desc", message.desc);
            }
            // The two flags are always written, whatever the message type.
            contentValues.put("file_offline", message.offline);
            contentValues.put("file_createThumbnail", message.createThumbnail);
            if (!TextUtils.isEmpty(message.key)) {
                contentValues.put("file_key", message.key);
            }
            if (!TextUtils.isEmpty(message.key2)) {
                contentValues.put("file_key2", message.key2);
            }
            if (!TextUtils.isEmpty(message.uploadURL)) {
                contentValues.put("file_uploadURL", message.uploadURL);
            }
            if (!TextUtils.isEmpty(message.downloadURL)) {
                contentValues.put("file_downloadURLL", message.downloadURL);
            }
            // file_status is written only when a transfer status exists; it stores the enum's
            // toString value.
            if (message.status != null) {
                contentValues.put("file_status", message.status.toString());
            }
            if (!TextUtils.isEmpty(message.errorInfo)) {
                contentValues.put("file_errorInfo", message.errorInfo);
            }

            Log4j.debug("~~~~ enter doSaveMessageToDB method ~~~~loginUserName=" + loginUserName());
            try {
                Uri uri = mContentResolver.insert(ProviderConfig.SEIMFriendsMessageConfig.CONTENT_URI, contentValues);
                long longValue = (ContentUris.parseId(uri));
                String resString = String.valueOf(longValue);
                // Sets the pending count from the first five digits of the id, as the other
                // inserts do. The message index is only logged.
                newMesgCount = Long.parseLong(resString.substring(0, 5)) - 10000L;
                Log4j.debug("~~~~~~  doSaveMessageToDB newMesgCount=" + newMesgCount);
                long lastMsgIndex = (Long.parseLong(resString.substring(5)));
                lastMsgIndex = lastMsgIndex - 100000000L;
                Log4j.debug("~~~~~~  doSaveMessageToDB lastMsgIndex=" + lastMsgIndex);
            } catch (Exception e) {
                Log4j.printStackTrace(e);
            }

        }
    }

    /**
     * Runs on the looper of the thread that creates the manager. Each change notification sends
     * newMesgCount to imMessageListener as response (1, 1, Long) and then resets it. For example,
     * after an insert whose id splits to 3, the listener gets 3; after a status update, it gets 0.
     */
    class MessageContentObserver extends ContentObserver {
        private Context mContext;

        public MessageContentObserver(Context context) {
            // Each change to CONTENT_URI triggers one callback, with no batching.
            super(new Handler());
            mContext = context;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (imMessageListener != null) {
                Log4j.debug("~~~~~~  ContentObserver newMesgCount=" + newMesgCount);
                long result = (newMesgCount);
                Log4j.debug("~~~~~~  ContentObserver result=" + result);
                SEIMSdk.SEIMMessageListener.MessageResponse response = new SEIMSdk.SEIMMessageListener.MessageResponse(1, 1, Long.valueOf(result));
                imMessageListener.messageNotify(response);
                // Resetting after each report means a later update notification reports 0 instead
                // of repeating the last insert's count.
                newMesgCount = defaultValue;
            } else {
                Log4j.debug("~~~~~~  ContentObserver imMessageListener is null ");
            }

        }
    }

    /**
     * Assigned in the constructor and registered there for the manager's lifetime.
     */
    private MessageContentObserver messageContentObserver;
    /**
     * Must stay declared before newMesgCount: Java rejects a field initializer that reads a field
     * declared later, so the next line can start at 0 only because of this order.
     */
    private int defaultValue = 0;
    /**
     * Written by the packet-listener thread and by worker threads, and read by the observer, with
     * no synchronization. It holds only the value of the most recent write.
     */
    private long newMesgCount = defaultValue;
}
