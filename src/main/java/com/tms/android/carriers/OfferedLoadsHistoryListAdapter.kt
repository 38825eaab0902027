/*
 * Shows a fixed list of carrier offers in a RecyclerView, one inflated row per offer. Each bind
 * sets the row's status icon and text, order id, modified date, amount tinted by status, and
 * pickup and delivery city and dates. Tapping a row opens OfferedLoadDetailsActivity with that
 * offer and a history flag set to true.
 */
package com.tms.android.carriers

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tms.android.R
import com.tms.android.lib.DataFormatter
import com.tms.android.models.Currency
import com.tms.android.models.RowCarrierOffer

class OfferedLoadsHistoryListAdapter(private val mOfferHistoryList: List<RowCarrierOffer>) : RecyclerView.Adapter<OfferedLoadsHistoryListAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // The size is returned either way, so an empty list gives 0 rows.
        return if (mOfferHistoryList.isNotEmpty()) mOfferHistoryList.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val convertView = inflater.inflate(R.layout.offered_loads_history_listrow, parent, false)

        return ViewHolder(convertView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val offer = mOfferHistoryList[position]
        val context = viewHolder.itemView.context

        // The initial mark is the default, so "P" and any status not listed below keep it. For
        // example, "A" switches it to the check mark.
        var statusMarkDrawable = R.drawable.ic_initial_mark
        when (offer.status) {
            "P" -> {}
            "O" -> statusMarkDrawable = R.drawable.ic_countered_mark
            "A" -> statusMarkDrawable = R.drawable.ic_check_mark
            "D" -> statusMarkDrawable = R.drawable.ic_declined_mark
            "E" -> statusMarkDrawable = R.drawable.ic_expired_mark
        }
        // A null theme is passed, so the drawable is loaded without any theme applied.
        viewHolder.statusMark.setImageDrawable(context.resources.getDrawable(statusMarkDrawable, null))
        viewHolder.statusText.text = offer.statusHistoryDisplayValue
        viewHolder.orderId.text = offer.order.id
        val sdf = DataFormatter.DATETIME_BRIEF_OUT_FORMATTER
        // Rows are recycled, so both branches set the visibility. GONE also removes the date's
        // space when there is no modified date.
        val statusDate = offer.getDate("modified_date")
        if (statusDate != null) {
            viewHolder.statusDate.visibility = View.VISIBLE
            viewHolder.statusDate.text = sdf.format(statusDate)
        } else {
            viewHolder.statusDate.visibility = View.GONE
        }

        // An offer with no amount shows Currency.USD_ZERO's display amount instead.
        viewHolder.amount.text = offer.getCurrency("amount", Currency.USD_ZERO).displayAmount
        viewHolder.amount.setTextColor(offer.statusColorValue)
        viewHolder.pickupAddress.text = offer.shipper.cityStateZip
        // The brief date-time formatter is reused for the pickup and delivery schedule dates.
        viewHolder.pickupDate.text = sdf.format(offer.shipper.schedArriveEarly)
        viewHolder.deliveryAddress.text = offer.consignee.cityStateZip
        viewHolder.deliveryDate.text = sdf.format(offer.consignee.schedArriveEarly)
        // The listener is replaced on every bind, so a recycled row opens its current offer and
        // not the one it showed before.
        viewHolder.itemView.setOnClickListener {
            val intent = Intent(context, OfferedLoadDetailsActivity::class.java)
            // The whole offer object travels as an extra under EXTRA_TEXT.
            intent.putExtra(Intent.EXTRA_TEXT, offer)
            intent.putExtra("calledFromHistory", true)
            context.startActivity(intent)
        }
    }

    /**
     * Each view is looked up once when the row is inflated, and bindings then reuse these
     * references.
     */
    class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        var statusMark = convertView.findViewById<ImageView>(R.id.statusMark)
        var statusText = convertView.findViewById<TextView>(R.id.statusText)
        var orderId = convertView.findViewById<TextView>(com.tms.android.mcleod2015.R.id.orderId)
        var statusDate = convertView.findViewById<TextView>(R.id.statusDate)
        var amount = convertView.findViewById<TextView>(R.id.amount)
        var pickupAddress = convertView.findViewById<TextView>(R.id.pickupAddress)
        var pickupDate = convertView.findViewById<TextView>(R.id.pickupDate)
        var deliveryAddress = convertView.findViewById<TextView>(R.id.deliveryAddress)
        var deliveryDate = convertView.findViewById<TextView>(R.id.deliveryDate)
    }
}
