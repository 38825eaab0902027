/*
 * Parses callin records into RowCallin objects, either several under a list root or one as the
 * root. For a single callin, the users, driver, tractor and carrier elements each run a dedicated
 * parser over the same XML (UserParser, DriverParser, TractorParser or PayeeParser), and the first
 * row it returns is attached as a child row of the callin. These elements close before the callin
 * does, so the clone taken at its end includes them.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowCallin;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CallinParser {
    private RootElement mRootElement;
    private Element mElement;
    private boolean mIsList = false;

    /**
     * isList chooses between a list root with callin children and a callin root; it also decides
     * below whether the listeners for related records are set.
     */
    public CallinParser(boolean isList) {
        mIsList = isList;

        if (isList) {
            mRootElement = new RootElement("list");
            mElement = mRootElement.getChild("callin");
        } else {
            mRootElement = new RootElement("callin");
            mElement = mRootElement;
        }
    }

    public List<RowCallin> parseDataSet(final String xml) {
        final List<RowCallin> callins = new ArrayList<RowCallin>();
        // One row is cleared at each start and cloned at each end, so the stored callins do not
        // share state.
        final RowCallin callin = new RowCallin();

        // These are looked up as direct children of the root, which in detail mode is the callin
        // element itself.
        Element usersElement = mRootElement.getChild("users");
        Element driverElement = mRootElement.getChild("driver");
        Element tractorElement = mRootElement.getChild("tractor");
        Element carrierElement = mRootElement.getChild("carrier");

        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                callin.clear();
                for (int i = 0; i < attrs.getLength(); i++)
                    callin.put(attrs.getQName(i), attrs.getValue(i));
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                callins.add((RowCallin) callin.clone());
            }
        });

        // child elements are not parsed from a list
        if (!mIsList) {
            // Each nested parser reads the whole XML again; if it finds no row, no child entry is
            // added under that key.
            usersElement.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    UserParser parser = new UserParser(UserParser.CALLIN);
                    List<? extends TableRow> list = parser.parseDataSet(xml);

                    if (list.size() > 0)
                        callin.getChildRows().put("enteredByUser", list.get(0));
                }
            });

            driverElement.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    DriverParser parser = new DriverParser(DriverParser.CALLIN);
                    List<? extends TableRow> list = parser.parseDataSet(xml);

                    if (list.size() > 0)
                        callin.getChildRows().put("driver", list.get(0));
                }
            });

            tractorElement.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    TractorParser parser = new TractorParser(TractorParser.CALLIN);
                    List<? extends TableRow> list = parser.parseDataSet(xml);

                    if (list.size() > 0)
                        callin.getChildRows().put("tractor", list.get(0));
                }
            });

            // The carrier element is read with PayeeParser and stored under "carrier".
            carrierElement.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    PayeeParser parser = new PayeeParser(PayeeParser.CALLIN);
                    List<? extends TableRow> list = parser.parseDataSet(xml);

                    if (list.size() > 0)
                        callin.getChildRows().put("carrier", list.get(0));
                }
            });
        }

        // A parse error is printed, and the callins completed before it are returned.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return callins;
    }
}
