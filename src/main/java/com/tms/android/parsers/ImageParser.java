/*
 * Builds Image objects from each image child of a list root, collecting nested index elements into
 * the image's index list. One scratch Image and one scratch Index are filled by start listeners
 * and cloned by end listeners. Index elements close before their image does, so each image's
 * indexes are in place by the time it is cloned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.Image;
import com.tms.android.models.Index;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ImageParser {
    private RootElement mRootElement;
    private Element mElement;

    /**
     * Main constructor
     */
    public ImageParser() {

        mRootElement = new RootElement("list");
        mElement = mRootElement.getChild("image");

    }

    /**
     * @param xml
     * @return List<Image>
     */
    public List<Image> parseDataSet(String xml) {

        final List<Image> images = new ArrayList<>();
        final Image image = new com.tms.android.models.Image();
        final Index index = new Index();

        final Element indexNode = mElement.getChild("index");

        mElement.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {

                // Indexes of the previous image must not carry over into this one.
                image.setIndexes(new ArrayList<Index>());

                // Each attribute is optional; an absent one is cleared so no value carries over
                // from the previous image.
                if (attrs.getValue("appId") != null) {
                    image.setAppId(attrs.getValue("appId"));
                } else {
                    image.setAppId(null);
                }

                if (attrs.getValue("imageCount") != null) {
                    // imageCount goes through Integer.parseInt, so a non-numeric value throws out
                    // of the listener. The catch below then ends the parse, keeping only the
                    // images that had already closed.
                    image.setImageCount(Integer.parseInt(attrs.getValue("imageCount")));
                } else {
                    // An absent count is stored as 0.
                    image.setImageCount(0);
                }

                if (attrs.getValue("descr") != null) {
                    image.setDescription(attrs.getValue("descr"));
                } else {
                    image.setDescription(null);
                }

                if (attrs.getValue("scanDate") != null) {
                    image.setScanDate(attrs.getValue("scanDate"));
                } else {
                    // The cast selects the Date overload of setScanDate, because a bare null would
                    // match both it and the String overload.
                    image.setScanDate((java.util.Date) null);
                }

                if (attrs.getValue("documentTypeId") != null) {
                    image.setDocumentTypeID(attrs.getValue("documentTypeId"));
                } else {
                    image.setDocumentTypeID(null);
                }

                if (attrs.getValue("id") != null) {
                    image.setId(attrs.getValue("id"));
                } else {
                    image.setId(null);
                }

            }

        });

        mElement.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                images.add((Image) image.clone());
            }

        });

        indexNode.setStartElementListener(new StartElementListener() {

            @Override
            public void start(Attributes attrs) {
                // type must be present and numeric; a missing or non-numeric type throws from
                // parseInt and ends the parse in the catch below.
                index.setType(Integer.parseInt(attrs.getValue("type")));
                index.setValue(attrs.getValue("value"));
            }

        });

        indexNode.setEndElementListener(new EndElementListener() {

            @Override
            public void end() {
                // The index is cloned because the same Index object is refilled for the next index
                // element.
                image.getIndexes().add((Index) index.clone());
            }

        });

        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return images;

    }

}
