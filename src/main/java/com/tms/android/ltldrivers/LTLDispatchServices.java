/*
 * Turns a driver's stop actions into queued server requests with local field overrides, and sends
 * trip and offer actions straight to the server. Arrive, complete, depart, start-delivery and
 * service-failure each set the appliesToGroup entry on the stop report and build its update XML.
 * They then queue it through DBHelper.addLTLAction under a "/dispatch/<stop id>/<action>" path
 * with a readable description, wake the resend receiver, and write per-stop overrides with
 * addLTLLog against the current movement. Trip and offer actions instead post the XML on an
 * AsyncTask and report from onPostExecute. Every path calls the listener before the display
 * refresh, which replays the transaction log before announcing the change.
 */
package com.tms.android.ltldrivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.Utility;
import com.tms.android.io.DBHelper;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.models.RowDriverStopReport;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds no instance state: every entry point is static and works from the Context, the stop report
 * and the movement that Utility.getCurrentMovement returns at call time.
 */
class LTLDispatchServices {

    /**
     * Resolved once when the class loads; the background tasks log through it.
     */
    private static final String LOG_TAG = Util.getTag();

    /**
     * Key written into each stop report as "true" or "false"; every entry point puts it before
     * calling getUpdateXml, so the XML is built from a report that already holds it.
     */
    private static final String APPLIES_TO_GROUP = "appliesToGroup";

    /**
     * Trigger a starting of the broadcast receiver that handles LTL
     * resending of requests.
     */
    private static void startLTLResendImmediately(Context ctx) {
		// The explicit component aims the broadcast at the resend receiver inside this app's own
		// package. The extras carry the immediate flag set to true and the movement as read at
		// this moment.
		Intent ltlResendIntent = new Intent("com.tms.android.action.ltlBroadcast");
		ltlResendIntent.setComponent(new ComponentName(ctx.getPackageName(),
			"com.tms.android.services.AttemptLTLResendBroadcastReceiver"));
		Bundle extras = new Bundle();
		extras.putBoolean("immediate", true);
        extras.putSerializable("current_move", Utility.getCurrentMovement(ctx));
		ltlResendIntent.putExtras(extras);
		ctx.sendBroadcast(ltlResendIntent);
    }

    /**
     * Replays the transaction log first and only then sends the in-process broadcast with
     * RESULT_OK, so receivers are notified after the just-written addLTLLog overrides have been
     * replayed.
     */
    private static void sendDisplayRefreshBroadcast(Context ctx) {
        Utility.replayTransactionLog(ctx);
        Intent intent = new Intent("com.tms.android.ltldrivers.services.CurrentMovementIntentService");
        intent.putExtra("resultCode", Activity.RESULT_OK);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
    }

    /**
     * Uses UTF-8 form encoding, so a stop id "12 A/B" becomes "12+A%2FB". If the encoding were
     * rejected, the error is logged and the raw value is returned, so the caller still gets a
     * string for the path.
     */
    private static String safeURLEncode(String value) {
        String result = value;
        try {
            result = URLEncoder.encode(result, "UTF-8");
        } catch (UnsupportedEncodingException ignore) {
            Log.e(Util.getTag(), "Unable to URLEncode [" + value + "] using UTF-8", ignore);
        }
        return result;
    }

	/**
	 * Mark the stop or stop group as arrived.
	 */
	static void arrive(Context ctx, RowDriverStopReport stopReport, ResultListener listener, boolean appliesToGroup) {

        // Set grouping flag
        stopReport.put(APPLIES_TO_GROUP, appliesToGroup ? "true" : "false");

        // Epoch milliseconds as text: a report date one second after the epoch gives "1000". The
        // same string is logged as actual_arrival for every stop touched below, and the report
        // must carry a date.
        String actualArrivalStr = String.valueOf(stopReport.getDateValue().getTime());

        Log.i(Util.getTag(), "WO1124685, LTLDispatchServices.arrive().actualArrivalStr: [ " + actualArrivalStr + " ] stopReport.getDateValue(): [ " + stopReport.getDateValue() + " ] stopReport.getDateValue().getTime(): [ " + stopReport.getDateValue().getTime() + " ] stopReport.getDriverId: [ " + stopReport.getDriverId() + " ]");

        DBHelper dbHelper = DBHelper.getInstance(ctx);
        RowMovement currentMove = Utility.getCurrentMovement(ctx);
        // Null when the report's id is not among the movement's stops; later steps then use
        // generic wording and skip the per-stop log writes, but the action is still queued.
        RowStop stop = getMoveStopForStopReport(currentMove, stopReport);

        // A refused arrival returns before anything is queued or logged; the listener gets false
        // and the display is refreshed so it shows the unchanged state.
        boolean validOperation = validOperation(currentMove, stop, appliesToGroup);
        if (!validOperation) {
            listener.onDispatchServiceResult(false, "Cannot Arrive this stop due to not having Departed previous!");
            sendDisplayRefreshBroadcast(ctx);
            return;
        }

		// Built after the grouping flag is set and before any log writes.
		String xml = stopReport.getUpdateXml();

        String message = "Arrived";

        if (stop != null) {
            // Group mode counts the stops getStopsForStopGroup returns for this stop. Pickup
            // wording is checked before delivery, and other stop types keep "stop(s)". A group of
            // three deliveries in Dallas, TX reads "Arrived at 3 deliveries in Dallas, TX".
            int stopCount = appliesToGroup ? getStopsForStopGroup(currentMove, stop).size() : 1;
            String stopLabel = stopCount > 1 ? "stops" : "stop";

            if (stop.isPickup()) {
                stopLabel = stopCount > 1 ? "pickups" : "pickup";
            } else if (stop.isDelivery()) {
                stopLabel = stopCount > 1 ? "deliveries" : "delivery";
            }

            message = "Arrived at " + stopCount + " " + stopLabel + " in " + stop.getCity() + ", " + stop.getState();
        } else {
            // Without a matching stop the count is fixed at one and no location is given: "Arrived
            // at 1 stop".
            message += " at 1 stop";
        }

        // Queued rather than sent: the stop id is URL-encoded into the path, and appliesToGroup is
        // stored with the action alongside the description.
        dbHelper.addLTLAction(new Date(), "/dispatch/" + safeURLEncode(stopReport.getStopId()) + "/arrive", xml, appliesToGroup, message);
		
		// Trigger immediate broadcast of LTL service
		startLTLResendImmediately(ctx);

		// If we have a stop, update the actual arrival time in the db
		if (stop != null) {
			// Every stop of the group gets the same arrival time and the __hasArrived marker; the
			// group is recomputed from the movement as loaded at the start of this call.
			if (appliesToGroup) {
				List<RowStop> stops = getStopsForStopGroup(currentMove, stop);
				for (int i=0; i<stops.size(); i++) {
					RowStop theStop = stops.get(i);
					dbHelper.addLTLLog(currentMove, "stop", theStop.getId(), "actual_arrival", actualArrivalStr);
                    dbHelper.addLTLLog(currentMove, "stop", theStop.getId(), "__hasArrived", "true");
                }
			} else {
				dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "actual_arrival", actualArrivalStr);
                dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "__hasArrived", "true");
            }
		}

		// Notify the listener
		listener.onDispatchServiceResult(true, "Marked arrived");

		// Trigger a display update
		sendDisplayRefreshBroadcast(ctx);

        Log.i(Util.getTag(), "WO1124685, arrive().xml: [ " + xml + " ] arrive().appliesToGroup: [ " + appliesToGroup + " ] arrive().description: [ " + message + " ] driverId: [ " + stopReport.getDriverId() + " ] stopId: [ " + stopReport.getStopId() +" ]");
    }

    /**
     * Complete the stop associated with the stop report.
     */
    static void completeStop(Context ctx, RowDriverStopReport stopReport, ResultListener listener, RowStop completingStop) {
        // Set grouping flag
        stopReport.put(APPLIES_TO_GROUP, "false");

        // Completion is always for a single stop: the report flag is forced to "false" and the
        // action is queued with appliesToGroup false.
        String xml = stopReport.getUpdateXml();

        RowMovement currentMove = Utility.getCurrentMovement(ctx);
        RowStop stop = getMoveStopForStopReport(currentMove, stopReport);

        // Defaults for a stop missing from the movement: it is treated as a pickup, so the
        // description reads "Completed pickup in" with completingStop's city and state, and the
        // pickup branch below runs. In that case completingStop must be non-null.
        Boolean isDelivery = false;
        Boolean isPickup = true;

        if (stop != null) {
            isDelivery = stop.isDelivery();
            isPickup = stop.isPickup();
        }

        // Delivery wins over pickup when choosing the wording; a found stop that is neither gives
        // "Completed stop".
        String message =  "Completed " + (isDelivery ? "delivery" : (isPickup ? "pickup" : "stop"));
        message += " in " + (stop != null ? stop.getCity() : completingStop.getCity());
        message += ", " + (stop != null ? stop.getState() : completingStop.getState());

        // Queued under the stop id as it stands now, so a report with id "new" is queued as
        // "/dispatch/new/complete" even though the id is replaced just after.
        DBHelper.getInstance(ctx).addLTLAction(new Date(), "/dispatch/" + safeURLEncode(stopReport.getStopId()) + "/complete", xml, false, message);

        // Trigger immediate broadcast of LTL service
        startLTLResendImmediately(ctx);

        // A stop created for a new BOL gets its own stop id
        if (stopReport.getStopId().equals("new")) {
            // From here on the report carries the generated id. When the stop was not found, that
            // id is the one every following log entry uses, for both the stop and its freight
            // group.
            stopReport.setStopId(stopReport.createStopIDForNewBOL());
        }

        // If we have a stop, update the completed time in the db
        DBHelper dbHelper = DBHelper.getInstance(ctx);

        String stopId = "";
        String orderId = "";
        String destinationZip = "";

        // A found stop takes its order id from its freight group in this movement and its
        // destination ZIP from the stop itself. Otherwise the BOL map's "zip" entry is used, and
        // the stop id doubles as the order id.
        if (stop != null) {
            stopId = stop.getId();
            orderId = stop.getFreightGroup(currentMove).getOrderIdStr();
            destinationZip = stop.getString("__destinationZIP");
            isDelivery = stop.isDelivery();
            isPickup = stop.isPickup();
        } else {
            stopId = stopReport.getStopId();
            destinationZip = stopReport.getBOLMap().get("zip");
            orderId = stopId;
        }

        // Deliveries only record completion, while pickups also copy the BOL's pro number, pieces,
        // weight and spots onto the freight group. A found stop that is neither writes nothing,
        // yet the listener is still told it succeeded.
        if (isDelivery) {
            // Save completed date
            dbHelper.addLTLLog(currentMove, "stop", stopId, "__hasCompleted", "true");
            dbHelper.addLTLLog(currentMove, "stop", stopId, "__completedDate", String.valueOf(stopReport.getDateValue().getTime()));
        } else if (isPickup) {
            // For stop ids containing "-", copy the location of the completing stop onto this stop

            if (stopReport.getStopId().contains("-") && completingStop != null) {
                // Runs only for stop ids containing "-" when a completingStop is given: this stop
                // takes over completingStop's address, city, state and ZIP, and keeps its id in
                // __prevStopId.
                dbHelper.addLTLLog(currentMove, "stop", stopId, "__prevStopId", completingStop.getId());
                dbHelper.addLTLLog(currentMove, "stop", stopId, "address", completingStop.getAddr1());
                dbHelper.addLTLLog(currentMove, "stop", stopId, "address2", completingStop.getAddr2());
                dbHelper.addLTLLog(currentMove, "stop", stopId, "city_name", completingStop.getCity());
                dbHelper.addLTLLog(currentMove, "stop", stopId, "state", completingStop.getState());
                dbHelper.addLTLLog(currentMove, "stop", stopId, "zip_code", completingStop.getZip());
            }

            // Save completed date
            dbHelper.addLTLLog(currentMove, "stop", stopId, "__hasCompleted", "true");
            dbHelper.addLTLLog(currentMove, "stop", stopId, "__completedDate", String.valueOf(stopReport.getDateValue().getTime()));
            // Written against orderId, which for a stop not in the movement is the stop id itself.
            dbHelper.addLTLLog(currentMove, "freight_group", orderId, "pro_nbr", stopReport.getBOLMap().get("pro"));
            dbHelper.addLTLLog(currentMove, "freight_group", orderId, "total_pieces", stopReport.getBOLMap().get("pieces"));
            dbHelper.addLTLLog(currentMove, "freight_group", orderId, "total_weight", stopReport.getBOLMap().get("weight"));
            dbHelper.addLTLLog(currentMove, "freight_group", orderId, "total_req_spots", stopReport.getBOLMap().get("spots"));
            // Written back even for a found stop, where it repeats the value just read from that
            // stop.
            dbHelper.addLTLLog(currentMove, "stop", stopId, "__destinationZIP", destinationZip);
        }

        // Notify the listener
        listener.onDispatchServiceResult(true, "Marked as completed");

        // Trigger a display update
        sendDisplayRefreshBroadcast(ctx);
    }

	/**
	 * Mark the stop or stop group as departed.
	 */
	static void depart(Context ctx, RowDriverStopReport stopReport, ResultListener listener, boolean appliesToGroup) {
		
		// Set grouping flag
		stopReport.put(APPLIES_TO_GROUP, appliesToGroup ? "true" : "false");

        String xml = stopReport.getUpdateXml();

        RowMovement currentMove = Utility.getCurrentMovement(ctx);
        RowStop stop = getMoveStopForStopReport(currentMove, stopReport);

        String message = "Departed";

        // Same wording rules as arrive, e.g. "Departed at 2 pickups in Reno, NV" for a two-pickup
        // group. Unlike arrive, no validOperation check runs first, so this method never refuses a
        // departure.
        if (stop != null) {
            int stopCount = appliesToGroup ? getStopsForStopGroup(currentMove, stop).size() : 1;
            String stopLabel = stopCount > 1 ? "stops" : "stop";

            if (stop.isPickup()) {
                stopLabel = stopCount > 1 ? "pickups" : "pickup";
            } else if (stop.isDelivery()) {
                stopLabel = stopCount > 1 ? "deliveries" : "delivery";
            }

            message = "Departed at " + stopCount + " " + stopLabel + " in " + stop.getCity() + ", " + stop.getState();
        } else {
            message += " at 1 stop";
        }

        // Queued before the log writes below, with the group flag stored alongside the action.
        DBHelper.getInstance(ctx).addLTLAction(new Date(), "/dispatch/" + safeURLEncode(stopReport.getStopId()) + "/depart", xml, appliesToGroup, message);

		// Trigger immediate broadcast of LTL service
		startLTLResendImmediately(ctx);

		// Update move status for current stop or all stops in group
		String actualDepartureStr = String.valueOf(stopReport.getDateValue().getTime());

		DBHelper dbHelper = DBHelper.getInstance(ctx);
		
		// Group departure marks each member departed with one shared time and status "D".
		if (stop != null) {
			if (appliesToGroup) {
				List<RowStop> stops = getStopsForStopGroup(currentMove, stop);
				for (int i=0; i<stops.size(); i++) {
					RowStop theStop = stops.get(i);
					dbHelper.addLTLLog(currentMove, "stop", theStop.getId(), "actual_departure", actualDepartureStr);
					dbHelper.addLTLLog(currentMove, "stop", theStop.getId(), "__hasDeparted", "true");
					dbHelper.addLTLLog(currentMove, "stop", theStop.getId(), "status", "D");
                    // operational_status becomes "P" for a pickup and "D" for anything else,
                    // including BT or ET stops that getStopsForStopGroup can place in a group.
                    dbHelper.addLTLLog(currentMove, "stop", theStop.getId(), "operational_status", theStop.isPickup() ? "P" : "D");
				}
			} else {
				dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "actual_departure", actualDepartureStr);
				dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "__hasDeparted", "true");
				dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "status", "D");
                dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "operational_status", stop.isPickup() ? "P" : "D");
			}
		}

		// Notify the listener
		listener.onDispatchServiceResult(true, "Marked as departed");
		
		// Trigger a display update
		sendDisplayRefreshBroadcast(ctx);
	}

	/**
	 * Mark the stop as started delivery.
	 */
	static void startDelivery(Context ctx, RowDriverStopReport stopReport, ResultListener listener) {
		
		// Set grouping flag
		stopReport.put(APPLIES_TO_GROUP, "false");
		
		// Starting a delivery never applies to a group, so the flag is forced to "false".
		String xml = stopReport.getUpdateXml();

        RowMovement currentMove = Utility.getCurrentMovement(ctx);
        RowStop stop = getMoveStopForStopReport(currentMove, stopReport);

        // The wording has no count: "Started delivery in <city>, <state>", or just "Started
        // delivery" when the stop is not found.
        String message = "Started delivery";
        if (stop != null) {
            message += " in " + stop.getCity() + ", " + stop.getState();
        }

        DBHelper.getInstance(ctx).addLTLAction(new Date(), "/dispatch/" + safeURLEncode(stopReport.getStopId()) + "/start", xml, false, message);

		// Trigger immediate broadcast of LTL service
		startLTLResendImmediately(ctx);

		// Update move status for the current stop
		
		DBHelper dbHelper = DBHelper.getInstance(ctx);
		
		if (stop != null) {
			dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "__hasStarted", "true");
			// Goes through getDateMillisString, so a report without a date logs an empty
			// __startedDate instead of throwing. Arrive, depart and complete call getTime directly
			// and need a date.
			dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "__startedDate", getDateMillisString(stopReport.getDateValue()));
		}

		// Notify the listener
		listener.onDispatchServiceResult(true, "Marked as started");
		
		// Trigger a display update
		sendDisplayRefreshBroadcast(ctx);
	}

	/**
	 * Null gives "", so the log entry is still written with an empty value; otherwise the result
	 * is epoch milliseconds, e.g. new Date(0) gives "0".
	 */
	private static String getDateMillisString(Date date) {
		if(date == null) {
			return("");
		}
		
		return(String.valueOf(date.getTime()));
	}
	
	/**
	 * Records a failed service attempt at one stop or its whole group. It is queued like the other
	 * local actions; the per-stop writes then depend on the stop's type.
	 */
	static void createServiceFailure(Context ctx, RowDriverStopReport stopReport, ResultListener listener,
                                     boolean appliesToGroup) {

		// Set grouping flag
        stopReport.put(APPLIES_TO_GROUP, appliesToGroup ? "true" : "false");

        String xml = stopReport.getUpdateXml();

        RowMovement currentMove = Utility.getCurrentMovement(ctx);
        RowStop stop = getMoveStopForStopReport(currentMove, stopReport);

        String message = "Service failure";

        if (stop != null) {
            int stopCount = appliesToGroup ? getStopsForStopGroup(currentMove, stop).size() : 1;
            String stopLabel = stopCount > 1 ? "stops" : "stop";

            if (stop.isPickup()) {
                stopLabel = stopCount > 1 ? "pickups" : "pickup";
            } else if (stop.isDelivery()) {
                stopLabel = stopCount > 1 ? "deliveries" : "delivery";
            }

            message += " at " + stopCount + " " + stopLabel + " in " + stop.getCity() + ", " + stop.getState();
        } else {
            message += " at 1 stop";
        }

        DBHelper.getInstance(ctx).addLTLAction(new Date(), "/dispatch/" + safeURLEncode(stopReport.getStopId()) +
                "/createServiceFailure", xml, appliesToGroup, message);

		// Trigger immediate broadcast of LTL service
		startLTLResendImmediately(ctx);

		// Update move status for current stop or all stops in group

		DBHelper dbHelper = DBHelper.getInstance(ctx);

		if (stop != null) {
			if (appliesToGroup) {
				
				// The group is computed from the movement as loaded before any of these writes
				// land.
				List<RowStop> stops = getStopsForStopGroup(currentMove, stop);
                for (int i = 0; i < stops.size(); i++) {

                    RowStop theStop = stops.get(i);

                    // The time falls back in order: the stop's stored actual_arrival, then the
                    // report date, then the current time. A failed delivery therefore always gets
                    // a non-empty timestamp.
                    Date date = theStop.getDate("actual_arrival");

                    if (date == null) {
                        date = stopReport.getDateValue();
                    }

                    if (date == null) {
                        date = new Date();
                    }

                    dbHelper.addLTLLog(currentMove, "stop", theStop.getId(), "__hasFailed", "true");

                    if (theStop.isDelivery()) {

                        // A failed delivery becomes stop type "RF", with arrival and departure
                        // both set to that one timestamp.
                        dbHelper.addLTLLog(currentMove, "stop", theStop.getId(), "stop_type", "RF");
                        dbHelper.addLTLLog(currentMove, "stop", theStop.getId(), "actual_arrival", getDateMillisString(date));
                        dbHelper.addLTLLog(currentMove, "stop", theStop.getId(), "actual_departure", getDateMillisString(date));
                    } else if (theStop.isPickup()) {

                        // A failed pickup has its arrival cleared and goes back to status "A" with
                        // operational status "N". Once the movement holds that status,
                        // getStopsForStopGroup skips this pickup when it builds groups.
                        dbHelper.addLTLLog(currentMove, "stop", theStop.getId(), "actual_arrival", "");
                        dbHelper.addLTLLog(currentMove, "stop", theStop.getId(), "status", "A");
                        dbHelper.addLTLLog(currentMove, "stop", theStop.getId(), "operational_status", "N");
                    }
                }
			} else {

                // Same fallback chain and per-type writes as the group branch, applied to this
                // stop only.
                Date date = stop.getActualArrival();

                if (date == null) {
                    date = stopReport.getDateValue();
                }

                if (date == null) {
                    date = new Date();
                }

                dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "__hasFailed", "true");

                if (stop.isDelivery()) {
                    dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "stop_type", "RF");
                    dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "actual_arrival", getDateMillisString(date));
                    dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "actual_departure", getDateMillisString(date));
                } else if (stop.isPickup()) {
                    dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "actual_arrival", "");
                    dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "status", "A");
                    dbHelper.addLTLLog(currentMove, "stop", stop.getId(), "operational_status", "N");
                }

			}
		}

		// Notify the listener
		listener.onDispatchServiceResult(true, "Service failure created");

		// Trigger a display update
		sendDisplayRefreshBroadcast(ctx);
	}

	/**
	 * Returns at once; the accept is posted on a background task, and the listener hears the
	 * outcome later on the main thread. As with any AsyncTask, execute must be called from the
	 * main thread.
	 */
	static void acceptOffer(Context ctx, RowDriverStopReport stopReport, ResultListener listener,
			boolean appliesToGroup) {
		new AcceptOfferTask(ctx, stopReport, listener, appliesToGroup).execute();
	}

	/**
	 * Same deferred pattern as acceptOffer, posting a decline instead.
	 */
	static void declineOffer(Context ctx, RowDriverStopReport stopReport, ResultListener listener,
			boolean appliesToGroup) {
		new DeclineOfferTask(ctx, stopReport, listener, appliesToGroup).execute();
	}

    /**
     * Linear search by exact id match over the movement's stops; the first match wins. Null means
     * no stop has the report's id, which every caller treats as a stop outside this movement.
     */
    private static RowStop getMoveStopForStopReport(RowMovement currentMove, RowDriverStopReport stopReport) {
        List<RowStop> stops = currentMove.getStops();
        for (int j = 0; j < stops.size(); j++) {
            RowStop s = stops.get(j);
            if (s.getId().equals(stopReport.getStopId())) {
                return s;
            }
        }
        return null;
    }

    /**
     * Builds runs of consecutive eligible stops that share the same buildGroupingKey and returns
     * the run containing theStop. Stops that are neither pickup nor delivery are dropped unless
     * their type is BT or ET, and pickups with operational status "N" are dropped too.
     */
    static List<RowStop> getStopsForStopGroup(RowMovement currentMove, RowStop theStop) {
		List<RowStop> stopGroupStops = new ArrayList<RowStop>();
		List<RowStop> stops = currentMove.getStops();
		
		Map<String, List<RowStop>> groupedStops = new HashMap<String, List<RowStop>>();		
		int nextStopGroupingIndex = 0;
		
		// First group consecutive stops by their grouping key
		for (int i=0; i<stops.size(); i++) {
			RowStop stop = stops.get(i);
			
			// Only consider pickup or delivery stops, or BT or ET stops
			if ((!stop.isPickup() && !stop.isDelivery()) &&
				(!stop.getStopType().equals("BT") && !stop.getStopType().equals("ET"))) {
				continue;
			}
			
			// Skip pickup stops for which the operational status is New ("N")
			if(stop.isPickup() && stop.getString("operational_status").equals("N")) {
				continue;
			}
			
			// Look up the order of this stop
			List<RowOrders> orders =  currentMove.getOrders();
			for (int j=0; j<orders.size(); j++) {
				RowOrders order = orders.get(j);
				
				if (stop.getString("order_id").equals(order.getString("id"))) {
					break;
				}
			}
			
			// A stop joins the newest run only if that run was opened by a stop with the same
			// grouping key; otherwise it opens a run with the next index. Keys K, K, M, K give
			// runs "0K" = [1st, 2nd], "1M" = [3rd] and "2K" = [4th], so equal keys separated by
			// another key stay apart.
			String previousIndexKey = String.valueOf(nextStopGroupingIndex-1) + stop.buildGroupingKey();
			
			if (groupedStops.get(previousIndexKey) == null) {
				String indexKey = String.valueOf(nextStopGroupingIndex) + stop.buildGroupingKey();
				groupedStops.put(indexKey, new ArrayList<RowStop>());
				groupedStops.get(indexKey).add(stop);
				++nextStopGroupingIndex;
			} else {
				groupedStops.get(previousIndexKey).add(stop);
			}
		}
		
		// Now search for the stop list that contains theStop
		
		Set<String> set = groupedStops.keySet();
		Iterator<String> iter = set.iterator();
		
		while (iter.hasNext()) {
			String key = iter.next();
			List<RowStop> group = groupedStops.get(key);
			
			if (group.contains(theStop)) {
				return group;
			}
		}
		
		// If we can't find it, then it's not in a group, so return a list containing just this stop
		stopGroupStops.add(theStop);
		return stopGroupStops;
	}
	
	/**
	 * Returns true when the stop is unknown. Otherwise it returns false as soon as it finds a
	 * pickup or delivery stop with an actual arrival but no actual departure.
	 */
	private static boolean validOperation(RowMovement currentMove, RowStop stop, boolean appliesToGroup) {
		
		if (stop != null) {
			List<RowStop> stops = currentMove.getStops();
			if (appliesToGroup) {
				for (int i=0; i<stops.size(); i++) {
					RowStop theStop = stops.get(i);

					// Only consider pickup or delivery stops that are not in this group
					if ((!theStop.isPickup() && !theStop.isDelivery()) || theStop.getGroupingKey().equals(stop.getGroupingKey())) {
						continue;
					}

					// If we find a stop that has an actual arrival without an actual departure, return false
					if (theStop.getActualDeparture() == null && theStop.getActualArrival() != null) {
						return false;
					}
				}
			} else {
				// Single mode checks every pickup and delivery, the target included. Arriving
				// again at a stop already arrived but not departed is refused, as is arriving
				// anywhere while any other stop is still open.
				for (int i=0; i<stops.size(); i++) {
					RowStop theStop = stops.get(i);

					// Only consider pickup or delivery stops
					if ((!theStop.isPickup() && !theStop.isDelivery())) {
						continue;
					}

					// If we find a stop that has an actual arrival without an actual departure, return false
					if (theStop.getActualDeparture() == null && theStop.getActualArrival() != null) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * Local actions call this synchronously on the caller's thread with no null check, so they
	 * need a non-null listener. The background tasks skip it when null and call it on the main
	 * thread after the request.
	 */
	interface ResultListener {
		void onDispatchServiceResult(boolean success, String message);
	}

	/**
	 * Not queued: the begin-trip request goes to the server at once, and a failure is only
	 * reported, never retried here.
	 */
	static void beginTrip(Context ctx, RowDriverStopReport stopReport, ResultListener listener) {
		new BeginTripTask(ctx, stopReport, listener).execute();
	}

	/**
	 * Same immediate send as beginTrip, used to end the trip.
	 */
	static void endTrip(Context ctx, RowDriverStopReport stopReport, ResultListener listener) {
		new EndTripTask(ctx, stopReport, listener).execute();
	}

	/**
	 * Posts the report to "/dispatch/<id>/endTrip" off the main thread. mRequest and mResultStr
	 * are written in doInBackground and read in onPostExecute, a hand-off that AsyncTask makes
	 * visible across the two threads.
	 */
	private static class EndTripTask extends AsyncTask<Void, Void, Boolean> {

		private Context mContext;
		private RowDriverStopReport mStopReport;
		private ResultListener mListener;

		EndTripTask(Context ctx, RowDriverStopReport stopReport, ResultListener listener) {
			mContext = ctx;
			mStopReport = stopReport;
			mListener = listener;
		}

		private HttpRequest mRequest;
		private String mResultStr;

		@Override
		protected Boolean doInBackground(Void... params) {
			// The XML is built here and again for the post, both on the background thread.
			Log.d(LOG_TAG, mStopReport.getUpdateXml());

			try {
				mRequest = TmsHttpRequest.post(mContext, "/dispatch/" + safeURLEncode(mStopReport.getStopId()) + "/endTrip", null, mStopReport.getUpdateXml());
				int code = mRequest.code();
				mResultStr = mRequest.body();
				Log.d(LOG_TAG, "code=" + code + ", message=" + mRequest.message());
				Log.d(LOG_TAG, "body=" + mResultStr);

				// For 401 or 403 the server body is replaced with a sign-in hint; every other
				// status keeps the body as the listener message.
				if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
					mResultStr = "Unauthorized action. Are you signed in?";
				}

				// Any status below 400 counts as success, so a 302 passes while a 404 or 500
				// fails. This method never returns null, so the unboxing in onPostExecute always
				// has a value.
				return code < HttpURLConnection.HTTP_BAD_REQUEST;
			} catch (HttpRequest.HttpRequestException e) {
				Log.e(Util.getTag(), "Unable to end trip", e);
				mResultStr = "Communications problem while ending trip.";
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

            // Sent for every false result, whether it came from a status of 400 or more or from a
            // communications error, and it always carries the no-internet text.
            if (!result) {
                Log.e(LOG_TAG, "result=false; NOT refreshing move!");

                Intent intent = new Intent("com.tms.android.ltldrivers.services.CurrentMovementIntentService");
                intent.putExtra("resultCode", Activity.RESULT_CANCELED);

                intent.putExtra("message", "Failed to refresh data. No internet connection available.");

                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }

            if (result) {
                // Only a successful post flags the movement for refresh.
                Utility.setRefreshMovement(mContext);
            }

			if (mListener != null) {
				mListener.onDispatchServiceResult(result, mResultStr);
			}

			// Runs for both outcomes, so after a failure receivers get the RESULT_CANCELED
			// broadcast first and then a RESULT_OK one.
			sendDisplayRefreshBroadcast(mContext);
		}
	}

	/**
	 * Same request and result handling as EndTripTask, against "/dispatch/<id>/beginTrip" with its
	 * own failure messages.
	 */
	private static class BeginTripTask extends AsyncTask<Void, Void, Boolean> {

		private Context mContext;
		private RowDriverStopReport mStopReport;
		private ResultListener mListener;

		BeginTripTask(Context ctx, RowDriverStopReport stopReport, ResultListener listener) {
			mContext = ctx;
			mStopReport = stopReport;
			mListener = listener;
		}

		private HttpRequest mRequest;
		private String mResultStr;

		@Override
		protected Boolean doInBackground(Void... params) {
			Log.d(LOG_TAG, mStopReport.getUpdateXml());

			try {
				mRequest = TmsHttpRequest.post(mContext, "/dispatch/" + safeURLEncode(mStopReport.getStopId()) + "/beginTrip", null, mStopReport.getUpdateXml());
				int code = mRequest.code();
				mResultStr = mRequest.body();
				Log.d(LOG_TAG, "code=" + code + ", message=" + mRequest.message());
				Log.d(LOG_TAG, "body=" + mResultStr);

				if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
					mResultStr = "Unauthorized action. Are you signed in?";
				}

				return code < HttpURLConnection.HTTP_BAD_REQUEST;
			} catch (HttpRequest.HttpRequestException e) {
				Log.e(Util.getTag(), "Unable to begin trip", e);
				mResultStr = "Communications problem while beginning trip.";
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

            if (!result) {
                Log.e(LOG_TAG, "result=false; NOT refreshing move!");

                Intent intent = new Intent("com.tms.android.ltldrivers.services.CurrentMovementIntentService");
                intent.putExtra("resultCode", Activity.RESULT_CANCELED);

                intent.putExtra("message", "Failed to refresh data. No internet connection available.");

                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            }

            if (result) {
                Utility.setRefreshMovement(mContext);
            }

			if (mListener != null) {
				mListener.onDispatchServiceResult(result, mResultStr);
			}

			sendDisplayRefreshBroadcast(mContext);
		}
	}

	/**
	 * Handles the result like the trip tasks, but also carries the grouping flag, which it writes
	 * into the report on the background thread just before building the XML.
	 */
	private static class DeclineOfferTask extends AsyncTask<Void, Void, Boolean> {

		private Context mContext;
		private RowDriverStopReport mStopReport;
		private boolean mAppliesToGroup;
		private ResultListener mListener;

		DeclineOfferTask(Context ctx, RowDriverStopReport stopReport, ResultListener listener,
				boolean appliesToGroup) {
			mContext = ctx;
			mStopReport = stopReport;
			mAppliesToGroup = appliesToGroup;
			mListener = listener;
		}

		private HttpRequest mRequest;
		private String mResultStr;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Set here rather than in declineOffer, so the report changes only once the task runs.
			mStopReport.put(APPLIES_TO_GROUP, mAppliesToGroup ? "true" : "false");
			Log.d(LOG_TAG, mStopReport.getUpdateXml());

			try {
				mRequest = TmsHttpRequest.post(mContext, "/dispatch/" + safeURLEncode(mStopReport.getStopId()) + "/declineOffer", null, mStopReport.getUpdateXml());
				int code = mRequest.code();
				mResultStr = mRequest.body();
				Log.d(LOG_TAG, "code=" + code + ", message=" + mRequest.message());
				Log.d(LOG_TAG, "body=" + mResultStr);
				if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
					mResultStr = "Unauthorized action. Are you signed in?";
				}

				return code < HttpURLConnection.HTTP_BAD_REQUEST;
			} catch (HttpRequest.HttpRequestException e) {
				Log.e(Util.getTag(), "Unable to decline offer", e);
				mResultStr = "Communications problem while declining offer.";
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (!result) {
                Log.e(LOG_TAG, "result=false; NOT refreshing move!");

                Intent intent = new Intent("com.tms.android.ltldrivers.services.CurrentMovementIntentService");
                intent.putExtra("resultCode", Activity.RESULT_CANCELED);

                intent.putExtra("message", "Failed to refresh data. No internet connection available.");

                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}

            if (result) {
                Utility.setRefreshMovement(mContext);
            }

			if(mListener != null) {
				// On success the listener gets a fixed text; on failure the server body, sign-in
				// hint or communications message is appended to "Could not mark declined: ".
				mListener.onDispatchServiceResult(result, result ? "Marked declined" : "Could not mark declined: "+mResultStr);
			}

			sendDisplayRefreshBroadcast(mContext);
		}
	}

	/**
	 * Mirrors DeclineOfferTask, posting to "/dispatch/<id>/acceptOffer" with the grouping flag
	 * written in the background.
	 */
	private static class AcceptOfferTask extends AsyncTask<Void, Void, Boolean> {

		private Context mContext;
		private RowDriverStopReport mStopReport;
		private ResultListener mListener;
		private boolean mAppliesToGroup;

		AcceptOfferTask(Context ctx, RowDriverStopReport stopReport, ResultListener listener, boolean appliesToGroup) {
			mContext = ctx;
			mStopReport = stopReport;
			mListener = listener;
			mAppliesToGroup = appliesToGroup;
		}

		private HttpRequest mRequest;
		private String mResultStr;

		@Override
		protected Boolean doInBackground(Void... params) {
			mStopReport.put(APPLIES_TO_GROUP, mAppliesToGroup ? "true" : "false");
			Log.d(LOG_TAG, mStopReport.getUpdateXml());

			try {
				mRequest = TmsHttpRequest.post(mContext, "/dispatch/" + safeURLEncode(mStopReport.getStopId()) + "/acceptOffer", null, mStopReport.getUpdateXml());
				int code = mRequest.code();
				mResultStr = mRequest.body();
				Log.d(LOG_TAG, "code=" + code + ", message=" + mRequest.message());
				Log.d(LOG_TAG, "body=" + mResultStr);
				if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
					mResultStr = "Unauthorized action. Are you signed in?";
				}

				return code < HttpURLConnection.HTTP_BAD_REQUEST;
			} catch (HttpRequest.HttpRequestException e) {
				Log.e(Util.getTag(), "Unable to accept offer", e);
				mResultStr = "Communications problem while accepting offer.";
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if(!result) {
                Log.e(LOG_TAG, "result=false; NOT refreshing move!");

                Intent intent = new Intent("com.tms.android.ltldrivers.services.CurrentMovementIntentService");
                intent.putExtra("resultCode", Activity.RESULT_CANCELED);

                intent.putExtra("message", "Failed to refresh data. No internet connection available.");

                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}

            if (result) {
                Utility.setRefreshMovement(mContext);
            }

			if(mListener != null) {
				// Same wording pattern as decline: "Marked accepted", or "Could not mark accepted:
				// " followed by mResultStr.
				mListener.onDispatchServiceResult(result, result ? "Marked accepted" : "Could not mark accepted: "+mResultStr);
			}

			sendDisplayRefreshBroadcast(mContext);
		}
	}
}
