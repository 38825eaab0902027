/*
 * Looks up cities for a thumb dialog and writes the picked row back into a city edit field. lookup
 * turns the search text into query parameters with parseCSZ, calls "/cities" on the IO dispatcher,
 * and stores the first data set from CityThumbParser in the inherited thumb. Any failure is logged
 * and shown as a toast. doRowSelected copies the picked row into a RowCity on the CustomCityEdit,
 * tells the selection listener, then moves focus, hides the keyboard and closes the dialog.
 */
package com.tms.android.thumb.adapters

import android.util.Log
import com.github.kevinsawicki.http.HttpRequest
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.Toasted
import com.tms.android.lib.Util
import com.tms.android.models.RowCity
import com.tms.android.parsers.AddressStringParser
import com.tms.android.parsers.CityThumbParser
import com.tms.android.thumb.Thumb
import com.tms.android.thumb.ThumbDialog
import com.tms.android.thumb.ThumbEnum
import com.tms.android.views.CustomCityEdit
import com.tms.android.views.CustomThumbEdit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import javax.net.ssl.HttpsURLConnection

class CityThumbRowAdapter(thumbDialog: ThumbDialog) :
    ThumbRowAdapter(thumbDialog, ThumbEnum.CITY) {

    override suspend fun lookup() {
        withContext(Dispatchers.IO) {
            try {
                val cities = TmsHttpRequestK()
                    .getBlocking(context, "/cities", parseCSZ(getSearchText()), null, true)
                    .await()
                // thumb is set only for a non-empty body with status 200; any other response
                // leaves the previous thumb as it was.
                if (!cities.isBodyEmpty && cities.code() == HttpsURLConnection.HTTP_OK) {
                    // Only the first parsed data set is used. If the parser returns an empty list,
                    // indexing throws, and the generic Exception catch below turns that into the
                    // retrieval toast.
                    thumb = CityThumbParser().parseDataSet(cities.body())[0]
                }
            } catch (e: HttpRequest.HttpRequestException) {
                Log.e(
                    Util.getTag(),
                    "Exception ThumbCacheManager#doLookup with ThumbEnum ${ThumbEnum.CITY.name}",
                    e
                )
                // The company name comes from the current company's "scac" value. If the meta or
                // company is null, or the key is missing, the text reads "Connection to customer
                // server timed out".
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
                    "Exception ThumbCacheManager#doLookup with ThumbEnum ${ThumbEnum.CITY.name}",
                    e
                )
                Toasted.showAsync(
                    context,
                    "Could not retrieve ${ThumbEnum.CITY.title} thumb data. Please try again."
                )
            }
        }
    }

    /**
     * Returns an empty map for null or empty input. Keys from the parser are the lowercased names
     * of its key enum. When the parser returns null, "TX" (2 chars) gives {"state": "TX"} and
     * "Austin" gives {"city": "Austin"}.
     */
    private fun parseCSZ(cityOrStateOrZip: String?): Map<String, String> {
        val csz = mutableMapOf<String, String>()
        if (!cityOrStateOrZip.isNullOrEmpty()) {
            val parsedAddressPart = AddressStringParser.parseAddress(cityOrStateOrZip)
            parsedAddressPart?.let { it ->
                it.forEach { k ->
                    csz[k.key.name.lowercase()] = it.getValue(k.key)
                }
            } ?: run {
                // Unparseable input: two characters are taken as a state code, anything else as a city
                if (cityOrStateOrZip.length == 2) {
                    csz["state"] = cityOrStateOrZip
                } else {
                    csz["city"] = cityOrStateOrZip
                }
            }
        }
        return csz
    }

    /**
     * The cast throws if the dialog's edit is not a CustomCityEdit. city is assigned before the
     * listener runs, so a listener that reads city sees the new row.
     */
    override fun doRowSelected(thumbEdit: CustomThumbEdit, row: Thumb.Row, dialog: ThumbDialog) {
        (thumbEdit as CustomCityEdit).city = createCityRow(row)

        thumbEdit.thumbValueSelectionListener?.apply {
            onSelection(thumbEdit, row.result)
        }

        thumbEdit.requestFocus()
        thumbEdit.selectAll()
        Util.hideSoftKeyboard(Util.getActivity(context))
        dialog.dismiss()
    }

    /**
     * Each rowData entry is put into a new RowCity under the same key.
     */
    private fun createCityRow(row: Thumb.Row): RowCity {
        return RowCity().apply {
            row.rowData.forEach {
                put(it.key, it.value)
            }
        }
    }
}
