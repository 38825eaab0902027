/*
 * Captures a handwritten signature together with the signer's name and uploads both to the server
 * as one XML record. onCreate checks storage permission, sets up a temp folder and file path, adds
 * a Signature drawing view and wires the buttons. Touches on that view build a Path and enable
 * Save. Save checks the name, renders the signing layout into mBitmap, builds XML with the bitmap
 * as base64 and hands it to SendSignatureTask. The task PUTs the XML, queues it in a local table
 * when the status code calls for a resend, and closes the screen on some outcomes.
 */
package com.tms.android.dsp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.io.DBHelper;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.FileUtil;
import com.tms.android.lib.ImageUtil;
import com.tms.android.lib.PermissionsUtil;
import com.tms.android.lib.ResendUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.views.CustomEdit;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;

public class SignatureCaptureActivity extends LmeDriverActivity
{

    public final String functionalArea = "D";

    @BindView(R.id.signView) RelativeLayout mSignLayout;
    @BindView(R.id.cancel) Button mButtonCancel;
    @BindView(R.id.clear) Button mButtonClear;
    @BindView(R.id.save) Button mButtonSave;
    @BindView(R.id.yourName) CustomEdit editYourName;

    /**
     * Static, so the path set by doFileStorageSetup is shared by all instances; makedirs empties
     * this folder each time setup runs.
     */
    public static String sTempDir;
    private File mSignatureFile;
    /**
     * Shared between save and getXmlData: save creates it at the layout's size, and getXmlData
     * encodes it and then sets it back to null, so each save draws into a fresh bitmap.
     */
    private Bitmap mBitmap;

    private String mOrderId;
    private RowMovement mRowMovement;
    private Signature mSignature;
    private ProgressDialog mProgressDialog;

    public static final String ARG_ORDER_ID = "order_id";
    /**
     * Expects a Serializable RowMovement; its "id" is written into the XML twice.
     */
    public static final String ARG_MOVEMENT = "move";

    /**
     * Matched in onRequestPermissionsResult to route the storage grant result.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_PERMS = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must run before any content is set, so it comes ahead of
        // super.onCreate and setContentView; otherwise the framework throws.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_capture, false, functionalArea);

        // Fills the @BindView fields through SignatureCaptureActivity_ViewBinding; the buttons and
        // layout are used just below, so this must come first.
        ButterKnife.bind(this);

        mRowMovement = (RowMovement)getIntent().getSerializableExtra(ARG_MOVEMENT);
        mOrderId = getIntent().getStringExtra(ARG_ORDER_ID);

        String appName = getResources().getString(R.string.app_name);
        final PermissionsUtil permissionsUtil = new PermissionsUtil(getApplicationContext());
        // Without permission, setup waits. The dialog's OK asks the system, and
        // onRequestPermissionsResult runs doFileStorageSetup on a grant; if the deny flag is
        // already set, the screen just closes.
        if (!permissionsUtil.checkStoragePermissionQuietly())
        {
            Util.showDialogInfo(this, appName + " temporarily uses your phone's storage when we capture a signature.\n" +
                            "\nPlease enable Storage permissions.",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            if (!permissionsUtil.isStoragePermissionDenyFlagSet())
                            {
                                //No permission and user has not checked Don't prompt me again.
                                ActivityCompat.requestPermissions(SignatureCaptureActivity.this, new String[] {
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_EXTERNAL_STORAGE_PERMS);
                            }
                            else
                            {
                                //No permission and user checked Don't prompt me again. Just exit the activity
                                finish();
                            }
                        }
                    });
        }
        else
        {
            // Permission is present, so a deny flag left from an earlier refusal is cleared before
            // setup.
            permissionsUtil.clearStoragePermissionDenyFlag();
            doFileStorageSetup();
        }

        // Attrs are null because the view is built in code; it is added to mSignLayout, which is
        // the view later rendered into the bitmap.
        mSignature = new Signature(this, null);
        mSignature.setBackgroundColor(Color.WHITE);
        mSignLayout.addView(mSignature, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Save stays disabled until the first touch on the signature view, and Clear turns it off
        // again.
        mButtonSave.setEnabled(false);

        mButtonClear.setOnClickListener(view -> {
            mSignature.clear();
            mButtonSave.setEnabled(false);
        });

        mButtonSave.setOnClickListener(view -> {
            // First check for mandatory fields have values
            if(!captureSignature())
            {
                // captureSignature returns true on a validation error, so this branch runs only
                // when a name was typed.
                mSignLayout.setDrawingCacheEnabled(true);
                mSignature.save(mSignLayout);
            }
        });

        mButtonCancel.setOnClickListener(view -> finish());
    }

    /**
     * Points sTempDir at the signature folder and empties it, then picks a unique .jpg path in the
     * app-private directory named by R.string.external_dir. mSignatureFile is not inside sTempDir.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored") public void doFileStorageSetup()
    {
        // Built from getExternalFilesDir plus two FileUtil path parts.
        sTempDir = getExternalFilesDir(FileUtil.Companion.getDIR_DOCUMENTS()) + FileUtil.Companion.getDIR_GET_SIGNATURE();
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        String externalDir = getResources().getString(R.string.external_dir);
        // getDir creates the folder if it is missing, inside the app's private storage, with an
        // "app_" prefix on its name.
        File directory = cw.getDir(externalDir, Context.MODE_PRIVATE);
        prepareDirectory();

        // Example: at 09:05:07 the time part is 90507, so the name reads
        // <yyyyMMdd>_90507_0.4312….jpg; the random suffix separates names made within the same
        // second.
        String uniqueId = getTodaysDate() + "_" + getCurrentTime() + "_" + Math.random();
        mSignatureFile = new File(directory, uniqueId + ".jpg");
    }

    /**
     * Returns true when validation fails. Only an exactly empty name fails, so a name made only of
     * spaces passes.
     */
    private boolean captureSignature()
    {
        // Just validates your name
        boolean error = false;
        StringBuilder errorMsg = new StringBuilder();
        if(editYourName.getText().toString().equalsIgnoreCase(""))
        {
            errorMsg.append("").append("Please enter your Name\n");
            error = true;
        }

        if(error)
        {
            Toast toast = Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT);
            // Shown at the top, shifted 105 px right and 50 px down.
            toast.setGravity(Gravity.TOP, 105, 50);
            toast.show();
        }

        return error;
    }

    /**
     * Packs the date into an int with the digits yyyyMMdd; Calendar.MONTH is zero-based, hence the
     * +1, so month index 2 on day 7 adds 307.
     */
    private String getTodaysDate()
    {
        final Calendar c = Calendar.getInstance();
        int todaysDate =     (c.get(Calendar.YEAR) * 10000) +
                ((c.get(Calendar.MONTH) + 1) * 100) +
                (c.get(Calendar.DAY_OF_MONTH));
        Log.w(Util.getTag(getApplicationContext()), (String.valueOf(todaysDate)));
        return (String.valueOf(todaysDate));
    }

    /**
     * Packs the time as HHmmss digits in an int, so leading zeros vanish: 09:05:07 gives 90507 and
     * 00:00:05 gives 5.
     */
    private String getCurrentTime()
    {
        final Calendar c = Calendar.getInstance();
        int currentTime =   (c.get(Calendar.HOUR_OF_DAY) * 10000) +
                ((c.get(Calendar.MINUTE) * 100)) +
                (c.get(Calendar.SECOND));
        Log.w(Util.getTag(getApplicationContext()), (String.valueOf(currentTime)));
        return (String.valueOf(currentTime));
    }

    /**
     * Any failure while creating or emptying the temp folder is caught and shown as a toast, and
     * setup goes on.
     */
    private void prepareDirectory()
    {
        try
        {
            makedirs();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Toast.makeText(this, "Could not initiate File System.. Is SD Card mounted properly?", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates sTempDir if it is absent, then deletes each entry directly inside it; a failed
     * delete, such as a non-empty subfolder, is only printed.
     */
    private void makedirs()
    {
        File tempDir = new File(sTempDir);
        if (!tempDir.exists())
        {
            //noinspection ResultOfMethodCallIgnored
            tempDir.mkdirs();
        }
        if (tempDir.isDirectory())
        {
            File[] files = tempDir.listFiles();
            for (File file : files)
            {
                if (!file.delete())
                {
                    System.out.println("Failed to delete " + file);
                }
            }
        }
    }

    /**
     * Drawing surface that records finger strokes into a single Path painted black, 5 px wide with
     * round joins; strokes accumulate until clear().
     */
    private class Signature extends View
    {
        private static final float STROKE_WIDTH = 5f;
        /**
         * Half the stroke pokes out on each side of the path, so redraw bounds are padded by this
         * much.
         */
        private static final float HALF_STROKE_WIDTH = STROKE_WIDTH / 2;
        private Paint mPaint = new Paint();
        /**
         * Holds every stroke since the last clear; each ACTION_DOWN starts a new subpath.
         */
        private Path mPath = new Path();

        private float mLastTouchX;
        private float mLastTouchY;
        /**
         * Bounds of the points touched by the current event, used to repaint only that region.
         */
        private final RectF mRectF = new RectF();

        public Signature(Context context, AttributeSet attrs)
        {
            super(context, attrs);
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.BLACK);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeWidth(STROKE_WIDTH);
        }

        public void save(View view)
        {
            Log.v(Util.getTag(getApplicationContext()), "Width: " + view.getWidth());
            Log.v(Util.getTag(getApplicationContext()), "Height: " + view.getHeight());
            // Reused while non-null; getXmlData nulls it after each encoding.
            if (mBitmap == null)
            {
                // RGB_565 has no alpha channel; the white background fills every pixel.
                mBitmap =  Bitmap.createBitmap (mSignLayout.getWidth(), mSignLayout.getHeight(),
                        Bitmap.Config.RGB_565);
            }
            Canvas canvas = new Canvas(mBitmap);
            try
            {
                // Output the file
                FileOutputStream fileOutStream = new FileOutputStream(mSignatureFile);
                // Renders the passed layout and its children, including this signature view, into
                // mBitmap, which getXmlData then encodes.
                view.draw(canvas);

                fileOutStream.flush();
                fileOutStream.close();

                // getXmlData runs here on the UI thread before the task starts, so the bitmap is
                // encoded and released before the upload; the file is deleted right after the task
                // is queued.
                new SendSignatureTask().execute(getXmlData());
                boolean success = mSignatureFile.delete();
                Log.v(Util.getTag(getApplicationContext()), "deleted: " + mSignatureFile.toString() + " " + success);
            } catch(Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to save signature", e);
            }
        }

        private void clear()
        {
            // The Clear button's listener disables Save alongside this reset.
            mPath.reset();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            canvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            float eventX = event.getX();
            float eventY = event.getY();
            // Any touch event, even one the switch rejects, enables Save.
            mButtonSave.setEnabled(true);

            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    // Starts a new subpath and sets the anchor the dirty rect grows from.
                    mPath.moveTo(eventX, eventY);
                    mLastTouchX = eventX;
                    mLastTouchY = eventY;
                    return true;

                // MOVE falls through to UP, so both extend the path the same way.
                case MotionEvent.ACTION_MOVE:

                case MotionEvent.ACTION_UP:

                    resetDirtyRect(eventX, eventY);
                    // Samples batched since the last event sit in the history; adding each one
                    // makes the line follow the finger instead of cutting corners.
                    int historySize = event.getHistorySize();
                    for (int i = 0; i < historySize; i++)
                    {
                        float historicalX = event.getHistoricalX(i);
                        float historicalY = event.getHistoricalY(i);
                        expandDirtyRect(historicalX, historicalY);
                        mPath.lineTo(historicalX, historicalY);
                    }
                    mPath.lineTo(eventX, eventY);
                    break;

                default:
                    // Other actions, such as a cancel, are not consumed and cause no redraw.
                    return false;
            }

            // Example: last point (10,20) and event (30,15) give rect 10..30 by 15..20, and the
            // int casts of the padded values invalidate (7,12,32,22).
            invalidate((int) (mRectF.left - HALF_STROKE_WIDTH),
                    (int) (mRectF.top - HALF_STROKE_WIDTH),
                    (int) (mRectF.right + HALF_STROKE_WIDTH),
                    (int) (mRectF.bottom + HALF_STROKE_WIDTH));

            // Becomes the anchor for the next event's dirty rect.
            mLastTouchX = eventX;
            mLastTouchY = eventY;

            return true;
        }

        /**
         * Grows the rect to include a point. Since left ≤ right, a point can't be past both edges,
         * hence the else-if.
         */
        private void expandDirtyRect(float historicalX, float historicalY)
        {
            if (historicalX < mRectF.left)
            {
                mRectF.left = historicalX;
            }
            else if (historicalX > mRectF.right)
            {
                mRectF.right = historicalX;
            }

            if (historicalY < mRectF.top)
            {
                mRectF.top = historicalY;
            }
            else if (historicalY > mRectF.bottom)
            {
                mRectF.bottom = historicalY;
            }
        }

        /**
         * Seeds the rect with the segment from the last touch to the current event before the
         * history widens it.
         */
        private void resetDirtyRect(float eventX, float eventY)
        {
            mRectF.left = Math.min(mLastTouchX, eventX);
            mRectF.right = Math.max(mLastTouchX, eventX);
            mRectF.top = Math.min(mLastTouchY, eventY);
            mRectF.bottom = Math.max(mLastTouchY, eventY);
        }
    }

    private class SendSignatureTask extends AsyncTask<String, Void, Integer>
    {
        private String mXml;
        /**
         * Response body text, kept for the error toasts in onPostExecute.
         */
        private String mResponse;

        @Override
        protected void onPreExecute()
        {
            // Indeterminate dialog held in the activity field and dismissed in onPostExecute.
            mProgressDialog = ProgressDialog.show(SignatureCaptureActivity.this, "",
                    "Saving signature...", true);
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            try
            {
                mXml = params[0];
                HttpRequest httpResponse = TmsHttpRequest.put(getApplicationContext(), "/orders/orderPostHist/create", mXml);

                // Always return -- This will not throw if !ok
                mResponse = httpResponse.body();

                // When ResendUtil marks the code as retryable, the XML is stored in the local
                // "order_post_hist" table with the current time so it can be sent later.
                if (ResendUtil.shouldRetryRequest(httpResponse.code()))
                {
                    //attempt to insert into db to be resent when connectivity is increased
                    DBHelper dbHelper = new DBHelper(getApplicationContext());
                    dbHelper.addGenericTableEntry("order_post_hist", new Date(), mXml);
                }
                return httpResponse.code();
            }
            catch (Exception e)
            {
                // Any exception maps to 9999, which onPostExecute treats as an error because it is
                // at least 400.
                return 9999;
            }
        }

        @Override
        protected void onPostExecute(Integer response)
        {
            mProgressDialog.dismiss();
            // Below 400 counts as success, but only 201 Created closes the screen; a 200, for
            // example, shows the toast and leaves the screen open.
            if (response < HttpURLConnection.HTTP_BAD_REQUEST)
            {
                Toast.makeText(SignatureCaptureActivity.this, "Signature successfully uploaded.", Toast.LENGTH_LONG).show();
                if (response == HttpURLConnection.HTTP_CREATED)
                {
                    finish();
                }
            }
            else
            {
                // Retryable errors were already queued in doInBackground, so that branch closes
                // the screen; other errors keep it open so the driver can try again.
                if (!ResendUtil.shouldRetryRequest(response))
                {
                    Toast.makeText(SignatureCaptureActivity.this, mResponse + " This error was fatal and resend will not be attempted.",
                            Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(SignatureCaptureActivity.this, mResponse + " Resend will be attempted automatically.",
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }
    }

    /**
     * Builds one self-closing order_post_hist element in which parent_row_id and movement_id both
     * get the movement id, and the attachment goes in only when a bitmap exists; a typed name of
     * "A & B" ends up as comments="Shipment accepted by A &amp; B".
     */
    private String getXmlData()
    {
        StringBuilder stb = new StringBuilder();
        stb.append("<order_post_hist ");
        stb.append("posted_type=\"");
        stb.append(getPostedType());
        stb.append("\" ");
        stb.append("attach_filename=\"");
        stb.append("signature.jpg");
        stb.append("\" ");
        stb.append("parent_row_id=\"");
        stb.append(mRowMovement.getString("id"));
        stb.append("\" ");
        stb.append("movement_id=\"");
        stb.append(mRowMovement.getString("id"));
        stb.append("\" ");
        stb.append("order_id=\"");
        stb.append(mOrderId);
        stb.append("\" ");
        stb.append("comments=\"");
        stb.append("Shipment accepted by ");
        // The name is user input, so escape it for the XML attribute
        stb.append(TextUtils.htmlEncode(editYourName.getText().toString()));
        stb.append("\" ");
        if (mBitmap != null)
        {
            stb.append("attachment=\"");
            stb.append(ImageUtil.encodeTobase64(mBitmap, false));
            stb.append("\" ");
        }
        // Dropping the reference lets the bitmap's memory be reclaimed and makes save allocate
        // anew next time; System.gc() only requests a collection.
        mBitmap = null;
        System.gc();
        stb.append("/>");

        return stb.toString();
    }

    /**
     * The posted type depends on the base class's isLmeVersionAfter(20, 2) check.
     */
    private String getPostedType()
    {
        if (isLmeVersionAfter(20, 2))
        {
            return "ACCSIG";
        }
        else
        {
            return "O";
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A single non-granted result turns this false.
        boolean allPermGood = true;
        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                allPermGood = false;
            }
        }
        switch (requestCode)
        {
            case  REQUEST_EXTERNAL_STORAGE_PERMS:
            {
                PermissionsUtil permissionsUtil = new PermissionsUtil(this);
                // A grant runs the deferred setup. A denial sets the flag and closes the screen,
                // so the next visit closes after the dialog instead of asking again.
                if (allPermGood)
                {
                    permissionsUtil.clearStoragePermissionDenyFlag();
                    doFileStorageSetup();
                }
                else
                {
                    permissionsUtil.setStoragePermissionDenyFlag();
                    finish();
                }
                break;
            }
        }
    }

}
