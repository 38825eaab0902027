/*
 * Builds RowTrailer rows from trailer elements at a path set by query type. Each start makes a new
 * working row from the element's attributes, and each end stores a clone. In TRAILER_DETAIL, a
 * nested comments element triggers a CommentParser whose result is set on the working row before
 * it is cloned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowTrailer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class TrailerParser implements XmlParseable {

	public static final int TRAILER_LIST = 0;
	public static final int TRAILER_DETAIL = 1;
	public static final int MOVEMENT_DETAIL = 2;
	public static final int TRACKING_LIST = 3;

	private RootElement mRootElement;
	private Element mElement;

	/**
	 * Read in parseDataSet to decide whether comments are parsed, which happens only for
	 * TRAILER_DETAIL.
	 */
	@SuppressWarnings("unused")
	private int mQueryType;

	public TrailerParser(int queryType) {
		this(queryType, "");
	}

	/**
	 * tag names the child of movement for MOVEMENT_DETAIL; the one-argument constructor passes ""
	 * and other types ignore it. Values outside the four constants leave the fields null.
	 */
	public TrailerParser(int queryType, String tag) {
		mQueryType = queryType;

		switch (queryType) {
			case TRAILER_LIST:
				mRootElement = new RootElement("list");

				mElement = mRootElement.getChild("trailer");
				break;
			case TRAILER_DETAIL:
				mRootElement = new RootElement("trailer");

				mElement = mRootElement;
				break;
			case MOVEMENT_DETAIL:
				mRootElement = new RootElement("movement");

				mElement = mRootElement.getChild(tag);
				break;
			case TRACKING_LIST:
				mRootElement = new RootElement("list");

				mElement = mRootElement.getChild("orders").getChild("trailer");
				break;
		}
	}

	public List<RowTrailer> parseDataSet(final String xml) {
		// A fresh working row is started for each trailer. Each end stores a clone, so entries do
		// not share state.
		final RowTrailer[] trailer = new RowTrailer[] { new RowTrailer() };
		final List<RowTrailer> trailers = new ArrayList<RowTrailer>();

		// Looked up for every type but only given a listener in the detail case.
		final Element child = mElement.getChild("comments");

		mElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				trailer[0] = new RowTrailer();
				for (int i = 0; i < attributes.getLength(); i++) {
					trailer[0].put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		mElement.setEndElementListener(new EndElementListener() {
			public void end() {
				trailers.add((RowTrailer) trailer[0].clone());
			}
		});

		if (mQueryType == TRAILER_DETAIL) {
			child.setEndElementListener(new EndElementListener() {
				public void end() {
					// comments closes inside trailer, so these comments reach trailer[0] before
					// its end listener stores the clone.
					CommentParser parser = new CommentParser("trailer");

					trailer[0].setComments(parser.parseDataSet(xml));
				}
			});
		}

		// Parse errors are printed, and the trailers stored before the error are returned.
		try {
			// Parse the XML
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return trailers;
	}
}
