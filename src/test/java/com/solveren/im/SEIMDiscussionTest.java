/*
 * Runs the SDK's discussion calls end to end against the server from IMTestSupport. One side logs
 * in through SEIMSdk and the other acts as a plain Smack MultiUserChat client. Each SDK operation
 * reports through answer(), which files the callback under its code in answers, and discussion
 * listener events land in events; answer(code) and event(type) wait for them. Helpers create rooms
 * through the SDK or as the plain owner of GREEN, join bob on an invitation and copy the joined
 * rooms into the local database. The tests then check room info, members, messages, renames,
 * leaving, removal and destruction from both sides.
 */
package com.solveren.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solveren.im.SEIMSdk.SEIMLoginStatusListener.ErrorCode;
import com.solveren.im.SEIMSdk.SEIMMessageListener.MessageResponse;
import com.solveren.im.entry.SEIMCommandInfo;
import com.solveren.im.entry.SEIMDiscussionMemberInfo;
import com.solveren.im.entry.SEIMMUCUser;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.entry.SEIMResponse;
import com.solveren.im.entry.SEIMRoomInfo;
import com.solveren.im.module.config.DiscussionConfiguration;
import com.solveren.im.module.extension.DiscussionMessageExtraExtension;
import com.solveren.im.utils.MD5Util;
import com.solveren.im.utils.SEIMSdkHelper;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.xdata.Form;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SEIMDiscussionTest extends IMTestSupport {

    /**
     * ConcurrentHashMap accepts no null values, so a null callback object is stored as NONE, and
     * answer(code) turns it back into null.
     */
    private static final Object NONE = new Object();
    private static final String GREEN = "green@conference." + DOMAIN;

    /**
     * Keyed by the code the SDK passes with each callback. A second answer with the same code
     * replaces one that has not been read yet.
     */
    private final Map<Integer, Object> answers = new ConcurrentHashMap<>();
    /** what the discussion listener got: {type, object} */
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private final List<String> invitations = new CopyOnWriteArrayList<>();

    private SEIMSdk.SEIMOperationCallback answer() {
        return (code, object) -> answers.put(code, object == null ? NONE : object);
    }

    private Object answer(int code) throws InterruptedException {
        await("answer " + code, () -> answers.containsKey(code));
        // Removing the answer means the next wait on the same code needs a fresh callback.
        Object object = answers.remove(code);
        return object == NONE ? null : object;
    }

    private Object event(int type) throws InterruptedException {
        // Events are never removed, so asking twice for the same type returns the first one
        // recorded.
        await("discussion event " + type, () -> events.stream().anyMatch(e -> (int) e[0] == type));
        return events.stream().filter(e -> (int) e[0] == type).findFirst().get()[1];
    }

    private SEIMSdk login(String user) throws InterruptedException {
        SEIMSdk sdk = SEIMSdk.getInstance();
        // The listener is set before login, so events that the login itself triggers are recorded
        // too.
        sdk.setSEIMDiscussionListener((type, object) -> events.add(new Object[]{type, object}));
        assertEquals(ErrorCode.SUCCESS, login(user, PASSWORD));
        return sdk;
    }

    /** bob as a plain client that notes the invitations it gets */
    private XMPPTCPConnection bob() throws Exception {
        XMPPTCPConnection bob = client("bob", "pc");
        // Records room JIDs that plain bob is invited to, which createRoom waits on. bob() must
        // therefore run before createRoom is called with BOB as invitee.
        MultiUserChat.addInvitationListener(bob, (conn, room, inviter, reason, password, message) -> invitations.add(room));
        return bob;
    }

    /** alice, logged in through the SDK, creates a room configured as GroupManager.createGroup does */
    private String createRoom(String name, String... invitees) throws InterruptedException {
        DiscussionConfiguration config = new DiscussionConfiguration();
        config.setInviteUserJidList(new ArrayList<>(Arrays.asList(invitees)));
        config.setRoomName(name);
        config.setRoomDesc("讨论环保");
        config.setCanChangeNickname(true);
        config.setChangesubject(true);
        config.setPersistentroom(true);
        SEIMSdk.getInstance().createDiscussion(config, answer());
        // resultCode 0 is the value the test expects on success, and object carries the new room's
        // JID.
        SEIMResponse response = (SEIMResponse) answer(23);
        assertEquals(response.message, 0, response.resultCode);
        String room = (String) response.object;
        // With no invitees nothing is awaited. Otherwise it waits only for plain bob's invitation,
        // so other invitees are not checked here.
        await("invitation", () -> invitees.length == 0 || invitations.contains(room));
        return room;
    }

    private static MultiUserChat join(XMPPTCPConnection user, String room, String nick) throws Exception {
        MultiUserChat muc = new MultiUserChat(user, room);
        muc.join(nick);
        return muc;
    }

    /** alice, as a plain client, makes the members-only room GREEN */
    private MultiUserChat aliceRoom(boolean registration) throws Exception {
        MultiUserChat muc = new MultiUserChat(client("alice", "pc"), GREEN);
        // The owner's nickname is the bare JID, the same form that the occupant lookups build as
        // room/JID.
        muc.create(ALICE);
        Form form = muc.getConfigurationForm().createAnswerForm();
        form.setAnswer("muc#roomconfig_roomname", "绿色小组");
        // Members-only. With registration off, a non-member's join is refused, as
        // joinIsRefusedWhenTheRoomTakesNoRegistrations checks.
        form.setAnswer("muc#roomconfig_membersonly", true);
        form.setAnswer("muc#roomconfig_persistentroom", true);
        form.setAnswer("x-muc#roomconfig_registration", registration);
        muc.sendConfigurationForm(form);
        return muc;
    }

    /** bob, logged in through the SDK, is invited to GREEN and joins it as IMApplication does */
    private void bobJoinsOnInvitation(MultiUserChat green) throws Exception {
        // the login's own room sync, when late, would rejoin (and so re-register) bob after a test removed him
        SEIMSdk.getConfigInstance().setSyncJoinedRoomsListAfterLogin(false);
        SEIMSdk sdk = login("bob");
        green.invite(BOB, "来聊聊");
        // The invitation arrives as a SEIMInvite whose from is the room JID.
        SEIMMUCUser.SEIMInvite invite = (SEIMMUCUser.SEIMInvite) event(1);
        assertEquals(GREEN, invite.from);
        sdk.joinDiscussion(invite.from, answer());
        // true means the SDK's join succeeded, and the wait below confirms that the owner sees bob
        // as an occupant.
        assertEquals(true, answer(24));
        await("bob in the room", () -> green.getOccupant(GREEN + "/" + BOB) != null);
    }

    private List<SEIMRoomInfo> syncRoomsToDB() throws InterruptedException {
        // as GroupManager.syncGroups keeps the local list
        SEIMSdk sdk = SEIMSdk.getInstance();
        List<SEIMRoomInfo> rooms = Collections.emptyList();
        // the sync the login started may answer first, from before the room was ours
        for (int i = 0; i < 3 && rooms.isEmpty(); i++) {
            // At most three tries, stopping at the first non-empty list. A list still empty after
            // three tries is stored as it is.
            sdk.getJoinedRoomsList(answer());
            rooms = (List<SEIMRoomInfo>) answer(16);
        }
        // Clearing first makes the table match the fetched list exactly, so the wait below can
        // compare row counts.
        sdk.clearDiscussionsData();
        sdk.saveDiscussionsToDB(rooms);
        int count = rooms.size();
        // BooleanSupplier cannot throw, so the checked InterruptedException is rethrown as an
        // AssertionError. The same pattern recurs below.
        await("rooms stored", () -> {
            try {
                return roomsInDB().size() == count;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return rooms;
    }

    private List<SEIMRoomInfo> roomsInDB() throws InterruptedException {
        SEIMSdk.getInstance().queryDiscussionListFromDB(answer());
        return (List<SEIMRoomInfo>) answer(20);
    }

    private static String members(List<SEIMDiscussionMemberInfo> members) {
        List<String> list = new ArrayList<>();
        for (SEIMDiscussionMemberInfo m : members) {
            // Sorted jid:affiliation strings make the comparison independent of the order the
            // server returns.
            list.add(m.userJid + ":" + m.affiliation);
        }
        Collections.sort(list);
        return list.toString();
    }

    @Test
    public void createdRoomIsMembersOnlyWithItsNameAndInviteesBecomeMembers() throws Exception {
        SEIMSdk sdk = login("alice");
        bob();
        // carol exists on the server but never logs in, yet the invite below is still answered
        // with true for her.
        server.addUser("carol", MD5Util.encrypt(PASSWORD));

        String room = createRoom("环保小组", BOB);
        // The created JID must pass the SDK helper's room JID check.
        assertTrue(SEIMSdkHelper.isRoomJid(room));
        sdk.inviteUserJoinDiscussion(room, Collections.singletonList("carol@" + DOMAIN), "", answer());
        // The answer maps each invited JID to its result.
        assertEquals(Collections.singletonMap("carol@" + DOMAIN, true), answer(38));

        sdk.syncDiscussionInfoByRoomId(room, answer());
        SEIMRoomInfo info = (SEIMRoomInfo) answer(55);
        assertEquals("环保小组", info.roomName);
        assertEquals("讨论环保", info.description);
        assertTrue(info.isMembersOnly && info.isPersistent && !info.isPasswordProtected);
        sdk.syncDiscussionMembers(room, answer());
        // Neither bob nor carol ever joins, yet both are listed as members once invited.
        assertEquals("[alice@weilian.example:owner, bob@weilian.example:member, carol@weilian.example:member]",
                members((List<SEIMDiscussionMemberInfo>) answer(25)));
    }

    @Test
    public void invitedUserJoinsAndListsTheRoomWithItsMembers() throws Exception {
        MultiUserChat green = aliceRoom(true);
        bobJoinsOnInvitation(green);

        SEIMRoomInfo room = syncRoomsToDB().get(0);
        assertEquals(GREEN, room.roomId);
        assertEquals("绿色小组", room.roomName);
        // The count covers the owner and bob.
        assertEquals(2, room.membersCount);
        SEIMSdk.getInstance().queryDiscussionMembersByRoomId(GREEN, answer());
        assertEquals("[alice@weilian.example:owner, bob@weilian.example:member]",
                members((List<SEIMDiscussionMemberInfo>) answer(25)));
    }

    @Test
    public void groupMessagesGoBothWaysAndTheOwnerRejoinsAfterAReconnect() throws Exception {
        List<MessageResponse> responses = new CopyOnWriteArrayList<>();
        SEIMSdk sdk = login("alice");
        sdk.setSEIMMessageListener(responses::add);
        XMPPTCPConnection bob = bob();
        String room = createRoom("环保小组", BOB);
        MultiUserChat bobRoom = join(bob, room, BOB);
        syncRoomsToDB();

        SEIMMessage hello = new SEIMMessage();
        hello.to = room;
        hello.cmBody = "大家好";
        hello.roomName = "环保小组";
        hello.isPersistent = true;
        assertTrue(sdk.sendMessage(hello));
        Message got = bobRoom.nextMessage(5000);
        assertEquals("大家好", got.getBody());
        DiscussionMessageExtraExtension extra = (DiscussionMessageExtraExtension) got.getExtension(
                DiscussionMessageExtraExtension.ELEMENTNAME, DiscussionMessageExtraExtension.NAMESPACE);
        assertEquals("环保小组", extra.getRoomName());
        // The SDK tags the outgoing group message with the room name and type "1" in its own
        // extension.
        assertEquals("1", extra.getType());
        Message reply = bobRoom.createMessage();
        reply.setBody("收到");
        // The reply carries the same extension, and the stored reply is expected to keep the room
        // name.
        reply.addExtension(extra);
        bobRoom.sendMessage(reply);
        await("reply stored", () -> {
            try {
                // Two entries: alice's sent message and bob's reply.
                return history(room).size() == 2;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(responses.stream().anyMatch(r -> r.chatType == 2 && r.messageType == 1));
        List<SEIMMessage> messages = history(room);
        // The first stored entry, alice's own message, has cmDirection 1, and bob's reply follows
        // with his JID.
        assertEquals(1, messages.get(0).cmDirection);
        assertEquals("收到", messages.get(1).cmBody);
        assertEquals(BOB, messages.get(1).cmUserJid);
        assertEquals("环保小组", messages.get(1).roomName);

        // the connection drops; Smack reconnects within 5 to 15 s and the SDK rejoins the stored rooms
        server.breakConnection(ALICE + "/mobilephone");
        await("alice gone", () -> bobRoom.getOccupant(room + "/" + ALICE) == null);
        // Allows 30 s here, above the reconnect window stated above.
        await("alice back", 30, () -> bobRoom.getOccupant(room + "/" + ALICE) != null);
        bobRoom.sendMessage("又见面了");
        // A third stored message shows that the rejoined room delivers again.
        await("message after the reconnect", () -> {
            try {
                return history(room).size() == 3;
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("又见面了", history(room).get(2).cmBody);
    }

    @Test
    public void renameReachesTheMembersAsAConfigChangeNotice() throws Exception {
        SEIMSdk sdk = login("alice");
        XMPPTCPConnection bob = bob();
        String room = createRoom("环保小组", BOB);
        syncRoomsToDB();
        MultiUserChat bobRoom = join(bob, room, BOB);

        // as GroupManager.changeGroupName
        DiscussionConfiguration config = new DiscussionConfiguration();
        // roomIdentity takes only the local part of the room JID.
        config.setRoomIdentity(SEIMSdkHelper.getUserNameByJid(room));
        config.setRoomName("新名字");
        config.setRoomDesc("讨论环保");
        config.setPersistentroom(true);
        config.setPresencebroadcast(Arrays.asList("moderator", "participant", "visitor"));
        sdk.modifyDiscussionConfigration(config, answer());
        assertEquals(true, answer(53));
        // The notice goes out as a separate call after the change, and "104" becomes the MUC
        // status code that members see.
        sdk.sendNotificationOfConfigrationChange(room, "104", answer());
        assertEquals(true, answer(54));

        Message notice = bobRoom.nextMessage(5000);
        // A status-only notice, with no body and just the muc#user status.
        assertNull(notice.getBody());
        assertEquals("104", ((MUCUser) notice.getExtension("x", "http://jabber.org/protocol/muc#user")).getStatus().getCode());
        sdk.syncDiscussionInfoByRoomId(room, answer());
        assertEquals("新名字", ((SEIMRoomInfo) answer(55)).roomName);
        // The stored row carries the new name as well, without another syncRoomsToDB.
        assertEquals("新名字", roomsInDB().get(0).roomName);
    }

    @Test
    public void memberLeavesThroughThePlugin() throws Exception {
        MultiUserChat green = aliceRoom(true);
        bobJoinsOnInvitation(green);

        // bob leaves through the plugin by passing his own JID.
        SEIMSdk.getInstance().leaveDiscussion(GREEN, BOB, answer());
        SEIMCommandInfo reply = (SEIMCommandInfo) answer(19);
        assertEquals("success", reply.status);
        // losing the membership is, for bob, the room gone
        assertEquals(GREEN, ((SEIMMUCUser.SEIMDestroy) event(3)).from);
        // The owner's member list no longer holds bob.
        for (Affiliate member : green.getMembers()) {
            assertFalse(member.getJid().equals(BOB));
        }
    }

    @Test
    public void ownerRemovesAMemberThroughThePlugin() throws Exception {
        SEIMSdk sdk = login("alice");
        XMPPTCPConnection bob = bob();
        String room = createRoom("环保小组", BOB);
        join(bob, room, BOB);

        sdk.leaveDiscussion(room, BOB, answer());
        assertEquals("success", ((SEIMCommandInfo) answer(19)).status);
        // The owner gets a SEIMLeave naming the room and the removed JID.
        SEIMMUCUser.SEIMLeave leave = (SEIMMUCUser.SEIMLeave) event(5);
        assertEquals(room, leave.roomId);
        assertEquals(BOB, leave.leaveUserJid);
        sdk.syncDiscussionMembers(room, answer());
        assertEquals("[alice@weilian.example:owner]", members((List<SEIMDiscussionMemberInfo>) answer(25)));
        // as GroupManager.kickOffGroupMember asks next
        sdk.checkUserStatus(BOB, answer());
        // bob's plain client is still connected, so his presence reads available.
        assertEquals("available", ((SEIMCommandInfo) answer(19)).presence.get(BOB));
    }

    @Test
    public void ownerDestroysTheRoomAndItIsGone() throws Exception {
        SEIMSdk sdk = login("alice");
        XMPPTCPConnection bob = bob();
        String room = createRoom("环保小组", BOB);
        // The collector is created before the join, so no presence is missed, the destroy notice
        // included.
        PacketCollector presences = bob.createPacketCollector(new PacketTypeFilter(Presence.class));
        join(bob, room, BOB);

        sdk.destroyDiscussion(room, answer());
        assertEquals(true, answer(36));
        MUCUser destroyed;
        // Skips ordinary presences until one carries a MUC destroy element. nextResult returns
        // null after 5 s, which fails the assertNotNull.
        do {
            Presence presence = (Presence) presences.nextResult(5000);
            assertNotNull("no destroy notice", presence);
            destroyed = (MUCUser) presence.getExtension("x", "http://jabber.org/protocol/muc#user");
        } while (destroyed == null || destroyed.getDestroy() == null);
        sdk.syncDiscussionInfoByRoomId(room, answer());
        // A destroyed room answers the room-info request with null.
        assertNull(answer(55));
    }

    @Test
    public void roomDestroyedByItsOwnerIsRemovedForTheMember() throws Exception {
        MultiUserChat green = aliceRoom(true);
        bobJoinsOnInvitation(green);
        assertEquals(1, syncRoomsToDB().size());

        // The plain owner destroys the room with a reason and no alternate room.
        green.destroy("解散", null);
        SEIMMUCUser.SEIMDestroy destroy = (SEIMMUCUser.SEIMDestroy) event(3);
        assertEquals(GREEN, destroy.from);
        assertEquals("解散", destroy.reason);
        // The SDK drops the stored row by itself, since no sync is called here.
        await("room row removed", () -> {
            try {
                return roomsInDB().isEmpty();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void joinIsRefusedWhenTheRoomTakesNoRegistrations() throws Exception {
        // Registration is off, and bob was never invited, so the members-only room turns him away.
        aliceRoom(false);
        SEIMSdk sdk = login("bob");
        sdk.joinDiscussion(GREEN, answer());
        // false rather than null: the join answers with a Boolean either way.
        assertEquals(false, answer(24));
    }
}
