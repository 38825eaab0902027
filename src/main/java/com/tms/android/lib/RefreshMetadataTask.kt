/*
 * Downloads the metadata document in the background, parses it and, on success, replaces the
 * shared ContextWrapper.META and CURRENT_COMPANY that other code reads. onPreExecute shows the
 * activity's progress bar, and doInBackground fetches, parses and returns whether the result can
 * be used. onPostExecute then hides the bar and reports one of three outcomes to the optional
 * AfterMetadataRefreshHandler. A caught exception travels from the background thread to
 * onPostExecute through a field, not through the return value. The lifecycle methods read the
 * activity, handler and progress bar, which only the three-argument constructor sets.
 */
package com.tms.android.lib

import android.os.AsyncTask
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import com.tms.android.R
import com.tms.android.general.LmeActivity
import com.tms.android.io.TmsHttpRequest
import com.tms.android.models.RowUsers
import com.tms.android.parsers.MetaDataParser

/**
 * Refreshes the metadata in an AsyncTask then runs the parser.
 *
 * Steps:
 * Download metadata
 * Call the parser and set contextwrapper.meta
 * Notify the AfterMetadataRefreshHandler
 */
class RefreshMetadataTask : AsyncTask<Void, Void, Boolean> {
    /**
     * Set only in the catch block of doInBackground; onPostExecute checks it before the boolean
     * result, so an exception outranks a plain failure.
     */
    private var mExceptionThrown: Exception? = null

    private var mAfterMetadataRefreshHandler: AfterMetadataRefreshHandler? = null

    lateinit var mProgressBar: ProgressBar
    lateinit var mHandler: Handler
    lateinit var mActivity: LmeActivity


    constructor()

    /**
     * Constructor
     *
     * @param activity LmeActivity
     * @param handler  Handler from parent activity
     */
    constructor(activity: LmeActivity, handler: Handler, afterMetadataRefreshHandler: AfterMetadataRefreshHandler?) {
        mActivity = activity
        mHandler = handler
        mAfterMetadataRefreshHandler = afterMetadataRefreshHandler
        // The bar is looked up once, here, so the activity's layout needs R.id.progressBar at the
        // time the task is built.
        mProgressBar = mActivity.findViewById(R.id.progressBar)
    }

    override fun onPreExecute() {
        // A finishing activity only skips showing the bar; the download still runs.
        if (mActivity.isFinishing) {
            return
        }

        mProgressBar.visibility = View.VISIBLE
    }

    override fun doInBackground(vararg params: Void): Boolean {
        try {
            var isGoodRetrieval = true

            // get the metadata from the server
            val metadataString = TmsHttpRequest.getWithCaching(mActivity, mHandler, FILE, null)

            // Only a body that starts with an XML declaration is parsed; any other non-empty body
            // is logged in full as the server's error text.
            if (metadataString != null && metadataString.startsWith("<?xml")) {
                // parse the returned XML
                val metaDataParser = MetaDataParser()
                val parsedMetadata = metaDataParser.parseDataSet(metadataString)

                if (parsedMetadata != null) {
                    // set ContextWrapper.metadata (will be the new metadata)
                    ContextWrapper.META = parsedMetadata

                    // Derived from META right after it is replaced, so both globals come from the
                    // same download.
                    ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(ContextWrapper.META)

                    val childRows = parsedMetadata.childRows
                    if (childRows.containsKey("currentUser")) {
                        val currentUserRow: RowUsers? =
                            childRows["currentUser"] as RowUsers?
                        if (currentUserRow != null) {
                            val unreadCount = currentUserRow["__unreadCount"]
                            // The unread badge updates only when a currentUser row with an
                            // __unreadCount value exists; if either is absent, the refresh still
                            // counts as good.
                            if (unreadCount != null) NotificationUtil.displayUnreadCount(
                                mActivity.getApplicationContext(),
                                unreadCount,
                                currentUserRow.webUserType
                            )
                        }
                    }
                }
                else {
                    isGoodRetrieval = false

                    Log.e(Util.getTag(), "Parser returned null, unable to use metadata")
                }
            } else {
                if (metadataString != null && metadataString.isNotEmpty()) {
                    isGoodRetrieval = false

                    Log.e(Util.getTag(), "RefreshMetadataTask: $metadataString")
                } else {
                    isGoodRetrieval = false

                    Log.e(Util.getTag(), "RefreshMetadataTask: No XML returned!")
                }
            }

            return isGoodRetrieval
        } catch (ex: Exception) {
            Log.e(Util.getTag(), "RefreshMetadataTask: unable to retrieve metadata", ex)

            mExceptionThrown = ex // communicate back to the onPostExecute
        }

        // Reached only after an exception, so onPostExecute sees false with mExceptionThrown set.
        return false
    }

    override fun onPostExecute(isSuccess: Boolean) {
        // The bar is hidden whether or not a handler is attached.
        if (mProgressBar.isShown) {
            mProgressBar.visibility = View.GONE
        }
        // leave if there is no implementation of the AfterMetaDataRefreshHandler
        mAfterMetadataRefreshHandler ?: return

        // For example, a network exception calls ifErrorAction, a non-XML reply with no exception
        // calls ifFailureAction, and a parsed document calls ifSuccessAction.
        if (mExceptionThrown != null) {
            mAfterMetadataRefreshHandler!!.ifErrorAction(mExceptionThrown!!)
        } else {
            if (isSuccess) {
                mAfterMetadataRefreshHandler!!.ifSuccessAction()
            } else {
                mAfterMetadataRefreshHandler!!.ifFailureAction()
            }
        }
    }


    companion object {
        /**
         * Path of the metadata call.
         */
        private val FILE = "/metadata"
    }
}
