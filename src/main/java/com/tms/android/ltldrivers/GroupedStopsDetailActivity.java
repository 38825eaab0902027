package com.tms.android.ltldrivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.drivers.LmeDriverActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;

public class GroupedStopsDetailActivity extends LmeDriverActivity {

    // The movement that the grouped stops belong to
    private RowMovement mRowMovement;

    // The instance of the underlying GroupedStopsDetailFragment this Activity wraps
    private GroupedStopsDetailFragment mFragment = new GroupedStopsDetailFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(Util.getTag(), "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouped_stops_detail, false);

        // Without a movement extra, the title uses the current movement, but no movement is
        // passed to the fragment.
        if (getIntent().hasExtra("movement")) {
            mRowMovement = (RowMovement) getIntent().getSerializableExtra("movement");
        } else {
            mRowMovement = Utility.getCurrentMovement(this);
        }
        setTitle();

        // The fragment and its arguments are set up only on first creation; afterwards the
        // restored fragment is reused.
        if (savedInstanceState == null) {
            // Create a new Bundle and notate the information needed to be parsed in the fragment
            Bundle arguments = new Bundle();
            // Extras are copied only when present, so the fragment can tell a missing value from
            // its default.
            if (getIntent().hasExtra("position")) {
                arguments.putInt("position",
                        getIntent().getIntExtra("position", 0));
            }
            if (getIntent().hasExtra("position_offers")) {
                arguments.putInt("position_offers",
                        getIntent().getIntExtra("position_offers", 0));
            }
            if (getIntent().hasExtra("is_offers")) {
                arguments.putBoolean("is_offers",
                        getIntent().getBooleanExtra("is_offers", false));
            }
            if (getIntent().hasExtra("movement")) {
                arguments.putSerializable("movement", mRowMovement);
            }
            if (getIntent().hasExtra("calledFromMyLoads")) {
                arguments.putBoolean("calledFromMyLoads",
                        getIntent().getBooleanExtra("calledFromMyLoads", false));
            }

            // Dump the Bundle
            Log.d(Util.getTag(), "onCreate: bundle to send to fragment:");
            Util.dumpIntent(new Intent().putExtras(arguments));

            // Give the fragment the previously created Bundle as its arguments
            mFragment.setArguments(arguments);

            // Begin a transaction that adds the created fragment to the view container
            getFragmentManager().beginTransaction()
                    .add(R.id.grouped_stops_detail_container, mFragment)
                    .commit();
        } else {
            // Reuse the fragment restored by the FragmentManager
            mFragment = (GroupedStopsDetailFragment) getFragmentManager()
                    .findFragmentById(R.id.grouped_stops_detail_container);
        }

        // Initialize the Broadcast Receiver
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(Util.getTag(), "GroupedStopsDetailActivity: Received broadcast of intent "
                        + intent.getAction());

                // Replay the transaction log to reflect any completed stops that occurred during
                // this Activity
                Utility.replayTransactionLog(context);

                // Unless a non-current movement is shown, follow the current movement to reflect
                // any completion.
                if (mRowMovement == null || mRowMovement.isCurrent()) {
                    mRowMovement = Utility.getCurrentMovement(GroupedStopsDetailActivity.this);
                }
                setTitle();
                mFragment.setRowMovement(mRowMovement);
                // The transaction log is replayed before getCurrentMovement is called, so the
                // adapter is refreshed from the updated movement.
                mFragment.refreshAdapter();
            }
        };
    }

    @Override
    public void onResume() {
        Log.d(Util.getTag(), "onResume() called");
        super.onResume();
        // Refreshes on every resume, not only after a broadcast.
        mFragment.refreshAdapter();
    }

    private void setTitle() {
        Log.d(Util.getTag(), "setTitle() called");
        // The title is the movement's manifest id. It is left unchanged when there is no action
        // bar or no movement.
        if (getSupportActionBar() != null && mRowMovement != null) {
            //noinspection ConstantConditions
            getSupportActionBar().setTitle(mRowMovement.getManifestId());
        }
    }
}
