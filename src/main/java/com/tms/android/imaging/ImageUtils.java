package com.tms.android.imaging;

import android.content.Context;
import android.util.Log;

import com.tms.android.lib.FileUtil;
import com.tms.android.lib.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Static helpers of the image capture screens.
 */
public class ImageUtils {

    /**
     * A new file for a camera picture: IMG_yyyyMMdd_HHmmss.jpg in a folder named by the log tag
     * inside the app's own pictures directory, so no storage permission is needed. The file itself
     * is not created. Returns null when the folder cannot be made.
     */
    public static File getOutputMediaFile(Context context) {
        File mediaStorageDir = new File(context.getExternalFilesDir(FileUtil.Companion.getDIR_IMAGES()), Util.getTag());

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(Util.getTag(), "getOutputMediaFile(): failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
    }
}
