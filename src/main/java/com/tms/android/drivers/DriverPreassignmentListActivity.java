/*
 * Shows the current driver's preassigned moves in a list and opens the details of a move when its
 * row is tapped. onCreate sets up the RecyclerView and starts GetPreassignmentsTask, which fetches
 * XML for the current user in the background and parses it into mPreassignments. When that task
 * finishes on the UI thread, it either installs an adapter over that list or signals the
 * empty-list handler. A row click starts GetMoveDetailsTask, which fetches one movement and opens
 * MoveDetailsActivity with it, or shows a toast with the raw response.
 */
package com.tms.android.drivers;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.handlers.EmptyListHandler;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.Preassignment;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowUsers;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.PreassignmentParser;
import com.tms.android.views.DividerItemDecoration;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DriverPreassignmentListActivity extends LmeDriverActivity {

	/**
	 * Area code passed to setContentView on every layout set-up in this screen.
	 */
	private final String functionalArea = "D";
	/**
	 * Replaced wholesale by the background task after a successful parse, and read by
	 * onPostExecute when it decides what to show.
	 */
	private List<Preassignment> mPreassignments = new ArrayList<>();
	/**
	 * Created in onCreate on the main thread and handed to every TmsHttpRequest call made by the
	 * two tasks.
	 */
	private Handler mUIHandler;
	private EmptyListHandler mEmptyListHandler = new EmptyListHandler();

	@BindView(R.id.recyclerView)
	RecyclerView mRecyclerViewPreassignments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.tms.android.R.layout.generic_list, false, functionalArea);
		// Must run before any use of mRecyclerViewPreassignments, which stays null until it is
		// bound here.
		ButterKnife.bind(this);

		mUIHandler = new Handler();

		mRecyclerViewPreassignments.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerViewPreassignments.setHasFixedSize(true);

		DividerItemDecoration itemDecoration = new DividerItemDecoration(
				this, LinearLayoutManager.VERTICAL);
		mRecyclerViewPreassignments.addItemDecoration(itemDecoration);

		// Start the task to get the preassignments
		GetPreassignmentsTask task = new GetPreassignmentsTask();
		// Started only after the list view is configured, because onPostExecute attaches the
		// adapter to it.
		task.execute();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// CLEAR_TOP plus finish() leaves the driver menu as the visible screen instead of whatever
		// was below this activity.
		Intent intent = new Intent(this, DriverMenuActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		this.finish();
	}

	static class PreassignmentAdapter extends RecyclerView.Adapter<PreassignmentAdapter.ViewHolder> {
		private Context mContext;
		/**
		 * Protected so that the anonymous subclass in onPostExecute can look up the tapped item.
		 */
		protected List<Preassignment> mPreassignmentList;

		public PreassignmentAdapter(Context context, List<Preassignment> preassignmentList) {
			mContext = context;
			mPreassignmentList = preassignmentList;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflate the layout view and wrap it in the ViewHolder
			View view = LayoutInflater.from(parent.getContext()).inflate(com.tms.android.R.layout.driver_preas_listrow, parent, false);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int i) {
			Preassignment preassignment = mPreassignmentList.get(i);
			holder.mTvMoveId.setText(preassignment.getOrderId());
			holder.mTvSchedArrival.setText(preassignment.getScheduledArrival());
			holder.mTvSchedDelivery.setText(preassignment.getScheduledDelivery());
			holder.mTvTractorId.setText(preassignment.getTractorId());
			holder.mTvTrailerId.setText(preassignment.getTrailerId());
			// Distances go through setDecimalData, so a null value leaves the view's current text
			// untouched.
			setDecimalData(holder.mTvLoadedDistance, preassignment.getLoadedDistance());
			setDecimalData(holder.mTvEmptyDistance, preassignment.getEmptyDistance());
			holder.mTvOrigin.setText(preassignment.getOriginCityStateZip());
			holder.mTvDestination.setText(preassignment.getDestCityStateZip());
		}

		/**
		 * A value equal to -1 shows the error string. compareTo is used so that -1.00 also
		 * matches, because it ignores scale where equals would not. Any other value is printed
		 * with %f in the default locale; for example, 12.5 becomes "12.500000" under an English
		 * locale. Any exception is only logged.
		 */
		private void setDecimalData(TextView textView, BigDecimal decimal) {
			if (decimal == null) return;

			try {
				if (decimal.compareTo(new BigDecimal(-1)) == 0) {
					textView.setText(com.tms.android.R.string.error);
				} else {
					textView.setText(String.format(Locale.getDefault(), "%f", decimal));
				}
			}
			catch (Exception e) {
				Log.i(Util.getTag(mContext), e.getMessage());
			}
		}

		@Override
		public int getItemCount() {
			return mPreassignmentList.size();
		}

		/**
		 * Its constructor binds the nine TextViews through the matching ViewBinding class, so each
		 * field is set before onBindViewHolder uses it.
		 */
		public static class ViewHolder extends RecyclerView.ViewHolder {

			@BindView(com.tms.android.R.id.moveId)
			TextView mTvMoveId;
			@BindView(com.tms.android.R.id.scheduledArrival)
			TextView mTvSchedArrival;
			@BindView(com.tms.android.R.id.scheduledDelivery)
			TextView mTvSchedDelivery;
			@BindView(R.id.tractorId)
			TextView mTvTractorId;
			@BindView(R.id.trailerId)
			TextView mTvTrailerId;
			@BindView(com.tms.android.R.id.loadedDistance)
			TextView mTvLoadedDistance;
			@BindView(com.tms.android.R.id.emptyDistance)
			TextView mTvEmptyDistance;
			@BindView(com.tms.android.R.id.origin)
			TextView mTvOrigin;
			@BindView(com.tms.android.R.id.destination)
			TextView mTvDestination;

			public ViewHolder(View v) {
				super(v);
				ButterKnife.bind(this, v);
			}

		}

	}

	/**
	 * Returns true only when a non-empty XML response was parsed. A false result or an empty list
	 * both lead to the empty-list message.
	 */
	private class GetPreassignmentsTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// mProgressBar is inherited from the parent activity; it is shown here and hidden
			// again in onPostExecute.
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Void... strings) {

			// Builds the path from the current user's type master code, so a code of D1 gives
			// "/drivers/D1/preassignments".
			String endPoint = "/drivers/" + RowUsers.getCurrentUser().getTypeMasterCode() + "/preassignments";
			String response = TmsHttpRequest.getWithCaching(getApplicationContext(), mUIHandler, endPoint, null);

			if (Util.isEmptyString(response)) {
				return false;
			} else {
				// Only a response that starts with an XML declaration is parsed; any other
				// non-empty body counts as a failure.
				if (response.startsWith("<?xml")) {
					PreassignmentParser parser = new PreassignmentParser();
					mPreassignments = parser.parseDataSet(response);
				} else {
					return false;
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {

			mProgressBar.setVisibility(View.GONE);
			if (success && mPreassignments.size() > 0) {
				// The anonymous subclass keeps the base binding and adds a click listener each
				// time a row is bound.
				PreassignmentAdapter adapter = new PreassignmentAdapter(DriverPreassignmentListActivity.this, mPreassignments) {
					@Override
					public void onBindViewHolder(ViewHolder viewHolder, int i) {
						super.onBindViewHolder(viewHolder, i);

						viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GetMoveDetailsTask task = new GetMoveDetailsTask();
								// Reads getAdapterPosition() when the click happens rather than
								// capturing i, so the tap maps to the row's current position.
								task.execute(mPreassignmentList.get(viewHolder.getAdapterPosition()).getMoveId());
							}
						});
					}
				};
				mRecyclerViewPreassignments.setAdapter(adapter);
			} else {
				// No records found, or the request failed.
				mEmptyListHandler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Takes a move id as its single argument and returns the first parsed movement, or null on any
	 * failure.
	 */
	private class GetMoveDetailsTask extends AsyncTask<String, Void, RowMovement> {

		private String mResponse;

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected RowMovement doInBackground(String... strings) {

			String endPoint = "/movements/" + strings[0];
			String response = TmsHttpRequest.getWithCaching(getApplicationContext(), mUIHandler, endPoint, null);

			if (!Util.isEmptyString(response) && response.startsWith("<?xml")) {
				MovementParser parser = new MovementParser(MovementParser.MOVEMENT_DETAIL);
				List<RowMovement> movements = parser.parseDataSet(response);
				// Only the first movement is used; an XML response that parses to an empty list
				// falls through to the failure path.
				if (!movements.isEmpty()) {
					return movements.get(0);
				}
			}

			// Kept only on the failure path, so that onPostExecute can append the raw server
			// response to the toast.
			mResponse = response;
			return null;
		}

		@Override
		protected void onPostExecute(RowMovement movement) {

			mProgressBar.setVisibility(View.GONE);
			if (movement != null) {
				// The movement is passed whole as the "movement" extra for MoveDetailsActivity.
				Intent intent = new Intent(getApplicationContext(), MoveDetailsActivity.class);
				intent.putExtra("movement", movement);
				startActivity(intent);
			} else {
				Toast.makeText(DriverPreassignmentListActivity.this, "Unable to get move details. " + mResponse, Toast.LENGTH_LONG).show();
			}
		}
	}

}
