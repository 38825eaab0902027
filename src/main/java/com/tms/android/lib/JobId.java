/*
 * Fixed integer job IDs, one constant per kind of background or scheduled job. Each value is
 * distinct, and 8 is not assigned.
 */
package com.tms.android.lib;

public class JobId
{
    public static final int AUTO_CHECK_CALL_JOB_ID = 1;
    public static final int GCM_JOB_ID = 2;
    public static final int MCMESSAGES_WIDGET_JOB_ID = 3;
    public static final int CURRENT_MOVEMENT_JOB_ID = 4 ;

    public static final int RESEND_LTL_JOB_ID = 5;
    public static final int RESEND_LTL_JOB_ID_IMMEDIATE = 6;
    public static final int CARRIER_DRIVER_TASK_REMOVED_JOB_ID = 7;
    /**
     * Each resend kind has a normal ID and a separate immediate ID, so both jobs can be identified
     * apart.
     */
    public static final int RESEND_JOB_ID = 9;
    public static final int RESEND_JOB_ID_IMMEDIATE = 10;
    public static final int TRACKING_WARNING_JOB_ID = 11;
    public static final int DRIVER_WARNING_SPEED_RECHECK = 12;
}
