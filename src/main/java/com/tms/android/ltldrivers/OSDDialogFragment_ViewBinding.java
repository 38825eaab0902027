/*
 * Puts each view of the OS&D dialog layout into its field of OSDDialogFragment by id, with a type
 * check, and sets those fields to null on unbind. ButterKnife.bind in onCreateDialog is what fills
 * these fields, so they are usable only after that call. The root passed in must hold every id
 * listed; a missing id makes the lookup throw.
 */
package com.tms.android.ltldrivers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class OSDDialogFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fragment; null marks a binding that is spent.
   */
  private OSDDialogFragment target;

  public OSDDialogFragment_ViewBinding(OSDDialogFragment target, View source) {
    this.target = target;

    target.mDamagedUnits = Utils.findRequiredViewAsType(source, R.id.editDamagedUnits, "field 'mDamagedUnits'", CustomEdit.class);
    target.mDamagedDescr = Utils.findRequiredViewAsType(source, R.id.editDamagedDescr, "field 'mDamagedDescr'", CustomEdit.class);
    target.mAddDamagedImages = Utils.findRequiredViewAsType(source, R.id.btnAddDamagedImages, "field 'mAddDamagedImages'", ImageButton.class);
    target.mDamagedImages = Utils.findRequiredViewAsType(source, R.id.damagedImagesList, "field 'mDamagedImages'", RecyclerView.class);
    // The container whose visibility onCreateDialog sets to VISIBLE for non-pickup stops.
    target.mShortOver = Utils.findRequiredViewAsType(source, R.id.shortAndOver, "field 'mShortOver'", ViewGroup.class);
    target.mShortUnits = Utils.findRequiredViewAsType(source, R.id.editShortUnits, "field 'mShortUnits'", CustomEdit.class);
    target.mShortDescr = Utils.findRequiredViewAsType(source, R.id.editShortDescr, "field 'mShortDescr'", CustomEdit.class);
    target.mOverUnits = Utils.findRequiredViewAsType(source, R.id.editOverUnits, "field 'mOverUnits'", CustomEdit.class);
    target.mOverDescr = Utils.findRequiredViewAsType(source, R.id.editOverDescr, "field 'mOverDescr'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    OSDDialogFragment target = this.target;
    // A repeated unbind fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases every view so the fragment does not keep a closed dialog's hierarchy reachable.
    target.mDamagedUnits = null;
    target.mDamagedDescr = null;
    target.mAddDamagedImages = null;
    target.mDamagedImages = null;
    target.mShortOver = null;
    target.mShortUnits = null;
    target.mShortDescr = null;
    target.mOverUnits = null;
    target.mOverDescr = null;
  }
}
