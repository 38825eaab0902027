/*
 * Preview screen whose state all comes from the launching intent: onCreate copies extras into
 * fields, and the buttons later rebuild intents from those fields. A serialized list switches on
 * multi-image mode; otherwise a single image is expected and only closing the screen is offered.
 * setupDisplay loads the shown image through MediaStore and records its index in lastImage, which
 * retake later removes, so display must run before either button acts. Every button path finishes
 * this activity after starting the next one.
 */
package com.tms.android.imaging

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.tms.android.R
import com.tms.android.lib.Util
import com.tms.android.models.RowMovement
import com.tms.android.models.RowStop
import java.io.IOException
import java.util.ArrayList

/**
 * Shows the newest captured image. Accept hands the whole list back to the capture screen picked
 * by the flags read in onCreate. Retake drops that image and returns to GalleRoActivity.
 */
class ImagePreviewActivity : AppCompatActivity() {
    /**
     * Replaced in onCreate by the serialized list when present; stays empty in single-image mode.
     */
    private lateinit var imageMetadataList: ArrayList<ImageMetadata?>
    private var singleImageMetadata: ImageMetadata? = null

    private var parentRowMovement: RowMovement? = null
    private var parentRowStop: RowStop? = null
    private var parentRowType: String? = null
    private var parentRowId: String? = null
    private var parentRowMoveId: String? = null
    private var parentRowLocationName: String? = null
    private lateinit var imagePreviewActivity: ImagePreviewActivity

    /**
     * Index of the image on screen, set by setupDisplay to the list's last position and later used
     * by removeLastImage.
     */
    private var lastImage = 0
    private var isMultiImage = false

    /**
     * Both flags come from boolean extras; when both are true, accept goes to the LTL screen,
     * while retake passes both sets of data on.
     */
    private var isLtlDocument = false
    private var parentRowStopId: String? = null
    private var isNewUI = false
    private var doctypeSectionUUIDToUse: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(Util.tag, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]")
        super.onCreate(savedInstanceState)
        imageMetadataList = ArrayList()
        setContentView(R.layout.activity_scan_bot_preview)
        val bundle = intent.extras
        if (bundle != null) {
            // The list extra wins over the single one when both are present. The list cast is
            // unchecked and throws on a wrong type, whereas the other reads use as? and give null.
            if (intent.hasExtra("imageMetadataList")) {
                isMultiImage = true
                imageMetadataList =
                    bundle.getSerializable("imageMetadataList") as ArrayList<ImageMetadata?>
            } else if (intent.hasExtra("singleImageMetadata")) {
                singleImageMetadata =
                    bundle.getSerializable("singleImageMetadata") as? ImageMetadata
            }
            if (bundle.containsKey("rowMovement")) {
                parentRowMovement = bundle.getSerializable("rowMovement") as? RowMovement
            }
            if (bundle.containsKey("rowStop")) {
                parentRowStop = bundle.getSerializable("rowStop") as? RowStop
            }
            if (intent.hasExtra("type")) {
                parentRowType = bundle.getString("type")
            }
            if (intent.hasExtra("order_id")) {
                parentRowId = bundle.getString("order_id")
            }
            if (intent.hasExtra("movement_id")) {
                parentRowMoveId = bundle.getString("movement_id")
            }
            if (intent.hasExtra("location_name")) {
                parentRowLocationName = bundle.getString("location_name")
            }
            // stopID is read only when the LTL key is present, and the section UUID only with the
            // new-UI key.
            if (intent.hasExtra(RETURN_TO_LTLDOCUMENTACTIVITY)) {
                isLtlDocument = bundle.getBoolean(RETURN_TO_LTLDOCUMENTACTIVITY)
                parentRowStopId = bundle.getString("stopID")
            }
            if (intent.hasExtra(RETURN_TO_NEWUI)) {
                isNewUI = bundle.getBoolean(RETURN_TO_NEWUI)
                doctypeSectionUUIDToUse = bundle.getString(ARG_DOCTYPE_SECTION_UUUID)
            }
        }

        imagePreviewActivity = this

        var btnAccept: Button? = findViewById(R.id.btnAccept)
        btnAccept?.setOnClickListener({

            setBtnAccept()
        })

        var btnReject: Button? = findViewById(R.id.btnReject)

        btnReject?.setOnClickListener({
            setBtnRetake()
        })

        // An IOException while loading the bitmap leaves the screen open with no image shown, and
        // accept is disabled so the unreadable capture cannot be accepted.
        try {
            setupDisplay()
        } catch (e: IOException) {
            e.printStackTrace()
            btnAccept?.isEnabled = false
        }
    }

    @Throws(IOException::class)
    private fun setupDisplay() {
        if (isMultiImage) {
            // An empty list makes this -1 and the lookup below throws IndexOutOfBoundsException,
            // which the IOException handler in onCreate does not catch.
            lastImage = imageMetadataList.size - 1
            val bitmap = MediaStore.Images.Media.getBitmap(
                contentResolver,
                Uri.parse(imageMetadataList[lastImage]!!.getUri())
            )
            val zoomImg: ZoomableImageView? = findViewById(R.id.imageLayout)
            zoomImg?.setImageBitmap(bitmap)

        } else {
            val btnReject: Button? = findViewById(R.id.btnReject)
            // Single-image mode has no list to shrink, so retake is hidden; this runs before
            // loading, so it holds even if loading fails.
            btnReject?.visibility = View.GONE

            val bitmap = MediaStore.Images.Media.getBitmap(
                contentResolver,
                Uri.parse(singleImageMetadata?.getUri())
            )
            val zoomImg: ZoomableImageView? = findViewById(R.id.imageLayout)
            zoomImg?.setImageBitmap(bitmap)
        }
    }

    /**
     * If isMultiImage is true then pass the current list on to the calling screen, otherwise end
     * the activity.
     */
    private fun setBtnAccept() {

        if (isMultiImage) {
            val b = Bundle()
            b.putSerializable("imageMetadataList", imageMetadataList)

            val photoIntent: Intent
            // The LTL flag is checked first, so it takes priority over the new-UI flag; this
            // branch forwards only stopID besides the list and the row objects.
            if (isLtlDocument) {
                photoIntent = Intent(
                    this@ImagePreviewActivity,
                    CreateLTLDocumentActivity::class.java
                )
                b.putString("stopID", parentRowStopId)

            } else if (isNewUI) {
                b.putString("type", parentRowType)
                b.putString("order_id", parentRowId)
                b.putString("movement_id", parentRowMoveId)
                b.putString("location_name", parentRowLocationName)
                b.putString(ARG_DOCTYPE_SECTION_UUUID, doctypeSectionUUIDToUse)


                photoIntent = Intent(
                    this@ImagePreviewActivity,
                    CreateImageActivity_NewUI::class.java
                )
            } else {
                b.putString("type", parentRowType)
                b.putString("order_id", parentRowId)
                b.putString("movement_id", parentRowMoveId)
                photoIntent = Intent(
                    this@ImagePreviewActivity,
                    CreateImageActivity::class.java
                )
            }

            // With CLEAR_TOP, if the target is already in the back stack, the activities above it
            // are closed.
            photoIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            photoIntent.putExtra("rowMovement", parentRowMovement)
            photoIntent.putExtra("rowStop", parentRowStop)
            // The bundle is merged after the row extras, adding the list and the string keys to
            // the same intent.
            photoIntent.putExtras(b)
            startActivity(photoIntent)

            finish()
            return
        }
        // Single-image mode: nothing is handed on.
        finish()
    }

    /**
     * Removes the last image from the list and returns to GalleRoActivity to take it again.
     */
    private fun setBtnRetake() {
        val b = Bundle()
        // removeLastImage changes the field list in place and returns it, so the list sent back no
        // longer holds the image on screen.
        b.putSerializable("imageMetadataList", removeLastImage())
        b.putString("type", parentRowType)
        b.putString("order_id", parentRowId)
        b.putString("movement_id", parentRowMoveId)
        // Sets again the boolean keys that onCreate reads, with their companion values, so the
        // route chosen for accept goes along to GalleRoActivity.
        if (isLtlDocument) {
            b.putString("stopID", parentRowStopId)
            b.putBoolean(RETURN_TO_LTLDOCUMENTACTIVITY, true)
        }
        if (isNewUI) {
            b.putString("location_name", parentRowLocationName)
            b.putString(ARG_DOCTYPE_SECTION_UUUID, doctypeSectionUUIDToUse)
            b.putBoolean(RETURN_TO_NEWUI, true)
        }
        val galleRoIntent =
            Intent(this@ImagePreviewActivity, GalleRoActivity::class.java)
        // Unlike accept, only rowMovement is attached here, not rowStop.
        galleRoIntent.putExtra("rowMovement", parentRowMovement)
        galleRoIntent.putExtras(b)
        startActivity(galleRoIntent)
        finish()
    }

    /**
     * Remove last image from the list
     */
    private fun removeLastImage(): ArrayList<ImageMetadata?> {
            // Removes by the index saved in setupDisplay rather than the current last position;
            // the two agree as long as the list is not changed in between.
            imageMetadataList.removeAt(lastImage)
        return imageMetadataList
    }

    /**
     * RETURN_TO_LTLDOCUMENTACTIVITY and RETURN_TO_NEWUI name boolean extras,
     * ARG_DOCTYPE_SECTION_UUUID names a string, and ARG_STOP_ID matches the "stopID" literal used
     * above.
     */
    companion object {
        const val RETURN_TO_CREATEIMAGEACTIVITY = "CreateImageActivity"
        const val RETURN_TO_LTLDOCUMENTACTIVITY = "CreateLTLDocumentActivity"
        const val ARG_STOP_ID = "stopID"
        const val RETURN_TO_NEWUI = "CreateImageActivity_NewUI"
        const val ARG_DOCTYPE_SECTION_UUUID = "doctypeSectionUUID"
    }
}
