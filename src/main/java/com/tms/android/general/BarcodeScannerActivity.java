/*
 * Runs a capture-then-decode loop. onCreate either decodes an incoming Uri or asks the camera app
 * for a picture. onActivityResult hands the returned picture to DecodeFrameTask, which loads and
 * decodes it off the main thread. onPostExecute then finishes with the text, or shows the frame
 * and a retry button that starts a new capture. A camera SecurityException leads to a permission
 * request, whose answer retries the capture or cancels.
 */
package com.tms.android.general;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tms.android.R;
import com.tms.android.lib.PermissionsUtil;
import com.tms.android.lib.Util;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a barcode from one camera frame and returns its text as "text_result" with RESULT_OK. The
 * frame is a picture taken by the device's camera app (MediaStore.ACTION_IMAGE_CAPTURE), either the
 * image Uri or the bitmap under "data" that the camera returns; an image Uri given as the data of
 * the starting intent is decoded directly instead. Decoding is done by ZXing.
 */
public class BarcodeScannerActivity extends LmeActivity {
    public final String functionalArea = "D";
    /**
     * Request code for the camera app; onActivityResult ignores any other code.
     */
    private static final int CAPTURE_FRAME_REQUEST = 0;
    /**
     * Larger pictures are sampled down to this size before decoding.
     */
    private static final int MAX_FRAME_SIZE = 2048;

    @BindView(R.id.scannerFrame) ImageView mFrameView;
    @BindView(R.id.scannerStatus) TextView mStatusView;
    @BindView(R.id.scannerRetry) Button mRetryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner, false, functionalArea);
        ButterKnife.bind(this);

        // Retry starts a fresh capture, and captureFrame hides the button until the next miss.
        mRetryButton.setOnClickListener(v -> captureFrame());

        // Skipped when the activity is recreated, so a rotation does not start a second capture or
        // decode; a pending camera result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            if (getIntent().getData() != null) {
                // A Uri given as the intent's data skips the camera, and no thumbnail fallback is
                // available.
                new DecodeFrameTask(getIntent().getData(), null).execute();
            } else {
                captureFrame();
            }
        }
    }

    private void captureFrame() {
        mRetryButton.setVisibility(View.GONE);
        mStatusView.setText(R.string.barcode_scanner_waiting);
        try {
            // ActivityNotFoundException means no app handles image capture. The error dialog's
            // button finishes without calling setResult, so the caller gets the default
            // RESULT_CANCELED.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE_FRAME_REQUEST);
        } catch (ActivityNotFoundException e) {
            Log.e(Util.getTag(), "No camera app to capture a barcode frame", e);
            Util.showDialogError(this, getString(R.string.barcode_scanner_no_camera), (dialog, which) -> finish());
        } catch (SecurityException e) {
            // An app that declares the camera permission must hold it to use the camera app.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PermissionsUtil.REQUEST_CAMERA_PERMS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionsUtil.REQUEST_CAMERA_PERMS) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureFrame();
            } else {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_FRAME_REQUEST) {
            return;
        }
        // A cancelled capture, or a result with no intent, ends the scan as cancelled; no retry is
        // offered.
        if (resultCode != Activity.RESULT_OK || data == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        // The camera may return a small bitmap under "data" and may return a Uri from getData.
        // Both are passed, and the Uri wins when present, because the task replaces the frame with
        // the loaded image.
        Bitmap thumbnail = data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
        new DecodeFrameTask(data.getData(), thumbnail).execute();
    }

    /**
     * Decodes the first barcode of any supported format in the frame.
     *
     * @return the barcode text, or null when the frame holds none.
     */
    static String decodeBarcode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // One ARGB int per pixel: a 2048 by 1536 frame needs about 3.1 million ints, roughly 12.6
        // MB, so loadFrame's size cap keeps this bounded.
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes ZXing spend more time searching the frame; this runs off the main
        // thread.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            // Tries each supported format and returns the first barcode found. A miss throws
            // NotFoundException, which is mapped to null so the caller shows the retry state.
            return new MultiFormatReader().decode(bitmap, hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    private Bitmap loadFrame(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, without allocating pixels, so the sample size
        // can be chosen before the real decode.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sampleSize = 1;
        // Doubles the sample size until the longer side fits. For 4000 by 3000, 4000 exceeds 2048,
        // so the size becomes 2 (2000 fits). For 5000, it becomes 2 (2500 is too big), then 4
        // (1250 fits). An unreadable size is -1, which keeps it at 1.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_FRAME_SIZE) {
            sampleSize *= 2;
        }
        // Fresh options turn inJustDecodeBounds off so the second pass returns pixels; the stream
        // is reopened because the first pass consumed it.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            // May return null for an unreadable image; doInBackground then reports no barcode.
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private class DecodeFrameTask extends AsyncTask<Void, Void, String> {
        private final Uri mUri;
        /**
         * Replaced by the loaded image when a Uri is set; onPostExecute reads it to show the frame
         * that failed.
         */
        private Bitmap mFrame;

        DecodeFrameTask(Uri uri, Bitmap frame) {
            mUri = uri;
            mFrame = frame;
        }

        @Override
        protected void onPreExecute() {
            // Shown until onPostExecute hides it, on both a hit and a miss.
            mProgressBar.setVisibility(View.VISIBLE);
            mStatusView.setText(R.string.barcode_scanner_decoding);
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                if (mUri != null) {
                    mFrame = loadFrame(mUri);
                }
                return mFrame != null ? decodeBarcode(mFrame) : null;
            } catch (Exception e) {
                // Any load failure, such as a missing or unreadable Uri, is logged and treated as
                // no barcode, so the user sees the retry state rather than a crash.
                Log.e(Util.getTag(), "Unable to read barcode frame", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String text) {
            mProgressBar.setVisibility(View.GONE);
            // A hit returns the text and closes the scanner; a miss keeps it open for a retry.
            if (text != null) {
                Intent result = new Intent();
                result.putExtra("text_result", text);
                setResult(Activity.RESULT_OK, result);
                finish();
            } else {
                // mFrame is null when nothing could be loaded, and in that case the frame view
                // keeps its previous image.
                if (mFrame != null) {
                    mFrameView.setImageBitmap(mFrame);
                }
                mStatusView.setText(R.string.barcode_scanner_not_found);
                mRetryButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
