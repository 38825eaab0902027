package com.tms.android.lib;

import android.util.Log;
import android.widget.EditText;

import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

import java.util.Date;

/**
 * Appends name="value" attribute fragments, each followed by a space, to a caller's StringBuilder.
 * The attribute name is the control's tag, and an empty field is written as the text NULL.
 */
public class XmlHelper {

	 /**
	  * Checks the String to be sent for special characters, and 
	  * replaces them with numeric XML character references.
	  * @param input - Any String to be sent to the DB 
	  * @return String - A String that has been XML protected.
	  */
	 public static String protectSpecialCharacters(String input) {
			
	        // A null return appended to a StringBuilder appears as the text null.
	        if (input == null) {
	            return null;
	        }               
	        boolean isSpecialCharacterEncountered = false;
	        StringBuilder filtered = new StringBuilder();
	        Log.d(Util.getTag(), "protectSpecialCharacters: about to process a string of length [" + input.length() + "]");
	        for (int i = 0; i < input.length(); i++) {
	                final char c = input.charAt(i);
	                boolean isSpecialCharacter = c == '<' || c == '&' || c == '>' || c == '"';
	                
	                // Escapes everything outside printable ASCII 0x20 to 0x7E, plus <, &, > and
	                // the double quote. Single quotes pass through, and values built in this class
	                // are always double-quoted. For example, "A&B" becomes "A&#38;B" and "é"
	                // becomes "&#233;". A tab becomes "&#9;", so XML attribute normalization does
	                // not turn it into a space. Escaping works per UTF-16 char, so a character
	                // outside the BMP becomes two references.
	                if (isSpecialCharacter || c > 0x7e || c < ' ') {
	                   // Replace with a numeric character reference
	                   filtered.append("&#").append((int) c).append(";");
	                   isSpecialCharacterEncountered = true;
	                } else {
	                   filtered.append(c);
	                }
	        }
	        // When nothing needed escaping, the same instance is returned and no copy is made.
	        if (!isSpecialCharacterEncountered) {
	                return input;
	        } else {
	                return filtered.toString();
	        }

	 }
	 
	 /**
	  * Builds an XML attribute for an Edit View.
	  * 
	  * @param builder StringBuilder to build the XML from.
	  * @param control The EditText control to be looked at.
	  */
	 public static void getEditTextXmlForUpdate(StringBuilder builder, EditText control) {
		 String controlString = control.getText().toString();
		 // A field whose text is the word NULL is written exactly like an empty one.
		 if (Util.isEmptyString(control.getText().toString())) {
			 controlString = "NULL";
		 }
		 else {
			 controlString = control.getText().toString();
		 }
		
		 // The control must have a tag. The attribute name is written unescaped.
		 builder.append(control.getTag().toString())
		 .append("=\"")
		 .append(XmlHelper.protectSpecialCharacters(controlString))
		 .append("\" ");
	 }
	 
	 public static void getThumbEditXmlForUpdate(StringBuilder builder, CustomThumbEdit control) {
		 String controlString = control.getDBValue();
		 if (Util.isEmptyString(control.getDBValue())) {
			 controlString = "NULL";
		 }
		 else {
			 controlString = control.getDBValue();
		 }
		
		 builder.append(control.getTag().toString())
		 .append("=\"")
		 .append(XmlHelper.protectSpecialCharacters(controlString))
		 .append("\" ");
	 }
	 
	 /**
	  * Builds an XML attribute for a date text view.
	  * 
	  * @param builder StringBuilder to build the XML from.
	  * @param control The DateEdit control to be looked at.
	  */
	 public static void getDateEditXmlForUpdate(StringBuilder builder, CustomDateEdit control) {
		 // Emptiness is judged from the text, but the value comes from getDate() and is not
		 // escaped.
		 String controlString = control.getText().toString();
		 if (Util.isEmptyString(control.getText().toString())) {
			 controlString = "NULL";
		 }
		 else {
			 controlString = DataFormatter.dateXmlConvert(control.getDate());
		 }
		
		 builder.append(control.getTag().toString())
		 .append("=\"")
		 .append(controlString)
		 .append("\" ");
	 }
	 
	 /**
	  * Builds an XML attribute for a YesNoToggle view.
	  * 
	  * @param builder StringBuilder to build the XML from.
	  * @param control The YesNoToggle control to be looked at.
	  */
	 public static void getBooleanYesNoToggleXmlForUpdate(StringBuilder builder, YesNoToggle control) {
		 // This value is never NULL; an unchecked toggle writes N.
		 String controlString = "N";

		 if (control.isChecked()) {
			 controlString = "Y";
		 }
		
		 builder.append(control.getTag().toString())
		 .append("=\"")
		 .append(controlString)
		 .append("\" ");
		 
		 Log.i(null, builder.toString());
	 }
	 
	 /**
	  * Builds an XML attribute for a currency amount field.
	  * 
	  * @param builder StringBuilder to build the XML from.
	  * @param control The CurrencyEdit control to be looked at
	  */
	 public static void getCurrencyEditXmlForUpdate(StringBuilder builder, CustomCurrencyEdit control) {
		 // Writes three attributes: the amount, the same amount as tag_n, and a timestamp as
		 // tag_d. An exception part-way through is only logged, which can leave some of these
		 // attributes already in the builder.
		 try {
			 String amountString = "";
			 
			 if (Util.isEmptyString(control.getText().toString())) {
				 amountString = "NULL";
			 }
			 else {
				// Strips everything but digits, dots and minus signs, so "$1,234.50" becomes
				// "1234.50" and "-5.00" stays "-5.00".
				amountString = control.getText().toString().replaceAll("[^\\d.-]", "");
			 }
			 
			 builder.append(control.getTag()).append("=\"").append(protectSpecialCharacters(amountString)).append("\" ");
			 // Append the _n value, set the same as the amount
			 builder.append(control.getTag()).append("_n=\"").append(protectSpecialCharacters(amountString)).append("\" ");
			 // And finally the _d value, which is set to now
			 builder.append(control.getTag()).append("_d=\"").append(DataFormatter.DATETIME_SEND_FORMATTER.format(new Date())).append("\" ");
		 }
		 catch (Exception e) {
			 Log.e(Util.getTag(),"Unable to parse currency amount for CurrencyEdit: " + control.getTag() + ". " + e.getMessage());				 
		 }
	 }
	 
	 /**
	  * Builds an XML attribute for a currency amount field.
	  * 
	  * @param builder StringBuilder to build the XML from.
	  * @param control The CurrencyEdit control to be looked at
	  * @param date The date for the _d value; now if null
	  */
	 public static void getCurrencyEditXmlForUpdate(StringBuilder builder, CustomCurrencyEdit control, Date date) {
		 try {
			 // A null date means the current time is written as tag_d.
			 if (date == null) {
				 date = new Date();
			 }
			 
			 // Keep only digits, decimal points and minus signs
			 String amountString = "";
			 
			 if (Util.isEmptyString(control.getText().toString())) {
				 amountString = "NULL";
			 }
			 else {
				amountString = control.getText().toString().replaceAll("[^\\d.-]", "");
			 }
			 
			 builder.append(control.getTag()).append("=\"").append(protectSpecialCharacters(amountString)).append("\" ");
			 
			 // Append the _n value, set the same as the amount
			 builder.append(control.getTag()).append("_n=\"").append(protectSpecialCharacters(amountString)).append("\" ");
			 
			 builder.append(control.getTag()).append("_d=\"").append(DataFormatter.DATETIME_SEND_FORMATTER.format(date)).append("\" ");
		 }
		 catch (Exception e) {
			 Log.e(Util.getTag(),"Unable to parse currency amount for CurrencyEdit: " + control.getTag() + ". " + e.getMessage());
		 }
	 }
	 
	 /**
	  * Builds XML attributes for a city edit, which may be geocoded as well.
	  * 
	  * @param builder StringBuilder to build the XML from.
	  * @param control The CityEdit control to be looked at.
	  * @param cityControl the attribute name for the city
	  * @param stateControl the attribute name for the state
	  * @param zipControl the attribute name for the zip
	  */	 
	 public static void getGeocodedCityEditXmlForUpdate(StringBuilder builder, CustomCityEdit control, 
			 											String cityControl, String stateControl, String zipControl) {		 
		 // A null city writes NULL for all four attributes. The last attribute is always named
		 // city_id, whatever names are passed in.
		 if (control.getCity() == null) {
			 builder.append(cityControl)
			 .append("=\"NULL\" ")
			 .append(stateControl)
			 .append("=\"NULL\" ")
			 .append(zipControl)
			 .append("=\"NULL\" city_id=\"NULL\" ");
		 }			 
		 else {
			 // The state and id values are written without escaping.
			 builder.append(cityControl)
			 .append("=\"")
			 .append(protectSpecialCharacters(control.getCity().getString("name")))
			 .append("\" ")
			 .append(stateControl)
			 .append("=\"")
			 .append(control.getCity().getState())
			 .append("\" ")
			 .append(zipControl)
			 .append("=\"")
			 .append(protectSpecialCharacters(control.getCity().getZip()))
			 .append("\" ")
			 .append("city_id=\"")
			 .append(control.getCity().getString("id"))
			 .append("\" ");				
		 }
	 } 

}
