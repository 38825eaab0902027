/*
 * Reads control flags from a control row sent by the server. Two flags are plain boolean fields,
 * and one flag sits in a JSON array of name/type/value objects stored in the parameters field.
 * isAutomaticArrivalEnabled looks up one named entry in that array. The static instance accessor
 * takes the row from ContextWrapper.META and falls back to a new empty row, so callers never get
 * null.
 */
package com.tms.android.models

import com.google.gson.GsonBuilder
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.Util

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class RowMcControl : TableRow() {
    val mLog: Logger = LoggerFactory.getLogger(RowMcControl::class.java)

    val isActive: Boolean
        get() = getBoolean("is_active", false)

    // Tracking brokerage has this flag to know if it is active or not
    val isBrokerageTrackingEnabled: Boolean
        get() = getBoolean("brokerage_tracking", false)

    // Enable automated arrivals & departures
    fun isAutomaticArrivalEnabled(): Boolean {
        val automatedDepartures =
            getParametersValueFor(ENABLE_AUTO_ARV_DPT_PARAM)
        // The match is exact and case-sensitive, so a missing parameter, a parse failure or a
        // value such as "y" all give false.
        return "Y" == automatedDepartures
    }

    private val parameters: String?
        get() = getString("parameters", null)

    /**
     * Parses the whole JSON array on every call and returns the value of the first entry whose
     * name matches exactly. It returns null when the parameters are null, rejected by
     * Util.isEmptyString, unparseable or have no match. For example, [{"name":"Enable automated
     * arrivals & departures","value":"Y"}] gives "Y".
     */
    private fun getParametersValueFor(fieldName: String): String? {
        val params = parameters
        if (params != null) {
            if (!Util.isEmptyString(params)) {
                try {
                    val gson = GsonBuilder().create()
                    val parameters: Array<ParametersData> =
                        gson.fromJson(params, Array<ParametersData>::class.java)
                    for (param in parameters) {
                        if (param.name.equals(fieldName)) {
                            val value =
                                param.value
                            mLog.debug(
                                "Getting value for McControl Parameter: " + fieldName + " | Value: " + value
                            )
                            return value
                        }
                    }
                } catch (ex: Throwable) {
                    mLog.error(
                        "Exception on getParametersValueFor(): [" + ex.message + "]", ex
                    )
                }
            }
        } else {
            mLog.debug("mcControl parameters are null")
        }

        mLog.debug("No value found for McControl - Field: $fieldName")

        return null
    }

    /**
     * Gson fills these fields by name from each JSON object, and keys missing from the object stay
     * null.
     */
    class ParametersData {
        var name: String? = null
        var type: String? = null
        var value: String? = null
    }

    companion object {
        // Control Flag fields
        private const val IS_ACTIVE_FIELD = "is_active"
        private const val BROKERAGE_TRACKING_FIELD = "brokerage_tracking"
        private const val ENABLE_AUTO_ARV_DPT_PARAM = "Enable automated arrivals & departures"


        @JvmStatic
        val instance: RowMcControl
            get() {
                // A missing META or a missing control record both lead to the empty-row fallback
                // below, and each call builds a new one.
                var instance =
                    ContextWrapper.META?.mcControl
                if (instance == null) {
                    instance = RowMcControl()
                    instance.mLog.error(
                        "RowMcControl(): No MC Control record was returned from the server. Using empty row."
                    )
                }
                return instance
            }
    }
}
