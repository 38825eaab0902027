/*
 * Turns alert-message XML into TableRow objects through a listener tree from Android's
 * android.sax. Each message element's attributes form a row, and the user whose id equals the
 * message's entered_by_userid is attached as a child row, found by running UserParser over the
 * same XML. The constructor fixes where message elements sit. parseDataSet registers listeners on
 * those elements before it parses, so each call replaces the listeners left by the previous call.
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

public class AlertMessageParser {
    public static final int ALERT_MESSAGE_LIST = 0;
    public static final int ALERT_MESSAGE_DETAIL = 1;

    private RootElement mRootElement;
    private Element mElement;

    /**
     * ALERT_MESSAGE_LIST expects rapid_alert_msg children under a list root; ALERT_MESSAGE_DETAIL
     * expects a single rapid_alert_msg as the root.
     */
    public AlertMessageParser(int type) {
        switch (type) {
            case ALERT_MESSAGE_LIST:
                mRootElement = new RootElement("list");
                mElement = mRootElement.getChild("rapid_alert_msg");
                break;
            case ALERT_MESSAGE_DETAIL:
                mRootElement = new RootElement("rapid_alert_msg");
                mElement = mRootElement;
                break;
        }

    }

    public List<TableRow> parseDataSet(final String xml) {
        // A fresh row is filled for every message element and cloned when that element ends.
        final TableRow[] message = { new TableRow() };
        final List<TableRow> messages = new ArrayList<TableRow>();
        // Only users elements directly inside a message trigger the nested lookup.
        Element usersElement = mElement.getChild("users");

        // The listener replaces message[0] instead of a local variable because variables captured
        // by anonymous classes must be final.
        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                message[0] = new TableRow();
                for (int i = 0; i < attributes.getLength(); i++)
                    message[0].put(attributes.getQName(i), attributes.getValue(i));
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            public void end() {
                messages.add((TableRow) message[0].clone());
            }
        });

        usersElement.setEndElementListener(new EndElementListener() {
            public void end() {
                // The nested parser reads the whole document again, and the user who entered this
                // message is attached. The users element closes before its message does, so the
                // clone carries the user.
                UserParser parser = new UserParser(UserParser.ALERT_MESSAGE_LIST);
                List<? extends TableRow> list = parser.parseDataSet(xml);

                // Every matching user is put under the same key, so the last match wins.
                for (TableRow user : list)
                    if (user.getString("id").equals(message[0].getString("entered_by_userid")))
                        message[0].getChildRows().put("enteredByUser", user);
            }
        });

        // A parse error is printed, and the messages completed before it are returned.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return messages;
    }
}
