/*
 * Wires LaneExclusionActivity's @BindView fields to views under a root, and hooks each type
 * spinner's item-selected events to originItemSelected or destinationItemSelected. unbind reverses
 * both: it nulls the activity's view fields, detaches the two listeners, and throws if called a
 * second time.
 */
package com.tms.android.general;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomThumbEdit;

public class LaneExclusionActivity_ViewBinding implements Unbinder {
  private LaneExclusionActivity target;

  /**
   * Kept only so unbind can detach the listeners after the activity's own spinner fields are
   * cleared.
   */
  private View originSpinnerView;
  private View destinationSpinnerView;

  public LaneExclusionActivity_ViewBinding(LaneExclusionActivity target) {
    // Searches the window's decor view, so the layout must already be set when this runs, as
    // onCreate does before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public LaneExclusionActivity_ViewBinding(final LaneExclusionActivity target, View source) {
    this.target = target;

    View view;
    // Looks up the view once, casts it to Spinner for the field and also keeps it as an
    // AdapterView for the listener; a missing id or wrong type throws with the field and method
    // named.
    view = Utils.findRequiredView(source, R.id.lane_origin_type, "field 'spinOriginType' and method 'originItemSelected'");
    target.spinOriginType = Utils.castView(view, R.id.lane_origin_type, "field 'spinOriginType'", Spinner.class);
    originSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // This reads txtOriginType and editOriginValue, bound a few lines below; the listener runs
        // on later selection events, not while this constructor runs.
        target.originItemSelected();
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    target.txtOriginType = Utils.findRequiredViewAsType(source, R.id.lane_origin_txt, "field 'txtOriginType'", TextView.class);
    target.editOriginValue = Utils.findRequiredViewAsType(source, R.id.lane_origin_value, "field 'editOriginValue'", CustomThumbEdit.class);
    view = Utils.findRequiredView(source, R.id.lane_destination_type, "field 'spinDestinationType' and method 'destinationItemSelected'");
    target.spinDestinationType = Utils.castView(view, R.id.lane_destination_type, "field 'spinDestinationType'", Spinner.class);
    destinationSpinnerView = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.destinationItemSelected();
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    target.txtDestinationType = Utils.findRequiredViewAsType(source, R.id.lane_destination_txt, "field 'txtDestinationType'", TextView.class);
    target.editDestinationValue = Utils.findRequiredViewAsType(source, R.id.lane_destination_value, "field 'editDestinationValue'", CustomThumbEdit.class);
  }

  @Override
  public void unbind() {
    LaneExclusionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fields are nulled first; the listeners are then removed from the stored views, which stops
    // selection callbacks from reaching an activity whose view fields are now null.
    target.spinOriginType = null;
    target.txtOriginType = null;
    target.editOriginValue = null;
    target.spinDestinationType = null;
    target.txtDestinationType = null;
    target.editDestinationValue = null;

    ((AdapterView<?>) originSpinnerView).setOnItemSelectedListener(null);
    originSpinnerView = null;
    ((AdapterView<?>) destinationSpinnerView).setOnItemSelectedListener(null);
    destinationSpinnerView = null;
  }
}
