/*
 * Reads each row element directly under a list root into a TableRow. Each row has standard_code as
 * its primary key field and description as its description field, and gets all of the element's
 * attributes. A new row is made at each start and a clone is appended at each end, so the list
 * follows document order. A parse error is printed, and the rows finished so far are returned.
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

public class EdiCodeInfoParser implements XmlParseable {
    private RootElement mRootElement = new RootElement("list");
    private Element mElement = mRootElement.getChild("row");

    @Override
    public List<TableRow> parseDataSet(String xml) {
        final List<TableRow> codes = new ArrayList<TableRow>();
        // The slot stays empty until the first row starts; the array lets the listeners install a
        // new row per element.
        final TableRow[] code = new TableRow[1];
        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                code[0] = new TableRow();
                // The key and description field names are set before the attributes are copied, on
                // every new row.
                code[0].setPrimaryKeyField("standard_code");
                code[0].setDescriptionField("description");
                for (int i = 0; i < attributes.getLength(); i++)
                    code[0].put(attributes.getQName(i), attributes.getValue(i));
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // Stored as a clone of the row built for this element.
                codes.add((TableRow)code[0].clone());
            }
        });

        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e){
            e.printStackTrace();
        }
        return codes;
    }
}
