/*
 * Reads a mobile_move_pin XML document into a list of TableRow objects holding the root element's
 * attributes. The no-argument constructor selects the one handled query type, detail, where the
 * root element itself is the matched element. parseDataSet wires listeners to that element and
 * runs the android.sax parse.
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

public class MobileMovePinParser {

    public static final int MOBILE_MOVE_PIN_DETAIL = 1;

    private int mQueryType;
    private RootElement mRootElement;
    private Element mElement; // mobile_move_pin

    public MobileMovePinParser() {
        this(MOBILE_MOVE_PIN_DETAIL);
    }

    /**
     * Only MOBILE_MOVE_PIN_DETAIL sets up the root and matched element.
     */
    public MobileMovePinParser(int qt) {
        mQueryType = qt;

        switch (mQueryType) {
            case MOBILE_MOVE_PIN_DETAIL:
                mRootElement = new RootElement("mobile_move_pin");
                mElement = mRootElement;
                break;
        }
    }

    public List<TableRow> parseDataSet(String xml) {
        final TableRow mobileMovePin = new TableRow();
        final List<TableRow> movePins = new ArrayList<>();

        mElement.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // The row is not cleared before filling; because the matched element is the root,
                // this runs once per parse on a freshly created row.
                for (int i = 0; i < attributes.getLength(); i++) {
                    mobileMovePin.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            public void end() {
                // The result normally holds a single row, cloned when the root element closes.
                movePins.add((TableRow) mobileMovePin.clone());
            }
        });

        // Failures are printed and swallowed; a document that breaks before the root closes yields
        // an empty list.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }


        return movePins;
    }
}
