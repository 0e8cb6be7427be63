/*
 * Drives WebActivity under Robolectric. Each test opens it on a fixed page, sends CPlugin actions
 * through the web view's exec, runs the main looper, and reads the plugin's reply from the last
 * javascript: URL loaded into the view. The calls counter gives each exec its own callback id, so
 * answer can tell a reply to the latest call from an older one. Started intents, dialogs, toasts
 * and the input method are read from Robolectric shadows. The photo tests go through the
 * activity's result handling, and the exit test also uses a UserServer.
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
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.solveren.huanbao.R;
import com.solveren.stubs.UserServer;
import com.solveren.weilian.WeiLian;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.ui.activity.login.LoginActivity;
import com.solveren.weilian.plugins.im.ui.activity.MySocialActivity;
import com.solveren.weilian.plugins.video.activity.VideoActivity;

import org.apache.cordova.api.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * A web page and the native actions its scripts reach through CPlugin: each call goes through the
 * Cordova stand-in's exec as a page's cordova.exec does, and its answer is read where it goes back
 * to the page (cordova.callbackFromNative).
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
	private static final String PAGE = "http://127.0.0.1:18080/yi/#!/user/address/manage";
	private static final String CALLBACK = "javascript:window.cordova && cordova.callbackFromNative(";
	/**
	 * Counts exec calls in this test instance; call n uses callback id "CPlugin" + n, which answer
	 * matches, so a reply to an earlier call is not taken for the latest one.
	 */
	private int calls;
	private WebActivity web;

	@Before
	public void setUp() throws Exception {
		AccountTestSupport.initConfigAndPlugins();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
				.putExtra("preUrl", PAGE).putExtra("webtitle", "地址管理");
		// The preUrl and webtitle extras give the page loaded first and the title shown in the
		// head bar.
		web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
	}

	private WebView view() {
		return (WebView) web.getAppView();
	}

	/** Calls CPlugin as a page script does; returns the answer sent back to the page, or null if none came. */
	private String call(String action, String args) throws Exception {
		calls++;
		// exec must return true, meaning the action was accepted; idling the main looper then runs
		// the work the plugin posted to it.
		assertTrue(((CordovaWebView) web.getAppView()).exec("CPlugin", action, "CPlugin" + calls, args));
		shadowOf(Looper.getMainLooper()).idle();
		return answer();
	}

	/** The page's answer to the latest call: "success" or "error", then the message if there is one. */
	private String answer() throws Exception {
		// Idled again because some replies, such as those sent after a dialog button is clicked,
		// are posted later than the call itself.
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadowOf(view()).getLastLoadedUrl();
		// Null when the last URL is not a callback, for example when the page itself or a history
		// entry was loaded last.
		if (!url.startsWith(CALLBACK)) {
			return null;
		}
		// Drops the prefix and the closing two characters, then wraps the rest in brackets so the
		// argument list parses as a JSON array: callback id, success flag, then message.
		JSONArray args = new JSONArray("[" + url.substring(CALLBACK.length(), url.length() - 2) + "]");
		if (!("CPlugin" + calls).equals(args.getString(0))) {
			return null;
		}
		// For example, the arguments ("CPlugin2", false, "false") give "error false", the isLogin
		// answer when logged out.
		return (args.getBoolean(1) ? "success" : "error") + (args.isNull(2) ? "" : " " + args.getString(2));
	}

	private Intent started() {
		// Pops the next queued intent, so each call returns a different start.
		return shadowOf(web).getNextStartedActivity();
	}

	@Test
	public void pageShowsItsTitleBarAndGoesBackAsThePageAsks() throws Exception {
		assertEquals(PAGE, shadowOf(view()).getLastLoadedUrl());
		View head = web.findViewById(R.id.layout_web_head);
		TextView title = (TextView) web.findViewById(R.id.title_web_view);
		assertEquals(View.VISIBLE, head.getVisibility());
		assertEquals("地址管理", title.getText().toString());
		// The second argument sets head visibility; false hides the head, and true shows it with
		// the first argument as the title.
		call("showhead", "[\"新增地址\", false, \"\"]");
		assertEquals(View.GONE, head.getVisibility());
		call("showhead", "[\"新增地址\", true, \"\"]");
		assertEquals(View.VISIBLE, head.getVisibility());
		assertEquals("新增地址", title.getText().toString());

		// the page has gone on to another address: back returns there, and "close" closes the page
		shadowOf(view()).pushEntryToHistory(PAGE);
		shadowOf(view()).pushEntryToHistory(PAGE + "/new");
		assertNull(call("back", "[\"\"]"));
		assertEquals(1, shadowOf(view()).getGoBackInvocations());
		assertFalse(web.isFinishing());
		shadowOf(view()).pushEntryToHistory(PAGE + "/new");
		// With the back flag "close", the head bar's back button finishes the activity instead of
		// going back, so goBack stays at 1.
		call("setBackFlag", "[\"close\"]");
		web.findViewById(R.id.btn_web_back).performClick();
		assertEquals(1, shadowOf(view()).getGoBackInvocations());
		assertTrue(web.isFinishing());
	}

	@Test
	public void pageReadsSystemParamsLocationAndLoginState() throws Exception {
		// A successful answer is "success " followed by the JSON, so that prefix is cut before
		// parsing.
		JSONObject params = new JSONObject(call("getSysParams", "[]").substring("success ".length()));
		assertEquals("huanbao", params.getString("appCode"));
		assertEquals("127.0.0.1", params.getString("serverIp"));
		assertEquals("huanbao-code", params.getString("encryptCode"));
		assertEquals("南宁市", new JSONObject(call("getLocation", "[]").substring("success ".length())).getString("city"));

		assertEquals("error false", call("isLogin", "[]"));
		WeiLian.setProperty("login", "true");
		WeiLian.setProperty("user_info", "{\"cUserId\":\"u1\"}");
		assertEquals("success {\"cUserId\":\"u1\"}", call("isLogin", "[]"));

		// exec still accepts an unknown action, but the answer is an error naming the action.
		assertEquals("error invalid action: fly", call("fly", "[]"));
	}

	@Test
	public void pageOpensScreensPagesAndTheSharePanel() throws Exception {
		// Each target gets its own extras: the login screen learns who opened it, the social
		// screen gets the stored userId, and other screens get the second argument unchanged.
		call("startActivity", "[\"LoginActivity\", \"\"]");
		Intent login = started();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("CPlugin", login.getStringExtra("from"));
		WeiLian.setProperty("userId", "u1");
		call("startActivity", "[\"MySocialActivity\", \"\"]");
		Intent social = started();
		assertEquals(MySocialActivity.class.getName(), social.getComponent().getClassName());
		assertEquals("u1", social.getStringExtra("data"));
		call("startActivity", "[\"VideoActivity\", \"{\\\"id\\\":\\\"7\\\"}\"]");
		Intent video = started();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("{\"id\":\"7\"}", video.getStringExtra("data"));

		call("showpage", "[\"" + PAGE + "/new\"]");
		Intent page = started();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(PAGE + "/new", page.getStringExtra("preUrl"));
		call("callPhone", "[\"tel:10086\"]");
		Intent phone = started();
		assertEquals(Intent.ACTION_VIEW, phone.getAction());
		assertEquals("tel:10086", phone.getDataString());
		call("openBrowser", "[\"http://127.0.0.1:18080/news\"]");
		assertEquals("http://127.0.0.1:18080/news", started().getDataString());

		// The arguments are subject, text, link and a fourth left empty here; the shared text is
		// the text and the link joined by a space.
		call("showShare", "[\"空气质量\", \"今日优\", \"http://127.0.0.1:18080/share\", \"\"]");
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("环保微链", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("空气质量", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("今日优 http://127.0.0.1:18080/share", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void pageShowsToastsDialogsAndHidesTheKeyboard() throws Exception {
		call("toast", "[\"已保存\"]");
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());

		// An empty message falls back to the default loading text.
		call("showLoadDialog", "[\"\"]");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("请求中...", ((TextView) loading.findViewById(R.id.dialog_loading_text)).getText().toString());
		call("hideLoadDialog", "[]");
		assertFalse(loading.isShowing());

		// alertDialog answers only once its confirm button is clicked, so the call itself returns
		// null.
		assertNull(call("alertDialog", "[\"地址已删除\"]"));
		Dialog alert = ShadowDialog.getLatestDialog();
		assertEquals("地址已删除", ((TextView) alert.findViewById(R.id.tv_message)).getText().toString());
		alert.findViewById(R.id.btn_confirm).performClick();
		assertEquals("success", answer());

		InputMethodManager keyboard = (InputMethodManager) web.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown first so that hiding it can be observed.
		keyboard.showSoftInput(view(), 0);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		call("hideSoftInput", "[]");
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void pageGetsAPictureFromTheAlbumOrNoneWhenCancelled() throws Exception {
		// showPhoto only opens a menu; the answer comes with the picker's result.
		assertNull(call("showPhoto", "[]"));
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picked image is a cache file given by file URI; the answer names a copy that holds
		// the same bytes.
		File picture = new File(web.getCacheDir(), "picked.jpg");
		Files.write(picture.toPath(), new byte[] {1, 2, 3});
		shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		String path = answer().substring("success ".length());
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
		assertFalse(menu.isShowing());

		call("showPhoto", "[]");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
		shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
		// This is the same text PhotoUtils reports for any result other than RESULT_OK.
		assertEquals("error 已取消", answer());
	}

	@Test
	public void pageGetsThePhotoTheCameraWritesThroughTheAddressItIsLent() throws Exception {
		call("showPhoto", "[]");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take_photo).performClick();
		Intent capture = shadowOf(web).getNextStartedActivityForResult().intent;
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera, another app, gets an address that the app lends it to write, not a file's path
		assertEquals("content", output.getScheme());
		assertTrue((capture.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		// Writes through the content resolver as the camera would; the bytes must appear in the
		// file whose path is answered.
		OutputStream camera = web.getContentResolver().openOutputStream(output);
		camera.write(new byte[] {4, 5});
		camera.close();
		shadowOf(web).receiveResult(capture, Activity.RESULT_OK, new Intent());
		assertArrayEquals(new byte[] {4, 5}, Files.readAllBytes(new File(answer().substring("success ".length())).toPath()));
	}

	@Test
	public void exitLogsOutOnTheServerThenHereEvenWhenTheServerIsGone() throws Exception {
		// Logs in on a UserServer so that exit has a live session to end; afterwards the server
		// answers status 1009 for that session.
		UserServer server = new UserServer();
		server.start();
		try {
			AccountTestSupport.register(server, "13800000021", "secret21");
			UserAction action = new UserAction(RuntimeEnvironment.getApplication());
			String sessionId = action.login("13800000021", "secret21").getData().getSessionId();
			WeiLian.setProperty("sessionId", sessionId);
			WeiLian.setProperty("login", "true");
			exitAndConfirm();
			assertFalse(WeiLian.isLogin());
			assertEquals("", WeiLian.getProperty("sessionId"));
			assertEquals("1009", action.getUserInfo(sessionId).getStatus());
		} finally {
			server.stop();
		}
		// With the server stopped, exit still clears the local login.
		WeiLian.setProperty("sessionId", "s1");
		WeiLian.setProperty("login", "true");
		exitAndConfirm();
		assertFalse(WeiLian.isLogin());
	}

	private void exitAndConfirm() throws Exception {
		assertNull(call("exit", "[]"));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定退出系统吗？", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
		confirm.findViewById(R.id.btn_confirm).performClick();
		// The answer does not arrive within one looper pass after confirming, so it is polled for.
		AccountTestSupport.waitFor(() -> answer() != null);
		assertEquals("success 成功退出系统！", answer());
	}
}
