/*
 * Collects comments elements from an XML response into RowComment copies, optionally keeping only
 * those whose parent_row_id attribute equals a given id. The constructors choose where comments
 * sit: either directly under the root, or under a sub element of the root. parseDataSet binds
 * listeners to that element and then runs the SAX parse over the whole response.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowComment;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class CommentParser {

	private RootElement mRootElement;
	private Element mElement;
	private Element mSubElement;
	private String mID;
	
	
	public CommentParser() {
		mRootElement = new RootElement("list");
		mElement = mRootElement.getChild("comments");
		mID = null;
		
	}

	public CommentParser(String rootTag) {
		mRootElement = new RootElement(rootTag);
		mElement = mRootElement.getChild("comments");
		mID = null;
		
	}

	/**
	 * Expects root, then subTag, then comments, each a direct child of the one before; a non-null
	 * id turns on the parent_row_id filter applied at element end.
	 */
	public CommentParser(String rootTag, String subTag, String id) {
		mRootElement = new RootElement(rootTag);
		mSubElement = mRootElement.getChild(subTag);
		mElement = mSubElement.getChild("comments");
		mID = id;
	}
	

	public List<RowComment> parseDataSet(String response) {
		List<RowComment> rows = new ArrayList<RowComment>();
		final RowComment c = new RowComment();
		mElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				// One RowComment is reused for every element, so it is cleared before the next
				// comment's attributes go in, and it is cloned when the element ends.
				c.clear();
				 for(int x = 0; x < attributes.getLength(); x++) {
					 c.put(attributes.getQName(x), attributes.getValue(x));
				 }
			}
		});
			
		mElement.setEndElementListener(new EndElementListener(){
		   public void end() {
			   // With an id set, only comments belonging to that parent row are kept
			   if (mID != null){
				   if (c.getString("parent_row_id").equals(mID))
					   rows.add((RowComment) c.clone());
			   } else
				   rows.add((RowComment) c.clone());
			   
		   }
		});
		// On a parse error the exception is printed and the rows kept up to that point are
		// returned.
		try {
			Xml.parse(response, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rows;
	}
}
