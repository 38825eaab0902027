/*
 * Fills ServiceIncidentActivity's form fields with the views of its layout, found by id in a view
 * tree, and clears them again on unbind. The two-argument constructor does all the lookups in
 * order, and the one-argument form passes the activity's decor view as that tree. Every lookup
 * must succeed, so the layout has to hold each id listed here, with a view of the stated class.
 * After unbind the instance holds no activity and cannot be reused.
 */
package com.tms.android.dsp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

public class ServiceIncidentActivity_ViewBinding implements Unbinder {
  /**
   * The activity being filled; unbind sets this to null, which is how a second unbind is detected.
   */
  private ServiceIncidentActivity target;

  public ServiceIncidentActivity_ViewBinding(ServiceIncidentActivity target) {
    // The decor view contains the whole window, so this works only after the activity's content
    // view has been set.
    this(target, target.getWindow().getDecorView());
  }

  public ServiceIncidentActivity_ViewBinding(ServiceIncidentActivity target, View source) {
    this.target = target;

    // Each lookup casts the found view to the given class. It fails with an exception quoting the
    // field description if the id is missing or the view has another type, so one missing view
    // stops the whole binding.
    target.mViewGroup = Utils.findRequiredViewAsType(source, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class);
    // Ids come from two R classes: com.tms.android.mcleod2015.R for the main layout and driver id,
    // and com.tms.android.R for the rest, so both must define the ids used.
    target.editDelayCode = Utils.findRequiredViewAsType(source, com.tms.android.R.id.delayCode, "field 'editDelayCode'", CustomThumbEdit.class);
    target.editComment = Utils.findRequiredViewAsType(source, com.tms.android.R.id.comment, "field 'editComment'", CustomEdit.class);
    target.spinStatus = Utils.findRequiredViewAsType(source, com.tms.android.R.id.status, "field 'spinStatus'", Spinner.class);
    // Reportable status is bound as two separate YesNoToggle views, one for each answer, as are
    // fault, appointment and review further down.
    target.isReportable = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isReportable, "field 'isReportable'", YesNoToggle.class);
    target.isNotReportable = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotReportable, "field 'isNotReportable'", YesNoToggle.class);
    target.editMinutesLate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.minutesLate, "field 'editMinutesLate'", CustomEdit.class);
    target.spinCausedBy = Utils.findRequiredViewAsType(source, com.tms.android.R.id.causedBy, "field 'spinCausedBy'", Spinner.class);
    target.editDriverId = Utils.findRequiredViewAsType(source, R.id.driverId, "field 'editDriverId'", CustomThumbEdit.class);
    target.editCarrierId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.carrierId, "field 'editCarrierId'", CustomThumbEdit.class);
    target.editUserId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.userId, "field 'editUserId'", CustomThumbEdit.class);
    target.editName = Utils.findRequiredViewAsType(source, com.tms.android.R.id.name, "field 'editName'", CustomEdit.class);
    target.editTerminalId = Utils.findRequiredViewAsType(source, com.tms.android.R.id.terminalId, "field 'editTerminalId'", CustomThumbEdit.class);
    target.isFaultOfCarrierOrDriver = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isFaultOfCarrierOrDriver, "field 'isFaultOfCarrierOrDriver'", YesNoToggle.class);
    target.isNotFaultOfCarrierOrDriver = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotFaultOfCarrierOrDriver, "field 'isNotFaultOfCarrierOrDriver'", YesNoToggle.class);
    target.editOperationsUser = Utils.findRequiredViewAsType(source, com.tms.android.R.id.operationsUser, "field 'editOperationsUser'", CustomEdit.class);
    target.editDriverManager = Utils.findRequiredViewAsType(source, com.tms.android.R.id.driverManager, "field 'editDriverManager'", CustomEdit.class);
    target.editTractor = Utils.findRequiredViewAsType(source, com.tms.android.R.id.tractor, "field 'editTractor'", CustomEdit.class);
    target.editTrailer = Utils.findRequiredViewAsType(source, com.tms.android.R.id.trailer, "field 'editTrailer'", CustomEdit.class);
    target.editDispatcher = Utils.findRequiredViewAsType(source, com.tms.android.R.id.dispatcher, "field 'editDispatcher'", CustomEdit.class);
    target.editBillTo = Utils.findRequiredViewAsType(source, com.tms.android.R.id.billTo, "field 'editBillTo'", CustomEdit.class);
    target.isApptRequired = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isApptRequired, "field 'isApptRequired'", YesNoToggle.class);
    target.isNotApptRequired = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotApptRequired, "field 'isNotApptRequired'", YesNoToggle.class);
    target.isReviewRequired = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isReviewRequired, "field 'isReviewRequired'", YesNoToggle.class);
    target.isNotReviewRequired = Utils.findRequiredViewAsType(source, com.tms.android.R.id.isNotReviewRequired, "field 'isNotReviewRequired'", YesNoToggle.class);
    target.editReviewedBy = Utils.findRequiredViewAsType(source, com.tms.android.R.id.reviewedBy, "field 'editReviewedBy'", CustomEdit.class);
    target.editReviewedDate = Utils.findRequiredViewAsType(source, com.tms.android.R.id.reviewedDate, "field 'editReviewedDate'", CustomDateEdit.class);
  }

  @Override
  public void unbind() {
    ServiceIncidentActivity target = this.target;
    // Calling unbind twice throws here rather than nulling fields on an activity already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field lets the activity's views be released even while the activity
    // object is still referenced; any use of these fields after unbind sees null.
    target.mViewGroup = null;
    target.editDelayCode = null;
    target.editComment = null;
    target.spinStatus = null;
    target.isReportable = null;
    target.isNotReportable = null;
    target.editMinutesLate = null;
    target.spinCausedBy = null;
    target.editDriverId = null;
    target.editCarrierId = null;
    target.editUserId = null;
    target.editName = null;
    target.editTerminalId = null;
    target.isFaultOfCarrierOrDriver = null;
    target.isNotFaultOfCarrierOrDriver = null;
    target.editOperationsUser = null;
    target.editDriverManager = null;
    target.editTractor = null;
    target.editTrailer = null;
    target.editDispatcher = null;
    target.editBillTo = null;
    target.isApptRequired = null;
    target.isNotApptRequired = null;
    target.isReviewRequired = null;
    target.isNotReviewRequired = null;
    target.editReviewedBy = null;
    target.editReviewedDate = null;
  }
}
