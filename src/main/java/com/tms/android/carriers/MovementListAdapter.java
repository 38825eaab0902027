package com.tms.android.carriers;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tms.android.R;
import com.tms.android.carrierdrivers.CarrierDriverMoveDetailsActivity;
import com.tms.android.drivers.MoveDetailsActivity;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowStop;

import java.util.List;

/**
 * Shows the carrier's movements, one row each with the order, its status, the origin and
 * destination stops, the units and whether the move is loaded. Tapping a row opens the movement's
 * details, which load the full movement by its id.
 */
public class MovementListAdapter extends RecyclerView.Adapter<MovementListAdapter.ViewHolder> {
    private final Context mContext;
    private final List<RowMovement> mRowMovements;

    /**
     * The list is kept by reference, so changes to it need the matching notify call.
     */
    public MovementListAdapter(Context context, List<RowMovement> rowMovements) {
        mContext = context;
        mRowMovements = rowMovements;
    }

    @Override
    public int getItemCount() {
        return mRowMovements.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.driver_load_listrow, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final RowMovement movement = mRowMovements.get(position);

        // Each view is null-checked because the holder keeps null for ids missing from the layout.
        setText(holder.tvOrderId, movement.getManifestOrOrderId());
        setText(holder.tvOrderStatus, movement.getFirstOrderStatus());

        // A missing stop clears its fields, so a recycled row never shows the previous move's stop.
        RowStop origin = movement.getOriginStop();
        setText(holder.tvSchedArrival, origin != null ? origin.getDateTimeAsString("sched_arrive_early") : "");
        setText(holder.tvOrigin, origin != null ? origin.getCityStateZip() : "");
        setText(holder.tvOriginStopType, origin != null ? origin.getString("__typeDescr") : "");

        RowStop destination = movement.getStops() != null ? movement.getDestinationStop() : null;
        setText(holder.tvSchedDelivery, destination != null ? destination.getDateTimeAsString("sched_arrive_early") : "");
        setText(holder.tvDestination, destination != null ? destination.getCityStateZip() : "");
        setText(holder.tvDestStopType, destination != null ? destination.getString("__typeDescr") : "");

        setText(holder.tvTractorId, movement.getTractor() != null ? movement.getTractor().getId() : "");
        setText(holder.tvTrailerId, movement.getTrailerIds());
        // Only "L", in any case, shows "Loaded"; any other value shows "Empty".
        setText(holder.tvLoadedLabel, "L".equalsIgnoreCase(movement.getString("loaded")) ? "Loaded" : "Empty");
        setText(holder.tvLoadedDistance, movement.isEmpty("move_distance") ? "" :
                movement.getString("move_distance") + " " + movement.getString("move_distance_um"));

        // A new listener is set on every bind, so a recycled row always opens the move it shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(getDetailsIntent(movement));
            }
        });
    }

    /**
     * A move takes the carrier-driver screen only when both br_tracking_id and br_vendor are
     * present and the vendor is "C"; every other move goes to MoveDetailsActivity. Both screens
     * fetch the movement from its "moveId".
     */
    private Intent getDetailsIntent(RowMovement movement) {
        String brTrackingId = movement.getString("br_tracking_id", null);
        String brVendor = movement.getString("br_vendor", null);
        boolean isBrMove = brTrackingId != null && brVendor != null && brVendor.equals("C");

        Intent intent;
        if (isBrMove) {
            intent = new Intent(mContext, CarrierDriverMoveDetailsActivity.class);
            intent.putExtra("oneManBand_flag", true);
        } else {
            intent = new Intent(mContext, MoveDetailsActivity.class);
        }
        intent.putExtra("moveId", movement.getString("id"));
        intent.putExtra("addStopEnabled", false);
        intent.putExtra("calledFromCarrier", true);
        return intent;
    }

    private static void setText(TextView tv, String text) {
        if (tv != null) {
            tv.setText(text);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvOrderId;
        TextView tvOrderStatus;
        TextView tvSchedArrival;
        TextView tvOrigin;
        TextView tvOriginStopType;
        TextView tvSchedDelivery;
        TextView tvDestination;
        TextView tvDestStopType;
        TextView tvTractorId;
        TextView tvTrailerId;
        TextView tvLoadedLabel;
        TextView tvLoadedDistance;

        public ViewHolder(View itemView) {
            super(itemView);
            tvOrderId = (TextView) itemView.findViewById(R.id.orderId);
            tvOrderStatus = (TextView) itemView.findViewById(R.id.orderStatus);
            tvSchedArrival = (TextView) itemView.findViewById(R.id.scheduledArrival);
            tvOrigin = (TextView) itemView.findViewById(R.id.origin);
            tvOriginStopType = (TextView) itemView.findViewById(R.id.originStopType);
            tvSchedDelivery = (TextView) itemView.findViewById(R.id.scheduledDelivery);
            tvDestination = (TextView) itemView.findViewById(R.id.destination);
            tvDestStopType = (TextView) itemView.findViewById(R.id.destStopType);
            tvTractorId = (TextView) itemView.findViewById(R.id.tractorId);
            tvTrailerId = (TextView) itemView.findViewById(R.id.trailerId);
            tvLoadedLabel = (TextView) itemView.findViewById(R.id.loadedLabel);
            tvLoadedDistance = (TextView) itemView.findViewById(R.id.loadedDistance);
        }
    }
}
