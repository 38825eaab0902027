/*
 * Stand-in for the company server and the router service (test and development use only).
 * Fields the server works out when it answers a row: descriptions of codes, the address of a
 * stop's location, distances from stored latitude and longitude.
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
