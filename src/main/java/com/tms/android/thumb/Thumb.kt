/*
 * Describes one thumb lookup, with its kind, result field, minimum search length, columns and
 * rows, taking defaults from an optional ThumbEnum. The primary and secondary text formats are
 * templates in which each '|name' token names a row field. The init block collects these tokens
 * once, and each Row fills them from its own data through the shared outer builder.
 */
package com.tms.android.thumb

import android.util.Log
import com.tms.android.lib.Util
import java.io.Serializable
import java.util.regex.Pattern

class Thumb(private val thumbEnum: ThumbEnum? = null): Cloneable, Serializable {

    var kind: String = EMPTY_STRING
        get() = thumbEnum?.kind ?: field

    var resultField: String? = null

    private var secondaryTextFormat: String? = null
        get() {
            if (field == null) {
                thumbEnum?.let {
                    // Loaded lazily from the enum, and stays null when there is no enum or the
                    // enum gives no secondary format.
                    field = it.getSecondaryTextFormat()
                }
            }
            return field
        }

    var minSearchChars: Int = 0
        get() {
            thumbEnum?.let {
                // The effective value is the larger of the assigned count and the enum's, e.g.
                // assigned 2 with enum 3 gives 3.
                if (it.minSearchChars > field)
                    return it.minSearchChars
            }
            return field
        }
    /**
     * Columns and rows are used for displaying the data similar to a table format.
     */
    val columns: ArrayList<Column> = ArrayList()
    val rows: ArrayList<Row> = ArrayList()

    private val builder = StringBuilder()
    private val primaryDescriptionFields = ArrayList<Pair<String,String>>()
    private val secondaryDescriptionFields = ArrayList<Pair<String,String>>()

    private var primaryTextFormat: String = EMPTY_STRING
        get() {
            // The empty string marks the format as not yet loaded, so an enum format that is
            // itself empty is fetched again on each read.
            if (field == EMPTY_STRING) {
                thumbEnum?.let {
                    field = it.getPrimaryTextFormat()
                }
            }
            return field
        }

    /**
     * This block runs after the properties above are initialized, which it needs because it fills
     * lists declared earlier. The lookbehind regex captures the word after each '|', so the format
     * '|code - |name' yields ('|code','code') and ('|name','name').
     */
    init {

        val pattern = Pattern.compile(fieldRegex)
        var matcher = pattern.matcher(primaryTextFormat)
        while(matcher.find()) {
            val group = matcher.group()
            primaryDescriptionFields.add(Pair("|$group", group))
        }
        secondaryTextFormat?.let {
            matcher = pattern.matcher(it)

            while (matcher.find()) {
                val group = matcher.group()
                secondaryDescriptionFields.add(Pair("|$group", group))
            }
        }
    }

    public override fun clone(): Any {
        return try {
            super.clone()
        } catch (e: CloneNotSupportedException) {
            Log.e(Util.getTag(), "Unable to clone thumb record.")
            Thumb()
        }
    }

    inner class Row(var rowData: HashMap<String, String> = HashMap()): Serializable {

        private var innerPrimaryText: String = EMPTY_STRING
        private var innerSecondaryText: String? = null
        var isChecked: Boolean = false

        val primaryText: String
            get() {
                if (innerPrimaryText.isEmpty()) {
                    // Each token replaces its first remaining occurrence. With rowData code=A1 and
                    // name=Widget, the format '|code - |name' becomes 'A1 - Widget', and a missing
                    // key becomes empty text.
                    builder.setLength(0)
                    builder.trimToSize()
                    builder.append(primaryTextFormat)
                    for (field in primaryDescriptionFields) {
                        builder.replace(builder.indexOf(field.first), builder.indexOf(field.first) + field.first.length, rowData[field.second] ?: EMPTY_STRING)
                    }
                    // An empty result does not count as cached, so it is rebuilt on every read.
                    innerPrimaryText = builder.toString()
                }
                return innerPrimaryText
            }

        val secondaryText: String
            get() {

                if (innerSecondaryText == null) {
                    secondaryTextFormat?.let {
                        builder.setLength(0)
                        builder.trimToSize()
                        builder.append(it)

                        for (field in secondaryDescriptionFields) {
                            builder.replace(builder.indexOf(field.first), builder.indexOf(field.first) + field.first.length, rowData[field.second] ?: EMPTY_STRING)
                        }

                        innerSecondaryText = builder.toString()
                    }
                }
                // Without a secondary format the text is cached as empty, so the format is not
                // consulted again for this row.
                if (innerSecondaryText == null) {
                    innerSecondaryText = EMPTY_STRING
                }
                return innerSecondaryText ?: EMPTY_STRING
            }

        val result: String
            get() {
                // Empty when resultField is unset or the row has no value under it.
                return rowData[resultField] ?: EMPTY_STRING
            }

    }

    inner class Column constructor(var name: String? = null, var title: String? = null, var upShifted: Boolean? = false, var width: Int? = 0):
        Serializable {

        override fun toString(): String {
            return "${super.toString()}: name=$name, title=$title, upShifted=$upShifted, width=$width"
        }
    }

    companion object {
        private const val EMPTY_STRING = ""
        private const val fieldRegex = """(?<=\|)(\w*)"""
        private const val serialVersionUID = 5402802134965392232L
    }
}
