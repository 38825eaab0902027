/*
 * Shows the OS&D detail rows that belong to one header, lets the user open or delete a row, and
 * lets them add a new one. getOsdDetailList drives loading: it clears osdDetailArrayList, runs
 * doDetailLookup to fetch and parse the rows, then updates the results count and hides the
 * spinner. The adapter reads that same list, so the list and notifyDataSetChanged calls are always
 * changed together. Opening, adding and confirmed deletes all end in a reload, and only on
 * RESULT_OK for the activity launches.
 */
package com.tms.android.general

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.kevinsawicki.http.HttpRequest
import com.tms.android.R
import com.tms.android.adapters.OsdDtlListAdapter
import com.tms.android.io.TmsHttpRequest
import com.tms.android.lib.Toasted
import com.tms.android.lib.Util
import com.tms.android.lib.Util_K
import com.tms.android.models.RowOsdHdr
import com.tms.android.models.TableRow
import com.tms.android.parsers.GenericListParser
import com.tms.android.views.DividerItemDecoration

import java.io.Serializable
import java.net.HttpURLConnection

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Creates list of existing OSD details and allows user to create new
 * details.
 */
class OsdDetailListFragment(parentActivity: LmeActivity,
                            user: OsdUser,
                            rowOsdHeader: RowOsdHdr?) : Fragment() {
    /**
     * Passed to TmsHttpRequest.getWithCaching with each lookup.
     */
    private val uiHandler = Handler()
    /**
     * Backing list shared with the adapter; every change to it is followed by a
     * notifyDataSetChanged call.
     */
    internal val osdDetailArrayList = ArrayList<TableRow>()
    val parentActivity: LmeActivity
    val user: OsdUser
    val rowOsdHeader: RowOsdHdr?
    private var osdDetailId: String? = null
    /**
     * Looks the view up by id on every access; nothing is cached.
     */
    private val View.recyclerView: RecyclerView get() = findViewById(R.id.recyclerView)
    private val View.progressBar: View get() = findViewById(R.id.progressBar)

    /**
     * Built on first access, which happens in setupRecyclerView, so click handlers capture the
     * final osdDetailArrayList.
     */
    val osdDetailListAdapter: OsdDtlListAdapter by lazy {
        object : OsdDtlListAdapter(osdDetailArrayList) {
            override fun onBindViewHolder(viewHolder: OsdDtlListAdapter.ViewHolder,
                                          position: Int) {
                super.onBindViewHolder(viewHolder, position)
                // A tap opens the detail screen in mode 2 with both the header and the tapped row.
                // It uses adapterPosition at click time, not the bound position, so the row stays
                // right after the list changes.
                viewHolder.itemView.setOnClickListener {
                    val intent = user.getOsdDetailActivityIntent(parentActivity)
                    intent.putExtra("mode", 2)
                    intent.putExtra("osdHdr", rowOsdHeader as Serializable?)
                    intent.putExtra("osdDtl", osdDetailArrayList[viewHolder.adapterPosition] as Serializable?)
                    startActivityForResult(intent, OPEN_REQUEST)
                }
                // Returns true even when the user may not delete, so the long press is consumed
                // and no dialog appears.
                viewHolder.itemView.setOnLongClickListener {
                    if (user.canDeleteOsdDetails(parentActivity)) {
                        val row = osdDetailArrayList[viewHolder.adapterPosition]
                        osdDetailId = row.getString("id")
                        val dialogClickListener = getDeleteDetailDialogClickListener()
                        AlertDialog.Builder(parentActivity, R.style.McLeod_Dialogs)
                                .setMessage("Delete OS&D Detail?")
                                .setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener)
                                .show()
                    }
                    true
                }
            }
        }
    }

    init {
        this.parentActivity = parentActivity
        this.user = user
        this.rowOsdHeader = rowOsdHeader
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.generic_list_fragment, container, false)
    }

    /**
     * The adapter must be attached before refreshListAndParent, so that the lookup's
     * notifyDataSetChanged calls reach the RecyclerView.
     */
    override fun onViewCreated(view: View,
                               savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setHasOptionsMenu(true)
        refreshListAndParent()
        Util.hideSoftKeyboard(parentActivity)
    }

    private fun setupRecyclerView() {
        // view is non-null here because this is only called from onViewCreated.
        view!!.recyclerView.layoutManager = LinearLayoutManager(activity)
        view!!.recyclerView.setHasFixedSize(true)
        val dividerItemDecoration = DividerItemDecoration(
                activity,
                LinearLayoutManager.VERTICAL)
        view!!.recyclerView.addItemDecoration(dividerItemDecoration)
        view!!.recyclerView.adapter = osdDetailListAdapter
    }

    override fun onResume() {
        super.onResume()
        Util.hideSoftKeyboard(parentActivity)
    }

    override fun onCreateOptionsMenu(menu: Menu,
                                     inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // A null header still gets the menu; only a header present and not open hides it.
        if (rowOsdHeader != null && !rowOsdHeader.isOpenStatus) {
            // Do not show the '+' menu if header is not open status.
            return
        }
        inflater.inflate(R.menu.add_only, menu)
        val count = menu.size()
        // Hides menu_add when the user lacks permission, rather than leaving it out of the menu.
        for (i in 0..count-1) {
            val item = menu.getItem(i)
            if (item.itemId == R.id.menu_add &&
                    !user.canAddOsdDetails(parentActivity)) {
                Log.d(Util.getTag(), "OsdDetailListFragment.onCreateOptionsMenu(): Not allowed to add OSD details, hiding menu")
                item.isVisible = false
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Mode 0 with only the header opens an empty detail for creation, and the result code
            // is NEW_DETAIL_REQUEST.
            R.id.menu_add -> {
                val intent = user.getOsdDetailActivityIntent(parentActivity)
                intent.putExtra("mode", 0)
                intent.putExtra("osdHdr", rowOsdHeader as Serializable?)
                startActivityForResult(intent, NEW_DETAIL_REQUEST)
            }
        }
        // Returns true for every item, including ones not handled here.
        return true
    }

    fun refreshListAndParent() {
        getOsdDetailList()
        // Also refresh the parent's view pager adapter
        val osdAdapter = (parentActivity as OsdActivityInterface).pagerAdapter
        osdAdapter?.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both request codes are treated the same way: any OK result reloads the list.
        if (resultCode == Activity.RESULT_OK) {
            refreshListAndParent()
        }
    }

    private fun getOsdDetailList() {
        Util_K.main.launch {
            // Started before the list is cleared. join below waits for the lookup, so the count
            // and spinner reflect the finished result.
            var launched = launch {
                doDetailLookup()
            }
            view?.progressBar?.visibility = View.VISIBLE
            osdDetailArrayList.clear()
            osdDetailListAdapter.notifyDataSetChanged()
            launched.join()
            // The page's view, which holds the count, is gone if the screen turned or closed
            // while the lookup ran.
            if (view == null) return@launch
            Util.hideSoftKeyboard(parentActivity)
            // The results bar lives in the parent activity, not in this fragment's view.
            val resultsBar = parentActivity.findViewById<View>(com.tms.android.mcleod2015.R.id.resultsBar) as TextView
            // For example, three parsed rows give a count of 3 with the label "Detail Record". A
            // failed lookup leaves the list cleared, so the count is 0.
            Util.updateSearchResultCount(resultsBar, osdDetailArrayList.size, "Detail Record")
            val recyclerView = view?.findViewById<View>(R.id.recyclerView) as RecyclerView?
            recyclerView?.adapter?.notifyDataSetChanged()
            view?.progressBar?.visibility = View.GONE
        }
    }

    /**
     * Returns true only when a header exists and the response is non-empty and begins with
     * "<?xml". Otherwise it returns false, and the list is left as the caller cleared it.
     */
    private suspend fun doDetailLookup(): Boolean {
        return withContext(Dispatchers.IO) {
            rowOsdHeader?.let {
                val parameters: MutableMap<String, String?> = HashMap()
                val id: String = it.getString("id")
                // The server filters details by the header's id, sent as osd_id.
                parameters["osd_id"] = id
                val responseData = TmsHttpRequest.getWithCaching(parentActivity, uiHandler, "/osd/detail/search", parameters, null, null)
                if (!Util.isEmptyString(responseData) && responseData.startsWith("<?xml")) {
                    val parser = GenericListParser("osd_dtl")
                    // Rows are parsed on the IO thread and placed in the list on the main thread.
                    val rows = parser.parseDataSet(responseData)
                    // The list shared with the adapter is only changed on the main thread, never
                    // from IO.
                    withContext(Dispatchers.Main) {
                        osdDetailArrayList.clear()
                        osdDetailArrayList.addAll(rows)
                        osdDetailListAdapter.notifyDataSetChanged()
                    }
                    return@withContext true
                }
            }
            return@withContext false;
        }
    }

    /**
     * Only the positive button acts; "No" falls through the when and just closes the dialog.
     */
    private fun getDeleteDetailDialogClickListener(): DialogInterface.OnClickListener {
        return (DialogInterface.OnClickListener ({
            dialog: DialogInterface?,
            which: Int ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    Util_K.main.launch {
                        deleteOsdDetail(osdDetailId)
                    }
                }
            }
        }))
    }

    private fun deleteOsdDetail(osdDetailId: String?) {
        Util_K.main.launch {
            // Null means success. Any text is shown to the user, and then no reload happens.
            var failureMessage: String? = null
            val launched : Job = launch {
                // Exceptions thrown by the request are caught here, and a fixed message replaces
                // them.
                try {
                    failureMessage = doDetailDelete(arrayOf(osdDetailId))
                } catch (ex: Exception) {
                    failureMessage = "Unable to delete OS&D detail, please try again later."
                    Log.e(Util.getTag(), failureMessage, ex)
                }
            }
            view?.progressBar?.visibility = View.VISIBLE
            // The spinner stays visible until the delete attempt finishes, whether it succeeds or
            // fails.
            launched.join()
            view?.progressBar?.visibility = View.GONE
            if (failureMessage != null) {
                Toasted.showAsync(parentActivity, failureMessage!!)
            } else {
                // Reload the list
                getOsdDetailList()
            }
        }
    }

    /**
     * Only params[0] is used, appended to the path. A null id becomes the text "null" in the URL.
     */
    private suspend fun doDetailDelete(params: Array<String?>): String? {
        return withContext(Dispatchers.IO) {
            val httpResponseMsg = TmsHttpRequest.delete(parentActivity,
                    "/osd/detail/" + params[0], null);
            // A null response means no reply was received and yields a fixed message. A status
            // above HTTP_OK (200), such as 404, returns the server's body as the message.
            if (httpResponseMsg == null) {
                return@withContext "Communication with server failed. Please try again."
            } else if (httpResponseMsg.code() > HttpURLConnection.HTTP_OK) {
                return@withContext httpResponseMsg.body()
            }
            return@withContext null
        }
    }

    companion object {
        /**
         * Request codes for startActivityForResult: 0 for new details and RESULT_FIRST_USER (1)
         * for opened ones. onActivityResult does not tell them apart.
         */
        const val NEW_DETAIL_REQUEST = 0
        const val OPEN_REQUEST = Activity.RESULT_FIRST_USER
    }
}
