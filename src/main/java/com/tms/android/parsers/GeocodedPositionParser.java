/*
 * Reads the latitude and longitude attributes of a position root element into a GeocodedPosition.
 * The object is created before parsing and is returned even when parsing fails; in that case it
 * holds whatever the start listener set, if the listener ran at all.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.tms.android.lib.Util;
import com.tms.android.models.GeocodedPosition;

import org.xml.sax.Attributes;

/**
 * Parser for geocoded position (lat/lng)
 */
public class GeocodedPositionParser {

	private RootElement mRootElement;
	private Element mElement;

	/**
	 * Main Constructor
	 */
	public GeocodedPositionParser() {

		mRootElement = new RootElement("position");
		mElement = mRootElement;

	}

	/**
	 * @param xml
	 * @return The parsed GeocodedPosition
	 */
	public GeocodedPosition parseDataSet(String xml) {

		final GeocodedPosition pos = new GeocodedPosition();

		mElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {

				// A missing attribute makes getValue return null, and that null is passed straight
				// to the setter.
				pos.setLatitude(attributes.getValue("latitude"));
				pos.setLongitude(attributes.getValue("longitude"));

			}

		});

		try {
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			Log.e(Util.getTag(), "Unable to parse positions.");
		}

		return pos;

	}

}
