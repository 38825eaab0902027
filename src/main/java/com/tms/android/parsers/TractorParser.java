/*
 * Builds RowTractor rows from tractor elements at a path picked by query type. Each tractor start
 * creates a new working row from its attributes, and each end stores a clone. In TRACTOR_DETAIL,
 * nested users, comments and driver elements each trigger a separate parser over the whole xml
 * string. Those parsers attach a dispatcher user, comments and drivers to the working row before
 * it is cloned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowDriver;
import com.tms.android.models.RowTractor;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TractorParser implements XmlParseable {

	public static final int MOVEMENT_DETAIL = 0;
	public static final int TRACTOR_DETAIL = 1;
    public static final int TRACTOR_LIST = 2;
    public static final int CALLIN = 3;
	public static final int TRACKING_LIST = 4;

	private RootElement mRootElement;
	private Element mElement;

	/**
	 * Decides whether the nested child parsers are wired up; only TRACTOR_DETAIL uses them.
	 */
	private int mQueryType;

	/**
	 * Types map to roots movement, tractor, list, callin and list/orders; any other value leaves
	 * the fields null.
	 */
	public TractorParser(int queryType) {
		mQueryType = queryType;

		switch (queryType) {
		case MOVEMENT_DETAIL:
			mRootElement = new RootElement("movement");
			mElement = mRootElement.getChild("tractor");
			break;
		case TRACTOR_DETAIL:
			mRootElement = new RootElement("tractor");

			mElement = mRootElement;
			break;
        case TRACTOR_LIST:
			mRootElement = new RootElement("list");

			mElement = mRootElement.getChild("tractor");
            break;
        case CALLIN:
            mRootElement = new RootElement("callin");

            mElement = mRootElement.getChild("tractor");
            break;
        case TRACKING_LIST:
			mRootElement = new RootElement("list");

			mElement = mRootElement.getChild("orders").getChild("tractor");
			break;
		}
	}

	public List<RowTractor> parseDataSet(final String xml) {
		// A fresh working row is started for each tractor element, and each end stores a clone.
		final RowTractor[] tractor = { new RowTractor() };
		final List<RowTractor> tractors = new ArrayList<RowTractor>();

		// These children are fetched for every type but get listeners only in the detail case.
		final Element usersElement = mElement.getChild("users");
		final Element commentsElement = mElement.getChild("comments");
		final Element driverElement = mElement.getChild("driver");

		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				tractor[0] = new RowTractor();
				for (int i = 0; i < attributes.getLength(); i++) {
					tractor[0].put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				tractors.add((RowTractor) tractor[0].clone());
			}
		});

		if (mQueryType == TRACTOR_DETAIL) {
			usersElement.setEndElementListener(new EndElementListener() {
				public void end() {
					// users closes inside tractor, so the dispatcher lands on tractor[0] before
					// the tractor end clones it.
					UserParser parser = new UserParser(UserParser.TRACTOR_DETAIL);

					List dispatchers = parser.parseDataSet(xml);
					if (dispatchers.size() > 0) // There should only be one...if the feed does not contain exactly one (maybe it is missing or
												// malformed), this tractor will not have any dispatcher selected.
						tractor[0].getChildRows().put("dispatcherUser", dispatchers.get(0));
				}
			});
			
			commentsElement.setEndElementListener(new EndElementListener() {
				public void end() {
					CommentParser parser = new CommentParser("tractor");

					// CommentParser reads the whole xml again; its result replaces the working
					// row's comments.
					tractor[0].setComments(parser.parseDataSet(xml));
				}
			});
			
			driverElement.setEndElementListener(new EndElementListener() {
				public void end() {
					DriverParser parser = new DriverParser(DriverParser.TRACTOR_DETAIL);

					List<RowDriver> drivers = parser.parseDataSet(xml);
					// The drivers entry is stored only when at least one driver is found, so
					// callers must allow it to be absent.
					if (drivers.size() > 0)
						tractor[0].getChildRows().put("drivers", drivers);
				}
			});
		}

		// A failure is printed, and the tractors completed so far are returned.
		try {
			// Parse the XML
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return tractors;
	}
}
