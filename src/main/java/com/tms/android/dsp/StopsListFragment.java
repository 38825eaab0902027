/*
 * Lists the stops of the activity's "data" extra through a StopAdapter, falling back to the
 * current movement when that extra is absent. In view mode (2) the list is filled as soon as the
 * view is created; in other modes it stays empty until setupDisplay is called. addStop opens
 * StopActivity with a default new stop. The returned stop is inserted or replaced, the list is
 * sorted and written back into the order held in the host's intent, and then this list and the
 * host's general fragment are redrawn.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.Utility;
import com.tms.android.general.LmeActivity;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.Stoppable;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

public class StopsListFragment extends Fragment {

	@BindView(R.id.recyclerView)							    RecyclerView mRecyclerViewStops;
	/**
	 * Static, so it is shared by all instances; read from the host activity's "mode" extra.
	 */
	static int MODE;

	static final int EDIT_REQUEST = 12; 	// The request code

	private ArrayList<RowStop> mStopArrayList;
	private View mRootView;
	private StopAdapter mStopAdapter;
	private Intent mIntent;
	private FirebaseUtil fireUtil;

	public StopAdapter getStopAdapter() {
		return mStopAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(com.tms.android.R.layout.generic_list, container, false);
		ButterKnife.bind(this, mRootView);

        // Fires the LoadStopsTab event each time the view is created.
        fireUtil = new FirebaseUtil(requireContext());
        fireUtil.fireEvent("LoadStopsTab");

        mRecyclerViewStops.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewStops.setHasFixedSize(true);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerViewStops.addItemDecoration(itemDecoration);

		mIntent = getActivity().getIntent();
		MODE = mIntent.getIntExtra("mode", 2);
		
		if (MODE == 2) {
			setupDisplay();
		}
		
		return mRootView;
	}

	public void setupDisplay() {
		if (!isAdded()) { return; }	// Make sure fragment is attached
		Stoppable data = (Stoppable) getActivity().getIntent().getSerializableExtra("data");

		if (data == null) {	// No data in the intent; fall back to the current movement
			data = Utility.getCurrentMovement(getActivity().getApplicationContext());
		}

        if (data != null) {
            // refreshStops later adds to and sorts this list in place.
            mStopArrayList = (ArrayList<RowStop>) data.getStops();

            try {
                mStopAdapter = new StopAdapter(getActivity(), mStopArrayList, MODE, data);
                mRecyclerViewStops.setAdapter(mStopAdapter);
            } catch (Exception e) {
                Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get stops.");
            }
            mRecyclerViewStops.setAdapter(mStopAdapter);
            if (mStopAdapter != null) {
                mStopAdapter.notifyDataSetChanged();
            }

            Util.updateSearchResultCount((TextView) mRootView.findViewById(R.id.resultsBar), mStopArrayList.size(), "Stop");
            // refresh the activity's second pager as well
            FragmentPagerAdapter pagerAdapter_2 = ((LmeActivity) getActivity()).getPagerAdapter_2();
            if (pagerAdapter_2 != null) {
                pagerAdapter_2.notifyDataSetChanged();
            }
        }

	}

	/**
	 * Needs setupDisplay to have run first, since it reads mStopArrayList.
	 */
	public void addStop() {
		if (!isAdded()) { return; }	// Make sure fragment is attached
		Intent intent = new Intent();
		intent.setClass(getActivity().getApplicationContext(), StopActivity.class);
		// The returned stop is appended at this index (the list size) in refreshStops.
		intent.putExtra("position", mStopArrayList.size());		
		intent.putExtra("mode", 0);
		intent.putExtra("stop", RowStop.getDefaultNewStop());
		startActivityForResult(intent, EDIT_REQUEST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK && requestCode == EDIT_REQUEST) {
			refreshStops(intent);
		}
	}

    /**
     * Example: with three stops, position 3 appends the result and position 1 replaces the second
     * stop. The list is then sorted by RowStop's own ordering, so a new stop may not stay at the
     * end.
     */
    private void refreshStops(Intent intent) {
    	if (!isAdded()) { return; }	// Make sure fragment is attached
		RowStop stop = (RowStop) intent.getSerializableExtra("result");
		int position = intent.getIntExtra("position", 0);
		if (position == mStopArrayList.size()) {
			mStopArrayList.add(stop);
		} else {
			mStopArrayList.set(position, stop);
		}

		Collections.sort(mStopArrayList);

		// Assumes the host is OrderActivity and its "data" extra is a RowOrders. The sorted stops
		// are stored back in the order and in the intent before setupDisplay reads "data" again.
		RowOrders orderRow = (RowOrders) getActivity().getIntent().getSerializableExtra("data");
		orderRow.getChildRows().put("stops", mStopArrayList);
		OrderActivity orderActivity = (OrderActivity) getActivity();
		orderActivity.getIntent().putExtra("data", orderRow);
		// Checked after sorting and only in add mode; it only warns and does not undo the change.
		if (!mStopArrayList.get(mStopArrayList.size() - 1).isDelivery() && MODE == 0) {
			Toast.makeText(getActivity(), "The final stop must be a Delivery.", Toast.LENGTH_SHORT).show();
		}
		setupDisplay();
		// The host's general fragment is redrawn and put into edit mode after the stop list has
		// been refreshed.
		orderActivity.mOrderGeneralFragment.setupDisplay();
		orderActivity.mOrderGeneralFragment.setupEdit();

    }


}
