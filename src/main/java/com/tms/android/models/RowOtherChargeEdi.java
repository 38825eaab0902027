/*
 * Models one accessorial charge applied to an EDI billing, with its fields kept in the inherited
 * string map. getRatingUnits reads calc_method and the billing's distance, weight or freight
 * charge to produce units, while toString and getUpdateXml render the stored fields for display
 * and for an other_charge_edi element.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;

import java.math.BigDecimal;
import java.util.HashMap;

public class RowOtherChargeEdi extends TableRow {
    @Override
    public Object clone() {
        super.clone();

        // The copy is a fresh instance filled by hand: the formatter reference is shared, table
        // name, key and description field are copied only when non-empty, and putAll leaves the
        // child row objects shared with the original.
        RowOtherChargeEdi otherCharge = new RowOtherChargeEdi();

        if (mDataFormatter != null) otherCharge.mDataFormatter = mDataFormatter;
        if (!Util.isEmptyString(getTableName())) otherCharge.setTableName(getTableName());
        if (!Util.isEmptyString(getPrimaryKeyField())) otherCharge.setPrimaryKeyField(getPrimaryKeyField());
        if (!Util.isEmptyString(getDescriptionField())) otherCharge.setDescriptionField(getDescriptionField());

        otherCharge.getValues().putAll(this.getValues());

        if (this.getChildRows().size() > 0)
            otherCharge.getChildRows().putAll(this.getChildRows());

        return otherCharge;
    }

    public RowCustomer getCustomer() {
        // Casts whatever sits under the customer key; with no such entry the result is null.
        return (RowCustomer) getChildRows().get("customer");
    }

    /**
     * Calculates number of rating units based according to charge calculation method.
     * @param billing The billing to which the charge is applied.
     * @return The units by which the charge will be multiplied by the rate to arrive at the charge amount.
     */
    public BigDecimal getRatingUnits(RowEdiBilling billing) {
        // Same rules as RowOtherCharge: a highest weight of 200 gives 2.00 CWT units. In the
        // percent branch rate/100 is computed exactly.
        String rateBy = getString("calc_method");

        // Distance units are bill_distance with no rounding; a highest weight of 5000 gives 2.50
        // ton units, and a rate of 2.5 on a freight charge of 400 gives 0.025 times 400, a value
        // of 10.
        if ("D".equals(rateBy)) {
            // distance
            return Util.isEmptyString(billing.getString("bill_distance")) ?
                    BigDecimal.ZERO : billing.getDecimal("bill_distance");
        } else if ("C".equals(rateBy)) {
            // CWT
            return Util.isEmptyString(billing.getString("weight")) ?
                    BigDecimal.ZERO : billing.getHighestWeight().divide(new BigDecimal(100.0), 2, BigDecimal.ROUND_HALF_UP);
        } else if ("T".equals(rateBy)) {
            // Ton
            return Util.isEmptyString(billing.getString("weight")) ?
                    BigDecimal.ZERO : billing.getHighestWeight().divide(new BigDecimal(2000.0), 2, BigDecimal.ROUND_HALF_UP);
        } else if ("F".equals(rateBy)) {
            // Flat
            return BigDecimal.ONE;
        } else if ("P".equals(rateBy)) {
            // Percent
            return getDecimal("rate").divide(new BigDecimal(100)).multiply(billing.getDecimal("freight_charge"));
        } else return BigDecimal.ZERO;
    }


    @Override
    public String toString() {
        String ret = new String();
        // The amount's value is appended only when a currency object exists, so a row without one
        // prints just the id and description.
        if(getCurrency("amount") != null){
            ret = getString("charge_id") + " " + getString("descr") + " " + getCurrency("amount").getValue();
        } else {
            ret = getString("charge_id") + " " + getString("descr");
        }
        return ret;
    }

    @Override
    public String getUpdateXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<other_charge_edi ");
        HashMap<String, String> myVals = getValues();

        // The __name attribute is fixed to otherCharges; keys starting with an underscore are
        // skipped, values are escaped, and attribute order follows the HashMap's unspecified key
        // order.
        xml.append("__name=\"").append("otherCharges").append("\" ");
        for (String key : myVals.keySet())
            if (!key.startsWith("_"))
                xml.append(key).append("=\"")
                    .append(XmlHelper.protectSpecialCharacters(myVals.get(key)))
                    .append("\" ");
        xml.append("/> ");

        return xml.toString();
    }
}
