/*
 * Turns an XML string into a list of TableRow objects, one per order_post_hist element, each
 * holding that element's attributes as name-value pairs. The constructor picks the element to
 * match: the order_post_hist children of a list root, or the root itself. parseDataSet then binds
 * start and end listeners to that element and runs the android.sax parse. One reused row is filled
 * at each element start and copied into the result at each element end.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MobileMessageParser {

    public static final int MOBILE_MESSAGE_LIST = 0;
    public static final int MOBILE_MESSAGE_DETAIL = 1;

    private RootElement mRootElement;
    private Element mElement; // order_post_hist

    /**
     * In list mode only order_post_hist elements directly under a list root match; in detail mode
     * the root element itself is the single record.
     */
    public MobileMessageParser(int qt) {
        switch (qt) {
            case MOBILE_MESSAGE_LIST:
                mRootElement = new RootElement("list");
                mElement = mRootElement.getChild("order_post_hist");
                break;
            case MOBILE_MESSAGE_DETAIL:
                mRootElement = new RootElement("order_post_hist");
                mElement = mRootElement;
                break;
        }
    }

    public List<TableRow> parseDataSet(String xml) {
        final TableRow message = new TableRow();
        final List<TableRow> messages = new ArrayList<>();

        mElement.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // Clearing first keeps the previous element's attributes out of this one.
                message.clear();
                for (int i = 0; i < attributes.getLength(); i++) {
                    message.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            public void end() {
                // A clone is stored because the shared row is cleared and refilled at the next
                // start.
                messages.add((TableRow) message.clone());
            }
        });

        // Parse errors are only printed, so the caller gets the rows finished before the failure,
        // possibly none.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return messages;
    }
}
