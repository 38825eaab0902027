package com.tms.android.models;

import android.util.Log;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;

import java.io.Serializable;

/**
 * One index of an image: a numeric index type and its value, read from an index element.
 */
public class Index implements Serializable, Cloneable {
    private static final long serialVersionUID = -2770493468937121735L;
    private int mType;
    private String mValue;

    public void setType(int type) {
        this.mType = type;
    }

    public void setValue(String value) {
        this.mValue = value;
    }

    /**
     * Returns null if cloning fails.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(Util.getTag(ContextWrapper.CONTEXT), "Unable to clone image index.");
            return null;
        }
    }
}
