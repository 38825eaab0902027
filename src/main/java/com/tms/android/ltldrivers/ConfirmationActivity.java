package com.tms.android.ltldrivers;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.util.Log;

import com.tms.android.R;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.Util;

import java.io.File;
import java.security.InvalidParameterException;

public class ConfirmationActivity extends LmeDriverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmation, false);

        // On recreation the fragment manager restores the existing fragment, so the fragment is
        // only built and added on first creation.
        if (savedInstanceState == null) {
            // Create a Bundle and notate the current stop or movement
            Bundle arguments = new Bundle();
            arguments.putSerializable("stop", getIntent()
                    .getSerializableExtra("stop"));
            arguments.putSerializable("movement", getIntent()
                    .getSerializableExtra("movement"));
            arguments.putSerializable("order", getIntent()
                    .getSerializableExtra("order"));
            arguments.putBoolean("is_grouped",
                    getIntent().getBooleanExtra("is_grouped", false));
            // A missing confirm_type defaults to UNKNOWN_TYPE, which throws below, so callers must
            // pass START_DELIVERY to SERVICE_FAILURE. Any other value falls through with no title
            // and still reaches the fragment.
            int type = getIntent().getIntExtra("confirm_type", ConfirmationFragment.UNKNOWN_TYPE);

            // Set the action bar title, depending on which action is occurring
            switch (type) {
                case ConfirmationFragment.START_DELIVERY:
                    // Set the title to "Start Delivery"
                    if (getSupportActionBar() != null) {
                        //noinspection ConstantConditions
                        getSupportActionBar().setTitle("Start Delivery");
                    }
                    break;

                case ConfirmationFragment.COMPLETE_DELIVERY:
                    // Set the title to "Complete Delivery"
                    if (getSupportActionBar() != null) {
                        //noinspection ConstantConditions
                        getSupportActionBar().setTitle("Complete Delivery");
                    }
                    break;

                case ConfirmationFragment.COMPLETE_PICKUP:
                    // Set the title to "Complete Pickup"
                    if (getSupportActionBar() != null) {
                        //noinspection ConstantConditions
                        getSupportActionBar().setTitle("Complete Pickup");
                    }
                    break;

                case ConfirmationFragment.SERVICE_FAILURE:
                    // Set the title to "Service Failure"
                    if (getSupportActionBar() != null) {
                        //noinspection ConstantConditions
                        getSupportActionBar().setTitle("Service Failure");
                    }
                    break;

                case ConfirmationFragment.UNKNOWN_TYPE:
                    throw new InvalidParameterException();
            }
            // Stored as a boxed Integer through putSerializable, not through putInt.
            arguments.putSerializable("confirm_type", type);

            // Create a new fragment and give it the previously created bundle as its arguments
            ConfirmationFragment confirmationFragment = new ConfirmationFragment();
            confirmationFragment.setArguments(arguments);

            // Begin a transaction that adds the new fragment to the current view container
            getFragmentManager().beginTransaction()
                    .add(R.id.confirmation_container, confirmationFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy also runs when the activity is recreated after a configuration change, so the
        // images are deleted then too.
        cleanTempImages();
    }

    /**
     * Deletes the temp images of packages (1.jpg through 19.jpg) from the image directory.
     */
    private void cleanTempImages() {
        Log.d(Util.getTag(), "cleanTempImages() called");

        ContextWrapper contextWrapper = new ContextWrapper(this);
        // getDir creates the directory if it is missing, in the app's private storage.
        File directory = contextWrapper.getDir("imageSendDir", Context.MODE_PRIVATE);
        File temp; // Temp folder item
        // Only the fixed names 1.jpg to 19.jpg are checked, and any other file in the directory is
        // left alone.
        for (int i = 19; i > 0; --i) {
            temp = new File(directory, i + ".jpg");
            Log.i(Util.getTag(), "cleanTempImages: checking if [" + temp.getAbsolutePath() +
                    "] exists...");
            if (temp.exists()) {
                Log.e(Util.getTag(), "cleanTempImages: deleting [" + temp.getAbsolutePath() +
                        "].");
                temp.delete();
            }
        }

        Log.d(Util.getTag(), "cleanTempImages() finished.");
    }
}
