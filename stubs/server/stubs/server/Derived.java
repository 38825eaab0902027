/*
 * Stand-in for the company server and the router service (test and development use only).
 * Fields the server works out when it answers a row: descriptions of codes, the address of a
 * stop's location, distances from stored latitude and longitude, a BOL's pieces and weight.
 */
package stubs.server;

import java.util.List;
import java.util.Map;

final class Derived {

	private Derived() {
	}

	static final Map<String, String> STOP_TYPES = Map.ofEntries(
			Map.entry("PU", "Pickup"), Map.entry("PC", "Pickup"), Map.entry("PA", "Pickup"),
			Map.entry("SP", "Pickup"), Map.entry("AP", "Pickup"), Map.entry("SO", "Delivery"),
			Map.entry("DA", "Delivery"), Map.entry("DC", "Delivery"), Map.entry("SD", "Delivery"),
			Map.entry("AD", "Delivery"), Map.entry("BT", "Begin Trip"), Map.entry("ET", "End Trip"));

	static final Map<String, String> MOVE_STATUS = Map.of("A", "Available", "P", "In Progress", "C", "Covered",
			"D", "Delivered", "V", "Void", "Q", "Quote", "E", "Pending");

	/** A tractor's service status: in service or out of service. */
	static final Map<String, String> SERVICE_STATUS = Map.of("I", "In service", "O", "Out of service");

	/** Who a tractor's pay goes to: its driver, its owner, or both. */
	static final Map<String, String> PAY_OWNER = Map.of("D", "Driver", "O", "Owner", "B", "Driver and owner");

	/** What the ends of a preferred lane name: a city, a state, a zip code or a zone. */
	static final Map<String, String> LANE_TYPES = Map.of("C", "City", "S", "State", "Z", "Zip", "O", "Zone");

	/** A driver's equipment status events: time off is the one the app requests (GET /equipStatus/new). */
	static final Map<String, String> EVENT_CODES = Map.of("TIMEOFF", "Time off");

	static void add(Store store, Row r) {
		switch (r.table) {
			case "stop":
				stop(store, r);
				break;
			case "movement": {
				def(r, "__statusDescr", MOVE_STATUS.getOrDefault(r.get("status"), r.get("status")));
				// other pay is the movement's extra pay rows; total pay adds the override pay
				double other = 0;
				for (Row p : store.where("driver_extra_pay", "movement_id", r.id())) {
					other += p.num("amount");
				}
				money(r, "__otherPay", other);
				money(r, "__totalPay", r.num("override_pay_amt") + other);
				if (!r.has("move_distance")) {
					double miles = route(store, store.stopsOf(r));
					if (miles > 0) {
						r.set("move_distance", String.format("%.1f", miles));
						def(r, "move_distance_um", "MI");
					}
				}
				break;
			}
			case "orders":
				def(r, "__statusDescr", MOVE_STATUS.getOrDefault(r.get("status"), r.get("status")));
				List<Row> stops = store.stopsOf(r);
				if (!stops.isEmpty()) {
					def(r, "shipper_stop_id", stops.get(0).id());
					def(r, "consignee_stop_id", stops.get(stops.size() - 1).id());
					// Stops beyond the first pickup and the first delivery.
					int pickups = 0;
					int deliveries = 0;
					for (Row st : stops) {
						pickups += "Pickup".equals(STOP_TYPES.get(st.get("stop_type"))) ? 1 : 0;
						deliveries += "Delivery".equals(STOP_TYPES.get(st.get("stop_type"))) ? 1 : 0;
					}
					def(r, "extra_pickups", String.valueOf(Math.max(pickups - 1, 0)));
					def(r, "extra_deliveries", String.valueOf(Math.max(deliveries - 1, 0)));
					if (!r.has("bill_distance")) {
						r.set("bill_distance", String.format("%.1f", route(store, stops)));
						def(r, "bill_distance_um", "MI");
					}
				}
				break;
			case "freight_group":
				// a BOL's pieces and weight are those of its order's stop
				for (Row st : store.where("stop", "order_id", r.get("lme_order_id"))) {
					def(r, "total_pieces", st.get("cases"));
					def(r, "total_weight", st.get("weight"));
				}
				break;
			case "tractor":
				def(r, "__serviceStatusDescr", SERVICE_STATUS.get(r.get("service_status")));
				def(r, "__payOwnerDescr", PAY_OWNER.get(r.get("pay_owner")));
				break;
			case "stop_note": {
				Row type = store.get("comment_type", r.get("comment_type"));
				def(r, "__commentTypeDescr", type == null ? null : type.get("descr"));
				break;
			}
			case "servicefail": {
				Row code = store.get("delay_code", r.get("edi_standard_code"));
				def(r, "__ediStandardCodeDescr", code == null ? null : code.get("description"));
				break;
			}
			case "callin": {
				// a call-in entered with a city id gets the city's name, state, zip and position
				Row city = store.get("city", r.get("city_id"));
				if (city != null) {
					def(r, "city_name", city.get("name"));
					def(r, "state", city.get("state_id"));
					def(r, "zip_code", city.get("zip_code"));
					def(r, "latitude", city.get("latitude"));
					def(r, "longitude", city.get("longitude"));
				}
				break;
			}
			case "location": {
				// the drivers' reviews of the location
				List<Row> ratings = store.where("location_rating", "location_id", r.id());
				double total = 0;
				String user = store.caller == null ? "" : store.caller.id();
				for (Row rating : ratings) {
					total += rating.num("overall_rating");
					// the signed-in driver's last review of it
					if (!user.isEmpty() && rating.get("entered_user_id").equals(user)
							&& rating.get("entered_date").compareTo(r.get("__driverLastRatedDate")) > 0) {
						r.set("__driverLastRatedDate", rating.get("entered_date"));
					}
				}
				def(r, "__numberOfRatings", String.valueOf(ratings.size()));
				def(r, "__averageRating", ratings.isEmpty() ? "0" : String.format("%.2f", total / ratings.size()));
				// whether the signed-in driver has arrived there on one of his moves
				String driver = store.caller == null ? "" : store.caller.get("type_number");
				for (Row st : store.where("stop", "location_id", r.id())) {
					Row move = store.get("movement", st.get("movement_id"));
					if (!driver.isEmpty() && move != null && st.has("actual_arrival")
							&& (move.get("__driver1_id").equals(driver) || move.get("__driver2_id").equals(driver))) {
						r.set("__driverHasVisited", "Y");
					}
				}
				break;
			}
			case "mc_message": {
				// a message is shown with the definition and title of its form
				Row form = store.get("mc_form", r.get("mc_form_number"));
				if (form != null) {
					def(r, "mc_form_definition", form.get("form_definition"));
					def(r, "descr", form.get("title"));
				}
				break;
			}
			case "equipstatus":
				def(r, "__eventCodeDescr", EVENT_CODES.get(r.get("event_code")));
				break;
			case "motoraccident": {
				Row code = store.first("safety_masters", "code", r.get("accident_code"));
				def(r, "__accidentCodeDescr", code == null ? null : code.get("descr"));
				break;
			}
			case "osd_dtl": {
				// an OS&D line shows why it was reported
				Row reason = store.get("claim_reason", r.get("osd_reason_code"));
				if (reason != null) {
					def(r, "__reason_desc", reason.get("descr"));
				}
				break;
			}
			case "drs_payee_equip": {
				// a carrier's equipment preference shows its trailer type
				Row type = store.get("trailer_equiptype", r.get("equipment_type_id"));
				if (type != null) {
					def(r, "__equipment_type_desc", type.get("descr"));
				}
				break;
			}
			case "pnn_lane": {
				// a preferred lane shows what kind of place each end is and its trailer type
				def(r, "__origin_type_desc", LANE_TYPES.get(r.get("origin_type")));
				def(r, "__destination_type_desc", LANE_TYPES.get(r.get("destination_type")));
				Row type = store.get("trailer_equiptype", r.get("equipment_type"));
				if (type != null) {
					def(r, "__equipment_type_desc", type.get("descr"));
				}
				break;
			}
			case "comments": {
				// the comment list shows the comment type's description
				Row type = store.get("comment_type", r.get("comment_type_id"));
				def(r, "__commentTypeDescr", type == null ? null : type.get("descr"));
				break;
			}
			case "edi_order":
				// An inbound tender not yet accepted or declined waits for its reply.
				def(r, "__requiresReply", String.valueOf(r.get("direction").equals("I") && r.get("status").equals("N")));
				break;
			default:
				break;
		}
	}

	private static void stop(Store store, Row r) {
		def(r, "__typeDescr", STOP_TYPES.getOrDefault(r.get("stop_type"), r.get("stop_type")));
		def(r, "__statusDescr", r.get("status").equals("D") ? "Cleared" : "Available");
		// N (the driver neither loads nor unloads) is the column's default, as on the app's new stops.
		def(r, "driver_load_unload", "N");
		Row loadUnload = store.get("loadunload", r.get("driver_load_unload"));
		if (loadUnload != null) {
			def(r, "__loadUnloadDescr", loadUnload.get("descr"));
		}
		Row loc = store.get("location", r.get("location_id"));
		if (loc != null) {
			def(r, "location_name", loc.get("name"));
			def(r, "address", loc.get("address1"));
			def(r, "city_name", loc.get("city_name"));
			def(r, "state", loc.get("state"));
			def(r, "zip_code", loc.get("zip_code"));
			def(r, "latitude", loc.get("latitude"));
			def(r, "longitude", loc.get("longitude"));
			def(r, "phone", loc.get("phone"));
			def(r, "__directions", loc.get("directions"));
		}
		if (r.has("actual_arrival")) {
			def(r, "__hasArrived", "Y");
		}
		if (r.has("actual_departure")) {
			def(r, "__hasDeparted", "Y");
		}
	}

	/** An amount with the currency fields the app reads beside it (value, code, date, rate). */
	private static void money(Row r, String key, double amount) {
		String v = String.format("%.2f", amount);
		r.set(key, v).set(key + "_n", v).set(key + "_c", "USD").set(key + "_d", Store.now()).set(key + "_r", "1");
	}

	private static void def(Row r, String key, String value) {
		if (!r.has(key) && value != null && !value.isEmpty()) {
			r.set(key, value);
		}
	}

	/** Great-circle miles between two points. */
	static double miles(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double lat(Store store, Row stop) {
		return coordinate(store, stop, "latitude");
	}

	static double lon(Store store, Row stop) {
		return coordinate(store, stop, "longitude");
	}

	private static double coordinate(Store store, Row stop, String field) {
		if (stop.has(field)) {
			return stop.num(field);
		}
		Row loc = store.get("location", stop.get("location_id"));
		return loc == null ? 0 : loc.num(field);
	}

	/** Miles along the stops in order (stops without a position are skipped). */
	static double route(Store store, List<Row> stops) {
		double total = 0;
		Row prev = null;
		for (Row s : stops) {
			if (lat(store, s) == 0 && lon(store, s) == 0) {
				continue;
			}
			if (prev != null) {
				total += miles(lat(store, prev), lon(store, prev), lat(store, s), lon(store, s));
			}
			prev = s;
		}
		return total;
	}
}
