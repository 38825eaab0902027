/*
 * Backs a RecyclerView of EDI orders. Each row inflates order_listrow and shows the order id,
 * purpose description and customer code, plus shipper and consignee name and city lines. Each
 * ViewHolder's fields are filled by ButterKnife when the holder is created, so binding a row only
 * sets text on them.
 */
package com.tms.android.edi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.models.RowEdiOrder;

import java.util.List;

class EdiOrderAdapter extends RecyclerView.Adapter<EdiOrderAdapter.ViewHolder> {

    /**
     * The caller's list is stored by reference, not copied. Count and binding read it directly,
     * but nothing here notifies the adapter when it changes.
     */
    protected List<RowEdiOrder> mEdiOrderList;

    public EdiOrderAdapter(final List<RowEdiOrder> ediOrderList) {
        super();

        this.mEdiOrderList = ediOrderList;
    }

    @Override
    public int getItemCount() {
        return mEdiOrderList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int pos) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_listrow, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
        // pos must be below getItemCount, because it indexes the stored list directly.
        RowEdiOrder rowEdiOrder = mEdiOrderList.get(pos);

        holder.tvOrderId.setText(rowEdiOrder.getString("id"));
        holder.tvOrderStatus.setText(rowEdiOrder.getString("__purposeDescr"));
        holder.tvOrderCustomerCode.setText(rowEdiOrder.getString("customer_id"));

        // The shipper and consignee lines are filled when the row has that party and cleared otherwise. The getter is
        // called again for each use.
        if (rowEdiOrder.getShipper() != null) {
            holder.tvShipperName.setText(rowEdiOrder.getShipper()
                    .getCodeAndName());
            holder.tvShipperAddress.setText(rowEdiOrder.getShipper()
                    .getCityStateZip());
        } else {
            holder.tvShipperName.setText("");
            holder.tvShipperAddress.setText("");
        }

        if (rowEdiOrder.getConsignee() != null) {
            holder.tvConsigneeName.setText(rowEdiOrder.getConsignee()
                    .getCodeAndName());
            holder.tvConsigneeAddress.setText(rowEdiOrder.getConsignee()
                    .getCityStateZip());
        } else {
            holder.tvConsigneeName.setText("");
            holder.tvConsigneeAddress.setText("");
        }
    }

    /**
     * ButterKnife.bind runs once per holder, so the annotated views are looked up only when a row
     * view is created, not on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(com.tms.android.mcleod2015.R.id.orderId)
        TextView tvOrderId;
        @BindView(R.id.shipperName)
        TextView tvShipperName;
        @BindView(R.id.shipperAddress)
        TextView tvShipperAddress;
        @BindView(R.id.orderStatus)
        TextView tvOrderStatus;
        @BindView(R.id.orderCustomerCode)
        TextView tvOrderCustomerCode;
        @BindView(R.id.consigneeName)
        TextView tvConsigneeName;
        @BindView(R.id.consigneeAddress)
        TextView tvConsigneeAddress;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
