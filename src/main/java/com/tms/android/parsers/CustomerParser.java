/*
 * Reads customer elements out of several response shapes into RowCustomer copies. The query type
 * given at construction decides which root tag and nesting path lead to the customer element. On
 * each call, parseDataSet loads attributes into one reused row at element start and clones it into
 * the result at element end. Only CUSTOMER_DETAIL also hooks the contact, comments, salesperson
 * and users children. Each of those hooks parses the whole response again with another parser and
 * attaches the result to the current customer.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowSalesperson;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CustomerParser implements XmlParseable{
	public static final int CUSTOMER_LIST = 0;
	public static final int CUSTOMER_DETAIL = 1;
	public static final int ORDER_DETAIL = 2;
	public static final int ORDER_LIST = 3;
	public static final int EDI_ORDER_EXPRESS = 4;
	public static final int EDI_ORDER_LIST = 5;
	public static final int EDI_ORDER_DETAIL = 6;
	public static final int OTHER_CHARGE_LIST = 7;
	public static final int LOCATION_LIST = 8;
	public static final int LOCATION_DETAILS = 9;
	public static final int ACTION_DETAILS = 10;
	public static final int METADATA = 11;

	private int mQueryType;
	private RootElement mRootElement;
	private Element mElement;

	public CustomerParser(int queryType) {
		mQueryType = queryType;
		// A value outside these constants matches no case and leaves both elements unset.
		switch (queryType){
			case CUSTOMER_LIST:{
				mRootElement = new RootElement("list");
				mElement = mRootElement.getChild("customer");
				break;
			}
			case CUSTOMER_DETAIL:{
				mRootElement = new RootElement("customer");
				mElement = mRootElement;
				break;
			}
			case ORDER_DETAIL:{
				mRootElement = new RootElement("orders");
				mElement = mRootElement.getChild("customer");
				break;
			}
			case ORDER_LIST:{
				mRootElement = new RootElement("list");
				// Here customer sits two levels down (list, then orders, then customer), since
				// getChild matches only direct children.
				mElement = mRootElement.getChild("orders").getChild("customer");
				break;
			}
			case EDI_ORDER_EXPRESS:
			case EDI_ORDER_LIST:{
				mRootElement = new RootElement("list");
				mElement = mRootElement.getChild("edi_order").getChild("customer");
				break;
			}
			case EDI_ORDER_DETAIL:{
				mRootElement = new RootElement("edi_order");
				mElement = mRootElement.getChild("customer");
				break;
			}
			case OTHER_CHARGE_LIST: {
				mRootElement = new RootElement("orders");
				mElement = mRootElement.getChild("other_charge").getChild("customer");
				break;
			}
			case LOCATION_LIST:{
				mRootElement = new RootElement("list");
				mElement = mRootElement.getChild("location").getChild("customer");
				break;
			}
			case LOCATION_DETAILS:{
				mRootElement = new RootElement("location");
				mElement = mRootElement.getChild("customer");
				break;
			}
			case ACTION_DETAILS:{
				mRootElement = new RootElement("prospect_action");
				mElement = mRootElement.getChild("customer");
				break;
			}
			case METADATA:{
				mRootElement = new RootElement("metadata");
				mElement = mRootElement.getChild("users").getChild("customer");
				break;
			}
		}
	}

	@Override
	public List<RowCustomer> parseDataSet(String response) {
		final RowCustomer c = new RowCustomer();
		List<RowCustomer> customers = new ArrayList<RowCustomer>();
		final TableRow pastDueRow = new TableRow();
		// Child nodes are looked up on every call, but only the CUSTOMER_DETAIL branch below gives
		// them listeners; for other query types they do nothing.
		Element pastDueNode = mElement.getChild("pastDue");
		Element contactNode = mElement.getChild("contact");
		Element commentNode = mElement.getChild("comments");
		Element salespersonsNode = mElement.getChild("salesperson");
		Element userNode = mElement.getChild("users");

		mElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// The reused row is cleared, and its table name, key field and description field
				// are set again for each customer before its attributes are copied in.
				c.clear();
				c.setTableName("customer");
				c.setPrimaryKeyField("id");
				c.setDescriptionField("name");
				for(int x = 0; x < attributes.getLength(); x++) {
					c.put(attributes.getQName(x), attributes.getValue(x));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener(){
			public void end() {
				customers.add((RowCustomer) c.clone());
			}
		});
		if(mQueryType == CUSTOMER_DETAIL) {
			pastDueNode.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) {
					pastDueRow.clear();
					for(int x = 0; x < attributes.getLength(); x++) {
						pastDueRow.put(attributes.getQName(x), attributes.getValue(x));
					}
				}
			});

			// Fires at the end of each contact element. The nested ContactParser, rooted at
			// customer, reads every contact in the whole response, so the contacts entry is
			// rebuilt and replaced each time and ends up with the full list.
			contactNode.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					ContactParser contactParser = new ContactParser(true, "customer");
					c.getChildRows().put("contacts", contactParser.parseDataSet(response));
				}
			});
			commentNode.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// Follows the same pattern: the comments under the customer root are read from
					// the full response and set on the row when each comments element closes.
					CommentParser commentParser = new CommentParser("customer");
					c.setComments(commentParser.parseDataSet(response));
				}
			});
			salespersonsNode.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					SalespersonParser spParser = new SalespersonParser(SalespersonParser.CUSTOMER_DETAIL, "salesperson");
					List<RowSalesperson> salespersons = spParser.parseDataSet(response);
					// An empty result stores nothing, so no empty salespersons entry is added.
					if(salespersons.size() > 0)
						c.getChildRows().put("salespersons", salespersons);
				}
			});
			userNode.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					UserParser userParser = new UserParser(UserParser.CUSTOMER_DETAIL);
					List<RowUsers> users = userParser.parseDataSet(response);
					if(users.size() > 0)
						c.getChildRows().put("users", users);
				}
			});

		}
		// The child parsers run inside this parse on the same response string. An error here is
		// only printed, and the customers gathered so far are returned.
		try {
			Xml.parse(response, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return customers;
	}
}
