/*
 * Exercises the one-to-one chat screen under Robolectric, with bob's phone as a second XMPP
 * connection whose incoming Message packets are collected. Static helpers read the chat's list
 * adapter (messages, bodies, row), type and send text, and open the first session from the IM
 * home; CallScreensTest reuses them. Each test builds alice and bob, through chatWithBob or by
 * hand, acts on the screen, and then checks both what bob's connection received and what the list
 * shows. next and file poll bobMessages and consume packets in order. A file transfer is checked
 * as an ask offer, bob's accept and a download notice whose URL serves the original bytes.
 */
package com.solveren.weilian.plugins.im;

import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.type;
import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.waitFor;
import static com.solveren.weilian.plugins.im.IMMainActivityTest.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.pullrefresh.widget.PullRefreshLayout;
import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.module.extension.FileTransferExtension;
import com.solveren.mis.MISActivity;
import com.solveren.weilian.Constants;
import com.solveren.weilian.plugins.im.models.MessageBean;
import com.solveren.weilian.plugins.im.models.SessionMessageVO;
import com.solveren.weilian.plugins.im.ui.activity.IMChatActivity;
import com.solveren.weilian.plugins.im.ui.activity.IMFriendMoreActivity;
import com.solveren.weilian.plugins.im.ui.activity.IMMainActivity;
import com.solveren.weilian.plugins.im.ui.activity.PhotoViewActivity;
import com.solveren.weilian.plugins.im.ui.activity.ccp.CCPCallOutActivity;
import com.solveren.weilian.plugins.im.ui.activity.contactor.ContactorDetailActivity;
import com.solveren.weilian.plugins.im.widgets.TitleHeaderBar;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The 1:1 chat as the IM home opens it (home → IM entry, logged in): history, sending text, emoji,
 * pictures and voice through the file transfer, resending, the photo viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest extends IMHomeTestSupport {

	/** The chat's messages, oldest first. */
	static List<MessageBean> messages(IMChatActivity chat) {
		// Reads the adapter rather than the drawn rows, so messages scrolled off the screen count
		// too.
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		List<MessageBean> messages = new ArrayList<MessageBean>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			messages.add((MessageBean) list.getAdapter().getItem(i));
		}
		return messages;
	}

	/**
	 * Message bodies in list order; tests compare these lists directly against expected ones.
	 */
	static List<String> bodies(IMChatActivity chat) {
		List<String> bodies = new ArrayList<String>();
		for (MessageBean message : messages(chat)) {
			bodies.add(message.getCmBody());
		}
		return bodies;
	}

	/** Types the text and taps send. */
	static void say(IMChatActivity chat, String text) {
		type(chat, R.id.chat_content, text);
		chat.findViewById(R.id.chat_sendbtn).performClick();
	}

	/** The row the chat draws for its index-th message. */
	static View row(IMChatActivity chat, int index) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		// Builds the row afresh with no recycled view, so it reflects the message's current state,
		// for example its sending or failed mark.
		return list.getAdapter().getView(index, null, list);
	}

	/** The first session row of the IM home, opened. */
	static IMChatActivity openFirstSession(IMMainActivity home) throws Exception {
		final ListView sessions = (ListView) home.findViewById(R.id.im_message_listview);
		// Waits until the list holds a row beyond its headers, which means a session exists.
		waitFor(() -> sessions.getAdapter().getCount() > sessions.getHeaderViewsCount());
		// The first session sits right after the headers, so its position equals the header count.
		sessions.performItemClick(null, sessions.getHeaderViewsCount(), 0);
		// The chat is built and set up from the intent that the click started.
		return Robolectric.buildActivity(IMChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	String alice;
	XMPPTCPConnection bob;
	/**
	 * Collects every Message packet that bob's connection receives.
	 */
	PacketCollector bobMessages;

	/** alice's chat with bob, opened from the session his greeting made; what bob's phone gets is collected. */
	IMChatActivity chatWithBob() throws Exception {
		alice = user("13900000001", "阿丽");
		bob = device(user("13900000002", "李波"));
		// The collector exists before alice's home opens, so every later packet from her lands in
		// it.
		bobMessages = bob.createPacketCollector(new PacketTypeFilter(Message.class));
		IMMainActivity home = openIMHome("13900000001").get();
		send(bob, alice, "你好");
		final IMChatActivity chat = openFirstSession(home);
		// Waiting for the greeting to show ensures the chat has loaded before the test acts on it.
		waitFor(() -> bodies(chat).contains("你好"));
		return chat;
	}

	/** The next message bob's phone gets (the UI thread runs meanwhile). */
	private Message next() throws Exception {
		final Message[] message = new Message[1];
		// The one-element array keeps the packet once pollResult returns it, because a second poll
		// would take the next packet instead.
		waitFor(() -> message[0] != null || (message[0] = (Message) bobMessages.pollResult()) != null);
		return message[0];
	}

	/** The next file offer or notice bob's phone gets with this status. */
	private FileTransferExtension file(String status) throws Exception {
		FileTransferExtension file;
		// Each pass consumes one packet and skips plain texts and file messages with another
		// status; for example, waiting for download skips an earlier ask.
		do {
			file = (FileTransferExtension) next().getExtension(FileTransferExtension.ELEMENTNAME,
					FileTransferExtension.NAMESPACE);
		} while (file == null || !status.equals(file.getStatus()));
		return file;
	}

	/** bob's phone accepts the offer, as his SDK does. */
	private void accept(FileTransferExtension offer) throws Exception {
		// The offer's own extension is sent back to alice's jid with its status changed to accept.
		offer.setStatus("accept");
		Message accept = new Message(jid(alice), Message.Type.chat);
		accept.setBody("file transfer default content");
		accept.addExtension(offer);
		bob.sendPacket(accept);
	}

	private static File png(File file) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a 40×30 ARGB bitmap as a PNG at quality 100 and returns the same file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void aSessionRowOpensTheChatWithItsHistoryAndNewMessagesArrive() throws Exception {
		final IMChatActivity chat = chatWithBob();
		waitFor(() -> "李波".equals(((TextView) chat.findViewById(R.id.tv_title_bar_title)).getText().toString()));
		// A message that arrives while the chat is open is appended after the history.
		send(bob, alice, "在吗");
		waitFor(() -> bodies(chat).equals(Arrays.asList("你好", "在吗")));
	}

	@Test
	public void anotherSendersDetailsLeaveTheOpenChatsTitleAndCall() throws Exception {
		final IMChatActivity chat = chatWithBob();
		final TextView title = (TextView) chat.findViewById(R.id.tv_title_bar_title);
		waitFor(() -> "李波".equals(title.getText().toString()));
		String dave = user("13900000004", "杜德");
		send(device(dave), alice, "hi"); // the sessions list asks for the stranger's details
		// Once dave's details are cached, they could have reached the open chat; the title and the
		// call button must still belong to bob.
		waitFor(() -> IMApplication.contactorsDetailCacheMap.containsKey(jid(dave)));
		assertEquals("李波", title.getText().toString());
		chat.findViewById(R.id.chat_add_voice).performClick();
		// voip() maps the local part of bob's jid, so the call button still targets bob.
		assertEquals(CallScreensTest.voip(bob.getUser().split("@")[0]),
				shadowOf(chat).getNextStartedActivity().getStringExtra("VoIPInput"));
	}

	@Test
	public void textAndAnEmojiGoToThePeerAndABlankMessageIsRefused() throws Exception {
		final IMChatActivity chat = chatWithBob();
		// Whitespace alone counts as blank.
		type(chat, R.id.chat_content, "   ");
		chat.findViewById(R.id.chat_sendbtn).performClick();
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		say(chat, "好的");
		assertEquals("好的", next().getBody());
		// sent: the row's sending mark goes
		waitFor(() -> bodies(chat).equals(Arrays.asList("你好", "好的")) && messages(chat).get(1).getCmSentStatus() == 0);

		// The face button shows the emoji panel, whose first child is the grid of faces.
		chat.findViewById(R.id.chat_add_face).performClick();
		View keyboard = chat.findViewById(R.id.emoji_body_layout);
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		GridView faces = (GridView) ((LinearLayout) keyboard).getChildAt(0);
		String face = (String) faces.getAdapter().getItem(0);
		// Clicking position 0 inserts that face's text into the input.
		faces.performItemClick(null, 0, 0);
		assertEquals(face, ((EditText) chat.findViewById(R.id.chat_content)).getText().toString());
		chat.findViewById(R.id.chat_sendbtn).performClick();
		assertEquals(face, next().getBody());
		waitFor(() -> bodies(chat).equals(Arrays.asList("你好", "好的", face)));
	}

	@Test
	public void pullingLoadsEarlierMessagesTenAtATime() throws Exception {
		alice = user("13900000001", "阿丽");
		bob = device(user("13900000002", "李波"));
		IMMainActivity home = openIMHome("13900000001").get();
		// Twelve messages arrive before the chat opens, so all of them are unread history.
		for (int i = 1; i <= 12; i++) {
			send(bob, alice, "第" + i + "条");
		}
		final ListView sessions = (ListView) home.findViewById(R.id.im_message_listview);
		// The first session's unread count reaching 12 means every message has been stored.
		waitFor(() -> sessions.getAdapter().getCount() > sessions.getHeaderViewsCount() && ((SessionMessageVO) sessions
				.getAdapter().getItem(sessions.getHeaderViewsCount())).unRead == 12);
		final IMChatActivity chat = openFirstSession(home);
		// The chat opens with the latest ten messages, so the oldest one shown is the third.
		waitFor(() -> bodies(chat).size() == 10);
		assertEquals("第3条", bodies(chat).get(0));
		send(bob, alice, "第13条"); // a message coming in leaves the earlier ones to pull
		waitFor(() -> bodies(chat).size() == 11);
		PullRefreshLayout pull = (PullRefreshLayout) chat.findViewById(R.id.im_chat_swiperefresh_Layout);
		// A pull loads earlier messages, up to ten; only two remain, which brings the list to 13.
		pull.doPullDownRefresh(0);
		waitFor(() -> bodies(chat).size() == 13);
		assertEquals("第1条", bodies(chat).get(0));
		pull.doPullDownRefresh(0);
		// A further pull finds nothing more and says so in a toast.
		waitFor(() -> "没有更多的数据".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void picturesPickedFromTheAlbumAreUploadedAndAnnouncedToThePeer() throws Exception {
		IMChatActivity chat = chatWithBob();
		// External storage is reported as mounted before the picture button is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chat.findViewById(R.id.chat_add_photoframe).performClick();
		// MISActivity picks from the album for a result, and its reply carries the chosen paths
		// under select_result.
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MISActivity.class.getName(), pick.getComponent().getClassName());
		File photo = png(new File(chat.getCacheDir(), "album.png"));
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(photo.getPath()))));

		// bob first receives an ask offer that carries the picture's MIME type.
		FileTransferExtension offer = file("ask");
		assertEquals("image/png", offer.getType());
		accept(offer);
		// After bob accepts, a download notice follows; its download URL plus the key fetches the
		// upload, which must match the PNG byte for byte.
		FileTransferExtension notice = file("download");
		try (InputStream in = new URL(notice.getDownloadURL() + notice.getKey()).openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void aCameraShotIsSavedAndOfferedWithItsSize() throws Exception {
		IMChatActivity chat = chatWithBob();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chat.findViewById(R.id.chat_add_camera).performClick();
		Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		shadowOf(chat).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		FileTransferExtension offer = file("ask");
		assertTrue(offer.getName().endsWith(".PNG"));
		// The offer's size field must equal the length of the file saved under the default image
		// path.
		assertEquals(new File(Constants.DEFAULT_SAVE_IMAGE_PATH, offer.getName()).length(), Long.parseLong(offer.getSize()));
	}

	@Test
	public void aHeldVoiceMessageIsSentAndOneTooShortIsRefused() throws Exception {
		final IMChatActivity chat = chatWithBob();
		FileNameMap host = URLConnection.getFileNameMap();
		// the device's MIME table knows AMR, the JVM's doesn't
		URLConnection.setFileNameMap(name -> name.endsWith(".amr") ? "audio/amr" : host.getContentTypeFor(name));
		// The map is JVM-wide, so it is restored in finally to keep it from leaking into other
		// tests.
		try {
			// Switching to voice input shows the hold-to-talk button.
			chat.findViewById(R.id.btn_switchvoice).performClick();
			View hold = chat.findViewById(R.id.chat_voice);
			assertEquals(View.VISIBLE, hold.getVisibility());
			// A press released at once is refused; the second child of the toast's custom view
			// holds the message.
			press(hold, MotionEvent.ACTION_DOWN);
			press(hold, MotionEvent.ACTION_UP);
			TextView tip = (TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(1);
			assertEquals("时间太短   录音失败", tip.getText().toString());

			press(hold, MotionEvent.ACTION_DOWN);
			// Holding for 1.5 seconds of real time is long enough for the recording to be sent.
			Thread.sleep(1500);
			press(hold, MotionEvent.ACTION_UP);
			FileTransferExtension offer = file("ask");
			assertEquals("audio/amr", offer.getType());
			waitFor(() -> messages(chat).size() == 2);
			// The voice message is the second row and is drawn with the local voice view.
			assertEquals(View.VISIBLE, row(chat, 1).findViewById(R.id.local_user_msg_voice).getVisibility());
		} finally {
			URLConnection.setFileNameMap(host);
		}
	}

	private static void press(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, at (10, 10), with no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
	}

	@Test
	public void aMessageThatFailedOfflineIsResentFromItsMark() throws Exception {
		final IMChatActivity chat = chatWithBob();
		// Cutting alice's connection with the mobilephone resource on the server makes the app
		// lose its login.
		xmpp.breakConnection(jid(alice) + "/mobilephone");
		waitFor(() -> !SEIMSdk.isAuthenticated());
		say(chat, "还在吗");
		// A send made while offline ends with status 2, which goes with the visible fail mark;
		// status 0 goes with a sent message.
		waitFor(() -> messages(chat).size() == 2 && messages(chat).get(1).getCmSentStatus() == 2);
		View failed = row(chat, 1).findViewById(R.id.send_fail_flag);
		assertEquals(View.VISIBLE, failed.getVisibility());
		// Smack reconnects within 5 to 15 s
		waitFor(30, SEIMSdk::isAuthenticated);
		// Tapping the mark resends the same text over the restored connection and turns the row's
		// status back to 0.
		failed.performClick();
		assertEquals("还在吗", next().getBody());
		waitFor(() -> messages(chat).size() == 2 && messages(chat).get(1).getCmSentStatus() == 0);
	}

	@Test
	public void aTappedPictureOpensInThePhotoViewerAmongTheChatsPictures() throws Exception {
		final IMChatActivity chat = chatWithBob();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List<String> photos = new ArrayList<String>();
		for (String name : Arrays.asList("a.png", "b.png")) {
			chat.findViewById(R.id.chat_add_photoframe).performClick();
			photos.add(png(new File(chat.getCacheDir(), name)).getPath());
			// Each result carries only the newest path, so the two pictures are sent one at a
			// time.
			shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(photos.subList(photos.size() - 1, photos.size()))));
			// Each picture adds one row after the greeting.
			waitFor(() -> messages(chat).size() == 1 + photos.size());
		}
		// Row 2 is the second picture, so the viewer receives both of the chat's pictures and
		// starts at index 1.
		row(chat, 2).findViewById(R.id.local_user_msg_imagefile).performClick();
		Intent view = shadowOf(chat).getNextStartedActivity();
		assertEquals(photos, view.getStringArrayListExtra("picUrls"));
		assertEquals(1, view.getIntExtra("initIndex", -1));
		PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, view).setup().get();
		// The title shows the position over the total and follows the pager.
		assertEquals("2/2", viewer.getTitle().toString());
		((ViewPager) viewer.findViewById(R.id.view_pager)).setCurrentItem(0);
		assertEquals("1/2", viewer.getTitle().toString());
	}

	@Test
	public void aFriendsChatFromTheContactsAndItsMoreScreenClearTheHistory() throws Exception {
		alice = user("13900000001", "阿丽");
		String bobId = user("13900000002", "李波");
		// Making the two users friends puts bob in the contact list.
		friends(alice, bobId);
		bob = device(bobId);
		IMMainActivity home = openIMHome("13900000001").get();
		home.findViewById(R.id.tab_menu_contacts_layout).performClick();
		final ListView contacts = (ListView) home.findViewById(R.id.im_contacts_listview);
		// search header and 4 fixed rows, then the friends
		waitFor(() -> contacts.getAdapter().getCount() == 6);
		// Row 5 is bob's; its message button opens the chat directly, without any session
		// existing.
		contacts.getAdapter().getView(5, null, contacts).findViewById(R.id.im_contact_friend_msg).performClick();
		final IMChatActivity chat = Robolectric.buildActivity(IMChatActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		send(bob, alice, "你好");
		waitFor(() -> bodies(chat).equals(Arrays.asList("你好")));

		TitleHeaderBar title = (TitleHeaderBar) chat.findViewById(R.id.titleBar);
		assertEquals("李波", title.getTitleTextView().getText().toString());
		assertEquals("更多", title.getRightTextView().getText().toString());
		chat.findViewById(R.id.chat_add_voice).performClick();
		Intent call = shadowOf(chat).getNextStartedActivity();
		assertEquals(CCPCallOutActivity.class.getName(), call.getComponent().getClassName());
		// The same VoIP mapping as CallScreensTest.voip, written inline: the first digit becomes
		// 8.
		assertEquals("8" + bobId.substring(1), call.getStringExtra("VoIPInput"));
		// The right side of the title bar opens the friend's more screen.
		title.findViewById(R.id.ly_title_bar_right).performClick();
		IMFriendMoreActivity more = Robolectric.buildActivity(IMFriendMoreActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		assertEquals("李波", ((TextView) more.findViewById(R.id.text_name)).getText().toString());
		// The avatar opens bob's contact card, keyed by his jid.
		more.findViewById(R.id.relati_avatar).performClick();
		Intent card = shadowOf(more).getNextStartedActivity();
		assertEquals(ContactorDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(jid(bobId), card.getStringExtra("userJid"));
		// The button asks for confirmation, and the positive answer clears the history.
		more.findViewById(R.id.button).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> messages(chat).isEmpty());
		// Recreating the chat rereads the history, which must still be empty; this shows the clear
		// was stored and not only removed from the list.
		chat.recreate();
		waitFor(() -> messages(chat).isEmpty());
	}
}
