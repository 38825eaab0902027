package com.tms.android.general;

import android.app.Dialog;
import android.app.DialogFragment;
import android.view.KeyEvent;

/**
 * DialogFragment that hands the back key to onBackButtonPressed instead of cancelling the dialog.
 */
public abstract class BackableDialogFragment extends DialogFragment {

    /**
     * Called once per back press, when the key is released.
     */
    public abstract void onBackButtonPressed();

    @Override
    public void onStart() {
        super.onStart();

        // The dialog exists once onStart runs. Only the key-up is taken, so each press acts once;
        // the key-down passes through.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setOnKeyListener((d, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    onBackButtonPressed();
                    return true;
                }
                return false;
            });
        }
    }
}
