package com.tms.android.report

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.tms.android.R
import com.tms.android.lib.Util
import java.io.IOException

class PdfRendererFragment : Fragment(), View.OnClickListener {
    private var mFileDescriptor: ParcelFileDescriptor? = null

    private var mPdfRenderer: PdfRenderer? = null

    private var mCurrentPage: PdfRenderer.Page? = null

    // UI
    private var mImageView: ImageView? = null
    private var mButtonPrevious: Button? = null
    private var mButtonNext: Button? = null
    private var mButtonZoomin: ImageView? = null
    private var mButtonZoomout: ImageView? = null
    private var mPageIndex: Int = 0

    private    var DEFAULT_ZOOM = 0f
    private var mCurrentZoomLevel = DEFAULT_ZOOM

    // Pdf uri
    private var mPDFUri: Uri? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate
        return inflater.inflate(R.layout.fragment_pdf_renderer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mImageView = view.findViewById<View>(R.id.image) as ImageView
        mButtonPrevious = view.findViewById<View>(R.id.previous) as Button
        mButtonNext = view.findViewById<View>(R.id.next) as Button
        mButtonZoomin = view.findViewById(R.id.zoomin)
        mButtonZoomout = view.findViewById(R.id.zoomout)

        mButtonPrevious?.setOnClickListener(this)
        mButtonNext?.setOnClickListener(this)
        mButtonZoomin?.setOnClickListener(this)
        mButtonZoomout?.setOnClickListener(this)

        mPageIndex = 0

        // If there is a savedInstanceState (screen orientations, etc.), we restore the page index.
        if (null != savedInstanceState) {
            // This is the index written by onSaveInstanceState, taken from the open page or the
            // last page shown.
            mPageIndex = savedInstanceState.getInt(STATE_CURRENT_PAGE_INDEX, 0)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            // Get uri from activity
            val intent = activity?.intent
            val pdfUri = intent?.getStringExtra(ReportPDFActivity.PARAM_PDF_URI)
            // A missing extra makes Uri.parse throw; the catch leaves mPDFUri null, so nothing is
            // rendered.
            mPDFUri = Uri.parse(pdfUri)

        } catch (e: Exception) {
            Log.e(Util.getTag(), "Unable to get/parse URI for PDF", e)
        }

    }

    override fun onStart() {
        super.onStart()
        if (!isAdded) return;
        // The renderer is opened on every start and closed in onStop, so the page index and zoom
        // fields survive a stop and start while files stay closed in between.
        try {
            openRenderer(activity)
            showPage(mPageIndex)
        } catch (e: IOException) {
            Log.e(Util.getTag(), "Unable to render PDF", e)
            // The dialog's button finishes the host activity if it is still attached.
            Util.showDialogError(getActivity(), "Unable to render PDF (" + e.message + ").",
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        activity?.finish()
                    }
                })
        }
    }

    override fun onStop() {
        try {
            closeRenderer()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (null != mCurrentPage) {
            outState.putInt(STATE_CURRENT_PAGE_INDEX, mCurrentPage!!.index)
        } else {
            outState.putInt(STATE_CURRENT_PAGE_INDEX, mPageIndex)
        }
    }

    /**
     * Sets up a [PdfRenderer] and related resources.
     * @throws IOException
     */
    @Throws(IOException::class)
    private fun openRenderer(context: Context?) {
        // With no uri or no context nothing is opened, and showPage then returns early.
        mPDFUri?.let {
            mFileDescriptor = context?.contentResolver?.openFileDescriptor(it, "r")

            // This is the PdfRenderer we use to render the PDF.
            if (null != mFileDescriptor) {
                mPdfRenderer =
                    PdfRenderer(mFileDescriptor!!)
            }
        }
    }

    /**
     * Closes the [PdfRenderer] and related resources.

     * @throws IOException When the PDF file cannot be closed.
     */
    @Throws(IOException::class)
    private fun closeRenderer() {
        // Pages must be closed before their PdfRenderer, and the renderer before the descriptor it
        // reads from.
        if (null != mCurrentPage) {
            mCurrentPage!!.close()
        }
        mCurrentPage = null
        if (null != mPdfRenderer) {
            mPdfRenderer!!.close()
        }
        mPdfRenderer = null
        if (null != mFileDescriptor) {
            mFileDescriptor!!.close()
        }
    }

    /**
     * Shows the specified page of PDF to the screen.

     * @param index The page index.
     */
    private fun showPage(index: Int) {
        if (null == mPdfRenderer) return;
        // Only the upper bound is checked here; updateUi disables the previous button on page 0.
        if (mPdfRenderer!!.pageCount <= index) {
            return
        }
        // Close the current page before opening another one.
        if (null != mCurrentPage) {
            // PdfRenderer allows only one open page at a time, so openPage fails while another
            // page is still open.
            mCurrentPage!!.close()
        }
        // Use `openPage` to open a specific page in PDF.
        mCurrentPage = mPdfRenderer!!.openPage(index)
        mPageIndex = index

        if (null != mCurrentPage) {
            // Zoom 0 means not chosen yet. It is replaced by the fit-to-screen level for this
            // page, both on first display and after resetPdf.
            if (0.0f == mCurrentZoomLevel) {
                mCurrentZoomLevel = getFullPageZoomLevel()
            }

            // Calculate simulated on screen app "inches" from the display width
            var pixelsPerLmeInch = resources.displayMetrics.widthPixels / LME_INCHES_WIDTH
            var pixelsPerAdjustedLmeInch = resources.displayMetrics.widthPixels / LME_INCHES_HEIGHT_ADJUSTED
            // Screens above 320 dpi use the 7.7 divisor for both values below; all others use
            // 9.37.
            if (resources.displayMetrics.densityDpi > DisplayMetrics.DENSITY_XHIGH) {
                pixelsPerLmeInch = pixelsPerAdjustedLmeInch
            }

            // Example: a 1080-pixel-wide screen at 420 dpi uses the 7.7 divisor, so 1080 / 7.7 ≈
            // 140.3, giving 35.06 for height and 56.1 for width. For a 612 x 792 point page at
            // zoom 4.632, the width below is 1080 * 612 / 72 = 9180 (integer division, so the
            // fraction is dropped first), then * 4.632 / 35.06 ≈ 1212 pixels. The height on a
            // 2340-pixel screen is 25740 * 4.632 / 56.1 ≈ 2125.
            val lmeInchesAppHeight = pixelsPerLmeInch / 4.0f
            val lmeInchesAppWidth = pixelsPerLmeInch / 2.5f

            // Bitmap width for the current zoom level
            val appWidth = (resources.displayMetrics.widthPixels * mCurrentPage!!.width / PDF_POINT_SIZE
                    * mCurrentZoomLevel / lmeInchesAppHeight).toInt()

            // Bitmap height for the current zoom level
            val appHeight = (resources.displayMetrics.heightPixels * mCurrentPage!!.height / PDF_POINT_SIZE
                    * mCurrentZoomLevel / lmeInchesAppWidth).toInt()

            // Determine ACTUAL zoom scale of original page
            val matrix = Matrix()
            // At fit-to-screen zoom this scale equals the screen-to-page ratio, because density is
            // densityDpi / 160. In the example above, 160 * 4.632 / 420 ≈ 1.765, and 612 * 1.765 ≈
            // 1080 pixels.
            val scale = MDPI_SCALE * mCurrentZoomLevel
            matrix.setScale(scale / resources.displayMetrics.densityDpi, scale / resources.displayMetrics.densityDpi)

            // Only render if the width is in-bounds
            if (appWidth >= resources.displayMetrics.widthPixels * MAX_APP_INCHES || appWidth <= 0) {
                // Start re-render.  By resetting, we'll recompute from default zoom levels.
                resetPdf()
            } else {
                // Reached only when appWidth is positive and below 3.5 screen widths, which is
                // 3780 pixels on a 1080-pixel screen. Otherwise resetPdf jumps back to page 0 at
                // fit-to-screen zoom.
                var bitmap: Bitmap? = null
                try {
                    // If creation throws, the previous bitmap stays shown and updateUi is skipped.
                    bitmap = Bitmap.createBitmap(appWidth, appHeight, Bitmap.Config.ARGB_8888)
                } catch (ex: Exception) {
                    Log.e(Util.getTag(), "Error creating Bitmap / Pdf", ex)
                }

                if (null != bitmap) {
                    // Render the page to the bitmap and show it.
                    mCurrentPage!!.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    mImageView?.setImageBitmap(bitmap)
                    updateUi()
                }
            }
        }
    }

    /**
     * Resets the zoom level and re-renders the first page.
     */
    private fun resetPdf() {
        Log.d(Util.getTag(), "Resetting creation of Bitmap / Pdf")
        mCurrentZoomLevel = 0f
        showPage(0)
    }

    /**
     * Return zoom level that fits the whole page on the screen
     * @return scale The zoom level for the pdf page
     */
    private fun getFullPageZoomLevel(): Float {
        // If no page is open, the current zoom level is returned unchanged.
        var scale = mCurrentZoomLevel

        // Screen size in pixels
        val screenWidth = resources.displayMetrics.widthPixels.toFloat()
        val screenHeight = resources.displayMetrics.heightPixels.toFloat()

        val density = resources.displayMetrics.density
        val densityDPI = resources.displayMetrics.densityDpi.toFloat()
        Log.d(
            Util.getTag(), "getFullPageZoomLevel(): "
                    + "widthPixels: " + screenWidth + ", heightPixels: " + screenHeight
        )
        Log.d(Util.getTag(), "getFullPageZoomLevel(): density: " + density + ", densityDPI: " + densityDPI)

        if (null != mCurrentPage) {
            // Use the smaller of the screen-to-page ratios in x and y, scaled by the display density
            scale = Math.min(screenWidth / mCurrentPage!!.width, screenHeight / mCurrentPage!!.height) * density
        }
        Log.d(Util.getTag(), "getFullPageZoomLevel(): scale: $scale")
        return scale
    }

    /**
     * Updates the state of the page and zoom-out buttons in response to the current page index and zoom level.
     */
    private fun updateUi() {
        val index = if (mCurrentPage != null) mCurrentPage?.index else 0
        val pageCount = if (mPdfRenderer != null) mPdfRenderer?.pageCount else 0
        // A single page disables both buttons; otherwise next stays enabled only while index + 1 <
        // pageCount.
        if(pageCount == 1){
            mButtonPrevious?.isEnabled = false
            mButtonNext?.isEnabled = false
        }else {
            mButtonPrevious?.isEnabled = 0 != index
            mButtonNext?.isEnabled = index?.plus(1)
                ?.let { null != mPdfRenderer && it < pageCount!! } == true
        }

        // This is exact float equality, so only a level of exactly 2.0 deactivates zoom-out.
        if (mCurrentZoomLevel == MAX_ZOOM_LEVEL) {
            mButtonZoomout?.isActivated = false
        } else {
            mButtonZoomout?.isActivated = true
        }
    }

    /**
     * Gets the number of pages in the PDF.

     * @return The number of pages.
     */
    val pageCount: Int
        get() = if (null != mPdfRenderer) {
            mPdfRenderer!!.pageCount
        } else 0


    override fun onClick(view: View) {
        // Clicks are ignored until a page is open.
        if (mCurrentPage == null) return
        when (view.id) {
            R.id.previous -> {
                showPage(mCurrentPage!!.index - 1)
            }
            R.id.next -> {
                showPage(mCurrentPage!!.index + 1)
            }
            R.id.zoomin -> {
                // Each step is 1.0. Reaching exactly 0 re-fits the page; going below 0 gives a
                // non-positive width and resets to page 0.
                mCurrentZoomLevel = mCurrentZoomLevel + ZOOM_SCALE_FACTOR
                showPage(mCurrentPage!!.index)
            }
            R.id.zoomout -> {
                mCurrentZoomLevel = mCurrentZoomLevel - ZOOM_SCALE_FACTOR
                showPage(mCurrentPage!!.index)
            }
        }
    }

    companion object {
        private val MAX_ZOOM_LEVEL = 2.0f

        private const val ZOOM_SCALE_FACTOR = 1.0f

        private const val LME_INCHES_WIDTH = 9.37f

        private const val LME_INCHES_HEIGHT_ADJUSTED = 7.7f

        private const val PDF_POINT_SIZE = 72

        private const val MDPI_SCALE = 160

        private const val MAX_APP_INCHES = 3.5

        /**
         * Key string for saving the state of current page index.
         */
        private val STATE_CURRENT_PAGE_INDEX = "current_page_index"
    }
}
