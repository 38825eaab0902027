/*
 * Binds the fragment's RecyclerView field from the inflated layout by its recyclerView id, and
 * clears the field on unbind; a second unbind throws because the target is already null.
 */
package com.tms.android.dsp.report;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class BrokerageVitalSignsDataListActivity_ViewBinding
  implements Unbinder
{
  private BrokerageVitalSignsDataListActivity target;
  
  public BrokerageVitalSignsDataListActivity_ViewBinding(BrokerageVitalSignsDataListActivity target, View view)
  {
    this.target = target;
    // Fails if the layout lacks that id or the view found is not a RecyclerView.
    target.mRecyclerViewVitalSigns = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'mRecyclerViewVitalSigns'", RecyclerView.class);
  }
  
  @Override
  public void unbind()
  {
    BrokerageVitalSignsDataListActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.mRecyclerViewVitalSigns = null;
  }
}
