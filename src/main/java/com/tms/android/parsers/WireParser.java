/*
 * Parses wire records into TableRow objects, from either a single unposted_wire document or a list
 * holding both unposted_wire and posted_wire entries. The constructor picks the element layout.
 * parseDataSet copies each matching element's attributes into one shared row and appends a clone
 * of it at the element's end.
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

public class WireParser {

	public static final int WIRE_DETAIL	= 0;
	public static final int WIRE_LIST = 1;
	
	private RootElement mRootElement;
	private Element mUnpostedWireNode;
	private Element mPostedWireNode;

	/**
	 * Defaults to the list layout.
	 */
	public WireParser() {
		this(WIRE_LIST);
	}

	public WireParser(int queryType) 
	{
		switch (queryType) 
		{
		case WIRE_DETAIL:
			mRootElement = new RootElement("unposted_wire");
			// In detail mode the root itself is the wire, so the posted node stays null.
			mUnpostedWireNode = mRootElement;
			break;
		case WIRE_LIST:
			mRootElement = new RootElement("list");
			mUnpostedWireNode = mRootElement.getChild("unposted_wire");
			// Both kinds go into the same list in document order, and only a row's attributes show
			// which element it came from.
			mPostedWireNode = mRootElement.getChild("posted_wire");
			break;
		}
	}

	/**
	 * Parses the provided XML using the grammar represented by the SAX RootElement
	 * @param xml    the native XML string
	 * @return       a list of wire rows
	 */
	public List<TableRow> parseDataSet(final String xml) {

		final TableRow wire = new TableRow();
		final List<TableRow> wires = new ArrayList<TableRow>();

		mUnpostedWireNode.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) 
			{
				wire.clear();
				for (int i = 0; i < attributes.getLength(); i++) 
				{
					wire.put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});
		mUnpostedWireNode.setEndElementListener(new EndElementListener() {
			@Override
			public void end() 
			{
				wires.add((TableRow) wire.clone());
			}
		});
		
		// Skipped in detail mode, where there is no posted node.
		if(mPostedWireNode!=null)
		{
			mPostedWireNode.setStartElementListener(new StartElementListener() {
				@Override
				public void start(Attributes attributes) 
				{
					wire.clear();
					for (int i = 0; i < attributes.getLength(); i++) 
					{
						wire.put(attributes.getQName(i), attributes.getValue(i));
					}
				}
			});
			mPostedWireNode.setEndElementListener(new EndElementListener() {
				@Override
				public void end() 
				{
					wires.add((TableRow) wire.clone());
				}
			});
		}

		try 
		{
			Xml.parse(xml, mRootElement.getContentHandler());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return wires;
	}

}
