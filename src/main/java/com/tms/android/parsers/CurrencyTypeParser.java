/*
 * Reads currency_type elements under a list root into TableRow copies, one per element, with the
 * element's attributes as the row's values.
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

public class CurrencyTypeParser {

	private RootElement mRootElement;
	private Element mElement;
	
	public CurrencyTypeParser() {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("currency_type");
	}

	public List<TableRow> parseDataSet(String response) {
		List<TableRow> types = new ArrayList<TableRow>();
		final TableRow t = new TableRow();
		mElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				 // The single TableRow t is reused, so clearing it stops attributes of the
				 // previous type from leaking into the next. The clone made at element end is what
				 // the list keeps.
				 t.clear();
				 for(int x = 0; x < attributes.getLength(); x++) {
					 t.put(attributes.getQName(x), attributes.getValue(x));
				 }
			}
		});
			
		mElement.setEndElementListener(new EndElementListener(){
		   public void end() {
			   types.add((TableRow) t.clone());
		}});
		
		try {
			Xml.parse(response, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return types;
	}
}
