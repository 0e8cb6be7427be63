/*
 * Runs the splash screen under Robolectric against a local config server. It checks that a
 * downloaded config is parsed into WeiLian properties and saved as appconfig.xml. On a first start
 * the splash then leads through the guide pages to MainActivity, and on later starts it goes
 * straight to MainActivity. A failed download shows a retry tip and starts nothing, and without a
 * network the saved file is parsed again. Every test calls waitForConfig before it checks
 * navigation with fadeAndNext.
 */
package com.solveren.weilian.basic.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.stubs.ConfigServer;
import com.solveren.weilian.WeiLian;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own server over
	 * the stubs/config directory.
	 */
	private final ConfigServer configServer = new ConfigServer(new File("stubs/config"));

	@Before
	public void startServer() throws Exception {
		// The server has to be up before the activity is built, because building the splash is
		// what starts the download; failedDownloadShowsTipAndTapRetries stops it again before
		// building.
		configServer.start();
	}

	@After
	public void stopServer() {
		configServer.stop();
	}

	/** Runs the UI thread until the config is parsed (the download runs on its own thread). */
	private static void waitForConfig(SplashActivity splash) throws InterruptedException {
		TextView tips = (TextView) splash.findViewById(R.id.basic_config_load_indicator_text);
		// Polls at most 200 times with 50 ms sleeps, about ten seconds in all. If neither end
		// state shows up, it returns without failing and the caller's assertions report the
		// problem.
		for (int i = 0; i < 200; i++) {
			// Idling runs whatever has been posted to the main thread so far, which is how a
			// result from the download thread reaches the indicator views.
			shadowOf(Looper.getMainLooper()).idle();
			String shown = tips.getText().toString();
			// Success hides the indicator (GONE), while failure leaves it visible with the fail
			// text, so either state means the download has finished.
			if (tips.getVisibility() == View.GONE || shown.equals(splash.getString(R.string.load_config_text_fail))) {
				return;
			}
			Thread.sleep(50);
		}
	}

	private static Intent fadeAndNext(SplashActivity splash) {
		// Advances the paused main-looper clock by three seconds so delayed work posted by the
		// splash runs. The method returns the next started activity, or null if none was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstStartDownloadsConfigThenGuideThenMain() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForConfig(splash);
		assertEquals("load", WeiLian.getProperty(WeiLian.PRESH_CONFIG_LOAD_FLAG));
		assertEquals("15222", WeiLian.getProperty(WeiLian.PRESH_CONFIG_OPENFIRE_PORT));
		assertEquals("http://127.0.0.1:18082/router", com.solveren.weilian.AppConfig.getWeiLianDomain());
		assertEquals("指数@http://127.0.0.1:18080/yi/#!/air", WeiLian.getTabData(R.array.yititles)[0]);
		// This saved copy is what withoutNetworkTheLastDownloadIsParsed parses again later.
		assertTrue(new File(splash.getFilesDir(), "appconfig.xml").isFile());

		Intent next = fadeAndNext(splash);
		assertEquals(GuidePageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		ActivityController<GuidePageActivity> guide = Robolectric.buildActivity(GuidePageActivity.class, next).setup();
		ViewPager pages = (ViewPager) guide.get().findViewById(R.id.basic_guidepages_viewpager);
		// The adapter holds four pages. Index 3 is the last one, and the jump skips smooth
		// scrolling so no animation has to run first.
		assertEquals(4, pages.getAdapter().getCount());
		pages.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		guide.get().findViewById(R.id.app_enter_view).performClick();
		// Clicking the enter view records that the first use is over; laterStartGoesStraightToMain
		// sets the same value up front.
		assertEquals("false", WeiLian.getProperty(WeiLian.PRESH_KEY_FRIEST_USE));
		assertEquals(MainActivity.class.getName(), shadowOf(guide.get()).getNextStartedActivity().getComponent().getClassName());
		// Only checks that MainActivity can be built and set up after the guide.
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	@Test
	public void laterStartGoesStraightToMain() throws Exception {
		// Presets the first-use flag so the splash skips the guide.
		WeiLian.setProperty(WeiLian.PRESH_KEY_FRIEST_USE, "false");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForConfig(splash);
		assertEquals(MainActivity.class.getName(), fadeAndNext(splash).getComponent().getClassName());
	}

	@Test
	public void failedDownloadShowsTipAndTapRetries() throws Exception {
		configServer.stop();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForConfig(splash);
		TextView tips = (TextView) splash.findViewById(R.id.basic_config_load_indicator_text);
		assertEquals(splash.getString(R.string.load_config_text_fail), tips.getText().toString());
		assertFalse("load".equals(WeiLian.getProperty(WeiLian.PRESH_CONFIG_LOAD_FLAG)));
		// Even after three seconds of looper time, a failed download starts no next screen.
		assertEquals(null, fadeAndNext(splash));

		configServer.start();
		// With the server back, tapping the failure tip retries the download.
		tips.performClick();
		waitForConfig(splash);
		assertEquals("load", WeiLian.getProperty(WeiLian.PRESH_CONFIG_LOAD_FLAG));
		// There is no idleFor here, so the next screen must already have been started by the time
		// waitForConfig returns after the retry.
		assertEquals(GuidePageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkTheLastDownloadIsParsed() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitForConfig(first);
		// Blanking the port means a later "15222" can only come from parsing the saved
		// appconfig.xml again.
		WeiLian.setProperty(WeiLian.PRESH_CONFIG_OPENFIRE_PORT, "");
		configServer.stop();

		// A null active network makes the next splash take its offline path.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity offline = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// This is checked right after setup with no waitForConfig, so the saved file must be
		// parsed while the activity is being set up.
		assertEquals("15222", WeiLian.getProperty(WeiLian.PRESH_CONFIG_OPENFIRE_PORT));
		assertEquals(GuidePageActivity.class.getName(), fadeAndNext(offline).getComponent().getClassName());
	}
}
