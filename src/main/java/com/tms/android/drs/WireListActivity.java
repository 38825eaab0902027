/*
 * Shows the wires recorded for one move, fetched from the server, and lets the user add a new one.
 * onCreate reads the move from the launching intent and starts queryForWires. That method fetches
 * and parses rows on a worker thread, sums their check amounts, then posts the adapter and the
 * total back to the main thread through the shared static handler. Tapping a row opens
 * WireViewActivity. The menu's create item opens WireSendActivity, and an OK result from it shows
 * a toast and repeats the query. mWires, mWireAdapter and mProgressDialog are written on the
 * worker thread and read by the posted runnables.
 */
package com.tms.android.drs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.WireParser;
import com.tms.android.views.DividerItemDecoration;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class WireListActivity extends LmeUserActivity {
	/**
	 * Request codes for generating result intents.
	 */
	static final int REQUEST_CREATE_WIRE		= 0;
	
	@BindView(R.id.wiresList)
	RecyclerView mRecyclerViewWires;
	
	@BindView(R.id.totalWires)
	TextView tvTotalWires;
	
	/**
	 * Handler for updating the UI on the main thread.
	 */
	public static Handler mUIHandler;
	
	private ProgressDialog mProgressDialog;
	
	private RowMovement mRowMovement;
	/**
	 * Each query replaces this list rather than appending to it, so a refresh shows only the
	 * latest server result.
	 */
	private List<TableRow> mWires = new ArrayList<>();
	private WireAdapter mWireAdapter;
	private EmptyListHandler mEmptyListHandler;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_wire_list, false);
        ButterKnife.bind(this);
        
        
        // Created on the main thread, so runnables posted to it run on the UI thread. Because it
        // is static, it is made only once and later instances reuse it.
        if(mUIHandler == null) mUIHandler = new Handler();
        mEmptyListHandler = new EmptyListHandler();
        mRecyclerViewWires.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewWires.setHasFixedSize(true);
        
        DividerItemDecoration decoration = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewWires.addItemDecoration(decoration);
        
		// Precondition: the launching intent carries a RowMovement under "move", and its "id"
		// drives the query.
		mRowMovement = (RowMovement) getIntent().getSerializableExtra("move");
		
		queryForWires(mRowMovement.getString("id"), mRecyclerViewWires, tvTotalWires);
	}
    
	/**
	 * Query remote server for wires on the move provided.
	 * 
	 * @param movementId		Move ID to query for.
	 * @param recyclerViewWires  RecyclerView to write results to.
	 * @param txtWireTotals	TextView to write total results.
	 */
	private void queryForWires(final String movementId, final RecyclerView recyclerViewWires, final TextView txtWireTotals) {
		// Indeterminate dialog shown before the thread starts. dismissPDRunnable closes it at the
		// end of the worker.
		mProgressDialog = ProgressDialog.show(this, "", "Getting previous wires for this order", true);
		new Thread() {
			public void run() {
				// Gives the worker thread a Looper of its own.
				Looper.prepare();
				
				String moveIdEncoded;
				try {
					// The move ID is placed in a URL path, so it is percent-encoded. If encoding
					// throws, the raw ID is used instead.
					moveIdEncoded = URLEncoder.encode(movementId, "UTF-8");
				} catch (Exception ignored) {
					moveIdEncoded = movementId;
				}
				
				// Send GET request and parse result
				HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(), "/wires/move/" + moveIdEncoded, null);
				// An empty body skips parsing and all UI updates, so the previous list and total
				// stay on screen. The dialog is still dismissed below.
				if(!httpRequest.isBodyEmpty())
				{					
					WireParser parser = new WireParser();								
					mWires = parser.parseDataSet(httpRequest.body());

					final String currencyCode;
					// Rows without a check_amount key add nothing. Example: amounts 100.00 and
					// 50.25 plus one row lacking the key give a total of 150.25 across three rows.
					BigDecimal totalWires = new BigDecimal(0.0);
					
					if(mWires.size() > 0) {
						for(TableRow row : mWires) {
							if(row.containsKey("check_amount"))
								totalWires = totalWires.add(row.getCurrency("check_amount").getValue());
						}
						
						// The first row's currency labels the whole total. An empty result falls
						// back to USD with a zero total.
						currencyCode = mWires.get(0).getCurrency("check_amount").getCurrencyCode();
					}
					else {
						currencyCode = "USD";
					}
					
					mWireAdapter = new WireAdapter(WireListActivity.this, mWires, mRowMovement);
					
					final String formattedTotal = DataFormatter.getCurrencyDisplayAmount(getApplicationContext(), totalWires, currencyCode);
					
					// Update the UI with gathered data
					mUIHandler.post(new Runnable() {
						@Override
						public void run() {
							// Shows both the row count and the formatted sum, for example 3 and
							// 150.25 from the example above.
							txtWireTotals.setText(getString(R.string.wires_total, mWires.size(), formattedTotal));
							recyclerViewWires.setAdapter(mWireAdapter);
							
							if(mWires.size() == 0) {
								// An empty result also sends message 0 to mEmptyListHandler.
								mEmptyListHandler.sendEmptyMessage(0);
							}
						}
					});
				}
				
				// Posted whether or not a body came back, so the dialog closes on either path.
				mUIHandler.post(dismissPDRunnable);
			}
		}.start();
	}
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.wire_list, menu);
        
        
		// The create group is hidden when the service version is below 5, when the metadata check
		// for the add action fails, or when xfer2settle_date is already set on the move.
		if(ContextWrapper.SERVICE_VERSION < 5 || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.dsp.EntryWire", "toolbar:addAction") || !moveOkToSendWire()) {
			menu.setGroupVisible(R.id.menuGroup_wire_list_5, false);
		}
		
        return true;
    }
	
	/**
	 * Determine if the column {@code xfer2settle_date} on the move is empty.
	 * 
	 * @return True if {@code xfer2settle_date} is empty.
	 */
	private boolean moveOkToSendWire() {
		// Once the move has an xfer2settle_date, no new wire is offered.
		return Util.isEmptyString(mRowMovement.getString("xfer2settle_date"));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Bundle extras = getIntent().getExtras();
		// The move is read again from the launching intent's extras, which is the same source
		// mRowMovement came from.
		RowMovement rowMovement = (RowMovement) extras.getSerializable("move");
		
		if(item.getItemId() == R.id.menu_create_wire) {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), WireSendActivity.class);
					intent.putExtra("move", rowMovement);
					// The request code routes the result back to onActivityResult.
					startActivityForResult(intent, REQUEST_CREATE_WIRE);
		}
		// Returns true for every item, so the superclass never handles menu selections here.
		return true;
	}
	
	/**
	 * Entry method for receiving result intents from Activities started
	 * from this Activity.
	 * 
	 * @param requestCode	Integer respresenting the calling Activity.
	 * @param resultCode	Integer respresenting the result from the calling Activity.
	 * @param data			Intent data sent from the calling Activity.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
				// Any RESULT_OK, whatever the request code, shows the returned message and reloads
				// the list so that a newly sent wire appears.
				if(resultCode == RESULT_OK) {
					final String message = data.getStringExtra("message");
					displayMessage(message);
					
					queryForWires(mRowMovement.getString("id"), mRecyclerViewWires, tvTotalWires);
				}
	}
	
	/**
	 * Show a short toast message to the user.
	 * 
	 * @param	message Message to display to user.
	 */
	private void displayMessage(final String message) {
		// Display message after a short delay.
		mUIHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread 500 ms after being posted.
				Toast.makeText(getApplicationContext(), message,Toast.LENGTH_SHORT).show();
			}
		}, 500);
	}
	
	/**
	 * Binds wire rows to list rows. It keeps the list it was given, so each query builds a new
	 * adapter rather than changing this one.
	 */
	static class WireAdapter extends RecyclerView.Adapter<WireAdapter.ViewHolder> {
		private Context mContext;
		private List<TableRow> mWires;
		private RowMovement mMovement;
		
		public WireAdapter(Context context, List<TableRow> wires, RowMovement rowMovement) {
			mContext = context;
			mWires = wires;
			mMovement = rowMovement;
		}
		
		@Override
		public int getItemCount() {
			return mWires.size();
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.wire_listrow, parent, false);
			
			return new ViewHolder(view);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {			
			// Values are copied straight from the TableRow into the holder's TextViews, and the
			// date is formatted by getDateTimeAsString.
			TableRow wire = mWires.get(position);
			
			holder.tvMoveId.setText(wire.getString("movement_id"));
			holder.tvEnteredByDate.setText(wire.getDateTimeAsString("trans_date_time"));
			holder.tvDriverId.setText(wire.getString("driver_id"));
			holder.tvPayeeId.setText(wire.getString("payee_id"));
			holder.tvAmount.setText(wire.getCurrency("check_amount").getDisplayAmount());
			holder.tvOrderId.setText(wire.getString("order_id"));
			
			// A listener is set on every bind, replacing the one left from the row's previous
			// position, so a tap opens the wire currently shown.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WireViewActivity.class);
                    intent.putExtra("wire", wire);
                    intent.putExtra("move", mMovement);
                    
					mContext.startActivity(intent);
				}
			});
		}
		
		/**
		 * ButterKnife looks up the views once per inflated row, and they are reused as the
		 * RecyclerView recycles the row.
		 */
		public static class ViewHolder extends RecyclerView.ViewHolder {
			@BindView(R.id.moveId)
			TextView tvMoveId;
			
			@BindView(R.id.enteredDate)
			TextView tvEnteredByDate;
			
			@BindView(com.tms.android.mcleod2015.R.id.driverId)
			TextView tvDriverId;
			
			@BindView(R.id.amount)
			TextView tvAmount;
			
			@BindView(com.tms.android.mcleod2015.R.id.orderId)
			TextView tvOrderId;
			
			@BindView(R.id.payee)
			TextView tvPayeeId;
			
			public ViewHolder(View itemView) {
				super(itemView);
				ButterKnife.bind(this, itemView);
			}
		}
	}

    /**
     * Shared by every query. It dismisses whichever dialog mProgressDialog holds at the moment it
     * runs.
     */
    private Runnable dismissPDRunnable = new Runnable() {
		@Override
		public void run() {
			mProgressDialog.dismiss();
		}
    };
}
