/*
 * Reads contact elements into TableRow copies keyed by name, either as children of a given root
 * tag or as the root element itself.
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

public class ContactParser {

	private RootElement mRootElement;
	private Element mElement;
	
	/**
	 * With isNested false, the root is the contact element, which ends only once, so the list
	 * holds at most one row. With true, each contact directly under tableName yields one row.
	 */
	public ContactParser(boolean isNested, String tableName) {
		if (isNested){
			mRootElement = new RootElement(tableName);
			mElement = mRootElement.getChild("contact");
		} else {
			mRootElement = new RootElement("contact");
			mElement = mRootElement;
		}
	}

	public List<TableRow> parseDataSet(String response) {
		List<TableRow> contacts = new ArrayList<TableRow>();
		final TableRow c = new TableRow();
		mElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				c.setPrimaryKeyField("name");
				c.clear();
				 for(int x = 0; x < attributes.getLength(); x++) {
					 c.put(attributes.getQName(x), attributes.getValue(x));
				 }
			}
		});
			
		mElement.setEndElementListener(new EndElementListener(){
		   public void end() {
			   contacts.add((TableRow) c.clone());
		}});
		
		// A parse error is printed, and the contacts read before it are still returned.
		try {
			Xml.parse(response, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contacts;
	}
}
