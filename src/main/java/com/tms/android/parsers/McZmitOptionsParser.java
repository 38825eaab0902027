/*
 * Reads mc_zmit_options elements under a metadata root into TableRows, each carrying its nested
 * mc_form rows. Option and form attributes are copied into two reused rows. Forms collect into a
 * shared list that is reset at each option's start and copied onto the option under "mcForms" at
 * its end, after which the option is cloned into the result.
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

public class McZmitOptionsParser {

    private RootElement mRootElement;
    private Element mElement;


    /**
     * Constructor to specify the XML root node and the child node
     *
     */
    public McZmitOptionsParser() {
        mRootElement = new RootElement("metadata");
        mElement = mRootElement.getChild("mc_zmit_options");
    }

    /**
     * Parse the XML Data
     *
     * @param xml
     *
     * @return
     */
    public List<TableRow> parseDataSet(final String xml) {
        final TableRow mcZmitOption = new TableRow();
        final List<TableRow> mcZmitOptions = new ArrayList<TableRow>();

        Element mcForm = mElement.getChild("mc_form");
        final TableRow mcFormRow = new TableRow();
        final List<TableRow> mcForms = new ArrayList<TableRow>();

        //Set the listeners for the start and end of an XML element
        mElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                mcZmitOption.clear();
                // Resetting here keeps the forms of an earlier option from being attached to this
                // one.
                mcForms.clear();
                for(int i = 0; i < attributes.getLength(); i++){
                    mcZmitOption.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        // The form list is copied into a new ArrayList before the option is cloned; the shared
        // list is cleared at the next option's start, so storing it directly would empty the forms
        // of every stored option.
        mElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // Put in our child McForm rows
                mcZmitOption.getChildRows().put("mcForms", new ArrayList<TableRow>(mcForms));

                mcZmitOptions.add((TableRow)mcZmitOption.clone());
            }
        });

        mcForm.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attributes) {
                mcFormRow.clear();
                for(int i = 0; i < attributes.getLength(); i++){
                    mcFormRow.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        mcForm.setEndElementListener(new EndElementListener() {
            public void end() {
                // Cloned because the same form row is cleared and refilled for the next mc_form.
                mcForms.add((TableRow) mcFormRow.clone());
            }
        });

        // Errors are only printed; options completed before the failure are returned.
        try {
            /* Parse the XML */
            Xml.parse(xml, mRootElement.getContentHandler());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return mcZmitOptions;
    }
}
