package com.solveren.weilian.basic.ui.activity.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.SEIMSdkConfig;
import com.solveren.stubs.UserServer;
import com.solveren.weilian.AppConfig;
import com.solveren.weilian.AppConfigManager;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.models.RegisterData;
import com.solveren.weilian.basic.models.response.LoginResponse;
import com.solveren.weilian.basic.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.concurrent.Callable;

/**
 * The profile editing screens against the user server stand-in, with a user registered and
 * logged in through UserAction.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonScreensTest {
	private final UserServer server = new UserServer();
	private UserAction action;
	private String sessionId;

	@Before
	public void setUp() throws Exception {
		server.start();
		initConfigAndImSdk();
		action = new UserAction(RuntimeEnvironment.getApplication());
		String smsSession = action.registerStepOne("13800000001").getData();
		assertTrue(action.register("13800000001", "secret1", server.getLastSmsCode("13800000001"), smsSession).isGZSuccess());
		LoginResponse login = action.login("13800000001", "secret1");
		sessionId = login.getData().getSessionId();
		WeiLian.setProperty("sessionId", sessionId);
		WeiLian.setProperty("userId", login.getData().getUserId());
		WeiLian.setProperty("login", "true");
		WeiLian.setProperty("logout", "false");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The saved config, and the IM SDK set up from it as the IM plugin does at start (IMApplication.initConfig). */
	public static void initConfigAndImSdk() throws Exception {
		AppConfigManager.parse(new FileInputStream("stubs/config/app/appconfig.xml")).saveConfigToWeiLianProperty();
		SEIMSdkConfig config = new SEIMSdkConfig(RuntimeEnvironment.getApplication());
		config.setServerIp(AppConfig.getOpenfireService());
		config.setServerPort(Integer.parseInt(AppConfig.getOpenfirePort()));
		config.setServerHostName(AppConfig.getOpenfireDomain());
		config.setEncryptByMD5ForPwd(true);
		config.setIdentity("mobilephone");
		SEIMSdk.init(RuntimeEnvironment.getApplication(), config);
	}

	public static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue("timed out", done.call());
	}

	private RegisterData serverProfile() throws Exception {
		return action.getUserInfo(sessionId).getData();
	}

	@Test
	public void changeNickname() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), UpdateNickNameActivity.class)
				.putExtra("sex", "true");
		final UpdateNickNameActivity screen = Robolectric.buildActivity(UpdateNickNameActivity.class, start).setup().get();
		((EditText) screen.findViewById(R.id.nickModifyEt)).setText("小绿");
		screen.findViewById(R.id.ly_title_bar_right).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("小绿", shadowOf(screen).getResultIntent().getStringExtra("name"));
		assertEquals("小绿", WeiLian.getProperty("presh_key_nickname"));
		assertEquals("小绿", serverProfile().getNick());
	}

	@Test
	public void changePhoneWithCodeSentToTheNewNumber() throws Exception {
		final UpdatePhoneStepOneActivity screen = Robolectric.buildActivity(UpdatePhoneStepOneActivity.class).setup().get();
		final Button send = (Button) screen.findViewById(R.id.btn_send);
		((EditText) screen.findViewById(R.id.edit_username)).setText("13900000002");
		send.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !send.isEnabled();
			}
		});
		assertEquals("120", send.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		assertEquals("60", send.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
		assertTrue(send.isEnabled());
		((EditText) screen.findViewById(R.id.edit_code)).setText(server.getLastSmsCode("13900000002"));
		screen.findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		assertEquals("13900000002", shadowOf(screen).getResultIntent().getStringExtra("phone"));
		assertEquals("13900000002", serverProfile().getMobile());
	}

	@Test
	public void aboutShowsTheVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.versionTv)).getText().toString());
	}

	@Test
	public void expiredSessionLogsOutAndReturnsHome() throws Exception {
		server.expireSessions();
		final UpdateNickNameActivity screen = Robolectric.buildActivity(UpdateNickNameActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.nickModifyEt)).setText("小绿");
		screen.findViewById(R.id.ly_title_bar_right).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("session_timeout", home.getStringExtra("flag"));
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(screen.getString(R.string.common_session_time), ShadowToast.getTextOfLatestToast());
		assertFalse(WeiLian.isLogin());
		assertEquals("", WeiLian.getProperty("sessionId"));
	}

	@Test
	public void serverDownShowsNetworkError() throws Exception {
		server.stop();
		final UpdatePhoneStepOneActivity screen = Robolectric.buildActivity(UpdatePhoneStepOneActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.edit_username)).setText("13900000002");
		screen.findViewById(R.id.btn_send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == 2;
			}
		});
		assertTrue(ShadowToast.showedToast(screen.getString(R.string.common_network_error)));
		assertEquals("发送短信验证码失败，请重试", ShadowToast.getTextOfLatestToast());
		assertTrue(((Button) screen.findViewById(R.id.btn_send)).isEnabled());
	}
}
