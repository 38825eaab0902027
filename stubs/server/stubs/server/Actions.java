/*
 * Stand-in for the company server and the router service (test and development use only).
 * The company server endpoints with logic of their own: driver views, dispatch and carrier
 * dispatch, LTL stop actions, offers, call-ins, mobile comm, alerts, EDI, images, lookups,
 * mileage, wires, settlements, locks, vital signs and reports. Each answer is worked out from the
 * stored rows and the request; anything not handled here falls through to the generic endpoints.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import stubs.server.CompanyServer.Session;

final class Actions {

	private final CompanyServer cs;
	private final Store store;
	/** Uploaded image files by image id. */
	private final Map<String, byte[]> files = new HashMap<>();

	private final Reports reports;

	Actions(CompanyServer cs) {
		this.cs = cs;
		this.store = cs.store;
		this.reports = new Reports(store);
	}

	/** Answers the call when it is one of the special endpoints; false lets the generic ones try. */
	boolean handle(Http h, Session s) throws IOException {
		String m = h.method;
		boolean get = m.equals("GET");
		switch (h.seg(0)) {
			case "metadata":
				if (h.seg(1).equals("heartbeat")) {
					Row beat = new Row("heartbeat").set("user_id", s.userId()).set("received_date", Store.now());
					for (Map.Entry<String, String> e : h.flatQuery().entrySet()) {
						beat.set(e.getKey(), e.getValue());
					}
					store.put(beat);
					h.text(200, "Alive " + beat.get("received_date"));
					return true;
				}
				return false;
			case "users":
				return users(h, s);
			case "drivers":
			case "tractors":
			case "trailers":
				return equipment(h, s);
			case "carrierDriver":
				return carrierDriver(h, s);
			case "payees":
				if (h.seg(1).equals("activeMoves")) {
					h.xml(200, store.list(activeMoves(s.code(), h.param("showDelivered").equals("true")), 2));
					return true;
				}
				return reports.report(h);
			case "customers":
				// a customer user's reports are of its own code, whatever customer the path names
				return reports.report(h, s.type().equals("C") ? s.code() : h.seg(1));
			case "salespersons":
			case "locations":
				return reports.report(h);
			case "orders":
				if (h.size() == 3 && h.seg(2).equals("deliveryReceipt")) {
					return reports.report(h);
				}
				if (h.seg(1).equals("orderPostHist") && !get) {
					Row body = h.row();
					Row saved = store.save("order_post_hist", body == null ? new Row("order_post_hist") : body);
					saved.set("entered_date", Store.now());
					h.xml(201, store.one(saved, 0));
					return true;
				}
				return false;
			case "equipStatus":
				if (h.seg(1).equals("create") && !get) {
					// The driver's time-off screen shows this reply as its message (RequestTimeOffActivity).
					Row body = h.row();
					body = body == null ? new Row("equipstatus") : body;
					cs.stamp(body, "equipstatus", s);
					// the server stamps when the request was made (TimeOffListAdapter shows it)
					body.set("request_date", Store.now());
					Row saved = store.save("equipstatus", body);
					SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
					Date from = Store.parseDate(saved.get("start_date"));
					Date to = Store.parseDate(saved.get("end_date"));
					h.text(201, "Time off request " + saved.id() + " for " + (from == null ? "" : day.format(from)) + " to "
							+ (to == null ? "" : day.format(to)) + " was sent for approval.");
					return true;
				}
				return false;
			case "movements":
				return movements(h, s);
			case "dispatch":
				return dispatch(h, s);
			case "carrierDispatch":
				return carrierDispatch(h, s);
			case "carrierOffers":
				return carrierOffers(h, s);
			case "availableLoads":
				if (h.seg(1).equals("search")) {
					h.xml(200, Store.plainList(availableLoads(h)));
					return true;
				}
				return false;
			case "callins":
				if (get && h.size() == 3) {
					h.xml(200, store.list(callins(h.seg(1), h.seg(2)), 1));
					return true;
				}
				return false;
			case "mcmessages":
				return mobileComm(h, s);
			case "alerts":
				return alerts(h, s);
			case "ediOrder":
			case "ediStatus":
			case "ediBilling":
				return edi(h, s);
			case "images":
				return images(h, s);
			case "thumbs":
				h.xml(200, thumb(h.seg(1), h));
				return true;
			case "mileage":
				return mileage(h);
			case "cities":
				h.xml(200, Store.plainList(cities(h)));
				return true;
			case "geocode":
				return geocode(h);
			case "wires":
			case "fuelCards":
				return wires(h, s);
			case "settlements":
				return settlements(h, s);
			case "sysadmin":
				return locks(h);
			case "vitalSigns":
				return reports.vitalSigns(h);
			case "serviceFailures":
				if (h.seg(1).equals("serviceFailuresReport")) {
					return reports.report(h);
				}
				if (h.size() == 3 && h.seg(2).equals("approve")) {
					Row f = store.get("servicefail", h.seg(1));
					if (f == null) {
						h.text(404, "No service failure " + h.seg(1) + ".");
					} else {
						f.set("approved", "Y").set("approved_user_id", s.userId()).set("approved_date", Store.now());
						h.text(200, "Service failure " + f.id() + " approved.");
					}
					return true;
				}
				return false;
			case "comments":
			case "contacts":
				return attached(h);
			case "crm":
				if (h.seg(1).equals("prospectActions") && h.seg(2).equals("callList")) {
					h.xml(200, store.list(callList(h.row(), s), 1));
					return true;
				}
				return false;
			case "links":
				if (h.size() == 3 && h.seg(2).equals("icon")) {
					Row link = store.get("mobile_link", h.seg(1));
					h.send(200, "image/png", png(icon(link == null ? "?" : link.get("caption"))));
					return true;
				}
				return false;
			case "currency":
				if (h.seg(1).equals("currencyControl")) {
					h.xml(200, singleton("currency_control"));
					return true;
				}
				return false;
			default:
				return h.seg(0).startsWith("wires") && wires(h, s);
		}
	}

	// ================================================================ helpers

	private String singleton(String table) {
		List<Row> rows = store.all(table);
		Row r = rows.isEmpty() ? new Row(table) : rows.get(0).copy();
		r.attrs.put("__name", table);
		return Store.xml(r);
	}

	private Row movement(String id) {
		return store.get("movement", id);
	}

	/** Movements a driver is on, as driver 1 or 2 or through their tractor. */
	private List<Row> movesOf(String code) {
		List<Row> out = new ArrayList<>();
		for (Row m : store.all("movement")) {
			if (!code.isEmpty() && (m.get("__driver1_id").equals(code) || m.get("__driver2_id").equals(code)
					|| m.get("__tractor_id").equals(code))) {
				out.add(m);
			}
		}
		out.sort((a, b) -> startOf(a).compareTo(startOf(b)));
		return out;
	}

	/** The first stop's scheduled arrival, for ordering moves. */
	private String startOf(Row m) {
		List<Row> stops = store.stopsOf(m);
		return stops.isEmpty() ? "" : stops.get(0).get("sched_arrive_early");
	}

	/** The driver's current move: in progress first, else the next covered one. */
	private Row currentMove(String code) {
		Row covered = null;
		for (Row m : movesOf(code)) {
			if (m.get("status").equals("P")) {
				return m;
			}
			if (covered == null && m.get("status").equals("C")) {
				covered = m;
			}
		}
		return covered;
	}

	private List<Row> activeMoves(String payee, boolean delivered) {
		List<Row> out = new ArrayList<>();
		for (Row m : store.all("movement")) {
			String st = m.get("status");
			if (m.get("override_payee_id").equals(payee) && !st.equals("V") && (delivered || !st.equals("D"))) {
				out.add(m);
			}
		}
		return out;
	}

	static String csz(Row stop) {
		return stop == null ? "" : stop.get("city_name") + ", " + stop.get("state") + " " + stop.get("zip_code");
	}

	private Row derived(Row r) {
		Row d = r.copy();
		Derived.add(store, d);
		return d;
	}

	/** The movement's status follows its stops: delivered when all departed, in progress when any arrived. */
	private void settleStatus(Row move) {
		if (move == null) {
			return;
		}
		List<Row> stops = store.stopsOf(move);
		boolean all = !stops.isEmpty();
		boolean any = false;
		for (Row st : stops) {
			boolean done = st.has("actual_departure") || st.get("status").equals("D");
			all &= done;
			any |= done || st.has("actual_arrival");
		}
		if (all) {
			move.set("status", "D");
		} else if (any) {
			move.set("status", "P");
		}
		for (Row st : stops) {
			Row o = store.get("orders", st.get("order_id"));
			if (o != null && !o.get("status").equals("V")) {
				o.set("status", move.get("status").equals("A") ? "A" : move.get("status"));
			}
		}
	}

	private static String firstDate(Row body, String... keys) {
		if (body != null) {
			for (String k : keys) {
				Date d = Store.parseDate(body.get(k));
				if (d != null) {
					return Store.date(d);
				}
			}
			for (Map.Entry<String, String> e : body.attrs.entrySet()) {
				if (e.getKey().toLowerCase(Locale.ROOT).contains("date")) {
					Date d = Store.parseDate(e.getValue());
					if (d != null) {
						return Store.date(d);
					}
				}
			}
		}
		return Store.now();
	}

	// ================================================================ users

	private boolean users(Http h, Session s) throws IOException {
		switch (h.seg(1)) {
			case "updatePushToken":
				(s.user != null ? s.user : s.pin).set("push_token", h.param("pushToken"));
				h.text(200, "Push token updated.");
				return true;
			case "changePassword":
				if (!s.user.get("password").equals(h.param("current"))) {
					h.text(400, "The current password is not correct.");
				} else if (h.param("password1").isEmpty() || !h.param("password1").equals(h.param("password2"))) {
					h.text(400, "The new passwords do not match.");
				} else {
					s.user.set("password", h.param("password1"));
					h.text(200, "Password changed.");
				}
				return true;
			default:
				return false;
		}
	}

	// ================================================================ drivers, tractors, trailers

	private boolean equipment(Http h, Session s) throws IOException {
		String kind = h.seg(0);
		String id = h.seg(1);
		String what = h.seg(2);
		if (kind.equals("trailers") && id.equals("near")) {
			h.xml(200, Store.plainList(trailersNear(h)));
			return true;
		}
		if (kind.equals("drivers") && id.equals("rollingStops")) {
			Row move = currentMove(s.code());
			List<Row> stops = new ArrayList<>();
			if (move != null) {
				for (Row st : store.stopsOf(move)) {
					if (!st.has("actual_departure")) {
						stops.add(st);
					}
				}
			}
			h.xml(200, store.list(stops, 0));
			return true;
		}
		switch (what) {
			case "current": {
				Row move = currentMove(id);
				if (move == null) {
					h.empty(204);
				} else {
					Row t = store.tree(move, 2);
					t.set("__isCurrent", "Y");
					t.attrs.put("__name", "movement");
					h.xml(200, Store.xml(t));
				}
				return true;
			}
			case "assignments": {
				Date from = Store.parseDate(h.param("startDate"));
				List<Row> out = new ArrayList<>();
				Row current = currentMove(id);
				for (Row m : movesOf(id)) {
					if (m.get("status").equals("V") || (h.param("loadedOnly").equals("Y") && !m.get("loaded").equals("L"))) {
						continue;
					}
					Date start = Store.parseDate(startOf(m));
					if (from != null && start != null && start.before(from) && m.get("status").equals("D")) {
						continue;
					}
					Row t = store.tree(m, 1);
					t.set("__isCurrent", m == current ? "Y" : "N");
					t.attrs.put("__name", "movement");
					out.add(t);
				}
				h.xml(200, Store.plainList(out));
				return true;
			}
			case "lastStop": {
				Row last = null;
				for (Row m : movesOf(id)) {
					for (Row st : store.stopsOf(m)) {
						if (st.has("actual_arrival") && (last == null
								|| st.get("actual_arrival").compareTo(last.get("actual_arrival")) > 0)) {
							last = st;
						}
					}
				}
				if (last == null) {
					Row move = currentMove(id);
					List<Row> stops = move == null ? List.of() : store.stopsOf(move);
					last = stops.isEmpty() ? null : stops.get(0);
				}
				h.xml(200, store.list(last == null ? List.of() : List.of(last), 0));
				return true;
			}
			case "preassignments":
				h.xml(200, Store.plainList(preassignments(kind, id)));
				return true;
			case "confirmNotDriving":
				notDriving(h, "driver", id);
				return true;
			case "revenueReport":
				return reports.report(h);
			default:
				return false;
		}
	}

	private void notDriving(Http h, String who, String id) throws IOException {
		Row r = new Row("not_driving").set(who + "_id", id).set("movement_id", h.param("movementId"))
				.set("confirmed_date", h.param("date").isEmpty() ? Store.now() : h.param("date"))
				.set("latitude", h.param("latitude")).set("longitude", h.param("longitude"))
				.set("speed", h.param("speed")).set("course", h.param("course"));
		store.put(r);
		h.text(201, "Not-driving confirmation " + r.id() + " recorded.");
	}

	/** Preassigned (not yet started) moves of a driver, tractor or trailer. */
	private List<Row> preassignments(String kind, String id) {
		List<Row> out = new ArrayList<>();
		int seq = 0;
		for (Row m : store.all("movement")) {
			boolean mine = kind.equals("drivers") ? m.get("__driver1_id").equals(id) || m.get("__driver2_id").equals(id)
					: kind.equals("tractors") ? m.get("__tractor_id").equals(id)
					: m.get("__trailer1_id").equals(id) || m.get("__trailer2_id").equals(id);
			if (!mine || !m.isYes("__isPreassign") || m.get("status").equals("D") || m.get("status").equals("V")) {
				continue;
			}
			List<Row> stops = store.stopsOf(m);
			Row first = stops.isEmpty() ? null : derived(stops.get(0));
			Row last = stops.isEmpty() ? null : derived(stops.get(stops.size() - 1));
			Row p = new Row("preassignment").set("sequence", String.valueOf(++seq)).set("moveId", m.id())
					.set("orderId", first == null ? "" : first.get("order_id"))
					.set("scheduledArrival", first == null ? "" : first.get("sched_arrive_early"))
					.set("originCityStateZip", csz(first))
					.set("scheduledDelivery", last == null ? "" : last.get("sched_arrive_early"))
					.set("destCityStateZip", csz(last)).set("driverId", m.get("__driver1_id"))
					.set("tractorId", m.get("__tractor_id")).set("trailerId", m.get("__trailer1_id"))
					.set("loadedDistance", m.get("loaded").equals("L") ? derived(m).get("move_distance") : "0")
					.set("emptyDistance", m.get("loaded").equals("L") ? "0" : derived(m).get("move_distance"))
					.set("isAccepted", m.isYes("preassign_accepted") ? "Y" : "N")
					.set("isZmitted", m.isYes("zmitted") ? "Y" : "N");
			out.add(p);
		}
		return out;
	}

	private List<Row> trailersNear(Http h) {
		double lat = num(h.param("latitude"));
		double lon = num(h.param("longitude"));
		double radius = h.param("radius").isEmpty() ? 100 : num(h.param("radius"));
		List<Row> out = new ArrayList<>();
		for (Row t : store.all("trailer")) {
			if (t.has("latitude") && Derived.miles(lat, lon, t.num("latitude"), t.num("longitude")) <= radius) {
				Row c = t.copy();
				c.set("distance", String.format("%.1f", Derived.miles(lat, lon, t.num("latitude"), t.num("longitude"))));
				out.add(c);
			}
		}
		out.sort((a, b) -> Double.compare(a.num("distance"), b.num("distance")));
		return out;
	}

	static double num(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ================================================================ carrier drivers (PIN)

	private boolean carrierDriver(Http h, Session s) throws IOException {
		String id = h.seg(1);
		if (id.equals("mobileMessage")) {
			if (h.seg(2).equals("send")) {
				Row body = h.row();
				Row msg = store.save("order_post_hist", body == null ? new Row("order_post_hist") : body);
				msg.set("posted_date", Store.now()).set("direction", "I");
				if (s.pin != null) {
					Row cd = store.get("carrier_driver", s.pin.get("carrier_driver_id"));
					msg.set("movement_id", msg.has("movement_id") ? msg.get("movement_id") : s.pin.get("movement_id"))
							.set("carrier_driver_id", s.pin.get("carrier_driver_id"))
							.set("posted_by", cd == null ? s.pin.get("carrier_driver_id") : cd.get("driver_name"));
				} else {
					msg.set("posted_by", s.userId());
				}
				h.xml(201, store.one(msg, 0));
				return true;
			}
			if (h.seg(3).equals("attachment")) {
				Row msg = store.get("order_post_hist", h.seg(2));
				if (msg == null) {
					h.text(404, "No message " + h.seg(2) + ".");
				} else {
					h.send(200, "application/pdf", Pdf.text("Message " + msg.id(), lines(msg)));
				}
				return true;
			}
			return false;
		}
		switch (h.seg(2)) {
			case "activeMovePins":
				h.xml(200, store.list(store.where("mobile_move_pin", "carrier_driver_id", id), 0));
				return true;
			case "confirmNotDriving":
				notDriving(h, "carrier_driver", id);
				return true;
			default:
				if (h.size() == 4 && h.seg(3).equals("messages")) {
					List<Row> msgs = new ArrayList<>();
					for (Row r : store.where("order_post_hist", "movement_id", h.seg(2))) {
						if (r.has("comments")) {
							msgs.add(r);
						}
					}
					h.xml(200, store.list(msgs, 0));
					return true;
				}
				return false;
		}
	}

	// ================================================================ movements

	private boolean movements(Http h, Session s) throws IOException {
		if (h.seg(1).equals("offers") || h.seg(1).equals("adhocOffers")) {
			String driver = h.param("driverId").isEmpty() ? s.code() : h.param("driverId");
			h.xml(200, Store.plainList(offers(driver, h.seg(1).equals("adhocOffers") ? h : null)));
			return true;
		}
		if (h.size() < 3) {
			return false;
		}
		Row move = movement(h.seg(1));
		String what = h.seg(2);
		if (move == null) {
			h.text(404, "No movement " + h.seg(1) + ".");
			return true;
		}
		switch (what) {
			case "acceptOffer": {
				String driver = h.param("driverId").isEmpty() ? s.code() : h.param("driverId");
				if (!move.get("status").equals("A")) {
					h.text(409, "Movement " + move.id() + " is no longer available.");
					return true;
				}
				Row d = store.get("driver", driver);
				move.set("__driver1_id", driver).set("status", "C").set("__isPreassign", "N");
				if (d != null && d.has("tractor_id")) {
					move.set("__tractor_id", d.get("tractor_id"));
					move.set("equipment_group_id", d.get("currenteqpgrpid"));
				}
				settleStatus(move);
				store.put(new Row("offer_response").set("movement_id", move.id()).set("driver_id", driver)
						.set("response", "A").set("session_id", h.param("sessionId")).set("entered_date", Store.now()));
				// The driver's screen shows this reply as its message (MatchedLoadActivity.RequestLoadTask).
				List<Row> stops = store.stopsOf(move);
				h.text(200, "Load " + (stops.isEmpty() ? move.id() : stops.get(0).get("order_id")) + " is now assigned to driver " + driver + ".");
				return true;
			}
			case "declineOffer": {
				String driver = h.param("driverId").isEmpty() ? s.code() : h.param("driverId");
				Set<String> shown = new LinkedHashSet<>();
				for (Row o : offers(driver, null)) {
					shown.add(o.id());
				}
				store.put(new Row("offer_response").set("movement_id", move.id()).set("driver_id", driver)
						.set("response", "D").set("session_id", h.param("sessionId")).set("entered_date", Store.now()));
				// the offer the decline brings in, one the driver has not been shown yet
				List<Row> next = new ArrayList<>();
				for (Row o : offers(driver, null)) {
					if (!shown.contains(o.id())) {
						next.add(o);
					}
				}
				h.xml(200, next.isEmpty() ? Store.plainList(next) : Store.xml(next.get(0)));
				return true;
			}
			case "estimatedPay": {
				Row d = store.get("driver", h.param("driverId").isEmpty() ? s.code() : h.param("driverId"));
				double rate = d == null || !d.has("pay_rate") ? 0 : d.num("pay_rate");
				h.text(200, String.format("$%.2f", rate * derived(move).num("move_distance")));
				return true;
			}
			case "route":
				h.xml(200, route(move));
				return true;
			case "otherPay":
				return otherPay(h, s, move);
			case "setBrokerageFlag":
				move.set("brokerage", h.param("brokerage").isEmpty() ? (move.isYes("brokerage") ? "N" : "Y") : h.param("brokerage"));
				h.text(200, "Movement " + move.id() + " brokerage flag set to " + move.get("brokerage") + ".");
				return true;
			case "updateOperationalStatus":
				move.set("operational_status", h.param("operationalStatus"));
				h.text(200, "Movement " + move.id() + " operational status set to " + h.param("operationalStatus") + ".");
				return true;
			case "updateLocationTrackingStatus":
				for (Map.Entry<String, String> e : h.flatQuery().entrySet()) {
					move.set("tracking_" + e.getKey(), e.getValue());
				}
				move.set("tracking_updated", Store.now());
				h.text(200, "Tracking status of movement " + move.id() + " updated.");
				return true;
			case "confirmationDefaults":
				h.xml(200, Store.xml(confirmation(move, s)));
				return true;
			case "sendConfirmation": {
				Row body = h.row();
				Row conf = confirmation(move, s);
				if (body != null) {
					conf.attrs.putAll(body.attrs);
				}
				if (h.header("Accept").contains("pdf")) {
					h.send(200, "application/pdf", Pdf.text("Rate confirmation: movement " + move.id(), confirmationLines(move, conf)));
				} else {
					conf.table = "rate_confirmation_sent";
					conf.attrs.remove("id");
					conf.set("sent_date", Store.now());
					store.put(conf);
					h.text(200, "Rate confirmation for movement " + move.id() + " sent to "
							+ (conf.has("contactEmail") ? conf.get("contactEmail") : conf.get("contactName")) + ".");
				}
				return true;
			}
			default:
				return false;
		}
	}

	private static Row named(Row t) {
		t.attrs.put("__name", t.element);
		return t;
	}

	/** How many loads a driver is offered at a time; a decline brings in the next nearest. */
	private static final int OFFERS_AT_A_TIME = 2;

	/**
	 * Available loads no driver holds, offered to a driver (those not declined), nearest first; an ad-hoc
	 * search looks among all of them near its origin and destination, picking up within its days out.
	 */
	private List<Row> offers(String driver, Http adhoc) {
		Set<String> declined = new LinkedHashSet<>();
		for (Row r : store.where("offer_response", "driver_id", driver)) {
			declined.add(r.get("movement_id"));
		}
		Row lastStop = null;
		Row cur = currentMove(driver);
		if (cur != null && !store.stopsOf(cur).isEmpty()) {
			List<Row> stops = store.stopsOf(cur);
			lastStop = stops.get(stops.size() - 1);
		}
		List<Row> out = new ArrayList<>();
		for (Row m : store.all("movement")) {
			if (!m.get("status").equals("A") || m.isYes("brokerage") || declined.contains(m.id())
					|| m.has("__driver1_id") || m.has("__driver2_id") || (adhoc == null && !m.isYes("offer_to_drivers"))) {
				continue;
			}
			List<Row> stops = store.stopsOf(m);
			if (stops.isEmpty()) {
				continue;
			}
			Row origin = derived(stops.get(0));
			Date pickup = Store.parseDate(origin.get("sched_arrive_early"));
			if (adhoc != null && (!near(adhoc, "origin", origin) || !near(adhoc, "destination", derived(stops.get(stops.size() - 1)))
					|| pickup != null && pickup.getTime() > new Date().getTime() + num(adhoc.param("daysOut")) * 86400000L)) {
				continue;
			}
			double empty = lastStop == null ? 0
					: Derived.miles(Derived.lat(store, lastStop), Derived.lon(store, lastStop), Derived.lat(store, origin),
							Derived.lon(store, origin));
			Row t = store.tree(m, 1);
			Row d = store.get("driver", driver);
			double pay = (d == null ? 0 : d.num("pay_rate")) * t.num("move_distance");
			double revenue = 0;
			for (Row o : t.kids) {
				if (o.element.equals("orders")) {
					revenue += o.num("freight_charge");
				}
			}
			t.set("__findNearDistance", String.format("%.0f", empty)).set("__sessionId", driver + "-" + m.id());
			currency(t, "__estimatedPay", pay);
			currency(t, "__proratedRevenue", revenue);
			out.add(named(t));
		}
		out.sort((a, b) -> Double.compare(a.num("__findNearDistance"), b.num("__findNearDistance")));
		return adhoc == null && out.size() > OFFERS_AT_A_TIME ? out.subList(0, OFFERS_AT_A_TIME) : out;
	}

	/** Whether the stop lies within the searched radius of the searched point (originLatitude, ...); true when none is given. */
	private boolean near(Http adhoc, String prefix, Row stop) {
		if (adhoc.param(prefix + "Latitude").isEmpty() || adhoc.param(prefix + "Radius").isEmpty()) {
			return true;
		}
		// a picked city's longitude comes with its sign turned (RowCity.getLongitude), a stop's as stored: both lie west
		return Derived.miles(num(adhoc.param(prefix + "Latitude")), -Math.abs(num(adhoc.param(prefix + "Longitude"))),
				Derived.lat(store, stop), Derived.lon(store, stop)) <= num(adhoc.param(prefix + "Radius"));
	}

	private static void currency(Row r, String key, double amount) {
		String v = String.format("%.2f", amount);
		r.set(key, v).set(key + "_n", v).set(key + "_c", "USD").set(key + "_d", Store.now()).set(key + "_r", "1");
	}

	/** One leg group per stop-to-stop leg, with the direction and distance worked out from positions. */
	private String route(Row move) {
		List<Row> stops = new ArrayList<>();
		for (Row st : store.stopsOf(move)) {
			stops.add(derived(st));
		}
		Row list = new Row("list");
		for (int i = 1; i < stops.size(); i++) {
			Row a = stops.get(i - 1);
			Row b = stops.get(i);
			double miles = Derived.miles(a.num("latitude"), a.num("longitude"), b.num("latitude"), b.num("longitude"));
			Row group = new Row("legGroup").set("__name", "legGroup")
					.set("descr", a.get("city_name") + ", " + a.get("state") + " to " + b.get("city_name") + ", " + b.get("state"))
					.set("distance", String.format("%.1f", miles));
			group.kids.add(new Row("leg").set("__name", "leg").set("descr", "Leg " + i)
					.set("direction", bearing(a.num("latitude"), a.num("longitude"), b.num("latitude"), b.num("longitude")))
					.set("highway", b.has("highway") ? b.get("highway") : "Local roads")
					.set("distance", String.format("%.1f", miles))
					.set("destinationLocation", b.get("location_name") + ", " + csz(b)));
			list.kids.add(group);
		}
		list.attrs.put("__name", "list");
		return Store.xml(list);
	}

	private static String bearing(double lat1, double lon1, double lat2, double lon2) {
		double y = Math.sin(Math.toRadians(lon2 - lon1)) * Math.cos(Math.toRadians(lat2));
		double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
				- Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lon2 - lon1));
		String[] names = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
		double deg = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
		return names[(int) Math.round(deg / 45) % 8];
	}

	private boolean otherPay(Http h, Session s, Row move) throws IOException {
		if (h.method.equals("GET") && h.size() == 4) {
			for (Row r : store.where("driver_extra_pay", "movement_id", move.id())) {
				if (r.get("sequence").equals(h.seg(3)) || r.id().equals(h.seg(3))) {
					h.xml(200, store.one(r, 1));
					return true;
				}
			}
			h.text(404, "No other pay " + h.seg(3) + " on movement " + move.id() + ".");
		} else if (h.method.equals("GET")) {
			h.xml(200, store.list(store.where("driver_extra_pay", "movement_id", move.id()), 1));
		} else {
			Row body = h.row();
			if (body == null) {
				h.text(400, "No other pay row sent.");
				return true;
			}
			body.set("movement_id", move.id());
			if (!body.has("amount_c")) {
				currency(body, "amount", num(body.get("amount")));
			}
			boolean create = !body.has("id") || store.get("driver_extra_pay", body.id()) == null;
			if (create) {
				body.set("sequence", String.valueOf(store.where("driver_extra_pay", "movement_id", move.id()).size() + 1));
				cs.stamp(body, "driver_extra_pay", s);
			}
			Row saved = store.save("driver_extra_pay", body);
			h.xml(201, store.one(saved, 1));
		}
		return true;
	}

	private Row confirmation(Row move, Session s) {
		Row carrier = store.get("payee", move.get("override_payee_id"));
		Row contact = null;
		for (Row c : store.where("contact", "parent_row_id", move.get("override_payee_id"))) {
			contact = contact == null ? c : contact;
		}
		return new Row("rateConfirmation").set("__name", "rateConfirmation").set("companyId", cs.companyId())
				.set("templateNumber", "1").set("templateDescription", "Standard rate confirmation")
				.set("movementId", move.id()).set("carrierId", move.get("override_payee_id"))
				.set("contactId", contact == null ? "" : contact.id())
				.set("contactName", contact == null ? (carrier == null ? "" : carrier.get("name")) : contact.get("name"))
				.set("contactEmail", contact == null ? (carrier == null ? "" : carrier.get("email")) : contact.get("email"))
				.set("contactFax", contact == null ? (carrier == null ? "" : carrier.get("fax")) : contact.get("fax"))
				.set("memo", "").set("sendFax", "false").set("sendEmail", "true").set("print", "false")
				.set("userId", s.userId());
	}

	private List<String> confirmationLines(Row move, Row conf) {
		List<String> lines = new ArrayList<>();
		Row carrier = store.get("payee", move.get("override_payee_id"));
		lines.add("Carrier: " + (carrier == null ? move.get("override_payee_id") : carrier.id() + "  " + carrier.get("name")));
		lines.add("Contact: " + conf.get("contactName") + "  " + conf.get("contactEmail"));
		lines.add("Pay: " + move.get("override_pay_amt") + " " + move.get("override_pay_amt_c"));
		lines.add("");
		for (Row st : store.stopsOf(move)) {
			Row d = derived(st);
			lines.add(d.get("movement_sequence") + ". " + d.get("__typeDescr") + "  " + d.get("location_name") + "  " + csz(d)
					+ "  " + d.get("sched_arrive_early"));
		}
		if (conf.has("memo")) {
			lines.add("");
			lines.add("Memo: " + conf.get("memo"));
		}
		return lines;
	}

	// ================================================================ dispatch

	private boolean dispatch(Http h, Session s) throws IOException {
		String what = h.seg(1);
		String id = h.seg(2);
		switch (what) {
			case "dispatchControl":
				h.xml(200, singleton("dispatch_control"));
				return true;
			case "quotes":
				return false;
			case "assign": {
				Row move = movement(id);
				if (move == null) {
					h.text(404, "No movement " + id + ".");
					return true;
				}
				String[][] fields = {{"tractor", "__tractor_id"}, {"driver1", "__driver1_id"}, {"driver2", "__driver2_id"},
					{"trailer1", "__trailer1_id"}, {"trailer2", "__trailer2_id"}, {"trailer3", "__trailer3_id"}};
				for (String[] f : fields) {
					if (h.query.containsKey(f[0])) {
						move.set(f[1], h.param(f[0]));
					}
				}
				Row driver = store.get("driver", move.get("__driver1_id"));
				if (driver != null) {
					move.set("equipment_group_id", driver.get("currenteqpgrpid"));
				}
				// overriding takes the first trailer off the other movements it is preassigned to
				if (h.param("overrideExistingPreassignment").equals("true") && move.has("__trailer1_id")) {
					for (Row m : store.all("movement")) {
						for (String f : new String[] {"__trailer1_id", "__trailer2_id"}) {
							if (!m.id().equals(move.id()) && m.isYes("__isPreassign") && m.get(f).equals(move.get("__trailer1_id"))) {
								m.set(f, "");
							}
						}
					}
				}
				if (move.get("status").equals("A") && (move.has("__tractor_id") || move.has("__driver1_id"))) {
					move.set("status", "C").set("__isPreassign", "Y");
				}
				h.xml(200, store.one(move, 2));
				return true;
			}
			case "cancel": {
				Row move = movement(id);
				if (move == null) {
					h.text(404, "No movement " + id + ".");
				} else if (move.get("status").equals("D") || move.get("status").equals("P")) {
					h.text(406, "Movement " + id + " is " + Derived.MOVE_STATUS.get(move.get("status")).toLowerCase(Locale.ROOT)
							+ " and cannot be cancelled.");
				} else {
					for (String f : new String[] {"__tractor_id", "__driver1_id", "__driver2_id"}) {
						move.set(f, "");
					}
					if (!h.param("leaveTrailerAssigned").equals("true")) {
						move.set("__trailer1_id", "").set("__trailer2_id", "").set("__trailer3_id", "");
					}
					move.set("status", "A").set("__isPreassign", "N");
					settleStatus(move);
					h.text(200, "Movement " + id + " cancelled.");
				}
				return true;
			}
			case "clearStop":
				return clearStop(h, s);
			case "clearPreassignments": {
				Row move = movement(id);
				if (move == null) {
					h.text(404, "No movement " + id + ".");
				} else {
					move.set("__isPreassign", "N").set("preassign_accepted", "N");
					h.text(200, "Preassignments of movement " + id + " cleared.");
				}
				return true;
			}
			case "checkTrailerPreassignments": {
				List<String> others = new ArrayList<>();
				for (Row m : store.all("movement")) {
					if (!m.id().equals(h.param("excludedMovementId")) && m.isYes("__isPreassign")
							&& (m.get("__trailer1_id").equals(id) || m.get("__trailer2_id").equals(id))) {
						others.add(m.id());
					}
				}
				if (others.isEmpty()) {
					h.text(200, "Trailer " + id + " has no other preassignments.");
				} else {
					h.text(409, "Trailer " + id + " is preassigned to movement(s) " + String.join(", ", others) + ".");
				}
				return true;
			}
			case "changeEquipment": {
				Row move = movement(id);
				if (move == null) {
					h.text(404, "No movement " + id + ".");
				} else {
					move.set(h.param("equipmentType").equals("T") ? "__tractor_id" : "__trailer1_id", h.param("equipmentId"));
					h.text(200, "Equipment on movement " + id + " changed to " + h.param("equipmentId") + ".");
				}
				return true;
			}
			case "split":
				return split(h);
			case "unsplit":
				return unsplit(h);
			case "emptiesToCorrect": {
				List<Row> empties = new ArrayList<>();
				for (Row m : store.all("movement")) {
					if (m.get("loaded").equals("E") && !m.get("status").equals("D") && !m.get("status").equals("V")
							&& (h.param("tractorId").isEmpty() || m.get("__tractor_id").equals(h.param("tractorId")))
							&& !m.id().equals(h.param("movementId"))) {
						empties.add(m);
					}
				}
				h.xml(200, store.list(empties, 1));
				return true;
			}
			case "locateTractor":
			case "moveTrailer":
				return locate(h, what.equals("locateTractor"));
			default:
				if (h.size() == 3) {
					return ltl(h, s);
				}
				return false;
		}
	}

	private boolean clearStop(Http h, Session s) throws IOException {
		Row stop = store.get("stop", h.seg(2));
		if (stop == null) {
			h.text(404, "No stop " + h.seg(2) + ".");
			return true;
		}
		Date arrive = Store.parseDate(h.param("arrivalDate"));
		Date depart = Store.parseDate(h.param("departureDate"));
		stop.set("actual_arrival", arrive == null ? Store.now() : Store.date(arrive));
		stop.set("actual_departure", depart == null ? stop.get("actual_arrival") : Store.date(depart));
		stop.set("status", "D");
		if (h.query.containsKey("hub")) {
			stop.set("hub", h.param("hub"));
		}
		if (!h.param("delayCode").isEmpty()) {
			Row f = new Row("servicefail").set("stop_id", stop.id()).set("order_id", stop.get("order_id"))
					.set("movement_id", stop.get("movement_id")).set("edi_standard_code", h.param("delayCode"))
					.set("comments", h.param("delayComments")).set("caused_by_type", h.param("causedByType"))
					.set("driver_id", h.param("driverId")).set("payee_id", h.param("payeeId"))
					.set("is_reportable", h.param("isReportable")).set("entered_user_id", s.userId())
					.set("entered_date", Store.now());
			store.put(f);
		}
		Row move = movement(stop.get("movement_id"));
		settleStatus(move);
		h.text(200, "Stop " + stop.id() + " cleared" + (move == null ? "." : "; movement " + move.id() + " is "
				+ Derived.MOVE_STATUS.get(move.get("status")).toLowerCase(Locale.ROOT) + "."));
		return true;
	}

	/** Splits a movement before a stop: a new stop ends the first part and starts the second. */
	private boolean split(Http h) throws IOException {
		Row before = store.get("stop", h.seg(2));
		Row move = before == null ? null : movement(before.get("movement_id"));
		if (move == null) {
			h.text(404, "No stop " + h.seg(2) + " on a movement.");
			return true;
		}
		Row body = h.row();
		Row second = new Row("movement");
		second.attrs.putAll(move.attrs);
		second.attrs.remove("id");
		second.set("split_from", move.id()).set("status", "A").set("__isPreassign", "N");
		second.set("__tractor_id", h.param("tractorId")).set("__driver1_id", h.param("driver1Id"))
				.set("__driver2_id", h.param("driver2Id"));
		if (second.has("__tractor_id")) {
			second.set("status", "C");
		}
		store.put(second);
		double seq = before.num("movement_sequence");
		for (Row st : store.stopsOf(move)) {
			if (st.num("movement_sequence") >= seq) {
				st.set("movement_id", second.id()).set("movement_sequence", String.valueOf((int) (st.num("movement_sequence") - seq + 2)));
			}
		}
		Row drop = new Row("stop");
		if (body != null) {
			drop.attrs.putAll(body.attrs);
		}
		drop.attrs.remove("id");
		drop.attrs.remove("__name");
		// the app's city field sends city and zip; a stop stores city_name and zip_code
		for (String[] f : new String[][] {{"city", "city_name"}, {"zip", "zip_code"}}) {
			if (drop.attrs.containsKey(f[0])) {
				drop.set(f[1], drop.attrs.remove(f[0]));
			}
		}
		drop.set("movement_id", move.id()).set("movement_sequence", String.valueOf((int) seq)).set("stop_type", "SD")
				.set("status", "A").set("split_stop", "Y").set("order_id", before.get("order_id"));
		store.put(drop);
		Row pick = drop.copy();
		pick.attrs.remove("id");
		pick.set("movement_id", second.id()).set("movement_sequence", "1").set("stop_type", "SP");
		store.put(pick);
		move.set("dest_stop_id", drop.id());
		second.set("origin_stop_id", pick.id());
		h.text(200, "Movement " + move.id() + " split at stop " + before.id() + "; new movement " + second.id() + ".");
		return true;
	}

	private boolean unsplit(Http h) throws IOException {
		Row move = movement(h.seg(2));
		Row second = move;
		Row first = move == null ? null : movement(move.get("split_from"));
		if (first == null && move != null) {
			second = store.first("movement", "split_from", move.id());
			first = second == null ? null : move;
		}
		if (first == null) {
			h.text(406, "Movement " + h.seg(2) + " is not split.");
			return true;
		}
		double base = 0;
		for (Row st : store.stopsOf(first)) {
			if (st.isYes("split_stop")) {
				store.remove("stop", st.id());
			} else {
				base = Math.max(base, st.num("movement_sequence"));
			}
		}
		for (Row st : store.stopsOf(second)) {
			if (st.isYes("split_stop")) {
				store.remove("stop", st.id());
			} else {
				st.set("movement_id", first.id()).set("movement_sequence", String.valueOf((int) (base + st.num("movement_sequence") - 1)));
			}
		}
		store.remove("movement", second.id());
		List<Row> joined = store.stopsOf(first);
		if (!joined.isEmpty()) {
			first.set("origin_stop_id", joined.get(0).id()).set("dest_stop_id", joined.get(joined.size() - 1).id());
		}
		h.text(200, "Movement " + second.id() + " joined back into movement " + first.id() + ".");
		return true;
	}

	private boolean locate(Http h, boolean tractor) throws IOException {
		Row loc = store.get("location", h.param("locationId"));
		Row city = store.get("city", h.param("cityId"));
		List<Row> units = new ArrayList<>();
		if (tractor) {
			Row t = store.get("tractor", h.param("tractorId"));
			if (t == null) {
				h.text(404, "No tractor " + h.param("tractorId") + ".");
				return true;
			}
			units.add(t);
			if (h.query.containsKey("driver1Id")) {
				t.set("driver1_id", h.param("driver1Id"));
			}
			if (h.query.containsKey("driver2Id")) {
				t.set("driver2_id", h.param("driver2Id"));
			}
		}
		for (String f : new String[] {"trailer1Id", "trailer2Id", "trailer3Id"}) {
			Row tr = store.get("trailer", h.param(f));
			if (tr != null) {
				units.add(tr);
			}
		}
		if (units.isEmpty()) {
			h.text(404, "No trailer " + h.param("trailer1Id") + ".");
			return true;
		}
		Date when = Store.parseDate(h.param("locateDate"));
		for (Row u : units) {
			u.set("curr_loc_id", loc == null ? "" : loc.id())
					.set("curr_loc_name", loc == null ? h.param("locationName") : loc.get("name"))
					.set("curr_city_name", loc != null ? loc.get("city_name") : city == null ? "" : city.get("name"))
					.set("curr_state", loc != null ? loc.get("state") : city == null ? "" : city.get("state_id"))
					.set("curr_zip_code", loc != null ? loc.get("zip_code") : city == null ? "" : city.get("zip_code"))
					.set("curr_latitude", loc != null ? loc.get("latitude") : city == null ? "" : city.get("latitude"))
					.set("curr_longitude", loc != null ? loc.get("longitude") : city == null ? "" : city.get("longitude"))
					.set("located_date", when == null ? Store.now() : Store.date(when));
			if (u.table.equals("trailer")) {
				u.set("latitude", u.get("curr_latitude")).set("longitude", u.get("curr_longitude"));
			}
		}
		h.text(200, (tractor ? "Tractor " + units.get(0).id() : "Trailer " + units.get(0).id()) + " located at "
				+ units.get(0).get("curr_loc_name") + " " + units.get(0).get("curr_city_name") + ", " + units.get(0).get("curr_state") + ".");
		return true;
	}

	/** LTL stop actions: /dispatch/<stopId>/<action> with the driver's stop report as the body. */
	private boolean ltl(Http h, Session s) throws IOException {
		Row stop = store.get("stop", h.seg(1));
		if (stop == null) {
			h.text(404, "No stop " + h.seg(1) + ".");
			return true;
		}
		Row body = h.row();
		String when = firstDate(body, "date_value", "actual_date", "date");
		String action = h.seg(2);
		List<Row> stops = new ArrayList<>();
		stops.add(stop);
		boolean group = body != null && body.get("appliesToGroup").equals("true");
		if (group) {
			Row d = derived(stop);
			String key = groupKey(d);
			for (Row other : store.where("stop", "movement_id", stop.get("movement_id"))) {
				if (other != stop && groupKey(derived(other)).equals(key)) {
					stops.add(other);
				}
			}
		}
		Row report = new Row("stop_report").set("stop_id", stop.id()).set("action", action).set("action_date", when)
				.set("driver_id", s.code()).set("entered_date", Store.now());
		if (body != null) {
			for (Map.Entry<String, String> e : body.attrs.entrySet()) {
				if (!report.attrs.containsKey(e.getKey()) && e.getValue().length() < 2000) {
					report.set(e.getKey(), e.getValue());
				}
			}
		}
		int code = 200;
		switch (action) {
			case "arrive":
				for (Row st : stops) {
					st.set("actual_arrival", when).set("__hasArrived", "Y");
				}
				break;
			case "depart":
				for (Row st : stops) {
					st.set("actual_departure", when).set("__hasDeparted", "Y").set("status", "D");
				}
				break;
			case "start":
				stop.set("__hasStarted", "Y").set("__startedDate", when);
				break;
			case "complete":
				stop.set("__hasCompleted", "Y").set("__completedDate", when);
				break;
			case "createServiceFailure":
				stop.set("__hasFailed", "Y");
				store.put(new Row("servicefail").set("stop_id", stop.id()).set("order_id", stop.get("order_id"))
						.set("movement_id", stop.get("movement_id")).set("edi_standard_code", body == null ? "" : body.get("delayCode"))
						.set("comments", body == null ? "" : body.get("comments")).set("entered_date", Store.now())
						.set("entered_user_id", s.userId()));
				break;
			case "acceptOffer":
				for (Row st : stops) {
					st.set("__operationalStatusDescr", "Dispatched").set("operational_status", "DISP");
				}
				break;
			case "declineOffer":
				for (Row st : stops) {
					st.set("__operationalStatusDescr", "Declined").set("operational_status", "DECL")
							.set("declined_movement_id", st.get("movement_id")).set("movement_id", "");
				}
				break;
			case "beginTrip":
				stop.set("actual_arrival", when).set("actual_departure", when).set("__hasArrived", "Y").set("__hasDeparted", "Y").set("status", "D");
				break;
			case "endTrip":
				stop.set("actual_arrival", when).set("__hasArrived", "Y").set("__hasCompleted", "Y").set("__completedDate", when);
				break;
			case "scanDocument":
			case "freightPhoto": {
				Row img = new Row("image").set("row_type", "O").set("row_id", stop.get("order_id"))
						.set("stop_id", stop.id()).set("descr", action.equals("scanDocument") ? "LTL document" : "Freight photo")
						.set("documentTypeId", action.equals("scanDocument") ? "BOL" : "PHOTO").set("scanDate", when)
						.set("imageCount", "1").set("appId", "O");
				img.kids.add(new Row("index").set("type", "1").set("value", stop.get("order_id")));
				store.put(img);
				byte[] file = embeddedFile(body);
				if (file != null) {
					files.put(img.id(), file);
					img.set("imageCount", String.valueOf(Math.max(1, pages(file).size())));
				}
				report.set("image_id", img.id());
				code = 201;
				break;
			}
			default:
				return false;
		}
		store.put(report);
		settleStatus(movement(stop.get("movement_id")));
		if (stop.has("declined_movement_id")) {
			settleStatus(movement(stop.get("declined_movement_id")));
		}
		h.text(code, "Stop " + stop.id() + ": " + action + " recorded (" + stops.size() + " stop" + (stops.size() > 1 ? "s" : "") + ").");
		return true;
	}

	/** The first base64 value (an attribute or text of the row or a nested row) long enough to be a file. */
	private static byte[] embeddedFile(Row r) {
		if (r == null) {
			return null;
		}
		List<String> values = new ArrayList<>(r.attrs.values());
		if (r.text != null) {
			values.add(r.text);
		}
		for (String v : values) {
			if (v.length() > 200 && v.matches("[A-Za-z0-9+/=\\s]+")) {
				try {
					return java.util.Base64.getMimeDecoder().decode(v);
				} catch (IllegalArgumentException e) {
					// not base64
				}
			}
		}
		for (Row k : r.kids) {
			byte[] b = embeddedFile(k);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	private static String groupKey(Row stop) {
		StringBuilder b = new StringBuilder();
		for (String f : new String[] {"stop_type", "address", "address2", "city_name", "state", "zip_code"}) {
			b.append(stop.get(f)).append('|');
		}
		return b.toString();
	}

	// ================================================================ carrier dispatch

	private boolean carrierDispatch(Http h, Session s) throws IOException {
		String what = h.seg(1);
		if (what.equals("logisticsTender") && h.seg(2).equals("nextTenderInfo")) {
			return nextTenderInfo(h);
		}
		if (what.equals("logisticsTender")) {
			Map<String, String> q = new LinkedHashMap<>(h.flatQuery());
			String raw = h.rest(3);
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
			Row tender = new Row("edi_tender").set("purpose", h.seg(2).equals("sendCancelTender") ? "CANCEL" : "ORIGINAL")
					.set("sent_date", Store.now()).set("sent_user_id", s.userId()).set("movementId", raw.split("[?&]")[0]);
			for (Map.Entry<String, String> e : q.entrySet()) {
				tender.set(e.getKey(), e.getValue());
			}
			store.put(tender);
			h.text(200, "Load tender " + tender.id() + " sent" + (tender.has("movementId") ? " for movement " + tender.get("movementId") : "") + ".");
			return true;
		}
		if (what.equals("clearStop")) {
			return clearStop(h, s);
		}
		Row move = movement(h.seg(2));
		if (move == null) {
			if (what.equals("unlock")) {
				Row lock = store.get("lock_info", h.seg(2));
				if (lock != null) {
					store.remove("lock_info", lock.id());
					h.text(200, "Lock " + lock.id() + " removed.");
					return true;
				}
			}
			h.text(404, "No movement " + h.seg(2) + ".");
			return true;
		}
		switch (what) {
			case "assign": {
				Row carrier = store.get("payee", h.param("carrierId"));
				if (carrier == null) {
					h.text(406, "No carrier " + h.param("carrierId") + ".");
					return true;
				}
				move.set("override_payee_id", carrier.id()).set("brokerage", "Y").set("status", "C");
				for (String k : new String[] {"driverName", "driverCell", "driverEmail", "tractor", "trailer"}) {
					if (h.query.containsKey(k)) {
						move.set(k.equals("driverName") ? "override_driver_nm" : k.equals("driverCell") ? "override_drvr_cell"
								: k.equals("driverEmail") ? "override_drvr_email" : "carrier_" + k, h.param(k));
					}
				}
				h.xml(200, store.one(move, 2));
				return true;
			}
			case "cancel":
			case "clearCarrier":
				if (move.get("status").equals("D")) {
					h.text(406, "Movement " + move.id() + " is delivered.");
					return true;
				}
				move.set("override_payee_id", "").set("status", "A").set("unassign_reason", h.param("reason"));
				h.text(200, "Carrier removed from movement " + move.id() + ".");
				return true;
			case "deliver": {
				for (Row st : store.stopsOf(move)) {
					if (!st.has("actual_arrival")) {
						st.set("actual_arrival", Store.now());
					}
					if (!st.has("actual_departure")) {
						st.set("actual_departure", Store.now());
					}
					st.set("status", "D");
				}
				settleStatus(move);
				h.text(200, "Movement " + move.id() + " delivered.");
				return true;
			}
			case "setPay":
				// the carrier pay screen's parameters and the movement columns it reads back
				for (String[] f : new String[][] {{"carrierPay", "override_pay_amt"}, {"overrideMaxPay", "override_max_pay"},
						{"overrideTargetPay", "override_targetpay"}}) {
					if (h.query.containsKey(f[0])) {
						currency(move, f[1], num(h.param(f[0])));
					}
				}
				for (String[] f : new String[][] {{"method", "override_type"}, {"units", "override_units"}, {"rate", "override_pay_rate"}}) {
					if (h.query.containsKey(f[0])) {
						move.set(f[1], h.param(f[0]));
					}
				}
				h.text(200, "Carrier pay of movement " + move.id() + " saved.");
				return true;
			case "lockMovement":
			case "addPendingLock": {
				Row lock = store.first("lock_info", "record_id", move.id());
				if (lock != null && !lock.get("userId").equals(s.userId())) {
					h.text(409, "Movement " + move.id() + " is locked by " + lock.get("userId") + ".");
					return true;
				}
				if (lock == null) {
					lock = new Row("lock_info").set("record_id", move.id()).set("lockType", "Movement " + move.id())
							.set("userId", s.userId()).set("lockDate", Store.now());
					store.put(lock);
					lock.set("lockId", lock.id());
				}
				move.set("locked_user_id", s.userId());
				h.text(200, lock.id());
				return true;
			}
			case "unlock": {
				Row lock = store.first("lock_info", "record_id", move.id());
				if (lock != null) {
					store.remove("lock_info", lock.id());
				}
				move.set("locked_user_id", "");
				h.text(200, "Movement " + move.id() + " unlocked.");
				return true;
			}
			default:
				return false;
		}
	}

	/**
	 * The next EDI load tender of a movement to a carrier: an error when the carrier takes no EDI
	 * tenders, else "Original" for the first (or after a cancel) and "Change" after that, with the
	 * carrier's auto-send and carrier-pay settings and a respond-by time two hours from now.
	 */
	private boolean nextTenderInfo(Http h) throws IOException {
		Row move = movement(h.seg(3));
		if (move == null) {
			h.text(404, "No movement " + h.seg(3) + ".");
			return true;
		}
		Row carrier = store.get("payee", h.param("carrierId"));
		Row info = new Row("ediLogisticsTenderInfo").set("__name", "ediLogisticsTenderInfo");
		if (carrier == null || !carrier.isYes("edi_tender")) {
			info.set("error", "Carrier " + h.param("carrierId") + " does not receive EDI load tenders.");
			h.xml(200, Store.xml(info));
			return true;
		}
		Row last = null;
		for (Row t : store.where("edi_tender", "movementId", move.id())) {
			if (t.get("carrierId").equals(carrier.id())) {
				last = t;
			}
		}
		info.set("purposeDescr", last == null || last.get("purpose").equalsIgnoreCase("cancel") ? "Original" : "Change")
				.set("autoSendTender", String.valueOf(carrier.isYes("edi_auto_tender")))
				.set("sendsCarrierPay", String.valueOf(carrier.isYes("edi_tender_pay")))
				.set("mustRespondByDate", Store.date(new Date(System.currentTimeMillis() + 2 * 3600000L)));
		h.xml(200, Store.xml(info));
		return true;
	}

	// ================================================================ carrier offers

	private boolean carrierOffers(Http h, Session s) throws IOException {
		String what = h.seg(1);
		if (what.equals("today") || what.equals("history")) {
			String carrier = h.param("carrierId").isEmpty() ? s.code() : h.param("carrierId");
			List<Row> out = new ArrayList<>();
			for (Row o : store.where("carrier_offer", "payee_id", carrier)) {
				// today's offers: the open ones and those accepted, pending the broker's confirmation
				boolean current = "IOP".contains(o.get("status")) && !o.get("status").isEmpty();
				if (current == what.equals("today")) {
					out.add(o);
				}
			}
			h.xml(200, store.list(out, 2));
			return true;
		}
		Row offer = store.get("carrier_offer", what);
		if (offer != null && (h.seg(2).equals("accept") || h.seg(2).equals("decline")) && !h.method.equals("GET")) {
			// an accepted offer is pending until the broker confirms it, and is answered already
			if (!"IO".contains(offer.get("status"))) {
				h.text(409, "Offer " + offer.id() + " is no longer open.");
				return true;
			}
			if (h.seg(2).equals("accept")) {
				offer.set("status", "P").set("response_date", Store.now());
				if (h.query.containsKey("amount")) {
					currency(offer, "counter_amount", num(h.param("amount")));
				}
				h.text(200, "Offer " + offer.id() + " accepted; the broker will confirm the load.");
			} else {
				offer.set("status", "D").set("decline_reason", h.param("reason")).set("response_date", Store.now());
				h.text(200, "Offer " + offer.id() + " declined.");
			}
			return true;
		}
		return false;
	}

	/** Open brokerage orders posted for carriers, one row per order with its first and last stop. */
	private List<Row> availableLoads(Http h) {
		Row city = store.get("city", h.param("cityId"));
		double radius = num(h.param("radius"));
		int days = h.param("daysFromToday").matches("\\d+") ? Integer.parseInt(h.param("daysFromToday")) : -1;
		List<Row> out = new ArrayList<>();
		for (Row o : store.all("orders")) {
			List<Row> stops = store.stopsOf(o);
			if (!o.get("status").equals("A") || stops.isEmpty()) {
				continue;
			}
			Row move = movement(stops.get(0).get("movement_id"));
			if (move == null || !move.isYes("brokerage") || move.has("override_payee_id")) {
				continue;
			}
			Row first = derived(stops.get(0));
			Row last = derived(stops.get(stops.size() - 1));
			if (!all(h.param("shipState")) && !first.get("state").equalsIgnoreCase(h.param("shipState"))) {
				continue;
			}
			if (!all(h.param("destState")) && !last.get("state").equalsIgnoreCase(h.param("destState"))) {
				continue;
			}
			if (!all(h.param("equipmentTypeId")) && !o.get("equipment_type_id").equalsIgnoreCase(h.param("equipmentTypeId"))) {
				continue;
			}
			if (city != null && radius > 0 && Derived.miles(city.num("latitude"), city.num("longitude"), first.num("latitude"),
					first.num("longitude")) > radius) {
				continue;
			}
			Date ship = Store.parseDate(first.get("sched_arrive_early"));
			if (days >= 0 && ship != null && ship.getTime() > new Date().getTime() + days * 86400000L) {
				continue;
			}
			int picks = 0;
			int drops = 0;
			for (Row st : stops) {
				if (Derived.STOP_TYPES.getOrDefault(st.get("stop_type"), "").equals("Pickup")) {
					picks++;
				} else {
					drops++;
				}
			}
			Row user = store.get("users", o.get("operations_user"));
			Row type = store.first("www_equipment_type", "equipment_type_id", o.get("equipment_type_id"));
			out.add(new Row("available_load").set("orders_id", o.id()).set("movement_id", move.id())
					.set("manifest_id", move.get("manifest_id")).set("company_id", o.get("company_id"))
					.set("origin_city_name", first.get("city_name")).set("origin_state", first.get("state"))
					.set("latitude", first.get("latitude")).set("longitude", first.get("longitude"))
					.set("dest_city_name", last.get("city_name")).set("dest_state", last.get("state"))
					.set("dest_latitude", last.get("latitude")).set("dest_longitude", last.get("longitude"))
					.set("origin_date", first.get("sched_arrive_early")).set("dest_date", last.get("sched_arrive_early"))
					.set("pickups", String.valueOf(Math.max(0, picks - 1))).set("deliveries", String.valueOf(Math.max(0, drops - 1)))
					.set("type_id", o.get("equipment_type_id")).set("type_descr", type == null ? "" : type.get("__equipment_descr"))
					.set("trailer_length", o.get("trailer_length")).set("weight", o.get("weight"))
					.set("distance", derived(o).get("bill_distance"))
					.set("users_name", user == null ? "" : user.get("name")).set("users_phone", user == null ? "" : user.get("phone"))
					.set("users_email", user == null ? "" : user.get("email_address"))
					.set("comment1", o.get("commodity")).set("comment2", o.get("comments")));
			for (String f : new String[] {"", "_n", "_c", "_d", "_r"}) {
				if (move.has("override_pay_amt" + f)) {
					out.get(out.size() - 1).set("override_pay_amt" + f, move.get("override_pay_amt" + f));
				}
			}
		}
		return out;
	}

	private static boolean all(String v) {
		return v.isEmpty() || v.equalsIgnoreCase("All");
	}

	// ================================================================ call-ins, mobile comm, alerts

	private List<Row> callins(String type, String id) {
		String field;
		switch (type) {
			case "R": case "P": field = "payee_id"; break;
			case "D": field = "driver_id"; break;
			case "T": field = "tractor_id"; break;
			case "O": field = "order_id"; break;
			default: field = "movement_id"; break;
		}
		List<Row> out = store.where("callin", field, id);
		out.sort((a, b) -> b.get("call_date_time").compareTo(a.get("call_date_time")));
		return out;
	}

	private boolean mobileComm(Http h, Session s) throws IOException {
		switch (h.seg(1)) {
			case "": {
				Row msg = h.method.equals("PUT") ? h.row() : null;
				if (msg != null) {
					// The office sends each field of the form as "|value" and two spaces; a free-form
					// message is the text of its one field.
					if (msg.get("mc_form_number").equals("0") && msg.get("message_text").startsWith("|")) {
						msg.set("message_text", msg.get("message_text").substring(1).trim());
					}
					cs.stamp(msg, "mc_message", s);
					h.xml(201, store.one(store.save("mc_message", msg), 1));
					return true;
				}
				if (!h.method.equals("GET")) {
					return false;
				}
				// The office list filter: message type (I in, O out, B both), unread only, and days back.
				String type = h.param("messageType");
				Date since = h.param("daysToShow").isEmpty() ? null
						: new Date(System.currentTimeMillis() - (long) num(h.param("daysToShow")) * 86400000L);
				List<Row> out = new ArrayList<>();
				for (Row m : cs.search("mc_message", h, s)) {
					Date sent = Store.parseDate(m.get("message_send_date"));
					if ((type.isEmpty() || type.equals("B") || m.get("message_type").equals(type))
							&& (!h.param("unreadOnly").equals("Y") || !m.isYes("is_read"))
							&& (since == null || sent == null || !sent.before(since))) {
						out.add(m);
					}
				}
				// each row carries every field of the table, blank where unset, as a server's table rows do
				Set<String> fields = store.fields("mc_message");
				out.forEach(m -> fields.forEach(f -> m.attrs.putIfAbsent(f, "")));
				h.xml(200, store.list(out, 1));
				return true;
			}
			case "inbound": {
				Row packets = h.row();
				int count = 0;
				if (packets != null) {
					for (Row data : packets.kids) {
						String type = data.kidText("type");
						Row unit = store.get("mc_unit", data.kidText("unit"));
						String driver = unit != null ? unit.get("driver_id") : s.code();
						String lat = data.kidText("latitude");
						String lon = data.kidText("longitude");
						if (type.equals("message")) {
							Row msg = new Row("mc_message").set("message_type", "I").set("mc_unit_no", data.kidText("unit"))
									.set("mc_form_number", data.kidText("formNumber")).set("message_text", data.kidText("value"))
									.set("message_send_date", mcDate(data.kidText("messageDate"))).set("message_recvd_date", Store.now())
									.set("driver_id", driver).set("latitude", lat).set("longitude", lon).set("is_read", "N");
							Row form = store.get("mc_form", msg.get("mc_form_number"));
							if (form != null) {
								msg.set("mc_form_definition", form.get("form_definition")).set("descr", form.get("title"));
							}
							store.put(msg);
							count++;
						}
						if (!lat.isEmpty() && !lon.isEmpty()) {
							Row pos = new Row("mc_position").set("mc_unit_no", data.kidText("unit")).set("driver_id", driver)
									.set("latitude", lat).set("longitude", lon).set("position_type", type.equals("message") ? "M" : "P")
									.set("position_date", mcDate(data.kidText(data.kid("positionDate") != null ? "positionDate" : "messageDate")))
									.set("is_current", "Y").set("tractor_id", unit == null ? "" : unit.get("tractor_id"));
							for (Row old : store.where("mc_position", "mc_unit_no", pos.get("mc_unit_no"))) {
								old.set("is_current", "N");
							}
							nearest(pos);
							store.put(pos);
							count++;
						}
					}
				}
				h.text(201, count + " packet" + (count == 1 ? "" : "s") + " received.");
				return true;
			}
			case "confirm": {
				Row msg = store.get("mc_message", h.seg(2));
				if (msg == null) {
					h.text(404, "No message " + h.seg(2) + ".");
				} else {
					msg.set("is_confirmed", "Y").set("is_read", "Y").set("confirmed_user_id", s.userId());
					h.text(200, "Message " + msg.id() + " confirmed.");
				}
				return true;
			}
			case "forward": {
				Row msg = store.get("mc_message", h.seg(2));
				if (msg == null) {
					h.text(404, "No message " + h.seg(2) + ".");
				} else {
					Row fwd = msg.copy();
					fwd.attrs.remove("id");
					fwd.set("mc_user_id", h.seg(3)).set("forwarded_from", msg.id()).set("is_read", "N");
					store.put(fwd);
					h.text(200, "Message " + msg.id() + " forwarded to " + h.seg(3) + ".");
				}
				return true;
			}
			case "zmitLoad":
			case "zmitRoute": {
				Row move = movement(h.seg(3));
				if (move == null) {
					h.text(404, "No movement " + h.seg(3) + ".");
					return true;
				}
				StringBuilder text = new StringBuilder(h.seg(1).equals("zmitLoad") ? "Load " : "Route ");
				text.append(move.id());
				for (Row st : store.stopsOf(move)) {
					Row d = derived(st);
					text.append("; ").append(d.get("__typeDescr")).append(' ').append(d.get("location_name")).append(' ').append(csz(d));
				}
				Row msg = new Row("mc_message").set("message_type", "O").set("mc_unit_no", h.seg(2)).set("movement_id", move.id())
						.set("message_text", text.toString()).set("message_send_date", Store.now()).set("mc_user_id", s.userId())
						.set("fuel", h.seg(4)).set("mc_form_number", "0");
				store.put(msg);
				move.set("zmitted", "Y");
				h.text(200, (h.seg(1).equals("zmitLoad") ? "Load" : "Route") + " information sent to unit " + h.seg(2) + ".");
				return true;
			}
			default:
				return false;
		}
	}

	/** Mobile-comm packets date in GMT as yyyy-MM-dd'T'HH:mm:ss'Z'. */
	private static String mcDate(String s) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			f.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
			return Store.date(f.parse(s));
		} catch (Exception e) {
			Date d = Store.parseDate(s);
			return d == null ? Store.now() : Store.date(d);
		}
	}

	/** The nearest known city to a position, with its distance. */
	private void nearest(Row pos) {
		Row best = null;
		double bestMiles = Double.MAX_VALUE;
		for (Row c : store.all("city")) {
			double d = Derived.miles(pos.num("latitude"), pos.num("longitude"), c.num("latitude"), c.num("longitude"));
			if (d < bestMiles) {
				best = c;
				bestMiles = d;
			}
		}
		if (best != null) {
			pos.set("near_s_city", best.get("name") + ", " + best.get("state_id")).set("distance", String.format("%.1f", bestMiles));
		}
	}

	private boolean alerts(Http h, Session s) throws IOException {
		if (!h.seg(1).equals("messages")) {
			return false;
		}
		List<Row> mine = store.where("rapid_alert_msg", "user_id", s.userId());
		if (h.method.equals("GET") && h.size() == 2) {
			List<Row> out = new ArrayList<>();
			for (Row a : mine) {
				String read = h.param("isRead");
				String conf = h.param("isConfirmed");
				if ((read.isEmpty() || read.equals("B") || a.get("is_read").equals(read))
						&& (conf.isEmpty() || conf.equals("B") || a.get("is_confirmed").equals(conf))) {
					out.add(a);
				}
			}
			h.xml(200, store.list(out, 1));
			return true;
		}
		if (h.method.equals("PUT") || h.method.equals("POST")) {
			String what = h.size() == 3 ? h.seg(2) : h.seg(3);
			List<Row> target = h.size() == 3 ? mine : new ArrayList<>();
			if (h.size() == 4) {
				Row a = store.get("rapid_alert_msg", h.seg(2));
				if (a == null) {
					h.text(404, "No alert " + h.seg(2) + ".");
					return true;
				}
				target.add(a);
			}
			for (Row a : target) {
				a.set("is_read", "Y");
				if (what.equals("confirm")) {
					a.set("is_confirmed", "Y");
				}
			}
			h.text(200, target.size() + " alert" + (target.size() == 1 ? "" : "s") + " marked " + (what.equals("confirm") ? "confirmed." : "read."));
			return true;
		}
		return false;
	}

	// ================================================================ EDI

	private boolean edi(Http h, Session s) throws IOException {
		String kind = h.seg(0);
		String table = kind.equals("ediOrder") ? "edi_order" : kind.equals("ediStatus") ? "edistatus" : "edi_billing";
		String what = h.seg(1);
		if (what.equals("ltx")) {
			List<Row> out = new ArrayList<>();
			for (Row r : cs.search(table, h, s)) {
				if (!r.isYes("exclude_from_ltx") && r.get("status").equals("N")) {
					out.add(r);
				}
			}
			h.xml(200, store.list(out, 1));
			return true;
		}
		if (what.equals("summaryBatchInfo")) {
			h.xml(200, Store.plainList(batches(table, h)));
			return true;
		}
		if (what.equals("transmitBatches")) {
			int n = 0;
			for (String info : h.params("batchInfo")) {
				String batch = info.contains(":") ? info.substring(0, info.indexOf(':')) : info;
				for (Row r : store.where(table, "batch_id", batch)) {
					r.set("transmit_status", "T").set("transmitted_date", Store.now());
					n++;
				}
				store.put(new Row("edi_batch_history").set("batch_id", batch).set("profile_id", h.param("profileId"))
						.set("action", "Retransmit").set("action_date", Store.now()).set("user_id", s.userId()));
			}
			h.text(200, h.params("batchInfo").size() + " batch(es) queued for transmission, " + n + " record(s).");
			return true;
		}
		Row r = store.get(table, what);
		if (r == null || h.size() < 3) {
			return false;
		}
		switch (h.seg(2)) {
			case "rawDataWithErrors": {
				Row raw = new Row("ediRawDataResult").set("__name", "ediRawDataResult").set("rawData", x12(table, r));
				for (Row err : store.where("edi_map_error", table + "_id", r.id())) {
					raw.kids.add(err.copy().set("__name", "edi_map_error"));
				}
				h.xml(200, Store.xml(raw));
				return true;
			}
			case "makeOrder": {
				if (r.has("order_id")) {
					h.text(409, "Tender " + r.id() + " already made order " + r.get("order_id") + ".");
					return true;
				}
				Row o = new Row("orders").set("customer_id", r.get("customer_id")).set("status", "A").set("company_id", cs.companyId())
						.set("ordered_date", Store.now()).set("entered_user_id", s.userId()).set("blnum", r.get("blnum"))
						.set("commodity", r.get("commodity")).set("weight", r.get("weight")).set("pieces", r.get("pieces"))
						.set("edi_order_id", r.id());
				store.put(o);
				store.keepFreightGroup(o);
				Row mv = new Row("movement").set("status", "A").set("loaded", "L").set("brokerage", "N").set("movement_type", "TKLD");
				store.put(mv);
				int seq = 0;
				for (Row es : store.where("edi_stop", "edi_order_id", r.id())) {
					seq++;
					Row st = new Row("stop").set("order_id", o.id()).set("movement_id", mv.id())
							.set("order_sequence", String.valueOf(seq)).set("movement_sequence", String.valueOf(seq))
							.set("stop_type", es.get("stop_type")).set("location_id", es.get("location_id"))
							.set("location_name", es.get("location_name")).set("address", es.get("address"))
							.set("city_name", es.get("city_name")).set("state", es.get("state")).set("zip_code", es.get("zip_code"))
							.set("sched_arrive_early", es.get("sched_arrive_early")).set("sched_arrive_late", es.get("sched_arrive_late"))
							.set("status", "A");
					store.put(st);
				}
				r.set("order_id", o.id()).set("status", "A");
				h.text(200, "Order " + o.id() + " created from tender " + r.id() + ".");
				return true;
			}
			case "excludeFromLTX":
				r.set("exclude_from_ltx", "Y");
				h.text(200, "Tender " + r.id() + " excluded from the load tender exchange.");
				return true;
			case "reply":
				r.set("status", h.param("action").toUpperCase(Locale.ROOT).startsWith("A") ? "A" : "D")
						.set("reply_reason", h.param("reason")).set("reply_remark", h.param("remark")).set("reply_date", Store.now());
				h.text(200, "Reply " + (r.get("status").equals("A") ? "accepting" : "declining") + " tender " + r.id() + " sent.");
				return true;
			case "replyReasonCodes": {
				List<Row> out = new ArrayList<>();
				for (Row c : store.all("edi_reason_code")) {
					Row row = c.copy();
					row.element = "row";
					out.add(row);
				}
				h.xml(200, Store.plainList(out));
				return true;
			}
			default:
				return false;
		}
	}

	/** The transaction as X12 segments, one a line, built from the stored row. */
	private String x12(String table, Row r) {
		String set = table.equals("edi_order") ? "204" : table.equals("edistatus") ? "214" : "210";
		List<String> segs = new ArrayList<>();
		segs.add("ST*" + set + "*" + r.id());
		if (set.equals("214")) {
			segs.add("B10*" + r.get("order_id") + "*" + r.get("order_id") + "*STANDIN");
			segs.add("AT7*" + r.get("status_code") + "*NS***" + r.get("status_date"));
			segs.add("MS1*" + r.get("curr_city_name") + "*" + r.get("curr_state"));
		} else {
			segs.add((set.equals("204") ? "B2**STANDIN**" : "B3**" + r.get("order_id") + "*") + r.get("shipment_id") + "*" + r.get("blnum"));
			for (Row st : store.where("edi_stop", table + "_id", r.id())) {
				segs.add("S5*" + st.get("sequence") + "*" + (st.get("stop_type").equals("PU") ? "LD" : "UL"));
				segs.add("N3*" + st.get("address"));
				segs.add("N4*" + st.get("city_name") + "*" + st.get("state") + "*" + st.get("zip_code"));
			}
			segs.add("L3*" + r.get("weight") + "*G***" + r.get("total_charge"));
		}
		segs.add("SE*" + (segs.size() + 1) + "*" + r.id());
		return String.join("~\n", segs) + "~";
	}

	private static Row textRow(String element, String text) {
		Row r = new Row(element);
		r.text = text;
		r.attrs.put("__name", element);
		return r;
	}

	/** Batches of a profile between the given numbers, with their record counts. */
	private List<Row> batches(String table, Http h) {
		Map<String, Row> out = new LinkedHashMap<>();
		double lo = h.param("beginBatch").isEmpty() ? Double.NEGATIVE_INFINITY : num(h.param("beginBatch"));
		double hi = h.param("endBatch").isEmpty() ? Double.POSITIVE_INFINITY : num(h.param("endBatch"));
		for (Row r : store.all(table)) {
			if (!r.has("batch_id") || (!h.param("profileId").isEmpty() && !r.get("profile_id").equals(h.param("profileId")))
					|| r.num("batch_id") < lo || r.num("batch_id") > hi) {
				continue;
			}
			Row b = out.computeIfAbsent(r.get("batch_id"), k -> new Row("batch").set("id", k).set("customer_id", r.get("customer_id"))
					.set("profile_id", r.get("profile_id")).set("record_count", "0").set("create_date", r.get("entered_date")));
			b.set("record_count", String.valueOf((int) b.num("record_count") + 1));
		}
		return new ArrayList<>(out.values());
	}

	// ================================================================ images

	private boolean images(Http h, Session s) throws IOException {
		if (h.size() == 2 && h.method.equals("GET")) {
			Row img = store.get("image", h.seg(1));
			if (img == null) {
				h.text(404, "No image " + h.seg(1) + ".");
				return true;
			}
			List<BufferedImage> pages = pages(files.get(img.id()));
			String accept = h.header("Accept");
			if (!accept.contains("pdf") && !pages.isEmpty()) {
				String fmt = accept.contains("jpeg") ? "jpeg" : "png";
				h.send(200, "image/" + fmt, encode(pages.get(0), fmt));
			} else if (!pages.isEmpty()) {
				h.send(200, "application/pdf", Pdf.images(pages));
			} else {
				h.send(200, "application/pdf", Pdf.text("Image " + img.id() + " " + img.get("descr"), lines(img)));
			}
			return true;
		}
		String type = h.seg(1);
		String id = h.seg(2);
		if (h.size() == 3 && h.method.equals("GET")) {
			List<Row> out = new ArrayList<>();
			for (Row img : store.where("image", "row_id", id)) {
				if (img.get("row_type").equals(type)) {
					out.add(img);
				}
			}
			if (out.isEmpty()) {
				h.empty(204);
			} else {
				h.xml(200, Store.plainList(out));
			}
			return true;
		}
		if (h.size() == 4 && h.seg(3).equals("documentTypes")) {
			List<Row> out = new ArrayList<>();
			for (Row d : store.all("documentType")) {
				if (d.get("row_type").isEmpty() || d.get("row_type").contains(type)) {
					out.add(d);
				}
			}
			h.xml(200, Store.plainList(out));
			return true;
		}
		if (h.size() == 4 && (h.method.equals("POST") || h.method.equals("PUT"))) {
			if (h.body.length == 0) {
				h.text(400, "No image sent.");
				return true;
			}
			Row doc = store.get("documentType", h.seg(3));
			Row img = new Row("image").set("row_type", type).set("row_id", id).set("documentTypeId", h.seg(3))
					.set("descr", doc == null ? h.seg(3) : doc.get("description")).set("scanDate", Store.now())
					.set("imageCount", String.valueOf(Math.max(1, pages(h.body).size()))).set("appId", type)
					.set("movement_id", h.param("movementId")).set("entered_user_id", s.userId())
					.set("content_type", h.header("Content-Type"));
			img.kids.add(new Row("index").set("__name", "index").set("type", "1").set("value", id));
			store.put(img);
			img.set("confirmation", "IMG" + img.id());
			files.put(img.id(), h.body);
			h.text(201, img.get("confirmation"));
			return true;
		}
		return false;
	}

	/** The pages of an uploaded TIFF (or any image the JDK reads). */
	private static List<BufferedImage> pages(byte[] data) {
		List<BufferedImage> out = new ArrayList<>();
		if (data == null) {
			return out;
		}
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
			java.util.Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
			if (!readers.hasNext()) {
				return out;
			}
			ImageReader reader = readers.next();
			reader.setInput(in);
			int n = reader.getNumImages(true);
			for (int i = 0; i < n; i++) {
				out.add(reader.read(i));
			}
			reader.dispose();
		} catch (IOException | RuntimeException e) {
			// not a readable image: no pages
		}
		return out;
	}

	private static byte[] encode(BufferedImage img, String fmt) throws IOException {
		BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
		rgb.getGraphics().drawImage(img, 0, 0, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(rgb, fmt, out);
		return out.toByteArray();
	}

	static byte[] png(BufferedImage img) throws IOException {
		return encode(img, "png");
	}

	/** A small square icon with the first letter of the label. */
	private static BufferedImage icon(String label) {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x1F4E79));
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 56));
		g.drawString(label.isEmpty() ? "?" : label.substring(0, 1).toUpperCase(Locale.ROOT), 28, 66);
		g.dispose();
		return img;
	}

	static List<String> lines(Row r) {
		List<String> out = new ArrayList<>();
		for (Map.Entry<String, String> e : r.attrs.entrySet()) {
			if (!e.getKey().startsWith("__")) {
				out.add(e.getKey() + ": " + e.getValue());
			}
		}
		return out;
	}

	// ================================================================ lookups (thumbs), cities, geocode

	/** The table each lookup kind lists, when not the kind's own name in lower case. */
	private static final Map<String, String> THUMB_TABLES = Map.ofEntries(
			Map.entry("CITY", "city"), Map.entry("DRIVER", "driver"), Map.entry("DRIVER_ALL", "driver"),
			Map.entry("CUSTOMER", "customer"), Map.entry("CUST_ALL", "customer"), Map.entry("CARRIER", "payee"),
			Map.entry("CARRIER_ALL", "payee"), Map.entry("CARRIER_DISPATCH", "payee"), Map.entry("DRIVER_PAYEE", "payee"),
			Map.entry("AGENT_PAYEE", "payee"), Map.entry("CARRIER_DRIVER", "carrier_driver"), Map.entry("CARRIER_CONTACT", "contact"),
			Map.entry("CONTACT", "contact"), Map.entry("TRAILER", "trailer"), Map.entry("TRACTOR", "tractor"),
			Map.entry("LOCATION", "location"), Map.entry("LOC_TERMINAL", "location"), Map.entry("USER", "users"),
			Map.entry("SALES_MANAGER", "users"), Map.entry("SALESPERSON", "salesperson"), Map.entry("DEDUCT_CODE", "deduct_code"),
			Map.entry("OTHER_CHARGE", "charge_code"), Map.entry("MC_FORMS", "mc_form"), Map.entry("MC_UNITS", "mc_unit"),
			Map.entry("ORDERS_WIRE", "orders"), Map.entry("PROSP_CUST", "customer"), Map.entry("OPPORTUNITIES", "prospect"),
			Map.entry("HIERARCHY", "resp_code"), Map.entry("RATECONFIRMATIONTEMP", "rate_conf_template"),
			Map.entry("EDI_STATUS_PARTNER", "edistatus_profile"), Map.entry("EDI_BILLING_PARTNER", "edibilling_profile"));

	private String thumb(String kind, Http h) {
		String table = THUMB_TABLES.getOrDefault(kind, kind.toLowerCase(Locale.ROOT));
		List<Row> rows = store.all(table);
		if (kind.equals("PROSP_CUST")) {
			rows.addAll(store.all("prospect"));
		}
		Map<String, String> filters = new HashMap<>(h.flatQuery());
		Set<String> known = store.fields(table);
		Set<String> cols = new LinkedHashSet<>();
		cols.add("id");
		List<Row> out = new ArrayList<>();
		for (Row r : rows) {
			Row c = r.copy();
			c.attrs.remove("password");
			if (table.equals("payee")) {
				c.set("payee_id", c.id());
			} else if (kind.equals("SALES_MANAGER")) {
				c.set("user_id", c.id());
			} else if (table.equals("carrier_driver")) {
				c.set("carrier_id", c.get("payee_id"));
			} else if (table.endsWith("_profile")) {
				c.set("profile_id", c.id());
			}
			if (kind.equals("CUSTOMER") && c.get("is_active").equals("N")) {
				continue;
			}
			if (!store.matches(c, filters, known)) {
				continue;
			}
			for (String k : c.attrs.keySet()) {
				if (!k.startsWith("__")) {
					cols.add(k);
				}
			}
			out.add(c);
		}
		Row thumb = new Row("thumb").set("__name", "thumb").set("kind", kind)
				.set("minSearchChars", kind.equals("CITY") ? "5" : "0")
				.set("resultField", table.equals("payee") ? "payee_id" : kind.equals("SALES_MANAGER") ? "user_id" : "id");
		for (String col : cols) {
			thumb.kids.add(new Row("col").set("__name", "col").set("name", col).set("title", title(col))
					.set("upshifted", String.valueOf(col.equals("id") || col.endsWith("_id"))).set("width", col.equals("id") ? "10" : "20"));
		}
		for (Row r : out) {
			Row row = new Row("row").set("__name", "row");
			for (String col : cols) {
				row.set(col, r.get(col));
			}
			thumb.kids.add(row);
		}
		return Store.xml(thumb);
	}

	private static String title(String col) {
		StringBuilder b = new StringBuilder();
		for (String w : col.split("_")) {
			if (!w.isEmpty()) {
				b.append(b.length() == 0 ? "" : " ").append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
			}
		}
		return b.toString().replace("Id", "ID");
	}

	private List<Row> cities(Http h) {
		List<Row> out = new ArrayList<>();
		for (Row c : store.all("city")) {
			if ((h.param("city").isEmpty() || c.get("name").toLowerCase(Locale.ROOT).startsWith(h.param("city").toLowerCase(Locale.ROOT)))
					&& (h.param("state").isEmpty() || c.get("state_id").equalsIgnoreCase(h.param("state")))
					&& (h.param("zip").isEmpty() || c.get("zip_code").startsWith(h.param("zip")))) {
				out.add(c);
			}
		}
		return out;
	}

	private boolean geocode(Http h) throws IOException {
		Row hit = null;
		for (Row l : store.all("location")) {
			if (!h.param("addr1").isEmpty() && l.get("address1").equalsIgnoreCase(h.param("addr1"))
					&& l.get("city_name").equalsIgnoreCase(h.param("city"))) {
				hit = new Row("position").set("latitude", l.get("latitude")).set("longitude", l.get("longitude"));
			}
		}
		if (hit == null) {
			for (Row c : cities(h)) {
				if (!h.param("city").isEmpty() || !h.param("zip").isEmpty()) {
					hit = new Row("position").set("latitude", c.get("latitude")).set("longitude", c.get("longitude"));
					break;
				}
			}
		}
		if (hit == null) {
			h.text(404, "Address not found.");
		} else {
			hit.set("__name", "position");
			h.xml(200, Store.xml(hit));
		}
		return true;
	}

	private boolean mileage(Http h) throws IOException {
		if (!h.seg(1).equals("distanceToNext")) {
			return false;
		}
		Row stop = store.get("stop", h.param("stopId"));
		if (stop == null || h.param("latitude").isEmpty() || h.param("longitude").isEmpty()) {
			h.empty(204);
			return true;
		}
		double lat = Derived.lat(store, stop);
		double lon = Derived.lon(store, stop);
		if (lat == 0 && lon == 0) {
			h.empty(204);
			return true;
		}
		double miles = Derived.miles(num(h.param("latitude")), num(h.param("longitude")), lat, lon);
		h.text(200, String.format("%.1f miles", miles));
		return true;
	}

	// ================================================================ wires, settlements, locks

	private boolean wires(Http h, Session s) throws IOException {
		boolean fuel = h.seg(0).equals("fuelCards") || h.seg(1).equals("fuelCards");
		if (fuel) {
			int at = h.seg(0).equals("fuelCards") ? 1 : 2;
			List<Row> out = new ArrayList<>();
			for (Row c : store.where("fuel_card", "payee_id", h.seg(at))) {
				if (h.seg(at + 1).isEmpty() || c.get("fuel_interface_id").equals(h.seg(at + 1))) {
					out.add(c);
				}
			}
			h.xml(200, store.list(out, 0));
			return true;
		}
		if (h.method.equals("GET") && (h.size() == 1 || h.size() == 2 && h.seg(1).equals("search"))) {
			// the wire search lists the unposted wires, then the posted ones
			List<Row> out = new ArrayList<>(cs.search("unposted_wire", h, s));
			out.addAll(cs.search("posted_wire", h, s));
			h.xml(200, store.list(out, 1));
			return true;
		}
		if (h.seg(1).equals("move")) {
			List<Row> out = new ArrayList<>(store.where("unposted_wire", "movement_id", h.seg(2)));
			out.addAll(store.where("posted_wire", "movement_id", h.seg(2)));
			h.xml(200, store.list(out, 0));
			return true;
		}
		if (h.seg(2).equals("checkCount")) {
			int n = 0;
			for (Row c : store.where("fuel_check", "fuel_interface_id", h.seg(1))) {
				n += c.isYes("used") ? 0 : 1;
			}
			h.text(200, String.valueOf(n));
			return true;
		}
		String zmitId = h.seg(0).equals("wires") ? h.seg(1) : h.seg(0).substring(5);
		if (h.seg(0).equals("wires") && h.size() == 1 && (h.method.equals("PUT") || h.method.equals("POST"))) {
			Row body = h.row();
			if (body == null) {
				h.text(400, "No wire sent.");
				return true;
			}
			for (Map.Entry<String, String> e : h.flatQuery().entrySet()) {
				if (!body.has(e.getKey())) {
					body.set(e.getKey(), e.getValue());
				}
			}
			cs.stamp(body, "unposted_wire", s);
			Row code = store.get("wirecode", body.get("wirecode_id"));
			if (!body.has("fuel_interface_id") && code != null) {
				// the wire code names the fuel card vendor the check comes from
				body.set("fuel_interface_id", code.get("fuel_interface_id"));
			}
			Row wire = store.save("unposted_wire", body);
			if (!wire.has("trans_date_time")) {
				wire.set("trans_date_time", Store.now());
			}
			Row check = null;
			for (Row c : store.where("fuel_check", "fuel_interface_id", wire.get("fuel_interface_id"))) {
				if (check == null && !c.isYes("used")) {
					check = c;
				}
			}
			if (check != null && !wire.has("check_number")) {
				check.set("used", "Y").set("wire_id", wire.id());
				wire.set("check_number", check.get("check_number")).set("check_code", check.get("check_code"));
			}
			h.text(201, "Wire " + wire.id() + " sent" + (wire.has("check_number") ? ": check " + wire.get("check_number")
					+ (wire.has("check_code") ? ", code " + wire.get("check_code") : "") : "") + ".");
			return true;
		}
		if (h.seg(h.size() - 1).equals("zmit")) {
			Row wire = store.get("unposted_wire", zmitId);
			if (wire == null) {
				h.text(404, "No wire " + zmitId + ".");
			} else {
				wire.set("zmitted", "Y");
				h.text(200, "Wire " + wire.id() + " sent to the truck.");
			}
			return true;
		}
		return false;
	}

	private boolean settlements(Http h, Session s) throws IOException {
		if (h.seg(1).equals("payrollHistory")) {
			Date from = Store.parseDate(h.param("startDate"));
			Date to = Store.parseDate(h.param("endDate"));
			List<Row> out = new ArrayList<>();
			for (Row r : store.where("drs_payroll_hist", "payee_id", s.code())) {
				Date d = Store.parseDate(r.get("check_date"));
				if (d == null || (from == null || !d.before(from)) && (to == null || !d.after(to))) {
					out.add(r);
				}
			}
			out.addAll(store.where("drs_pending_deduct", "payee_id", s.code()));
			h.xml(200, store.list(out, 0));
			return true;
		}
		if (h.seg(1).equals("reports")) {
			return reports.report(h);
		}
		return false;
	}

	private boolean locks(Http h) throws IOException {
		if (!h.seg(1).equals("locks")) {
			return false;
		}
		if (h.seg(2).equals("unlock")) {
			Row body = h.row();
			int n = 0;
			List<Row> infos = new ArrayList<>();
			if (body != null) {
				if (body.element.equals("lockInfo")) {
					infos.add(body);
				}
				infos.addAll(body.kids);
			}
			for (Row info : infos) {
				Row lock = store.get("lock_info", info.get("lockId"));
				if (lock == null && info.has("lockType")) {
					// the app names the lock it clears by its type, the id is not sent
					lock = store.first("lock_info", "lockType", info.get("lockType"));
				}
				if (lock != null) {
					store.remove("lock_info", lock.id());
					Row move = movement(lock.get("record_id"));
					if (move != null) {
						move.set("locked_user_id", "");
					}
					n++;
				}
			}
			h.text(200, n + " lock" + (n == 1 ? "" : "s") + " released.");
			return true;
		}
		List<Row> out = new ArrayList<>();
		for (Row lock : store.all("lock_info")) {
			Row r = new Row("lockInfo").set("__name", "lockInfo").set("lockId", lock.id()).set("lockType", lock.get("lockType"))
					.set("userId", lock.get("userId")).set("lockDate", lock.get("lockDate"));
			r.kids.add(textRow("lockList", lock.get("lockType")));
			out.add(r);
		}
		h.xml(200, Store.plainList(out));
		return true;
	}

	// ================================================================ comments, contacts, CRM

	private boolean attached(Http h) throws IOException {
		String table = h.seg(0).equals("comments") ? "comments" : "contact";
		if (h.method.equals("GET") && h.seg(1).equals("commentTypes")) {
			h.xml(200, store.list(store.all("comment_type"), 0));
			return true;
		}
		if (h.method.equals("GET") && h.size() == 3 && (h.seg(2).equals("attachment") || h.seg(2).equals("thumbnail"))) {
			Row c = store.get(table, h.seg(1));
			if (c == null) {
				h.text(404, "No comment " + h.seg(1) + ".");
			} else if (h.seg(2).equals("thumbnail")) {
				h.send(200, "image/png", png(icon(c.get("attach_filename").isEmpty() ? "C" : c.get("attach_filename"))));
			} else {
				h.send(200, "application/pdf", Pdf.text("Comment " + c.id(), lines(c)));
			}
			return true;
		}
		if (h.method.equals("GET") && h.size() == 3) {
			List<Row> out = new ArrayList<>();
			for (Row c : store.where(table, "parent_row_id", h.seg(2))) {
				if (c.get("parent_row_type").equals(h.seg(1))) {
					out.add(c);
				}
			}
			h.xml(200, store.list(out, 0));
			return true;
		}
		return false;
	}

	/**
	 * The open actions the call-list profile the app posts selects: due by today, or within its
	 * activity days from today, for its customers, salespersons, operations users, opportunities and
	 * activity types, and for prospects or customers of its type, sales managers, prospect types,
	 * sales statuses and least potential. A field may hold several values ("SP01, SP02").
	 */
	private List<Row> callList(Row profile, Session s) {
		Row p = profile == null ? new Row("call_list_profile") : profile;
		Calendar end = Calendar.getInstance();
		end.set(Calendar.HOUR_OF_DAY, 0);
		end.set(Calendar.MINUTE, 0);
		end.set(Calendar.SECOND, 0);
		end.set(Calendar.MILLISECOND, 0);
		end.add(Calendar.DAY_OF_YEAR, 1 + (int) num(p.get("act_days")));
		List<Row> out = new ArrayList<>();
		for (Row a : store.all("prospect_action")) {
			Date due = Store.parseDate(a.get("date_due"));
			Row c = store.get("prospect", a.get("customer_id"));
			if (c == null) {
				c = store.get("customer", a.get("customer_id"));
			}
			if (c == null) {
				c = new Row("customer");
			}
			if (!a.get("status").equals("C") && (due == null || due.before(end.getTime()))
					&& profiled(p, "customer_id", a.get("customer_id")) && profiled(p, "salesperson_id", a.get("salesperson_id"))
					&& profiled(p, "operations_user_id", a.get("operations_user")) && profiled(p, "opportunity_id", a.get("opportunity_id"))
					&& profiled(p, "act_type", a.get("activity_id")) && profiled(p, "priority", a.get("priority"))
					&& (p.get("type_of").equals("B") || profiled(p, "type_of", c.get("type_of")))
					&& profiled(p, "sales_manager_id", c.get("sales_manager_id")) && profiled(p, "prospect_type_id", c.get("prospect_type_id"))
					&& profiled(p, "sales_status", c.get("sales_status")) && c.num("potential") >= p.num("min_value")) {
				out.add(a);
			}
		}
		return out;
	}

	/** Whether the value is one of those the profile's field lists; a blank field selects every value. */
	private static boolean profiled(Row profile, String field, String value) {
		return !profile.has(field) || Store.test(value, profile.get(field));
	}
}
