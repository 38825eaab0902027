/*
 * Lists a driver's or carrier's pay data in one RecyclerView: a header row, the pending settlement
 * and deduction rows, a second header, then the paid checks. The constructor flattens the two
 * input lists into mCollection once; getItemViewType classifies each row by its name or table
 * name, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it in. Tapping
 * a check that came from settlement processing starts RunReportTask, which fetches a
 * paid-settlement PDF for that check number off the UI thread and shows it, or shows a toast on
 * failure.
 */
package com.tms.android.drs;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.carriers.CarrierPayrollListActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.FirebaseUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;
import com.tms.android.report.PdfUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class PayrollAdapter extends RecyclerView.Adapter<PayrollAdapter.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; each selects one layout and one holder class.
     */
    private static final int TYPE_SUBHEAD = 1;
    public static final int TYPE_CHECK = 2;
    public static final int TYPE_SETTLEMENT = 3;

    /**
     * Used for the activity type tests that decide check rows and header texts, and for string
     * resources, toasts and the report request.
     */
    private Context mContext;

    HashMap<String,String> mParams;
    private String mCheckNumber;
    /**
     * Set once the settlement or check header has been bound and never reset.
     */
    private boolean mIsCheckHeader = false;
    private boolean mIsSettlementHeader = false;

    private List<TableRow> mChecks;
    private List<TableRow> mSettlements;
    /**
     * Flat display list built by setCollection; the positions RecyclerView passes in index
     * straight into it.
     */
    protected List<TableRow> mCollection;
    private FirebaseUtil fireUtil;

    public PayrollAdapter(Context context, List<TableRow> checks, List<TableRow> settlements, HashMap<String,String> params) {
        mContext = context;
        mChecks = checks;
        mSettlements = settlements;
        mParams = params;
        setCollection();
    }

    /**
     * Builds the list in a fixed order: an empty TableRow as the first header, every settlement, a
     * second empty TableRow, then every check. With 3 settlements and 2 checks that gives a header
     * at 0, settlements at 1 to 3, a header at 4 and checks at 5 and 6. Null or empty lists add
     * nothing, but both headers are always added.
     */
    private void setCollection() {
        mCollection = new ArrayList<>();
        mCollection.add(new TableRow());
        if (mSettlements != null && mSettlements.size() > 0) {
            for (TableRow settlement : mSettlements) {
                mCollection.add(settlement);
            }
        }
        mCollection.add(new TableRow());
        if (mChecks != null && mChecks.size() > 0) {
            for (TableRow check : mChecks) {
                mCollection.add(check);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Starts at 2 for the two headers; adding both list sizes matches the size of mCollection
        // built by setCollection, 7 in the example of 3 settlements and 2 checks.
        int count = 2;
        if (mChecks != null) {
            count += mChecks.size();
        }
        if (mSettlements != null) {
            count += mSettlements.size();
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        TableRow row = mCollection.get(position);
        // The check test runs first, so a drs_payroll_hist row counts as a check only inside the
        // two payroll activities; elsewhere it is tested against the settlement rules. A row
        // matching none of the tests is given TYPE_SUBHEAD.
        return rowIsACheck(row) ? TYPE_CHECK : (rowNameEqualsDrsPendingDeduct(row) || rowNameEqualsSettlement(row) || rowNameIsEmptyButHasOrderID(row)) ? TYPE_SETTLEMENT : TYPE_SUBHEAD;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Built from the parent's context each time a holder is made; the check click handler
        // reads this shared field at tap time, so it uses the latest instance.
        fireUtil = new FirebaseUtil(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        switch (viewType) {
            case TYPE_SUBHEAD:
                view = inflater.inflate(R.layout.recyclerview_section_header, parent, false);
                return new SubHeaderViewHolder(view);
            case TYPE_SETTLEMENT:
                view = inflater.inflate(R.layout.settlement_details_listrow, parent, false);
                return new SettlementViewHolder(view);
            case TYPE_CHECK:
            // Any unrecognised view type falls through to the check layout.
            default:
                view = inflater.inflate(R.layout.payroll_check_listrow, parent, false);
                return new CheckViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final TableRow row = mCollection.get(position);
        // Formats with the default locale's currency, e.g. 1234.5 becomes $1,234.50 in a US
        // locale.
        final NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();

        switch (holder.getItemViewType()) {
            case TYPE_SUBHEAD:

                SubHeaderViewHolder subHolder = (SubHeaderViewHolder) holder;

                // The subheader at position 0 takes the settlement text and the later one takes the
                // check text. The check header texts appear only inside the two payroll activities;
                // elsewhere that row is left blank.
                if (mSettlements != null && mSettlements.size() > 0 && position == 0) {
                    // Show pending settlements header
                    subHolder.mTvSubHeadText.setText(R.string.pending_settlements);
                    subHolder.mTvSubHeadText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    mIsSettlementHeader = true;

                } else if ((mSettlements == null || mSettlements.size() == 0) && position == 0) {
                    // If no settlements, show "No pending settlements" to signify missing section

                    subHolder.mTvSubHeadText.setText(R.string.no_pending_settlements);
                    subHolder.mTvSubHeadText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    mIsSettlementHeader = true;

                } else if (mChecks != null && mChecks.size() > 0 && position > 0
                        && (mContext instanceof PayrollListActivity || mContext instanceof CarrierPayrollListActivity)) {
                    // If viewing a settlement-driver or carrier payroll, show semi-fancy header
                    subHolder.mTvSubHeadText.setText(R.string.settlement_checks);
                    subHolder.mTvSubHeadText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    mIsCheckHeader = true;

                } else if ((mChecks == null || mChecks.size() == 0) && position > 0
                        && (mContext instanceof PayrollListActivity || mContext instanceof CarrierPayrollListActivity)) {
                    // If no checks, show "No settlement checks" to signify missing section

                    subHolder.mTvSubHeadText.setText(R.string.no_settlement_checks);
                    subHolder.mTvSubHeadText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                    mIsCheckHeader = true;

                } else {
                    // Reached for any header past position 0 when the context is neither payroll
                    // activity.
                    subHolder.mTvSubHeadText.setText("");
                }

                break;
            case TYPE_CHECK:
                CheckViewHolder checkViewHolder = (CheckViewHolder) holder;
                checkViewHolder.mTvCheckInfo.setText(row.getString("check_number", ""));
                checkViewHolder.mTvCheckDate.setText(row.getDateAsString("check_date"));
                checkViewHolder.mTvGrossAmount.setText(currencyFormatter.format(row.getDecimal("__payrollTotalPay")));
                checkViewHolder.mTvNetAmount.setText(currencyFormatter.format(row.getDecimal("net_pay")));
                // The listener captures this bind's row, so a recycled holder gets a new listener
                // on each bind.
                checkViewHolder.itemView.setOnClickListener(view -> {
                    fireUtil.fireEvent("SettlementsChecksTapped");
                    // Only process_type S rows have a settlement report behind them; any other
                    // value shows a toast and stops.
                    if (!row.getString("process_type").equals("S")) {
                        Toast.makeText(mContext, "This check was manually entered or imported. Settlement details are unavailable.", Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Stored on the adapter; each RunReportTask copies it when it is
                        // created at tap time.
                        mCheckNumber = row.getString("check_number","");
                        // The report runs only when metadata is loaded and it allows the
                        // paid-settlement screen; otherwise the tap does nothing beyond the
                        // analytics event.
                        if(ContextWrapper.META!=null && ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.drs.ParamPaidSettlement")) {
                            new RunReportTask().execute();
                        }
                    }
                });
                break;
            case TYPE_SETTLEMENT:
                SettlementViewHolder settlementViewHolder = (SettlementViewHolder) holder;
                // Tested in the opposite order from getItemViewType, so a row that matches both
                // the settlement and deduction rules is shown as a settlement.
                if (rowNameEqualsSettlement(row) || rowNameIsEmptyButHasOrderID(row)) {
                    settlementViewHolder.tvOrderId.setText(row.getString("order_id"));
                    // Prefers __netMinusStandard when that key holds a value and falls back to
                    // __total_pay otherwise.
                    if (row.get("__netMinusStandard") != null) {
                        settlementViewHolder.tvAmount.setText(currencyFormatter.format(row.getDecimal("__netMinusStandard")));
                    } else {
                        settlementViewHolder.tvAmount.setText(currencyFormatter.format(row.getDecimal("__total_pay")));
                    }
                    settlementViewHolder.tvShipDate.setText(row.getDateTimeAsString("ship_date"));
                    settlementViewHolder.tvShipCSZ.setText(mContext.getString(R.string.comma_separator, row.getString("origin_city"), row.getString("origin_state")));
                    // Made visible again because a recycled holder may last have shown a deduction
                    // row, which hides these two views.
                    settlementViewHolder.tvDelDate.setVisibility(View.VISIBLE);
                    settlementViewHolder.tvDelCSZ.setVisibility(View.VISIBLE);
                    settlementViewHolder.tvDelDate.setText(row.getDateTimeAsString("delivery_date"));
                    settlementViewHolder.tvDelCSZ.setText(mContext.getString(R.string.comma_separator, row.getString("destination_city"), row.getString("destination_state")));
                } else if (rowNameEqualsDrsPendingDeduct(row)) {
                    settlementViewHolder.tvOrderId.setText(row.getString("order_id"));
                    settlementViewHolder.tvAmount.setText(currencyFormatter.format(row.getDecimal("__other_pay")));
                    settlementViewHolder.tvShipDate.setText(row.getDateTimeAsString("transaction_date"));
                    // A deduction has no delivery leg, so its description, with (Deduction) passed
                    // as the default, takes the origin slot and the delivery views are hidden.
                    settlementViewHolder.tvShipCSZ.setText(row.getString("short_desc", "(Deduction)"));
                    settlementViewHolder.tvDelDate.setVisibility(View.GONE);
                    settlementViewHolder.tvDelCSZ.setVisibility(View.GONE);
                }

                break;

        }

    }

    /**
     * Matches a deduction row by either its __name value or its table name.
     */
    public boolean rowNameEqualsDrsPendingDeduct(TableRow row) {
        return row.getString("__name").equals("drs_pending_deduct") || "drs_pending_deduct".equals(row.getTableName());
    }

    /**
     * Any __name beginning with settlement matches, e.g. settlement_detail, while the table name
     * must equal settlement exactly.
     */
    public boolean rowNameEqualsSettlement(TableRow row) {
        return row.getString("__name").startsWith("settlement") || "settlement".equals(row.getTableName());
    }

    /**
     * Requires both a payroll-history name and one of the two payroll activities as context, so
     * the same row is not a check anywhere else.
     */
    public boolean rowIsACheck(TableRow row) {
        return ("drs_payroll_hist".equals(row.getTableName()) || "drs_payroll_hist".equals(row.getString("__name")))
                && (mContext instanceof PayrollListActivity || mContext instanceof CarrierPayrollListActivity);
    }

    /**
     * Treats a nameless row that still carries an order_id key as a settlement.
     */
    public boolean rowNameIsEmptyButHasOrderID(TableRow row) {
        return row.getString("__name").isEmpty() && row.containsKey("order_id");
    }

    /**
     * Holds the single header text view; ButterKnife fills it through the binding class for this
     * holder.
     */
    public static class SubHeaderViewHolder extends ViewHolder {

        @BindView(R.id.subhead_text)
        TextView mTvSubHeadText;

        public SubHeaderViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

    }

    /**
     * Six fields for a settlement or deduction row; the delivery pair is hidden for deductions.
     */
    public static class SettlementViewHolder extends ViewHolder {
        @BindView(R.id.tvOrderId)
        TextView tvOrderId;
        @BindView(R.id.tvAmount)
        TextView tvAmount;
        @BindView(R.id.tvShipDate)
        TextView tvShipDate;
        @BindView(R.id.tvShipCSZ)
        TextView tvShipCSZ;
        @BindView(R.id.tvDelDate)
        TextView tvDelDate;
        @BindView(R.id.tvDelCSZ)
        TextView tvDelCSZ;

        public SettlementViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Check number, date, gross and net amount views for one check row.
     */
    public static class CheckViewHolder extends ViewHolder {

        @BindView(R.id.tvCheckInfo)
        TextView mTvCheckInfo;
        @BindView(R.id.tvCheckDate)
        TextView mTvCheckDate;
        @BindView(R.id.tvGrossAmount)
        TextView mTvGrossAmount;
        @BindView(R.id.tvNetAmount)
        TextView mTvNetAmount;


        public CheckViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Common base so one adapter type parameter covers all three holders.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Requests the report for one check number on a background thread and shows the result on the
     * UI thread.
     */
    private class RunReportTask extends AsyncTask<Void,Void,Uri> {
        private final String checkNumber = mCheckNumber;

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Uri doInBackground(Void... params) {
            try {

                Map<String,String> map = new HashMap<>();
                map.put("checkNumber", checkNumber);

                // Sends the check number as the checkNumber parameter and asks for a pdf file; the
                // returned Uri goes to onPostExecute.
                return TmsHttpRequest.getFileToUri(mContext,"/settlements/reports/paidSettlements",map,"pdf");


            } catch (Exception e) {
                // Any failure is logged and turned into null, which onPostExecute reports with a
                // toast.
                Log.e(Util.getTag(), "Unable to run report", e);
                return null;
            }

        }

        @Override
        protected void onPostExecute(Uri uri) {
            if (uri != null) {
                new PdfUtil(mContext).displayPDF(uri);

            } else {
                Toast.makeText(mContext,"Unable to get report.",Toast.LENGTH_SHORT).show();
            }

        }

    }

}
