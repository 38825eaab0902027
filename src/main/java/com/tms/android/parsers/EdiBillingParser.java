/*
 * Reads edi_billing XML into RowEdiBilling rows, either every edi_billing under a list root or a
 * single edi_billing root. parseDataSet keeps one working bill and working holders for its
 * profile, other charges, map errors and stops. The bill's start listener resets them all, the
 * child listeners fill them, and the bill's end listener copies the lists into the bill's child
 * rows before storing a clone. Detail mode also records the customer, plus the batch history
 * obtained from a separate parse of the whole XML.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.ElementListener;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowEdiBilling;
import com.tms.android.models.RowEdiStop;
import com.tms.android.models.RowOtherChargeEdi;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class EdiBillingParser implements XmlParseable {

    /**
     * The constructor treats any value except EDI_BILING_LIST as the detail layout, but
     * parseDataSet adds customer and batch history handling only for EDI_BILLING_DETAIL.
     */
    public static final int EDI_BILING_LIST         =  0;
    public static final int EDI_BILLING_DETAIL      =  1;

    int queryType;
    RootElement root;
    Element billingNode ;
    /**
     * Assigned in parseDataSet, not in the constructor.
     */
    Element profileNode;

    public EdiBillingParser(int queryType){
        this.queryType = queryType;
        if(this.queryType == EDI_BILING_LIST){
             root = new RootElement("list");
            billingNode  = root.getChild("edi_billing");
        }else {
            root = new RootElement("edi_billing");
            billingNode  = root;
        }
    }

    @Override
    public List<TableRow> parseDataSet(final String xml) {

        final RowEdiBilling bill = new RowEdiBilling();
        final List<TableRow> bills = new ArrayList<TableRow>();

        final RowCustomer customer = new RowCustomer();

        final TableRow profile = new TableRow();

        final RowOtherChargeEdi otherChargeEdi =  new RowOtherChargeEdi();

        final RowEdiStop rowEdiStop = new RowEdiStop();

        Element customerNode = billingNode.getChild("customer");

        Element mapErrorNode = billingNode.getChild("edi_map_error");

        Element stopNode = billingNode.getChild("edi_stop");
        // Each working list holds the children of the current bill only; all of them are emptied
        // at the next bill start.
        final List<RowEdiStop> ediStops = new ArrayList<RowEdiStop>();

        final TableRow ediMapError = new TableRow();
        final List<TableRow> mapErrors = new ArrayList<TableRow>();

        Element chargeNode = billingNode.getChild("other_charge_edi");
        final List<RowOtherChargeEdi> charges  =  new ArrayList<RowOtherChargeEdi>();

        billingNode.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Every per-bill holder is reset here, so a bill never starts with the previous
                // bill's charges, map errors, stops or profile attributes.
                bill.clear();

                charges.clear();

                profile.clear();

                mapErrors.clear();

                ediStops.clear();

                for (int i = 0; i < attributes.getLength(); i++) {
                    bill.put(attributes.getQName(i), attributes.getValue(i));
                }
            }

            @Override
            public void end() {

                // new ArrayList copies make each stored bill keep its own children after the
                // shared lists are cleared at the next bill start. All three keys are set, even
                // when a list is empty.
                bill.getChildRows().put("other_charge_edi", new ArrayList<RowOtherChargeEdi>(charges));

                bill.getChildRows().put("edi_map_error", new ArrayList<TableRow>(mapErrors));

                bill.getChildRows().put("edi_stop", new ArrayList<RowEdiStop>(ediStops));


                bills.add((RowEdiBilling) bill.clone());
            }
        });

        profileNode = billingNode.getChild("edibilling_profile");
        profileNode.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {

                // The profile row is not cleared at its own start, only at the bill start, so its
                // attributes accumulate within one bill.
                for (int i = 0; i < attributes.getLength(); i++) {
                    profile.put(attributes.getQName(i), attributes.getValue(i));
                }
            }

            @Override
            public void end() {
                // The profile's clone() result is stored, keyed edibilling_profile.
                bill.getChildRows().put("edibilling_profile", profile.clone());
            }
        });

        chargeNode.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {
                otherChargeEdi.clear();
                for (int i = 0; i < attributes.getLength(); i++) {
                    otherChargeEdi.put(attributes.getQName(i), attributes.getValue(i));
                }
            }

            @Override
            public void end() {

                // Charges are appended in document order; the list is copied into the bill at the
                // bill's end.
                charges.add((RowOtherChargeEdi) otherChargeEdi.clone());
            }
        });

        mapErrorNode.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {

                ediMapError.clear();

                for (int i = 0; i < attributes.getLength(); i++) {
                    ediMapError.put(attributes.getQName(i), attributes.getValue(i));
                }
            }

            @Override
            public void end() {

                mapErrors.add((TableRow) ediMapError.clone());
            }
        });

        stopNode.setElementListener(new ElementListener() {
            @Override
            public void start(Attributes attributes) {

                rowEdiStop.clear();

                for (int i = 0; i < attributes.getLength(); i++) {
                    rowEdiStop.put(attributes.getQName(i), attributes.getValue(i));
                }
            }

            @Override
            public void end() {
                // Stops follow the same pattern: one working row, refilled per element and
                // appended as a clone.
                ediStops.add((RowEdiStop) rowEdiStop.clone());
            }
        });



        if (queryType == EDI_BILLING_DETAIL) {

            // The batch history handle exists only in detail mode, and it gets only an end
            // listener.
            Element batchHistoryNode = billingNode.getChild("edi_batch_history");


            customerNode.setElementListener(new ElementListener() {
                @Override
                public void start(Attributes attributes) {
                    customer.clear();
                    for (int i = 0; i < attributes.getLength(); i++) {
                        customer.put(attributes.getQName(i), attributes.getValue(i));
                    }
                }

                @Override
                public void end() {
                    bill.getChildRows().put("customer", customer);
                }
            });

            batchHistoryNode.setEndElementListener(new EndElementListener() {
                @Override
                public void end() {
                    // A separate BatchHistoryParser pass over the whole XML supplies the history.
                    // It is attached under batchHistoryRecords only when at least one record is
                    // found.
                    BatchHistoryParser parser = new BatchHistoryParser(BatchHistoryParser.BILLING_TYPE);
                    List<TableRow> history = parser.parseDataSet(xml);
                    if (history.size() > 0)
                        bill.getChildRows().put("batchHistoryRecords", history);
                }
            });


        }

        // A parse error is printed, and bills already ended are returned.
        try {
            Xml.parse(xml, root.getContentHandler());
        } catch (Exception e){
            e.printStackTrace();
        }

        return bills;
    }
}
