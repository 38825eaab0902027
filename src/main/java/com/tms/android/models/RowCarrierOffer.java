/*
 * Reads a carrier offer row with its stop, order, movement and related child rows, and maps its
 * one-letter status codes to display text and colors. The status lookups depend on parallel
 * arrays: a code's position in statusDbValues selects the matching entry in statusDisplayValues,
 * statusHistoryDisplayValues and statusColorValues. Shipper and consignee are found among the
 * stops using ids stored on the order, with the stop type as a fallback.
 */
package com.tms.android.models;

import android.util.Log;

import com.tms.android.lib.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

public class RowCarrierOffer extends TableRow implements Stoppable {
	public final static String INITIAL_STATUS = "I";
	public final static String ACCEPTED_STATUS = "A";
	public final static String COUNTER_OFFER_STATUS = "O";
	public final static String DECLINED_STATUS = "D";
	public final static String EXPIRED_STATUS = "E";
	public final static String CANCELLED_STATUS = "C";
	public final static String PENDING_STATUS = "P";
	public final static String SKIPPED_STATUS = "S";

	public static final String DECLINE_REASON_EQUIPMENT = "E";
	public static final String DECLINE_REASON_LANE = "L";
	public static final String DECLINE_REASON_EQUIPMENT_DISPLAY = "Declined/Equipment";
	public static final String DECLINE_REASON_LANE_DISPLAY = "Declined/Lane";

	/**
	 * The order here is I, A, O, D, E, P, S, C, with cancelled last. The three arrays below must
	 * keep this same length and order, or lookups return the wrong entry or index past an array's
	 * end.
	 */
	public static final String[] statusDbValues = { INITIAL_STATUS, ACCEPTED_STATUS, COUNTER_OFFER_STATUS, DECLINED_STATUS, EXPIRED_STATUS, PENDING_STATUS, SKIPPED_STATUS, CANCELLED_STATUS };
	public static final String[] statusDisplayValues = { "Initial Offer", "Accepted", "Offered", "Declined", "Expired", "Pending", "Skipped", "Cancelled" };
	public static final String[] statusHistoryDisplayValues = { "Initial Offer", "Awarded", "Countered", "Declined", "Expired", "Pending", "Skipped", "Cancelled" };
	public static final int INITIAL_COLOR  = 0xFF0D53FC;
	public static final int ACCEPTED_COLOR = 0xFF458719;
	public static final int COUNTER_COLOR  = 0xFFFF6600;
	public static final int DECLINED_COLOR = 0xFFFF0063;
	public static final int EXPIRED_COLOR  = 0xFFFF6600;
    /**
     * Pending shares the initial color, while skipped and cancelled share the declined color.
     */
    public static final int[] statusColorValues = { INITIAL_COLOR, ACCEPTED_COLOR, COUNTER_COLOR, DECLINED_COLOR, EXPIRED_COLOR, INITIAL_COLOR, DECLINED_COLOR, DECLINED_COLOR};

	@Override
	public Class<? extends TableRow> getChildClass(String childName) {
		// Any child name not listed here falls through to the superclass mapping.
		if("stop".equals(childName))
			return RowStop.class;
		else if("orders".equals(childName))
			return RowOrders.class;
        else if("users".equals(childName))
            return RowUsers.class;
        else if("freight_group".equals(childName))
            return RowFreightGroup.class;
		else if("customer".equals(childName))
			return RowCustomer.class;
		else if("movement".equals(childName))
			return RowMovement.class;
		else
			return super.getChildClass(childName);
	}

	@Override
	public List<RowStop> getStops() {
		// Keeps only the children whose __name is stops from the stops child list; that list must
		// be present, because iterating a null list throws NullPointerException.
		List<RowStop> stops = new ArrayList<RowStop>();
		for(RowStop stop : (List<RowStop>)getChildRows().get("stops"))
			if("stops".equals(stop.getString("__name")))
				stops.add(stop);
		return stops;
	}

	public RowOrders getOrder() {
		if(getChildRows().get("order") != null) {
			// Returns only the first row of the order child list, or null when that child is
			// absent; an empty list throws IndexOutOfBoundsException.
			return (RowOrders)((List<?>)getChildRows().get("order")).get(0);
		}
		return null;
	}
	public RowMovement getMovement() {
		if(getChildRows().get("movement") != null) {
			return (RowMovement)((List<?>)getChildRows().get("movement")).get(0);
		}
		return null;
	}

	public RowStop getShipper () {
		try{
			for(RowStop stop : (List<RowStop>)getChildRows().get("stops")) {
				// A stop matches when its id equals the order's shipper_stop_id, or, if the order
				// lacks that key, when its type is PU, and the first match wins. Any exception,
				// such as a missing order or stops list, is logged and gives null.
				if(getOrder().getString("shipper_stop_id").equals(stop.getString("id")) ||
						(!getOrder().containsKey("shipper_stop_id") && stop.getString("stop_type").equals("PU"))) {
					return stop;
				}
			}
		}
		catch(Exception e){
			Log.e(Util.getTag(),"Could not get shipper for order " + (getOrder() != null ? getOrder().getString("id") : null));
		}
		return null;
	}

	public RowStop getConsignee () {
		try{
			for(RowStop stop : (List<RowStop>)getChildRows().get("stops")) {
				// Same search as getShipper, using consignee_stop_id and stop type SO.
				if(getOrder().getString("consignee_stop_id").equals(stop.getString("id")) ||
						(!getOrder().containsKey("consignee_stop_id") && stop.getString("stop_type").equals("SO"))) {
					return stop;
				}
			}
		}
		catch(Exception e){
			Log.e(Util.getTag(),"Could not get Consignee for order " + (getOrder() != null ? getOrder().getString("id") : null));
		}
		return null;
	}

    public String getStatus() {
        return getString("status", null);
    }

	/** Returns the relative string value associated with the status. (Tender Status)
	 */
	public String getStatusDisplayValue() {
		return getStatusDisplayValue(getStatus());
	}
	
	/** Returns the associated display value (tender status)
	 * for the passed status, or blank.
	 */
	public static String getStatusDisplayValue(String status) {
		// For example, O sits at index 2 and maps to Offered; ArrayUtils.indexOf returns -1 for an
		// unknown code or null, giving an empty string.
		int index = ArrayUtils.indexOf(statusDbValues, status);
		if(index != -1) { 
			return statusDisplayValues[index];
		}
		
		return ""; 
	}

	/** Returns the relative string value associated with the declined status and reason. (Interactive Status)
	 */
	public String getStatusHistoryDisplayValue() {
		return getStatusHistoryDisplayValue(getStatus(), getString("decline_reason"));
	}

	/** Returns the associated display value (interactive status)
	 * for the passed status, or blank.
	 */
	public static String getStatusHistoryDisplayValue(String status, String reason) {
		int index = ArrayUtils.indexOf(statusDbValues, status);
		if(index != -1) {
			// Declined offers use the reason code instead of the history array: reason E gives
			// Declined/Equipment, L gives Declined/Lane, and any other reason gives plain
			// Declined. Other known codes take the history wording, so A gives Awarded and O gives
			// Countered.
			if(DECLINED_STATUS.equals(status)) {
                if(DECLINE_REASON_EQUIPMENT.equals(reason))
                    return DECLINE_REASON_EQUIPMENT_DISPLAY;
                else if(DECLINE_REASON_LANE.equals(reason))
                    return DECLINE_REASON_LANE_DISPLAY;
                else
                    return getStatusDisplayValue(DECLINED_STATUS);
            } else {
                return statusHistoryDisplayValues[index];
            }
		}

		return "";
	}
	
	/** Returns the associated color value
	 * for the status, or default
	 */
	public int getStatusColorValue() {
		return getStatusColorValue(getStatus());
	}
	
	/** Returns the associated color value
	 * for the passed status, or default.
	 */
	public static int getStatusColorValue(String status) {
		// For example, S sits at index 6 and gets DECLINED_COLOR; an unknown code or null falls
		// through to INITIAL_COLOR.
		int index = ArrayUtils.indexOf(statusDbValues, status);
		
		if(index != -1)
			return statusColorValues[index];
		
		return INITIAL_COLOR;
	}

	@Override
	public Object clone() {
		super.clone();

		// The copy is a fresh RowCarrierOffer: it shares the formatter reference and the map
		// entries with the original, and blank table, key and description settings are left unset.
		RowCarrierOffer row = new RowCarrierOffer();
		if(mDataFormatter != null)
			row.mDataFormatter = mDataFormatter;
		
		if(!Util.isEmptyString(getTableName()))
			row.setTableName(getTableName());
		
		if(!Util.isEmptyString(getPrimaryKeyField()))
			row.setPrimaryKeyField(getPrimaryKeyField());
		
		if(!Util.isEmptyString(getDescriptionField()))
			row.setDescriptionField(getDescriptionField());
		
		row.getValues().putAll(getValues());
		if(getChildRows().size() > 0)
			row.getChildRows().putAll(getChildRows());
		
		return row;
	}
}
