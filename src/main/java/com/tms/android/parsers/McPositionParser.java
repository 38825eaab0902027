/*
 * Parses mc_position elements, either several under a list root or one as the root, into TableRow
 * records. Each record holds the element's attributes plus a driverName built from its driver
 * child's name attributes. It is cloned into the result when the element closes. Unlike most
 * parsers here, a parse failure is rethrown.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/*******
 * Parse the mc_position XML tag
 ******/
public class McPositionParser {
	public static final int MC_POSITIONS_LIST = 0;
	public static final int MC_POSITIONS_DETAIL = 1;
	
	private RootElement mRootElement;
	private Element mElement;
	
	
	/**
	 * Constructor to specify the XML root node and the child node
	 * 
	 * @param queryType
	 */
	public McPositionParser(int queryType) {
		// Any query type besides the two constants leaves both element fields null.
		switch (queryType) {
		case MC_POSITIONS_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("mc_position");
			break;
		case MC_POSITIONS_DETAIL:
			mRootElement = new RootElement("mc_position");
			mElement = mRootElement;
		}
	}
	
	
	/**
	 * Parse the XML Data
	 * 
	 * @param xml
	 * 
	 * @return
	 */
	public List<TableRow> parseDataSet(final String xml) {
		final List<TableRow> positions = new ArrayList<TableRow>();
		final TableRow pos = new TableRow();
		
		Element driver = mElement.getChild("driver");
		
		//Set the listeners for the XML details type
		mElement.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
			    pos.clear();
				for(int i = 0; i < attributes.getLength(); i++) {
					pos.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		
		driver.setStartElementListener(new StartElementListener(){
			public void start(Attributes attributes) {
				// The driver start fires after the position's start has cleared the row, so
				// driverName lands in the current record and overwrites any attribute of that
				// name.
				pos.put("driverName", formatDriveName(attributes.getValue("first_name"), attributes.getValue("name")));
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
        Log.d(Util.getTag(), "mc_unit_no: " + pos.getString("mc_unit_no"));
			  
				positions.add((TableRow) pos.clone());
			}
		});

		
		try {
			/* Parse the XML */
			Xml.parse(xml, mRootElement.getContentHandler());
			
		} catch (Exception e) {
			// The failure is wrapped in an unchecked exception, so callers get no partial list.
			throw new RuntimeException("Unable to parse mc_position XML", e);
		}
		
		return positions;
	}


	/**
	 * Builds "last, first": lastName "Lee" and firstName "Ann" give "Lee, Ann"; only firstName
	 * gives ", Ann"; null or empty for both gives "".
	 */
	private String formatDriveName(String firstName, String lastName) {
		StringBuilder builder = new StringBuilder();
		
		if (lastName != null &&!lastName.equals("")) {
			builder.append(lastName);
		}
		
		if (firstName != null &&!firstName.equals("")) {
			builder.append(", ");
			builder.append(firstName);
		}
			
		
		return builder.toString();
	}

}
