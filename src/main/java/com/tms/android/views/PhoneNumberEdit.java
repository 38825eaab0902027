package com.tms.android.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.tms.android.lib.Util;

/**
 * Phone number field. In display mode a click opens the dialer with the number filled in; in
 * search or edit mode the click does nothing. A caller's own click listener replaces the dialer.
 */
public class PhoneNumberEdit extends CustomEdit {

    public PhoneNumberEdit(Context context) {
        this(context, null);
    }

    public PhoneNumberEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setOnClickListener(v -> launchDialer());
        }
    }

    /**
     * ACTION_DIAL only fills in the number; the user still places the call.
     */
    private void launchDialer() {
        if (mSearchMode || mEditMode || Util.isEmptyString(getText().toString())) {
            return;
        }

        getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getText().toString())));
    }
}
