/*
 * Binds SplitEmptyToCorrectSelectionActivity's toolbar and recycler view fields to views by id,
 * and clears them on unbind. Lookup starts at the window's decor view when only the activity is
 * given, and findRequiredViewAsType fails if a view is missing or of another type. unbind may run
 * once: the target reference is cleared first, so a second call throws IllegalStateException.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class SplitEmptyToCorrectSelectionActivity_ViewBinding implements Unbinder
{
    private SplitEmptyToCorrectSelectionActivity target;

    public SplitEmptyToCorrectSelectionActivity_ViewBinding(SplitEmptyToCorrectSelectionActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SplitEmptyToCorrectSelectionActivity_ViewBinding(SplitEmptyToCorrectSelectionActivity target, View source)
    {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRecyclerViewMoves = Utils.findRequiredViewAsType(source, R.id.recyclerViewMoves, "field 'mRecyclerViewMoves'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        SplitEmptyToCorrectSelectionActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mRecyclerViewMoves = null;
    }
}
