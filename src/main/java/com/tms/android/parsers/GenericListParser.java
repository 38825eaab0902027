/*
 * Collects rows from a list document: each child of the list root that has the name given at
 * construction becomes a row of its attributes. An optional second child name, passed on each
 * call, gives that sibling name the same start and end handling, so rows of both kinds land in one
 * list in document order. The mTableRow field holds the row being built between an element's start
 * and its end.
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

/**
 * A very generic xml parser used to parse the
 * result of a generic list query.  Very
 * minimal custom parsing
 */
public class GenericListParser {

    private RootElement mRootElement;
    private Element mElement;
    private TableRow mTableRow;

    public GenericListParser(String childName) {

        mRootElement = new RootElement("list");

        mElement = mRootElement.getChild(childName);

    }

    public List<TableRow> parseDataSet(String xml) {
        // Passing null skips the second element, so only the constructor's child name is read.
        return parseDataSet(xml, null);

    }

    public List<TableRow> parseDataSet(String xml, String childName) {

        final List<TableRow> rows = new ArrayList<>();

        mElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {

                // A new row is made at each start and stored as-is at end, so rows never share a
                // map and need no clone.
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

        // The extra element is a direct child of the list root, a sibling of mElement. For
        // example, a list root holding item and note children, with a parser built with item and
        // called with note, yields rows for both in their document order.
        if (childName != null) {
            Element childElement = mRootElement.getChild(childName);

            childElement.setStartElementListener(new StartElementListener() {

                @Override
                public void start(Attributes attributes) {

                    mTableRow = new TableRow();

                    for (int i = 0; i < attributes.getLength(); i++) {
                        mTableRow.put(attributes.getQName(i), attributes.getValue(i));
                    }

                }
            });

            childElement.setEndElementListener(new EndElementListener() {

                @Override
                public void end() {
                    rows.add(mTableRow);
                }

            });

        }

        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rows;

    }

}
