package com.tms.android.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Base64 image helpers of the LTL driver screens; the encoding is ImageUtil's.
 */
public class ImageUtil_DPHE {

    /**
     * Null when there is no image (a confirmation without a signature drawn).
     */
    public static String encodeTobase64(Bitmap image) {
        return image == null ? null : ImageUtil.encodeTobase64(image);
    }

    public static Bitmap base64ToBitmap(String encodedImage) {
        byte[] decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }
}
