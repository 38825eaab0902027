package com.tms.android.models;

import java.util.List;

/** Implement this interface on models that can contain
 * an orders child array.
 */
public interface Orderable {

	/**
	 * Returns the order rows held as children of the model.
	 */
	public List<RowOrders> getOrders();
}
