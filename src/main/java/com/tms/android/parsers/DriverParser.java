/*
 * Turns driver XML into RowDriver objects for several document shapes. The query type passed to
 * the constructor fixes the root element name and the path to the driver element; for
 * MOVEMENT_DETAIL the caller supplies the child name under movement. parseDataSet reuses one
 * RowDriver per call. The start listener clears and refills it from attributes, child listeners
 * attach related rows while the driver element is still open, and the end listener stores a clone.
 * Only DRIVER_DETAIL and METADATA add child handling, and each child handler runs another parser
 * over the complete XML string.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowDriver;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parser for drivers, supports list and detail
 *
 */
public class DriverParser implements XmlParseable {

    /**
     * Fixes the layout in the constructor and decides in parseDataSet whether child listeners are
     * installed.
     */
    private int mQueryType;
    public static final int DRIVER_LIST                     =   0;
    public static final int DRIVER_DETAIL                   =   1;
    public static final int MOVEMENT_DETAIL                 =   2;
    public static final int CALLIN                          =   3;
    public static final int DRIVER_EXTRA_PAY_DETAIL         =   4;
    public static final int TRACTOR_DETAIL                  =   5;
    public static final int TRACKING_LIST                   =   6;
    public static final int METADATA                        =   7;

    private RootElement mRootElement;
    private Element mElement;

    public DriverParser(int queryType){
        // The empty data set name matters only for MOVEMENT_DETAIL, the one case that reads it.
        this(queryType, "");
    }

    public DriverParser(int queryType, String dataSetName){
        mQueryType = queryType;
        switch (mQueryType){
            case DRIVER_LIST:
                mRootElement = new RootElement("list");
                mElement = mRootElement.getChild("driver");
                break;
            case DRIVER_DETAIL:
                // A detail document has driver as its root, so the root itself is the row element.
                mRootElement = new RootElement("driver");
                mElement = mRootElement;
                break;
            case MOVEMENT_DETAIL:
                mRootElement = new RootElement("movement");
                // For example, new DriverParser(MOVEMENT_DETAIL, "driver") reads movement/driver.
                mElement = mRootElement.getChild(dataSetName);
                break;
            case CALLIN:
                mRootElement = new RootElement("callin");
                mElement = mRootElement.getChild("driver");
                break;
            case DRIVER_EXTRA_PAY_DETAIL:
                // The dataSetName argument is not used here. DriverExtraPayParser passes "driver",
                // but this case always reads driver_extra_pay/driver.
                mRootElement = new RootElement("driver_extra_pay");
                mElement = mRootElement.getChild("driver");
                break;
            case TRACTOR_DETAIL:
                mRootElement = new RootElement("tractor");
                mElement = mRootElement.getChild("driver");
                break;
            case TRACKING_LIST:
                // Drivers in a tracking list sit under list/orders rather than directly under
                // list.
                mRootElement = new RootElement("list");
                mElement = mRootElement.getChild("orders").getChild("driver");
                break;
            case METADATA:
                mRootElement = new RootElement("metadata");
                mElement = mRootElement.getChild("users").getChild("driver");
                break;
            default:
                break;
        }
    }

    @Override
    public List<RowDriver> parseDataSet(final String xml){

        final List<RowDriver> drivers = new ArrayList<RowDriver>();
        // The same RowDriver is cleared at each driver start, so the list receives clone() results
        // rather than this object.
        final RowDriver driver = new RowDriver();

        // These handles are created for every query type, but they only get listeners in the
        // DRIVER_DETAIL and METADATA blocks.
        Element contactRowNode = mElement.getChild("contact");
        Element fleetMgrNode = mElement.getChild("users");
        Element commentsNode = mElement.getChild("comments");
        Element driverLanesNode = mElement.getChild("driver_lane");
        Element homeLocationNode = mElement.getChild("location");
        Element payeeNode = mElement.getChild("payee");


        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                driver.clear();
                for (int i = 0; i < attributes.getLength(); i++){
                    driver.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                drivers.add((RowDriver) driver.clone());
            }
        });

        // A child's end fires before the driver's end, so whatever these handlers attach is
        // present when the driver's end listener clones the row.
        if(mQueryType == DRIVER_DETAIL){
            contactRowNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    ContactParser parser = new ContactParser(true, "driver");
                    List<?> contacts = parser.parseDataSet(xml);
                    // The whole contact list is stored unconditionally, whereas the single-row
                    // children below are skipped when the nested parser finds nothing.
                    driver.getChildRows().put("contacts", contacts);
                }
            });

            fleetMgrNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    UserParser parser = new UserParser(UserParser.DRIVER_DETAIL);
                    List<?> rows = parser.parseDataSet(xml);
                    if(rows.size() > 0)
                        driver.getChildRows().put("fleetManager", rows.get(0));

                }
            });

            driverLanesNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // Passing "driver" makes the lane parser read driver/driver_lane, matching the
                    // detail root used here.
                    DriverLaneParser parser = new DriverLaneParser("driver");
                    List<?> rows = parser.parseDataSet(xml);
                    driver.getChildRows().put("driver_lane", rows);

                }
            });

            commentsNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    CommentParser parser = new CommentParser("driver");
                    // Comments go through the row's own setter rather than into the child-row map.
                    driver.setComments(parser.parseDataSet(xml));
                }
            });

            homeLocationNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    LocationParser parser = new LocationParser(LocationParser.DRIVER_DETAILS);
                    List<?> locs = parser.parseDataSet(xml);
                    if(locs.size() > 0)
                        driver.getChildRows().put("homeLocation", locs.get(0));

                }
            });
        }

        if(mQueryType == METADATA){
            fleetMgrNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    UserParser parser = new UserParser(UserParser.DRIVER_DETAIL);
                    List<?> rows = parser.parseDataSet(xml);
                    if(rows.size() > 0)
                        driver.getChildRows().put("fleetManager", rows.get(0));

                }
            });
            driverLanesNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // The no-argument lane parser expects metadata/users/driver/driver_lane, the
                    // same path METADATA uses for drivers.
                    DriverLaneParser parser = new DriverLaneParser();
                    List<?> rows = parser.parseDataSet(xml);
                    driver.getChildRows().put("driver_lane", rows);
                }
            });

            payeeNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // In metadata mode the first payee is stored under the key payee.
                    PayeeParser parser = new PayeeParser(PayeeParser.METADATA_DRIVER);
                    List<?> rows = parser.parseDataSet(xml);
                    if(rows.size() > 0)
                        driver.getChildRows().put("payee", rows.get(0));

                }
            });
        }

        // Failures are printed only. Drivers whose end tag was reached before the error are still
        // returned.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e){
            e.printStackTrace();
        }
        return drivers;
    }
}
