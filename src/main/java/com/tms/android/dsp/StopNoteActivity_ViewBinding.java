/*
 * Binds StopNoteActivity's toolbar, type spinner and note field to views by id, and clears them
 * again on unbind. The one-argument constructor searches the activity window's decor view. Each
 * lookup throws if the view is missing or of another type, naming the field in the message.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class StopNoteActivity_ViewBinding implements Unbinder {
  private StopNoteActivity target;

  public StopNoteActivity_ViewBinding(StopNoteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public StopNoteActivity_ViewBinding(StopNoteActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.spinType = Utils.findRequiredViewAsType(source, R.id.noteType, "field 'spinType'", Spinner.class);
    target.editNote = Utils.findRequiredViewAsType(source, R.id.stopNote, "field 'editNote'", CustomEdit.class);
  }

  @Override
  public void unbind() {
    StopNoteActivity target = this.target;
    // target is nulled on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.spinType = null;
    target.editNote = null;
  }
}
