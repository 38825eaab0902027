/*
 * Stand-in for the company server and the router service (test and development use only).
 * One HTTP exchange: the decoded path, query parameters and body, and the ways to answer it.
 */
package stubs.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

final class Http {

	final HttpExchange ex;
	final String method;
	/** Path segments after the context (/ws or /router), decoded. */
	final List<String> seg = new ArrayList<>();
	final Map<String, List<String>> query = new LinkedHashMap<>();
	final byte[] body;
	private boolean answered;

	Http(HttpExchange ex) throws IOException {
		this.ex = ex;
		this.method = ex.getRequestMethod().toUpperCase();
		String path = ex.getRequestURI().getRawPath().substring(ex.getHttpContext().getPath().length());
		for (String s : path.split("/")) {
			if (!s.isEmpty()) {
				seg.add(decode(s));
			}
		}
		try (InputStream in = ex.getRequestBody()) {
			this.body = in.readAllBytes();
		}
		String raw = ex.getRequestURI().getRawQuery();
		// A form body's fields are read as parameters, as those of the query are.
		if (header("Content-Type").startsWith("application/x-www-form-urlencoded")) {
			raw = raw == null ? text() : raw + "&" + text();
		}
		if (raw != null) {
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
				query.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	String seg(int i) {
		return i < seg.size() ? seg.get(i) : "";
	}

	int size() {
		return seg.size();
	}

	/** The path from segment i on, joined with "/". */
	String rest(int i) {
		return i >= seg.size() ? "" : String.join("/", seg.subList(i, seg.size()));
	}

	String param(String key) {
		List<String> v = query.get(key);
		return v == null || v.isEmpty() ? "" : v.get(0);
	}

	List<String> params(String key) {
		List<String> v = query.get(key);
		return v == null ? List.of() : v;
	}

	/** The first value of each parameter. */
	Map<String, String> flatQuery() {
		Map<String, String> out = new LinkedHashMap<>();
		for (Map.Entry<String, List<String>> e : query.entrySet()) {
			out.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
		}
		return out;
	}

	String text() {
		return new String(body, StandardCharsets.UTF_8);
	}

	/** The body read as a row, or null when there is none. */
	Row row() {
		return Row.parse(text());
	}

	String header(String name) {
		String v = ex.getRequestHeaders().getFirst(name);
		return v == null ? "" : v;
	}

	/** The app's company-id header, named for its maker, found by the end of its name. */
	String headerEndingWith(String suffix) {
		for (String name : ex.getRequestHeaders().keySet()) {
			if (name != null && name.toLowerCase().endsWith(suffix.toLowerCase())) {
				return ex.getRequestHeaders().getFirst(name);
			}
		}
		return "";
	}

	boolean answered() {
		return answered;
	}

	void xml(int code, String xml) throws IOException {
		send(code, "application/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	void text(int code, String text) throws IOException {
		send(code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	void empty(int code) throws IOException {
		answered = true;
		ex.sendResponseHeaders(code, -1);
		ex.close();
	}

	void send(int code, String type, byte[] data) throws IOException {
		answered = true;
		if (code == 204 || data.length == 0) {
			empty(code);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	@Override
	public String toString() {
		return method + " /" + String.join("/", seg) + (query.isEmpty() ? "" : " " + Arrays.toString(query.entrySet().toArray()));
	}
}
