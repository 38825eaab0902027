/*
 * Shows one captured image so the user can accept or reject it. The launching intent gives a URI
 * string under "message" and a "processImage" flag. LoadMainImageTask decodes the image in the
 * background, corrects its rotation and, if the flag is set, normalizes its histogram, then shows
 * it on the UI thread. While the task runs, onPreExecute and onPostExecute set and clear
 * isUninterruptible, so onBackPressed ignores the back key during decoding. Retake returns
 * RESULT_CANCELED; OK and an allowed back press return RESULT_OK.
 */
package com.tms.android.imaging;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.ImageUtil;
import com.tms.android.lib.Util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;

public class SimpleZoomImageActivity_DPHE extends Activity {

    @BindView(com.tms.android.mcleod2015.R.id.progressBar)
    ProgressBar progress;
    @BindView(R.id.buttonRetake)
    Button buttonRetake;
    @BindView(R.id.buttonOK)
    Button buttonOK;
    @BindView(R.id.imageView)
    ZoomableImageView imageView;

    /**
     * Holds the intent's "message" string; parsed as a content URI for loading, and used as a
     * parent directory name when onStop builds the temp file path.
     */
    private String sPath = null;

    /**
     * @see LoadMainImageTask#doInBackground(String...)
     */
    private Bitmap imagePreview;

    /**
     * Defaults to true and is overwritten in onCreate from the "processImage" extra, which also
     * defaults to true when absent.
     */
    private boolean mProcessImage = true;

    /**
     * True only between onPreExecute and onPostExecute; onBackPressed reads it on the UI thread to
     * decide whether back is allowed.
     */
    private boolean isUninterruptible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displaysimplezoomview);
        // Binding has to happen before the task starts and the listeners are attached, because
        // both use the bound views.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        sPath = intent.getStringExtra("message");

        mProcessImage = intent.getBooleanExtra("processImage", true);

        // execute runs onPreExecute at once on this thread, so the progress bar is visible and
        // back is blocked before onCreate returns.
        new LoadMainImageTask().execute(sPath);

        buttonRetake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               setResult(RESULT_CANCELED);
               finish();
            }
        });

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private class LoadMainImageTask extends AsyncTask<String, Void, Void> {
        /**
         * Runs on the UI thread before {@link #doInBackground}.
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
            isUninterruptible = true;
        }


        @Override
        protected Void doInBackground(String... strings) {
            // Only the first argument is read; onCreate passes exactly one, the intent's path.
            String imagePath = strings[0];
            ParcelFileDescriptor parcelFileDescriptor = null;

            Log.d(Util.getTag(), "LoadMainImageTask: before loading preview image file");

            try {
                // openFileDescriptor reports a missing or unreadable URI with an IOException,
                // which skips all later steps and goes to the outer catch, leaving imagePreview
                // null.
                parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.parse(imagePath), "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                imagePreview = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                parcelFileDescriptor.close();

                try {
                    // A rotation failure is logged and the unrotated bitmap is kept, so the image
                    // is still shown and may still be normalized.
                    imagePreview = ImageUtil.rotateImageIfRequired(imagePreview, SimpleZoomImageActivity_DPHE.this, Uri.parse(imagePath));
                } catch (IOException e) {
                    Log.e(Util.getTag(), "Unable to correct image rotation", e);
                }

                if(mProcessImage) {
                    imagePreview = CreateImageActivity_Legacy.applyHistogramNormalization(imagePreview);
                }
            } catch (IOException e) {
                Log.e(Util.getTag(), "LoadMainImageTask: Failed to load and decode preview image.", e);
            }

            Log.d(Util.getTag(), "LoadMainImageTask: after loading file");
            return null;
        }

        /**
         * Runs on the UI thread after {@link #doInBackground} finishes.
         * @see #onPreExecute()
         * @see #doInBackground(String[])
         */
        @Override
        protected void onPostExecute(Void result) {
            // If loading failed, imagePreview is still null, and setImageBitmap(null) leaves the
            // view empty.
            imageView.setImageBitmap(imagePreview); // Display final image
            // Cleared before hiding the progress bar, so back works again as soon as the image is
            // shown.
            isUninterruptible = false;
            progress.setVisibility(View.GONE);
        }


    }

    /**
     * @see #onCreate(Bundle)
     */
	@Override
	protected void onStop() {
		// Treats sPath as a directory and deletes "tmp1.jpg" inside it; a failed delete is only
		// logged.
		File f = new File(sPath, "tmp1.jpg");
		if(!f.delete())
			Log.d(Util.getTag(), "failed to delete temp image" + sPath);
		super.onStop();
	}

    @Override
    public void onBackPressed() {
        if(isUninterruptible) {
            // abort back button on main thread to allow background thread to finish original processing
            return;
        }
        // A back press after loading counts as acceptance, the same as pressing OK.
        setResult(RESULT_OK);
        SimpleZoomImageActivity_DPHE.super.onBackPressed();
    }
}
