/*
 * Wraps a message row and derives display and transport forms from it. These are a caption parsed
 * from the form definition, a short excerpt for freeform messages, a summary of date, unit and
 * driver, and a URL-encoded XML document for sending. Form number 0 marks a freeform message;
 * getFreeformExcerpt and isErrorMessage both check it before reading message_text.
 */
package com.tms.android.models;

import android.util.Log;
import android.util.Xml;

import com.tms.android.lib.Util;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import org.xmlpull.v1.XmlSerializer;

public class RowMcMessage extends TableRow {
	/**
	 * Shared by every instance; hh and a give a 12-hour clock with an AM/PM marker.
	 */
	private static SimpleDateFormat DATETIME_OUT_FORMATTER = new SimpleDateFormat("MM/dd/yyyy hh:mma");
	
	public String getMainCaption() {
		try {
			// The caption is the text after the first "CAP" up to the next newline. For example,
			// "CAPPickup\nmore" gives "Pickup". Any exception, including a null definition,
			// returns null.
			int capIndex = getString("mc_form_definition").indexOf("CAP");
			if (capIndex < 0)
				return null;
			int endOfLine = getString("mc_form_definition").indexOf("\n", capIndex);
			
			String mainCap;
			// The newline search starts at capIndex, so -1 means the caption runs to the end of
			// the definition.
			if (endOfLine > 0)
				mainCap = getString("mc_form_definition").substring(capIndex+"CAP".length(), endOfLine);
			else
				mainCap = getString("mc_form_definition").substring(capIndex+"CAP".length());
			
			return mainCap;
		} catch (Exception e) {
			return null;
		}
		
	}
	
	/**
	 * Returns the first 50 characters of a freeform message or empty string ("") if the form is not freeform.
	 */
	public String getFreeformExcerpt() {
		String result = "";
		
		// Check if not freeform (form 0), and if so return empty string
		int formId = Integer.valueOf(getString("mc_form_number", "0"));
		if (formId != 0) {
			Log.e(Util.getTag(), "RowMcMessage.getFreeformExcerpt: form ["+formId+"] is not freeform, returning ''.");
			return result;
		}
		
		String text = getString("message_text", "");
		// An 80-character text yields its first 50 characters; a 12-character text is returned
		// whole.
		int subLen = (text.length() < 50 ? text.length() : 50);
		result = text.substring(0, subLen);
		
		return result;
	}
	
	public String toString() {

		StringBuilder sb = new StringBuilder();
		String formatedDate = " ";
		// A missing or unformattable date leaves formatedDate as a single space instead of
		// failing.
		try{
			// Use the DataFormatter when available, otherwise fall back to MM/dd/yyyy hh:mma
			if (mDataFormatter != null)
				formatedDate = mDataFormatter.dateOutConvert(getDate("message_send_date"), false);
			else
				formatedDate = DATETIME_OUT_FORMATTER.format(getDate("message_send_date"));
		}catch(Exception e){

		}
		// Gives two lines: the date first, then e.g. "Unit: 12   Driver: D1".
		sb.append("Date: " + formatedDate + "\n");
		sb.append("Unit: " + getString("mc_unit_no") + "   ");
		sb.append("Driver: " + getString("driver_id"));
		
		return sb.toString();
	}

	public String toXml() {
		String result = "";
		
		// Writes a standalone UTF-8 document with a single message element whose three attribute
		// values the serializer escapes, then URL-encodes the whole text. Serializer failures are
		// wrapped in RuntimeException. The AssertionError is an Error, not an Exception, so it
		// escapes unwrapped.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "message");
				serializer.attribute("", "mc_unit_no", getString("mc_unit_no"));
				serializer.attribute("", "mc_user_id", getString("mc_user_id"));
				serializer.attribute("", "message_text", getString("message_text"));
			serializer.endTag("", "message");
			serializer.endDocument();
			
			try {
				result = URLEncoder.encode(writer.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// this will never happen, UTF-8 should always be known
				throw new AssertionError("UTF-8 is unknown");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return result;
	}
	
	public Object clone() {
		RowMcMessage newObj = new RowMcMessage();

		if (this.mDataFormatter != null) 				newObj.mDataFormatter = this.mDataFormatter;
		if (!Util.isEmptyString(this.getTableName()))				newObj.setTableName(this.getTableName());
		if (!Util.isEmptyString(this.getPrimaryKeyField()))			newObj.setPrimaryKeyField(this.getPrimaryKeyField());
		if (!Util.isEmptyString(this.getDescriptionField()))		newObj.setDescriptionField(this.getDescriptionField());

		newObj.getValues().putAll(this.getValues());
		
		if (this.getChildRows().size() > 0) 
			newObj.getChildRows().putAll(this.getChildRows());
		
		return newObj;
	}
	
	
	public Boolean isErrorMessage() {
		Boolean isError = false;
		// True only when message_text is non-empty, the form number is 0 and the text begins with
		// the External Application Error prefix; a non-numeric form number makes Integer.valueOf
		// throw.
		if( !Util.isEmptyString(getString("message_text", "")) && Integer.valueOf(getString("mc_form_number", "0")) == 0 && 
				getString("message_text", "").startsWith("External Application Error:")){
			isError = true;
		}
		
		return isError;
	}
}
