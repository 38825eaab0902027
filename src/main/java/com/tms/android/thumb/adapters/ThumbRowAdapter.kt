/*
 * Backs a selection dialog's list with the rows of a Thumb and writes the chosen row or rows into
 * a CustomThumbEdit. Rows load lazily through the thumb getter. Cached enums read from
 * ThumbCacheManager, or subscribe and wait for a publish. Other enums run a one-off lookup on the
 * IO dispatcher. Either way, the list refresh, result count and progress dismissal then run on the
 * main scope. Text filtering keeps a separate list that rows prefers once a filter is active.
 * Multi-select state lives in each row's isChecked, which is seeded from the dialog's current
 * field value and read back into a comma-separated result.
 */
package com.tms.android.thumb.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView

import com.tms.android.R
import com.tms.android.lib.Util
import com.tms.android.lib.Util_K
import com.tms.android.thumb.SubscriptionListener
import com.tms.android.thumb.Thumb
import com.tms.android.thumb.ThumbCacheManager
import com.tms.android.thumb.ThumbDialog
import com.tms.android.thumb.ThumbEnum
import com.tms.android.views.CustomThumbEdit

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class ThumbRowAdapter(val thumbDialog: ThumbDialog, val thumbEnum: ThumbEnum, val isMultiSelect: Boolean = false) : BaseAdapter() {

    /**
     * False while a subscription or lookup is pending, and the thumb getter starts no new load
     * while it is false, so a pending request is not launched twice.
     */
    var isThumbPublished: Boolean = true
    /**
     * True only after doFiltering with a non-empty constraint, so rows shows the filtered list
     * even when nothing matched.
     */
    private var isFiltered: Boolean = false
    private var filteredThumbRows: MutableList<Thumb.Row> = mutableListOf()
    val context: Context get() = thumbDialog.context

    /**
     * Starts as the shared EMPTY_THUMB sentinel, and the getter tries to load only while
     * innerThumb still equals it.
     */
    private var innerThumb: Thumb = EMPTY_THUMB
    /**
     * Set once a non-cached lookup finishes so the getter does not launch it again.
     */
    private var isLookupDone: Boolean = false

    var thumb: Thumb
        get() {
            // Reading thumb has side effects: it may take the cached thumb, subscribe, or launch a
            // lookup, and it returns the empty thumb while any of these is pending.
            if (innerThumb == EMPTY_THUMB && isThumbPublished) {
                if (thumbEnum.cacheData) {
                    ThumbCacheManager.getThumb(thumbEnum).also {
                        if (it != null) {
                            innerThumb = it
                        } else if (!ThumbCacheManager.isSubscribed(thumbEnum))
                            addThumbSubscription()
                    }
                } else if (thumbEnum.minSearchChars == 0 && !isLookupDone) {//dont allow lookup if non cached and minSearchChars is non-zero
                    handleNonCachedLookup()
                }

            }
            return innerThumb
        }
        set(value) {
            innerThumb = value
        }

    /**
     * After filtering on "zz" with no match, isFiltered is true, so the list shows zero rows
     * instead of falling back to every row.
     */
    val rows: List<Thumb.Row> get() = if (filteredThumbRows.isNotEmpty() || isFiltered) filteredThumbRows else thumb.rows

    override fun getCount(): Int = rows.count()

    override fun getItem(position: Int) = rows[position]

    override fun getItemId(position: Int) = position.toLong()

    /**
     * Recycled views are expected to carry a ViewHolder in their tag, which views inflated here
     * always get; the layout is chosen from multi-select and multi-line.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Get the data item for this position
        val row = rows[position]
        // Check if an existing view is being reused, otherwise inflate the view
        val (view, viewHolder) = convertView?.let { Pair(it, it.tag as ViewHolder) }
                ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).let {
                    val v = when {
                        isMultiSelect && thumbEnum.isMultiLine() -> it.inflate(R.layout.generic_multiselect_listrow_2line, parent, false)
                        isMultiSelect -> it.inflate(R.layout.generic_multiselect_listrow, parent, false)
                        thumbEnum.isMultiLine() -> it.inflate(R.layout.generic_listrow_2line, parent, false)
                        else -> it.inflate(R.layout.generic_listrow, parent, false)
                    }
                    Pair(v, ViewHolder(v).apply {
                        v.tag = this
                    })
                }

        viewHolder.tvText.text = row.primaryText

        // The subtext view is absent in single-line layouts, and an empty secondary text hides it.
        viewHolder.tvSubText?.let {
            if (row.secondaryText.isNullOrEmpty()) {
                it.visibility = View.GONE
            } else {
                it.visibility = View.VISIBLE
                it.text = row.secondaryText
            }
        }


        if (isMultiSelect) {
            viewHolder.check?.let {
                // The listener is replaced before isChecked is assigned, so a recycled checkbox
                // does not write its new state into the row it showed before.
                it.setOnCheckedChangeListener { _, isChecked ->
                    row.isChecked = isChecked
                }
                it.isChecked = rows[position].isChecked
            }
        }
        return view
    }

    /**
     * listText must exist because its cast is unchecked, while the subtext and checkbox are
     * optional through as?.
     */
    class ViewHolder(view: View) {
        var tvText: TextView = view.findViewById<View>(R.id.listText) as TextView
        var tvSubText: TextView? = view.findViewById<View>(R.id.listSubtext) as? TextView
        var check: CheckBox? = view.findViewById<View>(R.id.listCheck) as? CheckBox
    }

    /**
     * With real-time filtering, a selection is made only when exactly one row passes the filter,
     * and autoSelectFirstValue is then never consulted.
     */
    fun makeSelection(thumbEdit: CustomThumbEdit, dialog: ThumbDialog) {
        if (thumbEdit.isMultiSelect) {
            doMultiSelection(thumbEdit, dialog)
        } else {
            when {
                dialog.filterRealTime -> {//make a filtered selection
                    if (filteredThumbRows.size == 1) {
                        doRowSelected(thumbEdit, filteredThumbRows[0], dialog)
                    }
                }
                thumbEdit.autoSelectFirstValue && rows.isNotEmpty() -> doRowSelected(thumbEdit, rows.first(), dialog)
            }
        }
    }

    /**
     * Each rowData entry becomes an intent extra, and the whole row is added under "thumb_row"
     * before the field text is set and the dialog is dismissed.
     */
    open fun doRowSelected(thumbEdit: CustomThumbEdit, row: Thumb.Row, dialog: ThumbDialog) {
        row.rowData.forEach {
            thumbEdit.intent.putExtra(it.key, it.value)
        }
        thumbEdit.intent.putExtra("thumb_row", row as Serializable)
        setFieldText(thumbEdit, row)
        thumbEdit.thumbValueSelectionListener?.onSelection(thumbEdit, row.result)
        thumbEdit.selectAll()
        dialog.dismiss()

    }

    /**
     * Reads thumb.rows rather than rows, so checked rows hidden by a filter still count; checking
     * A and C builds "A, C, ", which is trimmed to "A, C".
     */
    private fun doMultiSelection(thumbEdit: CustomThumbEdit, dialog: ThumbDialog) {
        if (!thumbEdit.isMultiSelect) return
        StringBuilder().apply {
            thumb.rows.forEach { row ->
                if (row.isChecked) {
                    append(row.result)
                    append(", ")
                }
            }
        }.let { builder ->
            val text = if (builder.toString().endsWith(", ", true))
                builder.toString().dropLast(2)
            else
                builder.toString()
            thumbEdit.setText(text)
            thumbEdit.thumbValueSelectionListener?.onSelection(thumbEdit, text)
            thumbEdit.requestFocus()
            thumbEdit.selectAll()
            dialog.dismiss()
        }
    }

    fun checkSelectedRows() {
        if (!isMultiSelect || thumbDialog.currentFieldValue.isEmpty()) return
        // Each value is trimmed after splitting, so "A, B" gives ["A", "B"]. This only sets
        // checks and never clears them.
        val values = thumbDialog.currentFieldValue.split(",").map { it.trim() }
        // Matching is exact and case-sensitive against row.result.
        thumb.rows.forEach { row ->
            if (values.contains(row.result))
                row.isChecked = true
        }
    }

    fun unCheckSelectedRows() {
        if (!isMultiSelect) return
        // Clears every unfiltered row, not only the visible ones.
        thumb.rows.forEach {
            it.isChecked = false
        }
    }

    private fun setFieldText(thumbEdit: CustomThumbEdit, row: Thumb.Row, overrideValue: String? = null) {
        when {
            !overrideValue.isNullOrEmpty() -> thumbEdit.setText(overrideValue)
            thumbEnum.includeDescrInResult && thumbEnum.descriptionFormat.contains(" : ") -> {
                val result = row.result
                // The description is the text after the first ": " in primaryText, minus its last
                // character: "A1: Blue." gives "Blue", and "A1: " gives null.
                val descr = if (!row.primaryText.contains(": ") || row.primaryText.length <= row.primaryText.indexOf(": ") + 2)
                    null
                else
                    row.primaryText.substring(row.primaryText.indexOf(": ") + 2, row.primaryText.length - 1)
                thumbEdit.setFormattedText(result, descr)
            }
            else -> thumbEdit.setText(row.result)
        }
    }

    inline fun getSearchText() = thumbDialog.searchText

    /**
     * filteredThumbRows and isFiltered are reset before matching, so rows falls back to thumb.rows
     * and each filter runs against the full list, not the previous result.
     */
    fun doFiltering(constraint: CharSequence?) {
        val matchingRows: MutableList<Thumb.Row> = mutableListOf()
        filteredThumbRows.clear()
        isFiltered = false
        constraint?.let {
            rows.forEach {
                if (containsFilter(it, constraint)) {
                    matchingRows.add(it)
                }
            }
        }
        filteredThumbRows.addAll(matchingRows)
        // An empty constraint matches every row but leaves isFiltered false, while a null
        // constraint leaves the filtered list empty.
        isFiltered = !(constraint == null || constraint.length == 0)
    }

    /**
     * Matches a case-insensitive substring of primaryText only.
     */
    private fun containsFilter(row: Thumb.Row, filterText: CharSequence): Boolean =
            when {
                row.primaryText.contains(filterText, ignoreCase = true) -> true
                else -> false
            }

    private fun handleNonCachedLookup() {
        // Cleared first so reads of thumb during the suspended lookup do not start another one.
        isThumbPublished = false
        Util_K.main.launch {
            lookup()
            isLookupDone = true
            isThumbPublished = true
            notifyDataSetChanged()
            Util.updateSearchResultCount(thumbDialog.findViewById<View>(R.id.resultsBar) as TextView, count)
            thumbDialog.progressDialog.dismissAsync()
        }
    }

    /**
     * Does not set innerThumb itself; the next read of thumb finds it still empty, with
     * isThumbPublished true again, and takes the thumb from the cache.
     */
    private val subscriptionListener: SubscriptionListener = object : SubscriptionListener {
        override fun onThumbPublished() {
            Util_K.main.launch {
                isThumbPublished = true
                if (isMultiSelect) {
                    // Newly published rows arrive unchecked, so checks are seeded again from the
                    // field value.
                    checkSelectedRows()
                }

                notifyDataSetChanged()
                Util.updateSearchResultCount(thumbDialog.findViewById<View>(R.id.resultsBar) as TextView, count)
                thumbDialog.progressDialog.dismissAsync()
            }
        }
    }

    /**
     * Sits after subscriptionListener because checkSelectedRows reads thumb, which may subscribe,
     * and the listener must already be initialized.
     */
    init {
        if (isMultiSelect) {
            checkSelectedRows()
        }
    }

    fun addThumbSubscription() {
        isThumbPublished = false
        ThumbCacheManager.subscribeTo(context, thumbEnum, subscriptionListener)
    }

    open suspend fun lookup() {
        // The lookup result is stored through the thumb setter, replacing the empty sentinel.
        withContext(Dispatchers.IO) {
            thumb = ThumbCacheManager.doLookup(context, thumbEnum, thumbDialog.thumbEdit.queryParams)
        }
    }

    /**
     * Like lookup but passes true to doLookup; it does not notify the adapter or update the result
     * count itself.
     */
    suspend fun recache() {
        withContext(Dispatchers.IO) {
            thumb = ThumbCacheManager.doLookup(context, thumbEnum, thumbDialog.thumbEdit.queryParams, true)
        }
    }

    companion object {
        /**
         * A single instance shared by every adapter, so the sentinel comparison in the getter
         * stays consistent.
         */
        private val EMPTY_THUMB = Thumb()
    }
}
