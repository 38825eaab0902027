/*
 * Shows one lane exclusion, an origin and a destination each made of a spinner-chosen type and a
 * typed value, lets the user edit it, and returns it to the caller as result extras. onCreate
 * reads the starting lane from intent extras and builds a blank or a filled form; spinner
 * selections then route through originItemSelected and destinationItemSelected, which set labels
 * and configure each value field. The static MODE drives it all: 0 or 1 is editable, with Cancel
 * and Send in the menu, while other values such as 2 are read-only, with Edit shown. Send
 * validates, packs the lane into a bundle and finishes with LANE_RESULTS.
 */
package com.tms.android.general;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.Util;
import com.tms.android.thumb.ThumbEnum;
import com.tms.android.views.CustomThumbEdit;

public class LaneExclusionActivity extends LmeActivity{
    public String functionalArea = "M";
    public boolean mIsEditMode;
    /**
     * Used as the result code on both setResult calls here, when sending a lane and when leaving
     * read-only mode with back.
     */
    public static int LANE_RESULTS = 14;
    /**
     * Static, so one value is shared by every instance of this activity; onCreate sets it again
     * each time, from the "mode" extra (0 if that key is missing) or to 2 when there are no
     * extras.
     */
    static int MODE;
    /**
     * Position of this lane in the caller's list; it is only echoed back in the result bundle as
     * "pos".
     */
    public int posDriverLane;
    public Bundle inBundle;
    public boolean isFirst;
    public boolean addNewLane = false;
    /**
     * Label last chosen by spinnerToString for the origin side; originItemSelected copies it into
     * txtOriginType.
     */
    public String originSpinnerText;
    public String destinationSpinnerText;
    /**
     * The lane as it arrived in the extras: setupDisplay shows these, resetOriginalValues restores
     * the values, and getChanges compares against them.
     */
    private String bundleOriginValue;
    private String bundleDestinationValue;
    private String bundleOriginType;
    private String bundleDestinationType;

    @BindView(R.id.lane_origin_txt) TextView txtOriginType;
    @BindView(R.id.lane_origin_type) Spinner spinOriginType;
    @BindView(R.id.lane_origin_value) CustomThumbEdit editOriginValue;

    @BindView(R.id.lane_destination_txt) TextView txtDestinationType;
    @BindView(R.id.lane_destination_type) Spinner spinDestinationType;
    @BindView(R.id.lane_destination_value) CustomThumbEdit editDestinationValue;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_lane_exclusion_edit, Boolean.FALSE, functionalArea);
        // Binds the @BindView fields and the spinner listeners through
        // LaneExclusionActivity_ViewBinding; this must run before any view field is touched below.
        ButterKnife.bind(this);
        inBundle = getIntent().getExtras();

        // Without extras the screen opens read-only (MODE 2) at position 0, and since isFirst and
        // addNewLane stay false, setupDisplay runs with every bundle value null, so both spinners
        // go to position 0.
        if(inBundle != null){
            setBundleValues(inBundle);
        } else{
            MODE = 2;
            posDriverLane = 0;
        }
        // A first or added lane gets the blank editable form; an existing lane is shown from its
        // extras in the mode they gave.
        if(isFirst || addNewLane)
            setupNewDisplay();
        else
            setupDisplay();
    }

    /**
     * Missing keys fall back to Bundle defaults: 0 for mode and pos, false for the flags and null
     * for the strings, which stringToSpinner maps to position 0.
     */
    private void setBundleValues(Bundle bundle){
        MODE = bundle.getInt("mode");
        isFirst = bundle.getBoolean("isFirst");
        posDriverLane = bundle.getInt("pos");
        addNewLane = bundle.getBoolean("addNewLane");
        bundleOriginValue = bundle.getString("origin");
        bundleOriginType = bundle.getString("origin_type");
        bundleDestinationValue = bundle.getString("destination");
        bundleDestinationType = bundle.getString("destination_type");
    }

    /**
     * A null state turns the thumb off, which is how the zip type (position 3) ends up with plain
     * numeric entry and no picker.
     */
    private void setupOriginThumb(ThumbEnum state){
        editOriginValue.setMultiSelect(true);
        editOriginValue.setOverrideThumbEnum(state);
        editOriginValue.setThumbEnabled(state != null);
    }

    private void setupDestinationThumb(ThumbEnum state){
        editDestinationValue.setMultiSelect(true);
        editDestinationValue.setOverrideThumbEnum(state);
        editDestinationValue.setThumbEnabled(state != null);
    }

    /**
     * Both branches blank the text; show only decides whether the field is left enabled.
     */
    public  void resetOriginValue(boolean show){
        if (show == false) {
            editOriginValue.setText("");
            editOriginValue.setEnabledMode(false);

        }else{
            editOriginValue.setText("");
            editOriginValue.setEnabledMode(true);
        }
    }

    public  void resetDestinationValue(boolean show){
        if (show == false) {
            editDestinationValue.setText("");
            editDestinationValue.setEnabledMode(false);
        }else{
            editDestinationValue.setText("");
            editDestinationValue.setEnabledMode(true);
        }
    }

    /**
     * Configures the origin value field from the spinner position. Position 0 disables the thumb
     * and blanks and disables the field in any mode, while 1 to 4 apply only in mode 0 or 1: text
     * input with a STATE, ZONE or MARKET_AREA picker, or number input with no picker for 3. In
     * read-only mode positions 1 to 4 change nothing here, so setFieldsEnabled(false) from
     * setupDisplay stays in force.
     */
    public void getOriginThumbKind() {
        if (spinOriginType.getSelectedItemPosition() == 0) {
            editOriginValue.setThumbEnabled(false);
            resetOriginValue(false);
        }
        if (spinOriginType.getSelectedItemPosition() == 1) {
            if (MODE == 1 || MODE == 0) {
                editOriginValue.setInputType(InputType.TYPE_CLASS_TEXT);
                editOriginValue.setEnabledMode(true);
                setupOriginThumb(ThumbEnum.STATE);
            }
        }
        if (spinOriginType.getSelectedItemPosition() == 2) {
            if (MODE == 1 || MODE == 0) {
                editOriginValue.setInputType(InputType.TYPE_CLASS_TEXT);
                editOriginValue.setEnabledMode(true);
                setupOriginThumb(ThumbEnum.ZONE);
            }
        }
        if (spinOriginType.getSelectedItemPosition() == 3) {
            if (MODE == 1 || MODE == 0) {
                editOriginValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                editOriginValue.setEnabledMode(true);
                setupOriginThumb(null);
            }
        }
        if (spinOriginType.getSelectedItemPosition() == 4) {
            if (MODE == 1 || MODE == 0) {
                editOriginValue.setInputType(InputType.TYPE_CLASS_TEXT);
                editOriginValue.setEnabledMode(true);
                setupOriginThumb(ThumbEnum.MARKET_AREA);
            }
        }
    }

    /**
     * Destination twin of getOriginThumbKind, with the same position rules.
     */
    public void getDestinationThumbKind(){
        if(spinDestinationType.getSelectedItemPosition() == 0) {
            editDestinationValue.setThumbEnabled(false);
            resetDestinationValue(false);
        }
        if(spinDestinationType.getSelectedItemPosition() == 1){
            if ( MODE == 1 || MODE == 0)  {
                editDestinationValue.setInputType(InputType.TYPE_CLASS_TEXT);
                editDestinationValue.setEnabledMode(true);
                setupDestinationThumb(ThumbEnum.STATE);
            }
        }
        if(spinDestinationType.getSelectedItemPosition() == 2){
            if ( MODE == 1 || MODE == 0)  {
                editDestinationValue.setInputType(InputType.TYPE_CLASS_TEXT);
                editDestinationValue.setEnabledMode(true);
                setupDestinationThumb(ThumbEnum.ZONE);
            }
        }
        if(spinDestinationType.getSelectedItemPosition() == 3){
            if ( MODE == 1 || MODE == 0)  {
                editDestinationValue.setInputType(InputType.TYPE_CLASS_NUMBER);
                editDestinationValue.setEnabledMode(true);
                setupDestinationThumb(null);
            }
        }
        if(spinDestinationType.getSelectedItemPosition() == 4){
            if ( MODE == 1 || MODE == 0)  {
                editDestinationValue.setInputType(InputType.TYPE_CLASS_TEXT);
                editDestinationValue.setEnabledMode(true);
                setupDestinationThumb(ThumbEnum.MARKET_AREA);
            }
        }
    }

    /**
     * Runs from the spinner's item-selected listener; spinnerToString is called for its side
     * effect of setting originSpinnerText, which is then shown as the label, e.g. position 3 gives
     * "Zip".
     */
    public void originItemSelected(){
        spinnerToString(spinOriginType, "origin");
        // The mode gate also keeps position 0 from blanking the value in read-only mode, since
        // getOriginThumbKind applies that case in any mode.
        if (MODE == 0 || MODE == 1) {
            getOriginThumbKind();
        }
        txtOriginType.setText(originSpinnerText);;
    }

    /**
     * Destination twin of originItemSelected; at position 0 the label becomes "Destination".
     */
    public void destinationItemSelected(){
        spinnerToString(spinDestinationType, "dest");
        if (MODE == 0 || MODE == 1) {
            getDestinationThumbKind();
        }
        txtDestinationType.setText(destinationSpinnerText);
    }

    /**
     * Enables or disables all four inputs together; the thumb setting of each value field is not
     * touched here.
     */
    private void setFieldsEnabled(boolean enable) {
        spinOriginType.setEnabled(enable);
        editOriginValue.setEnabledMode(enable);
        spinDestinationType.setEnabled(enable);
        editDestinationValue.setEnabledMode(enable);
    }

    /**
     * Forces edit mode and marks the lane as an add, so Send takes the new-lane path unless
     * isFirst is set. With both spinners at 0, the thumb-kind calls below run
     * resetOriginValue(false) and resetDestinationValue(false), which blank the placeholder text
     * just set and disable both value fields until a type is chosen.
     */
    private void setupNewDisplay(){
        MODE = 1;
        addNewLane = true;
        setFieldsEnabled(true);
        spinOriginType.setSelection(0);
        spinDestinationType.setSelection(0);
        editOriginValue.setText("Origin");
        editDestinationValue.setText("Destination");
        getOriginThumbKind();
        getDestinationThumbKind();
    }

    /**
     * Fills the form from the bundle values; inputs start enabled only when MODE is 1, and every
     * other mode, including 0, disables them here.
     */
    private void setupDisplay(){
        if (MODE == 1) {
            setFieldsEnabled(true);
        } else {
            setFieldsEnabled(false);
        }
        // For example origin type "P" maps to position 3, so the origin label becomes the zip
        // string and the value field switches to number input; a null or unknown type leaves
        // position 0 and the label untouched.
        spinOriginType.setSelection(stringToSpinner(bundleOriginType));
        spinDestinationType.setSelection(stringToSpinner(bundleDestinationType));

        if (stringToSpinner(bundleOriginType) == 1){
            txtOriginType.setText(R.string.state);
        }
        if (stringToSpinner(bundleOriginType) == 2){
            txtOriginType.setText("Zone");
        }
        if (stringToSpinner(bundleOriginType) == 3){
            editOriginValue.setInputType(InputType.TYPE_CLASS_NUMBER);
            txtOriginType.setText(R.string.zip);
        }
        if (stringToSpinner(bundleOriginType) == 4){
            txtOriginType.setText("Market Area");
        }
        editOriginValue.setText(bundleOriginValue);

        if (stringToSpinner(bundleDestinationType) == 1){
            txtDestinationType.setText(R.string.state);
        }
        if (stringToSpinner(bundleDestinationType) == 2){
            txtDestinationType.setText("Zone");
        }
        if (stringToSpinner(bundleDestinationType) == 3){
            editDestinationValue.setInputType(InputType.TYPE_CLASS_NUMBER);
            txtDestinationType.setText(R.string.zip);
        }
        if (stringToSpinner(bundleDestinationType) == 4){
            txtDestinationType.setText("Market Area");
        }
        editDestinationValue.setText(bundleDestinationValue);
    }


    /**
     * Maps a stored type code to its spinner position: S to 1, Z to 2, P to 3, M to 4; null or any
     * other code gives 0, the empty entry.
     */
    public int stringToSpinner(String type) {
        if ("S".equals(type)) {
            return 1;
        } else if ("Z".equals(type)) {
            return 2;
        } else if ("P".equals(type)) {
            return 3;
        } else if ("M".equals(type)) {
            return 4;
        }
        return 0;
    }

    /**
     * Inverse of stringToSpinner that also records the display label for the side named by
     * spinName ("origin" or "dest"; any other name sets no label). Position 0 returns "E", which
     * callers treat as no type, and a position outside 0 to 4 returns an empty string. Because of
     * the label side effect, every call, even one that only reads the code, refreshes
     * originSpinnerText or destinationSpinnerText.
     */
    public String spinnerToString(Spinner s, String spinName) {
        if (s.getSelectedItemPosition() == 1) {
            if(spinName.equals("origin")) {
                originSpinnerText = "State";
            }
            if(spinName.equals("dest")) {
                destinationSpinnerText = "State";
            }
            return "S";
        } else if (s.getSelectedItemPosition() == 2) {
            if(spinName.equals("origin")) {
                originSpinnerText = "Zone";
            }
            if(spinName.equals("dest")) {
                destinationSpinnerText = "Zone";
            }
            return "Z";
        } else if (s.getSelectedItemPosition() == 3) {
            if(spinName.equals("origin")) {
                originSpinnerText = "Zip";
            }
            if(spinName.equals("dest")) {
                destinationSpinnerText = "Zip";
            }
            return "P";
        } else if (s.getSelectedItemPosition() == 4) {
            if(spinName.equals("origin")) {
                originSpinnerText = "Market";
            }
            if(spinName.equals("dest")) {
                destinationSpinnerText = "Market";
            }
            return "M";
        } else if (s.getSelectedItemPosition() == 0) {
            if(spinName.equals("origin")) {
                originSpinnerText = "Origin";
            }
            if(spinName.equals("dest")) {
                destinationSpinnerText = "Destination";
            }
            return "E";
        }
        return "";
    }

    /**
     * Puts the value texts back to the extras' values but leaves the spinners where they are.
     */
    private void resetOriginalValues(){
        editOriginValue.setText(bundleOriginValue);
        editDestinationValue.setText(bundleDestinationValue);
    }

    /**
     * Both branches offer the same Discard and Cancel choices and differ only in the message,
     * chosen by whether getChanges sees edited values; Discard finishes without setting a result
     * here.
     */
    private void verifyChangesForBackButton(){
        if(getChanges()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LaneExclusionActivity.this, R.style.McLeod_Dialogs);
            builder.setMessage(getResources().getString(R.string.cancel_message));
            builder.setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LaneExclusionActivity.this.finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(LaneExclusionActivity.this, R.style.McLeod_Dialogs);
            builder.setMessage("Are you sure you want to cancel this lane exclusion?");
            builder.setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            LaneExclusionActivity.this.finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * A first lane passes as long as at least one side has a type; the value texts are not
     * checked.
     */
    private boolean verifyFirstLaneChangesForServer(){
        String origin = spinnerToString(spinOriginType, "origin");
        String destination = spinnerToString(spinDestinationType, "dest");

        if(origin.equals("E") && destination.equals("E")){
            Toast.makeText(this, "Both Origin and Destination can not be empty.", Toast.LENGTH_LONG).show();
            return false;
        } else{
            return true;
        }
    }

    /**
     * For an added or changed lane, it rejects only when both sides lack a type. For an existing
     * lane with no value changes, it toasts, drops back to read-only mode 2 and returns false, so
     * nothing is sent.
     */
    private boolean verifyChangesForServer(){
        String origin = spinnerToString(spinOriginType, "origin");
        String destination = spinnerToString(spinDestinationType, "dest");

        if(addNewLane || getChanges()){
            if(origin.equals("E") && destination.equals("E")){
                Toast.makeText(this, "Both Origin and Destination can not be empty.", Toast.LENGTH_LONG).show();
                return false;
            } else{
                return true;
            }
        } else{
            showMessageToast("No values have changed.");
            changeMode(2);
            setupDisplay();
            return false;
        }

    }

    /**
     * Returns the type code for the result bundle, turning the empty marker "E" into an empty
     * string; e.g. position 2 gives "Z".
     */
    private String getOriginTypeString(){
        String temp = spinnerToString(spinOriginType, "origin");
        if(temp.equals("E")){
            temp = "";
        } else{
            temp = spinnerToString(spinOriginType, "origin");
        }
        return temp;
    }

    /**
     * Returns the origin text as typed; an empty field stays an empty string.
     */
    private String getOriginString(){
        String temp = editOriginValue.getText().toString();
        if(temp.equals("")){
            temp = "";
        } else{
            temp = editOriginValue.getText().toString();
        }
        return temp;
    }

    private String getDestinationTypeString(){
        String temp = spinnerToString(spinDestinationType, "dest");
        if(temp.equals("E")){
            temp = "";
        } else{
            temp = spinnerToString(spinDestinationType, "dest");
        }
        return temp;
    }

    private String getDestinationString(){
        String temp = editDestinationValue.getText().toString();
        if(temp.equals("")){
            temp = "";
        } else{
            temp = editDestinationValue.getText().toString();
        }
        return temp;
    }

    /**
     * Reports whether either value text differs from its extras value per Util.hasChanged,
     * skipping any side whose spinner is at position 0. Type changes alone are not compared, so
     * switching a type while the value text stays the same counts as unchanged.
     */
    private boolean getChanges(){
        boolean valuesChanged = false;

        if (!spinnerToString(spinOriginType, "origin").equals("E")) {
            if (Util.hasChanged(bundleOriginValue, editOriginValue.getText().toString())) {
                valuesChanged = true;
            }
        }
        if (!spinnerToString(spinDestinationType, "dest").equals("E")) {
            if (Util.hasChanged(bundleDestinationValue, editDestinationValue.getText().toString())) {
                valuesChanged = true;
            }
        }
        return valuesChanged;
    }

    /**
     * Sets MODE, rebuilds the form and refreshes the menu. A first lane always gets the blank
     * form, and setupNewDisplay forces MODE back to 1, so changeMode(2) with isFirst set still
     * ends in edit mode. Otherwise 2 redisplays the extras read-only, and any other mode enables
     * the fields, reconfigures both thumbs and restores the original values.
     */
    private void changeMode(int mode){
        MODE = mode;
        if(isFirst){
            setupNewDisplay();
        } else{
            if(mode == 2){
                setupDisplay();
            } else{
                setFieldsEnabled(Boolean.TRUE);
                getOriginThumbKind();
                getDestinationThumbKind();
                resetOriginalValues();
            }
        }
        // Makes onCreateOptionsMenu run again so the visible items match the new MODE.
        ActivityCompat.invalidateOptionsMenu(this);
    }

    public void setEditMode(boolean val) {
        mIsEditMode = val;
    }

    public void showMessageToast(String message) {
        Toast.makeText(LaneExclusionActivity.this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_profile, menu);
        // In mode 0 or 1, Edit and Change password are hidden and Cancel and Send stay; in any
        // other mode it is the reverse.
        boolean showControl = MODE == 1 || MODE == 0 ? true : false;
        int i;
        for (i = 0; i < menu.size(); i++) {
            switch (menu.getItem(i).getItemId()) {
                case R.id.menu_cancel:
                    if (!showControl) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_send:
                    if (!showControl) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.menu_edit:
                    if (showControl) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
                case R.id.change_password:
                    if (showControl) {
                        menu.getItem(i).setVisible(false);
                    }
                    break;
            }
        }

        // Edit is also hidden whenever ContextWrapper.META is absent or does not allow the named
        // user-entry screen, regardless of mode.
        for (i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getItemId() == R.id.menu_edit && (ContextWrapper.META == null || !ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.general.EntryLMEUser"))) {
                menu.getItem(i).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Cancel goes through onBackPressed, so in edit mode it gets the same confirmation
            // dialog.
            case R.id.menu_cancel:
                onBackPressed();
                break;
            // Switches to editable mode in place; nothing is sent or saved.
            case R.id.menu_edit:
                changeMode(1);
                break;
            // A first lane sends isFirst, and an added lane sends isNew once its checks pass. An
            // existing lane sends isUpdate once its checks pass.
            case R.id.menu_send:
                if(isFirst){
                    if(verifyFirstLaneChangesForServer()){
                        sendLaneToEditProfileActivity(false, true, false);
                    }
                } else{
                    if(addNewLane){
                        if(verifyChangesForServer()){
                            sendLaneToEditProfileActivity(false, false, true);
                        }
                    } else if(verifyChangesForServer()){
                        sendLaneToEditProfileActivity(true, false, false);
                    }
                }
                break;
            // Change password opens its own activity; this screen stays open beneath it.
            case R.id.change_password:
                Intent changePasswordIntent = new Intent(getApplicationContext(), ChangePasswordActivity.class);
                startActivity(changePasswordIntent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Packs the lane and the three flags, of which each caller sets exactly one, into the result
     * bundle, then finishes. Types go out as S, Z, P or M, or an empty string for a side left at
     * position 0, with the values as typed.
     */
    private void sendLaneToEditProfileActivity(boolean updateAll, boolean isFirstLane, boolean isAdd){
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putInt("laneMode", MODE);
        bundle.putInt("pos", posDriverLane);
        bundle.putBoolean("isUpdate", updateAll);
        bundle.putBoolean("isNew", isAdd);
        bundle.putBoolean("isFirst", isFirstLane);
        bundle.putString("origin_type", getOriginTypeString());
        bundle.putString("origin", getOriginString());
        bundle.putString("destination_type", getDestinationTypeString());
        bundle.putString("destination", getDestinationString());

        resultIntent.putExtras(bundle);
        // Uses LANE_RESULTS (14) as the result code, not RESULT_OK.
        setResult(LANE_RESULTS, resultIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // In mode 0 or 1, back asks for confirmation first; in read-only mode it finishes at once,
        // returning only laneMode, so the caller gets no lane data.
        if(MODE == 1 || MODE == 0){
            verifyChangesForBackButton();
        } else{

            Bundle bundle = new Bundle();
            Intent resultIntent = new Intent();
            bundle.putInt("laneMode", MODE);
            resultIntent.putExtras(bundle);
            setResult(LANE_RESULTS, resultIntent);
            finish();
        }
    }

}
