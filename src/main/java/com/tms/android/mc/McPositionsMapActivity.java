/*
 * Shows saved MC unit positions as coloured markers on a Google map, and lets the user open
 * driver, movement, position, tractor or message details from a marker. onCreate starts an
 * AsyncTask that reads serialized TableRow objects from the private file named by the
 * "savedPositionFilename" extra, while the map fragment loads on its own; whichever of
 * onPostExecute or onMapReady runs second places the markers. setMarkers records each marker id
 * against its row in mPositionMap, and the click listener looks rows up there to build a details
 * dialog. Detail buttons fetch records over HTTP on worker threads and return results to the UI
 * thread through the static sUiHandler, which also shows toasts and dismisses the shared progress
 * dialog.
 */
package com.tms.android.mc;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tms.android.R;
import com.tms.android.dsp.MovementActivity;
import com.tms.android.equip.DriverActivity;
import com.tms.android.equip.TractorActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.McMessageParser;
import com.tms.android.parsers.MovementParser;
import com.tms.android.parsers.TractorParser;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Map screen for a list of MC positions; the positions file must already exist in app-private
 * storage when this activity starts.
 */
public class McPositionsMapActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Shared by the initial load and every detail lookup, so it always holds the most recently
     * shown dialog; dismissPDRunnable and onMapReady both read this field.
     */
    private ProgressDialog mProgressDialog;
    private GoogleMap mGoogleMap;
    private BitmapDescriptor mGreenMarker;
    private BitmapDescriptor mRedMarker;

    /**
     * Static, so it is created once by the first instance and reused by later ones; it is built in
     * onCreate on the main thread, so anything posted to it runs on the UI thread.
     */
    private static Handler sUiHandler;

    /**
     * Filled on the AsyncTask's worker thread and read on the UI thread only after onPostExecute
     * or onMapReady sees the load as finished.
     */
    private ArrayList<TableRow> mPositions;
    /**
     * Keys are Marker.getId() values, letting the click listener recover the TableRow behind a
     * tapped marker.
     */
    private HashMap<String, TableRow> mPositionMap = new HashMap<String, TableRow>();
    /**
     * Set by the load task so onDestroy can reach the file name later.
     */
    private String mSavedPositionsTempFilename;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);

        // Handler() binds to the calling thread's Looper, which here is the main thread.
        if (sUiHandler == null) {
            sUiHandler = new Handler();
        }

        // getExtras() must be non-null, so the launching intent has to carry this extra.
        String tempFileName = (String) getIntent().getExtras().get("savedPositionFilename");
        LoadPositionsTask loadTask = new LoadPositionsTask();
        // execute() runs onPreExecute synchronously before returning, so mProgressDialog is
        // already showing when getMapAsync is called; onMapReady depends on that.
        loadTask.execute(tempFileName);

        // Initialize the map
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Both descriptors are ready before any setMarkers call, because setMarkers only runs from
        // callbacks delivered after onCreate returns.
        mGreenMarker = BitmapDescriptorFactory.fromResource(R.drawable.green_marker);
        mRedMarker = BitmapDescriptorFactory.fromResource(R.drawable.red_marker);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // Fixed starting view at zoom level 3; setMarkers never moves the camera, so this view
        // stays until the user pans.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.85, -96.75), 3));
        mGoogleMap.setOnMarkerClickListener(mapListener);
        // positions loaded before the map was ready get their markers now
        if (mProgressDialog != null && !mProgressDialog.isShowing()) setMarkers(mPositions);
    }

    /**
     * Shows a blocking progress dialog, reads the positions file off the UI thread, then places
     * markers if the map is ready.
     */
    private class LoadPositionsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(McPositionsMapActivity.this, "",
                    getString(R.string.activity_mc_list_tempfile_progress_msg), true);
        }

        @Override
        protected Void doInBackground(String... saveFilename) {
            // Only the first argument is used.
            mSavedPositionsTempFilename = saveFilename[0];
            loadPositions(mSavedPositionsTempFilename);
            return null;
        }

        /**
         * Runs on the UI thread after loadPositions returns, so mPositions is a complete list or
         * holds the rows read before an error.
         */
        protected void onPostExecute(Void result) {
            // Without the map yet, onMapReady sets the markers.
            if (mGoogleMap != null) setMarkers(mPositions);
            // A dismissed dialog is how onMapReady learns that loading finished.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Reads TableRow objects one after another until the stream ends, appending each to a new
     * mPositions list.
     */
    private void loadPositions(String filename) {
        // Replaced before any read, so setMarkers sees a list, possibly empty, even when opening
        // the file fails.
        mPositions = new ArrayList<TableRow>();
        FileInputStream in = null;
        ObjectInputStream objIn = null;

        try {
            in = openFileInput(filename);
            objIn = new ObjectInputStream(in);

            // The file stores no count, so only the EOFException from readObject ends the loop.
            while (true) {
                TableRow data = (TableRow) objIn.readObject();
                mPositions.add(data);
            }
        } catch (EOFException eofe) {
            // End of file: all positions have been read
        } catch (Exception e) {
            // Any other failure, such as a missing file or an object that is not a TableRow, logs
            // and returns while keeping the rows already added.
            Log.e(Util.getTag(getApplicationContext()), "Error reading map position file.", e);
            return;
        }

        try {
            // objIn is null for a zero-byte file: the ObjectInputStream constructor throws
            // EOFException on the missing header, which reaches this block via the EOF catch with
            // only the file stream open.
            if (objIn != null) {
                objIn.close();
            }
            in.close();
        } catch (IOException ioe) {
            Log.e(Util.getTag(getApplicationContext()), "Error closing map position file.", ioe);
        }
    }

    /**
     * Only delegates to the superclass.
     */
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Requests deletion when the process exits instead of deleting now.
        if (!mSavedPositionsTempFilename.isEmpty()) {
            File file = new File(mSavedPositionsTempFilename);
            file.deleteOnExit();
        }
    }

    /**
     * Adds one marker per row that has both coordinates, green for positions within the last day
     * and red for older ones, and records each marker in mPositionMap.
     */
    private void setMarkers(ArrayList<TableRow> positions) {
        // Cutoff computed once per call; for example at noon today it is noon yesterday, so a
        // position 2 hours old is after it and gets green, while one 30 hours old gets red.
        Calendar oneDayAgo = Calendar.getInstance();
        oneDayAgo.add(Calendar.DATE, -1);

        for (int i=0; i < positions.size(); i++) {
            TableRow curr = positions.get(i);

            String rawLatitude = curr.getString("latitude");
            String rawLongitude = curr.getString("longitude");
            // Rows missing either coordinate get no marker and no map entry, so they can never be
            // clicked.
            if (!Util.isEmptyString(rawLatitude) && !Util.isEmptyString(rawLongitude)) {
                // A non-numeric coordinate makes Double.valueOf throw NumberFormatException out of
                // this method, leaving earlier markers in place.
                LatLng currLatLng =
                        new LatLng(Double.valueOf(rawLatitude), Double.valueOf(rawLongitude));
                Date posTime = curr.getDate("position_date");
                // A missing date counts as now, which always lands after the cutoff and gives
                // green.
                if(posTime == null) {
                    posTime = Calendar.getInstance().getTime();
                }
                BitmapDescriptor marker = posTime.after(oneDayAgo.getTime()) ? mGreenMarker :
                        mRedMarker;
                Marker m = mGoogleMap.addMarker(new MarkerOptions().position(currLatLng)
                        .icon(marker).title(curr.getString("mc_unit_no")));
                // Every marker added here gets an entry, so the click listener finds a row for
                // each marker on this map.
                mPositionMap.put(m.getId(), curr);
            }
        }
    }

    /**
     * Builds a dialog for the tapped marker, showing each lookup button only when its id is
     * present and the matching screen is allowed by ContextWrapper.META.
     */
    GoogleMap.OnMarkerClickListener mapListener = new GoogleMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker m) {
            final TableRow pos = mPositionMap.get(m.getId());
            Dialog markerDetailsDialog = new Dialog(McPositionsMapActivity.this);
            markerDetailsDialog.setContentView(R.layout.map_dialog);
            markerDetailsDialog.setTitle("Unit: " + pos.getString("mc_unit_no"));
            markerDetailsDialog.setCancelable(true);

            final Button tractorButton =
                    (Button) markerDetailsDialog.findViewById(R.id.btnViewTractor);
            final Button movementButton =
                    (Button) markerDetailsDialog.findViewById(R.id.btnViewMovement);
            final Button positionButton =
                    (Button) markerDetailsDialog.findViewById(R.id.btnViewPosition);
            final Button driverButton =
                    (Button) markerDetailsDialog.findViewById(R.id.btnViewDriver);
            final Button messageButton =
                    (Button) markerDetailsDialog.findViewById(R.id.btnViewMessage);

            TextView position = (TextView) markerDetailsDialog.findViewById(R.id.textViewPosition);
            position.setText(pos.getString("near_s_city"));

            // The driver lookup needs a non-empty driver_id and permission for the driver entry
            // screen; otherwise the button is removed from the layout.
            if(pos.getString("driver_id") == null || pos.getString("driver_id").isEmpty() ||
                    !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryDriver")) {
                driverButton.setVisibility(View.GONE);
            } else {
                driverButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Replaces the shared dialog reference, so the later dismissPDRunnable
                        // closes this dialog.
                        mProgressDialog = ProgressDialog.show(McPositionsMapActivity
                                .this, "", "Searching", true);

                        new Thread() {
                            @Override
                            public void run() {
                                // Gives this worker thread a Looper; loop() is never called, so no
                                // messages are processed on it.
                                Looper.prepare();

                                try {
                                    HashMap<String, String> filters = new HashMap<String, String>();
                                    filters.put("includeComments", "true");
                                    filters.put("includeContacts", "true");
                                    HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                                            "/drivers/" + pos.getString("driver_id"), filters);

                                    if (!request.isBodyEmpty()) {
                                        // A response may parse to several rows; only the first is
                                        // opened.
                                        final List<? extends TableRow> driver = new DriverParser(DriverParser.DRIVER_DETAIL).parseDataSet(request.body());
                                        // Starting the activity has to happen on the UI thread, so
                                        // the result is handed over through sUiHandler.
                                        sUiHandler.post(new Runnable(){
                                            public void run() {

                                                if (driver.size() > 0) {
                                                    Intent genIntent = new Intent();
                                                    genIntent.setClass(getApplicationContext(), DriverActivity.class);
                                                    genIntent.putExtra("data", driver.get(0));
                                                    startActivity(genIntent);

                                                } else {
                                                    displayMessage("Unable to load info for driver ["+pos.getString("driver_id")+"].");
                                                }
                                            }
                                        });

                                    } else {
                                        // displayMessage posts to sUiHandler, so it can be called
                                        // from this worker thread.
                                        displayMessage("Unable to load info for driver ["+pos.getString("driver_id")+"].");
                                    }
                                } catch (Exception e) {
                                    Log.e(Util.getTag(getApplicationContext()), "Unable to get driver details for MC position", e);
                                }

                                // Reached after success, empty body or exception, so the progress
                                // dialog always gets a dismissal; it is queued after the result
                                // runnable and before the 500 ms delayed toast.
                                sUiHandler.post(dismissPDRunnable);
                            }
                        }.start();
                    }
                });
            }

            // Same visibility rule as the driver button, keyed on movement_id and the movement
            // entry screen.
            if(pos.getString("movement_id") == null || pos.getString("movement_id").isEmpty() ||
                    !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryMovement")) {
                movementButton.setVisibility(View.GONE);
            } else {
                movementButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mProgressDialog = ProgressDialog.show(McPositionsMapActivity
                            .this, "", "Searching", true);

                    // Start the second thread to get data
                    new Thread() {
                        @Override
                        public void run() {
                            Looper.prepare();

                            try {
                                HashMap<String, String> filters = new HashMap<String, String>();
                                filters.put("includeComments", "true");
                                HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                                        "/movements/" + pos.getString("movement_id"), filters);

                                if (!request.isBodyEmpty()) {
                                    // Parsed on the worker thread; the list is final so the UI
                                    // runnable can capture it.
                                    final List<? extends TableRow> singleMovement = new MovementParser(MovementParser.MOVEMENT_DETAIL).parseDataSet(request.body());
                                    sUiHandler.post(new Runnable(){
                                        public void run() {
                                            // Returns before touching the intent, leaving the
                                            // dialog to dismissPDRunnable.
                                            if (singleMovement.isEmpty()) {
                                                displayMessage("Unable to load info for movement ["+pos.getString("movement_id")+"].");
                                                return;
                                            }
                                            Intent genIntent = new Intent();
                                            genIntent.setClass(getApplicationContext(), MovementActivity.class);
                                            genIntent.putExtra("data", singleMovement.get(0));
                                            // Dismisses the dialog before the new activity opens;
                                            // dismissPDRunnable still runs afterwards.
                                            mProgressDialog.dismiss();
                                            startActivity(genIntent);
                                        }
                                    });

                                } else {
                                    displayMessage("Unable to load info for movement ["+pos.getString("movement_id")+"].");
                                }

                            } catch (Exception e) {
                                Log.e(Util.getTag(getApplicationContext()), "Unable to get movement details for MC position", e);
                            }
                            sUiHandler.post(dismissPDRunnable);
                        }
                    }.start();

                }
            });
            }

            // Always visible and needs no network call, because the row itself is passed to
            // McPositionViewActivity as the "position" extra.
            positionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent genIntent = new Intent();
                    genIntent.setClass(getApplicationContext(), McPositionViewActivity.class);
                    genIntent.putExtra("position", pos);
                    startActivity(genIntent);
                }
            });

            // The unit number doubles as the tractor id in the request path, so an empty unit
            // number hides the button.
            if(Util.isEmptyString(pos.getString("mc_unit_no")) || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.sf.EntryTractor")) {
                tractorButton.setVisibility(View.GONE);
            } else {
                tractorButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        mProgressDialog = ProgressDialog.show(McPositionsMapActivity
                                .this, "", "Searching", true);

                        // Start the second thread to get data
                        new Thread() {
                            @Override
                            public void run() {
                                Looper.prepare();

                                try {
                                    HashMap<String, String> filters = new HashMap<String, String>();
                                    filters.put("includeComments", "true");
                                    HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                                            "/tractors/" + pos.getString("mc_unit_no"), filters);

                                    if (!request.isBodyEmpty()) {
                                        final List<? extends TableRow> tractor = new TractorParser(TractorParser.TRACTOR_DETAIL).parseDataSet(request.body());

                                        sUiHandler.post(new Runnable(){
                                            public void run() {
                                                if (tractor.size() > 0) {
                                                    Intent genIntent = new Intent();
                                                    genIntent.setClass(getApplicationContext(), TractorActivity.class);
                                                    genIntent.putExtra("data", tractor.get(0));
                                                    mProgressDialog.dismiss();
                                                    startActivity(genIntent);

                                                } else {
                                                    displayMessage("Unable to load info for tractor ["+pos.getString("mc_unit_no")+"].");
                                                }
                                            }
                                        });

                                    } else {
                                        displayMessage("Unable to load info for tractor ["+pos.getString("mc_unit_no")+"].");
                                    }
                                }catch (Exception e) {
                                    Log.e(Util.getTag(getApplicationContext()), "Unable to get tractor for MC position", e);
                                }
                                sUiHandler.post(dismissPDRunnable);
                            }
                        }.start();
                    }
                });
            }

            // Visibility depends on mc_message_id and permission for the MC message entry screen.
            if (Util.isEmptyString(pos.getString("mc_message_id")) ||
                    !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.mc.EntryMcMessage")) {
                messageButton.setVisibility(View.GONE);
            } else {
                messageButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        mProgressDialog = ProgressDialog.show(McPositionsMapActivity
                                .this, "", "Searching", true);

                        new Thread() {

                            @Override
                            public void run() {
                                Looper.prepare();

                                try {
                                    // Only this id is URL-encoded as UTF-8 before being placed in
                                    // the path, and no filters are sent.
                                    HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                                            "/mcmessages/" + URLEncoder.encode(pos.getString("mc_message_id"), "UTF-8"), null);

                                    if (!request.isBodyEmpty()) {
                                        final List<? extends TableRow> message = new McMessageParser(McMessageParser.MCMESSAGE_DETAIL).parseDataSet(request.body());
                                        sUiHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The intent is built before the emptiness check and
                                                // is simply dropped when no message came back.
                                                Intent genIntent = new Intent();
                                                genIntent.setClass(getApplicationContext(), McMessageActivity.class);

                                                if (!message.isEmpty()) {
                                                    genIntent.putExtra("mcMessage", message.get(0));
                                                    startActivity(genIntent);
                                                } else {
                                                    displayMessage("Unable to load info for position ["+pos.getString("mc_message_id")+"].");
                                                }
                                            }
                                        });
                                    } else {
                                        displayMessage("Unable to load info for position ["+pos.getString("mc_message_id")+"].");
                                    }
                                } catch (Exception e) {
                                    Log.e(Util.getTag(getApplicationContext()), "Unable to get message details for MC position", e);
                                }
                                sUiHandler.post(dismissPDRunnable);
                            }
                        }.start();
                    }
                });
            }
            // Shown only after every listener is attached.
            markerDetailsDialog.show();
            // Returning true consumes the click, so the map's default info window and camera move
            // do not happen.
            return true;
        }
    };


    /**
     * One shared instance that dismisses whatever dialog mProgressDialog refers to when it runs.
     */
    private Runnable dismissPDRunnable = new Runnable() {

        @Override
        public void run() {
            mProgressDialog.dismiss();
        }
    };

    /**
     * Usable from any thread: the toast is posted to the UI-thread handler with a 500 ms delay and
     * uses the application context, so it stays visible after the progress dialog closes or a new
     * screen opens.
     */
    private void displayMessage(final String msg) {
        sUiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        }, 500);
    }
}
