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

/**
 * Reads each <mc_form> under <list> into a TableRow keyed by attribute name.
 */
public class McFormParser {
	
	private RootElement mRootElement;
	private Element mElement;
	
	
	/**
	 * Constructor to specify the XML root node and the child node
	 */
	public McFormParser() {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("mc_form");
	}
	
	/**
	 * Parse the XML Data
	 * 
	 * @param xml
	 * 
	 * @return
	 */
	public List<TableRow> parseDataSet(final String xml) {
		final List<TableRow> forms = new ArrayList<TableRow>();
		final TableRow form = new TableRow();
		
		//Set the listeners for the XML details type
		mElement.setStartElementListener(new StartElementListener() {
			
			@Override
			public void start(Attributes attributes) {
			    // Set at every start so that each cloned row uses "id" as its key field and
			    // "title" as its description field.
			    form.setPrimaryKeyField("id");
			    form.setDescriptionField("title");
			    form.clear();
				for(int i = 0; i < attributes.getLength(); i++){
					form.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		
		mElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				forms.add((TableRow)form.clone());				
			}
		});
		
		// Parse errors are printed, not thrown. Forms already finished are still returned.
		try {
			/* Parse the XML */
			Xml.parse(xml, mRootElement.getContentHandler());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return forms;
	}
}
