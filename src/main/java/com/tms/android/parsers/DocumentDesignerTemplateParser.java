/*
 * Reads documentTemplate elements under a list root into DocumentDesignerTemplate copies. The id
 * comes from the templateNumber attribute and the description from descr.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.general.DocumentDesignerTemplate;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DocumentDesignerTemplateParser implements XmlParseable{

	private RootElement mRootElement;
	private Element mElement;
	
	public DocumentDesignerTemplateParser(){
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("documentTemplate");
	}
	

	@Override
	public List<DocumentDesignerTemplate> parseDataSet(String response) {
		final List<DocumentDesignerTemplate> templates = new ArrayList<DocumentDesignerTemplate>();
		final DocumentDesignerTemplate doc = new DocumentDesignerTemplate();
		mElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Both fields are set on every element from getValue, which gives null for an
				// absent attribute, so a missing descr yields null rather than the previous
				// template's text.
				doc.setId(attributes.getValue("templateNumber"));
				doc.setDescr(attributes.getValue("descr"));
			}
		});
		mElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				templates.add((DocumentDesignerTemplate) doc.clone());
			}
		});
		// A parse error is printed, and the templates read so far are returned.
		try {
			Xml.parse(response, mRootElement.getContentHandler());
		}catch (Exception e){
			e.printStackTrace();
		}
		return templates;
	}
}
