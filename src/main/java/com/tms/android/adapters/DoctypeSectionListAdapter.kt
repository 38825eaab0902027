/*
 * Shows a list of document-type sections in a RecyclerView, where each row holds a nested page
 * list and a label naming the section's document type. The adapter copies the incoming section
 * list and binds each row by building a fresh ImagePageListAdapter for that section's pages. Taps
 * on the name or the picker button open a hidden spinner that is filled from the parent activity's
 * typeAdapter. Choosing an entry after the first sets the section's doctype, detaches and hides
 * the spinner, and makes the activity's mDoctypeSectionListAdapter rebind every row.
 * DoctypeSection and Page are Serializable holders for this data.
 */
package com.tms.android.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tms.android.R
import com.tms.android.imaging.CreateImageActivity_NewUI
import com.tms.android.imaging.ImageMetadata
import com.tms.android.lib.Util
import com.tms.android.models.DocumentType

import java.io.Serializable
import java.util.UUID

class DoctypeSectionListAdapter(parent: CreateImageActivity_NewUI, private val sectionList: List<DoctypeSection>?) : RecyclerView.Adapter<DoctypeSectionListAdapter.ViewHolder>() {
    private var mParent: CreateImageActivity_NewUI = parent
    private var mSectionList: MutableList<DoctypeSection>?

    init {
        Log.d(Util.getTag(), "init DoctypeSectionListAdapter")
        // The copy gives this adapter its own mutable list, and a null input becomes an empty list
        // rather than null.
        mSectionList = sectionList?.toMutableList() ?: ArrayList<DoctypeSection>()
    }

    class ViewHolder(sectionView: View) : RecyclerView.ViewHolder(sectionView) {
        val doctypePageCount: TextView = sectionView.findViewById(R.id.doctypePageCount)
        val doctypeName: TextView = sectionView.findViewById(R.id.doctypeName)
        val doctypePickerButton: ImageButton = sectionView.findViewById(R.id.doctypePickerButton)
        val doctypePageRecycler: RecyclerView = sectionView.findViewById(R.id.pageRecycler)
        val typeSpinner: Spinner = sectionView.findViewById(com.tms.android.mcleod2015.R.id.typeSpinner)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        Log.d(Util.getTag(), "Creating doctype section view holder");
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.image_doctype_section, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.d(Util.getTag(), "Binding doctype section view holder")
        val section = mSectionList?.get(position)
        section?.let {
            // A new page adapter is built on every bind and receives the section's uuid along with
            // its pages.
            val pageListAdapter = ImagePageListAdapter(mParent, section.pages, section.uuid)
            holder.doctypePageRecycler.adapter = pageListAdapter
            val pageCount = pageListAdapter.itemCount
            // The shown count is one less than the page adapter's item count whenever that count
            // is positive, so 4 items show "3" and 0 items show "0".
            holder.doctypePageCount.text = when (pageCount > 0) {
                true -> "${pageCount - 1}"
                false -> "${pageCount}"
            }
            when {
                // Freight photo sections get a fixed label and no picker, and the name's click
                // listener is cleared because a recycled holder may still carry one from another
                // row.
                section.freightPhoto -> {
                    // Freight Photo
                    holder.doctypeName.text = "Freight Photo"
                    holder.doctypePickerButton.visibility = View.INVISIBLE
                    holder.doctypeName.setOnClickListener(null)
                }
                else -> {
                    // When the doctype or its description is null, the text stays empty so the
                    // "Select Type" hint is shown instead.
                    var desc = ""
                    section.doctype?.description?.let {
                        desc = it
                    } ?: run {
                        holder.doctypeName.hint = "Select Type"
                    }
                    holder.doctypeName.text = desc
                    holder.doctypePickerButton.visibility = View.VISIBLE
                    holder.doctypeName.setOnClickListener {
                        doctypePicker_onClick(holder, section)
                    }
                    holder.doctypePickerButton.setOnClickListener {
                        doctypePicker_onClick(holder, section)
                    }
                }
            }
        }
    }

    /**
     * Reuses the row's spinner as a dropdown, wiring it to the activity's type list on each tap.
     */
    fun doctypePicker_onClick(holder: ViewHolder, section: DoctypeSection) {
        with (holder.typeSpinner) {
            this.adapter = mParent.typeAdapter
            section.doctype?.let { doctype ->
                for (i in 0..this.adapter.count - 1) {
                    if ((this.adapter.getItem(i) as DocumentType).id.equals(doctype.id)) {
                        this.setSelection(i, false)
                    }
                }
            }
            this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?,
                                            view: View?,
                                            position: Int,
                                            id: Long) {
                    // Position 0 never becomes a doctype, and callbacks whose view is null or not
                    // visible are ignored.
                    if ((position != 0) && (view?.visibility == View.VISIBLE)) {
                        section.doctype = (this@with.adapter.getItem(position) as DocumentType)
                        // Clearing the adapter and listener leaves the spinner unwired until the
                        // next picker tap attaches both again.
                        this@with.adapter = null
                        this@with.onItemSelectedListener = null
                        this@with.visibility = View.GONE
                        // The update goes through the activity's adapter reference, which rebinds
                        // all rows and relabels this section.
                        mParent.mDoctypeSectionListAdapter?.notifyDataSetChanged()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
            this.visibility = View.VISIBLE
            // The spinner is made visible first, and then performClick opens its dropdown right
            // away.
            this.performClick()
        }
    }

    override fun getItemCount(): Int {
        Log.d(Util.getTag(), "doctype section getItemCount()")
        // Because init always replaces a null list with an empty one, the fallback to 0 only
        // covers the nullable type.
        return mSectionList?.size ?: 0
    }

    /**
     * Each construction draws a new random uuid, so two sections with equal type and pages still
     * differ, and the uuid is serialized with the rest.
     */
    class DoctypeSection(type: DocumentType?, pages: MutableList<Page>?, freightPhoto: Boolean) : Serializable {
        companion object {
            private const val serialVersionUID: Long = 123L
        }
        var doctype: DocumentType? = type
        var pages: MutableList<Page>? = pages
        var freightPhoto: Boolean = freightPhoto
        var uuid: String = UUID.randomUUID().toString()
    }

    /**
     * Wraps one image's metadata, which may be null.
     */
    class Page(m: ImageMetadata?) : Serializable {
        companion object {
            private val serialVersionUID: Long = 456L
        }
        val metadata: ImageMetadata? = m
    }
}
