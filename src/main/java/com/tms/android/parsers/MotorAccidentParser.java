/*
 * Builds RowMotorAccident rows from motoraccident elements, either a lone root element or the
 * children of a list root, copying each element's attributes into a row. When a comments child
 * element closes, a CommentParser reparses the whole XML string, and its result is attached to the
 * accident being built. Each accident is cloned into the result list when its element ends.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowMotorAccident;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class MotorAccidentParser implements XmlParseable {

    public static final int ACCIDENT_LIST = 0;
    public static final int ACCIDENT_DETAIL = 1;

    private RootElement mRootElement;
    private Element mElement; // motoraccident

    /**
     * Any value other than ACCIDENT_LIST, including unknown ones, falls through to the detail
     * layout.
     */
    public MotorAccidentParser(int qT) {

        switch (qT) {
            case ACCIDENT_DETAIL:
            default:
                mRootElement = new RootElement("motoraccident");
                mElement = mRootElement;
                break;
            case ACCIDENT_LIST:
                mRootElement = new RootElement("list");
                mElement = mRootElement.getChild("motoraccident");
                break;
        }
    }


    @Override
    public List<RowMotorAccident> parseDataSet(final String xml) {

        // A one-element array lets the listeners replace the current accident, because captured
        // locals cannot be reassigned.
        final RowMotorAccident[] accident = { new RowMotorAccident() };
        final List<RowMotorAccident> accidents = new ArrayList<>();
        // comments is resolved as a child of each matched motoraccident element.
        Element comment = mElement.getChild("comments");

        mElement.setStartElementListener(new StartElementListener() {
            public void start(Attributes attributes) {
                accident[0] = new RowMotorAccident();
                for (int i = 0; i < attributes.getLength(); i++) {
                    accident[0].put(attributes.getQName(i), attributes.getValue(i));
                }
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            public void end() {
                accidents.add((RowMotorAccident) accident[0].clone());
            }
        });

        comment.setEndElementListener(new EndElementListener() {
            public void end() {
                CommentParser cP = new CommentParser("motoraccident");
                // The sub-parser receives the full document, not only this comments element. Its
                // result is set on accident[0] before the enclosing element's end clones it.
                accident[0].setComments(cP.parseDataSet(xml));
            }
        });

        // Errors are only printed; accidents whose elements had already ended stay in the returned
        // list.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return accidents;
    }


}
