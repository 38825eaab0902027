/*
 * Shows the general section of a motor accident form, in one of two states chosen by
 * MotorAccidentsDetailActivity.MODE: 0 for adding a record, with an initial photo, and 2 for
 * showing a record read from the host intent. onCreateView saves the activity and its intent.
 * onViewCreated marks the required fields and hides fields per table metadata, then fills the form
 * when MODE is 2. setupDisplay locks the fields and loads the record into them. setupEdit unlocks
 * the fields, and setDefaults puts today's date in the accident date. In add mode, a tap on the
 * image section opens a dialog. Its camera or gallery result comes back through onActivityResult,
 * which stores the image URI and its encoded form, and onResume shows the thumbnail again.
 */
package com.tms.android.safety

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import com.squareup.picasso.Picasso
import com.tms.android.R
import com.tms.android.general.CommentActivity
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.ImageUtil
import com.tms.android.lib.Util
import com.tms.android.models.RowCity
import com.tms.android.models.RowMotorAccident
import com.tms.android.views.CustomCityEdit
import com.tms.android.views.CustomDateEdit
import com.tms.android.views.CustomEdit
import com.tms.android.views.CustomThumbEdit
import com.tms.android.views.GeocodedEdit
import java.io.IOException
import java.util.Date

class MotorAccidentGeneralFragment : Fragment() {
    /**
     * Set in onCreateView and used later for the host intent, the metadata lookup and the package
     * manager check for a camera.
     */
    private var mParentActivity: Activity? = null
    /**
     * The host activity's intent, captured once. setupDisplay reads the record from its "data"
     * extra.
     */
    private var mIntent: Intent? = null

    /**
     * Set only by setupDisplay. While it is null, onResume returns before it resets the accident
     * date.
     */
    private var mRowMotorAccidentFragment: RowMotorAccident? = null

    /**
     * Kept as a field so onActivityResult can dismiss the dialog after a photo is captured or
     * chosen. A canceled result leaves it open.
     */
    private var mDialog: Dialog? = null
    /**
     * For a capture, this is set to the camera's output file before launch. For a gallery pick, it
     * is replaced by the returned content URI.
     */
    internal var mImageUri: Uri? = null
    /**
     * Encoded form of the chosen image, written in onActivityResult. It stays null until an image
     * is picked, and onResume treats a non-null value as the sign that a thumbnail should be
     * shown.
     */
    var mEncodedFile: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        mParentActivity = activity
        mIntent = mParentActivity?.intent

        return inflater.inflate(R.layout.fragment_motor_accident_general, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val accidentDate = requireView().findViewById<CustomDateEdit>(R.id.accidentDate)
        accidentDate?.setHint(getString(R.string.required))

        val accidentType = requireView().findViewById<CustomThumbEdit>(R.id.accidentType)
        accidentType?.setHint(getString(R.string.required))

        val tractorId = requireView().findViewById<CustomEdit>(R.id.tractorId)
        tractorId?.setHint(getString(R.string.required))

        val driverId = requireView().findViewById<CustomEdit>(R.id.driverId)
        driverId?.setHint(getString(R.string.required))

        val driverName = requireView().findViewById<CustomEdit>(R.id.driverName)
        driverName?.setDisplayMode()

        // Table metadata, when ContextWrapper supplies it, can hide some fields of the
        // "motoraccident" table in this layout.
        var rowMeta = ContextWrapper.getMeta(mParentActivity, false)
        if (rowMeta != null) {
            rowMeta.setFieldsHiddenByTable(requireView().findViewById<GridLayout>(R.id.mainLayout), "motoraccident")
        }

        // Mode 2: displaying an existing record
        if (MotorAccidentsDetailActivity.MODE == 2) {
            setupDisplay()
        }
    }

    override fun onResume() {
        super.onResume()

        // Mode 0: adding a new record
        if (MotorAccidentsDetailActivity.MODE == 0) {
            displayInitialImageSection(true)

            // onActivityResult runs before onResume when the camera or gallery returns, so the new
            // thumbnail is applied again here.
            if (mEncodedFile != null) {
                setInitialThumbnail(mImageUri)
            }
        }

        if (mRowMotorAccidentFragment == null) return

        val accidentDate = requireView().findViewById<CustomDateEdit>(R.id.accidentDate)
        // The stored accident date is applied again on every resume, which overrides any date set
        // with setDefaults.
        accidentDate?.setDate(mRowMotorAccidentFragment?.getDate("accident_date"))
    }

    /**
     * Called from outside the fragment. Order matters here: every field is enabled first, then the
     * metadata disables some of them. Reversing the two calls would enable those fields again.
     */
    fun setupEdit() {
        if (!this.isAdded) return

        setFieldsEnabled(true)

        var rowMeta = ContextWrapper.getMeta(mParentActivity, false)
        if (rowMeta != null) {
            rowMeta.setFieldsDisabledByTable(requireView().findViewById<GridLayout>(R.id.mainLayout), "motoraccident")
        }
    }

    /**
     * The "driverName" field is not toggled here; it keeps the display mode set in onViewCreated.
     * The photo section is shown only while MODE is 0, whatever the value of enabled.
     */
    private fun setFieldsEnabled(enabled: Boolean) {
        if (!this.isAdded) return

        displayInitialImageSection(MotorAccidentsDetailActivity.MODE == 0)

        val accidentDate = requireView().findViewById<CustomDateEdit>(R.id.accidentDate)
        accidentDate?.setEnabledMode(enabled)

        val accidentType = requireView().findViewById<CustomThumbEdit>(R.id.accidentType)
        accidentType?.setEnabledMode(enabled)

        val description = requireView().findViewById<CustomEdit>(R.id.description)
        description?.setEnabledMode(enabled)

        val tractorId = requireView().findViewById<CustomEdit>(R.id.tractorId)
        tractorId?.setEnabledMode(enabled)

        val trailerId = requireView().findViewById<CustomEdit>(R.id.trailerId)
        trailerId?.setEnabledMode(enabled)

        val driverId = requireView().findViewById<CustomEdit>(R.id.driverId)
        driverId?.setEnabledMode(enabled)

        val timeOfDay = requireView().findViewById<CustomThumbEdit>(R.id.timeOfDay)
        timeOfDay?.setEnabledMode(enabled)

        val address = requireView().findViewById<GeocodedEdit>(R.id.address)
        address?.setEnabledMode(enabled)

        val city = requireView().findViewById<CustomCityEdit>(R.id.cityState)
        city?.setEnabledMode(enabled)

        val vehiclesTowed = requireView().findViewById<CustomEdit>(R.id.vehiclesTowed)
        vehiclesTowed?.setEnabledMode(enabled)

        val roadCondition = requireView().findViewById<CustomThumbEdit>(R.id.roadCondition)
        roadCondition?.setEnabledMode(enabled)

        val roadType = requireView().findViewById<CustomThumbEdit>(R.id.roadType)
        roadType?.setEnabledMode(enabled)

        val weatherCondition = requireView().findViewById<CustomThumbEdit>(R.id.weatherCondition)
        weatherCondition?.setEnabledMode(enabled)

        val contributingFactors = requireView().findViewById<CustomThumbEdit>(R.id.contributingFactors)
        contributingFactors?.setEnabledMode(enabled)
    }

    /**
     * Returns quietly if the fragment is not attached, so callers may call it before the view
     * exists without a crash.
     */
    fun setDefaults() {
        if (!this.isAdded) return

        val accidentDate = requireView().findViewById<CustomDateEdit>(R.id.accidentDate)
        accidentDate?.setDate(Date())
    }

    /**
     * Called from onViewCreated when MODE is 2. It locks the fields first, then loads the
     * serialized record from the intent's "data" extra into them, one column name per field.
     */
    fun setupDisplay() {
        if (!this.isAdded) return

        setFieldsEnabled(false)

        mRowMotorAccidentFragment = mIntent?.getSerializableExtra("data") as RowMotorAccident
        val rowMotorAccidentFragment = mRowMotorAccidentFragment
        if (rowMotorAccidentFragment != null) {
            val accidentDate = requireView().findViewById<CustomDateEdit>(R.id.accidentDate)
            accidentDate?.setDate(rowMotorAccidentFragment.getDate("accident_date"))

            val accidentType = requireView().findViewById<CustomThumbEdit>(R.id.accidentType)
            accidentType?.setText(rowMotorAccidentFragment.getString("accident_code"))

            val description = requireView().findViewById<CustomEdit>(R.id.description)
            description?.setText(rowMotorAccidentFragment.getString("description"))

            val tractorId = requireView().findViewById<CustomEdit>(R.id.tractorId)
            tractorId?.setText(rowMotorAccidentFragment.getString("tractor_id"))

            val trailerId = requireView().findViewById<CustomEdit>(R.id.trailerId)
            trailerId?.setText(rowMotorAccidentFragment.getString("trailer_id"))

            val driverId = requireView().findViewById<CustomEdit>(R.id.driverId)
            driverId?.setText(rowMotorAccidentFragment.getString("driver_id"))

            val timeOfDay = requireView().findViewById<CustomThumbEdit>(R.id.timeOfDay)
            timeOfDay?.setText(rowMotorAccidentFragment.getString("time_of_day"))

            val vehiclesTowed = requireView().findViewById<CustomEdit>(R.id.vehiclesTowed)
            vehiclesTowed?.setText(rowMotorAccidentFragment.getString("number_towed"))

            val roadCondition = requireView().findViewById<CustomThumbEdit>(R.id.roadCondition)
            roadCondition?.setText(rowMotorAccidentFragment.getString("road_cond"))

            val roadType = requireView().findViewById<CustomThumbEdit>(R.id.roadType)
            roadType?.setText(rowMotorAccidentFragment.getString("road_type"))

            val weatherCondition = requireView().findViewById<CustomThumbEdit>(R.id.weatherCondition)
            weatherCondition?.setText(rowMotorAccidentFragment.getString("weather_cond"))

            val contributingFactors = requireView().findViewById<CustomThumbEdit>(R.id.contributingFactors)
            contributingFactors?.setText(rowMotorAccidentFragment.getString("contrib_factor"))

            val address = requireView().findViewById<GeocodedEdit>(R.id.address)
            address?.setText(rowMotorAccidentFragment.getString("address"))

            // The record keeps city and state as separate strings, so a RowCity is built from them
            // for the combined city/state field.
            val city = RowCity()
            city.setString("name", rowMotorAccidentFragment.getString("city"))
            city.setString("state_id", rowMotorAccidentFragment.getString("state"))
            val cityEdit = requireView().findViewById<CustomCityEdit>(R.id.cityState)
            cityEdit?.setCity(city)
        }
    }

    /**
     * The header, section, label, thumbnail and caret all get the same visibility. When the
     * section is hidden, it is GONE, so any click listener set earlier cannot fire.
     */
    private fun displayInitialImageSection(isVisible: Boolean) {
        val visibility = if (isVisible) View.VISIBLE
        else View.GONE

        val imageHeader = requireView().findViewById<TextView>(R.id.initialImageHeader)
        imageHeader?.visibility = visibility

        val imageSection = requireView().findViewById<LinearLayout>(R.id.initialImageSection)
        imageSection?.visibility = visibility

        val imageLabel = requireView().findViewById<TextView>(R.id.initialImageLabel)
        imageLabel?.visibility = visibility

        val imageThumbnail = requireView().findViewById<ImageView>(R.id.initialImageThumbnail)
        imageThumbnail?.visibility = visibility

        val imageCaret = requireView().findViewById<ImageView>(R.id.initialImageCaret)
        imageCaret?.visibility = visibility

        if (isVisible) {
            val imageSection = requireView().findViewById<LinearLayout>(R.id.initialImageSection)
            imageSection?.setOnClickListener({
                selectAttachment()
            })
        }
    }

    /**
     * A new dialog is built on each tap and replaces the reference in mDialog. The file button is
     * always hidden, so only a photo can be chosen.
     */
    private fun selectAttachment() {
        if (!this.isAdded) return

        mDialog = Dialog(requireContext())
        val dialog = mDialog
        if (dialog != null) {
            dialog.setContentView(R.layout.attachment_dialog)
            dialog.setTitle("Select an Attachment")
            dialog.setCancelable(true)

            val btnCaptureImage = dialog.findViewById<Button>(R.id.btnCaptureImage)
            val btnSelectImage = dialog.findViewById<Button>(R.id.btnSelectImage)
            val btnSelectFile = dialog.findViewById<Button>(R.id.btnSelectFile)

            btnCaptureImage.text = "Take Photo"
            btnSelectImage.text = "Choose Existing"
            btnSelectFile.visibility = View.GONE

            val pm = mParentActivity?.packageManager
            if (pm != null) {
                // On devices without a camera, the capture button is hidden. Otherwise a tap
                // launches capture only if Util.isIntentAvailable accepts ACTION_IMAGE_CAPTURE.
                if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    btnCaptureImage.visibility = View.GONE
                } else {
                    btnCaptureImage.setOnClickListener {
                        if (Util.isIntentAvailable(requireContext(), MediaStore.ACTION_IMAGE_CAPTURE)) {
                            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                            // The URI is stored before launching because, with EXTRA_OUTPUT set,
                            // the camera writes to that URI. The CAPTURE_IMAGE branch reads the
                            // image from mImageUri rather than from the returned intent.
                            mImageUri = getOutputMediaFileUri(CommentActivity.MEDIA_TYPE_IMAGE)
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            startActivityForResult(intent, CommentActivity.CAPTURE_IMAGE)
                        }
                    }
                }
            }

            // The gallery picker returns a content URI in data.data, which the SELECT_IMAGE branch
            // of onActivityResult reads.
            btnSelectImage.setOnClickListener {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_GET_CONTENT
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), CommentActivity.SELECT_IMAGE)
            }

            dialog.show()
        }
    }

    /**
     * Returns null when the fragment is detached. A capture then starts with a null mImageUri, and
     * the CAPTURE_IMAGE branch returns early.
     */
    internal fun getOutputMediaFileUri(type: Int): Uri? {
        return if (!this.isAdded) null
        else Util.UriFromFile(requireContext(), CommentActivity.getOutputMediaFile(requireContext(), type))
    }

    /**
     * The rotation from ImageUtil.getNeededRotation is passed to Picasso, so the thumbnail is
     * turned by that amount. If an IOException occurs, it is logged and the thumbnail is left
     * unchanged.
     */
    private fun setInitialThumbnail(uri: Uri?) {
        try {
            val rotation = ImageUtil.getNeededRotation(activity, uri)
            val imageView = requireView().findViewById<ImageView>(R.id.initialImageThumbnail)
            Picasso.get().load(uri).rotate(rotation.toFloat()).into(imageView)
        } catch (e: IOException) {
            Log.e(Util.getTag(), e.message, e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than RESULT_OK leaves mImageUri, mEncodedFile and the dialog as they
        // were.
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            CommentActivity.CAPTURE_IMAGE -> {
                // The camera result intent is ignored. The image is read from the URI given in
                // EXTRA_OUTPUT.
                if (mImageUri == null) return

                mEncodedFile = ImageUtil.encodeImage(mImageUri.toString(), requireActivity())
                setInitialThumbnail(mImageUri)
                mDialog?.dismiss()
            }
            CommentActivity.SELECT_IMAGE -> {
                // If the picker returns no data or no URI, the earlier image and encoding are
                // kept. A valid pick replaces both.
                if (data == null || data.data == null) return

                mImageUri = data.data
                mEncodedFile = ImageUtil.encodeImage(mImageUri.toString(), requireActivity())
                setInitialThumbnail(mImageUri)
                mDialog?.dismiss()
            }
        }
    }
}
