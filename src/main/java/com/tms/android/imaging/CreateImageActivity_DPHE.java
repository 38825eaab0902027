/*
 * Collects one or more document pages for a parent record, turns each into a black-and-white page,
 * and uploads them together as one multi-page image. The parent id, type and optional movement id
 * come from the starting intent, and document types are fetched in the background; the chosen type
 * sets the upload path. Camera shots pass through a crop activity and a blur check, while gallery
 * picks go straight to ProcessImageTask. That task filters the bitmap, saves it as a numbered JPEG
 * in the private imageSendDir, adds a thumbnail and then opens a preview, whose result reprocesses
 * the page with other filters. Sending encodes every file in imageSendDir into one TIFF blob,
 * deletes those files, posts the bytes and empties the grid; fields such as imageUri, temPos,
 * previewPath, filters, imageFiltered and gammaFix carry state from each step to the next.
 */
package com.tms.android.imaging;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.FileUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.DocumentType;
import com.tms.android.parsers.DocumentTypeParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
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

import magick.ImageInfo;
import magick.MagickImage;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Creates a new document image associated with a parent record.
 * The DocumentType must be selected.
 * Images may be captured from the camera or selected from the gallery.
 * These images are then processed and sent as a bilevel TIFF.
 */
public class CreateImageActivity_DPHE extends LmeActivity {

	/**
	 * Chooser dialog built by selectImage; the CAPTURE_IMAGE and SELECT_IMAGE results dismiss it,
	 * so those results expect selectImage to have run first.
	 */
	Dialog dialog;
	Button btnImage;
	ProgressBar progressBar;
	Spinner typeSpinner;
	ArrayAdapter<DocumentType> typeAdapter;
	/**
	 * Set by TypeSelectedListener to whatever spinner entry is picked; sendImage refuses to run
	 * while it is null or has an empty id.
	 */
	DocumentType imageType;
	
	/**
	 * Assigned by ProcessImageTask before it saves a page; encodeImage and sendImage list its
	 * files.
	 */
	File sendDirectory;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to pick the
	 * next step.
	 */
	public final static int CAPTURE_IMAGE = 0;
	public final static int SELECT_IMAGE = 1;
	public final static int CROP = 2;
	public final static int PREVIEW_REQUEST = 3;
	/**
	 * Uri of the image currently being worked on; it is rewritten by capture, gallery pick and
	 * ProcessImageTask, and setThumbnail reads its path.
	 */
	Uri imageUri;
	/**
	 * Last decoded, unfiltered bitmap; ProcessImageTask.onPostExecute treats null as a load
	 * failure.
	 */
	Bitmap image;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * sendImage's worker thread run on the UI thread.
	 */
	Handler uiHandler = new Handler();
	
    ProgressDialog progressDialog;
    /**
     * Blur retry flag: while false, a blurry crop is rejected outright and the flag becomes true;
     * while true, the user is asked whether to use the blurry image anyway.
     */
    Boolean firstPass = false;
	
	String parentRowId;
	String parentRowMoveId;
	String parentRowType;
	/**
	 * Written by both ProcessImageTask and PreviewImageTask; the last writer decides which
	 * directory path PreviewImageActivity receives.
	 */
	String absPath;
	
	GridView gridView;
    ThumbnailGridViewAdapter gridViewAdapter;
    /**
     * Grid position of the page being processed or previewed; it is also the stem of that page's
     * file name in imageSendDir.
     */
    int temPos = 0;
    /**
     * Source image path of the page to preview; a PREVIEW_REQUEST result reprocesses this path.
     */
    String previewPath = "";
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_create);
		
		// Kept hidden until fillImageTypesTask shows it during the type request.
		progressBar = (ProgressBar) findViewById(com.tms.android.mcleod2015.R.id.progressBar);
		progressBar.setVisibility(View.GONE);
		
		Intent intent = getIntent();
		// parentRowType and parentRowId build both the document-type URL and the upload URL;
		// movement_id is optional and only added to the upload query.
		parentRowId = intent.getStringExtra("id");
		parentRowType = intent.getStringExtra("type");
		parentRowMoveId = intent.getStringExtra("movement_id");
		
		typeSpinner = (Spinner) findViewById(R.id.imageType);
		// Starts empty; fillImageTypesTask fills it when the request succeeds.
		typeAdapter = new ArrayAdapter<DocumentType>(this, android.R.layout.simple_spinner_item);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeSpinner.setAdapter(typeAdapter);
		typeSpinner.setOnItemSelectedListener(new TypeSelectedListener());
		
		btnImage = (Button) findViewById(com.tms.android.mcleod2015.R.id.btnImage);
		btnImage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				selectImage();
			}
		});

		gridView = (GridView) findViewById(R.id.gridView);
		gridViewAdapter = new ThumbnailGridViewAdapter(this);
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				new AlertDialog.Builder(CreateImageActivity_DPHE.this, R.style.McLeod_Dialogs)
				.setMessage("Delete image?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Removes the thumbnail, then deletes the saved page named after this
						// position so encodeImage no longer includes it.
						gridViewAdapter.removeItem(position);
						ContextWrapper cw = new ContextWrapper(getApplicationContext());
						File directory = cw.getDir("imageSendDir", Context.MODE_PRIVATE);
						File path = new File(directory, position + ".jpg");
						path.delete();
		            }
		        }).setNegativeButton("No", null).show();
				// Returning true consumes the long press, so the item click that opens a preview
				// does not also fire.
				return true;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Remembered so the PREVIEW_REQUEST result knows which thumbnail and file to
				// replace.
				temPos = position;
				Log.d(Util.getTag(), "Previewing image at position [" + temPos + "]...");
				// The item's path comes from imageUri in setThumbnail, which is the unfiltered
				// source image rather than the saved JPEG.
				ThumbnailViewItem item = (ThumbnailViewItem) ((GridView) parent).getAdapter().getItem(position);
		        if (item != null) {
		            previewPath = item.getPath();
		            Log.d(Util.getTag(), "Path for image [" + temPos + "]: " + previewPath);
		        }

				previewImage();
			}
        });
		
		// Fetches the type list when no type has been chosen; otherwise the spinner shows only the
		// chosen type.
		if (imageType == null) {
			fillImageTypes();
		} else {
			typeAdapter.clear();
			typeAdapter.add(imageType);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.report_send, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the send item triggers an action, but every item is reported as handled.
		if (item.getItemId() == R.id.menu_report_send) {
			sendImage();
		}
		return true;
	}

	private void fillImageTypes() {
		new fillImageTypesTask().execute();
	}

	class fillImageTypesTask extends AsyncTask<Void, Void, List<DocumentType>> {
		/**
		 * Becomes false whenever no list is returned, on an empty body as well as on an exception.
		 */
		Boolean succeeded = true;
		
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		protected List<DocumentType> doInBackground(Void... params) {
			
			HttpRequest request;
			List<DocumentType> list;
			try {
				// GET /images/{type}/{id}/documentTypes; an empty body falls through to the
				// failure path below.
				request = TmsHttpRequest.get(getApplicationContext(), "/images/" + parentRowType + "/" + parentRowId + "/documentTypes", null);
				if (!request.isBodyEmpty()) {
					list = new DocumentTypeParser().parseDataSet(request.body());
					return list;
				}
			} catch (Exception e) {
				Log.d(Util.getTag(getApplicationContext()), "Unable to get document types.");
				Log.d(Util.getTag(getApplicationContext()), e.getMessage());
			}
			succeeded = false;
			return null;
		}
		
		
		protected void onPostExecute(List<DocumentType> result) {
			progressBar.setVisibility(View.GONE);
			// A null result leaves the adapter as it was.
			if (result != null) {
				typeAdapter.clear();
				// A blank DocumentType goes first so that no real type is preselected.
				typeAdapter.add(new DocumentType());
				for (DocumentType dt : result) {
					typeAdapter.add(dt);
				}
			}
			// The toast appears for both an empty response and a failed request.
			if (!succeeded) {
				Toast.makeText(getApplicationContext(), "Unable to get document types. This may be a permissions issue.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	private class TypeSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Any picked entry becomes imageType, including the blank one; sendImage checks its
			// id.
			imageType = (DocumentType) parent.getItemAtPosition(pos);
		}
		public void onNothingSelected(AdapterView<?> parent) {}
	}
	
	private void selectImage() {
		dialog = new Dialog(this);
		dialog.setContentView(R.layout.attachment_dialog);
		dialog.setTitle("Select Image");
		dialog.setCancelable(true);

		Button btnCaptureImage = (Button) dialog.findViewById(R.id.btnCaptureImage);
		Button btnSelectImage = (Button) dialog.findViewById(R.id.btnSelectImage);
		// Hides the file option so the dialog offers images only.
		dialog.findViewById(R.id.btnSelectFile).setVisibility(View.GONE);
		
		// On devices without a camera, the capture button is hidden and only the gallery remains.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			btnCaptureImage.setVisibility(View.GONE);
		} else {
			btnCaptureImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// If no activity can handle the capture intent, the click does nothing.
					if (Util.isIntentAvailable(CreateImageActivity_DPHE.this, MediaStore.ACTION_IMAGE_CAPTURE)) {
						Intent sendIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The uri is stored before launch because the camera writes the full image
						// to EXTRA_OUTPUT, and the CAPTURE_IMAGE result reads imageUri rather than
						// the returned intent.
						imageUri = getOutputMediaFileUri(CreateImageActivity_DPHE.this); // create a file to save the image
						sendIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); // set the image file name
						startActivityForResult(sendIntent, CAPTURE_IMAGE);
					}
				}
			});
		}

		btnSelectImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent data = new Intent();
				data.setType("image/*");
				data.setAction(Intent.ACTION_GET_CONTENT);
				// The picked item comes back as a content uri; the SELECT_IMAGE case turns it into
				// a file path through getImagePath.
				startActivityForResult(Intent.createChooser(data, "Select Picture"), SELECT_IMAGE);
			}
		});

		dialog.show();
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, which leaves every field as it was.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAPTURE_IMAGE: // crop the captured image
				dialog.dismiss();
				// The media scan broadcast makes the new capture appear in the device gallery.
				getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
				// The crop writes its result back to the same uri, so the CROP case reads imageUri
				// again.
				performCrop(imageUri);
				break;
			case CROP: // if from camera, process the image
				// blurCheck loads the cropped image from imageUri.
				if (!blurCheck()) {
					addFirstTryImageFilters();
					// Filters are set before the task starts because the task reads the shared
					// list while it runs.
					new ProcessImageTask().execute(imageUri.getPath());
					firstPass = false;
				} else {
					// Example: the first blurry crop goes to the else branch, which sets firstPass
					// true and rejects it; if the next crop is also blurry, this dialog offers to
					// use it anyway.
					if (firstPass) {
						AlertDialog.Builder b = new AlertDialog.Builder(this,R.style.McLeod_Dialogs);
					    b.setTitle("Blur Check");
					    b.setMessage("Detecting blur - Use anyway?");
					    b.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	firstPass = false;
					            dialog.dismiss();
					            addFirstTryImageFilters();
								new ProcessImageTask().execute(imageUri.getPath());
					        }   
					    });
					    b.setNegativeButton("NO", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	firstPass = true;
					            dialog.dismiss();
					            Toast toast = Toast.makeText(CreateImageActivity_DPHE.this, "Image too blurred for processing, please try again. ", Toast.LENGTH_LONG);
					    		toast.setGravity(Gravity.CENTER, 0, 0);
					    		toast.show();
					    		// Drops the rejected image so it is not reused as the current one.
					    		imageUri = null;
					        }
					    });
					    AlertDialog alertDialog = b.create();
					    alertDialog.show();
					}else{
						firstPass = true;
						Toast toast = Toast.makeText(CreateImageActivity_DPHE.this, "Image too blurred for processing, please try again. ", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						imageUri = null;
					}
				}
				break;
			case SELECT_IMAGE:
				dialog.dismiss();
				if (data != null) {
					try {
						// Any failure while resolving the path, such as a missing row or a null
						// cursor, lands in the catch below and shows a toast.
						String sPath = getImagePath(data.getData());
						if (!sPath.startsWith("file://")) {
							sPath = "file://" + sPath;
						}
						imageUri = Uri.parse(sPath);
						addFirstTryImageFilters();
						new ProcessImageTask().execute(imageUri.getPath());
					} catch (Exception e) {
						Toast.makeText(this, "Could not get image from gallery. " + e.getMessage(), Toast.LENGTH_SHORT).show();
					}

				}
				break;
			// The result of PreviewImageActivity started in PreviewImageTask.
			case PREVIEW_REQUEST:
				if (data != null) {
					// Without extras both values stay 0, which clears the filter list.
					int filterSelected = 0;
					float contrastSelected = 0;
					Bundle b = data.getExtras();
					 if (b != null) {
						 filterSelected = b.getInt("filters");
						 contrastSelected = b.getFloat("contrast");
				     }
					 // Codes 0 and 2 clear the list, and code 1 uses a threshold edge filter plus
					 // contrast 2.0. Code 3 leaves the list alone because ProcessImageTask takes
					 // its edge-subtraction path instead, and any other code keeps whatever
					 // filters the last run left.
					 if(filterSelected == 0){
						 filters.clear();
					 }else if(filterSelected == 1){
						 filters.clear();
						 GPUImageThresholdEdgeDetectionFilter threshold = new GPUImageThresholdEdgeDetectionFilter();
						 threshold.setThreshold(contrastSelected);
						 filters.add(threshold);
						 filters.add(new GPUImageContrastFilter(2.0f));
					 }else if(filterSelected == 2){
						 filters.clear();
					 }
					
					// Removes the old thumbnail; the reprocessed page is saved as temPos + ".jpg",
					// replacing the earlier file with that name.
					gridViewAdapter.removeItem(temPos);
					ContextWrapper cw = new ContextWrapper(getApplicationContext());
					File directory = cw.getDir("imageSendDir", Context.MODE_PRIVATE);
					File path = new File(directory, temPos + ".png");
					path.delete();
					
					// Reprocesses from the original source rather than the filtered JPEG, so
					// filters do not stack on top of earlier ones.
					new ProcessImageTask(filterSelected, contrastSelected).execute(previewPath);			
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * This list is shared by every run. addFirstTryImageFilters clears it before adding the
	 * first-try filters.
	 */
	List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();

	/**
	 * The list is cleared first so that filters picked in a preview do not carry over to a new
	 * page; grayscale, contrast 4.0 and a default colour matrix follow.
	 */
	private void addFirstTryImageFilters() {
		filters.clear();
		filters.add(new GPUImageGrayscaleFilter());
        filters.add(new GPUImageContrastFilter(4.0f));
        filters.add(new GPUImageColorMatrixFilter());
	}
	
	/**
	 * One value for the whole upload: encodeImage applies it to every page, and an empty value
	 * skips gamma. Only reprocessing changes it, so the last preview choice wins.
	 */
	String gammaFix = "";
	class ProcessImageTask extends AsyncTask<String, Void, Void> {
		
		/**
		 * val is the filter code returned by the preview; contrast is only used on the code-3
		 * edge-subtraction path.
		 */
		int val = 0;
		float contrast = 0.0f;
		boolean isInitialPreview = false;

		/**
		 * First processing of a new page: the page takes the next free grid position, and a
		 * preview follows.
		 */
		public ProcessImageTask() {
			this.isInitialPreview = true;
		}
		/**
		 * Reprocessing of an existing page with the filter code and contrast chosen in the
		 * preview.
		 */
		public ProcessImageTask(int val, float contrast) {
			this.val = val;
			this.contrast = contrast;
			this.isInitialPreview = false;
		}

		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(CreateImageActivity_DPHE.this, "", "Processing image...", true);
			if (isInitialPreview) {
				// A new page is numbered by the current thumbnail count; for example, with two
				// thumbnails shown it is saved as 2.jpg.
				temPos = gridViewAdapter.getCount();
			}
			Log.d(Util.getTag(), "isInitialPreview=[" + isInitialPreview + "], val=[" + val + "], contrast=[" + contrast + "].");
		}

		protected Void doInBackground(String... params) {
			try {
				String sPath = params[0];
				if (!sPath.startsWith("file://")) {
					sPath = "file://" + sPath;
				}
				// Overwrites the shared imageUri from the background thread; setThumbnail later
				// reads its path.
				imageUri = Uri.parse(sPath);
				
				GPUImage gpuImage = new GPUImage(getApplicationContext());
				gpuImage.setImage(imageUri);
				// Wraps the current contents of the shared filters list; codes 0 and 2 leave that
				// list empty.
				gpuImage.setFilter(new GPUImageFilterGroup(filters));
				FileInputStream fis = new FileInputStream(params[0]);
				// decodeStream returns null for data it cannot decode; the exception that follows
				// is caught below, and onPostExecute shows the failure toast.
				image = BitmapFactory.decodeStream(fis);
				fis.close();
				
				// The edge-subtraction pipeline is used only when reprocessing with code 3; every
				// other case uses the filter list.
				if(isInitialPreview || val != 3){
					imageFiltered = gpuImage.getBitmapWithFilterApplied(image);
				}else{
					imageFiltered = getEdgeDetectSubtractionImage(image, contrast).getBitmapWithFilterApplied();
				}
				
				// Every path ends with applyFilter's adaptive threshold, which turns the page into
				// black and white pixels.
				imageFiltered = applyFilter(imageFiltered);	
				
				// Gamma per code: 0 and 3 give "0.5", 2 gives "0.7", and 1 gives none. Other codes
				// and first processing leave the previous value.
				if(!isInitialPreview){
					switch(val){
						case 0:
							gammaFix = "0.5";
							break;
						case 1:
							gammaFix = "";
							break;
						case 2:
							gammaFix = "0.7";
							break;
						case 3:
							gammaFix = "0.5";
							break;
					}
				}
				ContextWrapper cw = new ContextWrapper(getApplicationContext());
				sendDirectory = cw.getDir("imageSendDir", Context.MODE_PRIVATE);
				
				// Reprocessing reuses temPos, so FileOutputStream overwrites the earlier file with
				// that number.
				File imageSend = new File(sendDirectory, temPos + ".jpg");

				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(imageSend);
					// First processing saves at full JPEG quality, while reprocessed pages are
					// saved at 80.
					int quality = 100;
					if(!isInitialPreview){
						quality = 80;
					}
					imageFiltered.compress(Bitmap.CompressFormat.JPEG, quality, fos);
					Log.d(Util.getTag(), "Image saved to " + imageSend.getAbsolutePath());
				} catch (Exception e) {
					Log.e(Util.getTag(), "Unable to compress/save image [" + imageSend.getAbsolutePath() + "].", e);
				} finally {
					// If opening the stream failed, fos is null and the close throws; the inner
					// catch logs that.
					try {
						fos.close();
					} catch (Exception e) {
						Log.e(Util.getTag(), "Unable to close file for image [" + imageSend.getAbsolutePath() + "].", e);
					}
				}
				Log.d(Util.getTag(), "Saved and closed image to " + imageSend.getAbsolutePath());
				Log.d(Util.getTag(), "JPG Image file size: " + imageSend.length());
				
				absPath = sendDirectory.getAbsolutePath();
				// Only first processing records the source path, so later previews and
				// reprocessing always start from the original image.
				if (isInitialPreview) {
					previewPath = params[0];
				}
			} catch (Exception e) {
				Log.e(Util.getTag(getApplicationContext()), "Unable to compress/save image.", e);
			}
			return null;
		}
		
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (image == null || imageFiltered == null) {
				Toast.makeText(CreateImageActivity_DPHE.this, "Could not load image directly from camera. You may need to manually select the image from the gallery.", Toast.LENGTH_LONG).show();
			} else {
				// Reprocessed pages only get a new thumbnail; the preview opens automatically on
				// first processing only.
				setThumbnail();
				if(isInitialPreview){
					new PreviewImageTask().execute();
				}
			}
		}
	}
	
	/**
	 * Scales to a fixed 350x450 whatever the page's aspect ratio is, and stores the source path
	 * that a later item click previews.
	 */
	public void setThumbnail() {
		Bitmap thumbnail = Bitmap.createScaledBitmap(imageFiltered, 350, 450, true);
		gridViewAdapter.addItem(new ThumbnailViewItem(thumbnail, imageUri.getPath(), false));
	}

	/**
	 * Uses two queries. The first reads column 0 of the picked item and keeps the text after the
	 * last colon as a MediaStore id; for example, "image:42" yields "42", and text without a colon
	 * is kept whole. The second looks up that id's DATA column among external images. A missing
	 * row or null cursor throws to the caller.
	 */
	@SuppressWarnings("deprecation")
	public String getImagePath(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		cursor.moveToFirst();
		String document_id = cursor.getString(0);
		document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
		cursor.close();

		cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[] { document_id }, null);
		cursor.moveToFirst();
		String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		cursor.close();
		return path;
	}
	
	private void performCrop(Uri picUri) {
		try {
			// If no crop activity exists, the captured image is processed uncropped.
			Intent cropIntent = new Intent("com.android.camera.action.CROP");
			// indicate image type and Uri
			cropIntent.setDataAndType(picUri, "image/*");
			// set crop properties
			cropIntent.putExtra("scale", "true");
			// The 1728:2200 aspect matches the size encodeImage scales every page to.
			cropIntent.putExtra("aspectX", 1728);
			cropIntent.putExtra("aspectY", 2200);
			cropIntent.putExtra("scaleUpIfNeeded", true);
			// With no returned data, the crop result is read back from the output file, which is
			// the same uri.
			cropIntent.putExtra("return-data", false);
			cropIntent.putExtra("output", picUri);
			// start the activity - we handle returning data in onActivityResult
			startActivityForResult(cropIntent, CROP);
		} catch (ActivityNotFoundException anfe) {
			// cropping is not supported on this device; do not crop
			addFirstTryImageFilters();
			// This path skips the blur check and processes the uncropped capture directly.
			new ProcessImageTask().execute(picUri.getPath());
		}
	}
	
	/**
	 * Builds one MagickImage per file in sendDirectory in listing order, joins them into one
	 * multi-image, scales it, sets gamma, resolution, depth and compression, writes the temp TIFF
	 * and returns its bytes. Any exception returns null.
	 */
	private byte[] encodeImage() {
		try {
			String pathTiff = getExternalFilesDir(FileUtil.Companion.getDIR_DOCUMENTS()) + FileUtil.Companion.getDIR_FILES() + FileUtil.Companion.getFILE_TEMP_TIFF();
			
			MagickImage[] mi = new MagickImage[sendDirectory.list().length];
			
			File[] listFiles = sendDirectory.listFiles();
			int i = 0;
			for (File file : listFiles) {
				ImageInfo ii = new ImageInfo(file.getAbsolutePath());
				mi[i] = new MagickImage(ii);
				i++;
			}
			
			MagickImage multiMagick = new MagickImage(mi);
			ImageInfo infoTiff = new ImageInfo(pathTiff);
			infoTiff.setFileName(pathTiff);
			// transform
			multiMagick.setMagick("TIFF");
			// 1728x2200 pixels at the 200 dpi set below is 8.64 by 11 inches.
			multiMagick = multiMagick.scaleImage(1728, 2200);
			if(!gammaFix.isEmpty())
				multiMagick.gammaImage(gammaFix);
			multiMagick.setUnits(1); // dpi
			multiMagick.setXResolution(200d);
			multiMagick.setYResolution(200d);
			multiMagick.setDepth(1); // 1=binary/bitonal
			multiMagick.setCompression(7); // CCITT Group 4
			multiMagick.writeImage(infoTiff);
			Log.d(Util.getTag(), "TIFF Image file size: " + multiMagick.sizeBlob());
			return multiMagick.imageToBlob(infoTiff);
		} catch (Exception e) {
			Log.e(Util.getTag(getApplicationContext()), "Unable to encode TIFF.", e);
		}
		return null;
	}
	
	// used to save the image file
	private static Uri getOutputMediaFileUri(Context context) {
		// Returns a uri for a new timestamped file in the public Pictures subfolder.
		return Util.UriFromFile(context, getOutputMediaFile());
	}

	// create a File object used to save the image
	private static File getOutputMediaFile() {
		// Creates the subfolder named by Util.getTag() if needed, and returns null when that
		// fails.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), Util.getTag());
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d(Util.getTag(), "failed to create directory");
				return null;
			}
		}
		// The name has one-second resolution, so two captures in the same second get the same file
		// name.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		return mediaFile;
	}
	
	/**
	 * Hides progressBar, not the progress dialog; sendImage posts it from its worker thread.
	 */
	private class DismissProgressBarRunnable implements Runnable {
		public void run() {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private void previewImage() {
		new PreviewImageTask().execute();
		
	}
	
	/**
	 * Copies the page at previewPath into imageDir/tmp1.jpg and hands that directory to
	 * PreviewImageActivity; the activity's answer comes back as PREVIEW_REQUEST.
	 */
	class PreviewImageTask extends AsyncTask<String, Void, Void> {
		
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(CreateImageActivity_DPHE.this, "", "Loading Preview...", true);
		}

		protected Void doInBackground(String... params) {
			
			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			File imagePath = new File(previewPath);
			File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
			File path = new File(directory, "tmp1.jpg");
	        
			// Each preview overwrites the same tmp1.jpg in private storage.
			makeTempImageCopy(imagePath, path);

			// Set even if the copy failed, because makeTempImageCopy only logs its errors.
			absPath = directory.getAbsolutePath();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (absPath == null) {
				Toast.makeText(CreateImageActivity_DPHE.this, "Failed to load preview.", Toast.LENGTH_LONG).show();
			} else {
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), PreviewImageActivity.class);
				intent.putExtra("message", absPath);
				startActivityForResult(intent,PREVIEW_REQUEST);
			}
		}
		
	}
	
	/**
	 * Copies the whole file through channels; IO errors are printed rather than thrown, and each
	 * channel is closed in its own try so one failed close does not skip the other.
	 */
	private void makeTempImageCopy(File sourceFile, File destinationFile) {
	     
		 FileChannel src = null;
		 FileChannel dst = null;
		 
	     try {
	    	 src = new FileInputStream(sourceFile).getChannel();
	    	 dst = new FileOutputStream(destinationFile).getChannel();
	    	 dst.transferFrom(src, 0, src.size());
	     } catch (IOException e) {
			e.printStackTrace();
		 } finally {
		     if (src != null) {
		    	 try {
					src.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		     }
		     if (dst != null) {
		    	 try {
					dst.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		     }
	     }
	}
	
	private void sendImage()
	{
		// Validates first: a type with a non-empty id and at least one thumbnail are both
		// required.
		if (imageType == null || Util.isEmptyString(imageType.getId())) {
			Toast.makeText(this, "Document type is required to create this record.", Toast.LENGTH_SHORT).show();
			return;
		}
		if (gridViewAdapter.getCount() < 1) {
			Toast.makeText(this, "An image is required to create this record.", Toast.LENGTH_SHORT).show();
			return;
		}
		progressDialog = ProgressDialog.show(CreateImageActivity_DPHE.this, "", "Encoding and sending image...");
		
		new Thread() {
			public void run() {
				try {
					// Encodes before deleting, because encodeImage reads the files that the loop
					// below removes; the files are gone even if the upload then fails.
					byte[] byteArray = encodeImage();
					
					File[] listFiles = sendDirectory.listFiles();
					for (File file : listFiles) {
						file.delete();
					}
					
					// A null from encodeImage fails here and is reported by the catch below.
					Log.e(Util.getTag(getApplicationContext()), "Byte Array Size: " + byteArray.length);
					// Drops the last filtered bitmap before the upload.
					imageFiltered = null;
					System.gc();
					
					// Example: type "T", id "12", document id "5" and movement "9" give
					// "/images/T/12/5?movementId=9".
					String path = "/images/" + parentRowType + "/" + parentRowId + "/" + imageType.getId();
					if (!Util.isEmptyString(parentRowMoveId)) {
						path += "?movementId=" + parentRowMoveId;
					}
					
					HttpRequest request = TmsHttpRequest.postNewImage(CreateImageActivity_DPHE.this, path, byteArray);
					// Hides the progress bar; the progress dialog is dismissed in the finally
					// block.
					uiHandler.post(new DismissProgressBarRunnable());
					final StringBuilder results = new StringBuilder();
					// Codes below 400 count as success; for other codes nothing is shown beyond
					// the dialog closing.
					if (request.code() < 400) {
						results.append("Image added successfully with confirmation number:\n\n");
						results.append(request.body());
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(CreateImageActivity_DPHE.this, R.style.McLeod_Dialogs)
								.setTitle("Results")
								.setMessage(results.toString())
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Reports RESULT_OK to the calling activity and closes
										// this one only after the user confirms.
										CreateImageActivity_DPHE.this.setResult(RESULT_OK);
										CreateImageActivity_DPHE.this.finish();
									}
								}).show();
							}
						});
					}
				} catch (Exception e) {
					Log.e(Util.getTag(getApplicationContext()), "Unable to create new image. " + e.getMessage());
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CreateImageActivity_DPHE.this, "Unable to create new image.", Toast.LENGTH_LONG).show();
						}
					});
				} finally {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
				}
			}
		}.start();
		
		// remove from the last position so that no thumbnail is skipped
		for(int i=gridViewAdapter.getCount() - 1; i>=0; i--){
			// Runs on the UI thread right after the worker starts; encoding reads files, not the
			// grid, so clearing the grid here does not affect it.
			gridViewAdapter.removeItem(i);
		}
	}
	

	/*
	 * Returns a GPUImage built from the Sobel edges of the blurred,
	 * contrast-adjusted bitmap, inverted and passed through a levels filter.
	 */
	private GPUImage getEdgeDetectSubtractionImage(Bitmap bitmap, Float contrast){
		GPUImage mGPUimg = new GPUImage(getApplicationContext());
		GPUImage mGPUsobelEdges = new GPUImage(getApplicationContext());
		GPUImage mGPUsubFirstSo = new GPUImage(getApplicationContext());
		GPUImage mGPUsubSecondSo = new GPUImage(getApplicationContext());
		GPUImageSobelEdgeDetectionFilter mSobel = new GPUImageSobelEdgeDetectionFilter();
		GPUImageSobelEdgeDetectionFilter mSobel2 = new GPUImageSobelEdgeDetectionFilter();
		GPUImageSubtractBlendFilter mSubtract = new GPUImageSubtractBlendFilter();

		mSobel.setLineSize(2);
		mSobel2.setLineSize(1.5f);
	
		GPUImageFilterGroup mFilterGV = new GPUImageFilterGroup();
		mFilterGV.addFilter(new GPUImageGaussianBlurFilter(mBlurFactor));
		// ProcessImageTask always passes a float here, so mContrast is only the fallback for a
		// null argument.
		mFilterGV.addFilter(new GPUImageContrastFilter(contrast == null? mContrast: contrast));
		mGPUimg.setImage(bitmap);
		mGPUimg.setFilter(mFilterGV);
		// Renders the blurred, contrast-adjusted bitmap once; both Sobel passes below start from
		// it.
		mGPUsubFirstSo.setImage(mGPUimg.getBitmapWithFilterApplied());
		mGPUsobelEdges.setImage(mGPUsubFirstSo.getBitmapWithFilterApplied());
		mGPUsobelEdges.setFilter(mSobel);
		// The thicker Sobel edges (line size 2) become the second input of the subtract blend.
		mSubtract.setBitmap(mGPUsobelEdges.getBitmapWithFilterApplied());
		mGPUsubSecondSo.setImage(mGPUsubFirstSo.getBitmapWithFilterApplied());
		mGPUsubSecondSo.setFilter(mSobel2);
		// The thinner Sobel edges (line size 1.5) of the same render become the image that the
		// subtract blend is applied to.
		mGPUsubSecondSo.setImage(mGPUsubSecondSo.getBitmapWithFilterApplied());
		mGPUsubSecondSo.setFilter(mSubtract);

		mGPUimg.setImage(mGPUsubSecondSo.getBitmapWithFilterApplied());
		GPUImageFilterGroup mFilterGroup = new GPUImageFilterGroup();
		mFilterGroup.addFilter(new GPUImageColorInvertFilter());
		GPUImageLevelsFilter mGPULevel = new GPUImageLevelsFilter();
		mGPULevel.setMin(.5f, .75f, 1.0f);
		mFilterGroup.addFilter(mGPULevel);

		// The returned GPUImage has not been rendered yet; the caller gets the bitmap by calling
		// getBitmapWithFilterApplied.
		mGPUimg.setFilter(mFilterGroup);
		return mGPUimg;
	}

	/**
	 * Converts to grayscale, applies a 3x3 blur, then an adaptive Gaussian threshold over 5x5
	 * blocks with offset 4. A pixel becomes 255 when it is above its weighted local mean minus 4,
	 * otherwise 0. The result is written back into the same bitmap, which is returned.
	 */
	private Bitmap applyFilter(Bitmap bitmap) {
		Mat dst = new Mat();
		org.opencv.android.Utils.bitmapToMat(bitmap, dst);
		Imgproc.cvtColor(dst, dst, Imgproc.COLOR_BGR2GRAY);
		Imgproc.GaussianBlur(dst, dst, new Size(3, 3), 0);
		Imgproc.adaptiveThreshold(dst, dst, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 5, 4);
		org.opencv.android.Utils.matToBitmap(dst, bitmap);
		return bitmap;
	}

	static {
	    // Loads the native OpenCV library when the class is initialised, before any Mat is
	    // created.
	    System.loadLibrary("opencv_java3");
	}
	
	/**
	 * Loads the image at imageUri, converts it to gray and takes its Laplacian at 8-bit depth, so
	 * negative responses clip to 0. It then finds the largest packed pixel value. Any error
	 * returns false, which lets processing continue.
	 */
	public boolean blurCheck(){
		
		boolean isBlurry = false;
		Mat imgLaplacian = null;
		try {
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
			
			int matType = CvType.CV_8UC1;
			Mat matImage = new Mat();
			Utils.bitmapToMat(bitmap, matImage);
			Mat matImageGrey = new Mat();
			Imgproc.cvtColor(matImage, matImageGrey, Imgproc.COLOR_BGR2GRAY);

			Bitmap destImage;
			destImage = Bitmap.createBitmap(bitmap);
			Mat dst2 = new Mat();
			Utils.bitmapToMat(destImage, dst2);
			imgLaplacian = new Mat();
			dst2.convertTo(imgLaplacian, matType);
			Imgproc.Laplacian(matImageGrey, imgLaplacian, 0);
			
			Mat sobelImage = new Mat();
			imgLaplacian.convertTo(sobelImage, matType);
			
			Bitmap bmp = Bitmap.createBitmap(sobelImage.cols(), sobelImage.rows(), Bitmap.Config.ARGB_8888);
			
			Utils.matToBitmap(sobelImage, bmp);
			int[] pixels = new int[bmp.getHeight() * bmp.getWidth()];
			bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
			
			// start from opaque black and find the brightest Laplacian pixel
			int maxLap = Color.BLACK;
			for (int pixel : pixels) {
				if (pixel > maxLap)
					maxLap = pixel;
			}

			// The image counts as blurry when even the strongest response does not go above
			// soglia.
			int soglia = -6118750;
			if (maxLap <= soglia)
				isBlurry = true;
			if(isBlurry)
				System.out.println("is blurry image");
		} catch (Exception e) {
			Log.e(Util.getTag(getApplicationContext()), "Error in blur detection.", e);
		}
		return isBlurry;
	}
	
	
	/**
	 * Blur size for the edge-subtraction pipeline.
	 */
	float mBlurFactor = 0.125f;
	/**
	 * Contrast used by the edge-subtraction pipeline when no contrast is passed in.
	 */
	float mContrast = 1.2F;
	/**
	 * Last filtered page; ProcessImageTask sets it, setThumbnail scales it, and sendImage clears
	 * it after encoding.
	 */
	Bitmap imageFiltered;
}
