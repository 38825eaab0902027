/*
 * Parses carrier offers into RowCarrierOffer objects, either several under a list root or one as
 * the root. Each offer gathers its attributes, the stop elements inside it as RowStop rows under
 * "stops", and an order row from OrderParser under "order". One offer, one stop and one stop list
 * are reused across elements: the offer's start clears the offer and its stops, each stop's end
 * adds a clone, and the offer's end copies the stops and clones the offer.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowCarrierOffer;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;

public class CarrierOfferParser {
    private RootElement mRootElement;
    private Element mElement;

    public CarrierOfferParser(boolean isList) {
        if (isList) {
            mRootElement = new RootElement("list");
            mElement = mRootElement.getChild("carrier_offer");
        } else {
            mRootElement = new RootElement("carrier_offer");
            mElement = mRootElement;
        }
    }

    public List<RowCarrierOffer> parseDataSet(final String xml) {
        final List<RowCarrierOffer> rowCarrierOffers = new ArrayList<RowCarrierOffer>();
        final RowCarrierOffer rowCarrierOffer = new RowCarrierOffer();
        final Element ordersElement = mElement.getChild("orders");

        // Only stop elements directly inside an offer are collected.
        final Element stopElement = mElement.getChild("stop");
        final RowStop stop = new RowStop();
        final List<RowStop> stops = new ArrayList<RowStop>();

        mElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attrs) {
                stops.clear();
                rowCarrierOffer.clear();

                for (int i = 0; i < attrs.getLength(); i++)
                    rowCarrierOffer.put(attrs.getQName(i), attrs.getValue(i));
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            public void end() {
                // The stops are copied into a new list because the shared list is cleared at the
                // next offer's start.
                rowCarrierOffer.getChildRows().put("stops", new ArrayList<RowStop>(stops));
                rowCarrierOffers.add((RowCarrierOffer) rowCarrierOffer.clone());
            }
        });

        // Counts the ends of orders elements within one call, so the n-th </orders> in the
        // document takes the n-th row OrderParser returns: with three offers, the indices are 0, 1
        // and 2 in that order.
        final int[] orderIndex = {0};
        ordersElement.setEndElementListener(new EndElementListener() {
            public void end() {
                // Reads the whole document again and attaches the order at this </orders>'s
                // position, as the one-row list RowCarrierOffer.getOrder reads. The orders element
                // closes before its offer, so the clone includes the order.
                OrderParser parser = new OrderParser(OrderParser.OFFER_ORDER);
                List<? extends TableRow> list = parser.parseDataSet(xml);
                int idx = orderIndex[0]++;

                // When OrderParser returns no row at this index, no order is attached.
                if (list.size() > idx)
                    rowCarrierOffer.getChildRows().put("order", Collections.singletonList(list.get(idx)));
            }
        });

        stopElement.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                stop.clear();

                for (int i = 0; i < attrs.getLength(); i++)
                    stop.put(attrs.getQName(i), attrs.getValue(i));
            }
        });
        stopElement.setEndElementListener(new EndElementListener() {
            public void end() {
                stops.add((RowStop) stop.clone());
            }
        });

        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rowCarrierOffers;
    }
}
