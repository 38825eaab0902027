/*
 * Loads deduction codes for a thumb dialog. lookup calls "/payroll/deductCodes" on the IO
 * dispatcher with the fixed lookupParams of ThumbEnum.DEDUCT_CODE, so no search text is sent. On a
 * non-empty 200 response it stores the first thumb row parsed from the body in the inherited
 * thumb. HTTP request exceptions produce a timeout toast naming the company's scac; any other
 * exception produces a generic retrieval toast. Both paths log the exception first.
 */
package com.tms.android.thumb.adapters

import android.util.Log
import com.github.kevinsawicki.http.HttpRequest
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.Toasted
import com.tms.android.lib.Util
import com.tms.android.parsers.DeductCodeParser
import com.tms.android.thumb.ThumbDialog
import com.tms.android.thumb.ThumbEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.net.ssl.HttpsURLConnection

class DeductCodeThumbRowAdapter(thumbDialog: ThumbDialog) :
    ThumbRowAdapter(thumbDialog, ThumbEnum.DEDUCT_CODE) {

    override suspend fun lookup() {
        withContext(Dispatchers.IO) {
            try {
                val deductCodes = TmsHttpRequestK()
                    .getBlocking(
                        context,
                        "/payroll/deductCodes",
                        ThumbEnum.DEDUCT_CODE.lookupParams,
                        null,
                        true
                    )
                    .await()

                // A non-200 status or an empty body leaves thumb unchanged and shows no toast.
                if (!deductCodes.isBodyEmpty && deductCodes.code() == HttpsURLConnection.HTTP_OK) {
                    // The parser is built with the DRIVER_EXTRA_PAY_LIST mode, and only the first
                    // row set is kept. An empty result throws on [0] and ends in the generic
                    // catch.
                    thumb = DeductCodeParser(DeductCodeParser.DRIVER_EXTRA_PAY_LIST).parseDataSetAsThumbRow(deductCodes.body())[0]
                }
            } catch (e: HttpRequest.HttpRequestException) {
                Log.e(
                    Util.getTag(),
                    "Exception DeductCodeThumbRowAdapter#lookup with ThumbEnum ${ThumbEnum.DEDUCT_CODE.name}",
                    e
                )
                // The scac falls back to "customer" when the meta or company is null or has no
                // such key.
                Toasted.showAsync(
                    context,
                    "Connection to ${ContextWrapper.getMeta(context, false)?.let {
                        Util.getCurrentCompany(it)
                    }?.getString(
                        "scac",
                        "customer"
                    ) ?: "customer"} server timed out. Please try again."
                )
            } catch (e: Exception) {
                Log.e(
                    Util.getTag(),
                    "Exception DeductCodeThumbRowAdapter#lookup with ThumbEnum ${ThumbEnum.DEDUCT_CODE.name}",
                    e
                )
                // Reached for any failure that is not an HttpRequestException, including parse and
                // indexing errors.
                Toasted.showAsync(
                    context,
                    "Could not retrieve ${ThumbEnum.DEDUCT_CODE.title} thumb data. Please try again."
                )
            }
        }
    }
}
