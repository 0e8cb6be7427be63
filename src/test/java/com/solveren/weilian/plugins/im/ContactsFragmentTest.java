/*
 * Tests the IM home's contacts tab: the friend list grouped by pinyin initial, the letter side
 * bar, the fixed rows, each friend row's buttons, friend requests, and the organisation tree.
 * Every test registers users, logs the first one in through the inherited helpers, and reads the
 * list through its adapter, in which position 0 is the search header, positions 1 to 4 are the
 * fixed rows, and friends start at 5. Other users act through their own XMPP connections, sending
 * requests and answers that the app must pick up asynchronously, which the tests await with
 * waitFor. Screens opened from a row are built by hand from the intent the row recorded.
 */
package com.solveren.weilian.plugins.im;

import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.im.module.extension.PresenceExtension;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.ui.activity.IMMainActivity;
import com.solveren.weilian.plugins.im.ui.activity.ccp.CCPCallOutActivity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.ContactorDetailActivity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.FriendRequestActivity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.FriendRequestDetailActivity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.OrgStructureActivity;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The contacts tab of the IM home (home → IM entry, logged in): friends by pinyin initial, the side bar,
 * the fixed rows, friend rows, friend requests and the organisation.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest extends IMHomeTestSupport {

	@Test
	public void friendsAreSortedByPinyinInitialUnderLetterHeadersAndTheSideBarJumps() throws Exception {
		String alice = user("13900000001", "阿丽");
		friends(alice, user("13900000002", "王卡"), user("13900000003", "李波"), user("13900000004", "阿明"),
				user("13900000005", "刘一"));
		final ListView contacts = (ListView) contactsTab(openIMHome("13900000001").get()).findViewById(R.id.im_contacts_listview);
		// Waits until the list is sorted: the A friend comes first and the W friend fourth, which
		// shows the sort is by initial and not by registration order.
		waitFor(() -> friendNames(contacts).indexOf("阿明") == 0 && friendNames(contacts).indexOf("王卡") == 3);
		// search header + 4 fixed rows, then the friends: 阿明 | 李波 刘一 | 王卡
		int first = 1 + 4;
		// A header shows only on a group's first row; the second L friend shares its header with
		// the first one, so null there means no header is expected.
		String[] headers = { "A", "L", null, "W" };
		for (int i = 0; i < headers.length; i++) {
			View row = contacts.getAdapter().getView(first + i, null, contacts);
			View header = row.findViewById(R.id.im_contact_friend_layout);
			// Each row is rendered fresh from the adapter, and its header block must be visible
			// exactly when a letter is expected.
			assertEquals(headers[i] != null, header.getVisibility() == View.VISIBLE);
			if (headers[i] != null) {
				assertEquals(headers[i], ((TextView) row.findViewById(R.id.im_contact_friend_catalog)).getText().toString());
			}
		}

		touchLetter(contacts, 11); // L
		// The side bar selects the first row of the touched letter, here the first L friend one
		// row after the first friend.
		assertEquals(first + 1, contacts.getSelectedItemPosition());
	}

	/**
	 * Touching one letter of the side bar works through a real ACTION_DOWN event instead of
	 * calling the bar's listener directly.
	 */
	private static void touchLetter(ListView contacts, int letter) {
		View sideBar = contacts.getRootView().findViewById(R.id.im_sidebar);
		long now = SystemClock.uptimeMillis();
		// The bar is treated as 27 equal bands, and the touch lands in the middle of one of them;
		// for letter 11 on a 540-pixel bar, y = 11.5 / 27 × 540 = 230.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, (letter + 0.5f) / 27 * sideBar.getHeight(), 0));
		// The jump to a row is posted to the main looper, so it is idled before the selection is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theSideBarsLastLetterReachesTheFriendInTheLastRow() throws Exception {
		friends(user("13900000001", "阿丽"), user("13900000002", "安若"), user("13900000003", "赵远山"));
		final ListView contacts = (ListView) contactsTab(openIMHome("13900000001").get()).findViewById(R.id.im_contacts_listview);
		// The A friend sorts first, so the Z friend is friend index 1, row 1 + 4 + 1 = 6.
		waitFor(() -> friendNames(contacts).indexOf("赵远山") == 1);
		// Band 25 is the last letter band the test touches, and it must still select a row that
		// sits at the end of the list.
		touchLetter(contacts, 25); // Z
		assertEquals(1 + 4 + 1, contacts.getSelectedItemPosition());
	}

	@Test
	public void fixedRowsAndAFriendsRowOpenTheirScreens() throws Exception {
		String alice = user("13900000001", "阿丽");
		String bob = user("13900000002", "李波");
		friends(alice, bob);
		IMMainActivity home = contactsTab(openIMHome("13900000001").get());
		final ListView contacts = (ListView) home.findViewById(R.id.im_contacts_listview);
		waitFor(() -> friendNames(contacts).contains("李波"));
		// Fixed rows 1 to 4 open, in order, the organisation, friend requests and two group
		// screens; the two group rows differ only in the gchat value.
		String[] screens = { "contactor.OrgStructureActivity", "contactor.FriendRequestActivity", "gchat.GroupActivity",
				"gchat.GroupActivity" };
		// getIntExtra defaults to -1 here, so the expected 0 for the first two rows means they
		// must put gchat 0 explicitly.
		int[] gchat = { 0, 0, 5, 6 };
		for (int i = 0; i < screens.length; i++) {
			contacts.performItemClick(null, 1 + i, 0);
			Intent next = shadowOf(home).getNextStartedActivity();
			assertEquals("com.solveren.weilian.plugins.im.ui.activity." + screens[i], next.getComponent().getClassName());
			assertEquals(gchat[i], next.getIntExtra("gchat", -1));
		}
		contacts.performItemClick(null, 5, 0);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ContactorDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(jid(bob), detail.getStringExtra("userJid"));
		// The default is false, so this proves a friend row passes isFriend true and does not just
		// leave it out.
		assertTrue(detail.getBooleanExtra("isFriend", false));
		View row = contacts.getAdapter().getView(5, null, contacts);
		// The row's message and phone buttons act without opening the detail; the row is rebuilt
		// from the adapter, so the buttons have their listeners.
		row.findViewById(R.id.im_contact_friend_msg).performClick();
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("李波", chat.getStringExtra("userNamae"));
		row.findViewById(R.id.im_contact_friend_tel).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(CCPCallOutActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("8" + bob.substring(1), call.getStringExtra("VoIPInput"));
	}

	/** Another user's request to be friends, as their phone sends it. */
	private XMPPTCPConnection askToBeFriends(String from, String to) throws Exception {
		// The returned connection stays logged in as the requester, so the test can later answer
		// from that same phone.
		XMPPTCPConnection phone = device(from);
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo(jid(to));
		// The verify message and a timestamp ride in the presence extension that the request
		// screen reads.
		PresenceExtension verify = new PresenceExtension();
		verify.setVerifyContent("我是李波");
		verify.setTimestamp("2024-01-01 10:00:00.000");
		subscribe.addExtension(verify);
		phone.sendPacket(subscribe);
		return phone;
	}

	/** The requests tab row, opened from its fixed row on the contacts page once the request's badge shows. */
	private FriendRequestActivity openRequests(IMMainActivity home) throws Exception {
		final ListView contacts = (ListView) home.findViewById(R.id.im_contacts_listview);
		// The request must reach the app before its screen is opened, which the badge on fixed row
		// 2 shows.
		waitFor(() -> requestBadge(contacts).getVisibility() == View.VISIBLE);
		contacts.performItemClick(null, 2, 0);
		return Robolectric.buildActivity(FriendRequestActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static View requestBadge(ListView contacts) {
		// A fresh view from the adapter reflects the current badge state on each call.
		return contacts.getAdapter().getView(2, null, contacts).findViewById(R.id.im_paopao);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void aFriendRequestShowsOpensAndAcceptingMakesBothFriends() throws Exception {
		String alice = user("13900000001", "阿丽");
		String bob = user("13900000002", "李波");
		IMMainActivity home = contactsTab(openIMHome("13900000001").get());
		XMPPTCPConnection bobPhone = askToBeFriends(bob, alice);
		final FriendRequestActivity requests = openRequests(home);
		final ListView contacts = (ListView) home.findViewById(R.id.im_contacts_listview);
		final ListView list = (ListView) requests.findViewById(R.id.im_friend_request_listview);
		// opening the list reads the requests; the name comes from the weilian service
		waitFor(() -> list.getChildCount() == 2 && "李波".equals(text(list.getChildAt(1), R.id.im_friend_request_name))
				&& requestBadge(contacts).getVisibility() != View.VISIBLE);
		assertEquals("我是李波", text(list.getChildAt(1), R.id.im_friend_request_desc));
		assertEquals("接受", text(list.getChildAt(1), R.id.im_friend_request_btn));

		// Clicking the request row opens its detail, which carries the requester's jid.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent open = shadowOf(requests).getNextStartedActivity();
		assertEquals(jid(bob), open.getStringExtra("userJid"));
		final FriendRequestDetailActivity detail = Robolectric.buildActivity(FriendRequestDetailActivity.class, open).setup().get();
		// The name is looked up from the content root, starting the search from the activity's own
		// views.
		assertEquals("李波", text(detail.findViewById(android.R.id.content), R.id.im_friend_request_detail_name));
		detail.findViewById(R.id.im_friend_request_detail_btn).performClick();
		// Accepting closes the detail and turns the row's button into "已添加" once the acceptance
		// completes.
		waitFor(() -> detail.isFinishing() && "已添加".equals(text(list.getChildAt(1), R.id.im_friend_request_btn)));
		// bob's phone agrees to her request in turn
		Presence subscribed = new Presence(Presence.Type.subscribed);
		subscribed.setTo(jid(alice));
		bobPhone.sendPacket(subscribed);
		// The requester's phone confirms in turn, after which the friend shows in the home list
		// and both rosters read both.
		waitFor(() -> friendNames(contacts).contains("李波"));
		assertEquals(RosterPacket.ItemType.both, bobPhone.getRoster().getEntry(jid(alice)).getType());
	}

	@Test
	public void refusingARequestRemovesItAndMakesNoFriends() throws Exception {
		String alice = user("13900000001", "阿丽");
		String bob = user("13900000002", "李波");
		IMMainActivity home = contactsTab(openIMHome("13900000001").get());
		final XMPPTCPConnection bobPhone = askToBeFriends(bob, alice);
		final FriendRequestActivity requests = openRequests(home);
		final ListView list = (ListView) requests.findViewById(R.id.im_friend_request_listview);
		waitFor(() -> list.getChildCount() == 2);
		// The trash button deletes this request, which empties the list and declines the
		// subscription on the server.
		list.getChildAt(1).findViewById(R.id.im_bottom_trash).performClick();
		waitFor(() -> requests.findViewById(R.id.im_friend_request_listview_empty).getVisibility() == View.VISIBLE
				&& bobPhone.getRoster().getEntry(jid(alice)).getStatus() == null);
		assertEquals(RosterPacket.ItemType.none, bobPhone.getRoster().getEntry(jid(alice)).getType());
		// gone for good
		FriendRequestActivity again = Robolectric.buildActivity(FriendRequestActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, again.findViewById(R.id.im_friend_request_listview_empty).getVisibility());
	}

	private static List<String> labels(ListView tree) {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tree.getAdapter().getCount(); i++) {
			// Labels come from rendered rows, so they reflect which tree nodes are currently
			// expanded.
			labels.add(text(tree.getAdapter().getView(i, null, tree), R.id.im_org_treenode_label));
		}
		return labels;
	}

	private static OrgStructureActivity openOrganisation(IMMainActivity home) {
		((ListView) home.findViewById(R.id.im_contacts_listview)).performItemClick(null, 1, 0);
		return Robolectric.buildActivity(OrgStructureActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void theOrganisationListsDepartmentsAndTheirPeople() throws Exception {
		user("13900000001", "阿丽");
		user("13900000002", "李波");
		user("13900000003", "王卡");
		IMMainActivity home = contactsTab(openIMHome("13900000001").get());
		final ListView tree = (ListView) openOrganisation(home).findViewById(R.id.im_orgstructure_listview);
		// Only the root department shows until it is clicked; clicking a node inserts its children
		// right below it.
		waitFor(() -> labels(tree).equals(Arrays.asList("环保局")));
		tree.performItemClick(null, 0, 0);
		waitFor(() -> labels(tree).equals(Arrays.asList("环保局", "监测科", "执法科", "阿丽")));
		tree.performItemClick(null, 1, 0);
		// Expanding the first sub-department puts its two people between it and the next
		// sub-department, while the root's own person stays last.
		waitFor(() -> labels(tree).equals(Arrays.asList("环保局", "监测科", "李波", "王卡", "执法科", "阿丽")));
	}

	@Test
	public void offlineTheOrganisationIsTheLastOneLoaded() throws Exception {
		user("13900000001", "阿丽");
		IMMainActivity home = contactsTab(openIMHome("13900000001").get());
		// The active network is saved so it can be restored later; setting it to null makes the
		// app see no connection.
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo online = ((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		final ListView never = (ListView) openOrganisation(home).findViewById(R.id.im_orgstructure_listview);
		waitFor(() -> "获取组织架构失败".equals(ShadowToast.getTextOfLatestToast()));
		// With no network and nothing loaded before, the tree shows a failure toast and stays
		// empty.
		assertEquals(0, never.getAdapter().getCount());

		network.setActiveNetworkInfo(online);
		final ListView loaded = (ListView) openOrganisation(home).findViewById(R.id.im_orgstructure_listview);
		waitFor(() -> labels(loaded).equals(Arrays.asList("环保局")));
		network.setActiveNetworkInfo(null);
		// Offline again after one successful load, the tree shows the last organisation loaded
		// instead of failing.
		final ListView cached = (ListView) openOrganisation(home).findViewById(R.id.im_orgstructure_listview);
		waitFor(() -> labels(cached).equals(Arrays.asList("环保局")));
	}
}
