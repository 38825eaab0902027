/*
 * Represents one salesperson row as a contactable, geocodable address, reading location fields
 * from the inherited string map and storing coordinates back into it. getLabel builds its text
 * from the name and getCityStateZip unless setLabel has stored an override.
 */
package com.tms.android.models;

import com.tms.android.lib.Util;

import java.util.List;

public class RowSalesperson extends TableRow implements Contactable, Geocodable {

    private static final String ROW_TYPE = "S";

    private String mOverrideLabel = null;

    @Override
    public String getAddr1() {
        return getString("address");
    }

    @Override
    public String getAddr2() {
        // Only the address field maps to a line; the second address line is always null here.
        return null;
    }

    @Override
    public String getCity() {
        return getString("city");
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
    public void setLatitude(String lat) {
        put("latitude", lat);
    }

    @Override
    public void setLongitude(String lon) {
        put("longitude", lon);
    }

    public String getCityStateZip() {
        StringBuilder bldr = new StringBuilder();
        // Only null is tested, not emptiness: city Austin, state TX, zip 78701 gives Austin, TX
        // 78701, a null city gives just 78701, and an empty city still adds the comma.
        if (getCity() != null) {
            bldr.append(getCity());
            bldr.append(", ");
            bldr.append(getState());
            bldr.append(" ");
        }

        if (getZip() != null)
            bldr.append(getZip());

        return bldr.toString();
    }

    @Override
    public String getLabel() {
        // Setting the label back to null restores the name-and-location label.
        if (mOverrideLabel != null)
            return mOverrideLabel;
        else
            return getString("name") + ":" + getCityStateZip();
    }

    @Override
    public void setLabel(String label) {
        mOverrideLabel = label;
    }

    @Override
    public Object clone() {
        // Non-empty metadata is copied, values and child rows are put into the new instance's
        // maps, and the child row objects are shared with the original.
        RowSalesperson s = new RowSalesperson();

        if (mDataFormatter != null) s.mDataFormatter = mDataFormatter;
        if (!Util.isEmptyString(getTableName())) s.setTableName(getTableName());
        if (!Util.isEmptyString(getPrimaryKeyField())) s.setPrimaryKeyField(getPrimaryKeyField());
        if (!Util.isEmptyString(getDescriptionField())) s.setDescriptionField(getDescriptionField());

        s.getValues().putAll(this.getValues());

        if (this.getChildRows().size() > 0)
            s.getChildRows().putAll(this.getChildRows());

        return s;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<TableRow> getContacts() {
        return (List<TableRow>) getChildRows().get("contacts");
    }

    @Override
    public String getContactRowType() {
        return ROW_TYPE;
    }

    @Override
    public String getId() {
        return getString("id");
    }
}
