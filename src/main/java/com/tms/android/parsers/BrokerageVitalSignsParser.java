/*
 * Turns a DailySnapshot document into one BrokerageVitalSignsDataColumn per day element, filling
 * its revenue, margin, movement and activity figures from that day's attributes as strings. A
 * single data object is filled at each day's start and cloned at its end into the returned list.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.report.BrokerageVitalSignsDataColumn;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class BrokerageVitalSignsParser {
    private RootElement mRootElement = new RootElement("DailySnapshot");
    private Element mElement = mRootElement.getChild("day");

    public List<BrokerageVitalSignsDataColumn> parseDataSet(String xml) {
        final List<BrokerageVitalSignsDataColumn> dataset = new ArrayList<BrokerageVitalSignsDataColumn>();
        // Never cleared or replaced; its state only changes through the setters the start listener
        // calls on every day.
        final BrokerageVitalSignsDataColumn data = new BrokerageVitalSignsDataColumn();

        // Attribute names are matched case-sensitively and mix styles: dayOfWeek starts in lower
        // case, while Date and the rest start in upper case. SAX Attributes.getValue returns null
        // for a name the day lacks, and the setter receives that null.
        mElement.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
                data.setDayOfWeek(attrs.getValue("dayOfWeek"));
                data.setDate(attrs.getValue("Date"));
                data.setShippedRevenue(attrs.getValue("ShippedRevenue"));
                data.setDeliveredRevenue(attrs.getValue("DeliveredRevenue"));
                data.setBilledRevenue(attrs.getValue("BilledRevenue"));
                data.setGrossRevenue(attrs.getValue("GrossRevenue"));
                data.setFuelSurcharge(attrs.getValue("FuelSurcharge"));
                data.setPercentFuelSurcharge(attrs.getValue("PercentFuelSurcharge"));
                data.setTotalAccessorials(attrs.getValue("TotalAccessorials"));
                data.setPercentAccessorial(attrs.getValue("PercentAccessorial"));
                data.setRevenue(attrs.getValue("Revenue"));
                data.setRevenueGoal(attrs.getValue("RevenueGoal"));

                // The attribute is named just "Difference", not "RevenueDifference", and it feeds
                // the revenue difference.
                data.setRevenueDifference(attrs.getValue("Difference"));

                data.setPercentRevenueGoal(attrs.getValue("PercentRevenueGoal"));
                data.setMargin(attrs.getValue("Margin"));
                data.setMarginGoal(attrs.getValue("MarginGoal"));

                // Unlike the revenue figure, the margin difference attribute carries its full
                // name, MarginDifference.
                data.setMarginDifference(attrs.getValue("MarginDifference"));

                data.setPercentMargin(attrs.getValue("PercentMargin"));
                data.setPercentMarginGoal(attrs.getValue("PercentMarginGoal"));
                data.setPercentMarginDifference(attrs.getValue("PercentMarginDifference"));
                data.setTargetPay(attrs.getValue("TargetPay"));
                data.setPercentTargetMargin(attrs.getValue("PercentTargetMargin"));
                data.setPercentTargetMarginDifference(attrs.getValue("PercentTargetMarginDifference"));
                data.setMovementCount(attrs.getValue("MovementCount"));

                // The movement count goal and difference follow the same Goal and Difference
                // suffixes as the margin figures.
                data.setMovementCountGoal(attrs.getValue("MovementCountGoal"));

                data.setMovementCountDifference(attrs.getValue("MovementCountDifference"));

                data.setLoadedMiles(attrs.getValue("LoadedMiles"));
                data.setMovementAvgMileage(attrs.getValue("MovementAvgMileage"));
                data.setMovementsEntered(attrs.getValue("MovementsEntered"));
                data.setDispatchesMade(attrs.getValue("DispatchesMade"));
                data.setDispatchesCompleted(attrs.getValue("DispatchesCompleted"));
                data.setServiceFailures(attrs.getValue("ServiceFailures"));
                data.setCarriersAdded(attrs.getValue("CarriersAdded"));
                data.setTelemarketingCallsMade(attrs.getValue("TelemarketingCallsMade"));
                data.setCustomersServiced(attrs.getValue("CustomersServiced"));
                data.setNegativeMarginMoves(attrs.getValue("NegativeMarginMoves"));
                data.setCustomersAdded(attrs.getValue("CustomersAdded"));
                data.setOrdersBilled(attrs.getValue("OrdersBilled"));
                data.setCashReceipts(attrs.getValue("CashReceipts"));
                data.setCollectionCalls(attrs.getValue("CollectionCalls"));
            }
        });

        mElement.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // The clone keeps each stored day apart from the shared object, which the next
                // day's start overwrites.
                dataset.add((BrokerageVitalSignsDataColumn) data.clone());
            }
        });

        // A parse error is printed, and the days completed before it are still returned.
        try {
            Xml.parse(xml, mRootElement.getContentHandler());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dataset;
    }
}
