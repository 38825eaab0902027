/*
 * Hosts a BillOfLadingFragment for the movement, stop and order passed in the launching intent.
 * The intent's values are handed over as fragment arguments only on first creation. After
 * re-creation the restored fragment is looked up instead. Both onResume for a current movement,
 * and any broadcast to the receiver stored in the inherited mBroadcastReceiver field, replay the
 * transaction log. They then push Utility's current movement into the fragment and redraw it.
 */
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

public class BillOfLadingActivity extends LmeDriverActivity {

    private RowMovement mRowMovement;
    /**
     * This eager instance is used only on first creation; after re-creation it is replaced by the
     * restored fragment.
     */
    private BillOfLadingFragment mFragment = new BillOfLadingFragment();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_of_lading, Boolean.FALSE, "D");
        // The fragment is added only on first creation, since after re-creation the fragment
        // manager restores the fragment it already added; mFragment then refers to that one.
        mRowMovement = (RowMovement) getIntent().getSerializableExtra("movement");
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putSerializable("movement", mRowMovement);
            args.putSerializable("stop", getIntent().getSerializableExtra("stop"));
            args.putSerializable("order", getIntent().getSerializableExtra("order"));

            // The title is set only on first creation, inside the same branch that adds the
            // fragment.
            if (getSupportActionBar() != null) getSupportActionBar().setTitle("Order");
            mFragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.bill_of_lading_container, mFragment).commit();
        } else {
            mFragment = (BillOfLadingFragment) getSupportFragmentManager().findFragmentById(R.id.bill_of_lading_container);
        }
        // Unlike onResume, this path replays the log and loads the current movement without
        // checking whether the activity's movement is current.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                Log.d(Util.getTag(), "BillOfLadingActivity received broadcast of intent " + intent.getAction());
                Utility.replayTransactionLog(context);
                mFragment.setRowMovement(Utility.getCurrentMovement(BillOfLadingActivity.this));
                mFragment.refreshAdapter();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(Util.getTag(), "BillOfLadingActivity resuming...");
        // A movement that is not current is left as the fragment already shows it; only the
        // current movement is rebuilt from the replayed transaction log.
        if (mRowMovement != null && mRowMovement.isCurrent()) {
            Utility.replayTransactionLog(this);
            mFragment.setRowMovement(Utility.getCurrentMovement(this));
            mFragment.refreshAdapter();
        }
    }
}
