/*
 * Reads lockInfo records under a list root into LockInfo objects. Start-tag attributes fill the
 * named fields, each lockList child's text is appended to the record's lock list, and a clone is
 * added when the record closes.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.sysadmin.LockInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class LockInfoParser {

	private RootElement mRootElement;
	private Element mLockNode;
	private Element mListNode;

	public LockInfoParser() {
		mRootElement = new RootElement("list");
		mLockNode = mRootElement.getChild("lockInfo");
		mListNode = mLockNode.getChild("lockList");
	}

	public List<LockInfo> parseDataSet(final String xml) {
		final List<LockInfo> list = new ArrayList<LockInfo>();
		final LockInfo info = new LockInfo();

		mLockNode.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// A new list for each record means every record begins with no lock entries before
				// its lockList bodies arrive.
				info.setLockList(new ArrayList<String>());
				// An attribute missing from the tag sets the field to null, since
				// Attributes.getValue returns null for unknown names.
				info.setLockDate(attributes.getValue("lockDate"));
				info.setLockType(attributes.getValue("lockType"));
				info.setUserId(attributes.getValue("userId"));
				info.setLockId(attributes.getValue("lockId"));
			}
		});

		mLockNode.setEndElementListener(new EndElementListener() {

			@Override
			public void end() {
				list.add((LockInfo) info.clone());
			}
		});

		mListNode.setEndTextElementListener(new EndTextElementListener() {

			@Override
			public void end(String body) {
				info.getLockList().add(body);
			}
		});
		
		// Failures are only printed; records finished before the error are still returned.
		try {
			/* Parse the XML */
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}
}
