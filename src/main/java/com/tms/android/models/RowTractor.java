/*
 * Represents a tractor row bound to table "tractor" with primary key "id". Comments are kept as a
 * child list under "comments" and tagged with row type "T". The two driver slots and the
 * dispatcher user are looked up among the row's child entries. Static helpers translate search
 * form values into stored codes with URL encoding, and map a who-to-pay selection index to its
 * code.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class RowTractor extends TableRow implements Commentable {

    public static final String ROW_TYPE = "T";
    /**
     * Index 0 is never returned, because getWhoToPayValueFromIndex accepts only 1 to 3.
     */
    private static String[] mszWhoToPay = new String[]{"None", "D", "O", "B"};

    public RowTractor() {
        setDefaultValues();
    }

    private void setDefaultValues() {
        setTableName("tractor");
        setPrimaryKeyField("id");
    }

    @Override
    public String getCommentRowType() {
        return ROW_TYPE;
    }

    @Override
    public String getId() {
        return getString("id");
    }

    @Override
    public List<RowComment> getComments() {
        // Null until a comments list has been set or loaded.
        return (List) getChildRows().get("comments");
    }

    @Override
    public void setComments(List<RowComment> comments) {
        getChildRows().put("comments", (ArrayList) comments);
    }

    @Override
    public void addComment(RowComment comment) {
        // Requires the comments list to exist already, because getComments returns null otherwise.
        getComments().add(comment);
    }


    public RowUsers getDispatcherUser() {
        if (getChildRows().containsKey("dispatcherUser")) {
            return (RowUsers) getChildRows().get("dispatcherUser");
        }
        return null;
    }

    /**
     * Returns the first entry in the "drivers" child list whose __name is "driver1", or null when
     * the list or such an entry is absent. getDriver2 works the same way for "driver2".
     */
    public RowDriver getDriver1() {

        if (getChildRows().containsKey("drivers")) {
            List<RowDriver> drivers = (List<RowDriver>) getChildRows().get("drivers");
            for (RowDriver driver : drivers) {
                if ("driver1".equals(driver.getString("__name"))) {
                    return driver;
                }
            }
        }
        return null;
    }

    public RowDriver getDriver2() {

        if (getChildRows().containsKey("drivers")) {
            List<RowDriver> drivers = (List<RowDriver>) getChildRows().get("drivers");
            for (RowDriver driver : drivers) {
                if ("driver2".equals(driver.getString("__name"))) {
                    return driver;
                }
            }
        }
        return null;
    }

    /**
     * Rewrites the given map in place and returns it. Example: service_status "Active" becomes
     * "A", pay_owner "Driver" becomes "D" and any other non-empty pay_owner becomes "B", and
     * liability_insured other than "Yes" or "No" stays unchanged. Every value is then URL-encoded,
     * so spaces become "+", and calling this twice encodes twice.
     */
    public static HashMap<String, String> buildSearchXml(HashMap<String, String> fields) {

        Set<String> keys = fields.keySet();
        for (String key : keys) {
            String value = null;
            if (!Util.isEmptyString(fields.get(key))) {
                switch (key) {
                    case "liability_insured":
                        if (fields.get(key).equals("Yes")) {
                            value = "Y";
                        } else if (fields.get(key).equals("No")) {
                            value = "N";
                        }
                        break;

                    case "service_status":
                        value = fields.get(key).substring(0, 1);
                        break;

                    case "pay_owner":
                        if (fields.get(key).equals("Driver"))
                            value = "D";
                        else if (fields.get(key).equals("Owner"))
                            value = "O";
                        else
                            value = "B";
                        break;
                }
            }

            try {
                fields.put(key, URLEncoder.encode(value == null ? fields.get(key) : value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this exception is not expected.
                throw new AssertionError("UTF-8 is unknown");
            }
        }
        return fields;
    }

    /**
     * Child entries are copied by reference, so comment and driver lists are shared with the
     * original.
     */
    @Override
    public Object clone() {
        RowTractor row = new RowTractor();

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
     * Index 1 gives "D", 2 gives "O" and 3 gives "B"; any other index, including 0, gives null.
     */
    public static String getWhoToPayValueFromIndex(int index) {
        if (index < 1 || index > 3) {
            return null;
        }
        return mszWhoToPay[index];
    }
}
