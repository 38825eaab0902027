package com.tms.android.carriers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.models.Currency;
import com.tms.android.models.RowCarrierOffer;
import com.tms.android.models.TableRow;

import java.util.List;

/**
 * Provides Views to the RecyclerView.
 */
public class OfferedLoadsListAdapter extends RecyclerView.Adapter<OfferedLoadsListAdapter.ViewHolder> {
    private List<RowCarrierOffer> mListOfferedLoads;

    /**
     * Provide a reference to the views for each data item.
     * Complex data items may need more than one view per item, and
     * you provide access to all the views for a data item in a view holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.companyName) TextView tvCompanyName;
        @BindView(R.id.loadId) TextView tvLoadId;
        @BindView(R.id.offerRate) TextView tvOfferRate;
        @BindView(R.id.shipper) TextView tvShipper;
        @BindView(R.id.shipperSchedule) TextView tvShipperSched;
        @BindView(R.id.consignee) TextView tvConsignee;
        @BindView(R.id.consigneeSchedule) TextView tvConsigneeSchedule;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public OfferedLoadsListAdapter(List<RowCarrierOffer> listOfferedLoads) {
        // The caller's list is kept by reference, not copied.
        mListOfferedLoads = listOfferedLoads;
    }

    @Override
    public int getItemCount() {
        // This returns 0 for an empty list and the list's size otherwise.
        int loadsListSize = 0;

        if (mListOfferedLoads.size() > 0) {
            loadsListSize = mListOfferedLoads.size();
        }

        return loadsListSize;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public OfferedLoadsListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                               int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.offered_loads_listrow, parent, false);

        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        RowCarrierOffer currentOffer = mListOfferedLoads.get(position);

        // Company names are looked up in the "companies" child rows of ContextWrapper.META by a
        // linear scan on every bind. When no id matches, "Unspecified Company" is shown.
        List<TableRow> companiesList = (List<TableRow>) ContextWrapper.META.getChildRows().get("companies");
        String currentCompanyId = currentOffer.getString("company_id");
        String currentCompanyName = "Unspecified Company";

        for (TableRow tableRow : companiesList) {
            if (tableRow.getString("id").equals(currentCompanyId)) {
                currentCompanyName = tableRow.getString("name");
                break;
            }
        }
        holder.tvCompanyName.setText(currentCompanyName);

        // manifest_id is shown when present, and order_id serves as the default.
        holder.tvLoadId.setText(currentOffer.getString("manifest_id",
                                                        currentOffer.getString("order_id")));
        // With no amount, the display amount of a new Currency is shown.
        holder.tvOfferRate.setText(currentOffer.getCurrency("amount") != null ?
                                   currentOffer.getCurrency("amount").getDisplayAmount() :
                                   (new Currency()).getDisplayAmount());

        // Shipper and consignee fields are set when the offer has that stop and cleared otherwise.
        // Both show the early scheduled arrival.
        if (currentOffer.getShipper() != null) {
            holder.tvShipper.setText(currentOffer.getShipper().getCityStateZip());
            holder.tvShipperSched.setText(currentOffer.getShipper()
                    .getDateTimeAsString("sched_arrive_early"));
        } else {
            holder.tvShipper.setText("");
            holder.tvShipperSched.setText("");
        }

        if (currentOffer.getConsignee() != null) {
            holder.tvConsignee.setText(currentOffer.getConsignee().getCityStateZip());
            holder.tvConsigneeSchedule.setText(currentOffer.getConsignee()
                                                       .getDateTimeAsString("sched_arrive_early"));
        } else {
            holder.tvConsignee.setText("");
            holder.tvConsigneeSchedule.setText("");
        }
    }
}
