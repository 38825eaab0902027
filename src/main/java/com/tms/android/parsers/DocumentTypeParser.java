/*
 * Reads documentType elements under a list root into DocumentType copies whose id and description
 * come from the attributes of the same names.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.DocumentType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DocumentTypeParser {

	private RootElement mRootElement;
	private Element mElement;
	
	public DocumentTypeParser() {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("documentType");
	}

	public List<DocumentType> parseDataSet(String response) {
		List<DocumentType> types = new ArrayList<DocumentType>();
		final DocumentType doc = new DocumentType();
		mElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// The reused DocumentType is overwritten field by field on each element, and an
				// absent attribute sets null. The clone made at element end is what lands in the
				// list.
				doc.setId(attributes.getValue("id"));
				doc.setDescription(attributes.getValue("description"));
			}
		});
			
		mElement.setEndElementListener(new EndElementListener(){
		   public void end() {
			   types.add((DocumentType) doc.clone());
		}});
		// If parsing fails, the error is printed and whatever types were collected are returned.
		try {
			Xml.parse(response, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return types;
	}
}
