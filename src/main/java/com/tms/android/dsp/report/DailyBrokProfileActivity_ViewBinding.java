/*
 * Binds DailyBrokProfileActivity's list, profile spinner and profile button from its view
 * hierarchy, and unbind sets them back to null. The one-argument constructor searches the window's
 * decor view, so it must run after the content view is set. A second unbind throws because the
 * target is already null.
 */
package com.tms.android.dsp.report;

import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;

public class DailyBrokProfileActivity_ViewBinding
  implements Unbinder
{
  private DailyBrokProfileActivity target;
  
  public DailyBrokProfileActivity_ViewBinding(DailyBrokProfileActivity target)
  {
    this(target, target.getWindow().getDecorView());
  }
  
  public DailyBrokProfileActivity_ViewBinding(DailyBrokProfileActivity target, View view)
  {
    this.target = target;
    target.mRecyclerViewVitalSigns = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'mRecyclerViewVitalSigns'", RecyclerView.class);
    // The spinner and button ids come from com.tms.android.R, while the list id comes from the
    // imported R class. Each view must exist in the layout with the expected type, or the lookup
    // fails.
    target.profileSpinner = Utils.findRequiredViewAsType(view, com.tms.android.R.id.profile, "field 'profileSpinner'", Spinner.class);
    target.btnProfile = Utils.findRequiredViewAsType(view, com.tms.android.R.id.btnProfile, "field 'btnProfile'", ImageButton.class);
  }
  
  @Override
  public void unbind()
  {
    DailyBrokProfileActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    target.mRecyclerViewVitalSigns = null;
    target.profileSpinner = null;
    target.btnProfile = null;
  }
}
