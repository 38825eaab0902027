/*
 * Binds the remarks fragment's single edit field to its view in the inflated layout and clears it
 * again on unbind. The lookup is required, so a layout without the remarks id fails at bind time,
 * and a second unbind throws.
 */
package com.tms.android.crm;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class ProspectActionActivity$ProspectActionRemarksFragment_ViewBinding
  implements Unbinder
{
  /**
   * Null once unbind has run.
   */
  private ProspectActionActivity.ProspectActionRemarksFragment target;
  
  public ProspectActionActivity$ProspectActionRemarksFragment_ViewBinding(ProspectActionActivity.ProspectActionRemarksFragment target, View view)
  {
    this.target = target;
    
    // Unlike the general fragment binding, this id comes only from com.tms.android.R.
    target.editRemarks = ((CustomEdit)Utils.findRequiredViewAsType(view, R.id.remarks, "field 'editRemarks'", CustomEdit.class));
  }
  
  @Override
  public void unbind()
  {
    ProspectActionActivity.ProspectActionRemarksFragment target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the field is released so a repeated unbind throws at the check above.
    this.target = null;
    
    target.editRemarks = null;
  }
}
