/*
 * Walks the app from SplashActivity through every screen it opens by itself, with the config,
 * XMPP, user and video servers running locally. Each screen gets time on the main looper to start
 * its next activity. When none appears, the guide pager is paged through and its enter view
 * clicked, and the walk stops when that also starts nothing. Every visited screen has its visible
 * texts printed and its view drawn to a numbered PNG.
 */
package com.solveren.weilian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.stubs.ConfigServer;
import com.solveren.stubs.UserServer;
import com.solveren.stubs.VideoServer;
import com.solveren.stubs.xmpp.XmppServer;
import com.solveren.weilian.basic.ui.activity.AccountTestSupport;
import com.solveren.weilian.basic.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): brings up the stand-in servers from stubs/, launches the
 * manifest's launcher activity under Robolectric and follows each screen it opens, printing the
 * screen's visible texts and saving a screenshot of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * Relative to the working directory.
	 */
	private final File screens = new File("target/screens");
	/**
	 * Numbers the screenshots so the files sort in visit order, as in 01-SplashActivity.png.
	 */
	private int shot = 0;

	@Test
	public void start() throws Exception {
		ConfigServer config = new ConfigServer(new File("stubs/config"));
		config.start();
		XmppServer xmpp = new XmppServer("weilian.example", 15222);
		xmpp.start();
		UserServer users = new UserServer();
		// Accounts made on the user server are added to the XMPP server too, and favorites are
		// answered from the video server. Both are wired before the user server starts.
		users.setXmppAccounts(xmpp::addUser);
		VideoServer video = new VideoServer();
		video.start();
		users.setFavorites(video::favorites);
		users.start();
		screens.mkdirs();
		AccountTestSupport.playMedia();
		try {
			Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
			while (screen != null) {
				Intent next = null;
				// Up to 100 rounds of 100 ms, about 10 s of looper time, until the screen starts
				// another activity.
				for (int i = 0; i < 100 && next == null; i++) {
					idle(screen, 100);
					next = shadowOf(screen).getNextStartedActivity();
				}
				show(screen);
				if (next == null) {
					next = guideThrough(screen);
				}
				if (next == null) {
					break;
				}
				// The next screen is built from the class named in the intent and given that
				// intent, so its extras reach it.
				screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			// Services and servers are stopped even when a screen throws.
			AccountTestSupport.stopServices();
			users.stop();
			video.stop();
			xmpp.stop();
			config.stop();
		}
	}

	/** On the guide: shows each page, then taps the enter view of the last one. */
	private Intent guideThrough(Activity screen) throws Exception {
		View pager = screen.findViewById(R.id.basic_guidepages_viewpager);
		if (!(pager instanceof ViewPager)) {
			return null;
		}
		ViewPager pages = (ViewPager) pager;
		// Starts at 1 because page 0 is already shown.
		for (int i = 1; i < pages.getAdapter().getCount(); i++) {
			pages.setCurrentItem(i, false);
			idle(screen, 0);
			show(screen);
		}
		screen.findViewById(R.id.app_enter_view).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static void idle(Activity screen, long ms) throws InterruptedException {
		AccountTestSupport.startRequestedServices();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		// A quarter of the looper time also passes in real time so background threads can make
		// progress. With 0 ms, nothing sleeps.
		Thread.sleep(ms / 4);
	}

	private void show(Activity screen) throws Exception {
		View root = screen.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		String name = String.format("%02d-%s", ++shot, screen.getClass().getSimpleName());
		System.out.println("== screen " + name + ":" + texts);
		// Bitmap sizes must be positive, so a view not yet laid out, with size 0, still gets a 1x1
		// image.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	private static void collectTexts(View view, StringBuilder texts) {
		// An invisible or gone view hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
