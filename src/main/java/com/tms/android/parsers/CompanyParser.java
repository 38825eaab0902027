/*
 * Reads company elements under a metadata root into RowCompany rows whose primary key field is
 * name, logging each company name as it is added.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.tms.android.lib.Util;
import com.tms.android.models.RowCompany;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CompanyParser {

	private RootElement mRootElement;
	private Element mElement;
	
	public CompanyParser() {
		mRootElement = new RootElement("metadata");
		mElement = mRootElement.getChild("company");
	}

	public List<RowCompany> parseDataSet(String response) {
		final RowCompany c = new RowCompany();
		// A one-element array lets the anonymous listeners replace the current row, since the
		// local variables they capture must stay effectively final.
		final RowCompany[] row = new RowCompany[1];
		List<RowCompany> companies = new ArrayList<RowCompany>();
		c.setPrimaryKeyField("name");
		mElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				 // Each company starts from a fresh clone of the template c, whose only setup is
				 // its primary key field, instead of clearing one shared row.
				 row[0] = (RowCompany) c.clone();
				 for(int x = 0; x < attributes.getLength(); x++) {
					 row[0].put(attributes.getQName(x), attributes.getValue(x));
				 }
			}
		});
			
		mElement.setEndElementListener(new EndElementListener(){
		   public void end() {
			   companies.add((RowCompany) row[0].clone());
			   Log.i(Util.getTag(), "Got company: "+row[0].getString("name"));
		}});
		
		try {
			Xml.parse(response, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return companies;
	}
}
