/*
 * Shows the signed-in driver's assignments ("loads") in a list, filtered by a days-back window and
 * a loaded-only flag kept in the default SharedPreferences. onCreate reads those preferences and
 * starts retrieveLoadsAsync on the IO scope. That method requests "/drivers/{id}/assignments",
 * parses the XML reply into RowMovement rows and logs an analytics event. It then switches to the
 * main scope to attach a fresh LoadAdapter and update the results bar. Tapping a row fetches
 * "/movements/{id}" and opens MoveDetailsActivity or LTLAssignmentActivity depending on whether
 * the move is LTL. The filter menu opens a filter screen, and a RESULT_OK return re-reads the
 * preferences and fetches again; onDestroy cancels both coroutine scopes.
 */
package com.tms.android.drivers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics
import com.tms.android.R
import com.tms.android.handlers.EmptyListHandler
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.DateUtils
import com.tms.android.lib.FirebaseUtil
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.Util
import com.tms.android.ltldrivers.LTLAssignmentActivity
import com.tms.android.models.RowMovement
import com.tms.android.models.RowUsers
import com.tms.android.parsers.OneRingParser
import com.tms.android.views.DividerItemDecoration

import java.io.Serializable
import java.math.BigDecimal
import java.util.Locale

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the loaded rows and the current filter values. Both the fetch coroutine and the
 * main-thread UI update read them.
 */
class DriverMyLoadsListActivity : LmeDriverActivity() {
    /**
     * Passed with the layout id to the base class's setContentView overload.
     */
    private val functionalArea = "D"
    /**
     * Request code for the filter screen. onActivityResult refetches only when this code comes
     * back with RESULT_OK.
     */
    private val PARAM_REQUEST = 1000
    /**
     * Replaced whole only when a response parses as XML. If a later request returns anything else,
     * the previous rows are kept and shown again.
     */
    var mLoads: List<RowMovement> = ArrayList()
    val mEmptyListHandler = EmptyListHandler()
    var tmsProgressDialog: TmsProgressDialog? = null
    var mLoadAdapter: LoadAdapter? = null
    /**
     * Stays at 10 until loadSavedFilterPreferences runs, and falls back to 10 when nothing is
     * stored.
     */
    var mDaysBack = NUM_DAYS_BACK_DEFAULT
    var mLoadedOnly = false

    private var mPrefs: SharedPreferences? = null

    /**
     * Parent job of the IO scope. As a SupervisorJob, one failed launch does not cancel the other
     * launches on that scope.
     */
    private var job: CompletableJob = SupervisorJob()
    private var tmsIODispatcher = CoroutineScope(Dispatchers.IO + job)
    /**
     * Has its own SupervisorJob, separate from the IO scope's. onDestroy therefore cancels each
     * scope on its own.
     */
    var tmsMainDispatcher = CoroutineScope(Dispatchers.Main + SupervisorJob())

    companion object {
        const val PROGRESS_MESSAGE = "Fetching Load(s)..."
        const val NUM_DAYS_BACK_DEFAULT = 10
        // Preference keys read by loadSavedFilterPreferences. Loaded-only is stored as the string
        // "Y" or "N", not as a boolean.
        const val MY_LOADS_DAYS_BACK = "MyLoads.daysBack"
        const val MY_LOADS_LOADED_ONLY = "MyLoads.loadedOnly"
        // Query parameter names sent with the assignments request.
        const val START_DATE = "startDate"
        const val DAYS_BACK = "daysBack"
        const val LOADED_ONLY = "loadedOnly"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generic_list, false, functionalArea) // inflate this generic_list layout into the base_drawer layout

        // Initialize member variables
        val ctx: Context = this
        // One dialog is shared by the list fetch and the move-detail fetch. Each fetch shows it
        // before its request and dismisses it afterwards.
        tmsProgressDialog = TmsProgressDialog(ctx, PROGRESS_MESSAGE)
        // Each of the three lookups below quietly skips its setup if the layout has no
        // recyclerView.
        findViewById<View>(R.id.recyclerView)?.let {
            (it as RecyclerView).layoutManager = LinearLayoutManager(
                ctx
            )

        }
        findViewById<View>(R.id.recyclerView)?.let {
            (it as RecyclerView).setHasFixedSize(true)
        }
        val itemDecoration: RecyclerView.ItemDecoration = DividerItemDecoration(
            ctx,
            LinearLayoutManager.VERTICAL
        )
        findViewById<View>(R.id.recyclerView)?.let {
            (it as RecyclerView).addItemDecoration(itemDecoration)
        }
        // get the saved filter preferences
        mPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        // Must run after mPrefs is assigned. With mPrefs null, the method falls back to 10 days
        // and loaded-only false.
        loadSavedFilterPreferences()

        // With no current user, the screen stays empty and no request is made.
        RowUsers.getCurrentUser() ?: return

        // Get tractor info and use it to retrieve MyLoads data
        val params: HashMap<String, String> = HashMap()
        // For example, mDaysBack = 10 asks DateUtils for the start date ten days back. The
        // loaded-only flag becomes "Y" or "N".
        params[START_DATE] = DateUtils.getFilterLoadsDateByDaysBack(mDaysBack)
        params[LOADED_ONLY] = if (mLoadedOnly) "Y" else "N"
        // The request runs off the main thread. Rows are attached later from the main scope inside
        // retrieveLoadsAsync.
        tmsIODispatcher.launch {
            mLoadAdapter?.mLoadList = emptyList()
            retrieveLoadsAsync(params)
        }
    }


    /**
     * After the default back handling, the driver menu is started with CLEAR_TOP. If the menu is
     * already in the task, the activities above it are closed and the menu comes to the front.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent = Intent(this, DriverMenuActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }


    /**
     * Cancelling both scopes before super stops pending fetches and their queued main-thread
     * updates from touching this destroyed activity.
     */
    override fun onDestroy() {
        tmsIODispatcher.cancel()
        tmsMainDispatcher.cancel()
        super.onDestroy()
    }


    /**
     * Any stored loaded-only value other than exactly "Y" counts as false, including "y" and a
     * missing key.
     */
    private fun loadSavedFilterPreferences() {
        mDaysBack = mPrefs?.getInt(MY_LOADS_DAYS_BACK, NUM_DAYS_BACK_DEFAULT)?: NUM_DAYS_BACK_DEFAULT
        val loadedOnly = mPrefs?.getString(MY_LOADS_LOADED_ONLY, "N")
        mLoadedOnly = "Y" == loadedOnly
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.filter, menu)
        return true
    }


    /**
     * Only the filter item is handled, but every item returns true, so none falls through to the
     * base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_filter -> {
                val intent = Intent(applicationContext, DriverMyLoadsListFilterActivity::class.java)
                startActivityForResult(intent, PARAM_REQUEST)
            }
        }
        return true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are ignored once no user is signed in.
        RowUsers.getCurrentUser() ?: return

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PARAM_REQUEST) {
                // Re-reads the stored filter so the new request and the results-bar text use the
                // current values.
                loadSavedFilterPreferences()
                val params: HashMap<String, String> = HashMap<String, String>()
                params[START_DATE] = DateUtils.getFilterLoadsDateByDaysBack(mDaysBack)
                params[LOADED_ONLY] = if (mLoadedOnly) "Y" else "N"
                // Clears the visible rows on the main thread before the new request starts, so old
                // loads are not shown while it runs.
                mLoadAdapter?.mLoadList = emptyList()
                mLoadAdapter?.notifyDataSetChanged()
                tmsIODispatcher.launch {
                    retrieveLoadsAsync(params)
                }
            }
        }
    }


    /**
     * Returns null when there is no user or driver code. Otherwise it returns the Job of the
     * main-thread launch at its end, since that launch is the block's last expression.
     */
    suspend fun retrieveLoadsAsync(params: HashMap<String, String>) = withContext(
        tmsIODispatcher.coroutineContext
    ) {
        val user = RowUsers.getCurrentUser() ?: return@withContext null
        // The path uses the user's typeMasterCode as the driver id. Without one, nothing is
        // fetched and the progress dialog is never shown.
        val driverId = user.typeMasterCode ?: return@withContext null
        val context: Context = applicationContext
        val ctx = this@DriverMyLoadsListActivity
        tmsProgressDialog?.showAsync()
        val request = TmsHttpRequestK()
        // Both callers in this class always put two entries, so the parameter map is sent.
        val response = request.getWithCachingAsync(context,
            "/drivers/$driverId/assignments",
            if (params.size > 0) params else null
        ).await()

        // Only a non-empty reply starting with an XML declaration is parsed. A null, empty or
        // non-XML reply leaves mLoads unchanged.
        if (response != null && !Util.isEmptyString(response) && response.startsWith("<?xml")) {
            val parser = OneRingParser()
            mLoads = parser.parseDataSet(response, RowMovement::class.java) as List<RowMovement>
        }

        // log to firebase analytics
        FirebaseUtil.mLog.info("Sending Firebase Analytics Event: MyLoadsMenu")
        val bundle = Bundle()
        bundle.putString("MyLoadsFilter", "FILTERED_LOADS")
        bundle.putString("loadedOnly", mLoadedOnly.toString())
        bundle.putString("NUM_DAYS", mDaysBack.toString())
        FirebaseAnalytics.getInstance(ctx).logEvent("MyLoadsMenu", bundle)

        tmsProgressDialog?.dismissAsync()
        // View changes must happen on the main thread, so the adapter and the results bar are
        // updated from the main scope.
        tmsMainDispatcher.launch {
            if (mLoads.isNotEmpty()) {
                // A new adapter is built on each fetch. Its anonymous subclass adds a click
                // listener that the base LoadAdapter lacks.
                mLoadAdapter = object : LoadAdapter(ctx, mLoads) {
                    override fun onBindViewHolder(
                        viewHolder: LoadAdapter.ViewHolder,
                        pos: Int
                    ) {
                        super.onBindViewHolder(viewHolder, pos)
                        viewHolder.itemView.setOnClickListener {
                            // Reads the holder's position when the click happens rather than the
                            // pos given at bind time. This way the clicked id matches the row as
                            // it is laid out now.
                            val moveID: String =
                                mLoadList[viewHolder.adapterPosition].getString("id")
                            onBindViewHolder_onClick(moveID)
                        } //end of onClick method
                    } // End of onBindViewHolder method
                }// End of LoadAdapter subclass

                findViewById<View>(R.id.recyclerView)?.let {
                    (it as RecyclerView).adapter = mLoadAdapter
                }
            } else {
                // Only the empty case signals the empty-list handler. The adapter already on the
                // RecyclerView, if any, stays attached.
                mEmptyListHandler.sendEmptyMessage(0)
            }
            // Refreshes whichever adapter is attached: the new one, or the earlier one whose list
            // onActivityResult may have cleared.
            findViewById<View>(R.id.recyclerView)?.let {
                (it as RecyclerView).adapter?.notifyDataSetChanged()
            }
            // Set the results bar
            val resultView = findViewById<View>(com.tms.android.mcleod2015.R.id.resultsBar) as TextView
            // Passes the singular and plural labels with the window text. For example, 3 rows and
            // 10 days give a count using "Loads" and "In Last 10 Days".
            Util.updateSearchResultCount(
                resultView, mLoads.size,
                "Load", "Loads", "In Last $mDaysBack Days"
            )
        }
    }

    /**
     * Row clicks run the detail request on the IO scope so the click handler returns at once.
     */
    fun onBindViewHolder_onClick(moveID: String) {
        tmsIODispatcher.launch {
            retrieveMovesDetailsAsync(moveID)
        }
    }


    /**
     * Returns the Job of the main-thread launch. A request or parse exception is logged, and the
     * method goes on to dismiss the dialog and show the failure toast.
     */
    protected suspend fun retrieveMovesDetailsAsync(moveId: String): Job {
        return withContext(tmsIODispatcher.coroutineContext) {
            val context: Context = applicationContext
            var movement: RowMovement? = null
            var mResponse = ""
            tmsProgressDialog?.showAsync()
            try {
                val request = TmsHttpRequestK()
                val response = request.getWithCachingAsync(applicationContext,
                    "/movements/$moveId", null).await()

                if (response != null && !Util.isEmptyString(response) && response.startsWith("<?xml")) {
                    val moves = OneRingParser().parseDataSet(response, RowMovement::class.java)
                    // Only the first parsed row is used. Any further rows in the reply are
                    // ignored.
                    if (moves != null && !moves.isEmpty()) movement = moves[0] as RowMovement
                }
                // Reached only when no exception was thrown. After an exception, mResponse stays
                // empty, so the toast shows just the fixed message.
                mResponse = response.orEmpty()
            } catch (ex: Exception) {
                Log.e(Util.getTag(), "Unable to get My Loads move details", ex)
            }
            tmsProgressDialog?.dismissAsync()
            tmsMainDispatcher.launch {
                // If we got the Move, start the appropriate Activity
                val rowMovement = movement
                if (rowMovement != null) {
                    // Non-LTL moves open MoveDetailsActivity. The row is attached under "movement"
                    // and "data" only when it is not the current non-LTL move, so the current move
                    // opens with no extras.
                    if (!rowMovement.isLTL()) {
                        val intent = Intent(context, MoveDetailsActivity::class.java)
                        if (!rowMovement.isCurrentNonLTL()) {
                            intent.putExtra("movement", rowMovement as Serializable)
                            intent.putExtra("data", rowMovement as Serializable)
                        }
                        startActivity(intent)
                    } else {
                        val intent = Intent(context, LTLAssignmentActivity::class.java)
                        // LTL moves attach the row only when it is not current. The
                        // calledFromMyLoads flag is always set.
                        if (!rowMovement.isCurrent()) {
                            intent.putExtra("movement", rowMovement as Serializable)
                        }
                        intent.putExtra("calledFromMyLoads", true)
                        startActivity(intent)
                    }
                } else {
                    // The raw response text, which may be long, is added to the failure message.
                    Toast.makeText(
                        this@DriverMyLoadsListActivity,
                        "Unable to get move details. $mResponse",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }


    // A nested class which represents the data for the Load display
    open class LoadAdapter(
        private val mContext: Context,
        var mLoadList: List<RowMovement>
    ) : RecyclerView.Adapter<LoadAdapter.ViewHolder>() {
        /**
         * Reads mLoadList directly. Whoever replaces the list must call notifyDataSetChanged, as
         * onActivityResult does.
         */
        override fun getItemCount(): Int {
            return mLoadList.size
        }


        // This nested class contains the ViewHolder definition
        class ViewHolder constructor(convertView: View) : RecyclerView.ViewHolder(convertView) {
            /**
             * Holder is used to put all view references in one spot.  Basically
             * saves a bunch of findViewById() calls during scrolling.
             */

            var mCardView: CardView? = null
            /**
             * Each field is null when the row layout lacks that id. Binding uses ?. so an absent
             * view is just skipped.
             */
            var mTvOrderId: TextView? = null
            var mTvOrderStatus: TextView? = null
            var mTvSchedArrival: TextView? = null
            var mTvOrigin: TextView? = null
            var mTvOriginStopType: TextView? = null
            var mTvSchedDelivery: TextView? = null
            var mTvDestination: TextView? = null
            var mTvDestStopType: TextView? = null
            var mTvTractorLabel: TextView? = null
            var mTvTractorId: TextView? = null
            var mTvLoadedLabel: TextView? = null
            var mTvLoadedDistance: TextView? = null
            var mTvTrailerLabel: TextView? = null
            var mTvTrailerId: TextView? = null

            /**
             * Constructor
             */
            init {
                // Runs once per holder. Recycled holders reuse these references instead of looking
                // the views up again on every bind.
                mCardView = convertView.findViewById<View>(R.id.cardContainer) as CardView?
                mTvOrderId = convertView.findViewById<View>(com.tms.android.mcleod2015.R.id.orderId) as TextView?
                mTvOrderStatus = convertView.findViewById<View>(R.id.orderStatus) as TextView?
                mTvSchedArrival = convertView.findViewById<View>(R.id.scheduledArrival) as TextView?
                mTvOrigin = convertView.findViewById<View>(R.id.origin) as TextView?
                mTvOriginStopType = convertView.findViewById<View>(R.id.originStopType) as TextView?
                mTvSchedDelivery =
                    convertView.findViewById<View>(R.id.scheduledDelivery) as TextView?
                mTvDestination = convertView.findViewById<View>(R.id.destination) as TextView?
                mTvDestStopType = convertView.findViewById<View>(R.id.destStopType) as TextView?
                mTvTractorLabel = convertView.findViewById<View>(R.id.tractorLabel) as TextView?
                mTvTractorId = convertView.findViewById<View>(com.tms.android.mcleod2015.R.id.tractorId) as TextView?
                mTvLoadedLabel = convertView.findViewById<View>(R.id.loadedLabel) as TextView?
                mTvLoadedDistance = convertView.findViewById<View>(R.id.loadedDistance) as TextView?
                mTvTrailerLabel = convertView.findViewById<View>(R.id.trailerLabel) as TextView?
                mTvTrailerId = convertView.findViewById<View>(com.tms.android.mcleod2015.R.id.trailerId) as TextView?
            }
        } //end of ViewHolder class


        /**
         * Inflates with attachToRoot false because the RecyclerView attaches the row itself.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
            val v: View = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.driver_load_listrow, viewGroup, false)
            return ViewHolder(v)
        }


        override fun onBindViewHolder(viewHolder: ViewHolder, pos: Int) {
            val movement = mLoadList[pos]

            // Insert the data into the fields
            viewHolder.mTvOrderId?.text = movement.getManifestOrOrderId()

            // Status text comes from the movement_status array at the index the row computes. An
            // empty entry falls back to the first order's status.
            val statusDesc: String? =
                mContext.resources.getStringArray(R.array.movement_status)[movement.getStatusIndex(
                    mContext.resources
                )]
            if (statusDesc != null && !statusDesc.isEmpty()) {
                viewHolder.mTvOrderStatus?.text = statusDesc
            } else {
                viewHolder.mTvOrderStatus?.text = movement.getFirstOrderStatus()
            }

            // Check if the Move has an ORIGIN stop
            if (movement.getOriginStop() != null) {
                // Shows the origin stop's early scheduled arrival. The last branch below replaces
                // it with the actual arrival for moves that are neither current nor
                // preassignments.
                viewHolder.mTvSchedArrival?.text =
                    movement.getOriginStop().getDateMilTimeAsString("sched_arrive_early")
                viewHolder.mTvOrigin?.text = movement.getOriginStop().cityStateZip
                viewHolder.mTvOriginStopType?.text =
                    movement.getOriginStop().getString("__typeDescr")
            } else {
                // Holders are recycled, so missing stops blank these fields instead of leaving the
                // previous row's text.
                viewHolder.mTvSchedArrival?.text = ""
                viewHolder.mTvOrigin?.text = ""
                viewHolder.mTvOriginStopType?.text = ""
            }

            // Check if the Move has a DEST stop
            if (movement.getDestinationStop() != null) {
                // The delivery column also uses the destination stop's "sched_arrive_early" value.
                viewHolder.mTvSchedDelivery?.text =
                    movement.getDestinationStop().getDateMilTimeAsString("sched_arrive_early")
                viewHolder.mTvDestination?.text = movement.getDestinationStop().cityStateZip
                viewHolder.mTvDestStopType?.text =
                    movement.getDestinationStop().getString("__typeDescr")
            } else {
                viewHolder.mTvSchedDelivery?.text = ""
                viewHolder.mTvDestination?.text = ""
                viewHolder.mTvDestStopType?.text = ""
            }

            // The tractor id is left blank when the move has no tractor. Trailer ids are shown as
            // the row formats them.
            viewHolder.mTvTractorId?.text =
                if (movement.getTractor() != null) movement.getTractor().id else ""
            viewHolder.mTvTrailerId?.text = movement.getTrailerIds()

            Log.d(
                Util.getTag(),
                "onBindViewHolder: mTvTrailerId text: [" + viewHolder.mTvTrailerId?.text + "]"
            )

            // displays whether the Move is LOADED (Loaded/Empty)
            viewHolder.mTvLoadedLabel?.text =
                mContext.getString(if (movement.getString("loaded").equals("L", ignoreCase = true)) R.string.loaded_label else R.string.empty_label)

            // An empty move_distance blanks the field so a recycled holder does not keep an
            // earlier distance.
            val testMoveDistance = movement.getString("move_distance")
            if (testMoveDistance.isNotEmpty()) {
                val moveDistance = BigDecimal(movement.getString("move_distance"))
                val moveDistanceUM: String = movement.getString("move_distance_um")
                setDecimalData(viewHolder.mTvLoadedDistance, moveDistance, moveDistanceUM)
            } else {
                viewHolder.mTvLoadedDistance?.text = ""
            }

            // Resources from the item view are used only for the gray background below.
            val textResources: Resources = viewHolder.itemView.resources
            //Feature Request to highlight the movement row
            if (movement.isLTL() && movement.isCurrent() || !movement.isLTL() && movement.isCurrentNonLTL()) {
                // The current move is highlighted in yellow. LTL rows are tested with isCurrent
                // and other rows with isCurrentNonLTL, and their date columns keep the scheduled
                // times.
                viewHolder.mCardView?.setBackgroundColor(
                    mContext.resources.getColor(
                        R.color.mcleod_yellow
                    )
                )
            } else if (!movement.isPreassignment()) {
                // A move that is neither current nor a preassignment shows actual arrival times
                // instead of scheduled ones and gets a gray card.
                viewHolder.mTvSchedArrival?.text = if (movement.getOriginStop() != null) {
                    movement.getOriginStop().getDateMilTimeAsString("actual_arrival")
                } else {
                    ""
                }

                viewHolder.mTvSchedDelivery?.text = if (movement.getDestinationStop() != null) {
                    movement.getDestinationStop().getDateMilTimeAsString("actual_arrival")
                } else {
                    ""
                }

                viewHolder.mCardView?.setBackgroundColor(textResources.getColor(R.color.vital_signs_gray))
            } else {
                // A preassignment whose card background is a plain ColorDrawable, as after an
                // earlier yellow or gray bind of this recycled holder, is reset to the default
                // color from Util. Any other background is left as it is.
                @Suppress("IMPLICIT_CAST_TO_ANY") val background = viewHolder.mCardView?.background
                if (background is ColorDrawable) {
                    viewHolder.mCardView?.setBackgroundColor(
                        Util.getColorBackground(
                            mContext
                        )
                    )
                }
            }
        } //end of onBindViewHolder



        /**
         * A null value leaves the text unchanged, and -1 shows "Error". Other values are formatted
         * with zero decimals plus the unit; with the formatter's half-up rounding, 123.6 and "MI"
         * give "124 MI".
         */
        private fun setDecimalData(
            t: TextView?,
            v: BigDecimal?,
            unitOfMeasure: String
        ) {
            if (v == null) return
            try {
                // compareTo ignores scale, so -1, -1.0 and -1.00 all count as the error value.
                if (v.compareTo(BigDecimal(-1.0)) == 0) {
                    t?.setText("Error")
                } else {
                    var s: String
                    s = String.format(
                        Locale.getDefault(),
                        "%." + BigDecimal(0) + "f",
                        v
                    ) //formatting the bigDecimal value to 0 decimal places

                    // append the unit of measure
                    s += " " + unitOfMeasure
                    t?.text = s
                }
            } catch (e: Exception) {
                // Formatting failures are only logged at info level, and the TextView keeps
                // whatever text it had.
                Log.i(Util.getTag(mContext), e.message)
            }
        }


    } //end of LoadAdapter class

} //end of DriverMyLoadsListActivity class
