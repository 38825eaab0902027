/*
 * Binds one row holder of the vital-signs list. The constructor finds the date and day-of-week
 * text views inside the row view and stores them on the holder. unbind clears those fields and the
 * stored target.
 */
package com.tms.android.dsp.report;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class BrokerageVitalSignsDataListActivity$BrokerageVitalSignsAdapter$ViewHolder_ViewBinding
  implements Unbinder
{
  private BrokerageVitalSignsDataListActivity.BrokerageVitalSignsAdapter.ViewHolder target;
  
  public BrokerageVitalSignsDataListActivity$BrokerageVitalSignsAdapter$ViewHolder_ViewBinding(BrokerageVitalSignsDataListActivity.BrokerageVitalSignsAdapter.ViewHolder target, View view)
  {
    this.target = target;
    target.tvDate = Utils.findRequiredViewAsType(view, R.id.date, "field 'tvDate'", TextView.class);
    target.tvDayofWeek = Utils.findRequiredViewAsType(view, R.id.day_of_week, "field 'tvDayofWeek'", TextView.class);
  }
  
  @Override
  public void unbind()
  {
    BrokerageVitalSignsDataListActivity.BrokerageVitalSignsAdapter.ViewHolder target = this.target;
    if (target == null) {
      // A second unbind finds the target already null and throws, so each binding can be unbound
      // only once.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.tvDate = null;
    target.tvDayofWeek = null;
  }
}
