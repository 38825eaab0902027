package com.tms.android.parsers;

import java.util.List;

/**
 * A parser that reads a server XML reply into a list of rows. Implementations narrow the element
 * type, e.g. CustomerParser returns List&lt;RowCustomer&gt;.
 */
public interface XmlParseable {

    List<?> parseDataSet(String xml);
}
