/*
 * Parses a document whose root is drs_payee_equip into a single row of the root's attributes. The
 * start listener builds a fresh row in mTableRow, and the end listener stores it in a local list
 * whose first entry is returned.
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

public class EquipPrefParser {

    private RootElement mRootElement;
    private Element mElement;
    private TableRow mTableRow;

    /**
     * Main Constructor
     */
    public EquipPrefParser() {

        mRootElement = new RootElement("drs_payee_equip");

        // The root itself is the element of interest, so the listeners go on the root rather than
        // on a child.
        mElement = mRootElement;

    }

    /**
     * @param xml
     * @return The first parsed TableRow, or null when the XML could not be parsed
     */
    public TableRow parseDataSet(String xml) {

        final List<TableRow> rows = new ArrayList<>();

        mElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {

                // A new row is made at each start instead of clearing a shared one, so it can be
                // stored without a clone.
                mTableRow = new TableRow();

                for (int i = 0; i < attributes.getLength(); i++) {
                    mTableRow.put(attributes.getQName(i), attributes.getValue(i));
                }

            }

        });

        mElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                rows.add(mTableRow);
            }

        });

        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Returns null when no row was collected.
        return rows.isEmpty() ? null : rows.get(0);

    }

}
