/*
 * A thumbnail item that keeps the path of an original JPEG and, optionally, the path of a
 * processed one. Every bitmap and path it reports through the ThumbnailViewItem overrides
 * (getBitmap, getThumbnail, getPath, getType) comes from the processed file. The original is
 * reachable only through its own getters. Bitmaps are decoded from disk again on each call;
 * nothing is cached.
 */
package com.tms.android.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tms.android.lib.Util;

import java.io.File;
import java.io.FileNotFoundException;

public class ThumbnailFilterableViewItem_DPHE extends ThumbnailViewItem{
    private String mPathToOriginalJPG;
    private String mPathToProcessedJPG;


    public ThumbnailFilterableViewItem_DPHE(String pathToOriginalJPG) {
        this(pathToOriginalJPG, null);
    }

    public ThumbnailFilterableViewItem_DPHE(String pathToOriginalJPG, String pathToProcessedJPG) {
        // The base class fields are given nulls; this class overrides the accessors that would
        // have used them.
        super(null, null, null);
        Log.d(Util.getTag(), "ThumbnailFilterableViewItem_DPHE() called with: pathToOriginalJPG = [" + pathToOriginalJPG + "], pathToProcessedJPG = [" + pathToProcessedJPG + "]");
        mPathToOriginalJPG = pathToOriginalJPG;
        mPathToProcessedJPG = pathToProcessedJPG;
    }

    /**
     * Until this is called with a path, getBitmap and getThumbnail return null because no
     * processed path is set.
     */
    public void setPathToProcessedJPG(String pathToProcessedJPG) {
        Log.d(Util.getTag(), "setPathToProcessedJPG() called with: pathToProcessedJPG = [" + pathToProcessedJPG + "]");
        mPathToProcessedJPG = pathToProcessedJPG;
    }



    /**
     * Checks only that the path exists on disk; if not, it throws FileNotFoundException with the
     * path in the message.
     */
    private static void checkFileExists(String pathToFile) throws FileNotFoundException {
        Log.d(Util.getTag(), "checkFileExists() called with: pathToFile = [" + pathToFile + "]");
        if(!(new File(pathToFile)).exists()) {
            throw new FileNotFoundException("Unable to find image at ["+pathToFile+"].");
        }
    }

    public Bitmap getOriginalBitmap() {
        Log.d(Util.getTag(), "getOriginalBitmap() called");
        // BitmapFactory.decodeFile returns null when the file is missing or can't be decoded.
        return BitmapFactory.decodeFile(mPathToOriginalJPG);
    }

    public Bitmap getProcessedBitmap() {
        Log.d(Util.getTag(), "getProcessedBitmap() called");
        if(mPathToProcessedJPG != null ) {
            return BitmapFactory.decodeFile(mPathToProcessedJPG);
        } else {
            return null;
        }
    }

    @Override
    public Bitmap getBitmap() {
        Log.d(Util.getTag(), "getBitmap() called");
        return getProcessedBitmap();
    }

    @Override
    public Bitmap getThumbnail() {
        Log.d(Util.getTag(), "getThumbnail() called");
        return getProcessedBitmap();
    }

    public String getPathToOriginalJPG() {
        return mPathToOriginalJPG;
    }

    public String getPathToProcessedJPG() {
        return mPathToProcessedJPG;
    }

    @Override
    public String getPath() {
        return getPathToProcessedJPG();
    }

    @Override
    public String getType() {
        String filePath = getPathToProcessedJPG();
        // Takes the text after the last dot anywhere in the processed path: "/x/img.jpg" gives
        // "image/jpg", and a path with no dot gives "txt".
        if(!filePath.contains(".")) {
            return "txt";
        } else {
            return "image/" + filePath.substring(filePath.lastIndexOf(".") + 1);
        }
    }
}
