/*
 * Tests the home screen and the tab screen it opens, each run after the saved config and the IM
 * plugin are set up. MainActivity tests click views and read the next started activity. Tab tests
 * build TabWebActivity through openTabs, which sets up the host so its embedded pages can launch,
 * then reach each page's WebView by its local activity id. Tab data are strings of a label and an
 * address joined by @.
 */
package com.solveren.weilian.basic.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.solveren.huanbao.R;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.ui.activity.login.LoginActivity;
import com.solveren.weilian.basic.ui.activity.person.PersonCenterActivity;
import com.solveren.weilian.basic.widgets.TabViewPager;
import com.solveren.weilian.plugins.im.ui.activity.IMMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The home screen's entries and the tabbed web pages its panels open.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each builds its screens on a freshly saved config.
		AccountTestSupport.initConfigAndPlugins();
	}

	/**
	 * Returns the class name of the activity the click starts; throws if the click starts none.
	 */
	private static String opened(MainActivity main, int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void entriesOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.basic_main_login_avatar_view));
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.basic_main_function_im_layout));
		// The property is read at click time, so the same home screen now routes to the signed-in
		// screens.
		WeiLian.setProperty("login", "true");
		assertEquals(PersonCenterActivity.class.getName(), opened(main, R.id.basic_main_login_avatar_view));
		assertEquals(IMMainActivity.class.getName(), opened(main, R.id.basic_main_function_im_layout));
		main.findViewById(R.id.basic_function_stage_layout).performClick();
		Intent panel = shadowOf(main).getNextStartedActivity();
		assertEquals(TabWebActivity.class.getName(), panel.getComponent().getClassName());
		// A single tab entry, with the label and the address joined by @.
		assertArrayEquals(new String[] {"场景@http://127.0.0.1:18080/yi/#!/stage"}, panel.getStringArrayExtra("headDatas"));
	}

	@Test
	public void backTwiceLeavesTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No looper time passes between the two presses, so the second falls inside whatever
		// window the first opens.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.common_exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void splashPanelShowsItsPageThenItsTabs() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.basic_function_logo).performClick();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		WebView page = (WebView) splash.findViewById(R.id.pre_webview);
		assertEquals("file:///android_asset/www/splash/index.html", shadowOf(page).getLastLoadedUrl());
		// Opening the asset fails if the splash page is missing from the app's assets.
		main.getAssets().open("www/splash/index.html").close();
		// The page has been reloaded once by this point.
		assertEquals(1, shadowOf(page).getReloadInvocations());
		// the host's WebView finishes loading the page, as a device's would
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		// Timing counts from the finished page. At 3900 ms nothing has started; at 4000 ms the tab
		// screen starts and the dialog closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
		assertNull(shadowOf(main).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent tabs = shadowOf(main).getNextStartedActivity();
		assertEquals(TabWebActivity.class.getName(), tabs.getComponent().getClassName());
		assertArrayEquals(WeiLian.getTabData(R.array.yititles), tabs.getStringArrayExtra("headDatas"));
		assertFalse(splash.isShowing());
	}

	@Test
	public void backOnTheSplashStopsItsTabs() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.basic_function_logo).performClick();
		Dialog splash = ShadowDialog.getLatestDialog();
		WebView page = (WebView) splash.findViewById(R.id.pre_webview);
		shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
		// Back is pressed 1000 ms after the page finished. A further 4000 ms passes the point
		// where the tabs would open, yet nothing starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		splash.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertFalse(splash.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void indexTabDimsOnlyItsOwnBars() {
		TabWebActivity tabs = openTabs(WeiLian.getTabData(R.array.yititles));
		// The tab screen dims its own back button below full alpha, while a home screen built
		// afterwards still has a top bar at 255.
		assertTrue(tabs.findViewById(R.id.btn_tab_back).getBackground().getAlpha() < 255);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(255, main.findViewById(R.id.basic_main_topbar_layout).getBackground().getAlpha());
	}

	/** TabWebActivity as the host starts it, with the given tabs. */
	public static TabWebActivity openTabs(String[] headDatas) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabWebActivity.class)
				.putExtra("headDatas", headDatas);
		// LocalActivityManager launches through ActivityThread, whose SDK-sandbox check Robolectric's
		// package manager can't answer: the host runs with that (device-side) feature off
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The fake flags replace the static instance Flags reads, and must be in place before the
		// activity is built.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		TabWebActivity tabs = Robolectric.buildActivity(TabWebActivity.class, intent).setup().get();
		// Robolectric's getParent() answers only what the host set: each page's parent is the group, as on a device
		for (int i = 0; i < headDatas.length; i++) {
			Activity page = tabs.getLocalActivityManager().getActivity("WebActivity" + i);
			if (page != null) {
				shadowOf(page).setParent(tabs);
			}
		}
		return tabs;
	}

	@Test
	public void tabbedPagesLoadEachTabInItsWebPage() {
		TabWebActivity tabs = openTabs(WeiLian.getTabData(R.array.yititles));
		RadioButton left = (RadioButton) tabs.findViewById(R.id.radioBtn_left);
		RadioButton center = (RadioButton) tabs.findViewById(R.id.radioBtn_center);
		assertEquals("指数", left.getText().toString());
		assertEquals("排行", center.getText().toString());
		// The first tab loads on open; clicking the center button loads the second.
		assertEquals("http://127.0.0.1:18080/yi/#!/air", lastUrl(tabs, 0));
		center.performClick();
		assertEquals("http://127.0.0.1:18080/yi/#!/rank", lastUrl(tabs, 1));
	}

	@Test
	public void viewpointTabsNeedLoginAndBackGoesToThePagesBack() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The me panel's own intent supplies the tab data.
		main.findViewById(R.id.basic_function_me_layout).performClick();
		TabWebActivity tabs = openTabs(shadowOf(main).getNextStartedActivity().getStringArrayExtra("headDatas"));
		assertEquals("视点", ((RadioButton) tabs.findViewById(R.id.radioBtn_left)).getText().toString());
		tabs.findViewById(R.id.radioBtn_center).performClick();
		// Without login, the center and right tabs start LoginActivity, and the pager stays on
		// page 0.
		assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, currentPage(tabs));
		tabs.findViewById(R.id.radioBtn_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, currentPage(tabs));

		// the page went on to another address: back returns there, then leaves the tabs
		WebView page = page(tabs, 0);
		// Two history entries give the page somewhere to go back to.
		shadowOf(page).pushEntryToHistory("http://127.0.0.1:18080/yi/#!/vpoint");
		shadowOf(page).pushEntryToHistory("http://127.0.0.1:18080/yi/#!/vpoint/1");
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back first goes back once inside the page and leaves the tabs open. The bar's back
		// button then finishes them.
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(tabs.isFinishing());
		tabs.findViewById(R.id.btn_tab_back).performClick();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void consumptionTabIsDropped() {
		TabWebActivity tabs = openTabs(new String[] {"互动@http://127.0.0.1:18080/yi/#!/process",
				"场景@http://127.0.0.1:18080/yi/#!/stage", "消费@http://127.0.0.1:18080/yi/#!/pay"});
		// With three entries the right button is disabled, and the pager holds only two pages.
		assertFalse(tabs.findViewById(R.id.radioBtn_right).isEnabled());
		assertEquals(2, ((TabViewPager) tabs.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	private static int currentPage(TabWebActivity tabs) {
		return ((TabViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem();
	}

	private static WebView page(TabWebActivity tabs, int page) {
		// The page activity's app view is the WebView that the tab loads into.
		return (WebView) ((WebActivity) tabs.getLocalActivityManager().getActivity("WebActivity" + page)).getAppView();
	}

	private static String lastUrl(TabWebActivity tabs, int page) {
		return shadowOf(page(tabs, page)).getLastLoadedUrl();
	}
}
