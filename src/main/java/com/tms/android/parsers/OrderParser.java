/*
 * Converts an XML order document into RowOrders rows using Android SAX element listeners. The
 * constructor chooses the root and the path to the order element from the query type. parseDataSet
 * registers listeners on that element and its children, runs one parse and returns the collected
 * orders. One mutable order, stop and customer are reused across elements, reset at each start and
 * cloned at each end. Several child listeners parse the whole document again with another parser
 * and attach either the entry matching the current order id or the first entry.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowFreightGroup;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowOtherCharge;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class OrderParser implements XmlParseable {

	/**
	 * Decides which child listeners parseDataSet registers; it is read only after the constructor
	 * has set the element paths.
	 */
	private int mQueryType;
	
	public static final int ORDER_LIST = 0;
	public static final int ORDER_DETAIL = 1;
	public static final int MOVEMENT_DETAIL = 2;
	public static final int TRACKING_LIST = 3;
	public static final int OFFER_ORDER = 4;

	private RootElement mRootElement;
	private Element mElement;

	/**
	 * Maps the query type to the element path of one order, e.g. ORDER_LIST and TRACKING_LIST
	 * expect list/orders, OFFER_ORDER expects list/carrier_offer/orders, and ORDER_DETAIL treats
	 * the root orders element as the order.
	 */
	public OrderParser(int queryType) {
		mQueryType = queryType;
		if (queryType == ORDER_LIST || queryType == TRACKING_LIST) {
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("orders");
		} else if (queryType == ORDER_DETAIL) {
			mRootElement = new RootElement("orders");
			mElement = mRootElement;
		} else if (queryType == MOVEMENT_DETAIL) {
			mRootElement = new RootElement("movement");
			mElement = mRootElement.getChild("orders");
		}
		else if (queryType == OFFER_ORDER) {
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("carrier_offer").getChild("orders");
		}
	}

	@Override
	public List<RowOrders> parseDataSet(final String xml) {
		// These three objects are shared by every listener below; the list receives clones, so a
		// later reset never changes an order already added.
		final RowOrders order = new RowOrders();
		final List<RowOrders> orders = new ArrayList<RowOrders>();
		final RowStop stop = new RowStop();
		final List<RowStop> stops = new ArrayList<RowStop>();
		final RowCustomer customer = new RowCustomer();

		// All child elements are looked up for every query type, but the listeners for most of
		// them are set only for some types further down.
		Element stopElement = mElement.getChild("stop");
		Element usersElement = mElement.getChild("users");
		Element otherChargeElement = mElement.getChild("other_charge");
		Element customerElement = mElement.getChild("customer");

		Element movementElement = mElement.getChild("movement");
		Element tractorElement = mElement.getChild("tractor");
		Element trailerElement = mElement.getChild("trailer");
		Element driverElement = mElement.getChild("driver");

		Element freightGroupElement = mElement.getChild("freight_group");

		mElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Clearing stops here keeps the stops of the previous order from carrying over
				// into this one.
				stops.clear();
				order.clear();
				for (int i = 0; i < attributes.getLength(); i++) {
					order.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		mElement.setEndElementListener(new EndElementListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void end() {
				// Child end listeners fire before this end, so the clone includes everything they
				// attached; the stops are copied into a new list because the shared list is
				// cleared at the next order's start.
				order.getChildRows().put("stops", new ArrayList<RowStop>(stops));
				orders.add((RowOrders) order.clone());
			}
		});
		customerElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				customer.clear();
				for (int i = 0; i < attributes.getLength(); i++) {
					customer.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		customerElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// A clone is stored because the shared customer is cleared when the next customer
				// element starts.
				order.getChildRows().put("customer", customer.clone());
			}
		});
		if (mQueryType == MOVEMENT_DETAIL) {
			freightGroupElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// Parses the whole document again and attaches the first freight group whose
					// order id matches the current order's id ignoring case; with no match,
					// nothing is attached.
					List<RowFreightGroup> freightGroups = new FreightGroupParser().parseDataSet(xml);
					for (RowFreightGroup freightGroup : freightGroups) {
						if (freightGroup.getOrderIdStr().equalsIgnoreCase(order.getId())) {
							order.getChildRows().put("freight_group", freightGroup);
							break;
						} // end if
					} // end for
				}
			});
		}
		if (mQueryType == ORDER_LIST || mQueryType == ORDER_DETAIL) {
			freightGroupElement.setEndElementListener(new EndElementListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void end() {
					// OneRingParser parses the whole document into orders; the first freightGroup
					// child of the order whose id matches the current one is attached.
					List<RowOrders> orders = (List<RowOrders>) (List) new OneRingParser().parseDataSet(xml, RowOrders.class);
					for (RowOrders order_ : orders) {
						if (order_.getId().equalsIgnoreCase(order.getId())) {
							order.getChildRows().put("freight_group", order_.getChild("freightGroup", 0));
							break;
						}
					}
				}
			});
		}

		stopElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				stop.clear();
				for (int i = 0; i < attributes.getLength(); i++) {
					stop.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		stopElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// The clone is needed because the shared stop is cleared and refilled at the next
				// stop element.
				stops.add((RowStop) stop.clone());
			}
		});

		if (mQueryType == ORDER_DETAIL) {
			movementElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					// Movements are attached only when the separate parse finds at least one, so
					// the key is absent otherwise.
					List<RowMovement> movements = new MovementParser(MovementParser.ORDER_DETAIL)
							.parseDataSet(xml);
					if (movements.size() > 0) {
						order.getChildRows().put("movements", movements);
					}
				}
			});
			otherChargeElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					List<RowOtherCharge> otherCharges = new OtherChargeParser(OtherChargeParser.ORDER_DETAIL)
							.parseDataSet(xml);
					if (otherCharges.size() > 0) {
						order.getChildRows().put("otherCharges", otherCharges);
					}
				}
			});
			usersElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					List<RowUsers> rowUserList = new UserParser(UserParser.ORDER_DETAIL).parseDataSet(xml);
					if (rowUserList.size() > 0) {
						order.getChildRows().put("users", rowUserList);
					} // end if
				}
			});
		}

		if (mQueryType == OFFER_ORDER) {
			usersElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					List<RowUsers> rowUserList = new UserParser(UserParser.OFFER_ORDER).parseDataSet(xml);
					if (rowUserList.size() > 0) {
						order.getChildRows().put("users", rowUserList);
					} // end if
				}
			});
		}

		if (mQueryType == TRACKING_LIST) {
			// For tracking lists the tractor, trailer and driver each come from a separate parse
			// of the whole document, and the first entry of that parse is attached.
			tractorElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					List<?> tractors = new TractorParser(TractorParser.TRACKING_LIST).parseDataSet(xml);
					if (tractors.size() > 0) {
						order.getChildRows().put("tractor", tractors.get(0));
					}
				}
			});
			trailerElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					List<?> trailers = new TrailerParser(TrailerParser.TRACKING_LIST).parseDataSet(xml);
					if (trailers.size() > 0) {
						order.getChildRows().put("trailer", trailers.get(0));
					}
				}
			});
			driverElement.setEndElementListener(new EndElementListener() {
				@Override
				public void end() {
					List<?> drivers = new DriverParser(DriverParser.TRACKING_LIST).parseDataSet(xml);
					if (drivers.size() > 0) {
						order.getChildRows().put("driver", drivers.get(0));
					}
				}
			});

		}
		// Parse errors are printed and swallowed, so orders completed before the error are still
		// returned.
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return orders;
	}
}
