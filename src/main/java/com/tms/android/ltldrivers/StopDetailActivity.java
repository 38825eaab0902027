/*
 * Hosts a StopDetailFragment for one stop. It forwards the stop and movement from the launching
 * intent as fragment arguments and titles the action bar with the stop type description.
 */
package com.tms.android.ltldrivers;

import android.os.Bundle;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.models.RowStop;

/**
 * An activity representing a movement's stop detail screen.
 */
public class StopDetailActivity extends LmeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_detail, false);
        // On recreation the fragment manager restores the existing fragment with its arguments, so
        // adding it only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {
            // Create the detail fragment based on the stop clicked and add it to the frag view.
            Bundle arguments = new Bundle();
            // The intent must carry a stop, because its type description is read for the title
            // below.
            RowStop stop = (RowStop)getIntent().getSerializableExtra(StopDetailFragment.STOP);
            arguments.putSerializable(StopDetailFragment.STOP, stop);
            arguments.putSerializable(StopDetailFragment.MOVEMENT, getIntent().getSerializableExtra(StopDetailFragment.MOVEMENT));

            if(getSupportActionBar()!= null) {
                getSupportActionBar().setTitle(stop.getStopTypeDescription());
            }

            StopDetailFragment fragment = new StopDetailFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction()
                    .add(R.id.stop_detail_container, fragment)
                    .commit();
        }
    }
}
