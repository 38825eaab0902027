/*
 * Looks up the list screen's recyclerView through ButterKnife and stores it in
 * mRecyclerViewCharges. It uses the activity window's decor view as the root unless a root is
 * passed. unbind clears the target first, so a second call throws, and then nulls the field. The
 * id comes from the imported app R class.
 */
package com.tms.android.edi;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class OtherChargeEdiListActivity_ViewBinding implements Unbinder {
    private OtherChargeEdiListActivity target;

    public OtherChargeEdiListActivity_ViewBinding(OtherChargeEdiListActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public OtherChargeEdiListActivity_ViewBinding(OtherChargeEdiListActivity target, View source) {
        this.target = target;

        target.mRecyclerViewCharges = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerViewCharges'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        OtherChargeEdiListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerViewCharges = null;
    }
}
