package com.tms.android.models;

public class RowEdiStatusProfile extends TableRow {

    /**
     * A profile with partner name P and id 7 shows as "P : 7".
     */
    @Override
    public String toString() {
        // partner name followed by the profile id
        return get("partner_name") + " : " + this.getString("id");
    }
}
