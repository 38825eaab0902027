/*
 * Connects a StopsListFragment to its inflated view: the constructor finds the required
 * RecyclerView with id recyclerView under source and stores it in mRecyclerViewStops, and unbind
 * clears that field and the held fragment, so unbind works only once.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class StopsListFragment_ViewBinding implements Unbinder {
    private StopsListFragment target;

    public StopsListFragment_ViewBinding(StopsListFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if no view with this id exists under source or it is not a
        // RecyclerView, so binding fails at construction rather than leaving the field null.
        target.mRecyclerViewStops = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewStops'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        StopsListFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerViewStops = null;
    }
}
