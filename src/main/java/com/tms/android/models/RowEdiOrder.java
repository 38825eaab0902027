/*
 * Extends the order row for EDI tender records. It adds map-error lookups that filter one shared
 * ediMapErrors child list by each error's __name, and a static buildSearchXml that renames search
 * keys from screen names to dotted shipper, consignee and customer column names. The same method
 * converts display labels to database values, either from the first letter or through pairs of
 * string arrays whose positions line up. clone rebuilds the row as a new instance.
 */
package com.tms.android.models;

import android.content.res.Resources;

import com.tms.android.R;
import com.tms.android.lib.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RowEdiOrder extends RowOrders {

    private static final long serialVersionUID = -592621239474974414L;

    /**
     * Returns a new list that is empty when there is no ediMapErrors child, keeping only errors
     * whose __name equals childRowName; getReplyEdiMapErrors, for example, keeps those named
     * "replyEdiMapErrors".
     */
    @SuppressWarnings("unchecked")
    public ArrayList<TableRow> getMapErrors(String childRowName) {
        ArrayList<TableRow> edi_map_errors = new ArrayList<>();
        if (getChildRows().containsKey("ediMapErrors")) {
            List<TableRow> tr = (List<TableRow>) this.getChildRows().get("ediMapErrors");
            for (TableRow mapError : tr) {
                if (childRowName.equals(mapError.getString("__name"))) {
                    edi_map_errors.add(mapError);
                }
            }
        }
        return edi_map_errors;
    }

    public ArrayList<TableRow> getEdiMapErrors() {
        return getMapErrors("ediMapErrors");
    }
    public ArrayList<TableRow> getReplyEdiMapErrors() {
        return getMapErrors("replyEdiMapErrors");
    }

    /**
     * Iterates over a snapshot of the keys because the cases put new keys into items and remove
     * the old ones. Keys added during the loop, such as shipper.location_name, are not in the
     * snapshot, so their values are never URL-encoded; only keys that fall through to the last
     * branch are encoded. The map passed in is modified and returned.
     */
    public static HashMap<String, String> buildSearchXml(HashMap<String, String> items, Resources resources) {
        List<String> shipperList = Arrays.asList("shipperId", "shipperName", "shipperAddress", "shipperCsz",
                "shipperZone", "shipperContactName", "shipperContactPhone", "scheduledShipEarly", "actualShipDate", "scheduledShipLate");
        List<String> consigneeList = Arrays.asList("consigneeId", "consigneeName", "consigneeAddress", "consigneeCsz",
                "consigneeZone", "consigneeContactName", "consigneeContactPhone", "scheduledDelEarly", "actualDelDate", "scheduledDelLate");
        List<String> customerList = Arrays.asList("customerName", "customerAddr1", "customerAddr2", "customerCsz");
        // Each label array is paired with a db_values array, and a label at position n is replaced
        // by entry n of its partner, so both resources must keep the same order.
        List<String> appType = Arrays.asList(resources.getStringArray(R.array.edi_app_type));
        List<String> appTypeDbValue = Arrays.asList(resources.getStringArray(R.array.edi_app_type_db_values));
        List<String> replyAction = Arrays.asList(resources.getStringArray(R.array.edi_reply_action));
        List<String> replyActionDbValue = Arrays.asList(resources.getStringArray(R.array.edi_reply_action_db_values));
        List<String> TenderStatus = Arrays.asList(resources.getStringArray(R.array.edi_tender_status));
        List<String> TenderStatusDbValue = Arrays.asList(resources.getStringArray(R.array.edi_tender_status_db_values));

        Set<String> keySet = items.keySet();
        // Copying the keys into an ArrayList stops puts and removes on items from invalidating the
        // iterator.
        Iterator<String> iterator = new ArrayList<>(keySet).iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            if (shipperList.contains(key)) {
                switch (key) {
                    case "shipperId":
                        items.put("shipper.location_id", items.get(key));
                        items.remove("shipperId");
                        break;
                    case "shipperName":
                        items.put("shipper.location_name", items.get(key));
                        items.remove("shipperName");
                        break;
                    case "shipperAddress":
                        items.put("shipper.address", items.get(key));
                        items.remove("shipperAddress");
                        break;
                    case "shipperZone":
                        items.put("shipper.zone_id", items.get(key));
                        items.remove("shipperZone");
                        break;
                    case "shipperContactName":
                        items.put("shipper.contact_name", items.get(key));
                        items.remove("shipperContactName");
                        break;
                    case "shipperContactPhone":
                        items.put("shipper.phone", items.get(key));
                        items.remove("shipperContactPhone");
                        break;
                    case "scheduledShipEarly":
                        items.put("shipper.sched_arrive_early", items.get(key));
                        items.remove("scheduledShipEarly");
                        break;
                    case "scheduledShipLate":
                        items.put("shipper.sched_arrive_late", items.get(key));
                        items.remove("scheduledShipLate");
                        break;
                    case "actualShipDate":
                        items.put("shipper.actual_arrival", items.get(key));
                        items.remove("actualShipDate");
                        break;
                    case "shipperCsz":
                        // City, state and zip arrive as one value and are handed to
                        // RowStop.setCSZSearchParams with a column prefix, after which the
                        // combined key is dropped.
                        RowStop.setCSZSearchParams(items, "shipper.", items.get(key));
                         items.remove("shipperCsz");
                        break;
                }
            } else if (consigneeList.contains(key)) {
                switch (key) {
                    case "consigneeId":
                        items.put("consignee.location_id", items.get(key));
                        items.remove("consigneeId");
                        break;
                    case "consigneeName":
                        items.put("consignee.location_name", items.get(key));
                        items.remove("consigneeName");
                        break;
                    case "consigneeAddress":
                        items.put("consignee.address", items.get(key));
                        items.remove("consigneeAddress");
                        break;
                    case "consigneeZone":
                        items.put("consignee.zone_id", items.get(key));
                        items.remove("consigneeZone");
                        break;
                    case "consigneeContactName":
                        items.put("consignee.contact_name", items.get(key));
                        items.remove("consigneeContactName");
                        break;
                    case "consigneeContactPhone":
                        items.put("consignee.phone", items.get(key));
                        items.remove("consigneeContactPhone");
                        break;
                    case "scheduledDelEarly":
                        items.put("consignee.sched_arrive_early", items.get(key));
                        items.remove("scheduledDelEarly");
                        break;
                    case "scheduledDelLate":
                        items.put("consignee.sched_arrive_late", items.get(key));
                        items.remove("scheduledDelLate");
                        break;
                    case "actualDelDate":
                        items.put("consignee.actual_arrival", items.get(key));
                        items.remove("actualDelDate");
                        break;
                    case "consigneeCsz":
                        RowStop.setCSZSearchParams(items, "consignee.", items.get(key));
                        items.remove("consigneeCsz");
                        break;
                }
            } else if (customerList.contains(key)) {
                switch (key) {
                    case "customerName":
                        items.put("customer.name", items.get(key));
                        items.remove("customerName");
                        break;
                    case "customerAddr1":
                        items.put("customer.address1", items.get(key));
                        items.remove("customerAddr1");
                        break;
                    case "customerAddr2":
                        items.put("customer.address2", items.get(key));
                        items.remove("customerAddr2");
                        break;
                    case "customerCsz":
                        RowStop.setCSZSearchParams(items, "customer.", items.get(key));
                        items.remove("customerCsz");
                        break;
                }
            } else {
                // newValue stays null for keys with no translation, and the original value is then
                // encoded unchanged.
                String newValue = null;

                switch (key) {
                    case "hazmat":
                    case "bol_received":
                    case "ready_to_bill":
                        newValue = Util.getBooleanSearchValue(items.get(key));
                        break;
                    case "status":
                    case "rate_type":
                        // An empty status or rate type is left as it is, and the empty value is
                        // encoded below.
                        if (!Util.isEmptyString(items.get(key))) {
                            newValue = String.valueOf(items.get(key).charAt(0));
                        }
                        break;
                    case "collection_method":
                        if (!Util.isEmptyString(items.get(key))) {
                            // A first-letter rule would turn "Cash On Delivery" into "C", so that
                            // label is mapped to "D" explicitly; every other collection label
                            // keeps its first character.
                            if (items.get(key).equals("Cash On Delivery")) {
                                newValue = "D";
                            } else {
                                newValue = String.valueOf(items.get(key).charAt(0));
                            }
                        }
                        break;
                    case "direction":
                        newValue = String.valueOf(items.get(key).charAt(0));
                        break;
                    case "appType":
                        // The label's position in the display array picks the value at the same
                        // position in the db value array.
                        newValue = appTypeDbValue.get(appType.indexOf(items.get(key)));
                        break;
                    case "replyAction":
                        newValue = replyActionDbValue.get(replyAction.indexOf(items.get(key)));
                        break;
                    case "tenderStatus":
                        newValue = TenderStatusDbValue.get(TenderStatus.indexOf(items.get(key)));
                        break;
                }

                // Encodes as UTF-8; if that encoding were reported unsupported, the catch stores
                // the value unencoded instead.
                try {
                    items.put(key, URLEncoder.encode(newValue != null ? newValue : items.get(key), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    items.put(key, newValue != null ? newValue : items.get(key));
                }
            }
        }

        return items;
    }

    /**
     * The result of super.clone() is discarded and a new RowEdiOrder is filled by hand. Values and
     * child entries are copied into new maps, but the child lists and rows themselves are shared
     * with the original.
     */
    @Override
    public Object clone() {
        super.clone();

        RowEdiOrder retval = new RowEdiOrder();

        // copy the inherited members
        if (this.mDataFormatter != null) {
            retval.mDataFormatter = this.mDataFormatter;
        }
        if (!Util.isEmptyString(this.getTableName())) {
            retval.setTableName(this.getTableName());
        }
        if (!Util.isEmptyString(this.getPrimaryKeyField())) {
            retval.setPrimaryKeyField(this.getPrimaryKeyField());
        }
        if (!Util.isEmptyString(this.getDescriptionField())) {
            retval.setDescriptionField(this.getDescriptionField());
        }
        // copy the field values
        retval.getValues().putAll(this.getValues());
        // let's include the List of child objects as well
        if (this.getChildRows().size() > 0) {
            retval.getChildRows().putAll(this.getChildRows());
        }

        return retval;
    }
}
