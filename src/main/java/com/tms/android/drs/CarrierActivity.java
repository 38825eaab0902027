/*
 * Shows one carrier (payee) record in a tabbed screen and lets the user search for, add, view or
 * edit it; the static MODE value read from the launching intent decides which. The activity builds
 * the tabs and the menu and forwards menu actions to the general fragment. That fragment fills its
 * form from a RowPayee, diffs the form against that row into a nested payee/drs_payee XML string,
 * and sends it to the server in a background task. MODE and the activity's edit flag are shared:
 * the fragment changes them and then asks the activity to rebuild its menu, whose items depend on
 * both. The intent's "data" extra carries the current record and is rewritten after each server
 * load.
 */
package com.tms.android.drs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.dsp.CallinListActivity;
import com.tms.android.dsp.report.ParamBrokerageRevenue;
import com.tms.android.dsp.report.ParamServiceFailures;
import com.tms.android.filters.DateInputFilter;
import com.tms.android.filters.DecimalInputFilter;
import com.tms.android.general.AutoGenSettings;
import com.tms.android.general.CommentListFragment;
import com.tms.android.general.ContactListFragment;
import com.tms.android.imaging.ImagesListActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowPayee;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.PayeeParser;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.GeocodedEdit;
import com.tms.android.views.PhoneNumberEdit;
import com.tms.android.views.YesNoToggle;

import java.util.HashMap;
import java.util.List;

/**
 * Hosts the carrier tabs. functionalArea "M" is passed to the layout and to the contact and
 * comment tabs.
 */
public class CarrierActivity extends LmeUserActivity {

	/**
	 * The general tab: one form used for searching, adding, viewing and editing a carrier,
	 * depending on MODE. Its fields are bound in onCreateView and released in onDestroy. The other
	 * methods assume onCreateView has already run, since they use the bound views, mParentActivity
	 * and the permission lists.
	 */
	public static class CarrierGeneralFragment extends Fragment {
		//region Fields
		@BindView(R.id.mainLayout)
		ViewGroup mViewGroup;
		/**
		 * The host activity, captured in onCreateView and used for the title and the intent.
		 */
		private Activity mParentActivity;
		@BindView(R.id.code)
		CustomEdit editCarrierId;
		@BindView(R.id.name)
		CustomEdit editCarrierName;
		@BindView(R.id.legalName)
		CustomEdit editLegalName;
		@BindView(R.id.address1)
		GeocodedEdit editAddress1;
		@BindView(R.id.address2)
		GeocodedEdit editAddress2;
		@BindView(R.id.csz)
		CustomCityEdit editCsz;
		@BindView(R.id.phone)
		PhoneNumberEdit editPhone;
		@BindView(R.id.status)
		Spinner spinStatus;
		@BindView(R.id.isAdvance)
		YesNoToggle isAdvance;
		@BindView(R.id.isNotAdvance)
		YesNoToggle isNotAdvance;
		@BindView(R.id.isNoDispatch)
		YesNoToggle isNoDispatch;
		@BindView(R.id.isNotNoDispatch)
		YesNoToggle isNotNoDispatch;
		@BindView(R.id.dotNumber)
		CustomEdit editDotNumber;
		@BindView(R.id.mcNumber)
		CustomEdit editMcNumber;
		@BindView(R.id.searchCity)
		CustomCityEdit editSearchCity;
		@BindView(R.id.hazmatCertNumber)
		CustomEdit editHazmatCertNumber;
		@BindView(R.id.hazmatExpireDate)
		CustomDateEdit editHazmatExpireDate;

		@BindView(R.id.safetyRating)
		Spinner spinSafetyRating;
		@BindView(R.id.liabilityAmount)
		CustomCurrencyEdit editLiabilityAmount;
		@BindView(R.id.liabilityAmountThumb) Button btnLiabilityAmountThumb;

		@BindView(R.id.liabilityExpireDate)
		CustomDateEdit editLiabilityExpireDate;
		@BindView(R.id.cargoAmount)
		CustomCurrencyEdit editCargoInsAmount;
		@BindView(R.id.cargoAmountThumb) Button btnCargoAmountThumb;
		@BindView(R.id.cargoRenewDate)
		CustomDateEdit editCargoRenewDate;
		@BindView(R.id.brokerageAuthStatus)
		Spinner spinBrokerAuthStatus;
		@BindView(R.id.commonAuthStatus)
		Spinner spinCommonAuthStatus;
		@BindView(R.id.contractAuthStatus)
		Spinner spinContractAuthStatus;

		private Intent mIntent;
		/**
		 * The row the form shows and is diffed against. It survives a view rebuild because
		 * onCreateView fills it only when it is null, and it is replaced by the server reply after
		 * a default fetch or a save.
		 */
		private RowPayee mCarrier;
		/**
		 * Edit-deny rows for the payee table. Each row's "item" value is matched against view tags
		 * in setEditPermissions.
		 */
		private List<TableRow> mPayeePerms;
		/**
		 * Edit-deny rows for the drs_payee table, matched the same way against the DRS views.
		 */
		private List<TableRow> mDrsPayeePerms;
		private View mRootView;

		/**
		 * Returned by ButterKnife.bind and released in onDestroy.
		 */
		Unbinder unbinder;
		//endregion

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			mRootView = inflater.inflate(R.layout.fragment_carrier_general, container, false);
			// Binding must come before any field access below, since every @BindView field is null
			// until this call.
			unbinder = ButterKnife.bind(this, mRootView);

			mParentActivity = getActivity();
			mIntent = mParentActivity.getIntent();

			// If the data was not passed to the fragment, try to get it from the intent
			if (mCarrier == null) {
				// When the extra is absent, mCarrier stays null. In add mode it is filled later by
				// GetDefaultCarrierTask.
				mCarrier = (RowPayee)mIntent.getSerializableExtra("data");
			}

			// setEditPermissions reads these lists later, so edit mode depends on this view having
			// been created.
			mPayeePerms = ContextWrapper.META.getTableEditDenies("payee");
			mDrsPayeePerms = ContextWrapper.META.getTableEditDenies("drs_payee");

			// Hides the fields the metadata marks hidden for either table, before any
			// mode-specific setup runs.
			LmeUtil.setFieldsHiddenByTable(mViewGroup, "payee");
			LmeUtil.setFieldsHiddenByTable(mViewGroup, "drs_payee");

			// Thumb buttons and toggle pairs are wired in every mode, before the mode branch.
			setupThumbs();
			setupToggles();

			// Mode dispatch: 3 is the search form, 0 fetches server defaults for a new carrier,
			// and any other value shows the current record read-only.
			if (MODE == 3) {
				editLiabilityAmount.setSearchMode();
				editCargoInsAmount.setSearchMode();
				setupSearch();
			} else if (MODE == 0) {
				// The form stays empty until the task's onPostExecute calls setupDisplay and
				// switches to edit mode.
				new GetDefaultCarrierTask().execute();
			} else {
				editLiabilityAmount.setDisplayMode();
				editCargoInsAmount.setDisplayMode();
				setupDisplay();
			}

			return mRootView;
		}

		/**
		 * Hands each currency edit its companion button.
		 */
		private void setupThumbs() {

			editLiabilityAmount.setThumbBox(this.btnLiabilityAmountThumb);
			editCargoInsAmount.setThumbBox(this.btnCargoAmountThumb);
		}

		/**
		 * Pairs each yes toggle with its no toggle through addCompanionToggle. Whichever side of a
		 * pair is clicked, the change flag is set on the primary toggle, because getChanges
		 * compares and writes only isAdvance and isNoDispatch.
		 */
		private void setupToggles() {

			// Set up link for isAdvance and isNotAdvance buttons
			this.isAdvance.addCompanionToggle(this.isNotAdvance);
			this.isAdvance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isAdvance.setHasChanged(Boolean.TRUE);
				}
			});
			this.isNotAdvance.addCompanionToggle(this.isAdvance);
			this.isNotAdvance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Flags isAdvance rather than isNotAdvance, because the pair is saved through
					// isAdvance alone.
					isAdvance.setHasChanged(Boolean.TRUE);
				}
			});

			// Set up link for isNoDispatch and isNotNoDispatch buttons
			this.isNoDispatch.addCompanionToggle(this.isNotNoDispatch);
			this.isNoDispatch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isNoDispatch.setHasChanged(Boolean.TRUE);
				}
			});
			this.isNotNoDispatch.addCompanionToggle(this.isNoDispatch);
			this.isNotNoDispatch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Same rule as above: the no-dispatch pair is saved through isNoDispatch.
					isNoDispatch.setHasChanged(Boolean.TRUE);
				}
			});
		}

		/**
		 * Releases the view bindings, after which the bound fields are null. The null check covers
		 * a fragment destroyed before onCreateView ran.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			if (unbinder != null) {
				unbinder.unbind();
			}
		}

		/**
		 * Search mode: the fields are enabled, and the numeric and date fields get the activity's
		 * input filters. No record is loaded.
		 */
		private void setupSearch() {

			setFieldsEnabled(true);
			mParentActivity.setTitle("Carrier Search");

			this.editPhone.setSearchMode();

			this.editAddress1.setSearchMode();
			this.editAddress2.setSearchMode();
			this.editCsz.setSearchMode();
			this.editSearchCity.setSearchMode();

			// These filter arrays are static and shared by every instance of the fragment.
			this.editPhone.setFilters(sDecimalFilter);
			this.editLiabilityAmount.setFilters(sDecimalFilter);
			this.editLiabilityExpireDate.setFilters(sDateFilter);
			this.editCargoInsAmount.setFilters(sDecimalFilter);
			this.editCargoRenewDate.setFilters(sDateFilter);
			this.editHazmatExpireDate.setFilters(sDateFilter);
		}

		/**
		 * Fills the form from mCarrier and leaves every field disabled; edit mode is turned on
		 * separately by changeEditMode. It needs a non-null mCarrier, taken from the field, the
		 * intent or a completed task.
		 */
		private void setupDisplay() {

			setFieldsEnabled(false);

			// Pull the carrier out of the intent if necessary
			if (mCarrier == null) {
				// Picks up a record that a background task stored in the intent while this
				// fragment's copy was still null.
				mCarrier = (RowPayee)getActivity().getIntent().getSerializableExtra("data");
			}

			mParentActivity.setTitle("Carrier " + mCarrier.getId());

			// ID
			this.editCarrierId.setText(mCarrier.getId());

			// Names
			this.editCarrierName.setText(mCarrier.getString(this.editCarrierName.getTag().toString()));
			this.editLegalName.setText(mCarrier.getString(this.editLegalName.getTag().toString()));

			// Address
			editAddress1.setGeocodable(mCarrier);
			editAddress2.setGeocodable(mCarrier);
			editCsz.setGeocodable(mCarrier);
			editSearchCity.setGeocodable(mCarrier);

			// An exception stops the remaining address lines in this block and is only logged, so
			// the rest of the form still fills.
			try {
				this.editAddress1.setText(mCarrier.getAddr1());
				this.editAddress2.setText(mCarrier.getAddr2());
				this.editCsz.setText(mCarrier.getCSZ());
				this.editSearchCity.setText(mCarrier.getSearchCSZ());
			} catch (Exception e) {
				Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to get customer address.");
			}

			// Phone
			this.editPhone.setText(mCarrier.getString(this.editPhone.getTag().toString()));

			// DRS specific fields
			this.editDotNumber.setText(mCarrier.getString("drs_payee." + this.editDotNumber.getTag().toString()));
			this.editMcNumber.setText(mCarrier.getString("drs_payee." + this.editMcNumber.getTag().toString()));
			this.editLiabilityAmount.setCurrency(mCarrier.getCurrency("drs_payee." + this.editLiabilityAmount.getTag().toString()));
			this.editLiabilityExpireDate.setDate(mCarrier.getDate("drs_payee." + this.editLiabilityExpireDate.getTag().toString()));
			this.editCargoInsAmount.setCurrency(mCarrier.getCurrency("drs_payee." + this.editCargoInsAmount.getTag().toString()));
			this.editCargoRenewDate.setDate(mCarrier.getDate("drs_payee." + this.editCargoRenewDate.getTag().toString()));
			this.editCargoRenewDate.setDisplayMode();
			this.editHazmatCertNumber.setText(mCarrier.getString("drs_payee." + this.editHazmatCertNumber.getTag().toString()));
			this.editHazmatExpireDate.setDate(mCarrier.getDate("drs_payee." + this.editHazmatExpireDate.getTag().toString()));

			// Spinners
			this.spinStatus.setSelection(RowPayee.getPayeeStatusIndex(mCarrier.getString(this.spinStatus.getTag().toString())));
			this.isAdvance.setChecked(mCarrier.getBoolean("drs_payee." + this.isAdvance.getTag().toString()));
			// Each no toggle is set to the inverse of the same stored boolean (it reads the
			// isAdvance tag), so the pair always loads as opposites.
			this.isNotAdvance.setChecked(!mCarrier.getBoolean("drs_payee." + this.isAdvance.getTag().toString()));
			this.isNoDispatch.setChecked(mCarrier.getBoolean("drs_payee." + this.isNoDispatch.getTag().toString()));
			this.isNotNoDispatch.setChecked(!mCarrier.getBoolean("drs_payee." + this.isNoDispatch.getTag().toString()));

			this.spinSafetyRating.setSelection(RowPayee.getSafetyRatingIndex(mCarrier.getString("drs_payee." + this.spinSafetyRating.getTag().toString())));
			this.spinBrokerAuthStatus.setSelection(RowPayee.getAuthStatusIndex(mCarrier.getString("drs_payee." + this.spinBrokerAuthStatus.getTag().toString())));
			this.spinCommonAuthStatus.setSelection(RowPayee.getAuthStatusIndex(mCarrier.getString("drs_payee." + this.spinCommonAuthStatus.getTag().toString())));
			this.spinContractAuthStatus.setSelection(RowPayee.getAuthStatusIndex(mCarrier.getString("drs_payee." + this.spinContractAuthStatus.getTag().toString())));
		}

		/**
		 * Enables or disables every input together: spinners and toggles use setEnabled, the
		 * custom edits use setEnabledMode. In edit mode, setEditPermissions runs afterwards to
		 * lock the denied fields again.
		 */
		private void setFieldsEnabled(boolean isEnabled) {

			// spinners
			this.spinStatus.setEnabled(isEnabled);
			this.isAdvance.setEnabled(isEnabled);
			this.isNotAdvance.setEnabled(isEnabled);
			this.isNoDispatch.setEnabled(isEnabled);
			this.isNotNoDispatch.setEnabled(isEnabled);
			this.spinSafetyRating.setEnabled(isEnabled);
			this.spinBrokerAuthStatus.setEnabled(isEnabled);
			this.spinCommonAuthStatus.setEnabled(isEnabled);
			this.spinContractAuthStatus.setEnabled(isEnabled);

			// Fields
			this.editCarrierId.setEnabledMode(isEnabled);
			this.editCarrierName.setEnabledMode(isEnabled);
			this.editLegalName.setEnabledMode(isEnabled);
			this.editAddress1.setEnabledMode(isEnabled);
			this.editAddress2.setEnabledMode(isEnabled);
			this.editCsz.setEnabledMode(isEnabled);
			this.editPhone.setEnabledMode(isEnabled);

			// DRS Fields
			this.editDotNumber.setEnabledMode(isEnabled);
			this.editMcNumber.setEnabledMode(isEnabled);
			this.editSearchCity.setEnabledMode(isEnabled);
			this.editLiabilityAmount.setEnabledMode(isEnabled);
			this.editLiabilityExpireDate.setEnabledMode(isEnabled);
			this.editCargoInsAmount.setEnabledMode(isEnabled);
			this.editCargoRenewDate.setEnabledMode(isEnabled);
			this.editHazmatCertNumber.setEnabledMode(isEnabled);
			this.editHazmatExpireDate.setEnabledMode(isEnabled);
		}

		/**
		 * Collects the values typed into the form, lets RowPayee turn them into request
		 * parameters, and opens the search results screen with them under "params".
		 */
		private void performSearch() {

			HashMap<String, String> searchParams = LmeUtil.getSearchValuesAsMap(mViewGroup);
			searchParams = RowPayee.getSearchParams(searchParams);

			Intent carrierSearchIntent = new Intent();
			carrierSearchIntent.setClass(getActivity().getApplicationContext(), CarrierSearchActivity.class);
			carrierSearchIntent.putExtra("params", searchParams);

			startActivity(carrierSearchIntent);
		}

		/**
		 * Switches the form between view and edit state and keeps the activity's menu in step with
		 * it.
		 */
		private void changeEditMode(boolean isEditMode) {

			// We need mode outside the fragment (for menu visibility)
			((CarrierActivity)getActivity()).setEditMode(isEditMode);

			// Should cause an onCreateOptionsMenu() call
			ActivityCompat.invalidateOptionsMenu(getActivity());

			// Everything is enabled first and the deny rules are applied after, so a deny always
			// wins in edit mode.
			setFieldsEnabled(isEditMode);

			if (isEditMode) {
				setEditPermissions();
			}

			// In add mode with an autogen id on the record, the ID field is locked and focus moves
			// to the name when autogen is active and manual entry is off. In every other case
			// focus starts on the ID.
			if (MODE == 0) {
				if (mCarrier == null || !mCarrier.containsKey("__autogen")) {
					return;
				}

				Long autogenId = mCarrier.getLong("__autogen");
				if (AutoGenSettings.isAutogenActive(autogenId) && !AutoGenSettings.isManualEntryAllowed(autogenId)) {
					editCarrierName.requestFocus();
					editCarrierId.setDisplayMode();
				} else {
					editCarrierId.requestFocus();
				}
			}
		}

		/**
		 * Locks denied fields. For each deny row, the "item" value is compared with the view tags
		 * in order and only the first match is locked. Payee rows cover the base fields and
		 * status; drs_payee rows cover the DRS fields, spinners and toggles.
		 */
		private void setEditPermissions() {

			// Table denies
			for (TableRow denies : mPayeePerms) {
				if (denies.getString("item").equals(this.editCarrierId.getTag().toString())) {
					this.editCarrierId.setDisplayMode();
				} else if (denies.getString("item").equals(this.editCarrierName.getTag().toString())) {
					this.editCarrierName.setDisplayMode();
				} else if (denies.getString("item").equals(this.editLegalName.getTag().toString())) {
					this.editLegalName.setDisplayMode();
				} else if (denies.getString("item").equals(this.editAddress1.getTag().toString())) {
					this.editAddress1.setDisplayMode();
				} else if (denies.getString("item").equals(this.editAddress2.getTag().toString())) {
					this.editAddress2.setDisplayMode();
				} else if (denies.getString("item").equals(this.editCsz.getTag().toString())) {
					this.editCsz.setDisplayMode();
				} else if (denies.getString("item").equals(this.editPhone.getTag().toString())) {
					this.editPhone.setDisplayMode();
				} else if (denies.getString("item").equals(this.spinStatus.getTag().toString())) {
					this.spinStatus.setEnabled(false);
				}
			}

			// Table denies
			for (TableRow denies : mDrsPayeePerms) {
				if (denies.getString("item").equals(this.editDotNumber.getTag().toString())) {
					this.editDotNumber.setDisplayMode();
				} else if (denies.getString("item").equals(this.editMcNumber.getTag().toString())) {
					this.editMcNumber.setDisplayMode();
				} else if (denies.getString("item").equals(this.editSearchCity.getTag().toString())) {
					this.editSearchCity.setDisplayMode();
				} else if (denies.getString("item").equals(this.editLiabilityAmount.getTag().toString())) {
					this.editLiabilityAmount.setDisplayMode();
				} else if (denies.getString("item").equals(this.editLiabilityExpireDate.getTag().toString())) {
					this.editLiabilityExpireDate.setDisplayMode();
				} else if (denies.getString("item").equals(this.editCargoInsAmount.getTag().toString())) {
					this.editCargoInsAmount.setDisplayMode();
				} else if (denies.getString("item").equals(this.editHazmatCertNumber.getTag().toString())) {
					this.editHazmatCertNumber.setDisplayMode();
				} else if (denies.getString("item").equals(this.editHazmatExpireDate.getTag().toString())) {
					this.editHazmatExpireDate.setDisplayMode();
				} else if (denies.getString("item").equals(this.spinSafetyRating.getTag().toString())) {
					this.spinSafetyRating.setEnabled(false);
				} else if (denies.getString("item").equals(this.spinBrokerAuthStatus.getTag().toString())) {
					this.spinBrokerAuthStatus.setEnabled(false);
				} else if (denies.getString("item").equals(this.spinCommonAuthStatus.getTag().toString())) {
					this.spinCommonAuthStatus.setEnabled(false);
				} else if (denies.getString("item").equals(this.spinContractAuthStatus.getTag().toString())) {
					this.spinContractAuthStatus.setEnabled(false);
				} else if (denies.getString("item").equals(this.isAdvance.getTag().toString())) {
					this.isAdvance.setEnabled(false);
				} else if (denies.getString("item").equals(this.isNotAdvance.getTag().toString())) {
					this.isNotAdvance.setEnabled(false);
				} else if (denies.getString("item").equals(this.isNoDispatch.getTag().toString())) {
					this.isNoDispatch.setEnabled(false);
				} else if (denies.getString("item").equals(this.isNotNoDispatch.getTag().toString())) {
					this.isNotNoDispatch.setEnabled(false);
				}
			}
		}

		/**
		 * Leaves edit or add mode. With no changes it exits at once: edit mode returns to display
		 * (MODE 2) and add mode closes the activity. With changes it asks first, and choosing
		 * discard in edit mode also reruns setupDisplay to put the stored values back.
		 */
		private void cancelEdit() {

			// getChanges always puts hasChanged in its map, so this unboxing does not meet a null.
			boolean hasChanges = (boolean)getChanges().get("hasChanged");

			if (!hasChanges) {
				// MODE 2 or 3 matches neither branch, so nothing happens.
				if (MODE == 1) {
					changeEditMode(false);
					MODE = 2;
				} else if (MODE == 0) {
					getActivity().finish();
				}
			} else {
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.McLeod_Dialogs);
				alert.setMessage(getResources().getString(R.string.cancel_message));
				alert.setCancelable(true)
						.setPositiveButton(getResources().getString(R.string.menu_discard),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int id) {
										if (MODE == 1) {
											changeEditMode(false);
											MODE = 2;
											setupDisplay();
										} else if (MODE == 0) {
											getActivity().finish();
										}
									}
								})
						.setNegativeButton(getResources().getString(R.string.menu_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialogInterface, int id) {
										dialogInterface.dismiss();
									}
								});
				alert.show();
			}
		}

		/**
		 * Diffs the form against mCarrier and returns hasChanged plus the XML body for create or
		 * update. Payee fields become attributes of a payee element and DRS fields of a nested
		 * drs_payee element. For example, id 42 with only a changed DOT number gives roughly
		 * <payee id="42" > <drs_payee id="42" ... __name="drsPayee" /> </payee>. With mCarrier
		 * null, the result is the bare element pair and hasChanged is false.
		 */
		private HashMap<String, Object> getChanges() {

			boolean hasChanged = false;

			StringBuilder xml = new StringBuilder("<payee ");
			StringBuilder drsXml = new StringBuilder("<drs_payee ");
			if (mCarrier != null) {
				// A record with an id is addressed by it on both elements. Without one, the typed
				// ID field is written to both instead, and this alone does not count as a change.
				if (!Util.isEmptyString(mCarrier.getId())) {
					xml.append("id=\"")
							.append(mCarrier.getId())
							.append("\" ");
					drsXml.append("id=\"")
							.append(mCarrier.getId())
							.append("\" ");
				} else {
					XmlHelper.getEditTextXmlForUpdate(xml, this.editCarrierId);
					XmlHelper.getEditTextXmlForUpdate(drsXml, this.editCarrierId);
				}

				// Check for changes to EditText fields; add to XML string if changed
				// Carrier fields
				if (Util.hasChanged(mCarrier.getString(this.editCarrierName.getTag().toString()), this.editCarrierName.getText().toString())) {
					hasChanged = true;
					XmlHelper.getEditTextXmlForUpdate(xml, this.editCarrierName);
				}
				if (Util.hasChanged(mCarrier.getString(this.editLegalName.getTag().toString()), this.editLegalName.getText().toString())) {
					hasChanged = true;
					XmlHelper.getEditTextXmlForUpdate(xml, this.editLegalName);
				}
				if (Util.hasChanged(mCarrier.getAddr1(), this.editAddress1.getText().toString())) {
					hasChanged = true;
					XmlHelper.getEditTextXmlForUpdate(xml, this.editAddress1);
				}
				if (Util.hasChanged(mCarrier.getAddr2(), this.editAddress2.getText().toString())) {
					hasChanged = true;
					XmlHelper.getEditTextXmlForUpdate(xml, this.editAddress2);
				}
				// The city field is written whenever it holds a city object, without comparing it
				// to the stored city, and this always counts as a change.
				if (this.editCsz.getCity() != null) {
					hasChanged = true;
					XmlHelper.getGeocodedCityEditXmlForUpdate(xml, this.editCsz, "city", "state", "zip_code");
				}
				if (Util.hasChanged(mCarrier.getString(this.editPhone.getTag().toString()), this.editPhone.getText().toString())) {
					hasChanged = true;
					XmlHelper.getEditTextXmlForUpdate(xml, this.editPhone);
				}

				// Status
				if (this.spinStatus.getSelectedItemPosition() != 0) {
					if (RowPayee.getPayeeStatusIndex(mCarrier.getString(this.spinStatus.getTag().toString()))
							!= this.spinStatus.getSelectedItemPosition()) {
						hasChanged = true;

						xml.append(this.spinStatus.getTag().toString())
								.append("=\"")
								.append(this.spinStatus.getSelectedItem().toString().charAt(0))
								.append("\" ");
					}
				} else if (!Util.isEmptyString(mCarrier.getString(this.spinStatus.getTag().toString()))) {
					hasChanged = true;

					xml.append(this.spinStatus.getTag().toString())
							.append("=\"")
							.append("NULL")
							.append("\" ");
				}

				// isAdvance
				if (Util.hasChanged(mCarrier.getBoolean("drs_payee." + this.isAdvance.getTag().toString()).booleanValue(),this.isAdvance.isChecked())) {
					hasChanged = true;
					XmlHelper.getBooleanYesNoToggleXmlForUpdate(drsXml, this.isAdvance);
				}
				// isNoDispatch
				if (Util.hasChanged(mCarrier.getBoolean("drs_payee." + this.isNoDispatch.getTag().toString()).booleanValue(),this.isNoDispatch.isChecked())) {
					hasChanged = true;
					XmlHelper.getBooleanYesNoToggleXmlForUpdate(drsXml, this.isNoDispatch);
				}

				// DotNumber
				if (Util.hasChanged(mCarrier.getString("drs_payee." + this.editDotNumber.getTag().toString()), this.editDotNumber.getText().toString())) {
					hasChanged = true;
					XmlHelper.getEditTextXmlForUpdate(drsXml, this.editDotNumber);
				}
				// McNumber
				if (Util.hasChanged(mCarrier.getString("drs_payee." + this.editMcNumber.getTag().toString()), this.editMcNumber.getText().toString())) {
					hasChanged = true;
					XmlHelper.getEditTextXmlForUpdate(drsXml, this.editMcNumber);
				}
				// SearchCity
				if (this.editSearchCity.getCity() != null) {
					hasChanged = true;
					xml.append("search_city_name=\"")
							.append(XmlHelper.protectSpecialCharacters(this.editSearchCity.getCity().getString("name")))
							.append("\" search_state=\"")
							.append(this.editSearchCity.getCity().getState())
							.append("\" search_zip_code=\"")
							.append(XmlHelper.protectSpecialCharacters(this.editSearchCity.getCity().getZip()))
							.append("\" ");
				}
				// Hazmat cert number
				if (Util.hasChanged(mCarrier.getString("drs_payee." + this.editHazmatCertNumber.getTag().toString()), this.editHazmatCertNumber.getText().toString())) {
					hasChanged = true;
					XmlHelper.getEditTextXmlForUpdate(drsXml, this.editHazmatCertNumber);
				}
				// Cargo renew date
				if (Util.hasChanged(mCarrier.getDate("drs_payee." + this.editCargoRenewDate.getTag().toString()), this.editCargoRenewDate.getDate())) {
					hasChanged = true;
					XmlHelper.getDateEditXmlForUpdate(drsXml, this.editCargoRenewDate);
				}
				// Hazmat expire date
				if (Util.hasChanged(mCarrier.getDate("drs_payee." + this.editHazmatExpireDate.getTag().toString()), this.editHazmatExpireDate.getDate())) {
					hasChanged = true;
					XmlHelper.getDateEditXmlForUpdate(drsXml, this.editHazmatExpireDate);
				}
				// Liability expire date
				if (Util.hasChanged(mCarrier.getDate("drs_payee." + this.editLiabilityExpireDate.getTag().toString()), this.editLiabilityExpireDate.getDate())) {
					hasChanged = true;
					XmlHelper.getDateEditXmlForUpdate(drsXml, this.editLiabilityExpireDate);
				}
				// Liability Amount
				if ((mCarrier.getCurrency("drs_payee." + this.editLiabilityAmount.getTag().toString()) == null && !Util.isEmptyString(this.editLiabilityAmount.getText().toString())) ||
						mCarrier.getCurrency("drs_payee." + this.editLiabilityAmount.getTag().toString()) != null &&
								Util.hasChanged(mCarrier.getCurrency("drs_payee." + this.editLiabilityAmount.getTag().toString()).getDisplayAmount(), this.editLiabilityAmount.getText().toString())) {
					hasChanged = true;
					XmlHelper.getCurrencyEditXmlForUpdate(drsXml, this.editLiabilityAmount);
				}
				// Cargo Insurance Amount
				if ((mCarrier.getCurrency("drs_payee." + this.editCargoInsAmount.getTag().toString()) == null && !Util.isEmptyString(this.editCargoInsAmount.getText().toString())) ||
						mCarrier.getCurrency("drs_payee." + this.editCargoInsAmount.getTag().toString()) != null &&
								Util.hasChanged(mCarrier.getCurrency("drs_payee." + this.editCargoInsAmount.getTag().toString()).getDisplayAmount(), this.editCargoInsAmount.getText().toString())) {
					hasChanged = true;
					XmlHelper.getCurrencyEditXmlForUpdate(drsXml, this.editCargoInsAmount);
				}
				// Safety rating
				if (this.spinSafetyRating.getSelectedItemPosition() != 0) {
					if (RowPayee.getSafetyRatingIndex(mCarrier.getString("drs_payee." + this.spinSafetyRating.getTag().toString()))
							!= this.spinSafetyRating.getSelectedItemPosition()) {
						hasChanged = true;

						drsXml.append(this.spinSafetyRating.getTag().toString())
								.append("=\"")
								.append(this.spinSafetyRating.getSelectedItem().toString().charAt(0))
								.append("\" ");
					}
				} else if (!Util.isEmptyString(mCarrier.getString("drs_payee." + this.spinSafetyRating.getTag().toString()))) {
					hasChanged = true;

					drsXml.append(this.spinSafetyRating.getTag().toString())
							.append("=\"")
							.append("NULL")
							.append("\" ");
				}
				// Broker auth
				if (this.spinBrokerAuthStatus.getSelectedItemPosition() != 0) {
					if (RowPayee.getAuthStatusIndex(mCarrier.getString("drs_payee." + this.spinBrokerAuthStatus.getTag().toString()))
							!= this.spinBrokerAuthStatus.getSelectedItemPosition()) {
						hasChanged = true;

						drsXml.append(this.spinBrokerAuthStatus.getTag().toString())
								.append("=\"")
								.append(this.spinBrokerAuthStatus.getSelectedItem().toString().charAt(0))
								.append("\" ");
					}
				} else if (!Util.isEmptyString(mCarrier.getString("drs_payee." + this.spinBrokerAuthStatus.getTag().toString()))) {
					hasChanged = true;

					drsXml.append(this.spinBrokerAuthStatus.getTag().toString())
							.append("=\"")
							.append("NULL")
							.append("\" ");
				}
				// Common auth
				if (this.spinCommonAuthStatus.getSelectedItemPosition() != 0) {
					if (RowPayee.getAuthStatusIndex(mCarrier.getString("drs_payee." + this.spinCommonAuthStatus.getTag().toString()))
							!= this.spinCommonAuthStatus.getSelectedItemPosition()) {
						hasChanged = true;

						drsXml.append(this.spinCommonAuthStatus.getTag().toString())
								.append("=\"")
								.append(this.spinCommonAuthStatus.getSelectedItem().toString().charAt(0))
								.append("\" ");
					}
				} else if (!Util.isEmptyString(mCarrier.getString("drs_payee." + this.spinCommonAuthStatus.getTag().toString()))) {
					hasChanged = true;

					drsXml.append(this.spinCommonAuthStatus.getTag().toString())
							.append("=\"")
							.append("NULL")
							.append("\" ");
				}
				// Contract auth
				if (this.spinContractAuthStatus.getSelectedItemPosition() != 0) {
					if (RowPayee.getAuthStatusIndex(mCarrier.getString("drs_payee." + this.spinContractAuthStatus.getTag().toString()))
							!= this.spinContractAuthStatus.getSelectedItemPosition()) {
						hasChanged = true;

						drsXml.append(this.spinContractAuthStatus.getTag().toString())
								.append("=\"")
								.append(this.spinContractAuthStatus.getSelectedItem().toString().charAt(0))
								.append("\" ");
					}
				} else if (!Util.isEmptyString(mCarrier.getString("drs_payee." + this.spinContractAuthStatus.getTag().toString()))) {
					hasChanged = true;

					drsXml.append(this.spinContractAuthStatus.getTag().toString())
							.append("=\"")
							.append("NULL")
							.append("\" ");
				}
			}

			// The drs_payee element is self-closed and tagged with __name before being nested
			// inside payee.
			drsXml.append(" __name=\"drsPayee\" />");

            xml.append("> ")
					.append(drsXml)
					.append(" </payee>");

			HashMap<String, Object> changes = new HashMap<>();
			changes.put("hasChanged", hasChanged);
			changes.put("xml", xml.toString());

			return changes;
		}

		/**
		 * Validates and sends the form. No changes gives a toast and leaves edit mode. In add mode
		 * with an active autogen setting, the city, state and zip field must not be empty for
		 * either the city or the state requirement. Otherwise the XML goes to
		 * SendUpdateCarrierTask.
		 */
		private void sendUpdateRequest() {
			HashMap<String, Object> changes = getChanges();

			// This isn't expected to be in this state, but just in case
			if (changes == null) {
				changeEditMode(false);
				return;
			}

			if (!(boolean)changes.get("hasChanged")) {
				CarrierActivity activity = (CarrierActivity) this.getActivity();
				activity.showMessageToast("No values have changed.");
				changeEditMode(false);
				return;
			}

			// mCarrier is non-null here, because getChanges reports no change without it. The
			// autogen id may be null, in which case both checks are skipped.
			Long autogenId = mCarrier.getLong("__autogen");
			if (MODE == 0 && autogenId != null && AutoGenSettings.isAutogenActive(mCarrier.getLong("__autogen"))) {
				if (AutoGenSettings.isCityRequired(autogenId) && Util.isEmptyString(this.editCsz.getText().toString())) {
					Toast.makeText(getActivity(), "City is required to autogenerate the ID for this record.", Toast.LENGTH_SHORT).show();
					return;
				}

				if (AutoGenSettings.isStateRequired(autogenId) && Util.isEmptyString(this.editCsz.getText().toString())) {
					Toast.makeText(getActivity(), "State is required to autogenerate the ID for this record.", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			String xml = (String)changes.get("xml");
			new SendUpdateCarrierTask().execute(xml);
		}

		/**
		 * Loads default values for a new carrier. The result goes into mCarrier and the intent's
		 * "data" extra so that setupDisplay and the activity's menu actions see it. Failures are
		 * only logged, leaving mCarrier null.
		 */
		private class GetDefaultCarrierTask extends AsyncTask<Void, Void, Void> {
			private ProgressDialog mProgressDialog;

			protected void onPreExecute() {

				mProgressDialog = ProgressDialog.show(getActivity(), "", "Getting default carrier information...");
			}

			protected Void doInBackground(Void... voids) {
				try {
					HttpRequest httpRequest = TmsHttpRequest.get(getActivity().getApplicationContext(), "/carriers/new", null);
					// An empty body or a status of 400 or more is treated as no defaults.
					if (!httpRequest.isBodyEmpty() && httpRequest.code() < 400) {
						PayeeParser payeeParser = new PayeeParser(PayeeParser.CARRIER_DETAIL);
						List<RowPayee> carrierList = payeeParser.parseDataSet(httpRequest.body());

						if (carrierList.size() > 0) {
							mCarrier = carrierList.get(0);
							getActivity().getIntent().putExtra("data", mCarrier);
						}
					}
				} catch (Exception e) {
					Log.e(Util.getTag(), "Unable to get default carrier info", e);
				}

				return null;
			}

			/**
			 * Runs on the UI thread. The order matters: setupDisplay fills and disables the
			 * fields, then changeEditMode enables them and applies the deny rules.
			 */
			protected void onPostExecute(Void v) {
				mProgressDialog.dismiss();

				if (mCarrier != null) {
					setupDisplay();
					changeEditMode(true);
					editCarrierId.requestFocus();
				} else {
					CarrierActivity activity = (CarrierActivity)getActivity();
					activity.showMessageToast("Could not get default carrier values.");
				}
			}
		}

		/**
		 * Sends the change XML: MODE 0 creates, and any other mode updates. A successful reply is
		 * parsed into mCarrier and the intent extra; a reply of 400 or more keeps its body as the
		 * message shown to the user.
		 */
		private class SendUpdateCarrierTask extends AsyncTask<String, Void, Void> {
			private ProgressDialog mProgressDialog;
			private boolean mIsUpdateSuccess;
			private String mMessage = "";

			protected void onPreExecute() {

				mProgressDialog = ProgressDialog.show(getActivity(), "", "Updating carrier...");
			}

			protected Void doInBackground(String... xmls) {

				try {
					// These parameters are built in both branches but sent only with the update
					// call.
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("includeComments", "true");
					params.put("includeContacts", "true");

					HttpRequest httpRequest = null;
					if (MODE == 0) {
						httpRequest = TmsHttpRequest.put(getActivity().getApplicationContext(), "/carriers/create", xmls[0]);
					} else {
						httpRequest = TmsHttpRequest.put(getActivity().getApplicationContext(), "/carriers/update", params, xmls[0]);
					}

					// An empty body is a failure; throwing sends it to the catch, which replaces
					// the message.
					if (httpRequest.isBodyEmpty()) {
						mIsUpdateSuccess = false;
						throw new Exception("Carrier data could not be received from the server.");
					}

					if (httpRequest.code() < 400) {

						PayeeParser payeeParser = new PayeeParser(PayeeParser.CARRIER_DETAIL);
						List<RowPayee> carriers = payeeParser.parseDataSet(httpRequest.body());
						if (carriers.size() > 0) {
							mCarrier = carriers.get(0);
							getActivity().getIntent().putExtra("data", mCarrier);
						}

						mIsUpdateSuccess = true;
					} else {
						mIsUpdateSuccess = false;
						mMessage = httpRequest.body();
					}
				} catch (Exception e) {
					// Every exception path leaves mIsUpdateSuccess false, because it is set true
					// only after parsing finishes.
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to create, update or reload carrier data", e);
					mMessage = "Unable to reload carrier data. Please requery the carrier manually.";
				}

				return null;
			}

			/**
			 * On success, the form reloads from the new row and the screen drops to display mode.
			 * On failure, edit mode stays on so the user can correct the form and resend.
			 */
			protected void onPostExecute(Void v) {
				mProgressDialog.dismiss();

				if (mIsUpdateSuccess) {
					setupDisplay();

					if (MODE == 0) {
						Toast.makeText(getActivity(), "Carrier added successfully.", Toast.LENGTH_SHORT).show();
					}

					// MODE changes before changeEditMode, so that call skips the add-mode autogen
					// focus handling and the rebuilt menu sees display mode.
					MODE = 2;
					changeEditMode(false);
				} else {
					Toast.makeText(getActivity(), TmsHttpRequest.cleanErrorResponse(mMessage), Toast.LENGTH_SHORT).show();
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Cleaned message: [" + TmsHttpRequest.cleanErrorResponse(mMessage) + "]");
					Log.e(Util.getTag(getActivity().getApplicationContext()), "Message: [" + mMessage + "]");
				}
			}
		}
	}

	/**
	 * The functional area is fixed to "M" for this screen.
	 */
	public CarrierActivity() {
		this.functionalArea = "M";
	}

	public final String functionalArea;
	/**
	 * Input filters shared by every fragment instance in search mode.
	 */
	static InputFilter[] sDecimalFilter = new InputFilter[] { new DecimalInputFilter() };
	static InputFilter[] sDateFilter = new InputFilter[] { new DateInputFilter()};

	/**
	 * Screen mode shared by the activity and the fragment: 0 new carrier, 1 editing, 2 display
	 * (the default when the intent has no "mode"), 3 search. It is set from the intent in onCreate
	 * and changed by the edit menu, cancel and a successful save.
	 */
	static int MODE;

	@BindView(R.id.view_pager)
	ViewPager mViewPager;
	private ViewPagerAdapter mViewPagerAdapter;
	private CarrierGeneralFragment mCarrierGeneralFragment;
	private RowPayee mRowPayee;
	/**
	 * Decides which menu items show. The fragment sets it through setEditMode, and add mode forces
	 * it on.
	 */
	private boolean mIsEditMode;

	/**
	 * Reads the record and mode from the intent before building the pager, because setupViewPager
	 * decides from MODE which tabs exist.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager, true, functionalArea);

        // Binds mViewPager, which setupViewPager needs just below.
        ButterKnife.bind(this);
		// Get the carrier, if any
		this.mRowPayee = (RowPayee)getIntent().getSerializableExtra("data");
		MODE = getIntent().getIntExtra("mode", 2);

		setupViewPager(mViewPager);
		mTabLayout.setupWithViewPager(mViewPager);
	}

	/**
	 * The general tab is always first, which onOptionsItemSelected relies on when it selects item
	 * 0 to edit.
	 */
	private void setupViewPager(ViewPager viewPager) {

		this.mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

		this.mCarrierGeneralFragment = new CarrierGeneralFragment();
		this.mViewPagerAdapter.addFragment(this.mCarrierGeneralFragment, getString(R.string.activity_general_general_title));

		// Only show these tabs when not searching or adding.
		if (MODE != 3 && MODE != 0) {
			ContactListFragment contactListFragment = new ContactListFragment();
			contactListFragment.setFunctionalArea(functionalArea);
			contactListFragment.setCanAddPermission("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "contactPanel:contactGrid:buttonAdd");
			mViewPagerAdapter.addFragment(contactListFragment, getString(R.string.activity_contacts_list_title));

			CommentListFragment commentListFragment = new CommentListFragment();
			commentListFragment.setFunctionalArea(functionalArea);
			commentListFragment.setCanAddPermission("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "commmentsGrid:buttonAdd");
			mViewPagerAdapter.addFragment(commentListFragment, getString(R.string.comments));
		}

		viewPager.setAdapter(this.mViewPagerAdapter);
	}

	/**
	 * Only records the flag; the caller invalidates the menu so onCreateOptionsMenu reads the new
	 * value.
	 */
	public void setEditMode(boolean isEditMode) {
		this.mIsEditMode = isEditMode;
	}

	public void showMessageToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Search mode hides the whole main group. Otherwise send and cancel show only in edit mode,
	 * while edit, images, callins and the reports show only outside it, each also gated by a
	 * permission check. Advanced search is always hidden here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.carrier, menu);

		if (MODE == 3) {
			// Hide the menu group
			menu.setGroupVisible(R.id.menuGroup_carrier_main, false);
		} else {

			if (MODE == 0) {
				this.mIsEditMode = true;
			}

			for (int i = 0; i < menu.size(); i++) {
				switch (menu.getItem(i).getItemId()) {
					case R.id.menu_advanced_search:
						menu.getItem(i).setVisible(false);
						break;
					case R.id.menu_edit:
						// Edit shows only outside edit mode and only when the user may run the
						// update action.
						if (mIsEditMode || !ContextWrapper.META.isAllowed("com.tms.client.loadmaster.brdsp.EntryCarrierPayee", "toolbar:updateAction")) {
							menu.getItem(i).setVisible(false);
						}
						break;
					case R.id.menu_send:
						if (!mIsEditMode) {
							menu.getItem(i).setVisible(false);
						}
						break;
					case R.id.menu_cancel:
						if (!mIsEditMode) {
							menu.getItem(i).setVisible(false);
						}
						break;
					case R.id.menu_images:
						if (mIsEditMode || !ContextWrapper.META.hasImagingPerms("payee")) {
							menu.getItem(i).setVisible(false);
						}
						break;
					case R.id.menu_callins:
						if (mIsEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryCallin")) {
							menu.getItem(i).setVisible(false);
						}
						break;
					case R.id.menu_report_service_failures:
						if (mIsEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamServiceFailures")) {
							menu.getItem(i).setVisible(false);
						}
						break;
					case R.id.menu_brokerage_rev_report:
						if (mIsEditMode || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.ParamBrokerageRevenue")) {
							menu.getItem(i).setVisible(false);
						}
						break;
				}
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The current record comes from the intent extra, which the fragment's tasks rewrite after
		// loading or saving, so these actions use the latest row.
		RowPayee carrier = (RowPayee) getIntent().getExtras().getSerializable("data");
		Intent intent = new Intent();

		switch (item.getItemId()) {
			// Setting MODE 1 before changeEditMode makes later cancel and back handling treat this
			// as an edit of an existing carrier.
			case R.id.menu_edit:
				MODE = 1;
				mViewPager.setCurrentItem(0);
				mCarrierGeneralFragment.changeEditMode(true);
				break;
			case R.id.menu_send:
				mCarrierGeneralFragment.sendUpdateRequest();
				break;
			case R.id.menu_cancel:
				mCarrierGeneralFragment.cancelEdit();
				break;
			case R.id.menu_advanced_search:
				mCarrierGeneralFragment.performSearch();
				break;
			// The tab is identified by its title text, so the titles must match the strings used
			// when the tabs were added.
			case R.id.menu_add:

				int position = mTabLayout.getSelectedTabPosition();
				String currentTab = mTabLayout.getTabAt(position).getText().toString();

				// Contacts is currently selected
				if (currentTab.equals(getString(R.string.activity_contacts_list_title))) {
					ContactListFragment contactListFragment = (ContactListFragment)this.mViewPagerAdapter.getItem(position);
					contactListFragment.addContact();
				}

				// Comments is currently selected
				else if (currentTab.equals(getString(R.string.comments))) {
					CommentListFragment commentListFragment = (CommentListFragment)this.mViewPagerAdapter.getItem(position);
					commentListFragment.addComment();
				}
				break;
			case R.id.menu_images:

				Intent imageIntent = new Intent();
				imageIntent.setClass(getApplicationContext(), ImagesListActivity.class);
				imageIntent.putExtra("type", "P");
				imageIntent.putExtra("functionalArea", "M");
				// Record-bound actions do nothing when there is no carrier or it has no id yet.
				if (carrier != null && carrier.getId() != null) {
					imageIntent.putExtra("id", carrier.getId());
					startActivity(imageIntent);
				}
				break;
			case R.id.menu_callins:

				Intent carrierCallinIntent = new Intent();
				carrierCallinIntent.setClass(getApplicationContext(), CallinListActivity.class);
				if (carrier != null && carrier.getId() != null) {
					carrierCallinIntent.putExtra("params", new String[] { "R", carrier.getId() });

					startActivity(carrierCallinIntent);
				}
				break;
			case R.id.menu_report_service_failures:
				intent.setClass(getApplicationContext(), ParamServiceFailures.class);
				if (carrier != null && carrier.getId() != null) {
					intent.putExtra("id", carrier.getId());
					intent.putExtra("rowType", "P");
					startActivity(intent);
				}
				break;
			case R.id.menu_brokerage_rev_report:
				Intent revenueReportIntent = new Intent();
				revenueReportIntent.setClass(getApplicationContext(), ParamBrokerageRevenue.class);
				if (carrier != null && carrier.getId() != null) {
					revenueReportIntent.putExtra("id", carrier.getId());
					startActivity(revenueReportIntent);
				}
				break;
		}

		return true;
	}

	/**
	 * In add or edit mode, back behaves like cancel, so unsaved changes are confirmed first.
	 */
	@Override
	public void onBackPressed() {
		if (MODE == 1 || MODE == 0) {
			mCarrierGeneralFragment.cancelEdit();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The record is saved under "carrier" and read back only when the field is still null after
	 * recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (this.mRowPayee != null) {
			outState.putSerializable("carrier", this.mRowPayee);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// If we don't have the carrier, try to pull it out of the saved state
		if (this.mRowPayee == null && savedInstanceState.containsKey("carrier")) {
			this.mRowPayee = (RowPayee) savedInstanceState.getSerializable("carrier");
		}
	}
}
