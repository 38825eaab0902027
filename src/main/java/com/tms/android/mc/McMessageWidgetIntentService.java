/*
 * Fetches the list of unconfirmed messages and shows their count and the refresh time on every
 * instance of the message widget. Work arrives through enqueueWork, and onHandleWork starts
 * buildUpdate, which makes the request on its own thread. onHandleWork then waits for that thread,
 * so the job ends only after the widget has been updated. The thread publishes its result through
 * the mRemoteViews field, which updateUI passes to the widget manager.
 */
package com.tms.android.mc;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.JobId;
import com.tms.android.lib.Util;
import com.tms.android.parsers.McMessageParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class McMessageWidgetIntentService extends JobIntentService {
    private RemoteViews mRemoteViews;
    private Thread mUpdateThread;
    /**
     * Pattern gives month/day/year with a 12-hour clock and an AM/PM marker.
     */
    private static SimpleDateFormat DATETIME_OUT_FORMATTER = new SimpleDateFormat("MM/dd/yyyy hh:mma");

    static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, McMessageWidgetIntentService.class, JobId.MCMESSAGES_WIDGET_JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        buildUpdate(this);
        try {
            // Joining keeps the job alive until the update thread finishes; an interrupt restores
            // the flag and ends the wait early.
            mUpdateThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void buildUpdate(final Context context) {
        final Date nowDate = new Date();

        // Cleared first, so an empty response passes null to updateUI rather than views from an
        // earlier run.
        mRemoteViews = null;

        Thread t = new Thread() {
            public void run() {
                try {
                    HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/mcmessages", null);

                    if (!request.isBodyEmpty()) {
                        McMessageParser parser = new McMessageParser(McMessageParser.MCMESSAGE_LIST);
                        // Only the number of parsed rows is used; a null parse result leaves the
                        // widget untouched.
                        List results = parser.parseDataSet(request.body());

                        if (results != null) {
                            String numUnconfirmed = results.size() + " unconfirmed messages";
                            String lastUpdated = "Last updated " + DATETIME_OUT_FORMATTER.format(nowDate);

                            mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.mc_message_widget);
                            mRemoteViews.setTextViewText(R.id.word_title, numUnconfirmed);
                            mRemoteViews.setTextViewText(R.id.word_text, lastUpdated);

                            Intent clickIntent = new Intent();
                            clickIntent.setClass(getApplicationContext(), McMessageListActivity.class);

                            // Tapping anywhere on the widget opens the message list screen.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, 0);
                            mRemoteViews.setOnClickPendingIntent(R.id.widget, pendingIntent);
                            updateUI();
                        }
                    } else {
                        updateUI();
                    }
                } catch (HttpRequest.HttpRequestException e) {
                    Log.e(Util.getTag(), "McMessageWidget: Unable to connect!", e);
                }
            }
        };
        mUpdateThread = t;
        t.start();
    }

    public void updateUI() {
        // Updates all placed instances of the provider at once.
        ComponentName mcMessageWidget = new ComponentName(this, McMessageWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(this);
        manager.updateAppWidget(mcMessageWidget, mRemoteViews);
    }
}
