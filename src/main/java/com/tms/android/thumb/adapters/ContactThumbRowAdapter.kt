/*
 * Loads contact thumb data through ThumbCacheManager on the IO dispatcher, using the query params
 * set on the dialog's thumb edit. If those params are null or empty, it only writes a debug log
 * and leaves the inherited thumb unchanged, so the caller must fill them in before lookup runs.
 */
package com.tms.android.thumb.adapters

import android.util.Log
import com.tms.android.lib.Util
import com.tms.android.thumb.ThumbCacheManager
import com.tms.android.thumb.ThumbDialog
import com.tms.android.thumb.ThumbEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ContactThumbRowAdapter(thumbDialog: ThumbDialog) :
    ThumbRowAdapter(thumbDialog, ThumbEnum.CONTACT) {

    override suspend fun lookup() {
        withContext(Dispatchers.IO) {
            if (thumbDialog.thumbEdit.queryParams.isNullOrEmpty()) {
                Log.d(
                    Util.getTag(),
                    "Utilizing the ContactThumbRowAdapter requires the parent_row_id and parent_row_type to be set in the CustomThumbEdit query params. Set an OnThumbClickListener on the CustomThumbEdit to set the params."
                )
            } else {
                // The query params are passed as they are, so whatever keys the edit holds become
                // the lookup parameters.
                thumb = ThumbCacheManager.doLookup(
                    context,
                    ThumbEnum.CONTACT,
                    thumbDialog.thumbEdit.queryParams
                )
            }
        }
    }
}
