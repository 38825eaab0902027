/*
 * Stand-in for the company server and the router service (test and development use only).
 * One row of a table: the element name, its fields as attributes, nested rows and optional text,
 * with reading from and writing to the XML shape the app sends and receives.
 */
package stubs.server;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Row {

	/** Store table; usually the element name (prospects are stored apart but answer as customer). */
	String table;
	/** Element name used when the row is written. */
	String element;
	final LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
	/** Nested rows kept as they came (those no relation of the table describes). */
	final List<Row> kids = new ArrayList<>();
	/** Text content, for the few elements that carry it (mobile-comm packets, image file names). */
	String text;

	Row(String table) {
		this.table = table;
		this.element = table;
	}

	Row(String table, String element) {
		this.table = table;
		this.element = element;
	}

	String get(String key) {
		String v = attrs.get(key);
		return v == null ? "" : v;
	}

	boolean has(String key) {
		return !get(key).isEmpty();
	}

	Row set(String key, String value) {
		attrs.put(key, value == null ? "" : value);
		return this;
	}

	String id() {
		return get("id");
	}

	boolean isYes(String key) {
		String v = get(key);
		return v.equalsIgnoreCase("Y") || v.equalsIgnoreCase("true");
	}

	double num(String key) {
		try {
			return Double.parseDouble(get(key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	Row copy() {
		Row r = new Row(table, element);
		r.attrs.putAll(attrs);
		r.text = text;
		for (Row k : kids) {
			r.kids.add(k.copy());
		}
		return r;
	}

	Row kid(String element) {
		for (Row k : kids) {
			if (k.element.equals(element)) {
				return k;
			}
		}
		return null;
	}

	String kidText(String element) {
		Row k = kid(element);
		return k == null || k.text == null ? "" : k.text.trim();
	}

	// ---------------------------------------------------------------- reading

	/**
	 * Reads an XML document into its root row. Falls back to a plain attribute scan when the body
	 * is not well-formed (the app builds some bodies by hand).
	 */
	static Row parse(String xml) {
		if (xml == null || xml.trim().isEmpty()) {
			return null;
		}
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newDefaultInstance();
			f.setExpandEntityReferences(false);
			Element root = f.newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)))
					.getDocumentElement();
			return fromElement(root);
		} catch (Exception e) {
			return scan(xml);
		}
	}

	static Row fromElement(Element e) {
		Row r = new Row(e.getTagName());
		NamedNodeMap map = e.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			Node a = map.item(i);
			r.attrs.put(a.getNodeName(), clean(a.getNodeValue()));
		}
		StringBuilder text = new StringBuilder();
		NodeList nodes = e.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				r.kids.add(fromElement((Element) n));
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		if (!text.toString().trim().isEmpty()) {
			r.text = text.toString().trim();
		}
		return r;
	}

	private static final Pattern TAG = Pattern.compile("<\\s*([A-Za-z_][\\w.-]*)([^>]*?)/?>");
	private static final Pattern ATTR = Pattern.compile("([A-Za-z_][\\w.:-]*)\\s*=\\s*\"([^\"]*)\"");

	/** The first element with its attributes; for bodies a real parser refuses. */
	private static Row scan(String xml) {
		Matcher m = TAG.matcher(xml);
		while (m.find()) {
			if (m.group(1).equals("xml")) {
				continue;
			}
			Row r = new Row(m.group(1));
			Matcher a = ATTR.matcher(m.group(2));
			while (a.find()) {
				r.attrs.put(a.group(1), clean(unescape(a.group(2))));
			}
			return r;
		}
		return null;
	}

	private static String unescape(String s) {
		Matcher m = Pattern.compile("&#(x?)([0-9A-Fa-f]+);").matcher(s);
		StringBuilder b = new StringBuilder();
		while (m.find()) {
			int cp = Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16);
			m.appendReplacement(b, Matcher.quoteReplacement(new String(Character.toChars(cp))));
		}
		m.appendTail(b);
		return b.toString().replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/** The app writes a missing value as the text null (and form builders as NULL). */
	private static String clean(String v) {
		return v == null || v.equals("null") || v.equals("NULL") ? "" : v;
	}

	// ---------------------------------------------------------------- writing

	static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	/** Writes the element with __name first, then the other fields, then nested rows. */
	void write(StringBuilder b, String name) {
		b.append('<').append(element).append(" __name=\"").append(escape(name)).append('"');
		for (Map.Entry<String, String> e : attrs.entrySet()) {
			if (!e.getKey().equals("__name")) {
				b.append(' ').append(e.getKey()).append("=\"").append(escape(e.getValue())).append('"');
			}
		}
		if (kids.isEmpty() && text == null) {
			b.append("/>");
			return;
		}
		b.append('>');
		if (text != null) {
			b.append(escape(text));
		}
		for (Row k : kids) {
			k.write(b, k.attrs.containsKey("__name") ? k.attrs.get("__name") : k.element);
		}
		b.append("</").append(element).append('>');
	}

	static String escape(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				case '\n': b.append("&#10;"); break;
				case '\r': b.append("&#13;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		write(b, element);
		return b.toString();
	}
}
