/*
 * Reads the attributes of a currency_control root element into one TableRow and returns it.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.TableRow;

import org.xml.sax.Attributes;

public class CurrencyControlParser {

	private RootElement mRootElement;
	private Element mElement;
	
	public CurrencyControlParser() {
		mRootElement = new RootElement("currency_control");
		mElement = mRootElement;
	}

	public TableRow parseDataSet(String response) {
		final TableRow control = new TableRow();
		mElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				 // Only the root's own attributes are read and its children are ignored; if
				 // parsing fails before the root opens, the row comes back empty.
				 for(int x = 0; x < attributes.getLength(); x++) {
					 control.put(attributes.getQName(x), attributes.getValue(x));
				 }
			}
		});
		try {
			Xml.parse(response, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return control;
	}
}
