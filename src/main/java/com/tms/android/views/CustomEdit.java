/*
 * An AppCompatEditText with three modes: edit (enabled, select-all on focus), display (disabled)
 * and search (edit mode plus the search flag). Enabling or disabling also recolours the text and
 * tints the underline drawable. When a click listener is set and the text is non-empty, edit and
 * display modes switch to a link style. setText and setOnClickListener re-apply the current mode,
 * so that style follows new text or a new listener.
 */
package com.tms.android.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.appcompat.widget.AppCompatEditText;

import com.tms.android.lib.Util;

public class CustomEdit extends AppCompatEditText
{
    // region Fields

    protected boolean mEditMode = Boolean.TRUE;
    protected boolean mSearchMode = Boolean.FALSE;
    protected boolean mDisplayMode = Boolean.FALSE;
    private View.OnClickListener mOnClickListener;

    // endregion

    // region Constructors

    public CustomEdit(Context context)
    {
        super(context);
    }

    public CustomEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // endregion

    // region Private Methods

    private void setUnderlineColor(final int color)
    {
        final Drawable background = getBackground();
        // Needs a background drawable. A new instance is built from its constant state, tinted,
        // and set as the background.
        final Drawable drawable = background.getConstantState().newDrawable();
        drawable.setColorFilter(AppCompatDrawableManager.getPorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        setBackground(drawable);
    }

    // endregion

    // region Public Methods

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        if (enabled)
        {
            setTextColor(Util.getTextColorPrimary(getContext()));

            setUnderlineColor(Util.getTextColorPrimary(getContext()));
        }
        else
        {
            setTextColor(Util.getTextColorDisabled(getContext()));

            setUnderlineColor(Util.getTextColorDisabled(getContext()));
        }
    }

    public Object getParentTag()
    {
        // Requires the view to be attached to a parent that is a View.
        return ((View) getParent()).getTag();
    }

    public void setText(String text)
    {
        super.setText(text);

        // Re-applying the mode means an empty text gets the plain mode colours, while a non-empty
        // one with a listener gets the link style.
        invalidateEditMode();
    }

    public boolean isEmpty()
    {
        return TextUtils.isEmpty(getText());
    }

    @Override
    public void setOnClickListener(View.OnClickListener l)
    {
        super.setOnClickListener(l);
        mOnClickListener = l;
        invalidateEditMode();
    }

    protected void invalidateEditMode()
    {
        // Search is checked first because search mode also has mEditMode set.
        if (mSearchMode)
            setSearchMode();
        else if (mEditMode)
            setEditMode();
        else
            setDisplayMode();
    }

    public void setEnabledMode(boolean value)
    {
        if (value)
            setEditMode();
        else
            setDisplayMode();
    }

    public void setSearchedMode(boolean value)
    {
        if (value)
            setSearchMode();
        else
            setDisplayMode();
    }

    public void setEditMode()
    {
        mEditMode = Boolean.TRUE;
        mSearchMode = Boolean.FALSE;
        mDisplayMode = Boolean.FALSE;
        setEnabled(Boolean.TRUE);
        setSelectAllOnFocus(Boolean.TRUE);

        if (mOnClickListener != null && !Util.isEmptyString(getText().toString()))
            setLinkEditMode();
    }

    public void setDisplayMode()
    {
        mEditMode = Boolean.FALSE;
        mSearchMode = Boolean.FALSE;
        mDisplayMode = Boolean.TRUE;
        setEnabled(Boolean.FALSE);
        setSelectAllOnFocus(Boolean.FALSE);

        if (mOnClickListener != null && !Util.isEmptyString(getText().toString()))
            setLinkDisplayMode();
    }

    public void setSearchMode()
    {
        setEditMode();
        // Set after setEditMode, which clears this flag.
        mSearchMode = Boolean.TRUE;
    }

    public boolean isInDisplayMode()
    {
        return mDisplayMode;
    }

    public void setLinkEditMode()
    {
        setFocusableInTouchMode(Boolean.TRUE);
        setTextColor(Util.getTextColorPrimary(getContext()));

        setUnderlineColor(Util.getTextColorPrimary(getContext()));
    }

    public void setLinkDisplayMode()
    {
        // Enabled but not focusable in touch mode, so a tap goes to the click listener without
        // focusing the field. The text uses the link colour and the underline uses the disabled
        // colour.
        setEnabled(Boolean.TRUE);
        setFocusableInTouchMode(Boolean.FALSE);
        setClickable(Boolean.TRUE);
        setTextColor(Util.getTextColorLink(getContext()));

        setUnderlineColor(Util.getTextColorDisabled(getContext()));
    }

    // endregion
}
