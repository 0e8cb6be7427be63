/*
 * Exercises the IM home: switching tabs, the profile entry, the sessions list fed by chat messages
 * from other users' Smack clients, its swipe actions, the network warning and a second login of
 * the same user. FriendRequestManager's table is tested directly. Messages come from send(), and
 * the sessions list is read through its laid-out child rows, matched by title with session() and
 * read with unread(), so the assertions concern what is shown on screen. Reloads of the list are
 * triggered by pausing and resuming the home's controller.
 */
package com.solveren.weilian.plugins.im;

import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.im.module.extension.HeadlineTypeExtension;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.ui.activity.MainActivity;
import com.solveren.weilian.basic.ui.activity.MainActivityTest;
import com.solveren.weilian.basic.ui.activity.TabWebActivity;
import com.solveren.weilian.plugins.im.control.FriendRequestManager;
import com.solveren.weilian.plugins.im.models.FriendRequestVO;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.ui.activity.IMMainActivity;
import com.solveren.weilian.plugins.im.ui.activity.ProfileActivity;
import com.solveren.weilian.plugins.im.ui.activity.SocialActivity;
import com.solveren.weilian.plugins.im.ui.activity.ccp.CCPCallOutActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The IM home reached from home → IM entry, logged in: its tabs, the message sessions page, the "me" tab;
 * and the friend-request table the subscription listener keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class IMMainActivityTest extends IMHomeTestSupport {

	/**
	 * A chat message to the user's jid that carries a HeadlineTypeExtension of type "8"; the
	 * sessions tests rely on such messages to produce session rows.
	 */
	static void send(XMPPTCPConnection from, String to, String body) throws Exception {
		Message message = new Message(jid(to), Message.Type.chat);
		message.setBody(body);
		HeadlineTypeExtension category = new HeadlineTypeExtension();
		category.setType("8");
		message.addExtension(category);
		from.sendPacket(message);
	}

	/** The shown session row titled so, or null. */
	private static View session(ListView sessions, String title) {
		// Only child views, the rows currently laid out, are scanned, so a row scrolled away is
		// reported as null.
		for (int i = 0; i < sessions.getChildCount(); i++) {
			View row = sessions.getChildAt(i);
			TextView titleView = (TextView) row.findViewById(R.id.new_title);
			if (titleView != null && title.equals(titleView.getText().toString())) {
				return row;
			}
		}
		return null;
	}

	private static String unread(View row) {
		TextView count = (TextView) row.findViewById(R.id.unread_msg_count_btn);
		// A hidden badge reads as "", so a cleared count compares equal to "".
		return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
	}

	@Test
	public void tabsSwitchPagesAndTheFeedTabOpensTheFeed() throws Exception {
		user("13900000001", "阿丽");
		IMMainActivity home = openIMHome("13900000001").get();
		home.findViewById(R.id.tab_menu_contacts_layout).performClick();
		// The contacts tab is index 1, me is 2 and messages is 0. The social tab starts
		// SocialActivity instead, so the index stays 0.
		assertEquals(1, home.getCurrentTabIndex());
		home.findViewById(R.id.tab_menu_me_layout).performClick();
		assertEquals(2, home.getCurrentTabIndex());
		home.findViewById(R.id.tab_menu_message_layout).performClick();
		assertEquals(0, home.getCurrentTabIndex());
		home.findViewById(R.id.tab_menu_social_layout).performClick();
		assertEquals(SocialActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, home.getCurrentTabIndex());
	}

	@Test
	public void meTabOpensTheProfile() throws Exception {
		user("13900000001", "阿丽");
		IMMainActivity home = openIMHome("13900000001").get();
		home.findViewById(R.id.tab_menu_me_layout).performClick();
		home.findViewById(R.id.enter_user_detail_item_layout).performClick();
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		// Building the profile screen from the captured Intent checks that it starts.
		Robolectric.buildActivity(ProfileActivity.class, profile).setup();
	}

	@Test
	public void sessionsShowEachSendersUnreadCountAndOpeningOneClearsIt() throws Exception {
		String alice = user("13900000001", "阿丽");
		String bob = user("13900000002", "李波");
		String carol = user("13900000003", "王卡");
		ActivityController<IMMainActivity> controller = openIMHome("13900000001");
		IMMainActivity home = controller.get();
		XMPPTCPConnection bobDevice = device(bob);
		send(bobDevice, alice, "你好");
		send(bobDevice, alice, "在吗");
		send(device(carol), alice, "hi");
		final ListView sessions = (ListView) home.findViewById(R.id.im_message_listview);
		// names come from the weilian service (getUserInfoList), the messages carry none
		waitFor(() -> session(sessions, "李波") != null && "2".equals(unread(session(sessions, "李波")))
				&& session(sessions, "王卡") != null && "1".equals(unread(session(sessions, "王卡"))));
		// A session row shows its sender's latest message.
		assertEquals("在吗", ((TextView) session(sessions, "李波").findViewById(R.id.new_content)).getText().toString());

		View bobRow = session(sessions, "李波");
		// The click uses the row's adapter position, which accounts for any header views.
		sessions.performItemClick(bobRow, sessions.getPositionForView(bobRow), 0);
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(jid(bob), chat.getStringExtra("userJid"));
		assertEquals("李波", chat.getStringExtra("userNamae"));
		// back from the chat: the list reloads
		controller.pause().resume();
		waitFor(() -> "".equals(unread(session(sessions, "李波"))));
		// Carol's count is left alone when bob's session is opened.
		assertEquals("1", unread(session(sessions, "王卡")));
	}

	@Test
	public void aSessionsSwipeActionsCallTheSenderAndDeleteTheSession() throws Exception {
		String alice = user("13900000001", "阿丽");
		String bob = user("13900000002", "李波");
		ActivityController<IMMainActivity> controller = openIMHome("13900000001");
		final IMMainActivity home = controller.get();
		send(device(bob), alice, "你好");
		final ListView sessions = (ListView) home.findViewById(R.id.im_message_listview);
		waitFor(() -> session(sessions, "李波") != null);
		session(sessions, "李波").findViewById(R.id.im_bottom_call).performClick();
		// Lets posted work on the main looper run for up to 500 ms before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(CCPCallOutActivity.class.getName(), call.getComponent().getClassName());
		// The VoIPInput is "8" followed by bob's id without its first character; for example, an
		// id "1234" gives "8234".
		assertEquals("8" + bob.substring(1), call.getStringExtra("VoIPInput"));

		session(sessions, "李波").findViewById(R.id.im_bottom_trash).performClick();
		waitFor(() -> home.findViewById(R.id.im_message_listview_empty).getVisibility() == View.VISIBLE);
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.im_message_listview_empty).getVisibility());
		// After the reload only header views remain in the adapter, so no session row is left.
		assertEquals(sessions.getHeaderViewsCount(), sessions.getAdapter().getCount());
	}

	@Test
	public void aReusedRowsTrashDeletesTheSessionItShows() throws Exception {
		String alice = user("13900000001", "阿丽");
		send(device(user("13900000002", "李波")), alice, "你好");
		send(device(user("13900000003", "王卡")), alice, "hi");
		final IMMainActivity home = openIMHome("13900000001").get();
		final ListView sessions = (ListView) home.findViewById(R.id.im_message_listview);
		waitFor(() -> session(sessions, "李波") != null && session(sessions, "王卡") != null);
		// the network warning goes above the list: the rows' views are reused one position down
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The warning is added as a header above the list.
		waitFor(() -> sessions.getHeaderViewsCount() == 1);
		session(sessions, "王卡").findViewById(R.id.im_bottom_trash).performClick();
		waitFor(() -> session(sessions, "王卡") == null);
		// Only carol's session goes; bob's row, whose view was reused, still shows.
		assertNotNull(session(sessions, "李波"));
	}

	@Test
	public void losingTheNetworkWithNoSessionsShowsTheNetworkWarning() throws Exception {
		user("13900000001", "阿丽");
		final IMMainActivity home = openIMHome("13900000001").get();
		final View warning = home.findViewById(R.id.im_conversation_network_unavaliable_layout);
		// With no sessions the empty view shows, and the warning stays hidden while the network is
		// up.
		assertEquals(View.VISIBLE, home.findViewById(R.id.im_message_listview_empty).getVisibility());
		assertEquals(View.GONE, warning.getVisibility());
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> warning.getVisibility() == View.VISIBLE);
	}

	@Test
	public void aLoginElsewhereKicksThisOneBackToHome() throws Exception {
		String alice = user("13900000001", "阿丽");
		openIMHome("13900000001");
		// Any open screen is enough; a tab panel is used to watch for the forced exit.
		final TabWebActivity panel = MainActivityTest.openTabs(WeiLian.getTabData(R.array.yititles));
		device(alice, "mobilephone"); // the same user logs in on another phone
		// The panel finishes and starts MainActivity.
		waitFor(() -> panel.isFinishing());
		Intent next = shadowOf(panel).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void friendRequestsCountUnreadUntilMarkedReadAndDeleteByJid() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		FriendRequestManager manager = FriendRequestManager.getInstance();
		manager.insertOrUpdateRequest(app, request("bob@weilian.example", "alice"));
		manager.insertOrUpdateRequest(app, request("carol@weilian.example", "alice"));
		// a repeated request from bob updates his row instead of adding one
		manager.insertOrUpdateRequest(app, request("bob@weilian.example", "alice"));
		manager.insertOrUpdateRequest(app, request("bob@weilian.example", "dave"));
		// Only unread requests owned by "alice" count: bob's and carol's. Bob's repeat replaced
		// his row, and his request to "dave" belongs to another owner.
		assertEquals(2, manager.getNewFriendRequestCount(app, "alice"));

		// raw SQL on the DAO's table and column names
		assertEquals(2, manager.setFriendRequestReaded(app, "alice"));
		assertEquals(1, manager.deleteRequest(app, "carol@weilian.example", "alice"));
		// Deleting carol's row for alice leaves bob's row for dave in place.
		assertEquals(1, manager.findRecordByUserJid(app, "bob@weilian.example", "dave").size());
		assertEquals(0, manager.findRecordByUserJid(app, "carol@weilian.example", "alice").size());
	}

	/**
	 * An unread, showable request whose name is its jid, with status IGNORE and a receive time of
	 * now in milliseconds.
	 */
	private static FriendRequestVO request(String jid, String owner) {
		FriendRequestVO vo = new FriendRequestVO();
		vo.setUserJid(jid);
		vo.setOwner(owner);
		vo.setName(jid);
		vo.setReaded(false);
		vo.setShowable(true);
		vo.setSendtime("2024-01-01 10:00:00.000");
		vo.setReceivetime(String.valueOf(System.currentTimeMillis()));
		vo.setAcceptStatus(FriendRequestVO.ReqStatus.IGNORE.getValue());
		return vo;
	}
}
