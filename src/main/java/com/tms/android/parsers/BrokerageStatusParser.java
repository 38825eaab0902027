/*
 * Reads brokerage_status elements that are direct children of a list or movement root into
 * TableRow objects keyed by "id", with "descr" as the description.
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

// Parses brokerage statuses from a list or from a movement
public class BrokerageStatusParser {
    private RootElement mRootElement;
    private Element mElement;

    public BrokerageStatusParser(boolean isList) {
        // isList only picks the root name; status elements are read the same way under either
        // root.
        mRootElement = isList ? new RootElement("list") : new RootElement("movement");
        mElement = mRootElement.getChild("brokerage_status");
    }

    public List<TableRow> parseDataSet(String xml) {
        final List<TableRow> codes = new ArrayList<TableRow>();
        // The single row is reused across elements and cleared at each start, and each end stores
        // a clone of its current state.
        final TableRow row = new TableRow();

        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                row.clear();
                for (int i = 0; i < attributes.getLength(); i++) {
                    // The key and description fields are set inside the attribute loop, so a
                    // status with no attributes does not set them on this start.
                    row.setPrimaryKeyField("id");
                    row.setDescriptionField("descr");
                    row.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                codes.add((TableRow) row.clone());
            }
        });

        // A parse error is printed, and the statuses read before it are returned.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return codes;
    }
}
