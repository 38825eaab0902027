/*
 * Stand-in for the company server and the router service (test and development use only).
 * The company server under /ws: sign-in and tokens, /metadata built from the signed-in user, the
 * generic row endpoints over the stored tables, and the hand-off to Actions for the endpoints with
 * logic of their own.
 */
package stubs.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

final class CompanyServer implements HttpHandler {

	/** A signed-in caller: a user, or a carrier driver signed in with a load PIN. */
	static final class Session {
		final Row user;
		final Row pin;

		Session(Row user, Row pin) {
			this.user = user;
			this.pin = pin;
		}

		String type() {
			return user == null ? "" : user.get("web_user_type");
		}

		/** The driver, payee or customer code of the user (for a PIN, the carrier's payee). */
		String code() {
			return pin != null ? pin.get("payee_id") : user == null ? "" : user.get("type_number");
		}

		String userId() {
			return user == null ? "" : user.id();
		}
	}

	/** URL resource (first one or two path segments) to stored table. */
	static final Map<String, String> TABLES = new LinkedHashMap<>();

	static {
		String[][] map = {
			{"orders/orderPostHist", "order_post_hist"}, {"orders", "orders"}, {"movements", "movement"},
			{"customers", "customer"}, {"locations", "location"}, {"drivers/application", "driver_application"},
			{"drivers", "driver"}, {"tractors", "tractor"}, {"trailers", "trailer"}, {"carriers", "payee"},
			{"payees", "payee"}, {"users", "users"}, {"carrierDriver/mobileMessage", "order_post_hist"},
			{"carrierDriver", "carrier_driver"}, {"equipmentPreferences", "drs_payee_equip"}, {"pnnLane", "pnn_lane"},
			{"availableTractors", "avail_tract_detail"}, {"equipStatus", "equipstatus"},
			{"motorAccidents", "motoraccident"}, {"serviceFailures", "servicefail"}, {"osd/header", "osd_hdr"},
			{"osd/detail", "osd_dtl"}, {"crm/prospects", "prospect"}, {"crm/prospectActions", "prospect_action"},
			{"crm/callListProfiles", "call_list_profile"}, {"contacts", "contact"}, {"comments", "comments"},
			{"ediOrder", "edi_order"}, {"edi_order", "edi_order"}, {"ediStatus", "edistatus"}, {"ediBilling", "edi_billing"},
			{"ediStops", "edi_stop"}, {"salespersons", "salesperson"}, {"callins", "callin"},
			{"mcmessages/units", "mc_unit"}, {"mcmessages/forms", "mc_form"}, {"mcmessages/positions", "mc_position"},
			{"mcmessages", "mc_message"}, {"locationRatings", "location_rating"}, {"stops", "stop"},
			{"settlements", "settlement"}, {"otherCharges/codes", "charge_code"}, {"payroll/deductCodes", "deduct_code"},
			{"wires/wireServiceCodes", "wirecode"}, {"wires", "unposted_wire"}, {"carrierOffers", "carrier_offer"},
			{"dispatch/quotes", "quote"}, {"alerts/messages", "rapid_alert_msg"}, {"links", "mobile_link"},
			{"handling_requirement", "handling_requirement"}, {"currency/currencyTypes", "currency_type"},
			{"availableLoads/states", "state"}, {"availableLoads/equipmentType", "www_equipment_type"},
			{"vitalSigns/profiles", "daily_snap_profile"}, {"vitalSigns/brokerage/profiles", "daily_brok_profile"},
		};
		for (String[] m : map) {
			TABLES.put(m[0], m[1]);
		}
	}

	final StandInServer server;
	final Store store;
	final Map<String, Session> sessions = new HashMap<>();
	final Actions actions;

	CompanyServer(StandInServer server, Store store) {
		this.server = server;
		this.store = store;
		this.actions = new Actions(this);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Http h = new Http(ex);
		try {
			synchronized (store) {
				route(h);
			}
			if (!h.answered()) {
				h.text(404, "No such resource: " + h);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!h.answered()) {
				h.text(500, "Server error: " + e);
			}
		} finally {
			server.log(h);
			ex.close();
		}
	}

	private void route(Http h) throws IOException {
		String first = h.seg(0);
		if (first.equals("users") && h.size() == 2 && signedOutCall(h)) {
			return;
		}
		Session s = session(h);
		if (first.equals("metadata") && h.size() == 1) {
			h.xml(200, metadata(s, h.headerEndingWith(".CompanyID")));
			return;
		}
		if (s == null && (first.equals("vitalSigns") && h.seg(h.size() - 1).equals("image")
				|| first.equals("links") && h.seg(2).equals("icon") || first.equals("comments") && h.seg(2).equals("thumbnail"))) {
			// Vital signs charts, link icons and comment thumbnails are fetched by the image
			// loaders, which send no token.
			s = new Session(null, null);
		}
		if (s == null && (first.equals("drivers") && h.seg(1).equals("application") || first.equals("cities"))) {
			// Driver job applications (and their city lookups) come from the welcome screen, before
			// anyone signs in.
			s = new Session(null, null);
		}
		if (s == null) {
			h.text(401, "Not signed in.");
			return;
		}
		store.caller = s.user;
		if (actions.handle(h, s)) {
			return;
		}
		generic(h, s);
	}

	// ---------------------------------------------------------------- sign-in

	Session session(Http h) {
		String auth = h.header("Authorization");
		if (!auth.startsWith("Token ")) {
			return null;
		}
		return sessions.get(auth.substring(6).trim());
	}

	private String newToken(Session s) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, s);
		return token;
	}

	/** The sign-in family, which works without a token. Returns false for other /users/<x>. */
	private boolean signedOutCall(Http h) throws IOException {
		switch (h.seg(1)) {
			case "login": {
				String auth = h.header("Authorization");
				Row user = null;
				if (auth.startsWith("Basic ")) {
					String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
					int colon = pair.indexOf(':');
					user = colon < 0 ? null : userFor(pair.substring(0, colon));
					if (user != null && !user.get("password").equals(pair.substring(colon + 1))) {
						user = null;
					}
				}
				if (user == null) {
					h.text(401, "Invalid user name or password.");
				} else {
					h.text(200, newToken(new Session(user, null)));
				}
				return true;
			}
			case "loginWithPIN": {
				Row pin = store.first("mobile_move_pin", "pin", h.param("pin"));
				if (pin == null) {
					h.text(401, "PIN not found.");
				} else {
					h.text(200, newToken(new Session(store.get("users", pin.get("user_id")), pin)));
				}
				return true;
			}
			case "loginFromVendor": {
				Row user = null;
				for (Row v : store.where("vendor_session", "session_id", h.param("sessionId"))) {
					if (v.get("vendor").equalsIgnoreCase(h.param("vendor")) && v.get("database").equals(h.param("database"))
							&& v.get("user_id").equalsIgnoreCase(h.param("userName"))) {
						user = userFor(v.get("user_id"));
					}
				}
				if (user == null) {
					h.text(401, "Vendor session not recognised.");
				} else {
					h.text(200, newToken(new Session(user, null)));
				}
				return true;
			}
			case "forgotPassword": {
				Row user = store.first("users", "email_address", h.param("emailAddress"));
				if (user == null) {
					h.text(406, "No user has the email address " + h.param("emailAddress") + ".");
				} else {
					Row reset = new Row("password_reset").set("token", UUID.randomUUID().toString())
							.set("user_id", user.id()).set("entered_date", Store.now());
					store.put(reset);
					h.text(200, "Password reset instructions were sent to " + user.get("email_address") + ".");
				}
				return true;
			}
			case "resetPassword": {
				Row reset = store.first("password_reset", "token", h.param("token"));
				Row user = reset == null ? null : store.get("users", reset.get("user_id"));
				if (user == null) {
					h.text(406, "The password reset link is not valid.");
				} else if (h.param("newPassword").isEmpty() || !h.param("newPassword").equals(h.param("confirmPassword"))) {
					h.text(406, "The passwords do not match.");
				} else {
					user.set("password", h.param("newPassword"));
					store.remove("password_reset", reset.id());
					h.text(200, "Your password has been changed.");
				}
				return true;
			}
			default:
				return false;
		}
	}

	private Row userFor(String login) {
		for (Row u : store.all("users")) {
			if (u.id().equalsIgnoreCase(login)) {
				return u;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- metadata

	/**
	 * The metadata document; without a signed-in caller it has no users element. Its companyId is
	 * the company the caller asks for (the company-ID header) when that company is stored, else
	 * the signed-in user's company.
	 */
	String metadata(Session s, String companyId) {
		Row meta = store.all("metadata").isEmpty() ? new Row("metadata") : store.all("metadata").get(0).copy();
		meta.attrs.remove("id");
		if (store.get("company", companyId) != null) {
			meta.set("companyId", companyId);
		} else if (s != null && s.user != null && store.get("company", s.user.get("company_id")) != null) {
			// Nothing asked for: the signed-in user's own company.
			meta.set("companyId", s.user.get("company_id"));
		}
		meta.kids.clear();
		for (String table : new String[] {"company", "imagingTable", "mobile_service", "mobile_branding", "mc_control"}) {
			for (Row r : store.all(table)) {
				Row c = r.copy();
				if (table.equals("company") || table.equals("imagingTable")) {
					c.attrs.put("__name", table);
				}
				meta.kids.add(c);
			}
		}
		for (Row r : store.all("mc_zmit_options")) {
			Row t = r.copy();
			for (Row f : store.all("mc_form")) {
				t.kids.add(f.copy().set("__name", "mc_form"));
			}
			meta.kids.add(t);
		}
		if (s != null) {
			if (s.user != null) {
				Row user = store.tree(s.user, 3);
				// the relationship name the app's OneRingParser readers look for (LinkButtonHelper, MatchedLoadDetailsFragment)
				user.attrs.put("__name", "currentUser");
				meta.kids.add(0, user);
			}
			if (s.pin != null) {
				Row cd = store.get("carrier_driver", s.pin.get("carrier_driver_id"));
				if (cd != null) {
					meta.kids.add(cd.copy());
				}
			}
		}
		meta.attrs.put("__name", "metadata");
		return Store.xml(meta);
	}

	// ---------------------------------------------------------------- generic row endpoints

	/** The table a path names and how many segments that took, or null. */
	static String[] resource(Http h) {
		for (Map.Entry<String, String> e : TABLES.entrySet()) {
			String[] parts = e.getKey().split("/");
			if (parts.length > h.size()) {
				continue;
			}
			boolean match = true;
			for (int i = 0; i < parts.length; i++) {
				match &= parts[i].equals(h.seg(i));
			}
			if (match) {
				return new String[] {e.getValue(), String.valueOf(parts.length)};
			}
		}
		return null;
	}

	private void generic(Http h, Session s) throws IOException {
		String[] res = resource(h);
		if (res == null) {
			return;
		}
		String table = res[0];
		int n = Integer.parseInt(res[1]);
		String action = h.seg(n);
		boolean write = h.method.equals("PUT") || h.method.equals("POST");
		if (h.method.equals("DELETE")) {
			Row gone = store.remove(table, h.rest(n));
			if (gone == null) {
				h.text(404, "No " + table + " " + h.rest(n) + ".");
			} else {
				h.text(200, "Deleted " + table + " " + gone.id() + ".");
			}
		} else if (write && (action.equals("create") || action.equals("update") || action.isEmpty())) {
			Row body = h.row();
			if (body == null) {
				body = new Row(table);
			}
			for (Map.Entry<String, String> q : h.flatQuery().entrySet()) {
				if (!body.attrs.containsKey(q.getKey()) && store.fields(table).contains(q.getKey())) {
					body.set(q.getKey(), q.getValue());
				}
			}
			boolean create = action.equals("create") || (action.isEmpty() && (!body.has("id") || store.get(table, body.id()) == null));
			if (create) {
				stamp(body, table, s);
				// a field the request leaves out starts at its default from the table's /new answer
				for (Map.Entry<String, String> e : blank(table, s, h).attrs.entrySet()) {
					if (!e.getKey().startsWith("__")) {
						body.attrs.putIfAbsent(e.getKey(), e.getValue());
					}
				}
				if (table.equals("osd_hdr") && !body.has("status")) {
					// a new OS&D report is open, reported now
					body.set("status", "O").set("report_date", Store.now());
				}
				if (table.equals("location_rating")) {
					// a driver keeps one review of a location: his new one replaces the one before
					for (Row old : store.where(table, "location_id", body.get("location_id"))) {
						if (old.get("entered_user_id").equals(s.userId())) {
							store.remove(table, old.id());
						}
					}
				}
				if (table.equals("pnn_lane") && !body.has("lane_number")) {
					// lanes are numbered per carrier
					body.set("lane_number", String.valueOf(store.where("pnn_lane", "master_id", body.get("master_id")).size() + 1));
				}
			}
			if (table.equals("users") && h.param("updateDriverLane").equals("true")) {
				// the driver's lanes become exactly those sent: a lane left out was deleted
				for (Row d : body.kids) {
					List<String> sent = new ArrayList<>();
					for (Row lane : d.kids) {
						sent.add(lane.get("id"));
					}
					for (Row lane : d.element.equals("driver") ? store.where("driver_lane", "driver_id", d.id()) : List.<Row>of()) {
						if (!sent.contains(lane.id())) {
							store.remove("driver_lane", lane.id());
						}
					}
				}
			}
			Row saved = store.save(table, body);
			if (table.equals("orders")) {
				planMovement(saved);
				store.keepFreightGroup(saved);
			}
			// Location ratings and contacts are the creates whose callers want 200.
			h.xml(create && !table.equals("location_rating") && !table.equals("contact") ? 201 : 200, store.one(saved, 1));
		} else if (!write && (action.equals("new") || (h.size() == n + 2 && h.seg(n + 1).equals("new")))) {
			h.xml(200, Store.xml(blank(table, s, h)));
		} else if (!write && (action.isEmpty() || action.equals("search"))) {
			h.xml(200, store.list(search(table, h, s), 1));
		} else if (!write && h.size() == n + 1) {
			Row r = store.get(table, action);
			if (r == null) {
				h.text(404, "No " + table + " " + action + ".");
			} else {
				h.xml(200, store.one(r, 2));
			}
		} else if (!write && h.size() == n + 2) {
			List<Row> kids = subList(table, action, h.seg(n + 1));
			if (kids != null) {
				h.xml(200, store.list(kids, 1));
			}
		}
	}

	/** The rows a list or search call asks for: quick text, field filters and the caller's scope. */
	List<Row> search(String table, Http h, Session s) {
		Map<String, String> filters = new HashMap<>(h.flatQuery());
		String q = filters.remove("q");
		filters.putAll(scope(table, s));
		Set<String> known = store.fields(table);
		if (table.equals("osd_hdr")) {
			// an OS&D report is only the driver's or carrier's who filed it, though none of theirs is stored yet
			known.addAll(filters.keySet());
		}
		List<Row> out = new ArrayList<>();
		for (Row r : store.all(table)) {
			if ((q == null || store.quickDeep(r, q)) && store.matches(r, filters, known)) {
				out.add(r);
			}
		}
		return out;
	}

	/** Drivers, carriers and customers see only their own rows of these tables. */
	Map<String, String> scope(String table, Session s) {
		Map<String, String> m = new HashMap<>();
		String code = s.code();
		switch (s.pin != null ? "R" : s.type()) {
			case "D":
				if (table.equals("equipstatus")) {
					m.put("equip_id", code);
				}
				if (table.equals("settlement")) {
					m.put("payee_id", code);
				}
				if (table.equals("mc_message")) {
					m.put("driver_id", code);
				}
				break;
			case "R":
				for (String t : new String[] {"carrier_driver", "drs_payee_equip", "pnn_lane", "avail_tract_detail",
						"osd_hdr", "settlement", "carrier_offer", "drs_payroll_hist"}) {
					if (t.equals(table)) {
						m.put("payee_id", code);
					}
				}
				break;
			case "C":
				if (table.equals("orders")) {
					m.put("customer_id", code);
				}
				break;
			default:
				break;
		}
		return m;
	}

	/** A new blank row with the values the server fills in. */
	Row blank(String table, Session s, Http h) {
		Row r = new Row(table, Store.ELEMENT_OF.getOrDefault(table, table));
		r.set("id", "");
		stamp(r, table, s);
		Set<String> fields = store.fields(table);
		for (Map.Entry<String, String> q : h.flatQuery().entrySet()) {
			// orderId fills order_id, and so on
			String key = q.getKey().replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(java.util.Locale.ROOT);
			if (fields.contains(key)) {
				r.set(key, q.getValue());
			}
		}
		switch (table) {
			case "orders": {
				r.set("status", "A").set("ordered_date", Store.now());
				if (s.type().equals("C")) {
					r.set("customer_id", s.code());
				}
				Row from = store.get("orders", h.param("recurringOrderId"));
				if (from != null) {
					for (Map.Entry<String, String> e : from.attrs.entrySet()) {
						if (!r.attrs.containsKey(e.getKey()) && !e.getKey().equals("billed")) {
							r.set(e.getKey(), e.getValue());
						}
					}
					for (Row st : store.stopsOf(from)) {
						Row c = st.copy();
						for (String f : new String[] {"id", "order_id", "movement_id", "movement_sequence", "actual_arrival",
								"actual_departure"}) {
							c.attrs.remove(f);
						}
						c.set("status", "A").set("__name", "stops");
						r.kids.add(c);
					}
				} else {
					// A new order has a shipper and a consignee: two blank stops.
					r.kids.add(new Row("stop").set("__name", "stops").set("order_sequence", "1").set("stop_type", "PU").set("status", "A"));
					r.kids.add(new Row("stop").set("__name", "stops").set("order_sequence", "2").set("stop_type", "SO").set("status", "A"));
				}
				// The stops come with the derived fields of stored stops (their type and status).
				for (Row st : r.kids) {
					Derived.add(store, st);
				}
				// Every new order has a blank freight group for its PRO number, saved with the order.
				r.kids.add(new Row("freight_group").set("__name", "freightGroup"));
				break;
			}
			case "movement":
				r.set("status", "A");
				break;
			case "tractor":
			case "trailer":
				// a new tractor or trailer is in service
				r.set("service_status", "I");
				Derived.add(store, r);
				break;
			case "equipstatus":
				r.set("equip_type", "D").set("equip_id", s.code()).set("event_status", "P").set("event_code", "TIMEOFF");
				break;
			case "avail_tract_detail":
				r.set("payee_id", h.param("carrierId").isEmpty() ? s.code() : h.param("carrierId"));
				break;
			case "carrier_driver":
				// a new driver starts active; the screen's switch shows it so
				r.set("is_active", "Y");
				break;
			case "prospect_action":
				r.set("customer_id", h.param("prospectId")).set("status", "P").set("priority", "M");
				break;
			case "location_rating": {
				r.set("location_id", h.seg(1));
				// the driver's own review, to update, and the company's questions to answer
				for (Row own : store.where(table, "location_id", h.seg(1))) {
					for (String f : new String[] {"overall_rating", "recommended", "comments"}) {
						if (own.get("entered_user_id").equals(s.userId()) && own.has(f)) {
							r.set(f, own.get(f));
						}
					}
				}
				for (Row q : store.all("location_rating_question")) {
					Row question = q.copy().set("__name", "locationRatingQuestion");
					question.kids.add(new Row("location_rating_answer").set("__name", "locationRatingAnswer"));
					r.kids.add(question);
				}
				break;
			}
			case "motoraccident":
				r.set("accident_date", Store.now()).set("status", "O");
				break;
			default:
				break;
		}
		r.attrs.put("__name", r.element);
		return r;
	}

	/** Who entered a new row and when, and its company. */
	void stamp(Row r, String table, Session s) {
		Set<String> fields = store.fields(table);
		if (fields.contains("company_id") && !r.has("company_id")) {
			r.set("company_id", companyId());
		}
		if (fields.contains("entered_user_id") && !r.has("entered_user_id")) {
			r.set("entered_user_id", s.userId());
		}
		for (String f : new String[] {"entered_date", "call_date_time"}) {
			if (fields.contains(f) && !r.has(f)) {
				r.set(f, Store.now());
			}
		}
		if (fields.contains("entered_by") && !r.has("entered_by")) {
			r.set("entered_by", s.userId());
		}
		for (String f : new String[] {"payee_id", "carrier_id"}) {
			if (fields.contains(f) && !r.has(f) && (s.pin != null || s.type().equals("R"))) {
				r.set(f, s.code());
			}
		}
	}

	/** An order's stops that are on no movement yet get a new available movement, as entered. */
	private void planMovement(Row order) {
		if (!order.has("status")) {
			order.set("status", "A");
		}
		Row move = null;
		for (Row st : store.stopsOf(order)) {
			if (!st.has("status")) {
				st.set("status", "A");
			}
			if (st.has("movement_id")) {
				continue;
			}
			if (move == null) {
				move = store.put(new Row("movement").set("status", "A").set("loaded", "L").set("brokerage", "N")
						.set("movement_type", "TKLD").set("__isPreassign", "N").set("dispatcher_user_id", order.get("operations_user"))
						.set("operations_user", order.get("operations_user")));
			}
			st.set("movement_id", move.id()).set("movement_sequence", st.get("order_sequence"));
		}
		if (move != null) {
			List<Row> stops = store.stopsOf(move);
			move.set("origin_stop_id", stops.get(0).id()).set("dest_stop_id", stops.get(stops.size() - 1).id());
		}
	}

	String companyId() {
		List<Row> companies = store.all("company");
		return companies.isEmpty() ? "" : companies.get(0).id();
	}

	/** GET /<resource>/<id>/<child>: child rows stored with a reference to the parent. */
	private List<Row> subList(String table, String id, String child) {
		switch (table + "/" + child) {
			case "stop/stopNotes":
				return store.where("stop_note", "stop_id", id);
			case "stop/referenceNumbers":
				return store.where("reference_number", "stop_id", id);
			case "edi_stop/stopNotes":
				return store.where("edi_stop_note", "edi_stop_id", id);
			case "edi_stop/referenceNumbers":
				return store.where("edi_ref_number", "edi_stop_id", id);
			case "prospect/upcoming":
			case "prospect/history": {
				List<Row> out = new ArrayList<>();
				for (Row a : store.where("prospect_action", "customer_id", id)) {
					if (a.get("status").equals("C") == child.equals("history")) {
						out.add(a);
					}
				}
				return out;
			}
			case "trailer/previousOrders": {
				List<Row> out = new ArrayList<>();
				for (Row m : store.all("movement")) {
					if (m.get("__trailer1_id").equals(id) && m.get("status").equals("D")) {
						for (Row st : store.stopsOf(m)) {
							Row o = store.get("orders", st.get("order_id"));
							if (o != null && !out.contains(o)) {
								out.add(o);
							}
						}
					}
				}
				return out;
			}
			default:
				return null;
		}
	}
}
