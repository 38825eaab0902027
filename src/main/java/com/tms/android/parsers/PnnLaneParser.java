/*
 * Reads the attributes of a single pnn_lane root element into one TableRow and returns it.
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

public class PnnLaneParser {
	
	private RootElement mRootElement;
	private Element mElement;
	
	/**
	 * A new row is created at each start, so the stored row is a distinct object and needs no
	 * clone.
	 */
	private TableRow mTableRow;

	public PnnLaneParser() {
		mRootElement = new RootElement("pnn_lane");
		// pnn_lane is the root, so at most one row can be collected per document.
		mElement = mRootElement;
	}	
	
	public TableRow parseDataSet(String xml) {
		final List<TableRow> tableRows = new ArrayList<TableRow>();
		
		mElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				mTableRow = new TableRow();
				for (int i = 0; i < attributes.getLength(); i++) {
					mTableRow.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		mElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				tableRows.add(mTableRow);
			}
		});
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only the first row is returned. If the root element never closed, the list is empty and
		// null is returned.
		return tableRows.isEmpty() ? null : tableRows.get(0);
	}

}
