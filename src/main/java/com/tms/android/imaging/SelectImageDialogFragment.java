/*
 * Lets the user capture a photo or pick an image, then loads, scales and filters it on background
 * tasks, shows a preview activity and hands a thumbnail back to the target fragment. A button
 * click starts an activity, and onActivityResult runs ProcessImageTask. That task either saves a
 * filtered JPEG into the private "imageSendDir" directory and opens PreviewImageTask, or skips
 * saving and opens a preview task directly. The preview's result comes back to onActivityResult,
 * which reprocesses with the chosen filter or calls setThumbnail. The tasks share their state
 * through fields: mImage, mImageFiltered, the paths, mFilters and mTemPos. onStart can also jump
 * straight to a preview when the arguments carry a uri.
 */
package com.tms.android.imaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.general.BackableDialogFragment;
import com.tms.android.lib.ImageUtil;
import com.tms.android.lib.Util;
import com.tms.android.ltldrivers.OSDDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBoxBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageThresholdEdgeDetectionFilter;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class SelectImageDialogFragment extends BackableDialogFragment {
    private static final String LOG_TAG = SelectImageDialogFragment.class.getSimpleName();

    /**
     * Source bitmap after decoding, rotation and scaling; the scaling helpers recycle the bitmap
     * they replace, so it is reassigned rather than reused.
     */
    Bitmap mImage;
    /**
     * Result of whichever filter path ran; setThumbnail scales it into the thumbnail, and a null
     * value makes ProcessImageTask report failure.
     */
    Bitmap mImageFiltered;
    String mGammaFix = "";
    /**
     * When true or absent, onStart previews from the arguments and ProcessImageTask filters and
     * saves a file; when false, ProcessImageTask only prepares a preview bitmap.
     */
    public static final String ARG_PROCESS_IMAGE = "process_image";
    private static final String ARG_PROCESS_IMAGE_PATH = "process_path";
    private static final String ARG_PROCESS_IMAGE_URISTRING = "process_uristring";
    private static final String ARG_PROCESS_IMAGE_BITMAP = "process_bitmap";



    static {
        // Loads the OpenCV native library when the class loads, which must happen before
        // applyAdaptiveThreshold calls Utils and Imgproc.
        System.loadLibrary("opencv_java3");
    }

    public static final String TAG = "select_image";
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them once the result
     * code is RESULT_OK.
     */
    public static final int CAPTURE_IMAGE = 0;
    public static final int SELECT_IMAGE = 1;
    public static final int CROP = 2;
    public static final int PREVIEW_REQUEST = 3;
    public static final int SIMPLE_PREVIEW_REQUEST = 4;
    public Context mContext;

    /**
     * Holds the camera output uri set before capture, or the uri returned by the picker;
     * ProcessImageTask overwrites it with its own parameter, so reprocessing reads the same source
     * again.
     */
    private Uri mAcquiredImageUri;
    String mThumbPath;
    File mSendDirectory;
    /**
     * Number used for the next "<n>.jpg" in imageSendDir. It is advanced after each save, so
     * mTemPos-1 names the latest saved file.
     */
    int mTemPos = 0;
    /**
     * True while a task's progress dialog is showing; onBackButtonPressed ignores back presses
     * during that time.
     */
    boolean isUninterruptible = false;
    /**
     * Set for one device model in onCreateDialog; it swaps the bilateral blur for a color matrix
     * filter and the Gaussian blur for a box blur.
     */
    boolean isKyoceraTorque = false;
    /**
     * True for a picked image. It is reported to the listener as the "saved" flag, and it stops
     * SimpleZoomImageTask from writing over the source.
     */
    boolean isSelectedNotCapturedImage = false;
    /**
     * Chooses PreviewImageActivity and SelectPodImageDialogListener over the simple zoom path and
     * SelectImageDialogListener; it must be set before onStart runs to affect the initial preview.
     */
    boolean isPodImage = false;
    String mPathForManualPreview = "";
    Uri mUriForManualPreview = null;
    /**
     * onStart runs again when the fragment returns from the activities it starts, so this guard
     * limits the argument-driven preview to the first call.
     */
    boolean startedOnce = false;

    String mAbsPath;
    /**
     * True when onStart opened the preview straight from the arguments; a non-OK activity result
     * then calls removeThumbnail.
     */
    boolean fromTapToPreview = false;

    /**
     * Blur size 0.125 for the first stage of getEdgeDetectSubtractionImage; mContrast is the
     * contrast used there when no value is passed.
     */
    float mBlurFactor = (float)1.0 / 8;
    float mContrast = (float)1.2;

    /**
     * Filter chain shared by ProcessImageTask and applyDefaultGrayscale; the setFiltersFor methods
     * clear it and rebuild it.
     */
    List<GPUImageFilter> mFilters = new ArrayList<GPUImageFilter>();

    /**
     * The target fragment must implement the listener that matches isPodImage, or the cast in
     * setThumbnail and removeThumbnail fails; a null image means the preview was cancelled.
     */
    public interface SelectImageDialogListener {
        void onDialogOptionSelected(Bitmap image, String filePath, boolean started, boolean saved);
    }

    public interface SelectPodImageDialogListener {
        void onPodDialogOptionSelected(Bitmap image, String filePath, boolean started, boolean saved);
    }

    /**
     * Sets no uri, so onStart finds nothing to preview and waits for a button click.
     */
    public static SelectImageDialogFragment newInstance(boolean processImage) {
        SelectImageDialogFragment dialog = new SelectImageDialogFragment();

        Bundle args = new Bundle();

        args.putBoolean(ARG_PROCESS_IMAGE, processImage);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * uri must be non-null because its toString() result is stored; path is kept separately and is
     * later used as the preview and output location.
     */
    public static SelectImageDialogFragment newInstance(boolean processImage, Uri uri, String path, Context context) {
        Log.d(Util.getTag(), "newInstance() called with: " + "processImage = [" + processImage + "], uri = [" + uri + "], path = [" + path + "]");
        SelectImageDialogFragment dialog = new SelectImageDialogFragment();

        Bundle args = new Bundle();

        args.putBoolean(ARG_PROCESS_IMAGE, processImage);
        args.putString(ARG_PROCESS_IMAGE_PATH, path);
        args.putString(ARG_PROCESS_IMAGE_URISTRING, uri.toString());

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public void onBackButtonPressed() {
        // Leaves the dialog open while a background task holds the progress dialog.
        if (isUninterruptible) return;
        getActivity().onBackPressed();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the two-button chooser; the capture button is hidden when the device reports no
        // camera feature.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        View view = inflater.inflate(R.layout.dialog_select_image, null);
        builder.setView(view);

        Button btnCapture = (Button) view.findViewById(R.id.btnCaptureImage);
        Button btnSelect = (Button) view.findViewById(R.id.btnSelectImage);

        // Matches one specific manufacturer and model so the GPU filter paths can substitute other
        // filters.
        if (Build.MANUFACTURER.equalsIgnoreCase("kyocera")
                && Build.MODEL.equalsIgnoreCase("E6715")) {
            Log.e(Util.getTag(getActivity()), "Kyocera Torque E6715 detected! " +
                    "Initiating workarounds for GPUImage filters.");
            isKyoceraTorque = true;
        }

        if (!getActivity().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            btnCapture.setVisibility(View.GONE);
        }
        else {
            btnCapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnCaptureImage_onClickHandler();
                }
            });
        }
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSelectImage_onClickHandler();
            }
        });

        return builder.create();
    }

    public void setPodImage(boolean bool) {
        isPodImage = bool;
    }

    private void btnSelectImage_onClickHandler() {

        // Asks any content provider for an image; the chosen uri returns as data.getData() under
        // SELECT_IMAGE.
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);

    }

    private void btnCaptureImage_onClickHandler() {

        // When no activity handles image capture, the click does nothing.
        boolean intentAvailable = Util.isIntentAvailable(getActivity(), MediaStore.ACTION_IMAGE_CAPTURE);
        if (intentAvailable) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // With EXTRA_OUTPUT the camera writes to this uri, and the result intent does not need
            // to carry it, so the uri is kept in a field for onActivityResult.
            mAcquiredImageUri = Utility.getOutputMediaFileUri(getActivity());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mAcquiredImageUri);

            startActivityForResult(intent, CAPTURE_IMAGE);
        }

    }

    @Override
    public void onStart() {
        Log.d(Util.getTag(), "SelectImageDialogFragment.onStart() called");
        super.onStart();

        if (startedOnce) {
            return;
        }

        startedOnce = true;

        // The flag defaults to true, so a missing flag still takes this branch, but a missing uri
        // string returns early.
        if (getArguments() != null && getArguments().getBoolean(ARG_PROCESS_IMAGE, true)) {
            String path = getArguments().getString(ARG_PROCESS_IMAGE_PATH);
            if (path != null && !path.isEmpty()) {
                mPathForManualPreview = Uri.parse(path).toString();
            }

            String uriString = getArguments().getString(ARG_PROCESS_IMAGE_URISTRING);
            if (uriString != null && !uriString.isEmpty()) {
                mUriForManualPreview = Uri.parse(uriString);
            }

            if (mUriForManualPreview == null) {
                return;
            }

            // A uri string starting with "/" is a bare file path; it is replaced by a uri built
            // from the path argument, not from the uri argument.
            if (mUriForManualPreview.toString().startsWith("/")) {
                mUriForManualPreview = Util.UriFromFilePathString(getActivity(), mPathForManualPreview);
            }

            byte[] byteArray = null;

            try {
                // Decodes the full image, then round-trips it through JPEG at quality 75.
                // mImageFiltered therefore becomes a separate bitmap that SimpleZoomImageTask can
                // write back.
                mImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mUriForManualPreview);

                Log.i(Util.getTag(), "onStart: about to compress JPEG");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                mImage.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                Log.i(Util.getTag(), "onStart: done compressing");
                byteArray = stream.toByteArray();
            } catch (IOException e) {
                Log.e(Util.getTag(), "onStart: Unable to load image at uri [" + mUriForManualPreview.toString() + "]", e);
                e.printStackTrace();
            }

            if (byteArray != null) {
                mImageFiltered = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            }

            Log.d(Util.getTag(), "SelectImageDialogFragment.onStart: mImage=[" + mImage + "], mImageFiltered=[" + mImageFiltered + "], " +
                    "mPathForManualPreview=[" + mPathForManualPreview + "]");

            // Both bitmaps must have loaded; otherwise fromTapToPreview stays false and the dialog
            // waits for a button click.
            if (mImage != null && mImageFiltered != null && mPathForManualPreview != null) {
                Log.d(Util.getTag(), "onStart: about to preview...");
                fromTapToPreview = true;

                if (isPodImage) {
                    new PreviewImageTask().execute(mPathForManualPreview);
                } else {
                    new SimpleZoomImageTask().execute(mPathForManualPreview);
                }
            } else {
                fromTapToPreview = false;
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(Util.getTag(), "onActivityResult() called with: " + "requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK reaches the request switch; cancel and any other code fall to default,
        // which cancels only the argument-driven preview.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case CAPTURE_IMAGE:
                        isSelectedNotCapturedImage = false;

                        // Asks the media scanner to index the new photo file.
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, mAcquiredImageUri));
                        Log.e(TAG, "Photo saved to: " + mAcquiredImageUri + ", about to process...");
                        addFirstTryImageFilters();
                        // The no-argument task is the initial run: it applies the current
                        // mFilters, saves a JPEG at quality 95 and then opens PreviewImageTask.
                        new ProcessImageTask().execute(mAcquiredImageUri.toString());
                        break;
                    case SELECT_IMAGE:
                        isSelectedNotCapturedImage = true;

                        if (data != null) {
                            try {

                                // A null uri makes toString() throw, and the catch turns that into
                                // a toast.
                                mAcquiredImageUri = data.getData();
                                new ProcessImageTask().execute(mAcquiredImageUri.toString());
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), "Could not get image from gallery. " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    case CROP:
                        break;
                    case PREVIEW_REQUEST:
                        File dir = null;
                        // The preview returns "filters" and "contrast" extras, and missing extras
                        // leave val at 0. Mapping: 0 and 3 clear mFilters, 1 selects grayscale and
                        // 2 selects edge detection. For example, filters=1 with contrast=0.3
                        // builds grayscale with contrast 1.5, because 0.3 is below 0.5.
                        if (data != null) {
                            Bundle extras = data.getExtras();
                            int val = 0;
                            float contrast = 0;

                            if (extras != null) {
                                val = extras.getInt("filters");
                                contrast = extras.getFloat("contrast");
                            }

                            if (val == 0) {
                                mFilters.clear();
                            } else if (val == 1) {
                                setFiltersForGrayscale(contrast);
                            } else if (val == 2) {
                                setFiltersForSimpleEdgeDetect(contrast);
                            } else if (val == 3) {
                                mFilters.clear();
                            }

                            // Same private directory ProcessImageTask writes to. After a save to
                            // 0.jpg, mTemPos is 1, so 0.jpg is the file removed here.
                            ContextWrapper cw = new ContextWrapper(getActivity());
                            dir = cw.getDir("imageSendDir", Context.MODE_PRIVATE);

                            // Remove the previously saved temp image before reprocessing.
                            File myPath = new File(dir, (mTemPos-1) + ".jpg");
                            Log.d(Util.getTag(), "onActivityResult: myPath=[" + myPath.getAbsolutePath() + "], about to delete as temp file.");
                            if (myPath.delete()) {
                                Log.d(Util.getTag(), "onActivityResult: [" + myPath.getAbsolutePath() + "] deleted.");
                            } else {
                                Log.e(Util.getTag(), "onActivityResult: [" + myPath.getAbsolutePath() + "] delete failed!");
                            }

                            // Reprocesses from the original source rather than from the filtered
                            // file, so filters never stack.
                            if (mAcquiredImageUri != null) {
                                new ProcessImageTask(val, contrast).execute(mAcquiredImageUri.toString());
                            } else {
                                new ProcessImageTask(val, contrast).execute(Uri.parse(mPathForManualPreview).toString());
                            }
                        }
                        break;
                    case SIMPLE_PREVIEW_REQUEST:
                        // The simple zoom preview returned OK, so the current filtered bitmap is
                        // delivered as is.
                        setThumbnail();
                        break;
                }
                break;
            default:
                if (fromTapToPreview) {
                    removeThumbnail();
                }
                break;

        }
    }

    /**
     * Threshold edge detection whose threshold is the returned contrast value, followed by a fixed
     * 2.0 contrast boost.
     */
    private void setFiltersForSimpleEdgeDetect(float contrast) {
        mFilters.clear();
        GPUImageThresholdEdgeDetectionFilter thresholdEdgeDetection = new GPUImageThresholdEdgeDetectionFilter();

        thresholdEdgeDetection.setThreshold(contrast);

        GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter(2.0f);

        mFilters.add(thresholdEdgeDetection);
        mFilters.add(contrastFilter);
    }

    /**
     * Grayscale, then contrast: the given value when it is at least 0.5, otherwise 1.5. A
     * smoothing filter is added last, and it depends on the device.
     */
    private void setFiltersForGrayscale(float contrast) {
        mFilters.clear();
        mFilters.add(new GPUImageGrayscaleFilter());

        if (contrast >= 0.5) {
            GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter(contrast);
            mFilters.add(contrastFilter);
        } else {
            GPUImageContrastFilter contrastFilter = new GPUImageContrastFilter(1.5f);
            mFilters.add(contrastFilter);
        }
        if (!isKyoceraTorque) {
            mFilters.add(new GPUImageBilateralBlurFilter());
        } else {
            mFilters.add(new GPUImageColorMatrixFilter());
        }

    }

    /**
     * Reads the first column of the first row of uri, keeps the text after the last colon as an
     * image id, then looks up the DATA column for that id in external MediaStore images. It
     * returns null if either query gives no cursor.
     */
    private String getImagePath(Uri uri) {
        Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) return null;
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();

        cursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        if (cursor == null) return null;
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();

        return path;
    }

    /**
     * Copies src to dst with a single FileChannel transfer of the source's size. Errors are
     * printed, not thrown, and each channel is closed on its own so one failed close does not skip
     * the other.
     */
    private void makeTempImageCopy(File src, File dst) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inChannel != null) inChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (outChannel != null) outChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the source image, scales it and runs one filter path. It then saves a JPEG or prepares
     * a preview, and onPostExecute decides which task or callback comes next.
     */
    class ProcessImageTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog;
        int val = 0;
        float contrast = 0;
        boolean isInitialPreview = false;
        /**
         * Set to false and isForPreview to true only by the branch without processing;
         * onPostExecute reads both flags to choose the next step.
         */
        boolean isForPostprocessing = true;
        boolean isForPreview = false;

        /**
         * Initial run after capture, selection or tap.
         */
        ProcessImageTask() {
            this.isInitialPreview = true;
        }

        /**
         * Reprocessing run after PreviewImageActivity, carrying the chosen filter code and
         * contrast.
         */
        ProcessImageTask(int val ,float contrast) {
            this.val = val;
            this.contrast = contrast;
            this.isInitialPreview = false;
        }

        @Override
        protected void onPreExecute() {
            // The indeterminate progress dialog and isUninterruptible stay in place until
            // onPostExecute.
            dialog = ProgressDialog.show(getActivity(), "", "Saving...", true);
            Log.d(Util.getTag(), "isInitialPreview=[" + isInitialPreview + "], val=[" + val + "], contrast=[" + contrast + "].");
            isUninterruptible = true;
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.d(Util.getTag(), "doInBackground() called with: " + "params = [" + params + "]");
            Log.d(Util.getTag(), "doInBackground(): mTempPos=[" + mTemPos + "]");
            try {
                String imagePath = params[0];
                Log.d(Util.getTag(), "doInBackground: imagePath=[" + imagePath + "]");

                // Stores the parameter back into the field, so a later PREVIEW_REQUEST reprocesses
                // this same source.
                mAcquiredImageUri = Uri.parse(imagePath);
                Log.d(Util.getTag(), "doInBackground: mAcquiredImageUri=" + mAcquiredImageUri.toString());
                Log.i(Util.getTag(), "doInBackground(): before BitmapFactory.decodeFileDescriptor()");
                // The content resolver opens content and file uris alike; the descriptor is closed
                // once decoding finishes.
                ParcelFileDescriptor parcelFileDescriptor =
                        getActivity().getContentResolver().openFileDescriptor(mAcquiredImageUri, "r");

                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

                Log.i(Util.getTag(), "doInBackground(): before BitmapFactory.decodeFileDescriptor()");
                mImage = BitmapFactory.decodeFileDescriptor(fileDescriptor);

                parcelFileDescriptor.close();

                // ImageUtil.rotateImageIfRequired receives the uri so it can consult the source;
                // its result replaces mImage before scaling.
                mImage = ImageUtil.rotateImageIfRequired(mImage, getActivity(), mAcquiredImageUri);

                // Shrinks so the shorter side matches the preference-dependent target, and
                // recycles the unscaled bitmap.
                mImage = scaleDownToFaxWidth(mImage);

                if (getArguments() != null && getArguments().getBoolean(ARG_PROCESS_IMAGE, true)) {
                    GPUImage gpuImage = new GPUImage(getActivity());

                    gpuImage.setFilter(new GPUImageFilterGroup(mFilters));

                    Log.e(Util.getTag(), "isInitialPreview=[" + isInitialPreview + "]; val=[" + val + "].");

                    // The mFilters group runs on the initial run, or when a POD image is
                    // reprocessed with code 1 or 2. Otherwise code 3 uses edge subtraction with
                    // the returned contrast, and code 0 uses OpenCV adaptive thresholding.
                    if (isInitialPreview || ((isPodImage) && (val != 3) && (val != 0))) {
                        // Requests collection before and after the GPU render, which allocates
                        // another full-size bitmap.
                        System.gc();

                        Log.i(Util.getTag(), "doInBackground: About to apply filters [" + mFilters + "]");
                        mImageFiltered = gpuImage.getBitmapWithFilterApplied(mImage);
                        Log.i(Util.getTag(), "doInBackground: Filters applied and bitmap generated.");

                        System.gc();
                    } else {
                        if (val == 3) {
                            mImageFiltered = getEdgeDetectSubtractionImage(mImage, contrast).getBitmapWithFilterApplied();
                        } else if (val == 0) {
                            mImageFiltered = applyAdaptiveThreshold(mImage);
                        } else {
                            Log.e(Util.getTag(), "ProcessImageTask: bad 'val' value passed: [" + val + "]");
                        }
                    }

                    ContextWrapper cw = new ContextWrapper(getActivity());
                    mSendDirectory = cw.getDir("imageSendDir", Context.MODE_PRIVATE);
                    File myPath = new File(mSendDirectory, mTemPos + ".jpg");

                    // Look for an unused file name, giving up after 20 tries.
                    int debugLockCounter = 0;
                    // When 20 successive names all exist the loop stops on an existing name, which
                    // is then overwritten. For example, with mTemPos 0 and files 0 to 25 present,
                    // 20.jpg is overwritten.
                    boolean breakOut = false;
                    while (myPath.exists()) {
                        mTemPos++;
                        myPath = new File(mSendDirectory, mTemPos + ".jpg");
                        debugLockCounter++;
                        if (debugLockCounter >= 20) {
                            breakOut = true;
                            break;
                        }
                    }
                    if (breakOut) Log.e(Util.getTag(), "doInBackground: more than 20 tries needed to find unused filename! [" +
                            myPath.getAbsolutePath() + "]");

                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(myPath);
                        // Initial saves use JPEG quality 95 and reprocessed saves use 80.
                        int compressionLevel = 95;
                        if (!isInitialPreview) {
                            compressionLevel = 80;
                        }
                        Log.i(Util.getTag(), "doInBackground: about to compress image to JPEG");
                        mImageFiltered.compress(Bitmap.CompressFormat.JPEG, compressionLevel, fos);
                        Log.e(Util.getTag(), "Image saved to " + myPath.getAbsolutePath());
                    } catch (Exception e) {
                        Log.e(Util.getTag(), "Unable to compress/save image [" + myPath.getAbsolutePath() + "].", e);

                    } finally {
                        try {
                            fos.close();
                        } catch (Exception e) {
                            Log.e(Util.getTag(), "Unable to close file for image [" + myPath.getAbsolutePath() + "].", e);
                        }
                    }
                    Log.d(Util.getTag(), "Saved and closed image to " + myPath.getAbsolutePath());
                    Log.d(Util.getTag(), "JPG Image file size: " + myPath.length());

                    // mThumbPath is the saved file and mAbsPath is only its directory;
                    // PreviewImageTask later replaces mAbsPath with the source path.
                    mThumbPath = myPath.getAbsolutePath();
                    mAbsPath = mSendDirectory.getAbsolutePath();

                    if (isInitialPreview) {
                        // Records the source for the preview activity and for the fallback in
                        // PREVIEW_REQUEST when mAcquiredImageUri is null.
                        mPathForManualPreview = imagePath;
                    }

                    // Advancing past the saved file lets PREVIEW_REQUEST delete it as mTemPos-1
                    // before the next save.
                    mTemPos++;

                } else {
                    // No file is written on this branch. An OSDDialogFragment target or a POD
                    // image gets an unfiltered copy. Otherwise the "filter" preference, default
                    // "Gray", chooses the default grayscale or adaptive threshold.
                    isForPostprocessing = false;
                    isForPreview = true;
                    mPathForManualPreview = Uri.parse(imagePath).toString();
                    if (getTargetFragment() instanceof OSDDialogFragment || isPodImage) {
                        mImageFiltered = Bitmap.createBitmap(mImage);
                    } else {
                        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("filter", "Gray").equals("Gray")) {
                            mImageFiltered = applyDefaultGrayscale();
                        } else {
                            mImageFiltered = applyAdaptiveThreshold(mImage);
                        }
                    }

                    mThumbPath = imagePath;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getActivity()), "Unable to compress/save image.", e);
                mImageFiltered = null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            // Back presses work again once the progress dialog is gone.
            isUninterruptible = false;

            if (mImage == null || mImageFiltered == null) {
                Activity activity = getActivity();

                // getActivity() is null after the fragment detaches, and then the toast is
                // skipped.
                if (activity == null) {
                    return;
                }
                Toast.makeText(activity, "Could not load image directly from camera. " +
                        "You may need to manually select the image from the gallery.", Toast.LENGTH_LONG).show();
            } else {
                // The initial run with processing opens PreviewImageActivity, and the preview-only
                // run opens the POD or simple zoom preview. A reprocessing run delivers the result
                // through setThumbnail.
                if (isInitialPreview && isForPostprocessing) {
                    new PreviewImageTask().execute();
                } else if (isForPreview) {
                    if (isPodImage) {
                        new PreviewImageTask().execute();
                        isInitialPreview = false;
                        // Sets the flag to true so that the reprocessing after the POD preview
                        // takes the filter-and-save branch.
                        getArguments().putBoolean(ARG_PROCESS_IMAGE, true);
                    } else {
                        new SimpleZoomImageTask().execute();
                    }
                } else {
                    setThumbnail();
                }
            }
        }
    }

    /**
     * Blurs and boosts contrast, then runs two Sobel passes with line sizes 2.0 and 1.5 on the
     * blurred bitmap. The first pass becomes the image and the latter pass is the subtract blend's
     * second input. It returns a GPUImage holding the difference with invert and levels set but
     * not yet applied, so the caller calls getBitmapWithFilterApplied.
     */
    private GPUImage getEdgeDetectSubtractionImage(Bitmap imageToFilter, Float finalContrast) {
        GPUImage gpuImage = new GPUImage(getActivity());
        GPUImage blurredImage = new GPUImage(getActivity());
        GPUImage edgeDetectImageSobel = new GPUImage(getActivity());
        GPUImage edgeDetectImageSS = new GPUImage(getActivity());
        GPUImageSobelEdgeDetectionFilter edgeDetectionFilter =
                new GPUImageSobelEdgeDetectionFilter();
        GPUImageSobelEdgeDetectionFilter edgeDetectionFilterSS =
                new GPUImageSobelEdgeDetectionFilter();
        GPUImageSubtractBlendFilter subtractFilter =
                new GPUImageSubtractBlendFilter();

        edgeDetectionFilter.setLineSize(2.0f);
        edgeDetectionFilterSS.setLineSize(1.5f);

        GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
        if (!isKyoceraTorque) {
            filterGroup.addFilter(new GPUImageGaussianBlurFilter(mBlurFactor));
        } else {
            filterGroup.addFilter(new GPUImageBoxBlurFilter(mBlurFactor));
        }
        // A null finalContrast falls back to mContrast (1.2).
        filterGroup.addFilter(new GPUImageContrastFilter(
                finalContrast == null ? mContrast : finalContrast));

        gpuImage.setImage(imageToFilter);
        gpuImage.setFilter(filterGroup);
        // blurredImage has no filter of its own, so it renders the blurred, contrast-adjusted
        // bitmap through GPUImage's default pass-through filter.
        blurredImage.setImage(gpuImage.getBitmapWithFilterApplied());
        edgeDetectImageSobel.setImage(blurredImage.getBitmapWithFilterApplied());
        edgeDetectImageSobel.setFilter(edgeDetectionFilter);
        // setBitmap sets the blend's second input, and the second call replaces this one, so the
        // 1.5 line-size result is the one that is subtracted.
        subtractFilter.setBitmap(edgeDetectImageSobel.getBitmapWithFilterApplied());
        edgeDetectImageSS.setImage(blurredImage.getBitmapWithFilterApplied());
        edgeDetectImageSS.setFilter(edgeDetectionFilterSS);
        subtractFilter.setBitmap(edgeDetectImageSS.getBitmapWithFilterApplied());

        gpuImage.setImage(edgeDetectImageSobel.getBitmapWithFilterApplied());
        gpuImage.setFilter(subtractFilter);
        // Renders the subtraction now, so that the invert and levels group set next applies to the
        // difference image.
        gpuImage.setImage(gpuImage.getBitmapWithFilterApplied());
        GPUImageFilterGroup filterGroup2 = new GPUImageFilterGroup();
        filterGroup2.addFilter(new GPUImageColorInvertFilter());
        GPUImageLevelsFilter levelsFilter = new GPUImageLevelsFilter();
        levelsFilter.setMin(0.5f, 0.75f, 1.0f);
        filterGroup2.addFilter(levelsFilter);
        gpuImage.setFilter(filterGroup2);
        return gpuImage;
    }




    /**
     * Rebuilds the shared mFilters as grayscale with contrast 2.0, which is used directly because
     * it is at least 0.5, and renders mImage with it.
     */
    private Bitmap applyDefaultGrayscale() {
        setFiltersForGrayscale(2.0f);
        GPUImage gpuImage = new GPUImage(getActivity());
        gpuImage.setFilter(new GPUImageFilterGroup(mFilters));

        return gpuImage.getBitmapWithFilterApplied(mImage);
    }

    /**
     * The target is 1728 when the "filter" preference is "BW" and 800 for anything else, including
     * the "Gray" default.
     */
    private Bitmap scaleDownToFaxWidth(Bitmap imageToScale) {

        int width = 1728;
        if (!"BW".equals(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("filter", "Gray"))) {
            width = 800;
        }
        return scaleDownToMinPixDimension(width, imageToScale);
    }

    /**
     * 4096 is both the target width and the height cap passed to scaleDownToPixWidth.
     */
    private Bitmap scaleDownToThumbnailWidth(Bitmap imageToScale) {
        int width = 4096;
        return scaleDownToPixWidth(width, imageToScale, width);
    }

    /**
     * Returns the input when both sides are below minDimension. Otherwise it scales so that the
     * shorter side equals minDimension: 3000x4000 with 800 gives ratio 0.2667 and 800x1066. A new
     * bitmap means the input was recycled, so callers must switch to the returned one.
     */
    private Bitmap scaleDownToMinPixDimension(int minDimension, Bitmap imageToScale) {
        Log.d(Util.getTag(), "scaleDownToMinPixDimension() called with: " +
                "minDimension = [" + minDimension + "], imageToScale = [" + imageToScale + "]");

        if (imageToScale == null) return null;

        Bitmap originalBitmap = imageToScale;

        if (originalBitmap.getWidth() < minDimension &&
                originalBitmap.getHeight() < minDimension) {
            Log.i(Util.getTag(), "scaleDownToMinPixDimension: original image smaller than target, nothing to do: returning original.");
            return imageToScale;
        }
        int newHeight;
        int newWidth;
        float scaleRatio;

        if (originalBitmap.getHeight() >= originalBitmap.getWidth()) {
            scaleRatio = (float)minDimension / originalBitmap.getWidth();
        } else {
            scaleRatio = (float)minDimension / originalBitmap.getHeight();
        }

        newHeight = (int) (originalBitmap.getHeight() * scaleRatio);
        newWidth = (int) (originalBitmap.getWidth() * scaleRatio);

        Log.i(Util.getTag(), "scaleDownToMinPixDimension: scaling [" + originalBitmap.getWidth() + "x" +
                originalBitmap.getHeight() + "] to [" + newWidth + "x" + newHeight + "].");
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);

        if (originalBitmap != scaledBitmap) {
            originalBitmap.recycle();
            System.gc();
        }

        return scaledBitmap;
    }

    /**
     * Throws when the target width exceeds maxDimension. The input is returned unchanged only when
     * it is narrower than the target and shorter than the cap. Otherwise it scales to the target
     * width, then shrinks both sides if the height exceeds the cap. For example, 5000x10000 with
     * 4096 gives 4096x8192, then 2048x4096.
     */
    private Bitmap scaleDownToPixWidth(int width, Bitmap imageToScale, Integer maxDimension) {
        Log.d(Util.getTag(), "scaleDownToPixWidth() called with: " + "targetWidth = [" + width + "], imageToScale = [" + imageToScale + "], maxWidthOrHeight = [" + maxDimension + "]");

        if (imageToScale == null) return null;

        Bitmap originalBitmap = imageToScale;
        if (maxDimension != null && width > maxDimension) {
            throw new InvalidParameterException("scaleDownToPixWidth: targetWidth cannot be > maxWidthOrHeight");
        }

        if (originalBitmap.getWidth() < width && maxDimension!=null &&
                originalBitmap.getHeight() < maxDimension) {
            Log.i(Util.getTag(), "scaleDownToPixWidth: original image smaller than target, nothing to do: returning original.");
            return imageToScale;
        }
        int newHeight;
        int newWidth;
        float scaleRatio;

        scaleRatio = (float)width / originalBitmap.getWidth();
        newHeight = (int) (originalBitmap.getHeight() * scaleRatio);
        newWidth = width;

        if (maxDimension!=null && newHeight > maxDimension) {
            newWidth = (int) (width * ((float)maxDimension/(float)newHeight));
            newHeight = maxDimension;
        }

        Log.i(Util.getTag(), "scaleDownToPixWidth: scaling [" + originalBitmap.getWidth() + "x" +
                originalBitmap.getHeight() + "] to [" + newWidth + "x" + newHeight + "].");
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);

        if (originalBitmap != scaledBitmap) {
            originalBitmap.recycle();
            System.gc();
        }

        return scaledBitmap;
    }

    /**
     * Only logs and leaves mFilters unchanged, so an initial capture run on a fresh instance
     * renders with an empty filter group.
     */
    private void addFirstTryImageFilters() {
        Log.d(Util.getTag(), "addFirstTryImageFilters() called");

        Log.d(Util.getTag(), "addFirstTryImageFilters: no filters currently (commented).");
    }

    /**
     * Scales mImageFiltered to thumbnail size and sends it to the target fragment, then dismisses
     * the dialog. POD listeners receive the source path, and their saved flag is also true for a
     * tap preview. Other listeners receive mThumbPath.
     */
    private void setThumbnail() {
        Log.d(Util.getTag(), "setThumbnail() called");
        Bitmap thumbnail = scaleDownToThumbnailWidth(mImageFiltered);
        if (thumbnail != mImageFiltered) {
            mImageFiltered.recycle();
            System.gc();
        }

        if (isPodImage) {
            ((SelectPodImageDialogListener) getTargetFragment())
                    .onPodDialogOptionSelected(thumbnail, mPathForManualPreview,
                            fromTapToPreview,
                            isSelectedNotCapturedImage || fromTapToPreview);
        } else {
            ((SelectImageDialogListener) getTargetFragment())
                    .onDialogOptionSelected(thumbnail, mThumbPath,
                            fromTapToPreview,
                            isSelectedNotCapturedImage);
        }
        dismiss();
    }

    /**
     * Sends a null image with the current path and flags to the target fragment, then dismisses
     * the dialog; this is called when an argument-driven preview is cancelled.
     */
    private void removeThumbnail() {
        Log.d(Util.getTag(), "removeThumbnail() called");

        if (isPodImage) {
            ((SelectPodImageDialogListener) getTargetFragment())
                    .onPodDialogOptionSelected(null, mThumbPath,
                            fromTapToPreview,
                            isSelectedNotCapturedImage);
        } else {
            ((SelectImageDialogListener) getTargetFragment())
                    .onDialogOptionSelected(null, mThumbPath,
                            fromTapToPreview,
                            isSelectedNotCapturedImage);
        }
        dismiss();
    }

    /**
     * Prepares the non-POD zoom preview; its String parameters are ignored and
     * mPathForManualPreview is used.
     */
    class SimpleZoomImageTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(getActivity(), "",
                    "Loading Preview...", true);
            isUninterruptible=true;
        }

        @Override
        protected Void doInBackground(String... params) {
            // For captured images the filtered bitmap is written at JPEG quality 75 over the
            // output uri, so the zoom activity shows the filtered version; picked images are left
            // untouched.
            if (!isSelectedNotCapturedImage) {
                try {
                    OutputStream fOut = getActivity().getContentResolver().openOutputStream(Uri.parse(mPathForManualPreview));
                    mImageFiltered.compress(Bitmap.CompressFormat.JPEG, 75, fOut);
                    fOut.close();
                } catch (IOException e) {
                    Log.e(Util.getTag(), "Unable to compress file [" + mPathForManualPreview + "]", e);
                }
            }

            mThumbPath = mPathForManualPreview;
            mAbsPath = mPathForManualPreview;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            isUninterruptible=false;

            // mAbsPath is null only when mPathForManualPreview was null.
            if (mAbsPath == null) {
                Toast.makeText(getActivity(), "Failed to load preview.", Toast.LENGTH_LONG).show();
            } else {
                final Intent intent = new Intent();

                // An OSDDialogFragment target gets processImage=false; the activity's OK result
                // comes back as SIMPLE_PREVIEW_REQUEST.
                boolean processImage = !(getTargetFragment() instanceof OSDDialogFragment);
                intent.setClass(getActivity(), SimpleZoomImageActivity_DPHE.class);
                intent.putExtra("message", mAbsPath);
                intent.putExtra("processImage", processImage);
                startActivityForResult(intent, SIMPLE_PREVIEW_REQUEST);
            }
        }
    }

    /**
     * Opens PreviewImageActivity on the source path; its OK result returns the filter code and
     * contrast under PREVIEW_REQUEST.
     */
    class PreviewImageTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(getActivity(), "",
                    "Loading Preview...", true);
            isUninterruptible=true;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Replaces the directory path left by ProcessImageTask with the source path.
            mAbsPath = mPathForManualPreview;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            isUninterruptible=false;

            if (mAbsPath == null) {
                Toast.makeText(getActivity(), "Failed to load preview.", Toast.LENGTH_LONG).show();
            } else {
                final Intent intent = new Intent();

                intent.setClass(getActivity(), PreviewImageActivity.class);
                intent.putExtra("message", mAbsPath);
                if (isPodImage) {
                    intent.putExtra("isPodImage", true);
                }
                startActivityForResult(intent, PREVIEW_REQUEST);
            }
        }
    }

    /**
     * Works on a copy, so the input bitmap stays intact. It converts to grayscale, applies a 3x3
     * Gaussian blur, then a Gaussian adaptive binary threshold with block size 5, offset 4 and
     * output 255, and writes the result back into the copy.
     */
    private Bitmap applyAdaptiveThreshold(Bitmap _imageBitmap) {

        Mat imageMat = new Mat();
        Bitmap imageBitmap = _imageBitmap.copy(_imageBitmap.getConfig(), _imageBitmap.isMutable());
        Utils.bitmapToMat(imageBitmap, imageMat);

        Imgproc.cvtColor(imageMat, imageMat, Imgproc.COLOR_BGR2GRAY);
        Imgproc.GaussianBlur(imageMat, imageMat, new Size(3, 3), 0);
        Imgproc.adaptiveThreshold(imageMat, imageMat, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C,
                Imgproc.THRESH_BINARY, 5, 4);

        Utils.matToBitmap(imageMat, imageBitmap);
        return imageBitmap;
    }
}
