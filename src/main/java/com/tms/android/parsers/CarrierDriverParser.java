/*
 * Reads the attributes of a single carrier_driver root element into one TableRow. The start
 * listener creates mTableRow, the end listener adds it to a local list, and the first entry of
 * that list is returned.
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

public class CarrierDriverParser {
    private RootElement mRootElement = new RootElement("carrier_driver");
    private Element mElement = mRootElement;
    /**
     * Shared between the listeners and replaced at every start; it still holds the last row after
     * parseDataSet returns.
     */
    private TableRow mTableRow;

    public TableRow parseDataSet(String xml) {
        final List<TableRow> trx = new ArrayList<TableRow>();

        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mTableRow = new TableRow();

                for (int i = 0; i < attributes.getLength(); i++)
                    mTableRow.put(attributes.getQName(i), attributes.getValue(i));
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                trx.add(mTableRow);
            }
        });

        // A parse error is printed rather than thrown.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If parsing fails before carrier_driver closes, the list is empty and null is
        // returned.
        return trx.isEmpty() ? null : trx.get(0);
    }
}
