/*
 * Binds the prospect action general fragment's view fields to the views of its inflated layout,
 * and later clears them. The constructor looks up one view per field, and each lookup is required,
 * so a missing id or a view of the wrong type fails with an exception that names the field from
 * its description string. unbind hands every field back as null and can run only once per binding.
 */
package com.tms.android.crm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.mcleod2015.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.EmailEdit;
import com.tms.android.views.PhoneNumberEdit;

public class ProspectActionActivity$ProspectActionGeneralFragment_ViewBinding
  implements Unbinder
{
  /**
   * Held until unbind; null afterwards is how a second unbind is detected.
   */
  private ProspectActionActivity.ProspectActionGeneralFragment target;
  
  /**
   * Three ids (mainLayout, emailAddress, description) come from the com.tms.android.mcleod2015 R
   * class and the rest from com.tms.android.R, so the layout passed in must contain views under
   * all of these ids.
   */
  public ProspectActionActivity$ProspectActionGeneralFragment_ViewBinding(ProspectActionActivity.ProspectActionGeneralFragment target, View view)
  {
    this.target = target;
    
    // The quoted text is only used in the error message when the view is absent or of another
    // type.
    target.mViewGroup = ((ViewGroup)Utils.findRequiredViewAsType(view, R.id.mainLayout, "field 'mViewGroup'", ViewGroup.class));
    target.editProspectId = ((CustomEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.prospectId, "field 'editProspectId'", CustomEdit.class));
    target.editProspectName = ((CustomEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.prospectName, "field 'editProspectName'", CustomEdit.class));
    target.editContact = ((CustomThumbEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.contact, "field 'editContact'", CustomThumbEdit.class));
    target.editPhone = ((PhoneNumberEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.phone, "field 'editPhone'", PhoneNumberEdit.class));
    target.editEmail = ((EmailEdit)Utils.findRequiredViewAsType(view, R.id.emailAddress, "field 'editEmail'", EmailEdit.class));
    target.editOpportunity = ((CustomThumbEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.opportunityId, "field 'editOpportunity'", CustomThumbEdit.class));
    target.editPotential = ((CustomEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.potential, "field 'editPotential'", CustomEdit.class));
    target.editConfidenceLevel = ((CustomEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.confidenceLevel, "field 'editConfidenceLevel'", CustomEdit.class));
    target.spinStatus = ((Spinner)Utils.findRequiredViewAsType(view, com.tms.android.R.id.status, "field 'spinStatus'", Spinner.class));
    target.editActivity = ((CustomThumbEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.activity, "field 'editActivity'", CustomThumbEdit.class));
    target.editDescription = ((CustomEdit)Utils.findRequiredViewAsType(view, R.id.description, "field 'editDescription'", CustomEdit.class));
    target.editDueDate = ((CustomDateEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.dateDue, "field 'editDueDate'", CustomDateEdit.class));
    target.editCallLength = ((CustomEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.callLength, "field 'editCallLength'", CustomEdit.class));
    target.spinPriority = ((Spinner)Utils.findRequiredViewAsType(view, com.tms.android.R.id.priority, "field 'spinPriority'", Spinner.class));
    target.editSalesperson = ((CustomThumbEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.salesperson, "field 'editSalesperson'", CustomThumbEdit.class));
    target.editOperationsUser = ((CustomThumbEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.operationsUser, "field 'editOperationsUser'", CustomThumbEdit.class));
    target.editActivityCompleted = ((CustomDateEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.activityCompleted, "field 'editActivityCompleted'", CustomDateEdit.class));
    target.spinNextAction = ((Spinner)Utils.findRequiredViewAsType(view, com.tms.android.R.id.nextAction, "field 'spinNextAction'", Spinner.class));
    target.editNextActivity = ((CustomThumbEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.nextActivity, "field 'editNextActivity'", CustomThumbEdit.class));
    target.editNextActivityDate = ((CustomDateEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.nextActivityDate, "field 'editNextActivityDate'", CustomDateEdit.class));
    target.editObjection1 = ((CustomThumbEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.objection1, "field 'editObjection1'", CustomThumbEdit.class));
    target.editObjection2 = ((CustomThumbEdit)Utils.findRequiredViewAsType(view, com.tms.android.R.id.objection2, "field 'editObjection2'", CustomThumbEdit.class));
  }
  
  @Override
  public void unbind()
  {
    // The target is copied to a local and the field cleared before the views are released, so a
    // repeated call reaches the null check and throws instead of running twice.
    ProspectActionActivity.ProspectActionGeneralFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    
    // Every bound field is nulled so the fragment keeps no reference to views of a destroyed
    // layout.
    target.mViewGroup = null;
    target.editProspectId = null;
    target.editProspectName = null;
    target.editContact = null;
    target.editPhone = null;
    target.editEmail = null;
    target.editOpportunity = null;
    target.editPotential = null;
    target.editConfidenceLevel = null;
    target.spinStatus = null;
    target.editActivity = null;
    target.editDescription = null;
    target.editDueDate = null;
    target.editCallLength = null;
    target.spinPriority = null;
    target.editSalesperson = null;
    target.editOperationsUser = null;
    target.editActivityCompleted = null;
    target.spinNextAction = null;
    target.editNextActivity = null;
    target.editNextActivityDate = null;
    target.editObjection1 = null;
    target.editObjection2 = null;
  }
}
