/*
 * Fills the ivIcon field of ThumbnailGridViewAdapter_DPHE.ViewHolder with the required ImageView
 * whose id is ivIcon, found in the given view, and sets it back to null on unbind. The lookup
 * fails if that view is missing or isn't an ImageView.
 */
package com.tms.android.imaging;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class ThumbnailGridViewAdapter_DPHE$ViewHolder_ViewBinding implements Unbinder {
  private ThumbnailGridViewAdapter_DPHE.ViewHolder target;

  public ThumbnailGridViewAdapter_DPHE$ViewHolder_ViewBinding(ThumbnailGridViewAdapter_DPHE.ViewHolder target,
      View source) {
    this.target = target;

    target.ivIcon = Utils.findRequiredViewAsType(source, R.id.ivIcon, "field 'ivIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ThumbnailGridViewAdapter_DPHE.ViewHolder target = this.target;
    // A second unbind throws IllegalStateException, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivIcon = null;
  }
}
