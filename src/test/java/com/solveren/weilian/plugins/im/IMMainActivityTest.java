package com.solveren.weilian.plugins.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solveren.huanbao.R;
import com.solveren.im.utils.SEIMSdkHelper;
import com.solveren.weilian.basic.ui.activity.AccountTestSupport;
import com.solveren.weilian.plugins.im.control.FriendRequestManager;
import com.solveren.weilian.plugins.im.models.FriendRequestVO;
import com.solveren.weilian.plugins.im.ui.activity.IMMainActivity;
import com.solveren.weilian.plugins.im.ui.activity.SocialActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The IM plugin as the app loads it (config saved, then WeiLian.initPlugin → IMApplication.init), its home
 * screen, and the friend-request table the subscription listener keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class IMMainActivityTest {

	@After
	public void tearDown() {
		AccountTestSupport.stopServices();
	}

	@Test
	public void pluginLoadsAndHomeShowsMessageContactsAndMeTabs() throws Exception {
		AccountTestSupport.initConfigAndPlugins();
		assertNotNull(IMApplication.getInstance());
		assertTrue(ImageLoader.getInstance().isInited());

		// as a previous sign-in left it (the IM entry is reached signed in)
		SEIMSdkHelper.setProperty(RuntimeEnvironment.getApplication(), "loginUserName", "alice");
		IMMainActivity home = Robolectric.buildActivity(IMMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) home.findViewById(R.id.im_viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// contacts page: search header + the fixed rows (no org row for an outer user)
		ListView contacts = (ListView) home.findViewById(R.id.im_contacts_listview);
		assertEquals(1 + 3, contacts.getAdapter().getCount());

		home.findViewById(R.id.tab_menu_contacts_layout).performClick();
		assertEquals(1, home.getCurrentTabIndex());
		home.findViewById(R.id.tab_menu_me_layout).performClick();
		assertEquals(2, home.getCurrentTabIndex());
		home.findViewById(R.id.tab_menu_social_layout).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(SocialActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void friendRequestsCountUnreadUntilMarkedReadAndDeleteByJid() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		FriendRequestManager manager = FriendRequestManager.getInstance();
		manager.insertOrUpdateRequest(app, request("bob@weilian.example", "alice"));
		manager.insertOrUpdateRequest(app, request("carol@weilian.example", "alice"));
		// a repeated request from bob updates his row instead of adding one
		manager.insertOrUpdateRequest(app, request("bob@weilian.example", "alice"));
		manager.insertOrUpdateRequest(app, request("bob@weilian.example", "dave"));
		assertEquals(2, manager.getNewFriendRequestCount(app, "alice"));

		// raw SQL on the DAO's table and column names
		assertEquals(2, manager.setFriendRequestReaded(app, "alice"));
		assertEquals(1, manager.deleteRequest(app, "carol@weilian.example", "alice"));
		assertEquals(1, manager.findRecordByUserJid(app, "bob@weilian.example", "dave").size());
		assertEquals(0, manager.findRecordByUserJid(app, "carol@weilian.example", "alice").size());
	}

	private static FriendRequestVO request(String jid, String owner) {
		FriendRequestVO vo = new FriendRequestVO();
		vo.setUserJid(jid);
		vo.setOwner(owner);
		vo.setName(jid);
		vo.setReaded(false);
		vo.setShowable(true);
		vo.setSendtime("2024-01-01 10:00:00.000");
		vo.setReceivetime(String.valueOf(System.currentTimeMillis()));
		vo.setAcceptStatus(FriendRequestVO.ReqStatus.IGNORE.getValue());
		return vo;
	}
}
