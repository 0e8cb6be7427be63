/*
 * Manages XMPP multi-user chat rooms through Smack and mirrors them into three content-provider
 * tables: rooms, room members and room messages, with most text columns passed through
 * AESUtil.encryptPassword before they are stored or matched. Incoming room traffic arrives through
 * the InvitationListener added in registerInviteMessageListener and through presenceProcessPacket
 * and messageProcessPacket, which SEIMChatManager calls once this manager is registered with it.
 * Most public operations run on a new worker thread, then post a Message whose what code picks, in
 * discussionManagerHandler, the callback stored by the latest call of that operation. Inserts and
 * updates set the shared newMesgCount just before the provider reports a change, and
 * MessageContentObserver passes that value to imMessageListener. getInstance must come first and
 * registerSEIMMucUserListener needs a live connection, or no room events are received.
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
import com.solveren.im.cache.memory.RoomInfoMemoryCache;
import com.solveren.im.cache.memory.VCardMemoryCache;
import com.solveren.im.db.ProviderConfig;
import com.solveren.im.entry.SEIMDiscussionMemberInfo;
import com.solveren.im.entry.SEIMFileTransferInfo;
import com.solveren.im.entry.SEIMMUCUser;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.entry.SEIMResponse;
import com.solveren.im.entry.SEIMRoomInfo;
import com.solveren.im.entry.SEIMVCard;
import com.solveren.im.module.config.DiscussionConfiguration;
import com.solveren.im.module.extension.DiscussionMessageExtraExtension;
import com.solveren.im.module.extension.UserInfoExt;
import com.solveren.im.service.SEIMService;
import com.solveren.im.utils.AESUtil;
import com.solveren.im.utils.DateUtil;
import com.solveren.im.utils.MimeTypeUtil;
import com.solveren.im.utils.SEIMSdkHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.delay.packet.DelayInfo;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.disco.packet.DiscoverItems;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.muc.packet.MUCAdmin;
import org.jivesoftware.smackx.muc.packet.MUCInitialPresence;
import org.jivesoftware.smackx.muc.packet.MUCOwner;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

/**
 * Manages discussion (multi-user chat) rooms, their members and messages.
 */
public class SEIMDiscussionManager implements SEIMChatManager.SEIMMucUserListener {

	/**
	 * Handler code 1. The same value is also the listener response type for an invitation, whether
	 * the invite is handed over directly or reported after an automatic join.
	 */
	public final static int TYPE_RECEIVED_INVITE_JOIN_DISCUSSION = 1;

	/**
	 * Handler code 2, posted by discussionDestroyNotifyToDB when the logged-in user leaves a room;
	 * the handler passes it to the listener as type 3, the same type presenceProcessPacket uses
	 * for a destroy sent by the server.
	 */
	public final static int TYPE_DISCUSSION_DESTROY = 2;

	/**
	 * Created lazily by getInstance and dropped by release; a later getInstance builds a new
	 * manager with its own handler and content observer.
	 */
	private static SEIMDiscussionManager imDiscussionManager;

	/**
	 * Source of both the content resolver and the XMPP connection; the connection is fetched again
	 * on every use because it can be null or be replaced while the service is running.
	 */
	private SEIMService seIMService;

	/**
	 * Set each time registerInviteMessageListener runs; that listener is what gets added to the
	 * connection.
	 */
	private InvitationListener invitationListener;

	/**
	 * Used only by registerDiscoveryItemsPacketListener, which removes the previous listener
	 * before adding a new one, so at most one is active.
	 */
	private PacketListener mDiscoveryItemsPacketListener;

	/**
	 * Receives room events with these response types: 1 invitation, 3 room destroyed, 4 member
	 * joined, 5 member left, 6 room status code. Types 4 and 5 and the automatic-join case of 1
	 * arrive through the handler; the others are called directly on the thread that delivered the
	 * stanza.
	 */
	private SEIMSdk.SEIMDiscussionListener mDiscussionListener;

	/**
	 * Receives MessageResponse(2, 1, count) from the content observer and MessageResponse(2, 3,
	 * fileInfo) after each incoming file-transfer stanza is processed.
	 */
	public SEIMSdk.SEIMMessageListener imMessageListener;

	/**
	 * Each callback field below holds the callback of the latest call to its operation; if a
	 * second call starts before the first result is posted, both results go to the newer callback.
	 */
	private SEIMSdk.SEIMOperationCallback getJoinedRoomsListCallback;

	/**
	 * Receives handler code 3, the page of stored messages from queryChatMessageByLimit; this code
	 * is unrelated to listener type 3.
	 */
	private SEIMSdk.SEIMOperationCallback chatMsgListCallback;

	private SEIMSdk.SEIMOperationCallback queryDiscussionListCallback;

	private SEIMSdk.SEIMOperationCallback queryDiscussionByRoomIdCallback;

	private SEIMSdk.SEIMOperationCallback getModeratorsCallback;

	private SEIMSdk.SEIMOperationCallback getParticipantsCallback;

	private SEIMSdk.SEIMOperationCallback joinDiscussionCallback;

	/**
	 * Receives handler code 25 with the member list that syncDiscussionMembers(String, callback)
	 * fetched without storing it.
	 */
	private SEIMSdk.SEIMOperationCallback syncDiscussionMembersCallback;

	/**
	 * Receives handler code 55; modifyDiscussionConfigration replaces it with null when it
	 * triggers its own refresh of the room information.
	 */
	private SEIMSdk.SEIMOperationCallback syncDiscussionByRoomIdCallback;

	private SEIMSdk.SEIMOperationCallback inviteUserJoinCallback;

	private SEIMSdk.SEIMOperationCallback createDiscussionCallback;

	private SEIMSdk.SEIMOperationCallback changeNicknameCallback;

	private SEIMSdk.SEIMOperationCallback kickParticipantCallback;

	private SEIMSdk.SEIMOperationCallback destroyDiscussionCallback;

	private SEIMSdk.SEIMOperationCallback modifyDiscussionConfigrationCallback;

	private SEIMSdk.SEIMOperationCallback sendNotificationOfConfigrationChangeCallback;

	/**
	 * Resolver for the three tables: SEIMDiscussionConfig holds rooms,
	 * SEIMDiscussionMemberInfoConfig holds members and SEIMDiscussionMessageConfig holds messages.
	 */
	private final ContentResolver mContentResolver;

	/**
	 * Registered on the room-message URI in the constructor and never unregistered in the code
	 * shown here.
	 */
	private MessageContentObserver messageContentObserver;

	// Reports discussion message table changes to the message listener
	class MessageContentObserver extends ContentObserver {
		/**
		 * The context is not used; new Handler() binds onChange delivery to the looper of the
		 * thread that constructs the manager.
		 */
		public MessageContentObserver(Context context) {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			// Reads newMesgCount, set by the writer just before the provider change, and resets it
			// to 0 only after notifying, so a change reported while no listener is set leaves the
			// count for the next notification. Inserts set a count derived from the row id;
			// updates set 0 first, so an update reaches the listener as MessageResponse(2, 1, 0).
			super.onChange(selfChange);
			if (imMessageListener != null) {
				Log4j.debug("~~~~~~  ContentObserver newMesgCount="
						+ newMesgCount);
				long result = newMesgCount;
				Log4j.debug("~~~~~~  ContentObserver result=" + result);
				SEIMSdk.SEIMMessageListener.MessageResponse response = new SEIMSdk.SEIMMessageListener.MessageResponse(
						2, 1, Long.valueOf(result));
				imMessageListener.messageNotify(response);
				newMesgCount = defaultValue;
			} else {
				Log4j.debug("~~~~~~  ContentObserver imMessageListener is null ");
			}
		}
	}

	/**
	 * Created by a field initializer, so it is bound to the looper of the thread that runs the
	 * constructor; results that worker threads post here reach callbacks on that thread. Each case
	 * checks its callback for null, so a result with no callback set is dropped.
	 */
	private Handler discussionManagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TYPE_RECEIVED_INVITE_JOIN_DISCUSSION:
				if (mDiscussionListener != null) {
					mDiscussionListener
							.response(TYPE_RECEIVED_INVITE_JOIN_DISCUSSION,
									msg.obj);
				}
				break;
			// Destroy results from discussionDestroyNotifyToDB are renumbered from 2 to 3 so the
			// listener sees one type for every kind of destroy.
			case TYPE_DISCUSSION_DESTROY:
				if (mDiscussionListener != null) {
					mDiscussionListener.response(3, msg.obj);
				}
				break;
			// Code 4 comes from saveDiscussionMemberInfo with a SEIMJoin, and code 5 from
			// memberLeaveNotifyToDB with a SEIMLeave.
			case 4:
				if (mDiscussionListener != null) {
					mDiscussionListener.response(4, msg.obj);
				}
				break;
			case 5:
				if (mDiscussionListener != null) {
					mDiscussionListener.response(5, msg.obj);
				}
				break;
			case 16:
				if (getJoinedRoomsListCallback != null) {
					getJoinedRoomsListCallback.response(16, msg.obj);
				}
				break;
			// Code 3 is the result of queryChatMessageByLimit; msg.obj is null when no messages
			// matched.
			case 3:
				if (chatMsgListCallback != null) {
					chatMsgListCallback.response(3, msg.obj);
				}
				break;
			case 20:
				if (queryDiscussionListCallback != null) {
					queryDiscussionListCallback.response(20, msg.obj);
				}
				break;
			case 21:
				if (queryDiscussionByRoomIdCallback != null) {
					queryDiscussionByRoomIdCallback.response(21, msg.obj);
				}
				break;
			case 32:
				if (getModeratorsCallback != null) {
					getModeratorsCallback.response(32, msg.obj);
				}
				break;
			case 33:
				if (getParticipantsCallback != null) {
					getParticipantsCallback.response(33, msg.obj);
				}
				break;
			case 24:
				if (joinDiscussionCallback != null) {
					joinDiscussionCallback.response(24, msg.obj);
				}
				break;
			case 23:
				if (createDiscussionCallback != null) {
					createDiscussionCallback.response(23, msg.obj);
				}
				break;
			case 36:
				if (destroyDiscussionCallback != null) {
					destroyDiscussionCallback.response(36, msg.obj);
				}
				break;
			case 38:
				if (inviteUserJoinCallback != null) {
					inviteUserJoinCallback.response(38, msg.obj);
				}
				break;
			case 37:
				if (changeNicknameCallback != null) {
					changeNicknameCallback.response(37, msg.obj);
				}
				break;
			case 39:
				if (kickParticipantCallback != null) {
					kickParticipantCallback.response(39, msg.obj);
				}
				break;
			case 25:
				if (syncDiscussionMembersCallback != null) {
					syncDiscussionMembersCallback.response(25, msg.obj);
				}
				break;
			// Code 55 comes from syncDiscussionInfoByRoomId. Before the callback runs, the room
			// name is written to the local room row and to the session list, on this handler
			// thread.
			case 55:
				Object obj = msg.obj;
				// msg.obj is null when the disco query failed; the local updates are skipped, but
				// the callback below is still called with null.
				if (obj != null && obj instanceof SEIMRoomInfo) {
					SEIMRoomInfo roomInfo = (SEIMRoomInfo) obj;
					if (roomInfo != null) {
						updateRoomInfo(roomInfo);
					}
					// An empty name, for example when the disco reply had no identity, leaves the
					// session name unchanged, although updateRoomInfo above still writes it.
					if (!TextUtils.isEmpty(roomInfo.roomName)) {
						SEIMMessageManager.getInstance(seIMService)
								.updateDiscussionSessionRoomName(
										roomInfo.roomId, roomInfo.roomName);
					}
				}
				if (syncDiscussionByRoomIdCallback != null) {
					syncDiscussionByRoomIdCallback.response(55, msg.obj);
				}
				break;
			case 53:
				if (modifyDiscussionConfigrationCallback != null) {
					modifyDiscussionConfigrationCallback.response(53, msg.obj);
				}
				break;
			case 54:
				if (sendNotificationOfConfigrationChangeCallback != null) {
					sendNotificationOfConfigrationChangeCallback.response(54,
							msg.obj);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Value that newMesgCount is reset to after every update and after each observer notification.
	 */
	private int defaultValue = 0;

	/**
	 * Shared by the worker threads that write rows and the observer's onChange on the handler
	 * thread; the listener receives whatever value the last writer left when the change is
	 * delivered.
	 */
	private long newMesgCount = defaultValue;

	private SEIMDiscussionManager(SEIMService seIMService) {
		this.seIMService = seIMService;
		this.mContentResolver = seIMService.getContentResolver();
		messageContentObserver = new MessageContentObserver(seIMService);
		// notifyForDescendants is false, so only changes reported for exactly this URI trigger
		// onChange, not changes on URIs below it.
		Uri observerChatMessageUri = ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI;
		this.mContentResolver.registerContentObserver(observerChatMessageUri,
				false, messageContentObserver);
	}

	/**
	 * The argument is used only on the first call; later calls return the existing manager,
	 * whatever service they pass.
	 */
	public static SEIMDiscussionManager getInstance(SEIMService seIMService) {
		if (imDiscussionManager == null) {
			imDiscussionManager = new SEIMDiscussionManager(seIMService);
		}
		return imDiscussionManager;
	}

	/**
	 * Only drops the reference; the content observer, the invitation listener and the MUC user
	 * listener registered through this instance stay registered.
	 */
	public synchronized static void release() {
		imDiscussionManager = null;
	}

	public void setDiscussionListener(
			SEIMSdk.SEIMDiscussionListener mDiscussionListener) {
		this.mDiscussionListener = mDiscussionListener;
	}

	/**
	 * Both listeners need a connection, so this returns early without registering anything when
	 * the service or its connection is null. Each call adds a new invitation listener, and the
	 * previous one is not removed.
	 */
	public synchronized void registerSEIMMucUserListener() {
		if (seIMService == null) {
			Log4j.debug("~~~~ registerSEIMDiscussionListener  fail seIMService is null");
			return;
		}
		if (seIMService.getXmppConnection() == null) {
			Log4j.debug("~~~~ registerSEIMDiscussionListener  fail xmppConnection is null");
			return;
		}
		registerInviteMessageListener();
		registerMucUserListener();
	}

	/**
	 * Listens for every DiscoverItems packet on the connection and only logs it; any listener
	 * added earlier by this method is removed first.
	 */
	@SuppressWarnings("unused")
	private void registerDiscoveryItemsPacketListener() {
		if (mDiscoveryItemsPacketListener != null) {
			seIMService.getXmppConnection().removePacketListener(
					mDiscoveryItemsPacketListener);
		}
		PacketFilter packetFilter = new PacketTypeFilter(DiscoverItems.class);
		mDiscoveryItemsPacketListener = new PacketListener() {
			@Override
			public void processPacket(Packet packet)
					throws SmackException.NotConnectedException {
				DiscoverItems discoverItems = (DiscoverItems) packet;
				Log4j.debug("");
				Log4j.debug("");
				Log4j.debug("~~~~ registerDiscoveryItemsPacketListener discoverItems processPacket~~~~~~");
				Log4j.debug("~~~~ discoverItems.getType="
						+ discoverItems.getType());
				Log4j.debug("~~~~ discoverItems.getFrom="
						+ discoverItems.getFrom());
				Log4j.debug("~~~~ discoverItems.getTo="
						+ discoverItems.getTo());
				if (discoverItems.getError() != null) {
					discoverItems.getError().getType();
					discoverItems.getError().getMessage();
				}
			}
		};
		seIMService.getXmppConnection().addPacketListener(
				mDiscoveryItemsPacketListener, packetFilter);
	}

	/**
	 * The listener runs on the Smack thread that delivered the invitation; with auto-join
	 * configured it starts a join on a new thread, otherwise it hands the invite to the listener
	 * directly.
	 */
	private void registerInviteMessageListener() {
		invitationListener = new InvitationListener() {
			@Override
			public void invitationReceived(XMPPConnection conn, String room,
					String inviter, String reason, String password,
					org.jivesoftware.smack.packet.Message message) {

				Log4j.debug("");
				Log4j.debug("");
				Log4j.debug("~~~~ received new invite message fromRoom=" + room
						+ ",  inviter=" + inviter + ",  reason=" + reason);
				Log4j.debug("~~~~ messageBody~~~~~~");
				Log4j.debug("~~~~ Message.info.Type.name="
						+ message.getType().name());
				Log4j.debug("~~~~ Message.info.To=" + message.getTo());
				Log4j.debug("~~~~ Message.info.Language="
						+ message.getLanguage());
				Log4j.debug("~~~~ Message.info.From=" + message.getFrom());
				Log4j.debug("~~~~ Message.info.Body=" + message.getBody());
				Log4j.debug("~~~~ Message.info.subject=" + message.getSubject());
				Log4j.debug("~~~~ Message.info.PacketId="
						+ message.getPacketID());
				Log4j.debug("~~~~ Message.info.Thread=" + message.getThread());
				Log4j.debug("~~~~ Message.info.Xmlns=" + message.getXmlns());
				Log4j.debug("");
				Log4j.debug("");

				// join automatically if configured, otherwise hand the invite to the listener
				if (SEIMSdk.getConfigInstance().isAutoJoinDiscussion()) {
					Log4j.debug("~~~\u4f5c\u81ea\u52a8\u52a0\u5165\u5904\u7406");
					// joinDiscussion posts handler code 1 with a SEIMInvite naming the logged-in
					// user when the join succeeds, and code 1 with a null object when it fails.
					joinDiscussion(conn, room, inviter, reason, password);
				} else {
					// Without a listener set, an invitation that is not auto-joined is dropped.
					if (mDiscussionListener != null) {
						SEIMMUCUser.SEIMInvite invite = new SEIMMUCUser.SEIMInvite(
								room, reason);
						mDiscussionListener.response(
								TYPE_RECEIVED_INVITE_JOIN_DISCUSSION, invite);
					}
				}
			}
		};
		MultiUserChat.addInvitationListener(seIMService.getXmppConnection(),
				invitationListener);
	}

	/**
	 * Registers this manager with SEIMChatManager so that room presences and messages reach
	 * presenceProcessPacket and messageProcessPacket; if the chat manager is null, nothing is
	 * registered.
	 */
	private void registerMucUserListener() {
		SEIMChatManager manager = SEIMSdk.getInstance().getSEIMChatManager();
		if (manager != null) {
			manager.registerMucUserListener(this);
		}
	}

	public void setMessageListener(
			SEIMSdk.SEIMMessageListener imMessageListener) {
		this.imMessageListener = imMessageListener;
	}

	@Override
	public void presenceProcessPacket(Presence presence) {
		Log4j.debug("~~~~ SEIMDiscussionManager presenceProcessPacket ");
		MUCUser mucUser = (MUCUser) presence
				.getExtension("http://jabber.org/protocol/muc#user");
		if (mucUser != null) {
			// A destroy without a jid is given the presence sender as its jid. The room id is
			// always taken from the presence sender below.
			if (mucUser.getDestroy() != null
					&& TextUtils.isEmpty(mucUser.getDestroy().getJid())) {
				mucUser.getDestroy().setJid(presence.getFrom());
			}
			// Sets the jid before the destroy is read, so the log below and any later reader of
			// the destroy never see an empty jid.
			MUCUser.Destroy destroy = mucUser.getDestroy();
			if (destroy != null) {
				Log4j.debug("~~~~ destroy.getJid()=" + destroy.getJid());
				Log4j.debug("~~~~ destroy.getReason()=" + destroy.getReason());
				if (!TextUtils.isEmpty(presence.getFrom())) {
					String[] roomIds = presence.getFrom().split("/");
					Log4j.debug("~~~~ roomIds.length=" + roomIds.length);
					if (roomIds != null && roomIds.length > 0) {
						String roomId = roomIds[0];
						Log4j.debug("~~~~ parseNameFromJid=" + roomId);
						deleteDiscussionByRoomId(roomId);
					}
				}
				if (mDiscussionListener != null) {
					// the listener takes from as the room id (IMApplication clears the room's data by it)
					SEIMMUCUser.SEIMDestroy imDestroy = new SEIMMUCUser.SEIMDestroy(
							SEIMSdkHelper.getFirstFromJid(presence.getFrom()), destroy.getReason());
					// Called directly, not through the handler, so the listener runs on the Smack
					// delivery thread.
					mDiscussionListener.response(3, imDestroy);
				}
			} else {
				// From a presence such as room/nick, fromJid is used as the room id and
				// fromUserJid as the member jid in the rows and notices below.
				String from = presence.getFrom();
				String to = presence.getTo();
				Log4j.debug("~~~~ from=" + from);
				Log4j.debug("~~~~ to=" + to);
				Presence.Type type = presence.getType();
				MUCUser.Item item = mucUser.getItem();
				String fromJid = SEIMSdkHelper.getFirstFromJid(from);
				String fromUserJid = SEIMSdkHelper.getLastFromJid(from);
				Log4j.debug("~~~~ fromJid=" + fromJid);
				Log4j.debug("~~~~ fromUserJid=" + fromUserJid);
				Log4j.debug("~~~~ item.jid=" + item.getJid()
						+ ",  item.affiliation=" + item.getAffiliation()
						+ ",  role=" + item.getRole() + ",  actor="
						+ item.getActor());
				if (type == Presence.Type.available) {
					Log4j.debug("~~~~ available");
					// The existence check runs on the calling thread; saveDiscussionMemberInfo
					// then inserts on its own thread and posts handler code 4.
					if (!queryDiscussionMemberByUserJid(fromJid, fromUserJid)) {
						SEIMDiscussionMemberInfo info = new SEIMDiscussionMemberInfo();
						info.affiliation = item.getAffiliation();
						info.roomId = fromJid;
						info.userJid = fromUserJid;
						saveDiscussionMemberInfo(info);
					} else {
						Log4j.debug("~~~~ fromJid=" + fromJid
								+ " ,  fromUserJid=" + fromUserJid
								+ " already contain in db");
					}
				} else if (type == Presence.Type.unavailable) {
					Log4j.debug("~~~~ unavailable");
					// Only presences where the item carries affiliation "none" and role "none" are
					// acted on; an ordinary unavailable presence keeps the member row.
					if ("none".equals(item.getAffiliation())
							&& "none".equals(item.getRole())) {
						Log4j.debug("~~~~ item.getJid()=" + item.getJid());
						String loginUserName = SEIMSdk.getInstance()
								.getProperty("loginUserName");
						// When the logged-in user is the one affected, the room itself is dropped
						// locally (handler code 2); for anyone else only that member's row is
						// removed (handler code 5).
						if (fromUserJid.equals(loginUserName)) {
							discussionDestroyNotifyToDB(fromJid);
						} else {
							SEIMMUCUser.SEIMLeave result = new SEIMMUCUser.SEIMLeave();
							result.actor = item.getActor();
							result.affiliation = item.getAffiliation();
							result.roomId = fromJid;
							result.fromUserJid = fromUserJid;
							result.leaveUserJid = fromUserJid;
							memberLeaveNotifyToDB(result);
						}
					}
				}
			}
		}
	}

	/**
	 * Runs on a new thread. The member row is deleted only if it exists, and the room's
	 * membersCount is then recounted; handler code 5 is posted with the leave in every case, even
	 * when no row existed or the delete threw.
	 */
	private void memberLeaveNotifyToDB(final SEIMMUCUser.SEIMLeave leave) {
		Thread notifyThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 5;
				Log4j.debug("~~~~ queryDiscussionMemberByUserJid  roomId="
						+ leave.roomId + ", fromUserJid=" + leave.fromUserJid);
				try {
					if (queryDiscussionMemberByUserJid(leave.roomId,
							leave.fromUserJid)) {
						deleteDiscussionMember(leave.roomId, leave.fromUserJid);
						// The count is recomputed from the rows that remain rather than
						// decremented, so it matches the table even after duplicate leaves.
						List<SEIMDiscussionMemberInfo> memberInfos = queryDiscussionMembersByRoomId(leave.roomId);
						updateDiscussionMembersCount(leave.roomId,
								memberInfos.size());
					}
				} catch (Exception e) {
					Log4j.debug("~~~~ memberLeaveNotifyToDB error errorInfo="
							+ e.getLocalizedMessage());
				}
				msg.obj = leave;
				discussionManagerHandler.sendMessage(msg);
			}
		});
		notifyThread.start();
	}

	/**
	 * Runs on a new thread: deletes the room row and all its member rows, ignores any exception,
	 * and always posts handler code 2 with a destroy whose reason is "".
	 */
	private void discussionDestroyNotifyToDB(final String fromJid) {
		Thread notifyThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 2;
				SEIMMUCUser.SEIMDestroy imDestroy = new SEIMMUCUser.SEIMDestroy(
						fromJid, "");
				msg.obj = imDestroy;
				try {
					deleteDiscussionByRoomId(fromJid);
					clearDiscussionMembers(fromJid);
				} catch (Exception e) {
				}
				discussionManagerHandler.sendMessage(msg);
			}
		});
		notifyThread.start();
	}

	@Override
	public void messageProcessPacket(
			org.jivesoftware.smack.packet.Message message,
			SEIMFileTransferInfo info) {
		Log4j.debug("~~~~ SEIMDiscussionManager messageProcessPacket ");
		// A null info means a plain text message. A file offer in state ask is answered with
		// accept automatically when the configuration allows it, without storing anything
		// (updateToDB false); every other file stanza is stored or updated by
		// fileTransferMessageHandle.
		if (info == null) {
			chatMessageHandle(message);
		} else {
			if (info.status == SEIMFileTransferInfo.Status.ask
					&& SEIMSdk.getConfigInstance().isAutoReceiverFile()) {
				info.status = SEIMFileTransferInfo.Status.accept;
				// The accept is addressed to the room part of the sender, so it goes back to the
				// room as a groupchat message.
				info.to = SEIMSdkHelper.getFirstFromJid(message.getFrom());
				sendFileTransferMessage(info, false);
			} else {
				fileTransferMessageHandle(message, info);
			}
		}
	}

	/**
	 * Stores one incoming room text message and raises a notification. Status stanzas, the user's
	 * own echoes and messages without a room are not stored; the sending time comes from the delay
	 * stamp when there is one, otherwise from the current time.
	 */
	private void chatMessageHandle(org.jivesoftware.smack.packet.Message message) {
		String remoteTime = "";
		DelayInfo timestamp = (DelayInfo) message.getExtension("delay",
				"urn:xmpp:delay");
		// Only delayed messages with an empty body are dropped here; an undelayed message with an
		// empty body is still stored.
		if (timestamp != null) {
			Date date = timestamp.getStamp();
			// The delay stamp is formatted in the device's default time zone.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			remoteTime = simpleDateFormat.format(date);
			Log4j.debug("~~~~ remoteTime=" + remoteTime);
			if (TextUtils.isEmpty(message.getBody())) {
				Log4j.debug("~~~~ return for empty chatMessage ");
				return;
			}
		}
		String currentTime = DateUtil.date2Str(Calendar.getInstance());
		if (TextUtils.isEmpty(remoteTime)) {
			remoteTime = currentTime;
		}
		String fromJID = "";
		String userJid = "";
		String from = message.getFrom();
		if (!TextUtils.isEmpty(from)) {
			String[] res = from.split("/");
			fromJID = res[0];
			if (res.length > 1) {
				userJid = res[1];
			}
		}
		Log4j.debug("~~~~ fromJID=" + fromJID + ",  userJid=" + userJid);
		String loginUserName = SEIMSdk.getInstance().getProperty(
				"loginUserName");
		// Skips the room's echo of the logged-in user's own messages, which are stored when they
		// are sent, and any message with no sender.
		if (loginUserName.equals(userJid) || TextUtils.isEmpty(fromJID)) {
			return;
		}
		MUCUser mucUser = (MUCUser) message
				.getExtension("http://jabber.org/protocol/muc#user");
		// A message carrying a muc#user status is reported to the listener as type 6 and is not
		// stored.
		if (mucUser != null) {
			MUCUser.Status status = mucUser.getStatus();
			if (status != null) {
				Log4j.debug("~~~~ status.getCode()=" + status.getCode());
				if (mDiscussionListener != null) {
					SEIMMUCUser.SEIMStatus imStatus = new SEIMMUCUser.SEIMStatus(
							fromJID, userJid, status.getCode());
					mDiscussionListener.response(6, imStatus);
				}
				return;
			}
		}
		// Whether the configured chat screen is the top activity; it decides both the read status
		// below and whether a system notification is shown.
		boolean cahtActivity = false;
		String chatActivityClassName = SEIMSdk.getInstance().getProperty(
				"key_chat_activity_classname");
		if (SEIMSdkHelper.isTopActivity(seIMService, chatActivityClassName)) {
			cahtActivity = true;
		}
		ContentValues value = new ContentValues();
		// Category 32 marks rows as room messages; the read-status queries and doSaveMessageToDB
		// use the same value.
		value.put("cm_category", 32);
		int cmType = 1;
		String roomName = fromJID;
		String isPersistent = Boolean.toString(Boolean.TRUE);
		// The extension may override type, room name and persistence. A non-numeric type throws
		// before roomName and isPersistent are read, so all three keep their defaults: type 1, the
		// room jid as name, and "true".
		try {
			DiscussionMessageExtraExtension packetExtension = (DiscussionMessageExtraExtension) message
					.getExtension("extra",
							"http://www.solveren.com/discussion-message-extra");
			if (packetExtension != null) {
				if (!TextUtils.isEmpty(packetExtension.getType())) {
					cmType = Integer.parseInt(packetExtension.getType());
				}
				if (!TextUtils.isEmpty(packetExtension.getRoomName())) {
					roomName = packetExtension.getRoomName();
				}
				if (!TextUtils.isEmpty(packetExtension.getIsPersistent())) {
					isPersistent = packetExtension.getIsPersistent();
				}
			}
		} catch (Exception e) {
			Log4j.printStackTrace(e);
		}
		value.put("cm_type", cmType);
		value.put("cm_direction", 0);
		// Text columns, including cm_owner through loginUserName, are stored in the form
		// AESUtil.encryptPassword returns; queries in this class match them by passing the same
		// values through encry.
		value.put("cm_jid", AESUtil.encryptPassword(fromJID));
		value.put("cm_user_jid", AESUtil.encryptPassword(userJid));
		value.put("cm_body", AESUtil.encryptPassword(message.getBody()));
		value.put("cm_subject", AESUtil.encryptPassword(message.getSubject()));
		value.put("cm_owner", loginUserName());
		value.put("cm_packetid", message.getPacketID());
		String userName = "";
		String friendNickName = "";
		try {
			UserInfoExt userInfoExtExtension = (UserInfoExt) message
					.getExtension("userinfo",
							"http://wwww.solveren.com/user-info");
			// Without the userinfo extension, the sender's name and nickname are stored from empty
			// strings.
			if (userInfoExtExtension != null) {
				userName = userInfoExtExtension.getName();
				friendNickName = userInfoExtExtension.getNickName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		value.put("extra", AESUtil.encryptPassword(userName));
		value.put("friendNickName", AESUtil.encryptPassword(friendNickName));
		value.put("roomName", AESUtil.encryptPassword(roomName));
		value.put("isPersistent", isPersistent);
		// The status is 0, the value setMessageStatusRead writes, only when the chat screen is on
		// top and either no current chat is recorded or it is this room; otherwise 1. For example,
		// screen on top while viewing another room gives 1.
		int status = 1;
		if (cahtActivity) {
			status = 0;
			String currentChatUserJid = SEIMSdk.getInstance().getProperty(
					"key_chat_current_userjid");
			if (!TextUtils.isEmpty(currentChatUserJid)
					&& !fromJID.equals(currentChatUserJid)) {
				status = 1;
			}
		}
		value.put("cm_status", status);
		value.put("sendtime", remoteTime);
		try {
			Uri inUri = mContentResolver.insert(
					ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
					value);
			// The last path segment of the returned URI is split: its first five digits minus
			// 10000 become newMesgCount, and the rest minus 100000000 is the local message id. For
			// an id of 10003100000042, "10003" gives 3 and "100000042" gives 42. An id of fewer
			// than five digits throws and is caught below.
			long uriId = ContentUris.parseId(inUri);
			String resString = String.valueOf(uriId);
			newMesgCount = Long.parseLong(resString.substring(0, 5)) - 10000;
			Log4j.debug("~~~~~~  after insert newMesgCount=" + newMesgCount);
			long lastMsgIndex = Long.parseLong(resString.substring(5));
			Log4j.debug("~~~~~~  lastMsgIndex=" + (lastMsgIndex - 100000000));
			// The notification carries the raw body, while the stored copy is encrypted.
			newMessageNotify(fromJID, roomName, message.getBody(), 32,
					lastMsgIndex - 100000000, cahtActivity);
		} catch (Exception e) {
			Log4j.printStackTrace(e);
		}
	}

	/**
	 * Stores or updates one incoming room file-transfer stanza. A stanza with no local message id
	 * becomes a new row whose id is written back into info.messageIdForReceive; one with a known
	 * id updates that row's file columns. Afterwards imMessageListener gets MessageResponse(2, 3,
	 * info), except after an early return for the user's own echo.
	 */
	private void fileTransferMessageHandle(
			org.jivesoftware.smack.packet.Message message,
			SEIMFileTransferInfo info) {
		if (info == null) {
			return;
		}

		try {
			String fromJID = "";
			String userJid = "";
			String from = message.getFrom();
			if (!TextUtils.isEmpty(from)) {
				String[] res = from.split("/");
				fromJID = res[0];
				if (res.length > 1) {
					userJid = res[1];
				}
			}
			String loginUserName = SEIMSdk.getInstance().getProperty(
					"loginUserName");
			if (loginUserName.equals(userJid)) {
				return;
			}
			String remoteTime = "";
			DelayInfo timestamp = (DelayInfo) message.getExtension("delay",
					"urn:xmpp:delay");
			if (timestamp != null) {
				Date date = timestamp.getStamp();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				remoteTime = simpleDateFormat.format(date);
				Log4j.debug("~~~~ remoteTime=" + remoteTime);
			}
			if (TextUtils.isEmpty(remoteTime)) {
				String currentTime = DateUtil.date2Str(Calendar
						.getInstance());
				remoteTime = currentTime;
			}
			boolean cahtActivity = false;
			String chatActivityClassName = SEIMSdk.getInstance().getProperty(
					"key_chat_activity_classname");
			if (SEIMSdkHelper.isTopActivity(seIMService,
					chatActivityClassName)) {
				cahtActivity = true;
			}
			ContentValues value = new ContentValues();
			String localMessageId = info.messageIdForReceive;
			// Offers are matched by messageIdForReceive; accept, offline and error stanzas are
			// matched by messageId instead.
			if (SEIMFileTransferInfo.Status.accept == info.status
					|| SEIMFileTransferInfo.Status.offline == info.status
					|| SEIMFileTransferInfo.Status.error == info.status) {
				localMessageId = info.messageId;
			}
			if (TextUtils.isEmpty(localMessageId)) {
				Log4j.debug("~~~~~~ fileTransferMessageHandle localMessageId is empty ~~~~~~~~");
				value.put("cm_category", 32);
				int cmType = MimeTypeUtil.convertToCmType(info.mimeType);
				value.put("cm_type", cmType);
				value.put("cm_direction", 0);
				value.put("cm_jid", AESUtil.encryptPassword(fromJID));
				value.put("cm_user_jid", AESUtil.encryptPassword(userJid));
				value.put("cm_body",
						AESUtil.encryptPassword(message.getBody()));
				value.put("cm_subject",
						AESUtil.encryptPassword(message.getSubject()));
				value.put("cm_owner", loginUserName());
				value.put("cm_packetid", message.getPacketID());
				int status = 1;
				if (cahtActivity) {
					status = 0;
					String currentChatUserJid = SEIMSdk.getInstance()
							.getProperty("key_chat_current_userjid");
					if (!TextUtils.isEmpty(currentChatUserJid)
							&& !fromJID.equals(currentChatUserJid)) {
						status = 1;
					}
				}
				value.put("cm_status", status);
				value.put("sendtime", remoteTime);
				value.put("extra", AESUtil.encryptPassword(info.extra));
				value.put("friendNickName",
						AESUtil.encryptPassword(info.friendNickName));
				// When the stanza has no room name, the name held in RoomInfoMemoryCache for the
				// room is used; it stays empty if the room is not cached.
				String roomName = info.roomName;
				if (TextUtils.isEmpty(roomName)) {
					SEIMRoomInfo roomInfo = RoomInfoMemoryCache.getInstance()
							.get(fromJID);
					if (roomInfo != null
							&& !TextUtils.isEmpty(roomInfo.roomName)) {
						roomName = roomInfo.roomName;
					}
				}
				value.put("roomName", AESUtil.encryptPassword(roomName));
				value.put("isPersistent",
						Boolean.toString(Boolean
								.valueOf(info.isPersistent)));
				value.put("file_name", info.name);
				value.put("file_mimeType", info.mimeType);
				value.put("file_fileSize", info.fileSize);
				value.put("file_thumbnailSize", info.thumbnailSize);
				value.put("file_path", info.path);
				value.put("file_hash", info.hash);
				value.put("file_date", info.date);
				value.put("file_desc", info.desc);
				value.put("file_offline", Boolean.valueOf(info.offline));
				value.put("file_createThumbnail",
						Boolean.valueOf(info.createThumbnail));
				value.put("file_key", info.key);
				value.put("file_key2", info.key2);
				value.put("file_uploadURL", info.uploadURL);
				value.put("file_downloadURLL", info.downloadURL);
				value.put("file_status", info.status.toString());
				value.put("file_errorInfo", info.errorInfo);
				try {
					Uri inUri = mContentResolver.insert(
							ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
							value);
					long uriId = ContentUris.parseId(inUri);
					String resString = String.valueOf(uriId);
					newMesgCount = Long.parseLong(resString.substring(0, 5)) - 10000;
					Log4j.debug("~~~~~~  after insert newMesgCount="
							+ newMesgCount);
					long lastMsgIndex = Long.parseLong(resString.substring(5));
					Log4j.debug("~~~~~~  lastMsgIndex="
							+ (lastMsgIndex - 100000000));
					// The new local id is stored in info, so the listener below and later stanzas
					// for this transfer can refer to the row.
					info.messageIdForReceive = String
							.valueOf(lastMsgIndex - 100000000);
					// Types 2 and 3 get their own notification labels; type 5 and every other type
					// share the default label.
					String fileType = "[\u6587\u4ef6]";
					if (cmType == 2) {
						fileType = "[\u56fe\u7247]";
					} else if (cmType == 5) {
						fileType = "[\u6587\u4ef6]";
					} else if (cmType == 3) {
						fileType = "[\u8bed\u97f3]";
					}
					newMessageNotify(fromJID, roomName, fileType, 32,
							lastMsgIndex - 100000000, cahtActivity);
				} catch (Exception e) {
					Log4j.printStackTrace(e);
				}
			} else {
				Log4j.debug("~~~~~~ fileTransferMessageHandle localMessageId="
						+ localMessageId);
				// Each status writes only its own subset of columns; a status not listed here
				// leaves value empty. A stanza whose id is not stored changes nothing.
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
					mContentResolver.update(
							ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
							value, "_id=?", new String[] { localMessageId });
					// Set to 0 so that the observer reports this update as no new messages.
					newMesgCount = defaultValue;
				} else {
					Log4j.debug("~~~~~~ fileTransferMessageHandle localMessageId="
							+ localMessageId + ", not find in message table ~~~~~");
				}
			}
		} catch (Exception e) {
			Log4j.printStackTrace(e);
			Log4j.debug("~~~~ fileTransferMessageHandle fail error.info="
					+ e.getLocalizedMessage());
		}
		// Reached after the insert, after the update, and after any exception caught above, so the
		// listener is told about every processed file stanza.
		if (imMessageListener != null) {
			SEIMSdk.SEIMMessageListener.MessageResponse response = new SEIMSdk.SEIMMessageListener.MessageResponse(
					2, 3, info);
			imMessageListener.messageNotify(response);
		}
	}

	/**
	 * Does nothing when notifications are off or category 32 is filtered out. Otherwise, on the
	 * handler thread, it plays the configured ring unless silent mode is set or the resource id is
	 * not positive, and shows a system notification only when the chat screen is not on top.
	 */
	private void newMessageNotify(final String userJid,final String userName,final String content,final int type,final long messageId,final boolean cahtActivity) {
		boolean messageNotifyNo = SEIMSdk.getConfigInstance()
				.isMessageNotifyOn();
		Log4j.debug("~~~~ messageNotifyNo=" + messageNotifyNo);
		if (messageNotifyNo) {
			int filterMessageCategory = SEIMSdk.getConfigInstance()
					.getFilterMessageCategory();
			if (!SEIMMessage.containCategory(filterMessageCategory, type)) {
				discussionManagerHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean ringPlay = SEIMSdk.getConfigInstance()
								.isSlientNotify();
						Log4j.debug("~~~~ ringPlay=" + ringPlay);
						if (!ringPlay) {
							int ringResid = SEIMSdk.getConfigInstance()
									.getNotifyRingResid();
							if (ringResid > 0) {
								MediaPlayer.create(seIMService, ringResid)
										.start();
							}
						}
						if (!cahtActivity) {
							SEIMNotifyManager.getInstance(seIMService)
									.notifyClient(userJid, userName, content,
											type, messageId);
						}
					}
				});
			}
		}
	}

	/**
	 * Stores the transfer locally before sending it.
	 */
	public void sendFileTransferMessage(final SEIMFileTransferInfo fileInfo) {
		sendFileTransferMessage(fileInfo, true);
	}

	/**
	 * Runs on a new thread: optionally stores the transfer, waits 300 ms, then sends a groupchat
	 * message to fileInfo.to carrying fileInfo.toXML() as a "file" extension. With updateToDB the
	 * row's cm_sent_status becomes 0 after the send and 2 when not connected; without it nothing
	 * is written.
	 */
	public void sendFileTransferMessage(final SEIMFileTransferInfo fileInfo,
			final boolean updateToDB) {
		Log4j.debug("~~~~~~~sendAskForFileTransfer to=" + fileInfo.to
				+ ",  updateToDB=" + updateToDB);
		Thread sendFileTransferMessageThread = new Thread(new Runnable() {
			@Override
			public void run() {
				long messageId = -1;
				if (updateToDB) {
					messageId = saveFileTransferInfoToDB(fileInfo);
					Log4j.debug("~~~~~~~ after messageId=" + messageId
							+ "~~~~~~~~");
				}
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					Log4j.printStackTrace(e);
				}
				try {
					org.jivesoftware.smack.packet.Message newMessage = new org.jivesoftware.smack.packet.Message(
							fileInfo.to,
							org.jivesoftware.smack.packet.Message.Type.groupchat);
					// The body is fixed text; receivers take the transfer data from the extension.
					newMessage.setBody("file transfer default content");
					newMessage.addExtension(new PacketExtension() {
						@Override
						public CharSequence toXML() {
							return fileInfo.toXML();
						}

						@Override
						public String getNamespace() {
							return "http://wwww.solveren.com/file-transfer";
						}

						@Override
						public String getElementName() {
							return "file";
						}
					});
					seIMService.getXmppConnection().sendPacket(newMessage);
					Log4j.debug("~~~~~~~ send success ~~~~~~~~");
					if (updateToDB) {
						// messageId is -1 when the save failed, so "_id=-1" matches no row and the
						// status update changes nothing.
						ContentValues errorContentValues = new ContentValues();
						errorContentValues.put("cm_sent_status", 0);
						mContentResolver
								.update(ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
										errorContentValues, "_id=" + messageId,
										null);
						newMesgCount = defaultValue;
					}
				} catch (SmackException.NotConnectedException e) {
					Log4j.printStackTrace(e);
					if (updateToDB) {
						Log4j.debug("~~~~userJid="
								+ fileInfo.to
								+ "  filetransfer message send fail ~~~~error.info="
								+ e.getLocalizedMessage());
						ContentValues errorContentValues = new ContentValues();
						errorContentValues.put("cm_sent_status", 2);
						mContentResolver
								.update(ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
										errorContentValues, "_id=" + messageId,
										null);
						newMesgCount = defaultValue;
					}
				}
			}
		});
		sendFileTransferMessageThread.start();
	}

	/**
	 * Returns the local id of the row for this transfer, or -1. An accept is looked up by
	 * messageIdForReceive, anything else by messageId. An existing row is updated for download
	 * (sizes, status, cm_sent_status 1) or for a resent ask (cm_sent_status 1), and left alone
	 * otherwise. A given id with no row stores nothing and returns -1. An empty id inserts a new
	 * outgoing row and writes its id into fileInfo.messageId.
	 */
	private long saveFileTransferInfoToDB(SEIMFileTransferInfo fileInfo) {
		long lastMsgIndex = -1;
		if (fileInfo != null) {
			String messageId = fileInfo.messageId;
			if (SEIMFileTransferInfo.Status.accept == fileInfo.status) {
				messageId = fileInfo.messageIdForReceive;
			}
			if (!TextUtils.isEmpty(messageId)) {
				Log4j.debug("~~~~ messageId is not empty msgId=" + messageId);
				if (queryMessageByMessageId(messageId)) {
					Log4j.debug("~~~~ \u539f\u6765\u5df2\u7ecf\u5b58\u5728\u8be5\u6d88\u606f messageId=" + messageId);
					// The id is parsed before the status branches, so it is returned even when no
					// column is updated.
					lastMsgIndex = Long.parseLong(messageId);
					if (SEIMFileTransferInfo.Status.download == fileInfo.status) {
						ContentValues value = new ContentValues();
						value.put("cm_sent_status", 1);
						value.put("file_fileSize", fileInfo.fileSize);
						value.put("file_thumbnailSize", fileInfo.thumbnailSize);
						value.put("file_status", fileInfo.status.toString());
						Log4j.debug("~~~~ test before index=" + messageId);
						int index = mContentResolver.update(
								ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
								value, "_id=?", new String[] { messageId });
						Log4j.debug("~~~~ test before index=" + index);
						newMesgCount = defaultValue;
					} else if (SEIMFileTransferInfo.Status.ask == fileInfo.status
							&& fileInfo.doResend) {
						ContentValues value = new ContentValues();
						value.put("cm_sent_status", 1);
						mContentResolver.update(
								ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
								value, "_id=?", new String[] { messageId });
						newMesgCount = defaultValue;
					}
				} else {
					Log4j.debug("~~~~ \u672c\u5730\u6570\u636e\u5e93\u4e2d\u4e0d\u5b58\u5728id\u4e3a" + messageId
							+ "\u7684\u6d88\u606f~~~~");
				}
			} else {
				Log4j.debug("~~~~ \u539f\u6765\u4e0d\u5b58\u5728\u8be5\u6d88\u606f messageId=" + messageId);
				ContentValues value = new ContentValues();
				value.put("cm_category", 32);
				value.put("cm_type", MimeTypeUtil
						.convertToCmType(fileInfo.mimeType));
				// Direction 1 marks the row as outgoing; incoming rows written by the handlers
				// above use 0.
				value.put("cm_direction", 1);
				value.put("cm_jid", AESUtil.encryptPassword(fileInfo.to));
				value.put(
						"cm_user_jid",
						AESUtil.encryptPassword(SEIMSdk.getInstance()
								.getProperty("loginUserName")));
				value.put("cm_body", "");
				if (!TextUtils.isEmpty(fileInfo.extra)) {
					value.put("extra", AESUtil.encryptPassword(fileInfo.extra));
				}
				if (!TextUtils.isEmpty(fileInfo.friendNickName)) {
					value.put("friendNickName",
							AESUtil.encryptPassword(fileInfo.friendNickName));
				}
				if (!TextUtils.isEmpty(fileInfo.roomName)) {
					value.put("roomName",
							AESUtil.encryptPassword(fileInfo.roomName));
				}
				value.put("isPersistent",
						Boolean.toString(fileInfo.isPersistent));
				value.put("cm_owner", loginUserName());
				value.put("cm_status", 0);
				String currentTime = DateUtil.date2Str(Calendar
						.getInstance());
				value.put("sendtime", currentTime);
				// Rows start at cm_sent_status 1; sendFileTransferMessage later sets 0 on success
				// or 2 when not connected.
				value.put("cm_sent_status", 1);
				value.put("cm_delivery_status", 0);
				value.put("file_name", fileInfo.name);
				value.put("file_mimeType", fileInfo.mimeType);
				value.put("file_fileSize", fileInfo.fileSize);
				value.put("file_thumbnailSize", fileInfo.thumbnailSize);
				value.put("file_path", fileInfo.path);
				value.put("file_fileLocalPath", fileInfo.fileLocalPath);
				value.put("file_thumbnail_fileLocalPath",
						fileInfo.thumbnailFileLocalPath);
				value.put("file_desc", fileInfo.desc);
				value.put("file_date", currentTime);
				value.put("file_offline", fileInfo.offline);
				value.put("file_createThumbnail", fileInfo.createThumbnail);
				value.put("file_status", fileInfo.status.toString());
				try {
					Uri inUri = mContentResolver.insert(
							ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
							value);
					long uriId = ContentUris.parseId(inUri);
					String resString = String.valueOf(uriId);
					newMesgCount = Long.parseLong(resString.substring(0, 5)) - 10000;
					Log4j.debug("~~~~~~  save fileTransfer message newMesgCount="
							+ newMesgCount);
					// Same id split as in chatMessageHandle: for 10003100000042 the local id is
					// 42.
					lastMsgIndex = Long.parseLong(resString.substring(5))
							- 100000000;
					fileInfo.messageId = String.valueOf(lastMsgIndex);
					Log4j.debug("~~~~~~  save fileTransfer message lastMsgIndex="
							+ lastMsgIndex);
				} catch (Exception e) {
					Log4j.printStackTrace(e);
				}
			}
		}
		return lastMsgIndex;
	}

	/**
	 * Despite the name, it lists every room hosted on the MUC service. For each room it joins if
	 * needed, reads the room info, replaces the stored members, counts them and refreshes the
	 * memory cache, so each room costs several blocking round trips. It posts code 16 with the
	 * list, or with null when there is no connection, MUC is not enabled or a Smack exception
	 * stops the scan.
	 */
	public void getJoinedRoomsList(SEIMSdk.SEIMOperationCallback callback) {
		this.getJoinedRoomsListCallback = callback;
		Thread getJoinedRoomsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 16;
				try {
					String loginUserName = SEIMSdk.getInstance().getProperty(
							"loginUserName");
					// The MUC support check is made against the user's own full JID, login name
					// plus the configured identity as resource.
					String identityArg = loginUserName + "/"
							+ SEIMSdk.getConfigInstance().getIdentity();
					if (seIMService.getXmppConnection() != null) {
						boolean isServiceEnabled = MultiUserChat
								.isServiceEnabled(
										seIMService.getXmppConnection(),
										identityArg);
						if (isServiceEnabled) {
							Collection<String> serviceNameList = MultiUserChat
									.getServiceNames(seIMService
											.getXmppConnection());
							// The first service name discovery returns is used; "conference." plus
							// the configured host is used only when discovery returns none.
							String serviceName = "conference."
									+ SEIMSdk.getConfigInstance().getServerHostName();
							if (serviceNameList != null
									&& serviceNameList.size() > 0) {
								serviceName = (String) serviceNameList
										.toArray()[0];
							}
							System.out.println(" ");
							System.out.println(" ");
							List<SEIMRoomInfo> imRoomInfos = new ArrayList<SEIMRoomInfo>();
							Log4j.debug("~~~~~~~  serviceName=" + serviceName);
							Collection<HostedRoom> hosterRooms = MultiUserChat
									.getHostedRooms(
											seIMService.getXmppConnection(),
											serviceName);
							if (hosterRooms != null && hosterRooms.size() > 0) {
								Log4j.debug("~~~~~~~  \u670d\u52a1\u5668\u4e0a\u6240\u6709\u7684\u8ba8\u8bba\u7ec4\u5217\u8868\u4fe1\u606f \u6570\u91cf="
										+ hosterRooms.size());
								System.out.println(" ");
								for (HostedRoom room : hosterRooms) {
									SEIMRoomInfo roomInfo = new SEIMRoomInfo();
									Log4j.debug("~~~~~~~  room.getJid="
											+ room.getJid());
									Log4j.debug("~~~~~~~ room.getName="
											+ room.getName());
									roomInfo.roomId = room.getJid();
									roomInfo.roomName = room.getName();
									// The join result is ignored; the room is listed even if it
									// could not be joined.
									saftyJoinDiscussion(room.getJid());
									RoomInfo info = null;
									if (seIMService.getXmppConnection() != null
											&& !TextUtils.isEmpty(room.getJid())) {
										info = MultiUserChat.getRoomInfo(
												seIMService.getXmppConnection(),
												room.getJid());
									}
									if (info != null) {
										roomInfo.subject = info.getSubject();
										roomInfo.description = info
												.getDescription();
										roomInfo.occupantsCount = info
												.getOccupantsCount();
										roomInfo.isMembersOnly = info
												.isMembersOnly();
										roomInfo.isNonanonymous = info
												.isNonanonymous();
										roomInfo.isPasswordProtected = info
												.isPasswordProtected();
										roomInfo.isPersistent = info
												.isPersistent();
										Log4j.debug("~~~~~~~ roomInfo.subject="
												+ roomInfo.subject);
										Log4j.debug("~~~~~~~ roomInfo.description="
												+ roomInfo.description);
										Log4j.debug("~~~~~~~ roomInfo.occupantsCount="
												+ roomInfo.occupantsCount);
										Log4j.debug("~~~~~~~ roomInfo.isMembersOnly="
												+ roomInfo.isMembersOnly);
										Log4j.debug("~~~~~~~ roomInfo.isNonanonymous="
												+ roomInfo.isNonanonymous);
										Log4j.debug("~~~~~~~ roomInfo.isPasswordProtected="
												+ roomInfo.isPasswordProtected);
										Log4j.debug("~~~~~~~ roomInfo.isPersistent="
												+ roomInfo.isPersistent);
									}
									// With saveToDB true the room's stored member rows are
									// replaced, but only when at least one member came back; if
									// every affiliation query failed, the old rows stay and
									// membersCount becomes 0.
									List<SEIMDiscussionMemberInfo> memberInfos = syncDiscussionMembers(
											room.getJid(), true);
									roomInfo.membersCount = memberInfos.size();
									// Remove then put replaces any older cache entry for the room.
									RoomInfoMemoryCache.getInstance().remove(
											roomInfo.roomId);
									RoomInfoMemoryCache.getInstance().put(
											roomInfo.roomId, roomInfo);
									imRoomInfos.add(roomInfo);
								}
							} else {
								Log4j.debug("~~~~~~~  \u670d\u52a1\u5668\u4e0a\u6682\u65e0\u4efb\u4f55\u8ba8\u8bba\u7ec4\u5217\u8868\u4fe1\u606f ~~~~~~~~");
							}
							System.out.println(" ");
							System.out.println(" ");
							msg.obj = imRoomInfos;
						} else {
							Log4j.debug("~~~~~~~  \u5f53\u524d\u7528\u6237\u4e0d\u652f\u6301\u591a\u4eba\u804a\u5929\u534f\u8bae ~~~~~~~~~~");
							msg.obj = null;
						}
					} else {
						Log4j.debug("~~~~~~~  xmppConnection is null");
						msg.obj = null;
					}
				} catch (SmackException.NoResponseException e) {
					Log4j.debug("~~~~~~~ getJoinedRoomsList NoResponseException errorMsg="
							+ e.getLocalizedMessage());
				} catch (XMPPException.XMPPErrorException e) {
					Log4j.debug("~~~~~~~ getJoinedRoomsList XMPPErrorException errorMsg="
							+ e.getLocalizedMessage());
				} catch (SmackException.NotConnectedException e) {
					Log4j.debug("~~~~~~~ getJoinedRoomsList NotConnectedException errorMsg="
							+ e.getLocalizedMessage());
				}
				discussionManagerHandler.sendMessage(msg);
			}
		});
		getJoinedRoomsThread.start();
	}

	/**
	 * Runs on a new thread and rejoins every room stored locally for the logged-in user, skipping
	 * rooms already joined; any exception ends the loop quietly.
	 */
	public void checkJoinAfterReconnected() {
		Thread checkJoinThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Log4j.debug("~~~~~~~ reconnection successful , do join discussion check");
				try {
					List<SEIMRoomInfo> roomInfos = queryDiscussionInfoFromDB();
					if (roomInfos != null && roomInfos.size() > 0) {
						for (SEIMRoomInfo info : roomInfos) {
							saftyJoinDiscussion(info.roomId);
						}
					}
				} catch (Exception e) {
				}
			}
		});
		checkJoinThread.start();
	}

	/**
	 * Runs on a new thread and posts code 23 with a SEIMResponse: resultCode 0 with the full room
	 * JID as object and, when invitees were given, a map of who was sent an invitation; 1 with the
	 * error text on failure; 2 with a fixed message when the error text matches the one checked
	 * below.
	 */
	public void createDiscussion(final DiscussionConfiguration config,
			SEIMSdk.SEIMOperationCallback callback) {
		this.createDiscussionCallback = callback;
		Thread createDiscussionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 23;
				SEIMResponse response = new SEIMResponse();
				try {
					// Without a configured identity a new one is generated; either way
					// getConferenceFromIdentity produces the room JID used from here on.
					String roomIdentity = config.getRoomIdentity();
					if (TextUtils.isEmpty(roomIdentity)) {
						roomIdentity = SEIMSdkHelper.generateRoomIdentity();
						roomIdentity = SEIMSdkHelper
								.getConferenceFromIdentity(roomIdentity);
					} else {
						roomIdentity = SEIMSdkHelper
								.getConferenceFromIdentity(config
										.getRoomIdentity());
					}
					Log4j.debug("~~~~~~~ afterAppendConference=" + roomIdentity);
					MultiUserChat muc = new MultiUserChat(
							seIMService.getXmppConnection(), roomIdentity);
					String loginUserName = SEIMSdk.getInstance().getProperty(
							"loginUserName");
					String nickName = "";
					if (!TextUtils.isEmpty(config.getNickName())) {
						nickName = config.getNickName();
					} else {
						nickName = loginUserName;
					}
					Log4j.debug("~~~~~~~ Nickname=" + nickName);
					// create must come before getConfigurationForm; under XEP-0045 a newly created
					// room stays locked until its configuration form is submitted.
					muc.create(nickName);
					Form form = muc.getConfigurationForm();
					Form submitForm = form.createAnswerForm();
					List<FormField> fields = form.getFields();
					// Every visible field first gets its default answer, so fields not set below
					// keep the server's values.
					for (FormField item : fields) {
						if (!"hidden".equals(item.getType())
								&& item.getVariable() != null) {
							submitForm.setDefaultAnswer(item.getVariable());
						}
					}

					List<String> owners = config.getOwners();
					// An empty owner list gets the connected user's full JID, added to the list
					// that getOwners returned.
					if (owners.size() == 0) {
						owners.add(seIMService.getXmppConnection().getUser());
					}
					Log4j.debug("~~~~~~~ owners=" + owners);
					submitForm.setAnswer("muc#roomconfig_roomowners", owners);

					Log4j.debug("~~~~~~~ isPersistentroom="
							+ config.isPersistentroom());
					submitForm.setAnswer("muc#roomconfig_persistentroom",
							config.isPersistentroom());

					Log4j.debug("~~~~~~~ isMembersonly="
							+ config.isMembersonly());
					submitForm.setAnswer("muc#roomconfig_membersonly",
							config.isMembersonly());

					Log4j.debug("~~~~~~~ isAllowinvites="
							+ config.isAllowinvites());
					submitForm.setAnswer("muc#roomconfig_allowinvites",
							config.isAllowinvites());

					Log4j.debug("~~~~~~~ isEnablelogging="
							+ config.isEnablelogging());
					submitForm.setAnswer("muc#roomconfig_enablelogging",
							config.isEnablelogging());

					Log4j.debug("~~~~~~~ isLoginRestrictedToNickname="
							+ config.isLoginRestrictedToNickname());
					submitForm.setAnswer("x-muc#roomconfig_reservednick",
							config.isLoginRestrictedToNickname());

					Log4j.debug("~~~~~~~ isCanChangeNickname="
							+ config.isCanChangeNickname());
					submitForm.setAnswer("x-muc#roomconfig_canchangenick",
							config.isCanChangeNickname());

					Log4j.debug("~~~~~~~ getRoomName=" + config.getRoomName());
					// Falls back to config.getRoomIdentity(), not to the generated JID, so a room
					// created with neither name nor identity gets that empty identity as its name.
					submitForm
							.setAnswer(
									"muc#roomconfig_roomname",
									(!TextUtils.isEmpty(config.getRoomName()) ? config
											.getRoomName() : config
											.getRoomIdentity()));

					Log4j.debug("~~~~~~~ getRoomDesc=" + config.getRoomDesc());
					submitForm.setAnswer("muc#roomconfig_roomdesc",
							config.getRoomDesc());

					Log4j.debug("~~~~~~~ isChangesubject="
							+ config.isChangesubject());
					submitForm.setAnswer("muc#roomconfig_changesubject",
							config.isChangesubject());

					List<String> maxUsersList = new ArrayList<String>();
					Log4j.debug("~~~~~~~ getMaxusers=" + config.getMaxusers());
					// The limit is sent as a one-element string list: getMaxusers() of 30 gives
					// ["30"].
					maxUsersList.add(Integer.toString(config.getMaxusers()));
					submitForm.setAnswer("muc#roomconfig_maxusers",
							maxUsersList);

					if (config.getPresencebroadcast().size() > 0) {
						Log4j.debug("~~~~~~~ getPresencebroadcast="
								+ config.getPresencebroadcast());
						submitForm.setAnswer(
								"muc#roomconfig_presencebroadcast",
								config.getPresencebroadcast());
					}

					Log4j.debug("~~~~~~~ isModeratedroom="
							+ config.isModeratedroom());
					submitForm.setAnswer("muc#roomconfig_moderatedroom",
							config.isModeratedroom());

					List<String> canAnyoneDiscoverJIDList = config
							.getCanAnyoneDiscoverJIDList();
					// With no whois setting given, only moderators may see real JIDs.
					if (canAnyoneDiscoverJIDList.size() == 0) {
						canAnyoneDiscoverJIDList.add("moderators");
					}
					Log4j.debug("~~~~~~~ isCanAnyoneDiscoverJID="
							+ canAnyoneDiscoverJIDList);
					submitForm.setAnswer("muc#roomconfig_whois",
							canAnyoneDiscoverJIDList);

					Log4j.debug("~~~~~~~ isPasswordprotectedroom="
							+ config.isPasswordprotectedroom());
					submitForm.setAnswer(
							"muc#roomconfig_passwordprotectedroom",
							config.isPasswordprotectedroom());
					// The secret is only sent when password protection is on.
					if (config.isPasswordprotectedroom()) {
						Log4j.debug("~~~~~~~ getRoomPassword=******");
						submitForm.setAnswer("muc#roomconfig_roomsecret",
								config.getRoomPassword());
					}

					Log4j.debug("~~~~~~~ isRegistrationEnabled="
							+ config.isRegistrationEnabled());
					submitForm.setAnswer("x-muc#roomconfig_registration",
							config.isRegistrationEnabled());

					Log4j.debug("~~~~~~~ isPublicRoom=" + config.isPublicRoom());
					submitForm.setAnswer("muc#roomconfig_publicroom",
							config.isPublicRoom());

					muc.sendConfigurationForm(submitForm);
					response.resultCode = 0;
					response.object = roomIdentity;
					List<String> inviteUserJid = config.getInviteUserJidList();
					// Invitations go out after the room is configured; each map entry records only
					// whether the invitation packet was sent.
					if (inviteUserJid.size() > 0) {
						Map<String, Boolean> inviteResult = new HashMap<String, Boolean>();
						for (String userJid : inviteUserJid) {
							SEIMMUCUser.SEIMInvite invite = new SEIMMUCUser.SEIMInvite(
									roomIdentity, userJid,
									config.getInviteReason());
							inviteResult.put(userJid,
									inviteUserJoinDiscussion(invite));
						}
						response.inviteResult = inviteResult;
					}
				} catch (Exception e) {
					String str = e.getLocalizedMessage();
					response.message = str;
					response.resultCode = 1;
					// Only this substring of the error text selects resultCode 2; any other
					// failure keeps 1.
					if (!TextUtils.isEmpty(str)
							&& str.contains("Creation failed - Missing acknowledge of room creation")) {
						response.message = "\u521b\u5efa\u5931\u8d25,\u8be5\u8ba8\u8bba\u7ec4\u5df2\u5b58\u5728!";
						response.resultCode = 2;
					}
					Log4j.debug("~~~~~~~ createDiscussion fail error.info="
							+ str);
				}
				msg.obj = response;
				discussionManagerHandler.sendMessage(msg);
			}
		});
		createDiscussionThread.start();
	}

	/**
	 * Changes the configuration of an existing discussion room.
	 * 
	 * @param config
	 * @param callback
	 */
	public void modifyDiscussionConfigration(final DiscussionConfiguration config, SEIMSdk.SEIMOperationCallback callback) {
		// Runs on a new thread and posts code 53: null when the room identity is empty, true once
		// the form is accepted, false on any exception. It fills the same form fields as
		// createDiscussion, without creating the room, and on success starts a room-info refresh
		// with a null callback, which replaces syncDiscussionByRoomIdCallback.
		this.modifyDiscussionConfigrationCallback = callback;
		Thread modifyDiscussionConfigrationThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 53;
				SEIMResponse response = new SEIMResponse();
				try {
					String roomIdentity = config.getRoomIdentity();
					if (TextUtils.isEmpty(roomIdentity)) {
						// Posts with obj still null, which a callback can tell apart from the
						// false of a failed submit.
						discussionManagerHandler.sendMessage(msg);
						return;
					}
					roomIdentity = SEIMSdkHelper.getConferenceFromIdentity(config.getRoomIdentity());
					Log4j.debug("~~~~~~~ afterAppendConference=" + roomIdentity);
					MultiUserChat muc = new MultiUserChat(seIMService.getXmppConnection(), roomIdentity);
					Form form = muc.getConfigurationForm();
					Form submitForm = form.createAnswerForm();
					List<FormField> fields = form.getFields();
					for (FormField item : fields) {
						if (!"hidden".equals(item.getType())
								&& item.getVariable() != null) {
							submitForm.setDefaultAnswer(item.getVariable());
						}
					}

					List<String> owners = config.getOwners();
					if (owners.size() == 0) {
						owners.add(seIMService.getXmppConnection().getUser());
					}
					Log4j.debug("~~~~~~~ owners=" + owners);
					submitForm.setAnswer("muc#roomconfig_roomowners", owners);

					Log4j.debug("~~~~~~~ isPersistentroom=" + config.isPersistentroom());
					submitForm.setAnswer("muc#roomconfig_persistentroom", config.isPersistentroom());

					Log4j.debug("~~~~~~~ isMembersonly=" + config.isMembersonly());
					submitForm.setAnswer("muc#roomconfig_membersonly", config.isMembersonly());

					Log4j.debug("~~~~~~~ isAllowinvites=" + config.isAllowinvites());
					submitForm.setAnswer("muc#roomconfig_allowinvites", config.isAllowinvites());

					Log4j.debug("~~~~~~~ isEnablelogging=" + config.isEnablelogging());
					submitForm.setAnswer("muc#roomconfig_enablelogging", config.isEnablelogging());

					Log4j.debug("~~~~~~~ isLoginRestrictedToNickname=" + config.isLoginRestrictedToNickname());
					submitForm.setAnswer("x-muc#roomconfig_reservednick", config.isLoginRestrictedToNickname());

					Log4j.debug("~~~~~~~ isCanChangeNickname=" + config.isCanChangeNickname());
					submitForm.setAnswer("x-muc#roomconfig_canchangenick", config.isCanChangeNickname());

					Log4j.debug("~~~~~~~ getRoomName=" + config.getRoomName());
					submitForm.setAnswer("muc#roomconfig_roomname",
							(!TextUtils.isEmpty(config.getRoomName()) ? config.getRoomName() : config.getRoomIdentity()));

					Log4j.debug("~~~~~~~ getRoomDesc=" + config.getRoomDesc());
					submitForm.setAnswer("muc#roomconfig_roomdesc", config.getRoomDesc());

					Log4j.debug("~~~~~~~ isChangesubject=" + config.isChangesubject());
					submitForm.setAnswer("muc#roomconfig_changesubject", config.isChangesubject());

					List<String> maxUsersList = new ArrayList<String>();
					Log4j.debug("~~~~~~~ getMaxusers=" + config.getMaxusers());
					maxUsersList.add(Integer.toString(config.getMaxusers()));
					submitForm.setAnswer("muc#roomconfig_maxusers", maxUsersList);

					if (config.getPresencebroadcast().size() > 0) {
						Log4j.debug("~~~~~~~ getPresencebroadcast="
								+ config.getPresencebroadcast());
						submitForm.setAnswer("muc#roomconfig_presencebroadcast", config.getPresencebroadcast());
					}

					Log4j.debug("~~~~~~~ isModeratedroom=" + config.isModeratedroom());
					submitForm.setAnswer("muc#roomconfig_moderatedroom", config.isModeratedroom());

					List<String> canAnyoneDiscoverJIDList = config.getCanAnyoneDiscoverJIDList();
					if (canAnyoneDiscoverJIDList.size() == 0) {
						canAnyoneDiscoverJIDList.add("moderators");
					}
					Log4j.debug("~~~~~~~ isCanAnyoneDiscoverJID=" + canAnyoneDiscoverJIDList);
					submitForm.setAnswer("muc#roomconfig_whois", canAnyoneDiscoverJIDList);

					Log4j.debug("~~~~~~~ isPasswordprotectedroom=" + config.isPasswordprotectedroom());
					submitForm.setAnswer("muc#roomconfig_passwordprotectedroom", config.isPasswordprotectedroom());

					if (config.isPasswordprotectedroom()) {
						Log4j.debug("~~~~~~~ getRoomPassword=******");
						submitForm.setAnswer("muc#roomconfig_roomsecret",
								config.getRoomPassword());
					}

					Log4j.debug("~~~~~~~ isRegistrationEnabled=" + config.isRegistrationEnabled());
					submitForm.setAnswer("x-muc#roomconfig_registration", config.isRegistrationEnabled());

					Log4j.debug("~~~~~~~ isPublicRoom=" + config.isPublicRoom());
					submitForm.setAnswer("muc#roomconfig_publicroom", config.isPublicRoom());

					muc.sendConfigurationForm(submitForm);
					// The refresh posts code 55, which also writes the new room name to the local
					// room row and the session list.
					msg.obj = true;
					syncDiscussionInfoByRoomId(roomIdentity, null);
				} catch (Exception e) {
					Log4j.debug("~~~~~~~ modify discussion configration fail info=" + e.getLocalizedMessage());
					msg.obj = false;
				}
				discussionManagerHandler.sendMessage(msg);
			}
		});
		modifyDiscussionConfigrationThread.start();
	}

	/**
	 * Fetches the member list of a discussion room from the server.
	 * 
	 * @param roomId
	 * @param callback
	 */
	public void syncDiscussionMembers(final String roomId,
			SEIMSdk.SEIMOperationCallback callback) {
		// Posts code 25 with the members fetched from the server without storing them; the list is
		// never null, but it is empty when every query failed.
		this.syncDiscussionMembersCallback = callback;
		Thread syncDiscussionMemberThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 25;
				msg.obj = syncDiscussionMembers(roomId, false);
				discussionManagerHandler.sendMessage(msg);
			}
		});
		syncDiscussionMemberThread.start();
	}

	/**
	 * Concatenates the owner, admin, member, outcast and none affiliation lists in that order,
	 * skipping any that failed. With saveToDB and a non-empty result the room's rows are cleared
	 * and the new ones inserted; an empty result leaves stored rows untouched.
	 */
	private List<SEIMDiscussionMemberInfo> syncDiscussionMembers(String roomId,
			boolean saveToDB) {
		Log4j.debug("~~~~ \u540c\u6b65\u8ba8\u8bba\u7ec4\u6210\u5458 ~~~~~~~~");
		List<SEIMDiscussionMemberInfo> result = new ArrayList<SEIMDiscussionMemberInfo>();
		List<SEIMDiscussionMemberInfo> ownersList = getMucOwnerList(roomId);
		if (ownersList != null && ownersList.size() > 0) {
			result.addAll(ownersList);
		}
		List<SEIMDiscussionMemberInfo> adminsList = getMucAdminList(roomId);
		if (adminsList != null && adminsList.size() > 0) {
			result.addAll(adminsList);
		}
		List<SEIMDiscussionMemberInfo> membersList = getMucMemberList(roomId);
		if (membersList != null && membersList.size() > 0) {
			result.addAll(membersList);
		}
		List<SEIMDiscussionMemberInfo> outcastList = getMucOutcastList(roomId);
		if (outcastList != null && outcastList.size() > 0) {
			result.addAll(outcastList);
		}
		List<SEIMDiscussionMemberInfo> noneList = getMucNoneList(roomId);
		if (noneList != null && noneList.size() > 0) {
			result.addAll(noneList);
		}
		Log4j.debug("~~~~ \u540c\u6b65\u8ba8\u8bba\u7ec4\u6210\u5458\u5b8c\u6210 result.size=" + result.size());
		if (saveToDB && result.size() > 0) {
			int clearResult = clearDiscussionMembers(roomId);
			Log4j.debug("~~~~ roomId=" + roomId + " clear old data="
					+ clearResult);
			saveDiscussionMembers(result);
		}
		return result;
	}

	/**
	 * Queries the occupants of a room that have the moderator role.
	 * 
	 * @param roomId
	 * @param callback
	 */
	public void getModerators(final String roomId,
			SEIMSdk.SEIMOperationCallback callback) {
		// Posts code 32 with the moderator items, or null when the query failed.
		this.getModeratorsCallback = callback;
		Thread getModeratorsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 32;
				msg.obj = getModerators(roomId);
				discussionManagerHandler.sendMessage(msg);
			}
		});
		getModeratorsThread.start();
	}

	/**
	 * Queries the occupants of a room that have the participant role.
	 * 
	 * @param roomId
	 * @param callback
	 */
	public void getParticipants(final String roomId,
			SEIMSdk.SEIMOperationCallback callback) {
		// Posts code 33 with the participant items, or null when the query failed.
		this.getParticipantsCallback = callback;
		Thread getParticipantsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 33;
				msg.obj = getParticipants(roomId);
				discussionManagerHandler.sendMessage(msg);
			}
		});
		getParticipantsThread.start();
	}

	/**
	 * Destroys a discussion room.
	 * 
	 * @param roomId
	 * @param reason
	 * @param alternateJID
	 * @param callback
	 */
	public void destroy(final String roomId, final String reason,final String alternateJID,
			SEIMSdk.SEIMOperationCallback callback) {
		// Runs on a new thread, sends an owner destroy request and waits for the server's reply,
		// then posts code 36 with true or false. Local rows are not removed here; that happens
		// when the destroy presence reaches presenceProcessPacket.
		this.destroyDiscussionCallback = callback;
		Thread destroyDiscussionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 36;
				try {
					MUCOwner iq = new MUCOwner();
					iq.setTo(roomId);
					iq.setType(IQ.Type.SET);
					MUCOwner.Destroy destroy = new MUCOwner.Destroy();
					// Reason and alternate room are only included when non-empty.
					if (!TextUtils.isEmpty(reason)) {
						destroy.setReason(reason);
					}
					if (!TextUtils.isEmpty(alternateJID)) {
						destroy.setJid(alternateJID);
					}
					Log4j.debug("~~~~ wait service to destroy discussion="
							+ roomId);
					iq.setDestroy(destroy);
					seIMService
							.getXmppConnection()
							.createPacketCollectorAndSend(iq)
							.nextResultOrThrow();
					Log4j.debug("~~~~ destroy success");
					msg.obj = true;
				} catch (SmackException.NoResponseException e) {
					Log4j.printStackTrace(e);
					Log4j.debug("~~~~ destroy NoResponseException errorInfo="
							+ e.getLocalizedMessage());
					msg.obj = false;
				} catch (XMPPException.XMPPErrorException e) {
					Log4j.printStackTrace(e);
					Log4j.debug("~~~~ destroy XMPPErrorException errorInfo="
							+ e.getLocalizedMessage());
					msg.obj = false;
				} catch (SmackException.NotConnectedException e) {
					Log4j.printStackTrace(e);
					Log4j.debug("~~~~ destroy NotConnectedException errorInfo="
							+ e.getLocalizedMessage());
					msg.obj = false;
				}
				discussionManagerHandler.sendMessage(msg);
			}
		});
		destroyDiscussionThread.start();
	}

	/**
	 * These five wrappers differ only in the affiliation asked for; syncDiscussionMembers calls
	 * all of them.
	 */
	private List<SEIMDiscussionMemberInfo> getMucOwnerList(String roomId) {
		return getAffiliatesByAdmin(roomId, "owner");
	}

	private List<SEIMDiscussionMemberInfo> getMucAdminList(String roomId) {
		return getAffiliatesByAdmin(roomId, "admin");
	}

	private List<SEIMDiscussionMemberInfo> getMucMemberList(String roomId) {
		return getAffiliatesByAdmin(roomId, "member");
	}

	private List<SEIMDiscussionMemberInfo> getMucOutcastList(String roomId) {
		return getAffiliatesByAdmin(roomId, "outcast");
	}

	private List<SEIMDiscussionMemberInfo> getMucNoneList(String roomId) {
		return getAffiliatesByAdmin(roomId, "none");
	}

	/**
	 * Returns null when there is no connection or the query fails, and an empty list when the
	 * server lists nobody.
	 */
	private List<SEIMDiscussionMemberInfo> getAffiliatesByAdmin(String roomId,
			String affiliationName) {
		try {
			if (seIMService.getXmppConnection() != null) {
				MUCAdmin iq = new MUCAdmin();
				iq.setTo(roomId);
				iq.setType(IQ.Type.GET);
				// An item with only an affiliation asks the room for every user holding it (a
				// XEP-0045 admin query).
				MUCAdmin.Item item = new MUCAdmin.Item(affiliationName, null);
				iq.addItem(item);
				MUCAdmin answer = (MUCAdmin) seIMService
						.getXmppConnection()
						.createPacketCollectorAndSend(iq)
						.nextResultOrThrow();
				List<MUCAdmin.Item> memberItems = answer.getItems();
				Log4j.debug("");
				List<SEIMDiscussionMemberInfo> memberInfos = new ArrayList<SEIMDiscussionMemberInfo>();
				if (memberItems.size() > 0) {
					Log4j.debug("~~~~ sync Affiliates by " + affiliationName
							+ " result size=" + memberItems.size()
							+ "~~~~~~~~");
					for (MUCAdmin.Item memberItem : memberItems) {
						SEIMDiscussionMemberInfo info = new SEIMDiscussionMemberInfo();
						info.affiliation = memberItem.getAffiliation();
						info.roomId = roomId;
						// Only the bare JID and affiliation come from the reply; userName and
						// userAvatarUrl stay unset, so they are stored as whatever encryptPassword
						// returns for null.
						info.userJid = memberItem.getJid();
						memberInfos.add(info);
					}
				} else {
					Log4j.debug("~~~~ sync Affiliates By " + affiliationName
							+ " result size=0~~~~~~~~");
				}
				Log4j.debug("");
				return memberInfos;
			}
		} catch (SmackException.NoResponseException e) {
			Log4j.printStackTrace(e);
		} catch (XMPPException.XMPPErrorException e) {
			Log4j.printStackTrace(e);
		} catch (SmackException.NotConnectedException e) {
			Log4j.printStackTrace(e);
		} catch (NullPointerException e) {
			Log4j.printStackTrace(e);
		}
		return null;
	}

	private List<MUCAdmin.Item> getModerators(String roomId) {
		return getOccupantsByRole(roomId, "moderator");
	}

	private List<MUCAdmin.Item> getParticipants(String roomId) {
		return getOccupantsByRole(roomId, "participant");
	}

	/**
	 * Asks the room for all occupants with the given role and returns the raw items, or null on a
	 * Smack error.
	 */
	private List<MUCAdmin.Item> getOccupantsByRole(String roomId,
			String roleName) {
		try {
			MUCAdmin iq = new MUCAdmin();
			iq.setTo(roomId);
			iq.setType(IQ.Type.GET);
			MUCAdmin.Item item = new MUCAdmin.Item(null, roleName);
			iq.addItem(item);
			MUCAdmin answer = (MUCAdmin) seIMService.getXmppConnection()
					.createPacketCollectorAndSend(iq).nextResultOrThrow();
			List<MUCAdmin.Item> memberItems = answer.getItems();
			Log4j.debug("");
			if (memberItems.size() > 0) {
				Log4j.debug("~~~~ sync Occupants By " + roleName
						+ " result size=" + memberItems.size() + "~~~~~~~~");
				for (MUCAdmin.Item memberItem : memberItems) {
					Log4j.debug("~~~~ getOccupantsByRole Affiliation="
							+ memberItem.getAffiliation() + ", jid="
							+ memberItem.getJid() + ",  getActor="
							+ memberItem.getActor());
				}
			} else {
				Log4j.debug("~~~~ sync Occupants By " + roleName
						+ " result size=0~~~~~~~~");
			}
			Log4j.debug("");
			return memberItems;
		} catch (SmackException.NoResponseException e) {
			Log4j.printStackTrace(e);
		} catch (XMPPException.XMPPErrorException e) {
			Log4j.printStackTrace(e);
		} catch (SmackException.NotConnectedException e) {
			Log4j.printStackTrace(e);
		}
		return null;
	}

	/**
	 * Invites users to join a discussion room.
	 * 
	 * @param roomId
	 * @param userJids
	 * @param reason
	 * @param callback
	 */
	public void inviteUserJoinDiscussion(final String roomId,
			final List<String> userJids, final String reason,
			SEIMSdk.SEIMOperationCallback callback) {
		// Runs on a new thread and posts code 38 with a map from each jid to whether its
		// invitation was sent, or null when the connection is not authenticated.
		this.inviteUserJoinCallback = callback;
		Thread inviteUserJoinThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 38;
				if (seIMService.getXmppConnection().isAuthenticated()) {
					Map<String, Boolean> result = new HashMap<String, Boolean>();
					for (String userJid : userJids) {
						SEIMMUCUser.SEIMInvite invite = new SEIMMUCUser.SEIMInvite(
								roomId, userJid, reason);
						result.put(userJid, inviteUserJoinDiscussion(invite));
					}
					msg.obj = result;
				} else {
					msg.obj = null;
				}
				discussionManagerHandler.sendMessage(msg);
			}
		});
		inviteUserJoinThread.start();
	}

	/**
	 * Sends a mediated invitation: a message to the room whose muc#user invite names the invitee,
	 * from the login name. true only means the packet was handed to the connection, not that the
	 * invitee joined.
	 */
	private boolean inviteUserJoinDiscussion(SEIMMUCUser.SEIMInvite seIMInvite) {
		boolean sent = false;
		try {
			org.jivesoftware.smack.packet.Message inviteMessage = new org.jivesoftware.smack.packet.Message();
			inviteMessage.setTo(seIMInvite.from);
			MUCUser mucUser = new MUCUser();
			MUCUser.Invite invite = new MUCUser.Invite();
			String loginUserName = SEIMSdk.getInstance().getProperty("loginUserName");
			invite.setFrom(loginUserName);
			invite.setTo(seIMInvite.to);
			invite.setReason(seIMInvite.reason);
			mucUser.setInvite(invite);
			inviteMessage.addExtension(mucUser);
			Log4j.debug("~~~~~~~ inviteUserJoinDiscussion to=" + seIMInvite.to);
			seIMService.getXmppConnection().sendPacket(inviteMessage);
			sent = true;
		} catch (SmackException.NotConnectedException e) {
			Log4j.printStackTrace(e);
			Log4j.debug("~~~~~~~ inviteUserJoinDiscussion fail error.info="
					+ e.getLocalizedMessage());
		}
		return sent;
	}

	/**
	 * Declines an invitation to a discussion room.
	 * 
	 * @param room
	 * @param inviter
	 * @param reason
	 */
	public boolean decline(final String room, final String inviter,
			final String reason) {
		// Returns true once the sending thread has started; whether the decline was actually sent
		// is not reported. With no authenticated connection nothing is sent and false is returned.
		boolean started = false;
		if (seIMService.getXmppConnection() != null
				&& seIMService.getXmppConnection().isAuthenticated()) {
			Thread declineJoinThread = new Thread(new Runnable() {
				@Override
				public void run() {
					org.jivesoftware.smack.packet.Message message;
					try {
						message = new org.jivesoftware.smack.packet.Message(room);
						MUCUser mucUser = new MUCUser();
						MUCUser.Decline decline = new MUCUser.Decline();
						decline.setTo(inviter);
						decline.setReason(reason);
						mucUser.setDecline(decline);
						message.addExtension(mucUser);
						seIMService.getXmppConnection().sendPacket(message);
					} catch (SmackException.NotConnectedException e) {
						Log4j.printStackTrace(e);
					}
				}
			});
			declineJoinThread.start();
			started = true;
		}
		return started;
	}

	public void joinDiscussion(String discussionRoomId,
			SEIMSdk.SEIMOperationCallback callBack) {
		// Posts code 24 with whether the room was joined; the join goes through
		// saftyJoinDiscussion.
		joinDiscussionBlock(discussionRoomId, "", "", "", callBack);
	}

	private void joinDiscussion(final XMPPConnection conn,
			final String roomId, final String inviter, final String reason,
			final String password) {
		// Used for invitations that are auto-joined; posts code 1 with a SEIMInvite naming the
		// logged-in user on success, and with a null object when the join failed or threw.
		Thread joinDiscussionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = TYPE_RECEIVED_INVITE_JOIN_DISCUSSION;
				try {
					boolean result = joinDiscussionBlock(conn, roomId, inviter,
							reason, password);
					if (result) {
						String loginUserName = SEIMSdk.getInstance()
								.getProperty("loginUserName");
						SEIMMUCUser.SEIMInvite invite = new SEIMMUCUser.SEIMInvite(
								roomId, loginUserName, reason);
						msg.obj = invite;
					}
				} catch (SmackException.NoResponseException e) {
					Log4j.printStackTrace(e);
					Log4j.debug("~~~~~~~ joinDiscussion fail NoResponseException error.info="
							+ e.getLocalizedMessage());
				} catch (XMPPException.XMPPErrorException e) {
					Log4j.printStackTrace(e);
					String errorMesg = e.getLocalizedMessage();
					if (!TextUtils.isEmpty(errorMesg)) {
						// An item-not-found error is logged as a room that no longer exists;
						// either way nothing else is done.
						if (errorMesg.contains("item-not-found")) {
							errorMesg = "\u623f\u95f4roomId=" + roomId + " \u5df2\u7ecf\u4e0d\u5b58\u5728";
						}
						Log4j.debug("~~~~~~~ joinDiscussion fail XMPPErrorException error.info="
								+ errorMesg);
					}
				} catch (SmackException.NotConnectedException e) {
					Log4j.printStackTrace(e);
					Log4j.debug("~~~~~~~ joinDiscussion fail NotConnectedException error.info="
							+ e.getLocalizedMessage());
				} catch (SmackException e) {
					Log4j.printStackTrace(e);
					Log4j.debug("~~~~~~~ joinDiscussion fail SmackException error.info="
							+ e.getLocalizedMessage());
				}
				discussionManagerHandler.sendMessage(msg);
			}
		});
		joinDiscussionThread.start();
	}

	/**
	 * Blocking join used for invitations and as the fallback in enter. It reads the room info and,
	 * for members-only rooms, registers the login name as room nickname first. Rooms without a
	 * password are joined directly, and rooms with a password only when one was given. Returns
	 * false when room info is missing or a password is needed but empty.
	 */
	private boolean joinDiscussionBlock(XMPPConnection conn, String roomId,
			String inviter, String reason, String password)
			throws XMPPException.XMPPErrorException, SmackException {
		Log4j.debug("~~~~~~ joinDiscussionBlock roomId=" + roomId
				+ ",  inviter=" + inviter + ",  reason=" + reason);
		MultiUserChat muc = new MultiUserChat(conn, roomId);
		Log4j.debug("~~~~~~ muc.isJoined=" + muc.isJoined());
		RoomInfo info = MultiUserChat.getRoomInfo(conn, roomId);
		if (info != null) {
			String loginUserName = SEIMSdk.getInstance().getProperty(
					"loginUserName");
			if (info.isMembersOnly()) {
				Log4j.debug("~~~~~~ \u975epublic\u7c7b\u578b\uff0c\u9700\u8981\u5148\u6ce8\u518c\u6210\u4e3a\u6210\u5458\u4e4b\u540e\u65b9\u53ef\u52a0\u5165");
				Form registrationForm = muc.getRegistrationForm();
				Form answerForm = registrationForm.createAnswerForm();
				answerForm.setAnswer("muc#register_roomnick", loginUserName);
				muc.sendRegistrationForm(answerForm);
				Log4j.debug("~~~~~~ \u6ce8\u518c\u6210\u529f");
			}
			if (!info.isPasswordProtected()) {// room without password
				DiscussionHistory history = new DiscussionHistory();
				// Zero stanzas of history means the room sends no backlog on join.
				history.setMaxStanzas(0);
				muc.join(loginUserName, password, history,
						conn.getPacketReplyTimeout());
				Log4j.debug("~~~~~~~ joinDiscussion roomId=" + roomId
						+ " successful ~~~~~");
				if (!TextUtils.isEmpty(inviter)) {// joined on invitation: store the room info locally
					Log4j.debug("~~~~~~~ \u5f53\u524d\u767b\u5f55\u8005\u88ab\u9080\u8bf7\u52a0\u5165\u623f\u95f4="
							+ roomId + "\uff0c\u9700\u8981\u4fdd\u5b58\u5f53\u524d\u623f\u95f4\u4fe1\u606f~~~~~");
					SEIMRoomInfo roomInfo = new SEIMRoomInfo();
					roomInfo.roomId = roomId;
					// The room name is taken from the user-name part of the room's JID, not from a
					// configured room name.
					roomInfo.roomName = SEIMSdkHelper.getUserNameByJid(info.getRoom());
					roomInfo.subject = info.getSubject();
					roomInfo.description = info.getDescription();
					roomInfo.occupantsCount = info.getOccupantsCount();
					roomInfo.isMembersOnly = info.isMembersOnly();
					roomInfo.isNonanonymous = info.isNonanonymous();
					roomInfo.isPasswordProtected = info
							.isPasswordProtected();
					roomInfo.isPersistent = info.isPersistent();
					Log4j.debug("~~~~~~~ roomInfo.roomId=" + roomInfo.roomId);
					Log4j.debug("~~~~~~~ roomInfo.roomName="
							+ roomInfo.roomName);
					Log4j.debug("~~~~~~~ roomInfo.description="
							+ roomInfo.description);
					Log4j.debug("~~~~~~~ roomInfo.subject=" + roomInfo.subject);
					Log4j.debug("~~~~~~~ roomInfo.occupantsCount="
							+ roomInfo.occupantsCount);
					Log4j.debug("~~~~~~~ roomInfo.isMembersOnly="
							+ roomInfo.isMembersOnly);
					Log4j.debug("~~~~~~~ roomInfo.isNonanonymous="
							+ roomInfo.isNonanonymous);
					Log4j.debug("~~~~~~~ roomInfo.isPasswordProtected="
							+ roomInfo.isPasswordProtected);
					Log4j.debug("~~~~~~~ roomInfo.isPersistent="
							+ roomInfo.isPersistent);
					// Stored members are replaced only when the fetch returned any; the count
					// saved with the room is the size of the fetched list.
					List<SEIMDiscussionMemberInfo> memberInfos = syncDiscussionMembers(
							roomInfo.roomId, true);
					roomInfo.membersCount = memberInfos.size();
					RoomInfoMemoryCache.getInstance().remove(roomInfo.roomId);
					RoomInfoMemoryCache.getInstance().put(roomInfo.roomId,
							roomInfo);
					saveRoomInfo(roomInfo);
				}
				return true;
			} else { // password-protected room
				if (!TextUtils.isEmpty(password)) {
					DiscussionHistory history = new DiscussionHistory();
					history.setMaxStanzas(0);
					muc.join(loginUserName, password, history,
							conn.getPacketReplyTimeout());
					Log4j.debug("~~~~~~~ joinDiscussion roomId=" + roomId
							+ " successful ~~~~~");
					return true;
				}
			}
		} else {
			Log4j.debug("~~~~~~~ joinDiscussion fail get roomInfo fail ~~~~~");
		}
		return false;
	}

	/**
	 * Reloads a room's information from the server via service discovery.
	 * 
	 * @param roomId
	 * @param callback
	 */
	public void syncDiscussionInfoByRoomId(final String roomId,
			SEIMSdk.SEIMOperationCallback callback) {
		Log4j.debug("~~~~~~~ \u540c\u6b65\u8ba8\u8bba\u7ec4\u4fe1\u606f roomId=" + roomId);
		this.syncDiscussionByRoomIdCallback = callback;
		Thread syncDiscussionInfoByRoomIdThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 55;
				try {
					SEIMRoomInfo roomInfo = new SEIMRoomInfo();
					roomInfo.roomId = roomId;
					DiscoverInfo discoverInfo = new DiscoverInfo();
					discoverInfo.setType(IQ.Type.GET);
					discoverInfo.setTo(roomId);
					Packet discoverInfoResult = seIMService
							.getXmppConnection()
							.createPacketCollectorAndSend(discoverInfo)
							.nextResultOrThrow();
					DiscoverInfo dInfo = (DiscoverInfo) discoverInfoResult;
					boolean membersOnly = dInfo
							.containsFeature("muc_membersonly");
					roomInfo.isMembersOnly = membersOnly;
					Log4j.debug("~~~~~~~ membersOnly=" + membersOnly);

					boolean moderated = dInfo
							.containsFeature("muc_moderated");
					Log4j.debug("~~~~~~~ moderated=" + moderated);

					boolean nonanonymous = dInfo
							.containsFeature("muc_nonanonymous");
					roomInfo.isNonanonymous = nonanonymous;
					Log4j.debug("~~~~~~~ nonanonymous=" + nonanonymous);

					boolean passwordProtected = dInfo
							.containsFeature("muc_passwordprotected");
					roomInfo.isPasswordProtected = passwordProtected;
					Log4j.debug("~~~~~~~ passwordProtected=" + passwordProtected);

					boolean persistent = dInfo
							.containsFeature("muc_persistent");
					roomInfo.isPersistent = persistent;
					Log4j.debug("~~~~~~~ persistent=" + persistent);

					List<DiscoverInfo.Identity> identities = dInfo.getIdentities();
					if (identities != null && identities.size() > 0) {
						Log4j.debug(" ");
						for (DiscoverInfo.Identity identity : identities) {
							Log4j.debug("~~~~~~~ identity.name="
									+ identity.getName() + ",  identity.type="
									+ identity.getType());
							// With several identities, the last one's name wins.
							roomInfo.roomName = identity.getName();
						}
						Log4j.debug(" ");
					}

					Form form = Form.getFormFrom(dInfo);
					if (form != null) {

						FormField descField = form
								.getField("muc#roominfo_description");
						String description = "";
						if (descField != null && !descField.getValues().isEmpty()) {
							description = descField.getValues().get(0);
						}
						roomInfo.description = description;
						Log4j.debug("~~~~~~~ description=" + description);

						FormField subjField = form
								.getField("muc#roominfo_subject");
						String subject = "";
						if (subjField != null && !subjField.getValues().isEmpty()) {
							subject = subjField.getValues().get(0);
						}
						roomInfo.subject = subject;
						Log4j.debug("~~~~~~~ subject=" + subject);

						// -1 means the form has no occupants field; a form that is missing leaves
						// occupantsCount at the SEIMRoomInfo default.
						int occupantsCount = -1;
						FormField occCountField = form
								.getField("muc#roominfo_occupants");
						if (occCountField != null) {
							occupantsCount = Integer.parseInt(occCountField
									.getValues().get(0));
						}
						roomInfo.occupantsCount = occupantsCount;
						Log4j.debug("~~~~~~~ occupantsCount=" + occupantsCount);
					}
					List<DiscoverInfo.Feature> features = dInfo.getFeatures();
					Log4j.debug("~~~~~~~ features.size=" + features.size());
					if (features.size() > 0) {
						for (DiscoverInfo.Feature fts : features) {
							Log4j.debug("~~~~~~~ Var=" + fts.getVar());
						}
					}
					msg.obj = roomInfo;
				} catch (NumberFormatException e) {
					Log4j.printStackTrace(e);
				} catch (SmackException.NoResponseException e) {
					Log4j.printStackTrace(e);
				} catch (XMPPException.XMPPErrorException e) {
					Log4j.printStackTrace(e);
				} catch (SmackException.NotConnectedException e) {
					Log4j.printStackTrace(e);
				}
				discussionManagerHandler.sendMessage(msg);
			}
		});
		syncDiscussionInfoByRoomIdThread.start();
	}

	private void joinDiscussionBlock(final String roomId, String inviter,
			String reason, String password,
			SEIMSdk.SEIMOperationCallback callBack) {
		// With no connection the callback is called right away on the calling thread with false,
		// not through the handler.
		this.joinDiscussionCallback = callBack;
		if (seIMService.getXmppConnection() == null) {
			if (callBack != null) {
				callBack.response(24, false);
			}
			return;
		}
		Thread joinDiscussionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 24;
				msg.obj = saftyJoinDiscussion(roomId);
				discussionManagerHandler.sendMessage(msg);
			}
		});
		joinDiscussionThread.start();
	}

	/**
	 * true when the user is already in the room or enter succeeds; the log texts differ only by
	 * the failure suffix.
	 */
	private boolean saftyJoinDiscussion(String roomId) {
		boolean joined = true;
		if (isJoin(roomId)) {
			Log4j.debug("~~~~~~~ \u5df2\u7ecf\u8fdb\u5165\u623f\u95f4=" + roomId);
		} else {
			String nickname = SEIMSdk.getInstance()
					.getProperty("loginUserName");
			if (enter(roomId, nickname, null, null)) {
				Log4j.debug("~~~~~~~ \u5df2\u7ecf\u8fdb\u5165\u623f\u95f4=" + roomId);
			} else {
				Log4j.debug("~~~~~~~ \u5df2\u7ecf\u8fdb\u5165\u623f\u95f4=" + roomId + "\u5931\u8d25!");
				joined = false;
			}
		}
		return joined;
	}

	/**
	 * Joined means the room lists the login name among its occupants (disco#items on the room). An
	 * error or no connection means not joined.
	 */
	public boolean isJoin(String roomId) {
		try {
			String occupant = roomId + "/"
					+ SEIMSdk.getInstance().getProperty("loginUserName");
			for (DiscoverItems.Item item : ServiceDiscoveryManager
					.getInstanceFor(seIMService.getXmppConnection())
					.discoverItems(roomId).getItems()) {
				if (occupant.equalsIgnoreCase(item.getEntityID())) {
					return true;
				}
			}
		} catch (Exception e) {
			Log4j.printStackTrace(e);
		}
		return false;
	}

	/**
	 * Sends an available presence to room/nickname with a MUC initial-presence extension asking
	 * for no history, then waits for a presence from that full JID. Any presence reply counts as
	 * joined. On a registration-required or not-acceptable error it falls back to
	 * joinDiscussionBlock, which registers first for members-only rooms; other errors return
	 * false.
	 */
	private boolean enter(String room, String nickname, String password,
			DiscussionHistory history2) {
		Log4j.debug("~~~~ enter method ~~~~~");
		boolean entered = false;
		if (!TextUtils.isEmpty(room) && !TextUtils.isEmpty(nickname)) {
			if (seIMService.getXmppConnection() == null) {
				return false;
			}
			try {
				Presence joinPresence = new Presence(Presence.Type.available);
				joinPresence.setTo(room + "/" + nickname);
				DiscussionHistory history = new DiscussionHistory();
				history.setMaxChars(0);
				MUCInitialPresence mucInitialPresence = new MUCInitialPresence();
				boolean addExtension = false;
				if (password != null) {
					mucInitialPresence.setPassword(password);
					addExtension = true;
				}
				// history is always non-null, so the extension is always added; only limits above
				// -1 and a non-null since are copied into it.
				if (history != null) {
					addExtension = true;
					MUCInitialPresence.History presenceHistory = new MUCInitialPresence.History();
					if (history.getMaxChars() > -1) {
						presenceHistory.setMaxChars(history.getMaxChars());
					}
					if (history.getMaxStanzas() > -1) {
						presenceHistory.setMaxStanzas(history.getMaxStanzas());
					}
					if (history.getSeconds() > -1) {
						presenceHistory.setSeconds(history.getSeconds());
					}
					if (history.getSince() != null) {
						presenceHistory.setSince(history.getSince());
					}
					mucInitialPresence.setHistory(presenceHistory);
				}
				if (addExtension) {
					Log4j.debug("~~~~ mucInitialPresence.toXML="
							+ mucInitialPresence.toXML());
					joinPresence.addExtension(mucInitialPresence);
				}
				// The collector is created before the presence is sent so that a fast reply is not
				// missed.
				PacketFilter responseFilter = new AndFilter(
						FromMatchesFilter.createFull(room + "/" + nickname),
						new PacketTypeFilter(Presence.class));
				PacketCollector response = seIMService.getXmppConnection()
						.createPacketCollector(responseFilter);
				Log4j.debug("~~~~ joinPresence.toXML=" + joinPresence.toXML());
				seIMService.getXmppConnection().sendPacket(joinPresence);
				Presence presence = (Presence) response
						.nextResultOrThrow(seIMService.getXmppConnection()
								.getPacketReplyTimeout());
				MUCUser mucUser = getMUCUserExtension(presence);
				if (mucUser != null && mucUser.getStatus() != null) {
					Log4j.debug("~~~~ statusCode="
							+ mucUser.getStatus().getCode());
					if ("201".equals(mucUser.getStatus().getCode())) {
						Log4j.debug("~~~~ enter 201 switch block");
						return true;
					} else if ("407".equals(mucUser.getStatus().getCode())) {
						Log4j.debug("~~~~ do registration");
					} else {
						Log4j.debug("~~~~ enter other block");
					}
				}
				return true;
			} catch (SmackException.NotConnectedException e) {
				Log4j.printStackTrace(e);
				Log4j.debug("~~~~ enter NotConnectedException errorInfo="
						+ e.getLocalizedMessage());
			} catch (SmackException.NoResponseException e) {
				Log4j.printStackTrace(e);
				Log4j.debug("~~~~ enter NoResponseException errorInfo="
						+ e.getLocalizedMessage());
			} catch (XMPPException.XMPPErrorException e) {
				Log4j.printStackTrace(e);
				String errorMsg = e.getLocalizedMessage();
				Log4j.debug("~~~~ enter XMPPErrorException errorInfo="
						+ e.getLocalizedMessage());
				if (!TextUtils.isEmpty(errorMsg)
						&& (errorMsg.contains("registration-required") || errorMsg
								.contains("not-acceptable"))) {
					// the room requires registration: register and join
					try {
						return joinDiscussionBlock(
								seIMService.getXmppConnection(), room, "", "",
								password);
					} catch (XMPPException.XMPPErrorException e1) {
						e1.printStackTrace();
					} catch (SmackException e1) {
						e1.printStackTrace();
					}
				}
			}
		} else {
			Log4j.debug("~~~~ roomId or nickname must be not empty");
			return false;
		}
		return entered;
	}

	private MUCUser getMUCUserExtension(Packet packet) {
		// Returns null for a null packet or one without a muc#user x element.
		return packet != null ? (MUCUser) packet.getExtension("x",
				"http://jabber.org/protocol/muc#user") : null;
	}

	/**
	 * Stores the message locally and sends it, rejoining (or recreating) the
	 * room first when the user is no longer in it.
	 * 
	 * @param message
	 */
	public boolean safetySendMucMessage(final SEIMMessage message) {
		// The database step runs on the calling thread and the send on a new thread; true is
		// returned for any non-null message, before the send is attempted. With doSave, a resend
		// marks the existing row, whose id is parsed from message.messageId, as sending (1), while
		// a new message inserts a row with cm_sent_status 1 and a derived id.
		if (message == null) {
			return false;
		}
		long messageId = -1;
		int category = 32;
		if (message.cmCategory > 0) {
			category = message.cmCategory;
		}
		if (message.doSave) {
			if (message.doResend) {
				// A non-numeric message.messageId throws here, on the caller's thread.
				messageId = Long.parseLong(message.messageId);
				ContentValues offlineContentValues = new ContentValues();
				offlineContentValues.put("cm_sent_status", 1);
				mContentResolver.update(ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
						offlineContentValues, "_id=" + messageId, null);
				newMesgCount = defaultValue;
			} else {
				ContentValues value = new ContentValues();
				value.put("cm_category", category);
				value.put("cm_type", message.cmType > 0 ? message.cmType : 1);
				value.put("cm_direction", 1);
				value.put("cm_jid", AESUtil.encryptPassword(message.to));
				value.put("cm_user_jid", AESUtil
						.encryptPassword(SEIMSdk.getInstance().getProperty(
								"loginUserName")));
				value.put("cm_body", AESUtil.encryptPassword(message.cmBody));
				if (!TextUtils.isEmpty(message.extra)) {
					value.put("extra", AESUtil.encryptPassword(message.extra));
				}
				if (!TextUtils.isEmpty(message.friendNickName)) {
					value.put("friendNickName",
							AESUtil.encryptPassword(message.friendNickName));
				}
				if (!TextUtils.isEmpty(message.roomName)) {
					value.put("roomName",
							AESUtil.encryptPassword(message.roomName));
				}
				value.put("isPersistent", Boolean.toString(message.isPersistent));
				value.put("cm_owner",loginUserName());
				value.put("cm_status", 0);
				String currentTime = DateUtil.date2Str(Calendar
						.getInstance());
				value.put("sendtime", currentTime);
				value.put("cm_sent_status", 1);
				value.put("cm_delivery_status", 0);
				Log4j.debug("~~~~ message sending roomName=" + message.roomName);
				try {
					Uri inUri = mContentResolver.insert(
							ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI, value);
					long uriId = ContentUris.parseId(inUri);
					String resString = String.valueOf(uriId);
					newMesgCount = Long.parseLong(resString.substring(0, 5)) - 10000;
					Log4j.debug("~~~~~~  send message newMesgCount="
							+ newMesgCount);
					// Same id split as elsewhere: 10003100000042 gives local id 42.
					long lastMsgIndex = Long.parseLong(resString.substring(5));
					messageId = lastMsgIndex - 100000000;
					Log4j.debug("~~~~~~  send message lastMsgIndex="
							+ (lastMsgIndex - 100000000));
				} catch (Exception e) {
					Log4j.printStackTrace(e);
				}
			}
		}
		final long messageId2 = messageId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					try {
						// The send waits 300 ms after the row is written.
						Thread.sleep(300);
					} catch (InterruptedException e) {
						Log4j.printStackTrace(e);
					}

					Log4j.debug("~~ roomId=" + message.to);
					// When already in the room the message is sent at once and, with doSave, its
					// row is set to 0.
					if (isJoin(message.to)) {
						sendMucMessage(message.to, message.cmBody, message.cmType,
								message.roomName, message.isPersistent);
						if (message.doSave) {
							ContentValues offlineContentValues = new ContentValues();
							offlineContentValues.put("cm_sent_status", 0);
							Log4j.debug("~~~~userJid=" + message.to
									+ "  message send success ~~~~");
							mContentResolver.update(
									ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
									offlineContentValues, "_id=" + messageId2,
									null);
							newMesgCount = defaultValue;
						}
					} else {
						Log4j.debug("~~ \u60a8\u5df2\u7ecf\u9000\u51fa\u8be5\u623f\u95f4\u4e86 ");
						// For non-persistent rooms with no local room record, under message.cmJid,
						// the room is created again before rejoining.
						if (!message.isPersistent) {
							List<SEIMRoomInfo> roomlist = queryDiscussionInfoByRoomId(message.cmJid);
							if (roomlist == null || roomlist.size() <= 0) {
								reCreateGroup(message.to, message.roomName);
							}
						}
						// rejoin the room
						String nickname = SEIMSdk.getInstance().getProperty(
								"loginUserName");
						// After a rejoin the message is sent and marked 0; if the rejoin fails,
						// the row is marked 2.
						if (enter(message.to, nickname, null, null)) {
							Log4j.debug("~~~~~~~ already joined and reSend MucMessage...");
							sendMucMessage(message.to, message.cmBody, message.cmType, message.roomName, message.isPersistent);
							if (message.doSave) {
								ContentValues offlineContentValues = new ContentValues();
								offlineContentValues.put("cm_sent_status", 0);
								Log4j.debug("~~~~userJid=" + message.to
										+ "  message send success ~~~~");
								mContentResolver.update(
										ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
										offlineContentValues, "_id=" + messageId2,
										null);
								newMesgCount = defaultValue;
							}
							isJoin(message.to);
						} else if (message.doSave) {
							Log4j.debug("~~~~userJid=" + message.to
									+ " message send fail xmppConnection is unvalid~~~~");
							ContentValues offlineContentValues = new ContentValues();
							offlineContentValues.put("cm_sent_status", 2);
							mContentResolver.update(
									ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
									offlineContentValues, "_id=" + messageId2,
									null);
							newMesgCount = defaultValue;
						}
					}
				} catch (SmackException.NotConnectedException e) {
					Log4j.printStackTrace(e);
					Log4j.debug("~~ sendMucMessage NotConnectedException errorMsg="
							+ e.getLocalizedMessage());
					if (message.doSave) {
						ContentValues offlineContentValues = new ContentValues();
						offlineContentValues.put("cm_sent_status", 2);
						mContentResolver.update(
								ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
								offlineContentValues, "_id=" + messageId2,
								null);
						newMesgCount = defaultValue;
					}
				}
			}
		}).start();
		return true;
	}

	/**
	 * Creates the room again under the user-name part of its old JID, as a non-persistent room
	 * named and described by roomName, filling the same form fields as createDiscussion. Any
	 * failure is only printed; the caller goes on to enter the room anyway.
	 */
	private void reCreateGroup(String roomJid, String roomName) {
		DiscussionConfiguration config = new DiscussionConfiguration();
		String pref = SEIMSdkHelper.getUserNameByJid(roomJid);
		config.setRoomIdentity(pref);
		config.setRoomName(roomName);
		config.setRoomDesc(roomName);
		config.setPersistentroom(false);
		try {
			String roomIdentity = config.getRoomIdentity();
			if (TextUtils.isEmpty(roomIdentity)) {
				roomIdentity = SEIMSdkHelper.generateRoomIdentity();
				roomIdentity = SEIMSdkHelper.getConferenceFromIdentity(roomIdentity);
			} else {
				roomIdentity = SEIMSdkHelper.getConferenceFromIdentity(config.getRoomIdentity());
			}
			Log4j.debug("~~~~~~~ afterAppendConference=" + roomIdentity);
			MultiUserChat muc = new MultiUserChat(
					seIMService.getXmppConnection(), roomIdentity);
			String loginUserName = SEIMSdk.getInstance().getProperty(
					"loginUserName");
			String nickName = "";
			if (!TextUtils.isEmpty(config.getNickName())) {
				nickName = config.getNickName();
			} else {
				nickName = loginUserName;
			}
			Log4j.debug("~~~~~~~ Nickname=" + nickName);
			muc.create(nickName);
			Form form = muc.getConfigurationForm();
			Form submitForm = form.createAnswerForm();
			List<FormField> fields = form.getFields();
			for (FormField item : fields) {
				if (!"hidden".equals(item.getType())
						&& item.getVariable() != null) {
					submitForm.setDefaultAnswer(item.getVariable());
				}
			}

			List<String> owners = config.getOwners();
			if (owners.size() == 0) {
				owners.add(seIMService.getXmppConnection().getUser());
			}
			Log4j.debug("~~~~~~~ owners=" + owners);
			submitForm.setAnswer("muc#roomconfig_roomowners", owners);

			Log4j.debug("~~~~~~~ isPersistentroom="
					+ config.isPersistentroom());
			submitForm.setAnswer("muc#roomconfig_persistentroom",
					config.isPersistentroom());

			Log4j.debug("~~~~~~~ isMembersonly=" + config.isMembersonly());
			submitForm.setAnswer("muc#roomconfig_membersonly",
					config.isMembersonly());

			Log4j.debug("~~~~~~~ isAllowinvites=" + config.isAllowinvites());
			submitForm.setAnswer("muc#roomconfig_allowinvites",
					config.isAllowinvites());

			Log4j.debug("~~~~~~~ isEnablelogging=" + config.isEnablelogging());
			submitForm.setAnswer("muc#roomconfig_enablelogging",
					config.isEnablelogging());

			Log4j.debug("~~~~~~~ isLoginRestrictedToNickname="
					+ config.isLoginRestrictedToNickname());
			submitForm.setAnswer("x-muc#roomconfig_reservednick",
					config.isLoginRestrictedToNickname());

			Log4j.debug("~~~~~~~ isCanChangeNickname="
					+ config.isCanChangeNickname());
			submitForm.setAnswer("x-muc#roomconfig_canchangenick",
					config.isCanChangeNickname());

			Log4j.debug("~~~~~~~ getRoomName=" + config.getRoomName());
			submitForm
					.setAnswer(
							"muc#roomconfig_roomname",
							(!TextUtils.isEmpty(config.getRoomName()) ? config
									.getRoomName() : config.getRoomIdentity()));

			Log4j.debug("~~~~~~~ getRoomDesc=" + config.getRoomDesc());
			submitForm.setAnswer("muc#roomconfig_roomdesc",
					config.getRoomDesc());

			Log4j.debug("~~~~~~~ isChangesubject=" + config.isChangesubject());
			submitForm.setAnswer("muc#roomconfig_changesubject",
					config.isChangesubject());

			List<String> maxUsersList = new ArrayList<String>();
			Log4j.debug("~~~~~~~ getMaxusers=" + config.getMaxusers());
			maxUsersList.add(Integer.toString(config.getMaxusers()));
			submitForm.setAnswer("muc#roomconfig_maxusers", maxUsersList);

			if (config.getPresencebroadcast().size() > 0) {
				Log4j.debug("~~~~~~~ getPresencebroadcast="
						+ config.getPresencebroadcast());
				submitForm.setAnswer("muc#roomconfig_presencebroadcast",
						config.getPresencebroadcast());
			}

			Log4j.debug("~~~~~~~ isModeratedroom="
					+ config.isModeratedroom());
			submitForm.setAnswer("muc#roomconfig_moderatedroom",
					config.isModeratedroom());

			List<String> canAnyoneDiscoverJIDList = config
					.getCanAnyoneDiscoverJIDList();
			if (canAnyoneDiscoverJIDList.size() == 0) {
				canAnyoneDiscoverJIDList.add("moderators");
			}
			Log4j.debug("~~~~~~~ isCanAnyoneDiscoverJID="
					+ canAnyoneDiscoverJIDList);
			submitForm.setAnswer("muc#roomconfig_whois",
					canAnyoneDiscoverJIDList);

			Log4j.debug("~~~~~~~ isPasswordprotectedroom="
					+ config.isPasswordprotectedroom());
			submitForm.setAnswer("muc#roomconfig_passwordprotectedroom",
					config.isPasswordprotectedroom());
			if (config.isPasswordprotectedroom()) {
				Log4j.debug("~~~~~~~ getRoomPassword=******");
				submitForm.setAnswer("muc#roomconfig_roomsecret",
						config.getRoomPassword());
			}

			Log4j.debug("~~~~~~~ isRegistrationEnabled="
					+ config.isRegistrationEnabled());
			submitForm.setAnswer("x-muc#roomconfig_registration",
					config.isRegistrationEnabled());

			Log4j.debug("~~~~~~~ isPublicRoom=" + config.isPublicRoom());
			submitForm.setAnswer("muc#roomconfig_publicroom",
					config.isPublicRoom());
			muc.sendConfigurationForm(submitForm);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a group chat message to a room, with the message type, room name
	 * and persistence attached as an extension.
	 * 
	 * @param roomId
	 * @param message
	 * @param messageType
	 * @param roomName
	 * @param isPersistent
	 * @throws SmackException.NotConnectedException
	 */
	public void sendMucMessage(String roomId, final String message,
			final int messageType, final String roomName,
			final Boolean isPersistent) throws SmackException.NotConnectedException {
		// Sends a groupchat message whose extra extension carries the message type, room name and
		// persistence flag; receivers read these back in chatMessageHandle.
		org.jivesoftware.smack.packet.Message mucMessage = new org.jivesoftware.smack.packet.Message(
				roomId, org.jivesoftware.smack.packet.Message.Type.groupchat);
		mucMessage.setBody(message);
		mucMessage.addExtension(new PacketExtension() {
			@Override
			public CharSequence toXML() {
				StringBuilder sb = new StringBuilder();
				sb.append("<").append("extra")
						.append(" xmlns='").append(getNamespace()).append("'>");
				int cmType = 1;
				if (messageType > 0) {
					cmType = messageType;
				}
				// A messageType of 0 or less is sent as 1: messageType 0 gives <type>1</type >.
				sb.append("<").append("type").append(">").append(cmType).append("</").append("type").append(" >");
				// roomName is escaped for XML before it is appended.
				sb.append("<").append("roomName").append(">").append(StringUtils.escapeForXML(roomName)).append("</").append("roomName").append(" >");
				sb.append("<").append("isPersistent").append(">").append(Boolean.toString(isPersistent)).append("</").append("isPersistent").append(" >");
				sb.append("</").append("extra").append(">");
				return sb.toString();
			}
			@Override
			public String getNamespace() {
				return "http://www.solveren.com/discussion-message-extra";
			}
			@Override
			public String getElementName() {
				return "extra";
			}
		});
		seIMService.getXmppConnection().sendPacket(mucMessage);
	}

	/**
	 * Changes the user's nickname in a room.
	 * 
	 * @param roomId
	 * @param nickname
	 * @param callback
	 */
	public void changeNickname(final String roomId, final String nickname,
			SEIMSdk.SEIMOperationCallback callback) {
		this.changeNicknameCallback = callback;
		// Runs on a new thread and sends an available presence to room/newNickname, waiting for a
		// presence from that full JID with the connection's default timeout. Posts code 37 with
		// true for any reply and false when the server returns an error or does not answer.
		Thread changeNicknameThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 37;
				try {
					Presence changeNicknamePresence = new Presence(
							Presence.Type.available);
					changeNicknamePresence.setTo(roomId + "/" + nickname);
					PacketFilter responseFilter = new AndFilter(
							FromMatchesFilter
									.createFull(roomId + "/" + nickname),
							new PacketTypeFilter(Presence.class));
					PacketCollector response = seIMService.getXmppConnection()
							.createPacketCollector(responseFilter);
					Log4j.debug("~~~~ changeNicknamePresence="
							+ changeNicknamePresence.toXML());
					seIMService.getXmppConnection().sendPacket(
							changeNicknamePresence);
					MUCUser mucUser = getMUCUserExtension(response.nextResultOrThrow());
					if (mucUser != null && mucUser.getStatus() != null) {
						MUCUser.Status status = mucUser.getStatus();
						Log4j.debug("~~~ statusCode=" + status.getCode());
					}
					msg.obj = true;
				} catch (SmackException.NotConnectedException e) {
					Log4j.printStackTrace(e);
					Log4j.debug("~~~~ changeNickname NotConnectedException errorInfo="
							+ e.getLocalizedMessage());
					msg.obj = false;
				} catch (SmackException.NoResponseException e) {
					Log4j.printStackTrace(e);
					Log4j.debug("~~~~ changeNickname NoResponseException errorInfo="
							+ e.getLocalizedMessage());
					msg.obj = false;
				} catch (XMPPException.XMPPErrorException e) {
					Log4j.printStackTrace(e);
					Log4j.debug("~~~~ changeNickname XMPPErrorException errorInfo="
							+ e.getLocalizedMessage());
					msg.obj = false;
				}
				discussionManagerHandler.sendMessage(msg);
			}
		});
		changeNicknameThread.start();
	}

	/**
	 * Sends a room status message announcing a configuration change.
	 * 
	 * @param roomId
	 * @param statusCode
	 * @param callback
	 */
	public void sendNotificationOfConfigrationChange(final String roomId,
			final String statusCode, SEIMSdk.SEIMOperationCallback callback) {
		this.sendNotificationOfConfigrationChangeCallback = callback;
		// Runs on a new thread and sends a bodyless groupchat message with a muc#user status
		// element carrying statusCode, for example <status code='104' />. Posts code 54 with true
		// once the packet was handed to the connection, false when not connected.
		Thread sendNotificationOfConfigrationChangeThread = new Thread(
				new Runnable() {

					@Override
					public void run() {
						Message msg = discussionManagerHandler.obtainMessage();
						msg.what = 54;
						org.jivesoftware.smack.packet.Message notificationMessage = new org.jivesoftware.smack.packet.Message(
								roomId,
								org.jivesoftware.smack.packet.Message.Type.groupchat);
						notificationMessage.addExtension(new PacketExtension() {
							@Override
							public CharSequence toXML() {
								StringBuilder sb = new StringBuilder();
								sb.append("<").append("x").append(" xmlns='").append("http://jabber.org/protocol/muc#user").append("'>");
								sb.append("<status code='").append(statusCode).append("' />");
								sb.append("</").append("x").append(">");
								return sb.toString();
							}

							@Override
							public String getNamespace() {
								return "http://jabber.org/protocol/muc#user";
							}

							@Override
							public String getElementName() {
								return "x";
							}
						});
						try {
							seIMService.getXmppConnection().sendPacket(
									notificationMessage);
							msg.obj = true;
						} catch (SmackException.NotConnectedException e) {
							e.printStackTrace();
							msg.obj = false;
						}
						discussionManagerHandler.sendMessage(msg);
					}
				});
		sendNotificationOfConfigrationChangeThread.start();
	}

	/**
	 * Removes a participant from a room by setting its affiliation to none.
	 * 
	 * @param roomId
	 * @param nickname
	 * @param reason
	 * @param callback
	 */
	public void kickParticipant(final String roomId, final String nickname,
			final String reason, SEIMSdk.SEIMOperationCallback callback) {
		// Runs on a new thread and sets the nickname's affiliation to none (see
		// changeAffiliation); posts code 39 with true when the server confirms, false otherwise.
		this.kickParticipantCallback = callback;
		Thread kickParticipantThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 39;
				try {
					Log4j.debug("~~~~ kickParticipant roomId=" + roomId + ",   nickname=" + nickname + ",  reason=" + reason);
					changeAffiliation(roomId, nickname, "none", reason);
					msg.obj = true;
				} catch (SmackException.NoResponseException e) {
					Log4j.printStackTrace(e);
					Log4j.debug("~~~~ changeNickname NoResponseException errorInfo="
							+ e.getLocalizedMessage());
					msg.obj = false;
				} catch (XMPPException.XMPPErrorException e) {
					Log4j.printStackTrace(e);
					Log4j.debug("~~~~ changeNickname XMPPErrorException errorInfo="
							+ e.getLocalizedMessage());
					msg.obj = false;
				} catch (SmackException.NotConnectedException e) {
					Log4j.printStackTrace(e);
					Log4j.debug("~~~~ changeNickname XMPPErrorException errorInfo="
							+ e.getLocalizedMessage());
					msg.obj = false;
				}
				discussionManagerHandler.sendMessage(msg);
			}
		});
		kickParticipantThread.start();
	}

	/**
	 * Sends an admin set request for the nickname with the given affiliation and role "none", and
	 * waits for the server's result; error replies and timeouts are thrown to the caller.
	 */
	private void changeAffiliation(String roomId, String nickname,
			String affiliationName, String reason)
			throws SmackException.NoResponseException,
			XMPPException.XMPPErrorException,
			SmackException.NotConnectedException {
		MUCAdmin adminIQ = new MUCAdmin();
		adminIQ.setTo(roomId);
		adminIQ.setType(IQ.Type.SET);
		MUCAdmin.Item itemAdmin = new MUCAdmin.Item(affiliationName, "none");
		itemAdmin.setNick(nickname);
		if (!TextUtils.isEmpty(reason)) {
			itemAdmin.setReason(reason);
		}
		adminIQ.addItem(itemAdmin);
		Log4j.debug("~~~~ MUCAdmin iq.xml=" + adminIQ.toXML());
		seIMService.getXmppConnection().createPacketCollectorAndSend(adminIQ)
				.nextResultOrThrow();
	}

	/**
	 * A null member is ignored. Otherwise, on a new thread, it inserts the member row, recounts
	 * the room's membersCount from the stored rows and posts code 4 with a SEIMJoin, even if the
	 * insert threw.
	 */
	public void saveDiscussionMemberInfo(
			final SEIMDiscussionMemberInfo memberInfo) {
		if (memberInfo == null) {
			return;
		}
		Thread saveDiscussionMemberInfoThread = new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 4;
				SEIMMUCUser.SEIMJoin joinInfo = new SEIMMUCUser.SEIMJoin();
				joinInfo.roomId = memberInfo.roomId;
				joinInfo.joinedUserJid = memberInfo.userJid;
				joinInfo.affiliation = memberInfo.affiliation;
				try {
					ContentValues cvalue = new ContentValues();
					cvalue.put("roomId",
							AESUtil.encryptPassword(memberInfo.roomId));
					cvalue.put("owner", loginUserName());
					cvalue.put("userJid",
							AESUtil.encryptPassword(memberInfo.userJid));
					cvalue.put("userName",
							AESUtil.encryptPassword(memberInfo.userName));
					cvalue.put("userAvatarUrl",
							AESUtil.encryptPassword(memberInfo.userAvatarUrl));
					cvalue.put("affiliation",
							AESUtil.encryptPassword(memberInfo.affiliation));
					Log4j.debug("");
					Log4j.debug("");
					Log4j.debug("~~~~ saveDiscussionMemberInfo memberInfo ~~~~~");
					Log4j.debug("~~~~ memberInfo.roomId=" + memberInfo.roomId);
					Log4j.debug("~~~~ memberInfo.userJid=" + memberInfo.userJid);
					Log4j.debug("~~~~ memberInfo.userName="
							+ memberInfo.userName);
					Log4j.debug("~~~~ memberInfo.userAvatarUrl="
							+ memberInfo.userAvatarUrl);
					Log4j.debug("~~~~ memberInfo.affiliation="
							+ memberInfo.affiliation);
					Log4j.debug("");
					Log4j.debug("");
					mContentResolver.insert(
							ProviderConfig.SEIMDiscussionMemberInfoConfig.CONTENT_URI,
							cvalue);
					List<SEIMDiscussionMemberInfo> memberInfos = queryDiscussionMembersByRoomId(memberInfo.roomId);
					updateDiscussionMembersCount(memberInfo.roomId,
							memberInfos.size());
				} catch (Exception e) {
					Log4j.printStackTrace(e);
				}
				msg.obj = joinInfo;
				discussionManagerHandler.sendMessage(msg);
			}
		});
		saveDiscussionMemberInfoThread.start();
	}

	/**
	 * Inserts room rows on a new thread; errors are only logged. roomId is stored in plain form,
	 * unlike the member and message tables where room ids are encrypted.
	 */
	public void bulkInsert(final List<SEIMRoomInfo> roomInfos) {
		if (roomInfos == null || roomInfos.size() <= 0) {
			return;
		}
		Thread bulkInsertThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ContentValues[] values = new ContentValues[roomInfos.size()];
					for (int i = 0; i < values.length; i++) {
						SEIMRoomInfo rims = roomInfos.get(i);
						ContentValues cvs = new ContentValues();
						cvs.put("roomId", rims.roomId);
						cvs.put("roomName",
								AESUtil.encryptPassword(rims.roomName));
						cvs.put("description",
								AESUtil.encryptPassword(rims.description));
						cvs.put("roomType", rims.roomType);
						cvs.put("roomTime", rims.roomTime);
						cvs.put("subject",
								AESUtil.encryptPassword(rims.subject));
						cvs.put("roomOwner", loginUserName());
						cvs.put("isNonanonymous",
								Boolean.valueOf(rims.isNonanonymous));
						cvs.put("isMembersOnly",
								Boolean.valueOf(rims.isMembersOnly));
						cvs.put("isPasswordProtected",
								Boolean.valueOf(rims.isPasswordProtected));
						cvs.put("isPersistent",
								Boolean.valueOf(rims.isPersistent));
						cvs.put("occupantsCount", rims.occupantsCount);
						cvs.put("membersCount", rims.membersCount);
						values[i] = cvs;
					}
					mContentResolver.bulkInsert(ProviderConfig.SEIMDiscussionConfig.CONTENT_URI, values);
				} catch (Exception e) {
					Log4j.printStackTrace(e);
					Log4j.debug("~~~~~~~ discussion bulkInsert error.info="
							+ e.getLocalizedMessage());
				}
			}
		});
		bulkInsertThread.start();
	}

	/**
	 * Updates the row when this user already has the room and inserts otherwise; roomId is only
	 * written on insert because the update matches on it. Returns true unless an exception occurs.
	 */
	public boolean saveRoomInfo(SEIMRoomInfo roomInfo) {
		try {
			ContentValues cvs = new ContentValues();
			cvs.put("roomName", AESUtil.encryptPassword(roomInfo.roomName));
			cvs.put("description",
					AESUtil.encryptPassword(roomInfo.description));
			cvs.put("roomType", roomInfo.roomType);
			cvs.put("roomTime", roomInfo.roomTime);
			cvs.put("subject", AESUtil.encryptPassword(roomInfo.subject));
			cvs.put("roomOwner", loginUserName());
			cvs.put("isNonanonymous", Boolean.valueOf(roomInfo.isNonanonymous));
			cvs.put("isMembersOnly", Boolean.valueOf(roomInfo.isMembersOnly));
			cvs.put("isPasswordProtected",
					Boolean.valueOf(roomInfo.isPasswordProtected));
			cvs.put("isPersistent", Boolean.valueOf(roomInfo.isPersistent));
			cvs.put("occupantsCount", roomInfo.occupantsCount);
			cvs.put("membersCount", roomInfo.membersCount);
			if (hasDiscussion(roomInfo.roomId) > 0) {
				Log4j.debug("~~~~~~~  update roomInfo ~~~~~~~~~");
				mContentResolver.update(ProviderConfig.SEIMDiscussionConfig.CONTENT_URI,
						cvs, "roomId=?", new String[] { String.valueOf(roomInfo.roomId) });
			} else {
				cvs.put("roomId", roomInfo.roomId);
				Log4j.debug("~~~~~~~  insert roomInfo ~~~~~~~~~");
				mContentResolver.insert(ProviderConfig.SEIMDiscussionConfig.CONTENT_URI, cvs);
			}
			return true;
		} catch (Exception e) {
			Log4j.printStackTrace(e);
		}
		return false;
	}

	/**
	 * Changes only the room name of this user's row for the room; false when no row matched.
	 */
	private boolean updateRoomInfo(SEIMRoomInfo roomInfo) {
		String roomJid = roomInfo.roomId;
		ContentValues contentValues = new ContentValues();
		contentValues.put("roomName", AESUtil.encryptPassword(roomInfo.roomName));
		int result = mContentResolver.update(ProviderConfig.SEIMDiscussionConfig.CONTENT_URI,
				contentValues, "roomOwner='" + loginUserName() + "'"
						+ " AND roomId=?", new String[] { String.valueOf(roomJid) });
		return result > 0 ? true : false;
	}

	public void queryDiscussionList(SEIMSdk.SEIMOperationCallback callback) {
		// Posts code 20 with the stored rooms of the logged-in user (an empty list when none), or
		// null if the query threw.
		this.queryDiscussionListCallback = callback;
		Thread queryDiscussionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 20;
				try {
					msg.obj = queryDiscussionInfoFromDB();
				} catch (Exception e) {
					Log4j.printStackTrace(e);
				}
				discussionManagerHandler.sendMessage(msg);
			}
		});
		queryDiscussionThread.start();
	}

	/**
	 * Loads the locally stored information of a room by its roomId.
	 */
	public void queryDiscussionInfoByRoomId(final String roomId,
			SEIMSdk.SEIMOperationCallback callback) {
		// Posts code 21 with the first stored room whose roomId matches, or null when none matched
		// or the query threw.
		this.queryDiscussionByRoomIdCallback = callback;
		Thread queryDiscussionThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 21;
				try {
					List<SEIMRoomInfo> roomInfo = queryDiscussionInfoByRoomId(roomId);
					Log4j.debug("~~~queryDiscussionInfoByRoomId roomInfo.size="
							+ roomInfo.size());
					if (roomInfo.size() > 0) {
						msg.obj = roomInfo.get(0);
					}
				} catch (Exception e) {
					Log4j.debug("~~~queryDiscussionInfoByRoomId fail errorInfo="
							+ e.getLocalizedMessage());
				}
				discussionManagerHandler.sendMessage(msg);
			}
		});
		queryDiscussionThread.start();
	}

	/**
	 * Deletes a locally stored room by its row id.
	 * 
	 * @param discussionId
	 * @return
	 */
	public boolean deleteDiscussionById(int discussionId) {
		// Matches only rows owned by the logged-in user, so another account's row with the same
		// _id is never deleted.
		String selection = "roomOwner='" + loginUserName() + "' AND _id="
				+ discussionId;
		int result = mContentResolver.delete(
				ProviderConfig.SEIMDiscussionConfig.CONTENT_URI, selection, null);
		return result > 0 ? true : false;
	}

	/**
	 * Deletes a locally stored room by its roomId.
	 * 
	 * @param roomId
	 * @return
	 */
	public boolean deleteDiscussionByRoomId(String roomId) {
		// Room ids are stored in plain form in this table, so the argument is matched as given;
		// returns false when no row was deleted.
		String selection = "roomOwner='" + loginUserName() + "'"
				+ " AND roomId=?";
		int result = mContentResolver.delete(
				ProviderConfig.SEIMDiscussionConfig.CONTENT_URI, selection,
				new String[] { String.valueOf(roomId) });
		return result > 0 ? true : false;
	}

	/**
	 * Returns all room rows owned by the logged-in user, decoded by parseDiscussionCursor.
	 */
	public List<SEIMRoomInfo> queryDiscussionInfoFromDB() {
		String selection = "roomOwner='" + loginUserName() + "' ";
		Cursor cursor = mContentResolver.query(
				ProviderConfig.SEIMDiscussionConfig.CONTENT_URI, null,
				selection, null, null);
		return parseDiscussionCursor(cursor);
	}

	public List<SEIMRoomInfo> queryDiscussionInfoByRoomId(String roomId) {
		String selection = "roomOwner='" + loginUserName() + "'"
				+ " AND roomId=?";
		Cursor cursor = mContentResolver.query(
				ProviderConfig.SEIMDiscussionConfig.CONTENT_URI, null,
				selection, new String[] { String.valueOf(roomId) }, null);
		return parseDiscussionCursor(cursor);
	}

	/**
	 * Returns the number of this user's rows for the room; 0 also when the query throws.
	 */
	private int hasDiscussion(String roomId) {
		int count = 0;
		try {
			Cursor cursor = mContentResolver.query(
					ProviderConfig.SEIMDiscussionConfig.CONTENT_URI, null,
					"roomOwner = '" + loginUserName() + "'"
							+ " AND roomId = ?",
					new String[] { String.valueOf(roomId) }, null);
			count = SEIMMessageManager.getCursorCount(cursor);
		} catch (Exception e) {
		}
		return count;
	}

	/**
	 * Deletes only this user's room rows; member and message rows are left in place.
	 */
	public void clearDiscussionData() {
		try {
			int res = mContentResolver
					.delete(ProviderConfig.SEIMDiscussionConfig.CONTENT_URI,
							"roomOwner='" + loginUserName() + "'", null);
			Log4j.debug("~~~~~~~ clearDiscussionData size " + res);
		} catch (Exception e) {
			Log4j.printStackTrace(e);
			Log4j.debug("~~~~~~~ clearDiscussionData error.info="
					+ e.getLocalizedMessage());
		}
	}

	/**
	 * Checks whether a message with the given local id exists.
	 * 
	 * @param messageId
	 * @return
	 */
	private boolean queryMessageByMessageId(String messageId) {
		// false when the row is missing and also when the query throws.
		boolean exists = false;
		try {
			Cursor cursor = mContentResolver.query(
					ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI, null,
					"cm_owner = '" + loginUserName() + "'"
							+ " AND _id = ?",
					new String[] { String.valueOf(messageId) }, null);
			exists = SEIMMessageManager.getCursorCount(cursor) > 0 ? true
					: false;
		} catch (Exception e) {
		}
		return exists;
	}

	public void queryChatMessageByLimit(final String userJid, final int index,
			final int loadSize, SEIMSdk.SEIMOperationCallback callback) {
		// Runs on a new thread and posts code 3 with a page of a room's messages, or null when the
		// page is empty. Each message gets the avatar URL of its sender from VCardMemoryCache when
		// the sender is cached.
		this.chatMsgListCallback = callback;
		Thread queryChatMessageByLimitThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = discussionManagerHandler.obtainMessage();
				msg.what = 3;
				msg.obj = null;
				List<SEIMMessage> messages = doQueryChatMessageByLimit(userJid, index, loadSize);
				if (messages != null && messages.size() > 0) {
					for (SEIMMessage message : messages) {
						if (VCardMemoryCache.getInstance().containsKey(message.cmUserJid)) {
							SEIMVCard vCard = VCardMemoryCache.getInstance().get(message.cmUserJid);
							message.avatarUrl = vCard.avatarUrl;
						}
					}
					msg.obj = messages;
				}
				discussionManagerHandler.sendMessage(msg);
			}
		});
		queryChatMessageByLimitThread.start();
	}

	private List<SEIMMessage> doQueryChatMessageByLimit(String userJid,
			int index, int loadSize) {
		// The room jid is encrypted with encry because cm_jid is stored that way. The selection
		// has no placeholders; index and loadSize go to the offset URI as selection arguments, and
		// rows are ordered by sendtime.
		String selection = "cm_owner='" + loginUserName() + "'"
				+ " AND cm_jid='" + encry(userJid) + "'";
		Cursor cursor = mContentResolver.query(
				ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI_OFFSET, null,
				selection, new String[] { index + "", loadSize + "" },
				"sendtime");
		return SEIMMessageManager.parseCursor(cursor);
	}

	public void saveMessageToDB(final SEIMMessage message) {
		// Saves on a new thread; nothing reports the outcome to the caller.
		Thread saveMessageToDBThread = new Thread(new Runnable() {
			@Override
			public void run() {
				doSaveMessageToDB(message);
			}
		});
		saveMessageToDBThread.start();
	}

	public boolean setMessageStatusRead(final int msgCategory) {
		// The category in the filter is fixed at 32, whatever msgCategory is passed; every room
		// message of the user is marked read (0).
		ContentValues contentValues = new ContentValues();
		contentValues.put("cm_status", 0);
		int result = mContentResolver.update(ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI_STATUS,
				contentValues, "cm_owner='" + loginUserName() + "'"
						+ " AND cm_category=32", null);
		return result > 0 ? true : false;
	}

	public boolean setMessageStatusRead(String userJid, final int msgCategory) {
		// Marks read (0) only this room's messages of the given category; the room jid is
		// encrypted to match the stored column.
		ContentValues contentValues = new ContentValues();
		contentValues.put("cm_status", 0);
		int result = mContentResolver.update(ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI_STATUS,
				contentValues, "cm_owner='" + loginUserName() + "'"
						+ " AND cm_jid='" + encry(userJid) + "'"
						+ " AND cm_category=" + msgCategory, null);
		return result > 0 ? true : false;
	}

	/**
	 * Sets the send status of a message; messageId is the local message id.
	 * 
	 * @param messageId
	 * @param chatType
	 * @param sendStatus
	 * @return
	 */
	public boolean setMessageSendStatusByMsgId(String messageId, int chatType,
			int sendStatus) {
		// chatType does not affect the result; every id is looked up in the room-message table.
		return setDiscussionMessageSendStatusByMsgId(messageId, sendStatus);
	}

	/**
	 * Sets the send status of a discussion message.
	 * 
	 * @param messageId
	 * @param status
	 * @return
	 */
	public boolean setDiscussionMessageSendStatusByMsgId(String messageId,
			int status) {
		// Sets cm_sent_status for this user's row with the given local id; a successful update
		// sets newMesgCount to 0, so the observer reports it as no new messages.
		ContentValues contentValues = new ContentValues();
		contentValues.put("cm_sent_status", status);
		int result = mContentResolver.update(ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
				contentValues, "cm_owner='" + loginUserName() + "'"
						+ " AND _id=?",
				new String[] { String.valueOf(messageId) });
		if (result > 0)
			newMesgCount = defaultValue;
		return result > 0 ? true : false;
	}

	/**
	 * Stores the local file path of a message's attachment.
	 * 
	 * @param messageId
	 * @param fileLocalPath
	 * @return
	 */
	public boolean setMessageFileLocalPath(String messageId,
			String fileLocalPath) {
		// Records where the attachment was saved on the device; a successful update also resets
		// newMesgCount to 0.
		ContentValues contentValues = new ContentValues();
		contentValues.put("file_fileLocalPath", fileLocalPath);
		int result = mContentResolver.update(ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
				contentValues, "cm_owner='" + loginUserName() + "'"
						+ " AND _id=?",
				new String[] { String.valueOf(messageId) });
		if (result > 0)
			newMesgCount = defaultValue;
		return result > 0 ? true : false;
	}

	public boolean updateDiscussionMembersCount(String roomId, int membersCount) {
		// Room ids are matched in plain form here; returns false when the user has no row for the
		// room.
		ContentValues contentValues = new ContentValues();
		contentValues.put("membersCount", membersCount);
		int result = mContentResolver.update(ProviderConfig.SEIMDiscussionConfig.CONTENT_URI,
				contentValues,
				"roomOwner='" + loginUserName() + "'"
						+ " AND roomId=?",
				new String[] { String.valueOf(roomId) });
		return result > 0 ? true : false;
	}

	public boolean queryDiscussionMemberByUserJid(String roomId,
			String userJid) {
		// Room and user are passed through encry, the same call used when member rows are written,
		// so the comparison is made on stored values.
		Cursor cursor = mContentResolver
				.query(ProviderConfig.SEIMDiscussionMemberInfoConfig.CONTENT_URI, null,
						"owner = '" + loginUserName() + "'"
								+ " AND roomId = '" + encry(roomId) + "'"
								+ " AND userJid = '" + encry(userJid) + "'",
						null, null);
		return SEIMMessageManager.getCursorCount(cursor) > 0 ? true : false;
	}

	@SuppressWarnings("unused")
	private int getMessageByPacketId(String packetId, String roomId) {
		int count = 0;
		try {
			Cursor cursor = mContentResolver.query(
					ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI, null,
					"cm_owner = '" + loginUserName() + "'"
							+ " AND cm_packetid = ?" + " AND cm_jid='"
							+ AESUtil.encryptPassword(roomId) + "'",
					new String[] { String.valueOf(packetId) }, null);
			count = SEIMMessageManager.getCursorCount(cursor);
		} catch (Exception e) {
		}
		return count;
	}

	public List<SEIMDiscussionMemberInfo> queryDiscussionMembersByRoomId(
			String roomId) {
		// Returns this user's member rows for the room, decoded by
		// SEIMDiscussionMembersManager.parseCursor.
		Cursor cursor = mContentResolver
				.query(ProviderConfig.SEIMDiscussionMemberInfoConfig.CONTENT_URI, null,
						"owner = '" + loginUserName() + "'"
								+ " AND roomId = '" + encry(roomId) + "' ",
						null, null);
		return SEIMDiscussionMembersManager.parseCursor(cursor);
	}

	/**
	 * Returns an empty list for a null cursor. The name, description and subject are decrypted,
	 * while the flags are stored as strings and parsed by SEIMSdkHelper.parseBoolean.
	 */
	public static List<SEIMRoomInfo> parseDiscussionCursor(Cursor cursor) {
		List<SEIMRoomInfo> roomInfos = new ArrayList<SEIMRoomInfo>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					SEIMRoomInfo info = new SEIMRoomInfo();
					info.id = cursor.getInt(cursor.getColumnIndex("_id"));
					info.roomId = cursor.getString(cursor
							.getColumnIndex("roomId"));
					info.roomName = AESUtil.decryptPassword(cursor.getString(cursor
							.getColumnIndex("roomName")));
					info.description = AESUtil.decryptPassword(cursor.getString(cursor
									.getColumnIndex("description")));
					info.roomType = cursor.getString(cursor
							.getColumnIndex("roomType"));
					info.roomTime = cursor.getString(cursor
							.getColumnIndex("roomTime"));
					info.subject = AESUtil.decryptPassword(cursor.getString(cursor
							.getColumnIndex("subject")));
					info.roomOwner = cursor.getString(cursor
							.getColumnIndex("roomOwner"));
					info.isNonanonymous = SEIMSdkHelper.parseBoolean(cursor.getString(cursor
							.getColumnIndex("isNonanonymous")));
					info.isMembersOnly = SEIMSdkHelper.parseBoolean(cursor.getString(cursor
							.getColumnIndex("isMembersOnly")));
					info.isPasswordProtected = SEIMSdkHelper.parseBoolean(cursor.getString(cursor
							.getColumnIndex("isPasswordProtected")));
					info.isPersistent = SEIMSdkHelper.parseBoolean(cursor.getString(cursor
							.getColumnIndex("isPersistent")));
					info.occupantsCount = cursor.getInt(cursor
							.getColumnIndex("occupantsCount"));
					info.membersCount = cursor.getInt(cursor
							.getColumnIndex("membersCount"));
					roomInfos.add(info);
				}
				// The cursor is closed once every row has been read.
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception e) {
				Log4j.printStackTrace(e);
				Log4j.debug("~~~~ parseCursor error.info="
						+ e.getLocalizedMessage());
			}
		}
		return roomInfos;
	}

	/**
	 * Deletes all locally stored members of a room.
	 */
	public int clearDiscussionMembers(String roomId) {
		// Returns the number of member rows deleted for this user and room.
		String selection = "owner='" + loginUserName() + "'"
				+ " AND roomId='" + encry(roomId) + "'";
		int result = mContentResolver.delete(ProviderConfig.SEIMDiscussionMemberInfoConfig.CONTENT_URI, selection, null);
		return result;
	}

	/**
	 * Deletes one locally stored member of a room.
	 * 
	 * @param roomId
	 * @param userJid
	 * @return
	 */
	public boolean deleteDiscussionMember(String roomId, String userJid) {
		// false when no row matched, for example when the member was already removed.
		String selection = "owner='" + loginUserName() + "'"
				+ " AND roomId='" + encry(roomId) + "'"
				+ " AND userJid='" + encry(userJid) + "'";
		int result = mContentResolver.delete(ProviderConfig.SEIMDiscussionMemberInfoConfig.CONTENT_URI, selection, null);
		return result > 0 ? true : false;
	}

	/**
	 * Stores room members locally, retrying once after clearing the room's
	 * old members if nothing was inserted.
	 * 
	 * @param memberInfos
	 * @return
	 */
	public int saveDiscussionMembers(List<SEIMDiscussionMemberInfo> memberInfos) {
		// Returns -1 for a null or empty list and on any exception. If the first bulk insert
		// stores nothing, the room of the first member is cleared and the insert is tried once
		// more, so the list is assumed to hold one room only.
		int result = -1;
		if (memberInfos == null || memberInfos.size() == 0) {
			return result;
		}
		try {
			result = doBulkInsert(memberInfos);
			if (result == 0) {
				Log4j.debug("~~~~~~~ bulkInsert fail ");
				clearDiscussionMembers(memberInfos.get(0).roomId);
				result = doBulkInsert(memberInfos);
			}
			Log4j.debug("~~~~~~~sync saveDiscussionMembers result=" + result);
		} catch (Exception e) {
			Log4j.printStackTrace(e);
			Log4j.debug("~~~~~~~ saveDiscussionMembers bulkInsert error.info="
					+ e.getLocalizedMessage());
			result = -1;
		}
		return result;
	}

	/**
	 * Builds one encrypted row per member, with owner set to the encrypted login name, and returns
	 * the count the provider reports as inserted.
	 */
	private int doBulkInsert(List<SEIMDiscussionMemberInfo> memberInfos) {
		ContentValues cvs;
		SEIMDiscussionMemberInfo memberInfo;
		ContentValues[] values = new ContentValues[memberInfos.size()];
		Log4j.debug("~~~~~~~ bulkInsert has " + memberInfos.size()
				+ " number member well be insert");
		for (int i = 0; i < values.length; i++) {
			memberInfo = memberInfos.get(i);
			cvs = new ContentValues();
			cvs.put("roomId", AESUtil.encryptPassword(memberInfo.roomId));
			cvs.put("owner", loginUserName());
			cvs.put("userJid", AESUtil.encryptPassword(memberInfo.userJid));
			cvs.put("userName", AESUtil.encryptPassword(memberInfo.userName));
			cvs.put("userAvatarUrl",
					AESUtil.encryptPassword(memberInfo.userAvatarUrl));
			cvs.put("affiliation",
					AESUtil.encryptPassword(memberInfo.affiliation));
			values[i] = cvs;
		}
		return mContentResolver.bulkInsert(
				ProviderConfig.SEIMDiscussionMemberInfoConfig.CONTENT_URI, values);
	}

	/**
	 * Writes a SEIMMessage as a room-message row. Text fields are only written when non-empty and
	 * sizes only when positive; cm_type is omitted when 0 or less; the category defaults to 32 and
	 * the send time to now. The insert sets newMesgCount from the new id, as in chatMessageHandle.
	 */
	private void doSaveMessageToDB(SEIMMessage message) {
		if (message == null) {
			return;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("cm_owner", loginUserName());
		if (!TextUtils.isEmpty(message.cmJid)) {
			contentValues.put("cm_jid",
					AESUtil.encryptPassword(message.cmJid));
		}
		if (!TextUtils.isEmpty(message.cmUserJid)) {
			contentValues.put("cm_user_jid",
					AESUtil.encryptPassword(message.cmUserJid));
		}
		if (!TextUtils.isEmpty(message.sendtime)) {
			contentValues.put("sendtime", message.sendtime);
		} else {
			String currentTime = DateUtil.date2Str(Calendar
					.getInstance());
			contentValues.put("sendtime", currentTime);
		}
		if (message.cmCategory > 0) {
			contentValues.put("cm_category", message.cmCategory);
		} else {
			contentValues.put("cm_category", 32);
		}
		if (message.cmType > 0) {
			contentValues.put("cm_type", message.cmType);
		}
		if (!TextUtils.isEmpty(message.extra)) {
			contentValues.put("extra",
					AESUtil.encryptPassword(message.extra));
		}
		if (!TextUtils.isEmpty(message.cmBody)) {
			contentValues.put("cm_body",
					AESUtil.encryptPassword(message.cmBody));
		}
		if (!TextUtils.isEmpty(message.cmSubject)) {
			contentValues.put("cm_subject",
					AESUtil.encryptPassword(message.cmSubject));
		}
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
			contentValues.put("friendNickName",
					AESUtil.encryptPassword(message.friendNickName));
		}
		if (!TextUtils.isEmpty(message.roomName)) {
			contentValues.put("roomName",
					AESUtil.encryptPassword(message.roomName));
		}
		contentValues.put("isPersistent", message.isPersistent);
		if (!TextUtils.isEmpty(message.cmPacketid)) {
			contentValues.put("cm_packetid", message.cmPacketid);
		}
		if (!TextUtils.isEmpty(message.receivetime)) {
			contentValues.put("receivetime", message.receivetime);
		}
		contentValues.put("remove", message.removed);

		if (!TextUtils.isEmpty(message.name)) {
			contentValues.put("file_name", message.name);
		}
		if (!TextUtils.isEmpty(message.mimeType)) {
			contentValues.put("file_mimeType", message.mimeType);
		}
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
			contentValues.put("file_thumbnail_fileLocalPath",
					message.thumbnailFileLocalPath);
		}
		if (!TextUtils.isEmpty(message.date)) {
			contentValues.put("file_date", message.date);
		}
		if (!TextUtils.isEmpty(message.desc)) {
			contentValues.put("file_desc", message.desc);
		}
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
		if (message.status != null) {
			contentValues.put("file_status", message.status.toString());
		}
		if (!TextUtils.isEmpty(message.errorInfo)) {
			contentValues.put("file_errorInfo", message.errorInfo);
		}
		Log4j.debug("~~~~ enter doSaveMessageToDB method ~~~~loginUserName="
				+ loginUserName());
		try {
			Uri inUri = mContentResolver.insert(
					ProviderConfig.SEIMDiscussionMessageConfig.CONTENT_URI,
					contentValues);
			long uriId = ContentUris.parseId(inUri);
			String resString = String.valueOf(uriId);
			newMesgCount = Long.parseLong(resString.substring(0, 5)) - 10000;
			Log4j.debug("~~~~~~  doSaveMessageToDB newMesgCount="
					+ newMesgCount);
			long lastMsgIndex = Long.parseLong(resString.substring(5));
			Log4j.debug("~~~~~~  doSaveMessageToDB lastMsgIndex="
					+ (lastMsgIndex - 100000000));
		} catch (Exception e) {
			Log4j.printStackTrace(e);
		}
	}

	/**
	 * Returns the encrypted name of the logged-in user.
	 * 
	 * @return
	 */
	private String loginUserName() {
		// Every table in this class stores and matches the owner in this encrypted form.
		String loginUserName = SEIMSdk.getInstance().getProperty(
				"loginUserName");
		return AESUtil.encryptPassword(loginUserName);
	}

	/**
	 * Used to build selections that compare against columns stored encrypted.
	 */
	private String encry(String content) {
		return AESUtil.encryptPassword(content);
	}

}
