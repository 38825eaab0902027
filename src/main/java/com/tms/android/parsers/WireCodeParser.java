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

public class WireCodeParser 
{
	private RootElement mRootElement;
	private Element mElement;

	public WireCodeParser() 
	{
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("wirecode");
	}
		
	/**
	 * Parses the provided XML using the grammar represented by the SAX RootElement
	 * @param xml    the native XML string
	 * @return       a list of wire code rows
	 */
	public List<TableRow> parseDataSet(final String xml) {
		final List<TableRow> codes = new ArrayList<TableRow>();
		// A fresh row is started for every wirecode element. Each end() adds a clone of it instead of
		// the shared instance.
		final TableRow[] code = { new TableRow() };
				
		// Listeners can be attached to an element only once, so each instance parses a single
		// document.
		mElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				code[0] = new TableRow();
				code[0].setTableName("wirecode");
				code[0].setPrimaryKeyField("id");
				code[0].setDescriptionField("descr");
				
				for (int i = 0; i < attributes.getLength(); i++) {
					code[0].put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		mElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				codes.add((TableRow) code[0].clone());
			}
		});
		
		// Parse errors are only logged. Rows finished before the error are still returned.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return codes;
	}
}
