/*
 * Reads daily_brok_profile elements under a list root into RowDailyBrokProfile copies. The text of
 * each profile's imageFileName children is stored as a list under the imageFileNames child row
 * key. Attributes fill the reused row at profile start, and the text handler collects a file name
 * as each child closes. The profile end then bundles both before cloning.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowDailyBrokProfile;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class DailyBrokProfileParser {

	private RootElement mRootElement;
	private Element mProfileNode;
	private Element mImageNode;

	public DailyBrokProfileParser() {
		mRootElement = new RootElement("list");
		mProfileNode = mRootElement.getChild("daily_brok_profile");
		mImageNode = mProfileNode.getChild("imageFileName");
	}

	public List<RowDailyBrokProfile> parseDataSet(String response) {
		final RowDailyBrokProfile p = new RowDailyBrokProfile();
		List<RowDailyBrokProfile> profiles = new ArrayList<RowDailyBrokProfile>();
		final List<String> imageFileNames = new ArrayList<String>();
		mProfileNode.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// The shared name list and the reused row are both reset here, so nothing from the
				// previous profile carries over.
				imageFileNames.clear();
				p.clear();
				for(int x = 0; x < attributes.getLength(); x++){
					p.put(attributes.getQName(x), attributes.getValue(x));
				}
			}
		});

		mProfileNode.setEndElementListener(new EndElementListener() {
			@Override
			public void end() {
				// A new list is stored because imageFileNames is cleared at the next profile
				// start. A profile with two imageFileName children stores those two names in
				// document order; one with none stores an empty list.
				List<String> imageFileNamesCopy = new ArrayList<String>();
				for (String imageFileName : imageFileNames)
					imageFileNamesCopy.add(imageFileName);
				p.getChildRows().put("imageFileNames", imageFileNamesCopy);
				profiles.add((RowDailyBrokProfile) p.clone());
			}
		});

		mImageNode.setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				imageFileNames.add(body);
			}
		});

		try {
			Xml.parse(response, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return profiles;
	}
}
