/*
 * Holds one EDI billing record whose related rows (customer, billing profile, map errors, stops,
 * other charges, batch history) live in the inherited child-row map under fixed string keys and
 * are read back with unchecked casts. buildSearchXml rewrites search criteria in place: customer
 * fields get a "customer." prefix, and dropdown labels become database codes by finding the
 * label's position in a string-array resource and taking the same position from one of the code
 * arrays below. getUpdateXml turns the field values plus the other-charge and stop children into
 * one edi_billing element. copyOrderInfo fills the billing fields from an order.
 */
package com.tms.android.models;

import android.content.res.Resources;
import android.util.Log;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RowEdiBilling extends TableRow {

    /**
     * Each code array is read by the position of a label in its matching resource array inside
     * buildSearchXml, so the two must stay in the same order; index 0 is the empty code, which is
     * what an unmatched label resolves to.
     */
    public static final String[] BILL_TYPE_DB_VALUE = {"", "I", "C", "D"};
    public static final String[] COLLECTION_METHOD = {"", "P", "C", "T", "D"};
    public static final String[] RATING_METHOD = {"", "D", "C", "F", "O", "T"};
    public static final String[] DIRECTION = {"", "I", "O"};
    public static final String[] STATUS = {"", "P", "A", "R", "C", "D"};

    public RowCustomer getCustomer() {
        return (RowCustomer) this.getChildRows().get("customer");
    }

    public TableRow getEdiBillingProfile() {
        return (TableRow) this.getChildRows().get("edibilling_profile");
    }

    @SuppressWarnings("unchecked")
    public ArrayList<TableRow> getEdiMapErrors() {
        return (ArrayList<TableRow>) this.getChildRows().get("edi_map_error");
    }

    @SuppressWarnings("unchecked")
    public ArrayList<RowEdiStop> getEdiStops() {
        return (ArrayList<RowEdiStop>) this.getChildRows().get("edi_stop");
    }

    /**
     * The edi_stop child list must already exist, and stopNumber must be a current zero-based
     * position, because set replaces an element and cannot append.
     */
    public void insertEdiStop(int stopNumber, RowEdiStop updatedStop) {
        ArrayList<RowEdiStop> rowStops = this.getEdiStops();
        // REMEMBER we're dealing with an ArrayList, we use zero-based
        rowStops.set(stopNumber, updatedStop);

        // This stores the same list object again, so the edi_stop key stays mapped to the list
        // that was just changed.
        this.getChildRows().put("edi_stop", rowStops);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<RowOtherChargeEdi> getOtherChargeEdi() {
        return (ArrayList<RowOtherChargeEdi>) this.getChildRows().get("other_charge_edi");
    }

    @SuppressWarnings("unchecked")
    public List<TableRow> getBatchHistory() {
        return (List<TableRow>) this.getChildRows().get("batchHistoryRecords");
    }

    /**
     * The result of super.clone() is discarded and a fresh instance is built by hand. putAll on
     * the child map copies references only, so the clone shares its stop, charge and customer
     * objects with the original, and insertEdiStop on either one changes both.
     */
    @Override
    public Object clone() {
        super.clone();

        RowEdiBilling retval = new RowEdiBilling();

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
     * Loops over a copy of the key set because the body puts and removes entries in items, and a
     * live HashMap key iterator would throw ConcurrentModificationException. For example,
     * bill_type whose label sits at position 2 of R.array.bill_type becomes BILL_TYPE_DB_VALUE[2],
     * "C". Keys in neither list are URL-encoded into newItems and merged back at the end,
     * replacing their raw values. The map passed in is modified and returned.
     */
    public static HashMap<String, String> buildSearchXml(HashMap<String, String> items, Resources resources) {
        int index = 0;
        HashMap<String, String> newItems = new HashMap<>();

        List<String> Billings = Arrays.asList("payment_method", "bill_type", "rating_method", "direction", "status");
        List<String> customerCode = Arrays.asList("address1", "__name", "city", "state_id", "zip_code");

        Set<String> keySet = new HashSet<>(items.keySet());
        for (String key : keySet) {

            if (customerCode.contains(key)) {
                // ensure name is properly compiled
                if (key.equals("__name")) {
                    // The name criterion arrives under the "__name" key but is searched as
                    // customer.name, so it cannot use the plain prefix rule in the else branch.
                    items.put("customer.name", items.get(key));
                } else {
                    items.put("customer." + key, items.get(key));
                }

                // Removing the original key leaves only the prefixed column in the criteria.
                items.remove(key);
                continue;
            }

            if (Billings.contains(key)) {
                index = 0;

                switch (key) {
                    case "payment_method":
                        index = getArrayIndexByName(resources, items.get(key), R.array.payment_method);
                        items.put(key, COLLECTION_METHOD[index]);
                        break;

                    case "bill_type":
                        index = getArrayIndexByName(resources, items.get(key), R.array.bill_type);
                        items.put(key, BILL_TYPE_DB_VALUE[index]);
                        break;

                    case "rating_method":
                        index = getArrayIndexByName(resources, items.get(key), R.array.rate_method);
                        items.put(key, RATING_METHOD[index]);
                        break;

                    case "direction":
                        index = getArrayIndexByName(resources, items.get(key), R.array.edi_direction);
                        items.put(key, DIRECTION[index]);
                        break;

                    case "status":
                        index = getArrayIndexByName(resources, items.get(key), R.array.edi_billing_status);
                        items.put(key, STATUS[index]);
                        break;

                }

                continue;
            }

            // unknown field: assume character field and go to the default action
            // of simply adding the field to the criteria XML
            newItems.put(key, URLEncoder.encode(items.get(key)));

        }

        items.putAll(newItems);
        return items;
    }

    /**
     * Does a linear search and returns the first matching position, or 0 when nothing matches, so
     * a missing label and the first entry give the same result. fieldValue must be non-null
     * because equals is called on it.
     */
    public static int getArrayIndexByName(Resources resources, String fieldValue, int id) {
        String[] array = resources.getStringArray(id);
        int index = 0;

        for (int i = 0; i < array.length; ++i) {
            if (fieldValue.equals(array[i])) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Returns the position of this row's stored field value in values, or 0 if absent; for example
     * a direction of "O" gives 2 in DIRECTION.
     */
    public int getArrayIndex(Resources resources, String fieldName, int arrResId, String[] values) {
        String fieldValue = this.getString(fieldName);
        int index = 0, limit = values.length;
        for (int i = 0; i < limit; ++i) {
            if (fieldValue.equals(values[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Each field whose key does not start with an underscore becomes an attribute with its value
     * escaped. Other-charge children are written before stop children inside the element, and the
     * finished XML is logged at debug level before it is returned.
     */
    @Override
    public String getUpdateXml() {
        StringBuilder result = new StringBuilder("<edi_billing ");

        HashMap<String, String> fields = this.getValues();
        Set<String> keySet = fields.keySet();
        for (String key : keySet) {
            if (!key.startsWith("_")) {
                result.append(key).append("=\"").append(XmlHelper.protectSpecialCharacters(fields.get(key))).append("\" ");
            }
        }

        result.append("> ");

        if (this.getOtherChargeEdi() != null) {
            for (RowOtherChargeEdi otherChargeEdi : this.getOtherChargeEdi()) {
                result.append(otherChargeEdi.getUpdateXml());
            }
        }

        if (this.getEdiStops() != null) {
            for (RowEdiStop stop : this.getEdiStops()) {
                result.append(stop.getUpdateXml());
            }
        }

        result.append("</edi_billing>");
        Log.d(Util.getTag(), result.toString());
        return result.toString();
    }

    /**
     * BigDecimal.compareTo returns -1, 0 or 1, so a result of 1 means weight is strictly larger.
     * For example, weight 800 against a minimum of 1000 gives 1000, and equal values return the
     * minimum.
     */
    public BigDecimal getHighestWeight() {
        BigDecimal weight = getDecimal("weight");
        BigDecimal minWeight = getDecimal("rate_min_weight");

        return weight.compareTo(minWeight) == 1 ? weight : minWeight;
    }

    public void setDefaultValues() {
        // "O" is DIRECTION[2].
        setString("direction", "O");
    }

    /**
     * Copies the order's values field by field, and the order's column consignee_refno lands in
     * this row's consignee_ref_no.
     */
    public void copyOrderInfo(RowOrders order) {
        // order to edi_billing table

        setString("order_type", order.getString("order_type"));
        setString("revenue_code_id", order.getString("revenue_code_id"));
        setString("collection_method", order.getString("collection_method"));
        setString("customer_id", order.getString("customer_id"));
        RowCustomer cust = order.getCustomer();
        // Stores the order's own customer object rather than a copy, so both rows refer to the
        // same customer.
        getChildRows().put("customer",cust);
        setString("blnum",order.getString("blnum"));
        setString("shipment_id",order.getString("shipment_id"));
        setString("consignee_ref_no",order.getString("consignee_refno"));
        setString("commodity_id",order.getString("commodity_id"));
        setString("commodity",order.getString("commodity"));
        setString("equipment_type_id",order.getString("equipment_type_id"));
        setDecimal("bill_distance",order.getDecimal("bill_distance"));
        setInt("pieces",order.getInt("pieces"));

        setDecimal("weight",order.getDecimal("weight"));
        setDecimal("rate_min_weight",order.getDecimal("rate_min_weight"));
        setString("rate_type",order.getString("rate_type"));
        setDecimal("rate_units",order.getDecimal("rate_units"));
        setDecimal("rate",order.getDecimal("rate"));
        // The three money fields are stored with the same "US" currency argument.
        setCurrency("freight_charge",order.getDecimal("freight_charge"),"US");
        setCurrency("otherchargetotal",order.getDecimal("otherchargetotal"),"US");
        setCurrency("total_charge",order.getDecimal("total_charge"),"US");
    }
}
