package com.tms.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM push messages (com.google.android.c2dm.intent.RECEIVE) and hands them, unchanged,
 * to GcmIntentService, which reads the message type from the intent.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		GcmIntentService.enqueueWork(context, intent);
		// Tells GCM the message was taken (the push is an ordered broadcast).
		setResultCode(Activity.RESULT_OK);
	}
}
