/*
 * An order row layered on TableRow. getChildClass tells the parser which row class to build for
 * each child node, and the accessors read those children back out of getChildRows by key, such as
 * "stops", "otherCharges", "freightGroup" and "users". Shipper and consignee come from the first
 * and last stop, status and rate codes are mapped to list positions, and value pairs are joined
 * into display strings. getUpdateXml serializes the values and children into one orders element,
 * verifyStopSequence checks scheduled arrivals, and the static buildSearchXml rewrites screen
 * search keys into prefixed field names for a query.
 */
package com.tms.android.models;

import android.content.Context;
import android.util.Log;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class RowOrders extends TableRow implements Movable, Stoppable {
    @Override
    public Class<? extends TableRow> getChildClass(String nodeName) {
        if ("customer".equals(nodeName)) {
            return RowCustomer.class;
        }
        if ("users".equals(nodeName)){
            return RowUsers.class;
        }
        if ("freight_group".equals(nodeName)) {
            return RowFreightGroup.class;
        }
        if ("freightGroup".equals(nodeName)) {
            return RowFreightGroup.class;
        }
        if ("stop".equals(nodeName)) {
            return RowStop.class;
        }
        if ("stops".equals(nodeName)) {
            return RowStop.class;
        }
        if ("other_charge".equals(nodeName)) {
            return RowOtherCharge.class;
        }
        return super.getChildClass(nodeName);
    }

    /**
     * Returns a List of Movement Rows for this order
     *
     * @return List of Movement Rows
     */
    @Override
    public List<RowMovement> getMovements() {
        return (List<RowMovement>)getChildRows().get("movements");
    }

    /**
     * Returns a List of type Stop for the Order
     *
     * @return List of Stop Rows
     */
    @Override
    public List<RowStop> getStops() {
        // Only rows whose "__name" value is "stops" are kept, so rows of other names filed under
        // the same key are left out. The stored order is preserved, which getShipper and
        // getConsignee rely on to pick the first and last stop.
        List<RowStop> myStops = new ArrayList<RowStop>();

        for(RowStop stop : (List<RowStop>)getChildRows().get("stops")) {
            if ("stops".equals(stop.getString("__name"))) {
                myStops.add(stop);
            }
        }
        return myStops;
    }

    public List<RowOtherCharge> getOtherCharges() {
        // Returns a new empty list when no charges were loaded, so callers such as getUpdateXml
        // can loop without a null check.
        if(getChildRows().containsKey("otherCharges")) {
            return (List<RowOtherCharge>)getChildRows().get("otherCharges");
        }
        return new ArrayList<RowOtherCharge>();
    }

    public BigDecimal getOtherChargeTotal() {
        // Sums each charge's "amount": two charges of 10.50 and 4.25 give 14.75, and an order with
        // no "otherCharges" entry gives 0.
        BigDecimal total = new BigDecimal(0);

        if(getChildRows().containsKey("otherCharges")) {
            List<RowOtherCharge> charges = (List<RowOtherCharge>)getChildRows().get("otherCharges");
            for(RowOtherCharge charge : charges) {
                total = total.add(charge.getDecimal("amount"));
            }
        }

        return total;
    }

    public RowFreightGroup getFreightGroup() {
        // The list under "freightGroup" is tried first and its first element is returned. When
        // that key is absent, the entry under "freight_group" is cast directly to a single row, so
        // that key is expected to hold a row rather than a list.
        List<RowFreightGroup> groups = (List<RowFreightGroup>)getChildRows().get("freightGroup");
        if(groups == null) {
            return (RowFreightGroup)getChildRows().get("freight_group");
        }
        return (groups != null) ? groups.get(0) : null;
    }

    public List<RowHandlingRequirement> getHandlingRequirements() {
        // Stays null, not empty, when there is no freight group or it has no handling groups.
        // Otherwise the requirements of every handling group are flattened into one list in group
        // order.
        List<RowHandlingRequirement> requirements = null;

        if(getFreightGroup() != null && getFreightGroup().getHandlingGroups() != null) {
            requirements = new ArrayList<RowHandlingRequirement>();
            for(RowHandlingGroup group : getFreightGroup().getHandlingGroups())
                requirements.addAll(group.getHandlingRequirements());
        }

        return requirements;
    }

    public RowCustomer getCustomer() {
        // The customer entry may be stored as an ArrayList of rows, in which case the first row is
        // taken, or as a single row, which is cast directly.
        return (getChildRows().get("customer") instanceof ArrayList) ? ((ArrayList<RowCustomer>)getChildRows().get("customer")).get(0) : (RowCustomer)getChildRows().get("customer");
    }

    public RowStop getShipper() {
        // The first stop stands for the shipper and the last for the consignee. A one-stop order
        // returns the same stop from both methods, and an order with no stops returns null from
        // both.
        List<RowStop> stops = getStops();
        if(stops.size() == 0)
            return null;
        else
            return stops.get(0);
    }

    public RowStop getConsignee() {
        List<RowStop> stops = getStops();

        if(stops.size() == 0)
            return null;
        else
            return stops.get(stops.size()-1);
    }

    public List<RowUsers> getUsers() {
        return (List<RowUsers>)getChildRows().get("users");
    }

    public RowUsers getOperationsUser() {
        if(getValues().containsKey("operations_user")) {
            // The id in "operations_user" is matched against each user's "id". The
            // "operationsUser" child list is searched before "users", and null is returned when
            // the field is missing or no row in either list matches.
            String operationsUser = getString("operations_user");
            //Search the operationsUser child rows first, then the users.
            List<RowUsers> operationsUsers = (List<RowUsers>)getChildRows().get("operationsUser");
            if(operationsUsers != null) {
                for(RowUsers user : operationsUsers) {
                    if(operationsUser.equals(user.getString("id")))
                        return user;
                }
            }

            if(this.getUsers() != null) {
                for(RowUsers user : getUsers()) {
                    if(operationsUser.equals(user.getString("id")))
                        return user;
                }
            }
        }
        return null;
    }

    public RowUsers getEnteredByUser() {
        // Both the "entered_user_id" field and the users list must be present. The first user
        // whose "id" equals that field is returned; otherwise the result is null.
        if(getValues().containsKey("entered_user_id") && getUsers() != null) {
            for(RowUsers user : getUsers()) {
                if(getString("entered_user_id").equals(user.getString("id")))
                    return user;
            }
        }
        return null;
    }

    public int getStatusIndex(){
        // Codes A, P, V, D and Q map to 1 through 5 in that order. A missing status or any other
        // code maps to 0.
        String statusString = getString("status");

        if (statusString == null) {
            return 0;
        }

        switch (statusString) {
            case "A":
                return 1;
            case "P":
                return 2;
            case "V":
                return 3;
            case "D":
                return 4;
            case "Q":
                return 5;
            default:
                return 0;
        }
    }

    public String getEquipmentTypeAndDescription(){
        //Equipment Type
        StringBuilder sb = new StringBuilder();
        // An id and a description give "id : description", so "V" with "Van" gives "V : Van". An
        // id alone keeps the trailing " : " separator, and a description alone is returned with no
        // separator.
        if (!Util.isEmptyString(getString("equipment_type_id"))){
            sb.append(getString("equipment_type_id"));
            sb.append(" : ");
        }
        if (!Util.isEmptyString(getString("__equipmentTypeDescr"))) {
            sb.append(getString("__equipmentTypeDescr"));
        }

        return sb.toString();
    }

    public String getTractorTypeAndDescription(){
        //Tractor Type
        StringBuilder sb = new StringBuilder();
        // Built the same way as the equipment string, from "tractor_type" and
        // "__tractorTypeDescr".
        if (!Util.isEmptyString(getString("tractor_type"))){
            sb.append(getString("tractor_type"));
            sb.append(" : ");
        }
        if (!Util.isEmptyString(getString("__tractorTypeDescr"))) {
            sb.append(getString("__tractorTypeDescr"));
        }

        return sb.toString();
    }

    public String getCommodityCodeAndDescription(){
        StringBuilder sb = new StringBuilder();

        // Id and description are joined by a single space. When only one of them is set it is
        // returned alone, and a lone id keeps its trailing space.
        if (!Util.isEmptyString(getString("commodity_id"))){
            sb.append(getString("commodity_id"));
            sb.append(" ");
        }
        if (!Util.isEmptyString(getString("commodity"))) {
            sb.append(getString("commodity"));
        }

        return sb.toString();
    }

    public String getDistanceDescriptionString(){
        StringBuilder distanceString = new StringBuilder();

        // The unit is appended only when a distance is present. So "500" with unit "MI" gives "500
        // MI", a distance with no unit gives "500 ", and a unit alone gives an empty string.
        if (!Util.isEmptyString(getString("bill_distance")))
            distanceString.append(getString("bill_distance")).append(" ");

        if (!Util.isEmptyString(getString("bill_distance")) && !Util.isEmptyString(getString("bill_distance_um")))
            distanceString.append(getString("bill_distance_um"));

        return distanceString.toString();
    }

    public String getWeightDescriptionString(){
        StringBuilder weightString = new StringBuilder();

        // Same rule as the distance string: the weight unit is shown only after a weight.
        if (!Util.isEmptyString(getString("weight")))
            weightString.append(getString("weight")).append(" ");

        if (!Util.isEmptyString(getString("weight")) && !Util.isEmptyString(getString("weight_um")))
            weightString.append(getString("weight_um"));

        return weightString.toString();
    }

    public String getMinWeightDescriptionString(){
        StringBuilder weightString = new StringBuilder();

        // The minimum weight is labelled with the same "weight_um" unit as the actual weight.
        if (!Util.isEmptyString(getString("rate_min_weight")))
            weightString.append(getString("rate_min_weight")).append(" ");

        if (!Util.isEmptyString(getString("rate_min_weight")) && !Util.isEmptyString(getString("weight_um")))
            weightString.append(getString("weight_um"));

        return weightString.toString();
    }

    public int getCollectionMethodIndex(){
        String collectionMethodString = getString("collection_method");

        // Positions are P=1, C=2, T=3 and D=4, which is not the order the cases are written in.
        // Empty or unknown codes give 0.
        if (!Util.isEmptyString(collectionMethodString)){
            switch (collectionMethodString) {
                case "D":
                    //Cash On Delivery
                    return 4;
                case "P":
                    //Prepaid
                    return 1;
                case "C":
                    //Collect
                    return 2;
                case "T":
                    //Third Party
                    return 3;
                default:
                    return 0;
            }
        } else {
            return 0;
        }

    }

    public int getRateTypeIndex(){
        String rateTypeString = getString("rate_type");

        // Codes D, C, F, O and T map to 1 through 5 in that order. Empty or unknown codes give 0.
        if (!Util.isEmptyString(rateTypeString)) {
            switch (rateTypeString) {
                case "D":
                    return 1;
                case "C":
                    return 2;
                case "F":
                    return 3;
                case "O":
                    return 4;
                case "T":
                    return 5;
                default:
                    return 0;
            }
        } else {
            return 0;
        }

    }

    @Override
    public Object clone() {
        // A new row is filled field by field rather than through super.clone. The values map
        // receives its own copy of the entries, but putAll on the child map copies only
        // references, so the clone shares the same child lists and row objects with this row.
        RowOrders newRow = new RowOrders();

        if (mDataFormatter != null)
            newRow.mDataFormatter = mDataFormatter;

        if (!Util.isEmptyString(getTableName()))
            newRow.setTableName(getTableName());

        if (!Util.isEmptyString(getPrimaryKeyField()))
            newRow.setPrimaryKeyField(getPrimaryKeyField());

        if (!Util.isEmptyString(getDescriptionField()))
            newRow.setDescriptionField(getDescriptionField());

        newRow.getValues().putAll(getValues());

        if (getChildRows().size() > 0)
            newRow.getChildRows().putAll(getChildRows());

        return newRow;
    }

    /**
     * Get the Update XML to build an orders.xml for an update
     *
     * @return Orders XML
     */
    @Override
    public String getUpdateXml() {
        // Every value whose key starts with an underscore is left out, which drops fields such as
        // "__name" and the "__...Descr" descriptions. Values are escaped with XmlHelper, but keys
        // are written as they are. Attribute order follows HashMap iteration and is not fixed:
        // values id "42", status "A" and "__name" yield <orders id="42" status="A" > with the two
        // attributes in either order.
        StringBuilder xml = new StringBuilder();

        xml.append("<orders ");
        HashMap<String, String> values = getValues();
        for(String key : values.keySet()) {
            if(key.startsWith("_"))
                continue;

            xml.append(key);
            xml.append("=\"");
            xml.append(XmlHelper.protectSpecialCharacters(values.get(key)));
            xml.append("\" ");

        }
        xml.append("> ");

        // Append the stops
        List<RowStop> stops = getStops();
        for(RowStop stop : stops) {
            xml.append(stop.getUpdateXml());
        }

        // Append the Other Charges
        List<RowOtherCharge> otherCharges = getOtherCharges();
        if(otherCharges != null) {
            for(RowOtherCharge otherCharge : otherCharges) {
                xml.append(otherCharge.getUpdateXml());
            }
        }
        if(getFreightGroup() != null) {
            xml.append(getFreightGroup().getUpdateXml_handlesChildren());
        }
        xml.append("</orders>");
        // The full document is written to the debug log before it is returned.
        Log.d(Util.getTag(), xml.toString());

        return xml.toString();
    }

    /**
     * Loop through the stops and verify the sequence
     *
     * @return Map holding "hasErrors" and "message" if the sequence is invalid, empty otherwise
     */
    public HashMap<String, Object> verifyStopSequence(){
        // The map is empty when every stop passes. On the first failure it gets "hasErrors" set to
        // true and a readable "message", and the loop ends, so only one problem is reported.
        HashMap<String, Object> stopVerification = new HashMap<String, Object>();

        RowStop prevStop = null;
        for(RowStop currentStop : getStops()){
            // A stop with no scheduled early arrival fails at once, before any time comparison is
            // made for it.
            if (currentStop.getDate("sched_arrive_early") == null){
                stopVerification.put("hasErrors", true);
                stopVerification.put("message", "You must have a scheduled arrival time for all stops.");
                break;
            }else if (prevStop == null){
                prevStop = currentStop;
            }else{
                // Fails when the held stop's scheduled arrival is later than this stop's, e.g.
                // 14:00 at the first stop and 09:00 at the next on the same day.
                if (prevStop.getDate("sched_arrive_early").compareTo(currentStop.getDate("sched_arrive_early")) > 0){
                    stopVerification.put("hasErrors", true);
                    stopVerification.put("message", "Scheduled arrival time at " + prevStop.getCityStateZip() + " is later " +
                            "than the scheduled arrival  time at " + currentStop.getCityStateZip() + ".");
                    break;
                }
            }
        }

        return stopVerification;
    }

    BigDecimal getHighestWeight() {
        // BigDecimal.compareTo returns -1, 0 or 1, so the minimum wins whenever the weight is
        // below or equal to it. Weight 800 with minimum 1000 gives 1000, weight 1200 gives 1200,
        // and equal values return the minimum.
        BigDecimal weight = getDecimal("weight");
        BigDecimal minWeight = getDecimal("rate_min_weight");

        if(weight.compareTo(minWeight) != 1) {
            return minWeight;
        } else {
            return weight;
        }
    }

    public String getCommodity() {
        return getString("commodity_id");    }

    public String getCommodityDescription() {
        return getString("commodity");
    }

    public String getCommodityTrainingUrl() {
        return getString("__commodityTrainingUrl");
    }

    public String getBOL() {
        return getString("blnum");
    }

    public String getConsigneeRef() {
        return getString("consignee_refno");
    }

    public BigDecimal getTempMin() {
        return getDecimal("temperature_min");
    }

    public BigDecimal getTempMax() {
        return getDecimal("temperature_max");
    }

    public String getCombinedTemp() {
        // String concatenation of the two decimals, so minimum 34 and maximum 38 give "34 - 38".
        return (getTempMin() + " - " + getTempMax());
    }

    public String getControllingCarrierCode(){
        return getString("controlling_carrier_code");
    }

    public String getId() {
        return getString("id");
    }

    public static HashMap<String, String> buildSearchXml(Context context, HashMap<String, String> searchParams) {
        // Rewrites searchParams in place and returns the same map. Shipper, consignee and customer
        // keys are renamed to prefixed field names, so shipperName becomes shipper.location_name,
        // and city-state-zip values are handed to RowStop.setCSZSearchParams with the matching
        // prefix. Every other key keeps its name, may have its value replaced by a stored code,
        // and is URL-encoded as UTF-8.
        List<String> shipperSearchItems = Arrays.asList("shipperId", "shipperName", "shipperAddress",
                "shipperCsz", "shipperZone", "shipperContactName", "shipperContactPhone", "scheduledShipEarly",
                "actualShipDate", "scheduledShipLate");
        List<String> consigneeSearchItems = Arrays.asList("consigneeId", "consigneeName", "consigneeAddress",
                "consigneeCsz", "consigneeZone", "consigneeContactName", "consigneeContactPhone", "scheduledDelEarly",
                "actualDelDate", "scheduledDelLate");
        List<String> customerSearchItems = Arrays.asList("customerName", "customerAddr1", "customerAddr2", "customerCsz");

        HashMap<String, String> searchProps = new HashMap<>();
        // Renamed source keys are collected here and removed only after the loop, because removing
        // them from searchParams while iterating its keySet would throw
        // ConcurrentModificationException.
        ArrayList<String> usedProperties = new ArrayList<>();
        for (String key : searchParams.keySet()) {
            if (shipperSearchItems.contains(key)) {
                switch (key) {
                    case "shipperName":
                        searchProps.put("shipper.location_name", searchParams.get(key));
                        usedProperties.add("shipperName");
                        break;
                    case "shipperId":
                        searchProps.put("shipper.location_id", searchParams.get(key));
                        usedProperties.add("shipperId");
                        break;
                    case "shipperAddress":
                        searchProps.put("shipper.address", searchParams.get(key));
                        usedProperties.add("shipperAddress");
                        break;
                    case "shipperZone":
                        searchProps.put("shipper.zone_id", searchParams.get(key));
                        usedProperties.add("shipperZone");
                        break;
                    case "shipperContactName":
                        searchProps.put("shipper.contact_name", searchParams.get(key));
                        usedProperties.add("shipperContactName");
                        break;
                    case "shipperContactPhone":
                        // Phone values go through the single-argument URLEncoder.encode, which
                        // uses the platform default charset. This differs from the explicit UTF-8
                        // encoding applied to the unprefixed keys below.
                        searchProps.put("shipper.phone", URLEncoder.encode(searchParams.get(key)));
                        usedProperties.add("shipperContactPhone");
                        break;
                    case "scheduledShipEarly":
                        searchProps.put("shipper.sched_arrive_early", searchParams.get(key));
                        usedProperties.add("scheduledShipEarly");
                        break;
                    case "scheduledShipLate":
                        searchProps.put("shipper.sched_arrive_late", searchParams.get(key));
                        usedProperties.add("scheduledShipLate");
                        break;
                    case "actualShipDate":
                        searchProps.put("shipper.actual_arrival", searchParams.get(key));
                        usedProperties.add("actualShipDate");
                        break;
                    case "shipperCsz":
                        RowStop.setCSZSearchParams(searchProps, "shipper.", searchParams.get(key));
                        usedProperties.add("shipperCsz");
                        break;
                }
            } else if (consigneeSearchItems.contains(key)) {
                switch (key) {
                    case "consigneeName":
                        searchProps.put("consignee.location_name", searchParams.get(key));
                        usedProperties.add("consigneeName");
                        break;
                    case "consigneeId":
                        searchProps.put("consignee.location_id", searchParams.get(key));
                        usedProperties.add("consigneeId");
                        break;
                    case "consigneeAddress":
                        searchProps.put("consignee.address", searchParams.get(key));
                        usedProperties.add("consigneeAddress");
                        break;
                    case "consigneeZone":
                        searchProps.put("consignee.zone_id", searchParams.get(key));
                        usedProperties.add("consigneeZone");
                        break;
                    case "consigneeContactName":
                        searchProps.put("consignee.contact_name", searchParams.get(key));
                        usedProperties.add("consigneeContactName");
                        break;
                    case "consigneeContactPhone":
                        searchProps.put("consignee.phone", URLEncoder.encode(searchParams.get(key)));
                        usedProperties.add("consigneeContactPhone");
                        break;
                    case "scheduledDelEarly":
                        searchProps.put("consignee.sched_arrive_early", searchParams.get(key));
                        usedProperties.add("scheduledDelEarly");
                        break;
                    case "scheduledDelLate":
                        searchProps.put("consignee.sched_arrive_late", searchParams.get(key));
                        usedProperties.add("scheduledDelLate");
                        break;
                    case "actualDelDate":
                        searchProps.put("consignee.actual_arrival", searchParams.get(key));
                        usedProperties.add("actualDelDate");
                        break;
                    case "consigneeCsz":
                        RowStop.setCSZSearchParams(searchProps, "consignee.", searchParams.get(key));
                        usedProperties.add("consigneeCsz");
                        break;
                }
            } else if (customerSearchItems.contains(key)) {
                switch (key) {
                    case "customerName":
                        searchProps.put("customer.name", searchParams.get(key));
                        usedProperties.add("customerName");
                        break;
                    case "customerAddr1":
                        searchProps.put("customer.address1", searchParams.get(key));
                        usedProperties.add("customerAddr1");
                        break;
                    case "customerAddr2":
                        searchProps.put("customer.address2", searchParams.get(key));
                        usedProperties.add("customerAddr2");
                        break;
                    case "customerCsz":
                        RowStop.setCSZSearchParams(searchProps, "customer.", searchParams.get(key));
                        usedProperties.add("customerCsz");
                        break;
                }
            } else {
                String replacementString = null;

                // status, rate_type and loadboard share one branch. loadboard converts its value
                // through getLoadboardIndex and breaks out. status and rate_type fall through to
                // the collection_method case and are cut to their first character, so status
                // "Active" becomes "A".
                switch (key){
                    case "status":
                    case "rate_type":
                    case "loadboard":
                        if (key.equals("loadboard")){
                            RowMetaData meta = ContextWrapper.getMeta(context, false);
                            // The stored-value array is chosen by the meta flag
                            // "hasExchangeLoadboard", and a missing meta row counts as false. The
                            // same flag is passed to getLoadboardIndex, so the position matches
                            // the chosen array, and an unknown value reads position 0.
                            String[] loadboardDBValues = (meta != null && meta.getBoolean("hasExchangeLoadboard", false)) ? context.getResources().getStringArray(R.array.loadboardWithExchangeDBValues) : context.getResources().getStringArray(R.array.loadboardWithoutExchangeDBValues);
                            int position = RowOrders.getLoadboardIndex(searchParams.get(key), (meta != null) && meta.getBoolean("hasExchangeLoadboard", false));
                            replacementString = loadboardDBValues[position];
                            break;
                        }
                    case "collection_method":
                        if (!Util.isEmptyString(searchParams.get(key))){
                            // Only collection_method maps "Cash On Delivery" to "D", because
                            // taking its first character would give "C", the code for Collect.
                            if (key.equals("collection_method") && searchParams.get(key).equals("Cash On Delivery")){
                                replacementString = "D";
                            }else{
                                replacementString = String.valueOf(searchParams.get(key).charAt(0));
                            }
                        }
                        break;
                }

                try {
                    // A key with no replacement, including one whose value is empty, is sent with
                    // its original value.
                    if (replacementString == null)
                        replacementString = searchParams.get(key);

                    searchProps.put(key, URLEncoder.encode(replacementString, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Java requires every platform to support UTF-8, so this branch is not
                    // expected to run. It is turned into an unchecked error rather than declared.
                    throw new AssertionError("UTF-8 is unknown");
                }
            }
        }

        //Build new params map
        searchParams.putAll(searchProps);
        // Prefixed entries are added first, and the original screen keys are then removed.
        // Unprefixed keys were stored under their own names, so putAll overwrote them in place
        // with the encoded values and the removal never touches them.
        for (String search : usedProperties) {
            searchParams.remove(search);
        }

        return searchParams;
    }

    public static int getLoadboardIndex(String databaseValue, boolean hasExchangeLoadboard){
        int value;

        if (hasExchangeLoadboard) {
            // Matching ignores case, so "y", "Y" and "loadboards" all give 2, "N" and "NO" give 1,
            // and anything else gives 0. "E" and "EXCHANGE" give 3 only when the exchange
            // loadboard is enabled; without it they fall to 0.
            switch (databaseValue.toUpperCase()) {
                case "N":
                case "NO":
                    value = 1;
                    break;
                case "Y":
                case "LOADBOARDS":
                    value = 2;
                    break;
                case "E":
                case "EXCHANGE":
                    value = 3;
                    break;
                default:
                    value = 0;
            }
        } else {
            switch (databaseValue.toUpperCase()) {
                case "N":
                case "NO":
                    value = 1;
                    break;
                case "Y":
                case "LOADBOARDS":
                    value = 2;
                    break;
                default:
                    value = 0;
            }
        }

        return value;
    }
}
