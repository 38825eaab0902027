/*
 * Shows a list of RowMovement objects in a RecyclerView, one compact row each. onCreateViewHolder
 * inflates the row layout, and the ViewHolder binds its TextViews through ButterKnife.
 * onBindViewHolder then fills those views from the movement at the given position. The adapter
 * keeps the caller's list, not a copy, so later changes to that list show only after the adapter
 * is notified.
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
import com.tms.android.models.RowMovement;

import java.util.List;

public class MovementMinimalAdapter extends RecyclerView.Adapter<MovementMinimalAdapter.ViewHolder>{
    protected List<RowMovement> mRowMovementList;

    public MovementMinimalAdapter(List<RowMovement> rowMovementList){
        this.mRowMovementList = rowMovementList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.moveId) TextView tvMoveId;
        @BindView(R.id.loadStatus) TextView tvLoadStatus;
        @BindView(R.id.isBrokerage) TextView tvIsBrokerage;
        @BindView(R.id.moveStatus) TextView tvMoveStatus;

        public ViewHolder(View view) {
            super(view);
            // ButterKnife.bind fills the four @BindView fields while the holder is built, so they
            // are ready before any onBindViewHolder call.
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
        // the layout's params apply.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.movement_listrow_minimal,
                parent,false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        RowMovement rowMovement = mRowMovementList.get(i);
        viewHolder.tvMoveId.setText(rowMovement.getId());
        // Booleans become fixed labels. For example, isLoaded() true shows "Loaded" and false
        // shows "Empty"; likewise brokered moves show "Brokerage" and others show "Asset".
        viewHolder.tvLoadStatus.setText(rowMovement.isLoaded() ? "Loaded" : "Empty");
        viewHolder.tvIsBrokerage.setText(rowMovement.isBrokeredMove() ? "Brokerage" : "Asset");
        // Status text is read from the row's "__statusDescr" value as is, with no resource lookup.
        viewHolder.tvMoveStatus.setText(rowMovement.getString("__statusDescr"));
    }

    @Override
    public int getItemCount() {
        return mRowMovementList.size();
    }
}
