/*
 * Feeds a RecyclerView with one row per movement in a load list. Each row shows the order, status,
 * origin and destination stops with scheduled times, the tractor and trailer, the loaded state and
 * the move distance. onCreateViewHolder inflates the row layout, and the ViewHolder looks up its
 * text views once. onBindViewHolder then fills those views from the movement at that position,
 * passing the distance through setDistanceValue for formatting. The list is a public var read on
 * every count and bind, so assigning a new list changes what later binds show; this class issues
 * no change notifications itself.
 */
package com.tms.android.carrierdrivers

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tms.android.R
import com.tms.android.lib.Util
import com.tms.android.models.RowMovement

import java.math.BigDecimal
import java.util.Locale

open class CarrierDriverLoadListAdapter(private val mContext: Context, var mLoadList: List<RowMovement>) : RecyclerView.Adapter<CarrierDriverLoadListAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return mLoadList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.current_load_listrow_carrierdriver, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Each view is null-checked because the holder leaves a field null when the inflated
        // layout has no view with that id; such fields are skipped instead of throwing.
        val movement = mLoadList[position]

        if (viewHolder.mTvOrderId != null) viewHolder.mTvOrderId!!.text = movement.manifestOrOrderId
        if (viewHolder.mTvOrderStatus != null) viewHolder.mTvOrderStatus!!.text = movement.firstOrderStatus
        if (viewHolder.mTvSchedArrival != null) viewHolder.mTvSchedArrival!!.text = movement.originStop.getDateTimeAsString("sched_arrive_early")
        if (viewHolder.mTvOrigin != null) viewHolder.mTvOrigin!!.text = movement.originStop.cityStateZip
        if (viewHolder.mTvOriginStopType != null) viewHolder.mTvOriginStopType!!.text = movement.originStop.getString("__typeDescr")
        if (viewHolder.mTvSchedDelivery != null) viewHolder.mTvSchedDelivery!!.text = movement.destinationStop.getDateTimeAsString("sched_arrive_early")
        if (viewHolder.mTvDestination != null) viewHolder.mTvDestination!!.text = movement.destinationStop.cityStateZip
        if (viewHolder.mTvDestStopType != null) viewHolder.mTvDestStopType!!.text = movement.destinationStop.getString("__typeDescr")
        // A missing tractor or trailer writes an empty string, so a recycled holder never keeps
        // the previous row's id.
        if (viewHolder.mTvTractorId != null) viewHolder.mTvTractorId!!.text = if (movement.tractor != null) movement.tractor.id else ""
        if (viewHolder.mTvTrailerId != null) viewHolder.mTvTrailerId!!.text = if (movement.trailer1 != null) movement.trailer1.id else ""
        // The match on L ignores case, so l also counts as loaded; every other value shows Empty.
        if (viewHolder.mTvLoadedLabel != null) viewHolder.mTvLoadedLabel!!.text = if (movement.getString("loaded").equals("L", ignoreCase = true)) "Loaded" else "Empty"
        // The distance arrives as a string column and its unit in a separate column, and both are
        // handed to setDistanceValue together.
        setDistanceValue(viewHolder.mTvLoadedDistance, BigDecimal(movement.getString("move_distance")), movement.getString("move_distance_um"))
    }

    /**
     * Writes either the sentinel text or the distance to one decimal place followed by the unit.
     * For example, 12.35 with unit X becomes "12.4 X", because BigDecimal formatting rounds half
     * up; the default locale decides the decimal separator. A null view is skipped silently. Any
     * exception is logged at info level with its message, or with its toString when there is no
     * message, and the view keeps its old text.
     */
    private fun setDistanceValue(tv: TextView?, bd: BigDecimal?, distanceUM: String) {
        if (bd == null) return
        // compareTo ignores scale, so -1, -1.0 and -1.00 all match the sentinel, which
        // BigDecimal.equals would not.
        try {
            // -1 marks a distance that could not be calculated
            if (bd.compareTo(BigDecimal(-1.0)) == 0)
                tv?.text = "ERROR"
            else
                tv?.text = String.format(Locale.getDefault(), "%.1f", bd) + " " + distanceUM
        } catch (ex: Exception) {
            Log.i(Util.getTag(mContext), if (ex.message != null) ex.message else ex.toString())
        }

    }

    /**
     * The ViewHolder class that maps a view to data.
     */
    class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        /**
         * Nullable so that a layout lacking any of these ids still binds; the adapter checks each
         * field before use.
         */
        var mTvOrderId: TextView? = null
        var mTvOrderStatus: TextView? = null
        var mTvSchedArrival: TextView? = null
        var mTvOrigin: TextView? = null
        var mTvOriginStopType: TextView? = null
        var mTvSchedDelivery: TextView? = null
        var mTvDestination: TextView? = null
        var mTvDestStopType: TextView? = null
        var mTvTractorId: TextView? = null
        var mTvTrailerId: TextView? = null
        var mTvLoadedLabel: TextView? = null
        var mTvLoadedDistance: TextView? = null

        init {
            // The lookups mix two generated R classes. The as TextView? casts accept a missing
            // view but throw if the id names a view that is not a TextView.
            mTvOrderId = convertView.findViewById<View>(com.tms.android.mcleod2015.R.id.orderId) as TextView?
            mTvOrderStatus = convertView.findViewById<View>(R.id.orderStatus) as TextView?
            mTvSchedArrival = convertView.findViewById<View>(R.id.scheduledArrival) as TextView?
            mTvOrigin = convertView.findViewById<View>(R.id.origin) as TextView?
            mTvOriginStopType = convertView.findViewById<View>(R.id.originStopType) as TextView?
            mTvSchedDelivery = convertView.findViewById<View>(R.id.scheduledDelivery) as TextView?
            mTvDestination = convertView.findViewById<View>(R.id.destination) as TextView?
            mTvDestStopType = convertView.findViewById<View>(R.id.destStopType) as TextView?
            mTvTractorId = convertView.findViewById<View>(com.tms.android.mcleod2015.R.id.tractorId) as TextView?
            mTvTrailerId = convertView.findViewById<View>(com.tms.android.mcleod2015.R.id.trailerId) as TextView?
            mTvLoadedLabel = convertView.findViewById<View>(R.id.loadedLabel) as TextView?
            mTvLoadedDistance = convertView.findViewById<View>(R.id.loadedDistance) as TextView?
        }
    }
}
