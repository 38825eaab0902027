/*
 * Turns each TableRow of an available-tractor list into one list row showing the available and
 * expiry dates, the current city and state, and the load-to destination. The adapter keeps the
 * caller's list reference, so its item count and bound data follow that list. The list activity
 * subclasses it to attach click handlers after onBindViewHolder has filled in the text.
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

public class AvailableTractorsListAdapter extends RecyclerView.Adapter<AvailableTractorsListAdapter.ViewHolder> {
    private final Context mContext;
    private final List<TableRow> mTractors;

    public AvailableTractorsListAdapter(Context context, List<TableRow> tractors) {
        mContext = context;

        // Stored without copying, so the activity and adapter share one list.
        mTractors = tractors;
    }

    @Override
    public int getItemCount() {
        return mTractors.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.available_tractor_listrow, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        TableRow tractor = mTractors.get(i);

        viewHolder.availableDate.setText(tractor.getDateAsString("available_date"));
        viewHolder.expiresDate.setText(tractor.getDateAsString("expires_date"));

        // Formatted through the comma_separator string resource with city and state as its two
        // arguments.
        viewHolder.locationCityState.setText(mContext.getString(R.string.comma_separator,
                tractor.get("location_city"),
                tractor.get("location_state")));

        // Built by hand so missing parts drop out: city Austin with state TX gives "Austin, TX", a
        // null state gives "Austin", a null city gives ", TX", and both null give an empty string.
        String loadTo = "";
        loadTo += tractor.get("load_to_city") == null ? "" : tractor.get("load_to_city");
        loadTo += tractor.get("load_to_state") == null ? "" : ", " + tractor.get("load_to_state");
        viewHolder.loadToCityState.setText(loadTo);
    }

    // Our view holder class
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.availableDate) TextView availableDate;
        @BindView(R.id.expiresDate) TextView expiresDate;
        @BindView(R.id.locationCityState) TextView locationCityState;
        @BindView(R.id.loadToCityState) TextView loadToCityState;

        public ViewHolder(View view) {
            super(view);
            // Binds the four TextViews from the inflated available_tractor_listrow view.
            ButterKnife.bind(this, view);
        }
    }
}
