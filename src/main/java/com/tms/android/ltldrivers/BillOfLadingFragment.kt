/*
 * Shows one stop's freight details (stop notes, reference numbers, order numbers, origin or
 * destination, and the arrival, start, completion and departure times) and offers the actions the
 * driver may take on that stop. Data comes from the fragment arguments in onCreateView, and
 * setupScreen copies it into the views. onPrepareOptionsMenu chooses which actions are visible
 * from the movement status, the stop's state and two meta flags. onOptionsItemSelected either
 * calls LTLDispatchServices for offers or opens other screens. Freight photos go from the
 * capture/select dialog to the camera or gallery, come back through onActivityResult, and upload
 * on an IO coroutine scope that onDestroy cancels.
 */
package com.tms.android.ltldrivers

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tms.android.R
import com.tms.android.Utility
import com.tms.android.adapters.ItemListAdapter
import com.tms.android.adapters.StringListAdapter
import com.tms.android.drivers.LmeDriverActivity
import com.tms.android.imaging.CreateLTLDocumentActivity
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.DataFormatter
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.Util
import com.tms.android.lib.toBitmap
import com.tms.android.models.RowDriver
import com.tms.android.models.RowDriverStopReport
import com.tms.android.models.RowMetaData
import com.tms.android.models.RowMovement
import com.tms.android.models.RowOrders
import com.tms.android.models.RowStop
import com.tms.android.views.DividerItemDecoration
import java.io.File
import java.io.IOException
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BillOfLadingFragment : Fragment() {

    /**
     * Created in onCreateView and shown and dismissed around each photo upload.
     */
    private var mProgress: TmsProgressDialog? = null
    /**
     * Kept so the dialog's button listeners can dismiss the dialog that contains them.
     */
    private var mDialog: AlertDialog? = null
    private lateinit var mRootView: View
    /**
     * Assigned only after a camera output file is created, and read back when the camera result
     * arrives; it is lateinit, so reading it before assignment throws.
     */
    private lateinit var currentFreightPhotoPath: String

    private var mRowMovement: RowMovement? = null
    private var mRowStop: RowStop? = null
    private var mRowOrders: RowOrders? = null

    /**
     * Loaded in onCreateView. Its flags gate the documents and freight-photo actions, and its
     * driver is required before any upload starts.
     */
    private var meta: RowMetaData? = null


    /**
     * The argument keys double as Intent extra keys for the screens this fragment opens, and the
     * two request codes tell camera results from gallery results.
     */
    companion object {
        const val ARG_MOVEMENT = "movement"
        const val ARG_STOP = "stop"
        const val ARG_ORDER = "order"
        const val REQUEST_TAKE_PHOTO_FOR_FREIGHT = 1
        const val REQUEST_GALLERY_FOR_FREIGHT_PHOTO = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState ?: Bundle())

        // Restores the photo path so a camera result that arrives after the fragment was recreated
        // can still find the file the camera wrote.
        savedInstanceState?.getString("currentFreightPhotoPath")?.let { currentFreightPhotoPath = it }

        setHasOptionsMenu(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The check is needed because reading an unassigned lateinit property throws, and no path
        // exists until a camera capture has begun.
        if (::currentFreightPhotoPath.isInitialized)
            outState.putString("currentFreightPhotoPath", currentFreightPhotoPath)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_bill_of_lading, container, false)

        // When arguments are present, all three keys must hold values, because the non-null casts
        // throw on a missing entry.
        if (arguments != null) {
            mRowMovement = arguments?.getSerializable(ARG_MOVEMENT) as RowMovement
            mRowStop = arguments?.getSerializable(ARG_STOP) as RowStop
            mRowOrders = arguments?.getSerializable(ARG_ORDER) as RowOrders
        }

        // Falls back to the activity's current movement when none was passed in.
        if (mRowMovement == null) {
            mRowMovement = Utility.getCurrentMovement(activity)
        }

        meta = ContextWrapper.getMeta(requireContext(), false)

        mProgress = TmsProgressDialog(requireContext(), "Uploading Image...")

        // One decoration instance is shared by both lists.
        val dividerItemDecoration = DividerItemDecoration(activity, LinearLayoutManager.VERTICAL)

        mRootView.findViewById<RecyclerView>(R.id.stopNotesList)?.layoutManager = LinearLayoutManager(activity)
        mRootView.findViewById<RecyclerView>(R.id.stopNotesList)?.addItemDecoration(dividerItemDecoration)

        mRootView.findViewById<RecyclerView>(R.id.referenceNumbersList)?.layoutManager = LinearLayoutManager(activity)
        mRootView.findViewById<RecyclerView>(R.id.referenceNumbersList)?.addItemDecoration(dividerItemDecoration)

        setupScreen()
        return mRootView
    }

    /**
     * Fills the views only when both the stop and the movement are set; otherwise the layout keeps
     * its defaults. It runs from onCreateView and again from refreshAdapter.
     */
    private fun setupScreen() {
        if (mRowStop != null && mRowMovement != null) {
            if (mRowStop?.driverStopNoteComments != null)
                mRootView.findViewById<RecyclerView>(R.id.stopNotesList)?.adapter = StringListAdapter(mRowStop?.driverStopNoteComments)

            if (mRowStop?.referenceNumbers != null) {
                mRootView.findViewById<RecyclerView>(R.id.referenceNumbersList)?.adapter = ItemListAdapter(mRowStop?.referenceNumbers)
            }

            if (mRowOrders != null) {
                if (mRowOrders?.freightGroup != null) {
                    mRootView.findViewById<TextView>(R.id.pro_number)?.text = mRowOrders?.freightGroup?.proNumber
                    mRootView.findViewById<TextView>(R.id.pieces)?.text = "${mRowOrders?.freightGroup?.pieces}"
                    // The weight is converted to a float and rounded, so 1234.6 shows as 1235; a
                    // null anywhere in the chain makes the template print "null".
                    mRootView.findViewById<TextView>(R.id.weight)?.text = "${mRowOrders?.freightGroup?.weight?.toFloat()?.roundToInt()}"
                    mRootView.findViewById<TextView>(R.id.spots)?.text = "${mRowOrders?.freightGroup?.spots}"
                    mRootView.findViewById<TextView>(R.id.tvOrderBOL)?.text = mRowOrders?.bol
                    mRootView.findViewById<TextView>(R.id.tvOrderConsigneeRef)?.text = mRowOrders?.consigneeRef
                }
            }

            // A delivery shows where the freight came from, and a pickup shows where it is going.
            // If a stop had both flags set, the pickup block runs second and its values stay on
            // screen.
            if (mRowStop!!.isDelivery) {
                mRootView.findViewById<TextView>(R.id.originDestinationLabel)?.setText(R.string.origin_label)
                mRootView.findViewById<TextView>(R.id.originDestinationName)?.text = mRowStop?.originName
                mRootView.findViewById<TextView>(R.id.originDestinationAddress)?.text = mRowStop?.originAddress
                mRootView.findViewById<TextView>(R.id.originDestinationCSZ)?.text = mRowStop?.originCityStateZip
            }
            if (mRowStop!!.isPickup) {
                mRootView.findViewById<TextView>(R.id.originDestinationLabel)?.setText(R.string.destination_label)
                mRootView.findViewById<TextView>(R.id.originDestinationName)?.text = mRowStop?.destinationName
                mRootView.findViewById<TextView>(R.id.originDestinationAddress)?.text = mRowStop?.destinationAddress
                mRootView.findViewById<TextView>(R.id.originDestinationCSZ)?.text = mRowStop?.destinationCityStateZip
            }

            // Each timestamp uses the same brief military-time format and shows "Pending" until
            // the stop records it.
            if (mRowStop?.actualArrival != null)
                mRootView.findViewById<TextView>(R.id.tvArriveDate)?.text = DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(mRowStop!!.actualArrival)
            else
                mRootView.findViewById<TextView>(R.id.tvArriveDate)?.text = "Pending"

            // Only deliveries have a start step, so every other stop shows "N/A" here.
            if (mRowStop!!.isDelivery) {
                if (mRowStop!!.startedDate != null)
                    mRootView.findViewById<TextView>(R.id.tvStartDate)?.text = DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(mRowStop!!.startedDate)
                else
                    mRootView.findViewById<TextView>(R.id.tvStartDate)?.text = "Pending"
            } else
                mRootView.findViewById<TextView>(R.id.tvStartDate)?.text = "N/A"


            if (mRowStop?.completedDate != null)
                mRootView.findViewById<TextView>(R.id.tvCompleteDate)?.text = DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(mRowStop!!.completedDate)
            else
                mRootView.findViewById<TextView>(R.id.tvCompleteDate)?.text = "Pending"

            if (mRowStop?.actualDeparture != null)
                mRootView.findViewById<TextView>(R.id.tvDepartDate)?.text = DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(mRowStop!!.actualDeparture)
            else
                mRootView.findViewById<TextView>(R.id.tvDepartDate)?.text = "Pending"
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_bill_of_lading, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Debug output only: it logs the stop state that drives the visibility rules below.
        var msg = "BillOfLadingFragment.onPrepareOptionsMenu: mRowStop: [$mRowStop]; "
        if (mRowStop != null)
            msg += """canFail: [${mRowStop?.canFail()}], 
                isDelivery: [${mRowStop?.isDelivery}], 
                canStart: [${mRowStop?.canStart()}]; 
                canComplete: [${mRowStop?.canComplete()}].""".trimIndent()

        Log.d(Util.getTag(), msg)

        // Hide all menu items except the freight photo option if
        // mRowMovement is not in progress.
        val skipRouteCheck = mRowMovement?.status != "P"
        if (skipRouteCheck) {
            Log.d(Util.getTag(), "BillOfLadingFragment.onPrepareOptionsMenu: mRowMovement not in progress, hiding all options.")
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                val showItem = when (item.itemId) {
                    R.id.action_freight_photo -> hasLTLFreightPhotos()
                    else -> false
                }

                item.isVisible = showItem
            }

            return
        }

        // Items are re-enabled on each preparation because the selection handlers disable them on
        // tap; invalidating the menu makes them usable again.
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.isEnabled = true
            when (item.itemId) {
                // When mRowStop is null these let-blocks are skipped, so those items keep whatever
                // visibility they already had.
                R.id.action_accept_offer, R.id.action_decline_offer -> mRowStop?.let { stop -> item.isVisible = stop.isOffered }
                R.id.action_complete_delivery -> mRowStop?.let { stop -> item.isVisible = stop.isDelivery && stop.canComplete() }
                R.id.action_documents -> item.isVisible = getLTLRetroactiveImagesStatus()
                R.id.action_edit -> mRowStop?.let { stop -> item.isVisible = stop.canComplete() && stop.isPickup }
                R.id.action_freight_photo -> item.isVisible = hasLTLFreightPhotos()
                R.id.action_report_service_failure -> mRowStop?.let { stop -> item.isVisible = stop.canFail() }
                R.id.action_start_delivery -> mRowStop?.let { stop -> item.isVisible = stop.isDelivery && stop.canStart() }
                else -> {
                }
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemID = item.itemId

        // With no stop, no action can run, so the selection is reported as unhandled.
        if (mRowStop == null)
            return false

        return when (itemID) {
            R.id.action_accept_offer -> {
                if (Util.isNetworkConnected(activity)) {
                    item.isEnabled = false

                    // The report carries the host activity's current latitude, longitude and GPS
                    // accuracy, so the host must be an LmeDriverActivity. update is then called
                    // with the same stop id and position.
                    val stopReport = RowDriverStopReport(mRowStop?.id, (activity as LmeDriverActivity?)!!.getLatitude(), (activity as LmeDriverActivity?)!!.getLongitude(), (activity as LmeDriverActivity?)!!.getGPSAccuracy())
                    stopReport.update(mRowStop?.id, (activity as LmeDriverActivity?)!!.getLatitude(), (activity as LmeDriverActivity?)!!.getLongitude(), (activity as LmeDriverActivity?)!!.getGPSAccuracy())
                    LTLDispatchServices.acceptOffer(activity, stopReport, null, false)
                    // Leaves this screen right after the offer call is made and returns to the
                    // refreshed assignment list.
                    Utility.returnToAssignmentListWithRefresh(activity)
                } else {
                    Util.showDialogError(activity, """Cannot accept offered stops unless connected to a network.Please check your phone's wireless signal.""")
                    (activity as LmeDriverActivity?)!!.updateOfflineIndicator()
                    // Returns false from the whole method, so the true below is reached only on
                    // the connected path.
                    return false
                }

                true
            }

            R.id.action_complete_delivery -> {
                item.isEnabled = false
                val completeDeliveryIntent = Intent(activity, ConfirmationActivity::class.java)
                // confirm_type selects the confirmation flow: this fragment sends START_DELIVERY for
                // start, COMPLETE_DELIVERY for complete, COMPLETE_PICKUP for edit and SERVICE_FAILURE
                // for service failure.
                completeDeliveryIntent.putExtra("confirm_type", ConfirmationFragment.COMPLETE_DELIVERY)
                completeDeliveryIntent.putExtra(ARG_STOP, mRowStop)
                startActivity(completeDeliveryIntent)

                true
            } // End case: action_complete_delivery

            R.id.action_decline_offer -> {
                if (Util.isNetworkConnected(activity)) {
                    item.isEnabled = false
                    val stopReport = RowDriverStopReport(mRowStop?.id, (activity as LmeDriverActivity?)!!.getLatitude(), (activity as LmeDriverActivity?)!!.getLongitude(), (activity as LmeDriverActivity?)!!.getGPSAccuracy())
                    stopReport.update(mRowStop?.id, (activity as LmeDriverActivity?)!!.getLatitude(), (activity as LmeDriverActivity?)!!.getLongitude(), (activity as LmeDriverActivity?)!!.getGPSAccuracy())
                    LTLDispatchServices.declineOffer(activity, stopReport, null, false)
                    Utility.returnToAssignmentListWithRefresh(activity)

                    true
                } else {
                    Util.showDialogError(activity, """Cannot decline offered stops unless connected to a network.Please check your phone's wireless signal.""")
                    (activity as LmeDriverActivity?)!!.updateOfflineIndicator()

                    false
                }
            } // End case: action_decline_offer

            R.id.action_documents -> {
                // The document screen receives only the stop id, under the key "stopID".
                val docIntent = Intent(activity, CreateLTLDocumentActivity::class.java)
                docIntent.putExtra("stopID", mRowStop?.id)
                startActivity(docIntent)
                true
            }

            R.id.action_edit -> {
                item.isEnabled = false
                val stopStatusChange = Intent(activity, ConfirmationActivity::class.java)
                // Unlike the other confirmation flows, edit also passes the movement and the order
                // along with the stop.
                stopStatusChange.putExtra("confirm_type", ConfirmationFragment.COMPLETE_PICKUP)
                stopStatusChange.putExtra(ARG_STOP, mRowStop)
                stopStatusChange.putExtra(ARG_MOVEMENT, mRowMovement)
                stopStatusChange.putExtra(ARG_ORDER, mRowOrders)
                startActivity(stopStatusChange)
                true
            }

            R.id.action_freight_photo -> {
                showCaptureOrSelectFreightPhotoDialog()
                true
            }

            R.id.action_report_service_failure -> {
                item.isEnabled = false
                val cancelDeliveryPickupSteps = Intent(activity, ConfirmationActivity::class.java)
                cancelDeliveryPickupSteps.putExtra("confirm_type", ConfirmationFragment.SERVICE_FAILURE)
                cancelDeliveryPickupSteps.putExtra(ARG_STOP, mRowStop)
                startActivity(cancelDeliveryPickupSteps)

                true
            } // End case: action_report_service_failure

            R.id.action_start_delivery -> {
                item.isEnabled = false
                val startDeliveryIntent = Intent(activity, ConfirmationActivity::class.java)
                startDeliveryIntent.putExtra("confirm_type", ConfirmationFragment.START_DELIVERY)
                startDeliveryIntent.putExtra(ARG_STOP, mRowStop)
                startActivity(startDeliveryIntent)

                true
            } // End case: action_start_delivery

            else -> {
                // The superclass result is ignored; unknown items are always reported as
                // unhandled.
                super.onOptionsItemSelected(item)
                false
            }
        }
    }

    /**
     * Returns true only when meta has hasLTLRetroactiveImages set to true and the stop is either
     * "Completed" or cleared. A null meta or a null stop is logged and yields false.
     */
    private fun getLTLRetroactiveImagesStatus(): Boolean {
        var hasLTLRetroactiveImages = false
        if (meta != null) {
            if (meta?.containsKey("hasLTLRetroactiveImages") == true && meta?.getBoolean("hasLTLRetroactiveImages", false) == true) {
                if (mRowStop != null) {
                    val stopStatus = mRowStop?.getLTLStopStatus()
                    //show button if stop is complete or the delivery is cleared
                    if (stopStatus == "Completed" || mRowStop?.isCleared == true) {
                        hasLTLRetroactiveImages = true
                    }
                } else {
                    Log.e(Util.getTag(), "RowStop NULL, cannot determine LTL Retroactive Images.")
                }
            }
        } else {
            Log.e(Util.getTag(), "META NULL, cannot determine LTL Retroactive Images.")
        }
        return hasLTLRetroactiveImages
    }

    /**
     * Depends only on the meta flag, not on the stop, so the freight photo action can show even
     * when the movement is not in progress.
     */
    private fun hasLTLFreightPhotos(): Boolean {
        var hasLTLFreightPhotos = false
        if (meta != null) {
            if (meta?.containsKey("hasLTLFreightPhotos") == true && meta?.getBoolean("hasLTLFreightPhotos", false) == true) {
                hasLTLFreightPhotos = true
            }
        } else {
            Log.e(Util.getTag(), "META NULL, cannot determine LTL Freight Photos.")
        }
        return hasLTLFreightPhotos
    }

    /**
     * Does nothing if no installed app handles ACTION_IMAGE_CAPTURE or the output file cannot be
     * created. Otherwise the camera writes the full image to a content URI from the FileProvider
     * whose authority is the package name plus ".provider". For that reason the camera result is
     * read from currentFreightPhotoPath and not from the returned Intent.
     */
    private fun dispatchTakeFreightPhotoIntent() {
        activity?.let { fragmentActivity ->
            var photoFile: File? = null

            // Ensure that there's a camera activity to handle the intent
            val packageManager = fragmentActivity.packageManager
            packageManager?.let { pm ->
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
                    takePictureIntent.resolveActivity(pm)?.also {

                        // Create the File where the photo should go
                        try {
                            // Casting the activity means this flow works only inside an
                            // LmeDriverActivity; an IOException from file creation is logged and
                            // leaves photoFile null.
                            val freightPhotoUtil = FreightPhotoUtilK(fragmentActivity as LmeDriverActivity)
                            photoFile = freightPhotoUtil.createFreightPhotoFile()
                        } catch (ex: IOException) {
                            // Error occurred while creating the File
                            Log.e(Util.getTag(), "Unable to create temporary file for Freight Photo", ex)
                        }
                        // Continue only if the File was successfully created
                        photoFile?.also { file ->
                            currentFreightPhotoPath = file.absolutePath
                            val photoURI = FileProvider.getUriForFile(fragmentActivity, "${fragmentActivity.packageName}.provider", file)

                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO_FOR_FREIGHT)
                        }
                    }
                }
            }
        }
    }

    /**
     * Reuses the attachment dialog layout but always hides its file button. The capture button is
     * hidden on devices that report no camera, so only gallery selection remains there.
     */
    private fun showCaptureOrSelectFreightPhotoDialog() {
        val builder = AlertDialog.Builder(requireContext(), R.style.McLeod_Dialogs)
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.attachment_dialog, null)
        builder.setTitle("Select Document")
        builder.setCancelable(true)
        builder.setView(view)

        val btnCaptureImage = view.findViewById<View>(R.id.btnCaptureImage) as Button
        val btnSelectImage = view.findViewById<View>(R.id.btnSelectImage) as Button
        val btnSelectFile: View = view.findViewById(R.id.btnSelectFile)
        btnSelectFile.visibility = View.GONE

        //hide take photo button if device doesn't have a camera
        if (!requireContext().packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
            btnCaptureImage.visibility = View.GONE
        else {
            btnCaptureImage.setOnClickListener {
                dispatchTakeFreightPhotoIntent()
                // The dialog closes once the camera intent has been launched, or right away if the
                // camera flow bailed out.
                mDialog?.dismiss()
            }
        }

        btnSelectImage.setOnClickListener {
            val intent = Intent().apply {
                type = "image/*"
                action = Intent.ACTION_GET_CONTENT
            }
            // The chosen image comes back to onActivityResult under
            // REQUEST_GALLERY_FOR_FREIGHT_PHOTO.
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_GALLERY_FOR_FREIGHT_PHOTO)
            mDialog?.dismiss()
        }

        // mDialog is assigned before show, so the listeners, which read it at click time, dismiss
        // this dialog.
        mDialog = builder.create()
        mDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // do NOT call down to super()

        if (requestCode == REQUEST_TAKE_PHOTO_FOR_FREIGHT && resultCode == Activity.RESULT_OK) {
            // The pair lets the upload go ahead only when both meta and its driver are non-null,
            // and destructuring keeps the driver. The photo file is decoded and sent on the IO
            // scope, and the progress dialog is dismissed only after sendImageAsync completes. A
            // cancelled camera (any result other than RESULT_OK) uploads nothing.
            listOf(meta, meta?.driver).takeIf { it.none { it == null } }?.filterNotNull()
                    ?.let { (_, driver) ->
                        tmsIODispatcher.launch {
                            mProgress?.showAsync()

                            val freightPhotoUtil = FreightPhotoUtilK(requireActivity() as LmeDriverActivity)
                            freightPhotoUtil.sendImageAsync(driver as RowDriver, mRowStop?.id, File(currentFreightPhotoPath).toBitmap()).await()

                            mProgress?.dismissAsync()
                        }
                    }
        }

        if (requestCode == REQUEST_GALLERY_FOR_FREIGHT_PHOTO && resultCode == Activity.RESULT_OK) {
            if (data != null && data.data != null) {
                val imageUri = data.data!!

                listOf(meta, meta?.driver).takeIf { it.none { it == null } }?.filterNotNull()
                        ?.let { (_, driver) ->
                            val bitmap = Util.resolveUriToBitmap(requireContext(), imageUri)
                            tmsIODispatcher.launch {
                                mProgress?.showAsync()

                                val freightPhotoUtil = FreightPhotoUtilK(requireActivity() as LmeDriverActivity)
                                freightPhotoUtil.sendImageAsync(driver as RowDriver, mRowStop?.id, bitmap).await()

                                mProgress?.dismissAsync()
                            }
                        }
            }
        }
    }


    /**
     * Replaces the movement and, if a stop was already shown, looks the stop up again by its id in
     * the new movement so the screen reflects the new data. A null movement leaves the stop as it
     * was.
     */
    fun setRowMovement(currentMovement: RowMovement?) {
        mRowMovement = currentMovement
        if (mRowMovement != null) {
            if (mRowStop != null) {
                mRowStop = mRowMovement?.getStopById(mRowStop?.id)
            }
        }
    }

    /**
     * Does nothing while detached. Otherwise it redraws the views and invalidates the menu, which
     * makes onPrepareOptionsMenu reapply the visibility rules.
     */
    fun refreshAdapter() {
        if (activity != null) {
            setupScreen()

            activity?.invalidateOptionsMenu()
        }
    }


    // region - Job/Coroutine Components

    private val job = SupervisorJob()
    /**
     * A SupervisorJob keeps one failed upload from cancelling other coroutines in this scope.
     */
    private val tmsIODispatcher = CoroutineScope(Dispatchers.IO + job)

    override fun onDestroy() {
        // Cancelling the job stops any upload still running once the fragment is destroyed.
        job.cancel()
        super.onDestroy()
    }

    // endregion

}
