/*
 * Tests the contact screens reached from the IM home's contacts tab: searching for a user, the
 * add-friend and verify screens, a contact's detail and its buttons, and filtering friends. Each
 * test registers users through the inherited helpers, logs the first one in, and drives the real
 * activities under Robolectric. The activity under test never starts the next screen itself, so
 * each next screen is built by hand from the intent the previous one recorded. Work that finishes
 * off the main thread is awaited with waitFor, and the server side is checked through a second
 * user's own XMPP connection.
 */
package com.solveren.weilian.plugins.im;

import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.clickAndWaitForNext;
import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.type;
import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.im.module.extension.PresenceExtension;
import com.solveren.weilian.plugins.im.models.ContactorVO;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.ui.activity.IMMainActivity;
import com.solveren.weilian.plugins.im.ui.activity.ccp.CCPCallOutActivity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.AddFriendActivity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.ContactorDetailActivity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.FilterFriendActvity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.FriendVerifyActivity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.SearchFriendActvity;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The contact screens as the IM home reaches them: add friend (search by account or phone, the user found,
 * the verify message), a contact's detail and its buttons, and filtering the friends.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest extends IMHomeTestSupport {

	/** The contacts tab's "添加好友" menu item. */
	private static SearchFriendActvity openSearch(IMMainActivity home) {
		// Menu.FIRST is the item id the contacts tab gives its add-friend entry; the click records
		// an intent without opening anything, so the search screen is built from that recorded
		// intent and set up to resumed.
		shadowOf(home).clickMenuItem(Menu.FIRST);
		return Robolectric.buildActivity(SearchFriendActvity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	/** Types the query and taps the search button; returns the screen it opens. */
	private static Intent search(SearchFriendActvity search, String query) throws Exception {
		// Overwrites the search field with the query before the button is pressed, so a loop can
		// reuse one screen for several queries.
		type(search, R.id.im_searchbar_et, query);
		// The search runs asynchronously, so this blocks until the screen records the next started
		// activity and hands back that intent.
		return clickAndWaitForNext(search, R.id.im_searchbar_btn);
	}

	/**
	 * Reads a TextView's current text; the cast fails if the id belongs to another kind of view.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void searchFindsAUserByAccountAndByPhone() throws Exception {
		// The first registered user is the one logged in below; the tip asserted next expects that
		// user's account number to read wl10001.
		user("13900000001", "阿丽");
		String bob = user("13900000002", "李波");
		SearchFriendActvity search = openSearch(contactsTab(openIMHome("13900000001").get()));
		assertEquals("我的微联号：wl10001", text(search, R.id.im_search_contactor_tips));
		// The same user must be found both by account number and by phone number, each query
		// reusing the same search screen.
		for (String query : new String[] { "wl10002", "13900000002" }) {
			Intent add = search(search, query);
			assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());
			assertEquals(jid(bob), add.getStringExtra("userJid"));
			assertEquals("李波", add.getStringExtra("userName"));
		}
	}

	@Test
	public void searchRefusesAnEmptyQueryAndTellsNoMatchAndSelf() throws Exception {
		user("13900000001", "阿丽");
		final SearchFriendActvity search = openSearch(contactsTab(openIMHome("13900000001").get()));
		// Dialogs shown earlier in the test stay in the shadow's list, so the count is taken first
		// and compared afterwards rather than expecting zero.
		int dialogs = ShadowDialog.getShownDialogs().size();
		((EditText) search.findViewById(R.id.im_searchbar_et)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// An empty field fired through the keyboard's search action must post nothing; idling the
		// main looper runs anything it did post before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(ShadowToast.getLatestToast());

		// Each pair is a query and the toast it must raise: an unknown account gives "no user
		// found", and the user's own phone gives "can't add yourself".
		for (String[] query : new String[][] { { "wl99999", "没有搜索到您找的用户" }, { "13900000001", "不能添加自己" } }) {
			type(search, R.id.im_searchbar_et, query[0]);
			search.findViewById(R.id.im_searchbar_btn).performClick();
			// performClick is used instead of clickAndWaitForNext because no screen opens here;
			// the test waits for the toast instead, and then checks that nothing was started.
			waitFor(() -> query[1].equals(ShadowToast.getTextOfLatestToast()));
			assertNull(shadowOf(search).getNextStartedActivity());
		}
		// a blank field turns the button into cancel
		type(search, R.id.im_searchbar_et, "  ");
		// After a blank entry the search button's label changes to "取消", and pressing it closes
		// the search screen instead of searching.
		assertEquals("取消", text(search, R.id.im_searchbar_btn));
		search.findViewById(R.id.im_searchbar_btn).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void aFriendRequestWithItsVerifyMessageIsAcceptedAndBothSeeEachOther() throws Exception {
		String alice = user("13900000001", "阿丽");
		String bob = user("13900000002", "李波");
		// A second, independent connection acts as the other user's phone, so the request can be
		// seen and answered from the server side.
		XMPPTCPConnection bobPhone = device(bob);
		final List<Packet> toBob = new CopyOnWriteArrayList<Packet>();
		// Only subscribe presences are kept, so other presence traffic to this phone cannot fill
		// the list before the request arrives.
		bobPhone.addPacketListener(toBob::add,
				packet -> packet instanceof Presence && ((Presence) packet).getType() == Presence.Type.subscribe);
		IMMainActivity home = contactsTab(openIMHome("13900000001").get());
		Intent found = search(openSearch(home), "wl10002");
		final AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, found).setup().get();
		final Button button = (Button) add.findViewById(R.id.im_add_friend_btn);
		// The button stays hidden until the screen knows whether the user is already a friend, so
		// its label is only checked once it becomes visible.
		waitFor(() -> button.getVisibility() == View.VISIBLE);
		assertEquals("添加好友", button.getText().toString());
		final FriendVerifyActivity verify = Robolectric
				.buildActivity(FriendVerifyActivity.class, clickAndWaitForNext(add, R.id.im_add_friend_btn)).setup().get();
		type(verify, R.id.im_friend_verify_et, "我是阿丽，环保局监测科的，上周一起开过会");
		((TitleHeaderBar) verify.findViewById(R.id.titleBar)).getRightTextView().performClick();
		// The send runs asynchronously, and the verify screen finishes only after it succeeds.
		waitFor(() -> verify.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// On success the verify screen returns to the search screen by starting it again.
		assertEquals(SearchFriendActvity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());

		// bob's phone gets the request with the message cut to 19 characters, and agrees as the app does
		waitFor(() -> !toBob.isEmpty());
		// The verify message travels as a custom presence extension, looked up by element name and
		// namespace.
		PresenceExtension extra = (PresenceExtension) toBob.get(0).getExtension("extra", "http://www.solveren.com/presence-extra");
		assertEquals("我是阿丽，环保局监测科的，上周一起开过", extra.getVerifyContent());
		// The other side answers with subscribed to accept, and also sends subscribe to ask back;
		// both are needed before each roster shows the other as both.
		for (Presence.Type type : new Presence.Type[] { Presence.Type.subscribe, Presence.Type.subscribed }) {
			Presence answer = new Presence(type);
			answer.setTo(jid(alice));
			bobPhone.sendPacket(answer);
		}
		final ListView contacts = (ListView) home.findViewById(R.id.im_contacts_listview);
		// The home list and the other phone's roster update separately, so the wait covers both
		// until each side sees the other as a friend.
		waitFor(() -> friendNames(contacts).contains("李波")
				&& bobPhone.getRoster().getEntry(jid(alice)).getType() == RosterPacket.ItemType.both);

		// now a friend: the same screen sends a message instead
		final AddFriendActivity again = Robolectric.buildActivity(AddFriendActivity.class, found).setup().get();
		final Button chat = (Button) again.findViewById(R.id.im_add_friend_btn);
		waitFor(() -> chat.getVisibility() == View.VISIBLE);
		assertEquals("发送消息", chat.getText().toString());
		Intent open = clickAndWaitForNext(again, R.id.im_add_friend_btn);
		assertEquals(IMChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(jid(bob), open.getStringExtra("userJid"));
		// The chat screen reads the name under the key "userNamae", spelled as here.
		assertEquals("李波", open.getStringExtra("userNamae"));
	}

	@Test
	public void aUsersDetailShowsThemAndItsChatCallAndPhoneButtonsLeadOn() throws Exception {
		user("13900000001", "阿丽");
		String bob = user("13900000002", "李波");
		SearchFriendActvity search = openSearch(contactsTab(openIMHome("13900000001").get()));
		// The search is by phone number here, which must reach the same add-friend screen as a
		// search by account.
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, search(search, "13900000002")).setup().get();
		Intent open = clickAndWaitForNext(add, R.id.im_add_friend_icon);
		// The default passed is true, so the assertion also fails when the extra is missing; a
		// user found by search must arrive marked as not a friend.
		assertFalse(open.getBooleanExtra("isFriend", true));
		final ContactorDetailActivity detail = Robolectric.buildActivity(ContactorDetailActivity.class, open).setup().get();
		// The detail fills in after an asynchronous load, so the wait is on its account line
		// before the other fields are read.
		waitFor(() -> "微链号：wl10002".equals(text(detail, R.id.ui_user_userid)));
		assertEquals("李波", text(detail, R.id.ui_user_name));
		assertEquals("男", text(detail, R.id.ui_user_sex));
		assertEquals("13900000002", text(detail, R.id.ui_user_worktel));
		// For someone who is not a friend, the delete button is removed from the layout.
		assertEquals(View.GONE, detail.findViewById(R.id.im_contact_detail_delBtn).getVisibility());

		Intent chat = clickAndWaitForNext(detail, R.id.ui_user_message);
		assertEquals(IMChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(jid(bob), chat.getStringExtra("userJid"));
		Intent call = clickAndWaitForNext(detail, R.id.ui_user_call);
		assertEquals(CCPCallOutActivity.class.getName(), call.getComponent().getClassName());
		// The VoIP number expected is the value user returned, with its first character replaced
		// by 8.
		assertEquals("8" + bob.substring(1), call.getStringExtra("VoIPInput"));
		assertEquals("voip_talk", call.getStringExtra("mode"));
		assertEquals(jid(bob), call.getStringExtra("userjid"));
		detail.findViewById(R.id.ui_user_worktel_layout).performClick();
		// Tapping the phone row asks for confirmation first; the positive button starts the dial,
		// and the idle lets that click's work run before the intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		// ACTION_CALL dials at once, as opposed to ACTION_DIAL, which would only show the dialer.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());
	}

	@Test
	public void deletingAFriendFromItsDetailTakesThemOutOfContacts() throws Exception {
		String alice = user("13900000001", "阿丽");
		String bob = user("13900000002", "李波");
		friends(alice, bob);
		IMMainActivity home = contactsTab(openIMHome("13900000001").get());
		final ListView contacts = (ListView) home.findViewById(R.id.im_contacts_listview);
		waitFor(() -> friendNames(contacts).contains("李波"));
		// Position 5 is the first friend row, after the search header and the four fixed rows.
		contacts.performItemClick(null, 5, 0);
		final ContactorDetailActivity detail = Robolectric
				.buildActivity(ContactorDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// A friend's detail shows the bottom toolbar, which holds the delete button that is hidden
		// for strangers.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_toolbar).getVisibility());
		detail.findViewById(R.id.im_contact_detail_delBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deleting is asynchronous; the detail closes and the home list drops the friend only
		// after it completes.
		waitFor(() -> detail.isFinishing() && !friendNames(contacts).contains("李波"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads names from the adapter's ContactorVO items rather than from rendered rows, so rows
	 * that are not laid out are counted too.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((ContactorVO) list.getAdapter().getItem(i)).name);
		}
		return names;
	}

	@Test
	public void filterFriendsNarrowsTheListAsTyped() throws Exception {
		String alice = user("13900000001", "阿丽");
		String bob = user("13900000002", "李波");
		friends(alice, bob, user("13900000003", "王卡"), user("13900000004", "李明"));
		IMMainActivity home = contactsTab(openIMHome("13900000001").get());
		final ListView contacts = (ListView) home.findViewById(R.id.im_contacts_listview);
		waitFor(() -> friendNames(contacts).containsAll(Arrays.asList("李波", "王卡", "李明")));
		// Row 0 is the search header; its view is built directly and clicked, which opens the
		// filter screen.
		contacts.getAdapter().getView(0, null, contacts).performClick();
		final FilterFriendActvity filter = Robolectric
				.buildActivity(FilterFriendActvity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) filter.findViewById(R.id.im_search_listview);
		type(filter, R.id.im_searchbar_et, "李");
		// The filter's data may still be loading, so each poll presses search again until both
		// matches appear, in either order.
		waitFor(() -> {
			filter.findViewById(R.id.im_searchbar_btn).performClick();
			return names(list).equals(Arrays.asList("李波", "李明")) || names(list).equals(Arrays.asList("李明", "李波"));
		});
		type(filter, R.id.im_searchbar_et, "李波");
		filter.findViewById(R.id.im_searchbar_btn).performClick();
		// A full name narrows the list to the single matching friend, whose row opens that
		// friend's detail.
		assertEquals(Arrays.asList("李波"), names(list));
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(filter).getNextStartedActivity();
		assertEquals(ContactorDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(jid(bob), detail.getStringExtra("userJid"));

		type(filter, R.id.im_searchbar_et, "张");
		filter.findViewById(R.id.im_searchbar_btn).performClick();
		// No friend matches, so the filter raises a toast instead of showing results; the idle
		// lets the posted toast appear.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("该用户不是你的好友", ShadowToast.getTextOfLatestToast());
	}
}
