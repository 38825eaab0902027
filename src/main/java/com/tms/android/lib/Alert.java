/*
 * Builds and shows a dialog with the given title and message, styled with the app's dialog theme
 * and a single OK button.
 */
package com.tms.android.lib;

import android.app.AlertDialog;
import android.content.Context;

import com.tms.android.R;

public class Alert {
    public static void showAlert(String title, String msg, Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context, R.style.McLeod_Dialogs);
        alert.setTitle(title);
        alert.setMessage(msg);

        // EmptyListener does nothing, so pressing OK only closes the dialog.
        alert.setPositiveButton("OK", new EmptyListener());

        AlertDialog ad = alert.create();
        ad.show();
    }
}
