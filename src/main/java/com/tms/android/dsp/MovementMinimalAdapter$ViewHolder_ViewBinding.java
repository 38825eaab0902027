/*
 * Binds the four row TextViews of a MovementMinimalAdapter.ViewHolder from its row view, and
 * clears them again in unbind(), which may run only once.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class MovementMinimalAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MovementMinimalAdapter.ViewHolder target;

    /**
     * If any of the four ids is missing from source, or is not a TextView, findRequiredViewAsType
     * throws IllegalStateException.
     */
    public MovementMinimalAdapter$ViewHolder_ViewBinding(MovementMinimalAdapter.ViewHolder target, View source) {
        this.target = target;

        target.tvMoveId = Utils.findRequiredViewAsType(source, R.id.moveId, "field 'tvMoveId'", TextView.class);
        target.tvLoadStatus = Utils.findRequiredViewAsType(source, R.id.loadStatus, "field 'tvLoadStatus'", TextView.class);
        target.tvIsBrokerage = Utils.findRequiredViewAsType(source, R.id.isBrokerage, "field 'tvIsBrokerage'", TextView.class);
        target.tvMoveStatus = Utils.findRequiredViewAsType(source, R.id.moveStatus, "field 'tvMoveStatus'", TextView.class);
    }

    @Override
    public void unbind() {
        MovementMinimalAdapter.ViewHolder target = this.target;
        // A null target means unbind() already ran, so a repeated call throws instead of silently
        // passing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing these fields leaves the holder without views, so it must not be bound to data
        // afterwards.
        target.tvMoveId = null;
        target.tvLoadStatus = null;
        target.tvIsBrokerage = null;
        target.tvMoveStatus = null;
    }
}
