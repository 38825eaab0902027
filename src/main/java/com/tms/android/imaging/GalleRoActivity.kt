/*
 * Runs a document camera screen. It reads parent-record extras from the launching intent, attaches
 * a contour detector to the camera preview, and lets auto-snapping or the shutter button take the
 * photo. Every detected frame goes to the polygon overlay and to handle(), which stores the
 * polygon, posts guidance hints, toggles the flash and fades in the initially hidden shutter
 * button. A taken picture is decoded, passed through rotation, filtering and scaling helpers, and
 * written as a JPEG. Its metadata is appended to the list received from the intent, and that list
 * is forwarded with the parent extras to ImagePreviewActivity before this screen finishes.
 */
package com.tms.android.imaging

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.tms.android.R
import com.tms.android.lib.FileUtil
import com.tms.android.lib.Util
import com.tms.android.models.RowMovement
import com.tms.android.models.RowStop

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.SdkLicenseError
import io.gallero.sdk.camera.BasePictureCallback
import io.gallero.sdk.camera.CameraOpenCallback
import io.gallero.sdk.camera.FrameHandlerResult
import io.gallero.sdk.camera.PreviewBuffer
import io.gallero.sdk.camera.GalleroCameraView
import io.gallero.sdk.contourdetector.ContourDetectorFrameHandler
import io.gallero.sdk.contourdetector.DocumentAutoSnappingController
import io.gallero.sdk.core.contourdetector.DetectionResult
import io.gallero.sdk.ui.PolygonView
import io.gallero.sdk.ui.camera.ShutterButton

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Implements the detector's ResultHandler so that setFrameHandlerListener can register this
 * activity next to the polygon view's own handler.
 */
class GalleRoActivity : AppCompatActivity(), ContourDetectorFrameHandler.ResultHandler {

    /**
     * Assigned in onCreate inside the frameHandler block; setAutoSnapEnabled and the camera-open
     * callback read it later.
     */
    lateinit var autoSnappingController: DocumentAutoSnappingController
    private var mPolygon: List<PointF>? = null
    /**
     * Captured once in onCreate, so saved file names carry the time the screen opened, not the
     * time of the shot.
     */
    private lateinit var current_DAY: Date
    private var frameHandler: ContourDetectorFrameHandler? = null
    private var galleRoFolder: File? = null
    private var galleRoFolderIsPresent = false
    private var stamp_DAY:String? = null
    /**
     * Month-day-year-hour-minute-second with 24-hour hours, so a saved file is named like
     * TMS_SBIO_IMAGE_MM-dd-yyyy-HH-mm-ss.jpg.
     */
    private var format_DAY: DateFormat = SimpleDateFormat("MM-dd-yyyy-HH-mm-ss")

    /**
     * Starts true and is set false only in the camera-open callback when the preference selects
     * "B"; showUserGuidance returns early while it is false, and setAutoSnapEnabled does not
     * change it.
     */
    var isAutoSnappingEnabled = true
    /**
     * Set at the end of onCreate to now plus SHOW_AUTOSNAP_SHUTTERBUTTON_MILLIS; handle() fades
     * the shutter button in only for frames after this moment.
     */
    private var dateTimeToMakeAutoshutterVisible: Date? = null
    /**
     * Non-null while showUserGuidance has the flash on; also copied into each image's metadata as
     * its flash flag.
     */
    private var flashTurnedOn: Date? = null
    private var galleRoActivity: GalleRoActivity? = null
    private lateinit var inIntent: Intent
    private var parentRowId: String? = null
    private var parentRowMoveId: String? = null
    private var parentRowStopId: String? = null
    private var parentRowType: String? = null
    private var parentRowStop: RowStop? = null
    private var parentRowMovement: RowMovement? = null
    private var isLtlDocument = false
    /**
     * Replaced by the list passed in the intent when present, so images from earlier visits are
     * kept and the new capture is appended before everything is sent to the preview.
     */
    private var imageMetadataList = ArrayList<ImageMetadata>()

    /**
     * Epoch milliseconds of the last guidance update, used for the 330 ms throttle.
     */
    private var lastUserGuidanceHintTs:Long = 0

    private var parentRowLocationName: String? = null
    private var isNewUI: Boolean = false
    private var doctypeSectionUUIDToUse: String? = null

    companion object {
        /**
         * All three values are milliseconds; the fade-in one is a Long because the view animator's
         * setDuration takes a Long.
         */
        const val FLASH_MILLIS = 3000
        const val SHOW_AUTOSNAP_SHUTTERBUTTON_MILLIS = 10000
        const val SHUTTERBUTTON_FADEIN_MILLIS = 3000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(Util.getTag(), "onCreate() called with: savedInstanceState = [$savedInstanceState]")

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_bot_camera_view)

        galleRoFolder = File(
            this.getExternalFilesDir(FileUtil.DIR_DOCUMENTS),
            FileUtil.DIR_GALLERO
        )
        galleRoActivity = this

        inIntent = intent
        val extras = inIntent.extras
        if (extras != null) {
            if (inIntent.hasExtra("imageMetadataList"))
            {
                imageMetadataList = extras.getSerializable("imageMetadataList") as ArrayList<ImageMetadata>;
            }

            if(extras.containsKey("rowMovement")) {
                // The safe cast leaves the field null instead of throwing if the extra has another
                // type.
                parentRowMovement = extras.getSerializable("rowMovement") as? RowMovement
            }
            if(extras.containsKey("rowStop")) {
                parentRowStop = extras.getSerializable("rowStop") as? RowStop
            }
            if (inIntent.hasExtra("type")) {
                parentRowType = extras.getString("type")
            }
            if (inIntent.hasExtra("order_id")) {
                parentRowId = extras.getString("order_id")
            }
            if (inIntent.hasExtra("movement_id")) {
                parentRowMoveId = extras.getString("movement_id")
            }
            if (inIntent.hasExtra("location_name")) {
                parentRowLocationName = extras.getString("location_name")
            }
            // The stop id is only read together with the LTL flag, and startPreviewActivity
            // forwards it only when that flag is true.
            if (inIntent.hasExtra("CreateLTLDocumentActivity")) {
                isLtlDocument = extras.getBoolean("CreateLTLDocumentActivity")
                parentRowStopId = extras.getString("stopID")
            }
            // Same pairing as above: the location name is read earlier, but it and the section
            // UUID are forwarded only when this new-UI flag is true.
            if (inIntent.hasExtra("CreateImageActivity_NewUI")) {
                isNewUI = extras.getBoolean("CreateImageActivity_NewUI")
                doctypeSectionUUIDToUse = extras.getString("doctypeSectionUUID")
            }
        }

        // Create the folder if it does not exist yet.
        if (galleRoFolder != null) {
            val galleRoFolderCreated: File = galleRoFolder as File
            // True when the folder already exists or mkdirs succeeds; when false, saveBitmapToFile
            // writes into the parent documents directory instead.
            galleRoFolderIsPresent = galleRoFolderCreated.exists()
            if (!galleRoFolderCreated.exists()) {
                galleRoFolderIsPresent = galleRoFolderCreated.mkdirs()
            }
        }

        val c1: Calendar = Calendar.getInstance()
        current_DAY = c1.time

        val cameraView: GalleroCameraView = findViewById(R.id.cameraView)
        // galleRoActivity was set above, which setFrameHandlerListener relies on when it registers
        // this activity as a result handler.
        frameHandler = ContourDetectorFrameHandler.attach(cameraView, GalleroSDK(this).contourDetector());
        setCameraView()
        setFrameHandlerListener()
        setPictureCallBack()

        frameHandler?.let {
            val previewBuffer: PreviewBuffer? = findViewById<GalleroCameraView?>(R.id.cameraView)?.previewBuffer
            // Adding the handler to the preview buffer feeds camera frames into contour detection;
            // the auto-snapping controller is attached to the same view and handler.
            previewBuffer?.addFrameHandler(it)
            autoSnappingController = DocumentAutoSnappingController.attach(findViewById(R.id.cameraView), it)
            autoSnappingController.setSensitivity(0.75f)
        }

        findViewById<ShutterButton?>(R.id.shutterButton)?.apply {

            // Read once here and captured by the click listener, so a preference change takes
            // effect only on the next launch.
            val shouldUseBackwardCompatibleAutoFocus = shouldUseBackwardCompatibleAutoFocus()
            if (!shouldUseBackwardCompatibleAutoFocus) {
                // In auto-snap mode the button starts fully transparent and handle() fades it in
                // later; with the backward-compatible choice it is visible at once.
                alpha = 0.0f
            }
            visibility = View.VISIBLE

            setOnClickListener {
                Log.d(Util.getTag(), "shutterButton: useAutoFocus=$shouldUseBackwardCompatibleAutoFocus")

                val shutterButton: ShutterButton = this@GalleRoActivity.findViewById(R.id.shutterButton)
                shutterButton.let {
                    // A click while the button is still fully transparent takes no picture; once
                    // the fade-in has started any non-zero alpha accepts clicks.
                    if (it.alpha != 0f) {
                        if(shouldUseBackwardCompatibleAutoFocus) {
                            val userGuidanceTextView: TextView = this@GalleRoActivity.findViewById(R.id.userGuidanceHint)
                            userGuidanceTextView.text = "Taking photo, one moment..."
                            userGuidanceTextView.visibility = View.VISIBLE
                        }
                        this@GalleRoActivity.findViewById<GalleroCameraView?>(R.id.cameraView)?.takePicture(shouldUseBackwardCompatibleAutoFocus)
                    }
                }
            }
            setShutterButtonAutoOuterColor(Color.RED)

            // Deferred to the UI thread's queue so the initial auto-snap state is applied after
            // onCreate has finished setting up the views.
            post {
                setAutoSnapEnabled(isAutoSnappingEnabled)
            }
        }

        // The auto-snap hint is shown only in auto-snap mode.
        if (!shouldUseBackwardCompatibleAutoFocus()) {
            val autosnapHintLayout: LinearLayout = findViewById(R.id.autosnapHintLayout)
            autosnapHintLayout.visibility = View.VISIBLE
        }

        // Keep the autosnap shutter button invisible for the first seconds.
        dateTimeToMakeAutoshutterVisible = Date((Date()).time + SHOW_AUTOSNAP_SHUTTERBUTTON_MILLIS)
    }

    /**
     * Reads the default shared preferences; a missing key falls back to "A", and only an exact,
     * case-sensitive "B" returns true.
     */
    private fun shouldUseBackwardCompatibleAutoFocus(): Boolean {

        var useBackwardCompatibleAutoFocus: Boolean

        val sharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        val documentImagingTechChoice = sharedPref.getString("documentImagingTechChoice","A")

        useBackwardCompatibleAutoFocus = documentImagingTechChoice.equals("B", false)

        return useBackwardCompatibleAutoFocus
    }

    /**
     * Sets auto-snapping on(enabled=true) or off(enabled=false). On shows the polygon, off hides it.
     */
    fun setAutoSnapEnabled(enabled: Boolean) {
        // The snapping controller and the frame handler always receive the same flag, and the
        // polygon overlay is hidden when it is false.
        autoSnappingController.isEnabled = enabled
        frameHandler?.isEnabled = enabled
        findViewById<PolygonView?>(R.id.polygonView)?.visibility = if (enabled) View.VISIBLE else View.GONE

        if (enabled) {
            findViewById<ShutterButton?>(R.id.shutterButton)?.showAutoButton()
            findViewById<ShutterButton?>(R.id.shutterButton)?.setBackgroundColor(0xFF0000)

        }else {
            findViewById<ShutterButton?>(R.id.shutterButton)?.showManualButton()

            findViewById<TextView?>(R.id.userGuidanceHint)?.visibility = View.GONE
        }
    }

    /**
     * Keys mirror those read in onCreate. finish() removes this screen, so each capture leads to
     * exactly one preview launch.
     */
    private fun startPreviewActivity() {
        val bundle = Bundle()

        bundle.putSerializable("imageMetadataList", imageMetadataList)
        bundle.putString("type", parentRowType)
        bundle.putString("order_id", parentRowId)
        bundle.putString("movement_id", parentRowMoveId)

        if(isLtlDocument) {
            bundle.putString("stopID", parentRowStopId)
            bundle.putBoolean("CreateLTLDocumentActivity", true)
        }
        if(isNewUI) {
            bundle.putString("location_name", parentRowLocationName)
            bundle.putString("doctypeSectionUUID", doctypeSectionUUIDToUse)
            bundle.putBoolean("CreateImageActivity_NewUI", true)
        }

        val intent = Intent(this@GalleRoActivity, ImagePreviewActivity::class.java)
        intent.putExtra("rowMovement", parentRowMovement)
        intent.putExtra("rowStop", parentRowStop)
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }

    /**
     * Only successful detections are used; license-error results fall through to the false return
     * unchanged.
     */
    override fun handle(result: FrameHandlerResult<ContourDetectorFrameHandler.DetectedFrame, SdkLicenseError>): Boolean {
        if (result is FrameHandlerResult.Success) {
            val frame = (result).value

            mPolygon = frame.polygon

            findViewById<TextView?>(R.id.userGuidanceHint)?.post {
                showUserGuidance(frame.detectionResult)
            }

            // Fade in the shutter button once the delay set in onCreate has passed.
            val shutterButton: ShutterButton = findViewById(R.id.shutterButton)
            shutterButton.let {
                if (it.alpha == 0f) {
                    val currentDateTime = Date()
                    // A null deadline compares as 0, so the fade starts on the first frame.
                    // Example: opened at time T, frames before T+10000 ms leave the button hidden.
                    if ( currentDateTime.time > (dateTimeToMakeAutoshutterVisible?.time?:0)) {
                        findViewById<ShutterButton?>(R.id.shutterButton)?.post {
                            findViewById<ShutterButton?>(R.id.shutterButton)
                                ?.animate()
                                ?.alpha(1f)
                                ?.setDuration(SHUTTERBUTTON_FADEIN_MILLIS)
                                ?.start()
                        }
                    }
                }
            }

        }
        return false
    }

    /**
     * Example of the throttle: with the last update at 1000 ms, a call at 1200 ms returns early
     * and one at 1400 ms proceeds. Early returns do not move the timestamp.
     */
    private fun showUserGuidance(result: DetectionResult) {

        if(!isAutoSnappingEnabled) {
            return
        }

        // Skip overly frequent updates:
        if (System.currentTimeMillis() - lastUserGuidanceHintTs < 330) {
            return
        }

        // If flash has been on for X seconds, then turn it off.
        if (flashTurnedOn != null) {
            // The flash check only runs on calls that pass the throttle. Example: flash on at 5000
            // ms, a call at 8100 ms turns it off because 3100 exceeds 3000.
            if (System.currentTimeMillis() - flashTurnedOn!!.time > FLASH_MILLIS) {

                findViewById<GalleroCameraView?>(R.id.cameraView)?.useFlash(false)

                flashTurnedOn = null
            }
        }

        val userHint: TextView? = findViewById(R.id.userGuidanceHint)
        userHint?.let {
            when (result) {
                // These six results show their message. TOO_DARK also switches the flash on, and
                // any other result hides the hint.
                DetectionResult.OK,
                DetectionResult.OK_BUT_TOO_SMALL,
                DetectionResult.OK_BUT_BAD_ANGLES,
                DetectionResult.ERROR_NOTHING_DETECTED,
                DetectionResult.ERROR_TOO_NOISY,
                DetectionResult.OK_BUT_BAD_ASPECT_RATIO -> {
                    userHint.text = getGuidanceMessageForResult(result)
                    userHint.visibility = View.VISIBLE
                }

                DetectionResult.ERROR_TOO_DARK -> {
                    userHint.text = getGuidanceMessageForResult(result)
                    userHint.visibility = View.VISIBLE

                    // Turn on flash.
                    findViewById<GalleroCameraView?>(R.id.cameraView)?.useFlash(true)

                    // Each further too-dark result restarts the timer, so the flash stays on until
                    // FLASH_MILLIS pass without one.
                    flashTurnedOn = Date()
                }
                else -> {
                    userHint.visibility = View.GONE
                }
            }
        }
        // Updated even when the hint view is missing, so the throttle applies regardless.
        lastUserGuidanceHintTs = System.currentTimeMillis()
    }

    private fun setFrameHandlerListener() {

        frameHandler?.let {
            // The overlay's handler is registered before this activity, and both receive the same
            // frames.
            val polygonViewResultHandler: ContourDetectorFrameHandler.ResultHandler? = findViewById<PolygonView>(R.id.polygonView).contourDetectorResultHandler
            it.addResultHandler(polygonViewResultHandler)
            // galleRoActivity is assigned in onCreate before this method is called. Both the
            // polygon overlay and this activity receive every detected frame.
            it.addResultHandler(galleRoActivity!!)
            it.acceptedAngleScore = 75.0
            it.acceptedSizeScore = 75.0
        }

        findViewById<PolygonView?>(R.id.polygonView)?.visibility = View.VISIBLE
        // Half-transparent, so the preview stays visible beneath the detected polygon.
        findViewById<PolygonView?>(R.id.polygonView)?.alpha = 0.5f
    }

    private fun setCameraView() {
        val cameraView: GalleroCameraView? = findViewById(R.id.cameraView)
        cameraView?.let {
            val useAutoFocus = shouldUseBackwardCompatibleAutoFocus()

            Log.d(Util.getTag(), "setCameraView: useAutoFocus=$useAutoFocus")

            // Camera settings are applied 700 ms after the camera reports it is open. With the "B"
            // choice this callback turns auto-snapping off and shows the manual button.
            it.setCameraOpenCallback(object : CameraOpenCallback {
                override fun onCameraOpened() {
                    it.postDelayed({
                        it.lockToPortrait(true)
                        it.continuousFocus()


                        if(useAutoFocus) {
                            isAutoSnappingEnabled = false
                            autoSnappingController.isEnabled = false
                            findViewById<ShutterButton?>(R.id.shutterButton)?.showManualButton()
                        }

                        it.setAutoFocusOnTouch(true)
                        it.setAutoFocusSound(true)
                        it.setShutterSound(true)
                    }, 700)
                }
            })
        }
    }

    private fun setPictureCallBack() {
        findViewById<GalleroCameraView?>(R.id.cameraView)?.addPictureCallback(object : BasePictureCallback() {
            // inSampleSize 1 decodes at full resolution. If decoding yields null, nothing is saved
            // and the screen stays open.
            override fun onPictureTakenInternal(image: ByteArray, imageOrientation: Int, finderRect: List<PointF>) {
                val options: BitmapFactory.Options = BitmapFactory.Options()
                options.inSampleSize = 1

                Log.d(Util.getTag(), "setPictureCallBack: before decode from bytes")

                val bitmap = BitmapFactory.decodeByteArray(image, 0, image.size, options)

                bitmap?.let {
                    Log.d(Util.getTag(), "setPictureCallBack: before rotation")

                    val rotatedBitmap = correctBitmapRotation(imageOrientation, it)

                    Log.d(Util.getTag(), "setPictureCallBack: before filtering")

                    // The bitmap passes through correctBitmapRotation, cropAndBinarize and
                    // scaleTo300DPI in that order, each output feeding the next call.
                    val filteredBitmap = cropAndBinarize(this@GalleRoActivity, rotatedBitmap)

                    Log.d(Util.getTag(), "setPictureCallBack: before scaling")

                    val scaledTo300DPIBitmap = scaleTo300DPI(filteredBitmap)

                    Log.d(Util.getTag(), "setPictureCallBack: before saving to URI")

                    // If saving fails, return@let leaves the lambda, so no metadata is added and
                    // no preview starts.
                    val capturedFileUri: String = saveBitmapToUri(scaledTo300DPIBitmap)?.toString() ?: return@let

                    val metadata = ImageMetadata()
                    metadata.setUri(capturedFileUri)
                    metadata.setFlash(flashTurnedOn != null)
                    // The dimensions recorded are those of the scaled bitmap, which is the one
                    // written to disk.
                    metadata.setHeight(scaledTo300DPIBitmap.height)
                    metadata.setWidth(scaledTo300DPIBitmap.width)

                    if(isNewUI) {
                        metadata.setDoctypeSectionUUID(doctypeSectionUUIDToUse)
                    }

                    imageMetadataList.add(metadata)

                    startPreviewActivity()
                }
            }
        })
    }

    /**
     * An IOException is printed and turned into a null result; otherwise the Uri is a file Uri
     * built with Uri.fromFile.
     */
    private fun saveBitmapToUri(bmp: Bitmap): Uri? {
        var uri: Uri? = null
        try {
            val galleRoFile = saveBitmapToFile(bmp)
            uri = Uri.fromFile(galleRoFile)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return uri
    }

    @Throws(IOException::class)
    private fun saveBitmapToFile(bmp: Bitmap?): File {
        stamp_DAY =  format_DAY.format(current_DAY)

        val galleRoImage : File
        // Falls back to the documents directory itself when the subfolder could not be found or
        // created in onCreate.
        if(galleRoFolderIsPresent) {
            galleRoImage = File(galleRoFolder, "TMS_SBIO_IMAGE_$stamp_DAY.jpg")
        } else {
            galleRoImage = File(this.getExternalFilesDir(FileUtil.DIR_DOCUMENTS), "TMS_SBIO_IMAGE_$stamp_DAY.jpg")
        }

        val bos = ByteArrayOutputStream()
        // The JPEG is compressed at quality 100. With a null bitmap the byte array stays empty and
        // an empty file is written.
        bmp?.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        val bitmapData = bos.toByteArray()

        //write the bytes in file
        FileOutputStream(galleRoImage).use { fos ->
            fos.write(bitmapData)
            // use closes the stream even when write or flush throws, and the IOException still
            // propagates to saveBitmapToUri.
            fos.flush()
        }

        return galleRoImage
    }

    @Throws(IOException::class)
    private fun writeBitmapToFileForDebug(bmp: Bitmap, prefix: String): File {
        stamp_DAY =  format_DAY.format(current_DAY)

        val galleRoImage : File
        if(galleRoFolderIsPresent) {
            galleRoImage = File(galleRoFolder, "${prefix}_TMS_SBIO_IMAGE_$stamp_DAY.jpg")
        } else {
            galleRoImage = File(this.getExternalFilesDir(FileUtil.DIR_DOCUMENTS), "${prefix}_TMS_SBIO_IMAGE_$stamp_DAY.jpg")
        }

        val bos = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        val bitmapData = bos.toByteArray()

        //write the bytes in file
        val fos = FileOutputStream(galleRoImage)
        fos.write(bitmapData)
        fos.flush()
        fos.close()

        return galleRoImage
    }

    override fun onResume() {
        super.onResume()
        // The camera view follows the activity's resume and pause so that it is started and
        // stopped together with the screen.
        findViewById<GalleroCameraView?>(R.id.cameraView)?.onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<GalleroCameraView?>(R.id.cameraView)?.onPause()
    }
}
