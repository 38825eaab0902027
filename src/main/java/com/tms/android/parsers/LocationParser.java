/*
 * Turns an XML string into a list of RowLocation records using Android's SAX element listeners.
 * The constructor fixes which element holds a record, for one of three layouts. parseDataSet then
 * registers listeners on that element and its children and runs a single parse. Each record's
 * attributes are copied into one shared row, which is cloned into the result when the element
 * closes. Nested customer, contact, comments and salesperson data is not read from the event
 * stream: at the matching end tag the whole input string is parsed again by a dedicated parser,
 * and its result is attached to the current row.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowLocation;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class LocationParser implements XmlParseable {
    public static final int LOCATION_LIST = 0;
    public static final int LOCATION_DETAILS = 1;
    public static final int DRIVER_DETAILS = 2;

    private RootElement mRootElement;
    private Element mElement;
    private int mQueryType;

    /**
     * queryType must be one of the three constants; any other value leaves both element fields
     * null, and parseDataSet then fails on its first getChild call, before the try block.
     */
    public LocationParser(int queryType) {
        mQueryType = queryType;
        switch (queryType) {
            case LOCATION_LIST:
                mRootElement = new RootElement("list");
                mElement = mRootElement.getChild("location");
                break;
            case LOCATION_DETAILS:
                mRootElement = new RootElement("location");
                // In detail mode the root itself is the record, so the document holds one location
                // and its children are looked up directly on the root.
                mElement = mRootElement;
                break;
            case DRIVER_DETAILS:
                mRootElement = new RootElement("driver");
                // In the driver layout the location is a child of a driver root element.
                mElement = mRootElement.getChild("location");
        }
    }

    @Override
    public List<RowLocation> parseDataSet(final String xml) {
        final List<RowLocation> locs = new ArrayList<RowLocation>();
        // One RowLocation collects every record; it is cleared at each start. Each finished record
        // is added to the list as a clone of it.
        final RowLocation loc = new RowLocation();

        //Create the Element references
        Element contact = mElement.getChild("contact");
        Element comments = mElement.getChild("comments");
        Element customer = mElement.getChild("customer");
        Element rep = mElement.getChild("salesperson");


        //Set the listeners for the XML details etc
        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                loc.clear();
                // Every attribute is stored under its qualified name, so a record's keys are
                // whatever attributes the element carries.
                for (int i = 0; i < attributes.getLength(); i++) {
                    loc.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        mElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // The clone is needed because the same row object is cleared and refilled at the
                // next record's start.
                locs.add((RowLocation) loc.clone());
            }
        });

        // At each </customer> the whole xml string is parsed again, not just this element. The
        // CustomerParser argument depends on list versus detail mode. The customer returned at the
        // position of this </customer> in the document is attached.
        final int[] custIndex = {0};
        // The counter lives in a one-element array because the anonymous listener can only capture
        // final locals, yet it must advance once per customer.
        customer.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                CustomerParser custParser;

                if (mQueryType == LOCATION_LIST) {
                    custParser = new CustomerParser(CustomerParser.LOCATION_LIST);
                } else {
                    custParser = new CustomerParser(CustomerParser.LOCATION_DETAILS);
                }

                List cust = custParser.parseDataSet(xml);
                // Example: at the third </customer> idx is 2, so the third customer from the
                // re-parse is attached; if the re-parse yields only two, this location gets no
                // customer.
                int idx = custIndex[0]++;

                if (cust.size() > idx) {
                    loc.getChildRows().put("customer", cust.get(idx));
                }
            }
        });

        //Only parse the details if on a details page
        if (mQueryType == LOCATION_DETAILS) {
            // In list and driver modes contact, comments and salesperson get no listeners, so
            // those records carry none of these children.
            contact.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    ContactParser contParser = new ContactParser(true, "location");
                    // The full contact list from the re-parse is stored, not a single entry, and
                    // it replaces any earlier value under that key.
                    loc.getChildRows().put("contacts", contParser.parseDataSet(xml));
                }
            });

            comments.setEndElementListener(new EndElementListener() {

                @Override
                public void end() {
                    CommentParser commParser = new CommentParser("location");
                    loc.setComments(commParser.parseDataSet(xml));
                }
            });

            rep.setEndElementListener(new EndElementListener() {

                @Override
                public void end() {
                    List repList = new SalespersonParser(SalespersonParser.LOCATION_DETAILS).parseDataSet(xml);
                    // Only the first salesperson the re-parse finds is kept; an empty result
                    // leaves the key unset.
                    if (repList.size() > 0)  {
                        loc.getChildRows().put("salesperson", repList.get(0));
                    }
                }
            });
        }

        // Parse errors are printed and swallowed, so the caller receives whichever records closed
        // before the failure, possibly an empty list.
        try {
			/* Parse the XML */
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locs;
    }
}
