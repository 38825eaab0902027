/*
 * Keeps a process-wide cache of Thumb objects keyed by ThumbEnum name, filled by background
 * requests to "/thumbs/<kind>" and read back through getThumb. makeAvailable marks a key with a
 * null placeholder before it launches the request, so repeat calls are skipped while one is
 * pending; the placeholder is then replaced by the first parsed thumb or removed on failure.
 * subscribeTo registers a listener and starts a fetch only when the key is absent. doLookup is a
 * separate suspending path that merges filter parameters, returns an empty Thumb instead of null,
 * and writes to the cache only when recaching is asked for.
 */
package com.tms.android.thumb

import android.content.Context
import android.util.Log

import com.github.kevinsawicki.http.HttpRequest
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.Toasted
import com.tms.android.lib.Util
import com.tms.android.lib.Util_K
import com.tms.android.parsers.ThumbParser

import java.net.HttpURLConnection
import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ThumbCacheManager {

    companion object {

        /**
         * The getter swaps a null field for a new map, so reads through this property get a map;
         * the nullable type is why callers still use safe calls.
         */
        private var thumbMap: CachedThumbMap? = CachedThumbMap()
            get() = field ?: CachedThumbMap().also { field = it }

        @JvmStatic
        fun clearThumbCache() {
            thumbMap?.clear()
        }

        @JvmStatic
        fun makeAvailable(context: Context, thumbEnum: ThumbEnum) {

            // don't cache data if disabled
            if (!thumbEnum.cacheData) return

            // don't cache data if this thumb enum has a minimum amount of char's required
            if (thumbEnum.minSearchChars > 0) return

            // return early if we've already cached this data
            if (thumbMap?.containsKey(thumbEnum.name) == true) return

            // put a null placeholder into the cache so we know not to make another request
            thumbMap?.put(thumbEnum.name, null)

            // The request runs in a coroutine launched on Util_K.io, so makeAvailable returns
            // before the cache is filled and getThumb sees the null placeholder meanwhile.
            Util_K.io.launch {
                try {
                    val req = TmsHttpRequestK().getBlocking(context, "/thumbs/" + thumbEnum.kind, thumbEnum.lookupParams, null, false).await()

                    // On an empty body, a non-200 code or an exception, the null placeholder is
                    // removed, so a later call can request the thumb again.
                    if (req.isBodyEmpty) {
                        thumbMap?.remove(thumbEnum.name)
                        return@launch
                    }

                    if (req.code() != HttpURLConnection.HTTP_OK) {
                        Log.e(Util.getTag(), "ThumbCacheManager failed to make thumb " + thumbEnum.kind + " available. Request code: " + req.code())
                        thumbMap?.remove(thumbEnum.name)
                    }else{
                        val thumbParser = ThumbParser(thumbEnum)
                        val thumbArr = thumbParser.parseDataSet(req.body())
                        // Only the first parsed element is cached; an empty data set throws here
                        // and the catch below removes the placeholder.
                        val thumb = thumbArr[0]

                        thumbMap?.put(thumbEnum.name, thumb) // populate the cache
                    }
                } catch (ex: Exception) {
                    Log.e(Util.getTag(), "Exception ThumbCacheManager#makeAvailable with ThumbEnum " + thumbEnum.name, ex)
                    thumbMap?.remove(thumbEnum.name)
                }
            }
        }

        fun getThumb(thumbEnum: ThumbEnum): Thumb? {
            return thumbMap?.get(thumbEnum.name)
        }

        fun subscribeTo(context: Context, thumbEnum: ThumbEnum, listener: SubscriptionListener) {
            thumbMap?.subscribe(thumbEnum.name, listener)

            // The listener is registered before the check, so it is already in place when the
            // fetch starts.
            if (thumbMap?.containsKey(thumbEnum.name) != true)
                makeAvailable(context, thumbEnum)
        }

        fun isSubscribed(thumbEnum: ThumbEnum): Boolean {
            // Returns true only when a listener exists and the key is present; a pending null
            // placeholder counts as present.
            return if (thumbMap?.isSubscribed(thumbEnum.name) == true && thumbMap?.containsKey(thumbEnum.name) == true) true else false
        }

        /**
         * Looks up the thumb data on the IO dispatcher, optionally caching the result.
         */
        suspend fun doLookup(context: Context, thumbEnum: ThumbEnum, filterParams: HashMap<String, String>? = null, isReCaching: Boolean = false): Thumb {

            return withContext(Dispatchers.IO) {

                var thumb: Thumb? = null // return var

                try {
                    // Enum parameters go in first and filter parameters second, so a filter key
                    // overrides the same enum key, e.g. enum {"active":"1"} with filter
                    // {"active":"0"} sends "0".
                    val lookupParams = HashMap<String, String>()

                    with(lookupParams) {
                        thumbEnum.lookupParams?.let { putAll(it) }

                        filterParams?.let { putAll(it) }
                    }

                    val req = TmsHttpRequestK().getBlocking(context, "/thumbs/" + thumbEnum.kind, lookupParams, null, true).await()

                    // An empty body yields a blank Thumb with no toast and no cache write.
                    if (req.isBodyEmpty) return@withContext Thumb()

                    if (req.code() != HttpURLConnection.HTTP_OK) {
                        Log.d(Util.getTag(), "ThumbCacheManager failed to make thumb " + thumbEnum.kind + " available. Request code = " + req.code())
                        Toasted.showAsync(context, "Could not retrieve " + thumbEnum.title + " thumb data. Please try again.")
                    } else {
                        val thumbParser = ThumbParser(thumbEnum)
                        val thumbArr = thumbParser.parseDataSet(req.body())
                        thumb = thumbArr[0]

                        // Both flags must hold; with the default isReCaching of false the cache is
                        // left untouched.
                        if (thumbEnum.cacheData && isReCaching)
                                thumbMap?.put(thumbEnum.name, thumb)
                    }

                } catch (e: HttpRequest.HttpRequestException) {
                    Log.e(Util.getTag(), "Exception ThumbCacheManager#doLookup with ThumbEnum " + thumbEnum.name, e)

                    val record = ContextWrapper.getMeta(context, false)
                    // Falls back to "customer" when the meta record, the current company or its
                    // scac value is missing.
                    var scac = "customer"
                    if (record != null) {
                        val company = Util.getCurrentCompany(record)
                        if (company != null)
                            scac = company.getString("scac", "customer") ?: "customer"
                    }

                    Toasted.showAsync(context, "Connection to " + scac + " server timed out. Please try again.")
                } catch (e: Exception) {
                    Log.e(Util.getTag(), "Exception ThumbCacheManager#doLookup with ThumbEnum " + thumbEnum.name, e)
                    Toasted.showAsync(context, "Could not retrieve " + thumbEnum.title + " data. Please try again.")
                }

                /* return */ thumb ?: Thumb()
            }
        }
    }
}
