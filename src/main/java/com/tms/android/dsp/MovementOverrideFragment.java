/*
 * Shows a movement row's override pay, revenue, carrier and lock details on a tab of
 * MovementActivity, either read-only from the intent's "data" row or as editable search criteria
 * when the intent has a "searchMode" extra. onCreateView binds the views, reads the intent, then
 * runs setOverrideTabDetails, setupThumbs and then setupSearch or setupDisplay, in that order, so
 * a later step can re-hide rows an earlier one showed. Each input's view tag serves both as the
 * column key looked up in the row and as the key for LmeUtil's row show/hide calls. In display
 * mode, tapping the payee or locked-user field fetches that record on a worker thread and opens a
 * detail screen, posting UI work back through MovementActivity's static handler and progress bar.
 * A static reference keeps the most recently constructed instance for getInstance until
 * clearInstance is called.
 */
package com.tms.android.dsp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.drs.CarrierActivity;
import com.tms.android.filters.DateInputFilter;
import com.tms.android.filters.DecimalInputFilter;
import com.tms.android.general.UserActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.parsers.PayeeParser;
import com.tms.android.parsers.UserParser;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.PhoneNumberEdit;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class MovementOverrideFragment extends Fragment {
    /**
     * Container passed to every LmeUtil row call; rows inside it are addressed by a field's tag
     * string, not by the field itself.
     */
    @BindView(com.tms.android.mcleod2015.R.id.mainLayout)
    ViewGroup mViewGroup;
    @BindView(R.id.overrideType)
    Spinner spinOverrideType;
    @BindView(R.id.overridePayeeId)
    CustomThumbEdit editOverridePayeeId;
    @BindView(R.id.overrideUnits)
    CustomEdit editOverrideUnits;
    @BindView(R.id.overridePayRate)
    CustomEdit editOverridePayRate;
    @BindView(R.id.overridePayAmt)
    CustomCurrencyEdit editOverridePayAmount;
    @BindView(R.id.overrideOtherPayAmt)
    CustomCurrencyEdit editOverrideOtherPayAmount;
    @BindView(R.id.overrideTotalPayAmt)
    CustomCurrencyEdit editOverrideTotalPayAmount;
    @BindView(R.id.maxPay)
    CustomCurrencyEdit editMaxPay;
    @BindView(R.id.overrideMaxPay)
    CustomCurrencyEdit editOverrideMaxPay;
    @BindView(R.id.targetPay)
    CustomCurrencyEdit editTargetPay;
    @BindView(R.id.overrideTargetPay)
    CustomCurrencyEdit editOverrideTargetPay;
    @BindView(R.id.xfer2settleDate)
    CustomDateEdit editXfer2SettleDate;
    @BindView(R.id.freightCharges)
    CustomCurrencyEdit editFreightCharges;
    @BindView(R.id.otherCharges)
    CustomCurrencyEdit editOtherCharges;
    @BindView(R.id.totalCharges)
    CustomCurrencyEdit editTotalCharges;
    @BindView(R.id.profit)
    CustomCurrencyEdit editProfit;
    @BindView(R.id.profitPercentage)
    CustomEdit editProfitPercentage;
    @BindView(com.tms.android.mcleod2015.R.id.carrierDriver)
    CustomEdit editCarrierDriver;
    @BindView(R.id.carrierTractor)
    CustomEdit editCarrierTractor;
    @BindView(R.id.carrierTrailer)
    CustomEdit editCarrierTrailer;
    @BindView(R.id.driverCellNumber)
    PhoneNumberEdit editCarrierDriverCellNumber;
    @BindView(R.id.lockedUserId)
    CustomEdit editLockedUserId;
    @BindView(R.id.unlockTime)
    CustomDateEdit editUnlockTime;
    @BindView(R.id.overridePayeeIdLabel)
    TextView tvOverridePayeeIdLabel;
    @BindView(R.id.overridePayAmtLabel)
    TextView tvPayAmountLabel;
    @BindView(R.id.lblCarrierDetails)
    TextView tvCarrierDetails;
    @BindView(R.id.lblRevenue)
    TextView tvRevenue;
    @BindView(R.id.maxPayThumb)
    Button btnMaxPayThumb;
    @BindView(R.id.overrideMaxPayThumb)
    Button btnOverrideMaxPayThumb;
    @BindView(R.id.freightChargesThumb)
    Button btnFreightChargesThumb;
    @BindView(R.id.totalChargesThumb)
    Button btnTotalChargesThumb;
    @BindView(R.id.profitThumb)
    Button btnProfitThumb;
    @BindView(R.id.otherChargesThumb)
    Button btnOtherChargesThumb;
    @BindView(R.id.targetPayThumb)
    Button btnTargetPayThumb;
    @BindView(R.id.overrideTargetPayThumb)
    Button btnOverrideTargetPayThumb;
    @BindView(R.id.overridePayAmtThumb)
    Button btnOverridePayAmtThumb;
    @BindView(R.id.overrideOtherPayAmtThumb)
    Button btnOverrideOtherPayAmtThumb;
    @BindView(R.id.overrideTotalPayAmtThumb)
    Button btnOverrideTotalPayAmtThumb;
    /**
     * Set by the constructor, so it always points at the last instance built by any path,
     * including construction through the no-arg constructor.
     */
    private static MovementOverrideFragment sMovementOverrideFragment = null;
    /**
     * Taken from the host activity in onCreateView, which replaces anything given earlier through
     * setIntent.
     */
    private Intent mIntent;
    /**
     * Stays null when the intent has no "data" extra; display mode and the brokerage click setup
     * both dereference it.
     */
    private RowMovement mRowMovement;
    private View mRootView;
    /**
     * Only the presence of the "searchMode" extra counts; its value is never read.
     */
    private boolean mSearchMode;
    private MovementActivity mMovementActivity;
    /**
     * Null until onCreateView has bound the views; onDestroy checks for that.
     */
    Unbinder unbinder;

    /**
     * Shared by every instance and every field they are set on; each array holds a single filter.
     */
    static InputFilter[] sDateFilter = new InputFilter[]{
            new DateInputFilter()
    };
    static InputFilter[] sDecimalFilter = new InputFilter[]{
            new DecimalInputFilter()
    };

    /**
     * Returns the cached instance when there is one; otherwise the new instance caches itself
     * through the constructor, so a second call returns the same object until clearInstance resets
     * the reference.
     */
    public static MovementOverrideFragment getInstance() {
        if (sMovementOverrideFragment == null) {
            return new MovementOverrideFragment();
        } else {
            return sMovementOverrideFragment;
        }
    }

    public static void clearInstance() {
        sMovementOverrideFragment = null;
    }


    /**
     * Assigning here rather than in getInstance means an instance created directly also replaces
     * the cached one.
     */
    public MovementOverrideFragment() {

        sMovementOverrideFragment = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_movement_override, container, false);
        // Binding must come before any use of the annotated fields, which stay null until then.
        unbinder = ButterKnife.bind(this, mRootView);
        // The cast fails with ClassCastException unless the host is a MovementActivity.
        mMovementActivity = (MovementActivity) getActivity();
        mIntent = mMovementActivity.getIntent();

        if (mIntent.hasExtra("data")) {
            mRowMovement = (RowMovement) mIntent.getSerializableExtra("data");
        }
        mSearchMode = mIntent.hasExtra("searchMode");

        // Runs before setupSearch, so in a brokerage search the revenue and other/total pay rows
        // shown here are hidden again by setupSearch, while the max/target pay and carrier rows
        // stay visible.
        setOverrideTabDetails(mMovementActivity.getPagerAdapter_2().isBrokerage());

        setupThumbs();

        if (mSearchMode) {
            setupSearch();
        } else {
            setupDisplay();
        }


        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onCreateView may never have run, so the unbinder can still be null here.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Links each currency field to its companion button; only currency fields get one, so units,
     * pay rate and the carrier text fields have none.
     */
    private void setupThumbs() {
        if (!isAdded()) {
            return;
        }

        editOverridePayAmount.setThumbBox(btnOverridePayAmtThumb);
        editOverrideOtherPayAmount.setThumbBox(btnOverrideOtherPayAmtThumb);
        editOverrideTotalPayAmount.setThumbBox(btnOverrideTotalPayAmtThumb);
        editOverrideMaxPay.setThumbBox(btnOverrideMaxPayThumb);
        editTargetPay.setThumbBox(btnTargetPayThumb);
        editOverrideTargetPay.setThumbBox(btnOverrideTargetPayThumb);
        editMaxPay.setThumbBox(btnMaxPayThumb);
        editFreightCharges.setThumbBox(btnFreightChargesThumb);
        editOtherCharges.setThumbBox(btnOtherChargesThumb);
        editTotalCharges.setThumbBox(btnTotalChargesThumb);
        editProfit.setThumbBox(btnProfitThumb);
    }

    private void setupSearch() {
        if (!isAdded()) {
            return;
        }

        setFieldsEnabled(true);

        // The other and total pay amounts get search mode below but no decimal filter; their rows
        // are hidden at the end of this method.
        editOverrideUnits.setFilters(sDecimalFilter);
        editOverridePayRate.setFilters(sDecimalFilter);
        editOverridePayAmount.setFilters(sDecimalFilter);
        editMaxPay.setFilters(sDecimalFilter);
        editOverrideMaxPay.setFilters(sDecimalFilter);
        editTargetPay.setFilters(sDecimalFilter);
        editOverrideTargetPay.setFilters(sDecimalFilter);
        editXfer2SettleDate.setFilters(sDateFilter);

        editOverridePayAmount.setSearchMode();
        editOverrideOtherPayAmount.setSearchMode();
        editOverrideTotalPayAmount.setSearchMode();
        editMaxPay.setSearchMode();
        editOverrideMaxPay.setSearchMode();
        editTargetPay.setSearchMode();
        editOverrideTargetPay.setSearchMode();
        editFreightCharges.setSearchMode();
        editOtherCharges.setSearchMode();
        editTotalCharges.setSearchMode();
        editProfit.setSearchMode();

        // Hides these rows regardless of isBrokerage, so revenue, profit and the other/total pay
        // amounts never appear as search criteria.
        LmeUtil.setRowHidden(mViewGroup, editOverrideTotalPayAmount.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, editOverrideOtherPayAmount.getTag().toString());
        tvRevenue.setVisibility(View.GONE);
        LmeUtil.setRowHidden(mViewGroup, editFreightCharges.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, editOtherCharges.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, editTotalCharges.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, editProfit.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, editProfitPercentage.getTag().toString());
    }

    //fills the fields from the movement row of the intent
    public void setupDisplay() {
        if (!isAdded()) {
            return;
        }

        setFieldsEnabled(false); //all fields are disabled.
        // Re-reads the row from mIntent on every call, so calling this after setIntent shows the
        // new row; the intent must carry a "data" row or the first getString call below throws
        // NullPointerException.
        mRowMovement = (RowMovement) mIntent.getSerializableExtra("data");

        // Each field's tag is the column name passed to the row, so renaming a tag in the layout
        // changes which column the field shows.
        editOverridePayeeId.setText(mRowMovement.getString(editOverridePayeeId.getTag().toString()));

        spinOverrideType.setSelection(mRowMovement.getTypeIndex(getResources()));
        editOverrideUnits.setText(mRowMovement.getString(editOverrideUnits.getTag().toString()));
        editOverridePayRate.setText(mRowMovement.getString(editOverridePayRate.getTag().toString()));

        // Money fields go through getCurrency/setCurrency instead of the plain string accessors
        // used for units and rate.
        editOverridePayAmount.setCurrency(mRowMovement.getCurrency(editOverridePayAmount.getTag().toString()));
        editOverrideOtherPayAmount.setCurrency(mRowMovement.getCurrency(editOverrideOtherPayAmount.getTag().toString()));
        editOverrideTotalPayAmount.setCurrency(mRowMovement.getCurrency(editOverrideTotalPayAmount.getTag().toString()));
        editMaxPay.setCurrency(mRowMovement.getCurrency(editMaxPay.getTag().toString()));
        editOverrideMaxPay.setCurrency(mRowMovement.getCurrency(editOverrideMaxPay.getTag().toString()));
        editTargetPay.setCurrency(mRowMovement.getCurrency(editTargetPay.getTag().toString()));
        editOverrideTargetPay.setCurrency(mRowMovement.getCurrency(editOverrideTargetPay.getTag().toString()));

        // Date columns are read with getDateTimeAsString, as is the unlock time further down.
        editXfer2SettleDate.setText(mRowMovement.getDateTimeAsString(editXfer2SettleDate.getTag().toString()));
        editFreightCharges.setCurrency(mRowMovement.getCurrency(editFreightCharges.getTag().toString()));
        editOtherCharges.setCurrency(mRowMovement.getCurrency(editOtherCharges.getTag().toString()));
        editTotalCharges.setCurrency(mRowMovement.getCurrency(editTotalCharges.getTag().toString()));
        editProfit.setCurrency(mRowMovement.getCurrency(editProfit.getTag().toString()));
        editProfitPercentage.setText(mRowMovement.getString(editProfitPercentage.getTag().toString()));

        editCarrierTractor.setText(mRowMovement.getString(editCarrierTractor.getTag().toString()));
        editCarrierDriver.setText(mRowMovement.getString(editCarrierDriver.getTag().toString()));
        editCarrierTrailer.setText(mRowMovement.getString(editCarrierTrailer.getTag().toString()));
        editCarrierDriverCellNumber.setText(mRowMovement.getString(editCarrierDriverCellNumber.getTag().toString()));
        // The dial listener is attached only when the row has a cell number; the number is read
        // again from the row at click time rather than captured here.
        if (!Util.isEmptyString(mRowMovement.getString(editCarrierDriverCellNumber.getTag().toString()))) {
            editCarrierDriverCellNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    startActivity(new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + mRowMovement.getString(editCarrierDriverCellNumber.getTag().toString()))));
                }
            });
        }


        // Locked user and unlock time are shown as text here; the locked-user click action is
        // wired in setOverrideTabDetails, not in this method.
        editLockedUserId.setText(mRowMovement.getString(editLockedUserId.getTag().toString()));
        editUnlockTime.setText(mRowMovement.getDateTimeAsString(editUnlockTime.getTag().toString()));


    }

    /**
     * Applies one flag to every input, including fields whose rows may be hidden, so both
     * setupSearch and setupDisplay can call it without checking visibility.
     */
    private void setFieldsEnabled(boolean bEnabled) {
        if (!isAdded()) {
            return;
        }

        // The spinner is a plain Android view and uses setEnabled; the custom edit fields use
        // their own setEnabledMode.
        spinOverrideType.setEnabled(bEnabled);
        editOverridePayeeId.setEnabledMode(bEnabled);
        editOverrideUnits.setEnabledMode(bEnabled);
        editOverridePayRate.setEnabledMode(bEnabled);
        editOverridePayAmount.setEnabledMode(bEnabled);
        editOverrideOtherPayAmount.setEnabledMode(bEnabled);
        editOverrideTotalPayAmount.setEnabledMode(bEnabled);
        editMaxPay.setEnabledMode(bEnabled);
        editOverrideMaxPay.setEnabledMode(bEnabled);
        editTargetPay.setEnabledMode(bEnabled);
        editOverrideTargetPay.setEnabledMode(bEnabled);

        editXfer2SettleDate.setEnabledMode(bEnabled);
        editFreightCharges.setEnabledMode(bEnabled);
        editOtherCharges.setEnabledMode(bEnabled);
        editTotalCharges.setEnabledMode(bEnabled);
        editProfit.setEnabledMode(bEnabled);
        editProfitPercentage.setEnabledMode(bEnabled);

        editCarrierTractor.setEnabledMode(bEnabled);
        editCarrierDriver.setEnabledMode(bEnabled);
        editCarrierTrailer.setEnabledMode(bEnabled);
        editLockedUserId.setEnabledMode(bEnabled);
        editUnlockTime.setEnabledMode(bEnabled);

        editCarrierDriverCellNumber.setEnabledMode(bEnabled);
    }


    /**
     * Exposes the bound container; it is null before onCreateView and after onDestroy unbinds.
     */
    public ViewGroup getLayout() {
        return mViewGroup;
    }

    public TextView getTvOverridePayeeIdLabel() {
        return tvOverridePayeeIdLabel;
    }

    /**
     * Switches the tab between the brokerage layout (carrier pay, revenue and carrier rows) and
     * the plain payee layout, and in display mode makes the payee and locked-user fields
     * clickable.
     */
    protected void setOverrideTabDetails(boolean isBrokerage) {
        if (!isAdded()) {
            return;
        }

        // Brokerage shows the revenue, max/target pay and carrier blocks and relabels the payee
        // and pay amount as carrier fields.
        if (isBrokerage) {
            tvOverridePayeeIdLabel.setText(getString(R.string.activity_move_carrier_details_header));
            tvPayAmountLabel.setText(getString(R.string.activity_cp_carrier_pay));
            tvRevenue.setVisibility(View.VISIBLE);
            LmeUtil.setRowVisible(mViewGroup, editFreightCharges.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editOtherCharges.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editTotalCharges.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editProfit.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editProfitPercentage.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editOverrideOtherPayAmount.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editOverrideTotalPayAmount.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editMaxPay.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editOverrideMaxPay.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editTargetPay.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editOverrideTargetPay.getTag().toString());

            tvCarrierDetails.setVisibility(View.VISIBLE);
            LmeUtil.setRowVisible(mViewGroup, editCarrierTractor.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editCarrierTrailer.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editCarrierDriver.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editCarrierDriverCellNumber.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editLockedUserId.getTag().toString());
            LmeUtil.setRowVisible(mViewGroup, editUnlockTime.getTag().toString());

            //set payee & locked user id clickable
            if (!mSearchMode) {

                // Needs mRowMovement, which only exists outside search mode; the listener is
                // skipped when the row has no payee id.
                if (!Util.isEmptyString(mRowMovement.getString("override_payee_id"))) {
                    // The id is captured once here, so the click fetches the payee that was shown
                    // when the listener was set.
                    final String carrierId = mRowMovement.getString("override_payee_id");
                    editOverridePayeeId.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Set on the UI thread before the worker starts so the progress bar
                            // appears at once.
                            MovementActivity.sProgressBar.setVisibility(View.VISIBLE);
                            new Thread() {
                                @Override
                                public void run() {
                                    // Gives the worker thread a Looper, which any Handler created
                                    // on that thread needs.
                                    Looper.prepare();
                                    try {

                                        HashMap<String, String> requestParams = new HashMap<String, String>();
                                        requestParams.put("includeComments", "true");
                                        requestParams.put("includeContacts", "true");

                                        // URLEncoder applies form encoding and turns spaces into
                                        // '+', so '+' is swapped for "%20" to suit a URL path:
                                        // "ABC TRUCK" becomes "ABC+TRUCK" and then "ABC%20TRUCK".
                                        HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
                                                "/payees/" + URLEncoder.encode(carrierId, "UTF-8").replace("+", "%20"), requestParams);
                                        // An empty body skips parsing and navigation; the final
                                        // post below still hides the progress bar.
                                        if (!request.isBodyEmpty()) {
                                            final List carriers = new PayeeParser(PayeeParser.CARRIER_DETAIL).parseDataSet(request.body());
                                            // View changes and startActivity are posted to
                                            // MovementActivity's handler instead of being run on
                                            // this worker thread.
                                            MovementActivity.sHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    MovementActivity.sProgressBar.setVisibility(View.GONE);
                                                    // Only the first parsed carrier is passed on; the
                                                    // getActivity check stops navigation if the fragment
                                                    // was detached while the request ran.
                                                    if (carriers.size() > 0 && getActivity() != null) {
                                                        Intent intent = new Intent();
                                                        intent.setClass(getActivity().getApplicationContext(), CarrierActivity.class);
                                                        intent.putExtra("data", (Serializable) carriers.get(0));
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception ex) {
                                        // Any failure in the request or the parsing ends up here
                                        // with only a log line; the user sees no message.
                                        Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to parse results");
                                    }

                                    // Posted unconditionally, so the progress bar is hidden on the
                                    // empty-body and exception paths too; on success it is hidden
                                    // twice, which does no harm.
                                    MovementActivity.sHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MovementActivity.sProgressBar.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }.start();
                        }
                    });
                }

                // Unlike the payee id, the user id is read from mRowMovement again when the
                // request is built on the worker thread, so it reflects the row current at click
                // time.
                if (!Util.isEmptyString(mRowMovement.getString("locked_user_id"))) {
                    editLockedUserId.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MovementActivity.sProgressBar.setVisibility(View.VISIBLE);
                            new Thread() {
                                @Override
                                public void run() {
                                    Looper.prepare();
                                    try {
                                        // No query parameters are sent for the user lookup, unlike
                                        // the payee lookup with its comments and contacts flags.
                                        HttpRequest request = TmsHttpRequest.get(getActivity().getApplicationContext(),
                                                "/users/" + URLEncoder.encode(mRowMovement.getString("locked_user_id"), "UTF-8").replace("+", "%20"), null);
                                        if (!request.isBodyEmpty()) {
                                            final List users = new UserParser(UserParser.USER_DETAIL).parseDataSet(request.body());
                                            MovementActivity.sHandler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    MovementActivity.sProgressBar.setVisibility(View.GONE);
                                                    if (users.size() > 0 && getActivity() != null) {
                                                        Intent intent = new Intent();
                                                        intent.setClass(getActivity().getApplicationContext(), UserActivity.class);
                                                        intent.putExtra("data", (Serializable) users.get(0));
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                        }
                                    } catch (Exception ex) {
                                        Log.e(Util.getTag(getActivity().getApplicationContext()), "Unable to parse results");
                                    }

                                    MovementActivity.sHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MovementActivity.sProgressBar.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }.start();
                        }
                    });
                }
            }
        } else {
            // Non-brokerage labels the field as a plain payee and hides the revenue, max/target
            // pay and carrier blocks.
            tvOverridePayeeIdLabel.setText(getString(R.string.activity_move_payee));
            tvPayAmountLabel.setText(getString(R.string.activity_move_pay_amt));
            tvRevenue.setVisibility(View.GONE);
            LmeUtil.setRowHidden(mViewGroup, editFreightCharges.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editOtherCharges.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editTotalCharges.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editProfit.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editProfitPercentage.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editOverrideTotalPayAmount.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editMaxPay.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editOverrideMaxPay.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editTargetPay.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editOverrideTargetPay.getTag().toString());

            tvCarrierDetails.setVisibility(View.GONE);
            LmeUtil.setRowHidden(mViewGroup, editCarrierTractor.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editCarrierTrailer.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editCarrierDriver.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editCarrierDriverCellNumber.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editLockedUserId.getTag().toString());
            LmeUtil.setRowHidden(mViewGroup, editUnlockTime.getTag().toString());


            // In search mode the hidden fields are emptied as well, so a value typed while the
            // brokerage layout was showing is not kept once these rows are hidden.
            if (mSearchMode) {
                editFreightCharges.getText().clear();
                editOtherCharges.getText().clear();
                editTotalCharges.getText().clear();
                editProfit.getText().clear();
                editProfitPercentage.getText().clear();
                editOverrideOtherPayAmount.getText().clear();
                editOverrideTotalPayAmount.getText().clear();
                editMaxPay.getText().clear();
                editOverrideMaxPay.getText().clear();
                editTargetPay.getText().clear();
                editOverrideTargetPay.getText().clear();
                editCarrierTractor.getText().clear();
                editCarrierTrailer.getText().clear();
                editCarrierDriver.getText().clear();
                editCarrierDriverCellNumber.getText().clear();
                editLockedUserId.getText().clear();
                editUnlockTime.getText().clear();
            }
        }

        // The click to launch other pay is added in either branch, but only when the activity
        // reports other pay as allowed.
        if (mMovementActivity.isOkForOtherPay()) {
            editOverrideOtherPayAmount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mMovementActivity.launchOtherPayActivity();
                }
            });
        }
        // Run last, after either branch, so no show or hide call made earlier in this method
        // overrides their effect on these rows.
        LmeUtil.setFieldsHiddenByTable(mViewGroup, "movement");
        LmeUtil.setViewRowHidden(mViewGroup, editOverrideOtherPayAmount, "driver_extra_pay", "rate");
        LmeUtil.setViewRowHidden(mViewGroup, editOverrideTotalPayAmount, "movement", "override_pay_rate");

    }

    /**
     * onCreateView replaces this value with the activity's intent, so it only affects setupDisplay
     * calls made after the view exists.
     */
    public void setIntent(Intent intent) {
        this.mIntent = intent;

    }
}
