package com.tms.android.general

import android.app.Activity
import android.content.DialogInterface
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.tms.android.R
import com.tms.android.adapters.OsdHdrListAdapter
import com.tms.android.handlers.EmptyListHandler
import com.tms.android.io.TmsHttpRequest
import com.tms.android.lib.Dialogs
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.Toasted
import com.tms.android.lib.Util
import com.tms.android.lib.Util_K
import com.tms.android.models.RowOsdHdr
import com.tms.android.parsers.OsdHdrListParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection

/**
 * Provides methods for interacting with a list of OS&D headers.
 */
interface OsdListInterface {

    /** User whose OS&D permissions and description apply to the list. */
    val osdUser: OsdUser

    /** List of row data records corresponding to the displayed OS&D headers. */
    val rowOsdHeaderList: ArrayList<RowOsdHdr>

    /** Holds search parameters. */
    val lookupParams: HashMap<String, String>

    /** Handler for processing messages posted on the user interface thread. */
    val uiHandler: Handler

    val activity: Activity


    // Write property support.

    /** ID of the OS&D header selected for deletion. */
    var osdHeaderId: String?

    /** Displays the header records on the screen. */
    var recyclerViewOsdHeaders: RecyclerView?


    // Abstract methods.

    /** Invoked when the user selects a record in a RecyclerView. */
    fun onRecyclerViewItemClick(viewHolder: OsdHdrListAdapter.ViewHolder)


    /**
     * Creates an adapter for the RecyclerView that defines the OS&D data list.
     */
    fun getOsdListAdapter() = object: OsdHdrListAdapter(rowOsdHeaderList) {

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            // The base class binds the row data first. The listeners below are then replaced on
            // every bind, so they always refer to this holder.
            super.onBindViewHolder(viewHolder, position)

            // Define a click listener for single-click events on a RecyclerView list item.
            // The default implementation opens the selected OS&D header.
            viewHolder.itemView.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View) {
                    this@OsdListInterface.onRecyclerViewItemClick(viewHolder)
                }
            })

            // Define a click listener for long-click events on a RecyclerView list item.
            // The default implementation displays a confirmation dialog before removing
            // the specified OS&D header.
            viewHolder.itemView.setOnLongClickListener(object: View.OnLongClickListener {
                override fun onLongClick(view: View): Boolean {
                    if  (osdUser.canDeleteOsdHeader(activity) && rowOsdHeaderList.isNotEmpty()) {
                        val listener = getDeleteOsdDialogClickListener()
                        val row = rowOsdHeaderList[viewHolder.adapterPosition]
                        // Stored in the property rather than passed along, because the dialog
                        // listener reads osdHeaderId only when a button is pressed. A later
                        // long-click replaces it.
                        osdHeaderId = row.getString("id")
                        if (row.isOpenStatus) {
                            AlertDialog.Builder(activity, R.style.McLeod_Dialogs)
                                .setMessage("Delete OSD $osdHeaderId?")
                                .setPositiveButton("Yes", listener)
                                .setNegativeButton("No", listener).show()
                        }
                        else {
                            val context = viewHolder.itemView.context
                            Dialogs.showErrorAsync(context, "OSD $osdHeaderId cannot be deleted because its status is not Open.")
                        }
                    }
                    // Returning true consumes the long-click, so the single-click listener does
                    // not also open the header. A long-click also does nothing when the user may
                    // not delete or the list is empty.
                    return true
                }
            })
        }
    }


    /**
     * Sends a message to the handler to attach an "Empty list" view to the search screen.
     */
    fun sendEmptyListMessage() {
        EmptyListHandler().sendEmptyMessage(0)
    }


    // Database methods

    fun getOsdHeaders() {
        val progress = TmsProgressDialog(activity, "Searching for OS&D records...")
        Util_K.main.launch {

            // Launch a coroutine to perform the database search while the main thread continues
            // displaying the progress bar on the screen.

            val httpRequest = launch {
                // doHeaderLookup appends rows, so the list must be cleared before parsed rows are
                // added.
                doHeaderLookup()
            }

            // Display the progress dialog.
            progress.showAsync()

            // Clear the row data list.
            rowOsdHeaderList.clear()
            recyclerViewOsdHeaders?.adapter?.notifyDataSetChanged()

            // Wait for the search operation to complete before dismissing the progress dialog.
            httpRequest.join()

            // Update the result count and other changed view properties on the main thread.
            val resultsBar = activity.findViewById<View>(com.tms.android.mcleod2015.R.id.resultsBar) as TextView
            // The list size is read only after join, so it reflects every row the lookup added.
            Util.updateSearchResultCount(resultsBar, rowOsdHeaderList.size, "OS&D Header")
            Util.hideSoftKeyboard(activity)

            // Let the adapter know that there are OS&D records available for display.
            recyclerViewOsdHeaders?.adapter?.notifyDataSetChanged()
            // Dismissed only after the adapter is notified, so the progress dialog stays up until
            // the new rows are bound.
            progress.dismissAsync()

            // Place an informational message in the list if no records were found.
            if (rowOsdHeaderList.isEmpty())
                sendEmptyListMessage()
        }
    }

    /**
     * Returns only after the rows are added, so a caller that joins this work can read the
     * complete list.
     */
    suspend fun doHeaderLookup() {
        // Launch a coroutine to perform database search operations on a background
        // thread, then add the parsed records to the row data list on the calling thread.
        val rows = withContext(Dispatchers.IO) {
            val data = TmsHttpRequest.getWithCaching(activity, uiHandler, "/osd/header/search", lookupParams, null, null)

            // The server returns XML data if records are found.
            if (data?.startsWith("<?xml") == true) {
                val hdrParser = OsdHdrListParser("osd_hdr")
                hdrParser.parseDataSet(data)
            }
            else
                null
        }
        if (rows != null) {
            rowOsdHeaderList.addAll(rows)
            recyclerViewOsdHeaders?.adapter?.notifyDataSetChanged()
        }
    }


    /**
     * This parameter shadows the osdHeaderId property, so the deleted ID is the one passed in.
     */
    fun deleteOsdHeader(osdHeaderId: String?) {
        val progress = TmsProgressDialog(activity, "Deleting OS&D record...")
        Util_K.main.launch {

            // Launch a coroutine to perform the delete operation while the progress dialog is shown.
            var errorMessage: String? = null
            val deleteJob = launch {
                try {
                    // Any exception becomes an error message, so the progress dialog is still
                    // dismissed and the list still refreshed.
                    errorMessage = doHeaderDelete(arrayOf(osdHeaderId))
                }
                catch (ex: Exception) {
                    errorMessage = "Unable to delete ${osdUser.description} OS&D header"
                    Log.e(Util.getTag(), errorMessage, ex)
                }
            }

            // Display the progress dialog.
            progress.showAsync()
            deleteJob.join()
            progress.dismissAsync()

            // Report any errors that occurred during the delete operation.
            if (errorMessage != null)
                // The list is reloaded afterwards whether or not the delete succeeded.
                Toasted.showAsync(activity, "Could not remove OS&D header: [$errorMessage].")

            // Refresh the display.
            getOsdHeaders()
        }
    }


    /**
     * Only params[0] is used. An empty array throws, and a null ID is put into the path as the
     * text "null".
     */
    suspend fun doHeaderDelete(params: Array<String?>): String? {

        // Launch a coroutine to perform operations on a background thread.
        return withContext(Dispatchers.IO) {

            // The header ID is passed to the request as part of the URL path.
            val url = "/osd/header/${params[0]}"

            // Delete a single OS&D header with the specified ID.
            val response = TmsHttpRequest.delete(activity, url, null)

            // A status above 200 means the response body holds the error message.
            if (response != null && response.code() > HttpURLConnection.HTTP_OK)
                response.body()
            else
                null
        }
    }


    /**
     * Defines a listener for processing Yes/No dialog responses. Only the positive
     * button deletes the selected OS&D header.
     */
    private fun getDeleteOsdDialogClickListener(): DialogInterface.OnClickListener {
        return object: DialogInterface.OnClickListener {
            override fun onClick(di: DialogInterface, button: Int) {
                when (button) {
                    // The negative button falls through the when and does nothing.
                    DialogInterface.BUTTON_POSITIVE -> Util_K.main.launch {
                        deleteOsdHeader(osdHeaderId)
                    }
                }
            }
        }
    }


    companion object {
        /** Request code for opening an OS&D header. */
        const val OPEN_REQUEST = 0

        /** Request code for a new OS&D header. */
        const val NEW_REQUEST = 1
    }
}
