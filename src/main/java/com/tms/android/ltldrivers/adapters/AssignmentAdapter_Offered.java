package com.tms.android.ltldrivers.adapters;

import android.content.Context;

import com.tms.android.Utility;
import com.tms.android.models.RowMovement;

public class AssignmentAdapter_Offered extends AssignmentAdapter {

    /**
     * Constructor for offered assignments
     *
     * @param context      Used to get resources
     * @param movement     The movement to present
     * @param clickHandler The on-click handler for this adapter.
     */
    public AssignmentAdapter_Offered(final Context context, final RowMovement movement, AssignmentAdapterOnClickHandler clickHandler) {
        // The superclass gets null for two arguments and true. init_Offered then overwrites the
        // fields it needs from this movement.
        super(context, movement, clickHandler, null, null, true);
        init_Offered(movement);
    }

    private void init_Offered(RowMovement currentMovement) {
        mCurrentMovement = currentMovement;
        mShowCleared = Utility.getLTLShowClearedStops(mContext);
        mGroupStops = Utility.getLTLGroupStops(mContext);
        mArrayLists = createSortedStopGroups(mCurrentMovement, mContext, true, true);

        // An offered movement shows no return or departure entries.
        mReturn = null;
        mDeparture = null;
    }

    /**
     * Replace the movement and refresh the list
     *
     * @param currentMovement The movement to display
     */
    @Override
    public void swap(RowMovement currentMovement) {
        // Overridden so a swap also keeps return and departure null.
        init_Offered(currentMovement);
        notifyDataSetChanged();
    }

}
