/*
 * Reads a route document rooted at list into one TableRow. Root attributes become route fields,
 * and legGroup and leg elements become rows in a legs list. mLegRow is shared between listeners as
 * the row currently being filled. When the root closes, the legs list is attached to the route
 * under "legs".
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class RouteParser {

	private RootElement mRootElement;
	private Element mLegGroupNode;
	private Element mLegNode;

	/**
	 * Row currently being filled; every legGroup or leg start replaces it.
	 */
	private TableRow mLegRow;
	
	public RouteParser() {
		mRootElement = new RootElement("list");
		mLegGroupNode = mRootElement.getChild("legGroup");
		mLegNode = mLegGroupNode.getChild("leg");
	}

	public TableRow parseDataSet(String xml) {
		final TableRow route = new TableRow();

		final List<TableRow> legs = new ArrayList<TableRow>();

		mRootElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				for (int i = 0; i < attributes.getLength(); i++) {
					route.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		
		// A legGroup row is added as soon as it starts, so group rows and their leg rows share one
		// flat list in document order.
		mLegGroupNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				mLegRow = new TableRow();

				for (int i = 0; i < attributes.getLength(); i++) {
					mLegRow.put(attributes.getQName(i), attributes.getValue(i));
				}
				
				legs.add(mLegRow);
			}
		});
		
		mLegNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				mLegRow = new TableRow();

				for (int i = 0; i < attributes.getLength(); i++) {
					mLegRow.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		
		// A leg row is added at its end; a legGroup holding two legs therefore yields group, leg,
		// leg.
		mLegNode.setEndElementListener(new EndElementListener() {
			public void end() {
				legs.add(mLegRow);
			}
		});
		
		//Connect legs to route when the route is saved.
		mRootElement.setEndElementListener(new EndElementListener() {
			public void end() {
				route.getChildRows().put("legs", legs);
			}
		});
		
		// If parsing fails before the root closes, the route returns with its attributes but no
		// "legs" entry.
		try {
			// Parse the XML
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return route;
	}

}
