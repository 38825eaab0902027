/*
 * Shows one BrokerageVitalSignsDataColumn as a vertical list of labelled values. onCreate sets the
 * layout, binds the toolbar and RecyclerView with ButterKnife, sets up the list, then reads the
 * column from the launching intent's extras under the key "data" and calls setData. setData builds
 * an insertion-ordered map from string resource id to the column's text and gives it to a
 * VitalSignsDataAdapter.
 */
package com.tms.android.dsp.report;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.adapters.VitalSignsDataAdapter;
import com.tms.android.general.LmeActivity;
import com.tms.android.mcleod2015.R;
import com.tms.android.views.DividerItemDecoration;

import java.util.LinkedHashMap;

public class BrokerageVitalSignsDataActivity extends LmeActivity
{
    /**
     * Passed with the layout to the three-argument setContentView in onCreate.
     */
    public final String functionalArea = "R";

    /**
     * Read from the intent in onCreate. It is null when the "data" extra is absent, and setData
     * then returns without setting an adapter.
     */
    private BrokerageVitalSignsDataColumn mBrokerageVitalSignsDataColumn;

    /**
     * Filled by ButterKnife.bind in onCreate and null before that call. The id comes from the R
     * class imported above, not from com.tms.android.R.
     */
    @BindView(R.id.recyclerView) RecyclerView mRecyclerViewVitalSigns;

    @BindView(com.tms.android.R.id.toolbar) Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must come before ButterKnife.bind, because the binding looks up the toolbar and list
        // inside this content view and fails if they are not there yet.
        setContentView(com.tms.android.R.layout.generic_list, false, functionalArea);

        ButterKnife.bind(this);

        // Needs the binding above, since mToolbar is still null before it.
        setSupportActionBar(mToolbar);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        mRecyclerViewVitalSigns.setLayoutManager(layoutManager);
        // Tells the RecyclerView that adapter changes do not change its own size, so it can skip
        // relayout of itself.
        mRecyclerViewVitalSigns.setHasFixedSize(true);

        // Uses the same vertical orientation as the layout manager so the dividers fall between
        // rows.
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);

        mRecyclerViewVitalSigns.addItemDecoration(divider);

        Bundle bundle = getIntent().getExtras();

        // A value of another type under "data" makes this cast throw ClassCastException.
        mBrokerageVitalSignsDataColumn = (BrokerageVitalSignsDataColumn) bundle.getSerializable("data");

        // Runs last so the list already has its layout manager and divider when the adapter is
        // set.
        setData();
    }

    /**
     * Builds one map entry per column value, keyed by the string resource id of its label, and
     * sets a new adapter on the list. A later call replaces the previous adapter.
     */
    private void setData()
    {
        if (mBrokerageVitalSignsDataColumn == null)
        {
            return;
        }

        // LinkedHashMap keeps insertion order, so iteration follows the order of the put calls
        // below. Reusing a key would overwrite its value but keep its first position.
        LinkedHashMap<Integer, String> items = new LinkedHashMap<>();

        // contains is case-sensitive and "days" is tested first. For example, "Last 7 days" gives
        // "Total", "Per Day" gives "Average", "Per 30 days" gives "Total", and any other date text
        // is shown as it is.
        if (mBrokerageVitalSignsDataColumn.getDate().contains("days"))
        {
            items.put(com.tms.android.R.string.activity_vs_date, "Total");
        }
        else if (mBrokerageVitalSignsDataColumn.getDate().contains("Per"))
        {
            items.put(com.tms.android.R.string.activity_vs_date, "Average");
        }
        else
        {
            items.put(com.tms.android.R.string.activity_vs_date, mBrokerageVitalSignsDataColumn.getDate());
        }

        // Every other value is copied as the raw string from the column, with no formatting here.
        items.put(com.tms.android.R.string.activity_vs_day_of_week, mBrokerageVitalSignsDataColumn.getDayOfWeek());
        items.put(com.tms.android.R.string.activity_vs_ship_rev, mBrokerageVitalSignsDataColumn.getShippedRevenue());
        items.put(com.tms.android.R.string.activity_vs_del_rev, mBrokerageVitalSignsDataColumn.getDeliveredRevenue());
        items.put(com.tms.android.R.string.activity_vs_bill_rev, mBrokerageVitalSignsDataColumn.getBilledRevenue());
        items.put(com.tms.android.R.string.activity_vs_gross_rev, mBrokerageVitalSignsDataColumn.getGrossRevenue());
        items.put(com.tms.android.R.string.activity_vs_fuel_surcharge, mBrokerageVitalSignsDataColumn.getFuelSurcharge());
        items.put(com.tms.android.R.string.activity_vs_perc_fuel_surcharge, mBrokerageVitalSignsDataColumn.getPercentFuelSurcharge());
        items.put(com.tms.android.R.string.activity_vs_total_acc, mBrokerageVitalSignsDataColumn.getTotalAccessorials());
        items.put(com.tms.android.R.string.activity_vs_perc_total_acc, mBrokerageVitalSignsDataColumn.getPercentAccessorial());
        items.put(com.tms.android.R.string.activity_vs_revenue, mBrokerageVitalSignsDataColumn.getRevenue());
        items.put(com.tms.android.R.string.activity_vs_revenue_goal, mBrokerageVitalSignsDataColumn.getRevenueGoal());
        items.put(com.tms.android.R.string.activity_vs_difference, mBrokerageVitalSignsDataColumn.getRevenueDifference());
        items.put(com.tms.android.R.string.activity_vs_perc_rev_goal, mBrokerageVitalSignsDataColumn.getPercentRevenueGoal());
        items.put(com.tms.android.R.string.activity_vs_margin, mBrokerageVitalSignsDataColumn.getMargin());
        items.put(com.tms.android.R.string.activity_vs_margin_goal, mBrokerageVitalSignsDataColumn.getMarginGoal());
        items.put(com.tms.android.R.string.activity_vs_margin_diff, mBrokerageVitalSignsDataColumn.getMarginDifference());
        items.put(com.tms.android.R.string.activity_vs_perc_margin, mBrokerageVitalSignsDataColumn.getPercentMargin());
        items.put(com.tms.android.R.string.activity_vs_perc_margin_goal, mBrokerageVitalSignsDataColumn.getPercentMarginGoal());
        items.put(com.tms.android.R.string.activity_vs_perc_margin_diff, mBrokerageVitalSignsDataColumn.getPercentMarginDifference());
        items.put(com.tms.android.R.string.activity_vs_target_pay, mBrokerageVitalSignsDataColumn.getTargetPay());
        items.put(com.tms.android.R.string.activity_vs_target_pay_diff, mBrokerageVitalSignsDataColumn.getTargetPayDifference());
        items.put(com.tms.android.R.string.activity_vs_perc_target_margin, mBrokerageVitalSignsDataColumn.getPercentTargetMargin());
        items.put(com.tms.android.R.string.activity_vs_perc_target_margin_diff, mBrokerageVitalSignsDataColumn.getPercentTargetMarginDifference());
        items.put(com.tms.android.R.string.activity_vs_move_count, mBrokerageVitalSignsDataColumn.getMovementCount());
        items.put(com.tms.android.R.string.activity_vs_move_count_goal, mBrokerageVitalSignsDataColumn.getMovementCountGoal());
        items.put(com.tms.android.R.string.activity_vs_move_count_diff, mBrokerageVitalSignsDataColumn.getMovementCountDifference());
        items.put(com.tms.android.R.string.activity_vs_loaded_miles, mBrokerageVitalSignsDataColumn.getLoadedMiles());
        items.put(com.tms.android.R.string.activity_vs_move_avg_miles, mBrokerageVitalSignsDataColumn.getMovementAvgMileage());
        items.put(com.tms.android.R.string.activity_vs_moves_entered, mBrokerageVitalSignsDataColumn.getMovementsEntered());
        items.put(com.tms.android.R.string.activity_vs_dispatches_made, mBrokerageVitalSignsDataColumn.getDispatchesMade());
        items.put(com.tms.android.R.string.activity_vs_dispatches_completed, mBrokerageVitalSignsDataColumn.getDispatchesCompleted());
        items.put(com.tms.android.R.string.activity_vs_service_failures, mBrokerageVitalSignsDataColumn.getServiceFailures());
        items.put(com.tms.android.R.string.activity_vs_carriers_added, mBrokerageVitalSignsDataColumn.getCarriersAdded());
        items.put(com.tms.android.R.string.activity_vs_telemarketing, mBrokerageVitalSignsDataColumn.getTelemarketingCallsMade());
        items.put(com.tms.android.R.string.activity_vs_cust_serviced, mBrokerageVitalSignsDataColumn.getCustomersServiced());
        items.put(com.tms.android.R.string.activity_vs_neg_margin_moves, mBrokerageVitalSignsDataColumn.getNegativeMarginMoves());
        items.put(com.tms.android.R.string.activity_vs_customers_added, mBrokerageVitalSignsDataColumn.getCustomersAdded());
        items.put(com.tms.android.R.string.activity_vs_orders_billed, mBrokerageVitalSignsDataColumn.getOrdersBilled());
        items.put(com.tms.android.R.string.activity_vs_cash_receipts, mBrokerageVitalSignsDataColumn.getCashReceipts());
        items.put(com.tms.android.R.string.activity_vs_collection_calls, mBrokerageVitalSignsDataColumn.getCollectionCalls());

        // The adapter gets the application context instead of this activity.
        mRecyclerViewVitalSigns.setAdapter(new VitalSignsDataAdapter(getApplicationContext(), items));
    }
}
