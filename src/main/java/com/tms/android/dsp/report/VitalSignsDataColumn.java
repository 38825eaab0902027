/*
 * Holds one column of vital-signs report data: one string per metric, plus the label that heads
 * the column and its day of week. Every field starts as null and is filled only through its
 * setter. No value is parsed, checked or calculated, so each keeps whatever text the source gave
 * it. The list fragment reads getDateOrValue and getDayOfWeek to label each row, then passes the
 * whole object to the detail activity as an Intent extra. clone makes a shallow copy that shares
 * the immutable strings.
 */
package com.tms.android.dsp.report;

import android.util.Log;

import com.tms.android.lib.Util;

import java.io.Serializable;

/**
 * Serializable lets an instance be put into an Intent extra. Cloneable is what lets Object.clone
 * in clone() copy the fields instead of throwing.
 */
public class VitalSignsDataColumn implements Serializable, Cloneable {

    /**
     * Fixed so that instances serialized before a compatible field change can still be read back.
     * Changing this number makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 5505900841889576842L;

    /**
     * Heads the column; the adapter shows it as the row's first text. The code treats it as plain
     * text and assumes no date format.
     */
    private String mDateOrValue;

    /**
     * Revenue and service counts for the column. Like every field here they are stored as text, so
     * any sum or comparison must parse them first and handle null or non-numeric values.
     */
    private String mSchedShipRev;
    private String mSchedDelRev;
    private String mBilledRevenue;
    private String mGrossRevenue;
    private String mOSD;
    private String mServiceFailures;

    /**
     * Order, dispatch and safety counts. A value that was never set stays null rather than
     * becoming zero.
     */
    private String mNumberOfOrders;
    private String mOrdersEntered;
    private String mDispatchesMade;
    private String mDispatchesCompleted;
    private String mDriverExits;
    private String mAccidents;

    /**
     * Tractor and trailer counts. Nothing here checks that parts add up to totals, for example
     * open plus working tractors against total tractors.
     */
    private String mTotalTractors;
    private String mOpenTractors;
    private String mWorkingTractors;
    private String mTotalTrailers;
    private String mIdleTrailers;
    private String mInServiceTrailers;

    /**
     * Revenue breakdown with goal, difference and percentage. Each is set on its own, so changing
     * revenue or goal does not recompute the difference or percentage.
     */
    private String mFuelSurcharge;
    private String mFuelSurchargePercentage;
    private String mTotalAccessorials;
    private String mAccessorialsPercentage;
    private String mRevenue;
    private String mRevenueGoal;
    private String mRevenueDifference;
    private String mRevenueGoalPercentage;
    private String mProjectedProfit;

    /**
     * Mileage metrics and per-mile ratios, each with its own goal and difference. A ratio such as
     * revenue per loaded mile is not derived here from the mileage fields, so the stored numbers
     * can disagree.
     */
    private String mBilledMiles;
    private String mLoadedMiles;
    private String mEmptyMiles;
    private String mTotalMiles;
    private String mDeadheadPercentage;
    private String mDeadheadPercentageGoal;
    private String mDeadheadPercentageDifference;
    private String mRevenuePerLoadedMile;
    private String mRevenuePerLoadedMileGoal;
    private String mRevenuePerLoadedMileDifference;    
    private String mGrossRevenueTotalMiles;
    private String mGrossRevenuePerMileGoal;
    private String mGrossRevenuePerMileDifference;
    private String mOrderAverageBillMiles;
    
    /**
     * Per-tractor, in-service and trailer metrics, following the same pattern of value, goal and
     * difference as the groups above.
     */
    private String mRevenuePerTractor;
    private String mRevenuePerTractorGoal;
    private String mRevenuePerTractorDifference;
    private String mRevenuePerWorkingTractor;
    private String mOrdersPerTractorPerWeek;
    private String mAccidentCost;
    private String mInServicePercentage;
    private String mInServicePercentageGoal;
    private String mInServicePercentageDifference;
    private String mTrailerUtilization;
    private String mTrailerUtilizationGoal;
    private String mTrailerUtilizationDifference;

    /**
     * Day text shown beside the column label in each list row. It is stored apart from
     * mDateOrValue, and the two are not checked against each other.
     */
    private String mDayOfWeek;

    /**
     * The list adapter calls this for every row it binds. It returns null until setDateOrValue has
     * been called.
     */
    public String getDateOrValue() {
        return mDateOrValue;
    }

    /**
     * Stores the reference as given, with no trimming or null check. Like every setter in this
     * class, it replaces the previous value, so passing null clears the metric.
     */
    public void setDateOrValue(String dateOrValue) {
        mDateOrValue = dateOrValue;
    }

    public String getSchedShipRev() {
        return mSchedShipRev;
    }

    public void setSchedShipRev(String schedShipRev) {
        mSchedShipRev = schedShipRev;
    }

    public String getSchedDelRev() {
        return mSchedDelRev;
    }

    public void setSchedDelRev(String schedDelRev) {
        mSchedDelRev = schedDelRev;
    }

    public String getBilledRevenue() {
        return mBilledRevenue;
    }

    public void setBilledRevenue(String billedRevenue) {
        mBilledRevenue = billedRevenue;
    }

    public String getGrossRevenue() {
        return mGrossRevenue;
    }

    public void setGrossRevenue(String grossRevenue) {
        mGrossRevenue = grossRevenue;
    }

    public String getFuelSurcharge() {
        return mFuelSurcharge;
    }

    public void setFuelSurcharge(String fuelSurcharge) {
        mFuelSurcharge = fuelSurcharge;
    }

    public String getFuelSurchargePercentage() {
        return mFuelSurchargePercentage;
    }

    public void setFuelSurchargePercentage(String fuelSurchargePercentage) {
        mFuelSurchargePercentage = fuelSurchargePercentage;
    }

    public String getTotalAccessorials() {
        return mTotalAccessorials;
    }

    public void setTotalAccessorials(String totalAccessorials) {
        mTotalAccessorials = totalAccessorials;
    }

    public String getAccessorialsPercentage() {
        return mAccessorialsPercentage;
    }

    public void setAccessorialsPercentage(String accessorialsPercentage) {
        mAccessorialsPercentage = accessorialsPercentage;
    }

    public String getRevenue() {
        return mRevenue;
    }

    public void setRevenue(String revenue) {
        mRevenue = revenue;
    }

    /**
     * Goal values are stored beside their actuals and are never compared here; the matching
     * difference must be set separately through setRevenueDifference.
     */
    public String getRevenueGoal() {
        return mRevenueGoal;
    }

    public void setRevenueGoal(String revenueGoal) {
        mRevenueGoal = revenueGoal;
    }

    public String getRevenueDifference() {
        return mRevenueDifference;
    }

    public void setRevenueDifference(String revenueDifference) {
        mRevenueDifference = revenueDifference;
    }

    public String getRevenueGoalPercentage() {
        return mRevenueGoalPercentage;
    }

    public void setRevenueGoalPercentage(String revenueGoalPercentage) {
        mRevenueGoalPercentage = revenueGoalPercentage;
    }

    public String getProjectedProfit() {
        return mProjectedProfit;
    }

    public void setProjectedProfit(String projectedProfit) {
        mProjectedProfit = projectedProfit;
    }

    public String getBilledMiles() {
        return mBilledMiles;
    }

    public void setBilledMiles(String billedMiles) {
        mBilledMiles = billedMiles;
    }

    public String getLoadedMiles() {
        return mLoadedMiles;
    }

    public void setLoadedMiles(String loadedMiles) {
        mLoadedMiles = loadedMiles;
    }

    public String getEmptyMiles() {
        return mEmptyMiles;
    }

    public void setEmptyMiles(String emptyMiles) {
        mEmptyMiles = emptyMiles;
    }

    public String getTotalMiles() {
        return mTotalMiles;
    }

    public void setTotalMiles(String totalMiles) {
        mTotalMiles = totalMiles;
    }

    public String getDeadheadPercentage() {
        return mDeadheadPercentage;
    }

    public void setDeadheadPercentage(String deadheadPercentage) {
        mDeadheadPercentage = deadheadPercentage;
    }

    public String getDeadheadPercentageGoal() {
        return mDeadheadPercentageGoal;
    }

    public void setDeadheadPercentageGoal(String deadheadPercentageGoal) {
        mDeadheadPercentageGoal = deadheadPercentageGoal;
    }

    /**
     * Holds whatever difference the caller supplies. It is not recalculated from
     * getDeadheadPercentage and getDeadheadPercentageGoal.
     */
    public String getDeadheadPercentageDifference() {
        return mDeadheadPercentageDifference;
    }

    public void setDeadheadPercentageDifference(String deadheadPercentageDifference) {
        mDeadheadPercentageDifference = deadheadPercentageDifference;
    }

    public String getRevenuePerLoadedMile() {
        return mRevenuePerLoadedMile;
    }

    public void setRevenuePerLoadedMile(String revenuePerLoadedMile) {
        mRevenuePerLoadedMile = revenuePerLoadedMile;
    }

    public String getRevenuePerLoadedMileGoal() {
        return mRevenuePerLoadedMileGoal;
    }

    public void setRevenuePerLoadedMileGoal(String revenuePerLoadedMileGoal) {
        mRevenuePerLoadedMileGoal = revenuePerLoadedMileGoal;
    }

    public String getRevenuePerLoadedMileDifference() {
        return mRevenuePerLoadedMileDifference;
    }

    public void setRevenuePerLoadedMileDifference(String revenuePerLoadedMileDifference) {
        mRevenuePerLoadedMileDifference = revenuePerLoadedMileDifference;
    }
    
    public String getGrossRevenueTotalMiles() {
         return mGrossRevenueTotalMiles;
     }

     public void setGrossRevenueTotalMiles(String grossRevenueTotalMiles) {
         mGrossRevenueTotalMiles = grossRevenueTotalMiles;
     }

     public String getGrossRevenuePerMileGoal() {
         return mGrossRevenuePerMileGoal;
     }

     public void setGrossRevenuePerMileGoal(String grossRevenuePerMileGoal) {
         mGrossRevenuePerMileGoal = grossRevenuePerMileGoal;
     }

     public String getGrossRevenuePerMileDifference() {
         return mGrossRevenuePerMileDifference;
     }

     public void setGrossRevenuePerMileDifference(String grossRevenuePerMileDifference) {
         mGrossRevenuePerMileDifference = grossRevenuePerMileDifference;
     }
     
     public String getOrderAverageBillMiles() {
         return mOrderAverageBillMiles;
     }

     public void setOrderAverageBillMiles(String orderAverageBillMiles) {
         mOrderAverageBillMiles = orderAverageBillMiles;
     }

    public String getRevenuePerTractor() {
        return mRevenuePerTractor;
    }

    public void setRevenuePerTractor(String revenuePerTractor) {
        mRevenuePerTractor = revenuePerTractor;
    }

    public String getRevenuePerTractorGoal() {
        return mRevenuePerTractorGoal;
    }

    public void setRevenuePerTractorGoal(String revenuePerTractorGoal) {
        mRevenuePerTractorGoal = revenuePerTractorGoal;
    }

    public String getRevenuePerTractorDifference() {
        return mRevenuePerTractorDifference;
    }

    public void setRevenuePerTractorDifference(String revenuePerTractorDifference) {
        mRevenuePerTractorDifference = revenuePerTractorDifference;
    }

    public String getRevenuePerWorkingTractor() {
        return mRevenuePerWorkingTractor;
    }

    public void setRevenuePerWorkingTractor(String revenuePerWorkingTractor) {
        mRevenuePerWorkingTractor = revenuePerWorkingTractor;
    }

    public String getOrdersPerTractorPerWeek() {
        return mOrdersPerTractorPerWeek;
    }

    public void setOrdersPerTractorPerWeek(String ordersPerTractorPerWeek) {
        mOrdersPerTractorPerWeek = ordersPerTractorPerWeek;
    }

    public String getAccidentCost() {
        return mAccidentCost;
    }

    public void setAccidentCost(String accidentCost) {
        mAccidentCost = accidentCost;
    }

    public String getInServicePercentage() {
        return mInServicePercentage;
    }

    public void setInServicePercentage(String inServicePercentage) {
        mInServicePercentage = inServicePercentage;
    }

    public String getInServicePercentageGoal() {
        return mInServicePercentageGoal;
    }

    public void setInServicePercentageGoal(String inServicePercentageGoal) {
        mInServicePercentageGoal = inServicePercentageGoal;
    }

    public String getInServicePercentageDifference() {
        return mInServicePercentageDifference;
    }

    public void setInServicePercentageDifference(String inServicePercentageDifference) {
        mInServicePercentageDifference = inServicePercentageDifference;
    }

    public String getTrailerUtilization() {
        return mTrailerUtilization;
    }

    public void setTrailerUtilization(String trailerUtilization) {
        mTrailerUtilization = trailerUtilization;
    }

    public String getTrailerUtilizationGoal() {
        return mTrailerUtilizationGoal;
    }

    public void setTrailerUtilizationGoal(String trailerUtilizationGoal) {
        mTrailerUtilizationGoal = trailerUtilizationGoal;
    }

    public String getTrailerUtilizationDifference() {
        return mTrailerUtilizationDifference;
    }

    public void setTrailerUtilizationDifference(String trailerUtilizationDifference) {
        mTrailerUtilizationDifference = trailerUtilizationDifference;
    }

    /**
     * The count accessors sit here, after the equipment metrics, even though their fields are
     * declared near the top. The order of methods does not affect behaviour.
     */
    public String getNumberOfOrders() {
        return mNumberOfOrders;
    }

    public void setNumberOfOrders(String numberOfOrders) {
        mNumberOfOrders = numberOfOrders;
    }

    public String getOrdersEntered() {
        return mOrdersEntered;
    }

    public void setOrdersEntered(String ordersEntered) {
        mOrdersEntered = ordersEntered;
    }

    public String getDispatchesMade() {
        return mDispatchesMade;
    }

    public void setDispatchesMade(String dispatchesMade) {
        mDispatchesMade = dispatchesMade;
    }

    public String getDispatchesCompleted() {
        return mDispatchesCompleted;
    }

    public void setDispatchesCompleted(String dispatchesCompleted) {
        mDispatchesCompleted = dispatchesCompleted;
    }

    public String getDriverExits() {
        return mDriverExits;
    }

    public void setDriverExits(String driverExits) {
        mDriverExits = driverExits;
    }

    public String getAccidents() {
        return mAccidents;
    }

    public void setAccidents(String accidents) {
        mAccidents = accidents;
    }

    /**
     * The accessors keep the field's all-capital suffix as it stands, so callers use getOSD and
     * setOSD.
     */
    public String getOSD() {
        return mOSD;
    }

    public void setOSD(String OSD) {
        mOSD = OSD;
    }

    public String getServiceFailures() {
        return mServiceFailures;
    }

    public void setServiceFailures(String serviceFailures) {
        mServiceFailures = serviceFailures;
    }

    public String getTotalTractors() {
        return mTotalTractors;
    }

    public void setTotalTractors(String totalTractors) {
        mTotalTractors = totalTractors;
    }

    public String getOpenTractors() {
        return mOpenTractors;
    }

    public void setOpenTractors(String openTractors) {
        mOpenTractors = openTractors;
    }

    public String getWorkingTractors() {
        return mWorkingTractors;
    }

    public void setWorkingTractors(String workingTractors) {
        mWorkingTractors = workingTractors;
    }

    public String getTotalTrailers() {
        return mTotalTrailers;
    }

    public void setTotalTrailers(String totalTrailers) {
        mTotalTrailers = totalTrailers;
    }

    public String getIdleTrailers() {
        return mIdleTrailers;
    }

    public void setIdleTrailers(String idleTrailers) {
        mIdleTrailers = idleTrailers;
    }

    public String getInServiceTrailers() {
        return mInServiceTrailers;
    }

    public void setInServiceTrailers(String inServiceTrailers) {
        mInServiceTrailers = inServiceTrailers;
    }

    /**
     * The list adapter calls this for each row's second text view, right after getDateOrValue.
     */
    public String getDayOfWeek() {
        return mDayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        mDayOfWeek = dayOfWeek;
    }

    /**
     * Returns a shallow field-by-field copy made by Object.clone. Every field is an immutable
     * String, so changing the copy through its setters leaves the source unchanged. The result is
     * typed as Object, so callers must cast it.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Instead of rethrowing, the failure is logged and null is returned, so a caller must
            // check the result before casting or using it.
            Log.e(Util.getTag(), "Unable to clone vital signs data record.");
            return null;
        }
    }

}
