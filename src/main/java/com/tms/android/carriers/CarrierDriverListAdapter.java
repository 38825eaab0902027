/*
 * Adapter that shows one row per carrier driver record, inflating a row layout per holder and
 * filling name, cell phone, email and an Active or Inactive label from the record's columns. It
 * keeps the list reference it was given rather than a copy, so rows bind from whatever that list
 * holds at the time; the activity builds a new adapter after each fetch.
 */
package com.tms.android.carriers;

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

public class CarrierDriverListAdapter extends RecyclerView.Adapter<CarrierDriverListAdapter.ViewHolder> {

    private Context mContext;
    private List<TableRow> mCarrierDrivers;

    public CarrierDriverListAdapter(Context context, List<TableRow> carrierDrivers) {
        super();
        mContext = context;
        mCarrierDrivers = carrierDrivers;
    }

    @Override
    public int getItemCount() {
        // Returns the list size, which is 0 for an empty list; a null list throws.
        return (mCarrierDrivers.size() > 0 ? mCarrierDrivers.size() : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so the row root's layout params apply.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.carrier_driver_listrow, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        TableRow row = mCarrierDrivers.get(i);
        viewHolder.driverName.setText(row.getString("driver_name"));
        viewHolder.cellPhoneNumber.setText(row.getString("cell_phone_number"));
        viewHolder.emailAddress.setText(row.getString("email_address"));
        // True in is_active shows Active; false shows Inactive.
        viewHolder.isActive.setText(row.getBoolean("is_active") ? "Active" : "Inactive");
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.driverName)
        TextView driverName;
        @BindView(R.id.cellPhoneNumber)
        TextView cellPhoneNumber;
        @BindView(com.tms.android.mcleod2015.R.id.emailAddress)
        TextView emailAddress;
        @BindView(R.id.isActive)
        TextView isActive;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the four annotated fields from views inside itemView.
            ButterKnife.bind(this, itemView);
        }
    }
}
