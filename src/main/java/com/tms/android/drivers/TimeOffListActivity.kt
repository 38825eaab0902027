/*
 * Fetches the driver's time-off records from the equipStatus search endpoint and shows them in a
 * list. onCreate starts the fetch as a child coroutine of the `main` scope, shows the progress
 * dialog and builds the RecyclerView. It then waits for the fetch before refreshing the list and
 * dismissing the dialog. getDriverEvents makes the network call and parses the response on the IO
 * dispatcher, then appends the rows to timeOffList on Main. The adapter holds that same list, so
 * the rows appear once it is notified.
 */
package com.tms.android.drivers

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tms.android.R
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.models.RowEquipStatus
import com.tms.android.parsers.OneRingParser
import com.tms.android.views.DividerItemDecoration
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class TimeOffListActivity : LmeDriverActivityK() {
    private val log: Logger = LoggerFactory.getLogger(TimeOffListActivity::class.java)

    private val url = "/equipStatus/search"
    private val msg = "Getting your requested time off information..."

    private var progressDialog: TmsProgressDialog? = null
    private var listAdapter: TimeOffListAdapter? = null

    /**
     * Shared by reference with TimeOffListAdapter; only getDriverEvents adds to it, and only on
     * the Main dispatcher.
     */
    private val timeOffList: ArrayList<RowEquipStatus> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        log.debug("Starting TimeOffListActivity#onCreate...")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generic_list, false, "M")

        val resultsBar = findViewById<TextView>(R.id.resultsBar)
        resultsBar.visibility = View.GONE

        progressDialog = TmsProgressDialog(this, msg)

        // The fetch starts before setupRecyclerView, so it may post rows while listAdapter is
        // still null; the notify after join() covers that case.
        main.launch {
            val job = launch {
                getDriverEvents()
            }

            progressDialog?.showAsync()
            setupRecyclerView()

            job.join()
            listAdapter?.notifyDataSetChanged()

            progressDialog?.dismissAsync()
        }
    }

    suspend fun getDriverEvents() {
        withContext(Dispatchers.IO) {
            val httpClient = TmsHttpRequestK()
            val request = httpClient.getBlocking(applicationContext, url, getSearchParams(), null, false).await()

            // On any non-200 code the list stays empty, but the coroutine still ends normally, so
            // join() returns and the dialog is dismissed.
            if (request.code() != HttpURLConnection.HTTP_OK) {
                showErrorDialogAsync("Unable to view approved time off. Please try again later.")
                log.error("Requested time off data for user: Failed with response code '" + request.code() + "'.")
                return@withContext
            }

            log.debug("Requested time off data for user: Successful.")
            val parser = OneRingParser()
            val rows = parser.parseDataSet(request.body(), RowEquipStatus::class.java) as List<RowEquipStatus>
            // Switching to Main keeps the list from changing while the RecyclerView reads it on
            // the UI thread.
            withContext(Dispatchers.Main) {
                timeOffList.addAll(rows)
                listAdapter?.notifyDataSetChanged()
            }
        }
    }

    fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        listAdapter = TimeOffListAdapter(timeOffList)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = listAdapter
    }

    private fun getSearchParams() : HashMap<String, String> {
        var searchParams: HashMap<String, String> = HashMap()
        // RowEquipStatus.buildSearchParams takes this status criterion and returns the map that is
        // actually sent with the request.
        searchParams["event_status"] = "<>V"

        return RowEquipStatus().buildSearchParams(searchParams)
    }
}
