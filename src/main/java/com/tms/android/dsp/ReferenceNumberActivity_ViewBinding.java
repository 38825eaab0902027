/*
 * Binds the views of ReferenceNumberActivity to its fields and clears them again. Each lookup in
 * the constructor finds a view by id under the given source, checks that it has the expected type
 * and stores it in the matching field; the field name is used in the error if the view is missing.
 * unbind nulls every field and works only once.
 */
package com.tms.android.dsp;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

public class ReferenceNumberActivity_ViewBinding implements Unbinder {
  private ReferenceNumberActivity target;

  /**
   * Binding an activity uses its window's decor view as the root, so the layout must already be
   * set, as onCreate does before ButterKnife.bind.
   */
  public ReferenceNumberActivity_ViewBinding(ReferenceNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ReferenceNumberActivity_ViewBinding(ReferenceNumberActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.editQualifier = Utils.findRequiredViewAsType(source, R.id.qualifier, "field 'editQualifier'", CustomThumbEdit.class);
    target.editReferenceNumber = Utils.findRequiredViewAsType(source, R.id.referenceNumber, "field 'editReferenceNumber'", CustomEdit.class);
    // Weight and pieces use ids from the mcleod2015 R class, matching their @BindView
    // declarations, while the other views use com.tms.android.R.
    target.editWeight = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.weight, "field 'editWeight'", CustomEdit.class);
    target.editPieces = Utils.findRequiredViewAsType(source, com.tms.android.mcleod2015.R.id.pieces, "field 'editPieces'", CustomEdit.class);
    target.isSendToDriver = Utils.findRequiredViewAsType(source, R.id.isSendToDriver, "field 'isSendToDriver'", YesNoToggle.class);
    target.isNotSendToDriver = Utils.findRequiredViewAsType(source, R.id.isNotSendToDriver, "field 'isNotSendToDriver'", YesNoToggle.class);
  }

  @Override
  public void unbind() {
    ReferenceNumberActivity target = this.target;
    // A second unbind fails here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.editQualifier = null;
    target.editReferenceNumber = null;
    target.editWeight = null;
    target.editPieces = null;
    target.isSendToDriver = null;
    target.isNotSendToDriver = null;
  }
}
