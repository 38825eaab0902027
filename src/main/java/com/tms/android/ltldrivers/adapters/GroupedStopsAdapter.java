/*
 * Fills a RecyclerView with the stops of the current movement, one card per stop. Each card shows
 * a pro number, an optional controlling carrier code, the operational status, piece, weight and
 * spot totals, and a colour for the stop's timing state. The stop list and the movement are held
 * together: the constructor reads the movement from Utility, and swap replaces both at once. Each
 * stop's order and freight group are resolved against that movement. A tap on a row goes from the
 * holder back to the click handler with the stop at the row's current position.
 */
package com.tms.android.ltldrivers.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.lib.Util;
import com.tms.android.models.RowDispatchControl;
import com.tms.android.models.RowFreightGroup;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GroupedStopsAdapter extends RecyclerView.Adapter<GroupedStopsAdapter.ViewHolder> {
    private final Context mContext;
    /**
     * A single card shared by all rows; each bind recolours it, so it shows the colour of the most
     * recently bound row.
     */
    private final CardView mBackground;
    private final GroupedStopsAdapterOnClickHandler mClickHandler;
    /**
     * May be null; getItemCount then reports no rows.
     */
    private List<RowStop> mRowStops;
    private RowMovement mRowMovement;

    public GroupedStopsAdapter(Context context, CardView background, List<RowStop> stops, GroupedStopsAdapterOnClickHandler clickHandler) {
        mContext = context;
        mBackground = background;
        mRowStops = stops;
        // Read once here; after this the movement changes only through swap.
        mRowMovement = Utility.getCurrentMovement(mContext);
        mClickHandler = clickHandler;
    }

    @Override
    public GroupedStopsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.ltl_grouped_stop_list_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupedStopsAdapter.ViewHolder holder, int position) {

        RowStop stop = mRowStops.get(position);

        // A null entry skips all binding, so the row keeps whatever the recycled holder last
        // showed.
        if (stop != null) {
            RowOrders orders = stop.getStopOrder(mRowMovement);
            // recycled holders may still be showing the carrier code
            holder.viewSwitcher.setDisplayedChild(0);
            if (orders != null && !Util.isEmptyString(orders.getControllingCarrierCode())) {
                // After the reset to the first child, showNext moves to the carrier code view, and
                // only when a non-empty code exists.
                holder.viewSwitcher.showNext();
                holder.mCarrierCode.setText(orders.getControllingCarrierCode());
            }

            RowFreightGroup group = stop.getFreightGroup(mRowMovement);
            // Prefers the freight group's pro number and falls back to the stop's destination
            // pro when there is no group or its pro number is empty.
            if (group != null && !Util.isEmptyString(group.getProNumber())) {
                holder.mTvProNumber1.setText(group.getProNumber());
                holder.mTvProNumber2.setText(group.getProNumber());
            } else {
                holder.mTvProNumber1.setText(stop.getDestinationPro());
                holder.mTvProNumber2.setText(stop.getDestinationPro());
            }

            holder.mOperationalStatus.setText(stop.getLTLStopStatus());
            if (stop.hasFailed()) {
                // The failure icon goes in the end (right) drawable slot; the else branch clears
                // it so a recycled holder does not keep it.
                holder.mOperationalStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_service_failure_black_active, 0);
            } else {
                holder.mOperationalStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Without a freight group, all three totals show zero.
            int pieces = (group != null) ? group.getPieces() : 0;
            BigDecimal weight = (group != null) ? group.getWeight() : BigDecimal.ZERO;
            int spots = (group != null) ? group.getSpots() : 0;

            holder.mTvPieces.setText(mContext.getResources().getQuantityString(R.plurals.total_pieces_plurals, pieces, pieces));
            // Quantity 1 is chosen only when compareTo finds the weight equal to one, which
            // ignores scale, so 1.00 picks the singular form while 0.5 or 1.5 pick quantity 2. The
            // weight itself is the format argument.
            holder.mTvWeight.setText(mContext.getResources().getQuantityString(R.plurals.total_weight_plurals, (weight.compareTo(BigDecimal.ONE) == 0) ? 1 : 2, weight));
            holder.mTvSpots.setText(mContext.getResources().getQuantityString(R.plurals.total_spots_plurals, spots, spots));

            setBackgroundColor(holder.mBackground, mBackground, stop);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than failing.
        return (mRowStops != null) ? mRowStops.size() : 0;
    }

    /**
     * Replaces the movement and the list together so the two always match, then redraws every row;
     * the list is kept by reference.
     */
    public void swap(RowMovement movement, List<RowStop> stops) {
        mRowMovement = movement;
        mRowStops = stops;

        notifyDataSetChanged();
    }

    /**
     * The first matching state sets the colour: departed is grey, then offered is green, otherwise
     * the default background applies and may be overridden by yellow, then red. For example, with
     * a late arrival of 14:00 and a pickup_warning of 2, a pickup turns yellow after 12:00 and red
     * after 14:00.
     */
    public void setBackgroundColor(ViewGroup rowBackground, ViewGroup background, RowStop stop) {
        if (stop.hasDeparted()) {
            rowBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greyHighlightColor));
            background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greyHighlightColor));
        } else if (stop.isOffered()) {
            rowBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greenHighlightColor));
            background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greenHighlightColor));
        } else {
            rowBackground.setBackgroundColor(Util.getColorBackground(mContext));
            background.setBackgroundColor(Util.getColorBackground(mContext));
            TableRow dispatchControl = RowDispatchControl.getInstance();
            Calendar calendar = Calendar.getInstance();
            // The late scheduled arrival is preferred, and the early one is used only when late is
            // null.
            Date dateCheck = (stop.getSchedArriveLate() != null) ? stop.getSchedArriveLate() : stop.getSchedArriveEarly();
            calendar.setTime(dateCheck);
            // Without dispatch control there is no warning offset, so the yellow and red times
            // coincide and red applies directly.
            if (dispatchControl != null) {
                if (stop.isPickup()) {
                    // The warning value is taken as hours and subtracted to find the start of the
                    // yellow window; stops that are neither pickups nor deliveries get no offset.
                    calendar.add(Calendar.HOUR, -dispatchControl.getInt("pickup_warning"));
                } else if (stop.isDelivery()) {
                    calendar.add(Calendar.HOUR, -dispatchControl.getInt("delivery_warning"));
                }
            }
            if ((new Date()).after(calendar.getTime())) {
                rowBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellowHighlightColor));
                background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellowHighlightColor));
            }
            // past the scheduled arrival time
            if ((new Date()).after(dateCheck)) {
                rowBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.redHighlightColor));
                background.setBackgroundColor(ContextCompat.getColor(mContext, R.color.redHighlightColor));
            }
        }
    }

    public interface GroupedStopsAdapterOnClickHandler {
        void onClick(RowStop stop);
    }

    /**
     * A non-static inner class, so on click it reads the adapter's current list and handler.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tvProNumber1)
        TextView mTvProNumber1;
        @BindView(R.id.tvProNumber2)
        TextView mTvProNumber2;
        @BindView(R.id.tvPieces)
        TextView mTvPieces;
        @BindView(R.id.tvWeight)
        TextView mTvWeight;
        @BindView(R.id.tvSpots)
        TextView mTvSpots;
        @BindView(R.id.tvCarrierCode)
        TextView mCarrierCode;
        @BindView(R.id.tvOperationalStatus)
        TextView mOperationalStatus;
        @BindView(R.id.proNumber)
        ViewSwitcher viewSwitcher;
        @BindView(R.id.background)
        ViewGroup mBackground;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The whole row is the click target.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // The position can be NO_POSITION, for example after notifyDataSetChanged and before
            // the next layout pass; such a tap is ignored.
            if (adapterPosition == RecyclerView.NO_POSITION) {
                Log.d(Util.getTag(), "onClick() called with getAdapterPosition() == NO_POSITION, aborting");
                return;
            }
            // The list is read at tap time, so after a swap the position is resolved in the new
            // list.
            RowStop stop = mRowStops.get(adapterPosition);
            mClickHandler.onClick(stop);
        }
    }
}
