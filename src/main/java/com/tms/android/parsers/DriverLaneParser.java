/*
 * Reads driver_lane elements into RowDriverLane rows, one per element, in document order. process
 * reuses a single row: the start listener clears it and copies in the element's attributes, and
 * the end listener appends the row's clone() result. Each stored entry therefore reflects only the
 * attributes of its own element.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowDriverLane;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Collects driver_lane elements found at metadata/users/driver/driver_lane, or under a rootTag root
 * (e.g. a driver detail). Any other nesting yields an empty list.
 */
public class DriverLaneParser extends TmsListParser<RowDriverLane> {

    private RootElement mRootElement;
    private Element mElement;

    public DriverLaneParser(){
        mRootElement = new RootElement("metadata");
        mElement = mRootElement.getChild("users").getChild("driver").getChild("driver_lane");
    }

    public DriverLaneParser(String rootTag){
        mRootElement = new RootElement(rootTag);
        mElement = mRootElement.getChild("driver_lane");
    }

    @Override
    public List<RowDriverLane> process(String xml) {
        // One working row serves both listeners for the whole call. Because it is cleared and
        // refilled at every driver_lane start, the list receives clone() results rather than this
        // object.
        final RowDriverLane row = new RowDriverLane();
        final List<RowDriverLane> lanes = new ArrayList<RowDriverLane>();

        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                row.clear();
                for (int i = 0; i < attributes.getLength(); i++){
                    row.put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                lanes.add((RowDriverLane) row.clone());
            }
        });

        // Parse errors are printed and not rethrown. The lanes list is filled as elements end, so
        // it holds whatever was finished before the error.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e){
            e.printStackTrace();
        }

        return lanes;
    }
}
