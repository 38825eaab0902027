/*
 * Answers whether imaging is allowed for a table by asking the shared ContextWrapper.META object;
 * without that object it logs an error and denies.
 */
package com.tms.android.imaging

import com.tms.android.lib.ContextWrapper
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class ImagingPerms {

    companion object {
        val mLog: Logger = LoggerFactory.getLogger(ImagingPerms::class.java)

        @JvmStatic
        fun hasPermissionFor(table: String):Boolean {
            val meta = ContextWrapper.META
            // Defaults to false, so missing metadata yields no permission rather than an
            // exception.
            var hasPerms = false
            if (meta != null) {
                hasPerms = meta.hasImagingPerms(table)
            } else {
                mLog.error(
                    "ImagingPerms(): Cannot determine imaging permissions for "
                            + table
                            + ". Metadata is null."
                )
            }
            return hasPerms
        }
    }
}
