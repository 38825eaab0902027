package com.tms.android.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;

import com.tms.android.lib.Util;

/**
 * Web address field. In display mode a click opens the address in a browser; in search or edit
 * mode the click does nothing.
 */
public class UrlEdit extends CustomEdit {

    public UrlEdit(Context context) {
        this(context, null);
    }

    public UrlEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setOnClickListener(v -> launchBrowser());
        }
    }

    /**
     * Addresses are often stored without a scheme, e.g. "www.example.com"; those get "http://" so
     * that a browser can open them.
     */
    private void launchBrowser() {
        if (mSearchMode || mEditMode || Util.isEmptyString(getText().toString())) {
            return;
        }

        String url = getText().toString().trim();
        if (!url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
            url = "http://" + url;
        }

        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
