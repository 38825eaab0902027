package com.tms.android.mc

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Parses a fixed-width field definition: two digits vertical index, two digits horizontal width,
 * three characters type, then either the caption (type "CAP") or the maximum length.
 */
class McFieldDefinition(rawFieldDef: String) {
    private val mLog: Logger = LoggerFactory.getLogger(McFieldDefinition::class.java)
    var raw: String = ""
    var verticalIndex = 0
    var horizontalWidth = 0
    var type: String = ""
    var maxLength: Int = 0
    var caption: String = ""

    /**
     * For example, "0315NUM  10" gives index 3, width 15, type "NUM" and maxLength 10. A short or
     * non-numeric input throws, is logged, and is rethrown, so construction fails.
     */
    init {
        try{
            raw = rawFieldDef
            verticalIndex = rawFieldDef.substring(0, 2).toInt()
            horizontalWidth = rawFieldDef.substring(2, 4).toInt()
            type = rawFieldDef.substring(4, 7)
            if (type == "CAP") {
                caption = rawFieldDef.substring(7).trim()
                maxLength = caption.length
            } else {
                // A blank remainder after trimming throws NumberFormatException.
                maxLength = rawFieldDef.substring(7).trim().toInt()
            }

        } catch (e: Exception) {
            mLog.error("init(): Unable to parse field definition $rawFieldDef", e)
            throw e
        }
    }
}
