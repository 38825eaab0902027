/*
 * Holds one movement record and the child rows attached to it, such as stops, orders, drivers,
 * trailers and users. Field values are read with the inherited getString and getBoolean. Child
 * rows are read from the getChildRows map by name and cast back to the row classes that
 * getChildClass names. Related rows are found by matching their id against one of the movement's
 * own fields, for example "__driver1_id", "origin_stop_id" or "dispatcher_user_id". Stored codes
 * are turned into positions in string-array resources. The static buildSearchXml rewrites a map of
 * search criteria, in place, into server query parameters.
 */
package com.tms.android.models;

import android.content.res.Resources;
import android.util.Log;

import com.tms.android.R;
import com.tms.android.lib.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RowMovement extends TableRow implements Orderable, Stoppable {

    /**
     * Single-letter codes kept in the "status" field. isStatusOf compares them ignoring case, so a
     * stored "a" also counts as available. These fields are public and not final, so assigning a
     * new value changes what the matching predicate tests.
     */
    public static String AVAILABLE_STATUS = "A";
    public static String PROGRESS_STATUS = "P";
    public static String COVERED_STATUS = "C";
    public static String DELIVERED_STATUS = "D";
    public static String VOID_STATUS = "V";

    @Override
    public Class<? extends TableRow> getChildClass(String childName) {
        if ("users".equals(childName)) {
            return RowUsers.class;
        } else if ("stop".equals(childName)) {
            return RowStop.class;
        } else if("stops".equals(childName)) {
            return RowStop.class;
        } else if ("orders".equals(childName)) {
            return RowOrders.class;
        } else if("driver".equals(childName)) {
            return RowDriver.class;
        } else if("tractor".equals(childName)) {
            return RowTractor.class;
        } else if ("trailer".equals(childName)) {
            return RowTrailer.class;
        } else {
            return super.getChildClass(childName);
        }
    }

    @Override
    public List<RowOrders> getOrders() {
        // Unchecked cast of the stored "orders" child. The result is null when no such child was
        // stored.
        return (List<RowOrders>) getChildRows().get("orders");
    }

    @Override
    public List<RowStop> getStops() {
        return (List<RowStop>) getChildRows().get("stops");
    }

    /**
     * Collects every stop whose grouping key equals the given stop's key. A stored key is used
     * when present; otherwise the key is built on the fly. The given stop is included if it is in
     * getStops. Example: stops with keys K1, K1 and K2, asked about a K1 stop, give the two K1
     * stops in list order.
     */
    public List<RowStop> getStopsInSameGroupAs(RowStop stop) {
        List<RowStop> groupStops = new ArrayList<RowStop>();
        String groupKey = stop.getGroupingKey() != null ? stop.getGroupingKey() : stop.buildGroupingKey();
        for (RowStop otherStop : getStops()) {
            String otherGroupKey = otherStop.getGroupingKey() != null ? otherStop.getGroupingKey() : otherStop.buildGroupingKey();
            if (otherGroupKey.equals(groupKey)) {
                groupStops.add(otherStop);
            }
        }
        return groupStops;
    }

    /**
     * Keeps the stops for which isOffered is true, in their original order.
     */
    public List<RowStop> getOfferedStops() {
        List<RowStop> allStops = this.getStops();
        List<RowStop> offeredStops = new ArrayList<RowStop>();
        for (int i = 0; i < allStops.size(); i++) {
            if (allStops.get(i).isOffered()) {
                offeredStops.add(allStops.get(i));
            }
        }
        return offeredStops;
    }

    @Override
    public String toString() {
        // Builds a two-line summary from "id" and "__statusDescr". Loaded shows "Yes" only for the
        // code "L", so "E" and any other value show "No".
        StringBuilder b = new StringBuilder();
        String move_broker = (getBoolean("brokerage")) ? "Yes" : "No";
        String loaded = (getString("loaded").equals("L")) ? "Yes" : "No";
        b.append("Move: ").append(getString("id")).append("  ").append("Status: ").append(getString("__statusDescr")).append("\nLoaded: ").append(loaded).append("  Brokerage: ").append(move_broker);
        return b.toString();
    }

    /**
     * Returns the position of "operational_status" in operational_status_db_values. An empty value
     * gives 0, the same as a match on the first entry. A code missing from the array gives -1,
     * from indexOf.
     */
    public int getOperationalStatusIndex(Resources res) {
        String operationalStatus = getString("operational_status");
        if (!Util.isEmptyString(operationalStatus)) {
            return Arrays.asList(res.getStringArray(R.array.operational_status_db_values)).indexOf(operationalStatus);
        }
        return 0;
    }

    /**
     * Turns the "loaded" code into a position: "L" gives 1, "E" gives 2, and an empty or unknown
     * value gives 0.
     */
    public int getLoadedIndex() {
        String loadValue = getString("loaded");
        if (!Util.isEmptyString(loadValue)) {
            if (loadValue.equals("L")) {
                return 1;
            } else if (loadValue.equals("E")) {
                return 2;
            }
        }
        return 0;
    }

    public boolean isAvailable() {
        return isStatusOf(AVAILABLE_STATUS);
    }

    public boolean isInProgress() {
        return isStatusOf(PROGRESS_STATUS);
    }

    public boolean isCovered() {
        return isStatusOf(COVERED_STATUS);
    }

    public boolean isDelivered() {
        return isStatusOf(DELIVERED_STATUS);
    }

    public boolean isVoided() {
        return isStatusOf(VOID_STATUS);
    }

    /**
     * Reads "status" with a null default. equalsIgnoreCase(null) is false, so a movement with no
     * status fails every status predicate above.
     */
    private boolean isStatusOf(String aStatus) {
        if(aStatus == null) {
            return false;
        } else {
            String status = this.getString("status", null);
            return aStatus.equalsIgnoreCase(status);
        }
    }

    public boolean isLoaded() {
        if ("L".equals(getString("loaded"))) {
            return true;
        }
        return false;
    }

    /**
     * Returns a boxed Boolean. false is used when "brokerage" has no value.
     */
    public Boolean isBrokeredMove() {
        return getBoolean("brokerage", false);
    }

    /**
     * Same lookup as getOperationalStatusIndex, for "override_type" against
     * movement_override_type_db_values: 0 when empty, -1 when the code is not in the array.
     */
    public int getTypeIndex(Resources res) {
        String overrideType = getString("override_type");
        if (!Util.isEmptyString(overrideType)) {
            return Arrays.asList(res.getStringArray(R.array.movement_override_type_db_values)).indexOf(overrideType);
        }
        return 0;
    }

    public RowTractor getTractor() {
        if (getChildRows().get("tractor") != null) {
            // The tractor child may be stored either as a list, where the first entry is used (an
            // empty list, as the list parsers store for a move without a tractor, gives null), or
            // as a single row.
            if (getChildRows().get("tractor") instanceof List) {
                return ((List) getChildRows().get("tractor")).isEmpty() ? null : (RowTractor)((List) getChildRows().get("tractor")).get(0);
            } else {
                return (RowTractor) getChildRows().get("tractor");
            }
        } else {
            return null;
        }
    }

    /**
     * Walks the stops in list order and returns the first one with no "actual_departure". Returns
     * null once every stop has a departure time.
     */
    public RowStop getNextUnclearedStop() {
        for (RowStop stop : getStops()) {
            if (Util.isEmptyString(stop.getString("actual_departure"))) {
                return stop;
            }
        }
        return null;
    }

    /**
     * Linear search by the stop's own getId. Returns null when no stop matches.
     */
    public RowStop getStopById(String anId) {
        for (RowStop stop : getStops()) {
            if (stop.getId().equals(anId)) {
                return stop;
            }
        }
        return null;
    }

    /**
     * Unlike the tractor, "mcUnit" is read as a single row and never as a list.
     */
    public TableRow getMcUnit() {
        if (getChildRows().get("mcUnit") != null) {
            return (TableRow) getChildRows().get("mcUnit");
        } else {
            return null;
        }
    }

    public List<RowDriver> getDrivers() {
        return (List<RowDriver>) getChildRows().get("drivers");
    }

    /**
     * Resolves the first driver in three cases. With neither "__driver1_id" nor a "driver1" child,
     * it returns null. When a "driver1" child exists, only its first entry is tried, and only if
     * its id equals "__driver1_id"; "drivers" is not searched in that case. With no "driver1"
     * child, "drivers" is searched for the matching id. Example: "__driver1_id" "D7" with driver1
     * list [D8] gives null.
     */
    public RowDriver getDriver1() {
        if ((Util.isEmptyString(this.getString("__driver1_id")))
                && (getChildRows().get("driver1") == null)) {
            return null;
        } else {
            if (getChildRows().get("driver1") != null) {
                //get driver from driver1 rows
                RowDriver driver1 = ((List<RowDriver>) getChildRows().get("driver1")).get(0);
                if (driver1 != null && getString("__driver1_id").equals(driver1.getString("id")))
                    return driver1;
            }
            //backup to get driver from drivers row
            else {
                for (RowDriver driver : getDrivers()) {
                    if (getString("__driver1_id").equals(driver.getString("id"))) {
                        return driver;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same three-way resolution as getDriver1, using "__driver2_id", the "driver2" child and the
     * "drivers" list.
     */
    public RowDriver getDriver2() {
        if ((Util.isEmptyString(this.getString("__driver2_id")))
                && (getChildRows().get("driver2") == null)) {
            return null;
        } else {
            if (getChildRows().get("driver2") != null) {
                RowDriver driver2 = ((List<RowDriver>) getChildRows().get("driver2")).get(0);
                if (driver2 != null && getString("__driver2_id").equals(driver2.getString("id")))
                    return driver2;
            }
            //backup to get driver from drivers row
            else {
                for (RowDriver driver : getDrivers()) {
                    if (getString("__driver2_id").equals(driver.getString("id"))) {
                        return driver;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns up to three trailers in slot order, skipping empty slots. The result is a new list,
     * possibly empty, and never null. Each slot getter is called twice, once to test and once to
     * add.
     */
    public List<RowTrailer> getTrailers() {
        List<RowTrailer> trailers = new ArrayList<RowTrailer>();
        if (getTrailer1() != null) {
            trailers.add(getTrailer1());
        }
        if (getTrailer2() != null) {
            trailers.add(getTrailer2());
        }
        if (getTrailer3() != null) {
            trailers.add(getTrailer3());
        }
        return trailers;
    }

    /**
     * A dedicated "trailer1" child list takes precedence; its first entry is used. Otherwise index
     * 0 of "trailers" is used. Example: with only a two-entry "trailers" list, trailer 1 is index
     * 0, trailer 2 is index 1, and trailer 3 is null.
     */
    public RowTrailer getTrailer1() {
        if (getChildRows().get("trailer1") != null) {
            return ((List<RowTrailer>) getChildRows().get("trailer1")).get(0);
        } else if (getChildRows().get("trailers") != null && ((List<RowTrailer>) getChildRows().get("trailers")).size() > 0) {
            //get trailer 1 from a list of trailers if exists
            return ((List<RowTrailer>) getChildRows().get("trailers")).get(0);
        } else {
            return null;
        }
    }

    /**
     * Same precedence as getTrailer1: the "trailer2" child first, otherwise index 1 of "trailers"
     * when that list holds at least two entries.
     */
    public RowTrailer getTrailer2() {
        if (getChildRows().get("trailer2") != null) {
            return ((List<RowTrailer>) getChildRows().get("trailer2")).get(0);
        } else if (getChildRows().get("trailers") != null && ((List<RowTrailer>) getChildRows().get("trailers")).size() > 1) {
            //get trailer 2  from a list of trailers if exists
            return ((List<RowTrailer>) getChildRows().get("trailers")).get(1);
        }else {
            return null;
        }
    }

    /**
     * The "trailer3" child first, otherwise index 2 of "trailers" when that list holds at least
     * three entries.
     */
    public RowTrailer getTrailer3() {
        if (getChildRows().get("trailer3") != null) {
            return ((List<RowTrailer>) getChildRows().get("trailer3")).get(0);
        } else if (getChildRows().get("trailers") != null && ((List<RowTrailer>) getChildRows().get("trailers")).size() > 2) {
            //get trailer 3  from a list of trailers if exists
            return ((List<RowTrailer>) getChildRows().get("trailers")).get(2);
        }else {
            return null;
        }
    }

    /**
     * Joins the ids of the three trailer slots with ", ", skipping absent ones. Example: slot 1
     * empty, slot 2 "T2", slot 3 "T3" gives "T2, T3". A later id is appended only when the text so
     * far is non-empty; otherwise it replaces that text, so no leading separator appears.
     */
    public String getTrailerIds() {
        Log.d(Util.getTag(), "getTrailerIds() called");
        List<RowTrailer> trailers = getTrailers();
        String result = new String();
        if (trailers == null) { return ""; }
        RowTrailer trailer1 = getTrailer1();
        RowTrailer trailer2 = getTrailer2();
        RowTrailer trailer3 = getTrailer3();
        Log.d(Util.getTag(), "getTrailerIds: trailer1=["+trailer1+"], trailer2=["+trailer2+"], trailer3=["+trailer3+"].");

        result = (trailer1!=null)?trailer1.getId():"";
        if (trailer2 != null && !Util.isEmptyString(result)) {
            result = result.concat(", ").concat(trailer2.getId());
        } else if (trailer2 != null) {
            result = trailer2.getId();
        }
        if (trailer3!=null && !Util.isEmptyString(result)) {
            result = result.concat(", ").concat(trailer3.getId());
        } else if (trailer3 != null) {
            result = trailer3.getId();
        }

        Log.d(Util.getTag(), "getTrailerIds() returned: " + result);
        return result;
    }

    /**
     * An empty "__isCurrent" is treated as false before getBoolean is asked to read it.
     */
    public boolean isCurrentNonLTL() {
        if (Util.isEmptyString(this.getString("__isCurrent"))) return false;
        return this.getBoolean("__isCurrent");
    }

    /**
     * True only when four things hold. A user is logged in, driver 1 resolves, the driver's
     * current equipment group equals "equipment_group_id", and the driver's id equals the user's
     * type master code. The logging block calls getDriver1 several more times; each call repeats
     * the lookup.
     */
    public boolean isCurrent() {
        if (RowUsers.getCurrentUser() == null) return false;
        Log.v(Util.getTag(), "getDriver1():["+getDriver1()+"]");
        if (getDriver1() != null) {
            Log.v(Util.getTag(), "getDriver1().getCurrentEqpGrpID():["+getDriver1().getCurrentEqpGrpID()+"]");
            Log.v(Util.getTag(), "getEquipmentGroupID():["+getEquipmentGroupID()+"]");
            Log.v(Util.getTag(), "RowUsers.getCurrentUser().getTypeMasterCode():["+RowUsers.getCurrentUser().getTypeMasterCode()+"]");
            Log.v(Util.getTag(), "getDriver1().getId():["+getDriver1().getId()+"]");
            Log.d(Util.getTag(), "isCurrent() == ["+((getDriver1()!=null)
                && getDriver1().getCurrentEqpGrpID().equals(getEquipmentGroupID())
                && getDriver1().getId().equals(RowUsers.getCurrentUser().getTypeMasterCode()))+"]");

        }
        return (getDriver1()!=null) && getDriver1().getCurrentEqpGrpID().equals(getEquipmentGroupID())
                                    && getDriver1().getId().equals(RowUsers.getCurrentUser().getTypeMasterCode());
    }

    private String getEquipmentGroupID() {
        return this.getString("equipment_group_id");
    }

    /**
     * An empty "__isPreassign" is treated as false before getBoolean reads it.
     */
    public boolean isPreassignment() {
        if (Util.isEmptyString(this.getString("__isPreassign"))) return false;
        return this.getBoolean("__isPreassign");
    }

    /**
     * Returns the movement's carrier or nothing if movement has no carrier.
     */
    public RowPayee getCarrier () {
        // The "carrier" child is returned only while "override_payee_id" is set. A stored carrier
        // row is hidden when that field is empty.
        if (Util.isEmptyString(getString("override_payee_id"))) {
            return null;
        }
        return (RowPayee) this.getChildRows().get("carrier");
    }

    public String getCarrierDriverID() {
        return this.getString("override_driver_id");
    }
    public String getCarrierDriverName() { return this.getString("override_driver_nm");}
    public String getCarrierDriverCell() { return this.getString("override_drvr_cell");}
    public String getCarrierDriverEmail() { return this.getString("override_drvr_email");}

    public List<RowUsers> getUsers() {
        return ((List<RowUsers>)this.getChildRows().get("users"));
    }

    /**
     * Matches "dispatcher_user_id" against the ids in the "users" child. Returns null when the
     * field is empty or no user matches. The operations and fleet-manager lookups below follow the
     * same pattern with their own fields.
     */
    public RowUsers getDispatcherUser() {
        if (Util.isEmptyString(getString("dispatcher_user_id"))) {
            return null;
        }
        for (RowUsers user : getUsers()) {
            if (getString("dispatcher_user_id").equals(user.getId())) { return user; }
        }
        return null;
    }

    public RowUsers getOperationsUser() {
        if (Util.isEmptyString(getString("operations_user"))) {
            return null;
        }
        for (RowUsers user : getUsers()) {
            if (getString("operations_user").equals(user.getId())) { return user; }
        }
        return null;
    }

    public RowUsers getFleetManagerUser() {
        if (Util.isEmptyString(getString("fleet_manager"))) {
            return null;
        }
        for (RowUsers user : getUsers()) {
            if (getString("fleet_manager").equals(user.getId())) { return user; }
        }
        return null;
    }

    /**
     * Any non-empty "movement_type" other than "TKLD" counts as LTL; an empty type does not.
     */
    public boolean isLTL() {
        if ( Util.isEmptyString(this.getString("movement_type")) ||
				getString("movement_type").equals("TKLD")) {
            return false;
        }
        return true;
    }

    /**
     * Finds the stop whose "id" equals "origin_stop_id". Returns null when there is no stops list
     * or no match.
     */
    public RowStop getOriginStop () {
        if (getStops() == null) return null;
        for(RowStop stop : getStops()) {
            if(stop.getString("id").equals(getString("origin_stop_id"))) {
                return stop;
            }
        }
        return null;
    }
    /**
     * Finds the stop whose "id" equals "dest_stop_id". Unlike getOriginStop, it does not check for
     * a missing stops list first.
     */
    public RowStop getDestinationStop() {
        for(RowStop stop : getStops()) {
            if(stop.getString("id").equals(getString("dest_stop_id"))) {
                return stop;
            }
        }
        return null;
    }

    /*
     * For a given search query specified in 'criteriaList' returns a query to be used against
     * the server for the movements list.
     */
    public static HashMap<String, String> buildSearchXml( HashMap<String, String> criteriaList, Resources res ) {
        List<String> originFields = Arrays.asList("originName", "originAddress",
                "originCsz", "originZone", "originContactName", "originContactPhone", "scheduledShipEarly",  "actualShipDate",
                "originId", "scheduledShipLate" );
        List<String> destinationFields = Arrays.asList("destinationName", "destinationAddress",
                "destinationCsz", "destinationZone", "destinationContactName", "destinationContactPhone", "scheduledDelEarly",  "actualDelDate",
                "destinationId", "scheduledDelLate");

        // These are the fields that need to be translated with indices
        List<String> statusValues = Arrays.asList(res.getStringArray( R.array.movement_status) );
        List<String> statusDbValues = Arrays.asList(res.getStringArray( R.array.movement_status_db_values) );
        List<String> overrideTypeValues = Arrays.asList(res.getStringArray( R.array.movement_override_type) );
        List<String> overrideTypeDbValues = Arrays.asList(res.getStringArray( R.array.movement_override_type_db_values) );

        // Mapped origin parameters and the original keys to drop are collected separately and
        // applied after all loops. The map must not be resized while its keySet is being iterated.
        HashMap<String, String> smallOriginList = new HashMap<String, String>();
        ArrayList<String> keysForOriginToBeRemovedFromCriteriaList = new ArrayList<String>();
        for (String key : criteriaList.keySet()) {
            if (originFields.contains(key)) {
                switch (key) {
                    case "originName":
                        smallOriginList.put("origin.location_name", criteriaList.get(key));
                        keysForOriginToBeRemovedFromCriteriaList.add("originName");
                        break;
                    case "originId":
                        smallOriginList.put("origin.location_id", criteriaList.get(key));
                        keysForOriginToBeRemovedFromCriteriaList.add("originId");
                        break;
                    case "originAddress":
                        smallOriginList.put("origin.address", criteriaList.get(key));
                        keysForOriginToBeRemovedFromCriteriaList.add("originAddress");
                        break;
                    case "originZone":
                        smallOriginList.put("origin.zone_id", criteriaList.get(key));
                        keysForOriginToBeRemovedFromCriteriaList.add("originZone");
                        break;
                    case "originContactName":
                        smallOriginList.put("origin.contact_name", criteriaList.get(key));
                        keysForOriginToBeRemovedFromCriteriaList.add("originContactName");
                        break;
                    case "originContactPhone":
                        smallOriginList.put("origin.phone", criteriaList.get(key));
                        keysForOriginToBeRemovedFromCriteriaList.add("originContactPhone");
                        break;
                    case "scheduledShipEarly":
                        smallOriginList.put("origin.sched_arrive_early", criteriaList.get(key));
                        keysForOriginToBeRemovedFromCriteriaList.add("scheduledShipEarly");
                        break;
                    case "scheduledShipLate":
                        smallOriginList.put("origin.sched_arrive_late", criteriaList.get(key));
                        keysForOriginToBeRemovedFromCriteriaList.add("scheduledShipLate");
                        break;
                    case "actualShipDate":
                        smallOriginList.put("origin.actual_arrival", criteriaList.get(key));
                        keysForOriginToBeRemovedFromCriteriaList.add("actualShipDate");
                        break;
                    case "originCsz":
                        // Hands the raw value and the "origin." prefix to
                        // RowStop.setCSZSearchParams, which writes its parameters into
                        // smallOriginList.
                        RowStop.setCSZSearchParams(smallOriginList, "origin.", criteriaList.get(key));
                        keysForOriginToBeRemovedFromCriteriaList.add("originCsz");
                        break;
                }
            }
        }

        HashMap<String, String> smallDestinationList = new HashMap<String, String>();
        ArrayList<String> keysForDestinationToBeRemovedFromCriteriaList = new ArrayList<String>();
        for (String key : criteriaList.keySet()) {
            if (destinationFields.contains(key)) {
                switch (key) {
                    case "destinationName":
                        smallDestinationList.put("destination.location_name", criteriaList.get(key));
                        keysForDestinationToBeRemovedFromCriteriaList.add("destinationName");
                        break;
                    case "destinationId":
                        smallDestinationList.put("destination.location_id", criteriaList.get(key));
                        keysForDestinationToBeRemovedFromCriteriaList.add("destinationId");
                        break;
                    case "destinationAddress":
                        smallDestinationList.put("destination.address", criteriaList.get(key));
                        keysForDestinationToBeRemovedFromCriteriaList.add("destinationAddress");
                        break;
                    case "destinationZone":
                        smallDestinationList.put("destination.zone_id", criteriaList.get(key));
                        keysForDestinationToBeRemovedFromCriteriaList.add("destinationZone");
                        break;
                    case "destinationContactName":
                        smallDestinationList.put("destination.contact_name", criteriaList.get(key));
                        keysForDestinationToBeRemovedFromCriteriaList.add("destinationContactName");
                        break;
                    case "destinationContactPhone":
                        smallDestinationList.put("destination.phone", criteriaList.get(key));
                        keysForDestinationToBeRemovedFromCriteriaList.add("destinationContactPhone");
                        break;
                    case "scheduledDelEarly":
                        smallDestinationList.put("destination.sched_arrive_early", criteriaList.get(key));
                        keysForDestinationToBeRemovedFromCriteriaList.add("scheduledDelEarly");
                        break;
                    case "scheduledDelLate":
                        smallDestinationList.put("destination.sched_arrive_late", criteriaList.get(key));
                        keysForDestinationToBeRemovedFromCriteriaList.add("scheduledDelLate");
                        break;
                    case "actualDelDate":
                        smallDestinationList.put("destination.actual_arrival", criteriaList.get(key));
                        keysForDestinationToBeRemovedFromCriteriaList.add("actualDelDate");
                        break;
                    case "destinationCsz":
                        // Same delegation as for originCsz, with the "destination." prefix.
                        RowStop.setCSZSearchParams(smallDestinationList, "destination.", criteriaList.get(key));
                        keysForDestinationToBeRemovedFromCriteriaList.add("destinationCsz");
                        break;
                }
            }
        }

        //find indexes of status and override type to match the correct db values. Else for loaded just take the first letter
        for (String key : criteriaList.keySet()) {
            // origin and destination fields are mapped above and stay unencoded
            if (originFields.contains(key) || destinationFields.contains(key)) {
                continue;
            }
            String smallValue = null;
            switch (key) {
                case "loaded":
                    // Keeps only the first character of the chosen value, e.g. "Loaded" becomes
                    // "L".
                    smallValue = String.valueOf(criteriaList.get(key).charAt(0));
                    break;
                case "status":
                    // Takes the display value's position in movement_status and reads the same
                    // position in movement_status_db_values. The two arrays must stay the same
                    // length and order, and the value must be one of the displayed entries.
                    smallValue = statusDbValues.get(statusValues.indexOf(criteriaList.get(key)));
                    break;
                case "override_type":
                    // Same paired-array translation as status, using the override-type arrays.
                    smallValue = overrideTypeDbValues.get(overrideTypeValues.indexOf(criteriaList.get(key)));
                    break;
                case "brokerage_status":
                    // Passed through unchanged, the same as the default below.
                    smallValue = criteriaList.get(key);
                    break;
            }
            //if it wasn't one of the db values, just get the string value
            if (smallValue == null)  smallValue = criteriaList.get(key);
            try {
                //encode
                smallValue = URLEncoder.encode(smallValue, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // The Java platform must support UTF-8, so this branch is treated as impossible.
                throw new AssertionError("UTF-8 is unknown");
            }
            // Replacing the value of an existing key does not resize the map, so this is allowed
            // inside the keySet loop.
            criteriaList.put(key, smallValue);
        }

        // Adding the dotted keys happens only after every keySet loop has finished.
        criteriaList.putAll(smallOriginList);
        criteriaList.putAll(smallDestinationList);

        // The original UI keys are removed after the merge. None of them has a dotted name, so no
        // mapped entry is removed.
        for (String key : keysForOriginToBeRemovedFromCriteriaList) {
            criteriaList.remove(key);
        }

        for (String key : keysForDestinationToBeRemovedFromCriteriaList) {
            criteriaList.remove(key);
        }
        return criteriaList;
    }

    /**
     * Returns the "id" of the first order, or "" when there are none.
     */
    public String getFirstOrderId() {
        List<RowOrders> ords = this.getOrders();
        //just return the first order id we find
        if (ords != null && ords.size() > 0) {
            return ords.get(0).getString("id");
        }
        return "";
    }

    /**
     * Returns "__statusDescr" of the first order, or "" when there are none.
     */
    public String getFirstOrderStatus() {
        List<RowOrders> ords = this.getOrders();
        //just return the status of the first order we find
        if (ords != null && ords.size() > 0) {
            return ords.get(0).getString("__statusDescr");
        }
        return "";
    }

    /**
     * Position of "status" in movement_status_db_values: 0 when empty, -1 when the code is not
     * listed.
     */
    public int getStatusIndex(Resources res) {
        String status = getString("status");
        if (!Util.isEmptyString(status)) {
            return Arrays.asList(res.getStringArray(R.array.movement_status_db_values)).indexOf(status);
        }
        return 0;
    }

    @Override
    public Object clone() {
        // Builds a new RowMovement and copies the formatter, table name, key and description
        // fields, and all values. The child lists are not copied: putAll places the same list
        // objects in the clone's map, so changing a child list through either row shows in both.
        RowMovement row = new RowMovement();
        if (this.mDataFormatter != null) { row.mDataFormatter = this.mDataFormatter; }

        if(!Util.isEmptyString(this.getTableName())) {
            row.setTableName(this.getTableName());
        }

        if(!Util.isEmptyString(this.getPrimaryKeyField())) {
            row.setPrimaryKeyField(this.getPrimaryKeyField());
        }

        if(!Util.isEmptyString(this.getDescriptionField())) {
            row.setDescriptionField(this.getDescriptionField());
        }

        row.getValues().putAll(this.getValues());

        if(this.getChildRows().size() > 0) {
            row.getChildRows().putAll(this.getChildRows());
        }

        return row;
    }

    public String getMoveDistance() {
        return this.getString("move_distance");
    }

    public boolean isManifestedMove() {
        // A movement counts as manifested only when it carries more than one order. Zero or one
        // order, or no "orders" child, gives false.
        List<RowOrders> orders;
        if(getChildRows().get("orders") == null) {
            return false;
        } else {
            orders = (List<RowOrders>)getChildRows().get("orders");
            return orders.size() > 1;
        }
    }

    public String getManifestId() {
        // Uses "manifest_id" when available, otherwise the first order's id as the default.
        // getManifestOrOrderId returns the same value.
        return this.getString("manifest_id", getFirstOrderId());
    }

    public String getManifestOrOrderId() {
        return this.getString("manifest_id", getFirstOrderId());
    }

    public String getTractorId() {
        // Read from the "__tractor_id" field, not from the tractor child row.
        return this.getString("__tractor_id");
    }
    public String getTrailer1Id() {
        return this.getString("__trailer1_id");
    }

    public String getId() {
        return this.getString("id");
    }

    public String getStatus() {
        return this.getString("status");
    }

    /**
     * Anywhere tracking is enabled when the movement's vendor code is "C".
     */
    public boolean isAnywhereTrackingEnabled() {
        // A missing "br_vendor" reads as null, which fails the comparison. A lowercase "c" also
        // enables tracking.
        return "C".equalsIgnoreCase(getString("br_vendor", null));

    }
}
