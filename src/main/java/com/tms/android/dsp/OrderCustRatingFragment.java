/*
 * Shows and edits the pieces, weight and minimum weight of the order held in
 * CustomerOrderActivity.sRowOrders. The host activity decides whether MODE is copied from
 * EdiOrderActivity or CustomerOrderActivity. MODE then selects search setup (decimal filters),
 * display setup (disabled fields filled from the order) or edit setup (focus listeners that write
 * changes back into the shared order). Changing weight or minimum weight reruns recalculateTotals,
 * which refreshes every other charge and then the freight and total charges. Customer lookups run
 * off the UI thread, and their results return through an AsyncTask callback or the UI handler.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.ar.CustomerActivity;
import com.tms.android.edi.EdiOrderActivity;
import com.tms.android.filters.DateInputFilter;
import com.tms.android.filters.DecimalInputFilter;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowCustomer;
import com.tms.android.models.RowOtherCharge;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.CustomerParser;
import com.tms.android.views.CustomEdit;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

public class OrderCustRatingFragment extends Fragment {

	/**
	 * MODE is static, so every instance shares it; onCreateView sets it, and onResume reads it
	 * again.
	 */
	static int MODE;
	/**
	 * A Handler built without arguments is bound to the looper of the thread that constructs the
	 * fragment, and work posted to it from worker threads runs there.
	 */
	private Handler mUiHandler = new Handler();
	private RowCustomer mRowCustomer;
	private ProgressDialog mProgressDialog;
	static OrderCustRatingFragment sOrderRatingFragment;
	// Requests
	private static final int CUSTOMER_REQUEST = 20;
	// Filters
	static InputFilter[] sDateFilter = new InputFilter[] { new DateInputFilter() };
	/**
	 * These filter arrays are static and shared by all three fields and by every instance.
	 */
	static InputFilter[] sDecimalFilter = new InputFilter[] { new DecimalInputFilter() };
	// Butter support
	Unbinder unbinder;
	@BindView(com.tms.android.mcleod2015.R.id.mainLayout)
	RelativeLayout mRelativeLayout;
	@BindView(com.tms.android.mcleod2015.R.id.pieces)
	CustomEdit editPieces;
	@BindView(com.tms.android.mcleod2015.R.id.weight)
	CustomEdit editWeight;
	@BindView(R.id.minWeight)
	CustomEdit editMinWeight;
	// Parent
	private Activity mParentActivity;
	// Orders/EDI Order reference
	private boolean mCalledFromEdi;

	/**
	 * Returns one cached fragment and creates it only on the first call; after clearInstance, the
	 * next call builds a new one.
	 */
	public static OrderCustRatingFragment getInstance() {
		if (sOrderRatingFragment == null) {
			sOrderRatingFragment = new OrderCustRatingFragment();
		}
		return sOrderRatingFragment;
	}

	public static void clearInstance() {
		sOrderRatingFragment = null;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_cust_rating,
				container, false);
		// Views must be bound before any setup method runs, because each of them touches the bound
		// fields.
		unbinder = ButterKnife.bind(this, rootView);
		mParentActivity = getActivity();
		// Only an EdiOrderActivity host makes this fragment follow EdiOrderActivity.MODE.
		if (mParentActivity instanceof EdiOrderActivity) {
			mCalledFromEdi = true;
		}
		// Permissions
		LmeUtil.setFieldsHiddenByTable(mRelativeLayout, "orders");
		// Initialize
		MODE = mCalledFromEdi ? EdiOrderActivity.MODE
				: CustomerOrderActivity.MODE;
		setupThumbs();
		setupToggles();
		// 3 = search, 2 = display, 0 = edit
		if (MODE == 3) {
			setupSearch();
		} else if (MODE == 2) {
			setupDisplay();
		} else if (MODE == 0) {
			setupEdit();
		}
		// A MODE value other than 3, 2 or 0 runs no setup here, while onResume treats every value
		// except 3 and 2 as edit mode.
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unbinding sets the bound views to null, so no setup method may touch them after this
		// point.
		if (unbinder != null) {
			unbinder.unbind();
		}
	}

	private void setFieldsEnabled(boolean enabled) {
		editPieces.setEnabledMode(enabled);
		editWeight.setEnabledMode(enabled);
		editMinWeight.setEnabledMode(enabled);
	}

	void setupSearch() {
		setFieldsEnabled(true);
		// Search mode leaves all three fields editable but limits each one to decimal input.
		editPieces.setFilters(sDecimalFilter);
		editWeight.setFilters(sDecimalFilter);
		editMinWeight.setFilters(sDecimalFilter);
	}

	void setupDisplay() {
		// Disable all fields
		setFieldsEnabled(false);
		// Without a current order the fields stay disabled and keep whatever text they already
		// had.
		if (CustomerOrderActivity.sRowOrders == null) {
			return;
		}
		// Setup the customer
		mRowCustomer = CustomerOrderActivity.sRowOrders.getCustomer();

		// Pieces is read under the key stored in the field's view tag, while weight and minimum
		// weight show description strings rather than raw values.
		editPieces.setText(CustomerOrderActivity.sRowOrders
				.getString(editPieces.getTag().toString()));
		editWeight.setText(CustomerOrderActivity.sRowOrders
				.getWeightDescriptionString());
		editMinWeight.setText(CustomerOrderActivity.sRowOrders
				.getMinWeightDescriptionString());
	}

	public RelativeLayout getLayout() {
		return mRelativeLayout;
	}

	void setupEdit() {
		setFieldsEnabled(true);
		// Edit mode reads sRowOrders without a null check, so an order must already be set.
		editWeight.setText(CustomerOrderActivity.sRowOrders
				.getString("weight"));
		// A listener is added only when none is set, so repeated setup from onResume keeps the
		// first listener and its remembered value.
		if (editWeight.getOnFocusChangeListener() == null) {
			editWeight
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						// mOldValue captures the text when focus arrives, and a write-back happens
						// only on focus loss if the text changed; for example, editing 100 to 120
						// stores "120" under weight and recalculates totals, while leaving 100
						// untouched does nothing.
						private String mOldValue = "";

						@Override
						public void onFocusChange(View view, boolean hasFocus) {
							if (hasFocus) {
								mOldValue = editWeight.getText().toString();
							} else {
								if (!mOldValue.equals(editWeight.getText()
										.toString())) {
									CustomerOrderActivity.sRowOrders
											.setString("weight",
													editWeight.getText()
															.toString());
									recalculateTotals();
								}
							}
						}
					});
		}
		editMinWeight.setText(CustomerOrderActivity.sRowOrders
				.getString("rate_min_weight"));
		if (editMinWeight.getOnFocusChangeListener() == null) {
			editMinWeight
					.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						private String mOldValue = "";

						@Override
						public void onFocusChange(View view, boolean hasFocus) {
							if (hasFocus) {
								mOldValue = editMinWeight.getText().toString();
							} else {
								if (!mOldValue.equals(editMinWeight.getText()
										.toString())) {
									CustomerOrderActivity.sRowOrders
											.setString(
													"rate_min_weight",
													editMinWeight.getText()
															.toString());
									recalculateTotals();
								}
							}
						}
					});
		}
		if (editPieces.getOnFocusChangeListener() == null) {
			// A change to pieces is stored, but unlike the two weight fields it does not trigger
			// recalculateTotals.
			editPieces.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				private String mOldValue = "";

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						mOldValue = editPieces.getText().toString();
					} else {
						if (!mOldValue.equals(editPieces.getText().toString())) {
							CustomerOrderActivity.sRowOrders
									.setString("pieces",
											editPieces.getText().toString());
						}
					}
				}
			});
		}
		// Permissions are applied last, so a denied field returns to display mode after
		// setFieldsEnabled(true) enabled it.
		setEditPermissions();
	}

	private void setEditPermissions() {
		for (TableRow row : ContextWrapper.META
				.getTableEditDenies("orders")) {
			// Each deny row's item is matched against the fields' view tags, and only the matching
			// field switches to display mode.
			if (row.getString("item").equals(editPieces.getTag().toString())) {
				editPieces.setDisplayMode();
			} else if (row.getString("item").equals(editWeight.getTag().toString())) {
				editWeight.setDisplayMode();
			} else if (row.getString("item").equals(editMinWeight.getTag().toString())) {
				editMinWeight.setDisplayMode();
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Only an OK result for CUSTOMER_REQUEST starts a lookup, and the result extra becomes
			// the id in the request path.
			if (requestCode == CUSTOMER_REQUEST) {
				// Search Result
				new UpdateCustomerFieldsTask().execute(data
						.getStringExtra("result"));
			}
		}
	}

	private void updateCustomerFields(RowCustomer customer) {
		// A null customer stores an empty customer_id, which is how onPreExecute clears the old
		// value before a lookup.
		if (customer != null) {
			CustomerOrderActivity.sRowOrders.put("customer_id",
					customer.getId());
		} else {
			CustomerOrderActivity.sRowOrders.put("customer_id", "");
		}
	}

	public void onResume() {
		super.onResume();
		// Each resume reruns setup and refreshes the fields from the order.
		if (MODE == 3) {
			setupSearch();
		} else if (MODE == 2) {
			setupDisplay();
		} else // Edit Mode
		{
			setupEdit();
		}
	}

	private void setupThumbs() {
	}

	private void setupToggles() {
	}

	boolean dataHasErrors(int page) {
		// Reports no errors for any page.
		boolean error = false;
		return error;
	}

	void recalculateTotals() {
		// Each other charge updates its rate first, so getOtherChargeTotal below sees the new
		// amounts.
		for (RowOtherCharge row : CustomerOrderActivity.sRowOrders
				.getOtherCharges()) {
			row.updateRate(CustomerOrderActivity.sRowOrders);
		}
		if ( 
				CustomerOrderActivity.sRowOrders.containsKey("rate_units") &&
				CustomerOrderActivity.sRowOrders.containsKey("rate")) {
			// Freight is rate_units times rate, for example 12.5 × 40 = 500, and the total is
			// freight plus other charges, both stored in USD; if either key is missing, only the
			// other charges are updated.
			BigDecimal freightCharge = CustomerOrderActivity.sRowOrders.getDecimal("rate_units").multiply(
					CustomerOrderActivity.sRowOrders.getDecimal("rate"));
			CustomerOrderActivity.sRowOrders.setCurrency("freight_charge", freightCharge, "USD");
			CustomerOrderActivity.sRowOrders.setCurrency("total_charge",
					freightCharge.add(CustomerOrderActivity.sRowOrders.getOtherChargeTotal()), "USD");
		}
	}

	private BigDecimal getHighestWeight() {
		BigDecimal enteredWeight = Util
				.sanitizeDecimal(editWeight.getText().toString());
		BigDecimal enteredMinWeight = Util.sanitizeDecimal(editMinWeight
				.getText().toString());
		// Returns the greater of the two sanitized entries, so weight 800 and minimum 1000 give
		// 1000; on a tie the minimum weight is returned.
		if (enteredWeight.compareTo(enteredMinWeight) == 1) {
			return enteredWeight;
		}
		return enteredMinWeight;
	}

	/**
	 * onPreExecute clears customer_id and shows a dialog on the UI thread, doInBackground requests
	 * /customers/<id>, and onPostExecute dismisses the dialog and stores the id that was found.
	 */
	private class UpdateCustomerFieldsTask extends
			AsyncTask<String, Void, RowCustomer> {
		@Override
		protected void onPreExecute() {
			updateCustomerFields(null);
			mProgressDialog = ProgressDialog
					.show(getActivity(), "",
							"Getting customer details...");
		}

		@Override
		protected RowCustomer doInBackground(String... params) {
			HttpRequest request = TmsHttpRequest.get(getActivity()
					.getApplicationContext(), "/customers/" + params[0], null);
			// Only a non-empty 200 response is parsed, and only its first customer is used; any
			// other outcome yields null and leaves customer_id empty.
			if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_OK) {
				List<RowCustomer> customers = new CustomerParser(CustomerParser.CUSTOMER_DETAIL)
						.parseDataSet(request.body());
				if (customers.size() > 0) {
					return customers.get(0);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(RowCustomer customer) {
			mProgressDialog.dismiss();
			updateCustomerFields(customer);
		}
	}

	/**
	 * Fetches the current customer with comments and contacts on a new thread, then opens
	 * CustomerActivity in display mode with the first result through the UI handler.
	 */
	private View.OnClickListener customerListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			mProgressDialog = ProgressDialog.show(mParentActivity, "",
					"Searching", true);
			new Thread() {
				public void run() {
					// Looper.prepare gives this worker thread its own looper, and UI work is still
					// posted through mUiHandler.
					Looper.prepare();
					try {
						HashMap<String, String> paramMap = new HashMap<String, String>();
						paramMap.put("includeComments", "true");
						paramMap.put("includeContacts", "true");
						HttpRequest request = TmsHttpRequest
								.get(getActivity().getApplicationContext(),
										"/customers/"
												+ mRowCustomer.getId(),
										paramMap);
						if (!request.isBodyEmpty()) {
							final List<RowCustomer> results = new CustomerParser(
									CustomerParser.CUSTOMER_DETAIL).parseDataSet(request.body());
							mUiHandler.post(new Runnable() {
								public void run() {
									Intent intent = new Intent();
									intent.setClass(getActivity()
											.getApplicationContext(),
											CustomerActivity.class);
									intent.putExtra("data", results.get(0));
									// 2 = display mode
									intent.putExtra("mode", 2);
									// addCommentEnabled comes from a permission check on the
									// comments grid's add button.
									intent.putExtra(
											"addCommentEnabled",
											ContextWrapper.META.isAllowed(
													"com.tms.client.loadmaster.ar.EntryCustomer",
													"commentsGrid:buttonAdd"));
									mProgressDialog.dismiss();
									startActivity(intent);
								}
							});
						}
					} catch (Exception ex) {
						// Request or parse failures are only logged, and the dismissal below still
						// runs.
						Log.e(Util.getTag(getActivity()
								.getApplicationContext()),
								"Unable to parse results");
					}
					// This dismissal is posted on every path, so the dialog also closes when
					// nothing was found.
					mUiHandler.post(new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
						}
					});
				}
			}.start();
		}
	};
}
