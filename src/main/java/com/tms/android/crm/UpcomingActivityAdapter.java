/*
 * Shows prospect actions in a RecyclerView, one upcoming_activity_listrow per action, in list
 * order. A flag set at construction picks which date each row shows, and high-priority rows get
 * red priority text. The list is held by reference, so the caller and the adapter read the same
 * items.
 */
package com.tms.android.crm;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.models.RowProspectAction;

import java.util.List;

public class UpcomingActivityAdapter extends RecyclerView.Adapter<UpcomingActivityAdapter.ViewHolder> {

    private List<RowProspectAction> mRowProspectActions;
    private Context mContext;
    /**
     * True for history lists, where rows show action_date instead of date_due.
     */
    private boolean mIsHistory;

    public UpcomingActivityAdapter(Context context, List<RowProspectAction> rowProspectActions, boolean isHistory) {
        mContext = context;
        mIsHistory = isHistory;
        mRowProspectActions = rowProspectActions;
    }

    public int getItemCount(){
        // The count comes straight from the list, so the list passed in must not be null.
        return mRowProspectActions.size();
    }
    public UpcomingActivityAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.upcoming_activity_listrow, viewGroup, false);

        return new UpcomingActivityAdapter.ViewHolder(itemView);
    }
    public void onBindViewHolder(UpcomingActivityAdapter.ViewHolder vh, int i){
        RowProspectAction rowProspectAction = mRowProspectActions.get(i);

        if (!mIsHistory) {
            vh.mDueDate.setText(rowProspectAction.getDateAsString("date_due"));
        } else {
            vh.mDueDate.setText(rowProspectAction.getDateAsString("action_date"));
        }

        // The priority text comes from the row's description, while the colour test below uses the
        // raw priority code.
        vh.mPriority.setText(rowProspectAction.getPriorityDescription());
        vh.mContactName.setText(rowProspectAction.getString("primary_contact"));
        vh.mActivityId.setText(rowProspectAction.getString("activity_id"));
        vh.mDescription.setText(rowProspectAction.getString("descr"));

        // The else branch is needed because rows are recycled: without resetting to the theme's
        // primary text colour, a row that once showed an "H" action would stay red.
        if ("H".equals(rowProspectAction.getString("priority"))) {
            vh.mPriority.setTextColor(Color.RED);
        } else {
            vh.mPriority.setTextColor(Util.getTextColorPrimary(mContext));
        }
    }

    /**
     * Holds one row's five TextViews, bound when the holder is created so that onBindViewHolder
     * only has to set text and colour.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.dueDate)
        TextView mDueDate;
        @BindView(R.id.priority)
        TextView mPriority;
        @BindView(com.tms.android.mcleod2015.R.id.contactName)
        TextView mContactName;
        @BindView(R.id.activityId)
        TextView mActivityId;
        @BindView(R.id.activityDescription)
        TextView mDescription;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
