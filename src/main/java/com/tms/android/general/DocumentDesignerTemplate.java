/*
 * Holds one document designer template's id and description, filled through setters and carried as
 * a Serializable. clone gives a shallow copy of both fields.
 */
package com.tms.android.general;

import android.util.Log;

import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;

import java.io.Serializable;

/**
 * A document designer template, read from a documentTemplate element (templateNumber, descr).
 */
public class DocumentDesignerTemplate implements Serializable, Cloneable {
    /**
     * A fixed stream version, so serialized templates stay readable as long as this value is
     * unchanged.
     */
    private static final long serialVersionUID = 2360717404553176029L;
    private String mId;
    private String mDescr;

    public void setId(String id) {
        this.mId = id;
    }

    public void setDescr(String descr) {
        this.mDescr = descr;
    }

    /**
     * Returns null if cloning fails.
     */
    public Object clone() {
        try {
            // Object.clone copies both String references, and because the class implements
            // Cloneable it does not throw here.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(Util.getTag(ContextWrapper.CONTEXT), "Unable to clone document template.");
            return null;
        }
    }
}
