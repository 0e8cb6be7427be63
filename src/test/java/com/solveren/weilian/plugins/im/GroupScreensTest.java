/*
 * Drives the group features of the IM module end to end under Robolectric. The phone logged in
 * through IMHomeTestSupport is one member, and the other users act through plain Smack connections
 * from device(). Rooms are made in one of two ways: through SEIMSdk as the phone would (room), or
 * from bob's own connection with an invitation (bobsRoom). Each screen is opened by capturing the
 * Intent the previous one started and building the next activity from it. Every asynchronous
 * result is awaited with waitFor polling, so the tests assert on the state the UI eventually
 * reaches, not on the order of callbacks.
 */
package com.solveren.weilian.plugins.im;

import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.type;
import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.waitFor;
import static com.solveren.weilian.plugins.im.ChatScreensTest.bodies;
import static com.solveren.weilian.plugins.im.ChatScreensTest.messages;
import static com.solveren.weilian.plugins.im.ChatScreensTest.say;
import static com.solveren.weilian.plugins.im.models.event.IMMessageEvent.MessageType.EVENT_DISCUSSION_INVITE;
import static com.solveren.weilian.plugins.im.models.event.IMMessageEvent.MessageType.EVENT_DISCUSSION_MEMBER_JOIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.solveren.common.widgets.horizelistview.HListView;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.entry.SEIMResponse;
import com.solveren.im.module.config.DiscussionConfiguration;
import com.solveren.im.module.extension.DiscussionMessageExtraExtension;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.models.GroupVO;
import com.solveren.weilian.plugins.im.models.SessionMessageVO;
import com.solveren.weilian.plugins.im.models.event.IMMessageEvent;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.ui.activity.IMMainActivity;
import com.solveren.weilian.plugins.im.ui.activity.IMRoomemberActivity;
import com.solveren.weilian.plugins.im.ui.activity.gchat.AddGroupActivity;
import com.solveren.weilian.plugins.im.ui.activity.gchat.ChangeGroupNameActivity;
import com.solveren.weilian.plugins.im.ui.activity.gchat.ChooseMemberActivity;
import com.solveren.weilian.plugins.im.ui.activity.gchat.GroupActivity;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.xdata.Form;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Groups as the IM home reaches them (home → IM entry, logged in): the groups list, a group's chat, its
 * members screen (add, remove, rename, quit, dissolve, clear the history), creating groups from the
 * sessions page's menu, a rename by another member.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest extends IMHomeTestSupport {

	/**
	 * User ids from user(). aliceAndBob or the test itself must set them before helpers such as
	 * bobsRoom read them.
	 */
	String alice;
	String bob;
	/**
	 * Kept so a test can pause and resume the home, which makes its session list reload.
	 */
	ActivityController<IMMainActivity> controller;
	IMMainActivity home;

	/** alice and bob, friends; alice logged in on her phone, at the IM home. */
	void aliceAndBob() throws Exception {
		alice = user("13900000001", "阿丽");
		bob = user("13900000002", "李波");
		// Friendship is made before openIMHome logs alice's phone in, because friends connects and
		// then disconnects alice's own extra device.
		friends(alice, bob);
		controller = openIMHome("13900000001");
		home = controller.get();
	}

	/** bob's room, made and configured from his PC, with alice invited. */
	MultiUserChat bobsRoom(String name) throws Exception {
		// The room jid is fixed, so every room bob makes shares the same address; each test makes
		// at most one.
		MultiUserChat room = new MultiUserChat(device(bob), "lvse@conference." + DOMAIN);
		// Creating with bob's jid as nickname makes bob the owner. The room stays locked until a
		// configuration form is submitted, so the form is sent before anyone is invited.
		room.create(jid(bob));
		Form form = room.getConfigurationForm().createAnswerForm();
		form.setAnswer("muc#roomconfig_roomname", name);
		// The room is members-only and persistent, so alice can enter only through the invitation
		// below, and the room outlives its occupants.
		form.setAnswer("muc#roomconfig_membersonly", true);
		form.setAnswer("muc#roomconfig_persistentroom", true);
		room.sendConfigurationForm(form);
		// The reason is empty. The tests that use this helper then wait for alice's phone to join
		// on receiving the invitation.
		room.invite(jid(alice), "");
		return room;
	}

	/** A room alice makes with these members, configured as GroupManager.createGroup does; its jid. */
	static String room(String name, boolean persistent, String... members) throws Exception {
		DiscussionConfiguration config = new DiscussionConfiguration();
		List<String> jids = new ArrayList<String>();
		for (String member : members) {
			jids.add(jid(member));
		}
		config.setInviteUserJidList(jids);
		config.setRoomName(name);
		config.setRoomDesc(name);
		config.setCanChangeNickname(true);
		config.setChangesubject(true);
		config.setPersistentroom(persistent);
		// A one-slot array lets the callback lambda hand its response out. waitFor polls until it
		// is set, a result code of 0 counts as success, and the response object is the new room's
		// jid.
		final SEIMResponse[] created = new SEIMResponse[1];
		SEIMSdk.getInstance().createDiscussion(config, (code, response) -> created[0] = (SEIMResponse) response);
		waitFor(() -> created[0] != null);
		assertEquals(0, created[0].resultCode);
		return (String) created[0].object;
	}

	/** The groups list (contacts' 群组 row) opened on the room so named. */
	IMChatActivity openFromGroups(String name) throws Exception {
		// The gchat extra 5 selects the groups kind, as in groupRows, where 6 selects interest
		// groups.
		GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, new Intent().putExtra("gchat", 5)).setup().get();
		final ListView list = (ListView) groups.findViewById(R.id.im_group_listview);
		// The list fills asynchronously, so the wait continues until row 0 carries the expected
		// name. Only the first row is checked, so the tests expect a single group.
		waitFor(() -> list.getAdapter().getCount() > 0 && name.equals(((GroupVO) list.getAdapter().getItem(0)).name));
		list.performItemClick(null, 0, 0);
		// The row click starts the chat; the chat activity is built from that captured Intent.
		return Robolectric.buildActivity(IMChatActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
	}

	/** The chat's members screen (its title's right button). */
	static IMRoomemberActivity members(IMChatActivity chat) {
		// The title bar's right button starts the members screen, which is built from the started
		// Intent.
		chat.findViewById(R.id.ly_title_bar_right).performClick();
		return Robolectric.buildActivity(IMRoomemberActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
	}

	/** The members grid's cells: member jids, then "add", then "delete" for the owner. */
	static List<String> cells(IMRoomemberActivity members) {
		GridView grid = (GridView) members.findViewById(R.id.ui_roomember_listview);
		List<String> cells = new ArrayList<String>();
		// The adapter is null until the screen loads, so the loop then yields an empty list and
		// waitFor keeps polling. The "add" and "delete" cells are ContactorVO items whose userJid
		// holds those words.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			cells.add(((ContactorVO) grid.getAdapter().getItem(i)).userJid);
		}
		return cells;
	}

	static void tapCell(IMRoomemberActivity members, String jid) {
		GridView grid = (GridView) members.findViewById(R.id.ui_roomember_listview);
		// The clicked position is the cell's index in the same order that cells() reads.
		grid.performItemClick(null, cells(members).indexOf(jid), 0);
	}

	/**
	 * Clicks the positive button of the most recently shown dialog, so it must follow directly
	 * after the tap that opens the dialog.
	 */
	static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void theGroupsListOpensAGroupChatWhereMembersTalk() throws Exception {
		aliceAndBob();
		String room = room("环保小组", true, bob);
		XMPPTCPConnection bobPhone = device(bob);
		// Bob joins from his own connection, so he is an occupant who hears alice's message and
		// can reply.
		final MultiUserChat bobRoom = new MultiUserChat(bobPhone, room);
		bobRoom.join(jid(bob));
		final IMChatActivity chat = openFromGroups("环保小组");
		say(chat, "大家好");
		final Message[] heard = new Message[1];
		// pollMessage does not block. The assignment keeps the first message received, and the
		// short-circuit stops polling once one is held.
		waitFor(() -> heard[0] != null || (heard[0] = bobRoom.pollMessage()) != null);
		assertEquals("大家好", heard[0].getBody());
		bobRoom.sendMessage("你好");
		// The chat shows alice's line first, then bob's reply.
		waitFor(() -> bodies(chat).equals(Arrays.asList("大家好", "你好")));
	}

	@Test
	public void theOwnerSeesSelfFirstThenAddAndDeleteAndRemovesAMember() throws Exception {
		aliceAndBob();
		room("环保小组", true, bob);
		final IMRoomemberActivity members = members(openFromGroups("环保小组"));
		// The owner's own jid comes first, then bob, then the add and delete cells.
		waitFor(() -> cells(members).equals(Arrays.asList(jid(alice), jid(bob), "add", "delete")));
		// Tapping "delete" first, then bob's cell, removes him; the grid then keeps only alice and
		// the two action cells.
		tapCell(members, "delete");
		tapCell(members, jid(bob));
		waitFor(() -> cells(members).equals(Arrays.asList(jid(alice), "add", "delete")));
	}

	@Test
	public void addingMembersInvitesTheFriendsPicked() throws Exception {
		alice = user("13900000001", "阿丽");
		bob = user("13900000002", "李波");
		String carol = user("13900000003", "王卡");
		// All three become mutual friends, so carol can be offered in the member chooser.
		friends(alice, bob, carol);
		home = openIMHome("13900000001").get();
		room("环保小组", true, bob);
		final IMChatActivity chat = openFromGroups("环保小组");
		final IMRoomemberActivity members = members(chat);
		// Four cells: alice, bob, add, delete.
		waitFor(() -> cells(members).size() == 4);
		tapCell(members, "add");
		Intent intent = shadowOf(members).getNextStartedActivity();
		// gchatType 7 marks adding to an existing group; creating a group uses 5 and an interest
		// group uses 6.
		assertEquals(7, intent.getIntExtra("gchatType", -1));
		ChooseMemberActivity choose = Robolectric.buildActivity(ChooseMemberActivity.class, intent).setup().get();
		final ListView friends = (ListView) choose.findViewById(R.id.im_choose_member_listview);
		// Two rows, for bob and carol, the friends other than alice.
		waitFor(() -> friends.getAdapter().getCount() == 2);
		for (int i = 0; i < 2; i++) {
			friends.performItemClick(null, i, 0);
		}
		// the members stay picked; carol is added
		TextView done = ((TitleHeaderBar) choose.findViewById(R.id.titleBar)).getRightTextView();
		// The count of three covers alice, bob who stays picked, and carol who is newly picked.
		assertEquals("确定(3)", done.getText().toString());
		choose.findViewById(R.id.im_search_edit).performClick(); // a look at the search keeps carol new
		done.performClick();
		waitFor(choose::isFinishing);
		// containsAll rather than equals, because the action cells stay in the grid as well.
		waitFor(() -> cells(members).containsAll(Arrays.asList(jid(alice), jid(bob), jid(carol))));
		// The invitation notice names the inviter, the invitee and the group, and it appears in
		// the group chat.
		waitFor(() -> bodies(chat).contains("阿丽 邀请 王卡加入【环保小组】"));
	}

	@Test
	public void theOwnerRenamesTheGroupAndAnEmptyNameIsRefused() throws Exception {
		aliceAndBob();
		room("环保小组", true, bob);
		IMChatActivity chat = openFromGroups("环保小组");
		IMRoomemberActivity members = members(chat);
		// The grid must have loaded before the rename button's screen is used.
		waitFor(() -> cells(members).size() == 4);
		members.findViewById(R.id.ui_roomember_changename).performClick();
		ChangeGroupNameActivity rename = Robolectric.buildActivity(ChangeGroupNameActivity.class,
				shadowOf(members).getNextStartedActivity()).setup().get();
		TextView save = ((TitleHeaderBar) rename.findViewById(R.id.titleBar)).getRightTextView();
		// A name of only a space is refused with the toast, so the check treats blank as empty.
		type(rename, R.id.im_groupname_et, " ");
		save.performClick();
		assertEquals("请输入群聊名称", ShadowToast.getTextOfLatestToast());
		type(rename, R.id.im_groupname_et, "绿色小组");
		save.performClick();
		// After a valid save the rename screen finishes. Both the members screen label and the
		// chat title then show the new name.
		waitFor(rename::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("绿色小组", ((TextView) members.findViewById(R.id.ui_roomember_roomname)).getText().toString());
		assertEquals("绿色小组", ((TitleHeaderBar) chat.findViewById(R.id.titleBar)).getTitleTextView().getText().toString());
	}

	@Test
	public void clearingTheHistoryEmptiesTheGroupChat() throws Exception {
		aliceAndBob();
		room("环保小组", true, bob);
		final IMChatActivity chat = openFromGroups("环保小组");
		say(chat, "大家好");
		// sent: the reload its send status asks for has landed
		waitFor(() -> bodies(chat).size() == 1 && messages(chat).get(0).getCmSentStatus() == 0);
		// Clearing asks for confirmation first, so confirm() must follow the tap.
		members(chat).findViewById(R.id.ui_roomember_delhis).performClick();
		confirm();
		waitFor(() -> bodies(chat).isEmpty());
		// Recreating the chat reloads its history, which shows that the clear was stored and not
		// only removed from the shown list.
		chat.recreate();
		waitFor(() -> bodies(chat).isEmpty());
	}

	/** Picks these friends' rows in the member chooser and confirms. */
	static void pick(ChooseMemberActivity choose, int... rows) throws Exception {
		// The chooser loads its friends asynchronously, so the rows are awaited before the
		// positions are clicked; the title's right text then confirms the pick.
		final ListView friends = (ListView) choose.findViewById(R.id.im_choose_member_listview);
		waitFor(() -> friends.getAdapter().getCount() > 0);
		for (int row : rows) {
			friends.performItemClick(null, row, 0);
		}
		((TitleHeaderBar) choose.findViewById(R.id.titleBar)).getRightTextView().performClick();
	}

	@Test
	public void theSessionsMenuCreatesANamedGroupAndRefusesAnEmptyName() throws Exception {
		aliceAndBob();
		// The sessions page's group menu item starts the group-creation screen.
		shadowOf(home).clickMenuItem(R.id.im_action_group);
		AddGroupActivity add = Robolectric.buildActivity(AddGroupActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		add.findViewById(R.id.im_add_group_add).performClick();
		Intent intent = shadowOf(add).getNextStartedActivity();
		// gchatType 5 marks choosing members for a new group.
		assertEquals(5, intent.getIntExtra("gchatType", -1));
		ChooseMemberActivity choose = Robolectric.buildActivity(ChooseMemberActivity.class, intent).setup().get();
		pick(choose, 0);
		// The one friend picked appears in the creation screen's horizontal list.
		assertEquals(1, ((HListView) add.findViewById(R.id.im_add_group_listview)).getAdapter().getCount());
		add.findViewById(R.id.im_add_group_create).performClick();
		// Creating with no name is refused with this toast.
		assertEquals("请输入群组名称", ShadowToast.getTextOfLatestToast());
		type(add, R.id.im_add_group_name, "环保小组");
		Thread.sleep(1100); // the button ignores a second tap within 1 s
		add.findViewById(R.id.im_add_group_create).performClick();
		waitFor(add::isFinishing);
		Intent chat = shadowOf(add).getNextStartedActivity();
		assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat's title is passed under the extra key "userNamae", spelled as the app reads it.
		assertEquals("环保小组", chat.getStringExtra("userNamae"));
		// The new group also shows up in the synced groups list.
		assertEquals("环保小组", ((GroupVO) groupRows(5).get(0)).name);
	}

	@Test
	public void theSessionsMenuStartsAnInterestGroupNamedAfterItsMembers() throws Exception {
		aliceAndBob();
		shadowOf(home).clickMenuItem(R.id.im_action_discussion);
		Intent intent = shadowOf(home).getNextStartedActivity();
		// gchatType 6 marks choosing members for an interest group.
		assertEquals(6, intent.getIntExtra("gchatType", -1));
		ChooseMemberActivity choose = Robolectric.buildActivity(ChooseMemberActivity.class, intent).setup().get();
		pick(choose, 0);
		waitFor(choose::isFinishing);
		Intent chat = shadowOf(choose).getNextStartedActivity();
		// The name is the members' nicknames joined by a comma, with alice first.
		assertEquals("阿丽,李波", chat.getStringExtra("userNamae"));
		// The default is true, so this assertion shows that the extra was set to false.
		assertFalse(chat.getBooleanExtra("isPersistent", true));
		assertEquals("阿丽,李波", ((GroupVO) groupRows(6).get(0)).name);
	}

	/** The groups list of that kind (5 groups, 6 interest groups) once synced. */
	static List<Object> groupRows(int kind) throws Exception {
		// Builds a fresh groups list of that kind. It waits for at least one row and copies every
		// adapter item, so an empty list never returns: waitFor keeps polling.
		GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, new Intent().putExtra("gchat", kind)).setup().get();
		final ListView list = (ListView) groups.findViewById(R.id.im_group_listview);
		waitFor(() -> list.getAdapter().getCount() > 0);
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(list.getAdapter().getItem(i));
		}
		return rows;
	}

	@Test
	public void aRenameByAnotherMemberRetitlesTheSession() throws Exception {
		aliceAndBob();
		final MultiUserChat bobRoom = bobsRoom("环保小组");
		// alice's phone joins on the invitation
		waitFor(() -> bobRoom.getOccupant(bobRoom.getRoom() + "/" + jid(alice)) != null);
		// The message carries the room name in its extension, so the phone's session for the room
		// is titled with it.
		bobRoom.sendMessage(roomMessage(bobRoom, "大家好", "1", "环保小组"));
		final ListView sessions = (ListView) home.findViewById(R.id.im_message_listview);
		waitFor(() -> "环保小组".equals(firstSession(sessions).roomName));
		// bob renames the room as ChangeGroupNameActivity does: the new configuration, then the notice
		Form form = bobRoom.getConfigurationForm().createAnswerForm();
		form.setAnswer("muc#roomconfig_roomname", "绿色小组");
		bobRoom.sendConfigurationForm(form);
		Message notice = bobRoom.createMessage();
		MUCUser status = new MUCUser();
		// In the MUC user extension, status 104 is the standard notice that the room's
		// configuration changed; the phone reacts to it by reading the new name.
		status.setStatus(new MUCUser.Status("104"));
		notice.addExtension(status);
		bobRoom.sendMessage(notice);
		waitFor(() -> "绿色小组".equals(firstSession(sessions).roomName));
		// and keeps it when the list reloads
		controller.pause().resume();
		waitFor(() -> "绿色小组".equals(firstSession(sessions).roomName));
	}

	/**
	 * Wraps the body with a DiscussionMessageExtraExtension holding the type, the room name and a
	 * persistent flag given as the string "true".
	 */
	private static Message roomMessage(MultiUserChat room, String body, String type, String roomName) {
		Message message = room.createMessage();
		message.setBody(body);
		DiscussionMessageExtraExtension extra = new DiscussionMessageExtraExtension();
		extra.setType(type);
		extra.setRoomName(roomName);
		extra.setIsPersistent("true");
		message.addExtension(extra);
		return message;
	}

	/** What the phone posts of a room: the kinds of event, and how many members it heard enter. */
	public static class RoomEvents {
		final Set<IMMessageEvent.MessageType> seen = new HashSet<>();
		int joins;

		public void onEventMainThread(IMMessageEvent event) {
			seen.add(event.messageType);
			// Counts only member-join events, so two joins means both bob and alice were heard
			// entering.
			joins += event.messageType == EVENT_DISCUSSION_MEMBER_JOIN ? 1 : 0;
		}
	}

	private static SessionMessageVO firstSession(ListView sessions) {
		// Header views, such as the network warning, sit before the sessions, so the first session
		// is at the header count.
		int first = sessions.getHeaderViewsCount();
		// With no session row, an empty SessionMessageVO is returned, whose roomName fails the
		// equals checks instead of throwing.
		return sessions.getAdapter().getCount() > first ? (SessionMessageVO) sessions.getAdapter().getItem(first)
				: new SessionMessageVO();
	}

	@Test
	public void theOwnerQuittingDissolvesTheGroup() throws Exception {
		aliceAndBob();
		room("环保小组", true, bob);
		final IMChatActivity chat = openFromGroups("环保小组");
		final IMRoomemberActivity members = members(chat);
		waitFor(() -> cells(members).size() == 4);
		// For the owner, the quit button dissolves the group after the dialog is confirmed.
		members.findViewById(R.id.logoutBtn).performClick();
		confirm();
		// Both the members screen and the chat close once the quit succeeds.
		waitFor(() -> members.isFinishing() && chat.isFinishing());
		// the list syncs with the server: the room is gone
		GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, new Intent().putExtra("gchat", 5)).setup().get();
		waitFor(() -> groups.findViewById(R.id.im_group_listview_empty).getVisibility() == View.VISIBLE);
	}

	@Test
	public void aMemberQuittingLeavesTheGroupAndItsChat() throws Exception {
		aliceAndBob();
		final RoomEvents events = new RoomEvents();
		// Registered before bobsRoom, so the invitation and join events are not missed.
		EventBus.getDefault().register(events);
		final MultiUserChat bobRoom = bobsRoom("绿色小组");
		// the phone has joined on the invitation and heard bob and itself enter, so no reload of the
		// local list (which has no room yet) lands after the list's server sync
		waitFor(() -> events.seen.contains(EVENT_DISCUSSION_INVITE) && events.joins == 2);
		final IMChatActivity chat = openFromGroups("绿色小组");
		final IMRoomemberActivity members = members(chat);
		// A member who is not the owner gets no "delete" cell.
		waitFor(() -> cells(members).equals(Arrays.asList(jid(alice), jid(bob), "add")));
		members.findViewById(R.id.logoutBtn).performClick();
		confirm();
		waitFor(() -> members.isFinishing() && chat.isFinishing());
		// Bob's room stops listing alice as an occupant once she has left.
		waitFor(() -> bobRoom.getOccupant(bobRoom.getRoom() + "/" + jid(alice)) == null);
	}
}
