/*
 * Records a new position for a tractor (with its drivers and up to three trailers) or for a lone
 * trailer, then posts it to the server. onCreate reads the equipment id and the "type" extra,
 * hides rows that do not apply to that type or to the dispatch-control limits, and wires the
 * location and toggle listeners. Choosing a location id runs UpdateLocationFieldsTask, which
 * fetches that location, fills the name and city fields and locks them; clearing the id unlocks
 * them. The send menu item calls locate(), which checks city and date and hands thirteen ordered
 * strings to LocateTask; mProgressDialog, mOldLocationId, mType and mIsSuccess carry state between
 * these steps.
 */
package com.tms.android.dsp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowCity;
import com.tms.android.models.RowDispatchControl;
import com.tms.android.models.RowLocation;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.LocationParser;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

public class LocateActivity extends LmeUserActivity {

  /**
   * Compared against the "type" extra. Any value other than TYPE_TRAILER takes the tractor path in
   * onCreate, but LocateTask adds the tractor fields and the tractor endpoint only when the value
   * equals TYPE_TRACTOR.
   */
  public static final String TYPE_TRAILER = "TRAILER";
  public static final String TYPE_TRACTOR = "TRACTOR";


  /**
   * This label's text becomes the trailer title when a trailer is being moved, or when dispatch
   * control allows only one trailer.
   */
  @BindView(R.id.trailer1IdLabel)
  TextView tvTrailer1IdLabel;
  @BindView(R.id.driver1Label)
  TextView tvDriver1IdLabel;

  @BindView(R.id.driver1Id)
  CustomThumbEdit editDriver1;
  @BindView(R.id.driver2Id)
  CustomThumbEdit editDriver2;
  @BindView(R.id.isDropTrailer1)
  YesNoToggle isDropTrailer1;
  @BindView(R.id.isNotDropTrailer1)
  YesNoToggle isNotDropTrailer1;
  @BindView(R.id.trailer2Id)
  CustomThumbEdit editTrailer2;
  @BindView(R.id.isDropTrailer2)
  YesNoToggle isDropTrailer2;
  @BindView(R.id.isNotDropTrailer2)
  YesNoToggle isNotDropTrailer2;
  @BindView(R.id.trailer3Id)
  CustomThumbEdit editTrailer3;
  @BindView(R.id.isDropTrailer3)
  YesNoToggle isDropTrailer3;
  @BindView(R.id.isNotDropTrailer3)
  YesNoToggle isNotDropTrailer3;
  @BindView(R.id.locationId)
  CustomThumbEdit editLocationId;
  @BindView(R.id.locationName)
  CustomEdit editLocationName;
  @BindView(R.id.locationCsz)
  CustomCityEdit editLocationCsz;

  /**
   * The tractorId and mainLayout ids come from a different R class than the other views.
   */
  @BindView(com.tms.android.mcleod2015.R.id.tractorId)
  CustomThumbEdit editTractor;
  @BindView(R.id.trailer1Id)
  CustomThumbEdit editTrailer1;
  @BindView(R.id.locateDate)
  CustomDateEdit editDate;

  @BindView(com.tms.android.mcleod2015.R.id.mainLayout)
  ViewGroup mMainLayout;

  private ProgressDialog mProgressDialog;
  /**
   * Location id as of the last focus loss or lookup. A non-empty value lets the focus listener
   * tell that a known id was erased.
   */
  private String mOldLocationId;
  /**
   * The "type" extra. It chooses which rows are hidden, the progress text, and the endpoint
   * LocateTask posts to.
   */
  private String mType;
  /**
   * Set true by LocateTask when the response code is below 400, and read in its onPostExecute to
   * close the screen.
   */
  private boolean mIsSuccess;

  public final String functionalArea = "D";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_locate, false, functionalArea);
    ButterKnife.bind(this);

    // The equipment id is shown read-only in the trailer 1 field or the tractor field, depending
    // on mType.
    String equipmentId = getIntent().getStringExtra("equipmentId");
    mType = getIntent().getStringExtra("type");

    // A trailer move hides the tractor, driver, trailer 2 and 3, and drop rows, leaving trailer 1,
    // location and date. Rows are found by each field's tag string through LmeUtil.setRowHidden.
    if (TYPE_TRAILER.equals(mType)) {
      if (getSupportActionBar() != null) {
        getSupportActionBar().setTitle("Move Trailer");
      }
      tvTrailer1IdLabel.setText(getResources().getString(R.string.activity_trailer_title));

      LmeUtil.setRowHidden(mMainLayout, editTractor.getTag().toString());
      LmeUtil.setRowHidden(mMainLayout, editDriver1.getTag().toString());
      LmeUtil.setRowHidden(mMainLayout, editDriver2.getTag().toString());
      LmeUtil.setRowHidden(mMainLayout, isDropTrailer1.getTag().toString());
      LmeUtil.setRowHidden(mMainLayout, isDropTrailer2.getTag().toString());
      LmeUtil.setRowHidden(mMainLayout, isDropTrailer3.getTag().toString());
      LmeUtil.setRowHidden(mMainLayout, editTrailer2.getTag().toString());
      LmeUtil.setRowHidden(mMainLayout, editTrailer3.getTag().toString());
    } else {
      setupTractorListeners();
    }

    // Runs on both focus gain and loss. If the box is empty while an earlier id was known, name
    // and city are cleared and made editable; on loss the current text is remembered. Example:
    // "A1" was looked up, the user erases it and leaves the field, so the fields are cleared and
    // unlocked and mOldLocationId becomes "".
    editLocationId.setOnFocusChangeListener((view, hasFocus) -> {
      EditText editField = (EditText) view;
      if (Util.isEmptyString(editField.getText().toString()) && !Util.isEmptyString(mOldLocationId)) {
        clearLocationFields();
        setLocationFieldsEnabled(true);
      }
      if (!hasFocus) {
        mOldLocationId = editField.getText().toString();
      }
    });
    // Name and city are locked as soon as a value is picked. The task unlocks them again only when
    // the lookup returns nothing.
    editLocationId.setThumbValueSelectionListener((edit, value) -> {
      new UpdateLocationFieldsTask().execute(value);
      mOldLocationId = editLocationId.getText().toString();
      setLocationFieldsEnabled(false);
    });

    if (TYPE_TRAILER.equals(mType)) {
      editTrailer1.setText(equipmentId);
      editTrailer1.setDisplayMode();
    } else {
      editTractor.setText(equipmentId);
      editTractor.setDisplayMode();
    }

    // With maximum_trailers 2, the trailer 3 rows are hidden. With 1, the trailer 2 and 3 rows are
    // hidden and trailer 1 is relabelled. Other values hide nothing. Without a dispatch-control
    // row, every row set up above stays.
    if (RowDispatchControl.getInstance() != null) {
      final TableRow dispatchControlRow = RowDispatchControl.getInstance();
      switch (dispatchControlRow.getInt("maximum_trailers")) {
        case 2:
          LmeUtil.setRowHidden(mMainLayout, editTrailer3.getTag().toString());
          LmeUtil.setRowHidden(mMainLayout, isDropTrailer3.getTag().toString());
          break;
        case 1:
          LmeUtil.setRowHidden(mMainLayout, editTrailer2.getTag().toString());
          LmeUtil.setRowHidden(mMainLayout, isDropTrailer2.getTag().toString());
          LmeUtil.setRowHidden(mMainLayout, editTrailer3.getTag().toString());
          LmeUtil.setRowHidden(mMainLayout, isDropTrailer3.getTag().toString());
          tvTrailer1IdLabel.setText(getResources().getString(R.string.activity_trailer_title));
          break;
      }
      if (1 == dispatchControlRow.getInt("maximum_drivers")) {
        LmeUtil.setRowHidden(mMainLayout, editDriver2.getTag().toString());
        tvDriver1IdLabel.setText(getResources().getString(R.string.activity_driver_title));
      }
    }

    setupToggles();
  }

  /**
   * Pairs each yes toggle with its no companion, and marks the isDropTrailerN toggle as changed
   * whichever one of the pair is flipped. locate() sends only isDropTrailerN.isChecked() for each
   * trailer.
   */
  private void setupToggles() {
    isDropTrailer1.addCompanionToggle(isNotDropTrailer1);
    isDropTrailer1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton buttonView, final boolean b) {
        isDropTrailer1.setHasChanged(true);
      }
    });

    isNotDropTrailer1.addCompanionToggle(isDropTrailer1);
    isNotDropTrailer1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton buttonView, final boolean b) {
        isDropTrailer1.setHasChanged(true);
      }
    });

    isDropTrailer2.addCompanionToggle(isNotDropTrailer2);
    isDropTrailer2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton buttonView, final boolean b) {
        isDropTrailer2.setHasChanged(true);
      }
    });

    isNotDropTrailer2.addCompanionToggle(isDropTrailer2);
    isNotDropTrailer2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton buttonView, final boolean b) {
        isDropTrailer2.setHasChanged(true);
      }
    });

    isDropTrailer3.addCompanionToggle(isNotDropTrailer3);
    isDropTrailer3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton buttonView, final boolean b) {
        isDropTrailer3.setHasChanged(true);
      }
    });

    isNotDropTrailer3.addCompanionToggle(isDropTrailer3);
    isNotDropTrailer3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(final CompoundButton buttonView, final boolean b) {
        isDropTrailer3.setHasChanged(true);
      }
    });
  }

  /**
   * Prefills the driver fields from the "driver1"/"driver2" extras. The fields become read-only
   * only when dispatch control reports driver assignments. With no dispatch-control row,
   * driverAssignments stays false and both fields stay editable.
   */
  private void setupTractorListeners() {
    TableRow dspControl = RowDispatchControl.getInstance();
    boolean driverAssignments = false;
    if (dspControl != null) {
      driverAssignments = dspControl.getBoolean("driver_assignments", true);
    }

    if (getIntent().hasExtra("driver1")) {
      editDriver1.setText(getIntent().getStringExtra("driver1"));
    }
    if (driverAssignments) {
      editDriver1.setDisplayMode();
    }

    if (getIntent().hasExtra("driver2")) {
      editDriver2.setText(getIntent().getStringExtra("driver2"));
    }
    if (driverAssignments) {
      editDriver2.setDisplayMode();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.report_send, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every item returns true, but only the send item starts a locate.
    if (item.getItemId() == R.id.menu_report_send) {
      locate();
    }

    return true;
  }

  /**
   * Clears the id along with name and city. It is used both when an erased id resets the fields
   * and before each lookup.
   */
  private void clearLocationFields() {
    editLocationId.getText().clear();
    editLocationName.getText().clear();
    editLocationCsz.getText().clear();
  }

  private void setLocationFieldsEnabled(boolean enabled) {
    if (enabled) {
      editLocationName.setEditMode();
      editLocationCsz.setEditMode();
    } else {
      editLocationName.setDisplayMode();
      editLocationCsz.setDisplayMode();
    }
  }

  /**
   * Needs a chosen city and a date; otherwise a toast is shown and nothing is sent. The argument
   * order must match the indexes read in LocateTask.doInBackground (0 trailer 1 … 12 trailer 1
   * drop flag). Drop flags travel as "true"/"false".
   */
  private void locate() {
    if (editLocationCsz.getCity() == null) {
      Toast.makeText(LocateActivity.this, "You must selected a locate city.", Toast.LENGTH_LONG).show();
    } else if (editDate.getDate() == null) {
      Toast.makeText(LocateActivity.this, "You must enter a date.", Toast.LENGTH_LONG).show();
    } else {
      new LocateTask().execute(editTrailer1.getText().toString(),
          DataFormatter.DATETIME_FORMATTER.format(editDate.getDate()),
          editLocationId.getText().toString(),
          editLocationName.getText().toString(),
          editLocationCsz.getCity().get("id"),
          editTractor.getText().toString(),
          editDriver1.getText().toString(),
          editDriver2.getText().toString(),
          editTrailer2.getText().toString(),
          String.valueOf(isDropTrailer2.isChecked()),
          editTrailer3.getText().toString(),
          String.valueOf(isDropTrailer3.isChecked()),
          String.valueOf(isDropTrailer1.isChecked()));
    }
  }

  /**
   * Posts the locate form off the main thread and shows the server's reply, or an error text, as a
   * toast.
   */
  private class LocateTask extends AsyncTask<String, Void, String> {
    @Override
    protected void onPreExecute() {
      String progressMessage = TYPE_TRAILER.equals(mType) ? "Moving Trailer..." : "Locating Tractor...";
      mProgressDialog = ProgressDialog.show(LocateActivity.this, "", progressMessage, true);
    }

    @Override
    protected String doInBackground(String... params) {
      String trailer1Id = params[0];
      String locateDate = params[1];
      String locationId = params[2];
      String locationName = params[3];
      String cityId = params[4];
      String tractorId = params[5];
      String driver1Id = params[6];
      String driver2Id = params[7];
      String trailer2Id = params[8];
      String isDropTrailer2 = params[9];
      String trailer3Id = params[10];
      String isDropTrailer3 = params[11];
      String isDropTrailer1 = params[12];

      // trailer1Id, locateDate and cityId are always put, even when empty. Location id and name
      // are added only when non-empty.
      HashMap<String, String> values = new HashMap<>();
      values.put("trailer1Id", trailer1Id);
      values.put("locateDate", locateDate);
      if (!Util.isEmptyString(locationId)) {
        values.put("locationId", locationId);
      }

      try {
        if (!Util.isEmptyString(locationName)) {
          // Only the name is URL-encoded here. If encoding throws, the error is logged and the
          // name is left out rather than failing the request.
          values.put("locationName", URLEncoder.encode(locationName, "UTF-8"));
        }
      } catch (Exception e) {
        Log.e(Util.getTag(getApplicationContext()), "Unable to encode locationName");
      }
      values.put("cityId", cityId);

      String url;
      // Each drop flag is sent only together with its trailer id. Example: an empty trailer 2
      // field omits both trailer2Id and dropTrailer2.
      if (TYPE_TRACTOR.equals(mType)) {
        values.put("tractorId", tractorId);
        if (!Util.isEmptyString(driver1Id)) {
          values.put("driver1Id", driver1Id);
        }
        if (!Util.isEmptyString(driver2Id)) {
          values.put("driver2Id", driver2Id);
        }
        if (!Util.isEmptyString(trailer2Id)) {
          values.put("trailer2Id", trailer2Id);
          values.put("dropTrailer2", isDropTrailer2);
        }
        if (!Util.isEmptyString(trailer3Id)) {
          values.put("trailer3Id", trailer3Id);
          values.put("dropTrailer3", isDropTrailer3);
        }
        if (!Util.isEmptyString(trailer1Id)) {
          values.put("dropTrailer1", isDropTrailer1);
        }
        url = "/dispatch/locateTractor";
      } else {
        url = "/dispatch/moveTrailer";
      }

      try {
        HttpRequest request = TmsHttpRequest.post(getApplicationContext(), url, values, null);

        // Any code below 400 counts as success. The body is returned either way and shown as the
        // toast. On a network exception a fixed message is returned and mIsSuccess is left as it
        // was.
        if (request.code() < 400) {
          mIsSuccess = true;
        }

        return request.body();
      } catch (HttpRequest.HttpRequestException e) {
        Log.e(Util.getTag(getApplicationContext()), "Unable to send locate", e);
        return "Unable to reach the server.";
      }
    }

    @Override
    protected void onPostExecute(String result) {
      mProgressDialog.dismiss();

      Toast.makeText(LocateActivity.this, result, Toast.LENGTH_LONG).show();

      // On success the caller gets RESULT_OK and the screen closes; otherwise it stays open for
      // another try.
      if (mIsSuccess) {
        setResult(Activity.RESULT_OK);
        finish();
      }
    }
  }

  /**
   * Looks up one location by id and copies its name and city into the form.
   */
  private class UpdateLocationFieldsTask extends AsyncTask<String, Void, RowLocation> {
    @Override
    protected void onPreExecute() {
      mProgressDialog = ProgressDialog.show(LocateActivity.this, "", "Getting location details...");

      // This also empties the id field; onPostExecute writes the id back only when a location is
      // found.
      clearLocationFields();
    }

    @Override
    protected RowLocation doInBackground(String... params) {
      String locationId = params[0];

      // Uri.encode keeps the id within one path segment. Only an HTTP 200 with a non-empty body is
      // parsed, and only the first parsed row is used; otherwise null is returned.
      String url = "/locations/" + Uri.encode(locationId);
      HttpRequest request = TmsHttpRequest.get(getApplicationContext(), url, null);
      if (!request.isBodyEmpty() && request.code() == HttpURLConnection.HTTP_OK) {
        List<RowLocation> data = new LocationParser(LocationParser.LOCATION_DETAILS).parseDataSet(request.body());
        if (data.size() > 0) {
          return data.get(0);
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(RowLocation result) {
      mProgressDialog.dismiss();

      // Lookup failed or returned no location
      if (result == null) {
        setLocationFieldsEnabled(true);
        return;
      }

      editLocationId.setText(result.getId());
      // Keeping mOldLocationId in step stops the focus listener from treating the refilled id as
      // erased.
      mOldLocationId = result.getId();
      editLocationName.setText(result.getString("name"));

      // Builds the city from the location row under the keys id, name, state_id and zip_code.
      // locate() later reads "id" from this map as cityId.
      RowCity city = new RowCity();
      city.put("id", result.getString("city_id"));
      city.put("name", result.getCity());
      city.put("state_id", result.getState());
      city.put("zip_code", result.getZip());
      editLocationCsz.setCity(city);
    }
  }
}
