/*
 * Collects every edi_batch_history element of an EDI status or billing document as a TableRow of
 * its attributes, through the XmlParseable method parseDataSet.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class BatchHistoryParser implements XmlParseable {
    RootElement root;
    Element batchHistoryNode;

    public static final int STATUS_TYPE = 0;
    public static final int BILLING_TYPE = 1;

    private int transType;

    /**
     * STATUS_TYPE selects an edistatus root and BILLING_TYPE an edibilling root; with either root,
     * batches are read only as its direct children.
     */
    public BatchHistoryParser(int transType) {
        this.transType = transType;

        switch(transType) {
            case STATUS_TYPE:
                root = new RootElement("edistatus");
                break;
            case BILLING_TYPE:
                root = new RootElement("edibilling");
                break;
        }

        batchHistoryNode = root.getChild("edi_batch_history");
    }

    @Override
    public List<TableRow> parseDataSet(final String xml) {
        final List<TableRow> batches = new ArrayList<TableRow>();
        // One row is reused: start clears and refills it, and end stores a clone, so rows already
        // in the list are not changed by later batches.
        final TableRow batch = new TableRow();

        batchHistoryNode.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attrs) {
                batch.clear();
                for (int i = 0; i < attrs.getLength(); i++)
                    batch.put(attrs.getQName(i), attrs.getValue(i));
            }

            @Override
            public void end() {
                batches.add((TableRow) batch.clone());
            }
        });

        // On a parse error the stack trace is printed, and the batches read so far are returned.
        try {
            Xml.parse(xml, root.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return batches;
    }
}
