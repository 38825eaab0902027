/*
 * Shows one offered load (a movement passed in the "data" extra) in two tabs, details and stops,
 * and lets the driver decline or request it from the options menu. Each action runs as an
 * AsyncTask: a progress dialog on the UI thread, a POST to the movement's offer endpoint in the
 * background, then a result dialog. A successful decline returns to the matched-assignments list
 * with the declined id and the next offered load parsed from the response. A successful request
 * returns to the driver menu and can open the dialer with the load's call-in number. The static
 * mIsAdhocSearch flag, set from the "adhoc" extra, hides Decline and adds extra pay fields to the
 * request.
 */
package com.tms.android.drivers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowDispatchControl;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.OneRingParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatchedLoadActivity extends LmeDriverActivity  {
	private final String functionalArea = "D";

	/**
	 * Static, so the value from the most recently created instance is shared by all instances and
	 * both tasks.
	 */
	public static boolean mIsAdhocSearch;

	private RowMovement mRowMovement;
	/**
	 * First order on the movement, kept only to name the load in a decline error message; stays
	 * null when the movement has no orders.
	 */
	private RowOrders mRowOrdersFirst;
	
	private ViewPagerAdapter mViewPagerAdapter;

	private MatchedLoadDetailsFragment mDetailsFragment;
	private MatchedLoadStopsFragment mStopsFragment;

	@BindView(R.id.view_pager) ViewPager mViewPager;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Layout is set with tabs enabled before ButterKnife binds mViewPager, since the bound
		// view must already be inflated.
		setContentView(com.tms.android.R.layout.activity_view_pager, true, this.functionalArea);
		ButterKnife.bind(this);

		mRowMovement = (RowMovement)this.getIntent().getSerializableExtra("data");

		if (this.getIntent().hasExtra("adhoc")) {
			// Any launch without the extra resets the shared flag to false, so a previous ad hoc
			// search does not carry over.
			mIsAdhocSearch = this.getIntent().getBooleanExtra("adhoc", false);
		} else {
			mIsAdhocSearch = false;
		}

		if (mRowMovement != null) {
			setTitle("Load "+mRowMovement.getManifestOrOrderId());
			List<RowOrders> rowOrders = mRowMovement.getOrders();
			if (rowOrders != null && rowOrders.size() > 0) {
				mRowOrdersFirst = rowOrders.get(0);
			}
		}

		// Tabs are wired after the adapter is set, so the tab titles come from the adapter's two
		// fragment titles.
		setupViewPager(mViewPager);

		mTabLayout.setupWithViewPager(mViewPager);
	}

	private void setupViewPager(ViewPager viewPager) {
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

		mDetailsFragment = MatchedLoadDetailsFragment.newInstance(mRowMovement);
		mViewPagerAdapter.addFragment(mDetailsFragment, getString(com.tms.android.R.string.matched_load_details_title));

		mStopsFragment = MatchedLoadStopsFragment.newInstance(mRowMovement);
		mViewPagerAdapter.addFragment(mStopsFragment, getString(com.tms.android.R.string.matched_load_stops_title));

		viewPager.setAdapter(mViewPagerAdapter);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.tms.android.R.menu.matched_load, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == com.tms.android.R.id.menu_decline) {
                // Ad hoc results cannot be declined, so the Decline item is hidden; Request always
                // stays visible.
                if (mIsAdhocSearch) {
                    item.setVisible(false);
                }
            }
        }

	    return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == com.tms.android.R.id.menu_decline) {
            this.declineLoad();
        } else if (itemId == com.tms.android.R.id.menu_request) {
            this.requestLoad();
        }

	    return true;
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
 
	@Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		if (this.mRowMovement != null) {
            outState.putSerializable("matchedLoad", this.mRowMovement);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate has already read the intent, so the saved movement is only used
		// when the intent supplied none.
		if (this.mRowMovement == null && savedInstanceState.containsKey("matchedLoad")) {
            this.mRowMovement = (RowMovement)savedInstanceState.getSerializable("matchedLoad");
		}
	}

	/**
	 * Colors a stop by its movement_sequence out of the list size: sequence 1 is green, the last
	 * is the fixed blue, and others are interpolated. With 4 entries, sequence 2 gives fraction
	 * 0.5, a hue halfway between the two; the result is an ARGB string such as "#ff00ff00" for
	 * green.
	 */
	protected static String getStopColor(List orders, RowStop stop) {
		int colorStart = Color.GREEN;
		int colorEnd = 0xFF007AFF;

		int sequence = stop.getInt("movement_sequence", 0);
		int count = orders.size();
		float fraction = 0;
		int color;

		if (sequence == 1) {
			color = colorStart;

		} else if (sequence == orders.size()) {
			color = colorEnd;

		} else {
			// Colors run from green to blue
			fraction = (float)sequence / (float)count;
			color = interpolateHSVColor(colorStart, colorEnd, fraction);
		}

		return "#"+Integer.toHexString(color);
	}

	private static int interpolateHSVColor(int a, int b, float fraction) {
	    // The fraction is clamped to 0..1, and hue, saturation and value are each blended
	    // linearly; alpha is not carried over, so the result is always opaque.
	    fraction = Math.min(1f, Math.max(0f, fraction));
	    final float[] hsva = new float[3], hsvb = new float[3], hsv = new float[3];
	    Color.colorToHSV(a, hsva);
	    Color.colorToHSV(b, hsvb);
	    for (int i = 0; i < 3; i++) {
	        hsv[i] = hsva[i] + (hsvb[i] - hsva[i]) * fraction;
	    }
	    return Color.HSVToColor(hsv);
	}

	private void declineLoad() {
		new DeclineLoadTask().execute();
	}

    private class DeclineLoadTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mProgressDialog;
		private String mResponseBody;
		private RowMovement mNewOfferedLoad;

		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(MatchedLoadActivity.this, "", "Declining load...");
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean success = false;
			HttpRequest httpRequest = null;

			try {
				String url = null;
				Map<String, String> params = null;

				// Both the URL and the session id come from the movement's own fields, so the
				// decline applies to the exact offer being shown.
				url = "/movements/"+MatchedLoadActivity.this.mRowMovement.getString("id")+"/declineOffer";

				params = new HashMap<String, String>();
				params.put("driverId", RowUsers.getCurrentUser().getString("type_number"));
				params.put("sessionId", MatchedLoadActivity.this.mRowMovement.getString("__sessionId"));

				httpRequest = TmsHttpRequest.post(getApplicationContext(), url, params, null);
				this.mResponseBody = httpRequest.body();

				// Success needs a non-empty body, a status below 400 and at least one parsed
				// movement; an empty parse result throws inside the try and counts as failure.
				if (!Util.isEmptyString(this.mResponseBody)) {
					if (httpRequest.code() < 400) {
						this.mNewOfferedLoad = (RowMovement) new OneRingParser().parseDataSet(this.mResponseBody, RowMovement.class).get(0);

						success = true;
					}
				}

			} catch (Exception e) {
				Log.e(Util.getTag(), "Error declining load.", e);
			}
			return success;
		}

		protected void onPostExecute(Boolean success) {
			mProgressDialog.dismiss();

			if (success) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(MatchedLoadActivity.this);
				alertDialog.setTitle("Success");
				alertDialog.setMessage("Load declined successfully.  Be sure to check again for new loads.");
				alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), DriverMyMatchedAssignmentsActivity.class);
							// FLAG_ACTIVITY_CLEAR_TOP returns to an existing assignments screen,
							// which receives the declined id and the replacement offer.
							intent.putExtra("declinedLoadId", MatchedLoadActivity.this.mRowMovement.getId());
							intent.putExtra("newOfferedLoad", DeclineLoadTask.this.mNewOfferedLoad);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivity(intent);
						}
				});
				alertDialog.show();
			} else {
				// With a first order the message becomes "Unable to decline load 123.\n" followed
				// by any server response body.
				String message = "Unable to decline load.";
				if (MatchedLoadActivity.this.mRowOrdersFirst != null) {
					message = "Unable to decline load "
							+ MatchedLoadActivity.this.mRowOrdersFirst.getString("id")
							+ ".\n";
				}
				if (!Util.isEmptyString(this.mResponseBody)) {
					message += this.mResponseBody;
				}

				Util.showDialogError(MatchedLoadActivity.this, message);
			}
		}
    }

	private void requestLoad() {
		// Accept mode defaults to "C" when no dispatch-control row exists or it has no load_accept
		// value.
		TableRow rowDispatchControl = RowDispatchControl.getInstance();

		String acceptLoad = "C";
		if (rowDispatchControl != null) {
			acceptLoad = rowDispatchControl.getString("load_accept", "C");
		}

		// The call-in number is read now on the UI thread and passed into the task, which decides
		// after success whether to offer a call.
		String callInNumber = this.mRowMovement != null ? this.mRowMovement.getString("__callInPhoneNumber") : null;

		new RequestLoadTask(acceptLoad, callInNumber).execute();
	}

    private class RequestLoadTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog mProgressDialog;
		private String responseBody;
		private String acceptLoad;
		private String callInNumber;

		public RequestLoadTask(String acceptLoad, String callInNumber) {
			this.acceptLoad = acceptLoad;
			this.callInNumber = callInNumber;
		}

		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(MatchedLoadActivity.this, "", "Requesting load...");
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean success = false;
			HttpRequest httpRequest = null;

			try {
				String url = null;
				Map<String, String> params = null;

				url = "/movements/"
						+ MatchedLoadActivity.this.mRowMovement.getString("id")
						+ "/acceptOffer";

				String loadKey = MatchedLoadActivity.this.mRowMovement.getString("id");

				if (MatchedLoadActivity.this.mRowMovement != null) {
					params = new HashMap<String, String>();
					params.put("driverId", RowUsers.getCurrentUser().getString("type_number"));
					params.put("sessionId", MatchedLoadActivity.this.mRowMovement.getString("__sessionId"));

					// Ad hoc requests also send the search distance and the prorated revenue and
					// estimated pay, formatted from their currency values.
					if (mIsAdhocSearch) {
						params.put("findNearDistance", MatchedLoadActivity.this.mRowMovement.getString("__findNearDistance"));

						params.put(
								"proratedRevenue",
								String.valueOf(
									MatchedLoadActivity.this.mRowMovement.getCurrency("__proratedRevenue").getValue()
									)
								);

						params.put(
								"estimatedPay",
								String.valueOf(
									MatchedLoadActivity.this.mRowMovement.getCurrency("__estimatedPay").getValue()
									)
								);
					}
				}

				httpRequest = TmsHttpRequest.post(getApplicationContext(),
						url, params, null);
				this.responseBody = httpRequest.body();

				// Unlike decline, any status below 400 counts as success regardless of the body;
				// the body is still shown as the dialog message.
				if (httpRequest.code() < 400) {
					success = true;
				}

			} catch (Exception e) {
				Log.e(Util.getTag(), "Error requesting load.", e);
			}
			return success;
		}

		protected void onPostExecute(Boolean success) {
			mProgressDialog.dismiss();

			if (success) {
				// The dialer choice is offered only in accept mode "C" (case-insensitive) with a
				// non-empty call-in number; otherwise a plain OK dialog is shown.
				if ("C".equalsIgnoreCase(this.acceptLoad)
						&& !Util.isEmptyString(this.callInNumber)) {

					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MatchedLoadActivity.this, com.tms.android.R.style.McLeod_Dialogs);
					alertDialog.setTitle("Information");
					alertDialog.setMessage(this.responseBody);
					alertDialog.setPositiveButton("Call Now",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(MatchedLoadActivity.this, DriverMenuActivity.class);
									// The driver menu is started first, clearing screens above it,
									// so after the dialer closes the driver lands on the menu, and
									// this screen finishes.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);

									MatchedLoadActivity.this.startActivity(
										new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + RequestLoadTask.this.callInNumber))
									);

									MatchedLoadActivity.this.finish();
								}
							})
							.setCancelable(true)
							.setNegativeButton("Cancel", null)
							.show();

				} else {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							MatchedLoadActivity.this, com.tms.android.R.style.McLeod_Dialogs);
					alertDialog.setTitle("Information");
					alertDialog.setMessage(this.responseBody);
					alertDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(MatchedLoadActivity.this, DriverMenuActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									MatchedLoadActivity.this.finish();
								}
							})
						.setCancelable(false)
						.show();
				}
			} else {
				// Shows the server's response as the error, falling back to a generic message when
				// the body is empty or the request threw before reading it.
				String message = this.responseBody;
				if (Util.isEmptyString(message)) {
					message = "Error Requesting Load";
				}
				Util.showDialogError(MatchedLoadActivity.this, message);
			}
		}
    }
}
