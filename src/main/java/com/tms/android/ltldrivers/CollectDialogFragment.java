package com.tms.android.ltldrivers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.models.RowDriverStopReport;
import com.tms.android.views.CustomEdit;

/**
 * A simple {@link DialogFragment} used to collect check numbers from the user.
 */
public class CollectDialogFragment extends DialogFragment {

    /**
     * Argument keys shared by newInstance and onCreateDialog. If a key is renamed in only one
     * place, onCreateDialog falls back to its defaults or gets a null stop report.
     */
    public static final String ARG_TYPE = "type";
    public static final String ARG_AMOUNT = "amount";
    public static final String ARG_PAYEE = "payee";
    public static final String ARG_STOP_REPORT = "stop_report";

    /**
     * Create a new instance of the CollectDialogFragment
     *
     * @param stopReport the stopReport containing the selected stop
     * @param type       COD or Collect
     * @param amount     collection amount
     * @param payee      payee name
     * @return the newly created CollectDialogFragment
     */
    public static CollectDialogFragment newInstance(RowDriverStopReport stopReport, int type,
                                                    double amount, String payee) {
        // The values travel in the arguments Bundle, so they are still there when the system
        // recreates the fragment. The stop report must therefore stay Serializable.
        CollectDialogFragment collectDialogFragment = new CollectDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putDouble(ARG_AMOUNT, amount);
        args.putString(ARG_PAYEE, payee);
        args.putSerializable(ARG_STOP_REPORT, stopReport);
        collectDialogFragment.setArguments(args);
        return collectDialogFragment;
    }

    @BindView(R.id.tvPayablesHeader) TextView mPayablesHeader;
    @BindView(R.id.spinPaymentType) Spinner mPaymentType;
    @BindView(R.id.tvCollectLabel) TextView mCollectLabel;
    @BindView(R.id.editCollect) CustomEdit mCollect;

    /**
     * Create a new instance of the AlertDialog for the accessorial type passed in.
     *
     * @param savedInstanceState the bundle containing the saved state, if any
     * @return the newly created Dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments exist only when the fragment is built through newInstance. A fragment made
        // with the bare constructor has none.
        @SuppressWarnings("ConstantConditions") final int type = getArguments().getInt(ARG_TYPE);
        // A missing amount reads as 0.00, and a missing or null payee reads as "UNKNOWN".
        final double amount = getArguments().getDouble(ARG_AMOUNT, 0.00);
        final String payee = getArguments().getString(ARG_PAYEE, "UNKNOWN");
        final RowDriverStopReport stopReport =
                (RowDriverStopReport) getArguments().getSerializable(ARG_STOP_REPORT);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);

        // Bind the UI components and inflate the newly created dialog box
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // Type 16 is COD, type 21 is collect freight
        builder.setTitle(type == 16 ?
                getString(R.string.cod_title) : getString(R.string.collect_freight_title));
        View view = inflater.inflate(R.layout.fragment_collect_dialog, null);
        // Binding must happen before any bound field below is touched, because those fields are
        // null until then.
        ButterKnife.bind(this, view);
        builder.setView(view);
        mPayablesHeader.setText(getString(R.string.payables_header, amount, payee));

        // Add a listener to listen for when the spinner has its selection updated
        mPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Spinner position 2 labels the field "Release #", and every other position labels
                // it "Check #". The saved summary line reuses this label text.
                mCollectLabel.setText(mPaymentType.getSelectedItemPosition() == 2 ?
                        "Release #" : "Check #");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //Do nothing.
            }
        });

        // Set the positive button to save the entered number
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Only a non-empty number is saved. When the field is empty, the stop report keeps
                // its earlier entry. With a type other than 16 or 21, the earlier entry is cleared
                // and nothing new is set. The target fragment must implement
                // CollectDialogListener.
                if (!mCollect.getText().toString().isEmpty()) {
                    final int number;
                    // Text that is not a whole number within int range, for example anything
                    // above 2147483647, is refused.
                    try {
                        number = Integer.parseInt(mCollect.getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "Number is not valid.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    /**
                     * Clear the previous selection if a new selection was made that was valid.
                     * We don't want orphan COD or collect objects when the user changes their mind.
                     */
                    stopReport.clearCOD();

                    // If the user selects COD or Collect, update the stopReport accordingly.
                    if (type == 16) {
                        stopReport.setCOD(mPaymentType.getSelectedItem().toString(), number);
                    } else if (type == 21) {
                        stopReport.setCollectFreight(mPaymentType.getSelectedItem().toString(),
                                number);
                    }

                    // Update the value in the accessorial views list, and dismiss the dialog
                    ((CollectDialogListener) getTargetFragment()).onSaveCollectDialog(type,
                            getString(R.string.payables_item, amount, mCollectLabel.getText(),
                                    number));
                    CollectDialogFragment.this.dismiss();
                } else {
                    Toast.makeText(getActivity(), "Number is required.", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Return the newly created Dialog.
        return builder.create();
    }

    /**
     * Listener for the CollectDialogFragment that handles the click of the positive button and
     * returning the value of text for the confirmation screen.
     */
    public interface CollectDialogListener {
        /**
         * id receives the dialog type (16 or 21), and value receives the formatted payables line.
         */
        void onSaveCollectDialog(int id, String value);
    }
}
