package com.tms.android.carriers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.models.Currency;
import com.tms.android.models.TableRow;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity to show positions on Google Map.
 */
public class AvailableLoadsMapActivity extends FragmentActivity {

  private static Handler sUiHandler;
  private GoogleMap mGoogleMap = null;
  private ProgressDialog mProgressDialog;
  private String mSavedPositionsTempFilename;
  private ArrayList<TableRow> mPositions;

  private BitmapDescriptor mRedMarker;
  private BitmapDescriptor mGreenMarker;

  // Save markers and corresponding position list index
  private HashMap<String, TableRow> mPositionMap = new HashMap<String, TableRow>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.map);

    if (sUiHandler == null) {
      sUiHandler = new Handler();
    }

    MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
    // All map work, including starting the load, waits for onMapReady, so setMarkers never sees a
    // null mGoogleMap.
    mapFragment.getMapAsync(new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            mGoogleMap = googleMap;

            // Start task to load and display the saved positions
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // The launching intent must carry the savedPositionFilename extra. With no extras at
            // all, bundle is null.
            String savedPositionFilename = (String) bundle.get("savedPositionFilename");
            Log.d(Util.getTag(getApplicationContext()), "savedPosFilename: " + savedPositionFilename);
            // onPostExecute runs on the main thread only after this callback returns, so the
            // marker descriptors set below are ready when setMarkers uses them.
            new LoadPositionsTask().execute(savedPositionFilename);

            // This view holds only until the positions load and zoomMapToMarkers moves the camera.
            final double CENTERLAT = 40.850;
            final double CENTERLONG = -96.750;

            LatLng center = new LatLng(CENTERLAT, CENTERLONG);

            // Move view to center of mapped states
            final float ZOOM_LEVEL = 3.0f;
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, ZOOM_LEVEL));

            // Set listener to handle a click on an info window
            mGoogleMap.setOnInfoWindowClickListener(infoWindowClickListener);

            // Get and save our bitmap descriptors (for map markers) for later use
            mGreenMarker = BitmapDescriptorFactory.fromResource(R.drawable.green_marker);
            mRedMarker = BitmapDescriptorFactory.fromResource(R.drawable.red_marker);
          }
    });
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Clean up temp file
    if (mSavedPositionsTempFilename != null && !mSavedPositionsTempFilename.isEmpty()) {
      File saveFile = new File(mSavedPositionsTempFilename);
      // Deletion is deferred until the VM exits; nothing is removed here.
      saveFile.deleteOnExit();
    }
  }

  /**
   * Load positions from saved file.
   */
  private void loadPositions(String filename) {
    // Read saved positions from a temp file on the device
    ObjectInputStream  inputStream = null;
    FileInputStream fileInputStream;
    // The list is replaced before any reading, so callers get an empty list, never null, when the
    // file cannot be opened or read.
    mPositions = new ArrayList<TableRow>();

    try {
      // Open the file
      fileInputStream = openFileInput(filename);
      try {
        // The ObjectInputStream constructor reads the stream header, so an empty file throws
        // EOFException here, which is caught below as nothing to load.
        inputStream = new ObjectInputStream(fileInputStream);

        // Loop through saved objects until we hit end of file
        boolean loading = true;
        while (loading) {
          // The file holds TableRow objects one after another with no count, so only EOFException
          // ends the loop. Any other object type throws ClassCastException, which the outer
          // handler logs.
          try {
            TableRow position = (TableRow)inputStream.readObject();
            Log.d(Util.getTag(getApplicationContext()), "Loaded pos: Order " + position.getString("orders_id"));
            mPositions.add(position);
          } catch (EOFException e) {
            loading = false; // All done
          }
        }
      } catch (EOFException e) {
        // Empty file, nothing to load
      }
    } catch (Exception e) {
      Log.e(Util.getTag(getApplicationContext()), "Error reading map position file.", e);
      // Rows read before the error stay in mPositions and are still drawn.
      return;
    }

    try {
      if (inputStream != null) {
        inputStream.close();
      }
      fileInputStream.close();
    } catch (IOException e) {
      Log.e(Util.getTag(getApplicationContext()), "Error closing map position file.", e);
    }
  }

  /**
   * Starts one DrawRoutePath per order. Positive longitudes are negated so every point lies west
   * of Greenwich: 96.75 becomes -96.75, while -96.75 stays as it is.
   */
  private void drawRoutePaths(ArrayList<TableRow> orders) {
    // Draw route paths for each order
    for (int i = 0; i < orders.size(); i++) {
      TableRow order = orders.get(i);
      double latOrig = order.getDouble("latitude");
      double lngOrig = order.getDouble("longitude") * (order.getDouble("longitude") > 0 ? -1 : 1);
      double latDest = order.getDouble("dest_latitude");
      double lngDest = order.getDouble("dest_longitude") * (order.getDouble("dest_longitude") > 0 ? -1 : 1);

      new DrawRoutePath().execute(latOrig, lngOrig, latDest, lngDest);
    }
  }

  /**
   * Adds up to two red markers per order, origin and destination, each only when both of its
   * coordinate strings are non-empty. Both markers map to the same row, so either info window
   * opens that order. A non-numeric coordinate makes Double.valueOf throw.
   */
  private void setMarkers(ArrayList<TableRow> orders) {
    List<Marker> markers  = new ArrayList<Marker>();

    // Set marker for each order
    for (int i = 0; i < orders.size(); i++) {
      TableRow order = orders.get(i);
      String latOrigStr = order.getString("latitude");
      String lngOrigStr = order.getString("longitude");
      String latDestStr = order.getString("dest_latitude");
      String lngDestStr = order.getString("dest_longitude");
      String origCityState = order.getString("origin_city_name") + ", " + order.getString("origin_state");
      String destCityState = order.getString("dest_city_name") + ", " + order.getString("dest_state");
      String title = "Order " + order.getString("orders_id");
      Currency amt = order.getCurrency("override_pay_amt");
      if (amt == null) {
        amt = new Currency();
      }
      String snippet = origCityState + " \n" + destCityState + " \n" + amt.getDisplayAmount();

      if (!Util.isEmptyString(latOrigStr) && !Util.isEmptyString(lngOrigStr)) {
        int multiplier = (Double.valueOf(lngOrigStr) > 0 ? -1 : 1);
        LatLng latLng = new LatLng(Double.valueOf(latOrigStr), (Double.valueOf(lngOrigStr) * multiplier));
        Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(latLng).icon(mRedMarker).title(title).snippet(snippet));
        mPositionMap.put(marker.getId(), order); // Save the position for this order/marker
        markers.add(marker);
      }

      if (!Util.isEmptyString(latDestStr) && !Util.isEmptyString(lngDestStr)) {
        int multiplier = (Double.valueOf(lngDestStr) > 0 ? -1 : 1);
        LatLng latLng = new LatLng(Double.valueOf(latDestStr), Double.valueOf(lngDestStr) * multiplier);
        Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(latLng).icon(mRedMarker).title(title).snippet(snippet));
        mPositionMap.put(marker.getId(), order); // Save the position for this order/marker
        markers.add(marker);
      }
    }

    // Extra hard-coded marker
    double latitude = 33.449816;
    // This marker is always added, so markers is never empty and LatLngBounds.Builder.build, which
    // throws with no points, always succeeds. It is not put in mPositionMap, so clicking its info
    // window does nothing.
    double longitude = -112.213504;
    LatLng latLng = new LatLng(latitude, longitude);

    Marker marker = mGoogleMap.addMarker(new MarkerOptions()
        .position(latLng)
        .icon(mGreenMarker)
        .title("Sample Contact")
        .snippet("SAMPLE DC 100" + "\n" + "100 EXAMPLE ST." + "\n"
            + "SAMPLETOWN, XX 00000"));
    markers.add(marker);

    // Add marker's info window click listener
    mGoogleMap.setInfoWindowAdapter(infoWindowAdapter);

    // Zoom map to fit markers
    zoomMapToMarkers(markers);
  }

  /**
   * Listener for when user clicks on a position marker's info window.
   */
  GoogleMap.OnInfoWindowClickListener infoWindowClickListener = new GoogleMap.OnInfoWindowClickListener() {
    @Override
    public void onInfoWindowClick(Marker marker) {
      // Send a request to show details for the position.
      TableRow rowData = mPositionMap.get(marker.getId());

      // Markers without a saved row, such as the green one, are ignored.
      if (rowData != null) {
        Context context = getApplicationContext();
          Intent intent = new Intent(context, AvailableLoadsDetailActivity.class);
          intent.putExtra(Intent.EXTRA_TEXT, rowData);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          context.startActivity(intent);
      }
    }
  };

  /**
   * Adapter for a marker's info window; shows the marker's title and snippet.
   */
  GoogleMap.InfoWindowAdapter infoWindowAdapter = new GoogleMap.InfoWindowAdapter() {
    @Override
    public View getInfoWindow(Marker marker) {
      // Returning null keeps the default window frame and fills it from getInfoContents.
      return null;
    }

    @Override
    public View getInfoContents(Marker marker) {


      // Show simple title + snippet
      Context context = getApplicationContext();

      LinearLayout content = new LinearLayout(context);
      content.setOrientation(LinearLayout.VERTICAL);

      TextView title = new TextView(context);
      title.setTextColor(Color.BLACK);
      title.setGravity(Gravity.CENTER);
      title.setTypeface(null, Typeface.BOLD);
      title.setText(marker.getTitle());

      TextView snippet = new TextView(context);
      snippet.setTextColor(Color.GRAY);
      // A plain TextView lets the snippet's \n separators show as separate lines.
      snippet.setText(marker.getSnippet());

      content.addView(title);
      content.addView(snippet);
      return content;
    }
  };

  /**
   * Zooms map so all markers on the map will fit within the current view.
   * @param markers list of markers on the map
   */
  private void zoomMapToMarkers(List<Marker> markers) {
    LatLngBounds.Builder builder = new LatLngBounds.Builder();
    for (int i = 0; i < markers.size(); i++) {
      Marker marker = markers.get(i);
      builder.include(marker.getPosition());
    }
    LatLngBounds bounds = builder.build();

    // Pad by 15% of the screen width when zooming
    Resources resources = getResources();
    int mapWidth = resources.getDisplayMetrics().widthPixels;
    int mapHeight = resources.getDisplayMetrics().heightPixels;
    // Padding is 15% of the screen width: 1080 px wide gives 162 px. Passing the screen size lets
    // the bounds update work without waiting for the map's layout.
    int padding = (int) (mapWidth * 0.15);

    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, mapWidth, mapHeight, padding);
    mGoogleMap.animateCamera(cu);
  }

  /**
   * Async task to retrieve saved positions from a temp file in the background.
   */
  private class LoadPositionsTask extends AsyncTask<String, Void, Void> {

    @Override
    protected void onPreExecute() {
      // Show progress dialog
      mProgressDialog = ProgressDialog.show(AvailableLoadsMapActivity.this, "", getString(R.string.activity_mc_list_tempfile_progress_msg), true);
    }

    @Override
    protected Void doInBackground(String... params) {
      String savedPositionFilename = params[0]; // We only care about first param
      // Written on the background thread and read in onDestroy on the main thread.
      mSavedPositionsTempFilename = savedPositionFilename;
      loadPositions(mSavedPositionsTempFilename);
      return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        // Runs on the main thread after loading. mPositions is never null here, because
        // loadPositions assigns it before anything can fail.
        drawRoutePaths(mPositions);
      setMarkers(mPositions);
      // Hide progress dialog
      mProgressDialog.dismiss();
    }
  }

  /**
   * Task to get route from Google Maps and draw on map between waypoints
   */
  class DrawRoutePath extends AsyncTask<Double, Void, Void> {
    /**
     * Params arrive in this order: origin lat, origin lng, destination lat, destination lng.
     */
    double latOrig, lngOrig, latDest, lngDest;

    // Draw the route on the map once the directions request returns
    MapHelper.DirectionsResultListener listener = new MapHelper.DirectionsResultListener() {
      @Override
      public void onDirectionsResult(ArrayList<LatLng> routePoints, Exception error) {
        // Draw route on map
        if (error == null) {
          // A null error means the route points are valid.
          MapHelper.renderRoute(getApplicationContext(), routePoints, mGoogleMap, Color.MAGENTA, 10, 20, false);
        } else {
          Log.e(Util.getTag(), "AvailableLoadsMapActivity.DrawRoutePath: Unable to get directions from Google", error);
        }
      }
    };

    @Override
    protected Void doInBackground(Double... params) {
      latOrig = params[0];
      lngOrig = params[1];
      latDest = params[2];
      lngDest = params[3];

      // Get route data (list of LatLng points) from Google Maps
      MapHelper helper = new MapHelper();

      // This only starts the directions task and returns at once. The route arrives later through
      // listener.
      helper.new GetGoogleMapsDirectionsTask(AvailableLoadsMapActivity.this, listener).execute(latOrig, lngOrig, latDest, lngDest);
      return null;
    }
  }
}
