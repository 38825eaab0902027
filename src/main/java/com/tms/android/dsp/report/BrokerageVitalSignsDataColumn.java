/*
 * Holds one column of a brokerage vital-signs report, with every value stored as a String and a
 * plain getter and setter for each field. Because the class is Serializable, a whole column can
 * travel as an Intent extra, and BrokerageVitalSignsDataActivity reads it that way under the key
 * "data" before copying each getter's value into its list. clone returns a field-by-field copy, or
 * null with a log entry if cloning fails.
 */
package com.tms.android.dsp.report;

import android.util.Log;

import com.tms.android.lib.Util;

import java.io.Serializable;

public class BrokerageVitalSignsDataColumn implements Serializable, Cloneable
{
    /**
     * This is the fixed version id for Java serialization. A column written with a different id
     * cannot be read back and fails with InvalidClassException, so change it only when the stored
     * form changes incompatibly.
     */
    private static final long serialVersionUID = 6435738781624120089L;

    /**
     * Shown unchanged in the activity's day-of-week row.
     */
    private String mDayOfWeek;
    /**
     * Besides holding a date, this text picks the activity's first-row value. Text containing
     * "days" shows "Total", text containing "Per" shows "Average", and anything else is shown as
     * it is.
     */
    private String mDate;
    /**
     * The figures are stored as text that is already formatted. Nothing in this class parses,
     * totals or checks them against each other.
     */
    private String mShippedRevenue;
    private String mBilledRevenue;
    private String mDeliveredRevenue;
    private String mGrossRevenue;
    private String mFuelSurcharge;
    /**
     * Percent values are separate strings. Nothing here derives them from the amounts beside them,
     * so setting a fuel surcharge does not update its percent.
     */
    private String mPercentFuelSurcharge;
    private String mTotalAccessorials;
    private String mPercentAccessorial;
    /**
     * Revenue, its goal, the difference and the percent of goal are four independent fields. A
     * caller that changes one must set the others itself to keep them consistent.
     */
    private String mRevenue;
    private String mRevenueGoal;
    private String mRevenueDifference;
    private String mPercentRevenueGoal;
    /**
     * The margin, margin goal and margin difference fields follow the same rule: each is set on
     * its own and none is recomputed from the others.
     */
    private String mMargin;
    private String mMarginGoal;
    private String mMarginDifference;
    private String mPercentMargin;
    private String mPercentMarginGoal;
    private String mPercentMarginDifference;
    /**
     * Target pay and the target-margin percentages are also plain stored strings with no link
     * between them.
     */
    private String mTargetPay;
    private String mTargetPayDifference;
    private String mPercentTargetMargin;
    private String mPercentTargetMarginDifference;
    /**
     * The movement count, its goal and its difference are independent strings, just like the
     * revenue group.
     */
    private String mMovementCount;
    private String mMovementCountGoal;
    private String mMovementCountDifference;
    private String mLoadedMiles;
    private String mMovementAvgMileage;
    /**
     * The activity counts from here down to mCollectionCalls are shown in the activity's list in
     * the order it puts them, not in field order.
     */
    private String mMovementsEntered;
    private String mDispatchesMade;
    private String mDispatchesCompleted;
    private String mServiceFailures;
    private String mCarriersAdded;
    private String mTelemarketingCallsMade;
    private String mCustomersServiced;
    private String mNegativeMarginMoves;
    private String mCustomersAdded;
    private String mOrdersBilled;
    private String mCashReceipts;
    private String mCollectionCalls;

    /**
     * Each getter returns the stored reference, which is null until its setter has been called.
     */
    public String getDayOfWeek()
    {
        return mDayOfWeek;
    }

    /**
     * Each setter stores the given string as it is, including null, with no trimming or
     * validation.
     */
    public void setDayOfWeek(String mDayOfWeek)
    {
        this.mDayOfWeek = mDayOfWeek;
    }

    /**
     * setData in the activity calls contains on this value to choose the first row's text.
     */
    public String getDate()
    {
        return mDate;
    }

    public void setDate(String mDate)
    {
        this.mDate = mDate;
    }

    public String getShippedRevenue()
    {
        return mShippedRevenue;
    }

    public void setShippedRevenue(String mShippedRevenue)
    {
        this.mShippedRevenue = mShippedRevenue;
    }

    public String getBilledRevenue()
    {
        return mBilledRevenue;
    }

    public void setBilledRevenue(String mBilledRevenue)
    {
        this.mBilledRevenue = mBilledRevenue;
    }

    public String getDeliveredRevenue()
    {
        return mDeliveredRevenue;
    }

    public void setDeliveredRevenue(String mDeliveredRevenue)
    {
        this.mDeliveredRevenue = mDeliveredRevenue;
    }

    public String getGrossRevenue()
    {
        return mGrossRevenue;
    }

    public void setGrossRevenue(String mGrossRevenue)
    {
        this.mGrossRevenue = mGrossRevenue;
    }

    public String getFuelSurcharge()
    {
        return mFuelSurcharge;
    }

    public void setFuelSurcharge(String mFuelSurcharge)
    {
        this.mFuelSurcharge = mFuelSurcharge;
    }

    public String getPercentFuelSurcharge()
    {
        return mPercentFuelSurcharge;
    }

    public void setPercentFuelSurcharge(String mPercentFuelSurcharge)
    {
        this.mPercentFuelSurcharge = mPercentFuelSurcharge;
    }

    public String getTotalAccessorials()
    {
        return mTotalAccessorials;
    }

    public void setTotalAccessorials(String mTotalAccessorials)
    {
        this.mTotalAccessorials = mTotalAccessorials;
    }

    public String getPercentAccessorial()
    {
        return mPercentAccessorial;
    }

    public void setPercentAccessorial(String mPercentAccessorial)
    {
        this.mPercentAccessorial = mPercentAccessorial;
    }

    public String getRevenue()
    {
        return mRevenue;
    }

    public void setRevenue(String mRevenue)
    {
        this.mRevenue = mRevenue;
    }

    public String getRevenueGoal()
    {
        return mRevenueGoal;
    }

    public void setRevenueGoal(String mRevenueGoal)
    {
        this.mRevenueGoal = mRevenueGoal;
    }

    public String getRevenueDifference()
    {
        return mRevenueDifference;
    }

    public void setRevenueDifference(String mRevenueDifference)
    {
        this.mRevenueDifference = mRevenueDifference;
    }

    public String getPercentRevenueGoal()
    {
        return mPercentRevenueGoal;
    }

    public void setPercentRevenueGoal(String mPercentRevenueGoal)
    {
        this.mPercentRevenueGoal = mPercentRevenueGoal;
    }

    public String getMargin()
    {
        return mMargin;
    }

    public void setMargin(String mMargin)
    {
        this.mMargin = mMargin;
    }

    public String getMarginGoal()
    {
        return mMarginGoal;
    }

    public void setMarginGoal(String mMarginGoal)
    {
        this.mMarginGoal = mMarginGoal;
    }

    public String getMarginDifference()
    {
        return mMarginDifference;
    }

    public void setMarginDifference(String mMarginDifference)
    {
        this.mMarginDifference = mMarginDifference;
    }

    public String getPercentMargin()
    {
        return mPercentMargin;
    }

    public void setPercentMargin(String mPercentMargin)
    {
        this.mPercentMargin = mPercentMargin;
    }

    public String getPercentMarginGoal()
    {
        return mPercentMarginGoal;
    }

    public void setPercentMarginGoal(String mPercentMarginGoal)
    {
        this.mPercentMarginGoal = mPercentMarginGoal;
    }

    public String getPercentMarginDifference()
    {
        return mPercentMarginDifference;
    }

    public void setPercentMarginDifference(String mPercentMarginDifference)
    {
        this.mPercentMarginDifference = mPercentMarginDifference;
    }

    public String getTargetPay()
    {
        return mTargetPay;
    }

    public void setTargetPay(String mTargetPay)
    {
        this.mTargetPay = mTargetPay;
    }

    public String getTargetPayDifference()
    {
        return mTargetPayDifference;
    }

    public void setTargetPayDifference(String mTargetPayDifference)
    {
        this.mTargetPayDifference = mTargetPayDifference;
    }

    public String getPercentTargetMargin()
    {
        return mPercentTargetMargin;
    }

    public void setPercentTargetMargin(String mPercentTargetMargin)
    {
        this.mPercentTargetMargin = mPercentTargetMargin;
    }

    public String getPercentTargetMarginDifference()
    {
        return mPercentTargetMarginDifference;
    }

    public void setPercentTargetMarginDifference(String mPercentTargetMarginDifference)
    {
        this.mPercentTargetMarginDifference = mPercentTargetMarginDifference;
    }

    public String getMovementCount()
    {
        return mMovementCount;
    }

    public void setMovementCount(String mMovementCount)
    {
        this.mMovementCount = mMovementCount;
    }

    public String getMovementCountGoal()
    {
        return mMovementCountGoal;
    }

    public void setMovementCountGoal(String mMovementCountGoal)
    {
        this.mMovementCountGoal = mMovementCountGoal;
    }

    public String getMovementCountDifference()
    {
        return mMovementCountDifference;
    }

    public void setMovementCountDifference(String mMovementCountDifference)
    {
        this.mMovementCountDifference = mMovementCountDifference;
    }

    public String getLoadedMiles()
    {
        return mLoadedMiles;
    }

    public void setLoadedMiles(String mLoadedMiles)
    {
        this.mLoadedMiles = mLoadedMiles;
    }

    public String getMovementAvgMileage()
    {
        return mMovementAvgMileage;
    }

    public void setMovementAvgMileage(String mMovementAvgMileage)
    {
        this.mMovementAvgMileage = mMovementAvgMileage;
    }

    public String getMovementsEntered()
    {
        return mMovementsEntered;
    }

    public void setMovementsEntered(String mMovementsEntered)
    {
        this.mMovementsEntered = mMovementsEntered;
    }

    public String getDispatchesMade()
    {
        return mDispatchesMade;
    }

    public void setDispatchesMade(String mDispatchesMade)
    {
        this.mDispatchesMade = mDispatchesMade;
    }

    public String getDispatchesCompleted()
    {
        return mDispatchesCompleted;
    }

    public void setDispatchesCompleted(String mDispatchesCompleted)
    {
        this.mDispatchesCompleted = mDispatchesCompleted;
    }

    public String getServiceFailures()
    {
        return mServiceFailures;
    }

    public void setServiceFailures(String mServiceFailures)
    {
        this.mServiceFailures = mServiceFailures;
    }

    public String getCarriersAdded()
    {
        return mCarriersAdded;
    }

    public void setCarriersAdded(String mCarriersAdded)
    {
        this.mCarriersAdded = mCarriersAdded;
    }

    public String getTelemarketingCallsMade()
    {
        return mTelemarketingCallsMade;
    }

    public void setTelemarketingCallsMade(String mTelemarketingCallsMade)
    {
        this.mTelemarketingCallsMade = mTelemarketingCallsMade;
    }

    public String getCustomersServiced()
    {
        return mCustomersServiced;
    }

    public void setCustomersServiced(String mCustomersServiced)
    {
        this.mCustomersServiced = mCustomersServiced;
    }

    public String getNegativeMarginMoves()
    {
        return mNegativeMarginMoves;
    }

    public void setNegativeMarginMoves(String mNegativeMarginMoves)
    {
        this.mNegativeMarginMoves = mNegativeMarginMoves;
    }

    public String getCustomersAdded()
    {
        return mCustomersAdded;
    }

    public void setCustomersAdded(String mCustomersAdded)
    {
        this.mCustomersAdded = mCustomersAdded;
    }

    public String getOrdersBilled()
    {
        return mOrdersBilled;
    }

    public void setOrdersBilled(String mOrdersBilled)
    {
        this.mOrdersBilled = mOrdersBilled;
    }

    public String getCashReceipts()
    {
        return mCashReceipts;
    }

    public void setCashReceipts(String mCashReceipts)
    {
        this.mCashReceipts = mCashReceipts;
    }

    public String getCollectionCalls()
    {
        return mCollectionCalls;
    }

    public void setCollectionCalls(String mCollectionCalls)
    {
        this.mCollectionCalls = mCollectionCalls;
    }

    /**
     * This public override lets other classes call clone. Because the class implements Cloneable,
     * super.clone makes a new instance whose fields point to the same String objects. That copy is
     * fully independent in effect, because Strings cannot change.
     */
    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Callers get null here instead of an exception, so the result must be checked before
            // it is cast back to BrokerageVitalSignsDataColumn.
            Log.e(Util.getTag(), "Unable to clone vital signs data record.");
            return null;
        }
    }
}
