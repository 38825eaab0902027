/*
 * Reads handling-requirement rows from one of two document shapes chosen at construction. One
 * shape is a list root with handling_requirement children; the other is the hdr_x_fgp elements
 * under movement/orders/freight_group. Each matched element's attributes fill a scratch row that
 * is cleared at start and cloned at end. An extra __calledFromApi field records which shape was
 * parsed.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowHandlingRequirement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class HandlingRequirementParser implements XmlParseable {

    private RootElement mRootElement;
    private Element mElement;
    private int mQueryType;

    public static final int LIST_TYPE = 0;
    public static final int CHILD_TYPE = 1;

    /**
     * Main Constructor
     * 
     * @param queryType
     */
    public HandlingRequirementParser(int queryType) {

        mQueryType = queryType;

        // Only LIST_TYPE and CHILD_TYPE assign mRootElement and mElement, and parseDataSet needs
        // both of them assigned.
        if (queryType == CHILD_TYPE) {

            mRootElement = new RootElement("movement");

            Element orderNode = mRootElement.getChild("orders");

            Element freightGroupNode = orderNode.getChild("freight_group");

            mElement = freightGroupNode.getChild("hdr_x_fgp");

        } else if (queryType == LIST_TYPE) {

            mRootElement = new RootElement("list");
            mElement = mRootElement.getChild("handling_requirement");

        }

    }

    /**
     * @param xml
     * @return List<RowHandlingRequirement>
     */
    @Override
    public List<RowHandlingRequirement> parseDataSet(String xml) {

        final RowHandlingRequirement rowHandlingRequirement = new RowHandlingRequirement();
        final List<RowHandlingRequirement> handlingRequirements = new ArrayList<>();

        mElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {

                rowHandlingRequirement.clear();
                for (int i = 0; i < attrs.getLength(); i++) {
                    rowHandlingRequirement.put(attrs.getQName(i), attrs.getValue(i));
                }

            }

        });

        mElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
            	
            	// The flag is Y for the list shape and N for the child shape; for example, a
            	// parser built with CHILD_TYPE marks every row N.
            	rowHandlingRequirement.put("__calledFromApi", (mQueryType == LIST_TYPE?"Y":"N"));
            	handlingRequirements.add((RowHandlingRequirement) rowHandlingRequirement.clone());
            	
            }
            
        });

        // Errors are printed, and the rows closed before the error are returned.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return handlingRequirements;

    }
}
