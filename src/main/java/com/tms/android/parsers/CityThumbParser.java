/*
 * Turns an XML list of city elements into one Thumb of kind CITY. Each city element's attributes
 * become one Row of that Thumb, and the Thumb is cloned into the result only when the list root
 * closes. So the returned list holds at most one Thumb, whose rows follow document order.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.RootElement;
import android.util.Xml;

import com.tms.android.thumb.Thumb;
import com.tms.android.thumb.ThumbEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityThumbParser {

	private RootElement rootElement = new RootElement("list");
	private Element element = rootElement.getChild("city");

	public List<Thumb> parseDataSet(String response) {
		List<Thumb> cities = new ArrayList<Thumb>();
		final Thumb city = new Thumb(ThumbEnum.CITY);
		// Runs once as the root opens, before any city row is added; the result field text is
		// passed on exactly as written.
		rootElement.setStartElementListener((attributes) -> {	
			city.setResultField("name, state_id zip_code");
		});
		element.setStartElementListener((attributes) -> {
			HashMap<String,String> values = new HashMap<String,String>();
			for(int x = 0; x < attributes.getLength(); x++) {
				values.put(attributes.getQName(x), attributes.getValue(x));
			}
			city.getRows().add(city.new Row(values));
		});
		rootElement.setEndElementListener(() -> {
			cities.add((Thumb) city.clone());
		});

		// A parse error is only printed, and the list is then empty unless the root had already
		// closed.
		try {
			Xml.parse(response, rootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cities;
	}
}
