package com.tms.android.dsp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tms.android.R;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowStop;

import java.util.List;

/**
 * Shows each RowMovement as one row with its id, status text, origin and destination, loaded state
 * and brokerage state. Screens subclass it to add a click action in onBindViewHolder.
 */
public class MovementAdapter extends RecyclerView.Adapter<MovementAdapter.ViewHolder> {
    protected List<RowMovement> mRowMovementList;

    /**
     * The list is kept by reference. Size and rows are read straight from it, so after the caller
     * changes it the adapter must be notified.
     */
    public MovementAdapter(List<RowMovement> rowMovementList) {
        this.mRowMovementList = rowMovementList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvMoveId;
        TextView tvMoveStatus;
        TextView tvOrigin;
        TextView tvDestination;
        TextView tvLoadStatus;
        TextView tvIsBrokerage;

        public ViewHolder(View view) {
            super(view);
            tvMoveId = (TextView) view.findViewById(R.id.moveId);
            tvMoveStatus = (TextView) view.findViewById(R.id.moveStatus);
            tvOrigin = (TextView) view.findViewById(R.id.origin);
            tvDestination = (TextView) view.findViewById(R.id.destination);
            tvLoadStatus = (TextView) view.findViewById(R.id.loadStatus);
            tvIsBrokerage = (TextView) view.findViewById(R.id.isBrokerage);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.movement_listrow,
                parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        RowMovement rowMovement = mRowMovementList.get(i);
        viewHolder.tvMoveId.setText(rowMovement.getId());
        viewHolder.tvMoveStatus.setText(rowMovement.getString("__statusDescr"));

        // A movement without an origin or destination stop shows an empty line, so a recycled row
        // never keeps the previous movement's stop. getDestinationStop needs the stop list.
        RowStop origin = rowMovement.getOriginStop();
        viewHolder.tvOrigin.setText(origin != null ? origin.getCityStateZip() : "");
        RowStop destination = rowMovement.getStops() != null ? rowMovement.getDestinationStop() : null;
        viewHolder.tvDestination.setText(destination != null ? destination.getCityStateZip() : "");

        viewHolder.tvLoadStatus.setText(rowMovement.isLoaded() ? "Loaded" : "Empty");
        viewHolder.tvIsBrokerage.setText(rowMovement.isBrokeredMove() ? "Brokerage" : "Asset");
    }

    @Override
    public int getItemCount() {
        return mRowMovementList.size();
    }
}
