package com.tms.android.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

/**
 * Button of a sub menu screen: the label comes from the layout's text, and the icon, set with
 * setIcon, is drawn above it. Screens colour it with setBackgroundColor and setTextColor.
 */
public class SubMenuButton extends AppCompatButton {

    /**
     * The theme attribute last passed to setIcon, 0 before any.
     */
    private int mIcon = 0;

    public SubMenuButton(Context context) {
        this(context, null);
    }

    public SubMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getIcon() {
        return mIcon;
    }

    /**
     * Takes a theme attribute such as R.attr.menuIconMap, so each theme supplies its own drawable.
     * An attribute the theme does not define leaves the button without an icon.
     */
    public void setIcon(int iconAttr) {
        mIcon = iconAttr;

        Drawable icon = null;
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(iconAttr, value, true) && value.resourceId != 0) {
            icon = ContextCompat.getDrawable(getContext(), value.resourceId);
        }

        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }
}
