package com.tms.android.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.tms.android.R;
import com.tms.android.Utility;
import com.tms.android.mc.DriverMessageListActivity;
import com.tms.android.models.RowUsers;
import com.tms.android.rapidalert.RapidAlertListActivity;

/**
 * Posts the app's status bar notifications, all on one notification channel, and keeps the
 * unread message count as a notification of its own.
 */
public class NotificationUtil {

    private static final String CHANNEL_ID = "tms_notifications";

    /**
     * Fixed id of the unread count notification; the others take Utility.getNextNotificationId.
     */
    private static final int UNREAD_COUNT_NOTIFICATION_ID = -1;

    public static void displayNotification(Context context, PendingIntent intent, String message, String title,
                                           String unreadCount, boolean autoCancel) {
        displayNotification(context, intent, message, title, unreadCount, autoCancel, false);
    }

    /**
     * Posts a new notification. A null intent makes a notification that opens nothing;
     * unreadCount, when it is a number, is shown as the notification's count.
     */
    public static void displayNotification(Context context, PendingIntent intent, String message, String title,
                                           String unreadCount, boolean autoCancel, boolean highPriority) {
        NotificationCompat.Builder builder = getBuilder(context, intent, message, title, unreadCount, autoCancel);
        if (highPriority) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        getManager(context).notify(Utility.getNextNotificationId(context), builder.build());
    }

    /**
     * Builds a notification without posting it, e.g. for a foreground service.
     */
    public static Notification createNotification(Context context, PendingIntent intent, String message, String title,
                                                  String unreadCount, boolean autoCancel) {
        return getBuilder(context, intent, message, title, unreadCount, autoCancel).build();
    }

    /**
     * Shows how many messages are unread, opening the user's message list: rapid alerts for an
     * office user ("U"), mobile messages for the others. A count of zero or less clears it.
     */
    public static void displayUnreadCount(Context context, String unreadCount, String webUserType) {
        int count = parseCount(unreadCount);
        if (count <= 0) {
            clearUnreadCount(context);
            return;
        }
        Class<?> listActivity = RowUsers.LMEUSER_TYPE.equals(webUserType)
                ? RapidAlertListActivity.class : DriverMessageListActivity.class;
        Intent intent = new Intent(context, listActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String message = count == 1 ? "You have 1 unread message." : "You have " + count + " unread messages.";
        NotificationCompat.Builder builder = getBuilder(context, pendingIntent, message,
                context.getString(R.string.app_name), unreadCount, true);
        getManager(context).notify(UNREAD_COUNT_NOTIFICATION_ID, builder.build());
    }

    public static void clearUnreadCount(Context context) {
        getManager(context).cancel(UNREAD_COUNT_NOTIFICATION_ID);
    }

    private static NotificationCompat.Builder getBuilder(Context context, PendingIntent intent, String message,
                                                         String title, String unreadCount, boolean autoCancel) {
        createChannel(context);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(getSmallIcon(context))
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(autoCancel);
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        int count = parseCount(unreadCount);
        if (count > 0) {
            builder.setNumber(count);
        }
        return builder;
    }

    /**
     * The channel is needed from Android 8 (API 26); creating it again changes nothing.
     */
    private static void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            getManager(context).createNotificationChannel(channel);
        }
    }

    /**
     * The app's icon, or a system one when the app declares none.
     */
    private static int getSmallIcon(Context context) {
        int icon = context.getApplicationInfo().icon;
        return icon != 0 ? icon : android.R.drawable.stat_notify_more;
    }

    private static int parseCount(String unreadCount) {
        if (Util.isEmptyString(unreadCount)) {
            return 0;
        }
        try {
            return Integer.parseInt(unreadCount.trim());
        } catch (NumberFormatException e) {
            Log.e(Util.getTag(), "Unread count [" + unreadCount + "] is not a number.");
            return 0;
        }
    }

    private static NotificationManager getManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
