/*
 * Reads a single avail_tract_detail element into a TableRow of its attributes and attaches the
 * contacts ContactParser finds in the same XML under the "contacts" child key. mTableRow is the
 * state the three listeners share: the start listener creates it, the contact listener adds to it
 * and the end listener stores it.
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

public class AvailableTractorParser {
    private RootElement mRootElement = new RootElement("avail_tract_detail");
    private Element mElement = mRootElement;
    private TableRow mTableRow;

    public TableRow parseDataSet(final String xml) {
        final List<TableRow> tractors = new ArrayList<TableRow>();
        Element contactElement = mElement.getChild("contact");

        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                mTableRow = new TableRow();

                for (int i = 0; i < attributes.getLength(); i++)
                    mTableRow.put(attributes.getQName(i), attributes.getValue(i));
            }
        });

        // Fires at the end of every contact element; each run parses the whole XML again and
        // replaces the "contacts" entry with the full list, so the result of the last run stays.
        contactElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                ContactParser parser = new ContactParser(true, "avail_tract_detail");
                List<TableRow> contacts = parser.parseDataSet(xml);
                mTableRow.getChildRows().put("contacts", contacts);
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                tractors.add(mTableRow);
            }
        });

        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If parsing fails before the root element closes, the list is empty and null is returned.
        return tractors.isEmpty() ? null : tractors.get(0);
    }
}
