package com.tms.android.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.tms.android.lib.Util;

/**
 * Email address field. In display mode a click opens an email app addressed to the text; in search
 * or edit mode the click does nothing.
 */
public class EmailEdit extends CustomEdit {

    public EmailEdit(Context context) {
        this(context, null);
    }

    public EmailEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setOnClickListener(v -> launchEmail());
        }
    }

    /**
     * Checks the current text with the app's email rule. Empty text is not a valid address.
     */
    public boolean isEmailValid() {
        return Util.isEmailValid(getText().toString());
    }

    /**
     * ACTION_SENDTO with a mailto URI limits the choice to email apps.
     */
    private void launchEmail() {
        if (mSearchMode || mEditMode || Util.isEmptyString(getText().toString())) {
            return;
        }

        getContext().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getText().toString(), null)));
    }
}
