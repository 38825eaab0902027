/*
 * RecyclerView adapter that shows a list of stops and opens a stop screen when one is tapped. Each
 * row shows the stop's type, status, date, name and city/state/zip. It can also show an average
 * location rating, when the service metadata enables location ratings and the current user is a
 * driver. Inside MoveDetailsActivity, rows are coloured by progress. Where a tap leads depends on
 * the hosting context's class and on MODE: the move details screens open StopDetailsActivity, and
 * other screens open StopActivity, passing the row position and mode.
 */
package com.tms.android.dsp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.carrierdrivers.CarrierDriverMoveDetailsActivity;
import com.tms.android.drivers.MoveDetailsActivity;
import com.tms.android.drivers.StopDetailsActivity;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.lib.Util_K;
import com.tms.android.models.RowEdiOrder;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.models.Stoppable;
import com.tms.android.models.TableRow;

import java.util.List;

public class StopAdapter extends RecyclerView.Adapter<StopAdapter.ViewHolder> {
    //mode handed on to StopActivity when a stop is tapped; can be changed with setMODE
    private int MODE;
    /**
     * The hosting context is also checked with instanceof to choose row colouring and the tap
     * target, so the same adapter acts differently per screen.
     */
    private Context mContext;
    /**
     * The list given by the caller is kept as is and read on each bind and count.
     */
    private List<RowStop> mRowStops;
    /**
     * Null when built with the three-argument constructor; it is then put into the
     * StopDetailsActivity intent as null.
     */
    private Stoppable mStoppable;

    StopAdapter(Context context, List<RowStop> rowstops, int MODE) {
        this(context, rowstops, MODE, null);
    }

    StopAdapter(Context context, List<RowStop> rowstops, int MODE, Stoppable stoppable) {
        this.mContext = context;
        this.mRowStops = rowstops;
        this.MODE = MODE;
        this.mStoppable = stoppable;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.stopType)        TextView stopType;
        @BindView(R.id.stopStatus)      TextView stopStatus;
        @BindView(R.id.stopDate)        TextView stopDate;
        @BindView(R.id.stopName)        TextView stopName;
        @BindView(R.id.stopCSZ)         TextView stopCSZ;
        @BindView(R.id.linearLayoutOverallReviewsStopList)     LinearLayout mLayoutOverallRatings;
        @BindView(R.id.overallRatingBarStopList)     RatingBar mOverallRatingBar;
        @BindView(R.id.txtOverallRatingStopList)     TextView mTxtOverallRating;
        @BindView(R.id.txtTotalReviewsStopList)      TextView mTxtTotalReviews;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public StopAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                  final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params apply.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.stop_listrow, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StopAdapter.ViewHolder holder,
                                 final int position) {
        final RowStop stop = mRowStops.get(position);

        holder.stopType.setText(stop.getString("__typeDescr"));
        holder.stopStatus.setText(stop.getString("__statusDescr"));
        holder.stopDate.setText(stop.getDateTimeAsString("actual_arrival"));
        holder.stopDate.setText(stop.getDateTimeAsString("sched_arrive_early"));
        holder.stopName.setText(stop.getString("location_name"));
        holder.stopCSZ.setText(stop.getCityStateZip());

        // The rating views stay visible only when the service allows ratings and the stop has at
        // least one location row; the first location row is used.
        if (checkForLocationReviewPermissions()) {
            List<TableRow> locationsList = mRowStops.get(position).getLocationList();
            if (locationsList != null && !locationsList.isEmpty()) {
                setupLocationRatings(locationsList.get(0), holder);
            } else {
                holder.mLayoutOverallRatings.setVisibility(View.GONE);
            }
        } else {
            holder.mLayoutOverallRatings.setVisibility(View.GONE);
        }

        // Progress colouring applies only inside MoveDetailsActivity; elsewhere the row background
        // is not touched here.
        if (mContext instanceof MoveDetailsActivity) {
            // Example: for stops A and B that have departed, C that has not, and D after it, A and
            // B are grey, C is yellow as the current stop and D is transparent.
            if (!Util.isEmptyString(stop.getString("actual_departure"))) {
                //this stop is complete, grey it out
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greyHighlightColor));
            } else if (stop.getString("id").equals(getCurrentStopId(mRowStops))) {
                //this is the current stop, highlight it yellow
                holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellowHighlightColor));
            } else {
                // The reset is needed because rows are recycled, and a reused view would otherwise
                // keep an earlier stop's grey or yellow.
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        //From the move details screens a tap opens StopDetailsActivity, everywhere else it opens StopActivity
        holder.itemView.setOnClickListener(view -> {
            final Intent intent = new Intent();
            // Both move details screens open StopDetailsActivity with the stop and the stoppable,
            // and no mode or position.
            if ((mContext instanceof MoveDetailsActivity) || (mContext instanceof CarrierDriverMoveDetailsActivity)) {
                intent.setClass(mContext, StopDetailsActivity.class);
                intent.putExtra("stop", stop);
                intent.putExtra("stoppable", mStoppable);
                mContext.startActivity(intent);
            } else {
                intent.setClass(mContext, StopActivity.class);
                // The adapter position is read at tap time, so it reflects the row's current place
                // rather than the position it was bound at.
                intent.putExtra("position", holder.getAdapterPosition());
                intent.putExtra("mode", MODE);
                intent.putExtra("stop", stop);

                // A null mStoppable fails this instanceof, so isEdiStop is left unset.
                if (mStoppable instanceof RowEdiOrder) {
                    // mark stops that belong to an EDI order
                    intent.putExtra("isEdiStop", true);
                }

                        // Outside a FragmentActivity an empty Intent is used, so the "data" lookup
                        // below finds nothing.
                        Intent orderIntent = (mContext instanceof FragmentActivity) ? ((FragmentActivity) mContext).getIntent() : new Intent();
                        // Mode 1 adds the order status when the host intent carries a RowOrders as
                        // "data". Mode 2 only starts the screen. Any other mode, such as the 0
                        // used by SplitStopSelectionActivity, also sets result code 12 on the
                        // host.
                        if (MODE == 1) {
                            RowOrders order = (RowOrders) orderIntent.getSerializableExtra("data");
                            if (order != null) {
                                intent.putExtra("orderStatus", order.getString("status"));
                            }
                            mContext.startActivity(intent);
                        } else if (MODE == 2) {
                            // no result is passed to the calling activity here
                            mContext.startActivity(intent);
                        } else {
                            ((FragmentActivity) mContext).setResult(12, intent);
                            // The other-mode branch casts mContext to FragmentActivity without a
                            // check, so that path needs a FragmentActivity host.
                            mContext.startActivity(intent);
                        }
                    }
                });
    }

    /**
     * Shows a location's average rating and review count, or hides the block. Example: with three
     * ratings averaging 4.25, the bar gets 4.25, the text shows util's one-decimal rounding of
     * 4.25, and the count reads "(3 Reviews)". With one rating it reads "(1 Review)", and with
     * zero the block is hidden.
     */
    private void setupLocationRatings(TableRow location, ViewHolder holder) {
        // The count is read as an int to compare and again as a string to display.
        int numOfRatings = location.getInt("__numberOfRatings");
        String numRatings = location.getString("__numberOfRatings");
        // A location with no average recorded gets 0f.
        Float avgRating = location.getFloat("__averageRating", 0f);

        boolean disableLocRating = location.getBoolean("disable_loc_rating", false);

        // The location's own disable flag is checked first. After it, the rating shows only when a
        // current user exists and is a driver.
        if (disableLocRating) {
            holder.mLayoutOverallRatings.setVisibility(View.GONE);
        } else if (RowUsers.getCurrentUser() == null || !RowUsers.getCurrentUser().isDriver()) {
            holder.mLayoutOverallRatings.setVisibility(View.GONE);
        } else {
            if (numOfRatings > 0) {
                holder.mLayoutOverallRatings.setVisibility(View.VISIBLE);
                holder.mOverallRatingBar.setRating(avgRating);
                Util_K util = new Util_K();
                holder.mTxtOverallRating.setText(String.valueOf(util.roundToOneDecimalPlace(avgRating)));
                if (numOfRatings == 1) {
                    holder.mTxtTotalReviews.setText("(" + numRatings + " Review)");
                } else {
                    holder.mTxtTotalReviews.setText("(" + numRatings + " Reviews)");
                }
            } else {
                holder.mLayoutOverallRatings.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the id of the first stop in list order with no actual departure, or "" when every
     * stop has departed. It is called once per bound row, so each bind scans the whole list.
     */
    private String getCurrentStopId(List<RowStop> stopList){
        for (RowStop stop: stopList) {
            if (Util.isEmptyString(stop.getString("actual_departure"))) {
                return stop.getString("id");
            }
        }
        return "";
    }


    /**
     * The tap listener reads MODE when a row is tapped, so a change affects later taps even on
     * rows already bound.
     */
    public void setMODE(int MODE) {
        this.MODE = MODE;
    }

    @Override
    public int getItemCount() {
        return mRowStops.size();
    }

    /**
     * Ratings are off unless META has a "service" child row whose service row holds an
     * enable_location_rating key; that key's boolean value then decides.
     */
    private boolean checkForLocationReviewPermissions() {
        boolean reviewsPermitted = false;
        if (ContextWrapper.META.containsChildRow("service") &&
                ContextWrapper.META.getServiceRow().containsKey("enable_location_rating")) {
            reviewsPermitted = ContextWrapper.META.getServiceRow().getBoolean("enable_location_rating");
        }
        return reviewsPermitted;
    }
}
