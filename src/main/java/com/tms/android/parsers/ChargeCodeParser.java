/*
 * Reads charge_code elements into TableRow objects keyed by "id", with "descr" as the description,
 * either a single code as the root or many under a list root.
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

public class ChargeCodeParser {
    public static int LIST = 0;
    public static int DETAIL = 1;

    private RootElement mRootElement;
    private Element mElement;

    public ChargeCodeParser(int detailOrList) {
        // Only DETAIL selects the single-code layout; LIST and any other value use the list
        // layout, so 0 and 5 both read a list.
        if (detailOrList == DETAIL) {
            mRootElement = new RootElement("charge_code");
            mElement = mRootElement;
        } else {
            mRootElement = new RootElement("list");
            mElement = mRootElement.getChild("charge_code");
        }
    }

    public List<TableRow> parseDataSet(String xml) {
        final List<TableRow> codes = new ArrayList<TableRow>();
        final TableRow code = new TableRow();

        mElement.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                // The key and description fields are set at every start, before clear empties the
                // row of the previous code's values.
                code.setPrimaryKeyField("id");
                code.setDescriptionField("descr");
                code.clear();

                for (int i = 0; i < attributes.getLength(); i++)
                    code.put(attributes.getQName(i), attributes.getValue(i));
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            public void end() {
                codes.add((TableRow) code.clone());
            }
        });

        // A parse error is printed, and the codes read so far are returned.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return codes;
    }
}
