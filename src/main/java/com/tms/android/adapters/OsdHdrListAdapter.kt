/*
 * Shows each RowOsdHdr in a fixed list as one RecyclerView row, inflated from osd_hdr_listrow, and
 * copies five of its fields, looked up by key, into that row's text views.
 */
package com.tms.android.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tms.android.R
import com.tms.android.models.RowOsdHdr

open class OsdHdrListAdapter(mRowOsdHdrs : List<RowOsdHdr>): RecyclerView.Adapter<OsdHdrListAdapter.ViewHolder>() {
    /**
     * Kept as given; getItemCount and onBindViewHolder both read it, so position n always shows
     * element n.
     */
    private val mRowOsdHdrs: List<RowOsdHdr> = mRowOsdHdrs

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        /**
         * Finds each TextView again on every bind. The getString keys decide which field fills
         * which view: "blnum" goes to bol and "cases_received" goes to casesSignedFor.
         */
        fun fillData(osdHdrRow: RowOsdHdr){
            itemView.findViewById<TextView>(R.id.osdHdrIDNumber).text = osdHdrRow.getString("id")
            itemView.findViewById<TextView>(R.id.bol).text = osdHdrRow.getString("blnum")
            itemView.findViewById<TextView>(R.id.sealNumber).text = osdHdrRow.getString("seal_number")
            itemView.findViewById<TextView>(R.id.casesShipped).text = osdHdrRow.getString("cases_shipped")
            itemView.findViewById<TextView>(R.id.casesSignedFor).text = osdHdrRow.getString("cases_received")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passes false for attachToRoot because RecyclerView adds each row to the parent itself.
        val view = inflater.inflate(R.layout.osd_hdr_listrow, parent, false)
        return ViewHolder(view)

    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.fillData(mRowOsdHdrs[position])
    }

    override fun getItemCount(): Int {
        return mRowOsdHdrs.size
    }
}
