/*
 * Connects the locate layout's views to LocateActivity's fields and later disconnects them. The
 * one-argument constructor uses the window's decor view as the search root. The two-argument
 * constructor looks up each id under that root, checks its type and assigns it. unbind nulls every
 * field and may run only once. Ids come from two R classes: mainLayout and tractorId from the
 * imported one, the rest from com.tms.android.R.
 */
package com.tms.android.dsp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

public class LocateActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so a non-null value means the bindings are live.
   */
  private LocateActivity target;

  public LocateActivity_ViewBinding(LocateActivity target) {
    // The decor view holds the whole content tree, so every id set by setContentView can be found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  public LocateActivity_ViewBinding(LocateActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the quoted field when the id is absent
    // or the view has another type. A layout without any of these ids therefore stops binding at
    // once.
    target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mMainLayout'", ViewGroup.class);
    target.editDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locateDate, "field 'editDate'", CustomDateEdit.class);
    target.editTractor = Utils.findRequiredViewAsType(source, R.id.tractorId, "field 'editTractor'", CustomThumbEdit.class);
    target.editDriver1 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.driver1Id, "field 'editDriver1'", CustomThumbEdit.class);
    target.editDriver2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.driver2Id, "field 'editDriver2'", CustomThumbEdit.class);
    target.editTrailer1 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.trailer1Id, "field 'editTrailer1'", CustomThumbEdit.class);
    target.isDropTrailer1 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isDropTrailer1, "field 'isDropTrailer1'", YesNoToggle.class);
    target.isNotDropTrailer1 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotDropTrailer1, "field 'isNotDropTrailer1'", YesNoToggle.class);
    target.editTrailer2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.trailer2Id, "field 'editTrailer2'", CustomThumbEdit.class);
    target.isDropTrailer2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isDropTrailer2, "field 'isDropTrailer2'", YesNoToggle.class);
    target.isNotDropTrailer2 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotDropTrailer2, "field 'isNotDropTrailer2'", YesNoToggle.class);
    target.editTrailer3 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.trailer3Id, "field 'editTrailer3'", CustomThumbEdit.class);
    target.isDropTrailer3 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isDropTrailer3, "field 'isDropTrailer3'", YesNoToggle.class);
    target.isNotDropTrailer3 = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotDropTrailer3, "field 'isNotDropTrailer3'", YesNoToggle.class);
    target.editLocationId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationId, "field 'editLocationId'", CustomThumbEdit.class);
    target.editLocationName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationName, "field 'editLocationName'", CustomEdit.class);
    target.editLocationCsz = Utils.findRequiredViewAsType(source, com.tms.android.R.id.locationCsz, "field 'editLocationCsz'", CustomCityEdit.class);
    target.tvTrailer1IdLabel = Utils.findRequiredViewAsType(source, com.tms.android.R.id.trailer1IdLabel, "field 'tvTrailer1IdLabel'", TextView.class);
    target.tvDriver1IdLabel = Utils.findRequiredViewAsType(source, com.tms.android.R.id.driver1Label, "field 'tvDriver1IdLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    LocateActivity target = this.target;
    // A second call throws, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the layout be collected while the activity object is still
    // held elsewhere.
    target.mMainLayout = null;
    target.editDate = null;
    target.editTractor = null;
    target.editDriver1 = null;
    target.editDriver2 = null;
    target.editTrailer1 = null;
    target.isDropTrailer1 = null;
    target.isNotDropTrailer1 = null;
    target.editTrailer2 = null;
    target.isDropTrailer2 = null;
    target.isNotDropTrailer2 = null;
    target.editTrailer3 = null;
    target.isDropTrailer3 = null;
    target.isNotDropTrailer3 = null;
    target.editLocationId = null;
    target.editLocationName = null;
    target.editLocationCsz = null;
    target.tvTrailer1IdLabel = null;
    target.tvDriver1IdLabel = null;
  }
}
