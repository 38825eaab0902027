package com.tms.android.models;

import com.tms.android.lib.Util;
import com.tms.android.parsers.AddressStringParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Payee row. Comments and contacts are child rows under "comments" and "contacts", both tagged
 * with row type P.
 */
public class RowPayee extends TableRow implements Commentable, Contactable,
        Geocodable {

    private static final String ROW_TYPE = "P";
    /**
     * getSearchParams sends the keys listed here with a "drsPayee." prefix. All other keys keep
     * their name.
     */
    private static final String[] drsPAYEE_FIELDS = {
            "dot_number",
            "icc_number",
            "status",
            "pay_advances",
            "no_dispatch",
            "hazmat_cert_number",
            "hazmat_expire_date",
            "safety_rating",
            "liability_amount",
            "liab_expire_date",
            "cargo_ins_amount",
            "cargo_ins_renew_dt",
            "broker_auth_status",
            "common_auth_status",
            "contract_auth_stat"
    };

    /**
     * When non-null, this replaces the id:CSZ label.
     */
    private String mOverrideLabel = null;

    @Override
    public String getId() {
        return getString("id");
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<RowComment> getComments() {
        return (List<RowComment>) getChildRows().get("comments");
    }

    @Override
    public void setComments(List<RowComment> comments) {
        getChildRows().put("comments", comments);
    }

    @Override
    public void addComment(RowComment c) {
        // setComments must run first; otherwise getComments() is null and this throws
        // NullPointerException.
        getComments().add(c);
    }

    @Override
    public String getCommentRowType() {
        return ROW_TYPE;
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
    public String getAddr1() {
        return getString("address1");
    }

    @Override
    public String getAddr2() {
        return getString("address2");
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

    /**
     * Unlike the other ways to get a location field, this will get the value directly from the attribute
     * extracted from the CSZ rather than from the physical address.
     * @return The city portion of the extracted CSZ.
     */
    public String getSearchCity() {
        return getString("search_city_name");
    }

    /**
     * Unlike the other ways to get a location field, this will get the value directly from the attribute
     * extracted from the CSZ rather than from the physical address.
     * @return The state portion of the extracted CSZ.
     */
    public String getSearchState() {
        return getString("search_state");
    }

    /**
     * Unlike the other ways to get a location field, this will get the value directly from the attribute
     * extracted from the CSZ rather than from the physical address.
     * @return The zip portion of the extracted CSZ.
     */
    public String getSearchZip() {
        return getString("search_zip_code");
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

    public String getCSZ() {
        StringBuilder bldr = new StringBuilder();
        // State is written only when city is present, e.g. "Dallas, TX 75201". A zip alone gives
        // "75201", and nothing at all gives "".
        if (!Util.isEmptyString(getCity())) {
            bldr.append(getCity());
            bldr.append(", ");
            bldr.append(getState());
            bldr.append(" ");
        }
        if (!Util.isEmptyString(getZip()))
            bldr.append(getZip());
        return bldr.toString();
    }

    public String getSearchCSZ() {
        StringBuilder bldr = new StringBuilder();
        // Same layout as getCSZ, built from the search_ fields.
        if (!Util.isEmptyString(getSearchCity())) {
            bldr.append(getSearchCity());
            bldr.append(", ");
            bldr.append(getSearchState());
            bldr.append(" ");
        }
        if (!Util.isEmptyString(getSearchZip()))
            bldr.append(getSearchZip());
        return bldr.toString();
    }

    @Override
    public String getLabel() {
        if (mOverrideLabel == null)
            return getString("id") + ":" + getCSZ();
        else
            return mOverrideLabel;
    }

    @Override
    public void setLabel(String label) {
        mOverrideLabel = label;
    }

    /**
     *
     * URL-encodes the specified parameters so they can be placed in the URL of an http request.
     * @param params The parameters to be included in the URL
     * @return The encoded parameters, with payee-specific fields prefixed by "drsPayee."
     */
    public static HashMap<String, String> getSearchParams(HashMap<String, String> params) {
        if (params.containsKey("csz")) {
            setCSZSearchParams(params, params.remove("csz"));
        }
        // status and rating codes are sent as their first letter only
        for (String key : new ArrayList<>(params.keySet())) {
            // The loop walks a snapshot of the keys because the map is changed while iterating.
            String value = null;
            if (key.equals("safety_rating") || key.equals("broker_auth_status") ||
                    key.equals("common_auth_status") || key.equals("contract_auth_stat")) {
                // Only the first character is kept, so the value must be non-empty. "Satisfactory"
                // becomes "S", and an empty string throws StringIndexOutOfBoundsException.
                value = params.get(key).substring(0, 1);
            } else if (key.equals("status")) {
                value = params.get(key).substring(0, 1);
            }

            try {
                if(value == null){
                    value = params.get(key);
                }
                // Every remaining value must be non-null. Spaces become "+" in the encoded
                // form.
                params.put(key, URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // The Java platform is required to support UTF-8, so this branch is not
                // expected to run.
                throw new AssertionError("UTF-8 is unknown");
            }
        }
        // The result is a new map, but the input map has already been rewritten in place, with
        // encoded values and without csz.
        HashMap<String, String>drsParams = new HashMap<>();
        for(Map.Entry<String, String> paramsEntry : params.entrySet()){
            if (Arrays.asList(drsPAYEE_FIELDS).contains(paramsEntry.getKey())) {
                // For example, "status" is sent as "drsPayee.status".
                drsParams.put("drsPayee."+paramsEntry.getKey(), paramsEntry.getValue());
            }
            else {
                drsParams.put(paramsEntry.getKey(), paramsEntry.getValue());
            }
        }
        return drsParams;
    }

    /**
     * Parses a CSZ string and adds its components with appropriate attributes to the provided map of parameters.
     * If parsing of the CSZ fails, no components will be added to the map.
     * @param params A map of existing parameters to which to add the CSZ component values.
     * @param csz The value in the CSZ search box.
     * @return the same map with city name, state, and/or zip added.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static HashMap<String, String> setCSZSearchParams(HashMap<String, String> params, String csz) {
        // A null parse result adds nothing. Only components the parser found are added, under
        // city, state and zip_code.
        Map addressParts = AddressStringParser.parseAddress(csz);
        if (addressParts != null) {
            if (addressParts.containsKey(AddressStringParser.AddressComponent.CITY))
                ((HashMap) params).put("city", addressParts.get(AddressStringParser.AddressComponent.CITY));
            if (addressParts.containsKey(AddressStringParser.AddressComponent.STATE))
                ((HashMap) params).put("state", addressParts.get(AddressStringParser.AddressComponent.STATE));
            if (addressParts.containsKey(AddressStringParser.AddressComponent.ZIP))
                ((HashMap) params).put("zip_code", addressParts.get(AddressStringParser.AddressComponent.ZIP));
        }
        return params;
    }

    /**
     * Position 0 stands for empty or unrecognised codes. N, C, S and U take 1 to 4.
     */
    public static int getSafetyRatingIndex(String safetyRating) {
        if (Util.isEmptyString(safetyRating)) return 0;
        switch(safetyRating){
            case "N":
                return 1;
            case "C":
                return 2;
            case "S":
                return 3;
            case "U":
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Same mapping as getPayeeStatusIndex: A=1, I=2, N=3, anything else 0.
     */
    public static int getAuthStatusIndex(String authStatusCode) {
        if (Util.isEmptyString(authStatusCode)) return 0;
        switch (authStatusCode) {
            case "A":
                return 1;
            case "I":
                return 2;
            case "N":
                return 3;
            default:
                return 0;
        }
    }

    public static int getPayeeStatusIndex(String statusCode) {
        if (Util.isEmptyString(statusCode)) return 0;
        switch (statusCode) {
            case "A":
                return 1;
            case "I":
                return 2;
            case "N":
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public Object clone() {
        RowPayee payee = new RowPayee();

        if (mDataFormatter != null) payee.mDataFormatter = mDataFormatter;
        if (!Util.isEmptyString(getTableName())) payee.setTableName(getTableName());
        if (!Util.isEmptyString(getPrimaryKeyField())) payee.setPrimaryKeyField(getPrimaryKeyField());
        if (!Util.isEmptyString(getDescriptionField())) payee.setDescriptionField(getDescriptionField());

        // The override label is not copied, so the clone labels itself from id and CSZ. Child rows
        // are shared by reference.
        payee.getValues().putAll(this.getValues());

        if (this.getChildRows().size() > 0) {
            payee.getChildRows().putAll(this.getChildRows());
        }

        return payee;
    }
}
