/*
 * Reads each hdr_x_fgp element under movement/orders/freight_group into a handling-group row, and
 * gathers its handling_requirement children into a handling_requirements child list. Each
 * requirement row also receives the typed values the group row currently holds, plus a reference
 * to that group row under handling_group. One group row and one requirement row are reused as
 * scratch objects and cloned when stored. FreightGroupParser parses the whole document again
 * through this class and then filters the result by freight-group id.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowHandlingGroup;
import com.tms.android.models.RowHandlingRequirement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class HandlingGroupParser implements XmlParseable {

    private RootElement mRootElement;
    private Element mElement;

    /**
     * Main Constructor
     */
    public HandlingGroupParser() {

        mRootElement = new RootElement("movement");
        Element orderNode = mRootElement.getChild("orders");

        Element freightGroupNode = orderNode.getChild("freight_group");

        mElement = freightGroupNode.getChild("hdr_x_fgp");

    }

    /**
     * @param xml
     * @return List<RowHandlingGroup>
     */
    @Override
    public List<RowHandlingGroup> parseDataSet(String xml) {

        final RowHandlingGroup rowHandlingGroup = new RowHandlingGroup();
        final List<RowHandlingGroup> handlingGroups = new ArrayList<>();

        Element handlingRequirementNode = mElement.getChild("handling_requirement");
        final RowHandlingRequirement rowHandlingRequirement = new RowHandlingRequirement();
        final List<RowHandlingRequirement> handlingRequirements = new ArrayList<>();

        mElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {

                // Requirements from the previous group are dropped before this group's
                // requirements are collected.
                handlingRequirements.clear();

                for (int i = 0; i < attrs.getLength(); i++) {
                    rowHandlingGroup.put(attrs.getQName(i), attrs.getValue(i));
                }

            }

        });

        mElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {

                // A copy of the list is stored because handlingRequirements is cleared at the next
                // group's start.
                rowHandlingGroup.getChildRows().put("handling_requirements", new ArrayList<>(handlingRequirements));

                handlingGroups.add((RowHandlingGroup) rowHandlingGroup.clone());

            }

        });

        handlingRequirementNode.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {

                for (int i = 0; i < attrs.getLength(); i++) {
                    rowHandlingRequirement.put(attrs.getQName(i), attrs.getValue(i));
                }

                // Each typed value that the group row reports as present is copied in as a string
                // under its own key; for example, an int value of 3 becomes integer_value "3".
                // These puts run after the element's own attributes, so they replace any attribute
                // of the same name.
                if (rowHandlingGroup.hasTextValue())
                    rowHandlingRequirement.put("text_value", rowHandlingGroup.getTextValue());

                if (rowHandlingGroup.hasIntValue())
                    rowHandlingRequirement.put("integer_value", String.valueOf(rowHandlingGroup.getIntValue()));

                if (rowHandlingGroup.hasFloatValue())
                    rowHandlingRequirement.put("float_value", String.valueOf(rowHandlingGroup.getFloatValue()));

                if (rowHandlingGroup.hasDateValue())
                    rowHandlingRequirement.put("date_value", rowHandlingGroup.getDateValue().toString());

                if (rowHandlingGroup.hasTimeValue())
                    rowHandlingRequirement.put("time_value", rowHandlingGroup.getTimeValue().toString());

	            if (rowHandlingGroup.hasTimestampValue())
		            rowHandlingRequirement.put("timestamp_value", rowHandlingGroup.getTimestampValue().toString());

            }

        });

        handlingRequirementNode.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {

                // The row put here is the live scratch group row that the group's start listener
                // keeps filling, not a snapshot of it.
                rowHandlingRequirement.getChildRows().put("handling_group", rowHandlingGroup);

                handlingRequirements.add((RowHandlingRequirement) rowHandlingRequirement.clone());

            }

        });

        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return handlingGroups;

    }

}
