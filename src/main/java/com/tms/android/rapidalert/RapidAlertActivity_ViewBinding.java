/*
 * Fills the activity's @BindView fields: the constructor looks up each id in the given view, using
 * the window's decor view by default, and assigns the typed view to the matching field. unbind
 * clears the same fields and can run only once.
 */
package com.tms.android.rapidalert;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

public class RapidAlertActivity_ViewBinding implements Unbinder {
  private RapidAlertActivity target;

  public RapidAlertActivity_ViewBinding(RapidAlertActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RapidAlertActivity_ViewBinding(RapidAlertActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is of another type; the quoted field name appears in
    // that error.
    target.editAlertDescription = Utils.findRequiredViewAsType(source, R.id.alertDescription, "field 'editAlertDescription'", CustomEdit.class);
    target.editEnteredBy = Utils.findRequiredViewAsType(source, R.id.enteredBy, "field 'editEnteredBy'", CustomEdit.class);
    target.editCreatedDate = Utils.findRequiredViewAsType(source, R.id.createdDate, "field 'editCreatedDate'", CustomDateEdit.class);
    target.isRead = Utils.findRequiredViewAsType(source, R.id.isRead, "field 'isRead'", YesNoToggle.class);
    target.isNotRead = Utils.findRequiredViewAsType(source, R.id.isNotRead, "field 'isNotRead'", YesNoToggle.class);
    target.isConfirmed = Utils.findRequiredViewAsType(source, R.id.isConfirmed, "field 'isConfirmed'", YesNoToggle.class);
    target.isNotConfirmed = Utils.findRequiredViewAsType(source, R.id.isNotConfirmed, "field 'isNotConfirmed'", YesNoToggle.class);
    target.editMesssage = Utils.findRequiredViewAsType(source, R.id.alertText, "field 'editMesssage'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    RapidAlertActivity target = this.target;
    // A second unbind throws because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editAlertDescription = null;
    target.editEnteredBy = null;
    target.editCreatedDate = null;
    target.isRead = null;
    target.isNotRead = null;
    target.isConfirmed = null;
    target.isNotConfirmed = null;
    target.editMesssage = null;
  }
}
