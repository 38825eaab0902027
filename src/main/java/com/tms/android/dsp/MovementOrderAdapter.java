/*
 * Shows a list of RowOrders in a RecyclerView, one row per order. Each row shows the order id and
 * customer id as stored. Status and rate type are numeric indexes that become labels from
 * string-array resources, and the total charge is shown as currency text. The adapter keeps the
 * caller's list rather than a copy, so the item count and bound data are read from that list each
 * time they are needed.
 */
package com.tms.android.dsp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.models.RowOrders;

import java.util.List;

public class MovementOrderAdapter extends RecyclerView.Adapter<MovementOrderAdapter.ViewHolder>{
    protected List<RowOrders> mOrdersList;

    public MovementOrderAdapter(List<RowOrders> rowOrdersList){
        this.mOrdersList = rowOrdersList;
    }

    /**
     * ViewHolder is an inner, non-static class, so each holder keeps a reference to its adapter.
     * ButterKnife.bind fills its six fields when it is built.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(com.tms.android.mcleod2015.R.id.orderId) TextView tvOrderId;
        @BindView(R.id.orderStatus) TextView tvOrderStatus;
        @BindView(R.id.customerId) TextView tvCustomerId;
        @BindView(R.id.revenueCode) TextView tvRevenueCode;
        @BindView(R.id.rateMethod) TextView tvRateMethod;
        @BindView(R.id.totalCharges) TextView tvTotalCharges;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public MovementOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.movement_order_listrow,
                parent,false);
        return new MovementOrderAdapter.ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(MovementOrderAdapter.ViewHolder viewHolder, int i) {
        RowOrders rowOrders = mOrdersList.get(i);
        viewHolder.tvOrderId.setText(rowOrders.getString("id"));

        // The status index selects an entry of R.array.order_status, so it must lie within the
        // array. For example, index 5 on a five-entry array throws ArrayIndexOutOfBoundsException
        // and stops the bind.
        String[] strings = viewHolder.itemView.getResources().getStringArray(R.array.order_status);
        viewHolder.tvOrderStatus.setText(strings[rowOrders.getStatusIndex()]);
        viewHolder.tvCustomerId.setText(rowOrders.getString("customer_id"));
        // Revenue code text is set only for a non-empty value; an empty value clears the view's
        // text.
        if (!Util.isEmptyString(rowOrders.getString("revenue_code_id")))
            viewHolder.tvRevenueCode.setText(rowOrders.getString("revenue_code_id"));
        else
            viewHolder.tvRevenueCode.setText("");
        // Reuses strings for the rate-type labels; getRateTypeIndex() has the same range rule
        // against R.array.rate_method.
        strings = viewHolder.itemView.getResources().getStringArray(R.array.rate_method);
        viewHolder.tvRateMethod.setText(strings[rowOrders.getRateTypeIndex()]);
        // Any exception while reading or formatting total_charge is swallowed, so binding of the
        // row finishes and the charge view is cleared.
        try {
            viewHolder.tvTotalCharges.setText(rowOrders.getCurrency("total_charge").getDisplayAmount());
        } catch (Exception ignore) {
            viewHolder.tvTotalCharges.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // The count is the list's current size, so it must stay in step with what onBindViewHolder
        // indexes.
        return mOrdersList.size();
    }
}
