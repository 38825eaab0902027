/*
 * Parses a thumb document into one Thumb. Root attributes give the kind (unless a ThumbEnum was
 * supplied), the minimum search characters and the result field. Each col element adds a Column,
 * and each row element adds a Row keyed by the columns read so far. A clone is added when the root
 * closes, so the list holds at most one Thumb.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.thumb.Thumb;
import com.tms.android.thumb.ThumbEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class ThumbParser {

	/**
	 * When null, the kind is taken from the root's kind attribute instead.
	 */
	private ThumbEnum mThumbEnum = null;
	private RootElement mRootElement;
	private Element mColumnNode;
	private Element mRowNode;

	public ThumbParser() {
		mRootElement = new RootElement("thumb");
		mColumnNode = mRootElement.getChild("col");
		mRowNode = mRootElement.getChild("row");
	}

	public ThumbParser(ThumbEnum thumbEnum) {
		this();
		mThumbEnum = thumbEnum;
	}

	public List<Thumb> parseDataSet(String xml) {
		final List<Thumb> thumbs = new ArrayList<Thumb>();
		final Thumb thumb = new Thumb(mThumbEnum);

		mRootElement.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
                if (mThumbEnum == null)
				    thumb.setKind(attributes.getValue("kind"));
				
				// A missing or non-numeric minSearchChars throws, ending the parse with an empty
				// list.
				thumb.setMinSearchChars(Integer.parseInt(attributes.getValue("minSearchChars")));
				thumb.setResultField(attributes.getValue("resultField"));
			}
		});

		mColumnNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// The name attribute is required here, since the comparison below is called on it.
				String name = attributes.getValue("name");

				//Detect and correct phantom column.
				if (name.equals("id id"))
					name = "id";
				
				thumb.getColumns().add(thumb.new Column(name, attributes.getValue("title"), 
						Boolean.parseBoolean(attributes.getValue("upshifted")), Integer.parseInt(attributes.getValue("width"))));
			}
		});

		mRowNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// Only columns declared before this row are read, so col elements must precede
				// rows; with columns id and name, <row id="5"/> gives {id=5, name=null}.
				HashMap<String, String> row = new HashMap<String, String>();

				for (Thumb.Column column : thumb.getColumns()) {
					row.put(column.getName(), attributes.getValue(column.getName()));
				}

				thumb.getRows().add(thumb.new Row(row));
			}
		});

		mRootElement.setEndElementListener(new EndElementListener() {
			public void end() {
				// The shared thumb is cloned at root end, so the returned entry does not share
				// state with the working object.
				thumbs.add((Thumb) thumb.clone());
			}
		});

		try {
			// Parse the XML
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return thumbs;
	}
}
