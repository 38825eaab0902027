/*
 * Address and coordinate accessors for a record that can be geocoded and mapped; coordinates and
 * label are strings and are settable.
 */
package com.tms.android.models;

import java.io.Serializable;

public interface Geocodable extends Serializable {
    String getAddr1();
    String getAddr2();
    String getCity();
    String getState();
    String getZip();
    String getLabel();
    String getLatitude();
    String getLongitude();
    void setLatitude(String latitude);
    void setLongitude(String longitude);
    void setLabel(String label);
}
