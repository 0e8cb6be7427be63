package com.solveren.stubs.xmpp;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.packet.RosterPacket.ItemType;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.ping.PingManager;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The XMPP stand-in driven by the Smack 4.0.7 client that the IM SDK uses. */
public class XmppServerTest {
	private static final String D = "weilian.example";
	private static final String HEADLINE = "http://www.solveren.com/headline-type";
	private static final String EXTRA = "http://www.solveren.com/presence-extra";
	private static XmppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		SmackConfiguration.setDefaultPacketReplyTimeout(5000);
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
		server = new XmppServer(D, 0);
		server.start();
		for (String u : new String[] {"alice", "bob", "carol", "dave", "erin"}) {
			server.addUser(u, "pw-" + u);
		}
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static XMPPTCPConnection login(String user, String pwd, final BlockingQueue<Packet> inbox) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", server.getPort(), D);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setReconnectionAllowed(false);
		XMPPTCPConnection c = new XMPPTCPConnection(config);
		c.connect();
		if (inbox != null) {
			c.addPacketListener(new PacketListener() {
				public void processPacket(Packet packet) {
					inbox.add(packet);
				}
			}, new PacketFilter() {
				public boolean accept(Packet packet) {
					return packet instanceof Message || packet instanceof Presence;
				}
			});
		}
		c.login(user, pwd, "mobilephone");
		return c;
	}

	/** Waits for the next packet in the inbox that the filter accepts. */
	private static <T extends Packet> T next(BlockingQueue<Packet> inbox, Class<T> type, PacketFilter filter) throws Exception {
		for (Packet p; (p = inbox.poll(5, TimeUnit.SECONDS)) != null; ) {
			if (type.isInstance(p) && filter.accept(p)) {
				return type.cast(p);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " arrived");
	}

	private static PacketFilter presence(final Presence.Type type, final String fromUser) {
		return new PacketFilter() {
			public boolean accept(Packet p) {
				return ((Presence) p).getType() == type && p.getFrom().startsWith(fromUser + "@");
			}
		};
	}

	private static final PacketFilter ANY = new PacketFilter() {
		public boolean accept(Packet p) {
			return true;
		}
	};

	private static void awaitType(XMPPTCPConnection c, String jid, ItemType type) throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			RosterEntry e = c.getRoster().getEntry(jid);
			if (type == null ? e == null : e != null && e.getType() == type) {
				return;
			}
			Thread.sleep(100);
		}
		fail(jid + " in " + c.getUser() + "'s roster is not " + type);
	}

	@Test
	public void loginChecksPasswordAndSameResourceKicksOlderSession() throws Exception {
		try {
			login("alice", "wrong", null);
			fail("wrong password accepted");
		} catch (SASLErrorException expected) {
		}
		XMPPTCPConnection first = login("alice", "pw-alice", null);
		assertEquals("alice@" + D + "/mobilephone", first.getUser());
		final BlockingQueue<Exception> closed = new LinkedBlockingQueue<Exception>();
		first.addConnectionListener(new AbstractConnectionListener() {
			@Override
			public void connectionClosedOnError(Exception e) {
				closed.add(e);
			}
		});
		XMPPTCPConnection second = login("alice", "pw-alice", null);
		Exception e = closed.poll(5, TimeUnit.SECONDS);
		assertTrue(String.valueOf(e), e instanceof XMPPException.StreamErrorException);
		assertEquals("conflict", ((XMPPException.StreamErrorException) e).getStreamError().getCode());
		assertTrue(second.isAuthenticated());
		second.disconnect();
	}

	@Test
	public void messagesKeepCustomChildrenAndOfflineOnesGetDelayStamps() throws Exception {
		long before = System.currentTimeMillis() - 1000;
		XMPPTCPConnection bob = login("bob", "pw-bob", null);
		DefaultPacketExtension headline = new DefaultPacketExtension("headlineType", HEADLINE);
		headline.setValue("type", "8");
		Message chat = new Message("carol@" + D, Message.Type.chat);
		chat.setBody("while away");
		chat.addExtension(headline);
		bob.sendPacket(chat);
		assertTrue(PingManager.getInstanceFor(bob).pingMyServer()); // the server has had the message
		server.pushMessage("carol@" + D, "<message type='normal'><subject>carol@" + D + "</subject><body>http://a/b.png</body>"
				+ "<headlineType xmlns='" + HEADLINE + "'><type>3</type></headlineType></message>");

		// carol was offline: both come at login, stamped
		BlockingQueue<Packet> carolInbox = new LinkedBlockingQueue<Packet>();
		XMPPTCPConnection carol = login("carol", "pw-carol", carolInbox);
		Message stored = next(carolInbox, Message.class, ANY);
		Message push = next(carolInbox, Message.class, ANY);
		assertEquals("while away", stored.getBody());
		assertEquals("8", ((DefaultPacketExtension) stored.getExtension("headlineType", HEADLINE)).getValue("type"));
		assertEquals(Message.Type.normal, push.getType());
		assertEquals("carol@" + D, push.getSubject());
		assertEquals("3", ((DefaultPacketExtension) push.getExtension("headlineType", HEADLINE)).getValue("type"));
		for (Message m : new Message[] {stored, push}) {
			DelayInformation legacy = (DelayInformation) m.getExtension("x", "jabber:x:delay");
			assertTrue(legacy.getStamp().getTime() >= before && legacy.getStamp().getTime() <= System.currentTimeMillis());
			assertNotNull(m.getExtension("delay", "urn:xmpp:delay"));
		}

		// carol online: straight through, custom child kept, no stamp
		chat.setBody("hello");
		bob.sendPacket(chat);
		Message live = next(carolInbox, Message.class, ANY);
		assertEquals("bob@" + D + "/mobilephone", live.getFrom());
		assertEquals("hello", live.getBody());
		assertEquals("8", ((DefaultPacketExtension) live.getExtension("headlineType", HEADLINE)).getValue("type"));
		assertNull(live.getExtension("x", "jabber:x:delay"));
		bob.disconnect();
		carol.disconnect();
	}

	@Test
	public void subscriptionKeepsExtraReachesOfflineContactAndPreApprovalGivesBoth() throws Exception {
		BlockingQueue<Packet> daveInbox = new LinkedBlockingQueue<Packet>();
		BlockingQueue<Packet> erinInbox = new LinkedBlockingQueue<Packet>();
		XMPPTCPConnection dave = login("dave", "pw-dave", daveInbox);
		DefaultPacketExtension extra = new DefaultPacketExtension("extra", EXTRA);
		extra.setValue("verifyContent", "I am dave");
		Presence subscribe = new Presence(Presence.Type.subscribe);
		subscribe.setTo("erin@" + D);
		subscribe.addExtension(extra);
		dave.sendPacket(subscribe);
		awaitType(dave, "erin@" + D, ItemType.none);
		assertEquals(RosterPacket.ItemStatus.SUBSCRIPTION_PENDING, dave.getRoster().getEntry("erin@" + D).getStatus());

		// erin was offline: the request with its extra child comes at login
		XMPPTCPConnection erin = login("erin", "pw-erin", erinInbox);
		Presence request = next(erinInbox, Presence.class, presence(Presence.Type.subscribe, "dave"));
		assertEquals("dave@" + D, request.getFrom());
		assertEquals("I am dave", ((DefaultPacketExtension) request.getExtension("extra", EXTRA)).getValue("verifyContent"));

		Presence subscribed = new Presence(Presence.Type.subscribed);
		subscribed.setTo("dave@" + D);
		erin.sendPacket(subscribed);
		next(daveInbox, Presence.class, presence(Presence.Type.subscribed, "erin"));
		awaitType(dave, "erin@" + D, ItemType.to);
		awaitType(erin, "dave@" + D, ItemType.from);
		next(daveInbox, Presence.class, presence(Presence.Type.available, "erin")); // erin's presence now reaches dave

		// dave approves in advance (as IMApplication does on "subscribed"); erin's later subscribe then gives both
		subscribed.setTo("erin@" + D);
		dave.sendPacket(subscribed);
		assertTrue(PingManager.getInstanceFor(dave).pingMyServer());
		subscribe.setTo("dave@" + D);
		subscribe.removeExtension(extra);
		erin.sendPacket(subscribe);
		awaitType(dave, "erin@" + D, ItemType.both);
		awaitType(erin, "dave@" + D, ItemType.both);
		assertFalse(daveInbox.toString(), containsSubscribe(daveInbox));

		// removing the contact ends both subscriptions
		dave.getRoster().removeEntry(dave.getRoster().getEntry("erin@" + D));
		awaitType(dave, "erin@" + D, null);
		awaitType(erin, "dave@" + D, ItemType.none);
		dave.disconnect();
		erin.disconnect();
	}

	private static boolean containsSubscribe(BlockingQueue<Packet> inbox) {
		for (Packet p : inbox) {
			if (p instanceof Presence && ((Presence) p).getType() == Presence.Type.subscribe) {
				return true;
			}
		}
		return false;
	}
}
