/*
 * Checks the person centre, profile, nickname, phone and about screens, and session expiry,
 * against a local user server. setUp registers one account, logs in through UserAction, and writes
 * the session, user id and login flags into WeiLian properties, which the screens read. The
 * sessionId field lets serverProfile fetch the server's copy of the profile, so each change can be
 * checked there as well as on screen. Results that arrive later, such as toasts, finished
 * activities or updated text, are awaited with waitFor before they are asserted.
 */
package com.solveren.weilian.basic.ui.activity.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.stubs.UserServer;
import com.solveren.weilian.Constants;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.models.RegisterData;
import com.solveren.weilian.basic.models.response.LoginResponse;
import com.solveren.weilian.basic.ui.activity.AccountTestSupport;
import com.solveren.weilian.basic.ui.activity.MainActivity;
import com.solveren.weilian.basic.ui.activity.WebActivity;
import com.solveren.weilian.basic.ui.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * The profile editing screens against the user server stand-in, with a user registered and
 * logged in through UserAction.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonScreensTest {
	private final UserServer server = new UserServer();
	private UserAction action;
	/**
	 * This is the session created in setUp; serverProfile and the direct updateUserInfo calls use
	 * it.
	 */
	private String sessionId;

	@Before
	public void setUp() throws Exception {
		server.start();
		AccountTestSupport.initConfigAndPlugins();
		AccountTestSupport.register(server, "13800000001", "secret1");
		action = new UserAction(RuntimeEnvironment.getApplication());
		LoginResponse login = action.login("13800000001", "secret1");
		sessionId = login.getData().getSessionId();
		WeiLian.setProperty("sessionId", sessionId);
		WeiLian.setProperty("userId", login.getData().getUserId());
		WeiLian.setProperty("login", "true");
		// These properties make the screens behave as logged in without LoginActivity being run.
		WeiLian.setProperty("logout", "false");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private RegisterData serverProfile() throws Exception {
		return action.getUserInfo(sessionId).getData();
	}

	/**
	 * Clicks the view and returns the class name of the activity this starts; each started intent
	 * is taken off the queue as it is read.
	 */
	private String opened(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void personCentreShowsTheUserAndOpensItsRows() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
		Files.write(picture.toPath(), new byte[] {1, 2, 3});
		// Uploads a three-byte file and keeps the file name the server hands back, which then
		// becomes the photo in the profile update.
		String photo = action.uploadFile(sessionId, picture, "me.jpg").getData().getFileName();
		assertTrue(action.updateUserInfo(sessionId, "王小明", "小明", "true", photo).isGZSuccess());
		PersonCenterActivity centre = Robolectric.buildActivity(PersonCenterActivity.class).setup().get();
		final TextView name = (TextView) centre.findViewById(R.id.nameTv);
		// The person centre loads the profile after setup, so the test waits for the nickname to
		// appear.
		waitFor(() -> "小明".equals(name.getText().toString()));
		String userId = WeiLian.getProperty("userId");
		// The code shown is "wl" followed by the userId minus its first character, after the
		// label.
		assertEquals("微链号：wl" + userId.substring(1), ((TextView) centre.findViewById(R.id.wlCodeTv)).getText().toString());
		// The stored head image is the root URL joined with the server's file name.
		assertEquals(Constants.USER_HEADIMG_ROOT_URL + photo, WeiLian.getProperty("presh_key_headimg"));

		assertEquals(UserInfoActivity.class.getName(), opened(centre, R.id.headViewRl));
		assertEquals(UpdatePassActivity.class.getName(), opened(centre, R.id.pwdModifyRl));
		assertEquals(AboutActivity.class.getName(), opened(centre, R.id.aboutRl));
		centre.findViewById(R.id.addressManagerRl).performClick();
		Intent address = shadowOf(centre).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), address.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/yi/#!/user/address/manage", address.getStringExtra("preUrl"));
		centre.findViewById(R.id.versionUpdateRl).performClick();
		// Checking for an update reports that this is the latest version and stores "false" for
		// has_new_upgrade.
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals("false", WeiLian.getProperty("has_new_upgrade"));
	}

	@Test
	public void profileShowsTheUserAndUploadsANewAvatar() throws Exception {
		assertTrue(action.updateUserInfo(sessionId, "王小明", "小明", "false", null).isGZSuccess());
		final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		final TextView name = (TextView) profile.findViewById(R.id.tv_name);
		waitFor(() -> "小明".equals(name.getText().toString()));
		// Sex "false", as set above, is shown as 女.
		assertEquals("女", ((TextView) profile.findViewById(R.id.tv_sex)).getText().toString());
		assertEquals("13800000001", ((TextView) profile.findViewById(R.id.tv_phone)).getText().toString());

		profile.findViewById(R.id.headView).performClick();
		// Chooses the album entry in the avatar menu by its text.
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		// The picker result carries no image, so an 8×8 JPEG is written ahead of time to the path
		// of the screen's crop URI.
		File cropped = new File(profile.getCropParams().uri.getPath());
		cropped.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(cropped);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent());
		// The success toast shows up only after the upload finishes, and by then the server
		// profile holds a .jpg photo name.
		waitFor(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));
		String photo = serverProfile().getPhoto();
		assertTrue(photo.endsWith(".jpg"));
		assertEquals(Constants.USER_HEADIMG_ROOT_URL + photo, WeiLian.getProperty("presh_key_headimg"));
	}

	private static void clickText(View view, String text) {
		// Searches the tree depth-first and clicks every TextView whose text matches exactly. It
		// does nothing when no view matches.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				clickText(((ViewGroup) view).getChildAt(i), text);
			}
		}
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
		// The screen returns the new nickname as "name", stores it locally, and saves it on the
		// server.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("小绿", shadowOf(screen).getResultIntent().getStringExtra("name"));
		assertEquals("小绿", WeiLian.getProperty("presh_key_nickname"));
		assertEquals("小绿", serverProfile().getNick());
	}

	@Test
	public void aSexChangeAfterARenameKeepsTheNewNickname() throws Exception {
		assertTrue(action.updateUserInfo(sessionId, "王小明", "小明", "false", null).isGZSuccess());
		final UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		final TextView name = (TextView) profile.findViewById(R.id.tv_name);
		waitFor(() -> "小明".equals(name.getText().toString()));
		profile.findViewById(R.id.layout_user_head).performClick();
		// Tapping the name row starts the nickname screen for a result, and its intent is reused
		// to build that screen.
		Intent rename = shadowOf(profile).getNextStartedActivityForResult().intent;
		final UpdateNickNameActivity screen = Robolectric.buildActivity(UpdateNickNameActivity.class, rename).setup().get();
		((EditText) screen.findViewById(R.id.nickModifyEt)).setText("小绿");
		screen.findViewById(R.id.ly_title_bar_right).performClick();
		waitFor(() -> screen.isFinishing());
		// Hands the nickname screen's result back to the profile, just as returning from it would.
		shadowOf(profile).receiveResult(rename, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		profile.findViewById(R.id.layout_sex).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "男");
		waitFor(() -> "修改个人信息成功！".equals(ShadowToast.getTextOfLatestToast()));
		// The sex update must send the new nickname, or the server would keep "小明".
		assertEquals("小绿", serverProfile().getNick());
		assertEquals("小绿", name.getText().toString());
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
		// The 120-second countdown has to run out before the button is enabled again.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(120));
		assertTrue(send.isEnabled());
		((EditText) screen.findViewById(R.id.edit_code)).setText(server.getLastSmsCode("13900000002"));
		screen.findViewById(R.id.btn_save).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return screen.isFinishing();
			}
		});
		// The screen returns the new number as "phone" and the server profile holds it.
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
		// Every existing session is expired, so the nickname update below fails as a timed-out
		// session.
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
		// The home intent goes to MainActivity with flag session_timeout and
		// FLAG_ACTIVITY_CLEAR_TOP set.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(screen.getString(R.string.common_session_time), ShadowToast.getTextOfLatestToast());
		assertFalse(WeiLian.isLogin());
		// The local login state is cleared along with the session.
		assertEquals("", WeiLian.getProperty("sessionId"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		main.findViewById(R.id.basic_main_login_avatar_view).performClick();
		// On the home screen, the avatar now leads to login.
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverDownShowsNetworkError() throws Exception {
		server.stop();
		final UpdatePhoneStepOneActivity screen = Robolectric.buildActivity(UpdatePhoneStepOneActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.edit_username)).setText("13900000002");
		screen.findViewById(R.id.btn_send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With the server down, the wait lasts until exactly two toasts have been shown:
				// the network error first, then the SMS failure.
				return ShadowToast.shownToastCount() == 2;
			}
		});
		assertTrue(ShadowToast.showedToast(screen.getString(R.string.common_network_error)));
		assertEquals("发送短信验证码失败，请重试", ShadowToast.getTextOfLatestToast());
		// The send button stays enabled after the failure so the user can try again.
		assertTrue(((Button) screen.findViewById(R.id.btn_send)).isEnabled());
	}
}
