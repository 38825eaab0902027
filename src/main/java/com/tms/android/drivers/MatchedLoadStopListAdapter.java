/*
 * Fills one row per RowStop from the given list. Each row shows the stop type, a numbered circle
 * coloured by MatchedLoadActivity.getStopColor, the location, "city, state", the scheduled arrival
 * window and, outside list mode, a load/unload line. onCreateViewHolder inflates a row and its
 * ViewHolder binds the widgets. onBindViewHolder then copies one stop's fields into those widgets.
 * The holder also keeps the stop's movement sequence as an int so that click handlers added
 * elsewhere can tell which stop a row shows.
 */
package com.tms.android.drivers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.CircularTextView;
import com.tms.android.lib.DataFormatter;
import com.tms.android.models.RowStop;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MatchedLoadStopListAdapter extends RecyclerView.Adapter<MatchedLoadStopListAdapter.ViewHolder> {

    private List<RowStop> mStops;
    private Context mContext;
    /**
     * True hides the load/unload line on every row, and false shows it with the stop's load_unload
     * code and its description.
     */
    private boolean mIsList = true;

    public MatchedLoadStopListAdapter(Context pContext, List<RowStop> pRowStops, boolean isList) {
        mContext = pContext;
        mStops = pRowStops;
        mIsList = isList;
    }

    /**
     * Defaults to list mode, so rows built through this constructor never show the load/unload
     * line.
     */
    public MatchedLoadStopListAdapter(Context pContext, List<RowStop> pRowStops) {
        this(pContext, pRowStops, true);
    }

    @Override
    public int getItemCount() {
        // The result is simply the list size, and an empty list gives 0.
        int count = 0;

        if (mStops.size() > 0) {
            count = mStops.size();
        }

        return count;
    }

    @Override
    public MatchedLoadStopListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself. The
        // parent is passed only so the row's layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.matchedload_stop_listrow, parent, false);

        return new MatchedLoadStopListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MatchedLoadStopListAdapter.ViewHolder holder, int position) {
        final RowStop stop = mStops.get(position);

        // Stores the sequence as an int, with 0 when the field is absent. Row click handlers read
        // this value, and 0 is what they treat as "no stop selected".
        holder.setMovementSequence(stop.getInt("movement_sequence", 0));
        holder.stopTypeDescr.setText(stop.getString("__typeDescr"));
        holder.moveSequence.setText(stop.getString("movement_sequence"));
        holder.moveSequence.setStrokeColor("#FF000000");
        
        // The colour depends on the whole stop list as well as this stop, so the circle matches
        // the map marker made from the same two arguments.
        String circleBackgroundColor = MatchedLoadActivity.getStopColor(mStops, stop); 
        
        holder.moveSequence.setSolidColor(circleBackgroundColor);
        holder.locationName.setText(stop.getString("location_name"));
        // For example, city "Dallas" and state "TX" give "Dallas, TX".
        holder.cityState.setText(stop.getString("city_name") + ", " + stop.getString("state"));

        SimpleDateFormat formatter = DataFormatter.DATETIME_MIL_OUT_BRIEF_FORMATTER;

        Date arrivalEarly = stop.getDate("sched_arrive_early");
        Date arrivalLate = stop.getDate("sched_arrive_late");

        // With no early time only the late time (if any) is shown; with no late time only the early
        // time is shown; otherwise the row reads "early - late".
        if (arrivalEarly == null) {
            holder.arrivalDateTimes.setText(arrivalLate == null ? "" : formatter.format(arrivalLate));
        }
        else if (arrivalLate == null) {
            holder.arrivalDateTimes.setText(formatter.format(arrivalEarly));
        }
        else {
            holder.arrivalDateTimes.setText(formatter.format(arrivalEarly) + " - " + formatter.format(arrivalLate));    
        }

        // Rows are recycled, so both branches set visibility explicitly. Otherwise a reused row
        // could keep the other mode's state.
        if (mIsList) {
            holder.loadUnloadDescr.setVisibility(View.GONE);
        }
        else {
            holder.loadUnloadDescr.setText(stop.getString("load_unload") + " - " + stop.getString("__loadUnloadDescr"));
            holder.loadUnloadDescr.setVisibility(View.VISIBLE);
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.stopTypeDescr) TextView stopTypeDescr;
        @BindView(R.id.moveSequence) CircularTextView moveSequence;
        @BindView(R.id.locationName) TextView locationName;
        @BindView(com.tms.android.mcleod2015.R.id.cityState) TextView cityState;
        @BindView(R.id.arrivalDateTimes) TextView arrivalDateTimes;
        @BindView(R.id.loadUnloadDescr) TextView loadUnloadDescr;

        /**
         * Set on every bind from the stop's movement_sequence, so it always describes the stop
         * currently shown in this row.
         */
        int movementSequence;

        public int getMovementSequence() {
            return movementSequence;
        }

        public void setMovementSequence(int movementSequence) {
            this.movementSequence = movementSequence;
        }

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated binding, which must happen before
            // any bind writes to them.
            ButterKnife.bind(this, itemView);
        }
    }

}
