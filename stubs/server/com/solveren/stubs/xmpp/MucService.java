/*
 * The conference service (conference.<domain>) of the XMPP stand-in (XmppServer): multi-user chat rooms
 * written from XEP-0045 and the traffic the IM SDK sends, behaving where the XEP leaves a choice as the
 * Openfire server behind the app does: a room is created by the first join (status 201, last) and stays
 * locked until its owner submits the configuration form, which carries every field the SDK sets (the
 * x-muc# ones included); members-only rooms refuse others with registration-required, room registration
 * (jabber:iq:register) makes the user a member, and so does a mediated invite; the service lists the rooms
 * a user is affiliated with (hidden ones included); affiliation lists (muc#admin) answer owners, admins and
 * occupants with an affiliation, while other non-occupants get not-acceptable; occupant presences carry
 * affiliation, role and, for moderators or in rooms where anyone may see them, the real JID; groupchat is
 * relayed with its custom children and kept as history, sent on join within the limits the joiner asks
 * for; the owner may destroy a room. Called under the server's lock.
 */
package com.solveren.stubs.xmpp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class MucService {
	static final String MUC = "http://jabber.org/protocol/muc";
	static final String USER = MUC + "#user";
	static final String ADMIN = MUC + "#admin";
	static final String OWNER = MUC + "#owner";
	static final String DATA = "jabber:x:data";
	static final String REGISTER = "jabber:iq:register";
	static final String ROOMOWNERS = "muc#roomconfig_roomowners";
	static final String MEMBERSONLY = "muc#roomconfig_membersonly";
	private static final List<String> AFFILIATIONS = Arrays.asList("owner", "admin", "member", "outcast");
	private static final int HISTORY_SIZE = 25;

	/** The owner form: variable, type, default values and options (comma separated). */
	private static final String[][] FIELDS = {
			{"muc#roomconfig_roomname", "text-single", ""},
			{"muc#roomconfig_roomdesc", "text-single", ""},
			{"muc#roomconfig_changesubject", "boolean", "0"},
			{"muc#roomconfig_maxusers", "list-single", "0", "0,10,20,30,50,100"},
			{"muc#roomconfig_presencebroadcast", "list-multi", "moderator,participant,visitor", "moderator,participant,visitor"},
			{"muc#roomconfig_publicroom", "boolean", "1"},
			{"muc#roomconfig_persistentroom", "boolean", "0"},
			{"muc#roomconfig_moderatedroom", "boolean", "0"},
			{MEMBERSONLY, "boolean", "0"},
			{"muc#roomconfig_allowinvites", "boolean", "0"},
			{"muc#roomconfig_passwordprotectedroom", "boolean", "0"},
			{"muc#roomconfig_roomsecret", "text-private", ""},
			{"muc#roomconfig_whois", "list-single", "moderators", "moderators,anyone"},
			{"muc#roomconfig_enablelogging", "boolean", "0"},
			{"x-muc#roomconfig_reservednick", "boolean", "0"},
			{"x-muc#roomconfig_canchangenick", "boolean", "1"},
			{"x-muc#roomconfig_registration", "boolean", "1"},
			{ROOMOWNERS, "jid-multi", ""},
	};

	private final XmppServer server;
	final String domain;
	private final Map<String, Room> rooms = new LinkedHashMap<String, Room>();

	static final class Occupant {
		final String jid;
		final String nick;
		String role;

		Occupant(String jid, String nick, String role) {
			this.jid = jid;
			this.nick = nick;
			this.role = role;
		}
	}

	final class Room {
		final String jid;
		boolean locked = true;
		/**
		 * Of the stored settings, maxusers, presencebroadcast, changesubject, canchangenick,
		 * reservednick and enablelogging are kept and shown in the owner form but never acted on.
		 * In XEP-0045, a room that is full refuses further joins with service-unavailable; this
		 * stub lets them in.
		 */
		final Map<String, List<String>> config = new HashMap<String, List<String>>();
		/** bare JID -> owner, admin, member or outcast */
		final Map<String, String> affiliations = new LinkedHashMap<String, String>();
		final Map<String, Occupant> occupants = new LinkedHashMap<String, Occupant>();
		final List<XmlElement> history = new ArrayList<XmlElement>();

		Room(String jid) {
			this.jid = jid;
			for (String[] f : FIELDS) {
				config.put(f[0], split(f[2]));
			}
		}

		boolean bool(String var) {
			String v = text(var);
			return v.equals("1") || v.equals("true");
		}

		String text(String var) {
			List<String> v = config.get(var);
			return v == null || v.isEmpty() ? "" : v.get(0);
		}

		String name() {
			String name = text("muc#roomconfig_roomname");
			return name.isEmpty() ? XmppServer.localOf(jid) : name;
		}

		String affiliation(String jid) {
			String a = affiliations.get(XmppServer.bare(jid).toLowerCase(Locale.US));
			return a == null ? "none" : a;
		}

		Occupant occupant(String fullJid) {
			for (Occupant o : occupants.values()) {
				if (o.jid.equals(fullJid)) {
					return o;
				}
			}
			return null;
		}

		List<Occupant> occupantsOf(String user) {
			List<Occupant> list = new ArrayList<Occupant>();
			for (Occupant o : occupants.values()) {
				if (XmppServer.bare(o.jid).equalsIgnoreCase(user)) {
					list.add(o);
				}
			}
			return list;
		}

		String role(String affiliation) {
			return affiliation.equals("owner") || affiliation.equals("admin") ? "moderator"
					: affiliation.equals("none") && bool("muc#roomconfig_moderatedroom") ? "visitor" : "participant";
		}
	}

	MucService(XmppServer server, String domain) {
		this.server = server;
		this.domain = domain;
	}

	private static List<String> split(String values) {
		return values.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(values.split(",")));
	}

	Room room(String jid) {
		return rooms.get(XmppServer.bare(jid).toLowerCase(Locale.US));
	}

	/** A stanza sent to the service or to one of its rooms. */
	void handle(XmlElement e) {
		Room room = room(e.attr("to"));
		if (e.name.equals("presence")) {
			presence(room, e);
		} else if (e.name.equals("message")) {
			message(room, e);
		} else if (e.name.equals("iq")) {
			iq(room, e);
		}
	}

	/** The session with this full JID has ended: it leaves every room it is in. */
	void leaveAll(String fullJid) {
		for (Room room : new ArrayList<Room>(rooms.values())) {
			Occupant o = room.occupant(fullJid);
			if (o != null) {
				leave(room, o, null);
			}
		}
	}

	// ---- replies ----

	private void error(XmlElement e, String condition) {
		String type = e.attr("type");
		if ("error".equals(type) || "result".equals(type)) {
			return;
		}
		String kind = condition.equals("item-not-found") || condition.equals("conflict") || condition.equals("not-allowed")
				|| condition.equals("not-acceptable") ? "cancel" : condition.equals("bad-request") ? "modify" : "auth";
		XmlElement err = e.copy().attr("type", "error").attr("to", e.attr("from")).attr("from", e.attr("to"));
		err.add(new XmlElement("error", XmppServer.CLIENT).attr("type", kind)
				.add(new XmlElement(condition, XmppServer.STANZAS)));
		server.deliver(err);
	}

	private void result(XmlElement iq, XmlElement payload) {
		XmlElement r = new XmlElement("iq", XmppServer.CLIENT).attr("type", "result").attr("id", iq.attr("id"))
				.attr("from", iq.attr("to")).attr("to", iq.attr("from"));
		server.deliver(payload == null ? r : r.add(payload));
	}

	private static XmlElement field(String var, String type, List<String> values) {
		XmlElement f = new XmlElement("field", DATA).attr("var", var).attr("type", type);
		for (String v : values) {
			f.add(new XmlElement("value", DATA).add(v));
		}
		return f;
	}

	// ---- presence ----

	private void presence(Room room, XmlElement p) {
		String type = p.attr("type");
		Occupant me = room == null ? null : room.occupant(p.attr("from"));
		if ("unavailable".equals(type)) {
			if (me != null) {
				leave(room, me, null);
			}
		} else if (type == null) {
			String nick = XmppServer.resourceOf(p.attr("to"));
			if (nick == null || nick.isEmpty()) {
				error(p, "bad-request");
			} else if (me != null) {
				broadcast(room, me, null);
			} else {
				join(room, p, nick);
			}
		}
	}

	private void join(Room room, XmlElement p, String nick) {
		String from = p.attr("from");
		boolean created = room == null;
		if (created) {
			room = new Room(XmppServer.bare(p.attr("to")).toLowerCase(Locale.US));
			rooms.put(room.jid, room);
			room.affiliations.put(XmppServer.bare(from).toLowerCase(Locale.US), "owner");
		} else {
			String affiliation = room.affiliation(from);
			XmlElement x = p.child("x", MUC);
			XmlElement password = x == null ? null : x.child("password", MUC);
			String condition = room.locked && !affiliation.equals("owner") ? "item-not-found"
					: affiliation.equals("outcast") ? "forbidden"
					: room.bool(MEMBERSONLY) && affiliation.equals("none") ? "registration-required"
					: room.bool("muc#roomconfig_passwordprotectedroom")
							&& (password == null || !password.text().equals(room.text("muc#roomconfig_roomsecret")))
							? "not-authorized"
					: room.occupants.containsKey(nick) ? "conflict" : null;
			if (condition != null) {
				error(p, condition);
				return;
			}
		}
		Occupant o = new Occupant(from, nick, room.role(room.affiliation(from)));
		for (Occupant other : room.occupants.values()) {
			server.deliver(presenceOf(room, other, o, null));
		}
		room.occupants.put(nick, o);
		broadcast(room, o, created ? "201" : null);
		// No subject message follows the history here. XEP-0045 has the room finish a join by
		// sending the current subject, which is empty if none is set.
		history(room, o, p.child("x", MUC));
	}

	/** Sends the occupant's presence to everyone in the room, itself included. */
	private void broadcast(Room room, Occupant o, String code) {
		for (Occupant to : room.occupants.values()) {
			server.deliver(presenceOf(room, o, to, code));
		}
	}

	private void leave(Room room, Occupant o, String code) {
		o.role = "none";
		for (Occupant to : room.occupants.values()) {
			server.deliver(presenceOf(room, o, to, code).attr("type", "unavailable"));
		}
		room.occupants.remove(o.nick);
		if (room.occupants.isEmpty() && !room.bool("muc#roomconfig_persistentroom")) {
			rooms.remove(room.jid);
		}
	}

	/** The presence of occupant o as occupant to sees it; status 110 marks its own, a given code comes last. */
	private XmlElement presenceOf(Room room, Occupant o, Occupant to, String code) {
		XmlElement item = new XmlElement("item", USER).attr("affiliation", room.affiliation(o.jid)).attr("role", o.role);
		if (to.role.equals("moderator") || room.text("muc#roomconfig_whois").equals("anyone")) {
			item.attr("jid", o.jid);
		}
		XmlElement x = new XmlElement("x", USER).add(item);
		if (o == to) {
			x.add(new XmlElement("status", USER).attr("code", "110"));
		}
		if (code != null && (o == to || !code.equals("201"))) {
			x.add(new XmlElement("status", USER).attr("code", code));
		}
		return new XmlElement("presence", XmppServer.CLIENT).attr("from", room.jid + "/" + o.nick).attr("to", to.jid).add(x);
	}

	/** Sends the newest history, as far as the joiner's limits (maxstanzas, maxchars) allow. */
	private void history(Room room, Occupant o, XmlElement x) {
		XmlElement h = x == null ? null : x.child("history", MUC);
		// Only maxstanzas and maxchars are honoured. The seconds and since limits that XEP-0045
		// also defines are ignored, so they do not cut the history at all.
		long stanzas = limit(h, "maxstanzas"), chars = limit(h, "maxchars");
		int first = room.history.size();
		long used = 0;
		while (first > 0 && room.history.size() - first < stanzas) {
			used += room.history.get(first - 1).toString().length();
			if (used > chars) {
				break;
			}
			first--;
		}
		for (XmlElement m : room.history.subList(first, room.history.size())) {
			server.deliver(m.copy().attr("to", o.jid));
		}
	}

	private static long limit(XmlElement history, String attribute) {
		String v = history == null ? null : history.attr(attribute);
		return v == null ? Integer.MAX_VALUE : Long.parseLong(v);
	}

	// ---- messages ----

	private void message(Room room, XmlElement m) {
		if (room == null) {
			error(m, "item-not-found");
			return;
		}
		Occupant o = room.occupant(m.attr("from"));
		XmlElement x = m.child("x", USER);
		if (x != null && x.child("invite", USER) != null) {
			invite(room, o, m, x);
		} else if (!"groupchat".equals(m.attr("type")) || o == null) {
			error(m, "not-acceptable");
		} else if (o.role.equals("visitor")) {
			error(m, "forbidden");
		} else {
			XmlElement out = m.copy().attr("from", room.jid + "/" + o.nick);
			for (Occupant to : room.occupants.values()) {
				server.deliver(out.copy().attr("to", to.jid));
			}
			if (m.child("body", XmppServer.CLIENT) != null) {
				Date now = new Date();
				out.add(new XmlElement("delay", "urn:xmpp:delay").attr("from", room.jid)
						.attr("stamp", utc("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", now)));
				out.add(new XmlElement("x", "jabber:x:delay").attr("from", room.jid)
						.attr("stamp", utc("yyyyMMdd'T'HH:mm:ss", now)));
				room.history.add(out);
				if (room.history.size() > HISTORY_SIZE) {
					room.history.remove(0);
				}
			}
		}
	}

	private static String utc(String pattern, Date date) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(date);
	}

	/** A mediated invite: in a members-only room the invitee becomes a member, then gets the invitation. */
	private void invite(Room room, Occupant o, XmlElement m, XmlElement x) {
		String affiliation = room.affiliation(m.attr("from"));
		if (!affiliation.equals("owner") && !affiliation.equals("admin")
				&& (o == null || !room.bool("muc#roomconfig_allowinvites"))) {
			error(m, "forbidden");
			return;
		}
		for (XmlElement invite : x.elements()) {
			String to = invite.attr("to");
			if (!invite.name.equals("invite") || to == null) {
				continue;
			}
			to = XmppServer.bare(to).toLowerCase(Locale.US);
			if (room.bool(MEMBERSONLY) && room.affiliation(to).equals("none")) {
				setAffiliation(room, to, "member");
			}
			XmlElement forward = new XmlElement("invite", USER).attr("from", m.attr("from"));
			if (invite.child("reason", USER) != null) {
				forward.add(invite.child("reason", USER).copy());
			}
			XmlElement fx = new XmlElement("x", USER).add(forward);
			if (room.bool("muc#roomconfig_passwordprotectedroom")) {
				fx.add(new XmlElement("password", USER).add(room.text("muc#roomconfig_roomsecret")));
			}
			server.deliver(new XmlElement("message", XmppServer.CLIENT).attr("from", room.jid).attr("to", to).add(fx));
		}
	}

	/**
	 * Gives the user (bare JID) an affiliation. An occupant who may no longer stay (an outcast, or none in a
	 * members-only room) is removed with status 301 or 321; the others are shown with their new role.
	 */
	void setAffiliation(Room room, String user, String affiliation) {
		user = XmppServer.bare(user).toLowerCase(Locale.US);
		if (affiliation.equals("none")) {
			room.affiliations.remove(user);
		} else {
			room.affiliations.put(user, affiliation);
		}
		for (Occupant o : room.occupantsOf(user)) {
			if (affiliation.equals("outcast") || affiliation.equals("none") && room.bool(MEMBERSONLY)) {
				leave(room, o, affiliation.equals("outcast") ? "301" : "321");
			} else {
				o.role = room.role(affiliation);
				broadcast(room, o, null);
			}
		}
	}

	// ---- IQ ----

	private void iq(Room room, XmlElement iq) {
		String type = iq.attr("type");
		if (!"get".equals(type) && !"set".equals(type)) {
			return;
		}
		XmlElement q = iq.first();
		String ns = q == null ? "" : q.ns;
		String from = iq.attr("from");
		if (XmppServer.localOf(iq.attr("to")).isEmpty()) {
			service(iq, ns, from);
			return;
		}
		// An IQ addressed to an occupant (the room JID with a nick) gets feature-not-implemented.
		// XEP-0045 instead routes it to that occupant's real JID.
		if (room == null || XmppServer.resourceOf(iq.attr("to")) != null) {
			error(iq, room == null ? "item-not-found" : "feature-not-implemented");
			return;
		}
		String affiliation = room.affiliation(from);
		boolean occupant = room.occupant(from) != null;
		boolean admin = affiliation.equals("owner") || affiliation.equals("admin");
		if (ns.equals(XmppServer.DISCO_INFO)) {
			result(iq, roomInfo(room));
		} else if (ns.equals(XmppServer.DISCO_ITEMS)) {
			// the occupants, for those in the room or affiliated with it
			XmlElement items = new XmlElement("query", XmppServer.DISCO_ITEMS);
			for (Occupant o : occupant || !affiliation.equals("none") ? room.occupants.values()
					: new ArrayList<Occupant>()) {
				items.add(new XmlElement("item", XmppServer.DISCO_ITEMS).attr("jid", room.jid + "/" + o.nick));
			}
			result(iq, items);
		} else if (ns.equals(REGISTER)) {
			register(room, iq, q, from, affiliation);
		} else if (!occupant && !admin) {
			error(iq, "not-acceptable");
		} else if (ns.equals(OWNER)) {
			owner(room, iq, q, affiliation);
		} else if (ns.equals(ADMIN)) {
			admin(room, iq, q, affiliation, admin);
		} else {
			error(iq, "service-unavailable");
		}
	}

	/** disco on the service: its identity, and the rooms the user is affiliated with or in. */
	private void service(XmlElement iq, String ns, String from) {
		if (ns.equals(XmppServer.DISCO_INFO)) {
			result(iq, new XmlElement("query", XmppServer.DISCO_INFO)
					.add(new XmlElement("identity", XmppServer.DISCO_INFO).attr("category", "conference")
							.attr("type", "text").attr("name", "Chatrooms"))
					.add(new XmlElement("feature", XmppServer.DISCO_INFO).attr("var", MUC))
					.add(new XmlElement("feature", XmppServer.DISCO_INFO).attr("var", XmppServer.DISCO_INFO))
					.add(new XmlElement("feature", XmppServer.DISCO_INFO).attr("var", XmppServer.DISCO_ITEMS)));
		} else if (ns.equals(XmppServer.DISCO_ITEMS)) {
			XmlElement items = new XmlElement("query", XmppServer.DISCO_ITEMS);
			for (Room room : rooms.values()) {
				String a = room.affiliation(from);
				if (!room.locked && (a.equals("owner") || a.equals("admin") || a.equals("member")
						|| room.occupant(from) != null)) {
					items.add(new XmlElement("item", XmppServer.DISCO_ITEMS).attr("jid", room.jid).attr("name", room.name()));
				}
			}
			result(iq, items);
		} else {
			error(iq, "service-unavailable");
		}
	}

	private XmlElement roomInfo(Room room) {
		XmlElement q = new XmlElement("query", XmppServer.DISCO_INFO);
		q.add(new XmlElement("identity", XmppServer.DISCO_INFO).attr("category", "conference").attr("type", "text")
				.attr("name", room.name()));
		String[] features = {MUC, room.bool(MEMBERSONLY) ? "muc_membersonly" : "muc_open",
				room.bool("muc#roomconfig_moderatedroom") ? "muc_moderated" : "muc_unmoderated",
				room.text("muc#roomconfig_whois").equals("anyone") ? "muc_nonanonymous" : "muc_semianonymous",
				room.bool("muc#roomconfig_passwordprotectedroom") ? "muc_passwordprotected" : "muc_unsecured",
				room.bool("muc#roomconfig_persistentroom") ? "muc_persistent" : "muc_temporary",
				room.bool("muc#roomconfig_publicroom") ? "muc_public" : "muc_hidden"};
		for (String f : features) {
			q.add(new XmlElement("feature", XmppServer.DISCO_INFO).attr("var", f));
		}
		q.add(new XmlElement("x", DATA).attr("type", "result")
				.add(field("FORM_TYPE", "hidden", split(MUC + "#roominfo")))
				.add(field("muc#roominfo_description", "text-single", room.config.get("muc#roomconfig_roomdesc")))
				.add(field("muc#roominfo_subject", "text-single", Arrays.asList("")))
				.add(field("muc#roominfo_occupants", "text-single",
						Arrays.asList(Integer.toString(room.occupants.size())))));
		return q;
	}

	private void owner(Room room, XmlElement iq, XmlElement q, String affiliation) {
		XmlElement destroy = q.child("destroy", OWNER);
		XmlElement form = q.child("x", DATA);
		if (!affiliation.equals("owner")) {
			error(iq, "forbidden");
		} else if ("get".equals(iq.attr("type"))) {
			XmlElement x = new XmlElement("x", DATA).attr("type", "form")
					.add(field("FORM_TYPE", "hidden", split(MUC + "#roomconfig")));
			for (String[] f : FIELDS) {
				List<String> values = new ArrayList<String>(room.config.get(f[0]));
				if (f[0].equals(ROOMOWNERS)) {
					for (Map.Entry<String, String> a : room.affiliations.entrySet()) {
						if (a.getValue().equals("owner")) {
							values.add(a.getKey());
						}
					}
				}
				XmlElement field = field(f[0], f[1], values);
				for (String option : f.length > 3 ? split(f[3]) : new ArrayList<String>()) {
					field.add(new XmlElement("option", DATA).attr("label", option)
							.add(new XmlElement("value", DATA).add(option)));
				}
				x.add(field);
			}
			result(iq, new XmlElement("query", OWNER).add(x));
		} else if (destroy != null) {
			// everyone is told, with the reason and the alternative room when given, and the room is gone
			XmlElement d = new XmlElement("destroy", USER).attr("jid", destroy.attr("jid"));
			if (destroy.child("reason", OWNER) != null) {
				d.add(new XmlElement("reason", USER).add(destroy.child("reason", OWNER).text()));
			}
			for (Occupant o : room.occupants.values()) {
				server.deliver(new XmlElement("presence", XmppServer.CLIENT).attr("type", "unavailable")
						.attr("from", room.jid + "/" + o.nick).attr("to", o.jid)
						.add(new XmlElement("x", USER).add(new XmlElement("item", USER).attr("affiliation", "none")
								.attr("role", "none")).add(d.copy())));
			}
			rooms.remove(room.jid);
			result(iq, null);
		} else if (form != null && "submit".equals(form.attr("type"))) {
			configure(room, form);
			result(iq, null);
		} else {
			// A form of type cancel gets bad-request and leaves the room unchanged, still locked
			// if it was. XEP-0045 has the service destroy a locked room whose owner cancels the
			// initial configuration.
			error(iq, "bad-request");
		}
	}

	/** Applies a submitted configuration; roomowners replaces the owners, by their bare JIDs. */
	private void configure(Room room, XmlElement form) {
		for (XmlElement f : form.elements()) {
			String var = f.attr("var");
			if (!f.name.equals("field") || !room.config.containsKey(var)) {
				continue;
			}
			List<String> values = new ArrayList<String>();
			for (XmlElement v : f.elements()) {
				if (v.name.equals("value")) {
					values.add(v.text());
				}
			}
			if (!var.equals(ROOMOWNERS)) {
				room.config.put(var, values);
			} else if (!values.isEmpty()) {
				List<String> owners = new ArrayList<String>();
				for (String v : values) {
					owners.add(XmppServer.bare(v.trim()).toLowerCase(Locale.US));
				}
				for (Map.Entry<String, String> a : new ArrayList<Map.Entry<String, String>>(room.affiliations.entrySet())) {
					if (a.getValue().equals("owner") && !owners.contains(a.getKey())) {
						setAffiliation(room, a.getKey(), "none");
					}
				}
				for (String owner : owners) {
					setAffiliation(room, owner, "owner");
				}
			}
		}
		room.locked = false;
	}

	/** Affiliation lists (get) and changes by JID or nick (set, owners and admins only). */
	private void admin(Room room, XmlElement iq, XmlElement q, String affiliation, boolean admin) {
		if ("get".equals(iq.attr("type"))) {
			XmlElement item = q.child("item", ADMIN);
			String wanted = item == null ? null : item.attr("affiliation");
			if (wanted == null || !AFFILIATIONS.contains(wanted)) {
				error(iq, "bad-request");
			} else if (affiliation.equals("none") || affiliation.equals("outcast")
					|| wanted.equals("outcast") && !admin) {
				error(iq, "forbidden");
			} else {
				XmlElement answer = new XmlElement("query", ADMIN);
				for (Map.Entry<String, String> a : room.affiliations.entrySet()) {
					if (a.getValue().equals(wanted)) {
						answer.add(new XmlElement("item", ADMIN).attr("affiliation", wanted).attr("jid", a.getKey()));
					}
				}
				result(iq, answer);
			}
			return;
		}
		// Any admin may set any affiliation here, owner and admin included, and may change an
		// owner's affiliation. XEP-0045 reserves granting and revoking owner and admin to owners.
		if (!admin) {
			error(iq, "forbidden");
			return;
		}
		for (XmlElement item : q.elements()) {
			Occupant byNick = item.attr("nick") == null ? null : room.occupants.get(item.attr("nick"));
			String user = item.attr("jid") != null ? item.attr("jid") : byNick != null ? byNick.jid : null;
			// Items are handled by affiliation only. A role change such as a kick or a grant of
			// voice, sent without an affiliation, gets bad-request here, while XEP-0045 supports
			// it.
			String wanted = item.attr("affiliation");
			if (user == null || wanted == null || !wanted.equals("none") && !AFFILIATIONS.contains(wanted)) {
				error(iq, "bad-request");
				return;
			}
			setAffiliation(room, user, wanted);
		}
		result(iq, null);
	}

	/** Room registration: the form asks for a nick; submitting it makes the user a member. */
	private void register(Room room, XmlElement iq, XmlElement q, String from, String affiliation) {
		XmlElement form = q == null ? null : q.child("x", DATA);
		if (!room.bool("x-muc#roomconfig_registration")) {
			error(iq, "not-allowed");
		} else if (affiliation.equals("outcast")) {
			error(iq, "forbidden");
		} else if ("get".equals(iq.attr("type"))) {
			XmlElement query = new XmlElement("query", REGISTER);
			if (!affiliation.equals("none")) {
				query.add(new XmlElement("registered", REGISTER));
			}
			query.add(new XmlElement("x", DATA).attr("type", "form")
					.add(field("FORM_TYPE", "hidden", split(MUC + "#register")))
					.add(field("muc#register_roomnick", "text-single", new ArrayList<String>())
							.add(new XmlElement("required", DATA))));
			result(iq, query);
		} else {
			String nick = null;
			for (XmlElement f : form == null ? new ArrayList<XmlElement>() : form.elements()) {
				if ("muc#register_roomnick".equals(f.attr("var")) && f.child("value", DATA) != null) {
					nick = f.child("value", DATA).text().trim();
				}
			}
			if (nick == null || nick.isEmpty()) {
				error(iq, "bad-request");
				return;
			}
			if (affiliation.equals("none")) {
				setAffiliation(room, from, "member");
			}
			result(iq, null);
		}
	}
}
