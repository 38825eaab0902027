/*
 * Shows, creates, edits and deletes one available-tractor record for the current carrier, with
 * behavior chosen by a static screen mode read from the launching intent's "mode" extra. onCreate
 * binds the views, reads the tractor row and the update and delete rights, then runs one setup
 * method for that mode; add mode first fetches a default record in the background, then reuses the
 * display setup and enables the fields. The options menu shows edit and delete only while viewing
 * and only when allowed, and shows send and cancel only while editing. Send builds one XML element
 * from the fields and PUTs it. Each background task shows the shared progress dialog, and on
 * success sets RESULT_OK and finishes.
 */
package com.tms.android.carriers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.models.RowCity;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.RowUsers;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.OneRingParser;
import com.tms.android.views.CustomCityEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.PhoneNumberEdit;

import java.util.HashMap;
import java.util.List;

public class AvailableTractorDetailsActivity extends LmeActivity {
  /**
   * Handed to the base setContentView in onCreate together with the layout.
   */
  public final String functionalArea = "M";
  // 0 = add, 1 = update, 2 = display, 3 = search
  private static int MODE;

  @BindView(R.id.tractor_id)
  CustomEdit editTractorId;
  @BindView(R.id.trailer_type)
  CustomThumbEdit editTrailerType;
  @BindView(R.id.location)
  CustomCityEdit editLocation;
  @BindView(R.id.load_to_city)
  CustomEdit editLoadToCity;
  @BindView(R.id.load_to_state)
  CustomEdit editLoadToState;
  @BindView(R.id.contact_name)
  CustomThumbEdit editContactName;
  @BindView(R.id.phone)
  PhoneNumberEdit editPhone;
  @BindView(R.id.fax)
  CustomEdit editFax;
  @BindView(R.id.email)
  CustomEdit editEmail;
  @BindView(R.id.status)
  CustomThumbEdit editStatus;
  @BindView(R.id.distanceToLoad)
  CustomEdit editDistanceToLoad;
  @BindView(R.id.available_date)
  CustomDateEdit editAvailable;
  @BindView(R.id.expiration_date)
  CustomDateEdit editExpires;
  @BindView(R.id.dispatcher)
  CustomThumbEdit editDispatcher;
  @BindView(R.id.team_drivers)
  Spinner spinTeamDrivers;
  /**
   * This id comes from a different R class than the other views, and the binding class looks it up
   * the same way.
   */
  @BindView(com.tms.android.mcleod2015.R.id.comments)
  CustomEdit editComments;
  /**
   * Record being shown or edited: the "tractor" intent extra, or in add mode the server's default
   * record once it arrives. setupDisplay, setupUpdate, fillContactFieldsForID and getPostXml in
   * update mode read it directly, so it must be non-null before they run.
   */
  private TableRow mTractor;
  /**
   * Shared by all four background tasks: each onPreExecute replaces it and the matching
   * onPostExecute dismisses it.
   */
  private ProgressDialog mProgressDialog;
  /**
   * Both rights are computed once in onCreate and only gate whether the edit and delete menu items
   * are shown.
   */
  private boolean mIsAllowedToUpdate;
  private boolean mIsAllowedToDelete;

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // All four actions are inflated, and the loop below hides the ones that don't fit the current
    // mode.
    getMenuInflater().inflate(R.menu.send_cancel_edit_delete, menu);

    // Any mode other than add (0) or update (1) counts as view-only. Example: in mode 2 with both
    // rights, edit and delete show while send and cancel are hidden; in mode 1, edit and delete
    // are hidden and send and cancel show.
    boolean enableViewOnlyMode = (MODE != 0 &&
                                  MODE != 1);

    int menuSize = menu.size();
    for (int index = 0; index < menuSize; index++) {
      MenuItem menuItem = menu.getItem(index);
      switch (menuItem.getItemId()) {
        case R.id.menu_delete:
          if (!enableViewOnlyMode || !mIsAllowedToDelete) {
            menuItem.setVisible(false);
          }
          break;
        case R.id.menu_edit:
          if (!enableViewOnlyMode || !mIsAllowedToUpdate) {
            menuItem.setVisible(false);
          }
          break;
        case R.id.menu_send:
        case R.id.menu_cancel:
          if (enableViewOnlyMode) {
            menuItem.setVisible(false);
          }
          break;
      }
    }

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Delete uses the id of the row from the intent extra, not mTractor; if that extra is absent,
    // the delete item does nothing.
    TableRow intentTractor = (TableRow) getIntent().getSerializableExtra("tractor");
    switch (item.getItemId()) {
      case R.id.menu_edit:
        // After switching to update, invalidateOptionsMenu re-runs onCreateOptionsMenu, so edit
        // and delete disappear and send and cancel appear.
        MODE = 1;
        setupUpdate();
        invalidateOptionsMenu();
        break;
      case R.id.menu_delete:
        if (intentTractor != null) {
          new DeleteTractorTask().execute(intentTractor.getString("id"));
        }
        break;
      case R.id.menu_cancel:
        finish();
        break;
      case R.id.menu_send:
        verifyAndPost();
        break;
    }

    // Every item, handled or not, still goes to the superclass, and its result is returned.
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_available_tractor_details, false, functionalArea);
    ButterKnife.bind(this);

    // MODE is static, so every instance of this activity shares it; a missing extra means display
    // (2).
    MODE = getIntent().getIntExtra("mode", 2);
    mTractor = (TableRow) getIntent().getSerializableExtra("tractor");

    RowMetaData meta = ContextWrapper.getMeta(this, false);
    // When there is no meta row, both rights are false and edit and delete stay hidden.
    mIsAllowedToUpdate = meta != null &&
                         meta.isAllowed("com.tms.client.loadmaster.dsp.PanelAvailableTractorsDetail",
                                        "toolbar:updateAction");
    mIsAllowedToDelete = meta != null &&
                         meta.isAllowed("com.tms.client.loadmaster.dsp.PanelAvailableTractorsDetail",
                                        "toolbar:deleteAction");

    // Choosing a contact copies that contact's phone, fax and email into their fields.
    editContactName.setThumbValueSelectionListener((edit, value) -> {
      fillContactFieldsForID(value);
    });

    // An intent mode of 1 gets no setup here; update setup only runs from the edit menu item.
    switch (MODE) {
      case 2:
        setupDisplay();
        break;
      case 0:
        setupAdd();
        break;
      case 3:
        setupSearch();
        break;
    }
  }

  private void setupAdd() {
    // In add mode the fields stay as the layout left them until the default record arrives and
    // onPostExecute fills them.
    new GetDefaultRecordTask().execute();
  }

  private void setTractor(TableRow tractor) {
    this.mTractor = tractor;
  }

  private void setupDisplay() {
    setFieldsEnabled(false);

    setTitle("Tractor " + mTractor.getString("tractor_id"));
    editTractorId.setText(mTractor.getString("tractor_id"));

    // In add mode the record comes from the server default, so the raw equipment type id is shown;
    // other modes show the thumb display string built from the id and its "__equipmentTypeDescr"
    // value.
    switch (MODE) {
      case 0:
        editTrailerType.setText(mTractor.getString("equipment_type_id"));
        break;
      default:
        editTrailerType.setText(Util.getThumbDisplayString(mTractor, "equipment_type_id",
                                                           "__equipmentTypeDescr"));
        break;
    }


    // The flat location columns are copied into a RowCity because the city edit takes a whole city
    // row; its id comes from city_id.
    RowCity city = new RowCity();
    city.setString("name", mTractor.getString("location_city"));
    city.setString("state_id", mTractor.getString("location_state"));
    city.setString("zip_code", mTractor.getString("location_zip"));
    city.setString("id", mTractor.getString("city_id"));

    editLocation.setCity(city);
    editLoadToCity.setText(mTractor.getString("load_to_city"));
    editLoadToState.setText(mTractor.getString("load_to_state"));
    editContactName.setText(mTractor.getString("contact"));
    editPhone.setText(mTractor.getString("carrier_phone"));
    editFax.setText(mTractor.getString("carrier_fax"));
    editEmail.setText(mTractor.getString("carrier_email"));
    // The status and dispatcher fields follow the same rule as trailer type: raw values in add
    // mode, thumb display strings otherwise.
    if (MODE == 0) {
      // add mode
      editStatus.setText(mTractor.getString("status"));
    }
    else {
      // display mode
      editStatus.setText(Util.getThumbDisplayString(mTractor, "status"));
    }
    editDistanceToLoad.setText(mTractor.getString("distance_radius"));
    editAvailable.setDate(mTractor.getDate("available_date"));
    editExpires.setDate(mTractor.getDate("expires_date"));
    editDispatcher.setText(MODE == 0 ? mTractor.getString("dispatcher") :
                           Util.getThumbDisplayString(mTractor, "dispatcher", "__dispatcherUser"));
    // Teams true selects spinner position 1 and false selects position 2; getPostXml turns
    // position 1 back into "Y" and any other position into "N".
    spinTeamDrivers.setSelection((mTractor.getBoolean("teams") ? 1 : 2));
    editComments.setText(mTractor.getString("comments"));

    // In add mode, the first child contact replaces the contact, phone, fax and email set above; a
    // missing or empty list leaves them as they are.
    if (MODE == 0) {
      List<TableRow> contacts = (List<TableRow>) mTractor.getChildRows().get("contacts");
      if (contacts != null && contacts.size() > 0) {
        TableRow contact = contacts.get(0);
        editContactName.setText(contact.getString("name"));
        editPhone.setText(contact.getString("phone"));
        editFax.setText(contact.getString("fax"));
        editEmail.setText(contact.getString("email"));
      }
    }
  }

  private void setupUpdate() {
    // Everything is enabled first, then the dates, the load-to city and state, and the phone, fax
    // and email fields are locked again. Phone, fax and email can still change through contact
    // selection.
    setFieldsEnabled(true);

    editAvailable.setEnabledMode(false);
    editExpires.setEnabledMode(false);
    editLoadToCity.setEnabledMode(false);
    editLoadToState.setEnabledMode(false);
    editPhone.setEnabledMode(false);
    editFax.setEnabledMode(false);
    editEmail.setEnabledMode(false);

    // Display mode shows descriptive thumb strings for trailer type, status and dispatcher, so the
    // raw values have to be assigned to the fields for editing.
    editTrailerType.setText(mTractor.getString("equipment_type_id"));
    editStatus.setText(mTractor.getString("status"));
    editDispatcher.setText(mTractor.getString("dispatcher"));
  }

  private void setupSearch() {
    // Search mode keeps every field disabled, and only the date and phone edits are switched into
    // their search mode.
    setFieldsEnabled(false);
    editAvailable.setSearchMode();
    editAvailable.setSearchMode();
    editExpires.setSearchMode();
    editPhone.setSearchMode();
  }

  /**
   * The tractor id and the distance to load are always disabled, whatever the argument.
   */
  private void setFieldsEnabled(boolean enable) {
    editTractorId.setEnabledMode(false);
    editLocation.setEnabledMode(enable);
    editTrailerType.setEnabledMode(enable);
    editLoadToCity.setEnabledMode(enable);
    editLoadToState.setEnabledMode(enable);
    editContactName.setEnabledMode(enable);
    editPhone.setEnabledMode(enable);
    editFax.setEnabledMode(enable);
    editEmail.setEnabledMode(enable);
    editStatus.setEnabledMode(enable);
    editDispatcher.setEnabledMode(enable);
    spinTeamDrivers.setEnabled(enable);
    editComments.setEnabledMode(enable);

    editAvailable.setEnabledMode(enable);
    editExpires.setEnabledMode(enable);
    editDistanceToLoad.setEnabledMode(false);
  }

  private void fillContactFieldsForID(String contactId) {
    TableRow result = null;
    // The whole list is scanned, so if two contacts share a name, the last one wins. When none
    // matches, the phone, fax and email are cleared but the typed name is kept.
    List<? extends TableRow> resultList = mTractor.getChildren("contacts");
    for (TableRow row : resultList) {
      if (row.getString("name").equals(contactId)) {
        result = row;
      }
    }
    if (result != null) {
      editContactName.setText(result.getString("name"));
      editPhone.setText(result.getString("phone"));
      editFax.setText(result.getString("fax"));
      editEmail.setText(result.getString("email"));
    }
    else {
      editPhone.setText("");
      editFax.setText("");
      editEmail.setText("");
    }
  }

  /**
   * Fetches the default record for add mode; a null result means any failure, and the user then
   * gets a toast.
   */
  private class GetDefaultRecordTask extends AsyncTask<Void, Void, TableRow> {
    @Override
    protected void onPreExecute() {
      mProgressDialog =
          ProgressDialog.show(AvailableTractorDetailsActivity.this, "",
                              "Getting default information...");
    }

    @Override
    protected TableRow doInBackground(final Void... args) {
      TableRow result = null;

      try {
        final HashMap<String, String> params = new HashMap<>();
        // The carrier id is the current user's type master code, the same value create sends and
        // getPostXml writes as carrier_id.
        params.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
        HttpRequest request = TmsHttpRequest.get(getApplicationContext(),
                                                 "/availableTractors/new",
                                                 params);
        // The body is parsed only when it is non-empty and the status is below 400. An empty data
        // set makes get(0) throw, which the catch turns into a null result.
        if (!request.isBodyEmpty() && request.code() < 400) {
          // Get the only returned record; otherwise return null.
          result = (TableRow) new OneRingParser().parseDataSet(request.body()).get(0);
        }
      }
      catch (Exception exception) {
        Log.e(Util.getTag(), "Unable to get new tractor record", exception);
      }
      return result;
    }

    @Override
    protected void onPostExecute(TableRow result) {
      mProgressDialog.dismiss();
      if (result != null) {
        // setTractor must come first because setupDisplay reads mTractor. setupDisplay disables
        // every field, so the fields are enabled only afterwards; MODE is still 0, so raw ids are
        // shown.
        setTractor(result);
        setupDisplay();
        setFieldsEnabled(true);
      }
      else {
        Toast.makeText(AvailableTractorDetailsActivity.this, "Could not get default tractor " +
                                                             "details.", Toast.LENGTH_SHORT).show();
      }
    }
  }

  private void verifyAndPost() {
    // Both create and update need a chosen location with a city id; without one nothing is posted.
    if (Util.isEmptyString(editLocation.getCity().getString("id"))) {
      Toast.makeText(this, "You must select a location to create a new tractor.",
                     Toast.LENGTH_SHORT).show();
    }
    else {
      // Modes 2 and 3 normally can't reach this point, because the send item is hidden in them.
      if (MODE == 0) {
        new CreateTractorTask().execute(getPostXml());
      }
      else if (MODE == 1) {
        new UpdateTractorTask().execute(getPostXml());
      }
      else {
        Log.e(Util.getTag(), "verifyAndPost: Illegal screen mode [" +
                             MODE + "].");
      }
    }
  }

  /**
   * Builds one self-closing avail_tract_detail element. Text attributes are added only when
   * non-empty and are HTML-encoded so quotes and angle brackets stay inside the value. carrier_id
   * and teams are always written. Example: trailer type V with team position 1 gives
   * equipment_type_id="V" carrier_id="…" teams="Y" plus the location attributes.
   */
  private String getPostXml() {
    final StringBuilder xml = new StringBuilder("<avail_tract_detail ");

    // Only update sends the record id, which is how the update request, sent without query
    // parameters, names its record; create omits it.
    if (MODE == 1) {
      xml.append("id=\"");
      xml.append(mTractor.getString("id"));
      xml.append("\" ");
    }

    if (!Util.isEmptyString(editTrailerType.getText().toString())) {
      xml.append("equipment_type_id=\"");
      xml.append(TextUtils.htmlEncode(editTrailerType.getText().toString()));
      xml.append("\" ");
    }
    if (!Util.isEmptyString(editLoadToCity.getText().toString())) {
      xml.append("load_to_city=\"");
      xml.append(TextUtils.htmlEncode(editLoadToCity.getText().toString()));
      xml.append("\" ");
    }
    if (!Util.isEmptyString(editLoadToState.getText().toString())) {
      xml.append("load_to_state=\"");
      xml.append(TextUtils.htmlEncode(editLoadToState.getText().toString()));
      xml.append("\" ");
    }
    if (!Util.isEmptyString(editContactName.getText().toString())) {
      xml.append("contact=\"");
      xml.append(TextUtils.htmlEncode(editContactName.getText().toString()));
      xml.append("\" ");
    }
    xml.append("carrier_id=\"");
    xml.append(RowUsers.getCurrentUser().getTypeMasterCode());
    xml.append("\" ");
    if (!Util.isEmptyString(editPhone.getText().toString())) {
      xml.append("carrier_phone=\"");
      xml.append(TextUtils.htmlEncode(editPhone.getText().toString()));
      xml.append("\" ");
    }
    if (!Util.isEmptyString(editFax.getText().toString())) {
      xml.append("carrier_fax=\"");
      xml.append(TextUtils.htmlEncode(editFax.getText().toString()));
      xml.append("\" ");
    }
    if (!Util.isEmptyString(editEmail.getText().toString())) {
      xml.append("carrier_email=\"");
      xml.append(TextUtils.htmlEncode(editEmail.getText().toString()));
      xml.append("\" ");
    }
    if (!Util.isEmptyString(editStatus.getText().toString())) {
      xml.append("status=\"");
      xml.append(TextUtils.htmlEncode(editStatus.getText().toString()));
      xml.append("\" ");
    }
    if (!Util.isEmptyString(editDispatcher.getText().toString())) {
      xml.append("dispatcher=\"");
      xml.append(TextUtils.htmlEncode(editDispatcher.getText().toString()));
      xml.append("\" ");
    }
    // Dates are written through DataFormatter.dateXmlConvert, and an unset date leaves its
    // attribute out.
    if (editAvailable.getDate() != null) {
      xml.append("available_date=\"");
      xml.append(DataFormatter.dateXmlConvert(editAvailable.getDate()));
      xml.append("\" ");
    }
    if (editExpires.getDate() != null) {
      xml.append("expires_date=\"");
      xml.append(DataFormatter.dateXmlConvert(editExpires.getDate()));
      xml.append("\" ");
    }
    if (!Util.isEmptyString(editComments.getText().toString())) {
      xml.append("comments=\"");
      xml.append(TextUtils.htmlEncode(editComments.getText().toString()));
      xml.append("\" ");
    }
    xml.append("teams=\"");
    xml.append((spinTeamDrivers.getSelectedItemPosition() == 1) ? "Y" : "N");
    xml.append("\" ");

    // Source location.
    XmlHelper.getGeocodedCityEditXmlForUpdate(xml, editLocation, "location_city",
                                              "location_state", "location_zip");

    xml.append("/>");

    // The whole payload, including contact details, is logged at debug level.
    Log.d(Util.getTag(), "getPostXml: xml=" + xml.toString());
    return xml.toString();
  }

  /**
   * PUTs the new record with the carrier id as a parameter; success means a non-null request with
   * a status below 400.
   */
  private class CreateTractorTask extends AsyncTask<String, Void, Boolean> {
    @Override
    protected void onPreExecute() {
      mProgressDialog =
          ProgressDialog.show(AvailableTractorDetailsActivity.this, "",
                              "Creating available tractor...");
    }

    @Override
    protected Boolean doInBackground(String... xml) {
      boolean success = false;

      try {
        final HashMap<String, String> params = new HashMap<>();
        params.put("carrierId", RowUsers.getCurrentUser().getTypeMasterCode());
        HttpRequest request = TmsHttpRequest.put(getApplicationContext(),
                                                 "/availableTractors/create",
                                                 params, xml[0]);
        // Any exception from sending or reading the status lands in the catch and counts as
        // failure.
        if (request != null && request.code() < 400) {
          success = true;
        }
      }
      catch (Exception exception) {
        Log.e(Util.getTag(), "Unable to create tractor", exception);
      }
      return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      mProgressDialog.dismiss();
      if (success) {
        setResult(Activity.RESULT_OK);
        finish();
      }
      else {
        Toast.makeText(AvailableTractorDetailsActivity.this, "Could not create " +
                                                             "available tractor.",
                       Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Sends no query parameters; the record is named only by the id attribute that getPostXml writes
   * in update mode.
   */
  private class UpdateTractorTask extends AsyncTask<String, Void, Boolean> {
    @Override
    protected void onPreExecute() {
      mProgressDialog =
          ProgressDialog.show(AvailableTractorDetailsActivity.this, "",
                              "Updating available tractor...");
    }

    @Override
    protected Boolean doInBackground(String... xml) {
      boolean success = false;

      try {
        // Uses the same success rule as create: a non-null request with a status below 400.
        HttpRequest request = TmsHttpRequest.put(getApplicationContext(),
                                                 "/availableTractors/update",
                                                 null, xml[0]);
        if (request != null && request.code() < 400) {
          success = true;
        }
      }
      catch (Exception exception) {
        Log.e(Util.getTag(), "Unable to update tractor", exception);
      }
      return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      mProgressDialog.dismiss();
      if (success) {
        setResult(Activity.RESULT_OK);
        finish();
      }
      else {
        Toast.makeText(AvailableTractorDetailsActivity.this, "Could not update available " +
                                                             "tractor.",
                       Toast.LENGTH_SHORT).show();
      }
    }
  }

  /**
   * Deletes by putting the record id into the path; success uses the same status-below-400 rule as
   * create and update.
   */
  private class DeleteTractorTask extends AsyncTask<String, Void, Boolean> {
    @Override
    protected void onPreExecute() {
      mProgressDialog =
          ProgressDialog.show(AvailableTractorDetailsActivity.this, "",
                              "Deleting available tractor...");
    }

    @Override
    protected Boolean doInBackground(String... keyField) {
      boolean success = false;

      try {
        HttpRequest request = TmsHttpRequest.delete(getApplicationContext(),
                                                    "/availableTractors/" + keyField[0], null);
        if (request != null && request.code() < 400) {
          success = true;
        }
      }
      catch (Exception exception) {
        Log.e(Util.getTag(), "Unable to delete tractor", exception);
      }
      return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
      mProgressDialog.dismiss();
      if (success) {
        // A successful create, update or delete always returns RESULT_OK to the caller and closes
        // the screen.
        setResult(Activity.RESULT_OK);
        finish();
      }
      else {
        // A failed delete uses a long toast, while the create and update failures use short ones.
        Toast.makeText(AvailableTractorDetailsActivity.this, "Could not remove available " +
                                                             "tractor, please try again later.",
                       Toast.LENGTH_LONG).show();
      }
    }
  }
}
