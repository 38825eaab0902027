/*
 * Refreshes the home-screen widget by queuing background work; the given widget ids are not used,
 * because the service updates every instance of this provider.
 */
package com.tms.android.mc;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class McMessageWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent();
        McMessageWidgetIntentService.enqueueWork(context, intent);
    }
}
