/*
 * Stand-in for the Openfire XMPP server that the IM SDK talks to (appconfig.xml <openfire>: service,
 * port, domain weilian.example), which can't be had here. A small c2s server of its own, written from
 * RFC 6120/6121 and the traffic the SDK sends: SASL PLAIN without TLS, binding the resource the client
 * asks for (an older session on that resource is kicked with the stream error <conflict/>), session,
 * roster and presence subscriptions with pre-approval, presence broadcast and probes, message routing,
 * offline storage (jabber:x:delay and urn:xmpp:delay stamps), disco#info/#items, ping, and
 * pushMessage() for tests to inject server push messages. Stanzas keep their custom children as sent.
 * Beside it, in classes of their own: the conference service (MucService, conference.<domain>), the server
 * plugin (PluginComponent, plugin.<domain>) and the file service for 1:1 transfers (FileService, HTTP).
 */
package com.solveren.stubs.xmpp;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public class XmppServer {
	static final String CLIENT = "jabber:client";
	static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
	static final String BIND = "urn:ietf:params:xml:ns:xmpp-bind";
	static final String SESSION = "urn:ietf:params:xml:ns:xmpp-session";
	static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
	static final String ROSTER = "jabber:iq:roster";
	static final String DISCO_INFO = "http://jabber.org/protocol/disco#info";
	static final String DISCO_ITEMS = "http://jabber.org/protocol/disco#items";
	static final String PING = "urn:xmpp:ping";

	private final String domain;
	private final int port;
	private ServerSocket serverSocket;
	private final AtomicLong ids = new AtomicLong();
	/** Accounts by user name (lower case). */
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	/** Bound sessions: user name -> resource -> session. */
	private final Map<String, Map<String, Session>> online = new HashMap<String, Map<String, Session>>();
	private final List<Session> connections = new ArrayList<Session>();
	private final MucService muc;
	private final PluginComponent plugin;
	private final FileService files = new FileService();

	static final class Account {
		String password;
		final Map<String, Item> roster = new LinkedHashMap<String, Item>();
		/** Subscription requests not yet answered, by requester's bare JID; delivered at each login. */
		final Map<String, XmlElement> pendingIn = new LinkedHashMap<String, XmlElement>();
		final List<XmlElement> offline = new ArrayList<XmlElement>();
	}

	/** A roster item: to = the user gets the contact's presence, from = the contact gets the user's. */
	static final class Item {
		final String jid;
		String name;
		List<String> groups = new ArrayList<String>();
		boolean to, from, ask, approved;

		Item(String jid) {
			this.jid = jid;
		}

		XmlElement toXml(String subscription) {
			if (subscription == null) {
				subscription = to && from ? "both" : to ? "to" : from ? "from" : "none";
			}
			XmlElement x = new XmlElement("item", ROSTER).attr("jid", jid).attr("name", name)
					.attr("subscription", subscription).attr("ask", ask ? "subscribe" : null);
			for (String g : groups) {
				x.add(new XmlElement("group", ROSTER).add(g));
			}
			return x;
		}
	}

	public XmppServer(String domain, int port) {
		this.domain = domain;
		this.port = port;
		muc = new MucService(this, "conference." + domain);
		plugin = new PluginComponent(this, muc, "plugin." + domain);
	}

	public void start() throws IOException {
		serverSocket = new ServerSocket();
		// Listens on the loopback address only, unlike Openfire, which by default accepts client
		// connections on all interfaces.
		serverSocket.bind(new InetSocketAddress("127.0.0.1", port));
		Thread t = new Thread(new Runnable() {
			public void run() {
				acceptLoop();
			}
		}, "xmpp-accept");
		t.setDaemon(true);
		t.start();
		files.start();
	}

	/**
	 * Accounts live only in this map and are gone once the process ends, unlike Openfire, which
	 * keeps users in its database.
	 */
	public synchronized void addUser(String username, String password) {
		Account a = accounts.get(username.toLowerCase(Locale.US));
		if (a == null) {
			a = new Account();
			accounts.put(username.toLowerCase(Locale.US), a);
		}
		a.password = password;
	}

	/** Injects a <message/> from the server: to the user's available resources now, else stored offline. */
	public synchronized void pushMessage(String toBareJid, String stanzaXml) {
		XmlElement m = XmlElement.parse(stanzaXml);
		if (m.attr("from") == null) {
			m.attr("from", domain);
		}
		message(m.attr("to", toBareJid), true);
	}

	public void stop() {
		files.stop();
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (IOException ignored) {
		}
		synchronized (this) {
			for (Session s : new ArrayList<Session>(connections)) {
				s.close("system-shutdown");
			}
		}
	}

	private void acceptLoop() {
		while (true) {
			Socket socket;
			try {
				socket = serverSocket.accept();
			} catch (IOException e) {
				return;
			}
			try {
				Session s = new Session(socket);
				synchronized (this) {
					connections.add(s);
				}
				Thread t = new Thread(s, "xmpp-session-" + s.streamId);
				t.setDaemon(true);
				t.start();
			} catch (IOException ignored) {
			}
		}
	}

	// ---- JIDs ----

	static String bare(String jid) {
		int i = jid.indexOf('/');
		return i < 0 ? jid : jid.substring(0, i);
	}

	static String resourceOf(String jid) {
		int i = jid.indexOf('/');
		return i < 0 ? null : jid.substring(i + 1);
	}

	static String localOf(String jid) {
		String b = bare(jid);
		int i = b.indexOf('@');
		return i < 0 ? "" : b.substring(0, i).toLowerCase(Locale.US);
	}

	static String domainOf(String jid) {
		String b = bare(jid);
		return b.substring(b.indexOf('@') + 1).toLowerCase(Locale.US);
	}

	private Account account(String jid) {
		return domainOf(jid).equals(domain) ? accounts.get(localOf(jid)) : null;
	}

	/** Bound sessions of the user whose JID (bare or full) is given. */
	private List<Session> sessions(String jid) {
		Map<String, Session> m = domainOf(jid).equals(domain) ? online.get(localOf(jid)) : null;
		return m == null ? Collections.<Session>emptyList() : new ArrayList<Session>(m.values());
	}

	private List<Session> available(String jid) {
		List<Session> list = new ArrayList<Session>();
		for (Session s : sessions(jid)) {
			if (s.available) {
				list.add(s);
			}
		}
		return list;
	}

	/** The session bound to this full JID, or null. */
	private Session session(String jid) {
		String resource = resourceOf(jid);
		Map<String, Session> m = domainOf(jid).equals(domain) ? online.get(localOf(jid)) : null;
		return m == null || resource == null ? null : m.get(resource);
	}

	private void sendToAvailable(String jid, XmlElement stanza) {
		for (Session s : available(jid)) {
			s.send(stanza);
		}
	}

	// ---- stanzas ----

	private void handle(Session s, XmlElement e) {
		if (!s.authed) {
			if (e.name.equals("auth") && SASL.equals(e.ns)) {
				auth(s, e);
			} else {
				s.close("not-authorized");
			}
			return;
		}
		if (!CLIENT.equals(e.ns)) {
			return;
		}
		if (!s.bound) {
			if (e.name.equals("iq") && e.child("bind", BIND) != null) {
				bind(s, e);
			}
			return;
		}
		e.attr("from", s.jid());
		String to = e.attr("to");
		if (to != null && !domainOf(to).equals(domain)) {
			service(e);
		} else if (e.name.equals("message")) {
			message(e, false);
		} else if (e.name.equals("presence")) {
			presence(s, e);
		} else if (e.name.equals("iq")) {
			iq(s, e);
		}
	}

	/** Stanzas for another domain: the conference service, the plugin, or no one. */
	private void service(XmlElement e) {
		String to = domainOf(e.attr("to"));
		if (to.equals(muc.domain)) {
			muc.handle(e);
		} else if (to.equals(plugin.address)) {
			plugin.handle(e);
		} else {
			// No server-to-server connection is tried here; Openfire would try to reach the remote
			// domain through federation before giving up.
			bounce(e, "remote-server-not-found");
		}
	}

	/** Hands a stanza from the conference service or the plugin to the client it is addressed to. */
	void deliver(XmlElement stanza) {
		if (stanza.name.equals("message")) {
			message(stanza, false);
		} else {
			Session t = session(stanza.attr("to"));
			if (t != null) {
				t.send(stanza);
			}
		}
	}

	/** Whether the user has an available resource. */
	boolean online(String jid) {
		return !available(jid).isEmpty();
	}

	/** Cuts a client's connection as a lost network does, with no stream end, so that the client reconnects. */
	public synchronized void breakConnection(String fullJid) {
		Session s = session(fullJid);
		if (s != null) {
			try {
				s.socket.setSoLinger(true, 0);
				s.socket.close();
			} catch (IOException ignored) {
			}
			s.close(null);
		}
	}

	/** Answers a message or IQ request with a stanza error; errors, results and presences are dropped. */
	private void bounce(XmlElement e, String condition) {
		String type = e.attr("type");
		if ("error".equals(type) || "result".equals(type) || e.name.equals("presence") || e.attr("from") == null) {
			return;
		}
		XmlElement err = e.copy().attr("type", "error").attr("to", e.attr("from")).attr("from", e.attr("to"));
		err.add(new XmlElement("error", CLIENT).attr("type", "cancel").add(new XmlElement(condition, STANZAS)));
		Session t = session(err.attr("to"));
		if (t != null) {
			t.send(err);
		}
	}

	private void auth(Session s, XmlElement e) {
		if ("PLAIN".equals(e.attr("mechanism"))) {
			try {
				// authzid NUL authcid NUL password (RFC 4616)
				String[] parts = new String(Base64.getDecoder().decode(e.text().trim()), StandardCharsets.UTF_8).split("\0", -1);
				String id = parts.length == 3 ? parts[1] : "";
				String user = id.contains("@") ? localOf(id) : id.toLowerCase(Locale.US);
				Account a = accounts.get(user);
				if (a != null && a.password.equals(parts[2])) {
					s.user = user;
					s.authed = true;
					s.restart = true;
					s.sendRaw("<success xmlns='" + SASL + "'/>");
					return;
				}
			} catch (IllegalArgumentException ignored) {
				// not Base64
			}
		}
		s.sendRaw("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
	}

	private void bind(Session s, XmlElement iq) {
		XmlElement res = iq.child("bind", BIND).child("resource", BIND);
		String resource = res == null || res.text().trim().isEmpty() ? "r" + ids.incrementAndGet() : res.text().trim();
		Map<String, Session> mine = online.get(s.user);
		if (mine == null) {
			mine = new LinkedHashMap<String, Session>();
			online.put(s.user, mine);
		}
		Session old = mine.get(resource);
		if (old != null) {
			old.close("conflict");
		}
		s.resource = resource;
		s.bound = true;
		mine.put(resource, s);
		reply(s, iq, new XmlElement("bind", BIND).add(new XmlElement("jid", BIND).add(s.jid())));
	}

	private void reply(Session s, XmlElement iq, XmlElement payload) {
		XmlElement r = new XmlElement("iq", CLIENT).attr("type", "result").attr("id", iq.attr("id"))
				.attr("from", iq.attr("to")).attr("to", s.jid());
		s.send(payload == null ? r : r.add(payload));
	}

	// ---- messages ----

	private void message(XmlElement m, boolean push) {
		String to = m.attr("to");
		String type = m.attr("type") == null ? "normal" : m.attr("type");
		Account a = to == null ? null : account(to);
		files.fill(m);
		if (a == null) {
			if (to != null && !localOf(to).isEmpty()) {
				bounce(m, "service-unavailable");
			}
			return;
		}
		Session full = session(to);
		if (full != null) {
			full.send(m);
			return;
		}
		if (type.equals("groupchat") || type.equals("error")) {
			bounce(m, "service-unavailable");
			return;
		}
		List<Session> targets = available(to);
		for (Session t : targets) {
			t.send(m);
		}
		if (targets.isEmpty() && (push || !type.equals("headline"))) {
			Date now = new Date();
			XmlElement stored = m.copy();
			stored.add(new XmlElement("delay", "urn:xmpp:delay").attr("from", domain)
					.attr("stamp", utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", now)));
			stored.add(new XmlElement("x", "jabber:x:delay").attr("from", domain)
					.attr("stamp", utc("yyyyMMdd'T'HH:mm:ss", now)));
			// Offline messages are kept only in memory with no size limit, unlike Openfire, which
			// stores them in its database.
			a.offline.add(stored);
		}
	}

	private static String utc(String pattern, Date date) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	// ---- presence ----

	private void presence(Session s, XmlElement p) {
		String type = p.attr("type");
		String to = p.attr("to");
		if ("subscribe".equals(type) || "subscribed".equals(type) || "unsubscribe".equals(type) || "unsubscribed".equals(type)) {
			if (to != null && account(s.bare()) != null) {
				subscription(s.bare(), type, bare(to).toLowerCase(Locale.US), p);
			}
		} else if ("probe".equals(type)) {
			if (to != null) {
				probe(s, bare(to));
			}
		} else if (to != null) {
			// directed presence (or a presence error) to a user
			Session t = session(to);
			if (t != null) {
				t.send(p);
			} else if (resourceOf(to) == null) {
				sendToAvailable(to, p);
			}
		} else if (type == null || type.equals("unavailable")) {
			boolean initial = !s.available && type == null;
			s.available = type == null;
			s.lastPresence = p;
			broadcast(s, p);
			if (initial) {
				Account a = account(s.bare());
				for (Item i : a.roster.values()) {
					if (i.to) {
						probe(s, i.jid);
					}
				}
				for (XmlElement request : a.pendingIn.values()) {
					s.send(request);
				}
				for (XmlElement m : a.offline) {
					s.send(m);
				}
				a.offline.clear();
			}
		}
	}

	/** Sends the presence of a session to the contacts subscribed to it and to the user's own resources. */
	private void broadcast(Session s, XmlElement p) {
		for (Item i : account(s.bare()).roster.values()) {
			if (i.from) {
				sendToAvailable(i.jid, p);
			}
		}
		sendToAvailable(s.bare(), p);
	}

	/** Gives the session the current presence of a contact it is subscribed to. */
	private void probe(Session s, String contact) {
		Item i = account(s.bare()).roster.get(contact);
		if (i != null && i.to) {
			for (Session c : available(contact)) {
				s.send(c.lastPresence);
			}
		}
	}

	private XmlElement presence(String type, String from, String to) {
		return new XmlElement("presence", CLIENT).attr("type", type).attr("from", from).attr("to", to);
	}

	private Item item(Account a, String jid) {
		Item i = a.roster.get(jid);
		if (i == null) {
			i = new Item(jid);
			a.roster.put(jid, i);
		}
		return i;
	}

	private void push(String user, Item i, String subscription) {
		for (Session t : sessions(user)) {
			t.send(new XmlElement("iq", CLIENT).attr("type", "set").attr("id", "push" + ids.incrementAndGet())
					.attr("to", t.jid()).add(new XmlElement("query", ROSTER).add(i.toXml(subscription))));
		}
	}

	/** RFC 6121 section 3: user u sends a subscription presence of this type to contact c (bare JIDs). */
	private void subscription(String u, String type, String c, XmlElement p) {
		p.attr("from", u).attr("to", c);
		Account ua = account(u);
		Account ca = account(c);
		Item ui = ua.roster.get(c);
		Item ci = ca == null ? null : ca.roster.get(u);
		if (type.equals("subscribe")) {
			ui = item(ua, c);
			if (!ui.to && !ui.ask) {
				ui.ask = true;
				push(u, ui, null);
			}
			if (ca == null) {
				return;
			}
			if (ci != null && (ci.from || ci.approved)) {
				approve(c, u, presence("subscribed", c, u));
			} else {
				ca.pendingIn.put(u, p);
				sendToAvailable(c, p);
			}
		} else if (type.equals("subscribed")) {
			if (ua.pendingIn.remove(c) == null && (ui == null || !ui.from)) {
				// pre-approval (RFC 6121 3.4): the contact's later subscribe is approved at once
				ui = item(ua, c);
				ui.approved = true;
				push(u, ui, null);
				return;
			}
			approve(u, c, p);
		} else if (type.equals("unsubscribe")) {
			if (ui != null && (ui.to || ui.ask)) {
				ui.to = false;
				ui.ask = false;
				push(u, ui, null);
			}
			if (ca == null) {
				return;
			}
			ca.pendingIn.remove(u);
			if (ci != null && ci.from) {
				ci.from = false;
				push(c, ci, null);
				sendToAvailable(c, p);
				for (Session cs : available(c)) {
					sendToAvailable(u, presence("unavailable", cs.jid(), u));
				}
			}
		} else {
			ua.pendingIn.remove(c);
			if (ui != null) {
				ui.approved = false;
				if (ui.from) {
					ui.from = false;
					push(u, ui, null);
				}
			}
			if (ci != null && (ci.to || ci.ask)) {
				boolean had = ci.to;
				ci.to = false;
				ci.ask = false;
				push(c, ci, null);
				sendToAvailable(c, p);
				for (Session us : had ? available(u) : Collections.<Session>emptyList()) {
					sendToAvailable(c, presence("unavailable", us.jid(), c));
				}
			}
		}
	}

	/** Approver a lets subscriber b see its presence; b is told when b has asked for it. */
	private void approve(String a, String b, XmlElement subscribed) {
		Item ai = item(account(a), b);
		ai.approved = false;
		if (!ai.from) {
			ai.from = true;
			push(a, ai, null);
		}
		Account ba = account(b);
		Item bi = ba == null ? null : ba.roster.get(a);
		if (bi == null || !bi.ask) {
			return;
		}
		bi.ask = false;
		bi.to = true;
		push(b, bi, null);
		sendToAvailable(b, subscribed);
		for (Session as : available(a)) {
			sendToAvailable(b, as.lastPresence);
		}
	}

	// ---- IQ ----

	private void iq(Session s, XmlElement iq) {
		String to = iq.attr("to");
		String type = iq.attr("type");
		boolean request = "get".equals(type) || "set".equals(type);
		XmlElement q = iq.first();
		String ns = q == null ? "" : q.ns;
		if (to != null && resourceOf(to) != null) {
			// to a client (the sender's own full JID included)
			Session t = session(to);
			if (t != null) {
				t.send(iq);
			} else if (request) {
				bounce(iq, "service-unavailable");
			}
			return;
		}
		if (!request) {
			return;
		}
		boolean self = to == null || bare(to).equalsIgnoreCase(s.bare());
		if (!self && !to.equalsIgnoreCase(domain)) {
			// another user's bare JID: the server answers for the account
			if (account(to) != null && ns.equals(DISCO_INFO)) {
				reply(s, iq, discoInfo(q, "account", "registered"));
			} else {
				bounce(iq, "service-unavailable");
			}
			return;
		}
		if (ns.equals(SESSION) || ns.equals(PING)) {
			reply(s, iq, null);
		} else if (ns.equals(ROSTER)) {
			roster(s, iq, q);
		} else if (ns.equals(DISCO_INFO)) {
			reply(s, iq, self ? discoInfo(q, "account", "registered")
					: discoInfo(q, "server", "im", DISCO_INFO, DISCO_ITEMS, ROSTER, PING, "msgoffline"));
		} else if (ns.equals(DISCO_ITEMS)) {
			reply(s, iq, new XmlElement("query", DISCO_ITEMS).attr("node", q.attr("node"))
					.add(new XmlElement("item", DISCO_ITEMS).attr("jid", muc.domain)));
		} else {
			// Namespaces not handled above, such as vcard-temp or jabber:iq:private, get
			// service-unavailable here, while Openfire answers them.
			bounce(iq, "service-unavailable");
		}
	}

	private XmlElement discoInfo(XmlElement q, String category, String type, String... features) {
		XmlElement r = new XmlElement("query", DISCO_INFO).attr("node", q.attr("node"));
		r.add(new XmlElement("identity", DISCO_INFO).attr("category", category).attr("type", type));
		for (String f : features) {
			r.add(new XmlElement("feature", DISCO_INFO).attr("var", f));
		}
		return r;
	}

	private void roster(Session s, XmlElement iq, XmlElement q) {
		Account a = account(s.bare());
		if ("get".equals(iq.attr("type"))) {
			XmlElement r = new XmlElement("query", ROSTER);
			for (Item i : a.roster.values()) {
				r.add(i.toXml(null));
			}
			reply(s, iq, r);
			return;
		}
		XmlElement it = q.child("item", ROSTER);
		if (it == null || it.attr("jid") == null) {
			bounce(iq, "bad-request");
			return;
		}
		String c = bare(it.attr("jid")).toLowerCase(Locale.US);
		if ("remove".equals(it.attr("subscription"))) {
			Item i = a.roster.get(c);
			if (i != null) {
				if (i.to || i.ask) {
					subscription(s.bare(), "unsubscribe", c, presence("unsubscribe", null, null));
				}
				if (i.from || a.pendingIn.containsKey(c)) {
					subscription(s.bare(), "unsubscribed", c, presence("unsubscribed", null, null));
				}
				a.roster.remove(c);
				push(s.bare(), i, "remove");
			}
		} else {
			Item i = item(a, c);
			i.name = it.attr("name");
			i.groups = new ArrayList<String>();
			for (XmlElement g : it.elements()) {
				if (g.name.equals("group")) {
					i.groups.add(g.text());
				}
			}
			push(s.bare(), i, null);
		}
		reply(s, iq, null);
	}

	// ---- connections ----

	final class Session implements Runnable {
		final String streamId = Long.toString(ids.incrementAndGet());
		private final Socket socket;
		private final Writer out;
		String user;
		String resource;
		boolean authed, bound, available, closed;
		volatile boolean restart;
		XmlElement lastPresence;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
		}

		String bare() {
			return user + "@" + domain;
		}

		String jid() {
			return bound ? bare() + "/" + resource : null;
		}

		void send(XmlElement stanza) {
			sendRaw(stanza.toString());
		}

		void sendRaw(String xml) {
			try {
				out.write(xml);
				out.flush();
			} catch (IOException ignored) {
				// the reader thread sees the broken connection and closes the session
			}
		}

		public void run() {
			try {
				Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
				do {
					// one XML stream; a new one follows SASL success (RFC 6120 6.4.6)
					restart = false;
					XmlPullParser p = XmlElement.newParser(in);
					while (!restart) {
						int event = p.next();
						if (event == XmlPullParser.START_TAG && p.getDepth() == 1) {
							synchronized (XmppServer.this) {
								openStream();
							}
						} else if (event == XmlPullParser.START_TAG) {
							XmlElement stanza = XmlElement.read(p);
							synchronized (XmppServer.this) {
								handle(this, stanza);
							}
						} else if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
							break;
						}
					}
				} while (restart);
			} catch (Exception ignored) {
				// connection broken or not XML
			} finally {
				synchronized (XmppServer.this) {
					close(null);
				}
			}
		}

		private void openStream() {
			// The features offer only SASL PLAIN and no STARTTLS, unlike Openfire, which by
			// default offers STARTTLS and further SASL mechanisms.
			sendRaw("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
					+ " xmlns:stream='http://etherx.jabber.org/streams' id='" + streamId + "' from='" + domain
					+ "' version='1.0' xml:lang='en'><stream:features>" + (authed
					? "<bind xmlns='" + BIND + "'/><session xmlns='" + SESSION + "'/>"
					: "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>")
					+ "</stream:features>");
		}

		/** Ends the stream, with a stream error condition if one is given; called under the server lock. */
		void close(String condition) {
			if (closed) {
				return;
			}
			closed = true;
			if (condition != null) {
				sendRaw("<stream:error><" + condition + " xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error>");
			}
			sendRaw("</stream:stream>");
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			connections.remove(this);
			if (bound) {
				muc.leaveAll(jid());
			}
			Map<String, Session> mine = bound ? online.get(user) : null;
			if (mine != null && mine.get(resource) == this) {
				mine.remove(resource);
			}
			if (available) {
				available = false;
				broadcast(this, presence("unavailable", jid(), null));
			}
		}
	}
}
