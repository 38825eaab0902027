package com.tms.android.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One image in a thumbnail grid: the thumbnail shown, the path of the image file, and whether the
 * image was picked from the device rather than captured by the app. Only captured files are the
 * app's to delete.
 */
public class ThumbnailViewItem {
    private final Bitmap mThumbnail;
    private final String mPath;
    /**
     * Boxed so that a subclass without a value of its own can pass null; null counts as captured.
     */
    private final Boolean mIsSelectedNotCapturedImage;

    public ThumbnailViewItem(Bitmap thumbnail, String path, Boolean isSelectedNotCapturedImage) {
        mThumbnail = thumbnail;
        mPath = path;
        mIsSelectedNotCapturedImage = isSelectedNotCapturedImage;
    }

    public Bitmap getThumbnail() {
        return mThumbnail;
    }

    /**
     * The full image, decoded from the file on every call. Null when the file is missing or cannot
     * be decoded.
     */
    public Bitmap getBitmap() {
        return BitmapFactory.decodeFile(mPath);
    }

    public String getPath() {
        return mPath;
    }

    /**
     * The MIME type from the path's extension: "a.b.jpg" gives "image/jpg", and a path with no
     * dot gives "txt".
     */
    public String getType() {
        if (!mPath.contains(".")) {
            return "txt";
        } else {
            return "image/" + mPath.substring(mPath.lastIndexOf(".") + 1);
        }
    }

    public boolean getIsSelectedNotCapturedImage() {
        return mIsSelectedNotCapturedImage != null && mIsSelectedNotCapturedImage;
    }
}
