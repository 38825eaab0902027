/*
 * Shows an order's other charges as a tappable list and lets the user add, edit or delete them
 * through OrderOtherChargeActivity, returning the edited list to the caller. onCreate reads the
 * order and the mode from the intent and binds the order's charge list to a RecyclerView. Taps and
 * the add menu item start the detail screen for a result. onActivityResult applies what comes back
 * to the same list and rebuilds the adapter. The send item or the back button hands the list back
 * unless the mode is 2.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.adapters.SearchListAdapter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowOtherCharge;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class OrderOtherChargeListActivity extends LmeUserActivity {
	// Mode 2 opens the list read-only: no adding, no sending, no result returned
	static int MODE;
	/**
	 * Used both as the request code for every detail screen started here and as the mode value
	 * sent when adding a charge.
	 */
	private static final int ADD_REQUEST = 0;
	public final String functionalArea = "D";
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewCharges;
    private SearchListAdapter mSearchListAdapter;
    /**
     * Filled from the order in onCreate and changed in place by refreshOtherChargesList; the send
     * item and the back button return this same list.
     */
    private List<RowOtherCharge> mOtherChargeList;
    private RowOrders mRowOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.generic_list, false, "D");
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // The intent must carry an "order" extra; with no extras at all, getExtras() returns null
        // and this line throws.
        mRowOrders = (RowOrders) intent.getExtras().getSerializable("order");
        // A missing "mode" extra falls back to 2, the read-only mode.
        MODE = intent.getIntExtra("mode", 2);
        mRecyclerViewCharges.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewCharges.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewCharges.addItemDecoration(dividerItemDecoration);
        mOtherChargeList = mRowOrders.getOtherCharges();
        // The click listener is set on each bind and looks the row up by the holder's current
        // adapter position, so a recycled view opens the charge it now shows.
        mSearchListAdapter = new SearchListAdapter(OrderOtherChargeListActivity.this, mOtherChargeList) {
			@Override
			public void onBindViewHolder(final ViewHolder viewHolder, int i) {
				super.onBindViewHolder(viewHolder, i);
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						adapterOnClick((RowOtherCharge)getList().get(viewHolder.getAdapterPosition()));
					}
				});
			}
        };
        Util.updateSearchResultCount((TextView)findViewById(R.id.resultsBar), mOtherChargeList.size(), "Other Charge");
        mRecyclerViewCharges.setAdapter(mSearchListAdapter);
    }


    private void adapterOnClick(RowOtherCharge rowOrderOtherCharge) {
 	   Intent i = new Intent();
 	   i.setClass(getApplicationContext(), OrderOtherChargeActivity.class);
 	   // The detail screen gets the same mode. It is started for a result, so edits and deletes
 	   // feed changes back here by the row's position.
 	   i.putExtra("mode", MODE);
 	   i.putExtra("order", mRowOrders);
 	   i.putExtra("charge", rowOrderOtherCharge);
 	   // Sent as a string so the detail screen can hand it back unchanged for
 	   // refreshOtherChargesList to parse; indexOf gives the index of the first equal charge.
 	   i.putExtra("position", String.valueOf(mOtherChargeList.indexOf(rowOrderOtherCharge)));
 	   startActivityForResult(i, ADD_REQUEST);
 	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(com.tms.android.R.menu.save_and_add, menu);
		// Add and send are hidden when the intent's mode, defaulting to 2, is 2; every other item
		// stays visible.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem mi = menu.getItem(i);
			int itemId = mi.getItemId();
			if (itemId == com.tms.android.R.id.menu_add) {
				if (getIntent().getIntExtra("mode", 2) == 2)
					mi.setVisible(false);
			} else if (itemId == com.tms.android.R.id.menu_send) {
				if (getIntent().getIntExtra("mode", 2) == 2)
					mi.setVisible(false);
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = getIntent();
		// The add branch passes the order as read from the intent, not mRowOrders.
		RowOrders rowOrders = (RowOrders) i.getSerializableExtra("order");
		int itemId = item.getItemId();
		if (itemId == com.tms.android.R.id.menu_add) {
			i = new Intent();
			i.setClass(getApplicationContext(), OrderOtherChargeActivity.class);
			i.putExtra("order", rowOrders);
			// Adding sends mode 0 and position "new", which refreshOtherChargesList later treats
			// as an append.
			i.putExtra("mode", ADD_REQUEST);
			i.putExtra("position", "new");
			startActivityForResult(i, ADD_REQUEST);
		} else if (itemId == com.tms.android.R.id.menu_send) {
			i = new Intent();
			// The cast needs the list to be an ArrayList at run time; otherwise this line throws
			// ClassCastException.
			i.putExtra("result", (ArrayList<RowOtherCharge>)mOtherChargeList);
			setResult(Activity.RESULT_OK, i);
			finish();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Cancelled results and other request codes leave the list unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ADD_REQUEST) {
				refreshOtherChargesList(intent);
			}
		}
	}

	private void refreshOtherChargesList(Intent intent) {
		String position = intent.getStringExtra("position");
		if (intent.hasExtra("delete")) {
			// intValue() selects remove(int), so the row at that index is dropped rather than an
			// equal object; e.g. position "1" on a three-row list leaves two rows, and the bar
			// then shows 2.
			mOtherChargeList.remove(Integer.valueOf(position).intValue());
		} else {
			RowOtherCharge rowCharge = (RowOtherCharge) intent
					.getSerializableExtra("result");
			// A "new" position appends the returned charge; any other position must parse as an
			// index and replaces the row there, and one that does not parse throws
			// NumberFormatException.
			if ("new".equals(position)) {
				mOtherChargeList.add(rowCharge);
			} else {
				mOtherChargeList.set(Integer.valueOf(position), rowCharge);
			}
		}
		// The old adapter is detached and a new one is built with the same click wiring, so every
		// row and the count redraw from the changed list.
		mRecyclerViewCharges.setAdapter(null);
		mSearchListAdapter = new SearchListAdapter(OrderOtherChargeListActivity.this, mOtherChargeList) {
			@Override
			public void onBindViewHolder(final ViewHolder viewHolder, int i) {
				super.onBindViewHolder(viewHolder, i);
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						adapterOnClick((RowOtherCharge)getList().get(viewHolder.getAdapterPosition()));
					}
				});
			}
		};
		Util.updateSearchResultCount((TextView)findViewById(R.id.resultsBar), mOtherChargeList.size(), "Other Charge");
		mRecyclerViewCharges.setAdapter(mSearchListAdapter);
	}

	@Override
	public void onBackPressed() {
		// Read-only mode closes without setting a result; any other mode sets RESULT_OK with the
		// list before closing.
		if (MODE == 2) {
			super.onBackPressed();
		} else {
			Intent i = new Intent();
			i.putExtra("result", (ArrayList<RowOtherCharge>)mOtherChargeList);
			setResult(Activity.RESULT_OK, i);
			super.onBackPressed();
		}
	}
}
