/*
 * Starts PositionTrackerService when it receives the location-update action or the boot-completed
 * broadcast, and ignores any other or empty action.
 */
package com.tms.android.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.tms.android.lib.Util;

//Listens for a Broadcasted intent to start the Position Tracker service
public class LocationUpdateReceiver extends WakefulBroadcastReceiver {
      
    /**
     * PositionTrackerService's PendingIntent uses this action, so each location update it delivers
     * lands here and starts the service again.
     */
    public static final String ACTION_UPDATE_LOCATION = "com.tms.android.ACTION_UPDATE_LOCATION";
      
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(Util.getTag(context), "OnReceive for " + intent.getAction());
        if (!Util.isEmptyString(intent.getAction()) 
        		&& (ACTION_UPDATE_LOCATION.equals(intent.getAction()) || Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))) {
            context.startService(new Intent(context, PositionTrackerService.class));
        }
    }
}
