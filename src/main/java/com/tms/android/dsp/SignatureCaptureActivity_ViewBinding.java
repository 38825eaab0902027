/*
 * Binds SignatureCaptureActivity's five view fields to their layout views by id and clears them
 * again. The one-argument constructor searches from the window's decor view, and
 * findRequiredViewAsType fails when an id is absent or has another type. unbind nulls each field
 * and may run once; a second call throws.
 */
package com.tms.android.dsp;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomEdit;

public class SignatureCaptureActivity_ViewBinding implements Unbinder
{
    private SignatureCaptureActivity target;

    public SignatureCaptureActivity_ViewBinding(SignatureCaptureActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public SignatureCaptureActivity_ViewBinding(SignatureCaptureActivity target, View source)
    {
        this.target = target;

        // The quoted field names serve only in the failure message.
        target.mSignLayout = Utils.findRequiredViewAsType(source, R.id.signView, "field 'mSignLayout'", RelativeLayout.class);
        target.mButtonCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mButtonCancel'", Button.class);
        target.mButtonClear = Utils.findRequiredViewAsType(source, R.id.clear, "field 'mButtonClear'", Button.class);
        target.mButtonSave = Utils.findRequiredViewAsType(source, R.id.save, "field 'mButtonSave'", Button.class);
        target.editYourName = Utils.findRequiredViewAsType(source, R.id.yourName, "field 'editYourName'", CustomEdit.class);
    }

    @Override
    public void unbind() {
        SignatureCaptureActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mSignLayout = null;
        target.mButtonCancel = null;
        target.mButtonClear = null;
        target.mButtonSave = null;
        target.editYourName = null;
    }
}
