/*
 * Turns server XML into RowUsers rows, one per users element found at a path chosen by the query
 * type. The constructor maps the type to a root element name and a path down to users.
 * parseDataSet then puts listeners on that element, runs the Android SAX parser, and collects a
 * clone of one shared row at the end of each users element. For USER_DETAIL, nested comments are
 * also parsed and attached to the row.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowUsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class UserParser implements XmlParseable {

	/**
	 * Query types for the constructor. Each picks the root name and the path to the users element;
	 * for example, ALERT_MESSAGE_LIST matches list/rapid_alert_msg/users and OFFER_ORDER matches
	 * list/carrier_offer/orders/users.
	 */
	public static final int DRIVER_DETAIL = 2;
	public static final int USER_DETAIL = 1;
	public static final int USER_LIST = 0;
	public static final int METADATA = 3;
	public static final int MOVEMENT_DETAIL = 4;
	public static final int ORDER_DETAIL = 5;
	public static final int TRACTOR_DETAIL = 6;

	public static final int ALERT_MESSAGE_LIST = 7;

	public static final int MCMESSAGE_LIST = 8;
	public static final int MCMESSAGE_DETAIL = 9;

	public static final int CALLIN = 10;

	public static final int DRIVER_EXTRA_PAY_DETAIL = 11;
	public static final int EDI_ORDER_DETAIL = 12;
	public static final int CUSTOMER_DETAIL = 13;
	public static final int ACTION_DETAIL = 14;

	public static final int OFFER_ORDER = 15;

	private int mQueryType;
	private RootElement mRootElement;
	private Element mElement;

	/**
	 * query must be one of the constants above. Any other value leaves both elements null, and
	 * parseDataSet then fails.
	 */
	public UserParser(int query) {
		mQueryType = query;

		switch (query) {
		case USER_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("users");
			break;
		case USER_DETAIL:
			// In detail documents the root is itself the users element, so the listeners go on the
			// root and at most one row comes back.
			mRootElement = new RootElement("users");
			mElement = mRootElement;
			break;
		case DRIVER_DETAIL:
			mRootElement = new RootElement("driver");
			mElement = mRootElement.getChild("users");
			break;
		case METADATA:
			mRootElement = new RootElement("metadata");
			mElement = mRootElement.getChild("users");
			break;
		case MOVEMENT_DETAIL:
			mRootElement = new RootElement("movement");
			mElement = mRootElement.getChild("users");
			break;
		case ORDER_DETAIL:
			mRootElement = new RootElement("orders");
			mElement = mRootElement.getChild("users");
			break;
		case TRACTOR_DETAIL:
			mRootElement = new RootElement("tractor");
			mElement = mRootElement.getChild("users");
			break;

		case ALERT_MESSAGE_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("rapid_alert_msg").getChild("users");
			break;
		case MCMESSAGE_LIST:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("mc_message").getChild("users");
			break;
		case MCMESSAGE_DETAIL:
			mRootElement = new RootElement("mc_message");
			mElement = mRootElement.getChild("users");
			break;
		case CALLIN:
			mRootElement = new RootElement("callin");
			mElement = mRootElement.getChild("users");
			break;
		case DRIVER_EXTRA_PAY_DETAIL:
			mRootElement = new RootElement("driver_extra_pay");
			mElement = mRootElement.getChild("users");
			break;
		case EDI_ORDER_DETAIL:
			mRootElement = new RootElement("edi_order");
			mElement = mRootElement.getChild("users");
			break;
		case CUSTOMER_DETAIL:
			mRootElement = new RootElement("customer");
			mElement = mRootElement.getChild("users");
			break;
		case ACTION_DETAIL:
			mRootElement = new RootElement("prospect_action");
			mElement = mRootElement.getChild("users");
			break;

		case OFFER_ORDER:
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("carrier_offer").getChild("orders").getChild("users");
			break;
		}
	}

	/**
	 * Parses the provided XML using the grammar represented by the SAX RootElement
	 * 
	 * @param xml
	 *            the native XML string
	 * @return a list of User rows
	 */
	@Override
	public List<RowUsers> parseDataSet(final String xml) {
		final List<RowUsers> users = new ArrayList<RowUsers>();
		final RowUsers user = new RowUsers();

		// This is taken for every query type, but only USER_DETAIL gets a listener on it.
		Element child = mElement.getChild("comments");

		mElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// The same row object is reused for every users element, so it is cleared first to
				// drop the previous element's attributes. The key and description field names are
				// then set again.
				user.clear();
				user.setPrimaryKeyField("id");
				user.setDescriptionField("name");

				// Each attribute is stored under its qualified name, so id="7" becomes key id with
				// value 7.
				for (int i = 0; i < attributes.getLength(); i++) {
					user.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		mElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// A clone is stored because start() clears and refills the shared row for the next
				// element. Adding user itself would leave every list entry pointing at one object.
				users.add((RowUsers) user.clone());
			}
		});

		if (mQueryType == UserParser.USER_DETAIL) {
			// The comments element is nested in users, so its end fires before the users end and
			// the comment rows are in place when the row is cloned. CommentParser is given the
			// whole document, not just the comments fragment.
			child.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					CommentParser commentParser = new CommentParser("users");
					user.getChildRows().put("comments", commentParser.parseDataSet(xml));
				}
			});
		}

		// Parse errors are printed and swallowed, so the caller gets the rows completed before the
		// failure, possibly none.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return users;
	}

}
