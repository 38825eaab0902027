/*
 * Turns driver_extra_pay XML into TableRow objects. The query type given to the constructor
 * chooses the shape: every driver_extra_pay under a list root, or a single driver_extra_pay
 * document root. parseDataSet attaches android.sax listeners to the chosen element. The start
 * listener builds a row from the element's attributes, and the end listener appends a clone of it.
 * In detail mode, the ends of the driver, payee, users and deduct_code children each run a
 * separate parser over the same XML string and attach that parser's first result to the current
 * row.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.lib.Util;
import com.tms.android.models.RowDriver;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parser for driver Extra pays, supports list and detail
 *
 */
public class DriverExtraPayParser {

    /**
     * The constructor treats every value except DRIVER_EXTRA_PAY_LIST as the detail layout, but
     * parseDataSet adds child handling only when the value equals DRIVER_EXTRA_PAY_DETAIL.
     */
    private int mQueryType;
    public static final int DRIVER_EXTRA_PAY_LIST   =   0;
    public static final int DRIVER_EXTRA_PAY_DETAIL =   1;


    private RootElement mRootElement;
    /**
     * The element whose attributes become rows; in detail mode it is the root element itself.
     */
    private Element mElement;

    public DriverExtraPayParser(int queryType) {
        this.mQueryType = queryType;
        if(this.mQueryType == DRIVER_EXTRA_PAY_LIST){
            mRootElement = new RootElement("list");
            mElement = mRootElement.getChild("driver_extra_pay");
        }else {
            mRootElement = new RootElement("driver_extra_pay");
            mElement = mRootElement;
        }
    }

    public List<TableRow> parseDataSet(final String xml){
        final List<TableRow> earnings = new ArrayList<TableRow>();
        // A one-slot array lets the anonymous listeners put a new row in place for each element
        // while the captured reference stays final.
        final TableRow[] row = { new TableRow() };
        // These child handles are created for both layouts, but they only get listeners in detail
        // mode.
        Element driverNode = mElement.getChild("driver");
        Element payeeNode = mElement.getChild("payee");
        Element deductCodeNode = mElement.getChild("deduct_code");
        Element enteredByNode = mElement.getChild("users");

        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                row[0] = new TableRow();
                for (int i = 0; i < attributes.getLength(); i++) {
                    row[0].put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });
        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Each element's attributes are collected in a fresh row, and each finished
                // element is stored as a clone.
                earnings.add((TableRow) row[0].clone());
            }
        });

        // Android SAX fires a child's end before its parent's end, so every child row attached
        // below is already in place when the parent's end listener clones the row.
        if(mQueryType == DRIVER_EXTRA_PAY_DETAIL){
            //child element handling
            driverNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end()
                {
                    // The nested parser reads the whole XML again from the start, looking only at
                    // driver_extra_pay/driver. The driver is kept only when the first result has a
                    // non-empty id.
                    DriverParser parser = new DriverParser(DriverParser.DRIVER_EXTRA_PAY_DETAIL, "driver");
                    List<RowDriver> drivers = parser.parseDataSet(xml);
                    if(drivers.size() > 0 && !Util.isEmptyString(drivers.get(0).getId()))
                        row[0].getChildRows().put("driver", drivers.get(0));

                }
            });
            payeeNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // The payee's first row is stored under the key carrier, not payee.
                    PayeeParser parser =   new PayeeParser(PayeeParser.DRIVER_EXTRA_PAY_DETAIL);
                    List<?> payees = parser.parseDataSet(xml);
                    if(payees.size() > 0)
                        row[0].getChildRows().put("carrier", payees.get(0));

                }
            });
            enteredByNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // The users child becomes the enteredByUser entry; only the first user found
                    // is kept.
                    UserParser parser = new UserParser(UserParser.DRIVER_EXTRA_PAY_DETAIL);
                    List<?> users = parser.parseDataSet(xml);
                    if(users.size() > 0)
                        row[0].getChildRows().put("enteredByUser", users.get(0));

                }
            });
            deductCodeNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    DeductCodeParser parser = new DeductCodeParser(DeductCodeParser.DRIVER_EXTRA_PAY_DETAIL);
                    List<?> codes = parser.parseDataSet(xml);
                    if(codes.size() > 0)
                        row[0].getChildRows().put("deductCode", codes.get(0));

                }
            });
        }

        // A parse exception is only printed, so the caller gets the rows completed before the
        // failure, possibly an empty list.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return earnings;
    }
}
