/*
 * Collects document page images for a stop, lets the user review or delete them, then compiles
 * them into one multi-page TIFF and uploads it. New images come either through the Gallero capture
 * screen, which receives the current list, or through the system gallery; gallery picks are
 * quality-checked, rotated, binarized, scaled and saved, then the whole list is handed to the
 * preview screen. imageMetadataList is the list that travels between screens under the
 * "imageMetadataList" extra, and holderItems mirrors it as the adapter's data. The TIFF writer
 * exists only after finishInitWithGalleroKey succeeds with a license key, either cached in shared
 * preferences or fetched on the IO scope. Sending runs CompileTiffAsync, waits for it, and calls
 * SendImageTask only when tiffDidSave is true.
 */
package com.tms.android.imaging

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TableRow

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.tms.android.R
import com.tms.android.adapters.MultiImageAdapter
import com.tms.android.drivers.LmeDriverActivity
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.FileUtil.Companion.DIR_DOCUMENTS
import com.tms.android.lib.FileUtil.Companion.DIR_GALLERO
import com.tms.android.lib.ImageUtil
import com.tms.android.lib.ImageUtilK
import com.tms.android.lib.Util
import com.tms.android.lib.Util.resolveUriToBitmap
import com.tms.android.lib.Util.showDialogError
import com.tms.android.lib.Util.showDialogInfo
import com.tms.android.lib.Util.showDialogYesNo
import com.tms.android.models.RowDriver
import com.tms.android.models.RowDriverStopReport
import com.tms.android.models.RowMetaData

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.tiff.TIFFWriter
import io.gallero.sdk.tiff.model.TIFFImageWriterCompressionOptions
import io.gallero.sdk.tiff.model.TIFFImageWriterParameters

import java.io.File
import java.net.HttpURLConnection
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Extends LmeDriverActivity, whose latitude, longitude and gpsAccuracy are read through
 * lmeActivity when the stop report is built.
 */
class CreateLTLDocumentActivity : LmeDriverActivity() {
    /**
     * Adapter data for the thumbnail list; rebuilt from imageMetadataList on start and after every
     * removal, so index i in both lists names the same image.
     */
    var holderItems: MutableList<MultiImageAdapter.Item> = ArrayList()
    /**
     * Holds the capture-or-select dialog so onActivityResult can dismiss it after a gallery pick.
     */
    private var mDialog: AlertDialog? = null
    /**
     * The image list carried in and out of this screen; each entry holds a saved file's URI string
     * plus its size and flash flag. It starts empty, is replaced by the incoming extra, and grows
     * with gallery selections.
     */
    private var imageMetadataList:ArrayList<ImageMetadata>? = ArrayList()
    private var finalListOfImagesAdapter: MultiImageAdapter? = null

    private var meta: RowMetaData? = null
    internal var mDriverID: RowDriver? = null
    /**
     * Taken once in onCreate and passed to saveBitmapToUri for every gallery image saved during
     * this activity's life.
     */
    private var current_DAY: Date? = null
    /**
     * Set to this activity in onCreate; it supplies the GPS fields of the stop report.
     */
    internal var lmeActivity: LmeDriverActivity? = null
    /**
     * Stop identifier from the "stopID" extra; forwarded to the capture and preview screens and
     * embedded in the upload path.
     */
    internal var parentRowStopId: String? = null
    // Tiff Compilation Objects
    internal var multiPageTiffFile: File? = null
    private var tiffWriter: TIFFWriter? = null  // Must connect this to Gallero Init, not onCreate
    /**
     * Set by CompileTiffAsync from the writer's return value; the send flow reads it after
     * awaiting the compile to decide whether to upload.
     */
    private var tiffDidSave: Boolean = false


    // Async Operations
    private val job: CompletableJob = SupervisorJob()
    /**
     * Coroutines run on the IO dispatcher under a SupervisorJob, so one failed child does not
     * cancel its siblings; UI work is relaunched on Dispatchers.Main from inside them.
     */
    internal var tmsDispatcher: CoroutineScope = CoroutineScope(Dispatchers.IO + job)
    // handles all coroutine exceptions at once, CoroutineExceptionHandler must be added to coroutine arguments
    private val asyncExceptionHandler = CoroutineExceptionHandler { _, exception ->
        Log.e(Util.getTag(), "Coroutine/Async Global Exception: Unable to load document", exception)
        // The handler may run off the main thread, so the dialog is posted to Main through the
        // same scope.
        tmsDispatcher.launch(Dispatchers.Main) {
            showDialogError(this@CreateLTLDocumentActivity, "Unable to send document at this time.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(Util.getTag(), "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ltl_image_collection, false, "D")


        // hide the orderNumber TableRow and Spinner Views
        val orderNumberSpinnerRow = findViewById<TableRow>(R.id.orderSpinRowLTL)
        orderNumberSpinnerRow.visibility = View.GONE
        val documentTypeNumberSpinnerRow = findViewById<TableRow>(R.id.orderDocTypeLayoutLTL)
        documentTypeNumberSpinnerRow.visibility = View.GONE


        current_DAY = Calendar.getInstance().time

        // meta may be null; then mDriverID stays null and SendImageTask stops before posting.
        meta = ContextWrapper.getMeta(this, false)
        lmeActivity = this@CreateLTLDocumentActivity
        mDriverID = meta?.driver

        val extras = intent.extras
        if (extras != null){
            // Both extras are optional; the list key matches the one this activity sends to the
            // capture and preview screens, so a list handed back under that key is shown again.
            if (extras.containsKey("stopID"))
                parentRowStopId = extras.getString("stopID")
            if (extras.containsKey("imageMetadataList")) {
                imageMetadataList = extras.getSerializable("imageMetadataList") as ArrayList<ImageMetadata>
                if (imageMetadataList != null) {
                    for (imageMetadata in imageMetadataList!!) {
                        // Item is an inner class of MultiImageAdapter, so a throwaway adapter over
                        // holderItems is built just to create each entry.
                        val item = MultiImageAdapter(holderItems).Item(Uri.parse(imageMetadata.uri))
                        holderItems.add(item)
                    }
                }
            }
        }

        val addImageButton: Button? = findViewById(R.id.btnImageLTL)
        if (addImageButton != null){
            addImageButton.text = ADD_DOCUMENT
            addImageButton.setOnClickListener {
                showCaptureOrSelectDialog()
            }
        }

        // show previously added images
        finalListOfImagesAdapter = object : MultiImageAdapter(holderItems) {
            // Each bound row opens the single-image preview on tap and asks to delete on long
            // press; both use the position at bind time, which removeImage keeps current by
            // installing a fresh adapter.
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                holder.itemView.setOnClickListener { onClick_viewHolder(position) }
                holder.itemView.setOnLongClickListener{
                    AlertDialog.Builder(this@CreateLTLDocumentActivity, R.style.McLeod_Dialogs)
                            .setMessage("Delete document?")
                            .setPositiveButton("Yes") { dialog, _ ->
                                removeImage(position)
                            }
                            .setNegativeButton("No", null)
                            .show()

                    return@setOnLongClickListener true
                }
            }
        }
        val finalListOfImagesRecyclerView = findViewById<RecyclerView>(R.id.imageRecyclerViewLTL)
        if (finalListOfImagesRecyclerView != null) {
            finalListOfImagesRecyclerView.adapter = finalListOfImagesAdapter
        }

        // SharedPreferences for galleroAPIkey Check
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
        // A cached key skips the network fetch. A key found invalid is removed in
        // finishInitWithGalleroKey, which forces a fetch next time.
        val key = sharedPrefs.getString(GALLERO_API_KEY, null)

        if (key != null){
            finishInitWithGalleroKey(key)
        } else {
            // Async Task to get the Gallero License Key
            tmsDispatcher.launch {
                val imageUtilK = ImageUtilK()
                // The second argument is passed as true; the returned Deferred may itself be null,
                // which the safe call below turns into a null key.
                val deferredResult = imageUtilK.getGalleroLicenseKeyAsync(this@CreateLTLDocumentActivity, true)

                val galleroKey = deferredResult?.await()
                // A missing key leaves tiffWriter null, so images can still be picked, but sending
                // reports that no TIFF was written.
                if (galleroKey == null) {
                    Log.e(Util.getTag(), "Null API key returned from Async Task")
                    tmsDispatcher.launch(Dispatchers.Main) {
                        Util.showDialogError(this@CreateLTLDocumentActivity,
                                "Unable to retrieve necessary API key for image capture. Please contact your support representative."
                        )
                    }
                    return@launch
                } else {
                    // finishInitWithGalleroKey shows dialogs and touches the activity, so it is
                    // called on Main.
                    tmsDispatcher.launch(Dispatchers.Main) {
                        finishInitWithGalleroKey(galleroKey)
                    }
                }
            }
        }

    }

    /**
     * Builds the add-document dialog; the file button is hidden, and the capture button appears
     * only on devices reporting any camera.
     */
    private fun showCaptureOrSelectDialog() {
        val mDialogBuilder = AlertDialog.Builder(this@CreateLTLDocumentActivity, R.style.McLeod_Dialogs)
        val mSubview = LayoutInflater.from(this).inflate(R.layout.attachment_dialog, null)

        mDialogBuilder.setTitle("Select Document")
        mDialogBuilder.setCancelable(true)
        mDialogBuilder.setView(mSubview)

        val btnCapture:Button = mSubview.findViewById(R.id.btnCaptureImage)
        val btnSelect:Button = mSubview.findViewById(R.id.btnSelectImage)
        val btnSelectFile = mSubview.findViewById<View>(R.id.btnSelectFile)
        btnSelectFile.visibility = View.GONE

        if(!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)){
            btnCapture.visibility = View.GONE
        } else {
            btnCapture.setOnClickListener {
                addImageUsingGalleroCapture()
            }
        }
        btnSelect.setOnClickListener {
            // select image from gallery
            val photoPickerIntent = Intent()
            // ACTION_GET_CONTENT with an image MIME type lets a gallery or file app return one
            // image; the result arrives in onActivityResult under SELECT_IMAGE.
            photoPickerIntent.type = "image/*"
            photoPickerIntent.action = Intent.ACTION_GET_CONTENT
            this.startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), SELECT_IMAGE)
        }
        // Kept in mDialog so a later gallery result can close it.
        mDialog = mDialogBuilder.create()
        mDialog?.show()

    }

    /**
     * Hands the current list and stop ID to GalleRoActivity with a flag naming this screen, using
     * the same keys onCreate reads.
     */
    private fun addImageUsingGalleroCapture() {
        val intent = Intent(this, GalleRoActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("imageMetadataList", imageMetadataList); // Your list from prev activity
        bundle.putString("stopID", parentRowStopId)
        bundle.putBoolean("CreateLTLDocumentActivity", true)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Method that processes a selected bitmap (converts to black and white, optimizes size, writes to disk)
     * and launches the Preview Activity with it
     */
    internal fun addImageUsingGallerySelect(selectedBitmap:Bitmap, storedImageUri:Uri) {
        // Handle image rotation based on EXIF
        val rotatedBitmap = ImageUtil.rotateImageIfRequired(selectedBitmap, this, storedImageUri)
        // cropAndBinarize and scaleToFaxWidth are not defined in this class; their output is what
        // gets saved and measured below.
        val binaryImage = cropAndBinarize(this, rotatedBitmap)
        val smallerImage = scaleToFaxWidth(binaryImage)

        // The current time is used only if current_DAY is unset; both branches save into the
        // Gallero folder under the documents directory and keep the URI as a string.
        val uriPath: String
        if (current_DAY != null) {uriPath = ImageUtilK().saveBitmapToUri(this, smallerImage, current_DAY!!, File(getExternalFilesDir(DIR_DOCUMENTS), DIR_GALLERO)).toString()
        } else {
            uriPath = ImageUtilK().saveBitmapToUri(this, smallerImage, Calendar.getInstance().time, File(getExternalFilesDir(DIR_DOCUMENTS), DIR_GALLERO)).toString()
        }

        if (imageMetadataList == null)
        // If the list is null, set it to a new ArrayList
            imageMetadataList = ArrayList()
        // Height and width come from the scaled bitmap, so they describe the file actually saved;
        // flash is always false on this path.
        val imageMetadata = ImageMetadata()
        imageMetadata.uri = uriPath
        imageMetadata.flash = false
        imageMetadata.height = smallerImage.height
        imageMetadata.width = smallerImage.width
        imageMetadataList?.add(imageMetadata)

        // Start the Image Preview Activity
        startPreviewActivity()
    }

    /**
     * Starts the ImagePreviewActivity with the current list of already-approved images
     */
    private fun startPreviewActivity() {
        // The preview receives the whole list, including the image just added, plus the same stop
        // ID and screen flag.
        val bundle = Bundle()
        bundle.putSerializable("imageMetadataList", imageMetadataList) // Your list from prev activity
        bundle.putBoolean("CreateLTLDocumentActivity", true)
        bundle.putString("stopID", parentRowStopId)

        val intent = Intent(this, ImagePreviewActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    // Toolbar functionality
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflates the send menu whose item is handled in onOptionsItemSelected.
        val inflater = menuInflater
        inflater.inflate(R.menu.send, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null) {
            // Written with the menu id as subject, this branch runs only when the tapped item's id
            // equals R.id.menuSend.
            when (R.id.menuSend) {
                item.itemId -> {
                    // Guarding on holderItems keeps an empty TIFF from being compiled; returning
                    // false also skips the super call.
                    if (holderItems.isEmpty()){
                        showDialogInfo(this, "Please add a document before sending.")
                        return false
                    }

                    tmsDispatcher.launch() {
                        // Compilation runs in its own async child; awaiting it here keeps the
                        // upload from reading a half-written file.
                        val compileTiffDeferred = CompileTiffAsync()

                        // waits until the document writing has finished
                        compileTiffDeferred.await()
                        // tiffDidSave is read only after await, when CompileTiffAsync has finished
                        // setting it.
                        if (tiffDidSave) {
                            Log.d(Util.getTag(), "Mini Tiff Task Finished")
                            // SendImageTask launches a separate coroutine with the exception
                            // handler rather than running inside this one.
                            SendImageTask()
                        } else {
                            tmsDispatcher.launch(Dispatchers.Main) {
                                showDialogError(this@CreateLTLDocumentActivity, "No Tiff file written, cannot continue.")
                            }
                            Log.e(Util.getTag(), "Tiff file failed to write, stopping SendImageTask.")
                        }
                    }
                }
            }
        }


        // Reached for every other item and also right after the send coroutine is launched, since
        // that launch does not block.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Removes one image and rebuilds the thumbnails. Example: with three images, removing index 1
     * leaves the former 0 and 2 at indexes 0 and 1; holderItems is refilled in that order and a
     * new adapter rebinds, so tap and long-press positions match the new indexes.
     */
    internal fun removeImage(pos:Int){
        if (imageMetadataList != null) {
            imageMetadataList!!.removeAt(pos)
        }

        // Clearing and refilling keeps holderItems in step with imageMetadataList, and leaves it
        // empty when the list is null.
        holderItems.clear()
        if (imageMetadataList != null) {
            for (imageMetadata in imageMetadataList!!) {
                val item = MultiImageAdapter(holderItems).Item(Uri.parse(imageMetadata.uri))
                holderItems.add(item)
            }
        }

        // show previously added images
        finalListOfImagesAdapter = object : MultiImageAdapter(holderItems) {
            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)
                holder.itemView.setOnClickListener { onClick_viewHolder(position) }
                holder.itemView.setOnLongClickListener{
                    AlertDialog.Builder(this@CreateLTLDocumentActivity, R.style.McLeod_Dialogs)
                            .setMessage("Delete document?")
                            .setPositiveButton("Yes") { dialog, _ ->
                                removeImage(position)
                            }
                            .setNegativeButton("No", null)
                            .show()

                    return@setOnLongClickListener true
                }
            }
        }
        // Swapping in a new adapter forces every visible row to rebind with its current position.
        val finalListOfImagesRecyclerView = findViewById<RecyclerView>(R.id.imageRecyclerViewLTL)
        if (finalListOfImagesRecyclerView != null) {
            finalListOfImagesRecyclerView.adapter = finalListOfImagesAdapter
        }
    }

    /**
     * Opens the single image preview for the image at the given index
     *
     * @param position the index of the image to show from imageMetadataList
     */
    internal fun onClick_viewHolder(position: Int) {
        // The request code is SELECT_IMAGE, the same code onActivityResult treats as a gallery
        // pick.
        if (imageMetadataList != null) {
            val previewIntent = Intent(this, ImagePreviewActivity::class.java)
            val imageData = imageMetadataList!![position]
            // Passes only the one entry, under its own key, rather than the whole list.
            previewIntent.putExtra("singleImageMetadata", imageData)
            startActivityForResult(previewIntent, SELECT_IMAGE)
        }
    }

    /**
     * Builds a stop report for the current driver, attaches the compiled TIFF as base64 and POSTs
     * it; each of the three branches ends in a dialog whose button closes the activity, while
     * exceptions go to asyncExceptionHandler.
     */
    private fun SendImageTask() = tmsDispatcher.launch(asyncExceptionHandler){

        // meta can be null, so the driver may be missing
        if (mDriverID == null) {
            tmsDispatcher.launch(Dispatchers.Main) {
                Log.e(Util.getTag(), "Driver ID is null, aborting POST to send DriverStopReport Document")
                showDialogError(
                        this@CreateLTLDocumentActivity,
                        "Unable to upload document at this time.",
                        DialogInterface.OnClickListener { _, _ -> finish() }
                )
            }
        } else {
            // The report carries the send time and the GPS fields of lmeActivity, which is this
            // activity.
            val driverStop = RowDriverStopReport(
                    mDriverID!!.id,
                    parentRowStopId,
                    Date(),
                    lmeActivity?.latitude,
                    lmeActivity?.longitude,
                    lmeActivity?.gpsAccuracy
            )
            // NO_WRAP encodes the whole TIFF file as one unbroken base64 line.
            val base64String = android.util.Base64.encodeToString(multiPageTiffFile?.readBytes(), android.util.Base64.NO_WRAP)
            driverStop.addDocumentImage("image/tiff", base64String) //Pass in the created Tiff
            val tmsRequestK = TmsHttpRequestK()
            // The path embeds the stop ID; the body is the report's updateXml after the image has
            // been added.
            val deferredUpload = tmsRequestK.postAsync(applicationContext, "/dispatch/" + parentRowStopId + "/scanDocument", driverStop.updateXml)
            val dispatchResult = deferredUpload.await()
            // Any status at or below 204 counts as success: 200, 201 and 204 pass, while 400 or
            // 500 take the failure branch.
            if (dispatchResult.code() <= HttpURLConnection.HTTP_NO_CONTENT) { //Http 204

                tmsDispatcher.launch(Dispatchers.Main) {
                    Log.d(Util.getTag(), "DriverStopReport Document uploaded successfully")
                    showDialogInfo(this@CreateLTLDocumentActivity,
                            "Document uploaded successfully.",
                            DialogInterface.OnClickListener { _, _ -> finish() }
                    )
                }
            } else {
                tmsDispatcher.launch(Dispatchers.Main) {
                    Log.e(Util.getTag(), "Failed to upload DriverStopReport with document")
                    showDialogError(this@CreateLTLDocumentActivity,
                            "Document failed to upload.",
                            DialogInterface.OnClickListener { _, _ -> finish() }
                    )
                }
            }
        }
    }

    /**
     * Chooses a new output file, sets the TIFF parameters and writes every listed image into it;
     * any exception is caught and logged, so callers learn the result only from tiffDidSave.
     */
    private fun CompileTiffAsync() = tmsDispatcher.async(asyncExceptionHandler) {
        try {
            val currentTime = System.currentTimeMillis()
            // The millisecond timestamp in the name gives each compile a new file in the Gallero
            // documents folder. SendImageTask later reads whichever file this assigned last.
            multiPageTiffFile = File(File(getExternalFilesDir(DIR_DOCUMENTS), DIR_GALLERO), "TMS_MULTI_PAGE_tiff_$currentTime.tiff")

            // A binarizing filter paired with CCITT Group 4 compression, a scheme for black and
            // white images; the 200 and the tags from getTiffTags go straight into the writer
            // parameters.
            val imageFilterType = ImageFilterType.LOW_LIGHT_BINARIZATION_2
            val tiffCompressionOptions = TIFFImageWriterCompressionOptions.COMPRESSION_CCITTFAX4
            // The tags get the same timestamp as the file name, the app name and the version code
            // as a string.
            val tiffWriteMetaData = ImageUtilK().getTiffTags(currentTime, resources.getString(R.string.app_name),
                    packageManager.getPackageInfo(packageName, 0).versionCode.toString())
            val tiffWriterParameter = TIFFImageWriterParameters(imageFilterType, 200, tiffCompressionOptions, tiffWriteMetaData)

            // the save state is only updated when a writer and a list of images are present
            val writer = tiffWriter
            val metadataList = imageMetadataList
            if (writer != null && metadataList != null) {
                // metadataToFile turns the list into files for the writer; the output path was
                // assigned at the top of this block, so the non-null assertion holds.
                tiffDidSave = writer.writeTIFFFromFiles(ImageUtilK().metadataToFile(metadataList), false, multiPageTiffFile!!, tiffWriterParameter)
            }
            if (tiffDidSave) Log.d(Util.getTag(), "MINI TIFF TASK!! Task Success") else Log.d(Util.getTag(), "MINI TIFF TASK!! Task Failed")
        } catch (ex: Exception) {
            Log.e(Util.getTag(), "MINI TIFF TASK!! UH OH, SOMETHING WENT WRONG", ex)
        }
    }

    /**
     * Runs on the main thread, either straight from onCreate or after an async key fetch. If
     * initialization throws, tiffGalleroSDK stays null, tiffWriter ends up null, and TIFF
     * compilation writes nothing.
     */
    internal fun finishInitWithGalleroKey(apiKey:String){
        // Have to specify this as a null SDK, otherwise we can't set it in any later methods with any value that
        // isnt TIFFWriter or null.

        var tiffGalleroSDK: GalleroSDK? = null
        // A stored key may hold the two-character sequence backslash n; each becomes a real
        // newline before the license call.
        try {
            //Replace the escaped characters
            val key = org.apache.commons.lang.StringUtils.replace(apiKey, "\\n", "\n")
            //Initialize Gallero SDK with the license key
            GalleroSDKInitializer()
                    .license(application, key)
                    .initialize(application)
            tiffGalleroSDK = GalleroSDK(this)
        } catch (e: Exception) {
            //Wipe API key from shared prefs.
            Log.e(Util.getTag(), "CreateImageActivity: Unable to initialize Gallero! License key expired?", e)
            // commit writes synchronously, so the bad key is gone before the user answers and the
            // next onCreate fetches a fresh one.
            val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this)
            val editor = sharedPrefs.edit()
            editor.remove(GALLERO_API_KEY)
            editor.commit()

            // Yes fetches a new key on IO and re-enters this method on Main; No closes the
            // activity. A second failure repeats the same prompt.
            showDialogYesNo(this, "Unable to Initialize Camera. Try to refresh license key?",
                    DialogInterface.OnClickListener { dialog, witch ->
                        tmsDispatcher.launch {
                            val imageUtilK = ImageUtilK()
                            val deferredResult = imageUtilK.getGalleroLicenseKeyAsync(this@CreateLTLDocumentActivity, true)

                            val galleroKey = deferredResult?.await()
                            if (galleroKey == null) {
                                Log.e(Util.getTag(), "Null API key returned from Async Task")
                                tmsDispatcher.launch(Dispatchers.Main) {
                                    showDialogError(this@CreateLTLDocumentActivity,
                                            "Null API key found. Unable to capture images. Please contact your support representative."
                                    )
                                }
                                return@launch
                            } else {
                                tmsDispatcher.launch(Dispatchers.Main) {
                                    finishInitWithGalleroKey(galleroKey)
                                }
                            }
                        }
                    },
                    DialogInterface.OnClickListener { dialog, witch -> finish() })
        }

        tiffWriter = tiffGalleroSDK?.tiffWriter()//the TIFF writer of the GalleroSDK

    }



    override fun onDestroy() {
        // Cancelling the SupervisorJob stops any coroutine still running in tmsDispatcher, such as
        // a key fetch, compile or upload.
        job.cancel()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // A null list counts as zero images, so back exits at once.
        val imageCount = imageMetadataList?.size ?: 0
        if (imageCount > 0) {
            cancelEdit()
        } else {
            super.onBackPressed()
        } //only need to confirm if we have pictures, otherwise no reason to exit properly
    }


    private fun cancelEdit() {
        val builder = AlertDialog.Builder(this, R.style.McLeod_Dialogs)
        // The chain continues from setCancelable across the blank line, so both buttons and show
        // apply to this builder.
        builder.setMessage("You have unsent images. Are you sure you want to discard them?")
        builder.setCancelable(true)

                .setPositiveButton(
                        "Discard"
                ) { _, _ ->
                    PreferenceManager.getDefaultSharedPreferences(this)
                            .edit()
                            .remove("imageTypePos")
                            .apply()
                    // Discard clears the "imageTypePos" preference before finishing; nothing here
                    // deletes the saved image files.
                    finish()
                }
                .setNegativeButton(
                        "Cancel"
                ) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results are handled; a cancelled picker leaves the dialog open and the list
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                SELECT_IMAGE -> {
                    // Closes the add-document dialog that launched the picker.
                    if (mDialog != null)
                        mDialog?.dismiss()

                    if (data != null) {
                        try {
                            val selectedImageUri = data.data
                            if (selectedImageUri != null) {
                                val imageFromGallery = resolveUriToBitmap(this, selectedImageUri)
                                // evaluateBitmapWithGallero is not defined in this class; its
                                // DetectionResult selects one of the three paths below.
                                val result =  evaluateBitmapWithGallero(imageFromGallery)

                                // These four results count as borderline: the user may still
                                // accept the image.
                                val problemAndBorderlineDetectionResultList = ArrayList<DetectionResult>()
                                problemAndBorderlineDetectionResultList.add(DetectionResult.OK_BUT_BAD_ANGLES)
                                problemAndBorderlineDetectionResultList.add(DetectionResult.OK_BUT_TOO_SMALL)
                                problemAndBorderlineDetectionResultList.add(DetectionResult.OK_OFF_CENTER)
                                problemAndBorderlineDetectionResultList.add(DetectionResult.OK_BUT_BAD_ASPECT_RATIO)

                                val guidanceText = getGuidanceMessageForResult(result)

                                // OK adds the image directly; a borderline result asks first, with
                                // No just closing the dialog; any other result is rejected with
                                // guidance to use the camera.
                                if (result === DetectionResult.OK) {
                                    addImageUsingGallerySelect(imageFromGallery, selectedImageUri)
                                } else if (problemAndBorderlineDetectionResultList.contains(result)) {
                                    showDialogYesNo(this, "The selected image is of marginal quality ($guidanceText). \n\nTap Yes to use it, or No to try capturing with the camera.",
                                            DialogInterface.OnClickListener { dialog, which ->
                                                addImageUsingGallerySelect(imageFromGallery, selectedImageUri)
                                            },
                                            null)
                                } else {
                                    showDialogInfo(this, "The selected image isn't usable ($guidanceText). \n\nPlease try capturing a new image with the camera.")
                                }

                            } else {
                                showDialogError(this, "Empty URI for selected file, please try again.")
                            }
                        } catch (ex: Exception) {
                            // Covers failures in this branch's direct calls; the borderline Yes
                            // path runs later, outside this try.
                            showDialogError(this, "Could not get image from gallery.\n\n" + ex.localizedMessage)
                        }
                    } else {
                        showDialogError(this, "No data intent returned for selected file, please try again.")
                    }
                }
            }
        }
    }


    companion object {
        /**
         * Request code for gallery picks and single-image previews; RESULT_SINGLE_IMAGE shares its
         * value of 1.
         */
        const val SELECT_IMAGE = 1
        const val RESULT_SINGLE_IMAGE = SELECT_IMAGE
        const val CAPTURE_IMAGE = 0
        const val ARG_TYPE = "type"
        const val ADD_DOCUMENT = "Add Document"
        /**
         * Same key onCreate reads for the stop ID.
         */
        const val ARG_STOP_ID = "stopID"
        /**
         * Shared-preferences key for the cached license key, read in onCreate and removed when
         * initialization fails.
         */
        const val GALLERO_API_KEY = "GalleroApiKey"
    }


}
