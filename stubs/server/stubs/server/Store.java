/*
 * Stand-in for the company server and the router service (test and development use only).
 * The in-memory row store: tables of rows keyed by id, loaded from the seed data file, the
 * relations that nest child rows into answers, the search filters and the XML answers.
 */
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {

	private final Map<String, LinkedHashMap<String, Row>> tables = new LinkedHashMap<>();
	private final Map<String, Integer> counters = new HashMap<>();

	/** The signed-in user whose call is being answered (a location tells a driver whether he has been there). */
	Row caller;

	/** Tables kept apart from the element they answer as. */
	static final Map<String, String> ELEMENT_OF = Map.of("prospect", "customer");

	// ---------------------------------------------------------------- dates

	static String now() {
		return date(new Date());
	}

	static String date(Date d) {
		return new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US).format(d);
	}

	/**
	 * Reads yyyyMMddHHmmss with any suffix, the app's MM/dd/yyyy with hh:mma or HHmm or no time, or
	 * epoch milliseconds; null when none.
	 */
	static Date parseDate(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		try {
			if (s.matches("\\d{14}[+-]\\d{4}.*")) {
				return new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US).parse(s.substring(0, 19));
			}
			if (s.matches("\\d{14}.*")) {
				return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(s.substring(0, 14));
			}
			if (s.matches("\\d{8}")) {
				return new SimpleDateFormat("yyyyMMdd", Locale.US).parse(s);
			}
			if (s.matches("\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}[AP]M")) {
				return new SimpleDateFormat("MM/dd/yyyy hh:mma", Locale.US).parse(s);
			}
			if (s.matches("\\d{2}/\\d{2}/\\d{4} \\d{4}")) {
				return new SimpleDateFormat("MM/dd/yyyy HHmm", Locale.US).parse(s);
			}
			if (s.matches("\\d{2}/\\d{2}/\\d{4}")) {
				return new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(s);
			}
			if (s.matches("\\d{10,13}")) {
				return new Date(Long.parseLong(s));
			}
		} catch (Exception ignored) {
			// not a date
		}
		return null;
	}

	private static final Pattern RELATIVE = Pattern.compile("today([+-]\\d+)?(?: (\\d{1,2}):(\\d{2}))?");

	/** Seed values written as "today", "today+2 08:00" or "today-5 14:30" become real dates. */
	private static String resolve(String value) {
		Matcher m = RELATIVE.matcher(value);
		if (!m.matches()) {
			return value;
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if (m.group(1) != null) {
			c.add(Calendar.DAY_OF_YEAR, Integer.parseInt(m.group(1)));
		}
		if (m.group(2) != null) {
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
			c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
		}
		return date(c.getTime());
	}

	// ---------------------------------------------------------------- loading and basic access

	void load(Path seed) throws IOException {
		Row root = Row.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
		if (root == null) {
			throw new IOException("Seed data file is empty: " + seed);
		}
		for (Row r : root.kids) {
			resolveDates(r);
			r.element = ELEMENT_OF.getOrDefault(r.table, r.table);
			put(r);
		}
		all("orders").forEach(this::keepFreightGroup);
		all("orders").forEach(this::keepCharges);
	}

	/**
	 * A seeded order's other charge total (its other charges), total charge (freight plus other
	 * charges) and pay (its freight charge) come with the currency fields the app reads beside them.
	 */
	private void keepCharges(Row order) {
		double other = 0;
		for (Row c : where("other_charge", "order_id", order.id())) {
			other += c.num("amount");
		}
		double freight = order.num("freight_charge");
		for (Map.Entry<String, Double> e : Map.of("otherchargetotal", other, "total_charge", freight + other, "pay_gross", freight).entrySet()) {
			String k = e.getKey();
			if (!order.has(k)) {
				order.set(k, String.format(Locale.US, "%.2f", e.getValue()));
			}
			if (!order.has(k + "_n")) {
				order.set(k + "_n", order.get(k)).set(k + "_c", "USD").set(k + "_d", now()).set(k + "_r", "1");
			}
		}
	}

	/** The server keeps a freight group for every order. */
	void keepFreightGroup(Row order) {
		if (first("freight_group", "lme_order_id", order.id()) == null) {
			put(new Row("freight_group").set("lme_order_id", order.id()));
		}
	}

	private static void resolveDates(Row r) {
		r.attrs.replaceAll((k, v) -> resolve(v));
		for (Row k : r.kids) {
			resolveDates(k);
		}
	}

	LinkedHashMap<String, Row> table(String name) {
		return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
	}

	List<Row> all(String table) {
		return new ArrayList<>(table(table).values());
	}

	Row get(String table, String id) {
		return id == null ? null : table(table).get(id);
	}

	/** Stores the row, giving it a new id when it has none. */
	Row put(Row r) {
		if (!r.has("id")) {
			r.set("id", nextId(r.table));
		}
		table(r.table).put(r.id(), r);
		return r;
	}

	Row remove(String table, String id) {
		return table(table).remove(id);
	}

	/**
	 * The next id in the table's own style: the most common letter prefix of its ids followed by
	 * the next number, zero-padded to the same width (CUST03 gives CUST04, 0100007 gives 0100008).
	 */
	synchronized String nextId(String table) {
		Map<String, Integer> prefixCount = new HashMap<>();
		for (String id : table(table).keySet()) {
			Matcher m = ID.matcher(id);
			if (m.matches()) {
				prefixCount.merge(m.group(1), 1, Integer::sum);
			}
		}
		String prefix = "";
		int best = 0;
		for (Map.Entry<String, Integer> e : prefixCount.entrySet()) {
			if (e.getValue() > best) {
				prefix = e.getKey();
				best = e.getValue();
			}
		}
		long max = counters.getOrDefault(table + "|" + prefix, 0);
		int width = 0;
		for (String id : table(table).keySet()) {
			Matcher m = ID.matcher(id);
			if (m.matches() && m.group(1).equals(prefix)) {
				max = Math.max(max, Long.parseLong(m.group(2)));
				width = Math.max(width, m.group(2).length());
			}
		}
		String next;
		do {
			max++;
			StringBuilder digits = new StringBuilder(String.valueOf(max));
			while (digits.length() < width) {
				digits.insert(0, '0');
			}
			next = prefix + digits;
		} while (table(table).containsKey(next));
		counters.put(table + "|" + prefix, (int) max);
		return next;
	}

	private static final Pattern ID = Pattern.compile("([A-Za-z]*)(\\d{1,12})");

	List<Row> where(String table, String field, String value) {
		List<Row> out = new ArrayList<>();
		for (Row r : table(table).values()) {
			if (r.get(field).equals(value)) {
				out.add(r);
			}
		}
		return out;
	}

	Row first(String table, String field, String value) {
		List<Row> rows = where(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	// ---------------------------------------------------------------- relations

	/** A child list nested into a row when it is answered. */
	static final class Rel {
		final String parent;
		final String name;
		final String childTable;
		final String childElement;
		/** Owned children carry the parent's id in this field; referenced rows are named by it. */
		final String field;
		final boolean owned;
		final Function<Row, List<Row>> custom;

		Rel(String parent, String name, String childTable, String childElement, String field, boolean owned,
				Function<Row, List<Row>> custom) {
			this.parent = parent;
			this.name = name;
			this.childTable = childTable;
			this.childElement = childElement;
			this.field = field;
			this.owned = owned;
			this.custom = custom;
		}
	}

	private final List<Rel> rels = new ArrayList<>();

	private void owned(String parent, String name, String child, String fk) {
		rels.add(new Rel(parent, name, child, child, fk, true, null));
	}

	/** The rows named by each of the parent's fields (comma separated). */
	private void ref(String parent, String name, String child, String fields) {
		ref(parent, name, child, child, fields);
	}

	private void ref(String parent, String name, String child, String element, String fields) {
		rels.add(new Rel(parent, name, child, element, fields, false, null));
	}

	private void custom(String parent, String name, String child, Function<Row, List<Row>> f) {
		rels.add(new Rel(parent, name, child, child, null, false, f));
	}

	/** Comments and contacts belong to a row by (parent_row_type, parent_row_id). */
	private void attached(String parent, String name, String child, String rowType) {
		custom(parent, name, child, p -> {
			List<Row> out = new ArrayList<>();
			for (Row c : where(child, "parent_row_id", p.id())) {
				if (c.get("parent_row_type").equals(rowType)) {
					out.add(c);
				}
			}
			return out;
		});
	}

	Store() {
		owned("orders", "stops", "stop", "order_id");
		ref("orders", "customer", "customer", "customer_id");
		owned("orders", "otherCharges", "other_charge", "order_id");
		custom("orders", "movements", "movement", o -> {
			Set<String> ids = new LinkedHashSet<>();
			for (Row s : sorted(where("stop", "order_id", o.id()), "order_sequence")) {
				ids.add(s.get("movement_id"));
			}
			return byIds("movement", ids);
		});
		ref("orders", "users", "users", "entered_user_id,operations_user");
		owned("orders", "freightGroup", "freight_group", "lme_order_id");
		attached("orders", "comments", "comments", "O");

		owned("movement", "stops", "stop", "movement_id");
		custom("movement", "orders", "orders", m -> {
			Set<String> ids = new LinkedHashSet<>();
			for (Row s : sorted(where("stop", "movement_id", m.id()), "movement_sequence")) {
				ids.add(s.get("order_id"));
			}
			return byIds("orders", ids);
		});
		ref("movement", "tractor", "tractor", "__tractor_id");
		ref("movement", "drivers", "driver", "__driver1_id,__driver2_id");
		ref("movement", "trailers", "trailer", "__trailer1_id,__trailer2_id,__trailer3_id");
		ref("movement", "carrier", "payee", "override_payee_id");
		ref("movement", "users", "users", "dispatcher_user_id,operations_user,fleet_manager");
		custom("movement", "mcUnit", "mc_unit", m -> where("mc_unit", "tractor_id", m.get("__tractor_id")).isEmpty()
				|| !m.has("__tractor_id") ? List.of() : where("mc_unit", "tractor_id", m.get("__tractor_id")).subList(0, 1));
		attached("movement", "comments", "comments", "M");

		owned("stop", "referenceNumbers", "reference_number", "stop_id");
		owned("stop", "stopNotes", "stop_note", "stop_id");
		ref("stop", "location", "location", "location_id");

		ref("customer", "salesperson", "salesperson", "salesperson_id");
		ref("customer", "users", "users", "sales_manager_id,operations_user");
		attached("customer", "contacts", "contact", "C");
		attached("customer", "comments", "comments", "C");
		ref("prospect", "salesperson", "salesperson", "salesperson_id");
		ref("prospect", "users", "users", "sales_manager_id,operations_user");
		attached("prospect", "contacts", "contact", "C");
		attached("prospect", "comments", "comments", "C");
		ref("location", "salesperson", "salesperson", "salesperson_id");
		attached("location", "comments", "comments", "L");
		attached("location", "contacts", "contact", "L");

		ref("users", "driver", "driver", u -> u.get("web_user_type").equals("D") ? "type_number" : "");
		ref("users", "payee", "payee", u -> u.get("web_user_type").equals("R") ? "type_number" : "");
		ref("users", "customer", "customer", u -> u.get("web_user_type").equals("C") ? "type_number" : "");
		attached("users", "comments", "comments", "U");

		owned("driver", "lanes", "driver_lane", "driver_id");
		ref("driver", "payee", "payee", "payee_id");
		ref("driver", "users", "users", "fleet_manager");
		attached("driver", "comments", "comments", "D");
		attached("driver", "contacts", "contact", "D");

		custom("tractor", "drivers", "driver", t -> {
			List<Row> out = new ArrayList<>();
			for (String f : new String[] {"driver1_id", "driver2_id"}) {
				Row d = get("driver", t.get(f));
				if (d != null) {
					out.add(d.copy().set("__name", f.substring(0, 7)));
				}
			}
			return out;
		});
		ref("tractor", "users", "users", "editDispatcher");
		attached("tractor", "comments", "comments", "T");
		attached("trailer", "comments", "comments", "E");

		attached("payee", "contacts", "contact", "P");
		attached("payee", "comments", "comments", "P");
		owned("payee", "drsPayee", "drs_payee", "id");

		ref("callin", "users", "users", "entered_by");
		ref("callin", "driver", "driver", "driver_id");
		ref("callin", "tractor", "tractor", "tractor_id");
		ref("callin", "carrier", "payee", "carrier", "payee_id");

		ref("rapid_alert_msg", "users", "users", "entered_by_userid");
		ref("mc_message", "users", "users", "mc_user_id");

		ref("carrier_offer", "order", "orders", "order_id");
		custom("carrier_offer", "stops", "stop", o -> sorted(where("stop", "order_id", o.get("order_id")), "order_sequence"));
		ref("carrier_offer", "movement", "movement", "movement_id");

		ref("prospect_action", "customer", "prospect", "customer", "customer_id");
		ref("prospect_action", "users", "users", "operations_user");
		ref("prospect_action", "salesperson", "salesperson", "salesperson_id");
		attached("prospect_action", "comments", "comments", "3");

		owned("edi_order", "stops", "edi_stop", "edi_order_id");
		ref("edi_order", "customer", "customer", "customer_id");
		owned("edi_order", "otherCharges", "edi_other_charge", "edi_order_id");
		owned("edi_order", "ediMapErrors", "edi_map_error", "edi_order_id");
		ref("edi_order", "ediorder_profile", "ediorder_profile", "profile_id");
		ref("edistatus", "customer", "customer", "customer_id");
		ref("edistatus", "edistatus_profile", "edistatus_profile", "profile_id");
		owned("edistatus", "batchHistory", "edi_batch_history", "edistatus_id");
		ref("edi_billing", "customer", "customer", "customer_id");
		owned("edi_billing", "edi_stop", "edi_stop", "edi_billing_id");
		owned("edi_billing", "other_charge_edi", "other_charge_edi", "edi_billing_id");
		ref("edi_billing", "edibilling_profile", "edibilling_profile", "profile_id");
		owned("edi_stop", "stopNotes", "edi_stop_note", "edi_stop_id");
		owned("edi_stop", "referenceNumbers", "edi_ref_number", "edi_stop_id");

		ref("driver_extra_pay", "driver", "driver", "driver_id");
		ref("driver_extra_pay", "payee", "payee", "payee_id");
		ref("driver_extra_pay", "deduct_code", "deduct_code", "deduct_code_id");
		ref("driver_extra_pay", "users", "users", "entered_user_id");

		attached("motoraccident", "comments", "comments", "O");
		attached("osd_hdr", "comments", "comments", "B");
		owned("avail_tract_detail", "contact", "contact", "avail_tract_id");
		ref("salesperson", "contact", "contact", "contact_id");
	}

	/** A reference whose field name depends on the parent row (users name their own record). */
	private void ref(String parent, String name, String child, Function<Row, String> field) {
		custom(parent, name, child, p -> {
			String f = field.apply(p);
			Row r = f.isEmpty() ? null : get(child, p.get(f));
			return r == null ? List.of() : List.of(r);
		});
	}

	List<Row> byIds(String table, Collection<String> ids) {
		List<Row> out = new ArrayList<>();
		for (String id : ids) {
			Row r = get(table, id);
			if (r != null && !out.contains(r)) {
				out.add(r);
			}
		}
		return out;
	}

	static List<Row> sorted(List<Row> rows, String field) {
		rows.sort(Comparator.comparingDouble(r -> r.num(field)));
		return rows;
	}

	List<Rel> relations(String table) {
		List<Rel> out = new ArrayList<>();
		for (Rel r : rels) {
			if (r.parent.equals(table)) {
				out.add(r);
			}
		}
		return out;
	}

	List<Row> children(Rel rel, Row parent) {
		if (rel.custom != null) {
			return rel.custom.apply(parent);
		}
		if (rel.owned) {
			List<Row> rows = where(rel.childTable, rel.field, parent.id());
			String seq = rel.childTable.equals("stop")
					? (parent.table.equals("orders") ? "order_sequence" : "movement_sequence") : "id";
			return sorted(rows, seq);
		}
		List<String> ids = new ArrayList<>();
		for (String f : rel.field.split(",")) {
			if (parent.has(f)) {
				ids.add(parent.get(f));
			}
		}
		return byIds(rel.childTable, ids);
	}

	// ---------------------------------------------------------------- answers

	/** A copy of the row with its related rows nested, down to the given depth. */
	Row tree(Row row, int depth) {
		return tree(row, depth, new HashSet<>());
	}

	private Row tree(Row row, int depth, Set<String> seen) {
		Row out = row.copy();
		out.attrs.remove("password");
		Derived.add(this, out);
		if (depth <= 0) {
			return out;
		}
		Set<String> path = new HashSet<>(seen);
		path.add(row.table);
		for (Rel rel : relations(row.table)) {
			if (path.contains(rel.childTable)) {
				continue;
			}
			for (Row c : children(rel, row)) {
				Row t = tree(c, depth - 1, path);
				t.element = rel.childElement.equals(rel.childTable) ? ELEMENT_OF.getOrDefault(c.table, c.element)
						: rel.childElement;
				if (!t.attrs.containsKey("__name") || !rel.childTable.equals("driver")) {
					t.attrs.put("__name", rel.name);
				}
				out.kids.add(t);
			}
		}
		return out;
	}

	static String xml(Row root) {
		StringBuilder b = new StringBuilder(Row.DECLARATION);
		root.write(b, root.attrs.containsKey("__name") ? root.attrs.get("__name") : root.element);
		return b.toString();
	}

	/** A single row answered as its own root element. */
	String one(Row row, int depth) {
		Row t = tree(row, depth);
		t.attrs.put("__name", t.element);
		return xml(t);
	}

	/** Rows answered as a list, each with its related rows. */
	String list(Collection<Row> rows, int depth) {
		Row list = new Row("list");
		for (Row r : rows) {
			Row t = tree(r, depth);
			t.attrs.put("__name", t.element);
			list.kids.add(t);
		}
		return xml(list);
	}

	/** Rows answered as a list exactly as given (already built). */
	static String plainList(Collection<Row> rows) {
		Row list = new Row("list");
		for (Row r : rows) {
			Row t = r.copy();
			if (!t.attrs.containsKey("__name")) {
				t.attrs.put("__name", t.element);
			}
			list.kids.add(t);
		}
		return xml(list);
	}

	// ---------------------------------------------------------------- saving bodies

	/**
	 * Saves a row read from a request body: new rows get an id, existing rows take the sent fields.
	 * Nested rows that a relation describes are saved into their own tables (owned rows get the
	 * parent's id); other nested rows stay with the row.
	 */
	Row save(String table, Row body) {
		String id = body.get("id");
		Row row = id.isEmpty() ? null : get(table, id);
		if (row == null) {
			row = new Row(table, ELEMENT_OF.getOrDefault(table, table));
		}
		Set<String> fields = fields(table);
		for (Map.Entry<String, String> e : body.attrs.entrySet()) {
			String k = e.getKey();
			if (!k.equals("__name") && !(k.equals("id") && e.getValue().isEmpty())
					&& !(k.endsWith("_n") && body.attrs.containsKey(k.substring(0, k.length() - 2)))) {
				row.attrs.put(k, kept(e.getValue()));
			}
			// An amount sent with its _n value, or one the table keeps with a currency code, gets the
			// code and rate the app reads beside it, and as _n the amount itself (one currency at rate
			// 1): an _n sent beside its amount may be the row's old value and is not kept.
			if (body.attrs.containsKey(k + "_n") || fields.contains(k + "_c")) {
				row.set(k + "_n", row.get(k));
				if (!row.has(k + "_c")) {
					row.set(k + "_c", "USD").set(k + "_r", "1");
				}
			}
		}
		put(row);
		List<Row> others = new ArrayList<>();
		for (Row kid : body.kids) {
			Rel rel = relationFor(table, kid);
			if (rel == null) {
				others.add(kid);
			} else if (rel.owned) {
				kid.set(rel.field, row.id());
				save(rel.childTable, kid);
			} else if (rel.custom == null && kid.has("id")) {
				save(rel.childTable, kid);
			} else if (rel.custom != null && kid.has("id") && get(rel.childTable, kid.id()) != null) {
				save(rel.childTable, kid);
			}
		}
		if (!others.isEmpty()) {
			row.kids.clear();
			row.kids.addAll(others);
		}
		return row;
	}

	/** A date sent as the app shows it (MM/dd/yyyy...) is kept as the server keeps dates. */
	private static String kept(String value) {
		Date d = value.matches("\\d{2}/\\d{2}/\\d{4}.*") ? parseDate(value) : null;
		return d == null ? value : date(d);
	}

	private Rel relationFor(String table, Row kid) {
		String name = kid.get("__name");
		for (Rel rel : relations(table)) {
			if (rel.name.equals(name) || (name.isEmpty() && (rel.childElement.equals(kid.element)
					|| ELEMENT_OF.getOrDefault(rel.childTable, rel.childTable).equals(kid.element)))) {
				return rel;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- searching

	/**
	 * Whether the row passes every filter. Keys may name a related row ("origin.city_name",
	 * "customer.name"); values may start with an operator (<>, >=, <=, >, <) or hold * or %
	 * wildcards; a comma list matches any of its values. Keys no row of the table carries are
	 * ignored (paging and option parameters).
	 */
	boolean matches(Row row, Map<String, String> filters, Set<String> known) {
		for (Map.Entry<String, String> f : filters.entrySet()) {
			String key = f.getKey();
			String want = f.getValue();
			if (want == null || want.isEmpty()) {
				continue;
			}
			int dot = key.indexOf('.');
			if (dot > 0) {
				List<Row> related = related(row, key.substring(0, dot));
				if (related == null) {
					continue;
				}
				boolean any = false;
				for (Row r : related) {
					any |= test(r.get(key.substring(dot + 1)), want);
				}
				if (!any) {
					return false;
				}
			} else if (known.contains(key) && !test(row.get(key), want)) {
				return false;
			}
		}
		return true;
	}

	/** The fields any row of the table carries, plus the derived ones. */
	Set<String> fields(String table) {
		Set<String> out = new HashSet<>();
		for (Row r : table(table).values()) {
			Row d = r.copy();
			Derived.add(this, d);
			out.addAll(d.attrs.keySet());
		}
		return out;
	}

	/** The related rows a dotted filter key names, with their derived fields. */
	private List<Row> related(Row row, String name) {
		List<Row> rows = null;
		List<Row> stops = stopsOf(row);
		if (name.equals("origin") || name.equals("shipper")) {
			rows = stops.isEmpty() ? List.of() : List.of(stops.get(0));
		} else if (name.equals("destination") || name.equals("consignee")) {
			rows = stops.isEmpty() ? List.of() : List.of(stops.get(stops.size() - 1));
		} else {
			for (Rel rel : relations(row.table)) {
				if (rows == null && (rel.name.equals(name) || rel.childTable.equals(name))) {
					rows = children(rel, row);
				}
			}
		}
		if (rows == null) {
			return null;
		}
		List<Row> out = new ArrayList<>();
		for (Row r : rows) {
			Row d = r.copy();
			Derived.add(this, d);
			out.add(d);
		}
		return out;
	}

	/**
	 * The quick search also looks at the rows a row refers to (an order's customer name) and at
	 * its stops with their locations (a shipper's or consignee's name and city).
	 */
	boolean quickDeep(Row row, String q) {
		if (quick(row, q)) {
			return true;
		}
		for (Row st : stopsOf(row)) {
			Row d = st.copy();
			Derived.add(this, d);
			if (quick(d, q)) {
				return true;
			}
		}
		for (Rel rel : relations(row.table)) {
			if (!rel.owned && rel.custom == null) {
				for (Row c : children(rel, row)) {
					if (quick(c, q)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	List<Row> stopsOf(Row row) {
		if (row.table.equals("orders")) {
			return sorted(where("stop", "order_id", row.id()), "order_sequence");
		}
		if (row.table.equals("movement")) {
			return sorted(where("stop", "movement_id", row.id()), "movement_sequence");
		}
		return List.of();
	}

	static boolean test(String value, String want) {
		want = want.trim();
		if (want.contains(",") && !want.startsWith("<") && !want.startsWith(">")) {
			for (String w : want.split(",")) {
				if (test(value, w)) {
					return true;
				}
			}
			return false;
		}
		for (String op : new String[] {"<>", ">=", "<=", ">", "<", "="}) {
			if (want.startsWith(op)) {
				int c = compare(value, want.substring(op.length()).trim());
				switch (op) {
					case "<>": return c != 0;
					case ">=": return c >= 0;
					case "<=": return c <= 0;
					case ">": return c > 0;
					case "<": return c < 0;
					default: return c == 0;
				}
			}
		}
		if (want.contains("*") || want.contains("%")) {
			String regex = Pattern.quote(want.toLowerCase(Locale.ROOT)).replace("*", "\\E.*\\Q").replace("%", "\\E.*\\Q");
			return value.toLowerCase(Locale.ROOT).matches(regex);
		}
		Date dv = value.matches("\\d{14}.*|\\d{8}") ? parseDate(value) : null;
		Date dw = want.matches("\\d{14}.*|\\d{8}") ? parseDate(want) : null;
		if (dv != null && dw != null) {
			// A date matches any time on the same day.
			SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
			return day.format(dv).equals(day.format(dw));
		}
		return value.equalsIgnoreCase(want);
	}

	private static int compare(String a, String b) {
		Date da = parseDate(a);
		Date db = parseDate(b);
		if (da != null && db != null) {
			return da.compareTo(db);
		}
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareToIgnoreCase(b);
		}
	}

	/** Rows whose id or any name-like field contains the text (the ?q= quick search). */
	static boolean quick(Row row, String q) {
		String needle = q.trim().toLowerCase(Locale.ROOT);
		if (needle.isEmpty()) {
			return true;
		}
		for (Map.Entry<String, String> e : row.attrs.entrySet()) {
			String k = e.getKey();
			if ((k.equals("id") || k.contains("name") || k.equals("descr") || k.endsWith("_id") || k.contains("city")
					|| k.equals("blnum") || k.equals("consignee_refno") || k.equals("report_no")) && e.getValue().toLowerCase(Locale.ROOT).contains(needle)) {
				return true;
			}
		}
		return false;
	}
}
