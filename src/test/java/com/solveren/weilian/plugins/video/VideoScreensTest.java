/*
 * Exercises the on-demand video screens under Robolectric against a local VideoServer that each
 * test starts afresh and stops afterwards. Tests either reach a screen from MainActivity's video
 * entry, or build it directly from an intent carrying a "program_id" extra. They then block in
 * waitFor until the content loaded in the background appears, and assert on texts, adapter counts
 * and the next started intent. Before each test, the static EventBus and DBManager singletons are
 * reset, so subscribers, search history and play history from one test never reach the next.
 */
package com.solveren.weilian.plugins.video;

import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.type;
import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.stubs.VideoServer;
import com.solveren.weilian.basic.ui.activity.AccountTestSupport;
import com.solveren.weilian.basic.ui.activity.MainActivity;
import com.solveren.weilian.plugins.video.activity.SearchActivity;
import com.solveren.weilian.plugins.video.adapter.AdPagerAdapter;
import com.solveren.weilian.plugins.video.activity.VideoActivity;
import com.solveren.weilian.plugins.video.activity.VideoDemandActivity;
import com.solveren.weilian.plugins.video.activity.VideoMoreRecommendActivity;
import com.solveren.weilian.plugins.video.activity.VideoPlayHistoryActivity;
import com.solveren.weilian.plugins.video.greenDaoDb.DBManager;
import com.solveren.weilian.plugins.video.widgets.VideoShareDialog;
import com.solveren.weilian.plugins.video.widgets.WLVideoLayout;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The on-demand screens, from the home screen's video entry, against the video server stand-in:
 * home, programme and player, its tabs, comments, more recommendations, search and play history.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
	/**
	 * Replaced in every setUp, so no test sees requests or state left by an earlier one.
	 */
	private VideoServer server;

	@Before
	public void setUp() throws Exception {
		server = new VideoServer();
		// Started before any screen is built, because the screens request their content as soon as
		// they are set up.
		server.start();
		AccountTestSupport.initConfigAndPlugins();
		// Runs after the config and plugins are initialised, so whatever that setup stored in the
		// bus or database is also discarded.
		freshStart();
	}

	/** As a new start of the app: its own event bus and video database (statics outlive a test here). */
	static void freshStart() {
		// With the default instance cleared, the next EventBus.getDefault() builds a new bus,
		// dropping subscribers registered by activities of earlier tests.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		// A null instance means no screen has opened the database yet, so there is nothing to
		// close.
		DBManager db = ReflectionHelpers.getStaticField(DBManager.class, "instance");
		if (db != null) {
			// Closed before the reference is dropped so the old connection does not stay open
			// alongside the one the next getInstance creates.
			db.getDaoSession().getDatabase().close();
			ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static String text(Activity screen, int id) {
		// Fails with a ClassCastException if the id is not a TextView, and with a
		// NullPointerException if the screen lacks it.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The row at position of the list, as its adapter builds it. */
	static View row(AdapterView<?> list, int position) {
		// A null convertView makes the adapter inflate and bind a new row, so the result reflects
		// the adapter's current data even if the list was never laid out; position must be below
		// getCount().
		return list.getAdapter().getView(position, null, list);
	}

	static String rowText(AdapterView<?> list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	private VideoActivity openVideoHome() throws Exception {
		// The setup call runs create, start and resume, so the video entry is clickable
		// immediately.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.basic_main_function_video_layout).performClick();
		// Robolectric records started intents rather than launching them, so the intent is
		// replayed into a new controller to keep its extras.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
		final VideoActivity video = Robolectric.buildActivity(VideoActivity.class, next).setup().get();
		final ListView groups = (ListView) video.findViewById(R.id.video_program_content_listview);
		// Waits on both the group list and the banner title so a test can read either without
		// racing their loads.
		waitFor(() -> groups.getAdapter().getCount() > 0 && text(video, R.id.video_title_tv).length() > 0);
		return video;
	}

	static ActivityController<VideoDemandActivity> programme(Intent intent) throws Exception {
		// The controller is returned, not just the activity, so callers such as watch can drive
		// pause, stop and destroy.
		ActivityController<VideoDemandActivity> controller = Robolectric.buildActivity(VideoDemandActivity.class, intent).setup();
		final VideoDemandActivity screen = controller.get();
		// Either condition ends the wait: a loaded name, or the no-image placeholder that an
		// unknown programme shows.
		waitFor(() -> text(screen, R.id.video_name_tv).length() > 0 || screen.findViewById(R.id.video_no_image).isShown());
		return controller;
	}

	private Intent programmeIntent(String programId) {
		// Uses the same "program_id" key that the home, more, related and history screens put on
		// the intents they start.
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideoDemandActivity.class).putExtra("program_id", programId);
	}

	@Test
	public void homeShowsTheAdBannerAndRecommendedTypes() throws Exception {
		VideoActivity video = openVideoHome();
		assertEquals("绿水青山 全新上线", text(video, R.id.video_title_tv));
		ListView groups = (ListView) video.findViewById(R.id.video_program_content_listview);
		assertEquals(2, groups.getAdapter().getCount());
		assertEquals("环保纪录片", rowText(groups, 0, R.id.video_prgram_title_tv));
		assertEquals("环保新闻", rowText(groups, 1, R.id.video_prgram_title_tv));
		// One child is expected in the point layout for each of the three items the server returns
		// for the banner.
		assertEquals(3, ((android.view.ViewGroup) video.findViewById(R.id.video_point_layout)).getChildCount());
	}

	@Test
	public void theAdShownFirstOpensItsProgramme() throws Exception {
		VideoActivity video = openVideoHome();
		ViewPager ads = (ViewPager) video.findViewById(R.id.video_ad_viewpager);
		((AdPagerAdapter) ads.getAdapter()).getViewByPosition(ads.getCurrentItem()).performClick();
		assertEquals("101", shadowOf(video).getNextStartedActivity().getStringExtra("program_id"));
	}

	@Test
	public void aProgrammeOpensAndPlaysItsFirstVideo() throws Exception {
		VideoActivity video = openVideoHome();
		ListView groups = (ListView) video.findViewById(R.id.video_program_content_listview);
		AdapterView<?> grid = (AdapterView<?>) row(groups, 0).findViewById(R.id.video_program_gridview);
		// Position 1 with a null view selects the second programme of the first group, which is
		// expected to be programme 102.
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(video).getNextStartedActivity();
		assertEquals("102", next.getStringExtra("program_id"));
		VideoDemandActivity screen = programme(next).get();
		assertEquals("森林之歌 第1集", text(screen, R.id.video_name_tv));
		assertEquals("主演：旁白 王芳", text(screen, R.id.video_actor_tv));
		assertEquals("评分：9.1", text(screen, R.id.video_score_tv));
		WLVideoLayout player = (WLVideoLayout) screen.findViewById(R.id.video_layout);
		// Tapping the play checkbox starts playback; it is expected to hide once the video view
		// reports playing.
		player.getmPlayCb().performClick();
		waitFor(() -> player.getSeVideoView().isPlaying());
		assertEquals(View.GONE, player.getmPlayCb().getVisibility());
		assertEquals("森林之歌 第1集", text(screen, R.id.title));
	}

	/** System settings as a phone has them where the app may not change them. */
	@Implements(Settings.System.class)
	public static class RefusingSystemSettings extends ShadowSettings.ShadowSystem {
		@Implementation
		protected static boolean putStringForUser(ContentResolver resolver, String name, String value, int userHandle) {
			throw new SecurityException("no leave to write settings");
		}
	}

	@Test
	@Config(shadows = RefusingSystemSettings.class)
	public void aProgrammeOpensWhereTheAppMayNotChangeTheBrightness() throws Exception {
		// Passes if the programme screen still opens and shows the episode name despite the
		// refused settings write.
		assertEquals("森林之歌 第1集", text(programme(programmeIntent("102")).get(), R.id.video_name_tv));
	}

	@Test
	public void aProgrammeUnknownToTheServerShowsNoDescription() throws Exception {
		// Programme 999 is not known to the server, so the placeholder must be shown and the
		// detail layout hidden.
		VideoDemandActivity screen = programme(programmeIntent("999")).get();
		assertTrue(screen.findViewById(R.id.video_no_image).isShown());
		assertFalse(screen.findViewById(R.id.layout_video_detail).isShown());
	}

	@Test
	public void relatedVideosOpenTheirProgrammeInTheSameScreen() throws Exception {
		final VideoDemandActivity screen = programme(programmeIntent("101")).get();
		final ListView related = (ListView) screen.findViewById(R.id.video_relate_list);
		// The related list fills after the main details, so its count is awaited separately.
		waitFor(() -> related.getAdapter().getCount() == 2);
		assertEquals("森林之歌 第1集", rowText(related, 0, R.id.video_relate_name_title));
		// Position 1 reloads the other programme into this same activity; the wait ends when the
		// name changes, and its score and comment count are then checked as zero.
		related.performItemClick(null, 1, 1);
		waitFor(() -> text(screen, R.id.video_name_tv).equals("湖泊保卫战"));
		assertEquals("评分：0.0", text(screen, R.id.video_score_tv));
		assertEquals("共0条评论", text(screen, R.id.comment_number_tv));
	}

	@Test
	public void aCommentIsPostedAndABlankOneIsNotSent() throws Exception {
		final VideoDemandActivity screen = programme(programmeIntent("101")).get();
		final ListView comments = (ListView) screen.findViewById(R.id.comment_list_view);
		Button submit = (Button) screen.findViewById(R.id.comment_submit_btn);
		// Waiting for the comment count first ensures the initial comment load has finished before
		// the input is used.
		waitFor(() -> text(screen, R.id.comment_number_tv).equals("共0条评论"));
		type(screen, R.id.comment_input_edit_text, "   ");
		assertTrue(submit.isShown());
		submit.performClick();
		// Idling a second gives any request or toast a chance to happen; no toast means the
		// whitespace-only text was not sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(null, ShadowToast.getLatestToast());
		// The '=' and '&' check that the text survives the round trip to the server intact and is
		// not split into extra form fields.
		type(screen, R.id.comment_input_edit_text, "好片子 a=b&c");
		submit.performClick();
		waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("好片子 a=b&c", rowText(comments, 0, R.id.comment_item_content_tv));
		// With no signed-in account, the comment is expected under the guest label.
		assertEquals("游客", rowText(comments, 0, R.id.comment_item_user_name_tv));
		assertEquals("共1条评论", text(screen, R.id.comment_number_tv));
		// After a successful post the submit button is expected to hide.
		assertFalse(submit.isShown());
	}

	@Test
	public void aVideoIsSharedFromItsScreen() throws Exception {
		VideoDemandActivity screen = programme(programmeIntent("101")).get();
		screen.findViewById(R.id.video_share_btn).performClick();
		VideoShareDialog sheet = (VideoShareDialog) ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.video_share_wx_tv).performClick();
		// The share option starts a chooser, and the actual send intent travels inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("绿水青山 第1集", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://127.0.0.1:18083/media/1011.mp4"));
		// Choosing an option is expected to dismiss the share sheet.
		assertFalse(sheet.isShowing());
	}

	@Test
	public void moreShowsEveryProgrammeOfTheType() throws Exception {
		VideoActivity video = openVideoHome();
		ListView groups = (ListView) video.findViewById(R.id.video_program_content_listview);
		row(groups, 0).findViewById(R.id.video_recommend_more_layout).performClick();
		Intent next = shadowOf(video).getNextStartedActivity();
		final VideoMoreRecommendActivity more = Robolectric.buildActivity(VideoMoreRecommendActivity.class, next).setup().get();
		final GridView grid = (GridView) more.findViewById(R.id.video_recommend_grid_view);
		waitFor(() -> grid.getAdapter().getCount() == 3);
		assertEquals("环保纪录片", text(more, R.id.video_program_name_tv));
		assertEquals("湖泊保卫战", rowText(grid, 2, R.id.video_program_item_name_tv));
		// The row's own click listener, set by the grid adapter, opens programme 103, the third of
		// the type's three programmes.
		row(grid, 2).performClick();
		assertEquals("103", shadowOf(more).getNextStartedActivity().getStringExtra("program_id"));
	}

	/**
	 * Typing a keyword turns the cancel button into a search button, which is asserted before it
	 * is clicked; the helper then waits for the result layout to appear.
	 */
	private static void search(final SearchActivity search, String keyword) throws Exception {
		type(search, R.id.video_input_edit_text, keyword);
		assertEquals("搜索", text(search, R.id.video_cancel_search_btn));
		search.findViewById(R.id.video_cancel_search_btn).performClick();
		waitFor(() -> search.findViewById(R.id.video_search_result_layout).isShown());
	}

	/**
	 * The history list is wrapped in a HeaderViewListAdapter, so counts come from the wrapped
	 * adapter to leave out header and footer views.
	 */
	private static HeaderViewListAdapter history(SearchActivity search) {
		return (HeaderViewListAdapter) ((ListView) search.findViewById(R.id.video_search_hitory_list_view)).getAdapter();
	}

	@Test
	public void searchKeepsItsHistoryToDeleteOneOrAll() throws Exception {
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		final SearchActivity search = controller.get();
		final ListView hot = (ListView) search.findViewById(R.id.video_hot_list_view);
		waitFor(() -> hot.getAdapter().getCount() == 6);
		// Each hot-list row is itself a TextView, so it is read directly rather than through an
		// id.
		assertEquals("垃圾分类小课堂 第1课", ((TextView) row(hot, 0)).getText().toString());
		ListView results = (ListView) search.findViewById(R.id.video_search_result_list_view);
		search(search, "森林");
		assertEquals("森林之歌", rowText(results, 0, R.id.item_txt));
		search(search, "绿水");
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("绿水青山", rowText(results, 0, R.id.item_txt));
		// The history list is expected to refresh only on resume, so the screen is paused and
		// resumed after the two searches.
		controller.pause().resume();
		assertEquals(2, history(search).getWrappedAdapter().getCount());
		ListView historyList = (ListView) search.findViewById(R.id.video_search_hitory_list_view);
		// The earliest search is expected at position 0.
		assertEquals("森林", rowText(historyList, 0, R.id.title));
		row(historyList, 0).findViewById(R.id.icon).performClick();
		// Idles the main looper so the deletion posted by the icon's click takes effect before the
		// count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, history(search).getWrappedAdapter().getCount());
		assertEquals("绿水", rowText(historyList, 0, R.id.title));
		search.findViewById(R.id.video_search_history_del_all_btn).performClick();
		assertEquals(0, history(search).getWrappedAdapter().getCount());
		// Clearing everything is expected to hide the history list as well as empty it.
		assertFalse(historyList.isShown());
		controller.destroy();
	}

	@Test
	public void aSearchWithNoResultEmptiesTheResults() throws Exception {
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = controller.get();
		search(search, "森林");
		ListView results = (ListView) search.findViewById(R.id.video_search_result_list_view);
		assertEquals(1, results.getAdapter().getCount());
		search(search, "火星");
		// A keyword that matches nothing shows a toast; the wait ends on that toast, then the
		// earlier results must be cleared and the empty view shown.
		waitFor(() -> "无此视频，请重新搜索".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, results.getAdapter().getCount());
		assertTrue(search.findViewById(R.id.video_empty_search).isShown());
		controller.destroy();
	}

	/** Plays the programme's first video for the given time, then leaves its screen. */
	private static void watch(Intent programme, int seconds) throws Exception {
		ActivityController<VideoDemandActivity> controller = programme(programme);
		final WLVideoLayout player = (WLVideoLayout) controller.get().findViewById(R.id.video_layout);
		player.getmPlayCb().performClick();
		waitFor(() -> player.getSeVideoView().isPlaying());
		// Advances the main looper's clock by the given seconds so playback position moves without
		// real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		// Leaving through pause, stop and destroy lets the screen record the position reached in
		// the play history.
		controller.pause().stop().destroy();
	}

	@Test
	public void playHistoryListsWhatWasWatchedAndDeletesTheSelected() throws Exception {
		// 65 seconds watched is expected to appear as 01:05, i.e. one minute and five seconds.
		watch(programmeIntent("102"), 65);
		watch(programmeIntent("201"), 10);
		ActivityController<VideoPlayHistoryActivity> controller = Robolectric.buildActivity(VideoPlayHistoryActivity.class).setup();
		VideoPlayHistoryActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.video_history_content_lv);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("森林之歌 第1集", rowText(list, 0, R.id.video_history_item_name_tv));
		assertEquals("观看至01:05", rowText(list, 0, R.id.video_history_item_played_time_tv));
		// Position 1 is the second programme watched, so the intent it starts must carry 201.
		list.performItemClick(null, 1, 1);
		assertEquals("201", shadowOf(screen).getNextStartedActivity().getStringExtra("program_id"));
		screen.findViewById(R.id.video_edit_radiobtn).performClick();
		// In edit mode the first row's checkbox is ticked, and delete is expected to remove only
		// that entry, leaving the other programme's video and showing no toast.
		row(list, 0).findViewById(R.id.video_history_item_cbox).performClick();
		screen.findViewById(R.id.video_del_radiobtn).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("环保快讯 3月10日", rowText(list, 0, R.id.video_history_item_name_tv));
		assertEquals(null, ShadowToast.getLatestToast());
		controller.destroy();
	}
}
