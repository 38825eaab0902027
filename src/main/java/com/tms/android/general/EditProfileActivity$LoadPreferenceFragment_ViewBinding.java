/*
 * Connects the load preference fragment to the views in its layout. The constructor looks up each
 * required view by id and stores it in the fragment's fields. It also attaches selection listeners
 * to the two priority spinners and a click listener to the lane add button. Those three views are
 * kept here as well, so unbind can detach their listeners later. unbind clears the fragment's view
 * fields, then removes the listeners, and throws if it is called a second time.
 */
package com.tms.android.general;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

public class EditProfileActivity$LoadPreferenceFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets this to null, and that is how a repeated unbind is
   * detected.
   */
  private EditProfileActivity.LoadPreferenceFragment target;

  /**
   * The first priority spinner, held only so unbind can remove its selection listener.
   */
  private View view7f0905c5;

  /**
   * The second priority spinner, held only so unbind can remove its selection listener.
   */
  private View view7f0905c7;

  /**
   * The lane add button, held only so unbind can remove its click listener.
   */
  private View view7f09010e;

  public EditProfileActivity$LoadPreferenceFragment_ViewBinding(
      final EditProfileActivity.LoadPreferenceFragment target, View source) {
    this.target = target;

    View view;
    // The lookup fails if the layout has no view with this id. The description text names the
    // field and the method that depend on it.
    view = Utils.findRequiredView(source, R.id.load_priority_1, "field 'editPriorityOne' and method 'priorityOneItemSelected'");
    target.editPriorityOne = Utils.castView(view, R.id.load_priority_1, "field 'editPriorityOne'", Spinner.class);
    view7f0905c5 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // Passes the spinner and the chosen position to the fragment. castParam checks that the
      // parent really is a Spinner before the call.
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.priorityOneItemSelected(Utils.castParam(parent, "onItemSelected", 0, "priorityOneItemSelected", 0, Spinner.class), position);
      }

      // A cleared selection is ignored, so the fragment keeps whatever it last set in
      // onItemSelected.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    target.txtPriorityOneValue = Utils.findRequiredViewAsType(source, R.id.txtPriorityOneValue, "field 'txtPriorityOneValue'", TextView.class);
    target.editPriorityOneValue = Utils.findRequiredViewAsType(source, R.id.load_priority_1_value, "field 'editPriorityOneValue'", CustomEdit.class);
    view = Utils.findRequiredView(source, R.id.load_priority_2, "field 'editPriorityTwo' and method 'priorityTwoItemSelected'");
    target.editPriorityTwo = Utils.castView(view, R.id.load_priority_2, "field 'editPriorityTwo'", Spinner.class);
    view7f0905c7 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.priorityTwoItemSelected(Utils.castParam(parent, "onItemSelected", 0, "priorityTwoItemSelected", 0, Spinner.class), position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    target.txtPriorityTwoValue = Utils.findRequiredViewAsType(source, R.id.txtPriorityTwoValue, "field 'txtPriorityTwoValue'", TextView.class);
    target.editPriorityTwoValue = Utils.findRequiredViewAsType(source, R.id.load_priority_2_value, "field 'editPriorityTwoValue'", CustomEdit.class);
    target.editCommodities = Utils.findRequiredViewAsType(source, R.id.load_commodities, "field 'editCommodities'", CustomThumbEdit.class);
    target.isExclude = Utils.findRequiredViewAsType(source, R.id.isExclude, "field 'isExclude'", YesNoToggle.class);
    target.isNotExclude = Utils.findRequiredViewAsType(source, R.id.isNotExclude, "field 'isNotExclude'", YesNoToggle.class);
    target.isDrop = Utils.findRequiredViewAsType(source, R.id.isDrop, "field 'isDrop'", YesNoToggle.class);
    target.isNotDrop = Utils.findRequiredViewAsType(source, R.id.isNotDrop, "field 'isNotDrop'", YesNoToggle.class);
    target.editEquipment = Utils.findRequiredViewAsType(source, R.id.load_equipment, "field 'editEquipment'", CustomThumbEdit.class);
    target.doDrop = Utils.findRequiredViewAsType(source, R.id.doExclude, "field 'doDrop'", YesNoToggle.class);
    target.doNotDrop = Utils.findRequiredViewAsType(source, R.id.doNotExclude, "field 'doNotDrop'", YesNoToggle.class);
    view = Utils.findRequiredView(source, R.id.btnLaneAdd, "field 'btnLaneAdd' and method 'onClick'");
    target.btnLaneAdd = Utils.castView(view, R.id.btnLaneAdd, "field 'btnLaneAdd'", ImageButton.class);
    view7f09010e = view;
    // DebouncingOnClickListener drops a click that arrives before the previous one has been
    // handled, so a quick double tap starts the lane screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick();
      }
    });
    target.mLaneExclusionRecyclerView = Utils.findRequiredViewAsType(source, R.id.laneExclusionRecView, "field 'mLaneExclusionRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    EditProfileActivity.LoadPreferenceFragment target = this.target;
    // A second unbind throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so this binding holds no reference to the fragment afterwards.
    this.target = null;

    // Releases the fragment's references to its views. The fragment must not use these fields
    // after unbind.
    target.editPriorityOne = null;
    target.txtPriorityOneValue = null;
    target.editPriorityOneValue = null;
    target.editPriorityTwo = null;
    target.txtPriorityTwoValue = null;
    target.editPriorityTwoValue = null;
    target.editCommodities = null;
    target.isExclude = null;
    target.isNotExclude = null;
    target.isDrop = null;
    target.isNotDrop = null;
    target.editEquipment = null;
    target.doDrop = null;
    target.doNotDrop = null;
    target.btnLaneAdd = null;
    target.mLaneExclusionRecyclerView = null;

    ((AdapterView<?>) view7f0905c5).setOnItemSelectedListener(null);
    view7f0905c5 = null;
    ((AdapterView<?>) view7f0905c7).setOnItemSelectedListener(null);
    view7f0905c7 = null;
    // The button's click listener is detached in the same way as the spinners' listeners, before
    // the reference is dropped.
    view7f09010e.setOnClickListener(null);
    view7f09010e = null;
  }
}
