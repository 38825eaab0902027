/*
 * Describes a scanned document record: id, app id, document type id, description, image count,
 * scan date and a list of Index entries. Scan dates can be set from a Date or a string, and each
 * instance parses and formats them through its own DataFormatter.
 */
package com.tms.android.models;

import android.util.Log;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Image implements Serializable, Cloneable {
    public static final String CUSTOMER_TYPE = "C";
    public static final String PAYEE_TYPE = "P";
    public static final String TRACTOR_TYPE = "T";
    public static final String TRAILER_TYPE = "E";
    public static final String DRIVER_TYPE = "D";
    public static final String ORDER_TYPE = "O";
    public static final String LOCATION_TYPE = "L";
    public static final String MOVEMENT_TYPE = "M";
    public static final String USER_TYPE = "U";
    private static final long serialVersionUID = 4539892959937966946L;
    private String mAppId;
    private int mImageCount;
    private String mDescription;
    private Date mScanDate;
    /**
     * Starts empty. setIndexes replaces the reference without copying, so passing null there makes
     * getIndexes return null.
     */
    private List<Index> mIndexArrayList = new ArrayList<Index>();
    private DataFormatter mDataFormatter = new DataFormatter();
    private String mDocumentTypeID;
    private String mId;

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public int getImageCount() {
        return mImageCount;
    }

    public void setImageCount(int imageCount) {
        this.mImageCount = imageCount;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public Date getScanDate() {
        return mScanDate;
    }

    public String getScanDateAsString() {
        return mDataFormatter.dateOutConvert(mScanDate, true);
    }

    public void setScanDate(Date scanDate) {
        this.mScanDate = scanDate;
    }

    public void setScanDate(String scanDate) {
        this.mScanDate = mDataFormatter.dateConvert(scanDate);
    }

    public List<Index> getIndexes() {
        return mIndexArrayList;
    }

    public void setIndexes(List<Index> indexes) {
        this.mIndexArrayList = indexes;
    }

    public String getDocumentTypeID() {
        return mDocumentTypeID;
    }

    public void setDocumentTypeID(String docTypeId) {
        this.mDocumentTypeID = docTypeId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Shallow copy: the clone shares the same Index list and DataFormatter objects with the
     * original, so index changes made through one show in the other.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(Util.getTag(ContextWrapper.CONTEXT), "Unable to clone image record.");
            return null;
        }
    }

    @Override
    public String toString() {
        // The date is omitted when unset but the separating space stays. For example, no date,
        // description BOL and count 2 give " BOL (2)", and a null description prints as null.
        StringBuilder builder = new StringBuilder();
        if (mScanDate != null) {
            builder.append(mDataFormatter.dateOutConvert(mScanDate, true));
        }
        builder.append(" ").append(mDescription).append(" (").append(mImageCount).append(")");
        return builder.toString();
    }
}
