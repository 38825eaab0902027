/*
 * Extracts the device_id attribute from the pin_login_response root and returns it, turning parse
 * failures and a missing root into IllegalArgumentException.
 */
package com.tms.android.parsers;

import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class PINLoginDeviceIDParser {

	private RootElement mRootElement;
	/**
	 * Holds the device_id of the root element, reset at its start.
	 */
	private String mString;

	public PINLoginDeviceIDParser() {
		mRootElement = new RootElement("pin_login_response");
	}

	public String parseDataSet(String xml) {
		final List<String> deviceIDs = new ArrayList<String>();

		mRootElement.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				// Starts as an empty string, so a root without a device_id attribute yields an
				// empty result rather than null; the attribute name is matched ignoring case.
				mString = new String();
				for (int i = 0; i < attributes.getLength(); i++) {
					if (attributes.getQName(i).equalsIgnoreCase("device_id")) {
						mString = attributes.getValue(i);
					} // end if
				}
			}
		});
		mRootElement.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				deviceIDs.add(mString);
			}
		});

		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
			// The original exception is kept as the cause.
			throw new IllegalArgumentException("Malformed pin_login_response", e);
		}
		// If the root element never closed, the list is empty and a clear error is thrown.
		if (deviceIDs.isEmpty()) {
			throw new IllegalArgumentException("No pin_login_response element found");
		}
		// Only one root element can close, so the list holds at most one entry.
		return deviceIDs.get(0);
	}
}
