/*
 * Turns a list document into one row per batch child, each row holding that batch's attributes
 * keyed by qualified name. The batchRow field is a scratch row that every call reuses: it is
 * cleared as each batch opens and cloned as it closes, so the returned rows are independent.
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
 * Parser for Edi Transmit data
 * @see EdiStatusParser
 */
public class EdiTransmitDataParser implements XmlParseable {

	/**
	 * Parses XML response for Edi Batches
	 * @param xml
	 * @return List of Edi Batches
	 */
	@Override
	public List<TableRow> parseDataSet(final String xml) {
		final List<TableRow> batches = new ArrayList<>();
		
		batchNode.setElementListener(new ElementListener() {
			@Override
			public void start(Attributes attributes) {
				
				batchRow.clear();
				for (int i=0; i < attributes.getLength(); i++) {
					batchRow.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
			@Override
			public void end() {
				batches.add((TableRow)batchRow.clone());
			}
		});
		// Parse errors are only printed; rows from batches that closed before the error are still
		// returned.
		try {
			Xml.parse(xml, root.getContentHandler());
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return batches;
	}
	TableRow batchRow = new TableRow();
	RootElement root = new RootElement("list");
	Element batchNode = root.getChild("batch");

}
