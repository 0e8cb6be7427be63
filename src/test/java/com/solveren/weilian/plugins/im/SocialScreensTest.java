/*
 * Runs the social feed screens against a feed on the test server. Other users post, like and
 * comment through SocialAction, and the test then opens the screens the way the app does and
 * compares what the list rows show with what the server holds. Rows are read as lists of their
 * visible texts, and scrolling, pull-to-refresh and the comment bar are driven through views and
 * touch events. Loads finish off the test thread, so await polls the main looper while its clock
 * moves. Users, the IM home and XMPP pushes come from IMHomeTestSupport.
 */
package com.solveren.weilian.plugins.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.mis.MISActivity;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.ui.activity.person.UserInfoActivity;
import com.solveren.weilian.plugins.im.models.SocialInfo;
import com.solveren.weilian.plugins.im.ui.activity.IMMainActivity;
import com.solveren.weilian.plugins.im.ui.activity.MySocialActivity;
import com.solveren.weilian.plugins.im.ui.activity.PhotoViewActivity;
import com.solveren.weilian.plugins.im.ui.activity.PublicPhotoSocialActivity;
import com.solveren.weilian.plugins.im.ui.activity.PublicUrlSocialActivity;
import com.solveren.weilian.plugins.im.ui.activity.SocialActivity;
import com.solveren.weilian.plugins.im.ui.activity.SocialUrlDetailActivity;
import com.solveren.weilian.plugins.im.ui.api.SocialAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The social feed ("点滴") reached as the app reaches it (the IM home's tab, the profile's row), logged in,
 * against the weilian stand-in's feed; other users post, like and comment through the app's own SocialAction.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest extends IMHomeTestSupport {
	private final Application app = RuntimeEnvironment.getApplication();

	private String session(String mobile) throws Exception {
		// Logs in again on every call, so each helper gets a fresh session for that user.
		return new UserAction(app).login(mobile, PASSWORD).getData().getSessionId();
	}

	/** That user posts (type "1" a link, "2" photos) through SocialAction. */
	private void post(String mobile, String title, String type, String... urls) throws Exception {
		// Fails the test unless the server answers status "0"; the second list is always passed
		// empty here.
		assertEquals("0", new SocialAction(app)
				.publicSocial(session(mobile), title, type, Arrays.asList(urls), new ArrayList<String>()).getStatus());
	}

	/** The first page of the feed as the server has it, newest first. */
	private List<SocialInfo> serverFeed(String mobile) throws Exception {
		// Reads page 1 with a page size of 10; later pages are never read.
		return new SocialAction(app).getSocialList(session(mobile), 1, 10, "").getData();
	}

	/** Runs the UI thread, its clock moving, until done holds (10 s at most). */
	private static void await(Callable<Boolean> done) throws Exception {
		// 400 rounds of 25 ms real sleep give the 10 s limit; the looper clock moves 100 ms each
		// round, 40 s in all, so delayed UI work also runs.
		for (int i = 0; i < 400 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
		// The condition is checked once more after the loop, so a timeout fails with "timed out".
		assertTrue("timed out", done.call());
	}

	/** Logs in, opens the IM home and its tab; returns the feed once its first page has come. */
	private SocialActivity openFeed(String mobile) throws Exception {
		// The tab click only starts SocialActivity; the test then builds it from the started
		// intent.
		IMMainActivity home = openIMHome(mobile).get();
		home.findViewById(R.id.tab_menu_social_layout).performClick();
		final SocialActivity feed = Robolectric
				.buildActivity(SocialActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// an empty feed hides the list
		await(() -> !rows(feed).isEmpty() || list(feed).getVisibility() == View.GONE);
		return feed;
	}

	private static ListView list(Activity feed) {
		return (ListView) feed.findViewById(R.id.socialLv);
	}

	/** The posts shown, each as its visible texts in order. */
	private static List<List<String>> rows(Activity feed) {
		// Only children holding a contentTv count as posts, so any other list children are left
		// out.
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list(feed).getChildCount(); i++) {
			View row = list(feed).getChildAt(i);
			if (row.findViewById(R.id.contentTv) != null) {
				List<String> texts = new ArrayList<String>();
				texts(row, texts);
				rows.add(texts);
			}
		}
		return rows;
	}

	private static void texts(View view, List<String> out) {
		// Hidden subtrees add nothing, so a row's texts match what is on screen.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			out.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			// Visits views depth-first in child order, so the texts follow the row's child order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The first shown post's view of that id. */
	private static View first(Activity feed, int id) {
		// Child 0 is the first row currently laid out, which is the first post only while the list
		// is at its top.
		return list(feed).getChildAt(0).findViewById(id);
	}

	/** Scrolls to the end, as a finger does, and lets it stop there. */
	private static void scrollToEnd(ListView list) {
		// setSelection moves to the last position but reports no scroll state, so the hidden
		// reportScrollStateChange is called with touch-scroll and then idle to fire the list's
		// scroll listener as a finger would.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		for (int state : new int[] { AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE }) {
			ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
					ReflectionHelpers.ClassParameter.from(int.class, state));
		}
	}

	/** A finger pulls the view down by 300 px and lets go. */
	private static void pull(View view) {
		// Five events 20 ms apart: down at y 10, moves to 100, 200 and 310, then up at 310, a pull
		// of 300 px.
		long t = SystemClock.uptimeMillis();
		int[] ys = { 10, 100, 200, 310, 310 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[i], 0));
		}
	}

	/** The comment bar's text field and its send button. */
	private static void comment(Activity feed, String text) {
		// Relies on the bar's first child holding the text field at index 1 and the send button at
		// index 2.
		ViewGroup row = (ViewGroup) ((ViewGroup) feed.findViewById(R.id.messageBar)).getChildAt(0);
		((EditText) row.getChildAt(1)).setText(text);
		row.getChildAt(2).performClick();
	}

	/** Taps the sheet's entry and returns the screen it starts. */
	private static Intent sheet(Activity feed, int entry) {
		// The title bar's right button opens a dialog sheet, and clicking the entry starts the
		// next screen.
		feed.findViewById(R.id.ly_title_bar_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		return shadowOf(feed).getNextStartedActivity();
	}

	/**
	 * Eleven posts against a page size of 10: the first load shows 10 posts plus the footer, and
	 * after scrolling getCount is 12, that is 11 posts plus the footer, with position 10 holding
	 * the oldest post.
	 */
	@Test
	public void theFeedListsPostsNewestFirstWithLikesAndCommentsAndPagesAndRefreshes() throws Exception {
		user("13900000001", "阿丽");
		user("13900000002", "李波");
		for (int i = 1; i <= 11; i++) {
			post("13900000002", "第" + i + "条", "2");
		}
		String id = serverFeed("13900000002").get(0).getCdistributionid();
		new SocialAction(app).createFavor(session("13900000002"), id, "1");
		new SocialAction(app).createReview(session("13900000002"), id, "好看");
		final SocialActivity feed = openFeed("13900000001");
		// Row texts in order: poster, title, time, the like and comment buttons, likers, then
		// comments as "name：text".
		assertEquals(Arrays.asList("李波", "第11条", "刚刚", "赞", "评论", "李波", "李波：好看"), rows(feed).get(0));
		final ListView list = list(feed);
		assertEquals(1, list.getFooterViewsCount());
		scrollToEnd(list);
		await(() -> list.getCount() == 12);
		assertEquals("第1条", ((SocialInfo) list.getItemAtPosition(10)).getCtitle());
		// all come: scrolling to the end again drops the footer
		scrollToEnd(list);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("没有更多数据...", ShadowToast.getTextOfLatestToast());

		post("13900000002", "第12条", "2");
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// A refresh loads only the first page again: 10 posts plus the footer give 11, with the
		// new post on top.
		pull(feed.findViewById(R.id.pullRefreshLayout));
		await(() -> "第12条".equals(((SocialInfo) list.getItemAtPosition(0)).getCtitle()) && list.getCount() == 11);
	}

	@Test
	public void aLikeShowsOnThePostAndASecondIsRefused() throws Exception {
		user("13900000001", "阿丽");
		user("13900000002", "李波");
		post("13900000002", "春天", "2");
		final SocialActivity feed = openFeed("13900000001");
		// a post that came with no like list at all, which the rows show as no likes
		((SocialInfo) list(feed).getItemAtPosition(0)).setFavorlist(null);
		// The like is added to the row even though the post came with no like list.
		first(feed, R.id.digBtn).performClick();
		await(() -> rows(feed).get(0).contains("阿丽"));
		// A second like on the same post is refused locally, and the server still holds only one
		// like.
		first(feed, R.id.digBtn).performClick();
		assertEquals("虽然很喜欢,但也不要重复点赞哦...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, serverFeed("13900000002").get(0).getFavorlist().size());
	}

	@Test
	public void aCommentShowsUnderThePost() throws Exception {
		user("13900000001", "阿丽");
		user("13900000002", "李波");
		post("13900000002", "春天", "2");
		final SocialActivity feed = openFeed("13900000001");
		// a post that came with no comment list at all
		((SocialInfo) list(feed).getItemAtPosition(0)).setReviewlist(null);
		first(feed, R.id.commentBtn).performClick();
		comment(feed, "好看");
		await(() -> rows(feed).get(0).contains("阿丽：好看"));
		assertEquals("好看", serverFeed("13900000002").get(0).getReviewlist().get(0).getCcnt());
	}

	@Test
	public void anEmptyCommentIsNotSent() throws Exception {
		user("13900000001", "阿丽");
		user("13900000002", "李波");
		post("13900000002", "春天", "2");
		SocialActivity feed = openFeed("13900000001");
		first(feed, R.id.commentBtn).performClick();
		// An empty comment is refused with a toast, the bar stays open, and after a second of
		// looper time the server still has no comment.
		comment(feed, "");
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, feed.findViewById(R.id.messageBar).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(serverFeed("13900000002").get(0).getReviewlist().isEmpty());
	}

	@Test
	public void photosPickedInTheSelectorArePublished() throws Exception {
		user("13900000001", "阿丽");
		final SocialActivity feed = openFeed("13900000001");
		// the device's album holds two photos
		for (String name : new String[] { "b.png", "a.png" }) {
			ContentValues photo = new ContentValues();
			photo.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			photo.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// Inserting into MediaStore gives each image a DATA path; the file is created there
			// with its own name as its content, so the uploads can be matched later.
			Cursor row = app.getContentResolver().query(
					app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			row.moveToFirst();
			File file = new File(row.getString(0));
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), name.getBytes("UTF-8"));
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MISActivity selector = Robolectric.buildActivity(MISActivity.class, sheet(feed, R.id.btn_pick_photo)).setup().get();
		View screen = selector.getWindow().getDecorView();
		GridView grid = views(screen, GridView.class).get(0);
		grid.performItemClick(null, 1, 1); // after the camera's tile
		grid.performItemClick(null, 2, 2);
		// The done button's text counts the picked photos against a limit, here 2 of 6.
		for (Button button : views(screen, Button.class)) {
			if (button.getText().toString().equals("完成(2/6)")) {
				button.performClick();
			}
		}
		final PublicPhotoSocialActivity publish = Robolectric
				.buildActivity(PublicPhotoSocialActivity.class, shadowOf(selector).getNextStartedActivity()).setup().get();
		((EditText) publish.findViewById(R.id.edit_content)).setText("春天");
		publish.findViewById(R.id.ly_title_bar_right).performClick();
		// Waits until the publish screen finishes and the feed shows the new post.
		await(() -> publish.isFinishing() && rows(feed).size() == 1);
		assertEquals("春天", rows(feed).get(0).get(1));
		assertEquals(2, ((ViewGroup) first(feed, R.id.imageGv)).getChildCount());
		// the photos went up with the post
		List<String> uploaded = new ArrayList<String>();
		for (String url : serverFeed("13900000001").get(0).getCurl()) {
			try (InputStream in = new URL(url).openStream()) {
				uploaded.add(new String(in.readAllBytes(), "UTF-8"));
			}
		}
		// Sorted because the upload order is not checked; each upload's content is the file name
		// written above.
		Collections.sort(uploaded);
		assertEquals(Arrays.asList("a.png", "b.png"), uploaded);
	}

	/**
	 * Depth-first search of the tree, root included, that collects every view of the given type.
	 */
	private static <T extends View> List<T> views(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found.addAll(views(((ViewGroup) view).getChildAt(i), type));
		}
		return found;
	}

	@Test
	public void aLinkPostNeedsAValidLinkAndIsPublished() throws Exception {
		user("13900000001", "阿丽");
		final SocialActivity feed = openFeed("13900000001");
		PublicUrlSocialActivity publish = Robolectric
				.buildActivity(PublicUrlSocialActivity.class, sheet(feed, R.id.btn_user_link)).setup().get();
		((EditText) publish.findViewById(R.id.txt_content)).setText("好文");
		((EditText) publish.findViewById(R.id.txt_url)).setText("example.org/a b");
		publish.findViewById(R.id.tv_title_bar_right).performClick();
		// A link containing a space is refused with a toast and nothing is sent.
		assertEquals("请输入有效的链接地址", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.txt_url)).setText("example.org/a");
		publish.findViewById(R.id.tv_title_bar_right).performClick();
		await(() -> publish.isFinishing() && rows(feed).size() == 1);
		assertEquals(Arrays.asList("阿丽", "分享了一个链接", "好文", "http://example.org/a", "刚刚", "赞", "评论"),
				rows(feed).get(0));
	}

	@Test
	public void aPostsLinkOpensInTheDetailScreen() throws Exception {
		user("13900000001", "阿丽");
		user("13900000002", "李波");
		// Type "1" makes this post a link post.
		post("13900000002", "好文", "1", "http://example.org/a");
		SocialActivity feed = openFeed("13900000001");
		// Tapping the link body opens the detail screen, whose web view loads the link.
		first(feed, R.id.urlBody).performClick();
		Intent detail = shadowOf(feed).getNextStartedActivity();
		assertEquals(SocialUrlDetailActivity.class.getName(), detail.getComponent().getClassName());
		WebView page = (WebView) Robolectric.buildActivity(SocialUrlDetailActivity.class, detail).setup().get()
				.findViewById(R.id.webview);
		assertEquals("http://example.org/a", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void aPostsPhotosOpenInTheViewer() throws Exception {
		user("13900000001", "阿丽");
		user("13900000002", "李波");
		post("13900000002", "春天", "2", "http://127.0.0.1:18082/photo/a.png", "http://127.0.0.1:18082/photo/b.png");
		SocialActivity feed = openFeed("13900000001");
		((ViewGroup) first(feed, R.id.imageGv)).getChildAt(1).performClick();
		// Tapping the second thumbnail opens the viewer on index 1 of 2, so the title reads "2/2".
		Intent photos = shadowOf(feed).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), photos.getComponent().getClassName());
		PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, photos).setup().get();
		assertEquals("2/2", viewer.getTitle().toString());
		assertEquals(2, ((ViewGroup) viewer.findViewById(R.id.indicator_page_layout)).getChildCount());
		assertEquals(1, ((android.support.v4.view.ViewPager) viewer.findViewById(R.id.view_pager)).getCurrentItem());
	}

	@Test
	public void theProfilesRowListsOnlyMyPosts() throws Exception {
		String alice = user("13900000001", "阿丽");
		user("13900000002", "李波");
		post("13900000001", "我的", "2");
		post("13900000002", "他的", "2");
		openIMHome("13900000001");
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// The profile's row passes the logged-in user's id, and the list then holds only that
		// user's post, not the other user's.
		profile.findViewById(R.id.layout_dynamic).performClick();
		Intent mine = shadowOf(profile).getNextStartedActivity();
		assertEquals(alice, mine.getStringExtra("data"));
		final MySocialActivity posts = Robolectric.buildActivity(MySocialActivity.class, mine).setup().get();
		await(() -> !rows(posts).isEmpty());
		assertEquals(1, list(posts).getCount());
		assertEquals("我的", rows(posts).get(0).get(1));
	}

	@Test
	public void myPostsWithNoNicknameCachedAskForItWithTheSession() throws Exception {
		String alice = user("13900000001", "阿丽");
		openIMHome("13900000001");
		// no nickname saved and the user-info cache cleared
		WeiLian.setProperty("presh_key_nickname", "");
		WeiLian.setProperty("_user_cache" + alice, "");
		// With nothing cached, the screen fetches the user's info with the session and stores the
		// nickname again, and the login stays intact.
		Robolectric.buildActivity(MySocialActivity.class, new Intent(app, MySocialActivity.class).putExtra("data", alice)).setup();
		await(() -> "阿丽".equals(WeiLian.getProperty("presh_key_nickname")));
		assertTrue(WeiLian.isLogin());
	}

	@Test
	public void withNoNetworkTheFeedSaysItCouldNotLoad() throws Exception {
		user("13900000001", "阿丽");
		IMMainActivity home = openIMHome("13900000001").get();
		// With no active network, loading the feed fails with a toast.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.findViewById(R.id.tab_menu_social_layout).performClick();
		Robolectric.buildActivity(SocialActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		await(() -> ShadowToast.showedToast("获取数据失败..."));
	}

	@Test
	public void feedPushesRaiseTheUnreadCountersUntilTheFeedIsRead() throws Exception {
		String alice = user("13900000001", "阿丽");
		user("13900000002", "李波");
		post("13900000002", "春天", "2");
		IMMainActivity home = openIMHome("13900000001").get();
		// Types "3" and "4" are counted separately: one "3" and two "4" give an event count of 1
		// and a comment count of 2.
		for (String type : new String[] { "3", "4", "4" }) {
			xmpp.pushMessage(jid(alice), "<message type='normal'><subject>bob</subject><body>bob.png</body>"
					+ "<headlineType xmlns='http://www.solveren.com/headline-type'><type>" + type + "</type></headlineType></message>");
		}
		final SharedPreferences counters = app.getSharedPreferences("im_push_event", Context.MODE_PRIVATE);
		await(() -> counters.getInt("unread_event_count", 0) == 1 && counters.getInt("unread_comments_count", 0) == 2);
		// The avatar kept is the message body.
		assertEquals("bob.png", counters.getString("unread_comments_avatar", null));
		home.findViewById(R.id.tab_menu_social_layout).performClick();
		Robolectric.buildActivity(SocialActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		// Opening the feed clears every counter in that preferences file.
		await(() -> counters.getAll().isEmpty());
	}
}
