/*
 * Stand-in for the company server and the router service (test and development use only).
 * Reports as PDF files listing the stored rows they name, and the vital-signs figures and charts
 * worked out from the stored orders and movements.
 */
package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

final class Reports {

	private final Store store;

	Reports(Store store) {
		this.store = store;
	}

	private Row movement(String id) {
		return store.get("movement", id);
	}

	private Row derived(Row r) {
		Row d = r.copy();
		Derived.add(store, d);
		return d;
	}

	// ================================================================ vital signs

	boolean vitalSigns(Http h) throws IOException {
		boolean brokerage = h.seg(1).equals("brokerage");
		String what = brokerage ? h.seg(2) : h.seg(1);
		if (what.equals("data")) {
			h.xml(200, Store.xml(snapshot(brokerage)));
			return true;
		}
		if (what.equals("image")) {
			h.send(200, "image/png", Actions.png(chart(snapshot(brokerage), h.param("imageName"))));
			return true;
		}
		return false;
	}

	/** Revenue and miles per day for the last seven days, from the orders' ship dates. */
	private Row snapshot(boolean brokerage) {
		Row snap = new Row("DailySnapshot").set("__name", "DailySnapshot");
		SimpleDateFormat key = new SimpleDateFormat("yyyyMMdd", Locale.US);
		SimpleDateFormat dow = new SimpleDateFormat("EEEE", Locale.US);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -6);
		for (int i = 0; i < 7; i++, c.add(Calendar.DAY_OF_YEAR, 1)) {
			String day = key.format(c.getTime());
			double shipped = 0;
			double delivered = 0;
			double billed = 0;
			double fuel = 0;
			double acc = 0;
			double loaded = 0;
			double empty = 0;
			for (Row o : store.all("orders")) {
				List<Row> stops = store.stopsOf(o);
				if (stops.isEmpty()) {
					continue;
				}
				Row move = movement(stops.get(0).get("movement_id"));
				if (move != null && move.isYes("brokerage") != brokerage) {
					continue;
				}
				double rev = o.num("freight_charge");
				Date ship = Store.parseDate(stops.get(0).get("sched_arrive_early"));
				Date del = Store.parseDate(stops.get(stops.size() - 1).get("sched_arrive_early"));
				if (ship != null && key.format(ship).equals(day)) {
					shipped += rev;
					loaded += derived(o).num("bill_distance");
					for (Row oc : store.where("other_charge", "order_id", o.id())) {
						if (oc.get("charge_id").equals("FSC")) {
							fuel += oc.num("amount");
						} else {
							acc += oc.num("amount");
						}
					}
				}
				if (del != null && key.format(del).equals(day)) {
					delivered += rev;
					billed += o.get("status").equals("D") ? rev : 0;
				}
			}
			for (Row m : store.all("movement")) {
				List<Row> stops = store.stopsOf(m);
				Date start = stops.isEmpty() ? null : Store.parseDate(stops.get(0).get("sched_arrive_early"));
				if (m.get("loaded").equals("E") && start != null && key.format(start).equals(day)) {
					empty += derived(m).num("move_distance");
				}
			}
			double revenue = shipped + fuel + acc;
			double goal = 5000;
			double total = loaded + empty;
			Row d = new Row("day").set("__name", "day").set("dayOfWeek", dow.format(c.getTime())).set("Date", day)
					.set(brokerage ? "ShippedRevenue" : "ScheduledShippedRevenue", f2(shipped))
					.set(brokerage ? "DeliveredRevenue" : "ScheduledDeliveredRevenue", f2(delivered))
					.set("BilledRevenue", f2(billed)).set("GrossRevenue", f2(revenue)).set("FuelSurcharge", f2(fuel))
					.set("PercentFuelSurcharge", f2(revenue == 0 ? 0 : 100 * fuel / revenue))
					.set("TotalAccessorials", f2(acc)).set("PercentAccessorial", f2(revenue == 0 ? 0 : 100 * acc / revenue))
					.set("Revenue", f2(revenue)).set("RevenueGoal", f2(goal)).set("RevenueDifference", f2(revenue - goal))
					.set("PercentRevenueGoal", f2(100 * revenue / goal)).set("ProjectedProfit", f2(revenue * 0.12))
					.set("BilledMiles", f2(loaded)).set("LoadedMiles", f2(loaded)).set("EmptyMiles", f2(empty))
					.set("TotalMiles", f2(total)).set("DeadheadPercent", f2(total == 0 ? 0 : 100 * empty / total))
					.set("DeadheadPercentGoal", "10.00").set("DeadheadDifference", f2((total == 0 ? 0 : 100 * empty / total) - 10))
					.set("RevenuePerLoadedMile", f2(loaded == 0 ? 0 : revenue / loaded)).set("RevenuePerLdMileGoal", "2.50")
					.set("RevenuePerLdMileDifference", f2((loaded == 0 ? 0 : revenue / loaded) - 2.5))
					.set("GrossRevenuePerTotalMiles", f2(total == 0 ? 0 : revenue / total));
			snap.kids.add(d);
		}
		return snap;
	}

	private static String f2(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	/** A bar chart of the day values the image name names (revenue by default). */
	private static BufferedImage chart(Row snap, String imageName) {
		String field = imageName.toLowerCase(Locale.ROOT).contains("mile") ? "TotalMiles" : "GrossRevenue";
		BufferedImage img = new BufferedImage(480, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 480, 300);
		double max = 1;
		for (Row d : snap.kids) {
			max = Math.max(max, d.num(field));
		}
		g.setColor(Color.DARK_GRAY);
		g.drawString(field + " by day", 10, 20);
		int i = 0;
		for (Row d : snap.kids) {
			int hgt = (int) (220 * d.num(field) / max);
			g.setColor(new Color(0x2E75B6));
			g.fillRect(20 + i * 65, 270 - hgt, 45, hgt);
			g.setColor(Color.DARK_GRAY);
			g.drawString(d.get("dayOfWeek").substring(0, 3), 28 + i * 65, 290);
			i++;
		}
		g.dispose();
		return img;
	}

	// ================================================================ reports (PDF)

	private static final Set<String> REPORTS = Set.of("agedARReport", "revenueReport", "unbilledOrdersReport",
			"commissionReport", "trailerPool", "deliveryReceipt", "serviceFailuresReport", "paidSettlements");

	boolean report(Http h) throws IOException {
		return report(h, h.seg(1));
	}

	/** The report the path names, run for the given id. */
	boolean report(Http h, String id) throws IOException {
		String kind = h.seg(0);
		String report = h.seg(2);
		if (!h.method.equals("GET") || !(REPORTS.contains(report) || REPORTS.contains(id))) {
			return false;
		}
		String title;
		List<String> lines = new ArrayList<>();
		if (kind.equals("settlements")) {
			title = "Paid settlements";
			String check = h.param("checkNumber");
			for (Row r : store.all("drs_payroll_hist")) {
				if ((check.isEmpty() || r.get("check_number").equals(check))
						&& (h.param("payeeId").isEmpty() || r.get("payee_id").equals(h.param("payeeId")))
						&& (h.param("driverId").isEmpty() || r.get("payee_id").equals(h.param("driverId")))) {
					lines.add("Check " + r.get("check_number") + "  " + r.get("check_date") + "  payee " + r.get("payee_id")
							+ "  amount " + r.get("check_amount"));
					for (Row st : store.where("settlement", "check_number", r.get("check_number"))) {
						lines.add("    order " + st.get("order_id") + "  " + st.get("origin_city") + " to " + st.get("destination_city")
								+ "  " + st.get("amount"));
					}
				}
			}
		} else if (kind.equals("serviceFailures")) {
			title = "Service failures";
			List<Row> failures = new ArrayList<>();
			for (Row f : store.all("servicefail")) {
				// the customer, driver or carrier (payee) screen the report was run from
				String of = h.param("type").equals("C") ? customerOf(f) : h.param("type").equals("D") ? f.get("driver_id") : f.get("payee_id");
				// failures at pickups and at deliveries, at the order's shipper (its first stop) and at its
				// consignee (its last stop), as the report asks
				Row stop = store.get("stop", f.get("stop_id"));
				String stopType = stop == null ? "" : Derived.STOP_TYPES.getOrDefault(stop.get("stop_type"), "");
				Row order = store.get("orders", f.get("order_id"));
				List<Row> stops = order == null ? List.of() : store.stopsOf(order);
				boolean shipper = !stops.isEmpty() && stops.get(0).id().equals(f.get("stop_id"));
				boolean consignee = !stops.isEmpty() && stops.get(stops.size() - 1).id().equals(f.get("stop_id"));
				if ((h.param("id").isEmpty() || of.equals(h.param("id")))
						&& inRange(Store.parseDate(f.get("entered_date")), h.param("startDate"), h.param("endDate"))
						&& !(stopType.equals("Pickup") && h.param("includePickups").equals("N"))
						&& !(stopType.equals("Delivery") && h.param("includeDeliveries").equals("N"))
						&& !(shipper && h.param("includeShippers").equals("N"))
						&& !(consignee && h.param("includeConsignees").equals("N"))) {
					failures.add(f);
				}
			}
			// sorted by customer, location or date, as the report's secondary sort asks
			String sort = h.param("spinSecondarySort");
			failures.sort(Comparator.comparing(f -> sort.equals("C") ? customerOf(f) : sort.equals("L") ? locationOf(f) : f.get("entered_date")));
			// the detail lists each failure, with its comments when asked; then the count of each code,
			// and of each month when trends are asked
			Map<String, Integer> codes = new TreeMap<>();
			Map<String, Integer> months = new TreeMap<>();
			SimpleDateFormat month = new SimpleDateFormat("MM/yyyy", Locale.US);
			for (Row f : failures) {
				if (!h.param("reportType").equals("S")) {
					lines.add("Failure " + f.id() + "  order " + f.get("order_id") + "  stop " + f.get("stop_id") + "  code "
							+ f.get("edi_standard_code") + "  " + f.get("entered_date")
							+ (h.param("includeComments").equals("Y") ? "  " + f.get("comments") : ""));
				}
				codes.merge(f.get("edi_standard_code"), 1, Integer::sum);
				Date entered = Store.parseDate(f.get("entered_date"));
				months.merge(entered == null ? "" : month.format(entered), 1, Integer::sum);
			}
			codes.forEach((code, n) -> lines.add("Code " + code + "  " + n + " failure(s)"));
			if (h.param("showTrends").equals("Y")) {
				months.forEach((m, n) -> lines.add("Trend " + m + "  " + n + " failure(s)"));
			}
		} else if (kind.equals("orders") && report.equals("deliveryReceipt")) {
			Row o = store.get("orders", id);
			if (o == null) {
				h.text(404, "No order " + id + ".");
				return true;
			}
			title = "Delivery receipt: order " + o.id();
			Row cust = store.get("customer", o.get("customer_id"));
			lines.add("Customer: " + o.get("customer_id") + (cust == null ? "" : "  " + cust.get("name")));
			lines.add("BOL: " + o.get("blnum") + "   Commodity: " + o.get("commodity") + "   Weight: " + o.get("weight")
					+ "   Pieces: " + o.get("pieces"));
			for (Row st : store.stopsOf(o)) {
				Row d = derived(st);
				lines.add(d.get("order_sequence") + ". " + d.get("__typeDescr") + "  " + d.get("location_name") + "  " + Actions.csz(d)
						+ "  arrived " + d.get("actual_arrival") + "  departed " + d.get("actual_departure"));
			}
			for (Row sig : store.where("order_post_hist", "order_id", o.id())) {
				lines.add("Signed by " + sig.get("signer_name") + sig.get("contact_name") + "  " + sig.get("entered_date"));
			}
		} else if (kind.equals("locations")) {
			title = reportTitle(kind, report) + ": " + id;
			// the trailers dropped at the location at least the days asked for
			for (Row t : store.where("trailer", "curr_loc_id", id)) {
				Date located = Store.parseDate(t.get("located_date"));
				if (ageDays(located, new Date()) < Actions.num(h.param("days"))) {
					continue;
				}
				lines.add("Trailer " + t.id() + "  " + t.get("descr") + "  empty " + t.get("empty") + "  since " + t.get("located_date"));
			}
		} else {
			title = reportTitle(kind, report) + ": " + id;
			// revenue and commission by the date the report's date type names, within its dates; unbilled
			// orders and aged receivables by their report-by date, invoices cut off by their bill date
			String dateType = h.param("dateType").isEmpty() ? h.param("reportBy") : h.param("dateType");
			String from = h.param("startDate").isEmpty() ? h.param("btnStartDate") : h.param("startDate");
			String to = h.param("endDate").isEmpty() ? h.param("btnEndDate") : h.param("endDate");
			Date ageDate = h.param("ageDate").isEmpty() ? new Date() : paramDate(h.param("ageDate"));
			// a summary or totals report gives only the total of the orders a detail report lists
			String reportType = (h.param("reportType") + h.param("spinReportType")).toUpperCase(Locale.ROOT);
			boolean detail = !reportType.startsWith("S") && !reportType.startsWith("T");
			int count = 0;
			double total = 0;
			for (Row o : reportOrders(kind, id, report, h.param("includeVoided").equals("yes"))) {
				List<Row> stops = store.stopsOf(o);
				Row a = stops.isEmpty() ? null : derived(stops.get(0));
				Row b = stops.isEmpty() ? null : derived(stops.get(stops.size() - 1));
				Date date = orderDate(o, stops, dateType);
				boolean dated = report.equals("revenueReport") || report.equals("commissionReport");
				boolean pastDueOnly = report.equals("agedARReport") && h.param("pastDueOnly").equals("yes");
				boolean cutoff = report.equals("unbilledOrdersReport") && !inRange(date, "", h.param("cutoffDate"))
						|| report.equals("agedARReport") && !inRange(orderDate(o, stops, "bill_date"), "", h.param("invoiceCutoffDate"));
				// the brokerage revenue of the order statuses asked for
				String status = o.get("status").equals("D") ? "statusDelivered" : o.get("status").equals("P") ? "statusInProgress" : "statusAvailable";
				if (dated && !inRange(date, from, to) || pastDueOnly && (date == null || ageDays(date, ageDate) <= TERMS_DAYS) || cutoff
						|| h.param(status).equals("no")) {
					continue;
				}
				// revenue with the fuel surcharge and the other charges when asked
				double charge = o.num("freight_charge");
				for (Row oc : store.where("other_charge", "order_id", o.id())) {
					if (h.param(oc.get("charge_id").equals("FSC") ? "includeFuelInRev" : "includeOtherInRev").equals("yes")) {
						charge += oc.num("amount");
					}
				}
				count++;
				total += charge;
				if (detail) {
					lines.add("Order " + o.id() + "  " + Derived.MOVE_STATUS.getOrDefault(o.get("status"), o.get("status")) + "  "
							+ (a == null ? "" : a.get("city_name") + ", " + a.get("state")) + " to "
							+ (b == null ? "" : b.get("city_name") + ", " + b.get("state")) + "  charge " + f2(charge)
							+ (report.equals("agedARReport") ? "  days " + (date == null ? "" : String.valueOf(ageDays(date, ageDate))) : ""));
				}
			}
			if (count > 0) {
				lines.add("Total  " + count + " order(s)  charge " + f2(total));
			}
		}
		if (lines.isEmpty()) {
			lines.add("No records.");
		}
		h.send(200, "application/pdf", Pdf.text(title, lines));
		return true;
	}

	private static String reportTitle(String kind, String report) {
		switch (report) {
			case "agedARReport": return "Aged accounts receivable";
			case "unbilledOrdersReport": return "Unbilled orders";
			case "commissionReport": return "Salesperson commission";
			case "trailerPool": return "Trailer pool";
			default: return kind.substring(0, 1).toUpperCase(Locale.ROOT) + kind.substring(1, kind.length() - 1) + " revenue";
		}
	}

	/**
	 * The order's date a report's date type names: its bill date (B, bill_date, gl_date), its
	 * delivery (D), else its shipping (the first stop's scheduled arrival).
	 */
	private static Date orderDate(Row o, List<Row> stops, String dateType) {
		if (dateType.startsWith("B") || dateType.equals("bill_date") || dateType.equals("gl_date")) {
			return Store.parseDate(o.get("bill_date"));
		}
		return stops.isEmpty() ? null : Store.parseDate(stops.get(dateType.startsWith("D") ? stops.size() - 1 : 0).get("sched_arrive_early"));
	}

	/** Days of credit before an invoice is past due (net 30). */
	private static final int TERMS_DAYS = 30;

	/** Calendar days from the date to the day of at (negative when the date is later). */
	private static long ageDays(Date date, Date at) {
		return date == null || at == null ? 0 : day(at) - day(date);
	}

	private static long day(Date d) {
		return Math.floorDiv(d.getTime() + TimeZone.getDefault().getOffset(d.getTime()), 86400000L);
	}

	/**
	 * Whether the date falls within the report's dates, each written as the parameter screens write
	 * them (M/d/yyyy, or yyyyMMddHHmmss); the end day counts whole. No dates: every row; a row
	 * without the date is left out of a dated report.
	 */
	private static boolean inRange(Date date, String from, String to) {
		Date start = paramDate(from);
		Date end = paramDate(to);
		if (start == null && end == null) {
			return true;
		}
		return date != null && (start == null || !date.before(start)) && (end == null || date.getTime() < end.getTime() + 86400000L);
	}

	private static Date paramDate(String s) {
		try {
			return s.matches("\\d{1,2}/\\d{1,2}/\\d{4}") ? new SimpleDateFormat("M/d/yyyy", Locale.US).parse(s) : Store.parseDate(s);
		} catch (ParseException e) {
			return null;
		}
	}

	private String customerOf(Row f) {
		Row o = store.get("orders", f.get("order_id"));
		return o == null ? "" : o.get("customer_id");
	}

	private String locationOf(Row f) {
		Row stop = store.get("stop", f.get("stop_id"));
		return stop == null ? "" : stop.get("location_id");
	}

	/** The orders a report lists for the customer, salesperson, carrier or unit. */
	private List<Row> reportOrders(String kind, String id, String report, boolean voided) {
		List<Row> out = new ArrayList<>();
		for (Row o : store.all("orders")) {
			boolean mine;
			switch (kind) {
				case "customers":
					mine = o.get("customer_id").equals(id);
					break;
				case "salespersons": {
					Row c = store.get("customer", o.get("customer_id"));
					mine = c != null && c.get("salesperson_id").equals(id);
					break;
				}
				default: {
					mine = false;
					for (Row st : store.stopsOf(o)) {
						Row m = movement(st.get("movement_id"));
						if (m != null) {
							mine |= kind.equals("payees") ? m.get("override_payee_id").equals(id)
									: kind.equals("tractors") ? m.get("__tractor_id").equals(id)
									: kind.equals("trailers") ? m.get("__trailer1_id").equals(id)
									: m.get("__driver1_id").equals(id) || m.get("__driver2_id").equals(id);
						}
					}
				}
			}
			if (report.equals("unbilledOrdersReport") || report.equals("agedARReport")) {
				// unbilled orders are not receivables yet; aged receivables are the billed, open ones
				mine &= o.isYes("billed") == report.equals("agedARReport") && (voided || !o.get("status").equals("V"));
			}
			if (mine) {
				out.add(o);
			}
		}
		return out;
	}
}
