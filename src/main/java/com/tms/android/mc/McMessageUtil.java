/*
 * Holds shared message constants and static helpers. The helpers build the packet XML for an
 * outgoing message, queue a message in the local database for a later retry, and check the stored
 * version preferences. Every member is static, so no instance is needed. The XML builder escapes
 * its text values and adds a position block only when a location is given.
 */
package com.tms.android.mc;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tms.android.io.DBHelper;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;

import java.lang.ref.WeakReference;
import java.util.Date;

public class McMessageUtil {

    /**
     * Direction codes; the outgoing code is the form type the send screen requests.
     */
    public static String MC_MESSAGE_INCOMING = "I";
    public static String MC_MESSAGE_OUTGOING = "O";
    public static String MC_MESSAGE_BOTH = "B";

    public static String MC_VENDOR = "MCLEODMOBL";
    /**
     * Form number used when generateMessageXml receives none.
     */
    public static String MC_FORM_FREEFORM = "0";
    public static String MC_FORM_DOCUMENT_UPLOAD_CONFIRMATION = "1000001";

    /**
     * Stamps the message with the current time.
     */
    public static String generateMessageXml(String formNumber, String unit, Location location, String value) {
        return generateMessageXml(formNumber, unit, location, value, new Date());
    }

    public static String generateMessageXml(String formNumber, String unit, Location location, String value, Date messageDate) {
        if (Util.isEmptyString(formNumber)) {
            formNumber = MC_FORM_FREEFORM;
        }

        StringBuilder builder = new StringBuilder();
        builder.append("<packets><data>");
        builder.append("<type>message</type>");
        // The unit is written both as unit and as address.
        builder.append("<unit>");builder.append(escapeXml(unit));builder.append("</unit>");
        builder.append("<address>");builder.append(escapeXml(unit));builder.append("</address>");
        builder.append("<formNumber>");builder.append(escapeXml(formNumber));builder.append("</formNumber>");
        builder.append("<value>");builder.append(escapeXml(value));builder.append("</value>");
        builder.append("<messageDate>");builder.append(DataFormatter.dateMcMessageXmlConvert(messageDate));builder.append("</messageDate>");

        // Without a location the packet carries no latitude, longitude or positionDate, and an
        // error is logged instead. The position time comes from the location fix, not from the
        // message date.
        if(location != null) {
            builder.append("<latitude>");
            builder.append(location.getLatitude());
            builder.append("</latitude>");

            builder.append("<longitude>");
            builder.append(location.getLongitude());
            builder.append("</longitude>");

            builder.append("<positionDate>");
            builder.append(DataFormatter.dateMcMessageXmlConvert(new Date(location.getTime())));
            builder.append("</positionDate>");
        }
        else {
            Log.e(Util.getTag(), "McMessageUtil.generateMessageXml: Location was null, could not add latitude or longitude");
        }

        builder.append("</data></packets>");

        return builder.toString();
    }

    private static String escapeXml(String text) {
        return text == null ? null : XmlHelper.protectSpecialCharacters(text);
    }

    /**
     * Uses the static context held by ContextWrapper rather than one supplied by the caller. Each
     * call adds one row tagged mc_message with the current time.
     */
    public static void storeMessageForRetry(String message) {
        DBHelper dbHelper = new DBHelper(ContextWrapper.CONTEXT);
        dbHelper.addGenericTableEntry("mc_message", new Date(), message);
    }

    /**
     * True for version 17 with revision 1 or more, or for any version above 17: 17.0 gives false,
     * while 17.1 and 18.0 give true. Missing preferences read as 0, so an unset version gives
     * false. The referenced context must still be alive when this is called.
     */
    public static boolean isLME1710orLater(WeakReference<Context> contextRef){
        boolean isLaterVersion = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextRef.get());
        int lmeVersion = prefs.getInt("lmeVersion", 0);
        int lmeRevision = prefs.getInt("lmeRevision", 0);
        if(lmeVersion > 17 || (lmeVersion == 17 && lmeRevision >= 1)) {
            isLaterVersion = true;
        }
        return isLaterVersion;
    }
}
