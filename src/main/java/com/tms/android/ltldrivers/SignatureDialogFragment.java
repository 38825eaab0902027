/*
 * Shows a dialog where the user types a name and draws a signature, then passes both to the target
 * fragment through SignatureDialogListener. newInstance stores the header choice in the arguments.
 * onCreateDialog inflates the layout, picks the header text and adds a white Signature view to the
 * sign frame. onStart then replaces the SAVE and CLEAR button handlers so that the dialog stays
 * open until both inputs are filled in. The Signature view held in mSignature is shared by the
 * CLEAR and SAVE handlers, so onCreateDialog must create it before onStart wires those buttons.
 */
package com.tms.android.ltldrivers;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.Signature;

/**
 * A DialogFragment that collects a name and a signature from the user
 */
public class SignatureDialogFragment extends DialogFragment {
    /**
     * Argument keys. The accessorial list key is present only when a non-empty list was passed,
     * and whether it is present decides the header text.
     */
    public static final String ARG_ACCESSORIAL_LIST = "accessorial_list";
    public static final String ARG_SERVICE_FAILURE = "service_failure";

    private static final String LOG_TAG = SignatureDialogFragment.class.getSimpleName();
    @BindView(R.id.tvSignatureHeader) TextView mHeader;
    @BindView(R.id.editName) CustomEdit mName;
    @BindView(R.id.signView) FrameLayout mSignLayout;
    @BindView(R.id.coordinatorLayout) CoordinatorLayout mLayout;

    /**
     * Drawing surface that onCreateDialog creates and places inside mSignLayout. The CLEAR and
     * SAVE handlers both act on this same instance.
     */
    private Signature mSignature;

    public SignatureDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SignatureDialogFragment.
     */
    public static SignatureDialogFragment newInstance(String accessorialList, boolean serviceFailure) {
        SignatureDialogFragment fragment = new SignatureDialogFragment();
        Bundle args = new Bundle();

        // An empty or missing list leaves the key out entirely, so onCreateDialog reads null for
        // it. For example, newInstance("", true) stores only the service-failure flag, and the
        // header is then hidden.
        if(!Util.isEmptyString(accessorialList)) {
            args.putString(ARG_ACCESSORIAL_LIST, accessorialList);
        }

        args.putBoolean(ARG_SERVICE_FAILURE, serviceFailure);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_signature_dialog, null);
        ButterKnife.bind(this, view);
        builder.setView(view);
        builder.setTitle("Accept Signature");

        // Header priority: an accessorial list wins, then a service failure hides the header, and
        // otherwise the good-condition text is shown. Any text that is shown is upper-cased.
        if(getArguments().getString(ARG_ACCESSORIAL_LIST) != null) {
            mHeader.setText(getString(R.string.accessorials_header,
                    getArguments().getString(ARG_ACCESSORIAL_LIST)).toUpperCase());
        } else {
            if(getArguments().getBoolean(ARG_SERVICE_FAILURE, false)) {
                mHeader.setVisibility(View.GONE);
            } else {
                mHeader.setText(getString(R.string.good_condition).toUpperCase());
            }
        }

        // The signature view is sized to wrap its content inside the sign frame and gets a white
        // background so strokes are drawn on white.
        mSignature = new Signature(getActivity(), null, mSignLayout, mLayout);
        mSignature.setBackgroundColor(Color.WHITE);
        mSignLayout.addView(mSignature, ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        // The builder needs these listeners to create the SAVE and CLEAR buttons, but an
        // AlertDialog closes itself after such a listener runs. onStart replaces them with View
        // listeners on the real buttons, so a click can leave the dialog open.
        builder.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setNeutralButton("CLEAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // Cancel closes the dialog without calling the listener, so the target fragment receives
        // nothing.
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The buttons exist only after super.onStart has shown the dialog, so this wiring must
        // come after that call.
        AlertDialog dialog = (AlertDialog) getDialog();
        if(dialog != null) {

            Button clearButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing only wipes the drawing; the typed name is kept and the dialog stays
                    // open.
                    mSignature.clear();
                }
            });

            Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean dismissDialog = false;

                    // Saving goes ahead only when something was drawn and the name field is
                    // non-empty. Otherwise a toast asks for both and the dialog stays open.
                    if(mSignature.hasDrawing() && mName.getText() != null && !mName.getText().toString().isEmpty()) {
                        // The drawing cache is turned on for the frame before that frame is passed
                        // to Signature.save.
                        mSignLayout.setDrawingCacheEnabled(true);
                        mSignature.save(mSignLayout);
                        dismissDialog = true;

                        // The target fragment must implement SignatureDialogListener. Any other
                        // type throws ClassCastException here, and a missing target fails when the
                        // listener is called.
                        SignatureDialogListener listener = (SignatureDialogListener) getTargetFragment();
                        // The Signature view is detached from the frame before its bitmap is read
                        // and passed on together with the typed name.
                        mSignLayout.removeView(mSignature);
                        listener.onSaveSignatureDialog(
                                mName.getText().toString(),
                                mSignature.getBitmap());

                        if(dismissDialog) {
                            dismiss();
                        }
                    } else {
                        Toast.makeText(getActivity(), "Please fill in both a name and a signature.", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Focus goes to the name field so that, with the soft keyboard requested in
            // onActivityCreated, typing can start at once.
            mName.requestFocus();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks the window to show the soft keyboard when the dialog appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Callback that the target fragment implements to receive the entered name and the drawn
     * signature bitmap after a valid save.
     */
    public interface SignatureDialogListener {
        void onSaveSignatureDialog(String name, Bitmap signature);
    }
}
