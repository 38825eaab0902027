/*
 * Builds RowOtherCharge rows from a document whose root depends on the query type, with the
 * customer data coming from a separate CustomerParser parse.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowOtherCharge;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Parses other_charge elements into RowOtherCharge rows, attaching the customer at the same
 * position in the document.
 */
public class OtherChargeParser {
	
	public static final int ORDER_DETAIL = 0;
	public static final int EDI_ORDER_DETAIL = 1;
	
	private RootElement mRootElement;
	private Element mElement;
	
	/**
	 * Any value other than the two constants makes other_charge itself the root.
	 */
	public OtherChargeParser(int queryType) {
		if (queryType == ORDER_DETAIL) {
			mRootElement = new RootElement("orders");
			mElement = mRootElement.getChild("other_charge");
		} else if (queryType == EDI_ORDER_DETAIL) {
			mRootElement = new RootElement("edi_order");
			mElement = mRootElement.getChild("other_charge");
		} else {
			mRootElement = new RootElement("other_charge");
			mElement = mRootElement;
		}
	}
	
	public List<RowOtherCharge> parseDataSet(final String xml) {
		// A one-element array lets the anonymous listeners replace the row, since captured locals
		// must be final.
		final RowOtherCharge[] otherCharge = { new RowOtherCharge() };
		final List<RowOtherCharge> otherCharges = new ArrayList<RowOtherCharge>();
		Element customerElement = mElement.getChild("customer");
		
		mElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Each charge starts from a fresh row, so no values carry over from the previous charge.
				otherCharge[0] = new RowOtherCharge();
				for (int i = 0; i < attributes.getLength(); i++) {
					otherCharge[0].put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		mElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// A clone is stored, so the later attachment of a customer affects only the row
				// still being built.
				otherCharges.add((RowOtherCharge) otherCharge[0].clone());
			}
		});
		// Counts customer end tags across all charges in this parse, so the n-th customer element
		// maps to the n-th entry of the separate parse.
		final int[] customerIndex = {0};
		customerElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// Re-parses the whole document and attaches the customer at this </customer>'s position.
				List<?> customers = new CustomerParser(CustomerParser.OTHER_CHARGE_LIST).parseDataSet(xml);
				// Post-increment: the first customer end reads index 0 and leaves 1, so the second
				// reads index 1; if the separate parse returned fewer customers, nothing is
				// attached.
				int idx = customerIndex[0]++;
				if (customers.size() > idx) {
					otherCharge[0].getChildRows().put("customer", customers.get(idx));
				}
			}
		});
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return otherCharges;
	}

}
