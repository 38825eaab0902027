/*
 * Assigns the activity's two button fields from a view hierarchy, using the window's decor view
 * when no source is given, and nulls them again in unbind.
 */
package com.tms.android;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CredentialChoiceActivity_ViewBinding implements Unbinder {
  private CredentialChoiceActivity target;

  public CredentialChoiceActivity_ViewBinding(CredentialChoiceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CredentialChoiceActivity_ViewBinding(CredentialChoiceActivity target, View source) {
    this.target = target;

    // Throws if either id is missing or is not a Button.
    target.buttonUserNamePassword = Utils.findRequiredViewAsType(source, R.id.buttonUserNamePassword, "field 'buttonUserNamePassword'", Button.class);
    target.buttonPin = Utils.findRequiredViewAsType(source, R.id.buttonPin, "field 'buttonPin'", Button.class);
  }

  @Override
  public void unbind() {
    CredentialChoiceActivity target = this.target;
    // A second unbind call throws, because the first one clears the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonUserNamePassword = null;
    target.buttonPin = null;
  }
}
