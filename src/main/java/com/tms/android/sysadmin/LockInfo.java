package com.tms.android.sysadmin;

import android.util.Log;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lock record filled by LockInfoParser and posted back through toXml to clear a lock.
 */
public class LockInfo implements Cloneable, Serializable {

    /** Generated Serial Version UID */
    private static final long serialVersionUID = 2531110577088184377L;
    private String mLockType;
    private String mLockId;
    private String mUserId;
    private List<String> mLockList = new ArrayList<String>();
    private Date mLockDate;
    private DataFormatter mDataFormatter = new DataFormatter();

    public String getLockType() {
        return mLockType;
    }

    public void setLockType(String lockType) {
        this.mLockType = lockType;
    }

    public String getLockId() {
        return mLockId;
    }

    public void setLockId(String lockId) {
        this.mLockId = lockId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * Returns the live list, not a copy, so changes to it show up in toXml.
     */
    public List<String> getLockList() {
        return mLockList;
    }

    public void setLockList(ArrayList<String> lockList) {
        this.mLockList = lockList;
    }

    public Date getLockDate() {
        return mLockDate;
    }

    public void setLockDate(Date lockDate) {
        this.mLockDate = lockDate;
    }

    public void setLockDate(String dateString) {
        mLockDate = mDataFormatter.dateConvert(dateString);
    }

    public String getLockDateString() {
        return mDataFormatter.dateOutConvert(mLockDate, false);
    }

    /**
     * Copies this object.
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() {
        try {
            // Shallow copy: the clone shares mLockList, mLockDate and mDataFormatter with this
            // object. The class implements Cloneable, so the catch below is never reached.
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            Log.e(Util.getTag(), "Unable to clone lock record.");
            return null;
        }
    }

    /**
     * Writes only the lock type and each lock list entry; id, user and date are left out. A null
     * type is appended as the text "null". Example: type A with list [x<y] gives <lockInfo
     * lockType="A"> <lockList>x&lt;y</lockList> </lockInfo>.
     */
    public String toXml(){
        StringBuilder builder = new StringBuilder();
        builder.append("<lockInfo ");
        builder.append("lockType=\"");
        builder.append(escapeXml(mLockType));
        builder.append("\"> ");

        for(String lock : mLockList) {
            builder.append("<lockList>");
            builder.append(escapeXml(lock));
            builder.append("</lockList>");
        }

        builder.append(" </lockInfo>");

        return builder.toString();
    }

    /** Escapes characters that are special in XML text and attribute values. */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // "&" must be replaced first, or the entities added after it would be escaped again ("<"
        // would end up as "&amp;lt;").
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
