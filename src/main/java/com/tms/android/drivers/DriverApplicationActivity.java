package com.tms.android.drivers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.google.android.material.tabs.TabLayout;
import com.tms.android.adapters.ViewPagerAdapter;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.Util;
import com.tms.android.mcleod2015.R;
import com.tms.android.models.RowDriverApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity manages the tabs within the driver application view pager, but does not handle
 * presentation or validation within those tabs. The user may move between the tabs before
 * submission of the application.
 */

public class DriverApplicationActivity extends LmeActivity {
    /**
     * Functional area passed to setContentView.
     */
    private final String functionalArea = "M";

    @BindView(R.id.view_pager)
    ViewPager mViewPager;

    private ViewPagerAdapter mViewPagerAdapter;
    private ProgressDialog mProgressDialog;
    private RowDriverApplication mRowDriverApplication;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.tms.android.R.layout.activity_view_pager, Boolean.TRUE, functionalArea);
        ButterKnife.bind(this);
        setupViewPager(mViewPager);
        mTabLayout.setupWithViewPager(mViewPager);
        setupTabChangeListener(mViewPager);

        mRowDriverApplication = new RowDriverApplication();
    }

    /**
     * Tab order is fixed. The employment record is DriverApplicationStep6, which the FAB handler
     * casts to. Every fragment added must extend DriverApplicationStep, because the tab listener
     * casts each item to it.
     */
    private void setupViewPager(ViewPager viewPager) {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPagerAdapter.addFragment(new DriverApplicationStep1(), getString(com.tms.android.R.string.activity_general_general_title));
        mViewPagerAdapter.addFragment(new DriverApplicationStep2(), getString(com.tms.android.R.string.license_header));
        mViewPagerAdapter.addFragment(new DriverApplicationStep3(), getString(com.tms.android.R.string.criminal_record));
        mViewPagerAdapter.addFragment(new DriverApplicationStep4(), getString(com.tms.android.R.string.endorsements));
        mViewPagerAdapter.addFragment(new DriverApplicationStep5(), getString(com.tms.android.R.string.driver_type));
        mViewPagerAdapter.addFragment(new DriverApplicationStep6(), getString(com.tms.android.R.string.employment_record));
        viewPager.setAdapter(mViewPagerAdapter);
    }

    /**
     * Handles the different UI scenarios resulting from a user navigating to and from the various tabs.
     * For example, the FAB will only be shown when the user is focused on the employment_record
     * tab in order to allow the user to add additional work records.
     *
     * On tab selected -> pass the application record to that tab.
     * On tab unselected -> get the application record from that tab for global binding
     *
     * @param viewPager
     */
    private void setupTabChangeListener(final ViewPager viewPager) {
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Tabs without text are ignored: no page change, no FAB change and no record
                // handoff.
                if (tab.getText() == null)  {
                    return;
                }
                viewPager.setCurrentItem(tab.getPosition());
                // Matched by title text, so this must use the same string resource as the
                // employment tab's title.
                if (tab.getText().toString().equals(getString(com.tms.android.R.string.employment_record))) {
                    mFloatingActionButton.show();
                    mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The cast holds only while the employment tab's item is a
                            // DriverApplicationStep6.
                            DriverApplicationStep6 step = (DriverApplicationStep6)mViewPagerAdapter.getItem(tab.getPosition());
                            step.addRecord();
                        }
                    });
                } else {
                    mFloatingActionButton.hide();
                }

                // Grab the corresponding step to bind data for.
                DriverApplicationStep step = (DriverApplicationStep)mViewPagerAdapter.getItem(tab.getPosition());
                // Pass the driver application record to the corresponding tab.
                // The tabs bind data to this record that is held in the main activity.
                step.setRowDriverApplication(mRowDriverApplication);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // When switching from one tab to another, continuously update the driver application
                // record with values from the tab that we are leaving behind.
                DriverApplicationStep step = (DriverApplicationStep)mViewPagerAdapter.getItem(tab.getPosition());
                step.bindDataFields();
                // TabLayout calls this for the old tab before onTabSelected for the new one, so
                // the next step receives the updated record.
                mRowDriverApplication = step.getRowDriverApplication();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater().inflate(com.tms.android.R.menu.mc_message_send, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.tms.android.R.id.menu_mc_message_send) {
            confirmAndSubmit();
        }
        return true;
    }

    /**
     * The selected tab never received onTabUnselected, so its fields are bound here first, or its
     * latest edits would be lost.
     */
    private void confirmAndSubmit() {
        // Finally when attempting to submit the application, make sure the application
        // record has the latest unsaved values from the display.
        DriverApplicationStep step = (DriverApplicationStep)mViewPagerAdapter.getItem(mTabLayout.getSelectedTabPosition());
        step.bindDataFields();
        mRowDriverApplication = step.getRowDriverApplication();

        // Ensure that all of the required values are populated before asking the
        // user to confirm submission of the data. Do not continue if they are not.
        if (!requiredFieldsArePopulated()) {
            return;
        }

        // Create a dialog asking for the users confirmation of the application. Upon confirmation,
        // execute the SubmitApplicationTask.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, com.tms.android.R.style.McLeod_Dialogs);
        builder.setMessage(getResources().getString(com.tms.android.R.string.driver_app_confirmation_text));
        builder.setTitle(getResources().getString(com.tms.android.R.string.driver_app_confirmation_title));
        // The task runs only on accept. Cancel leaves the record and the screen unchanged.
        builder.setPositiveButton("I Accept", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SubmitApplicationTask().execute();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.create().show();
    }

    /**
     * Ensure required fields are populated.
     *
     * @return
     */
    private boolean requiredFieldsArePopulated() {
        boolean success = true;
        List<String> errorFields = new ArrayList<>();
        if (Util.isEmptyString(mRowDriverApplication.getString("driver_fname"))) {
            success = false;
            errorFields.add("First Name");
        }

        if (Util.isEmptyString(mRowDriverApplication.getString("driver_lname"))) {
            success = false;
            errorFields.add("Last Name");
        }

        if (Util.isEmptyString(mRowDriverApplication.getString("driver_address"))) {
            success = false;
            errorFields.add("Address");
        }

        if (Util.isEmptyString(mRowDriverApplication.getString("driver_city"))) {
            success = false;
            errorFields.add("City/State/Zip");
        }

        if (Util.isEmptyString(mRowDriverApplication.getString("driver_email"))) {
            success = false;
            errorFields.add("Email");
        }

        if (Util.isEmptyString(mRowDriverApplication.getString("driver_cell_phone"))) {
            success = false;
            errorFields.add("Mobile Phone");
        }

        if (!success) {
            boolean first = true;
            StringBuilder confirmText = new StringBuilder("The following required fields must be populated to submit this application:\n\n");
            for (String errField: errorFields) {
                if (first) {
                    first = false;
                } else {
                    confirmText.append(", ");
                }

                confirmText.append(errField);
            }
            confirmText.append(".");

            Toast.makeText(this, confirmText.toString(), Toast.LENGTH_LONG).show();
        }
        return success;
    }

    /**
     * Sends the record's update XML with PUT. Any exception becomes status 500, with the exception
     * message as the body.
     */
    private class SubmitApplicationTask extends AsyncTask<Void, Void, Integer> {
        private String mResultBody;

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(DriverApplicationActivity.this, "" ,"Submitting application" ,true);
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            int status;
            String endpoint = "/drivers/application/create";

            String xml = mRowDriverApplication.getUpdateXml();
            Log.d(Util.getTag(getApplicationContext()), xml);

            try {
                HttpRequest request = TmsHttpRequest.put(getApplicationContext(), endpoint, xml);
                mResultBody = request.body();
                status = request.code();
            } catch (Exception e) {
                mResultBody = e.getMessage();
                return 500;
            }

            return status;
        }

        @Override
        protected void onPostExecute(Integer status) {
            mProgressDialog.dismiss();
            Log.d(Util.getTag(getApplicationContext()), mResultBody);
            // Status below 400 closes the activity. Otherwise the server body is shown, cleaned,
            // or a generic message when the body is empty.
            if (status != null && status < 400) {
                Toast.makeText(DriverApplicationActivity.this, "Application successfully submitted.", Toast.LENGTH_LONG).show();
                finish();
            } else if (!Util.isEmptyString(mResultBody)) {
                Toast.makeText(DriverApplicationActivity.this, TmsHttpRequest.cleanErrorResponse(mResultBody), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(DriverApplicationActivity.this, "Could not submit application. Please try again in a moment.", Toast.LENGTH_LONG).show();
            }
        }
    }


}
