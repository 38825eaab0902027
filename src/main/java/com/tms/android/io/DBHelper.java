package com.tms.android.io;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.FileUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.services.NetworkAvailableReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Scanner;

/**
 * SQLite connection and query methods.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper mInstance = null;

    private static final String DB_NAME = "mcleod";
    /**
     * Raising this above the version stored on the device triggers onUpgrade on the next open.
     */
    private static final int VERSION = 120;
    public static final int MAX_RETRIES = 5;
    /**
     * Lists the four tables created first in onCreate, each with success and retries columns.
     */
    public static String[] sTABLENAMES = {"position", "not_driving", "mc_message", "order_post_hist"};
    private Context mContext;

    /**
     * Constructor
     * @param context application context
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.mContext = context;
    }

    /**
     * Only the first call creates the instance. It keeps that caller's application context, and
     * later ctx arguments are ignored.
     */
    public static DBHelper getInstance(Context ctx) {
        /**
         * Use the application context, which will ensure that you 
         * don't accidentally leak an Activity's context.
         */
        if (mInstance == null) {
            mInstance = new DBHelper(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Runs only when the database file does not exist yet, on the first getWritableDatabase call.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String tableName = "position";
        db.execSQL("CREATE TABLE " + tableName
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL NOT NULL, "
                + "longitude REAL NOT NULL, pos_date INTEGER NOT NULL, "
                + "speed REAL, bearing REAL, xml TEXT, retries REAL, "
                + "success BOOLEAN CHECK (success IN (0,1)));"
        );
        // Not Driving table
        tableName = "not_driving";
        db.execSQL("CREATE TABLE " + tableName
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL NOT NULL, "
                + "longitude REAL NOT NULL, pos_date INTEGER NOT NULL, "
                + "speed REAL, bearing REAL, xml TEXT, url TEXT, movement_id TEXT, retries REAL, "
                + "success BOOLEAN CHECK (success IN (0,1)));"
        );
        // Create table for posting to other Activities (e.g. MC Message)
        tableName = "mc_message";
        db.execSQL("CREATE TABLE " + tableName
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "message_date INTEGER NOT NULL, xml TEXT NOT NULL, retries REAL, "
                + "success BOOLEAN CHECK (success IN (0,1)));"
        );
        // Create table for posting to other Activities (e.g. Order posting history)
        tableName = "order_post_hist";
        db.execSQL("CREATE TABLE " + tableName
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "message_date INTEGER NOT NULL, xml TEXT NOT NULL, retries REAL, "
                + "success BOOLEAN CHECK (success IN (0,1)));"
        );
        // Create table for LTL actions
        tableName = "ltl_action";
        db.execSQL("CREATE TABLE " + tableName
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "action_date INTEGER NOT NULL, url VARCHAR(1024) NOT NULL, xml_path varchar(4096) NOT NULL, "
                + "applies_to_group INTEGER NOT NULL, retries REAL, last_retry_date INTEGER NOT NULL, "
                + "descr VARCHAR(256), success BOOLEAN CHECK (success IN (0,1)));"
        );
        // Create table for LTL Transaction Log
        tableName = "ltl_trans_log";
        db.execSQL("CREATE TABLE " + tableName
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "company_id CHAR(4) NOT NULL, movement_id CHAR(32) NOT NULL, "
                + "obj_name VARCHAR(30) NOT NULL, obj_id VARCHAR(32) NOT NULL, "
                + "field_name VARCHAR(30) NOT NULL, value VARCHAR(128) NOT NULL, "
                + "log_date INTEGER NOT NULL);"
        );
        // Create table for logging call-in with supervisor
        tableName = "callin";
        db.execSQL("CREATE TABLE " + tableName
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, callin_date INTEGER NOT NULL, "
                + "latitude REAL, longitude REAL, accuracy REAL, "
                + "bearing REAL, speed REAL, interval_minutes INTEGER, xml TEXT NOT NULL, retries REAL, "
                + "success BOOLEAN CHECK (success IN (0,1)));"
        );

        Log.d(Util.getTag(mContext), "Initialized database.");
    }

    /**
     * Runs when the stored version is below VERSION. Only ltl_action, ltl_trans_log and callin are
     * dropped and rebuilt, so their rows are lost; position, not_driving, mc_message and
     * order_post_hist keep both schema and rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String tableName = "";
        Log.d(Util.getTag(), "onUpgrade(): db=[" + db + "], oldVersion=[" + oldVersion + "], newVersion=[" + newVersion + "].");

        // DROP TABLE without IF EXISTS throws when the table is absent, as on a database created
        // before that table existed. The exception is swallowed so the CREATE statements below
        // still run.
        try { db.execSQL("DROP TABLE " + "ltl_action" + ";"); } catch (Exception e) {}
        try { db.execSQL("DROP TABLE " + "ltl_trans_log" + ";"); } catch (Exception e) {}
        try { db.execSQL("DROP TABLE " + "callin" + ";"); } catch (Exception e) {}

        // Create table for LTL actions
        tableName = "ltl_action";
        // These statements must stay identical to the ones in onCreate. A fresh install reaches
        // the schema through onCreate and an upgraded install through this method.
        db.execSQL("CREATE TABLE " + tableName
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "action_date INTEGER NOT NULL, url VARCHAR(1024) NOT NULL, xml_path varchar(4096) NOT NULL, "
                + "applies_to_group INTEGER NOT NULL, retries REAL, last_retry_date INTEGER NOT NULL, "
                + "descr VARCHAR(256), success BOOLEAN CHECK (success IN (0,1)));"
        );
        // Create table for LTL Transaction Log
        tableName = "ltl_trans_log";
        db.execSQL("CREATE TABLE " + tableName
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "company_id CHAR(4) NOT NULL, movement_id CHAR(32) NOT NULL, "
                + "obj_name VARCHAR(30) NOT NULL, obj_id VARCHAR(32) NOT NULL, "
                + "field_name VARCHAR(30) NOT NULL, value VARCHAR(128) NOT NULL, "
                + "log_date INTEGER NOT NULL);"
        );
        // Create table for logging call-in with supervisor
        tableName = "callin";
        db.execSQL("CREATE TABLE " + tableName
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, callin_date INTEGER NOT NULL, "
                + "latitude REAL, longitude REAL, accuracy REAL, "
                + "bearing REAL, speed REAL, interval_minutes INTEGER, xml TEXT NOT NULL, retries REAL, "
                + "success BOOLEAN CHECK (success IN (0,1)));"
        );
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    /**
     * Adds a new position to the database.
     * @param latitude the latitude
     * @param longitude the longitude
     * @param speed the speed in m/s
     * @param bearing the bearing in degrees (0 is north, increasing clockwise)
     * @param date the date to record for this position
     * @param xml compressed XML for this position
     */
    public void addPosition(
            Double latitude, Double longitude, Double speed, Double bearing, Date date, String xml) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues(7);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("speed", speed);
        values.put("bearing", bearing);
        // Dates are stored as epoch milliseconds, and a null date throws NullPointerException
        // here.
        values.put("pos_date", date.getTime());
        values.put("xml", xml);
        values.put("success", 0);
        values.put("retries", 0);
        // The "speed" null-column hack only matters for an empty ContentValues, which never occurs
        // here.
        db.insert("position", "speed", values);
        enableConnectionListener();
    }

    /**
     * Adds a new call-in to the database.
     * @param latitude the latitude
     * @param longitude the longitude
     * @param accuracy the location accuracy
     * @param bearing the bearing in degrees (0 is north, increasing clockwise)
     * @param speed the speed in m/s
     * @param interval the call-in interval in minutes
     * @param date the date to record for this call-in
     * @param xml XML for this call-in
     */
    public void addCallin(
            Double latitude, Double longitude, Float accuracy, Float bearing, Double speed, int interval, Date date, String xml) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues(2);
        values.put("callin_date", date.getTime());
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("accuracy", accuracy);
        values.put("bearing", bearing);
        values.put("speed", speed);
        values.put("interval_minutes", interval);
        values.put("xml", xml);
        // success is left unset, so the row holds NULL, which getUnsentRecords treats as unsent.
        values.put("retries", 0);
        db.insert("callin", null, values);
        enableConnectionListener();
    }

    /**
     * Adds a new Not Driving position to the database.
     * @param latitude the latitude
     * @param longitude the longitude
     * @param speed the speed in m/s
     * @param bearing the bearing in degrees (0 is north, increasing clockwise)
     * @param date the date to record for this position
     * @param url the URL to send the position to
     * @param movementId the movement id
     */
    public void addNotDriving(
            Double latitude, Double longitude, Double speed, Double bearing, Date date, String url, String movementId) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues(8);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("speed", speed);
        values.put("bearing", bearing);
        values.put("pos_date", date.getTime());
        values.put("success", 0);
        values.put("url", url);
        values.put("movement_id", movementId);
        values.put("retries", 0);
        db.insert("not_driving", "speed", values);
        enableConnectionListener();
    }

    /**
     * Add an entry to the specified table for posting
     * @param tablename the name of the table to add the entry to.
     * @param date the date the message was sent
     * @param xml the XML of the message
     */
    public void addGenericTableEntry(String tablename, Date date, String xml) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues(2);
        values.put("message_date", date.getTime());
        values.put("xml", xml);
        values.put("retries", 0);
        // tablename must name a table with message_date, xml and retries columns, such as
        // mc_message or order_post_hist. xml is NOT NULL there, and insert reports a failed insert
        // by returning -1 rather than throwing.
        db.insert(tablename, null, values);
        enableConnectionListener();
    }

    /**
     * Adds an LTL action to the database.
     * @param date the date to record for this action
     * @param url the URL to send the action to
     * @param xml compressed XML for this action
     * @param appliesToGroup set to false when the accompanying XML only contains a ShipmentMovement
     * @param descr brief description of the nature of the changes
     */
    public void addLTLAction(Date date, String url, String xml, boolean appliesToGroup, String descr) {
        Log.i(Util.getTag(), "DBHelper: addLTLAction(): url=[" + url + "]");
        // descr is stored as an empty string rather than NULL.
        if (descr == null) { descr = ""; }
        SQLiteDatabase db = this.getWritableDatabase();

        // The XML is written to a file first, and only its absolute path goes into xml_path.
        String xmlPath = saveXMLtoFile(xml);
        if (xmlPath == null) { return; }

        ContentValues values = new ContentValues(5);
        values.put("action_date", date.getTime());
        values.put("url", url);
        values.put("xml_path", xmlPath);
        values.put("applies_to_group", appliesToGroup ? 1 : 0);
        values.put("retries", 0);
        // last_retry_date starts equal to action_date because the column is NOT NULL.
        values.put("last_retry_date", date.getTime());
        values.put("descr", descr);

        db.insert("ltl_action", null, values);
        enableConnectionListener();
        Log.i(Util.getTag(), "DBHelper: addLTLAction(): insert complete, connection listener enabled.");
    }

    private String saveXMLtoFile(String xml) {
        // The name depends only on the current millisecond. Two calls within the same millisecond
        // produce the same name, and the second call throws at the exists() check below.
        String baseName = "OutboxMessage-" + new Date().getTime() + ".xml";
        File documentsDir = mContext.getExternalFilesDir(FileUtil.Companion.getDIR_DOCUMENTS());
        File xmlFile = new File(documentsDir + File.separator + baseName);

        if (xmlFile.exists()) {
            throw new RuntimeException("XML Message file name already exists!");
        } else {
            try {
                FileOutputStream stream = new FileOutputStream(xmlFile);
                // The inner finally closes the stream even when the write throws. The IOException
                // is then logged by the outer catch.
                try {
                    stream.write(xml.getBytes(Charset.forName("UTF-8")));
                } finally {
                    stream.close();
                }
            } catch (IOException ioe) {
                Log.e(Util.getTag(), "Unable to save Message file [" + xmlFile.getAbsolutePath() + "]: ", ioe);
                xmlFile.delete();
                return null;
            }
        }
        return xmlFile.getAbsolutePath();
    }

    /**
     * Deletes any successfully sent records from the specified table.
     * @param tableName name of the table to clear successfully sent records from
     */
    public void clearSentRecords(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes sent rows and rows past the retry limit. With MAX_RETRIES 5, a row at retries 6
        // is deleted and a row at 5 is kept. tableName is concatenated into the SQL, so it must be
        // a literal table name that has success and retries columns.
        db.delete(tableName, "success = 1 or retries > " + MAX_RETRIES + ";", null);
    }

    /**
     * Deletes any successfully sent LTL action records from the database,
     * and any that have been retried more than 27 times.
     */
    public void clearSentLTLRecords() {
        SQLiteDatabase db = this.getWritableDatabase();
        // This limit is separate from MAX_RETRIES. An action at retries 28 is deleted, one at 27
        // is kept.
        db.delete("ltl_action", "success = 1 or retries > 27;", null);
    }

    /**
     * Returns all records not yet sent to the server.
     * @param tableName the name of the table to check for unsent entries.
     * @return rows of unsent records as a Cursor
     */
    public Cursor getUnsentRecords(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        // addCallin, addGenericTableEntry and addLTLAction never set success, so their rows hold
        // NULL there. The "is null" clause keeps those rows counted as unsent. The caller owns the
        // returned cursor and must close it.
        return db.rawQuery(
                "select * from " + tableName + " where success = 0 or success is null;", null);
    }

    /**
     * Enables the connection listener so that we can try to flush the positions
     * when the connection is available. Called when positions are set to be sent to the server.
     */
    private void enableConnectionListener() {
        Context appContext = mContext.getApplicationContext();
        ComponentName receiver = new ComponentName(appContext, NetworkAvailableReceiver.class);
        PackageManager pm = appContext.getPackageManager();

        // Called after every insert. Enabling an already enabled receiver leaves it enabled, and
        // DONT_KILL_APP keeps the process running across the state change.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Add a new LTL transaction log record.
     * @param move the movement
     * @param objName object being saved
     * @param objId object's key (fk_internal_id)
     * @param fieldName the name of the object field being saved
     * @param value the new value for this field
     */
    public void addLTLLog(RowMovement move, String objName, String objId, String fieldName, String value) {
        Log.i(Util.getTag(), "DBHelper: addLTLLog(): move=[" + move + "], objName=[" + objName
                + "], objId=[" + objId + "], fieldName=[" + fieldName + "], value=[" + value + "].");
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues(6);
        // company_id and movement_id must match the pair later used by getLTLLogRecords and
        // clearLTLLog, or the rows are never rendered or cleared. A null move throws
        // NullPointerException.
        values.put("company_id", move.getString("company_id"));
        values.put("movement_id", move.getId());
        values.put("obj_name", objName);
        values.put("obj_id", objId);
        values.put("field_name", fieldName);
        values.put("value", value);
        values.put("log_date", new Date().getTime());

        db.insert("ltl_trans_log", null, values);
        enableConnectionListener();
        Log.i(Util.getTag(), "DBHelper: addLTLAction(): insert complete, connection listener enabled.");
    }

    /**
     * Returns all LTL action records not yet sent to the server.
     * @return rows of action records as a Cursor
     */
    public Cursor getLTLUnsentActions() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery(
                "select * from " + "ltl_action" + " where success = 0 or success is null order by action_date ASC;", null);
    }

    /**
     * Provides a COUNT column with a count of records to send.
     * @return count of unsent LTL combined posts
     */
    public int getLTLUnsentActionCount() {
        int result = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // COUNT(*) always yields exactly one row. Any failure is logged and 0 is returned, so
            // a caller cannot tell an error from an empty outbox.
            Cursor res = db.rawQuery(
                    "select COUNT(*) the_count from " + "ltl_action" + " where success = 0 or success is null;", null);
            /* 1 column returned: count */
            res.moveToFirst();
            if (! res.isAfterLast()) {
                result = res.getInt(res.getColumnIndex("the_count"));
            }
            res.close();
        } catch (Exception e) {
            Log.e(Util.getTag(), "Unable to get count of unsent LTL action records", e);
        }
        return result;
    }


    /**
     * Gets LTL Transaction Log records for the specified move.
     * @param move the movement
     * @return rows of LTL transaction log records as a Cursor
     */
    public Cursor getLTLLogRecords(RowMovement move) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from ltl_trans_log"
                + " where company_id = ? "
                + "and movement_id = ? order by log_date ASC;",
                new String[]{String.valueOf(move.getString("company_id")), String.valueOf(move.getId())});
    }

    /**
     * Gets LTL Transaction Log for a given move.
     * @param move the movement
     * @return the LTL transaction log record (one record per line)
     */
    public String getLTLTransactionLog(RowMovement move) {
        Cursor res = getLTLLogRecords(move);
        return renderLTLLogForCursor(res, false);
    }

    /**
     * Gets all LTL transaction log records.
     * @return rows of LTL transaction log records as a Cursor
     */
    public Cursor getAllLTLLogRecords() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from ltl_trans_log order by log_date ASC;", null);
    }

    /**
     * Gets the entire LTL Transaction Log.
     * @return the entire LTL transaction log record (one record per line)
     */
    public String getLTLTransactionLogEntire() {
        Cursor res = getAllLTLLogRecords();
        return renderLTLLogForCursor(res, true);
    }

    /**
     * Writes transaction log records for the cursor as a string (one record per line).
     * Also dumps to log file. Freaking heads up.
     * @param includeTrip include company and movement id in the rendered log
     * @return csv rows of LTL Transaction Log records
     */
    private String renderLTLLogForCursor(Cursor res, boolean includeTrip) {
        // set up date formatter to output dates per UI requirement
        final DateFormat dateFormat = DataFormatter.DATETIME_SEND_FORMATTER;
        String log = "";
        StringBuilder sb = new StringBuilder();
        res.moveToFirst();
        // Each row becomes one comma-joined line with no quoting. For company "C1", move "M7", obj
        // "stop", id "9", field "city", value "X", the line is "C1,M7,stop,9,city,X,<log date>",
        // and the first two fields appear only when includeTrip is set.
        while(! res.isAfterLast() ) {
            if (includeTrip) {
                sb.append(getCursorVal(res, "company_id"));
                sb.append(",");
                sb.append(getCursorVal(res, "movement_id"));
                sb.append(",");
            }

            // Output: obj_name, obj_id, field_name, value (loadstop arrival/departure dates are UTC: so format them per UI requirement), date (log date formatted per UI requirement)

            sb.append(getCursorVal(res, "obj_name"));
            sb.append(",");
            sb.append(getCursorVal(res, "obj_id"));
            sb.append(",");
            sb.append(getCursorVal(res, "field_name"));
            sb.append(",");
            // Arrival and departure values are stored as epoch milliseconds in text. An empty
            // value renders as "null", and a non-numeric value throws NumberFormatException out of
            // this method.
            if (    getCursorVal(res, "field_name").equals("actual_arrival")
                    ||
                    getCursorVal(res, "field_name").equals("actual_departure") ) {
                if (! getCursorVal(res, "value").isEmpty() ) {
                    sb.append(dateFormat.format(new Date(Long.parseLong(getCursorVal(res, "value")))));
                    sb.append(",");
                } else {
                    sb.append("null");
                    sb.append(",");
                }
            } else {
                sb.append(getCursorVal(res, "value"));
                sb.append(",");
            }
            sb.append(dateFormat.format(new Date(Long.parseLong(getCursorVal(res, "log_date")))));

            // CRLF goes only between rows, so the text has no trailing line break and an empty
            // cursor yields "".
            if (! res.isLast()) { sb.append("\r\n"); }

            res.moveToNext();
        }
        // The cursor is closed here, so callers must not use it afterwards.
        if (! res.isClosed()) { res.close(); };
        log = sb.toString();

        Log.d(Util.getTag(), "Beginning Transaction Log dump");
        // send log to device log file line-by-line so we can get the whole transaction even
        // with the really long lines that cause trouble elsewhere
        Scanner s = new Scanner(log);
        while (s.hasNextLine()){ Log.d(Util.getTag(), s.nextLine()); }
        Log.d(Util.getTag(), "Ending Transaction Log dump");
        return log;
    }

    /**
     * Returns a string value for a column in a cursor pointing to a row.
     * The cursor must point to a row, e.g. after calling .moveToFirst()
     * @param res the cursor
     * @param key the name of the column to extract a value for
     * @return the value
     */
    private String getCursorVal(Cursor res, String key) {
        // getColumnIndex returns -1 for an unknown column, and getString then throws. A SQL NULL
        // comes back as null, which the equals and isEmpty calls above rely on not happening. The
        // ltl_trans_log columns read there are NOT NULL.
        return res.getString(res.getColumnIndex(key));
    }

    /**
     * Writes a string to a file.
     * @param sFileName
     * @return the File in the app's external directory, or null if it could not be written
     */
    private File writeToFile(String sFileName, String sBody, Context context) {
        File file = context.getExternalFilesDir(null);
        File dataFile = new File(file, sFileName);

        // The fixed file name means each send replaces the previous log file.
        if (dataFile.exists()) {
            dataFile.delete();
        }

        try {
            FileOutputStream stream = new FileOutputStream(dataFile);
            try {
                stream.write(sBody.getBytes(Charset.forName("UTF-8")));
            } finally {
                stream.close();
            }
        } catch (IOException ioe) {
            Log.e(Util.getTag(), "Unable to save file: ", ioe);
            return null;
        }

        return dataFile;
    }

    /**
     * Mails the LTL Transaction Log file.
     * @param activity needed to kick off activity
     * @param move the loaded move; if null, will show toast and return without doing anything
     * @param emailTo email address to send log to
     * @param appName used as subject
     */
    public void createAndSendLTLTxLogEmail(final Activity activity, RowMovement move, String emailTo, String appName) {
        // Without an activity there is no context for a toast, so this returns silently.
        if (activity == null) {
            return;
        }
        if (move == null) {
            Toast.makeText(activity, "No movement was loaded; cannot send transaction log.", Toast.LENGTH_LONG).show();
            Log.e(Util.getTag(), "createAndSendLTLTxLogEmail: move was null; exiting");
            return;
        }
        Log.d(Util.getTag(), "createAndSendLTLTxLogEmail: move=[" + move + "], emailTo=[" + emailTo + "], appName=[" + appName + "].");
        String fn = "Loadmaster-LTL-Transaction.log";
        // Only this move's rows are rendered, without company and movement columns.
        String sBody = getLTLTransactionLog(move);

        File logFile = writeToFile(fn, sBody, activity);
        if (logFile == null) {
            Toast.makeText(activity, "Unable to write transaction log file; cannot send.", Toast.LENGTH_LONG).show();
            return;
        }
        Uri dataFileURI = Util.UriFromFile(activity, logFile);
        Log.d(Util.getTag(), "logFile path: " + logFile.getAbsolutePath());
        Log.d(Util.getTag(), "logFile URI: " + dataFileURI);

        Intent it = new Intent(Intent.ACTION_SEND, Uri.fromParts(
                "mailto", emailTo, null));
        String subject = appName + " LTL Transaction Log";
        it.putExtra(Intent.EXTRA_EMAIL, new String[]{emailTo});
        // setType clears the mailto data URI given to the constructor. The recipient reaches the
        // mail app only through EXTRA_EMAIL.
        it.setType("application/octet-stream");
        it.putExtra(android.content.Intent.EXTRA_STREAM, dataFileURI);
        it.putExtra(Intent.EXTRA_SUBJECT, subject);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A missing mail app gets a toast; other failures are only logged. The log rows are not
        // cleared here.
        try {
            activity.startActivity(Intent.createChooser(it, "Send email..."));
        } catch (ActivityNotFoundException e) {
            Log.e(Util.getTag(), "No email client installed: ", e);
            Toast.makeText(activity.getApplicationContext(), "No email client installed.", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(Util.getTag(), "Unable to email log file: ", e);
        } catch (Throwable e) {
            Log.e(Util.getTag(), "Unable to email log file (throwable): ", e);
        }
        Log.d(Util.getTag(), "createAndSendLTLTxLogEmail: finished.");
    }

    /*
   * Delete LTL Transaction Log records for a given move (must call this after sending log)
   * @param move the movement
   */
    public void clearLTLLog(RowMovement move) {
        // Deletes only this move's rows, and is meant to run after the log has been sent.
        Log.d(Util.getTag(), "Clearing LTL log for move [" + move + "]...");
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsDeleted = db.delete("ltl_trans_log", "company_id = ? and movement_id = ?",
                new String[]{String.valueOf(move.getString("company_id")), String.valueOf(move.getId())});
        Log.d(Util.getTag(), "Clear: " + rowsDeleted + " LTL log rows deleted.");
    }

    /*
     * Delete LTL Transaction Log records older than a week
     */
    public void purgeOldLTLLogRows() {
        Log.d(Util.getTag(), "Purging LTL log rows older than a week...");
        SQLiteDatabase db = this.getWritableDatabase();
        Calendar cutoff = new GregorianCalendar();
        // The cutoff is one calendar week before now in the default time zone. That is normally
        // 604,800,000 ms earlier, and differs by the shift when daylight saving changes within the
        // week. log_date holds epoch milliseconds, so it compares directly with cutoffMillis.
        cutoff.add(Calendar.WEEK_OF_YEAR, -1);
        Date cutoffDate = cutoff.getTime();
        String cutoffMillis = String.valueOf(cutoffDate.getTime());
        int rowsDeleted = db.delete("ltl_trans_log", "log_date < " + cutoffMillis, null);
        Log.d(Util.getTag(), "Purge: " + rowsDeleted + " LTL log rows deleted.");
    }


    /**
     * Close the DB
     */
    @Override
    public synchronized void close() {
        Log.i(Util.getTag(), "DBHelper.close: close() invoked.");
        super.close();
    }
}
