/*
 * Runs the register, login, logout and password screens against an XmppServer and a UserServer,
 * both started fresh for each test. Screens are built with Robolectric, filled in through
 * AccountTestSupport.type and clicked. The next started intent, toasts, WeiLian properties and the
 * server's own answers through UserAction show the outcome. The user server is given xmpp::addUser
 * for creating XMPP accounts, and both servers start before the app's config and plugins are set
 * up.
 */
package com.solveren.weilian.basic.ui.activity.login;

import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.clickAndWaitForNext;
import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.type;
import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.stubs.UserServer;
import com.solveren.stubs.xmpp.XmppServer;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.ui.activity.AccountTestSupport;
import com.solveren.weilian.basic.ui.activity.MainActivity;
import com.solveren.weilian.basic.ui.activity.person.PersonCenterActivity;
import com.solveren.weilian.basic.ui.activity.person.UpdatePassActivity;
import com.solveren.weilian.basic.ui.activity.person.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Register, log in, forgotten and changed password, against the user server and XMPP server stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	private final UserServer server = new UserServer();
	/**
	 * Domain name and port for the XMPP server; each test instance gets its own pair of servers.
	 */
	private final XmppServer xmpp = new XmppServer("weilian.example", 15222);

	@Before
	public void setUp() throws Exception {
		xmpp.start();
		server.setXmppAccounts(xmpp::addUser);
		server.start();
		AccountTestSupport.initConfigAndPlugins();
	}

	@After
	public void tearDown() {
		// Stops in the reverse order of setUp: app services first, then the user server, then
		// XMPP.
		AccountTestSupport.stopServices();
		server.stop();
		xmpp.stop();
	}

	/**
	 * Only fills in the two fields; each test clicks login itself.
	 */
	private LoginActivity loginScreen(String account, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username, account);
		type(login, R.id.login_pwd, password);
		return login;
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		final RegistDynamicCodeActivity step1 = Robolectric.buildActivity(RegistDynamicCodeActivity.class).setup().get();
		final Button send = (Button) step1.findViewById(R.id.btn_send);
		type(step1, R.id.edit_username, "13800000009");
		send.performClick();
		// Waits until the send button is disabled; its text is then a countdown starting at 120.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !send.isEnabled();
			}
		});
		assertEquals("120", send.getText().toString());
		// Moving the main looper's clock on by the full 120 s ends the countdown and enables the
		// button again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertTrue(send.isEnabled());
		// The code typed is the one the server last sent to that number.
		type(step1, R.id.edit_code, server.getLastSmsCode("13800000009"));
		Intent next = clickAndWaitForNext(step1, R.id.btn_right);

		// Built from the intent that step 1 started, which carries the phone number into the form.
		RegistActivity step2 = Robolectric.buildActivity(RegistActivity.class, next).setup().get();
		assertEquals("13800000009", ((TextView) step2.findViewById(R.id.edit_username)).getText().toString());
		type(step2, R.id.edit_pass, "secret1");
		type(step2, R.id.edit_confirmpass, "secret1");
		assertEquals(LoginActivity.class.getName(), clickAndWaitForNext(step2, R.id.btn_right).getComponent().getClassName());
		assertEquals("恭喜您，注册成功！", ShadowToast.getTextOfLatestToast());
		// Checks that the server itself accepts the new password, not only the screen.
		assertTrue(new UserAction(RuntimeEnvironment.getApplication()).login("13800000009", "secret1").isGZSuccess());
	}

	@Test
	public void logInThroughServerImAndVoipReachesHome() throws Exception {
		AccountTestSupport.register(server, "13800000008", "secret1");
		LoginActivity login = loginScreen("13800000008", "secret1");
		assertEquals(MainActivity.class.getName(), clickAndWaitForNext(login, R.id.login_btn).getComponent().getClassName());
		String userId = WeiLian.getProperty("userId");
		assertTrue(WeiLian.isLogin());
		assertEquals("false", WeiLian.getProperty("logout"));
		assertEquals("false", SEIMSdk.getInstance().getProperty("logout"));
		assertEquals("13800000008", WeiLian.getProperty("current_login_account"));
		assertFalse(WeiLian.getProperty("sessionId").isEmpty());
		// Both values are built from userId minus its first character: a userId of "10042" would
		// give "80042" and "wl0042".
		assertEquals("8" + userId.substring(1), WeiLian.getProperty("voip_account"));
		assertEquals("wl" + userId.substring(1), WeiLian.getProperty("presh_key_wlcode"));
		assertTrue(WeiLian.getProperty("user_info").contains(userId));
		// the password is kept nowhere in the app's properties
		assertEquals("", WeiLian.getProperty("current_login_pwd"));
		assertFalse(WeiLian.getProperty("user_info").contains("secret1"));
		// On success the button shows its success text and the login screen finishes.
		assertEquals("登录成功", ((Button) login.findViewById(R.id.login_btn)).getText().toString());
		assertTrue(login.isFinishing());
	}

	@Test
	public void aPasswordSetWithATrailingSpaceLogsIn() throws Exception {
		// The trailing space is kept, not trimmed, both when registering and when logging in.
		AccountTestSupport.register(server, "13800000014", "secret1 ");
		LoginActivity login = loginScreen("13800000014", "secret1 ");
		assertEquals(MainActivity.class.getName(), clickAndWaitForNext(login, R.id.login_btn).getComponent().getClassName());
	}

	@Test
	public void logOutFromTheProfile() throws Exception {
		AccountTestSupport.register(server, "13800000013", "secret1");
		LoginActivity login = loginScreen("13800000013", "secret1");
		assertEquals(MainActivity.class.getName(), clickAndWaitForNext(login, R.id.login_btn).getComponent().getClassName());
		// Kept so the server can be asked about this session after logout.
		String sessionId = WeiLian.getProperty("sessionId");
		final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		profile.findViewById(R.id.btn_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return profile.isFinishing();
			}
		});
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		assertFalse(WeiLian.isLogin());
		assertEquals("", WeiLian.getProperty("sessionId"));
		assertEquals("true", SEIMSdk.getInstance().getProperty("logout"));
		assertEquals("1009", new UserAction(profile).getUserInfo(sessionId).getStatus());
	}

	@Test
	public void aSecondUserOnTheDeviceSeesTheirOwnProfile() throws Exception {
		AccountTestSupport.register(server, "15966660001", "secret1");
		UserAction action = new UserAction(RuntimeEnvironment.getApplication());
		String sessionA = action.login("15966660001", "secret1").getData().getSessionId();
		// The first user has a nickname and an image on the server; logging in through the screen
		// stores the nickname locally.
		assertTrue(action.updateUserInfo(sessionA, null, "青山客", "true", "a.jpg").isGZSuccess());
		clickAndWaitForNext(loginScreen("15966660001", "secret1"), R.id.login_btn);
		assertEquals("青山客", WeiLian.getProperty("presh_key_nickname"));
		final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		profile.findViewById(R.id.btn_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> profile.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

		AccountTestSupport.register(server, "15966660002", "secret2");
		clickAndWaitForNext(loginScreen("15966660002", "secret2"), R.id.login_btn);
		// After the second login the image property is empty, and the centre shows the second
		// user's userId rather than the first user's nickname.
		assertEquals("", WeiLian.getProperty("presh_key_headimg"));
		PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		assertEquals(WeiLian.getProperty("userId"), ((TextView) centre.findViewById(R.id.nameTv)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		AccountTestSupport.register(server, "13800000010", "secret1");
		LoginActivity login = loginScreen("13800000010", "wrong99");
		// The failure comes back asynchronously, so the test waits for any toast to appear.
		login.findViewById(R.id.login_btn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// After the failure the button returns to its idle text.
		assertEquals("立即登录", ((Button) login.findViewById(R.id.login_btn)).getText().toString());
		assertFalse(WeiLian.isLogin());
	}

	@Test
	public void emptyPasswordIsRefusedByTheScreen() {
		LoginActivity login = loginScreen("13800000010", "");
		login.findViewById(R.id.login_btn).performClick();
		// Refused before any request is made: the toast is there right after the click, with no
		// waiting, and no screen starts.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordSetsANewOne() throws Exception {
		AccountTestSupport.register(server, "13800000011", "secret1");
		ForgetPassActivity forget = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
		type(forget, R.id.edit_username, "13800000011");
		// The next screen starts only after the code request, so clickAndWaitForNext waits for it.
		Intent next = clickAndWaitForNext(forget, R.id.btn_right);
		assertEquals(SetPassActivity.class.getName(), next.getComponent().getClassName());

		SetPassActivity setPass = Robolectric.buildActivity(SetPassActivity.class, next).setup().get();
		// On this screen the SMS code goes into the field with the edit_username id.
		type(setPass, R.id.edit_username, server.getLastSmsCode("13800000011"));
		type(setPass, R.id.edit_pass, "newpass1");
		type(setPass, R.id.edit_confirmpass, "newpass1");
		assertEquals(LoginActivity.class.getName(), clickAndWaitForNext(setPass, R.id.btn_right).getComponent().getClassName());
		UserAction action = new UserAction(RuntimeEnvironment.getApplication());
		assertTrue(action.login("13800000011", "newpass1").isGZSuccess());
		// The old password must no longer work.
		assertFalse(action.login("13800000011", "secret1").isGZSuccess());
	}

	@Test
	public void changePasswordThenLogInAgain() throws Exception {
		AccountTestSupport.register(server, "13800000012", "secret1");
		UserAction action = new UserAction(RuntimeEnvironment.getApplication());
		// The session is set directly, with no login screen, for the password screen to use.
		WeiLian.setProperty("sessionId", action.login("13800000012", "secret1").getData().getSessionId());
		UpdatePassActivity update = Robolectric.buildActivity(UpdatePassActivity.class).setup().get();
		type(update, R.id.edit_oldpass, "secret1");
		type(update, R.id.edit_pass, "newpass2");
		type(update, R.id.edit_confirmpass, "newpass2");
		assertEquals(LoginActivity.class.getName(), clickAndWaitForNext(update, R.id.btn_right).getComponent().getClassName());
		assertTrue(action.login("13800000012", "newpass2").isGZSuccess());
	}
}
