/*
 * Turns reference number elements into TableRow objects; a query type constant chosen in the
 * constructor fixes the element path. parseDataSet registers listeners on that element. Each start
 * builds a new row from all the element's attributes and tags it with table, key and description
 * field names. Each end stores a clone, either always or only when the row's stop_id matches a
 * requested stop. The Android SAX parse drives both listeners, and the list is returned.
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

public class ReferenceNumberParser {

	/**
	 * Query types: reference_number directly under list, under movement/stop, under
	 * list/movement/stop, or edi_ref_number under list.
	 */
	public static final int REFERENCENUMBER_LIST = 0;
	public static final int MOVEMENT_REFERENCE_NUMBER = 1;
	public static final int MOVEMENT_LIST_REFERENCE_NUMBER = 2;
    public static final int REFERENCENUMBER_LIST_EDI = 3;

	private RootElement mRootElement;
	private Element mReferenceNumberNode;

	public ReferenceNumberParser() {
		this(REFERENCENUMBER_LIST);
	}

	/**
	 * Only the four constants set the fields; any other value matches no case, leaving both fields
	 * null so parseDataSet cannot register its listeners.
	 */
	public ReferenceNumberParser(int queryType) {
		switch (queryType) {
		case REFERENCENUMBER_LIST:
			mRootElement = new RootElement("list");
			mReferenceNumberNode = mRootElement.getChild("reference_number");
			break;
		case MOVEMENT_REFERENCE_NUMBER:
			mRootElement = new RootElement("movement");
			mReferenceNumberNode = mRootElement.getChild("stop").getChild("reference_number");
			break;
		case MOVEMENT_LIST_REFERENCE_NUMBER:
			mRootElement = new RootElement("list");
			mReferenceNumberNode = mRootElement.getChild("movement")
					.getChild("stop").getChild("reference_number");
			break;
        case REFERENCENUMBER_LIST_EDI:
            mRootElement = new RootElement("list");
            mReferenceNumberNode = mRootElement.getChild("edi_ref_number");
            break;
		}
	}

	public List<TableRow> parseDataSet(String xml) {
		return parseDataSet(xml, null);
	}

	/**
	 * With parentStopID "12", a row with stop_id="12" is kept and one with stop_id="13" is
	 * dropped; a null parentStopID keeps every row.
	 */
	public List<TableRow> parseDataSet(String xml, final String parentStopID) {
		// A fresh working row is started for every matching element, so no values carry over
		// from the previous element.
		final TableRow[] number = { new TableRow() };
		final List<TableRow> numbers = new ArrayList<TableRow>();

		mReferenceNumberNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				number[0] = new TableRow();
				number[0].setTableName("reference_number");
				number[0].setPrimaryKeyField("reference_number");
				number[0].setDescriptionField("__referenceQualDescr");

				for (int i = 0; i < attributes.getLength(); i++) {
					// Attribute qualified names become keys, so getString("stop_id") at the end
					// reads the raw stop_id attribute.
					number[0].put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		mReferenceNumberNode.setEndElementListener(new EndElementListener() {
			public void end() {
				//If no parent stop is specified, then save all (this is the default).
				if (parentStopID == null) {
					numbers.add((TableRow) number[0].clone());
				} else {
					//Only save if this parent stop is equal to the parent stop of this reference_number.
					if (parentStopID.equals(number[0].getString("stop_id"))) {
						numbers.add((TableRow) number[0].clone());
					}
				}
			}
		});

		// A parse failure is printed, and the rows saved before it are still returned.
		try {
			// Parse the XML
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return numbers;
	}

}
