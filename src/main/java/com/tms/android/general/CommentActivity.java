/*
 * Activity that shows, adds or edits one comment attached to a parent row, using the comment,
 * parent id, parent type and parent row passed as intent extras. The static MODE is read from the
 * intent, changed by the edit, cancel and discard actions, and decides the menu items, the XML id
 * attribute and whether CreateCommentTask calls create or update. Comment types come from the
 * server into a spinner whose first entry is a blank row. A picked or captured attachment is
 * encoded into mEncodedFile, and getXmlData sends it with the text in one XML element. In view
 * mode, tapping the attachment opens its URL or downloads it from the server.
 */
package com.tms.android.general;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.FileUtil;
import com.tms.android.lib.ImageUtil;
import com.tms.android.lib.PermissionsUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.models.RowComment;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowOsdHdr;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.CommentTypeParser;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

import java.io.File;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CommentActivity extends LmeActivity{
	
	// 0 = add, 1 = edit, 2 = view
	static int MODE;
	
	/**
	 * Bound by ButterKnife.bind in onCreate, so none of these views may be touched before that
	 * call.
	 */
	@BindView(R.id.commentType) Spinner spinType;
	@BindView(R.id.addAttachment) Button addAttachment;
	@BindView(R.id.commentsText) CustomEdit editComments;
	@BindView(R.id.attachmentName) TextView tvAttachmentName;
	@BindView(R.id.attachmentType) TextView tvAttachmentType;
	@BindView(R.id.attachmentSize) TextView tvAttachmentSize;
	@BindView(R.id.attachmentThumb) ImageView attachmentThumb;
	@BindView(R.id.layoutCommentAttachment) RelativeLayout layoutAttachment;
	@BindView(R.id.layoutCommentText) RelativeLayout layoutText;
	@BindView(R.id.enteredDate) CustomDateEdit editEnteredDate;
	@BindView(com.tms.android.mcleod2015.R.id.enteredBy) CustomEdit editEnteredBy;
	
	@BindView(R.id.loading) ProgressBar imageProgress;
	
	/**
	 * Bundle keys written in onSaveInstanceState and read back under the same names in
	 * onRestoreInstanceState.
	 */
	private static final String KEY_TYPE = "TYPE";
	private static final String KEY_COMMENT = "COMMENT";
	private static final String KEY_TYPESPIN_POS = "TYPESPIN_POS";
	private static final String KEY_IMAGE_URI = "URI";
	private static final String KEY_PARENTROW_ID = "PARENTID";
	private static final String KEY_PARENTROW_TYPE = "PARENTTYPE";
	private static final String KEY_ENCODED_FILE = "ENCFILE";
	
	/**
	 * Currently chosen comment type. It is set by the spinner listener, by the preselect in
	 * GetCommentTypesTask and by a discard in cancelEdit, and its id becomes comment_type_id in
	 * the XML.
	 */
	private TableRow mTypeTableRow;
	/**
	 * After GetCommentTypesTask runs, position 0 holds a blank TableRow, so server type i sits at
	 * adapter position i + 1.
	 */
	private ArrayAdapter<TableRow> mCommentTypeAdapter;
	
	private RowComment mRowComment;
	private String mParentRowId;
	private String mParentRowType;
	/**
	 * Encoded attachment from onActivityResult. Null means no new attachment; any non-null value
	 * adds the attachment attribute and counts as a change in hasChanged.
	 */
	private String mEncodedFile;
	private TableRow mParentRow;
	
	private String functionalArea;
	
	/**
	 * Output location handed to the camera. It is saved in the instance state because the camera
	 * result arrives here rather than in the returned intent.
	 */
	private Uri mImageUri;
	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	public static final int SELECT_IMAGE = 1;
    public static final int CAPTURE_IMAGE  = 0;  
    public static final int SELECT_FILE = 2;
    /**
     * Type arguments for getOutputMediaFile, which picks the file prefix and extension from them.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    
    /**
     * Permission request codes matched in onRequestPermissionsResult. They travel through a
     * different callback than the activity request codes above, so the reused values do not
     * collide.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_PERMS = 0;
    private static final int REQUEST_CAMERA_PERMS = 1;
	
	/**
	 * Progress dialog shared by all three tasks that show one; each assigns it in onPreExecute and
	 * dismisses it in onPostExecute.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Attachment chooser built in selectAttachment, dismissed in onActivityResult after a
	 * successful pick.
	 */
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_comment, false);
	    
	    ButterKnife.bind(this);
	    
	    // getExtras() must be non-null here, so the launching intent has to carry extras.
	    mRowComment = (RowComment)getIntent().getExtras().getSerializable("comment");
	    mParentRowId = getIntent().getStringExtra("commentableRowID");
	    mParentRowType = getIntent().getStringExtra("commentableRowType");
	    mParentRow = (TableRow)getIntent().getSerializableExtra("data");
	    functionalArea = getIntent().getExtras().getString("functionalArea", "U");
	    
	    setAppBarColorForFunctionalArea(functionalArea);
	    
	    // A missing "mode" extra opens the comment read-only, since 2 is view.
	    MODE = getIntent().getIntExtra("mode", 2);
	    
	    // The adapter is attached to the spinner before any types are fetched, so
	    // GetCommentTypesTask only has to refill it.
	    mCommentTypeAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
	    mCommentTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    
	    spinType.setAdapter(mCommentTypeAdapter);
	    spinType.setOnItemSelectedListener(new TypeSelectedListener());
	    
	    // With no type held yet the list is fetched from the server; otherwise the spinner shows
	    // just the held type.
	    if(mTypeTableRow == null){
	    	getCommentTypes();
	    }else{
	    	mCommentTypeAdapter.clear();
	    	mCommentTypeAdapter.add(mTypeTableRow);
	    }
	    
	    PermissionsUtil pu = new PermissionsUtil(this);
	    
		// The explanation is shown when the permission is missing or was denied earlier, and its
		// button asks again. The answer arrives in onRequestPermissionsResult.
		if (!pu.checkCameraPermissionQuietly() || pu.isCameraPermissionDenyFlagSet()) {
		    Util.showDialogInfo(this, getResources().getString(R.string.app_name) + " uses your camera when you choose to upload a new photo to your server.\n\nTo enable photo capture, turn on camera permissions in your phone's settings for this app.", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(CommentActivity.this, new String[]{ Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMS);
			        }
			    });
		}
		
		// Read and write storage are requested together under one request code, so both must be
		// granted for the deny flag to clear.
		if (!pu.checkStoragePermissionQuietly() || pu.isStoragePermissionDenyFlagSet()) {
		    Util.showDialogInfo(this, getResources().getString(R.string.app_name) + " temporarily uses your phone's storage when we process photos from your camera.\n\nTo enable photo capture, turn on storage permissions in your phone's settings for this app.", new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(CommentActivity.this, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_EXTERNAL_STORAGE_PERMS);
			        }
			    });
		}
	    
	    // Only add and view are set up here; any other mode leaves the views as the layout defines
	    // them.
	    if(MODE == 2){
	    	setupDisplay();
	    }else if(MODE == 0){
	    	setupAdd();
	    }
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
		// An empty grantResults array leaves this true, because the loop never runs. Example:
		// {GRANTED, DENIED} for the storage request sets it false and sets the storage deny flag.
		boolean allPermissionsEnabled = true;
        
        for (int perm : grantResults) {
            if (perm != PackageManager.PERMISSION_GRANTED) {
				allPermissionsEnabled = false;
            }
        }
        
        PermissionsUtil pu = new PermissionsUtil(this);
                    
		if (requestCode == REQUEST_EXTERNAL_STORAGE_PERMS){
		    if(allPermissionsEnabled){
				pu.clearStoragePermissionDenyFlag();
		    }else{
				pu.setStoragePermissionDenyFlag();
				// A storage or camera denial sets the deny flag and leaves the activity open. The flag
				// makes onCreate show the explanation dialog again next time.
		    }
		}
		
		if (requestCode == REQUEST_CAMERA_PERMS){
		    if(allPermissionsEnabled){
				pu.clearCameraPermissionDenyFlag();
		    }else{
				pu.setCameraPermissionDenyFlag();
		    }
		}

    }
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		// The static ContextWrapper.META is saved with the fields so that it can be put back if
		// the process is recreated. The image URI is stored only when one exists.
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_TYPE, mTypeTableRow);
		outState.putSerializable(KEY_COMMENT, mRowComment);
		outState.putString(KEY_ENCODED_FILE, mEncodedFile);
		if(mImageUri != null){
			outState.putString(KEY_IMAGE_URI, mImageUri.toString());
		}
		outState.putString(KEY_PARENTROW_ID, mParentRowId);
		outState.putString(KEY_PARENTROW_TYPE, mParentRowType);
		outState.putInt(KEY_TYPESPIN_POS, spinType.getSelectedItemPosition());
		outState.putSerializable("meta", ContextWrapper.META);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		// Restores the fields and the static META, reattaches the application context if it was
		// lost, and re-establishes the current user from META's "currentUser" child row when
		// present.
		super.onRestoreInstanceState(savedInstanceState);
		mTypeTableRow = (TableRow) savedInstanceState.getSerializable(KEY_TYPE);
		mRowComment = (RowComment) savedInstanceState.getSerializable(KEY_COMMENT);
		mEncodedFile = savedInstanceState.getString(KEY_ENCODED_FILE);
		mImageUri = Uri.parse(savedInstanceState.getString(KEY_IMAGE_URI, ""));
		mParentRowId = savedInstanceState.getString(KEY_PARENTROW_ID);
		mParentRowType = savedInstanceState.getString(KEY_PARENTROW_TYPE);
		// The saved spinner position is reapplied here, after onCreate has rebuilt the spinner.
		spinType.setSelection(savedInstanceState.getInt(KEY_TYPESPIN_POS));
		ContextWrapper.META = (RowMetaData)savedInstanceState.getSerializable("meta");
		if(ContextWrapper.CONTEXT == null){ContextWrapper.CONTEXT = getApplicationContext();}
		if(ContextWrapper.META.getChildRows().containsKey("currentUser")){RowUsers.setCurrentUser((RowUsers) ContextWrapper.META.getChildRows().get("currentUser"));}
	}
	
	
	/**
	 * Switches the custom edits between edit and display mode, and enables or disables the spinner
	 * and attachment area to match.
	 */
	private void setFieldsEnabled(boolean enable){
		if(enable){
			editEnteredBy.setEditMode();
			editEnteredDate.setEditMode();
			spinType.setEnabled(true);
			layoutAttachment.setEnabled(true);
			editComments.setEditMode();
			
		}else{
			editEnteredBy.setDisplayMode();
			editEnteredDate.setDisplayMode();
			spinType.setEnabled(false);
			layoutAttachment.setEnabled(false);
			editComments.setDisplayMode();
		}
	}
	
	private void setupDisplay(){
		// Fills the read-only view from mRowComment. The spinner selection itself comes later,
		// from GetCommentTypesTask.
		setFieldsEnabled(false);
	   
	   editEnteredBy.setText(mRowComment.getString("entered_user_id"));
	   editEnteredDate.setText(mRowComment.getDateTimeAsString("entered_date"));
	   editComments.setText(mRowComment.getString("comments"));
	   tvAttachmentName.setSingleLine();
	   tvAttachmentName.setEllipsize(TextUtils.TruncateAt.END);
	   
	   
	   // If there is a file, disable add attachment button.  Otherwise disable get attachment button
	   if(Util.isEmptyString(mRowComment.getString("attach_filename"))){
		   addAttachment.setVisibility(View.VISIBLE);
		   layoutAttachment.setVisibility(View.GONE);
	   }else{
		   addAttachment.setVisibility(View.GONE);
	   }
	   
	   spinType.setEnabled(false);
	   
	   // Both the attachment area and the text area get GetFileListener, so tapping either one
	   // opens the file. The thumbnail task is keyed by the comment id.
	   if( !Util.isEmptyString(mRowComment.getString("attach_filename")) ){
		   	layoutAttachment.setVisibility(View.VISIBLE);
		   	layoutAttachment.setEnabled(true);
		   	layoutAttachment.setOnClickListener(new GetFileListener());
		   	layoutText.setOnClickListener(new GetFileListener());
		    new GetThumbnailTask().execute(mRowComment.getString("id"));
	   }
	}
	
	/**
	 * Each unit is shown only once the value is strictly above 1 of it. Example: 1536 gives KB 1.5
	 * and "1.50KB"; exactly 1024 gives KB 1.0 and falls through to "1024.00B"; 500 gives
	 * "500.00B".
	 */
	private String getSize(long bytes){
		String size = "";
		double d_byte = bytes;
		double KB = d_byte/1024;
		double MB = d_byte/(1024*1024);
		// 1024*1024*1024 is 1073741824, which still fits in an int, so the divisor does not
		// overflow.
		double GB = d_byte/(1024*1024*1024);
		DecimalFormat dec = new DecimalFormat("0.00");

		if(GB>1){
			size = dec.format(GB).concat("GB");
		}else if(MB>1){
			size = dec.format(MB).concat("MB");
		}else if(KB>1){
			size = dec.format(KB).concat("KB");
		}else{
			size = dec.format(bytes).concat("B");
		}
		return size;
	}
	
	/**
	 * Add mode pre-fills the entered-by field with the current user's id when a user is known, and
	 * the entered date with the current time. Both are display-only. The attachment area stays
	 * hidden until a file is picked.
	 */
	private void setupAdd(){
		editEnteredBy.setDisplayMode();
		
		if(RowUsers.getCurrentUser()!=null){
			editEnteredBy.setText(RowUsers.getCurrentUser().getId());
		}
		
		editEnteredDate.setDisplayMode();
		editEnteredDate.setText(DataFormatter.DATETIME_OUT_FORMATTER.format(new Date()));
		layoutAttachment.setVisibility(View.GONE);
		addAttachment.setOnClickListener(new SelectNewFileListener());
	}
	
	private void downloadFile(String fileName, String rowId){
		
		// The extension later selects the MIME type that DownloadFileTask uses to open the file.
		String ext = FileUtil.getExtension(fileName);
		Log.i(Util.getTag(this.getApplicationContext()),  "File ext: " + ext);
		try{
			// If encoding throws, the raw id is used in the path.
			rowId = URLEncoder.encode(rowId, "UTF-8");
		}catch(Exception e){}
		String mPath = "/comments/" + rowId + "/attachment";
		
    	new DownloadFileTask().execute(mPath, ext);
	}
	
	
	private void createComment(){
		
		// Blank text stops the save with a toast. Add and edit share this path, because
		// CreateCommentTask chooses the endpoint from MODE.
		if(!Util.isEmptyString(editComments.getText().toString())){
			String xml = getXmlData(editComments.getText().toString());
			Log.d(Util.getTag(this.getApplicationContext()), xml);
			new CreateCommentTask().execute(xml);
		}else{
			Toast.makeText(getApplicationContext(), "Comment text is required to create this comment.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Builds one self-closing element. Only the comment text goes through
	 * XmlHelper.protectSpecialCharacters; the ids and type are inserted as they are. Example in
	 * add mode with type "T1", parent type "B" and parent id "42": <comments comment_type_id="T1"
	 * parent_row_type="B" parent_row_id="42" comments="..." />
	 */
	private String getXmlData(String comment){
		StringBuilder buf = new StringBuilder();
		buf.append("<comments ");
		// The row id is sent only in edit mode, where the update endpoint needs it.
		if(MODE==1){
			buf.append("id=\"");
			buf.append(mRowComment.getString("id"));
			buf.append("\" ");
		}
		
		buf.append("comment_type_id=\"");
		// mTypeTableRow must be set before saving; the blank placeholder row can also be the one
		// selected.
		buf.append(mTypeTableRow.getString("id"));
		buf.append("\" ");
		
		buf.append("parent_row_type=\"");
		buf.append(mParentRowType);
		buf.append("\" ");
		
		buf.append("parent_row_id=\"");
		buf.append(mParentRowId);
		buf.append("\" ");
		
		buf.append("comments=\"");
		buf.append(XmlHelper.protectSpecialCharacters(comment));
		buf.append("\" ");
		
		if(mEncodedFile!=null){
	        buf.append("attachment=\"");
            buf.append(mEncodedFile);
            buf.append("\" ");
		}
		
		buf.append("/>");// close xml

		return buf.toString();
	}
	
	
	private void getCommentTypes(){
		new GetCommentTypesTask().execute();
	}
	
	
	/**
	 * Each button starts an activity for a result under its own request code, and onActivityResult
	 * dismisses this dialog after a successful pick.
	 */
	private void selectAttachment(){
		mDialog = new Dialog(this);    
		mDialog.setContentView(R.layout.attachment_dialog);
		mDialog.setTitle("Select an Attachment");
		mDialog.setCancelable(true);
          
		Button btnCapture = (Button) mDialog.findViewById(R.id.btnCaptureImage);
		Button btnPick = (Button) mDialog.findViewById(R.id.btnSelectImage);
		Button btnFile = (Button) mDialog.findViewById(R.id.btnSelectFile);
          
		// Without a camera feature or the camera permission the capture option is hidden entirely.
		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) || !new PermissionsUtil(this).checkCameraPermissionQuietly()){
			btnCapture.setVisibility(View.GONE);
		}else{
			btnCapture.setOnClickListener(new View.OnClickListener() {    
				@Override
				public void onClick(View arg0) {
					if (Util.isIntentAvailable(CommentActivity.this, MediaStore.ACTION_IMAGE_CAPTURE)) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
				        // The URI is kept in the field before launch because onActivityResult
				        // encodes the capture from it.
				        mImageUri = getOutputMediaFileUri(CommentActivity.this, MEDIA_TYPE_IMAGE);
				        
				        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
				        // Lets the camera app read the URI handed to it.
				        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				        startActivityForResult(intent, CAPTURE_IMAGE); 
					}
				}    
			});
		}
		
		btnPick.setOnClickListener(new View.OnClickListener() {    
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
		        intent.setType("image/*");
		        intent.setAction(Intent.ACTION_GET_CONTENT);
		        startActivityForResult(Intent.createChooser(intent,"Select Picture"),SELECT_IMAGE);  
			}    
		});

		btnFile.setOnClickListener(new View.OnClickListener() {    
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// The file option accepts only openable text/csv content.
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("text/csv");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent,"Select a file to upload"), SELECT_FILE);

			}    
		});
		
		mDialog.show();  
	}
	
	
	/** Create a file Uri for saving an image or video */
	private Uri getOutputMediaFileUri(Context context, int type){
	      return Util.UriFromFile(context, getOutputMediaFile(context, type)); 
	}
	
	
	/**
	 * Builds a path under the app's external documents directory, in a subfolder named by
	 * Util.getTag(), and creates the folder if needed. The file itself is not created. It returns
	 * null when the folder cannot be made or the type is unknown. Names use a per-second
	 * timestamp, such as IMG_ plus yyyyMMdd_HHmmss plus .jpg, so two calls in the same second give
	 * the same path.
	 */
	public static File getOutputMediaFile(Context context, int type){
	    File mediaStorageDir = new File(context.getExternalFilesDir(FileUtil.Companion.getDIR_DOCUMENTS()), Util.getTag());

	    // Create the storage directory if it does not exist
	    if(!mediaStorageDir.exists()){
	        if(!mediaStorageDir.mkdirs()){
	            Log.e(Util.getTag(), "failed to create directory");
	            return null;
	        }
	    }
	    // Create a media file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    File mediaFile;
	    if (type == MEDIA_TYPE_IMAGE){
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
	    } else if(type == MEDIA_TYPE_VIDEO) {
	        mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
	    } else {
	        return null;
	    }
	    
	    return mediaFile;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater infl = getMenuInflater();
		
		// No menu for bill comments when the bill is not open
		if("B".equals(mParentRowType)){
			// Returning true without inflating shows an empty menu.
			if(mParentRow != null && mParentRow instanceof RowOsdHdr && !((RowOsdHdr)mParentRow).isOpenStatus()){
				return true;
			}
		}
		infl.inflate(R.menu.comment, menu);

		// Edit visibility depends on this extra and is hidden in add mode. Cancel and Send also need add or edit mode.
		boolean canEdit = getIntent().getBooleanExtra("addCommentEnabled", true);
		
		// Add and edit both count as editing for Cancel and Send.
		boolean isEditMode = false;
		if(MODE==0){
			isEditMode = true;
		}else if(MODE==1){
			isEditMode = true;
		}
		
		// Example: with addCommentEnabled true, mode 2 shows only Edit, mode 0 shows Cancel and
		// Send, and mode 1 shows all three.
		for(int i = 0; i < menu.size(); i++){
			switch(menu.getItem(i).getItemId()){
				case R.id.menu_cancel:
					if( !(isEditMode) || !(canEdit)  ){
					  	menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_edit:
					if(!canEdit || MODE == 0){
						menu.getItem(i).setVisible(false);
					}
					break;
				case R.id.menu_send:
					if( !(isEditMode) || !(canEdit) ){
					   	menu.getItem(i).setVisible(false);
					}
					break;
			}
		}
		return true;
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
		super.onActivityResult(requestCode, resultCode, data);  
        // The attachment views are reset before the result code is checked, so a cancelled picker
        // also shows the add button and hides the attachment area.
        addAttachment.setVisibility(View.VISIBLE);
        layoutAttachment.setVisibility(View.GONE);
        
        // Each successful pick replaces any earlier mEncodedFile, and the chooser dialog is
        // dismissed only on success.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
            case CAPTURE_IMAGE: 
            	// The image is read from mImageUri, not from data, which can be null for a capture
            	// that used EXTRA_OUTPUT.
            	mEncodedFile = ImageUtil.encodeImage(mImageUri.toString(), this);
            	addAttachment.setText("Image Loaded!");
            	if(mDialog != null){
            		mDialog.dismiss();
            	}
                break;  
            case SELECT_IMAGE:  
            	// For gallery picks the content URI comes from the returned intent.
            	mEncodedFile = ImageUtil.encodeImage(data.getData().toString(), this);
            	addAttachment.setText("Image Loaded!");
            	if(mDialog != null){
            		mDialog.dismiss();
            	}
            	break;  
            case SELECT_FILE:
            	// Files go through encodeFile rather than encodeImage, but show the same button
            	// label.
            	mEncodedFile = ImageUtil.encodeFile(data.getData().toString(), this);
            	addAttachment.setText("Image Loaded!");
            	if(mDialog != null){
            		mDialog.dismiss();
            	}
            	break;
            }
        }
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_edit:
				// MODE is set before changeEditMode so that the rebuilt menu sees edit mode.
				MODE = 1;
				changeEditMode(true);
			    break;
			case R.id.menu_cancel:
				cancelEdit();
			   	break;
			case R.id.menu_send:
				createComment();
			    break;
		}
		return true;
	}
	
	
	/**
	 * Without changes, edit mode drops back to view and add mode closes; view mode does nothing.
	 * With changes, the user confirms the discard first.
	 */
	private void cancelEdit(){
		if(!hasChanged()){
			if(MODE==1){
				changeEditMode(false);
			}else if(MODE==0){
				finish();
			}
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);    
			builder.setMessage(getResources().getString(R.string.cancel_message));    
			builder.setCancelable(true); 
			builder.setPositiveButton(getResources().getString(R.string.menu_discard),
					new DialogInterface.OnClickListener(){    

						@Override
						public void onClick(DialogInterface dialog, int which){
							// Discarding an edit drops the new attachment, reselects the comment's
							// original type, and redraws the view. changeEditMode(false) has
							// already set MODE to 2 by this point.
							if(MODE==1){
								changeEditMode(false);
								mEncodedFile = null;
								// The loop starts at 1 to skip the blank placeholder at position
								// 0.
								for(int i = 1; i < mCommentTypeAdapter.getCount(); i++){
									if(TextUtils.equals(mCommentTypeAdapter.getItem(i).getString("id"), mRowComment.getString("comment_type_id"))){
										mTypeTableRow = mCommentTypeAdapter.getItem(i);
										spinType.setSelection(i);
									}
								}
								setupDisplay();
							}else if(MODE==0){
								finish();
							}
						}    
		   
					});   
			builder.setNegativeButton(getResources().getString(R.string.menu_cancel),
					new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}
	
	/**
	 * false also sets MODE to 2. The click listeners swap between the attachment chooser and the
	 * file opener, and invalidating the menu reruns onCreateOptionsMenu with the new MODE.
	 */
	private void changeEditMode(boolean canEdit){
		
		if(!canEdit){MODE=2;}
		
		spinType.setEnabled(canEdit);
		
		if(canEdit){
			editComments.setEditMode();
			addAttachment.setOnClickListener(new SelectNewFileListener());
			layoutAttachment.setOnClickListener(new SelectNewFileListener());
			layoutText.setOnClickListener(new SelectNewFileListener());
		}else{
			editComments.setDisplayMode();
			layoutAttachment.setOnClickListener(new GetFileListener());
			layoutText.setOnClickListener(new GetFileListener());
		}
		supportInvalidateOptionsMenu();
	}
	
	
	/**
	 * Any one condition is a change. Example: a viewed comment "hi" edited to "hi!" trips the
	 * second test; in add mode, any spinner choice past the blank entry trips the third.
	 */
	private boolean hasChanged(){
		if((mEncodedFile != null)
				|| (mRowComment !=null && !mRowComment.getString("comments").equals(editComments.getText().toString()))
				|| (MODE == 0 && spinType.getSelectedItemPosition() != 0)
				|| (mRowComment !=null && !mTypeTableRow.getString("id").equals(mRowComment.getString("comment_type_id")))
				){
			return true;
		}else{
			return false;
		}
	}
	
	
	
	//***************************************************************************************************************************************
	//                                                                    TASKS
	//***************************************************************************************************************************************
	
	class GetCommentTypesTask extends AsyncTask<Void, Void, Void>{
		/**
		 * Written in doInBackground and read in onPostExecute. It stays null on an empty body or a
		 * failed request, which leaves the adapter with only the blank row.
		 */
		private List<TableRow> mRows;
		
		@Override
		protected void onPreExecute(){
			mProgressDialog = ProgressDialog.show(CommentActivity.this, "", "Getting comment mTypes...", true);
		}
		
		@Override
		protected Void doInBackground(Void... args){
			try{
				// Runs on the background thread; any exception is logged and ends the fetch with
				// no rows.
				HttpRequest req = TmsHttpRequest.get(getApplicationContext(), "/comments/commentTypes", null);
				
				if(!req.isBodyEmpty()){
					CommentTypeParser parser = new CommentTypeParser();
					mRows = parser.parseDataSet(req.body());
				}
			}catch(Exception e){
				Log.e(Util.getTag(getApplicationContext()), "GetCommentTypesTask: Unable to get types", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void v){
			// Once the activity is destroyed, as on a rotation, the dialog's window is gone with it
			// and dismissing the dialog would throw.
			if(!isDestroyed()){
				mProgressDialog.dismiss();
			}
			// The adapter is rebuilt from scratch: the blank row first, then the server rows in
			// the order received.
			mCommentTypeAdapter.clear();
			mCommentTypeAdapter.add(new TableRow());
			
			if(mRows != null){
				String preSelect = "";
				
				// if in display mode, select preselected type
				if(MODE == 2){
					preSelect = mRowComment.getString("comment_type_id");
				}
				
				for(int i = 0; i < mRows.size(); i++){
					TableRow r = mRows.get(i);
					
					// add them all before setting selection
					mCommentTypeAdapter.add(mRows.get(i));
					
					// Example: for rows [A, B, C] with the comment's type equal to B's id, B is
					// stored and the spinner moves to 1 + 1 = 2.
					if(!Util.isEmptyString(preSelect) && preSelect.equals(r.getString("id"))){
						mTypeTableRow = r;
						spinType.setSelection(i + 1);
					}
				}
			}
		}
	}
	
	
	private class TypeSelectedListener implements AdapterView.OnItemSelectedListener{
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id){
			// Choosing the blank first entry also sets mTypeTableRow, to that blank row.
			mTypeTableRow = (TableRow)parent.getItemAtPosition(position);
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> clickedView){
			// nothing
		}
	}
	
	
	/**
	 * Saves the XML with a PUT to create in add mode and to update otherwise. A status below 400
	 * counts as success, so 201 succeeds and 500 fails; any exception also yields false.
	 */
	class CreateCommentTask extends AsyncTask<String, Void, Boolean>{
		
		@Override
		protected void onPreExecute(){
			mProgressDialog = ProgressDialog.show(CommentActivity.this, "", "Saving comment...", true);
		}
		
		@Override
		protected Boolean doInBackground(String... args){
			String xml = null;
			try{
				xml = args[0];
				HttpRequest response;

				if(xml == null || xml.isEmpty()){
					// Thrown inside the try, so an empty payload ends as a logged failure with
					// false.
					throw new IllegalArgumentException("XML cannot be null or empty");
				}
				
				if(MODE==0){
					response = TmsHttpRequest.put(getApplicationContext(), "/comments/create", xml);
				}else{
					response = TmsHttpRequest.put(getApplicationContext(), "/comments/update", xml);
				}

				if(response.code() < 400){
					return true;
				}
			}catch(Exception e){
				Log.e(Util.getTag(getApplicationContext()), "CreateCommentTask: Unable to create comment" , e);
			}
			return false;
			
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			// As in GetCommentTypesTask, a destroyed activity's dialog is not dismissed.
			if(!isDestroyed()){
				mProgressDialog.dismiss();
			}
			
			if(result){
				// On success RESULT_OK goes back to the caller and the activity closes.
				setResult(RESULT_OK);
				finish();
			}else{
				Toast.makeText(CommentActivity.this, "Unable to create comment. Possible server issue?", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	class DownloadFileTask extends AsyncTask<String, Void, Boolean>{
		
		/**
		 * Both are set in doInBackground and read in onPostExecute. mPath is the URI that
		 * getFileToUri returns for the downloaded file.
		 */
		Uri mPath;
		String mExt;
		
		@Override
		protected void onPreExecute(){
			mProgressDialog = ProgressDialog.show(CommentActivity.this, "", "Getting attachment...", true);
		}
		
		@Override
		protected Boolean doInBackground(String... args){
			String uri = "";
			try{
				uri = args[0];
				mExt = args[1];
				
				Log.i(Util.getTag(getApplicationContext()), TmsHttpRequest.getBaseUrl(getApplicationContext()) + uri);
				
				mPath = TmsHttpRequest.getFileToUri(getApplicationContext(), uri, null, mExt);
				return true;
			}catch(Exception e){
				Log.e(Util.getTag(), "DownloadFileTask: Unable to download [" + uri + "]", e);
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result){
			// As in GetCommentTypesTask, a destroyed activity's dialog is not dismissed.
			if(!isDestroyed()){
				mProgressDialog.dismiss();
			}
			
			if(result){
				// The MIME type comes from the extension. If no app can view the file, the error
				// is only logged.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(mPath, FileUtil.getIntentType(mExt));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				try{
					startActivity(intent);
				}catch(ActivityNotFoundException anfe){
					Log.e(Util.getTag(getApplicationContext()), "Cannot find activity to read the " + mExt + "!", anfe);
				}
			}else{
				Toast.makeText(CommentActivity.this, "Unable to download file. Server issue?", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Used in add and edit mode to open the attachment chooser.
	 */
	private class SelectNewFileListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			selectAttachment();
		}
	}
	
	/**
	 * A filename that starts with "http" and is a valid URL opens in a browser; any other name is
	 * downloaded from the server by comment id.
	 */
	private class GetFileListener implements View.OnClickListener{
		@Override
		public void onClick(View v){
			if( Util.isEmptyString(mRowComment.getString("attach_filename")) ){
				return;
			}
			
			String fileName = mRowComment.getString("attach_filename");
			
			if(fileName.startsWith("http") && URLUtil.isValidUrl(fileName)){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileName));
				startActivity(browserIntent);
			}else{
				downloadFile(fileName, mRowComment.getString("id"));
			}
		}
	}
	
	
	/**
	 * doInBackground does no network work; it only builds the attachment URL from the URL-encoded
	 * id. Picasso then loads the thumbnail from that URL.
	 */
	private class GetThumbnailTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... args){
			String uri = args[0];
			try{
				uri = URLEncoder.encode(uri, "UTF-8");
			}catch(Exception e){}
			return TmsHttpRequest.getBaseUrl(getApplicationContext()) + "/comments/" + uri + "/attachment";
		}
		
		
		@Override
		protected void onPostExecute(final String result){
			
			if(result == null){
				return;
			}
			
			// Set the text fields
			CommentActivity.this.tvAttachmentSize.setText(getSize(result.length()));
			
			// The name is split at the last dot. Example: "report.pdf" gives sp 6, name "report"
			// and type "PDF". "notes" has no dot, so sp is 5, the name is "notes" and the type is
			// empty via min(6, 5).
			int sp = mRowComment.getString("attach_filename").lastIndexOf('.');
			if(sp < 0){
				sp = mRowComment.getString("attach_filename").length();
			}
			
			// A base name equal to "null", in any case, leaves the name field unchanged.
			if(!mRowComment.getString("attach_filename").substring(0, sp).equalsIgnoreCase("null" ))
				CommentActivity.this.tvAttachmentName.setText(mRowComment.getString("attach_filename").substring(0, sp));
			CommentActivity.this.tvAttachmentType.setText(mRowComment.getString("attach_filename").substring(Math.min(sp + 1, mRowComment.getString("attach_filename").length())).toUpperCase());
			
			Picasso.get()
				.load(result)
				.into(CommentActivity.this.attachmentThumb, new Callback() {
					@Override
					public void onSuccess() {
						// The spinner is hidden only on success; on error it stays visible.
						CommentActivity.this.imageProgress.setVisibility(View.GONE);
					}
		
					@Override
					public void onError(Exception e) {
						Log.e(Util.getTag(), "CommentActivity: Unable to load thumbnail [" + result + "]", e);
						// TODO show standard failure image
					}
				});
		}
	
	}
	
}
