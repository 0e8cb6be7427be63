/*
 * Holds one XML element as name, namespace, ordered attributes and a mixed list of child elements
 * and text strings. parse wraps a fragment in a jabber:client root so that unprefixed stanzas get
 * that namespace, read builds the tree recursively from a pull parser sitting on a start tag, and
 * toString writes the tree back, declaring xmlns only where an element's namespace differs from
 * its parent's.
 */
package com.solveren.stubs.xmpp;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A parsed XML element for the XMPP server stand-in (XmppServer): name, namespace, attributes and
 * children (elements or text), so that stanzas, custom children included, can be read, changed and
 * written back out.
 */
public class XmlElement {
	private static final String XML_NS = "http://www.w3.org/XML/1998/namespace";

	public final String name;
	public final String ns;
	public final Map<String, String> attrs = new LinkedHashMap<String, String>();
	public final List<Object> children = new ArrayList<Object>();

	public XmlElement(String name, String ns) {
		this.name = name;
		this.ns = ns;
	}

	public static XmlPullParser newParser(Reader in) throws XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in);
		return parser;
	}

	/** Parses one stanza; an element without a namespace is taken as jabber:client. */
	public static XmlElement parse(String xml) {
		try {
			XmlPullParser p = newParser(new StringReader("<w xmlns='jabber:client'>" + xml + "</w>"));
			p.nextTag();
			p.nextTag();
			return read(p);
		} catch (Exception e) {
			throw new IllegalArgumentException("bad XML: " + xml, e);
		}
	}

	/** Reads the element whose start tag the parser is on, up to and including its end tag. */
	public static XmlElement read(XmlPullParser p) throws XmlPullParserException, IOException {
		XmlElement e = new XmlElement(p.getName(), p.getNamespace());
		for (int i = 0; i < p.getAttributeCount(); i++) {
			String key = p.getAttributeName(i);
			e.attrs.put(XML_NS.equals(p.getAttributeNamespace(i)) ? "xml:" + key : key, p.getAttributeValue(i));
		}
		while (true) {
			int event = p.next();
			if (event == XmlPullParser.START_TAG) {
				e.children.add(read(p));
			} else if (event == XmlPullParser.TEXT) {
				e.children.add(p.getText());
			} else if (event == XmlPullParser.END_TAG) {
				return e;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new IOException("stream ended inside <" + e.name + ">");
			}
		}
	}

	public String attr(String key) {
		return attrs.get(key);
	}

	public XmlElement attr(String key, String value) {
		if (value == null) {
			attrs.remove(key);
		} else {
			attrs.put(key, value);
		}
		return this;
	}

	public XmlElement add(Object child) {
		children.add(child);
		return this;
	}

	/** The first child element, or null. */
	public XmlElement first() {
		for (Object o : children) {
			if (o instanceof XmlElement) {
				return (XmlElement) o;
			}
		}
		return null;
	}

	/** The first child element with this name and namespace (ns null: any), or null. */
	public XmlElement child(String name, String ns) {
		for (Object o : children) {
			if (o instanceof XmlElement) {
				XmlElement c = (XmlElement) o;
				if (c.name.equals(name) && (ns == null || ns.equals(c.ns))) {
					return c;
				}
			}
		}
		return null;
	}

	public List<XmlElement> elements() {
		List<XmlElement> list = new ArrayList<XmlElement>();
		for (Object o : children) {
			if (o instanceof XmlElement) {
				list.add((XmlElement) o);
			}
		}
		return list;
	}

	public String text() {
		StringBuilder sb = new StringBuilder();
		for (Object o : children) {
			if (o instanceof String) {
				sb.append(o);
			}
		}
		return sb.toString();
	}

	public XmlElement copy() {
		XmlElement e = new XmlElement(name, ns);
		e.attrs.putAll(attrs);
		for (Object o : children) {
			e.children.add(o instanceof XmlElement ? ((XmlElement) o).copy() : o);
		}
		return e;
	}

	/** The XML as sent on a client stream (default namespace jabber:client). */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		write(sb, "jabber:client");
		return sb.toString();
	}

	private void write(StringBuilder sb, String parentNs) {
		sb.append('<').append(name);
		if (!ns.equals(parentNs)) {
			sb.append(" xmlns='").append(escape(ns)).append('\'');
		}
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			sb.append(' ').append(a.getKey()).append("='").append(escape(a.getValue())).append('\'');
		}
		if (children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (Object o : children) {
			if (o instanceof XmlElement) {
				((XmlElement) o).write(sb, ns);
			} else {
				sb.append(escape((String) o));
			}
		}
		sb.append("</").append(name).append('>');
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
}
