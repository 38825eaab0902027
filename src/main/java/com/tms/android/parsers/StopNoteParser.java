/*
 * Turns stop note elements into TableRow objects at a path set by query type: directly under list,
 * under movement/stop, under list/movement/stop, or EDI notes under list. Each start creates a new
 * row tagged as stop_note and fills it with the element's attributes. Each end stores a clone,
 * optionally filtered by the stop_id attribute. The SAX parse drives these listeners, and the list
 * is returned.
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

public class StopNoteParser {

	public static final int STOPNOTE_LIST = 0;
	public static final int MOVEMENT_STOP_NOTES = 1;
	public static final int MOVEMENT_LIST_STOP_NOTES = 2;
    public static final int STOPNOTE_LIST_EDI = 3;

	private RootElement mRootElement;
	private Element mStopNoteNode;

	public StopNoteParser() {
		this(STOPNOTE_LIST);
	}

	/**
	 * Values other than the four constants leave both fields null, so they cannot be parsed.
	 */
	public StopNoteParser(int queryType) {
		switch (queryType) {
		case STOPNOTE_LIST:
			mRootElement = new RootElement("list");
			mStopNoteNode = mRootElement.getChild("stop_note");
			break;
		case MOVEMENT_STOP_NOTES:
			mRootElement = new RootElement("movement");
			mStopNoteNode = mRootElement.getChild("stop").getChild("stop_note");
			break;
		case MOVEMENT_LIST_STOP_NOTES:
			mRootElement = new RootElement("list");
			mStopNoteNode = mRootElement.getChild("movement")
					.getChild("stop").getChild("stop_note");
			break;
        case STOPNOTE_LIST_EDI:
            mRootElement = new RootElement("list");
            mStopNoteNode = mRootElement.getChild("edi_stop_note");
            break;
		}
	}

	public List<TableRow> parseDataSet(String xml) {
		return parseDataSet(xml, null);
	}

	/**
	 * The array slot starts null; that is harmless because a start always precedes the matching
	 * end that reads it.
	 */
	public List<TableRow> parseDataSet(String xml, final String parentStopID) {
		// Each element starts a fresh working row, so attributes of an earlier note do not
		// carry over.
		final TableRow[] note = new TableRow[1];
		final List<TableRow> notes = new ArrayList<TableRow>();

		mStopNoteNode.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				note[0] = new TableRow();
				note[0].setTableName("stop_note");
				// Keys are set per note, with the comment type description as primary key and the
				// comments text as description.
				note[0].setPrimaryKeyField("__commentTypeDescr");
				note[0].setDescriptionField("comments");

				for (int i = 0; i < attributes.getLength(); i++) {
					note[0].put(attributes.getQName(i), attributes.getValue(i));
				}
			}
		});

		// For example, parentStopID "7" keeps a note whose stop_id is "7" and skips all others,
		// while null keeps all notes.
		mStopNoteNode.setEndElementListener(new EndElementListener() {
			public void end() {
				//If no parent stop is specified, then save all (this is the default).
				if (parentStopID == null) {
					notes.add((TableRow) note[0].clone());
				} else {
					//Only save if this parent stop is equal to the parent stop of this stop_note.
					if (parentStopID.equals(note[0].getString("stop_id"))) {
						notes.add((TableRow) note[0].clone());
					}
				}
			}
		});

		// Errors are printed, and the notes saved before the failure are returned.
		try {
			// Parse the XML
			Xml.parse(xml, mRootElement.getContentHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return notes;
	}

}
