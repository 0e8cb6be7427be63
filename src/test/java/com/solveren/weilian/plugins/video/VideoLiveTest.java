/*
 * Tests the live tab of the video screen against local user and video servers: the channel pager,
 * each channel's programme guide, the empty state when the live server is down, and adding and
 * removing a channel favourite. setUp starts the video server, links the user server's favourites
 * to it, starts the user server, then resets configuration and the statics that
 * VideoScreensTest.freshStart clears. tearDown stops both servers. Channels, guides and favourite
 * state all arrive asynchronously, so the tests poll with AccountTestSupport.waitFor.
 */
package com.solveren.weilian.plugins.video;

import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.waitFor;
import static com.solveren.weilian.plugins.video.VideoScreensTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.stubs.UserServer;
import com.solveren.stubs.VideoServer;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.ui.activity.AccountTestSupport;
import com.solveren.weilian.basic.ui.activity.login.LoginActivity;
import com.solveren.weilian.plugins.video.activity.VideoActivity;
import com.solveren.weilian.plugins.video.fragment.VideoLiveChannelFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The live screens against the live server stand-in, and favourite channels against the spindle
 * favourites (the user server stand-in hands them to the video server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoLiveTest {
	private final UserServer users = new UserServer();
	private VideoServer server;

	@Before
	public void setUp() throws Exception {
		server = new VideoServer();
		server.start();
		// The user server takes its favourites from the video server's favorites method, so it
		// must be set before users.start().
		users.setFavorites(server::favorites);
		users.start();
		AccountTestSupport.initConfigAndPlugins();
		VideoScreensTest.freshStart();
	}

	@After
	public void tearDown() {
		users.stop();
		server.stop();
	}

	/** The video screen opened on its live tab, or from a web page's link when data is given. */
	private static VideoActivity live(String data) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class);
		// When data is given, the extra alone has to select the live tab and channel. Without it
		// the live radio button is tapped.
		if (data != null) {
			intent.putExtra("data", data);
		}
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
		if (data == null) {
			video.findViewById(R.id.video_live_radio_btn).performClick();
		}
		return video;
	}

	private static ViewPager channels(final VideoActivity video) throws Exception {
		// The pager exists only once the live tab is inflated, and its adapter only once channels
		// have loaded, so the wait covers both.
		waitFor(() -> video.findViewById(R.id.video_live_channel_view_pager) != null
				&& ((ViewPager) video.findViewById(R.id.video_live_channel_view_pager)).getAdapter() != null);
		return (ViewPager) video.findViewById(R.id.video_live_channel_view_pager);
	}

	private static View page(ViewPager pager, int position) {
		// Relies on the adapter's getItem returning the fragment the pager shows, whose view is
		// already created.
		return ((VideoLiveChannelFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position)).getView();
	}

	@Test
	public void channelsShowTheirGuideWithTheProgrammeOnAir() throws Exception {
		ViewPager pager = channels(live(null));
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("环保频道", pager.getAdapter().getPageTitle(0));
		assertEquals("科教频道", pager.getAdapter().getPageTitle(1));
		View page = page(pager, 0);
		final ListView guide = (ListView) page.findViewById(R.id.video_live_program_guide_lv);
		// The guide for the first channel fills in asynchronously and is expected to hold six
		// programmes.
		waitFor(() -> guide.getAdapter().getCount() == 6);
		assertEquals("环保频道", ((TextView) page.findViewById(R.id.video_live_current_program_tv)).getText().toString());
		assertEquals("06:00", ((TextView) row(guide, 1).findViewById(R.id.video_live_program_title_tv)).getText().toString());
		// Counts the rows showing the on-air marker: exactly one programme should be airing at any
		// time.
		int onAir = 0;
		for (int i = 0; i < guide.getAdapter().getCount(); i++) {
			if (row(guide, i).findViewById(R.id.video_on_live_layout).getVisibility() == View.VISIBLE) {
				onAir++;
			}
		}
		assertEquals(1, onAir);
	}

	@Test
	public void withTheLiveServerDownNoChannelIsShown() throws Exception {
		// Stopping the server before the screen opens makes the channel request fail, so the empty
		// layout is shown.
		server.stop();
		final VideoActivity video = live(null);
		waitFor(() -> video.findViewById(R.id.video_live_empty_layout) != null && video.findViewById(R.id.video_live_empty_layout).isShown());
	}

	@Test
	public void favouritingAChannelAsksForALogin() throws Exception {
		VideoActivity video = live(null);
		page(channels(video), 0).findViewById(R.id.video_collect_btn).performClick();
		// Tapping favourite while logged out starts the login screen instead of sending a request.
		assertEquals(LoginActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
	}

	private static int background(View view) {
		// Returns the drawable's resource id from its shadow, so backgrounds can be compared by
		// resource.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void aChannelIsFavouritedAndUnfavourited() throws Exception {
		AccountTestSupport.register(users, "13800000021", "secret1");
		// A real session is made through the API, then the login flag is set directly instead of
		// going through the login screen.
		WeiLian.setProperty("sessionId", new UserAction(RuntimeEnvironment.getApplication()).login("13800000021", "secret1").getData().getSessionId());
		WeiLian.setProperty("login", "true");
		// a web page's link opens the live tab on its channel
		ViewPager pager = channels(live("{\"url\":\"liveVideo:科教频道\"}"));
		// Index 1 is the second channel, the one named in the link's data.
		assertEquals(1, pager.getCurrentItem());
		final View collect = page(pager, 1).findViewById(R.id.video_collect_btn);
		// the favourite check's answer sets the button's background: let it come before the tap
		waitFor(() -> ReflectionHelpers.<Integer>getField(collect, "mBackgroundResource") != 0);
		collect.performClick();
		waitFor(() -> "您收藏成功了！！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.video_skin_icon_collected, background(collect));
		// A new screen on the same channel has to show the favourite as already collected, and
		// that state can only come from the server.
		final View again = page(channels(live("{\"url\":\"liveVideo:科教频道\"}")), 1).findViewById(R.id.video_collect_btn);
		waitFor(() -> background(again) == R.drawable.video_skin_icon_collected);
		again.performClick();
		waitFor(() -> "删除收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// After removal the button goes back to its ordinary selector background.
		assertEquals(R.drawable.video_selector_collect, background(again));
	}
}
