/*
 * Reads edi_order XML into RowEdiOrder rows. EDI_ORDER_LIST and EDI_ORDER_EXPRESS both read every
 * edi_order under a list root, and EDI_ORDER_DETAIL reads a single edi_order root. In every mode
 * parseDataSet collects the order's attributes, its edi_stop children as a stops list, and its
 * customer. Detail mode also attaches other charges, users and map errors, each found by a
 * separate parser over the whole XML, plus the ediorder_profile attributes. Working objects are
 * reused across orders.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowEdiOrder;
import com.tms.android.models.RowOtherCharge;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class EdiOrderParser implements XmlParseable {

    private int mQueryType;
    /**
     * EDI_ORDER_EXPRESS and EDI_ORDER_LIST build the same list layout, and neither gets the
     * detail-only children in parseDataSet.
     */
    public static final int EDI_ORDER_EXPRESS = 0;
    public static final int EDI_ORDER_LIST = 1;
    public static final int EDI_ORDER_DETAIL = 2;

    private RootElement mRootElement;
    private Element mElement;


    public EdiOrderParser(int queryType) {
        this.mQueryType = queryType;
        if (this.mQueryType == EDI_ORDER_LIST || this.mQueryType == EDI_ORDER_EXPRESS) {
            mRootElement = new RootElement("list");
            mElement = mRootElement.getChild("edi_order");
        } else if (this.mQueryType == EDI_ORDER_DETAIL) {
            mRootElement = new RootElement("edi_order");
            mElement = mRootElement;
        }

    }

    @Override
    public List<RowEdiOrder> parseDataSet(final String xml) {
        final RowEdiOrder order = new RowEdiOrder();
        final List<RowEdiOrder> orders = new ArrayList<RowEdiOrder>();

        // One working stop and one stops list serve every order in the call.
        final RowStop stop = new RowStop();
        final List<RowStop> stops = new ArrayList<RowStop>();

        final RowCustomer customer = new RowCustomer();


        Element stopNode = mElement.getChild("edi_stop");
        Element usersNode = mElement.getChild("users");
        Element otherChargeNode = mElement.getChild("edi_other_charge");
        Element customerNode = mElement.getChild("customer");
        Element mapErrorNode = mElement.getChild("edi_map_error");
        // These handles are created in every mode. Only the customer and stop handles get
        // listeners outside detail mode.
        Element profileNode = mElement.getChild("ediorder_profile");

        final TableRow profile = new TableRow();


        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Only stops and the order are reset here. The customer is reset at its own start,
                // and the profile row is never cleared within a call.
                stops.clear();
                order.clear();
                for (int i = 0; i < attributes.getLength(); i++) {
                    order.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });
        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // The copy keeps each stored order's stops after the next order start clears the
                // shared list. The stops key is always set, possibly to an empty list.
                order.getChildRows().put("stops", new ArrayList<RowStop>(stops));
                orders.add((RowEdiOrder) order.clone());
            }
        });
        customerNode.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                customer.clear();
                for (int i = 0; i < attributes.getLength(); i++) {
                    customer.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });
        customerNode.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // The customer's clone() result is stored under customer when its element ends.
                order.getChildRows().put("customer", customer.clone());

            }
        });


        stopNode.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                stop.clear();
                for (int i = 0; i < attributes.getLength(); i++) {
                    stop.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });
        stopNode.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Stops are appended in document order and copied into the order at the order's
                // end.
                stops.add((RowStop) stop.clone());
            }
        });

        if (mQueryType == EDI_ORDER_DETAIL) {
            otherChargeNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // The whole charge list is attached under otherCharges, but only when it is
                    // non-empty.
                    OtherChargeParser parser = new OtherChargeParser(OtherChargeParser.EDI_ORDER_DETAIL);
                    List<RowOtherCharge> charges = parser.parseDataSet(xml);
                    if (charges.size() > 0)
                        order.getChildRows().put("otherCharges", charges);

                }
            });
            usersNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // Unlike the single-row children in the driver parsers, every user found is
                    // kept, as the list stored under users.
                    UserParser parser = new UserParser(UserParser.EDI_ORDER_DETAIL);
                    List<RowUsers> users = parser.parseDataSet(xml);
                    if (users.size() > 0)
                        order.getChildRows().put("users", users);

                }
            });

            mapErrorNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // EdiMapErrorParser reads edi_order/edi_map_error, which matches this detail
                    // root. The errors are attached under ediMapErrors only when at least one is
                    // found.
                    EdiMapErrorParser parser = new EdiMapErrorParser();
                    List<TableRow> errors = parser.parseDataSet(xml);
                    if (errors.size() > 0)
                        order.getChildRows().put("ediMapErrors", errors);

                }
            });

            profileNode.setStartElementListener(new StartElementListener() {
                @Override
                public void start(Attributes attributes) {
                    // Profile attributes are added to the shared row without clearing it first.
                    for (int i = 0; i < attributes.getLength(); i++) {
                        profile.put(attributes.getQName(i), attributes.getValue(i));
                    }
                }
            });

            profileNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    order.getChildRows().put("ediOrderProfile", profile.clone());
                }
            });

        }

        // Parse errors are printed, and orders already ended are returned.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return orders;
    }
}
