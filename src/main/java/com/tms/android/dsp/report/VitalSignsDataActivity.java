/*
 * Shows one column of vital-signs figures as a vertical list of label and value rows. onCreate
 * installs the list layout, binds the recycler view, adds dividers and reads the
 * VitalSignsDataColumn from the intent's "data" extra. setData then copies the column's values,
 * keyed by string resource id, into an ordered map that VitalSignsDataAdapter renders. If no
 * column is passed, the list gets no adapter and stays empty.
 */
package com.tms.android.dsp.report;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.adapters.VitalSignsDataAdapter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.mcleod2015.R;
import com.tms.android.views.DividerItemDecoration;

import java.util.LinkedHashMap;

public class VitalSignsDataActivity extends LmeUserActivity {
    /**
     * Filled by the binding class from the generic_list layout's recyclerView id.
     */
    @BindView(R.id.recyclerView)
    RecyclerView mRecyclerViewVitalSigns;

    /**
     * The column being displayed; null when the "data" extra is missing, which setData treats as
     * nothing to show.
     */
    private VitalSignsDataColumn mVitalSignsDataColumn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // functionalArea is an instance field set during construction, before onCreate runs, so it
        // already holds "R" here even though it is declared at the end of the class.
        setContentView(com.tms.android.R.layout.generic_list,false,this.functionalArea);
        // Binding must follow setContentView, because the recycler view is looked up in the
        // installed layout.
        ButterKnife.bind(this);

        mRecyclerViewVitalSigns.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerViewVitalSigns.setHasFixedSize(true);
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewVitalSigns.addItemDecoration(divider);

        // getExtras() must be non-null, so the launching intent needs at least one extra; a
        // missing "data" key leaves the column null.
        mVitalSignsDataColumn = (VitalSignsDataColumn) getIntent().getExtras().getSerializable("data");
        setData();
    }

    /**
     * Builds the label-to-value map in display order and hands it to a new adapter; each call
     * replaces any adapter set before.
     */
    private void setData() {
        // Returning here leaves the list with no adapter, so the screen shows an empty list.
        if (mVitalSignsDataColumn == null)
            return;

        // A LinkedHashMap keeps insertion order, so rows appear in the order of the put calls
        // below; keys are string resource ids used as row labels.
        LinkedHashMap<Integer, String> vitalSignsData = new LinkedHashMap<>();
        // The date row is chosen in order: a value containing "days" shows "Total", else one
        // containing "Per" shows "Average", else the raw value. A value holding both words gets
        // "Total", and the checks are case-sensitive, so "per" does not match.
        if(mVitalSignsDataColumn.getDateOrValue().contains("days")){
            vitalSignsData.put(com.tms.android.R.string.activity_vs_date, "Total");
        } else if(mVitalSignsDataColumn.getDateOrValue().contains("Per")){
            vitalSignsData.put(com.tms.android.R.string.activity_vs_date, "Average");
        } else {
            vitalSignsData.put(com.tms.android.R.string.activity_vs_date, mVitalSignsDataColumn.getDateOrValue());
        }
        vitalSignsData.put(com.tms.android.R.string.activity_vs_day_of_week, mVitalSignsDataColumn.getDayOfWeek());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_sched_ship_rev, mVitalSignsDataColumn.getSchedShipRev());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_sched_del_rev, mVitalSignsDataColumn.getSchedDelRev());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_billed_rev, mVitalSignsDataColumn.getBilledRevenue());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_gross, mVitalSignsDataColumn.getGrossRevenue());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_fuel_surcharge, mVitalSignsDataColumn.getFuelSurcharge());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_perc_fuel_surcharge, mVitalSignsDataColumn.getFuelSurchargePercentage());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_total_acc, mVitalSignsDataColumn.getTotalAccessorials());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_perc_total_acc, mVitalSignsDataColumn.getAccessorialsPercentage());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_revenue, mVitalSignsDataColumn.getRevenue());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_revenue_goal, mVitalSignsDataColumn.getRevenueGoal());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_difference, mVitalSignsDataColumn.getRevenueDifference());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_perc_rev_goal, mVitalSignsDataColumn.getRevenueGoalPercentage());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_proj_profit, mVitalSignsDataColumn.getProjectedProfit());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_billed_miles, mVitalSignsDataColumn.getBilledMiles());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_loaded_miles, mVitalSignsDataColumn.getLoadedMiles());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_empty_miles, mVitalSignsDataColumn.getEmptyMiles());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_total_miles, mVitalSignsDataColumn.getTotalMiles());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_deadhead_perc, mVitalSignsDataColumn.getDeadheadPercentage());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_deadhead_perc_goal, mVitalSignsDataColumn.getDeadheadPercentageGoal());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_deadhead_perc_diff, mVitalSignsDataColumn.getDeadheadPercentageDifference());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_rev_per_loaded, mVitalSignsDataColumn.getRevenuePerLoadedMile());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_rev_per_loaded_goal, mVitalSignsDataColumn.getRevenuePerLoadedMileGoal());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_rev_per_loaded_diff, mVitalSignsDataColumn.getRevenuePerLoadedMileDifference());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_gros_rev_tot_miles, mVitalSignsDataColumn.getGrossRevenueTotalMiles());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_gross_rev_mile_goal, mVitalSignsDataColumn.getGrossRevenuePerMileGoal());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_rev_per_mile_diff, mVitalSignsDataColumn.getGrossRevenuePerMileDifference());
        // Getters wrapped in String.valueOf have their results turned into text here, so every map
        // value is a String as the map's type requires.
        vitalSignsData.put(com.tms.android.R.string.activity_vs_num_orders, String.valueOf(mVitalSignsDataColumn.getNumberOfOrders()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_ord_avg_bill_miles, mVitalSignsDataColumn.getOrderAverageBillMiles());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_rev_per_tractor, mVitalSignsDataColumn.getRevenuePerTractor());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_rev_tractor_goal, mVitalSignsDataColumn.getRevenuePerTractorGoal());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_rev_tractor_diff, mVitalSignsDataColumn.getRevenuePerTractorDifference());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_rev_working_tractor, mVitalSignsDataColumn.getRevenuePerWorkingTractor());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_orders_entered, String.valueOf(mVitalSignsDataColumn.getOrdersEntered()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_dispatches_made, String.valueOf(mVitalSignsDataColumn.getDispatchesMade()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_dispatches_completed, String.valueOf(mVitalSignsDataColumn.getDispatchesCompleted()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_ord_tract_week, String.valueOf(mVitalSignsDataColumn.getOrdersPerTractorPerWeek()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_driver_exits, String.valueOf(mVitalSignsDataColumn.getDriverExits()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_accidents, String.valueOf(mVitalSignsDataColumn.getAccidents()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_accident_cost, mVitalSignsDataColumn.getAccidentCost());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_osd, String.valueOf(mVitalSignsDataColumn.getOSD()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_service_failures, String.valueOf(mVitalSignsDataColumn.getServiceFailures()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_total_tractors, String.valueOf(mVitalSignsDataColumn.getTotalTractors()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_open_tractors, String.valueOf(mVitalSignsDataColumn.getOpenTractors()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_working_tractors, String.valueOf(mVitalSignsDataColumn.getWorkingTractors()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_in_service_perc, mVitalSignsDataColumn.getInServicePercentage());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_in_service_perc_goal, mVitalSignsDataColumn.getInServicePercentageGoal());
        // This key is a different resource from activity_vs_difference above, so it adds its own
        // row; reusing an existing key would replace that row's value but keep its first position
        // in the map.
        vitalSignsData.put(com.tms.android.R.string.activity_vs_diffence, mVitalSignsDataColumn.getInServicePercentageDifference());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_total_trailers, String.valueOf(mVitalSignsDataColumn.getTotalTrailers()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_idle_trailers, String.valueOf(mVitalSignsDataColumn.getIdleTrailers()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_in_service_trailers, String.valueOf(mVitalSignsDataColumn.getInServiceTrailers()));
        vitalSignsData.put(com.tms.android.R.string.activity_vs_trailer_util, mVitalSignsDataColumn.getTrailerUtilization());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_trailer_util_goal, mVitalSignsDataColumn.getTrailerUtilizationGoal());
        vitalSignsData.put(com.tms.android.R.string.activity_vs_trailer_util_diff, mVitalSignsDataColumn.getTrailerUtilizationDifference());

        // The adapter receives the whole map, so the list shows one row per distinct key put
        // above.
        VitalSignsDataAdapter adapter = new VitalSignsDataAdapter(getApplicationContext(), vitalSignsData);
        mRecyclerViewVitalSigns.setAdapter(adapter);
    }
    /**
     * Functional area code passed to setContentView in onCreate; as a final instance field it is
     * set during construction, before any lifecycle call.
     */
    public final String functionalArea = "R";
}
