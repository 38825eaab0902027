/*
 * Shows EDI status rows passed in by the launching intent as markers on a Google map and opens the
 * full detail of one status picked from a marker. Once the map is ready, markers are placed on the
 * UI thread, with rows grouped by exact coordinates in posMap so that each distinct position gets
 * a single marker. Tapping a marker opens a dialog listing the rows stored for that position.
 * Tapping a row fetches the status detail and its order from the server on a background thread
 * and, when both arrive, starts the EDI status screen with them.
 */
package com.tms.android.edi;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.models.RowEdiStatus;
import com.tms.android.models.RowOrders;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.EdiStatusParser;
import com.tms.android.parsers.OrderParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class EdiStatusMapActivity extends FragmentActivity implements OnMapReadyCallback {
    private static Handler handler;

    ProgressBar pb;
    ProgressDialog pd;

    GoogleMap map;
    BitmapDescriptor redMarker;

    /**
     * Rows read from the intent extra "statuses"; setMarkers reads them only after the map is
     * ready.
     */
    TableRow[] statuses;
    /**
     * Keys are LatLng values, which compare by latitude and longitude, so rows whose coordinates
     * parse to the same doubles share one list and one marker.
     */
    HashMap<LatLng, List<TableRow>> posMap = new HashMap<LatLng, List<TableRow>>();
    Handler uiHandler = new Handler();

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        if (handler == null) {
            handler = new Handler();
        }

        Intent intent = getIntent();
        setContentView(R.layout.activity_edi_status_map);
        // The extra must be a serialized TableRow array; anything else fails the cast here.
        statuses = (TableRow[])intent.getSerializableExtra("statuses");

        // The progress bar id comes from the com.tms.android.mcleod2015 R class although the
        // layout comes from com.tms.android.R; the bar stays hidden until a status detail is being
        // fetched.
        pb = (ProgressBar) this.findViewById(com.tms.android.mcleod2015.R.id.progressBar);
        pb.setVisibility(View.GONE);

        // Get a handle to the Map Fragment
        MapFragment mapFrag = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // Marker placement waits for onMapReady, since map stays null until then.
        mapFrag.getMapAsync(this);
    }

    // Called when the map is ready to be used
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The task's onPostExecute is posted to the main thread, so it runs after this method
        // returns, and redMarker below is already set when setMarkers uses it.
        new LoadPositionsTask().execute();

        redMarker = BitmapDescriptorFactory.fromResource(R.drawable.red_marker);

        map.setOnMarkerClickListener(mapListener);
    }

    GoogleMap.OnMarkerClickListener mapListener = new GoogleMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            String title = new String();
            LatLng pos = marker.getPosition();
            // The marker's position is the same LatLng used as the key in setMarkers, so this
            // finds the rows grouped at that spot.
            List<TableRow> locs = posMap.get(pos);

            final Dialog dialog = new Dialog(EdiStatusMapActivity.this);
            if (posMap != null) {
                // Title and dialog heading count the rows but show only the first row's
                // curr_address; for example, three rows at one point give "3 Statuses at "
                // followed by that first row's address.
                marker.setTitle(locs.size()+" Statuses at "+locs.get(0).getString("curr_address"));

                dialog.setCancelable(true);
                dialog.setContentView(R.layout.activity_edi_map_list);
                RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.searchEdiStatusMapRecyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(EdiStatusMapActivity.this));
                recyclerView.setHasFixedSize(true);
                recyclerView.addItemDecoration(new DividerItemDecoration(EdiStatusMapActivity.this, LinearLayoutManager.VERTICAL));

                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                txtTitle.setText(locs.size()+" Statuses at "+locs.get(0).getString("curr_address"));

                // This fetches the activity's own progress bar, not one in the dialog, and keeps
                // it hidden until a row is tapped.
                pb = (ProgressBar) findViewById(com.tms.android.mcleod2015.R.id.progressBar);
                pb.setVisibility(View.GONE);
                EdiStatusAdapter adapter = new EdiStatusAdapter(EdiStatusMapActivity.this, locs) {
                    @Override
                    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
                        super.onBindViewHolder(viewHolder, i);
                        // The listener is set on every bind because holders are recycled for other
                        // rows; getAdapterPosition is read at click time, so it points at the row
                        // the holder currently shows.
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // statuses is the adapter's own list of rows at this position
                                new LaunchSingleStatusTask().execute(new TableRow[]{statuses.get(viewHolder.getAdapterPosition())});
                            }
                        });
                    }
                };
                recyclerView.setAdapter(adapter);
                dialog.show();
            }
            // Returning true consumes the click, so the map's default marker behaviour of showing
            // the info window and moving the camera does not run; the value is true when the
            // dialog was shown.
            return dialog.isShowing();
        }
    };

    /**
     * Adds one red marker per distinct position and fills posMap with the rows found there. Rows
     * missing either coordinate are skipped, and a coordinate that is not a number makes parsing
     * throw. For example, two rows at 41.5,-87.2 and one at 40.1,-86.0 give two markers, with
     * posMap lists of sizes 2 and 1.
     */
    private void setMarkers(TableRow[] rows) {
        int iCount = 0;
        Date today = new Date();
        Date cutOffDate = new Date(today.getYear(), today.getMonth(), today.getDate()-2);

        List<TableRow> dups = new ArrayList<TableRow>();
        for (TableRow loc : rows) {
            String lat = loc.getString("curr_latitude");
            String lon = loc.getString("curr_longitude");

            // Move camera to 1st marker
            // The camera centres on the first row that has both coordinates, at zoom level 7.
            if (iCount == 0 && !Util.isEmptyString(lat) && !Util.isEmptyString(lon)) {
                // Incrementing here stops any later row from moving the camera again.
                iCount++;
                LatLng pos = new LatLng(Double.parseDouble(lat.toString()), Double.parseDouble(lon.toString()));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(pos,7));
            }

            // Add coordinate marker
            if (!Util.isEmptyString(lat) && !Util.isEmptyString(lon)) {
                LatLng pos = new LatLng(Double.valueOf(lat), Double.valueOf(lon));

                Date effDate = loc.getDate("status_date");
                BitmapDescriptor iconMarker;
                iconMarker = redMarker;
                // The marker check runs before the row is stored, so only the first row at a
                // position adds a marker.
                if (!posMap.containsKey(pos)) {
                    map.addMarker(new MarkerOptions().position(pos).icon(iconMarker).title("EDI Statuses"));
                }

                if (posMap.containsKey(pos)) {
                    posMap.get(pos).add(loc);
                } else {
                    List<TableRow> locs = new ArrayList<TableRow>();
                    locs.add(loc);
                    posMap.put(pos, locs);
                }
            }
        }
    }

    class LoadPositionsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Shows an indeterminate progress dialog with an empty title; onPostExecute dismisses
            // it once the markers are placed.
            pd = ProgressDialog.show(EdiStatusMapActivity.this,"",
                getString(R.string.activity_edi_list_progress_msg), true);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, which adding markers to the map requires.
            setMarkers(statuses);
            pd.dismiss();
        }

        @Override
        protected Void doInBackground(String... key) {
            // No background work is done; the task only frames setMarkers between showing and
            // dismissing the dialog.
            return null;
        }
    }

    /**
     * Takes one row and returns the parsed status detail followed by its order; onPostExecute
     * treats anything other than exactly two rows as a failure.
     */
    class LaunchSingleStatusTask extends AsyncTask<TableRow,Void,Vector<TableRow>> {
        @Override
        protected void onPreExecute() {
            pb.setVisibility(View.VISIBLE);
        }
        @Override
        protected Vector<TableRow> doInBackground(TableRow... params) {
            // Pool threads are reused, and Looper.prepare throws if the thread already has a
            // Looper, so one is prepared only when none exists.
            if (Looper.myLooper() == null) Looper.prepare();
            TableRow row = params[0];
            Vector<TableRow> results = new Vector<TableRow>();
            try {
                // The first request uses the tapped row's id and the second uses the parsed
                // status's order_id, so the order lookup depends on the status parse succeeding.
                HttpRequest request = TmsHttpRequest.get(getApplicationContext(), "/ediStatus/"+row.getString("id"), null);
                if (!request.isBodyEmpty()) {
                    EdiStatusParser p = new EdiStatusParser(EdiStatusParser.EDI_STATUS_DETAIL);
                    // Only the first parsed row is used; an empty data set makes get(0) throw, and
                    // the catch below turns that into a failed load.
                    RowEdiStatus statusRow = (RowEdiStatus) p.parseDataSet(request.body()).get(0);
                    results.add(statusRow);
                    HttpRequest orderRequest = TmsHttpRequest.get(getApplicationContext(), "/orders/" + statusRow.getString("order_id"), null);
                    if (!orderRequest.isBodyEmpty()) {
                        OrderParser p2 = new OrderParser(OrderParser.ORDER_DETAIL);
                        results.add(p2.parseDataSet(orderRequest.body()).get(0));
                    }
                }
            } catch (Exception e) {
                // Any failure in either request or parse is logged. The list then holds fewer
                // than two rows, no activity starts and the user is told.
                Log.e(Util.getTag(getApplicationContext()), "Unable to parse results", e);
            }
            return results;
        }
        @Override
        protected void onPostExecute(Vector<TableRow> result) {
            pb.setVisibility(View.GONE);
            // Exactly two rows means both requests returned a body and parsed; the casts rely on
            // the status row being added before the order row.
            if (result != null && result.size() == 2) {
                RowEdiStatus statusRow = (RowEdiStatus)result.get(0);
                RowOrders orderRow = (RowOrders)result.get(1);
                Intent intent = new Intent();
                // The detail screen receives the status as "edi_data" and its order as "data".
                intent.setClass(getApplicationContext(), EdiStatusActivity.class);
                intent.putExtra("edi_data", statusRow);
                intent.putExtra("data", orderRow);
                pb.setVisibility(View.GONE);
                startActivity(intent);
            } else {
                Toast.makeText(EdiStatusMapActivity.this, "Unable to load EDI status", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
