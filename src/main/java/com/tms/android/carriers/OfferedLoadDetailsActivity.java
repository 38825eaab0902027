package com.tms.android.carriers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.drivers.LmeCarrierActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.models.Currency;
import com.tms.android.models.RowCarrierOffer;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowStop;
import com.tms.android.models.TableRow;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * One load offered to the carrier, passed as Intent.EXTRA_TEXT. While the offer is still open the
 * carrier can accept it or decline it with a reason (equipment or lane). Opened from the offer
 * history ("calledFromHistory") it is shown only. After an answer the screen closes with
 * RESULT_OK, and the offer list reloads.
 */
public class OfferedLoadDetailsActivity extends LmeCarrierActivity {
    public final String functionalArea = "D";

    @BindView(R.id.offerCompanyName) TextView tvCompanyName;
    @BindView(R.id.offerLoadId) TextView tvLoadId;
    @BindView(R.id.offerStatus) TextView tvStatus;
    @BindView(R.id.offerRate) TextView tvRate;
    @BindView(R.id.offerCommodity) TextView tvCommodity;
    @BindView(R.id.offerWeight) TextView tvWeight;
    @BindView(R.id.offerStops) LinearLayout layoutStops;

    private RowCarrierOffer mOffer;
    private boolean mCalledFromHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offered_load_details, false, functionalArea);
        ButterKnife.bind(this);

        mOffer = (RowCarrierOffer) getIntent().getSerializableExtra(android.content.Intent.EXTRA_TEXT);
        mCalledFromHistory = getIntent().getBooleanExtra("calledFromHistory", false);

        String loadId = mOffer.getString("manifest_id", mOffer.getString("order_id"));
        setTitle(getString(R.string.offered_load_title, loadId));
        showOffer(loadId);
    }

    private void showOffer(String loadId) {
        // The company name comes from the metadata's company list, as in the offer list.
        String companyName = "Unspecified Company";
        List<TableRow> companies = ContextWrapper.META != null
                ? (List<TableRow>) ContextWrapper.META.getChildRows().get("companies") : null;
        if (companies != null) {
            for (TableRow company : companies) {
                if (company.getString("id").equals(mOffer.getString("company_id"))) {
                    companyName = company.getString("name");
                    break;
                }
            }
        }
        tvCompanyName.setText(companyName);
        tvLoadId.setText(getString(R.string.offered_load_load_id, loadId));
        tvStatus.setText(getString(R.string.offered_load_status, mCalledFromHistory
                ? mOffer.getStatusHistoryDisplayValue() : mOffer.getStatusDisplayValue()));
        tvRate.setText(getString(R.string.offered_load_rate, mOffer.getCurrency("amount", Currency.USD_ZERO).getDisplayAmount()));
        tvRate.setTextColor(mOffer.getStatusColorValue());

        RowOrders order = mOffer.getOrder();
        tvCommodity.setText(getString(R.string.offered_load_commodity, order != null ? order.getString("commodity_id") : ""));
        tvWeight.setText(getString(R.string.offered_load_weight, order != null ? order.getString("weight") : ""));

        layoutStops.removeAllViews();
        if (mOffer.getChildRows().containsKey("stops")) {
            for (RowStop stop : mOffer.getStops()) {
                TextView tvStop = new TextView(this);
                tvStop.setPadding(0, 8, 0, 8);
                tvStop.setText(getString(R.string.offered_load_stop, stop.getString("stop_type"),
                        stop.getString("location_name"), stop.getCityStateZip(),
                        stop.getDateTimeAsString("sched_arrive_early")));
                layoutStops.addView(tvStop);
            }
        }
    }

    /**
     * An offer can be answered while it is open: initial or offered again. A pending offer has
     * been answered and waits for the broker.
     */
    private boolean isOpen() {
        String status = mOffer.getStatus();
        return RowCarrierOffer.INITIAL_STATUS.equals(status)
                || RowCarrierOffer.COUNTER_OFFER_STATUS.equals(status);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.offered_load_details, menu);
        if (mCalledFromHistory || !isOpen()) {
            menu.findItem(R.id.menu_accept_offer).setVisible(false);
            menu.findItem(R.id.menu_decline_offer).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_accept_offer) {
            new AlertDialog.Builder(this, R.style.McLeod_Dialogs)
                    .setMessage(getString(R.string.offered_load_accept_confirm, mOffer.getCurrency("amount", Currency.USD_ZERO).getDisplayAmount()))
                    .setPositiveButton(R.string.offered_load_accept, (dialog, which) -> new AnswerOfferTask("accept", null).execute())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        } else if (item.getItemId() == R.id.menu_decline_offer) {
            // The reasons are those the offer history shows for a declined offer.
            final String[] reasons = {RowCarrierOffer.DECLINE_REASON_EQUIPMENT, RowCarrierOffer.DECLINE_REASON_LANE};
            new AlertDialog.Builder(this, R.style.McLeod_Dialogs)
                    .setTitle(R.string.offered_load_decline_reason)
                    .setItems(R.array.offered_load_decline_reasons, (dialog, which) -> new AnswerOfferTask("decline", reasons[which]).execute())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the answer to /carrierOffers/{id}/accept or /carrierOffers/{id}/decline?reason=. Any
     * status below 400 counts as success, and the reply text is shown to the carrier.
     */
    private class AnswerOfferTask extends AsyncTask<Void, Void, Boolean> {
        private final String mAction;
        private final String mReason;
        private ProgressDialog mProgressDialog;
        private String mResponseBody;

        AnswerOfferTask(String action, String reason) {
            mAction = action;
            mReason = reason;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(OfferedLoadDetailsActivity.this, "",
                    getString("accept".equals(mAction) ? R.string.offered_load_accepting : R.string.offered_load_declining), true);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                HashMap<String, String> params = null;
                if (mReason != null) {
                    params = new HashMap<>();
                    params.put("reason", mReason);
                }
                HttpRequest request = TmsHttpRequest.post(getApplicationContext(),
                        "/carrierOffers/" + URLEncoder.encode(mOffer.getString("id"), "UTF-8") + "/" + mAction, params, null);
                int code = request.code();
                mResponseBody = request.body();
                return code < 400;
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to " + mAction + " offer", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            mProgressDialog.dismiss();
            if (success) {
                String message = !Util.isEmptyString(mResponseBody) ? mResponseBody
                        : getString("accept".equals(mAction) ? R.string.offered_load_accepted : R.string.offered_load_declined);
                new AlertDialog.Builder(OfferedLoadDetailsActivity.this, R.style.McLeod_Dialogs)
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            setResult(RESULT_OK);
                            finish();
                        })
                        .show();
            } else {
                String message = getString(R.string.offered_load_answer_failed);
                if (!Util.isEmptyString(mResponseBody)) {
                    message += "\n" + mResponseBody;
                }
                Util.showDialogError(OfferedLoadDetailsActivity.this, message);
            }
        }
    }
}
