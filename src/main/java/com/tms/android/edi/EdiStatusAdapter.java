/*
 * Shows a list of EDI status table rows in a RecyclerView, with one inflated row layout per entry.
 * ButterKnife fills each holder's text views when the holder is built, and onBindViewHolder then
 * copies named columns of the row at that position into them.
 */
package com.tms.android.edi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.models.TableRow;

import java.util.List;

public class EdiStatusAdapter extends RecyclerView.Adapter<EdiStatusAdapter.ViewHolder>  {

    Context context;
    /**
     * The list is kept by reference, so its size drives getItemCount, and later changes to it
     * appear only after the adapter is notified.
     */
    List<TableRow> statuses;

    public EdiStatusAdapter(Context context, List<TableRow> statuses) {
        this.context = context;
        this.statuses = statuses;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but the view is not attached because RecyclerView
        // adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.edi_status_listrow, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        TableRow row = statuses.get(position);
        holder.orderId.setText(row.getString("order_id"));
        holder.statusCode.setText(row.getString("status_code"));
        // A null date shows as an empty string instead of calling toString on null; otherwise the
        // text is the value's own toString, not a formatted date.
        holder.statusDate.setText( (row.getDate("status_date") != null) ? row.getDate("status_date").toString() : "");
        holder.statusCodeDesc.setText(row.getString("__statusCodeDescr"));
        holder.statusDirection.setText(row.getString("__directionDescr"));
        holder.statusLocName.setText(row.getString("curr_loc_name"));
        holder.statusLocId.setText(row.getString("curr_loc_id"));
        holder.statusCity.setText(row.getString("curr_city_name"));
        holder.statusZip.setText(row.getString("curr_zip_code"));
        holder.statusState.setText(row.getString("curr_state"));
        holder.statusCustomer.setText(row.getString("customer_id"));

    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes whenever rows shift.
        return position;
    }

    /**
     * Holds the eleven row views, which ButterKnife fills in the constructor from the inflated
     * row.
     */
    class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(com.tms.android.mcleod2015.R.id.orderId)
        TextView orderId;

        @BindView(R.id.statusCode)
        TextView statusCode;

        @BindView(R.id.statusCodeDesc)
        TextView statusCodeDesc;

        @BindView(R.id.statusDate)
        TextView statusDate;

        @BindView(R.id.statusLocId)
        TextView statusLocId;

        @BindView(R.id.statusLocName)
        TextView statusLocName;

        @BindView(R.id.statusCity)
        TextView statusCity;

        @BindView(R.id.statusState)
        TextView statusState;

        @BindView(R.id.statusZip)
        TextView statusZip;

        @BindView(R.id.statusDirection)
        TextView statusDirection;

        @BindView(R.id.statusCustomer)
        TextView statusCustomer;


        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

        }

    }

}
