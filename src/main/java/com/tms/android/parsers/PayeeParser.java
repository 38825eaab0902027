/*
 * Builds RowPayee rows from XML, with the constructor choosing where payee elements sit for each
 * query type. parseDataSet copies each payee's attributes into a fresh row and clones it when the
 * element ends. For detail queries it also merges off_payee and drs_payee attributes under
 * prefixed keys and fills contacts and comments by parsing the whole document again;
 * METADATA_DRIVER merges only drs_payee.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowPayee;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class PayeeParser implements XmlParseable {

	/**
	 * Decides which child listeners are registered in parseDataSet.
	 */
	private int mQueryType;
	
	public static final int MOVEMENT_DETAIL = 0;
	public static final int CARRIER_DETAIL = 1;
	public static final int CARRIER_LIST = 2;
	public static final int CALLIN = 3;
	public static final int DRIVER_EXTRA_PAY_DETAIL = 4;
	public static final int METADATA = 5;
	public static final int PAYEE_DETAIL = 6;
	public static final int PAYEE_LIST = 7;
	public static final int METADATA_DRIVER = 8;
	
	private RootElement mRootElement;
	private Element mElement;

	public PayeeParser(int queryType) {
		mQueryType = queryType;
		// Each case fixes the path to a payee, e.g. METADATA_DRIVER expects
		// metadata/users/driver/payee, while CARRIER_DETAIL and PAYEE_DETAIL make payee the root.
		switch (queryType) {
		case MOVEMENT_DETAIL:
			mRootElement = new RootElement("movement");
			mElement = mRootElement.getChild("payee");
			break;
		case CARRIER_LIST:
		case PAYEE_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("payee");
			break;
		case CARRIER_DETAIL:
		case PAYEE_DETAIL:
			mRootElement = new RootElement("payee");
			mElement = mRootElement;
			break;
		case DRIVER_EXTRA_PAY_DETAIL:
			mRootElement = new RootElement("driver_extra_pay");
			mElement = mRootElement.getChild("payee");
			break;
		case CALLIN:
			mRootElement = new RootElement("callin");
			mElement = mRootElement.getChild("payee");
			break;
		case METADATA:
			mRootElement = new RootElement("metadata");
			mElement = mRootElement.getChild("users").getChild("payee");
			break;
		case METADATA_DRIVER:
			mRootElement = new RootElement("metadata");
			mElement = mRootElement.getChild("users").getChild("driver").getChild("payee");
			break;
		}
	}
	
	@Override
	public List<RowPayee> parseDataSet(final String xml) {
		// A fresh payee is started at each payee element and cloned at its end.
		final RowPayee[] payee = { new RowPayee() };
		final List<RowPayee> payees = new ArrayList<RowPayee>();
		// These child elements are looked up for every type but get listeners only in the branches
		// below.
		Element offPayeeElement = mElement.getChild("off_payee");
		Element drsPayeeElement = mElement.getChild("drs_payee");
		Element commentsElement = mElement.getChild("comments");
		Element contactElement = mElement.getChild("contact");
		mElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				payee[0] = new RowPayee();
				// The description field is set before the attributes are copied, so every row uses
				// name as its description field.
				payee[0].setDescriptionField("name");
				for (int i = 0; i < attributes.getLength(); i++) {
					payee[0].put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		// Child listeners fire before this end, so the clone already holds the merged sub-element
		// attributes, contacts and comments.
		mElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				payees.add((RowPayee) payee[0].clone());
			}
		});
		if (mQueryType == METADATA_DRIVER) {
			drsPayeeElement.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					for (int i = 0; i < attributes.getLength(); i++) {
						// Prefixing keeps the sub-element's attributes apart from the payee's own,
						// e.g. an id attribute is stored as drs_payee.id and the payee's id is
						// left unchanged.
						payee[0].put("drs_payee." + attributes.getQName(i), attributes.getValue(i));
					}
				}			
			});
		}
		if (mQueryType == CARRIER_DETAIL || mQueryType == PAYEE_DETAIL) {
			offPayeeElement.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					for (int i = 0; i < attributes.getLength(); i++) {
						// Same prefixing for off_payee, so its name is stored as off_payee.name.
						payee[0].put("off_payee." + attributes.getQName(i), attributes.getValue(i));
					}
				}
			});
			drsPayeeElement.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					for (int i = 0; i < attributes.getLength(); i++) {
						payee[0].put("drs_payee." + attributes.getQName(i), attributes.getValue(i));
					}
				}
			});
			contactElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// Contacts come from a separate parse of the whole document and are stored
					// under contacts on the current row.
					ContactParser contactParser = new ContactParser(true, "payee");
					payee[0].getChildRows().put("contacts", contactParser.parseDataSet(xml));
				}
			});
			commentsElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// Comments also come from a separate whole-document parse, set on the payee
					// that is still open.
					CommentParser commentParser = new CommentParser("payee");
					payee[0].setComments(commentParser.parseDataSet(xml));
				}
			});
		}
		// Errors are printed and swallowed; payees finished before the error are still returned.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return payees;
	}
}
