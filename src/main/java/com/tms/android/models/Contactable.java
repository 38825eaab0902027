/*
 * Contract for records that expose contact rows, their id and a contact row type.
 */
package com.tms.android.models;

import java.util.List;

public interface Contactable {
    List<TableRow> getContacts();

    String getId();

    String getContactRowType();
}
