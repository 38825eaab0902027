package com.tms.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.ArrayMap;
import android.util.Base64;
import android.util.Log;

import com.tms.android.arrivedepart.ArriveDepartUtil;
import com.tms.android.arrivedepart.GeofenceUtil;
import com.tms.android.gcm.GcmUtil;
import com.tms.android.imaging.ThumbnailGridViewAdapter_DPHE;
import com.tms.android.imaging.ThumbnailGridViewAdapter_POD;
import com.tms.android.io.DBHelper;
import com.tms.android.lib.FileUtil;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.NotificationUtil;
import com.tms.android.lib.Util;
import com.tms.android.ltldrivers.LTLAssignmentActivity;
import com.tms.android.models.RowFreightGroup;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.thumb.ThumbCacheManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;

import org.beyka.tiffbitmapfactory.CompressionScheme;
import org.beyka.tiffbitmapfactory.ResolutionUnit;
import org.beyka.tiffbitmapfactory.TiffSaver;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utility {

    private static final String LOG_TAG = Utility.class.getSimpleName();


    private static Logger mLog = LoggerFactory.getLogger(Utility.class);


    /**
     * As a DecimalFormat pattern this always shows two decimals and no forced leading zero, e.g.
     * 5.5 gives "5.50" and 0.5 gives ".50".
     */
    public  static final String GPS_ACCURACY_PATTERN 		= "######.00";
    /**
     * Always shows seven decimals, e.g. 45.1 gives "45.1000000".
     */
    public  static final String GPS_COORDINATE_PATTERN 		= "##.0000000";

    public static final String CURRENT_MOVE = "current_move";




    /**Preference key for the last used notification ID.*/
    private static final String PREFERENCE_LAST_NOTIF_ID = "PREFERENCE_LAST_NOTIF_ID";

    // Mode while the current event is viewed
    public static final int VIEW_MODE = 0;
    // Mode while new event is added
    public static final int ADD_MODE = 1;
    // Mode while current event is modified
    public static final int UPDATE_MODE = 2;
    /**
     * ONLY invoke this method to cause the "refresh" LTL movement flag to be set to true.
     * @param ctx
     */
    static public void setRefreshMovement(Context ctx) {
        // The current value is read only for the log line. apply writes asynchronously, unlike
        // setCurrentMovement.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mLog.info("KEY_PREF_REFRESH_MOVE = [" + prefs.getBoolean("pref_refreshCurrentMovement", false) + "]; about to set to TRUE.");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_refreshCurrentMovement", true);
        editor.apply();
    }


    /**
     * ONLY invoke the method to cause the "refresh" LTL movement flag to be set to false.
     * @param ctx
     */
    static public void clearRefreshMovement(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        mLog.info("KEY_PREF_REFRESH_MOVE = [" + prefs.getBoolean("pref_refreshCurrentMovement", false) + "] about to set to FALSE.");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_refreshCurrentMovement", false);
        editor.apply();
    }


    public static void setCurrentMovement(Context ctx, RowMovement movement) {
        setCurrentMovement(ctx, movement, true);
    }



    /**
     * Pass false for manageGeofences to store or clear the movement without touching geofences. A
     * null movement removes the stored value.
     */
    public static void setCurrentMovement(Context ctx, RowMovement movement, Boolean manageGeofences) {
        mLog.info("setCurrentMovement(): Called with movement = [" + movement + "]");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();

        if (null != movement) {
            editor.putString(ctx.getString(R.string.pref_current_movement), Utility.objectToString(movement));

            if (ArriveDepartUtil.isAutoArriveDepartEnabled() && manageGeofences) {
                // If we have auto arrive/depart enabled, we'll want to schedule geofence around stops.
                GeofenceUtil.synchronizeGeofences(ctx, movement);
            }
        }
        else {
            editor.remove(ctx.getString(R.string.pref_current_movement));

            // Remove any stored geofence information.
            if (ArriveDepartUtil.isAutoArriveDepartEnabled() && manageGeofences) {
                GeofenceUtil.removeActiveGeofence(ctx);
            }
        }

        // Written synchronously.
        editor.commit();
    }


    /**
     * Returns null when no movement is stored or when decoding fails. A stored object of another
     * type makes the cast throw ClassCastException.
     */
    public static RowMovement getCurrentMovement(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String encodedMovement = prefs.getString(ctx.getString(R.string.pref_current_movement), null);
        RowMovement movement = (RowMovement) Utility.stringToObject(encodedMovement);

        mLog.debug("getCurrentMovement(): Returning movement = [" + movement + "]");
        return movement;
    }


    /**
     * Applies the LTL transaction log rows to the stored movement in cursor order, so a later row
     * for the same field overwrites an earlier one. Any exception returns false, and the movement
     * is then not written back.
     */
    public static boolean replayTransactionLog(Context ctx) {

        try {
            RowMovement movement = getCurrentMovement(ctx);

            DBHelper db = DBHelper.getInstance(ctx);
            Cursor cursor = db.getLTLLogRecords(movement);

            try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String objName = cursor.getString(cursor.getColumnIndex("obj_name"));
                String objId = cursor.getString(cursor.getColumnIndex("obj_id"));
                String fieldName = cursor.getString(cursor.getColumnIndex("field_name"));
                String fieldValue = cursor.getString(cursor.getColumnIndex("value"));

                mLog.debug("replayTransactionLog(): Transaction log: obj_name=[" + objName + "], obj_id=[" + objId + "], field_name=[" + fieldName + "], value=[" + fieldValue + "], ");

                if (objName.equals("stop")) {
                    // An unresolved stop ID goes to insertNewStop, which acts only on
                    // "__prevStopId" rows. Other fields for a stop that does not exist yet are
                    // dropped.
                    RowStop stop = movement.getStopById(getId(objId, objName, movement));

                    if (null == stop) {
                        // stop being added for delivery!
                        insertNewStop(objId, fieldName, fieldValue, movement);
                    }
                    else {
                        // Date fields hold a millisecond count as a decimal string. A null or
                        // empty value clears the date.
                        if (fieldName.equals("actual_arrival") || fieldName.equals("actual_departure") ||
                            fieldName.equals("__startedDate") || fieldName.equals("__completedDate")) {
                            if (null == fieldValue || fieldValue.isEmpty()) {
                                stop.setDateTime(fieldName, null);
                            } else {
                                stop.setDateTime(fieldName, new Date(Long.parseLong(fieldValue)));
                            }
                        } else if (fieldName.startsWith("__has")) {
                            // Only the exact text "true" sets the flag. Any other value, including
                            // "TRUE", sets it to false.
                            stop.setBoolean(fieldName, fieldValue.equals("true"));
                        } else if (!fieldName.equals("__prevStopId")) {
                            stop.setString(fieldName, fieldValue);
                        }
                    }
                }
                // For freight groups, save any changes here.
                else if (objName.equals("freight_group")) {
                    RowOrders orderInMove = findOrderInMove(movement.getOrders(), getId(objId, objName, movement));
                    // A freight group whose order is not in the movement is dropped, as a stop's is.
                    if (orderInMove != null) {
                        orderInMove.getFreightGroup().setString(fieldName, fieldValue);
                    }
                }
            }
            } finally {
            if (!cursor.isClosed())
                cursor.close();
            }

            // Saving also synchronizes geofences when auto arrive/depart is enabled.
            setCurrentMovement(ctx, movement);

            return true;
        } catch (Exception e) {
            mLog.error("replayTransactionLog(): Replaying LTL transaction log failed.", e);
            return false;
        }
    }


    /**
     * Linear search on the "id" field. Returns the first match, or null when no order matches.
     */
    private static RowOrders findOrderInMove(List<RowOrders> move, String id) {
        for (int i=0; i<move.size(); i++) {
            if (move.get(i).getString("id")
                    .equals(id)) {
                return move.get(i);
            }
        }
        return null;
    }



    /*
     * Resolves a transaction log object ID (either a plain ID or a "Pro #-zip" key)
     * to the matching stop ID or order ID of the movement.
     */
    private static String getId(String objId, String objName, RowMovement movement) {
        if (!objId.contains("-")) { return objId; } // If there isn't a dash to join Pro #/zip, assume objId is frt grp /LME order ID

        if (objName.equals("freight_group")) {
            for (int i=0; i<movement.getOrders().size(); i++) {

                if (movement.getOrders().get(i).getFreightGroup().getString("lme_order_id").equals(objId)) {
                    return objId;
                }
            }

        }
        else if (objName.equals("stop")) {
            for (int i = 0; i < movement.getStops().size(); i++) {
                RowStop stop = movement.getStopById(objId);
                if (stop != null && stop.isPickup()) {
                    return objId; // return the ID assuming it's a stop ID; no point to continue...
                }
            }
        }

        // split drops trailing empty parts, so "89867675-" gives one segment and "-" gives none. A
        // key with three or more parts, such as "a-b-c", matches neither branch below and resolves
        // to "".
        String[] segments 			= objId.split("-"); // Assume $Pro-$Zip; e.g., 89867675-83157

        if (segments.length < 1) {
            return "";
        }

        // Get the order(s) that have this same Pro #.
        List<RowOrders> similarOrders = new ArrayList<RowOrders>();
        for (int i = 0; i < movement.getOrders().size(); i++) {
            RowOrders ord = movement.getOrders().get(i);
            if (ord.getFreightGroup().getProNumber().equals(segments[0])) {
                similarOrders.add(ord);
            }
        }

        // If there is just a Pro #, OR, if a second segment in the Pro # exists (e.g., zip) but is empty, and
        // only one order has that Pro #, return the first pickup stop of that order in the movement.
        if ((segments.length == 1 || (segments.length > 1 && segments[1].isEmpty())) &&
                similarOrders.size() == 1) {
            RowOrders order = similarOrders.get(0);

            for (int i = 0; i < movement.getStops().size(); i++) {
                RowStop stop = movement.getStops().get(i);
                if (stop.isPickup() && stop.getOrderId().equals(order.getString("id"))) {
                    return objName.equals("stop") ? stop.getId() : order.getString("id");
                }
            }

            return "";
        };

        // If there a Pro # and a second segment (e.g., zip) that does have contents, scan all "similar"
        //  orders (by Pro #) and see if the entire movement contains any pickup stop with that and
        // corresponding zip code.
        if (segments.length == 2 && !segments[1].isEmpty()) {
            for (int i = 0; i < similarOrders.size(); i++) {
                RowOrders order = similarOrders.get(i);

                for (int j=0; j < movement.getStops().size(); j++) {
                    RowStop stop = movement.getStops().get(j);

                    if (stop.isPickup() && stop.getOrderId().equals(order.getString("id"))
                            && stop.get("__destinationZip").equals(segments[1])) {
                        return objName.equals("stop") ? stop.getId() : order.getString("id");
                    }
                }
            }
        }

        return "";
    }


    /*
     * Inserts a new pickup stop (with a matching order) after the pickup stop whose ID is given in fieldValue.
     */
    private static void insertNewStop(String objId, String fieldName, String fieldValue, RowMovement movement) {
        boolean insert = false;

        if (!fieldName.equals("__prevStopId")) {   // Only "__prevStopId" entries denote a "new stop".
            return;
        }

        mLog.debug("insertNewStop(): About to insert a new stop per the transaction log (exampleStopID=[" + fieldValue + "]).");

        RowStop stop = new RowStop();
        stop.setString("id", objId);
        stop.setString("order_id", objId);
        stop.setString("stop_type", "PU");
        stop.setBoolean("__hasArrived", true);

        int stopIndex = 0;
        for (int i=0; i<movement.getStops().size(); i++, stopIndex++) {
            RowStop terminalStop = movement.getStops().get(i);

            if (terminalStop.isPickup() && terminalStop.getId().equals(fieldValue)) {
                stop.setString("movement_id", terminalStop.getString("movement_id"));
                stop.setString("__groupingKey", terminalStop.getString("__groupingKey"));
                stop.setString("sched_arrive_early", terminalStop.getString("sched_arrive_early"));
                stop.setString("sched_arrive_late", terminalStop.getString("sched_arrive_late"));
                insert = true;
                break;
            }
        }

        if (insert) {
            // stopIndex equals the matching stop's position here. When that stop is last, the new
            // stop is appended.
            if (stopIndex+1 >= movement.getStops().size()) {
                movement.getStops().add(stop);
            }
            else {
                movement.getStops().add(stopIndex+1, stop); // insert right after the matching stop
            }

            // when creating a pickup stop that isn't tied to a freight group yet, create one as close to what the stop contains just so things appear consistent
            RowOrders order = new RowOrders();
            RowFreightGroup freightGroup = new RowFreightGroup();
            freightGroup.setString("lme_order_id", objId);
            order.addChild("freightGroup", freightGroup);
            order.setString("id", objId);
            movement.getOrders().add(order);
        }
    }


    /**
     * Get the last cached value for grouping stops.
     * @return
     */
    public static boolean getLTLGroupStops(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

        // Stops are grouped when no value has been stored yet.
        return prefs.getBoolean(ctx.getString(R.string.pref_group_stops), true);
    }


    /**
     * Get the last cached value for including or excluding all the cleared stops in the current trip display.
     * @return
     */
    public static boolean getLTLShowClearedStops(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getBoolean(ctx.getString(R.string.pref_clear_stops), true);
    }

    /** Create a file Uri for saving an image */
    public static Uri getOutputMediaFileUri(Context ctx) {
        return Util.UriFromFile(ctx, getOutputMediaFile());
    }

    /** Create a File for saving an image */
    private static File getOutputMediaFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), Util.getTag());
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()){
            if (!mediaStorageDir.mkdirs()){
                mLog.debug("getOutputMediaFile(): failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
    }

    /**
     * Builds one TIFF from all adapter items, one page per thumbnail in adapter order, and returns
     * its bytes. Returns null for an empty adapter or any failure.
     */
    public static byte[] encodeImage(Context context, ThumbnailGridViewAdapter_POD mAdapter) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String mFilter = defaultPrefs.getString("filter", "Gray");


        if (mAdapter.getItemCount() < 1) return null;

        File fileOutDir = null;
        File fileOut = null;

        FileInputStream fis = null;

        try {
            // Each directory is created with a single mkdir whose result is ignored. Only the
            // second directory is used for output.
            fileOutDir = new File(context.getExternalFilesDir(FileUtil.Companion.getDIR_DOCUMENTS()) + FileUtil.Companion.getDIR_TMP());
            if (!fileOutDir.exists()) {
                fileOutDir.mkdir();
            }

            fileOutDir = new File(context.getExternalFilesDir(FileUtil.Companion.getDIR_DOCUMENTS()) + FileUtil.Companion.getDIR_TMP_SEND());
            if (!fileOutDir.exists()) {
                fileOutDir.mkdir();
            }

            // Filter the first page.
            Bitmap originalImage = mAdapter.getItem(0).getThumbnail();

            Bitmap filteredImage;
            // "BW" pages are thresholded to black and white, which CCITT Group 4 compression
            // requires. Every other value, including the "Gray" default, gives grayscale LZW pages
            // at 72 dpi.
            if ("BW".equals(mFilter)) {
                filteredImage = applyAdaptiveThresholdFilter(originalImage);
            } else {
                filteredImage = applyGrayscaleFilter(originalImage, context);
            }

            String userInfo = "";
            if (RowUsers.getCurrentUser() != null) {
                userInfo = "user=" + RowUsers.getCurrentUser() + " / " + "driver=" + RowUsers.getCurrentUser().getTypeMasterCode();
            }
            int buildVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionCode;
            TiffSaver.SaveOptions options = new TiffSaver.SaveOptions();
            options.author = "Northwind; " + userInfo;
            options.copyright = "(C) Northwind Inc; device=" + Build.BRAND + " " + Build.DEVICE + " " + Build.MODEL + "; build number=" + String.valueOf(buildVersion);
            options.resUnit = ResolutionUnit.INCH;
            if ("BW".equals(mFilter)) {
                options.xResolution = 200;
                options.yResolution = 200;
                options.compressionScheme = CompressionScheme.CCITTFAX4;
            } else {
                options.xResolution = 72;
                options.yResolution = 72;
                options.compressionScheme = CompressionScheme.LZW;
            }



            // Start with the first page. Use a special filename.
            String myPictureFilename = FileUtil.Companion.getFILE_OUTFINAL_TIFF();
            // The first page creates the file and later pages are appended to it. The file name is
            // concatenated directly onto the directory path.
            TiffSaver.saveBitmap(fileOutDir + myPictureFilename, filteredImage, options);

            // Open output file
            fileOut = new File(fileOutDir + myPictureFilename);

            if (mAdapter.getItemCount() > 1) {

                Bitmap[] bitmaps = new Bitmap[mAdapter.getItemCount()];
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    bitmaps[i] = mAdapter.getItem(i).getThumbnail();
                }

                // Starts at 1 because page 0 was already written above.
                for (int i = 1; i < bitmaps.length; i++) {
                    originalImage = bitmaps[i];
                    if ("BW".equals(mFilter)) {
                        filteredImage = applyAdaptiveThresholdFilter(originalImage);
                    } else {
                        filteredImage = applyGrayscaleFilter(originalImage, context);
                    }

                    // If the returned bitmap is the same
                    // as the filter wasn't applied then
                    // we have two references to the same
                    // bitmap and recycling the filtered
                    // image will also recycle the original.
                    if (filteredImage != originalImage) {
                        originalImage.recycle();
                    }

                    TiffSaver.appendBitmap(fileOut, filteredImage, options);
                }
            }

            // Only a hint to the runtime after handling many bitmaps. It does not guarantee that
            // memory is freed.
            System.gc();

            byte[] fileContent = null;

            Log.d(Util.getTag(), "encodeImage: TIFF file size: " + fileOut.length());
            fis = new FileInputStream(fileOut.getAbsolutePath());
            // The buffer is sized from the file channel's size and filled from the stream.
            fileContent = new byte[(int) fis.getChannel().size()];
            fis.read(fileContent);

            return fileContent;
        }
        catch (Exception e) {
            Log.e(Util.getTag(context), "Unable to encode TIFF.", e);
            return null;
        }
        finally {
            try {
                if (fis != null) fis.close();
                // The temporary TIFF is deleted on both success and failure, so the returned bytes
                // are the only copy.
                if (fileOut != null) fileOut.delete();
            }
            catch (Exception e) {
                Log.e(Util.getTag(context), "Failed to dispose resources.", e);
            }
        }
    }

    /**
     * Same steps as the POD overload, for DPHE adapter items.
     */
    public static byte[] encodeImage(Context context, ThumbnailGridViewAdapter_DPHE mAdapter) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        String mFilter = defaultPrefs.getString("filter", "Gray");


        if (mAdapter.getItemCount() < 1) return null;

        File fileOutDir = null;
        File fileOut = null;

        FileInputStream fis = null;

        try {
            fileOutDir = new File(context.getExternalFilesDir(FileUtil.Companion.getDIR_DOCUMENTS()) + FileUtil.Companion.getDIR_TMP());
            if (!fileOutDir.exists()) {
                fileOutDir.mkdir();
            }

            fileOutDir = new File(context.getExternalFilesDir(FileUtil.Companion.getDIR_DOCUMENTS()) + FileUtil.Companion.getDIR_TMP_SEND());
            if (!fileOutDir.exists()) {
                fileOutDir.mkdir();
            }

            // Filter the first page.
            Bitmap originalImage = mAdapter.getItem(0).getThumbnail();

            Bitmap filteredImage;
            if ("BW".equals(mFilter)) {
                filteredImage = applyAdaptiveThresholdFilter(originalImage);
            } else {
                filteredImage = applyGrayscaleFilter(originalImage, context);
            }

            String userInfo = "";
            if (RowUsers.getCurrentUser() != null) {
                userInfo = "user=" + RowUsers.getCurrentUser() + " / " + "driver=" + RowUsers.getCurrentUser().getTypeMasterCode();
            }
            int buildVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0 ).versionCode;
            TiffSaver.SaveOptions options = new TiffSaver.SaveOptions();
            options.author = "Northwind; " + userInfo;
            options.copyright = "(C) Northwind Inc; device=" + Build.BRAND + " " + Build.DEVICE + " " + Build.MODEL + "; build number=" + String.valueOf(buildVersion);
            options.resUnit = ResolutionUnit.INCH;
            if ("BW".equals(mFilter)) {
                options.xResolution = 200;
                options.yResolution = 200;
            } else {
                options.xResolution = 72;
                options.yResolution = 72;
            }

            if ("BW".equals(mFilter)) {
                options.compressionScheme = CompressionScheme.CCITTFAX4;
            } else {
                options.compressionScheme = CompressionScheme.LZW;
            }

            // Start with the first page. Use a special filename.
            String myPictureFilename = FileUtil.Companion.getFILE_OUTFINAL_TIFF();
            TiffSaver.saveBitmap(fileOutDir + myPictureFilename, filteredImage, options);

            // Open output file
            fileOut = new File(fileOutDir + myPictureFilename);

            if (mAdapter.getItemCount() > 1) {

                Bitmap[] bitmaps = new Bitmap[mAdapter.getItemCount()];
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    bitmaps[i] = mAdapter.getItem(i).getThumbnail();
                }

                for (int i = 1; i < bitmaps.length; i++) {
                    originalImage = bitmaps[i];
                    if ("BW".equals(mFilter)) {
                        filteredImage = applyAdaptiveThresholdFilter(originalImage);
                    } else {
                        filteredImage = applyGrayscaleFilter(originalImage, context);
                    }

                    // If the returned bitmap is the same
                    // as the filter wasn't applied then
                    // we have two references to the same
                    // bitmap and recycling the filtered
                    // image will also recycle the original.
                    if (filteredImage != originalImage) {
                        originalImage.recycle();
                    }

                    TiffSaver.appendBitmap(fileOut, filteredImage, options);
                }
            }

            System.gc();

            byte[] fileContent = null;

            mLog.error("encodeImage(): TIFF file size: " + fileOut.length());
            fis = new FileInputStream(fileOut.getAbsolutePath());
            fileContent = new byte[(int) fis.getChannel().size()];
            fis.read(fileContent);

            return fileContent;
        }
        catch (Exception e) {
            mLog.error("encodeImage(): Unable to encode TIFF.", e);
            return null;
        }
        finally {
            try {
                if (fis != null) fis.close();
                if (fileOut != null) fileOut.delete();
            }
            catch (Exception e) {
                mLog.error("encodeImage(): Failed to dispose resources.", e);
            }
        }
    }

    /**
     * The grayscale and RGB filters run as one group on the GPU. The result is a bitmap produced
     * by GPUImage, so callers compare references before recycling the original.
     */
    private static Bitmap applyGrayscaleFilter(Bitmap original, Context ctx) {
        GPUImage gpuImage = new GPUImage(ctx);
        gpuImage.setImage(original);



        GPUImageFilterGroup filters = new GPUImageFilterGroup();
        filters.addFilter(new GPUImageGrayscaleFilter());
        filters.addFilter(new GPUImageRGBFilter());
        gpuImage.setFilter(filters);

        return gpuImage.getBitmapWithFilterApplied(original);
    }

    /**
     * Works on a copy so the caller's bitmap is left untouched. The result keeps the original size
     * and config.
     */
    private static Bitmap applyAdaptiveThresholdFilter(Bitmap original) {
        Mat source = new Mat();
        Bitmap filtered = original.copy(original.getConfig(), original.isMutable());
        Utils.bitmapToMat(filtered, source);
        Imgproc.cvtColor(source, source, Imgproc.COLOR_BGR2GRAY); // Convert to a single-channel gray image.
        Imgproc.GaussianBlur(source, source, new Size(3.0d,3.0d), 0.0d); // Reduce noise before thresholding.
        // The block size (5) must be odd and greater than 1. The constant 4.0 is subtracted from
        // each local mean before the comparison.
        Imgproc.adaptiveThreshold(source, source, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C | Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 5, 4.0d);
        Utils.matToBitmap(source, filtered);

        return filtered;
    }

    /**
     * Null or empty returns the default. Any other non-numeric text, e.g. " 5", throws
     * NumberFormatException.
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null || value.isEmpty()) {
            return defaultValue;
        } else {
            return Integer.parseInt(value);
        }
    }

    /**
     * Java serialization encoded as Base64 with line breaks, which stringToObject decodes. Returns
     * null if writing fails.
     */
    public static String objectToString(Serializable object) {
        ByteArrayOutputStream bo = null;
        ObjectOutputStream so = null;

        try {
            bo = new ByteArrayOutputStream();
            so = new ObjectOutputStream(bo);
            so.writeObject(object);
            so.close();

            return Base64.encodeToString(bo.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;

    }


    /**
     * Returns null for null input and for stream, class or cast errors. Malformed Base64 makes
     * Base64.decode throw IllegalArgumentException, which is not caught here.
     */
    public static Serializable stringToObject(String object) {
        Serializable sObject = null;

        if (null == object) {
            return sObject;
        }

        byte[] bytes = Base64.decode(object, Base64.DEFAULT);

        ObjectInputStream si = null;

        try {
            si = new ObjectInputStream(new ByteArrayInputStream(bytes));
            sObject = (Serializable) si.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
        }


        return sObject;

    }


    /**
     * Starts a new LTL assignment activity that refreshes its data, clearing the navigation history
     * above the assignment list, and finishes the given activity.
     * @param activity
     */
    public static void returnToAssignmentListWithRefresh(Activity activity) {
        Intent intent = new Intent(activity, LTLAssignmentActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing assignment activity and delivers the
        // intent, with its refreshData extra, to it instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("refreshData", true);
        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * Utility method to get the activity that is currently in the foreground.
     * @return
     */
    public static Activity getRunningActivity() {
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);

            ArrayMap<Object, Object> activities = (ArrayMap<Object, Object>) activitiesField.get(activityThread);

            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        }
        catch (Exception ex) {
            mLog.error("getRunningActivity(): failed to get the running activity", ex);
        }

        mLog.error("getRunningActivity(): failed to get the running activity, but no exception was thrown.");
        return null;
    }


    /**
     * Get the next notification ID. The number increases by 1 every call.
     * @return
     */
    public static int getNextNotificationId(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        int lastId = settings.getInt(PREFERENCE_LAST_NOTIF_ID, 0);
        lastId++;
        if (lastId == Integer.MAX_VALUE)
            lastId = 0;

        settings.edit().putInt(PREFERENCE_LAST_NOTIF_ID, lastId).apply();
        return lastId;
    }


    public static void logout(Context context) {
        // clear device entry
        Util util = new Util();
        util.clearDeviceEntry(context);

        // Clear GCM registration id.
        GcmUtil gcmUtil = new GcmUtil();
        gcmUtil.clearRegistrationId(context);

        // Fire logout event
        FirebaseUtil fireUtil = new FirebaseUtil(context);
        fireUtil.fireLogoutEvents();

        // Clearing the movement with the default geofence handling also removes the active
        // geofence when auto arrive/depart is enabled.
        Utility.setCurrentMovement(context, null);

        // Clear unread notification count
        NotificationUtil.clearUnreadCount(context);

        // Clear thumbnail cache
        ThumbCacheManager.clearThumbCache();
    }

}
