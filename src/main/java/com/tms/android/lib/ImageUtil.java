/*
 * Reads images and files through the content resolver or plain paths, corrects image orientation
 * from EXIF data, and encodes the results as Base64 text. encodeImage decodes the image, passes it
 * through rotateImageIfRequired, recompresses it as JPEG and Base64-encodes the bytes.
 * rotateImageIfRequired reads EXIF from a stream for content URIs and from the file path for other
 * URIs, and recycles the source bitmap whenever a rotated copy replaces it. Several path helpers
 * map content or file URIs back to file-system paths through MediaStore columns.
 * compileAndSendTiff writes page bitmaps into one multi-page TIFF and reports failures through a
 * dialog instead of throwing.
 */
package com.tms.android.lib;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.tms.android.imaging.ImageMetadata;
import com.tms.android.models.DocumentType;

import org.beyka.tiffbitmapfactory.CompressionScheme;
import org.beyka.tiffbitmapfactory.ResolutionUnit;
import org.beyka.tiffbitmapfactory.TiffSaver;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ImageUtil {

    /**
     * Not assigned in this class; as int statics, both start at 0.
     */
    public static int TYPE_JPG;

    public static int TYPE_PNG;

    public static String encodeImage(String imagePath, Context context) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, bounds);

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 2;
            opts.inJustDecodeBounds = false;
            ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(Uri.parse(imagePath), "r");
            Bitmap bm = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
            parcelFileDescriptor.close();
            // Rotation reads orientation from the same URI, so the JPEG produced is upright and
            // carries no orientation tag to rely on.
            bm = rotateImageIfRequired(bm, context, Uri.parse(imagePath));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // Quality 90. If compression throws, the error is logged and the stream may be
                // empty, so the result can be an empty Base64 string.
                bm.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            } catch (Exception e) {
                Log.e(Util.getTag(), e.getMessage(), e);
            }
            byte[] byteArray = baos.toByteArray();
            // NO_WRAP yields one line with no embedded newlines.
            return Base64.encodeToString(byteArray,
                    Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure, including a null bitmap when decoding fails, is logged and ends in an
            // empty string.
            Log.e(Util.getTag(), e.getMessage(), e);
        }
        return "";
    }

    public static String encodeFile(String filePath, Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(Uri.parse(filePath));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int b;
            // Copies the stream one byte at a time until read returns -1.
            while ((b = inputStream.read()) != -1) {
                baos.write(b);
            }
            byte[] byteArray = baos.toByteArray();
            return Base64.encodeToString(byteArray, Base64.NO_WRAP);


        } catch (Exception ex) {
            // Any failure returns null, unlike encodeImage, which returns an empty string.
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    // A failure to close the stream is ignored, so it cannot replace the result
                    // already computed.
                    inputStream.close();
                } catch (IOException ioe) {

                }
            }
        }
    }

    public static String getFilePath(ContentResolver cr, Uri uri) {
        // Content URIs are resolved through the DATA column and file URIs through their path. Any
        // other scheme returns null.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] filePathColumn = {MediaStore.Files.FileColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = cr.query(uri, filePathColumn, null, null, null);
                // A missing column throws and a null cursor fails on use. Both land in the catch
                // and return null.
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                // An empty cursor falls through to the final return null.
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception e) {
                return null;
            } finally {
                // The finally block also runs after the return inside try, so the cursor is closed
                // on every path.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();

        }
        return null;
    }

    public static String getSelectedImagePath(ContentResolver cr, Uri selectedImage) {
        return getRealPathFromURI(cr, selectedImage);
    }

    private static String getRealPathFromURI(ContentResolver cr, Uri contentUri) {
        // A null projection asks for all columns, so DATA is found only if the provider exposes
        // it.
        Cursor cursor = cr.query(contentUri, null, null, null, null);
        if (cursor == null) {
            // When the provider gives no cursor, the URI's path component is returned as is.
            return contentUri.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            // getColumnIndex gives -1 when DATA is absent. That case and an empty cursor both
            // yield null.
            String path = (idx >= 0 && cursor.moveToFirst()) ? cursor.getString(idx) : null;
            cursor.close();
            return path;
        }
    }

    /**
     * Builds a timestamped file name in a folder under the public Pictures directory, creating the
     * folder but not the file. Returns null when the folder cannot be made or the type is unknown.
     */
    private static File getOutputMediaFile(Context context, int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), Util.getTag());
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d(Util.getTag(), "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;
        // TYPE_JPG is tested first, so if the two constants hold the same value, that value always
        // gives a .jpg name.
        if (type == TYPE_JPG) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else if (type == TYPE_PNG) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".png");
        } else {
            return null;
        }

        return mediaFile;
    }

    public static String encodeTobase64(Bitmap image) {
       // Defaults to JPEG.
       return encodeTobase64(image,false);
    }

    public static String encodeTobase64(Bitmap image, boolean isPNG) {
        Bitmap.CompressFormat format = isPNG ? Bitmap.CompressFormat.PNG :  Bitmap.CompressFormat.JPEG;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 50 affects JPEG output. PNG is lossless, and Android ignores the quality value
        // for it.
        image.compress(format, 50, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    public static Bitmap rotateImageIfRequired(Bitmap img, Context context, Uri selectedImageUri)
            throws IOException {
        Log.d(Util.getTag(), "rotateImageIfRequired() called with: " +
                "img = [" + img + "]" +
                ", context = [" + context + "]" +
                ", selectedImageUri = [" + selectedImageUri + "]");

        int orientation;
        Bitmap rotatedBitmap;
        // Content URIs are read as a stream. Other URIs are treated as files and read through
        // their path.
        if (selectedImageUri.getScheme().equals("content")) {
            Log.d(Util.getTag(), "rotateImageIfRequired: Using MediaStore info");
            orientation = getMediaStoreOrientation(context, selectedImageUri);
            Log.d(Util.getTag(), "rotateImageIfRequired: rotation: [" + orientation + "]");
            // 0 means no rotation, so the original bitmap is returned untouched and is not
            // recycled.
            if (orientation == -1 || orientation == 0) {
                return img;
            }
            // MediaStore orientation is already in degrees
            rotatedBitmap = rotateImage(img, orientation);
        } else {
            Log.d(Util.getTag(), "rotateImageIfRequired: Using EXIF info");
            // The EXIF data is read from uri.getPath(), so this branch needs a URI whose path is a
            // readable file.
            orientation = getExifOrientation(selectedImageUri);
            Log.d(Util.getTag(), "rotateImageIfRequired: orientation: [" + orientation + "]");

            // Maps the three rotation tags to degrees. Flipped or transposed orientations fall to
            // the default and are left unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateImage(img, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateImage(img, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateImage(img, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotatedBitmap = img;
            }
        }
        // The original is recycled only when a new bitmap replaced it. rotateImage returns the
        // same object after an out-of-memory error, so the source survives in that case. Callers
        // must not use img after a rotated copy is returned.
        if (rotatedBitmap != img) {
            img.recycle();
            System.gc();
        }
        return rotatedBitmap;
    }

    /**
     * Returns 0, 90, 180 or 270 degrees, using the same scheme split as rotateImageIfRequired but
     * without touching any bitmap.
     */
    public static int getNeededRotation(Context context, Uri uri) throws IOException {
        if (uri.getScheme().equals("content")) {
            return getMediaStoreOrientation(context, uri);
        } else {
            return getExifOrientationDegrees(uri);
        }
    }

    private static int getExifOrientation(Uri imageFileUri) throws IOException {
        ExifInterface exifInterface = new ExifInterface(imageFileUri.getPath());
        // Returns the raw EXIF orientation constant, or ORIENTATION_NORMAL when the tag is
        // missing.
        return exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    private static int getExifOrientationDegrees(Uri imageFileUri) throws IOException {
        int degrees = 0;
        switch (getExifOrientation(imageFileUri)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;

            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;

            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
        }
        return degrees;
    }

    private static int getMediaStoreOrientation(Context context, Uri uri) {
        // Stays -1 if the stream cannot be opened or read. The switch below then maps it to 0
        // degrees.
        int orientation = -1;

        // try-with-resources closes the stream even when EXIF parsing fails.
        try (final InputStream is = context.getContentResolver().openInputStream(uri)) {
            final androidx.exifinterface.media.ExifInterface exif = new androidx.exifinterface.media.ExifInterface(is);
            orientation = exif.getAttributeInt(androidx.exifinterface.media.ExifInterface.TAG_ORIENTATION, androidx.exifinterface.media.ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        int degrees = 0;
        switch (orientation) {
            case androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;

            case androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;

            case androidx.exifinterface.media.ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
        }

        return degrees;
    }

    /**
     * Example: a 400x300 bitmap rotated 90 degrees becomes a new 300x400 bitmap. The true flag
     * filters pixels while transforming.
     */
    private static Bitmap rotateImage(Bitmap img, int degree) {
        Log.i(Util.getTag(), "rotateImage: rotating " + degree + " degrees.");
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        } catch (OutOfMemoryError oome) {
            // On out-of-memory the unrotated input is returned, so callers receive either the
            // rotated copy or the original object.
            Log.e(Util.getTag(), "ImageUtil.rotateImage: failed due to OOM; trying to return original", oome);
            System.gc();
        }
        return img;
    }

    /**
     * Compiles the pages of one document section into a single multi-page TIFF (bilevel, CCITT
     * group 4, 300 dpi, the resolution the capture screen scales its pages to) and hands the file
     * to onCompiled. A missing page file, a write failure or a file over 2 MB dismisses the
     * progress dialog and shows an error whose OK button runs the matching listener; onCompiled is
     * then not called.
     */
    public static void compileAndSendTiff(Context context, TmsProgressDialog progressDialog,
                                          List<ImageMetadata> pages, DocumentType doctype,
                                          DialogInterface.OnClickListener fileNotFoundListener,
                                          DialogInterface.OnClickListener ioErrorListener,
                                          DialogInterface.OnClickListener tooLargeListener,
                                          Function1<File, Unit> onCompiled) {
        // The output goes to the app-specific external files area, under folder names supplied by
        // FileUtil.
        File tiffDir = new File(context.getExternalFilesDir(FileUtil.Companion.getDIR_DOCUMENTS()),
                FileUtil.Companion.getDIR_GALLERO());
        // The millisecond timestamp keeps files from successive compiles from sharing a name.
        File tiffFile = new File(tiffDir, "TMS_MULTI_PAGE_tiff_" + System.currentTimeMillis() + ".tiff");
        TiffSaver.SaveOptions options = new TiffSaver.SaveOptions();
        // CCITT group 4 compression requires bilevel images.
        options.compressionScheme = CompressionScheme.CCITTFAX4;
        options.resUnit = ResolutionUnit.INCH;
        options.xResolution = 300;
        options.yResolution = 300;
        String failure = null;
        DialogInterface.OnClickListener failureListener = null;
        try {
            // The result of mkdirs is not checked here.
            tiffDir.mkdirs();
            for (int i = 0; i < pages.size(); i++) {
                Bitmap page;
                // Only the parsed URI's path is used, so page URIs must point at local files. A
                // missing file raises FileNotFoundException, which is handled by the first catch.
                try (InputStream in = new FileInputStream(Uri.parse(pages.get(i).getUri()).getPath())) {
                    page = BitmapFactory.decodeStream(in);
                }
                // decodeStream returns null for unreadable data. This becomes an IOException
                // handled by the write-failure branch; for example, the second page produces "Page
                // 2 is not an image."
                if (page == null) {
                    throw new IOException("Page " + (i + 1) + " is not an image.");
                }
                // The first page creates the file and later pages are appended, so the TIFF keeps
                // the order of the pages list.
                if (i == 0) {
                    TiffSaver.saveBitmap(tiffFile.getPath(), page, options);
                } else {
                    TiffSaver.appendBitmap(tiffFile, page, options);
                }
            }
            // The limit is 2 * 1024 * 1024 = 2,097,152 bytes. It is checked only after every page
            // is written, and an oversized file is left on disk.
            if (tiffFile.length() > 2 * 1024 * 1024) {
                failure = "The document is larger than 2 MB and cannot be sent.";
                failureListener = tooLargeListener;
            }
        } catch (FileNotFoundException e) {
            Log.e(Util.getTag(), "compileAndSendTiff: page file not found", e);
            failure = "Encoding error: an image file was not found.";
            failureListener = fileNotFoundListener;
        } catch (IOException e) {
            Log.e(Util.getTag(), "compileAndSendTiff: unable to write " + tiffFile, e);
            failure = "Encoding error: the document could not be written.";
            failureListener = ioErrorListener;
        }
        // The progress dialog is dismissed before the error dialog is shown, and the method
        // returns without calling onCompiled.
        if (failure != null) {
            if (progressDialog != null) {
                progressDialog.dismissAsync();
            }
            Util.showDialogError(context, failure, failureListener);
            return;
        }
        // doctype may be null. It is used only in this log line.
        Log.i(Util.getTag(), "compileAndSendTiff: " + pages.size() + " page(s) of type "
                + (doctype != null ? doctype.getId() : null) + " in " + tiffFile);
        // Runs on the calling thread. With an empty pages list nothing is written and length() of
        // the missing file is 0, so onCompiled receives a File that does not exist.
        onCompiled.invoke(tiffFile);
    }

}
