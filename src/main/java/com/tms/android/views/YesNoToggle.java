/*
 * A toggle button that works in pairs: checking one toggle unchecks its companion, and each toggle
 * colours its background by state. It also writes its checked state into a TableRow under the key
 * held in the view's tag. setMasterRow loads the stored value and clears the changed flag. After
 * that, each change of checked state writes the value back and sets the flag again.
 */
package com.tms.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;

public class YesNoToggle extends ToggleButton {

    private boolean mHasChanged = false ;
    private TableRow mMasterRow = null ;

    private YesNoToggle mCompanionToggle ;

    public YesNoToggle(Context context) {
        super(context, null);
        this.setOnClickListener(onClickListener);
        this.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public YesNoToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnClickListener(onClickListener);
        this.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public YesNoToggle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnClickListener(onClickListener);
        this.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public YesNoToggle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setOnClickListener(onClickListener);
        this.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * The null guard ends the mutual call. A stores B and calls B.addCompanionToggle(A), then B
     * stores A and calls A.addCompanionToggle(B), which returns at once. Once a companion is set,
     * later calls are ignored.
     */
    public void addCompanionToggle(YesNoToggle toggle) {
        if (this.mCompanionToggle == null) {
            this.mCompanionToggle = toggle;
            this.mCompanionToggle.addCompanionToggle(this);
        }
    }

    public static void linkToggles(YesNoToggle toggle1, YesNoToggle toggle2, boolean makeSetDefault) {
        toggle1.addCompanionToggle(toggle2);
        toggle2.addCompanionToggle(toggle1);
        // Checking one toggle makes setChecked uncheck the other, so exactly one of the pair
        // starts checked.
        if (makeSetDefault) {
            toggle1.setChecked(Boolean.TRUE);
        } else {
            toggle2.setChecked(Boolean.TRUE);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click only ever checks the button, never unchecks it, so the pair acts like radio
            // buttons.
            YesNoToggle.this.setChecked(true);
        }
    };

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (mMasterRow != null) {
                // The view's tag must be set and acts as the column key; the companion's state is
                // written too when setPreCheck changes it.
                mMasterRow.setBoolean(getTag().toString(), isChecked());
            }
            setHasChanged(true);
        }
    };

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setHasChanged(boolean hasChanged) {
        mHasChanged = hasChanged;
    }

    public boolean getHasChanged() {
        return mHasChanged;
    }

    public boolean isYesButton() {
        return (this.getText().equals("Yes"));
    }

    public void setMasterRow(TableRow masterRow) {
        mMasterRow = masterRow;
        // A missing key reads as false. The setChecked call may fire the listener and set the
        // flag, so it is cleared afterwards.
        this.setChecked(mMasterRow.getBoolean(this.getTag().toString(), false));
        this.setHasChanged(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
        	this.setTextColor(Util.getTextColorPrimary(this.getContext()));
        } else {
			this.setTextColor(Util.getTextColorDisabled(this.getContext()));
       	}
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        this.setBackgroundColor(getBooleanColor(checked));
        if (mCompanionToggle != null) {
            // The companion takes the private setPreCheck path rather than the override. That way
            // it does not call back into this toggle, which would recurse without end.
            mCompanionToggle.setPreCheck(!checked);
        }
    }

    private void setPreCheck(boolean checked) {
        super.setChecked(checked);
        this.setBackgroundColor(getBooleanColor(checked));
    }

    private int getBooleanColor(boolean state) {
        if (state) {
            return getResources().getColor(R.color.colorAccent);
        } else {
            return getResources().getColor(R.color.colorButton);
        }
    }
}
