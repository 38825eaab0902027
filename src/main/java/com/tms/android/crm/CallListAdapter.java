/*
 * Presents a list of prospect actions as rows showing due date, priority, contact, activity id and
 * description. Each ViewHolder binds its text views once and saves the priority view's starting
 * colours, which onBindViewHolder restores for rows not marked H after a high-priority row has
 * turned the text red.
 */
package com.tms.android.crm;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.models.RowProspectAction;

import java.util.List;

public class CallListAdapter extends RecyclerView.Adapter<CallListAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.dueDate)
        TextView mDueDate;

        @BindView(R.id.priority)
        TextView mPriority;

        @BindView(com.tms.android.mcleod2015.R.id.contactName)
        TextView mProspectId;

        @BindView(R.id.activityId)
        TextView mActivityId;

        @BindView(R.id.activityDescription)
        TextView mDescription;

        // original priority colors, restored when a recycled row is not high priority
        ColorStateList mPriorityColors;

        public ViewHolder(final View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            // Read before any bind changes the colour, so it holds the layout's own colours.
            mPriorityColors = mPriority.getTextColors();
        }
    }

    private List<RowProspectAction> mRowProspectActions;

    public CallListAdapter(List<RowProspectAction> data) {
        // Keeps the caller's list by reference; CallListActivity clears that same list and
        // notifies to empty the screen while reloading.
        mRowProspectActions = data;
    }

    @Override
    public int getItemCount() {
        return mRowProspectActions.size();
    }

    @Override
    public CallListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.upcoming_activity_listrow, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        RowProspectAction rowProspectAction = mRowProspectActions.get(i);

        viewHolder.mDueDate.setText(rowProspectAction.getDateAsString("date_due"));
        viewHolder.mPriority.setText(rowProspectAction.getPriorityDescription());
        viewHolder.mProspectId.setText(rowProspectAction.getString("customer_id"));
        viewHolder.mActivityId.setText(rowProspectAction.getString("activity_id"));
        viewHolder.mDescription.setText(rowProspectAction.getString("descr"));

        // change color of the text if the priority is high
        if ("H".equals(rowProspectAction.getString("priority"))) {
            viewHolder.mPriority.setTextColor(Color.RED);
        } else if (viewHolder.mPriorityColors != null) {
            viewHolder.mPriority.setTextColor(viewHolder.mPriorityColors);
        }
    }
}
