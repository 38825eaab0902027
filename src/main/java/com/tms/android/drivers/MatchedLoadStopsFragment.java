/*
 * Shows the stops of one movement, passed in the arguments, as a list and as numbered markers on a
 * Google map. setupDisplay starts a background fetch of the driver's last stop and asks the map
 * fragment for its map. It also builds the list, and tapping a row toggles which stop the camera
 * zooms to. onMapReady redraws every marker and moves the camera each time it runs. It runs when
 * the map first becomes ready, after each row tap and after the last stop arrives. mLastStop and
 * mZoomToMoveSequence are the state those calls share.
 */
package com.tms.android.drivers;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tms.android.R;
import com.tms.android.general.CircularTextView;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowStop;
import com.tms.android.models.RowUsers;
import com.tms.android.parsers.OneRingParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.List;

public class MatchedLoadStopsFragment extends Fragment implements OnMapReadyCallback {

    public static final String ARG_MOVEMENT = "movement";

    private RowMovement mRowMovement;
    /**
     * Null until GetLastStopTask returns a stop. Until then no black last-stop marker is drawn.
     */
    private RowStop mLastStop;

    private View mRootView;
    private MatchedLoadStopListAdapter mStopsAdapter;
    private MapFragment mMapFragment;
    private GetLastStopTask mGetLastStopTask;
    /**
     * 0 means no stop is selected and the camera fits all markers. Any other value is the movement
     * sequence of the stop to zoom to.
     */
    private int mZoomToMoveSequence = 0;

    @BindView(R.id.stopsRecyclerView)
    RecyclerView mRecyclerViewStops;
    Unbinder unbinder;

    /**
     * Passes the movement through the arguments bundle, so the fragment reads it from getArguments
     * rather than from a constructor.
     */
    public static MatchedLoadStopsFragment newInstance(RowMovement pRowMovement) {
        MatchedLoadStopsFragment fragment = new MatchedLoadStopsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MOVEMENT, pRowMovement);
        fragment.setArguments(args);

        return fragment;
    }

    public MatchedLoadStopsFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_matched_load_stops, container, false);
        // Binding has to come before setupDisplay, which uses mRecyclerViewStops.
        unbinder = ButterKnife.bind(this, mRootView);
        setupDisplay();

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) unbinder.unbind();
        // A dialog still showing when the view goes away is dismissed here, because the task may
        // finish after the view is gone.
        if (mGetLastStopTask != null && mGetLastStopTask.mProgressDialog != null && mGetLastStopTask.mProgressDialog.isShowing()) {
            mGetLastStopTask.mProgressDialog.dismiss();
        }
    }

    public void setupDisplay() {

        // Everything below needs the activity and the arguments' movement, so nothing runs while
        // the fragment is detached or was given no movement.
        if (!isAdded() || getArguments().getSerializable(ARG_MOVEMENT) == null) {
            return;
        }

        // get the driver's last known stop
        GetLastStopTask getLastStopTask = new GetLastStopTask(getActivity());
        // Kept in a field so onDestroyView can reach the task's progress dialog.
        mGetLastStopTask = getLastStopTask;
        getLastStopTask.execute();

        mRowMovement = (RowMovement)getArguments().getSerializable(ARG_MOVEMENT);

        // The map fragment is looked up in the activity's framework fragment manager, not in this
        // fragment's child fragments.
        mMapFragment = ((MapFragment)getActivity().getFragmentManager().findFragmentById(R.id.mapFragment));
        mMapFragment.getMapAsync(this);

        // The subclass adds a click listener on each bind. A recycled row gets a new listener that
        // reads the holder's current movement sequence.
        mStopsAdapter = new MatchedLoadStopListAdapter(getActivity(), mRowMovement.getStops()) {
            @Override
            public void onBindViewHolder(final MatchedLoadStopListAdapter.ViewHolder viewHolder, int position) {
                super.onBindViewHolder(viewHolder, position);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int movementSequence = viewHolder.getMovementSequence();

                        // Toggles the selection. For example, tapping stop 2 sets it to 2 and
                        // zooms there, and tapping stop 2 again resets it to 0 and fits all stops.
                        if (mZoomToMoveSequence != movementSequence) {
                            mZoomToMoveSequence = movementSequence;
                        }
                        else {
                            mZoomToMoveSequence = 0;
                        }

                        // Asks for the map again so onMapReady redraws the markers with the new
                        // selection.
                        mMapFragment.getMapAsync(MatchedLoadStopsFragment.this);
                    }
                });
            }
        };

        mRecyclerViewStops.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewStops.setAdapter(mStopsAdapter);
        mRecyclerViewStops.setHasFixedSize(true);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL);
        mRecyclerViewStops.addItemDecoration(itemDecoration);

        TextView resultsBar = (TextView)mRootView.findViewById(com.tms.android.mcleod2015.R.id.resultsBar);
        // Shows the number of stops from the adapter, which equals the movement's stop count.
        Util.updateSearchResultCount(resultsBar, mStopsAdapter.getItemCount(), "Stop");
    }

    /*
     *  getMapAsync looks for a binding between this Fragment and a Map object (onMapReady)
     *  This method will be called when a Map is ready to use.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // The map can become ready after the fragment is detached. Without this check, getActivity
        // would be null in createMarker.
        if (!isAdded()) {
            return;
        }

        // Holds the last point included in the bounds. It is non-null only if at least one marker
        // was placed, which is the condition under which building the bounds is valid.
        LatLng stopsCenterPoint = null;
        LatLngBounds.Builder stopsBoundaryBuilder = new LatLngBounds.Builder();
        List<RowStop> stops = mRowMovement.getStops();

        // Clear all pins before pinning
        googleMap.clear();

        // Place driver's last stop on the map
        if (mLastStop != null) {
            try {
                double latitude = Double.parseDouble(mLastStop.getLatitude());
                double longitude = Double.parseDouble(mLastStop.getLongitude());

                stopsCenterPoint = new LatLng(latitude, longitude);
                stopsBoundaryBuilder.include(stopsCenterPoint);
                MarkerOptions marker = createMarker(getActivity(), stopsCenterPoint, mLastStop, stops, true);
                // z-index 0 keeps the last-stop marker beneath the numbered stop markers, which
                // use 1.
                marker.zIndex(0);

                googleMap.addMarker(marker);
            } catch (NumberFormatException e) {
                Log.e(Util.getTag(), "onMapReady: unable to place last stop marker (latitude ["+mLastStop.getLatitude()+"], longitude ["+mLastStop.getLongitude()+"])", e);
            }
        }

        // Place driver's upcoming stops on the map
        for (RowStop stop : stops) {
            // A stop whose coordinates do not parse is logged and skipped. It is then missing from
            // both the markers and the bounds.
            try {
                double latitude = Double.parseDouble(stop.getLatitude());
                double longitude = Double.parseDouble(stop.getLongitude());

                stopsCenterPoint = new LatLng(latitude, longitude);
                stopsBoundaryBuilder.include(stopsCenterPoint);
                MarkerOptions marker = createMarker(getActivity(), stopsCenterPoint, stop, stops, false);
                marker.zIndex(1);

                googleMap.addMarker(marker);
            } catch (NumberFormatException e) {
                Log.e(Util.getTag(), "onMapReady: unable to place marker (latitude ["+stop.getLatitude()+"], longitude ["+stop.getLongitude()+"])", e);
            }
        }

        CameraUpdate camera = null;

        if (mZoomToMoveSequence != 0) {
            for (RowStop stop : stops) {
                // Only the first stop with the selected sequence is used. If its coordinates fail
                // to parse, camera stays null and the view does not move.
                if (stop.getInt("movement_sequence").equals(mZoomToMoveSequence)) {
                    try {
                        double latitude = Double.parseDouble(stop.getLatitude());
                        double longitude = Double.parseDouble(stop.getLongitude());

                        LatLng location = new LatLng(latitude, longitude);
                        // Zoom level 15 centres closely on the single selected stop.
                        camera = CameraUpdateFactory.newLatLngZoom(location, 15);
                    } catch (NumberFormatException e) {
                        Log.e(Util.getTag(), "onMapReady: unable to compute camera update for zoom sequence ["+mZoomToMoveSequence+"] (latitude ["+stop.getLatitude()+"], longitude ["+stop.getLongitude()+"])", e);
                    }

                    break;
                }
            }
        }
        else if (stopsCenterPoint != null) {
            // Fits every placed marker, including the last stop, with 250 pixels of padding on
            // each side.
            camera = CameraUpdateFactory.newLatLngBounds(stopsBoundaryBuilder.build(), 250);
        }

        if (camera != null) {
            googleMap.animateCamera(camera);
        }
    }

    /**
     * Builds the marker icon by inflating the circle layout, laying it out at the marker diameter
     * and drawing it into a bitmap of the same size. The last stop is drawn as a black circle with
     * no text. Other stops show their movement sequence on their list colour.
     */
    public static MarkerOptions createMarker(Context context, LatLng latlng, RowStop stop, List<RowStop> allStops, boolean isLastStop) {
        MarkerOptions marker = new MarkerOptions();
        marker.position(latlng);

        int moveSequence = stop.getInt("movement_sequence", 0);

        // Set the size (size H x W) of the content so we can draw it to a canvas in the next step
        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.map_marker_diameter);

        // Get a layout inflater instance
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View markerView = inflater.inflate(R.layout.map_circle_text, null);
        markerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The view is never attached to a window, so it is laid out by hand to iconSize square.
        // Otherwise it would have no size to draw at.
        markerView.layout(0, 0, iconSize, iconSize);

        markerView.buildDrawingCache();
        CircularTextView mapBadge = (CircularTextView)markerView.findViewById(R.id.mapBadge);
        mapBadge.setStrokeColor("#ff000000");

        if (isLastStop) {
            mapBadge.setSolidColor("#ff000000");
            mapBadge.setText("");
        }
        else {
            String circleBackgroundColor = MatchedLoadActivity.getStopColor(allStops, stop);
            mapBadge.setSolidColor(circleBackgroundColor);
            mapBadge.setText(String.valueOf(moveSequence));
        }

        // Render the inflated content in markerView to a bitmap we can pass to the map marker
        Bitmap bmp = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        markerView.draw(canvas);

        marker.icon(BitmapDescriptorFactory.fromBitmap(bmp));

        return marker;
    }

    /**
     * Fetches the driver's last stop off the main thread while a progress dialog is shown. On
     * success it stores the stop in mLastStop and triggers a map redraw.
     */
    class GetLastStopTask extends AsyncTask<Void, Void, RowStop> {
        private Context mContext;
        private ProgressDialog mProgressDialog;

        public GetLastStopTask(Context pContext) {
            mContext = pContext;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(mContext, null, "Loading...", true);
        }

        @Override
        protected RowStop doInBackground(Void... params) {
            RowStop driverLastStop = null;

            try {
                RowUsers driver = RowUsers.getCurrentUser();
                // The path is built from the current user's type master code.
                String url = "/drivers/"+driver.getTypeMasterCode()+"/lastStop";

                HttpRequest request = TmsHttpRequest.get(mContext, url, null);

                String response = request.body();
                int responseCode = request.code();
                request.message();

                // An empty body or any status of 300 or more returns null, so no last-stop marker
                // is drawn.
                if (request.isBodyEmpty() || responseCode >= 300) {
                    return driverLastStop;
                }

                // Parses the response as a data set of RowStop rows.
                List<RowStop> stops = (List<RowStop>)new OneRingParser().parseDataSet(response, RowStop.class);

                // The first stop returned is the driver's last stop
                if (stops.size() > 0) {
                    driverLastStop = stops.get(0);
                }
            }
            catch(Exception e) {
                Log.e(Util.getTag(mContext), "Unable to parse results", e);
            }

            return driverLastStop;
        }

        @Override
        protected void onPostExecute(RowStop result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            // A null result leaves mLastStop and the map unchanged, and only the dialog is
            // dismissed.
            if (result != null) {
                mLastStop = result;
                mMapFragment.getMapAsync(MatchedLoadStopsFragment.this);
            }
        }
    }
}
