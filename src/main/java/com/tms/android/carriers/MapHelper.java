package com.tms.android.carriers;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Route drawing for the available-load maps. GetGoogleMapsDirectionsTask works out the route points
 * between an origin and a destination and hands them to a DirectionsResultListener; renderRoute
 * draws such a route on a map.
 *
 * No directions service is called: the app has no server endpoint for routes, so a route is the
 * straight segment from the origin to the destination.
 */
public class MapHelper {

    /**
     * Receives the route points, or the exception that stopped the task with null points.
     */
    public interface DirectionsResultListener {
        void onDirectionsResult(ArrayList<LatLng> routePoints, Exception error);
    }

    /**
     * Draws the route as one polyline.
     *
     * @param context       used to turn the padding from dp into pixels
     * @param routePoints   the route, in order; fewer than two points draw nothing
     * @param map           the map to draw on
     * @param color         line colour (ARGB)
     * @param width         line width in pixels
     * @param padding       space in dp kept free around the route when zooming to it
     * @param zoomToRoute   true moves the camera so the whole route is in view
     */
    public static void renderRoute(Context context, ArrayList<LatLng> routePoints, GoogleMap map, int color,
                                   int width, int padding, boolean zoomToRoute) {
        if (map == null || routePoints == null || routePoints.size() < 2) {
            return;
        }

        map.addPolyline(new PolylineOptions().addAll(routePoints).color(color).width(width));

        if (zoomToRoute) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (LatLng point : routePoints) {
                builder.include(point);
            }
            int paddingPx = Math.round(padding * context.getResources().getDisplayMetrics().density);
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), paddingPx));
        }
    }

    /**
     * Params, in order: origin latitude, origin longitude, destination latitude, destination
     * longitude. The listener is called on the main thread, and not at all once the activity is
     * gone or finishing.
     */
    public class GetGoogleMapsDirectionsTask extends AsyncTask<Double, Void, ArrayList<LatLng>> {
        private final WeakReference<Activity> mActivity;
        private final DirectionsResultListener mListener;
        private Exception mError;

        public GetGoogleMapsDirectionsTask(Activity activity, DirectionsResultListener listener) {
            mActivity = new WeakReference<>(activity);
            mListener = listener;
        }

        @Override
        protected ArrayList<LatLng> doInBackground(Double... params) {
            try {
                ArrayList<LatLng> routePoints = new ArrayList<>(2);
                routePoints.add(new LatLng(params[0], params[1]));
                routePoints.add(new LatLng(params[2], params[3]));
                return routePoints;
            } catch (Exception e) {
                mError = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<LatLng> routePoints) {
            Activity activity = mActivity.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }

            mListener.onDirectionsResult(routePoints, mError);
        }
    }
}
