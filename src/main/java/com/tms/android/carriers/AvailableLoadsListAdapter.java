/*
 * Shows a list of RowMovement loads in a RecyclerView, one available_loads_listrow row per entry,
 * and opens AvailableLoadsDetailActivity for a tapped row. onCreateViewHolder inflates a row,
 * whose ViewHolder binds six TextViews through ButterKnife. onBindViewHolder then fills them from
 * the load at that position. The list is kept by reference, so its contents at bind time decide
 * what is shown.
 */
package com.tms.android.carriers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.models.Currency;
import com.tms.android.models.RowMovement;

import java.util.List;

public class AvailableLoadsListAdapter extends RecyclerView.Adapter<AvailableLoadsListAdapter.ViewHolder> {
    private final Context mContext;
    private final List<RowMovement> mListAvailableLoads;

    public AvailableLoadsListAdapter(Context context, List<RowMovement> listAvailableLoads) {
        mContext = context;
        mListAvailableLoads = listAvailableLoads;
    }

    @Override
    public int getItemCount() {
        return this.mListAvailableLoads.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.available_loads_listrow, parent, false);
        return new AvailableLoadsListAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      // The load is final so that the click listener created below can capture it.
      final RowMovement load = mListAvailableLoads.get(position);

      // Determine the load Id to show, which depends on whether we're showing
      // orders or manifests
      String loadId = load.getString("manifest_id", load.getString("orders_id"));
      holder.tvLoadId.setText(loadId);

      // A missing override_pay_amt falls back to a new Currency, so the row shows that default's
      // display amount instead of failing on null.
      Currency pay = load.getCurrency("override_pay_amt") != null ? load.getCurrency("override_pay_amt") :
          new Currency();
      holder.tvPayment.setText(pay.getDisplayAmount());

      // Origin city and state become the two format arguments of the comma_separator string
      // resource.
      String shipper = mContext.getString(R.string.comma_separator,
          load.getString("origin_city_name"),
          load.getString("origin_state"));

      holder.tvShipper.setText(shipper);
      holder.tvShipperSched.setText(load.getDateTimeAsString("origin_date"));

      String consignee = mContext.getString(R.string.comma_separator,
          load.getString("dest_city_name"),
          load.getString("dest_state"));

      holder.tvConsignee.setText(consignee);
      holder.tvConsigneeSchedule.setText(load.getDateTimeAsString("dest_date"));

      // A new listener is set on every bind, so a recycled row opens its current load rather than
      // the one it showed before.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              Intent intent = new Intent(mContext, AvailableLoadsDetailActivity.class);
              intent.putExtra(Intent.EXTRA_TEXT, load);
              // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
              // Activity context.
              intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

              mContext.startActivity(intent);
          }
      });
    }

  // Provide a reference to the views for each data item
  // Complex data items may need more than one view per item, and
  // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
      @BindView(R.id.loadId)
      TextView tvLoadId;
      @BindView(R.id.payment)
      TextView tvPayment;
      @BindView(R.id.shipper)
      TextView tvShipper;
      @BindView(R.id.shipperSchedule)
      TextView tvShipperSched;
      @BindView(R.id.consignee)
      TextView tvConsignee;
      @BindView(R.id.consigneeSchedule)
      TextView tvConsigneeSchedule;

      public ViewHolder(View listItemView) {
          super(listItemView);
          // Fills the @BindView fields from the row view, so they are ready before
          // onBindViewHolder writes to them.
          ButterKnife.bind(this, listItemView);
      }
    }
}
