/*
 * Collects each edi_map_error element directly under an edi_order root into a TableRow. Each row
 * uses error_descr as its primary key field and holds all of the element's attributes.
 * EdiOrderParser calls it in detail mode, running it over the full order XML.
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

public class EdiMapErrorParser {

    private RootElement mRootElement;
    private Element mElement;

    public EdiMapErrorParser() {
        mRootElement = new RootElement("edi_order");
        mElement = mRootElement.getChild("edi_map_error");
    }

    public List<TableRow> parseDataSet(String xml) {
        // The start listener puts a fresh row in this slot for every error element; the initial
        // row is only a placeholder.
        final TableRow[] error = { new TableRow() };
        final List<TableRow> errors = new ArrayList<TableRow>();

        mElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                error[0] = new TableRow();
                error[0].setPrimaryKeyField("error_descr");
                for (int i = 0; i < attributes.getLength(); i++) {
                    error[0].put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                errors.add((TableRow) error[0].clone());
            }
        });

        // Failures are printed, leaving the errors gathered before them in the returned list.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errors;
    }
}
