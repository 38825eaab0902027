/*
 * Shows a list of trailers as RecyclerView rows, each showing the trailer's id, its descr text and
 * an Empty or Loaded label. The caller owns the trailers list and reads lastClickedPosition to
 * pick the one highlighted row. onBindViewHolder passes each row to ViewHolder.fillData, which
 * keeps the row so getPoint can later build a map coordinate from it.
 */
package com.tms.android.trailerlocate

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.tms.android.R
import com.tms.android.models.RowTrailer

class TrailerNearAdapter(
    private val trailers: ArrayList<RowTrailer>,
    private val onClickListener: View.OnClickListener? = null
) : RecyclerView.Adapter<TrailerNearAdapter.ViewHolder>() {
    /**
     * Position of the row whose name is drawn in map marker blue. The starting value -1 matches no
     * position, so every row starts black.
     */
    var lastClickedPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val inflater = LayoutInflater.from(context)
        // Inflate the custom layout
        val trailerRowView = inflater.inflate(R.layout.trailer_locate_listrow, parent, false)
        // Return a new holder instance
        return ViewHolder(context, trailerRowView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        if (trailers.isEmpty()) return
        if (onClickListener != null)
            // The listener is set again on every bind, so recycled holders keep it and one
            // listener serves all rows.
            viewHolder.itemView.setOnClickListener(onClickListener)

        val trailer = trailers[position]
        viewHolder.fillData(trailer, position)

        // Both branches set the color because holders are reused; without the black branch, a
        // recycled row could keep the blue of an earlier highlighted row.
        if (lastClickedPosition == position) {
            viewHolder.itemView.findViewById<TextView>(R.id.trailerName)
                .setTextColor(viewHolder.context.resources.getColor(R.color.map_marker_blue))
        } else {
            viewHolder.itemView.findViewById<TextView>(R.id.trailerName).setTextColor(Color.BLACK)
        }
    }

    override fun getItemCount(): Int {
        return trailers.size
    }

    class ViewHolder(val context: Context, itemView: View)
        : RecyclerView.ViewHolder(itemView) {
        var trailer: RowTrailer? = null
        var position: Int? = null

        private var point: LatLng? = null
        fun setPoint(point: LatLng?) {
            this.point = point
        }

        /**
         * Returns null when no row is bound or when either latitude or longitude is empty, so
         * callers must handle rows with no location.
         */
        fun getPoint(): LatLng? {
            if (trailer != null &&
                !trailer!!.isEmpty("latitude") && !trailer!!.isEmpty("longitude")
            )
                return LatLng(
                    trailer!!.getDouble("latitude"),
                    trailer!!.getDouble("longitude")
                )
            return null
        }

        /**
         * Stores the row and index before filling the text views, because getTrailerType and
         * getLoadedState read the stored trailer.
         */
        fun fillData(row: RowTrailer, index: Int) {
            trailer = row
            position = index
            itemView.findViewById<TextView>(R.id.trailerName).text = row.id
            itemView.findViewById<TextView>(R.id.trailerType).text = getTrailerType()
            itemView.findViewById<TextView>(R.id.loadedState).text = getLoadedState()

        }

        private fun getTrailerType() = trailer?.getString("descr", "") ?: ""
        /**
         * Only the exact value "Y" means Empty; any other value, or no bound row, is shown as
         * "Loaded".
         */
        private fun getLoadedState() = when (trailer?.getString("empty")) {
            "Y" -> "Empty"
            else -> "Loaded"
        }
    }
}
