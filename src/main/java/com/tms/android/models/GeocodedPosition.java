/*
 * Holds a latitude/longitude pair as strings and offers static helpers that geocode a Geocodable
 * address and open it in Google Maps. callGeocodeService runs getGeocodedPosition on a new thread,
 * which sends the URL-encoded address to the /geocode endpoint and parses the reply. On a complete
 * result it writes the coordinates back into the Geocodable and posts launchMap to the main
 * looper. launchMap checks that the Maps app is installed before firing a geo: view intent, and
 * shows a toast otherwise.
 */
package com.tms.android.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.parsers.GeocodedPositionParser;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class GeocodedPosition implements Cloneable, Serializable {
    private static final long serialVersionUID = 2269927403909788734L;
    private String mLatitude;
    private String mLongitude;

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        this.mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        this.mLongitude = longitude;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(Util.getTag(), "Unable to clone customer record.");
            return null;
        }
    }

    @Override
    public String toString() {
        return "lat:" + mLatitude + ", long:"
                + mLongitude;
    }

    /**
     * Performs a blocking network request, which callGeocodeService runs off the main thread;
     * returns null when the response body is empty.
     */
    public static GeocodedPosition getGeocodedPosition(Context context, Geocodable geo) {
        Log.d(Util.getTag(), "GeocodedPosition.getGeocodedPosition() called with: context = ["
                + context + "], geo = [" + geo + "]");
        GeocodedPosition pos = null;
        Map<String, String> options = new HashMap<String, String>();
        try {
            options.put("addr1", URLEncoder.encode(geo.getAddr1(), "UTF-8"));
            if (geo.getAddr2() != null && !geo.getAddr2().equals("")) {
                options.put("addr2", URLEncoder.encode(geo.getAddr2(), "UTF-8"));
            }
            options.put("city", URLEncoder.encode(geo.getCity(), "UTF-8"));
            options.put("state", URLEncoder.encode(geo.getState(), "UTF-8"));
            options.put("zip", URLEncoder.encode(geo.getZip(), "UTF-8"));
        } catch (Exception e) {
            Log.e(Util.getTag(), "Could not encode address information");
            options.put("addr1", geo.getAddr1());
            if (geo.getAddr2() != null && !geo.getAddr2().equals("")) {
                options.put("addr2", geo.getAddr2());
            }
            options.put("city", geo.getCity());
            options.put("state", geo.getState());
            options.put("zip", geo.getZip());
        }
        HttpRequest request = TmsHttpRequest
                .get(context.getApplicationContext(), "/geocode", options);
        if (!request.isBodyEmpty()) {
            GeocodedPositionParser parser = new GeocodedPositionParser();
            pos = parser.parseDataSet(request.body());
            Log.d(Util.getTag(), "GeocodedPosition.getGeocodedPosition: pos=[" + pos + "]");
        }
        return pos;
    }

    public static void launchMap(Context context, Geocodable geo) {
        try {
            // Throws when the Maps package is missing, jumping to the toast before any intent is
            // built.
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
            // Example: latitude 41.5, longitude -87.6 and label Depot 1 give
            // geo:0,0?q=41.5,-87.6(Depot%201).
            Uri uri = Uri.parse("geo:0,0?q=" + geo.getLatitude() + "," + geo.getLongitude()
                    + "(" + Uri.encode(geo.getLabel()) + ")");
            Log.d(Util.getTag(), "GeocodedPosition.launchMap: uri=[" + uri + "]");
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(mapIntent);
        } catch (Exception e) {
            Toast.makeText(context.getApplicationContext(),
                    "Google maps are not available on this device.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns as soon as the thread starts; the Geocodable is updated later from that background
     * thread.
     */
    public static void callGeocodeService(final Context context, final Geocodable geo)
            throws Exception {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                GeocodedPosition pos;
                try {
                    pos = getGeocodedPosition(context, geo);
                } catch (HttpRequest.HttpRequestException e) {
                    Log.e(Util.getTag(), "Geocode request failed", e);
                    return;
                }
                // A missing result or either missing coordinate leaves geo untouched and opens no
                // map.
                if (pos != null && pos.getLatitude() != null && pos.getLongitude() != null) {
                    geo.setLatitude(pos.getLatitude());
                    geo.setLongitude(pos.getLongitude());
                    // launchMap starts an activity or shows a toast, so it is posted to the main
                    // looper instead of running on this worker thread.
                    new Handler(context
                            .getMainLooper())
                        .post(new Runnable() {
                            public void run() {
                                launchMap(context, geo);
                            }
                        });
                }
            }
        });
        thread.start();
    }
}
