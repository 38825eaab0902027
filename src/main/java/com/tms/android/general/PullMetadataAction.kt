/*
 * Downloads "/metadata" and blocks until it arrives, parses it, and publishes the result through
 * ContextWrapper.META and CURRENT_COMPANY. Every failure, whether the response is empty or not
 * XML, parsing yields null, or an exception is thrown, is logged and leaves META null.
 */
package com.tms.android.general

import android.content.Context
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.Util
import com.tms.android.parsers.MetaDataParser
import kotlinx.coroutines.runBlocking
import org.slf4j.LoggerFactory

class PullMetadataAction {

    private val mLog = LoggerFactory.getLogger(PullMetadataAction::class.java);

    fun execute(context: Context) {
        try {
            var xml: String? = null;
            // runBlocking holds the calling thread until the cached request finishes, so execute
            // returns only after META has been set or cleared.
            runBlocking {
                val request = TmsHttpRequestK();
                xml = request.getWithCachingAsync(context, "/metadata").await();
            }
            val parser = MetaDataParser();

            // A body counts as XML only if it begins with the "<?xml" declaration; any other
            // response clears META.
            if (xml != null && xml!!.startsWith("<?xml")) {
                val metaData = parser.parseDataSet(xml);
                if (metaData != null) {
                    ContextWrapper.META = metaData;
                    // CURRENT_COMPANY is updated only here, so the failure paths leave its
                    // previous value in place.
                    ContextWrapper.CURRENT_COMPANY = Util.getCurrentCompany(metaData);
                } else {
                    mLog.error("RefreshMetaDataAndBrandingTask: metadata null after parsing");
                    ContextWrapper.META = null;
                }
            } else {
                mLog.error("RefreshMetaDataAndBrandingTask: No XML returned!");
                ContextWrapper.META = null;
            }

        } catch (e: Exception) {
            mLog.error("RefreshMetaDataAndBrandingTask: unable to get or parse XML", e);
            ContextWrapper.META = null;
        }
    }
}
