/*
 * Shows each RowOtherChargeEdi in a RecyclerView row with its code, description and amount. Rows
 * are inflated from other_charge_edi_listrow, and ButterKnife binds their text views in the
 * holder.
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
import com.tms.android.models.RowOtherChargeEdi;
import com.tms.android.models.TableRow;

import java.util.List;

public class OtherChargeEdiAdapter extends RecyclerView.Adapter<OtherChargeEdiAdapter.ViewHolder> {

    List<RowOtherChargeEdi> charges;
    Context ctx;

    public OtherChargeEdiAdapter(Context context, List<RowOtherChargeEdi> list) {
        ctx = context;
        charges = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving the attaching to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.other_charge_edi_listrow, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TableRow row = charges.get(position);
        // The label is the upper-cased charge_id, a hyphen and descr: charge_id "ab" with descr
        // "Desc" shows "AB-Desc".
        holder.txtOtherCharge.setText(row.getString("charge_id").toUpperCase() +"-"+row.getString("descr"));
        // Appending an empty string turns the display amount into text for setText.
        holder.txtAmount.setText(row.getCurrency("amount").getDisplayAmount() + "");
    }


    @Override
    public int getItemCount() {

        return charges.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {


        @BindView(R.id.otherChargeEdi) TextView txtOtherCharge;
        @BindView(R.id.otherChargeEdiAmount) TextView txtAmount;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
