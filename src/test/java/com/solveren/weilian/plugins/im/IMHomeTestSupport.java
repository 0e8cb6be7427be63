/*
 * Base for the IM screen tests. Before each test it starts a local user server and an XMPP server
 * on port 15222, and every account registered on the user server is also added as an XMPP user. It
 * clears the app's static singletons and caches, so nothing carries over from an earlier test.
 * Helpers register users (user), connect extra Smack clients for them (device), make friendships
 * from those clients (friends), and drive the real login screen to reach the IM home (openIMHome).
 * The usual order is user for each person, then friends, then openIMHome, then device for other
 * users' actions. Every device connection is recorded and closed in stopServers.
 */
package com.solveren.weilian.plugins.im;

import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.clickAndWaitForNext;
import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.type;
import static com.solveren.weilian.basic.ui.activity.AccountTestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.solveren.huanbao.R;
import com.solveren.im.SEIMSdk;
import com.solveren.im.cache.memory.RosterMemoryCache;
import com.solveren.im.cache.memory.VCardMemoryCache;
import com.solveren.im.module.SEIMChatManager;
import com.solveren.im.module.SEIMDiscussionManager;
import com.solveren.im.utils.MD5Util;
import com.solveren.stubs.UserServer;
import com.solveren.stubs.xmpp.XmppServer;
import com.solveren.weilian.basic.api.UserAction;
import com.solveren.weilian.basic.models.LoginRowData;
import com.solveren.weilian.basic.ui.activity.AccountTestSupport;
import com.solveren.weilian.basic.ui.activity.MainActivity;
import com.solveren.weilian.basic.ui.activity.login.LoginActivity;
import com.solveren.weilian.plugins.av.AVManager;
import com.solveren.weilian.plugins.im.db.DBManager;
import com.solveren.weilian.plugins.im.models.FriendVO;
import com.solveren.weilian.plugins.im.ui.activity.IMMainActivity;

import de.greenrobot.event.EventBus;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM home as a user reaches it: the user, XMPP and weilian stand-ins up, accounts registered (each is
 * also an XMPP account), the user logged in through the login screen, then home → IM entry. Other users
 * are other devices: plain XMPP clients.
 */
public abstract class IMHomeTestSupport {
	/**
	 * Domain used for every jid and for the XMPP server; device() connects with it.
	 */
	static final String DOMAIN = "weilian.example";
	/**
	 * One password for all accounts.
	 */
	static final String PASSWORD = "secret1";

	final UserServer server = new UserServer();
	/**
	 * Port 15222 must match the port device() connects to.
	 */
	final XmppServer xmpp = new XmppServer(DOMAIN, 15222);
	/**
	 * Every connection device() makes, so teardown can close the ones still open.
	 */
	private final List<XMPPTCPConnection> clients = new ArrayList<XMPPTCPConnection>();

	@Before
	public void startServers() throws Exception {
		// XMPP starts first, so registrations on the user server can add XMPP users through the
		// hook set next.
		xmpp.start();
		server.setXmppAccounts(xmpp::addUser);
		server.start();
		// a fresh process, as on a device: no SDK manager, event subscriber, cached contact or open database kept
		// from an earlier test
		SEIMChatManager.release();
		SEIMDiscussionManager.release();
		RosterMemoryCache.getInstance().clear();
		VCardMemoryCache.getInstance().clear();
		// Clearing EventBus's default instance makes the next getDefault build a new bus with no
		// subscribers from earlier tests.
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
		ReflectionHelpers.setStaticField(AVManager.class, "avManager", null);
		IMApplication.contactorsDetailCacheMap.clear();
		AccountTestSupport.initConfigAndPlugins();
	}

	@After
	public void stopServers() throws Exception {
		for (XMPPTCPConnection client : clients) {
			// Only open clients are disconnected; friends has already closed its own.
			if (client.isConnected()) {
				client.disconnect();
			}
		}
		AccountTestSupport.stopServices();
		server.stop();
		xmpp.stop();
	}

	/** Registers the mobile with the nickname; returns the user id (also its XMPP user name). */
	String user(String mobile, String nick) throws Exception {
		// After registering, the helper logs in through UserAction to get a session id. It sets
		// the nickname with that session, and the call must report success.
		AccountTestSupport.register(server, mobile, PASSWORD);
		UserAction action = new UserAction(RuntimeEnvironment.getApplication());
		LoginRowData login = action.login(mobile, PASSWORD).getData();
		assertTrue(action.updateUserInfo(login.getSessionId(), null, nick, "true", null).isGZSuccess());
		// The user id doubles as the XMPP user name, so jid(id) addresses the account.
		return login.getUserId();
	}

	static String jid(String userId) {
		return userId + "@" + DOMAIN;
	}

	/** That user on another device. */
	XMPPTCPConnection device(String userId) throws Exception {
		// The default resource is "pc"; a different resource lets a test log the same user in as
		// another device.
		return device(userId, "pc");
	}

	XMPPTCPConnection device(String userId, String resource) throws Exception {
		// Local connection with TLS disabled and reconnection off, so a client that is
		// disconnected at teardown stays down.
		ConnectionConfiguration configuration = new ConnectionConfiguration("127.0.0.1", 15222, DOMAIN);
		configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		configuration.setReconnectionAllowed(false);
		XMPPTCPConnection connection = new XMPPTCPConnection(configuration);
		connection.connect();
		// The XMPP password is the account password passed through MD5Util.encrypt.
		connection.login(userId, MD5Util.encrypt(PASSWORD), resource);
		clients.add(connection);
		return connection;
	}

	/** Logs in through the login screen (user server, XMPP, VoIP), then opens home and its IM entry. */
	ActivityController<IMMainActivity> openIMHome(String mobile) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_username, mobile);
		type(login, R.id.login_pwd, PASSWORD);
		clickAndWaitForNext(login, R.id.login_btn);
		// Login must have authenticated the IM SDK before the home is opened.
		assertTrue(SEIMSdk.isAuthenticated());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The controller is returned rather than the activity, so callers can drive lifecycle
		// steps such as pause and resume.
		return Robolectric.buildActivity(IMMainActivity.class, clickAndWaitForNext(main, R.id.basic_main_function_im_layout))
				.setup();
	}

	/** Makes the user and each other one mutual friends, from their own devices (before the user's phone logs in). */
	void friends(String userId, String... others) throws Exception {
		XMPPTCPConnection me = device(userId);
		// With accept_all on both sides, each side's subscription request is accepted
		// automatically, and the two entries become mutual.
		me.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		for (String other : others) {
			XMPPTCPConnection friend = device(other);
			friend.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
			me.getRoster().createEntry(jid(other), null, null);
			friend.getRoster().createEntry(jid(userId), null, null);
		}
		final Roster roster = me.getRoster();
		// Waits until every other user's entry in the user's roster has the subscription type
		// both.
		waitFor(() -> {
			for (String other : others) {
				RosterEntry entry = roster.getEntry(jid(other));
				if (entry == null || entry.getType() != RosterPacket.ItemType.both) return false;
			}
			return true;
		});
		// The user's extra connection is closed before the phone logs in as that user.
		me.disconnect();
	}

	static IMMainActivity contactsTab(IMMainActivity home) {
		home.findViewById(R.id.tab_menu_contacts_layout).performClick();
		return home;
	}

	/** The friend rows' names in list order. */
	static List<String> friendNames(ListView contacts) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < contacts.getAdapter().getCount(); i++) {
			Object item = contacts.getAdapter().getItem(i);
			// Rows that are not FriendVO, such as section items, are skipped.
			if (item instanceof FriendVO) names.add(((FriendVO) item).name);
		}
		return names;
	}
}
