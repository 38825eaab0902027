/*
 * Part of the host stand-in: the home screen applies a widget provider's update to each of its
 * widgets. Robolectric's AppWidgetManager keeps no widget service, so an update addressed to the
 * provider (updateAppWidget(ComponentName, RemoteViews)) went nowhere; here it reaches the
 * provider's widgets on the main thread, as the launcher applies it.
 */
package stubs.host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowAppWidgetUpdates extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        new Handler(Looper.getMainLooper()).post(() -> updateAppWidget(getAppWidgetIds(provider), views));
    }
}
