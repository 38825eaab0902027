/*
 * Fills and clears the view fields of one accessorial list row holder. The constructor finds each
 * id under the row's root view and casts the view to the field's type, pairing a caption with an
 * input for each kind of extra value. unbind nulls the same fields and throws if it is called
 * again.
 */
package com.tms.android.ltldrivers.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;

public class AccessorialAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AccessorialAdapter.ViewHolder target;

    /**
     * A missing id or a view of another type makes ButterKnife throw IllegalStateException here,
     * so the row layout must contain all fourteen views.
     */
    public AccessorialAdapter$ViewHolder_ViewBinding(AccessorialAdapter.ViewHolder target, View source) {
        this.target = target;

        target.mCaption = Utils.findRequiredViewAsType(source, R.id.tvCaption, "field 'mCaption'", TextView.class);
        // The adapter reads and sets the row's checked state through this switch field.
        target.mIsActive = Utils.findRequiredViewAsType(source, R.id.isActive, "field 'mIsActive'", SwitchCompat.class);

        target.mTextCaption = Utils.findRequiredViewAsType(source, R.id.tvTextCaption, "field 'mTextCaption'", TextView.class);
        // The text, int and float inputs share the CustomEdit type, and the date, time and
        // timestamp inputs share CustomDateEdit, so only the id tells them apart.
        target.mTextEdit = Utils.findRequiredViewAsType(source, R.id.tvTextEdit, "field 'mTextEdit'", CustomEdit.class);

        target.mIntCaption = Utils.findRequiredViewAsType(source, R.id.tvIntCaption, "field 'mIntCaption'", TextView.class);
        target.mIntEdit = Utils.findRequiredViewAsType(source, R.id.tvIntEdit, "field 'mIntEdit'", CustomEdit.class);

        target.mFloatCaption = Utils.findRequiredViewAsType(source, R.id.tvFloatCaption, "field 'mFloatCaption'", TextView.class);
        target.mFloatEdit = Utils.findRequiredViewAsType(source, R.id.tvFloatEdit, "field 'mFloatEdit'", CustomEdit.class);

        target.mDateCaption = Utils.findRequiredViewAsType(source, R.id.tvDateCaption, "field 'mDateCaption'", TextView.class);
        target.mDateEdit = Utils.findRequiredViewAsType(source, R.id.tvDateEdit, "field 'mDateEdit'", CustomDateEdit.class);

        target.mTimeCaption = Utils.findRequiredViewAsType(source, R.id.tvTimeCaption, "field 'mTimeCaption'", TextView.class);
        target.mTimeEdit = Utils.findRequiredViewAsType(source, R.id.tvTimeEdit, "field 'mTimeEdit'", CustomDateEdit.class);

        target.mTimeStampCaption = Utils.findRequiredViewAsType(source, R.id.tvTimeStampCaption, "field 'mTimeStampCaption'", TextView.class);
        target.mTimeStampEdit = Utils.findRequiredViewAsType(source, R.id.tvTimeStampEdit, "field 'mTimeStampEdit'", CustomDateEdit.class);
    }

    @Override
    public void unbind() {
        AccessorialAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the stored holder first makes any later unbind fail at the null check above.
        this.target = null;

        // After this the holder keeps no view references, so its fields must not be read again
        // without a new binding.
        target.mCaption = null;
        target.mIsActive = null;

        target.mTextCaption = null;
        target.mTextEdit = null;

        target.mIntCaption = null;
        target.mIntEdit = null;

        target.mFloatCaption = null;
        target.mFloatEdit = null;

        target.mDateCaption = null;
        target.mDateEdit = null;

        target.mTimeCaption = null;
        target.mTimeEdit = null;

        target.mTimeStampCaption = null;
        target.mTimeStampEdit = null;
    }
}
