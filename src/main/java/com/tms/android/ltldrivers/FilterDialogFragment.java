package com.tms.android.ltldrivers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.views.YesNoToggle;

/**
 * Dialog that edits the show-cleared-stops and group-stops preferences and tells the host activity
 * when they are saved.
 */
public class FilterDialogFragment extends DialogFragment {

    /**
     * Listener for the FilterDialogFragment that handles the click of one of the two buttons, and
     * updating the preference being changed.
     */
    public interface FilterDialogListener {
        void onDialogOptionSelected();
    }

    // Use this instance of the interface to deliver action events
    private FilterDialogListener mListener;

    // Override the Fragment.onAttach() method to instantiate the FilterDialogListener
    @Override
    public void onAttach(Activity activity) {
        // The host activity must implement FilterDialogListener, or attaching fails with a
        // ClassCastException.
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the FilterDialogListener so we can send events to the host
            mListener = (FilterDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + "must implement FilterDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);

        // Create the dialog box and bind the UI components
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View rootView = inflater.inflate(R.layout.dialog_filter_assignments, null);
        builder.setView(rootView);

        // Bind "Show cleared stops" toggle
        YesNoToggle isShowClearedToggle = (YesNoToggle) rootView.findViewById(R.id.isShowCleared);
        YesNoToggle isNotShowClearedToggle =
                (YesNoToggle) rootView.findViewById(R.id.isNotShowCleared);
        // Only the first toggle of each pair is initialised and read back; its companion is linked
        // to it here.
        isShowClearedToggle.addCompanionToggle(isNotShowClearedToggle);

        // Bind "Group stops" toggle
        YesNoToggle isGroupStopsToggle = (YesNoToggle) rootView.findViewById(R.id.isGroupStops);
        YesNoToggle isNotGroupStopsToggle = (YesNoToggle) rootView.findViewById(R.id.isNotGroupStops);
        isGroupStopsToggle.addCompanionToggle(isNotGroupStopsToggle);

        final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Set the "Show cleared stops" and "Group stops" toggles to their current preferences.
        isShowClearedToggle.setChecked(Utility.getLTLShowClearedStops(getActivity()));
        // The initial state comes from Utility, while the save writes the keys pref_clear_stops
        // and pref_group_stops directly.
        isGroupStopsToggle.setChecked(Utility.getLTLGroupStops(getActivity()));

        // Set bindings
        builder.setTitle(R.string.filter_dialog_title)
                .setPositiveButton(R.string.save_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Update the respective preferences, and call the mListener callback
                        SharedPreferences.Editor editor = preferences.edit();
                        // The views are looked up again from rootView; they are the same toggles
                        // bound above.
                        editor.putBoolean(getString(R.string.pref_clear_stops),
                                ((YesNoToggle) rootView.findViewById(R.id.isShowCleared))
                                        .isChecked());
                        editor.putBoolean(getString(R.string.pref_group_stops),
                                ((YesNoToggle) rootView.findViewById(R.id.isGroupStops))
                                        .isChecked());
                        // apply updates the in-memory preferences at once and writes to disk in
                        // the background, so the listener below already sees the new values.
                        editor.apply();
                        mListener.onDialogOptionSelected();
                    }
                })
                .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling saves nothing and does not call the listener.
                        FilterDialogFragment.this.getDialog().cancel();
                    }
                });

        // Return the newly created Dialog.
        return builder.create();
    }
}
