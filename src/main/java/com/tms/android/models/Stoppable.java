/*
 * Marks a serializable object that can supply its list of stops.
 */
package com.tms.android.models;

import java.io.Serializable;
import java.util.List;

public interface Stoppable extends Serializable {
	List<RowStop> getStops();

}
