/*
 * Screen for reviewing and overriding the carrier pay on one movement, which arrives as a
 * RowMovement in the "move" intent extra. Choosing a pay method fills the units from the move
 * distance or the summed order weight. Leaving the rate field sets carrier pay to units times rate
 * and total pay to carrier plus other pay. The total is then checked against max and target pay,
 * according to the dispatch control flags. On submit, changed values are posted from a worker
 * thread; when the move has an override payee and EDI logistics is enabled, tender info is fetched
 * next and the tender is either sent automatically or handed to OutboundLoadTenderActivity, after
 * which the screen finishes with RESULT_OK.
 */
package com.tms.android.dsp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.edi.EdiLogisticsTenderInfo;
import com.tms.android.edi.OutboundLoadTenderActivity;
import com.tms.android.filters.DecimalInputFilter;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowDispatchControl;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.TableRow;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomEdit;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class CarrierPayActivity extends LmeActivity {
	/**
	 * Root layout that LmeUtil uses to hide rows by table and column settings.
	 */
	@BindView(com.tms.android.mcleod2015.R.id.mainLayout) ViewGroup mViewGroup;
	
	/**
	 * Each currency field here is paired by setupThumbs with the button declared on the line after
	 * it.
	 */
	@BindView(R.id.targetPay) CustomCurrencyEdit editTargetPay;
	@BindView(R.id.targetPayThumb) Button targetPayThumb;
	
	@BindView(R.id.overrideTargetPay) CustomCurrencyEdit editOverrideTargetPay;
	@BindView(R.id.overrideTargetPayThumb) Button overrideTargetPayThumb;
	
	@BindView(R.id.maxPay) CustomCurrencyEdit editMaxPay;
	@BindView(R.id.maxPayThumb) Button maxPayThumb;
	
	@BindView(R.id.overrideMaxPay) CustomCurrencyEdit editOverrideMaxPay;
	@BindView(R.id.overrideMaxPayThumb) Button overrideMaxPayThumb;

	/**
	 * The selected label is matched against "Distance", "CWT", "Tons" and "Flat" in
	 * getRatingUnits, and mapped to a database value by position on submit.
	 */
	@BindView(R.id.overrideType) Spinner spinPayMethod;			// Pay method
	
	@BindView(R.id.overrideUnits) CustomEdit editPayUnits;
	@BindView(R.id.overridePayRate) CustomEdit editPayRate;
	@BindView(R.id.overrideTotalPayAmt) CustomCurrencyEdit editTotalPay;
	@BindView(R.id.overrideTotalPayAmtThumb) Button overrideTotalPayAmtThumb;
	
	@BindView(R.id.overridePayAmt) CustomCurrencyEdit editCarrierPay;
	@BindView(R.id.overridePayAmtThumb) Button overridePayAmtThumb;
	@BindView(R.id.overrideOtherPayAmt) CustomCurrencyEdit editOtherPay;
	@BindView(R.id.overrideOtherPayAmtThumb) Button overrideOtherPayAmtThumb;
	
	/**
	 * Reassigned for every dialog shown (update, tender lookup, EDI send); each one is dismissed
	 * through a post to mUiHandler.
	 */
	private ProgressDialog mProgressDialog;
	private RowMovement mRowMovement;
	/**
	 * Stays null when the settings cannot be loaded; validateCarrierPay then returns false and
	 * submit refuses to run.
	 */
	private TableRow mDispatchControl;
	/**
	 * Created in onCreate on the main thread, so anything the worker threads post to it runs on
	 * the UI thread.
	 */
	private Handler mUiHandler;

	/**
	 * One DecimalInputFilter instance, shared by the rate, units and both override fields.
	 */
	static InputFilter[] sDecimalFilter = { new DecimalInputFilter() };
	/**
	 * Never assigned, so it keeps its default of 0; onActivityResult does not check the request
	 * code.
	 */
	private static int EDI_REQUEST;
	
	public final String functionalArea = "D";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// functionalArea is passed along with the layout to the LmeActivity overload.
		setContentView(R.layout.activity_carrier_pay, false, functionalArea);
		ButterKnife.bind(this);
		
		Intent callIntent = getIntent();
		// The caller must supply a RowMovement under "move"; it is dereferenced just below with no
		// null check.
		mRowMovement = (RowMovement) callIntent.getSerializableExtra("move");
		mUiHandler = new Handler();
		
		// editPayRate is not put in display mode, so it stays editable unless setEditPermissions
		// denies it; the override max and target fields can be switched back to edit mode from the
		// menu.
		editTargetPay.setDisplayMode();
		editMaxPay.setDisplayMode();
		editOverrideMaxPay.setDisplayMode();
		editOverrideTargetPay.setDisplayMode();
		editPayUnits.setDisplayMode();
		editCarrierPay.setDisplayMode();
		editOtherPay.setDisplayMode();
		editTotalPay.setDisplayMode();
		
		setupThumbs();
		
		editTargetPay.setCurrency(mRowMovement.getCurrency("target_pay"));
		editMaxPay.setCurrency(mRowMovement.getCurrency("max_buy"));
		editOverrideMaxPay.setCurrency(mRowMovement.getCurrency("override_max_pay"));
		editOverrideTargetPay.setCurrency(mRowMovement.getCurrency("override_targetpay"));
		spinPayMethod.setSelection(mRowMovement.getTypeIndex(getResources()));
		
		editPayUnits.setText(mRowMovement.getString("override_units"));
		editPayRate.setText(mRowMovement.getString("override_pay_rate"));
		
		editCarrierPay.setCurrency(mRowMovement.getCurrency("override_pay_amt"));
		editOtherPay.setCurrency(mRowMovement.getCurrency("__otherPay"));
		editTotalPay.setCurrency(mRowMovement.getCurrency("__totalPay"));
		
		// Listeners are attached only after the stored selection, units and rate have been
		// written.
		spinPayMethod.setOnItemSelectedListener(rateTypeListener);
		editPayRate.setOnFocusChangeListener(rateListener);
		editPayRate.setFilters(sDecimalFilter);
		editPayUnits.setFilters(sDecimalFilter);
		editOverrideMaxPay.setFilters(sDecimalFilter);
		editOverrideTargetPay.setFilters(sDecimalFilter);
		
		LmeUtil.setFieldsHiddenByTable(mViewGroup, "movement");
		LmeUtil.setViewRowHidden(mViewGroup, editOtherPay, "driver_extra_pay", "rate");
		LmeUtil.setViewRowHidden(mViewGroup, editTotalPay, "movement", "override_pay_rate");
		
		// Must run before any validation, because validateCarrierPay reads mDispatchControl.
		getDispatchControlSettings();
		setEditPermissions();
	}

	private void setupThumbs() {
		editTargetPay.setThumbBox(targetPayThumb);
		editOverrideTargetPay.setThumbBox(overrideTargetPayThumb);
		editMaxPay.setThumbBox(maxPayThumb);
		editOverrideMaxPay.setThumbBox(overrideMaxPayThumb);
		editCarrierPay.setThumbBox(overridePayAmtThumb);
		editOtherPay.setThumbBox(overrideOtherPayAmtThumb);
		editTotalPay.setThumbBox(overrideTotalPayAmtThumb);
	}

	/**
	 * Every denied item for the "movement" table is compared with the tags of the pay-method
	 * spinner and the rate field, so both views need a non-null tag. A match disables the spinner
	 * or switches the rate field to display mode.
	 */
	private void setEditPermissions() {
		List<TableRow> edits = ContextWrapper.META.getTableEditDenies("movement");

		for (TableRow row: edits) {
			if (row.getString("item").equals(spinPayMethod.getTag().toString())) {
				spinPayMethod.setEnabled(false);
				continue;
			}
			if (row.getString("item").equals(editPayRate.getTag().toString())) {
				editPayRate.setDisplayMode();
			}
		}
	}

	private void getDispatchControlSettings() {
		// On failure only a toast is shown and the screen stays open; later checks on
		// mDispatchControl stop validation and submit.
		mDispatchControl = RowDispatchControl.getInstance();
		if (mDispatchControl == null) {
			Toast.makeText(this, "Unable to get dispatch control settings.", Toast.LENGTH_SHORT).show();
		}
	}
	
	AdapterView.OnItemSelectedListener rateTypeListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			// Units are rewritten with %f, for example 40 becomes "40.000000", which
			// recalculateTotals can parse directly as a BigDecimal.
			editPayUnits.setText(String.format(Locale.US, "%f", getRatingUnits()));
			recalculateTotals();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	
	/**
	 * Method labels that match none of the cases, and Distance with an empty move_distance, give
	 * zero. For example, order weights of 1500 and 2500 give 4000, which is 40.00 for CWT
	 * (4000/100) and 2.00 for Tons (4000/2000), each rounded half up to two places.
	 * getOrdersWeight never returns null, so the CWT and Tons branches are always taken when
	 * selected.
	 */
	private BigDecimal getRatingUnits() {
		String type = spinPayMethod.getSelectedItem().toString();
		BigDecimal units = BigDecimal.ZERO;

		if ("Distance".equals(type) && !Util.isEmptyString(mRowMovement.getString("move_distance"))) {
			units = new BigDecimal(mRowMovement.getString("move_distance"));
		} else if ("CWT".equals(type) && getOrdersWeight() != null) {
			units = getOrdersWeight().divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
		} else if ("Tons".equals(type) && getOrdersWeight() != null) {
			units = getOrdersWeight().divide(new BigDecimal(2000), 2, BigDecimal.ROUND_HALF_UP);
		} else if ("Flat".equals(type)) {
			units = BigDecimal.ONE;
		}
		
		return units;
	}

	/**
	 * Orders with an empty weight string are skipped, so a move with no weights sums to zero.
	 */
	private BigDecimal getOrdersWeight() {
		BigDecimal weight = new BigDecimal(0);
		
		for (RowOrders orders: mRowMovement.getOrders()) {
			if (!Util.isEmptyString(orders.getString("weight"))) {
				weight = weight.add(orders.getDecimal("weight"));
			}
		}
		
		return weight;
	}
	
	/**
	 * Attached only to the rate field; totals are recomputed when focus leaves it, not on every
	 * keystroke.
	 */
	View.OnFocusChangeListener rateListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View ctl, boolean hasFocus) {
			if (!hasFocus) {
				recalculateTotals();
			}
		}
	};
	
	/**
	 * Does nothing unless both units and rate are non-empty. Worked case: units 40.000000 and rate
	 * 2.5 set carrier pay to 100.000000; with other pay 15 the total becomes 115.000000, and that
	 * total is then validated.
	 */
	private void recalculateTotals() {
		if (!Util.isEmptyString(editPayUnits.getText().toString())
				&& !Util.isEmptyString(editPayRate.getText().toString())) {
			BigDecimal units = new BigDecimal(editPayUnits.getText().toString());
			BigDecimal rate = Util.formattedStringToDecimal(editPayRate.getText().toString());
			// unformates the string and converts to number..

			rate = units.multiply(rate);
			// Carrier pay is written before other pay is added, so it holds units times rate
			// alone.
			editCarrierPay.setText(String.format(Locale.US, "%f", rate));

			if (!Util.isEmptyString(editOtherPay.getText().toString())) {
				rate = rate.add(editOtherPay.getCurrency().getValue());
			}
			editTotalPay.setText(String.format(Locale.US, "%f", rate));

			validateCarrierPay();
		}
	}
	
	/**
	 * Returns false when dispatch settings are missing or the total exceeds an enforced cap. An
	 * entered override replaces the stored cap. If max pay is enforced but null, the max check is
	 * skipped and the target check still runs.
	 */
	private boolean validateCarrierPay() {
		// an entered override replaces the max pay
		BigDecimal maxPay = editMaxPay.getCurrency().getValue();
		
		if (!Util.isEmptyString(editOverrideMaxPay.getText().toString())) {
			maxPay = Util.formattedStringToDecimal(editOverrideMaxPay.getText().toString());
		}
		
		// an entered override replaces the target pay
		BigDecimal targetPay = editTargetPay.getCurrency().getValue();
		
		if (!Util.isEmptyString(editOverrideTargetPay.getText().toString())) {
			targetPay = Util.formattedStringToDecimal(editOverrideTargetPay.getText().toString());
		}
		
		// Read from the displayed text, so this is the total recalculateTotals last wrote, or the
		// stored "__totalPay" if no recalculation ran.
		BigDecimal totalPay = Util.formattedStringToDecimal(editTotalPay.getText().toString());
		
		// Checked after the field reads, so a missing configuration fails every validation,
		// including the one submit runs.
		if (mDispatchControl == null) {
			return false;
		}
		
		if (mDispatchControl.getBoolean("enforce_max_pay")) {
			// The comparison is strict: with max 1000, a total of 1000 passes and 1000.01 fails.
			if (maxPay != null && totalPay != null && totalPay.compareTo(maxPay) > 0) {
				showMessageToast("Total pay is greater than max pay. You will not be able to submit these changes.");
				return false;
			}
		} 
		
		if (mDispatchControl.getBoolean("enforce_target_pay")) {
			// With no target value, validation passes at this point; the max check above has
			// already run.
			if (targetPay==null) {
				return true;
			}
			if (totalPay != null && totalPay.compareTo(targetPay) > 0){
				showMessageToast("Total pay is greater than target pay. You will not be able to submit these changes.");
				return false;
			}
		}
		return true;
	}
	
	private void showMessageToast(final String msg) {
		// The 500 ms delay pushes the toast past the calling event. The application context lets
		// it still appear after the activity has finished.
		mUiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		}, 500);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.carrier_pay, menu);

		// Each unlock item is hidden unless the user holds the matching brokerage override action.
		for (int i = 0; i < menu.size(); i++) {
			switch (menu.getItem(i).getItemId()) {
			case R.id.menuUnlockOverride:
				if (!ContextWrapper.META.isAllowed("Action", "Brokerage.Max pay override")) {
					menu.getItem(i).setVisible(false);
				}
				break;
			case R.id.menuUnlockTarget:
				if (!ContextWrapper.META.isAllowed("Action", "Brokerage.Target pay override")) {
					menu.getItem(i).setVisible(false);
				}
				break;
			}
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The unlock items only make the override fields editable; nothing is saved until Send
		// runs submit. Every item returns true.
		switch (item.getItemId()) {
		case R.id.menuSend:
			submit();
			break;
		case R.id.menuUnlockOverride:
			editOverrideMaxPay.setEditMode();
			break;
		case R.id.menuUnlockTarget:
			editOverrideTargetPay.setEditMode();
			break;
		}

		return true;
	}
	
	/**
	 * Submit
	 */
	public void submit() {
		if (mDispatchControl==null) {
			showMessageToast("Unable to get dispatch control settings. Cannot submit changes. Please reload this screen to try again.");
			return;
		}
		
		// Clearing focus on the rate field fires rateListener, so the totals are recalculated
		// before they are validated below.
		if (editPayRate.hasFocus()) {
			editPayRate.clearFocus();
		}
		if (editPayUnits.hasFocus()) {
			editPayUnits.clearFocus();
		}
		if (editOverrideMaxPay.hasFocus()) {
			editOverrideMaxPay.clearFocus();
		}
		if (editOverrideTargetPay.hasFocus()) {
			editOverrideTargetPay.clearFocus();
		}

		if (!validateCarrierPay()) {
			return;
		}
		
		mProgressDialog = ProgressDialog.show(this, "", "Updating carrier pay information...", true);

		// The network call runs off the UI thread. UI work is posted to mUiHandler, apart from
		// finishOk on the non-EDI path.
		new Thread() {
			@Override
			public void run() {

				// Gives this worker thread a Looper, which Android APIs that create a Handler on
				// the calling thread need.
				Looper.prepare();

				HashMap<String, String> body = new HashMap<String, String>();

				String newVal = null;

				BigDecimal oMax = Util.formattedStringToDecimal(editOverrideMaxPay.getText().toString());
				// A value is sent only when it parses, differs from the stored one (or none is
				// stored) and is nonzero. For example, stored 900 and entered 950 sends
				// "overrideMaxPay" = "950", while an entered 0 is left out.
				if ((mRowMovement.getCurrency("override_max_pay") == null && oMax != null)
						|| (oMax != null && mRowMovement.getCurrency("override_max_pay").getValue().compareTo(oMax) != 0)) {
					if (BigDecimal.ZERO.compareTo(oMax) != 0) {
						body.put("overrideMaxPay", oMax.toString());
					}
				}
				
				BigDecimal oTarget = Util.formattedStringToDecimal(editOverrideTargetPay.getText().toString());
				if ((mRowMovement.getCurrency("override_targetpay") == null && oTarget != null) 
						|| (oTarget != null && mRowMovement.getCurrency("override_targetpay").getValue().compareTo(oTarget) != 0)) {
					if (BigDecimal.ZERO.compareTo(oTarget) != 0){
						body.put("overrideTargetPay", oTarget.toString());
					}
				}

				BigDecimal oCarrierPay = Util.formattedStringToDecimal(editCarrierPay.getText().toString());
				if ((mRowMovement.getCurrency("override_pay_amt") == null && oCarrierPay != null) 
						|| (oCarrierPay != null && mRowMovement.getCurrency("override_pay_amt").getValue().compareTo(oCarrierPay) != 0)) {
					// Method, units and rate are sent only together with a changed, nonzero
					// carrier pay.
					if (BigDecimal.ZERO.compareTo(oCarrierPay) != 0){
						newVal = oCarrierPay.toString();
						body.put("carrierPay", newVal);
						List<String> values = Arrays.asList(getResources().getStringArray(R.array.movement_override_type));
						List<String> dbValues = Arrays.asList(getResources().getStringArray(R.array.movement_override_type_db_values));
						// The display and database arrays must list the same methods in the same
						// order; the selected label must be present, or indexOf gives -1 and get
						// throws.
						int index = values.indexOf(spinPayMethod.getSelectedItem().toString());
						body.put("method", dbValues.get(index));
						body.put("units", editPayUnits.getText().toString());
						body.put("rate", editPayRate.getText().toString());
					}
				}
				
				// The post is made even when no field changed and the body is empty.
				HttpRequest request = TmsHttpRequest.post(getApplicationContext(), 
						"/carrierDispatch/setPay/" + mRowMovement.getString("id"), body, null);

				// An empty response or any status of 400 or higher counts as failure; the response
				// text is appended to the message and the screen stays open.
				if (request.isBodyEmpty() || request.code() >= 400) {
					final String message = request.body();
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							showMessageToast("Unable to update carrier pay. " + message);
						}
					});

					return;
				}

				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
					}
				});
				
				// Tender handling needs both an override payee and the EDI logistics flag;
				// otherwise the screen finishes with an empty message.
				if (!Util.isEmptyString(mRowMovement.getString("override_payee_id"))
						&& ContextWrapper.META.getBoolean("hasEDILogistics")) {
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							sendTenderInfo();
						}
					});					
				} else {
					finishOk("");
				}
			}
		}.start();
	}

	/**
	 * Runs on the UI thread, posted from submit, and fetches the next tender info on a new worker
	 * thread. A null result only dismisses the dialog and leaves the screen open. An error in the
	 * tender info finishes with an empty message. Auto-send posts the tender and finishes with the
	 * response text, or with a retry notice when it is empty. Otherwise OutboundLoadTenderActivity
	 * is opened for a result.
	 */
	private void sendTenderInfo() {
		mProgressDialog = ProgressDialog.show(CarrierPayActivity.this, "", "Getting carrier tender information...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final EdiLogisticsTenderInfo ti = EdiLogisticsTenderInfo.getNextTenderInfo(getApplicationContext(),
						mRowMovement, mRowMovement.getString("override_payee_id"));
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.dismiss();
					}
				});
				if (ti == null) {
					return;
				}
				if (!Util.isEmptyString(ti.getError())) {
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							finishOk("");
						}
					});

					return;
				}
				
				if (ti.isAutoSendTender()) {
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog = ProgressDialog.show(CarrierPayActivity.this, "", "Sending EDI tender...");
						}
					});

					HttpRequest request = TmsHttpRequest.post(getApplicationContext(), 
                            "/carrierDispatch/logisticsTender/sendNonCancelTender/" + ti.getAutoSendQueryString(mRowMovement, EdiLogisticsTenderInfo.PURPOSE_CHANGE, true), null);
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
						}
					});
					
					if (!request.isBodyEmpty()) {
						finishOk(request.body());
					} else {
						finishOk("Could not send EDI notification. Please retry manually from the movement screen.");
					}
				} else {
					mUiHandler.post(new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(), OutboundLoadTenderActivity.class);
							intent.putExtra("move", mRowMovement);
							intent.putExtra("info", ti);
							startActivityForResult(intent, EDI_REQUEST);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Every successful path ends here; callers read the "result" and "msg" extras.
	 */
	private void finishOk(String message) {
		Intent intent = new Intent();
		intent.putExtra("result", true);
		intent.putExtra("msg", message);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any RESULT_OK from the tender screen finishes this one; other results leave it open.
		if (resultCode == RESULT_OK) {
			finishOk("");
		}
	}

}
