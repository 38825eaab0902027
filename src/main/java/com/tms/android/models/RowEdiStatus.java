/*
 * Holds one EDI status message row, with its customer, OSD rows, profile, batch history and map
 * errors kept in the inherited child-row map. buildSearchXml prepares search criteria: customer
 * fields get a "customer." prefix, an empty time zone is dropped, and event-type labels become
 * codes from eventTypeDbValues. The index methods turn the stored time zone and event type back
 * into positions, with 0 whenever there is no match.
 */
package com.tms.android.models;

import android.content.res.Resources;

import com.tms.android.R;
import com.tms.android.lib.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RowEdiStatus extends TableRow {

    /**
     * Read by the same position as the labels in R.array.edi_status_event_type, so both must keep
     * one order; index 0 is the empty code.
     */
    public static final String[] eventTypeDbValues = {"", "ST", "LC", "ET", "AP", "OH", "MC", "ML", "CL","SU","AS","DS","IN"};

    public RowCustomer getCustomer() {
        return (RowCustomer) this.getChildRows().get("customer");
    }

    @SuppressWarnings("unchecked")
    public List<TableRow> getEdiOsd () {
        return (List<TableRow>) this.getChildRows().get("osd");
    }

    public TableRow getStatusProfile () {
        return (TableRow) this.getChildRows().get("profile");
    }

    @SuppressWarnings("unchecked")
    public List<TableRow> getBatchHistory() {
        return (List<TableRow>) this.getChildRows().get("batchHistoryRecords");
    }

    /**
     * Returns a new list that is empty when there is no ediMapErrors child, keeping only the
     * errors whose __name equals childRowName.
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
     * Builds a new RowEdiStatus instead of using the super.clone() result; the child lists are
     * shared with the original because only map entries are copied.
     */
    @Override
    public Object clone() {
        super.clone();

        RowEdiStatus retval = new RowEdiStatus();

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

    /**
     * Removes keys only through iterator.remove and writes every result into newItems, which is
     * merged into items at the end, so the live key iterator is never invalidated. Converted
     * values overwrite the originals in that merge, and the map passed in is returned.
     */
    public static HashMap<String, String> buildSearchXml(HashMap<String, String> items, Resources resources) {
        HashMap<String, String> newItems = new HashMap<>();
        int position = 0;

        List<String> fields = Arrays.asList("order_id","shipment_id","blnum","consignee_refno","status_code","__statusCodeDescr","status_date",
                                            "timezone_id","appointment_date","delay_code","eta","is_resend","event_type","xmit_sequence","create_date",
                                            "create_user_id","update_date","standard_section_header","curr_stop_type","curr_loc_id","curr_loc_name",
                                            "curr_address","curr_city_name","curr_state","curr_zip_code","curr_contact_name","curr_phone","curr_latitude",
                                            "curr_longitude","curr_weight","curr_cases","customer_id");

        List<String> customerCode = Arrays.asList("address1", "__name", "city", "state_id", "zip_code");

        Set<String> keySet = items.keySet();
        Iterator<String> iterator = keySet.iterator();

        while (iterator.hasNext()) {
            String newValue = null;
            String key = iterator.next();

            if (customerCode.contains(key)) {
                // ensure name is properly compiled
                if (key.equals("__name")) {
                    newItems.put("customer.name", items.get(key));
                } else {
                    newItems.put("customer." + key, items.get(key));
                }

                // Removing through the iterator drops the unprefixed key; the prefixed copy waits
                // in newItems.
                iterator.remove();
                continue;
            }

            switch(key){
                case "timezone_id":
                    // an empty time zone is left out of the search
                    if(Util.isEmptyString(items.get(key))) {
                        iterator.remove();
                        continue;
                    }
                    break;

                case "is_resend":
                    newValue = Util.getBooleanSearchValue(items.get(key));
                    break;

                case "event_type":
                    String[] arr_eventType = resources.getStringArray(R.array.edi_status_event_type);
                    // The loop has no break, so the last matching label wins. When no label
                    // matches, newValue stays null and the label itself is encoded. For example, a
                    // label at position 3 becomes "ET".
                    position=0;
                    for(int i=0; i<arr_eventType.length; i++) {
                        if (items.get(key).equals(arr_eventType[i])) {
                            position = i;
                            newValue = eventTypeDbValues[position];
                        }
                    }
                    break;
            }

            if (newValue == null) {
                newValue = items.get(key);
            }
            newItems.put(key, URLEncoder.encode(newValue));
        }

        items.putAll(newItems);
        return items;
    }

    /**
     * Compares the stored value in upper case against each entry, so a lower-case stored zone
     * still matches; an unmatched zone gives 0. The stored value must be non-null.
     */
    public int getTimeZoneIndex(Resources resources) {

        String time_zone = getString("timezone_id");
        int index = 0;

        String arr_time_zone[] = resources.getStringArray(R.array.time_zone);

        for(int i =0;i<arr_time_zone.length;++i) {
            if (arr_time_zone[i].equals(time_zone.toUpperCase()))
            {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Searches eventTypeDbValues rather than the resource labels, so a stored "ET" gives 3, which
     * is that event's label position when the two arrays are parallel; an unknown code gives 0.
     */
    public int getEventTypeIndex(Resources resources) {
        String eventType = getString("event_type");
        String arr_eventType[] = resources.getStringArray(R.array.edi_status_event_type);
        int index =0;

        for (int i = 0; i < eventTypeDbValues.length; i++) {
            if(eventType.equals(eventTypeDbValues[i])) {
                index = i;
                break;
            }
        }
        return index;
    }
}
