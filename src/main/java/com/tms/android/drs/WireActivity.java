/*
 * Drives one screen for adding, viewing and searching unposted wire records. The integer "mode"
 * extra picks the path: 3 builds a search form whose non-empty fields are handed to
 * WireSearchActivity, 0 fetches a default wire from the server and then builds an editable form,
 * and any other value shows the wire passed as the "data" extra read-only. While adding, leaving
 * the driver, payee or order field starts background tasks that look up the driver's payee, check
 * that the payee may receive advances, and list the order's moves. Choosing a wire code loads fuel
 * cards and a check count, and sending turns the form into a single XML element that is PUT to
 * "/wires". The tasks share the activity's fields and one static progress dialog, and the wire
 * code list must finish loading before the default code can be selected.
 */
package com.tms.android.drs;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.R;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.LmeUserActivity;
import com.tms.android.lib.LmeUtil;
import com.tms.android.lib.Util;
import com.tms.android.lib.XmlHelper;
import com.tms.android.models.RowDriver;
import com.tms.android.models.RowMovement;
import com.tms.android.models.RowOrders;
import com.tms.android.models.RowPayee;
import com.tms.android.models.TableRow;
import com.tms.android.parsers.DriverParser;
import com.tms.android.parsers.FuelCardParser;
import com.tms.android.parsers.OrderParser;
import com.tms.android.parsers.PayeeParser;
import com.tms.android.parsers.WireCodeParser;
import com.tms.android.parsers.WireParser;
import com.tms.android.views.CustomCurrencyEdit;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.CustomThumbEdit;
import com.tms.android.views.YesNoToggle;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * Mode, selected rows and lookup results live in fields so the AsyncTask inner classes can read
 * them on the background thread and write them back on the UI thread.
 */
public class WireActivity extends LmeUserActivity {
    /**
     * Shared by every task: each onPreExecute replaces it with a new dialog and each onPostExecute
     * dismisses whichever one is current. Being static, it is also shared across activity
     * instances.
     */
    static ProgressDialog sProgressDialog;
    /**
     * Set when the payee field is edited or from the driver lookup; it forms the "/payees/" URL
     * for validation and is the second choice of payee for the fuel card lookup.
     */
    private String mPayeeId;
    /**
     * Appended to "/orders/" to fetch that order's movements.
     */
    private String mOrderId;
    /**
     * Values handled: 0 adds a wire, 1 is treated as editing by the back button, 2 displays, 3
     * searches. It is 2 when the intent has no "mode" extra.
     */
    private int mMode;
    private Intent mIntent;
    /**
     * In add mode this is the server's default wire from "/wires/new"; in display mode it comes
     * from the "data" extra. Its keys match the tags of the bound views.
     */
    private TableRow mWireRow;
    /**
     * The fuel card to send; preset to the first card loaded, changed by the fuel card spinner and
     * cleared when a type "A" wire code is chosen.
     */
    private TableRow mFuelCard;
    /**
     * Null until the wire code spinner reports a selection; verifyData, dataToXml, sendWire and
     * the fuel card task all read it.
     */
    private TableRow mWireCode;
    /**
     * Body of the last PUT to "/wires", shown in a toast on success or an error dialog otherwise.
     */
    private String mResponseMessage;
    /**
     * Built by dataToXml before SendWireTask starts, then read on its background thread as the
     * request body.
     */
    private String mXml;
    /**
     * These adapters hold TableRow items, so the spinner text for each entry is whatever
     * TableRow.toString returns.
     */
    private ArrayAdapter<TableRow> mOrderIdAdapter;
    private ArrayAdapter<TableRow> mMoveIdAdapter;
    private ArrayAdapter<TableRow> mWireCodeAdapter;
    private ArrayAdapter<TableRow> mFuelCardAdapter;
    /**
     * The movement passed in the "move" extra, or null. When present, the order and move spinners
     * are filled from it and the entered driver is matched against its drivers.
     */
    private RowMovement mRowMovement;
    private String mDriverId;
    /**
     * True from FillWireTypesAdapterTask.onPreExecute until its onPostExecute; while set, driver
     * changes are neither stored nor used to look up a payee.
     */
    private boolean mIsInFillWireTypesTask;
    /**
     * Search-mode flag: the generate-check-code value is sent as a search parameter only once the
     * user has touched that toggle, so an untouched toggle does not narrow the search.
     */
    private boolean mHasCheckCodeCheckboxEverBeenSet;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The three-argument setContentView comes from LmeUserActivity and is given the functional
        // area code "D".
        setContentView(R.layout.activity_wire, false, functionalArea);
        // Binding must come before setupToggles and setupThumbs, which use the bound views.
        ButterKnife.bind(this);
        /* Determine the mode. */
        mIntent = getIntent();
        // getExtras() must not be null here; a missing "move" extra simply leaves mRowMovement
        // null.
        mRowMovement = (RowMovement) mIntent.getExtras().get("move");
        // Created before any mode is set up so that FillMoveAdapterFromOrderTask can clear it even
        // in search mode, where setupAddWire never runs.
        mMoveIdAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
        if (null != mRowMovement) {
            Log.i(Util.getTag(getApplicationContext()), "Move passed. id=[" + mRowMovement.getString("id") + "]");
        }
        // Toggle pairs and thumb listeners are wired in every mode, including display, where the
        // fields are later disabled.
        setupToggles();
        setupThumbs();
        mMode = mIntent.getIntExtra("mode", 2);
        if (mMode == 3) {
            setupSearch();
        } else if (mMode == 0) {
            // The add form is built only in GetDefaultWireTask.onPostExecute, once the default
            // wire row has arrived.
            new GetDefaultWireTask().execute();
        } else {
            setupDisplay();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Mode 0 gets send and cancel, mode 3 gets search only, and mode 2 or any other value
        // inflates nothing, so the bar has no actions.
        switch (mMode) {
            case 0: {
                inflater.inflate(R.menu.send_cancel, menu);
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                inflater.inflate(R.menu.search_only, menu);
                break;
            }
        }
        // ValidatePayeeTask calls invalidateOptionsMenu, which re-runs this method; the send item
        // is hidden when the entry screen is not permitted, otherwise dimmed and disabled while
        // the payee is rejected. An alpha of 64 out of 255 shows the icon at about a quarter of
        // full opacity.
        if (mMode == 0) {
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).getItemId() == R.id.menu_send) {
                    if (!ContextWrapper.META.isScreenAllowed("com.tms.client.loadmaster.dsp.EntryWire")) {
                        menu.getItem(i).setVisible(false);
                    } else if (mDisableAddButtonForPayee) {
                        menu.getItem(i).setEnabled(false);
                        menu.getItem(i).getIcon().setAlpha(64);
                    } else {
                        menu.getItem(i).setEnabled(true);
                        menu.getItem(i).getIcon().setAlpha(255);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, including ones this switch does not handle.
        switch (item.getItemId()) {
            case R.id.menu_send:
                sendWire();
                break;
            case R.id.menu_cancel:
                cancelAddWire();
                break;
            case R.id.menu_search:
                performSearch();
                break;
        }
        return true;
    }

    private void setupToggles() {
        // Each yes toggle is registered with its no toggle as a companion, in both directions, for
        // the check code, deduction and transmit pairs.
        isGenerateCheckCode.addCompanionToggle(isNotGenerateCheckCode);
        isNotGenerateCheckCode.addCompanionToggle(isGenerateCheckCode);
        isCreateDeduction.addCompanionToggle(isNotCreateDeduction);
        isNotCreateDeduction.addCompanionToggle(isCreateDeduction);
        isZmitWire.addCompanionToggle(isNotZmitWire);
        isNotZmitWire.addCompanionToggle(isZmitWire);
    }

    private void setupThumbs() {
        // Each thumb field updates on two triggers: a value chosen through its thumb selection,
        // and the field losing focus. Typed driver and payee IDs are upper-cased on focus loss,
        // but a selected payload is used as given and order IDs are never upper-cased.
        editDriver.setThumbValueSelectionListener((view, payload) -> {
            doDriverUpdate(payload);
        });
        editDriver.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String id = editDriver.getText().toString().toUpperCase();
                doDriverUpdate(id);
            }
        });
        editPayee.setThumbValueSelectionListener((view, payload) -> {
            doPayeeUpdate(payload);
        });
        editPayee.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String id = editPayee.getText().toString().toUpperCase();
                doPayeeUpdate(id);
            }
        });
        editOrderId.setThumbValueSelectionListener((view, payload) -> {
            doOrderUpdate(payload);
        });
        editOrderId.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                String id = editOrderId.getText().toString();
                doOrderUpdate(id);
            }
        });
    }

    /**
     * Ignored entirely while wire codes are loading. In search mode the ID is stored but no payee
     * lookup starts, and an empty ID is stored without a lookup.
     */
    private void doDriverUpdate(String id) {
        if (!mIsInFillWireTypesTask) {
            mDriverId = id;
            if (!Util.isEmptyString(mDriverId) && !mDriverId.isEmpty() && mMode != 3) {
                setPayeeFromDriverId();
            }
        }
    }

    /**
     * Unlike driver updates, this runs in every mode, so even the search form validates a typed
     * payee against the server.
     */
    private void doPayeeUpdate(String id) {
        mPayeeId = id;
        if (!Util.isEmptyString(mPayeeId) && !mPayeeId.isEmpty()) {
            new ValidatePayeeTask().execute();
        }
    }

    /**
     * A non-empty order ID replaces the move list with that order's movements.
     */
    private void doOrderUpdate(String id) {
        mOrderId = id;
        if (!Util.isEmptyString(mOrderId) && !mOrderId.isEmpty()) {
            new FillMoveAdapterFromOrderTask().execute();
        }
    }

    /**
     * Each bound view's tag is used as a column name: to read values out of mWireRow, to match
     * edit-deny rows, and as the key of each search parameter.
     */
    @BindView(R.id.checkCode)
    CustomEdit editCheckCode;
    @BindView(R.id.controlNumber)
    CustomEdit editControlNumber;
    @BindView(R.id.isCreateDeduction)
    YesNoToggle isCreateDeduction;
    @BindView(R.id.isNotCreateDeduction)
    YesNoToggle isNotCreateDeduction;
    @BindView(R.id.isGenerateCheckCode)
    YesNoToggle isGenerateCheckCode;
    @BindView(R.id.isNotGenerateCheckCode)
    YesNoToggle isNotGenerateCheckCode;
    @BindView(R.id.isZmitWire)
    YesNoToggle isZmitWire;
    @BindView(R.id.isNotZmitWire)
    YesNoToggle isNotZmitWire;
    @BindView(R.id.amount)
    CustomCurrencyEdit editAmount;
    @BindView(R.id.transDateTime)
    CustomDateEdit editTransDateTime;
    @BindView(R.id.manifest_id)
    CustomEdit editManifestId;
    @BindView(R.id.orderIdEdit)
    CustomThumbEdit editOrderId;
    @BindView(R.id.orderIdEditLabel)
    TextView editOrderIdLabel;
    @BindView(R.id.moveIdEdit)
    CustomEdit editMoveId;
    @BindView(R.id.moveIdEditLabel)
    TextView editMoveIdLabel;
    @BindView(R.id.wireCode)
    Spinner spinWireCode;
    @BindView(R.id.fuelCardId)
    Spinner spinFuelCard;
    @BindView(R.id.orderIdSpinner)
    Spinner spinOrderId;
    @BindView(R.id.orderIdSpinnerLabel)
    TextView spinOrderIdLabel;
    @BindView(R.id.moveIdSpinner)
    Spinner spinMoveId;
    @BindView(R.id.moveIdSpinnerLabel)
    TextView spinMoveIdLabel;
    /**
     * These IDs come from a second resource class rather than the app's own R.
     */
    @BindView(com.tms.android.mcleod2015.R.id.driverId)
    CustomThumbEdit editDriver;
    @BindView(com.tms.android.mcleod2015.R.id.description)
    CustomEdit editDescription;
    @BindView(R.id.payeeId)
    CustomThumbEdit editPayee;
    @BindView(com.tms.android.mcleod2015.R.id.enteredBy)
    CustomEdit editUserId;
    @BindView(com.tms.android.mcleod2015.R.id.mainLayout)
    ViewGroup mViewGroup;
    /* Disables the send button while the payee cannot be used for a wire. */
    private boolean mDisableAddButtonForPayee;
    /**
     * Same role as mHasCheckCodeCheckboxEverBeenSet, for the create-deduction toggle.
     */
    private boolean mHasCreateDeductionCheckboxEverBeenSet;

    /**
     * Builds the editable add form after the default wire arrives; it ends by starting the wire
     * code fetch, and selecting a code then drives the fuel card and toggle setup.
     */
    private void setupAddWire() {
        setFieldsEnabled(true);
        // Entered-by user and transaction date come from the server's default row;
        // setFieldsEnabled has already made both display-only.
        editUserId.setText(mWireRow.getString(editUserId.getTag().toString()));
        editTransDateTime.setDate(mWireRow.getDate(editTransDateTime.getTag().toString()));
        // With a passed move, orders come from the move's "orders" child rows and the move spinner
        // shows only that move. The payee field is locked because the payee is derived from the
        // move's drivers.
        if (null != mRowMovement) {
            editOrderIdLabel.setVisibility(View.GONE);
            editOrderId.setVisibility(View.GONE);
            spinOrderIdLabel.setVisibility(View.VISIBLE);
            spinOrderId.setVisibility(View.VISIBLE);
            mOrderIdAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
            mOrderIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            List<RowOrders> orders = (List<RowOrders>) mRowMovement.getChildRows().get("orders");
            // A blank first entry is added only when there are several orders, so a single order
            // is preselected. For example, two orders give three entries with the blank one shown
            // first, which the user must change.
            if (orders.size() > 1) {
                TableRow emptyOrder = new TableRow();
                emptyOrder.setString("id", "");
                mOrderIdAdapter.add(emptyOrder);
            }
            for (RowOrders order : orders) {
                // Create new row with order ID
                TableRow record = new TableRow();
                record.setString("id", order.getString("id"));
                mOrderIdAdapter.add(record);
            }
            spinOrderId.setAdapter(mOrderIdAdapter);
            TableRow moveIdRecord = new TableRow();
            moveIdRecord.setString("id", mRowMovement.getString("id"));
            mMoveIdAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
            mMoveIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mMoveIdAdapter.add(moveIdRecord);
            spinMoveId.setAdapter(mMoveIdAdapter);
            editManifestId.setText(mRowMovement.getString(editManifestId.getTag().toString()));
            editPayee.setDisplayMode();
        } else {
            editOrderIdLabel.setVisibility(View.VISIBLE);
            editOrderId.setVisibility(View.VISIBLE);
            spinOrderIdLabel.setVisibility(View.GONE);
            spinOrderId.setVisibility(View.GONE);
            mMoveIdAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
            mMoveIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinMoveId.setAdapter(mMoveIdAdapter);
        }
        // Both lists start empty; FillWireTypesAdapterTask fills the wire codes, and
        // GetCheckCountAndFillFuelCardsTask fills the fuel cards when a type "A" code is chosen.
        mWireCodeAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
        mWireCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinWireCode.setAdapter(mWireCodeAdapter);
        spinWireCode.setOnItemSelectedListener(new WireCodeSelectedListener());
        mFuelCardAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
        mFuelCardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinFuelCard.setAdapter(mFuelCardAdapter);
        spinFuelCard.setOnItemSelectedListener(new FuelCardSelectedListener());
        /* Set user entered text fields to be disabled until they select that the system is NOT to do this. */
        editCheckCode.setEnabled(false);
        editControlNumber.setEnabled(false);
        // Checking "generate" clears and locks the manual check code and control number;
        // unchecking reopens them. setToggleFieldsEnabled drives this listener through setChecked.
        isGenerateCheckCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editCheckCode.getText().clear();
                    editCheckCode.setDisplayMode();
                    editControlNumber.getText().clear();
                    editControlNumber.setDisplayMode();
                } else {
                    editCheckCode.setEditMode();
                    editControlNumber.setEditMode();
                }
            }
        });
        /* Hide any fields that are not shown by default. */
        LmeUtil.setFieldsHiddenByTable(mViewGroup, "unposted_wire");
        // Defaults go first so that edit denies applied by setEditPermissions override the edit
        // mode that setDefaultValues gives the driver field.
        setDefaultValues();
        setEditPermissions();
    }

    /**
     * Linear scan comparing each entry's "id" without regard to case; the first match is selected,
     * and with no match the current selection is left as it is.
     */
    private void setWireCodeSpinnerSelection(String wireCode) {
        for (int i = 0; i < spinWireCode.getCount(); i++) {
            if (((TableRow) spinWireCode.getItemAtPosition(i)).getString("id").equalsIgnoreCase(wireCode)) {
                spinWireCode.setSelection(i);
                break;
            }
        }
    }

    /**
     * For a brokerage move with an override payee, that payee is shown and the driver locked; for
     * any other passed move the driver comes from its first driver and stays editable. The wire
     * code fetch starts in every case.
     */
    private void setDefaultValues() {
        if (null != mRowMovement) {
            if (mRowMovement.getBoolean("brokerage") && !Util.isEmptyString(mRowMovement.getString("override_payee_id"))) {
                editPayee.setText(mRowMovement.getString("override_payee_id"));
                editDriver.setDisplayMode();
            } else {
                fillDriverAdapter();
                editDriver.setEditMode();
            }
        }
        new FillWireTypesAdapterTask().execute();
    }

    /**
     * Puts the move's first driver ID into the driver field and, unless wire codes are loading,
     * upper-cases it and looks up the payee from it.
     */
    private void fillDriverAdapter() {
        if (mRowMovement.getDriver1() != null && mRowMovement.getDriver1().getId() != null) {
            editDriver.setText(mRowMovement.getDriver1().getId());
            if (!mIsInFillWireTypesTask) {
                editDriver.setText(editDriver.getText().toString().toUpperCase());
                mDriverId = editDriver.getText().toString();
                setPayeeFromDriverId();
            }
        }
    }

    /**
     * Each deny row's "item" is compared with the view tags in turn and only the first matching
     * branch runs. A deny on any toggle disables both halves of its pair, and a deny on the order
     * disables both the spinner and the free field.
     */
    private void setEditPermissions() {
        List<TableRow> deniedFields = ContextWrapper.META.getTableEditDenies("unposted_wire");
        for (TableRow field : deniedFields) {
            if (field.getString("item").equals(editDriver.getTag().toString())) {
                editDriver.setDisplayMode();
            } else if (field.getString("item").equals(editPayee.getTag().toString())) {
                editPayee.setDisplayMode();
            } else if (field.getString("item").equals(spinOrderId.getTag().toString())) {
                spinOrderId.setEnabled(false);
                editOrderId.setDisplayMode();
            } else if (field.getString("item").equals(spinMoveId.getTag().toString())) {
                spinMoveId.setEnabled(false);
            } else if (field.getString("item").equals(spinWireCode.getTag().toString())) {
                spinWireCode.setEnabled(false);
            } else if (field.getString("item").equals(editDescription.getTag().toString())) {
                editDescription.setDisplayMode();
            } else if (field.getString("item").equals(editCheckCode.getTag().toString())) {
                editCheckCode.setDisplayMode();
            } else if (field.getString("item").equals(editControlNumber.getTag().toString())) {
                editControlNumber.setDisplayMode();
            } else if (field.getString("item").equals(editAmount.getTag().toString())) {
                editAmount.setDisplayMode();
            } else if (field.getString("item").equals(isGenerateCheckCode.getTag().toString())) {
                isGenerateCheckCode.setEnabled(false);
                isNotGenerateCheckCode.setEnabled(false);
            } else if (field.getString("item").equals(isZmitWire.getTag().toString())) {
                isZmitWire.setEnabled(false);
                isNotZmitWire.setEnabled(false);
            } else if (field.getString("item").equals(isCreateDeduction.getTag().toString())) {
                isCreateDeduction.setEnabled(false);
                isNotCreateDeduction.setEnabled(false);
            }
        }
    }

    /**
     * Read-only view of mWireRow. Each spinner gets a one-entry adapter holding the stored value,
     * so the stored IDs show without fetching any lists.
     */
    private void setupDisplay() {
        setFieldsEnabled(false);
        // The transmit row is hidden in this view, so isZmitWire is never set from the stored row.
        LmeUtil.setRowHidden(mViewGroup, isZmitWire.getTag().toString());
        // Reused when cancelEdit returns from mode 1, in which case the row already loaded is kept
        // rather than re-read from the "data" extra.
        if (mWireRow == null) {
            mWireRow = (TableRow) mIntent.getExtras().getSerializable("data");
        }
        // The title shows the stored check_amount in its display format.
        setTitle("Wire of " + mWireRow.getCurrency("check_amount").getDisplayAmount());
        editOrderIdLabel.setVisibility(View.GONE);
        editOrderId.setVisibility(View.GONE);
        spinOrderIdLabel.setVisibility(View.VISIBLE);
        spinOrderId.setVisibility(View.VISIBLE);
        editDriver.setText(mWireRow.getString(editDriver.getTag().toString()));
        editPayee.setText(mWireRow.getString(editPayee.getTag().toString()));
        editUserId.setText(mWireRow.getString(editUserId.getTag().toString()));
        editManifestId.setText(mWireRow.getString(editManifestId.getTag().toString()));
        editTransDateTime.setDate(mWireRow.getDate(editTransDateTime.getTag().toString()));
        TableRow orderRecord = new TableRow();
        orderRecord.setString("id", mWireRow.getString(spinOrderId.getTag().toString()));
        mOrderIdAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
        mOrderIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mOrderIdAdapter.add(orderRecord);
        spinOrderId.setAdapter(mOrderIdAdapter);
        TableRow moveIdRecord = new TableRow();
        moveIdRecord.setString("id", mWireRow.getString(spinMoveId.getTag().toString()));
        mMoveIdAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
        mMoveIdAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMoveIdAdapter.add(moveIdRecord);
        spinMoveId.setAdapter(mMoveIdAdapter);
        TableRow wireCodeRecord = new TableRow();
        wireCodeRecord.setString("id", mWireRow.getString(spinWireCode.getTag().toString()));
        wireCodeRecord.setDescriptionField(editDescription.getTag().toString());
        mWireCodeAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
        mWireCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mWireCodeAdapter.add(wireCodeRecord);
        spinWireCode.setAdapter(mWireCodeAdapter);
        TableRow fuelCardRecord = new TableRow();
        fuelCardRecord.setString("id", mWireRow.getString(spinFuelCard.getTag().toString()));
        mFuelCardAdapter = new ArrayAdapter<TableRow>(this, android.R.layout.simple_spinner_item);
        mFuelCardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mFuelCardAdapter.add(fuelCardRecord);
        spinFuelCard.setAdapter(mFuelCardAdapter);
        editDescription.setText(mWireRow.getString(editDescription.getTag().toString()));
        editCheckCode.setText(mWireRow.getString(editCheckCode.getTag().toString()));
        // A long press copies a non-empty check code to the clipboard and consumes the event; on
        // an empty field it returns false, so the view's own long-click handling still runs.
        editCheckCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String data = ((EditText) view).getText().toString();
                if (!data.isEmpty()) {
                    Log.i(Util.getTag(getApplicationContext()), "Caught long click on editCheckCode.");
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Check Code", editCheckCode.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(WireActivity.this, "Check Code copied to clipboard.", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Same copy behaviour for the control number, under the clip label "Check Number".
        editControlNumber.setText(mWireRow.getString(editControlNumber.getTag().toString()));
        editControlNumber.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                String data = ((EditText) view).getText().toString();
                if (!data.isEmpty()) {
                    Log.i(Util.getTag(getApplicationContext()), "Caught long click on editControlNumber.");
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Check Number", editControlNumber.getText());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(WireActivity.this, "Check Number copied to clipboard.", Toast.LENGTH_SHORT).show();
                    return true;
                } else {
                    return false;
                }
            }
        });
        editAmount.setText(mWireRow.getString(editAmount.getTag().toString()));
        // Only the two stored booleans are shown; the transmit pair is hidden and stays unset.
        isGenerateCheckCode.setChecked(mWireRow.getBoolean(isGenerateCheckCode.getTag().toString()));
        isCreateDeduction.setChecked(mWireRow.getBoolean(isCreateDeduction.getTag().toString()));
    }

    /**
     * Switches every field between edit and display. Even when disabling, the check code and
     * control number stay enabled but not focusable and long-clickable, so the copy listeners in
     * setupDisplay can still fire.
     */
    private void setFieldsEnabled(boolean enabled) {
        editDriver.setEnabledMode(enabled);
        editPayee.setEnabledMode(enabled);
        spinOrderId.setEnabled(enabled);
        spinMoveId.setEnabled(enabled);
        editOrderId.setEnabled(enabled);
        editMoveId.setEnabled(enabled);
        spinWireCode.setEnabled(enabled);
        spinFuelCard.setEnabled(enabled);
        editDescription.setEnabledMode(enabled);
        if (enabled) {
            editCheckCode.setEnabled(true);
            editControlNumber.setEnabled(true);
        } else {
            editCheckCode.setEnabled(true);
            editCheckCode.setFocusableInTouchMode(true);
            editCheckCode.setFocusable(false);
            editCheckCode.setLongClickable(true);
            editControlNumber.setEnabled(true);
            editControlNumber.setFocusableInTouchMode(true);
            editControlNumber.setFocusable(false);
            editControlNumber.setLongClickable(true);
        }
        editAmount.setEnabledMode(enabled);
        isGenerateCheckCode.setEnabled(enabled);
        isNotGenerateCheckCode.setEnabled(enabled);
        isZmitWire.setEnabled(enabled);
        isNotZmitWire.setEnabled(enabled);
        editUserId.setEnabledMode(enabled);
        editTransDateTime.setEnabledMode(enabled);
        editManifestId.setEnabledMode(enabled);
        /* Disable these no matter what because they should not be enabled by the user. */
        editUserId.setDisplayMode();
        editTransDateTime.setDisplayMode();
        // Deduction toggles are user-editable only in search mode; when adding, their value comes
        // from the wire code's create_deduction flag.
        if (mMode == 3) {
            isCreateDeduction.setEnabled(true);
            isNotCreateDeduction.setEnabled(true);
        } else {
            isCreateDeduction.setEnabled(false);
            isNotCreateDeduction.setEnabled(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The task that owns the dialog keeps running; its onPostExecute later dismisses the same
        // dialog again.
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
        }
    }

    /**
     * Runs in mode 0 after wire codes load; selecting the default code fires
     * WireCodeSelectedListener, which sets the description, toggles and fuel cards. Focus goes to
     * the driver when no move was passed, otherwise to the amount.
     */
    private void populateFieldsFromDefaultWire() {
        setWireCodeSpinnerSelection(mWireRow.getString("wirecode_id"));
        if (null == mRowMovement) {
            editDriver.requestFocus();
        } else {
            editAmount.requestFocus();
        }
    }

    /**
     * Passing true checks "generate" and unlocks the toggles while locking the manual fields;
     * passing false unchecks it, locks the toggles and opens the manual check code and control
     * number for entry.
     */
    private void setToggleFieldsEnabled(boolean enabled) {
        isGenerateCheckCode.setChecked(enabled);
        isGenerateCheckCode.setEnabled(enabled);
        isNotGenerateCheckCode.setEnabled(enabled);
        editCheckCode.setEnabledMode(!enabled);
        editControlNumber.setEnabledMode(!enabled);
    }

    /**
     * With a move, the payee comes straight from the matching first or second driver without a
     * server call or validation, and any other driver is looked up on the server. Without a move,
     * the lookup runs only when no payee ID has been set yet.
     */
    private void setPayeeFromDriverId() {
        /* If there is a move passed, then check to see if the payee is driver 1 or 2. */
        if (mRowMovement != null) {
            if ((mRowMovement.getDriver1() != null) && mDriverId.equals(mRowMovement.getDriver1().getId())) {
                editPayee.setText(mRowMovement.getDriver1().getString("payee_id"));
            } else if ((mRowMovement.getDriver2() != null) && mRowMovement.getDriver2().getId().equals(mDriverId)) {
                editPayee.setText(mRowMovement.getDriver2().getString("payee_id"));
            } else {
                new GetDriverPayeeTask().execute();
            }
        } else {
            /* If there is no move passed, look up the driver's payee only when no payee ID is set yet. */
            if (mPayeeId == null || mPayeeId.isEmpty()) {
                new GetDriverPayeeTask().execute();
            }
        }
    }

    /**
     * Maps the wire code's fuel_interface_id letter to a vendor name for the no-check-codes
     * message; a letter not listed is returned unchanged, so "Z" would stay "Z".
     */
    private String getVendorName() {
        String vendor = mWireCode.getString("fuel_interface_id");
        switch (vendor) {
            case "E":
                vendor = "EFS";
                break;
            case "Q":
                vendor = "QuickQ";
                break;
            case "A":
                vendor = "FleetOne";
                break;
            case "T":
                vendor = "TCheck";
                break;
            case "U":
                vendor = "USBank";
                break;
            case "C":
                vendor = "Comdata";
                break;
            case "H":
                vendor = "TCH";
                break;
        }
        return vendor;
    }

    /**
     * Checks the form, builds the XML into mXml, then sends "zmitWire" as "true" or "false" in
     * every request. "fuelCardId" is added only for wire type "A" with a chosen card, so a card
     * left from an earlier code is not sent. Any exception thrown while building is shown as an
     * error dialog.
     */
    private void sendWire() {
        try {
            if (!verifyData()) return;
            mXml = dataToXml();
            Log.d(Util.getTag(getApplicationContext()), mXml);
            HashMap<String, String> map = new HashMap<>();
            map.put("zmitWire", String.valueOf(isZmitWire.isChecked()));
            if ("A".equals(mWireCode.getString("wire_type"))
                    && null != mFuelCard && !Util.isEmptyString(mFuelCard.getString("id"))) {
                map.put("fuelCardId", mFuelCard.getString("id"));
            }
            new SendWireTask().execute(map);
        } catch (Exception e) {
            Util.showDialogError(this, "Please check your fields and try again. Error: " + e.getMessage());
        }
    }

    /* Verify all the data in the fields before the wire is sent. */
    private boolean verifyData() {
        // Checks stop at the first failure, in this order: amount blank, amount not a number or
        // not above zero, payee empty, wire code missing, fuel card missing for type "A", then the
        // manual check code and control number when "generate" is off. For example, "0" fails the
        // zero check and "abc" raises NumberFormatException, which shows a toast instead of a
        // dialog.
        if (Util.isEmptyString(editAmount.getText().toString())) {
            Util.showDialogError(this, "Check amount cannot be blank.");
            return false;
        }
        try {
            if (Float.parseFloat(editAmount.getText().toString()) <= 0) {
                Util.showDialogError(this, "Amount must be greater than zero.");
                return false;
            }
        } catch (NumberFormatException e) {
            String message = "Amount '" + editAmount.getText().toString() + "' is not a floating-point number.";
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            Log.e(Util.getTag(), message, e);
            editAmount.requestFocus();
            return false;
        }
        if (Util.isEmptyString(editPayee.getText().toString())) {
            Util.showDialogError(this, "Payee cannot be determined.");
            return false;
        }
        if ((mWireCode != null) && !Util.isEmptyString(mWireCode.getString("id"))) {
            if ("A".equals(mWireCode.getString("wire_type")) && (mFuelCard == null
                    || Util.isEmptyString(mFuelCard.getString("id")))) {
                Util.showDialogError(this, "A Fuel Card is required for ATM Cash Transactions.");
                return false;
            }
            if (!isGenerateCheckCode.isChecked()) {
                if (Util.isEmptyString(editCheckCode.getText().toString())) {
                    Util.showDialogError(this, "Check code must be entered to create this record." );
                    return false;
                }
                if (Util.isEmptyString(editControlNumber.getText().toString())) {
                    Util.showDialogError(this, "Control number must be entered to create this record.");
                    return false;
                }
            }
        } else {
            Util.showDialogError(this, "Wire code cannot be blank." );
            return false;
        }
        return true;
    }

    /**
     * Produces one self-closing unposted_wire element. driver_id, descr, check_code and
     * check_number are written only when non-empty, and every other attribute always. Free-text
     * values go through TextUtils.htmlEncode; IDs taken from spinners or the move, user_id and
     * manifest_id are appended as they are.
     */
    private String dataToXml() {
        StringBuilder xml = new StringBuilder("<unposted_wire ");
        String moveId;
        // The move ID comes from the passed move when there is one, otherwise from the text of the
        // move spinner's selected item, or "" when nothing is selected.
        if (null != mRowMovement) {
            moveId = mRowMovement.getString("id");
        } else {
            if (spinMoveId.getSelectedItem() != null) {
                moveId = spinMoveId.getSelectedItem().toString();
            } else {
                moveId = "";
            }
        }
        xml.append("movement_id=\"");
        xml.append(moveId);
        xml.append("\" ");
        if (null != mRowMovement) {
            xml.append("order_id=\"");
            // With a passed move the order comes from the order spinner, whose selected item must
            // exist here.
            xml.append(spinOrderId.getSelectedItem().toString());
            xml.append("\" ");
        } else {
            xml.append("order_id=\"");
            xml.append(TextUtils.htmlEncode(editOrderId.getText().toString()));
            xml.append("\" ");
        }
        xml.append("payee_id=\"");
        xml.append(TextUtils.htmlEncode(editPayee.getText().toString()));
        xml.append("\" ");
        if (!Util.isEmptyString(mDriverId)) {
            xml.append("driver_id=\"");
            xml.append(TextUtils.htmlEncode(mDriverId));
            xml.append("\" ");
        }
        xml.append("wirecode_id=\"");
        xml.append(mWireCode.getString("id"));
        xml.append("\" ");
        if (!Util.isEmptyString(editDescription.getText().toString())) {
            xml.append("descr=\"");
            xml.append(TextUtils.htmlEncode(editDescription.getText().toString()));
            xml.append("\" ");
        }
        if (!Util.isEmptyString(editCheckCode.getText().toString())) {
            xml.append("check_code=\"");
            xml.append(TextUtils.htmlEncode(editCheckCode.getText().toString()));
            xml.append("\" ");
        }
        if (!Util.isEmptyString(editControlNumber.getText().toString())) {
            xml.append("check_number=\"");
            xml.append(TextUtils.htmlEncode(editControlNumber.getText().toString()));
            xml.append("\" ");
        }
        // The builder is passed to XmlHelper together with the amount field and the transaction
        // date before the flag attributes are added.
        XmlHelper.getCurrencyEditXmlForUpdate(xml, editAmount, editTransDateTime.getDate());
        xml.append("deduct_flag=\"");
        // Booleans are written as Java's "true" or "false", not "Y" or "N".
        xml.append(isCreateDeduction.isChecked());
        xml.append("\" ");
        xml.append("autogen_check_code=\"");
        xml.append(isGenerateCheckCode.isChecked());
        xml.append("\" ");
        xml.append("user_id=\"");
        xml.append(editUserId.getText().toString());
        xml.append("\" ");
        xml.append("manifest_id=\"");
        xml.append(editManifestId.getText().toString());
        xml.append("\" ");
        xml.append("trans_date_time=\"");
        xml.append(DataFormatter.dateXmlConvert(editTransDateTime.getDate()));
        xml.append("\" ");
        xml.append(" />");
        return xml.toString();
    }

    /**
     * Confirms before leaving the add form: discard finishes the activity and cancel only closes
     * the dialog.
     */
    private void cancelAddWire() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.McLeod_Dialogs);
        builder.setMessage(getResources().getString(R.string.cancel_message));
        builder.setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Passed to setContentView in onCreate.
     */
    public final String functionalArea = "D";

    /**
     * All fields are opened, including the entered-by user and date, which stay locked in the
     * other modes. Order and move IDs are typed rather than picked from spinners.
     */
    public void setupSearch() {
        setFieldsEnabled(true);
        setTitle("Wire Search");
        editUserId.setEditMode();
        editTransDateTime.setEditMode();
        /* Show the order and move ID edit fields and hide their spinners so we can search by order ID or move ID. */
        editOrderIdLabel.setVisibility(View.VISIBLE);
        editOrderId.setVisibility(View.VISIBLE);
        editMoveIdLabel.setVisibility(View.VISIBLE);
        editMoveId.setVisibility(View.VISIBLE);
        spinOrderIdLabel.setVisibility(View.GONE);
        spinOrderId.setVisibility(View.GONE);
        spinMoveIdLabel.setVisibility(View.GONE);
        spinMoveId.setVisibility(View.GONE);
        /* Hide these fields no matter what for search. */
        LmeUtil.setRowHidden(mViewGroup, spinFuelCard.getTag().toString());
        LmeUtil.setRowHidden(mViewGroup, isZmitWire.getTag().toString());
        /* Attach an empty adapter that the wire codes are added to once they are retrieved. */
        mWireCodeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        mWireCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinWireCode.setAdapter(mWireCodeAdapter);
        /* Default toggles to false. */
        isGenerateCheckCode.setChecked(false);
        isGenerateCheckCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(Util.getTag(getApplicationContext()), "Generate Check Code checkbox touched.");
                mHasCheckCodeCheckboxEverBeenSet = true;
            }
        });
        isCreateDeduction.setChecked(false);
        isCreateDeduction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(Util.getTag(getApplicationContext()), "Create Deduction checkbox touched.");
                mHasCreateDeductionCheckboxEverBeenSet = true;
            }
        });
        /* Fill the wire types. */
        new FillWireTypesAdapterTask().execute();
    }

    /**
     * Each value is URL-encoded in place; put on an existing key only replaces its value, so
     * iterating keySet at the same time is not disturbed. The encoded map goes to
     * WireSearchActivity as the "params" extra.
     */
    private void performSearch() {
        /* The values on which to search are obtained from the non-empty fields of the form. */
        HashMap<String, String> params = getWireSearchValuesAsMap();
        for (String key : params.keySet()) {
            params.put(key, URLEncoder.encode(params.get(key)));
        }
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), WireSearchActivity.class);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    /**
     * Keys are the views' tags and only non-empty values are included, so an empty form yields an
     * empty map.
     */
    private HashMap<String, String> getWireSearchValuesAsMap () {
        HashMap<String, String> searchParams = new HashMap<>();
        if (!editDriver.getText().toString().isEmpty()) {
            searchParams.put(editDriver.getTag().toString(), editDriver.getText().toString());
        }
        if (!editPayee.getText().toString().isEmpty()) {
            searchParams.put(editPayee.getTag().toString(), editPayee.getText().toString());
        }
        if (!editUserId.getText().toString().isEmpty()) {
            searchParams.put(editUserId.getTag().toString(), editUserId.getText().toString());
        }
        if (!editOrderId.getText().toString().isEmpty()) {
            searchParams.put(editOrderId.getTag().toString(), editOrderId.getText().toString());
        }
        if (!editMoveId.getText().toString().isEmpty()) {
            searchParams.put(editMoveId.getTag().toString(), editMoveId.getText().toString());
        }
        // The move spinner is included whenever it has a selected item, even though search mode
        // hides it.
        if (spinMoveId.getSelectedItem() != null) {
            searchParams.put(spinMoveId.getTag().toString(), ((TableRow)spinMoveId.getSelectedItem()).getString("id"));
        }
        if (!editManifestId.getText().toString().isEmpty()) {
            searchParams.put(editManifestId.getTag().toString(), editManifestId.getText().toString());
        }
        if (!editTransDateTime.getText().toString().isEmpty()) {
            searchParams.put(editTransDateTime.getTag().toString(), editTransDateTime.getText().toString());
        }
        // A selected wire code whose text is empty is skipped, leaving the wire code out of the
        // search.
        if (spinWireCode.getSelectedItem() != null && !spinWireCode.getSelectedItem().toString().isEmpty()) {
            searchParams.put(spinWireCode.getTag().toString(), ((TableRow)spinWireCode.getSelectedItem()).getString("id"));
        }
        if (!editDescription.getText().toString().isEmpty()) {
            searchParams.put(editDescription.getTag().toString(), editDescription.getText().toString());
        }
        if (!editCheckCode.getText().toString().isEmpty()) {
            searchParams.put(editCheckCode.getTag().toString(), editCheckCode.getText().toString());
        }
        if (!editControlNumber.getText().toString().isEmpty()) {
            searchParams.put(editControlNumber.getTag().toString(), editControlNumber.getText().toString());
        }
        if (!editAmount.getText().toString().isEmpty()) {
            searchParams.put(editAmount.getTag().toString(), editAmount.getText().toString());
        }
        // Toggles are sent as "Y" or "N" and only once touched; for example, touching and then
        // unchecking "generate" still sends "N".
        if (mHasCheckCodeCheckboxEverBeenSet) {
            searchParams.put(isGenerateCheckCode.getTag().toString(), isGenerateCheckCode.isChecked() ? "Y" : "N");
        }
        if (mHasCreateDeductionCheckboxEverBeenSet) {
            searchParams.put(isCreateDeduction.getTag().toString(), isCreateDeduction.isChecked() ? "Y" : "N");
        }
        return searchParams;
    }

    @Override
    public void onBackPressed() {
        // Modes 0 and 1 ask for confirmation before discarding; other modes go back at once.
        if (mMode == 0 || mMode == 1) {
            cancelEdit();
        } else {
            super.onBackPressed();
        }
    }

    private void cancelEdit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.cancel_message));
        builder.setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.menu_discard), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // In mode 1 discarding returns to the display view (mode 2, so the next
                        // back leaves); in mode 0 it closes the screen.
                        if (mMode == 1) {
                            setupDisplay();
                            mMode = 2;
                        } else if (mMode == 0) {
                            finish();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.menu_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * PUTs mXml to "/wires" with the given map as parameters. Only HTTP 201 Created counts as
     * success: the soft keyboard is hidden, the response body is returned as the "message" result,
     * and the activity finishes.
     */
    private class SendWireTask extends AsyncTask<HashMap<String, String>, Void, Integer> {
        @Override
        protected void onPreExecute() {
            sProgressDialog = ProgressDialog.show(WireActivity.this, "", "Sending wire", true);
        }
        @Override
        protected Integer doInBackground(HashMap<String, String>... params) {
            try {
                HttpRequest httpRequest = TmsHttpRequest.put(getApplicationContext(),
                        "/wires", params[0], mXml);
                // The body is read before the status code; any exception leaves the code null,
                // which falls to the error branch and shows whatever message is left from before.
                mResponseMessage = httpRequest.body();
                return httpRequest.code();
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to send wire.", e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Integer responseCode) {
            sProgressDialog.dismiss();
            if (responseCode != null && responseCode == HttpURLConnection.HTTP_CREATED) {
                Util.hideSoftKeyboard(WireActivity.this);
                Intent returnIntent = new Intent();
                returnIntent.putExtra("message", mResponseMessage);
                setResult(RESULT_OK, returnIntent);
                Toast.makeText(getApplicationContext(), mResponseMessage, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Util.showDialogError(WireActivity.this, mResponseMessage);
            }
        }
    }

    /**
     * Fetches "/payees/{id}" and takes the first parsed row. A non-empty body with a status below
     * 400 is required; anything else, or an exception, yields null.
     */
    private class ValidatePayeeTask extends AsyncTask<Void, Void, RowPayee> {
        @Override
        protected void onPreExecute() {
            sProgressDialog = ProgressDialog.show(WireActivity.this, "", "Validating payee...", true);
        }
        @Override
        protected RowPayee doInBackground(Void... params) {
            try {
                String url = String.format("/payees/%s", mPayeeId);
                HttpRequest httpRequest = TmsHttpRequest.get(getBaseContext(), url, null);
                if (!httpRequest.isBodyEmpty() && httpRequest.code() < 400) {
                    List<RowPayee> payees = new PayeeParser(PayeeParser.PAYEE_DETAIL).parseDataSet(httpRequest.body());
                    return (payees.size() > 0) ? payees.get(0) : null;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to validate payee", e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(RowPayee payee) {
            sProgressDialog.dismiss();
            // A payee that is missing or whose drs_payee.pay_advances is false disables send; any
            // other payee re-enables it. invalidateOptionsMenu makes the menu show the new state.
            if (payee == null) {
                Util.showDialogError(WireActivity.this, "Could not validate payee for ID [" + mPayeeId
                        + "]. Cannot save with this payee.");
                mDisableAddButtonForPayee = true;
                invalidateOptionsMenu();
            } else if (!payee.getBoolean("drs_payee.pay_advances")) {
                Util.showDialogError(WireActivity.this, "Payee [" + mPayeeId
                        + "] is not allowed to receive advances. Cannot save with this payee.");
                mDisableAddButtonForPayee = true;
                invalidateOptionsMenu();
            } else {
                mDisableAddButtonForPayee = false;
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Searches "/drivers" with the driver ID as the "q" parameter, encoded as UTF-8 or sent raw if
     * encoding fails, and takes the first row of the list without comparing its ID.
     */
    private class GetDriverPayeeTask extends AsyncTask<Void, Void, RowDriver> {
        @Override
        protected void onPreExecute() {
            sProgressDialog = ProgressDialog.show(WireActivity.this, "", "Getting driver payee information...", true);
        }
        @Override
        protected RowDriver doInBackground(Void... params) {
            String driverId;
            try {
                driverId = URLEncoder.encode(mDriverId, "UTF-8");
            } catch (Exception e) {
                driverId = mDriverId;
            }
            try {
                HashMap<String, String> urlParams = new HashMap<>();
                urlParams.put("q", driverId);
                HttpRequest httpRequest = TmsHttpRequest.get(getBaseContext(), "/drivers", urlParams);
                if (!httpRequest.isBodyEmpty() && httpRequest.code() < 400) {
                    List<RowDriver> drivers = new DriverParser(DriverParser.DRIVER_LIST).parseDataSet(httpRequest.body());
                    return (drivers.size() > 0) ? drivers.get(0) : null;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get driver payee", e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(RowDriver driver) {
            sProgressDialog.dismiss();
            if (driver == null) {
                Toast.makeText(WireActivity.this, "Could not get driver for ID [" + mDriverId + "].",
                        Toast.LENGTH_LONG).show();
            } else {
                // The driver's payee replaces the payee field and is validated at once, chaining
                // into ValidatePayeeTask.
                mPayeeId = driver.getString("payee_id");
                editPayee.setText(mPayeeId);
                // Validate the payee found for the driver.
                new ValidatePayeeTask().execute();
            }
        }
    }

    /**
     * Fetches "/orders/{id}" and returns the first parsed order's movements, or null when the body
     * is empty or the call fails.
     */
    private class FillMoveAdapterFromOrderTask extends AsyncTask<Void, Void, List<RowMovement>> {
        @Override
        protected void onPreExecute() {
            sProgressDialog = ProgressDialog.show(WireActivity.this, "", "Populating list of movements", true);
            // The adapter is cleared before the fetch, so a failed lookup leaves the move spinner
            // empty rather than showing another order's moves.
            mMoveIdAdapter.clear();
        }
        @Override
        protected List<RowMovement> doInBackground(Void... params) {
            try {
                HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(),
                        "/orders/" + mOrderId, null);
                if (!httpRequest.isBodyEmpty()) {
                    List orders = new OrderParser(OrderParser.ORDER_DETAIL).parseDataSet(httpRequest.body());
                    return ((RowOrders) orders.get(0)).getMovements();
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()),
                        "Unable to retrieve list of moves for order [" + mOrderId + "].", e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(List<RowMovement> moves) {
            sProgressDialog.dismiss();
            if (moves != null) {
                // A blank row comes first. With exactly one move the count is 2 and that move is
                // selected; with moves 5 and 6 the count is 3 and the blank row stays selected.
                mMoveIdAdapter.add(new TableRow());
                for (TableRow move : moves) {
                    TableRow moveRow = new TableRow();
                    moveRow.setString("id", move.getString("id"));
                    mMoveIdAdapter.add(moveRow);
                }
                if (mMoveIdAdapter.getCount() == 2) {
                    spinMoveId.setSelection(1);
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        "Unable to retrieve list of moves for order [" + mOrderId + "].", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Loads fuel cards for the payee and the selected code's fuel interface, then asks how many
     * checks are available. The count sets whether check codes are generated or entered by hand.
     */
    private class GetCheckCountAndFillFuelCardsTask extends AsyncTask<Void, Void, Integer> {
        private boolean mRetrieveSucceeded = false;
        /**
         * Starts as "" so the toasts in onPostExecute show an empty name when no payee is found.
         */
        private String mPayee = "";
        private List<TableRow> mCards;
        @Override
        protected void onPreExecute() {
            sProgressDialog = ProgressDialog.show(WireActivity.this, "",
                    "Populate list of available fuel cards and checking for available checks.", true);
        }
        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Payee choice runs in order: the driver ID, then mPayeeId, then the move's
                // override payee. For example, an empty driver and payee "P1" use "P1".
                mPayee = mDriverId;
                if (mPayee == null || mPayee.isEmpty()) {
                    mPayee = mPayeeId;
                }
                if (Util.isEmptyString(mPayee) && mRowMovement != null) {
                    mPayee = mRowMovement.getString("override_payee_id");
                } else {
                    mRetrieveSucceeded = false;
                }
                HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(),
                        "/wires/fuelCards/" + mPayee + "/" + mWireCode.getString("fuel_interface_id"), null);
                if (!httpRequest.isBodyEmpty()) {
                    mCards = new FuelCardParser().parseDataSet(httpRequest.body());
                    mRetrieveSucceeded = true;
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve list of available fuel cards."
                        + e.getMessage(), e);
                mRetrieveSucceeded = false;
            }
            // The check count is requested only when the fuel interface is not "A". The body is
            // parsed as an integer, and any failure or status of 400 or more yields 0.
            if (!"A".equals(mWireCode.getString("fuel_interface_id"))) {
                try {
                    HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(),
                            "/wires/" + mWireCode.getString("fuel_interface_id") + "/checkCount", null);
                    if (httpRequest.code() < 400) {
                        return Integer.valueOf(httpRequest.body());
                    }
                } catch (Exception e) {
                    Log.d(Util.getTag(getApplicationContext()), "Unable to get check count.", e);
                }
            }
            return 0;
        }
        @Override
        protected void onPostExecute(Integer checkCount) {
            sProgressDialog.dismiss();
            // On a successful card fetch, the first card becomes mFuelCard and all cards are
            // listed. Interface "A", or a count below 1, switches to manual check entry; a count
            // of 1 or more turns generation back on. The toggles are left unchanged when the card
            // fetch failed.
            if (mRetrieveSucceeded) {
                if (mCards.size() > 0 && mCards.get(0) != null) {
                    mFuelCard = mCards.get(0);
                    for (TableRow row : mCards) {
                        mFuelCardAdapter.add(row);
                    }
                    mFuelCardAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(),
                            "No available fuel cards for driver or payee '" + mPayee + "'.", Toast.LENGTH_SHORT).show();
                }
                // Handle user entered check information toggles
                if ("A".equals(mWireCode.getString("fuel_interface_id"))) {
                    setToggleFieldsEnabled(false);
                } else if (checkCount < 1) {
                    Toast.makeText(WireActivity.this, "There are no check codes available for "
                            + getVendorName() + ". You must manually enter a check code and control number.",
                            Toast.LENGTH_LONG).show();
                    setToggleFieldsEnabled(false);
                } else {
                    setToggleFieldsEnabled(true);
                }
            } else {
                Toast.makeText(getApplicationContext(),
                        "Could not determine fuel cards for driver or payee '" + mPayee + "'.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Also runs when a selection is made in code, as in populateFieldsFromDefaultWire. The
     * description is overwritten with the code's descr, toggles return to generated check codes,
     * and deduction follows create_deduction.
     */
    private class WireCodeSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mWireCode = (TableRow) parent.getItemAtPosition(position);
            editDescription.setText(mWireCode.getString("descr"));
            setToggleFieldsEnabled(true);
            isCreateDeduction.setChecked(mWireCode.getBoolean("create_deduction"));
            // Only wire type "A" uses fuel cards. Other types clear the list and disable the
            // spinner but keep mFuelCard, which sendWire ignores for those types.
            if ("A".equals(mWireCode.getString("wire_type"))) {
                spinFuelCard.setEnabled(true);
                mFuelCardAdapter.clear();
                mFuelCard = null;
                new GetCheckCountAndFillFuelCardsTask().execute();
            } else {
                spinFuelCard.setEnabled(false);
                mFuelCardAdapter.clear();
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private class FuelCardSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Keeps mFuelCard in step with the spinner so sendWire and verifyData see the user's
            // choice.
            mFuelCard = (TableRow) parent.getItemAtPosition(position);
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Fetches "/wires/wireServiceCodes". A blank row goes first so no code is chosen until the
     * user or the default wire picks one; in search mode that blank row keeps the wire code out of
     * the search.
     */
    private class FillWireTypesAdapterTask extends AsyncTask<Void, Void, List<TableRow>> {
        @Override
        protected void onPreExecute() {
            sProgressDialog = ProgressDialog.show(WireActivity.this, "", "Populating list of wire codes", true);
            mIsInFillWireTypesTask = true;
        }
        @Override
        protected List<TableRow> doInBackground(Void... params) {
            try {
                HttpRequest httpRequest = TmsHttpRequest.get(getApplicationContext(),
                        "/wires/wireServiceCodes", null);
                if (!httpRequest.isBodyEmpty()) {
                    return new WireCodeParser().parseDataSet(httpRequest.body());
                }
            } catch (Exception e) {
                Log.e(Util.getTag(getApplicationContext()), "Unable to retrieve list of wire codes.", e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(List<TableRow> wireCodes) {
            sProgressDialog.dismiss();
            if (wireCodes != null) {
                mWireCodeAdapter.add(new TableRow());
                for (TableRow wireCode : wireCodes) {
                    mWireCodeAdapter.add(wireCode);
                }
            }
            // The flag is cleared even when the fetch failed, so driver updates resume either way.
            mIsInFillWireTypesTask = false;
            if (mMode == 0) {
                populateFieldsFromDefaultWire();
            }
        }
    }

    /**
     * Fetches "/wires/new" and keeps the first parsed row as mWireRow, also storing it as the
     * "data" extra, the same key setupDisplay reads.
     */
    private class GetDefaultWireTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            sProgressDialog = ProgressDialog.show(WireActivity.this, "", "Getting default wire information...", true);
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                HttpRequest httpRequest = TmsHttpRequest.get(getBaseContext(), "/wires/new", null);
                if (!httpRequest.isBodyEmpty() && httpRequest.code() < 400) {
                    List<TableRow> rows = new WireParser(WireParser.WIRE_DETAIL).parseDataSet(httpRequest.body());
                    if (rows.size() > 0) {
                        mWireRow = rows.get(0);
                        getIntent().putExtra("data", mWireRow);
                    }
                }
            } catch (Exception e) {
                Log.e(Util.getTag(), "Unable to get default wire", e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void param) {
            sProgressDialog.dismiss();
            // Without a default row the add form is never built and only a toast is shown.
            if (mWireRow != null) {
                setupAddWire();
            } else {
                Toast.makeText(WireActivity.this, "Could not get default wire values.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
