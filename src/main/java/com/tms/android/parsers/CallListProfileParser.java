/*
 * Reads each call_list_profile element under a list root into a TableRow of its attributes, tagged
 * with the table name call_list_profile.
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

public class CallListProfileParser {
    private RootElement mRootElement = new RootElement("list");
    private Element mElement = mRootElement.getChild("call_list_profile");

    public List<TableRow> parseDataSet(String xml) {
        final List<TableRow> profiles = new ArrayList<TableRow>();
        final TableRow profile = new TableRow();
        // The table name is set once before parsing; each start clears and refills the same row,
        // and each end stores a clone of it.
        profile.setTableName("call_list_profile");

        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                profile.clear();

                for (int i = 0; i < attrs.getLength(); i++) {
                    profile.put(attrs.getQName(i), attrs.getValue(i));
                }
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                profiles.add((TableRow) profile.clone());
            }
        });

        // A parse error is printed, and the profiles read so far are returned.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return profiles;
    }
}
