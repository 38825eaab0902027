package com.tms.android.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tms.android.Utility;
import com.tms.android.io.DBHelper;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;

import java.lang.ref.WeakReference;

/**
 * Listens for connectivity changes while something waits in the send queues. DBHelper enables it
 * whenever it queues a record, and AttemptResendService disables it again once the queue is
 * empty. When the network is back, the queued records are resent at once.
 */
public class NetworkAvailableReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Util.isNetworkConnected(context)) {
            Log.d(Util.getTag(context), "NetworkAvailableReceiver: no connection yet.");
            return;
        }

        Log.i(Util.getTag(context), "NetworkAvailableReceiver: connected, resending queued records.");
        AttemptResendBroadcastReceiver.startResendImmediately(new WeakReference<>(context));

        // The LTL queue is replayed against the current movement, so it is only started when
        // there is one.
        if (DBHelper.getInstance(context).getLTLUnsentActionCount() > 0) {
            RowMovement movement = Utility.getCurrentMovement(context);
            if (movement != null) {
                Intent ltlResendIntent = new Intent(AttemptLTLResendBroadcastReceiver.LTL_REFRESH_BROADCAST);
                ltlResendIntent.setComponent(new ComponentName(context.getPackageName(),
                        "com.tms.android.services.AttemptLTLResendBroadcastReceiver"));
                Bundle extras = new Bundle();
                extras.putBoolean("immediate", true);
                extras.putSerializable("current_move", movement);
                ltlResendIntent.putExtras(extras);
                context.sendBroadcast(ltlResendIntent);
            }
        }
    }
}
