package com.tms.android.lib;

import android.content.DialogInterface;

/**
 * Stateless; Alert creates a new one for every dialog it shows.
 */
public class EmptyListener implements DialogInterface.OnClickListener {
    // This class is an empty listener for dialogs. This allows the dialog
    // to be closed by clicking the button.
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
