/*
 * Binds a ViewHolder's tvText field to the listText TextView found inside a row view, and sets
 * that field back to null when unbind is called.
 */
package com.tms.android.imaging;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class ImagesListActivity$ImageAdapter$ViewHolder_ViewBinding implements Unbinder {

  private ImagesListActivity.ImageAdapter.ViewHolder target;

  public ImagesListActivity$ImageAdapter$ViewHolder_ViewBinding(ImagesListActivity.ImageAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tvText = Utils.findRequiredViewAsType(source, R.id.listText, "field 'tvText'", TextView.class);
  }

  @Override
  public void unbind() {
    ImagesListActivity.ImageAdapter.ViewHolder target = this.target;
    // The target is set to null on the first unbind, so a second call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
  }
}
