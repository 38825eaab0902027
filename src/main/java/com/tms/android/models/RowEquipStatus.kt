/*
 * Row model for the equipstatus table, keyed on equipStatus, that can URL-encode search values as
 * UTF-8.
 */
package com.tms.android.models

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import org.slf4j.Logger
import org.slf4j.LoggerFactory

class RowEquipStatus : TableRow() {
    init {
        this.primaryKeyField = "equipStatus"
        this.tableName = "equipstatus"
    }

    /**
     * Encodes each value in place and returns the caller's own map; if an encoding fails, that
     * value stays unencoded and the error is only logged.
     */
    fun buildSearchParams(data: HashMap<String, String>): HashMap<String, String> {
        for (key in data.keys) {
            try {
                data[key] = URLEncoder.encode(data[key], "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                log.error(e.message, e)
            }
        }
        return data
    }

    companion object {
        val log: Logger = LoggerFactory.getLogger(RowEquipStatus::class.java)
    }
}
