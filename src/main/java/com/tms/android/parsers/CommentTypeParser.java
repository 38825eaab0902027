/*
 * Reads comment_type elements under a list root into TableRow copies, each marked with id as its
 * primary key field and descr as its description field. A single TableRow is refilled at every
 * element start and cloned at its end, so the returned list holds one separate row per element. A
 * parse failure is printed, and the rows collected so far are returned.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.TableRow;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CommentTypeParser {

	private RootElement mRootElement;
	private Element mElement;
	
	public CommentTypeParser() {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("comment_type");
	}

	public List<TableRow> parseDataSet(String response) {
		List<TableRow> types = new ArrayList<TableRow>();
		final TableRow t = new TableRow();
		mElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				t.clear();
				t.setPrimaryKeyField("id");
				t.setDescriptionField("descr");
				for(int x = 0; x < attributes.getLength(); x++) {
					t.put(attributes.getQName(x), attributes.getValue(x));
				}
			}
		});
			
		mElement.setEndElementListener(new EndElementListener(){
		   public void end() {
			   types.add((TableRow) t.clone());
		}});
		try {
			Xml.parse(response, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return types;
	}
}
