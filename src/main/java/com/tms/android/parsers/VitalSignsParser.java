/*
 * Reads a daily snapshot report, turning each day element directly under the DailySnapshot root
 * into one VitalSignsDataColumn, in document order. parseDataSet fills a single shared column from
 * the day's attributes when the element starts. It appends a clone of that column when the element
 * ends, so the returned list holds separate objects.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.report.VitalSignsDataColumn;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class VitalSignsParser {
	
	private RootElement mRootElement;
	private Element mElement;
	
	public VitalSignsParser() {
		// Only day elements that are direct children of a DailySnapshot root are matched; day
		// elements at any other depth are ignored.
		mRootElement = new RootElement("DailySnapshot");
		mElement = mRootElement.getChild("day");
	}
	
	/**
	 * Parses the provided XML using the grammar represented by the SAX RootElement
	 * @param xml    the native XML string
	 * @return       a list of vital signs data columns, one per day
	 */
	public List<VitalSignsDataColumn> parseDataSet(final String xml) 
	{
		final List<VitalSignsDataColumn> dataset = new ArrayList<VitalSignsDataColumn>();
		// One working object serves all days. It is never cleared, because every setter below is
		// called again on each day element.
		final VitalSignsDataColumn data = new VitalSignsDataColumn();
				
		// The listeners are registered on each call, before Xml.parse, because they close over
		// this call's list and working object.
		mElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) 
			{
				// Attributes are looked up by exact, case-sensitive name, so these strings must
				// match the server's spelling. That spelling differs from the setter names in
				// places, such as RevenuePerLdMileGoal, DeadheadDifference and the lower-case
				// dayOfWeek. A missing attribute makes getValue return null, and that null is
				// passed to the setter. Values stay raw strings, with no numeric conversion here.
				data.setDayOfWeek(attributes.getValue("dayOfWeek"));
				data.setDateOrValue(attributes.getValue("Date"));
				data.setSchedShipRev(attributes.getValue("ScheduledShippedRevenue"));
				data.setSchedDelRev(attributes.getValue("ScheduledDeliveredRevenue"));
				data.setBilledRevenue(attributes.getValue("BilledRevenue"));
				data.setGrossRevenue(attributes.getValue("GrossRevenue"));
				data.setFuelSurcharge(attributes.getValue("FuelSurcharge"));
				data.setFuelSurchargePercentage(attributes.getValue("PercentFuelSurcharge"));
				data.setTotalAccessorials(attributes.getValue("TotalAccessorials"));
				data.setAccessorialsPercentage(attributes.getValue("PercentAccessorial"));
				data.setRevenue(attributes.getValue("Revenue"));
				data.setRevenueGoal(attributes.getValue("RevenueGoal"));
				data.setRevenueDifference(attributes.getValue("RevenueDifference"));
				data.setRevenueGoalPercentage(attributes.getValue("PercentRevenueGoal"));
				data.setProjectedProfit(attributes.getValue("ProjectedProfit"));
				data.setBilledMiles(attributes.getValue("BilledMiles"));
				data.setLoadedMiles(attributes.getValue("LoadedMiles"));
				data.setEmptyMiles(attributes.getValue("EmptyMiles"));
				data.setTotalMiles(attributes.getValue("TotalMiles"));
				data.setDeadheadPercentage(attributes.getValue("DeadheadPercent"));
				data.setDeadheadPercentageGoal(attributes.getValue("DeadheadPercentGoal"));
				data.setDeadheadPercentageDifference(attributes.getValue("DeadheadDifference"));
				data.setRevenuePerLoadedMile(attributes.getValue("RevenuePerLoadedMile"));
				data.setRevenuePerLoadedMileGoal(attributes.getValue("RevenuePerLdMileGoal"));
				data.setRevenuePerLoadedMileDifference(attributes.getValue("RevenuePerLdMileDifference"));
				data.setGrossRevenueTotalMiles(attributes.getValue("GrossRevenuePerTotalMiles"));
				data.setGrossRevenuePerMileGoal(attributes.getValue("GrossRevenuePerMileGoal"));
				data.setGrossRevenuePerMileDifference(attributes.getValue("GrossRevenuePerMileDifference"));
				data.setNumberOfOrders(attributes.getValue("NumberOrders"));
				data.setOrderAverageBillMiles(attributes.getValue("OrderAvgBillMileage"));
				data.setRevenuePerTractor(attributes.getValue("RevenuePerTractor"));
				data.setRevenuePerTractorGoal(attributes.getValue("RevenuePerTractorGoal"));
				data.setRevenuePerTractorDifference(attributes.getValue("RevenuePerTractorDifference"));
				data.setRevenuePerWorkingTractor(attributes.getValue("RevenuePerWorkingTractor"));
				data.setOrdersEntered(attributes.getValue("OrdersEntered"));
				data.setDispatchesMade(attributes.getValue("DispatchesMade"));
				data.setDispatchesCompleted(attributes.getValue("DispatchesCompleted"));
				data.setOrdersPerTractorPerWeek(attributes.getValue("OrdersPerTractorPerWeek"));
				data.setDriverExits(attributes.getValue("DriverExits"));
				data.setAccidents(attributes.getValue("Accidents"));
				data.setAccidentCost(attributes.getValue("AccidentCost"));
				data.setOSD(attributes.getValue("OSD"));
				data.setServiceFailures(attributes.getValue("ServiceFailures"));
				data.setTotalTractors(attributes.getValue("TotalTractors"));
				data.setOpenTractors(attributes.getValue("OpenTractors"));
				data.setWorkingTractors(attributes.getValue("WorkingTractors"));
				data.setInServicePercentage(attributes.getValue("InServicePercent"));
				data.setInServicePercentageGoal(attributes.getValue("InServicePercentGoal"));
				data.setInServicePercentageDifference(attributes.getValue("InServiceDifference"));
				data.setTotalTrailers(attributes.getValue("TotalTrailers"));
				data.setIdleTrailers(attributes.getValue("IdleTrailers"));
				data.setInServiceTrailers(attributes.getValue("InServiceTrailers"));
				data.setTrailerUtilization(attributes.getValue("TrailerUtilization"));
				data.setTrailerUtilizationGoal(attributes.getValue("TrailerUtilizationGoal"));
				data.setTrailerUtilizationDifference(attributes.getValue("TrailerUtilizationDifference"));
			}
		});
		mElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// Cloning captures the day as it is now. Adding data itself would make every entry
				// the same object, holding the last day's values.
				dataset.add((VitalSignsDataColumn) data.clone());
			}
		});
		
		// Any parse failure is printed and swallowed, so a malformed document returns the days
		// completed before the error, or an empty list.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());

		} catch (Exception e) {
			// TODO: We need to handle exceptions during the XML parsing process if they occur
			e.printStackTrace();
		}
		
		return dataset;
	}
}
