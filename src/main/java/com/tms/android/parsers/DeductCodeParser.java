/*
 * Reads deduct_code elements, from a list root or a driver_extra_pay root chosen at construction,
 * either as RowDeductCode rows or bundled into a single Thumb. Each parse method binds its own
 * start listener to the same deduct_code element on every call. So the method called most recently
 * decides what that element's start does.
 */
package com.tms.android.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.tms.android.models.RowDeductCode;
import com.tms.android.thumb.Thumb;
import com.tms.android.thumb.ThumbEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;

public class DeductCodeParser {
	private RootElement mRootElement;
	private Element mElement;
	public static final int DRIVER_EXTRA_PAY_LIST = 0;
	public static final int DRIVER_EXTRA_PAY_DETAIL = 1;
	
	public DeductCodeParser(int type) {
		// Only DRIVER_EXTRA_PAY_LIST selects the list root; every other value, not just
		// DRIVER_EXTRA_PAY_DETAIL, selects driver_extra_pay.
		if (type == DRIVER_EXTRA_PAY_LIST){
			mRootElement = new RootElement("list");
			mElement = mRootElement.getChild("deduct_code");
		} else {
			mRootElement = new RootElement("driver_extra_pay");
			mElement = mRootElement.getChild("deduct_code");
		}
	}

	public List<RowDeductCode> parseDataSet(String response) {
		List<RowDeductCode> codes = new ArrayList<RowDeductCode>();
		final RowDeductCode[] c = { new RowDeductCode() };
		mElement.setStartElementListener(new StartElementListener() {

			@Override
			public void start(Attributes attributes) {
				 // A fresh row per element means nothing needs clearing, and the array holder lets
				 // the listener swap it in.
				 c[0] = new RowDeductCode();
				 for(int x = 0; x < attributes.getLength(); x++) {
					 c[0].put(attributes.getQName(x), attributes.getValue(x));
				 }
			}
		});
			
		mElement.setEndElementListener(new EndElementListener(){
		   public void end() {
			   codes.add((RowDeductCode) c[0].clone());
		}});
		try {
			Xml.parse(response, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return codes;
	}
	
	public List<Thumb> parseDataSetAsThumbRow(String response) {
		List<Thumb> codes = new ArrayList<Thumb>();
		final Thumb thumb = new Thumb(ThumbEnum.DEDUCT_CODE);
		mRootElement.setStartElementListener((attributes) -> {
			thumb.setResultField("id");
		});
		// Each deduct_code adds one Row to the same Thumb, which is cloned only when the root
		// closes. The returned list therefore holds at most one Thumb; for example, three codes
		// give one Thumb with three rows.
		mElement.setStartElementListener((attributes) -> {
			HashMap<String,String> values = new HashMap<String,String>();
			for(int x = 0; x < attributes.getLength(); x++) {
				values.put(attributes.getQName(x), attributes.getValue(x));
			}
			thumb.getRows().add(thumb.new Row(values));
		});
		mRootElement.setEndElementListener(() -> {
			codes.add((Thumb) thumb.clone());
		});
		try {
			Xml.parse(response, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return codes;	
	}
}
