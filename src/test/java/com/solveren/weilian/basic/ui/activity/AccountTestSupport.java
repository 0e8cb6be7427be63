/*
 * Holds the shared setup for account and profile tests and a small host for services under
 * Robolectric. The waits that run the UI also drain the start and stop requests Robolectric
 * records and turn them into real service instances: a new SEIMService for each start, and a
 * single AVService that is also reported as running. This state is static, so stopServices has to
 * run at the end of a test to destroy what was started.
 */
package com.solveren.weilian.basic.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solveren.im.service.SEIMService;
import com.solveren.stubs.UserServer;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.AppConfigManager;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.plugins.av.service.AVService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the account and profile tests share: the config as SplashActivity saves it and the plugins it
 * then loads (the IM plugin), and a wait that also plays the host, which starts the services the app asks for.
 */
public final class AccountTestSupport {
	/**
	 * Every IM service started so far, kept so stopServices can destroy them.
	 */
	private static final List<ServiceController<SEIMService>> services = new ArrayList<ServiceController<SEIMService>>();
	/**
	 * The one AV service, null while none runs.
	 */
	private static ServiceController<AVService> av;

	private AccountTestSupport() {
	}

	/** As SplashActivity on a first start: config saved, then WeiLian.initPlugin (IMApplication.init). */
	public static void initConfigAndPlugins() throws Exception {
		playMedia();
		// Reads the config from the stubs directory, relative to the working directory.
		AppConfigManager.parse(new FileInputStream("stubs/config/app/appconfig.xml")).saveConfigToWeiLianProperty();
		WeiLian.getInstance().initPlugin();
	}

	/** The host plays any sound the app asks for (the message ring), as a device would. */
	public static void playMedia() {
		// Robolectric's media player needs info for a data source before it can play it. This
		// gives every source the same 100 ms duration with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(100, 0);
			}
		});
	}

	/** Runs the UI thread (and starts the services asked for) until done holds, 10 s at most. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		waitFor(10, done);
	}

	public static void waitFor(int seconds, Callable<Boolean> done) throws Exception {
		// Each round sleeps 25 ms, so seconds times 40 rounds comes to about the given time; 10 s
		// gives 400 rounds.
		for (int i = 0; i < seconds * 40 && !done.call(); i++) {
			startRequestedServices();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// done is checked once more, so a condition met in the last round still passes.
		assertTrue("timed out", done.call());
	}

	/**
	 * Robolectric only records startService and stopService: as the host would, creates and starts the IM
	 * service asked for, and keeps one AV service running (listed as running) until it is asked to stop.
	 */
	public static void startRequestedServices() {
		Application app = RuntimeEnvironment.getApplication();
		Intent service;
		// Stops are handled before starts, so a stop followed by a new AV start in one round
		// leaves a fresh instance running.
		while ((service = shadowOf(app).getNextStoppedService()) != null) {
			if (AVService.class.getName().equals(service.getComponent().getClassName())) {
				stopAVService();
			}
		}
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			if (SEIMService.class.getName().equals(service.getComponent().getClassName())) {
				// Each start request builds a new IM service, delivers the intent to
				// onStartCommand with start id 1, and keeps the controller.
				services.add(Robolectric.buildService(SEIMService.class, service).create().startCommand(0, 1));
			} else if (AVService.class.getName().equals(service.getComponent().getClassName())) {
				// Only the first start creates the AV service and lists it with ActivityManager;
				// later starts just deliver another onStartCommand.
				if (av == null) {
					av = Robolectric.buildService(AVService.class, service).create();
					ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
					running.service = service.getComponent();
					shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
							.setServices(Collections.singletonList(running));
				}
				av.startCommand(0, 1);
			}
		}
	}

	private static void stopAVService() {
		if (av != null) {
			av.destroy();
			av = null;
			// An empty list means the service no longer shows as running.
			shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
					.setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
		}
	}

	/** Stops the services the tests started (the IM connection and the VoIP login go with them). */
	public static void stopServices() {
		for (ServiceController<SEIMService> service : services) {
			service.destroy();
		}
		// Cleared so a later test does not destroy the same services again.
		services.clear();
		stopAVService();
	}

	/** An account made through UserAction's own register calls, with the code the stand-in sent. */
	public static void register(UserServer server, String mobile, String password) throws Exception {
		UserAction action = new UserAction(RuntimeEnvironment.getApplication());
		// The first step returns the SMS session in its data. The code is read back from what the
		// user server recorded for that mobile.
		String smsSession = action.registerStepOne(mobile).getData();
		assertTrue(action.register(mobile, password, server.getLastSmsCode(mobile), smsSession).isGZSuccess());
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Clicks the view and waits for the screen to start another; returns its intent. */
	public static Intent clickAndWaitForNext(final Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		// getNextStartedActivity consumes the intent, so the first non-null one is kept in the
		// array for the callable and the return.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				if (next[0] == null) next[0] = shadowOf(screen).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}
}
