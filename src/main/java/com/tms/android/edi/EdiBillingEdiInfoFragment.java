/*
 * Builds the EDI-info tab for one EDI billing record. onCreateView reads a mode from the host
 * activity's intent and calls the matching setup method. In display mode, the record comes from
 * the intent's "edi_data" extra, and each field is filled by using the view's tag as the column
 * name. Changes flow the other way through toggle and focus listeners, which write into the static
 * EdiBillingActivity.bill under the same tag names. One shared instance is handed out by
 * getInstance and reset by clearInstance, and ctx is set only through setContext, so it must be
 * set before display mode builds the map-error list.
 */
package com.tms.android.edi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tms.android.R;
import com.tms.android.lib.Util;
import com.tms.android.models.RowEdiBilling;
import com.tms.android.models.TableRow;
import com.tms.android.views.CustomDateEdit;
import com.tms.android.views.CustomEdit;
import com.tms.android.views.YesNoToggle;

import java.util.List;

public class EdiBillingEdiInfoFragment extends Fragment {

    Context ctx;

    /**
     * Lazily created by getInstance. After clearInstance, the next getInstance call builds a fresh
     * fragment.
     */
    static EdiBillingEdiInfoFragment instance;

    @BindView(R.id.ediBillingPartnerName) CustomEdit editPartnerName;
    @BindView(R.id.ediBillingPartnerId) CustomEdit editPartnerID;
    @BindView(R.id.ediBillingAlternatePartnerId) CustomEdit editAltPartnerID;
    @BindView(R.id.ediBillingVersion) CustomEdit editVersion;
    @BindView(R.id.ediBillingDirection) Spinner spinDirection;
    @BindView(R.id.ediBillingID) CustomEdit editEdiBillingID;
    @BindView(R.id.ediBillingBatch) CustomEdit editBatch;
    @BindView(R.id.ediBillingSt02) CustomEdit editSt02;
    @BindView(R.id.ediBillingIsReadyToSend)
    YesNoToggle isReadyToSend;
    @BindView(R.id.ediBillingIsNotReadyToBill)
    YesNoToggle isNotReadyToSend;
    @BindView(R.id.ediBillingCreateDate) CustomDateEdit editCreateDate;
    @BindView(R.id.ediBillingModifiedDate) CustomDateEdit editModifiedDate;
    @BindView(R.id.ediBillingLastUser) CustomEdit editLastUser;
    @BindView(R.id.ediBillingError) CustomEdit editEdiBillingError;
    @BindView(R.id.ediBillingMapErrors)
    RecyclerView viewMapErrors;

    @BindView(R.id.ediBillingCorrectionInd)
    CustomEdit editCorrectionInd;
    @BindView(R.id.ediBillingServiceCode) CustomEdit editServiceCode;
    @BindView(R.id.ediBillingIsBalanceDue) YesNoToggle isBalanceDue;
    @BindView(R.id.ediBillingIsNotBalanceDue) YesNoToggle isNotBalanceDue;
    @BindView(R.id.ediBillingIsRebill) YesNoToggle isRebill;
    @BindView(R.id.ediBillingIsNotRebill) YesNoToggle isNotRebill;
    @BindView(R.id.ediBillingEdiCommodityId) CustomEdit editEdiCommodityId;
    @BindView(R.id.ediBillingEdiEquipTypeId) CustomEdit editEdiBillingEquipTypeId;

    @BindView(com.tms.android.mcleod2015.R.id.mainLayout) ViewGroup mViewGroup;

    /**
     * Set from the intent in onCreateView and read again by setFieldsEnabled, which locks the
     * header fields in modes 0 and 1.
     */
    protected int MODE;
    View rootView;
    Resources res;
    transient SharedPreferences prefs;
    /**
     * Loaded from the "edi_data" extra. setupDisplay always reloads it, while setupEdit reads it
     * only when it is still null.
     */
    RowEdiBilling bill;
    TableRow profile;
    List<TableRow> mapErrors;

    Intent intent;

    Activity activity;

    public static EdiBillingEdiInfoFragment getInstance() {
        if(instance==null) instance = new EdiBillingEdiInfoFragment();
        return instance;
    }

    public void setContext(Context context) {
        ctx = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_edi_billing_ediinfotab, container, false);

        // Must run before the setup calls below, since each of them touches the bound views.
        ButterKnife.bind(this, rootView);

        activity = getActivity();

        intent = activity.getIntent();
        // Mode values: 0 = add, 1 = edit, 2 = display, 3 = search
        MODE = intent.getIntExtra("mode", 2);

        res = getResources();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // setupToggles runs before the mode-specific setup, so the toggle listeners already exist
        // when setupDisplay calls setChecked. Any listener that fires on those calls writes the
        // loaded value back into EdiBillingActivity.bill and marks the toggle changed.
        setupThumbs();
        setupToggles();
        // Only 3, 1 and 0 have their own setup; 2 and any unknown value fall through to display.
        switch (MODE) {
            case 3:
                setupSearch();
                break;
            case 1:
                setupEdit();
                break;
            case 0:
                setupAdd();
                break;
            default:
                setupDisplay();
                break;
        } //switch

        return rootView;
    }

    /**
     * Links three yes/no toggle pairs as companions. Each listener, whether on the yes or the no
     * toggle, writes "Y" or "N" from the yes toggle's checked state to the column named by the yes
     * toggle's tag. A change on either toggle of a pair therefore updates that single column: for
     * example, if isRebill is unchecked when isNotRebill fires, the isRebill column gets "N".
     */
    private void setupToggles() {

        isBalanceDue.addCompanionToggle(isNotBalanceDue);
        isBalanceDue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no bill in the activity the write is skipped, but the toggle is still
                // marked as changed.
                if(EdiBillingActivity.bill != null) {
                    EdiBillingActivity.bill.setString(isBalanceDue.getTag().toString(), isBalanceDue.isChecked() ? "Y" : "N");
                }
                isBalanceDue.setHasChanged(true);
            }
        });
        isNotBalanceDue.addCompanionToggle(isBalanceDue);
        isNotBalanceDue.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(EdiBillingActivity.bill != null) {
                EdiBillingActivity.bill.setString(isBalanceDue.getTag().toString(), isBalanceDue.isChecked() ? "Y" : "N");
            }
            isNotBalanceDue.setHasChanged(true);
        }
    });
        isRebill.addCompanionToggle(isNotRebill);
        isRebill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(EdiBillingActivity.bill != null) {
                EdiBillingActivity.bill.setString(isRebill.getTag().toString(), isRebill.isChecked() ? "Y" : "N");
            }
            isRebill.setHasChanged(true);
        }
    });
        isNotRebill.addCompanionToggle(isRebill);
        isNotRebill.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(EdiBillingActivity.bill != null) {
                EdiBillingActivity.bill.setString(isRebill.getTag().toString(), isRebill.isChecked() ? "Y" : "N");
            }
            isNotRebill.setHasChanged(true);
        }
    });
        isReadyToSend.addCompanionToggle(isNotReadyToSend);
        isReadyToSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(EdiBillingActivity.bill != null) {
                EdiBillingActivity.bill.setString(isReadyToSend.getTag().toString(), isReadyToSend.isChecked() ? "Y" : "N");
            }
            isReadyToSend.setHasChanged(true);
        }
    });
        isNotReadyToSend.addCompanionToggle(isReadyToSend);
        isNotReadyToSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(EdiBillingActivity.bill != null) {
                EdiBillingActivity.bill.setString(isReadyToSend.getTag().toString(), isReadyToSend.isChecked() ? "Y" : "N");
            }
            isNotReadyToSend.setHasChanged(true);
        }
    });

    }

    /**
     * Does nothing in this class; because it is protected, a subclass can override it.
     * onCreateView calls it once before the toggles are set up.
     */
    protected void setupThumbs() {

    }

    protected void setupSearch() {

        setFieldsEnabled(true);

    }

    /**
     * Requires either an earlier bill or an "edi_data" extra, since the direction check
     * dereferences bill. No field values are filled here.
     */
    protected void setupEdit() {

        if(bill == null) {
            bill = (RowEdiBilling) intent.getSerializableExtra("edi_data");
        }

        // Inbound bills are read-only
        if(bill.getString("direction").equals("I")){
            setFieldsEnabled(false);
        }
        else{
            setFieldsEnabled(true);
        }


        // Each field gets its own listener, because a listener keeps the value seen when its field
        // gained focus, and one shared instance would mix the values of different fields.
        editCorrectionInd.setOnFocusChangeListener(new EditTextFocusChangeListener());
        editServiceCode.setOnFocusChangeListener(new EditTextFocusChangeListener());
        editEdiCommodityId.setOnFocusChangeListener(new EditTextFocusChangeListener());
        editEdiBillingEquipTypeId.setOnFocusChangeListener(new EditTextFocusChangeListener());

    }

    /**
     * In add and edit modes, the twelve header fields are always disabled whatever the argument
     * is. In other modes they follow the argument. The seven fields at the end always follow it.
     * For example, editing an outbound bill passes true with MODE 1, so the header stays locked
     * while the correction, service, commodity and equipment fields and the three yes toggles
     * become editable.
     */
    protected void setFieldsEnabled(boolean enabled){

        if ((MODE == 1) || (MODE == 0)){
            editPartnerName.setEnabledMode(false);
            editPartnerID.setEnabledMode(false);
            editAltPartnerID.setEnabledMode(false);
            editVersion.setEnabledMode(false);
            spinDirection.setEnabled(false);
            editEdiBillingID.setEnabledMode(false);
            editBatch.setEnabledMode(false);
            editSt02.setEnabledMode(false);
            editCreateDate.setEnabledMode(false);
            editModifiedDate.setEnabledMode(false);
            editLastUser.setEnabledMode(false);
            editEdiBillingError.setEnabledMode(false);
        }
        else {

            editPartnerName.setEnabledMode(enabled);
            editPartnerID.setEnabledMode(enabled);
            editAltPartnerID.setEnabledMode(enabled);
            editVersion.setEnabledMode(enabled);
            spinDirection.setEnabled(enabled);
            editEdiBillingID.setEnabledMode(enabled);
            editBatch.setEnabledMode(enabled);
            editSt02.setEnabledMode(enabled);
            editCreateDate.setEnabledMode(enabled);
            editModifiedDate.setEnabledMode(enabled);
            editLastUser.setEnabledMode(enabled);
            editEdiBillingError.setEnabledMode(enabled);
        }




        // Only the yes toggle of each pair is enabled or disabled here; the no companions are not
        // touched.
        isReadyToSend.setEnabled(enabled);
        editCorrectionInd.setEnabledMode(enabled);
        editServiceCode.setEnabledMode(enabled);
        isBalanceDue.setEnabled(enabled);
        isRebill.setEnabled(enabled);
        editEdiCommodityId.setEnabledMode(enabled);
        editEdiBillingEquipTypeId.setEnabledMode(enabled);

    }

    protected void setupAdd() {

        setFieldsEnabled(true);

    }

    /**
     * Locks every field, then copies the bill's values into them. Each view's tag names the column
     * it reads: for example, editBatch shows bill.getString of editBatch's tag. The partner name
     * comes from the billing profile instead and stays unset when there is no profile. The
     * direction spinner's position comes from getArrayIndex against the edi_direction array.
     */
    protected void setupDisplay() {

        setFieldsEnabled(false);

        bill = (RowEdiBilling) intent.getSerializableExtra("edi_data");


        profile = bill.getEdiBillingProfile();
        mapErrors = bill.getEdiMapErrors();
        if(profile != null){
            editPartnerName.setText(profile.getString(editPartnerName.getTag().toString()));
        }
        editPartnerID.setText(bill.getString(editPartnerID.getTag().toString()));
        editAltPartnerID.setText(bill.getString(editAltPartnerID.getTag().toString()));
        editVersion.setText(bill.getString(editVersion.getTag().toString()));
        spinDirection.setSelection(bill.getArrayIndex(getResources(), spinDirection.getTag().toString(), R.array.edi_direction, RowEdiBilling.DIRECTION));
        editEdiBillingID.setText(bill.getString(editEdiBillingID.getTag().toString()));
        editBatch.setText(bill.getString(editBatch.getTag().toString()));
        editSt02.setText(bill.getString(editSt02.getTag().toString()));
        isReadyToSend.setChecked(bill.getBoolean(isReadyToSend.getTag().toString()));
        editCreateDate.setText(bill.getDateTimeAsString(editCreateDate.getTag().toString()));
        editModifiedDate.setText(bill.getDateTimeAsString(editModifiedDate.getTag().toString()));
        editLastUser.setText(bill.getString(editLastUser.getTag().toString()));
        editEdiBillingError.setText(bill.getString(editEdiBillingError.getTag().toString()));

        // Uses ctx from setContext, not the fragment's own context.
        EdiMapErrorAdapter adapter = new EdiMapErrorAdapter(ctx, mapErrors);
        viewMapErrors.setAdapter(adapter);

        editCorrectionInd.setText(bill.getString(editCorrectionInd.getTag().toString()));
        editServiceCode.setText(bill.getString(editServiceCode.getTag().toString()));
        isBalanceDue.setChecked(bill.getBoolean(isBalanceDue.getTag().toString()));
        isRebill.setChecked(bill.getBoolean(isRebill.getTag().toString()));
        editEdiCommodityId.setText(bill.getString(editEdiCommodityId.getTag().toString()));
        editEdiBillingEquipTypeId.setText(bill.getString(editEdiBillingEquipTypeId.getTag().toString()));


        // A RecyclerView lays out rows only once it has a layout manager. The adapter set here,
        // after that manager, replaces the one set above.
        EdiMapErrorAdapter adapterErrorDisplay = new EdiMapErrorAdapter(ctx, mapErrors);
        viewMapErrors.setLayoutManager(new LinearLayoutManager(ctx));
        viewMapErrors.setAdapter(adapterErrorDisplay);

    }

    /**
     * Null until onCreateView has bound the views.
     */
    public ViewGroup getLayout() {
        return mViewGroup;
    }

    public static void clearInstance() {
        instance=null;
    }

    /**
     * Remembers a CustomEdit's text when it gains focus and compares it with the text when focus
     * is lost. Only if Util.hasChanged reports a difference is the new text written to
     * EdiBillingActivity.bill under the view's tag; for example, leaving a field changed from "A"
     * to "B" stores "B". The casts require the listener to be attached only to CustomEdit views.
     */
    private class EditTextFocusChangeListener implements View.OnFocusChangeListener {

        /**
         * Refreshed each time the field gains focus, so it holds that field's text from its latest
         * focus gain.
         */
        String oldValue = "";

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if(hasFocus) {
                oldValue = ((CustomEdit)v).getText().toString();

            }
            else {
                if(Util.hasChanged(oldValue, ((CustomEdit)v).getText().toString())) {
                    EdiBillingActivity.bill.setString(v.getTag().toString(), ((CustomEdit)v).getText().toString());
                }
            }
        }
    }

}
