/*
 * Shows the daily snapshot profiles fetched from the server in a spinner and, for the chosen one,
 * lists its settings in a RecyclerView. A send menu item then opens VitalSignsActivity with that
 * profile. onCreate wires the views and calls getAvailableProfiles. That method's worker thread
 * downloads and parses the list, then posts the spinner update and the dialog dismissal back
 * through the shared static handler. Picking a spinner entry stores it in mRowDailySnapProfile,
 * which showReport reads, so the report can only open after the spinner has reported a selection.
 */
package com.tms.android.dsp.report;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.adapters.VitalSignsDataAdapter;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Alert;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.Util;
import com.tms.android.models.RowDailySnapProfile;
import com.tms.android.parsers.DailySnapshotProfileParser;
import com.tms.android.views.DividerItemDecoration;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * DailySnapshotProfileActivity lists available daily snapshot profiles
 */
public class DailySnapshotProfileActivity extends LmeUserActivity {
    /**
     * Profile last chosen in the spinner; it stays null until the selection listener first fires,
     * and showReport does nothing while it is null.
     */
    private RowDailySnapProfile mRowDailySnapProfile;
    private ProgressDialog mProgressDialog;
    private ArrayAdapter<RowDailySnapProfile> mDailySnapProfileArrayAdapter;
    /**
     * Static, so the handler created by the first onCreate is reused by every later instance of
     * this activity; the worker thread posts all of its UI work through it.
     */
    private static Handler sHandler;
    /**
     * Passed along with the layout to the parent class's setContentView overload.
     */
    public final String functionalArea = "R";

    @BindView(com.tms.android.mcleod2015.R.id.recyclerView) RecyclerView mRecyclerViewVitalSigns;
    @BindView(R.id.profile) Spinner profileSpinner;
    @BindView(R.id.btnProfile) ImageButton btnProfile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_list, false, functionalArea);
        ButterKnife.bind(this);

        //Create layout manager
        mRecyclerViewVitalSigns.setLayoutManager(new LinearLayoutManager(this));

        //Show dividers between each item
        mRecyclerViewVitalSigns.setHasFixedSize(true);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(this, LinearLayoutManager.VERTICAL);
        mRecyclerViewVitalSigns.addItemDecoration(dividerItemDecoration);

        // A no-argument Handler binds to the looper of the thread running onCreate, which is the
        // main thread, so runnables posted from the worker run where views may be changed.
        if (sHandler == null) {
            sHandler = new Handler();
        }

        // The adapter starts empty and is filled only by the fetch below; the spinner shows each
        // profile through its toString.
        mDailySnapProfileArrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item);
        mDailySnapProfileArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        profileSpinner.setAdapter(mDailySnapProfileArrayAdapter);

        profileSpinner.setOnItemSelectedListener(new ProfileSelectedListener());
        // The profile button is hidden; the report opens only from the send menu item.
        btnProfile.setVisibility(View.GONE);

        // The adapter was created just above, so it is always empty here, and every onCreate,
        // including one after a rotation, fetches the list again.
        if (mDailySnapProfileArrayAdapter.isEmpty()) {
            getAvailableProfiles();
        }
    }

    /**
     * Opens the vital signs report for the selected profile
     */
    private void showReport() {
        // No profile is selected when none came, and the report needs one.
        if (mRowDailySnapProfile == null) {
            return;
        }
        // Explicit intent to VitalSignsActivity; passing the profile with putExtra requires
        // RowDailySnapProfile to be Parcelable or Serializable, and "type" is always "asset".
        Intent intent = new Intent();

        intent.setClass(getApplicationContext(), VitalSignsActivity.class);
        intent.putExtra("profile", mRowDailySnapProfile);
        intent.putExtra("type", "asset");

        startActivity(intent);
    }

    /**
     * Gets available profiles and populates the profiles spinner
     */
    private void getAvailableProfiles() {
        // Indeterminate dialog shown on the UI thread before the worker starts; the finally block
        // below always posts its dismissal, whatever the request's outcome.
        mProgressDialog = ProgressDialog.show(this, "", "Getting available profiles", true);

        Thread thread = new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                try {
                    // Blocking GET on this worker thread; an empty body skips parsing and leaves
                    // the spinner as it was, though the dialog is still dismissed.
                    HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(),
                            "/vitalSigns/profiles", null);

                    if (!httpRequest.isBodyEmpty()) {
                        DailySnapshotProfileParser parser = new DailySnapshotProfileParser();
                        // Parsed off the main thread; the list is final so the posted runnable can
                        // capture it.
                        final List<RowDailySnapProfile> profiles =
                                parser.parseDataSet(httpRequest.body());

                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing first means a repeated fetch replaces the entries
                                // instead of appending duplicates.
                                mDailySnapProfileArrayAdapter.clear();

                                if (profiles != null) {
                                    for (RowDailySnapProfile rowProfile : profiles) {
                                        mDailySnapProfileArrayAdapter.add(rowProfile);
                                    }
                                } else {
                                        // A null result from the parser leaves the spinner empty
                                        // and posts an alert a further 500 ms later on the same
                                        // handler.
                                        sHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Alert.showAlert("", "Unable to retrieve list of profiles", getApplicationContext());
                                            }
                                        }, 500);

                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    // A failure in the request or in parsing is only logged, with no alert; the
                    // finally block still dismisses the dialog.
                    Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve daily snapshot profiles");
                } finally {
                    sHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Once the activity is destroyed, as on a rotation, the dialog's
                            // window is gone with it and dismissing the dialog would throw.
                            if (!isDestroyed()) {
                                mProgressDialog.dismiss();
                            }
                        }
                    });
                }
            }
        };
        thread.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled by returning true, but only the send item acts.
        if (item.getItemId() == R.id.menu_report_send) {
            showReport();
        }

        return true;
    }

    /**
     * Rebuilds the settings list each time the spinner selection changes and records the chosen
     * profile for showReport.
     */
    private class ProfileSelectedListener implements Spinner.OnItemSelectedListener {
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // An item was selected. You can retrieve the selected item using
            // parent.getItemAtPosition(pos)
            mRowDailySnapProfile = (RowDailySnapProfile)parent.getItemAtPosition(pos);

            // LinkedHashMap keeps insertion order, so iteration follows the order of the put calls
            // below; keys are string resource ids and values are the profile's fields.
            LinkedHashMap<Integer, String> profileSettings = new LinkedHashMap<>();
            // Load profile settings
            profileSettings.put(R.string.activity_vs_start_date, mRowDailySnapProfile.getString("start_date_value"));
            profileSettings.put(R.string.activity_vs_end_date, mRowDailySnapProfile.getString("end_date_value"));

            profileSettings.put(R.string.activity_vs_rev_date_bas, mRowDailySnapProfile.getRevenueDateBasis());
            profileSettings.put(R.string.activity_vs_rev_goal_bas, mRowDailySnapProfile.getRevenueGoalBasis());
            profileSettings.put(R.string.activity_vs_rev_codes, mRowDailySnapProfile.getString("revenue_codes"));

            profileSettings.put(R.string.activity_driver_exit_grps, mRowDailySnapProfile.getString("driver_exit_group"));
            profileSettings.put(R.string.activity_tractor_fleets, mRowDailySnapProfile.getString("tractor_fleet"));
            profileSettings.put(R.string.activity_trailer_groups, mRowDailySnapProfile.getString("trailer_group"));

            profileSettings.put(R.string.activity_vs_non_rev_bas, mRowDailySnapProfile.getNonRevenueBasis());
            profileSettings.put(R.string.activity_vs_gauge_1, mRowDailySnapProfile.getString("gauge1"));
            profileSettings.put(R.string.activity_vs_gauge_2, mRowDailySnapProfile.getString("gauge2"));
            profileSettings.put(R.string.activity_vs_gauge_3, mRowDailySnapProfile.getString("gauge3"));
            profileSettings.put(R.string.activity_vs_gauge_4, mRowDailySnapProfile.getString("gauge4"));

            // A new adapter is set on each selection, replacing the previous profile's rows.
            mRecyclerViewVitalSigns.setAdapter(new VitalSignsDataAdapter(getApplicationContext(), profileSettings));
        }

        public void onNothingSelected(AdapterView<?> parent) {
            // No selection required, nothing to do
        }
    }
}
