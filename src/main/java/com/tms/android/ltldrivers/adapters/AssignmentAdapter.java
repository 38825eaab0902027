/*
 * Shows one movement's stops in a RecyclerView: an optional departure card first, the filtered
 * stop cards in the middle and an optional return card last. init, run by the constructor and by
 * swap, snapshots the show-cleared and group-stops settings, builds the stop groups with
 * createSortedStopGroups and picks the departure and return rows; getItemCount, getItemViewType
 * and onBindViewHolder all rely on those results agreeing. Stop positions shift down by one when a
 * departure card exists, both when binding and when reporting clicks. Departure and return taps
 * reach their handlers only when begin/end trips are enabled in the service row.
 */
package com.tms.android.ltldrivers.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.models.RowDispatchControl;
import com.tms.android.models.RowFreightGroup;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AssignmentAdapter extends RecyclerView.Adapter<AssignmentAdapter.ViewHolder> {
 /**
  * Receives the index of the tapped stop card in the stop group list, already shifted past the
  * departure card, not the raw adapter position.
  */
 public interface AssignmentAdapterOnClickHandler {
        void onClick(int position);
}
    /**
     * Called with the departure row when its card is tapped while begin/end trips are allowed and
     * the departure is not cleared.
     */
    public interface AssignmentAdapterOnClickBeginTripHandler {
        void onClick(RowStop departure);
    }
    /**
     * Called with the return row when its card is tapped while begin/end trips are allowed and the
     * movement is in progress.
     */
    public interface AssignmentAdapterOnClickEndTripHandler {
        void onClick(RowStop returnRow);
    }

    /**
     * View type ids produced by getItemViewType; onCreateViewHolder and onBindViewHolder send any
     * value other than departure or return to the stop card.
     */
    private static final int VIEW_TYPE_DEPARTURE = 0;
    private static final int VIEW_TYPE_STOP = 1;
    private static final int VIEW_TYPE_RETURN = 2;
    // hours before the scheduled arrival to warn, if dispatch control has no value
    private static final int WARNING_DEFAULT = 2;

    protected RowMovement mCurrentMovement;
    protected Context mContext;

    private final AssignmentAdapterOnClickHandler mClickHandler;
    private final AssignmentAdapterOnClickBeginTripHandler mBeginTripClickHandler;
    private final AssignmentAdapterOnClickEndTripHandler mEndTripClickHandler;
    /**
     * When true, departed stops stay in the list and can still become the departure or return row
     * even when cleared stops are hidden.
     */
    private boolean wasCalledFromMyLoads = false;
    private DataFormatter mDataFormatter = new DataFormatter();
    protected RowStop mDeparture;
    protected RowStop mReturn;
    /**
     * One inner list per stop card, built by createSortedStopGroups; each inner list is created
     * holding a stop, so taking element 0 during binding never meets an empty list.
     */
    protected LinkedList<ArrayList<RowStop>> mArrayLists;
    /**
     * Snapshots of the user settings taken in init; mGroupStops decides how onBindViewHolder reads
     * each inner list.
     */
    protected boolean mShowCleared;
    protected boolean mGroupStops;

    public AssignmentAdapter(@NonNull Context context, RowMovement currentMovement, AssignmentAdapterOnClickHandler clickHandler, AssignmentAdapterOnClickBeginTripHandler beginTripHandler, AssignmentAdapterOnClickEndTripHandler endTripHandler, boolean fromMyLoads) {
        mContext = context;
        mClickHandler = clickHandler;
        mBeginTripClickHandler = beginTripHandler;
        mEndTripClickHandler = endTripHandler;
        // Must be assigned before init, because the departure, return and stop filters all read
        // it.
        wasCalledFromMyLoads = fromMyLoads;
        init(currentMovement);
    }

    private void init(RowMovement rowMovement) {
        mCurrentMovement = rowMovement;
        mShowCleared = Utility.getLTLShowClearedStops(mContext);
        mGroupStops = Utility.getLTLGroupStops(mContext);
        // createSortedStopGroups reads the grouping and show-cleared settings again itself; false
        // here asks for pickups and deliveries rather than offered stops.
        mArrayLists = createSortedStopGroups(mCurrentMovement, mContext, false, wasCalledFromMyLoads);
        // Both row lookups run after mShowCleared is set, since their filters read it.
        mReturn = getReturnRow();
        mDeparture = getDepartureRow();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case VIEW_TYPE_DEPARTURE:
                view = inflater.inflate(R.layout.ltl_departure_list_item, parent, false);
                return new DepartureViewHolder(view);
            case VIEW_TYPE_RETURN:
                view = inflater.inflate(R.layout.ltl_return_list_item, parent, false);
                return new ReturnViewHolder(view);
            default:
                view = inflater.inflate(R.layout.ltl_assignments_list_item_2, parent, false);
                return new StopViewHolder(view);
        }
    }

    /**
     * Gets the departure row.
     */
    private RowStop getDepartureRow() {

        // No movement means no departure card, so getItemCount adds nothing for it.
        if (mCurrentMovement == null)
            return null;


        RowStop departure = null;
        for (RowStop stop : mCurrentMovement.getStops()) {
            // Takes the first departure stop that passes the same visibility rule as the stop
            // list: kept if cleared stops are shown, if it has not departed, or if
            // wasCalledFromMyLoads is set.
            if ((mShowCleared || !stop.hasDeparted() || wasCalledFromMyLoads) && stop.isDeparture()) {
                departure = stop;
                break;
            }
        }
        return departure;
    }

    private RowStop getReturnRow() {

        if (mCurrentMovement == null)
            return null;

        RowStop returned = null;
        for (RowStop stop : mCurrentMovement.getStops()) {
            // Same rule as getDepartureRow, applied to the first return stop.
            if ((mShowCleared || !stop.hasDeparted() || wasCalledFromMyLoads) && stop.isReturn()) {
                returned = stop;
                break;
            }
        }
        return returned;
    }

    @Override
    public int getItemViewType(int position) {
        int result;
        // Example: three stop groups with both a departure and a return give five items; position
        // 0 is the departure, 4 the return and 1 to 3 are stops. Without a departure, position 0
        // is a stop.
        if (position == 0 && mDeparture != null) {
            result = VIEW_TYPE_DEPARTURE;
        } else if (position == (getItemCount()-1) && mReturn != null) {
            result = VIEW_TYPE_RETURN;
        } else {
            result = VIEW_TYPE_STOP;
        }
        return result;
    }

    /**
     * Rebuilds everything from the new movement and rereads the settings, then redraws the whole
     * list because item count and types may all change.
     */
    public void swap(RowMovement rowMovement) {
        init(rowMovement);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case VIEW_TYPE_DEPARTURE:
                DepartureViewHolder departure = (DepartureViewHolder) holder;
                // The header combines the departure's early scheduled arrival with its location
                // id.
                departure.mTvDepartHeader.setText(mContext.getString(R.string.depart_header, mDataFormatter.dateBriefOutConvert( mDeparture.getSchedArriveEarly(), false, true),
                        mDeparture.getLocationId()));

                departure.mTvTractorId.setText(mCurrentMovement.getTractorId());

                departure.mTvTrailerId.setText( mCurrentMovement.getTrailer1Id());
                setBackgroundColor(departure, mDeparture);

                boolean isAllowedToBeginEndTrips = isAllowedToBeginEndTrips();
                // The play icon shows only when a tap could begin the trip: begin/end trips
                // enabled and the departure not yet cleared.
                if (isAllowedToBeginEndTrips && !mDeparture.isCleared()) {
                    departure.imPlayIcon.setVisibility(View.VISIBLE);
                } else {
                    departure.imPlayIcon.setVisibility(View.INVISIBLE);
                }
                break;
            case VIEW_TYPE_RETURN:
                // The footer time prefers the row's eta column and falls back to the early
                // scheduled arrival when that is null.
                Date eta = mReturn.getDate("eta") == null ? mReturn.getSchedArriveEarly() : mReturn.getDate("eta");
                ReturnViewHolder returnViewHolder = (ReturnViewHolder) holder;

                returnViewHolder.mTvReturnFooter.setText(mContext.getString(R.string.return_footer,
                        mDataFormatter.dateBriefOutConvert(eta,false,true),
                        mReturn.getLocationId()));

                returnViewHolder.mTvReturnGate.setText(mReturn.getDoorNumber());
                setBackgroundColor(returnViewHolder, mReturn);

                boolean isAllowedToBeginEndTrip = isAllowedToBeginEndTrips();
                // Visible only when a tap could end the trip: begin/end trips enabled and the
                // movement in progress, the same test ReturnViewHolder.onClick uses.
                if (isAllowedToBeginEndTrip && mCurrentMovement.isInProgress()) {
                    returnViewHolder.imStopIcon.setVisibility(View.VISIBLE);
                } else {
                    returnViewHolder.imStopIcon.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                StopViewHolder stopViewHolder = (StopViewHolder) holder;
                ArrayList<RowStop> list;
                BigDecimal weight = BigDecimal.ZERO;
                int pieces = 0;
                int spots = 0;
                RowStop rowStop;
                RowFreightGroup freightGroup;
                // Removes the departure card's slot so position maps to an index in mArrayLists;
                // with a departure, adapter position 1 reads group 0.
                int localPosition = mDeparture != null ? position - 1 : position;
                if (mGroupStops) {
                    list = mArrayLists.get(localPosition);
                    // getDates gives the span from the earliest early arrival to the latest late
                    // arrival across the group.
                    String lastUpdated = getDates(mContext, list);
                    rowStop = list.get(0);
                    stopViewHolder.mTvGroupNumber.setText(String.valueOf(list.size()));
                    stopViewHolder.mTvDates.setText(lastUpdated);
                    // Totals pieces, spots and weight over the stops that have a freight group;
                    // the background is set once per stop, so the last stop's color is the one
                    // left showing.
                    for (RowStop rStop : list) {
                        freightGroup = rStop.getFreightGroup(mCurrentMovement);
                        if (freightGroup != null) {
                            pieces += freightGroup.getPieces();
                            spots += freightGroup.getSpots();
                            weight = weight.add(freightGroup.getWeight());
                        }
                        setBackgroundColor(stopViewHolder, rStop);
                    }
                } else {
                    // Without grouping each inner list holds one stop, so the card shows a count
                    // of 1 and that stop's own window and freight.
                    list = mArrayLists.get(localPosition);
                    rowStop = list.get(0);
                    stopViewHolder.mTvGroupNumber.setText(String.valueOf(1));
                    Date from = rowStop.getSchedArriveEarly();
                    Date to = rowStop.getSchedArriveLate();
                    // With no late arrival only the early time is shown; otherwise both are joined
                    // by the dash separator string.
                    if (to == null) {
                        stopViewHolder.mTvDates.setText(mDataFormatter.dateOutConvert(from,false,true));
                    } else {
                        stopViewHolder.mTvDates.setText(mContext.getString(R.string.dash_seperator,
                                mDataFormatter.dateOutConvert(from,false,true),
                                mDataFormatter.dateOutConvert(to,false,true)));
                    }

                    freightGroup = rowStop.getFreightGroup(mCurrentMovement);
                    if (freightGroup != null) {
                        pieces = freightGroup.getPieces();
                        spots = freightGroup.getSpots();
                        weight = freightGroup.getWeight();
                    }
                    setBackgroundColor(stopViewHolder, rowStop);
                }

                stopViewHolder.mTvStopType.setText(rowStop.getStopTypeDescription());
                stopViewHolder.mTvLocationId.setText(rowStop.getLocationName());
                stopViewHolder.mTvLocationAddress1.setText(rowStop.getAddr1());
                stopViewHolder.mTvLocationAddress2.setText(rowStop.getCityStateZip());
                stopViewHolder.mTvOperationalStatus.setText(rowStop.getOperationalStatusDescription());

                if (rowStop.isApptRequired()) {
                    stopViewHolder.mTvAppointment.setVisibility(View.VISIBLE);
                } else {
                    stopViewHolder.mTvAppointment.setVisibility(View.GONE);
                }

                stopViewHolder.mTvPieces.setText(mContext.getResources().getQuantityString(R.plurals.total_pieces_plurals, pieces, pieces));
                // The plural quantity is 1 only when weight equals one by compareTo, which ignores
                // scale so 1.00 counts, and 2 otherwise; the weight itself fills the format.
                stopViewHolder.mTvWeight.setText(mContext.getResources().getQuantityString(R.plurals.total_weight_plurals, weight.compareTo(BigDecimal.ONE) == 0 ? 1 : 2, weight));
                stopViewHolder.mTvSpots.setText(mContext.getResources().getQuantityString(R.plurals.total_spots_plurals, spots, spots));
        }
    }

    /**
     * Colors the card by stop state in order: grey once departed, green if offered, otherwise the
     * default background, then yellow once the warning window has opened and red once the arrival
     * time has passed. The arrival time is the late scheduled arrival, or the early one when late
     * is null.
     */
    public void setBackgroundColor(ViewHolder viewHolder, RowStop stop) {
        if (stop.hasDeparted()) {
            viewHolder.mBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greyHighlightColor));
        } else if (stop.isOffered()) {
            viewHolder.mBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.greenHighlightColor));
        } else {
            viewHolder.mBackground.setBackgroundColor(Util.getColorBackground(mContext));
            // The warning offsets in hours come from the dispatch control row, or WARNING_DEFAULT
            // when that row is absent.
            TableRow meta = RowDispatchControl.getInstance();
            Calendar after = Calendar.getInstance();
            after.setTime(stop.getSchedArriveLate() != null ? stop.getSchedArriveLate() : stop.getSchedArriveEarly());
            if (stop.isPickup()) {
                // Example: a pickup due 14:00 with pickup_warning 3 turns yellow after 11:00 and
                // red after 14:00; stops that are neither pickups nor deliveries get no offset, so
                // yellow and red start at the same moment and red wins.
                after.add(Calendar.HOUR, -(meta != null ? meta.getInt("pickup_warning") : WARNING_DEFAULT));
            } else if (stop.isDelivery()) {
                after.add(Calendar.HOUR, -(meta != null ? meta.getInt("delivery_warning") : WARNING_DEFAULT));
            }
            if (new Date().after(after.getTime()))
                viewHolder.mBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellowHighlightColor));
            // Checked after the yellow test so an overdue stop ends up red.
            if (new Date().after(stop.getSchedArriveLate() != null ? stop.getSchedArriveLate() : stop.getSchedArriveEarly()))
                viewHolder.mBackground.setBackgroundColor(ContextCompat.getColor(mContext, R.color.redHighlightColor));
        }
    }

    /**
     * Builds the date range text for a group: the earliest early arrival and the latest non-null
     * late arrival, seeded with the largest and smallest possible dates so any real stop replaces
     * them.
     */
    public static String getDates(Context context, List<RowStop> stops) {
        DataFormatter dataFormatter = new DataFormatter();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(Long.MAX_VALUE));
        Date from = calendar.getTime();
        calendar.setTime(new Date(Long.MIN_VALUE));
        Date to = calendar.getTime();

        for (RowStop stop : stops) {
            if (stop.getSchedArriveEarly().before(from)) {
                from = stop.getSchedArriveEarly();
            }
            if (stop.getSchedArriveLate() != null && stop.getSchedArriveLate().after(to)) {
                to = stop.getSchedArriveLate();
            }
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String dateFrom = sdf.format(from);
        String dateTo = sdf.format(to);
        boolean sameDay = dateFrom.equals(dateTo);
        // calendar still holds the smallest-date seed, so equality means no stop supplied a late
        // arrival and only the start is shown.
        if (to.compareTo(calendar.getTime()) == 0) {
            return dataFormatter.dateBriefOutConvert(from, false, true);
        } else {
            // When both ends fall on the same day, compared as yyyyMMdd in the default time zone,
            // the end shows only its time; otherwise both ends show brief dates.
            if (sameDay) {
                return context.getString(R.string.dash_seperator, dataFormatter.dateBriefOutConvert(from, false, true), DataFormatter.timeOnlyOutConvert(to));
            } else {
                return context.getString(R.string.dash_seperator, dataFormatter.dateBriefOutConvert(from, false, true), dataFormatter.dateBriefOutConvert(to, false, true));
            }
        }
    }

    /**
     * This method groups a list of stops according to their grouping key.
     *
     * @param currentMovement Dispatch to use the stops of.
     * @param offered         Whether to use only offered stops instead of pickups and deliveries.
     *
     * @return a list of a list of stops grouped up by their grouping key.
     */
    public static LinkedList<ArrayList<RowStop>> createSortedStopGroups(final RowMovement currentMovement,
            final Context context, boolean offered, boolean fromMyLoads) {

        // An empty list, not null, comes back for a missing movement or stop list, so callers can
        // take its size directly.
        LinkedList<ArrayList<RowStop>> stopList = new LinkedList<>();

        if (currentMovement == null)
            return stopList;
            
        if (currentMovement.getStops() == null)
            return stopList;
        // index of the current group
        int pos = 0;
        // indicates whether or not we are still setting our first group (
        // initialized outside the loop)
        Boolean first = true;
        // initial values, set from the first grouped stop in the loop
        String currentKey = "";
        String currentType = "";

        // A stop is kept only if it passes the cleared rule, is neither departure nor return,
        // matches the offered flag (offered stops only, or non-offered pickups and deliveries),
        // has not failed and has an operational_status other than N, ignoring case.
        for (RowStop stop : currentMovement.getStops()) {
            if ((Utility.getLTLShowClearedStops(context) || !stop.hasDeparted() || fromMyLoads)
                    && !stop.isDeparture()
                    && !stop.isReturn()
                    && (offered ? stop.isOffered() : (stop.isPickup() || stop.isDelivery())
                    && !stop.isOffered())
                    && !stop.hasFailed()
                    && !stop.getString("operational_status").equalsIgnoreCase("N")) {
                // Runs of consecutive kept stops that share both grouping key and stop type go
                // into one list, with pos as that list's index.
                if (Utility.getLTLGroupStops(context)) {
                    if (first) {
                        // A stop without a stored grouping key gets one built from its values.
                        currentKey = stop.getGroupingKey();
                        if (currentKey.isEmpty()) {
                            Log.i(Util.getTag(), "No grouping key found in stop values. Building key.");
                            currentKey = stop.buildGroupingKey();
                        }
                        Log.d(Util.getTag(), "Using groupingKey '" + currentKey + "'.");
                        currentType = stop.getStopType();
                        first = false;
                    }
                    // Use same pos for all stops that share same grouping key &
                    // stopType across entire list of stops. If either are
                    // different, then use new pos and update grouping key
                    // & stopType.
                    if ((currentKey.equals(stop.getGroupingKey()) || currentKey.equals(stop.buildGroupingKey()))
                            && currentType.equals(stop.getStopType())) {
                        // use same pos
                    } else {
                        // A key or type change starts a new group, and an earlier key seen again
                        // later does not rejoin its old group: keys A, A, B, A give [A, A], [B],
                        // [A].
                        currentKey = stop.getGroupingKey();
                        if (currentKey.isEmpty()) {
                            Log.i(Util.getTag(), "No grouping key found in stop values. Building key.");
                            currentKey = stop.buildGroupingKey();
                        }
                        Log.d(Util.getTag(), "Using groupingKey '" + currentKey + "'.");
                        currentType = stop.getStopType();
                        pos++;
                    }
                    // pos grows by at most one per stop, so when no list exists yet at pos, size
                    // equals pos and this add appends.
                    if (stopList.size() <= pos) {
                        ArrayList<RowStop> rowStops = new ArrayList<>();
                        rowStops.add(stop);
                        stopList.add(pos, rowStops);
                    } else {
                        stopList.get(pos).add(stop);
                    }
                } else { // dont group
                    // add to single element list then add that list to list of
                    // lists
                    ArrayList<RowStop> rowStops = new ArrayList<>();
                    rowStops.add(stop);
                    stopList.add(rowStops);
                }
            }
        }
        return stopList;
    }

    @Override
    public int getItemCount() {
        // Stop cards plus one for each of the departure and return rows that exist;
        // getItemViewType relies on the return being the last item.
        int count = mArrayLists.size();
        if (mDeparture != null) {
            //Added an extra item to display the departure
            count++;
        }
        if (mReturn != null) {
            //Added an extra item to display the return
            count++;
        }
        return count;
    }

    /**
     * Base holder for all three card types, holding the card whose background setBackgroundColor
     * paints.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cardBack)
        CardView mBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for a stop or stop-group card; a tap reports the group index, not the adapter
     * position.
     */
    class StopViewHolder extends ViewHolder implements View.OnClickListener {
        @BindView(R.id.stopType)
        TextView mTvStopType;
        @BindView(R.id.locationId)
        TextView mTvLocationId;
        @BindView(R.id.groupNumber)
        TextView mTvGroupNumber;
        @BindView(R.id.locationAddress1)
        TextView mTvLocationAddress1;
        @BindView(R.id.locationAddress2)
        TextView mTvLocationAddress2;
        @BindView(R.id.dates)
        TextView mTvDates;
        @BindView(R.id.appointment)
        TextView mTvAppointment;
        @BindView(R.id.operationalStatus)
        TextView mTvOperationalStatus;
        @BindView(com.tms.android.mcleod2015.R.id.pieces)
        TextView mTvPieces;
        @BindView(com.tms.android.mcleod2015.R.id.weight)
        TextView mTvWeight;
        @BindView(com.tms.android.mcleod2015.R.id.spots)
        TextView mTvSpots;

        StopViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, itemView);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Subtracting one when a departure card exists gives the same index into mArrayLists
            // that onBindViewHolder used for this card.
            int adapterPosition = getAdapterPosition();

            adapterPosition = mDeparture != null
                    ? --adapterPosition
                    : adapterPosition;

            mClickHandler.onClick(adapterPosition);
        }
    }

    class DepartureViewHolder extends ViewHolder  implements View.OnClickListener{

        @BindView(R.id.departHeader)
        TextView mTvDepartHeader;

        @BindView(com.tms.android.mcleod2015.R.id.tractorId)
        TextView mTvTractorId;

        @BindView(com.tms.android.mcleod2015.R.id.trailerId)
        TextView mTvTrailerId;

        @BindView(R.id.playIcon)
        ImageView imPlayIcon;

        DepartureViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            boolean isAllowedToBeginEndTrips = isAllowedToBeginEndTrips();
            // A null begin-trip handler makes taps do nothing; mDeparture is non-null whenever
            // this card is shown, since getItemViewType only returns the departure type then.
            if (isAllowedToBeginEndTrips && mBeginTripClickHandler != null && !mDeparture.isCleared()) {
                mBeginTripClickHandler.onClick(mDeparture);
            }
        }
    }

    class ReturnViewHolder extends ViewHolder  implements View.OnClickListener{

        @BindView(R.id.returnFooter)
        TextView mTvReturnFooter;

        @BindView(R.id.returnGate)
        TextView mTvReturnGate;

        @BindView(R.id.stopIcon)
        ImageView imStopIcon;

        ReturnViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            boolean isAllowedToBeginEndTrips = isAllowedToBeginEndTrips();
            // Taps end the trip only when begin/end trips are enabled, an end-trip handler was
            // given and the movement is in progress.
            if (isAllowedToBeginEndTrips && mEndTripClickHandler != null && mCurrentMovement.isInProgress()) {
                mEndTripClickHandler.onClick(mReturn);
            }
        }
    }

    /**
     * Reads enable_begin_end_trips from the service row, giving false when there is no service row
     * or the flag is absent.
     */
    private boolean isAllowedToBeginEndTrips() {
        boolean result = false;
        TableRow serviceRow = ContextWrapper.META.getServiceRow();
        if (serviceRow != null) {
            result = serviceRow.getBoolean("enable_begin_end_trips", false);
        }
        return result;
    }
}
