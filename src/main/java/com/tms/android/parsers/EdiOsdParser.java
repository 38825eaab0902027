/*
 * Collects every edi_osd element directly under an edistatus root into a list of rows, each
 * holding that element's attributes keyed by qualified name. One scratch row is cleared as each
 * element opens and cloned as it closes, so the stored rows do not share state.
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
 * Parser for Edi OSDs
 * @see EdiStatusParser
 */
public class EdiOsdParser implements XmlParseable {

	/**
	 * Parse the XML response for Edi OSDs.
	 * @param xml
	 * @return A list of OSDs
	 */
	@Override
	public List<TableRow> parseDataSet(final String xml) {
		
		final ArrayList<TableRow> osdList = new ArrayList<>();
		final TableRow osd = new TableRow();
		
		osdNode.setElementListener( new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				osd.clear();
				for (int i=0; i < attributes.getLength(); i++) {
					osd.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
			@Override
			public void end() {
				osdList.add((TableRow)osd.clone());
			}
		});

		try {
			Xml.parse(xml, root.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return osdList;

	}
	
	/**
	 * The element tree is built once per instance, and parseDataSet attaches its listener to
	 * osdNode on each call.
	 */
	RootElement root = new RootElement("edistatus");
	Element osdNode = root.getChild("edi_osd");
	
}
