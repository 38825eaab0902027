/*
 * ButterKnife binding that assigns the view's _edit and _button fields from the required views
 * with those ids under the source, and nulls them again on unbind.
 */
package com.tms.android.views;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.tms.android.R;

public class CustomCurrencyEdit2_ViewBinding implements Unbinder
{
    private CustomCurrencyEdit2 target;

    public CustomCurrencyEdit2_ViewBinding(CustomCurrencyEdit2 target)
    {
        this(target, target);
    }

    public CustomCurrencyEdit2_ViewBinding(CustomCurrencyEdit2 target, View source)
    {
        this.target = target;

        target._edit = Utils.findRequiredViewAsType(source, R.id._edit, "field '_edit'", CustomEdit.class);
        target._button = Utils.findRequiredViewAsType(source, R.id._button, "field '_button'", Button.class);
    }

    @Override
    public void unbind()
    {
        CustomCurrencyEdit2 target = this.target;
        // Clearing target on the first unbind makes a second unbind throw.
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target._edit = null;
        target._button = null;
    }
}
