/*
 * Builds RowSalesperson rows from salesperson elements found at a path chosen by query type. Each
 * start clears a shared working row and copies attributes into it, and each end stores a clone. In
 * the detail case, a nested contact element also triggers a ContactParser. Its contacts are
 * attached before the salesperson closes.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowSalesperson;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class SalespersonParser {

	public static final int SALESPERSON_DETAIL = 0;
	public static final int LOCATION_DETAILS = 1;
	public static final int CUSTOMER_DETAIL = 2;
	public static final int ACTION_DETAIL = 3;

	/**
	 * Lets parseDataSet tell whether this is SALESPERSON_DETAIL, the only type that also parses
	 * contacts.
	 */
	@SuppressWarnings("unused")
	private int mQueryType;
	
	private RootElement mRootElement;
	private Element mElement;

	public SalespersonParser(int queryType) {
		this(queryType, null);
	}
	
	/**
	 * tag names the child of the customer root for CUSTOMER_DETAIL and is ignored otherwise; any
	 * unlisted query type falls to the default list of salesperson elements.
	 */
	public SalespersonParser(int queryType, String tag) {
		mQueryType = queryType;

		switch (queryType) {
		case SALESPERSON_DETAIL:
			mRootElement = new RootElement("salesperson");

			mElement = mRootElement;
			break;
		case LOCATION_DETAILS:
			mRootElement = new RootElement("location");

			mElement = mRootElement.getChild("salesperson");
			break;
		case CUSTOMER_DETAIL:
			mRootElement = new RootElement("customer");

			mElement = mRootElement.getChild(tag);
            break;
        case ACTION_DETAIL:
            mRootElement = new RootElement("prospect_action");

            mElement = mRootElement.getChild("salesperson");
            break;
		default: //list of salespersons
			mRootElement = new RootElement("list");

			mElement = mRootElement.getChild("salesperson");
			break;
		}
	}

	public List<RowSalesperson> parseDataSet(final String xml) {
		final RowSalesperson salesperson = new RowSalesperson();
		final List<RowSalesperson> salespersons = new ArrayList<RowSalesperson>();

		// Fetched for every query type but given a listener only in the detail case.
		final Element child = mElement.getChild("contact");

		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// The same row object serves every element, so it is cleared before the new
				// attributes go in.
				salesperson.clear();

				for (int i = 0; i < attributes.getLength(); i++) {
					salesperson.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				salespersons.add((RowSalesperson) salesperson.clone());
			}
		});
		
		if (mQueryType == SALESPERSON_DETAIL) {
			child.setEndElementListener(new EndElementListener() {
				public void end() {
					// The contact element closes inside salesperson, so these contacts land on the
					// working row before its end listener clones it; ContactParser reparses the
					// whole xml string.
					ContactParser parser = new ContactParser(true, "salesperson");
					
					salesperson.getChildRows().put("contacts", parser.parseDataSet(xml));
				}
			});
		}

		try {
			// Parse the XML
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return salespersons;
	}
}
