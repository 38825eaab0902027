/*
 * Reads each fuel_card under a list root into a row of its attributes, with id set as the row's
 * primary-key field. One scratch row is cleared at each card's start and cloned at its end, so the
 * returned rows are independent copies.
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

public class FuelCardParser {

    RootElement mRootElement;
    Element mElement;

    /**
     * Main Constructor
     */
    public FuelCardParser() {

        mRootElement = new RootElement("list");
        mElement = mRootElement.getChild("fuel_card");

    }

    public List<TableRow> parseDataSet(final String xml) {

        final List<TableRow> cards = new ArrayList<>();
        final TableRow card = new TableRow();

        mElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {

                // The key field is set on the scratch row at every start, so each clone is made
                // from a row that has id as its key field.
                card.setPrimaryKeyField("id");
                card.clear();

                for (int i = 0; i < attributes.getLength(); i++) {
                    card.put(attributes.getQName(i), attributes.getValue(i));
                }

            }

        });

        mElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                cards.add((TableRow) card.clone());
            }

        });

        // A parse error is printed, and the cards closed before it are still returned.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cards;

    }

}
