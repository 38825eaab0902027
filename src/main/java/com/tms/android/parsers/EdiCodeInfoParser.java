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
 * Reads <row> children of a <list> root as code rows.
 */
public class EdiCodeInfoParser implements XmlParseable {
    private RootElement mRootElement = new RootElement("list");
    private Element mElement = mRootElement.getChild("row");

    @Override
    public List<TableRow> parseDataSet(String xml) {
        final List<TableRow> codes = new ArrayList<TableRow>();
        final TableRow code = new TableRow();
        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Each row is keyed by standard_code, with description as its description field.
                code.setPrimaryKeyField("standard_code");
                code.setDescriptionField("description");
                for (int i = 0; i < attributes.getLength(); i++)
                    code.put(attributes.getQName(i), attributes.getValue(i));
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Stored as a clone because one row instance is reused for every element.
                codes.add((TableRow)code.clone());
            }
        });

        // Parse errors are only printed; codes finished before the error are returned.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e){
            e.printStackTrace();
        }
        return codes;
    }
}
