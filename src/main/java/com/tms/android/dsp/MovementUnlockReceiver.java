package com.tms.android.dsp;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.TaskStackBuilder;

import com.tms.android.R;
import com.tms.android.WelcomeScreenActivity;
import com.tms.android.lib.NotificationUtil;

/**
 * Posts a notification when a movement's lock expires. The movement ID comes from the "movementId"
 * extra.
 */
public class MovementUnlockReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String movementId = intent.getStringExtra("movementId");
    // If the extra is absent, the text reads "Lock has expired for movement null".
    String notificationText = "Lock has expired for movement " + movementId;

    Intent resultIntent = new Intent(context, WelcomeScreenActivity.class);

    // Creates the PendingIntent
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

    // Adds the back stack for the Intent (but not the Intent itself)
    stackBuilder.addParentStack(WelcomeScreenActivity.class);

    // Adds the Intent that starts the Activity to the top of the stack
    stackBuilder.addNextIntent(resultIntent);
    // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
    // PendingIntent, updated by the latest call.
    PendingIntent resultPendingIntent =
        stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationUtil.displayNotification(context, resultPendingIntent, notificationText,
        context.getString(R.string.app_name) + " Notification", null, true);
  }
}
