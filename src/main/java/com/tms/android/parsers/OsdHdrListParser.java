/*
 * Builds a list of RowOsdHdr rows from the children of a list root whose name is given by the
 * caller, copying each element's attributes into a fresh row. When a comments child ends, a
 * CommentParser parses the whole document again, scoped by the current row's id, and the result is
 * set on that row.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.tms.android.models.RowOsdHdr;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class OsdHdrListParser {
	
	private RootElement mRootElement;
	private Element mElement;
	
	private RowOsdHdr mOsdHdrRow;

	/**
	 * elementName names the repeated child of the list root that becomes one row each.
	 */
	public OsdHdrListParser(String elementName) {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild(elementName);
	}
	
	public List<RowOsdHdr> parseDataSet(final String xml) {
		final List<RowOsdHdr> osdHdrRows = new ArrayList<RowOsdHdr>();
		Element commentsElement = mElement.getChild("comments");

		// Logs the full document at debug level with a null tag.
		Log.d(null, xml);
		mElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				mOsdHdrRow = new RowOsdHdr();

				for (int i = 0; i < attributes.getLength(); i++) {
					mOsdHdrRow.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		mElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				osdHdrRows.add(mOsdHdrRow);
			}
		});
		commentsElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// The comments element ends inside its parent, so mOsdHdrRow is still the row
				// started by the enclosing element, and its id is already set from the attributes.
				CommentParser commentParser = new CommentParser("list", "osd_hdr", mOsdHdrRow.getId());
				mOsdHdrRow.setComments(commentParser.parseDataSet(xml));
			}
		});
		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return osdHdrRows;
	}

}
