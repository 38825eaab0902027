/*
 * Binds a list of Image records to generic list rows that show the scan date, a cleaned
 * description and the image count, and opens an image as a PDF when its row is tapped. The adapter
 * keeps the list and hands each row to ViewHolder.bind, which sets the text, the click handler and
 * a progress dialog. showImage runs on the holder's IO scope. It shows the dialog, awaits the
 * download, dismisses the dialog, and then passes the URI or an error dialog to Util_K.main.
 */
package com.tms.android.imaging

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tms.android.R
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.TmsProgressDialog
import com.tms.android.lib.Util
import com.tms.android.lib.Util_K
import com.tms.android.models.Image
import com.tms.android.report.PdfUtil

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ImageAdapter(
        var context: Context,
        var imageList: List<Image>?
) : RecyclerView.Adapter<ImageAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // A null list counts as empty, so the adapter shows no rows instead of throwing.
        return imageList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, inViewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.generic_listrow, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, inPosition: Int) {
        // When the list is null nothing is bound, and the recycled row keeps its old text and
        // click handler.
        imageList?.let { viewHolder.bind(it[inPosition], context) }
    }

    class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {

        var mProgressDialog: TmsProgressDialog? = null
        /**
         * The SupervisorJob lets one failed download end without cancelling the other coroutines
         * in this holder's scope.
         */
        private val job = SupervisorJob()
        var dispatcherIO = CoroutineScope(Dispatchers.IO + job)
        private val genericListRow: LinearLayout? = itemView.findViewById(R.id.genericListRow)
        private val genericTextView: TextView? = itemView.findViewById(R.id.listText)

        /**
         * Logs failures that escape the coroutine launched in showImage.
         */
        private val asyncExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                Log.e(Util.getTag(), "Unable to load image", exception)
            }
        }

        fun bind(img: Image, context: Context) {
            // Strip digits and dashes from the description for display
            val descString = img.description.filterNot { it.isDigit() || it.toString() == "-" }.toString()
            // For example, the description "XR-12 Knee" with imageCount 3 shows as "<scan date> XR
            // Knee (3)".
            genericTextView?.text = "${img.getScanDateAsString()} $descString (${img.imageCount})"

            genericListRow?.setOnClickListener {
                // The tap coroutine only calls showImage, which launches its own child coroutine
                // and returns at once.
                dispatcherIO.launch(Dispatchers.IO) {
                    showImage(img, context)
                }
            }

            // A new dialog is made on each bind so its message names the row's current image.
            mProgressDialog = TmsProgressDialog(context, "Loading $descString...")
        }

        suspend fun showImage(img: Image, context: Context): Job {
            return dispatcherIO.launch(asyncExceptionHandler) {
                // The dialog is read once, so the one that gets dismissed is the one that was
                // shown, even if the row is rebound meanwhile.
                val dialog = mProgressDialog
                dialog?.showAsync()
                val uri = try {
                    // Any exception from the request or the await turns into a null uri, which
                    // leads to the error branch below.
                    TmsHttpRequestK().getFileToUriAsync(context, "/images/${img.id}", emptyMap(), "pdf").await()
                } catch (e: Exception) {
                    Log.e(Util.getTag(), "Unable to load image", e)
                    null
                } finally {
                    // The dialog is dismissed on success and on failure before any result is
                    // shown.
                    dialog?.dismissAsync()
                }
                Util_K.main.launch {
                    if (uri != null) {
                        PdfUtil(context).displayPDF(uri, true)
                    } else {
                        Log.e(Util.getTag(), "Unable to load image, returned null uri")
                        Util.showDialogError(context, "Unable to load image.")
                    }
                }
            }
        }
    }
}
