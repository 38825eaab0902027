/*
 * Shows the stops of a move passed in the starting Intent, without its first stop, as a vertical
 * list. onCreate loads the layout, binds the toolbar and RecyclerView, and sets up a linear layout
 * manager with divider lines. It then reads the "move" extra, takes its stops, removes the first
 * one and hands the rest to a StopAdapter in mode 0.
 */
package com.tms.android.dsp;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowStop;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;

public class SplitStopSelectionActivity extends LmeActivity {
    public final String functionalArea = "D";
    @BindView(R.id.toolbar)      Toolbar      mToolbar;
    @BindView(R.id.recyclerViewStops)   RecyclerView mRecyclerViewStops;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_split_stop_selection, false, "D");
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);

        //setup the recyclerview
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerViewStops.setLayoutManager(layoutManager);
        mRecyclerViewStops.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewStops.addItemDecoration(dividerItemDecoration);
        // The "move" extra must be present and getStops must return an ArrayList, or the cast or
        // the call fails here.
        ArrayList<RowStop> stopList = (ArrayList<RowStop>) ((RowMovement)getIntent().getSerializableExtra("move")).getStops();
        // Removes the first stop from the list before display; a move with no stops would make
        // this throw IndexOutOfBoundsException.
        stopList.remove(0);

        //setup the adapter
        StopAdapter adapter = new StopAdapter(this, stopList, 0);
        mRecyclerViewStops.setAdapter(adapter);
    }
}
