/*
 * Runs the document-capture screen for a load. The user builds doctype sections of page images
 * from the Gallero scanner, the device gallery or the camera, then sends them to the server. The
 * section list lives in doctypeSectionList. serializeSectionList mirrors it to shared preferences
 * before the screen hands off to another activity, and deserializeSectionList restores it in
 * onCreate, where any incoming imageMetadataList extra is merged back in by section UUID. Other
 * one-shot hand-offs across activity results also go through preference keys, such as the target
 * section UUID and the camera output path. On send, each doctype section becomes one TIFF posted
 * under /images and each freight photo is PUT on its own. The confirmation numbers and failure
 * counts collected along the way drive the feedback dialog and messages.
 */
package com.tms.android.imaging

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SimpleAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView

import com.tms.android.R
import com.tms.android.adapters.DoctypeSectionListAdapter
import com.tms.android.adapters.DoctypeSectionListAdapter.DoctypeSection
import com.tms.android.adapters.DoctypeSectionListAdapter.Page
import com.tms.android.arrivedepart.ArriveDepartUtil
import com.tms.android.general.LmeActivityK
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.DataFormatter
import com.tms.android.lib.FileUtil
import com.tms.android.lib.ImageUtil
import com.tms.android.lib.ImageUtilK
import com.tms.android.lib.NotificationUtil
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.Util
import com.tms.android.lib.fireEvent
import com.tms.android.mc.DriverMessageListActivity
import com.tms.android.mc.McMessageUtil
import com.tms.android.models.DocumentType
import com.tms.android.models.RowMovement
import com.tms.android.models.RowOrders
import com.tms.android.models.RowStop
import com.tms.android.models.RowUsers
import com.tms.android.models.TableRow
import com.tms.android.parsers.OneRingParser

import io.gallero.sdk.GalleroSDK
import io.gallero.sdk.GalleroSDKInitializer
import io.gallero.sdk.core.contourdetector.DetectionResult

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.apache.commons.io.IOUtils

@Suppress("DEPRECATION")
class CreateImageActivity_NewUI : LmeActivityK() {
    internal val mTiffDPI = 300
    internal var mProgressDialog: TmsProgressDialog? = null
    /**
     * Flat list of every page's metadata across all sections. initializeImageMetadata rebuilds it
     * before each hand-off, and it travels to the next activity as the "imageMetadataList" extra.
     */
    private var imageMetadataList: ArrayList<ImageMetadata>? = ArrayList()
    private var mChooseExistingDialog: AlertDialog? = null
    private var mCaptureOrSelectDialog: AlertDialog? = null
    internal var mCurrentUser: RowUsers? = null
    /**
     * Set once in onCreate and passed as the date to saveBitmapToUri for every image saved in this
     * session. The current time is used only when it is null.
     */
    private var current_DAY: Date? = null
    /**
     * Pairs of server confirmation number and doctype, one per TIFF that sendImageTask gets
     * accepted. It is cleared at the start of each send and read by giveFeedbackDialog,
     * getFeedbackNotification and getFeedbackMessage.
     */
    private val confNoList = ArrayList<Pair<String, DocumentType>>()
    internal var parentRowType: String? = null
    internal var parentRowId: String? = null
    internal var parentRowMovement: RowMovement? = null
    private var parentRowStop: RowStop? = null
    private var parentRowLocationName: String? = null
    private var parentRowMoveId: String? = null
    internal var startingDocType: String? = null
    var typeAdapter: ArrayAdapter<DocumentType>? = null
    private var isNewSession: Boolean = false
    /**
     * File.mkdirs returns true only when it actually created the directory, so this is false when
     * the folder already existed as well as when creation failed.
     */
    private var galleRoFolderIsPresent = false
    /**
     * Reset to zero at the start of each send. sendFreightPhotoAsync and sendImageTask increment
     * it for each rejected upload, and giveFeedbackDialog compares it with numImagesTotal.
     */
    private var numImagesFailed: Int = 0
    var mDoctypeSectionListAdapter: DoctypeSectionListAdapter? = null
    /**
     * Backing list shared with DoctypeSectionListAdapter. After loadMetadataIntoSectionList, each
     * section's pages end with a blank Page(null) that stands for "add a photo", which is why page
     * and photo counts subtract one.
     */
    private var doctypeSectionList: MutableList<DoctypeSection>? = null

    /**
     * Empty move state
     */
    internal var isEmptyLoad = false
    /**
     * Copied from the row meta flag "hasEmptyLoadDocuments". It gates whether previous orders are
     * fetched for an empty move.
     */
    private var hasEmptyLoadDocuments = false
    /**
     * Previous order chosen for an empty move. It defaults to the first order fetched and changes
     * with the spinner. When it is non-empty and isEmptyLoad is true, uploads post against it
     * instead of parentRowId.
     */
    internal var emptyMoveOrderNumber: String? = null
    /**
     * Rows for the empty-move spinner. Each map holds "id" (the order number) and "body" (the
     * consignee location name, with the brief arrival time in parentheses when known).
     */
    private val listOrdersAdapter = mutableListOf<MutableMap<String, String>>() // Order ID and Address, Datetime
    var emptyMoveSpinAdapter: SimpleAdapter? = null
    internal lateinit var mContext: Context
    /**
     * Count of uploads attempted in the current send: one per freight photo and one per compiled
     * TIFF. Used in the feedback wording.
     */
    internal var numImagesTotal: Int = 0

    internal var galleroSDK: GalleroSDK? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(Util.getTag(), "onCreate() called with: savedInstanceState = [$savedInstanceState]")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_doctype_sectioned_activity, false, "D")
        mContext = this@CreateImageActivity_NewUI
        current_DAY = Calendar.getInstance().time

        // Every extra is optional, and absent keys leave the matching field null or false. When
        // the order id key is present but its value is null, parentRowId becomes an empty string
        // rather than null.
        intent.extras?.let { extras ->
            if (extras.containsKey(ARG_ROW_MOVEMENT)) {
                parentRowMovement = extras.getSerializable(ARG_ROW_MOVEMENT) as? RowMovement
            }
            if (extras.containsKey(ARG_ROW_STOP)) {
                parentRowStop = extras.getSerializable(ARG_ROW_STOP) as? RowStop
            }
            if (extras.containsKey(ARG_TYPE)) {
                parentRowType = extras.getString(ARG_TYPE)
            }
            if (extras.containsKey(ARG_ORDER_ID)) {
                parentRowId = extras.getString(ARG_ORDER_ID) ?: ""
            }
            if (extras.containsKey(ARG_MOVE_ID)) {
                parentRowMoveId = extras.getString(ARG_MOVE_ID)
            }
            if (extras.containsKey(ARG_LOCATION_NAME)) {
                parentRowLocationName = extras.getString(ARG_LOCATION_NAME)
            }
            if (extras.containsKey(ARG_NEW_SESSION)) {
                isNewSession = extras.getBoolean(ARG_NEW_SESSION)
            }
            if (extras.containsKey(ARG_STARTING_DOCTYPE)) {
                startingDocType = extras.getString(ARG_STARTING_DOCTYPE)
            }
        }

        // The title falls back to "Capture Image" only when no order id key was passed; an empty
        // id still produces "Load ".
        title = if (parentRowId != null) "Load $parentRowId" else "Capture Image"

        // Legacy capture takes over only when the preference selects it and both an order id and a
        // row type arrived. Only type, order id and move id are forwarded. This screen finishes so
        // it is not left on the back stack.
        if (shouldUseLegacyImageCapture() && parentRowId != null && parentRowType != null) {
            Intent(this@CreateImageActivity_NewUI, CreateImageActivity_Legacy().javaClass).also { intent ->
                intent.putExtra(ARG_TYPE, parentRowType)
                intent.putExtra(ARG_ORDER_ID, parentRowId)
                intent.putExtra(ARG_MOVE_ID, parentRowMoveId)
                startActivity(intent)
            }
            finish()
            return
        }

        /* Start a brand new capture session. Destroy prior data. */
        if (isNewSession) {
            Log.d(Util.getTag(), "Starting new session by clearing all prior shared prefs.")
            // Each key is removed with its own editor. Together they drop the saved sections, the
            // pending gallery and camera section UUIDs, the camera output path and the empty-move
            // spinner position, so nothing from an earlier session is restored below.
            PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI).apply {
                edit().remove(PREFS_SECTION_LIST_SERIALIZED).apply()
                edit().remove(PREFS_SELECT_GALLERY_SECTION_UUID).apply()
                edit().remove(PREFS_TAKE_FREIGHT_PHOTO_SECTION_UUID).apply()
                edit().remove(PREFS_TAKE_FREIGHT_PHOTO_PATH).apply()
                edit().remove("emptyMoveSpinnerPos").apply()
            }
            // Cleared so the same flag is not acted on again within this instance.
            isNewSession = false
        }

        /*
         * Layout setup.
         * Pull prior state from prefs into RecyclerView if we're coming from gallery select activity.
         */
        deserializeSectionList()
        if (doctypeSectionList == null) {
            doctypeSectionList = ArrayList()
        }

        intent.extras?.let { extras ->
            if (extras.containsKey("imageMetadataList")) {
                // The incoming list is the whole flattened page set, not just new pages. That is
                // why loadMetadataIntoSectionList clears every section's pages and rebuilds them
                // from it.
                imageMetadataList = extras.getSerializable("imageMetadataList") as ArrayList<ImageMetadata>
                imageMetadataList?.let { loadMetadataIntoSectionList(it) }
            }
        }

        /* Clean up any zombie sections we might have left (e.g. canceled sessions w/ zero pages) */
        var sectionToDelete: DoctypeSection? = null
        // A section counts as empty when its pages list is null or has no entries; a section
        // holding only the blank add-a-photo page is not empty here. When several sections are
        // empty, the last one found is the one removed.
        doctypeSectionList?.iterator()?.forEach { doctypeSection ->
            if ((doctypeSection.pages?.size ?: 0) == 0) {
                sectionToDelete = doctypeSection
            }
        }
        sectionToDelete?.let {
            doctypeSectionList?.remove(it)
        }

        // The adapter receives the same list instance, so later edits to doctypeSectionList appear
        // after notifyDataSetChanged, unless the adapter is rebuilt as removeSection does.
        mDoctypeSectionListAdapter = DoctypeSectionListAdapter(this@CreateImageActivity_NewUI, doctypeSectionList)
        findViewById<RecyclerView>(R.id.sectionRecyclerView)?.adapter = mDoctypeSectionListAdapter

        mCurrentUser = RowUsers.getCurrentUser()

        /* Make the root gallero dir if not already */
        galleRoFolderIsPresent = File(
                getExternalFilesDir(FileUtil.DIR_DOCUMENTS),
                FileUtil.DIR_GALLERO).mkdirs()

        // A null section UUID tells the dialog and the later handlers to create a new section.
        // Only drivers produce the analytics event.
        findViewById<ImageButton>(R.id.addDoctypeSectionButton)?.setOnClickListener {
            Log.d(Util.getTag(), "Section ADD clicked")
            RowUsers.getCurrentUser()?.also { user -> if (user.isDriver) fireEvent("CaptureImageAddSection") }
            showCaptureOrSelectDialog(null)
        }

        val mPageCountHeader = findViewById<TextView>(R.id.pageCountHeader)
        // Counts photos only; the blank page at the end of each section is excluded by
        // pageCountAcrossDoctypes.
        mPageCountHeader.text = pageCountAcrossDoctypes().toString()

        /* Prompt for a capture immediately if no pages have been added yet  */
        if (pageCountAcrossDoctypes() == 0) {
            // Reuses the add button's own handler, so an automatic prompt also fires the driver
            // analytics event exactly as a manual tap would.
            findViewById<ImageButton>(R.id.addDoctypeSectionButton).callOnClick()
        }

        // Shown by sendImagesForEachDoctype and also handed to ImageUtil.compileAndSendTiff.
        mProgressDialog = TmsProgressDialog(this@CreateImageActivity_NewUI, "Encoding and sending images...")

        // The adapter starts empty here. fillImageTypesAsync fills it later, and
        // findDocTypeInAdapterByID looks ids up in it.
        if (typeAdapter == null) {
            typeAdapter = ArrayAdapter(this@CreateImageActivity_NewUI, android.R.layout.simple_spinner_item)
            typeAdapter?.apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                findViewById<Spinner>(R.id.typeSpinner)?.adapter = this
            }
            findViewById<Spinner>(R.id.typeSpinner)?.onItemSelectedListener = TypeSelectedListener()
        }

        /* Load document types and, for an empty move, the trailer's previous orders */
        main.launch {
            // Runs in the main scope, and each suspend call moves to IO itself. The order matters:
            // setupEmptyMoveSpinner returns at once unless handleEmptyLoadAsync has already filled
            // listOrdersAdapter.
            fillImageTypesAsync()
            handleEmptyLoadAsync()
            setupEmptyMoveSpinner()
        }

        // A key cached in preferences is used at once. Otherwise the row meta is fetched on IO and
        // initialization hops back to main. With no key anywhere the user is told the device is
        // not enabled, and galleroSDK stays null.
        val galleroKey = PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI).getString(GALLERO_API_KEY, null)
        galleroKey?.let {
            finishInitWithGalleroKey(it)
        } ?: run {
            io.launch {
                val rowMeta = ContextWrapper.getMeta(this@CreateImageActivity_NewUI, true)
                val key = rowMeta?.getString(GALLERO_API_KEY)
                key?.let {
                    main.launch {
                        finishInitWithGalleroKey(key)
                    }
                } ?: run {
                    main.launch {
                        Util.showDialogInfo(this@CreateImageActivity_NewUI, "This device is not enabled to use DocuSnap. (Missing API Key)")
                    }
                }
            }
        }
    }

    /**
     * Determines whether this is an empty move and, when empty load documents are enabled,
     * loads the trailer's previous orders.
     */
    suspend fun handleEmptyLoadAsync() {
        withContext(Dispatchers.IO) {
            Log.i(Util.getTag(), "CreateImageActivity_NewUI : handleEmptyLoadAsync")

            // Returns without touching isEmptyLoad when the meta or the parent movement is
            // missing.
            val rowMeta = ContextWrapper.getMeta(mContext, false)
            if (rowMeta == null) return@withContext
            if (parentRowMovement == null) return@withContext

            // An empty move is any movement not marked loaded.
            isEmptyLoad = !parentRowMovement!!.isLoaded
            hasEmptyLoadDocuments = rowMeta.getBoolean("hasEmptyLoadDocuments", false)

            // The cutoff for previous orders is the stop's actual arrival. When that is absent or
            // cannot be converted, the current time is used, through a different formatter.
            var dateStr = DataFormatter.dateXmlConvert(parentRowStop?.actualArrival)
            if (dateStr == null) {
                dateStr = DataFormatter.dateMcMessageXmlConvert(Date()) //take from current
            }

            // Both the meta flag and an unloaded movement are required. Otherwise no orders are
            // fetched and the spinner stays hidden.
            if (hasEmptyLoadDocuments && isEmptyLoad) {
                getEmptyMoveListAsync(parentRowMovement!!, dateStr)
            }
        }
    }

    /**
     * Sums pages.size - 1 per section to skip the blank add-a-photo page. For example, sections
     * with 4 and 2 pages give 3 + 1 = 4 photos. A section whose pages list is null adds nothing.
     */
    private fun pageCountAcrossDoctypes() : Int {
        var result = 0
        if (doctypeSectionList == null || doctypeSectionList?.size == 0) return 0
        doctypeSectionList?.let { docTypeSections ->
            docTypeSections.iterator().forEach { doctypeSection ->
                doctypeSection.pages?.let { pages ->
                    result += pages.size - 1
                }
            }
        }
        return result
    }

    private fun loadMetadataIntoSectionList(metadataList: ArrayList<ImageMetadata>) {
        // Only the pages are cleared, not the sections, so every section keeps its uuid, doctype
        // and freightPhoto flag while its contents are replaced.
        doctypeSectionList?.let {
            it.iterator().forEach { doctypeSection ->
                doctypeSection.pages?.clear()
            }
        }

        metadataList.iterator().forEach { metadata ->
            var doctypeSection: DoctypeSection? = null
            val searchUUID = metadata.doctypeSectionUUID

            // The error dialog finishes the screen only when tapped; the loop carries on to the
            // lookup below in the meantime.
            if (searchUUID == null) {
                Log.e(Util.getTag(), "Data serialization error: null uuid")
                Util.showDialogError(this@CreateImageActivity_NewUI,
                        "A data error occurred. Unable to continue (null doctype UUID).",
                        DialogInterface.OnClickListener { _, _ ->
                            finish()
                        })
            }

            // UUIDs match ignoring case. If more than one section matched, the later one would
            // win.
            doctypeSectionList?.iterator()?.forEach { section ->
                if (section.uuid.equals(searchUUID, ignoreCase = true)) {
                    doctypeSection = section
                }
            }

            // Metadata whose section is not found is shown as an error and otherwise dropped,
            // since the apply below is skipped for a null section.
            if (doctypeSection == null) {
                Log.e(Util.getTag(), "Data serialization error: unable to find doctype section for uuid $searchUUID")
                Util.showDialogInfo(this@CreateImageActivity_NewUI,
                        "A data error occurred. Unable to continue (bad doctype UUID).",
                        DialogInterface.OnClickListener { _, _ ->
                            finish()
                        })
            }
            // A pages list is created when the section has none, so the page is never lost for
            // that reason.
            doctypeSection?.apply {
                if (pages != null) {
                    val page = Page(metadata)
                    pages?.add(page)
                } else {
                    pages = ArrayList<Page>()
                    pages?.add(Page(metadata))
                }
            }
        }

        /* Add a blank at the end of each doctype section to signify "add a photo" */
        doctypeSectionList?.iterator()?.forEach { section ->
            section.pages?.add(Page(null))
        }
        mDoctypeSectionListAdapter?.notifyDataSetChanged()
    }

    private fun shouldUseLegacyImageCapture(): Boolean {
        // Unless the stored choice is exactly "L" (case-sensitive), the advanced Gallero path is
        // used; the default is DOC_IMAGING_ADVANCED.
        val desiredTech = PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI).getString(DOC_IMAGING_TECH_CHOICE_KEY, DOC_IMAGING_ADVANCED)
        return desiredTech.equals(DOC_IMAGING_LEGACY, ignoreCase = false)
    }

    fun finishInitWithGalleroKey(apiKey: String) {
        // The stored key may contain literal backslash-n pairs, and these are turned into real
        // line breaks before licensing. The SDK instance is created only after licensing succeeds.
        try {
            // Initialize the Gallero GalleroSDK with your license key (provided to you by Gallero):
            GalleroSDKInitializer()
                    .license(application, apiKey.replace("\\n", "\n"))
                    .initialize(application)

            // Initialize the Gallero GalleroSDK instance:
            galleroSDK = GalleroSDK(this@CreateImageActivity_NewUI)
        } catch (e: Exception) {
            Log.e(Util.getTag(), "CreateImageActivity: Unable to initialize Gallero! License key expired?", e)
            // Any failure drops the cached key with a synchronous commit, so the next attempt
            // refetches it from the row meta instead of reusing it.
            PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI).edit().let { editor ->
                editor.remove(GALLERO_API_KEY)
                editor.commit()
            }
            // Yes fetches the meta again on IO and retries this method on main. When no key comes
            // back, nothing further happens. No closes the screen.
            Util.showDialogYesNo(
                    this@CreateImageActivity_NewUI,
                    "Unable to Initialize Camera. Try to refresh license key?",
                    DialogInterface.OnClickListener { _, _ ->
                        io.launch {
                            ContextWrapper.getMeta(this@CreateImageActivity_NewUI, true)?.getString(GALLERO_API_KEY)?.let { key ->
                                main.launch {
                                    finishInitWithGalleroKey(key)
                                }
                            }
                        }
                    },
                    DialogInterface.OnClickListener { _, _ ->
                        finish()
                    })
        }
    }

    /**
     * Shorthand that supplies this activity as the context for the top-level fireEvent.
     */
    private fun fireEvent(event: String, bundle: Bundle? = null) = fireEvent(this, event, bundle)

    /**
     * Linear scan of the type adapter by id. An item with a null id is compared as "N0-MATCH". A
     * null id or no match returns null; for example, an unknown startingDocType yields a section
     * with no doctype.
     */
    internal fun findDocTypeInAdapterByID(id: String?) : DocumentType? {
        if (id == null) return null
        typeAdapter?.let { adapter ->
            for (i in 0 until adapter.count) {
                val currentId = adapter.getItem(i)?.id ?: "N0-MATCH"
                if (id == currentId) {
                    return adapter.getItem(i)
                }
            }
        }
        return null
    }

    private fun addImageUsingGalleroCapture(doctypeSectionUUID: String?) {
        // A null UUID means a new section. It takes startingDocType when that id is in the type
        // adapter, and startingDocType is then cleared so only the first new section gets the
        // preset.
        var uuid = doctypeSectionUUID
        if (uuid == null) {
            val createdSection = DoctypeSection(findDocTypeInAdapterByID(startingDocType), null, false)
            uuid = createdSection.uuid
            doctypeSectionList?.add(createdSection)
            startingDocType = null
        }

        // The flattened list must reflect the current sections, because it is what GalleRoActivity
        // receives. Serializing next lets onCreate restore the sections, the new one included,
        // when this screen comes back.
        initializeImageMetadata()

        /* Serialize (shared prefs) metadata before view leaves scope and onDestroy is called */
        serializeSectionList()
        // GalleRoActivity receives the flattened metadata plus the target section UUID, and the
        // row context is passed through unchanged.
        Intent(this@CreateImageActivity_NewUI, GalleRoActivity::class.java).let { intent ->
            val bundle = Bundle()
            bundle.putSerializable("imageMetadataList", imageMetadataList)
            bundle.putString(ARG_TYPE, parentRowType)
            bundle.putString(ARG_ORDER_ID, parentRowId)
            bundle.putString(ARG_MOVE_ID, parentRowMoveId)
            bundle.putString(ARG_LOCATION_NAME, parentRowLocationName)
            bundle.putBoolean("CreateImageActivity_NewUI", true)
            bundle.putString("doctypeSectionUUID", uuid)
            intent.putExtra(ARG_ROW_MOVEMENT, parentRowMovement)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    private fun initializeImageMetadata() {
        // Rebuilt from scratch, in section order then page order. The blank Page(null) slots are
        // skipped because they carry no metadata.
        imageMetadataList = ArrayList()
        doctypeSectionList?.iterator()?.forEach{ section ->
            section.pages?.let { pages  ->
                pages.iterator()?.forEach{ page ->
                    page.metadata?.let { metadata ->
                        imageMetadataList?.add(metadata)
                    }
                }
            }
        }
    }

    fun addImageUsingGallerySelect(context: Context, selectedBitmap: Bitmap, storedImageUri: Uri?) {
        // The bitmap is rotated as required for the stored URI, then cropped and binarized, then
        // scaled, before being saved under the gallero folder in the documents directory.
        var finalBitmap = ImageUtil.rotateImageIfRequired(selectedBitmap, this@CreateImageActivity_NewUI, storedImageUri)
        finalBitmap = scaleTo300DPI(cropAndBinarize(this@CreateImageActivity_NewUI, finalBitmap))
        val filePath: String?
        if (current_DAY != null) {
            filePath = ImageUtilK().saveBitmapToUri(
                    context,
                    finalBitmap,
                    current_DAY!!,
                    File(this.getExternalFilesDir(FileUtil.DIR_DOCUMENTS), FileUtil.DIR_GALLERO)).toString()
        } else {
            filePath = ImageUtilK().saveBitmapToUri(
                    context,
                    finalBitmap,
                    Calendar.getInstance().time,
                    File(this.getExternalFilesDir(FileUtil.DIR_DOCUMENTS), FileUtil.DIR_GALLERO)).toString()
        }

        /* For first gallery select image */
        var uuid: String? = null
        // The section UUID was stored in preferences when the Select button was tapped. It is read
        // once and removed so a later selection does not reuse it.
        val prefs = PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI)
        uuid = prefs.getString(PREFS_SELECT_GALLERY_SECTION_UUID, null)
        prefs.edit().remove(PREFS_SELECT_GALLERY_SECTION_UUID).apply()
        // Same rule as Gallero capture: no stored UUID creates a new section, which consumes
        // startingDocType.
        if (uuid == null) {
            val createdSection = DoctypeSection(findDocTypeInAdapterByID(startingDocType), null, false)
            uuid = createdSection.uuid
            doctypeSectionList?.add(createdSection)
            startingDocType = null
        }

        // Flattening and serializing happen before the new page is appended. The saved section
        // list therefore does not yet hold this page, which travels only in the metadata passed to
        // the preview.
        initializeImageMetadata()

        serializeSectionList()
        val metadata = ImageMetadata().apply {
            this.uri = filePath
            this.flash = false
            // The dimensions fall back to 0 if the processed bitmap is null.
            this.height = finalBitmap?.height ?: 0
            this.width = finalBitmap?.width ?: 0
            this.doctypeSectionUUID = uuid
        }
        imageMetadataList?.add(metadata)
        startPreviewActivity()
    }

    private fun startPreviewActivity() {
        // Hands the flattened metadata and the row context to ImagePreviewActivity. Unlike the
        // freight photo path, this screen is neither finished nor restarted here.
        val bundle = Bundle()
        bundle.putSerializable("imageMetadataList", imageMetadataList)
        bundle.putString(ARG_TYPE, parentRowType)
        bundle.putString(ARG_ORDER_ID, parentRowId)
        bundle.putString(ARG_MOVE_ID, parentRowMoveId)
        bundle.putString(ARG_LOCATION_NAME, parentRowLocationName)
        bundle.putBoolean("CreateImageActivity_NewUI", true)

        Intent(this@CreateImageActivity_NewUI, ImagePreviewActivity::class.java).let { intent ->
            intent.putExtra(ARG_ROW_MOVEMENT, parentRowMovement)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    fun showCaptureOrSelectDialog(doctypeSectionUUID: String?) {
        // Only drivers produce events. A prompt for a section whose doctype is a BOL is logged
        // separately from the general menu.
        RowUsers.getCurrentUser()?.also { currentUser ->
            if (currentUser.isDriver) {
                when {
                    isBolDocType(doctypeSectionUUID) -> fireEvent("CaptureImageBolPrompt")
                    else -> fireEvent("CaptureImageMenu")
                }
            }
        }

        val builder = AlertDialog.Builder(this@CreateImageActivity_NewUI, R.style.McLeod_Dialogs)
        val inflater = LayoutInflater.from(this@CreateImageActivity_NewUI)

        // Null for a new-section prompt, and also for an unknown UUID. Either case is treated as
        // "no known section" below.
        val section = getSectionByUUID(doctypeSectionUUID)

        val view = inflater.inflate(R.layout.attachment_dialog_new_ui, null)
        builder.setTitle("Select Image").setCancelable(true).setView(view)

        val btnCaptureImage = view.findViewById<Button>(R.id.btnCaptureImage)
        val btnSelectImage = view.findViewById<Button>(R.id.btnSelectImage)
        val btnTakeFreightPhoto = view.findViewById<Button>(R.id.btnTakeFreightPhoto)

        view.findViewById<View>(R.id.btnSelectFile).visibility = View.GONE

        /*
         * Checking for a camera before setting up onclick listeners.
         * This became significant when the app began supporting Chrome OS with a keyboard and mouse.
         */
        when {
            // Devices without any camera lose the capture button entirely, so no Gallero capture
            // can be started from them.
            !packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) -> {
                btnCaptureImage.visibility = View.GONE
            }
            else -> {
                btnCaptureImage.setOnClickListener {
                    addImageUsingGalleroCapture(doctypeSectionUUID)
                }
            }
        }

        // Stores the target section UUID (null for a new section) for whichever result handler
        // runs next: addImageUsingGallerySelect or the SELECT_FREIGHT_PHOTO branch.
        btnSelectImage.setOnClickListener {
            PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI).apply {
                edit().putString(PREFS_SELECT_GALLERY_SECTION_UUID, doctypeSectionUUID).apply()
            }

            mCaptureOrSelectDialog?.dismiss()

            /*
             * Select doctype dialog or gallery intent or jump right to freight photos.
             */
            if (hasFreightPhotos()) {
                if (section != null) {
                    when {
                        section.freightPhoto -> {
                            Intent(Intent.ACTION_GET_CONTENT).apply {
                                type = "image/*"
                                startActivityForResult(Intent.createChooser(this, "Select Freight Photo"), SELECT_FREIGHT_PHOTO)
                            }
                        }
                        else -> {
                            Intent(Intent.ACTION_GET_CONTENT).apply {
                                type = "image/*"
                                startActivityForResult(Intent.createChooser(this, "Select Document"), SELECT_DOCUMENT)
                            }
                        }
                    }
                } else {
                    showChooseExistingDialog()
                }
            } else {
                Intent(Intent.ACTION_GET_CONTENT).apply {
                    type = "image/*"
                    startActivityForResult(Intent.createChooser(this, "Select Document"), SELECT_DOCUMENT)
                }
            }
        }

        // The freight photo button appears only when freight photos are supported and no starting
        // doctype was preset.
        if (hasFreightPhotos() && null == startingDocType) {
            btnTakeFreightPhoto.setOnClickListener {
                captureFreightPhoto(doctypeSectionUUID)
            }

            /* When the prompt was specific to a section, only show the correct button */
            if (section != null) {
                when {
                    section.freightPhoto -> btnCaptureImage.visibility = View.GONE
                    else -> btnTakeFreightPhoto.visibility = View.GONE
                }
            }
        } else {
            btnTakeFreightPhoto.visibility = View.GONE
        }
        
        // Kept in a field so the select handler and onActivityResult can dismiss it.
        mCaptureOrSelectDialog = builder.create()
        mCaptureOrSelectDialog?.show()
    }

    /**
     * We didn't know what the image was going to be when getting from the device gallery, so
     * we'll ask the driver now.
     */
    private fun showChooseExistingDialog() {
        // Both buttons launch the same content picker; only the request code differs. That code
        // decides in onActivityResult whether the pick becomes a document page or a freight photo.
        // The dialog stays open until a result arrives.
        val builder = AlertDialog.Builder(this@CreateImageActivity_NewUI, R.style.McLeod_Dialogs)
        val inflater = LayoutInflater.from(this@CreateImageActivity_NewUI)
        val view = inflater.inflate(R.layout.dialog_choose_existing, null)
        builder.setTitle("Select Type").setCancelable(true).setView(view)

        val btnDocument = view.findViewById<Button>(R.id.btnDocument)
        val btnFreightPhoto = view.findViewById<Button>(R.id.btnFreightPhoto)

        val intent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
        }

        btnDocument.setOnClickListener {
            startActivityForResult(Intent.createChooser(intent, "Select Document"), SELECT_DOCUMENT)
        }

        btnFreightPhoto.setOnClickListener {
            startActivityForResult(Intent.createChooser(intent, "Select Freight Photo"), SELECT_FREIGHT_PHOTO)
        }

        mChooseExistingDialog = builder.create()
        mChooseExistingDialog?.show()
    }

    private fun isBolDocType(doctypeSectionUUID: String?): Boolean {
        // True only when a section with exactly this UUID (case-sensitive) has a BOL doctype. A
        // null UUID, a missing doctype or no match gives false.
        if (doctypeSectionUUID != null) {
            doctypeSectionList?.iterator()?.forEach { section ->
                if (section.uuid == doctypeSectionUUID) {
                    section.doctype?.let { doctype ->
                        if (doctype.isBOL()) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    private fun getOutputMediaFileUri(): Uri {
        return Util.UriFromFile(this, ImageUtils.getOutputMediaFile(this))
    }

    private fun getSectionByUUID(sectionUUID: String?) : DoctypeSection? {
        // Returns the first section whose uuid equals the argument exactly. This compare is
        // case-sensitive, unlike the ones in removeSection and removeImage.
        doctypeSectionList?.iterator()?.forEach{ section ->
            if (section.uuid == sectionUUID) {
                return section
            }
        }
        return null
    }

    private fun hasFreightPhotos(): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI)
        // Both values default to 0 when the server version was never stored, which disables
        // freight photos.
        val version = prefs.getInt("lmeVersion", 0)
        val revision = prefs.getInt("lmeRevision", 0)

        /* Freight photos need server version 21r1 or later */
        if ((version == 21 && revision >= 1) || version > 21) {
            return mCurrentUser?.isDriver ?: false
        }
        return false
    }

    /**
     * Freight photos come from the native camera app rather than GalleRo.
     */
    private fun captureFreightPhoto(doctypeSectionUUID: String?) {
        // Nothing happens when no app can handle ACTION_IMAGE_CAPTURE or when the output file
        // cannot be created.
        packageManager?.also { pm ->
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
                takePictureIntent.resolveActivity(pm)?.also {
                    val photoFile : File? = try {
                        this.createFreightPhotoFile()
                    } catch (e: IOException) {
                        Log.e(Util.getTag(), "Unable to create temporary file for Freight Photo", e)
                        null
                    }
                    photoFile?.also { file ->
                        PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI).apply {
                            edit().putString(PREFS_TAKE_FREIGHT_PHOTO_SECTION_UUID, doctypeSectionUUID).apply()
                            edit().putString(PREFS_TAKE_FREIGHT_PHOTO_PATH, photoFile.absolutePath).apply()
                        }
                        // The camera app writes through a content URI from FileProvider. The
                        // authority "$packageName.provider" must match the provider declared for
                        // this app.
                        val photoUri: Uri = FileProvider.getUriForFile(
                                this@CreateImageActivity_NewUI,
                                "$packageName.provider",
                                file)
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                        startActivityForResult(takePictureIntent, CAPTURE_FREIGHT_PHOTO)
                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    fun createFreightPhotoFile(): File? {
        // The name is the prefix JPEG_ with a timestamp, plus the random part and the .jpg suffix
        // that createTempFile adds. It returns null when the external pictures directory is
        // unavailable.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val storageDir: File? = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return storageDir?.let {
            File.createTempFile("JPEG_${timeStamp}_", ".jpg", it)
        }
    }

    private fun addFreightPhoto(uri: Uri, sectionUUID: String?) {
        /* Rotate if needed and save to our gallery*/
        val bitmap = Util.resolveUriToBitmap(this, uri)
        // Freight photos are only rotated; they skip the crop, binarize and scale steps applied to
        // gallery document pages.
        val rotatedBitmap = ImageUtil.rotateImageIfRequired(bitmap, this@CreateImageActivity_NewUI, uri)
        val filePath: String?
        if (current_DAY != null) {
            filePath = ImageUtilK().saveBitmapToUri(
                    this@CreateImageActivity_NewUI,
                    rotatedBitmap,
                    current_DAY!!,
                    File(this.getExternalFilesDir(FileUtil.DIR_DOCUMENTS), FileUtil.DIR_GALLERO)).toString()
        } else {
            filePath = ImageUtilK().saveBitmapToUri(
                    this@CreateImageActivity_NewUI,
                    rotatedBitmap,
                    Calendar.getInstance().time,
                    File(this.getExternalFilesDir(FileUtil.DIR_DOCUMENTS), FileUtil.DIR_GALLERO)).toString()
        }
        // The source file at the URI's path is deleted once the copy has been saved to the gallery
        // folder.
        val tempFile = File(uri.path)
        tempFile.delete()

        /* For first freight photo */
        val uuid: String?
        if (sectionUUID == null) {
            // New freight sections are created with the third argument true, the freightPhoto flag
            // that validation and sending check.
            val createdSection = DoctypeSection(findDocTypeInAdapterByID(startingDocType), null, true)
            uuid = createdSection.uuid
            doctypeSectionList?.add(createdSection)
            startingDocType = null
        } else {
            uuid = sectionUUID
        }

        // Flattening and serializing happen before the new photo is added, as on the gallery path.
        // The restart below then merges the full list back by UUID.
        initializeImageMetadata()

        serializeSectionList()
        val metadata = ImageMetadata().apply {
            this.uri = filePath
            this.flash = false
            this.height = rotatedBitmap?.height ?: 0
            this.width = rotatedBitmap?.width ?: 0
            this.doctypeSectionUUID = uuid
        }
        imageMetadataList?.add(metadata)

        val bundle = Bundle()
        bundle.putSerializable("imageMetadataList", imageMetadataList)
        bundle.putString(ARG_TYPE, parentRowType)
        bundle.putString(ARG_ORDER_ID, parentRowId)
        bundle.putString(ARG_MOVE_ID, parentRowMoveId)

        // Restarts this screen with FLAG_ACTIVITY_CLEAR_TOP and the flattened metadata. onCreate
        // then restores the serialized sections and rebuilds their pages from the list that
        // includes the new photo.
        Intent(this@CreateImageActivity_NewUI, CreateImageActivity_NewUI::class.java).let { intent ->
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra(ARG_ROW_MOVEMENT, parentRowMovement)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    /**
     * A result has been returned from starting one of the image capture intents.
     * Either from the camera, or from the picture selection dialog
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result leaves the sections and the stored preference keys
        // untouched.
        if (Activity.RESULT_OK != resultCode) {
            return
        }
        when (requestCode) {
            CAPTURE_FREIGHT_PHOTO -> {
                RowUsers.getCurrentUser()?.also { currentUser ->
                    if (currentUser.isDriver) {
                        fireEvent("TakePhoto")
                    }
                }

                mCaptureOrSelectDialog?.dismiss()
                // The path and UUID come from the preferences written in captureFreightPhoto. Only
                // the UUID key is removed here.
                val uri = Util.UriFromFilePathString(this@CreateImageActivity_NewUI, PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI).getString(PREFS_TAKE_FREIGHT_PHOTO_PATH, null))
                val uuid = PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI).getString(PREFS_TAKE_FREIGHT_PHOTO_SECTION_UUID, null)
                PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI).edit().remove(PREFS_TAKE_FREIGHT_PHOTO_SECTION_UUID).apply()
                addFreightPhoto(uri, uuid)
            }

            SELECT_DOCUMENT -> {
                // The choose-existing dialog stays open while the picker runs; it is closed only
                // once a successful result arrives.
                mChooseExistingDialog?.dismiss()
                /* SelectionIntent returned a URI to the image */
                if (data != null) {
                    try {
                        val uri = data.data
                        if (uri != null) {
                            val bitmap = Util.resolveUriToBitmap(this, uri)
                            // The selected image is checked by Gallero first, and the result's
                            // guidance text is shown in the prompt when quality is not OK.
                            val result = evaluateBitmapWithGallero(bitmap)
                            val message = getGuidanceMessageForResult(result)
                            when (result) {
                                // A clean Gallero detection is added directly. Any other result
                                // asks first, and No leaves the screen unchanged.
                                DetectionResult.OK -> addImageUsingGallerySelect(this@CreateImageActivity_NewUI, bitmap, uri)
                                else -> {
                                    Util.showDialogYesNo(this@CreateImageActivity_NewUI,
                                            "The selected image is of marginal quality ($message). \n\nTap Yes to use it, or No to try capturing with the camera.",
                                            DialogInterface.OnClickListener{ _, _ ->
                                                addImageUsingGallerySelect(this@CreateImageActivity_NewUI, bitmap, uri)
                                            }, null)
                                }
                            }
                        } else {
                            Util.showDialogError(this@CreateImageActivity_NewUI,
                                    "Empty URI for selected file, please try again.")
                        }
                    } catch (e: Exception) {
                        Util.showDialogError(this@CreateImageActivity_NewUI,
                                "Could not get image from gallery.\n\n" + e.localizedMessage)
                    }
                } else {
                    Util.showDialogError(this@CreateImageActivity_NewUI,
                            "No data intent returned for selected file, please try again.")
                }
            }
            SELECT_FREIGHT_PHOTO -> {
                mChooseExistingDialog?.dismiss()
                if (data != null) {
                    try {
                        val uri = data.data
                        if (uri != null) {
                            // Uses the UUID stored by the Select button, as on the document path,
                            // and consumes it so the next pick starts clean.
                            val prefs = PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI)
                            val uuid = prefs.getString(PREFS_SELECT_GALLERY_SECTION_UUID, null)
                            prefs.edit().remove(PREFS_SELECT_GALLERY_SECTION_UUID).apply()
                            addFreightPhoto(uri, uuid)
                        } else {
                            Util.showDialogError(this@CreateImageActivity_NewUI,
                                    "Empty URI for selected file, please try again.")
                        }
                    } catch (e: Exception) {
                        Util.showDialogError(this@CreateImageActivity_NewUI,
                                "Could not get image from gallery.\n\n" + e.localizedMessage)
                    }
                } else {
                    Util.showDialogError(this@CreateImageActivity_NewUI,
                            "No data intent returned for selected file, please try again.")
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.send, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Sending starts only when validateImagesForEachDocType passes. The menu item still goes
        // on to the default handling.
        if (item != null && R.id.menuSend == item.itemId) {
            if (validateImagesForEachDocType()) {
                main.launch {
                    putImagesAndFeedbackAsync()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Remove a section lacking images
     */
    fun removeSection(uuid: String?) {
        // UUIDs are compared ignoring case, and no match does nothing. The adapter is rebuilt
        // rather than notified. The page count header is not updated here.
        doctypeSectionList?.let { sections ->
            var sectionToRemove: DoctypeSection? = null
            sections.iterator()?.forEach { section ->
                if (section.uuid.equals(uuid, ignoreCase = true)) {
                    sectionToRemove = section
                }
            }
            sectionToRemove?.let { section ->
                doctypeSectionList?.remove(section)
                mDoctypeSectionListAdapter = DoctypeSectionListAdapter(this@CreateImageActivity_NewUI, sections)
                findViewById<RecyclerView>(R.id.sectionRecyclerView).adapter = mDoctypeSectionListAdapter
            }
        }
    }

    /**
     * Remove a single image and any type/section it leaves orphaned
     */
    fun removeImage(uuid: String, uriString: String) {
        doctypeSectionList?.let { sections ->
            sections.iterator().forEach { section ->
                if (section.uuid.equals(uuid, ignoreCase = true)) {
                    section.pages?.let { pages ->
                        pages.iterator().forEach { page ->
                            page.metadata?.let { metadata ->
                                metadata.uri?.let { uri ->
                                    if (uri.equals(uriString, ignoreCase = true)) {
                                        // Removal happens inside forEach over the same lists, so
                                        // returning at once is required; taking another step on
                                        // the changed list's iterator would throw
                                        // ConcurrentModificationException. Only the first matching
                                        // page is removed.
                                        pages.remove(page)
                                        /* Remove section if it becomes empty, leaving only the control page */
                                        if (pages.size == 0 || pages.size == 1) {
                                            sections.remove(section)
                                            mDoctypeSectionListAdapter = DoctypeSectionListAdapter(this@CreateImageActivity_NewUI, sections)
                                            findViewById<RecyclerView>(R.id.sectionRecyclerView).adapter = mDoctypeSectionListAdapter
                                        }
                                        mDoctypeSectionListAdapter?.notifyDataSetChanged()
                                        val mPageCountHeader = findViewById<TextView>(R.id.pageCountHeader)
                                        mPageCountHeader.text = pageCountAcrossDoctypes().toString()
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * We will (possibly) be sending multiple tiff images
     */
    suspend fun sendImagesForEachDoctype() {
        // Counters and confirmations reset for each send, so a retry reports only its own results.
        mProgressDialog?.showAsync()
        numImagesTotal = 0
        numImagesFailed = 0
        confNoList.clear()
        // reversed() iterates over a copy, newest section first. Removals that the send callbacks
        // post to main therefore do not disturb this loop.
        doctypeSectionList?.let { sections ->
            sections.reversed().iterator().forEach { doctypeSection ->
                when {
                    doctypeSection.freightPhoto -> {
                        doctypeSection.pages?.let { pages ->
                            var photoIndex = 1
                            val sends = ArrayList<Job>()
                            pages.iterator().forEach { page ->
                                page.metadata?.let { metadata ->
                                    ++numImagesTotal
                                    // With three photos, pages has four entries, and the tags read
                                    // "1/3", "2/3" and "3/3". A lone photo gets no tag. The blank
                                    // page is last, so its index bump has no effect.
                                    val groupingDescriptor = when {
                                        pages.size - 1 > 1 -> "$photoIndex/${pages.size - 1}"
                                        else -> ""
                                    }
                                    val postBody = getFreightPhotoXml(metadata, groupingDescriptor)
                                    // Each freight photo is sent in its own coroutine, and the
                                    // section waits for all of them below. numImagesFailed is
                                    // updated as each response arrives.
                                    sends.add(io.launch {
                                        sendFreightPhotoAsync(metadata, postBody)
                                    })
                                }
                                ++photoIndex
                            }
                            // The event fires once all PUTs are launched and before they finish,
                            // whatever the results turn out to be.
                            if (RowUsers.getCurrentUser()?.isDriver ?: false) {
                                fireEvent("PhotoSuccess")
                            }
                            // Waits for this section's freight photos before moving to the next
                            // section.
                            sends.joinAll()
                        }
                    }
                    else -> {
                        /* Put every page for the doctype section into a single TIFF */
                        doctypeSection.pages?.let { pages ->
                            doctypeSection.doctype?.let { doctype ->
                                val metadataList = ArrayList<ImageMetadata>()
                                pages.iterator().forEach { page ->
                                    page.metadata?.let { metadata ->
                                        metadataList.add(metadata)
                                    }
                                }
                                // compileAndSendTiff returns only after the sends it launches have
                                // finished. A section without a doctype is skipped here;
                                // validation rejects that case beforehand.
                                compileAndSendTiff(metadataList, doctype, doctypeSection.uuid)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun validateImagesForEachDocType(): Boolean {
        // Fails when there are no sections at all. Each failure shows its own dialog and returns
        // false, which stops the send.
        if (doctypeSectionList.isNullOrEmpty()) {
            Log.d(Util.getTag(), "validateImagesForEachDoctype: user specified no images (no sections), prompting them to fix")
            Util.showDialogError(this@CreateImageActivity_NewUI, "It looks like you haven't specified any pictures.\n\nPlease take a photo or pick from your photo gallery before sending.")
            return false
        }

        // A section with a null pages list is a data error, and that dialog's OK closes the
        // screen. A non-freight section without a doctype only asks the user to fix it.
        doctypeSectionList?.let { sections ->
            sections.iterator().forEach { section ->
                section.pages?.let {
                } ?: run {
                    Log.e(Util.getTag(), "validateImagesForEachDoctype: Empty page list for section, aborting.")
                    Util.showDialogError(this@CreateImageActivity_NewUI, "A data error has occurred, and saving cannot continue (empty page list for section).\n\nAborting.", DialogInterface.OnClickListener { _, _ -> finish() })
                    return false
                }

                /* Freight pics don't need doctypes */
                if (!section.freightPhoto) {
                    if (section.doctype == null) {
                        Log.d(Util.getTag(), "validateImagesForEachDoctype: user omitted at least one doctype, prompting them to fix")
                        Util.showDialogError(this@CreateImageActivity_NewUI, "Document Type is missing for at least one section.\n\nPlease fill in all document types before sending.")
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Show the send result to the user
     */
    fun giveFeedbackDialog() {
        val mLinkString = StringBuilder()
        var dialogListener: DialogInterface.OnClickListener? = null

        /* Compose success or error message */
        if (numImagesFailed != 0) {
            mLinkString.append("Image Send Issues")
            mLinkString.append("\n\n")
            when {
                numImagesTotal == 1 -> mLinkString.append("Your image failed to send.")
                numImagesTotal == numImagesFailed -> mLinkString.append("Your images failed to send.")
                else -> mLinkString.append("Some of your images failed to send.")
            }
            mLinkString.append(" Please retry when possible.")
        } else {
            mLinkString.append("Image Send Successful!")
            mLinkString.append("\n\n")
            when (numImagesTotal) {
                1 -> mLinkString.append(numImagesTotal.toString() + " image file was sent.")
                else -> mLinkString.append(numImagesTotal.toString() + " image files were sent.")
            }
            // Only full success gets a listener that finishes the screen. After failures the
            // dialog just closes and leaves the remaining pages for a retry.
            dialogListener = DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                finish()
            }
        }

        /* Append all confirmation numbers */
        when {
            confNoList.isEmpty() -> {
            }
            else -> {
                mLinkString.append("\n\n")
                when (confNoList.size) {
                    1 -> mLinkString.append("Confirmation number: " + confNoList[0].first)
                    else -> mLinkString.append("Confirmation numbers: " + getConfNoString())
                }
            }
        }
        showOKDialogAsync(mLinkString.toString(), dialogListener)
    }

    private fun getConfNoString(): String {
        val mLinkString = StringBuilder()
        var csvIndex = 0
        // Joins the numbers with ", " and no trailing separator; for example, three entries A, B
        // and C give "A, B, C".
        confNoList.iterator().forEach { confNoPair ->
            csvIndex++
            if (csvIndex < confNoList.size) {
                mLinkString.append(confNoPair.first).append(", ")
            } else {
                mLinkString.append(confNoPair.first)
            }
        }
        return mLinkString.toString()
    }

    /*
     * McMessage body and text notification
     */
    private fun getFeedbackNotification(): String {
        // Multi-line text listing each doctype description with its confirmation number, then the
        // date and, when known, location, order and driver. The order appears only when the row
        // type is "O".
        val mLinkString = StringBuilder()
        mLinkString.append("Document Upload Confirmation").append("\n\n")
                .append("We received ").append(confNoList.size).append(" document(s)").append("\n")
        confNoList.iterator().forEach { confPair ->
            mLinkString.append(confPair.second.description).append(" - ").append("confirmation: ").append(confPair.first).append("\n")
        }
        mLinkString.append("\n")
                .append("Date: ").append(SimpleDateFormat("MM/dd/yyyy HHmm", Locale.US).format(Date())).append("\n")
        parentRowLocationName?.let {
            mLinkString.append("Location: ").append(it).append("\n")
        }
        parentRowType?.let {
            if ("O" == it) {
                parentRowId?.let {
                    mLinkString.append("Order: ").append(it).append("\n")
                }
            }
        }
        if (mCurrentUser != null) {
            mCurrentUser?.also { currentUser ->
                mLinkString.append("Driver: ")
                // The driver's full name is preferred, falling back to the user's "name" field.
                val driver = currentUser.driver
                var driverName: String? = driver?.fullName
                if (driverName == null) {
                    driverName = currentUser.getString("name")
                }
                mLinkString.append(driverName)
            }
        }
        return mLinkString.toString()
    }

    private fun getFeedbackMessage(): String {
        val mLinkString = StringBuilder()
        // Tilde-separated fields: "~~date~location~order~driver~documents". An absent value leaves
        // its field empty, and the documents are joined with " * ".
        mLinkString.append("~~").append(SimpleDateFormat("MM/dd/yyyy HHmm", Locale.US).format(Date())).append("~")
        parentRowLocationName?.let {
            mLinkString.append(it)
        }
        mLinkString.append("~")
        parentRowType?.let {
            if ("O" == it) {
                parentRowId?.let {
                    mLinkString.append(it)
                }
            }
        }
        mLinkString.append("~")
        mCurrentUser?.let { currentUser ->
            val driver = currentUser.driver
            var driverName: String? = driver?.fullName
            if (driverName == null) {
                driverName = currentUser.getString("name")
            }
            mLinkString.append(driverName)
        }
        mLinkString.append("~")
        var isFirstDocument = true
        confNoList.iterator().forEach { confPair ->
            if (!isFirstDocument) {
                mLinkString.append(" * ")
            }
            isFirstDocument = false
            mLinkString.append(confPair.second.description).append(" - ").append("confirmation: ").append(confPair.first)
        }
        return mLinkString.toString()
    }

    /**
     * McMessages: get feedback code for Document Upload Confirmation
     */
    fun sendFeedbackMessageAsync(): Deferred<Int> {
        // Runs on IO and posts an inbound message built from the chosen form, the user's
        // typeMasterCode and the current location. The outcome is only logged; nothing is retried.
        return io.async {
            val loc = ArriveDepartUtil.getLocationSilently(this@CreateImageActivity_NewUI)
            val mcMessageVendor = mCurrentUser?.typeMasterCode
            val form = getFeedbackFormAsync()
            var message = getFeedbackMessage()
            // Which text is sent depends on the form returned by getFeedbackFormAsync.
            if (form == McMessageUtil.MC_FORM_FREEFORM) {
                // The free-form message carries the notification text with encoded line breaks
                message = getFeedbackNotification().replace("\n", "&#10;")
            }
            val body = McMessageUtil.generateMessageXml(form,
                    mcMessageVendor, loc, message)
            val httpDeferred = TmsHttpRequestK().postAsync(
                    this@CreateImageActivity_NewUI,
                    "/mcmessages/inbound",
                    body)
            val response = httpDeferred.await()
            when {
                response.code() < 400 -> {
                    Log.d(Util.getTag(), "sendFeedbackMessageAsync(): successful.")
                }
                else -> {
                    Log.d(Util.getTag(), "sendFeedbackMessageAsync(): failed with response code ${response.code()}")
                }
            }
        }
    }

    @Suppress("SameReturnValue")
    suspend fun getFeedbackFormAsync(): String {
        // Returns the document upload confirmation form only when the server lists a form with
        // that id. An error status, an empty body, a parse failure or any exception all fall back
        // to the free-form form.
        return withContext(Dispatchers.IO) {
            Log.i(Util.getTag(), "CreateImageActivity_NewUI.getFeedbackFormAsync()")
            val params = mutableMapOf<String, String>()
            params["vendorId"] = McMessageUtil.MC_VENDOR
            params["formType"] = McMessageUtil.MC_MESSAGE_INCOMING
            try {
                val tmsHttpRequestK = TmsHttpRequestK()
                val response = tmsHttpRequestK.getBlocking(this@CreateImageActivity_NewUI, "/mcmessages/forms", params, null, false).await()
                val dataXml = response.body()
                when {
                    response.code() < 400 -> {
                        dataXml?.let {
                            if (dataXml.length > 0) {
                                val parser = OneRingParser()
                                val mcForms = parser.parseDataSet(dataXml, TableRow::class.java) as List<TableRow>
                                mcForms?.let {
                                    if (mcForms.isNotEmpty()) {
                                        mcForms.iterator().forEach { mcForm ->
                                            if (mcForm.getString("id") == McMessageUtil.MC_FORM_DOCUMENT_UPLOAD_CONFIRMATION) {
                                                return@withContext McMessageUtil.MC_FORM_DOCUMENT_UPLOAD_CONFIRMATION
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else -> {
                        Log.e(Util.getTag(), "CreateImageActivity_NewUI.getFeedbackFormAsync(): Failed with Code: $response")
                    }
                }
            } catch (e: Exception) {
                Log.e(Util.getTag(), "CreateImageActivity_NewUI.getFeedbackFormAsync(): Failed with Exception", e)
            }
            McMessageUtil.MC_FORM_FREEFORM
        }
    }

    fun sendFeedbackNotification() {
        val intent = Intent(this, DriverMessageListActivity::class.java)
        // Tapping the notification opens DriverMessageListActivity. The request code and flags are
        // both 0.
        val pending = PendingIntent.getActivity(this, 0, intent, 0)
        NotificationUtil.displayNotification(this@CreateImageActivity_NewUI,
                pending, getFeedbackNotification(), "Mobile Comm Message", null, false)
    }

    /**
     * Freight photo PUT XML
     *
     * @param imageMetadata bitmap information
     * @return PUT body as xml
     */
    private fun getFreightPhotoXml(imageMetadata: ImageMetadata, groupingDescriptor: String?): String {
        // Builds one self-closing order_post_hist element. Text values go through
        // escapeXmlAttribute. The comment reads, for example, "Freight photographed by driver 123
        // (2/3)".
        val xmlBuilder = StringBuilder()
        xmlBuilder.append("<order_post_hist ")
        val driverTypeNumber = mCurrentUser?.getString("type_number")
        val groupingDescription = when {
            Util.isEmptyString(groupingDescriptor) -> ""
            else -> " ($groupingDescriptor)"
        }
        xmlBuilder.append("comments=\"")
                .append("Freight photographed by driver ").append(escapeXmlAttribute(driverTypeNumber)).append(groupingDescription).append("\" ")
                .append("movement_id=\"").append(escapeXmlAttribute(parentRowMoveId)).append("\" ")
                .append("order_id=\"").append(escapeXmlAttribute(if (verifyEmptyLoad()) emptyMoveOrderNumber else parentRowId)).append("\" ")
                .append("parent_row_id=\"").append(escapeXmlAttribute(parentRowMoveId)).append("\" ")
                .append("posted_type=\"").append("DRVFRPIC").append("\" ")
                .append("system_added=\"").append("N").append("\" ")
        // The attachment comes from ImageUtil.encodeImage and is written without the attribute
        // escaping used for the other values.
        val encodeData = ImageUtil.encodeImage(imageMetadata.uri, this)
        xmlBuilder.append("attachment=\"").append(encodeData).append("\" ")
        val file = File(imageMetadata.uri)
        xmlBuilder.append("attach_filename=\"").append(escapeXmlAttribute(file.name)).append("\" ").append("/>")
        return xmlBuilder.toString()
    }

    /* Escapes a value for an XML attribute; a null value is written as "null" */
    private fun escapeXmlAttribute(value: String?): String = TextUtils.htmlEncode(value.toString())

    suspend fun sendFreightPhotoAsync(imageMetadata: ImageMetadata, postBody: String) {
        // PUTs the prepared XML body. Several of these run at once on IO, one per freight photo.
        val httpDeferred = TmsHttpRequestK().putAsync(
                this@CreateImageActivity_NewUI,
                "/orders/orderPostHist/create",
                null,
                postBody)
        val response = httpDeferred.await()
        // Only HTTP_CREATED counts as success. Any other code, including other 2xx codes, counts as
        // a failure.
        when (response.code()) {
            HttpURLConnection.HTTP_CREATED -> {
                Log.d(Util.getTag(), "sendFreightPhoto(): successful.")
                // After a success, the photo is removed from its section on the main thread. When
                // its section is left with only the blank page, the section goes too.
                imageMetadata.let { metadata ->
                    metadata.uri?.let { uri ->
                        metadata.doctypeSectionUUID?.let { uuid ->
                            main.launch {
                                removeImage(uuid, uri)
                            }
                        }
                    }
                }
            }
            else -> {
                Log.d(Util.getTag(), "sendFreightPhoto(): failed with response code ${response.code()}")
                // Guarded by a lock because several photo uploads can finish at the same time on
                // IO threads.
                synchronized(this@CreateImageActivity_NewUI) { ++numImagesFailed }
            }
        }
    }

    /**
     * Turn a list of image metadata files into a Tiff and start them sending
     *
     * @param pageMetadataList A list corresponding to pages of document for a single doctype section
     */
    suspend fun compileAndSendTiff(pageMetadataList: ArrayList<ImageMetadata>, doctype: DocumentType, doctypeSectionUUID: String?): Any? {
        // The three dialog listeners each close the screen after an encoding error: file not
        // found, I/O error, or an image over 2 MB. The last callback runs once for each TIFF
        // produced.
        return withContext(Dispatchers.IO) {
            pageMetadataList.let { metadataList ->
                ImageUtil.compileAndSendTiff(mContext, mProgressDialog, metadataList, doctype,
                        DialogInterface.OnClickListener{ dialog, _ ->
                            Log.i(Util.getTag(), "Clicked on Encoding Error File is not found")
                            dialog.dismiss()
                            finish()
                        },
                        DialogInterface.OnClickListener{ dialog, _ ->
                            Log.i(Util.getTag(), "Clicked on Encoding Error I/O exception")
                            dialog.dismiss()
                            finish()
                        },
                        DialogInterface.OnClickListener{ dialog, _ ->
                            Log.i(Util.getTag(), "Clicked on image size greater than 2 MB")
                            dialog.dismiss()
                            finish()
                        },
                        { file ->
                            ++numImagesTotal
                            // The launch is a child of this withContext block, so the block and
                            // the caller do not return until every sendImageTask it starts has
                            // finished.
                            launch {
                                sendImageTask(file, doctype, doctypeSectionUUID)
                            }
                        }
                )
            }
        }
    }

    /**
     * Send an image (tiff)
     *
     * @param tiffFile the compiled Tiff image file
     * @param docType The doctype to post with
     */
    suspend fun sendImageTask(tiffFile: File, docType: DocumentType, docTypeUUID: String?) {
        /* For an empty move, post against the selected previous order */
        val orderType: String?
        val orderNumber: String?
        if (verifyEmptyLoad()) {
            // An empty move with a chosen previous order posts against that order, always as type
            // "O".
            orderType = "O"
            // For example, an empty move with order 1234 selected posts to /images/O/1234/... even
            // when the screen was opened for another row type.
            orderNumber = emptyMoveOrderNumber
        } else {
            orderType = parentRowType
            orderNumber = parentRowId
        }

        // The whole TIFF is read into memory before posting.
        val byteArray = IOUtils.toByteArray(tiffFile.toURI())
        Log.d(Util.getTag(), "Byte Array Size: ${byteArray.size}")

        when (docType.id) {
            // A doctype without an id cannot form the path, so it counts as a failure without any
            // request.
            null -> ++numImagesFailed
            else -> {
                // The path is /images/{type}/{number}/{docId}, with "?movementId={id}" appended
                // when a move id is present; for example, /images/O/1234/BOL?movementId=55.
                val pathBuilder = StringBuilder()
                pathBuilder.append("/images").append("/")
                        .append(orderType).append("/")
                        .append(orderNumber).append("/")
                        .append(docType.id)
                parentRowMoveId?.let {
                    pathBuilder.append("?movementId=").append(it)
                }
                val bundle = Bundle()
                // The same bundle, carrying the doctype description, is reused for the success and
                // error events below. It stays empty for non-drivers, who fire no events.
                RowUsers.getCurrentUser()?.also { currentUser ->
                    if (currentUser.isDriver) {
                        bundle.putString("documentType", docType.description)
                        fireEvent("ScanDocument", bundle)
                    }
                }
                val tmsHttpRequest = TmsHttpRequestK()
                val imageResponse = tmsHttpRequest.postNewImageAsync(
                        this@CreateImageActivity_NewUI,
                        pathBuilder.toString(),
                        byteArray).await()
                // Any status of 400 or higher counts as a failure; every lower code counts as
                // created. On success the response body is kept as the confirmation number.
                when (imageResponse.code()) {
                    in 400..Int.MAX_VALUE -> {
                        RowUsers.getCurrentUser()?.also { currentUser ->
                            if (currentUser.isDriver) {
                                fireEvent("DocumentError", bundle)
                            }
                        }
                        ++numImagesFailed
                    }
                    else -> {
                        // created
                        RowUsers.getCurrentUser()?.also { currentUser ->
                            if (currentUser.isDriver) {
                                fireEvent("DocumentSuccess", bundle)
                            }
                        }
                        // Add to confirmation list
                        confNoList.add(Pair(imageResponse.body(), docType))
                        // Removing the section touches the RecyclerView, so it is posted to the
                        // main scope.
                        main.launch {
                            removeSection(docTypeUUID)
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the trailer's previous orders for an empty move.
     *
     * @param rowMovement, a parent move row.
     * @param dateStr, the cutoff date as string
     */
    suspend fun getEmptyMoveListAsync(rowMovement: RowMovement, dateStr: String) {
        // Runs on IO and fills listOrdersAdapter from the trailer's previous orders up to dateStr.
        // An error status or an empty result leaves the list as it was.
        withContext(Dispatchers.IO) {
            Log.i(Util.getTag(), "CreateImageActivity_NewUI : getEmptyMoveListAsync")
            // The trailer id keys the request URL; the movement's own id is not used.
            val emptyMoveId = rowMovement.trailer1["id"]

            Log.i(Util.getTag(), "getEmptyMoveList ID: $emptyMoveId")
            val url = "/trailers/$emptyMoveId/previousOrders"
            val pathParams = mutableMapOf<String, String>()
            pathParams["cutoffDate"] = dateStr

            val httpDeferred = TmsHttpRequestK().getBlocking(this@CreateImageActivity_NewUI, url, pathParams, null, false)
            val response = httpDeferred.await()
            val dataXml = response.body()

            if (response.code() < 400) {
                if (dataXml != null && dataXml.isNotEmpty()) {
                    val parser = OneRingParser()
                    val orderList =
                            parser.parseDataSet(dataXml, RowOrders::class.java) as List<RowOrders>
                    if (orderList == null || orderList.isEmpty()) {
                        Log.e(Util.getTag(), "getEmptyMoveList: orderList is Null or Empty.")
                        return@withContext
                    } else {
                        orderList.iterator().forEach { rowOrder ->
                            val rowStop = rowOrder.consignee!!
                            val orderNumber = rowOrder.id
                            val addressName = rowStop.locationName
                            val brieftime = when {
                                rowStop.actualArrival != null -> DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER.format(rowStop.actualArrival)
                                else -> ""
                            }
                            val body_entry = when {
                                brieftime.isNotEmpty() -> "$addressName" + " ($brieftime" + ")"
                                else -> "$addressName"
                            }
                            val order_entry = mutableMapOf<String, String>()
                            order_entry["id"] = orderNumber
                            order_entry["body"] = "$body_entry"
                            // Only the first order fetched sets the default, so a posting target
                            // exists before the user touches the spinner.
                            if (emptyMoveOrderNumber == null) // For Default empty move order ID, the first one from spinner
                                emptyMoveOrderNumber = orderNumber
                            listOrdersAdapter.add(order_entry)
                        }
                    }
                }
            } else {
                Log.e(Util.getTag(), "getEmptyMoveList Failed with Code: $response")
            }
        }
    }

    fun setIsEmptyLoad(rowMovement: RowMovement?) {
        // A null movement leaves isEmptyLoad unchanged.
        rowMovement?.let {
            isEmptyLoad = !rowMovement.isLoaded
        }
    }

    private fun verifyEmptyLoad(): Boolean {
        // True only for an empty move that also has a non-empty previous order selected; otherwise
        // posts use the screen's own row.
        return isEmptyLoad && !emptyMoveOrderNumber.isNullOrEmpty()
    }

    fun setupEmptyMoveSpinner() {
        // The spinner panel stays hidden when no previous orders were loaded.
        if (listOrdersAdapter.isEmpty()) return
        Log.i(Util.getTag(), "CreateImageActivity_NewUI : setupEmptyMoveSpinner")
        val headerText = "Loads for\nTrailer ${parentRowMovement?.trailer1?.id ?: ""}"
        val layout = findViewById<LinearLayout>(R.id.layoutEmptyLoadList)
        layout.visibility = View.VISIBLE
        val spinListHeader = findViewById<TextView>(R.id.txtEmptyLoadList)
        spinListHeader.text = headerText

        emptyMoveSpinAdapter = SimpleAdapter(this@CreateImageActivity_NewUI, listOrdersAdapter,
                R.layout.generic_listrow_transparent,
                arrayOf("id", "body"),
                intArrayOf(R.id.listText, R.id.listSubtext))
        emptyMoveSpinAdapter?.setDropDownViewResource(R.layout.generic_listrow_2line)
        findViewById<Spinner>(R.id.spinEmptyLoadList)?.adapter = emptyMoveSpinAdapter
        findViewById<Spinner>(R.id.spinEmptyLoadList)?.onItemSelectedListener = PreviousOrderSelectedListener()

        // A saved position is restored only when it is non-zero and still in range; for example,
        // position 3 with only 2 orders is ignored and the default stays.
        if (getEmptyMoveSpinnerPos() != 0 && getEmptyMoveSpinnerPos() < listOrdersAdapter.size) {
            findViewById<Spinner>(R.id.spinEmptyLoadList)?.setSelection(getEmptyMoveSpinnerPos())
        }
    }

    private fun getEmptyMoveSpinnerPos(): Int {
        return PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI).getInt("emptyMoveSpinnerPos", 0)
    }

    private fun setEmptyMoveSpinnerPos(pos: Int) {
        PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI).edit().putInt("emptyMoveSpinnerPos", pos).apply()
    }

    suspend fun fillImageTypesAsync() {
        // Cached types in preferences win over the server. Only when the "has doctype prefs" flag
        // is false are the types fetched for this row type and id.
        withContext(Dispatchers.IO) {
            var typeData: String? = null
            val prefs = PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI)
            val doctypeHasPrefs = prefs.getBoolean(Util.KEY_HAS_DOCTYPE_PREFS, false)
            when {
                // Fetch any that we've saved
                doctypeHasPrefs -> {
                    typeData = prefs.getString(Util.KEY_TYPE_PREFS, null)
                }
                // Fetch from the server
                else -> {
                    val httpDeferred = TmsHttpRequestK().getBlocking(this@CreateImageActivity_NewUI, "/images/$parentRowType/$parentRowId/documentTypes", null, null, false)
                    val response = httpDeferred?.await()
                    if (response != null) {
                        when {
                            response.code() < 400 -> {
                                typeData = response.body()
                            }
                            else -> {
                                Log.i(Util.getTag(), "Could not find doccuments")
                            }
                        }
                    }
                }
            }
            if (!typeData.isNullOrEmpty()) {
                val parser = OneRingParser()
                val docList =
                        parser.parseDataSet(typeData, DocumentType::class.java) as MutableList<DocumentType>
                if (docList == null || docList.isEmpty()) {
                    Log.i(Util.getTag(), "ErrorDocType")
                } else {
                    // Sorted by description, ignoring case, before filtering, so the adapter shows
                    // types alphabetically after the empty entry.
                    Collections.sort(docList) { o1, o2 -> o1.description.compareTo(o2.description, ignoreCase = true) }
                    // An empty type takes the first slot: the section's type picker never assigns position 0.
                    main.launch { typeAdapter?.add(DocumentType()) }
                    // Only types whose forUs check passes are added, one main-thread post each,
                    // because the adapter backs a Spinner and must be changed on the main thread.
                    docList.filter { it.forUs() }.iterator().forEach { documentType ->
                        main.launch {
                            typeAdapter?.let { adapter ->
                                adapter.add(documentType)
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }
                }
            } else {
                Log.e(Util.getTag(), "Could not find doccuments (typeData is Null or Empty)")
            }
        }
    }

    override fun onBackPressed() {
        // Back leaves at once when there are no photos. Otherwise it asks before discarding them.
        if (pageCountAcrossDoctypes() > 0) {
            cancelEdit()
        } else {
            super.onBackPressed()
        }
    }

    private fun cancelEdit() {
        val builder = AlertDialog.Builder(this@CreateImageActivity_NewUI, R.style.McLeod_Dialogs)
        builder.setMessage("You have unsent images. Are you sure you want to discard them?")
        builder.setCancelable(true)
                .setPositiveButton(
                        "Discard") { _, _ ->
                    RowUsers.getCurrentUser()?.apply { if (isDriver) fireEvent("CaptureImageCancel") }
                    // Discard clears only the stored type position. The serialized sections and
                    // other keys remain until a new session or a restore consumes them.
                    PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI).edit().remove("imageTypePos").apply()
                    finish()
                }
                .setNegativeButton("Cancel") { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * Writes the sections as a Java-serialized array, Base64 without line wraps, into one
     * preference key. A null list is written as a serialized null.
     */
    @Throws(IOException::class)
    fun serializeSectionList() {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        objectOutputStream.writeObject(doctypeSectionList?.toTypedArray())
        objectOutputStream.close()
        val serialString = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP)
        PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI).edit().putString(PREFS_SECTION_LIST_SERIALIZED, serialString).apply()
    }

    /**
     * The saved copy is read once: the key is removed in finally whether or not decoding worked.
     * On any failure doctypeSectionList keeps its current value.
     */
    @Throws(IOException::class, ClassNotFoundException::class)
    fun deserializeSectionList() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI)
        try {
            val serialBase64 = prefs.getString(PREFS_SECTION_LIST_SERIALIZED, null) ?: return
            val decodedBytes = Base64.decode(serialBase64, Base64.DEFAULT)
            val objectInputStream = ObjectInputStream(ByteArrayInputStream(decodedBytes))
            val serializedDoctypeSectionList = objectInputStream.readObject() as Array<DoctypeSection>
            objectInputStream.close()
            doctypeSectionList = serializedDoctypeSectionList.toMutableList()
        } catch (e: Exception) {
            Log.e(Util.getTag(), "Unable to read image metadata from shared prefs", e)
        } finally {
            prefs.edit().remove(PREFS_SECTION_LIST_SERIALIZED).apply()
        }
    }

    private inner class TypeSelectedListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: AdapterView<*>?, v: View?, pos: Int, id: Long) {
            // Stores the chosen type position under "imageTypePos", which cancelEdit clears.
            PreferenceManager.getDefaultSharedPreferences(this@CreateImageActivity_NewUI).edit().putInt("imageTypePos", pos).apply()
        }
        override fun onNothingSelected(adapterView: AdapterView<*>?) {}
    }

    private inner class PreviousOrderSelectedListener : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(adapterView: AdapterView<*>?, v: View?, pos: Int, id: Long) {
            // Updates the posting target and remembers the position so setupEmptyMoveSpinner can
            // restore it after the screen is rebuilt.
            listOrdersAdapter[pos]["id"]?.let {
                emptyMoveOrderNumber = it
                setEmptyMoveSpinnerPos(pos)
            }
        }
        override fun onNothingSelected(adapterView: AdapterView<*>?) {}
    }

    companion object {
        /**
         * Intent extra keys shared with GalleRoActivity, ImagePreviewActivity and the legacy
         * screen, which read and write the same names.
         */
        const val ARG_TYPE = "type"
        const val ARG_ORDER_ID = "order_id"
        const val ARG_MOVE_ID = "movement_id"
        const val ARG_ROW_MOVEMENT = "rowMovement"
        const val ARG_ROW_STOP = "rowStop"
        const val ARG_NEW_SESSION = "new_session"
        const val ARG_LOCATION_NAME = "location_name"
        const val ARG_STARTING_DOCTYPE = "startDoctype"

        /**
         * Preference keys used to carry state across activity results and restarts of this screen.
         */
        const val PREFS_TAKE_FREIGHT_PHOTO_PATH = "takeFreightPhotoPath"
        const val PREFS_TAKE_FREIGHT_PHOTO_SECTION_UUID = "takeFreightPhotoSectionUUID"
        const val PREFS_SECTION_LIST_SERIALIZED = "doctypeSectionListSave"
        const val PREFS_SELECT_GALLERY_SECTION_UUID = "selectGallerySectionUUID"

        /**
         * Request codes that onActivityResult uses to tell picker and camera results apart.
         */
        const val SELECT_DOCUMENT = 1
        const val SELECT_FREIGHT_PHOTO = 2
        const val CAPTURE_FREIGHT_PHOTO = 0
        const val RESULT_SINGLE_IMAGE = 1
        const val GALLERO_API_KEY = "GalleroApiKey"
        /**
         * Preference key holding the capture technology; only DOC_IMAGING_LEGACY switches to the
         * legacy screen.
         */
        const val DOC_IMAGING_TECH_CHOICE_KEY = "documentImagingTechChoice"
        const val DOC_IMAGING_LEGACY = "L"
        const val DOC_IMAGING_ADVANCED = "A" // Gallero
        const val DOC_IMAGING_BACK_COMPAT = "B"
    }
}
