/*
 * Collects the page images for one parent row, given by the type, order id and movement id extras,
 * and turns them into a single multi-page TIFF that it uploads. onCreate reads the extras and may
 * hand off to the legacy screen. Otherwise it rebuilds the thumbnail list from any passed image
 * metadata, loads the document types into the spinner, and initialises the imaging SDK with a
 * cached or freshly fetched license key, which yields the TIFF writer. Images come from the
 * capture activity or from a gallery pick that is checked with contour detection first. The send
 * menu runs CompileTiffTask and then SendImageTask, which share multiPageTiffFile.
 * imageMetadataList is the master list and holderItems mirrors it for the adapter.
 */
package com.tms.android.imaging

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import androidx.recyclerview.widget.RecyclerView

import com.tms.android.R
import com.tms.android.adapters.MultiImageAdapter
import com.tms.android.general.LmeActivity
import com.tms.android.io.TmsHttpRequest
import com.tms.android.lib.FileUtil
import com.tms.android.lib.ImageUtil
import com.tms.android.lib.ImageUtilK
import com.tms.android.lib.Util
import com.tms.android.models.DocumentType
import com.tms.android.models.RowMovement
import com.tms.android.models.RowStop
import com.tms.android.models.RowUsers
import com.tms.android.parsers.DocumentTypeParser

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.process.ImageFilterType
import io.gallero.sdk.tiff.TIFFWriter
import io.gallero.sdk.tiff.model.TIFFImageWriterCompressionOptions
import io.gallero.sdk.tiff.model.TIFFImageWriterParameters

import java.io.File
import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import org.apache.commons.io.IOUtils
import org.apache.commons.lang.StringUtils

/**
 * Runs on top of LmeActivity, whose three-argument setContentView is used for the layout.
 */
class CreateImageActivity: LmeActivity() {
    /**
     * Loaded in onCreate but not read again in this class.
     */
    private var mCurrentUser: RowUsers? = null
    private var parentRowMovement: RowMovement? = null
    private var parentRowStop: RowStop? = null
    /**
     * The type, order id and movement id are forwarded to the capture, preview and legacy screens
     * and are used to build the upload URL.
     */
    private var parentRowType: String? = null
    private var parentRowId: String? = null
    private var parentRowMoveId: String? = null

    /**
     * Backs the document type spinner. It is created empty in onCreate and filled by
     * FillImageTypesTask.
     */
    var typeAdapter: ArrayAdapter<DocumentType>? = null
    private var mDialog: AlertDialog? = null

    /**
     * Set only when the images folder had to be created, and then to the result of mkdirs.
     */
    private var galleRoFolderIsPresent: Boolean = false

    private var finalListOfImagesAdapter: MultiImageAdapter? = null
    /**
     * The thumbnail items shown by the adapter. They are rebuilt from imageMetadataList so both
     * keep the same order and positions.
     */
    var holderItems = mutableListOf<MultiImageAdapter.Item>()
    /**
     * One entry per page. It is passed between activities as a Serializable extra, and its order
     * is the page order of the TIFF.
     */
    private var imageMetadataList: ArrayList<ImageMetadata>? = arrayListOf()
    /**
     * Fixed at creation and passed to saveBitmapToUri when gallery images are saved.
     */
    private var current_DAY: Date? = null

    /**
     * Written by CompileTiffTask and read by SendImageTask, so compile must finish before send
     * runs.
     */
    private var multiPageTiffFile: File? = null

    /**
     * Stays null until SDK initialisation succeeds. While it is null, CompileTiffTask cannot save.
     */
    private var tiffWriter: TIFFWriter? = null

    private val job = SupervisorJob()
    /**
     * IO-bound scope tied to job, so cancelling job in onDestroy stops any license key fetch still
     * running.
     */
    private var tmsDispatcher = CoroutineScope(Dispatchers.IO + job)



    /**
     * Order matters here. The extras must be read before the legacy check, which needs the order
     * id and type. The adapters must exist before FillImageTypesTask fills them, and the SDK key
     * is resolved last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        Log.d(Util.getTag(),"onCreate() called with: savedInstanceState = [" + savedInstanceState + "]")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_collection, false, "D")

        // Captured once, so every gallery image saved during this screen's lifetime shares the
        // same date value.
        current_DAY = Calendar.getInstance().time

        val extras = intent.extras

        // Each key is optional. A missing key leaves its field null, and a wrong serialized type
        // also leaves it null through the safe cast.
        extras?.let { bundle ->

            if (bundle.containsKey("rowMovement")) {
                parentRowMovement = bundle.getSerializable("rowMovement") as? RowMovement
            }

            if (bundle.containsKey("rowStop")) {
                parentRowStop = bundle.getSerializable("rowStop") as? RowStop
            }

            if (bundle.containsKey(ARG_TYPE)) {
                parentRowType = bundle.getString(ARG_TYPE)
            }

            if (bundle.containsKey(ARG_ORDER_ID)) {
                parentRowId = bundle.getString(ARG_ORDER_ID)
            }

            if (bundle.containsKey(ARG_MOVE_ID)) {
                parentRowMoveId = bundle.getString(ARG_MOVE_ID)
            }

        }

        // Hand off to the legacy capture screen if that technology is chosen

        val useLegacy =
            shouldUseLegacyImageCapture()

        // Redirects only when both the order id and the type are present. Without them, even the
        // legacy choice falls through to this screen.
        if (useLegacy
            && parentRowId != null
            && parentRowType != null
        ) {
            // The movement id may be null and is forwarded as is. finish() and return stop the
            // rest of onCreate, so no SDK work or type fetch starts.
            val intent = Intent(this, CreateImageActivity_Legacy::class.java)
            intent.putExtra(ARG_TYPE, parentRowType)
            intent.putExtra(ARG_ORDER_ID, parentRowId)
            intent.putExtra(ARG_MOVE_ID, parentRowMoveId)
            startActivity(intent)
            finish()
            return
        }

        // Seeds the thumbnails when this screen is reopened with images that already exist, for
        // example from the capture or preview flow.
        extras?.let { bundle ->
            if (bundle.containsKey("imageMetadataList")) {
                // The cast is unchecked, so a wrong element type would only fail later, when an
                // element is used.
                @Suppress("UNCHECKED_CAST")
                imageMetadataList = (bundle.getSerializable("imageMetadataList") as ArrayList<ImageMetadata>)

                imageMetadataList?.forEach {imageMetadata ->
                    holderItems.add(MultiImageAdapter(holderItems).Item(Uri.parse(imageMetadata.uri)))
                }
            }
        }

        // Read here but not used elsewhere in this class.
        mCurrentUser = RowUsers.getCurrentUser()

        // The same documents/gallero folder is used for saved gallery images and for the compiled
        // TIFF.
        val galleroDirs = File(
            getExternalFilesDir(FileUtil.DIR_DOCUMENTS),
            FileUtil.DIR_GALLERO
        )
        if (!galleroDirs.exists()) {
            galleRoFolderIsPresent = galleroDirs.mkdirs()
        }

        findViewById<Button>(R.id.btnImage)?.apply {
            text = "Add Image"

            setOnClickListener {

                showCaptureOrSelectDialog()

            }
        }

        // Guards against replacing an adapter that already exists. The spinner listener saves
        // every selection to preferences so the choice survives reopening.
        if (typeAdapter == null) {
            typeAdapter = ArrayAdapter<DocumentType>(
                this,
                android.R.layout.simple_spinner_item
            )

            typeAdapter?.let {
                it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

                val spnType = findViewById<Spinner>(R.id.typeSpinner)
                spnType?.apply {
                    adapter = typeAdapter
                }
                val typeSpinner = findViewById<Spinner>(R.id.typeSpinner)
                typeSpinner?.onItemSelectedListener =
                    TypeSelectedListener()

            }

        }

        // Each bound row gets a tap that opens the preview and a long press that asks to delete.
        // The position is captured at bind time, which is why removeImage builds a fresh adapter.
        finalListOfImagesAdapter = object : MultiImageAdapter(holderItems) {

            override fun onBindViewHolder(holder: MultiImageAdapter.ViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)

                holder.itemView.setOnClickListener {
                    onClick_viewHolder(position)
                }
                holder.itemView.setOnLongClickListener {
                    AlertDialog.Builder(this@CreateImageActivity, R.style.McLeod_Dialogs)
                        .setMessage("Delete image?")
                        .setPositiveButton("Yes") { _, _ ->
                            removeImage(position)
                        }
                        .setNegativeButton("No", null)
                        .show()

                    true
                }
            }
        }

        findViewById<RecyclerView>(R.id.imageRecyclerView)?.let { recyclerViewToShowMultipleFiles ->
            recyclerViewToShowMultipleFiles.adapter = finalListOfImagesAdapter
        }

        // execute() returns the task itself, so taskSuccess is null only when no parent row id was
        // passed.
        val taskSuccess = parentRowId?.let { parentRowId ->
            FillImageTypesTask(parentRowId).execute()
        }

        // Without a row id no types can be loaded, so the screen closes once the error is
        // acknowledged.
        if (taskSuccess == null) {
            Util.showDialogError(this, "Unable to populate document types because no parent row ID was passed. Please contact your support representative.") { _, _ ->
                finish()
            }
        }

        // A cached key lets initialisation run at once on the main thread. Without one, the key is
        // fetched in the background first.
        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val cachedLicenseKey = defaultSharedPreferences.getString(GALLERO_API_KEY, null)

        if (cachedLicenseKey != null) {
            finishInitWithGalleroKey(cachedLicenseKey)
        } else {

            // The key is awaited on the IO scope. A non-null key is handed to
            // finishInitWithGalleroKey on the main dispatcher, and a null key is logged and
            // reported in a dialog.
            tmsDispatcher.launch {
                // Get our API key in a suspending method, then finish init on the main thread
                val apiKey =
                    ImageUtilK().getGalleroLicenseKeyAsync(this@CreateImageActivity).await()

                if (apiKey == null || tmsDispatcher.launch(Dispatchers.Main) {
                        finishInitWithGalleroKey(apiKey)
                    } == null
                ) {
                    Log.e(Util.getTag(), "Null API key returned from Async Task")
                    Util.showDialogError(this@CreateImageActivity, "Unable to retrieve necessary API key for image capture. Please contact your support representative.")
                }

            }

        }
    }

    /**
     * Cancels the shared job so coroutines on tmsDispatcher do not outlive the activity.
     */
    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    /**
     * The default "A" matches DOC_IMAGING_ADVANCED. Only the stored value "L", equal to
     * DOC_IMAGING_LEGACY, selects the legacy screen, so "B" or any other value stays here.
     */
    private fun shouldUseLegacyImageCapture(): Boolean {

        return (PreferenceManager.getDefaultSharedPreferences(this).getString(DOC_IMAGING_TECH_CHOICE_KEY, "A")
                == "L" )
    }

    /**
     * If initialisation fails, the cached key is removed synchronously so the next attempt fetches
     * a new one. The user can retry, which fetches a key and calls this method again, or decline,
     * which finishes the activity. tiffWriter is assigned only from an SDK that was created.
     */
    internal fun finishInitWithGalleroKey(key: String) {

        var galleroSDK: GalleroSDK? = null

        try {
            // Turns the two-character sequence backslash-n into a real newline. For example, a
            // stored key "AB\nCD" with a literal backslash becomes two lines "AB" and "CD" before
            // it is licensed.
            val sanitizedKey = StringUtils.replace(key, "\\n", "\n")
            // The license and initialize calls are applied to the application context, and only
            // then is the SDK instance built for this activity.
            GalleroSDKInitializer()
                .license(application, sanitizedKey)
                .initialize(application)
            galleroSDK = GalleroSDK(this)

        } catch (e : Exception) {

            Log.e(Util.getTag(), "CreateImageActivity: Unable to initialize Gallero! License key expired?", e)
            // commit = true writes at once, so the bad key is gone before the retry dialog can
            // trigger a new fetch.
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
            defaultSharedPreferences.edit(commit = true) {
                remove(GALLERO_API_KEY)
            }

            // Yes starts the same background fetch used in onCreate. No closes the screen, because
            // capture cannot work without the SDK.
            Util.showDialogYesNo(
                this,
                "Unable to Initialize Camera. Try to refresh license key?",
                { _, _ ->
                            tmsDispatcher.launch {
                                // Get our API key in a suspending method, then finish init on the main thread
                                val apiKey =
                                    ImageUtilK().getGalleroLicenseKeyAsync(this@CreateImageActivity)
                                        .await()

                                if (apiKey == null || tmsDispatcher.launch(Dispatchers.Main) {
                                        finishInitWithGalleroKey(apiKey)
                                    } == null
                                ) {
                                    Log.e(Util.getTag(), "Null API key returned from Async Task")
                                    Util.showDialogError(
                                        this@CreateImageActivity,
                                        "Null API key found. Unable to capture images. Please contact your support representative."
                                    )
                                }

                            }
                },
                { _, _ -> finish() }
            )

        }

        // Stays null if any step in the try block threw.
        tiffWriter = galleroSDK?.tiffWriter()
    }

    /**
     * Passes the current image list so the capture screen can append to it, together with the row
     * identifiers it needs to continue the flow.
     */
    private fun addImageUsingGalleroCapture() {
        val intent = Intent(this, GalleRoActivity::class.java)
        val args = Bundle().apply {
            putSerializable("imageMetadataList", imageMetadataList)
            putString("type", parentRowType)
            putString("order_id", parentRowId)
            putString("movement_id", parentRowMoveId)
        }
        intent.putExtras(args)

        startActivity(intent)
    }

    /**
     * Rotates according to the source orientation, crops and binarizes, scales to fax width, and
     * saves into the images folder. It then appends the metadata for the final image and opens the
     * preview with the updated list.
     */
    internal fun addImageUsingGallerySelect(selectedImageBitmap: Bitmap, selectedImageUri: Uri) {

        // Correct orientation
        val rotatedBitmap = ImageUtil.rotateImageIfRequired(selectedImageBitmap, this, selectedImageUri)

        // Crop, binarize
        val binarizedImage = cropAndBinarize(this, rotatedBitmap)

        // Shrink to fax size
        val finalImage = scaleToFaxWidth(binarizedImage)



        // Uses current_DAY when it is set, and the present time otherwise. Both branches save into
        // the same folder.
        val uri = current_DAY?.let {
            ImageUtilK().saveBitmapToUri(this, finalImage, it, File(
                getExternalFilesDir(FileUtil.DIR_DOCUMENTS),
                FileUtil.DIR_GALLERO
            ))
        }?: ImageUtilK().saveBitmapToUri(this, finalImage, Calendar.getInstance().time, File(
            getExternalFilesDir(FileUtil.DIR_DOCUMENTS),
            FileUtil.DIR_GALLERO
        ))

        // we want to be sure we have a valid list of images in the metadata bundle and if not create a new list to pass

        imageMetadataList = imageMetadataList?: arrayListOf()

        // The recorded size is that of the processed image, not the original pick. Flash is always
        // false for gallery images.
        val imageMetadata = ImageMetadata().apply {

            this.uri = uri.toString()
            this.flash = false
            this.height = finalImage.height
            this.width = finalImage.width
        }
        // The new page goes at the end of the list, so it becomes the last page of the TIFF.
        imageMetadataList?.add(imageMetadata)

        startPreviewActivity()
    }

    /**
     * Hands the whole list plus the row identifiers to the preview screen, using the same keys
     * that onCreate reads back.
     */
    private fun startPreviewActivity() {
        val args = Bundle().apply {
            putSerializable("imageMetadataList", imageMetadataList)
            putString("type", parentRowType)
            putString("order_id", parentRowId)
            putString("movement_id", parentRowMoveId)
        }
        val intent = Intent(this, ImagePreviewActivity::class.java)
        intent.putExtras(args)
        startActivity(intent)

    }

    //  Custom Events (i.e. button clicks)
    
    private fun showCaptureOrSelectDialog() {
        // The dialog is kept in mDialog so onActivityResult can dismiss it after a gallery pick.
        val builder = AlertDialog.Builder(this, R.style.McLeod_Dialogs)

        val view = LayoutInflater.from(this)
            .inflate(R.layout.attachment_dialog, null)

        builder.setTitle("Select Image")
        builder.setCancelable(true)
        builder.setView(view)


        val scaleCapture: Button = view.findViewById(R.id.btnCaptureImage)
        val selectGallery: Button = view.findViewById(R.id.btnSelectImage)
        val selectFile: View = view.findViewById(R.id.btnSelectFile)

        //hide this for now
        selectFile.visibility = View.GONE

        // Devices without any camera get only the gallery option.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            //no camera on this device
            scaleCapture.visibility = View.GONE
        } else
            scaleCapture.setOnClickListener {
                addImageUsingGalleroCapture()
            }

        // Any image MIME type is accepted. The result comes back to onActivityResult under
        // SELECT_IMAGE.
        selectGallery.setOnClickListener {
            //allow the user to choose picture from gallery
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            startActivityForResult(
                Intent.createChooser(intent, "Select Picture"),
                SELECT_IMAGE
            )
        }

        mDialog = builder.create()
        mDialog?.show()

    }

    /**
     * Builds a new output file location on each read, through ImageUtils and Util.UriFromFile.
     */
    private val outputMediaFileUri: Uri
        get() {

            return Util.UriFromFile(this, ImageUtils.getOutputMediaFile(this))

        }

    /**
     * Only RESULT_OK with SELECT_IMAGE is handled. A missing intent, a missing URI or any
     * exception while decoding or evaluating each ends in an error dialog.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_IMAGE) {
                mDialog?.dismiss()
                data?.let { dataIntent ->
                    try {
                        val selectedImageURI = dataIntent.data
                        if ((selectedImageURI != null)) {
                            // The whole image is decoded into memory before it is checked, and the
                            // same bitmap is reused if the image is accepted.
                            val selectedImageBitmap = Util.resolveUriToBitmap(this, selectedImageURI)
                            val result = evaluateBitmapWithGallero(selectedImageBitmap)

                            // These four results are usable but imperfect and need user
                            // confirmation. Any result that is neither OK nor one of these is
                            // rejected with an info dialog.
                            val acceptableResults = arrayListOf(
                                DetectionResult.OK_BUT_BAD_ANGLES,
                                DetectionResult.OK_BUT_TOO_SMALL,
                                DetectionResult.OK_OFF_CENTER,
                                DetectionResult.OK_BUT_BAD_ASPECT_RATIO
                            )

                            val guidanceMessage = getGuidanceMessageForResult(result)

                            // OK adds the image directly. A marginal result adds it only after
                            // Yes, and No adds nothing.
                            if (result == DetectionResult.OK) {
                                addImageUsingGallerySelect(selectedImageBitmap, selectedImageURI)
                            } else if (result in acceptableResults){

                                Util.showDialogYesNo(
                                    this,
                                    "The selected image is of marginal quality ($guidanceMessage). \n\nTap Yes to use it, or No to try capturing with the camera.",
                                    { _, _ ->
                                        addImageUsingGallerySelect(selectedImageBitmap, selectedImageURI)
                                    },
                                    null
                                )
                            } else {
                                Util.showDialogInfo(
                                    this,
                                    "The selected image isn't usable ($guidanceMessage). \n\nPlease try capturing a new image with the camera."
                                )
                            }
                        } else {
                            Util.showDialogError(this, "Empty URI for selected file, please try again.")
                        }
                    } catch (exception: Exception) {
                        Util.showDialogError(this, "Could not get image from gallery.\n\n${exception.localizedMessage}")
                    }
                }?: Util.showDialogError(this, "No data intent returned for selected file, please try again.")

            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.send, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Every menu click falls through to the superclass after handling send.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuSend -> {
                // Send only starts the compile step. The upload task runs from CompileTiffTask's
                // result.
                CompileTiffTask().execute()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Removes the page at pos from the master list, then rebuilds holderItems and attaches a new
     * adapter. Rebinding this way refreshes the positions captured in the click listeners. For
     * example, after deleting index 0 of three pages, the old index 2 is bound as 1.
     */
    internal fun removeImage(pos: Int){
        // Remove from master tracking list
        imageMetadataList?.removeAt(pos)

        // Cleared and refilled in place because the adapter instances are built over this same
        // list.
        holderItems.clear()
        imageMetadataList?.forEach {imageMetadata ->
            holderItems.add(MultiImageAdapter(holderItems).Item(Uri.parse(imageMetadata.uri)))
        }

        finalListOfImagesAdapter = object : MultiImageAdapter(holderItems) {

            override fun onBindViewHolder(holder: MultiImageAdapter.ViewHolder, position: Int) {
                super.onBindViewHolder(holder, position)

                holder.itemView.setOnClickListener {
                    onClick_viewHolder(position)
                }
                holder.itemView.setOnLongClickListener {
                    AlertDialog.Builder(this@CreateImageActivity, R.style.McLeod_Dialogs)
                        .setMessage("Delete image?")
                        .setPositiveButton("Yes") { _, _ ->
                            removeImage(position)
                        }
                        .setNegativeButton("No", null)
                        .show()

                    true
                }
            }
        }

        findViewById<RecyclerView>(R.id.imageRecyclerView)?.let { recyclerViewToShowMultipleFiles ->
            recyclerViewToShowMultipleFiles.adapter = finalListOfImagesAdapter
        }
    }

    /**
     * Opens the preview for a single page under the singleImageMetadata key. The index must be
     * valid for imageMetadataList, which holds as long as the thumbnails mirror it.
     */
    internal fun onClick_viewHolder(pos: Int) {
        imageMetadataList?.let {
            val selectedItem = it[pos]
            val intent = Intent(this, ImagePreviewActivity::class.java)
            intent.putExtra("singleImageMetadata", selectedItem)
            startActivityForResult(
                intent,
                SELECT_IMAGE
            )
        }
    }

    /**
     * With at least one page in the list, leaving goes through a discard confirmation. With none,
     * it leaves at once.
     */
    override fun onBackPressed() {
        // check to see if there is anything in the list to change this to prompt
        if ((imageMetadataList?.size ?: 0) > 0) {

            cancelEdit()

        } else {
            super.onBackPressed()
        }
    }

    /**
     * Discarding also clears the remembered spinner position, so the next screen starts without a
     * preselected type. Cancel keeps the images and the screen.
     */
    private fun cancelEdit() {
        val builder = AlertDialog.Builder(this, R.style.McLeod_Dialogs)
        builder.setMessage("You have unsent images. Are you sure you want to discard them?")
        builder.setCancelable(true)
            .setPositiveButton("Discard") { _, _ ->
                val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
                defaultSharedPreferences.edit().remove("imageTypePos").apply()

                finish()
            }
            .setNegativeButton("Cancel") { dialog, _ ->
                // close dialog
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Saves every spinner selection index. FillImageTypesTask restores it after it reloads the
     * list.
     */
    private inner class TypeSelectedListener : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
            val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity)
            defaultSharedPreferences.edit().putInt("imageTypePos", pos).apply()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}

    }

    /**
     * Loads the document types for the row on a background thread, behind a progress dialog. The
     * private parentRowType here shadows the activity's field, so the request path always uses
     * "O". For example, row id 42 requests "/images/O/42/documentTypes".
     */
    inner class FillImageTypesTask(private val parentRowId: String) : AsyncTask<Void, Void, List<DocumentType>?>() {

        private var pd: ProgressDialog? = null
        /**
         * Cleared on an exception, on HTTP 400 or above, or on an empty body, and read in
         * onPostExecute to show a toast.
         */
        var succeeded: Boolean = true
        private val parentRowType: String = "O"

        override fun onPreExecute() {
            pd = ProgressDialog.show(this@CreateImageActivity, "", "Getting Document Types...")
        }

        protected override fun doInBackground(vararg params: Void): List<DocumentType>? {

            try {
                val request = TmsHttpRequest.get( applicationContext, "/images/$parentRowType/$parentRowId/documentTypes", null)

                // Parses only when the code is below 400 and the body is not empty. Otherwise
                // control reaches the failure return below.
                if (request.code() < 400 && !request.isBodyEmpty) {
                    return DocumentTypeParser().parseDataSet(request.body())
                }
            } catch (exception: Exception) {
                Log.d(Util.getTag(),"Unable to get document types.")
                Log.d(Util.getTag(), exception.message?: "")
                succeeded = false
                return null
            }
            Log.e(Util.getTag(), "FillImageTypesTask: Empty XML or HTTP >= 400, failed")
            succeeded = false
            return null
        }

        /**
         * The progress dialog is dismissed only while the activity still exists, and nothing is
         * updated once it is finishing.
         */
        override fun onPostExecute(dataSet: List<DocumentType>?) {

            if (!this@CreateImageActivity.isDestroyed) {
                pd?.dismiss()
            }

            if (this@CreateImageActivity.isFinishing) {
                return
            }

            dataSet?.let { items ->

                typeAdapter?.clear()
                // An empty DocumentType goes first as a placeholder, so real types start at index
                // 1 and the stored position counts that entry.
                typeAdapter?.add(DocumentType())
                items.forEach { item ->
                    typeAdapter?.add(item)
                }

                val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity)


                // Restores the last chosen index. It relies on the list having the same order as
                // when the index was saved.
                if (defaultSharedPreferences.contains("imageTypePos")) {

                    val pos = defaultSharedPreferences.getInt("imageTypePos", 0)
                    findViewById<Spinner>(R.id.typeSpinner).setSelection(pos)
                }
            }


            if (!succeeded) { Toast.makeText(applicationContext, "Unable to get document types. This may be a permissions issue.", Toast.LENGTH_LONG).show()
            }
        }

    }


    /**
     * Reads the compiled TIFF into memory and posts it for the selected document type. It returns
     * true only when the response code is below 400.
     */
    inner class SendImageTask : AsyncTask<Void, Void, Boolean>() {

        private var pd: ProgressDialog? = null
        private var mOrderID: String? = null
        private var mMoveID: String? = null
        private var mResults: StringBuilder? = null
        private var mRowType: String? = null


        /**
         * Copies the row identifiers on the main thread before the background work starts.
         */
        override fun onPreExecute() {
            pd = ProgressDialog.show(this@CreateImageActivity, "", "Encoding and sending image...")
            mOrderID = parentRowId
            mMoveID = parentRowMoveId
            mRowType = parentRowType
        }

        protected override fun doInBackground(vararg params: Void): Boolean? {

            try {

                // A null multiPageTiffFile throws, which is caught and returns false, the same as
                // any other failure.
                multiPageTiffFile?.let {file ->
                    val imageBytes = IOUtils.toByteArray(file.toURI())

                    Log.e(Util.getTag(), "Byte Array Size: ${imageBytes.size}")

                    val orderId = mOrderID
                    val type = mRowType
                    val moveId = mMoveID
                    val typeSpinner = findViewById<Spinner>(R.id.typeSpinner)
                    val selectedItem = typeSpinner.selectedItem as DocumentType

                    // A selected type with no id, such as the leading placeholder, ends the task
                    // with false, and the toast then asks for a document type.
                    selectedItem.id?: return false

                    // For example, type "O", order "12", document type "7" and movement "9" give
                    // "/images/O/12/7?movementId=9". With no movement id, the query part is left
                    // off.
                    var requestUrl = "/images/$type/$orderId/${selectedItem.id}"
                    if (moveId != null) {
                        requestUrl += "?movementId=$moveId"
                    }

                    val request = TmsHttpRequest.postNewImage(this@CreateImageActivity, requestUrl, imageBytes)

                    mResults = StringBuilder()

                    // The response body is shown to the user as the confirmation.
                    if (request.code() < 400) {
                        mResults?.append("Image added successfully with confirmation number:\n\n")?.append(request.body())
                        return true
                    }
                }?: throw Exception("multiPageTiffFile File cannot be null")
            } catch (exception: Exception) {
                Log.e(Util.getTag(applicationContext), "Unable to create new image. ", exception)
                return false
            }
            return false
        }

        /**
         * On success, the OK button clears the remembered type, returns RESULT_OK and closes. Any
         * failure only shows a toast, so the images stay and the user can send again.
         */
        override fun onPostExecute(result: Boolean?) {

            if (!this@CreateImageActivity.isDestroyed && !this@CreateImageActivity.isFinishing) {
                pd?.dismiss()
            }

            // Remove from any stored values on success.
            if (result!!) {
                AlertDialog.Builder(this@CreateImageActivity, R.style.McLeod_Dialogs)
                    .setTitle("Results")
                    .setMessage(mResults.toString())
                    .setPositiveButton(R.string.ok) { _, _ ->
                        val defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity)
                        defaultSharedPreferences.edit().remove("imageTypePos").apply()
                        setResult(Activity.RESULT_OK)
                        finish() }
                    .show()
            } else {
                Toast.makeText(this@CreateImageActivity, "Unable to send image. Please be certain to select a Document type.", Toast.LENGTH_LONG).show()
            }

        }

    }

    /**
     * Writes every image in imageMetadataList into one multi-page TIFF in the images folder. If it
     * saved, it starts SendImageTask. Otherwise it shows an error and the flow stops.
     */
    inner class CompileTiffTask : AsyncTask<Void, Void, Boolean>() {

        override fun onPreExecute() {

        }

        override fun doInBackground(vararg params: Void?): Boolean {
            // Stays false when the list is null, when tiffWriter is null, when the writer reports
            // failure, or when anything throws.
            var didSave = false

            try {

                val miniTimeStamp: Long = System.currentTimeMillis()

                // The file name is unique per millisecond. For example, timestamp 1234 gives
                // "TMS_MULTI_PAGE_tiff_1234.tiff".
                multiPageTiffFile = File(File(
                    getExternalFilesDir(FileUtil.DIR_DOCUMENTS),
                    FileUtil.DIR_GALLERO
                ), "TMS_MULTI_PAGE_tiff_$miniTimeStamp.tiff")

                // Images are written at 200 DPI with CCITT fax 4 compression
                val typeOfGalleroFilter: ImageFilterType =
                    ImageFilterType.LOW_LIGHT_BINARIZATION_2

                val compression = TIFFImageWriterCompressionOptions.COMPRESSION_CCITTFAX4

                // The tags use the same timestamp as the file name, along with the app name and
                // version code.
                val tiffTags = ImageUtilK().getTiffTags(
                    miniTimeStamp,
                    resources.getString(R.string.app_name),
                    packageManager.getPackageInfo(packageName, 0).versionCode.toString()
                )

                // The 200 here is the DPI mentioned above, applied together with the filter and
                // the CCITT fax 4 compression.
                val writeParameters =
                    TIFFImageWriterParameters(typeOfGalleroFilter, 200, compression, tiffTags)

                // Attempt to write
                val metadataList = imageMetadataList
                if (metadataList != null) {
                    // The files are written in list order, and only a result of exactly true
                    // counts as saved.
                    didSave = tiffWriter?.writeTIFFFromFiles(
                        ImageUtilK().metadataToFile(metadataList),
                        false,
                        multiPageTiffFile!!,
                        writeParameters
                    ) == true
                }

                if (didSave) {
                    Log.d(Util.getTag(), "MINI TIFF TASK!! Task Success")
                } else {
                    Log.d(Util.getTag(), "MINI TIFF TASK!! Task Failed")
                }

            } catch (exception: Exception) {
                Log.e(Util.getTag(), "MINI TIFF TASK!! UH OH, SOMETHING WENT WRONG", exception)
            }

            return didSave
        }

        override fun onPostExecute(result: Boolean?) {

            if (result!!) {
                Log.d(Util.getTag(), "Mini Tiff Task Finished")
                SendImageTask().execute()
            } else {
                Util.showDialogError(this@CreateImageActivity, "No Tiff file written, cannot continue.")
            }
        }

    }


    /**
     * The ARG_ keys match the extra names that this screen reads and forwards to the capture,
     * preview and legacy screens.
     */
    companion object {

        public const val ARG_TYPE = "type"
        public const val ARG_ORDER_ID = "order_id"
        public const val ARG_MOVE_ID = "movement_id"
        public const val ARG_LOCATION_NAME = "location_name"

        /**
         * SELECT_IMAGE and RESULT_SINGLE_IMAGE share the value 1.
         */
        public const val CAPTURE_IMAGE = 0
        public const val SELECT_IMAGE = 1
        public const val RESULT_SINGLE_IMAGE = 1
        public const val GALLERO_API_KEY = "GalleroApiKey"
        public const val DOC_IMAGING_TECH_CHOICE_KEY = "documentImagingTechChoice"
        /**
         * "L" is the only stored value that shouldUseLegacyImageCapture treats as legacy, and "A"
         * is its default.
         */
        public const val DOC_IMAGING_LEGACY = "L"
        public const val DOC_IMAGING_ADVANCED = "A"
        public const val DOC_IMAGING_BACK_COMPAT = "B"

    }

}
