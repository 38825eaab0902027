/*
 * Represents one stop as a row of named values held by TableRow. It exposes address and coordinate
 * accessors for geocoding, plus display strings, an XML update form and an ordering by scheduled
 * early arrival. A family of has/can predicates derives the stop's workflow state (arrive, start,
 * complete, fail, depart) from underscore-prefixed flags, actual arrival and departure dates, stop
 * type codes and the offered status. Child rows stored under "stopNotes" and "referenceNumbers"
 * feed both the update XML and the note and reference lists built for display.
 */
package com.tms.android.models;

import android.content.Context;
import android.util.Log;

import com.tms.android.adapters.ItemListAdapter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.parsers.AddressStringParser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RowStop extends TableRow implements Geocodable, Comparable {

    /**
     * buildGroupingKey reads these fields in this order and joins them with no separator, so
     * reordering the array changes every key built.
     */
    private static final String[] GROUPED_FIELDS = {
            "stop_type", "address", "address2", "city_name", "state", "zip_code"
    };

    public static final String AVAILABLE_STATUS = "A";
    public static final String DELIVERED_STATUS = "D";

    /**
     * While null, getLabel falls back to getCodeAndName; calling setLabel(null) restores that
     * fallback.
     */
    private String mOverrideLabel = null;

    @Override
    public String getAddr1() {
        return getString("address");
    }

    @Override
    public String getAddr2() {
        return getString("address2");
    }

    @Override
    public String getCity() {
        return getString("city_name");
    }

    @Override
    public String getState() {
        return getString("state");
    }

    @Override
    public String getZip() {
        return getString("zip_code");
    }

    @Override
    public String getLatitude() {
        return getString("latitude");
    }

    @Override
    public String getLongitude() {
        return getString("longitude");
    }

    @Override
    public void setLatitude(String latitude) {
        put("latitude", latitude);
    }

    @Override
    public void setLongitude(String longitude) {
        put("longitude", longitude);
    }

    /**
     * State is written only when a city is present, and a city without a zip leaves a trailing
     * space. Example: "Austin", "TX", "78701" gives "Austin, TX 78701", while a zip alone gives
     * "78701".
     */
    public String getCityStateZip() {
        final StringBuilder builder = new StringBuilder();

        if (!Util.isEmptyString(getCity())) {
            builder.append(getCity());
            builder.append(", ");
            builder.append(getState());
            builder.append(" ");
        }

        if (!Util.isEmptyString(getZip())) {
            builder.append(getZip());
        }

        return builder.toString();
    }

    @Override
    public String getLabel() {
        return mOverrideLabel == null ? getCodeAndName() : mOverrideLabel;
    }

    @Override
    public void setLabel(String label) {
        mOverrideLabel = label;
    }

    /**
     * Location id "L1" with name "Depot" gives "L1 : Depot". An id without a name gives "L1 : "
     * with the separator kept, and neither gives "".
     */
    public String getCodeAndName() {
        final StringBuilder builder = new StringBuilder();
        if (!Util.isEmptyString(getString("location_id"))) {
            builder.append(getString("location_id"));
            builder.append(" : ");
        }

        if (!Util.isEmptyString(getString("location_name"))) {
            builder.append(getString("location_name"));
        }

        return builder.toString();
    }

    /**
     * Builds three lines: type description and location name, then city/state/zip, then status
     * description followed by the formatted arrival time when one is set.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(getString("__typeDescr"));
        builder.append(": ");

        if (!Util.isEmptyString(getString("location_name"))) {
            builder.append(getString("location_name"));
        }
        builder.append("\n");
        builder.append(getCityStateZip());
        builder.append("\n");
        builder.append(getString("__statusDescr"));
        builder.append(" ");

        if (getDate("actual_arrival") != null) {
            builder.append(getDateTimeAsString("actual_arrival"));
        }

        return builder.toString();
    }

    /**
     * Parses a free-text city/state/zip string and writes only the components the parser found,
     * each under the prefix plus the field name. For example, prefix "o_" and city "Dallas" put
     * "o_city_name" = "Dallas", and a null or empty prefix uses the bare names. The given map is
     * changed and returned, and if parsing yields null it is returned unchanged.
     */
    public static HashMap<String, String> setCSZSearchParams(HashMap<String, String> searchParams, String prefix, String cszString) {
        Map<AddressStringParser.AddressComponent, String> components = AddressStringParser.parseAddress(cszString);

        if (components != null) {
            if (components.containsKey(AddressStringParser.AddressComponent.CITY)) {
                searchParams.put((Util.isEmptyString(prefix) ? "" : prefix) + "city_name", components.get(AddressStringParser.AddressComponent.CITY));
            }
            if (components.containsKey(AddressStringParser.AddressComponent.STATE)) {
                searchParams.put((Util.isEmptyString(prefix) ? "" : prefix) + "state", components.get(AddressStringParser.AddressComponent.STATE));
            }
            if (components.containsKey(AddressStringParser.AddressComponent.ZIP)) {
                searchParams.put((Util.isEmptyString(prefix) ? "" : prefix) + "zip_code", components.get(AddressStringParser.AddressComponent.ZIP));
            }
        }

        return searchParams;
    }


    /**
     * Any status other than "A", including "D", null or any other code, is described as "Cleared".
     */
    public String getStatusDescription() {
        if (AVAILABLE_STATUS.equals(getStatus())) {
            return "Available";
        } else {
            //todo format this so that its more pretty
            return "Cleared";
        }
    }

    public String getStatus() {
        return getString("status");
    }

    /**
     * Copies table metadata and puts every value into the new row. Child rows are copied by
     * reference, so the clone and the original share the same note and reference lists. The
     * override label is not carried over, so the clone's getLabel uses code and name.
     */
    @Override
    public Object clone() {
        RowStop row = new RowStop();

        if (mDataFormatter != null) {
            row.mDataFormatter = mDataFormatter;
        }

        if (!Util.isEmptyString(getTableName())) {
            row.setTableName(getTableName());
        }

        if (!Util.isEmptyString(getPrimaryKeyField())) {
            row.setPrimaryKeyField(getPrimaryKeyField());
        }

        if (!Util.isEmptyString(getDescriptionField())) {
            row.setDescriptionField(getDescriptionField());
        }

        row.getValues().putAll(getValues());

        if (getChildRows().size() > 0) {
            row.getChildRows().putAll(getChildRows());
        }

        return row;
    }

    /**
     * Every value whose key does not start with "_" becomes an escaped attribute; HashMap order
     * decides the attribute order. The element's __name is always written as "stops", even for
     * values that hold their own __name.
     */
    @Override
    public String getUpdateXml() {
        StringBuilder builder = new StringBuilder("<stop ");
        HashMap<String, String> values = getValues();


        builder.append("__name=\"");
        builder.append("stops");
        builder.append("\" ");


        for (String key : values.keySet()) {
            if (!key.startsWith("_")) {
                builder.append(key);
                builder.append("=\"");
                builder.append(XmlHelper.protectSpecialCharacters(values.get(key)));
                builder.append("\" ");
            }
        }

        //add the stopNotes and referenceNumbers relation elements now
        if (getChildRows().containsKey("stopNotes") || getChildRows().containsKey("referenceNumbers")) {
            // Notes are serialized before reference numbers, each child supplying its own update
            // XML. Without either child list the element is self-closed.
            builder.append("> ");
            if (getChildRows().containsKey("stopNotes")) {
                for (TableRow childRow : (ArrayList<TableRow>) getChildRows().get("stopNotes")) {
                    builder.append(childRow.getUpdateXml());
                }
            }

            if (getChildRows().containsKey("referenceNumbers")) {
                for (TableRow childRow : (ArrayList<TableRow>) getChildRows().get("referenceNumbers")) {
                    builder.append(childRow.getUpdateXml());
                }
            }
            builder.append("</stop> ");
        } else {
            builder.append(" /> ");
        }

        return builder.toString();
    }

    /**
     * Sorts ascending by sched_arrive_early, and rows with no date sort after all dated rows, with
     * two undated rows comparing equal. Passing anything other than a RowStop throws
     * ClassCastException at the cast.
     */
    @Override
    public int compareTo(Object another) {
        Date myDate = getDate("sched_arrive_early");
        Date otherDate = ((RowStop) another).getDate("sched_arrive_early");

        if (myDate == null) {
            return otherDate == null ? 0 : 1; //push possibly empty elements to the end of the list
        } else if (otherDate == null) {
            return -1;
        } else {
            return myDate.compareTo(otherDate);
        }
    }

    /**
     * Builds a new, unsaved RowCity from the stop's city fields. The stop's state value is stored
     * as the city's state_id.
     */
    public RowCity getRowCity() {
        RowCity rowCity = new RowCity();
        rowCity.setString("id", getString("city_id"));
        rowCity.setString("state_id", getState());
        rowCity.setString("zip_code", getZip());
        rowCity.setString("name", getCity());
        return rowCity;
    }

    /**
     * Returns an unsaved stop that starts as available, with the load/unload, appointment and
     * confirmed flags set to "N" and __name set so it can be serialized as part of "stops".
     */
    public static RowStop getDefaultNewStop() {
        RowStop stop = new RowStop();
        stop.setString("status", AVAILABLE_STATUS);
        stop.setString("__statusDescr", "Available");
        stop.setString("driver_load_unload", "N");
        stop.setString("appt_required", "N");
        stop.setString("confirmed", "N");
        stop.setBoolean("late_eta_colorcode", false);
        stop.setString("__name", "stops");
        return stop;
    }

    /**
     * Fields are set to empty strings rather than removed, so they still appear as empty
     * attributes in getUpdateXml. Coordinates, address2 and stop_type keep their values.
     */
    public void clearLocationDetails() {
        setString("address", "");
        setString("city_id", "");
        setString("city_name", "");
        setString("contact_name", "");
        setString("edi_loc", "");
        setString("location_id", "");
        setString("location_name", "");
        setString("phone", "");
        setString("state", "");
        setString("zip_code", "");
        setString("zone_id", "");
    }

    public String getId() {
        return getString("id");
    }

    /**
     * Returns null for a null movement, a null order list, or when no order's id equals this
     * stop's order_id. Otherwise it returns the first matching order.
     */
    public RowOrders getStopOrder(RowMovement rowMovement) {
        Log.d(Util.getTag(), "RowStop.getStopOrder() called with: " + "rowMovement = [" + rowMovement + "]");

        if (rowMovement == null) {
            return null;
        }

        List orderList = rowMovement.getOrders();

        Log.d(Util.getTag(), "getStopOrder: orderList = [" + orderList + "]");

        if (orderList == null) {
            return null;
        }

        for (RowOrders order : (List<RowOrders>) orderList) {
            if (order.getString("id").equals(getOrderId())) {
                return order;
            }
        }

        return null;
    }

    /**
     * Null whenever getStopOrder finds no order.
     */
    public RowFreightGroup getFreightGroup(RowMovement rowMovement) {
        RowOrders rowOrders = getStopOrder(rowMovement);

        return rowOrders != null ? rowOrders.getFreightGroup() : null;
    }

    public boolean isDeparture() {
        return getString("stop_type").equals("BT");
    }

    public boolean isReturn() {
        return getString("stop_type").equals("ET");
    }

    public String getLocationId() {
        return getString("location_id");
    }

    public String getGroupingKey() {
        return getString("__groupingKey");
    }

    public String getHub() {
        return getString("hub");
    }

    public String getLocationName() {
        return getString("location_name");
    }

    public String getContactName() {
        return getString("contact_name");
    }

    public String getContactPhone() {
        return getString("phone");
    }

    public Date getSchedArriveEarly() {
        return getDate("sched_arrive_early");
    }

    public Date getSchedArriveLate() {
        return getDate("sched_arrive_late");
    }

    public Date getActualArrival() {
        return getDate("actual_arrival");
    }

    public void setActualArrival(Date arrivalDateTime) {
        setDateTime("actual_arrival", arrivalDateTime);
    }

    public Date getActualDeparture() {
        return getDate("actual_departure");
    }

    public void setActualDeparture(Date departureDateTime) {
        setDateTime("actual_departure", departureDateTime);
    }

    public String getPieces() {
        return getString("ponum");
    }

    public int getCases() {
        return getInt("cases");
    }

    public BigDecimal getWeight() {
        return getDecimal("weight");
    }

    public int getPallets() {
        return getInt("pallets_picked_up");
    }

    public String getDriverUnload() {
        return getString("driver_load_unload");
    }

    public String getDriverUnloadDescription() {
        return getString("__loadUnloadDescr");
    }

    public String getStopDistance() {
        return getString("move_dist_from_previous");
    }

    public String getDirections() {
        return getString("__directions");
    }

    public String getUnloadingInstructions() {
        return getString("__unloadingInstructions");
    }

    public String getLoadingInstructions() {
        return getString("__loadingInstructions");
    }

    public String getOrderId() {
        return getString("order_id");
    }

    public String getStopType() {
        return getString("stop_type");
    }

    public String getStopTypeDescription() {
        return getString("__typeDescr");
    }

    public String getOperationalStatusDescription() {
        return getString("__operationalStatusDescr");
    }

    public boolean isApptRequired() {
        return getBoolean("appt_required");
    }

    /**
     * Returns null when there is no stopNotes child, but an empty list when notes exist and none
     * match. Both dispatcher ("DC") and hub ("HC") comments are kept in note order, and a missing
     * comment becomes "".
     */
    public List<String> getDriverStopNoteComments() {
        if (!getChildRows().containsKey("stopNotes")) {
            return null;
        }

        List<TableRow> stopNotes = (ArrayList<TableRow>) getChildRows().get("stopNotes");
        List<String> addComments = new ArrayList<String>();

        //check for dispatcher and hub comments and add them
        for (TableRow stopNote : stopNotes) {
            String commentType = stopNote.getString("comment_type", "");
            if (commentType.equals("DC") || commentType.equals("HC")) {
                addComments.add(stopNote.getString("comments", ""));
            }
        }
        return addComments;
    }

    /**
     * Same as getDriverStopNoteComments but keeps only "DC" notes.
     */
    public List<String> getDriverStopNoteDispatchComments() {
        if (!getChildRows().containsKey("stopNotes")) {
            return null;
        }

        List<TableRow> stopNotes = (ArrayList<TableRow>) getChildRows().get("stopNotes");
        List<String> addComments = new ArrayList<String>();

        //check for dispatcher comments and add them
        for (TableRow stopNote : stopNotes) {
            String commentType = stopNote.getString("comment_type", "");
            if (commentType.equals("DC")) {
                addComments.add(stopNote.getString("comments", ""));
            }
        }
        return addComments;
    }

    /**
     * Only references with send_to_driver "Y" are listed. The top text is "qualifier - number". A
     * missing weight reads as null and missing pieces as -1, and each is then left out of the
     * bottom text. Example: weight 120.50 and 3 pieces give "Weight: 120.50 Pieces: 3"; pieces
     * alone give " Pieces: 3", trimmed to "Pieces: 3". A real piece count of -1 is also hidden.
     */
    public List<ItemListAdapter.Item> getReferenceNumbers() {
        if (!getChildRows().containsKey("referenceNumbers")) {
            return null;
        }

        List<TableRow> referenceNumbers = (ArrayList<TableRow>) getChildRows().get("referenceNumbers");
        List<ItemListAdapter.Item> items = new ArrayList<ItemListAdapter.Item>();

        String sendToDriver;

        for (TableRow referenceNumber : referenceNumbers) {
            sendToDriver = referenceNumber.getString("send_to_driver", "");
            if (sendToDriver.equals("Y")) {
                String topText = referenceNumber.getString("reference_qual") + " - " + referenceNumber.getString(
                        "reference_number");
                BigDecimal weight = referenceNumber.getDecimal("weight", null);
                int pieces = referenceNumber.getInt("pieces", -1);

                String bottomText = (weight == null ? "" : "Weight: " + weight.toPlainString()) + (pieces == -1 ? "" :
                        " Pieces: " + String.valueOf(pieces));
                items.add(new ItemListAdapter.Item(topText.trim(), bottomText.trim()));
            }
        }
        return items;
    }


    /**
     * Only "D" counts as cleared, so a status that is neither "A" nor "D" is neither cleared nor
     * available here.
     */
    public boolean isCleared() {
        return DELIVERED_STATUS.equals(getStatus());
    }

    public boolean isAvailable() {
        return AVAILABLE_STATUS.equals(getStatus());
    }

    /**
     * The non-short-circuit | evaluates all five comparisons but gives the same result as ||. The
     * pickup and delivery code sets do not overlap, and types such as "BT" or "ET" are neither.
     */
    public boolean isPickup() {
        return getStopType().equals("PU") |
                getStopType().equals("PC") |
                getStopType().equals("PA") |
                getStopType().equals("SP") |
                getStopType().equals("AP");
    }

    public boolean isDelivery() {
        return getStopType().equals("SO") |
                getStopType().equals("DA") |
                getStopType().equals("DC") |
                getStopType().equals("SD") |
                getStopType().equals("AD");
    }

    /**
     * Case-insensitive match on the operational status description. Most can* predicates below
     * return false while this is true.
     */
    public boolean isOffered() {
        return "Offered".equalsIgnoreCase(getOperationalStatusDescription());
    }

    public String getDoorNumber() {
        // return actual value if present, 'N/A' otherwise
        return getString("__doorNumber", "N/A");
    }

    /**
     * Unlike getDestinationCityStateZip, parts are joined unconditionally, so a missing city gives
     * ", TX 75001".
     */
    public String getDestinationPro() {
        return getDestinationCity() + ", " + getDestinationState() + " " + getDestinationZip();
    }

    public String getDestinationName() {
        return getString("__destinationName");
    }

    public String getDestinationAddress() {
        return getString("__destinationAddress");
    }

    public String getDestinationCity() {
        return getString("__destinationCity");
    }

    public String getDestinationState() {
        return getString("__destinationState");
    }

    public String getDestinationZip() {
        return getString("__destinationZip");
    }

    /**
     * Same rules as getCityStateZip, applied to the destination fields.
     */
    public String getDestinationCityStateZip() {
        final StringBuilder builder = new StringBuilder();

        if (!Util.isEmptyString(getDestinationCity())) {
            builder.append(getDestinationCity());
            builder.append(", ");
            builder.append(getDestinationState());
            builder.append(" ");
        }

        if (!Util.isEmptyString(getDestinationZip())) {
            builder.append(getDestinationZip());
        }

        return builder.toString();


    }

    public String getOriginName() {
        return getString("__originName");
    }

    public String getOriginAddress() {
        return getString("__originAddress");
    }

    public String getOriginCity() {
        return getString("__originCity");
    }

    public String getOriginState() {
        return getString("__originState");
    }

    public String getOriginZip() {
        return getString("__originZip");
    }

    /**
     * Same rules as getCityStateZip, applied to the origin fields.
     */
    public String getOriginCityStateZip() {
        final StringBuilder builder = new StringBuilder();

        if (!Util.isEmptyString(getOriginCity())) {
            builder.append(getOriginCity());
            builder.append(", ");
            builder.append(getOriginState());
            builder.append(" ");
        }

        if (!Util.isEmptyString(getOriginZip())) {
            builder.append(getOriginZip());
        }

        return builder.toString();
    }

    /**
     * Get the UI representable LTL Stop Status
     */
    public String getLTLStopStatus() {
        // Checks run from the last workflow stage back to the first, so the furthest stage reached
        // wins. For example, an arrived and completed stop that has not departed reports
        // "Completed". "Started" applies only to deliveries, and an offered stop never reports
        // "Arrived", so it falls through to its operational description.
        if (hasDeparted()) {
            return "Departed";
        } else if (hasCompleted()) {
            return "Completed";
        } else if (hasStarted()) {
            return "Started";
        } else if (hasArrived()) {
            return "Arrived";
        } else {
            return getOperationalStatusDescription();
        }
    }

    /**
     * Null when the stop has no "location" child.
     */
    public List<TableRow> getLocationList() {
        return (List) getChildRows().get("location");
    }

    /**
     * Accepting and declining share the same rule: a network connection and an offered stop.
     */
    public boolean canAcceptOffer(Context context) {
        return Util.isNetworkConnected(context) && isOffered();
    }

    public boolean canDeclineOffer(Context context) {
        return Util.isNetworkConnected(context) && isOffered();
    }

    /**
     * Has the driver arrived at this stop
     *
     * @return True if the driver has arrived at this stop, otherwise false
     */
    public boolean hasArrived() {
        // Either the flag or a recorded arrival date counts, but an offered stop always reads as
        // not arrived.
        return (getBoolean("__hasArrived") || getActualArrival() != null) && !isOffered();
    }

    /**
     * Can the driver arrive at this stop
     *
     * @return True if the driver has not arrived yet and the stop is not an offer
     */
    public boolean canArrive() {
        return !hasArrived() && !isOffered();
    }

    public boolean hasFailed() {
        return getBoolean("__hasFailed");
    }

    /**
     * Failing is allowed before completion or departure, and also before arrival.
     */
    public boolean canFail() {
        return !hasFailed() && !hasCompleted() && !hasDeparted() && !isOffered();
    }

    /**
     * Pickups never count as started, even if the flag is set.
     */
    private boolean hasStarted() {
        return isDelivery() && getBoolean("__hasStarted");
    }

    /**
     * Null unless hasStarted, so pickups always get null.
     */
    public Date getStartedDate() {
        return hasStarted() ? getDate("__startedDate") : null;
    }

    /**
     * Only deliveries have a start step, and it must come after arrival.
     */
    public boolean canStart() {
        return isDelivery() && hasArrived() && !hasStarted() && !isOffered();
    }

    private boolean hasCompleted() {
        return getBoolean("__hasCompleted");
    }

    /**
     * Null unless the completed flag is set.
     */
    public Date getCompletedDate() {
        return hasCompleted() ? getDate("__completedDate") : null;
    }

    /**
     * Pickups can complete straight after arrival, while deliveries must be started first. For
     * example, an arrived but not yet started delivery returns false.
     */
    public boolean canComplete() {
        return ((isPickup() && hasArrived()) ||
                (isDelivery() && hasStarted()))
                && !hasCompleted() && !hasDeparted() && !isOffered();
    }

    /**
     * Unlike hasArrived, this ignores isOffered.
     */
    public boolean hasDeparted() {
        return getBoolean("__hasDeparted") || getActualDeparture() != null;
    }

    /**
     * Departure needs arrival plus completion or failure. For example, an arrived pickup that was
     * never completed or failed cannot depart.
     */
    public boolean canDepart() {
        return (hasCompleted() || hasFailed()) && !hasDeparted() && hasArrived() && !isOffered();
    }

    public String buildGroupingKey() {
        return buildGroupingKey(this);
    }

    /**
     * Drops all whitespace, upper-cases each character and concatenates the fields, with missing
     * fields contributing nothing. Example: "PU", "12 Main St", "", "Austin", "TX", "78701" gives
     * "PU12MAINSTAUSTINTX78701". The initial capacity is only a size hint.
     */
    public static String buildGroupingKey(RowStop stop) {
        StringBuilder groupingKey = new StringBuilder(GROUPED_FIELDS.length * 25);
        for (String fieldName : GROUPED_FIELDS) {
            char[] fieldValueChars = stop.getString(fieldName, "").toCharArray();
            for (char c : fieldValueChars) {
                if (!Character.isWhitespace(c)) {
                    if (Character.isLowerCase(c)) {
                        c = Character.toUpperCase(c);
                    }
                    groupingKey.append(c);
                }
            }
        }

        return groupingKey.toString();
    }
}
