/*
 * Shows one carrier-driver mobile message, or lets the driver compose and send a new one with an
 * optional attachment. onCreate reads the message row, the mode, the one-man-band flag and the
 * movement row from the launching Intent, then runs setupDisplay for mode 2 or setupAdd for mode
 * 0. In display mode, tapping the attachment either opens it as a web link or downloads it through
 * DownloadFileTask, while GetThumbnailTask builds the attachment URL and loads a preview with
 * authorization headers. In add mode, the attachment dialog starts a camera, gallery or file
 * picker; onActivityResult stores the encoded content in mEncodedFile and the chosen path in the
 * button text, and SendMessageTask turns the form into XML through getXmlData and PUTs it to the
 * server. The send and download tasks share mProgressDialog: each shows it before its work and
 * dismisses it afterwards.
 */
package com.tms.android.mobilemessage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tms.android.R;
import com.tms.android.carrierdrivers.LmeCarrierDriverActivity;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.FileUtil;
import com.tms.android.lib.ImageUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

public class MobileMessageDetailActivity extends LmeCarrierDriverActivity {

    /**
     * Passed with the layout to the base class setContentView in onCreate.
     */
    public final String functionalArea = "D";

    // 0 = add, 1 = update, 2 = detail
    static int MODE;
    /**
     * Created with the activity on the main thread, so runnables posted to it from a background
     * task run on the UI thread.
     */
    private Handler mUiHandler = new Handler();

    /**
     * Selects where the driver ID, movement, carrier ID and auth token come from: the passed
     * movement row and current user when set, or PINUtil lookups for the current PIN when not.
     */
    private boolean mOneManBand_flag;
    /**
     * Movement row from the "data" extra; it is read only when mOneManBand_flag is set.
     */
    private RowMovement mMoveRow;

    /**
     * The views below are filled in by ButterKnife.bind in onCreate and are null before that call.
     */
    @BindView(R.id.lblAttachment)
    TextView tvAttachmentHeader;
    @BindView(R.id.loading)
    ProgressBar attachmentLoadingProgress;
    @BindView(R.id.attachmentThumb)
    ImageView attachmentThumb;
    @BindView(R.id.attachmentSize)
    TextView tvAttachmentSize;
    @BindView(R.id.attachmentName)
    TextView tvAttachmentName;
    @BindView(R.id.attachmentType)
    TextView tvAttachmentType;
    @BindView(R.id.addAttachment)
    Button addAttachment;

    /**
     * These three fields bind IDs from the com.tms.android.mcleod2015 R class, unlike the other
     * views, which use com.tms.android.R.
     */
    @BindView(com.tms.android.mcleod2015.R.id.enteredBy)
    CustomEdit editEnteredBy;
    @BindView(com.tms.android.mcleod2015.R.id.createdDate)
    CustomDateEdit editCreatedDate;
    @BindView(com.tms.android.mcleod2015.R.id.alertText)
    CustomEdit editMessage;

    /**
     * In display mode, both layouts get a GetFileListener, so tapping the text or the attachment
     * row opens the attachment.
     */
    @BindView(R.id.layoutCommentText)
    RelativeLayout layoutText;
    @BindView(R.id.layoutCommentAttachment)
    RelativeLayout layoutAttachment;

    /**
     * Row from the "message" extra; posted_by, posted_date, comments, attach_filename and id are
     * read from it.
     */
    private TableRow mMessage;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * picker returned.
     */
    public final static int CAPTURE_IMAGE = 0;
    public final static int SELECT_IMAGE = 1;
    public final static int SELECT_FILE = 2;

    /**
     * Selectors for getOutputMediaFile; this class only asks for MEDIA_TYPE_IMAGE.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * Target file for the camera app. It is saved in onSaveInstanceState and restored in onCreate
     * so the CAPTURE_IMAGE result can still find the photo if the activity is recreated while the
     * camera runs.
     */
    private Uri mImageUri;
    /**
     * Attachment chooser. After a successful pick, onActivityResult dismisses it; after a
     * cancelled pick it stays open.
     */
    private Dialog mDialog;
    /**
     * Encoded attachment content; while non-null, getXmlData adds the attachment and
     * attach_filename attributes.
     */
    private String mEncodedFile;

    private ProgressDialog mProgressDialog;

    /**
     * setContentView must run before ButterKnife.bind, and bind before any bound view is touched,
     * which is why this order comes first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rapid_alert_carrierdriver, false, functionalArea);
        ButterKnife.bind(this);

        Intent in = getIntent();
        // The launching Intent must carry extras, since getExtras() is dereferenced directly.
        mMessage = (TableRow) in.getExtras().getSerializable("message");
        // With no "mode" extra the screen opens read-only (mode 2).
        MODE = in.getIntExtra("mode", 2);
        mOneManBand_flag = in.getBooleanExtra("oneManBand_flag", false);
        mMoveRow = (RowMovement) in.getSerializableExtra("data");
        if (savedInstanceState != null)
            mImageUri = savedInstanceState.getParcelable("imageUri");

        attachmentLoadingProgress.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        // For mode 1 or any other value, neither setup method runs and the views stay as the
        // layout defines them.
        if (MODE == 2)
            setupDisplay();
        else if (MODE == 0)
            setupAdd();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", mImageUri);
    }

    /**
     * All three fields become read-only and are filled from the message row. The attachment
     * section and its click handlers appear only when attach_filename is non-empty, and the
     * thumbnail load starts from the message id.
     */
    private void setupDisplay() {
        editEnteredBy.setDisplayMode();
        editCreatedDate.setDisplayMode();
        editMessage.setDisplayMode();

        editEnteredBy.setText(mMessage.getString("posted_by"));
        editCreatedDate.setText(mMessage.getDateTimeAsString("posted_date"));
        editMessage.setText(mMessage.getString("comments"));

        // Long attachment names are cut to one line and end in an ellipsis.
        tvAttachmentName.setSingleLine();
        tvAttachmentName.setEllipsize(TextUtils.TruncateAt.END);
        addAttachment.setVisibility(View.GONE);

        if (!Util.isEmptyString(mMessage.getString("attach_filename"))) {

            tvAttachmentHeader.setVisibility(View.VISIBLE);
            layoutAttachment.setVisibility(View.VISIBLE);

            layoutAttachment.setEnabled(true);
            layoutAttachment.setOnClickListener(new GetFileListener());
            layoutText.setOnClickListener(new GetFileListener());

            new GetThumbnailTask().execute(mMessage.getString("id"));
        } else {
            tvAttachmentHeader.setVisibility(View.GONE);
            layoutAttachment.setVisibility(View.GONE);
        }
    }

    /**
     * The entered-by field is hidden but still filled, with override_driver_id from the movement
     * in one-man-band mode or the carrier driver ID for the current PIN otherwise. The created
     * date shows the current time, and the add button opens the attachment chooser.
     */
    private void setupAdd() {
        editEnteredBy.setVisibility(View.GONE);
        editCreatedDate.setDisplayMode();
        editMessage.setEditMode();

        if (mOneManBand_flag) {
            editEnteredBy.setText(mMoveRow.getString("override_driver_id"));
        } else {
            PINUtil pinUtil = new PINUtil(this);
            editEnteredBy.setText(pinUtil.getCarrierDriverIDForPIN(pinUtil.getCurrentPIN()));
        }
        editCreatedDate.setText(DataFormatter.DATETIME_OUT_FORMATTER.format(new Date()));

        layoutAttachment.setVisibility(View.GONE);

        addAttachment.setVisibility(View.VISIBLE);
        addAttachment.setOnClickListener(new SelectNewFileListener());
    }

    /**
     * A value that starts with "http" and passes URLUtil.isValidUrl opens in whatever app handles
     * ACTION_VIEW. Any other value, such as "report.pdf", is treated as a server-stored file and
     * fetched by message id.
     */
    private class GetFileListener implements  View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            if (!Util.isEmptyString(mMessage.getString("attach_filename"))) {
                String path = mMessage.getString("attach_filename");
                if (path.startsWith("http") && URLUtil.isValidUrl(path)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                    MobileMessageDetailActivity.this.startActivity(intent);
                } else {
                    downloadFile(path, mMessage.getString("id"));
                }
            }
        }
    }

    /**
     * The extension from the stored name is kept so DownloadFileTask can later pick a MIME type
     * for the viewer intent.
     */
    private void downloadFile(String path, String id) {
        String ext = FileUtil.getExtension(path);
        Log.i(Util.getTag(getApplicationContext()), "File ext: " + ext);

        try {
            // URL-encoding keeps the id from breaking the path; for example "A 1" becomes "A+1",
            // giving /carrierDriver/mobileMessage/A+1/attachment. If encoding throws, the raw id
            // is used.
            id = URLEncoder.encode(id, "UTF-8");
        } catch (Exception ex) { }

        String relativeData = "/carrierDriver/mobileMessage/" + id + "/attachment";
        new DownloadFileTask().execute(relativeData, ext);
    }

    private class SelectNewFileListener implements  View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            selectAttachment();
        }
    }

    private void selectAttachment() {
        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.attachment_dialog);
        mDialog.setTitle("Select an Attachment");
        mDialog.setCancelable(true);
        final Button btnCapture = (Button) mDialog.findViewById(R.id.btnCaptureImage);
        Button btnImage = (Button) mDialog.findViewById(R.id.btnSelectImage);
        Button btnFile = (Button) mDialog.findViewById(R.id.btnSelectFile);

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            btnCapture.setVisibility(View.GONE);
        } else {
            btnCapture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If no app handles ACTION_IMAGE_CAPTURE, the tap does nothing.
                    if (Util.isIntentAvailable(MobileMessageDetailActivity.this, MediaStore.ACTION_IMAGE_CAPTURE)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The URI is stored before launch because the CAPTURE_IMAGE result is read
                        // from mImageUri, not from the returned Intent.
                        mImageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                        startActivityForResult(intent, CAPTURE_IMAGE);
                    }
                }
            });
        }

        btnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE);

            }
        });

        btnFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/csv");
                intent.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(intent, "Select a file to upload"), SELECT_FILE);
            }
        });

        mDialog.show();
    }

    /**
     * Converts the File from getOutputMediaFile into a Uri through Util.UriFromFile.
     */
    private Uri getOutputMediaFileUri(int type) {
        return Util.UriFromFile(this, getOutputMediaFile(type));
    }

    /** Create a File for saving an image or video */
    private static File getOutputMediaFile(int type) {
        // Files go in a folder named by Util.getTag() under the public Pictures directory. Null is
        // returned if that folder cannot be made or if the type is neither image nor video.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), Util.getTag());

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()) {
            if (! mediaStorageDir.mkdirs()) {
                Log.d(Util.getTag(), "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile;

        // Names carry a yyyyMMdd_HHmmss timestamp, so they differ only down to the second.
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Runs for every returned request. The add button is shown and the preview hidden before the
     * result code is checked, and on a cancelled pick mEncodedFile keeps whatever it held before.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        addAttachment.setVisibility(View.VISIBLE);
        layoutAttachment.setVisibility(View.GONE);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_IMAGE:
                    mEncodedFile = ImageUtil.encodeImage(mImageUri.toString(), this);
                    // The button text doubles as storage for the chosen path; getXmlData reads it
                    // back and uses its last segment as attach_filename.
                    addAttachment.setText(mImageUri.getPath());

                    if (mDialog != null) {
                        mDialog.dismiss();
                    }

                    break;
                case SELECT_IMAGE:
                    mEncodedFile = ImageUtil.encodeImage(data.getData().toString(), this);
                    // For picked content, the displayed path is resolved through the content
                    // resolver rather than taken from the URI.
                    addAttachment.setText(ImageUtil.getSelectedImagePath(getContentResolver(), data.getData()));

                    if (mDialog != null) {
                        mDialog.dismiss();
                    }

                    break;
                case SELECT_FILE:
                    mEncodedFile = ImageUtil.encodeFile(data.getData().toString(), this);
                    addAttachment.setText(ImageUtil.getFilePath(getContentResolver(), data.getData()));

                    if (mDialog != null) {
                        mDialog.dismiss();
                    }

                    break;
            }
        }
    }

    /**
     * Only add mode gets menu items: send and cancel from the shared send/cancel/delete menu, with
     * delete hidden. Other modes get an empty menu, yet the method still returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (MODE == 0) {
            getMenuInflater().inflate(R.menu.send_cancel_delete, menu);

            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.menu_delete) {
                    item.setVisible(false);
                }
            }
        }

        return true;
    }

    /**
     * Send validates and posts the message. Cancel finishes without setting a result. Every item
     * reports as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_send:
                sendMessage();
                break;
            case R.id.menu_cancel:
                finish();
                break;
        }

        return true;
    }

    /**
     * An empty comment is stopped here with a toast, so SendMessageTask only starts with some
     * text.
     */
    private void sendMessage() {
        if (Util.isEmptyString(editMessage.getText().toString())) {
            Toast.makeText(getApplicationContext(), "Comment text is required to create this comment.", Toast.LENGTH_SHORT).show();
        } else {
            new SendMessageTask().execute();
        }
    }

    /**
     * Success path, posted from the background thread: it dismisses the progress dialog, returns
     * RESULT_OK to the caller and closes the screen.
     */
    private class SendHandlerRunnable implements Runnable {
        @Override
        public void run() {
            mProgressDialog.dismiss();
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Posted from onPostExecute to close the send progress dialog.
     */
    private class DismissProgressBarRunnable implements Runnable {
        @Override
        public void run() {
            mProgressDialog.dismiss();
        }
    }

    /**
     * onPreExecute runs on the UI thread, so the comment text is read and the XML is built there,
     * before doInBackground runs off the UI thread. Failures are collected in errorMessage and
     * shown by onPostExecute only when it is non-empty.
     */
    private class SendMessageTask extends AsyncTask<Void, Void, Void> {
        String text;
        String xmlData;
        String errorMessage = "";
        @Override
        protected void onPreExecute() {
            text = editMessage.getText().toString();
            xmlData = getXmlData(text);

            Log.d(Util.getTag(), "SendMessageTask: " + xmlData);
            mProgressDialog = ProgressDialog.show(MobileMessageDetailActivity.this, "", "Sending message...", true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpRequest request = null;
                if (MODE == 0) {
                    request = TmsHttpRequest.put(getApplicationContext(), "/carrierDriver/mobileMessage/send", xmlData);
                }

                // Codes below 400, such as 200 or 204, count as success. A 500 instead builds
                // "Unable to send mobile message: HTTP 500: <reason>", followed by a blank line
                // and the response body.
                if (request.code() < 400) {
                    //Success
                    mUiHandler.post(new SendHandlerRunnable());
                } else {
                    //Failure
                    String genericDescription = "Unable to send mobile message: HTTP " + request.code() + ": " + request.message();
                    String body = request.body();
                    Log.d(Util.getTag(), "doInBackground: body: [" + body + "]");

                    errorMessage = genericDescription + "\n\n" + body;
                }
            } catch (Exception e) {
                // Any exception, including a network failure, is turned into a user-facing message
                // rather than ending the task.
                Log.e(Util.getTag(), "SendMessageTask: Unable to create mobile message", e);

                errorMessage = "Error creating mobile message: [" + e.getMessage() + "]";
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            mUiHandler.post(new DismissProgressBarRunnable());
            if (!errorMessage.isEmpty()) {
                Util.showDialogError(MobileMessageDetailActivity.this, errorMessage);
            }
        }
    }

    private class DismissProgressBar implements Runnable {
        @Override
        public void run() {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Builds one self-closing order_post_hist element. In one-man-band mode, the move is the
     * passed row and the carrier ID is the current user's type master code. Otherwise both come
     * from the current PIN, with the carrier ID read from the "<PIN>.payee_id" preference and
     * defaulting to "MISSING". With no move, the error is logged and null is returned.
     */
    private String getXmlData(String text) {
        SharedPreferences state = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String carrierId = null;

        RowMovement moveRow = null;

        if (mOneManBand_flag) {
            moveRow = mMoveRow;
            carrierId = RowUsers.getCurrentUser().getTypeMasterCode();
        } else {
            PINUtil pinUtil = new PINUtil(this);
            moveRow = pinUtil.getMoveForPIN(pinUtil.getCurrentPIN());
            carrierId = state.getString(pinUtil.getCurrentPIN() + ".payee_id", "MISSING");
        }

        if (moveRow == null) {
            IllegalArgumentException ex = new IllegalArgumentException("Cannot have null move when creating mobile message");
            Log.e(Util.getTag(), "getXmlData", ex);
            return null;
        }

        String orderId = moveRow.getFirstOrderId();

        StringBuilder xmlData = new StringBuilder("");
        xmlData.append("<order_post_hist ");

        // US symbols make the decimal separator a dot in every locale. Coordinates get seven
        // decimals, so -87.6 becomes "-87.6000000" and 0.5 becomes ".5000000". Accuracy gets two
        // decimals, so 12.3 becomes "12.30".
        DecimalFormat FORMAT = new DecimalFormat("##.0000000", DecimalFormatSymbols.getInstance(Locale.US));
        DecimalFormat ACCURACY_FORMAT = new DecimalFormat("######.00", DecimalFormatSymbols.getInstance(Locale.US));

        // Mode 1 adds the existing message id to the element.
        if (MODE == 1)
            xmlData.append("id=\"").append(mMessage.getString("id")).append("\" ");

        // '&' is replaced first so the entities added next are not escaped again. Example: a"b&c
        // becomes a&quot;b&amp;c. The other attribute values are appended as they are.
        xmlData.append("comments=\"").append(text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append("\" ")
                .append("carrier_id=\"").append(carrierId).append("\" ")
                .append("movement_id=\"").append(moveRow.getString("id")).append("\" ")
                .append("order_id=\"").append(orderId).append("\" ")
                .append("parent_row_id=\"").append(moveRow.getString("id")).append("\" ")
                .append("posted_type=\"").append("CRDRVMSG").append("\" ")
                .append("reason_code=\"").append("").append("\" ")
                .append("system_added=\"").append("N").append("\" ");

        // When no location is available, the latitude, longitude and gps_accuracy attributes are
        // left out.
        Location location = getBestLocation();

        if (location != null) {
            xmlData.append("latitude=\"").append(FORMAT.format(location.getLatitude())).append("\" ")
                    .append("longitude=\"").append(FORMAT.format(location.getLongitude())).append("\" ")
                    .append("gps_accuracy=\"").append(ACCURACY_FORMAT.format(location.getAccuracy())).append("\" ");
        }

        if(mEncodedFile != null)
        {
            xmlData.append("attachment=\"").append(mEncodedFile).append("\" ");
            // The file name is taken from the path that onActivityResult wrote into the button
            // text, then escaped the same way as the comment.
            String path = addAttachment.getText().toString();
            File file = new File(path);
            xmlData.append("attach_filename=\"").append(file.getName().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append("\" ");
        }

        xmlData.append("/>");

        return xmlData.toString();
    }


    /**
     * params[0] is the server-relative path and params[1] the file extension. The background step
     * saves the file through TmsHttpRequest.getFileToUri and keeps its Uri, and any exception
     * turns into false.
     */
    class DownloadFileTask extends AsyncTask<String, Void, Boolean> {
        Uri mPath;
        String mExt;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(MobileMessageDetailActivity.this, "", "Getting attachment...", true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            String relativeData = "";

            try {
                relativeData = params[0];
                mExt = params[1];

                // The full URL is built only for logging; the download call itself takes the
                // relative path.
                String baseUrl = TmsHttpRequest.getBaseUrl(getApplicationContext());
                String fullUrl = baseUrl + relativeData;
                Log.i(Util.getTag(getApplicationContext()), fullUrl);

                mPath = TmsHttpRequest.getFileToUri(getApplicationContext(), relativeData, null, mExt);

                return true;
            } catch (Exception e) {
                Log.e(Util.getTag(), "DownloadFileTask: Unable to download [" + relativeData + "]", e);

                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // The progress dialog is dismissed before the result is acted on, whether the download
            // succeeded or failed.
            mProgressDialog.dismiss();

            if (done) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type comes from the extension, and a missing viewer app is only logged,
                // not shown to the user.
                intent.setDataAndType(mPath, FileUtil.getIntentType(mExt));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(Util.getTag(getApplicationContext()), "Cannot find activity to read the " + mExt + "!", e);
                }
            } else {
                Toast.makeText(MobileMessageDetailActivity.this, "Unable to download file. Server issue?", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Picks the largest unit whose value is strictly above 1 and formats it with two decimals. For
     * example, 1536 gives kb 1.5 and "1.50KB", while 1024 gives kb exactly 1.0, which is not above
     * 1, so it prints "1024.00B".
     */
    private String getSize(long length) {
        double kb = length / 1024.0;
        double mb = length / (1024.0*1024.0);
        double gb = length / (1024.0*1024.0*1024.0);

        DecimalFormat df = new DecimalFormat("0.00");
        if (gb > 1) {
            return df.format(gb).concat("GB");
        } else if (mb > 1) {
            return df.format(mb).concat("MB");
        }else if (kb > 1) {
            return df.format(kb).concat("KB");
        } else {
            return df.format(length).concat("B");
        }
    }

    /**
     * The background step only builds the attachment URL from the base URL and the encoded id. All
     * view updates and the image fetch happen in onPostExecute on the UI thread.
     */
    private class GetThumbnailTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String id = params[0];
            try {
                id = URLEncoder.encode(id, "UTF-8");
            } catch (Exception ex) {
            }

            String baseUrl = TmsHttpRequest.getBaseUrl(getApplicationContext());
            String relativeUrl = "/carrierDriver/mobileMessage/" + id + "/attachment";

            return baseUrl + relativeUrl;
        }

        @Override
        protected void onPostExecute(String url) {

            if (url != null) {
                tvAttachmentSize.setText(getSize(url.length()));
                String attachFilename = mMessage.getString("attach_filename");
                // The name is split at its last dot. "scan.pdf" gives name "scan" and type "PDF".
                // A name with no dot keeps the whole string as the name and leaves the type unset,
                // and so does a trailing dot such as "notes.". A base name equal to "null" in any
                // case is not displayed.
                int index = attachFilename.lastIndexOf('.');
                if (index == -1)
                    index = attachFilename.length();
                Log.d(Util.getTag(getApplicationContext()), "attachFilename:" + attachFilename);
                Log.d(Util.getTag(getApplicationContext()), "index:" + index);

                if (!attachFilename.substring(0, index).equalsIgnoreCase("null"))
                    tvAttachmentName.setText(attachFilename.substring(0, index));
                if (index < attachFilename.length() - 1)
                    tvAttachmentType.setText(attachFilename.substring(index + 1).toUpperCase());


                // The image request uses its own headers. Authorization is the device ID in
                // one-man-band mode and the current PIN's auth token otherwise, and the User-Agent
                // comes from TmsHttpRequest.
                Map<String,String> extraHeaders = new HashMap<>();
                extraHeaders.put("Accept", "image/*");
                if (mOneManBand_flag) {
                    extraHeaders.put("Authorization", "Token " + Util.getDeviceId(getApplicationContext()));
                } else {
                    PINUtil pinUtil = new PINUtil(MobileMessageDetailActivity.this);
                    extraHeaders.put("Authorization", "Token " + pinUtil.getAuthTokenForPIN(pinUtil.getCurrentPIN()));
                }
                extraHeaders.put("User-Agent", TmsHttpRequest.getUserAgent(getApplicationContext()));

                ImageLoader imageLoader = ImageLoader.getInstance();
                // ImageLoader is a process-wide singleton, so it is set up with the default
                // configuration only the first time.
                if (!imageLoader.isInited()) {
                    imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
                }

                // extraForDownloader passes the header map to the downloader. Decoded bitmaps are
                // cached in memory, EXIF orientation is applied, and RGB_565 uses two bytes per
                // pixel.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .imageScaleType(ImageScaleType.NONE_SAFE)
                        .extraForDownloader(extraHeaders)
                        .cacheInMemory(true)
                        .considerExifParams(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

                // The listener shows the base class mProgressBar while loading and hides it when
                // loading completes or fails. On failure, it also shows a toast chosen by the
                // FailReason type.
                imageLoader.displayImage(url, attachmentThumb, options, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        String message = null;
                        switch (failReason.getType()) {
                            case IO_ERROR:
                                message = "Input/Output error";
                                break;
                            case DECODING_ERROR:
                                message = "Image can't be decoded";
                                break;
                            case NETWORK_DENIED:
                                message = "Downloads are denied";
                                break;
                            case OUT_OF_MEMORY:
                                message = "Out Of Memory error";
                                break;
                            case UNKNOWN:
                                message = "Unknown error";
                                break;
                        }

                        Toast.makeText(view.getContext(), message, Toast.LENGTH_SHORT).show();
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
