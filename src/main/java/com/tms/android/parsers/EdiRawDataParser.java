/*
 * Reads an ediRawDataResult document into a list holding one row. The root's rawData attribute
 * becomes a field of that row, and each edi_map_error child becomes a row of its own. Map-error
 * rows are collected as their elements close. The root closes last, after all its children, so its
 * end listener can attach the finished error list as the edi_map_error child rows and then add the
 * raw-data row.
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

/**
 * Parser for Edi Raw data
 * @see EdiStatusParser
 */
public class EdiRawDataParser implements XmlParseable {

	/**
	 * Parses the XML response for Edi RawData
	 * @param xml
	 * @return List of raw data items
	 * @see EdiStatusParser
	 */
	@Override
	public List<TableRow> parseDataSet(String xml) {
		Element ediMapErrorNode = root.getChild("edi_map_error");
		final TableRow ediMapError = new TableRow();
		final TableRow ediRawData = new TableRow();
		final ArrayList<TableRow> ediMapErrors = new ArrayList<>();
		final ArrayList<TableRow> rawData = new ArrayList<>();
		
		root.setElementListener(new ElementListener() {
			@Override
			public void end() {
				ediRawData.getChildRows().put("edi_map_error",ediMapErrors);
				rawData.add(ediRawData);			
			}
			@Override
			public void start(Attributes attrs) {
		        for(int i = 0; i < attrs.getLength(); i++) {
		        	String field = attrs.getQName(i);
		        	String value = attrs.getValue(i);
		        	// Only the rawData attribute is kept; any other attribute on the root is
		        	// ignored.
		        	if (field.equals("rawData")) {
			        	ediRawData.put(attrs.getQName(i), value);
		        	}
		        }				
			}
		});
		
		ediMapErrorNode.setElementListener(new ElementListener() {
			@Override
			public void end() {
				// Each map error is cleared at start and cloned here, so the shared scratch row
				// never carries fields from one error into the next.
				ediMapErrors.add((TableRow)ediMapError.clone());				
			}
			@Override
			public void start(Attributes attrs) {
				ediMapError.clear();
				 for(int i = 0; i < attrs.getLength(); i++) {
			        	String field = attrs.getQName(i);
			        	String value = attrs.getValue(i);
			        	ediMapError.put(field, value);
			        }
			}
		});
		
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If parsing fails before the root closes, the root's end listener never runs and this
		// list comes back empty.
		return rawData;
	}

	RootElement root = new RootElement("ediRawDataResult");
}
