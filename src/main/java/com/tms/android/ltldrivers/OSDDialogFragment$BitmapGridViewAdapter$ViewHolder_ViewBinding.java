/*
 * Puts the ivIcon image view of one thumbnail grid item into the holder's field and clears it
 * again on unbind; because the held target is set to null first, a second unbind throws an
 * IllegalStateException.
 */
package com.tms.android.ltldrivers;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class OSDDialogFragment$BitmapGridViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OSDDialogFragment.BitmapGridViewAdapter.ViewHolder target;

  public OSDDialogFragment$BitmapGridViewAdapter$ViewHolder_ViewBinding(OSDDialogFragment.BitmapGridViewAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    OSDDialogFragment.BitmapGridViewAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
  }
}
