/*
 * Reads preassignment children of a list root into Preassignment objects, mapping named attributes
 * to setters. One object is refilled at each element start and cloned at its end.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.Preassignment;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class PreassignmentParser {

	private RootElement mRootElement;
	private Element mElement;

	public PreassignmentParser() {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("preassignment");
	}

	public List<Preassignment> parseDataSet(final String xml) {
		// Shared by both listeners; it is never cleared, but every setter runs at each start, so
		// each field is overwritten rather than carried over.
		final Preassignment preassignment = new Preassignment();
		final List<Preassignment> preassignmentList = new ArrayList<Preassignment>();

		mElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// A missing or non-numeric sequence makes Integer.parseInt throw a
				// NumberFormatException, which ends the parse through the catch below;
				// preassignments already added are still returned.
				preassignment.setSequence(Integer.parseInt(attributes.getValue("sequence")));
				// Absent attributes return null from getValue, so the matching field becomes null.
				preassignment.setOrderId(attributes.getValue("orderId"));
				preassignment.setMoveId(attributes.getValue("moveId"));
				preassignment.setScheduledArrival(attributes.getValue("scheduledArrival"));
				preassignment.setOriginCityStateZip(attributes.getValue("originCityStateZip"));
				preassignment.setScheduledDelivery(attributes.getValue("scheduledDelivery"));
				preassignment.setDestCityStateZip(attributes.getValue("destCityStateZip"));
				preassignment.setDriverId(attributes.getValue("driverId"));
				preassignment.setTractorId(attributes.getValue("tractorId"));
				preassignment.setTrailerId(attributes.getValue("trailerId"));
				preassignment.setLoadedDistance(attributes.getValue("loadedDistance"));
				preassignment.setEmptyDistance(attributes.getValue("emptyDistance"));
				// The isAccepted and isZmitted attributes go to setAccepted and setZmitted as
				// strings, unconverted.
				preassignment.setAccepted(attributes.getValue("isAccepted"));
				preassignment.setZmitted(attributes.getValue("isZmitted"));
			}
		});
		mElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// Cloning keeps the added entry separate from the object the next start
				// overwrites.
				preassignmentList.add((Preassignment) preassignment.clone());
			}
		});

		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return preassignmentList;
	}
}
