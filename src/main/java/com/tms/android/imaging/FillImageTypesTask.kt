/*
 * Loads the document types the server allows for the current row and fills the activity's type
 * adapter with them. An empty load uses type "O" with the empty move order number, plus a
 * movementId query when a movement is set; otherwise the parent row type and id are used. An HTTP
 * code of 400 or more or an empty body ends the task with only a log line. An exception ends it
 * with a toast on the main scope. If the activity is not finishing, the adapter is rebuilt on the
 * main scope. A starting document type missing from the new list then shows an error whose button
 * finishes the activity.
 */
package com.tms.android.imaging

import android.content.DialogInterface
import android.util.Log
import com.github.kevinsawicki.http.HttpRequest
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.Dialogs
import com.tms.android.lib.Toasted
import com.tms.android.lib.Util
import com.tms.android.models.DocumentType
import com.tms.android.parsers.DocumentTypeParser
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

internal class FillImageTypesTask(private val activity: CreateImageActivity_NewUI) {

    suspend fun run() {
        Log.i(Util.tag, "CreateImageActivity_NewUI : fillImageTypesAsync")
        val type = if (activity.isEmptyLoad) "O" else activity.parentRowType
        val parentRowId = if (activity.isEmptyLoad) activity.emptyMoveOrderNumber else activity.parentRowId
        var query: Map<String, String>? = null
        if (activity.isEmptyLoad && activity.parentRowMovement != null) {
            query = LinkedHashMap()
            // A movement with a null id still sends the movementId key, with an empty value.
            val movementId = activity.parentRowMovement?.id ?: ""
            (query as LinkedHashMap<String, String>).put("movementId", movementId)
        }
        val types: List<DocumentType>? = try {
            val callGetDocTypeBlock: Deferred<HttpRequest> = TmsHttpRequestK().getBlocking(
                activity,
                "/images/$type/$parentRowId/documentTypes",
                query, null, false
            )

            val resp: HttpRequest = callGetDocTypeBlock.await()
            // This early return shows the user nothing, unlike the exception path below.
            if (resp.code() >= 400 || resp.isBodyEmpty()) {
                Log.e(Util.tag, "FillImageTypesTask: Empty XML or HTTP >= 400, failed")
                return
            }
            DocumentTypeParser().parseDataSet(resp.body())
        } catch (e: java.lang.Exception) {
            Log.d(Util.tag, "Unable to get document types: " + e.message, e)
            activity.main.launch {
                Toasted.showAsync(
                    activity,
                    "Unable to get document types. This may be a permissions issue."
                )
            }
            return
        }

        if (activity.isFinishing) return

        //Marshal this over to the UI Thread
        //DRIVER CAN CAPTURE LOGIC BLOCK
        if (types != null) {
            activity.main.launch {
                activity.typeAdapter?.clear()
                // A blank DocumentType is added first, ahead of the server's types.
                activity.typeAdapter?.add(DocumentType())
                for (dt in types) {
                    activity.typeAdapter?.add(dt)
                }

                // This runs after the adapter is refilled, so the lookup searches the new types; a
                // null or empty starting type skips the check.
                if (activity.startingDocType != null && activity.startingDocType!!.isNotEmpty()) {
                    val dtSelect = activity.findDocTypeInAdapterByID(activity.startingDocType)
                    if (dtSelect == null) {
                        Dialogs.showErrorAsync(activity, "We're sorry, but you can't submit a BOL at this time because you are not permitted by 'Driver Can Capture' settings on the server.", DialogInterface.OnClickListener { dialog, which -> activity.finish() })
                    }
                }
            }
        }
    }
}
