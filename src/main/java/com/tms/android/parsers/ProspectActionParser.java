/*
 * Builds RowProspectAction rows from either a list of prospect_action elements or a single
 * prospect_action root. Every mode copies the attributes of each action into one shared row that
 * is cleared at each start and cloned at each end. In ACTION_DETAIL mode the ends of the customer,
 * users, salesperson, comments and contact children trigger separate parses of the whole document
 * whose results are attached to the current row.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowProspectAction;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class ProspectActionParser {

	public static final int ACTION_LIST = 0;
	public static final int ACTION_DETAIL = 1;
	public static final int UPCOMING_LIST = 2;
		
	private int mQueryType;
	
	private RootElement mRootElement;
	private Element mElement;
	
	/**
	 * Any type other than ACTION_LIST and UPCOMING_LIST, including ACTION_DETAIL, makes
	 * prospect_action the root.
	 */
	public ProspectActionParser(int type) {
		mQueryType = type;
		if (mQueryType != ACTION_LIST && mQueryType != UPCOMING_LIST) {
			mRootElement = new RootElement("prospect_action");
			mElement = mRootElement;
		} else {
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("prospect_action");
		}
	}
	
	public List<RowProspectAction> parseDataSet(final String xml) {
		final List<RowProspectAction> actions = new ArrayList<RowProspectAction>();
		// The shared row is cleared at each start, and the clone taken at the end keeps the added
		// entries separate.
		final RowProspectAction act = new RowProspectAction();
		
		Element customerElement = mElement.getChild("customer");
		Element usersElement = mElement.getChild("users");
		Element salespersonElement = mElement.getChild("salesperson");
		Element commentsElement = mElement.getChild("comments");
		Element contactElement = mElement.getChild("contact");
		
		mElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				act.clear();
				for (int i = 0; i < attributes.getLength(); i++) {
					act.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		mElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				actions.add((RowProspectAction) act.clone());
			}
		});
		// Only the detail mode registers child listeners; list modes capture attributes alone.
		if (mQueryType == ACTION_DETAIL) {
			customerElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// The first customer of the separate parse is attached, and nothing is
					// attached when that parse finds none.
					List<?> customers = new CustomerParser(CustomerParser.ACTION_DETAILS).parseDataSet(xml);
					if (customers.size() > 0) {
						act.getChildRows().put("customer", customers.get(0));
					}
				}
			});
			usersElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					List<?> users = new UserParser(UserParser.ACTION_DETAIL).parseDataSet(xml);
					if (users.size() > 0) {
						// The first user found is stored under operationsUser rather than users.
						act.getChildRows().put("operationsUser", users.get(0));
					}
				}
			});
			salespersonElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// Only the first salesperson of the separate parse is kept.
					List<?> salespersons = new SalespersonParser(SalespersonParser.ACTION_DETAIL).parseDataSet(xml);
					if (salespersons.size() > 0) {
						act.getChildRows().put("salesperson", salespersons.get(0));
					}
				}
			});
			commentsElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					CommentParser commentParser = new CommentParser("prospect_action");
					// Comments come from a whole-document parse scoped by the prospect_action
					// name.
					act.setComments(commentParser.parseDataSet(xml));
				}
			});
			contactElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					ContactParser contactParser = new ContactParser(true, "prospect_action");
					// Contacts from the separate parse are stored under contacts on the open
					// action.
					act.getChildRows().put("contacts", contactParser.parseDataSet(xml));
				}
			});
		}

		// Parse errors are printed and swallowed, so actions finished before the error are still
		// returned.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actions;
	}

}
