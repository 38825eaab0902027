/*
 * Fetches a list of images for the `type` and `id` properties and shows them in a recycler view.
 * In some cases it also shows a status panel for the movement's stop. `onCreateView` starts the
 * image load on the IO scope and inflates the layout. `onViewCreated` reads the movement from the
 * arguments and decides whether the panel applies. `loadImagesAsync` sends a GET request, parses
 * the XML body, and posts the list and result count to the main thread. `type` and `id` must be
 * set before the view is created, because the load starts there.
 */
package com.tms.android.imaging

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tms.android.R
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.FirebaseUtil
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.Util
import com.tms.android.models.RowMovement
import com.tms.android.models.RowOrders
import com.tms.android.models.RowStop
import com.tms.android.parsers.ImageParser

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.net.HttpURLConnection

class ImageListFragment : Fragment() {

    private var mRowMovement: RowMovement? = null
    private var mRowStop: RowStop? = null

    /**
     * The SupervisorJob means one failed child coroutine does not cancel the scope. So after the
     * load fails, later launches on `dispatcherIO`, such as the error dialog, still run.
     */
    private var job: Job = SupervisorJob()
    private var dispatcherIO = CoroutineScope(Dispatchers.IO + job)

    private lateinit var mRootView: View
    private var mProgressDialog: TmsProgressDialog? = null

    /**
     * This handler runs on the thread where the load failed. It dismisses the progress dialog and
     * starts a new main-thread coroutine to show the error dialog.
     */
    private val asyncExceptionHandler = CoroutineExceptionHandler { _, ex ->
        Log.e(Util.getTag(), "Unable to get list of images", ex)
        mProgressDialog?.dismissAsync()
        dispatcherIO.launch(Dispatchers.Main) {
            Util.showDialogError(context, "Unable to get list of images.")
        }
    }

    private lateinit var fireUtil: FirebaseUtil
    var type: String? = null
    var id: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fireUtil = FirebaseUtil(requireContext())
        fireUtil.fireEvent("LoadImagesTab")

        if (isAdded) {
            mProgressDialog = TmsProgressDialog(requireContext(), "Loading Images...")
        }

        // The load is launched before the layout is inflated, so it runs alongside the rest of
        // view creation.
        dispatcherIO.launch(Dispatchers.IO) {
            loadImagesAsync()
        }
        mRootView = inflater.inflate(R.layout.fragment_images_list, container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!isAdded) return


        // Without arguments there is no movement to read, so the status panel is skipped. The
        // image list still loads.
        if (arguments == null || requireArguments().isEmpty) return

        val isCurrent = requireArguments().getBoolean("is_current")
        mRowMovement = requireArguments().getSerializable("movement") as RowMovement?

        if (isCurrent)
            mRowStop = mRowMovement?.nextUnclearedStop

        if (mRowStop == null) {
            mRowStop = mRowMovement?.destinationStop
            if (mRowStop == null) {
                Toast.makeText(activity, "No uncleared stops information is available.", Toast.LENGTH_LONG).show()
                return
            }
        }

        // A non-current move that has orders uses its first order. Every other case asks the stop
        // for its order within the movement.
        val rowOrder: RowOrders? = if (!isCurrent && !mRowMovement?.orders.isNullOrEmpty())
            mRowMovement?.orders?.get(0)
        else
            mRowStop?.getStopOrder(mRowMovement)

        // The panel is shown only for a loaded, non-manifested movement whose stop type is "SO"
        // and that has an order.
        if (rowOrder == null
            || mRowMovement == null
            || mRowMovement!!.isManifestedMove
            || !mRowMovement!!.isLoaded
            || "SO" != mRowStop?.stopType
        ) {
            return
        }

        val myBolStatusPanelUtilK = BolStatusPanelUtilK()
        val bolStatusLayout = requireView().findViewById<View>(R.id.bolStatusLayout)

        myBolStatusPanelUtilK.showBolStatusPanel(
            this,
            null,
            bolStatusLayout,
            mRowMovement,
            mRowStop,
            rowOrder
        )
    }

    /**
     * Returns the launched job without waiting for it. Any exception inside it goes to
     * `asyncExceptionHandler`.
     */
    suspend fun loadImagesAsync(): Job {
        return dispatcherIO.launch(asyncExceptionHandler) {

            // A missing `type` or `id` leaves no path to request, so an error dialog is posted to
            // the main thread instead.
            if (type.isNullOrEmpty() || id.isNullOrEmpty()) {
                dispatcherIO.launch(Dispatchers.Main) {
                    Util.showDialogError(context, "Type or Id is unknown.")
                }
                // Without a type and id, the request below is not sent.
                return@launch
            }

            val thisCtx = context
            // A null context means the fragment is no longer attached, so nothing is requested or
            // shown.
            if (thisCtx == null) return@launch
            else {
                mProgressDialog?.showAsync()
                val client = TmsHttpRequestK()
                // The URL path joins the prefix, `type` and `id` with a trailing slash. For
                // example, type "A" and id "5" give "/images/A/5/".
                val asyncQuery = client.getBlocking(
                    thisCtx,
                    DEFAULT_IMG_URL + "/" + type + "/" + id + "/",
                    null, null, false
                )

                val request = asyncQuery.await()
                val status = request.code()
                val imagesXml = request.body()
                mProgressDialog?.dismissAsync()

                // An empty body, any status of 400 or above, or 204 No Content all count as
                // failure. For example, a 404 or a 200 with an empty body both show the error.
                if (request.isBodyEmpty || status >= 400 || status == HttpURLConnection.HTTP_NO_CONTENT) {
                    Util.showDialogError(thisCtx, "Unable to get list of images.")
                }
                else {
                    val dataSet = ImageParser().parseDataSet(imagesXml)
                    if (dataSet.isNotEmpty()) {
                        // View updates are posted to the main thread, because this block runs on
                        // the IO dispatcher.
                        dispatcherIO.launch(Dispatchers.Main) {
                            val results = mRootView.findViewById<TextView>(R.id.resultsBar)
                            Util.updateSearchResultCount(
                                results,
                                dataSet.size,
                                "Image from Imaging",
                                "Images from Imaging"
                            )
                            val adapter = ImageAdapter(thisCtx, dataSet)
                            // If the fragment's view has been destroyed, this stops before any
                            // recycler view lookup.
                            val rootView = view ?: return@launch
                            val listView = rootView.findViewById<RecyclerView>(R.id.recyclerViewImages)
                            val layoutManager = LinearLayoutManager(thisCtx)
                            listView.layoutManager = layoutManager
                            rootView.findViewById<RecyclerView>(R.id.recyclerViewImages)
                                .adapter = adapter
                            adapter.notifyDataSetChanged()
                        }
                    } else {
                        // A parsed set with no entries shows a count of zero, and no adapter is
                        // set.
                        Util.updateSearchResultCount(
                            mRootView.findViewById<TextView>(R.id.resultsBar),
                            0,
                            "Image from Imaging",
                            "Images from Imaging"
                        )
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Path prefix that `loadImagesAsync` joins with `type` and `id`.
         */
        const val DEFAULT_IMG_URL = "/images"

        @JvmStatic
        fun newInstance(
            rowMovement: RowMovement?,
            isCurrent: Boolean,
            isCarrier: Boolean
        ): ImageListFragment {
            val fragment = ImageListFragment()
            // The "is_current" and "movement" keys stored here are the ones `onViewCreated` reads
            // back.
            val args = Bundle()
            args.putBoolean("is_current", isCurrent)
            args.putSerializable("movement", rowMovement)
            args.putSerializable("is_carrier", isCarrier)
            fragment.arguments = args
            return fragment
        }
    }
}
