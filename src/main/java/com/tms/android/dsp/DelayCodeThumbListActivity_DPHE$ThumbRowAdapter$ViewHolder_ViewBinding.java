/*
 * Binds one list row's text view for the delay-code row adapter's ViewHolder through Butter
 * Knife's Unbinder contract. The constructor looks up listText in the row view and stores it in
 * tvText, and unbind clears that field.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class DelayCodeThumbListActivity_DPHE$ThumbRowAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DelayCodeThumbListActivity_DPHE.ThumbRowAdapter.ViewHolder target;

  public DelayCodeThumbListActivity_DPHE$ThumbRowAdapter$ViewHolder_ViewBinding(DelayCodeThumbListActivity_DPHE.ThumbRowAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.tvText = Utils.findRequiredViewAsType(source, R.id.listText, "field 'tvText'", TextView.class);
  }

  @Override
  public void unbind() {
    DelayCodeThumbListActivity_DPHE.ThumbRowAdapter.ViewHolder target = this.target;
    // Clearing target on the first unbind makes any second call fail here, instead of silently
    // nulling an already-released holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvText = null;
  }
}
