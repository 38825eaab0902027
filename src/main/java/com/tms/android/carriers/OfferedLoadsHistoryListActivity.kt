/*
 * Loads the carrier's offer history from the server and shows it in a pull-to-refresh list.
 * onCreate prepares the RecyclerView, wires the swipe gesture and runs the first refresh. Each
 * refresh runs the HTTP lookup on the IO dispatcher while a progress dialog shows. It then
 * attaches the adapter the lookup built, updates the result count and stops the spinner. The row
 * list and adapter fields are the state the lookup writes and the refresh reads.
 */
package com.tms.android.carriers

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.tms.android.R
import com.tms.android.handlers.EmptyListHandler
import com.tms.android.io.TmsHttpRequest
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.Util
import com.tms.android.lib.Util_K
import com.tms.android.models.RowCarrierOffer
import com.tms.android.parsers.OneRingParser
import com.tms.android.views.DividerItemDecoration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OfferedLoadsHistoryListActivity : LmeCarrierActivityK() {
    val uiHandler = Handler()
    /**
     * Stays null until a lookup parses a response, so the list attached in setupRecyclerView
     * starts empty.
     */
    var mOfferedLoadsHistoryListAdapter: OfferedLoadsHistoryListAdapter? = null
    /**
     * Replaced by each successful lookup; null counts as zero rows for the result bar and as empty
     * for the empty-list message.
     */
    var mOfferHistoryRowList: ArrayList<RowCarrierOffer>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generic_list_pull_refresh, false, "D")
        title = "Offer History"
        setupRecyclerView()
        val swipeLayout = findViewById<SwipeRefreshLayout>(R.id.swipeLayout)
        swipeLayout.setOnRefreshListener {
            OfferedLoadsHistoryListRefresh()
        }
        OfferedLoadsHistoryListRefresh()
    }

    private fun OfferedLoadsHistoryListRefresh() {
        val progressDialog = TmsProgressDialog(this, "Loading Offer History...")

        Util_K.main.launch {
            // Starting the lookup before showing the dialog lets both run at once; join holds
            // every view update below until the fields are written.
            val lookupJob = launch { doOfferHistoryLookupAsync() }
            progressDialog.showAsync() // Shows the dialog in a non-blocking way
            lookupJob.join()

            val resultsBar = findViewById<View>(com.tms.android.mcleod2015.R.id.resultsBar) as TextView
            Util.updateSearchResultCount(resultsBar, mOfferHistoryRowList?.size ?: 0, "Offer")

            Util.hideSoftKeyboard(this@OfferedLoadsHistoryListActivity)
            // Reassigned on each refresh because the lookup builds a new adapter rather than
            // updating the old one.
            findViewById<RecyclerView>(R.id.recyclerView).adapter = mOfferedLoadsHistoryListAdapter
            findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyDataSetChanged()
            val swipeLayout: SwipeRefreshLayout? = findViewById(R.id.swipeLayout)
            swipeLayout?.isRefreshing = false

            progressDialog.dismissAsync() // Dismiss the dialog once the lookup is done

            // A missing or empty result list shows the empty-list message
            if (mOfferHistoryRowList?.isEmpty() != false) {
                sendEmptyListMessage()
            }
        }
    }


    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mOfferedLoadsHistoryListAdapter
        findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
    }

    private suspend fun doOfferHistoryLookupAsync() = withContext(Dispatchers.IO) {
        val httpReq = TmsHttpRequest.get(this@OfferedLoadsHistoryListActivity, "/carrierOffers/history", getLookupParams())
        val response = httpReq.body()
        httpReq.code()
        httpReq.message()
        // Only a body starting with an XML declaration is parsed; any other or null body leaves
        // both fields as the previous lookup left them.
        if (response != null && (response.startsWith("<?xml"))) {
            val p = OneRingParser()
            mOfferHistoryRowList = p.parseDataSet(response, RowCarrierOffer::class.java) as ArrayList<RowCarrierOffer>?
            mOfferHistoryRowList?.let {
                mOfferedLoadsHistoryListAdapter = OfferedLoadsHistoryListAdapter(it)
            }
        }
    }

    private fun getLookupParams(): HashMap<String, String> {
        // The history request is sent with no query parameters.
        return HashMap<String, String>()
    }

    fun sendEmptyListMessage() {
        val emptyListHandler = EmptyListHandler()
        emptyListHandler.sendEmptyMessage(0)
    }
}
