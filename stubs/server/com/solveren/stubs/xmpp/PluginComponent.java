/*
 * The server plugin of the XMPP stand-in (XmppServer), at the address appconfig.xml gives as
 * <openfire><plugin_address> (plugin.<domain>). In production an Openfire plugin; here it answers the IM
 * SDK's command messages, <mucmgr xmlns='http://wwww.solveren.com/muc-manager'> with command, roomJID and
 * userJID (';'-separated), with a message to the sender holding the same element and status "success"
 * (or "fail" with errorInfo):
 * - leaveDiscussion: the users lose their affiliation with the room (a user may remove itself, the room's
 *   owners and admins anyone), so an occupant among them leaves it with status 321;
 * - checkUserStatus: presence "jid:available" or "jid:unavailable" for each user.
 * Called under the server's lock.
 */
package com.solveren.stubs.xmpp;

final class PluginComponent {
	static final String NS = "http://wwww.solveren.com/muc-manager";

	private final XmppServer server;
	private final MucService muc;
	final String address;

	PluginComponent(XmppServer server, MucService muc, String address) {
		this.server = server;
		this.muc = muc;
		this.address = address;
	}

	private static String child(XmlElement e, String name) {
		XmlElement c = e.child(name, NS);
		return c == null ? "" : c.text().trim();
	}

	void handle(XmlElement m) {
		XmlElement in = m.name.equals("message") ? m.child("mucmgr", NS) : null;
		if (in == null) {
			return;
		}
		String command = child(in, "command");
		String roomJid = child(in, "roomJID");
		String[] users = child(in, "userJID").isEmpty() ? new String[0] : child(in, "userJID").split(";");
		String sender = XmppServer.bare(m.attr("from"));
		XmlElement out = new XmlElement("mucmgr", NS);
		String error = null;
		if (command.equals("leaveDiscussion")) {
			MucService.Room room = muc.room(roomJid);
			String affiliation = room == null ? "none" : room.affiliation(sender);
			boolean admin = affiliation.equals("owner") || affiliation.equals("admin");
			for (String user : users) {
				if (room == null) {
					error = "item-not-found";
				} else if (!admin && !XmppServer.bare(user).equalsIgnoreCase(sender)) {
					error = "forbidden";
				}
			}
			for (String user : error == null ? users : new String[0]) {
				muc.setAffiliation(room, user, "none");
			}
		} else if (command.equals("checkUserStatus")) {
			StringBuilder presence = new StringBuilder();
			for (String user : users) {
				presence.append(presence.length() > 0 ? ";" : "").append(user)
						.append(server.online(user) ? ":available" : ":unavailable");
			}
			out.add(new XmlElement("presence", NS).add(presence.toString()));
		} else {
			error = "unknown command";
		}
		out.add(new XmlElement("command", NS).add(command)).add(new XmlElement("roomJID", NS).add(roomJid))
				.add(new XmlElement("userJID", NS).add(child(in, "userJID")))
				.add(new XmlElement("status", NS).add(error == null ? "success" : "fail"));
		if (error != null) {
			out.add(new XmlElement("errorInfo", NS).add(error));
		}
		server.deliver(new XmlElement("message", XmppServer.CLIENT).attr("type", "normal").attr("from", address)
				.attr("to", m.attr("from")).add(out));
	}
}
