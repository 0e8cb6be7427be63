package com.solveren.weilian.basic.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import com.solveren.weilian.plugins.im.ui.activity.IMMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The home screen's entries and the tabbed web pages its panels open.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		AccountTestSupport.initConfigAndPlugins();
	}

	private static String opened(MainActivity main, int id) {
		main.findViewById(id).performClick();
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void entriesOpenTheirScreens() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.basic_main_login_avatar_view));
		assertEquals(LoginActivity.class.getName(), opened(main, R.id.basic_main_function_im_layout));
		WeiLian.setProperty("login", "true");
		assertEquals(PersonCenterActivity.class.getName(), opened(main, R.id.basic_main_login_avatar_view));
		assertEquals(IMMainActivity.class.getName(), opened(main, R.id.basic_main_function_im_layout));
		main.findViewById(R.id.basic_function_stage_layout).performClick();
		Intent panel = shadowOf(main).getNextStartedActivity();
		assertEquals(TabWebActivity.class.getName(), panel.getComponent().getClassName());
		assertArrayEquals(new String[] {"场景@http://127.0.0.1:18080/yi/#!/stage"}, panel.getStringArrayExtra("headDatas"));
	}

	@Test
	public void backTwiceLeavesTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.common_exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void tabbedPagesLoadEachTabInItsWebPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabWebActivity.class)
				.putExtra("headDatas", WeiLian.getTabData(R.array.yititles));
		// LocalActivityManager launches through ActivityThread, whose SDK-sandbox check Robolectric's
		// package manager can't answer: the host runs with that (device-side) feature off
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		TabWebActivity tabs = Robolectric.buildActivity(TabWebActivity.class, intent).setup().get();
		RadioButton left = (RadioButton) tabs.findViewById(R.id.radioBtn_left);
		RadioButton center = (RadioButton) tabs.findViewById(R.id.radioBtn_center);
		assertEquals("指数", left.getText().toString());
		assertEquals("排行", center.getText().toString());
		assertEquals("http://127.0.0.1:18080/yi/#!/air", lastUrl(tabs, 0));
		center.performClick();
		assertEquals("http://127.0.0.1:18080/yi/#!/rank", lastUrl(tabs, 1));
	}

	private static String lastUrl(TabWebActivity tabs, int page) {
		WebActivity web = (WebActivity) tabs.getLocalActivityManager().getActivity("WebActivity" + page);
		return shadowOf((WebView) web.getAppView()).getLastLoadedUrl();
	}
}
