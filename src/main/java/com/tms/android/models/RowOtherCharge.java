package com.tms.android.models;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;

import java.math.BigDecimal;
import java.util.HashMap;

/**
 * A single accessorial charge row. calc_method selects how the units are derived, and updateRate
 * sets amount to units times rate.
 */
public class RowOtherCharge extends TableRow {

    /**
     * Returns a formatted string for the type of rating by which an accessorial charge is calculated.
     * @param calcMethod Code for the method by which the accessorial charge is calculated.
     * @return A formatted string representing the type of rating by which the charge is calculated.
     */
    public static String getRateTypeDescription(String calcMethod) {
        // These codes match those in getRatingUnits. Any other code, including null, gives an
        // empty description.
        if ("F".equals(calcMethod)) return "Flat";
        else if ("D".equals(calcMethod)) return "Distance";
        else if ("P".equals(calcMethod)) return "Percent";
        else if ("C".equals(calcMethod)) return "CWT";
        else if ("T".equals(calcMethod)) return "Ton";
        else return "";
    }

    public RowCustomer getCustomer() {
        if (getChildRows().containsKey("customer")) {
            return (RowCustomer) getChildRows().get("customer");
        }
        // Null when no customer child row is stored.
        return null;
    }

    /**
     * Calculates number of rating units based according to charge calculation method.
     * @param order The order to which the charge is applied.
     * @return The units by which the charge will be multiplied by the rate to arrive at the charge amount.
     */
    public BigDecimal getRatingUnits(RowOrders order) {
        // The emptiness test reads the weight field, but the value divided is getHighestWeight().
        // A highest weight of 200 gives 2.00 CWT units and 5000 gives 2.50 ton units, both
        // rounded half-up to two places.
        String rateBy = getString("calc_method");

        // In the percent branch rate/100 is computed exactly, with no rounding to the rate's
        // own scale. A rate of 15.00 on a freight charge of 1200
        // gives 180 units. An unknown or missing code gives zero units and so a zero amount.
        if ("D".equals(rateBy)) {
            // distance
            return Util.isEmptyString(order.getString("bill_distance")) ?
                    BigDecimal.ZERO : order.getDecimal("bill_distance");
        } else if ("C".equals(rateBy)) {
            // CWT
            return Util.isEmptyString(order.getString("weight")) ?
                    BigDecimal.ZERO : order.getHighestWeight().divide(new BigDecimal(100.0), 2, BigDecimal.ROUND_HALF_UP);
        } else if ("T".equals(rateBy)) {
            // Ton
            return Util.isEmptyString(order.getString("weight")) ?
                    BigDecimal.ZERO : order.getHighestWeight().divide(new BigDecimal(2000.0), 2, BigDecimal.ROUND_HALF_UP);
        } else if ("F".equals(rateBy)) {
            // Flat
            return BigDecimal.ONE;
        } else if ("P".equals(rateBy)) {
            // Percent
            return getDecimal("rate").divide(new BigDecimal(100)).multiply(order.getDecimal("freight_charge"));
        } else return BigDecimal.ZERO;
    }

    /**
     * Accessorial charges are applied to orders differently based on their calculation methods.  This method calculates
     * the rating units according to calculation method and recalculates the charge amount.  The calculation methods and
     * rating units are:<br />
     *     <ul>
     *         <li>C - CWT - highest weight / 100 rounded to two decimal places</li>
     *         <li>T - Ton - highest weight / 2000 rounded to two decimal places</li>
     *         <li>D - Distance - order bill distance</li>
     *         <li>F - Flat - one unit</li>
     *         <li>P - Percent - rate divided by 100 times order freight charge</li>
     *     </ul>
     * @param order The order to which the charge is applied.
     */
    public void updateRate(RowOrders order) {
        BigDecimal units = getRatingUnits(order);
        BigDecimal rate = getDecimal("rate");

        setDecimal("units", units);
        setDecimal("rate", rate);

        // The amount is always tagged USD. For example, 2.50 ton units at a rate of 40.00 gives
        // 100.
        setCurrency("amount", units.multiply(rate), "USD");
    }

    @Override
    public String toString() {
        StringBuilder bldr = new StringBuilder();
        // charge_id and its trailing space are left out when empty. descr is always appended.
        if (!Util.isEmptyString(getString("charge_id")))
            bldr.append(getString("charge_id")).append(" ");

        bldr.append(getString("descr")).append(" ");

        // The formatter is created on first use and kept on the row.
        if (mDataFormatter==null)
            mDataFormatter = new DataFormatter();

        bldr.append(mDataFormatter.currencyFormat(getString("amount")));

        return bldr.toString();
    }

    @Override
    public Object clone() {
        RowOtherCharge freightCharge = new RowOtherCharge();

        if (mDataFormatter != null) freightCharge.mDataFormatter = mDataFormatter;
        if (!Util.isEmptyString(getTableName())) freightCharge.setTableName(getTableName());
        if (!Util.isEmptyString(getPrimaryKeyField())) freightCharge.setPrimaryKeyField(getPrimaryKeyField());
        if (!Util.isEmptyString(getDescriptionField())) freightCharge.setDescriptionField(getDescriptionField());

        // putAll copies references, so the clone shares its child row objects with this row.
        freightCharge.getValues().putAll(this.getValues());

        if (this.getChildRows().size() > 0)
            freightCharge.getChildRows().putAll(this.getChildRows());

        return freightCharge;
    }

    @Override
    public String getUpdateXml() {
        StringBuilder xml = new StringBuilder();
        xml.append("<other_charge ");
        HashMap<String, String> myVals = getValues();

        // __name is always written first, with the value otherCharges.
        xml.append("__name=\"").append("otherCharges").append("\" ");
        // Keys starting with an underscore are left out. Values are escaped but keys are not, so
        // every key must already be a valid XML attribute name. Attribute order follows HashMap
        // iteration and is not fixed.
        for (String key : myVals.keySet())
            if (!key.startsWith("_"))
                xml.append(key).append("=\"")
                    .append(XmlHelper.protectSpecialCharacters(myVals.get(key)))
                    .append("\" ");
        xml.append("/> ");

        return xml.toString();
    }
}
