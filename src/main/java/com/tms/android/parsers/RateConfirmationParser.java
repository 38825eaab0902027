/*
 * Reads a rateConfirmation document into RateConfirmation objects, taking every value from the
 * root element's attributes. parseDataSet registers a start listener that fills one shared working
 * object and an end listener that stores a clone of it. It then runs the Android SAX parse and
 * returns the collected list.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.dsp.report.RateConfirmation;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class RateConfirmationParser implements XmlParseable {

	private RootElement mRootElement;
	/**
	 * Element the listeners attach to; the constructor points it at the root, so only the root
	 * element's attributes are read and the list holds at most one entry.
	 */
	private Element mElement;
	
	public RateConfirmationParser() {
		mRootElement = new RootElement("rateConfirmation");

		mElement = mRootElement;
	}
	
	public List<RateConfirmation> parseDataSet(String xml) {
		final RateConfirmation conf = new RateConfirmation();
		final List<RateConfirmation> confirmations = new ArrayList<RateConfirmation>();

		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				
				conf.setCompanyId(attributes.getValue("companyId"));
                // A missing or non-numeric templateNumber makes Integer.parseInt throw; the
                // exception leaves the parse before the end listener runs, so the caller gets an
                // empty list.
                conf.setTemplateNumber(Integer.parseInt(attributes.getValue("templateNumber")));
                conf.setTemplateDescription(attributes.getValue("templateDescription"));
                conf.setMovementId(attributes.getValue("movementId"));
                
                conf.setCarrierId(attributes.getValue("carrierId"));
                
                conf.setContactName(attributes.getValue("contactName"));
                conf.setContactEmail(attributes.getValue("contactEmail"));
                conf.setContactFax(attributes.getValue("contactFax"));
        		conf.setContactId(attributes.getValue("contactId"));
        		
        		conf.setMemo(attributes.getValue("memo"));
        		
        		// Boolean.parseBoolean gives true only for "true" in any letter case, so a missing
        		// sendFax, sendEmail or print attribute reads as false.
        		conf.setSendFax(Boolean.parseBoolean(attributes.getValue("sendFax")));
        		conf.setSendEmail(Boolean.parseBoolean(attributes.getValue("sendEmail")));
        		conf.setPrint(Boolean.parseBoolean(attributes.getValue("print")));
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// conf is reused across elements, so storing a clone keeps entries independent.
				confirmations.add((RateConfirmation) conf.clone());
			}
		});

		// Any parse or listener exception is printed, and the list collected up to that point is
		// returned.
		try {
			// Parse the XML
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return confirmations;
	}
}
