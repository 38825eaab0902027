/*
 * Previews a document image and returns the user's processing choices to the caller. onCreate
 * binds the views, selects grayscale and a contrast of 1.5 as defaults, wires the buttons, and
 * starts LoadImageTask. That task resolves the "message" extra to a URI, decodes the image off the
 * main thread, corrects its rotation and shows it. The filter and contrast are read only when OK
 * is tapped, and onDestroy deletes the temporary copy when the extra names a directory.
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
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.ImageUtil;
import com.tms.android.lib.Util;

import java.io.File;
import java.io.IOException;

/**
 * Shows a captured document image and lets the user choose how it is processed. The "message"
 * extra is the image's path or URI string, or a directory holding the temporary copy "tmp1.jpg".
 * OK returns RESULT_OK with "filters" (0 black and white, 1 grayscale, 2 edge detect, 3 edge
 * enhance) and "contrast"; Retake and back return RESULT_CANCELED.
 */
public class PreviewImageActivity extends Activity {
    /**
     * getImageUri reads this file, and onDestroy deletes it, inside a directory path.
     */
    static final String TEMP_IMAGE_NAME = "tmp1.jpg";
    /**
     * The contrast bar runs in tenths, from 0.0 to MAX_CONTRAST_TENTHS / 10.
     */
    private static final int MAX_CONTRAST_TENTHS = 40;
    /**
     * 15 tenths, so the bar starts at a contrast of 1.5.
     */
    private static final int DEFAULT_CONTRAST_TENTHS = 15;

    /**
     * Shown while LoadImageTask decodes the image.
     */
    @BindView(com.tms.android.mcleod2015.R.id.progressBar) ProgressBar progress;
    @BindView(R.id.imageView) ZoomableImageView imageView;
    @BindView(R.id.previewFilters) RadioGroup filterGroup;
    @BindView(R.id.previewContrast) SeekBar contrastBar;
    @BindView(R.id.previewContrastValue) TextView contrastValue;
    @BindView(R.id.buttonRetake) Button buttonRetake;
    @BindView(R.id.buttonOK) Button buttonOK;

    private String mPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        ButterKnife.bind(this);

        // LoadImageTask skips loading when Util.isEmptyString reports this value empty, so the
        // view stays blank.
        mPath = getIntent().getStringExtra("message");

        filterGroup.check(R.id.previewFilterGrayscale);
        // setMax runs before setProgress so the default of 15 falls within range.
        contrastBar.setMax(MAX_CONTRAST_TENTHS);
        contrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // Shows the value in whole units, so progress 23 displays 2.3.
                contrastValue.setText(String.valueOf(getContrast()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The label is also set directly below, so it is correct even if no change event fires.
        contrastBar.setProgress(DEFAULT_CONTRAST_TENTHS);
        contrastValue.setText(String.valueOf(getContrast()));

        buttonRetake.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        buttonOK.setOnClickListener(v -> {
            Intent result = new Intent();
            result.putExtra("filters", getSelectedFilter());
            result.putExtra("contrast", getContrast());
            setResult(RESULT_OK, result);
            finish();
        });

        new LoadImageTask().execute(mPath);
    }

    private float getContrast() {
        // Progress 0..40 maps to 0.0..4.0.
        return contrastBar.getProgress() / 10f;
    }

    private int getSelectedFilter() {
        // Any id other than the three checked here, including -1 for none, yields 1, the grayscale
        // code.
        int checked = filterGroup.getCheckedRadioButtonId();
        if (checked == R.id.previewFilterBlackWhite) {
            return 0;
        } else if (checked == R.id.previewFilterEdgeDetect) {
            return 2;
        } else if (checked == R.id.previewFilterEdgeEnhance) {
            return 3;
        }
        return 1;
    }

    /**
     * The image the "message" extra names: the temporary copy inside a directory, a file path, or
     * a URI.
     */
    static Uri getImageUri(String path) {
        File file = new File(path);
        // A directory path means the image is the temporary copy inside it.
        if (file.isDirectory()) {
            return Uri.fromFile(new File(file, TEMP_IMAGE_NAME));
        }
        return path.startsWith("/") ? Uri.fromFile(file) : Uri.parse(path);
    }

    @Override
    protected void onDestroy() {
        // The temporary copy made for this preview is not needed once the screen is done.
        if (isFinishing() && mPath != null && new File(mPath).isDirectory()) {
            File temp = new File(mPath, TEMP_IMAGE_NAME);
            if (!temp.delete()) {
                Log.d(Util.getTag(), "failed to delete temp image " + temp.getAbsolutePath());
            }
        }
        super.onDestroy();
    }

    private class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(String... paths) {
            if (Util.isEmptyString(paths[0])) {
                return null;
            }
            Uri uri = getImageUri(paths[0]);
            // try-with-resources closes the descriptor after decoding, and a failure to open or
            // decode is logged and returns null.
            try (ParcelFileDescriptor descriptor = getContentResolver().openFileDescriptor(uri, "r")) {
                Bitmap image = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
                try {
                    // If rotation fails, the unrotated image is kept instead of being dropped.
                    image = ImageUtil.rotateImageIfRequired(image, PreviewImageActivity.this, uri);
                } catch (IOException e) {
                    Log.e(Util.getTag(), "Unable to correct image rotation", e);
                }
                return image;
            } catch (Exception e) {
                Log.e(Util.getTag(), "PreviewImageActivity: failed to load [" + paths[0] + "]", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            progress.setVisibility(View.GONE);
            // A null image leaves the view empty, but OK still returns the chosen settings.
            if (image != null) {
                imageView.setImageBitmap(image);
            }
        }
    }
}
