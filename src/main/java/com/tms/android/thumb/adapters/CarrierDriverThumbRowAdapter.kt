package com.tms.android.thumb.adapters

import android.util.Log
import com.tms.android.lib.Util
import com.tms.android.thumb.ThumbCacheManager
import com.tms.android.thumb.ThumbDialog
import com.tms.android.thumb.ThumbEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Special ThumbrowAdapter for looking up drivers specific to a selected carrier. Utilizes the 'carrier_id' key from the queryParams map in the {@link CustomThumbEdit}
 * call as the parameter for the driver lookup.
 */
class CarrierDriverThumbRowAdapter(thumbDialog: ThumbDialog) : ThumbRowAdapter(thumbDialog, ThumbEnum.CARRIER_DRIVER) {

    /**
     * This runs on the IO dispatcher. With null or empty query params it returns early and never
     * calls setThumb.
     */
    override suspend fun lookup() {
        withContext(Dispatchers.IO) {
            val queryParams = thumbDialog.thumbEdit.queryParams
            // Only emptiness is checked here, so params that lack carrier_id still reach the
            // lookup.
            if (queryParams == null || queryParams.isEmpty()) {
                Log.d(Util.getTag(), "Utilizing the CarrierDriverThumbRowAdapter requires the carrier_id to be set in the CustomThumbEdit query params. Set an OnThumbClickListener on the CustomThumbEdit to set the params.")
                return@withContext
            }

            thumb = ThumbCacheManager.doLookup(context, ThumbEnum.CARRIER_DRIVER, thumbDialog.thumbEdit.queryParams)
        }
    }
}
